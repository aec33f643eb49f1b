/*
 * Hosts one row of trimmer views on a timeline. Each trimmer is placed at the ruler point of its
 * start time, with a width of its duration plus two handle widths, and is kept in a list that
 * measure, layout and lookups walk. While a trimmer edge is dragged, trimmerEdgeMoved clamps the
 * touch x, lets the magnet logic snap it to a nearby trimmer, clip edge or the playhead, stops it
 * at neighbouring trimmers, then turns it back into a time range and resizes the view. The magnet
 * fields are shared across drag events, and trimmerEdgeEnded or resetMagnetic clears them when the
 * drag finishes. setRuler must come before any trimmer is added, measured or laid out.
 */
package com.privodex.ui.timeline.layout;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.FrameLayout;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPoint;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.timeline.TimelineInterface;
import com.privodex.ui.timeline.model.SubTrackManager;
import com.privodex.ui.timeline.model.TimelineRuler;
import com.privodex.ui.timeline.model.TimelineScrollViewManager;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView.Position;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;

import java.util.ArrayList;

public class SubTrackLayout extends FrameLayout implements TimelineInterface.RulerInterface {

    /**
     * Drag-scoped snap state: NONE means free movement, BEGIN means the edge is held at the cached
     * magnet x, and END means the edge was just pulled off a magnet and re-snapping is held back
     * until it moves far enough away.
     */
    public enum MagneticState {
        NONE,
        BEGIN,
        NON_WORKING,
        END
    }

    private TimelineRuler mRuler;

    private Integer trackIndex;
    private ArrayList<TrimmerLayout> trimmers;

    private MagneticState mMagneticState = MagneticState.NONE;
    /**
     * The x the edge is held at while in BEGIN; checkEndMagnetic returns it on every call.
     */
    private float mCacheMagPositionX = 0;
    /**
     * Raw drag x at the moment of snapping, used to measure how far the drag has pulled away from
     * the magnet.
     */
    private float mCacheBeginPositionX = 0;
    /**
     * Raw drag x at the moment of release from a magnet; END stays in force while the drag is
     * within getPx(8.0f) of it.
     */
    private float mCacheEndMagPositionX = 0;
    /**
     * Distance from mCacheBeginPositionX on the latest call; only its comparison with getPx(4.0f)
     * matters.
     */
    private float mMagStrength = 0;

    /**
     * Sentinel meaning no limit applies; callers compare against it before using a returned x.
     */
    public static final int INVALID_LIMIT_X = -99999;

    public SubTrackLayout(Context context) {
        super(context);

        trimmers = new ArrayList<>();
    }

    /**
     * Needs mRuler to be set. Example: a 2 s range starting at 1 s, on a ruler of 100 points per
     * second with 20 px handles, gives width 240 and left margin 100.
     */
    public void addTrimmer(TrimmerLayout trimmerLayout) {
        TimeRange trimmerTimeRange = trimmerLayout.getTimeRange();

        double trimmerWidth = mRuler.getPointFromTime(trimmerTimeRange.getDuration()) + trimmerLayout.getHandleWidth() * 2;
        double trimmerPositionX = mRuler.getPointFromTime(trimmerTimeRange.getStart());

        LayoutParams trimmerParams = new LayoutParams((int) trimmerWidth, LayoutParams.MATCH_PARENT);
        trimmerParams.topMargin = 0;
        trimmerParams.leftMargin = (int) trimmerPositionX;
        trimmerLayout.setLayoutParams(trimmerParams);

        addView(trimmerLayout);
        trimmers.add(trimmerLayout);
    }

