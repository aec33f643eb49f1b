package com.privodex.av.edit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.Guideline;

import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.timeline.TimelineLayout;
import com.privodex.util.UIUtil;

public class ContentLayout extends RefConstraintLayout {

    private static final String TAG = "ContentLayout";

    protected ViewGroup mPrimaryLayout;
    protected ViewGroup mSecondaryLayout;
    protected TimelineWrapLayout mTimelineWrapLayout;
    protected Guideline mPrimaryGuideline;
    protected Guideline mSecondaryGuideline;
    protected boolean mTimelineWrapLayoutEnabled;

    /**
     * Instantiates a new Content layout.
     *
     * @param context the context
     */
    public ContentLayout(Context context) {
        this(context, null);
    }

    /**
     * Instantiates a new Content layout.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public ContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new Content layout.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public ContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Cache timeline layout.
     */
    public void cacheTimelineLayout() {
        // Does nothing when inflation found no TimelineWrapLayout child, so it is safe to call on
        // any instance.
        if (mTimelineWrapLayout != null) {
            mTimelineWrapLayout.cache();
        }
    }

    /**
     * Decache timeline layout.
     */
    public void decacheTimelineLayout() {
        if (mTimelineWrapLayout != null) {
            mTimelineWrapLayout.decache();
        }
    }

    /**
     * Gets primary layout.
     *
     * @return the primary layout
     */
    public ViewGroup getPrimaryLayout() {
        return mPrimaryLayout;
    }

    /**
     * Gets secondary layout.
     *
     * @return the secondary layout
     */
    public ViewGroup getSecondaryLayout() {
        return mSecondaryLayout;
    }

    /**
     * Gets timeline layout.
     *
     * @return the timeline layout
     */
    public TimelineLayout getTimelineLayout() {
        // Returns null both when no wrap layout was found and when the wrap layout itself holds
        // none.
        if (mTimelineWrapLayout != null) {
            return mTimelineWrapLayout.getTimelineLayout();
        }

        return null;
    }

    /**
     * Gets timeline wrap layout.
     *
     * @return the timeline wrap layout
     */
    public TimelineWrapLayout getTimelineWrapLayout() {
        return mTimelineWrapLayout;
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        // The parent call must run first because it fills refStyle, which is read on the next
        // line.
        super.initStyle(context, attrs);

        mTimelineWrapLayoutEnabled = refStyle.enabled;
    }

    /**
     * Is timeline wrap layout enabled boolean.
     *
     * @return the boolean
     */
    public boolean isTimelineWrapLayoutEnabled() {
        return mTimelineWrapLayoutEnabled;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children exist only once inflation has finished, so the fields are resolved here rather
        // than in the constructors. Any field whose child is not found stays null, and every
        // caller null-checks it.
        UIUtil.enumerateChild(this, (view, viewId, tag) -> {
            // - Wrap layout.
            if (view instanceof TimelineWrapLayout && mTimelineWrapLayout == null) {
                mTimelineWrapLayout = (TimelineWrapLayout) view;
            }

            // - Primary layout.
            if (view instanceof ViewGroup && mPrimaryLayout == null) {
                if (viewId == R.id.av_primary_layout) {
                    mPrimaryLayout = (ViewGroup) view;
                }
            }

            // - Secondary layout.
            if (view instanceof ViewGroup && mSecondaryLayout == null) {
                if (viewId == R.id.av_secondary_layout) {
                    mSecondaryLayout = (ViewGroup) view;
                }
            }

            // - Primary guideline.
            // - Secondary guideline.
            if (view instanceof Guideline) {
                // Each guideline is matched by its own id, so both checks run for every Guideline
                // and neither excludes the other.
                if (mPrimaryGuideline == null) {
                    if (viewId == R.id.av_primary_guideline) {
                        mPrimaryGuideline = (Guideline) view;
                    }
                }

                if (mSecondaryGuideline == null) {
                    if (viewId == R.id.av_secondary_guideline) {
                        mSecondaryGuideline = (Guideline) view;
                    }
                }
            }
        });
    }

    /**
     * Reset timeline layout.
     */
    public void resetTimelineLayout() {
        if (mTimelineWrapLayout != null) {
            mTimelineWrapLayout.resetTimelineLayout();
        }
    }

    /**
     * Sets timeline layout.
     *
     * @param timelineLayout the timeline layout
     */
    public void setTimelineLayout(TimelineLayout timelineLayout) {
        if (mTimelineWrapLayout != null) {
            mTimelineWrapLayout.setTimelineLayout(timelineLayout);
        }
    }

}
