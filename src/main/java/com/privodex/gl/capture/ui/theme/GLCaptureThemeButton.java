/*
 * Control view group that holds a theme reference, plus static sizing helpers with the same
 * formula as the shuffle button. On phones the scale is the content's short side over getPx(320),
 * computed on first use and kept in a static field shared by all instances; other devices use 1.0.
 * setTheme and release only replace or drop the theme reference.
 */
package com.privodex.gl.capture.ui.theme;

import android.content.Context;

import com.pelratec.control.ui.ControlViewGroup;
import com.privodex.geometry.Size;
import com.privodex.gl.capture.model.GLCaptureTheme;
import com.privodex.global.GlobalDevice;
import com.privodex.global.GlobalResource;

public class GLCaptureThemeButton extends ControlViewGroup {

	public static float themeButtonScale = 0;

	private GLCaptureTheme theme;

	public GLCaptureThemeButton(Context context) {
		super(context);
	}

	public static float getThemeButtonPadding() {
		return  GlobalResource.getPxInt(11);
	}

	public static float getThemeButtonScale() {
		if (GlobalDevice.getScreenType().isPhone()) {
			// Zero marks the cache as empty; once it is set, it is never recomputed, even if the
			// content size changes.
			if (themeButtonScale == 0) {
				themeButtonScale = GlobalDevice.getContentSize().getShortLength() / GlobalResource.getPx(320);
			}
			return themeButtonScale;
		}

		return 1.0f;
	}

	public static Size getThemeButtonSize() {
		// For example, scale 1.125 gives floor(1.125 * getPx(49)), and getPxInt(19) is then added to each
		// side.
		float size = (float)Math.floor(getThemeButtonScale() * GlobalResource.getPx(49));
		return new Size((int)(GlobalResource.getPxInt(19) + size), (int)(size + GlobalResource.getPxInt(19)));
	}

	// theme 이미지 로드
	public void loadThemeImage() {

	}

	public void refreshViews() {

	}

	// View 및 그 하위 View Release
	public void release() {

		if (theme != null) {

			theme = null;

		}

	}

	/**
	 * Afterwards the field holds _theme, or null when _theme is null.
	 */
	public void setTheme(GLCaptureTheme _theme) {

		if (theme != null) {

			theme = null;

		}

		if (_theme != null) {

			theme = _theme;

		} else {

			theme = null;

		}

	}

	// theme 이미지 해제
	public void unloadThemeImage() {

	}

}
