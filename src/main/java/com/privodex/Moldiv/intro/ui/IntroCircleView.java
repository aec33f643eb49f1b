/*
 * Draws a solid white filled circle, rendered once per measure pass into a bitmap that is then
 * copied to the canvas on each draw.
 */
package com.privodex.Moldiv.intro.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class IntroCircleView extends View {
    private int radius = 100;
    private float defaultAlpha = 1;

    private Bitmap circleBitmap;
    private Paint circlePaint;
    private Paint bitmapPaint;

    public IntroCircleView(Context context) {
        super(context);

        setAlpha(defaultAlpha);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.WHITE);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

    }

    /**
     * circleBitmap is null until onMeasure runs, so drawing depends on measurement happening
     * first.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(circleBitmap, 0, 0, bitmapPaint);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = widthMeasureSpec;
        int height = heightMeasureSpec;

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthSpecMode == MeasureSpec.AT_MOST)
            width = widthSpecSize;

        if (heightSpecMode == MeasureSpec.AT_MOST)
            height = heightSpecSize;

        if (widthSpecMode == MeasureSpec.EXACTLY)
            width = MeasureSpec.getSize(widthMeasureSpec);

        if (heightSpecMode == MeasureSpec.EXACTLY)
            height = MeasureSpec.getSize(heightMeasureSpec);

        // Only the width sets the radius; for example, a 120 by 80 view gets radius 60, so the
        // circle is centered at (60, 60) and its lower part falls outside the bitmap.
        radius = width / 2;

        // The bitmap takes the measured width and height and is replaced on every measure.
        circleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(circleBitmap);
        tempCanvas.drawCircle(radius, radius, radius, circlePaint);

        setMeasuredDimension(width, height);
    }

}
