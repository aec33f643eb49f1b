/*
 * Shows a music clip's selected span inside its full original length as a trimmer. Seconds map
 * linearly onto the measured width minus two handle widths, scaled by the original range's
 * duration. refreshLayout turns the current time range into edge-layout paddings and into the
 * widths of three dimming views (left, center, right) in mBaseLayout, and it runs on each
 * setTimeRange and on each layout change. Drag and edge gestures run in a began/moved/ended order:
 * began calls cache() to freeze the starting range, moved builds a new range from that cache and
 * clamps it to the original range, and ended restores the handle scale. setOriginalTimeRange must
 * be called before any point conversion, since that math divides by its duration.
 */
package com.privodex.ui.timeline.trimmer.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Constraints;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRect;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.trimmer.layout.TrimmerMusicContentLayout;
import com.privodex.ui.timeline.trimmer.layout.TrimmerMusicEdgeLayout;
import com.privodex.ui.timeline.trimmer.model.TrimmerTouchPoints;

import java.util.ArrayList;
import java.util.List;

public class TrimmerMusicDetailLayout extends TrimmerPlayBarLayout {

    protected TrimmerMusicEdgeLayout mMusicEdgeLayout;
    /**
     * Pixel offset from the touch x to the grabbed edge's x, set in trimmerEdgeBegan and reset to
     * 0 in trimmerEdgeEnded; it is exposed through getCachedCorrectionX.
     */
    private double mCachedCorrectionX = 0;
    /**
     * Full span the music can be trimmed within. It is the denominator of every point/second
     * conversion and the clamping bound for drags, so it must be set before the layout is measured
     * or dragged.
     */
    private TimeRange mOriginalTimeRange;

    /**
     * Dimming views indexed by BackgroundPosition ordinal; null until initBackgroundViews runs.
     */
    private List<View> mBackgroundViewList;

    public TrimmerMusicDetailLayout(Context context) {
        super(context);
    }

    public TrimmerMusicDetailLayout(Context context, int cornerRadius) {
        super(context, cornerRadius);
    }

    public TrimmerMusicDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrimmerMusicDetailLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void cache() {
        int screenSize = getStartPoint();
        int screenEndSize = getEndPoint();
        mCacheRect = new AGRect(screenSize, 0, screenEndSize, getMeasuredHeight());
        mCacheTimeRange = new TimeRange(mItem.getTimeRange());
    }

    @Override
    public int getTrimmerContentLayoutId() {
        return GlobalResource.getId("layout", "av_editor_music_trimmer_content_layout");
    }

    @Override
    public TrimmerMusicContentLayout getContentLayout() {
        return (TrimmerMusicContentLayout) mContentLayout;
    }

    @Override
    public AGRect getLeftEdgeRect(float margin) {
        return getScaledEdgeRect(margin, mMusicEdgeLayout.getLeftEdgeLocalRect());
    }

    @Override
    public AGRect getRightEdgeRect(float margin) {
        return getScaledEdgeRect(margin, mMusicEdgeLayout.getRightEdgeLocalRect());
    }

    @Override
    public ConstraintLayout.LayoutParams getOverlayLayoutParams() {
        // Zero-sized params that only carry top and bottom margins of 1f passed through
        // GlobalResource.getPxInt; initBackgroundViews copies these margins so the dimming views
        // line up vertically with the overlay.
        Constraints.LayoutParams params = new Constraints.LayoutParams(0, 0);
        params.topMargin = GlobalResource.getPxInt(1f);
        params.bottomMargin = GlobalResource.getPxInt(1f);
        return params;
    }

    public int getStartPoint() {

        // Pixel position of the range start within the usable width, truncated toward zero by the
        // int cast.
        double startPointX = getPointFromSeconds(getTimeRange().getStart().getSeconds());
        return (int) startPointX;
    }

    public int getEndPoint() {

        // The end is derived as start plus duration, then converted the same way as the start.
        double endPointX = getPointFromSeconds(getTimeRange().getStart()
                .add(getTimeRange().getDuration()).getSeconds());

        return (int) endPointX;
    }

    public double getCachedCorrectionX() {
        return mCachedCorrectionX;
    }

