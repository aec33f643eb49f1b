/*
 * Draws a single line of text sized to the glyphs' own ink bounds instead of the font's line
 * height, so no space is left above or below the letters.
 */
package com.privodex.Moldiv.intro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class IntroNonExtraSpaceTextView extends AppCompatTextView {

    private Paint textPaint;
    private Rect textBounds;

    public IntroNonExtraSpaceTextView(Context context) {
        super(context);

        initPaint();
        initRect();

    }

    private void initPaint() {
        textPaint = new Paint();
        textPaint.setTextSize(getTextSize());
        textPaint.setAntiAlias(true);
        textPaint.setColor(getCurrentTextColor());
        textPaint.setStyle(Paint.Style.FILL);

    }

    private void initRect() {
        textBounds = new Rect();
    }

    /**
     * Skips the TextView drawing and draws the text itself with its baseline at textBounds.bottom,
     * which puts the tallest glyph top at y = 0; the color is reread on each draw to follow state
     * changes.
     */
    protected void onDraw(Canvas canvas) {
        textPaint.setColor(getCurrentTextColor());
        canvas.drawText((String) getText(), 0, textBounds.bottom, textPaint);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = widthMeasureSpec;
        int height = heightMeasureSpec;

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        textPaint.setTextSize(getTextSize());
        textPaint.getTextBounds((String) getText(), 0, getText().length(), textBounds);
        // The bounds are relative to the baseline; shifting by -(top + bottom) swaps their
        // extents, so top -30 and bottom 8 become top -8 and bottom 30, placing the baseline 30
        // pixels down.
        textBounds.offset(0, -(textBounds.top + textBounds.bottom));

        int defaultWidth = textBounds.right;
        // Ink height, 30 + 8 = 38 in that example.
        int defaultHeight = textBounds.bottom + Math.abs(textBounds.top);

        if (widthSpecMode == MeasureSpec.AT_MOST)
            width = defaultWidth;

        if (heightSpecMode == MeasureSpec.AT_MOST)
            height = defaultHeight;

        if (widthSpecMode == MeasureSpec.EXACTLY)
            width = MeasureSpec.getSize(widthMeasureSpec);

        if (heightSpecMode == MeasureSpec.EXACTLY)
            height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

}
