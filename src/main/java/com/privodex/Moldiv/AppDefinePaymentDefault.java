/*
 * Default payment flags: purchasing starts; always-enabled, reset and debug purchase stay off.
 */
package com.privodex.Moldiv;

class AppDefinePaymentDefault {

    static public final boolean PAYMENT_START = true;
    static public final boolean PAYMENT_ALWAYS_ENABLED = false;
    static public final boolean PAYMENT_RESET = false;
    static public final boolean PAYMENT_DEBUG_PURCHASE = false;

}
