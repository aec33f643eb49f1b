/*
 * Shows a horizontally paged strip of native ads, taken from a shared NativeAdsManager, inside a
 * custom view of fixed height. The constructor converts the heights to pixels and hooks the
 * manager's load and error callbacks, which are handled on the main thread. It also adds an inner
 * RelativeLayout and may inflate a placeholder layout whose close view becomes the title
 * accessory. Once ads are loaded, a NativeAdScrollView is built and reported through
 * performAdLoaded. On a later pass its ViewPager children get padding and a page margin, and it is
 * attached to the inner layout. onMeasure and onLayout pin the ad strip to the bottom of the view,
 * with the accessory directly above it.
 */
package com.privodex.payment.ad.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.PinkiePie;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.app.AppThread;
import com.privodex.payment.ad.AdEngine;

public class AdNativeScrollBanner extends AdAbstractBanner {

    private static final String TAG = "JBCInAppAdScrollView";

    /**
     * Height in dp: 300 on phones and 400 otherwise, matching DEFAULT_AD_TYPE so that the default
     * height and the native view type agree.
     */
    public static final float DEFAULT_AD_HEIGHT = GlobalFeature.getScreenType().isPhone() ? 300 : 400;

    public static final NativeAdView.Type DEFAULT_AD_TYPE = GlobalFeature.getScreenType().isPhone() ?
            NativeAdView.Type.HEIGHT_300 : NativeAdView.Type.HEIGHT_400;

    /**
     * AD === Scroll view
     */
    private NativeAdsManager adsManager;
    private NativeAdScrollView adScrollView;
    /**
     * Both heights are in pixels; viewHeight minus adHeight is the space left above the ad strip
     * in onLayout.
     */
    private int viewHeight;
    private int adHeight;

    private String adContentXmlName;
    private View adTitleAccessoryView;

    /**
     * Holds the scroll view and has its own background colour, separate from the outer view's.
     */
    private RelativeLayout adScrollLayout;

    /**
     * Constructor
     */
    public AdNativeScrollBanner(Context context, String adId) {
        // Ad height and view height are equal here, so the top margin in onLayout is 0 and no
        // space is left for an accessory.
        this(context, adId,
                DEFAULT_AD_HEIGHT,
                DEFAULT_AD_HEIGHT,
                Color.WHITE,
                Color.WHITE,
                null,
                null);
    }

    /**
     * Constructor
     */
    public AdNativeScrollBanner(Context context, String adId, float adHeight, float viewHeight, int backgroundColor, int adScrollBackgroundColor) {
        this(context, adId, adHeight, viewHeight, backgroundColor, adScrollBackgroundColor, null, null);
    }

