/*
 * Read-only accessors over the static app state kept in GlobalFeature, plus builders for
 * store-link, tutorial-video and policy URIs and helpers that open them. Package paths resolve in
 * two steps: the package mode picks a per-app path method, and that method picks a link by service
 * mode first, then by the external-mode flag, then a website fallback. The open helpers hand the
 * intents to GlobalControl. Every value read here is whatever GlobalFeature's fields hold at call
 * time, because this code never sets them.
 */
package com.privodex;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.privodex.GlobalFeature.PackageMode;
import com.privodex.GlobalFeature.ServiceMode;
import com.privodex.lang.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GlobalFeatureAddApp {

    ////////////////////////////////////////////////////////////////////
    /// AddApp features........................................................

    public static final String getAppName() {
        return GlobalFeature.appName;
    }

    public static final Bundle getAppMetadata() {
        return GlobalFeature.appMetadata;
    }

    public static final String getAppTagName() {
        return GlobalFeature.appTagName;
    }

    public static final int getAppNotificationIconColor() {
        return GlobalFeature.appNotificationIconColor;
    }

    public static final String getAppPackageName() {
        return GlobalFeature.appPackageName;
    }

    public static final Integer getAppPackageVersionCode() {
        return GlobalFeature.appPackageVersionCode;
    }

    public static final String getAppPackageVersionName() {
        return GlobalFeature.appPackageVersionName;
    }

    public static final String getAppLocaleName() {
        return GlobalFeature.appLocaleName;
    }

    public static final String getAppLanguageCode() {
        return GlobalFeature.appLanguageCode;
    }

    public static final String getAppPath() {
        // Reads the package mode stored in GlobalFeature at each call, so a later change to that
        // field changes the result.
        return getAppPath(GlobalFeature.appPackageMode);
    }

    public static final String getAppPath(PackageMode mode) {
        // Compares against PICSPLAY, MOLDIV and VIDEO_LAB in turn; any other mode, null included,
        // falls through to the RookieCam path.
        if (mode == PackageMode.PICSPLAY)
            return getPicsPlayPath();
        else if (mode == PackageMode.MOLDIV)
            return getMoldivPath();
        else if (mode == PackageMode.VIDEO_LAB)
            return getVideoLabPath();
        else  // ROOKIE_CAM
            return getRookieCamPath();
    }

    public static final String getAppPath(String modeName) {
        // Converts the name with PackageMode.asMode before dispatching, so the mode-based overload
        // decides the result.
        return getAppPath(PackageMode.asMode(modeName));
    }

    public static final String getRookieCamPackageName() {
        return PackageMode.ROOKIE_CAM.asPackageName();
    }

    public static final String getRookieCamPath() {
        // Uses the current service mode; the other parameterless path getters follow the same
        // pattern.
        return getRookieCamPath(GlobalFeature.appServiceMode);
    }

    public static final String getRookieCamPath(ServiceMode mode) {
        // Store-specific modes are checked first; any other mode lets the external flag choose the
        // market link, and the website is the fallback. For example, SMART_PASS has no branch
        // here, so it gets the market link when external mode is on and the website otherwise.
        if (mode == ServiceMode.AMAZON)
            return "http://www.amazon.com/gp/mas/dl/android?p=com.privodex.rookie";
        else if (mode == ServiceMode.SAMSUNG)
            return "samsungapps://ProductDetail/com.privodex.rookie.samsungapps";
        if (GlobalFeature.isAppExternalMode())
            return "market://details?id=com.privodex.rookie";
        return "https://www.appmaker.example/rookiecam";
    }

    public static final String getMoldivPackageName() {
        return PackageMode.MOLDIV.asPackageName();
    }

    public static final String getMoldivPath() {
        return getMoldivPath(GlobalFeature.appServiceMode);
    }

    public static final String getMoldivPath(ServiceMode mode) {
        // Same precedence as the RookieCam path, with an extra SMART_PASS branch before the
        // external check.
        if (mode == ServiceMode.AMAZON)
            return "http://www.amazon.com/gp/mas/dl/android?p=com.privodex.Moldiv";
        else if (mode == ServiceMode.SAMSUNG)
            return "samsungapps://ProductDetail/com.privodex.Moldiv";
        else if (mode == ServiceMode.SMART_PASS)
            return "https://pass.auone.jp/app/detail?app_id=YOUR_SMART_PASS_APP_ID";
        if (GlobalFeature.isAppExternalMode())
            return "market://details?id=com.privodex.Moldiv";
        return "https://www.appmaker.example/moldiv";
    }

    public static final String getPicsPlayPackageName() {
        return PackageMode.PICSPLAY.asPackageName();
    }

    public static final String getPicsPlayPath() {
        return getPicsPlayPath(GlobalFeature.appServiceMode);
    }

    public static final String getPicsPlayPath(ServiceMode mode) {
        // Same order as the Moldiv path: the two store modes, then SMART_PASS, then the external
        // flag, then the website.
        if (mode == ServiceMode.AMAZON)
            return "http://www.amazon.com/gp/mas/dl/android?p=com.privodex.fxfree";
        else if (mode == ServiceMode.SAMSUNG)
            return "samsungapps://ProductDetail/com.privodex.fxfree";
        else if (mode == ServiceMode.SMART_PASS)
            return "https://pass.auone.jp/app/detail?app_id=YOUR_SMART_PASS_APP_ID";
        if (GlobalFeature.isAppExternalMode())
            return "market://details?id=com.privodex.fxfree";
        return "https://www.appmaker.example/picsplay";
    }

    public static final String getVideoLabPackageName() {
        return PackageMode.VIDEO_LAB.asPackageName();
    }

    public static final String getVideoLabPath() {
        return getVideoLabPath(GlobalFeature.appServiceMode);
    }

    public static final String getVideoLabPath(ServiceMode mode) {
        // Chooses between the market link and the website by the external flag alone.
        if (GlobalFeature.isAppExternalMode())
            return "market://details?id=com.privodex.videolab";
        return "https://www.appmaker.example/videolab";
    }

    public static final String getPromotionBannerPath(PackageMode packageMode) {
        // Maps each of the four package modes to its store path through GlobalFeature; a null or
        // unmatched mode returns null, so callers must handle a missing banner link.
        if (packageMode == PackageMode.ROOKIE_CAM)
            return GlobalFeature.getRookieCamPath();
        else if (packageMode == PackageMode.MOLDIV)
            return GlobalFeature.getMoldivPath();
        else if (packageMode == PackageMode.PICSPLAY)
            return GlobalFeature.getPicsPlayPath();
        else if (packageMode == PackageMode.VIDEO_LAB)
            return GlobalFeature.getVideoLabPath();
        return null;
    }

    public static final String getCountlyHostPath() {
        return "https://log.appmaker-stats.example";
    }

    public static final String getCreatedByPrivoDexPath() {
        // Reads the service mode directly instead of taking a parameter. The two store modes get
        // their seller pages, and any other mode uses the external flag to pick the developer page
        // or the website.
        if (GlobalFeature.appServiceMode == ServiceMode.AMAZON)
            return "http://www.amazon.com/gp/mas/dl/android?p=com.privodex.fx&showAll=1";
        else if (GlobalFeature.appServiceMode == ServiceMode.SAMSUNG)
            return "samsungapps://SellerDetail/YOUR_SAMSUNG_SELLER_ID";
        else
        if (GlobalFeature.isAppExternalMode())
            return "https://play.google.com/store/apps/dev?id=YOUR_GOOGLE_PLAY_DEVELOPER_ID";
        return "https://www.appmaker.example";
    }


    ////////////////////////////////////////////////////////////////////
    /// Internal features........................................................

    public static final ServiceMode getAppServiceMode() {
        return GlobalFeature.appServiceMode;
    }

    public static final PackageMode getAppPackageMode() {
        return GlobalFeature.appPackageMode;
    }

    public static final boolean isAppReleaseMode() {
        return GlobalFeature.appReleaseMode;
    }

    public static final boolean isAppExternalMode() {
        return GlobalFeature.appExternalMode;
    }

    public static final boolean checkedPrivoDexApp(String packageName) {
        // Matches on the package-name prefix only, so any package under that namespace counts; a
        // null name throws NullPointerException.
        if (packageName.startsWith("com.privodex."))
            return true;
        return false;
    }

    public static final boolean getInstalledPackage(String packageName) {
        // Infers installation from whether getPackageInfo throws. NameNotFoundException means the
        // package is absent and returns false; any other Throwable is caught, and the method still
        // returns true.
        try {
            final PackageManager packageManager = GlobalContext.context().getPackageManager();
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Throwable e) {

        }
        return true;
    }


    public static final Uri getTutorialLocalizedUri() {
        // Only the exact simplified-Chinese default locale, with both language and country
        // matching, gets the Youku link. zh with another country or no country falls back to
        // YouTube.
        if (Locale.getDefault().getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage()) &&
            Locale.getDefault().getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry()))
            return getTutorialYoukuUri();
        return getTutorialYoutubeUri();
    }

    public static final Uri getTutorialLocalizedSubUri() {
        // Same locale test as above, but the non-Chinese fallback is the web short link instead of
        // the app-scheme URI.
        if (Locale.getDefault().getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage()) &&
            Locale.getDefault().getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry()))
            return getTutorialYoukuUri();
        return getTutorialYoutubeSubUri();
    }

    public static final String getTutorialYoutubeId(PackageMode packageMode) {
        return packageMode.asYoutubeId();
    }

    public static final Uri getTutorialYoutubeUri() {
        // The id comes from the current package mode, so a null mode throws when asYoutubeId is
        // called.
        return Uri.parse(String.format("vnd.youtube:%s", getTutorialYoutubeId(getAppPackageMode())));
    }

    public static final Uri getTutorialYoutubeSubUri() {
        // Same id as the app-scheme URI, wrapped in an http short link that a browser can open.
        return Uri.parse(String.format("http://youtu.be/%s", getTutorialYoutubeId(getAppPackageMode())));
    }

    public static final String getTutorialYoukuId(PackageMode packageMode) {
        return packageMode.asYoukuId();
    }

    public static final Uri getTutorialYoukuUri() {
        // Uses the Youku id of the current package mode and is returned for both the main and the
        // sub tutorial link in the simplified-Chinese locale.
        return Uri.parse(String.format("http://v.youku.com/v_show/id_%s.html", getTutorialYoukuId(getAppPackageMode())));
    }

    public static final Uri getMusicLicenseUri() {
        return Uri.parse("https://appmaker.example/policy/musiclicense_videolab_a.html");
    }

    public static final Uri getPrivacyPolicyUri() {
        return Uri.parse("https://appmaker.example/privacy");
    }

    public static final Uri getTermsUri() {
        return Uri.parse("https://appmaker.example/terms");
    }

    ////////////////////////////////////////////////////////////////////
    /// Activity interaction features........................................................

    public static void openExternalUrl(Uri uri, Uri externalUri) {
        // Both intents are built up front. In external mode GlobalControl receives both, uri first
        // and externalUri second; otherwise only the externalUri intent is started.
        final Intent urlIntent = new Intent(Intent.ACTION_VIEW, uri);
        final Intent externalIntent = new Intent(Intent.ACTION_VIEW, externalUri);

        if (GlobalFeature.isAppExternalMode()) {
            GlobalControl.startActivityCatchIntentExternal(urlIntent, externalIntent);
        } else {
            GlobalControl.startActivityExternal(externalIntent);
        }
    }

    public static void openExternalUrl(Uri uri, Uri externalUri, Runnable runnable, long after) {
        openExternalUrl(uri, externalUri);

        // The runnable is posted after the open request is issued, delayed by after milliseconds
        // on a Handler bound to the calling thread's looper; a null runnable skips scheduling.
        if (runnable != null)
            new Handler().postDelayed(runnable, after);
    }

    public static void printInformation() {
        Log.logInfo("-------------------------");
        Log.logInfo("-- FEATURE INFORMATION --");
        Log.logInfo("-------------------------");

        // The pattern uses a 24-hour hour field, and the time is formatted in the default time
        // zone.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        Log.logInfo("TIME : " + timeStamp);
        Log.logInfo("APP NAME : " + getAppName());
        Log.logInfo("APP PACKAGE NAME : " + getAppPackageName());
        Log.logInfo("APP PACKAGE VERSION NAME : " + getAppPackageVersionName());
        Log.logInfo("APP PACKAGE VERSION CODE : " + getAppPackageVersionCode());

        // Metadata is optional; when present, it is logged as the Bundle's string form.
        if (GlobalFeature.appMetadata != null) {
            Log.logInfo("APP META DATA:" + GlobalFeature.appMetadata);
        }

        Log.logInfo(" ");
    }
}
