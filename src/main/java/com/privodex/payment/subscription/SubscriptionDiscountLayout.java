/*
 * A pill-shaped discount badge built from an inflated layout: a background view, a pointer image
 * and a bold 12dip purple title. onFinishInflate binds the three children by resource id and
 * styles them. Callers set the text with setTitle, then call refreshBackgroundView so the
 * background width follows the new text, and read that width back through getViewWidth. animatePop
 * scales the whole badge up and back down, then runs an optional callback.
 */
package com.privodex.payment.subscription;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

import java.util.ArrayList;

public class SubscriptionDiscountLayout extends RefConstraintLayout {

    /**
     * Bound by id in onFinishInflate and stays null if no child matches; refreshBackgroundView
     * writes its layout width and getViewWidth reads it.
     */
    private View mBackgroundView;
    private ImageView mPointView;
    private SingleLineTextView mTitle;

    // MARK: - Constructor

    public SubscriptionDiscountLayout(Context context) {
        super(context);
    }

    public SubscriptionDiscountLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionDiscountLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int getTextColor() {
        // Same purple as Color.rgb(218, 1, 255), the PURPLE case of
        // SubscriptionDiscountTextLayout.
        return Color.parseColor("#DA01FF");
    }

    // MARK: - Init

    private void initBackgroundView() {

    }

    /**
     * Skipped when the layout has no child with the point id, so a badge without a pointer still
     * inflates.
     */
    private void initPointView() {
        if (mPointView == null) {
            return;
        }

        mPointView.setBackground(GlobalResource.getDrawable("iap_bubble_arrow"));
    }

    // MARK: - Method

    public void animatePop(Runnable completion) {

        // 1st
        ArrayList<Animator> popList = new ArrayList<>();
        // Pop phase: both axes grow to 1.2x over 200 ms together, so the badge keeps its
        // proportions.
        Animator popScaleX = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.SCALE_X, 1.2f);
        Animator popScaleY = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.SCALE_Y, 1.2f);
        popScaleX.setDuration(200);
        popScaleY.setDuration(200);

        popList.add(popScaleX);
        popList.add(popScaleY);

        AnimatorSet popSet = new AnimatorSet();
        popSet.playTogether(popList);
        popSet.start();

        // 2nd
        ArrayList<Animator> returnList = new ArrayList<>();
        Animator returnScaleX = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.SCALE_X, 1f);
        Animator returnScaleY = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.SCALE_Y, 1f);
        returnScaleX.setDuration(160);
        returnScaleY.setDuration(160);

        returnList.add(returnScaleX);
        returnList.add(returnScaleY);

        AnimatorSet returnSet = new AnimatorSet();
        returnSet.playTogether(returnList);
        // The 200 ms delay equals the pop duration, so shrinking back to 1x begins as the pop ends
        // and the whole effect lasts about 360 ms.
        returnSet.setStartDelay(200);
        returnSet.start();

        returnSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Runs when the return set ends, about 360 ms after the call; the completion may
                // be null.
                if (completion != null) {
                    completion.run();
                }
            }
        });
    }

    public float getViewWidth() {
        // Requires that the background child was found. Before refreshBackgroundView this is
        // whatever width the layout declared, which is a negative constant for match_parent or
        // wrap_content.
        return mBackgroundView.getLayoutParams().width;
    }

    // MARK: - FinishInflate

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each child is checked against the three ids; the early returns keep one view from being
        // bound to more than one field.
        UIUtil.enumerateChild(this, (view, integer) -> {
            if (view instanceof View) {
                if (integer == GlobalResource.getId("id", "subscription_discount_background")) {
                    mBackgroundView = view;
                    return;
                }
            }

            if (view instanceof ImageView) {
                if (integer == GlobalResource.getId("id", "subscription_discount_point")) {
                    mPointView = (ImageView) view;
                    return;
                }
            }

            if (view instanceof SingleLineTextView) {
                if (integer == GlobalResource.getId("id", "subscription_discount_title")) {
                    mTitle = (SingleLineTextView) view;
                    mTitle.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_700));
                    mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
                    mTitle.setTextColor(getTextColor());
                }
            }
        });

        // Runs after enumeration so that mPointView is already bound when its drawable is set.
        initBackgroundView();
        initPointView();
    }

    // MARK: - RefreshView

    public void refreshBackgroundView() {
        if (mBackgroundView == null) {
            return;
        }

        // Relies on mTitle being bound, although only the background is checked. Example: a 60 px
        // title with getPxInt(11) returning 22 gives 22 * 2 + 60 = 104 px.
        int titleTextWidth = (int) mTitle.getMeasureText();

        int padding = GlobalResource.getPxInt(11);
        int width = padding * 2 + titleTextWidth;

        ViewGroup.LayoutParams layoutParams = mBackgroundView.getLayoutParams();
        layoutParams.width = width;
        mBackgroundView.setLayoutParams(layoutParams);
    }

    public void setTitle(String title) {
        if (mTitle == null) {
            return;
        }

        mTitle.setText(title);

        ViewGroup.LayoutParams layoutParams = mTitle.getLayoutParams();
        // Fixes the title width to its measured text, cut down to int, so that
        // refreshBackgroundView can size around it; call this first.
        layoutParams.width = (int) mTitle.getMeasureText();
        mTitle.setLayoutParams(layoutParams);
    }

}
