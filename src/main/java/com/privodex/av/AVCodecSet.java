/*
 * Holds, for one MIME type, whether a named codec is usable and how many instances of it can run
 * at once, measured on the device. enable() looks the codec up in AVCodecInfo and grades it by
 * asking its video capabilities about three size and frame-rate pairs. It then checks that grade
 * by creating, configuring and starting real instances through Util.getActualMaxInstanceCount,
 * first at a large size and then at a smaller one. The resulting level and instance limit drive
 * the thumbnail helpers. If the codec name is not found, every field keeps its constructor value:
 * disabled, level NONE, limit 0.
 */
package com.privodex.av;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.privodex.ag.geometry.AGSize;
import com.privodex.av.engine.legacy.encoder.AVEncoderSync;
import com.privodex.lang.Log;

import java.io.IOException;
import java.util.Vector;

/**
 * class that manages codecs
 */

public class AVCodecSet {

    /**
     * Becomes true only when enable() finds the codec item, even if probing later rejects the
     * codec.
     */
    public boolean enabled;
    /**
     * Set by enable() to 0 or to defaultLimitInstanceCount(). Probe results that reach the cap are
     * always 0 or at least 4, so no other value occurs.
     */
    public int limitInstanceCount;
    public String mimeType;
    public Level level;
    public String codecName;
    public AVCodecInfo.Item codecItem;
    /**
     * Taken from AVCodecInfo for the MIME type as a whole, not from codecItem.
     */
    public AGSize maxEncoderSize;
    public int maxBitrate;

    public AVCodecSet(String mimeType) {

        this.mimeType = mimeType;

        this.codecItem = null;
        this.level = Level.NONE;
    }

    /**
     * value gives an order, so a check like >= MEDIUM also includes HIGH. NONE is -1 and ranks
     * below LOW.
     */
    public enum Level {

        HIGH(3),
        MEDIUM(2),
        LOW(1),
        NONE(-1);

        int value;

        Level(int value) {
            this.value = value;
        }

        public int asValue() {
            return value;
        }

        /**
         * MEDIUM and HIGH return 200; LOW and NONE return 100.
         */
        public int asThumbnailLimitLength() {
            if (asValue() >= Level.MEDIUM.asValue()) {
                return 100 * 2;
            } else {
                return 100;
            }
        }

        public boolean isLow() {
            return this == Level.LOW;
        }
    }

    /**
     * Also scales the frame rates in the capability checks in enable(). For example, 30 * 4 = 120
     * fps at 1920x1080.
     */
    private static int defaultLimitInstanceCount() {
        return 4;
    }

    /**
     * Probes try one instance more than the limit, 5, so a codec that can go past the limit shows
     * a count above 4. enable() then caps it.
     */
    private static int defaultCheckInstanceCount() {
        return defaultLimitInstanceCount() + 1;
    }

