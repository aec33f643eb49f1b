/*
 * Keeps a static registry of named gesture managers, each owning one TimelineGesture for pinch
 * scaling and one TrimmerGesture for trimmer taps, drags and edge moves. A host view creates one
 * with newManager, looks it up with manager or manager(name), and forwards its intercept and touch
 * events here. onTouchEvent routes multi-finger events to scaling and single-finger events to the
 * trimmer. Trimmer events come back through an adapter built in initGestureListener, which relays
 * them to every registered TimelineGestureListener. destroyManager tears a manager down and
 * removes it from the registry.
 */
package com.privodex.ui.timeline.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.ag.geometry.AGPoint;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ui.timeline.trimmer.model.TrimmerGesture;
import com.privodex.ui.timeline.trimmer.model.TrimmerGestureListener;
import com.privodex.ui.timeline.trimmer.model.TrimmerTouchPoints;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;
import com.privodex.util.GeometryUtil;

import java.util.ArrayList;

public class TimelineGestureManager
{
    /**
     * Registry of live managers, created by newManager and set back to null once destroyManager
     * removes the last one; its own monitor guards adding, removing and reading the last entry.
     */
    private static ArrayList<TimelineGestureManager> sharedInstanceArray;
    private ViewGroup mTargetView;
    private String mName;
    /**
     * False after a second finger interrupted a trimmer drag or edge move; touches are then
     * ignored until an up or cancel ends that gesture.
     */
    private boolean mTouchAvailable;

    private TimelineGesture mTimelineGesture;
    public TrimmerGesture mTrimmerGesture;
    private ArrayList<TimelineGestureListener> mListeners;
    private TimelineGesture.OnListener mListener;
    public TrimmerGestureListener mTrimmerGestureListener;

    /**
     * Constructor
     */
    private TimelineGestureManager(Context context, String name)
    {
        // Must come first: the adapter is passed to the TrimmerGesture constructor below and would
        // be null otherwise.
        initGestureListener();

        mTimelineGesture = new TimelineGesture(context);
        mTrimmerGesture = new TrimmerGesture(context, mTrimmerGestureListener);
        mListeners = new ArrayList<>();
        mName = name;
        mTouchAvailable = true;
    }

    /**
     * Destroy
     */
    private void destroy()
    {
        // With the list cleared, the adapter's callbacks return early if the trimmer still reports
        // anything.
        mListeners = null;

        mTimelineGesture.destroy();
        mTimelineGesture = null;

        mTrimmerGesture.destroy();
        mTrimmerGesture = null;
        mTrimmerGestureListener = null;

        mTimelineGesture = null;

        mListener = null;
        mTargetView = null;
    }

    /**
     * Destroys the named manager and drops the shared list once it is empty
     */
    public static void destroyManager(String name)
    {
        if (sharedInstanceArray == null)
        {
            return;
        }

        synchronized (sharedInstanceArray)
        {
            TimelineGestureManager manager = manager(name);
            if (manager != null)
            {
                manager.destroy();
                sharedInstanceArray.remove(manager);
            }
        }

        // The emptiness check runs outside the lock; once the last manager is gone the registry is
        // dropped, and the next newManager builds a new one.
        if (sharedInstanceArray.size() <= 0)
        {
            sharedInstanceArray = null;
        }
    }

    /**
     * Manager
     */
    public static TimelineGestureManager manager()
    {
        if (sharedInstanceArray == null)
        {
            return null;
        }

        synchronized (sharedInstanceArray)
        {
            // Returns the most recently created manager, so with several live managers the newest
            // wins.
            if (sharedInstanceArray.size() > 0)
            {
                int lastIndex = sharedInstanceArray.size()-1;
                return sharedInstanceArray.get(lastIndex);
            }

            return null;
        }
    }

    public static TimelineGestureManager manager(String name)
    {
        // Linear search returning the first manager with this name; newManager does not reject
        // duplicates, so a repeated name is found by its oldest entry while manager() gives the
        // newest. Expects newManager to have run, since the registry is iterated without a null
        // check.
        for(TimelineGestureManager manager: sharedInstanceArray)
        {
            if (manager.getName().equals(name))
            {
                return manager;
            }
        }

        return null;
    }

    public static void newManager(Context context, String name)
    {
        if (sharedInstanceArray == null)
        {
            sharedInstanceArray = new ArrayList<>();
        }

        synchronized (sharedInstanceArray)
        {
            TimelineGestureManager manager = new TimelineGestureManager(context, name);
            sharedInstanceArray.add(manager);
        }
    }

    public void addGestureListener(TimelineGestureListener listener)
    {
        mListeners.add(listener);
    }

    public AGPoint getLocalPoint(AGPoint targetPoint, View targetView)
    {
        // Converts between the view set by setTargetView and the given view; mTargetView stays
        // null until setTargetView is called.
        return GeometryUtil.convertPoint(targetPoint, mTargetView, targetView);
    }

    public AGPointF getLocalPointF(AGPointF targetPoint, View targetView)
    {
        return GeometryUtil.convertPointF(targetPoint, mTargetView, targetView);
    }

    public String getName()
    {
        return mName;
    }

    public TrimmerTouchPoints getPoints()
    {
        return mTrimmerGesture.getPoints();
    }
    public ViewGroup getTargetView()
    {
        return mTargetView;
    }

    public TimelineGesture getTimelineGesture()
    {
        return mTimelineGesture;
    }

    public TrimmerGesture.GestureMode getTrimmerGestureMode()
    {
        return mTrimmerGesture.getMode();
    }

