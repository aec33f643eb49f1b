/*
 * Tablet-only view adjustments: one clears a tagged view's padding, and one pads a view by a share
 * of the display's shorter side that depends on orientation. A third helper scales a view relative
 * to a given width on any screen type.
 */
package com.privodex.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import com.privodex.GlobalFeature;

public class ScaleViewSizeForTablet {

    /**
     * Runs only on tablets and only for a view with a tag. It sets all padding to zero, and
     * untagged views keep theirs.
     */
    public static void resizeEventView(Context _mainContext, View _view) {

        if (GlobalFeature.getScreenType().isTablet()) {

            if (_view.getTag() == null) {
                return;
            }

            Resources resources = _mainContext.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();

            int width = metrics.widthPixels;
            int height = metrics.heightPixels;

            int orientation = _mainContext.getResources().getConfiguration().orientation;

            _view.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Pads each side by 10% of the shorter display side in landscape and 20% in portrait. For
     * example, 2560x1600 in landscape gives 160, and the same display in portrait gives 320. The
     * width/height swap does not change the minimum.
     */
    public static void resizeUpgradeView(Context _mainContext, View _view) {

        if (GlobalFeature.getScreenType().isTablet()) {

            Resources resources = _mainContext.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();

            int width = metrics.widthPixels;
            int height = metrics.heightPixels;

            int orientation = _mainContext.getResources().getConfiguration().orientation;

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                width = metrics.widthPixels;
                height = metrics.heightPixels;
            } else {
                width = metrics.heightPixels;
                height = metrics.widthPixels;
            }

            int padding = 0;

            if(orientation==Configuration.ORIENTATION_LANDSCAPE) {
                padding = (int)(Math.min(width, height)*0.1f);
            } else {
                padding = (int)(Math.min(width, height)*0.2f);
            }

            _view.setPadding(padding, padding, padding, padding);
        }
    }

    /**
     * Scales the view uniformly so its width becomes 40% of width. For example, width 1000 and a
     * view 200 wide give 2.0.
     */
    public static void setScaleMainCoverView(View view, int width, boolean scale) {

        if (view == null) {
            return;
        }

        float scaleValue = (width * 0.4F) / view.getWidth();

        // A view not yet laid out has width 0, which yields Infinity, or NaN when width is also 0.
        // These cases, and a zero or negative width, fall back to scale 1.
        if (scaleValue <= 0f || Float.isInfinite(scaleValue) || Float.isNaN(scaleValue)) {
            scaleValue = 1f;
        }

        view.setScaleX(scaleValue);
        view.setScaleY(scaleValue);
    }

}
