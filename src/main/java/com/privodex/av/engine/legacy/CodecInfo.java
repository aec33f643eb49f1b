/*
 * Builds a snapshot of the device's regular codecs for AVC video. The constructor runs
 * checkProfileSupported, which turns each MediaCodecList entry handling the MIME type into a Codec
 * holding its size, bitrate, instance and frame-rate limits and its profile/level pairs with
 * readable names. The codecs array is the state they all share: checkProfileSupported replaces it,
 * and findMaxBitrateEncoder, findMaxSizeEncoder and toJson only read it. Because the constructor
 * fills the array first, those readers never see it unset.
 */
package com.privodex.av.engine.legacy;

import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Range;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privodex.ag.geometry.AGSize;

import java.util.ArrayList;

public class CodecInfo {

    /**
     * Holds encoders and decoders together, told apart only by isEncoder, and is replaced as a
     * whole on each checkProfileSupported call.
     */
    public Codec[] codecs;

    /**
     * An inner, non-static class, so each instance is tied to an enclosing CodecInfo. The numeric
     * fields hold only the upper ends of the ranges the platform reports.
     */
    public class Codec {
        public String codecName;
        public boolean isEncoder;
        public Profile[] profiles;
        public int maxWidth;
        public int maxHeight;
        public int maxBitrate;
        public int maxInstance;
        /**
         * Stays 0 when the codec rejects 1920x1080 or 1280x720, because the lookup's exception is
         * swallowed and nothing is assigned.
         */
        public double maxFps1080p;
        public double maxFps720p;
        public transient CodecCapabilities videoCodecCapabilities;
    }

    /**
     * One profile/level pair as the codec reported it. The name fields are null when the raw value
     * matches none of the constants below.
     */
    public class Profile {
        public int profile;
        public int level;
        public String profileName;
        public String levelName;
    }

    public CodecInfo() {
        checkProfileSupported(MediaFormat.MIMETYPE_VIDEO_AVC);
    }

    /**
     * Matches one exact AVC level constant. Levels are separate powers of two, so a combined value
     * finds no case: 512 gives "AVCLevel31", but 768 (256 + 512) gives null.
     */
    public static String getLevelString(int level) {
        String ret = "";

        switch (level) {
            case CodecProfileLevel.AVCLevel1:
                ret = "AVCLevel1"; // 1
                break;
            case CodecProfileLevel.AVCLevel1b:
                ret = "AVCLevel1b"; // 2
                break;
            case CodecProfileLevel.AVCLevel11:
                ret = "AVCLevel11"; // 4
                break;
            case CodecProfileLevel.AVCLevel12:
                ret = "AVCLevel12"; // 8
                break;
            case CodecProfileLevel.AVCLevel13:
                ret = "AVCLevel13"; // 16
                break;
            case CodecProfileLevel.AVCLevel2:
                ret = "AVCLevel2"; // 32
                break;
            case CodecProfileLevel.AVCLevel21:
                ret = "AVCLevel21"; // 64
                break;
            case CodecProfileLevel.AVCLevel22:
                ret = "AVCLevel22"; // 128
                break;
            case CodecProfileLevel.AVCLevel3:
                ret = "AVCLevel3"; // 256
                break;
            case CodecProfileLevel.AVCLevel31:
                ret = "AVCLevel31"; // 512
                break;
            case CodecProfileLevel.AVCLevel32:
                ret = "AVCLevel32"; // 1024
                break;
            case CodecProfileLevel.AVCLevel4:
                ret = "AVCLevel4"; // 2048
                break;
            case CodecProfileLevel.AVCLevel41:
                ret = "AVCLevel41"; // 4096
                break;
            case CodecProfileLevel.AVCLevel42:
                ret = "AVCLevel42"; // 8192
                break;
            case CodecProfileLevel.AVCLevel5:
                ret = "AVCLevel5"; // 16384
                break;
            case CodecProfileLevel.AVCLevel51:
                ret = "AVCLevel51"; // 32768
                break;
            case CodecProfileLevel.AVCLevel52:
                ret = "AVCLevel52"; // 65536
                break;
            case CodecProfileLevel.AVCLevel6:
                ret = "AVCLevel6"; // 131072
                break;
            case CodecProfileLevel.AVCLevel61:
                ret = "AVCLevel61"; // 262144
                break;
            case CodecProfileLevel.AVCLevel62:
                ret = "AVCLevel62"; // 524288
                break;
            default:
                ret = null;
        }

        return ret;
    }

