/*
 * Extends the library's square subscription banner layout, forwarding every constructor unchanged
 * and overriding two hooks: how the banner slides vertically and which drawable name it reports
 * for its gradation.
 */
package com.privodex.Moldiv.payment.subscription;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;

import com.privodex.GlobalAnimator;

public class SubscriptionSquareBannerLayout extends com.privodex.payment.subscription.banner.SubscriptionSquareBannerLayout {

    // #################################################################################################
    // Constructor
    // #################################################################################################

    public SubscriptionSquareBannerLayout(Context context) {
        super(context);
    }

    public SubscriptionSquareBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionSquareBannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // #################################################################################################
    // Override
    // #################################################################################################

    @Override
    public void animateTranslationY(boolean backInOut, int offset, long duration) {

        // Each call builds a new animator on this view from one translationY holder that
        // GlobalAnimator makes from offset, applies duration and starts it at once; backInOut is
        // not read in this override, and an animator from an earlier call is not cancelled here.
        Animator animator = GlobalAnimator.getObjectAnimator(this,
                new PropertyValuesHolder[]{GlobalAnimator.getTranslationYHolder(offset)});

        animator.setDuration(duration);
        animator.start();
    }

    @Override
    public String getGradationDrawableName() {
        // The same fixed name is returned on every call; how it is resolved is left to the
        // superclass.
        return "subscription_banner_gradation";
    }
}
