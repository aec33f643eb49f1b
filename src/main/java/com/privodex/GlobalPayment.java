/*
 * Keeps the app's billing state in static fields: the chosen store client, the premium and older
 * product keys, the offline and store prices, and which products are owned, with owned state held
 * only in memory. register() must run before start() and the listener setters, since those call
 * the client directly. The key lists feed productLoadAsyncAll(), while purchase() and restore()
 * wrap the client's callbacks so that owned state is updated and the shared purchase listener is
 * told before the caller's own listener runs. The count-down methods keep a sale's start time in
 * preferences and measure the time left from it.
 */
package com.privodex;

import com.android.billingclient.api.ProductDetails;
import com.privodex.lang.time.Time;
import com.privodex.payment.billing.BillingClient;
import com.privodex.payment.billing.BillingClientDebug;
import com.privodex.payment.billing.BillingClientGoogle;
import com.privodex.payment.billing.BillingEvent;
import com.privodex.payment.billing.BillingType;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Products, prices and owned state. Owned state lives in memory only: it is set by purchase and
 * restore results and by the store's purchase query after start(), never from stored data.
 */
public class GlobalPayment extends GlobalPaymentAddSupport {

    /** A product price: the store's formatted text and its amount. */
    public static class Price {
        private final String currencyText;
        private final double value;

        public Price(String currencyText) {
            this.currencyText = currencyText;
            // Strips everything but digits and dots, so "$4.99" parses as 4.99; text with no
            // digits fails to parse and leaves the value 0.
            String digits = currencyText == null ? "" : currencyText.replaceAll("[^0-9.]", "");
            double parsed = 0;
            try {
                parsed = Double.parseDouble(digits);
            } catch (NumberFormatException ignored) {
            }
            this.value = parsed;
        }

        public Price(ProductDetails.PricingPhase phase) {
            currencyText = phase.getFormattedPrice();
            // The store gives amounts in millionths, so 4990000 micros become 4.99.
            value = phase.getPriceAmountMicros() / 1000000.0;
        }

        public Price(ProductDetails.OneTimePurchaseOfferDetails details) {
            currencyText = details.getFormattedPrice();
            value = details.getPriceAmountMicros() / 1000000.0;
        }

        public String getCurrencyText() {
            return currencyText;
        }

        /** The store's text with its amount replaced by the given one. */
        public String getCurrencyText(double amount) {
            // Formats in the default locale with at most two decimals, so 3.333 becomes "3.33";
            // with an English locale, "$4.99" and amount 2.5 give "$2.5".
            NumberFormat format = NumberFormat.getNumberInstance();
            format.setMaximumFractionDigits(2);
            String text = format.format(amount);
            // Only the first run of digits is replaced, so currency signs and text around the
            // amount stay as the store wrote them.
            return currencyText == null ? text : currencyText.replaceFirst("[0-9][0-9.,]*", text);
        }

        public double getValue() {
            return value;
        }
    }

    static String staticSuccessTitle;
    static String staticSuccessMessage;
    static String staticErrorMessage;

    private static BillingClient client;
    /**
     * Kept here as well as on the client so that purchase() and restore() can call it from their
     * own callbacks.
     */
    private static BillingClient.OnPurchaseListener purchaseListener;

    private static String premiumDiscountKey, premiumNormalKey, premiumMonthlyKey, premiumYearlyKey;
    /**
     * Older premium products; premiumKeys() checks them along with the four current premium keys.
     */
    private static final List<String> pastPremiumKeys = new ArrayList<>();
    /**
     * Keyed by item type, so registering a second key for the same type replaces the first.
     */
    private static final Map<String, String> pastProductKeys = new HashMap<>();
    private static final Map<String, List<String>> functionSubKeys = new HashMap<>();

    private static final Map<String, Price> offlinePrices = new ConcurrentHashMap<>();
    private static final Map<String, Price> onlinePrices = new ConcurrentHashMap<>();
    /**
     * Owned product key to purchase time; a ConcurrentHashMap takes no null keys, so lookups must
     * guard against a null key.
     */
    private static final Map<String, Time> ownedKeys = new ConcurrentHashMap<>();

    private static final String COUNT_DOWN_TIME = "GlobalPayment_CountDownTime";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long COUNT_DOWN_DURATION = 24 * 60 * 60 * 1000L;

    ////////////////////////////////////////////////////////////////////
    /// Register

    /** Debug uses the test client, which answers every purchase as paid; the store client otherwise. */
    public static void register(boolean debug) {
        client = debug ? new BillingClientDebug() : new BillingClientGoogle();
    }

    public static void start() {
        client.startConnection(GlobalContext.context());
    }

    public static boolean isReady() {
        // Checks for null first, so it can be called before register() and then returns false.
        return client != null && client.isReady(GlobalContext.context());
    }

