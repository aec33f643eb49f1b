/*
 * Runnable posted by AdmobListener that calls onAdmobAdLoaded on the listener's banner, catching
 * and printing any exception.
 */
package com.privodex.ad.banner;

class AdmobLoadedTask implements Runnable {
    final AdmobListener listener;

    AdmobLoadedTask(AdmobListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            listener.banner.onAdmobAdLoaded();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
