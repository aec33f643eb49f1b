/*
 * Renders a pencil-sketch look in one shader pass after a gray blur. On the GL thread the filter
 * pins the caller's input buffer as managed and obtains a working input/output pair. It then runs
 * the embedded GLIOFilterResizeFastBlur over that pair and swaps it. Finally it draws with the
 * blurred image as the main texture and the untouched original on unit 3. Afterwards it restores
 * the original buffer's managed flag, destroys the working input unless it is managed, and hands
 * back the pair with the caller's input buffer put back.
 */
package com.pelratec.glio.process;

import android.opengl.GLES20;

import com.pelratec.glio.GLIOImageFrameBuffer;
import com.pelratec.glio.GLIOImageFrameBufferInputOutput;
import com.pelratec.glio.GLIOManager;

import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Sketch 스타일을 필터를 적용 시킬 수 있는 Filter 입니다.
 */
public class GLIOFilterSketch extends GLIOFilter {

    /**
     * The shader inverts the blurred image and blends it against the original's luminance. It then
     * stretches the result and clamps it to 0..1. When toon is 1, each channel is snapped to 0 or
     * 1 and multiplied by the original colour; otherwise only channels above 0.5 are pushed to 1.
     * The opacity uniform mixes the result with the original, so opacity 0 returns the original
     * unchanged.
     */
    private static String SKETCH_FRAGMENT_SHADER = "" +
            " const highp vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
            " \n" +
            " varying highp vec2 inputTextureCoordinate;\n" +
            "\n" +
            " uniform sampler2D originalTexture;\n" +
            " uniform sampler2D inputTexture;\n" +
            " uniform highp float opacity;\n" +
            " uniform lowp int toon;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     // originalGrayscaleColor\n" +
            "     lowp vec4 originalColor = texture2D(originalTexture, inputTextureCoordinate);\n" +
            "     lowp float originalLuminance = dot(originalColor.rgb, W);\n" +
            "     \n" +
            "     // blend Variable 그대로 사용하기 위함\n" +
            "     lowp vec4 inputColor = vec4(originalLuminance, originalLuminance, originalLuminance, originalColor.a);\n" +
            "     lowp vec4 imageColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
            "     imageColor.rgb = 1.0 - imageColor.rgb;\n" +
            "     \n" +
            "     mediump vec4 newColor;\n" +
            "     \n" +
            "     lowp vec3 alpha = vec3(inputColor.a * imageColor.a);\n" +
            "     lowp vec3 color = imageColor.rgb * (1.0 - inputColor.a) + inputColor.rgb * (1.0 - imageColor.a);\n" +
            "     \n" +
            "     lowp vec3 blendColor = alpha + color;\n" +
            "     lowp vec3 overlayColor = clamp((imageColor.rgb / clamp(imageColor.a, 0.01, 1.0)) * step(0.0, imageColor.a), 0.0, 0.99);\n" +
            "     \n" +
            "     lowp vec3 blendColor2 = (inputColor.rgb * imageColor.a) / (1.0 - overlayColor) + color;\n" +
            "     lowp vec3 colorChoice = step((imageColor.rgb * inputColor.a + inputColor.rgb * imageColor.a), alpha);\n" +
            "     \n" +
            "     newColor = vec4(mix(blendColor, blendColor2, colorChoice), 1.0);\n" +
            "     newColor.rgb = clamp((newColor.rgb - 0.85714) * 7.0, 0.0, 1.0);\n" +
            "    \n" +
            "     //\n" +
            "     if(toon == 1) {\n" +
            "         if(newColor.r < 0.5) newColor.r = 0.0; else newColor.r = 1.0;\n" +
            "         if(newColor.g < 0.5) newColor.g = 0.0; else newColor.g = 1.0;\n" +
            "         if(newColor.b < 0.5) newColor.b = 0.0; else newColor.b = 1.0;\n" +
            "         \n" +
            "         newColor.rgb = originalColor.rgb * newColor.rgb;\n" +
            "     }\n" +
            "     else{\n" +
            "         if(newColor.r > 0.5) newColor.r = 1.0;\n" +
            "         if(newColor.g > 0.5) newColor.g = 1.0;\n" +
            "         if(newColor.b > 0.5) newColor.b = 1.0;\n" +
            "     }\n" +
            "     \n" +
            "     gl_FragColor = mix(originalColor, newColor, opacity);\n" +
            " }\n";

    /**
     * Sketch 필터에 사용할 blurFilter 입니다.
     */
    protected GLIOFilterResizeFastBlur blurFilter;

    /**
     * 필터를 적용한 결과가 toon 스타일을 적용할 것이지 여부입니다.
     */
    public boolean toon = false;


    // - 공통 적으로(extra, addition) 사용되는 attribute 입니다.

    protected int originalTextureUniform = -1;

    // - extra render option
    protected int toonUniform = -1;

    public GLIOFilterSketch() {
        super(false);

        this.blurFilter = new GLIOFilterResizeFastBlur();
        // Inputs whose longer side exceeds 297 are blurred at reduced size and resized back. For
        // example, 1188x594 is blurred at 297x148 (floor of 297*594/1188 = 148.5), where the
        // spacing factor is 297/297 = 1 times the blur ratio.
        this.blurFilter.setResizeStandardLength(297);
        // With gray set, the blur filter runs its grayscale filter before the blur passes, so the
        // blurred texture is already monochrome.
        this.blurFilter.setGray(true);

        this.initProgram();
    }

