/*
 * Prefetches the next transition frame on a background thread so getBitmap can often return a copy
 * instead of decoding. getBitmap predicts the next index from the frame time plus how long it
 * took, and the worker decodes that index into the shared KeyBitmap. The object lock guards the
 * slot and the index to load.
 */
package com.privodex.av.engine.legacy.loader;

import android.graphics.Bitmap;

import com.privodex.av.multitrack.transition.AssetTransition;
import com.privodex.lang.Log;
import com.privodex.lang.time.Time;

public class DoubleBufferBitmapLoader {
    AssetTransition transition;
    KeyBitmap loadedBitmap;
    volatile boolean isStop = false;
    volatile boolean loadNextFrame = true;
    /**
     * The worker exits when this no longer points to it, so a replaced thread stops even after
     * isStop is reset.
     */
    volatile Thread mLoadingThread;
    long toLoadTimeUS;
    int toLoadIndex;

    public DoubleBufferBitmapLoader(AssetTransition transition) {
        this.transition = transition;

        loadedBitmap = new KeyBitmap();
        toLoadIndex = 0;

        loadNextFrame = true;

        startThread();
    }


    public Bitmap getBitmap(Time time) {
        return  getBitmap(time, transition.getIndexByTime(time));
    }

    public synchronized Bitmap getBitmap(Time time, int index) {
        Bitmap result = null;

        // An index match with no stored bitmap returns null, e.g. index 0 before the first
        // prefetch, since KeyBitmap.index starts at 0.
        if (loadedBitmap.index == index) {
            if (loadedBitmap.bitmap != null) {
                long now = System.currentTimeMillis();
                // A mutable copy is returned so the stored bitmap stays owned by the loader and
                // can be replaced or recycled without touching the caller's bitmap.
                result = loadedBitmap.bitmap.copy(loadedBitmap.bitmap.getConfig(), true);
                long time1 = System.currentTimeMillis() - now;
                Log.a("decodingFile copy:" + time1 + " index:" + index);

                // Time value plus elapsed ms times 1000, e.g. 2,000,000 after a 15 ms copy gives
                // 2,015,000, whose index is fetched next.
                toLoadTimeUS = time.getValue() + (time1 * 1000);
                toLoadIndex = transition.getIndexByTime(Time.valueOf( toLoadTimeUS));
            }
        } else {
            long now = System.currentTimeMillis();
            result = transition.getBitmapByIndex(index);
            long time1 = System.currentTimeMillis() - now;
            Log.a("decodingFile load:" + time1 + " index:" + index);
            toLoadTimeUS = time.getValue() + (time1 * 1000);
            toLoadIndex = transition.getIndexByTime(Time.valueOf( toLoadTimeUS));
        }

        // Wakes the worker, which otherwise polls every 5 ms.
        loadNextFrame = true;

        return result;
    }

    /**
     * Only the stored bitmap is recycled; bitmaps already returned belong to the caller.
     */
    public synchronized void release() {
        if (mLoadingThread != null) {
            isStop = true;
            try {
                mLoadingThread.interrupt();
            } catch (Exception e) {
            }
            mLoadingThread = null;
        }

        if (loadedBitmap != null) {
            try {
                if (loadedBitmap.bitmap != null) {
                    loadedBitmap.bitmap.recycle();
                    loadedBitmap.bitmap = null;
                }
            } catch (Exception e) {
            }
        }
    }


    public synchronized void startThread() {
        if (mLoadingThread != null) {
            isStop = true;
            try {
                mLoadingThread.interrupt();
            } catch (Exception e) {
            }
            mLoadingThread = null;
        }

        isStop = false;
        mLoadingThread = new Thread() {
            @Override
            public void run() {
                super.run();

                while (!isStop && mLoadingThread == this) {
                    if (loadNextFrame) {
                        int index;
                        synchronized (DoubleBufferBitmapLoader.this) {
                            // If the slot already holds the predicted index, the following one is
                            // loaded instead, e.g. a held 7 makes the worker fetch 8.
                            if (loadedBitmap.index == toLoadIndex) {
                                toLoadIndex ++;
                            }
                            index = toLoadIndex;
                        }

                        long now = System.currentTimeMillis();
                        // Decoding runs outside the lock so getBitmap is not blocked meanwhile.
                        Bitmap bitmap = transition.getBitmapByIndex(index);
                        long time1 = System.currentTimeMillis() - now;
                        Log.a("decodingFile Thread load:" + time1 + " index:" + index);

                        synchronized (DoubleBufferBitmapLoader.this) {
                            // A result from a stopped or replaced worker is recycled rather than
                            // stored.
                            if (isStop || mLoadingThread != this) {
                                if (bitmap != null) {
                                    bitmap.recycle();
                                }
                            } else {
                                loadedBitmap.index = index;
                                loadedBitmap.bitmap = bitmap;
                            }
                        }

                        loadNextFrame = false;
                        continue;
                    }


                    try {
                        Thread.sleep(5);
                    } catch (Exception e) {}
                }
            }
        };

        mLoadingThread.start();
    }

}
