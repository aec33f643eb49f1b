/*
 * A ViewPager that advances pages on a timer and swaps its internal scroller by reflection, so
 * timed moves use a fixed animation length while drags keep the pager's own timing. Each
 * scheduling bumps totalEventCount, and the delayed runnable acts only if the count has not
 * changed since, so a later touch, stop or schedule cancels it. A timed move blocks touch until
 * the pager goes idle. The idle callback then schedules the next move, which keeps the cycle
 * running. Callback receives positions modulo realItemCount so a repeating adapter can map onto
 * its real items.
 */
package com.privodex.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import com.privodex.GlobalAnimator;
import com.privodex.app.AppThread;

import java.lang.reflect.Field;

public class AutoViewPager extends ViewPager {

    private static final String TAG = AutoViewPager.class.getSimpleName();

    // VARIABLES / OBJECTS
    private float firstPageScrollingDuration;
    private float pageScrollingDuration;

    /**
     * Milliseconds passed to autoScroller; touchScroller ignores this value.
     */
    private int pageScrollingAnimationDuration;

    /**
     * Generation counter: a scheduled move remembers its value and runs only if nothing has
     * incremented it in the meantime.
     */
    private int totalEventCount;

    private SpeedControlableScroller autoScroller = null;
    private SpeedControlableScroller touchScroller = null;

    private int startPageIndex;

    /**
     * Divisor for the positions given to Callback; set through setAdapterItemCount.
     */
    private int realItemCount = 1;

    /**
     * False while a timed move animates, which makes both touch handlers return false and keeps
     * onPageSelected from reporting pageWillChange.
     */
    private boolean userInteractionEnabled = true;
    /**
     * Set once by release; pending moves check it and do nothing.
     */
    private boolean release = false;

    private Callback callback = null;

    public interface Callback {

        void pageWillAutoChange(int page);
        void pageWillChange(int page);
        void pageChanged(int page);
    }

    public AutoViewPager(Context context) {
        super(context);

        totalEventCount = 0;

        init();
    }

