/*
 * Static settings and helpers for timing, seeking, media-store entries for saved videos, and codec
 * quirks. Time is split into indexes of one thirtieth of a second: getTimeIndex divides by
 * defaultDivisorValue() and getTime multiplies back. getVideoValues builds the ContentValues for a
 * new video row. The Codec helpers flag codecs by profile level, codec type or device model, and
 * Status gives loading states a numeric order.
 */
package com.privodex.av;

import android.content.ContentValues;
import android.location.Location;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.provider.MediaStore;

import com.privodex.GlobalCodec;
import com.privodex.GlobalFeature;
import com.privodex.lang.time.Time;

/**
 * class containing various functions of av
 */

public class AVFeature {

    public enum Accuracy {

        MEDIUM, FINE;

        public boolean isFine() {
            return this == FINE;
        }
    }

    public static Accuracy defaultAccuracy() {
        return Accuracy.FINE;
    }

    public static double defaultStandardLength() {
        return 1080.0;
    }

    public static double defaultIndexCount() {
        return 30.0;
    }

    public static long defaultStandardValue() {
        return 1000L * 1000L;
    }

    public static long defaultFineAccuracyValue() {
        return 16666L;
    }

    /**
     * Equals 1,000,000 / 30 = 33333.33..., the width of one index.
     */
    public static double defaultDivisorValue() {
        return defaultStandardValue() / defaultIndexCount();
    }

    public static int getTimeIndex(Time time) {
        return (int) time.divideBy(defaultDivisorValue());
    }

    /**
     * Truncates the product, so index 3 gives (long)(3 * 33333.33...) = 99999 rather than 100000.
     */
    public static Time getTime(int index) {
        return Time.valueOf((long) (index * defaultDivisorValue()));
    }

    public static Time getImageClipMaximumDuration() {
        return new Time(10.0);
    }

    /**
     * With FINE, the default, seeks land on the sync sample at or before the target. MEDIUM uses
     * the closest sync sample instead.
     */
    public static int defaultSeekMode() {
        return defaultAccuracy() == Accuracy.FINE ?
                MediaExtractor.SEEK_TO_PREVIOUS_SYNC :
                MediaExtractor.SEEK_TO_CLOSEST_SYNC;
    }

    public static ContentValues getVideoValues(
            String generatingFileName, String defaultPathName, String generatingMimeType, String defaultFileName, Location location) {

        ContentValues values = new ContentValues();

        // The title drops only the last extension, so "a.b.mp4" becomes "a.b". A name without a
        // dot is used whole.
        int pos = generatingFileName.lastIndexOf(".");

        String title;
        if (pos != -1) {
            title = generatingFileName.substring(0, pos);
        } else {
            title = generatingFileName;
        }

        long currentSystemTimeInMilliseconds = System.currentTimeMillis();

        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Video.Media.MIME_TYPE, generatingMimeType);
        // DATE_ADDED and DATE_MODIFIED are stored in seconds, while DATE_TAKEN is in milliseconds.
        values.put(MediaStore.Video.Media.DATE_ADDED, currentSystemTimeInMilliseconds / 1000);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, currentSystemTimeInMilliseconds / 1000);
        values.put(MediaStore.Video.Media.DATE_TAKEN, currentSystemTimeInMilliseconds);

        // Latitude and longitude are written only when a location is given.
        if (location != null) {
            values.put(MediaStore.Video.Media.LATITUDE, location.getLatitude());
            values.put(MediaStore.Video.Media.LONGITUDE, location.getLongitude());
        }

        // defaultFileName is used as the folder under Movies/, not as a file name.
        values.put(MediaStore.Video.Media.RELATIVE_PATH,  "Movies/" + defaultFileName);
        return values;
    }

    public static final long MIN_FRAME = 28000L;

    public static class Codec {

        /**
         * Looks up the codec item by the codec's name and returns true when the first profile's
         * level is at least 2^17 = 131072. A null codec gives false.
         */
        public static boolean isWrongBitrate(android.media.MediaCodec mediaCodec) {

            if (mediaCodec != null) {
                try {
                    AVCodecInfo.Item codecItem = GlobalCodec.getCodecItem(mediaCodec.getName());

                    double actualProfileLevel = codecItem.profiles[0].level;
                    double targetProfileLevel = Math.pow(2, 17);

                    return actualProfileLevel >= targetProfileLevel;
                } catch (MediaCodec.CodecException e) {
                    e.printStackTrace();
                }
            }

            return false;
        }

        /**
         * Returns true for codecs of type C2_EXYNOS, or when the device model name equals one
         * exact string. A null codec gives false.
         */
        public static boolean isWrongInputBuffer(AVCodec codec) {

            if (codec != null) {
                return codec.getType() == AVCodec.Type.C2_EXYNOS ||
                        GlobalFeature.getSystemModelName().equals("sm-g998n");
            }

            return false;
        }
    }

    public enum Status {

        DEFAULT,
        LOADING,
        COMPLETED,
        FAILED,
        CANCELLED;

        /**
         * DEFAULT maps to -1 and LOADING to 0, so only COMPLETED, CANCELLED and FAILED count as
         * ended.
         */
        public boolean isEnded() {
            return asValue() >= 1;
        }

        /**
         * The numbers do not follow declaration order: CANCELLED is 2 and FAILED is 3.
         */
        public int asValue() {

            switch (this) {
                case LOADING:
                    return 0;
                case COMPLETED:
                    return 1;
                case CANCELLED:
                    return 2;
                case FAILED:
                    return 3;
            }

            return -1;
        }

    }
}
