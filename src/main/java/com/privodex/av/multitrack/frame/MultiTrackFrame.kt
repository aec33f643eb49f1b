/*
 * Models one frame layer of a multi-track project: its mask and color images, blend settings,
 * transforms, keyframe animations and optional stroke, shadow and feather, plus the markup it
 * writes and reads back. Parsing goes through initParsable. It flattens the parsed element tree
 * with parsableOptions, fills the fields, derives image paths from cacheKey, picks the subtype,
 * then calls loadImageToPath. Serialization runs through appendBeginTo, appendBasicTo,
 * appendExtraTo and appendEndTo, which emit the element names that parsableOptions consumes. Image
 * sizes come from ratio and the mask resource kind (nine-patch, SVG or fixed), and processOptions
 * turns the frame into a map that names a GL filter class.
 */
package com.privodex.av.multitrack.frame

import com.privodex.GlobalControl
import com.privodex.ag.geometry.AGRatio
import com.privodex.ag.geometry.AGSizeF
import com.privodex.av.multitrack.ObjectBase
import com.privodex.av.multitrack.data.Data
import com.privodex.gl.model.GLBlendMode
import com.privodex.lang.Log
import com.privodex.lang.OptionMap
import com.privodex.lang.ParsableInitMap
import com.privodex.lang.ParsableMap
import com.privodex.lang.transform.Transform3D
import com.privodex.lang.transform.Transform3DAnimation
import com.privodex.lang.transform.Transform3DAnimation.AnimationType
import com.privodex.lang.transform.Transform3DAnimation.InOutType
import com.privodex.lang.transform.Transform3DAnimationCreator
import com.privodex.support.web.WebCacheString
import com.privodex.ui.drawable.NinePatchType
import java.io.File

/**
 * size is lateinit, so after the no-argument constructor it stays unset until initParsable or a
 * caller assigns it, and reading it earlier throws UninitializedPropertyAccessException. The
 * default constructor leaves stroke, shadow and feather null, while the size and copy constructors
 * always create them.
 */
class MultiTrackFrame : ObjectBase, ParsableInitMap, Cloneable {

    // 프레임 타입
    var type: MultiTrackFrameType = MultiTrackFrameType.NONE

    // 프레임 서브 타입
    var subType: MultiTrackFrameSubType = MultiTrackFrameSubType.BASIC

    // 프레임 사이즈
    lateinit var size: AGSizeF

    // 컬러 or 블렌드 컬러 가로세로 비율
    var ratio: AGRatio = AGRatio.zero()

    // 컬러 or 블렌드 컬러 블랜드 모드
    var blendMode: GLBlendMode = GLBlendMode.NORMAL

    // 마스크 이미지의 반전 여부.
    var maskInvert: Boolean = false

    // 컬러 or 블렌드 컬러 색상 (이미지 사용 안 할 경우)
    var colorString: String? = null

    // 컬러 or 블렌드 컬러 색상 Hue (이미지 사용 안 할 경우)
    var hue: Double = 0.0

    // Stroke 지원 가능 여부
    var supportStroke: Boolean = false

    // Shadow 지원 가능 여부
    var supportShadow: Boolean = true

    // 전체(프레임) Opacity
    var opacity: Float = 1.0f

    // 전체 transform
    var strokeTransform3D: Transform3D = Transform3D.identity() // Stroke Transform 3D
        get() = stroke?.transform3D ?: Transform3D.identity()
        set(value) {
            // Reads come from stroke.transform3D, or identity when stroke is null. So this
            // property only carries a value while a stroke object exists, and a write reaches only
            // the stroke assigned at that moment.
            field = value
            stroke?.let {
                it.transform3D = value
            }
        }
    var shadowTransform3D: Transform3D = Transform3D.identity() // Shadow Transform 3D
        get() = shadow?.transform3D ?: Transform3D.identity()
        set(value) {
            // Same pass-through as strokeTransform3D, but for the shadow object: reads fall back
            // to identity when shadow is null.
            field = value
            shadow?.let {
                it.transform3D = value
            }
        }
    /**
     * Base transform of the whole frame. Keyframe animations are built relative to it, and
     * initParsable copies it into maskTransform3D whenever a transform element is parsed.
     */
    var transform3D: Transform3D = Transform3D.identity() // 전체 Transform 3D
    var maskTransform3D: Transform3D = Transform3D.identity() // Mask Transform 3D

    // 리사이징 적용 방법
    var resizingMode: NinePatchType = NinePatchType.TILE

    // 컬러(VFX) 이미지가 Premultiplied-alpha인 경우 true
    var premultipliedAlpha: Boolean = false

    // Stroke, Shadow 편집 중 여부
    var strokeEditing: Boolean = false
    var shadowEditing: Boolean = false

    // Frame Stroke & Shadow & Feather
    var stroke: MultiTrackFrameTransformStroke? = null
    var shadow: MultiTrackFrameTransformShadow? = null
    var feather: MultiTrackFrameFeather? = null

    // 프레임 식별자
    var identifier: Int = 0

    // 캐시 영역의 캐시키
    var cacheKey: String? = null

    // 마스크 이미지 리소스 이름 (png or svg)
    var maskImageName: String? = null

    // 컬러(VFX) 이미지 기본 리소스 이름
    var colorImageName: String? = null

    // 마스크 이미지 경로
    var maskImagePath: String? = null

    // 컬러 이미지 경로
    var colorImagePath: String? = null

    // Stroke 이미지 경로
    var strokeImagePath: String? = null

    // Shadow 이미지 경로
    var shadowImagePath: String? = null

    // keyframe animation
    var keyFrames: MutableList<Transform3DAnimation>? = null

    // 캐시 이미지 갱신 여부
    var cacheImageRefresh: Boolean = false

    // 현재 오버레이 선택 여부
    var overlayEnabled: Boolean = false

    /********************************** Constructor ***********************************/

    // Default
    constructor(): super()

    // Size Only
    constructor(size: AGSizeF): this() {
        // Unlike the default constructor, this one gives the frame default stroke, shadow and
        // feather objects, so hasStroke and hasShadow return true right away.
        this.size = size

        stroke = MultiTrackFrameTransformStroke()
        shadow = MultiTrackFrameTransformShadow()
        feather = MultiTrackFrameFeather()
    }

