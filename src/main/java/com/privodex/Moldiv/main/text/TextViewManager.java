/*
 * Adds a subscription banner to the shared text editing manager, tied to premium labels and built
 * only while the function key from getInAppKey is not owned. initLayout builds the banner hidden
 * and detached. tabIconClick attaches it when the label tab opens and detaches it when another tab
 * opens with a premium label chosen. onTabEvent animates it in, pops it or hides it as label
 * choices change. The shownInAppBanner flag records whether the show animation has run, and each
 * path that removes or hides the banner clears it.
 */
package com.privodex.Moldiv.main.text;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.payment.subscription.banner.SubscriptionBannerLayout;

import java.util.HashMap;

public class TextViewManager extends com.privodex.function.text.TextViewManager {

    // In App Banner
    private boolean shownInAppBanner;
    /**
     * Stays null when the key is already owned at layout time, so every use checks for null; a
     * non-null parent means it is attached to this layout.
     */
    private SubscriptionBannerLayout subscriptionBannerLayout;

    public TextViewManager(Context context, EventListener eventListener) {
        super(context, eventListener);
    }

    /**
     * Only the width and height of this rect are used, both converted through
     * GlobalResource.getPxInt from 203 and 52, to size the banner's layout params.
     */
    private Rect getInAppBannerReferenceRect() {
        return new Rect(0, 0, GlobalResource.getPxInt(203), GlobalResource.getPxInt(52));
    }

    private String getInAppKey() {
        return "moldiv.iap003.background";
    }

    @Override
    public void inAppBannerClicked() {
        ((TextLabelLayout) labelLayout).resetLabel();

        // Remove
        removeView(subscriptionBannerLayout);
        shownInAppBanner = false;

        // Event
        HashMap<String, Object> eventData = new HashMap<>();
        eventData.put("InAppBanner", "");
        eventListener.onTextManagerEvent(this, eventData);
    }

    @Override
    public void inAppBannerClosed() {
        // Acts only while the banner is attached, so a close after it was already removed leaves
        // the label and the flag untouched.
        if (subscriptionBannerLayout != null && subscriptionBannerLayout.getParent() != null) {
            ((TextLabelLayout) labelLayout).resetLabel();

            // Remove
            removeView(subscriptionBannerLayout);
            shownInAppBanner = false;
        }
    }

    @Override
    protected void initLayout(Context context) {
        super.initLayout(context);

        // When the key is owned no banner is built and the field stays null, which the null checks
        // in the other methods handle.
        if(!GlobalPayment.ownedFunctionKey(getInAppKey())) {
            Rect bannerReferenceRect = getInAppBannerReferenceRect();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bannerReferenceRect.width(), bannerReferenceRect.height());
            layoutParams.addRule(RelativeLayout.ABOVE, textBottomLayout.getId());
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            layoutParams.bottomMargin = GlobalResource.getPxInt(10f);

            // Inflated without a parent and left GONE; it joins the view tree only in
            // tabIconClick.
            subscriptionBannerLayout = (SubscriptionBannerLayout)LayoutInflater.from(context).inflate(R.layout.subscription_banner_square, null);
            subscriptionBannerLayout.setLayoutParams(layoutParams);
            subscriptionBannerLayout.setClickable(true);
            subscriptionBannerLayout.setVisibility(GONE);

            subscriptionBannerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    inAppBannerClicked();
                }
            });
        }
    }

    @Override
    public boolean useInAppBanner() {
        // True only when the current label is premium and the purchase is missing.
        return ((TextLabelLayout) labelLayout).isPremiumLabel() && !GlobalPayment.ownedFunctionKey(getInAppKey());
    }

    @Override
    public void tabIconClick(View view) {
        super.tabIconClick(view);

        if (textTabMenu == TabMenuType.LABEL) {
            if (!GlobalPayment.ownedFunctionKey(getInAppKey())) {
                // The parent check stops a repeated label tab click from adding a view that
                // already has a parent, which Android rejects with an exception.
                if (subscriptionBannerLayout != null && subscriptionBannerLayout.getParent() == null) {
                    addView(subscriptionBannerLayout);
                }
            }
        }  else if (textTabMenu != TabMenuType.LABEL){
            // Leaving the label tab with a premium label detaches the banner if attached, then
            // resets the label even when the banner was already detached.
            if (useInAppBanner()) {
                if (subscriptionBannerLayout != null && subscriptionBannerLayout.getParent() != null) {
                    removeView(subscriptionBannerLayout);
                    shownInAppBanner = false;

                    subscriptionBannerLayout.hideAnimation();
                }

                ((TextLabelLayout) labelLayout).resetLabel();
            }
        }
    }

    @Override
    public void onTabEvent(HashMap<String, Object> eventData) {
        super.onTabEvent(eventData);

        // Only label type changes matter here: the first premium pick plays showAnimation and sets
        // the flag, another premium pick while shown plays a pop, and a non-premium pick after one
        // was shown plays hideAnimation.
        if (eventData.containsKey("Label_Type")) {
            if (useInAppBanner() && subscriptionBannerLayout != null) {
                if (!shownInAppBanner) {
                    shownInAppBanner = useInAppBanner();

                    subscriptionBannerLayout.showAnimation();
                } else if (((TextLabelLayout) labelLayout).isPremiumLabel()) {
                    subscriptionBannerLayout.animatePopWithCompletion(null);
                }
            } else if (shownInAppBanner) {
                if (subscriptionBannerLayout != null) {
                    shownInAppBanner = false;

                    subscriptionBannerLayout.hideAnimation();
                }
            }
        }
    }

    @Override
    public void release() {
        // The banner is detached before its reference is dropped, and super.release runs last,
        // after this class's own cleanup.
        if (subscriptionBannerLayout != null && subscriptionBannerLayout.getParent() != null) {
            removeView(subscriptionBannerLayout);
        }
        subscriptionBannerLayout = null;

        super.release();
    }
}
