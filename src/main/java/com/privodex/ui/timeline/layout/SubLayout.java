/*
 * Hosts the sub-track area: a vertical ScrollView, registered with TimelineScrollViewManager, that
 * contains a SubContentLayout owning the track layouts and trimmers. Track and trimmer operations
 * and the ruler are forwarded to the content layout, and trimmers are placed by their item's track
 * index. refreshScroll refreshes only trimmers whose frame meets this view's visible rect, while
 * showHideTrimmerLayoutContent applies to all of them.
 */
package com.privodex.ui.timeline.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.GlobalResource;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.ui.ScrollView;
import com.privodex.ui.timeline.gesture.TimelineGestureListener;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.model.SubTrackManager;
import com.privodex.ui.timeline.model.TimelineRuler;
import com.privodex.ui.timeline.model.TimelineScrollViewManager;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;
import com.privodex.util.PositionUtil;

import java.util.ArrayList;

public class SubLayout extends TrackLayout {

    private ScrollView mScrollView;
    private SubContentLayout mContentLayout;

    public SubLayout(Context context) {
        super(context);
        init(null);
        // The scroll view must exist first, because initContentView adds the content layout into
        // it.
        initScrollView();
        initContentView();

        TimelineScrollViewManager.manager().setVerticalScrollView(mScrollView);
    }

    public static int defaultHandleWidth() {
        // Its own handle width, 12 converted to pixels by GlobalResource.getPxInt, unlike
        // RulerLayout, which takes TrimmerEdgeView's width.
        return GlobalResource.getPxInt(12.0F);
    }

    private void initScrollView() {
        mScrollView = new ScrollView(getContext());
        mScrollView.setId(View.generateViewId());
        // Fill-viewport stretches a short content layout to the scroll view's height, and
        // over-scroll is disabled.
        mScrollView.setFillViewport(true);
        mScrollView.setOverScrollMode(OVER_SCROLL_NEVER);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mScrollView.setLayoutParams(params);

        addView(mScrollView);
    }

    private void initContentView() {
        mContentLayout = new SubContentLayout(getContext());
        mContentLayout.setId(View.generateViewId());

        // Wrap-content height lets the content grow with its tracks and scroll vertically.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mContentLayout.setLayoutParams(params);

        mScrollView.addView(mContentLayout);
    }

    public SubContentLayout getContentLayout() {
        return mContentLayout;
    }

    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);
    }

    public void destroy() {
        // After destroy, the null-checked methods return false or do nothing. setRuler,
        // getTimelineGestureListener, refreshScroll and showHideTrimmerLayoutContent read
        // mContentLayout unchecked, so they must run before destroy.
        if (mContentLayout != null) {
            mContentLayout.destroy();
            mContentLayout = null;
        }
    }

    private boolean testBackgroundColor = false;
    public void setTestBackgroundColor(boolean set) {

        testBackgroundColor = set;

        // Only true has an effect; false records the flag but leaves the colours as they were.
        if (testBackgroundColor) {
            setBackgroundColor(Color.BLUE);
            mContentLayout.setTestBackgroundColor(set);
        }

    }

    @Override
    public void setRuler(TimelineRuler ruler) {
        // Forwards to the content layout without calling super, so this layout's own mRuler is not
        // set here.
        mContentLayout.setRuler(ruler);
    }

    @Override
    public void setTrack(MultiTrack track) {
        super.setTrack(track);
    }

    public void addTrackLayoutLast() {
        if (mContentLayout != null) {
            mContentLayout.addTrackLayoutLast();
        }
    }

    public boolean removeTrackLayout(Integer trackIndex) {
        if (mContentLayout != null) {
            return mContentLayout.removeTrackLayout(trackIndex);
        }
        return false;
    }

    public boolean removeTrackLayoutLast() {
        if (mContentLayout != null) {
            return mContentLayout.removeTrackLayoutLast();
        }
        return false;
    }

    public boolean addTrimmer(TimelineItem item) {
        if (mContentLayout != null) {
            // The item's track index chooses which track layout receives the trimmer. Returns
            // false once destroyed; otherwise returns whatever the content layout returns.
            return mContentLayout.addTrimmer(item, item.getTrackIndex());
        }
        return false;
    }

    public boolean removeTrimmer(TimelineItem item) {
        if (mContentLayout != null) {
            return mContentLayout.removeTrimmer(item, item.getTrackIndex());
        }
        return false;
    }

    public void measureContentLayout() {
    }

    public TimelineGestureListener getTimelineGestureListener() {
        return mContentLayout.getGestureListener();
    }

    public void refreshScroll() {

        Rect visibleRect = new Rect();
        // The visible part of this layout in its own coordinates, compared below with each
        // trimmer's rect on its parent.
        this.getLocalVisibleRect(visibleRect);

        SubTrackManager trackManager = mContentLayout.getTrackManager();
        if (trackManager != null) {
            ArrayList<TrimmerLayout> trimmers = trackManager.getTrimmers();
            for (int i = 0; i < trimmers.size(); i++) {

                TrimmerLayout trimmer = trimmers.get(i);
                Rect frame = PositionUtil.getRectOnParent(trimmer);

                // Rect.intersect also shrinks frame to the overlap, which affects nothing else
                // because frame is rebuilt for each trimmer.
                boolean isIntersect = frame.intersect(visibleRect);
                if (isIntersect) {
                    trimmer.refreshScroll();
                }

            }
        }

    }

    public void showHideTrimmerLayoutContent(boolean isShow) {

        Rect visibleRect = new Rect();
        this.getLocalVisibleRect(visibleRect);

        SubTrackManager trackManager = mContentLayout.getTrackManager();
        if (trackManager != null) {
            ArrayList<TrimmerLayout> trimmers = trackManager.getTrimmers();
            for (int i = 0; i < trimmers.size(); i++) {
                TrimmerLayout trimmer = trimmers.get(i);
                trimmer.showHideContentLayout(isShow);
            }
        }

    }

}
