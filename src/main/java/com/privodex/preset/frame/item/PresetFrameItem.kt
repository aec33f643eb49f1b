/*
 * Describes one frame preset. initAttributes reads string attributes from an OptionMap into typed
 * fields. The item name serves as the cache key for source files, and the name plus "_t" serves as
 * the key for the thumbnail. options() turns the fields back into an OptionMap of file names,
 * cached paths resolved through WebCacheString, and render flags, so the name has to be set before
 * it can produce any path entries.
 */
package com.privodex.preset.frame.item

import com.privodex.ag.geometry.AGRatio
import com.privodex.gl.model.GLBlendMode
import com.privodex.lang.OptionMap
import com.privodex.preset.PresetItem
import com.privodex.preset.frame.group.PresetFrameGroup
import com.privodex.support.web.WebCache
import com.privodex.support.web.WebCacheString
import com.privodex.ui.drawable.NinePatchType

class PresetFrameItem() : PresetItem() {

    /**
     * Copies the fields of another item. colorType, ratio and featherType keep their defaults, and
     * the group reference is shared rather than cloned.
     */
    constructor(presetFrameItem: PresetFrameItem) : this() {
        name = presetFrameItem.name
        group = presetFrameItem.group
        typeName = presetFrameItem.typeName
        maskImageName = presetFrameItem.maskImageName
        colorImageName = presetFrameItem.colorImageName
        thumbImageName = presetFrameItem.thumbImageName
        sourceSubPath = presetFrameItem.sourceSubPath
        thumbSubPath = presetFrameItem.thumbSubPath
        defaultColor = presetFrameItem.defaultColor
        supportStroke = presetFrameItem.supportStroke
        supportShadow = presetFrameItem.supportShadow
        blendMode = presetFrameItem.blendMode
        premultipliedAlpha = presetFrameItem.premultipliedAlpha
        resizableType = presetFrameItem.resizableType
    }


    /**
     * Starts from the property defaults below, then overrides those that the map has keys for; a
     * null map leaves every default in place.
     */
    constructor(dataOptions: OptionMap?) : this() {
        initAttributes(dataOptions)
    }

    var typeName = "none"

    var maskImageName: String? = null
    var colorImageName: String? = null
    var thumbImageName: String? = null
    var sourceSubPath: String? = null
    var thumbSubPath: String? = null

    var supportStroke = false
    var supportShadow = false
    var premultipliedAlpha = false

    var blendMode: GLBlendMode = GLBlendMode.NORMAL

    var colorType = PresetFrameColorType.NONE
    var resizableType = NinePatchType.TILE

    var ratio: AGRatio? = null
    var defaultColor: String? = null

    var featherType: String? = null

    var name: String? = null
    var group: PresetFrameGroup? = null

    override fun initAttributes(attributes: OptionMap?) {
        if (attributes != null) {
            // When an entry is not a String, keys read through let keep the current value, while
            // the plain assignments below set the field to null.
            if (attributes.containsKey("name"))
                (attributes["name"] as? String)?.let { name = it }

            if (attributes.containsKey("type"))
                (attributes["type"] as? String)?.let { typeName = it }

            if (attributes.containsKey("src_color_name"))
                colorImageName = attributes["src_color_name"] as? String

            if (attributes.containsKey("src_mask_name"))
                maskImageName = attributes["src_mask_name"] as? String

            if (attributes.containsKey("src_sub_path"))
                sourceSubPath = attributes["src_sub_path"] as? String

            if (attributes.containsKey("thumb_name"))
                thumbImageName = attributes["thumb_name"] as? String

            if (attributes.containsKey("thumb_sub_path"))
                thumbSubPath = attributes["thumb_sub_path"] as? String

            if (attributes.containsKey("blending_mode"))
                (attributes["blending_mode"] as? String)?.let { blendMode = GLBlendMode.fromString(it) }

            // Only the exact string "true" turns a flag on; "TRUE" or "1" set it to false.
            if (attributes.containsKey("support_alpha"))
                (attributes["support_alpha"] as? String)?.let { premultipliedAlpha = it == "true" }

            if (attributes.containsKey("support_stroke"))
                (attributes["support_stroke"] as? String)?.let { supportStroke = it == "true" }

            if (attributes.containsKey("support_shadow"))
                (attributes["support_shadow"] as? String)?.let { supportShadow = it == "true" }

            if (attributes.containsKey("default_color"))
                (attributes["default_color"] as? String)?.let { defaultColor = it }


            if (attributes.containsKey("color_type"))
                (attributes["color_type"] as? String)?.let { colorType = PresetFrameColorType.from(it) }


            // Any value other than "pattern" or "stretch" leaves resizableType as it was, which is
            // TILE by default.
            if (attributes.containsKey("ninepatch_type"))
                (attributes["ninepatch_type"] as? String)?.let {
                    when (it) {
                        "pattern" -> resizableType = NinePatchType.TILE
                        "stretch" -> resizableType = NinePatchType.STRETCH
                    }
                }

            if (attributes.containsKey("feather_type"))
                (attributes["feather_type"] as? String)?.let { featherType = it }

            // "16:9" yields AGRatio(16, 9). A non-numeric side falls back to 1, so "x:9" gives
            // AGRatio(1, 9). A string without ':' has no index 1, so reading it throws.
            if (attributes.containsKey("ratio")) {
                (attributes["ratio"] as? String)?.let { ratioString ->
                    val ratioArray = ratioString.split(":")
                    val w = ratioArray[0].toIntOrNull()?: 1
                    val h = ratioArray[1].toIntOrNull()?: 1

                    ratio = AGRatio(w, h)
                }
            }

            if (attributes.containsKey("premium")) {
                (attributes["premium"] as? String)?.let {
                    // Any string other than "true" marks the item NORMAL.
                    itemType = when (it) {
                        "true" -> {
                            ItemType.PREMIUM
                        } else -> {
                            ItemType.NORMAL
                        }
                    }
                }
            }

            // This runs after every key has been read, so a mask item gets a square ratio only
            // when no ratio string was supplied.
            if (ratio == null && typeName == "mask")
                ratio = AGRatio(1,1)
        }
    }