    /**
     * Tries to snap positionX to the nearest candidate edge within getPx(3.0f). On success it
     * enters BEGIN, caches the snapped and raw x, vibrates and returns the snapped x; otherwise it
     * returns -1. While in END and still within getPx(8.0f) of the release point, it returns -1
     * without searching. Once farther away it clears END but still returns -1 for this call, so
     * searching resumes on the next one. In BEGIN it returns -1.
     */
    public float checkBeginMagnetic(TrimmerLayout trimmerLayout, double positionX, TrimmerEdgeView.Position trimmerPosition) {

        if(mMagneticState == MagneticState.END) {
            if(Math.abs((float) positionX - mCacheEndMagPositionX) <= GlobalResource.getPx(8.0f)) {
                return -1;
            } else {
                // moved far enough from the released magnet: reset
                mMagneticState = MagneticState.NONE;
                mCacheMagPositionX = 0;
                mCacheEndMagPositionX = 0;
                return -1;
            }
        } else if(mMagneticState == MagneticState.BEGIN){
            return -1;
        }

        ArrayList<AGRectF> rects = new ArrayList<>();

        // 1. other trimmer`s left & rights
        TrimmerLayout otherTrimmer = SubTrackManager.manager().nearestTrimmer(positionX, trimmerPosition, trimmerLayout.getIdentifier());
        // Only the neighbour chosen by the shared SubTrackManager counts, and it is skipped if it
        // is the dragged trimmer itself; its rect spans its time range without handles.
        if(otherTrimmer != null && otherTrimmer.getIdentifier() != trimmerLayout.getIdentifier()) {

            TimeRange otherTrimmerTimeRange = otherTrimmer.getTimeRange();

            int trimmerWidth = (int) (mRuler.getPointFromTime(otherTrimmerTimeRange.getDuration()));
            int trimmerPositionX = (int) mRuler.getPointFromTime(otherTrimmerTimeRange.getStart());
            AGRectF rect = new AGRectF(trimmerPositionX, otherTrimmer.getY(), trimmerWidth, otherTrimmer.getHeight());
            rects.add(rect);

        }

        // 2. clip`s left & rights
        Time currentTime = new Time(mRuler.getSecondFromPoint(positionX));
        // Nearest clip rect to the time under the drag point, added only when the ruler has one.
        AGRectF clipRect = mRuler.nearestClipRect(currentTime);
        if(clipRect != null) rects.add(clipRect);

        // 3. playhead positionX
        Time currentPlayTime = PlayerService.service().getTime();
        double currentPlayTimePositionX = mRuler.getPointFromTime(currentPlayTime);

        // The playhead becomes a thin rect, getPxInt(1.0f) wide, spanning this layout's height.
        rects.add(new AGRectF((float) currentPlayTimePositionX, 0, GlobalResource.getPxInt(1.0f), this.getHeight()));

        float sourceMinDis = -1;
        int magneticResultIndex = -1;
        Position magneticResultPosition = Position.NONE;

        int currentIndex = 0;
        // For each candidate, the closer of its left or right edge is taken, with ties going to
        // RIGHT. The candidate wins if that distance is within getPx(3.0f) and strictly smaller
        // than the best so far, so earlier candidates win ties. Example with a 1 px playhead:
        // another trimmer spans 90–140 and the playhead spans 137–138; at positionX 138 the
        // trimmer gives RIGHT at 2 and the playhead gives RIGHT at 0, so 138 is returned.
        for (AGRectF rect : rects) {
            float magLeft = rect.origin.x;
            float magRight = rect.origin.x + rect.size.width;
            float sourceLeftX = (float) positionX;
            float sourceRightX = (float) positionX;

            float leftDis = Math.abs(sourceLeftX - magLeft);
            float rightDis = Math.abs(sourceRightX - magRight);

            Position targetPosition;
            float targetMinDis;
            if(leftDis < rightDis) {
                targetPosition = Position.LEFT;
                targetMinDis = leftDis;
            } else {
                targetPosition = Position.RIGHT;
                targetMinDis = rightDis;
            }

            if(targetMinDis <= GlobalResource.getPx(3.0f) && (sourceMinDis < 0 || sourceMinDis > targetMinDis)) {
                sourceMinDis = targetMinDis;

                magneticResultIndex = currentIndex;
                magneticResultPosition = targetPosition;
            }

            currentIndex += 1;
        }

        // BEGIN is set only together with returning a snapped x, which trimmerEdgeMoved relies on
        // when it reads the state.
        if(magneticResultIndex >= 0 && magneticResultIndex < rects.size()) {
            if (magneticResultPosition != Position.NONE) {
                AGRectF magRect = rects.get(magneticResultIndex);
                float resultX = 0;
                if(magneticResultPosition == Position.LEFT) {
                    resultX = magRect.origin.x;
                } else if(magneticResultPosition == Position.RIGHT) {
                    resultX = magRect.origin.x + magRect.size.width;
                }

                mMagneticState = MagneticState.BEGIN;
                mCacheMagPositionX = resultX;
                mCacheBeginPositionX = (float) positionX;

                occurImpact();

                return resultX;
            }
        }

        return -1;
    }

