/*
 * Static helpers for the media pipeline: choosing a decoder by MIME type (optionally a software
 * one picked from ExoPlayer's codec list), rounding frame sizes to alignment factors, deriving
 * crop values from a 4x4 column-major transform, and loading, cropping, rotating and flipping
 * still images for clips. getCropValue builds its result from the static matrices and corner
 * vectors declared at the end of the class. getOriginalResizedBitmap decodes an asset clip's image
 * down to HD preview bounds. getTransformWithImage applies a clip's rotation and flip to a bitmap.
 */
package com.privodex.av;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.opengl.Matrix;
import android.os.Build;

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.privodex.GlobalFeature;
import com.privodex.ag.geometry.AGEdgeF;
import com.privodex.ag.geometry.AGFlip;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.aimg.engine.BitmapJavaEngine;
import com.privodex.av.asset.Asset;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.lang.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.List;

public class AVUtil {

    /**
     * A failed decoder query or a failed creation by name falls through to the platform's default
     * decoder for the MIME type. An IOException from that last call still reaches the caller.
     */
    public static MediaCodec createDecoderByType(String mimeType, boolean primarySoftwareDecoder) throws IOException {
        String decoderName = null;

        if (primarySoftwareDecoder) {
            try {
                // The two false flags ask for decoders that are neither secure nor tunneling.
                List<MediaCodecInfo> codecInfos = MediaCodecUtil.getDecoderInfos(mimeType, false, false);
                decoderName = getPrimarySoftwareDecoderName(codecInfos);

            } catch (MediaCodecUtil.DecoderQueryException exception) {
                exception.printStackTrace();
            }
        }

        if (decoderName != null) {
            try {
                return MediaCodec.createByCodecName(decoderName);

            } catch (IOException exception) {
            }
        }

        Log.logInfo("mimeType:" + mimeType);
        return MediaCodec.createDecoderByType(mimeType);
    }

    /**
     * When passed to getSize together with a secondary factor of 1, this rounds each side up to a
     * multiple of 16.
     */
    public static int defaultPrimaryFactor() {
        return 16;
    }

    public static int defaultSecondaryFactor() {
        return 1;
    }

    /**
     * croppingRect is in video pixels. It is normalised by videoSize and rescaled to the bitmap's
     * size, e.g. video 1920x1080, crop (480,270,960,540) and bitmap 960x540 give normalised
     * (0.25,0.25,0.5,0.5), which becomes bitmap rect (240,135,480,270).
     */
    public static Bitmap getCropBitmap(Bitmap original, AGRect croppingRect, AGSizeF previewSize, AGSizeF videoSize) {
        if (croppingRect == null || croppingRect.isZero()) {
            return original;
        }

        if (croppingRect == null || croppingRect.isZero()) {
            return original;
        }

        Bitmap croped = original;

        try {
            AGRectF croppingRectF = croppingRect.toFloatRect();

            croppingRectF = new AGRectF(croppingRectF.origin.x / videoSize.width,
                    croppingRectF.origin.y / videoSize.height,
                    croppingRectF.size.width / videoSize.width,
                    croppingRectF.size.height / videoSize.height);

            AGRect bitmapRect = new AGRect();
            AGSize originalSize = (new AGSize(original.getWidth(), original.getHeight()));
            bitmapRect.origin.x = (int)(croppingRectF.origin.x * originalSize.width);
            bitmapRect.origin.y = (int)(croppingRectF.origin.y * originalSize.height);
            bitmapRect.size.width = (int)(croppingRectF.size.width * originalSize.width);
            bitmapRect.size.height = (int)(croppingRectF.size.height * originalSize.height);

            // Truncation can round a thin crop to zero, and createBitmap rejects zero sizes, so
            // each side is kept at least 1.
            if (bitmapRect.size.width <= 0) {
                bitmapRect.size.width = 1;
            }
            if (bitmapRect.size.height <= 0) {
                bitmapRect.size.height = 1;
            }

            croped = Bitmap.createBitmap(original,
                    bitmapRect.origin.x, bitmapRect.origin.y,
                    bitmapRect.size.width, bitmapRect.size.height);

        } catch (IllegalArgumentException exception) {
            // A rect reaching past the bitmap's edges makes createBitmap throw, and the original
            // bitmap is returned uncropped.
            exception.printStackTrace();
        }

        return croped;
    }

