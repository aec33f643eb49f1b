/*
 * Sets up a premium-member banner whose children are looked up by resource id once inflation ends,
 * then styled and sized to their measured text widths in a posted task. The title row is sized
 * from the icon width plus the title text width. The primary and secondary descriptions are scaled
 * down together by one shared factor when either would exceed 92% of this view's width. Two public
 * animations, an icon flip and a title bounce, run on the cached children and call an optional
 * completion when they end.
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

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionPremiumMemberLayout extends RefConstraintLayout {

    /**
     * Wrapper holding the icon and title; its width is set in initTitleLayout and it is the target
     * of the bounce animation.
     */
    private RefConstraintLayout mTitleLayout;
    private ImageView mIconView;

    private SingleLineTextView mTitle;
    private SingleLineTextView mPrimaryDesc;
    private SingleLineTextView mSecondaryDesc;
    private SingleLineTextView mThirdDesc;

    /**
     * Pixel side length of the icon, read from a dimension in initIcon; stays 0 if the icon view
     * was not found, so the title row then gets no room for it.
     */
    private int mIconWidth;
    private int mTitleWidth;
    /**
     * 92% of this view's width, recomputed on each refreshPrimarySecondaryTextWidth call; caps the
     * widest description.
     */
    private int mMaximumWidth;

    public SubscriptionPremiumMemberLayout(Context context) {
        super(context);
    }

    public SubscriptionPremiumMemberLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionPremiumMemberLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initIcon() {
        if (mIconView == null) return;
        mIconView.setImageDrawable(GlobalResource.getDrawable("iap_premium"));
        mIconWidth = (int)GlobalResource.getDimension("subscription_premium_member_icon_length");
    }

    private void initPrimaryDescription() {
        if (mPrimaryDesc == null) return;
        mPrimaryDesc.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
        mPrimaryDesc.setTextColor(GlobalResource.getColor("subscription_premium_text"));
        mPrimaryDesc.setText(GlobalResource.getString("iap_shop_top_message1"));

        // Fixes the view width to exactly the measured text width so the label neither wraps nor
        // pads; the cast truncates, e.g. 183.7 px becomes 183.
        ViewGroup.LayoutParams layoutParams = mPrimaryDesc.getLayoutParams();
        layoutParams.width = (int) mPrimaryDesc.getMeasureText();
        mPrimaryDesc.setLayoutParams(layoutParams);
    }

    private void initSecondaryDescription() {
        if (mSecondaryDesc == null) return;
        mSecondaryDesc.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
        mSecondaryDesc.setTextColor(GlobalResource.getColor("subscription_premium_text"));
        mSecondaryDesc.setText(GlobalResource.getString("iap_shop_top_message2"));

        ViewGroup.LayoutParams layoutParams = mSecondaryDesc.getLayoutParams();
        layoutParams.width = (int) mSecondaryDesc.getMeasureText();
        mSecondaryDesc.setLayoutParams(layoutParams);
    }

    private void initThirdDescription() {
        if (mThirdDesc == null) return;
        mThirdDesc.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
        mThirdDesc.setTextColor(GlobalResource.getColor("subscription_premium_text"));
        // Hidden and given no text here, so its width below comes from whatever text it already
        // holds.
        mThirdDesc.setVisibility(View.GONE);

        ViewGroup.LayoutParams layoutParams = mThirdDesc.getLayoutParams();
        layoutParams.width = (int) mThirdDesc.getMeasureText();
        mThirdDesc.setLayoutParams(layoutParams);
    }

    private void initTitleLayout() {
        // Runs first so mIconWidth is known before the wrapper width is summed below.
        initIcon();

        if (mTitle == null) return;
        mTitle.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_700));
        mTitle.setTextColor(GlobalResource.getColor("subscription_premium_text"));
        mTitle.setText(GlobalResource.getString("general_premium_member"));

        mTitleWidth = (int)mTitle.getMeasureText();
        ViewGroup.LayoutParams layoutParams = mTitle.getLayoutParams();
        layoutParams.width = mTitleWidth;
        mTitle.setLayoutParams(layoutParams);

        layoutParams = mTitleLayout.getLayoutParams();
        // Wrapper width is title text plus icon plus left margin, e.g. 200 + 48 + 12 = 260 px.
        layoutParams.width = mTitleWidth + mIconWidth + GlobalResource.getDimensionInt("subscription_premium_member_left_margin");
        mTitleLayout.setLayoutParams(layoutParams);
    }

    private void refreshPrimarySecondaryTextWidth() {
        // 0 means no scaling; it stays 0 when both texts fit.
        float scale = 0;

        mMaximumWidth = (int)(getWidth() * 0.92);
        int primaryMeasuredTextWidth = (int) mPrimaryDesc.getMeasureText();
        int secondaryMeasuredTextWidth = (int) mSecondaryDesc.getMeasureText();

        // The wider text drives the scale so both shrink by the same ratio and keep their relative
        // widths; e.g. a width of 1000 gives a max of 920, and primary 1150 with secondary 800
        // gives scale 920/1150 = 0.8, so the widths become 920 and 640.
        if (primaryMeasuredTextWidth > mMaximumWidth || secondaryMeasuredTextWidth > mMaximumWidth) {
            if (primaryMeasuredTextWidth > secondaryMeasuredTextWidth) {
                scale = (float)mMaximumWidth / primaryMeasuredTextWidth;
            }
            else {
                scale = (float)mMaximumWidth / secondaryMeasuredTextWidth;
            }
        }

        // Also skips when getWidth() is 0, since the scale then computes to 0.
        if (scale > 0) {

            ViewGroup.LayoutParams layoutParams = mPrimaryDesc.getLayoutParams();
            layoutParams.width = (int) (mPrimaryDesc.getMeasureText() * scale);
            mPrimaryDesc.setLayoutParams(layoutParams);

            layoutParams = mSecondaryDesc.getLayoutParams();
            layoutParams.width = (int) (mSecondaryDesc.getMeasureText() * scale);
            mSecondaryDesc.setLayoutParams(layoutParams);

            // The third description gets the same factor as the other two.
            layoutParams = mThirdDesc.getLayoutParams();
            layoutParams.width = (int) (mThirdDesc.getMeasureText() * scale);
            mThirdDesc.setLayoutParams(layoutParams);

        }
    }


    /**
     * Flips the icon about its Y axis three times in sequence (180 to 0, 0 to 180, 180 to 0), 300
     * ms each, so it ends facing front 900 ms after startDelay, then runs completion if it is
     * non-null.
     */
    public void iconFlipAnimation(long startDelay, final Runnable completion) {

        List<Animator> animators = new ArrayList<>();

        Animator flipLeftToRight = GlobalAnimator.getObjectAnimator(mIconView, GlobalAnimator.Property.ROTATION_Y, 180, 0);
        Animator flipRightToLeft = GlobalAnimator.getObjectAnimator(mIconView, GlobalAnimator.Property.ROTATION_Y, 0, 180);
        Animator flipLeftToRight2 = GlobalAnimator.getObjectAnimator(mIconView, GlobalAnimator.Property.ROTATION_Y, 180, 0);

        flipLeftToRight.setDuration(300);
        flipRightToLeft.setDuration(300);
        flipLeftToRight2.setDuration(300);

        animators.add(flipLeftToRight);
        animators.add(flipRightToLeft);
        animators.add(flipLeftToRight2);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animators);

        animatorSet.setStartDelay(startDelay);
        animatorSet.start();

        animatorSet.addListener(new AnimatorListenerAdapter() {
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
     * Scales the title wrapper up to 1.12 over 180 ms, then back to 1 over 170 ms, using two
     * separately started sets; the second set's delay is offset by 180 so it begins as the first
     * ends. Completion fires after the second, about startDelay + 350 ms. Returns without calling
     * completion if the wrapper was not found.
     */
    public void titleBounceAnimation(long startDelay, final Runnable completion) {
        if (mTitleLayout == null) return;

        List<Animator> animators = new ArrayList<>();
        Animator scaleUpY = GlobalAnimator.getObjectAnimator(mTitleLayout, GlobalAnimator.Property.SCALE_Y, 1.12f);
        Animator scaleUpX = GlobalAnimator.getObjectAnimator(mTitleLayout, GlobalAnimator.Property.SCALE_X, 1.12f);

        scaleUpY.setDuration(180);
        scaleUpX.setDuration(180);

        animators.add(scaleUpY);
        animators.add(scaleUpX);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setStartDelay(startDelay);
        animatorSet.start();

        List<Animator> animators2 = new ArrayList<>();
        Animator scaleDownY = GlobalAnimator.getObjectAnimator(mTitleLayout, GlobalAnimator.Property.SCALE_Y, 1);
        Animator scaleDownX = GlobalAnimator.getObjectAnimator(mTitleLayout, GlobalAnimator.Property.SCALE_X, 1);

        scaleDownY.setDuration(170);
        scaleDownX.setDuration(170);

        animators2.add(scaleDownY);
        animators2.add(scaleDownX);

        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.playTogether(animators2);
        animatorSet2.setStartDelay(startDelay + 180);
        animatorSet2.start();

        animatorSet2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (completion != null) {
                    completion.run();
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // Lets children, such as the wrapper scaled to 1.12, draw past their bounds without being
        // clipped by this layout.
        setClipChildren(false);

        // Matches each child by both class and resource id; fields with no matching child stay
        // null, and the init methods' null checks then skip them.
        UIUtil.enumerateChild(this, (childView, id) -> {
            if (childView instanceof RefConstraintLayout &&
                    id == GlobalResource.getId("id", "subscription_premium_title_wrap")) {
                mTitleLayout = (RefConstraintLayout) childView;
            }
            else if (childView instanceof ImageView &&
                    id == GlobalResource.getId("id", "subscription_premium_icon")) {
                mIconView = (ImageView) childView;
            }
            else if (childView instanceof SingleLineTextView &&
                    id == GlobalResource.getId("id", "subscription_premium_title")) {
                mTitle = (SingleLineTextView) childView;
            }
            else if (childView instanceof SingleLineTextView &&
                    id == GlobalResource.getId("id", "subscription_premium_desc_primary")) {
                mPrimaryDesc = (SingleLineTextView) childView;
            }
            else if (childView instanceof SingleLineTextView &&
                    id == GlobalResource.getId("id", "subscription_premium_desc_secondary")) {
                mSecondaryDesc = (SingleLineTextView) childView;
            }
            else if (childView instanceof SingleLineTextView &&
                    id == GlobalResource.getId("id", "subscription_premium_desc_third")) {
                mThirdDesc = (SingleLineTextView) childView;
            }
        });

        // Deferred to a later UI-thread pass so getWidth() returns a laid-out width; at this point
        // it would still be 0. The width refresh runs last because it measures the texts the init
        // steps assign.
        post(() -> {
            initTitleLayout();
            initPrimaryDescription();
            initSecondaryDescription();
            initThirdDescription();
            refreshPrimarySecondaryTextWidth();
        });
    }

}