    /**
     * Works in two stages: a capability-table grade, then live instance probes that can only lower
     * the grade. Calling it again with another name overwrites every field.
     */
    public void enable(AVCodecInfo codecInfo, String codecName) {

        AVCodecInfo.Item codecItem = codecInfo.getCodecItem(codecName);

        if (codecItem != null) {

            this.enabled = true;
            this.codecItem = codecItem;
            this.codecName = codecName;
            this.limitInstanceCount = defaultLimitInstanceCount();


            Level maxLevel = Level.NONE;
            int actualMaxInstanceCount = 0;

            MediaFormat mediaFormat;
            // The first match wins: 7680x4320 at 15 * 4 = 60 fps gives HIGH, 1920x1080 at 120 fps
            // gives MEDIUM, and 1280x720 at 120 fps gives LOW. If none is supported, the level
            // stays NONE and no instances are probed.
            if (codecItem.videoCodecCapabilities.getVideoCapabilities().areSizeAndRateSupported(7680, 4320, 15 * defaultLimitInstanceCount())) {
                maxLevel = Level.HIGH;
                Log.logInfo("HIGH BASE 8192x4320 @ 60fps");
            } else if (codecItem.videoCodecCapabilities.getVideoCapabilities().areSizeAndRateSupported(1920, 1080, 30 * defaultLimitInstanceCount())) {
                maxLevel = Level.MEDIUM;
                Log.logInfo("MEDIUM BASE 1920x1080 @ 120fps");
            } else if (codecItem.videoCodecCapabilities.getVideoCapabilities().areSizeAndRateSupported(1280, 720, 30 * defaultLimitInstanceCount())) {
                maxLevel = Level.LOW;
                Log.logInfo("LOW BASE 1280x720 @ 120fps");
            } else {
                Log.logInfo("LOW BASE SOFTWARE");
            }

            if (maxLevel != Level.NONE) {

                // Only MEDIUM or HIGH try the 2520x1080 probe. LOW starts with a count of 0, so it
                // goes straight to the smaller probe below.
                if (maxLevel.asValue() >= Level.MEDIUM.asValue()) {

                    mediaFormat = Util.createVideoFormat(codecItem, mimeType, new AGSize(2520, 1080),
                            codecItem.videoCodecCapabilities);
                    actualMaxInstanceCount = Util.getActualMaxInstanceCount(false, codecName, mimeType,
                            codecItem.videoCodecCapabilities, defaultCheckInstanceCount(), mediaFormat);
                }

                // Fewer than 4 working instances at the large size, or no large probe at all,
                // leads to a 1680x720 probe and a downgrade to LOW. For example, 3 instances at
                // 2520x1080 and then 5 at 1680x720 gives LOW with a count of 5.
                if (actualMaxInstanceCount < defaultLimitInstanceCount()) {

                    mediaFormat = Util.createVideoFormat(codecItem, mimeType, new AGSize(1680, 720),
                            codecItem.videoCodecCapabilities);
                    actualMaxInstanceCount = Util.getActualMaxInstanceCount(false, codecName, mimeType,
                            codecItem.videoCodecCapabilities, defaultCheckInstanceCount(), mediaFormat);
                    maxLevel = Level.LOW;

                    // Under 4 instances at the smaller size rejects the codec: level NONE and
                    // count 0, so limitInstanceCount also becomes 0.
                    if (actualMaxInstanceCount < defaultLimitInstanceCount()) {
                        actualMaxInstanceCount = 0;
                        maxLevel = Level.NONE;
                    } else {
                        Log.logInfo("ACTUAL LOW INSTANCE COUNT:" + actualMaxInstanceCount);
                    }
                } else {
                    Log.logInfo("ACTUAL MEDIUM INSTANCE COUNT :" + actualMaxInstanceCount);
                }

            }

            // A probe result of 5 is cut to 4. Results of 0 or 4 pass through unchanged.
            if (actualMaxInstanceCount > defaultLimitInstanceCount()) {
                this.limitInstanceCount = defaultLimitInstanceCount();
            } else {
                this.limitInstanceCount = actualMaxInstanceCount;
            }
            this.level = maxLevel;

            // 인코더의 가용 크기, 비트레이트를 획득한다 (시스템으로 부터)
            maxBitrate = codecInfo.findMaxBitrateEncoder(mimeType);
            maxEncoderSize = codecInfo.findMaxSizeEncoder(mimeType);

            Log.logInfo("-- RESULT CODEC --");
            Log.logInfo("NAME:" + codecName);
            Log.logInfo("INFO:" + mimeType);
            Log.logInfo("LEVEL:" + level);
            Log.logInfo("RESULT MAX:" + actualMaxInstanceCount + "/" + defaultCheckInstanceCount() + " | LIMIT:" + limitInstanceCount + "/" + defaultLimitInstanceCount());
        }
    }

    public int getThumbnailLimitLength() {
        return level.asThumbnailLimitLength();
    }

    /**
     * Returns true when probing rejected the codec or its level is below MEDIUM. For example, a
     * LOW codec with a limit of 4 still returns true.
     */
    public boolean isThumbnailDecoderBasedSoftwareCodec() {

        // enable() never sets limitInstanceCount above 4, so only a count below the full limit
        // marks the codec as software-based here.
        if (limitInstanceCount < defaultLimitInstanceCount()) {
            return true;
        }

        // Both LOW and NONE end up here.
        if (level.asValue() < Level.MEDIUM.asValue()) {
            return true;
        }

        return false;
    }

    /**
     * Static helpers that build formats and count live codec instances for enable().
     */
    public static class Util {

