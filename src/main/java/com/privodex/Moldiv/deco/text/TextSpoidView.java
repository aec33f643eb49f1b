/*
 * Draws a color palette with a border and a dropper-shaped picker, and samples the palette bitmap
 * under the picker's tip. The drawables and the palette bitmap come from static fields on
 * TextLayout. setBasicBitmapSettings lays them out around the view center once the size is known,
 * and onSizeChanged reruns it only on the first layout or after setConfigurationChange.
 * touch_move_picker clamps each move to the palette and calls getPixelColor, which colors the ring
 * with the sampled pixel and its lower half with pixel_pre.
 */
package com.privodex.Moldiv.deco.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.Moldiv.deco.TextLayout;

public class TextSpoidView extends View {

    /**
     * When true, touches are offset by gap_x and gap_y so the picker keeps its distance from the
     * finger instead of jumping under it.
     */
    public boolean isPicker;            // 스포이드 이동 여부

    public float startX, startY;        // palette 그려지는 시작점
    /**
     * Static, so every instance shares the last measured size.
     */
    public static int viewW, viewH;
    public RectF palette_area;

    private int paletteW, paletteH;
    private int paletteBorderW, paletteBorderH;
    private float border_startX, border_startY;

    public float moveX, moveY;          // picker 이동
    /**
     * Height offset, 16% of the picker height, from the picker center up to the point that is
     * sampled.
     */
    public float spoideY;               // spoid 기준점
    public float backY;

    public float spoideR;               // spoid 반지름
    public int picker_w, picker_h;
    public float gap_x, gap_y;

    public int pixel_cur, pixel_pre;
    public Paint mPaintTouch = new Paint();
    public Paint mPaintCurCircle = new Paint();
    public Paint mPaintPreCircle = new Paint();

    public boolean isSwipe = false;
    public boolean isViewSet;
    /**
     * Set by setConfigurationChange so the next size change redoes the layout while keeping the
     * picker where it is.
     */
    private boolean isConfigurationChange;

    private RectF previous_color = new RectF();

    public TextSpoidView(Context context) {
        super(context);
        setBasicInfo();
    }

