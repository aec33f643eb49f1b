/*
 * Static sizing helpers for the shuffle button. A phone scale factor is derived from the screen's
 * short side relative to 320dp, cached, and used to compute a square button size.
 */
package com.privodex.lib.gl.capture.ui.theme;

import android.content.Context;

import com.privodex.lib.gl.capture.ui.JBGLBorderedImageView;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

public class JBGLCaptureShuffleButton extends JBGLBorderedImageView {
	
	/***********************************************
	 * Constructor
	 ***********************************************/
	
	public JBGLCaptureShuffleButton(Context context) {
		super(context);
		
	}
	
	/***********************************************
	 * Public
	 ***********************************************/
	
	public static boolean useDefaultInitialize() {
		return true;
	}

	/**
	 * 0 marks "not computed yet". The scale is computed once on the first phone call and reused
	 * after that.
	 */
	public static float shuffleButtonScale = 0;
	
	public static float shuffleBUttonScale() {
		
		if (JBDevice.getScreenType().isPhone()) {
			
			// cache shuffle button scale
			if (shuffleButtonScale == 0) {
				// The short side divided by 320dp in pixels. On a 1080-pixel short side at density
				// 3, that is 1080 / 960 = 1.125.
				shuffleButtonScale = (float)(Integer)JBDevice.getDisplaySize().getShortLength() / JBResource.getPx(320.0f);
			}
			
			return shuffleButtonScale;
		}
		
		// Non-phone screens always use scale 1.
		return 1.0f;
	}

	public static float shuffleButtonPadding() {
		return JBResource.getPxInt(11.0f);
	}

	public static JBSize<Integer> shuffleButtonSize() {
		
		// Floors the scaled 49dp width before adding the padding once. At density 3 and scale
		// 1.125, 147 × 1.125 = 165.375 floors to 165, and adding 57 gives a 222-pixel square.
		float buttonWidth = (float) Math.floor(JBResource.getPx(49.0f) * shuffleBUttonScale());
		int padding = JBResource.getPxInt(19.0f);
		
		return new JBSize<Integer>((int) (buttonWidth + (float) padding), (int) (buttonWidth + (float) padding));
	}
	
}
