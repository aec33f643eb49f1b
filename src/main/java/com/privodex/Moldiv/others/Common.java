/*
 * Process-wide static settings and size rules: memory thresholds, preference handles, device
 * texture limits and thumbnail text. Both size methods switch to larger dimensions once MAX_MEMORY
 * reaches the preview threshold.
 */
package com.privodex.Moldiv.others;

import android.content.SharedPreferences;

public class Common {

    public static final int MEMORY_STANDARD_SIZE = 256;
    public static final int MEMORY_STANDARD_SIZE_FOR_PREVIEW = 512;


    public enum DialogIndex
    {
        SDCard, FilterPack, UpgradePack, FramePack, BgPack,
        AllReset, EscapeGallery, Save_ShareSNS, Save_ShareSNSPost, Save_RateReview,
        ToFrame, ToMagazine,
        SNS_SharePost, AmazonNetworkError,

        NETWORK_DISCONNECTED,

        VUNGLE, VUNGLE_AD_FIN, VUNGLE_NO_AD
    }

    public static int API_VERSION = 0;

    public static SharedPreferences pref;
    public static SharedPreferences.Editor editor;

    public static int DEVICE_OPENGL_TEXTURE_SIZE;

    public static int DEVICE_OPENGL_TEXTURE_SIZE_SMALL = 2048;

    /**
     * Stays 0 until it is assigned, so both size methods return their smaller value by default.
     */
    public static int MAX_MEMORY = 0;

    public static boolean isAnimationWorking = false;

    public static String language;

    public static boolean isViewSquareResolution;


    public static String stitchThumbText;

    public static String collageThumbText;


    public static float thumbTextSize;

    public static boolean thumbTextSizeInitialized = false;


    public static float getCollageItemStandardSize() {

        // Threshold of 512: a MAX_MEMORY of 256 gives 500, and 512 gives 640.
        if (MAX_MEMORY < MEMORY_STANDARD_SIZE_FOR_PREVIEW) {
            return 500f;
        }

        return 640f;
    }


    public static int getPreviewSize() {

        // Same threshold: below 512 this gives 640, otherwise 800.
        if (MAX_MEMORY < MEMORY_STANDARD_SIZE_FOR_PREVIEW) {
            return 640;
        }

        return 800;
    }


    }
