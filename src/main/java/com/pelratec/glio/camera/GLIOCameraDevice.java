/*
 * Keeps static copies of the most recent camera parameters, orientation, preview and capture
 * sizes, and engine support flag. printInformation writes them to the log. Nothing here reads the
 * camera; values change only through the setters. The orientation string starts as "-1" and the
 * parameter string as empty until they are set.
 */
package com.pelratec.glio.camera;

import android.util.Log;

import com.privodex.ag.geometry.AGSize;

public class GLIOCameraDevice {

    private static final String TAG = "GLCameraDevice";

    private static String recentParameterString = "";
    private static String recentOrientationString = "-1";

    /**
     * Getters return these shared instances directly. The size setters replace them with new
     * AGSize objects, so a size held by a caller does not change after a later set.
     */
    private static AGSize recentPreviewSize = new AGSize();
    private static AGSize recentCaptureSize = new AGSize();

    private static boolean recentEngineSupported;

    public static AGSize getRecentCaptureSize() {
        return recentCaptureSize;
    }

    public static String getRecentOrientationString() {
        return recentOrientationString;
    }

    public static String getRecentParameterString() {
        return recentParameterString;
    }

    public static AGSize getRecentPreviewSize() {
        return recentPreviewSize;
    }

    public static boolean isRecentEngineSupported() {
        return recentEngineSupported;
    }

    /**
     * Logs each stored value as it is at the moment of the call, using the GLCameraDevice tag.
     */
    public static void printInformation() {

        Log.i(TAG, "------------------------");
        Log.i(TAG, "-- CAMERA INFORMATION --");
        Log.i(TAG, "------------------------");
        Log.i(TAG, "PARAMS");
        Log.i(TAG, recentParameterString);
        Log.i(TAG,"--");
        if (recentEngineSupported) {
            Log.i(TAG, "ENGINE SUPPORTED");
        } else {
            Log.i(TAG, "ENGINE NOT SUPPORTED");
        }
        Log.i(TAG, "ORIENTATION : " + recentOrientationString);
        Log.i(TAG, "CAPTURE SIZE : W " + recentCaptureSize.width +" : " + "H " + recentCaptureSize.height);
        Log.i(TAG, "PREVIEW SIZE : W " + recentPreviewSize.width +" : " + "H " + recentPreviewSize.height);
        Log.i(TAG," ");

    }

    public static void setRecentCaptureSize(int width, int height) {
        GLIOCameraDevice.recentCaptureSize = new AGSize(width, height);
    }

    public static void setRecentEngineSupported(boolean recentEngineSupported) {
        GLIOCameraDevice.recentEngineSupported = recentEngineSupported;
    }

    public static void setRecentOrientationString(String recentOrientationString) {
        GLIOCameraDevice.recentOrientationString = recentOrientationString;
    }

    public static void setRecentParameterString(String recentParameterString) {
        GLIOCameraDevice.recentParameterString = recentParameterString;
    }

    public static void setRecentPreviewSize(int width, int height) {
        GLIOCameraDevice.recentPreviewSize = new AGSize(width, height);
    }
}
