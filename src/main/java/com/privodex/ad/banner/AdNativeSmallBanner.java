/*
 * Hosts a small banner ad in two invisible frames of adHeightDip height: a centered content frame
 * and a left frame anchored at x=0, with an optional full-size background image behind them. An
 * ordered list of AdId entries is walked by currentAdIdTypeIndex. AdMob and Facebook load results
 * arrive through the listener and task classes, and failures call reloadAd, which moves to the
 * next id until the list is exhausted. While attached to a window, the banner registers activity
 * lifecycle callbacks with ControlApplication that forward pause, resume and destroy. resetAd
 * detaches the ad views and hides both frames again.
 */
package com.privodex.ad.banner;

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
import com.google.android.gms.ads.AdView;
import com.privodex.ad.AdEngine;
import com.privodex.ad.AdId;
import com.pelratec.control.app.ControlApplication;
import com.privodex.global.GlobalResource;

import java.util.List;

public class AdNativeSmallBanner extends AdAbstractBanner {

    private static final String TAG = "JBCInAppAdBannerView";

    /**
     * Ordered ids to try; getCurrentIdType indexes this list, so an empty list makes that call
     * throw IndexOutOfBoundsException.
     */
    private List<AdId> adIdTypes;
    /**
     * Set to 0 in init and only raised by reloadAd, which never moves it past size() - 1.
     */
    private int currentAdIdTypeIndex;

    private ImageView imageView;

    /**
     * adCenterWidth and adLeftWidth are pixel widths passed straight to addView and onLayout, and
     * 0 means full width. adHeightDip is in dip and is converted with getPxInt.
     */
    private int adCenterWidth;
    private int adLeftWidth;
    private int adHeightDip;
    private int adBackground;

    private FrameLayout frameAdCenterLayout;       // 컨텐츠 뷰가 추가될 레이아웃
    private FrameLayout frameAdLeftLayout;

    /**
     * Added to frameAdCenterLayout when a Facebook load succeeds; resetAd removes it from its
     * parent.
     */
    private View facebookAdView;
    private AdView admobAdView;

    private NativeAdsManager facebookAds;

