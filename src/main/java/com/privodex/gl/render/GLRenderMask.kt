/*
 * Renders a masked copy of a texture. The fragment shader blends a color sample toward a
 * background according to how dark and opaque a second, mask sample is. It adds a separate mask
 * texture coordinate attribute and an overlay flag to the buffer renderer. initValuesFront resets
 * the shader locations and prepares the coordinates. initProgramBack looks the locations up once
 * the program exists. renderInputOptionMap binds the target texture and uploads the flag and
 * coordinates before the base class draws.
 */
package com.privodex.gl.render

import android.opengl.GLES20
import com.privodex.gl.GLContext
import com.privodex.gl.buffer.GLBuffer
import com.privodex.gl.util.GLUtil
import com.privodex.lang.OptionMap
import java.nio.FloatBuffer
import java.util.concurrent.atomic.AtomicReference
import kotlin.properties.Delegates

/**
 * OpenGL Render
 */
open class GLRenderMask : GLRenderBuffer {

    constructor() : super()

    /**
     * Sets the renderer up through initContext right after the no-argument base construction.
     */
    constructor(context: GLContext, oesEnabled: Boolean) : this() {
        initContext(context, oesEnabled)
    }

    /**
     * Reading any of these ids before initValuesFront sets them to -1 throws
     * IllegalStateException. They stay -1 until initProgramBack resolves the real locations.
     */
    private var maskTextureCoordinateAttributeId: Int by Delegates.notNull()
    private var overlayEnabledUniformId: Int by Delegates.notNull()
    private var maskTextureUniformId: Int by Delegates.notNull()

    /**
     * Read on every render, so a change applies from the next draw.
     */
    var overlayEnabled: Boolean = false

    private var maskTextureCoordinates: FloatBuffer? = null
    private var refMaskTextureCoordinates: AtomicReference<FloatBuffer?>? = null

    override fun initProgramBack() {
        maskTextureCoordinateAttributeId = GLES20.glGetAttribLocation(mProgramId, "maskTextureCoordinate")

        maskTextureUniformId = GLES20.glGetUniformLocation(mProgramId, "maskTexture")
        overlayEnabledUniformId = GLES20.glGetUniformLocation(mProgramId, "overlayEnabled")

        // Enabled once here. The pointer itself is set again on every render.
        GLES20.glEnableVertexAttribArray(maskTextureCoordinateAttributeId)
    }

    override fun initValuesFront() {
        super.initValuesFront()

        maskTextureCoordinateAttributeId = -1

        overlayEnabledUniformId = -1
        maskTextureUniformId = -1

        // Built with GLUtil.duplicateFloatBuffer from the base texture coordinates, so both
        // samples start from the same coordinates.
        maskTextureCoordinates = GLUtil.duplicateFloatBuffer(mTextureCoordinates)
        refMaskTextureCoordinates = AtomicReference(maskTextureCoordinates)
    }

    protected override fun vertexText(): String {
        return "\n" +
                "            attribute vec4 positionVertex;\n" +
                "            attribute vec4 textureCoordinate;\n" +
                "            attribute vec4 maskTextureCoordinate;\n" +
                "            \n" +
                "            varying vec2 varTextureCoordinate;\n" +
                "            varying vec2 varMaskTextureCoordinate;\n" +
                "            \n" +
                "            void main()\n" +
                "            {\n" +
                "               gl_Position = positionVertex;\n" +
                "               \n" +
                "               varTextureCoordinate = textureCoordinate.xy;\n" +
                "               varMaskTextureCoordinate = maskTextureCoordinate.xy;\n" +
                "            }"
    }

    protected override fun fragmentText(): String {
        return maskFragment
    }

    override fun clearColor(optionMap: OptionMap?) {
        // Clears to transparent black whatever the option map holds.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f)
    }

