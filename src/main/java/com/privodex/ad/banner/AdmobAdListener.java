/*
 * AdMob load listener for AdNativeMediumBanner. Each failure is logged and then posted to the main
 * thread as an AdmobAdFailedRunnable, which reaches the banner through this listener's banner
 * field, so the fallback to the next ad id runs on the UI thread.
 */
package com.privodex.ad.banner;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.privodex.global.GlobalThread;

class AdmobAdListener extends AdListener {

    final AdNativeMediumBanner banner;

    AdmobAdListener(AdNativeMediumBanner banner) {
        this.banner = banner;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Handle the failure by logging, altering the UI, etc.
        Log.i("JBCInAppAdMainView", "AdMob adLoader onAdFailedToLoad:" + errorCode);

        GlobalThread.runAsyncOnMain(new AdmobAdFailedRunnable(this, errorCode));
    }
}