    /**
     * Created in init, registered in onAttachedToWindow and removed in onDetachedFromWindow.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    public AdNativeSmallBanner(Context context, List<AdId> adIdTypes, int adHeightDip, int background) {
        super(context);
        // Zero widths make both frames span the full width of the view.
        init(adIdTypes, 0, 0, adHeightDip, background, null, null);
    }

    public AdNativeSmallBanner(Context context, List<AdId> adIdTypes, int adCenterWidth, int adLeftWidth, int adHeightDip, int background) {
        super(context);
        init(adIdTypes, adCenterWidth, adLeftWidth, adHeightDip, background, null, null);
    }

    @SuppressWarnings("unused")
    public AdNativeSmallBanner(Context context, List<AdId> adIdTypes, int adCenterWidth, int adLeftWidth, int adHeightDip, int background, Drawable drawable) {
        super(context);
        init(adIdTypes, adCenterWidth, adLeftWidth, adHeightDip, background, null, drawable);
    }

    @SuppressWarnings("unused")
    public AdNativeSmallBanner(Context context, List<AdId> adIdTypes, int adHeightDip, int background, Drawable drawable) {
        super(context);
        init(adIdTypes, 0, 0, adHeightDip, background, null, drawable);
    }

    /**
     * Only the AdMob view is destroyed; the Facebook view reference is dropped but the view stays
     * in its frame.
     */
    @Override
    public void destroy() {

        try {

            if (admobAdView != null) {
                admobAdView.destroy();
            }

            admobAdView = null;
            facebookAdView = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdId getCurrentIdType() {
        return adIdTypes.get(currentAdIdTypeIndex);
    }

    /**
     * Children are added in this order: image, center frame, left frame. Later children draw on
     * top, so the left frame covers the center frame where they overlap.
     */
    public void init(List<AdId> adIdTypes, int adCenterWidth, int adLeftWidth, int adHeightDip, int background, Bitmap bitmap, Drawable drawable) {

        this.adIdTypes = adIdTypes;

        this.adCenterWidth = adCenterWidth;
        this.adLeftWidth = adLeftWidth;

        this.adHeightDip = adHeightDip;
        this.adBackground = background;

        // When both a drawable and a bitmap are given, the drawable wins.
        if (drawable != null || bitmap != null) {
            imageView = new ImageView(getContext());

            if (drawable != null) {
                imageView.setImageDrawable(drawable);
            } else {
                imageView.setImageBitmap(bitmap);
            }

            addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // 프레임 - 광고 컨텐츠 설정
        frameAdCenterLayout = new FrameLayout(getContext());
        frameAdCenterLayout.setVisibility(View.INVISIBLE);

        // A width of 0 becomes MATCH_PARENT; any other value is used as a pixel width.
        if (this.adCenterWidth == 0) {
            addView(frameAdCenterLayout, ViewGroup.LayoutParams.MATCH_PARENT, GlobalResource.getPxInt(this.adHeightDip));
        } else {
            addView(frameAdCenterLayout, this.adCenterWidth, GlobalResource.getPxInt(this.adHeightDip));
        }

        // 프레임 - 광고 왼쪽 레이아웃
        frameAdLeftLayout = new FrameLayout(getContext());
        frameAdLeftLayout.setVisibility(View.INVISIBLE);

        if (this.adLeftWidth == 0) {
            addView(frameAdLeftLayout, ViewGroup.LayoutParams.MATCH_PARENT, GlobalResource.getPxInt(this.adHeightDip));
        } else {
            addView(frameAdLeftLayout, this.adLeftWidth, GlobalResource.getPxInt(this.adHeightDip));
        }

        // 기타 설정
        currentAdIdTypeIndex = 0;
        setBackgroundColor(this.adBackground);

        // Activity pause, resume and destroy are forwarded to this banner; the other events are
        // ignored.
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.i(TAG, "onActivityDestroyed");
                AdNativeSmallBanner.this.destroy();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.i(TAG, "onActivityPaused");
                AdNativeSmallBanner.this.pause();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.i(TAG, "onActivityResumed");
                AdNativeSmallBanner.this.resume();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {}

        };
    }

    @Override
    public void loadAd(boolean bottom) {

    }

    // 광고(ADMOB) 에러 콜백
    protected void onAdmobAdFailedToLoad(int errorCode) {
        Log.i(TAG, "onAdmobAdFailedToLoad : " + errorCode);

        // The error code is only logged, and any failure advances to the next id.
        reloadAd();
    }

    // 광고(ADMOB) LOAD 콜백
    protected void onAdmobAdLoaded() {
        Log.i(TAG, "onAdmobAdLoaded");

        performAdLoaded();
    }

    @Override
    protected void onAttachedToWindow() {
        // Registration is tied to window attachment, and detaching removes this same instance so
        // the callbacks do not outlive the view.
        ControlApplication.getSharedApplication().addActivityLifeCycleCallbacksCurrentActivity(lifecycleCallbacks);

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        ControlApplication.getSharedApplication().removeActivityLifeCycleCallbacks(lifecycleCallbacks);
        super.onDetachedFromWindow();
    }

    // 광고(페이스북) 에러 콜백
    protected void onFacebookAdError(AdError error) {
        Log.i(TAG, "onFacebookAdError : " + error.getErrorMessage());

        reloadAd();
    }

    protected void onFacebookAdLoaded() {
        Log.i(TAG, "onFacebookAdLoaded");

        AdEngine.getFacebookAdViewAttributes(getCurrentIdType().id);

        NativeBannerAdView.Type type;

        // Heights up to 100 dip choose HEIGHT_100 and larger heights choose HEIGHT_120: 90 gives
        // HEIGHT_100, and 110 gives HEIGHT_120.
        if (adHeightDip <= 100) {
            type = NativeBannerAdView.Type.HEIGHT_100;
        } else {
            type = NativeBannerAdView.Type.HEIGHT_120;
        }

        frameAdCenterLayout.addView(facebookAdView);

        performAdLoaded();
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int centerLeft = 0;
        int centerTop = 0;
        // The image covers the whole view.
        int centerWidth = (r - l);
        int centerHeight = (b - t);

        if (imageView != null) {
            imageView.layout(centerLeft, centerTop, centerLeft + centerWidth, centerTop + centerHeight);
        }

        // r and b are turned into this view's width and height, because children are positioned
        // relative to this view.
        r -= l;
        b -= t;

        // 설정된 광고 사이즈가 0일 경우 전체 너비를 사용한다.
        int adLayoutWidth;

        if (adCenterWidth == 0) {
            adLayoutWidth = r;
        } else {
            adLayoutWidth = adCenterWidth;
        }

        // 레이아웃
        int adLayoutLeft = (int) ((r - adLayoutWidth) / 2.0);
        int adLayoutTop = (int) ((b - frameAdCenterLayout.getMeasuredHeight()) / 2.0);
        int adLayoutRight = adLayoutLeft + adLayoutWidth;
        int adLayoutBottom = adLayoutTop + frameAdCenterLayout.getMeasuredHeight();

        frameAdCenterLayout.layout(adLayoutLeft, adLayoutTop, adLayoutRight, adLayoutBottom);

        // 설정된 광고 사이즈가 0일 경우 전체 너비를 사용한다.
        int iconLayoutWidth;

        // Like the content frame, 0 means full width, but this frame stays anchored at the left
        // edge instead of being centered.
        if (adLeftWidth == 0) {
            iconLayoutWidth = r;
        } else {
            iconLayoutWidth = adLeftWidth;
        }

        // 레이아웃 (세로 위치는 컨텐츠 레이아웃과 동일)
        int iconLayoutLeft = 0;
        int iconLayoutTop = adLayoutTop;
        int iconLayoutRight = iconLayoutLeft + iconLayoutWidth;
        int iconLayoutBottom = adLayoutBottom;

        frameAdLeftLayout.layout(iconLayoutLeft, iconLayoutTop, iconLayoutRight, iconLayoutBottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child is measured from its own LayoutParams against the parent's specs; this is how
        // the frames get their fixed pixel heights.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void pause() {

        try {

            // Only the AdMob view has pause and resume here; the Facebook view is not paused.
            if (admobAdView != null) {
                admobAdView.pause();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void release() {

        try {

            // Both frames are emptied without requesting a layout before the ad views are paused
            // and destroyed.
            frameAdCenterLayout.removeAllViewsInLayout();
            frameAdLeftLayout.removeAllViewsInLayout();

            pause();

            destroy();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resetAd() {

        if (admobAdView != null) {
            if (admobAdView.getParent() != null && admobAdView.getParent() instanceof ViewGroup) {
                ((ViewGroup) admobAdView.getParent()).removeView(admobAdView);
            }

            admobAdView = null;
        }

        // facebookAds is cleared only when a Facebook view existed.
        if (facebookAdView != null) {
            if (facebookAdView.getParent() != null && facebookAdView.getParent() instanceof ViewGroup) {
                ((ViewGroup) facebookAdView.getParent()).removeView(facebookAdView);
            }

            facebookAdView = null;
            facebookAds = null;
        }

        // Both frames go back to the invisible state they had after init.
        frameAdCenterLayout.setVisibility(View.INVISIBLE);
        frameAdLeftLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void resume() {
        try {

            if (admobAdView != null) {
                admobAdView.resume();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 광고 재시도
    public boolean reloadAd() {

        // With three ids, the index moves from 0 to 1 and from 1 to 2, returning true each time;
        // at index 2 the call returns false. Only init resets the index.
        if (currentAdIdTypeIndex < adIdTypes.size() - 1) {
            currentAdIdTypeIndex ++;
            PinkiePie.DianePie();
            return true;
        } else {
            return false;
        }
    }
}
