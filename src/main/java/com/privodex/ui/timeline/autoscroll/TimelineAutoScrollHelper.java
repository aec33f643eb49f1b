/*
 * Moves a horizontal scroll view, and an optional vertical one, automatically while a trimmer item
 * or edge is dragged near a boundary, and reports each step to a listener. The check methods only
 * classify a touch: they return a State to start, IDLE to stop, or UNKNOWN for no change, and
 * leave mState to startAutoScroll and stopAutoScroll. startAutoScroll caches the current scroll
 * offsets and posts doFrameTime, which moves the views by a step derived from mVelocity, notifies
 * the listener, refreshes the cache and reposts itself until the state is IDLE. autoScrolling
 * retunes mVelocity between frames from the touch's distance to the edge. A horizontal scroll view
 * must be set before startAutoScroll, which reads it without a null check.
 */
package com.privodex.ui.timeline.autoscroll;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPoint;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppThread;
import com.privodex.lang.time.Time;
import com.privodex.ui.HorizontalScrollView;
import com.privodex.ui.ScrollView;
import com.privodex.ui.timeline.trimmer.model.TrimmerTouchPoints;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;

/**
 * 가로, 세로 자동 스크롤 대응이 가능함.
 */
public class TimelineAutoScrollHelper implements AppThread.FrameCallback {

    /** 로그 출력 태그. */
    private static final String TAG = "TimelineAutoScrollHelper";

    /**
     * Pixel widths of the trigger zones near the top/bottom and left/right edges, converted by
     * GlobalResource; autoScrolling also uses them as the numerators of the velocity.
     */
    protected static final int AUTO_SCROLL_MARGIN_VERTICAL = GlobalResource.getPxInt(15.0F);
    protected static final int AUTO_SCROLL_MARGIN = GlobalResource.getPxInt(40.0F);

    /**
     * Upper bound for mAutoScrollMargin; going past it clamps the margin and stops scrolling.
     */
    private int mAutoScrollMaxMargin;

    private TimelineAutoScrollHelperListener mListener;

    private HorizontalScrollView mHorizontalScrollView;
    private ScrollView mVerticalScrollView;

    private State mState = State.IDLE;
    /**
     * The per-frame step is (int)(mVelocity * 10) px, so the default 0.1 gives 1 px until
     * autoScrolling raises it.
     */
    private double mVelocity = 0.1;

    /**
     * Scroll position captured by startAutoScroll; each frame's total distance is measured from
     * it.
     */
    private AGPoint mCacheInitialOffset = AGPoint.zero();
    /**
     * Scroll position left by the previous frame; each frame's delta is measured from it, and it
     * is refreshed at the end of the frame.
     */
    private AGPoint mCacheScrollOffset = AGPoint.zero();
    /**
     * Copy of the last frame's delta, returned by getChangingOffset.
     */
    private AGPoint mChangingOffset = AGPoint.zero();

    /**
     * Total movement since startAutoScroll, computed from each frame's target offsets; the
     * vertical value counts from 0 when no vertical view is set.
     */
    private int mHorizontalDistance;
    private int mVerticalDistance;

    /**
     * LEFT 자동 스크롤 중 스크롤 위치가 0 에 닿은 뒤, 최대 마진까지 누적되는 별도의 자동 스크롤 마진.
     */
    private boolean mAutoScrollMarginEnabled = false;
    /**
     * Accumulates only in LEFT frames, once the horizontal scroll is at 0 and the margin is
     * enabled.
     */
    private int mAutoScrollMargin = 0;

    /**
     * The check methods return UNKNOWN to mean the current state should be kept.
     */
    public enum State {
        IDLE, LEFT, RIGHT, TOP, BOTTOM, UNKNOWN
    }

