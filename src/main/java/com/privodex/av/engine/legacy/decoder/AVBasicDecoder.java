/*
 * Base class for media decoders. Construction gives each instance a sequential unique id, creates
 * the state holders, opens an AVExtractor from the AssetFileDescriptor or else the Uri, and reads
 * the track duration and MIME type. Subclasses supply setup, initDetails and destroy, and
 * initDetails runs last in the constructor. Event listeners are held by weak reference and called
 * in registration order through performEvent.
 */
package com.privodex.av.engine.legacy.decoder;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.privodex.GlobalContext;
import com.privodex.av.AVCodec;
import com.privodex.av.AVExtractor;
import com.privodex.av.engine.legacy.JBPlayerLog;
import com.privodex.av.engine.legacy.data.AssetInfo;
import com.privodex.lang.OptionMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public abstract class AVBasicDecoder {

    public static class Key {
        public static final String ID = "id";
        public static final String TIME_INFO = "time_info";
        public static final String SESSION_ID = "session_id";
        public static final String GL_CONTEXT = "gl_context";
        public static final String LOOP = "loop";
        public static final String LAST_BUFFER_TIME = "last_buffer_time";
    }

    public static int NO_ID = -1;

    protected int mItemId;

    protected static int staticBasicUniqueId = 0;
    protected int mUniqueId;

    protected Context mContext;
    protected Uri mUri;
    protected AssetFileDescriptor mAfd;
    protected String mPath;

    protected boolean mEncodeEnabled;

    /**
     * Weak references mean registration does not keep a listener alive. Collected entries stay in
     * the list until removed.
     */
    protected List<WeakReference<AVBasicDecoderCallback.EventCallback>> refCallbacks;

    AtomicReference<AVExtractor> refExtractor;
    protected AtomicReference<AVCodec> refCodec;

    /**
     * Microseconds from the track format, or -1 when no duration is present.
     */
    long mMediaDurationUs;

    MediaFormat mConfiguredFormat;
    MediaFormat mMediaFormat;
    String mMimeType;

    protected AssetInfo mTimeInfo;

    /*
        State

        Reference
        - initStates() 에서 새로운 State 객체를 생성
        - 독립적으로 atomic 속성 부여함. 작은 lock 을 확보함.

     */

    protected AtomicBoolean refEnabled;
    protected AtomicReference<AVBasicDecoderState.Play> refPlayState;
    protected AtomicReference<AVBasicDecoderState.Codec> refCodecState;
    protected AtomicReference<AVBasicDecoderState.Run> refRunState;
    protected AtomicReference<AVBasicDecoderState.Sync> refSyncState;
    protected AtomicReference<AVBasicDecoderState.Seek> refSeekState;

    public AVBasicDecoder(Context context, int itemId, Uri uri, AssetFileDescriptor afd) {
        this(context, itemId, uri, afd, false);
    }

    public AVBasicDecoder(Context context, int itemId, Uri uri, AssetFileDescriptor afd, boolean encodeEnabled) {

        mItemId = itemId;

        // Takes the current counter value and then advances it, so decoders built one after
        // another get 0, 1, 2 and so on.
        mUniqueId = staticBasicUniqueId;
        staticBasicUniqueId++;

        mContext = context;
        mUri = uri;
        mAfd = afd;

        mPath = JBPlayerLog.getPathFromUri(mContext, mUri);

        mEncodeEnabled = encodeEnabled;

        refCallbacks = new ArrayList<>();

        refExtractor = new AtomicReference<>(null);
        refCodec = new AtomicReference<>(null);

        // Must run before initExtractor, because createExtractor writes extractorInitialized on
        // the codec state object that this creates.
        initStates();

        initExtractor();
        // This virtual call runs inside the base constructor, before any subclass field
        // initializers.
        initDetails();
    }

    /**
     * Returns null when no AVCodec is held; otherwise returns its wrapped MediaCodec.
     */
    private MediaCodec getMediaCodec() {
        return (refCodec.get() != null) ? refCodec.get().getCodec() : null;
    }

    private MediaExtractor getMediaExtractor() {
        return (refExtractor.get() != null) ? refExtractor.get().getExtractor() : null;
    }

    protected abstract void initDetails();

    public abstract boolean setup(OptionMap details);

    protected abstract void destroy();

    public void initExtractor() {
        createExtractor();
    }

    protected void initStates() {
        refEnabled = new AtomicBoolean(false);
        refPlayState = new AtomicReference<>(new AVBasicDecoderState.Play());
        refCodecState = new AtomicReference<>(new AVBasicDecoderState.Codec());
        refRunState = new AtomicReference<>(new AVBasicDecoderState.Run());
        refSyncState = new AtomicReference<>(new AVBasicDecoderState.Sync());
        refSeekState = new AtomicReference<>(new AVBasicDecoderState.Seek());
    }

    /**
     * The extractor is created only once, and later calls return the existing track format. A
     * non-null AssetFileDescriptor is preferred over the Uri.
     */
    protected MediaFormat createExtractor() {
        if (refExtractor.get() == null) {
            AVExtractor extractor = (mAfd != null) ? new AVExtractor(mAfd) : new AVExtractor(GlobalContext.context(), mUri);

            refExtractor.set(extractor);

            mMediaFormat = refExtractor.get().getTrackFormat();
            // The duration is only read when the format exists and carries KEY_DURATION.
            if (mMediaFormat != null && mMediaFormat.containsKey(MediaFormat.KEY_DURATION) ) {
                mMediaDurationUs = mMediaFormat.getLong(MediaFormat.KEY_DURATION);
            } else {
                mMediaDurationUs = -1;
            }

            // The MIME type stays null when the extractor reports no track format.
            mMimeType = (mMediaFormat != null) ? mMediaFormat.getString(MediaFormat.KEY_MIME) : null;

            refCodecState.get().extractorInitialized = true;

            logUnique("CREATE EXTRACTOR:" + refExtractor.get().getSampleTimeUs());
            logUnique("TRACK FORMAT:" + refExtractor.get().getTrackFormat());

            return refExtractor.get().getTrackFormat();
        } else {
            return refExtractor.get().getTrackFormat();
        }
    }

    /**
     * Clearing the reference lets a later createExtractor open a fresh extractor. If release
     * throws, the exception is printed, and both the reference and extractorInitialized are left
     * unchanged.
     */
    protected void destroyExtractor() {
        logUnique("CODEC DESTROY EXTRACTOR FRONT");
        try {
            if (refExtractor.get() != null) {

                logUnique("CODEC DESTROY EXTRACTOR BACK");

                refExtractor.get().release();
                refExtractor.set( null );
            }
            refCodecState.get().extractorInitialized = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasMediaExtractor() {
        return getMediaExtractor() != null;
    }

    public boolean hasMediaCodec() {
        return getMediaCodec() != null;
    }

    public void logUnique(String message) {
    }

    public int getUniqueId() {
        return mUniqueId;
    }

    public long getMediaDurationUs() {
        return mMediaDurationUs;
    }

    public boolean isEos() {
        return refPlayState.get().isEos;
    }

    public void markPlayEos() {
        refPlayState.get().isEos = true;
    }

    public void unmarkPlayEos() {
        refPlayState.get().isEos = false;
    }

    public boolean isRunResumeRunning() {
        return refRunState.get().resumeRunning();
    }

    public boolean isSeekConfirm() {
        return refSeekState.get().isConfirm();
    }

    public boolean isPause() {
        return refPlayState.get().isPause();
    }

    public long getEosTime() {
        return refPlayState.get().EosTime;
    }

    /**
     * Duplicates are detected by identity against live referents, so re-adding the same listener
     * does nothing.
     */
    public void addCallback(AVBasicDecoderCallback.EventCallback callback) {
        for (WeakReference<AVBasicDecoderCallback.EventCallback> conn : refCallbacks) {
            if (conn.get() == callback) {
                return;
            }
        }
        refCallbacks.add(new WeakReference<>(callback));
    }

    /**
     * Removes only the first matching entry. A callback that was never registered leaves the list
     * as is.
     */
    public void removeCallback(AVBasicDecoderCallback.EventCallback callback) {
        WeakReference<AVBasicDecoderCallback.EventCallback> removeCallback = null;
        for (WeakReference<AVBasicDecoderCallback.EventCallback> conn : refCallbacks) {
            if (conn.get() == callback) {
                removeCallback = conn;
                break;
            }
        }
        if (removeCallback != null) {
            refCallbacks.remove(removeCallback);
        }
    }

    public void performEvent(int eventType) {
        performEvent(eventType, OptionMap.getMap());
    }

    /**
     * Runs each live callback synchronously on the caller's thread and skips collected ones. If a
     * callback adds or removes a listener during onEvent, the ArrayList iteration throws
     * ConcurrentModificationException.
     */
    public void performEvent(int eventType, OptionMap details) {
        for (WeakReference<AVBasicDecoderCallback.EventCallback> conn : refCallbacks) {
            AVBasicDecoderCallback.EventCallback callback = conn.get();
            if (callback != null) {
                callback.onEvent(this, eventType, details);
            }
        }
    }

    /**
     * Has one entry per stored reference, so collected listeners appear as null elements.
     */
    public List<AVBasicDecoderCallback.EventCallback> getEventCallbacks() {

        List<AVBasicDecoderCallback.EventCallback> callbacks = new ArrayList<>();

        for (WeakReference<AVBasicDecoderCallback.EventCallback> ref : refCallbacks) {
            callbacks.add(ref.get());
        }

        return callbacks;
    }
}
