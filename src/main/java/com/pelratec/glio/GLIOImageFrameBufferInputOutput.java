package com.pelratec.glio;

/**
 * Buffers of a ping-pong pass: read from input, render into output, with an optional swap target.
 */
public class GLIOImageFrameBufferInputOutput {

    public GLIOImageFrameBuffer inputBuffer = null;
    public GLIOImageFrameBuffer outputBuffer = null;
    public GLIOImageFrameBuffer swapBuffer = null;

    /**
     * Drops the references without destroying anything.
     */
    public void releaseBuffers() {
        inputBuffer = null;
        outputBuffer = null;
        swapBuffer = null;
    }

    /**
     * Managed buffers are left for their owner to destroy.
     */
    public void destroyBuffers() {
        if ((inputBuffer != null) && !inputBuffer.isManaged()) inputBuffer.destroy();
        if ((outputBuffer != null) && !outputBuffer.isManaged()) outputBuffer.destroy();
        if ((swapBuffer != null) && !swapBuffer.isManaged()) swapBuffer.destroy();
    }

    /**
     * Advances one pass: the previous output becomes the next input.
     */
    public void swapBuffers() {
        if (swapBuffer == null) {
            GLIOImageFrameBuffer temp = inputBuffer;
            inputBuffer = outputBuffer;
            outputBuffer = temp;
        } else {
            if ((inputBuffer != null) && (inputBuffer != outputBuffer) && !inputBuffer.isManaged()) inputBuffer.destroy();
            inputBuffer = outputBuffer;
            outputBuffer = swapBuffer;
            swapBuffer = null;
        }
    }
}