    /**
     * Converts seconds to pixels as a ratio of the original duration applied to the usable width.
     * Example: measured width 1000, handle width 20 and original duration 100 s give 960 usable
     * pixels, so 25 s maps to 0.25 × 960 = 240.
     */
    public double getPointFromSeconds(double duration) {
        if (getTimeRange() == null) {
            return 0f;
        }

        double pointPosRatio = duration / getOriginalTimeRange().getDuration().getSeconds();
        return (getMeasuredWidth() - (getHandleWidth() * 2)) * pointPosRatio;
    }

    /**
     * Inverse of getPointFromSeconds: with the same 960 usable pixels and 100 s original duration,
     * 240 px gives 25 s. Used both for absolute edge positions and for relative drag distances.
     */
    public double getSecondFromPoint(double pointX) {
        if (getTimeRange() == null) {
            return 0;
        }

        double pointPosRatio = pointX / (getMeasuredWidth() - (getHandleWidth() * 2));
        return getOriginalTimeRange().getDuration().getSeconds() * pointPosRatio;
    }

    @Override
    protected Drawable getBackgroundDrawable(){
        return GlobalResource.getDrawable("av_music_gradient_drawable");
    }

    /**
     * Semi-transparent black (alpha 125 of 255) drawn by each dimming view.
     */
    protected int getBackgroundColor(){
        return Color.argb(125, 0, 0, 0);
    }

    protected int getTrimBackgroundViewCount(){
        // One view per BackgroundPosition constant, so each ordinal is a valid list index.
        return BackgroundPosition.values().length;
    }

    @Override
    protected void init(AttributeSet attrs, int defStyleAttr) {
        super.init(attrs, defStyleAttr);

        // setSelected is overridden below to only store the flag.
        setSelected(true);

        // Keeps the handles drawn above the other children of mBaseLayout, such as the dimming
        // views.
        mMusicEdgeLayout.bringToFront();

        // Clipping is turned off on each enclosing layer so content extending past a parent's
        // bounds, such as handles enlarged by setHandleScale, is still drawn.
        setClipChildren(false);
        mWrapLayout.setClipChildren(false);
        mWrapLayout.setClipToPadding(false);

        mBaseLayout.setClipChildren(false);
        mBaseLayout.setClipToOutline(false);
        mBaseLayout.setClipToPadding(false);

        mMusicEdgeLayout.setClipChildren(false);
        mMusicEdgeLayout.setClipToOutline(false);
        mMusicEdgeLayout.setClipToPadding(false);

        // These views come from initBackgroundViews; getBackgroundView returns null if the list
        // isn't built yet, so the overlay must be initialised before this point. Only the side
        // regions are shown; the center stays invisible but still takes its width in the
        // constraint chain.
        View backgroundViewLeft = getBackgroundView(BackgroundPosition.LEFT);
        View backgroundViewRight = getBackgroundView(BackgroundPosition.RIGHT);
        View backgroundViewCenter = getBackgroundView(BackgroundPosition.CENTER);
        backgroundViewLeft.setVisibility(VISIBLE);
        backgroundViewRight.setVisibility(VISIBLE);
        backgroundViewCenter.setVisibility(INVISIBLE);
    }

    protected View getBackgroundView(BackgroundPosition position){
        // Returns null when the views haven't been created; otherwise indexes by ordinal, which
        // relies on the list being filled in LEFT, CENTER, RIGHT order.
        if (mBackgroundViewList == null || mBackgroundViewList.isEmpty()) {
            return null;
        }
        return  mBackgroundViewList.get(position.ordinal());
    }

    @Override
    protected void initEdgeView(int cornerRadius) {
        super.initEdgeView(cornerRadius);

        // The inherited edge view is hidden but kept; setBorderLength still updates it alongside
        // the music edge layout.
        mEdgeView.setVisibility(View.GONE);

        mMusicEdgeLayout = new TrimmerMusicEdgeLayout(getContext(), cornerRadius);
        mBaseLayout.addView(mMusicEdgeLayout);
        // Width 0 with start/end constraints makes the edge layout span mBaseLayout's width; the
        // top/bottom constraints center it vertically at its wrapped height.
        ConstraintLayout.LayoutParams musicEdgeLayoutParams = new Constraints.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        musicEdgeLayoutParams.startToStart = mBaseLayout.getId();
        musicEdgeLayoutParams.endToEnd = mBaseLayout.getId();
        musicEdgeLayoutParams.topToTop = mBaseLayout.getId();
        musicEdgeLayoutParams.bottomToBottom = mBaseLayout.getId();
        mMusicEdgeLayout.setLayoutParams(musicEdgeLayoutParams);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Widths and paddings depend on the measured width, so they are recomputed only when the
        // bounds change.
        if(changed){
            refreshLayout();
        }
    }

