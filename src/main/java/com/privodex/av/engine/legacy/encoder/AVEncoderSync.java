/*
 * Encodes GL-rendered video frames and raw audio bytes into an MP4 file at a fixed temp path, then
 * can publish that file to MediaStore. Video goes through an H.264 encoder whose input Surface is
 * wrapped as an EGL window and made current. processBuffer stamps a time and draws a texture into
 * it, and the caller pulls results with drainVideoEncoder. Audio is pushed through audioWrite,
 * which drains inline. Both drains hand samples to one QueuedMuxer, and the encoders are shared
 * through GlobalCodec. The expected order is: construct, set listeners, feed and drain, signal end
 * of stream, release, then insert.
 */
package com.privodex.av.engine.legacy.encoder;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileUtils;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.Surface;

import com.privodex.GlobalCodec;
import com.privodex.GlobalContext;
import com.privodex.GlobalControl;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.av.AVCodecInfo;
import com.privodex.av.AVFeature;
import com.privodex.av.engine.legacy.JBPlayerLog;
import com.privodex.av.engine.legacy.data.AudioBuffer;
import com.privodex.av.engine.legacy.data.FrameBuffer;
import com.privodex.gl.EGLSurfaceWindow;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLLayout;
import com.privodex.gl.GLView;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.render.GLRenderBufferAdditionalBicubic;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Each instance runs one encoding session and overwrites the same temp file, so two live instances
 * would write to one path.
 */
public class AVEncoderSync {

    private static final String TAG = AVEncoderSync.class.getSimpleName();

    /**
     * Drain results: NONE means nothing was ready or the encoder is finished or absent.
     * SHOULD_RETRY_IMMEDIATELY means the format or output buffers changed or audio config data was skipped. CONSUMED
     * means a buffer was handled, including skipped video config data.
     */
    public final static int DRAIN_STATE_NONE = 0;
    public final static int DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY = 1;
    public final static int DRAIN_STATE_CONSUMED = 2;

    /**
     * Receives callbacks about encoded video frames; onWriteVideoFrame is called by
     * drainVideoEncoder after a frame reaches the muxer, with that frame's buffer time.
     */
    public interface WriteFrameListener {
        void onWriteVideoFrame(long presentationTimeUs);
        void onProcessVideoFrame();
    }
    /**
     * Reports failures: code 0 comes from videoSetup or audioSetup, code 3 from release, and other
     * codes are passed through from QueuedMuxer.
     */
    public interface EncoderExceptionListener {
        void onExceptionOccurred(int code, Exception e);
    }

    private int mCodecProfile;
    private int mCodecLevel;
    private String mCodecName;

    private WriteFrameListener mWriteFrameListener;

    /**
     * Draws the incoming texture into whichever window surface is current on mGLContext, which
     * after videoSetup is the encoder's input window.
     */
    public GLRenderBufferAdditionalBicubic mRender;

    private EncoderExceptionListener mExceptionListener;

    private GLContext mGLContext;
    private GLLayout mGLLayout;

    private EGLSurfaceWindow mInputEglSurfaceWindow;
    /**
     * Window taken from the layout in videoSetup; release makes it current again before the
     * encoder's window is destroyed.
     */
    private EGLSurfaceWindow mTempEglSurfaceWindow;

    /** Surface to receive encoder input. */
    private Surface mSurface;

    // ENCODER
    private MediaCodec mVideoEncoder = null;
    private MediaCodec mAudioEncoder = null;

    private QueuedMuxer mQueuedMuxer;

    /**
     * Written by both drain methods, so it holds whichever stream's format changed last; each
     * drain only checks that it is non-null before writing data.
     */
    private MediaFormat mActualOutputFormat;
    private MediaFormat mVideoFormat;
    private MediaFormat mAudioFormat;

    /**
     * Read after configCodec has capped the bitrate for the chosen codec, so it is the capped
     * value, not the caller's original one.
     */
    private int mVideoBitrate;
    private int mMaxBitrate;

    /**
     * Fixed location under the app temp path; the constructor deletes any earlier file here before
     * opening the muxer.
     */
    private String mContentDirPath = GlobalControl.getTempPath() + "/videolab";
    private String mContentFilePath = GlobalControl.getTempPath() + "/videolab/encoded.mp4";
    private File mContentFile = null;

