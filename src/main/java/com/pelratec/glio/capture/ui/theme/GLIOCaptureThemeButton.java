/*
 * Holds a theme reference and provides static sizing helpers that scale on phones with the short
 * screen side. In this class the load, unload and refresh hooks do nothing, and release just drops
 * the theme.
 */
package com.pelratec.glio.capture.ui.theme;

import android.content.Context;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.pelratec.control.ui.ControlViewGroup;
import com.pelratec.glio.capture.model.GLIOCaptureTheme;

public class GLIOCaptureThemeButton extends ControlViewGroup {

    protected GLIOCaptureTheme theme;

    /**
     * Shared by all instances; 0 means not yet computed, and the first phone call in
     * getThemeButtonScale caches short side / getPx(320).
     */
    public static float themeButtonScale;

    public static float getThemeButtonPadding() {
        return GlobalResource.getPxInt(11.0f);
    }

    public static float getThemeButtonScale() {
        if (GlobalFeature.getScreenType().isPhone()) {
            if (themeButtonScale == 0.0f) {
                themeButtonScale = GlobalFeature.getContentSize().getShortLength() / GlobalResource.getPx(320.0f);
            }
            return themeButtonScale;
        }
        // Non-phone screens always use scale 1.
        return 1.0f;
    }

    /**
     * Example: scale 1.5 gives floor(1.5 * getPx(49)), plus getPxInt(19) on each side length.
     */
    public static AGSize getThemeButtonSize() {
        float size = (float) Math.floor(getThemeButtonScale() * GlobalResource.getPx(49.0f));
        return new AGSize((int) (size + GlobalResource.getPxInt(19.0f)), (int) (size + GlobalResource.getPxInt(19.0f)));
    }

    public GLIOCaptureThemeButton(Context context) {
        super(context);
    }

    /**
     * The net effect is plain assignment: passing null clears the theme.
     */
    public void setTheme(GLIOCaptureTheme theme) {
        if (this.theme != null) {
            this.theme = null;
        }
        if (theme != null) {
            this.theme = theme;
        }
        else {
            this.theme = null;
        }
    }

    /**
     * These hooks do nothing in this class.
     */
    public void loadThemeImage() {

    }

    public void unloadThemeImage() {

    }

    public void refreshViews() {

    }

    public void release() {
        if (this.theme != null) {
            this.theme = null;
        }
    }

}