    // Copy
    constructor(trackFrame: MultiTrackFrame): this() {
        // size is shared by reference with the source, while ratio and both transforms get fresh
        // instances. strokeEditing, shadowEditing and cacheImageRefresh are not copied and keep
        // their defaults.
        identifier = trackFrame.identifier
        type = trackFrame.type
        subType = trackFrame.subType
        size = trackFrame.size
        ratio = AGRatio(trackFrame.ratio.horizontal, trackFrame.ratio.vertical)
        trackFrame.cacheKey?.let {
            cacheKey = it
        }
        maskImageName = trackFrame.maskImageName
        colorImageName = trackFrame.colorImageName
        maskImagePath = trackFrame.maskImagePath
        colorImagePath = trackFrame.colorImagePath
        strokeImagePath = trackFrame.strokeImagePath
        shadowImagePath = trackFrame.shadowImagePath
        blendMode = trackFrame.blendMode
        // Copied so that edits to this frame's transform do not move the source frame. The
        // keyframes below are rebuilt against this copy, not the source transform.
        transform3D = Transform3D(trackFrame.transform3D)
        maskTransform3D = Transform3D(trackFrame.maskTransform3D)
        premultipliedAlpha = trackFrame.premultipliedAlpha
        supportStroke = trackFrame.supportStroke
        supportShadow = trackFrame.supportShadow
        resizingMode = trackFrame.resizingMode

        // 키프레임은 복사된 transform3D 기준으로 다시 생성
        trackFrame.keyFrames?.let { frames ->
            val frameList = mutableListOf<Transform3DAnimation>()
            for (keyFrame in frames) {
                // Each source keyframe is turned into an option map and rebuilt on the new
                // transform. Null results are dropped, and if every one is dropped keyFrames stays
                // null rather than becoming an empty list.
                val animation = Transform3DAnimationCreator.transform3DAnimation(transform3D, keyFrame.descriptionOptionMap())

                animation?.let {
                    frameList.add(it)
                }
            }
            if (frameList.isNotEmpty()) {
                keyFrames = frameList
            }
        }

        hue = trackFrame.hue
        colorString = trackFrame.colorString
        opacity = trackFrame.opacity

        // When the source lacks a stroke, shadow or feather, a default one is created instead, so
        // a copy never has any of the three as null.
        trackFrame.stroke?.let {
            stroke = MultiTrackFrameTransformStroke(it)
        } ?: kotlin.run {
            stroke = MultiTrackFrameTransformStroke()
        }

        trackFrame.shadow?.let {
            shadow = MultiTrackFrameTransformShadow(it)
        } ?: kotlin.run {
            shadow = MultiTrackFrameTransformShadow()
        }

        trackFrame.feather?.let {
            feather = MultiTrackFrameFeather(it)
        } ?: kotlin.run {
            feather = MultiTrackFrameFeather()
        }

        overlayEnabled = trackFrame.overlayEnabled

        maskInvert = trackFrame.maskInvert
    }

    // Parse Options
    constructor(dataOption: OptionMap): this() {
        // Builds the frame from a parsed element tree. initParsable resets paths and transforms
        // first, so only values present in the map survive.
        val map = ParsableMap.getMap(dataOption)
        initParsable(map)
    }


    /********************************* Static & Class *********************************/

    companion object {
        // 가로세로 비율이 21:9 (세로는 9:21) 제한 비율을 넘는지 확인
        fun checkLimitRatio(ratio: AGRatio): Boolean {
            // Square ratios never exceed the limit. For example, 32:9 gives 3.56 against 21/9 ≈
            // 2.33, so the result is true, while 16:9 gives 1.78, so it is false. A zero side in a
            // non-square ratio divides by zero in Double, which yields Infinity and so counts as
            // over the limit.
            if (ratio.horizontal == ratio.vertical) return false

            val limitRatio = limitRatio(ratio)
            var currentRatio: Double? = null
            var limitFullRatio: Double? = null

            // 세로 비율일 경우
            if (ratio.vertical > ratio.horizontal) {
                currentRatio = (ratio.vertical.toDouble() / ratio.horizontal)
                limitFullRatio = limitRatio.vertical.toDouble() / limitRatio.horizontal
            }

            // 가로 비율일 경우
            else {
                currentRatio = (ratio.horizontal.toDouble() / ratio.vertical)
                limitFullRatio = limitRatio.horizontal.toDouble() / limitRatio.vertical
            }

            return currentRatio > limitFullRatio
        }

        /**
         * Portrait ratios get 9:21; every other ratio, including square, gets 21:9, so the
         * comparison in checkLimitRatio always uses the long side over the short side.
         */
        fun limitRatio(ratio: AGRatio): AGRatio {
            if (ratio.vertical > ratio.horizontal) {
                return AGRatio(9, 21)
            }
            return AGRatio(21, 9)
        }
    }


    /************************************ Override ************************************/
    // region Override

    // Clone
    public override fun clone(): Any {
        // Delegates to the copy constructor, so the clone gets its own transforms, keyframes,
        // stroke, shadow and feather but shares the size instance.
        return MultiTrackFrame(this)
    }

    // Basic Info
    override fun appendBasicTo(data: Data) {

        // 마스크
        maskImageName?.let {
            // The attribute names here match the keys initParsable reads after parsableOptions
            // merges mask_data attributes into the top-level map. resizable_type is written only
            // for nine-patch masks.
            var string = "<mask_data mask_name='${it}' overlay_enabled='$overlayEnabled' support_stroke='$supportStroke' support_shadow='$supportShadow' mask_invert='$maskInvert' "
            if (isNinePatchResource()) {
                string += "resizable_type='${resizingMode.asInt()}' "
            }
            string += "/>"
            data.appendTabString(string)
        }

        // 컬러(VFX, 9 Patch) or 블랜드 컬러
        colorImageName?.let {
            // The color attribute is added only when colorString is set. On reading, it is stored
            // back into colorString under the key color.
            var string = "<color_data color_name='${it}' blend_mode='${blendMode.asInt()}' premultiplied_alpha='$premultipliedAlpha' hue='$hue' "
            colorString?.let {
                string += "color='$it' "
            }
            string += "/>"
            data.appendTabString(string)
        }

        // 전체 트렌스폼
        data.appendTabString("<transform ${transform3D.toParsableString()} />")

        // 마스크 트렌스폼
        data.appendTabString("<mask_transform ${maskTransform3D.toParsableString()} />")

        // 키프레임 에니메이션
        keyFrames?.let {
            // The key_frames element is written whenever keyFrames is non-null, even when the list
            // is empty, in which case only the open and close tags appear. The tab shift indents
            // children by one level and must be undone before the closing tag.
            data.appendTabString("<key_frames>")
            if (it.size > 0) {
                data.appendTabCountShift(+1)
                for (keyFrame in it) {
                    data.appendTabString("<key_frame ${keyFrame.parsableDescription()} />")
                }
                data.appendTabCountShift(-1)
            }
            data.appendTabString("</key_frames>")
        }
    }

