/*
 * Holds one I420 frame (width, height, index, timestamp and a byte array behind a shared
 * AtomicReference) and turns it into an RGBA Bitmap through YuvEngine and OpenCV. Frames are built
 * from a camera Image, which is scaled and can be rotated, or from a file that starts with a
 * 24-byte Header followed by the image bytes. Every constructor calls initStatic, which loads
 * OpenCV and builds the shared paints that the optional index stamp in writeJpegToPath uses. After
 * release, no method that reads the pixels or builds a Header may be called.
 */
package com.privodex.av.asset;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.Image;
import android.text.TextPaint;

import com.privodex.GlobalControl;
import com.privodex.GlobalResource;
import com.privodex.util.BitmapUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class I420 {

    private static final String TAG = "I420";

    /**
     * Becomes true only when OpenCVLoader.initDebug succeeds, so a failed load is retried by each
     * later constructor.
     */
    private static boolean staticCVEnabled;
    /**
     * Global switch read by writeJpegToPath for every frame, not per instance.
     */
    private static boolean staticDebugDrawIndexEnabled;

    private static Paint staticFillPaint;
    private static TextPaint staticTextPaint;
    /**
     * Text size in pixels from GlobalResource.getPx(30), also used as the height of the white
     * label band.
     */
    private static float staticTextHeight;

    /**
     * The reference may be shared with the caller; release clears it for every holder.
     */
    private AtomicReference<byte[]> mRefBytes;
    private int mWidth;
    private int mHeight;
    private int mIndex;
    private long mTimestamp;

    public I420(int width, int height, AtomicReference<byte[]> refBytes, long time) {
        super();

        initStatic();

        mRefBytes = refBytes;

        mWidth = width;
        mHeight = height;
        // Timestamp is time / 1000 and index is time / 1,000,000, so a time of 2,500,000,000 gives
        // timestamp 2,500,000 and index 2500.
        mTimestamp = time / 1000L;
        mIndex = (int) (time / 1000000L);
    }

    public I420(int width, int height, AtomicReference<byte[]> refBytes, long time, int index) {
        super();

        initStatic();

        mRefBytes = refBytes;

        mWidth = width;
        mHeight = height;
        // The same division by 1000 applies here, while the caller supplies the index.
        mTimestamp = time / 1000L;
        mIndex = index;
    }

    public I420(Header header, AtomicReference<byte[]> refBytes) {
        super();

        initStatic();

        mRefBytes = refBytes;

        mWidth = header.width;
        mHeight = header.height;
        // Header values were stored already converted, so the timestamp is used unchanged.
        mTimestamp = header.timestamp;
        mIndex = header.index;
    }

    public static Bitmap getBitmapFromHeaderFile(File file) {
        if (file != null) {
            Bitmap destBitmap = null;

            try {
                BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));

                // 24 bytes matches Header.toBytes: four ints and one long.
                byte[] headerBytes = new byte[24];
                bufferedInputStream.read(headerBytes);

                I420.Header header = I420.Header.valueOf(headerBytes);

                byte[] imageBytes = new byte[header.imageBytesLength];
                bufferedInputStream.read(imageBytes);

                bufferedInputStream.close();

                Bitmap bitmap = getBitmapFromI420(new I420(header, new AtomicReference<byte[]>(imageBytes)));

                // Center-crop to a square
                Bitmap croppedBitmap;
                // For 1280x720 the square starts at x = 640 - 360 = 280 and is 720x720; a portrait
                // image is cropped vertically instead.
                if (bitmap.getWidth() >= bitmap.getHeight()) {
                    croppedBitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2 - bitmap.getHeight() / 2, 0, bitmap.getHeight(), bitmap.getHeight());
                } else {
                    croppedBitmap = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2 - bitmap.getWidth() / 2, bitmap.getWidth(), bitmap.getWidth());
                }

                // Copying with mutable true returns a bitmap that callers can draw on.
                destBitmap = croppedBitmap.copy(croppedBitmap.getConfig(), true);

            } catch (Exception e) {
                // Any failure is only printed, and the method then returns null.
                e.printStackTrace();
            }

            return destBitmap;
        } else {
            return null;
        }
    }

    public static Bitmap getBitmapFromI420(I420 i420) {
        // Four bytes per pixel for RGBA, e.g. 960x540 needs 2,073,600 bytes.
        int rgbaSize =  i420.getWidth() * i420.getHeight() * 4;

        Bitmap bitmap = Bitmap.createBitmap(i420.getWidth(), i420.getHeight(), Bitmap.Config.ARGB_8888);
        byte[] rgba = new byte[rgbaSize];
        Mat mat = new Mat(i420.getHeight(), i420.getWidth(), CvType.CV_8UC4);

        YuvEngine.I420ToRGBA(rgba,
                i420.getImageBytes(),
                i420.getWidth(), i420.getWidth(), i420.getHeight()
        );

        // The RGBA bytes are copied into the four-channel Mat, which matToBitmap writes into the
        // ARGB_8888 bitmap; this needs OpenCV loaded by initStatic.
        mat.put(0, 0, ByteBuffer.wrap(rgba).array());
        Utils.matToBitmap(mat, bitmap);

        return bitmap;
    }

    public static String getDirectoryPath() {
        return GlobalControl.getTempPath().concat("/i420");
    }

    public static String getDirectoryPath(Asset asset) {
        return getDirectoryPath(asset.hashString());
    }

    public static String getDirectoryPath(String identifier) {
        return getDirectoryPath().concat("/" + identifier);
    }

    public static String getFileName(int index) {
        // Zero-pads the index to nine digits, so 42 becomes "000000042.jpg" and names sort in
        // frame order.
        return String.format("%09d.jpg", index);
    }

    public static String getFilePath(Asset asset, int index) {
        return getDirectoryPath(asset).concat("/" + getFileName(index));
    }

    public static String getFilePath(String identifier, int index) {
        return getDirectoryPath(identifier).concat("/" + getFileName(index));
    }

    public static String getFilePath(String identifier, String fileName, int index) {
        // fileName is a format pattern that receives the index.
        return getDirectoryPath(identifier).concat("/" + String.format(fileName, index));
    }

    public static String getFilePath(String dirPath, String fileName, String formatFileName, int index) {
        // The name comes from formatFileName applied to the index, placed under dirPath.
        return dirPath.concat("/" + String.format(formatFileName, index));
    }

    protected static Header getHeaderFromI420(I420 i420) {
        return Header.valueOf(i420);
    }

    public static I420 getI420FromImage(Image image, final int scaleFactor, final int rotation, final int index) {
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();

        Image.Plane[] planes = image.getPlanes();

        // Integer division by scaleFactor; 1920x1080 with factor 2 gives 960x540.
        int yuvWidth = imageWidth / scaleFactor;
        int yuvHeight = imageHeight / scaleFactor;
        int yuvSize = yuvWidth * yuvHeight;
        // One full Y plane plus U and V at a quarter size each: 518,400 + 2 x 129,600 = 777,600
        // bytes for 960x540.
        int imageBytesLength = yuvSize + (yuvSize / 4) * 2;

        byte[] I420FrameData = new byte[imageBytesLength];

        // Plane 1's row and pixel strides are passed for both chroma planes.
        YuvEngine.yuvI420WithScale(I420FrameData,
                planes[0].getBuffer(), planes[0].getRowStride(),
                planes[1].getBuffer(), planes[2].getBuffer(), planes[1].getRowStride(), planes[1].getPixelStride(),
                imageWidth, imageHeight,
                rotation, scaleFactor
        );

        int width, height;
        // A quarter turn swaps the sides, so 960x540 rotated by 90 is stored as 540 wide and 960
        // high.
        if (rotation == 90 || rotation == 270) {
            width = yuvHeight;
            height = yuvWidth;
        } else {
            width = yuvWidth;
            height = yuvHeight;
        }

        // The Image timestamp goes through the constructor, which divides it by 1000.
        return new I420(width, height, new AtomicReference<>(I420FrameData), image.getTimestamp(), index);
    }

    private void initStatic() {

        // OpenCV loading is attempted until it succeeds once; the paints are built only while
        // still null.
        if (!staticCVEnabled) {
            if (OpenCVLoader.initDebug()) {
                staticCVEnabled = true;
            }
        }

        if (staticTextPaint == null) {

            staticTextHeight = GlobalResource.getPx(30.0F);

            staticTextPaint = new TextPaint();
            staticTextPaint.setColor(Color.RED);
            staticTextPaint.setStyle(Paint.Style.FILL);
            staticTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
            staticTextPaint.setTextSize(staticTextHeight);
            staticTextPaint.setLetterSpacing(0);
        }

        if (staticFillPaint == null) {
            staticFillPaint = new Paint();
            staticFillPaint.setColor(Color.WHITE);
            staticFillPaint.setStyle(Paint.Style.FILL);
        }
    }

    public static void registerDebugDrawIndexEnabled(boolean enabled) {
        staticDebugDrawIndexEnabled = enabled;
    }

    public Bitmap getBitmap() {
        return getBitmapFromI420(this);
    }

    public String getFileName() {
        return getFileName(getIndex());
    }

    public String getFilePath(String identifier) {
        return getFilePath(identifier, getIndex());
    }

    public Header getHeader() {
        return getHeaderFromI420(this);
    }

    public byte[] getHeaderBytes() {
        return getHeader().toBytes();
    }

    public int getHeight() {
        return mHeight;
    }

    public byte[] getImageBytes() {
        return mRefBytes.get();
    }

    public int getIndex() {
        return mIndex;
    }

    public long getTimeStamp() {
        return mTimestamp;
    }

    public int getWidth() {
        return mWidth;
    }

    /**
     * getAndSet(null) empties the shared reference so other holders see null, then this frame
     * drops its own handle.
     */
    public void release() {
        mRefBytes.getAndSet(null);
        mRefBytes = null;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public String writeJpegToIdentifier(String identifier, int overwrite, int quality) throws Exception {
        return writeJpegToPath(getFilePath(identifier), overwrite, quality);
    }

    public String writeJpegToPath(String path, int overwrite, int quality) throws Exception {
        try {
            File file = new File(path);
            // Creates the file when it is missing or overwrite is 1; the JPEG is written to path
            // in either case.
            if (!file.exists() || overwrite == 1) {
                file.createNewFile();
            }

            Bitmap bitmap = getBitmap();

            // Draws a white rounded band three quarters of the bitmap's width wide and
            // staticTextHeight tall, with the index in red on its bottom edge.
            if (staticDebugDrawIndexEnabled) {
                Canvas canvas = new Canvas(bitmap);
                canvas.drawRoundRect(0, 0, bitmap.getWidth() * 3 / 4, staticTextHeight, staticTextHeight / 8, staticTextHeight / 8, staticFillPaint);
                canvas.drawText(String.valueOf(mIndex), 0, staticTextHeight, staticTextPaint);
                // Detaches the canvas from the bitmap before it is encoded.
                canvas.setBitmap(null);
            }

            try {
                BitmapUtil.writeJpeg(bitmap, quality, path, null);
            } catch (Exception e) {
                e.printStackTrace();
                // Encoding errors are printed and rethrown to the caller.
                throw e;
            }

        } catch (IOException e) {
            e.printStackTrace();
            // File creation errors are printed and rethrown, so the path is returned only after a
            // successful write.
            throw e;
        }
        return path;
    }

    /**
     * Fixed 24-byte big-endian record (ByteBuffer's default order) of image length, width, height,
     * index and timestamp, written before the image bytes in a header file.
     */
    private static class Header {

        public int imageBytesLength;
        public int width;
        public int height;
        public int index;
        public long timestamp;

        public Header(I420 i420) {
            // Reads the current array length, so it needs a frame that has not been released.
            this.imageBytesLength = i420.mRefBytes.get().length;
            this.width = i420.mWidth;
            this.height = i420.mHeight;
            this.index = i420.mIndex;
            this.timestamp = i420.mTimestamp;
        }

        public Header(byte[] headerBytes) {
            ByteBuffer buffer = ByteBuffer.wrap(headerBytes);

            // Fields are read in the same order toBytes writes them; changing one order breaks
            // files written by the other.
            this.imageBytesLength = buffer.getInt();
            this.width = buffer.getInt();
            this.height = buffer.getInt();
            this.index = buffer.getInt();
            this.timestamp = buffer.getLong();
        }

        public static Header valueOf(I420 i420) {
            return new Header(i420);
        }

        public static Header valueOf(byte[] headerBytes) {
            return new Header(headerBytes);
        }

        public byte[] toBytes() {
            ByteBuffer buffer = ByteBuffer.allocate(24);

            buffer.putInt(imageBytesLength);
            buffer.putInt(width);
            buffer.putInt(height);
            buffer.putInt(index);
            buffer.putLong(timestamp);

            // Returns the 24-byte backing array itself.
            return buffer.array();
        }
    }
}
