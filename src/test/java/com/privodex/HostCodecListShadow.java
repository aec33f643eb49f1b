package com.privodex;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * The host device's part that Robolectric leaves empty: a device lists its video decoders (Android's software
 * H.264 and H.265 ones), which the app probes at start, and its software H.264 encoder, whose size the video
 * editor's rendering is limited to (robolectric.properties registers this shadow and {@link ByType}).
 */
@Implements(MediaCodecList.class)
public class HostCodecListShadow extends ShadowMediaCodecList {

    @Implementation
    protected static synchronized int native_getCodecCount() {
        if (ShadowMediaCodecList.native_getCodecCount() == 0) {
            addCodec("c2.android.avc.decoder", MediaFormat.MIMETYPE_VIDEO_AVC, false, 4096, 2304);
            addCodec("c2.android.hevc.decoder", MediaFormat.MIMETYPE_VIDEO_HEVC, false, 4096, 2304);
            addCodec("c2.android.avc.encoder", MediaFormat.MIMETYPE_VIDEO_AVC, true, 2048, 2048,
                    level(CodecProfileLevel.AVCProfileBaseline), level(CodecProfileLevel.AVCProfileMain));
        }
        return ShadowMediaCodecList.native_getCodecCount();
    }

    private static CodecProfileLevel level(int profile) {
        CodecProfileLevel level = new CodecProfileLevel();
        level.profile = profile;
        level.level = CodecProfileLevel.AVCLevel41;
        return level;
    }

    private static void addCodec(String name, String mime, boolean encoder, int width, int height, CodecProfileLevel... levels) {
        MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
        addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder).setIsSoftwareOnly(true).setCapabilities(
                CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(encoder).setProfileLevels(levels)
                        .setColorFormats(new int[]{CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());
    }

    /** A codec made by type is the first listed one of that type and direction, and answers to its name, as on a device. */
    @Implements(MediaCodec.class)
    public static class ByType extends ShadowMediaCodec {

        private String name;

        @Implementation
        @Override
        protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
            super.__constructor__(name, nameIsType, encoder);
            this.name = name;
            if (nameIsType) {
                for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                    for (String type : info.getSupportedTypes()) {
                        if (info.isEncoder() == encoder && type.equalsIgnoreCase(name)) {
                            this.name = info.getName();
                            return;
                        }
                    }
                }
            }
        }

        @Implementation
        protected String getCanonicalName() {
            return name;
        }
    }
}
