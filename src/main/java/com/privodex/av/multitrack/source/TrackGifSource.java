/*
 * Serves frames of a single GIF file by seeking a decoder into one reusable bitmap. The
 * constructor derives the frame rate and origin duration from the decoder, and mSuccessed records
 * whether that setup completed.
 */
package com.privodex.av.multitrack.source;

import android.graphics.Bitmap;

import com.privodex.ag.geometry.AGSize;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.io.File;

import pl.droidsonroids.gif.GifDecoder;
import pl.droidsonroids.gif.InputSource;

public class TrackGifSource extends TrackImageSource {
    static final double DEFAULT_GIF_FPS = 10;

    protected GifDecoder mGifDecoder;
    protected Bitmap mBitmap;
    protected AGSize mSize;

    protected boolean mSuccessed = false;

    public TrackGifSource(String filePath, TimeRange timeRange, OptionMap option) {
        super(null, null, timeRange, option);

        mFps = DEFAULT_GIF_FPS;

        try {
            if (new File(filePath).exists()) {
                InputSource inputSource = new InputSource.FileSource(filePath);
                mGifDecoder = new GifDecoder(inputSource);

                mSize = new AGSize(mGifDecoder.getWidth(), mGifDecoder.getHeight());
                super.mSize = mSize;

                double duration = (double) mGifDecoder.getDuration() / 1000.0;
                // Frame rate is frame count over duration: a 2000 ms GIF with 20 frames gives 2.0
                // s and 10 fps.
                mFps = 1 / (duration / mGifDecoder.getNumberOfFrames());
                mOriginDuration = new Time(duration);

                mBitmap = Bitmap.createBitmap(mSize.width, mSize.height, Bitmap.Config.ARGB_8888);

                mSuccessed = true;
            } else {
                Log.logInfo("ERROR: GIF FILE IS NOT EXIST, PATH: "+filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        if (mGifDecoder != null) {
            mGifDecoder.recycle();
            mGifDecoder = null;
        }
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        super.destroy();
    }

    public boolean isSuccessed() {
        return mSuccessed;
    }

    @Override
    public Bitmap getBitmap(Time time) {
        int index = getIndexFromTime(time);
        // A failed setup, or an index at or beyond the frame count, returns null instead of a
        // frame.
        if (isSuccessed() && index < mGifDecoder.getNumberOfFrames()) {
            // Every call overwrites the same mBitmap, so the returned bitmap changes on the next
            // call.
            mGifDecoder.seekToFrame(index, mBitmap);
            return mBitmap;
        }
        return null;
    }

    @Override
    public boolean recycleBitmapEnabled() {
        return false;
    }

    @Override
    public Type getDefaultType() {
        return Type.BITMAP;
    }
}
