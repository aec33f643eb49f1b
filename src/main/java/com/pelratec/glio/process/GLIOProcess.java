/*
 * Base processing step holding metadata (name, keyName, info), opacity, orientation and flip, and
 * optionally owning a cache buffer and a swap buffer that are reused across runs.
 * processInputOutputBufferWithInputOutputBuffer prepares the pair's output buffer, and its swap
 * buffer when requested, at the size given by outputBufferSizeWithInputBufferSize. The base
 * processWithInputOutputBuffer only swaps the pair and can free the owned buffers. Subclasses opt
 * into owned buffers by overriding useCacheBuffer and useSwapBuffer, which both return false here.
 * release runs destroy at most once, and finalize calls it.
 */
package com.pelratec.glio.process;

import com.privodex.ag.geometry.AGFlip;
import com.privodex.ag.geometry.AGOrientation;
import com.privodex.ag.geometry.AGSize;
import com.pelratec.glio.GLIOImageFrameBuffer;
import com.pelratec.glio.GLIOImageFrameBufferInputOutput;

import java.util.HashMap;

public class GLIOProcess {

    private final String TAG = "GLProcess";

    /**
     * Set by release so that its call to destroy happens once, even when finalize later calls
     * release again.
     */
    protected boolean released;

    public boolean skip;
    public String keyName;
    public String name;
    public HashMap<String, Object> info;

    /**
     * Defaults to 0.0f until set or copied by initWithProcess.
     */
    private float opacity;
    private AGOrientation orientation = AGOrientation.DEGREE_0;
    private AGFlip flip = AGFlip.NONE;

    // 버퍼 관련 시작

    protected GLIOImageFrameBuffer cacheBuffer;
    /**
     * Both owned buffers are created lazily, marked managed, and recreated whenever the required
     * output size changes.
     */
    protected GLIOImageFrameBuffer swapBuffer;

    public GLIOImageFrameBuffer cacheBuffer() {
        return cacheBuffer;
    }

    public GLIOImageFrameBuffer swapBuffer() {
        return swapBuffer;
    }

    public void clear() {

    }

