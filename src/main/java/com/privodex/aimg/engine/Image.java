/*
 * Java handle for a native image, built from a size, an existing native address, a Bitmap, a file
 * path, a Uri or an asset; each route ends in init with the address a native factory returns. Mode
 * picks the native storage, and AUTO resolves to RAW or BITMAP depending on whether bitmaps may
 * live on the native heap. When native code exposes a backing Bitmap its reference is kept, and
 * getBitmap hands it out or copies it; otherwise pixels are copied into a new ARGB_8888 bitmap.
 * Getters read through initializedAddress, and destroy frees the native image before dropping the
 * held references.
 */
package com.privodex.aimg.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Log;

import com.privodex.GlobalFeature;
import com.privodex.ag.geometry.AGSize;
import com.privodex.lang.NativeObject;

import java.io.IOException;

@SuppressWarnings("unused")
public class Image extends NativeObject {

    public enum Mode {
        AUTO,
        RAW,
        BITMAP,
        BITMAP_CANVAS,
        ;

        /**
         * Maps the integer stored natively back to a constant through asInt; an unknown value such
         * as 7 falls back to AUTO instead of throwing.
         */
        public static Mode fromInt(int intMode) {
            if (intMode == AUTO.asInt()) {
                return AUTO;
            } else if (intMode == RAW.asInt()) {
                return RAW;
            } else if (intMode == BITMAP.asInt()) {
                return BITMAP;
            } else if (intMode == BITMAP_CANVAS.asInt()) {
                return BITMAP_CANVAS;
            } else {
                return AUTO;
            }
        }

        public int asInt() {
            // Integer codes shared with native code: RAW 1, BITMAP 2, BITMAP_CANVAS 3, and AUTO
            // reaches the final return as 0; fromInt and the native factories depend on these
            // exact values.
            switch (this) {
                case RAW:
                    return 1;
                case BITMAP:
                    return 2;
                case BITMAP_CANVAS:
                    return 3;
            }
            return 0;
        }

        public static Mode getDefaultMode() {
            // Without native-heap bitmap support images stay RAW; the Uri and path constructors
            // also test this to choose between loading through a Bitmap and decoding natively.
            if (!GlobalFeature.isSupportBitmapNativeHeap()) {
                return RAW;
            } else {
                return BITMAP;
            }
        }

        public int asIntAutoToDefault() {
            // AUTO is replaced by the default before the code is sent to native code, giving 1 or
            // 2; every other mode keeps its own code, e.g. BITMAP_CANVAS gives 3.
            return (this == AUTO ? getDefaultMode() : this).asInt();
        }

        public boolean hasBitmap() {
            return this == BITMAP || this == BITMAP_CANVAS;
        }
    }

    /**
     * Callback receiving an image; inside this class the simple name Runnable refers to this
     * interface, not java.lang.Runnable.
     */
    public interface Runnable {

        void run(Image image);

    }

    /**
     * Bitmap fetched from the native image after creation, if any; getBitmap returns it directly
     * when no duplicate is asked for, and recycleExternalBitmap never recycles it.
     */
    private Bitmap nativeRawBitmap = null;
    /**
     * Second bitmap getBitmap falls back to after nativeRawBitmap; it is likewise excluded from
     * recycling and cleared on destroy.
     */
    private Bitmap cachedBitmap = null;

    private static String TAG = "Image";

    private Image() {
    }

    public Image(int width, int height) {
        this(width, height, Mode.AUTO);
    }

    public Image(int width, int height, Mode mode) {
        Log.i(TAG, "NATIVE START MODE:" + mode.asIntAutoToDefault());

        init(nativeCreate(width, height, mode.asIntAutoToDefault()));

        // hasBitmap is tested on the mode as passed, not the resolved one, so AUTO does not fetch
        // the raw bitmap here even when it resolves to BITMAP.
        if (mode.hasBitmap()) {
            nativeRawBitmap = nativeGetRawBitmap(initializedAddress);
        }

        Log.i(TAG, "NATIVE ADDR:" + initializedAddress + " LOADED");
    }

    public Image(long address) {
        Log.i(TAG, "NATIVE START ADDRESS");

        init(address);

        // The raw bitmap is requested whatever mode the existing native image has; copy creates
        // its result through this constructor.
        nativeRawBitmap = nativeGetRawBitmap(initializedAddress);

        Log.i(TAG, "NATIVE ADDR:" + initializedAddress + " LOADED");
    }

    public Image(Bitmap bitmap) {
        initBitmap(bitmap, Mode.AUTO, false);
    }

    public Image(Bitmap bitmap, Mode mode, boolean copyBitmap) {
        initBitmap(bitmap, mode, copyBitmap);
    }

