/*
 * Records what one camera can do and what it is set to: its supported flash, focus and
 * white-balance modes, the current selection of each, and focus and metering area limits. The
 * nested enums translate each mode between string values and CameraMetadata integer constants,
 * with UNKNOWN marking anything unrecognised. The constructor starts with empty lists and takes
 * the current modes from static defaults. The setSupported overloads then fill the lists by
 * parsing each raw value and dropping UNKNOWN, and the isSupported queries test membership in
 * them. The static defaults are shared by every instance and are read again by initCachedValue.
 */
package com.pelratec.glio.camera;

import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraMetadata;

import com.privodex.GlobalResource;

import java.util.ArrayList;
import java.util.List;

public class GLIOCameraApiFeature {

    protected final String TAG = "GLCameraApiFeature";

    /****************************************************************************************************
     * Default Value
     ****************************************************************************************************/

    private static FlashMode DEFAULT_FLASH_MODE = FlashMode.AUTO;

    /**
     * Static and mutable, so setDefaultWhiteBalanceMode changes the value for every instance. It
     * only affects instances built, or reset through initCachedValue, after that call.
     */
    private static WhiteBalanceMode DEFAULT_WB_MODE = WhiteBalanceMode.AUTO;


    /****************************************************************************************************
     * Cache value
     ****************************************************************************************************/

    protected List<WhiteBalanceMode> supportedWhiteBalanceModeList;
    /**
     * The current selection is public and nothing here checks it against
     * supportedWhiteBalanceModeList; callers must do that through isSupportedWhiteBalanceMode.
     */
    public WhiteBalanceMode whiteBalanceMode;

    protected List<FlashMode> supportedFlashModeList;
    public FlashMode flashMode;

    protected List<FocusMode> supportedFocusModeList;
    public FocusMode focusMode;
    /**
     * Only the int[] overload of setSupportedFocusModeList assigns this; the string overload
     * leaves it at 0 from the constructor.
     */
    public float focusDistance;

    /**
     * Stays 0 until a setSupportedFocusModeList overload runs, so isSupportedFocus reports false
     * before then.
     */
    public int maxNumberFocusArea;
    /**
     * Read by isSupportedMetering; no method in this class assigns it, so it stays 0 unless code
     * outside sets it.
     */
    public int maxNumberMeteringArea;

    public int deviceMaxExposure;
    public int deviceMinExposure;
    public float deviceExposureStep;

    public int cameraIdCount;




    /****************************************************************************************************
     * Constructor
     ****************************************************************************************************/

    public GLIOCameraApiFeature() {

        // Every supported list starts empty, so each isSupported check returns false until the
        // matching setter has added modes.
        supportedWhiteBalanceModeList = new ArrayList<WhiteBalanceMode>();
        whiteBalanceMode = DEFAULT_WB_MODE;

        supportedFlashModeList = new ArrayList<FlashMode>();

        // The back-camera default; initCachedValue later replaces it with OFF for a front camera.
        flashMode = DEFAULT_FLASH_MODE;
        supportedFocusModeList = new ArrayList<FocusMode>();

        focusDistance = 0;
        // Focus mode starts fixed at CONTINUOUS_PICTURE, whether or not the camera supports it,
        // and initCachedValue does not reset it.
        focusMode = FocusMode.CONTINUOUS_PICTURE;
    }


    /****************************************************************************************************
     * Default
     ****************************************************************************************************/
    public static FlashMode getDefaultFlashMode() {
        return DEFAULT_FLASH_MODE;
    }

    public static WhiteBalanceMode getDefaultWhiteBalanceMode() {
        return DEFAULT_WB_MODE;
    }

    /**
     * Existing instances keep their flashMode; the new default reaches them only through a later
     * initCachedValue call.
     */
    public static void setDefaultFlashMode(FlashMode defaultFlashMode) {
        DEFAULT_FLASH_MODE = defaultFlashMode;
    }

    public static void setDefaultWhiteBalanceMode(WhiteBalanceMode defaultWbMode) {
        DEFAULT_WB_MODE = defaultWbMode;
    }


    /****************************************************************************************************
     * Enum
     ****************************************************************************************************/

    //
    // Flash
    //
    public enum FlashMode {
        OFF,
        AUTO,
        ON,
        TORCH,

        UNKNOWN;

