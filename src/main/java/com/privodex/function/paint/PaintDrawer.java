/*
 * Static helpers that stroke PaintPath objects into bitmaps. Stroke width comes from the geometric
 * mean of the draw size, scaled by the path's ratio. Image and erase presets paint through a
 * repeating bitmap shader built from the preset's image option. paintPath and paintPaths can first
 * replace the target's pixels with fromBitmap stretched to the draw size, and the paintedBitmap
 * overloads wrap them, one of them compositing strokes over a given bitmap onto a new bitmap.
 */
package com.privodex.function.paint;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;

import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.aimg.engine.BitmapEngine;

import java.util.ArrayList;

public class PaintDrawer {

    public static String TAG = "PaintDrawer";

    public PaintDrawer() {
    }

    public PaintDrawer(Bitmap contentImageBitmap, AGSize drawRectSize, PaintPath path) {
    }

    // MARK: - Paint draw

    public static Bitmap PaintDrawPath(Bitmap targetBitmap, AGSize drawRectSize, PaintPath paintPath) {

        AGSizeF drawRectSizeF = new AGSizeF(drawRectSize.width, drawRectSize.height);
        // For a 400 by 900 draw size the standard width is sqrt(360000) / 2 = 300, so a ratio of
        // 0.05 gives a 15 pixel stroke.
        float lineWidth = PaintStandardLineWidth(drawRectSizeF) * paintPath.lineWidthRatio;
        Path tracePath = paintPath.bezierPathWithSize(drawRectSizeF);

        // Strokes go straight into targetBitmap, which must be mutable for a Canvas to wrap it,
        // and the same object is returned.
        Canvas tempCanvas = new Canvas(targetBitmap);

        Paint paint = new Paint();

        // Preset types other than image and erase set no shader or color, so they stroke with
        // Paint's default black.
        if (paintPath.paint.type == PaintPreset.PaintPresetType.PAINT_TYPE_IMAGE) {
            Bitmap iconImage = paintPath.paint.getOptions().get("image");
            // Only the width is compared; on a mismatch the image is resized to the full draw
            // size, so a 512-wide image on a 1024-wide target is stretched before tiling.
            if (iconImage.getWidth() == drawRectSize.width) {
                paint.setShader(new BitmapShader(iconImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            } else {
                Bitmap iconImageEdit = BitmapEngine.createResize(iconImage, drawRectSize);
                paint.setShader(new BitmapShader(iconImageEdit, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            }

        } else if (paintPath.paint.type == PaintPreset.PaintPresetType.PAINT_TYPE_ERASE) {
            Bitmap iconImage = paintPath.paint.getOptions().get("image");
            if (iconImage.getWidth() == drawRectSize.width) {
                paint.setShader(new BitmapShader(iconImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            } else {
                Bitmap iconImageEdit = BitmapEngine.createResize(iconImage, drawRectSize);
                paint.setShader(new BitmapShader(iconImageEdit, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            }
        }

        paint.setAntiAlias(true);
        // STROKE style outlines the path rather than filling it, and round caps and joins soften
        // stroke ends and corners.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);

        tempCanvas.drawPath(tracePath, paint);

        return targetBitmap;
    }

    public static float PaintStandardLineWidth(AGSizeF size) {
        return (float) (Math.sqrt(size.width * size.height) / 2.0);
    }

    public static void paintPath(PaintPath paintPath, AGSize drawRectSize, Bitmap mainBitmap, Bitmap fromBitmap) {

        // restore the previous state before drawing
        if (fromBitmap != null) {
            Canvas tempCanvas = new Canvas(mainBitmap);
            tempCanvas.save();

            // fill transparent
            Paint tempPaint = new Paint();
            tempPaint.setAntiAlias(true);
            // CLEAR wipes every pixel to transparent first, so transparent areas of fromBitmap do
            // not keep strokes already in mainBitmap.
            tempPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            tempCanvas.drawPaint(tempPaint);

            // fromBitmap is stretched to the draw size, not to mainBitmap's size, so a 500 by 500
            // snapshot fills a 1000 by 1000 draw area.
            Rect toRect = new Rect(0, 0, drawRectSize.width, drawRectSize.height);
            Rect fromRect = new Rect(0, 0, fromBitmap.getWidth(), fromBitmap.getHeight());
            tempCanvas.drawBitmap(fromBitmap, fromRect, toRect, null);

            tempCanvas.restore();
        }

        PaintDrawPath(mainBitmap, drawRectSize, paintPath);
    }

    public static void paintPaths(ArrayList<PaintPath> paintPaths, AGSize drawRectSize, Bitmap mainBitmap, Bitmap fromBitmap) {

        // The same snapshot restore as paintPath, done once before the list is drawn.
        if (fromBitmap != null) {
            Canvas tempCanvas = new Canvas(mainBitmap);
            tempCanvas.save();

            // fill transparent
            Paint tempPaint = new Paint();
            tempPaint.setAntiAlias(true);
            tempPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            tempCanvas.drawPaint(tempPaint);

            Rect toRect = new Rect(0, 0, drawRectSize.width, drawRectSize.height);
            Rect fromRect = new Rect(0, 0, fromBitmap.getWidth(), fromBitmap.getHeight());
            tempCanvas.drawBitmap(fromBitmap, fromRect, toRect, null);

            tempCanvas.restore();
        }

        // Paths are drawn in list order, so later strokes cover earlier ones; an empty list leaves
        // only the restored snapshot.
        for (int i = 0; i < paintPaths.size(); i++) {
            PaintDrawPath(mainBitmap, drawRectSize, paintPaths.get(i));
        }
    }

    public static Bitmap paintedBitmap(PaintPath path, AGSize drawRectSize, Bitmap bitmap, Bitmap fromBitmap) {
        // Returns the same bitmap it was given, now drawn on.
        paintPath(path, drawRectSize, bitmap, fromBitmap);
        return bitmap;
    }

    public static Bitmap paintedBitmap(ArrayList<PaintPath> drawPaths, AGSize drawRectSize, Bitmap bitmap) {
        int width = drawRectSize.width;
        int height = drawRectSize.height;

        // A fresh transparent bitmap of the draw size receives the strokes first; the given bitmap
        // is not drawn on.
        Bitmap baseBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(baseBitmap);

        // keep the painted strokes so they can be drawn over the given bitmap
        paintPaths(drawPaths, drawRectSize, baseBitmap, null);
        // A copy of the strokes-only layer is needed because the given bitmap is then drawn over
        // the strokes, and drawing the copy again afterwards puts the strokes back on top.
        Bitmap storedBitmap = Bitmap.createBitmap(baseBitmap);

        tempCanvas.save();
        // With a null bitmap nothing is drawn in between, and the copy is just drawn back over the
        // same strokes.
        if (bitmap != null) {
            Rect toRect = new Rect(0, 0, width, height);
            Rect fromRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            tempCanvas.drawBitmap(bitmap, fromRect, toRect, null);
        }
        tempCanvas.restore();

        tempCanvas.drawBitmap(storedBitmap, 0.0F, 0.0F, null);
        // The copy is only needed for that one draw, so its pixels are freed right away.
        storedBitmap.recycle();

        return baseBitmap;
    }

    public static Bitmap paintedBitmap(ArrayList<PaintPath> drawPaths, AGSize drawRectSize, Bitmap bitmap, Bitmap fromBitmap) {
        // With a null fromBitmap no restore happens, and the strokes are added on top of whatever
        // the bitmap already holds.
        paintPaths(drawPaths, drawRectSize, bitmap, fromBitmap);
        return bitmap;
    }

    public void release() {
    }
}
