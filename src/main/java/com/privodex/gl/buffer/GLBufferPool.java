package com.privodex.gl.buffer;

import com.privodex.ag.geometry.AGSize;
import com.privodex.lang.OptionMap;
import com.privodex.lang.Pool;
import com.privodex.lang.PoolObject;

/**
 * Pool of GLBuffers keyed by size. New ones get the default context and a framebuffer.
 */
public class GLBufferPool extends Pool {

    private static final String TAG = "GLBufferPool";

    private static final Object staticSharedLock = new Object();
    private static volatile GLBufferPool staticSharedPool;

    /**
     * Lazily created shared pool. The lock is taken only while it is still unset.
     */
    public static GLBufferPool defaultPool() {
        if (staticSharedPool == null) {
            synchronized (staticSharedLock) {
                if (staticSharedPool == null) {
                    staticSharedPool = new GLBufferPool();
                }
            }
        }
        return staticSharedPool;
    }

    @Override
    protected PoolObject newObject(OptionMap optionMap) {
        return new GLBuffer(optionMap);
    }

    /**
     * Pair with unextendBuffers using the same size, since the pool groups objects by the size
     * option.
     */
    public void extendBuffers(AGSize size, int extendingCount) {
        super.extendObjects(GLBuffer.defaultOption(size), extendingCount);
    }

    public void unextendBuffers(AGSize size, int extendedCount) {
        super.unextendObjects(GLBuffer.defaultOption(size), extendedCount);
    }

    public GLBuffer poolBuffer(AGSize size) {
        return (GLBuffer) poolObject(GLBuffer.defaultOption(size));
    }

    public GLBuffer poolBuffer(AGSize size, PoolObject container) {
        return (GLBuffer) poolObject(GLBuffer.defaultOption(size), container);
    }

    public PoolObject newExtendedBuffer(AGSize size) {
        return super.newExtendedObject(GLBuffer.defaultOption(size));
    }

    public PoolObject newTemporaryBuffer(AGSize size) {
        return super.newTemporaryObject(GLBuffer.defaultOption(size));
    }
    
}