        /**
         * Matching is exact and case-sensitive, so "Auto" or any other string becomes UNKNOWN. A
         * null argument throws NullPointerException from equals.
         */
        public static FlashMode fromApiOneString(String string) {

            if (string.equals("off")) {
                return OFF;
            } else if (string.equals("auto")) {
                return AUTO;
            } else if (string.equals("on")) {
                return ON;
            } else if (string.equals("torch")) {
                return TORCH;
            } else {
                return UNKNOWN;
            }
        }

        /**
         * Inverse of fromApiOneString; UNKNOWN yields an empty string rather than null.
         */
        public String asApiOneString() {

            if (this == OFF) {
                return "off";
            } else if (this == AUTO) {
                return "auto";
            } else if (this == ON) {
                return "on";
            } else if (this == TORCH) {
                return "torch";
            } else {
                return "";
            }
        }

        /**
         * In camera2, automatic and forced flash are chosen through the auto-exposure mode. AUTO
         * maps to ON_AUTO_FLASH and ON to ON_ALWAYS_FLASH; OFF, TORCH and UNKNOWN all get plain
         * CONTROL_AE_MODE_ON. Use it together with asApiTwoFlashInt.
         */
        public int asApiTwoAeInt() {

            if (this == AUTO) {
                return CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH;
            } else if (this == ON) {
                return CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH;
            } else {
                return CameraMetadata.CONTROL_AE_MODE_ON;
            }
        }

        /**
         * Only TORCH and ON drive the flash unit directly, as TORCH and SINGLE. AUTO returns
         * FLASH_MODE_OFF because asApiTwoAeInt already gives it auto-flash; OFF and UNKNOWN also
         * return FLASH_MODE_OFF.
         */
        public int asApiTwoFlashInt() {

            if (this == TORCH) {
                return CameraMetadata.FLASH_MODE_TORCH;
            } else if (this == ON) {
                return CameraMetadata.FLASH_MODE_SINGLE;
            } else {
                return CameraMetadata.FLASH_MODE_OFF;
            }
        }

        public boolean isValid() {
            if (this != UNKNOWN) {
                return true;
            } else {
                return false;
            }
        }
    }


    //
    // Focus
    //
    public enum FocusMode {
        AUTO,
        INFINITY,
        MACRO,
        OFF,
        FIXED,
        EDOF,
        CONTINUOUS_PICTURE,
        CONTINUOUS_VIDEO,

        UNKNOWN;

        /**
         * CameraMetadata has no AF constant for INFINITY or FIXED, so this never returns them; any
         * other unmatched int gives UNKNOWN.
         */
        public static FocusMode fromApiTwoInt(int intValue) {

            if (intValue == CameraMetadata.CONTROL_AF_MODE_AUTO) {
                return AUTO;
            } else if (intValue == CameraMetadata.CONTROL_AF_MODE_MACRO) {
                return MACRO;
            } else if (intValue == CameraMetadata.CONTROL_AF_MODE_OFF) {
                return OFF;
            } else if (intValue == CameraMetadata.CONTROL_AF_MODE_EDOF) {
                return EDOF;
            } else if (intValue == CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE) {
                return CONTINUOUS_PICTURE;
            } else if (intValue == CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO) {
                return CONTINUOUS_VIDEO;
            } else {
                return UNKNOWN;
            }
        }

        /**
         * "off" has no branch here, so OFF never comes from a string list, and unmatched strings
         * give UNKNOWN. A null argument throws NullPointerException.
         */
        public static FocusMode fromApiOneString(String string) {

            if (string.equals("auto")) {
                return AUTO;
            } else if (string.equals("infinity")) {
                return INFINITY;
            } else if (string.equals("macro")) {
                return MACRO;
            } else if (string.equals("fixed")) {
                return FIXED;
            } else if (string.equals("edof")) {
                return EDOF;
            } else if (string.equals("continuous-picture")) {
                return CONTINUOUS_PICTURE;
            } else if (string.equals("continuous-video")) {
                return CONTINUOUS_VIDEO;
            } else {
                return UNKNOWN;
            }
        }

        /**
         * INFINITY, FIXED and UNKNOWN have no camera2 AF constant and return -1, which callers
         * must check before putting it in a request.
         */
        public int asApiTwoInt() {

            if (this == AUTO) {
                return CameraMetadata.CONTROL_AF_MODE_AUTO;
            } else if (this == MACRO) {
                return CameraMetadata.CONTROL_AF_MODE_MACRO;
            } else if (this == OFF) {
                return CameraMetadata.CONTROL_AF_MODE_OFF;
            } else if (this == EDOF) {
                return CameraMetadata.CONTROL_AF_MODE_EDOF;
            } else if (this == CONTINUOUS_PICTURE) {
                return CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
            } else if (this == CONTINUOUS_VIDEO) {
                return CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
            } else {
                return -1;
            }
        }

