/*
 * Lazily creates one shared HandlerThread and a handler bound to its looper, both kept in static
 * fields, so every caller posts codec work to the same background thread. defaultHandler() goes
 * through defaultThread(), so the thread is started and has a looper before the handler is built.
 * CodecHandler passes sendMessageAtTime straight to Handler and adds no behaviour.
 */
package com.privodex.av;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * class that provides a shared handler thread for codec work.
 */

public class AVCodecThread {

    static HandlerThread staticDefaultThread;

    static Handler staticDefaultHandler;

    public static Handler defaultHandler() {
        if (staticDefaultHandler == null) {
            // The handler takes the looper of the started thread, so its messages run on that
            // thread rather than on the caller's.
            staticDefaultHandler = new CodecHandler(defaultThread().getLooper());
        }
        return staticDefaultHandler;
    }

    public static HandlerThread defaultThread() {

        if (staticDefaultThread == null) {
            staticDefaultThread = new HandlerThread("com.privodex.av.AVCodecThread");
            staticDefaultThread.start();
        }

        return staticDefaultThread;
    }

    static class CodecHandler extends Handler {

        CodecHandler(Looper looper) {
            super(looper);
        }

        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            return super.sendMessageAtTime(msg, uptimeMillis);
        }
    }
}
