/*
 * Draws a white ring that fades in toward its edge; the ring is prerendered into a bitmap during
 * measurement and copied onto the canvas in onDraw.
 */
package com.privodex.Moldiv.intro.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

public class IntroCircleAnimatedView extends View {

    private int radius = 100;
    private float defaultAlpha = 1;
    private Bitmap circleBitmap;
    private Paint bitmapPaint;
    private Paint circlePaint;

    public IntroCircleAnimatedView(Context context) {
        super(context);

        setAlpha(defaultAlpha);


        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

    }


    /**
     * Relies on onMeasure having created circleBitmap, which the normal measure-before-draw order
     * provides.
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


        // The radius comes from the width alone, so the ring fits the bitmap only when the height
        // is at least the width.
        radius = width / 2;

        // Colors are fully transparent from the center to 85% of the radius, ramp to opaque white
        // by 95% and stay opaque to the edge; with width 200 and radius 100, pixels closer than 85
        // to the center stay clear and those from 95 to 100 are solid white.
        int gradientColors[] = {Color.argb(0, 255, 255, 255),
                Color.argb(0, 255, 255, 255), Color.argb(0, 255, 255, 255),
                Color.argb(255, 255, 255, 255), Color.argb(255, 255, 255, 255)};
        float gradientPosition[] = {0, 0.5f, 0.85f, 0.95f, 1.0f};
        Shader gradient = new RadialGradient(radius, radius, radius, gradientColors, gradientPosition, Shader.TileMode.CLAMP);
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setShader(gradient);
        // A new bitmap is allocated on every measure pass, sized to the measured width and height.
        circleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(circleBitmap);




        tempCanvas.drawCircle(radius, radius, radius, circlePaint);

        setMeasuredDimension(width, height);
    }





}
