/*
 * Relays horizontal scroll positions to RelayHelper and sends each scroll to a single listener as
 * a three-stage event: NORMAL on every scroll change, then FINISHED once no finger is down and 0.1
 * s has passed without further scrolling, or CANCELED from stopFling. Scroll changes refresh and
 * notify on the main thread. A worker task on a shared background thread waits for the view to
 * settle and then posts FINISHED back to the main thread. Touch counters, a settle deadline and a
 * stop counter are shared between the main thread and that worker.
 */
package com.privodex.ui.relay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privodex.app.AppThread;
import com.privodex.lang.ThreadMainFactory;
import com.privodex.lang.extension.HorizontalScrollViewExtension;
import com.privodex.lang.time.Time;
import com.privodex.ui.HorizontalScrollView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public class RelayHorizontalScrollView extends HorizontalScrollView {

    private static ThreadMainFactory staticRelayThreadGroup;
    /**
     * This executor is static and has one thread, so waiting tasks from different views run one
     * after another, and a long wait on one view delays FINISHED on the others.
     */
    private static ExecutorService staticRelayExecutor;

    static {
        staticRelayThreadGroup = new ThreadMainFactory("com.privodex.ui.relay.RelayHorizonalScrollView");
        staticRelayExecutor = Executors.newSingleThreadExecutor(staticRelayThreadGroup);
    }

    private boolean mEventing;
    private boolean mNeedsToRefresh;
    private boolean mDestroy = false;

    /**
     * Nesting depth of beginIgnoringScrollX calls; while it is above zero, setScrollX without
     * force leaves the position unchanged.
     */
    private int mBeginIgnoringCount;
    /**
     * True while a waiting task is queued or running, so each view has at most one. It is volatile
     * because the worker thread clears it.
     */
    private volatile boolean mFinalizing;
    /**
     * Uptime deadline after which the scroll counts as settled. It sits in an AtomicReference
     * because the main thread moves it forward while the worker reads it.
     */
    private AtomicReference<Time> mFinalizingTime;

    /**
     * The two counters differ only between an ACTION_DOWN and the following up or cancel, and the
     * waiting task keeps looping while they differ.
     */
    private volatile int mTouchDownCount;
    private volatile int mTouchUpCount;

    /**
     * True only during setScrollX(value, eventing, force); together with mEventing false it
     * suppresses listener events for scroll changes handled inside that call.
     */
    private boolean mEventingSet;

    protected int mEventCount;
    /**
     * Incremented by stopFling; a waiting task compares it with the value it captured so that no
     * FINISHED follows a CANCELED.
     */
    protected volatile int mStopFlingCount;

    protected int mLeft;

    /**
     * The last values sent as NORMAL, which FINISHED and CANCELED events repeat.
     */
    protected int mEventingLeft;
    protected int mEventingTop;
    protected int mEventingOldLeft;
    protected int mEventingOldTop;


    private OverScroller mScroller = null;

    public interface OnScrollEventListener {
        void onScrollEvent(View view, int left, int top, int oldLeft, int oldTop, EventState state);
    }
    private OnScrollEventListener mOnScrollEventListener;

    public RelayHorizontalScrollView(@NonNull Context context) {
        super(context);

        init(null);
    }

    public RelayHorizontalScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    public RelayHorizontalScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(attrs);
    }

    private void init(AttributeSet attrs) {

        // Makes the first layout pass run one refresh; later refreshes come from scroll changes.
        mNeedsToRefresh = true;

        mLeft = 0;

        mFinalizing = false;
        mFinalizingTime = new AtomicReference<>(Time.invalid());

        mScroller = HorizontalScrollViewExtension.getScroller(this);
    }

    public void beginIgnoringScrollX() {
        mBeginIgnoringCount++;
    }

    public void destroy() {
        mDestroy = true;
    }

    public void endIgnoringScrollX() {
        // Extra end calls clamp at zero instead of going negative.
        if (--mBeginIgnoringCount < 0) {
            mBeginIgnoringCount = 0;
        }
    }

    public boolean isIgnoringScrollX() {
        return mBeginIgnoringCount > 0;
    }

    protected void onDraw(Canvas canvas) {

        canvas.save();
        // Limits drawing to the view's measured bounds for this pass only, and restore undoes it.
        canvas.clipRect(new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()));

        super.onDraw(canvas);

        canvas.restore();
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);

        if (mNeedsToRefresh) {

            mNeedsToRefresh = false;

            if (AppThread.isMainThread()) {
                performRefresh();
            }
            else {
                AppThread.runAsyncOnMain(() -> performRefresh());
            }
        }
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        // After destroy, scroll changes neither reach the superclass nor refresh or notify.
        if (mDestroy) {
            return;
        }

        super.onScrollChanged(l, t, oldl, oldt);

        mLeft = l;
        mEventCount++;

        // Refresh and notification must run on the main thread; from any other thread they are
        // posted to the view's queue with the captured values.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            performRefresh();
            performScrollChanged(l, t, oldl, oldt);
        }
        else {
            post(() -> {
                performRefresh();
                performScrollChanged(l, t, oldl, oldt);
            });
        }
    }

    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownCount++;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up or cancel copies the down count instead of counting separately, so counters
                // that drifted apart cannot block the finish forever.
                mTouchUpCount = mTouchDownCount;
                performScrollChangedConfirmThread();
                break;

            default:
                break;
        }

        return super.onTouchEvent(ev);
    }

    public void performEventCancel() {
        if (mOnScrollEventListener != null) {
            mOnScrollEventListener.onScrollEvent(this, mEventingLeft, mEventingTop, mEventingOldLeft, mEventingOldTop, EventState.CANCELED);
        }
    }

    public void performEventFinish() {
        if (mOnScrollEventListener != null) {
            mOnScrollEventListener.onScrollEvent(this, mEventingLeft, mEventingTop, mEventingOldLeft, mEventingOldTop, EventState.FINISHED);
        }
    }

    public void performEventNormal(int l, int t, int oldl, int oldt) {

        mEventingLeft = l;
        mEventingTop = t;
        mEventingOldLeft = oldl;
        mEventingOldTop = oldt;

        if (mOnScrollEventListener != null) {
            mOnScrollEventListener.onScrollEvent(this, mEventingLeft, mEventingTop, mEventingOldLeft, mEventingOldTop, EventState.NORMAL);
        }
    }

    public void performRefresh() {

        // The visible span is mLeft to mLeft plus the measured width; for example, mLeft 300 and
        // width 1080 give 300 to 1380. The vertical and remaining arguments are zero.
        int measureLeft = mLeft;
        int measureRight = measureLeft + getMeasuredWidth();

        // A subclass that implements RelayHelper.Callback gets hooks before and after the new
        // position is relayed.
        if (this instanceof RelayHelper.Callback) {
            ((RelayHelper.Callback) this).onRelayLayoutFront(
                    measureLeft, 0,
                    measureRight, 0,
                    0, 0,
                    0, 0
            );
        }

        RelayHelper.relayLayoutHorizontalScrollChanged(this, mLeft);

        if (this instanceof RelayHelper.Callback) {
            ((RelayHelper.Callback) this).onRelayLayoutBack(
                    measureLeft, 0,
                    measureRight, 0,
                    0, 0,
                    0, 0
            );
        }
    }

    public void performScrollChanged(int l, int t, int oldl, int oldt) {

        // Notification is skipped only inside setScrollX called with eventing false; every other
        // scroll sends NORMAL and moves the settle deadline.
        if (!(mEventingSet && !mEventing)) {

            mEventCount++;

            performEventNormal(l, t, oldl, oldt);

            // For example, a scroll at uptime 5.00 s sets the deadline to 5.10 s, and every later
            // scroll pushes it further.
            mFinalizingTime.set(Time.nowUptime().add(Time.valueSecondsOf(0.1)));
            performScrollChangedConfirmThread();
        }
    }

    public void performScrollChangedConfirmThread() {
        // A task that is already waiting picks up the moved deadline, so calls made during its
        // wait submit nothing new.
        if (mFinalizing == false) {
            mFinalizing = true;
            int stopFlingCout = mStopFlingCount;
            staticRelayExecutor.submit(() -> {

                Time checkTime = Time.nowUptime();

                // Polls every 0.05 s until no finger is down and the deadline has passed, so
                // FINISHED comes about 0.1 to 0.15 s after the last scroll.
                while (mTouchUpCount != mTouchDownCount || checkTime.getValue() < mFinalizingTime.get().getValue()) {
                    AppThread.sleepCurrentThreadUnException(0.05f);
                    checkTime = Time.nowUptime();
                }

                mFinalizing = false;

                // If stopFling ran after submission, CANCELED has already ended the gesture and
                // FINISHED is dropped.
                if (stopFlingCout == mStopFlingCount) {
                    AppThread.runAsyncOnMain(() -> performEventFinish());
                }
            });
        }
    }

    /**
     * Registration is ignored; listeners attach through setOnScrollEventListener.
     */
    @Override
    @Deprecated
    public void setOnScrollChangeListener(OnScrollChangeListener l) {
    }

    public void setOnScrollEventListener(OnScrollEventListener l) {
        this.mOnScrollEventListener = l;
    }

    public void setScrollX(int value) {
        setScrollX(value, true, false);
    }

    /**
     * With eventing false, scroll changes dispatched during this call send no event; force
     * bypasses beginIgnoringScrollX. Both flags are reset afterwards whether or not the position
     * changed.
     */
    public void setScrollX(int value, boolean eventing, boolean force) {

        mEventingSet = true;
        mEventing = eventing;

        if (force || !isIgnoringScrollX()) {
            super.setScrollX(value);
        }

        mEventing = false;
        mEventingSet = false;
    }

    public void stopFling() {

        // Calls fling(0), then snaps to the scroller's current X before sending CANCELED with the
        // last NORMAL values.
        fling(0);
        super.setScrollX(mScroller.getCurrX());
        performEventCancel();

        mStopFlingCount++;
        mEventCount++;
    }

    //------------
    // Enumeration
    //------------

    public enum EventState {

        /**
         * isValid holds for NORMAL and FINISHED, and isEnded for FINISHED and CANCELED, the two
         * states sent once a gesture stops.
         */
        NORMAL,
        FINISHED,
        CANCELED;

        public boolean isValid() {
            return this == NORMAL || this == FINISHED;
        }

        public boolean isCanceled() {
            return this == CANCELED;
        }

        public boolean isEnded() {
            return this == FINISHED || this == CANCELED;
        }
    }
}
