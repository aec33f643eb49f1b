package com.privodex.av.asset;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.privodex.app.AppThread;
import com.privodex.av.AVCodec;
import com.privodex.av.AVExtractor;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.util.BitmapUtil;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Decodes the first track of a configured MIME type with AVCodec and AVExtractor. Each decoded
 * frame is converted to an ARGB bitmap by YuvEngine and written as a numbered JPEG. Calls go in
 * this order: the constructor (init creates the codec and a single-thread executor), setDataSource
 * (opens the extractor and resets flags), then loadAsync, which queues loadPerform on the
 * executor. cancel blocks until the decode loop exits, and destroy queues the release behind any
 * load. The atomic flags are shared between the caller, the executor thread and main-thread
 * callbacks. Per-MIME codec names in a static map override the hardware flag.
 */
public class AssetMimeTypeLoader extends AssetBaseLoader {

    /**
     * Dequeue timeouts given to the codec. Output waits twice as long as input.
     */
    private static final long INPUT_TIME_OUT_US = Time.valueFrom(0.03);
    private static final long OUTPUT_TIME_OUT_US = Time.valueFrom(0.06);

    /**
     * Progress during decoding is scaled by this, so 1.0 is reported only once the load completes.
     */
    private static float defaultLoopProgress() { return 0.95f; }
    /**
     * Delay between the final progress report and onCompleted.
     */
    private static float defaultCompletedDelaySeconds() { return 0.05f; }

    private static int defaultJpegQuality() { return 90; }

    private ExecutorService mExecutorService;

    private AtomicBoolean mDestroyed;
    private AtomicBoolean mCancelled;
    private AtomicBoolean mCompleted;
    private AtomicBoolean mLoading;

    private AVCodec mCodec;
    private AVExtractor mExtractor;

    private String mMimeType;
    private int mJpegQuality;

    private int mResultIndex;

    /**
     * Static, so registrations apply across the process. A name only affects loaders whose codec
     * is created after it is registered, because init picks the codec.
     */
    private static OptionMap staticCodecMap = new OptionMap();

    // ##################################################
    // Init method
    // ##################################################

    protected void init(String mimeType, boolean isHardwareAccelated) {

        mMimeType = mimeType;

        mCodec = createCodec(mimeType, isHardwareAccelated);
        // A single thread runs loads and destroy's release in submission order, so release never
        // overlaps a decode.
        mExecutorService = Executors.newSingleThreadExecutor(staticThreadGroup);

        mDestroyed = new AtomicBoolean(false);
        mCancelled = new AtomicBoolean(false);
        mCompleted = new AtomicBoolean(false);
        mLoading = new AtomicBoolean(false);
    }

    public void destroy() {
        // A running decode is stopped; the codec, extractor and executor thread are released after it.
        mDestroyed.set(true);
        // Queued behind any pending load, which sees mDestroyed and leaves its loop first. After
        // shutdown, further loadAsync calls are rejected by the executor.
        mExecutorService.submit(() -> {
            mCodec.releaseCodec();
            if (mExtractor != null) mExtractor.release();
            mExtractor = null;
        });
        mExecutorService.shutdown();
    }

    // ##################################################
    // Codec select
    // ##################################################

    public static AVCodec createCodec(String mimeType, boolean isHardwareAccelated) {

        // A registered codec name takes precedence. Without one, the hardware flag chooses the
        // codec.
        String codecName = getCodecName(mimeType);

        if (codecName != null) {
            return new AVCodec(mimeType, codecName);

        } else {
            return new AVCodec(mimeType, isHardwareAccelated);
        }
    }

    public static void registerCodecName(String mimeType, String codecName) {

        Log.logInfo("REGISTER CODEC [" + mimeType + "] " + codecName);

        staticCodecMap.put(mimeType, codecName);
    }

    public static String getCodecName(String mimeType) {
        return (staticCodecMap.containsKey(mimeType)) ? (String) staticCodecMap.get(mimeType) : null;
    }

    // ##################################################
    // Constructor
    // ##################################################

    public AssetMimeTypeLoader(String mimeType, boolean isHardwareAccelated) {
        this(mimeType, isHardwareAccelated, defaultJpegQuality());
    }

    public AssetMimeTypeLoader(String mimeType, boolean isHardwareAccelated, int jpegQuality) {

        super();

        init(mimeType, isHardwareAccelated);

        mJpegQuality = jpegQuality;
    }

    // ##################################################
    // Load method
    // ##################################################

