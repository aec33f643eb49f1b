/*
 * An ImageView that can paint a translucent fill and an outline over its image, and each can be
 * switched on separately. onSizeChanged keeps a rect that matches the view bounds, and until a
 * width is set explicitly it also sizes the stroke from those bounds. onDraw paints the image
 * first, then the fill, then the border on top.
 */
package com.privodex.Moldiv.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

public class JBBorderedImageView extends ImageView {

    private static String TAG = "JBBorderedImageView";

    /**
     * Stays empty until the first onSizeChanged, so nothing extra is drawn before layout.
     */
    private Rect viewRect = new Rect();

    private boolean isBorderOn = false;
    private boolean isBgColorOn = false;

    private Paint borderPaint = new Paint();
    private int strokeWidth = -1;    // -1이면 따로 지정한 값이 없다는 것이다!
    private int borderAlpha = 255;

    private Paint bgPaint = new Paint();
    private int bgAlpha = 120;

    public JBBorderedImageView(Context context) {
        super(context);

        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);        // 기본값을 하나 넣어놓는다.
        borderPaint.setColor(Color.CYAN);
        borderPaint.setAlpha(borderAlpha);

        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.BLACK);
        bgPaint.setAlpha(bgAlpha);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The fill is drawn before the border so the fill never covers the outline.
        super.onDraw(canvas);

        if( isBgColorOn ) {
            canvas.save();
            canvas.drawRect(viewRect, bgPaint);
            canvas.restore();
        }

        if( isBorderOn ) {
            canvas.save();
            canvas.drawRect(viewRect, borderPaint);
            canvas.restore();
        }
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // 한번도 값 설정을 한적이 없다면 기본 브러시 두께를 적용한다.
        if( this.strokeWidth == -1 ) {
            // The default stroke is 2% of the shorter side; for example, a 200x100 view gets a
            // 2-pixel stroke.
            borderPaint.setStrokeWidth(Math.min(w, h)*0.02f);
        }

        viewRect.set(0, 0, w, h);
    }

    public void setBgColor(int _color) {
        // Paint.setColor also replaces the alpha, so any value from setBorderAndBgAlpha is lost;
        // setBorderColor behaves the same way.
        bgPaint.setColor(_color);
        invalidate();
    }

    public void setBgColorEnable( boolean _bgColorOn ) {
        if( this.isBgColorOn == _bgColorOn ) {
            return;
        }

        this.isBgColorOn = _bgColorOn;
        invalidate();
    }

    public void setBorderAndBgAlpha(int _borderAlpha, int _bgAlpha) {
        this.borderAlpha = _borderAlpha;
        this.bgAlpha = _bgAlpha;

        borderPaint.setAlpha(_borderAlpha);
        bgPaint.setAlpha(_bgAlpha);
        invalidate();
    }

    public void setBorderColor(int _color) {
        borderPaint.setColor(_color);
        invalidate();
    }

    public void setBorderEnable( boolean _borderOn ) {
        if( this.isBorderOn == _borderOn ) {
            return;
        }

        this.isBorderOn = _borderOn;
        invalidate();
    }

    public void setBorderWidth(int _width) {
        // Doubled because the stroke is centred on the view edges and only its inner half falls
        // inside; for example, a width of 3 gives a 6-pixel stroke. Setting this also ends the
        // size-based default.
        strokeWidth = _width*2;

        borderPaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setTotalEnable( boolean _totalOn ) {
        // Sets both flags together and invalidates only once, and only if either flag actually
        // changed.
        boolean changed = false;
        if( this.isBorderOn != _totalOn ) {
            this.isBorderOn = _totalOn;
            changed = true;
        }

        if( this.isBgColorOn != _totalOn ) {
            this.isBgColorOn = _totalOn;
            changed = true;
        }

        if( changed ) {
            invalidate();
        }
    }
}
