/*
 * Static sizing helpers for a bordered shuffle button, scaled on phones relative to a 320
 * px-converted short screen side.
 */
package com.pelratec.glio.capture.ui.theme;

import android.content.Context;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.pelratec.glio.capture.ui.GLIOBorderedImageView;

public class GLIOCaptureShuffleButton extends GLIOBorderedImageView {

    public static boolean useDefaultInitialize() {
        return true;
    }

    public GLIOCaptureShuffleButton(Context context) {
        super(context);
    }

    public static float shuffleButtonPadding() {
        return GlobalResource.getPxInt(11.0f);
    }

    public static float shuffleButtonScale;
    public static float shuffleButtonScale() {
        if (GlobalFeature.getScreenType().isPhone()) {
            // A value of 0 means not yet computed; the first phone call caches short side /
            // getPx(320) for every later call.
            if (shuffleButtonScale == 0.0f) {
                shuffleButtonScale = GlobalFeature.getContentSize().getShortLength() / GlobalResource.getPx(320.0f);
            }
            return shuffleButtonScale;
        }
        return 1.0f;
    }

    public static AGSize shuffleButtonSize() {
        // Example: if getPx(49) is 98 and the scale is 1.5, size is 147, and both sides become 147
        // plus getPxInt(19).
        float size = (float) Math.floor(GlobalResource.getPx(49.0f) * shuffleButtonScale());
        return new AGSize((int) (size + GlobalResource.getPxInt(19.0f)), (int) (size + GlobalResource.getPxInt(19.0f)));
    }
}
