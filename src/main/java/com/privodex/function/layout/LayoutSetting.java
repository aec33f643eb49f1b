package com.privodex.function.layout;

/**
 * Asset folders are relative to the assets root. limitPixelsCount is 1024 * 1024 * 16 = 16,777,216
 * pixels.
 */
public class LayoutSetting {

    /** 에셋 컬렉션 프레임 패스 */
    public static String collectionAssetPath = "layout/magazine/thumb";

    /** 에셋 썸네일 패스 */
    public static String thumbnailAssetPath = "layout/magazine/thumb";

    /** 에셋 엘리먼트 패스 */
    public static String elementAssetPath = "layout/magazine/resource";

    /** 에셋 어태치먼트 패스 */
    public static String attachmentAssetPath = "layout/magazine/resource";

    /** 최대 픽셀 수 */
    public static int limitPixelsCount = 1024 * 1024 * 16;

}
