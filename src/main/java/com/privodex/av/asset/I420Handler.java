package com.privodex.av.asset;

import android.os.Handler;
import android.os.HandlerThread;

import com.privodex.lang.Log;
import com.privodex.lang.time.Time;

/**
 * Shares one HandlerThread among all loaders and counts the references to it. The thread starts on
 * the first poolHandler call and its looper is quit when the count returns to zero.
 */
public class I420Handler {

    /**
     * For each image, onI420FrameLoad comes before onI420FileLoad, and both run on the handler
     * thread. A task ends with onI420Finish or onI420Canceled.
     */
    public interface Callback {
        void onI420FileLoad(String id, String filePath, Time time, int index);
        void onI420FrameLoad(String id, I420 i420, Time time, int index);
        void onI420Finish(String id, boolean succeed);
        void onI420Canceled(String id);
    }

    private static Handler staticHandler;
    private static int staticHandlerPoolCount;

    private static HandlerThread staticHandlerThread;

    private static Handler initAndGetHandler() {

        if (staticHandlerPoolCount == 0) {
            if (staticHandlerThread == null) {
                staticHandlerThread = new HandlerThread("com.privodex.av.asset.HandlerThread");
                staticHandlerThread.start();

                staticHandler = new Handler(staticHandlerThread.getLooper());
            }
        }

        ++staticHandlerPoolCount;

        Log.logInfo("INIT ANF GET HANDLER:" + staticHandlerPoolCount);

        return staticHandler;
    }

    private static void releaseHandler(Handler handler) {

        --staticHandlerPoolCount;

        // if no handler then release thread
        if (staticHandlerPoolCount == 0) {
            // Only the current shared handler ends the thread, while an older handler just lowers
            // the count.
            if (staticHandler == handler) {
                staticHandlerThread.quitSafely();

                staticHandlerThread = null;
                staticHandler = null;
            }
        }

        Log.logInfo("RELEASE HANDLER:" + staticHandlerPoolCount);
    }

    public static Handler poolHandler() {
        initAndGetHandler();
        return staticHandler;
    }

    public static void pushHandler(Handler handler) {
        releaseHandler(handler);
    }
}
