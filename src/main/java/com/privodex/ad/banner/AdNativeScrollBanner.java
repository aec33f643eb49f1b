/*
 * Shows Facebook native ads in a paged NativeAdScrollView inside a fixed-height strip, with an
 * optional inflated title view placed in the gap above it. The constructor converts the dip
 * heights to pixels, takes a NativeAdsManager from AdEngine and sets a listener that routes load
 * and error callbacks through GlobalThread.runAsyncOnMain to onFacebookAdsLoaded and
 * onFacebookAdError. On load, a scroll view is built and performAdLoaded is reported. A posted
 * runnable then adjusts the inner ViewPager and attaches the scroll view to adScrollLayout.
 * onMeasure and onLayout together pin the strip to the bottom and the title directly above it.
 */
package com.privodex.ad.banner;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.privodex.ad.AdEngine;
import com.privodex.global.GlobalDevice;
import com.privodex.global.GlobalResource;
import com.privodex.global.GlobalThread;

public class AdNativeScrollBanner extends AdAbstractBanner {

    private static final String TAG = "JBCInAppAdScrollView";

    /**
     * Default height in dip, used for both the ad strip and the whole view: 300 on phones, 400
     * otherwise. DEFAULT_AD_TYPE picks the matching NativeAdView type, and both are fixed once
     * when the class loads.
     */
    public static final float DEFAULT_AD_HEIGHT    = GlobalDevice.getScreenType().isPhone() ? 300 : 400;
    public static final NativeAdView.Type DEFAULT_AD_TYPE = GlobalDevice.getScreenType().isPhone() ? NativeAdView.Type.HEIGHT_300 : NativeAdView.Type.HEIGHT_400;

    /**
     * Total height of this view in pixels; onMeasure forces this height whatever the parent asks
     * for.
     */
    private int viewHeight;
    /**
     * Height of the ad strip in pixels; viewHeight minus this value is the gap left above the
     * strip for the title view.
     */
    private int adHeight;

    /**
     * Container that receives the NativeAdScrollView after ads load; it carries adBackgroundColor.
     */
    private RelativeLayout adScrollLayout;
    /**
     * Stays null when either inflate name is null or the resource lookup throws, and then the
     * title branches in measure and layout are skipped.
     */
    private View adTitleAccessoryView;

    /**
     * When AdEngine gives no layout name for the placement, the scroll view is built from
     * DEFAULT_AD_TYPE; otherwise it is built with an AdViewProvider.
     */
    private String adContentXmlName;

    private NativeAdsManager adsManager;
    private NativeAdScrollView adScrollView;

    public AdNativeScrollBanner(Context context, String placementID) {
        // Equal ad and view heights leave no gap for a title, and -1 as an ARGB color int is
        // opaque white for both backgrounds.
        this(context, placementID, DEFAULT_AD_HEIGHT, DEFAULT_AD_HEIGHT, -1, -1, null, null);
    }

    public AdNativeScrollBanner(Context context, String placementID, float adHeight, float viewHeight, int backgroundColor, int adBackgroundColor) {
        this(context, placementID, adHeight, viewHeight, backgroundColor, adBackgroundColor, null, null);
    }

