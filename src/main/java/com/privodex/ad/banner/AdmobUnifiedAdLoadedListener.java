/*
 * Receives a loaded AdMob unified native ad and posts it to the main thread in an
 * AdmobUnifiedAdLoadedRunnable. The banner therefore inflates and adds the ad view on the UI
 * thread rather than on the thread that delivered the callback.
 */
package com.privodex.ad.banner;

import android.util.Log;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.privodex.global.GlobalThread;

class AdmobUnifiedAdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

    final AdNativeMediumBanner banner;

    AdmobUnifiedAdLoadedListener(AdNativeMediumBanner banner) {
        this.banner = banner;
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

        Log.i("JBCInAppAdMainView", "AdMob adLoader onUnifiedNativeAdLoaded");

        GlobalThread.runAsyncOnMain(new AdmobUnifiedAdLoadedRunnable(this, unifiedNativeAd));
    }

}
