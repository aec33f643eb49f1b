/*
 * Lays out one timeline row of clip trimmers, puts transition buttons between neighbouring clips,
 * and turns trimmer edge drags into new pass ranges. setTrack builds a ClipLayout for each clip
 * and a button for every clip but the last, and measureClipLayouts places them left to right,
 * overlapping by each transition's width on a NORMAL ruler. Gesture callbacks from the listener
 * built in initTrimmerGestureListener flow into trimmerEdgeBegan, trimmerEdgeMoved and
 * trimmerEdgeEnded, and auto-scroll feeds extra moves while the finger rests near an edge.
 * Transition button taps are tracked in onTouchEvent and dispatched later by
 * performOnTransitionButtonClicked. setTrack relies on the loader, pool, list and map that init
 * creates.
 */
package com.privodex.ui.timeline.layout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.privodex.GlobalContext;
import com.privodex.GlobalFeature;
import com.privodex.R;
import com.privodex.ag.geometry.AGPoint;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRect;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.transition.Transition;
import com.privodex.lang.ReusablePool;
import com.privodex.lang.time.PassRange;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.relay.RelayHelper;
import com.privodex.ui.timeline.TimelineInterface;
import com.privodex.ui.timeline.TimelineScrollView;
import com.privodex.ui.timeline.autoscroll.TimelineAutoScrollHelper;
import com.privodex.ui.timeline.autoscroll.TimelineAutoScrollHelperListener;
import com.privodex.ui.timeline.gesture.TimelineGestureListener;
import com.privodex.ui.timeline.gesture.TimelineGestureManager;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.model.ThumbnailItem;
import com.privodex.ui.timeline.model.ThumbnailLoader;
import com.privodex.ui.timeline.model.TimelineRuler;
import com.privodex.ui.timeline.model.TimelineScrollViewManager;
import com.privodex.ui.timeline.trimmer.model.TrimmerGesture;
import com.privodex.ui.timeline.trimmer.model.TrimmerTouchPoints;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;
import com.privodex.ui.timeline.view.ThumbnailView;
import com.privodex.util.PositionUtil;
import com.privodex.util.UIUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MainLayout extends TrackLayout implements RelayHelper.ChildMarginAdapter {

    /**
     * DEFAULT lets the row have no selected clip. SINGLE makes setSelectedClipLayout ignore null,
     * and setSelectedType then picks a clip at once through performAutoSelectedTrimmer.
     */
    public enum SelectedType {
        DEFAULT,
        SINGLE
    }

    /**
     * Callbacks to the owner for selection, transition button and edge drag events, each passing
     * this layout and the ClipLayout involved. Selection callbacks are only sent when mRuler is
     * set, and their Clip is looked up again in the ruler's track by identifier.
     */
    public interface OnEventListener {

        void onMainLayoutTrimmerSelected(MainLayout mainLayout, ClipLayout clipLayout, Clip clip);
        void onMainLayoutTrimmerUnselected(MainLayout mainLayout, ClipLayout clipLayout, Clip clip);
        void onMainLayoutTransitionButtonClicked(MainLayout mainLayout, ClipLayout clipLayout, int buttonEventType, SelectedImageView view);

        void onMainLayoutTrimmerEdgeBegin(MainLayout mainLayout, ClipLayout clipLayout, TrimmerEdgeView.Position position);
        void onMainLayoutTrimmerEdgeEnded(MainLayout mainLayout, ClipLayout clipLayout, TrimmerEdgeView.Position position);
        void onMainLayoutTrimmerEdgeMoved(MainLayout mainLayout, ClipLayout clipLayout, TrimmerEdgeView.Position position, Time time);
    }

    // NOTE: Widget
    private ReusablePool<ThumbnailView> mPool;
    /**
     * One ClipLayout per clip, built in track order by setTrack; destroy sets it to null.
     */
    private List<ClipLayout> mClipLayouts;
    /**
     * Transition buttons keyed by the identifier of the clip on their left, so a track of n clips
     * gets n - 1 buttons and the last clip has none. LinkedHashMap keeps insertion order, so
     * forEach visits and raises buttons in track order.
     */
    private Map<Object, SelectedImageView> mTransitionButtonMap;

    /**
     * Button shown pressed during the current touch sequence, or null.
     */
    SelectedImageView mCurrentImageView;

    // NOTE: Thumb
    private ThumbnailLoader mLoader;

    /**
     * Clip whose trimmer is selected. In transition mode a layout can be stored here without being
     * raised or marked selected (see setSelectedClipLayout).
     */
    private ClipLayout mSelectedClipLayout;
    /**
     * Pending selection that performAutoSelectedTransition applies and then clears.
     */
    private ClipLayout mSelectedTransitionClipLayout;

    private SelectedType mSelectedType;

    /**
     * Built once in init and handed out through getTimelineGestureListener.
     */
    private TimelineGestureListener mListener;
    /**
     * Given to startAutoScroll; it replays edge moves while the scroll view scrolls on its own.
     */
    private TimelineAutoScrollHelperListener mAutoScrollListener;

    // NOTE: Event
    private ThumbnailLoader.OnChangeTrackEventListener mChangeTrackEventListener;
    /**
     * Receives every event from this layout.
     */
    private OnEventListener mEventListener;
    /**
     * Receives only transition button clicks, and only when mEventListener is also set.
     */
    private OnEventListener mTransitionEventListener;


    /**
     * Set true by onTransitionButtonClicked. While true, setSelectedClipLayout does not show the
     * selection, performAutoSelectedTrimmer does nothing, and setTrack after the first track only
     * calls updateTrack.
     */
    private boolean mIsTransitionMode = false;
    /**
     * Stored from the isFocusTransitionMode argument. When true, the selected clip's button and
     * focused buttons without a transition use the _on images.
     */
    private boolean mIsTransitionCommander = false;
    /**
     * When false, measureClipLayouts hides every button.
     */
    private boolean mTransitionButtonEnabled = false;
    /**
     * Button side in pixels. It is replaced by the av_transition_connector dimension on each
     * measure with two or more clips. Half of it is the sideways drag limit in onTouchEvent.
     */
    private int mTransitionButtonLength = 50;

    /**
     * Edge being dragged. It is set in trimmerEdgeBegan and cleared in trimmerEdgeEnded, and while
     * it is set together with an edit mode, measureClipLayouts offsets the row.
     */
    private TrimmerEdgeView.Position mEdgePosition;
    /**
     * Last trimmer phase: BEGAN, then EDIT_LEFT or EDIT_RIGHT while dragging, then ENDED.
     */
    TimelineInterface.Mode mMode;

    /**
     * False until the first full build in setTrack; before that, transition mode never
     * short-circuits setTrack.
     */
    private boolean mTrackInitialized = false;

    /**
     * Set when a touch goes down on a button or is released on the same button, and cleared at
     * each ACTION_DOWN.
     */
    private boolean mIsClickedTransitionButton;
    /**
     * Set when a release lands on an enabled button; only setShowHideTransitionPopup changes it.
     */
    private boolean mIsShownTransitionPopup;

    /**
     * Identifier of the button pressed by the current touch, or -1 when none.
     */
    private long mMarkedTransitionButtonId = -1;
    /**
     * Button released on at ACTION_UP, kept until performOnTransitionButtonClicked dispatches it;
     * -1 when none.
     */
    private long mLastClickedTransitionButtonId = -1;
    /**
     * x of the ACTION_DOWN that marked a button, in this view's coordinates; -1 when none.
     */
    private float mMarkedPositionX = -1;

    /**
     * 기본 생성자
     *
     * @param context 컨텍스트
     */
    public MainLayout(Context context) {
        super(context);
    }

    /**
     * Creates the button for the gap after clipLayout's clip. The tag holds the clip identifier,
     * which onTouchEvent and onTransitionButtonClicked read back, and it is also the map key. The
     * button is made non-clickable so it does not consume touches; this layout's onTouchEvent
     * hit-tests it instead.
     */
    private void addTransitionButton(ClipLayout clipLayout) {

        SelectedImageView imageView = new SelectedImageView(getContext());
        imageView.setPressStateAlphaMode(SelectedImageView.PressedStateAlphaType.COLOR_APPLIED);
        imageView.setPressedColorAlpha(153,0,0,0);


        imageView.setTag(clipLayout.getClip().getIdentifier());
        setTransitionButtonResource(clipLayout.getClip(), imageView);

        imageView.setClickable(false);
        MainLayout.this.addView(imageView);
        mTransitionButtonMap.put(imageView.getTag(), imageView);
    }

    /**
     * 트리미어 양 끝 핸들 크기 리턴
     *
     * @return 핸들 길이
     */
    public static int defaultHandleWidth() {return TrimmerEdgeView.defaultHandleWidth();}

    /**
     * 화면 좌표 값을 현재 TrimmerLayout 기준 좌표 값으로 변경
     *
     * @param touchPoint 화면 터치 좌표
     * @return 현재 TrimmerLayout 기준 Local 좌표
     */
    private AGPointF getLocalPointFromTouchPoint(AGPointF touchPoint) {
        AGPointF pointF = TimelineGestureManager.manager().getLocalPointF(touchPoint, MainLayout.this);
        return new AGPointF(pointF.x, pointF.y);
    }

    /**
     * 초 단위 값을 현재 타임라인 눈금 길이 값으로 변경
     *
     * @param second 구간
     * @return 타임라인 눈금 길이
     */
    private double getRulerLengthFromSecond(double second) {return mRuler.getPointFromSecond(second); }

    /**
     * 시간 단위 값을 현재 타임라인 눈금 길이 값으로 변경
     *
     * @param time 시간
     * @return 타임라인 눈금 길이
     */
    private double getRulerLengthFromTime(Time time) {return mRuler.getPointFromTime(time); }

    /**
     * 초 단위 값을 타임라인 눈금 전체의 Positioning 값으로 변경
     *
     * @param second 시간
     * @return 타임라인 눈금 위치
     */
    private double getRulerPointFromSecond(double second) {
        return mRuler.getPointFromSecond(second) + getLayoutParams().handleWidth;
    }

    /**
     * 시간 단위 값을 타임라인 눈금 전체의 Positioning 값으로 변경
     *
     * @param time 시간
     * @return 타임라인 눈금 위치
     */
    private double getRulerPointFromTime(Time time) {
        return mRuler.getPointFromTime(time) + getLayoutParams().handleWidth;
    }

    /**
     * 눈금 길이로 초 단위 값을 변경
     *
     * @param length 눈금 길이
     * @return 구간
     */
    private double getRulerSecondFromLength(double length) {
        return mRuler.getSecondFromPoint(length);
    }

    /**
     * 전체 눈금 위치 값으로 초 단위 값을 변경
     *
     * @param point 눈금 위치 값
     * @return 구간
     */
    private double getRulerSecondFromPoint(double point) {
        // Inverse of getRulerPointFromSecond: the handle width is removed before converting, so x
        // = 120 in the example above gives 2 s again.
        return mRuler.getSecondFromPoint(point - getLayoutParams().handleWidth);
    }


    /**
     * ruler pixel length 로 Time 값 변환
     * @param length 눈금 길이
     * @return 시간
     */
    private Time getRulerTimeFromLength(double length) {
        return mRuler.getTimeFromPoint(length);
    }

    /**
     * ruler pixel point 로 Time 변환
     * @param point 눈금 위치 값
     * @return 시간
     */
    private Time getRulerTimeFromPoint(double point) {
        return mRuler.getTimeFromPoint(point - getLayoutParams().handleWidth);
    }

    /**
     * Clip Layout 에 Content Layout 등록
     *
     * @param index Clip Layout Index
     * @param contentLayout 등록할 Content Layout
     */
    public void addClipContentLayout(int index, ViewGroup contentLayout) {
        addClipContentLayout(index, contentLayout, true);
    }

    /**
     * Clip Layout 에 Content Layout 등록
     *
     * @param index Clip Layout Index
     * @param contentLayout 등록할 Content Layout
     */
    public void addClipContentLayout(int index, ViewGroup contentLayout, boolean showTitle) {
        // index is a position in mClipLayouts; an index outside the list throws from List.get.
        ClipLayout clipLayout = mClipLayouts.get(index);
        clipLayout.addTitleContentLayout(contentLayout, showTitle);
    }

    /**
     * Clip Layout 에 Overlay Layout 등록
     *
     * @param index Clip Layout Index
     * @param overlayLayout 등록할 Overlay Layout
     */
    public void addClipOverlayLayout(int index, ViewGroup overlayLayout) {
        ClipLayout clipLayout = mClipLayouts.get(index);
        clipLayout.addOverlayLayout(overlayLayout);
    }

    /**
     * Transition Button 초기화
     */
    public void clearTransitionButton() {
        // Removes each button view from this layout and empties the map, but keeps the same map
        // object.
        if (mTransitionButtonMap != null) {
            mTransitionButtonMap.forEach((identifier, imageView) -> {
                removeView(imageView);
            });
            mTransitionButtonMap.clear();
        }
    }

    /**
     * Releases the loader and pool and drops the listeners and the selection. Child views stay
     * attached. mClipLayouts becomes null, and most methods here iterate it without a null check,
     * so this is the layout's last call.
     */
    public void destroy() {
        if (mLoader != null) {
            mLoader.destroy(); mLoader = null;
        }
        if (mPool != null) {
            mPool.destroy(); mPool = null;
        }
        if (mClipLayouts != null) {
            mClipLayouts.clear();
            mClipLayouts = null;
        }
        mEventListener = null;
        mTransitionEventListener = null;
        mListener = null;
        mAutoScrollListener = null;
        mSelectedClipLayout = null;
        mSelectedTransitionClipLayout = null;
    }

    /**
     * Identifier 로 Clip 찾기
     *
     * @param clipIdentifier Clip Identifier
     * @return 찾은 Clip Layout
     */
    public ClipLayout getClipLayoutByIdentifier(long clipIdentifier) {
        // Linear scan by clip identifier. The first match wins, and the result is null when no
        // layout holds that clip.
        for (ClipLayout layout : mClipLayouts) {
            if (layout.getClip().getIdentifier() == clipIdentifier) {
                return layout;
            }
        }
        return null;
    }

    /**
     * Identifier 로 Clip index 찾기
     *
     * @param clipIdentifier Clip Identifier
     * @return 찾은 Clip Index
     */
    public int getClipLayoutIndexByIdentifier(long clipIdentifier) {
        // The result is the position in mClipLayouts, or -1 when no layout holds that clip.
        int idx = 0;
        for (ClipLayout layout : mClipLayouts) {
            if (layout.getClip().getIdentifier() == clipIdentifier) {
                return idx;
            }
            idx ++;
        }
        return -1;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ClipLayout> getClipLayouts() {
        return mClipLayouts;
    }

    /**
     * Sums pixel lengths for layouts in the half-open range [start, end). Each double is truncated
     * as it is added to the int total, so lengths 10.6 and 10.6 give 10, then 20, not 21.
     */
    public int getItemLength(int startTrackIndex, int endTrackIndex) {

        int itemLength = 0;
        for (int idx = startTrackIndex; idx < endTrackIndex; idx ++) {
            Time duration = mClipLayouts.get(idx).getTimeRange().getDuration();
            double length = getRulerLengthFromTime(duration);
            itemLength += length;
        }
        return itemLength;
    }

    /**
     * Uses the layout's identifier as the end index. Layouts before it are summed for a LEFT edge,
     * and one more is included for a RIGHT edge: identifier 3 sums indices 0 to 2 for LEFT and 0
     * to 3 for RIGHT.
     */
    public int getItemLength(ClipLayout clipLayout, TrimmerEdgeView.Position edgePosition) {

        long identifier = clipLayout.getIdentifier();

        int startTrackIndex = 0;
        int endTrackIndex = (int) ((edgePosition == TrimmerEdgeView.Position.RIGHT) ? identifier + 1 : identifier);
        return getItemLength(startTrackIndex, endTrackIndex);
    }

    /**
     * Both sides report the same ruler margin length.
     */
    @Override
    public int getRelayChildMarginLeft() { return mRuler.getMarginLength(); }

    @Override
    public int getRelayChildMarginRight() { return mRuler.getMarginLength(); }

    /**
     * Returns 0 both when the first layout is selected and when none is, so callers can't tell the
     * two apart from the result.
     */
    public int getSelectedClipIndex() {

        for (int index = 0; index < mClipLayouts.size(); index++) {
            ClipLayout clipLayout = mClipLayouts.get(index);
            if (mSelectedClipLayout == clipLayout) {
                return index;
            }
        }
        return 0;
    }

    public ClipLayout getSelectedClipLayout() {
        return mSelectedClipLayout;
    }

    public TimelineGestureListener getTimelineGestureListener() { return mListener; }

    public MultiTrack getTrack() { return mTrack;}

    public Map<Object, SelectedImageView> getTransitionButtons() {return mTransitionButtonMap;}

    /**
     * 각종 파라미터 초기화 (Initialize)
     *
     * @param attrs 속성
     */
    @Override
    protected void init(AttributeSet attrs) {

        super.init(attrs);

        GlobalContext.context().getResources().getDisplayMetrics();

        mSelectedType = SelectedType.DEFAULT;

        // NOTE: Thumbnail Loading Manager.
        mLoader = new ThumbnailLoader();

        // NOTE: Reusable Pool.
        mPool = new ReusablePool<ThumbnailView>(() -> {
                    // Runs whenever the pool needs a new view, so mRuler is read then, not at init
                    // time.
                    ThumbnailView layout = new ThumbnailView(getContext());
                    layout.initSize((int) mRuler.getThumbnailWidth(), (int) mRuler.getThumbnailHeight());
                    layout.setLoader(mLoader);
                    return layout;
                });

        mClipLayouts = new ArrayList<>();
        mTransitionButtonMap = new LinkedHashMap<>();

        // NOTE: Gesture Listeners
        initTrimmerGestureListener();
        initAutoScrollHelperListener();

        // NOTE: 자식 View 가 영역 밖으로 그려질 수 있도록 함.
        setClipChildren(false);
    }

    /**
     * AutoScroll Helper Listener 초기화
     */
    public void initAutoScrollHelperListener() {

        // While the scroll view scrolls by itself no touch moves arrive, so this replays an edge
        // move. The last touch point from the gesture manager is turned into local coordinates and
        // shifted by the scrolled distance: a local x of 300 with distance.x of 40 reaches
        // trimmerEdgeMoved as 340. Only PAN_LEFT and PAN_RIGHT gestures move an edge, and only
        // when a layout is selected.
        mAutoScrollListener = new TimelineAutoScrollHelperListener() {

            @Override
            public void onAutoScrollingChanged(TimelineAutoScrollHelper.State state, AGPoint distance, AGPoint newDistance) {


                TimelineGestureManager manager = TimelineGestureManager.manager();

                TrimmerGesture.GestureMode gestureMode = manager.getTrimmerGestureMode();
                AGPointF touchPoint = new TrimmerTouchPoints(manager.getPoints()).getPoint();
                AGPointF localPoint = manager.getLocalPointF(touchPoint, MainLayout.this);
                localPoint.set(localPoint.x + distance.x, localPoint.y + distance.y);

                if (gestureMode == TrimmerGesture.GestureMode.PAN_LEFT || gestureMode == TrimmerGesture.GestureMode.PAN_RIGHT) {

                    TrimmerEdgeView.Position edgePosition = (gestureMode == TrimmerGesture.GestureMode.PAN_RIGHT) ?
                            TrimmerEdgeView.Position.RIGHT : TrimmerEdgeView.Position.LEFT;

                    ClipLayout trimmerLayout = MainLayout.this.getSelectedClipLayout();
                    if (trimmerLayout != null) {
                        MainLayout.this.trimmerEdgeMoved(trimmerLayout, localPoint, edgePosition);
                    }
                }
            }
        };
    }
    /**
     * Trimmer 에서 일어나는 터치 Event 를 Listener 를 통해서 받을 때 동작
     */
    public void initTrimmerGestureListener() {

        // Each edge callback first checks that the trimmer is in mClipLayouts, so events from
        // trimmers of other rows are dropped. The drag callbacks are empty; only edge and
        // selection events are handled here.
        mListener = new TimelineGestureListener() {

            @Override
            public void onTrimmerEdgeBegan(TrimmerLayout trimmerLayout, TrimmerTouchPoints touchPoints, TrimmerEdgeView.Position edgePosition) {

                if (!mClipLayouts.contains(trimmerLayout)) {
                    return;
                }

                ClipLayout clipLayout = (ClipLayout) trimmerLayout;
                TimeRange timeRange = clipLayout.getClip().getPassRange().getPrimaryRange();
                // The auto-scroll margin is the pixel length of the clip's primary range duration.
                int autoScrollMargin = (int) mRuler.getPointFromTime(timeRange.getDuration());
                TimelineScrollViewManager manager = TimelineScrollViewManager.manager();
                manager.setAutoScrollMarginEnabled(true, autoScrollMargin);
                MainLayout.this.trimmerEdgeBegan(trimmerLayout, touchPoints, edgePosition);
            }

            @Override
            public void onTrimmerEdgeEnded(TrimmerLayout trimmerLayout, TrimmerTouchPoints touchPoints, TrimmerEdgeView.Position edgePosition) {

                if (!mClipLayouts.contains(trimmerLayout)) {
                    return;
                }

                TimelineScrollViewManager manager = TimelineScrollViewManager.manager();
                // Stops any running auto-scroll first so mAutoScrollListener sends no moves after
                // the edit has ended.
                if (manager.isAutoScrolling()) {
                    manager.stopAutoScroll();
                }
                manager.setAutoScrollMarginEnabled(false, 0);
                MainLayout.this.trimmerEdgeEnded(trimmerLayout, touchPoints, edgePosition);
            }

            @Override
            public void onTrimmerEdgeMoved(TrimmerLayout trimmerLayout, TrimmerTouchPoints touchPoints, TrimmerEdgeView.Position edgePosition) {

                if (!mClipLayouts.contains(trimmerLayout)) {
                    return;
                }

                AGPointF touchPoint = touchPoints.getPoint();
                AGPointF localPoint = MainLayout.this.getLocalPointFromTouchPoint(touchPoint);

                TimelineScrollViewManager manager = TimelineScrollViewManager.manager();
                // While auto-scrolling, mAutoScrollListener drives the edge, so direct moves are
                // skipped and the same drag is not applied twice.
                if (!manager.isAutoScrolling()) {
                    MainLayout.this.trimmerEdgeMoved(trimmerLayout, localPoint, edgePosition);
                }

                // AutoScroll Processing //
                Rect outRect = new Rect();
                boolean visible = MainLayout.this.getLocalVisibleRect(outRect);

                AGRect rect = new AGRect(outRect);
                // Lets the manager update the running scroll from the new touch position within
                // the visible part of this layout.
                if (manager.isAutoScrolling() && visible) {
                    manager.autoScrolling(touchPoints, localPoint, rect);
                }

                if (visible) {

                    ClipLayout clipLayout = (ClipLayout) trimmerLayout;
                    AGRect trimmerRect = trimmerLayout.getNaturalRectInWindow();

                    // The left threshold is a fixed duration on the ruler. The right threshold
                    // starts as the whole natural duration and is then replaced: for LEFT by
                    // natural minus the secondary range duration, for RIGHT by natural minus the
                    // primary range duration. A 10 s clip with a 3 s primary range gives a RIGHT
                    // threshold of the pixel length of 7 s.
                    int leftEdgeAutoThreshold  = (int) mRuler.getPointFromSecond(0.14333333333333334);
                    int rightEdgeAutoThreshold = (int) mRuler.getPointFromSecond(clipLayout.getClip().getNaturalDurationSeconds());

                    PassRange passRange = clipLayout.getEditingPassRange();
                    if (edgePosition == TrimmerEdgeView.Position.LEFT) {
                        Time freeTime = clipLayout.getClip().getNaturalDuration().subtract(passRange.getSecondaryRange().getDuration());
                        rightEdgeAutoThreshold = (int) mRuler.getPointFromTime(freeTime);
                    }
                    else if (edgePosition == TrimmerEdgeView.Position.RIGHT) {
                        Time freeTime = clipLayout.getClip().getNaturalDuration().subtract(passRange.getPrimaryRange().getDuration());
                        rightEdgeAutoThreshold = (int) mRuler.getPointFromTime(freeTime);
                    }

                    // IDLE stops any running scroll. Any other state except UNKNOWN starts a
                    // scroll when none is running, and UNKNOWN leaves the current scroll as it is.
                    TimelineAutoScrollHelper.State state = manager.checkEdgeAutoScrolling(touchPoints, trimmerRect, leftEdgeAutoThreshold, rightEdgeAutoThreshold, edgePosition);
                    if (state != TimelineAutoScrollHelper.State.IDLE) {
                        // Restart...
                        if (!manager.isAutoScrolling() && state != TimelineAutoScrollHelper.State.UNKNOWN){
                            manager.startAutoScroll(state, mAutoScrollListener);
                        }
                    } else {
                        if (manager.isAutoScrolling()) {
                            manager.stopAutoScroll();
                        }
                    }
                }
            }

            @Override
            public void onTrimmerDragBegan(TrimmerLayout trimmerLayout, TrimmerTouchPoints touchPoints) {
            }

            @Override
            public void onTrimmerDragMoved(TrimmerLayout trimmerLayout, TrimmerTouchPoints touchPoints) {

            }

            @Override
            public void onTrimmerDragEnded(TrimmerLayout trimmerLayout, TrimmerTouchPoints touchPoints) {

            }

            // Only ClipLayout trimmers count. The Clip passed on is fetched from the ruler's track
            // by identifier, not taken from clipLayout.getClip().
            @Override
            public void onTrimmerSelected(TrimmerLayout trimmerLayout) {

                if (trimmerLayout instanceof ClipLayout) {

                    ClipLayout clipLayout = (ClipLayout) trimmerLayout;
                    if (!mClipLayouts.contains(clipLayout)) {
                        return;
                    }

                    if (mEventListener != null && mRuler != null) {
                        Clip clip = mRuler.getTrack().getClip(clipLayout.getClip().getIdentifier());
                        mEventListener.onMainLayoutTrimmerSelected(MainLayout.this, clipLayout, clip);
                    }
                }
            }

            @Override
            public void onTrimmerUnselected(TrimmerLayout trimmerLayout) {

                if (trimmerLayout instanceof ClipLayout) {

                    ClipLayout clipLayout = (ClipLayout) trimmerLayout;
                    if (!mClipLayouts.contains(clipLayout)) {
                        return;
                    }

                    if (mEventListener != null && mRuler != null) {
                        Clip clip = mRuler.getTrack().getClip(clipLayout.getClip().getIdentifier());
                        mEventListener.onMainLayoutTrimmerUnselected(MainLayout.this, clipLayout, clip);
                    }
                }
            }
        };
    }

    /**
     * 썸네일 Load 후에 특정 View 에 넣기 위해 Invalidate
     */
    public void invalidateThumbnail() {

        // Asks each layout to redraw with thumbnails that have finished loading.
        for (int idx = 0; idx < mClipLayouts.size(); idx ++) {
            mClipLayouts.get(idx).invalidateThumbnail();
        }
    }

    public boolean isClickedTransitionButton() {
        return mIsClickedTransitionButton;
    }

    public boolean isShownTransitionPopup() {
        return mIsShownTransitionPopup;
    }

    /**
     * 썸네일 로더 Cancel
     *
     * @param interrupt 중복 로드 Interrupt 처리 완료 Flag
     */
    public void loaderCancel(boolean interrupt) {
        // Throws after destroy, because the loader is then null.
        mLoader.cancel(interrupt);
    }

    /**
     * First pass: measures each layout and totals the row width, subtracting each transition width
     * where neighbours overlap. Second pass: places the layouts left to right, each handleWidth *
     * 2 wider than its content so both trimmer handles fit, and centres each button on its
     * overlap. Last, the enclosing TimelineScrollView is refreshed, either right away or posted
     * when lazyApply is true.
     */
    public void measureClipLayouts(boolean lazyApply) {

        if (mClipLayouts != null) {

            int maxWidth = 0;
            for (int idx = 0; idx < mClipLayouts.size(); idx ++) {
                ClipLayout clipLayout = mClipLayouts.get(idx);
                clipLayout.measureContent();

                // Content widths 300 and 200 with transition widths 40 and 0 give a total of 460.
                maxWidth += (double) clipLayout.getContentWidth() - clipLayout.getTransitionWidth();
            }

            // Centres thumbnails vertically: a height of 120 and a thumbnail height of 80 give top
            // 20.
            int top = (int) (((double) getLayoutParams().height - mRuler.getThumbnailHeight()) / 2.0f);

            int offsetStart = 0;
            int offsetEnd = 0;


            // Applies only while an edge is being dragged on a selected layout. With a measured
            // width of 1000, a total of 800 and a handleWidth of 20, offset is 1000 - 800 - 40 =
            // 160. A LEFT drag moves every layout right by 160; a RIGHT drag passes -160 as the
            // end offset to the selected layout only.
            if (mSelectedClipLayout != null && mMode != null && mMode.isEdit() && mEdgePosition != null) {

                int offset = (int)((double)(getMeasuredWidth() - maxWidth) - (double)getLayoutParams().handleWidth * 2.0f);
                // The compound assignments leave offsetStart = offset for LEFT and offsetEnd =
                // -offset for RIGHT; the other one stays 0.
                offsetStart = (mEdgePosition == TrimmerEdgeView.Position.LEFT) ? offsetStart += offset : 0;
                offsetEnd = (mEdgePosition == TrimmerEdgeView.Position.RIGHT) ?  offsetEnd -= (offset) : 0;
            }

            int left = (0 + offsetStart);

            // NOTE: measure clip layout //
            int index = 0;
            for (ClipLayout clipLayout : mClipLayouts) {

                int width = clipLayout.getContentWidth();
                int trackWidth = width + getLayoutParams().handleWidth * 2;
                int height = clipLayout.getContentHeight();
                if (clipLayout == mSelectedClipLayout) {
                    clipLayout.measureParams(trackWidth, height, left, top, offsetStart, offsetEnd);
                }
                else {
                    clipLayout.measureParams(trackWidth, height, left, top, 0.0, 0.0);
                }
                clipLayout.refreshLayout();

                // On a NORMAL ruler each next layout starts the transition width earlier, so
                // neighbours overlap by it. Other ruler types place layouts end to end.
                double transitionOffSet = 0.0;
                if (mRuler.getType() == TimelineRuler.Type.NORMAL) {
                    transitionOffSet = clipLayout.getTransitionWidth();
                }

                left += (double) width  - transitionOffSet;

                // NOTE: Transition Button Layout //
                if (index < mClipLayouts.size() - 1) {

                    SelectedImageView transitionButton = mTransitionButtonMap.get(clipLayout.getTag());
                    setTransitionButtonResource(clipLayout.getClip(), transitionButton);

                    // Read from resources on every pass. It also sets the distance that cancels a
                    // press in onTouchEvent.
                    mTransitionButtonLength = getResources().getDimensionPixelSize(R.dimen.av_transition_connector);

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mTransitionButtonLength, mTransitionButtonLength);

                    // Centres the button on the overlap. left already points at the next layout's
                    // start, so adding half the transition width reaches the middle. handleWidth
                    // 20, left 300, transition 40 and button 50 give 20 + 300 + 20 - 25 = 315.
                    layoutParams.leftMargin = getLayoutParams().handleWidth + left + (int) transitionOffSet / 2 - mTransitionButtonLength / 2;
                    // Centred on this clip layout's content height, not on this view's height.
                    layoutParams.topMargin = (height / 2) - mTransitionButtonLength / 2;

                    transitionButton.setLayoutParams(layoutParams);

                    if (mTransitionButtonEnabled) {

                        transitionButton.setVisibility(VISIBLE);

                        ClipLayout nextClipLayout = mClipLayouts.get(index + 1);

                        // A button is enabled only when half of each neighbour's pass-ranged
                        // duration value reaches availiableDuration, in the units returned by
                        // getValue. Otherwise the button stays visible but disabled, and
                        // performOnTransitionButtonClicked reports it with click type 1.
                        final long availiableDuration = 200000L;
                        long thisTailTime = clipLayout.getClip().getDurationPassRanged().getValue() / 2;
                        long nextHeadTime = nextClipLayout.getClip().getDurationPassRanged().getValue() / 2;
                        if(thisTailTime >= availiableDuration && nextHeadTime >= availiableDuration) {

                            transitionButton.setAlpha(1.0f);
                            transitionButton.setEnabled(true);
                            transitionButton.setStatePressedMultiplier(0.5f);
                        }
                        else {
                            transitionButton.setAlpha(1.0f);
                            transitionButton.setEnabled(false);
                            transitionButton.setStateDisabledMultiplier(0.6f);
                        }
                    }
                    else {
                        // Hides every button, not just this one, each time a gap is processed.
                        showHideTransitionButtons(false);
                    }
                }
                index ++;
            }

            // Sets draw order: the selected layout above the other clips, then all buttons above
            // it.
            if (mSelectedClipLayout != null) {
                mSelectedClipLayout.bringToFront();
            }

            if (mTransitionButtonMap != null) {
                mTransitionButtonMap.forEach((identifier, imageView) -> {
                    imageView.bringToFront();
                });
            }
        }

        // When UIUtil finds no TimelineScrollView ancestor, no refresh happens.
        ViewParent parent = UIUtil.getParentViewGroup(this, "TimelineScrollView");
        if (parent != null) {

            TimelineScrollView timelineScrollView = (TimelineScrollView) parent;

            if (lazyApply) {

                // post runs the refresh later from the message queue, after the current call has
                // returned.
                this.post(() -> {
                    timelineScrollView.performRefresh();
                });
            }
            else {

                timelineScrollView.performRefresh();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onRelayLayoutBack(int l, int t, int r, int b, int oldl, int oldt, int oldr, int oldb) {
    }

    @Override
    public void onRelayLayoutFront(int l, int t, int r, int b, int oldl, int oldt, int oldr, int oldb) {

        // NOTE: 앞으로 온다면 현재 Loading Thumb Cancel 은 꼭 필요하다.
        mLoader.cancel(true);
        updateThumbnail(l);
    }

    /**
     * Tracks taps on transition buttons by hit-testing raw screen coordinates against each
     * button's on-screen rectangle, since the buttons themselves are not clickable. Every branch
     * returns false, so the event is never consumed here. A press is cancelled once the finger
     * moves more than half a button length sideways: with a 50 px button, 26 px cancels and 25 px
     * keeps it pressed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {


        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // NOTE: reset //
            setClickedTransitionButton(false);

            for (int i = 0; i < mClipLayouts.size(); i++) {

                ClipLayout clipLayout = mClipLayouts.get(i);

                SelectedImageView view = mTransitionButtonMap.get(clipLayout.getClip().getIdentifier());
                // Buttons that are not shown, such as GONE ones after
                // showHideTransitionButtons(false), are not hit-tested.
                if (view != null && view.isShown()) {


                    int[] viewLocation = new int[2];

                    view.getLocationOnScreen(viewLocation);

                    Rect rect = new Rect();

                    rect.left = viewLocation[0];
                    rect.top = viewLocation[1];
                    rect.right = rect.left + view.getWidth();
                    rect.bottom = rect.top + view.getHeight();

                    if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {

                        // The tag is the clip identifier set in addTransitionButton.
                        mMarkedTransitionButtonId = (Long) view.getTag();
                        mMarkedPositionX = event.getX();


                        view.setPressed(true);
                        mCurrentImageView = view;
                        setClickedTransitionButton(true);

                        return false;
                    }
                }
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            // Only horizontal travel is measured; vertical movement never cancels the press.
            if (mMarkedTransitionButtonId >= 0) {

                if (Math.abs(event.getX() - mMarkedPositionX) > (mTransitionButtonLength / 2)) {

                    mMarkedTransitionButtonId = -1;
                    mMarkedPositionX = -1;
                    if (mCurrentImageView != null) {
                        mCurrentImageView.setPressed(false);
                    }

                    return false;
                }
                else {
                    if (mCurrentImageView != null) {
                        mCurrentImageView.setPressed(true);
                    }
                }
            }

        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {

            // The release counts only when the finger is over the same button it went down on;
            // releasing over another button does nothing. The click is not run here: its id is
            // stored for performOnTransitionButtonClicked, and an enabled button also sets the
            // popup flag.
            if (mMarkedTransitionButtonId >= 0) {

                for (int i = 0; i < mClipLayouts.size(); i++) {

                    ClipLayout clipLayout = mClipLayouts.get(i);

                    SelectedImageView view = mTransitionButtonMap.get(clipLayout.getClip().getIdentifier());
                    if (view != null) {

                        int[] viewLocation = new int[2];

                        view.getLocationOnScreen(viewLocation);

                        Rect rect = new Rect();

                        rect.left = viewLocation[0];
                        rect.top = viewLocation[1];
                        rect.right = rect.left + view.getWidth();
                        rect.bottom = rect.top + view.getHeight();

                        if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {

                            if(mMarkedTransitionButtonId == (Long) view.getTag()){

                                mLastClickedTransitionButtonId = mMarkedTransitionButtonId;

                                view.setPressed(false);

                                if (view.isEnabled()) {
                                    setShowHideTransitionPopup(true);
                                }

                                mMarkedTransitionButtonId = -1;
                                mMarkedPositionX = -1;

                                mCurrentImageView = null;
                                setClickedTransitionButton(true);

                                return false;
                            }
                        }
                    }
                }
            }

            // Any other release clears the press state.
            if (mCurrentImageView != null) {
                mCurrentImageView.setPressed(false);
            }
            mCurrentImageView = null;
            mMarkedTransitionButtonId = -1;
            mMarkedPositionX = -1;

        }


        return false;
    }

    /**
     * Transition mode is switched on before any check, keeping the current commander flag, so it
     * stays on even when the clip is gone from the track. Nothing more happens when the tag's clip
     * is missing or no mEventListener is set. The selection made next is stored but not shown,
     * because transition mode is on.
     */
    public void onTransitionButtonClicked(SelectedImageView transitionButton, int clickType) {

        setIsTransitionMode(true, mIsTransitionCommander);

        Clip clip = mTrack.getClip((long)transitionButton.getTag());
        if (clip == null) {
            return;
        }

        if (mEventListener != null) {

            ClipLayout clipLayout = getClipLayoutByIdentifier((long) transitionButton.getTag());

            if (clipLayout == null) {
                return;
            }

            // NOTE: Trimmer Selected for View update //
            setSelectedClipLayout(clipLayout);

            // NOTE: event handler //
            mEventListener.onMainLayoutTransitionButtonClicked(this, clipLayout, clickType, transitionButton);
            if (mTransitionEventListener != null) {
                mTransitionEventListener.onMainLayoutTransitionButtonClicked(this, clipLayout, clickType, transitionButton);
            }
        }
    }

    /**
     * Applies a pending transition selection first. If nothing is selected after that, it picks
     * the clip whose button x is nearest the grandparent's scroll x, and falls back to the first
     * layout. identifier starts at 0 and only distances below 99999 px count, so with no usable
     * button the lookup is for a clip with identifier 0.
     */
    public void performAutoSelectedTransition() {

        if (mSelectedTransitionClipLayout != null) {
            setSelectedClipLayout(mSelectedTransitionClipLayout);
            mSelectedTransitionClipLayout = null;
        }

        if (mSelectedClipLayout == null) {

            ClipLayout selectLayout = null;
            if (mClipLayouts.size() > 0) {

                // The grandparent is read as the scrolling view. getParent() must not be null
                // here.
                ViewParent parent = getParent().getParent();

                ViewGroup viewParent = null;
                if (parent instanceof ViewGroup) {
                    viewParent = (ViewGroup) parent;
                }

                if (viewParent != null) {

                    int scrollX = viewParent.getScrollX();

                    float distance = 99999f;
                    float prev = distance;
                    long identifier = 0;
                    for (ClipLayout clipLayout: mClipLayouts) {

                        SelectedImageView transitionButton = mTransitionButtonMap.get(clipLayout.getClip().getIdentifier());
                        if (transitionButton != null) {

                            float abs = Math.abs(transitionButton.getX() - scrollX);
                            if (abs < prev) {
                                prev = abs;
                                identifier = (Long) transitionButton.getTag();
                            }
                        }
                    }

                    selectLayout = getClipLayoutByIdentifier(identifier);
                }
            }

            if (selectLayout == null && mClipLayouts.size() > 0) {
                selectLayout = mClipLayouts.get(0);
            }

            if (selectLayout != null && mSelectedTransitionClipLayout != selectLayout) {
                setSelectedClipLayout(selectLayout);
            }
        }
    }

    /**
     * Turns the grandparent's scroll x into seconds with the ruler, without subtracting
     * handleWidth. It selects the first clip whose priority range contains that time, and falls
     * back to the first layout.
     */
    public void performAutoSelectedTrimmer() {

        // NOTE: Transition Mode 가 아니고 선택된 Clip 이 없을 때만 현재 스크롤 위치의 Clip 을 선택한다. //
        if (!mIsTransitionMode && mSelectedClipLayout == null) {

            ClipLayout selectLayout = null;
            if (mClipLayouts.size() > 0) {

                ViewParent parent = getParent().getParent();

                ViewGroup viewParent = null;
                if (parent instanceof ViewGroup) {
                    viewParent = (ViewGroup) parent;
                }
                if (viewParent != null) {
                    int scrollX = viewParent.getScrollX();

                    Time thumbTime = new Time(mRuler.getSecondFromPoint(scrollX));

                    for (ClipLayout clipLayout: mClipLayouts) {

                        if (clipLayout.getClip().getPriorityRange().contains(thumbTime)) {
                            selectLayout = clipLayout;
                            break;
                        }
                    }
                }
            }

            if (selectLayout == null && mClipLayouts.size() > 0) {
                selectLayout = mClipLayouts.get(0);
            }

            if (selectLayout != null && mSelectedClipLayout != selectLayout) {
                setSelectedClipLayout(selectLayout);
            }
        }
    }

    /**
     * Dispatches the click saved by onTouchEvent: click type 0 for an enabled button and 1 for a
     * disabled one. The id is cleared afterwards whether or not a button matched, so each release
     * is dispatched at most once.
     */
    public void performOnTransitionButtonClicked() {

        if (mLastClickedTransitionButtonId >= 0) {

            for (int i = 0; i < mClipLayouts.size(); i++) {

                ClipLayout clipLayout = mClipLayouts.get(i);

                SelectedImageView view = mTransitionButtonMap.get(clipLayout.getClip().getIdentifier());
                if (view != null) {

                    if (mLastClickedTransitionButtonId == (Long) view.getTag()) {

                        if (view.isEnabled()) {
                            onTransitionButtonClicked(view, 0);
                        }
                        else {
                            onTransitionButtonClicked(view, 1);
                        }
                    }
                }
            }

            mLastClickedTransitionButtonId = -1;
        }
    }

    /**
     * Ignored in SINGLE mode, because setSelectedClipLayout refuses null there.
     */
    public void performUnselectedTrimmer() {setSelectedClipLayout(null);}

    /**
     * Refreshes only the clip layouts; buttons are placed by measureClipLayouts.
     */
    @Override
    public void refreshLayout() {
        for (ClipLayout clipLayout : mClipLayouts) {
            clipLayout.refreshLayout();
        }
    }

    /**
     * Only layouts whose rectangle on this parent intersects the visible part of this view refresh
     * their scroll. Rect.intersect changes the rectangle from getRectOnParent, not cache, so the
     * same visible rectangle is used for every layout.
     */
    public void refreshScroll() {
        Rect cache = new Rect();
        getLocalVisibleRect(cache);

        for (ClipLayout layout: mClipLayouts) {

            if (PositionUtil.getRectOnParent(layout).intersect(cache)) {
                layout.refreshScroll();
            }
        }
    }

    /**
     * A clip with its own transition validates that one. Otherwise the transition of the clip on
     * its left, if any, is validated against this layout, and the first clip has no left
     * neighbour. Both hasTransition and a non-null getTransition are required.
     */
    public void refreshTransitionWhenTrimmed(ClipLayout clipLayout, boolean isTailTrimmed ) {

        // NOTE: ClipLayout 의 Clip 정보를 통해서 Transition 유효성확인.
        Clip clip = clipLayout.getClip();

        if (clip.hasTransition()) {

            Transition transition = clip.getTransition();
            if (transition != null) {
                Transition.validateTimeRange(clipLayout, transition, isTailTrimmed);
            }
        }
        else {
            int index = mTrack.getClipIndex(clip.getIdentifier());
            if (index > 0) {
                Clip leftClip =  mTrack.getClips().get(index -1);

                if (leftClip.hasTransition()) {
                    Transition transition = leftClip.getTransition();
                    if (transition != null) {
                        Transition.validateTimeRange(clipLayout, leftClip, transition, isTailTrimmed);
                    }
                }
            }
        }
    }

    public void removeClipContentLayout(int index) {
        ClipLayout clipLayout = mClipLayouts.get(index);
        clipLayout.removeContentLayout();
    }

    public void removeClipOverlayLayout(int index) {
        ClipLayout clipLayout = mClipLayouts.get(index);
        clipLayout.removeOverlayLayout();
    }

    /**
     * Reapplies the selection-aware image to every button except the one tagged exceptionId.
     * resetTransitionButton sets the plain images instead.
     */
    public void resetButtonImages(long exceptionId) {

        mTransitionButtonMap.forEach((identifier, imageView) -> {
            long clipId = (long) imageView.getTag();
            if (clipId != exceptionId) {
                Clip clip = mTrack.getClip(clipId);
                setTransitionButtonResource(clip, imageView);
            }
        });
    }

    /**
     * Sets plain apply or default images whatever the selection. A null exceptionId resets every
     * button.
     */
    public void resetTransitionButton(Long exceptionId) {

        for (ClipLayout layout : getClipLayouts()) {

            Clip clip = layout.getClip();
            SelectedImageView button = getTransitionButtons().get(clip.getIdentifier());

            if (button != null && !(exceptionId != null && exceptionId.longValue() == clip.getIdentifier())) {
                if (clip.hasTransition()) {
                    button.setImageResource(R.drawable.transition_timeline_apply);
                } else {
                    button.setImageResource(R.drawable.transition_timeline_default);
                }
            }
        }
    }

    /**
     * Also copies the flag onto the pressed state of the button currently held.
     */
    public void setClickedTransitionButton(boolean clickedTransitionButton) {
        mIsClickedTransitionButton = clickedTransitionButton;
        if (mCurrentImageView != null) {
            mCurrentImageView.setPressed(clickedTransitionButton);
        }
    }

    public void setClipLayoutTrimmerHandleType(TrimmerEdgeView.HandleType handleType) {
        for (ClipLayout layout : mClipLayouts) {
            if (layout != null) {
                layout.getEdgeView().setHandleType(handleType);
            }
        }
    }

    /**
     * Only stores the flags; images change on the next setTransitionButtonResource or
     * setTransitionButtonFocus call.
     */
    public void setIsTransitionMode(boolean isTransitionMode, boolean isFocusTransitionMode) {
        mIsTransitionMode = isTransitionMode;
        mIsTransitionCommander = isFocusTransitionMode;
    }

    /**
     * ThumbnailLoader Change Track EventListener 설정
     *
     * @param listener Change Track EventListener
     */
    public void setOnChangeTrackEventListener(ThumbnailLoader.OnChangeTrackEventListener listener) {

        mChangeTrackEventListener = listener;
    }

    /**
     * EventListener 설정
     *
     * @param listener EventListener
     */
    public void setOnEventListener(OnEventListener listener) {

        mEventListener = listener;
    }

    public void setOnTransitionEventListener(OnEventListener listener) {

        mTransitionEventListener = listener;
    }

    /**
     * Matches ClipLayout.getIdentifier(), unlike setSelectedClipLayoutByClipIdentifier, which
     * matches the clip's identifier.
     */
    public void setSelectedClipLayout(int clipIdentifier) {

        if (mClipLayouts != null) {

            for (ClipLayout clipLayout : mClipLayouts) {

                if (clipLayout.getIdentifier() == clipIdentifier) {

                    setSelectedClipLayout(clipLayout);
                    break;
                }
            }
        }
    }

    /**
     * Unselects the previous layout before selecting the new one, so reselecting the same layout
     * turns it off and then on. In transition mode the new layout is stored but neither raised nor
     * marked selected.
     */
    public void setSelectedClipLayout(ClipLayout clipLayout) {

        if (mSelectedType == SelectedType.SINGLE && clipLayout == null) {
            return;
        }

        ClipLayout previousLayout = mSelectedClipLayout;

        mSelectedClipLayout = clipLayout;

        // NOTE: unselect previous layout
        if (previousLayout != null) {
            previousLayout.setSelected(false);
        }

        if (mSelectedClipLayout != null && !mIsTransitionMode) {

            mSelectedClipLayout.bringToFront();
            mSelectedClipLayout.setSelected(true);
        }
    }

    public void setSelectedClipLayoutByClipIdentifier(int identifier) {

        if (mClipLayouts != null) {
            for (ClipLayout clipLayout : mClipLayouts) {

                if (clipLayout.getClip().getIdentifier() == identifier) {

                    setSelectedClipLayout(clipLayout);
                    break;
                }
            }
        }
    }

    /**
     * Switching to SINGLE selects the clip at the scroll position when none is selected; DEFAULT
     * clears the selection.
     */
    public void setSelectedType(SelectedType selectedType) {

        mSelectedType = selectedType;

        if (mSelectedType == SelectedType.SINGLE) {
            performAutoSelectedTrimmer();
        }
        else {
            performUnselectedTrimmer();
        }
    }

    public void setShowHideTransitionPopup(boolean isShown) {
        mIsShownTransitionPopup = isShown;
    }

    /**
     * 멀티 트랙 지정
     *
     * @param track 멀티 트랙
     */
    @Override
    public void setTrack(MultiTrack track) {
        setTrack(track, false);
    }

    /**
     * 멀티 트랙 지정
     *
     * @param track 멀티 트랙
     */
    public void setTrack(MultiTrack track, boolean forceAll) {


        super.setTrack(track);

        // Transition Mode 중에는 Clip Layout 을 새로 만들지 않고 updateTrack 으로 갱신.
        if (!forceAll && mTrackInitialized && mIsTransitionMode) {
            updateTrack(track);
            return;
        }

        mTrackInitialized = true;

        // NOTE: clear previous clip layouts //
        if (mClipLayouts != null) {

            for (ClipLayout clipLayout : mClipLayouts) {
                clipLayout.destroy();
                removeView(clipLayout);
            }
            mClipLayouts.clear();
        }
        mClipLayouts = new ArrayList<>();

        // NOTE: clear previous transition button.
        clearTransitionButton();
        mTransitionButtonMap = new LinkedHashMap<>();

        // NOTE: clear previous loading
        mLoader.changeTrack(track, mChangeTrackEventListener);

        TimelineRuler.Type rulerType = mRuler.getType();

        if (track != null) {

            int layoutTrackIndex = 0;
            for (Clip clip : track.getClips()) {

                // NOTE: build trimmer layout
                ClipLayout clipLayout = new ClipLayout(getContext(), getLayoutParams().handleWidth);

                // NOTE: Clip set and index set. (forced)
                clipLayout.setClipAndIndex(clip, layoutTrackIndex);

                // NOTE: assign common relay manager
                clipLayout.setRuler(mRuler);
                clipLayout.setPool(mPool);

                // A TRIM ruler shows the whole clip time range; other rulers show only the
                // pass-ranged part. Both items use track index -2, which updateTrack also sets.
                if (rulerType == TimelineRuler.Type.TRIM) {
                    clipLayout.setItem(new TimelineItem(Integer.valueOf(layoutTrackIndex), Integer.valueOf(-2), clip.getTimeRange()));
                } else {
                    clipLayout.setItem(new TimelineItem(Integer.valueOf(layoutTrackIndex), Integer.valueOf(-2), clip.getTimeRangePassRanged()));
                }



                // NOTE: 일부 Thumbnail 을 미리 동기 로딩. //
                int thumbnailCount = mRuler.getThumbnailCount(clip);
                // Loads every step-th thumbnail synchronously before display, with step = max(2,
                // count / 5). 23 thumbnails give step 4 and load at 0, 4, 8, 12, 16 and 20; 7
                // thumbnails give step 2 and load at 0, 2, 4 and 6. Each position is mapped to a
                // thumbnail index through the ruler's key mapping.
                int excludedCount = thumbnailCount / 5;
                if (excludedCount < 2) {
                    excludedCount = 2;
                }

                int index = 0;

                int keyIndex = 0;
                while (index < thumbnailCount) {

                    int thumbnailIndex = mRuler.getThumbnailIndexFromKey(keyIndex);

                    ThumbnailItem item = ThumbnailItem.getItem(clip);
                    // Skips the synchronous load when the loader already has a cached bitmap for
                    // the clip's item.
                    if (!mLoader.existsCacheBitmap(item)) {
                        mLoader.loadSync(clip, thumbnailIndex);
                    }

                    index += excludedCount;
                    keyIndex += excludedCount;
                }

                // NOTE: performLayout 이후에 Refresh Layout 필요해서.
                clipLayout.post(() -> {
                    clipLayout.refreshLayout();
                });

                // NOTE: ClipLayout chain, tag, clip set. (forced)
                addView(clipLayout);
                mClipLayouts.add(clipLayout);

                // A button for every clip but the last, added after its layout so it draws above
                // it.
                if (layoutTrackIndex < track.getClips().size() - 1) {

                    // NOTE: Transition Button Layout //
                    addTransitionButton(clipLayout);
                }
                layoutTrackIndex ++;
            }
        }

        measureClipLayouts(false);
    }

    /**
     * Measures again right away, so button visibility and enabled state change at once.
     */
    public void setTransitionButtonEnabled(boolean transitionButtonEnabled) {
        mTransitionButtonEnabled = transitionButtonEnabled;
        measureClipLayouts(false);
    }

    /**
     * Uses the highlighted images: apply_on for a clip with a transition, default_on only in
     * commander mode, and plain default otherwise.
     */
    public void setTransitionButtonFocus(Clip clip, SelectedImageView transitionButton) {

        if (clip.hasTransition()) {
            transitionButton.setImageResource(R.drawable.transition_timeline_apply_on);
        } else {
            if( mIsTransitionCommander ) {
                transitionButton.setImageResource(R.drawable.transition_timeline_default_on);
            } else {
                transitionButton.setImageResource(R.drawable.transition_timeline_default);
            }
        }
    }

    public void setTransitionButtonResource(Clip clip, SelectedImageView transitionButton) {
        setTransitionButtonResource(clip, transitionButton, false);
    }

    /**
     * The _on images are used only for the selected clip, and only when commander mode or
     * modifyMode is on; every other button gets plain apply or default. A null button is ignored,
     * but clip must not be null.
     */
    public void setTransitionButtonResource(Clip clip, SelectedImageView transitionButton, boolean modifyMode) {

        if (transitionButton == null) {
            return;
        }

        if (getSelectedClipLayout() != null && getSelectedClipLayout().getClip().getIdentifier() == clip.getIdentifier()) {
            if (clip.hasTransition()) {

                if (!mIsTransitionCommander && !modifyMode) {
                    transitionButton.setImageResource(R.drawable.transition_timeline_apply);
                } else {
                    transitionButton.setImageResource(R.drawable.transition_timeline_apply_on);
                }
            } else {
                if (!mIsTransitionCommander && !modifyMode) {
                    transitionButton.setImageResource(R.drawable.transition_timeline_default);
                } else {
                    transitionButton.setImageResource(R.drawable.transition_timeline_default_on);
                }
            }
        }
        // main
        else {
            if (clip.hasTransition()) {
                transitionButton.setImageResource(R.drawable.transition_timeline_apply);
            } else {
                transitionButton.setImageResource(R.drawable.transition_timeline_default);
            }
        }
    }

    public void showHideClipLayoutChildTitle(boolean visibility) {
        for (ClipLayout layout : mClipLayouts) {
            if (layout != null) {
                layout.showHideChildTitleContentLayout(visibility);
            }
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden buttons also fail the isShown check in
     * onTouchEvent.
     */
    public void showHideTransitionButtons(boolean visible) {

        if (mTransitionButtonMap != null) {

            mTransitionButtonMap.forEach((identifier, imageView) -> {

                if (visible) {
                    imageView.setVisibility(VISIBLE);
                } else {
                    imageView.setVisibility(GONE);
                }
            });
        }
    }

    /**
     * Starts an edit. It caches the trimmer state, switches the layout into edit mode and records
     * the edge, which measureClipLayouts uses to offset the row until trimmerEdgeEnded clears it.
     */
    public void trimmerEdgeBegan(TrimmerLayout trimmerLayout,
                                 TrimmerTouchPoints touchPoints,
                                 TrimmerEdgeView.Position edgePosition) {

        mMode = TimelineInterface.Mode.BEGAN;

        trimmerLayout.cache();

        mEdgePosition = edgePosition;

        ClipLayout clipLayout = (ClipLayout) trimmerLayout;

        // NOTE: ClipGesture Delegate Begin Edit Mode 발동.
        clipLayout.modeBeginEdit();

        if (mEventListener != null) {
            mEventListener.onMainLayoutTrimmerEdgeBegin(this, clipLayout, edgePosition);
        }
    }

    /**
     * Trimmer Edge View 이동 끝
     *
     * @param trimmerLayout 트리머 레이아웃
     * @param touchPoints Trimmer 터치 포인트 (시작 터치 포인트, 현재 터치 포인트)
     */
    public void trimmerEdgeEnded(TrimmerLayout trimmerLayout,
                                 TrimmerTouchPoints touchPoints,
                                 TrimmerEdgeView.Position edgePosition) {

        // Commits the editing pass range and revalidates transitions as a tail trim. It measures
        // again while mEdgePosition is still set, then clears the mode and edge, and reselects the
        // layout so it stays selected after the edit.
        ClipLayout clipLayout = (ClipLayout) trimmerLayout;

        clipLayout.modeEndEdit(clipLayout.getEditingPassRange());

        refreshTransitionWhenTrimmed(clipLayout, true);

        measureClipLayouts(false);

        clipLayout.refreshLayout();

        mMode = TimelineInterface.Mode.ENDED;
        mEdgePosition = null;

        if (mEventListener != null) {
            mEventListener.onMainLayoutTrimmerEdgeEnded(this, clipLayout, edgePosition);
        }

        setSelectedClipLayout(clipLayout.getIdentifier());
    }

    /**
     * Trimmer Edge View 이동 중
     *
     * @param trimmerLayout 트리머 레이아웃
     * @param localPoint Trimmer row 기준 변경 Local 터치 좌표
     */
    public void trimmerEdgeMoved(TrimmerLayout trimmerLayout,
                                 AGPointF localPoint,
                                 TrimmerEdgeView.Position edgePosition) {

        // Converts the finger's local x into new pass ranges measured from where the drag began.
        // It clamps them to the minimum trim length and hands them to the layout, then measures
        // again and reports the time under the finger.
        ClipLayout clipLayout = (ClipLayout) trimmerLayout;
        TimeRange beganTimeRange = clipLayout.modeGetBeganTimeRange();
        PassRange beganPassRange = clipLayout.modeGetBeganPassRange();
        PassRange editingPassRange = clipLayout.getEditingPassRange();

        // NOTE: 최소 Trim 길이 제한. PassRange 를 사용하기 위해 자체 Trimming 필요. //
        if (edgePosition == TrimmerEdgeView.Position.LEFT) {

            mMode = TimelineInterface.Mode.EDIT_LEFT;
            // LEFT: dragging right by d px adds the ruler seconds of d to the primary range
            // duration recorded at begin, and that sum becomes the primary range's end. The end is
            // capped so at least minTrimTime remains before the layout's end time, or before the
            // natural duration when that is zero. With an end of 10 s and a minTrimTime of 1 s the
            // cap is 9 s, so a drag to 9.5 s stops at 9 s.
            double rulerEditedValue = getRulerSecondFromLength(localPoint.x - getRulerPointFromTime(beganTimeRange.getStart()));
            Time newStartTime = new Time(beganPassRange.getPrimaryRange().getDuration().getSeconds() + rulerEditedValue);

            Time trimStartTime = clipLayout.getEndTime();
            if (trimStartTime.isZero()) {
                trimStartTime = clipLayout.getClip().getNaturalDuration();
            }

            Time minTrimTime = Time.minTrimTime();
            Time maxCheckTime = trimStartTime.subtract(minTrimTime);
            // When the end is too close to zero for the cap, the start goes to zero and the cap
            // becomes minTrimTime.
            if (maxCheckTime.getSeconds() < minTrimTime.getSeconds()) {
                newStartTime = Time.zero();
                maxCheckTime = minTrimTime;
            }
            // 최소 Trim 길이 제한.
            if (newStartTime.getSeconds() > maxCheckTime.getSeconds()) {
                newStartTime = maxCheckTime;
            }

            TimeRange newTimeRange = editingPassRange.getPrimaryRange().clone();
            newTimeRange.setEnd(newStartTime);
            editingPassRange.setPrimaryRange(newTimeRange);
            clipLayout.modeChangePassRange(mMode, editingPassRange);

        } else if (edgePosition == TrimmerEdgeView.Position.RIGHT) {

            mMode = TimelineInterface.Mode.EDIT_RIGHT;
            // RIGHT: dragging left by d px adds the ruler seconds of d to the secondary range
            // duration recorded at begin, with a floor of 0. If natural minus that amount is
            // shorter than the start time plus minTrimTime, the amount becomes natural minus
            // (start + minTrimTime). Natural 20 s, start 5 s, minTrimTime 1 s and an amount of 15
            // s leave 5 s, which is under 6 s, so the amount becomes 14 s.
            double rulerEditedValue = getRulerSecondFromLength(getRulerPointFromTime(beganTimeRange.getEnd()) - localPoint.x);
            Time newEndTime = new Time(clipLayout.getClip().getNaturalDuration());
            Time newStartTime = new Time(beganPassRange.getSecondaryRange().getDuration().getSeconds() + rulerEditedValue);
            if (newStartTime.getSeconds() < 0.0) {
                newStartTime = new Time(0.0);
            }

            Time trimEndTime = clipLayout.getStartTime();
            if (trimEndTime.isZero()) {
                trimEndTime = Time.zero();
            }

            Time minTrimTime = Time.minTrimTime();
            Time maxCheckTime = trimEndTime.add(minTrimTime);
            Time minCheckTime = newEndTime.subtract(newStartTime);
            // 최소 Trim 길이 제한.
            if (minCheckTime.getSeconds() < maxCheckTime.getSeconds()) {
                newStartTime = new Time(clipLayout.getClip().getNaturalDuration()).subtract(maxCheckTime);
            }

            // The secondary range is built from natural minus the amount, together with the amount
            // itself.
            TimeRange newTimeRange = TimeRange.valueOf(newEndTime.subtract(newStartTime), newStartTime);
            editingPassRange.setSecondaryRange(newTimeRange);
            clipLayout.modeChangePassRange(mMode, editingPassRange);
        }

        // NOTE: measure / layout //
        double editedValue = mRuler.getSecondFromPoint(localPoint.x );
        Time time = new Time(editedValue);

        // isTailTrimmed is false during moves and true in trimmerEdgeEnded, whichever edge is
        // dragged.
        refreshTransitionWhenTrimmed(clipLayout, false);

        measureClipLayouts(false);

        clipLayout.refreshLayout();

        // NOTE: event delegate to observer.
        if (mEventListener != null) {
            mEventListener.onMainLayoutTrimmerEdgeMoved(this, clipLayout, edgePosition, time);
        }
    }

    /**
     * 설정된 Left 시작 위치부터 화면 짧은 변 길이의 2배까지 로딩
     *
     * @param l 시작 X 위치
     */
    public void updateThumbnail(int l) {
        int offset = ((GlobalFeature.getScreenShortLength()) * 2);
        updateThumbnail(l, l + offset);
    }

    /**
     * 설정된 Left 시작 위치부터 Right 끝 위치까지 각 Clip Layout 의 썸네일 로딩
     *
     * @param l 시작 X 위치
     * @param r 끝 값
     */
    public void updateThumbnail(int l, int r) {

        // Converts the window into each layout's own x range and clamps it to [0, width]; layouts
        // the window misses get an empty range and load nothing. With l 500, r 1500 and a layout
        // at left 1200 with width 600, the range is 0 to 300.
        for (int index = 0; index < mClipLayouts.size(); index++) {

            ClipLayout clipLayout = mClipLayouts.get(index);

            int relativeLeft = l - clipLayout.getLeft();
            int relativeRight = r - clipLayout.getLeft();

            if (relativeLeft < 0) {
                relativeLeft = 0;
            }

            if (relativeRight > UIUtil.getViewWidth(clipLayout)) {
                relativeRight = UIUtil.getViewWidth(clipLayout);
            }

            if (relativeLeft < relativeRight) {
                clipLayout.loadThumbnail(relativeLeft, relativeRight);
            }
        }
    }

    /**
     * Keeps the existing layouts. It removes at most one layout whose clip has left the track,
     * along with its button, then gives each remaining layout its clip's new object and index. The
     * loop stops right after the removal, so the changed list is not iterated further. Item time
     * ranges are always pass-ranged here, whatever the ruler type, and clips new to the track get
     * no layout.
     */
    public void updateTrack(MultiTrack track) {

        if (track != null) {

            mTrack = track;

            for (ClipLayout clipLayout : mClipLayouts) {

                if (track.getClip(clipLayout.getClip().getIdentifier()) == null) {
                    mClipLayouts.remove(clipLayout);

                    SelectedImageView imageButton = mTransitionButtonMap.remove(clipLayout.getClip().getIdentifier());
                    if (imageButton != null) {
                        removeView(imageButton);
                    }

                    removeView(clipLayout);
                    break;
                }
            }

            for (int idx = 0; idx < track.getClips().size(); idx ++) {

                Clip clip = track.getClip(idx);

                for (int idx2 = 0; idx2 < mClipLayouts.size(); idx2 ++) {

                    ClipLayout clipLayout = mClipLayouts.get(idx2);
                    if (clipLayout.getClip().getIdentifier() == clip.getIdentifier()) {
                        clipLayout.setClipAndIndex(clip, idx);
                        clipLayout.getItem().setTrackIndex(-2);
                        clipLayout.getItem().setTimeRange(clip.getTimeRangePassRanged());
                        break;
                    }
                }
            }
        }

        measureClipLayouts(false);

        // NOTE: Transition Button Layout //
        mTransitionButtonMap.forEach((identifier, imageView) -> {
            imageView.bringToFront();
        });
    }

}
