/*
 * An overlay view that stacks a dimming background under a content layout whose class is picked by
 * key through OrderFeature, and routes touches to that content layout. It claims every touch
 * through onInterceptTouchEvent and its own touch listener. It forwards a touch when a scroll
 * started in the scroll view, when an item is selected, or when the touch falls in the content
 * area. Content events flow back: confirm and cancel fade the whole layout out, scroll-state
 * changes fade the background in or out, and every event is relayed to optional outside listeners.
 * The layout starts hidden, so a caller must show it with showHideLayout.
 */
package com.privodex.ui.order;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.ui.order.ui.OrderContentLayout;
import com.privodex.ui.order.ui.OrderItemLayout;
import com.privodex.ui.order.ui.OrderScrollView;
import com.privodex.ui.ref.RefConstraintLayout;

import java.util.List;

public class OrderLayout extends RefConstraintLayout implements View.OnTouchListener, OrderContentLayout.OnEventListener, OrderScrollView.OnOrderItemRemoveListener {

    private static final String TAG = "OrderLayout";

    // views
    protected OrderContentLayout mContentLayout;
    protected ImageView mBackgroundView;

    // properties
    protected String mExtendedClassKey;
    /**
     * Built by cloning this layout in init, filled with constraints by the view initialisers, then
     * applied once.
     */
    protected ConstraintSet mSet;

    /**
     * True from an ACTION_DOWN inside the scroll view until the next forwarded ACTION_UP or
     * ACTION_CANCEL.
     */
    protected boolean isScrolling = false;

    // listener
    private OrderScrollView.OnOrderItemRemoveListener mOnOrderItemRemoveListener;
    private OrderContentLayout.OnEventListener mOnEventListener;

    public OrderLayout(Context context) {
        super(context);
        init();
    }

    /**
     * The key is stored before init so initContentLayout can pass it to OrderFeature. The
     * one-argument constructor leaves it null, which yields the default content layout.
     */
    public OrderLayout(Context context, String key) {
        super(context);

        mExtendedClassKey = key;

        init();
    }

    /** getter **/

    public OrderContentLayout getContentLayout() {
        return mContentLayout;
    }

    /** height **/

    public int getContentLayoutHeight() {

        // A fixed 200 converted through GlobalResource.getPxInt. Subclasses can override it to
        // change the content height set in initContentLayout.
        return GlobalResource.getPxInt(200.f);
    }


    /** init **/

    protected void init() {

        int flags = 0;

        flags &= ~0;


        if (this.getId() == View.NO_ID) {
            this.setId(generateViewId());
        }

        // The layout starts at alpha 0 and INVISIBLE, with no animation.
        this.showHideLayout(false, false);

        // Views are added between clone and applyTo so their constraints belong to the same set.
        // The background is added before the content, so the content draws above it.
        mSet = new ConstraintSet();
        mSet.clone(this);

        /** views **/

        initBackgroundView();
        initContentLayout();

        mSet.applyTo(this);

        this.setOnTouchListener(this);
    }

