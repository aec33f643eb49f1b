/*
 * Draws a floating colour marker above a touch point on a ColorSpoidView and shows the colour that
 * view sampled. setIndicatorPosition(ColorSpoidView) reads the view's spoid point, spoid distance
 * and selected colour, moves this view there and stores the colour in the shared Paint. onDraw
 * uses that Paint only while toggleTouchFlag(true) is in effect. In shape mode the Paint colour
 * tints the picker drawable; otherwise the Paint fills a rectangle and the picker drawable is
 * drawn over it.
 */
package com.privodex.ui.spoid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalResource;

public class ColorSpoidIndicator extends ImageView {
    private static final String TAG = ColorSpoidIndicator.class.getSimpleName();

    private Bitmap indicator;
    private BitmapDrawable indicatorDrawable;

    private boolean isViewSet = false;
    private boolean isTouchDown = false;
    private int indicatorWidth, indicatorHeight;
    private Drawable picker;
    private boolean isShape = false;

    private float extraScaleFactor = 1.5f;

    private Paint paint = new Paint();
    private RectF selectedColorRect;

    public ColorSpoidIndicator(Context context, boolean isShape) {
        super(context);
        this.isShape = isShape;
        init();
    }

    public ColorSpoidIndicator(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        init();
    }

    private void init() {
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(3f);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        // Relies on isShape being assigned before init runs; the AttributeSet constructor never
        // sets it, so that path always takes the non-shape branch.
        if(isShape){
            indicatorWidth = (int) GlobalResource.getDimension("shape_color_picker_width");
            indicatorHeight = (int) GlobalResource.getDimension("shape_color_picker_height");

            picker = GlobalResource.getDrawable("shape_colorpicker");
            picker.setBounds(0,0, indicatorWidth, indicatorHeight);
        }else {
            indicatorWidth = (int) GlobalResource.getDimension("color_indicator_width");
            indicatorHeight = (int) GlobalResource.getDimension("color_indicator_height");

            picker = GlobalResource.getDrawable("text_style_pop");
            picker.setBounds(0,0, indicatorWidth, indicatorHeight);

            // The inner swatch is set as fractions of the indicator size: for a 100 x 80 indicator
            // it spans (15, 12) to (80, 56).
            selectedColorRect = new RectF();
            selectedColorRect.set(indicatorWidth * 0.15f, indicatorHeight * 0.15f, indicatorWidth * 0.8f, indicatorHeight * 0.7f);
        }

        // Sizes the view to the picker bounds, which getWidth and getHeight later report when the
        // indicator is centred and lifted.
        setLayoutParams(new RelativeLayout.LayoutParams(indicatorWidth, indicatorHeight));

        isViewSet = true;
    }

    public int getIndicatorWidth(){
        return indicatorWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Until a touch is down, nothing is drawn beyond the ImageView's own content.
        if (isViewSet && isTouchDown) {
            if(! isShape) {
                canvas.drawRoundRect(selectedColorRect, 0f, 0f, paint);
            }else {
                // MULTIPLY tints the shape drawable with the current colour, and the filter stays
                // on the drawable after the touch ends.
                picker.setColorFilter(paint.getColor(), PorterDuff.Mode.MULTIPLY);
            }
            picker.draw(canvas);
        }
    }

    public void removeAllBitmap() {
        if (indicator != null) {
            indicator.recycle();
            indicator = null;
        }

        if (indicatorDrawable != null) {
            indicatorDrawable.getBitmap().recycle();
            indicatorDrawable = null;
        }
        isViewSet = false;
    }

    public void setCurrentColor(int color) {
        paint.setColor(color);
    }

    public void setIndicatorExtraOffsetYScaleFactor(float factor) {
        extraScaleFactor = factor;
    }

    public void setIndicatorPosition(float x, float y, int color) {
        setX(x);
        setY(y);
        setCurrentColor(color);
        invalidate();
    }

    public void setIndicatorPosition(ColorSpoidView spoidView) {
        float x = 0;
        float y = 0;

        // Centres the indicator horizontally on the spoid point; getWidth() / 2 is integer
        // division.
        x = spoidView.getSpoidX() - getWidth() / 2;
        y = spoidView.getSpoidY();
        if (spoidView.isSeekBarUI()) {
            y -= getHeight();
        } else {
            y -= getHeight() + spoidView.getSpoidDistance();
            Rect displayRect = new Rect();
            spoidView.getLocalVisibleRect(displayRect);
            // Keeps y from going above displayRect.top minus extraScaleFactor indicator heights
            // and the spoid distance. With top 100, height 100, factor 1.5 and distance 40, the
            // limit is -90, so a spoid y of 0, which gives -140, is raised to -90.
            if (y < displayRect.top - getHeight() * extraScaleFactor - spoidView.getSpoidDistance()) {
                y = displayRect.top - getHeight() * extraScaleFactor - spoidView.getSpoidDistance();
            }
        }

        int color = spoidView.getSelectedColor();
        setIndicatorPosition(x, y, color);
    }

    public void toggleTouchFlag(boolean isTouchDown) {
        this.isTouchDown = isTouchDown;
        invalidate();
    }
}
