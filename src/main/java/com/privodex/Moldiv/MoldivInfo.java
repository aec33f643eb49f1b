/*
 * Collects Google Play build constants and helpers: in-app billing keys that match the values in
 * AppKey, the license and analytics keys, a debug flag, the store listing link, the service mode
 * and a promotion banner lookup. getServiceMode always returns GOOGLE. getPromotionBannerPath
 * passes that mode to the GlobalFeature path getter chosen by the package mode.
 */
package com.privodex.Moldiv;

import com.privodex.GlobalFeature;

public class MoldivInfo {

    // for google play

    public static final String IAB_LAYOUT_KEY = "moldiv.iap001.frame";
    public static final String IAB_FILTER_KEY = "moldiv.iap002.effect";
    public static final String IAB_BACKGROUND_KEY = "moldiv.iap003.background";
    public static final String IAB_STICKER_KEY = "moldiv.iap006.sticker";

    public static final String IAB_UPGRADE_KEY = "moldiv.iap004.full";
    public static final String IAB_UPGRADE_2_KEY = "moldiv.iap005.full2";

    public static final String[] IAB_STICKER_OLD_KEYS = {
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
    /**
     * Holds the four single-function keys in the order filter, background, sticker, layout; the
     * upgrade and legacy sticker keys are left out.
     */
    public static final String[] IAB_ALL_KEYS = {
            IAB_FILTER_KEY,
            IAB_BACKGROUND_KEY,
            IAB_STICKER_KEY,
            IAB_LAYOUT_KEY
    };

    public static final String IAB_PUBLIC_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
    public static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";

    /***********************
     * Version information *
     ***********************/

    public static final boolean DEBUG = false;

    /**
     * Returns a fixed Play Store listing URL for this package, with nothing appended.
     */
    public static final String getInvitePath() {
        return "https://play.google.com/store/apps/details?id=com.privodex.Moldiv";
    }

    public static final GlobalFeature.ServiceMode getServiceMode() {
        return GlobalFeature.ServiceMode.GOOGLE;
    }

    // 패키지 모드별 프로모션 배너 경로 (해당 없으면 null)
    public static final String getPromotionBannerPath(GlobalFeature.PackageMode packageMode) {
        // Checks run in order. For example, MOLDIV returns GlobalFeature.getMoldivPath(GOOGLE),
        // while a null or unlisted mode fails every == test and reaches the final null.
        if (packageMode == GlobalFeature.PackageMode.ROOKIE_CAM) {
            return GlobalFeature.getRookieCamPath(getServiceMode());
        }
        if (packageMode == GlobalFeature.PackageMode.MOLDIV) {
            return GlobalFeature.getMoldivPath(getServiceMode());
        }
        if (packageMode == GlobalFeature.PackageMode.PICSPLAY) {
            return GlobalFeature.getPicsPlayPath(getServiceMode());
        }
        if (packageMode == GlobalFeature.PackageMode.VIDEO_LAB) {
            return GlobalFeature.getVideoLabPath(getServiceMode());
        }
        return null;
    }
}
