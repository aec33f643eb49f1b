/*
 * Draws an input texture with a shader that treats each pixel as either fully opaque or fully
 * transparent, and replaces the alpha of opaque pixels with the opacity uniform. Everything else
 * comes from GLRenderTransformBuffer; this class only supplies a different fragment source.
 */
package com.privodex.gl.render

import com.privodex.gl.GLContext

class GLRenderTransformNoAlphaBuffer(glContext: GLContext, oesEnable: Boolean) : GLRenderTransformBuffer(glContext, oesEnable) {

    //
    // Static
    //

    companion object {

        /**
         * A texel counts as opaque only when its alpha exceeds 0.99. At opacity 0.6, alpha 0.995
         * outputs alpha 0.6, while alpha 0.5 outputs alpha 0.0 with its rgb left as stored.
         */
        const val noAlphaBufferFragment = """
            varying highp vec2 varTextureCoordinate;
    
            uniform sampler2D inputTexture;
            uniform highp float opacity;
            uniform bool premultipliedAlphaEnabled;
            
            void main()
            {
                lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);
            
                if(premultipliedAlphaEnabled)
                {
                    if(inputColor.a > 0.99)
                        gl_FragColor = vec4(inputColor.rgb / inputColor.a, opacity);
                    else
                        gl_FragColor = vec4(inputColor.rgb, 0.0);
                }
                else 
                {
                    if(inputColor.a > 0.99)
                        gl_FragColor = vec4(inputColor.rgb, opacity);
                    else
                        gl_FragColor = vec4(inputColor.rgb, 0.0);
                }
            }"""
    }

    //
    // Override / Parent
    //

    // MARK: Program

    override fun fragmentText(): String = noAlphaBufferFragment
}
