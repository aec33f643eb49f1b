/*
 * Turns raw touch events into step-by-step and running 2D gesture transforms for a listener.
 * onTouchEvent compares each sample with the previous one taken under the same finger count. One
 * finger gives a translation. Two or more fingers give the midpoint's translation, a scale from
 * the finger distance and a rotation from the angle between the first two pointers. Each delta is
 * folded into mTotalTransform, which restarts on ACTION_DOWN, and both are sent to
 * OnEventListener, stamped with the size from CanvasSizeAdapter when one is set. A change in
 * finger count clears the history, so the next delta starts from zero.
 */
package com.privodex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.privodex.lang.transform.Transform3D;
import com.privodex.ui.ref.RefConstraintLayout;

import java.util.ArrayList;
import java.util.List;

public class TouchTransform3DLayout extends RefConstraintLayout {

    /**
     * Gesture phase passed to the listener; RESET marks a sample where the finger count changed
     * mid-gesture, so its delta is measured against itself.
     */
    public enum Event {
        BEGAN, RESET, CHANGED, ENDED, CANCELLED, UNKNOWN;
    }

    // Callbacks.
    OnEventListener mOnEventListener;

    // Canvas params.
    CanvasSizeAdapter mCanvasSizeAdapter;

    /**
     * Pointer count of the last handled event; it is set to 0 when a gesture ends, so the next
     * gesture's first event always counts as a change.
     */
    int mPointerCount;

    Pointers mStandardPointers;

    List<Pointers> mCurrentPointersList;
    /**
     * The last entry is the previous sample used for deltas; the list is cleared whenever the
     * pointer count changes.
     */
    List<Pointers> mHistoricalPointersList;

    List<Transform3D> mTransformList;
    /**
     * Running product of all deltas since the last BEGAN, built with Transform3D.combine.
     */
    Transform3D mTotalTransform;

    /**
     * Snapshot of the first two pointers of one event; secondary keeps default coordinates when
     * only one finger is down.
     */
    class Pointers {

        public MotionEvent.PointerCoords primary;
        public MotionEvent.PointerCoords secondary;

        public Pointers() {
            this.primary = new MotionEvent.PointerCoords();
            this.secondary = new MotionEvent.PointerCoords();
        }

        /**
         * Copies into new PointerCoords objects, so later changes to the source's coordinates
         * don't reach this copy.
         */
        public Pointers(Pointers transformData) {
            this.primary = new MotionEvent.PointerCoords(transformData.primary);
            this.secondary = new MotionEvent.PointerCoords(transformData.secondary);
        }

    }

    public TouchTransform3DLayout(Context context) {
        super(context, null);
    }

