package com.privodex.av.engine.legacy.data;

/**
 * This class implements a circular queue of bytes backed by a fixed-size internal
 * byte buffer, a start position and a used count.
 */
@SuppressWarnings("unused")
public class ByteRingBuffer {

    // Bytes are appended after the used region and removed from mBufferPosition,
    // wrapping around the end of the buffer.
    private int mBufferPosition;
    private int mBufferUsed;
    private int mBufferSize;
    private byte[] mBuffer;

    /**
     * Constructor. Create a byte queue with the given initial size
     */
    public ByteRingBuffer(int initialSize) {
        if (initialSize <= 0) {
            throw new IllegalArgumentException();
        }
        mBufferSize = initialSize;
        mBuffer = new byte[initialSize];
    }

    /**
     * Copies a single contiguous run. Callers must make sure length fits before the end of the
     * array.
     */
    private void append(byte[] src, int offset, int length) {
        int position;

        if (length == 0) {
            return;
        }
        if (length < 0) {
            throw new AssertionError();
        }

        position = clip(mBufferPosition + mBufferUsed);
        System.arraycopy(src, offset, mBuffer, position, length);
        mBufferUsed += length;
    }

    /**
     * Wraps only once, so position must stay below twice the buffer size.
     */
    private int clip(int position) {
        return position < mBufferSize ? position : position - mBufferSize;
    }

    /**
     * Copies a single contiguous run from the read position. read splits requests at the end of
     * the array.
     */
    private void remove(byte[] dest, int offset, int length) {
        if (length == 0) {
            return;
        }
        if (length < 0) {
            throw new AssertionError();
        }

        System.arraycopy(mBuffer, mBufferPosition, dest, offset, length);
        mBufferPosition = clip(mBufferPosition + length);
        mBufferUsed -= length;
    }

    /**
     * Remove all bytes from the queue.
     */
    public void clear() {
        mBufferPosition = 0;
        mBufferUsed = 0;
    }

    /**
     * Remove a number of bytes from the start of the queue.
     */
    public void discard(int count) {
        // Counts above the used size are clamped, so discarding too much simply empties the queue.
        if (count < 0) {
            throw new IllegalArgumentException();
        }
        count = Math.min(count, mBufferUsed);
        mBufferPosition = clip(mBufferPosition + count);
        mBufferUsed -= count;
    }

    public int getFree() {
        return mBufferSize - mBufferUsed;
    }

    /**
     * Gets the size attribute of the ByteQueue
     *
     * @return The size value
     */
    public int getSize() {
        return mBufferSize;
    }

    /**
     * Gets the used attribute of the ByteQueue
     *
     * @return The used value
     */
    public int getUsed() {
        return mBufferUsed;
    }

    /**
     * Remove bytes from the front of the queue into the given buffer.
     *
     * @return The number of bytes actually removed
     */
    public int read(byte[] buffer) {
        return read(buffer, 0, buffer.length);
    }

    /**
     * Remove bytes from the front of the queue. Place the removed bytes into the given
     * dest array. Fewer bytes than requested are removed if the queue holds less.
     *
     * @return The number of bytes actually removed
     */
    public int read(byte[] dest, int offset, int length) {
        int requested;
        int delta;
        int total;
        if (length < 0) {
            throw new IllegalArgumentException();
        }
        // Example: size 10, position 7, used 5, length 8. The first pass takes 3 bytes up to the
        // array end and the position wraps to 0. The second pass takes the remaining 2, so read
        // returns 5.
        requested = length;
        // take any bytes from the buffer until we run out of buffer
        delta = Math.min(requested, Math.min(mBufferUsed, mBufferSize - mBufferPosition));
        remove(dest, offset, delta);
        total = delta;
        requested -= delta;
        offset += delta;
        // take any remaining bytes from the array until we run out of bytes
        delta = Math.min(requested, mBufferUsed);
        remove(dest, offset, delta);
        total += delta;
        return total;
    }

    public void resize(int size) {
        byte[] currentBuffer;
        int count;
        if (size <= 0) {
            throw new IllegalArgumentException();
        }
        // Shrinking keeps the newest bytes. With 8 used and a new size of 5, the 3 oldest are
        // dropped first.
        if (size < mBufferUsed) {
            discard(mBufferUsed - size);
        }
        currentBuffer = new byte[size];
        // Reading from the front lays the data out from index 0 of the new array, which is why the
        // position resets to 0.
        count = read(currentBuffer, 0, size);
        mBuffer = currentBuffer;
        mBufferSize = size;
        mBufferPosition = 0;
        mBufferUsed = count;
    }

    /**
     * Append bytes to the end of this queue.
     *
     * @return The number of bytes actually appended
     */
    public int write(byte[] src) {
        return write(src, 0, src.length);
    }

    /**
     * Append bytes to the end of this queue, as many as fit.
     *
     * @return The number of bytes actually appended
     */
    public int write(byte[] src, int offset, int length) {
        int remaining;
        int delta;
        int total;
        if (length < 0) {
            throw new IllegalArgumentException();
        }
        remaining = length;
        // An empty queue restarts at 0, so a new write lands in one contiguous run.
        if (mBufferUsed == 0) {
            mBufferPosition = 0;
        }
        // The data does not wrap yet, so the free space may be split into a part after the data
        // and a part before it.
        if (mBufferPosition + mBufferUsed < mBufferSize) {
            // write between end of data and array length
            delta = Math.min(remaining, mBufferSize - (mBufferPosition + mBufferUsed));
            append(src, offset, delta);
            total = delta;
            remaining -= delta;
            offset += delta;
            // write between start of array and start of data
            delta = Math.min(remaining, mBufferPosition);
            append(src, offset, delta);
            total += delta;
            return total;
        } else {
            // The data already wraps, so the free space is one gap ending at mBufferPosition.
            // Example: size 10, position 6, used 6 leaves 4 free bytes at indices 2 to 5.
            delta = Math.min(remaining, mBufferSize - mBufferUsed);
            append(src, offset, delta);
            return delta;
        }
    }
}
