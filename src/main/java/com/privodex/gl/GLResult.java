/*
 * Interface for objects that take a result GLBuffer and report a useResult flag.
 */
package com.privodex.gl;

import com.privodex.gl.buffer.GLBuffer;

public interface GLResult {
    public boolean useResult();
    public void receivedResultBuffer(GLBuffer glBuffer);
}
