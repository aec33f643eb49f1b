/*
 * Composites a source frame into the input buffer, optionally cut by a mask image, and manages the
 * GPU buffers for the mask, mask colour, shadow and stroke images. Setters for bitmaps, paths and
 * asset names load images, upload them into GLBufferPool buffers and keep them held, or return
 * them to the pool when cleared. processBufferOnContext reads the primary buffer from the option
 * and draws it through textureTransform3D into a pooled output buffer. When a mask buffer exists,
 * it also draws the mask into a pooled alpha buffer and combines the two through renderMask. The
 * result is then blended onto the input buffer before the base filter's own processing runs.
 */
package com.privodex.gl.filter.frame.mask

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.privodex.GlobalFeature
import com.privodex.ag.geometry.AGRatio
import com.privodex.ag.geometry.AGSize
import com.privodex.ag.geometry.AGSizeF
import com.privodex.av.multitrack.frame.MultiTrackFrameFeatherType
import com.privodex.gl.GLContext
import com.privodex.gl.buffer.GLBuffer
import com.privodex.gl.buffer.GLBufferPool
import com.privodex.gl.filter.GLFilter
import com.privodex.gl.model.GLBlendMode
import com.privodex.gl.model.GLColorComponents
import com.privodex.gl.model.GLFillMode
import com.privodex.gl.process.GLProcess
import com.privodex.gl.render.GLRenderBuffer
import com.privodex.gl.render.GLRenderClearAlpha
import com.privodex.gl.render.GLRenderHueBlend
import com.privodex.gl.render.GLRenderMask
import com.privodex.gl.render.GLRenderTransformBuffer
import com.privodex.gl.render.GLRenderTransformHueBuffer
import com.privodex.gl.render.GLRenderTransformNoAlphaBuffer
import com.privodex.lang.OptionMap
import com.privodex.lang.time.Time
import com.privodex.lang.transform.Transform3D
import com.privodex.lang.transform.Transform3DAnimation
import com.privodex.util.AssetUtil

import kotlin.properties.Delegates

open class GLFilterBasicFrameBuffer : GLFilter {

    /**
     * Placement of the primary buffer; read on every process call and passed as is, possibly null,
     * to naturalTransform3D together with the input and primary sizes.
     */
    var textureTransform3D : Transform3D? = null
    var expendScale : Float? = null
    var maskTransform3D : Transform3D? = null
    /**
     * Assigning a bitmap uploads it into maskBuffer; assigning null returns the mask buffer to the
     * pool, so the rendering path drops back to the unmasked branch.
     */
    var maskBitmap : Bitmap? = null
        set(value) {
            field = value

            if (maskBitmap != null) {
                refreshMaskBuffer(maskBitmap)
            } else {
                releaseMaskBuffer()
            }
        }

    var maskImageName : String? = null
        set(value) {
            // The first assignment always counts as a change, even null to null; afterwards only a
            // different value reloads. Example: "a" then "a" skips the reload, "a" then "b"
            // reloads.
            var dirty = (maskImageName == null)
            if (maskImageName != null) {
                dirty = !(maskImageName!!.equals(value))
                field = null
            }

            field = value

            if (dirty) {
                // A null name returns early in refreshMaskBufferWithName and leaves any existing
                // mask buffer in place.
                refreshMaskBufferWithName(value)
            }
        }

    var maskImagePath : String? = null
        set(value) {
            // Same change test as maskImageName, but the reload reads the new field value. Null
            // releases the mask buffer, while a file that fails to decode leaves the previous
            // buffer.
            var dirty = (maskImagePath == null)
            if (maskImagePath != null) {
                dirty = !(maskImagePath!!.equals(value))
                if (dirty) {
                    field = null
                }
            }

            field = value

            if (dirty) {
                refreshMaskBufferWithPath(maskImagePath)
            }
        }
    /**
     * Holds a decoded colour image only while it is uploaded; both colour refresh methods reset it
     * to null afterwards.
     */
    var maskColorBitmap : Bitmap? = null
    var maskColorImagePath : String? = null
        set(value) {
            // Unlike the mask path, assigning null here never releases maskColorBuffer, because
            // refreshMaskColorBufferWithPath ignores null.
            var dirty = (maskColorImagePath == null)
            if (maskColorImagePath != null) {
                dirty = !(maskColorImagePath!!.equals(value))
            }

            field = value

            if (dirty) {
                refreshMaskColorBufferWithPath(maskColorImagePath)
            }
        }
    var shadowBitmap : Bitmap? = null
        set(value) {
            field = value

            if (shadowBitmap != null) {
                refreshShadowBuffer(shadowBitmap)
            } else {
                releaseShadowBuffer()
            }
        }

