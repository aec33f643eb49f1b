/*
 * Configures process-wide services when the application starts and keeps track of which activity
 * is in front while it runs. onCreatePerform calls the private init methods in a fixed order: app
 * identity first, then ads, payment keys and listeners, the web host, permission messages, the
 * store, GL, the engine and gallery registrations, notifications, a deferred preset-parsing job,
 * logging and finally the lifecycle observers. Later steps read state that earlier steps put into
 * shared static registries, such as the app name used in dialog strings and the premium flag read
 * by the ad and store setups. The activity callbacks keep GlobalControl's current activity and a
 * weak reference to the last started or resumed activity up to date, and the process observer and
 * the share-to-unlock opener rely on those.
 */
package com.privodex.Moldiv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.PinkiePie;
import com.android.billingclient.api.ProductDetails;
import com.privodex.GR;
import com.privodex.GlobalCheckUpdate;
import com.privodex.GlobalContext;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalMetadata;
import com.privodex.GlobalNotification;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.Moldiv.edit.PhotoEditActivity;
import com.privodex.Moldiv.engine.FilterEngineData;
import com.privodex.Moldiv.intro.IntroActivity;
import com.privodex.Moldiv.layout.LayoutViewControllerCreator;
import com.privodex.Moldiv.main.MainActivity;
import com.privodex.Moldiv.main.filter.FilterService;
import com.privodex.Moldiv.main.texture.TextureManager;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.payment.PaymentUpgradeView;
import com.privodex.aimg.engine.BitmapLoader;
import com.privodex.aimg.engine.ImageLegacyEngine;
import com.privodex.aimg.engine.preset.edit.PresetFunction;
import com.privodex.app.AppActivity;
import com.privodex.app.AppApplication;
import com.privodex.app.AppThread;
import com.privodex.av.edit.ui.editor.MenuLayout;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.function.clipping.ClippingActivity;
import com.privodex.function.film.FilmFilterManager;
import com.privodex.lang.CompleteRunnable;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lib.others.JBDevice;
import com.privodex.payment.ad.AdAppOpenManager;
import com.privodex.payment.ad.AdEngine;
import com.privodex.payment.billing.BillingClient;
import com.privodex.payment.inapp.InAppFree;
import com.privodex.payment.inapp.InAppServiceEvent;
import com.privodex.payment.view.PaymentView;
import com.privodex.preset.PresetStore;
import com.privodex.preset.color.ColorPresetData;
import com.privodex.preset.color.ColorPresetJsonParser;
import com.privodex.preset.filter.FilterPresetData;
import com.privodex.preset.filter.FilterPresetParser;
import com.privodex.preset.filter.FilterUpdateData;
import com.privodex.preset.filter.FilterUpdateParser;
import com.privodex.preset.font.FontPresetLoader;
import com.privodex.preset.letter.LetterTextAnimationPresetData;
import com.privodex.preset.letter.LetterTextAnimationPresetParser;
import com.privodex.preset.music.data.MusicPresetData;
import com.privodex.preset.music.data.MusicTagData;
import com.privodex.preset.music.preset.MusicPresetParser;
import com.privodex.preset.music.tag.MusicTagParser;
import com.privodex.preset.setting.SettingPresetData;
import com.privodex.preset.setting.SettingPresetParser;
import com.privodex.preset.sticker.parser.StickerPresetParser;
import com.privodex.preset.transition.TransitionPresetData;
import com.privodex.preset.transition.TransitionPresetParser;
import com.privodex.support.gallery.GalleryActivity;
import com.privodex.support.store.StoreService;
import com.privodex.support.web.WebCache;
import com.privodex.support.web.WebCacheString;
import com.privodex.support.web.WebFeature;
import com.privodex.ui.SeekBar;
import com.privodex.ui.thumbnail.ThumbnailItemButton;
import com.privodex.util.AssetUtil;
import com.privodex.util.BitmapResourceManager;
import com.privodex.util.parser.XmlParser;
import com.pelratec.GlobalInteraction;
import com.pelratec.control.app.ControlActivity;
import com.pelratec.glio.GLIOManager;
import com.pelratec.glio.util.GLIOConfig;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts both as the process Application subclass and as its own ActivityLifecycleCallbacks;
 * initLifeCycleCallbacks registers this instance, so the onActivity overrides below run for
 * activities after that call and each one also forwards to the AppApplication implementation.
 */
public class Application extends AppApplication implements android.app.Application.ActivityLifecycleCallbacks {

    private static final double MICRO = 1E06;

    //////////////////////////////////////////////////
    /// : Ads
    //////////////////////////////////////////////////

    private AdAppOpenManager appOpenAdManager;

