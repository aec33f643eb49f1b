/*
 * Lists the two ad networks that AdEngine branches on.
 */
package com.privodex.payment.ad;

public enum AdType {

    ADMOB,
    FACEBOOK,

    ;

}
