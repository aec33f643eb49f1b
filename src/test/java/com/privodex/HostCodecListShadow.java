package com.privodex;

import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * The host device's part that Robolectric leaves empty: a device lists its video decoders (Android's software
 * H.264 and H.265 ones), which the app probes at start (robolectric.properties registers this shadow).
 */
@Implements(MediaCodecList.class)
public class HostCodecListShadow extends ShadowMediaCodecList {

    @Implementation
    protected static synchronized int native_getCodecCount() {
        if (ShadowMediaCodecList.native_getCodecCount() == 0) {
            addCodec("c2.android.avc.decoder", MediaFormat.MIMETYPE_VIDEO_AVC);
            addCodec("c2.android.hevc.decoder", MediaFormat.MIMETYPE_VIDEO_HEVC);
        }
        return ShadowMediaCodecList.native_getCodecCount();
    }

    private static void addCodec(String name, String mime) {
        MediaFormat format = MediaFormat.createVideoFormat(mime, 4096, 2304);
        addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsSoftwareOnly(true).setCapabilities(
                CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setColorFormats(new int[]{CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());
    }
}
