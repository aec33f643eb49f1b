/*
 * Central static helper for ads. It builds AdMob ad unit ids, views, loader and request builders,
 * swaps in test ids when test keys are on, registers test devices, starts the mobile ads SDK on a
 * background thread, caches one native ads manager per placement, picks layout names and native
 * view colours, and offers text-fitting helpers for ad labels. All state is static and
 * process-wide: the flags set by the register methods, the test-id map and the manager cache. The
 * register calls must therefore run before the builders for their effect to apply. isAdEnabled
 * decides whether ads run at all, deferring to a registered delegator or else to purchase state.
 */
package com.privodex.payment.ad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.PinkiePie;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.privodex.GlobalFeature;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.app.AppThread;
import com.privodex.lang.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdEngine {

    private final static String TAG = "AdEngine";

    /**
     * Cache of native ads managers keyed by placement id, filled lazily by
     * getSharedFacebookNativeAdsManager and never cleared here; a plain HashMap with no
     * synchronization.
     */
    private static Map<String, NativeAdsManager> staticAdsManagerMap = new HashMap<String, NativeAdsManager>();
    /**
     * Test device ids per ad network; a later registration for the same type replaces the earlier
     * list, and only the ADMOB entry reaches the request configuration.
     */
    private static Map<AdType, List<String>> staticTestIdListMap = new HashMap<AdType, List<String>>();
    /**
     * Gates registerTestDeviceId: while false, every registration is silently dropped.
     */
    private static boolean staticTestDeviceEnabled = false;
    /**
     * When true, getAdmobTargetId returns a test id instead of the real ad unit id.
     */
    private static boolean staticTestKeyEnabled = false;
    /**
     * When true, the builders log each resolved target id.
     */
    private static boolean staticLogKeyEnabled = false;

    public static final boolean DEBUG = false;
    public static final boolean DEBUG_FACEBOOK = true;

    /**
     * Selects the layout family in getContentXmlName; INTERSTITIAL has no branch of its own and
     * falls into the default branch of each network.
     */
    public static enum MenuType { MAIN, SCROLL, BANNER, INTERSTITIAL, SHOP_BANNER }

    /**
     * Optional override for isAdEnabled; null means purchase state decides.
     */
    private static AdEnabledDelegator staticAdEnabledDelegator = null;
    public interface AdEnabledDelegator {
        boolean isAdEnabled();
    }

    // Builds

    public static List<AdId> getAdmobAdIds(String id) {
        // DEFAULT location, whose test key follows whatever test location is registered at call
        // time.
        return getAdmobAdIds(id, AdLocation.DEFAULT);
    }

    public static List<AdId> getAdmobAdIds(String id, AdLocation location) {
        List<AdId> adIdList = new LinkedList<AdId>();
        // Only this path stores a test key up front; the two-network variant below leaves testId
        // null so it is resolved later.
        adIdList.add(new AdId(AdType.ADMOB, id, location.toTestKey(AdType.ADMOB)));
        return adIdList;
    }

    // Admob Facebook
    public static List<AdId> getAdmobFacebookAdIds(String admobId, String facebookId) {
        List<AdId> adIdList = new LinkedList<AdId>();
        // No test id is stored, so with test keys on, the AdMob id resolves through the registered
        // test location.
        adIdList.add(new AdId(AdType.ADMOB, admobId));
        adIdList.add(new AdId(AdType.FACEBOOK, facebookId));
        return adIdList;
    }

    // Admob View

    public static AdView getAdmobAdView(Context context, AdId adId) {
        return getAdmobAdView(context, adId.id, adId.testId);
    }

    public static AdView getAdmobAdView(Context context, String id) {
        return getAdmobAdView(context, id, null);
    }

    public static AdView getAdmobAdView(Context context, String id, String testId) {
        // Resolved before the view is created so the logged id is the one actually set on it.
        String targetId = getAdmobTargetId(id, testId);
        AdView adView = new AdView(context);
        adView.setAdUnitId(targetId);

        if (isTestLogKeyEnabled()) {
            Log.logInfo("!AD BUILD VIEW #" + targetId);
        }
        return adView;
    }

    // Admob Loader

    public static AdLoader.Builder getAdmobLoaderBuilder(Context context, AdId adId) {
        return getAdmobLoaderBuilder(context, adId.id, adId.testId);
    }

    public static AdLoader.Builder getAdmobLoaderBuilder(Context context, String id) {
        return getAdmobLoaderBuilder(context, id, null);
    }

    public static AdLoader.Builder getAdmobLoaderBuilder(Context context, String id, String testId) {
        String targetId = getAdmobTargetId(id, testId);
        // Resolves the target id a second time instead of reusing targetId; both calls read the
        // same static state, so they give the same result.
        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(context, getAdmobTargetId(id, testId));
        if (isTestLogKeyEnabled()) {
            Log.logInfo("!AD BUILD NATIVE #" + targetId);
        }
        return adLoaderBuilder;
    }

    // Admob Request

    public static AdRequest.Builder getAdmobRequestBuilder() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        return adRequestBuilder;
    }

    public static String getAdmobTargetId(AdId adId) {
        return getAdmobTargetId(adId.id, adId.testId);
    }

    /**
     * Returns id unchanged unless test keys are enabled; then it returns testId, or, if testId is
     * null, the ADMOB key of the registered test location. Example: test keys on, testId null,
     * test location BANNER gives BANNER.toTestKey(ADMOB).
     */
    public static String getAdmobTargetId(String id, String testId) {

        String targetId = id;

        if (staticTestKeyEnabled) {
            if (testId == null) {
                testId = AdLocation.getTestLocation().toTestKey(AdType.ADMOB);
            }

            targetId = testId;
        }

        return targetId;
    }

    // Test ID

    public static void registerTestDeviceId(AdType type, String ... testIds) {
        // Ignored entirely unless registerTestDeviceEnabled(true) ran first, so call order
        // matters.
        if (staticTestDeviceEnabled) {

            // Facebook test devices go straight to the SDK settings and are also recorded in the
            // map below.
            if (type == AdType.FACEBOOK) {
                for (String testId : testIds) {
                    AdSettings.addTestDevice(testId);
                }
            }

            List<String> testIdList = new ArrayList<String>();
            for (String testId : testIds) {
                testIdList.add(testId);
            }

            // Replaces any earlier list for this type rather than merging.
            staticTestIdListMap.put(type, testIdList);

            // Re-applies the AdMob configuration after every registration, including non-ADMOB
            // ones, so a previously stored ADMOB list stays in effect.
            registerTestDeviceRequestBuilder();

        }
    }

    /**
     * No-op until ADMOB ids exist; otherwise sets a fresh global request configuration holding
     * only these test device ids.
     */
    public static void registerTestDeviceRequestBuilder() {
        if (staticTestIdListMap.containsKey(AdType.ADMOB)) {
            List<String> testIds = staticTestIdListMap.get(AdType.ADMOB);
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                    .setTestDeviceIds(testIds)
                    .build());
        }
    }

    public static void registerTestIdsDefault() {
        // Registers this device's MD5 id, upper-cased, as the AdMob test device; still subject to
        // the test-device flag.
        registerTestDeviceId(AdType.ADMOB, GlobalFeature.getSystemAndroidMD5Id().toUpperCase());
    }

    // Registers

    public static void registerTestDeviceEnabled(boolean enabled) {
        staticTestDeviceEnabled = enabled;
    }

    public static void registerTestKeyEnabled(boolean enabled) {
        staticTestKeyEnabled = enabled;
    }

    public static void registerLogKeyEnabled(boolean enabled) {
        staticLogKeyEnabled = enabled;
    }

    public static void registerTestLocation(AdLocation location) {
        AdLocation.registerTestLocation(location);
    }

    public static void registerInitialize(final Context context, final Runnable completion) {

        // When ads are disabled the SDK is never initialized and completion never runs, so callers
        // must not wait on it.
        if (isAdEnabled()) {
            try {
                // Initialization is posted to the background thread type; completion runs inside
                // the SDK's completion listener.
                AppThread.runAsync(new Runnable() {
                    @Override
                    public void run() {

                        MobileAds.initialize(context, new OnInitializationCompleteListener() {
                            @Override
                            public void onInitializationComplete(InitializationStatus initializationStatus) {
                                if (completion != null) {
                                    completion.run();
                                }
                            }
                        });

                    }
                }, AppThread.Type.BACK);
            } catch (Exception e) {
                // Only failures while posting the task are caught here; exceptions thrown later
                // inside the runnable are not.
                e.printStackTrace();
            }
        }
    }

    public static void registerAdEnabledDelegator(AdEnabledDelegator delegator) {
        staticAdEnabledDelegator = delegator;
    }

    // Getters

    public static String getLineBreakString(String originString) {

        // Splits on single spaces into two lines of similar length by growing the shorter side:
        // front takes words from the left, tail from the right, until every middle word is placed.
        // Example: "a bb ccc" starts with front "a" and tail "ccc"; the one middle word goes to
        // the shorter front, giving "a bb\nccc".
        if (originString != null) {

            String[] splitStrings = originString.split(" ");

            // A single word, or text without spaces, is returned as is with no break.
            if (splitStrings.length <= 1) {
                return originString;
            }

            String front = splitStrings[0];
            String tail = splitStrings[splitStrings.length - 1];

            int i = 1;
            int j = splitStrings.length - 2;
            for (int loop = 0; loop < splitStrings.length - 2; loop++) {
                if (front.length() < tail.length()) {
                    front += " " + splitStrings[i];
                    i += 1;
                } else {
                    tail = splitStrings[j] + " " + tail;
                    j -= 1;
                }
            }

            return front + "\n" + tail;

        } else {
            // Null input yields an empty string, not null.
            return "";
        }


    }

    public static String getLineBreakString(String originString, float limitWidth, Paint paint) {

        if (originString != null) {

            String ret = "";

            // 이미 개행이 있다면 삭제한다.
            originString = originString.replace("\n", " ");

            // Pixel width of the current line; compound += with a float truncates each addition to
            // int.
            int cunWidth = 0;
            // Consecutive spaces yield empty words, which are kept as extra spaces in the output.
            String[] splitStrings = originString.split(" ");
            for (int i=0; i<splitStrings.length; i++) {

                String nextString = splitStrings[i];

                // Breaks before a word only when the output already has content and the space plus
                // that word would push past limitWidth; a single word wider than limitWidth stays
                // whole on its own line.
                if ( !ret.equals("") && (cunWidth + paint.measureText(" " + nextString)) > limitWidth ) {
                    ret += "\n" + nextString;
                    cunWidth = (int) paint.measureText(nextString);

                } else {
                    if (ret.equals("")) {
                        cunWidth = (int) paint.measureText(nextString);
                        ret = nextString;
                    } else {
                        ret += " " + nextString;
                        cunWidth += paint.measureText(" " + nextString);
                    }
                }
            }

            return ret;

        } else {
            return "";
        }
    }

    public static String getMinCharacterCountString(final String originString, final int countLimit) {

        String shortString = "";

        if (originString != null) {

            shortString += originString;

            int count = 0;
            // Counts OTHER_LETTER characters as 2 and all others as 1, cutting at the first index
            // where the count has reached countLimit, so the last kept character may overshoot.
            // Example: limit 3 with "ab가c" counts 1, 2, 4 and returns "ab가".
            for (int i = 0; i < originString.length(); i++) {
                if (count >= countLimit) {
                    return originString.substring(0, i);
                } else {

                    int type = Character.getType(originString.charAt(i));
                    if (type == Character.OTHER_LETTER) {
                        count += 2;
                    } else {
                        count += 1;
                    }
                }
            }
        }

        // Reached when the whole string stays under the limit (returns its full text) or input is
        // null (returns an empty string); a countLimit of 0 or less returns an empty string at
        // index 0 instead.
        return shortString;
    }

    public static float getMinCharacterCountStringFontSize(String originString, int countLimit, int widthLimit, Paint paint) {

        float fontSize;

        if (originString != null) {

            // Starts from the paint's current size; the paint itself is not modified.
            fontSize = paint.getTextSize();

            String smallString = getMinCharacterCountString(originString, countLimit);

            Rect rect = new Rect();
            paint.getTextBounds(smallString, 0, smallString.length(), rect);

            // Scales down proportionally only when the truncated text is wider than widthLimit.
            // Example: size 20, bounds width 200, limit 150 gives 15.
            if (widthLimit < rect.width()) {
                fontSize *= (float) widthLimit / rect.width();
            }

        } else {
            // Null input gives size 0.
            fontSize = 0;
        }

        return fontSize;
    }

    public static NativeAdsManager getSharedFacebookNativeAdsManager(Context context, String placementId) {

        if (isSharedFacebookNativeAdsManager(placementId)) {
            return staticAdsManagerMap.get(placementId);
        } else {

            // New managers have video autoplay off, request 5 ads and have auto refresh disabled;
            // since they are cached statically, they are built from the application context rather
            // than the caller's.
            AdSettings.setVideoAutoplay(false);
            NativeAdsManager manager = new NativeAdsManager(context.getApplicationContext(), placementId, 5);
            manager.disableAutoRefresh();
            // Later calls with the same placement return this instance whatever context they pass.
            staticAdsManagerMap.put(placementId, manager);
            return manager;
        }
    }

    /**
     * Defaults to SCROLL with FACEBOOK, which yields a scroll layout name.
     */
    public static String getContentXmlName(String objectName) {
        return getContentXmlName(objectName, MenuType.SCROLL);
    }

    public static String getContentXmlName(String objectName, MenuType menuType) {
        return getContentXmlName(objectName, menuType, AdType.FACEBOOK);
    }

    public static String getContentXmlName(String objectName, MenuType menuType, AdType adType) {
        String iconLayout;
        // AdMob maps MAIN and SHOP_BANNER to their own layouts and every other menu type to
        // banner; the other network maps MAIN and BANNER and sends the rest to scroll. Phones get
        // the 300dp variant, other screens 410dp.
        if (adType == AdType.ADMOB) {

            if (menuType == MenuType.MAIN) {
                if (GlobalFeature.getScreenType().isPhone()) {
                    iconLayout = "ad_admob_xmlType_main_300dp";
                } else {
                    iconLayout = "ad_admob_xmlType_main_410dp";
                }
            } else if (menuType == MenuType.SHOP_BANNER) {
                if (GlobalFeature.getScreenType().isPhone()) {
                    iconLayout = "ad_admob_xmlType_shop_300dp";
                } else {
                    iconLayout = "ad_admob_xmlType_shop_410dp";
                }
            }  else {
                if (GlobalFeature.getScreenType().isPhone()) {
                    iconLayout = "ad_admob_xmlType_banner_300dp";
                } else {
                    iconLayout = "ad_admob_xmlType_banner_410dp";
                }
            }

        } else {

            if (menuType == MenuType.MAIN) {
                if (GlobalFeature.getScreenType().isPhone()) {
                    iconLayout = "ad_facebook_main_300dp";
                } else {
                    iconLayout = "ad_facebook_main_410dp";
                }
            } else if (menuType == MenuType.BANNER) {
                if (GlobalFeature.getScreenType().isPhone()) {
                    iconLayout = "ad_facebook_banner_300dp";
                } else {
                    iconLayout = "ad_facebook_banner_410dp";
                }
            } else {
                if (GlobalFeature.getScreenType().isPhone()) {
                    iconLayout = "ad_facebook_scroll_300dp";
                } else {
                    iconLayout = "ad_facebook_scroll_410dp";
                }
            }
        }

        return iconLayout;
    }

    public static NativeAdViewAttributes getFacebookAdViewAttributes(String placementId) {

        NativeAdViewAttributes attributes = new NativeAdViewAttributes();

        final String TARGET_PACKAGE_ROOKIE = "rookie";
        final String TARGET_PACKAGE_MOLDIV = "moldiv";
        // Lower-cased with the English locale so the contains checks do not depend on device
        // locale case rules.
        final String targetPackageName = GlobalFeature.getAppPackageName().toLowerCase(Locale.ENGLISH);

        // The package name chooses the colour scheme; a package matching neither check returns
        // attributes with nothing set.
        if (targetPackageName.contains(TARGET_PACKAGE_ROOKIE)) {

            // placementId must not be null in this branch, since equals is called on it.
            if (placementId.equals("YOUR_FACEBOOK_PLACEMENT_ID")) {
                attributes.setBackgroundColor(GlobalResource.getColor("advertise_gallery"));
                attributes.setTitleTextColor(Color.WHITE);
                attributes.setDescriptionTextColor(-5329234);
            } else {
                attributes.setTitleTextColor(-13683914);
                attributes.setDescriptionTextColor(-7960954);
            }

            attributes.setButtonBorderColor(-10898980);
            attributes.setButtonColor(-10898980);
            attributes.setButtonTextColor(Color.WHITE);

        } else if (targetPackageName.contains(TARGET_PACKAGE_MOLDIV)) {

            attributes.setTitleTextColor(-13683914);
            attributes.setDescriptionTextColor(-7960954);

            attributes.setButtonBorderColor(-10898980);
            attributes.setButtonColor(-10898980);
            attributes.setButtonTextColor(Color.WHITE);

        }

        return attributes;
    }

    public static boolean isTestLogKeyEnabled() {
        return staticLogKeyEnabled;
    }

    /**
     * A registered delegator fully replaces the default rule; otherwise ads show only while no
     * purchase is owned.
     */
    public static boolean isAdEnabled() {

        if (staticAdEnabledDelegator != null) {
            return staticAdEnabledDelegator.isAdEnabled();
        } else {
            return !GlobalPayment.ownedAtLeastOne();
        }
    }

    public static boolean isSharedFacebookNativeAdsManager(String placementId) {
        return staticAdsManagerMap.containsKey(placementId);
    }

    // AdMob InterstitialAd

    public static void loadAdmobInterstitialAd(final Context context, AdId adId, InterstitialAdLoadCallback callback) {
        loadAdmobInterstitialAd(context, adId.id, adId.testId, callback);
    }

    public static void loadAdmobInterstitialAd(final Context context, String id, InterstitialAdLoadCallback callback) {
        loadAdmobInterstitialAd(context, id, null, callback);
    }

    public static void loadAdmobInterstitialAd(final Context context, String id, String testId, InterstitialAdLoadCallback callback) {

        // Resolved like views and loaders, honouring the test-key switch.
        final String targetId = getAdmobTargetId(id, testId);

        if (isTestLogKeyEnabled()) {
            Log.logInfo("!AD BUILD INTERSTITIAL #" + targetId);
        }

        new AdRequest.Builder().build();
        PinkiePie.DianePie();
    }

}
