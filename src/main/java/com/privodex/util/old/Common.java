/*
 * Holds app-wide constants and mutable static state, with no methods: storage folder suffixes,
 * activity request codes, a shared-element key, memory and display figures, image size caps and
 * device flags.
 */
package com.privodex.util.old;

import com.privodex.ag.geometry.AGSize;

public class Common {

    public static final String  SAVE_LIST_DIR = "/list";
    public static final String  SAVE_HISTORY_DIR = "/history";

    /**
     * Request codes are distinct values (-1 and 1000 through 1011), so a result handler can tell
     * each source apart by comparing against these constants.
     */
    public static final int     REQ_HOME_GALLERY_INTENT = -1;
    public static final int     REQ_CAMERA_INTENT = 1002;
    public static final int     REQ_GALLERY_INTENT = 1001;
    public static final int     REQ_SOCIAL_GALLERY_INTENT = 1000;
    public static final int     REQ_DOUBLE_EXPOSURE_GALLERY_INTENT = 1003;
    public static final int     REQ_DOUBLE_EXPOSURE_GALLERY_INTENT_SELECTED_PHOTO = 1004;
    public static final int     REQ_STICKER_CLIPPING_INTENT = 1005;
    public static final int     REQ_STICKER_CLIPPING_INTENT_SELECTED_PHOTO = 1006;
    public static final int     REQ_CLIPPING_GALLERY_INTENT = 1007;
    public static final int     REQ_CLIPPING_GALLERY_INTENT_SELECTED_PHOTO = 1008;
    public static final int     REQ_CLIPPING_GALLERY_INTENT_PROCESSED = 1009;
    public static final int     REQ_PHOTO_BG_GALLERY_INTENT = 1010;
    public static final int     REQ_PHOTO_BG_GALLERY_SELECTED_PHOTO = 1011;

    public static String        REVIEW_LINL_GOOGLE = "market://details?id=com.example.photoapp";

    public static final String  SHARED_KEY = "GalleryActivity:imageView";

    /**
     * These three start at 0 and are not final, so they hold only what other code assigns at run
     * time.
     */
    public static int           MAX_MEMORY = 0;
    public static int           HEAP_SIZE = 0;
    public static int           LARGE_HEAP_SIZE = 0;

    public static AGSize        displaySize;

    public static final int     SIZE_MAX_THUMBNAIL = 150;
    public static final int     SIZE_MAX_SMALL_PREVIEW = 640;
    /**
     * Unlike the other size caps, this one is not final, so it can be changed at run time.
     */
    public static int           SIZE_MAX_PREVIEW = 960;
    public static final int     SIZE_MAX_FILTER_CATEGORY = 400;

    public static int           SDK_VERSION;
    public static boolean       isTablet;
    public static boolean       isViewSquareResolution;

}