    /**
     * Recomputes mVelocity as the margin divided by the touch's distance from the edge being
     * scrolled toward, so the step grows as the touch nears it. With a 40 px margin on a 1080 px
     * screen, RIGHT with touch x 1060 gives 40/20 = 2, a 20 px step, while x 1040 gives 1, a 10 px
     * step. Does nothing when IDLE.
     */
    public void autoScrolling(TrimmerTouchPoints touchPoints, AGPointF constraintPoint, AGRect constraintBox) {
        if (mState != State.IDLE) {
            if (mState == State.RIGHT || mState == State.LEFT) {
                float distance = 0;

                if (mState == State.RIGHT) {
                    distance = (int) (GlobalFeature.getScreenSize().width - touchPoints.getPoint().x);
                } else {
                    distance = touchPoints.getPoint().x;
                }

                // A zero distance keeps the previous velocity and avoids division by zero.
                if (distance != 0) {
                    mVelocity = (float) AUTO_SCROLL_MARGIN / distance;
                }
            } else {
                // Vertical states measure from the constraint box's top or bottom rather than from
                // the screen.
                float edge = mState == State.TOP ? constraintBox.top() : constraintBox.bottom();
                float distance = Math.abs(edge - constraintPoint.y);

                if (distance != 0) {
                    mVelocity = (float) AUTO_SCROLL_MARGIN_VERTICAL / distance;
                }
            }
        }
    }

    /**
     * Decides from a dragged item's point and box whether to start or stop auto-scrolling, without
     * changing mState itself. Horizontal triggers are checked first, so a vertical one is
     * considered only when no horizontal one fires and a vertical view is set.
     */
    public State checkDragAutoScrolling(TrimmerTouchPoints touchPoints, AGPointF constraintPoint, AGRect constraintBox) {
        // A point above the top (negative y) always cancels.
        if (constraintPoint.y < 0) {
            return State.IDLE;
        }

        AGPointF distance = touchPoints.getDistance();

        // Signed offsets from the point to each box side. For example, a right side at 1000 and a
        // point x of 970 give 30, which is under a 40 px margin, so a rightward drag starts RIGHT.
        float constraintBoxRightDistanceFromScreen = constraintBox.right() - constraintPoint.x;
        float constraintBoxLeftDistanceFromScreen = constraintBox.left() - constraintPoint.x;
        float constraintBoxTopDistanceFromScreen = constraintBox.top() - constraintPoint.y;
        float constraintBoxBottomDistanceFromScreen = constraintBox.bottom() - constraintPoint.y;

        // 드래그 시작 (자동 스크롤 설정)
        if (!isAutoScrolling()) {
            // 좌우 스크롤
            if (distance.x > 0) {
                if (constraintBoxRightDistanceFromScreen < AUTO_SCROLL_MARGIN) {
                    return State.RIGHT;
                }
            } else {
                // Non-positive x movement, including none, tests the left side: LEFT starts when
                // the point is less than the margin to the right of the box's left edge.
                if (constraintBoxLeftDistanceFromScreen > -AUTO_SCROLL_MARGIN) {
                    return State.LEFT;
                }
            }

            // VerticalScrollView 와 함께 쓰이는 경우
            if (mVerticalScrollView != null) {
                // 상하 스크롤
                if (distance.y > 0) {
                    if (constraintBoxBottomDistanceFromScreen < AUTO_SCROLL_MARGIN_VERTICAL) {
                        return State.BOTTOM;
                    }
                } else {
                    if (constraintBoxTopDistanceFromScreen > -AUTO_SCROLL_MARGIN_VERTICAL) {
                        return State.TOP;
                    }
                }
            }
        } else {
            // The stop tests use strict comparisons, so a point exactly at the margin returns
            // UNKNOWN and scrolling continues.
            if (mState == State.RIGHT) {
                if (constraintBoxRightDistanceFromScreen > AUTO_SCROLL_MARGIN) {
                    return State.IDLE;
                }
            } else if (mState == State.TOP && mVerticalScrollView != null) {
                if (constraintBoxTopDistanceFromScreen < -AUTO_SCROLL_MARGIN_VERTICAL) {
                    return State.IDLE;
                }
            } else if (mState == State.BOTTOM && mVerticalScrollView != null) {
                if (constraintBoxBottomDistanceFromScreen > AUTO_SCROLL_MARGIN_VERTICAL) {
                    return State.IDLE;
                }
            } else if (mState == State.LEFT) {
                if (constraintBoxLeftDistanceFromScreen < -AUTO_SCROLL_MARGIN) {
                    return State.IDLE;
                }
            }
        }

        return State.UNKNOWN;
    }

