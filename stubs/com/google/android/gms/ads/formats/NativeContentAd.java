// Stand-in for an ad service (Google Mobile Ads): no ad is ever served; only the members this project calls.
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd extends NativeAd {
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public abstract Image getLogo();
}
