/*
 * Strokes PaintPath objects onto bitmaps with the Android Canvas API. Every path is drawn by
 * PaintDrawPath as a round-capped stroke whose width scales with the canvas area, and image and
 * erase presets fill the stroke from the preset's "image" bitmap. paintPath and paintPaths can
 * first clear the target and draw a background scaled to the canvas size, then stroke in place.
 * The three-argument paintedBitmap instead builds a new bitmap with the strokes composited over
 * the background.
 */
package com.privodex.functions.paint;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;

import com.privodex.engine.BitmapEngine;
import com.privodex.geometry.Size;
import com.privodex.geometry.SizeF;

import java.util.ArrayList;

public class PaintDrawer {

    public static String TAG = "PaintDrawer";


    /**
     * Draws into the given bitmap and returns that same object.
     */
    public static Bitmap PaintDrawPath(Bitmap canvas, Size canvasSize, PaintPath paintPath) {

        SizeF sizeF = new SizeF(canvasSize.width, canvasSize.height);

        // Line width
        float lineWidth = PaintStandardLineWidth(sizeF) * paintPath.lineWidthRatio;

        // Path for stroke
        Path pathForStroke = paintPath.bezierPathWithSize(sizeF);

        // Canvas
        Canvas canvasForStroke = new Canvas(canvas);

        // Paint
        Paint paint = new Paint();
        // Image and erase presets both fill the stroke with their tiled option "image" bitmap;
        // other preset types use the paint's default color, opaque black.
        if (paintPath.paint.type == PaintPreset.PaintPresetType.PAINT_TYPE_IMAGE) {
            Bitmap bm = (Bitmap) paintPath.paint.getOptions().get("image");

            // Only the width is compared with the canvas, so a bitmap of another width is resized
            // to canvasSize first, while one of matching width but a different height is used as
            // it is.
            if( bm.getWidth() == canvasSize.width ) {
                paint.setShader(new BitmapShader(bm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));

            } else {
                Bitmap newBm = BitmapEngine.createResize(bm, canvasSize);
                paint.setShader(new BitmapShader(newBm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            }

        } else if (paintPath.paint.type == PaintPreset.PaintPresetType.PAINT_TYPE_ERASE) {
            Bitmap bm = (Bitmap) paintPath.paint.getOptions().get("image");

            if( bm.getWidth() == canvasSize.width ) {
                paint.setShader(new BitmapShader(bm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));

            } else {
                Bitmap newBm = BitmapEngine.createResize(bm, canvasSize);
                paint.setShader(new BitmapShader(newBm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            }

        }
        // The path is stroked, not filled, with round caps and joins, so segments of the bezier
        // path meet without sharp corners.
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);

        // Stroke path
        canvasForStroke.drawPath(pathForStroke, paint);

        return canvas;
    }


    /**
     * The width is sqrt(width*height)/2: a 400x100 canvas gives sqrt(40000)/2 = 100, so a path
     * ratio of 0.05 strokes 5 pixels wide.
     */
    public static float PaintStandardLineWidth(SizeF aSize) {
        return (float) (Math.sqrt(aSize.width * aSize.height) / 2);
    }


    /*
     * PAINT CONTEXT MERGE
     */
    public static void paintPath(PaintPath paintPath, Size canvasSize, Bitmap canvasBitmap, Bitmap backgroundBitmap) {

        ///////////////////////////////////////////////////////////////////////////////
        /// Clear canvas and copy background image
        ///////////////////////////////////////////////////////////////////////////////

        if( backgroundBitmap != null ) {

            // create canvas
            Canvas canvasForCopy = new Canvas(canvasBitmap);
            canvasForCopy.save();

            // clear current canvas
            Paint paint2 = new Paint();
            paint2.setAntiAlias(true);
            // CLEAR ignores the paint color and sets every pixel of the bitmap to transparent.
            paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvasForCopy.drawPaint(paint2);

            Rect canvasRect = new Rect(0, 0, canvasSize.width, canvasSize.height);
            // The whole background is the source rect; it is scaled to canvasSize.
            Rect bitmapRect = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
            // The background is stretched to the canvas rectangle, so its aspect ratio can change
            // when the sizes differ.
            canvasForCopy.drawBitmap(backgroundBitmap, bitmapRect, canvasRect, null);

            // restore
            canvasForCopy.restore();
        }


        ///////////////////////////////////////////////////////////////////////////////
        // Draw paint path object
        ///////////////////////////////////////////////////////////////////////////////

        PaintDrawPath(canvasBitmap, canvasSize, paintPath);
    }


    /*
     * PAINT CONTEXT MERGE
     */
    public static void paintPaths(ArrayList<PaintPath> aPaths, Size canvasSize, Bitmap canvasBitmap, Bitmap backgroundBitmap) {

        ///////////////////////////////////////////////////////////////////////////////
        /// Clear canvas and copy background image
        ///////////////////////////////////////////////////////////////////////////////

        if( backgroundBitmap != null ) {

            // create canvas
            Canvas canvasForCopy = new Canvas(canvasBitmap);
            canvasForCopy.save();

            // clear current canvas
            Paint paint2 = new Paint();
            paint2.setAntiAlias(true);
            paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvasForCopy.drawPaint(paint2);

            Rect canvasRect = new Rect(0, 0, canvasSize.width, canvasSize.height);
            Rect bitmapRect = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
            canvasForCopy.drawBitmap(backgroundBitmap, bitmapRect, canvasRect, null);

            // restore
            canvasForCopy.restore();
        }


        ///////////////////////////////////////////////////////////////////////////////
        // Draw paint path objects
        ///////////////////////////////////////////////////////////////////////////////

        for (int i = 0; i < aPaths.size(); i++) {
            PaintPath paintPath = aPaths.get(i);

            PaintDrawPath(canvasBitmap, canvasSize, paintPath);
        }
    }

    /*
     * BITMAP TO PAINTED BITMAP
     */
    public static Bitmap paintedBitmap(PaintPath aPaintPath, Size canvasSize, Bitmap canvasBitmap, Bitmap backgroundBitmap) {

        // Draws into canvasBitmap in place; the returned bitmap is that same object.
        PaintDrawer.paintPath(aPaintPath, canvasSize, canvasBitmap, backgroundBitmap);

        return canvasBitmap;
    }

    /*
     * BITMAP TO PAINTED BITMAP
     */
    public static Bitmap paintedBitmap(ArrayList<PaintPath> aPaths, Size canvasSize, Bitmap canvasBitmap, Bitmap backgroundBitmap) {

        PaintDrawer.paintPaths(aPaths, canvasSize, canvasBitmap, backgroundBitmap);

        return canvasBitmap;
    }

    /*
     * BITMAP TO PAINTED BITMAP
     */
    public static Bitmap paintedBitmap(ArrayList<PaintPath> aPaths, Size canvasSize, Bitmap backgroundBitmap) {

        int width = canvasSize.width;
        int height = canvasSize.height;

        Bitmap contextBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(contextBitmap);


        ///////////////////////////////////////////////////////////////////////////////
        // Stroke paths
        ///////////////////////////////////////////////////////////////////////////////

        paintPaths(aPaths, canvasSize, contextBitmap, null);


        ///////////////////////////////////////////////////////////////////////////////
        // Background image
        ///////////////////////////////////////////////////////////////////////////////

        // Copy of the strokes
        Bitmap backgroundImageCopy = Bitmap.createBitmap(contextBitmap);
        canvas.save();
        // A null background leaves only the strokes.
        if( backgroundBitmap != null ) {
            Rect canvasRect = new Rect(0, 0, width, height);
            Rect bitmapRect = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
            canvas.drawBitmap(backgroundBitmap, bitmapRect, canvasRect, null);
        }
        canvas.restore();

        // Copied strokes
        canvas.drawBitmap(backgroundImageCopy, 0, 0, null);

        // backgroundImageCopy recycle
        backgroundImageCopy.recycle();

        return contextBitmap;
    }

    public PaintDrawer() {
    }

    public PaintDrawer(Bitmap drawingCanvasBitmap, Size bitmapSize, PaintPath currentPath) {
        super();
    }

    public void release(){

    }
}
