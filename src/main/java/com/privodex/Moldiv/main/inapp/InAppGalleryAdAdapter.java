/*
 * Supplies the gallery with native ad views for two slots: small banners between photos and scroll
 * banners between albums. The shared ad engine decides whether ads are used at all. For each slot
 * the gallery asks for a height, creates a view, loads it with callbacks, and later resets or
 * releases it. The load, reset and release methods cast the view they receive, so they must only
 * get views made by the matching get*AdView method.
 */
package com.privodex.Moldiv.main.inapp;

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

public class InAppGalleryAdAdapter implements GalleryAd.Adapter {

    // ================================================================================
    // Photo list ad view
    // ================================================================================

    @Override
    public boolean useAd() {
        return AdEngine.isAdEnabled();
    }

    /**
     * The dimension resource value as read, before any pixel conversion.
     */
    public int getPhotoListAdViewHeightDip() {
        return GlobalResource.getDimensionInt("advertise_gallery_height");
    }

    @Override
    public int getPhotoListAdViewHeight() {
        // The same value converted with getPxInt; the banner image height below uses the
        // unconverted value.
        return GlobalResource.getPxInt(getPhotoListAdViewHeightDip());
    }

    @Override
    public View getPhotoListAdView(Context context) {
        // View size
        int marginLeft = (int) GlobalResource.getDimension("gallery_photo_ad_space_width_left");
        int marginRight = (int) GlobalResource.getDimension("gallery_photo_ad_space_width_right");
        // The view width leaves out both side margins, while the image width leaves out only the
        // right one; e.g. a short side of 1080 with margins of 30 and 30 gives a view of 1020 and
        // an image of 1050.
        int viewWidth = GlobalFeature.getContentSize().getShortLength() - marginLeft - marginRight;

        // Image setting
        int imageWidth = GlobalFeature.getContentSize().getShortLength() - marginRight;
        int imageHeight = getPhotoListAdViewHeightDip();

        return new AdNativeSmallBanner(context,
                AdEngine.getAdmobAdIds(GlobalResource.getString("advertise_gallery_admob")),
                viewWidth, imageWidth, imageHeight,
                GlobalResource.getColor("advertise_gallery"),
                GlobalResource.getDrawable("native_ad_gallery"));
    }

    @Override
    public void loadPhotoListAdView(View view, final Runnable loaded, final Runnable loadError, boolean show) {
        // Throws ClassCastException if given a view that getPhotoListAdView did not create.
        AdNativeSmallBanner banner = (AdNativeSmallBanner) view;
        PinkiePie.DianePie();
        // Turns the banner's load and error events into the gallery's callbacks; either runnable
        // may be null and is then skipped.
        banner.setOnAdBannerListener(new AdAbstractBanner.OnAdBannerListener() {

            @Override
            public void onAdLoaded() {
                if (loaded != null) loaded.run();
            }

            @Override
            public void onAdError(Error error) {
                if (loadError != null) loadError.run();
            }

        });
    }

    @Override
    public void resetPhotoListAdView(View view) {
        ((AdNativeSmallBanner) view).resetAd();
    }

    @Override
    public void releasePhotoListAdView(View view) {
        ((AdNativeSmallBanner) view).release();
    }

    // ================================================================================
    // Album list ad view
    // ================================================================================

    public int getAlbumListAdBlankHeight() {
        // Plain ints with no getPx conversion: album ad rows are the ad height plus this 38 blank.
        return 38;
    }

    /**
     * Phone rows use 300, other screens 410, so the full slot is 338 or 448.
     */
    public int getAlbumListAdHeight() {
        if (GlobalFeature.getScreenType().isPhone()) {
            return 300;
        } else {
            return 410;
        }
    }

    @Override
    public int getAlbumListAdViewHeight() {
        return getAlbumListAdHeight() + getAlbumListAdBlankHeight();
    }

    @Override
    public View getAlbumListAdView(Context context) {
        // View size
        int viewHeight = getAlbumListAdViewHeight();

        // Image setting
        int imageHeight = getAlbumListAdHeight();

        // The image height is the ad alone, and the view height includes the blank strip; the same
        // resource name is passed for both title arguments.
        return new AdNativeScrollBanner(context,
                GlobalResource.getString("advertise_gallery_scroll"),
                imageHeight, viewHeight,
                -1776412, -1,
                "ad_facebook_scroll_title",
                "ad_facebook_scroll_title");
    }

    @Override
    public void loadAlbumListAdView(View view, final Runnable loaded, final Runnable loadError, boolean show) {
        // Same callback bridging as for photo ads; the cast requires a view from
        // getAlbumListAdView.
        AdNativeScrollBanner banner = (AdNativeScrollBanner) view;
        PinkiePie.DianePie();
        banner.setOnAdBannerListener(new AdAbstractBanner.OnAdBannerListener() {

            @Override
            public void onAdLoaded() {
                if (loaded != null) loaded.run();
            }

            @Override
            public void onAdError(Error error) {
                if (loadError != null) loadError.run();
            }

        });
    }

    @Override
    public void resetAlbumListAdView(View view) {
        ((AdNativeScrollBanner) view).resetAd();
    }

    @Override
    public void releaseAlbumListAdView(View view) {
        ((AdNativeScrollBanner) view).release();
    }

}