    @Override
    public boolean loadAsync(Context context, Asset asset, String identifier, String format, String dirPath, OnCompletedListener completedListener, Runnable finishAction) {

        // mLoading only turns true once loadPerform starts on the executor. Calls made before then
        // are all queued and run one after another.
        if (mLoading.get()) {
            return false;
        }

        mExecutorService.submit(() -> {

            // Reads mExtractor directly, so setDataSource must have succeeded first.
            loadPerform(context, asset, identifier, format, dirPath, completedListener);

            if (finishAction != null) {
                // Runs after loadPerform returns, whatever the outcome.
                AppThread.runAsyncOnMain(finishAction);
            }
        });

        return true;
    }

    public void loadPerform(Context context, Asset asset, String identifier, String format, String dirPath, OnCompletedListener completedListener) {

        mLoading.set(true);
        // Numbering restarts at 0 on every load, so a new load into the same directory reuses
        // earlier file names.
        mResultIndex = 0;

        MediaFormat trackFormat;
        MediaFormat format_ = null;

        String mime;
        String mime_ = null;

        int trackIndex;
        int trackTotalCount = mExtractor.getTrackCount();

        for (trackIndex = 0; trackIndex < trackTotalCount; trackIndex++) {

            // Get the track's MediaFormat.
            trackFormat = mExtractor.getTrackFormat(trackIndex);
            mime = trackFormat.getString(MediaFormat.KEY_MIME);

            // If the MIME type matches the one we are
            // looking for, we're done.
            if (mMimeType.equals(mime)) {
                // Only the first track whose MIME type matches exactly is decoded.
                mime_ = mime;
                format_ = trackFormat;
                break;

            }
        }

        // With no matching track, the codec is never started and the loop below does not run.
        // mCompleted stays false, so onFailed is reported unless the load was cancelled.
        if (mime_ != null) {

            mCodec.resetTotal();

            mCodec.configure(format_, null, null, 0);
            mCodec.start();

            // Rewinds to the start so decoding covers the whole track.
            mExtractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }

        // Used as the denominator for progress.
        long durationUs = (format_ != null) ? format_.getLong(MediaFormat.KEY_DURATION) : 0;

        boolean readyExtract = false,  readyInput = false, readyOutput = false;
        boolean extractDone = false, inputDone = false, outputDone = false;
        boolean sendEOS = false;

        // The loop stops on destroy, cancel, or mLoading being cleared, and otherwise runs until
        // outputDone.
        while (true & !mDestroyed.get() && !mCancelled.get() && mLoading.get() && mime_ != null) {

            if (!inputDone) {

                int index = mCodec.dequeueInputBuffer(INPUT_TIME_OUT_US);

                if (index >= 0) {

                    ByteBuffer buffer = mCodec.getInputBuffer(index);

                    int sizeRead = mExtractor.readSampleData(buffer, 0);
                    long sampleTimeUs = mExtractor.getSampleTimeUs();

                    // A sample time of -1 means the extractor has no sample left.
                    if (sampleTimeUs != -1) {

                        mCodec.queueInputBuffer(index, 0, sizeRead, sampleTimeUs, 0);
                        // advance returning false means the sample just queued was the last one.
                        extractDone = !mExtractor.advance();

                    } else {
                        extractDone = true;
                    }

                    if (extractDone) {
                        inputDone = true;
                        // End of stream is signalled in its own empty buffer on a later pass,
                        // through the sendEOS branch.
                        sendEOS = true;
                    }

                    // Output is only polled once at least one input buffer has been queued.
                    readyInput = true;

                } else if (!readyExtract && !readyInput) {

                    // If no input buffer is free before any sample was queued, the codec is
                    // flushed and the extractor rewound. readyExtract keeps this from repeating.
                    mCodec.flush();
                    mExtractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

                    readyExtract = true;
                }
            } else if (sendEOS) {
                // SEND EOS

                int index = mCodec.dequeueInputBuffer(INPUT_TIME_OUT_US);

                if (index >= 0) {
                    mCodec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    // Cleared only once a buffer was free, so the end-of-stream signal is retried
                    // on each pass until it is queued.
                    sendEOS = false;
                }
            }

            if (readyInput) {

                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                int index = mCodec.dequeueOutputBuffer(info, OUTPUT_TIME_OUT_US);

                if (index >= 0) {

                    // An end-of-stream buffer carries no image, so it is logged and released
                    // without writing a file.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {

                        Image image = mCodec.getOutputImage(index);
                        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);

                        boolean result = YuvEngine.applyImageToBitmap(context, image, bitmap);

                        if (!result) {
                            Log.logInfo("YUV TO RGB FAILED");
                        } else {

                            // Example: with dirPath set, frame 4 goes to I420.getFilePath(dirPath,
                            // identifier, format, 4) + ".jpg". Otherwise the path overload without
                            // a directory is used.
                            String outputPath = (dirPath != null) ? I420.getFilePath(dirPath, identifier, format, mResultIndex) + ".jpg" : I420.getFilePath(identifier, format, mResultIndex) + ".jpg";

                            try {
                                BitmapUtil.writeJpegUnContent(bitmap, mJpegQuality, outputPath);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Advances even when conversion or writing failed, so a failed frame
                        // leaves a gap in the file numbers but still counts in resultCount.
                        mResultIndex++;

                        // Recycled after the JPEG write, since each frame allocates a new
                        // full-size bitmap.
                        bitmap.recycle();

                        if (completedListener != null) {

                            // Example: a frame at 2,000,000 us in a 4,000,000 us track gives 0.5 *
                            // 0.95 = 0.475.
                            float progress = (((float) info.presentationTimeUs / durationUs) * defaultLoopProgress());
                            AppThread.runAsyncOnMain(() -> completedListener.onProgress(this, progress));
                        }

                        readyOutput = true;

                    } else {
                        Log.logInfo("OUTPUT FLAGS:" + info.flags);
                    }

                    mCodec.releaseOutputBuffer(index, false);

                } else if (readyOutput) {
                    // Completion is detected as the first negative output index after at least one
                    // frame, not from the end-of-stream flag.
                    mCompleted.set(true);
                    outputDone = true;
                }
            }

            if (outputDone) {
                break;
            }
        }

        // Copied into a final local so the posted lambda keeps this load's count.
        final int resultCount = mResultIndex;

        // Cleared before the callbacks are posted. This also releases the wait loop in cancel.
        mLoading.set(false);

        if (completedListener != null) {

            AppThread.runAsyncOnMain(() -> {

                // mCancelled is read when the main-thread task runs, not when it was posted.
                if (!mCancelled.get()) {

                    if (mCompleted.get()) {
                        completedListener.onProgress(this, 1.0);
                        // onCompleted is delayed slightly after the 1.0 progress report.
                        AppThread.runAsync(() -> completedListener.onCompleted(this, resultCount), defaultCompletedDelaySeconds());

                    } else {
                        completedListener.onFailed(this);
                    }

                } else {
                    completedListener.onCancelled(this);
                }
            });
        }
    }

