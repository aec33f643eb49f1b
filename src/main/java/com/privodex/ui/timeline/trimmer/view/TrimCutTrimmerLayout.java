/*
 * Shows a selected time span on a timeline as three tinted background strips under an edge view
 * with handles, and in split mode draws split lines at chosen times. The ruler converts the span's
 * start and duration into pixels; refreshLayout turns those into strip widths and edge paddings,
 * and it runs again on setTimeRange and whenever the layout bounds change. Gestures follow a
 * began, moved, ended order: began caches the current rect and range, moved builds a new range
 * from cached values, clamps it to the first clip of the ruler's track and applies it through
 * setTimeRange. setType switches modes by changing which strips, which edge style and whether the
 * split layout are shown.
 */
package com.privodex.ui.timeline.trimmer.view;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRect;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.timeline.gesture.TimelineGestureManager;
import com.privodex.ui.timeline.trimmer.model.TrimmerTouchPoints;

import java.util.ArrayList;
import java.util.List;

public class TrimCutTrimmerLayout extends TrimmerPlayBarLayout {

    /**
     * Starts as null, so the first setType call from initFinalize passes the "changed" check and
     * applies its visibility setup.
     */
    private Type mType;

    private FrameLayout mSplitLayout;

    /**
     * Pixel width between getStartPoint and getEndPoint, written by refreshLayout and used there
     * as the center strip's width.
     */
    private int mSplitTrimmerWidth; // 실제길이

    /**
     * Parallel lists: entry i of the time list is drawn by entry i of the line list. addSplitLine
     * appends to both and resetSplitLine clears both, and refreshSplitLineView relies on that
     * alignment.
     */
    private List<Time> mSplitTimeList;
    private List<View> mSplitLineViewList;

    /**
     * Indexed by BackgroundPosition ordinal, because initBackgroundViews adds one strip per
     * position in declaration order.
     */
    private List<View> mBackgroundViewList;

    private OnRelayLayoutCallback mOnRelayLayoutCallback;

    /**
     * Gap in pixels between the touch point and the dragged edge, set in trimmerEdgeBegan and
     * reset to 0 in trimmerEdgeEnded.
     */
    private double mCachedCorrectionX = 0;

    //----------------------------------------------------------------------------------------------
    // Class(Enum) :
    //----------------------------------------------------------------------------------------------

    public enum BackgroundPosition {
        /**
         * Declaration order matters: each ordinal is the index of its strip in
         * mBackgroundViewList, and the value count sets how many strips are created.
         */
        LEFT,   // 허용되지 않은 부분
        CENTER, // 분할 될 부분
        RIGHT   // 허용되지 않은 부분
    }

    /**
     * TRIM shows the two outer strips, CUT shows only the center strip with an inverted edge, and
     * SPLIT hides all strips and the edge and keeps the split layout attached.
     */
    public enum Type {
        TRIM,
        CUT,
        SPLIT
    }

    /**
     * OnRelayLayoutCallback
     */
    public interface OnRelayLayoutCallback {
        /**
         * Invoked from onLayout only when the bounds changed, after the strips and split lines
         * have been repositioned, with the same bounds onLayout received.
         */
        void onTrimmerOnLayout(boolean changed, int left, int top, int right, int bottom);
    }

    //----------------------------------------------------------------------------------------------
    // Constructor :
    //----------------------------------------------------------------------------------------------

    public TrimCutTrimmerLayout(Context context) {
        // Uses the edge view's default handle width and then TRIM mode.
        this(context, TrimCutTrimmerEdgeView.defaultHandleWidth());
    }

    public TrimCutTrimmerLayout(Context context, int handleWidth) {
        this(context, handleWidth, Type.TRIM);
    }

    public TrimCutTrimmerLayout(Context context, int handleWidth, Type type) {
        // initFinalize runs after the superclass constructor and needs mEdgeView and the
        // background strips, because setType casts the edge view and changes each strip's
        // visibility.
        super(context, handleWidth);
        initFinalize(type);
    }

    //----------------------------------------------------------------------------------------------
    // Getter :
    //----------------------------------------------------------------------------------------------

    private int getSplitLineWidth() {
        // The same width is used for the line's layout params and for its half-width centering
        // offset, so the line stays centered on its split time.
        return GlobalResource.getPxInt(3);
    }

    private int getSplitGlowLineWidth() {
        // Wider than the split line, so the glow reaches past both sides of it; it is centered
        // with the same half-width offset.
        return GlobalResource.getPxInt(11);
    }