    /**
     * Checks WebCache for the source entry keyed by name; isCachedThumbnail does the same for the
     * "_t" key.
     */
    fun isCacheSource(): Boolean {
        if (WebCache.existCacheKey(cacheSourceKey()))
            return true
        return false
    }

    fun isCachedThumbnail(): Boolean {
        if (WebCache.existCacheKey(cacheThumbKey()))
            return true
        return false
    }

    /**
     * Nine-patch support is inferred from ".9" in the mask file name, e.g. "frame.9.png"; with no
     * mask name it returns false.
     */
    fun supportRatio(): Boolean {
        maskImageName?.let {
            return it.contains(".9")
        }
        return false
    }

    /**
     * Matches "svg" anywhere in the mask name, not only as an extension, and prints the name on
     * every call.
     */
    fun isSVGResource(): Boolean {
        maskImageName?.let {
            println(it.toString())
            return it.contains("svg")
        }
        return false
    }

    fun cacheSourceKey(): String? {
        return name
    }

    fun cacheThumbKey(): String {
        // Kotlin string concatenation turns a null name into "null_t", so this key is never null.
        return name + "_t"
    }

    fun thumbImagePath(): String? {
        // The let always runs because cacheThumbKey is non-null; the path combines that key with
        // the thumbnail file name.
        cacheThumbKey()?.let {
            return WebCacheString.filePath(it, thumbImageName)
        }
        return null
    }

    fun options(): OptionMap {
        // Keys whose source field is null are left out of the map rather than stored as null.
        val options = OptionMap()
        options["type"] = typeName

        // Mask, color and cache_key entries need the name as the cache key, so an item without a
        // name carries only type, flags and an optional color, ratio and feather.
        cacheSourceKey()?.let { key ->
            maskImageName?.let {
                options["mask_name"] = it
                options["mask_path"] = WebCacheString.filePath(key, it)
            }

            colorImageName?.let {
                options["color_name"] = it
                options["color_path"] = WebCacheString.filePath(key, it)
            }

            options["cache_key"] = key
        }

        defaultColor?.let {
            options["color"] = it
        }

        ratio?.let {
            options["default_ratio"] = it
        }

        // These enum and boolean entries are always written, so consumers can count on the keys
        // being present.
        options["resizable_type"] = resizableType
        options["blend_mode"] = blendMode

        options["premultiplied_alpha"] = premultipliedAlpha
        options["support_stroke"] = supportStroke
        options["support_shadow"] = supportShadow

        featherType?.let {
            options["feather_type"] = it
        }

        return options
    }

    override fun isUpdating(): Boolean {
        return mUpdating
    }

    override fun isUpdatingChecked(): Boolean {
        // PresetFrameGroup returns false here, but the item throws, so callers must not query this
        // on frame items.
        throw Exception("PresetFrameItem PresetItem isUpdatingChecked not implemented")
    }

    override fun isObtained(): Boolean {
        throw Exception("PresetFrameItem PresetItem isObtained not implemented")
    }

    fun debugLog() {
        // Prints every field to stdout; the premium line shows itemType as text.
        println("==============================================")
        println("name: " + name)
        println("typeName: " + typeName)
        println("maskImageName: " + maskImageName)
        println("colorImageName: " + colorImageName)
        println("thumbImageName: " + thumbImageName)
        println("sourceSubPath: " + sourceSubPath)
        println("thumbSubPath: " + thumbSubPath)
        println("blendMode: " + blendMode)
        println("premultipliedAlpha: " + premultipliedAlpha)
        println("supportStroke: " + supportStroke)
        println("supportShadow: " + supportShadow)
        println("defaultColor: " + defaultColor)
        println("colorType: " + colorType)
        println("featherType: " + featherType)
        println("resizableType: " + resizableType)
        println("ratio: " + ratio)
        println("premium: " + itemType.asString())
        println("==============================================")
    }
}
