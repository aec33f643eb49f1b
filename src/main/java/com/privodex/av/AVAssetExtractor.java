/*
 * Wraps an Android MediaExtractor for one asset, numbering each instance for logging.
 * setDataSource opens the descriptor and selects the first track whose MIME type starts with
 * "video/"; callers then read samples through advance, readSampleData, getSampleTime and the seek
 * methods. Every wrapper checks isValid first, so once release nulls the extractor the calls
 * return fallback values instead of touching a released object. The asset and descriptor are held
 * only weakly, so this class does not keep them alive.
 */
package com.privodex.av;

import android.content.res.AssetFileDescriptor;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import androidx.annotation.NonNull;

import com.privodex.av.asset.Asset;
import com.privodex.lang.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;

/**
 * {@link MediaExtractor} 와 연동됨
 */
public class AVAssetExtractor {

    /**
     * Class-wide counter that gives each new instance the next id, starting at 0; the id only
     * appears in the null-extractor log line.
     */
    private static int staticTotalIndex = 0;

    int mId;
    String mTag;

    MediaExtractor mExtractor;
    WeakReference<AssetFileDescriptor> refDescriptor;
    WeakReference<Asset> refAsset;

    public AVAssetExtractor() {

        mId = staticTotalIndex;
        staticTotalIndex++;

        mExtractor = new MediaExtractor();
    }

    /**
     * Selects only the first matching track and stops. For example, with tracks audio/mp4a-latm
     * then video/avc and prefix "video/", index 1 is selected.
     */
    private void selectTrackIndex(String mimePrefix) {

        if (isValid()) {
            MediaFormat format = null;

            int numTracks = mExtractor.getTrackCount();
            for (int i = 0; i < numTracks; ++i) {
                format = mExtractor.getTrackFormat(i);
                if (format.getString(MediaFormat.KEY_MIME).startsWith(mimePrefix)) {
                    mExtractor.selectTrack(i);
                    break;
                }
            }
        }
    }

    public boolean advance() {
        if (isValid()) {
            return mExtractor.advance();
        }
        return false;
    }

    public long getSampleTime() {
        if (isValid()) {
            return mExtractor.getSampleTime();
        }
        return -1;
    }

    public int getSampleTrackIndex() {
        if (isValid()) {
            return mExtractor.getSampleTrackIndex();
        }
        return -1;
    }

    public String getTag() {
        return mTag == null ? "" : mTag;
    }

    public int getTrackCount() {
        if (isValid()) {
            return mExtractor.getTrackCount();
        }
        return 0;
    }

    /**
     * Uses the track of the current sample, so it returns null when there is no current sample
     * (index -1), as at end of stream.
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

    public MediaFormat getTrackFormat(int index) {
        if (isValid()) {
            return mExtractor.getTrackFormat(index);
        }
        return null;
    }

    /**
     * Reports true once released, so a polling loop treats a released extractor as finished.
     */
    public boolean hasCacheReachedEndOfStream() {
        if (isValid()) {
            return mExtractor.hasCacheReachedEndOfStream();
        }
        return true;
    }

    public boolean isValid() {

        if (mExtractor == null) {
            Log.logInfo("EXTRACTOR #" + mId + " IS NULL");
            return false;
        }
        return true;
    }

    public int readSampleData(ByteBuffer byteBuffer, int offset) {
        if (isValid()) {
            return mExtractor.readSampleData(byteBuffer, offset);
        }
        return -1;

    }

    public void release() {
        release(null);
    }

    /**
     * The extractor is copied to a local before the field is nulled, so the submitted task still
     * releases the right object while this wrapper turns invalid at once. Without an executor the
     * release happens synchronously, and a second call does nothing.
     */
    public void release(final ExecutorService executorService) {

        if (mExtractor != null) {
            final MediaExtractor toReleaseExtractor = mExtractor;

            // 실행기가 있으면 해당 쓰레드에서 해제
            if (executorService != null) {
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        toReleaseExtractor.release();
                    }
                });
            } else {
                toReleaseExtractor.release();
            }

            mExtractor = null;
        }

    }

    /**
     * Returns the sample time actually reached, which can differ from timeUs depending on mode;
     * returns -1 once released.
     */
    public long seekTo(long timeUs, int mode) {
        if (isValid()) {
            mExtractor.seekTo(timeUs, mode);
            Log.logInfo("SEEK TO:" + timeUs + " | " + mExtractor.getSampleTime());
            return mExtractor.getSampleTime();
        }
        return -1;
    }

    /**
     * Passes 0 as the lower bound, so any negative request is raised to 0.
     */
    public void seekTo(long timeUs, long highestUs, int mode) {
        seekTo(timeUs, 0, highestUs, mode);
    }

    /**
     * Clamps into [lowestUs, highestUs] before seeking, and a negative bound disables that side.
     * Because the lower check runs first, it wins when the bounds cross. Example: bounds 0 and
     * 5000000 with timeUs 7000000 seek to 5000000. Unlike the two-argument form, this returns
     * nothing and only prints an IllegalStateException.
     */
    public void seekTo(long timeUs, long lowestUs, long highestUs, int mode) {

        // calibrating highest, lowest time
        if (lowestUs >= 0 && timeUs <= lowestUs) {
            timeUs = lowestUs;
        } else if (highestUs >= 0 && timeUs >= highestUs) {
            timeUs = highestUs;
        }

        try {
            if (isValid()) {
                mExtractor.seekTo(timeUs, mode);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void selectTrack(int index) {
        if (isValid()) {
            mExtractor.selectTrack(index);
        }
    }

    /**
     * The video track is chosen right after opening; an IOException is only printed, and no track
     * is selected.
     */
    public void setDataSource(@NonNull Asset asset, @NonNull AssetFileDescriptor assetFileDescriptor) {

        refAsset = new WeakReference<>(asset);
        refDescriptor = new WeakReference<>(assetFileDescriptor);

        try {
            mExtractor.setDataSource(refDescriptor.get());

            final String VIDEO_PREFIX = "video/";
            selectTrackIndex(VIDEO_PREFIX);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public void unselectTrack(int index) {
        if (isValid()) {
            mExtractor.unselectTrack(index);
        }
    }

}
