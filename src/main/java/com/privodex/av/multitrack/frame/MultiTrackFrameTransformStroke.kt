/*
 * Defines the stroke item of a frame transform, which holds line width, color, an optional pattern
 * with its rotation angle, stroke type, color item type and tag. It can be serialized as a stroke
 * element wrapped around a transform element, parsed back from a ParsableMap, or deep-copied. The
 * setters depend on each other: setting a color clears the pattern, and setting the pattern sets
 * degree. Because of this, copy and parse code must assign color, then pattern, then degree. After
 * the values are assigned, enabled is recomputed from the line width.
 */
package com.privodex.av.multitrack.frame

import com.privodex.av.multitrack.data.Data
import com.privodex.gl.model.GLColorComponents
import com.privodex.lang.OptionMap
import com.privodex.lang.ParsableMap
import com.privodex.lang.transform.Transform3D
import com.privodex.preset.color.ColorPresetItem

class MultiTrackFrameTransformStroke : MultiTrackFrameTransformItem, Cloneable {

    /** Line width. */
    var lineWidth: Double = 0.0
        set(value) {
            field = value
            // Each width change recomputes enabled, so a width of 0.0 disables the stroke and a
            // width of 2.5 enables it.
            refreshEnabled()
        }

    var patternName: String? = null
        set(value) {
            // Setting the same pattern again rotates it by 45 degrees
            degree = if (patternName == value) {
                // For example, if degree is 315 and the same name is set again, nextDegree is 360,
                // which wraps to 0; a different name, including null, resets degree to 0.
                val nextDegree = degree + 45
                if (nextDegree == 360f) 0f else nextDegree
            } else 0f
            field = value
            refreshEnabled()
        }

    var type: MultiTrackFrameStrokeType = MultiTrackFrameStrokeType.LINE

    var color: GLColorComponents = GLColorComponents.color(0.0f, 0.0f, 0.0f, 1.0f)
        set(value) {
            field = value
            // A new color drops any pattern, and through the patternName setter this also resets
            // degree to 0.
            patternName = null
            refreshEnabled()
        }

    var colorItemType: ColorPresetItem.Type = ColorPresetItem.Type.SOLID

    var tag: String = "5"

    // 0 ~ 360 단위 각도
    var degree = 0f

    /**
     * Constructor of MultiTrackFrameTransformStroke class
     */
    constructor()
        : super()

    /**
     * Create Stroke(deep copied)
     *
     * @param stroke copy origin
     */
    constructor(stroke: MultiTrackFrameTransformStroke)
        : super(stroke) {
        this.type = stroke.type
        this.lineWidth = stroke.lineWidth
        // Color first, since its setter clears patternName, and degree last, since the
        // patternName setter resets it.
        this.color = stroke.color.let {
            // Builds a new color object from the source components instead of sharing the source's
            // instance.
            GLColorComponents.color(it.red, it.green, it.blue, it.alpha)
        }
        this.patternName = stroke.patternName
        this.degree = stroke.degree
        this.colorItemType = stroke.colorItemType
        this.tag = stroke.tag
        // Copied last so the result matches the source exactly, after the setters above have
        // recomputed enabled.
        this.enabled = stroke.enabled
    }

    /**
     * Constructor of MultiTrackFrameTransformStroke class
     *
     * @param dataOption
     */
    constructor(dataOption: OptionMap)
        : super(dataOption) {
        // Field initializers run after the super constructor, so parse again to restore the values.
        initParsable(ParsableMap.getMap(dataOption))
    }

    /**
     * Appends the transform element.
     */
    override fun appendBasicTo(data: Data) {
        // The transform element is built by Transform3D.toParsableString and is written by
        // appendBasicTo, which is separate from the begin and end stroke tags.
        data.appendTabString("<transform ${this.transform3D.toParsableString()} />")
    }

