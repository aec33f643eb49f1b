/*
 * Lists the home menu buttons, a TOTAL_COUNT entry, title-bar entries and content entries, and
 * maps each constant by switch to a badge type, color, numeric id, localized label, analytics name
 * and animation data. Each mapping returns a fallback (NONE, grey, -1, empty string, null or 0)
 * for constants without a case, so callers must expect these for non-button entries. The numeric
 * ids are set per case and do not follow declaration order.
 */
package com.privodex.Moldiv.main.home;

import android.graphics.Color;

import com.privodex.global.GlobalDevice;
import com.privodex.global.GlobalFeature;
import com.privodex.global.GlobalResource;

/**
 * 홈 메뉴영역 메뉴 타입 구현한 클래스
 *
 */
public enum HomeMenuType {

    EDIT, CLASSIC, MAGAZINE, CAMERA, BEAUTY, ROOKIE_CAM, INSTAGRAM, PICSPLAY, SHOP, VIDEO_LAB, TOTAL_COUNT, TITLE_SHOP, TITLE_NO_AD, TITLE_MOLDIV, TITLE_SETTING, CONTENT_PHOTO, CONTENT_ALBUM, CONTENT_CAMERA;

    /**
     * <p>메뉴영역의 메뉴버튼 뱃지 타입을 반환한다.</p>
     *
     * @return HomeMenuButton#BadgeType
     */
    public HomeMenuButton.BadgeType asBadgeType() {
        // Only ROOKIE_CAM, PICSPLAY and VIDEO_LAB get the AD badge; every other constant gets
        // NONE.
        switch (this) {
            case ROOKIE_CAM:
            case PICSPLAY:
            case VIDEO_LAB:
                return HomeMenuButton.BadgeType.AD;
            default:
                return HomeMenuButton.BadgeType.NONE;
        }
    }

    /**
     * <p>메뉴영역의 메뉴버튼 선택컬러(테두리, 특정 버튼 글자 컬러 등 이외) 셋팅한다.</p>
     *
     * @param alpha 버튼 투명도
     * @return 알파값, 버튼컬러
     */
    public int asColor(float alpha) {
        // alpha is truncated to int and used as the alpha channel, so it is expected in 0-255; for
        // example EDIT with 127.9 gives argb(127, 255, 185, 0). Constants without a case get grey.
        switch (this) {
            case EDIT :
                return Color.argb((int) alpha, 255, 185, 0);
            case CLASSIC :
                return Color.argb((int) alpha, 10, 165, 255);
            case MAGAZINE :
                return Color.argb((int) alpha, 108, 208, 0);
            case CAMERA :
                return Color.argb((int) alpha, 178, 119, 211);
            case BEAUTY :
                return Color.argb((int) alpha, 255, 84, 72);
            case INSTAGRAM :
                return Color.argb((int) alpha, 225, 134, 1);
            case SHOP :
                return Color.argb((int) alpha, 255, 76, 93);
            default :
                return Color.argb((int) alpha, 128, 128, 128);
        }
    }

    /**
     * <p>메뉴영역의 메뉴버튼의 각각 타입 케스트 int형 반환</p>
     *
     * @return Enum 케스팅한 int
     */
    public int asInt() {
        // Values are fixed per case, not by ordinal(): buttons take 0-9, TOTAL_COUNT takes 10 (the
        // count of those ten buttons), titles 100-103 and content entries 200-202. TITLE_NO_AD is
        // declared before TITLE_MOLDIV yet maps to 103.
        switch (this) {
            case CAMERA :
                return 3;
            case EDIT :
                return 0;
            case MAGAZINE :
                return 2;
            case CLASSIC :
                return 1;
            case BEAUTY :
                return 4;
            case ROOKIE_CAM :
                return 5;
            case TOTAL_COUNT :
                return 10;
            case INSTAGRAM :
                return 6;
            case PICSPLAY :
                return 7;
            case SHOP :
                return 8;
            case VIDEO_LAB :
                return 9;

            case TITLE_SHOP :
                return 100;
            case TITLE_MOLDIV :
                return 101;
            case TITLE_SETTING :
                return 102;
            case TITLE_NO_AD :
                return 103;

            case CONTENT_PHOTO :
                return 200;
            case CONTENT_ALBUM :
                return 201;
            case CONTENT_CAMERA :
                return 202;
        }

        // Every current constant has a case, so -1 is returned only for a constant added without
        // one.
        return -1;
    }

