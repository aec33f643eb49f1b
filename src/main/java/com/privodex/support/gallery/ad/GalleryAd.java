/*
 * Keeps one process-wide Adapter in a static field, through which album-list and photo-list ad
 * views are created, sized, loaded with failure and success callbacks, reset and released. useAd
 * returns false until an adapter is set.
 */
package com.privodex.support.gallery.ad;

import android.content.Context;
import android.view.View;

public class GalleryAd {

    /**
     * Shared by every caller; setAdapter replaces it outright, and setting null turns ads off
     * again through useAd.
     */
    private static GalleryAd.Adapter adapter;

    public static GalleryAd.Adapter getAdapter() {
        return adapter;
    }

    public static void setAdapter(GalleryAd.Adapter setAdapter) {
        adapter = setAdapter;
    }

    public static boolean useAd() {
        if (adapter != null) {
            return adapter.useAd();
        }
        return false;
    }

    public interface Adapter {

        View getAlbumListAdView(Context context);
        View getPhotoListAdView(Context context);
        int getAlbumListAdViewHeight();
        int getPhotoListAdViewHeight();

        /**
         * The two Runnables report the load outcome, one for failure and one for success.
         */
        void loadPhotoListAdView(View mPhotoListAd, Runnable performWhenFailed, Runnable performWhenSuccess, boolean dontGetVisibility);

        void loadAlbumListAdView(View mAlbumListAd, Runnable performWhenFailed, Runnable performWhenSuccess, boolean dontGetVisibility);

        void resetAlbumListAdView(View mAlbumListAd);
        void resetPhotoListAdView(View mPhotoListAd);

        void releaseAlbumListAdView(View mAlbumListAd);
        void releasePhotoListAdView(View mPhotoListAd);

        boolean useAd();
    }
}