    /**
     * force reloads even when the path is unchanged, for example when the file at the same path
     * has been rewritten.
     */
    fun setShadowImagePath(shadowImagePath : String?, force : Boolean) {
        var dirty = (this.shadowImagePath == null)
        if (this.shadowImagePath != null) {
            dirty = !(this.shadowImagePath!!.equals(shadowImagePath))
            if (dirty) {
                shadowImagePathValue = null
            }
        }

        shadowImagePathValue = shadowImagePath

        if (dirty || force) {
            // The argument's static type is String?, so Kotlin picks the path overload of
            // refreshShadowBuffer, not the Bitmap one.
            refreshShadowBuffer(this.shadowImagePath)
        }
    }

    /**
     * Backed by shadowImagePathValue; the setter never forces a reload.
     */
    var shadowImagePath : String?
        get() {
            return shadowImagePathValue
        }
        set(value) {
            setShadowImagePath(value, false)
        }

     var strokeBitmap : Bitmap? = null
        set(value) {
            field = value

            if (strokeBitmap != null) {
                refreshStrokeBuffer(strokeBitmap)
            } else {
                releaseStrokeBuffer()
            }
        }

    /**
     * Mirrors setShadowImagePath for the stroke image, with the same change test and force flag.
     */
    fun setStrokeImagePath(strokeImagePath : String?, force : Boolean) {
        var dirty = (this.strokeImagePath == null)
        if (this.strokeImagePath != null) {
            dirty = !(this.strokeImagePath!!.equals(strokeImagePath))
            if (dirty) {
                strokeImagePathValue = null
            }
        }

        strokeImagePathValue = strokeImagePath

        if (dirty || force) {
            refreshStrokeBuffer(this.strokeImagePath)
        }
    }

    var strokeImagePath : String?
        get() {
            return strokeImagePathValue
        }
        set(value) {
            setStrokeImagePath(value, false)
        }

    /**
     * Delegates.notNull throws IllegalStateException if this is read before being assigned, and
     * neither constructor assigns it.
     */
    var maskInvertEnabled by Delegates.notNull<Boolean>()
    var featherStrength = 0f

    /**
     * Maps 1 to NORMAL_SQUARE and 2 to ROUND_SQUARE. Any other index, including 0, negatives or 3
     * and above, falls back to CIRCLE.
     */
    fun setFeatherType(featherTypeIndex : Int) {
        when (featherTypeIndex) {
            1 -> {
                featherType = MultiTrackFrameFeatherType.NORMAL_SQUARE
            }
            2 -> {
                featherType = MultiTrackFrameFeatherType.ROUND_SQUARE
            }
            else -> {
                featherType = MultiTrackFrameFeatherType.CIRCLE
            }
        }
    }

    var featherType : MultiTrackFrameFeatherType = MultiTrackFrameFeatherType.CIRCLE

    var color : GLColorComponents? = null

    // Animation.

    var animatingTextureTransform3D : Transform3D? = null
    var animatingMaskTransform3D : Transform3D? = null
    var animatingStrokeTransform3D : Transform3D? = null
    var animatingShadowTransform3D : Transform3D? = null

    /**
     * Same notNull rule: it must be assigned before any read.
     */
    var animatingOpacity by Delegates.notNull<Float>()

    var animationIn : Transform3DAnimation? = null
    var animationOut : Transform3DAnimation? = null

    /* Base Properties. */

    var hue : Float = 0f
        set(value) {
            field = value
            // Forwarded to the hue renderer when one exists; with the no-argument constructor the
            // value is only stored.
            renderHueTransform?.hue = field
        }

    /**
     * Set by the context constructor and by setColorString; an instance built with the no-argument
     * constructor throws on a read until one of those runs.
     */
    var colorEnabled by Delegates.notNull<Boolean>()

    /**
     * Null only clears colorEnabled and keeps the previous color; a string is parsed by
     * GLColorComponents.color.
     */
    open fun setColorString(colorString : String?) {
        if (colorString == null) {
            colorEnabled = false
        } else {
            color = GLColorComponents.color(colorString)
            colorEnabled = true
        }
    }