    /**
     * Frees each owned buffer only while its use hook returns true; releaseCacheBuffer and
     * releaseSwapBuffer free them unconditionally.
     */
    public void destroy() {
        if (useCacheBuffer()) {
            releaseCacheBuffer();
        }

        if (useSwapBuffer()) {
            releaseSwapBuffer();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /**
     * Swaps the pair's buffers, then frees this step's owned buffers if destroyAfter is set. It
     * returns the same pair object.
     */
    public GLIOImageFrameBufferInputOutput processWithInputOutputBuffer(GLIOImageFrameBufferInputOutput inputOutputBuffer, boolean destroyAfter) {
        inputOutputBuffer.swapBuffers();

        if (destroyAfter) {
            this.destroy();
        }

        return inputOutputBuffer;
    }

    public GLIOImageFrameBufferInputOutput processInputOutputBufferWithInputOutputBuffer(GLIOImageFrameBufferInputOutput inputOutputBuffer) {
        return processInputOutputBufferWithInputOutputBuffer(inputOutputBuffer, useCacheBuffer(), useSwapBuffer());
    }

    /**
     * Without a cache, the current output buffer is reused only if it already has outputSize.
     * Example: an unmanaged 400x300 output with a 200x150 outputSize is destroyed and replaced by
     * a new 200x150 buffer.
     */
    public GLIOImageFrameBufferInputOutput processInputOutputBufferWithInputOutputBuffer(GLIOImageFrameBufferInputOutput inputOutputBuffer, boolean useCacheBuffer, boolean useSwapBuffer) {
        AGSize outputSize = outputBufferSizeWithInputBufferSize(inputOutputBuffer.inputBuffer.size);

        if (!useCacheBuffer) {
            if ((inputOutputBuffer.outputBuffer == null) || (!inputOutputBuffer.outputBuffer.size.equals(outputSize))) {
                // Managed buffers, such as another step's cache or swap buffer, are left for their
                // owner to free.
                if ((inputOutputBuffer.outputBuffer != null) && (!inputOutputBuffer.outputBuffer.isManaged())) {
                    inputOutputBuffer.outputBuffer.destroy();
                }

                inputOutputBuffer.outputBuffer = new GLIOImageFrameBuffer(outputSize);
                inputOutputBuffer.outputBuffer.setTag(this.getClass().getName() + "=processInputOutput");
            }
        } else {
            if (cacheBuffer == null) {
                cacheBuffer = new GLIOImageFrameBuffer(outputSize);
                cacheBuffer.setTag(this.getClass().getName() + "=cacheBuffer");
                cacheBuffer.setManaged(true);
            } else {
                // A size change discards the old cache, so its earlier contents are lost.
                if (!outputSize.equals(cacheBuffer.size)) {
                    cacheBuffer.destroy();
                    cacheBuffer = new GLIOImageFrameBuffer(outputSize);
                    cacheBuffer.setTag(this.getClass().getName() + "=cacheBuffer");
                    cacheBuffer.setManaged(true);
                }
            }

            // The cache buffer replaces whatever output buffer was set; as above, an unmanaged
            // previous one is destroyed and a managed one is left to its owner.
            if ((inputOutputBuffer.outputBuffer != null) && (!inputOutputBuffer.outputBuffer.isManaged())) {
                inputOutputBuffer.outputBuffer.destroy();
            }
            inputOutputBuffer.outputBuffer = cacheBuffer;
        }

        // The pair's swapBuffer is assigned only on this path; otherwise whatever it held is left
        // unchanged.
        if (useSwapBuffer) {
            if (swapBuffer == null) {
                swapBuffer = new GLIOImageFrameBuffer(outputSize);
                swapBuffer.setTag(this.getClass().getName() + "=swapBuffer");
                swapBuffer.setManaged(true);
            } else {
                if (!outputSize.equals(swapBuffer.size)) {
                    swapBuffer.destroy();
                    swapBuffer = new GLIOImageFrameBuffer(outputSize);
                    swapBuffer.setTag(this.getClass().getName() + "=swapBuffer");
                    swapBuffer.setManaged(true);
                }
            }

            inputOutputBuffer.swapBuffer = swapBuffer;
        }

        return inputOutputBuffer;
    }

    public boolean useCacheBuffer() {
        return false;
    }

    public boolean useSwapBuffer() {
        return false;
    }

    /**
     * Nulling the field makes repeated calls do nothing and lets the next run recreate the buffer.
     */
    public void releaseCacheBuffer() {
        if (cacheBuffer != null) {
            cacheBuffer.destroy();
            cacheBuffer = null;
        }
    }

    public void releaseSwapBuffer() {
        if (swapBuffer != null) {
            swapBuffer.destroy();
            swapBuffer = null;
        }
    }

    // 버퍼 관련 끝


    /**
     * GLIOFilter 를 상속할 경우 출력 사이즈를 변경할 수 있습니다
     */

    public boolean isEqualBufferSizeWithInputBufferSize(AGSize inputBufferSize) {
        // With the default identity size this is always true, e.g. 400x300 in gives 400x300 out.
        return inputBufferSize.equals(outputBufferSizeWithInputBufferSize(inputBufferSize));
    }

    /**
     * Cache, swap and fresh output buffers are all sized from this result.
     */
    public AGSize outputBufferSizeWithInputBufferSize(AGSize inputBufferSize) {
        return inputBufferSize;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public AGOrientation getOrientation() {
        return orientation;
    }

    public void setOrientation(AGOrientation orientation) {
        this.orientation = orientation;
    }

    public AGFlip getFlip() {
        return flip;
    }

    public void setFlip(AGFlip flip) {
        this.flip = flip;
    }

    public void release() {
        if (!released) {
            released = true;
            destroy();
        }
    }

    /**
     * Only name, keyName, opacity and info are taken. The info map is shared by reference, and
     * orientation, flip, skip and the buffers are not copied.
     */
    public void initWithProcess(GLIOProcess process) {
        this.name = process.name;
        this.keyName = process.keyName;
        this.opacity = process.getOpacity();
        this.info = process.info;
    }

}
