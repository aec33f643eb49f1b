package com.privodex.payment.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.privodex.lang.OptionMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Billing Client.
 * 
 */
public abstract class BillingClient {

    /**
     * Purchasing index.
     */
    protected int mPurchasingIndex = 0;
    
    /**
     * Connection listener.
     * 
     */
    protected OnConnectionListener mConnectionListener;

    /**
     * Load product listener.
     * 
     */
    protected OnLoadProductListener mLoadProductListener;

    /**
     * Purchase listener.
     * 
     */
    protected OnPurchaseListener mPurchaseListener;

    /**
     * Expired listener.
     * 
     */
    protected List<OnExpiredListener> mExpiredListenerList;

    //////////////////////////////////////////////////
    //
    // CONNECT

    /**
     * Check if it is ready or not.
     *
     * @param context Context.
     * @returns True for ready, false for not ready.
     */
    public abstract boolean isReady(Context context);

    /**
     * Initialize the connection to the Billing service.
     */
    public abstract void startConnection(Context context);

    /**
     * Close the connection to the Billing service.
     */
    public abstract void stopConnection(Context context);

    /**
     * Set connection listener.
     */
    public void setOnConnectionListener(OnConnectionListener mConnectionListener) {

        // Only one connection listener is kept; setting a new one replaces the old one.
        this.mConnectionListener = mConnectionListener;
    }

    //////////////////////////////////////////////////
    //
    // LOAD PRODUCT

    /**
     * Loads the data of given products.
     * 
     * @param productIds List of product IDs to load.
     * @param billingType Billing category type.
     * @see BillingType;
     */
    public abstract void loadProducts(List<String> productIds, BillingType billingType);

    /**
     * Set load product listener.
     * 
     */
    public void setOnLoadProductListener(OnLoadProductListener loadProductListener) {

        mLoadProductListener = loadProductListener;
    }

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
    public int purchase(Activity activity, String productId, @Nullable BillingEvent.OnEventListener listener) {

        // Pre-increment, so the first purchase gets index 1. Subclasses call this to get the index
        // they return and pass along with their events.
        return ++mPurchasingIndex;
    };

    /**
     * Restore previously purchased products.
     * 
     * @param activity Activity.
     * @param listener Event listener.
     */
    public void restore(Activity activity, @Nullable BillingEvent.OnEventListener listener) {};

    /**
     * Set purchase listener.
     * 
     * @param purchaseListener OnPurchaseListener.
     */
    public void setOnPurchaseListener(OnPurchaseListener purchaseListener) {

        mPurchaseListener = purchaseListener;
    }

    //////////////////////////////////////////////////
    //
    // EXPIRED

    public void addOnExpiredListener(OnExpiredListener onExpiredListener) {

        // The list is created on first add, which is why remove and performExpiredList must handle
        // a null list.
        if (mExpiredListenerList == null) {

            mExpiredListenerList = new ArrayList<>();
        }

        // Duplicates are not checked; a listener added twice is called twice, and one remove takes
        // out only one entry.
        mExpiredListenerList.add(onExpiredListener);
    }

    public void removeOnExpiredListener(OnExpiredListener onExpiredListener) {

        if (mExpiredListenerList == null) return;

        mExpiredListenerList.remove(onExpiredListener);
    }

    public void performExpiredList(boolean isSubs, boolean isSale) {

        // Listeners fire only for a subscription that is not a sale; every other combination does
        // nothing.
        if (mExpiredListenerList != null && isSubs && !isSale) {

            // Listeners must not add or remove expired listeners from inside the callback, because
            // the list is being iterated.
            for (OnExpiredListener listener : mExpiredListenerList) {

                listener.onExpiredListener();
            }
        }
    }

    //////////////////////////////////////////////////
    //
    // INTERFACE

    public interface OnPurchaseListener {

        void onPurchaseCompletion(ArrayList<String> pStatus,
                                  boolean isSubs, boolean isSale);

        void onPurchaseFailure(String productId,
                               int type, OptionMap options);
    }

    public interface OnLoadProductListener {

        void onLoadProduct(Object productInfoMap);
    }

    public interface OnConnectionListener {

        void onConnectionFinished();

        void onConnectionDisconnected();

        void onConnectionFailed();
    }

    public interface OnExpiredListener {

        void onExpiredListener();
    }

}
