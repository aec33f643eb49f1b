/*
 * Recognizes touches on timeline trimmer views: a tap toggles selection, a still single-pointer
 * hold of 150 ms starts a drag, and moving past the touch slop from an edge handle of a selected
 * trimmer pans that edge. onTouchEvent hit-tests the target view on every event, then sends down,
 * move and up/cancel to actionDown, actionMoved and actionUp. These advance the shared
 * mState/mMode pair and fill the single TrimmerTouchPoints object that is passed to the listener
 * callbacks. onInterceptEvent answers a parent, without changing state, whether the touch belongs
 * here. setTargetView must be called before touches arrive, since every hit test and coordinate
 * conversion goes through that view.
 */
package com.privodex.ui.timeline.trimmer.model;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.privodex.ag.geometry.AGPoint;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ui.timeline.model.SubTrackManager;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;
import com.privodex.util.GeometryUtil;
import com.privodex.util.PositionUtil;

import java.util.ArrayList;
import java.util.Objects;

public class TrimmerGesture extends GestureDetector {


    /**
     * Milliseconds a touch must stay in the POSSIBLE state before the posted long-touch runnable
     * turns it into a PRESS drag.
     */
    private final static int LONG_TOUCH_DELAY = 150;

    // Reference view and instances.
    private ViewGroup mTargetView;

    // Trimmers.
    private TrimmerLayout mTargetTrimmer = null;

    private int mUpSquareSlop;
    /**
     * Square of the scaled system touch slop, compared against squared movement so no square root
     * is needed; with a slop of 8 px this is 64, so a move of (6, 6) squares to 72 and counts as
     * leaving the slop.
     */
    private int mTouchSquareSlop;

    /**
     * mState and mMode are always read together: the mode says which kind of gesture this is, the
     * state how far it has progressed.
     */
    private GestureState mState;
    private GestureMode  mMode;

    /**
     * Candidate picked at down; it is copied into mRecognizedTrimmer once a tap, press or edge pan
     * is confirmed, and only mRecognizedTrimmer is passed to listener callbacks.
     */
    private TrimmerLayout mRecognizingTrimmer;
    private TrimmerLayout mRecognizedTrimmer;

    /**
     * Position of the ACTION_DOWN, the origin for every slop check and for the total distance
     * computed in calculatePoints.
     */
    private AGPointF mBeginPoint;
    private AGPointF point;

    /**
     * Pointer count of the latest event, refreshed in onTouchEvent; the long-touch runnable
     * compares it with the count seen at down.
     */
    private int mTouchPointCount;
    /**
     * The edge flags are decided at down and choose between an edge pan and a tap, while
     * mDragBegan is set by the long-touch runnable; all three feed onInterceptEvent so a parent
     * keeps routing events here while a gesture runs.
     */
    private boolean mRightEdgeBegan;
    private boolean mLeftEdgeBegan;
    private boolean mDragBegan;


    /**
     * Created with no Looper argument, so it binds to the constructing thread's Looper and the
     * long-touch runnable runs on that same thread.
     */
    private Handler mLongTouchHandler;
    private Runnable mLongTouchRunnable;

    private TrimmerGestureListener mListener;
    /**
     * One shared instance, mutated through the whole gesture and handed to every callback;
     * actionUp resets it after the callbacks return.
     */
    private TrimmerTouchPoints points;

    /**
     * Flow in this class: POSSIBLE at down, BEGIN when an edge pan or long press starts, MOVED on
     * each later move, RECOGNIZED at up for a tap or a finished pan or press, and FAILED on a
     * multi-pointer down, on a non-edge move that leaves the trimmer or the slop, or on an up
     * outside the slop.
     */
    public enum GestureState {
        POSSIBLE,  // 0
        BEGIN,     // 1
        MOVED,     // 2
        ENDED,     // 3
        CANCELLED, // 4
        FAILED,    // 5
        RECOGNIZED // 6
    }

    /**
     * NONE when no trimmer is under the down point and SELECTING while a trimmer touch is
     * undecided; TOUCHING is set when beginSelectingTrimmer(AGPointF) finds a candidate; TAP,
     * PRESS, PAN_LEFT and PAN_RIGHT are settled by actionUp, the long-touch runnable and
     * actionMoved.
     */
    public enum GestureMode {
        NONE,      // 0
        TOUCHING,  // 1
        SELECTING, // 2
        TAP,       // 3
        PRESS,     // 4
        PAN_LEFT,  // 5
        PAN_RIGHT  // 6
    }

