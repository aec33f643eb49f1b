/*
 * Connects to the Google Play in-app billing service through reflection and uses it to restore
 * owned items, buy items and fetch localized prices. The constructor looks up the service
 * interface, its nested Stub class and four service methods by name. register then stores the
 * public key and package name and builds the ServiceConnection that bindService hands to the
 * system. When the connection arrives, the binder becomes a service proxy, billing support is
 * checked and verified past purchases are marked owned; the connected flag then releases
 * syncPriceString's waiting thread. purchase uses the same proxy to get a buy intent and handles
 * the result through a listener on the current ControlActivity.
 */
package com.privodex.inapp.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.pelratec.control.app.ControlActivity;
import com.pelratec.control.app.ControlApplication;
import com.privodex.global.GlobalThread;
import com.privodex.inapp.InAppSecurity;
import com.privodex.inapp.InAppService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InAppBillingGoogle extends InAppBilling {

    private final static String TAG = "BillingGoogle";

    // Request,Response code
    public static final int REQUEST_CODE = 20001;
    /**
     * Response codes the billing service returns under the RESPONSE_CODE key; 0 is the only
     * success value tested in this class.
     */
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_USER_CANCELED = 1;
    public static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    public static final int RESPONSE_ITEM_UNAVAILABLE = 4;
    public static final int RESPONSE_DEVELOPER_ERROR = 5;
    public static final int RESPONSE_ERROR = 6;
    public static final int RESPONSE_ITEM_ALREADY_OWNED = 7;
    public static final int RESPONSE_ITEM_NOT_OWNED = 8;
    /**
     * API version passed as the first argument to every reflected service call.
     */
    private static final int BILLING_VERSION = 3;

    // ITEM TYPE
    public static final String ITEM_IN_APP = "inapp";
    public static final String ITEM_SUBS = "subs";

    // Other keys
    private static final String BUNDLE_RESPONSE_CODE = "RESPONSE_CODE";
    /**
     * Bundle and intent keys the version 3 service uses for request lists, response codes and
     * purchase data.
     */
    private static final String BUNDLE_DETAILS_LIST = "DETAILS_LIST";
    private static final String BUNDLE_BUY_INTENT = "BUY_INTENT";
    private static final String BUNDLE_IN_APP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String BUNDLE_IN_APP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String BUNDLE_IN_APP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String BUNDLE_IN_APP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String BUNDLE_IN_APP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    private static final String BUNDLE_IN_APP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    private static final String BUNDLE_ITEM_ID_LIST = "ITEM_ID_LIST";

    // Error keys
    private static final int ERROR_VERIFICATION_FAILED = -1003;
    private static final int ERROR_USER_CANCELLED = -1005;
    private static final int ERROR_SEND_INTENT_FAILED = -1004;
    private static final int ERROR_REMOTE_EXCEPTION = -1001;
    private static final int ERROR_BAD_RESPONSE = -1002;
    private static final int ERROR_BASE = -1000;
    private static final int ERROR_MISSING_TOKEN = -1007;
    private static final int ERROR_UNKNOWN_ERROR = -1008;
    private static final int ERROR_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
    private static final int ERROR_INVALID_CONSUMPTION = -1010;
    private static final int ERROR_UNKNOWN_PURCHASE_RESPONSE = -1006;

    /**
     * Key handed to InAppSecurity.verifyPurchase to check each purchase signature; set in
     * register.
     */
    private String publicKey;
    private String applicationPackageName;

    /**
     * Reflected handles filled in by the constructor; any lookup after the first one that throws
     * stays null.
     */
    private Class inAppBillingServiceClass = null;
    private Method inAppBillingServiceIsBillingSupportedMethod = null;
    private Method inAppBillingServiceGetPurchasesMethod = null;
    private Method inAppBillingServiceGetBuyIntentMethod = null;
    private Method inAppBillingServiceGetSkuDetails = null;

    private Class inAppBillingServiceStubClass = null;
    private Method inAppBillingServiceStubAsInterfaceMethod = null;

    /**
     * Proxy returned by Stub.asInterface and used as the receiver for every reflected call; null
     * before the first connection and again after a disconnect.
     */
    private Object inAppBillingService = null;
    private ServiceConnection inAppBillingServiceConnection;

    /**
     * Set once the first connection's support check and purchase scan finish, so a later reconnect
     * only refreshes the proxy; syncPriceString polls it.
     */
    private boolean inAppBillingConnected;
    /**
     * True only when isBillingSupported returned 0 for in-app items.
     */
    private boolean inAppBillingSupported;

    public InAppBillingGoogle() {
        inAppBillingServiceIsBillingSupportedMethod = null;
        inAppBillingServiceGetPurchasesMethod = null;
        inAppBillingService = null;
        
        try {
            // Lookups run in sequence, so a missing class or method stops the rest and leaves the
            // later handles null; the exception is logged, not rethrown.
            inAppBillingServiceClass = Class.forName("com.android.vending.billing.IInAppBillingService");
            inAppBillingServiceIsBillingSupportedMethod = inAppBillingServiceClass.getMethod("isBillingSupported", int.class, String.class, String.class);
            inAppBillingServiceGetSkuDetails = inAppBillingServiceClass.getMethod("getSkuDetails", int.class, String.class, String.class, Bundle.class);
            inAppBillingServiceGetBuyIntentMethod = inAppBillingServiceClass.getMethod("getBuyIntent", int.class, String.class, String.class, String.class, String.class);
            inAppBillingServiceGetPurchasesMethod = inAppBillingServiceClass.getMethod("getPurchases", int.class, String.class, String.class, String.class);

            // asInterface is a static method on the generated nested Stub class, so the nested
            // classes are scanned by simple name to find it.
            Class<?>[] subClasses = inAppBillingServiceClass.getDeclaredClasses();
            Class IInAppBillingServiceStub = null;
            for (Class<?> subClass : subClasses) {
                Log.i(TAG, subClass.getSimpleName());
                if(subClass.getSimpleName().equals("Stub")) {
                    IInAppBillingServiceStub = subClass;
                }
            }
            if(IInAppBillingServiceStub != null) {
                inAppBillingServiceStubAsInterfaceMethod = IInAppBillingServiceStub.getMethod("asInterface", IBinder.class);
            }

        } catch (Exception e) {
            Log.i(TAG, "METHOD / CLASS ERROR CATCH");
            e.printStackTrace();
        }
    }

    @Override
    public void register(ControlApplication application, String publicKey) {
        super.register(application, publicKey);

        this.publicKey = publicKey;
        this.applicationPackageName = application.getPackageName();

        // Built here because its callbacks read publicKey and applicationPackageName; bindService
        // and unbindService use this connection, so register must run first.
        inAppBillingServiceConnection = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
                inAppBillingService = null;
                inAppBillingConnected = true;
            }

            public void onServiceConnected(ComponentName name, IBinder service) {
                try {

                    // Get IInAppBilling
                    inAppBillingService = inAppBillingServiceStubAsInterfaceMethod.invoke(null, service);

                    if(inAppBillingConnected == false) {

                        int response = (Integer) inAppBillingServiceIsBillingSupportedMethod.invoke(inAppBillingService, BILLING_VERSION, applicationPackageName, ITEM_IN_APP);
                        inAppBillingSupported = (response == 0);
                        Log.i(TAG, "IN APP BILLING CONNECTED : " + inAppBillingSupported);
                        if(inAppBillingSupported) {
                            // The null continuation token requests the first page of owned items
                            // only; no further pages are fetched.
                            Bundle ownedItems = (Bundle) inAppBillingServiceGetPurchasesMethod.invoke(inAppBillingService, BILLING_VERSION, applicationPackageName, ITEM_IN_APP, null);
                            if(ownedItems.getInt(BUNDLE_RESPONSE_CODE) == RESPONSE_OK) {
                                ArrayList<String> ownedSkus = ownedItems.getStringArrayList(BUNDLE_IN_APP_PURCHASE_ITEM_LIST);
                                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(BUNDLE_IN_APP_PURCHASE_DATA_LIST);
                                ArrayList<String> signatureList = ownedItems.getStringArrayList(BUNDLE_IN_APP_DATA_SIGNATURE_LIST);

                                // The three lists are parallel: index i of the SKU list matches
                                // index i of the purchase data and signature lists.
                                for (int i = 0; i < ownedSkus.size(); ++i) {
                                    String purchaseData = purchaseDataList.get(i);
                                    String signature = signatureList.get(i);

                                    // A SKU whose signature fails verification is still logged but
                                    // is not marked owned.
                                    if (InAppSecurity.verifyPurchase(InAppBillingGoogle.this.publicKey, purchaseData, signature)) {
                                        InAppService.setOwned(true, ownedSkus.get(i));
                                    }
                                    Log.i(TAG, "OWNED : " + ownedSkus.get(i));
                                }
                            }
                        }
                        // Reached only if every step above completed without an exception;
                        // otherwise the flag stays false and syncPriceString keeps waiting.
                        inAppBillingConnected = true;
                    }

                } catch (Exception e) {

                }
            }
        };
    }

    @Override
    public void bindService(Context context) {
        try {
            // The explicit package targets the Play Store's service; Android 5.0 and later reject
            // implicit intents for bindService.
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            List<ResolveInfo> intentServices = context.getPackageManager().queryIntentServices(serviceIntent, 0);
            // When no service resolves for the intent, binding is skipped without logging and the
            // connection callbacks never run.
            if (!intentServices.isEmpty()) {

                if(context.bindService(serviceIntent, inAppBillingServiceConnection, Context.BIND_AUTO_CREATE)) {
                    Log.i(TAG, "bindService COMPLETED");
                } else {
                    Log.i(TAG, "bindService FAILED");
                }

            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void unbindService(Context context) {
        Log.i(TAG, "unbindService");
        // Uses the connection built in register; the platform throws IllegalArgumentException if
        // that connection is not currently bound.
        context.unbindService(inAppBillingServiceConnection);
    }

    /**
     * Lifecycle hooks declared by InAppBilling; this implementation does its setup in bindService
     * and teardown in unbindService instead.
     */
    @Override
    public void startService(Context context) {

    }

    @Override
    public void stopService(Context context) {

    }

    @Override
    public void resumeService(Context context) {

    }

    @Override
    public void pauseService(Context context) {

    }

    @Override
    public void purchase(final String inAppKey, final InAppBilling.OnPurchaseListener listener) {

        // The purchase result arrives through a ControlActivity listener, so a missing or other
        // kind of activity makes the call return without action.
        Activity activity = sharedApplication.get().getCurrentActivity();
        if(activity != null && (activity instanceof ControlActivity)) {

            ControlActivity controlActivity = (ControlActivity) activity;
            if(controlActivity.useInApp()) {

                // Kept so the listener can detach itself once the result comes back.
                purchasingActivity = controlActivity;
                purchasingActivity.setOnActivityResultListener(new ControlActivity.OnActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                        Log.i(TAG, "---");
                        Log.i(TAG, "PURCHASE onActivityResult");

                        // A missing response extra defaults to RESPONSE_ERROR (6).
                        long billingResponseCode = intent.getIntExtra(BUNDLE_RESPONSE_CODE, RESPONSE_ERROR);
                        String signedData = intent.getStringExtra(BUNDLE_IN_APP_PURCHASE_DATA);
                        String signature = intent.getStringExtra(BUNDLE_IN_APP_DATA_SIGNATURE);
                        JSONObject propertyObject;
                        try {
                            long billingResultCode = billingResponseCode;
                            // Error path for a non-zero code, or for a zero code whose data fails
                            // verification; the raw response code is reported, so a zero code with
                            // a bad signature reaches onPurchaseError(inAppKey, 0).
                            if (billingResultCode != RESPONSE_OK || !InAppSecurity.verifyPurchase(publicKey, signedData, signature)) {

                                if(listener != null) {
                                    listener.onPurchaseError(inAppKey, (int) billingResponseCode);
                                }

                            } else {
                                // The owned product is read from the signed purchase data rather
                                // than taken from inAppKey.
                                propertyObject = new JSONObject(signedData);
                                String productID = propertyObject.getString("productId");
                                setOwned(true, productID);

                                if(listener != null) {
                                    listener.onPurchaseComplete(productID);
                                }
                                Log.i(TAG, "OWNED : " + propertyObject.toString());
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                        }

                        // Runs after success, failure and a JSON exception alike, so each
                        // installed listener handles a single result.
                        purchasingActivity.setOnActivityResultListener(null);
                        purchasingActivity = null;
                    }
                });
            }

            try {

                // Requests a buy intent with an empty developer payload; on a 0 code the bundle
                // carries a PendingIntent under BUY_INTENT.
                Bundle requestBundle = (Bundle) inAppBillingServiceGetBuyIntentMethod.invoke(inAppBillingService, BILLING_VERSION, applicationPackageName, inAppKey, ITEM_IN_APP, "");
                int responseCode = requestBundle.getInt(BUNDLE_RESPONSE_CODE, RESPONSE_ERROR);
                if (responseCode == RESPONSE_OK) {
                    PendingIntent requestIntent = requestBundle.getParcelable(BUNDLE_BUY_INTENT);
                    // Launches the Play purchase screen; REQUEST_CODE tags the request and the
                    // three zeros are the flags mask, flag values and extra flags.
                    activity.startIntentSenderForResult(requestIntent.getIntentSender(), REQUEST_CODE, new Intent(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue());
                }
            } catch (Exception e) {

            }

        }
    }

    @Override
    public void syncPriceString(final String[] inAppKeys) {

        // Runs on a new thread because the loop below blocks until the service is ready.
        GlobalThread.runAsync(new Runnable() {
            @Override
            public void run() {

                // Sleeps briefly between checks, with no timeout, until a proxy exists and the
                // first connection's checks have finished.
                while(inAppBillingService == null || inAppBillingConnected == false) {
                    GlobalThread.sleepCurrentThreadUnException(0.05f);
                }

                // When billing is unsupported no prices are requested and the thread simply ends.
                if(inAppBillingSupported) {

                    ArrayList<String> skuList = new ArrayList<>();
                    for (int i = 0; i < inAppKeys.length; i++) {
                        skuList.add(inAppKeys[i]);
                    }

                    Bundle querySkus = new Bundle();
                    querySkus.putStringArrayList(BUNDLE_ITEM_ID_LIST, skuList);

                    try {
                        // On success, DETAILS_LIST holds one JSON string per product the store
                        // knows.
                        Bundle skuDetails = (Bundle) inAppBillingServiceGetSkuDetails.invoke(inAppBillingService, BILLING_VERSION, applicationPackageName, ITEM_IN_APP, querySkus);
                        if (skuDetails.getInt(BUNDLE_RESPONSE_CODE) == RESPONSE_OK) {

                            ArrayList<String> responseList = skuDetails.getStringArrayList(BUNDLE_DETAILS_LIST);
                            for (String responseString : responseList) {
                                JSONObject propertyObject = new JSONObject(responseString);
                                // price is the store's formatted display string;
                                // price_amount_micros is divided by one million, so "1990000"
                                // gives 1.99.
                                InAppService.putPrice(propertyObject.getString("productId"), propertyObject.getString("price"), Double.parseDouble(propertyObject.getString("price_amount_micros")) / 1000000, true);
                            }
                        }
                    } catch(Exception e) {

                    }
                }

            }
        }, GlobalThread.Type.NEW);

    }
}
