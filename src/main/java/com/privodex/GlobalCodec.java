/*
 * Keeps process-wide media codec state in static fields: device codec info, codec sets per MIME
 * type for H.264 and H.265, the shared video and audio encoders, and the AVCodec instances handed
 * out by createCodec. register must run before any lookup that reads staticCodecInfo or
 * staticSetMap; it builds them once and then enables each codec set on a background thread.
 * destroy releases the encoders and every tracked AVCodec and clears the registered flag so
 * register can rebuild. Other methods answer capability questions or pick a software decoder.
 */
package com.privodex;

import android.media.MediaCodec;

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.util.MimeTypes;
import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppThread;
import com.privodex.av.AVCodec;
import com.privodex.av.AVCodecInfo;
import com.privodex.av.AVCodecSet;
import com.privodex.av.AVCodecSetMap;
import com.privodex.av.asset.Asset;
import com.privodex.av.asset.AssetMimeTypeLoader;
import com.privodex.lang.Log;
import com.privodex.support.picker.PickerFeature;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GlobalCodec {

    /* Modifiable values */

    protected static ArrayList<AVCodec> staticUsingCodecs = new ArrayList<>();

    /* Common values */

    protected static MediaCodec staticVideoEncoder;
    /**
     * Stored by setVideoEncoder and setAudioEncoder; destroy releases each one and sets it back to
     * null.
     */
    protected static MediaCodec staticAudioEncoder;

    private static AVCodecInfo staticCodecInfo;

    protected static AVCodecSetMap staticSetMap;
    protected static AVCodecSet staticCodecSetForEncoder;

    /**
     * Keeps register from building twice; destroy sets it back to false.
     */
    protected static boolean staticRegistered;

    public static void clean() {

    }

    public static boolean containsCodecItem(final String codecName) {
        return getCodecInfo().getCodecItem(codecName) != null;
    }

    /**
     * Each codec created here joins staticUsingCodecs, so destroy or destroyCodec is what releases
     * it; maxInstanceCount appears only in the log line.
     */
    public static AVCodec createCodec(String mimeType, int maxInstanceCount) {
        AVCodec codec = new AVCodec(mimeType, false);
        staticUsingCodecs.add(codec);

        Log.logInfo("CODEC #" + maxInstanceCount + " USING SIZE #" + staticUsingCodecs.size());

        return codec;
    }

    public static MediaCodec createDecoderByType(
            String mimeType,
            boolean isUseSoftwareCodec)
            throws IOException
    {
        // Software path: ask MediaCodecUtil for the decoders of this type and take the preferred
        // software-only one; a query failure is printed and leaves softwareCodec null.
        String softwareCodec = null;
        if (isUseSoftwareCodec) {
            try {
                List<MediaCodecInfo> decoderInfos = MediaCodecUtil.getDecoderInfos(mimeType, false, false);
                softwareCodec = getPrimarySoftwareDecoderName(decoderInfos);
            } catch (MediaCodecUtil.DecoderQueryException e) {
                e.printStackTrace();
            }
        }

        if (softwareCodec != null) {
            // If the named software codec cannot be created, the IOException is swallowed and the
            // platform's default decoder for the type is created instead.
            try {
                return MediaCodec.createByCodecName(softwareCodec);
            } catch (IOException e) {
            }
        }

        return MediaCodec.createDecoderByType(mimeType);
    }

    public static AVCodec createThumbnailDecoder(String mimeType) {
        // Returns null when the type has no codec set or the set is not enabled. The returned
        // AVCodec is not added to staticUsingCodecs, so destroy does not release it and the caller
        // owns its release.
        AVCodecSet staticCodecSet = staticSetMap.get(mimeType);

        if ((staticCodecSet == null) || !staticCodecSet.enabled) {
            return null;
        }

        boolean isSoftwareCodec = staticCodecSet.isThumbnailDecoderBasedSoftwareCodec();

        return new AVCodec(mimeType, isSoftwareCodec);
    }

    /* Destroy */

    public static void destroy() {
        // Each release sits in its own try block, so one failing codec does not stop the rest;
        // every tracked codec is reset before releaseCodec.
        Log.logInfo("DESTROY GLOBAL CODEC");

        // video encoder
        if (staticVideoEncoder != null) {
            try {
                staticVideoEncoder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            staticVideoEncoder = null;
        }

        // audio encoder
        if (staticAudioEncoder != null) {
            try {
                staticAudioEncoder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            staticAudioEncoder = null;
        }

        for (AVCodec codec : staticUsingCodecs) {
            try {
                codec.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                codec.releaseCodec();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        staticUsingCodecs.clear();

        // Only the flag is reset; staticCodecInfo and staticSetMap are replaced on the next
        // register.
        staticRegistered = false;
    }

    public static boolean destroyCodec(AVCodec codec, int index) {
        // Accepts only codecs created through createCodec; for any other codec nothing is released
        // and false is returned.
        if (staticUsingCodecs.contains(codec)) {
            codec.reset();
            codec.releaseCodec();
            staticUsingCodecs.remove(codec);
        } else {
            return false;
        }

        return true;
    }

    public static int getAudioChannelCount() {
        return 2;
    }

    public static int getAudioDataLength() {
        // Example: 1024 samples times 2 channels gives 2048; the channelCount overload multiplies
        // that result again, so a count of 2 gives 4096.
        return getAudioSampleSize() * getAudioChannelCount();
    }

    public static int getAudioDataLength(int channelCount) {
        return (getAudioDataLength() * channelCount);
    }

    public static MediaCodec getAudioEncoder() {
        return staticAudioEncoder;
    }

    public static int getAudioLatencyTimeUs() {
        return 0;
    }

    public static int getAudioSampleRate() {
        return 44100;
    }

    public static int getAudioSampleSize() {
        return 1024;
    }

    public static AVCodecInfo getCodecInfo() {
        return staticCodecInfo;
    }

    public static List<AVCodecInfo.Item> getCodecInfo(String mimeType) {
        return getCodecInfo().getCodecInfo(mimeType);
    }

    public static AVCodecInfo.Item getCodecItem(String codecName) {
        return getCodecInfo().getCodecItem(codecName);
    }

    public static AVCodec.Manufacture getCodecManufacture() {
        return getCodecInfo().getManufacture();
    }

    public static AGSize getMaxEncoderSize() {
        // Returns the H.264 set's maxEncoderSize, or AGSize.zero() before register has picked that
        // set.
        if (staticCodecSetForEncoder != null) {
            return staticCodecSetForEncoder.maxEncoderSize;
        }

        return AGSize.zero();
    }

    /**
     * Two passes: first a software-only decoder that is not vendor-provided, then a software-only
     * vendor one; hardware decoders are never chosen. Example: for a vendor software decoder
     * followed by a non-vendor software decoder, the second is returned.
     */
    private static String getPrimarySoftwareDecoderName(List<MediaCodecInfo> decoderInfos) {
        // prefer a software-only decoder that is not vendor-provided
        for (MediaCodecInfo decoderInfo : decoderInfos) {
            if (decoderInfo.softwareOnly && !decoderInfo.vendor) {
                return decoderInfo.name;
            }
        }

        for (MediaCodecInfo decoderInfo : decoderInfos) {
            if (decoderInfo.softwareOnly && decoderInfo.vendor) {
                return decoderInfo.name;
            }
        }

        return null;
    }

    public static int getThumbnailLimitLength(String mimeType) {
        // Falls back to 100 when no codec set exists for the MIME type.
        AVCodecSet staticCodecSet = staticSetMap.get(mimeType);

        if (staticCodecSet != null) {
            return staticCodecSet.getThumbnailLimitLength();
        }

        return 100;
    }

    public static MediaCodec getVideoEncoder() {
        return staticVideoEncoder;
    }

    /* check */

    public static boolean isSupportAssetSize(Asset asset) {

        // When the picker feature ignores unsupported assets, every asset passes, and images pass
        // without any codec check.
        if (PickerFeature.isIgnoringUnsupported()) {
            return true;
        }

        // if image, always true
        if (asset.type == Asset.Type.IMAGE) {
            return true;
        }

        // Example: a 1920x1080 video gives 2,073,600 pixels, which must not exceed the width times
        // height of the largest encoder size for its MIME type.
        int pixelLength = (asset.width * asset.height);
        if (asset.frameRate == 0) {
            // getFrameRate is called only while frameRate is 0; its return value is discarded, so
            // the fps check below reads asset.frameRate as it stands after the call.
            asset.getFrameRate();
        }

        String mimeType = asset.getMimeType();
        AVCodecSet staticCodecSet = staticSetMap.get(mimeType);

        // A missing or disabled codec set rejects the asset before any size, ratio or frame-rate
        // check.
        if ((staticCodecSet == null) || !staticCodecSet.enabled) {
            return false;
        }

        AGSize maxSize = GlobalCodec.getCodecInfo().findMaxSizeEncoder(mimeType);
        if ((maxSize.width * maxSize.height) < pixelLength) {
            return false;
        }

        if (!GlobalCodec.getCodecInfo().isSupportRatio(mimeType, asset.width, asset.height)) {

            Log.logInfo("IS NOT SUPPORTED, RATIO");
            return false;
        }

        // check fps
        if (!GlobalCodec.getCodecInfo().isSupportFPS(mimeType, asset.width, asset.height, asset.frameRate)) {

            Log.logInfo("IS NOT SUPPORTED, RATIO");
            return false;
        }

        return true;
    }

    public static void logUsingList() {

        String listString = "GLOBAL CODEC USING > ";
        for (AVCodec avCodec : staticUsingCodecs) {
            listString += (avCodec.getId()) + ", ";
        }

        Log.logInfo(listString);
    }

    /* Register */

    public static void register() {
        Log.logInfo("REGISTER GLOBAL CODEC");

        if (!staticRegistered) {
            staticRegistered = true;

            staticCodecInfo = new AVCodecInfo();

            staticSetMap = new AVCodecSetMap();
            staticSetMap.putMimeType(MimeTypes.VIDEO_H264);
            staticSetMap.putMimeType(MimeTypes.VIDEO_H265);

            // The H.264 set supplies the encoder size limit that getMaxEncoderSize reports.
            staticCodecSetForEncoder = staticSetMap.getCodecSet(MimeTypes.VIDEO_H264);

            AVCodec.Manufacture codecManufacture = getCodecManufacture();

            // On MediaTek or HiSilicon codec hardware, registers a software H.264 decoder name
            // with AssetMimeTypeLoader, preferring the c2 name over the OMX one when both exist.
            if ((codecManufacture == AVCodec.Manufacture.MEDIATEK) || (codecManufacture == AVCodec.Manufacture.HISILICON)) {
                if (containsCodecItem("c2.android.avc.decoder")) {
                    AssetMimeTypeLoader.registerCodecName(MimeTypes.VIDEO_H264, "c2.android.avc.decoder");
                }
                else if (containsCodecItem("OMX.google.h264.decoder")) {
                    AssetMimeTypeLoader.registerCodecName(MimeTypes.VIDEO_H264, "OMX.google.h264.decoder");
                }
            }

            // Enabling runs on a background thread after register returns, so enabled flags read
            // right after register may not reflect it yet. The AVCodec made per set only supplies
            // its name, is released straight away and is not tracked.
            AppThread.runAsync(() -> {
                for(AVCodecSet codecSet : staticSetMap.values()) {
                    // enable codec
                    AVCodec avCodec = new AVCodec(codecSet.mimeType, false);
                    codecSet.enable(staticCodecInfo, avCodec.getName());

                    // release codec
                    avCodec.releaseCodec();

                    if (codecSet.enabled) {
                        Log.logInfo("INFO " + codecSet.toString());
                    }
                }
            }, AppThread.Type.BACK);

        } else {
            Log.logInfo("ALREADY REGISTERED!");
        }
    }

    public static void setAudioEncoder(MediaCodec mediaCodec) {
        GlobalCodec.staticAudioEncoder = mediaCodec;
    }

    public static void setVideoEncoder(MediaCodec mediaCodec) {
        GlobalCodec.staticVideoEncoder = mediaCodec;
    }
}
