/*
 * Connects to Google Play Billing, caches product details, launches purchase flows, acknowledges
 * purchases and syncs or restores owned state in GlobalPayment. startConnection builds the Play
 * client with this object as both its purchase listener and its connection-state listener.
 * onBillingSetupFinished then queries in-app and subscription purchases in parallel and reports
 * through onBillingEvented once both categories finish. loadProducts must fill mDetailsMap before
 * purchase can launch a flow, and purchase stores the key and listener that onPurchasesUpdated
 * later reports to on the main thread. restore runs its own pair of queries plus a background
 * waiter that posts one result event.
 */
package com.privodex.payment.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privodex.GlobalPayment;
import com.privodex.app.AppThread;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * {@code BillingClientGoogle} class handles various functionalities related to billing and in-app purchases.
 * It provides methods to establish a connection with Google Play Billing Library, load products, manage purchases, and restore transactions.
 *
 */

public class BillingClientGoogle extends BillingClient implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Product details cached by loadProducts and keyed by product id. purchase needs an entry here
     * to launch a flow, and onPurchasesUpdated reads it to find each product's type.
     */
    private Map<String, ProductDetails> mDetailsMap = new LinkedHashMap<String, ProductDetails>();
    /**
     * Play client, created on the first startConnection call; every other method uses it, so
     * startConnection must run before any of them.
     */
    private com.android.billingclient.api.BillingClient mClient;

    /**
     * Product key of the most recent launched purchase flow, used for cancel and failure events in
     * onPurchasesUpdated.
     */
    private String mEventKey;
    /**
     * Listener passed to the most recent launched purchase flow; performOnEventOnMain delivers
     * events to it.
     */
    private BillingEvent.OnEventListener mEventListener;

    /**
     * Routes a purchase by the product type in its cached details: "inapp" goes to the in-app
     * handler and any other type goes to the subscription handler. The detail comes from
     * mDetailsMap, so only products loaded through loadProducts have one.
     */
    private void handlePurchase(Purchase purchase, ProductDetails detail) {

        if (detail.getProductType().equals("inapp")) {
            handlePurchaseInApp(purchase, detail);
        } else {
            handlePurchaseSubscription(purchase, detail);
        }
    }

    /**
     * Acknowledges a newly bought, unacknowledged item and reports the outcome per product id
     * through performOnEventOnMain. Purchases that are already acknowledged, or still pending,
     * produce no event here. Any other state is reported as failed. Events carry the inherited
     * mPurchasingIndex as it stands when each event is built.
     */
    private void handlePurchaseInApp(Purchase purchase, ProductDetails detail) {

        // Purchase retrieved from BillingClient#queryPurchases or your PurchasesUpdatedListener.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Grant entitlement to the user if the item is not acknowledged.
            if (!purchase.isAcknowledged()) {

                // The purchase token tells Play which purchase to mark as acknowledged.
                AcknowledgePurchaseParams .Builder acknowledgePurchaseParamsBuilder = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken());

                // Acknowledgement is asynchronous, so the success or failure event is sent only
                // from this callback. The caller's listener hears nothing until Play answers.
                mClient.acknowledgePurchase(acknowledgePurchaseParamsBuilder.build(), new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult result) {

                        // The BillingResult travels with the event as its data, so listeners can
                        // inspect the response code.
                        OptionMap optionMap = OptionMap.getMap("result", result);

                        // Grant entitlement to the user. and end the loading state.
                        if (result.getResponseCode() == 0) {

                            // One purchase can cover several product ids, so one success event is
                            // sent per id. Each event is stamped with the purchase time Play
                            // recorded, not the time of acknowledgement.
                            for (String key : purchase.getProducts()) {
                                performOnEventOnMain(BillingEvent.successEvent(key, mPurchasingIndex, Time.valueMillisOf(purchase.getPurchaseTime()), optionMap));
                            }
                        }

                        // If it cannot grant entitlement to the user. and end the loading state.
                        else {
                            // Any response code other than 0 (OK in the Play library) gives each
                            // product id a failed event.
                            for (String key : purchase.getProducts()) {
                                performOnEventOnMain(BillingEvent.failedEvent(key, mPurchasingIndex, optionMap));
                            }
                        }
                    }
                });
            }

        }

        // Neither purchased nor pending: report a failure.
        else if (purchase.getPurchaseState() != Purchase.PurchaseState.PENDING) {
            // Here the Purchase itself becomes the event data, since there is no BillingResult to
            // attach.
            OptionMap optionMap = OptionMap.getMap("result", purchase);
            for (String key : purchase.getProducts()) {
                performOnEventOnMain(BillingEvent.failedEvent(key, mPurchasingIndex, optionMap));
            }
        }
    }

    /**
     * Runs the same steps as handlePurchaseInApp for subscription products. It acknowledges a
     * purchased, unacknowledged subscription and sends one event per product id from the
     * acknowledgement callback. It stays silent for pending or already acknowledged purchases and
     * reports any other state as failed.
     */
    private void handlePurchaseSubscription(Purchase purchase, ProductDetails detail) {

        // Purchase retrieved from BillingClient#queryPurchases or your PurchasesUpdatedListener.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Grant entitlement to the user if the item is not acknowledged.
            if (!purchase.isAcknowledged()) {

                AcknowledgePurchaseParams .Builder acknowledgePurchaseParamsBuilder = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken());

                // The success or failure event for the subscription is sent only after Play
                // answers this acknowledgement.
                mClient.acknowledgePurchase(acknowledgePurchaseParamsBuilder.build(), new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult result) {

                        OptionMap optionMap = OptionMap.getMap("result", result);

                        // Grant entitlement to the user. and end the loading state.
                        if (result.getResponseCode() == 0) {

                            for (String key : purchase.getProducts()) {
                                performOnEventOnMain(BillingEvent.successEvent(key, mPurchasingIndex, Time.valueMillisOf(purchase.getPurchaseTime()), optionMap));
                            }
                        }

                        // If it cannot grant entitlement to the user. and end the loading state.
                        else {
                            for (String key : purchase.getProducts()) {
                                performOnEventOnMain(BillingEvent.failedEvent(key, mPurchasingIndex, optionMap));
                            }
                        }
                    }
                });
            }

        }

        // Neither purchased nor pending: report a failure.
        else if (purchase.getPurchaseState() != Purchase.PurchaseState.PENDING) {
            OptionMap optionMap = OptionMap.getMap("result", purchase);
            for (String key : purchase.getProducts()) {
                performOnEventOnMain(BillingEvent.failedEvent(key, mPurchasingIndex, optionMap));
            }
        }
    }

    /**
     * Posts the event to the main thread through AppThread, so listeners may touch the UI.
     * mEventListener is set only by purchase after a flow launches; until then, events are dropped
     * without notice.
     */
    private void performOnEventOnMain(final BillingEvent event) {

        if (mEventListener != null) {
            AppThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {

                    mEventListener.onEvent(event);
                }
            });
        }
    }

    @Override
    public boolean isReady(Context context) {
        // Delegates to the Play client, so startConnection must already have created mClient; the
        // context argument is not used.
        return mClient.isReady();
    }

    @Override
    public void loadProducts(List<String> productIds, BillingType type) {

        // Builds one query covering all given ids, all with the single product type from
        // type.asProductType(). In-app and subscription ids therefore need separate calls.
        QueryProductDetailsParams.Builder queryProductDetailsParamsBuilder = QueryProductDetailsParams.newBuilder();

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // Each product id becomes one Product entry in the query list.
        for (String key : productIds) {
            QueryProductDetailsParams.Product.Builder productBuilder = QueryProductDetailsParams.Product.newBuilder();

            productBuilder.setProductId(key);
            productBuilder.setProductType(type.asProductType());

            productList.add(productBuilder.build());
        }
        queryProductDetailsParamsBuilder.setProductList(productList);

        mClient.queryProductDetailsAsync(queryProductDetailsParamsBuilder.build(), new ProductDetailsResponseListener() {
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                // The response code is not consulted: any non-null list is cached and forwarded,
                // and a null list leaves the cache unchanged.
                if (productDetailsList != null) {

                    for (int i = 0; i < productDetailsList.size(); i++) {
                        ProductDetails details = productDetailsList.get(i);
                        // A repeated load replaces the earlier details stored for the same product
                        // id.
                        mDetailsMap.put(details.getProductId(), details);

                        if (mLoadProductListener != null) {
                            // The load listener is called once per returned product, on whatever
                            // thread Play delivers the response.
                            mLoadProductListener.onLoadProduct(details);
                        }
                    }
                }
            }
        });
    }

    /**
     * Joins the two purchase-sync queries of onBillingSetupFinished. Each query calls this when
     * its own category completes, passing both flags, so only the call that sees both true
     * reports. For example, if subscriptions finish first, that call sees in-app still false and
     * does nothing; the later in-app call sees both true and reports.
     */
    protected void onBillingEvented(final ArrayList<String> ownedKeys, boolean inAppEvented, boolean subsEvented, boolean isBeforeOwnedPremium) {

        if (inAppEvented && subsEvented) {
            mPurchaseListener.onPurchaseCompletion(ownedKeys, isBeforeOwnedPremium, true);

            // Passes the premium state from before the sync and from after it, so the two can be
            // compared.
            performExpiredList(isBeforeOwnedPremium, GlobalPayment.ownedPremium());
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only notifies the connection listener; no reconnect is attempted here.
        if (mConnectionListener != null) {
            mConnectionListener.onConnectionDisconnected();
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {

        // Captured before any owned state changes, so onBillingEvented can compare premium
        // ownership before and after the sync.
        final boolean beforeOwnedPremium = GlobalPayment.ownedPremium();

        // Shared by both queries; collects the product ids granted in either category and is
        // handed to onBillingEvented.
        final ArrayList<String> ownedKeys = new ArrayList<>();

        // Each flag turns true once its category has counted every configured key as complete;
        // onBillingEvented needs both.
        final AtomicBoolean finishedInAppEvent = new AtomicBoolean();
        final AtomicBoolean finishedSubscriptionEvent = new AtomicBoolean();

        // Sync owned state of the in-app products with the purchases.
        {
            // In app listener
            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType("inapp")
                    .build();
            // Both purchase queries start whatever the setup response code is; only the
            // connection-listener call at the end depends on OK.
            mClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                    // keys is the configured in-app id list. completeKeys counts keys that are
                    // done, and notExistKeys starts with every key and shrinks as purchases match.
                    final List<String> keys = GlobalPayment.productGetInAppKeys();
                    final List<String> completeKeys = new ArrayList<String>();
                    final List<String> notExistKeys = new ArrayList<String>(keys);

                    final Runnable onCompleteEvent = new Runnable() {
                        @Override
                        public void run() {

                            // Completion is decided by count. For example, with keys [a, b] and an
                            // acknowledged purchase of a: a is granted and counted (1 of 2, not
                            // done). Then b, still in notExistKeys, is cleared and counted (2 of
                            // 2), which sets the flag and calls onBillingEvented.
                            finishedInAppEvent.set(completeKeys.size() == keys.size());
                            if (finishedInAppEvent.get()) {
                                onBillingEvented(ownedKeys, finishedInAppEvent.get(), finishedSubscriptionEvent.get(), beforeOwnedPremium);
                            }
                        }
                    };

                    if (purchases != null && purchases.size() > 0) {
                        Gson gson = new GsonBuilder().create();

                        for (Purchase purchase : purchases) {
                            // The purchase JSON is parsed into BillingPurchaseGoogle to read the
                            // product id and purchase time.
                            final BillingPurchaseGoogle billingPurchase = (BillingPurchaseGoogle) gson.fromJson(purchase.getOriginalJson(), BillingPurchaseGoogle.class);

                            // Purchases for ids outside the configured list are skipped and add
                            // nothing to completeKeys.
                            if (keys.contains(billingPurchase.getProductId())) {
                                // if we include this product
                                final String key = billingPurchase.getProductId();
                                // Removing matched ids leaves only keys without a purchase for the
                                // clearing loop below.
                                notExistKeys.remove(key);

                                // An unacknowledged purchase is first cleared, then marked owned
                                // only after Play confirms the acknowledgement. A failed
                                // acknowledgement leaves it cleared but still counts it as
                                // complete, so the total can be reached.
                                if (!purchase.isAcknowledged()) {

                                    // clear product
                                    GlobalPayment.clearOwned(key);
                                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                                            AcknowledgePurchaseParams.newBuilder()
                                                    .setPurchaseToken(purchase.getPurchaseToken())
                                                    .build();
                                    mClient.acknowledgePurchase(
                                            acknowledgePurchaseParams,
                                            new AcknowledgePurchaseResponseListener() {
                                                @Override
                                                public void onAcknowledgePurchaseResponse(BillingResult ackBillingResult) {

                                                    // Grant entitlement to the user. and end the loading state.
                                                    if (ackBillingResult.getResponseCode() == 0) {
                                                        // change owned
                                                        GlobalPayment.changeOwned(true, key, billingPurchase.getPurchaseTime());
                                                        // Both lists are filled only on a successful
                                                        // acknowledgement; the failure branch adds the key
                                                        // to completeKeys alone.
                                                        ownedKeys.add(key);
                                                        completeKeys.add(key);
                                                    }

                                                    // If it cannot grant entitlement to the user. and end the loading state.
                                                    else {
                                                        completeKeys.add(key);
                                                    }

                                                    onCompleteEvent.run();
                                                }
                                            });
                                }

                                // If already acknowledged, make sure to grant entitlement to the user.
                                else {
                                    // change owned
                                    GlobalPayment.changeOwned(true, key, billingPurchase.getPurchaseTime());
                                    ownedKeys.add(key);
                                    completeKeys.add(key);
                                    // An already acknowledged purchase is granted and counted at
                                    // once, without a Play round trip.
                                    onCompleteEvent.run();
                                }

                            }
                        }

                        // Clear the products that have no matching purchase.
                        for (String key : notExistKeys) {
                            // clear product
                            GlobalPayment.clearOwned(key);
                            // A key with no matching purchase counts as complete once its owned
                            // state is cleared.
                            completeKeys.add(key);
                            onCompleteEvent.run();
                        }
                    }
                }
            });
        }

        // Sync owned state of the subscriptions with the purchases.
        {
            // Subscription listener
            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType("subs")
                    .build();
            // Mirrors the in-app query for subscriptions, using the configured subscription keys
            // and the finishedSubscriptionEvent flag.
            mClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                    final List<String> keys = GlobalPayment.productGetSubscriptionKeys();
                    final List<String> completeKeys = new ArrayList<String>();
                    final List<String> notExistKeys = new ArrayList<String>(keys);

                    final Runnable onCompleteEvent = new Runnable() {
                        @Override
                        public void run() {

                            finishedSubscriptionEvent.set(completeKeys.size() == keys.size());
                            if (finishedSubscriptionEvent.get()) {
                                onBillingEvented(ownedKeys, finishedInAppEvent.get(), finishedSubscriptionEvent.get(), beforeOwnedPremium);
                            }
                        }
                    };

                    if (purchases != null && purchases.size() > 0) {
                        Gson gson = new GsonBuilder().create();

                        for (Purchase purchase : purchases) {
                            // Each purchase is compared against every configured subscription key.
                            // The JSON is parsed again on each inner pass, and only the equal key
                            // goes on.
                            for (String checkKey : keys) {

                                final BillingPurchaseGoogle billingPurchase = (BillingPurchaseGoogle) gson.fromJson(purchase.getOriginalJson(), BillingPurchaseGoogle.class);

                                if (checkKey.equals(billingPurchase.getProductId())) {
                                    // if we include this product
                                    final String key = checkKey;
                                    notExistKeys.remove(checkKey);

                                    if (!purchase.isAcknowledged()) {

                                        // clear product
                                        GlobalPayment.clearOwned(key);
                                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                AcknowledgePurchaseParams.newBuilder()
                                                        .setPurchaseToken(purchase.getPurchaseToken())
                                                        .build();
                                        mClient.acknowledgePurchase(
                                                acknowledgePurchaseParams,
                                                new AcknowledgePurchaseResponseListener() {
                                                    @Override
                                                    public void onAcknowledgePurchaseResponse(BillingResult ackBillingResult) {

                                                        // Grant entitlement to the user. and end the loading state.
                                                        if (ackBillingResult.getResponseCode() == 0) {
                                                            // change owned
                                                            GlobalPayment.changeOwned(true, key, billingPurchase.getPurchaseTime());
                                                            ownedKeys.add(key);
                                                            completeKeys.add(key);
                                                        }

                                                        // If it cannot grant entitlement to the user. and end the loading state.
                                                        else {
                                                            completeKeys.add(key);
                                                        }

                                                        onCompleteEvent.run();
                                                    }
                                                });
                                    }

                                    // If already acknowledged, make sure to grant entitlement to the user.
                                    else {
                                        // change owned
                                        GlobalPayment.changeOwned(true, key, billingPurchase.getPurchaseTime());
                                        ownedKeys.add(key);
                                        completeKeys.add(key);
                                        onCompleteEvent.run();
                                    }

                                }
                            }
                        }
                    }

                    // Clear the subscriptions that have no matching purchase.
                    for (String key : notExistKeys) {
                        // clear product
                        GlobalPayment.clearOwned(key);
                        // This loop runs even when no subscription purchases came back. In that
                        // case every configured key is cleared and counted, which completes the
                        // subscription side.
                        completeKeys.add(key);
                        onCompleteEvent.run();
                    }
                }
            });
        }

        // The connection listener is told only on an OK result; the purchase queries above are
        // already running either way.
        if (billingResult.getResponseCode() == com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {

            // call listener
            if (mConnectionListener != null) {
                mConnectionListener.onConnectionFinished();
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        OptionMap optionMap = OptionMap.getMap("result", billingResult);

        // On OK with a purchase list, each product id in each purchase is looked up in the cache
        // and routed by type. An OK result with a null list falls through to the failure branch.
        if (billingResult.getResponseCode() == com.android.billingclient.api.BillingClient.BillingResponseCode.OK && purchases != null) {

            for (Purchase purchase : purchases) {
                for (String key : purchase.getProducts()) {
                    ProductDetails detail = mDetailsMap.get(key);
                    handlePurchase(purchase, detail);
                }
            }
        } else if (billingResult.getResponseCode() == com.android.billingclient.api.BillingClient.BillingResponseCode.USER_CANCELED) {

            // Cancel and failure events use the key stored by the last purchase call, not product
            // ids reported by Play.
            performOnEventOnMain(new BillingEvent(mEventKey, mPurchasingIndex, BillingEvent.CANCELED, optionMap));
        } else {

            performOnEventOnMain(new BillingEvent(mEventKey, mPurchasingIndex, BillingEvent.FAILED, optionMap));
        }
    }

    @Override
    public int purchase(final Activity activity, final String key, final BillingEvent.OnEventListener eventListener) {

        // The base class result is returned unchanged, whether or not a flow is launched here.
        int result = super.purchase(activity, key, eventListener);

        ProductDetails productDetails = mDetailsMap.get(key);

        // Only products cached by loadProducts can be bought. Otherwise no flow launches, and the
        // stored key and listener keep their previous values.
        if (productDetails != null) {

            ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails = null;
            if (productDetails.getProductType().equals("subs")) {

                // 서버 세팅되어 있지 않으면 일단 스킵
                if (productDetails.getSubscriptionOfferDetails().size() > 0) {
                    // The first subscription offer is used; its token chooses which offer Play
                    // presents in the flow.
                    subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails().get(0);
                }
            }

            BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails);
            // In-app products, and subscriptions without offers, launch with no offer token.
            if (subscriptionOfferDetails != null) {
                builder.setOfferToken(subscriptionOfferDetails.getOfferToken());
            }
            BillingFlowParams.ProductDetailsParams productDetailsParams = builder.build();

            // Retrieve a value for "productDetails" by calling queryProductDetailsAsync()
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(productDetailsParams);

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            // Launch the billing flow
            mClient.launchBillingFlow(activity, billingFlowParams);

            // Stored after the launch, so onPurchasesUpdated and performOnEventOnMain report to
            // this caller. The next purchase call overwrites both.
            mEventKey = key;
            mEventListener = eventListener;
        }

        return result;
    }

    @Override
    public void restore(final Activity activity, final BillingEvent.OnEventListener eventListener) {
        // Collects ids granted by either restore query. Each flag marks one category as finished
        // for the waiter below.
        final ArrayList<String> ownedKeys = new ArrayList<>();
        final AtomicBoolean finishedInAppEvent = new AtomicBoolean();
        final AtomicBoolean finishedSubscriptionEvent = new AtomicBoolean();

        // Restore the in-app purchases.
        {
            // In app listener
            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType("inapp")
                    .build();


            // Unlike the setup sync, restore grants owned state for matching purchases but never
            // clears keys that have no purchase.
            mClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {

                    // A non-OK response marks the in-app side finished without granting anything.
                    if (billingResult.getResponseCode() ==
                            com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {
                        final List<String> keys = GlobalPayment.productGetInAppKeys();

                        if(!purchases.isEmpty()) {
                            Gson gson = new GsonBuilder().create();

                            // i is the purchase's position in the list. It is copied into count so
                            // the acknowledgement callback can tell whether it handled the last
                            // purchase.
                            int i = 0;
                            for (Purchase purchase: purchases) {
                                final BillingPurchaseGoogle billingPurchase = (BillingPurchaseGoogle) gson.fromJson(purchase.getOriginalJson(), BillingPurchaseGoogle.class);

                                final int count = i;

                                // A purchase whose id is not configured marks the in-app side
                                // finished at once.
                                if (keys.contains(billingPurchase.getProductId())) {
                                    // if we include this product
                                    final String key = billingPurchase.getProductId();

                                    if (!purchase.isAcknowledged()) {

                                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                AcknowledgePurchaseParams.newBuilder()
                                                        .setPurchaseToken(purchase.getPurchaseToken())
                                                        .build();
                                        mClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                            @Override
                                            public void onAcknowledgePurchaseResponse(BillingResult ackBillingResult) {

                                                if (ackBillingResult.getResponseCode() ==
                                                        com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {
                                                    // change owned
                                                    GlobalPayment.changeOwned(true, key, billingPurchase.getPurchaseTime());
                                                    ownedKeys.add(key);
                                                }
                                                // A category is finished when the purchase at the
                                                // last index has been handled. For example, with
                                                // three purchases, index 2 gives 3 <= 2 + 1 and sets
                                                // the flag, while indexes 0 and 1 do not.
                                                if (purchases.size() <= count + 1) {
                                                    finishedInAppEvent.set(true);
                                                }
                                            }
                                        });

                                    }

                                    // If already acknowledged, make sure to grant entitlement to the user.
                                    else {
                                        // change owned
                                        GlobalPayment.changeOwned(true, key, billingPurchase.getPurchaseTime());
                                        ownedKeys.add(key);

                                        if (purchases.size() <= count + 1) {
                                            finishedInAppEvent.set(true);
                                        }

                                    }
                                }
                                else {
                                    finishedInAppEvent.set(true);
                                }
                                ++i;
                            }
                        }
                        else {
                            // An empty purchase list finishes the in-app side immediately.
                            finishedInAppEvent.set(true);
                        }
                    }
                    else {
                        finishedInAppEvent.set(true);
                    }
                }
            });
        }

        // Restore the subscriptions.
        {
            // Subscription listener
            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType("subs")
                    .build();
            // Restores subscriptions by the same rules as the in-app query, using the configured
            // subscription keys and finishedSubscriptionEvent.
            mClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {

                    if (billingResult.getResponseCode() ==
                            com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {
                        final List<String> keys = GlobalPayment.productGetSubscriptionKeys();

                        Gson gson = new GsonBuilder().create();
                        if(!purchases.isEmpty()) {
                            int i = 0;
                            for (Purchase purchase: purchases) {

                                final BillingPurchaseGoogle billingPurchase = (BillingPurchaseGoogle) gson.fromJson(purchase.getOriginalJson(), BillingPurchaseGoogle.class);
                                final int count = i;

                                if (keys.contains(billingPurchase.getProductId())) {
                                    // if we include this product
                                    final String key = billingPurchase.getProductId();

                                    if (!purchase.isAcknowledged()) {

                                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                AcknowledgePurchaseParams.newBuilder()
                                                        .setPurchaseToken(purchase.getPurchaseToken())
                                                        .build();
                                        mClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                            @Override
                                            public void onAcknowledgePurchaseResponse(BillingResult ackBillingResult) {

                                                if (ackBillingResult.getResponseCode() ==
                                                        com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {
                                                    // change owned
                                                    GlobalPayment.changeOwned(true, key, billingPurchase.getPurchaseTime());
                                                    ownedKeys.add(key);
                                                }
                                                if (purchases.size() <= count + 1) {
                                                    finishedSubscriptionEvent.set(true);
                                                }
                                            }
                                        });

                                    }

                                    // If already acknowledged, make sure to grant entitlement to the user.
                                    else {
                                        // change owned
                                        GlobalPayment.changeOwned(true, key, billingPurchase.getPurchaseTime());
                                        ownedKeys.add(key);

                                        if (purchases.size() <= count + 1) {
                                            finishedSubscriptionEvent.set(true);
                                        }

                                    }
                                }
                                else {
                                    String key = purchase.getProducts().get(0);
                                    finishedSubscriptionEvent.set(true);
                                }
                                ++i;
                            }
                        }
                        else {
                            finishedSubscriptionEvent.set(true);
                        }
                    }
                    else {
                        finishedSubscriptionEvent.set(true);
                    }
                }
            });
        }

        // wait up to 30 seconds for both queries
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                // The background waiter polls both flags every 100 ms and gives up after
                // waitMaxTime seconds (30 × 1000 = 30000 ms).
                long waitMaxTime = 30;
                long startTime = System.currentTimeMillis();

                // The loop ends when both flags are true, when the time limit passes, or when the
                // thread is interrupted.
                while (!finishedInAppEvent.get() || !finishedSubscriptionEvent.get()) {

                    if (System.currentTimeMillis() - startTime > waitMaxTime * 1000) {
                        Log.e("Billing", "Purchase restoration timed out after " + waitMaxTime + " seconds");
                        break;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Log.e("Billing", "Waiting thread interrupted", e);
                        break;
                    }
                }

                // The outcome is judged from the flags after the loop, so a timeout or interrupt
                // with either side unfinished yields FAILED. The ids collected so far are sent in
                // both cases.
                if (finishedInAppEvent.get() && finishedSubscriptionEvent.get()) {
                    Log.d("Billing", "Purchase restoration completed successfully");

                    // Restore events use the key-list constructor, so they carry restore keys
                    // instead of a single product key.
                    final BillingEvent event = new BillingEvent(ownedKeys, BillingEvent.SUCCESS, null);
                    AppThread.runAsyncOnMain(new Runnable() {
                        @Override
                        public void run() {
                            eventListener.onEvent(event);
                        }
                    });
                }
                else {
                    Log.w("Billing", "Purchase restoration incomplete due to timeout");

                    final BillingEvent event = new BillingEvent(ownedKeys, BillingEvent.FAILED, null);
                    AppThread.runAsyncOnMain(new Runnable() {
                        @Override
                        public void run() {
                            eventListener.onEvent(event);
                        }
                    });
                }
            }
        }, AppThread.Type.BACK);
    }

    @Override
    public void startConnection(Context context) {
        // The client is built once and reused. This object is its PurchasesUpdatedListener, and
        // startConnection(this) below also makes it the state listener. Because pending purchases
        // are enabled, the handlers above may receive PENDING purchases, which they leave without
        // events.
        if (mClient == null) {
            // Created once and reused for later connections.
            mClient = com.android.billingclient.api.BillingClient.newBuilder(context)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }

        // Start the setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        mClient.startConnection(this);
    }

    /**
     * Has an empty body: the Play client stays as built and is not disconnected here.
     */
    @Override
    public void stopConnection(Context context) {


    }
}
