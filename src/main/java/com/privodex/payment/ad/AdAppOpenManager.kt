/*
 * Keeps one shared manager for two app-open ad slots: firstAppOpenAd, filled by loadFirstAd and
 * consumed through requestShowOrNotify and showInternal, and appOpenAd, filled by loadAd and
 * consumed by showAd. Both paths share isLoading, isShowing and loadTime. requestShowOrNotify
 * stores a callback in pendingFinished, which runs once: after the ad closes or fails, at once if
 * no ad is fresh and none is loading, or from a load callback when a load in flight ends. For the
 * waiting case, a load must already be started before requestShowOrNotify is called.
 */
package com.privodex.payment.ad

import android.app.Activity
import android.app.Application

import com.PinkiePie
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.privodex.GlobalResource
import com.privodex.payment.ad.interstitial.AdInterstitial

import java.lang.ref.WeakReference

class AdAppOpenManager(private val app: Application) {

    companion object {
        private var sharedManager: AdAppOpenManager? = null
        /**
         * The first call creates and caches the manager; later calls return it and ignore their
         * app argument.
         */
        fun sharedInstance(app: Application): AdAppOpenManager =
            sharedManager ?: AdAppOpenManager(app).also { sharedManager = it }
    }

    /**
     * Ad unit passed to AppOpenAd.load by loadFirstAd.
     */
    private val adFirstUnitId = GlobalResource.getString("advertise_app_open_admob")
    private val adUnitId = GlobalResource.getString("advertise_app_back_open_admob")

    private var appOpenAd: AppOpenAd? = null
    private var firstAppOpenAd: AppOpenAd? = null

    /**
     * Shared by both loaders, so while either load is in flight the other returns at once.
     */
    private var isLoading = false
    private var isShowing = false

    /**
     * Set by either successful load; zero means no fresh ad.
     */
    private var loadTime: Long = 0

    private var pendingFinished: Runnable? = null
    private var showOnLoad = false
    /**
     * Held weakly so a waiting request does not keep the activity alive; if it is collected, the
     * callback fires without showing.
     */
    private var pendingActivityRef = WeakReference<Activity?>(null)

    /**
     * Clears the field before running, so each stored callback runs at most once even if it calls
     * back into the manager.
     */
    private fun firePendingFinished() {
        val r = pendingFinished
        pendingFinished = null
        r?.run()
    }

    private fun isAdAvailable(): Boolean {
        return appOpenAd != null && isAdFresh()
    }

    // A loaded ad is considered usable for 4 hours
    private fun isAdFresh(): Boolean {
        val diff = System.currentTimeMillis() - loadTime
        // 4 × 3600 × 1000 = 14,400,000 ms; with loadTime 0 the difference is the current epoch
        // time, so the ad counts as stale.
        return diff < 4 * 3600 * 1000
    }

    /**
     * Every early return still fires the pending callback when callFinishedWhenClosed is true, so
     * the caller is never left waiting.
     */
    private fun showInternal(activity: Activity, callFinishedWhenClosed: Boolean) {
        if (isShowing || !isAdFresh()) {
            if (callFinishedWhenClosed) firePendingFinished()
            return
        }

        val ad = firstAppOpenAd
        if (ad == null) {
            if (callFinishedWhenClosed) firePendingFinished()
            return
        }
        // Set before the ad is used, so a second call returns early instead of using the same ad
        // twice.
        isShowing = true

        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                firstAppOpenAd = null
                isShowing = false
                // Resetting the time makes isAdFresh false until the next successful load.
                loadTime = 0
                PinkiePie.DianePie()
                if (callFinishedWhenClosed) firePendingFinished()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                firstAppOpenAd = null
                isShowing = false
                loadTime = 0
                PinkiePie.DianePie()
                if (callFinishedWhenClosed) firePendingFinished()
            }

            override fun onAdShowedFullScreenContent() {
            }
        }

        PinkiePie.DianePie()
    }

    fun isAdActivityClass(classValue: Class<out Activity>): Boolean {
        return classValue == AdActivity::class.java
    }

    /**
     * Returns early while any load is running or a fresh appOpenAd is held.
     */
    fun loadAd() {
        if (isLoading || isAdAvailable()) return
        isLoading = true

        val request = AdRequest.Builder().build()
        val callback = object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                appOpenAd = ad
                isLoading = false
                loadTime = System.currentTimeMillis()
                // A waiting request is released here without showing anything.
                if (showOnLoad) {
                    showOnLoad = false
                    firePendingFinished()
                }
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                appOpenAd = null
                isLoading = false
                if (showOnLoad) {
                    showOnLoad = false
                    firePendingFinished()
                }
                PinkiePie.DianePie()
            }
        }
        PinkiePie.DianePie()
    }

    /**
     * Uses the same guard as loadAd, which checks appOpenAd and the shared loadTime.
     */
    fun loadFirstAd() {
        if (isLoading || isAdAvailable()) return
        isLoading = true

        val request = AdRequest.Builder().build()
        val callback = object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                firstAppOpenAd = ad
                isLoading = false
                loadTime = System.currentTimeMillis()
                if (showOnLoad) {
                    showOnLoad = false
                    // Shows with the waiting activity if it still exists, otherwise just releases
                    // the callback.
                    val act = pendingActivityRef.get()
                    if (act != null) {
                        showInternal(act, true)
                    } else {
                        firePendingFinished()
                    }
                }
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                firstAppOpenAd = null
                isLoading = false
                // Fires the pending callback on failure whether or not a request was waiting.
                firePendingFinished()
            }
        }
        AppOpenAd.load(app, adFirstUnitId, request, callback)
    }

    fun requestShowOrNotify(activity: Activity, onFinished: Runnable) {
        // Replaces any callback from an earlier request that has not yet fired.
        pendingFinished = onFinished
        if (isAdFresh()) {
            showInternal(activity, true)
        } else if (!isLoading) {
            // No load in flight (none started, or it already failed): nothing to wait for.
            firePendingFinished()
        } else {
            // The request waits for the load in flight; its load callback decides whether to show.
            showOnLoad = true
            pendingActivityRef = WeakReference(activity)
        }
    }

    fun showAd(activity: Activity) {
        // Skips while this manager or an interstitial is already showing.
        if (isShowing || AdInterstitial.showing) return

        val adToShow = appOpenAd ?: return
        if (!isAdFresh()) {
            PinkiePie.DianePie()
            return
        }

        isShowing = true
        adToShow.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                appOpenAd = null
                isShowing = false
                PinkiePie.DianePie()
                (activity as? AdAware)?.onAppOpenAdClosed()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                appOpenAd = null
                isShowing = false
                PinkiePie.DianePie()
            }

            override fun onAdShowedFullScreenContent() {
            }
        }
        PinkiePie.DianePie()
    }

}
