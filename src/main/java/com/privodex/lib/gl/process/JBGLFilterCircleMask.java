/*
 * Blends two renderings of the same frame through a soft-edged circle: inside the circle it keeps
 * the original input, and outside it fades to the output of targetProcess, then mixes that result
 * with the input by opacity. processWithInputOutputBuffer does all of its work synchronously on
 * the GL thread. It first runs targetProcess on the buffer pair and swaps the pair so the target
 * result becomes its input buffer. It then binds that result as targetTexture on unit 3 and draws
 * the saved original input with the circle uniforms. Uniform locations come from initProgram and
 * have to be in place before the first draw.
 */
package com.privodex.lib.gl.process;

import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.JBGLImageFrameBufferInputOutput;
import com.privodex.lib.gl.JBGLManager;
import com.privodex.lib.others.JBFlip;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.geometry.JBPoint;

import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class JBGLFilterCircleMask extends JBGLFilter {

    private static final String TAG = "JBGLFilterCircleMask";

    // 필터 쉐이더 (반드시 포함)
    public static final String CIRCLE_MASK_FRAGMENT_SHADER = " varying highp vec2 inputTextureCoordinate;\n " +
            "\n " +
            "uniform sampler2D inputTexture;\n " +
            "uniform sampler2D targetTexture;\n " +
            "\n " +
            "uniform highp float opacity;\n " +
            "uniform highp float textureRatio;\n " +
            "uniform highp float circleInnerGradientSize;\n " +
            "uniform highp float circleOuterGradientSize;\n " +
            "\n " +
            "uniform lowp float circleRadius;\n " +
            "uniform lowp vec2 circleCenter;\n " +
            "\n " +
            "void main()\n " +
            "{\n " +
            "    lowp vec4 inputColor = texture2D(inputTexture, inputTextureCoordinate);\n " +
            "    lowp vec4 targetColor = texture2D(targetTexture, inputTextureCoordinate);\n " +
            "    lowp vec4 newColor;\n " +
            "    \n " +
            "    highp vec2 inputCircleCoordinate = inputTextureCoordinate - circleCenter;\n " +
            "    highp float distanceFromCenter;\n " +
            "    \n " +
            "    if(textureRatio < 1.0)\n " +
            "        inputCircleCoordinate.y = inputCircleCoordinate.y * textureRatio;\n " +
            "    else\n " +
            "        inputCircleCoordinate.x = inputCircleCoordinate.x / textureRatio;\n " +
            "    \n " +
            "    distanceFromCenter = sqrt(dot(inputCircleCoordinate, inputCircleCoordinate));\n " +
            "    \n " +
            "    newColor = mix(inputColor, targetColor, smoothstep(circleRadius - circleInnerGradientSize,\n                                                        circleRadius + circleOuterGradientSize, distanceFromCenter));\n\n " +
            "    gl_FragColor = mix(inputColor, newColor, opacity);\n " +
            "}\n";

    /**
     * Its output fills the area outside the circle; it is run first on every process call and
     * destroyed together with this filter.
     */
    protected JBGLProcess targetProcess;

    protected int textureRatioUniform;
    protected float textureRatio;

    protected int targetTextureUniform;
    protected int targetTextureId;

    /**
     * Circle size as a fraction of the longer texture side; it is halved before upload, so 1.0 at
     * the default center reaches both ends of the longer side.
     */
    public float circleRadius;
    protected int circleRadiusUniform;

    /**
     * Circle center in normalized texture coordinates, 0 to 1 on each axis.
     */
    public JBPoint<Float> circleCenter = new JBPoint<>();
    protected int circleCenterUniform;

    /**
     * Widths of the soft edge inside and outside the radius, in the same longer-side units; with
     * both at 0.05 the blend runs from radius - 0.05 to radius + 0.05.
     */
    public float circleInnerGradientSize;
    protected int circleInnerGradientSizeUniform;
    public float circleOuterGradientSize;
    protected int circleOuterGradientSizeUniform;

    public JBGLFilterCircleMask(JBGLProcess targetProcess) {

        super();

        this.targetProcess = targetProcess;

        // 중앙 좌표 세팅 (Start)
        circleCenter.x = (float) 0.5;
        circleCenter.y = (float) 0.5;

        circleInnerGradientSize = (float) 0.05;
        circleOuterGradientSize = (float) 0.05;

    }

    @Override
    public void destroy() {
        // The owned target process is destroyed before the base filter's own resources.
        targetProcess.destroy();
        super.destroy();
    }

    @Override
    public boolean useSwapBuffer() {
        return true;
    }

    @Override
    protected String fragmentShaderString() {
        return CIRCLE_MASK_FRAGMENT_SHADER;
    }

    @Override
    protected void initProgram() {

        super.initProgram();

        // The locations are assigned later on the GL thread, so until this task has run the int
        // fields keep their default 0.
        JBGLManager.getManager().runAsyncOnGLThread(new Runnable() {
            @Override
            public void run() {

                JBGLManager.getManager().bindContext();

                // compute uniform
                textureRatioUniform = GLES20.glGetUniformLocation(programId, "textureRatio");
                targetTextureUniform = GLES20.glGetUniformLocation(programId, "targetTexture");
                circleRadiusUniform = GLES20.glGetUniformLocation(programId, "circleRadius");
                circleCenterUniform = GLES20.glGetUniformLocation(programId, "circleCenter");
                circleInnerGradientSizeUniform = GLES20.glGetUniformLocation(programId, "circleInnerGradientSize");
                circleOuterGradientSizeUniform = GLES20.glGetUniformLocation(programId, "circleOuterGradientSize");

                JBGLManager.getManager().unbindContext();

            }
        });

    }

    @Override
    public JBGLImageFrameBufferInputOutput processWithInputOutputBuffer(final JBGLImageFrameBufferInputOutput inputOutputBuffer, final boolean destroy) {

        final AtomicReference<JBGLImageFrameBufferInputOutput> inputOutput = new AtomicReference<JBGLImageFrameBufferInputOutput>();

        JBGLManager.getManager().runSyncOnGLThread(new Runnable() {
            @Override
            public void run() {

                JBGLManager.getManager().bindContext();

                // 우선 타겟 부터 렌더링을 진행함.
                JBGLImageFrameBuffer inputBuffer = inputOutputBuffer.inputBuffer;
                // The original managed flag is saved, forced to true while the target process
                // runs, and restored after the draw, because this same buffer is still sampled at
                // the end.
                boolean isManaged = inputBuffer.isManaged();
                inputBuffer.setManaged(true);

                inputOutput.set(processInputOutputBufferWithInputOutputBuffer(inputOutputBuffer));

                // Target Process의 결과값이 나오는데 이 작업이 일반적인 filter 클래스의 process 역활
                targetProcess.processWithInputOutputBuffer(inputOutput.get(), destroy);
                // After targetProcess renders into the pair, the swap makes its result the pair's
                // inputBuffer, which is bound as targetTexture below; the local inputBuffer still
                // points at the original frame.
                inputOutput.get().swapBuffers();

                // 쉐이더를 적용
                GLES20.glUseProgram(programId);

                // Option Texture Id Set
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                // The target texture goes on unit 3 and the sampler uniform is set to 3 to match;
                // the bind is skipped if unit 3 already holds that texture id.
                IntBuffer texturePick = IntBuffer.allocate(1);
                GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, texturePick);
                IntBuffer lastTextureId = texturePick;
                // Bind Target Texture.
                if (lastTextureId.get(0) != inputOutput.get().inputBuffer.getTextureId()) {

                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputOutput.get().inputBuffer.getTextureId());
                }
                GLES20.glUniform1i(targetTextureUniform, 3);

                // The shader compares distances against a radius, so the stored value is halved:
                // circleRadius 0.6 uploads 0.3.
                float circleRadius = JBGLFilterCircleMask.this.circleRadius * 0.5f;

                float circleX = JBGLFilterCircleMask.this.circleCenter.x;
                float circleY = JBGLFilterCircleMask.this.circleCenter.y;

                float circleInnerGradientSize = JBGLFilterCircleMask.this.circleInnerGradientSize;
                float circleOuterGradientSize = JBGLFilterCircleMask.this.circleOuterGradientSize;

                // 반전 / 회전 모드
                JBFlip flip = getFlip();
                JBOrientation orientation = getOrientation();

                // The center is mapped through the orientation and then the flip so the circle
                // lands on the same image area after rotation or mirroring; with no flip and
                // DEGREE_0 the raw center is used.
                if (flip.isFlip() || orientation != JBOrientation.DEGREE_0) {
                    float rX = orientation.getX(circleX, circleY, true);
                    float rY = orientation.getY(circleX, circleY, true);

                    circleX = flip.getX(rX, rY);
                    circleY = flip.getY(rX, rY);
                }

                GLES20.glUniform1f(circleRadiusUniform, circleRadius);

                // 현재 비율 = 텍스쳐 비율
                GLES20.glUniform1f(textureRatioUniform, (float) inputBuffer.size.height / inputBuffer.size.width);

                GLES20.glUniform1f(circleInnerGradientSizeUniform, circleInnerGradientSize);
                GLES20.glUniform1f(circleOuterGradientSizeUniform, circleOuterGradientSize);

                GLES20.glUniform2f(circleCenterUniform, circleX, circleY);

                // Both calls take the original input, so inputTexture samples the unfiltered frame
                // while targetTexture holds the target result.
                processBasicRenderOptionsWithBuffer(inputBuffer, inputOutput.get().outputBuffer, defaultPositionVerticesBuffer);
                processAdditionalRenderOptionsBuffer(inputBuffer, inputOutput.get().outputBuffer, defaultPositionVerticesBuffer);

                // Draw Call
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

                // Attribute arrays and the 2D binding on the active unit are reset so later draws
                // do not inherit this filter's state.
                GLES20.glDisableVertexAttribArray(filterPositionAttribute);
                GLES20.glDisableVertexAttribArray(filterTextureCoordinateAttribute);

                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

                inputBuffer.setManaged(isManaged);

                JBGLManager.getManager().unbindContext();

            }
        });



        // With destroy set, this filter and its target process are released after the draw, and
        // the pair is still returned.
        if (destroy) {
            destroy();
        }

        return inputOutput.get();

    }

}
