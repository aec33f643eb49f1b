/*
 * Defines the settings-panel service with placeholder behaviour, created by reflection from the
 * settingServiceClass entry in the defaults and kept as a private singleton. Present and dismiss
 * run their animation runnables at once and show nothing, so a subclass has to supply the real
 * layout.
 */
package com.privodex.gl.capture.service;

import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.gl.camera.GLCameraDefaults;

import java.util.HashMap;

public class GLCaptureSettingService {

	private static final String TAG = "SettingService";

	public interface Callback {
		void settingServiceChanged(GLCaptureSettingService service, HashMap settingValueDict);
		void settingServiceShopOpened(GLCaptureSettingService service, View shopView);
		void settingServiceViewWillAppear(GLCaptureSettingService service, View view);
		void settingServiceViewWillClose(GLCaptureSettingService service, View view);
	}

	public Callback settingServiceCallback;
	private static GLCaptureSettingService sharedInstance;

	public View settingLayout;

	public static GLCaptureSettingService getService() {
		return sharedInstance;
	}
	
	public void setServiceCallback(Callback serviceCallback) {
		settingServiceCallback = serviceCallback;
	}

	public static void newService() {
		if (sharedInstance == null) {
			try {
				// getDefaults is called before getString; a failure there, or in loading or
				// casting the class, is printed and leaves sharedInstance null.
				GLCameraDefaults.getDefaults();
				sharedInstance = (GLCaptureSettingService) Class.forName(GLCameraDefaults.getString("settingServiceClass")).newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void releaseService () {
		sharedInstance = null;
	}

	public View presentSettingLayout(RelativeLayout parentView, Runnable willShowAnimationRunnable) {

		if (willShowAnimationRunnable != null) {
			willShowAnimationRunnable.run();
		}

		return null;
	}

	public void dismissSettingLayout(View view, boolean usePremium, Runnable closeAnimationRunnable) {

		if (closeAnimationRunnable != null) {
			closeAnimationRunnable.run();
		}

	}

	public void willDismiss() { }

	public boolean onBackPressed() {

		// Back is consumed while settingLayout is set; nothing in this base assigns it, so only a
		// subclass can make this return true.
		if (settingLayout != null) {
			return true;
		}

		return false;
	}

}
