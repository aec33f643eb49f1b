/*
 * Wraps a ByteRingBuffer tagged with a decoder id and an optional sample rate. Reads, writes,
 * clear and the free/used queries all lock mLock, so positions stay consistent between threads.
 */
package com.privodex.av.engine.legacy.data;

public class AudioRingBuffer {

    final Object mLock = new Object();

    ByteRingBuffer byteRingBuffer;

    float volume;

    int decoderId;
    int sampleRate;

    public static final int BUFFER_MAX = 120 * 1024;

    public AudioRingBuffer(int decoderId) {
        try {
            this.decoderId = decoderId;
            // The size is fixed at 409600 bytes. If construction throws, the stack trace is
            // printed and byteRingBuffer stays null.
            byteRingBuffer = new ByteRingBuffer(409600);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AudioRingBuffer(int decoderId, int sampleRate) {
        try {
            this.decoderId = decoderId;
            this.sampleRate = sampleRate;
            byteRingBuffer = new ByteRingBuffer(409600);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        synchronized (mLock) {
            byteRingBuffer.clear();
        }
    }

    /**
     * After this, read and write catch the null-reference exception and print it. Clear,
     * readAvailable and writeAvailable let it propagate.
     */
    public void destroy() {
        if (byteRingBuffer != null) {
            byteRingBuffer.clear();
            byteRingBuffer = null;
        }
    }

    public int getDecoderId() {
        return decoderId;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * Always returns an array of the requested length. Asking for 4096 bytes with 1000 stored
     * gives 1000 data bytes followed by 3096 zeros. The actual count is not returned, so check
     * readAvailable first.
     */
    public byte[] read(int byteBufferSize) {
        byte[] readBuffer = new byte[byteBufferSize];
        try {
            synchronized (mLock) {
                byteRingBuffer.read(readBuffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return readBuffer;
    }

    public int readAvailable() {
        synchronized (mLock) {
            return byteRingBuffer.getUsed();
        }
    }

    /**
     * Only as many bytes as fit are stored. The rest are dropped without notice, so compare the
     * length against writeAvailable beforehand.
     */
    public void write(byte[] buffer) {
        try {
            synchronized (mLock) {
                byteRingBuffer.write(buffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int writeAvailable() {
        synchronized (mLock) {
            return byteRingBuffer.getFree();
        }
    }
}
