/*
 * Provides the settings screen hooks as a singleton created from the class named by the
 * "settingServiceClass" default. Callers call newService first, then use getService to present or
 * dismiss the settings layout and to register a Callback for appear, close, shop and change
 * events. The base methods show nothing and run completions at once. onBackPressed reports whether
 * settingLayout is set, and nothing in this class assigns that field.
 */
package com.pelratec.glio.capture.service;

import android.view.View;
import android.widget.RelativeLayout;

import com.pelratec.glio.camera.GLIOCameraDefaults;

import java.util.HashMap;

public class GLIOCaptureSettingService {

    private static final String TAG = "SettingService";

    // * Singleton
    private static GLIOCaptureSettingService sharedInstance;
    public static GLIOCaptureSettingService getService() {
        return sharedInstance;
    }

    public static void newService() {
        if (sharedInstance == null) {
            try {
                // The defaults are fetched before the class-name lookup on the next line, inside
                // the same try, so a failure in either is printed and leaves sharedInstance null.
                GLIOCameraDefaults.getDefaults();
                Class<GLIOCaptureSettingService> cls = (Class<GLIOCaptureSettingService>) Class.forName( GLIOCameraDefaults.getString("settingServiceClass") );
                sharedInstance = cls.newInstance();
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    public static void releaseService() {
        sharedInstance = null;
    }

    // * Property
    public View settingLayout;

    // Interface
    public interface Callback {
        public void settingServiceViewWillAppear(GLIOCaptureSettingService settingService, View settingLayout);
        public void settingServiceShopOpened( GLIOCaptureSettingService settingService, View shopView);
        public void settingServiceViewWillClose(GLIOCaptureSettingService settingService, View settingLayout);
        public void settingServiceChanged(GLIOCaptureSettingService settingService, HashMap option);
    }

    // Delegate
    public Callback settingServiceCallback;

    // * Methods
    public View presentSettingLayout(RelativeLayout top, Runnable completion) {
        // The completion runs immediately and null is returned, since the base class creates no
        // layout.
        if ( completion != null ) completion.run();
        return null;
    }

    public void willDismiss() {
        return;
    }

    /**
     * The layout and animated flag are ignored here, and only the completion is run if present.
     */
    public void dismissSettingLayout(View settingLayout, boolean animated, Runnable completion) {
        if ( completion != null ) completion.run();
    }


    /**
     * Returns true while settingLayout is non-null, so back presses are consumed only when a
     * subclass or caller has stored the shown layout.
     */
    public boolean onBackPressed() {
        if ( settingLayout != null ) {
            return true;
        }
        return false;
    }

    /**
     * The callback is stored in the public field and replaces any earlier one. A null value is
     * accepted.
     */
    public void setServiceCallback(Callback settingServiceCallback) {
        this.settingServiceCallback = settingServiceCallback;
    }

}
