/*
 * Draws a nine-patch image: a bitmap whose fully opaque pixels in the first row and first column
 * mark the span that may grow is cut into nine pieces and laid out over the drawable's bounds. The
 * Bitmap constructor runs parseBitmap once. That fills the six size fields and the patches list,
 * in row-major order matching the IDX constants, and draw reads both on every call. Corners are
 * painted at their own size. The four edges and the center fill the space the bounds leave, either
 * by repeating their piece or, when type is STRETCH, by scaling one copy across it. bitmap()
 * renders the same layout into a new bitmap the size of the current bounds.
 */
package com.privodex.ui.drawable

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import kotlin.properties.Delegates

/**
 * The no-argument constructor leaves the size fields unset; because they use Delegates.notNull,
 * draw and the size getters throw IllegalStateException until each field is assigned.
 */
class NinePatchDrawable() : Drawable() {

	/*
	 -------------------------
			|      |
		timp	| tm 	|	  tbir
	     ----|------|-----|----
		limp| 1	| 2 	| 3   |
	-----|---|------|-----|----
		| 4	| 5  	| 6   |
	lm	| 	|    	|     |
	-----|---|------|-----|----
		| 7	| 8  	| 9   |
		mbim|      |     |
	 -------------------------
		     mir

		width = lm + /\ + mir
		height = timp + /\ + mbim
	*/

	var leftWidth by Delegates.notNull<Int>()  // left middle
	/**
	 * Counts the marked columns inclusively, so it equals right - left + 1.
	 */
	var middleWidth by Delegates.notNull<Int>() // /\
	var rightWidth by Delegates.notNull<Int>() // mir

	var topHeight by Delegates.notNull<Int>() // timp
	var middleHeight by Delegates.notNull<Int>() // /\
	var bottomHeight by Delegates.notNull<Int>() // mbim

	/**
	 * Shared by all nine pieces and reset before each one, since translations and scales would
	 * otherwise pile up from the previous piece.
	 */
	var matrix = Matrix()
	/**
	 * Used for the four corners, while patchPaint is used for the edges and center; each draw step
	 * replaces the paint's shader before drawing.
	 */
	var cornerPaint = Paint()
	var patchPaint = Paint()

	/**
	 * Filled only by parseBitmap, so it stays empty after the no-argument constructor and draw
	 * would then fail on its first index.
	 */
	var patches = mutableListOf<Bitmap>()

	/**
	 * With TILE each edge and the center repeat their piece; STRETCH scales one copy to the span
	 * instead.
	 */
	var type = NinePatchType.TILE

	constructor(bitmap: Bitmap) : this() {
		parseBitmap(bitmap)
	}

	// Reads the stretch markers from the first row and column and cuts the bitmap into nine patches.
	private fun parseBitmap(bitmap: Bitmap) {
		val width = bitmap.width
		val height = bitmap.height

		val horizontal = IntArray(width)
		// Reads only row 0, the horizontal marker row.
		bitmap.getPixels(horizontal, 0, width, 0, 0, width, 1)

		var left = -1
		var right = -1

		for (index in 0 until width) {
			val pixel = horizontal[index];
			val alpha = Color.alpha(pixel);

			// The inverted mask keeps just the alpha byte, so only a fully opaque pixel counts as
			// a marker, whatever its color.
			if (pixel and 0xFFFFFF.inv() != 0 && alpha == 0xFF) {
				left = index;
				break;
			}
		}

		// Scanning back from the last column finds the rightmost marker, so left..right becomes
		// one span even if transparent pixels lie between markers.
		for (index in width-1 downTo 1) {
			val pixel = horizontal[index];
			val alpha = Color.alpha(pixel);

			if (pixel and 0xFFFFFF.inv() != 0 && alpha == 0xFF) {
				right = index;
				break;
			}
		}

		val vertical = IntArray(height)
		// A stride of 1 with a width of 1 packs column 0 into consecutive entries, one per row.
		bitmap.getPixels(vertical, 0, 1, 0, 0, 1, height)

		var top = -1
		var bottom = -1

		for (index in 0 until height) {
			val pixel = vertical[index];
			val alpha = Color.alpha(pixel);

			if (pixel and 0xFFFFFF.inv() != 0 && alpha == 0xFF) {
				top = index;
				break;
			}
		}

		for (index in height-1 downTo 1) {
			val pixel = vertical[index];
			val alpha = Color.alpha(pixel);

			if (pixel and 0xFFFFFF.inv() != 0 && alpha == 0xFF) {
				bottom = index;
				break;
			}
		}

		// Example: width 10 with markers at columns 3..5 gives leftWidth 2 (columns 1-2),
		// middleWidth 3 and rightWidth 10-3-2-2 = 3 (columns 6-8); column 9 is the border.
		leftWidth = left - 1
		middleWidth = right - leftWidth
		rightWidth = width - middleWidth - leftWidth - 2

		topHeight = top - 1
		middleHeight = bottom - topHeight
		bottomHeight = height - topHeight - middleHeight - 2

		// Offsets start at 1 to skip the marker row and column. Bitmap.createBitmap rejects a
		// width or height of zero or less, so each side must keep at least one pixel beside the
		// markers.
		val bitmap1 = Bitmap.createBitmap(bitmap, 1, 1, leftWidth, topHeight)
		patches.add(bitmap1)
		val bitmap2 = Bitmap.createBitmap(bitmap, left, 1, middleWidth, topHeight)
		patches.add(bitmap2)
		val bitmap3 = Bitmap.createBitmap(bitmap, right + 1, 1, rightWidth, topHeight)
		patches.add(bitmap3)

		val bitmap4 = Bitmap.createBitmap(bitmap, 1, top, leftWidth, middleHeight)
		patches.add(bitmap4)
		val bitmap5 = Bitmap.createBitmap(bitmap, left, top, middleWidth, middleHeight)
		patches.add(bitmap5)
		val bitmap6 = Bitmap.createBitmap(bitmap, right + 1, top, rightWidth, middleHeight)
		patches.add(bitmap6)

		val bitmap7 = Bitmap.createBitmap(bitmap, 1, bottom + 1, leftWidth, bottomHeight)
		patches.add(bitmap7)
		val bitmap8 = Bitmap.createBitmap(bitmap, left, bottom + 1, middleWidth, bottomHeight)
		patches.add(bitmap8)
		val bitmap9 = Bitmap.createBitmap(bitmap, right + 1, bottom + 1, rightWidth, bottomHeight)
		patches.add(bitmap9)

	}