    public TouchTransform3DLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchTransform3DLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        // onTouchEvent relies on these lists existing, so they are created in the style hook.
        mTransformList = new ArrayList<>();
        mCurrentPointersList = new ArrayList<>();
        mHistoricalPointersList = new ArrayList<>();
    }

    // onTouchEvent.

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        Event eventAction;
        Transform3D transform = new Transform3D();
        boolean isPointersChanged = false;

        int pointerCount = event.getPointerCount();
        if (mPointerCount != pointerCount) {
            mPointerCount = pointerCount;
            isPointersChanged = true;
        }

        if (isPointersChanged) {
            mCurrentPointersList.clear();
            mHistoricalPointersList.clear();
        }

        // Only DOWN, MOVE, UP and CANCEL are mapped; any other masked action, such as a second
        // finger going down, becomes UNKNOWN.
        int action = (event.getAction() & event.getActionMasked());
        if (action == MotionEvent.ACTION_DOWN) {
            eventAction = Event.BEGAN;
        } else if (action == MotionEvent.ACTION_MOVE) {
            eventAction = Event.CHANGED;
        } else if (action == MotionEvent.ACTION_UP) {
            eventAction = Event.ENDED;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            eventAction = Event.CANCELLED;
        } else {
            eventAction = Event.UNKNOWN;
        }

        // BEGAN keeps its label even though the count also changed from 0 to 1 at that point.
        if (eventAction != Event.BEGAN && isPointersChanged) {
            eventAction = Event.RESET;
        }

        // A new gesture gets a fresh total and drops all earlier history.
        if (eventAction == Event.BEGAN) {
            mTotalTransform = new Transform3D();
            mTransformList.clear();
            mCurrentPointersList.clear();
            mHistoricalPointersList.clear();
        }

        Pointers currentPointers = new Pointers();
        // Only indices 0 and 1 are recorded; a third finger raises mPointerCount but takes no part
        // in the math.
        for (int i = 0; i < mPointerCount; i++) {

            MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();
            event.getPointerCoords(i, pointerCoords);

            if (i == 0) {

                currentPointers.primary = pointerCoords;

            } else if (i == 1) {

                currentPointers.secondary = pointerCoords;

            }

        }
        mCurrentPointersList.add(currentPointers);

        Pointers previousPointers;
        // With empty history, previous is current. Translation and angle come out 0 and scale is
        // the distance over itself, so the first sample after a count change adds no movement.
        if (mHistoricalPointersList.size() > 0) {
            previousPointers = mHistoricalPointersList.get(mHistoricalPointersList.size() - 1);
        } else {
            previousPointers = currentPointers;
        }
        mHistoricalPointersList.add(currentPointers);

        // single touch.
        // it means 'move'.
        if (mPointerCount == 1) {

            // Example: previous (100, 200) and current (110, 195) give translate (10, -5).
            transform.translate.x = currentPointers.primary.x - previousPointers.primary.x;
            transform.translate.y = currentPointers.primary.y - previousPointers.primary.y;
        }
        // double touch.
        // it means 'pinch' & 'rotate' & 'move'.
        else {

            MotionEvent.PointerCoords currentPrimary = currentPointers.primary;
            MotionEvent.PointerCoords currentSecondary = currentPointers.secondary;
            MotionEvent.PointerCoords previousPrimary = previousPointers.primary;
            MotionEvent.PointerCoords previousSecondary = previousPointers.secondary;

            // Y is kept as a sum here and halved only when subtracted below, which gives the same
            // midpoint delta.
            double currentCenterX = (currentPrimary.x + currentSecondary.x) / 2.0;
            double currentCenterY = currentPrimary.y + currentSecondary.y;
            double currentDistance = Math.sqrt(Math.pow(currentPrimary.x - currentSecondary.x, 2) + Math.pow(currentPrimary.y - currentSecondary.y, 2));
            double currentAngle = Math.atan2(currentPrimary.y - currentSecondary.y, currentPrimary.x - currentSecondary.x);

            double previousCenterX = (previousPrimary.x + previousSecondary.x) / 2.0;
            double previousCenterY = previousPrimary.y + previousSecondary.y;
            double previousDistance = Math.sqrt(Math.pow(previousPrimary.x - previousSecondary.x, 2) + Math.pow(previousPrimary.y - previousSecondary.y, 2));
            double previousAngle = Math.atan2(previousPrimary.y - previousSecondary.y, previousPrimary.x - previousSecondary.x);

            transform.translate.x = currentCenterX - previousCenterX;
            transform.translate.y = currentCenterY / 2.0 - previousCenterY / 2.0;
            // Example: fingers at (0,0),(100,0) then (0,0),(200,0). Distance 100→200 gives scale 2
            // and midpoint x 50→100 gives translate x 50. Both angles are atan2(0, -d) = π, so
            // rotation is 0.
            transform.scale.sx = transform.scale.sy = currentDistance / previousDistance;
            transform.angle.a = currentAngle - previousAngle;

        }
        mTotalTransform = mTotalTransform.combine(transform);

        if (isPointersChanged) {
            // Keeps a copy of the pointers at each change in finger count.
            mStandardPointers = new Pointers(currentPointers);
        }

        // Update event data.
        Transform3D totalTransform = mTotalTransform.clone();
        // The total handed out is a clone, so setting its canvasSize leaves mTotalTransform
        // untouched.
        if (mCanvasSizeAdapter != null) {
            transform.canvasSize = mCanvasSizeAdapter.getCanvasSize();
            totalTransform.canvasSize = mCanvasSizeAdapter.getCanvasSize();
        }

        if (mOnEventListener != null) {
            mOnEventListener.onTouchTransform3D(this, eventAction, transform, totalTransform);
        }
        // Stored after the callback, so the recorded copy includes any change the listener made to
        // transform.
        mTransformList.add(transform.clone());

        // finished.
        if (eventAction == Event.ENDED || eventAction == Event.CANCELLED) {
            // Zeroing the count makes the next event register as a pointer change.
            mPointerCount = 0;
        }

        // Consuming every event keeps MOVE and UP events coming to this view.
        return true;
    }

    // Set listeners.

    public void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    /**
     * Receives the event phase, this sample's delta and a copy of the total since BEGAN.
     */
    public interface OnEventListener {
        void onTouchTransform3D(TouchTransform3DLayout touchTransform3DLayout, Event event, Transform3D transform3D, Transform3D totalTransform3D);
    }

    // Set canvas adapter.

    public void setCanvasSizeAdapter(CanvasSizeAdapter canvasSizeAdapter) {
        mCanvasSizeAdapter = canvasSizeAdapter;
    }

    public interface CanvasSizeAdapter {
        Transform3D.Size getCanvasSize();
    }

}
