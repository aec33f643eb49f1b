/*
 * Central static helper that decides whether ads may show, holds test-device, test-key and
 * key-logging settings, and hands out configured AdMob views, interstitials, loader builders and
 * request builders, plus Facebook native-ad managers and style attributes. The register methods
 * should run first, because every builder reads the shared static state they set. Every AdMob unit
 * id passes through getAdmobTargetId, which swaps in a test key when test keys are enabled.
 * Facebook native managers are cached per placement id, so repeated requests reuse one instance.
 * Text helpers at the end split, wrap, truncate and shrink ad labels to fit.
 */
package com.privodex.ad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.privodex.global.GlobalDevice;
import com.privodex.GlobalFeature;
import com.privodex.global.GlobalResource;
import com.privodex.inapp.InAppService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * AdEngine.java
 *
 * 광고 엔진
 */
public class AdEngine {

    private static final String TAG = "AdEngine";

    public final static boolean DEBUG = false;
    public final static boolean DEBUG_FACEBOOK = true;

    /**
     * Cache of Facebook native ad managers keyed by placement id. Only
     * getSharedFacebookNativeAdsManager fills it and nothing here removes entries, so each id
     * keeps its first manager for the life of the process.
     */
    private static Map<String, NativeAdsManager> staticAdsManagerMap = new HashMap<String, NativeAdsManager>();
    /**
     * Test device ids per ad network. An entry exists only if registerTestDeviceId ran while test
     * devices were enabled, and a later call for the same type replaces the whole list.
     */
    private static Map<AdType, List<String>> staticTestIdListMap = new HashMap<AdType, List<String>>();
    /**
     * Must be set true before registerTestDeviceId is called, otherwise the ids passed there are
     * dropped.
     */
    private static boolean staticTestDeviceEnabled = false;
    /**
     * When true, getAdmobTargetId returns a test key instead of the real unit id.
     */
    private static boolean staticTestKeyEnabled = false;
    /**
     * When true, each AdMob view, interstitial and loader builder logs the unit id it resolved.
     */
    private static boolean staticLogKeyEnabled = false;

    // Delegator
    private static AdEnabledDelegator staticAdEnabledDelegator = null;

    /**
     * Layout slot read by getContentXmlName. INTERSTITIAL has no branch of its own there and falls
     * into the banner layout for AdMob or the scroll layout otherwise.
     */
    public enum MenuType {
        MAIN,
        SCROLL,
        BANNER,
        INTERSTITIAL,
        SHOP_BANNER
    }

