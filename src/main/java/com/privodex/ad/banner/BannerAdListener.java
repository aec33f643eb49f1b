/*
 * Relays AdMob banner events to an AdNormalSmallBanner. Load failures are posted to the main
 * thread so the banner can try its next ad id, and a successful load makes the banner's background
 * view visible.
 */
package com.privodex.ad.banner;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.privodex.global.GlobalThread;

class BannerAdListener extends AdListener {
    final AdNormalSmallBanner banner;

    BannerAdListener(AdNormalSmallBanner banner) {
        this.banner = banner;
    }

    @Override
    public void onAdFailedToLoad(final int errorCode) {
        GlobalThread.runAsyncOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    banner.onAdmobAdFailedToLoad(errorCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onAdLoaded() {
        // Assumes the banner's background view has been set by the time a load succeeds.
        banner.adBannerBackgroundView.setVisibility(View.VISIBLE);
    }
}
