/*
 * Lists ad placement kinds and holds one process-wide test location. toTestKey gives the AdMob
 * test key for a placement, and DEFAULT defers to whichever location AdEngine.registerTestLocation
 * set.
 */
package com.privodex.ad;

// 광고 위치
public enum  AdLocation  {

    DEFAULT,

    NATIVE,
    NATIVE_VIDEO,
    BANNER,
    INTERSTITIAL,
    INTERSTITIAL_VIDEO;

    /**
     * Shared by every constant. It starts at DEFAULT, under which DEFAULT itself matches no
     * specific branch.
     */
    private static AdLocation staticTestLocation = AdLocation.DEFAULT;

    public static AdLocation getTestLocation() {
        return staticTestLocation;
    }

    public static void registerTestLocation(AdLocation adLocation) {
        staticTestLocation = adLocation;
    }

    /**
     * Each branch matches either this constant or, when this is DEFAULT, the registered test
     * location. Non-AdMob types skip all checks and reach the final return.
     */
    public String toTestKey(AdType adType) {

        boolean isDefault = (this == AdLocation.DEFAULT);

        if (adType == AdType.ADMOB) {

            if (this == AdLocation.NATIVE
                    || (isDefault && staticTestLocation == AdLocation.NATIVE)) {
                return "";
            } else if (this == AdLocation.NATIVE_VIDEO
                    || (isDefault && staticTestLocation == AdLocation.NATIVE_VIDEO)) {
                return "";
            } else if (this == AdLocation.INTERSTITIAL
                    || (isDefault && staticTestLocation == AdLocation.INTERSTITIAL)) {
                return "";
            } else if (this == AdLocation.INTERSTITIAL_VIDEO
                    || (isDefault && staticTestLocation == AdLocation.INTERSTITIAL_VIDEO)) {
                return "";
            } else if (this == AdLocation.BANNER
                    || (isDefault && staticTestLocation == AdLocation.BANNER)) {
                return "";
            }
        }

        return "";
    }

}
