/*
 * AdMob AdListener bound to one AdNativeSmallBanner. Both callbacks are wrapped in task objects
 * and handed to GlobalThread.runAsyncOnMain instead of calling the banner inside the callback.
 */
package com.privodex.ad.banner;

import com.google.android.gms.ads.AdListener;
import com.privodex.global.GlobalThread;

class AdmobListener extends AdListener {
    final AdNativeSmallBanner banner;

    AdmobListener(AdNativeSmallBanner banner) {
        this.banner = banner;
    }

    @Override
    public void onAdFailedToLoad(final int errorCode) {
        GlobalThread.runAsyncOnMain(new AdmobFailedTask(this, errorCode));
    }

    @Override
    public void onAdLoaded() {
        GlobalThread.runAsyncOnMain(new AdmobLoadedTask(this));
    }
}
