/*
 * Static Java-side bitmap helpers for copying, solid and rounded fills, recoloring, cropping,
 * resizing under limits, rotation and flips, shadows, view snapshots and several blur paths. Most
 * methods draw into a new bitmap through a Canvas and detach it with setBitmap(null) before
 * returning it. Blurs run through RenderScript or through ImageLegacyEngine, whose BitmapInfo
 * handles are released after the result bitmap is read out. No state is shared between calls, but
 * the rotation helpers and the limited resize may recycle their input, and
 * createChangedColorBitmap writes into its input.
 */
package com.privodex.aimg.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;

import com.privodex.GlobalFeature;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.model.TextureTransform;
import com.privodex.lang.Log;

public class BitmapJavaEngine {

    public static Bitmap copyBitmap(Bitmap bitmap) {
        return copyBitmap(bitmap, false);
    }

    /**
     * Returns a new bitmap from copy(); mutated forces a mutable copy, otherwise the copy matches
     * the source, so an immutable input gives an immutable copy.
     */
    public static Bitmap copyBitmap(Bitmap bitmap, boolean mutated) {

        if (mutated) {
            return bitmap.copy(bitmap.getConfig(), true);
        } else {
            return bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
        }

    }

    /**
     * Recolors in place: each pixel keeps its alpha, and its red value relative to alpha sets a
     * factor f that blends between white and the new color. With alpha 255, red 255 gives f = 0
     * and the pixel turns white, while red 0 gives f = 1 and the pixel becomes exactly (newRed,
     * newGreen, newBlue). Source green and blue are ignored. The input must be mutable because
     * setPixel writes into it, and the same object is returned.
     */
    public static Bitmap createChangedColorBitmap(Bitmap oldBitmap, int newRed, int newGreen, int newBlue) {

        // Target channels are normalized to 0..1, so 128 becomes about 0.502.
        float nRedChannelColor = newRed / (float) 0xff;
        float nGreenChannelColor = newGreen / (float) 0xff;
        float nBlueChannelColor = newBlue / (float) 0xff;

        for (int y = 0; y < oldBitmap.getHeight(); y++) {
            for (int x = 0; x < oldBitmap.getWidth(); x++) {
                int oldPixel = oldBitmap.getPixel(x, y);

                float nOriginAlpha = Color.alpha(oldPixel) / (float) 0xff;
                float nOriginRedChannelColor = 0f;
                // Fully transparent pixels keep f = 0, which avoids dividing by zero and leaves
                // them white with alpha 0.
                if (Color.alpha(oldPixel) != 0) {
                    nOriginRedChannelColor = 1.0f - ((float) Color.red(oldPixel) / (float) Color.alpha(oldPixel));
                }

                int newAlpha = Math.round(nOriginAlpha * 0xff);
                // Each channel is (1 - f) + c * f scaled back to 0..255, where c is the normalized
                // target; f = 0.5 with target 0 gives round(127.5) = 128.
                int newRedChannel = Math.round(((1.0f - nOriginRedChannelColor)
                        + (nRedChannelColor * nOriginRedChannelColor)) * 0xff);
                int newGreenChannel = Math.round(((1.0f - nOriginRedChannelColor)
                        + (nGreenChannelColor * nOriginRedChannelColor)) * 0xff);
                int newBlueChannel = Math.round(((1.0f - nOriginRedChannelColor)
                        + (nBlueChannelColor * nOriginRedChannelColor)) * 0xff);
                int newPixel = Color.argb(newAlpha, newRedChannel, newGreenChannel, newBlueChannel);

                oldBitmap.setPixel(x, y, newPixel);
            }
        }
        return oldBitmap;
    }

    /**
     * Same as the eight-argument form with alphaValue 1, so the paint alpha is set to 255 and
     * replaces any alpha carried in nColor.
     */
    public static Bitmap createColorBitmap(int nWidth, int nHeight, float nTopLeftRadiusX,
                                           float nTopLeftRadiusY, float nBottomRightRadiusX, float nBottomRightRadiusY,
                                           int nColor) {
        return createColorBitmap(nWidth, nHeight, nTopLeftRadiusX, nTopLeftRadiusY,nBottomRightRadiusX, nBottomRightRadiusY, nColor, 1.0f);
    }