    /**
     * The cropping rect, trimming size and zero trimming edge pass through unchanged, and the
     * identity matrix is stored as the result matrix. Only the content rect depends on transform,
     * and it is the full unit rect when transform is null.
     */
    public static AVCodec.CropValue getCropValue(AVCodec.Type type, AGSize naturalSize, AGSize originalSize, AGSize targetSize, AGRect fullCroppingRect, float[] transform) {
        AVCodec.CropValue cropValue = new AVCodec.CropValue(naturalSize, originalSize, targetSize, fullCroppingRect);

        AGRect croppingRect = fullCroppingRect.clone();
        AGSize trimmingSize = croppingRect.size.clone();
        AGEdgeF trimmingEdge = AGEdgeF.zero();
        AGRectF contentRectF;

        if (transform != null) {
            // Each scale is the length of the vector at indices 0/4/8, 1/5/9 or 2/6/10 of the
            // column-major matrix.
            double temScaleX = Math.sqrt(transform[0] * transform[0] + transform[4] * transform[4] + transform[8] * transform[8]);
            double temScaleY = Math.sqrt(transform[1] * transform[1] + transform[5] * transform[5] + transform[9] * transform[9]);
            double temScaleZ = Math.sqrt(transform[2] * transform[2] + transform[6] * transform[6] + transform[10] * transform[10]);

            double scaleValues[] = new double[]{temScaleX, temScaleY, temScaleZ};
            float scaleFreeMat[] = new float[16];

            // Entry k*4+t of the upper-left 3x3 is divided by scaleValues[t]. The rest of the
            // fourth row and column is zeroed, and index 15 is set to 1.
            for (int k = 0; k < 4; k++) {
                for (int t = 0; t < 4; t++) {
                    if (!(t == 3 || k == 3)) {
                        scaleFreeMat[k * 4 + t] = (float) (transform[k * 4 + t] / scaleValues[t]);
                    } else if (!(t == 3 && k == 3)) {
                        scaleFreeMat[k * 4 + t] = 0;
                    } else {
                        scaleFreeMat[k * 4 + t] = 1;
                    }
                }
            }

            // Compute rotate degree.
            float rotateDegree = (float) (Math.atan2(-scaleFreeMat[1], scaleFreeMat[0]) * 180 / Math.PI);

            float[] temAppliedMatrix0 = new float[16];

            // The transform is post-multiplied by a rotation of -rotateDegree about the unit
            // square's centre (0.5, 0.5) and then by the vertical flip matrix.
            Matrix.translateM(temAppliedMatrix0, 0, transform, 0, 0.5f, 0.5f, 0.0f);
            Matrix.rotateM(temAppliedMatrix0, 0, -rotateDegree, 0.0f, 0.0f, 1.0f);
            Matrix.translateM(temAppliedMatrix0, 0, -0.5f, -0.5f, 0.0f);

            Matrix.multiplyMM(temAppliedMatrix0, 0, temAppliedMatrix0.clone(), 0, staticFlipVerticalMatrix, 0);

            float[] resMatrix0 = new float[4];
            float[] resMatrix1 = new float[4];

            // The unit square's corners (0,0) and (1,1) are mapped through the combined matrix.
            // Their per-axis min and max give an axis-aligned bounding box.
            Matrix.multiplyMV(resMatrix0, 0, temAppliedMatrix0, 0, staticLeftTopVector, 0);
            Matrix.multiplyMV(resMatrix1, 0, temAppliedMatrix0, 0, staticRightBottomVector, 0);

            float minX = resMatrix0[0] < resMatrix1[0] ? resMatrix0[0] : resMatrix1[0];
            float maxX = resMatrix0[0] < resMatrix1[0] ? resMatrix1[0] : resMatrix0[0];

            float minY = resMatrix0[1] < resMatrix1[1] ? resMatrix0[1] : resMatrix1[1];
            float maxY = resMatrix0[1] < resMatrix1[1] ? resMatrix1[1] : resMatrix0[1];

            // Floor on the origin and ceil on the size widen the box to whole pixels of
            // naturalSize before it is normalised again, e.g. width 100 with minX 0.333 and maxX
            // 0.667 gives origin 33 and width 34, which is 0.33 and 0.34.
            AGRect originBitmapRect = new AGRect((int) Math.floor((double) minX * naturalSize.width), (int) Math.floor((double) minY * naturalSize.height), (int) Math.ceil((double) (maxX - minX) * naturalSize.width), (int) Math.ceil((double) (maxY - minY) * naturalSize.height));
            contentRectF = new AGRectF((float) originBitmapRect.origin.x / (float) naturalSize.width,
                    (float) originBitmapRect.origin.y / (float) naturalSize.height,
                    (float) originBitmapRect.size.width / (float) naturalSize.width,
                    (float) originBitmapRect.size.height / (float) naturalSize.height);
        } else {
            contentRectF = new AGRectF(0.0f, 0.0f, 1.0f, 1.0f);
        }

        cropValue.setResult(trimmingSize, croppingRect, contentRectF, trimmingEdge, staticIdentityMatrix);
        return cropValue;
    }

