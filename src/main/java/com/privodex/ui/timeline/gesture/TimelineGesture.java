/*
 * Turns two-finger touch events into pinch-scale callbacks, reporting the current distance between
 * the first two pointers divided by the distance when the pinch began. onTouchEvent posts each
 * step to a private HandlerThread, so begin, move and end bookkeeping runs one step at a time in
 * posting order. Each step then posts its listener call to the main thread through
 * AppThread.runAsyncOnMain. A counter shared by both threads lets a queued onScale see that a
 * begin or end came after it and skip itself. onScaleBegin and onScaleEnd offer a second path
 * driven by a ScaleGestureDetector, and destroy stops the thread.
 */
package com.privodex.ui.timeline.gesture;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.privodex.app.AppThread;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class TimelineGesture
{
    /**
     * Every call is posted to the main thread; scale is relative to the start of the pinch, so 1.0
     * means unchanged.
     */
    public interface OnListener
    {
        void onScaleBegin();
        void onScaleEnd(double scale);
        void onScale(double scale, boolean doAnimate);
    }

    private WeakReference<View> refView;

    private final float SCALE_DELAY_SECONDS = 0.02f;

    private int mPrimaryPointerId;
    private int mSecondaryPointerId;

    private double mScaleFactorFromBegin;
    /**
     * Generation counter guarded by this instance's monitor; begins, ends and accepted moves bump
     * it, and a queued onScale compares it with the value it captured.
     */
    private int mScaleEventCount;

    private HandlerThread mScaleHandlerThread;
    private Handler mScaleHandler;
    /**
     * Finger distance when the pinch began; a negative value means no pinch is in progress.
     */
    private double mDistanceBegan;
    private double mDistanceMoved;
    private long mPressingTime;
    /**
     * Set while an onScale is queued on the main thread, so rapid moves leave at most one pending
     * call; moves in between only update mDistanceMoved.
     */
    private AtomicBoolean mScaling = new AtomicBoolean(false);
    private AtomicInteger mScalingEventCount = new AtomicInteger(0);

    private OnListener mListener;

    public TimelineGesture(Context context)
    {
        mScaleHandlerThread = new HandlerThread(getClass().getName());
        mScaleHandlerThread.start();
        mScaleHandler = new Handler(mScaleHandlerThread.getLooper());

        mDistanceBegan = -1.0;
    }

    public void destroy()
    {
        mScaleHandlerThread.quit();
    }

    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
        mScaleFactorFromBegin = 1.0f;

        AppThread.runAsyncOnMain(() -> {
            if (mListener != null)
            {
                mListener.onScaleBegin();
            }
        });

        return true;
    }

    public void onScaleEnd(ScaleGestureDetector detector)
    {
        mScaleFactorFromBegin = mScaleFactorFromBegin * detector.getScaleFactor();

        final double scaleFactor = mScaleFactorFromBegin;

        mScalingEventCount.set(mScalingEventCount.get() + 1);
        mScaling.set(false);

        AppThread.runAsyncOnMain(() -> {
            if (mListener != null)
            {
                mListener.onScaleEnd(scaleFactor);
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        MotionEvent.PointerCoords firstCoords = new MotionEvent.PointerCoords();
        MotionEvent.PointerCoords secondCoords = new MotionEvent.PointerCoords();

        // A null event means no fingers: zero pointers and a cancel action, which ends a pinch in
        // progress and starts none.
        final int pointerCount = event != null ? event.getPointerCount() : 0;
        final int action = event != null ? event.getAction() : MotionEvent.ACTION_CANCEL;

        if (pointerCount >= 2)
        {
            event.getPointerCoords(0, firstCoords);
            event.getPointerCoords(1, secondCoords);
        }

        final double distanceToMoved = Math.sqrt( Math.pow(firstCoords.x - secondCoords.x, 2) + Math.pow(firstCoords.y - secondCoords.y, 2) );

        boolean isTouched = (pointerCount >= 2 || mDistanceBegan >= 0) ? true : false;

        if (pointerCount >= 2 || mDistanceBegan >= 0)
        {
            // mDistanceBegan is checked again on the handler thread, since steps posted earlier
            // may have changed it.
            mScaleHandler.post(() -> {
                // two or more pointers: begin, update or end the scale
                if (pointerCount >= 2)
                {
                    mDistanceMoved = distanceToMoved;

                    if (mDistanceBegan < 0)
                    {
                        mDistanceBegan = mDistanceMoved;

                        synchronized (this) { ++mScaleEventCount; }

                        AppThread.runAsyncOnMain(() -> {
                            if (mListener != null)
                            {
                                mListener.onScaleBegin();
                            }
                            // This second bump runs on the main thread, so it also changes the
                            // count that an onScale queued before this callback ran had captured,
                            // and that call is skipped.
                            synchronized (this) { ++mScaleEventCount; }
                        });

                        return;
                    }
                    else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
                    {
                        final double scaleFactor = mDistanceMoved / mDistanceBegan;

                        mDistanceBegan = -1;

                        synchronized (this) { ++mScaleEventCount; }

                        AppThread.runAsyncOnMain(() -> {
                            if (mListener != null)
                            {
                                mListener.onScaleEnd(scaleFactor);
                            }
                            synchronized (this) { ++mScaleEventCount; }
                            mScaling.set(false);
                        });

                        return;
                    }

                    // Example: 200 px apart at the start and 300 px now gives 1.5; 100 px now
                    // gives 0.5.
                    final double scaleFactor = mDistanceMoved / mDistanceBegan;

                    if (!mScaling.get())
                    {
                        mScaling.set(true);
                        final int scaleEventCount;
                        synchronized (this) { scaleEventCount = ++mScaleEventCount; }
                        AppThread.runAsyncOnMain(() -> {
                            final int currentEventCount;
                            synchronized (this) { currentEventCount = mScaleEventCount; }
                            // Equal counts mean no begin, end or other scale bumped the counter
                            // since this post; a stale call is dropped, but the flag is still
                            // cleared.
                            if (currentEventCount == scaleEventCount)
                            {
                                if (mListener != null)
                                {
                                    mListener.onScale(scaleFactor, true);
                                }
                            }
                            mScaling.set(false);
                        });
                    }
                }
                else if (mDistanceBegan >= 0)
                {
                    final double scaleFactor = mDistanceMoved / mDistanceBegan;

                    mDistanceBegan = -1;

                    synchronized (this) { ++mScaleEventCount; }

                    AppThread.runAsyncOnMain(() -> {
                        if (mListener != null)
                        {
                            mListener.onScaleEnd(scaleFactor);
                        }
                        synchronized (this) { ++mScaleEventCount; }
                        mScaling.set(false);
                    });
                }
            });
        }

        return isTouched;
    }

    public void setListener(OnListener listener)
    {
        mListener = listener;
    }

    public void setView(View view)
    {
        refView = new WeakReference<View>(view);
    }
}
