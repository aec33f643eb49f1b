/*
 * Holds the "tap here" hint hooks as a singleton created from the class named by the
 * "tapHereServiceClass" default. Every show, hide, remove and release method is empty in the base
 * class, and getFilterNameTapHere returns null. Subclasses supply the visible behavior.
 */
package com.pelratec.glio.capture.service;

import android.view.View;

import com.pelratec.glio.camera.GLIOCameraDefaults;

import java.util.HashMap;

public class GLIOCaptureTapHereService {

	// * Singleton
	public static GLIOCaptureTapHereService sharedInstance;
	public static GLIOCaptureTapHereService getService() {
		return sharedInstance;
	}
	
	public static void newService() {
		if (sharedInstance == null) {

            // On any failure the exception is printed and getService returns null until a later
            // newService succeeds.
            try {
                Class<GLIOCaptureTapHereService> cls = (Class<GLIOCaptureTapHereService>) Class.forName( GLIOCameraDefaults.getString("tapHereServiceClass") );
                sharedInstance = cls.newInstance();
            } catch (Exception e) { e.printStackTrace(); }

        }
	}

	/**
	 * The instance's release hook runs before the reference is cleared, so a subclass can tear
	 * down its views. Calling this with no instance is a no-op.
	 */
	public static void releaseService() {
		if ( sharedInstance != null ) {
			sharedInstance.release();
		}
		sharedInstance = null;
	}

	// * Methods
	
	public void release() {
		
	}
	
	public void showLayoutTapHere() {
		
	}
	
	public void hideLayoutTapHere() {
		
	}
	
	public void showFilterTapHere() {
		
	}
	
	public void hideFilterTapHere() {
		
	}

	public View getFilterNameTapHere() {
		return null;
	}

	public void showFilterNameTapHere() {

	}

	public void hideFilterNameTapHere() {

	}
	
	public void removeAllTapHere(HashMap<String, String> params) {
		
	}

}
