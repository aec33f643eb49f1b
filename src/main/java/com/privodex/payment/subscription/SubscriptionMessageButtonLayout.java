/*
 * Builds a tappable message button from its inflated children and can bounce it with an animation.
 * onFinishInflate walks the children and picks out the wrap layout, title wrap, icon, title and
 * app-name views by resource id. It sends taps on the wrap to mEventListener, then computes a text
 * width limit and styles the title and app name against that limit. setOptions later swaps the
 * icon and the app-name text, and messageBounceAnimation scales the wrap up and back. Both
 * null-check the views, so calling them before inflation finishes does nothing.
 */
package com.privodex.payment.subscription;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SubscriptionMessageButtonLayout extends RefConstraintLayout {

    /**
     * Assigned by the owner of this view; while it is null, taps on the wrap layout are ignored.
     */
    public OnEventListener mEventListener;

    private RefConstraintLayout mWrapLayout;
    private RefConstraintLayout mTitleWrapLayout;

    private ImageView mIconView;
    private SingleLineTextView mTitle;
    private SingleLineTextView mAppName;

    /**
     * Stays 0 until initMaximunTextWidth runs during onFinishInflate, so initTitle and initAppName
     * must run after it.
     */
    private int mMaximumTextWidth = 0;

    // 이벤트 리스너 정의.
    public interface OnEventListener {

        /** 메시지 버튼 클릭. */
        public void onMessageButtonClicked();

    }

    public SubscriptionMessageButtonLayout(@NonNull Context context) {
        super(context);
    }

    public SubscriptionMessageButtonLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionMessageButtonLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initMaximunTextWidth() {

        // The button width minus the icon's left margin, the icon length and the title's left and
        // right margins. For example, dimensions of 200, 10, 24, 8 and 8 leave 150 for the text.
        mMaximumTextWidth = GlobalResource.getDimensionInt("subscription_message_button_width") -
                (GlobalResource.getDimensionInt("subscription_message_button_icon_left_margin") +
                GlobalResource.getDimensionInt("subscription_message_button_icon_length") +
                GlobalResource.getDimensionInt("subscription_message_button_title_left_margin") +
                GlobalResource.getDimensionInt("subscription_message_button_title_right_margin"));

    }

    private void initTitle() {

        // Returns early when the layout has no child with the title id.
        if (mTitle == null) return;

        mTitle.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
        mTitle.setTextColor(GlobalResource.getColor("subscription_premium_text"));
        mTitle.setText(GlobalResource.getString("iap_tell_friend"));

        // Shrinks the layout width to the limit only when the measured text is wider, so text that
        // fits keeps its inflated width.
        if (mMaximumTextWidth < mTitle.getMeasureText()) {
            ViewGroup.LayoutParams layoutParams = mTitle.getLayoutParams();
            layoutParams.width = mMaximumTextWidth;
            mTitle.setLayoutParams(layoutParams);
        }

    }

    private void initAppName() {

        // Returns early when the layout has no child with the app-name id.
        if (mAppName == null) return;

        mAppName.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
        mAppName.setTextColor(GlobalResource.getColor("subscription_premium_text"));

        // The check uses whatever text the view holds at inflation. Text set later through
        // setOptions is not measured against the limit again.
        if (mMaximumTextWidth < mAppName.getMeasureText()) {
            ViewGroup.LayoutParams layoutParams = mAppName.getLayoutParams();
            layoutParams.width = mMaximumTextWidth;
            mAppName.setLayoutParams(layoutParams);
        }

    }

    /** 텍스트 바운스 애니메이션. */
    public void messageBounceAnimation(long delay, Runnable completion) {

        // Before inflation nothing animates and the completion is never run.
        if (mWrapLayout == null)    return;

        // The scale factor (1.13) and the durations in milliseconds for the up phase (180) and the
        // down phase (170).
        double firstAmount = 1.13;
        int firstTime = 180;
        int speedTime = 170;

        // Scale+.
        ArrayList<Animator> scaleUpAnimators = new ArrayList<>();

        Animator scaleYUpAnimator = GlobalAnimator.getObjectAnimator(mWrapLayout, GlobalAnimator.Property.SCALE_Y, (float) firstAmount);
        Animator scaleXUpAnimator = GlobalAnimator.getObjectAnimator(mWrapLayout, GlobalAnimator.Property.SCALE_X, (float) firstAmount);

        scaleYUpAnimator.setDuration(firstTime);
        scaleXUpAnimator.setDuration(firstTime);

        scaleUpAnimators.add(scaleYUpAnimator);
        scaleUpAnimators.add(scaleXUpAnimator);

        AnimatorSet scaleUpAnimatorSet = new AnimatorSet();
        scaleUpAnimatorSet.playTogether(scaleUpAnimators);
        scaleUpAnimatorSet.setStartDelay(delay);
        // Both phases are started at once, and the down phase is only held back by its start
        // delay. With delay 500, the scale-up runs from 500 to 680 ms and the return to 1.0 runs
        // from 680 to 850 ms.
        scaleUpAnimatorSet.start();

        // Scale-.
        ArrayList<Animator> scaleDownAnimators = new ArrayList<>();

        Animator scaleYDownAnimator = GlobalAnimator.getObjectAnimator(mWrapLayout, GlobalAnimator.Property.SCALE_Y, 1.0f);
        Animator scaleXDownAnimator = GlobalAnimator.getObjectAnimator(mWrapLayout, GlobalAnimator.Property.SCALE_X, 1.0f);

        scaleYDownAnimator.setDuration(speedTime);
        scaleXDownAnimator.setDuration(speedTime);

        scaleDownAnimators.add(scaleYDownAnimator);
        scaleDownAnimators.add(scaleXDownAnimator);

        AnimatorSet scaleDownAnimatorSet = new AnimatorSet();
        scaleDownAnimatorSet.playTogether(scaleDownAnimators);
        // The offset firstTime makes the down phase begin exactly when the up phase ends.
        scaleDownAnimatorSet.setStartDelay(delay + firstTime);
        scaleDownAnimatorSet.start();
        // The listener is attached after start() but before the delayed set can finish. The
        // completion therefore runs once, when the return to normal size ends.
        scaleDownAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (completion != null) completion.run();

            }
        });

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Turning off clipping here and on the wrap lets the enlarged wrap draw outside its
        // parent's bounds while it bounces.
        setClipChildren(false);

        // Initialize.
        UIUtil.enumerateChild(this, (view, id) -> {

            // This check stands apart from the else-if chain below, so a wrap match is still
            // followed by the title-wrap, icon, title and app-name checks.
            if ((view instanceof RefConstraintLayout) && (id == GlobalResource.getId("id", "subscription_message_button_layout_wrap"))) {

                mWrapLayout = (RefConstraintLayout) view;
                mWrapLayout.setClipChildren(false);

                mWrapLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The click listener is read at tap time, so a listener assigned after
                        // inflation still receives clicks.
                        if (mEventListener != null) mEventListener.onMessageButtonClicked();

                    }
                });

            }

            if ((view instanceof RefConstraintLayout) && (id == GlobalResource.getId("id", "subscription_message_button_title_wrap"))) {

                mTitleWrapLayout = (RefConstraintLayout) view;
                mTitleWrapLayout.setClipChildren(false);

            } else if ((view instanceof ImageView) && (id == GlobalResource.getId("id", "subscription_message_button_icon"))) {

                mIconView = (ImageView) view;

            } else if ((view instanceof SingleLineTextView) && (id == GlobalResource.getId("id", "subscription_message_button_title"))) {

                mTitle = (SingleLineTextView) view;

            } else if ((view instanceof SingleLineTextView) && (id == GlobalResource.getId("id", "subscription_message_button_app_name"))) {

                mAppName = (SingleLineTextView) view;

            }
        });

        // The width limit must be computed before either text view is checked against it.
        initMaximunTextWidth();
        initTitle();
        initAppName();

    }

    /** 옵션 세팅. {
     *  "icon-name" : String. (Optional)
     *  "app-name" : String. (Optional)
     * } */
    public void setOptions(HashMap<String, String> options) {

        // 아이콘 이름.
        if ((options.get("icon-name") != null) && (mIconView != null)) {

            // Resolves the drawable by resource name, and a missing key leaves the current icon as
            // it is. The options map itself must be non-null, because get is called on it
            // directly.
            String iconName = options.get("icon-name");
            mIconView.setImageDrawable(GlobalResource.getDrawable(iconName));

        }

        // 앱 이름.
        if ((options.get("app-name") != null) && (mAppName != null)) {

            // Replaces the app-name text without changing the width set during inflation.
            String appName = options.get("app-name");
            mAppName.setText(appName);

        }

    }

}
