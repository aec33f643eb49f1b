/*
 * Sizes a bordered image button from the screen: phones scale by the short display side, other
 * screen types use a scale of 1.
 */
package com.privodex.lib.gl.capture.ui.theme;

import android.content.Context;

import com.privodex.lib.gl.capture.ui.JBGLBorderedImageView;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

public class JBGLCaptureThemeNormalButton extends JBGLBorderedImageView {

    /**
     * Zero means not yet computed; normalButtonScale() caches its phone value here.
     */
    public static float normalButtonScale;

    public static float normalButtonPadding() {

        return JBResource.getPxInt(11);
    }

    public static boolean useDefaultInitialze(){

        return true;
    }

    /**
     * E.g. a short side of 1080 with getPx(320.0f) at 960 gives 1.125; the short length is
     * truncated to int before dividing.
     */
    public static float normalButtonScale() {

        return JBDevice.getScreenType().isPhone() ?
                normalButtonScale == 0 ? normalButtonScale = (float)(int)JBDevice.getDisplaySize().getShortLength() / JBResource.getPx(320.0f) : normalButtonScale : 1.0f;
    }

    public static JBSize<Integer> normalButtonSize() {

        // With scale 1.125, floor(55.125) = 55 is added to getPxInt(19) for both width and height.
        float value = (float)Math.floor(normalButtonScale() * 49.0f);

        return new JBSize<Integer>((int)(JBResource.getPxInt(19) + value), (int)(JBResource.getPxInt(19) + value));
    }

    public JBGLCaptureThemeNormalButton(Context context) {
        super(context);

        initButton(context);
    }

    private void initButton(Context context) {

        // The border bounds take the measured size as it stands at construction time.
        if(useDefaultInitialze())
            setBorderBounds(0.0f, 0.0f, getMeasuredWidth(), getMeasuredHeight());
    }
}
