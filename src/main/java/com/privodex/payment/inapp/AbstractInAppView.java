/*
 * Base for in-app purchase views placed inside a layout. Each newly built instance becomes the
 * static shared view. Subclasses supply present and purchase, and closing or buying is reported
 * through a single listener. release detaches the listener from the shared view and clears the
 * static reference before running the completion.
 */
package com.privodex.payment.inapp;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.HashMap;

public abstract class AbstractInAppView extends RelativeLayout {

    /**
     * Holds the most recently constructed instance; each constructor overwrites it, and only
     * release clears it.
     */
    private static AbstractInAppView sharedInAppView;

    private static Class staticInAppViewClass;

    public static AbstractInAppView getSharedInAppView() {
        return sharedInAppView;
    }

    protected String inAppKey;
    protected String accessPoint;
    protected OnInAppViewListener inAppViewListener;

    public AbstractInAppView(Context context) {
        super(context);

        sharedInAppView = this;
    }

    public String getInAppKey() {
        return inAppKey;
    }

    public String getAccessPoint() {
        return accessPoint;
    }

    public abstract void present(ViewGroup topView,
                                 HashMap<String, String> params,
                                 Runnable initDone);

    public abstract void purchase();

    public abstract void purchase(String productKey);

    /**
     * Always returns true, so the back press counts as handled even when no listener is set.
     */
    public boolean onBackPressed() {

        if (inAppViewListener != null) {
            inAppViewListener.onInAppViewClosed(this);
        }

        return true;
    }

    public void release(Runnable completion) {

        // Acts on the shared view, not on this instance: if a newer view was built since, the
        // newer one loses its listener, while this one keeps its own.
        if (sharedInAppView != null) {
            sharedInAppView.setOnInAppViewListener(null);
        }
        sharedInAppView = null;

        if (completion != null) {
            completion.run();
        }
    }

    public void setInAppKey(String inAppKey) {
        this.inAppKey = inAppKey;
    }

    public void setAccessPoint(String accessPoint) {
        this.accessPoint = accessPoint;
    }

    public void setOnInAppViewListener(OnInAppViewListener inAppViewListener) {
        this.inAppViewListener = inAppViewListener;
    }

    public static interface OnInAppViewListener {

        void onInAppViewClosed(AbstractInAppView inAppView);

        void onInAppViewPurchased(AbstractInAppView inAppView,
                                  String productKey);
    }

}
