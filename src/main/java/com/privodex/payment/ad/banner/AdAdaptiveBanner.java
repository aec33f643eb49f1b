/*
 * Hosts one Google Mobile Ads AdView sized as an anchored adaptive banner for the full screen
 * width. The constructor requires an Activity context. While the view is attached,
 * application-wide lifecycle callbacks forward that activity's resume, pause and destroy events to
 * the AdView. loadAd drops any earlier AdView, checks that the id is an AdMob type and that ads
 * are enabled, then creates, configures and adds a new AdView as the only child. onMeasure and
 * onLayout give that child the exact banner size and center it in the container.
 */
package com.privodex.payment.ad.banner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.PinkiePie;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.privodex.GlobalContext;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppApplication;
import com.privodex.app.AppThread;
import com.privodex.lang.Log;
import com.privodex.payment.ad.AdEngine;
import com.privodex.payment.ad.AdId;
import com.privodex.payment.ad.AdType;

public class AdAdaptiveBanner extends AdAbstractBanner {

    /**
     * Created in init, registered in onAttachedToWindow and unregistered in onDetachedFromWindow.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Null until loadAd gets past its checks; resetAd sets it back to null only when the view has
     * a ViewGroup parent.
     */
    private com.google.android.gms.ads.AdView mAdView;
    private AdId adIdType;

    public AdAdaptiveBanner(Context context, final AdId adIdType) {
        super(context);

        init(context, adIdType);
    }

    protected void init(Context context, AdId adIdType) {
        this.adIdType = adIdType;

        // The cast throws ClassCastException if the banner is built with a non-Activity context
        // such as the application context.
        final Activity finalActivity = (Activity) context;
        this.lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The callbacks receive events for every activity in the application, so the
                // identity check limits them to the hosting activity.
                if ( activity == finalActivity ) {
                    resume();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if ( activity == finalActivity ) {
                    pause();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if ( activity == finalActivity ) {
                    destroy();
                }
            }

        };

    }

    public AdId getCurrentIdType() {
        return adIdType;
    }

    public AGSize getBannerSize() {
        AdSize adaptiveBannerAdSize = getBannerAdSize();

        // AdSize is in dp; the values are converted to pixels here for layout params and
        // measuring.
        return new AGSize(GlobalResource.getPxInt(adaptiveBannerAdSize.getWidth()),
                GlobalResource.getPxInt(adaptiveBannerAdSize.getHeight()));
    }

    public AdSize getBannerAdSize() {
        int dBannerDipHeight = getBannerDipHeight();
        int dBannerDipWidth = getBannerDipWidth();

        AdSize adaptiveBannerAdSize = new AdSize(dBannerDipWidth, dBannerDipHeight);

        return adaptiveBannerAdSize;
    }

    public int getBannerDipWidth() {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Screen width in dp, truncated: 1080 px at density 2.75 gives 392.7, so 392.
        return (int) (displayMetrics.widthPixels / displayMetrics.density);
    }

    public int getBannerDipHeight() {
        // The adaptive height depends on both the width and the current orientation, so it is
        // recomputed on every call and can change after rotation.
        AdSize adaptiveBannerAdSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(GlobalContext.context(), getBannerDipWidth());

        return adaptiveBannerAdSize.getHeight();
    }

    @Override
    public void pause() {
        try {
            if ( mAdView != null ) {
                mAdView.pause();
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void resume() {
        try {
            if ( mAdView != null ) {
                mAdView.resume();
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void destroy() {

        try {
            if ( mAdView != null ) {
                mAdView.destroy();
            }

            // Detaches the AdView and clears the field so the next loadAd builds a fresh one.
            resetAd();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void release() {
        super.release();

        try {
            // Pause comes before destroy; each already catches and prints its own exceptions.
            pause();
            destroy();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public boolean reloadAd() {
        PinkiePie.DianePie();
        return true;
    }

    @Override
    void resetAd() {
        if ( mAdView != null ) {
            // An AdView without a ViewGroup parent keeps its reference, and loadAd then returns at
            // its mAdView != null check.
            if ( mAdView.getParent() instanceof ViewGroup ) {
                ((ViewGroup) mAdView.getParent()).removeView(mAdView);

                mAdView = null;
            }
        }
    }

    @Override
    public void loadAd(boolean isImmediate) {
        // resetAd runs first, and the test log comes before the checks, so every call is logged
        // when logging is on, even if nothing loads.
        resetAd();

        final AdId currentAdId = getCurrentIdType();
        if( AdEngine.isTestLogKeyEnabled() ) {
            Log.logInfo( "!AD LOAD ADAPTIVE #" + currentAdId.id );
        }

        if ( currentAdId.type != AdType.ADMOB ) {
            return;
        }

        if ( !AdEngine.isAdEnabled() ) {
            return;
        }

        // Reached only when resetAd could not clear the previous view.
        if ( mAdView != null ) {
            return;
        }

        AGSize bannerSize = getBannerSize();
        // Layout params take pixels, while setAdSize below takes the dp AdSize.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(bannerSize.width, bannerSize.height);

        mAdView = AdEngine.getAdmobAdView(getContext(), currentAdId);
        mAdView.setAdSize(getBannerAdSize());
        mAdView.setLayoutParams(layoutParams);

        mAdView.setAdListener(new AdListener() {

            // The error code goes to performLoadFailed, which posts onAdmobAdFailedToLoad to the
            // main thread.
            public void onAdFailedToLoad(int errorCode) {
                performLoadFailed(errorCode);
            }

            @Override
            public void onAdLoaded() {
                // performLoaded does nothing in this class; subclasses override it to react to a
                // loaded ad.
                performLoaded();
            }

        });

        addView(mAdView);
        AdEngine.getAdmobRequestBuilder().build();
        PinkiePie.DianePie();
    }

    /**
     * No-op hook called on the main thread after a failed load; subclasses override it.
     */
    protected void onAdmobAdFailedToLoad(int error) {

    }

    protected void performLoadFailed(final int error) {
        // Exceptions from an override are caught and printed inside the runnable so they do not
        // escape on the main thread.
        AppThread.runAsyncOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    onAdmobAdFailedToLoad(error);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    protected void performLoaded() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The container takes its size from the parent's specs; the child is then measured at
        // exactly the banner's pixel size, whatever that container size is.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if ( mAdView != null ) {
            AGSize bannerSize = getBannerSize();
            mAdView.measure(MeasureSpec.makeMeasureSpec(bannerSize.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(bannerSize.height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        if ( mAdView != null ) {

            // Center the ad view inside this container
            int screenW = mAdView.getMeasuredWidth();
            int screenH = mAdView.getMeasuredHeight();
            // A 1080x200 container with a 1080x150 ad gives margins 0 and 25, so the ad is laid
            // out at (0, 25, 1080, 175); a smaller container gives negative margins and the ad
            // overhangs equally on both sides.
            int marginW = (width - screenW) / 2;
            int marginH = (height - screenH) / 2;
            mAdView.layout(marginW, marginH, screenW + marginW, screenH + marginH);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // The callbacks are only registered while attached, so activity events that happen while
        // the view is detached are not forwarded.
        AppApplication.sharedApplicationRegisterActivityLifecycleCallbacks(lifecycleCallbacks);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppApplication.sharedApplicationUnregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }
}
