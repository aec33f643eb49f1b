/*
 * Blends two renderings of the same frame through a soft-edged circular mask. Inside the circle
 * the incoming image stays; outside it, the result of a wrapped GLProcess shows through; opacity
 * fades the whole effect back toward the original. processWithInputOutputBuffer runs synchronously
 * on the GL thread: it runs the base pass and hands the buffer pair to the wrapped process. It
 * then swaps buffers so that result can be bound as targetTexture on unit 3, uploads the circle
 * uniforms and draws. Uniform locations come from initProgram, which queues their lookup to the GL
 * thread, so they hold valid values only after that task has run. Destroying this filter also
 * destroys the wrapped process.
 */
package com.privodex.gl.process;

import android.opengl.GLES20;

import com.privodex.geometry.PointF;
import com.privodex.gl.GLImageFrameBuffer;
import com.privodex.gl.GLImageFrameBufferInputOutput;
import com.privodex.gl.GLManager;
import com.privodex.global.GlobalFlip;
import com.privodex.global.GlobalOrientation;

import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class GLFilterCircleMask extends GLFilter {
    private static final String TAG = "GLFilterCircleMask";

    ////////////////////////////////////////////////////////////////
    // 쉐이더
    ////////////////////////////////////////////////////////////////

    public static final String CIRCLE_MASK_FRAGMENT_SHADER =
                    " varying highp vec2 inputTextureCoordinate;\n"
                    +" \n"
                    +" uniform sampler2D inputTexture;\n"
                    +" uniform sampler2D targetTexture;\n"
                    +" \n"
                    +" uniform highp float opacity;\n"
                    +" uniform highp float textureRatio;\n"
                    +" uniform highp float circleInnerGradientSize;\n"
                    +" uniform highp float circleOuterGradientSize;\n"
                    +" \n"
                    +" uniform lowp float circleRadius;\n"
                    +" uniform lowp vec2 circleCenter;\n"
                    +" \n"
                    +" void main()\n"
                    +" {\n"
                    +"     lowp vec4 inputColor = texture2D(inputTexture, inputTextureCoordinate);\n"
                    +"     lowp vec4 targetColor = texture2D(targetTexture, inputTextureCoordinate);\n"
                    +"     lowp vec4 newColor;\n"
                    +"     \n"
                    +"     highp vec2 inputCircleCoordinate = inputTextureCoordinate - circleCenter;\n"
                    +"     highp float distanceFromCenter;\n"
                    +"     \n"
                    +"     if(textureRatio < 1.0)\n"
                    +"         inputCircleCoordinate.y = inputCircleCoordinate.y * textureRatio;\n"
                    +"     else\n"
                    +"         inputCircleCoordinate.x = inputCircleCoordinate.x / textureRatio;\n"
                    +"     \n"
                    +"     distanceFromCenter = sqrt(dot(inputCircleCoordinate, inputCircleCoordinate));\n"
                    +"     \n"
                    +"     newColor = mix(inputColor, targetColor, smoothstep(circleRadius - circleInnerGradientSize,\n"
                    +"                                                        circleRadius + circleOuterGradientSize, distanceFromCenter));\n"
                    +"\n"
                    +"     gl_FragColor = mix(inputColor, newColor, opacity);\n"
                    +" }\n";

    ////////////////////////////////////////////////////////////////
    // 핵심 변수
    ////////////////////////////////////////////////////////////////

    protected int textureRatioUniform;
    protected int targetTextureId, targetTextureUniform;
    protected int circleRadiusUniform, circleCenterUniform;

    /**
     * Wrapped process whose output becomes targetTexture; this filter owns it and destroys it in
     * destroy().
     */
    protected GLProcess targetProcess;

    protected float textureRatio;

    ////////////////////////////////////////////////////////////////
    // 주요 변수
    ////////////////////////////////////////////////////////////////

    public PointF circleCenter = new PointF();
    /**
     * Radius in units of the frame's longer side; it is halved before upload, so 1.0 gives a
     * circle whose diameter spans the longer side. It stays 0 until assigned.
     */
    public float circleRadius;
    /**
     * Widths of the soft edge inside and outside the radius, in the same longer-side units; the
     * shader blends from radius minus inner to radius plus outer.
     */
    public float circleInnerGradientSize, circleOuterGradientSize;
    protected int circleInnerGradientSizeUniform, circleOuterGradientSizeUniform;

    ////////////////////////////////////////////////////////////////
    // 생성
    ////////////////////////////////////////////////////////////////

    public GLFilterCircleMask(GLProcess targetProcess) {
        super();

        this.targetProcess = targetProcess;
        // The center is in texture coordinates, so (0.5, 0.5) is the middle of the frame.
        circleCenter.x = 0.5f;
        circleCenter.y = 0.5f;

        circleInnerGradientSize = 0.05f;
        circleOuterGradientSize = 0.05f;
    }

    ////////////////////////////////////////////////////////////////
    // 소멸
    ////////////////////////////////////////////////////////////////

    @Override
    public void destroy() {
        // The wrapped process is destroyed before the base class's destroy runs.
        targetProcess.destroy();
        super.destroy();
    }

    ////////////////////////////////////////////////////////////////
    // Implementation
    ////////////////////////////////////////////////////////////////

    @Override
    protected String fragmentShaderString() {
        return CIRCLE_MASK_FRAGMENT_SHADER;
    }

    @Override
    protected void initProgram() {
        super.initProgram();

        // Locations are looked up on the GL thread after the base class has set up the program;
        // the task is asynchronous, so initProgram returns before these fields are filled.
        GLManager.getManager().runAsyncOnGLThread(new Runnable() {
            @Override
            public void run() {
                GLManager.getManager().bindContext();

                textureRatioUniform = GLES20.glGetUniformLocation(programId, "textureRatio");
                targetTextureUniform = GLES20.glGetUniformLocation(programId, "targetTexture");

                circleRadiusUniform = GLES20.glGetUniformLocation(programId, "circleRadius");
                circleCenterUniform = GLES20.glGetUniformLocation(programId, "circleCenter");

                circleInnerGradientSizeUniform = GLES20.glGetUniformLocation(programId, "circleInnerGradientSize");
                circleOuterGradientSizeUniform = GLES20.glGetUniformLocation(programId, "circleOuterGradientSize");

                GLManager.getManager().unbindContext();
            }
        });
    }

    @Override
    public GLImageFrameBufferInputOutput processWithInputOutputBuffer(final GLImageFrameBufferInputOutput inputOutputBuffer, final boolean destroy) {
        final AtomicReference<GLImageFrameBufferInputOutput> inputOutput = new AtomicReference<GLImageFrameBufferInputOutput>();

        // Runs synchronously, so inputOutput holds the result when the call returns, and the
        // destroy below happens only after drawing.
        GLManager.getManager().runSyncOnGLThread(new Runnable() {
            @Override
            public void run() {
                GLManager.getManager().bindContext();

                GLImageFrameBuffer inputBuffer = inputOutputBuffer.inputBuffer;

                // 메모리 재활용 관련 OFF
                boolean inputBufferAutomaticRelease = inputBuffer.isManaged();
                // Forces the input buffer to managed for the length of this pass; the previous
                // flag is restored after drawing.
                inputBuffer.setManaged(true);

                inputOutput.set(processInputOutputBufferWithInputOutputBuffer(inputOutputBuffer));

                // The wrapped process renders with destroy false so it survives for later frames;
                // the swap then makes its result the pair's inputBuffer, which is bound as
                // targetTexture below.
                targetProcess.processWithInputOutputBuffer(inputOutput.get(), false);
                inputOutput.get().swapBuffers();
                // Re-selects this filter's program after the wrapped process has run, since the
                // glUniform calls below apply to whichever program is current.
                GLES20.glUseProgram(programId);

                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);

                IntBuffer currentVertexTextureIDIntBuffer = IntBuffer.allocate(1);
                // Queries the texture bound on unit 3 and binds the target only when it differs,
                // skipping a redundant bind.
                GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, currentVertexTextureIDIntBuffer);
                int currentVertexTextureID = currentVertexTextureIDIntBuffer.get(0);

                if (currentVertexTextureID != inputOutput.get().inputBuffer.getTextureId()) {
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputOutput.get().inputBuffer.getTextureId());
                }

                GLES20.glUniform1i(targetTextureUniform, 3);
                // Example: circleRadius 0.6 uploads 0.3. With the default 0.05 gradients, the
                // blend runs from distance 0.25 to 0.35, which on a 1000x500 frame is 250 to 350
                // pixels from the center.
                float adjustedRadius = circleRadius * 0.5f;
                float adjustedCenterX = circleCenter.x;
                float adjustedCenterY = circleCenter.y;
                float adjustedCircleInnerGradientSize = circleInnerGradientSize;
                float adjustedCircleOuterGradientSize = circleOuterGradientSize;

                GlobalFlip inputFlip = getFlip();
                GlobalOrientation inputOrientation = getOrientation();

                // When the filter renders flipped or rotated, the center is mapped through the
                // orientation first and the flip second; with DEGREE_0 and no flip it is uploaded
                // unchanged.
                if (inputFlip.isFlip() || inputOrientation != GlobalOrientation.DEGREE_0) {

                    float tempCenterX = inputOrientation.getX(adjustedCenterX, adjustedCenterY, true);
                    float tempCenterY = inputOrientation.getY(adjustedCenterX, adjustedCenterY, true);

                    adjustedCenterX = inputFlip.getX(tempCenterX, tempCenterY);
                    adjustedCenterY = inputFlip.getY(tempCenterX, tempCenterY);
                }

                GLES20.glUniform1f(circleRadiusUniform, adjustedRadius);
                // Height divided by width lets the shader measure distance in units of the longer
                // side. For 1000x500 the ratio is 0.5 and the y offset is multiplied by it; for
                // 500x1000 the ratio is 2 and the x offset is divided by it. Either way the circle
                // stays round in pixels.
                GLES20.glUniform1f(textureRatioUniform, (float) inputBuffer.size.height / inputBuffer.size.width);
                GLES20.glUniform1f(circleInnerGradientSizeUniform, adjustedCircleInnerGradientSize);
                GLES20.glUniform1f(circleOuterGradientSizeUniform, adjustedCircleOuterGradientSize);
                GLES20.glUniform2f(circleCenterUniform, adjustedCenterX, adjustedCenterY);

                // Sets up rendering from the original inputBuffer into the pair's outputBuffer
                // with the default vertices before the four-vertex strip is drawn.
                processBasicRenderOptionsWithBuffer(inputBuffer, inputOutput.get().outputBuffer, GLFilter.defaultPositionVerticesBuffer);
                processAdditionalRenderOptionsBuffer(inputBuffer, inputOutput.get().outputBuffer, GLFilter.defaultPositionVerticesBuffer);

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

                // Disables the attribute arrays and unbinds the 2D texture on the active unit so
                // later passes do not inherit them.
                GLES20.glDisableVertexAttribArray(filterPositionAttribute);
                GLES20.glDisableVertexAttribArray(filterTextureCoordinateAttribute);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

                // 메모리 재활용 관련 ON
                inputBuffer.setManaged(inputBufferAutomaticRelease);

                GLManager.getManager().unbindContext();
            }
        });

        // Destruction here also tears down the wrapped process through destroy().
        if(destroy)
            destroy();

        return inputOutput.get();
    }

    @Override
    public boolean useSwapBuffer() {
        // Always true, because this filter's pass swaps the input/output pair after the wrapped
        // process renders.
        return true;
    }
}
