/*
 * Logs camera capture events by passing an annotation map to JBCLog.logEvent under a fixed event
 * name for each method. newService builds the shared instance once. If JBGLCameraDefaults has a
 * "logServiceClass" entry, it creates that class by reflection, so a subclass can change the event
 * methods; otherwise it uses this base class. getService returns null before newService and after
 * releaseService.
 */
package com.privodex.lib.gl.capture.service;

import com.privodex.lib.control.JBCLog;
import com.privodex.lib.gl.camera.JBGLCameraDefaults;

import java.util.Map;

public class JBGLCaptureLogService {

    private static final String TAG = "GLCaptureLogService";

    public static JBGLCaptureLogService sharedInstance;

    /**
     * Static, so it is shared by every instance and is not reset by releaseService. FirstAction is
     * therefore logged at most once while this class stays loaded.
     */
    private static boolean loggedEventFirstAction = false;

    // Instance
    public static JBGLCaptureLogService getService() {
        return sharedInstance;
    }

    // New
    public static void newService() {
        if (sharedInstance == null) {
            if (JBGLCameraDefaults.contains("logServiceClass")) {
                try {
                    // If the class can't be found, created or cast, the stack trace is printed and
                    // sharedInstance stays null.
                    sharedInstance = (JBGLCaptureLogService)Class.forName(JBGLCameraDefaults.getString("logServiceClass")).newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                sharedInstance = new JBGLCaptureLogService();
            }
        }
    }

    public static void releaseService() {
        sharedInstance = null;
    }

    public void logEventCameraBasic(Map<String, String> annotations) {
        JBCLog.logEvent("CameraBasic", annotations);
    }

    public void logEventCameraFilter(Map<String, String> annotations) {
        JBCLog.logEvent("CameraFilter", annotations);
    }

    public void logEventCameraCollage(Map<String, String> annotations) {
        JBCLog.logEvent("CameraCollage", annotations);
    }

    public void logEventCameraFilterPack(Map<String, String> annotations) {
        JBCLog.logEvent("CameraFilterPack", annotations);
    }

    public void logEventPreviewRoom(Map<String, String> annotations) {
        JBCLog.logEvent("PreviewRoom", annotations);
    }

    public void logEventFirstAction(Map<String, String> annotations) {
        // The flag is set only after logEvent returns, so an exception from logEvent leaves
        // FirstAction eligible to be logged again.
        if (!loggedEventFirstAction) {
            JBCLog.logEvent("FirstAction", annotations);
            loggedEventFirstAction = true;
        }
    }

}