    // Begin
    override fun appendBeginTo(data: Data) {
        // sub_type is written out, but initParsable does not read it. On parse, subType is derived
        // from colorImagePath and blendMode instead.
        val type = type.toString()
        val subType = subType.toString()
        val sizeString = size.toString()
        val ratioString = ratio.toString()

        var string = "<frame id='$identifier' type='$type' sub_type='$subType' size='$sizeString' ratio='$ratioString' opacity='$opacity' "
        cacheKey?.let {
            string += "cache_key='$it' "
        }
        string += ">"
        data.appendTabString(string)
    }

    // End
    override fun appendEndTo(data: Data) {
        data.appendTabString("</frame>")
    }

    // Extra Info
    override fun appendExtraEnabled(): Boolean {
        return true
    }
    /**
     * parsableOptions reads these back from the feather, stroke and shadow children of an element
     * named extra.
     */
    override fun appendExtraTo(data: Data) {

        // 블러
        feather?.let {
            data.appendTabString("${it.parsableDescription()}")
        }

        // 외곽선
        stroke?.let {
            it.appendTo(data)
        }

        // 그림자
        shadow?.let {
            it.appendTo(data)
        }
    }

    // endregion
    /************************************** Public ************************************/
    // region Public

    fun beginShadowEditing() {
        shadowEditing = true
    }

    fun beginStrokeEditing() {
        strokeEditing = true
    }

    /**
     * Assignments share the other frame's stroke, shadow and transform instances rather than
     * copying them, so later edits show in both frames. stroke and shadow are assigned first so
     * the transform setters below write into the newly shared objects.
     */
    fun changeValues(frame: MultiTrackFrame) {
        stroke = frame.stroke
        shadow = frame.shadow
        transform3D = frame.transform3D
        maskTransform3D = frame.maskTransform3D
        strokeTransform3D = frame.strokeTransform3D
        shadowTransform3D = frame.shadowTransform3D

        // Stroke and shadow image paths are reloaded for the new values, and the refresh flag is
        // set so cached images get rebuilt.
        if (hasStroke()) {
            strokeImagePath = loadCacheStrokeImage()
        }

        if (hasShadow()) {
            shadowImagePath = loadCacheShadowImage()
        }

        forceCacheImageRefresh()
    }

    /**
     * Uses the part before the first dot. For example, a color name of glow.9.png with ratio 16:9
     * gives glow_16_9.png.
     */
    fun colorImageName(ratio: AGRatio): String? {
        colorImageName?.split(".")?.let {
            return ninePatchImageName(it[0], ratio)
        }
        return null
    }

    // 컬러(VFX) 9패치 이미지 경로 (cacheKey + colorName/.png)
    fun colorNinePatchImagePath(ratio: AGRatio): String? {
        // The null checks make the later !! on cacheKey safe, and a non-null colorImageName
        // guarantees colorImageName(ratio) is non-null.
        if (colorImageName == null || cacheKey == null) return null
        return WebCacheString.filePath(cacheKey!!, colorImageName(ratio))
    }

    /**
     * Returns the content entry only when it is an OptionMap; any other type or a missing key
     * gives null.
     */
    fun contentElement(options: OptionMap): OptionMap? {
        val map = options.get("content")
        map?.let {
            return map as? OptionMap
        }
        return null
    }

    /**
     * Compares the frame's aspect with the image's aspect to pick an axis. For example, size
     * 1920x1080 (1.78) against a 960x960 image (1.0) takes the height branch: 1080 / 960 = 1.125.
     */
    fun contentScale(): Float {
        val dataRatio = size.width / size.height
        val contentRatio = imageSize().width / imageSize().height

        val w: Float
        val h: Float

        if (dataRatio < contentRatio) {
            w = size.width
            h = imageSize().width
        } else {
            w = size.height
            h = imageSize().height
        }

        return w / h
    }

    // 지정된 디렉토리 생성
    fun createDirectory() {
        // File.mkdir creates only the last path segment, so the temp directory's parent must
        // already exist; failure is logged, not thrown.
        val dirPath: String = dirPath()
        val dir = File(dirPath)
        if (!dir.exists()) {
            if (!dir.mkdir()) {
                Log.a("ERROR: CREATE DIR: $dirPath")
            }
        }
    }

    // 프레임 기본 마스크 사이즈
    fun defaultMaskSize(): AGSizeF {
        // Size reported for fixed masks that are neither nine-patch nor SVG; imageSize returns
        // this for them.
        return AGSizeF()
    }

    // 프레임 임시 디렉토리 경로
    fun dirPath(): String {
        // Both stroke and shadow cache images go under this directory via filePath.
        return "${GlobalControl.getTempPath()}/frame"
    }

    fun endShadowEditing() {
        shadowEditing = false
    }

    fun endStrokeEditing() {
        strokeEditing = false
    }

    fun extraElement(options: OptionMap): OptionMap? {
        var extraMap: OptionMap? = null

        // Walks root[0].child and keeps the element named extra, with the last match winning; with
        // no root entry it returns null. The casts throw if root or child have a different shape.
        if (options.get("root") != null) {
            // root 접근
            val rootOption = options.get("root") as List<OptionMap>
            val rootMap = rootOption.get(0)

            // root 엘리먼트의 접근
            val dataOption = rootMap.get("child") as List<OptionMap>
            dataOption.let {
                for (map in it) {
                    val optionName = map.get("name") as String

                    when (optionName) {
                        "extra" -> extraMap = map
                    }
                }
            }
        }

        return extraMap
    }

    /**
     * Joins a bare name onto dirPath, for example dirPath() + "/shadow_3.png".
     */
    fun filePath(name: String): String {
        return "${dirPath()}/${name}"
    }

    /**
     * Set by every image-loading path; resetCacheImageRefresh clears it once the cached images are
     * rebuilt.
     */
    fun forceCacheImageRefresh() {
        cacheImageRefresh = true
    }

    /**
     * Checks the resolved path, not maskImageName, so a named mask without a cache key counts as
     * having no mask image here.
     */
    fun hasMaskImage(): Boolean {
        return (maskImagePath != null)
    }

