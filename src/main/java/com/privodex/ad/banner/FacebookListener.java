/*
 * NativeAdsManager listener for one AdNativeSmallBanner. Error and loaded callbacks are wrapped in
 * FacebookErrorTask and FacebookLoadedTask and handed to GlobalThread.runAsyncOnMain, so the
 * banner never runs directly inside the SDK callback.
 */
package com.privodex.ad.banner;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.privodex.global.GlobalThread;

class FacebookListener implements NativeAdsManager.Listener {
    final AdNativeSmallBanner banner;

    FacebookListener(AdNativeSmallBanner banner) {
        this.banner = banner;
    }

    @Override public void onAdError(final AdError adError) {
        GlobalThread.runAsyncOnMain(new FacebookErrorTask(this, adError));
    }

    @Override public void onAdsLoaded() {
        GlobalThread.runAsyncOnMain(new FacebookLoadedTask(this));
    }
}
