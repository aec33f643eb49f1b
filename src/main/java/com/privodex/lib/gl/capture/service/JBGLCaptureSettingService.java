/*
 * Provides a replaceable settings-panel service with the same singleton pattern as the other
 * capture services. newService reads "settingServiceClass" from JBGLCameraDefaults and creates
 * that class by reflection. The base implementation shows no layout and runs given runnables
 * immediately. setServiceCallback stores a Callback in a public field for subclasses to notify.
 * onBackPressed consumes the back press only while settingLayout is non-null.
 */
package com.privodex.lib.gl.capture.service;

import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.camera.JBGLCameraDefaults;

import java.util.HashMap;

public class JBGLCaptureSettingService {

    //===============================+
    //            INTERFACE
    //+==============================+

    public interface Callback {
        void settingServiceViewWillAppear(JBGLCaptureSettingService service, View settingView);
        void settingServiceViewWillClose(JBGLCaptureSettingService service, View settingView);
        void settingServiceShopOpened(JBGLCaptureSettingService service, View shopView);
        void settingServiceChanged(JBGLCaptureSettingService service, HashMap parameters);
    }


    private static final String TAG = "SettingService";

    /**
     * Private here, unlike the other services, so access goes through getService, newService and
     * releaseService.
     */
    private static JBGLCaptureSettingService sharedInstance;


    // Instance
    public static JBGLCaptureSettingService getService() {
        return sharedInstance;
    }

    // New
    public static void newService() {
        if (sharedInstance == null) {
            try {
                // Its result is discarded. It is called before the key is read, inside the same
                // try, so a failure here also leaves sharedInstance null.
                JBGLCameraDefaults.getDefaults();
                sharedInstance = (JBGLCaptureSettingService)Class.forName(JBGLCameraDefaults.getString("settingServiceClass")).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void releaseService() {
        sharedInstance = null;
    }

    //===============================+
    //            PROPERTY
    //+==============================+

    public Callback settingServiceCallback;
    /**
     * Never assigned in this class. It is non-null, and back presses are consumed, only when a
     * subclass or outside code sets it.
     */
    public View settingLayout;

    //===============================+
    //              SETTER
    //+==============================+

    public void setServiceCallback(Callback callback) {
        this.settingServiceCallback = callback;
    }

    //===============================+
    //               STATE
    //+==============================+

    public View presentSettingLayout(RelativeLayout settingView, Runnable runnable) {
        // No layout is created. The runnable runs synchronously and callers receive null.
        if (runnable != null) runnable.run();
        return null;
    }

    public void willDismiss() {

    }

    public void dismissSettingLayout(View shopView, boolean animated, Runnable runnable) {
        // The view and the animated flag are ignored. Only the runnable runs, immediately.
        if (runnable != null) runnable.run();
    }

    //===============================+
    //             BACKBUTTON
    //+==============================+

    public boolean onBackPressed() {
        return settingLayout != null;
    }

}
