/*
 * Debug payment profile: purchasing does not start, and only the debug purchase flag is on.
 */
package com.privodex.Moldiv;

class AppDefinePaymentDebugPayForce {

    static public final boolean PAYMENT_START = false;
    static public final boolean PAYMENT_ALWAYS_ENABLED = false;
    static public final boolean PAYMENT_RESET = false;
    static public final boolean PAYMENT_DEBUG_PURCHASE = true;

}
