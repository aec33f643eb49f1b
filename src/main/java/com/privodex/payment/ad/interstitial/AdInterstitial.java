/*
 * Loads and shows one AdMob interstitial at a time for one activity, using only the first ad ID
 * given. The constructor hooks into the application's activity lifecycle so that destroy() runs
 * when that activity is destroyed. destroy() removes that hook and tells the delegate the ad
 * closed. loadAd() sends a request only when the loading, loaded and shown counters are equal, and
 * showAd() uses up the stored ad. When the ad is dismissed, an earlier showAndLoadAd() call keeps
 * the instance alive; otherwise it is destroyed.
 */
package com.privodex.payment.ad.interstitial;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.PinkiePie;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.privodex.lang.Log;
import com.privodex.payment.ad.AdEngine;
import com.privodex.payment.ad.AdId;
import com.privodex.payment.ad.AdType;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Ad Interstitial.
 *
 */
public class AdInterstitial {

    //////////////////////////////////////////////////
    //
    // INTERFACE
    //
    //////////////////////////////////////////////////

    public interface AdInterstitialDelegate {

        /**
         * Called after the loaded ad is stored and its callback is set, so showAd() can be called
         * from here.
         */
        void onAdLoaded();
        /**
         * Called from destroy(), which runs after a plain dismissal or when the tracked activity
         * is destroyed.
         */
        void onAdClosed();
    }

    //////////////////////////////////////////////////
    //
    // VARIABLE
    //
    //////////////////////////////////////////////////

    public static boolean showing = false;

    /**
     * Activity.
     */
    private final String TAG = "AdInterstitial";
    /**
     * Held weakly so this object does not keep the activity alive; get() returns null once the
     * activity is collected.
     */
    private final WeakReference<Activity> activityRef;

    /**
     * Lifecycle callbacks.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * Application the lifecycle callbacks are registered with.
     */
    private final Application application;

    /**
     * Delegate.
     */
    public AdInterstitialDelegate delegate;

    /**
     * Primary ad ID.
     */
    private final AdId primaryAdId;

    /**
     * Admob.
     */
    private InterstitialAd admobInterstitialAd;

    /*
     * Counts.
     */
    private int loadingAdTotalCount = 0;
    /**
     * Incremented on both successful and failed loads, so it catches up with the loading count
     * once a request finishes.
     */
    private int loadedAdTotalCount = 0;
    /**
     * Incremented by showAd(), or set equal to the loaded count on failure; either way loadAd() is
     * allowed again.
     */
    private int shownAdTotalCount = 0;

    /**
     * After auto load.
     */
    private boolean afterAutoLoad = false;

    //////////////////////////////////////////////////
    //
    // INITIALIZATION
    //
    //////////////////////////////////////////////////

    @SuppressWarnings("unused")
    public AdInterstitial(Activity activity, List<AdId> adIds) {
        this(activity, adIds, false);
    }

    /**
     * Initialization.
     */
    @SuppressWarnings("unused")
    public AdInterstitial(Activity activity, List<AdId> adIds, boolean loadNow) {

        activityRef = new WeakReference<>(activity);
        application = activity.getApplication();
        
        // Only the first ID is kept; an empty list leaves the primary ID null.
        if (adIds.size() > 0) {

            primaryAdId = adIds.get(0);
        }
        else {

            primaryAdId = null;
        }

        /**
         * Lifecycle callbacks.
         */
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {}

            @Override
            public void onActivityStarted(@NonNull Activity activity) {}

            @Override
            public void onActivityResumed(@NonNull Activity activity) {}

            @Override
            public void onActivityPaused(@NonNull Activity activity) {}

            @Override
            public void onActivityStopped(@NonNull Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

                // Compared by identity, so destroy events for other activities in the application
                // are ignored.
                if (activity == activityRef.get()) {

                    destroy();
                }
            }
        };
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);

        if (loadNow) {

            PinkiePie.DianePie();
        }
    }

    /**
     * Destroy.
     */
    public void destroy() {

        admobInterstitialAd = null;

        // Uses the stored application rather than the activity, which may already be gone.
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);

        // Call ad closed.
        if (delegate != null) delegate.onAdClosed();
    }

    //////////////////////////////////////////////////
    //
    // LOAD
    //
    //////////////////////////////////////////////////

    /**
     * Load ad.
     */
    public void loadAd() {

        // Equal counters mean no request is pending and no loaded ad is left unshown. Example:
        // 0,0,0 sends a request and becomes 1,0,0. Success gives 1,1,0, which blocks further loads
        // until showAd() makes it 1,1,1.
        if (loadingAdTotalCount == loadedAdTotalCount &&
                loadedAdTotalCount == shownAdTotalCount &&
                primaryAdId.type == AdType.ADMOB) {

            AdEngine.loadAdmobInterstitialAd(activityRef.get(), primaryAdId, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {

                    admobInterstitialAd = interstitialAd;
                    admobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                        @Override
                        public void onAdDismissedFullScreenContent() {

                            // Call ad closed
                            if (afterAutoLoad) {

                                // After showAndLoadAd() the instance stays registered and the flag
                                // is cleared, so a later dismissal destroys it unless
                                // showAndLoadAd() is called again.
                                PinkiePie.DianePie();

                                showing = false;

                                afterAutoLoad = false;

                            } else {

                                destroy();

                                showing = false;
                            }

                        }
                    });
                    loadedAdTotalCount++;

                    if (delegate != null) delegate.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

                    // Close ad.
                    loadedAdTotalCount++;
                    // A failed load counts as both loaded and shown: 1,0,0 becomes 1,1,1, so
                    // loadAd() can retry.
                    shownAdTotalCount = loadedAdTotalCount;
                }
            });

            // Counted right after the request is sent, before its outcome is known.
            loadingAdTotalCount++;
        }
    }

    //////////////////////////////////////////////////
    //
    // SHOW
    //
    //////////////////////////////////////////////////

    /**
     * Show ad.
     */
    public void showAd() {

        if (primaryAdId.type == AdType.ADMOB) {

            if (AdEngine.isTestLogKeyEnabled()) Log.logInfo("!AD SHOW #" + primaryAdId.id);

            if (admobInterstitialAd != null) {

                Activity activity = activityRef.get();
                PinkiePie.DianePie();
                showing = true;

                // The shown counter catches up with the loaded counter. The stored ad is then
                // dropped, so a second showAd() does nothing until another load succeeds.
                shownAdTotalCount++;
                // An interstitial ad is shown only once.
                admobInterstitialAd = null;
            }
        }
    }

    /**
     * Show ad after auto load.
     */
    public void showAndLoadAd() {

        PinkiePie.DianePie();
        // Makes the next dismissal keep this instance registered instead of destroying it.
        afterAutoLoad = true;
    }
}