    /**
     * Called while in BEGIN, and keeps returning the cached magnet x so the edge stays stuck. Once
     * the raw x is more than getPx(4.0f) from where the snap began, it switches to END and records
     * the raw x, but this call still returns the magnet x. Example with a threshold of 4: snap at
     * 100, raw 103 holds, raw 105 releases.
     */
    public float checkEndMagnetic(TrimmerLayout trimmerLayout, double positionX, TrimmerEdgeView.Position trimmerPosition) {
        mMagStrength = Math.abs(mCacheBeginPositionX - (float) positionX);
        if(mMagStrength > GlobalResource.getPx(4.0f)) {
            mMagneticState = MagneticState.END;
            mMagStrength = 0;
            mCacheEndMagPositionX = (float) positionX;
        }

        return mCacheMagPositionX;
    }

    public MagneticState getMagneticState() {
        return mMagneticState;
    }

    /**
     * Looks only on the side given by trimmerPosition. For LEFT the distance is the source centre
     * minus the other's right edge; for RIGHT it is the other's left edge minus the source centre;
     * negative distances are skipped. The first clause accepts the first non-negative distance,
     * since shortestDis starts at -1. Example: centre 200 and others ending at 150 and 180 with
     * LEFT give 50 and 20, so the one ending at 180 wins; returns null when none qualifies.
     */
    public TrimmerLayout getNearestTrimmer(TrimmerLayout sourceTrimmer, Position trimmerPosition) {

        // find nearest (left, right)
        AGRect sourceRect = sourceTrimmer.getNaturalRect();
        int currentIdentifier = sourceTrimmer.getIdentifier();

        int sourceCenterX = sourceRect.centerX();

        int shortestDis = -1;
        TrimmerLayout shortestTrimmer = null;

        for (TrimmerLayout otherTrimmer : trimmers) {
            if (otherTrimmer.getIdentifier() != currentIdentifier) {
                AGRect otherRect = otherTrimmer.getNaturalRect();

                int dis;
                if(trimmerPosition == Position.LEFT) {
                    dis = sourceCenterX - otherRect.right();
                } else {
                    dis = otherRect.left() - sourceCenterX;
                }

                if((shortestDis == -1 && dis >= 0) || (dis >= 0 && dis < shortestDis)) {
                    shortestTrimmer = otherTrimmer;
                    shortestDis = dis;
                }
            }
        }

        return shortestTrimmer;
    }

    /**
     * Keeps the edge from crossing the neighbour on its side. A limit 0.0001 s past the
     * neighbour's end (LEFT) or before its start (RIGHT) is returned only when the point has
     * reached or passed it; otherwise, or with no neighbour, it returns INVALID_LIMIT_X.
     */
    public float getOtherTrimmerLimitX(TrimmerLayout sourceTrimmer, AGPoint sourcePoint, Position position) {

        TrimmerLayout nearestTrimmer = getNearestTrimmer(sourceTrimmer, position);
        if(nearestTrimmer != null) {
            Time dis = new Time(0.0001); // 0.0001s

            if(position == Position.LEFT) {
                Time nearEndTime = nearestTrimmer.getTimeRange().getEnd().add(dis);
                float nearEndTimeX = (float) mRuler.getPointFromTime(nearEndTime);
                if(sourcePoint.x <= nearEndTimeX) {
                    return nearEndTimeX;
                }
            } else {
                Time nearStartTime = nearestTrimmer.getTimeRange().getStart().subtract(dis);
                float nearStartTimeX = (float) mRuler.getPointFromTime(nearStartTime);
                if(sourcePoint.x >= nearStartTimeX) {
                    return nearStartTimeX;
                }
            }
        }

        return INVALID_LIMIT_X;
    }

