/*
 * Shows a horizontal colour strip and samples the pixel under a touch position. Two drawables are
 * decoded as ARGB_8888 and stretched to the view's size, with the border drawn over the strip.
 * touch_move_picker maps a view x to a bitmap column, reads the colour at mid-height, stores it in
 * pixel_cur and mPaintTouch, and clamps the indicator x. removeAllBitmap recycles the bitmaps and
 * stops drawing.
 */
package com.privodex.Moldiv.deco.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.others.Util;

public class TextSeekbarSpoidView extends View {
    public Paint                  mPaintTouch = new Paint();
    public float spoideX;
    public float spoideY;
    public boolean                isPalette   = false;
    public Bitmap                 palette;
    public int                    pixel_cur;
    public RectF palette_area;
    public boolean                   isViewSet;
    private BitmapDrawable        palette_preview;
    private BitmapDrawable        palette_border_preview;
    private Bitmap                palette_border;
    private float                 ratio;
    private float                 paletteW;
    private int                   viewCenterH;
    private int                   viewH, viewW;


    public TextSeekbarSpoidView(Context context, AttributeSet attr) {
        super(context, attr, 0);

        // ARGB_8888 keeps full colour precision for getPixel sampling.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        palette = BitmapFactory.decodeResource(getResources(), R.drawable.text_style_c_color_in, options);
        palette_preview = new BitmapDrawable(getResources(), palette);
        paletteW = palette.getWidth();
        // Samples are always read from this row, the bitmap's vertical middle.
        viewCenterH = palette.getHeight() / 2;

        palette_border = BitmapFactory.decodeResource(getResources(), R.drawable.text_style_c_color_out, options);
        palette_border_preview = new BitmapDrawable(getResources(), palette_border);

        mPaintTouch.setColor(Color.BLUE);
        mPaintTouch.setStrokeWidth(3);
        mPaintTouch.setStyle(Paint.Style.FILL);
        mPaintTouch.setAntiAlias(true);

        isViewSet = true;
    }


    /**
     * Both drawables are stretched over the whole view, so view x maps to bitmap x only through
     * ratio.
     */
    private void getBasicSetting() {

        palette_preview.setBounds(0, 0, viewW, viewH);
        palette_border_preview.setBounds(0, 0, viewW, viewH);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // After removeAllBitmap, isViewSet is false and nothing is drawn.
        if (isViewSet) {
            palette_preview.draw(canvas);
            palette_border_preview.draw(canvas);
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewW = w;
        viewH = h;

        getBasicSetting();
    }


    // 자원해제
    public void removeAllBitmap() {

        // After this, palette is null, so touch_move_picker must not be called again.
        if (palette != null) {
            palette.recycle();
            palette = null;
        }

        if (palette_preview != null) {
            palette_preview.getBitmap().recycle();
            palette_preview = null;
        }

        if (palette_border != null) {
            palette_border.recycle();
            palette_border = null;
        }

        if (palette_border_preview != null) {
            palette_border_preview.getBitmap().recycle();
            palette_border_preview = null;
        }

        isViewSet = false;
    }


    /**
     * Requires a laid-out view and an unreleased palette.
     */
    public void touch_move_picker(float x) {

        // Maps view x to a bitmap column. With a view 600 wide and a palette 300 wide, ratio is 2
        // and x=250 reads column 125.
        ratio = viewW / paletteW;
        int pixel_x_real = (int) (x / ratio);

        // Columns are kept within 1..paletteW-1, so a touch at or left of 0 reads column 1.
        if (pixel_x_real <= 0) {
            pixel_x_real = 1;
        } else if (pixel_x_real >= paletteW) {
            pixel_x_real = (int) (paletteW - 1);
        }

        pixel_cur = palette.getPixel(pixel_x_real, viewCenterH);

        clampingIndicatorPosition(x);

        // The paint's colour follows the sampled pixel.
        mPaintTouch.setColor(pixel_cur);

        invalidate();
    }


    /**
     * Keeps the indicator 3dp inside both edges. On a 600-pixel view with 3dp at 9 pixels, x=2
     * becomes 9 and x=595 becomes 591.
     */
    private void clampingIndicatorPosition(float x) {
        float minXPosition = Util.changeDipToPixels(getContext(), 3);
        float maxXPosition = Util.changeDipToPixels(getContext(), 3);

        spoideX = x;
        if (x < minXPosition) {
            spoideX = minXPosition;
        } else if (x >= viewW - maxXPosition) {
            spoideX = viewW - maxXPosition;
        }
    }
}
