/*
 * Static accessors for GlobalPayment's shared success and error strings, plus a helper that shows
 * the success dialog. The register methods overwrite the GlobalPayment fields directly, so later
 * reads through either class return the new text.
 */
package com.privodex;

import com.privodex.app.AppThread;

/**
 * Add support class for GlobalPayment.
 */

public class GlobalPaymentAddSupport {
    public static String defaultPurchaseSuccessTitle() {
        return GlobalPayment.staticSuccessTitle;
    }
    public static String defaultPurchaseSuccessMessage() {
        return GlobalPayment.staticSuccessMessage;
    }
    public static String defaultPurchaseErrorMessage() {
        return GlobalPayment.staticErrorMessage;
    }

    public static void registerDefaultPurchaseSuccessTitle(String string) {
        GlobalPayment.staticSuccessTitle = string;
    }
    public static void registerDefaultPurchaseSuccessMessage(String string) {
        GlobalPayment.staticSuccessMessage = string;
    }
    public static void registerDefaultPurchaseErrorMessage(String string) {
        GlobalPayment.staticErrorMessage = string;
    }

    /**
     * Returns at once; the dialog is posted to the main thread using the current success title and
     * message and the "ok" resource label. okCompletion may be null and runs only when the button
     * is pressed.
     */
    public static void showPurchaseDialog(final Runnable okCompletion) {
        AppThread.runAsyncOnMain(new Runnable() {
            @Override
            public void run() {
                GlobalControl.showPositiveDialog(GlobalPaymentAddSupport.defaultPurchaseSuccessTitle(),
                                                 GlobalPaymentAddSupport.defaultPurchaseSuccessMessage(),
                                                 GlobalResource.getString("ok"),
                                                 new Runnable() {
                    @Override
                    public void run() {
                        if (okCompletion != null) {
                            okCompletion.run();
                        }
                    }
                });
            }
        });
    }
}
