/*
 * Hosts text editing content over a GridGuideView that covers a given rectangle, and can clip all
 * child drawing to that rectangle. The grid starts invisible. It is shown only by setIsGridEnabled
 * with animation, or by setIsGridOn while the grid is enabled. Each reveal makes it visible at
 * alpha 0 and fades it in through GlobalAnimator, and each hide fades it out and makes it
 * invisible once the fade finishes. setRect keeps viewRect and the grid's size and position in
 * step, and release drops both.
 */
package com.privodex.function.text.ui;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.ui.GridGuideView;

import java.util.List;

public class TextCanvas extends RelativeLayout {

    private static final String TAG = "JBTextCanvas";
	
	/**
	 * Copy of the rectangle passed in, so later changes to the caller's Rect do not move the clip;
	 * null after release().
	 */
	private Rect viewRect;
	
	/**
	 * Mirrors the value given to setClipChildren, which dispatchDraw reads to decide whether to
	 * clip.
	 */
	private boolean isClipChildren = false;

    private GridGuideView gridView;
    private boolean isGridOn;
    private boolean isGridEnabled;
	
	public TextCanvas(Context context, Rect rect) {   
		
		super(context);
		
		initWithRect(context, rect);
		
	}

	private void initWithRect(Context context, Rect rect) {

		viewRect = new Rect(rect);

        gridView = new GridGuideView(context, rect);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(rect.width(), rect.height());
        gridView.setLayoutParams(layoutParams);
        gridView.setVisibility(View.INVISIBLE);

        addView(gridView);

	}

    /**
     * Fades the grid in, then starts a delayed fade back to alpha 0 from the fade-in's completion
     * callback. The grid is set invisible only after that second fade completes, so it is flashed
     * briefly rather than left on.
     */
    private void showHideGridViewWithAnimate() {

        GlobalAnimator.animateView(gridView, 0.2f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(final View view, final List<PropertyValuesHolder> holders) {
                holders.add(GlobalAnimator.getAlphaHolder(1.0f));
            }
        }, new Runnable() {
            @Override
            public void run() {

                // Hide grid view within delay.
                GlobalAnimator.animateView(gridView, 0.2f, 0.3f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(final View view, final List<PropertyValuesHolder> holders) {
                        holders.add(GlobalAnimator.getAlphaHolder(0.0f));
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        gridView.setVisibility(View.INVISIBLE);
                    }
                });

            }
        });

    }

	@Override
	protected void dispatchDraw(Canvas canvas) {
		
		// The clip is applied before the children draw, so nothing a child paints outside viewRect
		// shows; it is skipped once release() has nulled viewRect.
		if(isClipChildren && viewRect != null) canvas.clipRect(viewRect);
		
		super.dispatchDraw(canvas);
	
	}	
	
	@Override
	protected void finalize() throws Throwable {
	
		release();
		super.finalize();
		
	}
	
	/**
	 * The grid is the first child added, so this is normally 0; it is -1 after release() removes
	 * all children.
	 */
	public int getAboveCanvasViewIndex() {
		
		// Child view index above CanvasView.
        return indexOfChild(gridView);
		
	}

    public boolean getIsGridEnabled() {
        return isGridEnabled;
    }

	public Rect getViewRect() {
		return viewRect;
	}

	public void release() {
		
		viewRect = null;

        gridView.release();
		
		removeAllViews();
		
	}
	
	@Override
	public void setClipChildren(boolean clipChildren) {
		
		super.setClipChildren(clipChildren);
		isClipChildren = clipChildren;
		
	}

	/**
	 * Only records the flag when disabling or when animated is false, so turning it off does not
	 * hide a grid that is already visible. Enabling with animation flashes the grid once.
	 */
	public void setIsGridEnabled(boolean isGridOn, boolean animated) {
        isGridEnabled = isGridOn;
        if (isGridOn && animated) {
            gridView.setVisibility(View.VISIBLE);
            gridView.setAlpha(0f);
            showHideGridViewWithAnimate();
        }
    }

    public void setIsGridOn(boolean isGridOn) {

	    // Set grid on/off.
        this.isGridOn = isGridOn;

	    // While the grid is disabled, the on/off state is still stored, but nothing is shown or
	    // hidden.
	    if (!isGridEnabled) {
	        return;
        }

        if (isGridOn) {
            gridView.setVisibility(View.VISIBLE);
            gridView.setAlpha(0f);
            GlobalAnimator.animateView(gridView, 0.2f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(final View view, final List<PropertyValuesHolder> holders) {
                    holders.add(GlobalAnimator.getAlphaHolder(1.0f));
                }
            });
        } else {
            GlobalAnimator.animateView(gridView, 0.2f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(final View view, final List<PropertyValuesHolder> holders) {
                    holders.add(GlobalAnimator.getAlphaHolder(0.0f));
                }
            }, new Runnable() {
                @Override
                public void run() {
                    gridView.setVisibility(View.INVISIBLE);
                }
            });
        }

    }

    /**
     * viewRect is updated in place with set(), so this must not be called after release() has
     * nulled it. The grid gets the same width and height and is moved to rect's top-left corner.
     */
    public void setRect(Rect rect) {
    	// 1. View rect.
		viewRect.set(rect);

    	// 2. Grid view width, height, location.
		gridView.setRect(rect);
        gridView.getLayoutParams().width = rect.width();
        gridView.getLayoutParams().height = rect.height();
		gridView.setX(rect.left);
		gridView.setY(rect.top);
	}
	
}