    /**
     * Works like checkDragAutoScrolling but for resizing an edge. Triggers compare the touch x
     * with the screen edges. The width limits allow a start only when more than the margin remains
     * before the limit the drag moves toward, and they force a stop once that limit is reached.
     */
    public State checkEdgeAutoScrolling(TrimmerTouchPoints touchPoints, AGRect constraintBox,
                                        int constraintBoxWidthMin, int constraintBoxWidthMax,
                                        TrimmerEdgeView.Position position) {
        AGPointF distance = touchPoints.getDistance();

        // 오른쪽 엣지 조절 시
        if (position == TrimmerEdgeView.Position.RIGHT) {
            // Stays positive until x passes the screen width minus twice the margin; with 1080 px
            // and 40 px, RIGHT can start beyond x 1000.
            int screenRightDistanceFromEdge = (int) (GlobalFeature.getScreenSize().width - AUTO_SCROLL_MARGIN - touchPoints.getPoint().x);
            // Exceeds -margin when x is under the margin, that is, when the touch is near the
            // screen's left side.
            int constraintBoxLeftDistanceFromEdge = (int) -touchPoints.getPoint().x;

            // 드래그 시작 (자동 스크롤 설정)
            if (!isAutoScrolling()) {
                // 좌우 스크롤
                if (distance.x > 0) {
                    // Dragging the right edge rightward widens the box, so room below the maximum
                    // is required; dragging it leftward narrows the box, so room above the minimum
                    // is required.
                    if (screenRightDistanceFromEdge < AUTO_SCROLL_MARGIN &&
                            constraintBox.width() < constraintBoxWidthMax &&
                            constraintBoxWidthMax - constraintBox.width() > AUTO_SCROLL_MARGIN) {
                        return State.RIGHT;
                    }
                } else {
                    if (constraintBoxLeftDistanceFromEdge > -AUTO_SCROLL_MARGIN &&
                            constraintBox.width() > constraintBoxWidthMin &&
                            constraintBox.width() - constraintBoxWidthMin > AUTO_SCROLL_MARGIN) {
                        return State.LEFT;
                    }
                }
            } else {
                if (mState == State.RIGHT) {
                    if (screenRightDistanceFromEdge > AUTO_SCROLL_MARGIN) {
                        return State.IDLE;
                    }
                    else if (constraintBox.width() >= constraintBoxWidthMax) {
                        return State.IDLE;
                    }
                }
                else if (mState == State.LEFT) {
                    if (constraintBoxLeftDistanceFromEdge < -AUTO_SCROLL_MARGIN) {
                        return State.IDLE;
                    }
                    else if (constraintBox.width() <= constraintBoxWidthMin) {
                        return State.IDLE;
                    }
                }
            }
        }
        // 왼쪽 엣지 조절 시
        else {
            // Falls under the margin only for 0 < x < twice the margin; for example, x 30 gives
            // |40 - 30| = 10, so a leftward drag starts LEFT.
            int constraintBoxLeftDistanceFromEdge = (int) Math.abs(AUTO_SCROLL_MARGIN - touchPoints.getPoint().x);
            int constraintBoxRightDistanceFromEdge = (int) (touchPoints.getPoint().x - (GlobalFeature.getScreenSize().width - AUTO_SCROLL_MARGIN));

            // 드래그 시작 (자동 스크롤 설정)
            if (!isAutoScrolling()) {
                // 좌우 스크롤
                if (distance.x > 0) {
                    // For the left edge the width roles swap: moving right narrows the box and
                    // moving left widens it.
                    if (constraintBoxRightDistanceFromEdge > -AUTO_SCROLL_MARGIN &&
                            constraintBox.width() > constraintBoxWidthMin &&
                            constraintBox.width() - constraintBoxWidthMin > AUTO_SCROLL_MARGIN) {
                        return State.RIGHT;
                    }
                } else {
                    if (constraintBoxLeftDistanceFromEdge < AUTO_SCROLL_MARGIN &&
                            constraintBox.width() < constraintBoxWidthMax &&
                            constraintBoxWidthMax - constraintBox.width() > AUTO_SCROLL_MARGIN) {
                        return State.LEFT;
                    }
                }
            } else {
                if (mState == State.RIGHT) {
                    if (constraintBoxRightDistanceFromEdge < -AUTO_SCROLL_MARGIN) {
                        return State.IDLE;
                    }
                    else if (constraintBox.width() <= constraintBoxWidthMin) {
                        return State.IDLE;
                    }
                }
                else if (mState == State.LEFT) {
                    // LEFT stops once x goes below 0 or beyond twice the margin.
                    if (constraintBoxLeftDistanceFromEdge > AUTO_SCROLL_MARGIN) {
                        return State.IDLE;
                    } else if (constraintBox.width() >= constraintBoxWidthMax) {
                        return State.IDLE;
                    }
                }
            }
        }

        return State.UNKNOWN;
    }