    public AdNativeScrollBanner(Context context, String placementID, float adHeightDip, float viewHeightDip, int backgroundColor, int adBackgroundColor, String xmlName, String idName) {
        super(context);

        // 스크롤뷰와 광고 높이 설정
        viewHeight = GlobalResource.getPxInt(viewHeightDip);
        adHeight = GlobalResource.getPxInt(adHeightDip);

        // Facebook 광고
        adsManager = AdEngine.getSharedFacebookNativeAdsManager(context, placementID);
        // If AdEngine hands the same manager to another banner, whichever banner sets its listener
        // last receives the callbacks. Exceptions thrown by the handlers are printed rather than
        // propagated.
        adsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                GlobalThread.runAsyncOnMain(new Runnable() { @Override public void run() {
                    try {
                        onFacebookAdsLoaded();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }});
            }

            @Override
            public void onAdError(final AdError error) {
                GlobalThread.runAsyncOnMain(new Runnable() { @Override public void run() {
                    try {
                        onFacebookAdError(error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }});
            }
        });

        // 광고 (스크롤뷰) 레이아웃 설정
        adScrollLayout = new RelativeLayout(context);
        // The strip is added before the optional layout is inflated, so inflated children come
        // later in child order and draw above it.
        addView(adScrollLayout);

        // Both names are required; the layout is inflated with this view as root, so its views
        // become direct children that findViewById can reach.
        if (xmlName != null && idName != null) {

            try {

                final int xmlNameID = GlobalResource.getId("layout", xmlName);
                final int idNameID = GlobalResource.getId("id", idName);

                // Inflate 만들어진 뷰 추가
                inflate(getContext(), xmlNameID, this);

                // 타이틀 엑세서리 설정
                adTitleAccessoryView = findViewById(idNameID);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // 배경색 설정
        adContentXmlName = AdEngine.getContentXmlName(placementID);
        // backgroundColor fills the whole view, including the title gap, while adBackgroundColor
        // covers only the ad strip.
        setBackgroundColor(backgroundColor);
        adScrollLayout.setBackgroundColor(adBackgroundColor);

    }

    @Override
    public void loadAd(boolean bottom) {

    }

    /**
     * 광고(Facebook) 에러 콜백
     *
     * @param error
     */
    protected void onFacebookAdError(AdError error) {

        Log.i(TAG, "FACEBOOK AD : onFacebookAdError() = " + error.getErrorMessage());

        // 광고 에러 콜백 수행
        performAdError(error.getErrorMessage());
    }

    /**
     * 광고(Facebook) LOAD 콜백
     */
    protected void onFacebookAdsLoaded() {

        // 광고 로드시 뷰 추가 및 설정
        if (adContentXmlName == null) {

            // 뷰의 사이즈만 지정하여 자동으로 생성함
            adScrollView = new NativeAdScrollView(getContext(), adsManager, DEFAULT_AD_TYPE);

        } else {

            // AdViewProvider를 사용하여 뷰 생성
            adScrollView = new NativeAdScrollView(getContext(), adsManager, new NativeAdScrollView.AdViewProvider() {

                @Override
                public View createView(NativeAd nativeAd, int index) {
                    return null;
                }

                @Override
                public void destroyView(NativeAd nativeAd, View adView) {
                    // When the scroll view discards a page, the native ad is unregistered from
                    // that page's view.
                    nativeAd.unregisterView();
                }
            });
        }

        // Listeners hear of the load before the scroll view is in the hierarchy, because attaching
        // it happens in the posted runnable below.
        performAdLoaded();

        // Deferred with post so the setup runs after this callback returns; the ViewPager helpers
        // only see children the scroll view already has by then.
        post(new Runnable() { @Override public void run() {
            try {
                // ViewPager 기타 설정
                setNativeAdScrollViewViewPagerPadding(adScrollView, GlobalResource.getPxInt(15.0f), 0, GlobalResource.getPxInt(25.0f), 0);
                setNativeAdScrollViewViewPagerPageMargin(adScrollView, GlobalResource.getPxInt(16.0f));

                // 뷰 사이즈
                adScrollView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                // The scroll view is added only when it has no parent, since addView throws for a
                // view that already has one.
                if (adScrollView.getParent() == null) {
                    adScrollLayout.addView(adScrollView);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }});
    }

    /**
     * ViewPager 레이아웃 Padding 설정
     *
     * @param view
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    private static void setNativeAdScrollViewViewPagerPadding(NativeAdScrollView view, int left, int top, int right, int bottom) {

        // Only direct children are scanned; a ViewPager nested deeper is left unchanged.
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof ViewPager) {
                ((ViewPager) child).setPadding(left, top, right, bottom);
            }
        }
    }

    /**
     * ViewPager 레이아웃 PageMargin 설정
     *
     * @param view
     * @param margin
     */
    private static void setNativeAdScrollViewViewPagerPageMargin(NativeAdScrollView view, int margin) {

        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof ViewPager) {
                ((ViewPager) child).setPageMargin(margin);
            }
        }
    }

    /**
     * 광고의 레이아웃을 설정한다.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Top of the ad strip, which is pushed to the bottom of the view. For example, viewHeight
        // 400px and adHeight 300px give 100, leaving 100px for the title; with the default
        // constructor this is 0.
        int layoutTop = (viewHeight - adHeight);

        // 레이아웃
        int adScrollLayoutWidth = adScrollLayout.getWidth();
        // These sizes come from the previous layout pass. A zero means the strip has not been laid
        // out before, so it is invalidated below to redraw at its new size.
        int adScrollLayoutHeight = adScrollLayout.getHeight();

        adScrollLayout.layout(0, layoutTop, adScrollLayout.getMeasuredWidth(), layoutTop + adScrollLayout.getMeasuredHeight());

        if (adScrollLayoutWidth == 0 || adScrollLayoutHeight == 0) {
            adScrollLayout.invalidate();
        }

        // 타이틀
        if (adTitleAccessoryView != null) {
            // The title's bottom edge meets the strip's top edge, and it takes the strip's
            // measured width.
            int titleTop = layoutTop - adTitleAccessoryView.getMeasuredHeight();
            adTitleAccessoryView.layout(0, titleTop, adScrollLayout.getMeasuredWidth(), titleTop + adTitleAccessoryView.getMeasuredHeight());
        }
    }

    /**
     * 광고의 사이즈를 설정한다.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The incoming height spec is replaced, so the view always measures exactly viewHeight
        // tall.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY);

        int adHeightMeasureSpec = MeasureSpec.makeMeasureSpec(adHeight, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (adScrollLayout != null) {
            // The strip keeps the parent's width spec but is measured exactly adHeight tall.
            adScrollLayout.measure(widthMeasureSpec, adHeightMeasureSpec);
        }

        // 광고 타이틀 설정
        if (adTitleAccessoryView != null) {
            // The title's LayoutParams height is taken as an exact pixel size.
            int adTitleHeightMeasureSpec = MeasureSpec.makeMeasureSpec(adTitleAccessoryView.getLayoutParams().height, MeasureSpec.EXACTLY);
            adTitleAccessoryView.measure(widthMeasureSpec, adTitleHeightMeasureSpec);
        }
    }

    /**
     * 광고를 해제한다.
     */
    @Override
    public void release() {

        try {

            // The listener is cleared first so later load callbacks no longer reach a released
            // banner.
            adsManager.setListener(null);

            adScrollLayout.removeAllViewsInLayout();

            // pause and destroy are empty in this class, so these calls act only through subclass
            // overrides.
            pause();

            destroy();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SUPER
     */
    @Override public void resetAd() { }

    @Override public void pause() { }
    @Override public void resume() { }
    @Override public void destroy() { }

}
