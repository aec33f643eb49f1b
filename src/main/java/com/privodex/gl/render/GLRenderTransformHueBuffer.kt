/*
 * Renders an input texture through a fragment shader that can un-premultiply colour, scales alpha
 * by an opacity and rotates hue in HSV space. The class reuses the parent's pipeline. It swaps in
 * its own shader source and adds one uniform. initValuesFront resets the hue location to -1,
 * initValuesBack looks it up in the linked program, and each renderInputOptionMap uploads the
 * current hue before handing control to the parent's render. The hue property must be assigned
 * before rendering, because Delegates.notNull throws IllegalStateException when an unset value is
 * read.
 */
package com.privodex.gl.render

import android.opengl.GLES20
import com.privodex.gl.GLContext
import com.privodex.gl.buffer.GLBuffer
import com.privodex.lang.OptionMap
import kotlin.properties.Delegates

class GLRenderTransformHueBuffer : GLRenderTransformBuffer {

	//
	// Static
	//

	companion object {

		/**
		 * The shader can un-premultiply each texel, dividing rgb by alpha, or output transparent
		 * black when alpha is 0.001 or less. It then multiplies alpha by opacity. When hue is
		 * above zero, the colour goes to HSV, has hue added and comes back to RGB. Example:
		 * premultiplied (0.25, 0.1, 0.0, 0.5) at opacity 0.8 becomes (0.5, 0.2, 0.0, 0.4), and
		 * pure red with hue 0.25 comes back as (0.5, 1.0, 0.0). A hue of zero or below leaves
		 * colours untouched.
		 */
		const val renderHuePremultipliedOpacityFragment: String = """
            varying highp vec2 varTextureCoordinate;
            
            uniform sampler2D inputTexture;
            
            uniform lowp int premultipliedAlphaEnabled;
            uniform lowp float opacity;
            uniform lowp float hue;
            
            highp vec3 convertRGBToHSV(highp vec3 color)
{
    highp vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);
    highp vec4 p = mix(vec4(color.bg, K.wz), vec4(color.gb, K.xy), step(color.b, color.g));
    highp vec4 q = mix(vec4(p.xyw, color.r), vec4(color.r, p.yzx), step(p.x, color.r));
    
    highp float d = q.x - min(q.w, q.y);
    highp float e = 1.0e-10;
    
    return vec3(abs(q.z + (q.w - q.y) / (6.0 * d + e)), d / (q.x + e), q.x);
}

highp vec2 convertRGBToHV(highp vec3 color)
{
    highp vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);
    highp vec4 p = mix(vec4(color.bg, K.wz), vec4(color.gb, K.xy), step(color.b, color.g));
    highp vec4 q = mix(vec4(p.xyw, color.r), vec4(color.r, p.yzx), step(p.x, color.r));
    
    highp float d = q.x - min(q.w, q.y);
    highp float e = 1.0e-10;
    
    return vec2(abs(q.z + (q.w - q.y) / (6.0 * d + e)), q.x);
}

highp vec3 convertHSVToRGB(highp vec3 color)
{
    highp vec4 K = vec4(1.0, 2.0 / 3.0, 1.0 / 3.0, 3.0);
    highp vec3 p = abs(fract(color.xxx + K.xyz) * 6.0 - K.www);
    
    return vec3(color.z * mix(K.xxx, clamp(p - K.xxx, 0.0, 1.0), color.y));
}

highp vec3 convertHueToRGB(highp float hue)
{
    highp float r = abs(hue * 6.0 - 3.0) - 1.0;
    highp float g = 2.0 - abs(hue * 6.0 - 2.0);
    highp float b = 2.0 - abs(hue * 6.0 - 4.0);
    return clamp(vec3(r, g, b), 0.0, 1.0);
}

highp vec3 convertRGBToHCV(highp vec3 color)
{
    // Based on work by Alex Doe and Chris Roe
    highp float e = 1.0e-10;
    highp vec4 p = (color.g < color.b) ? vec4(color.bg, -1.0, 2.0/3.0) : vec4(color.gb, 0.0, -1.0/3.0);
    highp vec4 q = (color.r < p.x) ? vec4(p.xyw, color.r) : vec4(color.r, p.yzx);
    highp float c = q.x - min(q.w, q.y);
    highp float h = abs((q.w - q.y) / (6.0 * c + e) + q.z);
    return clamp(vec3(h, c, q.x), 0.0, 1.0);
}

highp vec3 convertRGBToHCY(highp vec3 color)
{
    // Corrected by Jordan Poe
    highp vec3 hcv = convertRGBToHCV(color);
    highp vec3 k = vec3(0.299, 0.587, 0.114);
    
    highp float y = dot(color, k);
    highp float z = dot(convertHueToRGB(hcv.x), k);
    highp float e = 1.0e-10;
    
    if(y < z) {
        hcv.y *= z / (e + y);
    }
    else {
        hcv.y *= (1.0 - z) / (e + 1.0 - y);
    }
    
    return clamp(vec3(hcv.x, hcv.y, y), 0.0, 1.0);
}

highp vec3 convertHCYToRGB(highp vec3 color)
{
    highp vec3 k = vec3(0.299, 0.587, 0.114);

    if(color.z < 1.0){
        highp vec3 rgb = convertHueToRGB(color.x);
        highp float z = dot(rgb, k);
        if(color.z < z) {
            color.y *= color.z / z;
        }
        else if(z < 1.0) {
            color.y *= (1.0 - color.z) / (1.0 - z);
        }
        return clamp(vec3((rgb - z) * color.y + color.z), 0.0, 1.0);
    }
    else {
        return vec3(1.0, 1.0, 1.0);
    }
}

                
            void main()
            {
                lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);
                
                if(premultipliedAlphaEnabled == 1)
                {
                    if(inputColor.a > 0.001)
                        inputColor = vec4(inputColor.rgb / inputColor.a, inputColor.a * opacity);
                    else
                        inputColor = vec4(0.0);
                }
                else
                {
                    inputColor = vec4(inputColor.rgb, inputColor.a * opacity);
                }
                
                if(hue > 0.0)
                {
                    mediump vec3 hsvColor = convertRGBToHSV(inputColor.rgb);
                    hsvColor.x = hsvColor.x + hue;
                    if(hsvColor.x > 1.0)
                    {
                        hsvColor.x = hsvColor.x - floor(hsvColor.x * (1.0 / 289.0)) * 289.0;
                    }
                    
                    inputColor = vec4(convertHSVToRGB(hsvColor), inputColor.a);
                }
                
                gl_FragColor = inputColor;
            }"""
    }