    @Override
    public void destroy() {
        // The blur filter owns its own resize-out buffers and filters, so it has to be destroyed
        // along with this one.
        this.blurFilter.destroy();

        super.destroy();
    }

    @Override
    protected String fragmentShaderString() {
        return SKETCH_FRAGMENT_SHADER;
    }

    @Override
    protected void initAttributes() {
        // Each location is looked up only while it is still -1, so calling initAttributes again
        // before every draw does not repeat the lookup.
        if (this.originalTextureUniform == -1)
            this.originalTextureUniform = GLES20.glGetUniformLocation(programId, "originalTexture");
        if (this.toonUniform == -1)
            this.toonUniform = GLES20.glGetUniformLocation(programId, "toon");
    }

    @Override
    public boolean useSwapBuffer() {

        return true;
    }

    @Override
    public GLIOImageFrameBufferInputOutput
            processWithInputOutputBuffer(final GLIOImageFrameBufferInputOutput inputOutputBuffer,final  boolean destroy) {

        final AtomicReference<GLIOImageFrameBufferInputOutput> inputOutput = new AtomicReference<>();
        GLIOManager.getManager().runSyncOnGLThread(new Runnable() {
            @Override
            public void run() {

                // - OpenGL Thread 작업 시작되었습니다. Context를 bind 합니다.

                GLIOManager.getManager().bindContext();

                // - 이전 buffer의 managed 상태와 속성을 저장합니다.
                GLIOImageFrameBuffer inputBuffer = inputOutputBuffer.inputBuffer;

                // - 이전 inputBuffer 의 managed 속성을 기억해둡니다.
                boolean previousInputBufferManaged = inputBuffer.isManaged();

                // - inputBuffer의 framebuffer가 삭제되지 않도록 managed 설정을 True로 해줍니다.
                inputBuffer.setManaged(true);

                // The working pair returned here is what gets blurred and drawn into. Its input
                // buffer is destroyed at the end unless it is managed.
                inputOutput.set(processInputOutputBufferWithInputOutputBuffer(inputOutputBuffer));

                // The blur filter's return value is ignored. The swap that follows makes the
                // pair's other buffer the input for the sketch pass.
                GLIOFilterSketch.this.blurFilter.processWithInputOutputBuffer(inputOutput.get(), destroy);
                inputOutput.get().swapBuffers();

                // - 필터 처리를 위한 initAttributes() 메소드입니다.
                GLES20.glUseProgram(GLIOFilterSketch.this.programId);
                GLIOFilterSketch.this.initAttributes();

                // - Sketch 필터 적용시 blur된 텍스쳐와 원본 텍스쳐 사용합니다.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                // The bind is skipped when unit 3 already has the original's texture bound. Unit 3
                // keeps the original separate from the blurred texture that the shader reads as
                // inputTexture.
                IntBuffer boundTexture = IntBuffer.allocate(1);
                GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, boundTexture);
                if (boundTexture.get(0) != inputBuffer.getTextureId())
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputBuffer.getTextureId());

                // The sampler is pointed at unit 3 so that originalTexture reads the caller's
                // pre-blur input rather than the blurred image.
                GLES20.glUniform1i(originalTextureUniform, 3);

                // The shader declares toon as an int, so the boolean is passed as 1 or 0.
                GLES20.glUniform1i(toonUniform, toon?1:0);

                // - 기존 필터의 Render Option들을 정의합니다.
                GLIOFilterSketch.this.processBasicRenderOptionsWithBuffer(inputOutput.get().inputBuffer, inputOutput.get().outputBuffer, defaultPositionVerticesBuffer);
                // Both option calls take the current pair, whose input is now the blurred image.
                GLIOFilterSketch.this.processAdditionalRenderOptionsBuffer(inputOutput.get().inputBuffer, inputOutput.get().outputBuffer, defaultPositionVerticesBuffer);

                // - TRIANGLE_STRIP으로 4개의 버텍스를 그립니다.
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

                // - texture 비활성화
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);


                // - 최종적으로 필터가 적용된 inputBuffer의 managed 속성상태를 완료해야 합니다.
                inputBuffer.setManaged(previousInputBufferManaged);

                // - processInputOutputBufferWithInputOutputBuffer()에서 획득한 input-buffer를 destroy 해주고
                // - input-buffer를 원복시켜서 넘겨주어야 합니다.

                // - inputBuffer를 destroy 할 필요가 없는 경우, block에 들어오지 않습니다.
                if (! inputOutput.get().inputBuffer.isManaged())
                    inputOutput.get().inputBuffer.destroy();

                // The caller's input buffer is put back into the returned pair, replacing the
                // working input that was destroyed above.
                inputOutput.get().inputBuffer = inputBuffer;

                // This pairs with the bindContext at the start of the block.
                GLIOManager.getManager().unbindContext();
            }
        });

        // This runs only after the GL block, because runSyncOnGLThread returns once it has
        // executed.
        if (destroy) {

            this.destroy();
        }

        // The AtomicReference carries the pair set inside the Runnable out to the caller.
        return inputOutput.get();
    }
}
