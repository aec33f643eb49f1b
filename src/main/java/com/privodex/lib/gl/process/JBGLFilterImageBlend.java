/*
 * Blends an input texture with a second image texture in a fragment shader, picking one of seven
 * formulas by an integer blend mode and then fading between the untouched input and the blended
 * color by opacity. initAttributes looks up the blendMode uniform location once per program and
 * caches it. processAdditionalRenderOptionsBuffer lets the parent run its setup first, then writes
 * the mode and the scaled opacity for each render. The public blendMode and blendOpacity fields
 * can be changed between renders and take effect on the next one.
 */
package com.privodex.lib.gl.process;

import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.model.JBGLBlendMode;

import java.nio.FloatBuffer;

public class JBGLFilterImageBlend extends JBGLFilterImage {

    private final static String TAG = "JBGLFilterImageBlend";

    /**
     * Cached location of the shader's blendMode uniform; -1 means not looked up yet, and since
     * glGetUniformLocation also returns -1 for a missing or inactive uniform, the lookup is
     * retried in that case.
     */
    private int blendModeUniform = -1;

    /**
     * Sent to the shader as an integer on each render; the shader treats 1 through 6 as multiply,
     * screen, color dodge, overlay, soft light and exclusion, and any other value as normal, where
     * the image color simply replaces the input.
     */
    public JBGLBlendMode blendMode = JBGLBlendMode.NORMAL;
    /**
     * Multiplies the inherited opacity before upload, so it scales the blend strength rather than
     * replacing it; 1.0 leaves the inherited opacity as it is.
     */
    public float blendOpacity = 1.0f;

    /**
     * ********************************************************************** Override methods.**
     */

    @Override
    protected String fragmentShaderString() {
        // The shader reads both textures at their own coordinates, computes newColor for the
        // chosen mode and writes mix(inputColor, newColor, opacity), so opacity 0 returns the
        // input pixel and 1 the full blend. Overlay and color dodge force output alpha to 1.0,
        // exclusion keeps the input alpha, and the other modes carry alpha through their formula.
        // Screen example: input 0.5 and image 0.5 per channel give 1 - 0.5 * 0.5 = 0.75.
        return IMAGE_BLEND_FRAGMENT_SHADER;
    }

    @Override
    protected void initAttributes() {
        // Parent lookups run first; programId must already hold a linked program for the blendMode
        // lookup below to find anything.
        super.initAttributes();

        if (blendModeUniform == -1) {
            blendModeUniform = GLES20.glGetUniformLocation(programId, "blendMode");
        }
    }

    @Override
    public void processAdditionalRenderOptionsBuffer(JBGLImageFrameBuffer sourceFrameBuffer, JBGLImageFrameBuffer targetFrameBuffer, FloatBuffer bufferCoordinates) {
        // Parent setup runs first, so if it also writes the opacity uniform, the scaled value
        // written below is the one that stays.
        super.processAdditionalRenderOptionsBuffer(sourceFrameBuffer, targetFrameBuffer, bufferCoordinates);

        // glUniform1i writes to the program currently in use, and OpenGL silently ignores the call
        // when the location is -1.
        GLES20.glUniform1i(blendModeUniform, blendMode.asInt());
        if (opacityUniform >= 0) {
            // Worked example: getOpacity() 0.8 and blendOpacity 0.5 upload 0.4, so each pixel ends
            // up 60% input and 40% blended color.
            GLES20.glUniform1f(opacityUniform, getOpacity()*blendOpacity);
        }
    }


    /**
     * ********************************************************************** Shader Constants.**
     */

