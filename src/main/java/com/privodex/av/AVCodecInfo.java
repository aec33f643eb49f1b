/*
 * Lists the device's regular video codecs for AVC, HEVC and VP9 and keeps, per MIME type, a list
 * of entries with each codec's name, encoder, hardware and vendor flags, bitrate, size limits,
 * frame rates and profile/level pairs. The constructor first looks for a vendor AVC codec to fix
 * the manufacturer, then fills the map through checkProfileSupported. The query methods only read
 * that map, except isSupportRatio, which stores the chosen hardware decoder in mCurrentMaxItem for
 * isSupportFPS to reuse. The map can be turned into JSON and saved as a text file in the shared
 * Documents collection of MediaStore.
 */
package com.privodex.av;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Range;

import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privodex.ag.geometry.AGSize;
import com.privodex.lang.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AVCodecInfo {

    /**
     * Built once when the class loads and shared by every scan in this class, so the constructor,
     * checkMimeTypeSupported and checkProfileSupported all walk the same codec list.
     */
    private static final MediaCodecList staticRegularMediaCodecs = new MediaCodecList(MediaCodecList.REGULAR_CODECS);

    /**
     * Set only by the constructor; stays UNKNOWN when no vendor codec listing video/avc gives a
     * known value.
     */
    public AVCodec.Manufacture mManufacture;
    /**
     * Null until isSupportRatio runs, which overwrites it on every call, null included; once set,
     * isSupportFPS uses it as is, whatever MIME type it is then given.
     */
    public Item mCurrentMaxItem = null;
    /**
     * Keyed by the exact MIME strings passed to checkProfileSupported; a key holds an empty list
     * when no codec lists that type.
     */
    public Map<String,List<Item>> mCodecMap = new HashMap<>();

    /**
     * One profile/level pair from a codec's capabilities; the names are null when the value is not
     * one of the AVC constants matched below.
     */
    public class Profile {
        public String profileName;
        public int profile;
        public String levelName;
        public int level;

        @Override
        public String toString() {
            return "Profile{" +
                    "profileName='" + profileName + '\'' +
                    ", profile=" + profile +
                    ", levelName='" + levelName + '\'' +
                    ", level=" + level +
                    '}';
        }
    }

    /**
     * One codec's entry for one MIME type, filled in checkProfileSupported; a codec that lists
     * several of the scanned types gets a separate entry under each.
     */
    public class Item {
        public String codecName;
        public String codecMimeType;
        public Profile[] profiles;
        public int maxBitrate;
        public int maxInstanceCount;
        public int maxWidth;
        public int maxHeight;
        /**
         * Stays 0.0 when the codec rejects the size in the frame-rate query, because that
         * exception is swallowed.
         */
        public double maxFps1080p;
        public double maxFps720p;
        public boolean isEncoder;
        public boolean isHardwareAccelerated;
        public boolean isVendor;

        public Range<Integer> bitrateRange;
        /**
         * Transient so Gson leaves it out of toJson; kept so isSupportRatio and isSupportFPS can
         * run further size and rate queries later.
         */
        public transient MediaCodecInfo.CodecCapabilities videoCodecCapabilities;

        public boolean isDecoderAndHardwareAccelerated() {
            return isHardwareAccelerated && !isEncoder;
        }

        public void logPerformance() {
            Log.logInfo(
                codecName + "(" + codecMimeType + ") = " +
                    "vendor:" + isVendor + ", " +
                    "hardware:" + isHardwareAccelerated + ", " +
                    "instance:" + maxInstanceCount
            );
        }

        @Override
        public String toString() {
            return "Item{" +
                    "codecName='" + codecName + '\'' +
                    ", codecMimeType='" + codecMimeType + '\'' +
                    ", profiles=" + Arrays.toString(profiles) +
                    ", maxBitrate=" + maxBitrate +
                    ", maxInstanceCount=" + maxInstanceCount +
                    ", maxWidth=" + maxWidth +
                    ", maxHeight=" + maxHeight +
                    ", maxFps1080p=" + maxFps1080p +
                    ", maxFps720p=" + maxFps720p +
                    ", isEncoder=" + isEncoder +
                    ", isHardwareAccelerated=" + isHardwareAccelerated +
                    ", isVendor=" + isVendor +
                    '}';
        }
    }
    
    /**
     * Width and height are maximised separately over all encoders, so the result can mix two
     * codecs: encoders of 4096x2176 and 1920x4096 give 4096x4096. No encoders gives 0x0; a MIME
     * type that was never scanned has no list, and the loop throws.
     */
    public AGSize findMaxSizeEncoder(String mimeType) {

        List<Item> itemList = mCodecMap.get(mimeType);
        int maxWidth = 0; int maxHeight = 0;

        for (Item item : itemList) {
            if (item.isEncoder) {
                maxWidth = Math.max(item.maxWidth, maxWidth);
                maxHeight = Math.max(item.maxHeight, maxHeight);
            }
        }

        return new AGSize(maxWidth, maxHeight);
    }

    /**
     * Shorthand that counts encoders only.
     */
    public int findMaxBitrateEncoder(String mimeType) {
        return findMaxBitrateEncoder(mimeType, true);
    }

    public int findMaxBitrateEncoder(String mimeType, boolean isEncoder) {

        List<Item> itemList = mCodecMap.get(mimeType);
        // Stays 0 when no codec of the requested direction is listed; as above, the MIME type must
        // already be a key in the map.
        int maxBitrate = 0;

        for (Item item : itemList) {

            // With isEncoder false only decoders count, and with true only encoders. The
            // one-argument overload passes true, so it returns the highest encoder bitrate.
            if (!isEncoder && !item.isEncoder) {
                maxBitrate = Math.max(item.maxBitrate, maxBitrate);
            }
            else if (isEncoder && item.isEncoder) {
                maxBitrate = Math.max(item.maxBitrate, maxBitrate);
            }
        }

        return maxBitrate;
    }

    /**
     * Static helpers that classify codecs; from API 29 they ask the platform directly, and below
     * it they judge by the lower-cased codec name.
     */
    public static class MediaCodecUtil {

        /**
         * Scans the shared list and returns true at the first codec whose direction equals
         * findEncoder and that lists the type, compared without regard to case.
         */
        public static boolean checkMimeTypeSupported(boolean findEncoder, String mimeType) {
            MediaCodecList codecList = AVCodecInfo.staticRegularMediaCodecs;
            MediaCodecInfo[] codecInfos = codecList.getCodecInfos();
            for (MediaCodecInfo codecInfo : codecInfos) {
                if (findEncoder == codecInfo.isEncoder()) {

                    // findEncoder false = decoder
                    String[] types = codecInfo.getSupportedTypes();

                    for (String type : types) {
                        if (type.equalsIgnoreCase(mimeType)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        public static boolean hasDecoderSupported(String mimeType) {
            return checkMimeTypeSupported(false, mimeType);
        }

        public static boolean hasEncoderSupported(String mimeType) {
            return checkMimeTypeSupported(true, mimeType);
        }

        /**
         * Below API 29 the name decides. Lower-casing with Locale.US keeps the prefix checks
         * independent of the device locale. Because && binds tighter than ||, an omx.sec. name
         * counts only if it also contains .sw.. A null name becomes empty and so falls into the
         * last clause, giving true. For example "OMX.qcom.video.decoder.avc" matches nothing and
         * gives false, while "c2.android.avc.decoder" gives true.
         */
        public static boolean isSoftwareOnly(MediaCodecInfo codecInfo) {
            if (Util.SDK_INT >= Build.VERSION_CODES.Q) {
                return isSoftwareOnlyV29(codecInfo);
            }
            String codecName = codecInfo.getName();
            if (codecName == null) {
                codecName = "";
            }
            codecName = codecName.toLowerCase(Locale.US);
            // Checked first, because an arc. name would otherwise fall into the final "neither
            // omx. nor c2." clause and count as software.
            if (codecName.startsWith("arc.")) { // App Runtime for Chrome (ARC) codecs
                return false;
            } else if (codecName.startsWith("omx.google.")
                    || codecName.startsWith("omx.ffmpeg.")
                    || codecName.startsWith("omx.sec.") && codecName.contains(".sw.")
                    || codecName.equals("omx.qcom.video.decoder.hevcswvdec")
                    || codecName.startsWith("c2.android.")
                    || codecName.startsWith("c2.google.")
                    || (!codecName.startsWith("omx.") && !codecName.startsWith("c2."))) {
                // Codec that is known to be a vendor software-only implementation not yet in AOSP,
                // or a known AOSP/vendor implementation.
                return true;
            }
            return false;
        }

        public static boolean isSoftwareOnlyV29(MediaCodecInfo codecInfo) {
            return codecInfo.isSoftwareOnly();
        }

        /**
         * Below API 29 hardware means only "not software-only", so arc. codecs and unknown vendor
         * omx. or c2. names count as hardware.
         */
        public static boolean isHardwareAccelerated(MediaCodecInfo codecInfo) {
            if (Util.SDK_INT >= Build.VERSION_CODES.Q) {
                return isHardwareAcceleratedV29(codecInfo);
            }

            return !isSoftwareOnly(codecInfo);
        }

        public static boolean isHardwareAcceleratedV29(MediaCodecInfo codecInfo) {
            return codecInfo.isHardwareAccelerated();
        }


        /**
         * Below API 29 every name outside the three Google/AOSP prefixes counts as vendor, so
         * "omx.ffmpeg.h264.decoder" is vendor yet also software-only.
         */
        public static boolean isVendor(MediaCodecInfo codecInfo) {
            if (Util.SDK_INT >= Build.VERSION_CODES.Q) {
                return isVendorV29(codecInfo);
            }

            // Google/AOSP codecs are not vendor codecs
            String codecName = codecInfo.getName();
            if (codecName == null) {
                codecName = "";
            }
            codecName = codecName.toLowerCase(Locale.US);
            if (codecName.startsWith("omx.google.")
                    || codecName.startsWith("c2.android.")
                    || codecName.startsWith("c2.google.")) { return false; }

            return true;
        }

        public static boolean isVendorV29(MediaCodecInfo codecInfo) {
            return codecInfo.isVendor();
        }
    }

    /**
     * Stops at the first vendor codec that lists video/avc and whose name maps to a manufacturer
     * other than UNKNOWN, in the order getCodecInfos returns. The type test is exact and
     * case-sensitive.
     */
    public AVCodecInfo() {
        MediaCodecInfo[] mediaCodecInfoList = staticRegularMediaCodecs.getCodecInfos();
        AVCodec.Manufacture manufacture = AVCodec.Manufacture.UNKNOWN;
        for (MediaCodecInfo codecInfo : mediaCodecInfoList) {

            String[] supportedTypes = codecInfo.getSupportedTypes();

            for (int j = 0; j < supportedTypes.length; ++j) {

                if (supportedTypes[j].compareTo("video/avc") == 0) {
                    if (MediaCodecUtil.isVendor(codecInfo)) {
                        manufacture = AVCodec.Manufacture.valueFrom(codecInfo.getName());
                    }
                }

                // Leaves the type loop as soon as a manufacturer is found; the outer check below
                // then leaves the codec loop too.
                if (manufacture != AVCodec.Manufacture.UNKNOWN) {
                    break;
                }
            }

            if (manufacture != AVCodec.Manufacture.UNKNOWN) {
                break;
            }
        }
        mManufacture = manufacture;

        // Each call builds a fresh list and replaces the entry for its type, so calling one again
        // later rescans the codecs instead of adding duplicates.
        checkProfileSupported(MediaFormat.MIMETYPE_VIDEO_AVC);
        checkProfileSupported(MediaFormat.MIMETYPE_VIDEO_HEVC);
        checkProfileSupported(MediaFormat.MIMETYPE_VIDEO_VP9);
    }

    /**
     * For an unknown type it hands back a new empty list that is not stored, so adding to it
     * leaves the map unchanged.
     */
    public List<Item> getCodecInfo(String mimeType) {
        if (mCodecMap.containsKey(mimeType)) {
            return mCodecMap.get(mimeType);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Returns the first match in HashMap iteration order, so a codec listed under several types
     * may come back as any of its entries; null when no name matches, ignoring case.
     */
    public Item getCodecItem(String codecName) {
        for (String mimeType : mCodecMap.keySet()) {
            for (Item item : mCodecMap.get(mimeType)) {
                if (item.codecName.equalsIgnoreCase(codecName)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * With no stored decoder it first runs isSupportRatio and ignores its result. fps 0 means "any
     * rate" and passes once the range query succeeds. Any exception, such as no decoder being
     * chosen or the size being rejected, gives false. For a range of 0 to 60 at 1920x1080, fps 30
     * gives true and fps 120 false.
     */
    public boolean isSupportFPS(String mimeType, int width, int height, int fps) {
        if (mCurrentMaxItem == null) {
            isSupportRatio(mimeType, width, height);
        }

        try {
            Range<Double> franeRange = this.mCurrentMaxItem.videoCodecCapabilities.getVideoCapabilities().getSupportedFrameRatesFor(width, height);
            Log.logInfo("isSupportFPS  video:" + fps + " codec:" + franeRange.getLower().intValue() + "~" + franeRange.getUpper().intValue());
            return fps == 0 || franeRange.contains((double)fps);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Among hardware decoders it keeps the widest one, starting the maximum at the requested
     * width, so only decoders at least that wide can be chosen; on equal widths the later one
     * wins. For width 3840, decoders of 4096 and 1920 pick the 4096 one. For width 8192 with 4096
     * decoders none is chosen, the stored item becomes null, the height query throws and the
     * result is false.
     */
    public boolean isSupportRatio(String mimeType, int width, int height) {
        try {
            int maxWidth = width;
            Item maxItem = null;
            for (Item item : mCodecMap.get(mimeType)) {
                if (!item.isEncoder && item.isHardwareAccelerated) {
                    maxWidth = Math.max(item.maxWidth, maxWidth);
                    if (item.maxWidth == maxWidth) {
                        maxItem = item;
                    }
                }
            }
            this.mCurrentMaxItem = maxItem;

            // getSupportedHeightsFor throws when the width itself is unsupported; the catch below
            // turns that into false.
            Range<Integer> heightRange = this.mCurrentMaxItem.videoCodecCapabilities.getVideoCapabilities().getSupportedHeightsFor(width);
            if (heightRange.contains(height)) {
                return true;
            }
        } catch (Exception e) {
            //Avoid the unsupported codec
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Collects every codec, encoder or decoder, whose listed type equals mimeType exactly and
     * case-sensitively, then replaces the map entry with that list. It returns true in every case
     * that finishes. It reads video capabilities, so it is meant for video types only.
     */
    public boolean checkProfileSupported(String mimeType) {

        List<Item> infoList = new ArrayList<>();

        MediaCodecInfo[] mediaCodecInfoList = AVCodecInfo.staticRegularMediaCodecs.getCodecInfos();
        for (MediaCodecInfo codecInfo : mediaCodecInfoList) {

            String[] supportedTypes = codecInfo.getSupportedTypes();

            for (int j = 0; j < supportedTypes.length; ++j) {

                if (supportedTypes[j].compareTo(mimeType) == 0) {

                    Item item = new Item();
                    item.codecName = codecInfo.getName();
                    item.isHardwareAccelerated = MediaCodecUtil.isHardwareAccelerated(codecInfo);
                    item.isVendor = MediaCodecUtil.isVendor(codecInfo);
                    item.isEncoder = codecInfo.isEncoder();

                    MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(supportedTypes[j]);
                    item.videoCodecCapabilities = codecCapabilities;

                    Range<Integer> bitrateRange = codecCapabilities.getVideoCapabilities().getBitrateRange();
                    // The upper end of the bitrate range becomes the single figure used by
                    // findMaxBitrateEncoder.
                    item.maxBitrate = bitrateRange.getUpper();
                    item.bitrateRange = bitrateRange;

                    item.maxInstanceCount = codecCapabilities.getMaxSupportedInstances();

                    Range<Integer> widthRange = codecCapabilities.getVideoCapabilities().getSupportedWidths();
                    Range<Integer> heightRange = codecCapabilities.getVideoCapabilities().getSupportedHeights();
                    // These are the overall upper limits and need not be reachable together;
                    // findMaxSizeEncoder reads these fields.
                    item.maxWidth = widthRange.getUpper();
                    item.maxHeight = heightRange.getUpper();

                    // The query throws when the codec cannot handle that size; the field then
                    // keeps its default of 0.0.
                    try {
                        item.maxFps1080p = codecCapabilities.getVideoCapabilities().getSupportedFrameRatesFor(1920, 1080).getUpper();
                    } catch (Exception e) {
                    }

                    try {
                        item.maxFps720p = codecCapabilities.getVideoCapabilities().getSupportedFrameRatesFor(1280, 720).getUpper();
                    } catch (Exception e) {
                    }

                    List<Profile> profileList = new ArrayList<>();
                    for (MediaCodecInfo.CodecProfileLevel profileAndLevel : codecCapabilities.profileLevels) {
                        Profile profile = new Profile();
                        profile.profile = profileAndLevel.profile;
                        profile.level = profileAndLevel.level;
                        // Names come from AVC tables only, so for HEVC or VP9 values the name is
                        // null unless the integer happens to equal an AVC constant.
                        profile.profileName = getProfileString(profile.profile);
                        profile.levelName = getLevelString(profile.level);
                        profileList.add(profile);
                    }
                    item.profiles = profileList.toArray(new Profile[profileList.size()]);

                    infoList.add(item);
                }
            }
        }

        mCodecMap.put(mimeType, infoList);

        return true;
    }

    /**
     * Writes one info line per stored entry, grouped by MIME type in map order.
     */
    public void logPerformance() {

        for (String mimeType : mCodecMap.keySet()) {
            for (Item item : mCodecMap.get(mimeType)) {
                item.logPerformance();
            }
        }
    }

    public String toJson() {
        // Serializes every public non-transient field, including mManufacture, mCurrentMaxItem and
        // the whole codec map.
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

    /**
     * Inserts a new MediaStore row named codecInfo.txt under Documents and writes the JSON into it
     * using the platform default charset. The RELATIVE_PATH column exists from API 29. Only
     * IOException is caught.
     */
    public void writeFile(Context context) {
        try {

            // save off into file
            String displayName = "codecInfo.txt";

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_DOCUMENTS);

            ContentResolver resolver = context.getContentResolver();
            Uri collection = MediaStore.Files.getContentUri("external");
            Uri uri = resolver.insert(collection, values);

            // The Uri comes from the insert above, so each call makes a new document rather than
            // writing over an existing one.
            OutputStream out = context.getContentResolver().openOutputStream(uri);
            out.write(toJson().getBytes());
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks through the rows in Documents/ and writes the file only when none is named
     * codecInfo.txt, so a file already there is kept as it is. The trailing slash in the argument
     * matches the way MediaStore stores relative paths.
     */
    public void export(Context context) {

        ContentResolver contentResolver = context.getContentResolver();
        Uri collection = MediaStore.Files.getContentUri("external");

        String selection = MediaStore.Files.FileColumns.RELATIVE_PATH + "=?";
        String[] selectionArgs = new String[]{Environment.DIRECTORY_DOCUMENTS + "/"};

        Cursor rs = contentResolver.query(collection, null, selection, selectionArgs, null);
        if (rs.getCount() == 0) {
            // No files
            writeFile(context);
        } else {
            // Files are available, check availability of our file
            Uri file = null; // Uri to the JSON file

            while (rs.moveToNext()) {
                // check for file name
                if (rs.getString(rs.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME)).equals("codecInfo.txt")) {
                    // It exists
                    long itemId = rs.getLong(rs.getColumnIndex(MediaStore.Files.FileColumns._ID));
                    // The found Uri is only used as a flag to skip writing; it is not read from or
                    // written to.
                    file = ContentUris.withAppendedId(collection, itemId);
                    break;
                }
            }

            if (file == null) {
                // Need to write
                writeFile(context);
            }

        }
        // Closed on both branches; writeFile runs before this, while the cursor is still open.
        rs.close();
    }

    public AVCodec.Manufacture getManufacture() {
        return mManufacture;
    }

    /**
     * Maps only the AVC profile constants to their names and returns null for any other value.
     */
    public static String getProfileString(int profile) {

        String profileName;
        switch(profile) {
            case MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline:
                profileName = "AVCProfileBaseline";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCProfileMain:
                profileName = "AVCProfileMain";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCProfileExtended:
                profileName = "AVCProfileExtended";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh:
                profileName = "AVCProfileHigh";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh10:
                profileName = "AVCProfileHigh10";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh422:
                profileName = "AVCProfileHigh422";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh444:
                profileName = "AVCProfileHigh444";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCProfileConstrainedBaseline:
                profileName = "AVCProfileConstrainedBaseline";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCProfileConstrainedHigh:
                profileName = "AVCProfileConstrainedHigh";
                break;
            default: profileName = null;
        }

        return profileName;
    }

    /**
     * Maps only the AVC level constants to their names and returns null for any other value.
     */
    public static String getLevelString(int level) {

        String levelName;
        switch(level) {
            case MediaCodecInfo.CodecProfileLevel.AVCLevel1:
                levelName = "AVCLevel1";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel1b:
                levelName = "AVCLevel1b";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel11:
                levelName = "AVCLevel11";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel12:
                levelName = "AVCLevel12";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel13:
                levelName = "AVCLevel13";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel2:
                levelName = "AVCLevel2";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel21:
                levelName = "AVCLevel21";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel22:
                levelName = "AVCLevel22";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel3:
                levelName = "AVCLevel3";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel31:
                levelName = "AVCLevel31";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel32:
                levelName = "AVCLevel32";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel4:
                levelName = "AVCLevel4";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel41:
                levelName = "AVCLevel41";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel42:
                levelName = "AVCLevel42";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel5:
                levelName = "AVCLevel5";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel51:
                levelName = "AVCLevel51";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel52:
                levelName = "AVCLevel52";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel6:
                levelName = "AVCLevel6";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel61:
                levelName = "AVCLevel61";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel62:
                levelName = "AVCLevel62";
                break;
            default: levelName = null;
        }

        return levelName;
    }
}
