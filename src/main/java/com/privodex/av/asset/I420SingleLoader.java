/*
 * Loads single thumbnail frames for image and video assets on a background task thread and reports
 * them through an I420Handler callback. Each task goes through tasking, which holds a lock, sets
 * the loader up again when the task names a different asset or clip, and then processes the task.
 * An image is decoded straight into a cached JPEG. A video is seeked and decoded by a codec that
 * renders into an ImageReader surface, and the frame arrives later in onImageReader on the pooled
 * handler's thread. The task that asked for a rendered frame is pushed on mImageReaderTaskDeque
 * just before rendering, and onImageReader removes it after building the I420 frame, writing its
 * JPEG and firing the callbacks.
 */
package com.privodex.av.asset;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;

import com.privodex.GlobalCodec;
import com.privodex.GlobalFile;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.aimg.engine.BitmapLoader;
import com.privodex.app.AppThread;
import com.privodex.av.AVCodec;
import com.privodex.av.AVCodecInfo;
import com.privodex.av.AVExtractor;
import com.privodex.av.AVFeature;
import com.privodex.av.multitrack.Clip;
import com.privodex.lang.Log;
import com.privodex.lang.TaskThread;
import com.privodex.lang.time.Time;
import com.privodex.util.BitmapUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Async loader for I420 frames.
 *
 * Image: load -> bitmap -> save -> caching
 * Video: load -> codec decode -> image reader -> I420 frame -> save -> caching
 */

public class I420SingleLoader {

    ////////////////////////////////////////////////////////////////
    // MARK: - Constants
    ////////////////////////////////////////////////////////////////

    private static final String TAG = "I420SingleLoader";

    /**
     * Wait for a free codec input buffer, in microseconds, on each pass of the decode loop in
     * processTask.
     */
    private static final int INPUT_TIME_OUT_US = 500;
    /**
     * Wait for a decoded output buffer, in microseconds, on each pass of the decode loop in
     * processTask.
     */
    private static final int OUTPUT_TIME_OUT_US = 50;
    /**
     * init uses this to set mFrameDuration: 1000000 / 15 gives 66666 microseconds with integer
     * division.
     */
    private static final int FRAME_RATE = 15;

    /**
     * When true, video tasks write a 100x100 white JPEG instead of decoding. The flag is static,
     * so it is shared by every loader in the process.
     */
    private static boolean staticDebugWhiteBitmapEnabled;

    ////////////////////////////////////////////////////////////////
    // MARK: - Attributes(Static)
    ////////////////////////////////////////////////////////////////

    private static boolean staticClearDirectory = false;

    ////////////////////////////////////////////////////////////////
    // MARK: - Attributes
    ////////////////////////////////////////////////////////////////

    private String mDirectoryPath;
    /**
     * Downscale factor passed to I420.getI420FromImage. processInitialize sets it to the longer
     * side divided by mTargetLength, so a 1920x1080 video gives 1920 / 200 = 9 with integer
     * division.
     */
    private int mScale;

    /**
     * Worker that runs queued tasks. Its tasking override drops a task from an earlier codec start
     * unless the task names the asset and clip that are loaded now.
     */
    private TaskThread<Task> mLoadThread;
    private Asset mAsset;
    private AssetFileDescriptor mAssetDescriptor;
    /**
     * Hash of the clip the loader is set up for. Together with mAsset it lets isEqualToTask decide
     * whether a task needs setup first.
     */
    private String mClipHashString;

    private AVCodec mCodec;
    private AVExtractor mExtractor;

    /**
     * Format of the selected video track. Before the codec is configured it is given the
     * configured color format and the asset's width and height.
     */
    private MediaFormat mTrackFormat;
    private String mTrackMimeType;
    private int mTrackIndex;

    private ImageReader mImageReader;
    /**
     * Tasks whose frame has been rendered to the ImageReader, oldest first. processTask appends to
     * it, and onImageReader removes from the front after delivery.
     */
    public ConcurrentLinkedDeque<Task> mImageReaderTaskDeque;

    private Object mTaskingSync;  //< Critical section.

    /**
     * Longer side of the current video, in pixels.
     */
    private int mStandardLength;
    /**
     * Thumbnail length that mStandardLength is divided by to get mScale. It is 200 by default.
     */
    private int mTargetLength;

    /**
     * Pooled handler whose thread runs onImageReader. destroy returns it to the pool.
     */
    private Handler mHandler;
    private I420Handler.Callback mCallback;

