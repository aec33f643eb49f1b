/*
 * Draws in two passes. First the primary buffer goes through the mask renderer into the target.
 * Then any mask color buffer is placed over the target by the hue-transform renderer, after being
 * recolored by an alpha-buffer filter if a color is set. The color setters pass their state on to
 * that alpha-buffer filter so it follows the superclass's color.
 */
package com.privodex.gl.filter.frame.mask

import com.privodex.gl.GLContext
import com.privodex.gl.buffer.GLBuffer
import com.privodex.gl.buffer.GLBufferPool
import com.privodex.gl.filter.buffer.GLFilterAlphaBuffer
import com.privodex.gl.model.GLColorComponents
import com.privodex.lang.OptionMap

open class GLFilterColorFrameBuffer: GLFilterBasicFrameBuffer {

    constructor(context: GLContext) : super(context) {
        alphaBufferFilter = GLFilterAlphaBuffer(context)
    }

    // May still be null while the super constructor calls the overridden setters
    private var alphaBufferFilter: GLFilterAlphaBuffer? = null

    override fun renderMask(
        targetBuffer: GLBuffer,
        primaryBuffer: GLBuffer,
        secondaryBuffer: GLBuffer?,
    ) {
        // Returns without drawing while masking is off, when both renderers are null, or before
        // the constructor has created the alpha-buffer filter.
        val renderMask = renderMask ?: return
        val renderHueTransform = renderHueTransform ?: return
        val alphaBufferFilter = alphaBufferFilter ?: return

        val renderMaskOptionMap = OptionMap().apply {
            this["buffer"] = primaryBuffer
            this["clear"] = true
            this["blend"] = true
            this["wait_until_completed"] = true
        }

        renderMask.processInputOptionMap(renderMaskOptionMap, targetBuffer)

        maskColorBuffer?.let {
            val colorProcessed = colorEnabled

            // When a color is set, the mask color buffer is recolored into a new buffer, which is
            // held in the default pool for the draw. Otherwise the original buffer is drawn as it
            // is.
            val maskTransformBuffer = if(colorProcessed) {
                alphaBufferFilter.processBuffer(maskColorBuffer, null).apply {
                    GLBufferPool.defaultPool().holdObject(this)
                }

            } else {
                it

            }

            // Maps maskTransform3D from the size of the mask buffer onto the size of the target.
            val naturalMaskTransform3D = naturalTransform3D(maskTransform3D, targetBuffer.size, maskTransformBuffer.size)

            val renderHueTransformOptionMap = OptionMap()
            renderHueTransformOptionMap["buffer"] = maskTransformBuffer
            renderHueTransformOptionMap["blend"] = true

            renderHueTransform.setTransform3D(naturalMaskTransform3D)
            renderHueTransform.setPremultipliedAlphaEnabled(premultipliedAlphaEnabled)
            renderHueTransform.processInputOptionMap(renderHueTransformOptionMap, targetBuffer)

            // Only the buffer made here is released and queued back into the pool with a delay.
            // The caller's buffer is left alone.
            if(colorProcessed) {
                GLBufferPool.defaultPool().unholdObject(maskTransformBuffer)
                GLBufferPool.defaultPool().pushObjectDelayDefault(maskTransformBuffer)
            }
        }
    }

    /**
     * Does nothing until the alpha-buffer filter exists. After that, any call, even with null,
     * marks color as enabled.
     */
    override fun setColorComponents(components: GLColorComponents?) {
        val alphaBufferFilter = alphaBufferFilter ?: return

        super.setColorComponents(components)

        colorEnabled = true

        alphaBufferFilter.setColorComponents(components)
    }

    override fun setColorString(colorString: String?) {
        // Copies the resulting enabled flag and components from the superclass into the
        // alpha-buffer filter.
        val alphaBufferFilter = alphaBufferFilter ?: return

        super.setColorString(colorString)

        alphaBufferFilter.setColorComponentsEnabled(colorEnabled)
        alphaBufferFilter.setColorComponents(mColorComponents)
    }
}
