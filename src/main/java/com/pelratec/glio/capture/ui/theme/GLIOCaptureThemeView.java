/*
 * Builds a full-size theme tile from stacked image views. The theme's picture and its text image
 * are always shown. A matching pair of overlay images is added when the theme is premium and the
 * FILTER in-app item is not owned. The constructor decides once whether the overlay views exist.
 * Later, refreshViews fills them with the _inapp drawables or clears them, so calling it after a
 * purchase removes the overlay without rebuilding the view.
 */
package com.pelratec.glio.capture.ui.theme;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalResource;
import com.pelratec.glio.capture.model.GLIOCaptureTheme;
import com.pelratec.glio.capture.service.GLIOCapturePremiumService;

public class GLIOCaptureThemeView extends RelativeLayout {

    protected static final String TAG = "JBGLCaptureThemeView";

    protected ImageView groupImageView;
    protected ImageView groupNameView;
    protected ImageView overlayImageView;
    protected ImageView overlayNameView;

    public GLIOCaptureTheme theme;

    public GLIOCaptureThemeView(Context context, GLIOCaptureTheme theme) {
        super(context);

        // theme must be assigned before initThemeGroupView runs, because that method reads the
        // theme's image names.
        this.theme = theme;
        this.initThemeGroupView(context);

        // Overlay views are created only here. If the theme starts unlocked they stay null, and
        // refreshViews then does nothing for the life of this view.
        if (this.useOverlay()) {
            this.initThemeOverlayView(context);
            this.refreshViews();
        }

    }

    protected void initThemeGroupView(Context context) {
        RelativeLayout.LayoutParams params;

        params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        groupImageView = new ImageView(context);
        groupImageView.setImageDrawable(GlobalResource.getDrawable(theme.imageName));
        groupImageView.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        groupNameView = new ImageView(context);
        groupNameView.setImageDrawable(GlobalResource.getDrawable(theme.imageTextName));
        groupNameView.setLayoutParams(params);

        // Children are added in this order, so the text image is drawn over the picture, and the
        // overlay views added later sit on top of both.
        this.addView(groupImageView);
        this.addView(groupNameView);
    }

    protected void initThemeOverlayView(Context context) {
        RelativeLayout.LayoutParams params;

        params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        overlayImageView = new ImageView(context);
        overlayImageView.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        overlayNameView = new ImageView(context);
        overlayNameView.setLayoutParams(params);

        this.addView(overlayImageView);
        this.addView(overlayNameView);
    }

    public void refreshViews() {

        if (overlayImageView != null) {
            if (useOverlay()) {
                // The overlay drawables are derived from the base image name: with imageName
                // "sunset" they are "sunset_inapp" and "sunset_inapp_text".
                String inappName = theme.imageName;

                overlayImageView.setImageDrawable(GlobalResource.getDrawable(inappName+"_inapp"));
                overlayNameView.setImageDrawable(GlobalResource.getDrawable(inappName+"_inapp_text"));

            } else {
                overlayImageView.setImageDrawable(null);
                overlayNameView.setImageDrawable(null);
            }
        }

    }

    protected boolean useOverlay() {
        // The ownership check asks the premium service again on every call, so the result can
        // change between the constructor and a later refreshViews.
        return theme.premium && !GLIOCapturePremiumService.getService().getOwnedInApp(GLIOCapturePremiumService.InAppType.FILTER);
    }

}