    /**
     * Fills a width by height ARGB_8888 bitmap with an anti-aliased rounded rectangle in nColor,
     * with its opacity taken from alphaValue.
     */
    public static Bitmap createColorBitmap(int nWidth, int nHeight, float nTopLeftRadiusX,
                                                   float nTopLeftRadiusY, float nBottomRightRadiusX, float nBottomRightRadiusY,
                                                   int nColor, float alphaValue) {

        // A zero dimension is raised to 1 because Bitmap.createBitmap rejects zero sizes; negative
        // values are not adjusted.
        if (nWidth == 0) {
            nWidth = 1;
        }

        if (nHeight == 0) {
            nHeight = 1;
        }

        // Path.addRoundRect reads eight values as x,y radius pairs for the top-left, top-right,
        // bottom-right and bottom-left corners, so each parameter here sets both radii of one
        // corner in that order.
        float[] radius = new float[8];
        radius[0] = radius[1] = nTopLeftRadiusX;
        radius[2] = radius[3] = nTopLeftRadiusY;
        radius[4] = radius[5] = nBottomRightRadiusX;
        radius[6] = radius[7] = nBottomRightRadiusY;

        RectF roundRect = new RectF(0, 0, nWidth, nHeight);

        Path pathMask = new Path();
        Paint paintMask = new Paint();
        paintMask.setColor(nColor);
        // setAlpha after setColor replaces the color's own alpha; alphaValue 0.5 gives (int) 127.5
        // = 127.
        paintMask.setAlpha((int)(alphaValue * 255.0f));
        paintMask.setAntiAlias(true);
        paintMask.setStyle(Paint.Style.FILL);
        pathMask.addRoundRect(roundRect, radius, Path.Direction.CW);

        Bitmap maskBitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
        Canvas visibleResultCanvas = new Canvas(maskBitmap);
        visibleResultCanvas.drawPath(pathMask, paintMask);
        visibleResultCanvas.setBitmap(null);

        return maskBitmap;

    }

    /**
     * Top corners get nRadiusX and bottom corners nRadiusY, with the paint alpha forced to 255.
     */
    public static Bitmap createColorBitmap(int nWidth, int nHeight, float nRadiusX, float nRadiusY,
                                           int nColor) {
        return createColorBitmap(nWidth, nHeight, nRadiusX, nRadiusX, nRadiusY, nRadiusY, nColor, 1.0f);
    }

    public static Bitmap createColorBitmap(int nWidth, int nHeight, float nRadiusX, float nRadiusY,
                                           int nColor, float alphaValue) {
        return createColorBitmap(nWidth, nHeight, nRadiusX, nRadiusX, nRadiusY, nRadiusY, nColor, alphaValue);
    }

    /**
     * Plain fill with no rounding; unlike the rounded forms, zero sizes go straight to
     * Bitmap.createBitmap, and drawColor over a transparent bitmap keeps nColor's alpha.
     */
    public static Bitmap createColorBitmap(int nWidth, int nHeight, int nColor) {

        Bitmap colorBitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(colorBitmap);
        canvas.drawColor(nColor);
        canvas.setBitmap(null);

        return colorBitmap;
    }

    /**
     * Copies the region at the rect's origin with its width and height; Bitmap.createBitmap throws
     * if the region reaches outside the source.
     */
    public static Bitmap createCrop(Bitmap oldBitmap, AGRect rect) {
        return Bitmap.createBitmap(oldBitmap, rect.origin.x, rect.origin.y, rect.width(), rect.height());
    }

    public static Bitmap createCrop(Bitmap oldBitmap, AGRectF rectf) {
         return createCrop(oldBitmap, new AGRect(rectf));
    }

