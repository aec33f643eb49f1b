/*
 * Turns touch events on an order layout into taps, long presses and drag-to-reorder. onTouch is
 * the entry point: it feeds the GestureDetector, forwards events to the scroll view until a press
 * starts a drag, and on up or cancel stops auto-scroll and settles the drag in resetTouchEvent. A
 * press on an item hides that item and adds an enlarged clone to the parent. onScroll moves the
 * clone with the finger, reorders items and starts edge auto-scroll. Long press is timed by a
 * Handler message rather than by the detector, and a tap or movement past touch slop cancels it.
 */
package com.privodex.ui.order.gesture;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.ui.order.ui.OrderContentLayout;
import com.privodex.ui.order.ui.OrderItemLayout;
import com.privodex.ui.order.ui.OrderScrollView;
import com.privodex.util.PositionUtil;

import java.util.List;

public class OrderGesture implements GestureDetector.OnGestureListener {

	/**
	 * Fraction of the layout width at each edge where a drag starts auto-scroll; a 1080 px wide
	 * layout gives a 108 px zone.
	 */
	public static final float AUTO_SCROLL_AREA_RATIO = 0.1f;

    /**
     * Message code for mLongPressHandler, not a duration.
     */
    public static final int LONG_PRESS = 1000;

    public static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    public static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();

    protected GestureDetector mGestureDetector;

    protected OrderContentLayout mOrderContentLayout;

    /**
     * The floating clone under the finger; mCachedItemLayout is the hidden original. Both are set
     * together in setShowPressed and cleared in every branch of resetTouchEvent.
     */
    protected OrderItemLayout mDragItemLayout;
    protected OrderItemLayout mCachedItemLayout;

    protected boolean isScrollViewTouch = false;
    protected boolean isShowPressed = false;
    protected boolean isSingleTapped = false;
	protected boolean isLongPressed = false;

    protected boolean mIsDragged = false;

    /**
     * Squared so onScroll can compare distances without a square root.
     */
    protected int mTouchSlopSquare;

    public OrderGesture(Context context, OrderContentLayout orderContentLayout) {

        mGestureDetector = new GestureDetector(context, this);
        // The detector's long press is off; mLongPressHandler supplies its own timing instead.
        mGestureDetector.setIsLongpressEnabled(false);

        mOrderContentLayout = orderContentLayout;

        final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTouchSlopSquare = touchSlop * touchSlop;
    }