	fun bitmap(): Bitmap {
		// Bounds must be set first; Drawable bounds start empty, and createBitmap needs a positive
		// size.
		val bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888)
		val canvas = Canvas(bitmap)

		draw(canvas)

		return bitmap
	}

	override fun draw(canvas: Canvas) {
		val rect = RectF(bounds)

		// Each corner rect has its patch's exact size, anchored to a corner of the bounds.
		val countTop = RectF(rect.left, rect.top, rect.left + leftWidth, rect.top + topHeight)
		val countRight = RectF(rect.right - rightWidth, rect.top, rect.right, rect.top + topHeight)

		// The center spans what is left after the corners. Example: bounds width 100 with
		// leftWidth 2 and rightWidth 3 leaves 95.
		val centerCenter = RectF(countTop.right, countTop.bottom, countRight.left, rect.bottom - bottomHeight)
		val countBottomLeft = RectF(rect.left, centerCenter.bottom, countTop.right, rect.bottom)
		val countBottomRight = RectF(countRight.left, countBottomLeft.top, rect.right, rect.bottom)

		// Top-Left
		matrix.reset()
		// The translation puts the shader's tile origin at the piece's top-left, so the piece's
		// first pixel lands at the rect's corner.
		matrix.postTranslate(countTop.left, countTop.top)

		val bitmapShader1 = BitmapShader(patches[IDX_TOP_LEFT], Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
		bitmapShader1.setLocalMatrix(matrix)
		cornerPaint.shader = bitmapShader1

		canvas.drawRect(countTop.left, countTop.top, countTop.right, countTop.bottom, cornerPaint)

		// Top-Middle
		matrix.reset()
		matrix.postTranslate(countTop.right, countTop.top)

		if (type == NinePatchType.STRETCH) {
			// preScale scales in bitmap space before the translation, so the origin stays put.
			// Example: a 95-wide span over a 3-wide piece scales by about 31.7.
			matrix.preScale(centerCenter.width() / patches[IDX_TOP_MIDDLE].width, 1f)
		}

		val bitmapShader2 = BitmapShader(patches[IDX_TOP_MIDDLE], Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
		bitmapShader2.setLocalMatrix(matrix)
		patchPaint.shader = bitmapShader2

		// countRight.bottom equals rect.top + topHeight, so this rect shares the top row's height.
		canvas.drawRect(countTop.right, countTop.top, countRight.left, countRight.bottom, patchPaint)

		// Top-Right
		matrix.reset()
		matrix.postTranslate(countRight.left, countRight.top)

		val bitmapShader3 = BitmapShader(patches[IDX_TOP_RIGHT], Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
		bitmapShader3.setLocalMatrix(matrix)
		cornerPaint.shader = bitmapShader3

		canvas.drawRect(countRight.left, countRight.top, countRight.right, countRight.bottom, cornerPaint)

		// Middle-Left
		matrix.reset()
		matrix.postTranslate(countTop.left, centerCenter.top)

		if (type == NinePatchType.STRETCH) {
			// Only the height scales, because the left column keeps its own width.
			matrix.preScale(1f, centerCenter.height() / patches[IDX_MIDDLE_LEFT].height)
		}

		val bitmapShader4 = BitmapShader(patches[IDX_MIDDLE_LEFT], Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
		bitmapShader4.setLocalMatrix(matrix)
		patchPaint.shader = bitmapShader4

		canvas.drawRect(countTop.left, countTop.bottom, countBottomLeft.right, countBottomLeft.top, patchPaint)

		// Middle-Center
		matrix.reset()
		matrix.postTranslate(centerCenter.left, centerCenter.top)

		if (type == NinePatchType.STRETCH) {
			// The center scales on both axes to fill the whole centerCenter rect.
			matrix.preScale(centerCenter.width() / patches[IDX_MIDDLE_MIDDLE].width, centerCenter.height() / patches[IDX_MIDDLE_MIDDLE].height)
		}

		val bitmapShader5 = BitmapShader(patches[IDX_MIDDLE_MIDDLE], Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
		bitmapShader5.setLocalMatrix(matrix)
		patchPaint.shader = bitmapShader5

		canvas.drawRect(centerCenter.left, centerCenter.top, centerCenter.right, centerCenter.bottom, patchPaint)

		// Middle-Right
		matrix.reset()
		matrix.postTranslate(centerCenter.right, centerCenter.top)

		if (type == NinePatchType.STRETCH) {
			matrix.preScale(1f, centerCenter.height() / patches[IDX_MIDDLE_RIGHT].height)
		}

		val bitmapShader6 = BitmapShader(patches[IDX_MIDDLE_RIGHT], Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
		bitmapShader6.setLocalMatrix(matrix)
		patchPaint.shader = bitmapShader6

		// This rect runs from the top-right corner's bottom to the bottom-right corner's top,
		// which matches centerCenter's vertical span.
		canvas.drawRect(countRight.left, countRight.bottom, countBottomRight.right, countBottomRight.top, patchPaint)

		// Bottom-Left
		matrix.reset()
		matrix.postTranslate(countBottomLeft.left, countBottomLeft.top)

		val bitmapShader7 = BitmapShader(patches[IDX_BOTTOM_LEFT], Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
		bitmapShader7.setLocalMatrix(matrix)
		cornerPaint.shader = bitmapShader7

		canvas.drawRect(countBottomLeft.left, countBottomLeft.top, countBottomLeft.right, countBottomLeft.bottom, cornerPaint)

		// Bottom-Middle
		matrix.reset()
		matrix.postTranslate(countBottomLeft.right, countBottomLeft.top)

		if (type == NinePatchType.STRETCH) {
			matrix.preScale(centerCenter.width() / patches[IDX_BOTTOM_MIDDLE].width, 1f)
		}

		val bitmapShader8 = BitmapShader(patches[IDX_BOTTOM_MIDDLE], Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
		bitmapShader8.setLocalMatrix(matrix)
		patchPaint.shader = bitmapShader8

		canvas.drawRect(countBottomLeft.right, countBottomLeft.top, countBottomRight.left, countBottomRight.bottom, patchPaint)

		// Bottom-Right
		matrix.reset()
		matrix.postTranslate(countBottomRight.left, countBottomRight.top)

		val bitmapShader9 = BitmapShader(patches[IDX_BOTTOM_RIGHT], Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
		bitmapShader9.setLocalMatrix(matrix)
		cornerPaint.shader = bitmapShader9

		canvas.drawRect(countBottomRight.left, countBottomRight.top, countBottomRight.right, countBottomRight.bottom, cornerPaint)
	}

	override fun getOpacity(): Int {
		TODO("Not yet implemented")
	}

	override fun setAlpha(alpha: Int) {
		TODO("Not yet implemented")
	}

	override fun setColorFilter(colorFilter: ColorFilter?) {
		TODO("Not yet implemented")
	}

	override fun getIntrinsicWidth(): Int {
		// Equals the source bitmap's width minus its two border columns, for example 8 for a
		// 10-pixel-wide source.
		return minimumWidth
	}

	override fun getIntrinsicHeight(): Int {
		return minimumHeight
	}

	override fun getMinimumHeight(): Int {
		return topHeight + middleHeight + bottomHeight;
	}

	override fun getMinimumWidth(): Int {
		return leftWidth + middleWidth + rightWidth;
	}

	companion object {

		/**
		 * Row-major positions in patches, matching the order in which parseBitmap adds the pieces.
		 */
		private const val IDX_TOP_LEFT = 0
		private const val IDX_TOP_MIDDLE = 1
		private const val IDX_TOP_RIGHT = 2
		private const val IDX_MIDDLE_LEFT = 3
		private const val IDX_MIDDLE_MIDDLE = 4
		private const val IDX_MIDDLE_RIGHT = 5
		private const val IDX_BOTTOM_LEFT = 6
		private const val IDX_BOTTOM_MIDDLE = 7
		private const val IDX_BOTTOM_RIGHT = 8

	}
}
