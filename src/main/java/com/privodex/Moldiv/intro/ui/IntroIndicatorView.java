/*
 * Draws a row of page indicator dots, one per page, with the current page fully opaque white and
 * the others faint white. Dot centers are computed once in the constructor and reused for both
 * measuring and drawing.
 */
package com.privodex.Moldiv.intro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

public class IntroIndicatorView extends View {
    private static final String TAG = "IndicatorView";

    protected int currentPage = 0;
    protected int totalPage;
    private int spacing;
    private int radius;
    private Paint currentPagePaint;
    private Paint otherPagePaint;
    ArrayList<Integer> roundList;

    public IntroIndicatorView(Context context, int totalPage, int radius, int spacing) {
        super(context);
        this.totalPage = totalPage;
        this.radius = radius;
        this.spacing = spacing;

        initPaint();
        initArrayList();
    }

    private void initArrayList() {
        roundList = new ArrayList<>();
        for (int i = 0; i < totalPage; i++) {
            // Dot i is centered at (2i + 1) * radius + spacing * i, which leaves spacing pixels
            // between neighbouring edges; with radius 5 and spacing 10 the centers are 5, 25 and
            // 45.
            roundList.add((i * 2 + 1) * radius + spacing * i);
        }
    }

    private void initPaint() {
        currentPagePaint = new Paint();
        currentPagePaint.setAntiAlias(true);
        currentPagePaint.setColor(Color.WHITE);
        currentPagePaint.setAlpha(255);

        otherPagePaint = new Paint();
        otherPagePaint.setAntiAlias(true);
        otherPagePaint.setColor(Color.WHITE);
        // An alpha of 51 out of 255 draws the other dots at 20% opacity.
        otherPagePaint.setAlpha(51);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < totalPage; i++) {
            if (i == currentPage) {
                // Every dot is centered vertically at y = radius, matching the wrap height of 2 *
                // radius.
                canvas.drawCircle(roundList.get(i), radius, radius, currentPagePaint);
            } else {
                canvas.drawCircle(roundList.get(i), radius, radius, otherPagePaint);
            }
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = widthMeasureSpec;
        int height = heightMeasureSpec;

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        // Reads the last center, so totalPage must be at least 1; the wrap width ends at that
        // dot's right edge, 45 + 5 = 50 in the example above.
        int defaultWidth = roundList.get(roundList.size() - 1) + radius;
        int defaultHeight = radius * 2;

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

    /**
     * Only stores the index; the dots change after the view is next redrawn, for example through
     * invalidate.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