    public static void registerOnConnectionListener(BillingClient.OnConnectionListener listener) {
        client.setOnConnectionListener(listener);
    }

    public static void registerOnLoadProductListener(BillingClient.OnLoadProductListener listener) {
        client.setOnLoadProductListener(listener);
    }

    public static void registerOnPurchaseListener(BillingClient.OnPurchaseListener listener) {
        // Set on the client too, so purchases the client reports outside purchase() reach the same
        // listener.
        purchaseListener = listener;
        client.setOnPurchaseListener(listener);
    }

    /** Sub keys (older products) whose functions come with the function key. */
    public static void registerFunctionSubKeyListMap(String functionKey, List<String> subKeys) {
        // Registering the same function key again replaces its sub key list.
        functionSubKeys.put(functionKey, subKeys);
    }

    ////////////////////////////////////////////////////////////////////
    /// Keys

    public static void changePremiumDiscountKey(String key) { premiumDiscountKey = key; }
    public static void changePremiumNormalKey(String key) { premiumNormalKey = key; }
    public static void changePremiumMonthlyKey(String key) { premiumMonthlyKey = key; }
    public static void changePremiumYearlyKey(String key) { premiumYearlyKey = key; }

    public static String getPremiumDiscountKey() { return premiumDiscountKey; }
    public static String getPremiumNormalKey() { return premiumNormalKey; }
    public static String getPremiumMonthlyKey() { return premiumMonthlyKey; }
    public static String getPremiumYearlyKey() { return premiumYearlyKey; }

    /** A product of an older version that gave premium. */
    public static void appendPastPremiumKey(String key) {
        pastPremiumKeys.add(key);
    }

    /** The product key of an older version, looked up by its item type. */
    public static void registerPastProductKey(String productKey, String type) {
        pastProductKeys.put(type, productKey);
    }

    public static String getPastProductKey(String type) {
        return pastProductKeys.get(type);
    }

    private static Set<String> premiumKeys() {
        // The LinkedHashSet drops duplicates and keeps the declared order, and removing null drops
        // any premium key that was never set.
        Set<String> keys = new LinkedHashSet<>(Arrays.asList(premiumDiscountKey, premiumNormalKey, premiumMonthlyKey, premiumYearlyKey));
        keys.addAll(pastPremiumKeys);
        keys.remove(null);
        return keys;
    }

    /** In-app (one time) products: the premium packs, older products and their sub keys. */
    public static List<String> productGetInAppKeys() {
        // Monthly and yearly keys are left out here because productGetSubscriptionKeys() reports
        // them as subscriptions.
        Set<String> keys = new LinkedHashSet<>(Arrays.asList(premiumDiscountKey, premiumNormalKey));
        keys.addAll(pastPremiumKeys);
        keys.addAll(pastProductKeys.values());
        for (Map.Entry<String, List<String>> entry : functionSubKeys.entrySet()) {
            keys.add(entry.getKey());
            keys.addAll(entry.getValue());
        }
        keys.remove(null);
        return new ArrayList<>(keys);
    }

    public static List<String> productGetSubscriptionKeys() {
        List<String> keys = new ArrayList<>();
        if (premiumMonthlyKey != null) keys.add(premiumMonthlyKey);
        if (premiumYearlyKey != null) keys.add(premiumYearlyKey);
        return keys;
    }

    public static void productLoadAsyncAll() {
        // Each key list is loaded with its own billing type; results come back through the load
        // product listener.
        client.loadProducts(productGetInAppKeys(), BillingType.IN_APP);
        client.loadProducts(productGetSubscriptionKeys(), BillingType.SUBSCRIPTION);
    }

    ////////////////////////////////////////////////////////////////////
    /// Prices

    public static void productChangePriceOffline(String key, String currencyText) {
        offlinePrices.put(key, new Price(currencyText));
    }

    public static void productChangePriceOnline(String key, Price price) {
        onlinePrices.put(key, price);
    }

    /** The store's price when loaded, else the offline one, else an empty price. */
    public static Price getPrice(String key) {
        Price price = onlinePrices.get(key);
        if (price == null) price = offlinePrices.get(key);
        // A missing price becomes a new Price with value 0, so callers never receive null.
        return price != null ? price : new Price("");
    }

    ////////////////////////////////////////////////////////////////////
    /// Owned

    public static void changeOwned(boolean owned, String key, Time time) {
        // A null key throws here, because ConcurrentHashMap rejects null keys; a null time is
        // recorded as the present moment.
        if (owned) ownedKeys.put(key, time != null ? time : Time.now());
        else ownedKeys.remove(key);
    }

    public static void clearOwned(String key) {
        ownedKeys.remove(key);
    }