    protected int getTrimBackgroundViewCount() {
        // One strip per BackgroundPosition value, which is three.
        return BackgroundPosition.values().length;
    }

    protected View getBackgroundView(BackgroundPosition position) {
        // Returns null until initBackgroundViews has filled the list; after that the ordinal
        // selects the strip created at that index.
        if (mBackgroundViewList == null || mBackgroundViewList.isEmpty()) {
            return null;
        }

        return mBackgroundViewList.get(position.ordinal());
    }

    protected int getBackgroundColor() {
        // Black at alpha 125 out of 255, so the content below stays visible but dimmed.
        return Color.argb(125, 0, 0, 0);
    }

    /**
     * 최소 길이 초
     */
    @Override
    public double getTrimmerMinimumLimitSeconds() {
        // Only TRIM enforces a minimum span. CUT and SPLIT return 0, so the clamps in
        // trimmerEdgeMoved can produce a zero-length range in those modes.
        if (mType == Type.TRIM) {
            return 0.034;
        }
        return 0;
    }

    public Type getType() {
        return mType;
    }

    public List<Time> getSplitTimeList() {
        return mSplitTimeList;
    }

    public int getEndPoint() {
        // The end is the start pixel plus the duration's pixel width, and each value is truncated
        // to int separately.
        int timeRangeWidth = (int) mRuler.getPointFromSecond(getTimeRange().getDuration().getSeconds());
        return getStartPoint() + timeRangeWidth;
    }

    public int getStartPoint() {
        return (int) mRuler.getPointFromSecond(getTimeRange().getStart().getSeconds());
    }

    public double getCachedCorrectionX() {
        return mCachedCorrectionX;
    }

    //----------------------------------------------------------------------------------------------
    // Init :
    //----------------------------------------------------------------------------------------------
    protected void initFinalize(Type type) {
        // Builds the split layout first, because setType may detach it or clear it.
        initSplitViews();

        // The setSelected override also forces the edge view to be visible.
        setSelected(true);

        // Initialize Type
        if (type == null) {
            // A null type falls back to TRIM.
            type = Type.TRIM;
        }

        setType(type);
    }

    @Override
    protected void initEdgeView(int handleWidth) {
        // Views
        initBackgroundViews();

        // Added after the background strips, so the edge view is drawn above them.
        mEdgeView = new TrimCutTrimmerEdgeView(getContext(), handleWidth);
        mEdgeView.setId(View.generateViewId());
        mBaseLayout.addView(mEdgeView);

        // Constraint Edge View
        ConstraintSet cs = new ConstraintSet();
        // Cloning copies the constraints of every child, so applying the set keeps the existing
        // strips in place.
        cs.clone(mBaseLayout);

        // The edge spans the full width and is pinned to the top. refreshLayout positions its
        // handles through the start and end paddings.
        cs.connect(mEdgeView.getId(), ConstraintSet.START, mBaseLayout.getId(), ConstraintSet.START);
        cs.connect(mEdgeView.getId(), ConstraintSet.END, mBaseLayout.getId(), ConstraintSet.END);
        cs.connect(mEdgeView.getId(), ConstraintSet.TOP, mBaseLayout.getId(), ConstraintSet.TOP);

        cs.applyTo(mBaseLayout);
    }

