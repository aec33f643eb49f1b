/*
 * Turns raw MotionEvents into drag, fling, scale and long-press callbacks. onTouchEvent feeds each
 * event to an Android ScaleGestureDetector and then to updateTouchEvent, which tracks one active
 * pointer for drags and keeps a VelocityTracker from ACTION_DOWN until UP or CANCEL for flings. A
 * long-press state is shared by the touch handling, the scale callbacks and a delayed Handler
 * message. Each down arms a timer that movement, lift or a pinch start cancels, and once the press
 * is active it suppresses drags and new pinches.
 */
package com.privodex.ui.zoom.oldlistener;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class GestureDetector {

    /**
     * WAITING means the timer is armed after a down, WORKING means it fired and the press is
     * active, END means no long press is pending or running.
     */
    public enum LongPressStatus {
        WAITING, WORKING, END;
    }

    private final ScaleGestureDetector scaleDetector;
    private OnTouchGestureListener gestureListener;

    /**
     * Minimum movement in pixels, taken from ViewConfiguration and scaled for the screen, before a
     * move counts as a drag.
     */
    private final float touchSlop;

    private static final int INVALID_POINTER_ID = -1;

    private int activePointerId = INVALID_POINTER_ID;
    /**
     * Index of the active pointer in the latest event, recomputed from activePointerId after each
     * event because indices shift as pointers come and go.
     */
    private int activePointerIndex = 0;

    private float lastTouchX;
    private float lastTouchY;

    private boolean isDragging;

    private VelocityTracker velocityTracker;

    private LongPressStatus longPressStatus;

    private float longPressBeginX, longPressBeginY;

    private OnLongPressTouchListener longPressTouchListener;

    public GestureDetector(Context context, OnTouchGestureListener gestureListener) {

        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        this.gestureListener = gestureListener;

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // A NaN or infinite factor is dropped and false is returned, so the detector keeps
                // accumulating movement instead of treating the step as handled.
                float scaleFactor = detector.getScaleFactor();
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
                    return false;
                if (scaleFactor >= 0) {
                    gestureListener.onScale(scaleFactor,
                            detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {

                // Starting a pinch cancels a pending long press; a long press that already fired
                // makes this return false, so no scale gesture begins and the press keeps control.
                if (longPressStatus == LongPressStatus.WAITING) {

                    cancelLongPress();
                } else if (longPressStatus == LongPressStatus.WORKING) {

                    return false;
                }

                gestureListener.onScaleBegin(detector.getFocusX(),
                        detector.getFocusY());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // NOT USED
            }
        });
    }

    /**
     * Cancels once the finger strays more than 50 pixels on either axis: from a down at (100,100),
     * a move to (160,110) cancels, while (140,140) keeps waiting.
     */
    private void checkLongPress(float x, float y) {

        float diffX = Math.abs(longPressBeginX - x);
        float diffY = Math.abs(longPressBeginY - y);

        // the finger moved too far from where it went down,
        // so this is no long press.
        //
        if (diffX > 50 || diffY > 50) {

            cancelLongPress();
            longPressStatus = LongPressStatus.END;
        }
    }

    /**
     * If the stored index is out of range and the call throws, the first pointer's coordinate is
     * used; getActiveY does the same for y.
     */
    private float getActiveX(MotionEvent ev) {
        try {
            return ev.getX(activePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    private float getActiveY(MotionEvent ev) {
        try {
            return ev.getY(activePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    private boolean updateTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN: {
                activePointerId = event.getPointerId(0);

                velocityTracker = VelocityTracker.obtain();
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }

                lastTouchX = getActiveX(event);
                lastTouchY = getActiveY(event);

                // Clears any timer left from an earlier gesture before arming a fresh 400 ms one
                // at the down point.
                cancelLongPress();

                longPressBeginX = getActiveX(event);
                longPressBeginY = getActiveY(event);
                longPressStatus = LongPressStatus.WAITING;
                longPressHandler.sendEmptyMessageDelayed(getLongPressHandlerTag(), getLongPressTimeOut());
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                float x = getActiveX(event), y = getActiveY(event);
                float dx = x - lastTouchX;
                float dy = y - lastTouchY;

                if (longPressStatus == LongPressStatus.WAITING) {

                    checkLongPress(x, y);
                } else if (longPressStatus == LongPressStatus.WORKING) {

                    // The early return skips the index refresh at the end of the method, so it is
                    // done here; while a long press is active no drag is reported.
                    activePointerIndex = event.findPointerIndex(activePointerIndex != INVALID_POINTER_ID ? activePointerId
                            : 0);
                    return true;
                }

                // lastTouch advances only while dragging, so the distance is measured from the
                // down point: with a slop of 16, a delta of (10, 12) gives about 15.6 and no drag,
                // while (12, 12) gives about 17 and starts one.
                if (!isDragging) {

                    // Once set, this stays true until POINTER_UP, UP or CANCEL clears it.
                    isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                if (isDragging) {

                    gestureListener.onDrag(dx, dy);

                    lastTouchX = x;
                    lastTouchY = y;

                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                    }
                }

                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                activePointerId = INVALID_POINTER_ID;

                if (longPressStatus == LongPressStatus.WORKING && longPressTouchListener != null)
                    longPressTouchListener.onLongPressEnd();
                cancelLongPress();

                isDragging = false;

                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                break;
            }

            case MotionEvent.ACTION_UP: {
                activePointerId = INVALID_POINTER_ID;

                if (longPressStatus == LongPressStatus.WAITING) {

                    cancelLongPress();
                } else if (longPressStatus == LongPressStatus.WORKING) {

                    if (longPressTouchListener != null)
                        longPressTouchListener.onLongPressEnd();
                }

                longPressStatus = LongPressStatus.END;

                if (isDragging) {

                    if (velocityTracker != null) {
                        lastTouchX = getActiveX(event);
                        lastTouchY = getActiveY(event);

                        velocityTracker.addMovement(event);
                        // Velocity is in pixels per second; it is sent negated with the lift
                        // point, and only when the gesture had become a drag.
                        velocityTracker.computeCurrentVelocity(1000);

                        final float vX = velocityTracker.getXVelocity();
                        final float vY = velocityTracker.getYVelocity();

                        gestureListener.onFling(lastTouchX, lastTouchY, -vX, -vY);
                    }
                }

                isDragging = false;

                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // Lifting any extra finger stops the drag; if it was the tracked pointer, tracking
                // moves to the other of the first two and lastTouch resets so the next delta does
                // not jump.
                isDragging = false;

                int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

                if (event.getPointerId(pointerIndex) == activePointerId) {

                    int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newPointerIndex);

                    lastTouchX = event.getX(newPointerIndex);
                    lastTouchY = event.getY(newPointerIndex);
                }
                break;
            }
        }

        activePointerIndex = event.findPointerIndex(activePointerIndex != INVALID_POINTER_ID ? activePointerId
                : 0);

        return true;
    }

    public void cancelLongPress() {
        longPressStatus = LongPressStatus.END;

        if (longPressHandler.hasMessages(getLongPressHandlerTag()))
            longPressHandler.removeMessages(getLongPressHandlerTag());
    }

    private int getLongPressTimeOut() {
        return 400;
    }

    private int getLongPressHandlerTag() {
        return 100;
    }

    public boolean isDragging() {
        return isDragging;
    }

    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    /**
     * Built without a Looper, so it runs on the looper of the thread that creates the detector;
     * the message arrives after 400 ms unless cancelLongPress removed it.
     */
    private Handler longPressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            longPressStatus = LongPressStatus.WORKING;
            if (longPressTouchListener != null)
                longPressTouchListener.onLongPressed();
        }
    };

    /**
     * The scale detector sees each event first so onScaleBegin can cancel a pending long press
     * before updateTouchEvent runs; IllegalArgumentException is swallowed, and the method always
     * returns true.
     */
    public boolean onTouchEvent(MotionEvent event) {
        try {
            scaleDetector.onTouchEvent(event);
            return updateTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return true;
        }
    }

    public void setOnLongPressTouchListener(OnLongPressTouchListener longPressTouchListener) {
        this.longPressTouchListener = longPressTouchListener;
    }
}
