/*
 * Runnable that keeps the AdError from a failed Facebook load and gives it to the banner's
 * onFacebookAdError, printing any exception instead of rethrowing it.
 */
package com.privodex.ad.banner;

import com.facebook.ads.AdError;

class FacebookErrorTask implements Runnable {
    final FacebookListener listener;
    final AdError adError;

    FacebookErrorTask(FacebookListener listener, AdError adError) {
        this.listener = listener;
        this.adError = adError;
    }

    @Override
    public void run() {
        try {
            listener.banner.onFacebookAdError(adError);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
