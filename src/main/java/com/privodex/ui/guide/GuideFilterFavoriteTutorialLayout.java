/*
 * Hosts an inflated filter-favorite tutorial layout that stretches over this view and starts out
 * fully transparent. The constructor inflates it, pins it to all four parent edges and adds it.
 * Adding it triggers onViewAdded, which tells it to show. The guideline setters and destroy pass
 * their calls on to that child while it exists; after destroy the field is null and the setters do
 * nothing.
 */
package com.privodex.ui.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import com.privodex.GlobalResource;
import com.privodex.ui.tutorial.FilterFavoriteTutorialLayout;

public class GuideFilterFavoriteTutorialLayout extends GuideTutorialLayout {

    public static String FILTER_FAVORITE_TUTORIAL_KEY = "FILTER_FAVORITE_TUTORIAL";

    public FilterFavoriteTutorialLayout mTutorialLayout;

    public GuideFilterFavoriteTutorialLayout(Context context) {
        this(context, null, 0);
    }

    public GuideFilterFavoriteTutorialLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideFilterFavoriteTutorialLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mTutorialLayout = getTutorialLayout();
        if(mTutorialLayout != null) {
            // The layout is inflated without a root, so any layout_ attributes on its XML root are
            // ignored; these match-parent params and the constraints to all four parent edges
            // stand in for them.
            ConstraintLayout.LayoutParams layoutParams = new Constraints.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.topToTop = LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = LayoutParams.PARENT_ID;
            layoutParams.startToStart = LayoutParams.PARENT_ID;
            layoutParams.endToEnd = LayoutParams.PARENT_ID;

            this.mTutorialLayout.setLayoutParams(layoutParams);
            this.mTutorialLayout.setAlpha(0.0f);
            // This addView goes through onViewAdded, which asks the layout to show right away from
            // the transparent state set just above.
            addView(this.mTutorialLayout);
        }
    }

    @Override
    public void destroy() {
        if (mTutorialLayout != null) {
            mTutorialLayout.destroy();
            // Clearing the field makes the guideline setters no-ops and keeps a second destroy
            // from reaching the child again.
            mTutorialLayout = null;
        }

        super.destroy();
    }

    @Override
    public void onViewAdded(View view) {
        super.onViewAdded(view);

        // Only a tutorial layout child is told to show; any other view that is added is left as it
        // is.
        if (view instanceof FilterFavoriteTutorialLayout) {
            FilterFavoriteTutorialLayout filterFavoriteTutorialLayout = ((FilterFavoriteTutorialLayout) view);
            filterFavoriteTutorialLayout.showHideLayout(true, true);
        }
    }

    public FilterFavoriteTutorialLayout getTutorialLayout() {
        // Inflating with a null root returns the XML root view itself. The cast throws if that
        // root is not a FilterFavoriteTutorialLayout.
        return (FilterFavoriteTutorialLayout) LayoutInflater.from(getContext())
                .inflate(getTutorialLayoutId(), null);
    }

    @Override
    public int getTutorialLayoutId() {
        return GlobalResource.getId("layout", "av_filter_favorite_tutorial");
    }

    @Override
    public void showHideLayout(boolean isShow, boolean isAnimation, boolean option) {
        // The three-argument form always passes 0.6f as the fourth argument.
        showHideLayout(isShow, isAnimation, option, 0.6f);
    }

    public void setHorizontalGuidelineEnd(int y) {
        if(mTutorialLayout != null) {
            mTutorialLayout.setHorizontalGuidelineEnd(y);
        }
    }

    public void setVerticalGuidelineBegin(int x) {
        if(mTutorialLayout != null) {
            mTutorialLayout.setVerticalGuidelineBegin(x);
        }
    }
}