    public Integer getTrackIndex() {
        return trackIndex;
    }

    /**
     * Linear search returning the first trimmer with that identifier, or null.
     */
    public TrimmerLayout getTrimmer(int identifier) {
        int size = trimmers.size();
        for(int i = 0; i < size; i++) {
            TrimmerLayout trimmer = trimmers.get(i);
            if(trimmer.getIdentifier() == identifier) {
                return trimmer;
            }
        }
        return null;
    }

    /**
     * Returns the first trimmer, other than the one with currentIdentifier, whose natural rect
     * contains the point, or null.
     */
    public TrimmerLayout getTrimmerContainsPoint(int currentIdentifier, AGPoint point) {
        for(TrimmerLayout trimmer : trimmers) {
            AGRect trimmerRect = trimmer.getNaturalRect();
            if(trimmerRect.contains(point) && trimmer.getIdentifier() != currentIdentifier) {
                return trimmer;
            }
        }

        return null;
    }

    public int getTrimmerLimitX(TrimmerLayout otherTrimmer, TimeRange originTimeRange, AGPoint sourcePoint, Position trimmerPosition) {
        return otherTrimmer.getLimitedPointX(originTimeRange, sourcePoint, trimmerPosition);
    }

    /**
     * Returns the live list, so changes made by callers alter what measure and layout iterate.
     */
    public ArrayList<TrimmerLayout> getTrimmers() {
        return trimmers;
    }

    public boolean hasTrimmer() {
        return trimmers != null && trimmers.size() > 0;
    }

