/*
 * Integer codes for the four asset kinds, numbered 0 to 3.
 */
package com.privodex.av.engine.legacy.data;

public class AssetType {

    public static final int ASSET_TYPE_VIDEO_FILE   = 0;
    public static final int ASSET_TYPE_AUDIO_FILE   = 1;
    public static final int ASSET_TYPE_JB_MUSIC     = 2;
    public static final int ASSET_TYPE_JB_ADDON     = 3;
}
