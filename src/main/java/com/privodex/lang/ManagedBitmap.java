/*
 * Keeps a Bitmap under ManagedObject reference counting, along with its file path, an index and
 * the name of the path's parent directory. Destroying the object recycles the bitmap.
 */
package com.privodex.lang;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicReference;

/**
 * <pre>
 *  비트맵 객체를 불러들이거나, 만들어냈을때 사용합니다.
 * </pre>
 */
public class ManagedBitmap extends ManagedObject {

    AtomicReference<Bitmap> refBitmap;
    String mFilePath;
    int mIndex;
    String mDirectoryName;

    public ManagedBitmap(Bitmap bitmap, String path, int index) {
        // init runs first, so the object starts with a retain count of 1.
        init();
        refBitmap = new AtomicReference<>(bitmap);
        mFilePath = path;
        mIndex = index;

        // The directory is the second-to-last path segment, so /data/photos/a.png gives photos. A
        // path with no slash has one segment and throws ArrayIndexOutOfBoundsException.
        String[] splitPaths = mFilePath.split("/");
        mDirectoryName = splitPaths[splitPaths.length - 2];
    }

    @Override
    protected boolean defaultLogEnabled() {
        return false;
    }

    public Bitmap getBitmap() {
        if (refBitmap != null) {
            return refBitmap.get();
        }
        return null;
    }

    public String getDirectoryName() { return mDirectoryName; }
    public String getFilePath() { return mFilePath; }

    public final int getHeight() {
        if (refBitmap != null && refBitmap.get() != null) {
            return refBitmap.get().getHeight();
        }
        return -1;
    }
    public int getIndex() { return mIndex; }
    public final int getWidth() {
        if (refBitmap != null && refBitmap.get() != null) {
            return refBitmap.get().getWidth();
        }
        return -1;
    }

    @Override
    public void performDestroy() {
        // The parent marks the object destroyed first. The bitmap is then recycled and dropped,
        // after which getBitmap returns null and getWidth and getHeight return -1.
        super.performDestroy();
        if (refBitmap != null) {
            if (refBitmap.get() != null) { refBitmap.get().recycle(); }
            refBitmap.set(null);
            refBitmap = null;
        }
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public ManagedObject retain() {
        return super.retain();
    }

}
