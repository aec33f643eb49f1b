/*
 * Static drawing helpers over android.graphics.Canvas. They draw a cropped bitmap region into a
 * destination rectangle, clear a canvas to full transparency, and paint a rotated black band mask
 * with gradient-softened side edges. The bitmap draws share one lazily created Paint held in a
 * static field, while drawLineMask builds new Paints on each call.
 */
package com.privodex.aimg.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGSizeF;

public class CanvasEngine {

    static final String TAG = "CanvasEngine";

    /**
     * Created on the first cropped drawBitmap call and reused by every later one.
     */
    static Paint defaultNormalPaint;

    //////////////////////////////////////////////////////////////////////////
    //
    //  Bitmap draw
    //
    //////////////////////////////////////////////////////////////////////////

    public static void drawBitmap(Canvas canvas,
                                  Bitmap bitmap,
                                  float left,
                                  float top,
                                  float right,
                                  float bottom)
    {
        // Uses the full bitmap bounds as the source rectangle, so the whole image is scaled into
        // the destination.
        drawBitmap(canvas, bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), left, top, right, bottom);
    }

    public static void drawBitmap(Canvas canvas,
                                  Bitmap bitmap,
                                  int cropLeft,
                                  int cropTop,
                                  int cropRight,
                                  int cropBottom,
                                  float left,
                                  float top,
                                  float right,
                                  float bottom)
    {

        if (defaultNormalPaint == null) {
            defaultNormalPaint = new Paint();
        }
        // The source Rect is in bitmap pixels and is scaled to fit the destination RectF in canvas
        // coordinates; both rectangles are allocated anew on each call.
        canvas.drawBitmap(bitmap,
                new Rect(cropLeft, cropTop, cropRight, cropBottom),
                new RectF(left, top, right, bottom),
                defaultNormalPaint);

    }

    // canvas clear
    public static void clearCanvas(Canvas canvas) {
        // CLEAR mode sets every pixel to transparent, whatever color is passed.
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
    }

    public static void drawLineMask(Canvas canvas,
                                    AGPointF point,
                                    AGSizeF size,
                                    float blurScale,
                                    float degree,
                                    float scale) {

        // All inputs are scaled, and the band is widened by blurScale on each side. Example: point
        // (100,50), size 80x20, blurScale 10, scale 2 give x 100..300 and y 80..120, with ramps
        // over 100..120 and 280..300.
        blurScale *= scale;
        float xPoint = (point.x - size.width / 2.0f) * scale - blurScale;
        float yPoint = (point.y - size.height / 2.0f) * scale;
        float xPoint2 = (point.x + size.width / 2.0f) * scale + blurScale;
        float yPoint2 = (point.y + size.height / 2.0f) * scale;

        float xPointGap = blurScale;
        float xPoint3 = xPoint2 - (blurScale);

        // Clears the whole canvas first, so each call leaves only the new mask.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.save();

        // degree counts 45-degree steps about the scaled centre (1 gives 45°, 2 gives 90°); save
        // and restore keep the rotation from affecting later drawing.
        canvas.rotate((45 * degree), point.x * scale, point.y * scale);

        Paint paint = new Paint();
        // Left edge fades from transparent to black across the blurScale-wide strip outside the
        // scaled band.
        paint.setShader(new LinearGradient(xPoint, 0, xPoint + xPointGap, 0, Color.alpha(Color.TRANSPARENT), Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(xPoint, yPoint, xPoint + xPointGap, yPoint2, paint);

        // Right edge mirrors the left, fading from black back to transparent.
        paint.setShader(new LinearGradient(xPoint3, 0, (xPoint3 + xPointGap), 0, Color.BLACK, Color.alpha(Color.TRANSPARENT), Shader.TileMode.CLAMP));
        canvas.drawRect(xPoint3, yPoint, (xPoint3 + xPointGap), yPoint2, paint);

        paint = new Paint();
        paint.setColor(Color.BLACK);
        // Solid black core fills the gap between the two ramps.
        canvas.drawRect((xPoint + xPointGap), yPoint, xPoint3, yPoint2, paint);

        canvas.restore();

    }

}
