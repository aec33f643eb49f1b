/*
 * Debug payment profile: purchasing does not start, and paid features are marked always enabled.
 */
package com.privodex.Moldiv;

class AppDefinePaymentDebugPaidEnabled {

    static public final boolean PAYMENT_START = false;
    static public final boolean PAYMENT_ALWAYS_ENABLED = true;
    static public final boolean PAYMENT_RESET = false;
    static public final boolean PAYMENT_DEBUG_PURCHASE = false;

}