    /**
     * Appends the opening stroke element.
     */
    override fun appendBeginTo(data: Data) {
        // The attribute names match the keys read in initParsable; pattern_name is written only
        // when a pattern is set, so on parse patternName keeps its current value.
        var beginString = "<stroke type='${this.type.stringValue()}' line_width='${this.lineWidth}' color='${this.color.rgbString}' "
        if (patternName != null) {
            beginString += "pattern_name='$patternName' "
        }
        beginString += "color_item_type='${colorItemType.asKey()}' "
        beginString += "tag='$tag' "
        beginString += "degree='$degree' >"

        data.appendTabString(beginString)
    }

    /**
     * Appends the closing stroke element.
     */
    override fun appendEndTo(data: Data) {
        data.appendTabString("</stroke>")
    }

    /**
     * Return instance copied (deep)
     */
    public override fun clone(): Any {
        // Delegates to the copy constructor, which also copies the transform through
        // super(stroke).
        return MultiTrackFrameTransformStroke(this)
    }

    fun contentScale() = Companion.contentScale()

    override fun equals(other: Any?): Boolean {
        // Only lineWidth, color and patternName are compared; type, degree, tag and colorItemType
        // do not affect equality.
        val stroke = other as? MultiTrackFrameTransformStroke ?: return false
        return (this.lineWidth == stroke.lineWidth
                && this.color.equals(stroke.color)
                && patternName == stroke.patternName)
    }

    /**
     * Initializes the stroke from a parsable map.
     *
     * @param parsableMap
     */
    override fun initParsable(parsableMap: ParsableMap) {
        // Keys are applied in an order the setters need: color before pattern_name because the
        // color setter clears the pattern, and pattern_name before degree because the pattern
        // setter overwrites degree.
        super.initParsable(parsableMap)

        if (parsableMap.containsKey("transform"))
            // The transform value must be an OptionMap; any other type makes this cast throw.
            transform3D = Transform3D(parsableMap.get("transform") as OptionMap)

        if (parsableMap.containsKey("line_width"))
            (parsableMap.get("line_width") as? String)?.let { lineWidth = it.toDoubleOrNull() ?: 0.0 }

        if (parsableMap.containsKey("color"))
            (parsableMap.get("color") as? String)?.let { color = GLColorComponents.color(it) }

        if (parsableMap.containsKey("pattern_name"))
            (parsableMap.get("pattern_name") as? String)?.let { patternName = it }

        if (parsableMap.containsKey("type"))
            (parsableMap.get("type") as? String)?.let { type = MultiTrackFrameStrokeType.from(it) }

        if (parsableMap.containsKey("degree"))
            (parsableMap.get("degree") as? String)?.let { degree = it.toFloat() }

        if (parsableMap.containsKey("color_item_type"))
            (parsableMap.get("color_item_type") as? String)?.let { colorItemType = ColorPresetItem.Type.fromKey(it) }

        if (parsableMap.containsKey("tag"))
            (parsableMap.get("tag") as? String)?.let { tag = it }

        // Needed because the width may not have been parsed, and enabled depends only on it.
        refreshEnabled()
    }

    /**
     * Refreshes the enabled state from the line width.
     */
    override fun refreshEnabled() {
        // The stroke is enabled only when the width is strictly positive; zero and negative widths
        // disable it.
        this.enabled = lineWidth > 0.0
    }

    /**
     * Reset line width.
     */
    fun resetLineWidth() {
        lineWidth = 0.0
    }

    /**
     * Reset Stroke.
     */
    fun resetStroke() {
        type = MultiTrackFrameStrokeType.LINE
        lineWidth = 0.0
        // Clearing the pattern already resets degree, and the color setter below clears the
        // pattern again, so the explicit reset of degree is redundant but harmless.
        patternName = null
        degree = 0f
        color = GLColorComponents.color(0.0f, 0.0f, 0.0f, 1.0f)
        colorItemType = ColorPresetItem.Type.SOLID
        // These are the same defaults as the field initializers, so a reset stroke equals a newly
        // built one.
        tag = "5"
        refreshEnabled()
    }

    companion object {

        /**
         * Static : Get maximum line width.
         */
        fun maximumLineWidth(): Float {
            // This limit is a fixed constant and is not enforced by the lineWidth setter.
            return 10f
        }

        /**
         * Static : Get content scale.
         */
        fun contentScale(): Float {
            return 0.8f
        }

    }
}