    public TrimmerGesture(Context context, TrimmerGestureListener listener) {
        // The listener also goes to the base GestureDetector, but its own recognition runs only if
        // its onTouchEvent is called, which the override below does not do.
        super(context, listener);
        mListener = listener;
        mLongTouchHandler = new Handler();
        mLongTouchRunnable = null;
        points = new TrimmerTouchPoints();
        point = new AGPointF(0.0f, 0.0f);
        mRightEdgeBegan = false;
        mLeftEdgeBegan = false;
        mDragBegan = false;

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSquareSlop = configuration.getScaledTouchSlop() * configuration.getScaledTouchSlop();
    }

    public void destroy() {
    }


    /***********************************
     * Set and Get
     ***********************************/

    public GestureMode getMode() {
        return mMode;
    }

    public void setListener(TrimmerGestureListener listener) {
        mListener = listener;
    }

    public ViewGroup getTargetView() {
        return mTargetView;
    }

    /**
     * Hit tests and coordinate conversions are measured against this view, and touch coordinates
     * are taken as relative to it.
     */
    public void setTargetView(ViewGroup view) {
        mTargetView = view;
    }

    public GestureState getState() {
        return mState;
    }

    public TrimmerTouchPoints getPoints() {
        return points;
    }

    /**
     * True from the long-touch drag start until actionUp ends a PRESS.
     */
    public boolean isDragBegan() {
        return mDragBegan;
    }

    /**
     * Returns null only for a null event; callers treat null as not handled and return false.
     */
    private AGPointF getTouchPoint(MotionEvent event) {
        Objects.nonNull(event);
        AGPointF p = null;
        if (event != null) {
            p = new AGPointF(event.getX(), event.getY());
        }
        return p;
    }


    /***********************************
     * Touch Actions
     ***********************************/

    private boolean actionDown(MotionEvent event) {
        // Starts a new touch by resetting state, mode and points to the down position and marking
        // a multi-pointer down FAILED. With a trimmer under the finger the mode becomes SELECTING,
        // and beginSelectingTrimmer(event, p) checks the edges and may post the long-touch timer.
        AGPointF p = getTouchPoint(event);

        Objects.nonNull(p);
        if (p == null) {
            return false;
        }

        // Removing the queued runnable first stops a long-touch from the previous touch from
        // firing against this touch's freshly reset state.
        mLongTouchHandler.removeCallbacks(mLongTouchRunnable);
        mState = GestureState.POSSIBLE;
        mMode = GestureMode.NONE;
        int touchCount = event.getPointerCount();

        mBeginPoint = p;
        resetPoints();
        points.setPoint(p);
        points.setBeganPoint(mBeginPoint);

        mLeftEdgeBegan = false;
        mRightEdgeBegan = false;

        if (touchCount > 1) {
            mState = GestureState.FAILED;
        } else {
            if (mTargetTrimmer != null) {
                // mTargetTrimmer was hit-tested by onTouchEvent for this same event.
                mRecognizingTrimmer = mTargetTrimmer;

                mMode = GestureMode.SELECTING;

                if (mMode != GestureMode.SELECTING) {
                    beginSelectingTrimmer(p);
                }
                if (mMode == GestureMode.TOUCHING || mMode == GestureMode.SELECTING) {
                    beginSelectingTrimmer(event, p);
                }

            }
        }

        return true;
    }

