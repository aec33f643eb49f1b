/*
 * Base view group for a theme button that holds an optional theme reference and exposes empty
 * hooks for loading images and refreshing views. It also provides static helpers that size theme
 * buttons. They use a scale factor computed once on phones from the screen's short side against
 * 320dp, and 1 on other screens.
 */
package com.privodex.lib.gl.capture.ui.theme;

import android.content.Context;

import com.privodex.lib.control.ui.JBCViewGroup;
import com.privodex.lib.gl.capture.model.JBGLCaptureTheme;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

public class JBGLCaptureThemeButton extends JBCViewGroup {
	
	/**
	 * Set by setTheme and cleared by release or by setTheme(null).
	 */
	private JBGLCaptureTheme theme;
	
	/***********************************************
	 * Constructor
	 ***********************************************/
	
	public JBGLCaptureThemeButton(Context context) {
		super(context);
		
	}

	/***********************************************
	 * Public
	 ***********************************************/

	public static float themeButtonScale = 0;
	
	public static float getThemeButtonScale() {
		
		if (JBDevice.getScreenType().isPhone()) {
			
			// cache theme button scale
			if (themeButtonScale == 0) {
				// For a 1080-pixel short side at density 3, the result is 1080 / (320 × 3) =
				// 1.125.
				themeButtonScale = (float)(Integer) JBDevice.getDisplaySize().getShortLength() / JBResource.getPx(320.0f);
			}
			
			return themeButtonScale;
		}
		
		// Tablets and other non-phone screens keep the unscaled size.
		return 1.0f;
	}
	
	public static float getThemeButtonPadding() {
		return JBResource.getPxInt(11.0f);
	}

	public static JBSize<Integer> getThemeButtonSize() {
		
		// With scale 1.125 the base is floor(1.125 * 49dp in pixels), and the 19dp padding in pixels
		// is then added to both sides.
		float buttonWidth = (float) Math.floor(JBResource.getPx(49.0f) * getThemeButtonScale());
		
		int padding = JBResource.getPxInt(19.0f);
		
		return new JBSize<Integer>((int) (buttonWidth + (float) padding), (int) (buttonWidth + (float) padding));
	}
	
	/**
	 * These do nothing here and are meant for subclasses to override. Callers can invoke them on
	 * any theme button.
	 */
	public void loadThemeImage() { }
	public void unloadThemeImage() { }
	public void refreshViews() { }
	
	/**
	 * The end state is simply the argument, or null when the argument is null.
	 */
	public void setTheme(JBGLCaptureTheme theme) {
		
		if (this.theme != null) {
			this.theme = null;
		}
		
		if (theme != null) {
			this.theme = theme;
		} else {
			this.theme= null;
		}
		
	}
	
	/**
	 * Drops the theme reference. Calling it again does nothing.
	 */
	public void release() {
		
		if (theme != null) {
			theme = null;
		}
		
	}
	
}