    public TextSpoidView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBasicInfo();
    }

    private void getPixelColor() {
        // Converts the sampling point, spoideY above the picker center, into palette bitmap
        // coordinates and clamps both into the bitmap so getPixel stays inside it; with startX 140
        // and moveX 130, localX is -10 and becomes 0.
        int localX = (int) (moveX - startX);
        int localY = (int) (moveY - spoideY - startY);

        if (localX < 0) localX = 0;
        else if (localX >= TextLayout.palette.getWidth()) localX = TextLayout.palette.getWidth() - 1;
        if (localY < 0) localY = 0;
        else if (localY >= TextLayout.palette.getHeight()) localY = TextLayout.palette.getHeight() - 1;

        pixel_cur = TextLayout.palette.getPixel(localX, localY);
        mPaintCurCircle.setColor(pixel_cur);

        // A pixel_pre of 0 counts as no earlier pick, so both halves of the ring show the current
        // color.
        if (pixel_pre == 0) mPaintPreCircle.setColor(pixel_cur);
        else mPaintPreCircle.setColor(pixel_pre);
    }

    private void setBasicInfo() {
        mPaintTouch.setColor(Color.BLUE);
        mPaintTouch.setStrokeWidth(3);
        mPaintTouch.setStyle(Paint.Style.STROKE);
        mPaintTouch.setAntiAlias(true);

        mPaintCurCircle.setStyle(Paint.Style.STROKE);
        mPaintCurCircle.setAntiAlias(true);

        mPaintPreCircle.setStyle(Paint.Style.STROKE);
        mPaintPreCircle.setAntiAlias(true);

        isViewSet = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isViewSet) {

            TextLayout.paletteDrawable.setBounds((int) startX, (int) startY, (int) (startX + paletteW), (int) (startY + paletteH));
            TextLayout.paletteDrawable.draw(canvas);

            TextLayout.paletteBorderDrawable.setBounds((int) border_startX, (int) border_startY, (int) (border_startX + paletteBorderW), (int) (border_startY + paletteBorderH));
            TextLayout.paletteBorderDrawable.draw(canvas);

            // The full ring shows the current color. The arc from 0 to 180 degrees sweeps
            // clockwise from the right through the bottom, so it paints the lower half over in the
            // previous color.
            canvas.drawCircle(moveX, moveY - spoideY, spoideR, mPaintCurCircle);

            previous_color.set(moveX - spoideR, moveY - spoideY - spoideR, moveX + spoideR, moveY - spoideY + spoideR);
            canvas.drawArc(previous_color, 0, 180, false, mPaintPreCircle);

    		// picker_w and picker_h are already half sizes, so the picker image is centered on
    		// moveX, moveY.
    		TextLayout.pickerDrawable.setBounds((int)(moveX - picker_w), (int)(moveY - picker_h), (int)(moveX + picker_w), (int)(moveY + picker_h));
    		TextLayout.pickerDrawable.draw(canvas);
        }


    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.viewW = w;
        this.viewH = h;

        // && binds tighter than ||, so layout runs on the first size or after a configuration
        // change, and only once both sides are non-zero.
        if (paletteW == 0 && paletteH == 0 || isConfigurationChange) {
            if (viewW != 0 && viewH != 0) setBasicBitmapSettings();
        }
    }

    public void resetSpoidPosition() {
        // Recenters the picker with its tip raised by spoideY and blanks both halves of the ring
        // until the next sample.
        moveX = (viewW / 2);
        moveY = (viewH / 2) - spoideY;

        mPaintCurCircle.setColor(Color.TRANSPARENT);
        mPaintPreCircle.setColor(Color.TRANSPARENT);

        invalidate();
    }

    public void setBasicBitmapSettings() {
        // Without all three drawables nothing is laid out and paletteW and paletteH stay 0, so the
        // next size change tries again.
        if (TextLayout.paletteDrawable == null || TextLayout.paletteBorderDrawable == null || TextLayout.pickerDrawable == null) return;

        // palette sizing
        startX = (viewW / 2) - (TextLayout.paletteDrawable.getIntrinsicWidth() / 2);
        // The palette is centered horizontally and placed at 90% of half the height; with viewW
        // 1080 and an 800 px wide palette, startX is 540 - 400 = 140.
        startY = (viewH / 2) * 0.9f - (TextLayout.paletteDrawable.getIntrinsicHeight() / 2);
        palette_area = new RectF(0, 0, TextLayout.paletteDrawable.getIntrinsicWidth(), TextLayout.paletteDrawable.getIntrinsicHeight());
        palette_area.offset(startX, startY);

        // Integer division: an 840 px border around an 800 px palette gives a 20 px inset on each
        // side.
        float gap_w = (TextLayout.paletteBorderDrawable.getIntrinsicWidth() - TextLayout.paletteDrawable.getIntrinsicWidth()) / 2;      // 테두리 사이즈 - palette 사이즈 / 2
        float gap_h = (TextLayout.paletteBorderDrawable.getIntrinsicHeight() - TextLayout.paletteDrawable.getIntrinsicHeight()) / 2;
        border_startX = startX - gap_w;
        border_startY = startY - gap_h;

        // After a configuration change the picker keeps its earlier position.
        if (!isConfigurationChange) {
            moveX = (viewW / 2);
            moveY = (viewH / 2);
        }

        picker_w = TextLayout.pickerDrawable.getIntrinsicWidth() / 2;
        picker_h = TextLayout.pickerDrawable.getIntrinsicHeight() / 2;
        spoideY = TextLayout.pickerDrawable.getIntrinsicHeight() * 0.16f;
        spoideR = picker_w * 0.8f;

        mPaintCurCircle.setStrokeWidth(TextLayout.pickerDrawable.getIntrinsicWidth() * 0.12f);
        mPaintPreCircle.setStrokeWidth(TextLayout.pickerDrawable.getIntrinsicWidth() * 0.12f);

        if (!isConfigurationChange) {
            getPixelColor();
        }

        // palette 및 테두리 크기 저장
        paletteW = TextLayout.palette.getWidth();
        paletteH = TextLayout.palette.getHeight();
        paletteBorderW = TextLayout.paletteBorderDrawable.getIntrinsicWidth();
        paletteBorderH = TextLayout.paletteBorderDrawable.getIntrinsicHeight();

        isConfigurationChange = false;
    }

    public void setConfigurationChange() {
        isConfigurationChange = true;
        this.requestLayout();
    }

    /**
     * Clamps the center so the tip stays on the palette: x from startX to startX plus the bitmap
     * width, and y over the same range shifted down by spoideY. With startY 200, spoideY 16 and a
     * bitmap height of 600, moveY is held between 216 and 816.
     */
    public void touch_move_picker(float x, float y) {
        if (isPicker) {
            moveX = x + gap_x;
            moveY = y + gap_y;
        } else {
            moveX = x;
            moveY = y;
        }

        if (moveX < startX) moveX = startX;
        else if (moveX > TextLayout.palette.getWidth() + startX) moveX = TextLayout.palette.getWidth() + startX;

        if (moveY < startY + spoideY) moveY = startY + spoideY;
        else if (moveY > TextLayout.palette.getHeight() + startY + spoideY) moveY = TextLayout.palette.getHeight() + startY + spoideY;

        getPixelColor();
    }
}