    /**
     * Test device and test key use and ad-key logging are switched off, showing ads is tied to
     * premium ownership through a delegator, and the app-open manager's first ad is requested
     * inside the runnable handed to registerInitialize rather than directly here.
     */
    private void initAd() {

        // Test
        AdEngine.registerTestDeviceEnabled(false);
        AdEngine.registerTestKeyEnabled(false);
        // The test location and the default test ids are registered whatever the two test flags
        // above are set to.
        AdEngine.registerTestLocation(AppDefine.AD_TEST_LOCATION);

        AdEngine.registerTestIdsDefault();

        // 광고 로그 K를 기록할 지 여부
        AdEngine.registerLogKeyEnabled(false);

        // 유료 여부 광고처리
        AdEngine.registerAdEnabledDelegator(new AdEngine.AdEnabledDelegator() {
            @Override
            public boolean isAdEnabled() {
                // Reads ownership each time the engine asks instead of capturing it now, so a
                // later purchase is reflected the next time the delegator is queried.
                return !GlobalPayment.ownedPremium();
            }
        });

        // AppOpen 미리 로드 (앱 시작 광고)
        AdAppOpenManager adAppOpenManager = AdAppOpenManager.Companion.sharedInstance(this);
        // The local manager is captured by the anonymous runnable, which is why it is assigned
        // once and never changed.
        AdEngine.registerInitialize(this, new Runnable() {
            @Override
            public void run() {
                adAppOpenManager.loadFirstAd();
            }
        });

    }

    //////////////////////////////////////////////////
    /// : Init app
    //////////////////////////////////////////////////

    private void initAppName() {

        // GlobalFeature
        GlobalFeature.registerApp("MOLDIV", "MOLDIV", GlobalFeature.PackageMode.MOLDIV, GlobalFeature.ServiceMode.GOOGLE, Color.parseColor("#8C00FF"));

        // Must run after GlobalFeature.registerApp on the line above, because it reads the app
        // name that call stored; initDetails, initMessage and initNotification later format their
        // strings with the same name.
        GlobalControl.registerApp(GlobalFeature.getAppName());

    }

    /**
     * In the Google service mode it registers the update checker with empty callbacks, supplies
     * the localized dialog texts and starts the check; it then sets the layer sort order, the menu
     * badge targets and the seek bar draw type before continuing in initDetailsLegacy.
     */
    private void initDetails() {

        GlobalMetadata.register(this);

        // Compares against the service mode passed to registerApp in initAppName, which runs
        // earlier in onCreatePerform.
        if (GlobalFeature.getAppServiceMode() == GlobalFeature.ServiceMode.GOOGLE) {

            // GlobalCheckUpdate
            GlobalCheckUpdate.register(new GlobalCheckUpdate.OnCheckUpdateListener() {
                @Override
                public void onCheckUpdateComplete() { }

                @Override
                public void onCheckUpdateCancel() { }
            });

            // The dialog strings are registered before checkUpdateAndShowUpdateAlertDialog below,
            // which uses them if it shows the dialog; the message has the app name substituted
            // into its format placeholder and the fourth text is passed as null.
            GlobalCheckUpdate.registerDialogString(
                    GlobalResource.getString("update_alert_title"),
                    String.format(GlobalResource.getString("update_alert_message"), GlobalFeature.getAppName()),
                    GlobalResource.getString("update_alert_ok"),
                    null
            );

            GlobalCheckUpdate.checkUpdateAndShowUpdateAlertDialog();

        }

        // Layer
        ArrayList<String> layerKeys = new ArrayList<String>();
        // These five keys are handed to Layer in the order they are added here, for the INPUT
        // location.
        layerKeys.add("sharpen");
        layerKeys.add("color");
        layerKeys.add("light");
        layerKeys.add("filter-preset");
        layerKeys.add("vignetting");

        Layer.registerSortingLayerKeys(layerKeys, Layer.Location.INPUT);

        // MenuLayout
        ArrayList<String> menuNames = new ArrayList<String>();
        // Menu entry names that MenuLayout is told to mark with badges.
        menuNames.add("Shop");
        menuNames.add("Music");
        menuNames.add("Stickers");
        MenuLayout.registerBadgeTargetNames(menuNames);

        // SeekBar
        SeekBar.registerDefaultDrawType(SeekBar.DrawType.INSIDE);

        // Continues with the older engine, gallery and in-app-free registrations; it is called
        // only from here, so it always runs as part of initDetails.
        initDetailsLegacy();

    }


