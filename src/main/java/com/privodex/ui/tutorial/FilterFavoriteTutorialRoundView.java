/*
 * Implements a pulsing round pointer made of two image layers of the same size, stacked at the
 * origin, with the outer drawable below and the inner one on top. readyAnimation scales the whole
 * group to 1.2. startAnimation then starts two endlessly repeating animators, one fading the
 * group's alpha to 0 and one scaling it between 1.2 and 0.6 values. destroy ends all three
 * animators and drops the image references, after which onLayout places nothing.
 */
package com.privodex.ui.tutorial;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;

import java.util.List;

public class FilterFavoriteTutorialRoundView extends ViewGroup {

    private ImageView mBackgroundImageView;
    private ImageView mForegroundImageView;

    /**
     * Created by startAnimation and set to repeat forever, so destroy has to end them or they keep
     * animating the view.
     */
    private ObjectAnimator mAlphaAnimator;
    private ObjectAnimator mScaleAnimator;
    /**
     * The one-off scale animation started by readyAnimation.
     */
    private ObjectAnimator mDefaultAnimator;

    public FilterFavoriteTutorialRoundView(Context context) {
        this(context, null);
    }

    public FilterFavoriteTutorialRoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterFavoriteTutorialRoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initDetails();
    }

    private void initDetails() {
        // Both layers take their fixed size from getDefaultBackgroundRect and
        // getDefaultForeGroundRect, not from this group's measured size.
        ViewGroup.LayoutParams backgroundLayoutParams = new ViewGroup.LayoutParams(getDefaultBackgroundRect().width(), getDefaultBackgroundRect().height());
        mBackgroundImageView = new ImageView(getContext());
        mBackgroundImageView.setLayoutParams(backgroundLayoutParams);
        mBackgroundImageView.setImageDrawable(GlobalResource.getDrawable("tutorial_pointer_out"));
        addView(mBackgroundImageView);

        ViewGroup.LayoutParams foregroundLayoutParams = new ViewGroup.LayoutParams(getDefaultForeGroundRect().width(), getDefaultForeGroundRect().height());
        mForegroundImageView = new ImageView(getContext());
        mForegroundImageView.setLayoutParams(foregroundLayoutParams);
        mForegroundImageView.setImageDrawable(GlobalResource.getDrawable("tutorial_pointer_in"));
        // Added second, so it is drawn above the background layer.
        addView(mForegroundImageView);
    }

    /**
     * end() jumps each animator to its final values and stops the infinite repeats before the
     * references are dropped. The animators are ended in scale, alpha, default order.
     */
    public void destroy() {
        if (mScaleAnimator != null) {
            mScaleAnimator.end();
            mScaleAnimator = null;
        }

        if (mAlphaAnimator != null) {
            mAlphaAnimator.end();
            mAlphaAnimator = null;
        }

        if (mDefaultAnimator != null) {
            mDefaultAnimator.end();
            mDefaultAnimator = null;
        }

        mBackgroundImageView = null;
        mForegroundImageView = null;
    }

    protected Rect getDefaultBackgroundRect() {
        // 56 is converted with GlobalResource.getPxInt for both width and height.
        return new Rect(0, 0, GlobalResource.getPxInt(56.0f), GlobalResource.getPxInt(56.0f));
    }

    protected Rect getDefaultForeGroundRect() {
        return new Rect(GlobalResource.getPxInt(0.0f), GlobalResource.getPxInt(0.0f), GlobalResource.getPxInt(56.0f), GlobalResource.getPxInt(56.0f));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // After destroy the image views are null, so layout returns without placing anything.
        if (mBackgroundImageView == null || mForegroundImageView == null) {
            return;
        }

        // Both children are laid out at (0,0) with their fixed size, whatever bounds this group
        // receives.
        mBackgroundImageView.layout(0, 0, getDefaultBackgroundRect().width(), getDefaultBackgroundRect().height());

        mForegroundImageView.layout(0, 0, getDefaultForeGroundRect().width(), getDefaultForeGroundRect().height());

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void readyAnimation() {
        // Passes 1.2 as both scale values to GlobalAnimator.getScaleXYHolder for a single scale
        // animation on the whole group.
        mDefaultAnimator = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.getScaleXYHolder(1.2f, 1.2f));
        mDefaultAnimator.start();
    }

    public void startAnimation() {
        // Builds the alpha animator with 1.5f and 1.0f timing arguments and a sine ease-in-out
        // curve, then casts the result to ObjectAnimator.
        mAlphaAnimator = (ObjectAnimator) GlobalAnimator.animateView(this, 1.5f, 1.0f, false, false, GlobalAnimator.Interpolator.EaseType.EaseInOut, GlobalAnimator.Interpolator.CurveType.Sine, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
                propertyValuesHolders.add(GlobalAnimator.getAlphaHolder(0.0f));
            }
        }, null);

        mScaleAnimator = (ObjectAnimator) GlobalAnimator.animateView(this, 1.5f, 1.0f, false, false, GlobalAnimator.Interpolator.EaseType.EaseInOut, GlobalAnimator.Interpolator.CurveType.Sine, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
                // Only the first two holders from the returned list are added to the scale
                // animation.
                List<PropertyValuesHolder> scaleParams = GlobalAnimator.getScaleXYHolder(1.2f, 1.2f, 0.6f, 0.6f);
                propertyValuesHolders.add(scaleParams.get(0));
                propertyValuesHolders.add(scaleParams.get(1));
            }
        }, null);

        // Repeat counts are set after creation and before start, so both loops run until destroy
        // ends them.
        mAlphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mScaleAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        mAlphaAnimator.start();
        mScaleAnimator.start();
    }
}
