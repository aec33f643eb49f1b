/*
 * Plays a numbered sequence of JPEG frames in a loop, reading each file into an in-memory LRU
 * cache on a background thread at construction. getBitmap decodes from the cache when the frame is
 * already loaded and otherwise falls back to the parent's file read, so frames can be served
 * before preloading finishes. Time is wrapped by the origin duration before it is turned into a
 * frame index.
 */
package com.privodex.av.multitrack.source;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.collection.LruCache;

import com.drew.tools.FileUtil;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public class TrackBackgroundSource extends TrackImageSource {

    LruCache<String, AtomicReference<byte[]>> mFileSourceCache;
    ExecutorService mSourceExecutor;
    int mFileSourceCount;

    public TrackBackgroundSource(String fileNamePrefix, String dirPath, TimeRange timeRange, Time duration, OptionMap option) {
        super(fileNamePrefix, dirPath, timeRange, option);

        // Frame count is duration times 30 fps, truncated. A 3-second duration gives 90 files with
        // indexes 0 to 89, and the cache is sized to hold all of them.
        mFileSourceCount = (int) (duration.getSeconds() * defaultFps());
        mFileSourceCache = new LruCache<String, AtomicReference<byte[]>>(mFileSourceCount);

        final String dp = dirPath;
        mSourceExecutor = Executors.newSingleThreadExecutor();
        mSourceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mFileSourceCount; i++) {
                    // The key is built the same way as in getBitmapFilePathFromTime, so
                    // getBitmap's lookups match these entries.
                    String filePath = dp + "/" + String.format(mFileNameFormat, i) + ".jpg";
                    try {
                        byte[] buffer = FileUtil.readBytes(filePath);
                        mFileSourceCache.put(filePath, new AtomicReference<byte[]>(buffer));
                    } catch (IOException e) {
                        // A missing or unreadable frame is simply left out of the cache.
                        e.printStackTrace();
                    }
                }
            }
        });
        // shutdown lets the submitted preload run to completion while refusing further tasks.
        mSourceExecutor.shutdown();

        mOriginDuration = duration;
        mFps = defaultFps();
    }

    protected double defaultFps() {
        return 30.0;
    }

    @Override
    public Bitmap getBitmap(Time time) {
        String filePath = getBitmapFilePathFromTime(time);
        AtomicReference<byte[]> ref = mFileSourceCache.get(filePath);
        if (ref != null) {
            byte[] buffer = ref.get();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = mBitmapConfig;
            if (mInSampleSize > 1) {
                options.inSampleSize = mInSampleSize;
            }
            return BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
        }
        return super.getBitmap(time);
    }

    @Override
    protected int getIndexFromTime(Time time) {
        return super.getIndexFromTime(time.modulo(mOriginDuration));
    }

    @Override
    public BitmapLoaderType getDefaultLoaderType() {
        return BitmapLoaderType.NORMAL;
    }

    @Override
    public Type getDefaultType() {
        return Type.BITMAP;
    }
}
