/*
 * Names the two billing product kinds and maps each to a string code. SUBSCRIPTION gives "subs"
 * from both methods, while IN_APP gives "inapp" or "iap" depending on the method.
 */
package com.privodex.payment.billing;

public enum BillingType {

    IN_APP(0),
    SUBSCRIPTION(1);

    private int value = 0;

    BillingType(int value) {
        this.value = value;
    }

    // Product Type, BillingClient.ProductType
    public String asProductType() {
        // Any constant other than SUBSCRIPTION falls through to the default return below.
        switch (this) {
            case SUBSCRIPTION: return "subs";
        }

        return "inapp";
    }

    public String asString() {
        switch (this) {
            case SUBSCRIPTION: return "subs";
        }

        return "iap";
    }

}
