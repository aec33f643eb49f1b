/*
 * Decodes the first video track of an asset with MediaCodec, starting from the sync sample at or
 * before a requested time, and writes every decoded frame as a numbered JPEG through an I420
 * conversion. Loads run one at a time on a per-loader single-thread executor, or on the caller's
 * thread for loadSync. The decoder renders into an ImageReader surface, whose listener runs on the
 * handler pooled by I420Handler. The two threads share mWriteBufferCount, which holds decoding
 * back while two frames are pending, and mTaskForOutputRef, which tells the listener which task a
 * frame belongs to. Cancellation is a flag handshake between cancel, the decoding loop and a
 * background job that releases the codec, reader and extractor.
 */
package com.privodex.av.asset;

import android.content.res.AssetFileDescriptor;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;

import com.privodex.app.AppThread;
import com.privodex.av.AVFeature;
import com.privodex.av.AVUtil;
import com.privodex.lang.Log;
import com.privodex.lang.ThreadMainFactory;
import com.privodex.lang.time.Time;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class I420AssetLoader {

    private static final String TAG = I420AssetLoader.class.getSimpleName();

    /**
     * Passed as the timeout to dequeueInputBuffer, which MediaCodec reads in microseconds; it
     * bounds each wait for a free input slot.
     */
    private static final long INPUT_TIME_OUT_US = Time.valueFrom(0.03);
    /**
     * Timeout for dequeueOutputBuffer. It is twice the input wait, so each loop pass spends most
     * of its time draining decoded frames.
     */
    private static final long OUTPUT_TIME_OUT_US = Time.valueFrom(0.06);

    private static int defaultTargetLength() {
        return 200;
    }

    /**
     * Thread factory shared by the single-thread executor of every loader instance.
     */
    private static final ThreadMainFactory staticThreadGroup = new ThreadMainFactory("com.privodex.av.asset.I420AssetLoader");

    // handler
    private Handler mHandler;

    // executor service
    private ExecutorService mExecutorService;

    // extractor
    private MediaExtractor mExtractor;

    // output
    private MediaCodec mCodec;
    /**
     * Created per task with maxImages 1 and used as the decoder's output surface.
     */
    private ImageReader mImageReader;

    // asset
    private Asset mAsset;
    private String mIdentifier;
    private MediaFormat mTrackFormat;
    private String mTrackMimeType;
    /**
     * Index of the first track whose MIME type contains "video"; it is the only track selected on
     * the extractor.
     */
    private int mTrackIndex;

    // track info
    private Time mTrackDuration;
    private int mTrackFPS;
    private int mOrientationDegree;
    /**
     * Track duration in seconds times the frame rate, truncated; left unchanged when the duration
     * is null.
     */
    private int mEstimateFrameCount;

    // format & type
    private int mImageFormat;
    private int mColorFormat;
    private boolean mSoftwareOnly;

    // size
    private int mStandardLength;
    private int mTargetLength;
    /**
     * Passed to I420.getI420FromImage for every frame; init sets it to 1.
     */
    private int mScale;

    // parameter
    private int mIndex;

    /**
     * Incremented once per decoded frame released to the surface; taskRendered increments the next
     * field once per listener call that runs to the end.
     */
    public int mTaskRunningCount;
    public int mTaskRenderingCount;
    /**
     * Frames released to the surface but not yet handled by onImageReader. The decoding thread
     * reads it while the handler thread decrements it, which is why it is volatile.
     */
    public volatile int mWriteBufferCount;
    /**
     * Task whose frames are being decoded; onImageReader reads it to name files and tag frames.
     */
    public AtomicReference<Task> mTaskForOutputRef;

    private String mDirectoryPath;

    // loading
    private boolean mLoading = false;
    private I420Handler.Callback mCallback;

    /**
     * Presentation times of the non-empty samples queued in the current task, cleared when
     * decoding starts.
     */
    public ConcurrentLinkedDeque<Long> mTaskInputTimeDeque;

    /**
     * cancel sets this and tasking clears it once it has stopped; mCanceledCompleted then releases
     * cancel's waiting background job.
     */
    private boolean mCanceled = false;
    private boolean mCanceledCompleted = false;

    /**
     * Makes destroy act only once.
     */
    private AtomicBoolean mDestroyed;

    /**
     * Requests flexible YUV 4:2:0 output from a software-only decoder.
     */
    public I420AssetLoader() {
        this(ImageFormat.YUV_420_888, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible, true);
    }

    public I420AssetLoader(boolean softwareOnly) {
        this(ImageFormat.YUV_420_888, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible, softwareOnly);
    }

    public I420AssetLoader(int imageFormat, int colorFormat, boolean softwareOnly) {
        init(imageFormat, colorFormat, softwareOnly);
    }

    /**
     * Releases codec, reader and extractor and nulls each one, so a repeated call does nothing.
     * Exceptions from codec reset are ignored so that release is still tried; mCodec stays set if
     * release throws.
     */
    private void reset() {
        if (mCodec != null) {
            try {
                mCodec.reset();
            } catch (Exception e) { }

            try {
                mCodec.release();
                mCodec = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }

        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;
        }
    }

    /**
     * Does nothing unless a decode loop is running and not already canceled. The loop notices
     * mCanceled at its next pass, and the background job polls until tasking's catch block sets
     * mCanceledCompleted before calling reset.
     */
    public void cancel() {
        if (!mLoading || mCanceled) {
            return;
        }

        // Cleared before mCanceled is set, so the background job cannot see a true value left over
        // from an earlier cancel.
        mCanceledCompleted = false;
        mCanceled = true;

        AppThread.runAsync(() -> {

            while (!mCanceledCompleted) {
                AppThread.sleepCurrentThreadUnException(0.1f);
            }

            reset();

        }, AppThread.Type.BACK);
    }

    /**
     * Assigns this loader a number from the static counter. staticClearDirectory makes the first
     * block run only for the first loader built in the process.
     */
    protected void init(int imageFormat, int colorFormat, boolean softwareOnly) {
        mUniqueId = staticObjectTotalCount;
        ++staticObjectTotalCount;

        if (!staticClearDirectory) {

            File dir = new File(I420.getDirectoryPath());
            if (!dir.exists()) {
                dir.delete();
            }

            staticClearDirectory = true;

            Log.logInfo("CLEAR DIRECTORY");
        }

        // One executor per loader, so async loads on the same loader run one after another in
        // submission order.
        mExecutorService = Executors.newSingleThreadExecutor(staticThreadGroup);
        // Takes a reference on the shared handler; destroy returns it with pushHandler so the
        // count can reach zero.
        mHandler = I420Handler.poolHandler();

        mTargetLength = defaultTargetLength();
        mScale = 1;
        mIndex = 0;

        mTaskRunningCount = 0;
        mTaskRenderingCount = 0;

        mWriteBufferCount = 0;
        mTaskForOutputRef = new AtomicReference<>();

        mTaskInputTimeDeque = new ConcurrentLinkedDeque<>();

        mImageFormat = imageFormat;
        mColorFormat = colorFormat;

        mSoftwareOnly = softwareOnly;

        mDestroyed = new AtomicBoolean(false);
    }

    public boolean isLoading() {
        return mLoading;
    }

    /**
     * Queues a task on this loader's executor and returns at once; the Task constructor turns the
     * time into a time index.
     */
    public void loadAsync(Asset asset, String identifier, String format, String dirPath, Time time, boolean noFrameDrop) {
        mExecutorService.submit(() -> {
            tasking(new Task(asset, identifier, format, dirPath, time, "async"));
        });
    }

    public void loadAsync(Asset asset, String identifier, String format, String dirPath, int timeIndex, boolean noFrameDrop) {
        mExecutorService.submit(() -> {
            tasking(new Task(asset, identifier, format, dirPath, timeIndex, "async"));
        });
    }

    /**
     * Decodes on the caller's thread and returns only after the load ends or fails.
     */
    public void loadSync(Asset asset, String identifier, String format, String dirPath, int timeIndex, boolean noFrameDrop) {
        tasking(new Task(asset, identifier, format, dirPath, timeIndex, "sync"));
    }

    /* tasking */
    private static class Task extends com.privodex.lang.Task {

        public Asset asset;
        public String identifier;
        public String dirPath;
        public String format;
        public Time time;
        public long timeValue;
        public int timeIndex;

        public String tag;

        /**
         * The time is turned into an index, and the index constructor rebuilds time from it. The
         * stored time is therefore whatever AVFeature.getTime returns for that index, not
         * necessarily the value passed in.
         */
        private Task(Asset asset, String identifier, String format, String dirPath, Time time, String tag) {
            this(asset, identifier, format, dirPath, AVFeature.getTimeIndex(time), tag);
        }

        private Task(Asset asset, String identifier, String format, String dirPath, int timeIndex, String tag) {
            this.asset = asset;
            this.identifier = identifier;
            this.dirPath = dirPath;
            this.format = format;
            this.timeIndex = timeIndex;
            this.time = AVFeature.getTime(timeIndex);
            // Used as the seek position for MediaExtractor.seekTo, which takes microseconds.
            this.timeValue = time.value;

            this.tag = tag;

            this.setPriority(Priority.NONE);
        }

        /**
         * Time index 0 loads from the start of the track.
         */
        private Task(Asset asset, String identifier, String format, String dirPath, String tag) {
            this(asset, identifier, format, dirPath, 0, tag);
        }

        /**
         * Two tasks are equal when timeIndex, asset and identifier match; dirPath, format and tag
         * are ignored.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Task task = (Task) o;
            return timeIndex == task.timeIndex && Objects.equals(asset, task.asset) && Objects.equals(identifier, task.identifier);
        }
    }

    public int getEstimateFrameCount() {
        return mEstimateFrameCount;
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * Builds an extractor and a decoder for the task's asset, seeks, then runs the feed and drain
     * loop. It judges success by the number of files written, reports to the callback and releases
     * everything. Cancellation and other failures end in the catch block.
     */
    protected void tasking(I420AssetLoader.Task task) {
        // The previous task's extractor is released before being replaced.
        if (mExtractor != null) {
            mExtractor.release();
        }
        mExtractor = new MediaExtractor();


        // set asset and identifiers
        mAsset = task.asset;
        mIdentifier = task.identifier;

        // set orientation degree
        mOrientationDegree = task.asset.orientation.asInt();

        // set directory path
        mDirectoryPath = task.dirPath;
        File dir = new File(mDirectoryPath);
        // Creates any missing parent directories; the result is not checked.
        dir.mkdirs();


        // reset index and write count
        mIndex = 0;
        // Success is measured against files written in this task only, so the count restarts here.
        mFileWriteCount = 0;

        // define extractor
        try {

            // set data source
            if (mAsset.hasDescriptor()) {

                // Video assets are opened with openDescriptorFromDirect and others with
                // openDescriptor. In both cases the descriptor is closed whether or not
                // setDataSource throws.
                if (mAsset.type == Asset.Type.ASSET_VIDEO) {
                    AssetFileDescriptor descriptor;
                    descriptor = mAsset.openDescriptorFromDirect();

                    try {
                        mExtractor.setDataSource(descriptor);
                    } finally {
                        descriptor.close();
                    }
                } else {
                    AssetFileDescriptor descriptor;
                    descriptor = mAsset.openDescriptor();

                    try {
                        mExtractor.setDataSource(descriptor);
                    } finally {
                        descriptor.close();
                    }
                }

            }

            // set target track
            int trackCount = mExtractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = mExtractor.getTrackFormat(i);
                if (format.getString(MediaFormat.KEY_MIME).contains("video")) {
                    mTrackFormat = format;
                    mTrackIndex = i;
                    mTrackMimeType = format.getString(MediaFormat.KEY_MIME);

                    mTrackDuration = Time.valueOf(format.getLong(MediaFormat.KEY_DURATION));

                    try {
                        // getInteger throws when the frame-rate key is absent; the rate then falls
                        // back to 30.
                        mTrackFPS = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    } catch (Exception e) {
                        e.printStackTrace();

                        mTrackFPS = 30;
                    }

                    // Selecting the track makes readSampleData return samples from this track
                    // only.
                    mExtractor.selectTrack(mTrackIndex);
                    break;
                }
            }

            // check the exist of track format
            if (mTrackFormat == null) {
                // IllegalArgumentException is not caught by the handlers below, so it leaves
                // tasking before mLoading is set and no callback fires.
                throw new IllegalArgumentException("Can not get video format");
            }

            // define estimate frame count
            if (mTrackDuration != null) {
                // Example: a 10.5 s track at 30 fps gives 315.
                mEstimateFrameCount = (int) (mTrackDuration.getSeconds() * mTrackFPS);
            }

            // define format
            mTrackFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);

            // define image reader
            mTrackFormat.setInteger(MediaFormat.KEY_WIDTH, mAsset.width);
            mTrackFormat.setInteger(MediaFormat.KEY_HEIGHT, mAsset.height);
            // The reader uses the asset's own width and height, which also overwrite the track
            // format so decoder and surface agree.
            mImageReader = ImageReader.newInstance(mAsset.width, mAsset.height, mImageFormat, 1);
            // The listener runs on mHandler's thread, not on the decoding thread.
            mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    onImageReader(reader);
                }
            }, mHandler);


            // codec
            if (mCodec != null) {
                try {
                    mCodec.reset();
                } catch (Exception e) { }

                try {
                    mCodec.release();
                    mCodec = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Configured with the reader's surface, so decoded frames go to the reader instead of
            // being read as bytes. There is no crypto and flags are 0, which means decode.
            mCodec = AVUtil.createDecoderByType(mTrackMimeType, mSoftwareOnly);
            mCodec.configure(mTrackFormat, mImageReader.getSurface(), null, 0);
            mCodec.start();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        if (task == null || task.asset == null || task.identifier == null) {
            return;
        }

        try {

            // mTestedTime adds up, in milliseconds, the seek and flush time across all tasks of
            // this loader.
            long testedTime = System.currentTimeMillis();

            // SEEK_TO_PREVIOUS_SYNC starts at a key frame at or before the requested time, so
            // frames before that time are decoded and written too. flush clears any buffers left
            // in the codec.
            mExtractor.seekTo(task.timeValue, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            mCodec.flush();

            mTestedTime += System.currentTimeMillis() - testedTime;

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // isInput stays true while the extractor has samples, flushInputCodec while end of
            // stream is still to be queued, and isOutput until end of stream comes out.
            boolean isInput = true;
            boolean isOutput = true;
            boolean flushInputCodec = false;
            // From here cancel has an effect.
            mLoading = true;

            mTaskInputTimeDeque.clear();

            while (isOutput) {

                // Checked at each pass; the exception goes to the catch block, which completes the
                // cancel handshake.
                if (mCanceled) {
                    throw new CancellationException();
                }

                // wait until the image reader has consumed the pending frames
                while (mWriteBufferCount >= 2 && isOutput && !mCanceled) {
                    try {
                        Log.logTest(Thread.currentThread().getName() + ", LEFT WRITE COUNT: " + mWriteBufferCount);

                        Thread.sleep(3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (isInput) {

                    // get input
                    int inputIndex = mCodec.dequeueInputBuffer(INPUT_TIME_OUT_US);
                    // A negative index means no input slot freed within the timeout; the pass goes
                    // on to drain output.
                    if (inputIndex >= 0) {
                        ByteBuffer buffer = mCodec.getInputBuffer(inputIndex);
                        // The sample time is read before advance moves to the next sample.
                        long sampleTimeUs = mExtractor.getSampleTime();

                        int size = mExtractor.readSampleData(buffer, 0);

                        boolean result = mExtractor.advance();
                        // readSampleData returns -1 past the last sample. Such a read is queued as
                        // an empty buffer without a flag and is not recorded in the deque.
                        if (size > 0) {
                            mCodec.queueInputBuffer(inputIndex, 0, size, sampleTimeUs, 0);
                            mTaskInputTimeDeque.add(sampleTimeUs);

                        } else {
                            mCodec.queueInputBuffer(inputIndex, 0, 0, sampleTimeUs, 0);
                        }

                        // advance returns false when no sample follows; end of stream is then sent
                        // in a separate empty buffer on a later pass.
                        if (!result) {
                            isInput = false;
                            flushInputCodec = true;
                        }
                    }

                } else if (flushInputCodec) {

                    int inputIndex = mCodec.dequeueInputBuffer(INPUT_TIME_OUT_US);
                    if (inputIndex >= 0) {
                        // Retried on each pass until an input slot is free.
                        mCodec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);

                        flushInputCodec = false;
                    }

                }

                // get output
                int outputIndex = mCodec.dequeueOutputBuffer(bufferInfo, OUTPUT_TIME_OUT_US);
                // Negative results, such as timeouts and format or buffer change notices, are
                // skipped.
                if (outputIndex >= 0) {

                    boolean renderFrame;
                    // The end-of-stream buffer stops the loop and is not counted as a frame.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {

                        renderFrame = false;
                        isOutput = false;
                    } else {
                        long presentationTime = bufferInfo.presentationTimeUs;

                        renderFrame = true;
                    }

                    // Task and count are set before the frame is released to the surface. The
                    // handler thread's decrement therefore cannot run first and be lost to the
                    // zero clamp in releaseWriteBuffer.
                    if (renderFrame) {
                        // set task to output
                        mTaskForOutputRef.set(task);

                        // increase task running count
                        ++mTaskRunningCount;

                        // Same monitor as releaseWriteBuffer, since ++ on a volatile field is not
                        // atomic.
                        synchronized (this) {
                            ++mWriteBufferCount;
                        }
                    }

                    // Every output buffer is returned. The timestamp overload renders the buffer
                    // to the reader's surface.
                    mCodec.releaseOutputBuffer(outputIndex, bufferInfo.presentationTimeUs);


                    if (!isOutput) {
                        mLoading = false;
                    }
                }
            }

            // Catches a cancel that lands after the last loop pass.
            if (mCanceled) {
                throw new CancellationException();
            }

            // treat the load as succeeded when at least 95% of the expected frames were written
            double sureFrameRate = 0.95f;

            // Example: a 10 s track loaded from 2 s at 30 fps needs 8 × 30 × 0.95 = 228 files.
            // When fewer are written, it waits 40 ms once for the handler thread to catch up.
            if (mFileWriteCount < (mTrackDuration.getSeconds() - task.time.getSeconds()) * mTrackFPS * sureFrameRate) {
                try {
                    Thread.sleep(40);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            boolean isSucceed = mFileWriteCount >= (mTrackDuration.getSeconds() - task.time.getSeconds()) * mTrackFPS * sureFrameRate;

            if (mCallback != null) {
                mCallback.onI420Finish(mIdentifier, isSucceed);
            }

            // Clears the output task and the pending count before resources are released.
            mTaskForOutputRef.set(null);

            mWriteBufferCount = 0;

            // release
            mIndex = 0;

            // Releases codec, reader and extractor; the next task creates new ones.
            reset();

        } catch (Exception e) {

            // Set in every failure path so that a later cancel returns at once.
            mLoading = false;

            // A cancellation is reported as canceled. mCanceled is cleared so the loader can take
            // another task, and mCanceledCompleted lets the background job in cancel() go on to
            // release resources. Any other error is reported as a failed finish and released here.
            if (mCanceled) {
                mCanceled = false;
                mCanceledCompleted = true;

                if (mCallback != null) {
                    mCallback.onI420Canceled(mIdentifier);
                }
            } else {
                // Other errors release resources here because no background job is waiting.
                e.printStackTrace();

                mWriteBufferCount = 0;
                mIndex = 0;
                reset();

                if (mCallback != null) {
                    mCallback.onI420Finish(mIdentifier, false);
                }
            }

        }

    }

    public void taskRendered() {
        ++mTaskRenderingCount;
    }

    public void setCallback(I420Handler.Callback callback) {
        mCallback = callback;
    }

    public I420Handler.Callback getCallback() {
        return mCallback;
    }

    /**
     * shutdown lets tasks already queued run but refuses new submissions.
     */
    public void destroy() {

        if (!mDestroyed.get()) {
            mDestroyed.set(true);

            mExecutorService.shutdown();

            // A running load is canceled and its codec, reader and extractor are released by cancel.
            boolean loading = mLoading;
            if (loading) {
                cancel();
            }

            // With no load running, resources are released right away; a codec reset failure is
            // logged and release still runs.
            if (!loading && mCodec != null) {
                try {
                    mCodec.reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mCodec.release();
                mCodec = null;
            }

            if (!loading && mExtractor != null) {
                mExtractor.release();
                mExtractor = null;
            }

            if (!loading && mImageReader != null) {
                mImageReader.close();
                mImageReader = null;
            }

            // Returning the handler lowers the shared count; I420Handler quits the thread when the
            // count reaches zero.
            if (mHandler != null) {
                try {
                    I420Handler.pushHandler(mHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mHandler = null;
            }


            mTaskForOutputRef = null;
            // Dropping the callback stops further notifications to it.
            mCallback = null;
        }
    }

    private static boolean staticClearDirectory = false;

    /**
     * Runs under the same monitor as the increment in tasking. It clamps at zero because tasking
     * resets the count while late images may still arrive: a reset to 0 followed by one late frame
     * would give -1 and becomes 0.
     */
    private synchronized void releaseWriteBuffer() {
        --mWriteBufferCount;
        if (mWriteBufferCount < 0) {
            mWriteBufferCount = 0;
        }
    }

    private int mUniqueId;
    /**
     * Each init takes the current value as its loader number and then increments it.
     */
    static int staticObjectTotalCount = 0;

    public void logUnique(String log) {
        Log.logInfo("LOADER #" + mUniqueId + " " + log);
    }

    private long mTestedTime;

    /**
     * Successful JPEG writes in the current task: written on the handler thread and read by the
     * decoding thread to judge success.
     */
    public int mFileWriteCount;

    /**
     * Runs on the handler thread and drains every image available, not just one.
     */
    public void onImageReader(ImageReader reader) {

        Image image = null;

        try {
            String identifier = mIdentifier;

            // Read once, so every image drained in this call is tagged with the same task.
            Task task = mTaskForOutputRef.get();

            while (true) {
                // acquireNextImage returns null when no new image is available, which ends the
                // drain.
                image = reader.acquireNextImage();

                if (image == null) {
                    break;
                }

                // The early return leaves image non-null, so the finally block still calls
                // releaseWriteBuffer, but taskRendered is skipped.
                if (image.getPlanes()[0].getBuffer() == null) {
                    image.close();
                    return;
                }

                // Captured before writing. mIndex advances only after a successful write, so a
                // failed frame's file number is reused by the next frame.
                int index = mIndex;

                // convert the image to I420
                I420 i420Asset = I420.getI420FromImage(image, mScale, mOrientationDegree, task.timeIndex);

                // file write
                String writingPath;

                if (task.dirPath != null) {
                    // Without a directory path, I420.getFilePath picks the location from
                    // identifier, format and index alone; ".jpg" is added in both cases.
                    writingPath = I420.getFilePath(task.dirPath, identifier, task.format, index) + ".jpg";
                } else {
                    writingPath = I420.getFilePath(identifier, task.format, index) + ".jpg";
                }

                String imagePath = null;
                boolean written = false;
                try {
                    // If the write throws, imagePath stays null and that null is passed to
                    // onI420FileLoad.
                    imagePath = i420Asset.writeJpegToPath(writingPath, 0, 90);
                    written = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (written) {
                    ++mIndex;
                    ++mFileWriteCount;
                }

                // callback
                if (mCallback != null) {
                    mCallback.onI420FrameLoad(identifier, i420Asset, task.time, task.timeIndex);
                }

                if (mCallback != null) {
                    // mIndex is read after the increment, so the first written file, named with
                    // index 0, is reported as 1.
                    mCallback.onI420FileLoad(identifier, imagePath, task.time, mIndex);
                }

                // Closed and nulled before releaseWriteBuffer, so the finally block does not
                // decrement again if a later image fails.
                if (image != null) {
                    image.close();
                    image = null;
                }

                releaseWriteBuffer();
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // The image is still open only when an exception cut processing short. Closing it and
            // decrementing the count keeps the decoding loop from waiting forever.
            if (image != null) {
                image.close();
                releaseWriteBuffer();
            }
        }

        // task render
        taskRendered();
    }
}