    private boolean actionMoved(MotionEvent event) {
        // While a trimmer touch is undecided this chooses between an edge pan and failure; once a
        // pan or press is running it updates the points and reports each move to the listener.
        AGPointF p = getTouchPoint(event);

        Objects.nonNull(p);
        if (p == null) {
            return false;
        }

        if (mMode == GestureMode.TOUCHING || mMode == GestureMode.SELECTING) {

            if (mState == GestureState.POSSIBLE) {
                float dx = p.x - mBeginPoint.x;
                float dy = p.y - mBeginPoint.y;
                double squaredDistance = dx * dx + dy * dy;


                // An edge touch is not failed by movement; it waits until the slop is exceeded and
                // then commits to a pan.
                if (mLeftEdgeBegan || mRightEdgeBegan) {

                    if (squaredDistance > mTouchSquareSlop) {

                        // When the down hit both edge handles, the horizontal direction picks the
                        // edge: moving left pans the left edge and moving right pans the right
                        // one, while a dx of exactly 0 picks neither, so no onEdgeBegan is sent.
                        if (mLeftEdgeBegan && mRightEdgeBegan) {

                            if (dx < 0) {
                                mMode =  GestureMode.PAN_LEFT;
                            } else if (dx > 0) {
                                mMode = GestureMode.PAN_RIGHT;
                            }

                        } else if (mLeftEdgeBegan) {
                            mMode =  GestureMode.PAN_LEFT;
                        } else {
                            mMode = GestureMode.PAN_RIGHT;
                        }

                        // The candidate becomes the recognized trimmer and the first pan point is
                        // recorded, so the onEdgeBegan payload already holds the distance from
                        // down.
                        mRecognizedTrimmer = mRecognizingTrimmer;
                        point = p;
                        calculatePoints(p);

                        mState = GestureState.BEGIN;

                        if (mListener != null && mRecognizedTrimmer != null) {
                            if (mMode == GestureMode.PAN_LEFT) {
                                mListener.onEdgeBegan(mRecognizedTrimmer, points, TrimmerEdgeView.Position.LEFT);
                            } else if (mMode == GestureMode.PAN_RIGHT) {
                                mListener.onEdgeBegan(mRecognizedTrimmer, points, TrimmerEdgeView.Position.RIGHT);
                            }
                        }
                    }
                } else {
                    // Without an edge the touch stays POSSIBLE only while the finger is inside the
                    // candidate's rect and within the slop; leaving either fails it, which also
                    // makes a pending long-touch runnable return without starting a drag.
                    if (recognizingTrimmer(p)) {
                        if (squaredDistance > mTouchSquareSlop) {
                            mState = GestureState.FAILED;
                            resetPoints();
                        }
                    } else {
                        mState = GestureState.FAILED;
                        resetPoints();
                    }
                }

            }


        } else if (mMode == GestureMode.PRESS || mMode == GestureMode.PAN_LEFT || mMode == GestureMode.PAN_RIGHT) {
            point = p;

            // The first move after a long press reseeds the points at the current position, so
            // distance and changing distance are zero in that first onDragMoved; later moves go
            // through calculatePoints, whose distance is still measured from mBeginPoint.
            if (mMode == GestureMode.PRESS && mState == GestureState.BEGIN) {
                points.reset();
                points.setPoint(p);
                points.setBeganPoint(p);
            } else {
                calculatePoints(p);
            }

            mState = GestureState.MOVED;

            // Listener.
            if (mListener != null && mRecognizedTrimmer != null) {
                if (mMode == GestureMode.PRESS) {
                    mListener.onDragMoved(mRecognizedTrimmer, points);
                } else if (mMode == GestureMode.PAN_LEFT) {
                    mListener.onEdgeMoved(mRecognizedTrimmer, points, TrimmerEdgeView.Position.LEFT);
                } else if (mMode == GestureMode.PAN_RIGHT) {
                    mListener.onEdgeMoved(mRecognizedTrimmer, points, TrimmerEdgeView.Position.RIGHT);
                }
            }
        }
        return true;
    }

    /**
     * Stores p as the current point together with its distance from the down point and its change
     * since the previous stored point; for example, down (100, 50), previous (110, 50) and now
     * (115, 52) give a distance of (15, 2) and a change of (5, 2). Nothing is stored before a down
     * sets mBeginPoint.
     */
    private void calculatePoints(AGPointF p) {

        if (p != null && mBeginPoint != null) {

            AGPointF prevPoint = points.getPoint();

            AGPointF distance = new AGPointF(p.x - mBeginPoint.x, p.y - mBeginPoint.y);
            AGPointF changingDistance = new AGPointF(p.x - prevPoint.x, p.y - prevPoint.y);

            points.setPoint(p);
            points.setDistance(distance);
            points.setChangingDistance(changingDistance);
        }

    }