    fun hasShadow(): Boolean {
        return (shadow != null)
    }

    fun hasStroke(): Boolean {
        return (stroke != null)
    }

    // 리소스 마스크의 이미지사이즈
    fun imageSize(): AGSizeF {
        // 마스크 이미지가 있는 경우
        return if (hasMaskImage()) {
            // 9patch 의 경우
            if (isNinePatchResource()) {
                // 원본 비율인 경우
                if (isOriginalRatio()) {
                    // When ratio matches the size's own sides, the size's integer width and height
                    // are used as the ratio, so, for example, a 1920x1080 frame gives 960x540.
                    imageSize(AGRatio(size.widthInt(), size.heightInt()))
                }
                // 원본 비율과 다른 경우
                else {
                    imageSize(ratio)
                }
            }
            // SVG 의 경우
            else if (isSVGResource()) {
                // 아직 유효한 사이즈가 지정되지 않은 경우
                if (ratio.isInValid()) {
                    // SVG sizes put 960 on the long side without rounding, unlike
                    // imageSize(ratio). For example, 16:9 gives 960x540 and 3:4 gives 720x960.
                    AGSizeF(960f, 960f)
                }
                // 사이즈가 유효한 경우
                else {
                    if (ratio.horizontal > ratio.vertical) {
                        AGSizeF(960f, 960f * ratio.vertical / ratio.horizontal)
                    } else {
                        AGSizeF(960f * ratio.horizontal / ratio.vertical, 960f)
                    }
                }
            }
            // 고정 이미지
            else {
                // Fixed resources ignore ratio entirely.
                defaultMaskSize()
            }
        }
        // 마스크 이미지가 없는 경우
        else {
            // Without a mask image, the size depends only on ratio.
            imageSize(ratio)
        }
    }

    // ratio 로 프레임 이미지 사이즈를 계산
    fun imageSize(ratio: AGRatio): AGSizeF {
        // Invalid ratios fall back to a 960 square. Otherwise the long side is 960 and the short
        // side is rounded: 21:9 gives 9*960/21 = 411.43, rounded to 960x411, and 4:5 gives
        // 768x960.
        if (ratio.isInValid()) {
            return AGSizeF(960f, 960f)
        }

        // 커질 수 있는 최대 사이즈
        val maxWidth = 960f

        if (ratio.horizontal > ratio.vertical) {
            val h = ratio.vertical * maxWidth / ratio.horizontal
            return AGSizeF(maxWidth, Math.rint(h.toDouble()).toFloat())
        }

        val w = ratio.horizontal * maxWidth / ratio.vertical
        return AGSizeF(Math.rint(w.toDouble()).toFloat(), maxWidth)
    }

