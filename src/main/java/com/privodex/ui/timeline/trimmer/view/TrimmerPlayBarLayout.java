/*
 * Adds a thin play bar view to the trimmer's base layout and places it horizontally between the
 * inner sides of the left and right edge handles. The bar's position is also kept as a fraction of
 * this layout's full measured width, so onLayout can place it again after a size change. The bar
 * is only ever shown after setPlayBarEnabled(true). Moving the bar can show it automatically.
 * showHidePlayBar either fades it over 0.2 or switches visibility at once, and it records the last
 * request so that a finished fade-out does not hide a bar that was shown again meanwhile.
 */
package com.privodex.ui.timeline.trimmer.view;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.Constraints;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ui.timeline.trimmer.layout.TrimmerMusicContentLayout;

import java.util.List;

public class TrimmerPlayBarLayout extends TrimmerLayout {

    protected View mPlayBar;
    protected float mPercent;

    public TrimmerPlayBarLayout(Context context) {
        super(context);
    }

    public TrimmerPlayBarLayout(Context context, int styleResId) {
        super(context, styleResId);
    }

    public TrimmerPlayBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrimmerPlayBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(AttributeSet attrs, int defStyleAttr) {
        super.init(attrs, defStyleAttr);

        // This runs after super.init, which must already have created mBaseLayout, because the bar
        // is added to it.
        initPlayBar();
        // The stored fraction starts at zero, so the first layout that reports a change puts the
        // bar at x = 0.
        mPercent = 0;
        mPlayBarEnabled = false;
    }

    protected Drawable getBackgroundDrawable() {
        return GlobalResource.getDrawable("av_music_gradient_rounded_drawable");
    }

    @Override
    public int getTrimmerContentLayoutId() {
        return GlobalResource.getId("layout", "av_editor_music_trimmer_content_layout");
    }

    /**
     * This cast requires the view inflated from getTrimmerContentLayoutId to be a
     * TrimmerMusicContentLayout, or it throws ClassCastException.
     */
    public TrimmerMusicContentLayout getContentLayout() {
        return (TrimmerMusicContentLayout) mContentLayout;
    }

    protected void initPlayBar() {
        // The height of 0 is only a placeholder; onMeasure gives the bar exactly this layout's
        // measured height and the play bar width.
        Constraints.LayoutParams playBarLayoutParams = new Constraints.LayoutParams(getPlayBarWidth(), 0);

        mPlayBar = new View(getContext());
        mPlayBar.setId(View.generateViewId());
        mPlayBar.setVisibility(GONE);
        mPlayBar.setLayoutParams(playBarLayoutParams);
        mPlayBar.setBackground(getPlayBarDrawable());
        mBaseLayout.addView(mPlayBar);

        setPlayBarOffsetPercent(0);
    }

    public boolean isPlayBarShown() {
        // isShown is false while the bar or any ancestor is not visible, so this also reports
        // false when the whole trimmer is hidden.
        return mPlayBar != null && mPlayBar.isShown();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            // mPercent is relative to the full width, not to the span between the edges. With a
            // width of 1000 and x = 250 it is 0.25, so after a resize to 800 the bar moves to 200.
            float playBarOffsetX = getMeasuredWidth() * mPercent;
            mPlayBar.setX(playBarOffsetX);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A measurement error is printed instead of propagated, so the layout's own measure still
        // completes.
        try {
            mPlayBar.measure(View.MeasureSpec.makeMeasureSpec(getPlayBarWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.EXACTLY));
        } catch (IllegalStateException exception) {
            exception.printStackTrace();
        }
    }

    protected boolean mPlayBarEnabled;
    /**
     * This holds the most recent show or hide request, which the fade-out end callback reads.
     */
    private boolean mPlayBarShowRequested;
    public void setPlayBarEnabled(boolean enabled) {
        mPlayBarEnabled = enabled;
    }

    public void setPlayBarOffsetPercent(float percent) {
        AGRect leftEdgeRect = getLeftEdgeRect();
        AGRect rightEdgeRect = getRightEdgeRect();

        // The fraction spans the gap between the handles. With a left edge right of 40, a right
        // edge left of 440 and percent 0.5, the result is 40 + 400 × 0.5 = 240; 0 gives 40 and 1
        // gives 440.
        float playbarOffsetX = leftEdgeRect.right() + ((rightEdgeRect.left() - leftEdgeRect.right()) * percent);
        setPlayBarOffsetX(playbarOffsetX);
    }

    public void setPlayBarOffsetX(float x) {
        mPercent = x / getMeasuredWidth();
        mPlayBar.setX(x);

        // Passing isShown() means that when this layout itself is hidden, show is false, and
        // showHidePlayBar returns at once because the bar is not shown either.
        if (mPlayBarEnabled && !mPlayBar.isShown()) {
            showHidePlayBar(isShown(), true);
        }
    }

    /**
     * There are three early returns: when the bar is disabled, when it is already visible at full
     * alpha, and when a hide is asked for while it is already not shown. A bar that is shown but
     * still partly faded is not caught by these, so a show can restart its fade-in.
     */
    public void showHidePlayBar(boolean show, boolean animated) {

        if (!mPlayBarEnabled) {
            return;
        } else if (show && mPlayBar.isShown() && mPlayBar.getAlpha() == 1f) {
            return;
        } else if (!show && !mPlayBar.isShown()) {
            return;
        }
        mPlayBarShowRequested = show;

        if (animated) {

            if (mPlayBarEnabled) {

                if (show) {
                    // The bar must be VISIBLE before fading in. On hide it becomes GONE only when
                    // the fade ends and no show was requested since.
                    mPlayBar.setVisibility(VISIBLE);
                }

                float playBarAlpha = show ? 1 : 0;

                GlobalAnimator.animateView(mPlayBar, 0.2f, new GlobalAnimator.AnimatorCallback() {
                            @Override
                            public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                                holders.add(GlobalAnimator.getAlphaHolder(playBarAlpha));
                            }
                        },
                        () -> {
                            if (!show && !mPlayBarShowRequested) { mPlayBar.setVisibility(GONE); }
                        }
                );

            }

        } else {

            // Visibility changes here; showing also restores full alpha after any earlier fade.
            if (show && mPlayBarEnabled) {
                mPlayBar.setAlpha(1f);
                mPlayBar.setVisibility(VISIBLE);
            } else if (!show && mPlayBarEnabled) {
                mPlayBar.setVisibility(GONE);
            }

        }

    }

}