    /**
     * Without a renderBuffer, which is the case after the no-argument constructor, the call is
     * dropped entirely and mOpacity is not updated either.
     */
    override fun setOpacity(opacity: Float) {
        renderBuffer?.let { buffer ->
            mOpacity = opacity
            buffer.setOpacity(opacity)
        }
    }

    // Render.
    private var renderTransform : GLRenderTransformBuffer? = null
    private var renderNoAlphaTransform : GLRenderTransformNoAlphaBuffer? = null
    protected var renderHueTransform : GLRenderTransformHueBuffer? = null
    private var renderClearAlpha : GLRenderClearAlpha? = null
    private var renderBuffer : GLRenderBuffer? = null
    private var renderBlend : GLRenderHueBlend? = null
    protected var renderMask : GLRenderMask? = null

    /**
     * While non-null, processBufferOnContext takes the masked path; the refresh methods keep it
     * held in the pool until it is released.
     */
    var maskBuffer : GLBuffer? = null
    var maskColorBuffer : GLBuffer? = null
    /**
     * Loads through AssetUtil with the same first-assignment change rule as maskImageName; a null
     * name leaves the current colour buffer.
     */
    var maskColorImageName : String? = null
        set(value) {
            var dirty = (maskColorImageName == null)
            if (maskColorImageName != null) {
                dirty = !(maskColorImageName!!.equals(value))
                field = null
            }

            field = value

            if (dirty) {
                refreshMaskColorBufferWithName(value)
            }
        }
    var shadowBuffer : GLBuffer? = null
    /**
     * Backing field for shadowImagePath, so setShadowImagePath can change it without re-entering
     * the property setter.
     */
    private var shadowImagePathValue : String? = null
    var strokeBuffer : GLBuffer? = null
    private var strokeImagePathValue : String? = null

    // Mask.
    var overlayEnabled = false               // Default: false
    var premultipliedAlphaEnabled = false    // Default: false
    /**
     * When true, premultiplied alpha is forced on for the normal-mode blend, whatever
     * premultipliedAlphaEnabled says.
     */
    var featherEnabled = false               // Default: false

    /**
     * Creates no renderers, so processBufferOnContext returns null and setOpacity does nothing.
     */
    constructor() : super() {

    }

    constructor(context : GLContext) : super(context) {
        renderTransform = GLRenderTransformBuffer(context, false)
        renderNoAlphaTransform = GLRenderTransformNoAlphaBuffer(context, false)
        renderHueTransform = GLRenderTransformHueBuffer(context, false)
        renderClearAlpha = GLRenderClearAlpha(context, false)
        renderBuffer = GLRenderBuffer(context, false)
        renderBlend = GLRenderHueBlend(context, false)
        renderMask = GLRenderMask(context, false)

        mFillMode = GLFillMode.NONE
        mBlendMode = GLBlendMode.NORMAL

        // Assigned after the renderers exist, so the hue setter also pushes 0 to
        // renderHueTransform.
        hue = 0f
        colorEnabled = false

        overlayEnabled = false
        premultipliedAlphaEnabled = false
    }

    /* Data. */

    private fun updateData(time : Time, optionMap : OptionMap) {

    }

    /* Create. */

    fun createImageWithImageName(name : String) : Bitmap? {
        return null
    }

    /**
     * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
     */
    fun createImageWithImagePath(path : String) : Bitmap? {
        return BitmapFactory.decodeFile(path)
    }

     /**
      * The product reduces to texture size divided by the quality area size. Example: with a
      * 1920x1080 target and a 960x540 texture, if the quality area came out as 1280x720, the
      * content scale is 1.5 and the image scale is 0.5, giving 0.75 on both axes. A zero target
      * side gives an infinite or NaN float.
      */
     fun calculateNaturalBaseScale(targetSize : AGSize, textureSize : AGSize) : AGSizeF {
         // The quality area keeps the target's aspect ratio and is sized from the GlobalFeature HD
         // length and quality limit.
         val qualityAreaSize = AGRatio(targetSize.width, targetSize.height).getSizeF(GlobalFeature.Quality.HD.asVideoLength(), GlobalFeature.getQualityLimitVideoLength(), false)

         /* Target. */
         val contentBaseScale = AGSizeF(targetSize.width / qualityAreaSize.width, targetSize.height / qualityAreaSize.height)

         /* Image. */
         val imageToTargetScale = AGSizeF(textureSize.width.toFloat() / targetSize.width.toFloat(), textureSize.height.toFloat() / targetSize.height.toFloat())

         /* Total. */
         val finalBaseScale = AGSizeF(contentBaseScale.width * imageToTargetScale.width, contentBaseScale.height * imageToTargetScale.height)

         return finalBaseScale
    }

