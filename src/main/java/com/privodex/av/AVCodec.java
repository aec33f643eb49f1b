/*
 * Wraps one Android MediaCodec with flags for the configured and started states, so calls made in
 * the wrong state are logged and answered with a neutral value instead of reaching the codec. A
 * codec is created at construction, by name or by MIME type. The caller then runs configure and
 * start, dequeues, queues and releases buffers, and ends with stop, flush, reset or releaseCodec.
 * Configure's arguments are kept, so recover and restart can replay configure and start on the
 * same codec. A static switch chooses synchronous use, where callers dequeue buffers, or
 * asynchronous use, where MediaCodec callbacks arrive on AVCodecThread's handler and are passed on
 * to an optional AVCodecCallback.
 */
package com.privodex.av;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.privodex.GlobalFeature;
import com.privodex.ag.geometry.AGEdgeF;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppThread;
import com.privodex.lang.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@SuppressWarnings("unused")
public class AVCodec extends MediaCodec.Callback {

    private static final boolean DEBUG_PRINT = false;

    /**
     * Inside this class the name Thread means this subclass, so a call to Thread.currentThread()
     * here resolves to the static method it inherits from java.lang.Thread.
     */
    public class Thread extends java.lang.Thread {

    }

    /**
     * Shared by all instances: raised by each createCodec call that passes its guard and lowered
     * by each releaseCodec call. It is used only in log lines.
     */
    private static int staticCodecCount = 0;

    /**
     * When true, start, recover and restart leave MediaCodec in synchronous mode and callers poll
     * the dequeue methods. When false, this object is installed as the MediaCodec callback before
     * each start.
     */
    private static boolean staticLegacySyncEnabled = true;

    /**
     * Next id to hand out. Each constructor copies it into mUniqueId and then increments it, so
     * ids follow creation order.
     */
    public static int staticUniqueId = 0;

    protected int mUniqueId;

    protected String mMimeType;
    protected Type mType;

    protected boolean mSoftware;

    protected MediaCodec mCodec;
    protected String mCodecName;
    /**
     * These hold the arguments of the last configure call that succeeded. recover and restart pass
     * them to MediaCodec.configure again, and releaseCodec clears them.
     */
    protected MediaFormat mConfiguringFormat;
    protected Surface mConfiguringSurface;
    protected MediaCrypto mConfiguringCrypto;
    protected int mConfiguringFlags;

    /**
     * refConfigured and refStarted gate almost every codec call. stop, reset and releaseCodec
     * clear both flags, so configure must succeed again before start does anything.
     */
    protected AtomicBoolean refReleased;
    protected AtomicBoolean refConfigured;
    protected AtomicBoolean refStarted;

    /**
     * Optional listener told about lifecycle steps and asynchronous events. Each use reads it and
     * checks it for null, so it may be set or cleared at any time.
     */
    protected AtomicReference<AVCodecCallback> refCallback;

    //region CONSTRUCTION

    public AVCodec(String mimeType, String codecName) {
        // The MIME type and the three flags must exist before createCodec runs, because
        // createCodec checks mMimeType and setCodec writes the flags and reads refCallback through
        // reset.
        mUniqueId = staticUniqueId;
        staticUniqueId++;

        mMimeType = mimeType;

        refConfigured = new AtomicBoolean(false);
        refReleased = new AtomicBoolean(false);
        refStarted = new AtomicBoolean(false);

        refCallback = new AtomicReference<>(null);

        createCodec(codecName);

        logUnique("CREATE (" + mimeType + "|" + codecName);

    }

    /**
     * mSoftware is set before createCodec so that AVUtil.createDecoderByType receives it; setCodec
     * then replaces it with what the created codec's info reports.
     */
    public AVCodec(String mimeType, boolean software) {
        mUniqueId = staticUniqueId;
        staticUniqueId++;

        mMimeType = mimeType;
        mSoftware = software;

        refConfigured = new AtomicBoolean(false);
        refReleased = new AtomicBoolean(false);
        refStarted = new AtomicBoolean(false);

        refCallback = new AtomicReference<>(null);

        createCodec(null);

        logUnique("CREATE (" + mimeType + "|" + software);

    }

