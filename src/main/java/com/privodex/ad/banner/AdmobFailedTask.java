/*
 * Runnable that carries an AdMob error code and passes it to the banner's onAdmobAdFailedToLoad,
 * printing any exception it throws.
 */
package com.privodex.ad.banner;

class AdmobFailedTask implements Runnable {
    final AdmobListener listener;
    final int errorCode;

    AdmobFailedTask(AdmobListener listener, int errorCode) {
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
