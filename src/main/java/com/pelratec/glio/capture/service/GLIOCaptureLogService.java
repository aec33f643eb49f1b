/*
 * Sends analytics events through GlobalLog from a singleton that must be created with newService
 * before getService returns anything other than null. newService builds the class named by the
 * "logServiceClass" default when that key exists, and otherwise builds this base class. Each
 * logEvent method forwards its params under a fixed event name. The first-action event goes out at
 * most once while the class stays loaded, because its flag is static and releaseService does not
 * reset it.
 */
package com.pelratec.glio.capture.service;

import com.privodex.GlobalLog;
import com.pelratec.glio.camera.GLIOCameraDefaults;

import java.util.Map;

public class GLIOCaptureLogService {

    private static final String TAG = "GLCaptureLogService";

	// * Singleton
	public static GLIOCaptureLogService sharedInstance;
	public static GLIOCaptureLogService getService() {
		return sharedInstance;
	}
	
	public static void newService() {
		if (sharedInstance == null) {
			
			// If the configured class cannot be loaded, instantiated or cast, the exception is
			// only printed and sharedInstance stays null.
			if ( GLIOCameraDefaults.contains("logServiceClass") ) {
				try {
					// The named class needs an accessible no-argument constructor and must extend
					// this class, or the assignment fails inside the try.
					Class<GLIOCaptureLogService> cls = (Class<GLIOCaptureLogService>) Class.forName( GLIOCameraDefaults.getString("logServiceClass") );
					sharedInstance = cls.newInstance();
				} catch (Exception e) { e.printStackTrace(); }
			} else {
                sharedInstance = new GLIOCaptureLogService();
            }
			
		}
	}

	public static void releaseService() {
		sharedInstance = null;
	}
	
	// * Methods
	
	public void logEventFirstAction(Map<String, String> params) {
        // The flag is checked and then set, so a second call is ignored even after the service is
        // released and recreated.
        if ( !loggedEventFirstAction ) {
            GlobalLog.logEvent( "FirstAction", params );
            loggedEventFirstAction = true;
        }
    }

	public void logEventCameraBasic(Map<String, String> params) {
        GlobalLog.logEvent("CameraBasic", params );
	}

	public void logEventCameraCollage(Map<String, String> params) {
        GlobalLog.logEvent("CameraCollage", params );
	}

	public void logEventCameraFilter(Map<String, String> params) {
        GlobalLog.logEvent("CameraFilter", params );
	}

    public void logEventCameraFilterPack(Map<String, String> params) {
        GlobalLog.logEvent( "CameraFilterPack", params );
    }

    public void logEventPreviewRoom(Map<String, String> params) {
        GlobalLog.logEvent("PreviewRoom", params );
    }

	// Flag
    private static boolean loggedEventFirstAction;

}
