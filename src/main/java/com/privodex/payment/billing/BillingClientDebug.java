package com.privodex.payment.billing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privodex.app.AppThread;
import com.privodex.lang.time.Time;

import java.util.List;

/**
 * Billing Client Debug
 * 
 */
public class BillingClientDebug extends BillingClient {

    //////////////////////////////////////////////////
    //
    // CONNECT

    /**
     * Check if it is ready or not.
     *
     * @param context Context.
     * @returns True for ready, false for not ready.
     */
    @Override
    public boolean isReady(Context context) {

        // Always reports ready, whatever the context.
        return true;
    }

    /**
     * Initiates the connection to a Billing service.
     */
    @Override
    public void startConnection(Context context) {

        // Without a listener there is nothing to report, so no task is scheduled.
        if (mConnectionListener != null) {

            // Reports success after a delay of 1.0 rather than inside startConnection.
            AppThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    mConnectionListener.onConnectionFinished();
                }
            }, 1.0f);
        }

    }

    /**
     * Close the connection to the Billing service.
     */
    @Override
    public void stopConnection(Context context) {}

    //////////////////////////////////////////////////
    //
    // LOAD PRODUCT

    /**
     * Does nothing in debug mode.
     *
     * @param productIds List of product IDs to load.
     * @param productType Billing category type.
     * @see BillingType;
     */
    @Override
    public void loadProducts(List<String> productIds, BillingType productType) {}

    //////////////////////////////////////////////////
    //
    // PURCHASE

    /**
     * Initiate the billing flow for an in-app purchase or subscription.
     *
     * @param activity Activity.
     * @param productId Product ID to purchase.
     * @param listener Event listener.
     */
    @Override
    public int purchase(Activity activity, String productId, BillingEvent.OnEventListener listener) {

        // The index is consumed even when no listener is given and no event follows.
        int newPurchasingIndex = super.purchase(activity, productId, listener);

        if (listener != null) {

            final View view = activity.getWindow().getDecorView();

            // The overlay and the success event both depend on the decor view being a ViewGroup;
            // otherwise the listener is never called.
            if (view instanceof ViewGroup) {

                final ViewGroup viewGroup = (ViewGroup) view;
                final TextView textView = new TextView(view.getContext());

                textView.setMaxLines(5);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(Color.WHITE);
                textView.setText("TEST PURCHASE MODE :: LOADING... 3\n\n| PRODUCT ID |\n" + productId);
                textView.setBackgroundColor(Color.argb(0.5f, 0, 0, 0));

                viewGroup.addView(textView);

                // The countdown text goes 3, 2, 1 at delays 0, 1 and 2, and the result comes at
                // delay 3.
                AppThread.runAsync(() -> {

                    textView.setText("TEST PURCHASE MODE :: LOADING... 2\n\n| PRODUCT ID |\n" + productId);

                }, 1);

                AppThread.runAsync(() -> {

                    textView.setText("TEST PURCHASE MODE :: LOADING... 1\n\n| PRODUCT ID |\n" + productId);

                }, 2);

                AppThread.runAsync(() -> {

                    // The event carries the same index this method returns, so the caller can
                    // match them.
                    listener.onEvent(BillingEvent.successEvent(productId, newPurchasingIndex,
                            Time.now(), null));

                    // The overlay is removed only after the listener has run.
                    viewGroup.removeView(textView);

                }, 3);
            }

        }

        return newPurchasingIndex;
    }
}
