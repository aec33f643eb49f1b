/*
 * Copies a ByteBuffer's bytes from index 0 up to its limit into a new heap or direct buffer of
 * equal capacity, returns it ready to read, and leaves the original at position 0.
 */
package com.privodex.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferUtil {

    public static ByteBuffer clone(ByteBuffer original, boolean direct) {

        ByteBuffer clone;

        if (direct) {
            clone = java.nio.ByteBuffer.allocateDirect(original.capacity());
        } else {
            clone = java.nio.ByteBuffer.allocate(original.capacity());
        }

        ((Buffer) original).rewind();//copy from the beginning
        clone.put(original);
        ((Buffer) original).rewind();
        ((Buffer) clone).flip();

        return clone;

    }

}
