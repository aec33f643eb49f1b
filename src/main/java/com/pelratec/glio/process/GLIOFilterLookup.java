package com.pelratec.glio.process;

import com.privodex.gl.filter.color.GLFilterLookup;

/**
 * Colour lookup through the table set with setTexture (the layout GLFilterLookup reads); opacity
 * mixes the looked-up colour over the input.
 */
public class GLIOFilterLookup extends GLIOFilterImage {

    public static final String LOOKUP_FUNCTION =
            " uniform sampler2D inputTexture;\n" +
            " uniform sampler2D imageTexture;\n" +
            " uniform highp float opacity;\n" +
            " varying highp vec2 inputTextureCoordinate;\n" +
            GLFilterLookup.lookupFunction("imageTexture");

    public static final String LOOKUP_FRAGMENT_SHADER = LOOKUP_FUNCTION +
            " void main()\n" +
            " {\n" +
            "     highp vec4 inputColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
            "     gl_FragColor = mix(inputColor, lookup(inputColor), opacity);\n" +
            " }\n";

    @Override
    protected String fragmentShaderString() {
        return LOOKUP_FRAGMENT_SHADER;
    }
}