    /**
     * Builds a new Transform3D from the given one, multiplies its base scale by the natural scale,
     * and sets the canvas to the target size so the renderers draw in target pixels.
     */
    fun naturalTransform3D(transform3D : Transform3D?, targetSize : AGSize, textureSize : AGSize) : Transform3D {
        val naturalTransform3D = Transform3D(transform3D)

        val finalBaseScale = calculateNaturalBaseScale(targetSize, textureSize)

        /* Apply. */
        naturalTransform3D.baseScale.sx *= finalBaseScale.width
        naturalTransform3D.baseScale.sy *= finalBaseScale.height
        naturalTransform3D.canvasSize = Transform3D.Size(targetSize.width.toDouble(), targetSize.height.toDouble())

        return naturalTransform3D
    }

    /* Process. */

    override fun processBufferOnContext(buffer: GLBuffer?, option: GLProcess.Option?): GLBuffer? {
        // Missing renderers, buffer or option make the filter produce null instead of a frame.
        val renderTransform = renderTransform ?: return null
        val renderBuffer = renderBuffer ?: return null
        val renderMask = renderMask ?: return null
        val renderBlend = renderBlend ?: return null

        buffer ?: return null
        option ?: return null


        val size = buffer.getSize()
        // The !! throws if the option carries no primary buffer.
        val primaryBuffer = option.getPrimaryBuffer()!!


        // Pooled at the input size and held so the pool cannot hand it out again before it is
        // released at the end of this method.
        val outputBuffer = GLBufferPool.defaultPool().poolBuffer(size)
        val outputSize = primaryBuffer.getSize()

        GLBufferPool.defaultPool().holdObject(outputBuffer)

        val textureTransform3D = textureTransform3D
        // The primary buffer's size serves as the texture size when computing the natural scale.
        val textureTransform3DNatural = naturalTransform3D(textureTransform3D, size, outputSize)


        // Unmasked path: the primary buffer is transformed into the output buffer, which is then
        // blended onto the input.
        if (maskBuffer == null) {


            val outputBufferOption = OptionMap()
            outputBufferOption["buffer"] = primaryBuffer
            outputBufferOption["clear"] = true
            // Cleared to transparent black so areas the transformed texture does not cover stay
            // see-through.
            outputBufferOption["clear_color"] = GLColorComponents.color(0.0f, 0.0f, 0.0f, 0.0f).toHexString("#")

            renderTransform.setTransform3D(textureTransform3DNatural)
            renderTransform.setPremultipliedAlphaEnabled(false)
            renderTransform.processInputOptionMap(outputBufferOption, outputBuffer)

            val outputBlendOptions = OptionMap()

            // Non-normal modes go through the hue blend renderer with the current fill and blend
            // modes, and it draws into the input buffer.
            if (mBlendMode != GLBlendMode.NORMAL) {
                outputBlendOptions["buffer"] = outputBuffer
                outputBlendOptions["blend"] = buffer

                renderBlend.setFillMode(mFillMode)
                renderBlend.setBlendMode(mBlendMode)

                renderBlend.processInputOptionMap(outputBlendOptions, buffer)

            } else {
                // Feathering forces premultiplied alpha on; otherwise the field's setting is used.
                val premultipliedAlphaEnabled = (if (featherEnabled) true else this.premultipliedAlphaEnabled)

                outputBlendOptions["buffer"] = outputBuffer
                outputBlendOptions["blend"] = true

                renderBuffer.setPremultipliedAlphaEnabled(premultipliedAlphaEnabled)
                renderBuffer.processInputOptionMap(outputBlendOptions, buffer)

            }

        }
        else if (maskBuffer != null) {
            // Masked path: the mask is drawn into its own alpha buffer, the texture into the
            // output buffer, and renderMask combines them in the output buffer.
            val maskBuffer = maskBuffer!!

            val outputAlphaMaskBuffer = GLBufferPool.defaultPool().poolBuffer(size)

            GLBufferPool.defaultPool().holdObject(outputAlphaMaskBuffer)

            val maskTransform3D = maskTransform3D
            val maskSize = maskBuffer.getSize()
            // The mask uses its own transform, scaled for the input size and the mask image size.
            val maskTransform3DNatural = naturalTransform3D(maskTransform3D, size, maskSize)

            val maskBufferOption = OptionMap()
            maskBufferOption["buffer"] = maskBuffer
            maskBufferOption["clear"] = true
            // Cleared to opaque white before the mask is drawn, so any area the transformed mask
            // does not cover keeps that white.
            maskBufferOption["clear_color"] = GLColorComponents.color(1.0f, 1.0f, 1.0f, 1.0f).toHexString("#")

            renderTransform.setTransform3D(maskTransform3DNatural)
            renderTransform.setPremultipliedAlphaEnabled(false)
            renderTransform.processInputOptionMap(maskBufferOption, outputAlphaMaskBuffer)

            val clearOption = OptionMap()
            clearOption["buffer"] = primaryBuffer
            clearOption["clear"] = true
            clearOption["clear_color"] = GLColorComponents.color(0.0f, 0.0f, 0.0f, 0.0f).toHexString("#")

            // Same texture draw as the unmasked path, done after the mask pass because both passes
            // share renderTransform's transform state.
            renderTransform.setTransform3D(textureTransform3DNatural)
            renderTransform.setPremultipliedAlphaEnabled(false)
            renderTransform.processInputOptionMap(clearOption, outputBuffer)

            // Saves the renderer's overlay flag so it can be restored after this pass.
            val overlayEnabled = renderMask.overlayEnabled

            renderMask.overlayEnabled = this.overlayEnabled

            // The alpha mask buffer is passed as renderMask's primaryBuffer, and the output buffer
            // is the target that receives the masked result.
            this.renderMask(outputBuffer, outputAlphaMaskBuffer, option.getSecondaryBuffer())

            renderMask.overlayEnabled = overlayEnabled

            // Released only after renderMask, whose first draw sets wait_until_completed, has read
            // it.
            GLBufferPool.defaultPool().unholdObject(outputAlphaMaskBuffer)
            GLBufferPool.defaultPool().pushObjectDelayDefault(outputAlphaMaskBuffer)

            val outputBlendOptions = OptionMap()

            if (mBlendMode != GLBlendMode.NORMAL) {
                outputBlendOptions["buffer"] = buffer
                outputBlendOptions["blend"] = outputBuffer

                renderBlend.setFillMode(mFillMode)
                renderBlend.setBlendMode(mBlendMode)

                renderBlend.processInputOptionMap(outputBlendOptions, buffer)

            } else {
                val premultipliedAlphaEnabled = (if (featherEnabled) true else this.premultipliedAlphaEnabled)

                outputBlendOptions["buffer"] = outputBuffer
                outputBlendOptions["blend"] = true

                renderBuffer.setPremultipliedAlphaEnabled(premultipliedAlphaEnabled)
                renderBuffer.processInputOptionMap(outputBlendOptions, buffer)

            }
        }


        renderMaskAdditional(buffer)

        // 2. Process properties.
        val result = super.processBufferOnContext(buffer, option)

        // Unheld before the delayed return, and only after the base filter's processing has
        // finished.
        GLBufferPool.defaultPool().unholdObject(outputBuffer)
        GLBufferPool.defaultPool().pushObjectDelayDefault(outputBuffer)

        return result
    }

