/*
 * Replaces GLFilter's fragment shader with one that mixes each pixel's rgb toward its dot product
 * with W by opacity, keeping alpha.
 */
package com.privodex.gl.filter;

import com.privodex.gl.GLContext;

public class GLFilterGrayscale extends GLFilter {

    /**
     * Example: pure red (1,0,0) gives 0.2125, so at opacity 0.5 the red channel becomes 0.60625.
     */
    public final static String FRAGMENT = "" +

    "varying highp vec2 varTextureCoordinate;\n" +
    "\n" +
    "uniform sampler2D inputTexture;\n" +
    "uniform highp float opacity;\n" +
    "\n" +
    "const highp vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
    "\n" +
    "void main()\n" +
    "{\n" +
    "    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
    "    highp float luminance = dot(inputColor.rgb, W);\n" +
    "\n" +
    "    gl_FragColor = vec4(mix(inputColor.rgb, vec3(luminance), opacity), inputColor.a);\n" +
    "}\n";

    protected GLFilterGrayscale() {}
    public GLFilterGrayscale(GLContext glContext) {

        super(glContext);
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }
}