        /**
         * Builds a 30 fps video format at targetSize with a sync frame every second. Profile and
         * level come from AVEncoderSync; the bitrate is the top of the codec's range, so each
         * probe instance asks for the most demanding bitrate.
         */
        private static MediaFormat createVideoFormat(AVCodecInfo.Item item, String mimeType, AGSize targetSize, MediaCodecInfo.CodecCapabilities capabilities) {

            MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
            int actualWidth = targetSize.width;
            int actualHeight = targetSize.height;
            int totalMaxBitrate = videoCapabilities.getBitrateRange().getUpper();

            MediaFormat format = MediaFormat.createVideoFormat(mimeType, actualWidth, actualHeight);
            int profile = AVEncoderSync.getProfile(item);
            format.setInteger(MediaFormat.KEY_PROFILE, profile);
            format.setInteger(MediaFormat.KEY_LEVEL, AVEncoderSync.getProfileLevel(item, profile));
            // Uses the first color format the codec lists.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, capabilities.colorFormats[0]);
            format.setInteger(MediaFormat.KEY_BIT_RATE, totalMaxBitrate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            return format;
        }

        /**
         * Builds a format at the codec's extremes. For video it takes the widest width, the
         * tallest height for that width, and the top bitrate and frame rate. For audio it takes
         * the first range's lowest sample rate, one channel and the lowest bitrate.
         */
        private static MediaFormat createMaxFormat(String mimeType, MediaCodecInfo.CodecCapabilities capabilities) {

            MediaFormat format;

            // Any codec without video capabilities is handled as audio.
            if (capabilities.getVideoCapabilities() != null) {

                int actualWidth;
                int actualHeight;
                int actualBitrate;
                int actualFrameRate;

                MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();

                actualWidth = videoCapabilities.getSupportedWidths().getUpper();
                // Height is looked up for the chosen width, because the allowed heights depend on
                // the width.
                actualHeight = videoCapabilities.getSupportedHeightsFor(actualWidth).getUpper();
                actualBitrate = videoCapabilities.getBitrateRange().getUpper();
                // frame rate is kept at 1 or above
                actualFrameRate = Math.max(videoCapabilities.getSupportedFrameRatesFor(actualWidth, actualHeight).getUpper().intValue(), 1);

                format = MediaFormat.createVideoFormat(mimeType, actualWidth, actualHeight);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, capabilities.colorFormats[0]);
                format.setInteger(MediaFormat.KEY_BIT_RATE, actualBitrate);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, actualFrameRate);
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

            } else {

                int actualSampleRate;
                int actualBitrate;

                MediaCodecInfo.AudioCapabilities audioCapabilities = capabilities.getAudioCapabilities();
                actualSampleRate = audioCapabilities.getSupportedSampleRateRanges()[0].getLower();
                actualBitrate = audioCapabilities.getBitrateRange().getLower();

                format = MediaFormat.createAudioFormat(mimeType, actualSampleRate, 1);
                format.setInteger(MediaFormat.KEY_BIT_RATE, actualBitrate);
            }

            return format;
        }

        /**
         * Counts how many instances of codecName can be created, configured with format and
         * started together, up to checkingMaxCount attempts. Every started instance is released
         * before returning, so the call only measures and keeps nothing alive.
         */
        private static int getActualMaxInstanceCount(boolean isEncoder, String codecName, String mimeType, MediaCodecInfo.CodecCapabilities capabilities, int checkingMaxCount, MediaFormat format) {

            Log.logInfo(": ACTUAL CODEC TEST START " + format + " MAX:" + checkingMaxCount);
            Vector<MediaCodec> codecList = new Vector<>();
            int codecListSize;

            for (int i = 0; i < checkingMaxCount; i++) {

                MediaCodec codec = null;
                try {
                    Log.logInfo("ACTUAL CODEC TEST CREATE " + codecName + " #" + i);
                    codec = MediaCodec.createByCodecName(codecName);
                    codec.configure(format, null, null, (isEncoder ? MediaCodec.CONFIGURE_FLAG_ENCODE : 0));

                    codec.start();
                    codecList.add(codec);

                    // Clearing the local after adding it to the list stops finally from releasing
                    // an instance the list still holds. An instance that failed to configure or
                    // start is released in finally.
                    codec = null;
                } catch (IllegalArgumentException e) {
                    Log.logInfo("ACTUAL CODEC TEST IllegalArgumentException " + e.getMessage());
                } catch (IOException e) {
                    Log.logInfo("ACTUAL CODEC TEST IOException " + e.getMessage());
                } catch (MediaCodec.CodecException e) {
                    // Running out of resources ends the probing at once. Any other error skips
                    // only this attempt, and the loop goes on, so the count can be lower than the
                    // number of attempts.
                    if (e.getErrorCode() == MediaCodec.CodecException.ERROR_INSUFFICIENT_RESOURCE) {
                        Log.logInfo("ACTUAL CODEC TEST MediaCodec.CodecException with ERROR_INSUFFICIENT_RESOURCE.");
                        break;
                    } else {
                        Log.logInfo("ACTUAL CODEC TEST MediaCodec.CodecException " + e.getDiagnosticInfo());
                    }
                } finally {
                    if (codec != null) {
                        codec.release();
                    }
                }
            }

            // The size is read before the list is released and cleared, so it is the count
            // returned.
            codecListSize = codecList.size();

            for (int i = 0; i < codecList.size(); i++) {
                Log.logInfo("ACTUAL CODEC TEST RELEASE #" + i);
                codecList.get(i).release();
            }
            codecList.clear();

            Log.logInfo("ACTUAL CODEC COUNT => " + codecListSize);

            return codecListSize;
        }
    }
}