    public Image(Bitmap bitmap, boolean copyBitmap) {
        initBitmap(bitmap, Mode.AUTO, copyBitmap);
    }

    public Image(Uri uri) {
        this(uri, null, Mode.AUTO, 0);
    }

    public Image(Uri uri, Context context) {
        this(uri, context, Mode.AUTO, 0);
    }

    public Image(Uri uri, Context context, Mode mode) {
        this(uri, context, mode, 0);
    }

    public Image(Uri uri, Context context, Mode mode, int sampleSize) {
        // bitmap to native heap
        if (Mode.getDefaultMode() == Mode.BITMAP) {
            Bitmap bitmap = BitmapLoader.getBitmap(uri, sampleSize);

            initBitmap(bitmap, mode, false);

            // Recycled only when it is not the object now held as nativeRawBitmap or cachedBitmap,
            // so a bitmap the native image ended up exposing is left alone.
            recycleExternalBitmap(bitmap);
        }

        // raw
        else {
            initUri(uri, sampleSize);
        }
    }

    public Image(String path) {
        this(path, null, Mode.AUTO,0);
    }

    public Image(String path, Context context) {
        this(path, context, Mode.AUTO,0);
    }

    public Image(String path, Context context, Mode mode) {
        this(path, context, mode,0);
    }

    public Image(String path, Context context, Mode mode, int sampleSize) {
        // bitmap to native heap
        if (Mode.getDefaultMode() == Mode.BITMAP) {
            Bitmap bitmap = BitmapLoader.getBitmap(path, sampleSize);

            initBitmap(bitmap, mode, false);

            recycleExternalBitmap(bitmap);
        }

        // raw
        else {
            initPath(path, sampleSize);
        }
    }

    public Image(String assetDir, String assetName) throws IOException {
        this(assetDir, assetName, Mode.AUTO, null, 0);
    }

    public Image(String assetDir, String assetName, Mode mode) throws IOException {
        this(assetDir, assetName, mode, null, 0);
    }

    public Image(String assetDir, String assetName, Mode mode, Context context, int sampleSize) throws IOException {
        // Assets always go through a temporary Bitmap whatever the default mode is, and that
        // bitmap is released the same way as in the Uri constructor.
        Bitmap bitmap = BitmapLoader.getBitmapFromAsset(assetDir, assetName);

        initBitmap(bitmap, mode, false);

        recycleExternalBitmap(bitmap);
    }

    public static Image createImage(long address) {
        return new Image(address);
    }

    public static int getDefaultModeAsInt() {
        return Mode.getDefaultMode().asInt();
    }

    /**
     * JNI functions
     */

    private void initBitmap(Bitmap bitmap, Mode mode, boolean copyBitmap) {
        Log.i(TAG, "NATIVE START BITMAP MODE:" + mode.asIntAutoToDefault());

        init(nativeCreateFromBitmap(bitmap, mode.asIntAutoToDefault(), copyBitmap));

        // Unlike the size constructor, the raw bitmap is fetched here for any mode.
        nativeRawBitmap = nativeGetRawBitmap(initializedAddress);

        Log.i(TAG, "NATIVE ADDR:" + initializedAddress + " LOADED");
    }

    private void initPath(String path, int sampleSize) {
        Log.i(TAG, "NATIVE START PATH:" + path);

        int extStartIndex;
        // Extension is the text after the last dot: "a/photo.PNG" gives "PNG" and loadPNG true,
        // "a/photo" gives null and loadPNG false; path must be non-null because lastIndexOf is
        // called on it.
        String extension = ((extStartIndex = path.lastIndexOf(".")) >= 0 ? path.substring(extStartIndex + 1) : null);

        init(nativeCreateFromPath(path, sampleSize, extension != null && extension.equalsIgnoreCase("png")));

        nativeRawBitmap = nativeGetRawBitmap(initializedAddress);

        Log.i(TAG, "NATIVE ADDR:" + initializedAddress + " LOADED");
    }

    private void initUri(Uri uri, int sampleSize) {
        // Only the Uri's path component reaches the native decoder; a null path fails inside
        // initPath.
        initPath(uri.getPath(), sampleSize);
    }

    private static native long nativeCreate(int width, int height, int mode);

    private static native long nativeCreateFromPath(String path, int sampleSize, boolean loadPNG);

    private static native long nativeCreateFromBitmap(Bitmap bitmap, int mode, boolean copyBitmap);

    private static native long nativeCopy(long nativeImg);

    private static native void nativeDestroy(long nativeImg);

    private static native Bitmap nativeGetRawBitmap(long nativeImg);

