/*
 * Java handle for a native image object: its address lives in objAddress, starting at 0, and every
 * query hands this handle to ImageLegacyEngine.
 */
package com.privodex.aimg.engine;

import android.graphics.Bitmap;

public class BitmapInfo {
	// The reference to the native object.
    private long objAddress = 0;

    private static String TAG = "BitmapInfo";

    public BitmapInfo() {
    }

    public long getBitmapIndex() {
        return ImageLegacyEngine.getBitmapIndex(this);
    }

    public int getWidth() {
        return ImageLegacyEngine.getWidth(this);
    }

    /**
     * Makes two native queries, one per dimension, giving a string such as [640:480].
     */
    public String toString() {
        return "[" + getWidth() + ":" + getHeight() + "]";
    }

    public int getHeight() {
        return ImageLegacyEngine.getHeight(this);
    }

    public Bitmap getBitmap() {
        return ImageLegacyEngine.getBitmap(this);
    }

    public void getByteData(byte[] buff) {
        ImageLegacyEngine.getByteData(this, buff);
    }

    public int getIdentifier() {
        return ImageLegacyEngine.getIdentifier(this);
    }

    public long getObjectAddress() {
        return this.objAddress;
    }

    public void setObjectAddress(long address) {
        this.objAddress = address;
    }

}
