/*
 * Blurs an image quickly by shrinking it when its longer side exceeds resizeStandardLength,
 * running separable Gaussian passes on the small copy, and scaling the result back up with a
 * bicubic filter. All GL work runs synchronously on the GL thread inside a bound context. The
 * caller's input buffer is marked managed for the duration so the passes don't free it, then
 * reattached to the returned pair with its flag restored. The downscaled buffer pair is kept
 * between calls and rebuilt only when the target size changes; destroy frees it along with the
 * four helper filters.
 */
package com.privodex.lib.gl.process;

import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.JBGLImageFrameBufferInputOutput;
import com.privodex.lib.gl.JBGLManager;
import com.privodex.lib.others.geometry.JBSize;

import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class JBGLFilterResizeFastBlur extends JBGLFilter {

    private static final String TAG = "ResizeFastBlur";

    /**
     * Multiplies the size-derived blur spacing handed to both one-sided blur passes.
     */
    private float blurRatio = 1f;
    /**
     * Number of vertical-plus-horizontal pass pairs; 0 or less skips blurring, leaving only the
     * optional grayscale and any resampling.
     */
    private int blurTimes = 1;
    /**
     * Serves both as the threshold above which the image is downscaled and as the longer-side
     * length it is downscaled to.
     */
    private float resizeStandardLength = 599f;
    private boolean gray = false;

    JBGLFilterGaussianBlurOneSide verticalSideBlur = new JBGLFilterGaussianBlurOneSide();
    JBGLFilterGaussianBlurOneSide horizontalSideBlur = new JBGLFilterGaussianBlurOneSide();
    JBGLFilterBicubicResize bicubicResize = new JBGLFilterBicubicResize();
    JBGLFilterGrayScale grayScale = new JBGLFilterGrayScale();

    /**
     * Downscaled pair, kept across calls and marked managed so the per-call cleanup leaves them
     * alone.
     */
    JBGLImageFrameBuffer resizeInputBuffer;
    JBGLImageFrameBuffer resizeOutputBuffer;
    JBGLImageFrameBufferInputOutput resizeInputOutput = new JBGLImageFrameBufferInputOutput();

    /**
     * ********************************************************************** Constructors.**
     */

    public JBGLFilterResizeFastBlur() {
        super(false);

        // Builds this filter's own program, which the downscale draw uses through programId.
        initProgram();
    }

    /**
     * Null checks let this run before any downscaled buffers exist; the sub-filters are destroyed
     * before the parent.
     */
    @Override
    public void destroy() {

        if (resizeInputBuffer != null) {
            resizeInputBuffer.destroy();
            resizeInputBuffer = null;
        }
        if (resizeOutputBuffer != null) {
            resizeOutputBuffer.destroy();
            resizeOutputBuffer = null;
        }

        resizeInputOutput.destroyBuffers();
        resizeInputOutput.releaseBuffers();

        verticalSideBlur.destroy();
        horizontalSideBlur.destroy();
        bicubicResize.destroy();
        grayScale.destroy();

        super.destroy();
    }

    /**
     * ********************************************************************** Getter / Setter.**
     */

    public float getBlurRatio() {
        return blurRatio;
    }

    public int getBlurTimes() {
        return blurTimes;
    }

    public float getResizeStandardLength() {
        return resizeStandardLength;
    }

    public boolean isGray() {
        return gray;
    }

    /**
     * ********************************************************************** Override methods.**
     */

    @Override
    public JBGLImageFrameBufferInputOutput processWithInputOutputBuffer(final JBGLImageFrameBufferInputOutput inputOutputBuffer, final boolean releaseOnProcess) {

        // Lets the GL-thread Runnable hand back its result, which is read once runSyncOnGLThread
        // returns.
        final AtomicReference<JBGLImageFrameBufferInputOutput> inputOutput = new AtomicReference<>();

        JBGLManager.getManager().runSyncOnGLThread(new Runnable() {
            @Override
            public void run() {
                final JBGLImageFrameBuffer inputBuffer = inputOutputBuffer.inputBuffer;
                // Saved so it can be restored after processing; forcing managed keeps the passes
                // and the cleanup at the end from destroying the caller's buffer.
                final boolean inputManaged = inputBuffer.isManaged();
                inputBuffer.setManaged(true);

                JBGLManager.getManager().bindContext();

                // Buffers the blur passes run on: the downscaled buffers, or the full-size copy
                JBGLImageFrameBufferInputOutput blurInputOutput;

                if (useResizeInputOutputBufferWithSize(inputOutputBuffer.inputBuffer.size)) {

                    // Runs the parent step on the full-size input; the size of its result's input
                    // buffer then sets the size of the downscaled buffers.
                    inputOutput.set(processInputOutputBufferWithInputOutputBuffer(inputOutputBuffer));

                    setResizeInputOutputBufferWithSize(inputOutput.get().inputBuffer.size);

                    GLES20.glUseProgram(programId);

                    // Renders into the downscaled input buffer, so the quad draw below samples the
                    // full-size texture into the smaller target.
                    JBGLFilterResizeFastBlur.this.resizeInputOutput.inputBuffer.activateFrameBuffer();

                    GLES20.glActiveTexture(GLES20.GL_TEXTURE2);

                    // Reads the texture bound to unit 2 and binds only if it differs, avoiding a
                    // redundant bind.
                    IntBuffer textureIdBefore = IntBuffer.allocate(1);
                    GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, textureIdBefore);

                    int textureId = inputOutput.get().inputBuffer.getTextureId();
                    if (textureIdBefore.get(0) != textureId) {
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputOutput.get().inputBuffer.getTextureId());
                    }

                    GLES20.glUniform1i(filterTextureUniform, 2);

                    GLES20.glVertexAttribPointer(filterPositionAttribute, 2, GLES20.GL_FLOAT, false, 0, defaultPositionVerticesBuffer);
                    GLES20.glEnableVertexAttribArray(filterPositionAttribute);
                    GLES20.glVertexAttribPointer(filterTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, textureCoordinates());
                    GLES20.glEnableVertexAttribArray(filterTextureCoordinateAttribute);

                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

                    // Unbinds unit 2 so the full-size texture is not left attached for the later
                    // passes.
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

                    blurInputOutput = JBGLFilterResizeFastBlur.this.resizeInputOutput;

                } else {

                    inputOutput.set(processInputOutputBufferWithInputOutputBuffer(inputOutputBuffer, false, true));
                    blurInputOutput = inputOutput.get();

                }

                // For 1200x800 downscaled to 599x399 this is 599 / 599 = 1.0 times blurRatio; for
                // an unscaled 400x300 it is 400 / 599 ≈ 0.67, so smaller images get proportionally
                // tighter spacing.
                float realBlurRatio = standardBlurRatioWithSize(blurInputOutput.inputBuffer.size) * blurRatio;

                if (gray) {
                    grayScale.processWithInputOutputBuffer(blurInputOutput, releaseOnProcess);
                    // Each swap exchanges the pair so the next pass reads what the previous one
                    // wrote.
                    blurInputOutput.swapBuffers();
                }

                // Vertical then horizontal in each iteration; more iterations widen the blur.
                for (int i = 0; i < blurTimes; ++i) {
                    verticalSideBlur.heightSpacing = realBlurRatio;
                    verticalSideBlur.processWithInputOutputBuffer(blurInputOutput, releaseOnProcess);
                    blurInputOutput.swapBuffers();

                    horizontalSideBlur.widthSpacing = realBlurRatio;
                    horizontalSideBlur.processWithInputOutputBuffer(blurInputOutput, releaseOnProcess);
                    blurInputOutput.swapBuffers();
                }

                // Reference check for the downscaled path: the blurred small buffer becomes the
                // input, and the bicubic pass scales it back to the caller's original size.
                if (blurInputOutput == JBGLFilterResizeFastBlur.this.resizeInputOutput) {
                    bicubicResize.outputSize = inputBuffer.size;
                    inputOutput.get().inputBuffer = blurInputOutput.inputBuffer;
                    inputOutput.set(bicubicResize.processWithInputOutputBuffer(inputOutput.get(), releaseOnProcess));
                } else {
                    // Full-size path: one extra swap takes the place of the upscale step.
                    blurInputOutput.swapBuffers();
                }

                // Frees the result's input buffer if nothing owns it, then puts the caller's
                // buffer back in its place; managed buffers, including the downscaled ones,
                // survive.
                if (!inputOutput.get().inputBuffer.isManaged()) {
                    inputOutput.get().inputBuffer.destroy();
                }
                inputOutput.get().inputBuffer = inputBuffer;
                inputBuffer.setManaged(inputManaged);

                JBGLManager.getManager().unbindContext();
            }
        });

        // Destroys this filter, its sub-filters and its kept buffers once the work is done;
        // releaseOnProcess was also passed to every sub-filter call above.
        if (releaseOnProcess) {
            destroy();
        }

        return inputOutput.get();
    }

    /**
     * ********************************************************************** Public methods.**
     */

    public void setBlurRatio(float blurRatio) {
        this.blurRatio = blurRatio;
    }

    public void setBlurTimes(int blurTimes) {
        this.blurTimes = blurTimes;
    }

    public void setGray(boolean gray) {
        this.gray = gray;
    }

    public void setResizeStandardLength(float resizeStandardLength) {
        this.resizeStandardLength = resizeStandardLength;
    }

    /**
     * ********************************************************************** Internal methods.**
     */

    protected void setResizeInputOutputBufferWithSize(JBSize<Integer> size) {

        // Keeps the aspect ratio with the longer side set to resizeStandardLength: 1200x800 gives
        // 599 x floor(599*800/1200) = 599x399. A square input takes the else branch and becomes
        // 599x599.
        JBSize resizeSize = new JBSize<>(size);

        if (size.width > size.height) {
            resizeSize.width = (int) resizeStandardLength;
            resizeSize.height = (int) Math.floor((resizeStandardLength * size.height) / size.width);
        } else {
            resizeSize.height = (int) resizeStandardLength;
            resizeSize.width = (int) Math.floor((resizeStandardLength * size.width) / size.height);
        }

        // Buffers are rebuilt only when the computed size differs from the kept one; the old pair
        // and whatever the shared wrapper held are freed first.
        if (resizeInputBuffer == null || !resizeSize.equals(resizeInputBuffer.size)) {
            if (resizeInputBuffer != null) {
                resizeInputBuffer.destroy();
            }
            if (resizeOutputBuffer != null) {
                resizeOutputBuffer.destroy();
            }

            resizeInputOutput.destroyBuffers();
            resizeInputOutput.releaseBuffers();

            resizeInputBuffer = new JBGLImageFrameBuffer(resizeSize);
            resizeOutputBuffer = new JBGLImageFrameBuffer(resizeSize);

            resizeInputBuffer.setTag("setResizeInputOutputBufferWithSize");
            resizeOutputBuffer.setTag("setResizeInputOutputBufferWithSize");

            resizeInputBuffer.setManaged(true);
            resizeOutputBuffer.setManaged(true);
        }

        // Set on every call so the wrapper's input is the kept input buffer again, even after the
        // previous call's swaps.
        resizeInputOutput.inputBuffer = resizeInputBuffer;
        resizeInputOutput.outputBuffer = resizeOutputBuffer;
    }

    /**
     * Longer side divided by resizeStandardLength: 1200x800 gives about 2.0, 599x399 gives 1.0.
     */
    protected float standardBlurRatioWithSize(JBSize<Integer> size) {
        // resizeStandardLength가 기준입니다.
        float standardBlurRatio;
        if (size.width > size.height)
            standardBlurRatio = ((int) size.width / resizeStandardLength);
        else
            standardBlurRatio = ((int) size.height / resizeStandardLength);
        return standardBlurRatio;
    }

    /**
     * True only when the longer side strictly exceeds resizeStandardLength: 600x400 is downscaled,
     * 599x599 is not; when width equals height, height is compared.
     */
    protected boolean useResizeInputOutputBufferWithSize(JBSize<Integer> size) {
        if ((int) size.width > (int) size.height) {
            return ((int) size.width > resizeStandardLength);
        } else {
            return ((int) size.height > resizeStandardLength);
        }
    }

}
