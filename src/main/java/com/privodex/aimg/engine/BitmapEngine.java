/*
 * Native mask entry points layered on the Java helpers inherited from BitmapJavaEngine, so callers
 * reach both through one class. Each method unpacks AGSize and AGPointF into primitive values,
 * converts ShapeType with asInt and ShapeMaskOptions with asArray, and forwards everything
 * unchanged to the matching BitmapMask native call on the given bitmap.
 */
package com.privodex.aimg.engine;

import android.graphics.Bitmap;

import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.bitmap.BitmapMask;
import com.privodex.aimg.engine.shape.ShapeMaskOptions;
import com.privodex.aimg.engine.shape.ShapeType;

public class BitmapEngine extends BitmapJavaEngine {

    public static void processEllipseTiltShiftMask(Bitmap bitmap, AGSize size, AGPointF vector2, float previousX, float previousY, float width, float
            height, float angle) {
        BitmapMask.nativeProcessEllipseTiltShiftMask(bitmap, size.width, size.height, vector2.x, vector2.y, previousX, previousY, width, height, angle);
    }

    public static void processLineTiltShiftMask(Bitmap bitmap, AGSize size, AGPointF vector2, float previousX, float previousY, float width, float
            height, float angle) {
        BitmapMask.nativeProcessLineTiltShiftMask(bitmap, size.width, size.height, vector2.x, vector2.y, previousX, previousY, width, height, angle);
    }

    public static void processShapeMask(Bitmap bitmap, ShapeMaskOptions shapeMaskOptions, ShapeType shapeType) {
        BitmapMask.nativeProcessShapeMask(bitmap, shapeMaskOptions.asArray(), shapeType.asInt());
    }

    /**
     * Unlike the ellipse and line variants, the shape here comes from the shapeType argument
     * instead of from which method is called.
     */
    public static void processTiltShiftMask(Bitmap bitmap, AGSize size, AGPointF vector2, float previousX, float previousY, float width, float height,
                                            float angle, ShapeType shapeType) {
        BitmapMask.nativeProcessTiltShiftMask(bitmap, size.width, size.height, vector2.x, vector2.y, previousX, previousY, width, height, angle, shapeType
                .asInt());
    }

}
