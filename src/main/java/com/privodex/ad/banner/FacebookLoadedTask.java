/*
 * Runnable posted by FacebookListener that calls onFacebookAdLoaded on the listener's banner,
 * catching and printing any exception.
 */
package com.privodex.ad.banner;

class FacebookLoadedTask implements Runnable {
    final FacebookListener listener;

    FacebookLoadedTask(FacebookListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            listener.banner.onFacebookAdLoaded();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