    /**
     * 어드멥 초기화
     */
    public static void registerInitialize(Context context) {
        // When isAdEnabled is false the SDK is never initialized, so no ad work starts for those
        // users.
        if (isAdEnabled()) {
            Log.e(TAG, "APPLICATION_ID:" + GlobalFeature.getAppMetadata().getString("com.google.android.gms.ads.APPLICATION_ID"));

            // Any exception from the initialize call is caught and printed, so startup continues
            // without the SDK being initialized.
            try {
                MobileAds.initialize(context,
                        GlobalFeature.getAppMetadata().getString("com.google.android.gms.ads.APPLICATION_ID"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void registerTestDeviceEnabled(boolean state) {
        staticTestDeviceEnabled = state;
    }

    public static void registerTestKeyEnabled(boolean state) {
        staticTestKeyEnabled = state;
    }

    public static void registerLogKeyEnabled(boolean state) {
        staticLogKeyEnabled = state;
    }

    /**
     * Does nothing unless test devices were enabled first. Ids are stored for every type, and
     * request builders later read them.
     */
    public static void registerTestDeviceId(AdType adType, String... ids) {
        if (staticTestDeviceEnabled) {

            // Facebook ids are pushed to the Facebook SDK immediately, while AdMob ids take effect
            // only when getAdmobRequestBuilder builds a request.
            if (adType == AdType.FACEBOOK) {
                for (String id : ids) {
                    AdSettings.addTestDevice(id);
                }
            }

            // The varargs are copied into a new list, so the stored list does not share the
            // caller's array.
            List<String> deviceIdList = new ArrayList<String>();
            for (String id : ids) {
                deviceIdList.add(id);
            }

            staticTestIdListMap.put(adType, deviceIdList);
        }
    }

    /**
     * Registers the id returned by GlobalDevice.getSystemAndroidMD5Id, upper-cased, as an AdMob
     * test device. It has no effect unless registerTestDeviceEnabled(true) was called earlier.
     */
    public static void registerTestIdsDefault() {
        registerTestDeviceId(AdType.ADMOB, GlobalDevice.getSystemAndroidMD5Id().toUpperCase());
    }

    /**
     * A registered delegator replaces the default check in isAdEnabled, and passing null restores
     * the default.
     */
    public static void registerAdEnabledDelegator(AdEnabledDelegator adEnabledDelegator) {
        staticAdEnabledDelegator = adEnabledDelegator;
    }

    public static void registerTestLocation(AdLocation location) {
        AdLocation.registerTestLocation(location);
    }

    /**
     * Evaluated on every call, so a purchase or a delegator change takes effect at once. Without a
     * delegator, ads are enabled only when InAppService.getOwnedInAppAtLeast() returns false.
     */
    public static boolean isAdEnabled() {

        if (staticAdEnabledDelegator == null) {
            return !InAppService.getOwnedInAppAtLeast();
        } else {
            return staticAdEnabledDelegator.isAdEnabled();
        }
    }

    ////////////////////////////////////////////////////////////////////////
    ///
    /// AdMob
    ///
    ////////////////////////////////////////////////////////////////////////

    public static AdRequest.Builder getAdmobRequestBuilder() {
        // Each call returns a new builder. Every stored AdMob test device is added one by one, and
        // none are added if no AdMob list was stored.
        AdRequest.Builder builder = new AdRequest.Builder();
        if (staticTestIdListMap.containsKey(AdType.ADMOB)) {

            List<String> deviceIdList = staticTestIdListMap.get(AdType.ADMOB);

            for (String id : deviceIdList) {
                builder = builder.addTestDevice(id);
            }
        }
        return builder;
    }

    public static String getAdmobTargetId(AdId adId) {
        // Forwards both the AdId's real id and its test id, so a test id held by the AdId takes
        // priority once test keys are enabled.
        return getAdmobTargetId(adId.id, adId.testId);
    }

    /**
     * The real id is returned unless test keys are enabled. In that case an explicit test id wins,
     * and a null test id falls back to the AdMob key of the globally registered test location.
     * Example: with test keys on, the arguments ("A", "T") give "T", while ("A", null) gives the
     * registered location's key.
     */
    public static String getAdmobTargetId(String adId, String adTestId) {
        String adTargetId = adId;
        if (staticTestKeyEnabled) {
            adTargetId = (adTestId == null) ? AdLocation.getTestLocation().toTestKey(AdType.ADMOB) : adTestId;
        }
        return adTargetId;
    }

    public static List<AdId> getAdmobAdIds(String defaultId) {
        return getAdmobAdIds(defaultId, AdLocation.DEFAULT);
    }

    /**
     * Builds a single-entry list whose test id is the AdMob key of the given location. That key
     * replaces the real id once test keys are enabled.
     */
    public static List<AdId> getAdmobAdIds(String defaultId, AdLocation defaultLocation) {
        List<AdId> adIdList = new LinkedList<AdId>();
        adIdList.add(new AdId(AdType.ADMOB, defaultId, defaultLocation.toTestKey(AdType.ADMOB)));
        return adIdList;
    }

    public static AdView getAdmobAdView(Context context, AdId adId) {
        return getAdmobAdView(context, adId.id, adId.testId);
    }

    /**
     * Passing a null test id means that, with test keys on, the unit id comes from the registered
     * test location.
     */
    public static AdView getAdmobAdView(Context context, String adId) {
        return getAdmobAdView(context, adId, null);
    }

    public static AdView getAdmobAdView(Context context, String adId, String adTestId) {

        String adTargetId = getAdmobTargetId(adId, adTestId);
        AdView adView = new AdView(context);
        adView.setAdUnitId(adTargetId);

        // Error-level logging of the resolved unit id shows which id a view actually uses.
        if (staticLogKeyEnabled) {
            Log.e(TAG, "AD VIEW TARGET KEY:" + adTargetId);
        }

        return adView;
    }

    public static InterstitialAd getAdmobInterstitialAd(Context context, AdId adId) {
        return getAdmobInterstitialAd(context, adId.id, adId.testId);
    }

    /**
     * Same null test id fallback as the AdView overload.
     */
    public static InterstitialAd getAdmobInterstitialAd(Context context, String adId) {
        return getAdmobInterstitialAd(context, adId, null);
    }

    public static InterstitialAd getAdmobInterstitialAd(Context context, String adId, String adTestId) {

        String adTargetId = getAdmobTargetId(adId, adTestId);
        InterstitialAd adView = new InterstitialAd(context);
        adView.setAdUnitId(adTargetId);

        if (staticLogKeyEnabled) {
            Log.e(TAG, "AD INTERSTITIAL TARGET KEY:" + adTargetId);
        }

        return adView;
    }

    public static AdLoader.Builder getAdmobLoaderBuilder(Context context, AdId adId) {
        return getAdmobLoaderBuilder(context, adId.id, adId.testId);
    }

    public static AdLoader.Builder getAdmobLoaderBuilder(Context context, String adId) {
        return getAdmobLoaderBuilder(context, adId, null);
    }

    /**
     * Resolves the unit id the same way as the view and interstitial factories, so all three
     * follow the test-key switch alike.
     */
    public static AdLoader.Builder getAdmobLoaderBuilder(Context context, String adId, String adTestId) {

        String adTargetId = getAdmobTargetId(adId, adTestId);
        AdLoader.Builder adBuilder = new AdLoader.Builder(context, getAdmobTargetId(adId, adTestId));

        if (staticLogKeyEnabled) {
            Log.e(TAG, "AD BUILDER TARGET KEY:" + adTargetId);
        }

        return adBuilder;
    }

    public static String getContentXmlName(String fbId) {

        return getContentXmlName(fbId, MenuType.SCROLL);
    }

    public static String getContentXmlName(String fbId, MenuType menuType) {
        return getContentXmlName(fbId, menuType, AdType.FACEBOOK);
    }

    /**
     * Returns a layout resource name, and GlobalDevice's phone check chooses between the 300dp and
     * 410dp variants. For AdMob, MAIN and SHOP_BANNER get their own layouts and every other menu
     * type gets the banner layout. For any other ad type, MAIN and BANNER get their own layouts
     * and everything else, including SHOP_BANNER, gets the scroll layout. Example: ADMOB with
     * SCROLL on a phone yields the AdMob 300dp banner name.
     */
    public static String getContentXmlName(String fbId, MenuType menuType, AdType adType) {

        String xmlName;

        if (adType == AdType.ADMOB) {

            if (menuType == MenuType.MAIN) {
                xmlName =  (GlobalDevice.getScreenType().isPhone()) ? "ad_admob_xmlType_main_300dp"
                        : "ad_admob_xmlType_main_410dp";
            } else if (menuType == MenuType.SHOP_BANNER) {
                xmlName =  (GlobalDevice.getScreenType().isPhone()) ? "ad_admob_xmlType_shop_300dp"
                        : "ad_admob_xmlType_shop_410dp";
            } else {
                xmlName = (GlobalDevice.getScreenType().isPhone()) ? "ad_admob_xmlType_banner_300dp"
                        : "ad_admob_xmlType_banner_410dp";
            }

        } else {

            if (menuType == MenuType.MAIN) {
                xmlName = (GlobalDevice.getScreenType().isPhone()) ? "ad_facebook_main_300dp" : "ad_facebook_main_410dp";

            } else if (menuType == MenuType.BANNER) {
                xmlName = (GlobalDevice.getScreenType().isPhone()) ? "ad_facebook_banner_300dp" : "ad_facebook_banner_410dp";

            } else {
                xmlName = (GlobalDevice.getScreenType().isPhone()) ? "ad_facebook_scroll_300dp" : "ad_facebook_scroll_410dp";
            }
        }

        return xmlName;
    }

    ////////////////////////////////////////////////////////////////////////
    ///
    /// Facebook
    ///
    ////////////////////////////////////////////////////////////////////////

    public static NativeAdViewAttributes getFacebookAdViewAttributes(String fbId) {

        // Attributes stay at the SDK defaults unless the lower-cased app package name contains one
        // of two substrings. Only the first substring matched counts.
        NativeAdViewAttributes attrs = new NativeAdViewAttributes();

        if (GlobalFeature.getAppPackageName().toLowerCase().contains("rookie")) {

            // Only this one placement id gets its background from the advertise_gallery color
            // resource, with white title text. Every other id in this package keeps the default
            // background with dark text.
            if (fbId.equals("YOUR_FACEBOOK_PLACEMENT_ID")) {

                attrs.setBackgroundColor(GlobalResource.getColor("advertise_gallery"));
                attrs.setTitleTextColor(Color.WHITE);
                attrs.setDescriptionTextColor(0xFFAEAEAE);

            } else {
                attrs.setTitleTextColor(0xFF2F3336);
                attrs.setDescriptionTextColor(0xFF868686);
            }

            attrs.setButtonBorderColor(0xFF59B1DC);
            attrs.setButtonColor(0xFF59B1DC);
            attrs.setButtonTextColor(Color.WHITE);

        } else if (GlobalFeature.getAppPackageName().toLowerCase().contains("moldiv")) {

            attrs.setTitleTextColor(0xFF2F3336);
            attrs.setDescriptionTextColor(0xFF868686);

            attrs.setButtonBorderColor(0xFF59B1DC);
            attrs.setButtonColor(0xFF59B1DC);
            attrs.setButtonTextColor(Color.WHITE);
        }

        return attrs;
    }

    /**
     * 페이스북 애드 매니저 생성 및 반환
     *
     * @param context 컨텍스트
     * @param fbId 페이스북 아이디
     * @return 애드 매니저
     */
    public static NativeAdsManager getSharedFacebookNativeAdsManager(Context context, String fbId) {

        // A cache hit returns the stored manager, so the context argument is ignored on later
        // calls for the same id. On a miss, video autoplay is switched off globally and a manager
        // requesting up to 5 ads is built on the application context, so the cache holds no
        // Activity. Auto refresh is disabled and the manager is stored under the id.
        if (isSharedFacebookNativeAdsManager(fbId)) {
            return staticAdsManagerMap.get(fbId);

        } else {

            // 초기화
            AdSettings.setVideoAutoplay(false);

            // 생성
            NativeAdsManager manager = new NativeAdsManager(context.getApplicationContext(), fbId, 5);

            // 자동 갱신 해제
            manager.disableAutoRefresh();

            // 매니저 리스트에 저장
            staticAdsManagerMap.put(fbId, manager);

            return manager;
        }
    }

    /**
     * 페이스북 애드 매니저 동일 여부 판단
     *
     * @param fbId 페이스북 아이디
     * @return 여부
     */
    public static boolean isSharedFacebookNativeAdsManager(String fbId) {
        // True once a manager has been created for this id. This stays true, because nothing
        // removes cache entries.
        return staticAdsManagerMap.containsKey(fbId);
    }

    ////////////////////////////////////////////////////////////////////////
    ///
    /// AdMob + Facebook
    ///
    ////////////////////////////////////////////////////////////////////////

    public static List<AdId> getAdmobFacebookAdIds(String admobId, String facebookId) {
        // Holds the same two ids as getFacebookAdmobAdIds with AdMob first, so only the list order
        // differs. Unlike getAdmobAdIds, no location test key is passed to AdId here.
        List<AdId> adIdList = new LinkedList<AdId>();
        adIdList.add(new AdId(AdType.ADMOB, admobId));
        adIdList.add(new AdId(AdType.FACEBOOK, facebookId));
        return adIdList;
    }

    public static List<AdId> getFacebookAdmobAdIds(String admobId, String facebookId) {
        List<AdId> adIdList = new LinkedList<AdId>();
        adIdList.add(new AdId(AdType.FACEBOOK, facebookId));
        adIdList.add(new AdId(AdType.ADMOB, admobId));
        return adIdList;
    }

    ////////////////////////////////////////////////////////////////////////
    ///
    /// 기타
    ///
    ////////////////////////////////////////////////////////////////////////

    public static String getLineBreakString(String str) {

        // 스트링 반절 분리
        String[] splits = str.split(" ");
        // A string with no space is returned unchanged. This includes the empty string, which
        // splits into one piece.
        if (splits.length <= 1) {
            return str;
        }
        String leftStr = splits[0];
        String rightStr = splits[splits.length - 1];

        // leftCount and rightCount are the next unused word indexes from each end. The loop runs
        // exactly length-2 times, so each middle word is used once and the two sides never cross.
        int leftCount = 1;
        int rightCount = splits.length - 2;

        // Each step grows whichever side is currently shorter, and a tie grows the right side.
        // Example: "aa b ccc d" starts with left "aa" and right "d". The right side (1) is
        // shorter, so it grows to "ccc d" (5). The left side (2) is then shorter and grows to "aa
        // b", giving "aa b\nccc d".
        for (int i = 0; i < splits.length - 2; i++) {

            if (leftStr.length() < rightStr.length()) {
                leftStr = leftStr + " " + splits[leftCount];
                leftCount++;
            } else {
                rightStr = splits[rightCount] + " " + rightStr;
                rightCount--;
            }
        }

        return leftStr + "\n" + rightStr;
    }

    public static String getLineBreakString(String str, float maxWidth, Paint paint) {

        // Existing line breaks are turned into spaces before the greedy re-wrap.
        str = str.replace("\n", " ");

        // Greedy wrap: a word joins the current line unless a space plus the word would push the
        // width past maxWidth.
        String[] splits = str.split(" ");
        int width = 0;

        String newStr = "";
        for (int i = 0; i < splits.length; i++) {

            String split = splits[i];

            // Checking for an empty result keeps the first word on the first line even when it is
            // wider than maxWidth, so the output never begins with a newline.
            if (!newStr.equals("") && width + paint.measureText(" " + split) > maxWidth) {
                // 줄바꿈
                newStr = newStr + "\n" + split;
                // The new line's width restarts at the word alone, without the leading space.
                width = (int) paint.measureText(split);

            } else {
                if (newStr.equals("")) {
                    newStr = split;
                    width = (int) paint.measureText(split);
                } else {
                    newStr = newStr + " " + split;
                    width = (int) (width + paint.measureText(" " + split));
                }
            }
        }

        return newStr;
    }

    /**
     * Cuts str once a weighted count reaches minCharacterCount: OTHER_LETTER characters such as
     * Hangul syllables count 2, and all others count 1. The check runs before each character is
     * added. Example: minCharacterCount 4 with "가나다" counts 2, then 4, then cuts at index 2,
     * giving "가나". If the count is never reached before the end, the whole string is returned.
     */
    public static String getMinCharacterCountString(String str, int minCharacterCount) {

        String newStr = "" + str;

        int count = 0;
        for (int i = 0; i < str.length(); i++) {

            if (count >= minCharacterCount) {
                newStr = str.substring(0, i);
                break;
            }

            if (Character.getType(str.charAt(i)) == Character.OTHER_LETTER) {
                count = count + 2;
            } else {
                count = count + 1;
            }
        }

        return newStr;
    }

    /**
     * Measures the truncated prefix at the paint's current size. If its bounds are wider than
     * maxWidth, the size is scaled by maxWidth divided by that width; otherwise the current size
     * is returned. Example: size 40, bounds 500 and maxWidth 400 give 32. The paint's size is not
     * changed.
     */
    public static float getMinCharacterCountStringFontSize(String str, int minCharacterCount, int maxWidth, Paint paint) {

        float fontSize = paint.getTextSize();

        str = getMinCharacterCountString(str, minCharacterCount);

        Rect bounds = new Rect();
        paint.getTextBounds(str, 0, str.length(), bounds);

        if (maxWidth < bounds.width()) {
            float bWidth = (float) bounds.width();
            float maxW = (float) maxWidth;
            fontSize = fontSize * (maxW / bWidth);
        }

        return fontSize;
    }


    // Delegator
    public interface AdEnabledDelegator {
        /**
         * Implemented by the host app to replace the default purchase check, and consulted on
         * every isAdEnabled call.
         */
        boolean isAdEnabled();
    }

}
