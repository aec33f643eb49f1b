/*
 * Blends a smoothed texture back into the original image only where the original pixel passes a
 * hue-and-brightness mask, and resamples the smoothed texture bicubically when its size differs
 * from the output. The original frame comes from originalBuffer, which also decides the output
 * size, so it must be set before the filter is sized or drawn. initProgram builds the program and
 * then looks up three extra uniform locations in a task handed to the GL thread. On each draw,
 * processAdditionalRenderOptionsBuffer uploads the input size and the resize flag and binds the
 * original frame to texture unit 3, where the fragment shader reads it.
 */
package com.pelratec.glio.process;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGSize;
import com.pelratec.glio.GLIOImageFrameBuffer;
import com.pelratec.glio.GLIOManager;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class GLIOFilterSmoothingResizeSkinMask extends GLIOFilter {
    private final static String TAG = "ResizeSkinMask";

    /**
     * Per-draw flag: 1 when the input and output sizes differ and 0 otherwise. It only feeds the
     * shader's choice between the bicubic path and a plain fetch.
     */
    private int resizable = 0;

    /**
     * These uniform locations are filled by the task queued in initProgram and keep the field
     * default 0 until that task has run.
     */
    protected int inputTextureSizeUniform;
    protected int resizableUniform;
    protected int originalTextureUniform;

    /**
     * Unsmoothed frame sampled as originalTexture. The mask test and the base colour of every
     * blend both come from it, and a non-empty size here fixes the output size.
     */
    private GLIOImageFrameBuffer originalBuffer;

    public GLIOImageFrameBuffer getOriginalBuffer() {
        return originalBuffer;
    }

    /**
     * Must be given a non-null buffer before sizing or drawing, because both paths read its size
     * or texture id.
     */
    public void setOriginalBuffer(GLIOImageFrameBuffer originalBuffer) {
        this.originalBuffer = originalBuffer;
    }

    /**
     * textureScale is one texel in normalized units. inputTextureCoordinateBicubic is the
     * coordinate in texels relative to texel centres; for a 400x300 input, coordinate (0.5, 0.5)
     * becomes (199.5, 149.5).
     */
    public final static String SMOOTHING_SKIN_MASK_VERTEX_SHADER = "" +
            " attribute vec4 position;\n" +
            " attribute vec4 inputTextureCoordinateIn;\n" +
            " \n" +
            " uniform vec2 inputTextureSize;\n" +
            " varying vec2 inputTextureCoordinate;\n" +
            " varying vec2 inputTextureCoordinateBicubic;\n" +
            " varying vec2 textureScale;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     gl_Position = position;\n" +
            "     \n" +
            "     textureScale = 1.0 / inputTextureSize;\n" +
            "     inputTextureCoordinate = inputTextureCoordinateIn.xy;\n" +
            "     inputTextureCoordinateBicubic = inputTextureCoordinateIn.xy * inputTextureSize - 0.5;\n" +
            " }\n";
    /**
     * hv.x is hue in 0..1 and hv.y is the max channel. A pixel with value at most 0.2, hue
     * strictly between 0.2 and 0.88, or opacity 0 is copied from originalTexture. hv2opacity
     * ramps between full and none. Value 0.25 gives 0.5, and hue 0.895 scales that by (0.895 -
     * 0.88) / 0.03 = 0.5, giving 0.25. cubic() returns B-spline weights that always sum to 1; x =
     * 0 gives (1/6, 4/6, 1/6, 0). The resizable path folds the 4x4 bicubic footprint into four
     * bilinear fetches. Each offset moves a sample between two texels by their weight ratio, and
     * sx/sy mix the four results.
     */
    public final static String SMOOTHING_SKIN_MASK_FRAGMENT_SHADER = "" +
            " varying highp vec2 inputTextureCoordinate;\n" +
            " varying highp vec2 inputTextureCoordinateBicubic;\n" +
            " varying highp vec2 textureScale;\n" +
            " \n" +
            " uniform sampler2D inputTexture;\n" +
            " uniform sampler2D originalTexture;\n" +
            " uniform highp float opacity;\n" +
            " uniform lowp int resizable;\n" +
            " \n" +
            " lowp vec2 rgb2hv(lowp vec3 c)\n" +
            " {\n" +
            "     lowp vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);\n" +
            "     highp vec4 p = mix(vec4(c.bg, K.wz), vec4(c.gb, K.xy), step(c.b, c.g));\n" +
            "     highp vec4 q = mix(vec4(p.xyw, c.r), vec4(c.r, p.yzx), step(p.x, c.r));\n" +
            "     \n" +
            "     highp float d = q.x - min(q.w, q.y);\n" +
            "     highp float e = 1.0e-10;\n" +
            "     lowp vec2 hv = vec2(abs(q.z + (q.w - q.y) / (6.0 * d + e)), q.x);\n" +
            "     \n" +
            "     return hv;\n" +
            " }\n" +
            " \n" +
            " lowp float hv2opacity(lowp vec2 hv){\n" +
            "     if(hv.y < 0.2)\n" +
            "         return 0.0;\n" +
            "     else{\n" +
            "         lowp float op = 1.0;\n" +
            "         if(hv.y < 0.3)\n" +
            "             op = (hv.y - 0.2) / 0.1;\n" +
            "         \n" +
            "         if(hv.x >= 0.91 || hv.x <= 0.17)\n" +
            "             return op;\n" +
            "         else if(hv.x >= 0.88)\n" +
            "             return op * (hv.x - 0.88) / 0.03;\n" +
            "         else if(hv.x <= 0.2)\n" +
            "             return op * (0.2 - hv.x) / 0.03;\n" +
            "         else\n" +
            "             return 0.0;\n" +
            "     }\n" +
            " }\n" +
            " \n" +
            " lowp float rgb2opacity(lowp vec3 c){\n" +
            "     lowp float length = length(c);\n" +
            "     if(length < 0.2 || c.x < c.y || c.x < c.z)\n" +
            "         return 0.0;\n" +
            "     else {\n" +
            "         if(length < 0.3)\n" +
            "             return (0.3 - length) / 0.1;\n" +
            "         else\n" +
            "             return 1.0;\n" +
            "     }\n" +
            " }\n" +
            " \n" +
            " highp vec4 cubic(highp float x)\n" +
            " {\n" +
            "     highp float x2 = x * x;\n" +
            "     highp float x3 = x2 * x;\n" +
            "     highp vec4 w;\n" +
            "     w.x =        -x3 + 3.0 * x2 - 3.0 * x + 1.0;\n" +
            "     w.y =  3.0 *  x3 - 6.0 * x2           + 4.0;\n" +
            "     w.z = -3.0 *  x3 + 3.0 * x2 + 3.0 * x + 1.0;\n" +
            "     w.w =  x3;\n" +
            "     \n" +
            "     return w / 6.0;\n" +
            " }\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 inputColor = texture2D(originalTexture, inputTextureCoordinate);\n" +
            "     lowp vec2 hv = rgb2hv(inputColor.rgb);\n" +
            "     \n" +
            "     if(hv.y <= 0.2 || (hv.x < 0.88 && hv.x > 0.2) || opacity == 0.0) {\n" +
            "         gl_FragColor = inputColor;\n" +
            "     }\n" +
            "     else {\n" +
            "         lowp float op = opacity * hv2opacity(hv);\n" +
            "         if(resizable != 0) {\n" +
            "             highp float fx = fract(inputTextureCoordinateBicubic.x);\n" +
            "             highp float fy = fract(inputTextureCoordinateBicubic.y);\n" +
            "             highp vec2 inputTextureCoord = vec2(inputTextureCoordinateBicubic.x - fx,\n" +
            "                                                 inputTextureCoordinateBicubic.y - fy);\n" +
            "             \n" +
            "             highp vec4 xcubic = cubic(fx);\n" +
            "             highp vec4 ycubic = cubic(fy);\n" +
            "             \n" +
            "             highp vec4 c = vec4(inputTextureCoord.x - 0.5,\n" +
            "                                 inputTextureCoord.x + 1.5,\n" +
            "                                 inputTextureCoord.y - 0.5,\n" +
            "                                 inputTextureCoord.y + 1.5);\n" +
            "             \n" +
            "             highp vec4 s = vec4(xcubic.x + xcubic.y,\n" +
            "                                 xcubic.z + xcubic.w,\n" +
            "                                 ycubic.x + ycubic.y,\n" +
            "                                 ycubic.z + ycubic.w);\n" +
            "             \n" +
            "             highp vec4 offset = c + vec4(xcubic.y,\n" +
            "                                          xcubic.w,\n" +
            "                                          ycubic.y,\n" +
            "                                          ycubic.w) / s;\n" +
            "             \n" +
            "             highp vec4 sample0 = texture2D(inputTexture, vec2(offset.x, offset.z) * textureScale);\n" +
            "             highp vec4 sample1 = texture2D(inputTexture, vec2(offset.y, offset.z) * textureScale);\n" +
            "             highp vec4 sample2 = texture2D(inputTexture, vec2(offset.x, offset.w) * textureScale);\n" +
            "             highp vec4 sample3 = texture2D(inputTexture, vec2(offset.y, offset.w) * textureScale);\n" +
            "             \n" +
            "             highp float sx = s.x / (s.x + s.y);\n" +
            "             highp float sy = s.z / (s.z + s.w);\n" +
            "             \n" +
            "             lowp vec4 targetColor = mix(mix(sample3, sample2, sx),\n" +
            "                                         mix(sample1, sample0, sx), sy);\n" +
            "             gl_FragColor = mix(inputColor, targetColor, op);\n" +
            "         }\n" +
            "         else {\n" +
            "             lowp vec4 targetColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
            "             gl_FragColor = mix(inputColor, targetColor, op);\n" +
            "         }\n" +
            "     }\n" +
            " }\n";

    @Override
    protected String vertexShaderString() {
        return SMOOTHING_SKIN_MASK_VERTEX_SHADER;
    }

    @Override
    protected String fragmentShaderString() {
        return SMOOTHING_SKIN_MASK_FRAGMENT_SHADER;
    }

    /**
     * The lookups read programId, so they run after super.initProgram.
     */
    @Override
    protected void initProgram() {
        super.initProgram();

        GLIOManager.getManager().runAsyncOnGLThread(new Runnable() {
            @Override
            public void run() {
                // GL calls need a current context on the calling thread, so the context is bound
                // around the queries and released afterwards.
                GLIOManager.getManager().bindContext();
                // The names must match the shader sources; a name the shader does not use gives
                // -1, and GL ignores uniform uploads to -1.
                inputTextureSizeUniform = GLES20.glGetUniformLocation(programId, "inputTextureSize");
                originalTextureUniform = GLES20.glGetUniformLocation(programId, "originalTexture");
                resizableUniform = GLES20.glGetUniformLocation(programId, "resizable");
                GLIOManager.getManager().unbindContext();
            }
        });
    }

    /**
     * glUniform calls affect only the program currently in use, so this must run while this
     * filter's program is active.
     */
    @Override
    public void processAdditionalRenderOptionsBuffer(GLIOImageFrameBuffer inputBuffer, GLIOImageFrameBuffer outputBuffer, FloatBuffer textureCoordinates) {
        GLES20.glUniform2f(inputTextureSizeUniform, inputBuffer.size.width, inputBuffer.size.height);
        // Example: a 200x150 smoothed input with a 400x300 original gives a 400x300 output, so
        // resizable is 1 and the shader samples bicubically. Equal sizes give 0 and a direct fetch
        // at the same coordinate.
        resizable = (!inputBuffer.size.equals(outputBuffer.size)) ? 1 : 0;
        GLES20.glUniform1i(resizableUniform, resizable);

        // Unit 3 is selected before the query because GL_TEXTURE_BINDING_2D reports the binding of
        // the active unit. It is still the active unit after this method returns.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        // Reads the texture currently bound to unit 3, so the bind is skipped when an earlier draw
        // already left the original frame there.
        IntBuffer buffer = IntBuffer.allocate(1);
        GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, buffer);
        if(buffer.get() != originalBuffer.getTextureId()){
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, originalBuffer.getTextureId());
        }
        // Points the originalTexture sampler at unit 3, the same unit selected and bound above.
        GLES20.glUniform1i(originalTextureUniform, 3);
    }

    /**
     * The base class sizes the output buffer from this. A non-empty original size therefore turns
     * a smaller smoothed input into an upscaling pass, and an empty one keeps the input size.
     */
    @Override
    public AGSize outputBufferSizeWithInputBufferSize(AGSize inputBufferSize) {
        if (!originalBuffer.size.isEmpty()) {
            return originalBuffer.size;
        }

        return inputBufferSize;
    }
}