    /**
     * Stops scrolling and drops the views and listener; a frame callback that was already posted
     * then returns at the null check without reposting.
     */
    public void destroy() {
        if (mState != State.IDLE) {
            stopAutoScroll();
        }

        mHorizontalScrollView = null;
        mVerticalScrollView = null;

        mListener = null;
    }

    /**
     * 자동 스크롤 시작.
     */
    public void startAutoScroll(State state) {
        // Ignored unless IDLE, so repeated calls never post a second frame loop. Both caches start
        // at the current scroll, with y set to 0 when no vertical view exists.
        if (mState == State.IDLE) {
            mState = state;
            if (mVerticalScrollView != null) {
                mCacheScrollOffset.set(mHorizontalScrollView.getScrollX(), mVerticalScrollView.getScrollY());
                mCacheInitialOffset.set(mHorizontalScrollView.getScrollX(), mVerticalScrollView.getScrollY());
            } else {
                mCacheScrollOffset.set(mHorizontalScrollView.getScrollX(), 0);
                mCacheInitialOffset.set(mHorizontalScrollView.getScrollX(), 0);
            }

            AppThread.postFrameCallback(this);
        }
    }

    /**
     * Does not cancel the posted callback; the next doFrameTime finds IDLE and does not repost.
     * mAutoScrollMargin is left as is, so getAutoScrollMargin still reports it.
     */
    public void stopAutoScroll() {
        mState = State.IDLE;
        mVelocity = 0.1;

        resetOffsetValue();
    }

    /**
     * Assigns fresh point objects instead of zeroing in place, so a point returned earlier by
     * getChangingOffset keeps its value.
     */
    public void resetOffsetValue() {
        mChangingOffset = AGPoint.zero();
        mCacheScrollOffset = AGPoint.zero();
        mCacheInitialOffset = AGPoint.zero();
        mHorizontalDistance = 0;
        mVerticalDistance = 0;
    }

    public boolean isAutoScrolling() {
        return mState != State.IDLE;
    }

    public State getState() {
        return mState;
    }

