/*
 * Lays a rule-of-thirds grid over its own visible area, drawing each of the two horizontal and two
 * vertical lines as three separate segment views. The constructor creates all twelve segments.
 * showGridView places them on the lines at one and two thirds of the visible rectangle, while
 * hideGridView parks them just outside its edges. onLayout places them again when the size
 * changes, unless linesHidden is set, and setLinesHidden only toggles their visibility. show, hide
 * and their animated forms combine this placement with the view's own visibility and an alpha
 * fade.
 */
package com.pelratec.glio.capture.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;

public class GLIOCaptureNeoGridView extends RelativeLayout {

    private final String TAG = "JBGLCaptureNeoGridView";


    /**
     * When true, onLayout leaves the segments where they are. setLinesHidden(false) does not move
     * them either, so they keep the last positions written by showGridView or hideGridView.
     */
    public boolean linesHidden;
    /**
     * Horizontal segments: index / 3 picks the line (0 upper, 1 lower) and index % 3 picks the
     * segment from left to right. heightView uses the same scheme, with 0 for the left line and
     * segments running top to bottom.
     */
    private View[] widthView;
    private View[] heightView;


    //////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////
    // Initialize
    //////////////////////////////////////////////////////////////////////////////////////////////

    public GLIOCaptureNeoGridView(Context context) {
        super(context);

        initView(context);
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////
    // Properties
    //////////////////////////////////////////////////////////////////////////////////////////////

    public Rect getCropBounds() {
        // Returns the part of this view that is visible on screen, in its own coordinates; for a
        // fully visible 900 × 1200 view this is (0, 0, 900, 1200).
        getGlobalVisibleRect(new Rect());
        Rect localRect = new Rect();
        getLocalVisibleRect(localRect);
        return localRect;
    }


    public int getLineDividedCount() {
        return 3;
    }

    public int getLinesCount() {
        return 2;
    }

    /**
     * 2 lines × 3 segments = 6, which is the size of each segment array.
     */
    public int getTotalUnitLinesCount() {
        return getLinesCount() * getLineDividedCount();
    }

    /**
     * index must lie in 0..5; any other value throws ArrayIndexOutOfBoundsException.
     */
    public View heightViewAtIndex(int index) {
        return heightView[index];

    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////

    public void hide() {
        // Hides at once without touching alpha, and moves the segments outside the edges.
        setVisibility(View.INVISIBLE);
        hideGridView();
    }

    public void hideAnimatedWithCompletion(final Runnable completion) {

        // Fades from 1.0 to 0.0 in 250 ms and sets INVISIBLE only at the end. Alpha stays 0
        // afterwards: showAnimatedWithCompletion animates it back from 0, while show() leaves it
        // as it is.
        Animator objectAnimator = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.ALPHA, 1.0f, 0.0f);
        objectAnimator.setDuration(250);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                setVisibility(View.INVISIBLE);

                if (completion != null) {
                    completion.run();
                }
            }
        });
        objectAnimator.start();
    }


    public void hideGridView() {

        Rect cropBounds = getCropBounds();
        // Lengths here use integer division before the float conversion; with a width of 1000 each
        // segment is 333 px long and they sit at x 0, 333 and 666.
        int oneThirdX = cropBounds.width() / 3;
        int twoThirdX = cropBounds.width() * 2 / 3;
        float widthLength = cropBounds.width() / getLineDividedCount();
        int oneThirdY = cropBounds.height() / 3;
        int twoThirdY = cropBounds.height() * 2 / 3;
        float heightLength = cropBounds.height() / getLineDividedCount();
        int lineHeight = GlobalResource.getPxInt(1.0f);

        // Segments 0 to 2 go 2 px above the top edge and segments 3 to 5 go 2 px below the bottom
        // edge, each shifted right by its segment length.
        for (int i = 0; i < getTotalUnitLinesCount(); i++) {
            if (i < getLineDividedCount()) {
                widthView[i].getLayoutParams().width = (int) widthLength;
                widthView[i].getLayoutParams().height = lineHeight;
                widthView[i].setX(cropBounds.left + (i % getLineDividedCount()) * widthLength);
                widthView[i].setY(cropBounds.top - 2);
            }
            else {
                widthView[i].getLayoutParams().width = (int) widthLength;
                widthView[i].getLayoutParams().height = lineHeight;
                widthView[i].setX(cropBounds.left + (i % getLineDividedCount()) * widthLength);
                widthView[i].setY(cropBounds.top + cropBounds.height() + 2);
            }
            widthView[i].requestLayout();
        }

        // Vertical segments 0 to 2 go 2 px left of the left edge and segments 3 to 5 go 2 px right
        // of the right edge, each stacked top to bottom.
        for (int i = 0; i < getTotalUnitLinesCount(); i++) {
            if (i < getLineDividedCount()) {
                heightView[i].getLayoutParams().width = lineHeight;
                heightView[i].getLayoutParams().height = (int) heightLength;
                heightView[i].setX(cropBounds.left - 2);
                heightView[i].setY(cropBounds.top + (i % getLineDividedCount()) * heightLength);
            }
            else {
                heightView[i].getLayoutParams().width = lineHeight;
                heightView[i].getLayoutParams().height = (int) heightLength;
                heightView[i].setX(cropBounds.left + cropBounds.width() + 2);
                heightView[i].setY(cropBounds.top + (i % getLineDividedCount()) * heightLength);
            }
            heightView[i].requestLayout();
        }

        this.invalidate();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////

    public void initView(Context context) {

        // White at alpha 102 out of 255, so the lines are partly transparent.
        int gridColor = Color.argb(102, 255, 255, 255);

        widthView = new View[getTotalUnitLinesCount()];
        heightView = new View[getTotalUnitLinesCount()];
        for (int i = 0; i < getTotalUnitLinesCount(); i++) {
            // When called from the constructor, getMeasuredWidth() is still 0 because no measure
            // pass has run. These params only give the views sizes that showGridView or
            // hideGridView later overwrite.
            RelativeLayout.LayoutParams lineLayout = new LayoutParams(getMeasuredWidth(), 1);
            widthView[i] = new View(context);
            widthView[i].setBackgroundColor(gridColor);
            widthView[i].setLayoutParams(lineLayout);
            this.addView(widthView[i]);
        }

        for (int i = 0; i < getTotalUnitLinesCount(); i++) {
            RelativeLayout.LayoutParams lineLayout = new LayoutParams(1, getMeasuredWidth());
            heightView[i] = new View(context);
            heightView[i].setBackgroundColor(gridColor);
            heightView[i].setLayoutParams(lineLayout);
            this.addView(heightView[i]);
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Only a real change of bounds triggers placement, and only while the lines are shown, so
        // the grid follows resizes without redoing the work on every layout pass.
        if (changed && !linesHidden) {
            refreshViews();
        }
    }


    public void refreshViews() {
        showGridView();
    }


    public void setLinesHidden(boolean hidden) {

        linesHidden = hidden;

        // Only the segments change visibility; this view and the segment positions stay as they
        // are.
        for (int i = 0; i < getTotalUnitLinesCount(); i++) {
            if (hidden) {
                widthView[i].setVisibility(View.INVISIBLE);
                heightView[i].setVisibility(View.INVISIBLE);
            }
            else {
                widthView[i].setVisibility(View.VISIBLE);
                heightView[i].setVisibility(View.VISIBLE);
            }
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
        showGridView();
    }

    public void showAnimatedWithCompletion(final Runnable completion) {

        // The segments are placed on the thirds before the fade-in starts, so they appear already
        // in position.
        setVisibility(View.VISIBLE);
        showGridView();

        Animator objectAnimator = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.ALPHA, 0.0f, 1.0f);
        objectAnimator.setDuration(250);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (completion != null) {
                    completion.run();
                }
            }
        });
        objectAnimator.start();
    }


    public void showGridView() {

        Rect cropBounds = getCropBounds();
        // Float division here keeps fractional positions: a width of 1000 gives thirds at 333.33
        // and 666.67 and segments 333.33 long, whose layout width is then cut to 333.
        float oneThirdX = cropBounds.width() / 3.0f;
        float twoThirdX = cropBounds.width() * 2 / 3.0f;
        float widthLength = (float) cropBounds.width() / getLineDividedCount();
        float oneThirdY = cropBounds.height() / 3.0f;
        float twoThirdY = cropBounds.height() * 2 / 3.0f;
        float heightLength = (float) cropBounds.height() / getLineDividedCount();
        int lineHeight = GlobalResource.getPxInt(1.0f);

        // Segments 0 to 2 sit on the upper third line and segments 3 to 5 on the lower one; the
        // three segments of a line together span the visible width.
        for (int i = 0; i < getTotalUnitLinesCount(); i++) {
            if (i < getLineDividedCount()) {
                widthView[i].getLayoutParams().width = (int) widthLength;
                widthView[i].getLayoutParams().height = lineHeight;
                widthView[i].setX(cropBounds.left + (i % getLineDividedCount()) * widthLength);
                widthView[i].setY(cropBounds.top + oneThirdY);
            }
            else {
                widthView[i].getLayoutParams().width = (int) widthLength;
                widthView[i].getLayoutParams().height = lineHeight;
                widthView[i].setX(cropBounds.left + (i % getLineDividedCount()) * widthLength);
                widthView[i].setY(cropBounds.top + twoThirdY);
            }
            widthView[i].requestLayout();
        }

        // Segments 0 to 2 form the left third line and segments 3 to 5 the right one, each set
        // running top to bottom across the visible height.
        for (int i = 0; i < getTotalUnitLinesCount(); i++) {
            if (i < getLineDividedCount()) {
                heightView[i].getLayoutParams().width = lineHeight;
                heightView[i].getLayoutParams().height = (int) heightLength;
                heightView[i].setX(cropBounds.left + oneThirdX);
                heightView[i].setY(cropBounds.top + (i % getLineDividedCount()) * heightLength);
            }
            else {
                heightView[i].getLayoutParams().width = lineHeight;
                heightView[i].getLayoutParams().height = (int) heightLength;
                heightView[i].setX(cropBounds.left + twoThirdX);
                heightView[i].setY(cropBounds.top + (i % getLineDividedCount()) * heightLength);
            }

            heightView[i].requestLayout();
        }

        this.invalidate();
    }

    public View widthViewAtIndex(int index) {
        return widthView[index];

    }
}