    protected void initBackgroundViews() {
        mBackgroundViewList = new ArrayList<>();
        for(int i = 0; i < getTrimBackgroundViewCount(); i++) {
            // Width 0 means match constraints here; refreshLayout sets the real width with
            // constrainWidth.
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.MATCH_PARENT);
            View view = new View(getContext());
            view.setId(View.generateViewId());
            // The tag equals the list index, which is the matching BackgroundPosition ordinal.
            view.setTag(i);
            view.setBackgroundColor(getBackgroundColor());
            view.setLayoutParams(params);

            mBaseLayout.addView(view);
            mBackgroundViewList.add(view);
        }
    }

    /**
     * The lists are replaced on every call. The split layout is created once and added to the base
     * layout whenever it has no parent.
     */
    protected void initSplitViews() {
        // Replacing the lists does not remove line views already in the split layout, so the SPLIT
        // branch of setType clears the layout before calling this.
        mSplitTimeList = new ArrayList<>();
        mSplitLineViewList = new ArrayList<>();

        if (mSplitLayout == null) {
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);

            mSplitLayout = new FrameLayout(getContext());
            mSplitLayout.setId(View.generateViewId());
            mSplitLayout.setLayoutParams(params);

            ConstraintSet cs = new ConstraintSet();
            cs.clone(mBaseLayout);

            // Filling the base layout lets split line x values share the base layout's coordinates
            // with the strips and the edge view.
            cs.connect(mSplitLayout.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            cs.connect(mSplitLayout.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            cs.connect(mSplitLayout.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            cs.connect(mSplitLayout.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

            cs.applyTo(mBaseLayout);
        }

        // Re-attaches the layout after removeSplitView has detached it in TRIM or CUT mode.
        if (mSplitLayout.getParent() == null) {
            mBaseLayout.addView(mSplitLayout);
        }
    }

    //----------------------------------------------------------------------------------------------
    // Override : View Life Cycle
    //----------------------------------------------------------------------------------------------

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The superclass runs first so that getMeasuredWidth is current when refreshLayout sizes
        // the right strip.
        super.onLayout(changed, left, top, right, bottom);

        // Runs only when the bounds changed. refreshLayout ends with requestLayout, so an
        // unconditional call would request another pass on every layout.
        if (changed) {
            refreshLayout();
            refreshSplitLineView();

            if ( mOnRelayLayoutCallback != null ) {
                mOnRelayLayoutCallback.onTrimmerOnLayout( changed, left, top, right, bottom );
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // Methods :
    //----------------------------------------------------------------------------------------------

    @Override
    public void refreshLayout() {

        // Example: start 100 px, end 400 px, ruler length 1000 and handle 20 give a left strip 100
        // px wide at margin 20, a center strip 300 px wide, and edge paddings of 100 and 600.
        int startPoint = getStartPoint();
        int endPoint = getEndPoint();

        // Width of the selected span in ruler pixels.
        mSplitTrimmerWidth = endPoint - startPoint;

        View backgroundLeftView = getBackgroundView(BackgroundPosition.LEFT);
        View backgroundCenterView = getBackgroundView(BackgroundPosition.CENTER);
        View backgroundRightView = getBackgroundView(BackgroundPosition.RIGHT);

        TrimCutTrimmerEdgeView edgeView = (TrimCutTrimmerEdgeView) mEdgeView;
        edgeView.setStartPadding(startPoint);
        // The end padding is the ruler length minus the end pixel, so the right handle sits at the
        // span's end.
        edgeView.setEndPadding((int) (mRuler.getTotalLength() - endPoint));

        // Constraint
        ConstraintSet cs = new ConstraintSet();
        cs.clone(mBaseLayout);

        // Both outer strips are inset by one handle width, which puts ruler pixel 0 just after the
        // left handle. The split lines and the touch conversions use the same offset.
        cs.connect(backgroundLeftView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, edgeView.getHandleWidth());
        cs.connect(backgroundLeftView.getId(), ConstraintSet.END, backgroundCenterView.getId(), ConstraintSet.START);
        cs.connect(backgroundLeftView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        cs.connect(backgroundLeftView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        cs.constrainWidth(backgroundLeftView.getId(), startPoint);

        cs.connect(backgroundCenterView.getId(), ConstraintSet.START, backgroundLeftView.getId(), ConstraintSet.END);
        cs.connect(backgroundCenterView.getId(), ConstraintSet.END, backgroundRightView.getId(), ConstraintSet.START);
        cs.connect(backgroundCenterView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        cs.connect(backgroundCenterView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        cs.constrainWidth(backgroundCenterView.getId(), mSplitTrimmerWidth);

        cs.connect(backgroundRightView.getId(), ConstraintSet.START, backgroundCenterView.getId(), ConstraintSet.END);
        cs.connect(backgroundRightView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, edgeView.getHandleWidth());
        cs.connect(backgroundRightView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        cs.connect(backgroundRightView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        // Continuing the example with a measured width of 1040, this is 1040 - 400 - 2*20 = 600,
        // the ruler pixels left after the end.
        cs.constrainWidth(backgroundRightView.getId(), getMeasuredWidth() - endPoint - edgeView.getHandleWidth() * 2);

        cs.applyTo(mBaseLayout);
        // Asks for a new layout pass so the applied constraints take effect.
        requestLayout();
    }

    public void refreshSplitLineView() {

        int splitLineWidth = getSplitLineWidth();
        // Places each line from its stored time, not from its original x, so the lines follow the
        // ruler's current scale after a layout change.
        for(int i = 0; i < mSplitTimeList.size(); i++) {
            // This offset is the handle width, as used in addSplitLine, e.g. a handle of 20 gives
            // 20. The line's left edge is moved back by half its width so its center sits on the
            // split time: a point of 150 with a 3 px line gives 150 + 20 - 1.5 = 168.5.
            float defaultX = getHandleWidth();
            float totalX = (float) mRuler.getPointFromSecond(mSplitTimeList.get(i).getSeconds());
            float viewX = totalX + defaultX - splitLineWidth * 0.5f;

            // Assumes the line at index i belongs to the time at index i.
            mSplitLineViewList.get(i).setX(viewX);
        }
    }


    public void addSplitLine(float x) {
        // x is a ruler pixel without the handle offset. It is stored as a time so
        // refreshSplitLineView can later recompute the position.
        double second = mRuler.getSecondFromPoint(x);
        Time splitTime = new Time(second);
        mSplitTimeList.add(splitTime);

        // GlowView
        int glowWidth = getSplitGlowLineWidth();
        FrameLayout.LayoutParams glowParams = new FrameLayout.LayoutParams(glowWidth, FrameLayout.LayoutParams.MATCH_PARENT);

        ImageView glowView = new ImageView(getContext());
        // Starts fully transparent and is faded in by the animation below.
        glowView.setAlpha(0);
        glowView.setImageDrawable(GlobalResource.getDrawable("trim_split_glow"));
        glowView.setLayoutParams(glowParams);
        // Centered on the same point as the line: with handle 20, x 150 and glow width 11 the left
        // edge is 20 + 150 - 5.5 = 164.5.
        glowView.setX(getHandleWidth() + x - glowWidth / 2f);
        mSplitLayout.addView(glowView);

        // LineView
        int lineWidth = getSplitLineWidth();

        // control view
        float cropViewPositionX = x + getHandleWidth() - lineWidth / 2f;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(lineWidth, FrameLayout.LayoutParams.MATCH_PARENT);

        // add view
        TrimSplitDotLineView splitLineView = new TrimSplitDotLineView(getContext());
        splitLineView.setAlpha(0);
        splitLineView.setX(cropViewPositionX);
        splitLineView.setLayoutParams(params);
        requestLayout();

        // Appended right after its time, which keeps both lists index-aligned.
        mSplitLineViewList.add(splitLineView);
        mSplitLayout.addView(splitLineView);

        // Fade in the line and glow, then fade out and remove the glow
        GlobalAnimator.animateViews(0.2f, new GlobalAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhList, List<Animator> totalAnimatorList) {
                vvhList.add(GlobalAnimator.getVVH(splitLineView, GlobalAnimator.getAlphaHolder(1)));
                vvhList.add(GlobalAnimator.getVVH(glowView, GlobalAnimator.getAlphaHolder(1)));
            }
        }, () -> {
            // The glow starts fading out only after both fade-ins have finished. It is then
            // removed, and the line stays.
            GlobalAnimator.animateView(glowView, 0.2f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> vphs) {
                    vphs.add(GlobalAnimator.getAlphaHolder(0));
                }
            }, () -> {
                // Only the split layout holds the glow, so no list needs updating.
                mSplitLayout.removeView(glowView);
            });
        });
    }

    /**
     * Also removes glows whose animation is still running. The split layout itself stays attached.
     */
    public void resetSplitLine() {
        mSplitTimeList.clear();
        mSplitLineViewList.clear();
        mSplitLayout.removeAllViews();
    }

    //----------------------------------------------------------------------------------------------
    // Implements : Cache Watcher
    //----------------------------------------------------------------------------------------------
    @Override
    public void cache() {
        // The cached rect covers the span's pixel range at full height, and the time range is
        // copied from mItem's current range.
        int startPoint = getStartPoint();
        int endPoint = getEndPoint();

        mCacheRect = new AGRect(startPoint, 0, endPoint, getMeasuredHeight());
        // Each edge gesture caches here in trimmerEdgeBegan, and trimmerEdgeMoved reads the cached
        // range as its fixed reference.
        mCacheTimeRange = new TimeRange(mItem.getTimeRange());
    }

    //----------------------------------------------------------------------------------------------
    // Setter :
    //----------------------------------------------------------------------------------------------

    /**
     * Set : Item TimeRage
     */
    @Override
    public void setTimeRange(TimeRange timeRange) {
        // Every gesture move ends here, so each adjusted range immediately rebuilds the strip
        // constraints.
        super.setTimeRange(timeRange);

        // Resize
        refreshLayout();
    }

    public void setOnRelayLayoutCallback(OnRelayLayoutCallback callback) {
        mOnRelayLayoutCallback = callback;
    }

    public void setType(Type type) {
        // Setting the same type does nothing, so repeated calls do not discard split lines.
        if (mType != type) {

            mType = type;
            TrimCutTrimmerEdgeView edgeView = (TrimCutTrimmerEdgeView) mEdgeView;

            if (mType == Type.CUT) {
                edgeView.setVisibility(View.VISIBLE);
                edgeView.setEdgeViewType(TrimCutTrimmerEdgeView.EdgeViewType.INVERT);

                getBackgroundView(BackgroundPosition.LEFT).setVisibility(INVISIBLE);
                getBackgroundView(BackgroundPosition.RIGHT).setVisibility(INVISIBLE);
                getBackgroundView(BackgroundPosition.CENTER).setVisibility(VISIBLE);

                // Detaching keeps the split layout's children, and choosing SPLIT later clears
                // them.
                removeSplitView();

            } else if (mType == Type.SPLIT) {
                // Hidden in this mode, but setSelected makes it visible again whenever it is
                // called.
                edgeView.setVisibility(INVISIBLE);
                edgeView.setEdgeViewType(TrimCutTrimmerEdgeView.EdgeViewType.SPLIT);

                getBackgroundView(BackgroundPosition.LEFT).setVisibility(INVISIBLE);
                getBackgroundView(BackgroundPosition.RIGHT).setVisibility(INVISIBLE);
                getBackgroundView(BackgroundPosition.CENTER).setVisibility(INVISIBLE);

                // Clears the old lines and glows before initSplitViews replaces the lists, so
                // views and list entries stay in step. That call also re-attaches the layout.
                mSplitLayout.removeAllViews();
                initSplitViews();

            } else {
                edgeView.setVisibility(View.VISIBLE);
                edgeView.setEdgeViewType(TrimCutTrimmerEdgeView.EdgeViewType.NORMAL);

                getBackgroundView(BackgroundPosition.LEFT).setVisibility(VISIBLE);
                getBackgroundView(BackgroundPosition.RIGHT).setVisibility(VISIBLE);
                getBackgroundView(BackgroundPosition.CENTER).setVisibility(View.INVISIBLE);

                removeSplitView();
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // Edge View는 선택 여부와 관계없이 항상 보이게 유지
        mEdgeView.setVisibility(View.VISIBLE);
    }

    //----------------------------------------------------------------------------------------------
    // Methods :
    //----------------------------------------------------------------------------------------------

    /**
     * Split 뷰 제거
     */
    protected void removeSplitView() {
        // Does nothing if the split layout was never built. Otherwise it detaches the layout from
        // whatever parent holds it.
        if (mSplitLayout != null) {
            if (mSplitLayout.getParent() != null) {
                ((ViewGroup) mSplitLayout.getParent()).removeView(mSplitLayout);
            }
        }
    }

    public void trimmerEdgeBegan(TrimmerLayout bedLayout, TrimmerTouchPoints touchPoints, TrimmerEdgeView.Position position) {
        // Caching first means the cached range seen by trimmerEdgeMoved is the range at the start
        // of the gesture.
        cache();
        AGPointF point = TimelineGestureManager.manager().getLocalPointF(touchPoints.getPoint(), this);

        if ( position == TrimmerEdgeView.Position.RIGHT ){
            // Example: end pixel 400, handle 20 and touch x 415 give a correction of 5, the
            // finger's offset from the edge line.
            mCachedCorrectionX = ( getEndPoint() + bedLayout.getHandleWidth() - point.x );
        } else {
            mCachedCorrectionX = ( getStartPoint() + bedLayout.getHandleWidth() - point.x );
        }
    }

    public void trimmerEdgeMoved(TrimmerLayout bedLayout, AGPointF point, TrimmerEdgeView.Position position) {
        // One end follows the touch and the other end is taken from the cache. Subtracting the
        // handle width turns a layout x into a ruler pixel, for example 320 - 20 = 300.
        TimeRange cacheTimeRange = getCacheTimeRange();
        TimeRange newTimeRange = new TimeRange();

        if (position == TrimmerEdgeView.Position.RIGHT) {

            double changedSecondEnd = mRuler.getSecondFromPoint((double) point.x - bedLayout.getHandleWidth());
            Time newTimeEnd = cacheTimeRange.getStart();
            Time changedTimeEnd = new Time(changedSecondEnd);

            newTimeRange.setStart(newTimeEnd);
            newTimeRange.setEnd(changedTimeEnd);
        } else {

            double changedSecondStart = mRuler.getSecondFromPoint((double) point.x - bedLayout.getHandleWidth());
            Time changedTimeStart = new Time(changedSecondStart);
            Time cacheEndTime = cacheTimeRange.getEnd();

            newTimeRange.setStart(changedTimeStart);
            newTimeRange.setEnd(cacheEndTime);
        }

        // 시작점이 클립 시작점보다 작을 때
        TimeRange itemTimeRange = mRuler.getTrack().getFirstClip().getTimeRange();
        if (newTimeRange.getStart().compareTo(itemTimeRange.getStart()) < 0) {
            newTimeRange.setStart(itemTimeRange.getStart());
            newTimeRange.setEnd(cacheTimeRange.getEnd());

        } else if (newTimeRange.getStart().compareTo(cacheTimeRange.getEnd()) > 0) {
            Time min = new Time(getTrimmerMinimumLimitSeconds());
            newTimeRange.setStart(cacheTimeRange.getEnd().subtract(min));
            newTimeRange.setEnd(cacheTimeRange.getEnd());

        } else if (newTimeRange.getStart().compareTo(itemTimeRange.getEnd()) > 0) {
            Time min = new Time(getTrimmerMinimumLimitSeconds());
            newTimeRange.setStart(itemTimeRange.getEnd().subtract(min));
            newTimeRange.setEnd(itemTimeRange.getEnd());
        }

        // 끝점이 클립 끝점보다 클 때
        if (newTimeRange.getEnd().compareTo(itemTimeRange.getEnd()) > 0) {
            newTimeRange.setStart(cacheTimeRange.getStart());
            newTimeRange.setEnd(itemTimeRange.getEnd());

        } else if (newTimeRange.getEnd().compareTo(cacheTimeRange.getStart()) < 0) {
            Time min = new Time(getTrimmerMinimumLimitSeconds());
            newTimeRange.setStart(cacheTimeRange.getStart());
            newTimeRange.setEnd(cacheTimeRange.getStart().add(min));

        } else if (newTimeRange.getEnd().compareTo(itemTimeRange.getStart()) < 0) {
            Time min = new Time(getTrimmerMinimumLimitSeconds());
            newTimeRange.setStart(itemTimeRange.getStart());
            newTimeRange.setEnd(itemTimeRange.getStart().add(min));
        }

        // Set Adjusted TimeRange
        setTimeRange(newTimeRange);
    }

    public void trimmerEdgeEnded(TrimmerLayout bedLayout, TrimmerTouchPoints touchPoints, TrimmerEdgeView.Position position) {
        // Only the correction is reset. The cached range stays until the next cache call.
        mCachedCorrectionX = 0;
    }

    public void trimmerDragMoved(TrimmerLayout bedLayout, AGPointF point) {

        // The duration comes from bedLayout's cache, filled in trimmerDragBegan, so the span keeps
        // its length for the whole drag.
        Time cacheDuration = bedLayout.getCacheTimeRange().getDuration();

        TimeRange newTimeRange = getTimeRange();
        // point.x is converted to a time and added to the current start, not the cached one, so
        // each call shifts the range from where the previous call left it.
        Time distance = mRuler.getTimeFromPoint(point.x);

        Time addTime = newTimeRange.getStart().add(distance);

        TimeRange newCreateTimeRange = new TimeRange(addTime, cacheDuration);

        // 첫 클립의 타임 범위
        TimeRange clipTimeRange = mRuler.getTrack().getFirstClip().getTimeRange();

        // 시작점이 클립 시작점보다 작을 때
        if (newCreateTimeRange.getStart().compareTo(clipTimeRange.getStart()) < 0) {
            newCreateTimeRange.setStart(clipTimeRange.getStart());
            newCreateTimeRange.setDuration(cacheDuration);

            // 끝점이 클립 끝점보다 클 때
        } else if (newCreateTimeRange.getEnd().compareTo(clipTimeRange.getEnd()) > 0) {
            newCreateTimeRange.setStart(clipTimeRange.getEnd().subtract(cacheDuration));
            newCreateTimeRange.setDuration(cacheDuration);
        }

        // Set Adjusted TimeRange
        setTimeRange(newCreateTimeRange);
    }

    public void trimmerDragBegan(TrimmerLayout bedLayout, TrimmerTouchPoints touchPoints) {
        // Caches on bedLayout rather than on this view, because trimmerDragMoved reads the
        // duration from bedLayout.
        bedLayout.cache();
    }

    public void trimmerDragEnded(TrimmerLayout bedLayout, TrimmerTouchPoints touchPoints) {

    }

}