    @Override
    public void doFrameTime(Time lasttime) {
        // After destroy, the loop ends here without reposting.
        if (mHorizontalScrollView == null) {
            return;
        }
        // The first child's width bounds RIGHT scrolling, so the horizontal view needs a child.
        final int contentWidth = mHorizontalScrollView.getChildAt(0).getWidth();

        try {
            // An interrupt skips the rest of the frame but still reaches the repost check.
            Thread.sleep(1);

            int offsetX = mHorizontalScrollView.getScrollX();
            int offsetY = mVerticalScrollView != null ? mVerticalScrollView.getScrollY() : 0;
            // The locals keep the pre-frame caches even if stopAutoScroll replaces the fields
            // during this frame, so deltas are still measured from them.
            AGPoint cacheScrollOffset = mCacheScrollOffset;
            AGPoint cacheInitialOffset = mCacheInitialOffset;

            AGSize screenSize = GlobalFeature.getScreenSize();
            // Velocity 2 gives 20 px; velocities below 0.1 give 0.
            int scrollAmount = (int) (mVelocity * 10);

            if (mState == State.LEFT || mState == State.RIGHT) {
                // Screen width stands in for the viewport width: with 3000 px of content and a
                // 1080 px screen, RIGHT advances while offsetX is below 1920.
                if (mState == State.RIGHT && (offsetX + screenSize.width) < contentWidth) {
                    offsetX += scrollAmount;
                } else if (mState == State.LEFT && (offsetX > 0)) {
                    offsetX -= scrollAmount;
                }
                else if (mState == State.LEFT && mAutoScrollMarginEnabled) {
                    if (isAutoScrolling()) {
                        mAutoScrollMargin += scrollAmount;
                        if (mAutoScrollMargin > mAutoScrollMaxMargin) {
                            mAutoScrollMargin = mAutoScrollMaxMargin;
                            stopAutoScroll();
                        }
                    }
                }
                else {
                    stopAutoScroll();
                }

                // Keeps the horizontal view's own y.
                if (isAutoScrolling()) {
                    mHorizontalScrollView.scrollTo(offsetX, mHorizontalScrollView.getScrollY());
                }
            } else {
                // BOTTOM has no upper bound here; its end is detected after scrollTo.
                if (mState == State.BOTTOM) {
                    offsetY += scrollAmount;
                } else if (mState == State.TOP && (offsetY > 0)) {
                    offsetY -= scrollAmount;
                } else {
                    // Also covers TOP at 0 and any other state, including a frame that arrives
                    // after a stop.
                    stopAutoScroll();
                }

                if (isAutoScrolling()) {
                    if (mVerticalScrollView != null) {
                        mVerticalScrollView.scrollTo(mVerticalScrollView.getScrollX(), offsetY);
                        // If the view's y has not changed since the previous frame, the bottom has
                        // been reached, so the target is reset to the cached y and scrolling
                        // stops.
                        if (mState == State.BOTTOM && mVerticalScrollView.getScrollY() == cacheScrollOffset.y) {
                            offsetY = cacheScrollOffset.y;
                            stopAutoScroll();
                        }
                    }
                }
            }

            // Computed from the target offsets, not the view's post-scroll position. For example,
            // starting at 100 with 20 px steps, the third frame has offsetX 160, a change of 20
            // and a distance of 60.
            AGPoint changingOffset = new AGPoint(offsetX - cacheScrollOffset.x, offsetY - cacheScrollOffset.y);
            mHorizontalDistance = offsetX - cacheInitialOffset.x;
            mVerticalDistance = offsetY - cacheInitialOffset.y;

            // The frame that stops scrolling sends no notification.
            if (mListener != null && mState != State.IDLE) {
                mListener.onAutoScrollingChanged(mState, changingOffset, new AGPoint(mHorizontalDistance, mVerticalDistance));
            }

            mChangingOffset = new AGPoint(changingOffset);
            if (mVerticalScrollView != null) {
                // The cache takes the views' actual positions, and the next frame's delta is
                // measured from them.
                mCacheScrollOffset.set(mHorizontalScrollView.getScrollX(), mVerticalScrollView.getScrollY());
            } else {
                mCacheScrollOffset.set(mHorizontalScrollView.getScrollX(), 0);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Only an active state reposts, so a stop ends the loop after this frame.
        if (mState != State.IDLE) {
            AppThread.postFrameCallback(this);
        }
    }

    /**
     * The accumulated margin is reset only when enabling; disabling keeps it, though the getter
     * then returns 0.
     */
    public void setAutoScrollMarginEnabled(boolean autoScrollMarginEnabled, int maxMargin) {
        this.mAutoScrollMarginEnabled = autoScrollMarginEnabled;
        this.mAutoScrollMaxMargin = maxMargin;

        if (autoScrollMarginEnabled) {
            mAutoScrollMargin = 0;
        }
    }

    public int getAutoScrollMargin() {
        return mAutoScrollMarginEnabled ? mAutoScrollMargin : 0;
    }

    public AGPoint getChangingOffset() {
        return mChangingOffset;
    }

    /**
     * Builds a new point on each call from the last frame's totals.
     */
    public AGPoint getDistance() {
        return new AGPoint(mHorizontalDistance, mVerticalDistance);
    }

    public void setHorizontalScrollView(HorizontalScrollView horizontalScrollView) {
        mHorizontalScrollView = horizontalScrollView;
    }

    public void setVerticalScrollView(ScrollView verticalScrollView) {
        mVerticalScrollView = verticalScrollView;
    }

    public void setAutoScrollHelperListener(TimelineAutoScrollHelperListener listener) {
        mListener = listener;
    }

}
