/*
 * Pairs a decoded bitmap with the frame index it was loaded for.
 */
package com.privodex.av.engine.legacy.loader;

import android.graphics.Bitmap;

public class KeyBitmap {
    public Bitmap bitmap;
    public int index;

}