    private void init() {

        pageScrollingDuration = 3.0f;
        firstPageScrollingDuration = 3.0f;
        pageScrollingAnimationDuration = 450;

        autoScroller = new SpeedControlableScroller(getContext(), GlobalAnimator.getCurrentInterpolator(), true);
        touchScroller = new SpeedControlableScroller(getContext(), false);

        addOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void finalize() throws Throwable {

        release();

        super.finalize();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (userInteractionEnabled) {
            return super.onInterceptTouchEvent(ev);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (userInteractionEnabled) {

            switch (ev.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    // A press switches back to the pager-timed scroller and cancels any pending
                    // timed move.
                    setScroller(false);
                    stopAutoPageScroll();

                    break;

                case MotionEvent.ACTION_UP:

                    // Lifting the finger schedules the next timed move.
                    doAutoPageScrolling();

                    break;
            }

            return super.onTouchEvent(ev);
        }

        return false;
    }

    public void release() {

        // Guarded so repeated calls, including the one from finalize, remove the listeners only
        // once.
        if (! release) {

            release = true;

            clearOnPageChangeListeners();
        }
    }

    public void setAdapterItemCount(int realItemCount) {

        this.realItemCount = realItemCount;
    }

    public void setCallback(Callback callback) {

        this.callback = callback;
    }

    // firstPageScrollingDuration : second
    public void setFirstPageScrollingDuration(float firstPageScrollingDuration) {

        this.firstPageScrollingDuration = firstPageScrollingDuration;
    }

    // pageScrollingAnimationDuration : milisecond
    public void setPageScrollingAnimationDuration(int pageScrollingAnimationDuration) {

        this.pageScrollingAnimationDuration = pageScrollingAnimationDuration;

        autoScroller.setPageScrollingAnimationDuration(pageScrollingAnimationDuration);
    }

    // pageScrollingDuration : second
    public void setPageScrollingDuration(float pageScrollingDuration) {

        this.pageScrollingDuration = pageScrollingDuration;
    }

    /**
     * Writes autoScroller or touchScroller into ViewPager's private mScroller field; if reflection
     * fails, the exception is printed and the current scroller stays in place.
     */
    public void setScroller(boolean isAutoScroll) {

        try {

            final Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);

            final Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            if (isAutoScroll) {

                scrollerField.set(this, autoScroller);

            } else {

                scrollerField.set(this, touchScroller);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void setStartPageIndex(int startPageIndex) {

        // Also the page a timed move wraps to after the last page.
        this.startPageIndex = startPageIndex;

        setCurrentItem(startPageIndex);
    }

    public void startAutoPageScroll() {

        doAutoPageScrolling();
    }

    public void stopAutoPageScroll() {

        // Incrementing cancels the pending move without scheduling another.
        totalEventCount++;
    }

    private void doAutoPageScrolling() {

        float milisecondDuration;

        // Only the first schedule in this pager's lifetime uses the first-page delay, because the
        // counter never returns to zero.
        if (totalEventCount == 0) {

            milisecondDuration = firstPageScrollingDuration;

        } else {

            milisecondDuration = pageScrollingDuration;
        }

        totalEventCount++;

        // Captured so the runnable can tell whether it is still the latest scheduled move.
        final int eventCount = totalEventCount;

        final Runnable runnable = new Runnable() {

            @Override
            public void run() {

                if (eventCount == totalEventCount && getAdapter() != null && ! release) {

                    int nextPage = getCurrentItem() + 1;

                    // Moving past the last page wraps to startPageIndex: with 5 pages and position
                    // 4, next is 5, which becomes startPageIndex.
                    if (nextPage >= getAdapter().getCount() || nextPage < 0) {

                        nextPage = startPageIndex;
                    }

                    // When the wrap target is already showing, as with a single page, no scroll
                    // starts and so no idle callback arrives; the move reschedules itself to keep
                    // the timer running.
                    if (nextPage == getCurrentItem()) {

                        doAutoPageScrolling();
                        return;
                    }

                    userInteractionEnabled = false;

                    if (callback != null && realItemCount > 0) {

                        // realItemCount maps adapter positions onto real items, for example
                        // position 7 with 3 items gives 1. A count of zero skips the report.
                        callback.pageWillAutoChange(nextPage % realItemCount);
                    }

                    // Installed just before setCurrentItem so this move runs for scrollDuration
                    // instead of the pager's own duration.
                    setScroller(true);
                    setCurrentItem(nextPage, true);
                }
            }
        };

        // The delay is the configured duration, which the setters' notes give in seconds.
        AppThread.runAsync(runnable, AppThread.Type.MAIN, milisecondDuration);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            if (callback != null && userInteractionEnabled) {

                callback.pageWillChange(position % realItemCount);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

            // Going idle after any scroll, touch or timed, schedules the next timed move and
            // reopens touch input before reporting the settled page.
            if (state == ViewPager.SCROLL_STATE_IDLE) {

                doAutoPageScrolling();

                userInteractionEnabled = true;

                if (callback != null) {

                    callback.pageChanged(getCurrentItem() % realItemCount);
                }
            }
        }
    };

    /**
     * Scroller whose startScroll replaces the requested duration with scrollDuration when built
     * for auto-scrolling, and passes the requested duration through otherwise.
     */
    public class SpeedControlableScroller extends Scroller {

        // VARIABLES / OBJECTS
        private int scrollDuration = 450;
        private boolean isAutoScroll;

        public SpeedControlableScroller(Context context, boolean isAutoScroll) {

            this(context, null, isAutoScroll);
        }

        public SpeedControlableScroller(Context context, Interpolator interpolator, boolean isAutoScroll) {

            super(context, interpolator);

            this.isAutoScroll = isAutoScroll;
        }

        public void setPageScrollingAnimationDuration(int duration) {

            this.scrollDuration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {

            if (isAutoScroll) {

                super.startScroll(startX, startY, dx, dy, scrollDuration);

            } else {

                super.startScroll(startX, startY, dx, dy, duration);
            }
        }
    }
}
