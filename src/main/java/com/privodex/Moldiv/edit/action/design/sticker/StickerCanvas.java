/*
 * Hosts a grid guide overlay over a canvas area and controls when it shows. The guide is built
 * hidden at construction from a copy of the given rect. Two flags rule it: isGridEnabled gates
 * everything, and isGridOn asks for the guide to be shown or hidden with 0.2 second alpha fades.
 * Enabling with animation makes the grid flash in and back out, ending invisible. setRect and
 * setGridViewBounds keep its area and frame in line with the canvas, and release empties the
 * layout and is also run from finalize.
 */
package com.privodex.Moldiv.edit.action.design.sticker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.GlobalAnimator;
import com.privodex.ui.GridGuideView;
import com.pelratec.control.ui.ControlBaseLayout;

import java.util.List;

public class StickerCanvas extends ControlBaseLayout {

    private static final String TAG = "StickerCanvas";

    private GridGuideView gridView;
    // GridGuideView 사용유무
    private boolean isGridEnabled;
    /**
     * Holds the last value passed to setIsGridOn, kept even while the grid is disabled; the
     * fade-out end listener reads it.
     */
    private boolean isGridOn;
    /**
     * A private copy, so later changes to the caller's Rect do not reach it.
     */
    private Rect viewRect;
    
    public StickerCanvas(Context context, Rect viewRect) {
        super(context);
        this.initWithRect(context, viewRect);
    }

    @Override
    protected void finalize() throws Throwable {
        this.release();
        super.finalize();
    }

    public int getAboveCanvasViewIndex() {
        // Index of the grid guide among the children; it is -1 after release has removed it.
        return this.indexOfChild(gridView);
    }

    public boolean getIsGridEnabled() {
        return isGridEnabled;
    }


    /**
     * Flash sequence: fade the grid up to full alpha, then in the completion runnable start a
     * second fade back to 0, and when that finishes set the grid INVISIBLE so it is no longer
     * drawn.
     */
    private void showHideGridViewWithAnimate() {
        // alpha 1.0까지 애니메이션
        GlobalAnimator.animateView(gridView, 0.2f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {
                holderList.add(GlobalAnimator.getAlphaHolder(1.0f));
            }
        }, new Runnable() {
            @Override
            public void run() {
                GlobalAnimator.animateView(gridView, 0.5f, 0.3f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {
                        holderList.add(GlobalAnimator.getAlphaHolder(0.0f));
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

    private void initWithRect(Context context, Rect viewRect) {
        this.viewRect = new Rect(viewRect);

        // gridView
        gridView = new GridGuideView(context, viewRect);
        ViewGroup.LayoutParams frame = new ViewGroup.LayoutParams(viewRect.width(), viewRect.height());
        gridView.setLayoutParams(frame);
        gridView.setVisibility(View.INVISIBLE);
        this.addView(gridView);
    }

    public void release() {
        viewRect = null;
        this.gridView.release();
        this.removeAllViews();
    }

    public void setGridViewBounds(Rect rect) {
        ViewGroup.LayoutParams frame = this.gridView.getLayoutParams();
        frame.width = rect.width();
        frame.height = rect.height();
        this.gridView.setLayoutParams(frame);

        // Size goes through the layout params, while setX and setY place the grid at the rect's
        // top-left.
        this.gridView.setX(rect.left);
        this.gridView.setY(rect.top);
    }


    public void setIsGridEnabled(boolean isShow) {
        this.setIsGridEnabled(isShow, true);
    }

    public void setIsGridEnabled(boolean isShow, boolean isAnimated) {

        isGridEnabled = isShow;

        // With false only the flag changes, and the grid keeps whatever visibility it has. Without
        // animation the grid is left VISIBLE at alpha 0, ready for setIsGridOn to fade it in.
        if (isShow) {
            gridView.setVisibility(View.VISIBLE);
            gridView.setAlpha(0.0f);
            if (isAnimated) {this.showHideGridViewWithAnimate();}
        }
    }

    public void setIsGridOn(boolean isShow) {

        isGridOn = isShow;

        // While the grid is disabled, only the flag is recorded and the grid is not touched.
        if (!this.isGridEnabled) { return; }

        if (isShow) {
            gridView.setVisibility(View.VISIBLE);
            // Alpha is reset to 0 so the fade always starts from transparent, even if a fade-out
            // was part-way through.
            gridView.setAlpha(0.0f);
            GlobalAnimator.animateView(gridView, 0.2f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {
                    holderList.add(GlobalAnimator.getAlphaHolder(1.0f));
                }
            }).start();
        } else {
            Animator animator = GlobalAnimator.animateView(gridView, 0.2f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {
                    holderList.add(GlobalAnimator.getAlphaHolder(0.0f));
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Checks the flag at the end instead of hiding unconditionally, so a
                    // setIsGridOn(true) that arrived during this fade is not undone.
                    if (!isGridOn) { gridView.setVisibility(INVISIBLE); }
                }
            });

            animator.start();
        }
    }

    public void setRect(Rect viewRect) {
        // Updates the stored copy in place instead of keeping the caller's Rect.
        this.viewRect.set(viewRect);
        this.gridView.setRect(viewRect);
    }
}
