/*
 * Wraps an AdMob interstitial for one activity, built from the first AdId in the list and only
 * when that id is of type ADMOB. The constructor registers application-wide lifecycle callbacks
 * that call destroy when that same activity is destroyed, which drops the ad and unregisters the
 * callbacks. showAd records a show only if the ad has loaded, and InterstitialAdListener updates
 * the shared counters and flags as load and close events arrive.
 */
package com.privodex.ad.interstitial;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.PinkiePie;
import com.google.android.gms.ads.InterstitialAd;
import com.privodex.ad.AdEngine;
import com.privodex.ad.AdId;
import com.privodex.ad.AdType;

import java.lang.ref.WeakReference;
import java.util.List;

public class AdInterstitial {

    private final String TAG = "AdInterstitial";

    // 액티비티 참조
    private final WeakReference<Activity> activityRef;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    // 기본 광고 아이디
    private final AdId primaryAdId;

    // 구글 광고
    private InterstitialAd admobInterstitalAd;

    // 광고 로드 카운트
    private int loadingAdTotalCount = 0;
    /**
     * Package-private counters updated by InterstitialAdListener: each load or failure adds one
     * here, and a failure also sets shownAdTotalCount equal to it.
     */
    int loadedAdTotalCount = 0;

    int shownAdTotalCount = 0;

    // 광고 확인
    boolean afterAutoLoad = false;
    /**
     * Set by showAd; cleared together with afterAutoLoad when the ad closes after showAndLoadAd.
     */
    boolean showing = false;

    public AdInterstitial(Activity activity, List<AdId> adIdTypes) {
        this(activity, adIdTypes, false);
    }

    public AdInterstitial(Activity activity, List<AdId> adIdTypes, boolean autoLoad) {
        // Held weakly so this object does not keep the activity alive.
        activityRef = new WeakReference<Activity>(activity);

        // 기본 광고 아이디 설정
        if (adIdTypes.size() > 0) {
            // Only the first id is used; an empty list leaves primaryAdId null, so no AdMob ad is
            // created.
            primaryAdId = adIdTypes.get(0);
        } else {
            primaryAdId = null;
        }

        // ADMOB
        if (primaryAdId != null && primaryAdId.type == AdType.ADMOB) {
            admobInterstitalAd = AdEngine.getAdmobInterstitialAd(activity, primaryAdId);

            Log.e(TAG, "CREATE INTERSTITIAL AD:" + AdEngine.getAdmobTargetId(primaryAdId));
        }

        // 생명주기 초기화
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The callbacks are application-wide, so events from other activities are ignored
                // by comparing against the held activity.
                if (activity == activityRef.get()) {
                    destroy();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }
        };
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // 처음 시작할때 자동 로드
        if (autoLoad)
            PinkiePie.DianePie();
    }

    public void destroy() {
        Log.e(TAG, "DESTROY INTERSTITIAL AD");

        admobInterstitalAd = null;

        // 생명주기 콜백 해제
        activityRef.get().getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public void loadAd() {
    }

    public void showAd() {

        // AD MOB
        if (primaryAdId != null && primaryAdId.type == AdType.ADMOB && admobInterstitalAd.isLoaded()) {
            PinkiePie.DianePie();

            // 기록
            showing = true;
            shownAdTotalCount++;
        }
    }

    public void showAndLoadAd() {
        PinkiePie.DianePie();
        afterAutoLoad = true;
    }
}