    /**
     * Called from start when MediaCodec.start throws CodecException, at which point refStarted is
     * already true. It resets the codec, replays configure with the stored arguments and starts it
     * again. If any of this throws CodecException, refStarted is cleared and the codec stays
     * unstarted.
     */
    private void recover() {

        try {
            mCodec.reset();
            if (refCallback.get() != null) {
                refCallback.get().onReset(this, mCodec);
            }

            if (refConfigured.get()) {
                mCodec.configure(mConfiguringFormat, mConfiguringSurface, mConfiguringCrypto, mConfiguringFlags);
            }

            if (refStarted.get()) {
                if (!staticLegacySyncEnabled) mCodec.setCallback(this, AVCodecThread.defaultHandler());

                mCodec.start();

                if (refCallback.get() != null) {
                    refCallback.get().onStarted(this, mCodec);
                }
            }
        } catch (MediaCodec.CodecException e) {
            e.printStackTrace();
            refStarted.set(false);
        }

    }

    /**
     * Takes effect at the next start, recover or restart; codecs that are already running keep the
     * mode they were started in.
     */
    public static void registerLegacySyncEnabled(boolean enabled) {
        staticLegacySyncEnabled = enabled;
    }

    private void setCodec(MediaCodec codec) {
        setCodec(codec, true);
    }

    /**
     * Adopts a newly created codec. Its vendor Type and name are read from the codec info, all
     * state flags are cleared, and with initialize set the codec is reset so it begins
     * unconfigured. A null codec is ignored and leaves every field unchanged.
     */
    private void setCodec(MediaCodec codec, boolean initialize) {

        if (codec != null) {

            mCodec = codec;

            mSoftware = AVCodecInfo.MediaCodecUtil.isSoftwareOnly(mCodec.getCodecInfo());

            if (mCodec != null) {
                MediaCodecInfo info = mCodec.getCodecInfo();

                if (info != null) {
                    mType = Type.from(info.getName(), null, null);
                }

                mCodecName = info.getName();

            }

            refReleased.set(false);
            refStarted.set(false);
            refConfigured.set(false);

            if (initialize) {
                reset(true);
            }
        }

    }

    //endregion

    //region Configure

    public boolean configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {

        // Configures only once per cycle. A second call returns false until stop, reset or
        // releaseCodec clears refConfigured. Only IllegalArgumentException is caught and mapped to
        // false; other exceptions from MediaCodec.configure reach the caller.
        if (!refConfigured.get()) {

            logUnique("CONFIGURE START");

            if (mCodec != null) {
                try {

                    mCodec.configure(format, surface, crypto, flags);

                    // The arguments are stored only after MediaCodec.configure returns, so recover
                    // and restart never replay a configuration that failed.
                    mConfiguringFormat = format;
                    mConfiguringSurface = surface;
                    mConfiguringCrypto = crypto;
                    mConfiguringFlags = flags;

                    refConfigured.set(true);
                    refStarted.set(false);

                    logUnique("CONFIGURE (" + mCodec.getCodecInfo().getName() + ")");
                    logUnique("CONFIGURE SUCCESS");

                    return true;

                } catch (IllegalArgumentException e) {
                    logUnique("CONFIGURE IllegalArgumentException");

                    return false;
                }

            } else {
                logUnique("CONFIGURE CODEC NOT FOUND");
            }

        } else {
            logUnique("CONFIGURED ALREADY");
        }

        return false;

    }

    //endregion

    //region Codec Buffer

    public MediaFormat getOutputFormat() {
        // Returns null before configure has succeeded, without asking the codec.
        if (refConfigured.get() && mCodec != null) {
            return mCodec.getOutputFormat();
        }
        return null;
    }

