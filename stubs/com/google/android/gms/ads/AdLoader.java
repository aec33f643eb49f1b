// Stand-in for an ad service (Google Mobile Ads): no ad is ever served; only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;

public class AdLoader {
    /**
     * In this stub loadAd does nothing, unlike Google Mobile Ads, where it requests ads and calls
     * the builder's listeners.
     */
    public void loadAd(AdRequest request) {}

    public static class Builder {
        public Builder(Context context, String adUnitId) {}
        public Builder forNativeAd(com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener l) { return this; }
        public Builder forUnifiedNativeAd(com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener l) { return this; }
        public Builder forAppInstallAd(com.google.android.gms.ads.formats.NativeAppInstallAd.OnAppInstallAdLoadedListener l) { return this; }
        public Builder forContentAd(com.google.android.gms.ads.formats.NativeContentAd.OnContentAdLoadedListener l) { return this; }
        public Builder withAdListener(AdListener l) { return this; }
        public Builder withNativeAdOptions(com.google.android.gms.ads.nativead.NativeAdOptions o) { return this; }
        public Builder withNativeAdOptions(com.google.android.gms.ads.formats.NativeAdOptions o) { return this; }
        public AdLoader build() { return new AdLoader(); }
    }
}