    @Override
    public boolean cancel() {

        // Only a load in progress can be cancelled. Otherwise this returns false and nothing
        // changes.
        if (!mCancelled.get() && mLoading.get()) {

            mCancelled.set(true);

            // Blocks the calling thread, polling every 0.05 seconds until loadPerform clears
            // mLoading. It must not be called from the executor thread.
            while (mLoading.get()) {
                AppThread.sleepCurrentThreadUnException(0.05f);
            }

            return true;
        }

        return false;
    }

    // ##################################################
    // Set method - Data source
    // ##################################################

    @Override
    public final boolean setDataSource(Context context, Uri uri) {

        if (mLoading.get()) {
            return false;
        }

        // Resets the flags so a new load can run after an earlier cancel, destroy or completion.
        // mCancelled otherwise stays set.
        mDestroyed.set(false);
        mCancelled.set(false);
        mCompleted.set(false);

        try {
            // Replaces the extractor that loadPerform reads. This is refused while a load is
            // running.
            mExtractor = new AVExtractor(context, uri);
            return true;

        } catch (IllegalArgumentException | IllegalStateException exception) {
            exception.printStackTrace();
        }

        return false;
    }

    @Override
    public final boolean setDataSource(AssetFileDescriptor fd) {

        if (mLoading.get()) {
            return false;
        }

        mDestroyed.set(false);
        mCancelled.set(false);
        mCompleted.set(false);

        try {
            mExtractor = new AVExtractor(fd);

            return true;

        } catch (IllegalArgumentException | IllegalStateException exception) {
            exception.printStackTrace();
        }

        return false;
    }

    // ##################################################
    // Set method
    // ##################################################

    public void setJpegQuality(int quality) {
        // Affects only JPEGs written after this call.
        mJpegQuality = quality;
    }
}
