/*
 * Supplies the gallery with ad views and their heights: album lists get a scrolling native banner,
 * photo lists a small native banner, and ads are used only while the ad engine reports them
 * enabled. Each load, reset and release method casts its view to the banner type its matching
 * getter creates, so passing the other list's view throws ClassCastException.
 */
package com.privodex.Moldiv.payment;

import android.content.Context;
import android.view.View;

import com.PinkiePie;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.payment.ad.AdEngine;
import com.privodex.payment.ad.banner.AdAbstractBanner;
import com.privodex.payment.ad.banner.AdNativeScrollBanner;
import com.privodex.payment.ad.banner.AdNativeSmallBanner;
import com.privodex.support.gallery.ad.GalleryAd;

public class PaymentGalleryAdAdapter implements GalleryAd.Adapter {

    @Override
    public boolean useAd() {
        return AdEngine.isAdEnabled();
    }

    /**
     * The banner height plus a fixed blank strip of 38 gives 338 on phones and 448 on other
     * screens, returned without the getPxInt conversion used for the photo list.
     */
    @Override
    public int getAlbumListAdViewHeight() {
        return getAlbumListAdHeight() + getAlbumListAdBlankHeight();
    }

    @Override
    public int getPhotoListAdViewHeight() {
        // Converts the dimension resource value through getPxInt; getPhotoListAdViewHeightDip
        // returns the same value unconverted, which is what the small banner's constructor
        // receives.
        return GlobalResource.getPxInt(getPhotoListAdViewHeightDip());
    }

    public int getPhotoListAdViewHeightDip() {
        return GlobalResource.getDimensionInt("advertise_gallery_height");
    }

    public int getAlbumListAdBlankHeight() {

        return 38;
    }

    /**
     * Phones get 300 and other screen types 410; the same value feeds the banner constructor and
     * getAlbumListAdViewHeight.
     */
    public int getAlbumListAdHeight() {

        if (GlobalFeature.getScreenType().isPhone()) {
            return 300;

        } else {
            return 410;
        }
    }

    @Override
    public View getAlbumListAdView(Context context) {

        return new AdNativeScrollBanner(context,
                GlobalResource.getString("advertise_gallery_scroll"),
                getAlbumListAdHeight(),
                getAlbumListAdViewHeight(),
                0xFFE4E4E4,
                0xFFFFFFFF,
                "ad_facebook_scroll_title",
                "ad_facebook_scroll_title");
    }

    @Override
    public View getPhotoListAdView(Context context) {

        // The first width is the short content side minus both side spaces, and the second is the
        // short side minus the right space only. With a 360 short side, 12 on the left and 8 on
        // the right, they are 340 and 352.
        int leftSpaceWidth = (int) GlobalResource.getDimension("gallery_photo_ad_space_width_left");
        int rightSpaceWidth = (int) GlobalResource.getDimension("gallery_photo_ad_space_width_right");

        int adLeftWidth = GlobalFeature.getContentSize().getShortLength() - leftSpaceWidth - rightSpaceWidth;
        int adRightWidth = GlobalFeature.getContentSize().getShortLength() - rightSpaceWidth;

        return new AdNativeSmallBanner(context, AdEngine.getAdmobAdIds(GlobalResource.getString("advertise_gallery_admob")), adLeftWidth, adRightWidth,
                getPhotoListAdViewHeightDip(),
                GlobalResource.getColor("advertise_gallery"),
                GlobalResource.getDrawable("native_ad_gallery"));
    }

    @Override
    public void loadAlbumListAdView(View view, final Runnable loaded, final Runnable loadError, boolean fill) {

        // Set banner ad view
        AdNativeScrollBanner adView = (AdNativeScrollBanner) view;
        PinkiePie.DianePie();
        adView.setOnAdBannerListener(new AdAbstractBanner.OnAdBannerListener() {
            @Override
            public void onAdLoaded() {

                if (loaded != null) {
                    loaded.run();
                }

            }

            @Override
            public void onAdError(Error error) {

                if (loadError != null) {
                    loadError.run();
                }
            }
        });
    }

    @Override
    public void loadPhotoListAdView(View view, final Runnable loaded, final Runnable loadError, boolean fill) {

        // Set banner ad view
        AdNativeSmallBanner adView = (AdNativeSmallBanner) view;
        PinkiePie.DianePie();
        adView.setOnAdBannerListener(new AdAbstractBanner.OnAdBannerListener() {
            @Override
            public void onAdLoaded() {

                if (loaded != null) {
                    loaded.run();
                }
            }

            @Override
            public void onAdError(Error error) {

                if (loadError != null) {
                    loadError.run();
                }
            }
        });
    }

    @Override
    public void resetAlbumListAdView(View view) {
        ((AdNativeScrollBanner) view).resetAd();
    }

    @Override
    public void resetPhotoListAdView(View view) {
        ((AdNativeSmallBanner) view).resetAd();
    }

    @Override
    public void releaseAlbumListAdView(View view) {
        ((AdNativeScrollBanner) view).release();
    }

    @Override
    public void releasePhotoListAdView(View view) {
        ((AdNativeSmallBanner) view).release();
    }
}
