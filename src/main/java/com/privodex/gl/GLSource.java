/*
 * Delivers this source to registered callbacks when sendEventCallbacks runs, unless the begin and
 * end ignoring calls leave the counter above zero. The buffer accessors return null here.
 */
package com.privodex.gl;

import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferInputOutput;

import java.util.ArrayList;

public class GLSource {
    
    public interface JBGLSourceCallback {
        public void sourceSelfReceived(GLSource source);
    }
    
    private final int MAX_CALLBACK_COUNT = 100;
    private ArrayList<JBGLSourceCallback> callbacks = new ArrayList<>();
    
    private GLBuffer swapBuffer;
    
    private GLBufferInputOutput inputOutputBuffer;
    private GLBuffer buffer;
    
    /**
     * Nesting depth of begin calls. Example: begin, begin, end leaves 1, so events are still
     * ignored.
     */
    private int ignoringSourceEventCount;
    
    public GLSource() {
    }
    
    // MARK: - 버퍼 관련
    /** 입출력 함수 버퍼를 선언한다. */
    public GLBufferInputOutput inputOutputBuffer() {
        return null;
    }
    
    /** 외부 공유용 버퍼를 선언한다. */
    public GLBuffer buffer() {
        return null;
    }
    
    /** 스왑 버퍼 */
    public GLBuffer swapBuffer() {
        return null;
    }
    
    // MARK: - 콜백 (block)
    public void addCallback(JBGLSourceCallback callback) {
        // Duplicates are allowed; removeCallback drops only the first matching entry.
        callbacks.add(callback);
    }
    
    public void removeCallback(JBGLSourceCallback callback) {
        callbacks.remove(callback);
    }
    
    // MARK: - 로직 수행 관련
    public void beginIgnoringSourceEvent() {
        ignoringSourceEventCount++;
    }
    
    public void clearIgnoringSourceEvent() {
        ignoringSourceEventCount = 0;
    }
    
    public void endIgnoringSourceEvent() {
        // Clamped at zero, so extra end calls cannot cancel a later begin.
        if (--ignoringSourceEventCount < 0) {
            ignoringSourceEventCount = 0;
        }
    }
    
    public boolean isIgnoringSourceEvent() {
        return (ignoringSourceEventCount > 0);
    }
    
    public void sendEventCallbacks() {
        
        if (!isIgnoringSourceEvent()) {
            // Iterates over a copy, so callbacks may add or remove callbacks safely. A callback
            // removed during dispatch is still called in this round.
            ArrayList<JBGLSourceCallback> snapshot = new ArrayList<>(callbacks);
            for (int index = 0; index < snapshot.size(); index++) {
                snapshot.get(index).sourceSelfReceived(this);
            }
        }
    }
}
