/*
 * Enumerates the legacy home screen's entries (ten menu items, a TOTAL_COUNT marker, title-bar
 * actions and content sources) and maps each to what the screen needs: a badge type, a localized
 * label, an analytics event name, a numeric id and a tint color. Every mapping is a switch with a
 * fallback. Entries without a specific case get the NONE badge, an empty label, a null event name
 * or gray.
 */
package com.privodex.Moldiv.main.home.legacy;

import android.graphics.Color;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;

public enum HomeLegacyMenuType {

    EDIT,
    CLASSIC,
    MAGAZINE,
    CAMERA,
    BEAUTY,
    ROOKIE_CAM,
    INSTAGRAM,
    PICSPLAY,
    SHOP,
    VIDEO_LAB,
    /**
     * Its ordinal, 10, equals the number of menu items declared before it, yet asInt maps it to 9,
     * the same id as VIDEO_LAB.
     */
    TOTAL_COUNT,
    TITLE_SHOP,
    TITLE_NO_AD,
    TITLE_MOLDIV,
    TITLE_SETTING,

    CONTENT_PHOTO,
    CONTENT_ALBUM,
    CONTENT_CAMERA;

    /**
     * Only VIDEO_LAB, ROOKIE_CAM and PICSPLAY carry the AD badge; every other entry gets NONE.
     */
    public HomeLegacyMenuButton.BadgeType asBadgeType() {
        switch (this) {
            case VIDEO_LAB:
            case ROOKIE_CAM:
            case PICSPLAY:
                return HomeLegacyMenuButton.BadgeType.AD;
            default:
                return HomeLegacyMenuButton.BadgeType.NONE;
        }
    }

    /**
     * Labels are looked up by resource name. TOTAL_COUNT and the title and content entries return
     * an empty string.
     */
    public String asString() {
        switch (this) {
            case EDIT:
                return GlobalResource.getString("home_edit");
            case CLASSIC:
                return GlobalResource.getString("home_collage");
            case MAGAZINE:
                return GlobalResource.getString("home_magazine");
            case CAMERA:
                return GlobalResource.getString("home_camera");
            case BEAUTY:
                return GlobalResource.getString("home_beauty");
            case ROOKIE_CAM:
                return GlobalResource.getString("home_rookiecam");
            case INSTAGRAM:
                return GlobalResource.getString("home_moldiv_instagram");
            case PICSPLAY:
                return GlobalResource.getString("home_picsplay");
            case SHOP:
                return GlobalResource.getString("home_shop");
            case VIDEO_LAB:
                return GlobalResource.getString("home_videolab");
            default:
                return "";
        }
    }

    /**
     * Returns null for TOTAL_COUNT, TITLE_MOLDIV and the three content entries, so callers must
     * check the result before logging the event.
     */
    public String asStringForFlurry() {
        switch (this) {
            case EDIT:
                return "Edit";
            case CLASSIC:
                return "Collage";
            case MAGAZINE:
                return "Magazine";
            case CAMERA:
                return "ProCamera";
            case BEAUTY:
                return "BeautyCamera";
            case ROOKIE_CAM:
                return "RookieCam";
            case INSTAGRAM:
                return "Instagram";
            case PICSPLAY:
                return "PicsPlay";
            case SHOP:
                return "Shop";
            case VIDEO_LAB:
                return "MoldivVideoLab";

            case TITLE_SHOP:
                return "GalleryShop";
            case TITLE_NO_AD:
                return "NoAd";
            case TITLE_SETTING:
                return "HomeSettings";

            default:
                return null;
        }
    }

    /**
     * Menu items take 0 to 9, title actions 100 to 103 and content sources 200 to 202. Because
     * TOTAL_COUNT and VIDEO_LAB both give 9, that id cannot be mapped back to a single entry.
     * Every constant has a case, so none of them reaches -1.
     */
    public int asInt() {
        switch (this) {
            case EDIT:
                return 0;
            case CLASSIC:
                return 1;
            case MAGAZINE:
                return 2;
            case CAMERA:
                return 3;
            case BEAUTY:
                return 4;
            case ROOKIE_CAM:
                return 5;
            case INSTAGRAM:
                return 6;
            case PICSPLAY:
                return 7;
            case SHOP:
                return 8;
            case TOTAL_COUNT:
            case VIDEO_LAB:
                return 9;
            case TITLE_SHOP:
                return 100;
            case TITLE_MOLDIV:
                return 101;
            case TITLE_SETTING:
                return 102;
            case TITLE_NO_AD:
                return 103;

            case CONTENT_PHOTO:
                return 200;
            case CONTENT_ALBUM:
                return 201;
            case CONTENT_CAMERA:
                return 202;

            default:
                return -1;
        }
    }

    /**
     * The alpha is truncated, not rounded, and should lie in 0 to 255: 127.9 yields 127. Entries
     * without their own color fall back to the same mid gray (128, 128, 128).
     */
    public int asColor(float alpha) {
        switch (this) {
            case EDIT:
                return Color.argb((int) alpha, 255, 185, 0);
            case CLASSIC:
                return Color.argb((int) alpha, 10, 165, 255);
            case MAGAZINE:
                return Color.argb((int) alpha, 108, 208, 0);
            case CAMERA:
                return Color.argb((int) alpha, 178, 119, 211);
            case BEAUTY:
                return Color.argb((int) alpha, 255, 84, 72);
            case SHOP:
                return Color.argb((int) alpha, 255, 76, 93);
            case INSTAGRAM:
                return Color.argb((int) alpha, 225, 134, 1);
            case ROOKIE_CAM:
            case PICSPLAY:
            case VIDEO_LAB:
            case TOTAL_COUNT:
                return Color.argb((int) alpha, 128, 128, 128);
            default:
                return Color.argb((int) alpha, 128, 128, 128);
        }
    }

    /**
     * Tablets get 52 and other screens 40, both converted by GlobalResource.getPxInt.
     */
    public static int getHomeTitleHeight() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(52);
        }

        return GlobalResource.getPxInt(40);
    }
}