    public static final String IMAGE_BLEND_FRAGMENT_SHADER =
            " varying highp vec2 inputTextureCoordinate;\n" +
                    " varying highp vec2 imageTextureCoordinate;\n" +
                    " \n" +
                    " uniform sampler2D inputTexture;\n" +
                    " uniform sampler2D imageTexture;\n" +
                    " \n" +
                    " uniform highp float opacity;\n" +
                    " uniform lowp int blendMode;\n" +
                    " \n" +
                    " void main()\n" +
                    " {\n" +
                    "     lowp vec4 inputColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
                    "     lowp vec4 imageColor = texture2D(imageTexture, imageTextureCoordinate);\n" +
                    "     lowp vec4 newColor;\n" +
                    "     \n" +
                    "     //JBNGLBlendModeMultiply = 1,\n" +
                    "     if(blendMode == 1){\n" +
                    "         newColor = imageColor * inputColor + imageColor * (1.0 - inputColor.a) + inputColor * (1.0 - imageColor.a);\n" +
                    "     }\n" +
                    "     \n" +
                    "     //JBNGLBlendModeScreen = 2,\n" +
                    "     else if(blendMode == 2){\n" +
                    "         lowp vec4 whiteColor = vec4(1.0);\n" +
                    "         newColor = whiteColor - ((whiteColor - inputColor) * (whiteColor - imageColor));\n" +
                    "     }\n" +
                    "     \n" +
                    "     //JBNGLBlendModeColorDodge = 3,\n" +
                    "     else if(blendMode == 3){\n" +
                    "         lowp vec3 alpha = vec3(inputColor.a * imageColor.a);\n" +
                    "         lowp vec3 color = imageColor.rgb * (1.0 - inputColor.a) + inputColor.rgb * (1.0 - imageColor.a);\n" +
                    "         \n" +
                    "         lowp vec3 blendColor = alpha + color;\n" +
                    "         lowp vec3 overlayColor = clamp((imageColor.rgb / clamp(imageColor.a, 0.01, 1.0)) * step(0.0, imageColor.a), 0.0, 0.99);\n" +
                    "         \n" +
                    "         lowp vec3 blendColor2 = (inputColor.rgb * imageColor.a) / (1.0 - overlayColor) + color;\n" +
                    "         lowp vec3 colorChoice = step((imageColor.rgb * inputColor.a + inputColor.rgb * imageColor.a), alpha);\n" +
                    "         \n" +
                    "         newColor = vec4(mix(blendColor, blendColor2, colorChoice), 1.0);\n" +
                    "     }\n" +
                    "     \n" +
                    "     //JBNGLBlendModeOverlay = 4,\n" +
                    "     else if(blendMode == 4){\n" +
                    "         mediump float r;\n" +
                    "         if (2.0 * inputColor.r < inputColor.a) {\n" +
                    "             r = 2.0 * imageColor.r * inputColor.r + imageColor.r * (1.0 - inputColor.a) + inputColor.r * (1.0 - imageColor.a);\n" +
                    "         } else {\n" +
                    "             r = imageColor.a * inputColor.a - 2.0 * (inputColor.a - inputColor.r) * (imageColor.a - imageColor.r) + imageColor.r * (1.0 - inputColor.a) + inputColor.r * (1.0 - imageColor.a);\n" +
                    "         }\n" +
                    "         \n" +
                    "         mediump float g;\n" +
                    "         if (2.0 * inputColor.g < inputColor.a) {\n" +
                    "             g = 2.0 * imageColor.g * inputColor.g + imageColor.g * (1.0 - inputColor.a) + inputColor.g * (1.0 - imageColor.a);\n" +
                    "         } else {\n" +
                    "             g = imageColor.a * inputColor.a - 2.0 * (inputColor.a - inputColor.g) * (imageColor.a - imageColor.g) + imageColor.g * (1.0 - inputColor.a) + inputColor.g * (1.0 - imageColor.a);\n" +
                    "         }\n" +
                    "         \n" +
                    "         mediump float b;\n" +
                    "         if (2.0 * inputColor.b < inputColor.a) {\n" +
                    "             b = 2.0 * imageColor.b * inputColor.b + imageColor.b * (1.0 - inputColor.a) + inputColor.b * (1.0 - imageColor.a);\n" +
                    "         } else {\n" +
                    "             b = imageColor.a * inputColor.a - 2.0 * (inputColor.a - inputColor.b) * (imageColor.a - imageColor.b) + imageColor.b * (1.0 - inputColor.a) + inputColor.b * (1.0 - imageColor.a);\n" +
                    "         }\n" +
                    "         \n" +
                    "         newColor = vec4(r, g, b, 1.0);\n" +
                    "     }\n" +
                    "     \n" +
                    "     //JBNGLBlendModeSoftLight = 5,\n" +
                    "     else if(blendMode == 5){\n" +
                    "         newColor = inputColor * (imageColor.a * (inputColor / inputColor.a) + (2.0 * imageColor * (1.0 - (inputColor / inputColor.a))))\n" +
                    "         + imageColor * (1.0 - inputColor.a) + inputColor * (1.0 - imageColor.a);\n" +
                    "     }\n" +
                    "     \n" +
                    "     //JBNGLBlendModeExclusion = 6,\n" +
                    "     else if(blendMode == 6){\n" +
                    "         //     Dca = (Sca.Da + Dca.Sa - 2.Sca.Dca) + Sca.(1 - Da) + Dca.(1 - Sa)\n" +
                    "         newColor = vec4((imageColor.rgb * inputColor.a + inputColor.rgb * imageColor.a - 2.0 * imageColor.rgb * inputColor.rgb) + imageColor.rgb * (1.0 - inputColor.a) + inputColor.rgb * (1.0 - imageColor.a), inputColor.a);\n" +
                    "     }\n" +
                    "     \n" +
                    "     //JBNGLBlendModeNormal = 0,\n" +
                    "     else {\n" +
                    "         newColor = imageColor;\n" +
                    "     }\n" +
                    "     \n" +
                    "     gl_FragColor = mix(inputColor, newColor, opacity);\n" +
                    " }\n" +
                    "\n";
}
