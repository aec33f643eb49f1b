/*
 * Base filter that keeps an optional mask renderer and hue-transform renderer, which are created
 * together when maskEnabled is set true and both dropped when it is set false. initValues turns on
 * canvas mode for the inherited transform and sets the default flags that initRenderMask reads.
 */
package com.privodex.gl.filter.frame.mask

import com.privodex.gl.GLContext
import com.privodex.gl.filter.GLFilter
import com.privodex.gl.render.GLRenderMask
import com.privodex.gl.render.GLRenderTransformHueBuffer
import com.privodex.lang.transform.Transform3D
import kotlin.properties.Delegates

open class GLFilterBasicFrameBuffer: GLFilter {

    constructor(context: GLContext) : super(context)

    var maskTransform3D: Transform3D = Transform3D()

    /**
     * Every assignment rebuilds or clears both renderers, even when the value does not change.
     */
    var maskEnabled: Boolean = false
            set(value) {
                field = value

                initRenderMask()
            }

    /**
     * Reading either flag before initValues assigns it throws IllegalStateException.
     */
    var isScreenModeEnabled: Boolean by Delegates.notNull()

    var isOverlayEnabled: Boolean by Delegates.notNull()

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

            // The flag is copied only when the renderer is created, so a later change to
            // isOverlayEnabled takes effect only after maskEnabled is set again.
            renderMask!!.overlayEnabled = isOverlayEnabled

            renderHueTransform = GLRenderTransformHueBuffer(mContext)
            renderHueTransform!!.isClearEnabled = false

        } else {
            renderMask = null
            renderHueTransform = null

        }
    }
}
