/*
 * Builds deco sticker bitmaps and places them for drawing. loadDecoResourceBitmap either draws an
 * SVG's paths as a white shape scaled so its longer side is 800 or 1000 pixels, or decodes a PNG
 * asset through loadAssetResource. For both kinds it can also make a blurred copy with the sharp
 * shape cut out of it, leaving only the spread outside the shape. The bitmaps and their size go
 * into a DecoResourceLoadInfo. loadDecoResourceSetBounds then gives the drawables built from those
 * bitmaps one shared bounds box, optionally resized against a font box by getScaledResourceSize.
 */
package com.privodex.function.deco;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.aimg.engine.ImageLegacyEngine;
import com.privodex.util.SVGUtil;
import com.larvalabs.svgandroid.SVGSmartPath;
import com.larvalabs.svgandroid.SVGSmartPathCalculation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DecoResourceLoadManager {

    /**
     * Width is scaleValue times the font box's shorter side, height keeps the source aspect ratio,
     * and the box is centred on itemRect; e.g. source 200x100, font 50x80, scale 0.38 gives destW
     * 19 and height (int)9.5 = 9, halved to 4 while 19 halves to 9, so centre (100,100) yields
     * 91,96 to 109,104, one pixel narrower than destW.
     */
    private static RectF getScaledResourceSize(float scaleValue, RectF srcSize, RectF fontSize, RectF itemRect) {

        int srcW = (int) srcSize.width();
        int srcH = (int) srcSize.height();

        float targetDimension = fontSize.width() < fontSize.height() ? fontSize.width() : fontSize.height();
        int destW = (int) (targetDimension * scaleValue);
        int destX = (int) (itemRect.centerX()) - destW/2;
        int destY = (int) (itemRect.centerY()) - (int) ((float)srcH * ((float)destW / (float)srcW))/2;
        int destT = (int) (itemRect.centerX()) + destW/2;
        int destB = (int) (itemRect.centerY()) + (int) ((float)srcH * ((float)destW / (float)srcW))/2;

        RectF targetSize = new RectF(destX, destY, destT, destB);
        return targetSize;
    }

    /**
     * Decodes the asset as ARGB_8888 and returns one of four outputs: the plain bitmap, a blurred
     * copy, or for gray PNGs either of those passed through RemoveBackgroundColor into a fresh
     * bitmap; any exception, including a null decode reaching getWidth, is printed and null is
     * returned, so callers must check for null.
     */
    public static Bitmap loadAssetResource(Context context, String path, int blurLevel, boolean isFirst, boolean isBlurBitmap, boolean isGrayPNG) {

        AssetManager assetManager = context.getResources().getAssets();
        BitmapFactory.Options bitmapOptions = null;

        bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        try {

            InputStream in = assetManager.open(path);
            Bitmap png = BitmapFactory.decodeStream(in, null, bitmapOptions);
            in.close();

            if (isGrayPNG) {

                if (isBlurBitmap) {

                    Bitmap blurdPNG = BitmapEngine.createFastBlur(context, png, blurLevel);
                    Bitmap blurdPNGWithMask = Bitmap.createBitmap(blurdPNG.getWidth(), blurdPNG.getHeight(), Bitmap.Config.ARGB_8888);

                    ImageLegacyEngine.RemoveBackgroundColor(blurdPNG, blurdPNGWithMask);

                    // Only the masked copy is returned, so the blurred intermediate is recycled
                    // here.
                    blurdPNG.recycle();

                    return blurdPNGWithMask;

                } else {

                    Bitmap pngWithMask = Bitmap.createBitmap(png.getWidth(), png.getHeight(), Bitmap.Config.ARGB_8888);

                    ImageLegacyEngine.RemoveBackgroundColor(png, pngWithMask);

                    // png has been copied into pngWithMask and is not returned, so it is recycled.
                    png.recycle();

                    return pngWithMask;
                }

            } else {

                if (isBlurBitmap) {

                    Bitmap blurdPNG = BitmapEngine.createFastBlur(context, png, blurLevel);
                    return blurdPNG;

                } else {

                    return png;
                }
            }

        } catch (IOException e) {
        	e.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
        }

        return null;
    }

    public static DecoResourceLoadInfo loadDecoResourceBitmap(Context context, SVGUtil.DecoItemType decoItemType, String srcPath, boolean isBlurBitmap, boolean highQualityEngine) {

        // The high quality engine doubles the blur radius passed to createFastBlur, and in the SVG
        // branch it also raises the longer side from 800 to 1000.
        int blurLevel = highQualityEngine ? 20 : 10;
        DecoResourceLoadInfo info = new DecoResourceLoadInfo();

        if (decoItemType == SVGUtil.DecoItemType.SVG) {

            ArrayList<SVGSmartPath> paths = SVGUtil.pathWithFrame(context, null, decoItemType, srcPath);

            RectF targetRectF;
            float targetMaxLength = highQualityEngine ? 1000 : 800;
            float targetW, targetH;

            // The first path's view box sets the aspect ratio for all paths; e.g. a 300x150 view
            // box with the high quality engine gives targetW 1000 and targetH 150 * (1000 / 300) =
            // 500.
            float wRatio = paths.get(0).getTargetRectF(SVGSmartPathCalculation.VIEW_BOX).width();
            float hRatio = paths.get(0).getTargetRectF(SVGSmartPathCalculation.VIEW_BOX).height();

            if (wRatio > hRatio) {

                targetW = targetMaxLength;
                targetH = hRatio * (targetW / wRatio);

            } else {

                targetH = targetMaxLength;
                targetW = wRatio * (targetH / hRatio);
            }

            targetRectF = new RectF(0.0f, 0.0f, targetW, targetH);

            // Fitting has to happen before createAndroidPath is called below, for both the blur
            // and the sharp bitmap.
            for(int i=0; i<paths.size(); i++) {

                paths.get(i).fillInRect(targetRectF, SVGSmartPathCalculation.VIEW_BOX);
            }

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);

            // SVG 블러 이미지인 경우야..
            if (isBlurBitmap) {

                info.blurBitmap = Bitmap.createBitmap((int)targetRectF.width(), (int)targetRectF.height(), Bitmap.Config.ARGB_8888);
                Canvas blurBitmapCanvas = new Canvas(info.blurBitmap);
                // The white shape is drawn over an opaque black field, so the blur spreads it into
                // black; RemoveBackgroundColor then writes the result back into info.blurBitmap,
                // which lets the temporary blur be recycled.
                blurBitmapCanvas.drawColor(Color.BLACK);

                for(int i=0; i<paths.size(); i++) {

                    blurBitmapCanvas.drawPath(paths.get(i).createAndroidPath(), paint);
                }

                // Detaches the canvas from the bitmap so the bitmap can be blurred and reused
                // below.
                blurBitmapCanvas.setBitmap(null);

                // Create fast blur
                Bitmap fastResultBlur = BitmapEngine.createFastBlur(context, info.blurBitmap, blurLevel);
                ImageLegacyEngine.RemoveBackgroundColor(fastResultBlur, info.blurBitmap);
                fastResultBlur.recycle();
            }

            info.bitmap = Bitmap.createBitmap((int)targetRectF.width(), (int)targetRectF.height(), Bitmap.Config.ARGB_8888);
            Canvas bitmapDrawCanvas = new Canvas(info.bitmap);

            for(int i=0; i<paths.size(); i++) {

                bitmapDrawCanvas.drawPath(paths.get(i).createAndroidPath(), paint);
            }

            bitmapDrawCanvas.setBitmap(null);

            // Create non blur cut
            if (isBlurBitmap) {

                Paint blurBitmapPaint = new Paint();
                blurBitmapPaint.setColor(Color.RED);
                blurBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                Canvas blurCutBitmapCanvas = new Canvas(info.blurBitmap);
                blurCutBitmapCanvas.drawBitmap(info.bitmap, 0, 0, blurBitmapPaint);
                blurCutBitmapCanvas.setBitmap(null);
            }

            // Uses the float target size, while the bitmaps were created with the truncated int
            // size.
            info.itemRect = new RectF(0.0f, 0.0f, targetW, targetH);

        } else {

            boolean isGrayPNG = false;
            if (decoItemType == SVGUtil.DecoItemType.GRAY_PNG) isGrayPNG = true;
            info.bitmap = loadAssetResource(context, srcPath, blurLevel, highQualityEngine, false, isGrayPNG);

            // A failed load returns an info with an empty itemRect and neither bitmap set.
            if (info.bitmap == null) {

                info.itemRect = new RectF();
                return info;
            }

            if (isBlurBitmap) {

                // The blurred version is decoded again from the same asset rather than derived
                // from info.bitmap, then cut by the sharp bitmap in the same way as the SVG path.
                info.blurBitmap = loadAssetResource(context, srcPath, blurLevel, true, true, isGrayPNG);

                Paint blurBitmapPaint = new Paint();
                blurBitmapPaint.setColor(Color.RED);
                blurBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                Canvas blurCutBitmapCanvas = new Canvas(info.blurBitmap);
                blurCutBitmapCanvas.drawBitmap(info.bitmap, 0, 0, blurBitmapPaint);
                blurCutBitmapCanvas.setBitmap(null);
            }

            int intrinsicWidth = info.bitmap.getWidth();
            int intrinsicHeight = info.bitmap.getHeight();

            info.itemRect = new RectF(0.0f, 0.0f, intrinsicWidth, intrinsicHeight);
        }

        return info;
    }

    /**
     * When both fontSize and drawableItemRect are given, drawableRect only supplies the aspect
     * ratio and is replaced by the scaled, centred box; otherwise its own coordinates are used.
     * Both drawables get the same rounded bounds, and resDrawable must be a BitmapDrawable because
     * of the cast.
     */
    public static RectF loadDecoResourceSetBounds(Drawable resDrawable, Drawable resBlurDrawable, RectF drawableRect, RectF fontSize, RectF drawableItemRect) {

        int destLeft, destTop, destRight, destBottom;

        if (fontSize != null && drawableItemRect != null) {

            float SCALE_VALUE = 0.38f;
            drawableRect = getScaledResourceSize(SCALE_VALUE, drawableRect, fontSize, drawableItemRect);
        }

        // Math.round rounds halves upward, e.g. 91.5 becomes 92 and -0.5 becomes 0.
        destLeft = Math.round(drawableRect.left);
        destTop = Math.round(drawableRect.top);
        destRight = Math.round(drawableRect.right);
        destBottom = Math.round(drawableRect.bottom);

        resDrawable.setBounds(destLeft, destTop, destRight, destBottom);

        if (resBlurDrawable != null) {

            resBlurDrawable.setBounds(destLeft, destTop, destRight, destBottom);
        }

        ((BitmapDrawable)resDrawable).setAntiAlias(true);

        return drawableRect;
    }
}
