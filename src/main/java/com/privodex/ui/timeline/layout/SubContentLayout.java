/*
 * Lays out a vertical stack of sub-item tracks inside a FrameLayout, holds trimmer views on them,
 * and turns trimmer gestures into moves, edge trims, magnetic snapping and auto-scrolling. Tracks
 * are created here but registered with the shared SubTrackManager, and each track's top margin is
 * computed from its index using a fixed height and padding. A body drag floats a focus trimmer
 * built from a cloned item, which follows the finger through dragFocusTrimmer and snaps through
 * checkBeginMagnetic and checkEndMagnetic. On release, the real trimmer either returns to its
 * cached place or moves to the chosen track. Edge drags are forwarded to the owning track, and
 * during auto-scroll the auto-scroll listener drives both kinds of drag instead of touch events.
 */
package com.privodex.ui.timeline.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPoint;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.timeline.TimelineInterface;
import com.privodex.ui.timeline.autoscroll.TimelineAutoScrollHelper;
import com.privodex.ui.timeline.autoscroll.TimelineAutoScrollHelperListener;
import com.privodex.ui.timeline.gesture.TimelineGestureListener;
import com.privodex.ui.timeline.gesture.TimelineGestureManager;
import com.privodex.ui.timeline.item.TimelineAddonItem;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.layout.SubTrackLayout.MagneticState;
import com.privodex.ui.timeline.model.SubTrackManager;
import com.privodex.ui.timeline.model.TimelineRuler;
import com.privodex.ui.timeline.model.TimelineScrollViewManager;
import com.privodex.ui.timeline.trimmer.model.TrimmerGesture;
import com.privodex.ui.timeline.trimmer.model.TrimmerTouchPoints;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;
import com.privodex.util.GeometryUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves both as the container view and as the ruler receiver; the ruler given through setRuler
 * reaches tracks and trimmers when they are created or when a trimmer is added.
 */
public class SubContentLayout extends FrameLayout implements TimelineInterface.RulerInterface {

    /**
     * Only set and read by setTestBackgroundColor.
     */
    private boolean   testBackgroundColor;
    /**
     * Mirrors the guide track's visibility, so drag moves toggle it and vibrate only when the
     * state actually changes.
     */
    private boolean   mGuideTrackShown      = false;

    /**
     * One-shot 50 ms pulse played by occurImpact when a drag starts, a snap happens or the guide
     * track appears; destroy sets it to null.
     */
    protected VibrationEffect               mVibrationEffect;

    /**
     * Extra translucent row kept one slot below the last track; it becomes visible while a dragged
     * trimmer is held below the last track, showing that a new track will be added on release.
     */
    private SubTrackLayout mGuideTrackLayout;

    /**
     * Built once in init and handed out through getGestureListener; each callback funnels into the
     * trimmer methods of this class.
     */
    private TimelineGestureListener         mListener;
    /**
     * Passed to startAutoScroll by both drag paths, so each auto-scroll step re-runs the move
     * logic with the scroll offset.
     */
    private TimelineAutoScrollHelperListener mAutoScrollListener;

    /**
     * Snap state machine: NONE allows a new snap, BEGIN holds the trimmer at the snapped x, and
     * END follows the finger until it has moved far enough from the release point, then returns to
     * NONE; resetMagnetic forces NONE.
     */
    private MagneticState                   mMagneticState;

    /**
     * In BEGIN holds the snapped left x that is returned on each move; in END holds the raw x
     * where the snap let go, used as the origin of the release distance.
     */
    private double                          mCacheMagPositionX      = 0;
    /**
     * Sum of per-move distances between the finger-driven x and the snapped x while in BEGIN;
     * crossing the threshold in checkEndMagnetic releases the snap and clears it.
     */
    private float                           mMagStrength            = 0;

    /**
     * Upper bound checked by needToAddTrack; addTrimmer itself still creates tracks past it.
     */
    private int                             mMaxTrackCount          = 999;
    /**
     * When false, needToAddTrack never asks for a new track, so drags can only land on existing
     * ones.
     */
    private boolean                         mAddTrackEnabled        = true;

    /**
     * Floating copy that follows the finger during a body drag; it is set in trimmerDragBegan and
     * cleared in trimmerDragEnded.
     */
    private TrimmerLayout mFocusTrimmer;  // 테두리를 포함한 전체 트리머 뷰
    /**
     * Trimmer whose edge is being dragged, read by the auto-scroll listener to keep trimming while
     * the content scrolls; cleared by trimmerEdgeEnded.
     */
    private TrimmerLayout mEdgeTrimmer;  // 테두리를 포함한 전체 트리머 뷰
    /**
     * Range and track index of the dragged trimmer taken at drag start, restored when the drop
     * overlaps another trimmer.
     */
    private TimeRange mCacheTimeRange;
    private int mCacheTrackIndex;

    /**
     * Converts between seconds, Time and x positions; null until setRuler, so the constructor
     * builds its tracks without one.
     */
    private TimelineRuler mRuler;
    /**
     * Same instance as SubTrackManager.manager(), the registry of track layouts and trimmers that
     * the lookups here delegate to.
     */
    private SubTrackManager mTrackManager;

    /**
     * Builds the default tracks, guide track and listeners at once through init, before any ruler
     * is set.
     */
    public SubContentLayout(@NonNull Context context) {
        super(context);
        init(null);
    }

    /**
     * Returns the outer view so the anonymous listeners can pass it as a coordinate target.
     */
    private SubContentLayout contentLayout() {
        return this;
    }

    // 기본 개수
    private int defaultTrackCount() {
        return 3;
    }

    // 기본 트랙 높이
    private int defaultTrackHeight() {
        return GlobalResource.getPxInt(26.0F);
    }

    // 첫 트랙 위쪽 패딩
    private int defaultTrackTopPadding() {
        return GlobalResource.getPxInt(8.0F);
    }

    // 기본 패딩
    private int defaultBottomPadding() {
        return GlobalResource.getPxInt(8.0F);
    }

    // 특정 트랙 위치로 상단 패딩을 가져온다
    public int trackTopPadding(Integer trackIndex) {
        int padding = defaultTrackTopPadding();
        // Each track takes its height plus one top padding, shifted up by one pixel. With a scale
        // where getPxInt returns its input, index 0 gives 8 - 1 = 7 and index 2 gives (8 + 26) * 2
        // + 8 - 1 = 75. The guide track uses the same formula with the index after the last track.
        int topPadding = (padding + defaultTrackHeight()) * trackIndex;

        return topPadding + padding - GlobalResource.getPxInt(1.0F);
    }

    /**
     * Order matters: the manager must exist before tracks are added, and the guide track reads the
     * last track's index, so it comes after the default tracks. While the guide track is still
     * null, refreshGuideTrackLayout returns early from each addTrackLayoutLast call. The vibration
     * effect is created only when none is set yet.
     */
    protected void init(AttributeSet attrs) {

        // 트랙 매니저 생성
        mTrackManager = SubTrackManager.manager();

        // 트랙 레이아웃 초기화
        initTrackLayouts();

        // 가이드 트랙 레이아웃 초기화
        initGuideTrackLayout();

        // 트리머 핸들러 초기화
        initTrimmerGestureListener();

        // AutoScroll 리스너 초기화
        initAutoScrollHelperListener();

        if (mVibrationEffect == null) {
            mVibrationEffect = VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE);
        }

