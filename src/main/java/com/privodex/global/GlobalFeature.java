/*
 * Holds process-wide app identity and store-link settings in static fields that register fills,
 * and builds tutorial-video and store URIs from them. register must run first. The package mode,
 * service mode and external-mode flag it sets decide which branch each path getter and
 * asPackageName take, and until then those fields are null or false. The tutorial getters choose a
 * Youku or YouTube URI from the default locale, then look up a video id for the registered package
 * mode. openExternalUrl passes intents to GlobalControl, and getInstalledPackage queries the
 * package manager through the application that register holds weakly.
 */
package com.privodex.global;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GlobalFeature {
    private final static String TAG = "GlobalFeature";

    /**
     * Tutorial
     */

    public static Uri getTutorialLocalizedSubUri() {
        // Both language and country must match zh_CN. zh_TW and a bare zh locale (empty country)
        // fall to the YouTube branch. Example: a default locale of zh-CN returns the Youku page,
        // while en-US returns the youtu.be link.
        if (Locale.getDefault().getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage())
                && Locale.getDefault().getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
            return getTutorialYoukuUri();
        } else {
            return getTutorialYoutubeSubUri();
        }
    }

    /**
     * Uses the same locale test as getTutorialLocalizedSubUri, but other locales get the
     * vnd.youtube: scheme URI instead of a web link.
     */
    public static Uri getTutorialLocalizedUri() {
        if (Locale.getDefault().getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage())
                && Locale.getDefault().getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
            return getTutorialYoukuUri();
        } else {
            return getTutorialYoutubeUri();
        }
    }

    /**
     * Every enum constant has an id, so only a null mode (for example before register) reaches the
     * empty string, and the Youku URI then ends in id_.html.
     */
    public static String getTutorialYoukuId(PackageMode packageMode) {
        if (packageMode == PackageMode.MOLDIV) {
            return "XMTM3Njk5MDE5Mg==";
        } else if (packageMode == PackageMode.ROOKIE_CAM) {
            return "XNjYzNzk4OTIw";
        } else if (packageMode == PackageMode.PICSPLAY) {
            return "XMzk0MDg4MTcwOA==";
        } else if (packageMode == PackageMode.VIDEO_LAB) {
            return "XNTExMTgzMzkzMg==";
        }

        return "";
    }

    public static Uri getTutorialYoukuUri() {
        // Reads the registered package mode rather than taking one, so the result depends on
        // register having run.
        return Uri.parse(String.format("http://v.youku.com/v_show/id_%s.html", getTutorialYoukuId(getAppPackageMode())));
    }

    public static String getTutorialYoutubeId(PackageMode packageMode) {
        if (packageMode == PackageMode.MOLDIV) {
            return "mopoC8z_bGI";
        } else if (packageMode == PackageMode.ROOKIE_CAM) {
            return "BDpSCycCkl8";
        } else if (packageMode == PackageMode.PICSPLAY) {
            return "slF-dw-nqo4";
        } else if (packageMode == PackageMode.VIDEO_LAB) {
            return "4bj6RAqd_8M";
        }

        return "";
    }

    public static Uri getTutorialYoutubeSubUri() {
        return Uri.parse(String.format("http://youtu.be/%s", getTutorialYoutubeId(getAppPackageMode())));
    }

    public static Uri getTutorialYoutubeUri() {
        return Uri.parse(String.format("vnd.youtube:%s", getTutorialYoutubeId(getAppPackageMode())));
    }

    /**
     * Package
     */

    private static String appPreferencesName;

    /**
     * Set only in register and read by asPackageName, the tutorial getters and the path getters,
     * so they stay null before register.
     */
    private static PackageMode appPackageMode;
    private static ServiceMode appServiceMode;

    private static String appName;
    private static String appTagName;
    private static String appLocaleName;
    private static String appPackageName;
    private static String appPackageVersionName;
    /**
     * Stays null when the package lookup in register fails, and printInformation then logs null.
     */
    private static Integer appPackageVersionCode;
    /**
     * A copy of the manifest meta-data bundle. It stays null when the manifest declares none.
     */
    private static Bundle appMetadata;
    /**
     * True when the installed build's debuggable flag is clear, as computed in register.
     */
    private static boolean appReleaseMode;
    /**
     * False for a SMART_PASS registration and before register. When false, the path getters return
     * plain web pages instead of store links, and openExternalUrl starts only the second URI.
     */
    private static boolean appExternalMode;

    /**
     * Weak, so this static holder does not keep the Application alive. get() may return null once
     * it is cleared.
     */
    private static WeakReference<Application> sharedApplicationRef;

    /**
     * The package mode selects the tutorial ids, the store path and the package name used for the
     * running app.
     */
    public enum PackageMode {
        ROOKIE_CAM,
        MOLDIV,
        PICSPLAY,
        VIDEO_LAB;

        /**
         * Matching ignores case. Any name not listed, including PicsPlay's own
         * "com.privodex.fxfree", maps to PICSPLAY. A null name throws.
         */
        public static PackageMode asMode(String packageName) {
            // Both Moldiv ids map to MOLDIV and fxfree falls through to PICSPLAY, so
            // asMode(mode.asPackageName()) returns the same constant for all four modes.
            if (packageName.equalsIgnoreCase("com.privodex.rookie")) {
                return ROOKIE_CAM;
            } else if (packageName.equalsIgnoreCase("com.privodex.Moldiv.au") || packageName.equalsIgnoreCase("com.privodex.Moldiv")) {
                return MOLDIV;
            } else if (packageName.equalsIgnoreCase("com.privodex.videolab")) {
                return VIDEO_LAB;
            }

            return PICSPLAY;
        }

        public String asPackageName() {
            if (this == ROOKIE_CAM) {
                return "com.privodex.rookie";
            } else if (this == MOLDIV) {
                // The MOLDIV name depends on the registered service mode: SMART_PASS gives the .au
                // id, and any other mode, including null before register, gives the plain id. The
                // final empty string is never reached by the four constants.
                if (appServiceMode == ServiceMode.SMART_PASS) {
                    return "com.privodex.Moldiv.au";
                } else {
                    return "com.privodex.Moldiv";
                }
            } else if (this == PICSPLAY) {
                return "com.privodex.fxfree";
            } else if (this == VIDEO_LAB) {
                return "com.privodex.videolab";
            }

            return "";
        }
    }

    /**
     * The store channel the build is distributed through. register stores it, and the path getters
     * branch on it.
     */
    public enum ServiceMode {
        GOOGLE, AMAZON, SAMSUNG, SMART_PASS;

        public String asServiceName() {
            if (this == AMAZON) {
                return "Amazon";
            } else if (this == SAMSUNG) {
                return "Samsung";
            } else if (this == SMART_PASS) {
                return "SmartPass";
            }

            // GOOGLE is the only constant that reaches this default.
            return "Google";
        }
    }

    /**
     * Register. Initialize Default information.
     */
    public static void register(Application application, String appName, String appTagName, PackageMode packageMode, ServiceMode svcMode) {
        // Must run before the other getters here. It records the Application weakly, copies
        // identity data and sets the release and external flags. Calling it again overwrites
        // everything except fields whose lookup fails.
        sharedApplicationRef = new WeakReference<>(application);

        GlobalFeature.appPackageMode = packageMode;
        GlobalFeature.appServiceMode = svcMode;

        GlobalFeature.appName = appName;
        GlobalFeature.appTagName = appTagName;

        // Example: a default locale displayed as "English (United States)" is stored as
        // "English(United States)".
        GlobalFeature.appLocaleName = Locale.getDefault().getDisplayName().replace(" (", "(");

        GlobalFeature.appPackageName = application.getPackageName();
        // If the package lookup fails, the version name and code keep their previous values (null
        // on the first call) and registration continues.
        try {
            PackageInfo packageInfo = application.getPackageManager().getPackageInfo(GlobalFeature.appPackageName, 0);

            GlobalFeature.appPackageVersionName = packageInfo.versionName;
            GlobalFeature.appPackageVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            ApplicationInfo app = application.getPackageManager().getApplicationInfo(GlobalFeature.appPackageName, PackageManager.GET_META_DATA);
            GlobalFeature.appReleaseMode = ((app.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) ? true : false;
            // The bundle is copied only when meta-data exists. Otherwise appMetadata keeps
            // whatever it held before.
            if (app.metaData!=null) {
                GlobalFeature.appMetadata = new Bundle(app.metaData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every service mode except SMART_PASS counts as external.
        GlobalFeature.appExternalMode = svcMode != ServiceMode.SMART_PASS ? true : false;
    }

    /**
     * Each store has its own link form. Only the final branch (GOOGLE or null) checks
     * appExternalMode, which yields the web page when the registered mode is SMART_PASS or
     * register has not run.
     */
    public static String getMoldivPath(ServiceMode svcMode) {
        if (svcMode == ServiceMode.AMAZON) {
            return "http://www.amazon.com/gp/mas/dl/android?p=com.privodex.Moldiv";
        } else if (svcMode == ServiceMode.SAMSUNG) {
            return "samsungapps://ProductDetail/com.privodex.Moldiv";
        } else if (svcMode == ServiceMode.SMART_PASS) {
            return "https://pass.auone.jp/app/detail?app_id=MOLDIV_APP_ID_PLACEHOLDER";
        } else {
            if (!appExternalMode) {
                return "http://www.appmaker.example/moldiv";
            } else {
                return "market://details?id=com.privodex.Moldiv";
            }
        }
    }

    /**
     * Same branch layout as getMoldivPath, using the fxfree ids.
     */
    public static String getPicsPlayPath(ServiceMode svcMode) {
        if (svcMode == ServiceMode.AMAZON) {
            return "http://www.amazon.com/gp/mas/dl/android?p=com.privodex.fxfree";
        } else if (svcMode == ServiceMode.SAMSUNG) {
            return "samsungapps://ProductDetail/com.privodex.fxfree";
        } else if (svcMode == ServiceMode.SMART_PASS) {
            return "https://pass.auone.jp/app/detail?app_id=PICSPLAY_APP_ID_PLACEHOLDER";
        } else {
            if (!appExternalMode) {
                return "http://www.appmaker.example/picsplay";
            } else {
                return "market://details?id=com.privodex.fxfree";
            }
        }
    }

    public static final String getMoldivPackageName() {
        return PackageMode.MOLDIV.asPackageName();
    }

    public static String getMoldivPath() {
        return getMoldivPath(appServiceMode);
    }

    public static String getPicsPlayPath() {
        return getPicsPlayPath(appServiceMode);
    }

    public static final String getRookieCamPackageName() {
        return PackageMode.ROOKIE_CAM.asPackageName();
    }

    public static final String getRookieCamPath() {
        return getRookieCamPath(appServiceMode);
    }

    /**
     * Has no SMART_PASS case, so SMART_PASS falls into the last branch and, after a SMART_PASS
     * register, returns the web page. The Samsung link uses an id with a .samsungapps suffix,
     * unlike the other stores.
     */
    public static final String getRookieCamPath(ServiceMode svcMode) {
        if (svcMode == ServiceMode.AMAZON) {
            return "http://www.amazon.com/gp/mas/dl/android?p=com.privodex.rookie";
        } else if (svcMode == ServiceMode.SAMSUNG) {
            return "samsungapps://ProductDetail/com.privodex.rookie.samsungapps";
        } else {
            if (!appExternalMode) {
                return "http://www.appmaker.example/rookiecam";
            } else {
                return "market://details?id=com.privodex.rookie";
            }
        }
    }

    public static final String getPicsPlayPackageName() {
        return PackageMode.PICSPLAY.asPackageName();
    }

    public static final String getVideoLabPackageName() {
        return PackageMode.VIDEO_LAB.asPackageName();
    }

    public static final String getCreatedByPrivoDexPath() {
        // Branches on the registered service mode. SMART_PASS and GOOGLE share the last branch,
        // which appExternalMode splits.
        if (appServiceMode == ServiceMode.AMAZON) {
            return "http://www.amazon.com/gp/mas/dl/android?p=com.privodex.fx&showAll=1";
        } else if (appServiceMode == ServiceMode.SAMSUNG) {
            return "samsungapps://SellerDetail/SELLER_ID_PLACEHOLDER";
        } else {
            if (!appExternalMode) {
                return "http://www.appmaker.example";
            } else {
                return "https://play.google.com/store/apps/dev?id=DEVELOPER_ID_PLACEHOLDER";
            }
        }
    }

    public static String getAppLocaleName() {
        return appLocaleName;
    }

    public static Bundle getAppMetadata() {
        return appMetadata;
    }

    public static String getAppName() {
        return appName;
    }

    public static PackageMode getAppPackageMode() {
        return appPackageMode;
    }

    public static String getAppPackageName() {
        return appPackageName;
    }

    public static Integer getAppPackageVersionCode() {
        return appPackageVersionCode;
    }

    public static String getAppPackageVersionName() {
        return appPackageVersionName;
    }

    public static ServiceMode getAppServiceMode() {
        return appServiceMode;
    }

    public static String getAppTagName() {
        return appTagName;
    }

    public static boolean isAppExternalMode() {
        return appExternalMode;
    }

    public static boolean isAppReleaseMode() {
        return appReleaseMode;
    }

    /**
     * Ignores the service mode and returns the same market link for every store.
     */
    public static String getVideoLabPath(ServiceMode svcMode) {
        return "market://details?id=com.privodex.videolab";
    }

    public static String getVideoLabPath() {
        return getVideoLabPath(appServiceMode);
    }

    public static String getAppPath(PackageMode packageMode) {
        if (packageMode == PackageMode.PICSPLAY) {
            return getPicsPlayPath();
        } else if (packageMode == PackageMode.MOLDIV) {
            return getMoldivPath();
        } else if (packageMode == PackageMode.VIDEO_LAB) {
            return getVideoLabPath();
        }

        // ROOKIE_CAM and a null mode both end here.
        return getRookieCamPath();
    }

    public static String getAppPath() {
        return getAppPath(appPackageMode);
    }

    public static String getAppPath(String packageName) {
        // asMode throws on a null name, and any unrecognised name resolves to the PicsPlay path.
        return getAppPath(PackageMode.asMode(packageName));
    }

    public static boolean getInstalledPackage(String packageName) {
        // Starts as true and becomes false only on NameNotFoundException. Any other failure, such
        // as a null application reference before register or after it is cleared, is swallowed and
        // still reports true.
        boolean exist = true;
        try {
            sharedApplicationRef.get().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            exist = false;
        } catch (Throwable t) {

        }

        return exist;
    }

    public static void printInformation() {
        // General Information

        Log.i(TAG, "-------------------------");
        Log.i(TAG, "-- FEATURE INFORMATION --");
        Log.i(TAG, "-------------------------");

        Date now = new Date();
        // The pattern has no explicit locale, so digits are formatted in the default locale. The
        // time logged is the moment of the call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Log.i(TAG, "TIME : " + sdf.format(now));
        Log.i(TAG, "APP NAME : " + GlobalFeature.getAppName());
        Log.i(TAG, "APP PACKAGE NAME : " + GlobalFeature.getAppPackageName());
        Log.i(TAG, "APP PACKAGE VERSION NAME : " + GlobalFeature.getAppPackageVersionName());
        Log.i(TAG, "APP PACKAGE VERSION CODE : " + GlobalFeature.getAppPackageVersionCode());

        // Meta-data is logged only when register found some.
        if (getAppMetadata()!=null) {
            Log.i(TAG, "APP META DATA:" + getAppMetadata());
        }

        Log.i(TAG, " ");
    }

    public static void openExternalUrl(Uri externalUri, Uri internalUri) {
        // The names are crossed: intent wraps externalUri, and externalIntent wraps internalUri.
        // In external mode both go to GlobalControl with the externalUri intent first. Otherwise
        // only the internalUri intent is started.
        Intent intent = new Intent(Intent.ACTION_VIEW, externalUri);
        Intent externalIntent = new Intent(Intent.ACTION_VIEW, internalUri);
        if(GlobalFeature.isAppExternalMode()) {
            GlobalControl.startActivityCatchIntentExternal(intent, externalIntent);
        } else {
            GlobalControl.startActivityExternal(externalIntent);
        }
    }


}
