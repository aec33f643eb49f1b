/*
 * Works out device performance tiers, frame rates, target video and photo sizes and the codec file
 * type from stored preferences and the system memory level. Frame rate and quality are saved as
 * ints under fixed preference keys and turned back into GlobalFeature enums. getPerformanceType
 * maps GlobalFeature.systemMemory.level to HIGH, NORMAL or LOW, and each tier-dependent standard
 * value branches on that result. Quality sizes pass the chosen quality's video length into AGRatio
 * or AGSize helpers. The ratio overloads also pass a cap derived from the GL maximum texture
 * length.
 */
package com.privodex;

import com.privodex.ag.geometry.AGRatio;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;

public class GlobalFeatureAddPerformance extends GlobalFeatureAddDevice {

    /* Enums */
    public static final GlobalFeature.FrameRate getFrameRate() {
        // Reads the int stored under "GlobalFeature_FrameRate" and converts it with
        // FrameRate.from. What an unset key yields depends on GlobalPreferences.getInt and
        // FrameRate.from.
        return GlobalFeature.FrameRate.from(GlobalPreferences.getInt("GlobalFeature_FrameRate"));
    }

    public static void setFrameRate(GlobalFeature.FrameRate rate) {
        // Writes the enum's int form under the same key that getFrameRate reads, so the key
        // strings and the asInt/from pair must stay in step.
        GlobalPreferences.editPreferences((editor -> editor.putInt("GlobalFeature_FrameRate", rate.asInt())));
    }

    public static final GlobalFeature.PerformanceType getPerformanceType() {
        // A memory level of 7 or more gives HIGH, 3 up to below 7 gives NORMAL, and anything lower
        // gives LOW. For example, level 5 fails the first test and passes the second, so it is
        // NORMAL.
        if (GlobalFeature.systemMemory.level >= 7) return GlobalFeature.PerformanceType.HIGH;
        else if (GlobalFeature.systemMemory.level >= 3) return GlobalFeature.PerformanceType.NORMAL;
        else return GlobalFeature.PerformanceType.LOW;
    }

    /* Quality */
    public static final GlobalFeature.Quality getQuality() {
        return GlobalFeature.Quality.from(GlobalPreferences.getInt("GlobalFeature_Quality"));
    }

    public static void putQuality(GlobalFeature.Quality quality) {
        GlobalPreferences.editPreferences((editor -> editor.putInt("GlobalFeature_Quality", quality.asInt())));
    }

    /**
     * Reads the quality preference again on every call, so a putQuality takes effect immediately.
     */
    public static final int getQualityVideoLength() {
        return getQuality().asVideoLength();
    }

    public static final int getQualityLimitVideoLength() {
        // A fixed cap that both getQualityOriginSize overloads hand to AGSize.getOriginSize.
        return 8192;
    }

    public static final AGSize getQualityVideoSize(AGRatio ratio, GlobalFeature.Quality quality) {
        // The second argument is the quality's limit for the GL maximum texture length, so the
        // size stays within what the GPU can hold. The false flag is passed straight to
        // AGRatio.getSize.
        return ratio.getSize(quality.asVideoLength(),
                quality.asLimitLength(GlobalFeature.getGlMaximumTextureLength()),
                false);
    }

    public static final AGSize getQualityVideoSize(AGRatio ratio) {
        return ratio.getSize(getQuality().asVideoLength(),
                getQuality().asLimitLength(GlobalFeature.getGlMaximumTextureLength()),
                false);
    }

    public static final AGSize getQualityVideoSize(AGSize source, GlobalFeature.Quality quality) {
        // Unlike the ratio overloads, no texture-length limit is applied here; only the quality's
        // video length reaches getStandardSize.
        return AGSize.getStandardSize(source, quality.asVideoLength(), false);
    }

    public static final AGSize getQualityVideoSize(AGSize source) {
        return getQualityVideoSize(source, getQuality());
    }
    public static final AGSize getQualityOriginSize(AGSize originSize) {
        // First fits the source to the quality's video size, then gives the source, that result
        // and the 8192 cap to AGSize.getOriginSize.
        AGSize resultSize = getQualityVideoSize(originSize);
        return AGSize.getOriginSize(originSize, resultSize, getQualityLimitVideoLength());
    }