        /**
         * OFF and UNKNOWN return an empty string, matching fromApiOneString, which has no "off"
         * branch.
         */
        public String asApiOneString() {

            if (this == AUTO) {
                return "auto";
            } else if (this == INFINITY) {
                return "infinity";
            } else if (this == MACRO) {
                return "macro";
            } else if (this == FIXED) {
                return "fixed";
            } else if (this == EDOF) {
                return "edof";
            } else if (this == CONTINUOUS_PICTURE) {
                return "continuous-picture";
            } else if (this == CONTINUOUS_VIDEO) {
                return "continuous-video";
            } else {
                return "";
            }
        }

        public boolean isValid() {
            if (this != UNKNOWN) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * True for AUTO, MACRO and the two continuous modes. It is false for INFINITY, OFF, FIXED,
         * EDOF and UNKNOWN, where this code treats a focus region as not applying.
         */
        public boolean isSetFocusArea() {
            if (this == AUTO || this == MACRO || this == CONTINUOUS_PICTURE || this == CONTINUOUS_VIDEO) {
                return true;
            } else {
                return false;
            }
        }
    }


    public enum MeteringMode {
        AUTO, CONTINUOUS, LOCK
    }


    //
    // White Balance
    //
    public enum WhiteBalanceMode {
        AUTO,
        DAY_LIGHT,
        CLOUDY_DAY_LIGHT,
        INCANDESCENT,
        FLUORESCENT,

        UNKNOWN;

        /**
         * Maps a 0–4 index to a mode in declaration order, so 3 gives INCANDESCENT and round-trips
         * through asInt back to 3. Out-of-range values fall back to AUTO, not UNKNOWN.
         */
        public static WhiteBalanceMode fromInt(int value) {

            switch (value) {
                case 0:
                    return AUTO;
                case 1:
                    return DAY_LIGHT;
                case 2:
                    return CLOUDY_DAY_LIGHT;
                case 3:
                    return INCANDESCENT;
                case 4:
                    return FLUORESCENT;
            }
            return AUTO;
        }

        public static WhiteBalanceMode fromApiOneString(String string) {

            if (string.equals("auto")) {
                return AUTO;
            } else if (string.equals("daylight")) {
                return DAY_LIGHT;
            } else if (string.equals("cloudy-daylight")) {
                return CLOUDY_DAY_LIGHT;
            } else if (string.equals("incandescent")) {
                return INCANDESCENT;
            } else if (string.equals("fluorescent")) {
                return FLUORESCENT;
            } else {
                return UNKNOWN;
            }
        }

        public static WhiteBalanceMode fromApiTwoInt(int intValue) {

            if (intValue == CameraMetadata.CONTROL_AWB_MODE_AUTO) {
                return AUTO;
            } else if (intValue == CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT) {
                return DAY_LIGHT;
            } else if (intValue == CameraMetadata.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT) {
                return CLOUDY_DAY_LIGHT;
            } else if (intValue == CameraMetadata.CONTROL_AWB_MODE_INCANDESCENT) {
                return INCANDESCENT;
            } else if (intValue == CameraMetadata.CONTROL_AWB_MODE_FLUORESCENT) {
                return FLUORESCENT;
            } else {
                return UNKNOWN;
            }
        }

        /**
         * Inverse of fromInt; UNKNOWN has no case and returns 0, the same index as AUTO.
         */
        public int asInt() {

            switch (this) {
                case AUTO:
                    return 0;
                case DAY_LIGHT:
                    return 1;
                case CLOUDY_DAY_LIGHT:
                    return 2;
                case INCANDESCENT:
                    return 3;
                case FLUORESCENT:
                    return 4;
            }
            return 0;
        }

        /**
         * These are name keys, not the strings fromApiOneString accepts; INCANDESCENT uses
         * "wb_tungsten" and UNKNOWN falls back to "wb_auto".
         */
        public String asString() {

            switch (this) {
                case AUTO:
                    return "wb_auto";
                case DAY_LIGHT:
                    return "wb_daylight";
                case CLOUDY_DAY_LIGHT:
                    return "wb_cloudy";
                case INCANDESCENT:
                    return "wb_tungsten";
                case FLUORESCENT:
                    return "wb_fluorescent";
            }
            return "wb_auto";
        }

