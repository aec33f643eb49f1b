/*
 * Holds one purchase record whose fields map to the JSON keys named in each SerializedName
 * annotation, such as orderId and purchaseToken, when Gson reads or writes it. Getters return the
 * stored values, except purchase time, which is wrapped in a Time on each call. Setters overwrite
 * the fields directly, and toString prints all eight fields.
 */
package com.privodex.payment.billing;

import com.google.gson.annotations.SerializedName;
import com.privodex.lang.time.Time;

public class BillingPurchaseGoogle {

    @SerializedName("orderId")
    protected String mOrderId;

    @SerializedName("packageName")
    protected String mPackageName;

    @SerializedName("productId")
    protected String mProductId;

    /**
     * Kept as the raw long from the record; getPurchaseTime builds a new Time from it on every
     * call, so a later setPurchaseTime changes what the next call returns.
     */
    @SerializedName("purchaseTime")
    protected long mPurchaseTime;

    /**
     * Raw int exactly as given by the record; nothing in this class maps it to named states.
     */
    @SerializedName("purchaseState")
    protected int mPurchaseState;

    @SerializedName("purchaseToken")
    protected String mPurchaseToken;

    @SerializedName("autoRenewing")
    protected boolean mAutoRenewing;

    /**
     * Has a setter, so the local copy can be marked acknowledged after parsing without rebuilding
     * the object.
     */
    @SerializedName("acknowledged")
    protected boolean mAcknowledged;

    public String getOrderId() {
        return mOrderId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getProductId() {
        return mProductId;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public Time getPurchaseTime() {
        return Time.valueOf(mPurchaseTime);
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public boolean isAcknowledged() {
        return mAcknowledged;
    }

    public boolean isAutoRenewing() {
        return mAutoRenewing;
    }

    public void setAcknowledged(boolean mAcknowledged) {
        this.mAcknowledged = mAcknowledged;
    }

    public void setAutoRenewing(boolean mAutoRenewing) {
        this.mAutoRenewing = mAutoRenewing;
    }

    public void setOrderId(String mOrderId) {
        this.mOrderId = mOrderId;
    }

    public void setPackageName(String mPackageName) {
        this.mPackageName = mPackageName;
    }

    public void setProductId(String mProductId) {
        this.mProductId = mProductId;
    }

    public void setPurchaseState(int mPurchaseState) {
        this.mPurchaseState = mPurchaseState;
    }

    public void setPurchaseTime(long mPurchaseTime) {
        this.mPurchaseTime = mPurchaseTime;
    }

    public void setPurchaseToken(String mPurchaseToken) {
        this.mPurchaseToken = mPurchaseToken;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, and numbers and booleans are printed bare,
        // so a null string shows as 'null'.
        return "BillingPurchaseGoogle{" +
                "mOrderId='" + mOrderId + '\'' +
                ", mPackageName='" + mPackageName + '\'' +
                ", mProductId='" + mProductId + '\'' +
                ", mPurchaseTime=" + mPurchaseTime +
                ", mPurchaseState=" + mPurchaseState +
                ", mPurchaseToken='" + mPurchaseToken + '\'' +
                ", mAutoRenewing=" + mAutoRenewing +
                ", mAcknowledged=" + mAcknowledged +
                '}';
    }
}