    /**
     * Does not check refStarted. It returns null when there is no codec or when MediaCodec throws
     * CodecException.
     */
    public ByteBuffer getOutputBuffer(int index) {
        final String TAG = "OutputBufferTest";

        Log.logInfo(TAG + " get #" + mUniqueId + " " + refStarted);

        if (mCodec != null) {
            try {
                return mCodec.getOutputBuffer(index);
            } catch (MediaCodec.CodecException e) {
                logUnique("getOutputBuffer MediaCodec.CodecException");
            }
        }

        return null;
    }

    /**
     * Same rules as getOutputBuffer, for the Image view of an output buffer.
     */
    public Image getOutputImage(int index) {
        if (mCodec != null) {
            try {
                return mCodec.getOutputImage(index);
            } catch (MediaCodec.CodecException e) {
                logUnique("getOutputBuffer MediaCodec.CodecException");
            }
        }
        return null;
    }

    public final int dequeueOutputBufferUnException(MediaCodec.BufferInfo info, long timeoutUs) {
        return dequeueOutputBuffer(info, timeoutUs, true);
    }

    public final int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        return dequeueOutputBuffer(info, timeoutUs, false);
    }

    /**
     * Returns a buffer index of zero or more, or a negative MediaCodec INFO constant. When not
     * started it returns INFO_OUTPUT_FORMAT_CHANGED; when there is no codec it returns
     * INFO_TRY_AGAIN_LATER. With unException set, a CodecException causes one retry, and any
     * IllegalStateException becomes INFO_OUTPUT_FORMAT_CHANGED. Without it, exceptions reach the
     * caller.
     */
    public final int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs, boolean unException) {

        if (refStarted.get()) {

            if (mCodec != null) {

                if (unException) {

                    try {
                        return mCodec.dequeueOutputBuffer(info, timeoutUs);
                    } catch (MediaCodec.CodecException e) {
                        // CodecException extends IllegalStateException, so a CodecException from
                        // this retry is also caught below and mapped to
                        // INFO_OUTPUT_FORMAT_CHANGED.
                        try {
                            logUnique("dequeueOutputBuffer MediaCodec.CodecException");
                            return mCodec.dequeueOutputBuffer(info, timeoutUs);
                        } catch (IllegalStateException ee) {
                            logUnique("dequeueOutputBuffer IllegalStateException");
                            return MediaCodec.INFO_OUTPUT_FORMAT_CHANGED;
                        }
                    } catch (IllegalStateException e) {
                        logUnique("dequeueOutputBuffer IllegalStateException");
                        return MediaCodec.INFO_OUTPUT_FORMAT_CHANGED;
                    }

                } else {
                    return mCodec.dequeueOutputBuffer(info, timeoutUs);
                }
            } else {
                return MediaCodec.INFO_TRY_AGAIN_LATER;
            }

        } else {
            logUnique("dequeueOutputBuffer NOT EXECUTING");
        }

        return MediaCodec.INFO_OUTPUT_FORMAT_CHANGED;

    }

    /**
     * Returns false only when the codec is not started. It still returns true when there is no
     * codec or when the release threw a CodecException that was logged.
     */
    public final boolean releaseOutputBuffer(int index, boolean render) {
        if (refStarted.get()) {

            if (mCodec != null) {
                try {
                    mCodec.releaseOutputBuffer(index, render);
                } catch (MediaCodec.CodecException e) {
                    logUnique("releaseOutputBuffer MediaCodec.CodecException" + " R:" + e.isRecoverable() + " T:" + e.isTransient());
                    e.printStackTrace();
                }
            }

        } else {
            logUnique("releaseOutputBuffer NOT EXECUTING");
            return false;
        }

        return true;
    }

    /**
     * Same result rules as the boolean overload, but asks MediaCodec to render the buffer at the
     * given timestamp in nanoseconds.
     */
    public final boolean releaseOutputBuffer(int index, long renderTimestampNs) {
        final String TAG = "OutputBufferTest";

        Log.logInfo(TAG + " release #" + mUniqueId + " " + refStarted);

        if (refStarted.get()) {

            if (mCodec != null) {
                try {
                    mCodec.releaseOutputBuffer(index, renderTimestampNs);
                } catch (MediaCodec.CodecException e) {
                    logUnique("releaseOutputBuffer MediaCodec.CodecException");
                    e.printStackTrace();
                }
            }

        } else {
            logUnique("releaseOutputBuffer NOT EXECUTING");
            return false;
        }

        return true;
    }


    public final int dequeueInputBufferUnException(long timeoutUs) {
        return dequeueInputBuffer(timeoutUs, true);
    }

    public final int dequeueInputBuffer(long timeoutUs) {
        return dequeueInputBuffer(timeoutUs, false);
    }

    /**
     * Same state and exception handling as dequeueOutputBuffer. A caller must treat any negative
     * result as meaning no input index, since the not-started and exception paths return
     * INFO_OUTPUT_FORMAT_CHANGED here too.
     */
    public final int dequeueInputBuffer(long timeoutUs, boolean unException) {

        if (refStarted.get()) {

            if (mCodec != null) {
                if (unException) {
                    try {
                        return mCodec.dequeueInputBuffer(timeoutUs);
                    } catch (MediaCodec.CodecException e) {
                        try {
                            logUnique("dequeueInputBuffer MediaCodec.CodecException");
                            e.printStackTrace();
                            return mCodec.dequeueInputBuffer(timeoutUs);
                        } catch (IllegalStateException ee) {
                            logUnique("dequeueInputBuffer IllegalStateException");
                            ee.printStackTrace();
                            return MediaCodec.INFO_OUTPUT_FORMAT_CHANGED;
                        }
                    } catch (IllegalStateException e) {
                        logUnique("dequeueInputBuffer IllegalStateException");
                        e.printStackTrace();
                        return MediaCodec.INFO_OUTPUT_FORMAT_CHANGED;
                    }
                } else {
                    return mCodec.dequeueInputBuffer(timeoutUs);
                }

            } else {
                return MediaCodec.INFO_TRY_AGAIN_LATER;
            }

        } else {
            logUnique("dequeueInputBuffer NOT EXECUTING");
        }

        return MediaCodec.INFO_OUTPUT_FORMAT_CHANGED;

    }

    public final ByteBuffer getInputBufferOnCodecThread(int index) {
        final AtomicReference<ByteBuffer> res = new AtomicReference<>(null);
        final AtomicBoolean isReady = new AtomicBoolean(false);

        // On the codec thread the lookup runs directly. Otherwise it is posted to that thread's
        // handler and the caller sleeps in short steps until the task has run, so the caller
        // blocks for as long as the codec thread is busy.
        if (Thread.currentThread() == AVCodecThread.defaultThread()) {
            return getInputBuffer(index);

        } else {
            AVCodecThread.defaultHandler().post(() -> {
                res.set(getInputBuffer(index));
                isReady.set(true);
            });

            while (!isReady.get()) {
                AppThread.sleepCurrentThreadUnException(0.001f);
            }

            return res.get();
        }
    }

    /**
     * Returns null when the codec is not started or there is no codec. A CodecException is logged
     * and the lookup is tried once more; an exception from that second try reaches the caller.
     */
    public final ByteBuffer getInputBuffer(int index) {
        if (refStarted.get()) {

            try {
                if (mCodec != null) {

                    return mCodec.getInputBuffer(index);

                }
            } catch (MediaCodec.CodecException e) {
                logUnique("getInputBuffer MediaCodec.CodecException");
                e.printStackTrace();

                if (mCodec != null) {

                    return mCodec.getInputBuffer(index);

                }
            }

        }

        return null;

    }

    public final ByteBuffer getOutputBufferOnCodecThread(int index) {
        final AtomicReference<ByteBuffer> res = new AtomicReference<>(null);
        final AtomicBoolean isReady = new AtomicBoolean(false);

        if (Thread.currentThread() == AVCodecThread.defaultThread()) {
            return getOutputBuffer(index);

        } else {
            // Off the codec thread the lookup is posted to the codec thread's handler, and the
            // caller polls until that task has set the result.
            AVCodecThread.defaultHandler().post(() -> {
                res.set(getOutputBuffer(index));
                isReady.set(true);
            });

            while (!isReady.get()) {
                AppThread.sleepCurrentThreadUnException(0.001f);
            }

            return res.get();
        }
    }

    /**
     * Returns false only when the codec is not started. CodecException is logged and swallowed;
     * CryptoException and any other IllegalStateException from MediaCodec reach the caller.
     */
    public final boolean queueInputBuffer(int index,
                                          int offset,
                                          int size,
                                          long presentationTimeUs,
                                          int flags) throws MediaCodec.CryptoException {

        if (refStarted.get()) {

            try {
                if (mCodec != null) {
                    mCodec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
                }
            } catch (MediaCodec.CodecException e) {
                logUnique("queueInputBuffer MediaCodec.CodecException");
                e.printStackTrace();
            }

        } else {
            logUnique("queueInputBuffer NOT EXECUTING");
            return false;
        }

        return true;

    }

    //endregion

    //region Tasks

    public void flush() {

        // Runs only while started. onFlushed is sent only after MediaCodec.flush returns normally;
        // exceptions are printed and the state flags stay as they were.
        if (refStarted.get()) {
            try {
                if (mCodec != null) {
                    mCodec.flush();

                    if (refCallback.get() != null) {
                        refCallback.get().onFlushed(this, mCodec);
                    }
                }
            } catch (MediaCodec.CodecException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Clears refStarted and refConfigured without the initialize behaviour.
     */
    public void reset() {
        reset(false);
    }

    public void reset(boolean initialize) {

        // Whichever branch runs, refStarted is false afterwards: it is either cleared here or
        // already false.
        if (refStarted.get() || initialize) {
            refStarted.set(false);
        }

        refConfigured.set(false);

        try {
            if (mCodec != null) {
                mCodec.reset();

            }

            // onReset is sent even when there is no codec, passing a null MediaCodec in that case.
            if (refCallback.get() != null) {
                refCallback.get().onReset(this, mCodec);
            }

        } catch (MediaCodec.CodecException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The order matters: flush runs only while refStarted is true, and stop clears that flag, so
     * flush must come first. reset then returns the codec to its unconfigured state.
     */
    public void resetTotal() {
        flush();
        stop();
        reset();
    }

    public void restart() {
        restart(mConfiguringSurface);
    }

    /**
     * Stops the codec and then replays configure and start according to the current flags. The
     * flags themselves are not changed. If the codec was never configured it stays stopped, and
     * the new surface is kept for a later restart or recover.
     */
    public void restart(Surface surface) {

        Log.logInfo("RESTART CODEC");

        try {
            mCodec.stop();

            if (refCallback.get() != null) {
                refCallback.get().onStopped(this, mCodec);
            }

            // The surface is replaced before configure runs, so the replayed configuration renders
            // to the new surface while the stored format, crypto and flags stay the same.
            mConfiguringSurface = surface;

            if (refConfigured.get()) {
                mCodec.configure(mConfiguringFormat, mConfiguringSurface, mConfiguringCrypto, mConfiguringFlags);
            }

            if (refStarted.get()) {
                if (!staticLegacySyncEnabled) mCodec.setCallback(this, AVCodecThread.defaultHandler());

                mCodec.start();

                if (refCallback.get() != null) {
                    refCallback.get().onStarted(this, mCodec);
                }
            }
        } catch (MediaCodec.CodecException e) {
            e.printStackTrace();
        }

    }

    public void start() {

        // Does nothing unless configure has succeeded and the codec is not already started.
        if (refConfigured.get() && !refStarted.get()) {
            // The flag is set before MediaCodec.start is called, so a CodecException leads into
            // recover with refStarted true, and recover then restarts the codec.
            refStarted.set(true);

            try {
                if (mCodec != null) {
                    Log.logInfo("AVCODEC START");

                    if (!staticLegacySyncEnabled) mCodec.setCallback(this, AVCodecThread.defaultHandler());

                    mCodec.start();

                    if (refCallback.get() != null) {
                        refCallback.get().onStarted(this, mCodec);
                    }
                }
            } catch (MediaCodec.CodecException e) {
                e.printStackTrace();

                recover();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void stop() {

        // Runs only while started. Because MediaCodec needs configure again after stop,
        // refConfigured is cleared too, so the next start does nothing until configure succeeds
        // again.
        if (refStarted.get()) {
            refStarted.set(false);

            refConfigured.set(false);

            try {
                if (mCodec != null) {
                    mCodec.stop();

                    if (refCallback.get() != null) {
                        refCallback.get().onStopped(this, mCodec);
                    }
                }
            } catch (MediaCodec.CodecException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Marks the wrapper released and clears both state flags first. It then resets and releases
     * the codec, each step with its own catch so a failed reset does not skip release. It drops
     * the codec and the stored configure arguments, and finally lowers the shared codec count.
     */
    public void releaseCodec() {
        String codecName = "";
        if (mCodec != null) {
            codecName = mCodec.getCodecInfo().getName();

            refReleased.set(true);
            refStarted.set(false);
            refConfigured.set(false);

            try {
                mCodec.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mCodec.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            mCodec = null;

            mConfiguringFormat = null;
            mConfiguringSurface = null;
            mConfiguringCrypto = null;

        }

        staticCodecCount--;

        logUnique("RELEASE (" + codecName + ") " + staticCodecCount);

    }

    //endregion

    //region Callback

    @Override
    public void onInputBufferAvailable(MediaCodec codec, int index) {
        // The four overrides below run on AVCodecThread's handler when asynchronous mode is
        // active. Each passes this wrapper together with the raw codec to the listener, if one is
        // set.
        if (refCallback.get() != null) {
            refCallback.get().onInputBufferAvailable(this, codec, index);
        }
    }

    /**
     * An IllegalStateException thrown by the listener is printed and does not propagate out of the
     * callback.
     */
    @Override
    public void onOutputBufferAvailable(MediaCodec codec,
                                        int index,
                                        MediaCodec.BufferInfo info) {
        try {
            if (refCallback.get() != null) {
                refCallback.get().onOutputBufferAvailable(this, codec, index, info);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(MediaCodec codec, MediaCodec.CodecException e) {
        if (refCallback.get() != null) {
            refCallback.get().onError(this, codec, e);
        }
    }

    @Override
    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
        if (refCallback.get() != null) {
            refCallback.get().onOutputFormatChanged(this, codec, format);
        }
    }

    //endregion

    //region Getter / Setter

    public String getName() {
        return mCodec.getName();
    }

    public int getId() {
        return mUniqueId;
    }

    public MediaCodec getCodec() {
        return mCodec;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public boolean isSoftware() {
        return mSoftware;
    }

    /**
     * True only while the codec is both configured and started, which is the state in which the
     * buffer methods reach the codec.
     */
    public final boolean isAvailable() {
        return (refConfigured.get() && refStarted.get());
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    /**
     * May be called at any time. Later callbacks and lifecycle notifications go to the new
     * listener, and null stops them.
     */
    public void setCallback(AVCodecCallback callback) {
        refCallback.set(callback);
    }

    public void setSoftware(boolean software) {
        mSoftware = software;
    }

    public final Type getType() {
        return mType;
    }

    //endregion

    //region Capacity

    public MediaCodecInfo getCodecInfo() {
        // Like getOutputFormat, this returns null before configure has succeeded, even though a
        // codec exists.
        if (refConfigured.get() && mCodec != null) {
            return mCodec.getCodecInfo();
        }
        return null;
    }

    /**
     * Does nothing if a codec already exists or no MIME type is set. With no name, a decoder is
     * chosen by MIME type with the mSoftware preference; otherwise the named codec is created. A
     * failed creation leaves codec null, which setCodec ignores, but the shared count still rises.
     */
    public void createCodec(String codecName) {
        if (mCodec == null && mMimeType != null) {
            MediaCodec codec = null;

            if (codecName == null) {
                try {
                    codec = AVUtil.createDecoderByType(mMimeType, mSoftware);
                    logUnique("CREATE (" + codec.getName() + ")");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    codec = MediaCodec.createByCodecName(codecName);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            // setCodec also resets the new codec, so it always starts in the unconfigured state
            // with every flag false.
            setCodec(codec);


            staticCodecCount++;
            logUnique("CREATE (" + (mCodec != null ? mCodec.getCodecInfo().getName() : "") + ") " + staticCodecCount);
        }
    }

    //endregion

    //region Logging

    public void logUnique(String log) {
        Log.logInfo("CODEC #" + mUniqueId + " " + log);
    }

    //endregion



    //region TYPE ENUMS

    public enum Type {
        /**
         * Constants are matched in declaration order against the lowercased codec name, so the
         * first key found in the name decides the type.
         */
        OMX_QUALCOMM("omx.qcom"),
        OMX_EXYNOS("omx.exynos"),
        OMX_SAMSUNG("omx.sec"),
        OMX_MEDIATEK("omx.mtk"),
        OMX_HISILICON("omx.hisi"),
        OMX_GOOGLE("omx.google"),
        C2_QTI("c2.qti"),
        C2_ANDROID("c2.android"),
        C2_EXYNOS("c2.exynos"),
        OTHERS("others");

        private String mKey;

        Type(String key) {
            mKey = key;
        }

        /**
         * Only codecName is read. For example "OMX.qcom.video.decoder.avc" lowercases to
         * "omx.qcom.video.decoder.avc", which contains "omx.qcom" and yields OMX_QUALCOMM. A name
         * that contains no key falls back to OTHERS. A null codecName throws NullPointerException.
         */
        public static Type from(String codecName, String manufacture, String mimeType) {
            for (Type type : values()) {
                if (codecName.toLowerCase().contains(type.asKey())) return type;
            }

            return OTHERS;
        }

        public String asKey() {
            return mKey;
        }

        /**
         * isQualcomm, isMediatek and isHisilicon match only their OMX constants, while isExynos
         * accepts both the OMX and the C2 Exynos types.
         */
        public final boolean isQualcomm() {
            return (this == OMX_QUALCOMM);
        }

        public final boolean isExynos() {
            return (this == OMX_EXYNOS || this == C2_EXYNOS);
        }

        public final boolean isMediatek() {
            return (this == OMX_MEDIATEK);
        }

        public final boolean isHisilicon() {
            return (this == OMX_HISILICON);
        }

        /**
         * isOpenMax and isCodec2 test the key prefix, so OTHERS, whose key contains neither
         * string, is neither.
         */
        public final boolean isOpenMax() {
            return (mKey.contains("omx"));
        }

        public final boolean isCodec2() {
            return (mKey.contains("c2"));
        }

    }

    //endregion

    //region CROP

    public static class CropValue {
        /**
         * The track, format and buffer sizes and the base crop are copied in at construction. The
         * result fields stay null until setResult is called, so the getters and log depend on
         * setResult having run first.
         */
        AGSize mTrackSize, mFormatSize, mResultSize, mBufferSize;
        AGRect mBaseCrop, mResultCrop;
        AGRectF mResultFrame;
        AGEdgeF mResultEdge;
        float[] mResultMatrix;

        /**
         * Every argument is cloned, so later changes to the caller's objects do not alter this
         * value. A null argument throws NullPointerException.
         */
        public CropValue(AGSize trackSize, AGSize formatSize, AGSize bufferSize, AGRect baseCrop) {
            mTrackSize = trackSize.clone();
            mFormatSize = formatSize.clone();
            mBufferSize = bufferSize.clone();
            mBaseCrop = baseCrop.clone();
        }

        public AGRect getResultCrop() {
            return mResultCrop;
        }

        public AGEdgeF getResultEdge() {
            return mResultEdge;
        }

        public AGRectF getResultFrame() {
            return mResultFrame;
        }

        public float[] getResultMatrix() {
            return mResultMatrix;
        }

        public AGSize getResultSize() {
            return mResultSize;
        }

        /**
         * Writes one multi-line log entry with the device brand, model and system version, the
         * codec type, each result next to its inputs, the matrix and the format.
         */
        public void log(Type codecType, MediaFormat format) {
            String log = "";

            log += "-- LOG CROP VALUE -- " + "\n";
            log += Build.BRAND + "[" + GlobalFeature.getSystemManufactureType() + " (" + Build.MODEL + ")] " + GlobalFeature.getSystemVersionName() + " |" + "\n";
            log += "CODEC TYPE : " + codecType + "\n";
            log += "RESULT CROP  => " + mResultCrop + " from " + mBaseCrop + "\n";
            log += "RESULT SIZE  => " + mResultSize + " from t:" + mTrackSize + " f:" + mFormatSize + " b:" + mBufferSize + "\n";
            log += "RESULT FRAME => " + mResultFrame + "\n";
            // The matrix is read as four columns of four floats, so row r is printed from elements
            // r, r+4, r+8 and r+12. Row 0 uses indices 0, 4, 8 and 12. The array therefore needs
            // at least 16 elements.
            log += String.format("RESULT MAT 0 => {%.6f, %.6f, %.6f, %.6f}",
                    mResultMatrix[0], mResultMatrix[4], mResultMatrix[4 + 4], mResultMatrix[4 + 8]) + "\n";
            log += String.format("RESULT MAT 1 => {%.6f, %.6f, %.6f, %.6f}",
                    mResultMatrix[1], mResultMatrix[1 + 4], mResultMatrix[1 + 4 + 4], mResultMatrix[1 + 4 + 8]) + "\n";
            log += String.format("RESULT MAT 2 => {%.6f, %.6f, %.6f, %.6f}",
                    mResultMatrix[2], mResultMatrix[2 + 4], mResultMatrix[2 + 4 + 4], mResultMatrix[2 + 4 + 8]) + "\n";
            log += String.format("RESULT MAT 3 => {%.6f, %.6f, %.6f, %.6f}",
                    mResultMatrix[3], mResultMatrix[3 + 4], mResultMatrix[3 + 4 + 4], mResultMatrix[3 + 4 + 8]) + "\n";
            log += "RESULT EDGE => " + mResultEdge + "\n";
            log += "FORMAT => " + format + "\n";

            Log.logInfo(log + "\n\n");

        }

        /**
         * Stores copies of all results, including a copy of the matrix array made with
         * Arrays.copyOf, so the caller may reuse its own objects afterwards.
         */
        public void setResult(AGSize size, AGRect crop, AGRectF frame, AGEdgeF edge, float[] mat) {
            mResultSize = size.clone();
            mResultCrop = crop.clone();
            mResultFrame = frame.clone();
            mResultEdge = edge.clone();
            mResultMatrix = Arrays.copyOf(mat, mat.length);
        }

    }

    //endregion

    public enum Manufacture {
        QUALCOMM,
        EXYNOS,
        MEDIATEK,
        HISILICON,
        GOOGLE,
        UNKNOWN,
        ;

        /**
         * Lowercases the name with Locale.US so the result does not depend on the device locale,
         * then returns the first vendor whose substring appears in it. For example
         * "OMX.Exynos.avc.dec" becomes "omx.exynos.avc.dec" and yields EXYNOS. A name with no
         * listed substring yields UNKNOWN.
         */
        public static Manufacture valueFrom(String name) {
            name = name.toLowerCase(Locale.US);

            if (name.contains("omx.qcom.video")) {
                return Manufacture.QUALCOMM;
            }

            if (name.contains("omx.exynos")) {
                return Manufacture.EXYNOS;
            }

            if (name.contains("c2.exynos")) {
                return Manufacture.EXYNOS;
            }

            if (name.contains("omx.mtk.video")) {
                return Manufacture.MEDIATEK;
            }

            if (name.contains("omx.hisi.video")) {
                return Manufacture.HISILICON;
            }

            if (name.contains("c2.qti")) {
                return Manufacture.GOOGLE;
            }

            return Manufacture.UNKNOWN;
        }

    }

}
