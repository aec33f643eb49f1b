/*
 * Desaturates the input by blending each pixel's color toward its luminance, keeping the base
 * filter's vertex stage and supplying only this fragment shader.
 */
package com.pelratec.glio.process;

public class GLIOFilterGrayScale extends GLIOFilter {

    /**
     * Luminance is the dot product of RGB with W. Opacity 0 keeps the original color, 1 gives full
     * gray, and values in between mix linearly, while alpha passes through unchanged.
     */
    private static String GRAYSCALE_FRAGMENT_SHADER = " precision highp float;\n" +
            " \n" +
            " varying vec2 inputTextureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputTexture;\n" +
            " uniform highp float opacity;\n" +
            " \n" +
            " const highp vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 textureColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
            "     float luminance = dot(textureColor.rgb, W);\n" +
            "     \n" +
            "     gl_FragColor = vec4(mix(textureColor.rgb, vec3(luminance), opacity), textureColor.a);\n" +
            " }\n";


    //*********************************************************************************
    //* Initialization and teardown
    //*********************************************************************************

    public GLIOFilterGrayScale() {
        super();
    }

    @Override
    protected String fragmentShaderString() {
        return GRAYSCALE_FRAGMENT_SHADER;
    }
    
    
}
