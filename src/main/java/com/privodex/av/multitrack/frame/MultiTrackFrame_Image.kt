/*
 * Renders a frame's color and mask images as nine-patch bitmaps sized by imageSize(ratio) and
 * caches them on disk as PNG files. The flow is: a loadCache function asks the matching storeCache
 * function, which gets a bitmap from a bitmap function and saves it with writeBitmap. Each source
 * image comes from colorImagePath or maskImagePath when that file exists, and otherwise from the
 * web cache using cacheKey and the image name. The ratio-based caches keep a file that already
 * exists, while the basic mask, shadow and stroke caches delete their file and write it again on
 * every call.
 */
package com.privodex.av.multitrack.frame

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.privodex.ag.geometry.AGRatio
import com.privodex.lang.Log
import com.privodex.support.web.WebCacheString
import com.privodex.ui.drawable.NinePatchDrawable

import java.io.File
import java.io.FileOutputStream

/**
 * Wrap bitmap ninepatch to basic image, mask and shadow image.
 */

 fun MultiTrackFrame.colorNinePatchBitmap(ratio: AGRatio): Bitmap? {
    // The local path takes precedence only when its file exists; otherwise the web cache is used,
    // and the result is null when no cache path is found.
    if (colorImagePath != null && File(colorImagePath!!).exists())
        return ninePatchBitmap(colorImagePath!!, ratio)
    else if (colorImageName != null) {
        val cachePath = WebCacheString.filePath(cacheKey, colorImageName!!) ?: return null
        return ninePatchBitmap(cachePath, ratio)
    }
    return null
}

 fun MultiTrackFrame.loadCacheColorImagePath(ratio: AGRatio): String? {
    // If the cached file already exists it is returned without rendering; otherwise it is rendered
    // and written first, and null is returned if writing fails.
    val colorNinePatchImagePath = colorNinePatchImagePath(ratio) ?: return null

    if (!File(colorNinePatchImagePath).exists())
        if (!storeCacheColorImage(ratio))
            return null
    return colorNinePatchImagePath
}

 fun MultiTrackFrame.loadCacheMaskBasicImage(): String? {
    val maskImagePath = maskBasicImagePath() ?: return null
    // Unlike the ratio-based loaders, this one does not check for an existing file, so each call
    // rewrites the cached image.
    if (!storeCacheBasicMaskImage())
        return null
    return maskImagePath
}

 fun MultiTrackFrame.loadCacheMaskImagePath(ratio: AGRatio): String? {
    val maskNinePatchImagePath = maskNinePatchImagePath(ratio) ?: return null
    // This follows the same check-then-store rule as the color loader, but for the mask image.
    if (!File(maskNinePatchImagePath).exists())
        if (!storeCacheMaskImage(ratio))
            return null
    return maskNinePatchImagePath
}

fun MultiTrackFrame.loadCacheShadowImage(): String? {
    val shadowImagePath = maskShadowImagePath() ?: return null
    if (!storeCacheShadowImage())
        return null
    return shadowImagePath
}

fun MultiTrackFrame.loadCacheStrokeImage(): String? {
    val strokeImagePath = maskStrokeImagePath() ?: return null
    if (!storeCacheStrokeImage())
        return null
    return strokeImagePath
}

fun MultiTrackFrame.maskBitmap(): Bitmap? {
    return null
}

fun MultiTrackFrame.maskNinePatchBitmap(ratio: AGRatio): Bitmap? {
    if (maskImagePath != null && File(maskImagePath!!).exists()) {
        return ninePatchBitmap(maskImagePath!!, ratio)
    }
    else if (maskImageName != null) {
        val cachePath = WebCacheString.filePath(cacheKey, maskImageName!!) ?: return null
        return ninePatchBitmap(cachePath, ratio)
    }
    return null
}

fun MultiTrackFrame.ninePatchBitmap(path: String, ratio: AGRatio): Bitmap? {
    val imageSize = this.imageSize(ratio)
    // Returns null when the file is missing or cannot be decoded; otherwise the nine-patch is
    // stretched to the size that imageSize gives for the ratio.
    var bitmap = BitmapFactory.decodeFile(path)
    if (bitmap != null) {
        val ninePatchDrawable = NinePatchDrawable(bitmap)
        ninePatchDrawable.setBounds(0, 0, imageSize.widthInt(), imageSize.heightInt())
        return ninePatchDrawable.bitmap()
    } else {
        println("ERROR, image is null")
    }
    return null
}

 fun MultiTrackFrame.shadowBitmap(): Bitmap? {
    return null
}

fun MultiTrackFrame.storeCacheBasicMaskImage(): Boolean {
    val bitmap = maskBitmap() ?: return false
    val path = maskBasicImagePath() ?: return false

    val file = File(path)
    // The old file is removed so the new bitmap always replaces it.
    if (file.exists()) file.delete()

    if (writeBitmap(bitmap, path))
        return true
    else
        return false
}

 fun MultiTrackFrame.storeCacheColorImage(ratio: AGRatio): Boolean {
    val bitmap = colorNinePatchBitmap(ratio) ?: return false
     val path = colorNinePatchImagePath(ratio) ?: return false

     // The bitmap has already been rendered at this point, but an existing file is kept and
     // reported as success.
     if (!File(path).exists())
         if (writeBitmap(bitmap, path))
             return true
         else
             return false
     else
         return true
}

 fun MultiTrackFrame.storeCacheMaskImage(ratio: AGRatio): Boolean {
    val bitmap = maskNinePatchBitmap(ratio) ?: return false
    val path = maskNinePatchImagePath(ratio) ?: return false

    if (!File(path).exists())
        if (writeBitmap(bitmap, path))
            return true
        else
            return false
    else
        return true
}

 fun MultiTrackFrame.storeCacheShadowImage(): Boolean {
    val bitmap = shadowBitmap() ?: return false
     // Creates the frame's directory before the path is resolved; writeBitmap also creates any
     // missing parent directory.
     createDirectory()
     val path = maskShadowImagePath() ?: return false

     val file = File(path)
     if (file.exists()) file.delete()

     if (writeBitmap(bitmap, path))
         return true
     else
         return false
}

fun MultiTrackFrame.storeCacheStrokeImage(): Boolean {
    val bitmap = strokeBitmap() ?: return false
    createDirectory()
    val path = maskStrokeImagePath() ?: return false

    val file = File(path)
    if (file.exists()) file.delete()

    if (writeBitmap(bitmap, path))
        return true
    else
        return false
}

fun MultiTrackFrame.strokeBitmap(): Bitmap? {
    return null
}

fun MultiTrackFrame.writeBitmap(bitmap: Bitmap, path: String): Boolean {
    var file: File = File(path)
    if (!file.getParentFile().exists()) {
        // A mkdirs failure is only logged; FileOutputStream then throws, and the catch block
        // returns false.
        if (!file.getParentFile().mkdirs()) {
            Log.a("Frame File.mkdirs() ERROR")
        }
    }

    var fos: FileOutputStream? = null
    try {
        fos = FileOutputStream(file)
        // PNG is lossless, so the quality value of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
        fos.close()
        return true

    } catch (e: Exception) {
        if (fos != null)
            // Closes the stream that was left open when compress or close threw; any error from
            // this close is ignored.
            try {
                fos.close()
            } catch (e: Exception) {

            }
        e.printStackTrace()
        return false

    }


}
