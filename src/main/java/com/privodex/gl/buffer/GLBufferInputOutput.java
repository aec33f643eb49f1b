package com.privodex.gl.buffer;

/**
 * Holds the buffers of a ping-pong pass: read from input, render into output, with an optional
 * extra swap target.
 */
public class GLBufferInputOutput {

    private static String TAG = "JBGLFBInputOutput";

    public GLBuffer inputBuffer = null;
    public GLBuffer outputBuffer = null;
    public GLBuffer swapBuffer = null;

    /**
     * Drops the references without destroying anything.
     */
    public void releaseBuffers() {
        inputBuffer = null;
        outputBuffer = null;
        swapBuffer = null;
    }

    /**
     * Managed buffers are left for their pool to release.
     */
    public void destroyBuffers() {
        if ((inputBuffer != null) && (inputBuffer.isManaged() == false)) inputBuffer.destroy();
        if ((outputBuffer != null) && (outputBuffer.isManaged() == false)) outputBuffer.destroy();
        if ((swapBuffer != null) && (swapBuffer.isManaged() == false)) swapBuffer.destroy();
    }

    public boolean containBuffers(GLBuffer frameBuffer) {
        if (inputBuffer == frameBuffer) return true;
        if (outputBuffer == frameBuffer) return true;
        if (swapBuffer == frameBuffer) return true;

        return false;
    }

    /**
     * Advances one pass. The previous output becomes the next input.
     */
    public void swapBuffers() {

        // swap 버퍼가 없는 경우

        if (swapBuffer == null) {

            // Exchanges input and output only when input differs from output and can be rendered
            // into. Otherwise output is cleared and the caller must supply a new one.
            if (this.inputBuffer != null && this.inputBuffer != this.outputBuffer && this.inputBuffer.isFrameBufferEnabled()) {
                GLBuffer temp = this.inputBuffer;
                this.inputBuffer = this.outputBuffer;
                this.outputBuffer = temp;
            } else {
                this.inputBuffer = this.outputBuffer;
                this.outputBuffer = null;
            }

        // swap 버퍼가 존재하는 경우

        } else {

            // The old input is no longer referenced after the shift, so it is destroyed unless
            // managed or still held as output.
            if (this.inputBuffer != null && this.inputBuffer != this.outputBuffer && (this.inputBuffer.isManaged() == false)) this.inputBuffer.destroy();
            this.inputBuffer = this.outputBuffer;
            this.outputBuffer = this.swapBuffer;
            this.swapBuffer = null;

        }

    }

    @Override
    protected void finalize() throws Throwable {
        releaseBuffers();
    }

    @Override
    public String toString() {

        String iTag = "NULL";
        String oTag = "NULL";
        String sTag = "NULL";

        if (inputBuffer != null) {
            iTag = inputBuffer.getTag();
        }

        if (outputBuffer != null) {
            oTag = outputBuffer.getTag();
        }

        if (swapBuffer != null) {
            sTag = swapBuffer.getTag();
        }

        return "input:" + iTag + " output:" + oTag + " swap:" + sTag;
    }

}
