/*
 * Buffers encoded video and audio samples and writes them into a MediaMuxer, starting the muxer
 * only once both track formats are known. setOutputFormat records each format, adds the track and
 * starts the muxer when both are present. Before that, writeSampleDataToBuffer copies every sample
 * into mMuxerBuffer. Once started, samples go either to the queue drained by the startThread
 * writer or, with no writer, straight to writeSampleDataToMuxer after the backlog is flushed.
 * stopMuxer defers to the writer while it runs, and the writer calls stopMuxer again once the
 * queue is empty.
 */
package com.privodex.av.engine.legacy.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.privodex.av.engine.legacy.JBPlayerLog;
import com.privodex.lang.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class QueuedMuxer {
    private final static String TAG = QueuedMuxer.class.getSimpleName();

    /**
     * Set only after mMuxer.start() returns, and cleared in stopMuxer; both write paths and the
     * writer thread branch on it.
     */
    private AtomicBoolean mStarted = new AtomicBoolean(false);

    private boolean isVideoOnly = false;

    private long mTotalPresentationTimeUs = 0;

    /* 앞 멀티트랙과 마지막 싱크를 위한 타임값을 의미 */
    private long befLastTime = 0;
    private long befVideoTime = -1;
    private long befAudioTime = -1;
    private long audioTimeGap = 0;

    /**
     * Stays -1 until onSetOutputFormat adds the track, so each track is added to the muxer at most
     * once.
     */
    private int mVideoTrackIndex = -1;
    private int mAudioTrackIndex = -1;

    /* 최종저장된 파일의 용량 확인을 위한 데이터 */
    private long mTotalWrittenSize = 0;

    private MediaMuxer mMuxer = null;
    private QueuedMuxerExceptionListener mQueuedMuxerExceptionListener;

    private MediaFormat mVideoFormat;
    private MediaFormat mAudioFormat;

    private final Listener mListener;

    /**
     * Frames waiting for the muxer, in arrival order; shared by the caller and the writer thread,
     * hence the concurrent deque.
     */
    ConcurrentLinkedDeque<MuxFrame> mMuxerBuffer = new ConcurrentLinkedDeque<>();

    /**
     * Ends the writer loop; set only by a stopMuxer call that actually stops the muxer.
     */
    private volatile boolean isFinish = false;

    /**
     * Set when stopMuxer is called while the writer runs, telling it to drain the queue and then
     * stop.
     */
    private AtomicBoolean reservedStop = new AtomicBoolean(false);

    /**
     * Decides whether stopMuxer stops at once or only reserves the stop, and whether started
     * writes are queued or written directly.
     */
    private AtomicBoolean isThreadRunning = new AtomicBoolean(false);

    private AtomicLong writeVideoTime = new AtomicLong();

    private AtomicLong writeAudioTime = new AtomicLong();

    boolean firstFrame = true;

    public enum SampleType {
        VIDEO,
        AUDIO;

        /**
         * Maps VIDEO to 0 and AUDIO to 1; the trailing return 0 is reached by no constant.
         */
        public int asInt() {
            switch (this) {
                case VIDEO:
                    return 0;
                case AUDIO:
                    return 1;
            }

            return 0;
        }
    }

    /**
     * Holds one sample until it is written, ordered by presentation time so each backlog can be
     * sorted per track.
     */
    public class MuxFrame implements Comparable<MuxFrame> {
        public SampleType sampleType;

        public MediaCodec.BufferInfo info;

        public byte[] data;

        public MuxFrame(SampleType sampleType, MediaCodec.BufferInfo info, ByteBuffer buffer) {
            super();
            this.sampleType = sampleType;

            // The BufferInfo is kept as the same object and not copied, so the caller must not
            // reuse it for a later sample while this frame is queued.
            this.info = info;

            // The array is sized from remaining() taken before the rewind, and the copy then
            // starts at position 0; because the bytes are copied, the codec buffer can be released
            // after queuing.
            data = new byte[buffer.remaining()];
            ((Buffer) buffer).rewind();
            buffer.get(data);
        }

        @Override
        public int compareTo(MuxFrame frame) {

            // Ascending presentationTimeUs, e.g. a frame at 40000 sorts before one at 80000; equal
            // times compare as 0.
            if (info.presentationTimeUs > frame.info.presentationTimeUs) {
                return 1;
            } else if (info.presentationTimeUs < frame.info.presentationTimeUs) {
                return -1;
            } else {
                return 0;
            }
        }

        public ByteBuffer getByteBuffer() {
            // Each call wraps the same array in a new buffer with position 0 and limit
            // data.length, so the frame can be written more than once.
            return ByteBuffer.wrap(data);
        }
    }

    public interface Listener {
        void onDetermineOutputFormat();
    }

    /**
     * Only the muxer and listener are taken; formats arrive later through setOutputFormat.
     */
    public QueuedMuxer(MediaMuxer muxer, Listener listener) {
        mMuxer = muxer;
        mListener = listener;

        mTotalPresentationTimeUs = 0;
        befVideoTime = 0;
        befAudioTime = 0;
        befLastTime = 0;

    }

    /**
     * Returns -1 for a type whose format has not been set yet.
     */
    private int getTrackIndexForSampleType(SampleType sampleType) {
        switch (sampleType) {
            case VIDEO:
                return mVideoTrackIndex;
            case AUDIO:
                return mAudioTrackIndex;
            default:
                throw new AssertionError();
        }
    }

    /**
     * The listener is called before any track is added, on every format change.
     */
    private void onSetOutputFormat() {
        mListener.onDetermineOutputFormat();
        befVideoTime = 0;

        if (mVideoFormat != null && mVideoTrackIndex == -1) {
            mVideoTrackIndex = mMuxer.addTrack(mVideoFormat);
            Log.e(TAG, "Added Video track #" + mVideoTrackIndex + " with " + mVideoFormat.getString(MediaFormat.KEY_MIME) + " to muxer");

            Log.e(TAG, "Added Video track format #" + mVideoFormat);
        }

        if (mAudioFormat != null && mAudioTrackIndex == -1) {
            mAudioTrackIndex = mMuxer.addTrack(mAudioFormat);
            Log.e(TAG, "Added Audio track #" + mAudioTrackIndex + " with " + mAudioFormat.getString(MediaFormat.KEY_MIME) + " to muxer");

            Log.e(TAG, "Added Audio track format #" + mAudioFormat);
        }

        // Start needs both formats, so a stream that sets only one format keeps every sample in
        // the queue.
        if (mAudioFormat != null && mVideoFormat != null) {
            if (!mStarted.get()) {
                // A failed start is reported to the exception listener with code 0, the code of
                // the encoder's setup failures, which cancels the encode. mStarted stays false.
                try {
                    mMuxer.start();
                    mStarted.set(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mQueuedMuxerExceptionListener != null) {
                        mQueuedMuxerExceptionListener.onExceptionOccurred(0, e);
                    }
                }
            }
            Log.e(TAG, "Output format determined.");
        }
    }

    public boolean getVideoOnly() {
        return isVideoOnly;
    }

    public boolean isStarted() {
        return mStarted.get();
    }

    /**
     * Adds befVideoTime to befLastTime, which the constructor sets to 0.
     */
    public void setNextTime() {
        befLastTime += befVideoTime;
        Log.e(TAG, "befLastTime:" + befLastTime);

    }

    /**
     * Null and duplicate formats are stored as given; a second format for a type whose track
     * already exists is not added again.
     */
    public void setOutputFormat(SampleType sampleType, MediaFormat format) {

        switch (sampleType) {
            case VIDEO:
                mVideoFormat = format;
                break;
            case AUDIO:
                mAudioFormat = format;

                break;
            default:
                throw new AssertionError();
        }
        onSetOutputFormat();
    }

    public void setQueuedMuxerExceptionListener(QueuedMuxerExceptionListener listener) {
        mQueuedMuxerExceptionListener = listener;
    }

    public void setVideoOnly(boolean isVideoOnly) {
        this.isVideoOnly = isVideoOnly;
    }

    /**
     * The writer thread drains the queue in arrival order until isFinish is set. While the muxer
     * is not started and no stop is reserved, each pass only sleeps 10 ms.
     */
    public void startThread() {
        isThreadRunning.set(true);
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();

                // When a stop is reserved before the muxer started, the loop does not skip and
                // falls through to drain the queue.
                while (!isFinish) {
                    if (!mStarted.get()) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (!reservedStop.get()) {
                            continue;
                        }
                    }
                    MuxFrame muxFrame = mMuxerBuffer.pollFirst();
                    if (muxFrame != null) {
                        Log.a("MuxerWrite thread  bufferInfo.presentationTimeUs:" + JBPlayerLog.getUsTimeString(muxFrame.info.presentationTimeUs) + "  " + muxFrame.info.presentationTimeUs
                                + " type:" + muxFrame.sampleType + " mStarted:" + mStarted + " befLastTime:" + befLastTime + " remain:" + mMuxerBuffer.size());
                        writeSampleDataToMuxer(getTrackIndexForSampleType(muxFrame.sampleType), muxFrame.sampleType, muxFrame.getByteBuffer(), muxFrame.info);
                    } else {
                        // The queue is empty here, so clearing isThreadRunning first lets
                        // stopMuxer really stop and release the muxer and set isFinish, which ends
                        // the loop after this sleep.
                        if (reservedStop.get()) {
                            isThreadRunning.set(false);
                            stopMuxer();
                        }
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        thread.setName("QueuedMuxer Write Thread");
        thread.start();
    }

    /**
     * With the writer running, this only reserves the stop and returns, so queued frames are still
     * written before the muxer is stopped.
     */
    public void stopMuxer() {
        if (isThreadRunning.get()) {
            reservedStop.set(true);
            return;
        }

        isFinish = true;
        mStarted.set(false);

        try {
            mMuxer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mMuxer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A later write then reaches the catch in writeSampleDataToMuxer and is reported to the
        // exception listener.
        mMuxer = null;


    }

    /**
     * Three paths: not started, the sample is copied into the queue; started with a writer thread,
     * it is copied and queued for the thread; started without one, the backlog is flushed and then
     * this sample is written directly.
     */
    public void writeSampleDataToBuffer(SampleType sampleType, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        long now = System.currentTimeMillis();
        if (mStarted.get()) {

            if (isThreadRunning.get()) {
                mMuxerBuffer.addLast(new MuxFrame(sampleType, bufferInfo, buffer));

                Log.v(TAG, "Muxer Add  bufferInfo.presentationTimeUs:" + JBPlayerLog.getUsTimeString(bufferInfo.presentationTimeUs) + "  " + bufferInfo.presentationTimeUs
                        + " type:" + sampleType + " mStarted:" + mStarted + " befLastTime:" + befLastTime + " procTime:" +
                        (System.currentTimeMillis() - now) + " size:" + buffer.remaining());
                return;
            } else {

                // The backlog is split by type and each list sorted by presentation time, so the
                // muxer gets each track in time order even if encoders delivered them interleaved.
                if (mMuxerBuffer.size() > 0) {
                    ArrayList<MuxFrame> videoBuffer = new ArrayList<>();
                    ArrayList<MuxFrame> audioBuffer = new ArrayList<>();

                    while (mMuxerBuffer.size() > 0) {
                        MuxFrame frame = mMuxerBuffer.pollFirst();
                        if (frame != null) {

                            if (frame.sampleType == QueuedMuxer.SampleType.VIDEO) {
                                videoBuffer.add(frame);
                            } else {
                                audioBuffer.add(frame);
                            }

                        }
                    }

                    // All queued audio is written before any queued video, e.g. audio at 0 and
                    // 23000 then video at 0 and 33333.
                    if (audioBuffer.size() > 0) {

                        Collections.sort(audioBuffer, new Comparator<MuxFrame>() {
                            @Override
                            public int compare(MuxFrame lhs, MuxFrame rhs) {
                                return lhs.compareTo(rhs);
                            }
                        });
                        for (MuxFrame frame : audioBuffer) {
                            writeSampleDataToMuxer(getTrackIndexForSampleType(frame.sampleType), frame.sampleType, frame.getByteBuffer(), frame.info);
                        }
                    }
                    if (videoBuffer.size() > 0) {
                        Collections.sort(videoBuffer, new Comparator<MuxFrame>() {
                            @Override
                            public int compare(MuxFrame lhs, MuxFrame rhs) {
                                return lhs.compareTo(rhs);
                            }
                        });

                        for (MuxFrame frame : videoBuffer) {
                            writeSampleDataToMuxer(getTrackIndexForSampleType(frame.sampleType), frame.sampleType, frame.getByteBuffer(), frame.info);
                        }
                    }
                }
                // The current sample goes last, after every frame that was queued before the muxer
                // started.
                writeSampleDataToMuxer(getTrackIndexForSampleType(sampleType), sampleType, buffer, bufferInfo);
                return;
            }

        } else {

            // Queued even when no writer thread exists; the next write after start flushes it.
            mMuxerBuffer.addLast(new MuxFrame(sampleType, bufferInfo, buffer));
            return;
        }

    }

    /**
     * Errors are caught here and reported to the exception listener, which receives the index of
     * the track being written.
     */
    public void writeSampleDataToMuxer(int trackIndex, SampleType sampleType, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        try {
            if (sampleType == SampleType.AUDIO) {
                // An audio sample older than the last written one is dropped, e.g. 900 after 1000;
                // an equal time is kept, and since befAudioTime starts at 0 a negative time is
                // dropped too.
                if (befAudioTime > bufferInfo.presentationTimeUs) {
                    Log.a("### MuxerWrite to Muxer AudioTime ignored before:" + befAudioTime + " curr:" + bufferInfo.presentationTimeUs);
                    return;
                }
                befAudioTime = bufferInfo.presentationTimeUs;
            }

            // The end-of-stream bit is tested, so a buffer with it set together with another flag
            // takes the end-of-stream path too.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                mTotalWrittenSize += buffer.remaining();
                mMuxer.writeSampleData(trackIndex, buffer, bufferInfo);
                Log.v(TAG, "MuxerWrite to Muxer bufferInfo.presentationTimeUs:" + JBPlayerLog.getUsTimeString(bufferInfo.presentationTimeUs) + "  " + bufferInfo.presentationTimeUs
                        + " type:" + sampleType + " mStarted:" + mStarted + " size:" + buffer.remaining());
            } else {
                Log.a("Muxer End of Stream time:" + bufferInfo.presentationTimeUs + " size:" + buffer.remaining());

                // An end-of-stream buffer is written only when it carries bytes; an empty one is
                // only logged.
                if (buffer.remaining() > 0) {
                    mTotalWrittenSize += buffer.remaining();
                    mMuxer.writeSampleData(trackIndex, buffer, bufferInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mQueuedMuxerExceptionListener != null) {
                mQueuedMuxerExceptionListener.onExceptionOccurred(trackIndex, e);
            }
        }


    }

    public interface QueuedMuxerExceptionListener {
        void onExceptionOccurred(int trackIndex, Exception e);
    }

}