    // Parse Initialize
    override fun initParsable(parsableMap: ParsableMap) {

        // 초기화
        maskImageName = null
        // Names, paths and transforms are cleared so values from a previous parse do not leak in.
        // keyFrames, stroke, shadow, feather and scalar settings are not reset here.
        colorImageName = null
        maskImagePath = null
        colorImagePath = null
        strokeImagePath = null
        shadowImagePath = null

        transform3D = Transform3D.identity()
        maskTransform3D = Transform3D.identity()
        // size gets a value before any key is read, so the lateinit is always initialized after
        // parsing even without a size key.
        size = defaultSize()

        // Flattened map: frame, mask_data and color_data attributes at the top level, and
        // transform, mask_transform, stroke_data, shadow_data, feather_data and keyframes nested.
        var rootDataOption = parsableOptions(parsableMap)

        // A non-numeric id string makes toInt throw NumberFormatException; a non-String value is
        // ignored.
        if (rootDataOption.containsKey("id")) {
            (rootDataOption.get("id") as? String)?.let { identifier = it.toInt() }
        }
        if (rootDataOption.containsKey("type")) {
            (rootDataOption.get("type") as? String)?.let { type = MultiTrackFrameType.init(it) }
        }
        // Accepts either an AGSizeF or a string. If fromString yields null, the !! throws.
        if (rootDataOption.containsKey("size")) {
            rootDataOption.get("size")?.let {
                if (it is AGSizeF) size = it
                else if (it is String) size = AGSizeF.fromString(it)!!
            }
        }
        if (rootDataOption.containsKey("ratio")) {
            rootDataOption.get("ratio")?.let {
                if (it is AGRatio) ratio = it
                else if (it is String) ratio = AGRatio(it)
            }
        }
        // Only String and Float are read. A Double or Int value is ignored, and opacity keeps its
        // current value.
        if (rootDataOption.containsKey("opacity")) {
            rootDataOption.get("opacity")?.let {
                if (it is String) opacity = it.toFloat()
                else if (it is Float) opacity = it
            }
        }
        if (rootDataOption.containsKey("cache_key")) {
            (rootDataOption.get("cache_key") as? String)?.let { cacheKey = it }
        }

        if (rootDataOption.containsKey("mask_name")) {
            (rootDataOption.get("mask_name") as? String)?.let { maskImageName = it }
        }
        // There is no null guard here: a null value or any type other than Boolean or String
        // resets maskInvert to false.
        if (rootDataOption.containsKey("mask_invert")) {
            rootDataOption.get("mask_invert").let {
                if (it is Boolean) maskInvert = it
                else if (it is String) maskInvert = it.toBoolean()
                else maskInvert = false
            }
        }
        if (rootDataOption.containsKey("color_name")) {
            (rootDataOption.get("color_name") as? String)?.let { colorImageName = it }
        }
        if (rootDataOption.containsKey("mask_path")) {
            (rootDataOption.get("mask_path") as? String)?.let { maskImagePath = it }
        }
        if (rootDataOption.containsKey("color_path")) {
            (rootDataOption.get("color_path") as? String)?.let { colorImagePath = it }
        }
        if (rootDataOption.containsKey("stroke_path")) {
            (rootDataOption.get("stroke_path") as? String)?.let { strokeImagePath = it }
        }
        if (rootDataOption.containsKey("shadow_path")) {
            (rootDataOption.get("shadow_path") as? String)?.let { shadowImagePath = it }
        }
        // An Int or a numeric string is accepted here. Any other value is ignored and the current
        // mode is kept.
        if (rootDataOption.containsKey("blend_mode")) {
            rootDataOption.get("blend_mode")?.let {
                if (it is Int) blendMode = GLBlendMode.fromInt(it)
                else if (it is String) it.toIntOrNull()?.let { mode -> blendMode = GLBlendMode.fromInt(mode) }
            }
        }
        if (rootDataOption.containsKey("color")) { // VFX, 블렌드 컬러 스트링
            (rootDataOption.get("color") as? String)?.let { colorString = it }
        }
        // hue accepts a String or a Float; other numeric types such as Double are ignored.
        if (rootDataOption.containsKey("hue")) {
            rootDataOption.get("hue")?.let {
                if (it is String) hue = it.toDouble()
                else if (it is Float) hue = it.toDouble()
            }
        }
        if (rootDataOption.containsKey("premultiplied_alpha")) {
            rootDataOption.get("premultiplied_alpha")?.let {
                if (it is Boolean) premultipliedAlpha = it
                else if (it is String) premultipliedAlpha = it.toBoolean()
            }
        }
        if (rootDataOption.containsKey("support_stroke")) {
            rootDataOption.get("support_stroke")?.let {
                if (it is Boolean) supportStroke = it
                else if (it is String) supportStroke = it.toBoolean()
            }
        }
        if (rootDataOption.containsKey("support_shadow")) {
            rootDataOption.get("support_shadow")?.let {
                if (it is Boolean) supportShadow = it
                else if (it is String) supportShadow = it.toBoolean()
            }
        }
        // Accepts an enum value, an Int or a String. Other types leave the current resizing mode
        // in place.
        if (rootDataOption.containsKey("resizable_type")) {
            rootDataOption.get("resizable_type")?.let {
                if (it is NinePatchType) resizingMode = it
                else if (it is Int) resizingMode = NinePatchType.init(it)
                else if (it is String) resizingMode = NinePatchType.init(it)
            }
        }

        // feather 요소
        if (rootDataOption.containsKey("feather_type")) {
            (rootDataOption.get("feather_type") as? String)?.let {
                // A flat feather_type creates a default feather when none exists yet, so a later
                // feather_data key replaces it wholesale.
                if (feather == null) feather = MultiTrackFrameFeather()
                feather?.type = MultiTrackFrameFeatherType.fromString(it)
            }
        }
        // Only a Float is accepted; a string strength is ignored by the safe cast.
        if (rootDataOption.containsKey("feather_strength")) {
            (rootDataOption.get("feather_strength") as? Float)?.let {
                if (feather == null) feather = MultiTrackFrameFeather()
                feather?.strength = it
            }
        }

        // 전체
        if (rootDataOption.containsKey("transform")) {
            rootDataOption.get("transform")?.let {
                if (it is Transform3D) transform3D = it
                else if (it is ParsableMap) transform3D = Transform3D(it)
            }
            // The mask transform starts as a copy of the whole transform. This must run before the
            // mask_transform key is read, which then overrides it when present.
            maskTransform3D = Transform3D(transform3D)
        }
        // 마스크
        if (rootDataOption.containsKey("mask_transform")) {
            rootDataOption.get("mask_transform")?.let {
                if (it is Transform3D) maskTransform3D = it
                else if (it is ParsableMap) maskTransform3D = Transform3D(it)
            }
        }
        // Parsed after transform so each animation is built on the frame's parsed transform. New
        // keyframes are appended to any existing list, which initParsable does not clear.
        if (rootDataOption.containsKey("keyframes")) {
            (rootDataOption.get("keyframes") as? List<*>)?.let {
                if (keyFrames == null) {
                    keyFrames = mutableListOf()
                }

                @Suppress("UNCHECKED_CAST")
                it as List<OptionMap>
                for (map in it) {
                    val optionMap = map.get("attr") as? OptionMap
                    optionMap?.let { map ->
                        animation(map)?.let { animation ->
                            keyFrames?.let {
                                it.add(animation)
                            }
                        }
                    }
                }
            }
        }
        // A stroke_data or shadow_data map replaces the existing object entirely rather than
        // merging into it.
        if (rootDataOption.containsKey("stroke_data")) {
            (rootDataOption.get("stroke_data") as? OptionMap)?.let {
                stroke = MultiTrackFrameTransformStroke(it)
            }
        }
        if (rootDataOption.containsKey("shadow_data")) {
            (rootDataOption.get("shadow_data") as? OptionMap)?.let {
                shadow = MultiTrackFrameTransformShadow(it)
            }
        }
        // feather
        if (rootDataOption.containsKey("feather_data")) {
            (rootDataOption.get("feather_data") as? OptionMap)?.let {
                feather = MultiTrackFrameFeather(it)
            }
        }

        // cacheKey 를 확인하여 절대경로 생성
        cacheKey?.let { key ->
            if (maskImagePath == null) {
                // Paths given explicitly take precedence; only missing mask and color paths are
                // derived from cacheKey and the resource name.
                maskImageName?.let {
                    maskImagePath = WebCacheString.filePath(key, it)
                }
            }

            if (colorImagePath == null) {
                colorImageName?.let {
                    colorImagePath = WebCacheString.filePath(key, it)
                }
            }
        }

        // Color 요소, subType 지정
        colorImagePath?.let {
            // Any color image path makes the frame COLOR, upgraded to COLOR_BLEND for non-NORMAL
            // blend modes. Without a color path, subType keeps its prior value.
            subType = MultiTrackFrameSubType.COLOR

            // 블렌드 모드가 NORMAL 이 아니면 COLOR_BLEND
            if (blendMode != GLBlendMode.NORMAL) {
                subType = MultiTrackFrameSubType.COLOR_BLEND
            }
        }

        // Image paths are loaded only when the input map had any keys.
        if (!isEmptyOptions(parsableMap)) {
            // 이미지 처리
            loadImageToPath()
        }
    }

    fun isEmptyOptions(options: OptionMap): Boolean {
        // ParsableMap is passed here as an OptionMap, and emptiness means no top-level keys at
        // all.
        return options.keys.size <= 0
    }

    // 9패치, SVG 가 아닌 고정 리소스인지
    fun isFixedResource(): Boolean {
        // True whenever the mask name is null or has neither a 9 segment nor svg in it.
        if (!isNinePatchResource() && !isSVGResource()) return true
        return false
    }

    fun isMaskType(): Boolean {
        return type.isMask()
    }

    // 마스크 이미지 이름을 '.' 으로 나눈 부분 중 "9" 가 있으면 9패치
    fun isNinePatchResource(): Boolean {
        // Splits on dots and looks for a segment equal to 9. For example, heart.9.png gives heart,
        // 9 and png, so the result is true, while heart9.png is false.
        maskImageName?.split(".")?.let {
            for (name in it) {
                if (name == "9") return true
            }
        }
        return false
    }

