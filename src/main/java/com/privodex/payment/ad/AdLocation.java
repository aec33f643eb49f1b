/*
 * Names where an ad is shown and maps each location to an AdMob test key. DEFAULT stands for a
 * process-wide test location that AdEngine sets through registerTestLocation, so lookups from
 * DEFAULT follow whatever was registered last.
 */
package com.privodex.payment.ad;

public enum AdLocation {

    DEFAULT,

    NATIVE,
    NATIVE_VIDEO,

    BANNER,
    ADAPTIVE_BANNER,

    INTERSTITIAL,
    INTERSTITIAL_VIDEO,

    ;

    /////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////// STATIC METHODS ///////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////


    private static AdLocation staticTestLocation = DEFAULT;

    public static AdLocation getTestLocation() {
        return staticTestLocation;
    }

    /**
     * Stored statically, so it affects every later DEFAULT lookup in the process.
     */
    public static void registerTestLocation(AdLocation adLocation) {
        staticTestLocation = adLocation;
    }

    /**
     * For ADMOB, a non-DEFAULT location takes its own branch, while DEFAULT takes the branch of
     * the registered test location; other types, and DEFAULT with a DEFAULT test location, fall
     * through to the final return. Example: DEFAULT with test location BANNER takes the BANNER
     * branch.
     */
    public String toTestKey(AdType type) {

        boolean isDefault = (this == DEFAULT);

        if (type == AdType.ADMOB) {
            if (this == NATIVE || (isDefault && staticTestLocation == NATIVE)) {
                return "";
            } else if (this == NATIVE_VIDEO || (isDefault && staticTestLocation == NATIVE_VIDEO)) {
                return "";
            } else if (this == INTERSTITIAL || (isDefault && staticTestLocation == INTERSTITIAL)) {
                return "";
            } else if (this == INTERSTITIAL_VIDEO || (isDefault && staticTestLocation == INTERSTITIAL_VIDEO)) {
                return "";
            } else if (this == BANNER || (isDefault && staticTestLocation == BANNER)) {
                return "";
            } else if (this == ADAPTIVE_BANNER || (isDefault && staticTestLocation == ADAPTIVE_BANNER)) {
                return "";
            }
        }

        return "";
    }


}
