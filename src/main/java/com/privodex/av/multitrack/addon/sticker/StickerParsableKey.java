/*
 * Enumerates the option keys used for sticker data, each mapped to the dash-separated attribute
 * string that appears in parsed maps and written tags. toString returns that string, so
 * StickerAddon's containsKey and getObject look keys up by it rather than by the constant name.
 */
package com.privodex.av.multitrack.addon.sticker;

public enum StickerParsableKey {
        LAYER_TAG("layer-tag"),
        LAYER_PRIORITY("layer-priority"),
        NAME("name"),
        BLEND_MODE("blend-mode"),
        COLOR_TYPE("color-type"),
        COLOR_CHANGE("color-change"),
        DEFAULT_COLOR("default-color"),
        HUE("hue"),
        COLOR("color"),
        BACKGROUND_COLOR("background-color"),
        ALPHA_ENABLED("alpha-enabled"),
        TRANSFORM("transform"),
        SIZE("size"),
        RATIO("ratio"),
        FLIP("flip"),
        ASSET_TYPE("asset-type"),
        SPEED("speed"),
        SPEED_RATE("speed-rate"),
        OPACITY("opacity"),
        ANIMATE_ENABLED("animate-enabled"),
        ANIMATION_IN("animation-in"),
        ANIMATION_OUT("animation-out"),
        SOURCE_NAME("source-name"),
        SOURCE_PATH("source-path"),
        SOURCE_COUNT("source-count"),
        LOOP_TYPE("loop-type"),
        LOOP_RANGE("loop-range"),
        INTRO_RANGE("intro-range"),
        OUTRO_RANGE("outro-range"),
        REPRESENT_RANGE("represent-range"),
        /**
         * The image keys break the dash style: IMAGE_PATH maps to "path" and IMAGE_FILE_NAME uses
         * an underscore in "file_name".
         */
        IMAGE_PATH("path"),
        IMAGE_URL("url"),
        IMAGE_FILE_NAME("file_name"),
        THUMB_FILE_NAME("thumb-file-name"),
        SRC_NAME("src-name"),
        SRC_SUB_PATH("src-sub-path"),
        SRC_TOTAL_COUNT("src-total-count"),
        COVER_NAME("cover-name"),
        THUMB_NAME("thumb-name"),
        THUMB_COUNT("thumb-count"),
        THUMB_PREFFERED_FPS("thumb-preffered-fps"),
        THUMB_COVER_INDEX("thumb-cover-index"),
        THUMB_COVER_PATH("thumb-cover-path"),
        THUMB_SUB_PATH("thumb-sub-path"),
        SUPPORT_ALPHA("support-alpha"),
        PREMIUM("premium"),
        TOTAL_COUNT("total-count"),
        TYPE("type");

    private String value;

    private StickerParsableKey(String keyString) {
        this.value = keyString;
    }

    /**
     * Overrides the default, so BLEND_MODE prints as "blend-mode"; name() still returns the
     * constant name.
     */
    @Override
    public String toString() {
        return value;
    }

}
