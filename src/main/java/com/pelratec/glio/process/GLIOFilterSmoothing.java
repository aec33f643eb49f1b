/*
 * Smooths an image on the GL thread with two one-direction passes, first vertical and then
 * horizontal. An image whose longer side is above resizeStandardLength is first drawn into smaller
 * cached buffers whose longer side equals that length. The pass spacing is divided by the scale
 * ratio, so the blur keeps the same strength relative to the image. The smoothed result and the
 * untouched original go to a skin-mask resize filter, which blends them using the filter opacity.
 * Afterwards the caller's input buffer and its managed flag are put back.
 */
package com.pelratec.glio.process;

import static android.opengl.GLES20.*;

import com.privodex.ag.geometry.AGSize;
import com.pelratec.glio.GLIOImageFrameBuffer;
import com.pelratec.glio.GLIOImageFrameBufferInputOutput;
import com.pelratec.glio.GLIOManager;

import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class GLIOFilterSmoothing extends GLIOFilter {

    private static final String TAG = "FilterSmoothing";

    /**
     * Distance and spacing settings are forwarded to these two passes, so they must exist before
     * any setter runs, as the constructor ensures.
     */
    private GLIOFilterSmoothingOneSide verticalSmoothing;
    private GLIOFilterSmoothingOneSide horizontalSmoothing;
    private GLIOFilterSmoothingResizeSkinMask bicubicResizeSkinMask;

    // 프레임 버퍼
    private GLIOImageFrameBufferInputOutput resizeInputOutput;
    /**
     * Cached across calls and rebuilt only when the target size changes; marked managed so the
     * cleanup step in processing does not destroy them.
     */
    private GLIOImageFrameBuffer resizeInputBuffer;
    private GLIOImageFrameBuffer resizeOutputBuffer;
    /**
     * Only borrows the caller's buffers for one run and drops its references afterwards.
     */
    private GLIOImageFrameBufferInputOutput noresizeInputOutput;

    // 설정
    private float smoothingSpacing;
    private float smoothingDistance;
    /**
     * Limit, in pixels, on the longer image side; larger images are downscaled to it.
     */
    private float resizeStandardLength;


    public GLIOFilterSmoothing() {

        super(false);

        // 스무딩 필터
        verticalSmoothing = new GLIOFilterSmoothingOneSide();
        horizontalSmoothing = new GLIOFilterSmoothingOneSide();
        bicubicResizeSkinMask = new GLIOFilterSmoothingResizeSkinMask();

        resizeInputOutput = new GLIOImageFrameBufferInputOutput();
        noresizeInputOutput = new GLIOImageFrameBufferInputOutput();

        setSmoothingSpacing(4.0f);
        setSmoothingDistance(7.0f);
        setResizeStandardLength(699.0f);

        initProgram();

    }

    @Override
    public void destroy() {

        // 입력 버퍼
        if (resizeInputBuffer != null) {
            resizeInputBuffer.destroy();
            resizeInputBuffer = null;
        }

        // 출력 버퍼
        if (resizeOutputBuffer != null) {
            resizeOutputBuffer.destroy();
            resizeOutputBuffer = null;
        }

        // 프레임 버퍼 입출력 설정
        resizeInputOutput.destroyBuffers();
        resizeInputOutput.releaseBuffers();
        noresizeInputOutput.destroyBuffers();
        noresizeInputOutput.releaseBuffers();

        // 스무딩 필터
        verticalSmoothing.destroy();
        horizontalSmoothing.destroy();
        bicubicResizeSkinMask.destroy();

        super.destroy();

    }

    /**
     * Returns the resizeStandardLength setting.
     */
    public float getResizeStandardLength() {
        return resizeStandardLength;
    }

    public float getSmoothingDistance() {
        return smoothingDistance;
    }

    public float getSmoothingSpacing() {
        return smoothingSpacing;
    }

    /**
     * Divides the standard length by the longer side; on a tie the height is used. For example,
     * 1398x800 gives 699/1398 = 0.5, and 600x400 gives 1.165.
     */
    public float getStandardBlurRatioWithSize(AGSize imageSize) {

        float ratio;

        if (imageSize.width > imageSize.height) {
            ratio = resizeStandardLength / (float) imageSize.width;
        } else {
            ratio = resizeStandardLength / (float) imageSize.height;
        }

        return ratio;

    }

    @Override
    public GLIOImageFrameBufferInputOutput processWithInputOutputBuffer(GLIOImageFrameBufferInputOutput inputOutputBuffer, final boolean createdBuffersDestroyAfterProcessing) {

        // Carries the result out of the Runnable; it is read after the synchronous GL-thread call
        // returns.
        final AtomicReference<GLIOImageFrameBufferInputOutput> inputOutput = new AtomicReference<>();

        // Thread 필터링
        GLIOManager.getManager().runSyncOnGLThread(new Runnable() {
            @Override
            public void run() {

                // 입력 버퍼 설정
                GLIOImageFrameBuffer originalBuffer = inputOutputBuffer.inputBuffer;
                // Marked managed for the run so that the not-managed check near the end cannot
                // destroy the caller's original; the old flag is restored afterwards.
                boolean originalBufferManaged = originalBuffer.isManaged();
                originalBuffer.setManaged(true);

                GLIOManager.getManager().bindContext();

                // 입력 버퍼 처리
                inputOutput.set(processInputOutputBufferWithInputOutputBuffer(inputOutputBuffer));

                // 크기 기준 변경 여부
                boolean useResize = useResizeInputOutputBufferWithSize(inputOutputBuffer.inputBuffer.size);
                GLIOImageFrameBufferInputOutput useInputOutput;
                // The resize branch draws the full image once through this filter's own program
                // into the smaller buffer, and the passes then run on that buffer.
                if (useResize) {

                    // 고해상도 이미지 처리
                    inputOutput.set(processInputOutputBufferWithInputOutputBuffer(inputOutputBuffer));

                    // 이미지 리사이즈 설정
                    setResizeInputOutputBufferWithSize(inputOutput.get().inputBuffer.size);

                    // 쉐이더 활성화
                    glUseProgram(programId);

                    // 이미지 리사이즈
                    resizeInputOutput.inputBuffer.activateFrameBuffer();
                    // 텍스처 인덱스 설정
                    glActiveTexture(GL_TEXTURE2);

                    // 텍스처 아이디 설정
                    IntBuffer lastBinded = IntBuffer.allocate(1);
                    // Queries the current binding so that the texture is bound only when it
                    // differs.
                    glGetIntegerv(GL_TEXTURE_BINDING_2D, lastBinded);
                    if (lastBinded.get() != inputOutput.get().inputBuffer.getTextureId()) {
                        glBindTexture(GL_TEXTURE_2D, inputOutput.get().inputBuffer.getTextureId());
                    }

                    // Unit 2 matches the glActiveTexture(GL_TEXTURE2) call above.
                    glUniform1i(filterTextureUniform, 2);

                    glVertexAttribPointer(filterPositionAttribute, 2, GL_FLOAT, false, 0, defaultPositionVerticesBuffer);
                    glEnableVertexAttribArray(filterPositionAttribute);

                    glVertexAttribPointer(filterTextureCoordinateAttribute, 2, GL_FLOAT, false, 0, textureCoordinates());
                    glEnableVertexAttribArray(filterTextureCoordinateAttribute);

                    glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);

                    // 초기화
                    glBindTexture(GL_TEXTURE_2D, 0);

                    useInputOutput = resizeInputOutput;

                } else {

                    // 작은 해상도 복사
                    noresizeInputOutput.inputBuffer = inputOutput.get().inputBuffer;
                    noresizeInputOutput.outputBuffer = inputOutput.get().outputBuffer;
                    noresizeInputOutput.swapBuffer = inputOutput.get().swapBuffer;
                    useInputOutput = noresizeInputOutput;

                }

                // 블러 반지름 설정
                float ratio = getStandardBlurRatioWithSize(useInputOutput.inputBuffer.size);
                float spacing = getSmoothingSpacing() / ratio;

                // 수직 스무딩 처리
                verticalSmoothing.setHeightSpacing(spacing);
                verticalSmoothing.processWithInputOutputBuffer(useInputOutput, false);
                // Swapping makes the vertical result the input of the horizontal pass.
                useInputOutput.swapBuffers();

                // 수평 스무딩 처리
                horizontalSmoothing.setWidthSpacing(spacing);
                horizontalSmoothing.processWithInputOutputBuffer(useInputOutput, false);
                useInputOutput.swapBuffers();

                bicubicResizeSkinMask.setOriginalBuffer(originalBuffer);
                bicubicResizeSkinMask.setOpacity(getOpacity());
                // The smoothed image becomes the mask filter's input, while the original is handed
                // over separately through setOriginalBuffer.
                inputOutput.get().inputBuffer = useInputOutput.inputBuffer;
                inputOutput.set(bicubicResizeSkinMask.processWithInputOutputBuffer(inputOutput.get(), false));

                // Destroys the mask filter's input only when it is not managed; the cached resize
                // buffers and the original are managed during this run.
                if (!inputOutput.get().inputBuffer.isManaged()) {
                    inputOutput.get().inputBuffer.destroy();
                }
                // Puts the caller's buffer back as input, so the returned object looks like what
                // the caller passed in.
                inputOutput.get().inputBuffer = originalBuffer;
                originalBuffer.setManaged(originalBufferManaged);

                // 메모리 해제
                if (noresizeInputOutput != null) {
                    noresizeInputOutput.releaseBuffers();
                }

                GLIOManager.getManager().unbindContext();

            }
        });

        // Tears down this filter's cached buffers and its sub-filters once the result is taken.
        if (createdBuffersDestroyAfterProcessing)
            destroy();

        return inputOutput.get();

    }

    /**
     * Keeps the aspect ratio and pins the longer side to the standard length. For example,
     * 1398x800 becomes 699 x floor(699*800/1398) = 699x400.
     */
    public void setResizeInputOutputBufferWithSize(AGSize imageSize) {

        AGSize resizeSize = new AGSize(imageSize);

        // 리사이즈 설정
        if (imageSize.width > imageSize.height) {
            resizeSize.width = (int) resizeStandardLength;
            resizeSize.height = (int) Math.floor(resizeStandardLength * (float) imageSize.height / (float) imageSize.width);
        } else {
            resizeSize.height = (int) resizeStandardLength;
            resizeSize.width = (int) Math.floor(resizeStandardLength * (float) imageSize.width / (float) imageSize.height);
        }

        // New buffers are created only on the first call or when the computed size differs from
        // the cached one.
        if (resizeInputBuffer == null || !resizeSize.equals(resizeInputBuffer.size)) {

            if (resizeInputBuffer != null) {
                resizeInputBuffer.destroy();
            }

            if (resizeOutputBuffer != null) {
                resizeOutputBuffer.destroy();
            }

            // Clears the old references held by resizeInputOutput before the fresh pair is
            // assigned.
            resizeInputOutput.destroyBuffers();
            resizeInputOutput.releaseBuffers();

            resizeInputBuffer = new GLIOImageFrameBuffer(resizeSize);
            resizeOutputBuffer = new GLIOImageFrameBuffer(resizeSize);
            resizeInputBuffer.setTag("setResizeInputOutputBufferWithSize");
            resizeOutputBuffer.setTag("setResizeInputOutputBufferWithSize");

            resizeInputBuffer.setManaged(true);
            resizeOutputBuffer.setManaged(true);

        }

        resizeInputOutput.inputBuffer = resizeInputBuffer;
        resizeInputOutput.outputBuffer = resizeOutputBuffer;

    }

    public void setResizeStandardLength(float resizeStandardLength) {
        this.resizeStandardLength = resizeStandardLength;
    }

    /**
     * Stored here and also passed to both directional passes as their distance normalization
     * factor.
     */
    public void setSmoothingDistance(float smoothingDistance) {
        this.smoothingDistance = smoothingDistance;
        this.verticalSmoothing.setDistanceNormalizationFactor(this.smoothingDistance);
        this.horizontalSmoothing.setDistanceNormalizationFactor(this.smoothingDistance);
    }

    public void setSmoothingSpacing(float smoothingSpacing) {
        this.smoothingSpacing = smoothingSpacing;
    }

    /**
     * The comparison is strict, so an image whose longer side is exactly the standard length (699
     * by default) is not resized. Square images are tested by height.
     */
    public boolean useResizeInputOutputBufferWithSize(AGSize imageSize) {

        boolean sizeUse = false;

        // 크기 확인
        if (imageSize.width > imageSize.height) {
            if (imageSize.width > resizeStandardLength) {
                sizeUse = true;
            }
        } else {
            if (imageSize.height > resizeStandardLength) {
                sizeUse = true;
            }
        }

        return sizeUse;

    }

    @Override
    public boolean useSwapBuffer() {
        return true;
    }

}