    // 캐시키 존재 여부
    fun isNone(): Boolean {
        // Frames without a cache key are treated as having no resource.
        return cacheKey == null
    }

    // ratio 가 원본 사이즈의 가로세로 값과 같은지 여부
    fun isOriginalRatio(): Boolean {
        // Each ratio value must equal one of the size's integer sides, so a 1920x1080 frame
        // matches both 1920:1080 and 1080:1920.
        return (ratio.horizontal == size.widthInt() || ratio.horizontal == size.heightInt())
                    && (ratio.vertical == size.widthInt() || ratio.vertical == size.heightInt())
    }

    fun isSVGResource(): Boolean {
        maskImageName?.let {
            // The check is a substring test, so svg anywhere in the name counts, not only as the
            // extension.
            return it.contains("svg")
        }
        return false
    }

    fun isShadowEditing(): Boolean {
        return shadowEditing
    }

    // 표준 비율 중 하나에 해당하는지
    fun isStandardRatio(): Boolean {
        // Exact match on both values against standardRatios, so 32:18 does not match 16:9.
        for (obj in standardRatios()) {
            obj.let {
                if (ratio.horizontal == it.horizontal && ratio.vertical == it.vertical) {
                    return true
                }
            }
        }
        return false
    }

    fun isStrokeEditing(): Boolean {
        return strokeEditing
    }

    fun keyFrameAnimation(type: InOutType): Transform3DAnimation? {
        // Returns the first keyframe with the requested in/out type, or null if keyFrames is null
        // or has none.
        keyFrames?.let { it ->
            for (keyFrame in it) {
                if (keyFrame.inOutType == type) {
                    return keyFrame
                }
            }
        }
        return null
    }

    // 리소스 타입에 따라 컬러, 마스크, Stroke, Shadow 이미지 경로 로드
    @JvmOverloads
    fun loadImageToPath(reset: Boolean = false, ignoringFixed: Boolean = true) {
        // 사전 준비
        if (!ignoringFixed || ignoringFixed && !isFixedResource()) {
            // With the defaults nothing is cleared. With reset, paths are cleared unless
            // ignoringFixed is set and the resource is fixed.
            if (reset) {
                colorImagePath = null
                maskImagePath = null
            }
        }

        // 9patch
        if (isNinePatchResource()) {
            // Nine-patch resources load both color and mask paths for the current ratio.
            colorImagePath = loadCacheColorImagePath(ratio)
            maskImagePath = loadCacheMaskImagePath(ratio)

        }

        // vector, color
        else if (isSVGResource()) {
            maskImageName?.let {
                // The SVG mask path is loaded only when a cache file path can be formed from
                // cacheKey and the mask name.
                if (WebCacheString.filePath(cacheKey, it) != null ) {
                    maskImagePath = loadCacheMaskBasicImage()
                }
            }
        }

        // WEB 리소스 객체 중 Stroke 유무
        if (hasStroke()) {
            // Stroke and shadow paths load whenever those objects exist, whatever the resource
            // kind.
            strokeImagePath = loadCacheStrokeImage()
        }

        // WEB 리소스 객체 중 Shadow 유무
        if (hasShadow()) {
            shadowImagePath = loadCacheShadowImage()
        }

        // The refresh flag is always set at the end, even when no path changed.
        forceCacheImageRefresh()
    }

    // 기본이미지 추출 후 마스크 이미지 이름
    // 예: 1.svg > 1.png
    fun maskBasicImageName(): String? {
        maskImageName?.split(".")?.let {
            // Keeps only the first segment, so star.9.png also becomes star.png.
            return "${it.first()}.png"
        }
        return null
    }

    // 기본이미지 추출 후 마스크 전체경로 (cacheKey + maskName/.png)
    fun maskBasicImagePath(): String? {
        // The null checks make the !! on cacheKey safe; the basic name is the first name segment
        // with .png.
        if (maskImageName == null || cacheKey == null) return null
        maskBasicImageName()?.let {
            return WebCacheString.filePath(cacheKey!!, it)
        }
        return null
    }

    // 9패치 이미지 이름 / 이름 뒤에 가로세로(+ .png) 붙이기
    fun maskImageName(ratio: AGRatio): String? {
        // For example, mask name frame.9.png with ratio 4:3 gives frame_4_3.png.
        maskImageName?.split(".")?.let {
            return ninePatchImageName(name = it[0], ratio)
        }
        return null
    }

    // 9패치 이미지 전체경로 maskName/.png
    fun maskNinePatchImagePath(ratio: AGRatio): String? {
        if (maskImageName == null || cacheKey == null) return null
        return WebCacheString.filePath(cacheKey!!, maskImageName(ratio))
    }

    // Shadow 이미지
    fun maskShadowImagePath(): String {
        // Resolves under the temp frame directory, not the web cache.
        return filePath(shadowImageName())
    }

    // Stroke 이미지
    fun maskStrokeImagePath(): String {
        return filePath(strokeImageName())
    }

    /**
     * Format is name_horizontal_vertical.png, for example border with 1:1 gives border_1_1.png.
     */
    fun ninePatchImageName(name: String, ratio: AGRatio): String {
        return "${name}_${ratio.horizontal}_${ratio.vertical}.png"
    }

    // 용도에 따른 클래스 이름
    fun processClassName(): String {
        // MASK, BASIC and any other subtypes without their own branch fall through to the basic
        // frame buffer class.
        if (subType == MultiTrackFrameSubType.COLOR) {
            return "GLFilterColorFrameBuffer"
        } else if (subType == MultiTrackFrameSubType.COLOR_BLEND) {
            return "GLFilterColorBlendFrameBuffer"
        } else if (subType == MultiTrackFrameSubType.ALPHA_COLOR) {
            return "GLFilterAlphaColorFrameBuffer"
        }
        return "GLFilterBasicFrameBuffer"
    }