    public static final AGSize getQualityOriginSize(AGSize originSize, GlobalFeature.Quality quality) {
        AGSize resultSize = getQualityVideoSize(originSize, quality);
        return AGSize.getOriginSize(originSize, resultSize, getQualityLimitVideoLength());
    }

    /* Standards */
    public static final int getStandardRefreshFrameRate() {
        GlobalFeature.PerformanceType performanceType = getPerformanceType();

        // Screen refresh rate by tier: 120 for HIGH, 45 for NORMAL, 20 for LOW.
        if (performanceType == GlobalFeature.PerformanceType.HIGH) return 120;
        else if (performanceType == GlobalFeature.PerformanceType.NORMAL) return 45;
        else return 20;
    }

    public static final int getStandardVideoFrameRate() {
        GlobalFeature.PerformanceType performanceType = getPerformanceType();

        // Video frame rate by tier: 120, 30 or 15. NORMAL and LOW are lower here than the refresh
        // rates above.
        if (performanceType == GlobalFeature.PerformanceType.HIGH) return 120;
        else if (performanceType == GlobalFeature.PerformanceType.NORMAL) return 30;
        else return 15;
    }

    public static final float getStandardThreadSleepSeconds() {
        GlobalFeature.PerformanceType performanceType = getPerformanceType();

        // The 1f literal forces float division, giving about 0.0083 s for HIGH, 0.0167 s for
        // NORMAL and 0.033 s for LOW. With an int literal, 1 / 120 would be 0.
        if (performanceType == GlobalFeature.PerformanceType.HIGH) return 1f / 120;
        else if (performanceType == GlobalFeature.PerformanceType.NORMAL) return 1f / 60;
        else return 1f / 30;
    }

    public static final int getStandardVideoLength() {
        return 1080;
    }

    public static final int getStandardAddonVideoLength() {
        GlobalFeature.PerformanceType performanceType = getPerformanceType();

        // Tests LOW first, so HIGH and any other tier fall through to 1080.
        if (performanceType == GlobalFeature.PerformanceType.LOW) return 540;
        else if (performanceType == GlobalFeature.PerformanceType.NORMAL) return 720;
        else return 1080;

    }

    public static final double getStandardVideoScale(AGSize srcSize) {
        // Maps the shorter side of srcSize to 1080. For example, a 1920x720 source gives 1080 /
        // 720 = 1.5. The double casts avoid integer division, and a zero side yields Infinity
        // rather than an exception.
        return (double) getStandardVideoLength() / (double) Math.min(srcSize.width, srcSize.height);
    }

    public static final double getStandardAddonVideoScale(AGSizeF srcSize) {
        // Same rule with the tier's addon length. For example, on NORMAL a 1440x1080 source gives
        // 720 / 1080 ≈ 0.667.
        return (double) getStandardAddonVideoLength() / (double) Math.min(srcSize.width, srcSize.height);
    }

    public static final AGSizeF getStandardVideoScaledSize(AGSize standardSize, AGSize srcSize) {
        // The scale comes from srcSize but is applied to standardSize. For example, a 1280x720
        // source gives 1.5, so a 640x360 standardSize becomes 960x540.
        double scale = getStandardVideoScale(srcSize);
        return new AGSizeF((float) (standardSize.width * scale), (float) (standardSize.height * scale));
    }

    public static final AGSizeF getStandardAddonVideoScaledSize(AGSizeF standardSize, AGSizeF srcSize) {
        double scale = getStandardAddonVideoScale(srcSize);
        return new AGSizeF((float) (standardSize.width * scale), (float) (standardSize.height * scale));
    }

    public static final int getStandardPhotoLength() {
        return 1080;
    }

    public static final int getStandardProcessLength() {
        return 1080;
    }

    /* Codec */
    public static final String getCodecFileType() {
        // File type and extension are both "mov".
        return "mov";
    }

    public static final String getCodecFileExtension() {
        return "mov";
    }

}
