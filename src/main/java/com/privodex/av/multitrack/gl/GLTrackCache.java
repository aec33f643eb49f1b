/*
 * Keeps a set of keyed track buffers captured together, with the capture time, a used flag and a
 * bitmap scale. The copy constructor and clone copy map entries but share the GLTrackBuffer
 * objects, and clone the time. getBitmap reads one buffer into a Bitmap inside the GL context's
 * runSync block and returns it afterward.
 */
package com.privodex.av.multitrack.gl;

import android.graphics.Bitmap;

import com.privodex.gl.GLContext;
import com.privodex.lang.time.Time;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public class GLTrackCache implements Cloneable {

    private static final String TAG = "GLTrackCache";

    /**
     * This class only reads the reference; all changes go through the same ConcurrentHashMap.
     */
    private AtomicReference<ConcurrentHashMap<String, GLTrackBuffer>> mDataMap =
            new AtomicReference<ConcurrentHashMap<String, GLTrackBuffer>>(new ConcurrentHashMap<>());

    // cache를 설정했던 시간.
    Time mTime;

    // cache가 적용되었는지 여부.
    boolean mUsed;

    // 비트맵 생성 시 사용하는 스케일.
    int mScale;

    public GLTrackCache(int scale) {
        mScale = scale;
    }

    public GLTrackCache(GLTrackCache cache) {

        // Buffers are shared, not cloned, so destroying one through either cache affects both.
        mDataMap.get().putAll(cache.mDataMap.get());
        // A null source time becomes Time.zero(); the other constructors leave mTime null.
        mTime = (cache.mTime != null) ? cache.mTime.clone() : Time.zero();

        mUsed = cache.mUsed;
        mScale = cache.mScale;
    }

    public GLTrackCache(Map<String, GLTrackBuffer> map, int scale) {

        mDataMap.get().putAll(map);
        mScale = scale;
    }

    /**
     * Drops the entries without destroying their buffers; time and scale are kept.
     */
    public void clear() {

        mDataMap.get().clear();
        mUsed = false;
    }

    @Override
    public GLTrackCache clone() {

        return new GLTrackCache(this);
    }

    public void enumerateTrackBuffer(GLTrackBufferRunnable.KeySingle single) {

        if (single != null) {
            for (String key : mDataMap.get().keySet()) {
                single.run(key, mDataMap.get().get(key));
            }
        }
    }

    public Bitmap getBitmap(GLContext glContext) {

        GLTrackBuffer buffer = null;

        // Takes the first key in ConcurrentHashMap iteration order, which is not insertion order,
        // so with several entries the chosen buffer is not fixed by how they were added.
        for (String key : mDataMap.get().keySet()) {

            if (mDataMap.get().containsKey(key)) {

                buffer = mDataMap.get().get(key);
                break;
            }
        }

        if (buffer != null) {

            final GLTrackBuffer _buffer = buffer;

            AtomicReference<Bitmap> bitmapRef = new AtomicReference<>();

            glContext.runSync(() -> {

                // A destroyed buffer leaves bitmapRef empty, so the method returns null.
                if (_buffer.mBuffer != null) {
                    if (_buffer.getType() == 0) {
                        bitmapRef.set(_buffer.mBuffer.createBitmap(mScale));
                    } else {
                        bitmapRef.set(_buffer.mBuffer.createBitmap());
                    }
                }
            });

            return bitmapRef.get();
        } else {
            return null;
        }
    }

    /**
     * cache에 담겨있는 map을 복제해서 리턴합니다.
     */
    public Map<String, GLTrackBuffer> getDataMap() {
        // A new map object, but it holds the same buffer instances.
        return new ConcurrentHashMap<String, GLTrackBuffer>(mDataMap.get());
    }

    public int getScale() {
        return mScale;
    }

    public Time getTime() {
        return mTime;
    }

    public boolean isUsed() {
        return mUsed;
    }

    public void setDataMap(Map<String, GLTrackBuffer> map) {

        // Going through clear also resets mUsed.
        clear();
        mDataMap.get().putAll(map);
    }

    public void setScale(int scale) {
        mScale = scale;
    }

    public void setTime(Time time) {
        mTime = time.clone();
    }

    @Override
    public String toString() {

        StringBuffer buffer = new StringBuffer();
        buffer.append("GLTrackCache{" + hashCode() + ") map=" + mDataMap.get() + ", time=" + mTime + "}");

        return buffer.toString();
    }
}