    override fun renderInputOptionMap(optionMap: OptionMap?, targetBuffer: GLBuffer) {
        // The target buffer's texture is bound to unit 0, and the maskTexture sampler reads that
        // unit. In the shader, that texture supplies inputColor.
        val inputTextureId = targetBuffer.textureId

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(bindingInputTarget, inputTextureId)

        GLES20.glUniform1i(maskTextureUniformId, 0)
        GLES20.glUniform1i(overlayEnabledUniformId, if (overlayEnabled) 1 else 0)

        // Two floats per vertex, tightly packed with stride 0, read from the client-side mask
        // coordinate buffer.
        GLES20.glVertexAttribPointer(maskTextureCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, maskTextureCoordinates)

        super.renderInputOptionMap(optionMap, targetBuffer)
    }

    companion object {
        /**
         * Same text that vertexText returns.
         */
        const val maskTransformVertex = "\n" +
                "            attribute vec4 positionVertex;\n" +
                "            attribute vec4 textureCoordinate;\n" +
                "            attribute vec4 maskTextureCoordinate;\n" +
                "            \n" +
                "            varying vec2 varTextureCoordinate;\n" +
                "            varying vec2 varMaskTextureCoordinate;\n" +
                "            \n" +
                "            void main()\n" +
                "            {\n" +
                "               gl_Position = positionVertex;\n" +
                "               \n" +
                "               varTextureCoordinate = textureCoordinate.xy;\n" +
                "               varMaskTextureCoordinate = maskTextureCoordinate.xy;\n" +
                "            }"

        /**
         * inputColor samples maskTexture at the main coordinates, and maskColor samples
         * inputTexture at the mask coordinates. maskAlpha is (1 − mask red) × mask alpha. The
         * color is kept where maskAlpha is 1 and replaced by the background where it is 0. In
         * between, it is mixed toward the background with weight 1 − sqrt(maskAlpha): red 0.75 and
         * alpha 1 give maskAlpha 0.25 and weight 0.5, a half blend. The background is transparent
         * unless overlayEnabled is set and inputColor is fully opaque, in which case it is
         * inputColor's RGB at alpha 0.8.
         */
        const val maskFragment = "\n" +
                "            varying highp vec2 varTextureCoordinate;\n" +
                "            varying highp vec2 varMaskTextureCoordinate;\n" +
                "            \n" +
                "            uniform sampler2D inputTexture;\n" +
                "            uniform sampler2D maskTexture;\n" +
                "            \n" +
                "            uniform lowp int premultipliedAlphaEnabled;\n" +
                "            uniform lowp int overlayEnabled;\n" +
                "            uniform lowp float opacity;\n" +
                "            \n" +
                "            void main()\n" +
                "            {\n" +
                "               lowp vec4 inputColor = texture2D(maskTexture, varTextureCoordinate);\n" +
                "               lowp vec4 maskColor = texture2D(inputTexture, varMaskTextureCoordinate);\n" +
                "               lowp float maskAlpha = (1.0 - maskColor.r) * maskColor.a;\n" +
                "               lowp float maskResult = 1.0 - sqrt(maskAlpha);\n" +
                "               \n" +
                "               lowp vec4 resultColor = vec4(inputColor.rgb * opacity, inputColor.a * opacity);\n" +
                "               lowp vec4 backgroundColor;\n" +
                "               \n" +
                "               if(overlayEnabled == 0 || inputColor.a != 1.0)\n" +
                "               {\n" +
                "                   backgroundColor = vec4(0.0);\n" +
                "               }\n" +
                "               else\n" +
                "               {\n" +
                "                   backgroundColor = vec4(inputColor.rgb, 0.8);\n" +
                "               }\n" +
                "               \n" +
                "               if(maskAlpha == 1.0)\n" +
                "               {\n" +
                "                   gl_FragColor = resultColor;\n" +
                "               }\n" +
                "               else if(maskAlpha > 0.0)\n" +
                "               {\n" +
                "                   gl_FragColor = mix(resultColor, backgroundColor, maskResult);\n" +
                "               }\n" +
                "               else\n" +
                "               {\n" +
                "                   gl_FragColor = backgroundColor;\n" +
                "               }\n" +
                "            }"
    }
}
