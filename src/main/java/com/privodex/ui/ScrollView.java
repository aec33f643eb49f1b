/*
 * Extends the platform scroll view to tell one listener when a touch-driven scroll starts, each
 * time the offset changes, and when motion has settled. onTouchEvent keeps a touched flag, and
 * onScrollChanged turns the first offset change under a finger into a start event. On release or
 * cancel, checkScrollTouchEnded polls getScrollY every 67 ms until two samples match, so scrolling
 * that continues after the finger lifts still counts. The start flag, touched flag, last sampled
 * offset and pending poll are shared between these paths.
 */
package com.privodex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollView extends android.widget.ScrollView {
    private final String TAG = "ScrollView";

    /**
     * Null means no events are delivered, but tracking still runs.
     */
    private OnScrollListener onScrollListener = null;

    /**
     * Set by the first offset change while touched and cleared only when a poll sees the offset
     * stop, so isScrolling stays true through movement after release.
     */
    private boolean checkScrollStarted = false;
    private boolean checkScrollTouched = false;
    /**
     * Offset from the previous poll; the end is reported when the next sample equals it.
     */
    private int checkScrollY = 0;
    /**
     * Kept so that a later release can cancel the pending poll with removeCallbacks.
     */
    private Runnable checkScrollRunnable = null;

    public ScrollView(Context context) {
        super(context);
        init(null);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {

    }

    // Polls the scroll position until it stops changing, then reports the end of scrolling.
    private void checkScrollTouchEnded() {
        checkScrollY = getScrollY();
        // Only one poll is pending at a time: a new release replaces an earlier chain.
        removeCallbacks(checkScrollRunnable);
        checkScrollRunnable = new Runnable() {
            @Override
            public void run() {
                // A finger is down again; its own release starts a new poll.
                if (checkScrollTouched) {
                    return;
                }
                int tempScrollY = getScrollY();
                // Two equal samples 67 ms apart count as stopped, so a release with no movement
                // still reports an end once.
                if (tempScrollY == checkScrollY) {
                    if (checkScrollStarted) {
                        checkScrollStarted = false;
                    }
                    if (onScrollListener != null) {
                        onScrollListener.onScrollEnded();
                    }
                } else {
                    checkScrollY = tempScrollY;
                    // The offset moved, for example from 300 to 340: store 340 and poll again.
                    checkScrollTouchEnded();
                }
            }
        };
        postDelayed(checkScrollRunnable, 67);
    }

    public boolean isScrolling() {
        return checkScrollStarted;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Offset changes with no finger down, such as programmatic scrolls, are reported as
        // changes only, never as a start.
        if (!checkScrollStarted && checkScrollTouched) {
            if (onScrollListener != null) {
                onScrollListener.onScrollStarted();
            }
            checkScrollStarted = true;
        }

        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                checkScrollTouched = true;
                break;
            case MotionEvent.ACTION_MOVE:
                checkScrollTouched = true;
                break;
            case MotionEvent.ACTION_UP:
                // The flag is cleared right after this call, before the posted poll runs 67 ms
                // later, so the poll's touched check does not stop it.
                checkScrollTouchEnded();
                checkScrollTouched = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                checkScrollTouchEnded();
                checkScrollTouched = false;
                break;
        }

        // The flags are only observed; the platform still handles every event.
        return super.onTouchEvent(event);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public interface OnScrollListener {
        void onScrollStarted();
        void onScrollChanged(ScrollView scrollView, int l, int t, int oldl, int oldt);
        void onScrollEnded();
    }

}