        public String asApiOneString() {

            if (this == AUTO) {
                return "auto";
            } else if (this == DAY_LIGHT) {
                return "daylight";
            } else if (this == CLOUDY_DAY_LIGHT) {
                return "cloudy-daylight";
            } else if (this == INCANDESCENT) {
                return "incandescent";
            } else if (this == FLUORESCENT) {
                return "fluorescent";
            } else {
                return "";
            }
        }

        /**
         * UNKNOWN returns -1, which is not one of the CONTROL_AWB_MODE constants handled in
         * fromApiTwoInt.
         */
        public int asApiTwoInt() {

            if (this == AUTO) {
                return CameraMetadata.CONTROL_AWB_MODE_AUTO;
            } else if (this == DAY_LIGHT) {
                return CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT;
            } else if (this == CLOUDY_DAY_LIGHT) {
                return CameraMetadata.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT;
            } else if (this == INCANDESCENT) {
                return CameraMetadata.CONTROL_AWB_MODE_INCANDESCENT;
            } else if (this == FLUORESCENT) {
                return CameraMetadata.CONTROL_AWB_MODE_FLUORESCENT;
            } else {
                return -1;
            }
        }

        public boolean isAuto() {
            if (this == AUTO) {
                return true;
            } else {
                return false;
            }
        }

        public boolean isValid() {
            if (this != UNKNOWN) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Looks up an icon by resource name through GlobalResource.getDrawable; UNKNOWN reaches
         * the default branch and gets the auto icon.
         */
        public Drawable asDrawable() {

            switch (this) {
                case AUTO:
                    return GlobalResource.getDrawable("camera_wb_auto");
                case DAY_LIGHT:
                    return GlobalResource.getDrawable("camera_wb_daylight");
                case CLOUDY_DAY_LIGHT:
                    return GlobalResource.getDrawable("camera_wb_cloudy");
                case INCANDESCENT:
                    return GlobalResource.getDrawable("camera_wb_tungsten");
                case FLUORESCENT:
                    return GlobalResource.getDrawable("camera_wb_fluorescent");
                default:
                    return GlobalResource.getDrawable("camera_wb_auto");
            }
        }

        /**
         * Same lookup for the secondary icon set, where AUTO and UNKNOWN use the base
         * "camera_sub_wb" name instead of a suffixed one.
         */
        public Drawable asSubDrawable() {

            switch (this) {
                case AUTO:
                    return GlobalResource.getDrawable("camera_sub_wb");
                case DAY_LIGHT:
                    return GlobalResource.getDrawable("camera_sub_wb_daylight");
                case CLOUDY_DAY_LIGHT:
                    return GlobalResource.getDrawable("camera_sub_wb_cloudy");
                case INCANDESCENT:
                    return GlobalResource.getDrawable("camera_sub_wb_tungsten");
                case FLUORESCENT:
                    return GlobalResource.getDrawable("camera_sub_wb_fluorescent");
                default:
                    return GlobalResource.getDrawable("camera_sub_wb");
            }
        }
    }


    /****************************************************************************************************
     * getter
     ****************************************************************************************************/

    public FlashMode getFlashModeAt(int idx) {

        // Indexes into supportedFlashModeList; with the ArrayList the constructor creates, an
        // index outside the filled range throws IndexOutOfBoundsException.
        return supportedFlashModeList.get(idx);
    }

    public FocusMode getFocusModeAt(int idx) {

        return supportedFocusModeList.get(idx);
    }

    /**
     * Returns the field itself, not a copy, so a caller that changes the list also changes what
     * isSupportedFlashMode reports.
     */
    public List<FlashMode> getSupportedFlashModeList() {
        return supportedFlashModeList;
    }

    public List<FocusMode> getSupportedFocusModeList() {
        return supportedFocusModeList;
    }

    public List<WhiteBalanceMode> getSupportedWhiteBalanceModeList() {
        return supportedWhiteBalanceModeList;
    }

    public WhiteBalanceMode getWhiteBalanceModeAt(int idx) {

        return supportedWhiteBalanceModeList.get(idx);
    }


    /****************************************************************************************************
     * init
     ****************************************************************************************************/

    protected void initCachedValue(boolean isFrontCameraId) {

        // A front camera always starts with flash OFF, whatever the default; any other camera
        // takes the current static default.
        if (isFrontCameraId) {
            flashMode = FlashMode.OFF;
        } else {
            flashMode = DEFAULT_FLASH_MODE;
        }

        // White balance is reset to the default; focusMode and the supported lists are left as
        // they are.
        whiteBalanceMode = DEFAULT_WB_MODE;
    }


    /****************************************************************************************************
     * boolean
     ****************************************************************************************************/

