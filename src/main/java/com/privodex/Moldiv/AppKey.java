/*
 * Holds the fixed string keys that analytics and store code read: the Flurry key, product IDs for
 * single unlockable functions, two full-upgrade purchases, ten legacy sticker packs, monthly and
 * yearly subscriptions, and two lifetime purchases. Every member is a public static final
 * constant, so callers read them directly without creating an instance.
 */
package com.privodex.Moldiv;

public class AppKey {

    // Flurry analytics key
    public static final String FLURRY = "YOUR_FLURRY_API_KEY";

    /******************
     *  Moldiv info   *
     ******************/

    // Inner function keys
    public static final String FUNCTION_LAYOUT = "moldiv.iap001.frame";
    public static final String FUNCTION_FILTER = "moldiv.iap002.effect";
    public static final String FUNCTION_BACKGROUND = "moldiv.iap003.background";
    public static final String FUNCTION_STICKER = "moldiv.iap006.sticker";

    // IAP
    public static final String PREMIUM_DISCOUNT = "moldiv.iap004.full";
    public static final String PREMIUM_NORMAL = "moldiv.iap005.full2";

    /**
     * Legacy sticker product IDs are numbered 001 to 010 in array order, so index 0 holds stamp001
     * and index 9 holds stamp010.
     */
    public static final String[] PREMIUM_STICKER_OLD_CATEGORY_KEY_LIST = {
            "moldiv.stamp001.fashionista",
            "moldiv.stamp002.blackpencil",
            "moldiv.stamp003.whitepencil",
            "moldiv.stamp004.lovelygirl",
            "moldiv.stamp005.englishcollection",
            "moldiv.stamp006.japanesecollection",
            "moldiv.stamp007.koreancollection",
            "moldiv.stamp008.princessdiary",
            "moldiv.stamp009.cottoncandy",
            "moldiv.stamp010.masquerade"
    };

    // Subscription
    public static final String PREMIUM_MONTHLY = "com.privodex.moldiv.sub.999";
    public static final String PREMIUM_YEARLY = "com.privodex.moldiv.sub.6999";

    // Lifetime
    public static final String LIFETIME_PREMIUM = "com.privodex.moldiv.iap.pro13999";
    public static final String LIFETIME_DISCOUNT = "com.privodex.moldiv.iap.pro6999.sale";

}