    // 용도별 옵션
    fun processOptions(): OptionMap {
        // The transforms are put by reference, so the returned map reflects later edits to the
        // frame's transforms.
        val options = OptionMap()

        // category
        val className = processClassName()

        options.put("category", "FrameMask")
        options.put("class", className)

        // texture transform(전체)
        options.put("texture_transform", transform3D)

        // 컬러이미지
        colorImagePath?.let {
            options.put("color_image_path", it)
        }

        // Source(마스크) 이미지
        maskImagePath?.let {
            options.put("mask_image_path", it)
        }

        // Mask 이미지 역전 여부
        options.put("mask_invert", maskInvert)

        // Mask(마스크) transform(전체)
        options.put("mask_transform", maskTransform3D)

        // stroke 가 있으면
        stroke?.let {
            // Stroke and shadow keys are added only when those objects exist; stroke_pattern_name
            // is added only when a pattern is named.
            options.put("stroke_line_width", it.lineWidth)
            options.put("stroke_color", it.color)
            options.put("stroke_type", it.type)
            options.put("stroke_degree", it.degree)
            options.put("stroke_transform", it.transform3D)

            it.patternName?.let { patternName ->
                options.put("stroke_pattern_name", patternName)
            }
        }

        // shadow 가 있으면
        shadow?.let {
            options.put("shadow_distance", it.distance)
            options.put("shadow_color", it.color)
            options.put("shadow_type", it.type)
            options.put("shadow_transform", it.transform3D)
        }

        // feather 가 있으면 추가
        feather?.let {
            options.put("feather_strength", it.strength)
        }

        colorString?.let {
            options.put("color", it)
        }

        // Blend mode and premultiplied alpha are always present, while the color image, mask image
        // and color entries depend on their values being set.
        options.put("blend_mode", blendMode.asInt())
        options.put("premultiplied_alpha", premultipliedAlpha)

        return options
    }

    // 캐시 이미지 생성
    fun refreshCacheImage() {
        // 마스크 이미지 (MASK 서브타입)
        if (subType == MultiTrackFrameSubType.MASK) {
            // The path is updated only if storing succeeds; otherwise maskImagePath keeps its
            // previous value.
            if (storeCacheBasicMaskImage()) {
                maskImagePath = maskBasicImagePath()
            }
        }

        // WEB 리소스 객체 중 Stroke 유무
        stroke?.let {
            // 사용 시
            if (it.enabled) {
                // On a failed store the old stroke path is kept.
                if (storeCacheStrokeImage()) {
                    strokeImagePath = maskStrokeImagePath()
                }
            }
            // 사용 안할 경우
            else {
                // A disabled stroke clears its path so no stale image is used.
                strokeImagePath = null
            }
        }

        // WEB 리소스 객체 중 Shadow 유무
        shadow?.let {
            // 사용 시
            if (it.enabled) {
                if (storeCacheShadowImage()) {
                    shadowImagePath = maskShadowImagePath()
                }
            }
            // 사용 안할 경우
            else {
                shadowImagePath = null
            }
        }

        // Set even when nothing was stored, so consumers recheck the cached images.
        forceCacheImageRefresh()
    }

    // keyframe animation refresh
    fun refreshKeyFrameAnimation(animation: Transform3DAnimation) {
        refreshKeyFrameAnimation(animation, transform3D)
    }

    // 애니메이션 타입에 따라 키프레임 시작/종료 트랜스폼 재설정
    fun refreshKeyFrameAnimation(animation: Transform3DAnimation, transform: Transform3D) {
        // Starts from the transform the animation computes for the base, then adjusts vertical
        // moves and spins before writing the pair back.
        val animationType = animation.animationType
        val inOutType = animation.inOutType

        val animationTransform = animation.getAnimationTransform(transform, inOutType)
        if (animationType == AnimationType.TO_BOTTOM || animationType == AnimationType.TO_TOP) {
            // Vertical moves keep the base y and offset it by exactly one unit. For example, base
            // y 0.2 gives -0.8 for TO_BOTTOM IN or TO_TOP OUT, and 1.2 for the other two cases.
            animationTransform.translate.y = transform.translate.y
            // in - to bottom, out - to top
            if ((animationType == AnimationType.TO_BOTTOM && inOutType == InOutType.IN) ||
                (animationType == AnimationType.TO_TOP && inOutType == InOutType.OUT)) {
                animationTransform.translate.y = animationTransform.translate.y - 1
            }
            // in - to top, out - to bottom
            else {
                animationTransform.translate.y = animationTransform.translate.y + 1
            }
        }
        // spin left
        else if (animationType == AnimationType.SPIN_LEFT || animationType == AnimationType.SPIN_RIGHT) {
            // Spin animations negate the angle component a.
            animationTransform.angle.a = animationTransform.angle.a * -1
        }

        // IN passes the offset transform first and the base second; OUT reverses the pair, so the
        // base always sits at the end opposite to the offset.
        if (inOutType == InOutType.IN) {
            animation.setTransform3D(animationTransform, transform)
        } else {
            animation.setTransform3D(transform, animationTransform)
        }
    }

    fun refreshKeyFrameAnimations() {
        refreshKeyFrameAnimations(transform3D)
    }

    /**
     * Each keyframe is refreshed against the same transform, typically after the frame's
     * transform3D changes.
     */
    fun refreshKeyFrameAnimations(transform: Transform3D) {
        keyFrames?.let { it ->
            for (keyFrame in it) {
                refreshKeyFrameAnimation(keyFrame, transform)
            }
        }
    }

    // 캐시 이미지 갱신 여부 클리어
    fun resetCacheImageRefresh() {
        cacheImageRefresh = false
    }

    fun resetKeyFrameAnimation() {
        // Clearing to null, not to an empty list, also removes the key_frames element from
        // appendBasicTo output.
        keyFrames = null
    }

    // Stroke, Shadow, Feather 초기화
    fun resetStrokeAndShadow() {
        // Replaces all three with fresh defaults; image paths are left as they were.
        stroke = MultiTrackFrameTransformStroke()
        shadow = MultiTrackFrameTransformShadow()
        feather = MultiTrackFrameFeather()
    }

    // Stroke, Shadow 이미지 경로 클리어
    fun resetStrokeAndShadowImagePath() {
        strokeImagePath = null
        shadowImagePath = null
    }

    // 마스크, Stroke, Shadow 트랜스폼을 전체 트랜스폼으로 되돌림
    fun resetTransforms() {
        // All three end up holding the same Transform3D instance as transform3D, so mutating any
        // one moves the others. strokeTransform3D and shadowTransform3D take effect only if stroke
        // and shadow exist.
        maskTransform3D = transform3D

        strokeTransform3D = maskTransform3D

        shadowTransform3D = transform3D
    }

    fun scaleRatioX(ratio: Float) {
    }