    /* Buffer Mask. */


    fun refreshMaskBuffer(maskBitmap : Bitmap?) {
        // A null bitmap returns early and keeps whatever mask buffer exists.
        maskBitmap ?: return

        val maskSize = AGSize(maskBitmap.getWidth(), maskBitmap.getHeight())

        if (maskBuffer == null) {
            val buffer = GLBufferPool.defaultPool().poolBuffer(maskSize)
            buffer.changeBitmap(maskBitmap)
            GLBufferPool.defaultPool().holdObject(buffer)

            this.maskBuffer = buffer

        } else if (maskBuffer != null) {
            // A new size needs a new pooled buffer. Example: a 512x512 buffer with a 1024x512
            // bitmap is released and re-pooled, while another 512x512 bitmap is uploaded in place.
            if (!maskBuffer!!.getSize().equals(maskSize)) {
                releaseMaskBuffer()

                val buffer = GLBufferPool.defaultPool().poolBuffer(maskSize)
                buffer.changeBitmap(maskBitmap)
                GLBufferPool.defaultPool().holdObject(buffer)

                this.maskBuffer = buffer

                return
            }

            maskBuffer!!.changeBitmap(maskBitmap)
        }
    }

    fun refreshMaskBufferWithName(maskImageName: String?) {
        maskImageName ?: return

        // Goes through the maskBitmap setter, which uploads a non-null bitmap or releases the mask
        // buffer on null.
        maskBitmap = createImageWithImageName(maskImageName)
    }

