/*
 * Wraps a MediaExtractor bound to a URI or an asset file descriptor. It selects the first track
 * whose MIME type starts with a filter ("video/" by default) and caches that track's index, format
 * and duration. Each constructor calls init() to assign an id and count live objects, then
 * setDataSource(), which creates the extractor lazily and selects the track. Once release() has
 * destroyed the extractor, most accessors check isValid() and return -1, 0, null or false.
 * recover() rebuilds the extractor from the stored source and seeks back to a time; mEnded is set
 * when advance() runs out and cleared by seeking.
 */
package com.privodex.av;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.privodex.lang.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * class that manages the extractor for setting data, acquiring data, etc.
 */

public class AVExtractor {

    /**
     * Counts objects that went through init() but not through release(); it is used only in log
     * lines.
     */
    private static int staticExtractorObjectCount;
    /**
     * Counts every init() call and never goes down; it supplies each instance's id.
     */
    private static int staticExtractorTotalIndex;

    /**
     * Kept so recover() can select the same kind of track again.
     */
    String mMimeTypeFilter;

    /**
     * setDataSource sets either the descriptor or the URI and clears the other.
     */
    AssetFileDescriptor mDescriptor;
    Uri mUri;

    long mId;
    MediaExtractor mExtractor;
    /**
     * Stays -1 until a track matches the filter, and create() resets it to -1.
     */
    int mSelectingMimeTypeTrackIndex;
    MediaFormat mSelectingMediaFormat;
    boolean mEnded;
    /**
     * Set to -1 when the selected track's format has no duration key.
     */
    long mSelectingDurationTimeUs;

    public AVExtractor(Context context, Uri uri) {
        this(context, uri, "video/");
    }

    public AVExtractor(Context context, Uri uri, String mimeTypeFilter) {

        init();
        setDataSource(context, uri, mimeTypeFilter, true);
    }

    public AVExtractor(AssetFileDescriptor descriptor) {
        this(descriptor, "video/");
    }

    public AVExtractor(AssetFileDescriptor descriptor, String mimeTypeFilter) {

        init();
        setDataSource(descriptor, mimeTypeFilter, true);
    }

    public AVExtractor(AVSource source) {
        this(source, "video/");
    }


    public AVExtractor(AVSource source, String mimeTypeFilter) {

        init();
        setDataSource(source.getAssetFileDescriptor(), mimeTypeFilter, true);
    }

    /**
     * Raises both counters. mId is the total after the increment, so the first extractor gets #1.
     */
    protected void init() {

        staticExtractorTotalIndex += 1;
        staticExtractorObjectCount += 1;

        mId = staticExtractorTotalIndex;

        Log.logInfo("INIT EXTRACTOR #" + mId + " (" + staticExtractorObjectCount + " LIVES)");
    }

    /**
     * Builds an extractor only when none exists. It resets the track index so an index from an
     * earlier extractor is not reused.
     */
    private void create() {

        if (mExtractor == null) {

            mExtractor = new MediaExtractor();
            mSelectingMimeTypeTrackIndex = -1;

            Log.logInfo("CREATE EXTRACTOR #" + mId + " (" + staticExtractorObjectCount + " LIVES)");
        }
    }

    /**
     * Clears the descriptor and the format even when the extractor is already null. mUri is kept,
     * so recover() can reopen a URI source.
     */
    private void destroy() {

        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;

            Log.logInfo("DESTROY EXTRACTOR #" + mId + " (" + staticExtractorObjectCount + " LIVES)");
        }