    protected void initBackgroundView() {

        mBackgroundView = new ImageView(getContext());
        mBackgroundView.setId(generateViewId());
        addView(mBackgroundView);

        mSet.connect(mBackgroundView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        mSet.connect(mBackgroundView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        mSet.connect(mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        mSet.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        mSet.setAlpha(mBackgroundView.getId(), 0.f);
        mSet.setVisibility(mBackgroundView.getId(), View.INVISIBLE);

        setBackground();
    }

    protected void initContentLayout() {

        // The content layout comes from the class registered for mExtendedClassKey, and its id is
        // then replaced with a freshly generated one.
        mContentLayout = OrderFeature.feature().getOrderContentLayout(getContext(), mExtendedClassKey);
        mContentLayout.setId(generateViewId());

        mContentLayout.setOnOrderItemRemoveListener(this);
        mContentLayout.setOnEventListener(this);
        addView(mContentLayout);

        mSet.connect(mContentLayout.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        mSet.connect(mContentLayout.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        // There is no top constraint, so the content is pinned to the bottom edge at the fixed
        // height from getContentLayoutHeight.
        mSet.connect(mContentLayout.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        mSet.constrainHeight(mContentLayout.getId(), getContentLayoutHeight());
    }


    /** override **/

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event keeps child views from receiving touches directly. Touches
        // reach this view instead, and its touch listener decides what the content layout gets.
        return true;
    }

    @Override
    public void onOrderContentLayoutEvent(OrderContentLayout layout, OrderContentLayout.EventType eventType) {

        if (eventType == OrderContentLayout.EventType.CONFIRM) {

            performConfirm();

        } else if (eventType == OrderContentLayout.EventType.CANCEL) {

            performCancel();
        }

        // The check against this stops a listener set to this layout from calling back into itself
        // without end.
        if (mOnEventListener != null && mOnEventListener != this) {
            mOnEventListener.onOrderContentLayoutEvent(layout, eventType);
        }

    }

    @Override
    public void onOrderContentLayoutScrollViewStateChange(OrderScrollView.State state) {

        if (state == OrderScrollView.State.NORMAL) {
            showHideBackgroundView(false, true);
        } else {
            // For any non-NORMAL state, the fade-in starts only if the background is not already
            // shown, so repeated state changes do not restart it.
            if (!mBackgroundView.isShown()) {
                showHideBackgroundView(true, true);
            }
        }

        if (mOnEventListener != null && mOnEventListener != this) {
            mOnEventListener.onOrderContentLayoutScrollViewStateChange(state);
        }

    }

    @Override
    public void onOrderItemRemoved(OrderItemLayout itemLayout) {

        if (mOnOrderItemRemoveListener != null) {
            mOnOrderItemRemoveListener.onOrderItemRemoved(itemLayout);
        }

    }

    @Override
    public void onOrderItemRemoving(int id, boolean isItemSetEmpty) {

        if (mOnOrderItemRemoveListener != null) {
            mOnOrderItemRemoveListener.onOrderItemRemoving(id, isItemSetEmpty);
        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {


        // A press that starts in the scroll view keeps later moves forwarded even after they leave
        // the content area, until the gesture ends.
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

            if (mContentLayout.containsScrollView(motionEvent.getX(), motionEvent.getY())) {

                isScrolling = true;
            }
        }

        /** 스크롤 중이거나, 선택된 아이템이 있거나, 컨텐츠 영역 안의 터치일 경우에 touch 이벤트 전달**/

        if (isScrolling || mContentLayout.isItemSelected() || mContentLayout.containsContentLayout(motionEvent.getX(), motionEvent.getY())) {

            mContentLayout.onTouch(motionEvent);

            // The flag is cleared only inside this branch, so it resets at the end of any
            // forwarded gesture.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                isScrolling = false;
            }

            return true;
        }

        return false;
    }


    /** callback **/

    public void performCancel() {

        showHideLayout(false, true);
    }

    /**
     * Confirm and cancel both fade the layout out; subclasses can override either one to behave
     * differently.
     */
    public void performConfirm() {

        showHideLayout(false, true);
    }


    /** background **/

    public void setBackground() {

        // Sets a 70 percent opaque black, using the float overload of Color.argb.
        mBackgroundView.setBackgroundColor(Color.argb(0.7f, 0, 0, 0));
    }


    /** listener **/

    public void setOnEventListener(OrderContentLayout.OnEventListener listener) {

        this.mOnEventListener = listener;
    }

    public void setOnOrderItemRemoveListener(OrderScrollView.OnOrderItemRemoveListener onOrderItemRemoveListener) {

        this.mOnOrderItemRemoveListener = onOrderItemRemoveListener;
    }


    /** orderScrollGravity **/

    public void setOrderGravity(OrderScrollView.Gravity gravity) {

        mContentLayout.setOrderGravity(gravity);
    }

    /** show / hide **/

    public void showHideBackgroundView(boolean isShow, boolean isAnimate) {

        if (isAnimate) {

            float toAlpha = isShow? 1.f : 0.f;

            // The background is made visible before the fade-in so the alpha change can be seen.
            if (isShow) {
                mBackgroundView.setVisibility(View.VISIBLE);
            }

            // The animation is skipped when alpha already equals the target, for example when
            // hiding a background already at 0. In that case the visibility is left as it is.
            if (mBackgroundView.getAlpha() != toAlpha) {
                GlobalAnimator.animateView(mBackgroundView, 0.3f, new GlobalAnimator.AnimatorCallback() {

                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {

                        holders.add(GlobalAnimator.getAlphaHolder(toAlpha));
                    }

                }, () -> {

                    // Hiding sets INVISIBLE in the trailing callback given to GlobalAnimator, so
                    // the view stays visible while it fades.
                    if (!isShow) {
                        mBackgroundView.setVisibility(View.INVISIBLE);
                    }
                });
            }

        } else {

            if (isShow) {

                mBackgroundView.setAlpha(1.f);
                mBackgroundView.setVisibility(View.VISIBLE);

            } else {

                mBackgroundView.setAlpha(0.f);
                mBackgroundView.setVisibility(View.INVISIBLE);
            }
        }


    }

    public void showHideLayout(boolean isShow, boolean isAnimate) {

        showHideLayout(isShow, isAnimate, null);
    }

    public void showHideLayout(boolean isShow, boolean isAnimate, Runnable runnableCompletion) {

        if (isAnimate) {

            float toAlpha = isShow? 1.f : 0.f;

            // This follows the same pattern as showHideBackgroundView but has no alpha check. The
            // animation is always requested, and runnableCompletion is run from GlobalAnimator's
            // trailing callback.
            if (isShow) {
                this.setVisibility(View.VISIBLE);
            }

            GlobalAnimator.animateView(this, 0.3f, new GlobalAnimator.AnimatorCallback() {

                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {

                    holders.add(GlobalAnimator.getAlphaHolder(toAlpha));
                }

            }, () -> {

                if (!isShow) {
                    this.setVisibility(View.INVISIBLE);
                }

                if (runnableCompletion != null) {
                    runnableCompletion.run();
                }
            });

        } else {

            if (isShow) {

                this.setAlpha(1.f);
                this.setVisibility(View.VISIBLE);

            } else {

                this.setAlpha(0.f);
                this.setVisibility(View.INVISIBLE);
            }

            // Without animation, the completion runs synchronously, right after alpha and
            // visibility are set.
            if (runnableCompletion != null) {
                runnableCompletion.run();
            }

        }
    }

}
