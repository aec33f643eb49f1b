/*
 * Main-thread task that passes a loaded unified native ad to the banner held by its listener.
 * Exceptions from inflating or binding the ad are printed and swallowed so they do not escape the
 * posted task.
 */
package com.privodex.ad.banner;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

class AdmobUnifiedAdLoadedRunnable implements Runnable {

    final AdmobUnifiedAdLoadedListener listener;
    final UnifiedNativeAd unifiedNativeAd;

    AdmobUnifiedAdLoadedRunnable(AdmobUnifiedAdLoadedListener listener, UnifiedNativeAd unifiedNativeAd) {
        this.listener = listener;
        this.unifiedNativeAd = unifiedNativeAd;
    }

    @Override
    public void run() {
        try {
            listener.banner.onAdmobUnifiedAdLoaded(unifiedNativeAd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