    /**
     * Blurs a mutable copy with RenderScript's ScriptIntrinsicBlur and leaves the input bitmap
     * untouched.
     */
    public static Bitmap createFastBlur(Context context, Bitmap bitmap, int radius) {

        // ScriptIntrinsicBlur only accepts radii above 0 and up to 25, so 0 or a negative value
        // becomes 1 and 40 becomes 25.
        if (radius <= 0) {
            radius = 1;
        } else if (radius > 25) {
            radius = 25;
        }

        Bitmap blurredBitmap = bitmap.copy(bitmap.getConfig(), true);
        RenderScript rs = RenderScript.create(context);
        // The output allocation takes the input's type, so its pixels match the copy made above
        // and can be copied straight into it.
        Allocation input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(radius);
        script.setInput(input);
        script.forEach(output);
        output.copyTo(blurredBitmap);
        // Every RenderScript object is destroyed here, so each call creates and releases its own
        // context.
        input.destroy();
        output.destroy();
        script.destroy();
        rs.destroy();

        return blurredBitmap;
    }

    /**
     * Defaults: downscale to 34% and a blur radius of the shorter side divided by 13.3.
     */
    public static Bitmap createGlassBitmap(Bitmap oldBitmap) {
        return createGlassBitmap(oldBitmap, 0.34f, 13.3f);
    }

    public static Bitmap createGlassBitmap(Bitmap oldBitmap, float sampleSize) {
        return createGlassBitmap(oldBitmap, sampleSize, 13.3f);
    }

    /**
     * Downscales first, then blurs through the legacy native engine; the result stays at the
     * reduced size. Example: 1000x800 with the defaults becomes 340x272, and the radius is 272 /
     * 13.3 ≈ 20.45, cast to 20.
     */
    public static Bitmap createGlassBitmap(Bitmap oldBitmap, float sampleSize, float radiusScaleFactor) {

        // The casts truncate, so a sampleSize small enough to make a side zero causes
        // createScaledBitmap to throw.
        oldBitmap = Bitmap.createScaledBitmap(oldBitmap, (int)(oldBitmap.getWidth() * sampleSize),
                (int)(oldBitmap.getHeight() * sampleSize), false);

        float radius = Math.min(oldBitmap.getWidth(), oldBitmap.getHeight()) / radiusScaleFactor;

        BitmapInfo bitmapInfoIn = ImageLegacyEngine.createBitmapInfoWithBitmap(oldBitmap);
        BitmapInfo bitmapInfoOut = ImageLegacyEngine.BlurImage((int) radius, bitmapInfoIn);
        // The result bitmap is fetched before both handles go to releaseBitmapInfo, so nothing is
        // read from a released handle.
        Bitmap newBitmap = ImageLegacyEngine.getBitmap(bitmapInfoOut);

        ImageLegacyEngine.releaseBitmapInfo(bitmapInfoIn);
        ImageLegacyEngine.releaseBitmapInfo(bitmapInfoOut);

        return newBitmap;
    }

    public static Bitmap createResize(Bitmap oldbitmap, int nWidth, int nHeight) {

        int nCurrentWidth = oldbitmap.getWidth();
        int nCurrentHeight = oldbitmap.getHeight();

        // When the size already matches, a copy is returned instead of the input, so the caller
        // gets a separate bitmap it can recycle on its own.
        if (nCurrentWidth != nWidth || nCurrentHeight != nHeight) {
            return Bitmap.createScaledBitmap(oldbitmap, nWidth, nHeight, true);
        } else {
            return BitmapEngine.copyBitmap(oldbitmap);
        }

    }

    public static Bitmap createResize(Bitmap bitmap, AGSize size) {
        return createResize(bitmap, size.width, size.height);
    }

    /**
     * Scales so the shorter source side matches the target and centers the longer side, cropping
     * the excess. The scale comes from width when the source is portrait or square and from height
     * otherwise, which fills a square target. With a 1000x2000 source and a 200x200 target, scale
     * is 0.2 and dy is -500, or -100 after scaling, so the middle 1000 source rows stay visible.
     */
    public static Bitmap createResizeAndCrop(Bitmap bitmap, int width, int height) {

        // width와 height 중 작은 쪽을 기준으로 resize. ( 쨌든 작은 쪽은 남아야지. )

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        float dx = 0.0f;
        float dy = 0.0f;

        float scale = 1.0f;

        // 가로 길이가 짧다.
        if (bitmap.getWidth() <= bitmap.getHeight()) {
            scale = (float) width / bitmap.getWidth();
            // The offset is in source pixels because canvas.scale applies to it; the integer
            // division drops half a pixel when the difference is odd.
            dy = -((bitmap.getHeight() - bitmap.getWidth()) / 2);
        }

        // 세로 길이가 짧다.
        else {
            scale = (float) height / bitmap.getHeight();
            dx = -((bitmap.getWidth() - bitmap.getHeight()) / 2);
        }

        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);

