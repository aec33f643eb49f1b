/*
 * Bordered image button for a theme. Its static helpers derive a device-scaled square button size
 * from a 320-unit design width.
 */
package com.pelratec.glio.capture.ui.theme;

import android.content.Context;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.pelratec.glio.capture.ui.GLIOBorderedImageView;

/**
 * Normal theme button view.
 */

public class GLIOCaptureThemeNormalButton extends GLIOBorderedImageView {

    public static float normalButtonScale;

    public GLIOCaptureThemeNormalButton(Context context) {
        super(context);

        initButton(context);
    }

    private void initButton(Context context) {

        // Because useDefaultInitialze always returns true, the border always covers the measured
        // width and height.
        if (useDefaultInitialze()) {
            setBorderBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }
    }

    public static float normalButtonPadding() {
        return GlobalResource.getPxInt(11);
    }

    /**
     * On phones the ratio is the content's short side divided by 320 converted to pixels, and it
     * is cached in the static field, where 0 means not yet computed. Other screen types always get
     * 1.
     */
    public static float normalButtonScale() {

        if (GlobalFeature.getScreenType().isPhone()) {
            if (normalButtonScale == 0) {
                normalButtonScale = GlobalFeature.getContentSize().getShortLength() / GlobalResource.getPx(320);
            }
            return normalButtonScale;
        }
        else {
            return 1;
        }
    }

    public static AGSize normalButtonSize() {
        float designScreenLengthRatio = normalButtonScale();
        // For example, a scale of 1.125 gives floor(55.125) = 55. That is added to the pixel size
        // of 19 on each side, giving a square button.
        float normalButtonLength = (float) Math.floor(designScreenLengthRatio * 49);
        AGSize normalButtonSize = new AGSize((int) (GlobalResource.getPxInt(19) + normalButtonLength), (int) (GlobalResource.getPxInt(19) + normalButtonLength));
        return normalButtonSize;
    }

    public static boolean useDefaultInitialze() {
        return true;
    }
}
