package com.pelratec.glio.process;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGSize;
import com.pelratec.glio.GLIOImageFrameBuffer;
import com.pelratec.glio.GLIOImageFrameBufferInputOutput;
import com.pelratec.glio.GLIOManager;

import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Resize-out-Gaussian-Resize를 구현해 놓은 Resize Filter입니다.
 *
 * 입력 사이즈가 resizeStandardLength보다 큰 경우 resizeInputOutput으로 줄여서 블러를 적용한 뒤,
 * bicubicResize filter로 원래 inputBuffer의 사이즈로 되돌립니다.
 */
public class GLIOFilterResizeFastBlur extends GLIOFilter {

    private static final String TAG = "ResizeFastBlur";

    /** 블러가 적용될 inputBuffer 입니다. */
    GLIOImageFrameBuffer resizeInputBuffer;

    /** 블러가 적용된 outputBuffer 입니다. */
    GLIOImageFrameBuffer resizeOutputBuffer;

    /**
     * 블러 간격에 곱해지는 ratio 입니다.
     */
    private float blurRatio = 1.f;

    /**
     * GaussianBlur를 연속적으로 적용하는 횟수입니다.
     */
    private int blurTimes = 1;

    /**
     * Longest image side, in pixels, above which the blur runs on a downscaled copy. It is also
     * the divisor for the blur spacing. GLIOFilterSketch lowers it to 297.
     */
    private float resizeStandardLength = 599;

    private boolean gray = false;

    // - blur 필터
    GLIOFilterGaussianBlurOneSide verticalSideBlur = new GLIOFilterGaussianBlurOneSide();
    GLIOFilterGaussianBlurOneSide horizontalSideBlur = new GLIOFilterGaussianBlurOneSide();
    // - resize 필터
    GLIOFilterBicubicResize bicubicResize = new GLIOFilterBicubicResize();
    // - gray scale 필터
    GLIOFilterGrayScale grayScale = new GLIOFilterGrayScale();

    // - resize out 과정 buffer
    GLIOImageFrameBufferInputOutput resizeInputOutput = new GLIOImageFrameBufferInputOutput();

    public GLIOFilterResizeFastBlur() {
        super(false);
        this.initProgram();
    }

    @Override
    public void destroy() {
        // - resize Input/Ouput 버퍼를 release 합니다.
        if (this.resizeInputBuffer != null) {
            this.resizeInputBuffer.destroy();
            // Nulling the fields makes the next resize recreate the buffers instead of comparing
            // sizes against destroyed ones.
            this.resizeInputBuffer = null;
        }
        if (this.resizeOutputBuffer != null) {
            this.resizeOutputBuffer.destroy();
            this.resizeOutputBuffer = null;
        }

        this.resizeInputOutput.destroyBuffers();
        this.resizeInputOutput.releaseBuffers();

        super.destroy();
    }

    public float getBlurRatio() {
        return this.blurRatio;
    }

    public int getBlurTimes() {
        return this.blurTimes;
    }

    public float getResizeStandardLength() {
        return resizeStandardLength;
    }

    public boolean isGray() {
        return gray;
    }