    /**
     * Constructor
     */
    public AdNativeScrollBanner(Context context, String adId, float adHeight, float viewHeight, int backgroundColor, int adScrollBackgroundColor, String resPlaceHolderLayout, String resCloseId) {
        super(context);

        // Converted from dp to pixels once, so that measuring and layout work with plain pixel
        // ints.
        this.viewHeight = GlobalResource.getPxInt(viewHeight);
        this.adHeight = GlobalResource.getPxInt(adHeight);

        adsManager = AdEngine.getSharedFacebookNativeAdsManager(context, adId);
        // This listener is cleared again in release(), which stops late callbacks from reaching a
        // released banner.
        adsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                // The handler creates and attaches views, so it is posted to the main thread; any
                // exception is printed and swallowed there.
                AppThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            onFacebookAdsLoaded();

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

        // Added before any inflated placeholder, so the accessory becomes a later child of this
        // view.
        adScrollLayout = new RelativeLayout(context);
        addView(adScrollLayout);

        /**
         * Title accessory view
         */
        if (resPlaceHolderLayout != null && resCloseId != null) {
            // Both names must be given. They are resolved by name as a layout and an id, and the
            // layout is inflated with this view as its root. On any failure the exception is
            // printed and adTitleAccessoryView stays null, so measuring and layout skip it.
            try {
                int resPlaceHolderLayoutId = GlobalResource.getId("layout", resPlaceHolderLayout);
                int resCloseId1 = GlobalResource.getId("id", resCloseId);

                inflate(getContext(), resPlaceHolderLayoutId, this);

                adTitleAccessoryView = findViewById(resCloseId1);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Ad content xml
         */
        this.adContentXmlName = AdEngine.getContentXmlName(adId);

        /**
         * Background
         */
        setBackgroundColor(backgroundColor);
        adScrollLayout.setBackgroundColor(adScrollBackgroundColor);
    }

    /**
     *
     * Public
     *
     */

    @Override
    public void destroy() {

    }

    @Override
    public void loadAd(boolean reloadAd) {
        // If the shared manager already holds loaded ads, the loaded handler runs at once instead
        // of waiting for the listener.
        if (!adsManager.isLoaded()) {
            PinkiePie.DianePie();
        } else {
            onFacebookAdsLoaded();
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void release() {
        try {
            // The listener is detached before the views are removed, so a pending load cannot
            // rebuild the strip afterwards.
            adsManager.setListener(null);

            adScrollLayout.removeAllViewsInLayout();

            pause();
            destroy();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resetAd() {

    }

    @Override
    public void resume() {

    }

    /**
     * 
     * Protected
     * 
     */

    protected void onFacebookAdError(AdError error) {
        Log.i(TAG, "FACEBOOK AD : onFacebookAdError() = " + error.getErrorMessage());

        performAdError(error.getErrorMessage());
    }

    /**
     * Each call builds a new scroll view over the same manager and replaces the previous
     * reference.
     */
    protected void onFacebookAdsLoaded() {

        if (adContentXmlName == null) {
            adScrollView = new NativeAdScrollView(getContext(), adsManager, DEFAULT_AD_TYPE);

        } else {
            adScrollView = new NativeAdScrollView(getContext(), adsManager, new NativeAdScrollView.AdViewProvider() {
                @Override
                public View createView(NativeAd nativeAd, int i) {
                    return null;
                }

                @Override
                public void destroyView(NativeAd nativeAd, View view) {
                    nativeAd.unregisterView();
                }
            });
        }

        performAdLoaded();

        // Deferred with post so that the scroll view has its children by the time the ViewPager is
        // looked up. With 15 dp at the left, 25 dp at the right and 16 dp between pages,
        // neighbouring pages remain partly in view. The scroll view is added only if it has no
        // parent, and removeAllViews clears any earlier one first.
        post(new Runnable() {
            @Override
            public void run() {
                try {

                    // Set padding
                    setNativeAdScrollViewViewPagerPadding(adScrollView,
                            GlobalResource.getPxInt(15.0F), 0,
                            GlobalResource.getPxInt(25.0F), 0);

                    // Set margin
                    setNativeAdScrollViewViewPagerPageMargin(adScrollView,
                            GlobalResource.getPxInt(16.0F));

                    adScrollView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                    if (adScrollView.getParent() == null) {
                        adScrollLayout.removeAllViews();
                        adScrollLayout.addView(adScrollView);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     *
     * View
     *
     *
     */

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Example: with viewHeight 400 px and adHeight 300 px, topMargin is 100, so the strip
        // spans y 100 to 400. An accessory 40 px tall then sits at y 60 to 100.
        int topMargin = viewHeight - adHeight;

        // The size is read before layout() runs; a zero means the strip had not been laid out
        // before, so it is invalidated to be redrawn.
        int measuredWidth = adScrollLayout.getWidth();
        int measuredHeight = adScrollLayout.getHeight();

        adScrollLayout.layout(
                0, topMargin,
                adScrollLayout.getMeasuredWidth(), adScrollLayout.getMeasuredHeight() + topMargin);

        if (measuredWidth == 0 || measuredHeight == 0) {
            adScrollLayout.invalidate();
        }

        if (adTitleAccessoryView != null) {
            topMargin -= adTitleAccessoryView.getMeasuredHeight();

            adTitleAccessoryView.layout(
                    0, topMargin, adScrollLayout.getMeasuredWidth(),
                    adTitleAccessoryView.getMeasuredHeight() + topMargin);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The outer view is always given exactly viewHeight and the strip exactly adHeight,
        // whatever height the parent offers.
        int viewHeight = MeasureSpec.makeMeasureSpec(this.viewHeight, MeasureSpec.EXACTLY);
        int adHeight = MeasureSpec.makeMeasureSpec(this.adHeight, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, viewHeight);

        if (adScrollLayout != null) {
            adScrollLayout.measure(widthMeasureSpec, adHeight);
        }

        if (adTitleAccessoryView != null) {
            // The accessory's layout-param height is used directly as an exact size, so it must be
            // a fixed pixel value.
            int adCloseTitleHeight = MeasureSpec.makeMeasureSpec(adTitleAccessoryView.getLayoutParams().height, MeasureSpec.EXACTLY);

            adTitleAccessoryView.measure(widthMeasureSpec, adCloseTitleHeight);
        }

    }

    /**
     *
     * Static
     *
     */

    private static void setNativeAdScrollViewViewPagerPadding(NativeAdScrollView adScrollView, int left, int top, int right, int bottom) {
        // Only direct children of the scroll view are searched, and every ViewPager found gets the
        // same padding.
        for (int i = 0; i < adScrollView.getChildCount(); i++) {
            View childView = adScrollView.getChildAt(i);
            if (childView instanceof ViewPager) {
                ((ViewPager) childView).setPadding(left, top, right, bottom);
            }
        }
    }

    private static void setNativeAdScrollViewViewPagerPageMargin(NativeAdScrollView adScrollView, int margin) {
        for (int i = 0; i < adScrollView.getChildCount(); i++) {
            View childView = adScrollView.getChildAt(i);
            if (childView instanceof ViewPager) {
                ((ViewPager) childView).setPageMargin(margin);
            }
        }
    }

}
