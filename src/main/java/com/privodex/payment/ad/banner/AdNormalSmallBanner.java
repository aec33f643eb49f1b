/*
 * Shows a fixed-size banner that always holds a promotion image for one of several packages and,
 * when an AdMob id is current, stacks a black background view and an AdView over it. Promotion
 * images come from a static list of (package mode, asset path) pairs, and a static index shared by
 * every instance rotates through them so each new banner shows the next one. Ad ids are tried in
 * list order: loadAd builds views for the current id, and a load failure advances the index
 * through onAdmobAdFailedToLoad and reloadAd. While the view is attached, lifecycle callbacks
 * forward the host activity's resume, pause and destroy to the AdView.
 */
package com.privodex.payment.ad.banner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.PinkiePie;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppApplication;
import com.privodex.app.AppThread;
import com.privodex.lang.Log;
import com.privodex.payment.ad.AdEngine;
import com.privodex.payment.ad.AdId;
import com.privodex.payment.ad.AdType;
import com.privodex.util.AssetUtil;

import java.util.ArrayList;
import java.util.List;

public class AdNormalSmallBanner extends AdAbstractBanner {

    private static final String TAG = "InAppAdLayout";
    /**
     * Rotation position into promotionResourcePairs, shared by every instance; countPromotionIndex
     * keeps it below the list size after each step.
     */
    private static int bannerCacheIndex = 0;

    /**
     * Filled only by registerPromotionResourcePair and never cleared, so registrations from all
     * callers accumulate for the life of the process.
     */
    private static ArrayList<Pair<GlobalFeature.PackageMode, String>> promotionResourcePairs = new ArrayList<Pair<GlobalFeature.PackageMode, String>>();

    // View.
    private AdView adBannerView;
    /**
     * Black backdrop kept invisible until the AdView reports a load, so the promotion image stays
     * visible beneath a pending or failed ad.
     */
    private View adBannerBackgroundView;
    public ImageView promotionImageView;

    // Ad Id types.
    private List<AdId> adIdTypes;

    // Lifecycles.
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * Mode of the pair last returned by getPromotionImageBitmap; the click listener uses it to
     * decide which package to open.
     */
    private GlobalFeature.PackageMode currentPromotionMode = null;
    /**
     * Position in adIdTypes of the id that loadAd uses; reloadAd only ever increases it.
     */
    private int currentAdIdTypeIndex;

    /**
     * Appends every pair in order, duplicates included. At least one pair must be registered
     * before a banner is constructed, because the constructor picks an image by taking the index
     * modulo the list size.
     */
    public static void registerPromotionResourcePair(Pair<GlobalFeature.PackageMode, String>[] resourcePairs) {
        for (Pair<GlobalFeature.PackageMode, String> resourcePair : resourcePairs) {
            promotionResourcePairs.add(resourcePair);
        }
    }

    /**
     * The context is cast to Activity below, so it must be an Activity. The promotion image is
     * added here, before any ad view, so later ad views are drawn above it.
     */
    public AdNormalSmallBanner(Context context, List<AdId> adIdTypes) {
        super(context);

        this.adIdTypes = adIdTypes;
        this.currentAdIdTypeIndex = 0;

        setBackgroundColor(Color.BLACK);
        initPromotionImage();

        final Activity finalActivity = (Activity) getContext();
        // Only created here; registered and unregistered by onAttachedToWindow and
        // onDetachedFromWindow.
        this.lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityResumed(Activity activity) {
                // Callbacks are app-wide, so events from other activities are ignored by comparing
                // against the activity that owns this view.
                if (activity == finalActivity) {
                    resume();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (activity == finalActivity) {
                    pause();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity == finalActivity) {
                    destroy();
                }
            }
        };
    }

    /**
     * With three pairs the index goes 0, 1, 2 and then wraps back to 0.
     */
    private void countPromotionIndex() {
        bannerCacheIndex++;

        if (bannerCacheIndex >= promotionResourcePairs.size()) {
            bannerCacheIndex = 0;
        }
    }

    public static AdSize getBannerAdSize() {
        return AdSize.BANNER;
    }

    /**
     * Pixel size derived from AdSize.BANNER (320 by 50) through GlobalResource.getPxInt; every
     * child is measured to exactly this size.
     */
    public static AGSize getBannerSize() {

        return new AGSize(GlobalResource.getPxInt(getBannerAdSize().getWidth()),
                          GlobalResource.getPxInt(getBannerAdSize().getHeight()));
    }

    private void initPromotionImage() {

        AGSize bannerSize = getBannerSize();

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(bannerSize.width, bannerSize.height);

        promotionImageView = new ImageView(getContext());
        promotionImageView.setLayoutParams(params);
        promotionImageView.setImageBitmap(getPromotionImageBitmap(true));
        promotionImageView.setOnClickListener(promotionImageViewClicked);

        addView(promotionImageView);
    }