    /**
     * One 50 ms pulse at default amplitude, played by occurImpact when a snap begins.
     */
    protected VibrationEffect mVibrationEffect = VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE);

    /**
     * Does nothing when there is no vibrator service or the device lacks vibration hardware.
     */
    protected void occurImpact() {
        Vibrator vibrator = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);

        if (vibrator != null) {
            if(vibrator.hasVibrator()) {
                vibrator.vibrate(mVibrationEffect);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // After FrameLayout's pass, each trimmer is re-placed top-aligned at the ruler point of
        // its start time at its measured size, so its position follows the time range directly.
        for(TrimmerLayout trimmer : trimmers) {
            TimeRange timeRange = trimmer.getTimeRange();
            int trimmerX = (int) mRuler.getPointFromTime(timeRange.getStart());
            trimmer.layout(trimmerX, 0, trimmerX + trimmer.getMeasuredWidth(), trimmer.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // With a zero dimension the trimmers are not re-measured on this pass.
        if(width == 0 || height == 0) {
            return;
        }

        for(TrimmerLayout trimmer : trimmers) {
            TimeRange timeRange = trimmer.getTimeRange();
            // Same width rule as addTrimmer, forced EXACTLY at this layout's full height; an
            // IllegalStateException from one trimmer is printed and the loop continues.
            int trimmerWidth = (int) (mRuler.getPointFromTime(timeRange.getDuration()) + trimmer.getHandleWidth() * 2);
            try {
                trimmer.measure(
                        MeasureSpec.makeMeasureSpec(trimmerWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Detaches each view before clearing the list, so views and list stay in step.
     */
    public void removeAllTrimmer() {
        if(trimmers != null && !trimmers.isEmpty()) {
            for (TrimmerLayout trimmer : trimmers) {
                removeView(trimmer);
            }
            trimmers.clear();
        }
    }

    public void removeTrimmer(int trimmerIdentifier) {
        TrimmerLayout trimmerLayout = getTrimmer(trimmerIdentifier);
        if(trimmerLayout != null) {
            removeTrimmer(trimmerLayout);
        }
    }

    public void removeTrimmer(TrimmerLayout targetTrimmerLayout) {
        // removeView runs even when the view is not in the list.
        removeView(targetTrimmerLayout);

        if(trimmers.contains(targetTrimmerLayout)) {
            trimmers.remove(targetTrimmerLayout);
        }
    }

    /**
     * Clears snap state; mCacheBeginPositionX is left as is because every new snap rewrites it.
     */
    public void resetMagnetic() {
        mMagneticState = MagneticState.NONE;
        mMagStrength = 0;
        mCacheMagPositionX = 0;
        mCacheEndMagPositionX = 0;
    }

    @Override
    public void setRuler(TimelineRuler ruler) {
        mRuler = ruler;
    }

    public void setTrackIndex(Integer trackIndex) {
        this.trackIndex = trackIndex;
    }

    /**
     * Ending a drag on either edge only clears the magnet state.
     */
    public void trimmerEdgeEnded(TrimmerLayout trimmerLayout, AGPointF sourcePoint, Position position) {
        resetMagnetic();
    }

    /**
     * Turns an edge drag into a new range built from the trimmer's cached range; the edge not
     * being dragged stays at its cached value.
     */
    public void trimmerEdgeMoved(TrimmerLayout trimmerLayout, AGPointF sourcePoint, Position position) {

        TimelineScrollViewManager interactionScrollViewManager = TimelineScrollViewManager.manager();

        TimeRange cacheTimeRange = trimmerLayout.getCacheTimeRange();
        TimeRange adjustTimeRange = new TimeRange();

        if(position == Position.RIGHT) {

            // =========================================================================================
            // 1. Right Edge Checked
            // =========================================================================================

            double resultX = (double) sourcePoint.x;

            // Clamps the touch to this layout's right minus one handle, then shifts it left by a
            // handle width before converting to time; the left-edge branch does no such shift.
            double maxSourceX = getRight() - trimmerLayout.getHandleWidth();
            if(resultX > maxSourceX) {
                resultX = maxSourceX;
            }

            resultX -= trimmerLayout.getHandleWidth();

            // =========================================================================================
            // 2. Magnetic Check
            // =========================================================================================

            if(!interactionScrollViewManager.isAutoScrolling()) {
                // Magnet handling is skipped while the scroll view auto-scrolls, so the edge
                // follows the raw x then.
                if(mMagneticState == MagneticState.BEGIN) {
                    // move to end magnetic
                    resultX = checkEndMagnetic(trimmerLayout, resultX, Position.RIGHT);
                } else if(mMagneticState == MagneticState.NONE || mMagneticState == MagneticState.END) {
                    // change to mBegin if it has magnetic state
                    float magX = checkBeginMagnetic(trimmerLayout, resultX, Position.RIGHT);

                    // magX is used only when a snap actually began on this call.
                    if (mMagneticState == MagneticState.BEGIN && magX >= 0) {
                        resultX = magX;
                    }
                }
            }

            // =========================================================================================
            // 3. Check Other Trimmer Limits
            // =========================================================================================

            AGPoint sourcePoint1 = new AGPoint((int)resultX, 0);
            // The neighbour limit is applied first, then the trimmer's own limit on the already
            // clamped point; each overrides resultX only when it is not INVALID_LIMIT_X.
            float otherTrimmerRightX = getOtherTrimmerLimitX(trimmerLayout, sourcePoint1, position);
            if(otherTrimmerRightX != INVALID_LIMIT_X) {
                resultX = otherTrimmerRightX;
            }

            sourcePoint1.set((int) resultX, 0);
            int trimmerRightX = getTrimmerLimitX(trimmerLayout, cacheTimeRange, sourcePoint1, position);
            if(trimmerRightX != INVALID_LIMIT_X) {
                resultX = trimmerRightX;
            }

            // 4. make trimmer timerange
            double secondRightValue = mRuler.getSecondFromPoint(resultX);
            Time rightAdjustTime = new Time(secondRightValue);
            Time adjustDuration = rightAdjustTime.subtract(cacheTimeRange.getStart());
            // A duration under 1/30 s is raised to it with the start kept, so the end moves.
            // Example: start 2.0 s and a drag to 2.01 s gives 0.01 s, which is replaced by about
            // 0.0333 s.
            Time minDuration = new Time(1 / 30.0);

            if(adjustDuration.getSeconds() < minDuration.getSeconds()) {
                adjustDuration = minDuration;
            }

            adjustTimeRange.setStart(cacheTimeRange.getStart());
            adjustTimeRange.setDuration(adjustDuration);

        } else {

            // =========================================================================================
            // 1. Left Edge Checked
            // =========================================================================================

            double resultX = sourcePoint.x;

            // Clamps the touch at 0; no handle offset is subtracted on this side.
            double minSourceX = 0;
            if(resultX < minSourceX) {
                resultX = minSourceX;
            }

            // =========================================================================================
            // 2. Magnetic Check
            // =========================================================================================

            if(mMagneticState == MagneticState.BEGIN) {
                // move to end magnetic
                resultX = checkEndMagnetic(trimmerLayout, resultX, Position.LEFT);
            } else if(mMagneticState == MagneticState.NONE || mMagneticState == MagneticState.END) {
                // change to mBegin if it has magnetic state
                float magX = checkBeginMagnetic(trimmerLayout, resultX, Position.LEFT);

                // This branch runs whether or not the view is auto-scrolling, and BEGIN here means
                // magX holds the snapped x.
                if(mMagneticState == MagneticState.BEGIN) {
                    resultX = magX;
                }
            }

            // =========================================================================================
            // 3. Check Other Trimmer Limits
            // =========================================================================================

            AGPoint sourcePoint1 = new AGPoint((int)resultX, 0);
            float otherTrimmerLeftX = getOtherTrimmerLimitX(trimmerLayout, sourcePoint1, position);
            if(otherTrimmerLeftX != INVALID_LIMIT_X) {
                resultX = otherTrimmerLeftX;
            }

            sourcePoint1.set((int) resultX, 0);
            int trimmerLeftX = getTrimmerLimitX(trimmerLayout, cacheTimeRange, sourcePoint1, position);
            if(trimmerLeftX != INVALID_LIMIT_X) {
                resultX = trimmerLeftX;
            }

            // 4. make trimmer timerange
            double secondLeftValue = mRuler.getSecondFromPoint(resultX);
            Time leftAdjustTime = new Time(secondLeftValue);
            // Duration is measured back from the fixed cached end.
            Time adjustDuration = cacheTimeRange.getEnd().subtract(leftAdjustTime);

            Time minDuration = new Time(1 / 30.0);
            // When clamped to 1/30 s, the start is recomputed from the end so the end stays fixed.
            // Example: end 5.0 s and a drag to 4.99 s gives 0.01 s, so the start becomes about
            // 4.9667 s.
            if(adjustDuration.getSeconds() < minDuration.getSeconds()) {
                adjustDuration = minDuration;
                leftAdjustTime = cacheTimeRange.getEnd().subtract(adjustDuration);
            }

            adjustTimeRange.setStart(leftAdjustTime);
            adjustTimeRange.setDuration(adjustDuration);
        }

        // trimmer
        trimmerLayout.setTimeRange(adjustTimeRange);
        LayoutParams trimmerLayoutParams = (LayoutParams) trimmerLayout.getLayoutParams();
        trimmerLayoutParams.width = (int)(mRuler.getPointFromTime(adjustTimeRange.getDuration()) + trimmerLayout.getHandleWidth() * 2);
        trimmerLayoutParams.leftMargin = (int) mRuler.getPointFromTime(adjustTimeRange.getStart());
        trimmerLayout.setLayoutParams(trimmerLayoutParams);
    }

    /**
     * Compares in window coordinates, unlike getTrimmerContainsPoint, and ignores the trimmer with
     * the given identifier.
     */
    public boolean trimmerIntersects(int trimmerIdentifier, AGRect shortRect) {
        for (TrimmerLayout trimmer : trimmers) {
            if(trimmer.getNaturalRectInWindow().intersects(shortRect) && trimmer.getIdentifier() != trimmerIdentifier) {
                return true;
            }
        }

        return false;
    }

}
