/*
 * Carries an AdMob load-failure code onto the main thread and hands it to the banner's
 * onAdmobAdFailedToLoad. Exceptions from that call are printed rather than propagated.
 */
package com.privodex.ad.banner;

class AdmobAdFailedRunnable implements Runnable {

    final AdmobAdListener listener;
    final int errorCode;

    AdmobAdFailedRunnable(AdmobAdListener listener, int errorCode) {
        this.listener = listener;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        try {
            listener.banner.onAdmobAdFailedToLoad(errorCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
