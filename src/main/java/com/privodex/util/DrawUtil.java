/*
 * Factory methods that return new Paint objects for common drawing modes, plus small helpers for
 * bitmap bounds, path bounds, rectangle paths and integer ranges. Each call returns a fresh object
 * that the caller may modify.
 */
package com.privodex.util;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.privodex.ag.geometry.AGRectF;

import java.util.ArrayList;
import java.util.List;

public class DrawUtil {

    /**
     * DST_OVER paints only behind the pixels already present, so drawing a bitmap with this paint
     * fills transparent areas and leaves opaque ones unchanged.
     */
    public static Paint getBitmapOverPaint() {

        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        paint.setColor(0xFFFFFFFF);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        return paint;

    }

    public static Paint getBitmapPaint() {

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        return paint;

    }

    public static Rect getBitmapRect(Bitmap bitmap) {

        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

    }

    /**
     * CLEAR erases whatever the drawn shape covers to fully transparent, whatever the paint color.
     */
    public static Paint getClearPaint() {

        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setColor(0xFFFFFFFF);
        paint.setAntiAlias(true);

        return paint;

    }

    public static Paint getFillPaint(int color) {

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setAntiAlias(true);

        return paint;

    }

    /**
     * Returns start through start + count - 1. For start 3 and count 4 that is [3, 4, 5, 6], and a
     * count of zero or less gives an empty list.
     */
    public static List<Integer> getIndexSet(int start, int count) {

        List<Integer> indexSet = new ArrayList<Integer>();

        for (int index=start; index<start+count; index++) {
            indexSet.add(index);
        }

        return indexSet;

    }

    public static RectF getPathBounds(Path path) {

        RectF bounds = new RectF();
        path.computeBounds(bounds, true);

        return bounds;

    }

    public static Path getRectPath(AGRectF rect) {

        Path path = new Path();
        path.addRect(rect.toRectF(), Path.Direction.CW);
        path.close();

        return path;

    }

    public static Paint getStrokePaint(int color, float width) {

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        paint.setPathEffect(null);
        paint.setAntiAlias(true);

        return paint;

    }

    /**
     * Alpha is zero, so with the default transfer mode, shapes drawn with this paint leave the
     * canvas unchanged.
     */
    public static Paint getTransparentFillPaint() {

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x00000000);
        paint.setAntiAlias(true);

        return paint;

    }

}
