/*
 * Shows a single banner at a time, drawn from an ordered list of ad ids that is tried in turn
 * until one loads. loadAd clears the previous ad and, depending on the current id's type, sets up
 * either an AdMob AdView or a shared Facebook native ads manager. Both use listeners that move to
 * the main thread, and a failure from either advances the index through reloadAd. The view stacks
 * an optional background image, a centred frame and a left-aligned frame, and both frames stay
 * hidden until a request starts. An activity lifecycle callback, registered on attach and
 * unregistered on detach, passes the hosting activity's resume, pause and destroy on to the
 * banner.
 */
package com.privodex.payment.ad.banner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.PinkiePie;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.facebook.ads.NativeBannerAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.app.AppApplication;
import com.privodex.app.AppThread;
import com.privodex.payment.ad.AdEngine;
import com.privodex.payment.ad.AdId;
import com.privodex.payment.ad.AdType;

import java.util.List;

public class AdNativeSmallBanner extends AdAbstractBanner {

    private static final String TAG = "JBCInAppAdBannerView";

    /**
     * Size
     */
    private int adCenterWidth;
    /**
     * Widths are in pixels, where 0 means the full width of this view; adHeightDip is in dp and is
     * converted when the frames are added.
     */
    private int adLeftWidth;
    private int adHeightDip;
    private int adBackground;

    /**
     * AD IDs
     */
    private List<AdId> adIdTypes;
    /**
     * Position in adIdTypes of the id being tried. It starts at 0 in init and only grows in
     * reloadAd, never past the last index.
     */
    private int currentAdIdTypeIndex;

    /**
     * 배경 이미지
     */
    private ImageView imageView;

    /**
     * ADMOB banner
     */
    private AdView admobAdView;

    /**
     * Facebook banner
     */
    private NativeAdsManager facebookAds;
    private View facebookAdView;

    /**
     * Layout
     */
    private FrameLayout frameAdCenterLayout;
    /**
     * Both frames have the ad height. The centre frame holds the ad, and the left frame is laid
     * out against the left edge with the same vertical span.
     */
    private FrameLayout frameAdLeftLayout;

    // activity lifecycle callbacks
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * Constructor
     */
    public AdNativeSmallBanner(Context context, List<AdId> adIdTypes, int adHeightInDip, int backgroundColor) {
        // Every constructor passes a null bitmap, so a background image can only come from the
        // drawable.
        super(context);
        init(adIdTypes, 0, 0, adHeightInDip, backgroundColor, null, null);
    }

    /**
     * Constructor
     */
    public AdNativeSmallBanner(Context context, List<AdId> adIdTypes, int adCenterWidth, int adLeftWidth, int adHeightInDip, int backgroundColor) {
        super(context);
        init(adIdTypes, adCenterWidth, adLeftWidth, adHeightInDip, backgroundColor, null, null);
    }

    /**
     * Constructor
     */
    public AdNativeSmallBanner(Context context, List<AdId> adIdTypes, int adCenterWidth, int adLeftWidth, int adHeightInDip, int backgroundColor, Drawable backgroundDrawable) {
        super(context);
        init(adIdTypes, adCenterWidth, adLeftWidth, adHeightInDip, backgroundColor, null, backgroundDrawable);
    }

    /**
     * Constructor
     */
    public AdNativeSmallBanner(Context context, List<AdId> adIdTypes, int adHeightInDip, int backgroundColor, Drawable backgroundDrawable) {
        super(context);
        init(adIdTypes, 0, 0, adHeightInDip, backgroundColor, null, backgroundDrawable);
    }

    /**
     *
     * Public
     *
     */