    public boolean isDragged() {
        return mIsDragged;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {

        // 롱터치 Handler 실행
        if (mOrderContentLayout.containsScrollView(motionEvent.getX(), motionEvent.getY())) {
            // While already in long-press mode, no new timer is queued.
            if(!isLongPressed) {
                mLongPressHandler.removeMessages(LONG_PRESS);
                // Fires at the down time plus both timeouts: with 100 and 500 ms, that is 600 ms
                // after the down.
                mLongPressHandler.sendEmptyMessageAtTime(LONG_PRESS, motionEvent.getDownTime() + (TAP_TIMEOUT + LONG_PRESS_TIMEOUT));
            }
        }

        // In SELECTED state a drag starts at once on down, without waiting for onShowPress.
        if (!isShowPressed && mOrderContentLayout.getScrollViewState() == OrderScrollView.State.SELECTED && mOrderContentLayout.containsScrollView(motionEvent.getX(), motionEvent.getY())) {
            setShowPressed(motionEvent);
        }

        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        return true;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        int deltaX = (int) (e2.getX() - e1.getX());
        int deltaY = (int) (e2.getY() - e1.getY());
        // Movement past touch slop from the down point cancels the pending long press and marks
        // the gesture as not a tap.
        if (deltaX * deltaX + deltaY * deltaY > mTouchSlopSquare) {
            mLongPressHandler.removeMessages(LONG_PRESS);
            isSingleTapped = false;
        }

		if (mDragItemLayout != null) {

			float viewX = mDragItemLayout.getX();
			float viewY = mDragItemLayout.getY();
			
			// distanceX and distanceY are the distances moved since the previous scroll event, so subtracting
			// them keeps the copy under the finger.
			mDragItemLayout.setX(viewX - distanceX);
			mDragItemLayout.setY(viewY - distanceY);

			// 정렬 하기
			float scrollX = e2.getX();
			// Reordering works in content coordinates, so the scroll view's offset is added to the
			// finger x.
			sortItemList(mOrderContentLayout.getScrollViewScrollX() + scrollX);
			
			// 자동 스크롤 기능
			float autoScrollAreaWidth = mOrderContentLayout.getWidth() * AUTO_SCROLL_AREA_RATIO;
			if (autoScrollAreaWidth > scrollX) {
				
				mOrderContentLayout.startAutoScroll(OrderAutoScrollHelper.State.LEFT);
			} else if (GlobalFeature.getScreenSize().width - autoScrollAreaWidth < scrollX) {
				
				mOrderContentLayout.startAutoScroll(OrderAutoScrollHelper.State.RIGHT);
			} else {
				
				// Leaving both edge zones stops scrolling, so auto-scroll runs only while the
				// finger stays in a zone.
				mOrderContentLayout.stopAutoScroll();
			}

			mOrderContentLayout.onDragItem(mDragItemLayout);

			return true;
		}

        // Without a drag, scrolls count as handled only once a press has been shown.
        return isShowPressed;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
        // Outside SELECTED state the drag starts here, after the detector's tap delay.
        if (!isShowPressed && mOrderContentLayout.containsScrollView(motionEvent.getX(), motionEvent.getY())) {
            setShowPressed(motionEvent);
        }
	}

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {

        // Taps held past the long-press deadline are ignored, since the handler has already fired
        // by then.
        if (motionEvent.getEventTime() < (motionEvent.getDownTime() + (TAP_TIMEOUT + LONG_PRESS_TIMEOUT))) {

            // Tells resetTouchEvent, which runs later on the same ACTION_UP, to drop the clone
            // without animating it.
            isSingleTapped = true;

            mIsDragged = false;
            mLongPressHandler.removeMessages(LONG_PRESS);

            // 지정 영역을 눌렀을 때
            if (mOrderContentLayout.containsScrollView(motionEvent.getX(), motionEvent.getY())) {

                // Item lookup uses content coordinates: the event x plus the scroll offset.
                View itemLayout = mOrderContentLayout.getItemLayoutAt(motionEvent.getX() + mOrderContentLayout.getScrollViewScrollX());
                if (itemLayout != null) {
                    mOrderContentLayout.setScrollViewItemSingleTapped(itemLayout, motionEvent);
                }

            // 지정 영역 이외 부분을 눌렀을 때
            } else {
                View contentChild = mOrderContentLayout.getContainsContentChildView(motionEvent.getX(), motionEvent.getY());
                // A tap on no child, or one the child handler does not consume, falls through to
                // the reset check.
                if ((contentChild == null || !mOrderContentLayout.onContentChildViewSingleTapped(contentChild, motionEvent))) {

                    // Only taps outside the content layout clear the scroll view's state.
                    if(!mOrderContentLayout.containsContentLayout(motionEvent.getX(), motionEvent.getY())) {
                        mOrderContentLayout.resetScrollViewState();
                    }
                }
                resetLongPressed();
            }
        }

        return true;
    }

	public boolean onTouch(MotionEvent motionEvent) {

        // Detector callbacks run first, so the flags they set are visible to the checks below for
        // the same event.
        boolean handled = mGestureDetector.onTouchEvent(motionEvent);

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && mOrderContentLayout.containsScrollView(motionEvent.getX(), motionEvent.getY())) {
            isScrollViewTouch = true;
        }

		// Once a press is shown the scroll view stops getting events, so it does not scroll under
		// the dragged clone.
		if (isScrollViewTouch && !isShowPressed) {
            mOrderContentLayout.mScrollView.onTouchEvent(motionEvent);
        }

        if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            mLongPressHandler.removeMessages(LONG_PRESS);

			mOrderContentLayout.stopAutoScroll();

            // An up that began outside the scroll view and lands outside the content layout leaves
            // any non-NORMAL state.
            if (!isScrollViewTouch && mOrderContentLayout.getScrollViewState() != OrderScrollView.State.NORMAL) {

                if(!mOrderContentLayout.containsContentLayout(motionEvent.getX(), motionEvent.getY())) {
                    resetLongPressed();
                    mOrderContentLayout.resetScrollViewState();
                }
            }

            // Runs on every up or cancel, ending any drag in progress.
            resetTouchEvent();
        }
        
