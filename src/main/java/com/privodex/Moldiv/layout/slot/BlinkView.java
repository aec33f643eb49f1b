/*
 * Draws a vector path from an SVGSmartPath as a solid black, anti-aliased fill, inset 20 pixels
 * from every edge of the view. Once clean() drops the drawable, the view stops drawing it.
 */
package com.privodex.Moldiv.layout.slot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.View;

import com.larvalabs.svgandroid.SVGSmartPath;

public class BlinkView extends View {

    // Drawables
    private ShapeDrawable maskDrawable = null;


    /**
     * BlinkView constructor
     *
     * @param context context
     */
    public BlinkView(Context context, SVGSmartPath path) {
        super(context);

        // Build the drawable
        RectF bounds = path.getBoundsF();
        // PathShape takes the path's bounds width and height as its standard size, so the path is
        // scaled from that box to whatever bounds the drawable receives in onDraw.
        PathShape pathSape = new PathShape(path.createAndroidPath(), bounds.width(), bounds.height());

        // Create
        maskDrawable = new ShapeDrawable(pathSape);

        // Build the paint
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);

        // Set the paint
        maskDrawable.getPaint().set(paint);
    }

    public void clean() {
        this.maskDrawable = null;
    }

    /**
     * Draw overlap
     *
     * @param canvas canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // After clean() the drawable is null, so every later draw leaves the view empty.
        if (maskDrawable == null) return;

        canvas.save();
        canvas.translate(20, 20);

        // Together with the 20-pixel translate, this leaves a 20-pixel margin on all four sides.
        // For example, a 200x100 view draws the shape from (20,20) to (180,80), a 160x60 box.
        this.maskDrawable.setBounds(0, 0, getWidth() - 40, getHeight() - 40);


        this.maskDrawable.draw(canvas);
        // Restoring undoes the translate, so drawing done after this method is not offset.
        canvas.restore();

    }

}
