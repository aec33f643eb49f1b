/*
 * Routes named analytics events to GlobalLog.logEvent through a process-wide singleton that
 * newService creates once and releaseService clears. If the defaults hold a logServiceClass entry,
 * that class is loaded by reflection and cast, so a subclass can replace these methods; otherwise
 * this base class is used. Each logEvent method passes its attribute map through under a fixed
 * event name.
 */
package com.privodex.gl.capture.service;

import com.privodex.gl.camera.GLCameraDefaults;
import com.privodex.global.GlobalLog;

import java.util.Map;

public class GLCaptureLogService {

    private static final String TAG = "GLCaptureLogService";

    // Service
    public static GLCaptureLogService sharedInstance;

    public static GLCaptureLogService getService() {
        return sharedInstance;
    }

    public static void newService() {

        // Services
        if (sharedInstance == null) {
            if (GLCameraDefaults.contains("logServiceClass")) {
                try {
                    // If loading or casting fails, the exception is only printed and
                    // sharedInstance stays null, so getService then returns null.
                    sharedInstance = (GLCaptureLogService) Class.forName(GLCameraDefaults.getString("logServiceClass")).newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                sharedInstance = new GLCaptureLogService();
            }
        }

    }

    public static void releaseService() {
        sharedInstance = null;
    }

    /**
     * Log
     */
    private static boolean loggedEventFirstAction = false;

    public void logEventFirstAction(Map<String, String> attributeDict) {

        // The flag is static, so FirstAction is logged once per process, across all service
        // instances and even after releaseService.
        if (! loggedEventFirstAction) {
            GlobalLog.logEvent("FirstAction", attributeDict);
            loggedEventFirstAction = true;
        }

    }

    public void logEventCameraBasic(Map<String, String> attributeDict) {
        GlobalLog.logEvent("CameraBasic", attributeDict);
    }

    public void logEventPreviewRoom(Map<String, String> attributeDict) {
        GlobalLog.logEvent("PreviewRoom", attributeDict);
    }

    public void logEventCameraFilter(Map<String, String> attributeDict) {
        GlobalLog.logEvent("CameraFilter", attributeDict);
    }

    public void logEventCameraFilterPack(Map<String, String> attributeDict) {
        GlobalLog.logEvent("CameraFilterPack", attributeDict);
    }

    public void logEventCameraCollage(Map<String, String> attributeDict) {
        GlobalLog.logEvent("CameraCollage", attributeDict);
    }

}
