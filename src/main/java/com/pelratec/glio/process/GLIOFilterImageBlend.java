/*
 * Extends the image filter with a fragment shader that combines the input and the image through
 * one of several blend modes, then mixes that result with the input by opacity. Texture binding
 * and coordinates come from the parent's draw setup. This class adds the blendMode uniform lookup
 * and, after the parent's setup, uploads the selected mode and an opacity equal to the filter
 * opacity times blendOpacity. The vertex shader is inherited unchanged.
 */
package com.pelratec.glio.process;

import android.opengl.GLES20;

import com.pelratec.glio.GLIOImageFrameBuffer;
import com.pelratec.glio.model.GLIOBlendMode;

import java.nio.FloatBuffer;

/**
 * 
 * Simple GLiO image filter applied image with blend-mode.
 *
 */
public class GLIOFilterImageBlend extends GLIOFilterImage {
    
    private static final String TAG = "GLFilterImageBlend";
    
    
    /**
     * blendMode picks the formula by number, as the inline comments show: 1 multiply, 2 screen, 3
     * color dodge, 4 overlay, 5 soft light, 6 exclusion, and 0 or any other value returns the
     * image color. For opaque colors, multiply of 0.5 and 0.4 gives 0.2, and screen of 0.5 and 0.5
     * gives 1 - 0.5 * 0.5 = 0.75. Color dodge caps the overlay color at 0.99 to keep its divisor
     * above zero. Alpha follows the mixed result, so modes 3 and 4 push it toward 1.0.
     */
    public static final String IMAGE_BLEND_FRAGMENT_SHADER = " varying highp vec2 inputTextureCoordinate;\n" +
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
            "         newColor = inputColor * (imageColor.a * (inputColor / max(inputColor.a, 0.01)) + (2.0 * imageColor * (1.0 - (inputColor / max(inputColor.a, 0.01)))))\n" +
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
    

    /**
     * -1 until initAttributes finds it; GL ignores glUniform1i on location -1, so a missing
     * uniform does not break drawing.
     */
    private int blendModeUniform = -1;
    
    /**
     * Sent as blendMode.asInt() on every draw, so a change takes effect on the next frame.
     */
    public GLIOBlendMode blendMode = GLIOBlendMode.NORMAL;
    /**
     * Multiplier on the filter opacity; 1 leaves it unchanged and 0 leaves the input untouched.
     */
    public float blendOpacity = 1f;


    public GLIOFilterImageBlend() {
        super();
    }

    ///////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////
    @Override
    protected String fragmentShaderString() {
        return IMAGE_BLEND_FRAGMENT_SHADER;
    }

    @Override
    protected void initAttributes() {
        // The parent's lookups must still run, since this shader samples the same imageTexture
        // through imageTextureCoordinateIn.
        super.initAttributes();
        
        // Blend mode.
        if (blendModeUniform == -1) {
            blendModeUniform = GLES20.glGetUniformLocation(programId, "blendMode");
        }
    }
    
    @Override
    public void processAdditionalRenderOptionsBuffer(GLIOImageFrameBuffer inputBuffer, GLIOImageFrameBuffer outputBuffer, FloatBuffer coordinateBuffer) {
        // The parent binds the image texture and coordinates first; the opacity sent below is
        // getOpacity() * blendOpacity, so 0.8 and 0.5 give 0.4, and it is skipped when
        // opacityUniform is negative.
        super.processAdditionalRenderOptionsBuffer(inputBuffer, outputBuffer, coordinateBuffer);
        
        // Blend mode.
        GLES20.glUniform1i(blendModeUniform, blendMode.asInt());

        // Pass along opacity if the uniform exists
        if (opacityUniform >= 0) {
            // Blend opacity scales the filter opacity
            GLES20.glUniform1f(opacityUniform, getOpacity() * blendOpacity);
        }
    }
}
