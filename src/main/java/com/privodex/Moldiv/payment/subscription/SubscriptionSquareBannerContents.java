/*
 * Extends the library's square subscription banner contents view without changing behavior; its
 * three constructors forward straight to the matching superclass constructors, so it can be built
 * in code or inflated with attributes and a default style.
 */
package com.privodex.Moldiv.payment.subscription;

import android.content.Context;
import android.util.AttributeSet;

public class SubscriptionSquareBannerContents extends com.privodex.payment.subscription.banner.SubscriptionSquareBannerContents {

    // #################################################################################################
    // Constructor
    // #################################################################################################

    public SubscriptionSquareBannerContents(Context context) {
        super(context);
    }

    public SubscriptionSquareBannerContents(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionSquareBannerContents(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