    @Override
    public void destroy() {
        try {

            // Both references are dropped even when they are null, so calling this twice is
            // harmless.
            if(admobAdView != null) {
                admobAdView.destroy();
            }

            admobAdView = null;
            facebookAdView = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * adIdTypes must not be empty, because get(0) on an empty list throws.
     */
    public AdId getCurrentIdType() {
        return adIdTypes.get(currentAdIdTypeIndex);
    }

    public void init(List<AdId> adIdTypes, int adCenterWidth, int adLeftWidth, int adHeightInDip, int backgroundColor, Bitmap backgroundBitmap, Drawable backgroundDrawable) {

        this.adIdTypes = adIdTypes;
        this.adCenterWidth = adCenterWidth;
        this.adLeftWidth = adLeftWidth;
        this.adHeightDip = adHeightInDip;
        this.adBackground = backgroundColor;

        // A drawable takes precedence over a bitmap. The image view is added first, so it is drawn
        // beneath both frames.
        if(backgroundDrawable != null || backgroundBitmap != null) {
            imageView = new ImageView(getContext());

            if(backgroundDrawable != null) {
                imageView.setImageDrawable(backgroundDrawable);

            } else {
                imageView.setImageBitmap(backgroundBitmap);
            }

            addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        /**
         * Add center frame layout
         */
        this.frameAdCenterLayout = new FrameLayout(getContext());
        this.frameAdCenterLayout.setVisibility(INVISIBLE);

        // A width of 0 gives MATCH_PARENT; for example, with a height of 50 dp the frame gets the
        // full width and 50 dp converted to pixels.
        if(this.adCenterWidth == 0) {
            addView(this.frameAdCenterLayout, LayoutParams.MATCH_PARENT, GlobalResource.getPxInt(this.adHeightDip));

        } else {
            addView(this.frameAdCenterLayout, this.adCenterWidth, GlobalResource.getPxInt(this.adHeightDip));
        }

        /**
         * Add left frame layout
         */
        this.frameAdLeftLayout = new FrameLayout(getContext());
        this.frameAdLeftLayout.setVisibility(INVISIBLE);

        if(this.adLeftWidth == 0) {
            addView(this.frameAdLeftLayout, LayoutParams.MATCH_PARENT, GlobalResource.getPxInt(this.adHeightDip));

        } else {
            addView(this.frameAdLeftLayout, this.adLeftWidth, GlobalResource.getPxInt(this.adHeightDip));
        }

        this.currentAdIdTypeIndex = 0;

        this.setBackgroundColor(adBackground);

        /**
         * Activity life cycle callback
         */
        final Activity finalActivity = (Activity) getContext();

        this.lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.i(TAG, "onActivityResumed");
                if (activity == finalActivity) {
                    resume();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.i(TAG, "onActivityPaused");
                if (activity == finalActivity) {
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
                Log.i(TAG, "onActivityDestroyed");
                if (activity == finalActivity) {
                    destroy();
                }
            }
        };
    }

    @Override
    public void loadAd(boolean reloadAd) {
        Log.i(TAG, "loadAd");

        // Removes the previous ad views and hides both frames before the request for the current
        // id is set up.
        resetAd();

        final AdId adId = getCurrentIdType();

        // Only ADMOB and FACEBOOK ids are handled; an id of any other type leaves the frames
        // hidden after resetAd.
        if(adId.type == AdType.ADMOB) {
            admobAdView = new AdView(getContext());
            admobAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            admobAdView.setAdUnitId(adId.id);
            admobAdView.setAdListener(new AdListener() {

                public void onAdFailedToLoad(final int errorCode) {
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

                @Override
                public void onAdLoaded() {
                    AppThread.runAsyncOnMain(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                onAdmobAdLoaded();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });

            // AdSize takes dp, so a pixel width is divided by the screen density; for example, 720
            // px at density 2.0 gives 360 dp. A width of 0 passes MATCH_PARENT, -1, which AdSize
            // treats as full width.
            AdSize adSize = null;

            if(adCenterWidth == 0) {
                adSize = new AdSize(LayoutParams.MATCH_PARENT, adHeightDip);

            } else {
                adSize = new AdSize((int) (adCenterWidth / GlobalFeature.getScreenDensity()), adHeightDip);
            }

            admobAdView.setAdSize(adSize);

            // The centre frame becomes visible when the request is made and is hidden again by the
            // next resetAd.
            frameAdCenterLayout.setVisibility(VISIBLE);

            new AdRequest.Builder().build();
            PinkiePie.DianePie();

        } else if(adId.type == AdType.FACEBOOK) {
            // The manager is shared per ad id through AdEngine, and the listener set here is
            // dropped along with facebookAds in resetAd.
            facebookAds = AdEngine.getSharedFacebookNativeAdsManager(getContext(), adId.id);
            facebookAds.setListener(new NativeAdsManager.Listener() {
                @Override
                public void onAdsLoaded() {
                    AppThread.runAsyncOnMain(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                onFacebookAdLoaded();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onAdError(final AdError adError) {
                    AppThread.runAsyncOnMain(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                onFacebookAdError(adError);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });

            PinkiePie.DianePie();

            frameAdCenterLayout.setVisibility(VISIBLE);
        }
    }

    @Override
    public void pause() {
        try {

            if(admobAdView != null) {
                admobAdView.pause();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        try {

            frameAdCenterLayout.removeAllViewsInLayout();
            frameAdLeftLayout.removeAllViewsInLayout();

            pause();
            destroy();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves to the next id in the list. For example, with three ids and index 0 it moves to 1 and
     * returns true; at index 2 it returns false and the index stays where it is.
     */
    public boolean reloadAd() {
        if(currentAdIdTypeIndex < adIdTypes.size() - 1) {
            currentAdIdTypeIndex += 1;

            PinkiePie.DianePie();

            return true;
        }

        return false;
    }

    @Override
    public void resetAd() {
        // Each ad view is removed from whatever ViewGroup holds it before its reference is
        // cleared, so the next load starts with empty frames.
        if(admobAdView != null) {
            if(admobAdView.getParent() != null) {
                if(admobAdView.getParent() instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) admobAdView.getParent();
                    viewGroup.removeView(admobAdView);
                }
            }

            admobAdView = null;
        }

        if(facebookAdView != null) {
            if(facebookAdView.getParent() != null) {
                if(facebookAdView.getParent() instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) facebookAdView.getParent();
                    viewGroup.removeView(facebookAdView);
                }
            }

            facebookAdView = null;
            facebookAds = null;
        }

        frameAdCenterLayout.setVisibility(INVISIBLE);
        frameAdLeftLayout.setVisibility(INVISIBLE);
    }

    @Override
    public void resume() {
        try {

            if(admobAdView != null) {
                admobAdView.resume();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 
     * Protected
     * 
     */

    protected void onAdmobAdFailedToLoad(int errorCode) {
        Log.i(TAG, "onAdmobAdFailedToLoad : " + errorCode);

        // A failed AdMob load falls through to the next id in the list, if there is one.
        reloadAd();
    }

    protected void onAdmobAdLoaded() {
        Log.i(TAG, "onAdmobAdLoaded");

        performAdLoaded();
    }

    @Override
    protected void onAttachedToWindow() {

        // Registered on attach and unregistered on detach, so the banner receives the activity's
        // events only while it is in a window, and each registration is paired with one removal.
        AppApplication.sharedApplicationRegisterActivityLifecycleCallbacks(lifecycleCallbacks);

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {

        AppApplication.sharedApplicationUnregisterActivityLifecycleCallbacks(lifecycleCallbacks);

        super.onDetachedFromWindow();
    }

    protected void onFacebookAdError(AdError error) {
        Log.i(TAG, "onFacebookAdError : " + error.getErrorMessage());

        // A failed Facebook load also moves on to the next id in the list.
        reloadAd();
    }

    protected void onFacebookAdLoaded() {
        Log.i(TAG, "onFacebookAdLoaded");

        AdEngine.getFacebookAdViewAttributes(getCurrentIdType().id);

        NativeBannerAdView.Type adType = adHeightDip <= 100 ? NativeBannerAdView.Type.HEIGHT_100 : NativeBannerAdView.Type.HEIGHT_120;

        frameAdCenterLayout.addView(facebookAdView);

        performAdLoaded();
    }

    /**
     * View
     */

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Example: with height 200 and an ad height of 100 px, top is 50 and bottom is 150. With
        // width 1080 and adCenterWidth 720, left is 180 and right is 900. The left frame covers
        // the same rows, starting at x 0.
        int width = r - l;
        int height = b - t;

        if(imageView != null) {
            imageView.layout(0, 0, width, height);
        }

        int adHeight = frameAdCenterLayout.getMeasuredHeight();

        int top = (int) (((height - adHeight) / 2.0));
        int bottom = top + adHeight;

        int adWidth = adCenterWidth == 0 ? width : adCenterWidth;
        int left = (int) ((width - adWidth) / 2.0);
        int right = left + adWidth;

        frameAdCenterLayout.layout(left, top, right, bottom);

        adWidth = (adLeftWidth == 0 ? width : adLeftWidth);

        frameAdLeftLayout.layout(0, top, adWidth, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // measureChildren measures each child from its layout params, so the frames get their
        // fixed pixel height, which onLayout then reads.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }
}
