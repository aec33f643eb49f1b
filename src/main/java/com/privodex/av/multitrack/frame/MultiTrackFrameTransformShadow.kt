/*
 * Drop-shadow settings for a frame item: type, distance, colour, colour preset type and tag, on
 * top of the inherited transform. These settings are parsed from an option map and written back as
 * a shadow element through the appendBegin, appendBasic and appendEnd hooks. enabled depends only
 * on whether colorItemType is known. distancedTransform3D offsets the transform's translation by
 * the shadow distance along the rotation angle.
 */
package com.privodex.av.multitrack.frame

import com.privodex.ag.geometry.AGSizeF
import com.privodex.av.multitrack.data.Data
import com.privodex.gl.model.GLColorComponents
import com.privodex.lang.OptionMap
import com.privodex.lang.ParsableMap
import com.privodex.lang.transform.Transform3D
import com.privodex.preset.color.ColorPresetItem
import kotlin.math.cos
import kotlin.math.sin

class MultiTrackFrameTransformShadow : MultiTrackFrameTransformItem, Cloneable {

    // Shadow
    var type: MultiTrackFrameShadowType = MultiTrackFrameShadowType.SOFT
        set(value) {
            field = value
            refreshEnabled()
        }

    var distance: Float = 0.0f
        set(value) {
            field = value
            refreshEnabled()
        }

    var color: GLColorComponents = GLColorComponents.color(0.0f, 0.0f, 0.0f, 1.0f)
        set(value) {
            field = value
            refreshEnabled()
        }
    var colorItemType: ColorPresetItem.Type = ColorPresetItem.Type.UNKNOWN
    var tag: String = ""


    constructor() : super() {}

    constructor(shadow: MultiTrackFrameTransformShadow) : super(shadow) {

        this.type = shadow.type
        this.distance = shadow.distance
        this.color = shadow.color
        this.colorItemType = shadow.colorItemType
        this.tag = shadow.tag
        // The setters above recompute enabled while colorItemType is still UNKNOWN, and the
        // earlier assignments can leave it false. Copying enabled last restores the source's
        // value.
        this.enabled = shadow.enabled
    }

    constructor(dataOption:OptionMap) : super(dataOption) {
        // Field initializers run after the super constructor, so parse again to restore the values.
        initParsable(ParsableMap.getMap(dataOption))
    }

    override fun clone(): Any {
        return MultiTrackFrameTransformShadow(this)
    }


    /* =========================== *
     *
     *          ParsableMap
     *
     * =========================== */

    override fun initParsable(parsableMap: ParsableMap) {

        super.initParsable(parsableMap)

        if (parsableMap.containsKey("transform")) {
            // A transform value that is not an OptionMap makes this hard cast throw
            // ClassCastException.
            this.transform3D = Transform3D(parsableMap["transform"] as OptionMap)
        }

        if (parsableMap.containsKey("distance")) {
            (parsableMap["distance"] as? String)?.let { this.distance = it.toFloatOrNull() ?: 0.0f }
        }

        if (parsableMap.containsKey("color")) {
            (parsableMap["color"] as? String)?.let { this.color = GLColorComponents.color(it) }
        }

        if (parsableMap.containsKey("type")) {
            (parsableMap["type"] as? String)?.let { this.type = MultiTrackFrameShadowType.from(it) }
        }

        if (parsableMap.containsKey("color_item_type")) {
            (parsableMap["color_item_type"] as? String)?.let { this.colorItemType = ColorPresetItem.Type.fromKey(it) }
        }

        if (parsableMap.containsKey("tag")) {
            (parsableMap["tag"] as? String)?.let { this.tag = it }
        }

        // Needed because colorItemType and tag are assigned without a setter, and enabled depends
        // on colorItemType.
        refreshEnabled()
    }

    override fun appendBasicTo(data: Data) {

        data.appendTabString("<transform ${transform3D.toParsableString()} />")
    }

    /**
     * Leaves the shadow element open; appendEndTo writes the matching closing tag.
     */
    override fun appendBeginTo(data: Data) {

        var sString = "<shadow "
        sString += "type='${type.stringValue()}' "
        sString += "distance='${distance}' "
        sString += "color='${color.getRgbString()}' "
        sString += "color_item_type='${colorItemType.asKey()}' "
        sString += "tag='${tag}' >"

        data.appendTabString(sString)
    }

    override fun appendEndTo(data: Data) {

        data.appendTabString("</shadow>")
    }


    /* =========================== *
     *
     *          Setter
     *
     * =========================== */

    fun resetDistance() {

        this.distance = 0.0f
    }

    override fun refreshEnabled() {

        // Distance and colour play no part here: a shadow with distance 0 and a known preset type
        // is still enabled.
        this.enabled = this.colorItemType != ColorPresetItem.Type.UNKNOWN
    }

    fun resetShadow() {

        // UNKNOWN is set first, so every setter call below already computes enabled as false.
        this.colorItemType = ColorPresetItem.Type.UNKNOWN
        this.tag = ""

        this.distance = 0.0f
        this.color = GLColorComponents.color(0.0f, 0.0f, 0.0f, 1.0f)
        this.type = MultiTrackFrameShadowType.SOFT

        refreshEnabled()
    }


    /* =========================== *
     *
     *          Getter
     *
     * =========================== */

    fun distancedTransform3D(superSize: AGSizeF): Transform3D {

        val transform = this.transform3D

        // The distance is scaled by the 0.1 constant, so a distance of 1 gives an offset length of
        // 0.1.
        val distanceLength = (distanceLength() * distance).toDouble()
        val distanceAngle = (transform.angle.a.toDouble() + Math.PI/4.0f)

        var rateX = 1.0f
        var rateY = 1.0f
        // Only the shorter axis is rescaled, by height/width. For 1920x1080, rateY is 0.5625. For
        // 1080x1920, rateX is about 1.778.
        if (superSize.width > superSize.height) {
            rateY = superSize.height / superSize.width
        }
        else {
            rateX = superSize.height / superSize.width
        }

        val distanceWeightX = transform.baseScale.sx
        val distanceWeightY = transform.baseScale.sy

        // The offset direction is the angle's a plus π/4. With a at 0, distance 1, base scale 1
        // and a 1920x1080 frame, dx is about 0.0707 and dy is about 0.0398.
        val dx = cos(distanceAngle) * distanceLength * distanceWeightY * distanceWeightX * rateX
        val dy = distanceLength * sin(distanceAngle) * distanceWeightY * distanceWeightX * rateY

        val translate = Transform3D.Translate(
                transform.translate.x + dx,
                transform.translate.y + dy,
                transform.translate.z)


        // A new Transform3D that shares baseScale, scale and angle with this shadow's transform;
        // only the x and y translation change.
        return Transform3D(
                translate,
                transform.baseScale,
                transform.scale,
                transform.angle)
    }

    fun contentScale(): Float {

        return MultiTrackFrameTransformShadow.contentScale()
    }

    fun distanceLength(): Float {

        return MultiTrackFrameTransformShadow.distanceLength()
    }

    override fun equals(that: Any?): Boolean {

        // Only distance is compared, so shadows that differ only in colour, type or tag count as
        // equal.
        return that is MultiTrackFrameTransformShadow && this.distance == that.distance
    }

    companion object {

        fun contentScale(): Float {

            return 0.8f
        }

        fun distanceLength(): Float {

            return 0.1f
        }
    }
}
