/*
 * A camera key–value settings store held in one shared instance that setDefaults installs. All
 * static accessors go through that instance's map, so setDefaults must be called before any of
 * them except resetSettings, or they throw NullPointerException. The typed getters cast the stored
 * value and return false, 0, 0f, "" or {""} for a missing key. A value stored under a different
 * type causes a ClassCastException. The fixed values for smoothing, store name, blur and
 * store-name use come from instance methods that a subclass can override.
 */
package com.privodex.lib.gl.camera;

import com.privodex.lib.others.JBFeature;

import java.util.HashMap;
import java.util.Map;

/**
 * 카메라 전용 환경설정 세팅 클래스
 * 초기 on 필요
 */
public class JBGLCameraDefaults {

    private static JBGLCameraDefaults sharedDefaults;

    /**
     * Protected so a subclass can prefill it; every static getter and setter reads and writes this
     * map on the shared instance.
     */
    protected Map<String, Object> map = new HashMap<>();

    // contains value
    public static boolean contains(String key) {
        return sharedDefaults.getMap().containsKey(key);
    }

    // set / get : Value by primitive type
    public static boolean getBoolean(String key) {
        Object value = sharedDefaults.getMap().get(key);
        // on default
        return (value != null) ? (Boolean) value : false;
    }

    public static JBGLCameraDefaults getDefaults() {
        return sharedDefaults;
    }

    public static float getFloat(String key) {
        Object value = sharedDefaults.getMap().get(key);
        // on default
        return (value != null) ? (Float) value : 0f;
    }

    public static int getInt(String key) {
        Object value = sharedDefaults.getMap().get(key);
        // on default
        return (value != null) ? (Integer) value : 0;
    }

    public static Object getObject(String key) {
        return sharedDefaults.getMap().get(key);
    }

    public static JBGLCamera.SmoothingMode getSmoothingMode() {
        return sharedDefaults.getInnerSmoothingMode();
    }

    public static String getStoreName() {
        return sharedDefaults.getInnerStoreName();
    }

    public static String getString(String key) {
        Object value = sharedDefaults.getMap().get(key);
        // on default
        return (value != null) ? (String) value : "";
    }

    /**
     * A missing key yields a one-element array holding "", not an empty array.
     */
    public static String[] getStrings(String key) {
        Object value = sharedDefaults.getMap().get(key);
        // on default
        return (value != null) ? (String[]) value : new String[]{""};
    }

    public static boolean getUseBlur() {
        return sharedDefaults.getInnerUseBlur();
    }

    public static boolean getUseStoreName() {
        return sharedDefaults.getInnerUseStoreName();
    }

    /**
     * Only clears the stored keys, and unlike the other accessors it does nothing when no instance
     * is installed; the overridable fixed values are unaffected.
     */
    public static void resetSettings() {
        if (sharedDefaults != null) {
            sharedDefaults.getMap().clear();
        }
    }

    public static void setBoolean(String key, boolean value) {
        sharedDefaults.getMap().put(key, value);
    }

    /**
     * Replaces any earlier instance together with its map; passing null makes the later accessors
     * fail.
     */
    public static void setDefaults(JBGLCameraDefaults innerSharedDefaults) {
        sharedDefaults = innerSharedDefaults;
    }

    public static void setFloat(String key, float value) {
        sharedDefaults.getMap().put(key, value);
    }

    public static void setInt(String key, int value) {
        sharedDefaults.getMap().put(key, value);
    }

    public static void setObject(String key, Object value) {
        sharedDefaults.getMap().put(key, value);
    }

    public static void setString(String key, String value) {
        sharedDefaults.getMap().put(key, value);
    }

    public static void setStrings(String key, String[] value) {
        sharedDefaults.getMap().put(key, value);
    }

    public JBGLCamera.SmoothingMode getInnerSmoothingMode() {
        // PROCESS is chosen only when the app package name contains "rookie"; every other package
        // gets NONE.
        return JBFeature.getAppPackageName().contains("rookie") ? JBGLCamera.SmoothingMode.PROCESS : JBGLCamera.SmoothingMode.NONE;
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
