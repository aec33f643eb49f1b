/*
 * Checks how the legacy AVC encoder picks a profile and level from a codec's advertised list, and
 * that the one-argument max-bitrate lookup agrees with the two-argument one given true. It also
 * checks that a muxer whose start fails is reported through the queued muxer's listener, and how
 * frame sizes round up to block multiples. Capability lists are built by hand with encoder, so no
 * device codec is queried. The muxer failure is forced with a Robolectric shadow.
 */
package com.privodex.av.engine.legacy.encoder;

import static android.media.MediaCodecInfo.CodecProfileLevel.AVCLevel1;
import static android.media.MediaCodecInfo.CodecProfileLevel.AVCLevel31;
import static android.media.MediaCodecInfo.CodecProfileLevel.AVCLevel4;
import static android.media.MediaCodecInfo.CodecProfileLevel.AVCLevel41;
import static android.media.MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
import static android.media.MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
import static android.media.MediaCodecInfo.CodecProfileLevel.AVCProfileMain;
import static org.junit.Assert.assertEquals;

import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.privodex.ag.geometry.AGSize;
import com.privodex.av.AVCodecInfo;
import com.privodex.av.AVUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMuxer;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/** The AVC encoder's profile and level choice, and the frame size rounding for the encoder. */
@RunWith(RobolectricTestRunner.class)
public class AVEncoderSyncTest {

    /**
     * Takes flat profile, level pairs and builds one capability Item with a Profile per pair. Item
     * and Profile are inner classes, so each is created through the AVCodecInfo instance. An odd
     * trailing value is dropped by the integer division, and no arguments give an empty array.
     */
    private static AVCodecInfo.Item encoder(int... profileLevels) {
        AVCodecInfo info = new AVCodecInfo();
        AVCodecInfo.Item item = info.new Item();
        item.profiles = new AVCodecInfo.Profile[profileLevels.length / 2];
        for (int i = 0; i < item.profiles.length; i++) {
            item.profiles[i] = info.new Profile();
            item.profiles[i].profile = profileLevels[2 * i];
            item.profiles[i].level = profileLevels[2 * i + 1];
        }
        return item;
    }

    @Test
    public void highIsPreferredThenMainElseBaselineWithTheLevelOfTheFirstEntry() {
        // High is listed twice, first at level 4.1 and then at 3.1; the level returned is the
        // first entry's 4.1.
        AVCodecInfo.Item all = encoder(AVCProfileBaseline, AVCLevel31, AVCProfileMain, AVCLevel4, AVCProfileHigh, AVCLevel41, AVCProfileHigh, AVCLevel31);
        assertEquals(AVCProfileHigh, AVEncoderSync.getProfile(all));
        assertEquals(AVCLevel41, AVEncoderSync.getProfileLevel(all, AVCProfileHigh));

        AVCodecInfo.Item noHigh = encoder(AVCProfileBaseline, AVCLevel31, AVCProfileMain, AVCLevel4);
        assertEquals(AVCProfileMain, AVEncoderSync.getProfile(noHigh));

        // An empty list falls back to Baseline at level 1.
        AVCodecInfo.Item none = encoder();
        assertEquals(AVCProfileBaseline, AVEncoderSync.getProfile(none));
        assertEquals(AVCLevel1, AVEncoderSync.getProfileLevel(none, AVCProfileBaseline));
    }

    @Test
    public void theMaxEncoderBitrateIsTheEncodersOne() {
        AVCodecInfo info = new AVCodecInfo();
        assertEquals(info.findMaxBitrateEncoder("video/avc", true), info.findMaxBitrateEncoder("video/avc"));
    }

    /** A muxer that the device refuses to start. */
    @Implements(MediaMuxer.class)
    public static class StartFails extends ShadowMediaMuxer {
        /**
         * Replaces the native start, so every muxer built under this shadow throws when it is
         * started.
         */
        @Implementation
        protected static void nativeStart(long nativeObject) {
            throw new IllegalStateException("Failed to start the muxer");
        }
    }

    @Test
    @Config(shadows = StartFails.class)
    public void aMuxerThatFailsToStartIsReportedWithTheCancellingCode() throws Exception {
        MediaMuxer mediaMuxer = new MediaMuxer(File.createTempFile("muxer", ".mp4").getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // The second argument is an empty callback, so only the exception listener is observed.
        QueuedMuxer muxer = new QueuedMuxer(mediaMuxer, () -> {});
        AtomicInteger code = new AtomicInteger(-1);
        muxer.setQueuedMuxerExceptionListener((errorCode, e) -> code.set(errorCode));
        // Once both the video and audio formats are set, the listener must have been called with
        // code 0; the code starts at -1 to tell that apart from no call at all.
        muxer.setOutputFormat(QueuedMuxer.SampleType.VIDEO, MediaFormat.createVideoFormat("video/avc", 64, 64));
        muxer.setOutputFormat(QueuedMuxer.SampleType.AUDIO, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2));
        assertEquals(0, code.get());
    }

    @Test
    public void encoderSidesRoundUpToTheBlockMultiple() {
        // With blocks 16 and 2, width 1080 rounds up to 68*16 = 1088 and height 607 rounds up to
        // 608. Blocks of 1 leave both sides as they are.
        AGSize even = AVUtil.getSize(1080, 607, 16, 2);
        assertEquals(1088, even.width);
        assertEquals(608, even.height);
        AGSize same = AVUtil.getSize(1080, 607, 1, 1);
        assertEquals(1080, same.width);
        assertEquals(607, same.height);
    }
}