    private MediaMuxer mMediaMuxer;

    private AGRectF mNormalizedFrame = new AGRectF(0, 0, 1, 1);

    /**
     * Only read by getFrameBuffer; it is a concurrent deque, so iteration sees a weakly consistent
     * snapshot.
     */
    private final ConcurrentLinkedDeque<FrameBuffer> mArrOutputBuffers = new ConcurrentLinkedDeque<>();
    private ConcurrentLinkedDeque<AudioBuffer> mAudioDeque = new ConcurrentLinkedDeque<>();


    /**
     * One flag for both streams: once either drain sees end of stream, both drainAudioEncoder and
     * drainVideoEncoder return DRAIN_STATE_NONE from then on.
     */
    private boolean mIsEncoderEOS = false;
    /**
     * Presentation time given to the next audio input buffer; it grows by each buffer's
     * byte-derived duration in audioWrite.
     */
    private long audioWriteTime = 0;
    /**
     * Advances by a fixed 33333 per muxed video frame, whatever the frame's real timestamp, e.g.
     * 99999 after three frames.
     */
    private long mWrittenPresentationTimeUs = 0;
    private int mFPS = 60;

    /**
     * Time of the last accepted GLBuffer; starting at -1 lets a first buffer stamped 0 through.
     */
    long beforeTime = -1;
    /**
     * Only reset to 0 in the shown code, each time processBuffer accepts a frame.
     */
    int retryCount = 0;
    /**
     * Stays false until the encoder outputs a frame stamped at or below 0; positive-time frames
     * before that are released without muxing.
     */
    boolean firstFrameRecv = false;