    /**
     * <p>메뉴영역의 메뉴버튼의 각각 타입 케스트 String형 반환</p>
     *
     * @return Enum 케스팅한 String
     */
    public String asString() {
        // Looks up a localized string by resource key; CLASSIC uses the key home_collage.
        switch (this) {
            case CAMERA :
                return GlobalResource.getString("home_camera");
            case EDIT :
                return GlobalResource.getString("home_edit");
            case MAGAZINE :
                return GlobalResource.getString("home_magazine");
            case CLASSIC :
                return GlobalResource.getString("home_collage");
            case BEAUTY :
                return GlobalResource.getString("home_beauty");
            case ROOKIE_CAM :
                return GlobalResource.getString("home_rookiecam");
            case INSTAGRAM :
                return GlobalResource.getString("home_moldiv_instagram");
            case PICSPLAY :
                return GlobalResource.getString("home_picsplay");
            case SHOP :
                return GlobalResource.getString("home_shop");
            case VIDEO_LAB :
                return GlobalResource.getString("home_videolab");
        }

        // TOTAL_COUNT, title and content constants get an empty string.
        return "";
    }

    /**
     * <p>플러리 사용시 각 메뉴별 로그 스트링 찍을 케스트</p>
     *
     * @return 플러리 케스트 String
     */
    public String asStringForFlurry() {
        // Fixed English event names for Flurry logging, independent of the device language.
        switch (this) {
            case CAMERA :
                return "ProCamera";
            case EDIT :
                return "Edit";
            case MAGAZINE :
                return "Magazine";
            case CLASSIC :
                return "Collage";
            case BEAUTY :
                return "BeautyCamera";
            case ROOKIE_CAM :
                return "RookieCam";
            case INSTAGRAM :
                return "Instagram";
            case VIDEO_LAB :
                return "MoldivVideoLab";
            case PICSPLAY :
                return "PicsPlay";
            case SHOP :
                return "Shop";
            case TITLE_SHOP :
                return "GalleryShop";
            case TITLE_SETTING :
                return "HomeSettings";
            case TITLE_NO_AD :
                return "NoAd";
        }

        // TOTAL_COUNT, TITLE_MOLDIV and the content constants return null, so callers must check
        // before logging.
        return null;
    }

    /**
     * <p>홈 타이틀 영역 높이 Getter</p>
     */
    public static int getHomeTitleHeight() {

        // Pixel height from getPxInt(52) on tablets and getPxInt(40) otherwise.
        if (GlobalDevice.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(52);
        } else {
            return GlobalResource.getPxInt(40);
        }
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * <p>애니메이션 패턴 인덱스 키 반환</p>
     */
    public String getAnimationDrawablePatternIndexKey() {

        // Only VIDEO_LAB has a key, joining the app version name with its localized title: version
        // V and title T give HomeMenu-IconPattern-V-T, so the key differs across app versions and
        // languages.
        String appPackageVersionName = GlobalFeature.getAppPackageVersionName();

        switch (this) {
            case VIDEO_LAB :
                return String.format("HomeMenu-IconPattern-%1$s-%2$s", appPackageVersionName, VIDEO_LAB.asString());
        }

        return "";
    }

    /**
     * <p>애니매이션 패턴 갯수</p>
     */
    public int getDrawableTotalPatternCount() {


        // Pairs with the key above: VIDEO_LAB has 5 patterns, every other constant 0.
        switch (this) {
            case VIDEO_LAB :
                return 5;
        }


        return 0;
    }

}