    fun refreshMaskBufferWithPath(maskImagePath: String?) {
        if (maskImagePath != null) {
            // If decoding fails, refreshMaskBuffer receives null and leaves the old buffer in
            // place.
            val maskBitmap = BitmapFactory.decodeFile(maskImagePath)

            refreshMaskBuffer(maskBitmap)

        } else {
            releaseMaskBuffer()
        }
    }

    fun refreshMaskColorBuffer(maskColorBitmap: Bitmap?) {
        // Same allocate, resize or reuse logic as refreshMaskBuffer, applied to maskColorBuffer.
        maskColorBitmap ?: return

        val maskColorSize = AGSize(maskColorBitmap.getWidth(), maskColorBitmap.getHeight())

        if (maskColorBuffer == null) {
            val buffer = GLBufferPool.defaultPool().poolBuffer(maskColorSize)
            buffer.changeBitmap(maskColorBitmap)
            GLBufferPool.defaultPool().holdObject(buffer)

            this.maskColorBuffer = buffer

        } else if (maskColorBuffer != null) {
            if (!maskColorBuffer!!.getSize().equals(maskColorSize)) {
                releaseColorMaskBuffer()

                val buffer = GLBufferPool.defaultPool().poolBuffer(maskColorSize)
                buffer.changeBitmap(maskColorBitmap)
                GLBufferPool.defaultPool().holdObject(buffer)

                this.maskColorBuffer = buffer

                return
            }

            maskColorBuffer!!.changeBitmap(maskColorBitmap)
        }
    }

    fun refreshMaskColorBufferWithName(maskColorImageName: String?) {
        if (maskColorImageName != null) {
            // The colour image comes from app assets through AssetUtil, unlike the path variant,
            // which reads a file.
            maskColorBitmap = AssetUtil.getBitmap(maskColorImageName)

            refreshMaskColorBuffer(maskColorBitmap)

            // The bitmap is dropped once its pixels are in the buffer.
            maskColorBitmap = null
        }
    }

    fun refreshMaskColorBufferWithPath(maskColorImagePath: String?) {
        if (maskColorImagePath != null) {
            maskColorBitmap = BitmapFactory.decodeFile(maskColorImagePath)

            refreshMaskColorBuffer(maskColorBitmap)

            maskColorBitmap = null
        }
    }

    fun refreshShadowBuffer(shadowBitmap: Bitmap?) {
        // Unlike the mask, a null bitmap here releases the existing shadow buffer, so a failed
        // decode in the path overload also clears it.
        if (shadowBitmap == null) {
            releaseShadowBuffer()
            return
        }

        val shadowSize = AGSize(shadowBitmap.getWidth(), shadowBitmap.getHeight())

        if (shadowBuffer == null) {
            val buffer = GLBufferPool.defaultPool().poolBuffer(shadowSize)
            buffer.changeBitmap(shadowBitmap)
            GLBufferPool.defaultPool().holdObject(buffer)

            this.shadowBuffer = buffer

        } else if (shadowBuffer != null) {
            if (!shadowBuffer!!.getSize().equals(shadowSize)) {
                releaseShadowBuffer()

                val buffer = GLBufferPool.defaultPool().poolBuffer(shadowSize)
                buffer.changeBitmap(shadowBitmap)
                GLBufferPool.defaultPool().holdObject(buffer)

                this.shadowBuffer = buffer

                return
            }

            shadowBuffer!!.changeBitmap(shadowBitmap)
        }
    }

    fun refreshShadowBuffer(shadowImagePath: String?) {
        if (shadowImagePath != null) {
            val shadowBitmap = BitmapFactory.decodeFile(shadowImagePath)

            refreshShadowBuffer(shadowBitmap)

        } else {
            releaseShadowBuffer()
        }
    }