    public boolean isSupportedFlash() {

        // Counts as having flash only when AUTO is listed, so a list holding only OFF and TORCH
        // returns false.
        return isSupportedFlashMode(FlashMode.AUTO);
    }

    public boolean isSupportedFlashMode(FlashMode flashMode) {

        return supportedFlashModeList.contains(flashMode);
    }

    public boolean isSupportedFocus() {

        // Looks only at the area count, not at supportedFocusModeList; a camera with focus modes
        // but zero focus areas reports false.
        return maxNumberFocusArea > 0;
    }

    public boolean isSupportedFocusMode(FocusMode focusMode) {

        return supportedFocusModeList.contains(focusMode);
    }

    public boolean isSupportedMetering() {

        return (maxNumberMeteringArea > 0);
    }

    public boolean isSupportedWhiteBalance() {

        // As with flash, white balance counts as supported only when AUTO is in the list.
        return isSupportedWhiteBalanceMode(WhiteBalanceMode.AUTO);
    }

    public boolean isSupportedWhiteBalanceMode(WhiteBalanceMode wbMode) {

        return supportedWhiteBalanceModeList.contains(wbMode);
    }


    /****************************************************************************************************
     * setter
     ****************************************************************************************************/

    public void setSupportedFlashModeList(List<String> flashModeStringList) {

        // A null list is ignored and unrecognised strings are dropped. Modes are appended, so
        // calling this twice adds duplicate entries.
        if (flashModeStringList != null) {

            for (String flashModeString : flashModeStringList) {

                FlashMode flashMode = FlashMode.fromApiOneString(flashModeString);

                if (flashMode.isValid()) {
                    supportedFlashModeList.add(flashMode);
                }
            }
        }
    }

    /**
     * With true, it adds all four flash modes without checking them against the camera; with
     * false, it adds nothing.
     */
    public void setSupportedFlashModeList(boolean isApiOne) {

        if (isApiOne) {

            supportedFlashModeList.add(FlashMode.OFF);
            supportedFlashModeList.add(FlashMode.AUTO);
            supportedFlashModeList.add(FlashMode.ON);
            supportedFlashModeList.add(FlashMode.TORCH);
        }
    }

    public void setSupportedFocusModeList(List<String> focusModeStringList, int maxNumberFocusArea) {

        // The count is stored before the null check, so isSupportedFocus is updated even when the
        // mode list is null.
        this.maxNumberFocusArea = maxNumberFocusArea;

        if (focusModeStringList != null) {

            for (String focusModeString : focusModeStringList) {

                FocusMode focusMode = FocusMode.fromApiOneString(focusModeString);

                if (focusMode.isValid()) {
                    supportedFocusModeList.add(focusMode);
                }
            }
        }
    }

    /**
     * Focus distance and area count are both stored before the null check. Each int goes through
     * fromApiTwoInt, so unmatched values and UNKNOWN are left out of the list.
     */
    public void setSupportedFocusModeList(int[] focusModeIntList, int maxNumberFocusArea, float focusDistance) {

        this.focusDistance = focusDistance;
        this.maxNumberFocusArea = maxNumberFocusArea;

        if (focusModeIntList != null) {

            for (int focusModeInt : focusModeIntList) {

                FocusMode focusMode = FocusMode.fromApiTwoInt(focusModeInt);

                if (focusMode.isValid()) {
                    supportedFocusModeList.add(focusMode);
                }
            }
        }
    }

    /**
     * Same filtering as the flash setter: null is ignored, unknown strings are dropped, and
     * repeated calls append duplicates.
     */
    public void setSupportedWhiteBalanceModeList(List<String> wbModeStringList) {

        if (wbModeStringList != null) {

            for (String wbModeString : wbModeStringList) {
                WhiteBalanceMode wbMode = WhiteBalanceMode.fromApiOneString(wbModeString);

                if (wbMode.isValid()) {
                    supportedWhiteBalanceModeList.add(wbMode);
                }
            }
        }
    }

    /**
     * The int overload parses through fromApiTwoInt, so only the five CONTROL_AWB_MODE values it
     * handles are kept and any other int is dropped.
     */
    public void setSupportedWhiteBalanceModeList(int[] wbModeIntList) {

        if (wbModeIntList != null) {

            for (int wbModeInt : wbModeIntList) {

                WhiteBalanceMode wbMode = WhiteBalanceMode.fromApiTwoInt(wbModeInt);

                if (wbMode.isValid()) {
                    supportedWhiteBalanceModeList.add(wbMode);
                }
            }
        }
    }

}