    private int mColorFormat;
    private int mImageFormat;

    private long mFrameDuration;
    private int mFrameRate;

    /**
     * String form of the last selected video track format. When the next clip's track matches it,
     * processInitialize can keep the running codec.
     */
    private String mBeforeFormatString;
    /**
     * Counts codec restarts. Each queued task records the value at queue time in codecIndex.
     */
    private int mCodecStartIndex;

    ////////////////////////////////////////////////////////////////
    // MARK: - Construct
    ////////////////////////////////////////////////////////////////

    public I420SingleLoader() {
        // Defaults to the flexible YUV 4:2:0 layout for both the ImageReader and the decoder
        // output.
        this(
                ImageFormat.YUV_420_888,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible
        );
    }

    public I420SingleLoader(int imageFormat, int colorFormat) {
        init(imageFormat, colorFormat);
    }

    ////////////////////////////////////////////////////////////////
    // MARK: - Static Methods
    ////////////////////////////////////////////////////////////////

    private static int defaultTargetLength() {
        return 200;
    }

    /**
     * This changes all instances, including tasks already queued, because processTask reads the
     * flag when each task runs.
     */
    public static void registerDebugWhiteBitmapEnabled(boolean enabled) {
        staticDebugWhiteBitmapEnabled = enabled;
    }

    ////////////////////////////////////////////////////////////////
    // MARK: - Public Methods
    ////////////////////////////////////////////////////////////////