    public void initGestureListener()
    {
        // Each override renames the trimmer event to its TimelineGestureListener counterpart and
        // calls it on every listener in registration order; an empty or cleared list ends the
        // call.
        mTrimmerGestureListener = new TrimmerGestureListener()
        {
            @Override public void onBlankTapped(TrimmerTouchPoints touchPoints)
            {
                if (mListeners == null || mListeners.size() <=0)
                {
                    return;
                }

                for (TimelineGestureListener listener: mListeners)
                {
                    listener.onBlankTapped(touchPoints);
                }
            }

            @Override public void onDragBegan(TrimmerLayout trimmerLayout, TrimmerTouchPoints touchPoints)
            {
                if (mListeners == null || mListeners.size() <=0)
                {
                    return;
                }

                for (TimelineGestureListener listener: mListeners)
                {
                    listener.onTrimmerDragBegan(trimmerLayout, touchPoints);
                }
            }

            @Override public void onDragEnded(TrimmerLayout trimmerLayout, TrimmerTouchPoints touchPoints)
            {
                if (mListeners == null || mListeners.size() <=0)
                {
                    return;
                }

                for (TimelineGestureListener listener: mListeners)
                {
                    listener.onTrimmerDragEnded(trimmerLayout, touchPoints);
                }
            }

            @Override public void onDragMoved(TrimmerLayout trimmerLayout, TrimmerTouchPoints touchPoints)
            {
                if (mListeners == null || mListeners.size() <=0)
                {
                    return;
                }

                for (TimelineGestureListener listener: mListeners)
                {
                    listener.onTrimmerDragMoved(trimmerLayout, touchPoints);
                }
            }

            @Override public void onEdgeBegan(TrimmerLayout trimmerLayout, TrimmerTouchPoints touchPoints, TrimmerEdgeView.Position edgePosition)
            {
                if (mListeners == null || mListeners.size() <=0)
                {
                    return;
                }

                for (TimelineGestureListener listener: mListeners)
                {
                    listener.onTrimmerEdgeBegan(trimmerLayout, touchPoints, edgePosition);
                }
            }

            @Override public void onEdgeEnded(TrimmerLayout trimmerLayout, TrimmerTouchPoints touchPoints, TrimmerEdgeView.Position edgePosition)
            {
                if (mListeners == null || mListeners.size() <=0)
                {
                    return;
                }

                for (TimelineGestureListener listener: mListeners)
                {
                    listener.onTrimmerEdgeEnded(trimmerLayout, touchPoints, edgePosition);
                }
            }

            @Override public void onEdgeMoved(TrimmerLayout trimmerLayout, TrimmerTouchPoints touchPoints, TrimmerEdgeView.Position edgePosition)
            {
                if (mListeners == null || mListeners.size() <=0)
                {
                    return;
                }

                for (TimelineGestureListener listener: mListeners)
                {
                    listener.onTrimmerEdgeMoved(trimmerLayout, touchPoints, edgePosition);
                }
            }

            @Override public void onSelected(TrimmerLayout trimmerLayout, TrimmerTouchPoints touchPoints)
            {
                if (mListeners == null || mListeners.size() <=0)
                {
                    return;
                }

                for (TimelineGestureListener listener: mListeners)
                {
                    listener.onTrimmerSelected(trimmerLayout);
                }
            }

            @Override public void onUnselected(TrimmerLayout trimmerLayout, TrimmerTouchPoints touchPoints)
            {
                if (mListeners == null || mListeners.size() <=0)
                {
                    return;
                }

                for (TimelineGestureListener listener: mListeners)
                {
                    listener.onTrimmerUnselected(trimmerLayout);
                }
            }
        };
    }

    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        if (mTrimmerGesture != null)
        {
            return mTrimmerGesture.onInterceptEvent(event);
        }
        else
        {
            return false;
        }
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        if (mTrimmerGesture == null)
        {
            return false;
        }

        final int pointerCount = event.getPointerCount();

        // The value is read before an up or cancel re-enables touch, so the event that ends a
        // blocked gesture is itself still rejected and only the next gesture is handled.
        boolean localTouchAvailable = mTouchAvailable;

        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            mTouchAvailable = true;
        }

        /**
         * Touch disabled until the gesture ends
         */
        if (!localTouchAvailable)
        {
            return false;
        }

        /**
         * Time Line Scale Updated
         */
        if (pointerCount > 1)
        {
            // A second finger during a trimmer drag or edge move ends that trimmer gesture with an
            // up and blocks touch, instead of starting a pinch.
            if (mTrimmerGesture.isEdgeBegan() || mTrimmerGesture.isDragBegan())
            {
                mTrimmerGesture.actionUp(event);
                mTouchAvailable = false;
                return false;
            }
            else
            {
                // Example: with no trimmer gesture active, two fingers go to the scale path and
                // its claimed flag is returned.
                return mTimelineGesture.onTouchEvent(event);
            }
        }
        /**
         * Trimmer Updated
         */
        else
        {
            // Passing null tells the scale path there are no longer two fingers, ending any pinch
            // in progress with its last ratio before the trimmer handles the single pointer.
            mTimelineGesture.onTouchEvent(null);
            return mTrimmerGesture.onTouchEvent(event);
        }
    }

    public void removeGestureListener(TimelineGestureListener listener)
    {
        if (mListeners != null)
        {
            mListeners.remove(listener);
        }
    }

    public void setTargetView(ViewGroup targetView)
    {
        mTargetView = targetView;
        mTrimmerGesture.setTargetView(targetView);
    }
}