    /**
     * Same rules as refreshShadowBuffer: null releases, a size change re-pools, and an equal size
     * reuses the buffer.
     */
    fun refreshStrokeBuffer(strokeBitmap: Bitmap?) {
        if (strokeBitmap == null) {
            releaseStrokeBuffer()
            return
        }

        val strokeSize = AGSize(strokeBitmap.getWidth(), strokeBitmap.getHeight())

        if (strokeBuffer == null) {
            val buffer = GLBufferPool.defaultPool().poolBuffer(strokeSize)
            buffer.changeBitmap(strokeBitmap)
            GLBufferPool.defaultPool().holdObject(buffer)

            this.strokeBuffer = buffer

        } else if (strokeBuffer != null) {
            if (!strokeBuffer!!.getSize().equals(strokeSize)) {
                releaseStrokeBuffer()

                val buffer = GLBufferPool.defaultPool().poolBuffer(strokeSize)
                buffer.changeBitmap(strokeBitmap)
                GLBufferPool.defaultPool().holdObject(buffer)

                this.strokeBuffer = buffer

                return
            }

            strokeBuffer!!.changeBitmap(strokeBitmap)
        }
    }

    fun refreshStrokeBuffer(strokeImagePath: String?) {
        if (strokeImagePath != null) {
            val strokeBitmap = BitmapFactory.decodeFile(strokeImagePath)

            refreshStrokeBuffer(strokeBitmap)

        } else {
            releaseStrokeBuffer()
        }
    }

    /**
     * Returns the buffer to the pool at once rather than with a delay, and does nothing when no
     * buffer is set.
     */
    private fun releaseMaskBuffer() {

        if (maskBuffer != null) {
            GLBufferPool.defaultPool().pushObjectImmediately(maskBuffer)
            this.maskBuffer = null
        }
    }

    /**
     * Same as the other release methods for the colour buffer, but it is public.
     */
    fun releaseColorMaskBuffer() {
        if (maskColorBuffer != null) {
            GLBufferPool.defaultPool().pushObjectImmediately(maskColorBuffer)
            this.maskColorBuffer = null
        }
    }

    private fun releaseShadowBuffer() {

        if (shadowBuffer != null) {
            GLBufferPool.defaultPool().pushObjectImmediately(shadowBuffer)
            this.shadowBuffer = null
        }
    }

    private fun releaseStrokeBuffer() {

        if (strokeBuffer != null) {
            GLBufferPool.defaultPool().pushObjectImmediately(strokeBuffer)
            this.strokeBuffer = null
        }
    }

    /* Buffer Mask. */

    open fun renderMask(targetBuffer : GLBuffer, primaryBuffer : GLBuffer, secondaryBuffer : GLBuffer?) {
        // Open so subclasses can replace the combine step; returns early when no mask renderer
        // exists.
        val renderMask = renderMask ?: return

        run {
            val option = OptionMap()

            option["buffer"] = primaryBuffer

            option["clear"] = true

            option["blend"] = true
            // Blocks until the draw completes, so the caller can return the mask buffer to the
            // pool straight afterwards.
            option["wait_until_completed"] = true

            renderMask.processInputOptionMap(option, targetBuffer)
        }

        // The mask colour image, turned by hue, is drawn over the masked result.
        maskColorBuffer?.let {
            // This return leaves renderMask itself, which only skips the colour step because that
            // step comes last.
            val renderHueTransform = renderHueTransform ?: return

            // Uses the same maskTransform3D as the mask pass, scaled for the colour image's size,
            // so the colour follows the mask's placement.
            val naturalMaskTransform3D = naturalTransform3D(maskTransform3D, targetBuffer.size, it.size)

            val renderHueTransformOptionMap = OptionMap()
            renderHueTransformOptionMap["buffer"] = it
            renderHueTransformOptionMap["blend"] = true

            renderHueTransform.setTransform3D(naturalMaskTransform3D)
            // Uses the field directly; unlike the blend step, it is not forced on by
            // featherEnabled.
            renderHueTransform.setPremultipliedAlphaEnabled(premultipliedAlphaEnabled)
            renderHueTransform.processInputOptionMap(renderHueTransformOptionMap, targetBuffer)
        }
    }

    fun renderMaskAdditional(targetBuffer : GLBuffer) {

    }
}