    public boolean actionUp(MotionEvent event) {
        // Also runs for ACTION_CANCEL, so a cancelled touch goes through the same tap and end
        // logic as a lift.
        AGPointF p = getTouchPoint(event);

        Objects.nonNull(p);
        if (p == null) {
            return false;
        }

        // The final deltas are computed before any callback, so the listener sees the lift
        // position.
        calculatePoints(p);

        if (mMode == GestureMode.TOUCHING || mMode == GestureMode.SELECTING) {
            mLeftEdgeBegan = false;
            mRightEdgeBegan = false;

            // A non-edge trimmer touch that ends within the slop is a tap that toggles selection,
            // reported as onUnselected if the trimmer is already selected and onSelected
            // otherwise.
            if (Math.pow(p.x - mBeginPoint.x, 2) + Math.pow(p.y - mBeginPoint.y, 2) < mTouchSquareSlop) {
                mMode = GestureMode.TAP;
                mState = GestureState.RECOGNIZED;

                mRecognizedTrimmer = mRecognizingTrimmer;

                if (mListener != null && mRecognizedTrimmer != null) {
                    if (mRecognizedTrimmer.isSelected()) {
                        mListener.onUnselected(mRecognizedTrimmer, points);
                    } else {
                        mListener.onSelected(mRecognizedTrimmer, points);
                    }
                }

            } else {
                // FAILED also makes a still-pending long-touch runnable return early; the runnable
                // itself is not removed here.
                mState = GestureState.FAILED;
            }
        } else if (mMode == GestureMode.PRESS || mMode == GestureMode.PAN_LEFT || mMode == GestureMode.PAN_RIGHT) {
            point = p;

            mState = GestureState.RECOGNIZED;

            // Listener.
            if (mListener != null && mRecognizedTrimmer != null) {

                if (mMode == GestureMode.PRESS) {
                    mDragBegan = false;
                    mListener.onDragEnded(mRecognizedTrimmer, points);

                } else if (mMode == GestureMode.PAN_LEFT) {
                    mLeftEdgeBegan = false;
                    mListener.onEdgeEnded(mRecognizedTrimmer, points, TrimmerEdgeView.Position.LEFT);
                } else if (mMode == GestureMode.PAN_RIGHT) {
                    mRightEdgeBegan = false;
                    mListener.onEdgeEnded(mRecognizedTrimmer, points, TrimmerEdgeView.Position.RIGHT);
                }
            }
        } else {
            // Reached for touches that hit no trimmer; one ending less than a fixed 15 px from the
            // down point is a blank tap, so an up 9 px right and 12 px down gives a gap of exactly
            // 15 and is not reported.
            mLeftEdgeBegan = false;
            mRightEdgeBegan = false;
            mDragBegan = false;

            if (mState == GestureState.POSSIBLE && mListener != null && mBeginPoint != null) {
                double gap = Math.sqrt(Math.pow(p.x - mBeginPoint.x, 2) + Math.pow(p.y - mBeginPoint.y, 2));
                if (gap < 15.0f) {
                    mListener.onBlankTapped(points);
                }
            }

            mState = GestureState.POSSIBLE;
        }

        // The reset runs after the callbacks, so a listener that keeps the points object sees
        // zeros afterwards and must copy it with the TrimmerTouchPoints copy constructor.
        points.reset();

        return true;
    }

    public boolean onInterceptEvent(MotionEvent event) {
        // Returns true when the point lands on an edge handle of a selected trimmer, or while an
        // edge or drag gesture from an earlier down is still active; the body of a trimmer and
        // unselected trimmers give false.
        AGPointF p = new AGPointF(event.getX(), event.getY());

        TrimmerLayout targetTrimmerView = getTrimmerView(mTargetView, p);
        boolean touchedLeftEdge = false;
        boolean touchedRightEdge = false;

        if (targetTrimmerView != null && targetTrimmerView.isSelected()) {
            touchedLeftEdge = recognizingTrimmerLeftEdge(targetTrimmerView, p);
            touchedRightEdge = recognizingTrimmerRightEdge(targetTrimmerView, p);
        }

        return touchedLeftEdge || touchedRightEdge
                || mLeftEdgeBegan || mRightEdgeBegan || mDragBegan;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The hit test runs on every event, so mTargetTrimmer follows the finger, but only
        // actionDown takes it as the candidate; any other action value, such as a second pointer
        // going down, is consumed with no state change.
        mTouchPointCount = event.getPointerCount();
        final int action = event.getAction();
        AGPointF p = getTouchPoint(event);
        mTargetTrimmer = getTrimmerView(mTargetView, p);

        if (action == MotionEvent.ACTION_DOWN) {
            return actionDown(event);
        } else if (action == MotionEvent.ACTION_MOVE) {
            return actionMoved(event);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            return actionUp(event);
        }

        return true;
    }

    private void resetPoints() {
        points.reset();
    }

    // Recognize

