/*
 * Horizontal scroller that owns a single TimelineContent, sizes both itself and the content
 * through measureParams, and keeps the scroll position proportional across re-measures.
 * beginCacheScrollRatioX stores the position as a fraction of the content width, and while caching
 * is on each onMeasure adds a one-shot layout listener that scrolls back to the same fraction of
 * the new width. Both scroll-x setters are ignored after an over-scroll during playback, until the
 * touch ends or is cancelled. initContent must run first, because mType and mContent are null
 * until it does.
 */
package com.privodex.ui.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privodex.av.edit.service.PlayerService;
import com.privodex.ui.relay.RelayHorizontalScrollView;
import com.privodex.ui.timeline.model.TimelineRuler;

public class TimelineScrollView extends RelayHorizontalScrollView
{
    private static final String TAG = "TimelineScrollView";

    private TimelineLayout.Type mType;
    /**
     * Set when an over-scroll happens while the player is playing; cleared by an over-scroll while
     * not playing and by touch up or cancel. While it is set, both setScrollX overloads do
     * nothing.
     */
    private boolean mIgnoringOverlapScrollSet;
    private boolean mScrollRatioCached;
    /**
     * Kept between 0.0 and 1.0 and read only while mScrollRatioCached is true.
     */
    private double mScrollRatioX;

     // MARK: - Constructor

    public TimelineScrollView(Context context) {
        super(context);
        init(null);
    }

    public TimelineScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TimelineScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {

        if (getId() == -1) {
            setId(generateViewId());
        }

        setClipChildren(false);
        setClipToPadding(false);

        // These MATCH_PARENT params are replaced with exact sizes in measureParams.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);

    }

     // MARK: - Public

    private boolean isIgnoringOverlapScrollSet() {
        return mIgnoringOverlapScrollSet;
    }

    private void setIgnoringOverlapScrollSet(boolean ignoringOverlapScrollSet) {
        mIgnoringOverlapScrollSet = ignoringOverlapScrollSet;
    }

    public void beginCacheScrollRatioX() {
        mScrollRatioCached = true;

        // The target offset is added to the scroll position first. Example: scrollX 300, target
        // 100 and scroll width 2000 give 0.2; results outside 0 to 1 are clamped.
        double scrollRatioX = (getScrollX() + getTargetScrollX()) / mContent.getScrollWidth();
        if (scrollRatioX > 1.0) {
            mScrollRatioX = 1.0;
        } else if (scrollRatioX < 0f) {
            mScrollRatioX = 0f;
        } else {
            mScrollRatioX = scrollRatioX;
        }

    }

    public void endCacheScrollRatioX() {
        mScrollRatioCached = false;
    }

    public TimelineContent getContent() {
        return mContent;
    }

    public double getTargetScrollX() {
        // In trim-cut mode the target is half the width that remains between the spacings.
        // Example: width 1080 with spacings of 40 and 40 gives (1080 - 80) / 2 = 500.
        if (mType.isTrimCut()) {
            return (getMeasuredWidth() - mContent.getLeftSpacing() - mContent.getRightSpacing()) / 2.0;
        }

        return 0.0;
    }

    public void initContent(TimelineRuler ruler, TimelineLayout.Type type) {
        mType = type;

        mContent = new TimelineContent(getContext(), type);
        // Starts at 0 by 0 FrameLayout params; TimelineContent.measureParams casts to that type
        // and later replaces the size.
        mContent.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
        mContent.setRuler(ruler);
        addView(mContent);
    }

    // NOTE: 스크롤에 관련해 데이터들을 재측정한다.
    public void measureParams(double parentWidth, double contentWidth, double totalWidth,
                              double mainTopSpacing, double mainHeight, double subTopSpacing, double subHeight,
                              double leftSpacing, double rightSpacing) {

        // Framelayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();

        // Set Parent View. (HorizontalScrollView)
        layoutParams.width = (int) parentWidth;
        // Example: spacings of 30 and 10 with heights of 80 and 60 give a height of 180.
        layoutParams.height = (int) (mainTopSpacing + mainHeight + subTopSpacing + subHeight);
        setLayoutParams(layoutParams);

        // An IllegalStateException is printed and swallowed so that the content is still measured
        // below.
        try {

            measure(
                    MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY));
            layout(0, 0, layoutParams.width, layoutParams.height);

        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }

        // Sub content width extends past the content by half the view width.
        double contentTouchWidth = contentWidth + (getWidth() / 2.0);

        // Measure the content layout.
        mContent.measureParams(contentWidth, contentTouchWidth, totalWidth,
                mainTopSpacing, mainHeight, subTopSpacing, subHeight, leftSpacing, rightSpacing, parentWidth);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A listener is added on every measure pass while caching is on; each one removes itself
        // after its first layout change.
        if (mScrollRatioCached) {
            final OnLayoutChangeListener layoutListener = new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Reverses beginCacheScrollRatioX: a ratio of 0.2 with a new scroll width of
                    // 2500 and a target of 100 gives 0.2 × 2500 − 100 = 400.
                    int updatedScrollX = (int) (mScrollRatioX * mContent.getScrollWidth() - getTargetScrollX());
                    // Goes through the overridden setter below, so nothing moves while
                    // mIgnoringOverlapScrollSet is set.
                    setScrollX(updatedScrollX, false, true);
                    removeOnLayoutChangeListener(this);
                }
            };
            addOnLayoutChangeListener(layoutListener);
        }

    }

    @Override
     protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // The flag is chosen from playback state before the superclass handles the over-scroll, so
        // the superclass's own scroll updates already see it.
        if (PlayerService.service().stateIsPlaying()) {
            setIgnoringOverlapScrollSet(true);
        } else {
            setIgnoringOverlapScrollSet(false);
        }

         super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Cleared before the event is passed on, so scrolling caused by the lift itself is
            // applied again.
            setIgnoringOverlapScrollSet(false);
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setScrollX(int value) {
        // Skipped while the flag is set, so the position set during playback is not overwritten.
        if (!isIgnoringOverlapScrollSet()) {
            super.setScrollX(value);
        }
    }

    @Override
    public void setScrollX(int value, boolean animated, boolean feedback) {
        if (!isIgnoringOverlapScrollSet()) {
            super.setScrollX(value, animated, feedback);
        }
    }

     // MARK: - Private & Protected

    private TimelineContent mContent;

}