    public static Bitmap getOriginalResizedBitmap(Clip clip) {
        // The cast throws for any clip that is not an AssetClip.
        Asset asset = ((AssetClip) clip).getAsset();

        Bitmap original = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        // Size
        int originalWidth = asset.width;
        int originalHeight = asset.height;

        AGSize previewSize = GlobalFeature.getQualityVideoSize(new AGSize(originalWidth, originalHeight), GlobalFeature.Quality.HD);
        int maxWidth = previewSize.width;
        int maxHeight = previewSize.height;

        // inSampleSize doubles while halving again keeps both sides at or above the bounds, e.g.
        // 4000x3000 with bounds 1000x750 stops at 4, which decodes about 1000x750.
        if (originalWidth > maxWidth || originalHeight > maxHeight) {
            // Starts at 1 and doubles while dividing by twice the current value still leaves both
            // sides at or above the bounds.
            int inSampleSize = 1;

            while (true) {
                if (originalHeight / (inSampleSize * 2) >= maxHeight && originalWidth / (inSampleSize * 2) >= maxWidth) {
                    inSampleSize = inSampleSize * 2;
                    continue;
                }
                break;
            }

            options.inSampleSize = inSampleSize;

            // The longer side is set to its bound and the other is scaled by the same factor,
            // which keeps the aspect ratio. An image already within bounds keeps its original
            // size.
            if (originalWidth >= originalHeight) {
                float scale = (float) previewSize.width / originalWidth;
                originalWidth = previewSize.width;
                originalHeight = (int) (originalHeight * scale);

            } else {
                float scale = (float) previewSize.height / originalHeight;
                originalHeight = previewSize.height;
                originalWidth = (int) (originalWidth * scale);
            }
        }

        // try-with-resources closes the descriptor once decoding is done. An IOException leaves
        // the result null.
        try (AssetFileDescriptor descriptor = asset.openDescriptor()) {
            FileDescriptor imageFd = descriptor.getFileDescriptor();
            Bitmap originalTemp = BitmapFactory.decodeFileDescriptor(imageFd, null, options);

            original = Bitmap.createScaledBitmap(originalTemp, originalWidth, originalHeight, true);
            // sameAs is true when createScaledBitmap returns its input unchanged, so the bitmap
            // being returned is never recycled.
            if (!originalTemp.sameAs(original)) {
                originalTemp.recycle();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return original;
    }

    public static Bitmap getTransformWithImage(Bitmap original, Clip clip) {
        if (clip == null || original == null) return original;

        // Only exact VERTICAL or HORIZONTAL flips are applied; any other flip value gives no
        // mirroring.
        boolean isFlipVertical = (clip.getFlip() == AGFlip.VERTICAL);
        boolean isFlipHorizontal = (clip.getFlip() == AGFlip.HORIZONTAL);
        Bitmap transformed = null;

        // The clip's natural degree is truncated to an int before rotating.
        transformed = BitmapJavaEngine.createRotatedBitmap(original, (int) clip.getNaturalDegree(), isFlipHorizontal, isFlipVertical, true);

        return transformed;
    }

    public static AVCodec.Type getType(android.media.MediaCodecInfo codecInfo) {
        // The classification uses the codec name together with the device's manufacturer and
        // model.
        return AVCodec.Type.from(codecInfo.getName(), Build.MANUFACTURER, Build.MODEL);
    }

    public static AGSize getSize(int width, int height) {
        return new AGSize(width, height);
    }

    public static AGSize getSize(int width, int height, int primaryValue, int secondaryValue) {
        // Each side is rounded up to a multiple of primaryValue, and then the count of those
        // blocks is rounded up to a multiple of secondaryValue, e.g. 1000 with 16 and 2 gives
        // ceil(62.5)=63, then ceil(31.5)=32, and 32*2*16=1024.
        width = (int) (Math.ceil(Math.ceil((double) width / primaryValue) / secondaryValue) * secondaryValue * primaryValue);
        height = (int) (Math.ceil(Math.ceil((double) height / primaryValue) / secondaryValue) * secondaryValue * primaryValue);
        return new AGSize(width, height);
    }

    private static String getPrimarySoftwareDecoderName(List<MediaCodecInfo> decoderInfos) {
        // Prefer the named software decoder, then non-vendor software decoders, then vendor software decoders.
        for (MediaCodecInfo info : decoderInfos) {
            if (info.name.contains("OMX.SEC.avc.sw"))
                return info.name;
        }

        for (MediaCodecInfo info : decoderInfos) {
            if (info.softwareOnly && !info.vendor)
                return info.name;
        }

        for (MediaCodecInfo info : decoderInfos) {
            if (info.softwareOnly && info.vendor)
                return info.name;
        }

        // A null result makes createDecoderByType fall back to the platform's default decoder.
        return null;
    }

    /**
     * These column-major arrays are shared by every caller and must not be modified, because
     * getCropValue reads them directly.
     */
    static float[] staticIdentityMatrix = new float[]{
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f
    };

    /**
     * Maps y to 1 - y inside the unit square, with the translation held at index 13.
     */
    static float[] staticFlipVerticalMatrix = new float[]{
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, -1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 1.0f
    };

    /**
     * Maps x to 1 - x inside the unit square, with the translation held at index 12.
     */
    static float[] staticFlipHorizontalMatrix = new float[]{
            -1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            1.0f, 0.0f, 0.0f, 1.0f
    };

    /**
     * Homogeneous corner points with w = 1, so the translation part of a matrix applies to them in
     * multiplyMV.
     */
    static float[] staticLeftTopVector = new float[]{
            0.0f, 0.0f, 0.0f, 1.0f
    };

    static float[] staticRightBottomVector = new float[]{
            1.0f, 1.0f, 0.0f, 1.0f
    };

}