    @Override
    public GLIOImageFrameBufferInputOutput
            processWithInputOutputBuffer(final GLIOImageFrameBufferInputOutput inputOutputBuffer, final boolean destroy) {
        // The result leaves the Runnable through an AtomicReference because an anonymous class can
        // only capture effectively final locals.
        final AtomicReference<GLIOImageFrameBufferInputOutput> inputOutput = new AtomicReference<>();
        GLIOManager.getManager().runSyncOnGLThread(new Runnable() {
            @Override
            public void run() {

                // - 이전 buffer의 managed 상태와 속성을 저장합니다.
                GLIOImageFrameBuffer inputBuffer = inputOutputBuffer.inputBuffer;

                // - 이전 inputBuffer 의 managed 속성을 기억해둡니다.
                boolean previousInputBufferManaged = inputBuffer.isManaged();

                // - inputBuffer의 framebuffer가 삭제되지 않도록 managed 설정을 True로 해줍니다.
                inputBuffer.setManaged(true);

                GLIOManager.getManager().bindContext();

                boolean coreProcess = false;
                // - 블러 처리에 사용할 inputOutputBuffer 입니다.
                GLIOImageFrameBufferInputOutput blurInputOutput;

                // - Resize Input/Output 버퍼가 필요한 경우에만 resize를 적용합니다. (텍스쳐는 새로 생성됩니다.)
                if (useResizeInputOutputBufferWithSize(inputOutputBuffer.inputBuffer.size)) {
                    // - inputOutputBuffer는 resize out 해야 합니다.
                    inputOutput.set(processInputOutputBufferWithInputOutputBuffer(inputOutputBuffer));
                    // This must run after the line above, because it sizes the cached buffers from
                    // the input produced there.
                    setResizeInputOutputBufferWithSize(inputOutput.get().inputBuffer.size);

                    // - 블러 처리에 사용할 buffer를 resizeInputOutput로 교체합니다.
                    blurInputOutput = resizeInputOutput;

                    coreProcess = true;
                }
                // - resize가 필요 없는 경우입니다.
                else {
                    // - resize는 하지 않습니다.
                    inputOutput.set(processInputOutputBufferWithInputOutputBuffer(inputOutputBuffer,false,true));
                    blurInputOutput = inputOutput.get();
                }

                // - 블러 전용 core process 구간에서는 resizeInputOutput을 활용합니다.
                if (coreProcess) {

                    // Draws the whole input once into resizeInputBuffer with this filter's own
                    // program. This is the downscale step, and the blur passes then read the
                    // smaller buffer.
                    GLES20.glUseProgram(GLIOFilterResizeFastBlur.this.programId);

                    // - 기존 inputOutputBuffer texture를 resizeInputOutput로 resize out 적용합니다.
                    resizeInputOutput.inputBuffer.activateFrameBuffer();
                    // Unit 2 matches the sampler value set below. The bind is skipped when the
                    // texture is already bound there.
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                    {
                        IntBuffer boundTexture = IntBuffer.allocate(1);
                        GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, boundTexture);
                        if (boundTexture.get(0) != inputOutput.get().inputBuffer.getTextureId())
                            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputOutput.get().inputBuffer.getTextureId());
                    }
                    GLES20.glUniform1i(filterTextureUniform, 2);

                    GLES20.glVertexAttribPointer(filterPositionAttribute, 2, GLES20.GL_FLOAT, false, 0, defaultPositionVerticesBuffer);
                    GLES20.glEnableVertexAttribArray(filterPositionAttribute);

                    GLES20.glVertexAttribPointer(filterTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, textureCoordinates());
                    GLES20.glEnableVertexAttribArray(filterTextureCoordinateAttribute);

                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

                    // - texture 비활성화
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                }

                // - 적용할 블러의 spacing를 계산합니다.

                float spacing = standardBlurRatioWithSize(blurInputOutput.inputBuffer.size) * GLIOFilterResizeFastBlur.this.blurRatio;

                // - gray 처리가 필요한 경우 gray 필터를 통과시킵니다.
                if (GLIOFilterResizeFastBlur.this.gray) {
                    grayScale.processWithInputOutputBuffer(blurInputOutput, destroy);
                    // Swap so the gray result becomes the input of the first blur pass.
                    blurInputOutput.swapBuffers();
                }

                // Each pass runs vertical then horizontal. The spacing is the longer side divided
                // by resizeStandardLength, times blurRatio. A downscaled buffer gives 1.0; an
                // unscaled 300x200 image with 599 gives about 0.50. A blurTimes of zero or less
                // skips blurring.
                for (int i = 0; i < GLIOFilterResizeFastBlur.this.blurTimes; i++) {
                    // - spacing에 따라서 vertical/horizontal -side-blur를 적용합니다.

                    GLIOFilterResizeFastBlur.this.verticalSideBlur.heightSpacing = spacing;
                    GLIOFilterResizeFastBlur.this.verticalSideBlur.processWithInputOutputBuffer(blurInputOutput, destroy);
                    // Each swap moves the pass result into inputBuffer for the next pass, so after
                    // the loop the blurred image is in inputBuffer.
                    blurInputOutput.swapBuffers();

                    GLIOFilterResizeFastBlur.this.horizontalSideBlur.widthSpacing = spacing;
                    GLIOFilterResizeFastBlur.this.horizontalSideBlur.processWithInputOutputBuffer(blurInputOutput, destroy);
                    blurInputOutput.swapBuffers();
                }

                // - 추가적인 bicubic-resize를 적용하는 경우입니다.

                if (coreProcess) {
                    // Scales the blurred small buffer back to the caller's original input size.
                    bicubicResize.outputSize = inputBuffer.size;

                    inputOutput.get().inputBuffer = blurInputOutput.inputBuffer;
                    inputOutput.set(bicubicResize.processWithInputOutputBuffer(inputOutput.get(), destroy));
                }
                else {
                    // Without resizing, one more swap puts the blurred image in outputBuffer,
                    // because inputBuffer is replaced by the caller's buffer below.
                    blurInputOutput.swapBuffers();
                }

                // - input output buffer 오브젝트는 휘발성이기 때문에 사용 후 destroy 해줍니다.
                if (! inputOutput.get().inputBuffer.isManaged())
                    inputOutput.get().inputBuffer.destroy();

                // The returned object always carries the caller's input buffer again, and its
                // managed flag is restored next.
                inputOutput.get().inputBuffer = inputBuffer;

                // - input buffer 속성을 다시 복구합니다.
                inputBuffer.setManaged(previousInputBufferManaged);

                GLIOManager.getManager().unbindContext();
            }
        });

        // Destroys this filter, cached resize buffers included, after the GL block has run.
        if (destroy) this.destroy();

        return inputOutput.get();
    }

    /**
     * 블러 적용값입니다.
     */
    public void setBlurRatio(float blurRatio) {
        this.blurRatio = blurRatio;
    }

    /**
     * 블러 적용횟수 입니다.
     */
    public void setBlurTimes(int blurTimes) {
        this.blurTimes = blurTimes;
    }


    /**
     * 필터 처리시 gray를 할 것인지 여부를 결정합니다.
     */
    public void setGray(boolean gray) {
        this.gray = gray;
    }

    /**
     * - resize를 진행할 buffer는 share되는 buffer를 사용해야 하기 때문에 assign 시켜줍니다.
     */
    protected void setResizeInputOutputBufferWithSize(AGSize size) {
        // - 현재 가지고 있는 버퍼가 사용할 만한 가를 따져봅니다.
        AGSize resizeSize = new AGSize(size);
        // Scales the longer side to resizeStandardLength and floors the other side: 1200x800 with
        // 599 gives 599x399. Equal sides take the else branch and give a square.
        if (size.width > size.height) {
            resizeSize.width = (int)resizeStandardLength;
            resizeSize.height = (int)Math.floor(resizeStandardLength * size.height / size.width);
        }
        else {
            resizeSize.height = (int)resizeStandardLength;
            resizeSize.width = (int)Math.floor(resizeStandardLength * size.width / size.height);

        }

        // - size가 다른 경우
        if ((resizeInputBuffer == null) || !resizeSize.equals(resizeInputBuffer.size)) {
            // 기존에 있던 resize 전용 buffer를 제거합니다.
            if (resizeInputBuffer != null) {
                // Reached only when no buffer exists or the target size changed. A same-size call
                // reuses the existing pair.
                resizeInputBuffer.destroy();
            }
            if (resizeOutputBuffer != null) {
                resizeOutputBuffer.destroy();
            }
            // The old pair is destroyed before new buffers are created. resizeInputOutput is
            // reassigned at the end in both cases.
            resizeInputOutput.destroyBuffers();
            resizeInputOutput.releaseBuffers();

            // 새롭게 resize 전용 buffer를 생성합니다.
            resizeInputBuffer = new GLIOImageFrameBuffer(resizeSize);
            resizeOutputBuffer = new GLIOImageFrameBuffer(resizeSize);

            resizeInputBuffer.setTag("setResizeInputOutputBufferWithSize");
            resizeOutputBuffer.setTag("setResizeInputOutputBufferWithSize");

            // Marked managed so the unmanaged-input cleanup in processWithInputOutputBuffer does
            // not destroy these cached buffers when one of them ends up as its inputBuffer.
            resizeInputBuffer.setManaged(true);
            resizeOutputBuffer.setManaged(true);
        }

        resizeInputOutput.inputBuffer = resizeInputBuffer;
        resizeInputOutput.outputBuffer = resizeOutputBuffer;
    }

    /**
     *  spacing과 blur 적용 값을 조정하기 위해서 사용합니다.
     */
    public void setResizeStandardLength(float resizeStandardLength) {
        this.resizeStandardLength = resizeStandardLength;
    }

    /**
     * - 이미지의 사이즈에 따라서 blur의 standard ratio를 가져옵니다.
     */
    protected float standardBlurRatioWithSize(AGSize size) {
        // The longer side divided by resizeStandardLength, with the else branch also covering
        // squares. 1200x800 with 599 gives about 2.0.
        return (size.width > size.height) ? size.width / resizeStandardLength : size.height / resizeStandardLength ;
    }

    /**
     * - size에 따라서 resize를 사용할 것인지를 판단해야 합니다.
     */
    protected boolean useResizeInputOutputBufferWithSize(AGSize size) {
        // True only when the longer side exceeds resizeStandardLength, so a side exactly equal to
        // it is not resized.
        if (size.width > size.height) {
            return (size.width > resizeStandardLength);
        }
        else {
            return (size.height > resizeStandardLength);
        }
    }
}
