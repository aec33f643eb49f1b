/*
 * Extends the library's square subscription banner text contents, forwarding all three
 * constructors and changing only the title text size.
 */
package com.privodex.Moldiv.payment.subscription;

import android.content.Context;
import android.util.AttributeSet;

public class SubscriptionSquareBannerTextContents extends com.privodex.payment.subscription.banner.SubscriptionSquareBannerTextContents {

    // #################################################################################################
    // Constructor
    // #################################################################################################

    public SubscriptionSquareBannerTextContents(Context context) {
        super(context);
    }

    public SubscriptionSquareBannerTextContents(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionSquareBannerTextContents(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // #################################################################################################
    // Override
    // #################################################################################################

    @Override
    public float getTitleTextSize() {
        // Constant 17 on every call, returned as a raw float; any unit conversion is up to the
        // superclass that reads it.
        return 17;
    }
}
