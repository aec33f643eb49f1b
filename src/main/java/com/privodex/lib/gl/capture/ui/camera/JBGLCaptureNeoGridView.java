/*
 * Draws a rule-of-thirds grid over its own visible area: two horizontal and two vertical lines,
 * each built from three segment views one line thick. initView creates the segments once;
 * showGridView places them at the 1/3 and 2/3 marks of the local visible rect, and hideGridView
 * moves them just outside its edges. onLayout repeats the placement when the layout changes unless
 * linesHidden is set. show, hide and the animated variants pair visibility or alpha changes with
 * these placements.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;

public class JBGLCaptureNeoGridView extends RelativeLayout {

	private final String TAG = "JBGLCaptureNeoGridView";

	/**
	 * Horizontal segments: indices 0 to 2 make the upper line and 3 to 5 the lower one, left to
	 * right.
	 */
	private View[] widthView;
	/**
	 * Vertical segments: indices 0 to 2 make the left line and 3 to 5 the right one, top to
	 * bottom.
	 */
	private View[] heightView;

	/**
	 * When true, onLayout skips repositioning, and setLinesHidden has made every segment
	 * invisible.
	 */
	public boolean linesHidden;

	/**
	 * Capture Grid View 생성자
	 *
	 * @param context context
	 */
	public JBGLCaptureNeoGridView(Context context) {
		super(context);
		initView(context);
	}

	// 1/3 , 2/3 영역 구성 (horizontal, vertical 둘다 같음)
	public int getLineDividedCount() {
		// Segments per line, and the divisor for the 1/3 and 2/3 positions.
		return 3;
	}

	// 1마디 기준 전체 line count
	public int getLinesCount() {
		return 2;
	}

	// 2마디 기준 전체 line count (가로 라인 갯수 = 세로 라인 갯수)
	public int getTotalUnitLinesCount() {
		// 2 lines times 3 segments gives 6 segment views per direction, the length of both arrays.
		return getLinesCount() * getLineDividedCount();
	}


	public View heightViewAtIndex(int idx) {
		// An index outside 0 to 5 throws ArrayIndexOutOfBoundsException.
		return heightView[idx];
	}

	public void hide() {
		// The lines are moved to the edges as well as hidden; show() puts them back at the thirds.
		setVisibility(View.INVISIBLE);
        hideGridView();
	}

	public void hideAnimatedWithCompletion(final Runnable completion) {
		// Fades the whole view from alpha 1 to 0 over 250 ms, then marks it invisible and runs
		// completion if it is not null; segment positions are left untouched.
		ObjectAnimator hideAnimator = JBAnimator.getObjectAnimator(this, JBAnimator.Property.ALPHA, 1f, 0f);
		hideAnimator.setDuration(250); // 0.25초 동안 실행
		AnimatorListenerAdapter animatorListenerAdapter = new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				setVisibility(View.INVISIBLE);
				if (completion != null) {
					completion.run();
				}
			}
		};
		hideAnimator.addListener(animatorListenerAdapter);
		hideAnimator.start();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Repositions only when the layout size or position changed, since segment positions
		// depend on the visible rect.
		if (changed) {
			if (!linesHidden) {
				refreshViews();
			}
		}
	}

	public void initView(Context context) {

		// 흰색, 알파 0.4
		int lineColor = Color.argb(102, 255, 255, 255);

		widthView = new View[getTotalUnitLinesCount()];
		heightView = new View[getTotalUnitLinesCount()];

		for (int i=0; i<getTotalUnitLinesCount(); i++) {
			LayoutParams lineLayoutParam
					= new LayoutParams(getMeasuredWidth(), 1);
			widthView[i] = new View(context);
			widthView[i].setBackgroundColor(lineColor);
			widthView[i].setLayoutParams(lineLayoutParam);

			addView(widthView[i]);
		}

		for (int i=0; i<getTotalUnitLinesCount(); i++) {
			LayoutParams lineLayoutParam
					= new LayoutParams(1, getMeasuredWidth());
			heightView[i] = new View(context);
			heightView[i].setBackgroundColor(lineColor);
			heightView[i].setLayoutParams(lineLayoutParam);

			addView(heightView[i]);
		}
	}

    public Rect getCropBounds() {
        Rect frame = new Rect();
        getGlobalVisibleRect(frame);

        Rect bounds = new Rect();
        // Visible part in the view's own coordinates, so for a fully shown view left and top are 0
        // and the size equals the view's.
        getLocalVisibleRect(bounds);

        return bounds;
    }

    public void refreshViews() {
        showGridView();
    }

	public void setLinesHidden(boolean isHidden) {

		linesHidden = isHidden;

		// Only visibility changes here; positions stay where the last show or hide left them.
		for(int i=0; i<getTotalUnitLinesCount(); i++) {

			if (isHidden) {
				widthView[i].setVisibility(View.INVISIBLE);
				heightView[i].setVisibility(View.INVISIBLE);
			} else {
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
		// Visibility and grid positions are set before the fade-in, so the lines appear in place
		// as alpha rises from 0 to 1 over 250 ms.
		setVisibility(View.VISIBLE);
        showGridView();

		ObjectAnimator hideAnimator = JBAnimator.getObjectAnimator(this, JBAnimator.Property.ALPHA, 0f, 1f);
		hideAnimator.setDuration(250); // 0.25초 동안 실행
		AnimatorListenerAdapter animatorListenerAdapter = new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				if (completion != null) {
					completion.run();
				}
			}
		};
		hideAnimator.addListener(animatorListenerAdapter);
		hideAnimator.start();
	}

	public void hideGridView() {

		Rect cropBounds = getCropBounds();

		int gridWidth1 = cropBounds.width() / 3;
		int gridWidth2 = cropBounds.width() * 2 / 3;
		// Both operands are ints, so the unit width is truncated before it becomes a float: a 1000
		// px wide rect gives 333, putting segments at x 0, 333 and 666.
		float horizontalUnitWidth = cropBounds.width() / getLineDividedCount();
		int gridHeight1 = cropBounds.height() / 3;
		int gridHeight2 = cropBounds.height() * 2 / 3;
		float verticalUnitWidth = cropBounds.height() / getLineDividedCount();
		int lineWidth = JBResource.getPxInt(1f);

		for (int i=0; i<getTotalUnitLinesCount(); i++) {
			if (i < getLineDividedCount()) {
				widthView[i].getLayoutParams().width = (int) horizontalUnitWidth;
				widthView[i].getLayoutParams().height = lineWidth;
				widthView[i].setX(cropBounds.left + horizontalUnitWidth * (i % getLineDividedCount()));
				// Upper segments sit 2 px above the top edge, and lower ones (index 3 to 5) 2 px
				// below the bottom edge, outside the visible rect.
				widthView[i].setY(cropBounds.top + -2);
			} else {
				widthView[i].getLayoutParams().width = (int) horizontalUnitWidth;
				widthView[i].getLayoutParams().height = lineWidth;
				widthView[i].setX(cropBounds.left + horizontalUnitWidth * (i % getLineDividedCount()));
				widthView[i].setY(cropBounds.top + cropBounds.height() + 2);
			}
            // requestLayout makes the new layout width and height take effect; setX and setY apply
            // directly.
            widthView[i].requestLayout();
        }

		for (int i=0; i<getTotalUnitLinesCount(); i++) {

			if (i < getLineDividedCount()) {
				heightView[i].getLayoutParams().width = lineWidth;
				heightView[i].getLayoutParams().height = (int) verticalUnitWidth;
				// Left segments go 2 px left of the rect, right ones 2 px past its right edge.
				heightView[i].setX(cropBounds.left - 2);
				heightView[i].setY(cropBounds.top + verticalUnitWidth * (i % getLineDividedCount()));
			} else {
				heightView[i].getLayoutParams().width = lineWidth;
				heightView[i].getLayoutParams().height = (int) verticalUnitWidth;
				heightView[i].setX(cropBounds.left +  + cropBounds.width() + 2);
				heightView[i].setY(cropBounds.top + verticalUnitWidth * (i % getLineDividedCount()));
			}

            heightView[i].requestLayout();
        }

		invalidate();
	}

	public View widthViewAtIndex(int idx) {
		return widthView[idx];
	}

    public void showGridView() {

        Rect cropBounds = getCropBounds();

        float gridWidth1 = cropBounds.width() / 3f;
        float gridWidth2 = (float)(cropBounds.width() * 2) / 3f;
        // Float division keeps the thirds exact: a 1000 x 1200 rect gives horizontal lines at y
        // 400 and 800 with segments 333 px wide after the cast, and vertical lines at x 333.33 and
        // 666.67.
        float horizontalUnitWidth = (float)cropBounds.width() / getLineDividedCount();
        float gridHeight1 = cropBounds.height() / 3f;
        float gridHeight2 = (float)(cropBounds.height() * 2) / 3f;
        float verticalUnitWidth = (float)cropBounds.height() / getLineDividedCount();
        int lineWidth = JBResource.getPxInt(1f);

        for (int i=0; i<getTotalUnitLinesCount(); i++) {
            if (i < getLineDividedCount()) {
                widthView[i].getLayoutParams().width = (int) horizontalUnitWidth;
                widthView[i].getLayoutParams().height = lineWidth;
                // i % 3 picks the segment's slot within its line, so indices 0 and 3 both start at
                // the left edge.
                widthView[i].setX(cropBounds.left + horizontalUnitWidth * (i % getLineDividedCount()));
                widthView[i].setY(cropBounds.top + gridHeight1);
            } else {
                widthView[i].getLayoutParams().width = (int) horizontalUnitWidth;
                widthView[i].getLayoutParams().height = lineWidth;
                widthView[i].setX(cropBounds.left + horizontalUnitWidth * (i % getLineDividedCount()));
                widthView[i].setY(cropBounds.top + gridHeight2);
            }
            widthView[i].requestLayout();
        }

        for (int i=0; i<getTotalUnitLinesCount(); i++) {

            if (i < getLineDividedCount()) {
                heightView[i].getLayoutParams().width = lineWidth;
                heightView[i].getLayoutParams().height = (int) verticalUnitWidth;
                heightView[i].setX(cropBounds.left + gridWidth1);
                heightView[i].setY(cropBounds.top + verticalUnitWidth * (i % getLineDividedCount()));
            } else {
                heightView[i].getLayoutParams().width = lineWidth;
                heightView[i].getLayoutParams().height = (int) verticalUnitWidth;
                heightView[i].setX(cropBounds.left + gridWidth2);
                heightView[i].setY(cropBounds.top + verticalUnitWidth * (i % getLineDividedCount()));
            }

            heightView[i].requestLayout();
        }

        invalidate();
    }

}