    /**
     * Throws if adIdTypes is empty, since index 0 is read without a check.
     */
    public AdId getCurrentIdType() {

        return this.adIdTypes.get(this.currentAdIdTypeIndex);
    }

    @Override
    public void destroy() {
        // The AdView is destroyed before resetAd detaches it and drops the references; any
        // exception is printed, not thrown.
        try {
            // Destroy ad banner view.
            if (this.adBannerView != null) {
                this.adBannerView.destroy();
            }
            resetAd();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        // Detaches the promotion image and clears the field, so onMeasure, onLayout and later
        // release calls skip it.
        super.release();
        try {
            // Remove and release promotion image.
            if ((promotionImageView != null) &&
                    (promotionImageView.getParent() instanceof ViewGroup)) {
                ((ViewGroup) promotionImageView.getParent())
                        .removeView(promotionImageView);
                promotionImageView = null;
            }

            // The AdView is paused before it is destroyed.
            pause();
            destroy();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {
        try {
            if (adBannerView != null) {
                adBannerView.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resume() {
        try {
            if (adBannerView != null) {
                adBannerView.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the chosen pair's mode, then advances the shared index only when isCountIndex is
     * true, so passing false leaves the rotation where it is.
     */
    public Bitmap getPromotionImageBitmap(boolean isCountIndex) {
        // For example, with three pairs and an index of 2, pair 2 is used and the shared index
        // becomes 0.
        int promotionIndex = bannerCacheIndex % promotionResourcePairs.size();

        if ((promotionIndex < promotionResourcePairs.size()) && (promotionResourcePairs != null)) {

            this.currentPromotionMode = promotionResourcePairs.get(promotionIndex).first;

            if (isCountIndex) {
                countPromotionIndex();
            }

            return AssetUtil.getBitmap(promotionResourcePairs.get(promotionIndex).second);
        }

        return null;
    }

    @Override
    public void loadAd(boolean isForce) {
        // Clears any background and ad view from a previous load, which lets the null check below
        // pass and build fresh ones.
        resetAd();

        AdId adIdType = getCurrentIdType();

        if (AdEngine.isTestLogKeyEnabled()) {
            Log.logInfo("!AD LOAD NORMAL #" + adIdType.id);
        }

        // Ids of any other type add no views, so only the promotion image shows.
        if (adIdType.type == AdType.ADMOB) {
            if (AdEngine.isAdEnabled() && (adBannerView == null)) {
                AGSize bannerSize = getBannerSize();
                ViewGroup.LayoutParams adBannerViewParams = new ViewGroup.LayoutParams(
                        bannerSize.width, bannerSize.height);
                adBannerBackgroundView = new View(getContext());

                adBannerBackgroundView.setBackgroundColor(Color.BLACK);
                adBannerBackgroundView.setVisibility(View.INVISIBLE);

                // The AdView is created for the current id and sized to the standard banner so it
                // matches the promotion image exactly.
                adBannerView = AdEngine.getAdmobAdView(getContext(), adIdType);
                adBannerView.setAdSize(getBannerAdSize());
                adBannerView.setLayoutParams(adBannerViewParams);
                adBannerView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Revealing the black backdrop hides the promotion image behind the loaded
                        // ad.
                        adBannerBackgroundView.setVisibility(View.VISIBLE);
                    }

                    public void onAdFailedToLoad(final int errorCode) {

                        // The failure is handled inside a Runnable passed to
                        // AppThread.runAsyncOnMain, and any exception it throws is printed instead
                        // of escaping.
                        AppThread.runAsyncOnMain(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    onAdmobAdFailedToLoad(errorCode);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });

                // Added after the promotion image and in this order, so the AdView draws over the
                // backdrop, which draws over the image.
                addView(adBannerBackgroundView);
                addView(adBannerView);

                AdEngine.getAdmobRequestBuilder()
                        .build();
                PinkiePie.DianePie();
            }
        }
    }

    /**
     * Advances only while another id remains: with three ids the index moves 0, 1, 2, and after
     * that each call returns false and leaves it at 2.
     */
    public boolean reloadAd() {
        // Increase ad id.
        if (this.currentAdIdTypeIndex < (this.adIdTypes.size() - 1)) {
            this.currentAdIdTypeIndex += 1;
            PinkiePie.DianePie();
            return true;
        }

        return false;
    }

    /**
     * The error code is not examined; every failure tries the next id.
     */
    protected void onAdmobAdFailedToLoad(int errorCode) {
        reloadAd();
    }

    /**
     * A view is removed and its field cleared only when it has a ViewGroup parent; a view that is
     * not attached keeps its reference.
     */
    @Override
    void resetAd() {
        // Remove loading background image.
        if ((adBannerBackgroundView != null) &&
                (adBannerBackgroundView.getParent() instanceof ViewGroup)) {
            ((ViewGroup) adBannerBackgroundView.getParent())
                    .removeView(adBannerBackgroundView);
            adBannerBackgroundView = null;
        }

        // Remove admob view.
        if ((adBannerView != null) &&
                (adBannerView.getParent() instanceof ViewGroup)) {
            ((ViewGroup) adBannerView.getParent())
                    .removeView(adBannerView);
            adBannerView = null;
        }

    }

    @Override
    protected void onAttachedToWindow() {
        // Registration is tied to attachment, so activity events reach this banner only while it
        // is in a window.
        AppApplication.sharedApplicationRegisterActivityLifecycleCallbacks(lifecycleCallbacks);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        AppApplication.sharedApplicationUnregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets this view's own measured size; the children below are measured afterwards
        // without regard to the parent's specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childWidthMeasureSpec = 0;
        int childHeightMeasureSpec = 0;

        if (promotionImageView != null) {
            // EXACTLY forces each child to the banner size; onLayout then centres it inside
            // whatever size this view was given.
            childWidthMeasureSpec =
                    MeasureSpec.makeMeasureSpec(getBannerSize().width, MeasureSpec.EXACTLY);
            childHeightMeasureSpec =
                    MeasureSpec.makeMeasureSpec(getBannerSize().height, MeasureSpec.EXACTLY);

            promotionImageView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }

        if (adBannerView != null) {
            childWidthMeasureSpec =
                    MeasureSpec.makeMeasureSpec(getBannerSize().width, MeasureSpec.EXACTLY);
            childHeightMeasureSpec =
                    MeasureSpec.makeMeasureSpec(getBannerSize().height, MeasureSpec.EXACTLY);

            adBannerView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }

        if (adBannerBackgroundView != null) {
            childWidthMeasureSpec =
                    MeasureSpec.makeMeasureSpec(getBannerSize().width, MeasureSpec.EXACTLY);
            childHeightMeasureSpec =
                    MeasureSpec.makeMeasureSpec(getBannerSize().height, MeasureSpec.EXACTLY);

            adBannerBackgroundView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();

        if (promotionImageView != null) {
            int childWidth = promotionImageView.getMeasuredWidth();
            int childHeight = promotionImageView.getMeasuredHeight();
            // Children are centred. For example, a view width of 1080 and a child width of 960
            // give (1080 - 960) / 2 = 60.
            int childLeft = (viewWidth - childWidth) / 2;
            int childTop = (viewHeight - childHeight) / 2;
            promotionImageView.layout(childLeft, childTop,
                    childLeft + childWidth,
                    childTop + childHeight);
        }

        if (adBannerView != null) {
            int childWidth = adBannerView.getMeasuredWidth();
            int childHeight = adBannerView.getMeasuredHeight();
            int childLeft = (viewWidth - childWidth) / 2;
            int childTop = (viewHeight - childHeight) / 2;
            adBannerView.layout(childLeft, childTop,
                    childLeft + childWidth,
                    childTop + childHeight);
        }

        if (adBannerBackgroundView != null) {
            int childWidth = adBannerBackgroundView.getMeasuredWidth();
            int childHeight = adBannerBackgroundView.getMeasuredHeight();
            int childLeft = (viewWidth - childWidth) / 2;
            int childTop = (viewHeight - childHeight) / 2;
            adBannerBackgroundView.layout(childLeft, childTop,
                    childLeft + childWidth,
                    childTop + childHeight);
        }
    }

    private View.OnClickListener promotionImageViewClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stays null until an image has been chosen, and unknown modes leave the package name
            // null, so such clicks do nothing.
            if (currentPromotionMode != null) {
                String selectedPackageName = null;
                if (currentPromotionMode == GlobalFeature.PackageMode.ROOKIE_CAM) {
                    selectedPackageName = GlobalFeature.getRookieCamPackageName();
                } else if (currentPromotionMode == GlobalFeature.PackageMode.PICSPLAY) {
                    selectedPackageName = GlobalFeature.getPicsPlayPackageName();
                } else if (currentPromotionMode == GlobalFeature.PackageMode.MOLDIV) {
                    selectedPackageName = GlobalFeature.getMoldivPackageName();
                }

                if (selectedPackageName != null) {
                    Uri uri = Uri.parse(GlobalFeature.getAppPath(selectedPackageName));
                    if (uri != null) {
                        // A package that is not installed is opened through its app path URI with
                        // ACTION_VIEW; an installed one is started with its launch intent.
                        if (!GlobalFeature.getInstalledPackage(selectedPackageName)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            GlobalControl.startActivityExternal(intent);

                        } else {
                            // 설치된 어플리케이션을 실행한다.
                            Intent appIntent = getContext().getPackageManager()
                                    .getLaunchIntentForPackage(selectedPackageName);
                            GlobalControl.startActivityExternal(appIntent);
                        }
                    }
                }
            }
        }
    };
}