    fun scaleRatioY(ratio: Float) {
    }

    fun shadowElements(options: OptionMap): OptionMap {
        // Starts from the element's own attributes, then adds each child's attributes under the
        // child's name; a later child with the same name overwrites an earlier one. Missing attr
        // or child entries make the casts throw.
        val returnMap: OptionMap = OptionMap()
        (options.get("attr") as OptionMap)?.let {
            returnMap.putAll(it)
        }

        val flowingMap = options.get("child") as List<OptionMap>
        for (map in flowingMap) {
            val optionName = map.get("name") as String
            val optionAttr = map.get("attr") as OptionMap
            println("name: $optionName, attr: $optionAttr")
            returnMap.put(optionName, optionAttr)
        }
        return returnMap
    }

    // shadow 사용 여부
    fun shadowEnabled(): Boolean {
        // False when there is no shadow object.
        var enabled = false
        shadow?.let {
            enabled = it.enabled
        }
        return enabled
    }

    // Shadow 이미지 이름
    fun shadowImageName(): String {
        // For example, cacheKey abc and identifier 3 give abc_shadow_3.png, and no cacheKey gives
        // shadow_3.png.
        return cacheKey?.let {
            "${it}_shadow_${identifier}.png"
        } ?: kotlin.run {
            "shadow_${identifier}.png"
        }
    }

    fun strokeElements(options: OptionMap): OptionMap {
        // Same merge as shadowElements: own attributes first, then each child's attributes keyed
        // by child name.
        val returnMap: OptionMap = OptionMap()
        (options.get("attr") as OptionMap)?.let {
            returnMap.putAll(it)
        }

        val flowingMap = options.get("child") as List<OptionMap>
        for (map in flowingMap) {
            val optionName = map.get("name") as String
            val optionAttr = map.get("attr") as OptionMap
            println("name: $optionName, attr: $optionAttr")
            returnMap.put(optionName, optionAttr)
        }
        return returnMap
    }

    // stroke 사용 여부
    fun strokeEnabled(): Boolean {
        // False when there is no stroke object.
        var enabled = false
        stroke?.let {
            enabled = it.enabled
        }
        return enabled
    }

    // Stroke 이미지 이름
    fun strokeImageName(): String {
        // For example, cacheKey abc and identifier 3 give abc_stroke_3.png, and without a
        // cacheKey, stroke_3.png.
        return cacheKey?.let {
            "${it}_stroke_${identifier}.png"
        } ?: kotlin.run {
            "stroke_${identifier}.png"
        }
    }

    fun animation(optionMap: OptionMap): Transform3DAnimation? {
        // Built on the current transform3D and refreshed at once, so the animation's transforms
        // already match the frame; null when the creator cannot build one.
        val baseTransform = transform3D
        return Transform3DAnimationCreator.transform3DAnimation(baseTransform, optionMap)?.let { it ->
            refreshKeyFrameAnimation(it)
            it
        } ?: null
    }

    // endregion
    /************************************* Private ************************************/
    // region Private

    // Parse Element
    private fun parsableOptions(optionMap: OptionMap): OptionMap {
        // If attr is an OptionMap, results go into a fresh copy of it. Otherwise children are
        // merged into the passed map itself.
        var rintOptionMap = optionMap

        // attr
        var attrMap: OptionMap? = null
        var attrOption: Any? = optionMap.get("attr")
        attrOption?.let {
            if (it is OptionMap) attrMap = it
            if (attrMap != null) {
                rintOptionMap = OptionMap()
                rintOptionMap.putAll(attrMap!!)
            }
        }

        // child 요소 (extra 포함)
        var transformMap: OptionMap? = null
        var maskTransformMap: OptionMap? = null
        var colorMap: OptionMap? = null
        var strokeMap: OptionMap? = null
        var shadowMap: OptionMap? = null
        var featherMap: OptionMap? = null
        var maskMap: OptionMap? = null
        // key_frame
        var keyFrameList: List<OptionMap>? = null

        var extraMap: OptionMap? = null
        var optionName: String?

        var childOption: Any? = optionMap.get("child")
        childOption?.let {
            val childs: List<OptionMap>? = it as? List<OptionMap>
            childs?.let {
                for (map in it) {
                    // Each child must carry a String name, or the cast throws. An unrecognized
                    // name is skipped.
                    optionName = map.get("name") as String

                    when (optionName) {
                        "color_data" -> colorMap = map.get("attr") as OptionMap
                        "mask_data" -> maskMap = map.get("attr") as OptionMap
                        "transform" -> transformMap = map.get("attr") as OptionMap
                        "mask_transform" -> maskTransformMap = map.get("attr") as OptionMap
                        "key_frames" -> {
                            // A key_frames element without children leaves keyFrameList null, so
                            // no keyframes key is added.
                            if (map.containsKey("child")) {
                                val keys: List<OptionMap>? = map.get("child") as? List<OptionMap>
                                keys?.let {
                                    keyFrameList = it
                                }
                            }
                        }
                        // extra 요소들 처리
                        "extra" -> extraMap = map
                    }
                }

                // feather, stroke, shadow
                extraMap?.let {
                    // Only the extra element's children are searched for feather, stroke and
                    // shadow; stroke and shadow are flattened with their own children.
                    if (it.containsKey("child")) {
                        val tributes = it.get("child") as List<OptionMap>
                        for (map in tributes) {
                            optionName = map.get("name") as String

                            when (optionName) {
                                "feather" -> featherMap = map.get("attr") as OptionMap
                                "stroke" -> strokeMap = strokeElements(map)
                                "shadow" -> shadowMap = shadowElements(map)
                            }
                        }
                    }
                }
            }
        }

        // 파싱 결과 병합
        maskMap?.let { rintOptionMap.putAll(it) }
        // Color attributes are merged after mask attributes, so a key present in both takes the
        // color value.
        colorMap?.let { rintOptionMap.putAll(it) }
        transformMap?.let { rintOptionMap.put("transform", it) }
        maskTransformMap?.let { rintOptionMap.put("mask_transform", it) }
        strokeMap?.let { rintOptionMap.put("stroke_data", it) }
        shadowMap?.let { rintOptionMap.put("shadow_data", it) }
        featherMap?.let{ rintOptionMap.put("feather_data", it) }
        // initParsable reads this list under the key keyframes and takes each entry's attr map.
        keyFrameList?.let { rintOptionMap.put("keyframes", it) }
        return rintOptionMap
    }

    // endregion
}
