/*
 * Billing backend that bypasses the store: the lifecycle and price methods are no-ops, purchase
 * marks the key owned and reports success immediately, and register clears InAppService state.
 */
package com.privodex.inapp.billing;

import android.content.Context;

import com.pelratec.control.app.ControlApplication;
import com.privodex.inapp.InAppService;

public class InAppBillingDebug extends InAppBilling {

    @Override
    public void bindService(Context context) {

    }
    @Override
    public void unbindService(Context context) {

    }

    @Override
    public void syncPriceString(String[] keys) {

    }

    @Override
    public void startService(Context context) {
    }
    @Override
    public void resumeService(Context context) {

    }
    @Override
    public void pauseService(Context context) {

    }
    @Override
    public void stopService(Context context) {
    }

    @Override
    public void purchase(String key, final OnPurchaseListener onPurchaseListener) {
        // The listener must not be null; success is reported synchronously on the caller's thread.
        InAppService.setOwned(true, key);

        onPurchaseListener.onPurchaseComplete(key);
    }

    @Override
    public void register(ControlApplication sharedApplication, String publicKey) {
        InAppService.clear();
    }

}