    //
    // Uniform / Attribute
    //

    override fun fragmentText(): String = renderHuePremultipliedOpacityFragment

    /**
     * Location of the hue uniform. It holds -1 until initValuesBack runs, and GL ignores
     * glUniform1f calls made with location -1.
     */
    private var hueUniformId by Delegates.notNull<Int>()

    //
    // Value
    //

    var hue by Delegates.notNull<Float>()

	//
	// initialize
	//

	constructor() : super()

    /**
     * Delegates with size fixing turned off.
     */
    constructor(glContext: GLContext, oesEnabled: Boolean) : this(glContext, oesEnabled, false) {
    }

    constructor(glContext: GLContext, oesEnabled: Boolean, sizeFixedEnabled: Boolean) : this() {
        // Set before initContext so the flag is already in place while the context setup runs.
        mSizeFixedEnabled = sizeFixedEnabled
        initContext(glContext, oesEnabled)
    }

    //
    // Override / Parent
    //

    override fun initValuesBack() {
        super.initValuesBack()
        // Runs after the parent's setup, so it queries whatever program mProgramId holds at that
        // point. GL returns -1 when that program has no active uniform named hue, which turns
        // later uploads into no-ops.
        hueUniformId = GLES20.glGetUniformLocation(mProgramId, "hue")
    }

    override fun initValuesFront() {
        super.initValuesFront()
        // Resetting to -1 gives the notNull delegate a value, so a render before initValuesBack
        // uploads nothing instead of throwing.
        hueUniformId = -1
    }

    override fun renderInputOptionMap(optionMap: OptionMap, targetBuffer: GLBuffer) {
        // glUniform1f writes into the program currently in use, so hue is uploaded before the
        // parent's render draws with it.
        GLES20.glUniform1f(hueUniformId, hue)
        super.renderInputOptionMap(optionMap, targetBuffer)
    }
}
