/*
 * Callback type whose single method receives a Bitmap.
 */
package com.privodex.aimg.engine;

import android.graphics.Bitmap;

public interface BitmapRunnable {
    abstract void run(Bitmap bitmap);
}