    public static boolean ownedKey(String key) {
        // The null check is needed because containsKey(null) throws on a ConcurrentHashMap.
        return key != null && ownedKeys.containsKey(key);
    }

    public static boolean ownedAtLeastOne() {
        return !ownedKeys.isEmpty();
    }

    public static boolean ownedPremium() {
        for (String key : premiumKeys())
            if (ownedKey(key)) return true;
        return false;
    }

    /** Premium, the key itself, or the function key the key is a sub key of. */
    public static boolean ownedFunctionKey(String key) {
        if (ownedPremium() || ownedKey(key)) return true;
        // For example, with "F" mapped to ["a", "b"] and "F" owned, asking for "a" returns true.
        for (Map.Entry<String, List<String>> entry : functionSubKeys.entrySet())
            if (entry.getValue().contains(key) && ownedKey(entry.getKey())) return true;
        return false;
    }

    /** The latest purchase time of an owned premium product, or null. */
    public static Date getPurchasedDate() {
        Time latest = null;
        for (String key : premiumKeys()) {
            Time time = ownedKeys.get(key);
            // Keeps the greatest millisecond value, so of two premium products bought at different
            // times the later one wins.
            if (time != null && (latest == null || time.getMillis() > latest.getMillis())) latest = time;
        }
        return latest != null ? new Date(latest.getMillis()) : null;
    }

    ////////////////////////////////////////////////////////////////////
    /// Purchase

    /** Buys the product in the current activity; a successful result makes it owned. */
    public static void purchase(final String key, final BillingEvent.OnEventListener listener) {
        client.purchase(GlobalControl.getCurrentActivity(), key, event -> {
            if (event.getCode() == BillingEvent.SUCCESS) {
                // Records the key the client reports when it gives one, falling back to the
                // requested key.
                changeOwned(true, event.getKey() != null ? event.getKey() : key, event.getTime());
                // The completion listener receives the requested key and runs after owned state is
                // set, so it already sees the product as owned.
                if (purchaseListener != null) purchaseListener.onPurchaseCompletion(new ArrayList<>(Arrays.asList(key)), false, true);
            } else if (purchaseListener != null) {
                purchaseListener.onPurchaseFailure(key, event.getCode(), event.getData());
            }
            // The caller's listener runs last, whether the purchase succeeded or failed.
            if (listener != null) listener.onEvent(event);
        });
    }

    public static void restore(final BillingEvent.OnEventListener listener) {
        client.restore(GlobalControl.getCurrentActivity(), event -> {
            // Owned state is not changed in this method; the restored keys are only passed on to
            // the purchase listener, flagged as a restore.
            if (event.getCode() == BillingEvent.SUCCESS && purchaseListener != null)
                purchaseListener.onPurchaseCompletion(event.getRestoreKeys(), true, false);
            if (listener != null) listener.onEvent(event);
        });
    }

    ////////////////////////////////////////////////////////////////////
    /// Count down (limited time sale)

    public static long countDownGetDuration() {
        return COUNT_DOWN_DURATION;
    }

    /** Starts the count down unless it started before. */
    public static void countDownNewTime() {
        // Once a start time is stored, later calls leave it as it is, so reopening the sale does
        // not extend it.
        if (!countDownBefore()) countDownResetTime();
    }

    public static void countDownResetTime() {
        GlobalPreferences.editPreferences(editor -> editor.putLong(COUNT_DOWN_TIME, System.currentTimeMillis()));
    }

    public static boolean countDownBefore() {
        return GlobalPreferences.contains(COUNT_DOWN_TIME);
    }

    public static boolean countDownAvailable() {
        return countDownAvailable(countDownGetDuration());
    }

    public static boolean countDownAvailable(long duration) {
        // Without a stored start time nothing is available, whatever the duration.
        return countDownBefore() && countDownRemain(duration) > 0;
    }

    private static long countDownRemain(long duration) {
        long remain = GlobalPreferences.getLong(COUNT_DOWN_TIME) + duration - System.currentTimeMillis();
        // Clamps to between 0 and the duration: a start one hour ago with a one-day duration
        // leaves 23 hours, and a start time after the current clock reads as the full duration.
        return Math.max(0, Math.min(duration, remain));
    }

    /** Remaining time as HH:MM:SS. */
    public static String countDownGetString(long duration) {
        long seconds = countDownRemain(duration) / 1000;
        // Example: 23 hours left is 82,800 seconds, which prints as "23:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Remaining time as HH:MM, down to five minutes. */
    public static String countDownGetFiveMinuteString(long duration) {
        // Example: 7 minutes 59 seconds is 479,000 ms, which gives 7 whole minutes, rounded down
        // to 5 and printed as "00:05".
        long minutes = countDownRemain(duration) / 60000 / 5 * 5;
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }
}
