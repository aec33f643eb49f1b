/*
 * Lists the home-screen entries, the title-bar items and the content items. Each constant maps to
 * a numeric code, a tint colour, a display label and a fixed label for asStringForFlurry. The
 * static getHomeTitleHeight gives the height of the title strip; BasicActivity uses it to place
 * the menu before it appears.
 */
package com.privodex.Moldiv.main.home;

import android.graphics.Color;

import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;

public enum HomeType {

    EDIT,
    CLASSIC,
    MAGAZINE,
    CAMERA,
    BEAUTY,
    ROOKIE_CAM,
    INSTAGRAM,
    PICSPLAY,
    SHOP,

    /**
     * Separates the menu entries from the title and content items; its code, 9, equals the number
     * of menu entries above it.
     */
    TOTAL_COUNT,

    TITLE_SHOP,
    TITLE_MOLDIV,
    TITLE_SETTING,

    CONTENT_PHOTO,
    CONTENT_ALBUM,
    CONTENT_CAMERA,

    ;

    /**
     * Codes fall into bands: 0–8 for menu entries, 9 for TOTAL_COUNT, 100s for title items and
     * 200s for content items. Every constant has a case, so -1 is reached only if a constant is
     * added without one.
     */
    public int asInt() {
        switch (this) {
            case EDIT           : return 0;
            case CLASSIC        : return 1;
            case MAGAZINE       : return 2;
            case CAMERA         : return 3;
            case BEAUTY         : return 4;
            case ROOKIE_CAM     : return 5;
            case INSTAGRAM      : return 6;
            case PICSPLAY       : return 7;
            case SHOP           : return 8;

            case TOTAL_COUNT    : return 9;

            case TITLE_SHOP     : return 100;
            case TITLE_MOLDIV   : return 101;
            case TITLE_SETTING  : return 102;

            case CONTENT_PHOTO  : return 200;
            case CONTENT_ALBUM  : return 201;
            case CONTENT_CAMERA : return 202;
        }
        return -1;
    }

    /**
     * The alpha argument becomes the 0–255 alpha component directly, truncated and not scaled, so
     * 127.9f gives 127 and 1.0f gives almost full transparency. ROOKIE_CAM, PICSPLAY and every
     * non-menu constant fall through to mid grey.
     */
    public int asColor(float alpha) {
        switch (this) {
            case EDIT:              return Color.argb((int)(alpha), 255, 185, 255);
            case CLASSIC:           return Color.argb((int)(alpha), 10, 165, 255);
            case MAGAZINE:          return Color.argb((int)(alpha), 108, 208, 255);
            case CAMERA:            return Color.argb((int)(alpha), 178, 119, 211);
            case BEAUTY:            return Color.argb((int)(alpha), 255, 84, 72);
            case INSTAGRAM:         return Color.argb((int)(alpha), 225, 134, 1);
            case SHOP:              return Color.argb((int)(alpha), 255, 77, 93);
            case PICSPLAY:
            case ROOKIE_CAM:
            case TOTAL_COUNT:
            case TITLE_SHOP:
            case TITLE_MOLDIV:
            case TITLE_SETTING:
            case CONTENT_PHOTO:
            case CONTENT_ALBUM:
            case CONTENT_CAMERA:
            default:
                                    return Color.argb((int)(alpha), 128, 128, 128);
        }
    }

    /**
     * Only the nine menu entries have labels. Some come from string resources and the rest are
     * literals. Every other constant gets an empty string.
     */
    public String asString() {
        switch (this) {
            case EDIT           : return JBResource.getString("home_edit");
            case CLASSIC        : return JBResource.getString("home_collage");
            case MAGAZINE       : return JBResource.getString("home_magazine");
            case CAMERA         : return JBResource.getString("home_camera");
            case BEAUTY         : return JBResource.getString("home_beauty");
            case ROOKIE_CAM     : return "Rookie Cam";
            case INSTAGRAM      : return "MOLDIV";
            case PICSPLAY       : return "PICSPLAY";
            case SHOP           : return JBResource.getString("home_shop");
        }
        return "";
    }

    /**
     * Returns fixed strings that do not depend on resources, so they stay the same in every
     * locale. TOTAL_COUNT is the only constant without a case, and it yields an empty string.
     */
    public String asStringForFlurry() {
        switch (this) {
            case EDIT           : return "Edit";
            case CLASSIC        : return "Collage";
            case MAGAZINE       : return "Magazine";
            case CAMERA         : return "Camera";
            case BEAUTY         : return "Beauty";
            case ROOKIE_CAM     : return "RookieCam";
            case INSTAGRAM      : return "Instagram";
            case PICSPLAY       : return "PICSPLAY2";
            case SHOP           : return "Shop";
            case TITLE_SHOP     : return "GalleryShop";
            case TITLE_MOLDIV   : return "GalleryMoldiv";
            case TITLE_SETTING  : return "GallerySettings";
            case CONTENT_PHOTO  : return "GalleryPhoto";
            case CONTENT_ALBUM  : return "GalleryAlbum";
            case CONTENT_CAMERA : return "GalleryCamera";
        }
        return "";
    }

    /**
     * Phones use a 44 title height and all other screen types use 52, both converted through
     * getPxInt.
     */
    public static int getHomeTitleHeight() {
        if (JBDevice.getScreenType().isPhone()) {
            return JBResource.getPxInt(44);
        }
        else {
            return JBResource.getPxInt(52);
        }
    }

}
