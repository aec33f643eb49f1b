/*
 * Entry screen that decides where a launch goes and then finishes itself. onCreate reads the
 * IntroSkip preference: a stored 0 sends the user to IntroActivity. Otherwise, premium status and
 * the FirstAppear store flag choose among an app-open ad, a delayed jump home or an immediate jump
 * home. showAd registers this activity as a process lifecycle observer and onDestroy removes it.
 * The ad manager's completion Runnable opens MainActivity through startHomeActivity.
 */
package com.privodex.Moldiv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.PinkiePie;
import com.privodex.GlobalFeature;
import com.privodex.GlobalPayment;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.intro.IntroActivity;
import com.privodex.Moldiv.main.MainActivity;
import com.privodex.app.AppLtrActivity;
import com.privodex.app.AppThread;
import com.privodex.payment.ad.AdAppOpenManager;
import com.privodex.payment.ad.interstitial.AdInterstitial;
import com.privodex.support.store.StoreService;

public class LaunchActivity extends AppLtrActivity implements DefaultLifecycleObserver, AdInterstitial.AdInterstitialDelegate {

    public static final String FIRST_APPEAR_KEY = "FirstAppear";

    private boolean mEventStart;
    private AdAppOpenManager mAppOpenAdManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features and flags are set before super.onCreate; requestWindowFeature throws
        // once a content view exists.
        requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        SharedPreferences sharedPreferences = GlobalPreferences.getSharedPreferences(getApplicationContext());

        // With no stored IntroSkip value, the default is 1 if GUIDE_PASS_ENABLED is set and 0
        // otherwise; since the flag is false, a first launch shows the intro.
        if (sharedPreferences.getInt("IntroSkip", AppDefine.GUIDE_PASS_ENABLED ? 1 : 0) == 0) {
            startIntroActivity();
        } else {
            // Non-premium users with FIRST_APPEAR_KEY set go through the app-open ad (showAd), which
            // then opens home. Premium users reach home after 100 ms, and everyone else
            // goes immediately.
            if (!GlobalPayment.ownedPremium() && StoreService.service().getBoolean(FIRST_APPEAR_KEY)) {
                showAd();
            } else if (GlobalPayment.ownedPremium()) {
                // Posts startHomeActivity through AppThread with a 100 ms delay.
                AppThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run() {
                        startHomeActivity();
                    }
                }, 100l);
            } else {
                startHomeActivity();
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        GlobalFeature.calculateWindowInset(this, false);
    }

    @Override
    protected void onDestroy() {
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        super.onDestroy();
    }

    protected void showAd() {
        // onDestroy removes this observer whether or not showAd ran.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        mAppOpenAdManager = AdAppOpenManager.Companion.sharedInstance(getApplication());
        // Home opens only when the manager runs this Runnable, then 15 ms later through
        // AppThread.runAsync.
        mAppOpenAdManager.requestShowOrNotify(this, new Runnable() {
            @Override
            public void run() {
                AppThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        startHomeActivity();
                    }
                }, 15l);
            }
        });
    }

    protected void startHomeActivity() {

        // Go to Home.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("startApplication", true);
        intent.putExtra("startApplicationWithIntro", false);

        // A true notification extra sets the static MainActivity.notificationOpened flag; it is
        // not copied into the new intent.
        if (getIntent().hasExtra("notification")) {

            if (getIntent().getBooleanExtra("notification", false)) {
                MainActivity.notificationOpened = true;
            }

        }

        startActivity(intent);
        overridePendingTransition(GlobalResource.getId("anim", "control_activity_fade_in"), GlobalResource.getId("anim", "control_activity_fade_out"));
        // finish drops this screen, so Back from home does not return to it.
        finish();

    }

    /**
     * These interstitial callbacks are empty; the app-open path reports back through the Runnable
     * in showAd.
     */
    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdClosed() {

    }

    protected void startIntroActivity() {
        Intent intent = new Intent(this, IntroActivity.class);
        // Copies every launch extra, including any notification flag, into the intro intent.
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }

}
