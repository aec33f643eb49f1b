/*
 * Static sizing helpers for a bordered image button: a phone-only scale factor that is computed
 * once and cached, a fixed padding, and a square size derived from the scale.
 */
package com.privodex.gl.capture.ui.theme;

import android.content.Context;

import com.privodex.geometry.Size;
import com.privodex.gl.capture.ui.GLBorderedImageView;
import com.privodex.global.GlobalDevice;
import com.privodex.global.GlobalResource;

public class GLCaptureShuffleButton extends GLBorderedImageView {
	
	public static boolean useDefaultInitialize() { return true; };

	public static float shuffleButtonScale = 0;

	public static float shuffleBUttonScale() {

		if (GlobalDevice.getScreenType().isPhone()) {
			// Zero means not yet computed; the scale is the content's short side over getPx(320),
			// so a short side of getPx(360) caches 1.125 from then on.
			if (shuffleButtonScale == 0) {
				shuffleButtonScale = GlobalDevice.getContentSize().getShortLength() / GlobalResource.getPx(320);
			}
			return shuffleButtonScale;
		}

		return 1.0f;
	}

	public static float shuffleButtonPadding() {
		return  GlobalResource.getPxInt(11);
	}

	public static Size shuffleButtonSize() {
		// Square: on each axis, the floor of the scaled getPx(49) plus getPxInt(19).
		float size = (float)Math.floor(GlobalResource.getPx(49) * shuffleBUttonScale());
		return new Size((int)(GlobalResource.getPxInt(19) + size), (int)(size + GlobalResource.getPxInt(19)));
	}

	public GLCaptureShuffleButton(Context context) {
		super(context);
	}
	
}
