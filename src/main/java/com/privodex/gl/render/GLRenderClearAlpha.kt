/*
 * Renders the input texture, keeping its RGB but writing an alpha of 0.0 in every fragment, using
 * the base renderer with the fragment shader supplied here.
 */
package com.privodex.gl.render

import com.privodex.gl.GLContext

/**
 * OpenGL Render
 */
class GLRenderClearAlpha: GLRender {

    constructor(context: GLContext, oesEnabled: Boolean) : super(context, oesEnabled)

    protected override fun fragmentText(): String {
        return "varying highp vec2 varTextureCoordinate;\n" +
                "\n" +
                "uniform sampler2D inputTexture;\n" +
                "uniform highp float opacity;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
                "\n" +
                "    gl_FragColor = vec4(inputColor.rgb, 0.0);\n" +
                "}\n"
    }
}