    private static native void nativeCopyToBitmap(long nativeImg, Bitmap bitmap);

    private static native Canvas nativeGetCanvas(long nativeImg);

    private static native int nativeGetWidth(long nativeImg);

    private static native int nativeGetHeight(long nativeImg);

    private static native int nativeGetModeInt(long nativeImg);

    private static native int nativeGetIdentifier(long nativeImg);

    public Image copy() {
        // Native code duplicates the image, and the address constructor wraps the result, giving
        // the copy its own address and raw bitmap reference.
        long nativeImgCopy = nativeCopy(initializedAddress);
        return new Image(nativeImgCopy);
    }

    /*
        Destroy
     */

    @Override
    public void destroy() {
        // native delete
        nativeDestroy(initializedAddress);

        // The native image is freed first using initializedAddress; the references are cleared
        // afterwards so getBitmap no longer returns bitmaps taken from it.
        nativeRawBitmap = null;
        cachedBitmap = null;

        super.destroy();
    }

    /**
     * getter
     */

    public Canvas getCanvas() {
        return nativeGetCanvas(initializedAddress);
    }

    public Bitmap getBitmap(boolean duplicate) {
        return getBitmap(duplicate, false);
    }

    public Bitmap getBitmap(boolean duplicate, boolean mutable) {
        Bitmap bitmap;

        // from existed bitmap
        if (!duplicate && nativeRawBitmap != null) {
            bitmap = nativeRawBitmap;
        } else if (!duplicate && cachedBitmap != null) {
            bitmap = cachedBitmap;
        }

        // copy from existed bitmap
        else if (duplicate && !mutable && nativeRawBitmap != null) {
            bitmap = BitmapEngine.copyBitmap(nativeRawBitmap, false);
        } else if (duplicate && !mutable && cachedBitmap != null) {
            bitmap = BitmapEngine.copyBitmap(cachedBitmap, false);
        }

        // copy mutable
        else if (duplicate && mutable && nativeRawBitmap != null) {
            bitmap = BitmapEngine.copyBitmap(nativeRawBitmap, true);
        } else if (duplicate && mutable && cachedBitmap != null) {
            bitmap = BitmapEngine.copyBitmap(cachedBitmap, true);
        }

        // create new bitmap from image
        else {
            // Reached whenever no bitmap is held, even with duplicate false; the new getWidth by
            // getHeight bitmap receives a pixel copy from the native image.
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            nativeCopyToBitmap(initializedAddress, bitmap);
        }

        return bitmap;
    }

    public Bitmap getBitmapLimited() {
        // Duplicating first means resizing works on a copy, never on the bitmap this image holds.
        Bitmap bitmap = getBitmap(true);

        bitmap = BitmapEngine.createResizedBitmapLimited(bitmap,false);

        return bitmap;
    }

    public int getWidth() {
        return nativeGetWidth(initializedAddress);
    }

    public int getHeight() {
        return nativeGetHeight(initializedAddress);
    }

    public AGSize getSize() {
        return new AGSize(getWidth(), getHeight());
    }

    public Mode getMode() {
        return Mode.fromInt(nativeGetModeInt(initializedAddress));
    }

    /**
     * Identifier
     */

    public int getIdentifier() {
        return nativeGetIdentifier(initializedAddress);
    }

    /**
     * save
     */

    public boolean saveToJPEG(String path, int quality) {
        // ImageIO receives the PNG flag false and the quality unchanged; saveToPNG below passes
        // true with quality 0.
        return ImageIO.saveImageTo(this, path, false, quality);
    }

    public boolean saveToPNG(String path) {
        return ImageIO.saveImageTo(this, path, true, 0);
    }

    public boolean recycleExternalBitmap(Bitmap bitmap) {
        // Identity comparison: any bitmap other than the two held ones is recycled and true
        // returned; a held bitmap is left intact and false returned.
        if (bitmap != nativeRawBitmap && bitmap != cachedBitmap) {
            Log.i(TAG, "RECYCLE EXTERNAL BITMAP (" + bitmap + ") : " + getIdentifier());
            bitmap.recycle();

            return true;
        }

        return false;
    }

    /**
     * override
     */

    @Override
    public Image retain() {
        // Covariant override so retain can be chained as an Image; the count itself is kept by
        // NativeObject.
        return (Image) super.retain();
    }

    @Override
    public String toString() {
        // Queries native width, height and identifier each time; a 640 by 480 image with
        // identifier 3 and retain count 1 prints "[640:480 : 3 (1)]".
        return "[" + getWidth() + ":" + getHeight() + " : " + getIdentifier() + " (" + getRetainCount() + ")" + "]";
    }

}