    @Override
    public void refreshLayout() {
        int startPoint = getStartPoint();
        int endPoint = getEndPoint();

        View backgroundLeft = getBackgroundView(BackgroundPosition.LEFT);
        View backgroundRight = getBackgroundView(BackgroundPosition.RIGHT);
        View backgroundCenter = getBackgroundView(BackgroundPosition.CENTER);

        mMusicEdgeLayout.setStartPadding(startPoint);
        mMusicEdgeLayout.setEndPadding((int) (getPointFromSeconds(getOriginalTimeRange().getDuration().getSeconds()) - endPoint));
        int backWidthLeft = Math.max(startPoint - getHandleWidth(), 0);
        int backWidthRight = getMeasuredWidth() - (getHandleWidth() * 2) - getEndPoint();
        int backWidthCenter = getMeasuredWidth() - (getHandleWidth() * 2) - backWidthRight - backWidthLeft;

        /**
         * Constraint Layout 의 뷰 배치를 변경해 준다.
         */
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning keeps the constraints of every other child of mBaseLayout; only the three
        // dimming views are rewired below before applyTo writes the set back.
        constraintSet.clone(mBaseLayout);

        // The left and right views are inset by the handle width from the parent's sides and
        // chained through the center view, so the three widths add up to the usable width.
        constraintSet.connect(backgroundLeft.getId(), ConstraintSet.START, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.START, getHandleWidth());
        constraintSet.connect(backgroundLeft.getId(), ConstraintSet.END, backgroundCenter.getId(), ConstraintSet.START);
        constraintSet.connect(backgroundLeft.getId(), ConstraintSet.TOP, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(backgroundLeft.getId(), ConstraintSet.BOTTOM, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.constrainWidth(backgroundLeft.getId(), backWidthLeft);

        constraintSet.connect(backgroundCenter.getId(), ConstraintSet.START, backgroundLeft.getId(), ConstraintSet.END);
        constraintSet.connect(backgroundCenter.getId(), ConstraintSet.END, backgroundRight.getId(), ConstraintSet.START);
        constraintSet.connect(backgroundCenter.getId(), ConstraintSet.TOP, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(backgroundCenter.getId(), ConstraintSet.BOTTOM, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.constrainWidth(backgroundCenter.getId(), backWidthCenter);

        constraintSet.connect(backgroundRight.getId(), ConstraintSet.START, backgroundCenter.getId(), ConstraintSet.END);
        constraintSet.connect(backgroundRight.getId(), ConstraintSet.END, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.END, getHandleWidth());
        constraintSet.connect(backgroundRight.getId(), ConstraintSet.TOP, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(backgroundRight.getId(), ConstraintSet.BOTTOM, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.constrainWidth(backgroundRight.getId(), backWidthRight);

        constraintSet.applyTo(mBaseLayout);
    }

    @Override
    public void setTimeRange(TimeRange timeRange) {
        super.setTimeRange(timeRange);
        // Redraws paddings and dimming widths at once; the drag and edge handlers rely on this to
        // show each new range.
        refreshLayout();

    }

    @Override
    public TimeRange getTimeRange() {
        // With no item an empty range is returned, so the start/end point math can run before
        // setItem.
        if (mItem == null) {
            return TimeRange.zero();
        }
        return super.getTimeRange();
    }

    @Override
    public void setItem(TimelineItem item) {
        super.setItem(item);

        TrimmerMusicContentLayout contentLayout = getContentLayout();
        if (contentLayout != null) {
            contentLayout.setItem(item);
        }
    }

    @Override
    public boolean isEnableEdgeHandle() {
        return mMusicEdgeLayout.isEnableEdgeHandle();
    }

    @Override
    public void setBorderLength(int length) {
        mEdgeView.setBoxLineWidth(length);
        mMusicEdgeLayout.setBoxLineWidth(length);
    }


    @Override
    protected void initOverlayLayout() {
        super.initOverlayLayout();
        mOverlayLayout.setBackground(getBackgroundDrawable());
        initBackgroundViews();
    }

    protected void initBackgroundViews(){
        // Each call builds a fresh list and adds new views to mBaseLayout.
        mBackgroundViewList = new ArrayList<>();

        ConstraintLayout.LayoutParams overlayLayoutParams = getOverlayLayoutParams();
        for(int i = 0 ; i < getTrimBackgroundViewCount() ; i ++){
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.MATCH_PARENT);
            params.topMargin = overlayLayoutParams.topMargin;
            params.bottomMargin = overlayLayoutParams.bottomMargin;

            View backgroundView = new View(getContext());
            // A generated id is needed because refreshLayout's ConstraintSet connects views by id;
            // the tag records the view's index.
            backgroundView.setId(View.generateViewId());
            backgroundView.setTag(i);
            backgroundView.setBackgroundColor(getBackgroundColor());
            backgroundView.setLayoutParams(params);
            mBaseLayout.addView(backgroundView);
            mBackgroundViewList.add(backgroundView);
        }
    }

    public TimeRange getOriginalTimeRange() {
        return mOriginalTimeRange;
    }

    public void setOriginalTimeRange(TimeRange originalTimeRange) {
        this.mOriginalTimeRange = originalTimeRange;
    }

    @Override
    public void setSelected(boolean selected) {
        // Stores the flag only; the base View selection state and its redraw are not touched.
        this.mSelected = selected;
    }

    @Override
    public AGRect getScaledLeftEdgeRect() {
        // Both scaled edge rects use a fixed margin of 2f.
        return getLeftEdgeRect(2f);
    }

    @Override
    public AGRect getScaledRightEdgeRect() {
        return getRightEdgeRect(2f);
    }

    public void trimmerDragBegan(TrimmerLayout layout, TrimmerTouchPoints points) {

        // Caches on the layout passed in, whose cached range trimmerDragMoved reads back; the
        // handles grow to 1.1× while dragging.
        layout.cache();
        mMusicEdgeLayout.setHandleScale(1.1f, 1.1f, true);
    }

    public void trimmerDragMoved(TrimmerLayout layout, TrimmerTouchPoints points) {

        AGPointF distancePoint = points.getDistance();
        // A zero move leaves the range unchanged, so the update and relayout are skipped.
        if (distancePoint.x == 0 && distancePoint.y == 0) {
            return;
        }

        // 움직일 타임레인지 계산.
        TimeRange timeRange = layout.getCacheTimeRange();
        TimeRange setTimeRange = new TimeRange(timeRange);

        Time duration = timeRange.getDuration();

        // The horizontal distance is converted as a length, so moveTime is a signed shift from the
        // cached start.
        Time moveTime = new Time(getSecondFromPoint(distancePoint.x));
        setTimeRange.setStart(setTimeRange.getStart().add(moveTime));

        TimeRange originalTimeRange = getOriginalTimeRange();

        // Clamping keeps the duration and slides the window. With a cached 10–15 s range in a 0–30
        // s original, a shift of −12 s gives start −2, which is reset to 0–5 s; a shift of +20 s
        // gives end 35, which is reset to 25–30 s.
        if(setTimeRange.getStart().compareTo(originalTimeRange.getStart()) < 0){
            setTimeRange.setStart(originalTimeRange.getStart());
            setTimeRange.setDuration(duration);

        } else if(setTimeRange.getEnd().compareTo(originalTimeRange.getEnd()) > 0){
            setTimeRange.setStart(originalTimeRange.getEnd().subtract(duration));
            setTimeRange.setDuration(duration);
        }

        setTimeRange(setTimeRange);

    }

    public void trimmerDragEnded(TrimmerLayout layout, TrimmerTouchPoints points) {

        mMusicEdgeLayout.setHandleScale(1.0f, 1.0f, true);
    }

    protected double getMinimumSeconds() {


        // Shortest span, in seconds, that edge trimming may leave; subclasses can override it.
        return 1f;
    }

    public void trimmerEdgeBegan(TrimmerLayout layout, TrimmerTouchPoints points, TrimmerEdgeView.Position position) {

        // Caches this layout, not the layout argument; trimmerEdgeMoved reads it back through
        // getCacheTimeRange.
        cache();

        AGPointF pointF = points.getPoint();
        int startPoint = getStartPoint();
        int endPoint = getEndPoint();

        if (position == TrimmerEdgeView.Position.RIGHT) {
            // The correction is the edge's pixel position minus the touch x, so adding it to a
            // later touch x gives the edge position at the same grab offset.
            mCachedCorrectionX = endPoint - pointF.x;
            mMusicEdgeLayout.setRightHandleScale(1.1f);
        } else {
            mCachedCorrectionX = startPoint - pointF.x;
            mMusicEdgeLayout.setLeftHandleScale(1.1f);
        }

    }

    public void trimmerEdgeMoved(TrimmerLayout layout, AGPointF pointF, TrimmerEdgeView.Position position) {

        TimeRange cacheTimeRange = getCacheTimeRange();
        TimeRange changeTimeRange = new TimeRange();

        // 원하는 시간으로 조절한다. 여기서 최소 시간 유지
        if (position == TrimmerEdgeView.Position.RIGHT) {
            // The touch x is taken as an absolute position and converted to seconds; the dragged
            // side takes that time and the other side keeps its cached value.
            Time durationTime = new Time(getSecondFromPoint(pointF.x));
            Time start = cacheTimeRange.getStart();
            Time end = durationTime;
            changeTimeRange.setStart(start);
            changeTimeRange.setEnd(end);

        } else {
            Time startTime = new Time(getSecondFromPoint(pointF.x));
            Time end = cacheTimeRange.getEnd();
            changeTimeRange.setStart(startTime);
            changeTimeRange.setEnd(end);

        }

        // 줄일 타임과 원래 타임을 비교한다.
        TimeRange originalTimeRange = getOriginalTimeRange();
        // The start may not precede the original start and must stay at least getMinimumSeconds
        // before the cached end; either clamp also restores the cached end. Example: cached 10–20
        // s with a 1 s minimum, a left edge at 19.5 s becomes 19–20 s.
        if(changeTimeRange.getStart().compareTo(originalTimeRange.getStart()) < 0){
            changeTimeRange.setStart(originalTimeRange.getStart());
            changeTimeRange.setEnd(cacheTimeRange.getEnd());

        } else if(changeTimeRange.getStart().getSeconds() > cacheTimeRange.getEnd().getSeconds() - getMinimumSeconds()){
            changeTimeRange.setStart(new Time(cacheTimeRange.getEnd().getSeconds() - getMinimumSeconds()));
            changeTimeRange.setEnd(cacheTimeRange.getEnd());

        }

        // The end is then clamped to the original end and to at least getMinimumSeconds after the
        // cached start, restoring the cached start. Example: cached 10–20 s, a right edge at 10.4
        // s becomes 10–11 s.
        if(changeTimeRange.getEnd().compareTo(originalTimeRange.getEnd()) > 0){
            changeTimeRange.setStart(cacheTimeRange.getStart());
            changeTimeRange.setEnd(originalTimeRange.getEnd());

        } else if(changeTimeRange.getEnd().getSeconds() < cacheTimeRange.getStart().getSeconds() + getMinimumSeconds()){
            changeTimeRange.setStart(cacheTimeRange.getStart());
            changeTimeRange.setEnd(new Time(cacheTimeRange.getStart().getSeconds() + getMinimumSeconds()));
        }

        setTimeRange(changeTimeRange);

    }

    public void trimmerEdgeEnded(TrimmerLayout layout, TrimmerTouchPoints points, TrimmerEdgeView.Position position) {

        // Clears the grab offset so the next edge gesture starts from zero; both handles return to
        // normal scale.
        mCachedCorrectionX = 0f;
        mMusicEdgeLayout.setHandleScale(1.0f, 1.0f, true);
    }

    /**
     * Order matters: the ordinals index mBackgroundViewList, which is filled in this order, and
     * the number of values sets how many views are created.
     */
    public enum BackgroundPosition{
        LEFT,
        CENTER,
        RIGHT
    }
}
