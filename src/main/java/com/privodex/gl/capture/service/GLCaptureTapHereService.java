package com.privodex.gl.capture.service;

import android.view.View;

import com.privodex.gl.camera.GLCameraDefaults;

import java.util.HashMap;

/**
 * This service provides ...
 * 1. Preparing view for tap here for each case.
 * 2. Displaying the view for tap here.
 * 3. Hiding the view for tap here.
 */
public class GLCaptureTapHereService {

	// Service
	public static GLCaptureTapHereService sharedInstance;

	public static GLCaptureTapHereService getService() {
		return sharedInstance;
	}

	public static void newService() {

		if (sharedInstance == null) {
			try {
				// If the class can't be loaded or cast, the exception is printed and
				// sharedInstance stays null.
				sharedInstance = (GLCaptureTapHereService) Class.forName(GLCameraDefaults.getString("tapHereServiceClass")).newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * release() runs on the instance before the reference is dropped. With no instance, only the
	 * null assignment happens.
	 */
	public static void releaseService() {
		if (sharedInstance != null) {
			sharedInstance.release();
		}
		sharedInstance = null;
	}

	public void release() { }

	/**
	 * Layout tap here
	 */
	public void showLayoutTapHere() {

	}
	public void hideLayoutTapHere() {

	}

	/**
	 * Filter tap here
	 */
	public void showFilterTapHere() {

	}
	public void hideFilterTapHere() {

	}

	/**
	 * Filter name tap here
	 */
	public View getFilterNameTapHere() {

		// The base service has no view, so callers get null.
		return null;
	}
	public void showFilterNameTapHere() {

	}
	public void hideFilterNameTapHere() {

	}

	public void removeAllTapHere(HashMap<String, String> attrs) {

	}

}
