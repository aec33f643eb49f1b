/*
 * Loads an SVG outline from an asset path or a cached name into svgPath, and derives two scaled
 * copies from it. maskPath fills the whole target size, and strokePath is scaled to 80% and
 * centred. maskBitmap and strokeBitmap draw those copies onto 960x960 bitmaps. Each successful
 * load and each invert change rebuilds both copies, and the bitmap getters return null until a
 * load has succeeded.
 */
package com.privodex.av.multitrack.frame

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path

import com.privodex.ag.geometry.AGSizeF
import com.privodex.lang.OptionMap
import com.privodex.support.web.WebCacheString
import com.privodex.util.AssetUtil
import com.larvalabs.svgandroid.SVGJBParser

class MultiTrackFrameSVGInformation : Cloneable {

    // SVG Information
    var name: String? = null
    var path: String? = null

    // Size Ratio
    var ratio: AGSizeF = AGSizeF(1.0f, 1.0f)

    // Invert
    var invert: Boolean = false
        set(value) {
            field = value
            refreshMaskPath(defaultTargetSize())
            refreshStrokePath(defaultTargetSize())
        }

    // SVG Path
    var svgPath: Path? = null

    // Mask Path
    var maskPath: Path? = null

    // Stroke Path
    var strokePath: Path? = null


    /* =========================== *
     *
     *          Override
     *
     * =========================== */

    constructor() {}
    /**
     * ratio is assigned by reference, not copied. Setting invert before any path is loaded
     * rebuilds nothing, because svgPath is still null. When the source has both a path and a name,
     * the name load runs second and replaces the path's result if it resolves.
     */
    constructor(information: MultiTrackFrameSVGInformation) : this() {

        this.ratio = information.ratio
        this.invert = information.invert

        information.path?.let {

            this.loadSVGPath(it)
        }

        information.name?.let {

            this.loadSVGPathWithName(it)
        }
    }

    constructor(path: String) : this() {

        this.loadSVGPath(path)
    }

    constructor(options: OptionMap) : this() {

        // The name key is read after the path key, so a name that resolves wins over the path.
        if (options.containsKey("mask_svg_path")) {
            (options["mask_svg_path"] as? String)?.let { loadSVGPath(it) }
        }
        if (options.containsKey("mask_svg_name")) {
            (options["mask_svg_name"] as? String)?.let { loadSVGPathWithName(it) }
        }
    }

    override fun clone(): Any {
        return MultiTrackFrameSVGInformation(this)
    }


    /* =========================== *
     *
     *          Setter
     *
     * =========================== */

    fun defaultTargetSize(): AGSizeF {

        return AGSizeF(960.0f, 960.0f)
    }

    fun loadSVGPath(path: String) {

        // Any exception while opening or parsing leaves svgPath null. this.path, maskPath and
        // strokePath then keep their earlier values, because the block below runs only on success.
        this.svgPath = try {

            val fileInputStream = AssetUtil.open(path)
            SVGJBParser.getPathFromInputStream(fileInputStream)
        } catch (e: Exception) {

            null
        }

        this.svgPath?.let {

            this.path = path

            refreshMaskPath(defaultTargetSize())
            refreshStrokePath(defaultTargetSize())
        }
    }

    fun loadSVGPathWithName(name: String) {

        this.name = name

        // Passes the seven characters at indices 4 to 10 of the name as the first argument. A name
        // shorter than 11 characters throws StringIndexOutOfBoundsException.
        val filePath = name.substring(4, 11).let {
            WebCacheString.filePath(it, name)
        }

        // If no cached file path is found, the name stays recorded but nothing is loaded.
        filePath?.let {
            this.loadSVGPath(it)
        }
    }

    fun refreshMaskPath(targetSize: AGSizeF) {

        val svgPath = this.svgPath ?: return

        // Works on a copy so svgPath stays in its source coordinates for later refreshes.
        val path = Path(svgPath)

        val maxSize = 100.0f

        val matrix = Matrix()
        // Source coordinates are treated as a 100-unit box. With the default 960x960 target, the
        // scale is 9.6, so the point (50,50) maps to (480,480).
        var resizeScale = Pair(targetSize.width / maxSize, targetSize.height / maxSize)
        matrix.postScale(resizeScale.first, resizeScale.second)

        path.transform(matrix)

        this.maskPath = path
    }

    fun refreshStrokePath(targetSize: AGSizeF) {

        val svgPath = this.svgPath ?: return

        val path = Path(svgPath)

        val maxSize = 100.0f

        // The stroke outline uses 80% of the target: 960 gives 768, a scale of 7.68.
        val strokeSize = AGSizeF(targetSize.width * 0.8f, targetSize.height * 0.8f)

        val matrix = Matrix()
        matrix.postScale(strokeSize.width / maxSize, strokeSize.height / maxSize)
        // The translation is applied after scaling, so it is in target pixels. It centres the
        // shape: (960-768)/2 = 96, so (0,0) lands at (96,96) and (100,100) at (864,864).
        matrix.postTranslate((targetSize.width - strokeSize.width) / 2.0f, (targetSize.height - strokeSize.height) / 2.0f)

        path.transform(matrix)

        this.strokePath = path
    }


    /* =========================== *
     *
     *          Getter
     *
     * =========================== */

    fun maskBitmap(): Bitmap? {

        val maskPath = this.maskPath ?: return null

        val size = defaultTargetSize()

        val bitmap = Bitmap.createBitmap(size.widthInt(), size.heightInt(), Bitmap.Config.ARGB_8888)
        // Black background with a white fill, so the shape's area is white. Each call allocates a
        // new bitmap.
        val canvas = Canvas(bitmap).apply { drawColor(Color.BLACK) }

        val paint = Paint(Paint.FILTER_BITMAP_FLAG)
        with(paint) {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = Color.WHITE
        }

        canvas.drawPath(maskPath, paint)

        return bitmap
    }

    fun strokeBitmap(stroke: MultiTrackFrameTransformStroke): Bitmap? {

        val strokePath = this.strokePath ?: return null

        val size = defaultTargetSize()

        val bitmap = Bitmap.createBitmap(size.widthInt(), size.heightInt(), Bitmap.Config.ARGB_8888)
        // White background with only the outline drawn, in the stroke's colour and line width.
        // Each call allocates a new bitmap.
        val canvas = Canvas(bitmap).apply { drawColor(Color.WHITE) }

        val paint = Paint(Paint.FILTER_BITMAP_FLAG)
        with(paint) {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = stroke.lineWidth.toFloat()
            color = stroke.color.getInt()
        }

        canvas.drawPath(strokePath, paint)

        return bitmap
    }
}
