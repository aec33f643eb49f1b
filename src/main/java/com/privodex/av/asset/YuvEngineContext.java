/*
 * Converts a YUV_420_888 Image into an RGB Bitmap. applyImageToByteArray copies the cropped Y, U
 * and V planes into one NV21-ordered byte array, following each plane's row and pixel strides.
 * applyImageToBitmap sizes that array, fills it, then runs it through a RenderScript YUV-to-RGB
 * intrinsic into the bitmap. The RenderScript context and the intrinsic are created once in the
 * constructor and reused by every conversion.
 */
package com.privodex.av.asset;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import java.nio.Buffer;
import java.nio.ByteBuffer;

class YuvEngineContext {

    private RenderScript renderScript;
    private ScriptIntrinsicYuvToRGB yuvToRGBScript;

    /**
     * The RenderScript context is built first because the intrinsic is bound to it; U8_4 makes the
     * intrinsic emit four 8-bit channels per output pixel.
     */
    public YuvEngineContext(Context context) {
        renderScript         = RenderScript.create(context);
        yuvToRGBScript       = ScriptIntrinsicYuvToRGB.create(renderScript,
                Element.U8_4(renderScript));
    }

    public boolean applyImageToBitmap(Image image, Bitmap bitmap) {
        Rect cropRect           = image.getCropRect();
        int imageWidth          = cropRect.width();
        int imageHeight         = cropRect.height();
        // YUV_420_888 reports 12 bits per pixel, so the buffer holds 1.5 bytes per cropped pixel:
        // a 640x480 crop needs 640*480*12/8 = 460800 bytes, which is 307200 Y bytes plus 153600
        // interleaved chroma bytes.
        int yUVBytesSize        = imageWidth * imageHeight *
                ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) / 8;
        byte[] yUVBytes         = new byte[yUVBytesSize];
        // Returns false, leaving the bitmap untouched, when the image cannot be converted.
        if (!applyImageToByteArray(image, yUVBytes)) {
            return false;
        }

        // The input type is declared as NV21 YUV, so the intrinsic reads the array as a full Y
        // plane followed by interleaved V/U pairs, which is the layout applyImageToByteArray
        // writes.
        Type.Builder elementTypeBuilder = new Type.Builder(renderScript, Element.YUV(renderScript));
        elementTypeBuilder.setYuvFormat(ImageFormat.NV21);
        Type elementType        = elementTypeBuilder.create();

        // New input and output allocations are made on every call; the output wraps the caller's
        // bitmap, so the converted pixels land in it once copyTo runs.
        Allocation in           = Allocation.createSized(renderScript, elementType.getElement(), yUVBytesSize);
        Allocation out          = Allocation.createFromBitmap(renderScript, bitmap);

        in.copyFrom(yUVBytes);
        yuvToRGBScript.setInput(in);
        yuvToRGBScript.forEach(out);
        out.copyTo(bitmap);

        return true;
    }

    /**
     * Writes the crop region into byteArray in NV21 order and returns true, or returns false
     * without writing when the image is not YUV_420_888. The array must hold width*height*3/2
     * bytes for the crop, as applyImageToBitmap allocates it.
     */
    public boolean applyImageToByteArray(Image image, byte[] byteArray) {
        if(image.getFormat() != ImageFormat.YUV_420_888) {
            return false;
        }

        Rect cropRect = image.getCropRect();
        int imagePlaneSize = cropRect.width() * cropRect.height();

        Image.Plane[] planes = image.getPlanes();
        for (int planeIndex = 0; planeIndex < planes.length; planeIndex++) {
            // Output is NV21: Y plane, then interleaved V/U.
            int outBuffOffset;
            int outPixelStride;
            switch (planeIndex) {
                case 0: outBuffOffset = 0;                      outPixelStride = 1; break;
                // Plane 1 (U) starts one byte after the chroma region and plane 2 (V) starts at
                // it, and each writes every second byte, so the two alternate: V at
                // imagePlaneSize, U at imagePlaneSize+1, V at +2, and so on.
                case 1: outBuffOffset = imagePlaneSize + 1;     outPixelStride = 2; break;
                case 2: outBuffOffset = imagePlaneSize;         outPixelStride = 2; break;
                default: outBuffOffset = 0;                     outPixelStride = 0; break;
            }

            Image.Plane plane       = planes[planeIndex];
            ByteBuffer inBuff       = plane.getBuffer();
            int inRowStride         = plane.getRowStride();
            int inPixelStride       = plane.getPixelStride();

            Rect planeCropRect;
            if(planeIndex == 0) {
                planeCropRect       = cropRect;
            } else {
                // Chroma planes are subsampled by two in both directions, so the crop is halved: a
                // 0,0,640,480 crop becomes 0,0,320,240 for U and V.
                planeCropRect       = new Rect(
                    cropRect.left / 2, cropRect.top / 2, cropRect.right / 2, cropRect.bottom / 2
                );
            }

            int planeCropRectWidth  = planeCropRect.width();
            int planeCropRectHeight = planeCropRect.height();

            byte[] rowBuff          = new byte[plane.getRowStride()];
            int rowLength;
            if(inPixelStride == 1 && outPixelStride == 1) {
                rowLength           = planeCropRectWidth;
            } else {
                // With spread-out pixels a row only needs to span from the first sample to the
                // last: for 320 chroma samples at pixel stride 2 that is 319*2+1 = 639 bytes, so
                // the read stops at the last sample instead of taking a full row stride.
                rowLength           = (planeCropRectWidth - 1) * inPixelStride + 1;
            }

            // Each row is positioned absolutely from the crop's left and top in plane coordinates,
            // so nothing depends on where the previous row's read left the buffer.
            for(int row = 0; row < planeCropRectHeight; row++) {
                ((Buffer) inBuff).position(planeCropRect.left * inPixelStride + (row + planeCropRect.top) * inRowStride);

                // Packed luma is copied straight into the output. Otherwise the row is read into
                // rowBuff, and every inPixelStride-th byte is scattered into the output at
                // outPixelStride spacing.
                if(inPixelStride == 1 && outPixelStride == 1) {
                    inBuff.get(byteArray, outBuffOffset, rowLength);
                    outBuffOffset   += rowLength;
                } else {
                    inBuff.get(rowBuff, 0, rowLength);
                    for(int col = 0; col < planeCropRectWidth; col++) {
                        byteArray[outBuffOffset]    = rowBuff[col * inPixelStride];
                        outBuffOffset               += outPixelStride;
                    }
                }
            }
        }

        return true;
    }
}