    /**
     * Works like getLevelString, for profile constants: 8 gives "AVCProfileHigh", while 3 or any
     * unlisted value gives null.
     */
    public static String getProfileString(int profile) {
        String ret = "";

        switch (profile) {
            case CodecProfileLevel.AVCProfileBaseline:
                ret = "AVCProfileBaseline"; // 1
                break;
            case CodecProfileLevel.AVCProfileMain:
                ret = "AVCProfileMain"; // 2
                break;
            case CodecProfileLevel.AVCProfileExtended:
                ret = "AVCProfileExtended"; // 4
                break;
            case CodecProfileLevel.AVCProfileHigh:
                ret = "AVCProfileHigh"; // 8
                break;
            case CodecProfileLevel.AVCProfileHigh10:
                ret = "AVCProfileHigh10"; // 16
                break;
            case CodecProfileLevel.AVCProfileHigh422:
                ret = "AVCProfileHigh422"; // 32
                break;
            case CodecProfileLevel.AVCProfileHigh444:
                ret = "AVCProfileHigh444"; // 64
                break;
            case CodecProfileLevel.AVCProfileConstrainedBaseline:
                ret = "AVCProfileConstrainedBaseline"; // 65536
                break;
            case CodecProfileLevel.AVCProfileConstrainedHigh:
                ret = "AVCProfileConstrainedHigh"; // 524288
                break;
            default:
                ret = null;
        }

        return ret;
    }

    /**
     * Scans every codec, and every type each one supports, so a codec listing the MIME type adds
     * exactly one entry. It returns true whenever it completes, so the result carries no
     * information.
     */
    public boolean checkProfileSupported(String mimeType) {

        ArrayList<Codec> codecArrayList = new ArrayList<>();

        for (MediaCodecInfo codecInfo : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                // compareTo equal to 0 means an exact, case-sensitive match, so "VIDEO/AVC" would
                // not match "video/avc".
                if (types[j].compareTo(mimeType) == 0) {
                    Codec codec = new Codec();
                    codec.codecName = codecInfo.getName();
                    codec.isEncoder = codecInfo.isEncoder();
                    CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(types[j]);
                    codec.videoCodecCapabilities = codecCapabilities;
                    // The type matched a video MIME type, so getVideoCapabilities is expected to
                    // be present here.
                    codec.maxBitrate = codecCapabilities.getVideoCapabilities().getBitrateRange().getUpper();
                    codec.maxInstance = codecCapabilities.getMaxSupportedInstances();

                    Range<Integer> widths = codecCapabilities.getVideoCapabilities().getSupportedWidths();
                    Range<Integer> heights = codecCapabilities.getVideoCapabilities().getSupportedHeights();

                    codec.maxWidth = widths.getUpper();
                    codec.maxHeight = heights.getUpper();

                    // getSupportedFrameRatesFor throws for a size the codec cannot handle, so each
                    // size gets its own try. Otherwise a 1080p failure would also skip the 720p
                    // lookup.
                    try {
                        Range<Double> fps1080p = codecCapabilities.getVideoCapabilities().getSupportedFrameRatesFor(1920, 1080);
                        codec.maxFps1080p = fps1080p.getUpper();
                    } catch (Exception e) {
                        // size not supported by this codec
                    }

                    try {
                        Range<Double> fps720p = codecCapabilities.getVideoCapabilities().getSupportedFrameRatesFor(1280, 720);
                        codec.maxFps720p = fps720p.getUpper();
                    } catch (Exception e) {
                        // size not supported by this codec
                    }

                    ArrayList<Profile> profileArrayList = new ArrayList<>();
                    // Each reported pair becomes its own Profile, so one profile listed at several
                    // levels appears several times.
                    for (CodecProfileLevel profileLevel : codecCapabilities.profileLevels) {
                        Profile profile = new Profile();
                        profile.profile = profileLevel.profile;
                        profile.level = profileLevel.level;

                        profile.profileName = getProfileString(profile.profile);
                        profile.levelName = getLevelString(profile.level);

                        profileArrayList.add(profile);
                    }

                    codec.profiles = profileArrayList.toArray(new Profile[profileArrayList.size()]);

                    codecArrayList.add(codec);

                }

            }
        }

        // The array is replaced only after the full scan. When no codec matches, it becomes an
        // empty array, not null.
        codecs = codecArrayList.toArray(new Codec[codecArrayList.size()]);

        return true;
    }

    /**
     * Only encoders count, and the result starts at 0, so it stays 0 when no encoder was found.
     * Encoders at 20000000 and 40000000 give 40000000.
     */
    public int findMaxBitrateEncoder() {
        int bitrate = 0;

        for (Codec codec : codecs) {
            if (codec.isEncoder) {
                if (codec.maxBitrate > bitrate) {
                    bitrate = codec.maxBitrate;
                }
            }
        }

        return bitrate;
    }

    /**
     * Width and height are maximised separately, so they may come from different encoders:
     * 4096x2160 and 1920x4096 give 4096x4096.
     */
    public AGSize findMaxSizeEncoder() {
        int width = 0;
        int height = 0;

        for (Codec codec : codecs) {
            if (codec.isEncoder) {
                if (codec.maxWidth > width) {
                    width = codec.maxWidth;
                }
                if (codec.maxHeight > height) {
                    height = codec.maxHeight;
                }
            }
        }

        return new AGSize(width, height);
    }

    /**
     * Gson serialises every non-transient field, so videoCodecCapabilities is not written out.
     */
    public String toJson() {
        // Default Gson settings leave out null fields, so a Profile whose name lookup returned
        // null is written without that name.
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

}
