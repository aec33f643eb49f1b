package com.privodex.gl.filter.frame.mask

import com.privodex.gl.GLContext
import com.privodex.gl.buffer.GLBuffer
import com.privodex.gl.filter.GLFilter
import com.privodex.gl.render.GLRenderMask
import com.privodex.gl.render.GLRenderTransformHueBuffer
import com.privodex.lang.OptionMap
import com.privodex.lang.transform.Transform3D
import kotlin.properties.Delegates

open class GLFilterBasicFrameBuffer: GLFilter {

    constructor(context: GLContext) : super(context)

    var maskColorBuffer: GLBuffer? = null

    var maskTransform3D: Transform3D = Transform3D()

    var premultipliedAlphaEnabled: Boolean = false

    /**
     * Every assignment rebuilds or drops both renderers, so setting true again replaces them with
     * fresh ones.
     */
    var maskEnabled: Boolean = false
            set(value) {
                field = value

                initRenderMask()
            }

    var expendScale: Float ?= null

    /**
     * Reading this before initValues assigns it throws IllegalStateException.
     */
    var isScreenModeEnabled: Boolean by Delegates.notNull()

    var isOverlayEnabled: Boolean by Delegates.notNull()

    var colorEnabled: Boolean = false

    protected var renderMask: GLRenderMask? = null

    protected var renderHueTransform: GLRenderTransformHueBuffer? = null

    override fun initValues() {
        super.initValues()

        mTransform3D.isCanvasEnabled = true

        isScreenModeEnabled = true
        isOverlayEnabled = false
    }

    override fun initRenderMask() {
        if(maskEnabled) {
            renderMask = GLRenderMask(mContext, oesEnabled = isOesEnabled)
            renderMask!!.isNaturalMode = true

            // Copied only when the renderer is built; a later change to isOverlayEnabled takes
            // effect only after maskEnabled is set again.
            renderMask!!.overlayEnabled = isOverlayEnabled

            renderHueTransform = GLRenderTransformHueBuffer(mContext)
            // The hue pass draws over the mask pass output, so it must not clear the target.
            renderHueTransform!!.isClearEnabled = false

        } else {
            renderMask = null
            renderHueTransform = null

        }
    }

    override fun renderMask(
        targetBuffer: GLBuffer,
        primaryBuffer: GLBuffer,
        secondaryBuffer: GLBuffer?,
    ) {
        if(renderMask == null || renderHueTransform == null) return

        // The first pass clears the target and draws the primary buffer through the mask,
        // finishing before the hue pass blends on top of it.
        val renderMaskOptionMap = OptionMap().apply {
            this["buffer"] = primaryBuffer
            this["clear"] = true
            this["blend"] = true
            this["wait_until_completed"] = true
        }

        renderMask!!.processInputOptionMap(renderMaskOptionMap, targetBuffer)

        maskColorBuffer?.let {
            val maskTransformBuffer = it

            val naturalMaskTransform3D = naturalTransform3D(maskTransform3D, targetBuffer.size, maskTransformBuffer.size)

            val renderHueTransformOptionMap = OptionMap()
            renderHueTransformOptionMap["buffer"] = maskTransformBuffer
            renderHueTransformOptionMap["blend"] = true

            renderHueTransform!!.setTransform3D(naturalMaskTransform3D)
            renderHueTransform!!.isPremultipliedAlphaEnabled = premultipliedAlphaEnabled
            renderHueTransform!!.processInputOptionMap(renderHueTransformOptionMap, targetBuffer)
        }
    }
}
