/*
 * Keeps a process-wide static record of the last camera configuration: parameter string, engine
 * support flag, orientation string, and preview and capture sizes. Setters overwrite each value,
 * getters return it, and printInformation writes them all to the Android log under TAG. Until set,
 * the orientation is "-1", the parameters are "" and both sizes are zero. The fields are plain
 * statics with no synchronization.
 */
package com.privodex.lib.gl.camera;

import android.util.Log;

import com.privodex.lib.others.geometry.JBSize;

public class JBGLCameraDevice {

    private static final String TAG = "JBGLCameraDevice";

    private static boolean recentEngineSupported;
    private static String recentOrientationString = "-1";
    private static String recentParameterString = "";

    /**
     * The size setters assign a new JBSize rather than changing this one, so a size fetched
     * earlier keeps its old values.
     */
    private static JBSize<Integer> recentPreviewSize = JBSize.getIntZeroSize();
    private static JBSize<Integer> recentCaptureSize = JBSize.getIntZeroSize();

    public static JBSize<Integer> getRecentCaptureSize() {
        return recentCaptureSize;
    }

    public static String getRecentOrientationString() {
        return recentOrientationString;
    }

    public static String getRecentParameterString() {
        return recentParameterString;
    }

    public static JBSize<Integer> getRecentPreviewSize() {
        return recentPreviewSize;
    }

    public static boolean isRecentEngineSupported() {
        return recentEngineSupported;
    }

    /**
     * Logs the stored values as they are at call time, including the defaults if nothing was set
     * yet.
     */
    public static void printInformation() {

        Log.i(TAG, "------------------------");
        Log.i(TAG, "-- CAMERA INFORMATION --");
        Log.i(TAG, "------------------------");

        Log.i(TAG, "PARAMS");
        Log.i(TAG, recentParameterString);
        Log.i(TAG, "--");

        if (recentEngineSupported) {
            Log.i(TAG, "ENGINE SUPPORTED");
        } else {
            Log.i(TAG, "ENGINE NOT SUPPORTED");
        }

        Log.i(TAG, "ORIENTATION : " + recentOrientationString);
        Log.i(TAG, "CAPTURE SIZE : W " + String.valueOf(recentCaptureSize.width) + " : H " + String.valueOf(recentCaptureSize.height));
        Log.i(TAG, "PREVIEW SIZE : W " + String.valueOf(recentPreviewSize.width) + " : H " + String.valueOf(recentPreviewSize.height));
        Log.i(TAG, " ");

    }

    public static void setRecentCaptureSize(int width, int height) {
        recentCaptureSize = new JBSize<Integer>(width, height);
    }

    public static void setRecentEngineSupported(boolean supported) {
        recentEngineSupported = supported;
    }

    public static void setRecentOrientationString(String orientationString) {
        recentOrientationString = orientationString;
    }

    public static void setRecentParameterString(String parameterString) {
        recentParameterString = parameterString;
    }

    public static void setRecentPreviewSize(int width, int height) {
        recentPreviewSize = new JBSize<Integer>(width, height);
    }

}