    /**
     * Any IOException, for example from creating the MediaMuxer, is only printed, which leaves the
     * muxer and later fields null.
     */
    public AVEncoderSync(GLLayout layout, long sourceStartTimeUs, MediaFormat videoFormat, MediaFormat audioFormat, String name) {
        try {
            mGLContext = layout.getGLContext();
            mGLLayout = layout;

            mRender = new GLRenderBufferAdditionalBicubic(mGLContext, false);

            // mkdirs is needed so MediaMuxer can create the file; an existing file is deleted so
            // the new MP4 starts empty.
            new File(mContentDirPath).mkdirs();
            mContentFile = new File(mContentFilePath);

            if (mContentFile.exists()) {
                mContentFile.delete();
            }

            mMediaMuxer = new MediaMuxer(mContentFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            mQueuedMuxer = new QueuedMuxer(mMediaMuxer, new QueuedMuxer.Listener() {
                @Override
                public void onDetermineOutputFormat() {}
            });

            // Forwards muxer errors to whatever listener is set at the time the error happens, so
            // a listener set after construction still receives them.
            mQueuedMuxer.setQueuedMuxerExceptionListener(new QueuedMuxer.QueuedMuxerExceptionListener() {
                @Override
                public void onExceptionOccurred(int errorCode, Exception e) {
                    if(mExceptionListener != null) {
                        mExceptionListener.onExceptionOccurred(errorCode, e);
                    }
                }
            });

            mVideoFormat = videoFormat;
            mAudioFormat = audioFormat;

            if (mVideoFormat != null)
                Log.a("ENCODER IN SIZE:" + mVideoFormat.getInteger(MediaFormat.KEY_WIDTH) + "x" + mVideoFormat.getInteger(MediaFormat.KEY_HEIGHT));

            // setExceptionListener can only run after the constructor returns, so failures inside
            // these two setup calls reach no listener.
            if (videoFormat != null) {
                videoSetup(mVideoFormat);
            }

            if (audioFormat != null) {
                audioSetup(mAudioFormat);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * configCodec must run first because it assigns mVideoEncoder. If it finds no codec,
     * mVideoEncoder stays null, and createInputSurface throws into the catch, which reports code
     * 0.
     */
    public void videoSetup(MediaFormat videoFormat) {

        try {
            mVideoFormat = videoFormat;

            configCodec(mVideoFormat);

            mVideoBitrate = mVideoFormat.getInteger(MediaFormat.KEY_BIT_RATE);

            mSurface = mVideoEncoder.createInputSurface();

            mTempEglSurfaceWindow = mGLLayout.getWindow_2();
            // Wraps the encoder's input Surface as an EGL window and makes it current, so later GL
            // draws on this context go into the encoder.
            mInputEglSurfaceWindow = mGLContext.createWindowSurface(mSurface);

            mInputEglSurfaceWindow.setPresentationTime(0);
            mGLContext.changeWindowSurfaceDirect(mInputEglSurfaceWindow, false);

            // start comes after the input surface and window exist, since createInputSurface must
            // be called between configure and start.
            mVideoEncoder.start();
        } catch(Exception e) {
            if(mExceptionListener != null) {
                mExceptionListener.onExceptionOccurred(0, e);
            }
        }
    }

    /**
     * Reuses a shared audio encoder from GlobalCodec when one exists; otherwise it creates one for
     * the format's MIME type and stores it there for later instances.
     */
    public void audioSetup(MediaFormat audioFormat) {

        try {
            Log.e(TAG, "VIDEO SETUP | VideoFormat" + mVideoFormat);
            Log.e(TAG, "AUDIO SETUP | AudioFormat" + mAudioFormat);

            mAudioFormat = audioFormat;

            try {
                mAudioEncoder = GlobalCodec.getAudioEncoder();
                if (mAudioEncoder == null) {
                    // The IOException is rethrown as IllegalStateException so the outer catch
                    // reports it with code 0.
                    mAudioEncoder = MediaCodec.createEncoderByType(mAudioFormat.getString(MediaFormat.KEY_MIME));
                    GlobalCodec.setAudioEncoder(mAudioEncoder);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }

            mAudioEncoder.configure(mAudioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mAudioEncoder.start();
        } catch(Exception e) {
            if(mExceptionListener != null) {
                mExceptionListener.onExceptionOccurred(0, e);
            }
        }
    }

    /**
     * Tries H.264 encoders in a fixed order: hardware vendor codecs, then hardware non-vendor
     * codecs, then every software codec. It returns true at the first one that configures, and
     * false if none does.
     */
    public boolean configCodec(MediaFormat videoFormat) {
        AVCodecInfo codecInfo = GlobalCodec.getCodecInfo();
        ArrayList<AVCodecInfo.Item> vendorArr = new ArrayList<>();
        ArrayList<AVCodecInfo.Item> arrCodecInfoItems = new ArrayList<>();

        // Read once before the loop, so each candidate is capped from the original value. For
        // example, 20000000 with a 12000000 limit gives 12000000, and the next candidate starts
        // from 20000000 again.
        int videoBitrate = videoFormat.getInteger(MediaFormat.KEY_BIT_RATE);
        List<AVCodecInfo.Item> arr = codecInfo.getCodecInfo("video/avc");

        for (AVCodecInfo.Item info : arr) {
            if (info.isEncoder && info.isHardwareAccelerated && info.isVendor)
                arrCodecInfoItems.add(info);
        }

        for (AVCodecInfo.Item info : arr) {
            if (info.isEncoder && info.isHardwareAccelerated && !info.isVendor)
                arrCodecInfoItems.add(info);
        }

        for (AVCodecInfo.Item info : arr) {
            if (info.isEncoder && !info.isHardwareAccelerated)
                arrCodecInfoItems.add(info);
        }

        for (AVCodecInfo.Item info : arrCodecInfoItems) {
            String codecName = info.codecName;

            int videoListedBitrate = videoBitrate;
            if (videoBitrate > info.maxBitrate) {
                videoListedBitrate = info.maxBitrate;
            }

            // The caller's format is modified in place, so after success it holds the chosen
            // codec's bitrate, profile and level.
            videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, videoListedBitrate);
            int profile = getProfile(info);
            videoFormat.setInteger(MediaFormat.KEY_PROFILE, profile);
            videoFormat.setInteger(MediaFormat.KEY_LEVEL, getProfileLevel(info, profile));

            MediaCodec createdEncoder = null;
            try {
                // A shared encoder from GlobalCodec takes priority, so codecName only matters when
                // none is stored.
                mVideoEncoder = GlobalCodec.getVideoEncoder();

                if (mVideoEncoder == null) {
                    mVideoEncoder = createdEncoder = MediaCodec.createByCodecName(codecName);
                }
                Log.a("Codec Configuring..." + mVideoEncoder.getCodecInfo().getName());

                Log.a("mVideoEncoder format:" + videoFormat);

                mVideoEncoder.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

                Log.a("mVideoEncoder Codec Config completed name:" + mVideoEncoder.getCodecInfo().getName());
                GlobalCodec.setVideoEncoder(mVideoEncoder);

                return true;
            } catch (Exception e) {
                Log.a("ConfigFailed. try next...");
                // Only an encoder created in this pass is released on failure; a shared one from
                // GlobalCodec is left as it is, but mVideoEncoder is still cleared.
                if (createdEncoder != null) {
                    createdEncoder.release();
                }
                mVideoEncoder = null;
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Linear scan of the codec's advertised profile entries for an exact profile match.
     */
    public static boolean findProfile(AVCodecInfo.Item item, int profile) {
        boolean hasProfile = false;

        for (AVCodecInfo.Profile codecProfile : item.profiles) {
            if (codecProfile.profile == profile) {
                hasProfile = true;

                break;
            }
        }

        return hasProfile;
    }

    /**
     * Prefers High, then Main, and falls back to Baseline when neither is listed, even if Baseline
     * itself is not listed.
     */
    public static int getProfile(AVCodecInfo.Item item) {
        int profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;

        if (findProfile(item, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh)) {
            profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        } else if(findProfile(item, MediaCodecInfo.CodecProfileLevel.AVCProfileMain)) {
            profile = MediaCodecInfo.CodecProfileLevel.AVCProfileMain;
        }

        return profile;
    }

    /**
     * Takes the level of the first entry with this profile, or AVCLevel1 when none matches.
     */
    public static int getProfileLevel(AVCodecInfo.Item item, int profile) {
        int profileLevel = MediaCodecInfo.CodecProfileLevel.AVCLevel1;

        for (AVCodecInfo.Profile codecProfile : item.profiles) {
            if (codecProfile.profile == profile) {
                profileLevel = codecProfile.level;

                break;
            }
        }

        return profileLevel;
    }

    /**
     * Streams in 1024-byte chunks; the loop stops when read returns -1 at end of file.
     */
    public static void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    /**
     * Silently ignores a null buffer, null data or a missing encoder. Otherwise it loops until
     * every byte of the data has been queued, using one codec input buffer per pass.
     */
    public void audioWrite(AudioBuffer audioBuffer) {

        if (audioBuffer == null || audioBuffer.data == null || mAudioEncoder == null) {
            return;
        }

        ByteBuffer wrap = ByteBuffer.wrap(audioBuffer.data);
        do {
        int inputIndex = mAudioEncoder.dequeueInputBuffer(0);
        // Blocks for as long as no input buffer is free, polling every 50 microseconds, because
        // the encoder stays non-null inside this loop.
        while ((inputIndex < 0) && (mAudioEncoder != null)) {
            inputIndex = mAudioEncoder.dequeueInputBuffer(50);
        }

        if (inputIndex >= 0) {
            ByteBuffer muxerBuffer = mAudioEncoder.getInputBuffer(inputIndex);

            if (muxerBuffer == null) {
                // Returning here drops any bytes not yet queued, and audioWriteTime does not
                // advance for them.
                return;
            }

            /** Send Audio To Encoder */
            int capacity = muxerBuffer.limit();

            // Only as many bytes as fit in the codec input buffer are taken on each pass, starting
            // where the previous pass stopped. Longer data is sent over several input buffers, e.g.
            // 8192 bytes into a 4096-byte buffer sends two of 4096.
            if (wrap.position() + capacity > wrap.limit())
                capacity = wrap.limit() - wrap.position();

            byte[] array = new byte[capacity];
            wrap.get(array);

            muxerBuffer.put(array);

            // Duration in microseconds derived from the byte count
            long duration = (long) (array.length * 5.6689453125d);

            if (mAudioEncoder != null) {
                // The buffer is stamped with the time before this chunk's duration is added; that
                // duration is added only after draining.
                mAudioEncoder.queueInputBuffer(inputIndex, 0, array.length, audioWriteTime, 0);
            }

            // Drains until the encoder has nothing ready, sleeping 1 ms between tries, so output
            // is muxed before the next chunk is sent.
            while (drainAudioEncoder(0) != DRAIN_STATE_NONE) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            audioWriteTime += duration;
        }
        } while (wrap.hasRemaining() && mAudioEncoder != null);
    }

    /**
     * A timeout of 0 returns at once when no output is ready, which the loop in audioWrite relies
     * on.
     */
    public int drainAudioEncoder(long TIMEOUT_USEC) {

        if (mIsEncoderEOS || mAudioEncoder == null) {
            return DRAIN_STATE_NONE;
        }

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int encoderStatus = 0;

        encoderStatus = mAudioEncoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);

        switch (encoderStatus) {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                return DRAIN_STATE_NONE;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                mActualOutputFormat = mAudioEncoder.getOutputFormat();
                // The audio track format is given to the muxer before any audio data, because data
                // buffers are rejected until mActualOutputFormat is set.
                mQueuedMuxer.setOutputFormat(QueuedMuxer.SampleType.AUDIO, mActualOutputFormat);

                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            default:

                if (mActualOutputFormat == null) {
                    throw new RuntimeException("Could not determine actual output format.");
                }

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    mIsEncoderEOS = true;
                    // The end-of-stream buffer is passed on with zero offset, size and time, and
                    // only its flags are kept.
                    bufferInfo.set(0, 0, 0, bufferInfo.flags);

                    Log.e(TAG, " Audio Signal EOS ");
                }

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {

                    mAudioEncoder.releaseOutputBuffer(encoderStatus, false);
                    return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
                }

                ByteBuffer encodedData = mAudioEncoder.getOutputBuffer(encoderStatus);

                mQueuedMuxer.writeSampleDataToBuffer(QueuedMuxer.SampleType.AUDIO, encodedData, bufferInfo);
                mAudioEncoder.releaseOutputBuffer(encoderStatus, false);
        }

        return DRAIN_STATE_CONSUMED;
    }

    /**
     * Unlike the audio path, mVideoEncoder is not checked for null here, so this method must only
     * be called after videoSetup has succeeded.
     */
    public int drainVideoEncoder(long TIMEOUT_USEC) {

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int encoderStatus = 0;

        if(mIsEncoderEOS == true) {
            return DRAIN_STATE_NONE;
        }

        encoderStatus = mVideoEncoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);

        switch (encoderStatus) {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                return DRAIN_STATE_NONE;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                mActualOutputFormat = mVideoEncoder.getOutputFormat();
                Log.a("ENCODER ACTUAL SIZE:" + mActualOutputFormat.getInteger(MediaFormat.KEY_WIDTH) + "x" + mActualOutputFormat.getInteger(MediaFormat.KEY_HEIGHT));
                mQueuedMuxer.setOutputFormat(QueuedMuxer.SampleType.VIDEO, mActualOutputFormat);

                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            // Buffer-change notices carry no data, so the caller should call again at once.
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                Log.e(TAG,"INFO_OUTPUT_BUFFERS_CHANGED :" + encoderStatus);
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            default:

                if (mActualOutputFormat == null) {
                    throw new RuntimeException("Could not determine actual output format.");
                }

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    mIsEncoderEOS = true;
                    Log.a("EncoderIssue bufferInfo.flags:BUFFER_FLAG_END_OF_STREAM time :" + JBPlayerLog.getUsTimeString(bufferInfo.presentationTimeUs));
                }

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    Log.a("EncoderIssue bufferInfo.flags:BUFFER_FLAG_CODEC_CONFIG time :" + JBPlayerLog.getUsTimeString(bufferInfo.presentationTimeUs));

                    mVideoEncoder.releaseOutputBuffer(encoderStatus, false);

                    return DRAIN_STATE_CONSUMED;
                }

                // Until a frame at or before time zero arrives, positive-time frames are released
                // unwritten. For example, outputs at 33333 and then 0 mux only the 0 frame.
                if(!firstFrameRecv){
                    if(bufferInfo.presentationTimeUs > 0){
                        Log.a("EncoderIssue Wrong FirstFrameTime :" + JBPlayerLog.getUsTimeString(bufferInfo.presentationTimeUs));
                        mVideoEncoder.releaseOutputBuffer(encoderStatus, false);
                        bufferInfo.presentationTimeUs = 0;
                        return DRAIN_STATE_CONSUMED;
                    }

                    firstFrameRecv = true;
                }

                // The output buffer must be written to the muxer before releaseOutputBuffer
                // returns it to the codec.
                ByteBuffer encodedData = mVideoEncoder.getOutputBuffer(encoderStatus);
                mQueuedMuxer.writeSampleDataToBuffer(QueuedMuxer.SampleType.VIDEO, encodedData, bufferInfo);

                mWrittenPresentationTimeUs += 33333;
                mVideoEncoder.releaseOutputBuffer(encoderStatus, false);

                if(mWriteFrameListener != null) {
                    mWriteFrameListener.onWriteVideoFrame(bufferInfo.presentationTimeUs);
                }

                return DRAIN_STATE_CONSUMED;
        }
    }

    /**
     * Adds the full-frame rectangle (0,0)-(1,1) to the options before rendering; isSRGB does not
     * affect the result.
     */
    public void processOptionMap(final OptionMap input, final boolean isSRGB) {
        input.put("normalized_frame", mNormalizedFrame);

        if(mRender != null) {
            mRender.processInputOptionMapDirect(input, null);
        }
    }

    public void processTextureId(int textureId, AGSize size, boolean isSRGB) {
        processOptionMap(GLView.getOptionMap(textureId, size), isSRGB);
    }

    /**
     * Returns false for a buffer with the same time as the last accepted one, or when no input
     * window exists. Otherwise it stamps the window, draws the texture and returns true.
     */
    public boolean processBuffer(GLBuffer buffer) {

        long currentPresentationTimeUs = buffer.getTime();
        if(currentPresentationTimeUs == beforeTime){
            return false;
        }

        // beforeTime is updated before the window check, so a rejected buffer's time still blocks
        // a later buffer with the same time.
        beforeTime = currentPresentationTimeUs;

        if(mInputEglSurfaceWindow != null) {
            // The buffer time is multiplied by 1000 before it goes to the window, e.g. 33333
            // becomes 33333000.
            mInputEglSurfaceWindow.setPresentationTime(currentPresentationTimeUs * 1000);

            // On codecs that AVFeature flags, it asks for ten times the stored bitrate on every
            // accepted frame.
            if(AVFeature.Codec.isWrongBitrate(mVideoEncoder)) {
                Bundle param = new Bundle();

                param.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, mVideoBitrate * 10);
                mVideoEncoder.setParameters(param);
            }

            processTextureId(buffer.getTextureId(), buffer.getSize(), false);

            retryCount = 0;

            return true;
        } else {
            return false;
        }
    }

    public void setWriteFrameListener(WriteFrameListener listener) {
        mWriteFrameListener = listener;
    }

    /**
     * Only valid for surface-input encoders. Any failure is printed, and the end-of-stream buffer
     * then arrives through drainVideoEncoder.
     */
    public void sendVideoEncdoerEOS() {
        try {
            mVideoEncoder.signalEndOfInputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new EGL window on the same encoder Surface and makes it current; the previous
     * window object is replaced without being released here.
     */
    public void reConfigInputSurface() {
        try {
            mInputEglSurfaceWindow = mGLContext.createWindowSurface(mSurface);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mGLContext.changeWindowSurfaceDirect(mInputEglSurfaceWindow, true);
    }

    public void flush() {
        try {
            mVideoEncoder.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Video and GL teardown runs synchronously on the GL context thread. The layout window is made
     * current before the encoder's window and Surface are released, so the context does not keep a
     * surface that is being destroyed.
     */
    public void release() {
        try {
            if (mGLContext != null) {
                mGLContext.runSync(() -> {
                    if (mVideoEncoder != null) {
                        Log.t("ReleaseIssue release() VideoEncoder");
                        try {
                            mVideoEncoder.flush();
                            mVideoEncoder.stop();
                            mVideoEncoder.reset();
                            mVideoEncoder.release();
                            mVideoEncoder = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Clearing the shared encoder makes the next configCodec create a fresh
                        // codec instead of reusing this released one.
                        GlobalCodec.setVideoEncoder(null);
                    }

                    mGLContext.changeWindowSurfaceDirect(mTempEglSurfaceWindow, false);
                    try {
                        if (mInputEglSurfaceWindow != null) {
                            mInputEglSurfaceWindow.release();
                            mInputEglSurfaceWindow = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (mSurface != null) {
                            mSurface.release();
                            mSurface = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

                // Clearing the context makes a second call skip the GL block, while the null
                // checks make the rest of the teardown safe to repeat.
                mGLContext = null;
            }

            if (mAudioEncoder != null) {
                try {
                    mAudioEncoder.flush();
                    mAudioEncoder.stop();
                    mAudioEncoder.reset();
                    mAudioEncoder.release();
                    mAudioEncoder = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                GlobalCodec.setAudioEncoder(null);

                Log.t("ReleaseIssue release() AudioEncoder");
            }

            try {
                if (mQueuedMuxer != null) {
                    // The muxer is stopped last, after both encoders have been released.
                    mQueuedMuxer.stopMuxer();
                    mQueuedMuxer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch(Exception e) {
            if(mExceptionListener != null) {
                mExceptionListener.onExceptionOccurred(3, e);
            }
        }

        // The listener is dropped even after an error, so nothing that happens after release is
        // reported.
        mExceptionListener = null;
    }

    /** Setter */

    public void setExceptionListener(EncoderExceptionListener listener) {
        this.mExceptionListener = listener;
    }

    public void setFPS(int FPS) {
        this.mFPS = FPS;
    }

    /** Getter */

    public int getFPS() {
        return this.mFPS;
    }

    /** Returns the muxer being used to create the output file. */
    public QueuedMuxer getQueuedMuxer() {
        return this.mQueuedMuxer;
    }

    /**
     * Returns the buffer with the smallest presentationTimeUs, or null if the deque is empty. When
     * times are equal, the last one in iteration order wins because it matches the running minimum
     * again; the argument is not used.
     */
    public FrameBuffer getFrameBuffer(long currentPresentationTimeUs) {

        FrameBuffer frameBuffer = null;
        long presentationTimeUs = Long.MAX_VALUE;  // 가장 작은 값을 찾기 위한 임시 변수

        // ConcurrentLinkedDeque에 있는 모든 FrameBuffer를 순회
        for(FrameBuffer buffer : mArrOutputBuffers) {
            // 각 버퍼의 유효성을 확인
            if (buffer != null) {
                presentationTimeUs = Math.min(presentationTimeUs, buffer.info.presentationTimeUs);
                if(presentationTimeUs == buffer.info.presentationTimeUs) {
                    frameBuffer = buffer;
                }
            }
        }

        return  frameBuffer;
    }

    public long getAudioWriteTime() {
        return audioWriteTime;
    }

    public MediaCodec getAudioEncoder() {
        return mAudioEncoder;
    }

    public MediaCodec getVideoEncoder() {
        return mVideoEncoder;
    }

    public long getWrittenPresentationTimeUs() {
        return mWrittenPresentationTimeUs;
    }

    /**
     * Registers the temp MP4 in external MediaStore video under GlobalControl's file name, copies
     * the bytes in, and returns the new Uri, or null if the insert or the copy fails.
     */
    public Uri insert(String relativePath){
        ContentResolver contentResolver = GlobalContext.context().getContentResolver();
        Uri uri = null;

        ContentValues values = AVFeature.getVideoValues(GlobalControl.getFileName() + ".mp4", mContentFilePath, "video/mp4", relativePath, null);
        // The entry stays hidden while pending and the file is copied in. IS_PENDING is cleared
        // once the copy succeeds; if it fails the entry is removed and null is returned.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);

        uri = contentResolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);

        String path = uri != null ? uri.getPath() : null;

        if(uri != null) {
            boolean copied = false;
            // The source is opened as a file Uri of the temp file, through the same
            // ContentResolver that opens the destination.
            try (ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(Uri.fromFile(mContentFile), "r");
                 ParcelFileDescriptor dst = contentResolver.openFileDescriptor(uri, "rw")) {
                ParcelFileDescriptor src = parcelFileDescriptor;

                FileUtils.copy(src.getFileDescriptor(), dst.getFileDescriptor());
                copied = true;
            } catch (FileNotFoundException e){
                e.printStackTrace();
            } catch (IOException e){
                e.printStackTrace();
            }

            if (copied) {
                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                contentResolver.update(uri, values, null, null);
            } else {
                contentResolver.delete(uri, null, null);
                uri = null;
                path = null;
            }
        }

        // The scan path is the content Uri's path, not a file-system path, and any exception from
        // the scan is ignored.
        if(path != null){
            try {
                MediaScannerConnection.scanFile(GlobalContext.context(), new String[] { path }, null, null);
            } catch(Exception e) {
            }
        }

        return uri;
    }
}