    private boolean recognizingTrimmer(AGPointF point) {

        // Converts the point from target-view coordinates into the candidate's parent coordinates
        // and tests the candidate's natural rect there, with the int casts truncating fractions.
        if (mRecognizingTrimmer != null) {
            Objects.nonNull(mTargetView);
            if (mTargetView != null) {
                AGPointF convertedPoint = GeometryUtil.convertPointF(point,
                        (View) mTargetView, (View) mRecognizingTrimmer.getParent());
                return mRecognizingTrimmer.getNaturalRect().contains(new AGPoint((int) convertedPoint.x, (int) convertedPoint.y));
            }
        }

        return false;
    }

    private boolean recognizingTrimmerLeftEdge(AGPointF p) {
        return recognizingTrimmerLeftEdge(mRecognizingTrimmer, p);
    }

    private boolean recognizingTrimmerRightEdge(AGPointF p) {
        return recognizingTrimmerRightEdge(mRecognizingTrimmer, p);
    }


    /**
     * Both edge tests convert the point into the trimmer's own coordinates before checking its
     * scaled edge rect, and answer false when no trimmer is given or its edge handles are
     * disabled.
     */
    private boolean recognizingTrimmerLeftEdge(TrimmerLayout trimmer, AGPointF p) {
        if (trimmer != null && trimmer.isEnableEdgeHandle()) {
            AGPoint convertedPoint = GeometryUtil.convertPoint(new AGPoint((int) p.x, (int) p.y), mTargetView, trimmer);
            return trimmer.getScaledLeftEdgeRect().contains(convertedPoint);
        }
        return false;
    }

    private boolean recognizingTrimmerRightEdge(TrimmerLayout trimmer, AGPointF p) {
        if (trimmer != null && trimmer.isEnableEdgeHandle()) {
            AGPoint convertedPoint = GeometryUtil.convertPoint(new AGPoint((int) p.x, (int) p.y), mTargetView, trimmer);
            return trimmer.getScaledRightEdgeRect().contains(convertedPoint);
        }
        return false;
    }

    private void beginSelectingTrimmer(MotionEvent event, AGPointF p) {

        // Edges are only tested on an already selected trimmer, so touching an unselected trimmer
        // can end only as a tap or a long-press drag.
        final int downPointerCount = event.getPointerCount();


        if (mMode == GestureMode.SELECTING && mTargetTrimmer.isSelected()) {
            mLeftEdgeBegan = recognizingTrimmerLeftEdge(p);
            mRightEdgeBegan = recognizingTrimmerRightEdge(p);
        }

        // Delay selecting
        if ((!mLeftEdgeBegan || !mRightEdgeBegan)
                && (mLeftEdgeBegan || mRightEdgeBegan)) return;

        // The check above returns when exactly one edge was hit, so no timer is posted and that
        // touch can only pan the edge or tap; with both edges or neither, the pointer count at
        // down is kept so the runnable can notice a pointer added before it fires.
        final int touchCount2 = mTouchPointCount;
        // The runnable captures p, the down position, as the drag's starting point.
        mLongTouchRunnable = new Runnable() {
            @Override
            public void run() {

                // Only a still possible single-pointer touch turns into a drag.
                if (mState != GestureState.POSSIBLE || mTouchPointCount != touchCount2 || downPointerCount >= 2) {
                    return;
                }
                mMode = GestureMode.PRESS;
                mRecognizedTrimmer = mRecognizingTrimmer;
                point = p;
                mState = GestureState.BEGIN;
                mDragBegan = true;


                resetPoints();
                points.setPoint(p);
                points.setBeganPoint(p);

                if (mListener != null) {
                    mListener.onDragBegan(mRecognizedTrimmer, points);
                }
            }
        };

        // Fires on the handler's thread after LONG_TOUCH_DELAY; the next actionDown removes it if
        // it is still queued.
        mLongTouchHandler.postDelayed(mLongTouchRunnable, LONG_TOUCH_DELAY);
    }


    // find trimmer