    public void destroy() {
        Log.aDestroy();

        // Each release step sits in its own try block, so a failure in one step does not skip the
        // others.
        try {
            mLoadThread.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The reader is captured before the async block, so the lambda closes the reader that
            // exists now even if the field changes later.
            ImageReader imageReader = mImageReader;
            // When there is a codec, it is released first and then the reader whose surface it
            // renders into is closed, both on a new thread.
            if (mCodec != null)
                AppThread.runAsync(() -> {
                    mCodec.releaseCodec();
                    if (imageReader != null) imageReader.close();
                }, AppThread.Type.NEW);
            else if (imageReader != null)
                imageReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mExtractor != null)
                mExtractor.release();
            if (mAssetDescriptor != null)
                mAssetDescriptor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            // Returns the handler to the pool that init took it from. The field is cleared
            // afterwards.
            I420Handler.pushHandler(mHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHandler = null;
    }

    public I420Handler.Callback getCallback() {
        return mCallback;
    }

    protected void init(int imageFormat, int colorFormat) {
        Log.aInit();

        // Guarded by a static flag, so instances created after the flag is set skip this block.
        if (!staticClearDirectory) {
            File rootFile = new File(I420.getDirectoryPath());

            if (!rootFile.exists()) {
                rootFile.delete();
            }

            staticClearDirectory = true;
        }

        // Handler taken from a shared pool. ImageReader callbacks are posted to it.
        mHandler = I420Handler.poolHandler();

        mTargetLength = defaultTargetLength();
        mImageReaderTaskDeque = new ConcurrentLinkedDeque<>();

        mScale = 1;
        mImageFormat = imageFormat;
        mColorFormat = colorFormat;

        mFrameRate = FRAME_RATE;
        mFrameDuration = 1000000 / FRAME_RATE;

        mTaskingSync = new Object();

        // Lets the anonymous TaskThread call the outer tasking method, which its own tasking
        // override shadows.
        I420SingleLoader blockThis = this;

        // Background worker for queued tasks. defaultDelaySeconds returns 0.005.
        mLoadThread = new TaskThread<Task>() {
            @Override
            public float defaultDelaySeconds() {
                return 0.005f;
            }

            @Override
            public void tasking(Task task) {
                // Tasks queued before the codec was last restarted carry a smaller codecIndex and
                // are skipped without completing, unless they belong to the current clip.
                if (mCodecStartIndex == task.codecIndex || isEqualToTask(task)) {
                    blockThis.tasking(task);
                }
            }
        };
        mLoadThread.start();
    }

    /**
     * True when the loader is already set up for the task's asset and clip hash, and also when
     * mLoadThread is null. False when either current value is unset or differs from the task's.
     */
    protected boolean isEqualToTask(Task task) {
        return !(mLoadThread != null && (mAsset == null || mClipHashString == null || !mAsset.equals(task.asset) || !mClipHashString.equals(task.clipHashString)));
    }

    /**
     * The task records mCodecStartIndex now. If the codec restarts before the task runs, the
     * worker drops the task unless it names the asset and clip loaded at that moment.
     */
    public void loadAsync(Asset asset, Clip clip, int timeIndex, TaskThread.AddMode addMode, Runnable completion) {
        Task task = new Task(asset, clip, timeIndex, "async");
        task.completion = completion;
        task.codecIndex = mCodecStartIndex;

        mLoadThread.addTask(task, addMode);
    }

    /**
     * Same as the overload above, but it queues by a priority flag instead of an add mode.
     */
    public void loadAsync(Asset asset, Clip clip, int timeIndex, boolean isPriority, Runnable completion) {
        Task task = new Task(asset, clip, timeIndex, "async");
        task.completion = completion;
        task.codecIndex = mCodecStartIndex;

        mLoadThread.addTask(task, isPriority);
    }

    /**
     * Runs on mHandler's thread for each image-available event, so it can overlap with processTask
     * running on the worker.
     */
    public void onImageReader(ImageReader reader) {
        Image image = null;
        try {
            // Read once, so every frame drained in this call is filed and reported under the same
            // clip.
            String clipHashString = mClipHashString;

            // Drain every image the reader has ready.
            while ((image = reader.acquireNextImage()) != null) {
                // A frame with no buffer in its first plane is closed without taking a task.
                if (image.getPlanes()[0].getBuffer() != null) {
                    // The task is peeked, not polled, so it stays at the front until delivery
                    // finishes. If an exception is thrown before pollFirst, the task stays there
                    // for the next image.
                    Task task = mImageReaderTaskDeque.peekFirst();
                    if (task != null) {
                        // Make and write I420 & thumbnail.
                        I420 i420 = I420.getI420FromImage(image, mScale, task.asset.orientation.asDegree(), task.timeIndex);
                        String filePath = i420.writeJpegToIdentifier(clipHashString, 0, 75);

                        // Deliver I420.
                        if (mCallback != null) {
                            mCallback.onI420FrameLoad(clipHashString, i420, task.time, task.timeIndex);
                        }

                        // Deliver I420 thumbnail as file.
                        if (mCallback != null) {
                            mCallback.onI420FileLoad(clipHashString, filePath, task.time, task.timeIndex);
                        }

                        // Runs the completion on the main thread before the task leaves the deque.
                        task.complete();
                        mImageReaderTaskDeque.pollFirst();
                    }
                }

                // Closing each image frees one of the reader's two slots for the codec's next
                // frame.
                image.close();
                image = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the image in hand when an exception broke the loop.
            if (image != null) image.close();
        }
    }

    protected void processInitialize(Task task) {
        // Setup runs only when no asset is loaded or the clip hash has changed. A different asset
        // under the same clip hash leaves everything as it is.
        if (mAsset == null || !task.clipHashString.equals(mClipHashString)) {
            mAsset = task.asset;

            // Set task hash string.
            mClipHashString = task.clipHashString;

            // Make path.
            mDirectoryPath = I420.getDirectoryPath(mClipHashString);

            // Make directory.
            File directoryFile = new File(mDirectoryPath);
            // Creates the clip's directory, including any missing parents.
            directoryFile.mkdirs();

            // An image asset only needs mAsset and the directory here. processTask reads it from
            // its descriptor.
            if (task.asset.type == Asset.Type.VIDEO) {
                // The previous extractor is released before the new asset is opened.
                if (mExtractor != null) {
                    mExtractor.release();
                    mExtractor = null;
                    mAssetDescriptor = null;
                }

                // Make extractor.
                if (mAsset.hasDescriptor()) {
                    try {
                        AssetFileDescriptor descriptor = mAsset.openDescriptor();

                        // If asset has difference AFD.
                        if (!descriptor.equals(mAssetDescriptor)) {
                            mExtractor = new AVExtractor(descriptor);
                            mAssetDescriptor = descriptor;
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                // With no extractor nothing else is set up. Later video tasks for this clip then
                // return from processTask without completing.
                if (mExtractor == null) {
                    Log.a("PROCESS INITIALIZE ERROR");
                    return;
                }

                boolean sameWithBeforeFormat = false;
                int trackCount = mExtractor.getTrackCount();
                // Selects the first track whose MIME type contains "video" and remembers its
                // format text for the next comparison.
                for ( int i = 0; i < trackCount; i++ ) {
                    MediaFormat format = mExtractor.getTrackFormat(i);

                    if ( format.getString(MediaFormat.KEY_MIME).contains("video") ) {
                        // sameWithBeforeFormat is set when this track's format text equals that of
                        // the previously selected track.
                        if ( (mBeforeFormatString != null) && format.toString().equals(mBeforeFormatString) ) {
                            sameWithBeforeFormat = true;
                        }
                        mBeforeFormatString = format.toString();
                        mTrackFormat = format;
                        mTrackIndex = i;

                        mTrackMimeType = format.getString(MediaFormat.KEY_MIME);

                        mExtractor.selectTrack(mTrackIndex);
                        break;
                    }
                }

                if ( mTrackFormat == null ) {
                    throw new IllegalArgumentException( "Can not get video format" );
                }

                // The same width and height also size the ImageReader created below.
                mTrackFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
                mTrackFormat.setInteger(MediaFormat.KEY_WIDTH, mAsset.width);
                mTrackFormat.setInteger(MediaFormat.KEY_HEIGHT, mAsset.height);

                // When a codec is running and the track format is identical, the codec, the
                // ImageReader and mCodecStartIndex are all kept, so tasks queued earlier still
                // pass the worker's filter.
                if ( (mCodec != null) && sameWithBeforeFormat ) {
                    return;
                }

                if (mAsset.width > mAsset.height ) {
                    mStandardLength = mAsset.width;
                } else {
                    mStandardLength = mAsset.height;
                }

                mScale = mStandardLength / mTargetLength;

                if (mImageReader != null) mImageReader.close();
                // Two image slots at full asset resolution in mImageFormat. Frames are delivered
                // on mHandler.
                mImageReader = ImageReader.newInstance(mAsset.width, mAsset.height, mImageFormat, 2);
                mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                    @Override
                    public void onImageAvailable(ImageReader reader) {
                        onImageReader(reader);
                    }
                }, mHandler);

                // An existing codec is reused unless its MIME type check fails. In that case it is
                // released and replaced.
                if ( mCodec != null ) {
                    if ( mCodec.getMimeType() != mTrackMimeType ) {
                        mCodec.releaseCodec();

                        mCodec = GlobalCodec.createThumbnailDecoder(mTrackMimeType);
                    }
                } else {
                    mCodec = GlobalCodec.createThumbnailDecoder(mTrackMimeType);
                }

                // Decoded frames render into the ImageReader surface, not into output buffers that
                // this class reads.
                mCodec.configure( mTrackFormat, mImageReader.getSurface(), null, 0 );
                mCodec.flush();
                // Incremented before start, so tasks queued during earlier codec runs no longer
                // match in the worker's filter.
                mCodecStartIndex ++;
                mCodec.start();
             }
        }
    }

    /**
     * Drops the ImageReader reference without closing it, and replaces the deque.
     */
    protected void processRelease() {
        mImageReader = null;

        if (mImageReaderTaskDeque != null) {
            mImageReaderTaskDeque.clear();
            mImageReaderTaskDeque = new ConcurrentLinkedDeque<>();
        }
    }

    /**
     * Pending frame tasks from the previous clip are discarded and their completions never run.
     * This keeps onImageReader from matching the new clip's frames to them.
     */
    protected void processReset() {
        if (mImageReaderTaskDeque != null) {
            mImageReaderTaskDeque.clear();
            mImageReaderTaskDeque = new ConcurrentLinkedDeque<>();
        }
    }

    protected void processTask(Task task) {
        // An image asset produces one thumbnail stored at index 0. It is created only when the
        // cache lacks it.
        if (task.asset.type == Asset.Type.IMAGE) {
            try {
                String filePath = I420.getFilePath(task.clipHashString, 0);
                if (!GlobalFile.cacheExists(filePath)) {
                    // Decoded directly at mTargetLength, with the asset's rotation applied.
                    Bitmap bitmap = BitmapLoader.getThumbnailBitmapFromAFD(mAsset.openDescriptor(), mTargetLength, task.asset.orientation.asDegree());
                    BitmapUtil.writeJpeg(bitmap, 75, filePath, null);
                    bitmap.recycle();
                }
                if (mCallback != null) {
                    // Reported with zero time and index 0, whatever the task asked for.
                    mCallback.onI420FileLoad(mClipHashString, filePath, Time.zero(), 0);
                }

                task.complete();
            } catch (Exception e) {
                // On failure the task is not completed, so its completion never runs.
                Log.a("LOAD IMAGE THUMBNAIL ERROR > processTask");
            }
        } else if (task.asset.type == Asset.Type.VIDEO) {
            String filePath = I420.getFilePath(task.clipHashString, task.timeIndex);

            if (staticDebugWhiteBitmapEnabled) {
                Bitmap bitmap = BitmapEngine.createColorBitmap(100, 100, Color.WHITE);
                try {
                    BitmapUtil.writeJpeg(bitmap, 75, filePath, null);
                } catch (Exception e) {
                }
                if (mCallback != null) {
                    mCallback.onI420FileLoad(task.clipHashString, filePath, task.time, task.timeIndex);
                }

                task.complete();
            } else {
                // A cached file for this clip and index is reported without decoding.
                if (GlobalFile.cacheExists(filePath)) {
                    // Already exists job.
                    if (mCallback != null) {
                        mCallback.onI420FileLoad(task.clipHashString, filePath, task.time, task.timeIndex);
                    }
                    task.complete();
                    return;
                }

                // Local copies are used from here on. A null codec or extractor, for example after
                // a failed setup, ends the task without completing it.
                AVCodec codec = mCodec;
                AVExtractor extractor = mExtractor;
                long timeValue = task.timeValue;
                if (codec == null || extractor == null) return;

                // Seeks near the target with AVFeature's default mode. The flush then discards
                // frames still queued from before the seek.
                extractor.seekTo(task.timeValue, AVFeature.defaultSeekMode());
                codec.flush();

                boolean isDecodeError = false;
                boolean isOutputCompleted = false;
                boolean isInputCompleted = false;
                long nowTimeValue = Time.now().getValue();
                long endTimeValue;
                try {
                    // Decode budget: 1 second for software-only codecs or when the codec info
                    // lookup throws NullPointerException, and 0.1 second otherwise. The budget is
                    // checked once per pass, so the last pass can run past it.
                    if (AVCodecInfo.MediaCodecUtil.isSoftwareOnly(mCodec.getCodecInfo())) {
                        endTimeValue = Time.nowAfter(1.0).getValue();
                    } else {
                        endTimeValue = Time.nowAfter(0.1).getValue();
                    }
                } catch (NullPointerException e) {
                    endTimeValue = Time.nowAfter(1.0).getValue();
                }

                // Each pass feeds at most one input sample and takes at most one output buffer.
                // The loop ends on an error, once a frame is rendered or end of stream is seen, or
                // when the budget runs out. In that last case the task is neither queued nor
                // completed.
                while (!isDecodeError && !isOutputCompleted && nowTimeValue < endTimeValue) {
                    // Input Buffer section.
                    if (!isInputCompleted) {
                        try {
                            int inputBufferIndex = codec.dequeueInputBuffer(INPUT_TIME_OUT_US);

                            if (inputBufferIndex >= 0) {
                                ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferIndex);
                                int readSampleSize = extractor.readSampleData(inputBuffer, inputBuffer.position());
                                // Read before advance, so this time belongs to the sample just
                                // read.
                                long sampleTime = extractor.getSampleTimeUs();
                                boolean isAdvance = extractor.advance();
                                // Compared with -1 below to detect that no next sample follows.
                                long lastSampleTime = extractor.getSampleTimeUs();

                                // Data is queued only if a sample was read and the extractor moved
                                // to another one. Otherwise any read data is queued with the
                                // end-of-stream flag, so the track's final sample is still decoded.
                                if (isAdvance && lastSampleTime != -1 && readSampleSize > 0) {
                                    codec.queueInputBuffer(inputBufferIndex, 0, readSampleSize, sampleTime, 0);
                                } else {
                                    codec.queueInputBuffer(inputBufferIndex, 0, Math.max(readSampleSize, 0), sampleTime, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    isInputCompleted = true;
                                }
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();

                            isDecodeError = true;
                        } catch (NullPointerException e) {
                            e.printStackTrace();

                            isDecodeError = true;
                        }
                    }

                    // Output Buffer section.
                    if (!isOutputCompleted) {
                        try {
                            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                            int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, OUTPUT_TIME_OUT_US);

                            // Format-change notices and other negative indices carry no frame and
                            // are skipped.
                            if (outputBufferIndex != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                if (outputBufferIndex >= 0 && bufferInfo.presentationTimeUs != -1) {
                                    // End of stream ends the loop after this buffer, but the
                                    // buffer is still checked for rendering.
                                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                        isOutputCompleted = true;
                                    }

                                    // Renders the first frame whose display interval reaches past
                                    // the target. With a target of 1000000 and frames 66666 apart,
                                    // pts 933400 gives 1000066 > 1000000 and is rendered, while
                                    // pts 900000 gives 966666 and is dropped.
                                    if ((bufferInfo.presentationTimeUs + mFrameDuration) > timeValue) {
                                        // The task is queued before release renders the frame, so
                                        // onImageReader finds it when the image arrives.
                                        mImageReaderTaskDeque.add(task);
                                        codec.releaseOutputBuffer(outputBufferIndex, true);
                                        long timeUsValue = bufferInfo.presentationTimeUs;
                                        isOutputCompleted = true;
                                    } else {
                                        codec.releaseOutputBuffer(outputBufferIndex, false);
                                    }
                                }
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();

                            isDecodeError = true;
                        } catch (NullPointerException e) {
                            e.printStackTrace();

                            isDecodeError = true;
                        }
                    }

                    nowTimeValue = Time.now().getValue();
                }
            }

        }
    }

    public void setCallback(I420Handler.Callback callback) {
        mCallback = callback;
    }

    /**
     * Holds mTaskingSync across reset, setup and decode, so the loaded asset, the codec and the
     * deque are not changed by another tasking call while one task runs.
     */
    protected void tasking(Task task) {
        if (task != null) {
            synchronized (mTaskingSync) {
                // A task for another asset or clip first discards pending frame tasks and then
                // sets the loader up for itself.
                if (!isEqualToTask(task)) {
                    {
                        processReset();
                    }
                    {
                        processInitialize(task);
                    }
                }
                {
                    processTask(task);
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////
    // MARK: - Inner Class
    ////////////////////////////////////////////////////////////////

    private static class Task extends com.privodex.lang.Task {

        ////////////////////////////////////////////////////////////////
        // MARK: Attributes
        ////////////////////////////////////////////////////////////////

        public Asset asset;

        /**
         * Key for the clip's cache files and callbacks. Together with timeIndex it forms hashCode.
         */
        public String clipHashString;
        public Time time;
        public long timeValue;
        public int timeIndex;
        /**
         * Value of mCodecStartIndex when the task was queued. The worker's filter compares it with
         * the current value.
         */
        public long codecIndex;

        // Delegate.
        public Runnable completion;

        // Tag.
        public String tag;

        ////////////////////////////////////////////////////////////////
        // MARK: Construct
        ////////////////////////////////////////////////////////////////

        private Task(Asset asset,  Clip clip, int timeIndex, String tag) {
            this.asset = asset;
            this.clipHashString = clip.hashString();
            // An asset type without time always maps to index 0 and zero time, so all its tasks
            // share one thumbnail.
            if (asset.type.hasTime()) {
                this.timeIndex = timeIndex;
                time = AVFeature.getTime(timeIndex);
            } else {
                this.timeIndex = 0;
                time = Time.zero();
            }
            // Used as the seek target and compared with presentationTimeUs in processTask.
            timeValue = time.value;
            this.tag = tag;

            setPriority(Priority.NONE);
        }

        private Task(Asset asset,  Clip clip, Time time, String tag) {
            // Converts the time to an index first, so the stored time is taken from that index,
            // not kept as given.
            this(asset, clip, AVFeature.getTimeIndex(time), tag);
        }

        private Task(Asset asset, Clip clip, String tag) {
            this(asset, clip, 0, tag);
        }

        ////////////////////////////////////////////////////////////////
        // MARK: Methods
        ////////////////////////////////////////////////////////////////

        public void complete() {
            if (completion != null) {
                // Runs the completion directly on the main thread, or posts it there from any
                // other thread.
                if (AppThread.isMainThread()) {
                    completion.run();
                } else {
                    AppThread.runAsyncOnMain(completion);
                }
            }
            // Cleared so that a second complete call does nothing.
            completion = null;
        }

        ////////////////////////////////////////////////////////////////
        // MARK: Override Methods(Object)

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Task task = (Task) o;
            // Two tasks are equal when their hashes of clip hash and index match and their assets
            // are equal.
            return hashCode() == task.hashCode() && Objects.equals(asset, task.asset);
        }

        @Override
        public int hashCode() {
            return Objects.hash(clipHashString, timeIndex);
        }

        @Override
        public String toString() {
            return "Task{" +
                    "C:" + clipHashString +
                    ",T:" + timeIndex +
                    " [" + tag + "]}";
        }
    }

}
