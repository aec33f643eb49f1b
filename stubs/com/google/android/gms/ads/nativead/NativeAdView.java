// Stand-in for an ad service (Google Mobile Ads): no ad is ever served; only the members this project calls.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View iconView, headlineView, bodyView, callToActionView;

    public NativeAdView(Context context) { super(context); }
    public void setIconView(View v) { iconView = v; }
    public void setHeadlineView(View v) { headlineView = v; }
    public void setBodyView(View v) { bodyView = v; }
    public void setCallToActionView(View v) { callToActionView = v; }
    public void setMediaView(MediaView v) {}
    public void setNativeAd(NativeAd ad) {}
    public View getIconView() { return iconView; }
    public View getHeadlineView() { return headlineView; }
    public View getBodyView() { return bodyView; }
    public View getCallToActionView() { return callToActionView; }
    /**
     * These four getters always return null in this stub, while the ad SDK returns whatever view
     * its matching setter registered.
     */
    public View getPriceView() { return null; }
    public View getStoreView() { return null; }
    public View getStarRatingView() { return null; }
    public View getAdvertiserView() { return null; }
    public void destroy() {}
}
