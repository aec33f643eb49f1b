/*
 * Hosts the home screen. onCreate reads two launch flags from the intent extras, builds a
 * full-screen RelativeLayout holding a HomeView, and then checks notification permissions before
 * calling onCreateAfterPermission. For users without premium whose FIRST_APPEAR_KEY flag is not
 * yet stored, initAd creates a first-launch interstitial, and showAd later stores that flag so the
 * interstitial is created only until it is set. The start, resume and pause callbacks, back
 * presses and the first-ad-closed event are passed on to the HomeView. onDestroy drops the home
 * view and destroys the interstitial.
 */
package com.privodex.Moldiv.main;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.lifecycle.DefaultLifecycleObserver;

import com.PinkiePie;
import com.privodex.GlobalCheckUpdate;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.edit.BasicEditor;
import com.privodex.Moldiv.main.home.HomeView;
import com.privodex.aimg.edit.manager.StoreManager;
import com.privodex.app.AppThread;
import com.privodex.lang.Log;
import com.privodex.payment.ad.AdAppOpenManager;
import com.privodex.payment.ad.AdAware;
import com.privodex.payment.ad.AdEngine;
import com.privodex.payment.ad.AdLocation;
import com.privodex.payment.ad.interstitial.AdInterstitial;
import com.privodex.support.store.StoreService;
import com.privodex.ui.guide.GuideManager;
import com.pelratec.control.app.ControlActivity;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ControlActivity implements
        DefaultLifecycleObserver, AdInterstitial.AdInterstitialDelegate, AdAware {

    private static final String TAG = MainActivity.class.getSimpleName();

    public static final String FIRST_APPEAR_KEY = "FirstAppear";

    private static final int PERMISSION = 1;

    /**
     * Interstitial ad for the first appear.
     */
    private AdInterstitial firstInterstitialAd;

    private RelativeLayout rootLayout;
    private HomeView homeView;

    /**
     * Guards release() so the home view is dropped only once.
     */
    private boolean release = false;

    private Bundle intentBundle;

    public static boolean notificationOpened = false;
    private boolean startApplication = false;
    private boolean startApplicationWithIntro = false;

    @Override
    public boolean adjustWindowInset() {
        return false;
    }


    // - / Initialize & Release

    private Rect getSplashIconViewRect() {

        // Computes a centred square: on tablets its side is 32% of the content's short length,
        // otherwise 133 in GlobalResource units. For example, a 1000x1600 tablet content area
        // gives a side of 320 and the rect (340,640)-(660,960).
        int iconSize;
        if (GlobalFeature.getScreenType().isTablet()) {
            iconSize = (int) (GlobalFeature.getContentSize().getShortLength() * 0.32f);
        } else {
            iconSize = GlobalResource.getPxInt(133f);
        }

        int x = (GlobalFeature.getContentSize().width - iconSize) / 2;
        int y = (GlobalFeature.getContentSize().height - iconSize) / 2;

        return new Rect(x, y, x + iconSize, y + iconSize);
    }


    /**
     * Initialize.
     */
    private void init() {

        // Initialize ad
        initAd();

        // Need start store manager.
        if (startApplication) {
            // The store manager for the default editor is created only when the activity was
            // launched as an application start.
            StoreManager.newManagerWithName(BasicEditor.defaultEditorName());
        }

        // Initialize check for latest app version
        initCheckLatestAppVersion();

        // Initialize root layout
        if (rootLayout == null) {
            // The root layout is created only once, so calling init again does not replace the
            // content view.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootLayout = new RelativeLayout(getApplicationContext());
            rootLayout.setLayoutParams(layoutParams);

            // The content view must be set before initHomeView, which adds the HomeView to
            // rootLayout.
            setContentView(rootLayout);
        }

        // Initialize home layouts
        initHomeView();

        // Uses the same premium and FIRST_APPEAR_KEY check as initAd, so PinkiePie.DianePie() runs
        // here only where firstInterstitialAd was created, and only on an application start;
        // showAd then shows it and marks the first appearance.
        if (startApplication) {
        if (!GlobalPayment.ownedPremium()) {
            if (!StoreService.service().getBoolean(FIRST_APPEAR_KEY)) {
                PinkiePie.DianePie();
            }
            // showAd runs for every non-premium application start, even when the flag is already
            // set, because it rechecks premium and the flag itself after its delay.
            showAd();
            }
        }

    }

    /**
     * Initialize ad.
     * - Only until the app has appeared for the first time
     */
    private void initAd() {

        // Premium users, and users who already have FIRST_APPEAR_KEY stored, get no interstitial,
        // so firstInterstitialAd stays null for them.
        if (!GlobalPayment.ownedPremium()) {

            // First appear of the app
            if (!StoreService.service().getBoolean(FIRST_APPEAR_KEY)) {

                // Initialize interstitial ad for first appear
                firstInterstitialAd = new AdInterstitial(this, AdEngine.getAdmobAdIds(
                        GlobalResource.getString("advertise_home_first_full_admob"), AdLocation.INTERSTITIAL), true);
                // Setting the delegate routes the interstitial's load and close events to
                // onAdLoaded and onAdClosed below.
                firstInterstitialAd.delegate = this;
            }
        }
    }

    /**
     * Initialize check for latest version of app.
     */
    private void initCheckLatestAppVersion() {

        // The update alert is scheduled through AppThread with a 2f argument instead of being
        // shown inline, so init goes on to build the layout without waiting for it.
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                GlobalCheckUpdate.showUpdateAlertDialog();
            }
        }, 2f);
    }

    /**
     * Initialize home view.
     */
    private void initHomeView() {
        if (homeView == null) {
            // The HomeView is built once and receives both launch flags read in onCreate.
            homeView = new HomeView(getApplicationContext(), startApplication, startApplicationWithIntro);
            homeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rootLayout.addView(homeView);
        }
    }

    /**
     * Release
     */
    private void release() {

        if (!release) {
            release = true;
            homeView = null;
        }

        // This sits outside the release guard, so the interstitial is destroyed on every call
        // whenever one was created.
        if (firstInterstitialAd != null) {
            firstInterstitialAd.destroy();
        }
    }


    // - / About ad

    private void showAd() {
        // Two delays are chained: a 300L one on the main thread rechecks premium and the flag,
        // then a 1500L one on a background thread posts PinkiePie.DianePie() back to the main
        // thread and stores the flag. Because the flag is stored, later launches skip the
        // interstitial in initAd.
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {

                if (!GlobalPayment.ownedPremium() && !StoreService.service().getBoolean(FIRST_APPEAR_KEY)) {
                    AppThread.runAsync(new Runnable() {
                        @Override
                        public void run() {
                            AppThread.runAsync(new Runnable() {
                                @Override
                                public void run() {
                                    PinkiePie.DianePie();
                                }
                            }, AppThread.Type.MAIN);
                            // The flag is written on the background thread right after the
                            // main-thread task is posted, without waiting for that task to run.
                            StoreService.service().setValue(FIRST_APPEAR_KEY, true);
                        }
                    }, AppThread.Type.BACK, 1500L);
                }
            }
        }, AppThread.Type.MAIN, 300L);
    }

    @Override
    public void onAdLoaded() {
        // The static AdInterstitial.showing flag is checked first, so nothing is called while an
        // interstitial is on screen.
        if (!AdInterstitial.showing) { PinkiePie.DianePie(); }
    }

    @Override
    public void onAdClosed() {
        // The shared app-open ad manager is obtained with the application only after the first
        // interstitial closes.
        AdAppOpenManager.Companion.sharedInstance(getApplication());

        PinkiePie.DianePie();
        if (homeView != null) {
            // The null check covers a close event arriving after release() has cleared homeView.
            homeView.setFirstAdShown(true);
        }
    }

    @Override
    public void onAppOpenAdClosed() {
        homeView.onResume();
    }


    // - / Overrides

    @Override
    public void onBackPressed() {

        // Dismiss subscription layout
        if (homeView.getSubscriptionLayout() != null) {
            // The subscription layout is checked before the setting layout, so one back press
            // closes only the first open layout and consumes the event.
            homeView.dismissSubscription();
            return;
        }

        // Dismiss setting layout
        if (homeView.getSettingLayout() != null) {
            homeView.dismissSetting();
            return;
        }

        // Default back handling runs only when neither overlay layout is open.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set GuideManager with push.
        GuideManager.pushManager(MainActivity.this);

        // The extras are copied into a new Bundle, or replaced by an empty one when absent, so the
        // containsKey checks below never act on null.
        intentBundle = getIntent().getExtras() != null ? new Bundle (getIntent().getExtras()) : new Bundle();

        // Both launch flags stay false unless the intent carries them explicitly.
        if (intentBundle.containsKey("startApplication")) { startApplication = intentBundle.getBoolean("startApplication"); }
        if (intentBundle.containsKey("startApplicationWithIntro")) { startApplicationWithIntro = intentBundle.getBoolean("startApplicationWithIntro"); }

        // Initialize
        init();

        // Register window inset
        GlobalFeature.registerWindowInset(this);

        // The check runs after init, so the home view exists before any permission dialog. The
        // runnable runs at once when nothing needs requesting or everything is granted; otherwise
        // onCreateAfterPermission is reached through onRequestPermissionsResult.
        performCheckPermissions(new Runnable() {
            @Override
            public void run() {
                onCreateAfterPermission();
            }
        });
    }

    // on create after require permission.
    protected void onCreateAfterPermission() {
        Log.a("ON CREATE AFTER PERMISSION");
    }

    @Override
    protected void onDestroy() {
        release();
        GuideManager.popManager(MainActivity.this);
        super.onDestroy();
    }

    @Override
    protected boolean onDoBackPressed() {

        return super.onDoBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // homeView can be null once release() has run, hence the check here and in onStart and
        // onResume.
        if (homeView != null) {
            homeView.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSION:
                // onCreateAfterPermission runs for request code PERMISSION whatever grantResults
                // hold, so a denial continues the same way as a grant.
                onCreateAfterPermission();
                break;
        }
    }

    @Override
    protected void onResume() {

        // Set GuideManager with push.
        GuideManager.pushManager(MainActivity.this);

        super.onResume();

        if (homeView != null) {
            homeView.viewDidAppear();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (homeView != null) {
            // The HomeView gets viewWillAppear on start and viewDidAppear on resume, in that order
            // within a normal launch.
            homeView.viewWillAppear();
        }
    }

    public void performCheckPermissions(Runnable runnable) {

        List<String> permissionsList = new ArrayList<>();

        for (String permission : GlobalControl.getPermissionsForNotification()) {

            // Null entries are skipped, and only permissions for which
            // shouldCheckPermissionRequest returns true are collected.
            if (permission == null) continue;

            if (GlobalControl.shouldCheckPermissionRequest(this, permission)) {
                permissionsList.add(permission);
            }
        }

        String[] permissions = permissionsList.toArray(new String[0]);

        if (permissions.length > 0) {
            if (!GlobalControl.isGrantedPermissions(this, permissions)) {
                // The rationale helper is called and then the request is issued without checking
                // its result; the answer returns through onRequestPermissionsResult with code
                // PERMISSION.
                GlobalControl.shouldShowPermissionsRequestRationale(this, permissions);

                requestPermissions(permissions, PERMISSION);
            } else {
                if (runnable != null) {
                    runnable.run();
                }
            }
        } else {
            // A null runnable is allowed and simply skipped.
            if (runnable != null) {
                runnable.run();
            }
        }
    }
}