        // canvas 크기에 맞추어 scale을 계산하여 그리기.
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, dx, dy, paint);

        canvas.setBitmap(null);

        return outputBitmap;
    }

    public static Bitmap createResizeAndCrop(Bitmap bitmap, AGSize size) {
         return createResizeAndCrop(bitmap, size.width, size.height);
    }

    /**
     * 제한 픽셀 먼저 수행한 후, 제한 length를 수행한다..
     * @return
     */
    public static Bitmap createResizedBitmapLimited(Bitmap bitmap) {
        // Uses the app-wide pixel and length limits from GlobalFeature, recycles the input
        // whenever a different bitmap is returned, and copies it when no resize is needed.
        return createResizedBitmapLimitedPixels(bitmap, GlobalFeature.getStandardBitmapLimitedPixels(), GlobalFeature.getStandardBitmapLimitedLength
                (), true, true);
    }

    /**
     * 제한 픽셀 먼저 수행한 후, 제한 length를 수행한다..
     * @return
     */
    public static Bitmap createResizedBitmapLimited(Bitmap bitmap, boolean recycled) {
        // Like the one-argument form, but recycled decides whether the input is recycled once a
        // different bitmap is returned.
        return createResizedBitmapLimitedPixels(bitmap, GlobalFeature.getStandardBitmapLimitedPixels(), GlobalFeature.getStandardBitmapLimitedLength
                (), recycled, true);
    }

    /**
     * Shrinks to at most maxPixels pixels, then caps the longer side at maxLength while keeping
     * the aspect ratio; images already within both limits are not enlarged. Example: 4000x3000
     * (12,000,000 pixels) with maxPixels 3,000,000 gives ratio sqrt(0.25) = 0.5 and 2000x1500;
     * with maxLength 1600 the width becomes 1600 and the height 1600 * 3000 / 4000 = 1200.
     */
    public static Bitmap createResizedBitmapLimitedPixels(Bitmap bitmap, int maxPixels, int maxLength, boolean recycled, boolean recursive) {

        int nWidth = bitmap.getWidth();
        int nHeight = bitmap.getHeight();
        int nNewWidth = nWidth;
        int nNewHeight = nHeight;

        // 기본 픽셀이 maxPixels 을 넘는 경우, 높이와 너비를 줄입니다.
        int nPixels = nWidth * nHeight;
        if (nPixels > maxPixels) {
            // A square root is used because the pixel count scales with the square of the side
            // ratio.
            double ratioToResize = Math.sqrt((double)maxPixels / nPixels);
            nNewWidth  = (int) Math.round(nWidth * ratioToResize);
            nNewHeight = (int) Math.round(nHeight * ratioToResize);
        }

        // 새로 제작된 높이와 너비가 제한 길이(length)를 넘는 경우, 높이와 너비를 제한에 맞춥니다.
        if (nNewWidth > maxLength || nNewHeight > maxLength) {
            if (nNewWidth > nNewHeight) {
                nNewWidth = maxLength;
                // Recomputed from the original aspect ratio, not from the pixel-limited size, and
                // truncated rather than rounded.
                nNewHeight = (int) ((float)nNewWidth * nHeight / nWidth);
            } else {
                nNewHeight = maxLength;
                nNewWidth = (int) ((float)nNewHeight * nWidth / nHeight);
            }
        }

        // 크기의 변경 여부에 따라 resize, 새로 제작 혹은 그대로 사용
        Bitmap resultBitmap;
        if (nWidth != nNewWidth || nHeight != nNewHeight) {
            resultBitmap = Bitmap.createScaledBitmap(bitmap, nNewWidth, nNewHeight, true);
        } else {
            // recursive decides whether an unchanged size still yields a fresh copy or returns the
            // same instance.
            if (recursive) {
                resultBitmap = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
            } else {
                resultBitmap = bitmap;
            }
        }

        // 원본 비트맵 제거
        if (recycled && (resultBitmap != bitmap)) {
            // Reached only when the result is a different object, so with recursive false and no
            // resize the returned input is not recycled even if recycled is true.
            bitmap.recycle();
        }

        return resultBitmap;
    }

    public static Bitmap createRotatedBitmap(Bitmap bitmap, int degree) {
        return createRotatedBitmap(bitmap, degree, true);
    }

    /**
     * Rotates about the center; createBitmap sizes the output to the rotated bounds, so 90 degrees
     * on 400x300 gives 300x400. Degree 0 or a null bitmap returns the input as is.
     */
    public static Bitmap createRotatedBitmap(Bitmap bitmap, int degree, boolean filter) {

        if (degree != 0 && bitmap != null) {
            Matrix m = new Matrix();
            m.setRotate(degree, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            // On OutOfMemoryError the original bitmap is returned, unchanged and not recycled.
            try {
                Bitmap b2 = Bitmap.createBitmap(
                        bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, filter);
                // createBitmap can hand back the source itself, so the input is recycled only when
                // a distinct bitmap was made, which keeps the returned bitmap usable.
                if (bitmap != b2) {
                    bitmap.recycle();
                    bitmap = b2;
                }
            } catch (OutOfMemoryError ex) {}
        }

        return bitmap;
    }

    /**
     * Mirrors and then rotates about the center, since postScale is applied to points before
     * postRotate. This form runs even for degree 0, and the input is recycled only when
     * createBitmap returns a new object; an OutOfMemoryError is printed and the input returned.
     */
    public static Bitmap createRotatedBitmap(Bitmap bitmap, int degree, boolean horizontalFlip, boolean verticalFlip, boolean filter) {

        if (bitmap != null) {
            Matrix m = new Matrix();

            m.postScale(horizontalFlip ? -1 : 1, verticalFlip ? -1 : 1, (float)bitmap.getWidth() / 2, (float)bitmap.getHeight() / 2);
            m.postRotate(degree, (float)bitmap.getWidth() / 2, (float)bitmap.getHeight() / 2);
            try {
                Bitmap b2 = Bitmap.createBitmap(
                        bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, filter);
                if (bitmap != b2) {
                    bitmap.recycle();
                    bitmap = b2;
                }
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            }
        }

        return bitmap;
    }

    /**
     * Defaults: no extra margin, opaque black, blur radius 12 and full alpha.
     */
    public static Bitmap createShadowBitmap(Bitmap originalBitmap) {
        return createShadowBitmap(originalBitmap, 0, 0xff000000, 12, 0xff);
    }

    /**
     * Draws only a blurred silhouette of the source's alpha, not the image itself, onto a canvas
     * enlarged by nShadowWidth and offset by half of it so the shadow is centered. With
     * nShadowWidth 20 and a 100x100 source the result is 120x120 with the shape placed at (10,
     * 10); blur that spreads past the margin is clipped.
     */
    public static Bitmap createShadowBitmap(Bitmap originalBitmap, int nShadowWidth, int nColor, int nBlurRadius, int nAlpha) {

        Bitmap imageOut = Bitmap.createBitmap(originalBitmap.getWidth()
                + nShadowWidth, originalBitmap.getHeight() + nShadowWidth, Bitmap.Config.ARGB_8888);
        Canvas canvasOut = new Canvas(imageOut);
        canvasOut.drawColor(0x00000000, PorterDuff.Mode.CLEAR);

        // BlurMaskFilter requires a radius above zero, so 0 is raised to 1; negative values pass
        // through.
        if (nBlurRadius == 0) {
            nBlurRadius = 1;
        }

        BlurMaskFilter blurFilter = new BlurMaskFilter(nBlurRadius, BlurMaskFilter.Blur.NORMAL);
        Paint shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(nColor);
        shadowPaint.setMaskFilter(blurFilter);
        // setAlpha after setColor overrides the alpha byte of nColor.
        shadowPaint.setAlpha(nAlpha);

        // extractAlpha gives an alpha-only bitmap that Canvas tints with the paint color when
        // drawing; it is recycled once drawn.
        Bitmap extraBitmap = originalBitmap.extractAlpha();

        canvasOut.drawBitmap(extraBitmap, nShadowWidth / 2, nShadowWidth / 2, shadowPaint);
        canvasOut.setBitmap(null);

        extraBitmap.recycle();

        return imageOut;
    }

    /**
     * Builds a flip matrix and a rotation matrix from the transform and applies them to the
     * top-left width by height region of the source. setConcat(tf, rf) applies rf first, so
     * rotated variants are rotated and then flipped. RIGHT, LEFT and DOWN rotate by 90, 180 and
     * 270 degrees, FLIP mirrors vertically, and FLIP_RIGHT, FLIP_LEFT and FLIP_DOWN add a
     * horizontal, horizontal and vertical mirror to 90, 180 and 270. Any other value leaves both
     * matrices as identity.
     */
    public static Bitmap createTextureTransformed(Bitmap originalBitmap, TextureTransform textureTransform, int width, int height) {

        Matrix m = new Matrix();
        Matrix tf = new Matrix();
        Matrix rf = new Matrix();

        // matrix tf
        if (textureTransform == TextureTransform.FLIP_LEFT) {
            // The pivots use integer division, but createBitmap translates the mapped region back
            // to the origin, so the pivot does not shift the output.
            tf.setScale(-1.0f, 1.0f, width / 2, height / 2);
        } else if (textureTransform == TextureTransform.FLIP_RIGHT) {
            tf.setScale(-1.0f, 1.0f, width / 2, height / 2);
        } else if (textureTransform == TextureTransform.FLIP) {
            tf.setScale(1.0f, -1.0f, width / 2, height / 2);
        } else if (textureTransform == TextureTransform.FLIP_DOWN) {
            tf.setScale(1.0f, -1.0f, width / 2, height / 2);
        }

        // matrix rf
        if (textureTransform == TextureTransform.RIGHT)        {
            rf.postRotate(90, width / 2, height / 2);
        } else if (textureTransform == TextureTransform.FLIP_RIGHT) {
            rf.postRotate(90, width / 2, height / 2);
        } else if (textureTransform == TextureTransform.LEFT)        {
            rf.postRotate(180, width / 2, height / 2);
        } else if (textureTransform == TextureTransform.FLIP_LEFT) {
            rf.postRotate(180, width / 2, height / 2);
        } else if (textureTransform == TextureTransform.DOWN)        {
            rf.postRotate(270, width / 2, height / 2);
        } else if (textureTransform == TextureTransform.FLIP_DOWN) {
            rf.postRotate(270, width / 2, height / 2);
        }

        // matrix m
        m.setConcat(tf, rf);

        // width and height must fit inside the source or createBitmap throws; filtering is off.
        return Bitmap.createBitmap(originalBitmap, 0, 0, width, height, m, false);
    }

    /**
     * Renders the view at its current size into a new bitmap. A null view, or any exception such
     * as createBitmap rejecting a zero-size view, yields a 1x1 transparent bitmap instead of null.
     */
    public static Bitmap createViewBitmap(View view) {

        if (view != null) {
            try {
                Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(returnedBitmap);
                view.draw(canvas);
                canvas.setBitmap(null);

                return returnedBitmap;
            } catch (Exception e) {
                Log.ast("crop 기능이 동작하지 않아 예외처리 진행..");
                e.printStackTrace();
            }
        }

        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    /**
     * Scales the given bitmap so its longer side is 400 pixels, taking proportions from the
     * display metrics, then runs ImageLegacyEngine.createGlassBitmap on it and returns that same
     * bitmap object. On a 1080x1920 screen the result is 225x400; when the screen's longer side is
     * 400 or less, the input object itself is passed on and returned.
     */
    public static Bitmap getBlurredScreenShot(Context context, Bitmap originalBitmap) {

        int widthPixel = context.getResources().getDisplayMetrics().widthPixels;
        int heightPixel = context.getResources().getDisplayMetrics().heightPixels;

        int maxLength = 400;

        Bitmap copiedBitmap = originalBitmap;

        // 화면 크기가 maxLength 보다 큰 경우 축소
        if (Math.max(heightPixel, widthPixel) > maxLength) {
            if (widthPixel > heightPixel) {
                // Landscape example: a 1920x1080 screen gives 400 by 1080 * (400 / 1920) = 225.
                copiedBitmap = Bitmap.createScaledBitmap(copiedBitmap, maxLength, (int)(heightPixel * ((float)maxLength / widthPixel)), false);
            } else {
                copiedBitmap = Bitmap.createScaledBitmap(copiedBitmap, (int) (widthPixel * ((float) maxLength / heightPixel)), maxLength, false);
            }
        }

        // Blur 처리..
        ImageLegacyEngine.createGlassBitmap(copiedBitmap, 50, 50, 50, 0.6f);
        return copiedBitmap;
    }

    /**
     * Defaults: smoothness, color effect and brightness of 50 and a sample ratio of 0.6.
     */
    public static Bitmap getBlurredScreenShot(Context context, View view) {
        return getBlurredScreenShot(context, view, 50, 50, 50, 0.6f);
    }

    /**
     * Snapshots the view's drawing cache, reduces it so its longer side is 400 when the screen
     * size in dp exceeds that, and passes it to ImageLegacyEngine.createGlassBitmap with the given
     * settings. On a 1080x1920 screen at density 3 the dp size is 360x640, so the cache is scaled
     * to 225x400.
     */
    public static Bitmap getBlurredScreenShot(Context context, View view, int smoothnessRatio, int colorEffect,
                                                     int brightnessRatio, float sampleRatio) {

        // buildDrawingCache must run before getDrawingCache, and the cache is destroyed at the
        // end, so the bitmap returned must be a separate object.
        view.buildDrawingCache();

        // density 이용해서 계산..
        float density = context.getResources().getDisplayMetrics().density;
        int widthDp = (int)(context.getResources().getDisplayMetrics().widthPixels / density);
        int heightDp = (int)(context.getResources().getDisplayMetrics().heightPixels / density);

        int maxLength = 400;

        Bitmap blurredBitmap = null;

        // 화면 크기가 maxLength 보다 큰 경우 축소
        if (Math.max(heightDp, widthDp) > maxLength) {
            if (widthDp > heightDp) {
                blurredBitmap = Bitmap.createScaledBitmap(view.getDrawingCache(), maxLength,
                        (int)(heightDp * ((float)maxLength / widthDp)), false);
            } else {
                blurredBitmap = Bitmap.createScaledBitmap(view.getDrawingCache(), (int)(widthDp * ((float)maxLength / heightDp)),
                        maxLength, false);
            }
        } else {
            Bitmap drawingCache = view.getDrawingCache();
            // A mutable copy is taken here because the cache bitmap is released by
            // destroyDrawingCache below.
            blurredBitmap = drawingCache.copy(drawingCache.getConfig(), true);
        }

        // Blur 처리..
        ImageLegacyEngine.createGlassBitmap(blurredBitmap, smoothnessRatio, colorEffect, brightnessRatio, sampleRatio);

        view.destroyDrawingCache();

        return blurredBitmap;
    }

    /**
     * Draws the view through a scale matrix into a bitmap shrinkScale times its size, so 0.25
     * turns 1080x1920 into 270x480, then hands it to ImageLegacyEngine.createGlassBitmap. If
     * either product truncates to 0, createBitmap throws.
     */
    public static Bitmap getBlurredScreenShot(View view, float shrinkScale, int smoothnessRatio, int colorEffect,
                                                      int brightnessRatio, float sampleRatio) {

        Bitmap bitmap;
        bitmap = Bitmap.createBitmap((int) (view.getWidth()*shrinkScale), (int) (view.getHeight()*shrinkScale), Bitmap.Config.ARGB_8888);

        Matrix matrix = new Matrix();
        matrix.setScale(shrinkScale, shrinkScale);

        Canvas canvas = new Canvas(bitmap);
        canvas.setMatrix(matrix);

        view.draw(canvas);

        ImageLegacyEngine.createGlassBitmap(bitmap, smoothnessRatio, colorEffect, brightnessRatio, sampleRatio);

        canvas.setBitmap(null);

        return bitmap;
    }

    public static Bitmap getGlassMenuBitmap(Bitmap transparentBitmap, AGSize size, Rect containerRect, int nColor, boolean bImageAlign) {
         return getGlassMenuBitmap(transparentBitmap, size, new AGRect(containerRect), nColor, bImageAlign);
    }

    /**
     * Builds a container-sized bitmap covered by the source, scaled by the larger axis ratio and
     * then by a further 10%, and floods nColor over the whole canvas; a translucent nColor tints
     * the image, an opaque one hides it. With bImageAlign the overflowing axis is centered. A null
     * source gives a 1x1 bitmap painted with nColor.
     */
    public static Bitmap getGlassMenuBitmap(Bitmap transparentBitmap, AGSize size, AGRect containerRect, int nColor, boolean bImageAlign) {

        float px = 0.0f;
        float py = 0.0f;

        // 크기의 비율
        float ratio = 1.0f;

        // 잘 만들어 졌는지 체크..
        if (transparentBitmap != null) {

            // container의 가로 세로 비율을 기준으로 비율을 구한다.
            float widthRatio = (float)containerRect.width() / transparentBitmap.getWidth();
            float heightRatio = (float)containerRect.height() / transparentBitmap.getHeight();
            // The larger ratio makes the scaled image cover both axes; a 600x300 container and a
            // 300x300 bitmap give ratios 2 and 1, so ratio is 2.
            ratio = Math.max(widthRatio, heightRatio);

            if (bImageAlign) {
                // ratio 곱해진 크기를 다시 써야한다...
                int nFitCanvasWidth = (int)(containerRect.width() / ratio);
                // The container size in bitmap units is 300x150 in that example, so the height
                // overflows and py = (150 - 300) / 2 = -75, computed in integers.
                int nFitCanvasHeight = (int)(containerRect.height() / ratio);

                if (transparentBitmap.getWidth() > nFitCanvasWidth) {
                    px = (nFitCanvasWidth - transparentBitmap.getWidth()) / 2;
                }

                if (transparentBitmap.getHeight() > nFitCanvasHeight) {
                    py = (nFitCanvasHeight - transparentBitmap.getHeight()) / 2;
                }
            }

            Paint colorPaint = new Paint();

            colorPaint.setColor(nColor);
            colorPaint.setStyle(Paint.Style.FILL);

            Bitmap outputBitmap = Bitmap.createBitmap(containerRect.width(), containerRect.height(), Bitmap.Config.ARGB_8888);
            Canvas resultCanvas = new Canvas(outputBitmap);

            // px and py are in bitmap units because they are drawn after this scale.
            resultCanvas.scale(ratio * 1.1f, ratio * 1.1f);
            resultCanvas.drawBitmap(transparentBitmap, px, py, new Paint());
            // drawPaint covers the whole canvas whatever the scale, blending nColor over the image
            // with the default source-over mode.
            resultCanvas.drawPaint(colorPaint);

            resultCanvas.setBitmap(null);

            return outputBitmap;
        }
        // bitmap이 잘 형성이 되지 않은 경우에는 빈 이미지를 넣어줘야..
        else {

            AGSize sizeWithMask = new AGSize(1, 1);
            Bitmap sampleBitmap = Bitmap.createBitmap(sizeWithMask.width, sizeWithMask.height, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();

            paint.setColor(nColor);
            paint.setStyle(Paint.Style.FILL);

            Canvas canvas = new Canvas(sampleBitmap);
            // Only the part of containerRect that overlaps the single pixel is painted.
            canvas.drawRect(containerRect.toRect(), paint);

            canvas.setBitmap(null);

            return sampleBitmap;
        }
    }

}
