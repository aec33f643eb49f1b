/*
 * Scrolls a HorizontalScrollView one pixel at a time toward its left or right end while a
 * direction is set. A background thread sleeps 1 ms per step and posts each one-pixel scroll to
 * the view's thread. startAutoScroll sets the direction and starts the thread. stopAutoScroll,
 * called by the owner or by a posted step that reaches an edge, sets IDLE and interrupts the
 * thread.
 */
package com.privodex.ui.order.gesture;

import com.privodex.GlobalFeature;
import com.privodex.ui.HorizontalScrollView;

public class OrderAutoScrollHelper {

    public enum State {
        IDLE, LEFT, RIGHT;
    }

    private volatile Thread autoScrollThread;

    private HorizontalScrollView scrollView;

    /**
     * Volatile because the worker loop and the posted steps read it while stopAutoScroll writes it
     * from another thread.
     */
    private volatile OrderAutoScrollHelper.State autoScrollState = State.IDLE;

    public OrderAutoScrollHelper(HorizontalScrollView scrollView) {

        this.scrollView = scrollView;
    }

    public void startAutoScroll(final OrderAutoScrollHelper.State autoScrollState) {

        // A call made while a run is active is ignored, so changing direction needs stopAutoScroll
        // first.
        if (this.autoScrollState != State.IDLE || autoScrollThread != null) {
            return;
        }

        this.autoScrollState = autoScrollState;

        autoScrollThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Content width is read once per run, so a resize during the run is not seen.
                int maxScrollX = scrollView.getChildAt(0).getWidth();

                while (OrderAutoScrollHelper.this.autoScrollState != State.IDLE) {

                    try {
                        // The view moves 1 px per 1 ms sleep, on the UI thread. Reaching either edge
                        // calls stopAutoScroll there, which sets IDLE and ends the loop.
                        Thread.sleep(1);

                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {

                                // RIGHT stops once the screen-wide window reaches the content end:
                                // with content 2000 and screen 1080, scrolling stops at scrollX
                                // 920.
                                if (OrderAutoScrollHelper.this.autoScrollState == State.RIGHT && scrollView.getScrollX() + GlobalFeature.getScreenSize().width < maxScrollX) {

                                    scrollView.scrollTo(scrollView.getScrollX() + 1, scrollView.getScrollY());

                                } else if (OrderAutoScrollHelper.this.autoScrollState == State.LEFT && scrollView.getScrollX() > 0) {

                                    scrollView.scrollTo(scrollView.getScrollX() - 1, scrollView.getScrollY());

                                } else {

                                    stopAutoScroll();

                                }
                            }
                        });
                    } catch (InterruptedException ie) {

                        // stopAutoScroll 에서 인터럽트됨, 루프 종료
                        return;
                    }
                }
            }
        });

        autoScrollThread.start();
    }

    public void stopAutoScroll() {

        autoScrollState = State.IDLE;

        if (autoScrollThread != null) {
            // The interrupt wakes the worker from sleep so it returns at once instead of posting
            // one more step.
            autoScrollThread.interrupt();
            autoScrollThread = null;
        }
    }


}
