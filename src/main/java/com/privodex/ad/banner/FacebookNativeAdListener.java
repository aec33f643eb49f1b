/*
 * Forwards Facebook native ad results to AdNativeMediumBanner: errors go to onFacebookAdError,
 * which falls back to the next ad id, and loads go to onFacebookAdLoaded. Both are dropped once
 * the banner's release flag is set, and exceptions from the banner are printed and swallowed.
 * Media, click and impression events are only logged. Unlike the AdMob listeners, these calls run
 * on the delivering thread without being posted to the main thread.
 */
package com.privodex.ad.banner;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;

class FacebookNativeAdListener implements NativeAdListener {

    final AdNativeMediumBanner banner;

    FacebookNativeAdListener(AdNativeMediumBanner banner) {
        this.banner = banner;
    }

    @Override
    public void onMediaDownloaded(Ad ad) {
        Log.i("JBCInAppAdMainView", "onMediaDownloaded");
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.i("JBCInAppAdMainView", "onAdError release : " + banner.release);
        // A released banner has already freed its ads, so a late error must not trigger a reload.
        if (!banner.release) {
            try {
                banner.onFacebookAdError(adError);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Log.i("JBCInAppAdMainView", "onAdLoaded release : " + banner.release);
        // The same release check keeps a late load from touching a released banner.
        if (!banner.release) {
            try {
                banner.onFacebookAdLoaded();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        Log.i("JBCInAppAdMainView", "onAdClicked");
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        Log.i("JBCInAppAdMainView", "onLoggingImpression");
    }

}
