/*
 * Offers a static key/value settings store backed by one replaceable GLIOCameraDefaults instance,
 * plus per-app defaults that subclasses can override. setDefaults must run before any other static
 * call except resetSettings, because the other calls use sharedDefaults without a null check.
 * Typed getters cast whatever is stored under the key, so a value of a different type throws
 * ClassCastException. A missing key returns false, 0, an empty string, or a one-element array
 * holding an empty string.
 */
package com.pelratec.glio.camera;

import com.privodex.GlobalFeature;

import java.util.HashMap;
import java.util.Map;

public class GLIOCameraDefaults {

    public static boolean contains(String key) {
        return sharedDefaults.getMap().containsKey(key);
    }

    public static boolean getBoolean(String key) {

        Object object = sharedDefaults.getMap().get(key);
        if (object != null) {

            // Unboxes the stored Boolean; a missing key has already returned false above.
            return (boolean) object;
        }

        return false;
    }

    public static GLIOCameraDefaults getDefaults() {
        return sharedDefaults;
    }

    public static float getFloat(String key) {

        Object object = sharedDefaults.getMap().get(key);
        if (object != null) {

            return (float) object;
        }

        return 0;
    }

    public static int getInt(String key) {

        Object object = sharedDefaults.getMap().get(key);
        if (object != null) {

            return (int) object;
        }

        return 0;
    }

    public static Object getObject(String key) {
        return sharedDefaults.getMap().get(key);
    }

    public static GLIOCamera.SmoothingMode getSmoothingMode() {
        return sharedDefaults.getInnerSmoothingMode();
    }

    public static String getStoreName() {
        return sharedDefaults.getInnerStoreName();
    }

    public static String getString(String key) {

        Object object = sharedDefaults.getMap().get(key);
        if (object != null) {

            return (String) object;
        }

        return "";
    }

    public static String[] getStrings(String key) {

        Object object = sharedDefaults.getMap().get(key);
        if (object != null) {

            return (String[]) object;
        }

        // A missing key gives a new array of length 1, not an empty array, so callers can always
        // read index 0.
        return new String[]{""};
    }

    public static boolean getUseBlur() {
        return sharedDefaults.getInnerUseBlur();
    }

    public static boolean getUseStoreName() {
        return sharedDefaults.getInnerUseStoreName();
    }

    /**
     * The only static method that tolerates a null sharedDefaults.
     */
    public static void resetSettings() {
        if (sharedDefaults != null) {
            sharedDefaults.getMap().clear();
        }
    }

    public static void setBoolean(String key, boolean b) {
        sharedDefaults.getMap().put(key, b);
    }

    public static void setDefaults(GLIOCameraDefaults defaults) {
        sharedDefaults = defaults;
    }

    public static void setFloat(String key, float f) {
        sharedDefaults.getMap().put(key, f);
    }

    public static void setInt(String key, int i) {
        sharedDefaults.getMap().put(key, i);
    }

    public static void setObject(String key, Object o) {
        sharedDefaults.getMap().put(key, o);
    }

    public static void setString(String key, String s) {
        sharedDefaults.getMap().put(key, s);
    }

    public static void setStrings(String key, String[] strings) {
        sharedDefaults.getMap().put(key, strings);
    }

    private static GLIOCameraDefaults sharedDefaults;

    /**
     * protected so subclasses can pre-fill or replace entries; getMap exposes the same map to
     * callers.
     */
    protected Map<String, Object> map = new HashMap<String, Object>();

    public GLIOCameraDefaults() {
    }

    /**
     * Returns PROCESS only when the app package name contains "rookie", and NONE otherwise.
     */
    public GLIOCamera.SmoothingMode getInnerSmoothingMode() {

        if (GlobalFeature.getAppPackageName().contains("rookie")) {
            return GLIOCamera.SmoothingMode.PROCESS;
        } else {
            return GLIOCamera.SmoothingMode.NONE;
        }
    }

    public String getInnerStoreName() {
        return "default";
    }

    public boolean getInnerUseBlur() {
        return true;
    }

    public boolean getInnerUseStoreName() {
        return true;
    }

    public Map<String, Object> getMap() {
        return map;
    }
}