        mMagneticState = MagneticState.NONE;
    }

    /**
     * Tears down the shared SubTrackManager as well as this view's references; methods that
     * dereference mTrackManager, mRuler or mGuideTrackLayout cannot be used afterwards.
     */
    public void destroy() {
        SubTrackManager.destroy();

        mTrackManager = null;
        mVibrationEffect = null;
        mGuideTrackLayout = null;
        mRuler = null;
        mFocusTrimmer = null;
        mEdgeTrimmer = null;
        mListener = null;
        mAutoScrollListener = null;
    }

    // =============================================================
    // Region <Init>
    // =============================================================

    public void initAutoScrollHelperListener() {
        // Each auto-scroll step converts the current touch point into local coordinates and adds
        // the scroll distance, because the finger stays still while the content moves under it.
        // Pan modes move the remembered edge trimmer's edge through its track; PRESS moves the
        // floating focus trimmer, using the scroll distance as the delta.
        mAutoScrollListener = new TimelineAutoScrollHelperListener() {
            @Override
            public void onAutoScrollingChanged(TimelineAutoScrollHelper.State state, @NonNull AGPoint scrollDistance, AGPoint beginTouchPoint) {

                TimelineGestureManager manager = TimelineGestureManager.manager();
                TrimmerGesture.GestureMode mode = manager.getTrimmerGestureMode();
                TrimmerTouchPoints points = new TrimmerTouchPoints(manager.getPoints());
                AGPointF point = manager.getLocalPointF(points.getPoint(), contentLayout());
                point.set(point.x + scrollDistance.x, point.y + scrollDistance.y);

                if (mode == TrimmerGesture.GestureMode.PAN_LEFT || mode == TrimmerGesture.GestureMode.PAN_RIGHT) {

                    // PAN_RIGHT maps to the right edge and PAN_LEFT to the left edge.
                    TrimmerEdgeView.Position edgePosition = (mode == TrimmerGesture.GestureMode.PAN_RIGHT) ? TrimmerEdgeView.Position.RIGHT : TrimmerEdgeView.Position.LEFT;

                    // Without an edge trimmer no edge drag is active, so the step is ignored.
                    if (mEdgeTrimmer != null) {
                        int trackIndex = mEdgeTrimmer.getTrackIndex();
                        SubTrackLayout trackLayout = getTrackLayout(trackIndex);
                        if (trackLayout != null) {
                            trackLayout.trimmerEdgeMoved(mEdgeTrimmer, point, edgePosition);
                        }
                    }
                }

                else if (mode == TrimmerGesture.GestureMode.PRESS) {

                    if (mFocusTrimmer != null) {
                        dragFocusTrimmer(points, scrollDistance);
                    }
                }

            }
        };
    }

    public void initGuideTrackLayout() {
        // Placed one index below the last existing track, so at least one track must be registered
        // first.
        int guideTrackIndex = getLastTrackLayout().getTrackIndex() + 1;

        mGuideTrackLayout = new SubTrackLayout(getContext());
        // White at alpha 20 of 255, a faint tint over the timeline.
        mGuideTrackLayout.setBackgroundColor(Color.argb(20, 255, 255, 255));
        mGuideTrackLayout.setVisibility(INVISIBLE);
        // When called from the constructor, mRuler is still null here.
        mGuideTrackLayout.setRuler(mRuler);
        mGuideTrackLayout.setId(View.generateViewId());

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, defaultTrackHeight());
        layoutParams.topMargin = trackTopPadding(guideTrackIndex);
        // Regular tracks have a left margin of 0, but the guide is inset by the handle width on
        // both sides.
        layoutParams.leftMargin = SubLayout.defaultHandleWidth();
        layoutParams.rightMargin = SubLayout.defaultHandleWidth();

        mGuideTrackLayout.setLayoutParams(layoutParams);
        addView(mGuideTrackLayout);
    }

    public void initTrackLayouts() {

        // Each call appends at index getTrackCount(), giving indices 0, 1 and 2.
        for (int i = 0 ; i < defaultTrackCount() ; i++) {
            addTrackLayoutLast();
        }

        // 컨테이너 패딩 값 설정
        setPadding(0, 0, 0, defaultBottomPadding());
    }

    public void initTrimmerGestureListener() {

        // Selection callbacks act only on trimmers the shared manager knows. Drag and edge
        // callbacks run the local handling first and then send the matching manager event, so
        // listeners see the already updated views.
        mListener = new TimelineGestureListener() {

            @Override
            public void onTrimmerSelected(@NonNull TrimmerLayout trimmer) {

                // Trimmers outside the shared manager are ignored.
                if (SubTrackManager.manager().hasTrimmer(trimmer)) {
                    if (mTrackManager != null) {
                        mTrackManager.selectedTrimmer(trimmer);
                    }
                }
            }

            @Override
            public void onTrimmerUnselected(@NonNull TrimmerLayout trimmer) {

                if (SubTrackManager.manager().hasTrimmer(trimmer)) {
                    if (mTrackManager != null) {
                        mTrackManager.unselectedTrimmer(trimmer);
                    }
                }
            }

            @Override
            public void onBlankTapped(@NonNull TrimmerTouchPoints points) {
                // 선택된 것들 해제
                TrimmerLayout trimmer = mTrackManager.getSelectedTrimmer();
                // Clears the current selection no matter where the blank tap landed.
                mTrackManager.unselectedTrimmer(trimmer);
            }

            @Override
            public void onTrimmerDragBegan(@NonNull TrimmerLayout trimmer, @NonNull TrimmerTouchPoints points) {

                // Creates the floating copy and hides the original before the began event goes
                // out.
                trimmerDragBegan(trimmer, points);

                if (mTrackManager != null) {
                    mTrackManager.sendTrimmerDragBeganEvent(trimmer, trimmer.getItem(), null);
                }

            }

            @Override
            public void onTrimmerDragMoved(@NonNull TrimmerLayout trimmer, @NonNull TrimmerTouchPoints points) {

                trimmerDragMoved(trimmer, points);
            }

            @Override
            public void onTrimmerDragEnded(@NonNull TrimmerLayout trimmer, @NonNull TrimmerTouchPoints points) {

                // The trimmer has already been moved or restored when the completed event is sent.
                trimmerDragEnded(trimmer, points);

                if (mTrackManager != null) {
                    mTrackManager.sendTrimmerDragCompletedEvent(trimmer, trimmer.getItem(), null);
                }
            }

            @Override
            public void onTrimmerEdgeBegan(@NonNull TrimmerLayout trimmer, @NonNull TrimmerTouchPoints points, @NonNull TrimmerEdgeView.Position edgePosition) {
                trimmerEdgeBegan(trimmer, points, edgePosition);

                if (mTrackManager != null) {
                    mTrackManager.sendTrimmerChangeBeganEvent(trimmer, trimmer.getItem(), null);
                }
            }

            @Override
            public void onTrimmerEdgeMoved(@NonNull TrimmerLayout trimmer, @NonNull TrimmerTouchPoints points, @NonNull TrimmerEdgeView.Position edgePosition) {

                trimmerEdgeMoved(trimmer, points, edgePosition);

                if (mTrackManager != null) {
                    mTrackManager.sendTrimmerChangeMovedEvent(trimmer, trimmer.getItem(), null);
                }
            }

            @Override
            public void onTrimmerEdgeEnded(@NonNull TrimmerLayout trimmer, @NonNull TrimmerTouchPoints points, TrimmerEdgeView.Position edgePosition) {
                trimmerEdgeEnded(trimmer, points, edgePosition);

                if (mTrackManager != null) {
                    mTrackManager.sendTrimmerChangeEnded(trimmer, trimmer.getItem(), null);
                }
            }
        };
    }

    // =============================================================
    // Region <Getter>
    // =============================================================

    public SubTrackManager getTrackManager() {
        return mTrackManager;
    }

    public List<SubTrackLayout> getTrackLayouts() {
        return mTrackManager.getTrackLayouts();
    }

    /**
     * Searches all tracks through the manager; the overload with a track index searches only that
     * track and returns null when the track does not exist.
     */
    public TrimmerLayout getTrimmer(int identifier) {
        return mTrackManager.getTrimmer(identifier);
    }

    public TrimmerLayout getTrimmer(int identifier, int trackIndex) {
        SubTrackLayout trackLayout = getTrackLayout(trackIndex);
        if (trackLayout != null) {
            return trackLayout.getTrimmer(identifier);
        }
        return null;
    }

    public TrimmerLayout getTrimmer(@NonNull TimelineItem item) {
        return getTrimmer(item.getIdentifier());
    }

    public TrimmerLayout getTrimmer(@NonNull TimelineItem item, int trackIndex) {
        return getTrimmer(item.getIdentifier(), trackIndex);
    }

    public boolean getAddTrackEnabled() {
        return mAddTrackEnabled;
    }

    public boolean hasTrack(int trackIndex) {
        return mTrackManager.hasTrack(trackIndex);
    }

    public int getTrackCount() {
        return mTrackManager.getTrackCount();
    }

    public SubTrackLayout getTrackLayout(Integer trackIndex) {
        return mTrackManager.getTrackLayout(trackIndex);
    }

    public SubTrackLayout getLastTrackLayout() {
        return mTrackManager.getLastTrackLayout();
    }

    public TimelineGestureListener getGestureListener() {
        return mListener;
    }

    /**
     * Converts the x position to seconds, wraps it in Time and lets the ruler pick the closest
     * clip; mRuler must be set.
     */
    protected AGRectF getNearestClipRect(double pointX) {

        double second = mRuler.getSecondFromPoint(pointX);
        Time time = new Time(second);
        return mRuler.nearestClipRect(time);
    }

    protected TimeRange getNearestClipTimeRange(double pointX) {

        double second = mRuler.getSecondFromPoint(pointX);
        Time time = new Time(second);
        return mRuler.nearestClipTimeRange(time);
    }

    protected AGRectF getNearestRect(double pointX, TrimmerEdgeView.Position edgePosition, int standTrimmerIdentifier) {

        // Asks the shared manager for the trimmer nearest to pointX, skipping the dragged
        // trimmer's identifier. A result equal to the dragged one is treated the same as none: it
        // is logged and null is returned.
        TrimmerLayout trimmer = SubTrackManager.manager().nearestTrimmer(pointX, edgePosition, standTrimmerIdentifier);
        if (trimmer != null && trimmer.getIdentifier() != standTrimmerIdentifier) {
            return getTrimmerRect(trimmer);
        }

        Log.logInfo("ERROR: NO TRIMMER");

        return null;
    }

    protected TimeRange getNearestTimeRange(double pointX, TrimmerEdgeView.Position edgePosition, int standTrimmerIdentifier) {

        // Same search as getNearestRect, but it returns the trimmer's time range instead of its
        // rectangle, with no log on a miss.
        TrimmerLayout trimmer = SubTrackManager.manager().nearestTrimmer(pointX, edgePosition, standTrimmerIdentifier);
        if (trimmer != null) {
            if (trimmer.getIdentifier() != standTrimmerIdentifier) {
                return trimmer.getTimeRange();
            }
        }

        return null;
    }

    protected List<TimeRange> getNearestTimeRangeList(double pointX, TrimmerEdgeView.Position edgePosition, int standTrimmerIdentifier) {

        // Collects at most two candidate ranges, the nearest other trimmer first and the nearest
        // clip second; either is left out when null, so the list may be empty.
        List<TimeRange> timeRangeList = new ArrayList<>();

        // 트리머
        TimeRange timeRange = getNearestTimeRange(pointX, edgePosition, standTrimmerIdentifier);
        if (timeRange != null) {
            timeRangeList.add(timeRange);
        }

        // 클립

        timeRange = getNearestClipTimeRange(pointX);
        if (timeRange != null) {
            timeRangeList.add(timeRange);
        }

        return timeRangeList;
    }

    /**
     * Measures pointX against both edges of each range, keeps the closer edge, and records the
     * range only if that distance is within the sensitivity and smaller than any earlier match.
     * The map ends up holding target_differ, target_index, target_position, target_time_range and
     * stand_position of the best range, or stays empty when nothing is close enough. Example with
     * sensitivity 3: pointX 100 and a range spanning x 98 to 150 gives distances 2 and 50, so LEFT
     * with differ 2 is stored.
     */
    public OptionMap getNearestOptions(List<TimeRange> timeRangeList, double pointX, TrimmerEdgeView.Position standPosition) {

        OptionMap returnOptionMap = new OptionMap();

        double differ = 0;
        double pointTrimmerBegin = 0;
        // Snap radius of 3 units, scaled by GlobalResource.getPx.
        double MagneticSensibility = GlobalResource.getPx(3);
        // -1 marks that no range has matched yet.
        double minDiffer = -1;

        int index = 0;
        TrimmerEdgeView.Position targetPosition = TrimmerEdgeView.Position.NONE;

        for (TimeRange timeRange : timeRangeList) {

            TrimmerEdgeView.Position position = TrimmerEdgeView.Position.NONE;

            pointTrimmerBegin = mRuler.getPointFromTime(timeRange.getStart());
            double pointTrimmerEnd = mRuler.getPointFromTime(timeRange.getEnd());

            differ = Math.abs(pointX - pointTrimmerBegin);
            double differTrimmerEnd = Math.abs(pointX - pointTrimmerEnd);

            // Equal distances fall to the else branch, so a tie picks RIGHT, the end edge.
            if (differ < differTrimmerEnd) {
                position = TrimmerEdgeView.Position.LEFT;
            } else {
                position = TrimmerEdgeView.Position.RIGHT;
                differ = differTrimmerEnd;
            }

            if (differ <= MagneticSensibility) {
                // Only a strictly smaller distance replaces a match, so among equally close ranges
                // the earlier one in the list is kept.
                if (minDiffer < 0 || minDiffer > differ) {
                    returnOptionMap.put("target_differ", differ);
                    returnOptionMap.put("target_index", index);
                    returnOptionMap.put("target_position", position);
                    returnOptionMap.put("target_time_range", timeRange);
                    returnOptionMap.put("stand_position", standPosition);

                    targetPosition = position;
                    minDiffer = differ;
                }
            }

            index++;
        }

        return returnOptionMap;
    }

    /**
     * Tries to snap a dragged trimmer whose left edge is at standPointX and right edge at
     * targetPointX, returning the new left x or -1 for no snap. Left-edge candidates are searched
     * around standPointX and right-edge candidates around targetPointX. The closer of the two
     * matches wins; on a snap the state becomes BEGIN, the x is cached and the device vibrates.
     */
    public double checkBeginMagnetic(TrimmerLayout standTrimmerLayout, double standPointX, double targetPointX, TrimmerEdgeView.Position magneticDirection) {

        // 여기서 매그네틱 초기화해줌
        if ((mMagneticState == MagneticState.END) && Math.abs(standPointX - mCacheMagPositionX) >= GlobalResource.getPx(6)) {
            // Leaving END requires the left edge to be at least 6 scaled units from where the snap
            // was released. This call still returns -1, so a new snap can only happen on a later
            // move.
            mMagneticState = MagneticState.NONE;
            mCacheMagPositionX = 0;
            return -1;
        }

        // 자석 상태가 NONE 일때만 체크한다.
        if (mMagneticState != MagneticState.NONE)  {
            // BEGIN is handled by checkEndMagnetic, and an END that has not run out blocks
            // snapping, so only NONE goes on.
            return -1;
        }

        // Both searches skip the dragged trimmer itself, so it never snaps to its own edges.
        List<TimeRange> standLeftRangeList = getNearestTimeRangeList(standPointX, TrimmerEdgeView.Position.NONE, standTrimmerLayout.getIdentifier());
        List<TimeRange> standRightRangeList = getNearestTimeRangeList(targetPointX, TrimmerEdgeView.Position.NONE, standTrimmerLayout.getIdentifier());

        // 재생 범위
        Time timeBegin = PlayerService.service().getTime();
        // With the player's current time as its start, this extra range lets the playback position
        // take part as a snap candidate for both edges.
        Time timeEnd = mRuler.getTimeFromPoint(GlobalResource.getPxInt(1));
        TimeRange timeRange = new TimeRange(timeBegin, timeEnd);

        standLeftRangeList.add(timeRange);
        standRightRangeList.add(timeRange);

        // 자석 상태가 BEGIN 일때만 실행하지 않는다.
        if (mMagneticState != MagneticState.BEGIN) {
            // Each map records which edge of the dragged trimmer it was measured from: LEFT for
            // the start edge and RIGHT for the end edge.
            OptionMap leftOptionMap = getNearestOptions(standLeftRangeList, standPointX, TrimmerEdgeView.Position.LEFT);
            OptionMap rightOptionMap = getNearestOptions(standRightRangeList, targetPointX, TrimmerEdgeView.Position.RIGHT);

            List<OptionMap> optionMapList = new ArrayList<>();
            if ((leftOptionMap != null) && !leftOptionMap.isEmpty()) {
                optionMapList.add(leftOptionMap);
            }
            if ((rightOptionMap != null) && !rightOptionMap.isEmpty()) {
                optionMapList.add(rightOptionMap);
            }

            TimeRange resultTimeRange = null;
            TrimmerEdgeView.Position targetPosition = TrimmerEdgeView.Position.NONE;
            TrimmerEdgeView.Position standPosition = TrimmerEdgeView.Position.NONE;

            double differ = 0;
            double minDiffer = -1;

            // Picks the map with the smaller distance; the left map was added first, so it wins a
            // tie.
            for (OptionMap optionMap : optionMapList) {

                // 비어있는 옵션 무시한다
                if (optionMap.isEmpty()) {
                    continue;
                }

                // The values come back as the boxed types stored by getNearestOptions, so these
                // casts unbox a Double and an Integer.
                differ = (double)optionMap.get("target_differ");
                int index = (int)optionMap.get("target_index");
                TrimmerEdgeView.Position position = (TrimmerEdgeView.Position)optionMap.get("target_position");

                if (minDiffer < 0 || minDiffer > differ) {

                    resultTimeRange = (TimeRange)optionMap.get("target_time_range");
                    standPosition = (TrimmerEdgeView.Position)optionMap.get("stand_position");

                    targetPosition = position;
                    minDiffer = differ;
                }
            }

            if (resultTimeRange != null) {
                if (mMagneticState != MagneticState.BEGIN) {
                    // 여기서 실제로 가야할 좌표를 계산해줘야함
                    double magneticPointX = 0;

                    // Width of the dragged trimmer in pixels, needed to turn a snapped right edge
                    // back into a left x.
                    double offset = targetPointX - standPointX;

                    // A left-edge match puts the left edge exactly on the target edge. A
                    // right-edge match places the right edge there and subtracts the width: left
                    // 100, right 160 (width 60) and a clip start at 162 gives 162 - 60 = 102.
                    if (standPosition == TrimmerEdgeView.Position.LEFT) {
                        // 현재 시작점을 resultRange 시작이나 끝점으로 동일하게 맞춘다
                        if (targetPosition == TrimmerEdgeView.Position.LEFT) {
                            magneticPointX = mRuler.getPointFromTime(resultTimeRange.getStart());
                        } else if (targetPosition == TrimmerEdgeView.Position.RIGHT) {
                            magneticPointX = mRuler.getPointFromTime(resultTimeRange.getEnd());
                        }
                    }

                    else if (standPosition == TrimmerEdgeView.Position.RIGHT) {
                        // 현재 끝점을 resultRange 시작이나 끝점으로 동일하게 맞춘다
                        if (targetPosition == TrimmerEdgeView.Position.LEFT) {
                            magneticPointX = mRuler.getPointFromTime(resultTimeRange.getStart()) - (float)offset;
                        } else if (targetPosition == TrimmerEdgeView.Position.RIGHT) {
                            magneticPointX = mRuler.getPointFromTime(resultTimeRange.getEnd()) - (float)offset;
                        }
                    }

                    // From here on dragFocusTrimmer calls checkEndMagnetic instead, holding the
                    // trimmer at this x until the snap is released.
                    mMagneticState = MagneticState.BEGIN;
                    mCacheMagPositionX = magneticPointX;
                    occurImpact();

                    return magneticPointX;
                }
            }
        }

        // -1 is the no-snap result; the caller accepts only values of 0 or more.
        return -1;
    }

    /**
     * differPointX : 원래 있던 포지션과 터치 위치의 오프셋을 포함한 값
     */
    public double checkEndMagnetic(TrimmerLayout standTrimmerLayout, double differPointX, TrimmerEdgeView.Position standPosition) {

        // Adds how far the finger-driven x is from the snapped x on this move, so the trimmer
        // stays at the cached x until the sum passes the threshold. Example with a threshold of
        // 8.5 and a snap at 102: moves to 104, 106 and 108 add 2, 4 and 6. The sum of 12 passes on
        // the third move, the state becomes END and 108 is returned. Distances add up even when
        // the finger moves back and forth.
        double differ = Math.abs(mCacheMagPositionX - (float) differPointX);
        mMagStrength += differ;

        if (mMagStrength > GlobalResource.getPx(8.5F)) {
            mMagneticState = MagneticState.END;
            mCacheMagPositionX = (float) differPointX;
            mMagStrength = 0;
        }

        // Returns the snapped x while the snap holds, or the raw x on the move that releases it.
        return mCacheMagPositionX;
    }

    // =============================================================
    // Region <Setter>
    // =============================================================

    @Override
    public void setRuler(TimelineRuler ruler) {
        // Only tracks created later, and tracks or trimmers passed through addTrimmer, receive
        // this ruler; the guide track keeps whatever it got at init.
        mRuler = ruler;
    }

    /**
     * Turning it off only clears the flag; the blue background stays.
     */
    public void setTestBackgroundColor(boolean enable) {
        testBackgroundColor = enable;
        if (testBackgroundColor) {
            setBackgroundColor(Color.BLUE);
        }
    }

    public void setAddTrackEnabled(boolean addTrackEnabled) {
        mAddTrackEnabled = addTrackEnabled;
    }

    protected int getMaxTrackCount() {
        return mMaxTrackCount;
    }

    /**
     * Checked only by needToAddTrack when a drag would create a track.
     */
    public void setMaxTrackCount(int maxTrackCount) {
        mMaxTrackCount = maxTrackCount;
    }


    // =============================================================
    // Region <Action>
    // =============================================================

    // 아이템 종류에 맞는 트리머를 생성한다
    public TrimmerLayout createTrimmer(TimelineItem item) {

        // Returns null for a null item or when reflective construction fails.
        TrimmerLayout trimmer = null;

        if (item == null) {
            return null;
        }

        // Addon items name their own trimmer class, which must have a public constructor taking a
        // Context and an int; the int receives the handle width. Reflection failures are printed
        // and leave the trimmer null.
        if (item instanceof TimelineAddonItem) {
            try {
                trimmer = item.getTrimmerClass().getConstructor(Context.class, int.class).newInstance(getContext(), SubLayout.defaultHandleWidth());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            trimmer = new TrimmerLayout(getContext());
        }

        if (trimmer != null) {
            trimmer.setItem(item);
            // A fresh view id is generated each time, so a copy made for dragging never shares the
            // original's id.
            trimmer.setId(View.generateViewId());
        }

        return trimmer;
    }

    // 트랙 레이아웃 가장 마지막에 레이아웃 추가
    public SubTrackLayout addTrackLayoutLast() {

        // The new index equals the current count, keeping indices contiguous from 0.
        int trackIndex = getTrackCount();

        SubTrackLayout trackLayout = new SubTrackLayout(getContext());
        trackLayout.setRuler(mRuler);
        trackLayout.setId(View.generateViewId());
        trackLayout.setTrackIndex(trackIndex);

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, defaultTrackHeight());
        layoutParams.leftMargin = 0;
        // Tracks are stacked inside the frame only by their top margin.
        layoutParams.topMargin = trackTopPadding(trackIndex);

        trackLayout.setLayoutParams(layoutParams);
        addView(trackLayout);
        // Registration comes before refreshGuideTrackLayout so the guide moves below this new
        // track.
        mTrackManager.addTrackLayout(trackLayout);

        // 가이드 트랙을 항상 마지막 트랙 아래로 맞춘다.
        refreshGuideTrackLayout();

        return trackLayout;
    }

    public boolean addTrimmer(TimelineItem item, int trackIndex) {
        return addTrimmer(createTrimmer(item), trackIndex);
    }

    /**
     * Creates missing tracks up to trackIndex; only the iteration that creates exactly trackIndex
     * keeps its layout. Example: with 3 tracks and index 5, tracks 3 and 4 are added without
     * keeping a reference, and track 5 becomes the target. Returns false without adding when the
     * ruler is unset or no track exists at the index.
     */
    public boolean addTrimmer(TrimmerLayout trimmer, int trackIndex) {

        // For an existing index this lookup is the result, because the loop below does not run.
        SubTrackLayout trackLayout = getTrackLayout(trackIndex);

        while (trackIndex >= getTrackCount()) {
            if (getTrackCount() == trackIndex) {
                trackLayout = addTrackLayoutLast();
            } else {
                addTrackLayoutLast();
            }
        }

        // The trimmer and the track get the current ruler here, which also covers tracks built
        // before setRuler was called.
        if (trackLayout != null && mRuler != null) {
            trimmer.setRuler(mRuler);
            trackLayout.setRuler(mRuler);
            trackLayout.addTrimmer(trimmer);
            return true;
        }

        return false;
    }

    public boolean removeTrackLayout(Integer trackIndex) {

        SubTrackLayout trackLayout = getTrackLayout(trackIndex);

        if (trackLayout != null) {
            removeView(trackLayout);
            mTrackManager.removeTrackLayout(trackLayout);
            refreshGuideTrackLayout();
            return true;
        }

        return false;
    }

    public boolean removeTrackLayoutLast() {
        return removeTrackLayout(mTrackManager.getTrackCount() - 1);
    }

    /**
     * Empties every track but keeps the tracks themselves.
     */
    public void removeAllTrimmer() {
        for (int i = 0 ; i < getTrackCount() ; i++) {
            getTrackLayout(i).removeAllTrimmer();
        }
    }

    public boolean removeTrimmer(TimelineItem item, int trackIndex) {
        SubTrackLayout trackLayout = getTrackLayout(trackIndex);
        if (trackLayout != null) {
            trackLayout.removeTrimmer(item.getIdentifier());
            return true;
        }
        return false;
    }

    public boolean removeTrimmer(TrimmerLayout trimmer, int trackIndex) {
        SubTrackLayout trackLayout = getTrackLayout(trackIndex);
        if (trackLayout != null) {
            trackLayout.removeTrimmer(trimmer);
            return true;
        }
        return false;
    }

    /**
     * The index is set between removal and insertion, so the trimmer already carries its new track
     * when it is added; addTrimmer creates the target track if it does not exist yet.
     */
    public void moveTrimmer(TrimmerLayout trimmer, int fromTrackIndex, int toTrackIndex) {

        // 기존 트랙에서 삭제
        removeTrimmer(trimmer, fromTrackIndex);

        //트리머 인덱스 설정
        trimmer.setTrackIndex(toTrackIndex);

        // 이동하려는 트랙에 추가
        addTrimmer(trimmer, toTrackIndex);
    }

    /**
     * Returns the snap state machine to NONE and clears both the held x and the accumulated pull;
     * trimmerDragEnded calls it after a drag that had a focus trimmer.
     */
    public void resetMagnetic() {
        mMagneticState = MagneticState.NONE;
        mMagStrength = 0;
        mCacheMagPositionX = 0;
    }

    protected void occurImpact() {
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

        // Devices without a vibrator get no feedback and no error.
        if ((vibrator != null) && vibrator.hasVibrator()) {
            vibrator.vibrate(mVibrationEffect);
        }
    }

    public void refreshGuideTrackLayout() {

        if (mGuideTrackLayout == null) {
            return;
        }

        // Uses the last registered track's own index, so after a removal the guide sits one slot
        // below whichever track is now last.
        int guideTrackIndex = getLastTrackLayout().getTrackIndex() + 1;
        LayoutParams layoutParams = (LayoutParams) mGuideTrackLayout.getLayoutParams();
        // Only the margin field is changed, without setLayoutParams or requestLayout, so the new
        // position applies on the next layout pass.
        layoutParams.topMargin = trackTopPadding(guideTrackIndex);
    }

    /**
     * Switches visibility at once and records the state used by trimmerDragMoved.
     */
    public void animateGuideTrackLayoutShown(boolean shown) {

        mGuideTrackShown = shown;

        if (mGuideTrackShown) {
            mGuideTrackLayout.setVisibility(VISIBLE);
        } else {
            mGuideTrackLayout.setVisibility(INVISIBLE);
        }
    }

    public void resetTrackLayouts() {
        // 기본 개수만큼만 남겨놓는다.
        if (mTrackManager.getTrackCount() > defaultTrackCount()) {
            // Removes from the highest index down to 3 so lower indices stay valid during the
            // loop; with 5 tracks, index 4 goes first and then index 3.
            for (int i = mTrackManager.getTrackCount() - 1 ; i >= defaultTrackCount() ; i--) {
                removeTrackLayout(i);
            }
        }
    }

    public void requestAllTrackLayout() {
        List<SubTrackLayout> trackLayouts = getTrackLayouts();
        if (trackLayouts != null) {
            for (SubTrackLayout trackLayout : trackLayouts) {
                trackLayout.requestLayout();
            }
        }
    }

    public void requestTrackLayout(int trackIndex) {
        SubTrackLayout trackLayout = getTrackLayout(trackIndex);
        if (trackLayout != null) {
            trackLayout.requestLayout();
        }
    }

    /**
     * x comes from the range start and width from converting the duration, while y and height come
     * from the view itself; null input gives null.
     */
    public AGRectF getTrimmerRect(TrimmerLayout layout) {
        if (layout != null) {
            TimeRange range = layout.getTimeRange();
            float width = (float) mRuler.getPointFromTime(range.getDuration());
            float x = (float) mRuler.getPointFromTime(range.getStart());
            return new AGRectF(x, layout.getY(), width, layout.getHeight());
        }
        return null;
    }

    // =============================================================
    // Region <Event>
    // =============================================================

    protected boolean needToAddTrack(float offsetY) {

        // Checks run in this order: adding is enabled, the count is below the limit, the manager
        // reports a last-track bottom, and offsetY is past it.
        if (getAddTrackEnabled() == false) {
            return false;
        }

        if (mTrackManager.getTrackCount() >= getMaxTrackCount()) {
            return false;
        }

        float bottomY = SubTrackManager.manager().getLastTrackLayoutBottomY();

        // A negative bottom is treated as no usable last track.
        if (bottomY < 0) {
            return false;
        }

        // 마지막 트랙보다 아래라면 트랙을 추가해야 한다.
        if (offsetY > bottomY) {
            // Example: with a last-track bottom at 109, a finger at y 120 asks for a new track,
            // while a finger at y 100 does not.
            return true;
        }

        return false;
    }

    /**
     * Moves the floating copy by the touch change, or by the auto-scroll delta during auto-scroll,
     * onto the track under the finger's y; snapping applies only when not auto-scrolling. The
     * copy's margins, start time and track index are updated, then it is marked overlapped when it
     * intersects another trimmer on that track. If the finger's y is over no track, the copy does
     * not move.
     */
    public void dragFocusTrimmer(TrimmerTouchPoints points, @NonNull AGPoint scrollDelta) {

        if (mFocusTrimmer == null) {
            return;
        }

        AGPointF distance = points.getDistance();
        // A zero distance leaves the copy untouched.
        if (distance.x == 0 && distance.y == 0) {
            return;
        }

        TimelineScrollViewManager scrollViewManager = TimelineScrollViewManager.manager();

        AGPointF point = TimelineGestureManager.manager().getLocalPointF(points.getPoint(), this);

        // 변경점을 테스트
        mFocusTrimmer.cache();

        // cache() snapshots the copy's current geometry, and the new x is built from this snapshot
        // plus the reported change.
        AGRect cacheRect = mFocusTrimmer.getCacheRect();
        AGPointF changingDistance = points.getChangingDistance();

        // 스크롤 관련 조정
        if (scrollViewManager.isAutoScrolling()) {
            // The finger does not move while the content scrolls, so the scroll step replaces the
            // touch change.
            changingDistance = new AGPointF(scrollDelta.x, scrollDelta.y);
        }

        TimeRange trimmerTimeRange = mFocusTrimmer.getTimeRange();

        // 터치 위치의 y축으로 트랙을 찾는다
        float differY = point.y;

        SubTrackLayout resultTrackLayout = mTrackManager.getTrackLayoutFromOffsetY((int)differY);

        if ((resultTrackLayout != null)) {

            int resultTrackIndex = resultTrackLayout.getTrackIndex();

            float resultPointX = cacheRect.origin.x + changingDistance.x;
            // y jumps to the top of the track under the finger instead of following the touch.
            float resultPointY = resultTrackLayout.getTop();

            float trimmerWidth = cacheRect.width();

            // 시작 위치가 0 이하일 경우 보정
            if (resultPointX < 0) {
                resultPointX = 0;
            }

            double magneticPointX = resultPointX;

            boolean isOverlap = false;

            if (!scrollViewManager.isAutoScrolling()) {
                // A snap is tried only from NONE and END; the whole width is passed so either edge
                // can attract.
                if (mMagneticState != MagneticState.BEGIN)
                {
                    double leftPointX = magneticPointX;
                    double rightPointX = leftPointX + mRuler.getPointFromTime(mFocusTrimmer.getTimeRange().getDuration());

                    // 자석 체크
                    double resultMagPointX = checkBeginMagnetic(mFocusTrimmer, leftPointX, rightPointX, TrimmerEdgeView.Position.NONE);

                    // A -1 result, or a state that is still not BEGIN, leaves the unsnapped x.
                    if ((mMagneticState == MagneticState.BEGIN) && (resultMagPointX >= 0)) {
                        resultPointX = (float) resultMagPointX;
                        magneticPointX = resultMagPointX;
                    }
                }
                else if (mMagneticState == MagneticState.BEGIN) {
                    // While the snap holds, the raw x goes to checkEndMagnetic, which returns
                    // either the held x or, on release, the raw x.
                    double leftPointX = magneticPointX;
                    double resultMagPointX = checkEndMagnetic(mFocusTrimmer, leftPointX, TrimmerEdgeView.Position.NONE);

                    magneticPointX = resultMagPointX;
                    resultPointX = (float) magneticPointX;
                }
            }

            LayoutParams layoutParams = (LayoutParams) mFocusTrimmer.getLayoutParams();
            layoutParams.leftMargin = (int) resultPointX;
            layoutParams.topMargin = (int) resultPointY;

            // The new start time follows the x that may have snapped, so the time range and the
            // drawn position agree.
            double second = mRuler.getSecondFromPoint(magneticPointX);

            Time time = new Time(second);
            trimmerTimeRange.setStart(time);
            mFocusTrimmer.setTimeRange(trimmerTimeRange);
            mFocusTrimmer.setTrackIndex(resultTrackIndex);

            mFocusTrimmer.setLayoutParams(layoutParams);

            // Overlap is tested with the copy's rectangle after its new layout params, excluding
            // its own identifier.
            AGRect rect = mFocusTrimmer.getNaturalRectInWindow();

            // 새로운 위치에 다른 트리머가 있을 경우 겹친 걸로 판단한다
            if (resultTrackLayout.trimmerIntersects(mFocusTrimmer.getIdentifier(), rect)) {
                isOverlap = true;
            }

            if (isOverlap == true) {
                mFocusTrimmer.setOverlapped(true);
            } else {
                mFocusTrimmer.setOverlapped(false);
            }
        }
    }

    /**
     * Starts a body drag by cloning the item and placing a fresh trimmer built from the clone over
     * the original, at the original's x within this view and at the top of its track. The original
     * range and track index are cached, the original is hidden and selected, the copy bounces and
     * the device vibrates. Nothing happens if the track is missing, and any exception is printed
     * and stops the setup.
     */
    public void trimmerDragBegan(final TrimmerLayout trimmerLayout, final TrimmerTouchPoints points) {

        SubTrackLayout trackLayout = mTrackManager.getTrackLayout(trimmerLayout.getTrackIndex());

        if (trackLayout == null) {
            return;
        }

        AGRect naturalRect = new AGRect(trimmerLayout);
        // The trimmer's frame is relative to its track, so it is converted into this view's
        // coordinates to place the copy.
        AGRect zeroRect = GeometryUtil.convertRect(naturalRect, trackLayout, contentLayout());
        AGRect trackRect = new AGRect(trackLayout);

        try {
            // 1. 클론한다.
            TimelineItem focusItem = trimmerLayout.getItem().clone();

            // Kept so trimmerDragEnded can restore the original placement when the drop overlaps.
            mCacheTimeRange = trimmerLayout.getTimeRange().clone();
            mCacheTrackIndex = trimmerLayout.getTrackIndex();

            // 2. 트리머를 복제해야함... 아이템을 복사 해야할 필요가 있음
            mFocusTrimmer = createTrimmer(focusItem);

            // 3. 클론한 트리머를 이동시킨다.

            if (mFocusTrimmer != null) {
                // The copy starts unselected and with its content layout hidden.
                mFocusTrimmer.setSelected(false);
                mFocusTrimmer.showHideContentLayout(false);


                // Width of the original and height of the track, so the copy matches the row it
                // sits in.
                LayoutParams layoutParams = new LayoutParams(trimmerLayout.getWidth(), trackLayout.getHeight());
                layoutParams.topMargin = trackRect.top();
                layoutParams.leftMargin = zeroRect.left();

                mFocusTrimmer.setLayoutParams(layoutParams);

                // 4. 트리머를 투명하게 만들어야 한다
                trimmerLayout.setVisibility(INVISIBLE);

                // 5. 다시 이동시킨다
                addView(mFocusTrimmer);

                // 6. 트리머의 캐시 좌표를 갱신
                mFocusTrimmer.cache();

                // The original, not the copy, becomes the selected trimmer.
                mTrackManager.selectedTrimmer(trimmerLayout);


                // 7. 바운스 애니메이션
                mFocusTrimmer.post(new Runnable() {
                    @Override
                    public void run() {
                        // The drag may end before the posted runnable runs, in which case the copy
                        // is already gone.
                        if (mFocusTrimmer != null) {
                            mFocusTrimmer.bounceAnimation();
                        }
                    }
                });


                occurImpact();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * During auto-scroll the listener moves the copy instead, so dragFocusTrimmer runs here only
     * when not scrolling and then receives a zero delta. Each move also toggles the guide track
     * when the finger crosses below the last track, and starts or stops auto-scroll based on the
     * touch and the visible part of this view.
     */
    public void trimmerDragMoved(@NonNull TrimmerLayout trimmer, @NonNull TrimmerTouchPoints points) {

        TimelineScrollViewManager scrollManager = TimelineScrollViewManager.manager();
        AGPoint scrollDelta = AGPoint.zero();

        if (scrollManager.isAutoScrolling()) {
            scrollDelta = scrollManager.getAutoScrollDistance();
        }

        // 오토 스크롤이 아닐때만 실행한다.
        if (scrollManager.isAutoScrolling() == false) {
            dragFocusTrimmer(points, scrollDelta);
        }

        AGPointF point = TimelineGestureManager.manager().getLocalPointF(points.getPoint(), this);

        // 트랙을 추가해야 하는 위치라면 가이드 트랙을 표시한다
        if (needToAddTrack(point.y)) {
            // Vibrates only on the move where the guide appears.
            if (mGuideTrackShown == false) {
                animateGuideTrackLayoutShown(true);

                occurImpact();
            }
        } else {
            if (mGuideTrackShown == true) {
                animateGuideTrackLayoutShown(false);
            }
        }

        // 이동하려는 곳이 윈도우에 포함됐는지 확인한다.
        Rect rect = new Rect();
        // False when no part of this view is on screen, in which case auto-scroll is neither
        // started nor stopped.
        boolean intersect = getLocalVisibleRect(rect);
        AGRect viewRect = new AGRect(rect);

        TimelineAutoScrollHelper.State state = TimelineAutoScrollHelper.State.IDLE;

        // 자동 스크롤 이동중이라면
        if (scrollManager.isAutoScrolling()) {
            // Feeds the current touch to the running auto-scroll before deciding whether it should
            // continue.
            scrollManager.autoScrolling(points, point, viewRect);
        }

        // 뷰가 윈도우 안에 포함되어있는 상태인지 확인한다.
        if (intersect) {

            // 자동 스크롤 체크
            state = scrollManager.checkDragAutoScrolling(points, point, viewRect);

            // 자동 스크롤 상태일 경우
            if (state != TimelineAutoScrollHelper.State.IDLE) {

                // 자동 스크롤 중이 아니고 상태를 알 수 있을 경우 시작한다
                if (!scrollManager.isAutoScrolling() && state != TimelineAutoScrollHelper.State.UNKNOWN) {
                    // An UNKNOWN state is not enough to start a scroll, and a non-IDLE state
                    // leaves a running scroll as it is.
                    scrollManager.startAutoScroll(state, mAutoScrollListener);
                }
            } else {
                if (scrollManager.isAutoScrolling()) {
                    scrollManager.stopAutoScroll();
                }
            }
        }

        // The trimmer's own scroll refresh runs on every move, whatever the auto-scroll state.
        trimmer.refreshScroll();
    }

    /**
     * Stops auto-scroll first, then applies one last move with the final scroll step so the copy's
     * position includes it, then decides the drop. A drop below the last track adds a track and
     * targets it. Otherwise an overlapped copy sends the original back to its cached range and
     * track, and a free copy moves the original to the copy's track. Finally the copy is removed,
     * the original shown again and the snap state reset.
     */
    public void trimmerDragEnded(TrimmerLayout trimmer, TrimmerTouchPoints points) {

        TimelineScrollViewManager manager = TimelineScrollViewManager.manager();
        AGPoint scrollDelta = AGPoint.zero();

        if (manager.isAutoScrolling()) {
            scrollDelta = manager.getAutoScrollDistance();

            // 자동 스크롤이 동작 중이라면 멈춘다.
            manager.stopAutoScroll();
        }

        // Without a copy, as after a trimmerDragBegan that did not create one, only the
        // auto-scroll stop applies.
        if (mFocusTrimmer == null) {
            return;
        }

        // 자동 스크롤이 멈추고 나서의 절대위치를 다시 계산한다.
        dragFocusTrimmer(points, scrollDelta);

        // 1. 포커스 트리머가 겹쳐져있고 트랙이 추가되지 않았다면 원래 위치로 되돌리고, 아니면 이동시킨다.
        int fromTrackIndex = trimmer.getTrackIndex();
        // The target is the track the copy last landed on in dragFocusTrimmer.
        int toTrackIndex = mFocusTrimmer.getTrackIndex();

        AGPointF localPointF = TimelineGestureManager.manager().getLocalPointF(points.getPoint(), this);

        // 가이드 레이아웃을 숨긴다.
        mGuideTrackLayout.setVisibility(INVISIBLE);

        // 트랙 추가
        boolean isTrackAdded = false;
        // A new track counts as a free landing spot, so it overrides any overlap.
        if (needToAddTrack(localPointF.y)) {
            addTrackLayoutLast();

            isTrackAdded = true;
            toTrackIndex = getLastTrackLayout().getTrackIndex();
        }

        if (mFocusTrimmer.isOverlapped() && !isTrackAdded) {
            // Restores the values cached in trimmerDragBegan.
            trimmer.setTimeRange(mCacheTimeRange);
            trimmer.setTrackIndex(mCacheTrackIndex);

            // Raises the original above its siblings in its parent.
            trimmer.bringToFront();
        } else {
            // 트리머를 해당 트랙의 위치로 옮겨 줌
            moveTrimmer(trimmer, fromTrackIndex, toTrackIndex);
        }

        // 2. 포커스 트리머를 삭제
        removeView(mFocusTrimmer);
        // Clearing the copy lets the bounce runnable and the auto-scroll listener skip it.
        mFocusTrimmer = null;
        mCacheTimeRange = null;

        // 3. 실제 트리머를 비 투명으로 변경
        trimmer.setVisibility(VISIBLE);

        resetMagnetic();
    }

    /**
     * Edge drags are accepted only for trimmers registered with the shared manager.
     */
    public void trimmerEdgeBegan(TrimmerLayout trimmer, TrimmerTouchPoints points, TrimmerEdgeView.Position position) {

        if (SubTrackManager.manager().hasTrimmer(trimmer) == false) {
            return;
        }

        // 트리머의 캐시포지션을 설정해준다.
        trimmer.cache();

        // Remembered so the auto-scroll listener can keep moving this edge while the content
        // scrolls.
        mEdgeTrimmer = trimmer;
    }


    /**
     * Moves the edge through the owning track when not auto-scrolling, and starts or stops
     * auto-scroll depending on where the trimmer's rectangle sits in the visible part of this
     * view. Unlike in the body drag, the running auto-scroll receives the touch only while the
     * view is on screen.
     */
    public void trimmerEdgeMoved(TrimmerLayout trimmer, TrimmerTouchPoints points, TrimmerEdgeView.Position position) {

        if (SubTrackManager.manager().hasTrimmer(trimmer) == false) {
            return;
        }

        TimelineGestureManager gestureManager = TimelineGestureManager.manager();
        AGPointF distance = points.getDistance();

        AGPointF localPointF = gestureManager.getLocalPointF(points.getPoint(), this);

        TimelineScrollViewManager scrollManager = TimelineScrollViewManager.manager();
        SubTrackLayout trackLayout = mTrackManager.getTrackLayout(trimmer.getTrackIndex());

        // 오토스크롤 상태이면 실제 움직이는 애니메이션을 하는 로직이 안돌도록 해야함.
        if ((trackLayout != null) && !scrollManager.isAutoScrolling()) {
            trackLayout.trimmerEdgeMoved(trimmer, localPointF, position);
        }

        // 이동하려는 곳이 윈도우에 포함됐는지 확인한다.
        Rect rect = new Rect();
        boolean intersect = getLocalVisibleRect(rect);

        AGRect viewRect = new AGRect(rect);
        TimelineAutoScrollHelper.State state = TimelineAutoScrollHelper.State.IDLE;

        // 자동 스크롤 이동중이라면
        if (scrollManager.isAutoScrolling() && intersect) {
            scrollManager.autoScrolling(points, localPointF, viewRect);
        }

        // 뷰가 윈도우 안에 포함되어있는 상태인지 확인한다.
        if (intersect) {

            // Padding in pixels derived from a fixed duration through the ruler, so it changes
            // with the ruler's scale.
            int padding = (int)mRuler.getPointFromSecond(0.14333333333333334);
            state = scrollManager.checkEdgeAutoScrolling(points, trimmer.getNaturalRectInWindow(), padding, Integer.MAX_VALUE, position);

            // 자동 스크롤 상태일 경우
            if (state != TimelineAutoScrollHelper.State.IDLE) {

                // 자동 스크롤 중이 아니고 상태를 알 수 있을 경우 시작한다
                if (!scrollManager.isAutoScrolling() && state != TimelineAutoScrollHelper.State.UNKNOWN) {
                    scrollManager.startAutoScroll(state, mAutoScrollListener);
                }
            } else {
                if (scrollManager.isAutoScrolling()) {
                    scrollManager.stopAutoScroll();
                }
            }
        }
    }

    /**
     * Ends an edge drag: the final position is applied when not auto-scrolling, the track is told
     * the edge ended, auto-scroll is stopped and the edge trimmer is cleared.
     */
    public void trimmerEdgeEnded(TrimmerLayout trimmer, TrimmerTouchPoints points, TrimmerEdgeView.Position position) {

        if (SubTrackManager.manager().hasTrimmer(trimmer) == false) {
            return;
        }

        TimelineGestureManager gestureManager = TimelineGestureManager.manager();

        TimelineScrollViewManager scrollManager = TimelineScrollViewManager.manager();

        SubTrackLayout trackLayout = mTrackManager.getTrackLayout(trimmer.getTrackIndex());

        AGPointF localPointF = gestureManager.getLocalPointF(points.getPoint(), this);

        // 오토스크롤 상태이면 실제 움직이는 애니메이션을 하는 로직이 안돌도록 해야함.
        if ((trackLayout != null) && !scrollManager.isAutoScrolling()) {
            trackLayout.trimmerEdgeMoved(trimmer, localPointF, position);
        }

        // The track's edge end runs even during auto-scroll, so its magnet state is always cleared.
        if (trackLayout != null) {
            trackLayout.trimmerEdgeEnded(trimmer, localPointF, position);
        }

        if (scrollManager.isAutoScrolling()) {
            scrollManager.stopAutoScroll();
        }

        // After this the auto-scroll listener no longer edits any edge.
        mEdgeTrimmer = null;
    }
}