    private TrimmerLayout getTrimmerView(View searchThroughView, AGPointF p) {

        // Depth-first search for the topmost TrimmerLayout containing p: children are visited from
        // last to first, so the last-drawn child wins overlaps, and a matching ViewGroup is
        // searched before its earlier siblings. It returns the starting view itself if that is a
        // TrimmerLayout, and null when nothing matches.
        if (searchThroughView == null) {
            return null;
        }

        TrimmerLayout result = null;

        if (searchThroughView instanceof TrimmerLayout) {
            return (TrimmerLayout) searchThroughView;
        }

        Rect rootRect = PositionUtil.getRectInWindow(mTargetView);

        if (searchThroughView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) searchThroughView;

            View child;
            for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
                child = viewGroup.getChildAt(i);

                // Check
                Rect rect = PositionUtil.getRectInWindow(child);
                // Child rects are in window coordinates; shifting them up by the target view's
                // window top makes y relative to the target view while x stays window-relative, so
                // a child at window top 340 under a target at 300 gets top 40.
                rect.offset(0, -rootRect.top);
                if (rect.contains((int) p.x, (int) p.y)) {
                    if (child instanceof TrimmerLayout) {
                        return (TrimmerLayout) child;
                    }

                    if (child instanceof ViewGroup) {
                        result = getTrimmerView(child, p);
                        if (result != null) {
                            return result;
                        }
                    }
                }

            }
        }

        return result;
    }

    /**
     * Collects every trimmer from SubTrackManager whose bounds, converted from its parent into
     * target-view coordinates, contain p, or an empty list when none do.
     */
    private ArrayList<TrimmerLayout> findTrimmersWithPoint(AGPointF p) {

        ArrayList<TrimmerLayout> targets = new ArrayList<>();

        ArrayList<TrimmerLayout> trimmers = SubTrackManager.manager().getTrimmers();
        for (TrimmerLayout trimmer : trimmers) {
            AGRect trimmerRect = new AGRect(trimmer);

            if (GeometryUtil.convertRectF(trimmerRect, (View) trimmer.getParent(), mTargetView).contains(p)) targets.add(trimmer);
        }

        return targets;
    }

    private void beginSelectingTrimmer(AGPointF p) {


        // A single match is taken directly; otherwise each candidate is scored by its overlap with
        // a touch box centred on p whose side is twice the default handle width, and the largest
        // positive overlap wins, with ties keeping the earlier trimmer. For example, a width of 20
        // gives a 40 by 40 box, where overlaps of 30 by 40 (1200) and 10 by 40 (400) pick the
        // first trimmer.
        ArrayList<TrimmerLayout> possibleTrimmers = findTrimmersWithPoint(p);

        TrimmerLayout targetTrimmer = null;

        if (possibleTrimmers.size()  == 1) { // One trimmer
            targetTrimmer = possibleTrimmers.get(0);

        } else { // None or several trimmers: pick the largest overlap with the touch area

            int maximumInterSectionArea = 0;
            AGRect touchRect = new AGRect(
                    (int) p.x - TrimmerEdgeView.defaultHandleWidth(),
                    (int) p.y - TrimmerEdgeView.defaultHandleWidth(),
                    TrimmerEdgeView.defaultHandleWidth() * 2,
                    TrimmerEdgeView.defaultHandleWidth() * 2);

            for (TrimmerLayout possibleTrimmer : possibleTrimmers) {
                AGRect possibleTrimmerRect = GeometryUtil.convertRect(new AGRect(possibleTrimmer),
                        (View) possibleTrimmer.getParent(), mTargetView);
                AGRect intersectionRect = possibleTrimmerRect.getIntersectionRect(touchRect);


                int intersectionArea = intersectionRect.width() * intersectionRect.height();
                if (intersectionArea > maximumInterSectionArea) {
                    maximumInterSectionArea = intersectionArea;
                    targetTrimmer = possibleTrimmer;
                }
            }
        }

        mRecognizingTrimmer = targetTrimmer;

        // Recognized, then set mode.
        if (mRecognizingTrimmer != null && isChangeableMode()) {
            mMode = GestureMode.TOUCHING;
        }
    }


    // Check

    public boolean isChangeableMode() {
        // False only while an edge pan or press drag is in MOVED, so
        // beginSelectingTrimmer(AGPointF) cannot switch the mode to TOUCHING in the middle of a
        // running pan or drag.
        return mState != GestureState.MOVED
                || (mMode != GestureMode.PAN_LEFT &&
                    mMode != GestureMode.PAN_RIGHT &&
                    mMode != GestureMode.PRESS);

    }

    /**
     * True while a flag set at a down on an edge handle has not yet been cleared by actionUp or
     * the next actionDown.
     */
    public boolean isEdgeBegan() {
        return mLeftEdgeBegan || mRightEdgeBegan;
    }
}