        mDescriptor = null;
        mSelectingMediaFormat = null;
    }

    /**
     * Lowers the live counter on every call, even when the extractor was already destroyed.
     */
    public void release() {

        staticExtractorObjectCount -= 1;

        Log.logInfo("RELEASE EXTRACTOR #" + mId + " (" + staticExtractorObjectCount + " LIVES)");

        destroy();
    }

    /**
     * Works only while an extractor exists. After release() it returns false without reopening
     * anything.
     */
    public boolean recover(Context context, int selectingMimeTypeTrackIndex, long timeUs) {

        if (isValid()) {

            // destroy() clears the descriptor, keep it for reopening
            AssetFileDescriptor descriptor = mDescriptor;
            destroy();
            mDescriptor = descriptor;

            if (mDescriptor != null || mUri != null) {

                create();

                if (mDescriptor != null) {
                    // reselect is true, so the source is loaded again even though it is the same
                    // descriptor.
                    setDataSource(mDescriptor, mMimeTypeFilter, true);
                } else if (mUri != null) {
                    setDataSource(context, mUri, mMimeTypeFilter, true);
                }



                // Selects the index passed in, which can differ from the track that setDataSource
                // already selected through the filter.
                selectTrack(selectingMimeTypeTrackIndex);
                // Seeks to the sync sample at or before timeUs, then advances one sample at a time
                // up to timeUs. For example, with a sync sample at 0 and a target of 500000, it
                // steps through every sample earlier than 500000.
                seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

                if (mExtractor.getSampleTime() > -1) {
                    while (mExtractor.getSampleTime() >= 0
                            && mExtractor.getSampleTime() < timeUs) {
                        mExtractor.advance();
                    }
                }
            }

            // Success means the extractor has a current sample with both a track index and a time
            // after the seek.
            if (mExtractor != null && mExtractor.getSampleTrackIndex() != -1
                    && mExtractor.getSampleTime() != -1) {
                Log.logInfo("RECOVERED SUCCEESS!");
                return true;
            } else {
                Log.logInfo("RECOVERED FAILED!");
            }
        }

        return false;
    }

    /**
     * Uses the track index found through the filter.
     */
    public boolean recover(Context context, long timeUs) {
        return recover(context, mSelectingMimeTypeTrackIndex, timeUs);
    }


    /**
     * With reselect false, the load is skipped only when the very same Uri object is passed, since
     * != compares references. On IOException the stored source and filter keep their old values
     * and the error is only printed.
     */
    void setDataSource(Context context, Uri uri, String mimeTypeFilter, boolean reselect) {

        create();

        if (reselect || mUri != uri) {
            try {
                mExtractor.setDataSource(context, uri, null);
                mUri = uri;
                mDescriptor = null;

                mMimeTypeFilter = mimeTypeFilter;
                selectMimeTypeTrackIndex(mimeTypeFilter);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same rules as the URI overload: reselect forces a reload, the descriptor is compared by
     * reference, and an IOException leaves the previous fields unchanged.
     */
    void setDataSource(AssetFileDescriptor descriptor, String mimeTypeFilter, boolean reselect) {

        create();

        if (reselect || mDescriptor != descriptor) {
            try {
                mExtractor.setDataSource(descriptor);
                mDescriptor = descriptor;
                mUri = null;

                mMimeTypeFilter = mimeTypeFilter;
                selectMimeTypeTrackIndex(mimeTypeFilter);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans tracks in order and stops at the first whose MIME type starts with the filter; for
     * example, "video/" matches "video/avc". With no match, the cached index, format and duration
     * are left unchanged and null is returned.
     */
    private MediaFormat selectMimeTypeTrackIndex(String mimeType) {

        MediaFormat selectedFormat;

        if (isValid()) {

            for (int i = 0; i < mExtractor.getTrackCount(); i++) {

                MediaFormat format = mExtractor.getTrackFormat(i);

                if (format.getString(MediaFormat.KEY_MIME).startsWith(mimeType)) {

                    selectedFormat = format;

                    mSelectingMimeTypeTrackIndex = i;
                    mSelectingMediaFormat = selectedFormat;

                    if (selectedFormat.containsKey(MediaFormat.KEY_DURATION)) {
                        mSelectingDurationTimeUs = selectedFormat.getLong(MediaFormat.KEY_DURATION);
                    } else {
                        mSelectingDurationTimeUs = -1;
                    }

                    return selectTrack(mSelectingMimeTypeTrackIndex);
                }
            }
        }

        return null;
    }

    public MediaFormat selectTrack(int index) {

        if (isValid()) {
            mExtractor.selectTrack(index);
            return mExtractor.getTrackFormat(index);
        }

        return null;
    }

    public void unselectTrack(int index) {

        if (isValid()) {
            mExtractor.unselectTrack(index);
        }
    }

    public MediaFormat getTrackFormat(int index) {

        if (isValid()) {
            return mExtractor.getTrackFormat(index);
        }

        return null;
    }

    /**
     * Returns the format of the track the next sample belongs to, which need not be the
     * filter-selected track. Returns null when there is no current sample.
     */
    public MediaFormat getTrackFormat() {

        if (isValid()) {
            int sampleTrackIndex = getSampleTrackIndex();
            if (sampleTrackIndex >= 0) {
                return mExtractor.getTrackFormat(sampleTrackIndex);
            }
        }

        return null;
    }

    private int getSampleTrackIndex() {

        if (isValid()) {
            return mExtractor.getSampleTrackIndex();
        }

        return -1;
    }

    public int getSelectingMimeTypeTrackIndex() {

        if (isValid()) {
            return mSelectingMimeTypeTrackIndex;
        }

        return -1;
    }

    public int getTrackCount() {

        if (isValid()) {
            return mExtractor.getTrackCount();
        }

        return 0;
    }

    public MediaExtractor getExtractor() {
        return mExtractor;
    }

    public boolean hasCacheReachedEndOfStream() {

        if (isValid()) {
            return mExtractor.hasCacheReachedEndOfStream();
        }

        return false;
    }

    /**
     * A false result from the extractor marks the stream as ended. Only the seek methods reset
     * that flag.
     */
    public boolean advance() {

        if (isValid()) {

            boolean advance = mExtractor.advance();

            if (!advance) {
                mEnded = true;
            }

            return advance;
        }

        return false;
    }

    public boolean isSelectedTrack() {
        return getSampleTrackIndex() != -1;
    }

    public boolean isEnded() {
        return mEnded;
    }

    public long getSelectingDurationTimeUs() {

        if (isValid()) {
            return mSelectingDurationTimeUs;
        }

        return -1;
    }

    public long getSampleTimeUs() {

        if (isValid()) {
            return mExtractor.getSampleTime();
        }

        return -1;
    }

    public int readSampleData(ByteBuffer byteBuffer, int offset) {

        if (isValid()) {
            return mExtractor.readSampleData(byteBuffer, offset);
        }

        return -1;
    }

    /**
     * Returns the time of the sample the extractor landed on; the extractor gives -1 when there is
     * none.
     */
    public long seekTo(long timeUs, int mode) {

        if (isValid()) {
            mEnded = false;
            mExtractor.seekTo(timeUs, mode);
            return mExtractor.getSampleTime();
        }

        return -1;
    }

    /**
     * Uses 0 as the lower bound and needTimeUs as the upper bound.
     */
    public void seekTo(long timeUs, long needTimeUs, int mode) {
        seekTo(timeUs, 0, needTimeUs, mode);
    }

    /**
     * The lower bound is checked first, and a negative bound turns off that side. For example,
     * with bounds 0 and 1000, timeUs -5 becomes 0 and timeUs 2000 becomes 1000.
     */
    public void seekTo(long timeUs, long minimumTime, long maximumTime, int mode) {

        if (minimumTime >= 0 && timeUs <= minimumTime) {
            timeUs = minimumTime;
        } else if (maximumTime >= 0 && timeUs >= maximumTime) {
            timeUs = maximumTime;
        }

        try {
            // An IllegalStateException from the extractor is caught and printed; this overload
            // reports nothing back to the caller.
            if (isValid() && mExtractor != null) {

                mEnded = false;

                Log.logInfo("mExtractor.seekTo > " + timeUs);

                mExtractor.seekTo(timeUs, mode);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }



    /**
     * Only checks that an extractor exists, and writes a log line every time it is missing.
     */
    public boolean isValid() {

        if (mExtractor == null) {
            Log.logInfo("EXTRACTOR #" + mId + " IS NULL");
            return false;
        }

        return true;
    }

}
