/*
 * Shows a countdown badge with a discount label and a pop animation. After inflation it finds its
 * children by type and resource id, styles the countdown text and switches the discount layout to
 * its red color type. Callers push text through setCountDownTime and setDiscountTitle.
 * setCountDownTime sizes the text view to its measured text, and refreshBackgroundView then widens
 * the background to that width plus padding, so it belongs after each text change. Setters do
 * nothing if no matching child was found.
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

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

import java.util.ArrayList;

public class SubscriptionTimerLayout extends RefConstraintLayout {

    /**
     * Found by its id during inflation; refreshBackgroundView writes its layout width and
     * getViewWidth reads it back.
     */
    private View mBackgroundView;
    private SubscriptionDiscountTextLayout mDiscountTextLayout;
    private SingleLineTextView mCountDownText;

    // MARK: - Initailize

    public SubscriptionTimerLayout(Context context) {
        super(context);
    }

    public SubscriptionTimerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionTimerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // MARK: - Getter

    private int getDefaultCountDownTextColor() {
        // Parsed on every call rather than cached; parseColor throws on a malformed string, so the
        // literal must stay a valid hex color.
        return Color.parseColor("#323234");
    }

    // MARK: - Init

    private void initCountDownText() {
        // Null when inflation found no child with the countdown id, in which case the default
        // styling is skipped.
        if (mCountDownText == null) {
            return;
        }

        mCountDownText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mCountDownText.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_700));
        mCountDownText.setTextColor(getDefaultCountDownTextColor());
    }

    // MARK: -

    public void animatePop(Runnable completion) {
        // The pop has two phases: both axes grow to 1.2 over 200 ms, then a second set shrinks
        // them back to 1.0 over 160 ms, so the whole pop lasts about 360 ms.
        ArrayList<Animator> popupAnimatorList = new ArrayList<>();

        Animator animatorX1 = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.SCALE_X, 1.2f);
        Animator animatorY1 = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.SCALE_Y, 1.2f);

        animatorX1.setDuration(200);
        animatorY1.setDuration(200);

        popupAnimatorList.add(animatorX1);
        popupAnimatorList.add(animatorY1);

        AnimatorSet animatorSetBig = new AnimatorSet();
        animatorSetBig.playTogether(popupAnimatorList);
        animatorSetBig.start();

        ArrayList<Animator> popdownAnimatorList = new ArrayList<>();

        Animator animatorX2 = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.SCALE_X, 1.0f);
        Animator animatorY2 = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.SCALE_Y, 1.0f);

        animatorX2.setDuration(160);
        animatorY2.setDuration(160);

        popdownAnimatorList.add(animatorX2);
        popdownAnimatorList.add(animatorY2);

        AnimatorSet animatorSetSmall = new AnimatorSet();
        animatorSetSmall.playTogether(popdownAnimatorList);
        // The delay equals the grow duration, so shrinking starts as growing ends and the two sets
        // never drive the scale at the same time.
        animatorSetSmall.setStartDelay(200);
        animatorSetSmall.start();

        // Only the shrink set gets the listener because it finishes last; a null completion is
        // ignored.
        animatorSetSmall.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (completion != null) {
                    completion.run();
                }
            }
        });
    }

    /**
     * Returns the layout-params width, not a measured width, so it holds the value from
     * refreshBackgroundView or else whatever the XML set. Requires the background view to have
     * been found.
     */
    public float getViewWidth () {
        ViewGroup.LayoutParams params = mBackgroundView.getLayoutParams();
        return params.width;
    }

    // MARK: - Override Method

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each child goes to the first branch that matches; the discount layout is matched by type
        // alone, so the last one visited wins.
        UIUtil.enumerateChild(this, (view, viewId) -> {
            if (view instanceof View && viewId == GlobalResource.getId("id", "subscription_timer_background")) {
                mBackgroundView = view;
            } else if (view instanceof SubscriptionDiscountTextLayout) {
                mDiscountTextLayout = (SubscriptionDiscountTextLayout) view;
                mDiscountTextLayout.setColorType(SubscriptionDiscountTextLayout.SubscriptionDiscountColorType.RED);
            } else if (view instanceof SingleLineTextView && viewId == GlobalResource.getId("id", "subscription_timer_countdown_text")) {
                mCountDownText = (SingleLineTextView) view;
            }
        });

        // Must follow the enumeration so mCountDownText is already assigned.
        initCountDownText();
    }

    // MARK: -

    public void refreshBackgroundView() {
        if (mBackgroundView == null) {
            return;
        }

        // Example: if the text measures 80 px and getPxInt(11) returns 22, the width becomes 80 +
        // 44 = 124, with equal padding on both sides; the cast drops fractional pixels.
        int textWidth = (int) mCountDownText.getMeasureText();
        int backgroundPadding = GlobalResource.getPxInt(11);

        ViewGroup.LayoutParams layoutParams = mBackgroundView.getLayoutParams();
        layoutParams.width = textWidth + (backgroundPadding * 2);

        mBackgroundView.setLayoutParams(layoutParams);
    }

    public void setCountDownTime(String countDownTime) {
        if (mCountDownText == null) {
            return;
        }

        mCountDownText.setText(countDownTime);

        // Setting Width
        ViewGroup.LayoutParams countDownLayoutParams = mCountDownText.getLayoutParams();
        // Pinning the width to the measured text makes the view hug the current string, so the
        // badge shrinks or grows with each new time.
        countDownLayoutParams.width = (int) mCountDownText.getMeasureText();
        mCountDownText.setLayoutParams(countDownLayoutParams);
    }

    public void setDiscountTitle(String title) {
        if (mDiscountTextLayout == null) {
            return;
        }

        // Any styling is left to the discount layout; this only forwards the title.
        mDiscountTextLayout.setTitle(title);
    }
}
