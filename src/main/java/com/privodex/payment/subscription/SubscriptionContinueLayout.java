/*
 * A continue button whose labels and background change with the selected subscription type. It
 * shows a pressed background while touched and runs a two-wave pulse animation on demand.
 * onFinishInflate finds the child views by id and sets their fonts and text. setSelectType then
 * switches between a centred title and a title-plus-description layout and picks the matching
 * background drawable. A lift of the touch calls the public OnContinueTouchListener.
 */
package com.privodex.payment.subscription;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.payment.inapp.InAppServiceEvent;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

import java.util.ArrayList;

public class SubscriptionContinueLayout extends RefConstraintLayout {

    /**
     * Starts as null, so the first setSelectType call with any type triggers a refresh.
     */
    private SubscriptionLayout.SubscriptionType mType;

    private RefConstraintLayout mBackgroundLayout;
    private ImageView mAnimateView;
    private SingleLineTextView mCenterTitle;
    private SingleLineTextView mTopTitle;
    private SingleLineTextView mBottomDescription;

    /**
     * Called only on ACTION_UP inside mTouchListener.
     */
    public OnContinueTouchListener onTouchListener;

    public SubscriptionContinueLayout(Context context) {
        super(context);
    }

    public SubscriptionContinueLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionContinueLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both titles get the same text. The early return only happens when both views are missing.
     */
    private void initTitle() {

        if(mTopTitle==null && mCenterTitle==null)
            return;

        mCenterTitle.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_700));
        // -1 is 0xFFFFFFFF in ARGB, which is opaque white.
        mCenterTitle.setTextColor(-1);
        mCenterTitle.setText(getTitleString());

        mTopTitle.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_700));
        mTopTitle.setTextColor(-1);
        mTopTitle.setText(getTitleString());
    }

    private void initDescription() {

        if(mBottomDescription==null)
            return;

        mBottomDescription.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
        mBottomDescription.setTextColor(-1);
        // Dims the description to 70 % opacity relative to the titles.
        mBottomDescription.setAlpha(0.7f);
        mBottomDescription.setText(getDescriptionString());
    }

    private String getTitleString() {

        return GlobalResource.getString("iap_purchase_button_continue");
    }

    /**
     * EVENT picks a sale string from the current event type and falls back to the generic sale
     * text. YEARLY shows the best-value text. Any other type gets an empty string.
     */
    private String getDescriptionString() {

        if(mType == SubscriptionLayout.SubscriptionType.EVENT) {

            InAppServiceEvent.InAppServiceEventType eventType = InAppServiceEvent.getEventType();
            if (eventType == InAppServiceEvent.InAppServiceEventType.XMAS)
                return GlobalResource.getString("iap_purchase_button_xmas_sale");
            else if (eventType == InAppServiceEvent.InAppServiceEventType.BLACK_FRIDAY)
                return GlobalResource.getString("iap_purchase_button_blackfri_sale");
            else if (eventType == InAppServiceEvent.InAppServiceEventType.VALENTINE)
                return GlobalResource.getString("iap_purchase_button_valentine_sale");
            else if (eventType == InAppServiceEvent.InAppServiceEventType.SUMMER)
                return GlobalResource.getString("iap_purchase_button_summer_sale");
            else
                return GlobalResource.getString("iap_purchase_button_today_sale");

        } else if(mType == SubscriptionLayout.SubscriptionType.YEARLY) {

            return GlobalResource.getString("iap_purchase_button_bestvalue");
        }

        return "";
    }

    private void refresh() {
        refreshTextViews(mType);
        refreshBackgroundDrawable(mType);
    }

    private void refreshTextViews(SubscriptionLayout.SubscriptionType type) {

        // NORMAL and PREMIUM show only the centred title. Every other type shows the top title
        // with the description under it.
        if(type == SubscriptionLayout.SubscriptionType.NORMAL || type == SubscriptionLayout.SubscriptionType.PREMIUM) {

            mCenterTitle.setVisibility(VISIBLE);
            mTopTitle.setVisibility(INVISIBLE);
            mBottomDescription.setVisibility(INVISIBLE);

        } else {

            mCenterTitle.setVisibility(INVISIBLE);
            mTopTitle.setVisibility(VISIBLE);
            mBottomDescription.setVisibility(VISIBLE);
            // Re-reads the description each refresh, so a changed event type shows up on the next
            // type change.
            mBottomDescription.setText(getDescriptionString());
        }
    }

    private void refreshBackgroundDrawable(SubscriptionLayout.SubscriptionType ntype) {
        refreshBackgroundDrawable(ntype, false);
    }

    /**
     * Does nothing unless the background layout was found. The animate view gets the same
     * drawable, so the pulse copies the button's look.
     */
    private void refreshBackgroundDrawable(SubscriptionLayout.SubscriptionType ntype, boolean pressed) {
        if(mBackgroundLayout != null) {
            mBackgroundLayout.setBackground(getBackgroundDrawable(ntype, pressed));
            if (mAnimateView != null)
                mAnimateView.setBackground(getBackgroundDrawable(ntype, pressed));
        }
    }

    private Drawable getBackgroundDrawable(SubscriptionLayout.SubscriptionType ntype, boolean pressed) {
        if (ntype == SubscriptionLayout.SubscriptionType.EVENT) {

            if (pressed) {

                return GlobalResource.getDrawable("subscription_continue_event_pressed_bg");
            } else {

                return GlobalResource.getDrawable("subscription_continue_event_bg");
            }

        } else {

            if (pressed) {

                return GlobalResource.getDrawable("subscription_continue_normal_pressed_bg");
            } else {

                return GlobalResource.getDrawable("subscription_continue_normal_bg");
            }
        }
    }

    /**
     * ACTION_UP restores the normal background and fires the click. ACTION_CANCEL restores the
     * normal background without a click. Any other action shows the pressed background.
     * Returning true consumes the gesture so that ACTION_UP is delivered here.
     */
    private OnTouchListener mTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_UP) {
                refreshBackgroundDrawable(mType,false);
                if (onTouchListener != null)
                    onTouchListener.onContinueClicked();
            } else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
                refreshBackgroundDrawable(mType, false);
            } else {
                refreshBackgroundDrawable(mType, true);
            }
            return true;
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // find view

        UIUtil.enumerateChild(this, (view, index) -> {

            // The second callback argument is compared with the resource id that GlobalResource
            // looks up.
            if(view instanceof RefConstraintLayout && index == GlobalResource.getId("id", "subscription_select_continue_button_layout")) {

                mBackgroundLayout = (RefConstraintLayout)view;
                mBackgroundLayout.setOnTouchListener(mTouchListener);

            } else if(view instanceof SingleLineTextView && index == GlobalResource.getId("id", "subscription_select_continue_center_title")) {

                mCenterTitle = (SingleLineTextView)view;

            } else if(view instanceof SingleLineTextView && index == GlobalResource.getId("id", "subscription_select_continue_top_title")) {

                mTopTitle = (SingleLineTextView)view;

            } else if(view instanceof SingleLineTextView && index == GlobalResource.getId("id", "subscription_select_continue_bottom_description")) {

                mBottomDescription = (SingleLineTextView)view;

            } else if(view instanceof ImageView && index == GlobalResource.getId("id", "subscription_select_continue_animate_view")) {

                mAnimateView = (ImageView)view;
            }
        });


        // Runs before any setSelectType call, while mType is still null, so the description is
        // empty at first.
        initTitle();
        initDescription();
    }

    /**
     * Skips unchanged types, so repeating the same selection does not reload drawables or text.
     */
    public void setSelectType(SubscriptionLayout.SubscriptionType type) {

        if(mType != type) {
            mType = type;

            // refresh
            refresh();
        }

    }

    public interface OnContinueTouchListener {
        void onContinueClicked();
    }

    /**
     * Starts two identical waves 700 ms apart, so the whole effect lasts 1400 ms. Each wave grows
     * the animate view to 1.12 × wide and 1.4 × tall while its alpha fades from 0.5 to 0.
     */
    public void animatePulse() {
        for (int i = 0; i < 2; i++) {
            ArrayList<Animator> animatorList = new ArrayList<>();
            Animator animator1 = null;
            Animator animator2 = null;
            Animator animator3 = null;

            long duration = 700;
            long delay = duration * i;

            {
                // The ease type is set on GlobalAnimator before each getObjectAnimator call.
                GlobalAnimator.setCurrentEaseType(GlobalAnimator.Interpolator.EaseType.EaseOut);
                animator1 = GlobalAnimator.getObjectAnimator(mAnimateView, GlobalAnimator.Property.SCALE_X, 1.0f, 1.12f);
                animator1.setDuration(duration);
                animatorList.add(animator1);
            }
            {
                GlobalAnimator.setCurrentEaseType(GlobalAnimator.Interpolator.EaseType.EaseOut);
                animator2 = GlobalAnimator.getObjectAnimator(mAnimateView, GlobalAnimator.Property.SCALE_Y, 1.0f, 1.4f);
                animator2.setDuration(duration);
                animatorList.add(animator2);
            }
            {
                GlobalAnimator.setCurrentEaseType(GlobalAnimator.Interpolator.EaseType.EaseOut);
                animator3 = GlobalAnimator.getObjectAnimator(mAnimateView, GlobalAnimator.Property.ALPHA, 0.5f, 0f);
                animator3.setDuration(duration);
                animatorList.add(animator3);
            }

            AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(animatorList);
            // The delay is 0 for the first wave and 700 ms for the second.
            animSet.setStartDelay(delay);
            animSet.start();
        }
    }
}