    /**
     * Registers the older imaging stack: device info, bitmap loading, the filter, texture and film
     * managers, collage layout XML, shared Common values, gallery activity targets, seek bar thumb
     * and label names per preset function, engine defaults, gallery and clipping request codes,
     * and the share-to-unlock flow used by InAppFree.
     */
    private void initDetailsLegacy() {

        JBDevice.register(this);
        BitmapLoader.init(this);
        FilterService.newService();
        TextureManager.newManager();
        CollageActivity.loadLayoutXML(getApplicationContext());
        FilmFilterManager.newManager();

        BitmapResourceManager.register();

        // Captured once at startup from the configuration locale, so a language change while the
        // process keeps running does not update Common.language.
        Common.language = getResources().getConfiguration().locale.getLanguage();
        BitmapResourceManager.setContext(this);
        Common.API_VERSION = Build.VERSION.SDK_INT;
        // Converts the VM heap limit from bytes to whole megabytes by dividing by 1048576, which
        // is 1024 times 1024; for example a 268435456-byte limit gives 256, and any remainder is
        // dropped by the long division before the int cast.
        Common.MAX_MEMORY = (int)(Runtime.getRuntime().maxMemory() / 1048576L);
        LayoutViewControllerCreator.setLayoutViewMargin(getApplicationContext());

        // Maps fixed string keys to the activity classes registered with GalleryActivity; the
        // values are Class objects typed as Object.
        HashMap<String, Object> activityClasses = new HashMap<String, Object>();
        activityClasses.put("Main_Activity", MainActivity.class);
        activityClasses.put("Edit_Activity", PhotoEditActivity.class);
        activityClasses.put("Clipping_Activity", ClippingActivity.class);

        GalleryActivity.register(this, activityClasses);

        // Maps each preset function's string form to the resource name of its seek bar thumb for
        // sixteen function types; several share a name, for example OPACITY and OPACITY2 both map
        // to bar_but_off, and TILT_SHIFT and STRENGTH both map to bar_but_blur.
        HashMap<String, String> seekBarThumbNames = new HashMap<String, String>();
        seekBarThumbNames.put(PresetFunction.FunctionType.OPACITY.asString(),
                "bar_but_off");
        seekBarThumbNames.put(PresetFunction.FunctionType.OPACITY2.asString(),
                "bar_but_off");
        seekBarThumbNames.put(PresetFunction.FunctionType.TILT_SHIFT.asString(),
                "bar_but_blur");
        seekBarThumbNames.put(PresetFunction.FunctionType.STRENGTH.asString(),
                "bar_but_blur");
        seekBarThumbNames.put(PresetFunction.FunctionType.TEXTURE.asString(),
                "bar_but_texture");
        seekBarThumbNames.put(PresetFunction.FunctionType.FILM_GRAIN.asString(),
                "bar_but_texture");
        seekBarThumbNames.put(PresetFunction.FunctionType.LIGHT_LEAK.asString(),
                "bar_but_lightleak");
        seekBarThumbNames.put(PresetFunction.FunctionType.SMOOTHING.asString(),
                "bar_but_smoothing");
        seekBarThumbNames.put(PresetFunction.FunctionType.TTV.asString(),
                "bar_but_ttv");
        seekBarThumbNames.put(PresetFunction.FunctionType.VIGNETTING.asString(),
                "bar_but_vignetting");
        seekBarThumbNames.put(PresetFunction.FunctionType.EXPOSURE.asString(),
                "bar_but_brightness");
        seekBarThumbNames.put(PresetFunction.FunctionType.CONTRAST.asString(),
                "bar_but_contrast");
        seekBarThumbNames.put(PresetFunction.FunctionType.COLOR_TEMPERATURE.asString(),
                "bar_but_colortemp");
        seekBarThumbNames.put(PresetFunction.FunctionType.SHADOW.asString(),
                "bar_but_adj_shadow");
        seekBarThumbNames.put(PresetFunction.FunctionType.VIBRANCE.asString(),
                "bar_but_vibrance");
        seekBarThumbNames.put(PresetFunction.FunctionType.HUE.asString(),
                "bar_but_hue");
        PresetFunction.setPresetFunctionSeekBarThumbNames(seekBarThumbNames);

        // Parallel to the thumb map above: the same sixteen function types, each mapped to the
        // localizable name key for its seek bar label, again with shared values such as TEXTURE
        // and FILM_GRAIN both using textures.
        HashMap<String, String> seekBarTextNames = new HashMap<String, String>();
        seekBarTextNames.put(PresetFunction.FunctionType.OPACITY.asString(),
                "general_opacity1");
        seekBarTextNames.put(PresetFunction.FunctionType.OPACITY2.asString(),
                "general_opacity1");
        seekBarTextNames.put(PresetFunction.FunctionType.TILT_SHIFT.asString(),
                "general_blur");
        seekBarTextNames.put(PresetFunction.FunctionType.STRENGTH.asString(),
                "strength");
        seekBarTextNames.put(PresetFunction.FunctionType.TEXTURE.asString(),
                "textures");
        seekBarTextNames.put(PresetFunction.FunctionType.FILM_GRAIN.asString(),
                "textures");
        seekBarTextNames.put(PresetFunction.FunctionType.LIGHT_LEAK.asString(),
                "light_leak");
        seekBarTextNames.put(PresetFunction.FunctionType.SMOOTHING.asString(),
                "general_skin_smoothing");
        seekBarTextNames.put(PresetFunction.FunctionType.TTV.asString(),
                "ttv");
        seekBarTextNames.put(PresetFunction.FunctionType.VIGNETTING.asString(),
                "vignetting");
        seekBarTextNames.put(PresetFunction.FunctionType.EXPOSURE.asString(),
                "exposure");
        seekBarTextNames.put(PresetFunction.FunctionType.CONTRAST.asString(),
                "contrast");
        seekBarTextNames.put(PresetFunction.FunctionType.COLOR_TEMPERATURE.asString(),
                "white_balance_color_temp");
        seekBarTextNames.put(PresetFunction.FunctionType.SHADOW.asString(),
                "shadow");
        seekBarTextNames.put(PresetFunction.FunctionType.VIBRANCE.asString(),
                "vibrance");
        seekBarTextNames.put(PresetFunction.FunctionType.HUE.asString(),
                "general_hue");
        PresetFunction.setPresetFunctionLocalizableNames(seekBarTextNames);

        // The fully qualified name is needed because the app's own FilterEngineData, imported
        // above, has the same simple name; an instance of the app class is registered into the
        // engine package's class.
        com.privodex.aimg.engine.filter.FilterEngineData.registerEngineData(
                new FilterEngineData());

        ImageLegacyEngine.registerDefaultValues();

        // Gallery RequestCode
        HashMap<String, Integer> requestCodes = new HashMap<String, Integer>();
        // Request codes keyed by name for GalleryActivity; all ten values are different from each
        // other, and the home gallery entry uses -1 instead of a code in the 1000 range.
        requestCodes.put("REQ_HOME_GALLERY_INTENT", -1);
        requestCodes.put("REQ_SOCIAL_GALLERY_INTENT", 1000);
        requestCodes.put("REQ_CLIPPING_GALLERY_INTENT", 1007);

        requestCodes.put("REQ_STICKER_CLIPPING_INTENT", 1005);
        requestCodes.put("REQ_DOUBLE_EXPOSURE_GALLERY_INTENT", 1003);
        requestCodes.put("REQ_PHOTO_BG_GALLERY_INTENT", 1010);

        requestCodes.put("REQ_STICKER_CLIPPING_INTENT_SELECTED_PHOTO", 1006);
        requestCodes.put("REQ_CLIPPING_GALLERY_INTENT_SELECTED_PHOTO", 1008);
        requestCodes.put("REQ_DOUBLE_EXPOSURE_GALLERY_INTENT_SELECTED_PHOTO", 1004);
        requestCodes.put("REQ_PHOTO_BG_GALLERY_SELECTED_PHOTO", 1011);

        GalleryActivity.registerRequestCodes(requestCodes);

        // REQ_CLIPPING_GALLERY_INTENT carries 1007 here and in the gallery map above, so both
        // activities agree on that code; 1009 is not used by any other key in this file.
        HashMap<String, Integer> clippingCodes = new HashMap<String, Integer>();
        clippingCodes.put("REQ_CLIPPING_GALLERY_INTENT", 1007);
        clippingCodes.put("REQ_CLIPPING_GALLERY_INTENT_PROCESSED", 1009);

        ClippingActivity.registerRequestCodes(clippingCodes);

        // ThumbnailItem
        ThumbnailItemButton.registerCornerRadiusEnabled(false);

        // In-App Free
        InAppFree.register(this);
        // The second argument joins two message strings with a blank line between them.
        InAppFree.registerDialogString(
                GlobalResource.getString("rate_unlock"),
                GlobalResource.getString("rate_unlock_message1") + "\n\n" + GlobalResource.getString("rate_unlock_message2"),
                GlobalResource.getString("later"),
                GlobalResource.getString("thank_you"),
                GlobalResource.getString("rate_review_ok"),
                GlobalResource.getString("cancel"),
                GlobalResource.getString("rate_review_message")
        );
        // Runs when InAppFree asks for the share step: it builds a send-message intent for the
        // current activity with an invite text and hands the given completion on to
        // InAppFree.showSuccessDialog.
        InAppFree.registerCompletedOpener(new CompleteRunnable() {
            @Override
            public void run(final Runnable completion) {

                // Provided by AppApplication; both the intent below and the startActivityForResult
                // call at the end use this activity.
                Activity currentActivity = getCurrentActivity();

                // The message text is the localized invite text, a blank line, then MoldivInfo's
                // invite path.
                final Intent intent = GlobalControl.getSendMessageIntent(
                        currentActivity,
                        GlobalResource.getString("tell_a_friend_message") + "\n\n" + MoldivInfo.getInvitePath());

                // For a ControlActivity the success dialog waits until the share activity returns
                // a result; any other activity gets the dialog at once, before the share activity
                // has even been started.
                if (currentActivity instanceof ControlActivity) {

                    final ControlActivity controlActivity = (ControlActivity)currentActivity;

                    controlActivity.setOnActivityResultListener(new ControlActivity.OnActivityResultListener() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {

                            // Input is ignored during the 0.5f delay given to runAsync so the
                            // returning screen cannot be used before the dialog appears; the
                            // delayed task ends the ignoring first and then shows the dialog.
                            GlobalInteraction.beginIgnoringAllEvents();

                            AppThread.runAsync(new Runnable() {
                                @Override
                                public void run() {

                                    GlobalInteraction.endIgnoringAllEvents();

                                    InAppFree.showSuccessDialog(completion);

                                }
                            }, 0.5f);

                            // The listener checks neither requestCode nor resultCode, so the first
                            // result of any kind triggers the dialog; removing itself here keeps
                            // later results of this activity from showing it again.
                            controlActivity.setOnActivityResultListener(null);

                        }
                    });

                } else {

                    InAppFree.showSuccessDialog(completion);

                }

                // Request code 0; the result handling above depends on the listener set on the
                // activity, not on this value.
                currentActivity.startActivityForResult(intent, 0);

            }

        });

    }

    private void initGL() {

        GLIOManager.register(this, GLIOConfig.GLESVersion.OpenGLES20);

    }

    private void initLanguageKeyMap() {

    }

    /**
     * Updated in onActivityStarted and onActivityResumed and read by the process lifecycle
     * observer; a weak reference does not keep a finished activity reachable from the application.
     */
    private WeakReference<Activity> currentActivityRef;

    /**
     * Registers this object for activity callbacks, stores the app-open manager that initActivity
     * later queries, and adds a process-level observer whose onStart reacts each time the app
     * comes back to the foreground.
     */
    private void initLifeCycleCallbacks() {

        // Registration and the appOpenAdManager assignment just after it happen in the same
        // synchronous call; initActivity dereferences that field whenever onActivityCreated runs.
        this.registerActivityLifecycleCallbacks(this);

        // Default Ads App open ad manager
        appOpenAdManager = AdAppOpenManager.Companion.sharedInstance(this);

        // Default AppLifecycleListener
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {

            // Belongs to the one observer instance, so it separates the first eligible process
            // start from every later one for the life of the process.
            private boolean coldStart = true;

            // ProcessLifecycleOwner dispatches onStart when the app moves to the foreground;
            // coldStart is cleared only in a call where the user is not premium and an activity is
            // still referenced, so a start skipped for either reason leaves the next eligible
            // start still treated as the first, and only later eligible starts reach
            // PinkiePie.DianePie.
            @Override
            public void onStart(LifecycleOwner owner) {

                // Ad
                if (!GlobalPayment.ownedPremium() && currentActivityRef.get() != null)  {
                    if (coldStart) {
                        coldStart = false;
                    } else {
                        PinkiePie.DianePie();
                    }
                }

            }

        });

    }

    /**
     * Turns off the three GlobalLog flags, registers the analytics backend with the package mode's
     * key and host path, and registers two sub-event groups under one event name.
     */
    private void initLog() {

        // Countly
        GlobalLog.register(false, false, false);
        GlobalLog.registerCountly(GlobalFeature.getAppPackageMode().asCountlyKey(), GlobalFeature.getCountlyHostPath(), true);

        // Watch Log
        GlobalLog.registerSubEvent(
                "FiltersCategory_Edit",
                "FiltersCategory_Edit_01",
                "PREMIUM",
                "BASIC",
                "PORTRAIT",
                "FOOD",
                "PASTEL",
                "VINTAGE",
                "PROFESSIONAL",
                "ANALOG",
                "ART",
                "MONOTONE"
        );

        // A second group for the same event FiltersCategory_Edit, told apart by the _02 suffix and
        // holding four more category names after the ten in the first group.
        GlobalLog.registerSubEvent(
                "FiltersCategory_Edit",
                "FiltersCategory_Edit_02",
                "NATURAL",
                "ELEGANCE",
                "SEXY",
                "CUTE"
        );

    }

    private void initMessage() {

        // Arguments come in groups of four: permission name, the state deny, dialog title and
        // dialog message; the three storage-related permissions share the photos title and the
        // storage settings text, and only the location message is formatted with the app name.
        GlobalControl.registerTitleAndMessage(
                "android.permission.CAMERA", "deny",
                GlobalResource.getString("camera_privacy_title"),
                GlobalResource.getString("permission_setting_camera"),

                "android.permission.ACCESS_FINE_LOCATION", "deny",
                GlobalResource.getString("geo_location_privacy_title"),
                String.format(GlobalResource.getString("geo_location_privacy_message"), GlobalFeature.getAppName()),

                "android.permission.READ_EXTERNAL_STORAGE", "deny",
                GlobalResource.getString("photos_privacy_title"),
                GlobalResource.getString("permission_setting_storage"),

                "android.permission.READ_MEDIA_IMAGES", "deny",
                GlobalResource.getString("photos_privacy_title"),
                GlobalResource.getString("permission_setting_storage"),

                "android.permission.WRITE_EXTERNAL_STORAGE", "deny",
                GlobalResource.getString("photos_privacy_title"),
                GlobalResource.getString("permission_setting_storage")
        );

    }

    /**
     * Loads event notification definitions from XML and migrates stored event keys, registers the
     * notification icon, app name and receiver, schedules background local notifications only when
     * notifications are enabled, and resets the badge count to 0.
     */
    private void initNotification() {

        // UserNotification
        InAppServiceEvent.registerEventInAppPath(this, "xml/event_notifications.xml");
        InAppServiceEvent.migrationEventKeys(getBaseContext());

        GlobalNotification.register(GlobalResource.getId("mipmap", "icon_notification"), GlobalFeature.getAppName(), RootBroadcastReceiver.class);

        // When notifications are disabled nothing is scheduled, but the badge reset below still
        // runs.
        if (GlobalNotification.isNotificationEnable()) {

            // User Custom
            GlobalNotification.registerLocalNotificationOnBackground("xml/notifications.xml", InAppServiceEvent.getInAppEventNotificationDatas(getApplicationContext()));

        }

        GlobalNotification.registerBadgeCount(this, 0);

    }

    /**
     * Registers product keys, offline fallback prices and legacy product mappings, then wires
     * listeners so that a finished billing connection loads all products, loaded details replace
     * prices with online ones, and purchase completion sets the watermark setting.
     */
    private void initPayment() {

        GlobalPayment.register(false);

        // Key setting
        GlobalPayment.changePremiumDiscountKey("com.privodex.moldiv.iap.pro6999.sale");
        // Keys for the discount, normal, monthly and yearly premium products; each one also
        // receives an offline price from string resources just below.
        GlobalPayment.changePremiumNormalKey("com.privodex.moldiv.iap.pro13999");
        GlobalPayment.changePremiumMonthlyKey("com.privodex.moldiv.sub.999");
        GlobalPayment.changePremiumYearlyKey("com.privodex.moldiv.sub.6999");

        // Offline price setting
        GlobalPayment.productChangePriceOffline("com.privodex.moldiv.iap.pro6999.sale", GR.string("mo_pro_6999_sale"));
        // Offline prices are registered per product id; onLoadProduct below later passes an online
        // price for the same ids when details arrive.
        GlobalPayment.productChangePriceOffline("com.privodex.moldiv.iap.pro13999", GR.string("mo_pro_13999"));
        GlobalPayment.productChangePriceOffline("com.privodex.moldiv.sub.999", GR.string("mo_sub_999"));
        GlobalPayment.productChangePriceOffline("com.privodex.moldiv.sub.6999", GR.string("mo_sub_6999"));

        // 이전 프로가격 판별 키
        GlobalPayment.appendPastPremiumKey("moldiv.iap004.full");
        // Older product keys that are also checked when deciding premium ownership;
        // appendPastPremiumKey is called once per key.
        GlobalPayment.appendPastPremiumKey("moldiv.iap005.full2");
        GlobalPayment.appendPastPremiumKey("moldiv.iap002.effect");
        GlobalPayment.appendPastPremiumKey("moldiv.iap001.frame");
        GlobalPayment.appendPastPremiumKey("moldiv.iap003.background");
        GlobalPayment.appendPastPremiumKey("moldiv.iap006.sticker");

        // 이전 상품 키별 아이템 키
        GlobalPayment.registerPastProductKey("moldiv.iap005.full2", "upgrade");
        // Maps each older product key to its item key; all six keys appended above appear here, in
        // a different order.
        GlobalPayment.registerPastProductKey("moldiv.iap004.full", "upgrade_sale");
        GlobalPayment.registerPastProductKey("moldiv.iap002.effect", "filter");
        GlobalPayment.registerPastProductKey("moldiv.iap001.frame", "layout");
        GlobalPayment.registerPastProductKey("moldiv.iap003.background", "background");
        GlobalPayment.registerPastProductKey("moldiv.iap006.sticker", "sticker");

        // 결제 완료
        GlobalPayment.registerDefaultPurchaseSuccessTitle(GlobalResource.getString("iap_done"));
        GlobalPayment.registerDefaultPurchaseSuccessMessage(GlobalResource.getString("iap_done_message"));
        GlobalPayment.registerDefaultPurchaseErrorMessage(GlobalResource.getString("iap_error_message"));

        // 접속 완료 시에 가격 정보 로드
        GlobalPayment.registerOnConnectionListener(new BillingClient.OnConnectionListener() {
            @Override
            public void onConnectionFailed() {

            }

            @Override
            public void onConnectionFinished() {
                // Products are loaded only after a connection finishes; the failure and
                // disconnection callbacks start no load.
                GlobalPayment.productLoadAsyncAll();
            }

            @Override
            public void onConnectionDisconnected() {

            }
        });

        // 실제 가격정보 변경
        GlobalPayment.registerOnLoadProductListener(new BillingClient.OnLoadProductListener() {
            // Receives product details as Object and ignores anything that is not a
            // billing-library ProductDetails.
            @Override
            public void onLoadProduct(Object o) {

                if (o instanceof ProductDetails) {

                    ProductDetails productDetails = (ProductDetails) o;

                    // The billing library marks subscriptions with the product type subs; every
                    // other type is treated as a one-time purchase.
                    if (productDetails.getProductType().equals("subs")) {

                        // Subscription
                        List<ProductDetails.SubscriptionOfferDetails> offerDetails = productDetails.getSubscriptionOfferDetails();

                        // Only the first offer and its first pricing phase are used; for an offer
                        // whose phases are an introductory price followed by a regular price, the
                        // introductory price is the one recorded.
                        if (offerDetails != null && !offerDetails.isEmpty()) {

                            // first offer details
                            List<ProductDetails.PricingPhase> pricingPhaseList = offerDetails.get(0).getPricingPhases().getPricingPhaseList();

                            // An empty phase list means no online price is set for this
                            // subscription.
                            if (!pricingPhaseList.isEmpty()) {

                                // first pricing phase
                                ProductDetails.PricingPhase pricePhase = pricingPhaseList.get(0);

                                GlobalPayment.productChangePriceOnline(productDetails.getProductId(), new GlobalPayment.Price(pricePhase));

                            }

                        }

                    } else {

                        // OneTimePurchase
                        ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();

                        // A null one-time offer means no online price is set for that product.
                        if (offerDetails != null) {
                            GlobalPayment.productChangePriceOnline(productDetails.getProductId(), new GlobalPayment.Price(offerDetails));
                        }

                    }

                }

            }
        });

        // 결제 / 복원
        GlobalPayment.registerOnPurchaseListener(new BillingClient.OnPurchaseListener() {

            // The key list and toast flag are not used; if premium is not owned the watermark
            // stays enabled, a new premium purchase disables it, and a restore by a premium owner
            // leaves the current setting untouched.
            @Override
            public void onPurchaseCompletion(ArrayList<String> keys, boolean restore, boolean successToast) {

                // Not premium: watermark stays on
                if (!GlobalPayment.ownedPremium()) {
                    GlobalFeature.setSettingWatermarkDisabled(false);
                    return;
                }

                // New purchase (not a restore) turns the watermark off
                if (!restore) {
                    GlobalFeature.setSettingWatermarkDisabled(true);
                }

            }

            @Override
            public void onPurchaseFailure(String key, int errorCode, OptionMap optionMap) {

            }

        });

        // Payment UI 타입별 Classes 등록
        PaymentView.registerPaymentViewClass("upgrade", PaymentUpgradeView.class);

        // Called last, so the sticker sub-key mapping is registered after the past premium keys
        // that include the same sticker product key.
        initPaymentLegacy();

    }

    /**
     * Associates the legacy sticker product key with the old premium sticker category keys from
     * AppKey.
     */
    private void initPaymentLegacy() {

        // 스티커 - 구Category 키
        GlobalPayment.registerFunctionSubKeyListMap(
                "moldiv.iap006.sticker",
                Arrays.asList(AppKey.PREMIUM_STICKER_OLD_CATEGORY_KEY_LIST)
        );

    }

    /**
     * Hands one lambda to AppApplication.registerSharedLoadingRunnable; when it runs, most assets
     * are parsed in their own try block so a failure is printed and the remaining presets still
     * load, and results go into PresetStore under each data class's KEY.
     */
    private void initRegisterXmls() {

        // Preset data is parsed in the shared loading runnable
        AppApplication.registerSharedLoadingRunnable(() -> {

            // These two locals are reused by the first three blocks; later blocks declare their
            // own stream and option locals.
            InputStream is;
            OptionMap options;

            try {

                is = AssetUtil.open("data/filter-presets.xml");

                options = new OptionMap("input_stream", is);
                final FilterPresetData filterPresetData = new FilterPresetParser(options).parseData();

                PresetStore.store().putData(FilterPresetData.KEY, filterPresetData);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // - filter-presets 파싱 후 실행
            try {

                is = AssetUtil.open("data/filter-presets-update.xml");

                options = new OptionMap("input_stream", is);
                final FilterUpdateData filterUpdateData = new FilterUpdateParser(options).parseData();

                // This block must stay after the one above, since it reads back the
                // FilterPresetData stored there and applies the update groups to that same object
                // in place instead of storing a new one.
                FilterPresetData filterPresetData = (FilterPresetData) PresetStore.store().getData(FilterPresetData.KEY);
                filterPresetData.updateFilters(filterUpdateData.getGroupMap());

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                is = AssetUtil.open("data/transition-presets.xml");

                options = new OptionMap("input_stream", is);
                TransitionPresetData transitionPresetData = new TransitionPresetParser(options).parseData();

                PresetStore.store().putData(TransitionPresetData.KEY, transitionPresetData);

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                // Five JSON assets feed one parser: the main stream goes in the top-level options,
                // while the tag, animation and color streams go in nested option maps under the
                // keys tag, animation and color, with the tag map also carrying the tag list
                // stream.
                InputStream isMain = AssetUtil.open("data/motion_sticker/motion-sticker-presets.json");
                InputStream isTag = AssetUtil.open("data/motion_sticker/motion-sticker-tags.json");
                InputStream isLabel = AssetUtil.open("data/motion_sticker/motion-sticker-tag-list.json");
                InputStream isAni = AssetUtil.open("data/motion_sticker/motion-sticker-animation-preset.json");
                InputStream isColor = AssetUtil.open("data/motion_sticker/motion-sticker-color-preset.json");

                OptionMap tagOption = new OptionMap("input_stream", isTag, "list_input_stream", isLabel);
                OptionMap animationOption = new OptionMap("input_stream", isAni);
                OptionMap colorsOption = new OptionMap("input_stream", isColor);

                OptionMap optionMap = new OptionMap("input_stream", isMain);
                optionMap.put("tag", tagOption);
                optionMap.put("animation", animationOption);
                optionMap.put("color", colorsOption);

                // Unlike the other blocks, storing is done by the parser's own storePresetData
                // call, which comes after parseData.
                StickerPresetParser sp = new StickerPresetParser(optionMap);
                sp.parseData();
                sp.storePresetData();

            } catch (Exception e) {
                e.printStackTrace();
            }

            new XmlParser().parseStickerXML(this);


            // setting_contents.xml
            try {

                InputStream isSetting = AssetUtil.open("data/setting_contents.xml");

                OptionMap settingOp = new OptionMap("input_stream", isSetting);

                SettingPresetData settingPresetData = new SettingPresetParser(settingOp).parseData();
                PresetStore.store().putData(SettingPresetData.KEY, settingPresetData);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // 음악
            try {

                // isColor is opened on music_tags.json; it and the tag list stream go to
                // MusicTagParser, while music_presets.xml goes to MusicPresetParser.
                InputStream isMusic = AssetUtil.open("data/music/music_presets.xml");
                InputStream isColor = AssetUtil.open("data/music/music_tags.json");

                InputStream isTagList = AssetUtil.open("data/music/music_tag_list.json");

                OptionMap musicLabelOp = new OptionMap("input_stream", isMusic);

                MusicPresetData musicPresetData = new MusicPresetParser(musicLabelOp).parseData();
                PresetStore.store().putData(MusicPresetData.KEY, musicPresetData);

                OptionMap musicTagOp = new OptionMap("input_stream", isColor, "list_input_stream", isTagList);

                // The tag parser receives the already parsed music presets, so the preset parse
                // must succeed first; a failure there skips both stores through the shared catch.
                MusicTagData musicTagData = new MusicTagParser(musicTagOp).parseData(musicPresetData);
                PresetStore.store().putData(MusicTagData.KEY, musicTagData);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Font Preset
            try {

                // Starts an asynchronous scan of three system font directories and four asset font
                // folders, with three JSON assets for the cache list, name map and recommended
                // list; the try only covers starting the load, so errors inside the async work do
                // not land in this catch.
                FontPresetLoader.loadSystemFontAsync(
                        getBaseContext(),
                        new String[]{"/system/fonts", "/system/font", "/data/fonts"},
                        new String[]{"font/en", "font/ja", "font/ko", "font/zhs"},
                        "font/text_cache_font_list.json",
                        "font/text_font_name_map.json",
                        "font/text_recommended_font_list.json"
                );

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Color-presets
            try {

                InputStream isColorPreset = AssetUtil.open("data/color-presets.json");

                ColorPresetJsonParser colorPresetJsonParser = new ColorPresetJsonParser(new OptionMap(
                        "input_stream", isColorPreset
                ));
                ColorPresetData colorPresetData = colorPresetJsonParser.parseData();
                PresetStore.store().putData(ColorPresetData.KEY, colorPresetData);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Text-animation-presets
            try {

                InputStream inputStream = AssetUtil.open("data/text-animation-presets.xml");

                LetterTextAnimationPresetData letterTextAnimationPresetData = new LetterTextAnimationPresetParser(new OptionMap(
                        "input_stream", inputStream
                )).parseData();

                PresetStore.store().putData(LetterTextAnimationPresetData.KEY, letterTextAnimationPresetData);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Logged when the last block finishes; the font load started above may still be
            // running at this point.
            Log.a("PARSE COMPLETED");

        });

    }

    private void initStoreService() {

        // StoreService
        HashMap<String, Object> storeMap = new HashMap<String, Object>();
        // Stores the premium flag as read now; the boxed value in this map does not change if
        // premium is bought later.
        storeMap.put("premium", GlobalPayment.ownedPremium());

        StoreService.registerOptions(storeMap);
        StoreService.service();

    }

    //////////////////////////////////////////////////
    /// : Prepare
    //////////////////////////////////////////////////

    private void initTestFront() {
        // Starts the payment system after initPayment has registered keys and listeners, so the
        // connection listener that loads products is already in place.
        GlobalPayment.start();
    }

    private void initWebCache() {

        // Locale.equals compares language, country and the other locale fields, so only zh with
        // country CN matches Locale.CHINA; zh_TW or a plain zh locale gets the default host.
        if (Locale.getDefault().equals(Locale.CHINA)) {

            // 중국 지역 도메인
            WebFeature.registerHostPath("https://cn.photo-host.example");

        } else {

            // 기본 값
            WebFeature.registerHostPath("https://cdn.photo-host.example");

        }

        // 마지막에 데이터 체크 및 캐싱 시작
        WebCacheString.initialize(this);
        // The host path is registered first, then the string and general caches are initialized,
        // and expired entries are cleared last.
        WebCache.initialize();
        WebCache.clearExpiredCachces();

    }

    //////////////////////////////////////////////////
    /// : Prepare
    //////////////////////////////////////////////////

    @Override
    public boolean defaultArabicSupportEnabled() {

        return true;

    }

    //////////////////////////////////////////////////
    /// : Activity holder
    //////////////////////////////////////////////////

    public void initActivity(Activity activity) {

        // Passes false for IntroActivity, MainActivity and the app-open manager's ad activity
        // classes and true for every other activity; classes are compared exactly with equals, so
        // a subclass of MainActivity is treated as another activity.
        GlobalFeature.registerActivity(activity, !activity.getClass().equals(IntroActivity.class) && !activity.getClass().equals(MainActivity.class) && !appOpenAdManager.isAdActivityClass(activity.getClass()));

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);

        // Only ControlActivity and AppActivity instances become GlobalControl's current activity;
        // every activity still reaches initActivity.
        if (activity instanceof ControlActivity || activity instanceof AppActivity) {
            GlobalControl.setCurrentActivity(activity);
        }

        this.initActivity(activity);

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Resets GlobalControl's current activity for the same two types before the superclass
        // handles destruction; currentActivityRef is left as is and only weakly refers to the
        // destroyed activity.
        if (activity instanceof ControlActivity || activity instanceof AppActivity) {
            GlobalControl.resetCurrentActivity(activity);
        }

        super.onActivityDestroyed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);

    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);

        // Set on both start and resume, so the reference follows the most recent activity to reach
        // either state.
        currentActivityRef = new WeakReference<>(activity);

        if (activity instanceof ControlActivity || activity instanceof AppActivity) {
            GlobalControl.setCurrentActivity(activity);
        }

    }

    @Override
    public void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);

        currentActivityRef = new WeakReference<>(activity);

        if (activity instanceof ControlActivity || activity instanceof AppActivity) {
            GlobalControl.setCurrentActivity(activity);
        }

    }

    @Override
    protected void onCreateFront() {
        super.onCreateFront();
    }

    /**
     * Runs after the superclass work; the order below matters wherever a step reads registry state
     * from an earlier one, such as the app name from initAppName and premium ownership from the
     * payment setup.
     */
    @Override
    protected void onCreatePerform() {
        super.onCreatePerform();

        // - GlobalContext
        GlobalContext.register(this);

        // Init App
        this.initAppName();
        // The ad delegator reads premium ownership only when called, so it can be registered
        // before initPayment configures the payment keys.
        this.initAd();

        this.initPayment();

        this.initTestFront();

        this.initWebCache();

        this.initLanguageKeyMap();
        this.initMessage();
        this.initStoreService();
        this.initGL();

        // Xml 파싱이 필요한 OBJs
        this.initDetails();

        this.initNotification();

        // Only registers the preset-parsing job; the parsing happens when AppApplication runs the
        // shared loading runnable.
        this.initRegisterXmls();

        this.initLog();
        // Last step, so activity callbacks and foreground events reach this class only after all
        // the registrations above.
        this.initLifeCycleCallbacks();

    }

}
