package com.privodex.payment.billing;

import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

import java.util.ArrayList;

/**
 * The {@code BillingEvent} class represents an event related to billing operations.
 * It encapsulates information about the event outcome and provides methods to create
 * different types of events (success, failure, cancellation) and to retrieve event details.
 *
 */
public class BillingEvent {

    /**
     * Constant representing a successful billing event.
     */
    public static final int SUCCESS = 0;
    /**
     * Constant representing a failed billing event.
     */
    public static final int FAILED = 1;
    /**
     * Constant representing a canceled billing event.
     */
    public static final int CANCELED = 2;

    /**
     * The mKey of the event.
     */
    private String mKey;

    /**
     * The mPurchasingIndex of the event.
     */
    private int mPurchasingIndex;

    /**
     * The mCode of the event.
     */
    private int mCode;

    /**
     * The mTime of the event.
     */
    private Time mTime;

    /**
     * The mData associated with the event.
     */
    private OptionMap mData;

    /**
     * The mRestoreKeys stored for the event.
     */
    private ArrayList<String> mRestoreKeys;

    /**
     * Stamped with the current time.
     */
    public BillingEvent(String key, int purchasingIndex, int code, OptionMap data) {
        this(key, purchasingIndex, code, Time.now(), data);
    }

    private BillingEvent(String key, int purchasingIndex, int code, Time time, OptionMap data) {

        mKey = key;
        mPurchasingIndex = purchasingIndex;
        mCode = code;
        mData = data;
        // Cloned so later changes to the caller's Time do not alter the event. time must not be
        // null.
        mTime = time.clone();
    }

    /**
     * Restore form: key and time stay null and purchasingIndex stays 0. A non-null
     * getRestoreKeys() marks it. The list is stored as given, not copied.
     */
    public BillingEvent(ArrayList<String> keys, int code, OptionMap data) {

        mKey = null;
        mRestoreKeys = keys;
        mCode = code;
        mData = data;
    }

    /**
     * Creates a failed event for the specific product mKey.
     *
     * @param productKey The mKey of the product associated with the event.
     * @param purchasingIndex The purchasing index of the event.
     * @param data       Additional data associated with the event.
     * @return A failed event instance.
     */
    public static BillingEvent failedEvent(String productKey, int purchasingIndex, OptionMap data) {
        return new BillingEvent(productKey, purchasingIndex, FAILED, data);
    }

    /**
     * Creates a succeeded event for the specific product mKey.
     *
     * @param productKey The mKey of the product associated with the event.
     * @param purchasingIndex The purchasing index of the event.
     * @param data       Additional data associated with the event.
     * @return A succeeded event instance.
     */
    public static BillingEvent successEvent(String productKey, int purchasingIndex, Time time, OptionMap data) {
        // Stamped with the given time, the purchase time, rather than the creation time.
        return new BillingEvent(productKey, purchasingIndex, SUCCESS, time, data);
    }

    /**
     * Creates a cancelled event for the specific product mKey.
     *
     * @param productKey The mKey of the product associated with the event.
     * @param purchasingIndex The purchasing index of the event.
     * @param data       Additional data associated with the event.
     * @return A cancelled event instance.
     */
    public static BillingEvent cancelledEvent(String productKey, int purchasingIndex, OptionMap data) {
        return new BillingEvent(productKey, purchasingIndex, CANCELED, data);
    }

    /**
     * One of SUCCESS, FAILED or CANCELED.
     */
    public int getCode() {
        return mCode;
    }

    /**
     * Gets the data associated with the event.
     *
     * @return The data associated with the event.
     */
    public OptionMap getData() {
        return mData;
    }

    /**
     * Gets the product mKey associated with the event.
     *
     * @return The product mKey.
     */
    public String getKey() {
        return mKey;
    }

    public int getPurchasingIndex() {
        return mPurchasingIndex;
    }

    /**
     * Null for single-product events.
     */
    public ArrayList<String> getRestoreKeys() {
        return mRestoreKeys;
    }

    /**
     * Gets the mTime of the event.
     *
     * @return The time of the event.
     */
    public Time getTime() {
        // Null for restore events, which are built without a time.
        return mTime;
    }

    public interface OnEventListener {

        public void onEvent(final BillingEvent event);
    }
}