        // Any move marks the gesture as dragged, even within touch slop; isDragged reports this to
        // callers.
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            mIsDragged = true;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            mIsDragged = false;
        }
        
        return handled;
	}

	public void resetLongPressed() {
		if (isLongPressed) {
			isLongPressed = false;
		}
	}

    protected void resetTouchEvent() {

        isScrollViewTouch = false;
        isShowPressed = false;

        // 드래그 해제시 처리하기, 슬라이즈 위치로 이동시키는 로직
        if (mDragItemLayout != null) {

            // A tap ends with no drop: the original reappears at once and the clone is removed
            // without animation.
            if (isSingleTapped) {

                mCachedItemLayout.setVisibility(View.VISIBLE);
                mCachedItemLayout = null;

                ((ViewGroup) mDragItemLayout.getParent()).removeView(mDragItemLayout);
                mDragItemLayout = null;

                isSingleTapped = false;


            } else {

                // 드래그된 뷰의 RECT 구하기
                Rect fromRect = PositionUtil.getRectInWindow(mDragItemLayout);

                // If the clone's centre is dropped inside the content layout, it flies back to its
                // slot; otherwise the item is deleted.
                if (mOrderContentLayout.containsContentLayout(fromRect.centerX(), fromRect.centerY())) {

                    int itemLayoutIndex = mOrderContentLayout.getItemLayoutIndex(mCachedItemLayout);
                    float toX = mOrderContentLayout.getItemLayoutFixedOffsetX(itemLayoutIndex);
                    Rect toRect = PositionUtil.getRectInWindow(mCachedItemLayout);
                    float toY = toRect.top;

                    // Converts the slot's content x to window x: slot 600, scroll 200 and layout x
                    // 40 give 440.
                    final float viewX = toX - mOrderContentLayout.getScrollViewScrollX() + mOrderContentLayout.getScrollLayoutX();
                    final float viewY = toY;

                    // The fields are copied to finals and cleared before animating, so a new press
                    // can start while this clone is still moving back.
                    final OrderItemLayout dragItemLayout = mDragItemLayout;
                    final View cachedItemLayout = mCachedItemLayout;
                    cachedItemLayout.setX(toX);

                    mDragItemLayout = null;
                    mCachedItemLayout = null;

                    // Moves the clone to the slot and scales it back from 1.2 to 1, then shows the
                    // original and removes the clone.
                    GlobalAnimator.animateView(dragItemLayout, 0.3f, new GlobalAnimator.AnimatorCallback() {

                        @Override
                        public void animatorAnimateView(View view, List<PropertyValuesHolder> list) {

                            list.addAll(GlobalAnimator.getTranslationXYHolder(viewX, viewY));
                            list.addAll(GlobalAnimator.getScaleXYHolder(1f, 1f));
                        }

                    }, new Runnable() {
                        @Override
                        public void run() {

                            // 원복
                            cachedItemLayout.setVisibility(View.VISIBLE);
                            ((ViewGroup) dragItemLayout.getParent()).removeView(dragItemLayout);
                        }
                    });

                } else {

                    int itemLayoutIndex = mOrderContentLayout.getItemLayoutIndex(mCachedItemLayout);
                    // The item is removed at once; only the clone's fade and shrink are animated.
                    mOrderContentLayout.removeItemLayout(itemLayoutIndex);

                    if (mOrderContentLayout.getScrollViewState() == OrderScrollView.State.SELECTED) {

                        mOrderContentLayout.resetScrollViewState();
                    }

                    final OrderItemLayout dragItemLayout = mDragItemLayout;
                    mDragItemLayout = null;
                    mCachedItemLayout = null;

                    GlobalAnimator.animateView(dragItemLayout, 0.25f, new GlobalAnimator.AnimatorCallback() {

                        @Override
                        public void animatorAnimateView(View view, List<PropertyValuesHolder> list) {

                            list.add(GlobalAnimator.getAlphaHolder(0f));
                            list.addAll(GlobalAnimator.getScaleXYHolder(0f, 0f));
                        }

                    }, new Runnable() {

                        @Override
                        public void run() {

                            ((ViewGroup) dragItemLayout.getParent()).removeView(dragItemLayout);

                        }
                    });
                }
            }
        }
    }

    /**
     * Runs from the handler message; isLongPressed then blocks new timers in onDown until
     * resetLongPressed.
     */
    protected void setLongPressed() {

        isLongPressed = true;
        mOrderContentLayout.setScrollViewItemLongPressed();
    }

	/**
	 * Built without a Looper argument, so it binds to the creating thread's looper and messages
	 * run on that thread.
	 */
	protected Handler mLongPressHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case LONG_PRESS:
                setLongPressed();
				break;
			}

			return true;
		}
	});

    protected void setShowPressed(MotionEvent motionEvent) {

        float downX = motionEvent.getX();
        OrderItemLayout itemLayout = (OrderItemLayout) mOrderContentLayout.getItemLayoutAt(downX + mOrderContentLayout.getScrollViewScrollX());

        if (itemLayout != null) {
            // In SELECTED state only an already selected item can be dragged; in other states any
            // item can.
            if (mOrderContentLayout.getScrollViewState() != OrderScrollView.State.SELECTED || itemLayout.isSelected()) {

                mCachedItemLayout = itemLayout;

                isShowPressed = true;

                // The clone takes the original's window rectangle and is added to the content
                // layout's parent, so it moves outside the scroll view.
                mDragItemLayout = mCachedItemLayout.clone();
                Rect fromRect = PositionUtil.getRectInWindow(mCachedItemLayout);
                mDragItemLayout.setX(fromRect.left);
                mDragItemLayout.setY(fromRect.top);

                mDragItemLayout.setSelected(true);
                ((ViewGroup) mOrderContentLayout.getParent()).addView(mDragItemLayout);

                mCachedItemLayout.setVisibility(View.INVISIBLE);

                // Scales the clone to 1.2x; resetTouchEvent scales it back to 1 or down to 0.
                GlobalAnimator.animateView(mDragItemLayout, 0.2f, new GlobalAnimator.AnimatorCallback() {

                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> list) {
                        list.addAll(GlobalAnimator.getScaleXYHolder(1.2f, 1.2f));
                    }
                });

            } else {

                isShowPressed = false;
            }
        } else {

            isShowPressed = false;
        }
    }

	protected void sortItemList(float x) {

        // x is in content coordinates; -1 means no item lies under it.
        int overlapIndex = mOrderContentLayout.getItemLayoutIndex(x);
		
		if (overlapIndex != -1) {
			int fromIndex = mOrderContentLayout.getItemLayoutIndex(mCachedItemLayout);

			Rect overlapRect = mOrderContentLayout.getItemLayoutFixedRect(overlapIndex);
			
			// Moves the dragged item from its current index to the index of the item under the
			// finger.
			if (x < overlapRect.centerX()) {
				mOrderContentLayout.sortItemList(fromIndex, overlapIndex);

			} else if (x > overlapRect.centerX()) {
				mOrderContentLayout.sortItemList(fromIndex, overlapIndex);
			}
		}
	}
}
