/*
 * Builds a home-screen button that fills its bounds with an image, on top of the color button it
 * extends. initSubviews adds the image view before the parent's own subviews. initImageView picks
 * one of three image sources from the item: a gallery picture decoded in the background, a content
 * URI decoded at once, or a bundled asset. initCornerRadius rounds and clips the image view, but
 * only once imageView has been set.
 */
package com.privodex.Moldiv.main.home.content.button

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.GradientDrawable
import android.media.ThumbnailUtils
import android.net.Uri
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.privodex.GlobalResource
import com.privodex.aimg.edit.manager.SizeLengthManager
import com.privodex.aimg.engine.BitmapLoader
import com.privodex.app.AppThread
import com.privodex.lang.OptionMap
import com.privodex.support.gallery.model.GalleryPictureInfo
import com.privodex.util.SupportUtil

import java.io.File
import java.io.InputStream

class HomeContentImageButton(
    context: Context,
    item: HomeContentItem,
): HomeContentColorButton(context, item) {

    var imageView: ImageView? = null

    /**
     * Image items report their name as the action and their option map as the options; any other
     * item falls back to the parent's map.
     */
    override fun defaultOptionMap(): OptionMap {
        val item = item as? HomeContentImageItem

        item?.let {
            return OptionMap(
                "action", item.name,
                "options", item.optionMap
            )
        }

        return super.defaultOptionMap()
    }

    override fun initCornerRadius() {
        super.initCornerRadius()

        // A null radius skips this block, so the image view keeps no background or clipping.
        item.cornerRadius?.let { it ->
            val radius: Float = GlobalResource.getPx(it)

            // shape bg
            val gradientDrawable = GradientDrawable().apply {
                cornerRadius = radius
                shape = GradientDrawable.RECTANGLE
            }

            imageView?.background = gradientDrawable

            // Clipping to the outline makes the bitmap follow the rounded background; without it
            // the square image would cover the rounded corners.
            imageView?.clipToOutline = true
        }
    }

    fun initImageView() {
        (item as? HomeContentImageItem)?.let { item ->
            var layoutParams: ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT,
            )

            val imageView: ImageView = ImageView(super.getContext()).apply {
                this.layoutParams = layoutParams
            }

            imageView.id = View.generateViewId()

            // 갤러리
            if (item.uri != null && item.optionMap != null && item.optionMap!!.containsKey("info")) {
                var info = item.optionMap!!.get("info") as GalleryPictureInfo

                val uri = item.uri!!

                // The picture is copied to a file first, then thumbnailed on a background thread
                // using info's orientation; the bitmap is set back on the main thread, so the view
                // may stay empty for a while.
                val filePath = SupportUtil.copyLegacy(context, uri)
                val imageUri = Uri.fromFile(File(filePath))

                AppThread.runAsync(Runnable {
                    val sourceBitmap: Bitmap? = BitmapLoader.getThumbnailBitmap(imageUri, SizeLengthManager.getThumbnailMaxImageLength(), info.orientation)

                    AppThread.runAsyncOnMain(Runnable {
                        imageView.setImageBitmap(sourceBitmap)
                        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    })

                }, AppThread.Type.BACK)
            }
            else if (item.uri != null) {
                // This decode runs on the calling thread.
                val stream: InputStream? = super.getContext().contentResolver.openInputStream(item.uri!!)

                val sourceBitmap: Bitmap? = BitmapFactory.decodeStream(stream)
                stream?.close()

                sourceBitmap?.run {
                    // The bitmap is scaled and center-cropped to the item's size converted to
                    // pixels, and may be recycled, as OPTIONS_RECYCLE_INPUT requests.
                    val resizedDrawableBitmap: Bitmap? = ThumbnailUtils.extractThumbnail(
                        this,
                        GlobalResource.getPxInt(item.size.width),
                        GlobalResource.getPxInt(item.size.height),
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT
                    )

                    imageView.setImageBitmap(resizedDrawableBitmap)

                    // The source is recycled only when a different bitmap came back, so the bitmap
                    // shown is never recycled.
                    if (resizedDrawableBitmap !== this) {
                        recycle()
                    }
                }
            }
            else {
                // With no URI, the image is read from the bundled asset named by imageName.
                val assetManager: AssetManager = super.getContext().getAssets()
                val stream: InputStream = assetManager.open(item.imageName)

                val sourceBitmap: Bitmap? = BitmapFactory.decodeStream(stream)
                stream.close()

                imageView.setImageBitmap(sourceBitmap)
            }

            // The view is added and stored even while the gallery bitmap is still loading.
            this.addView(imageView)
            this.imageView = imageView
        }
    }

    /**
     * The image view goes in first, so subviews the parent adds later draw above it.
     */
    override fun initSubviews() {
        initImageView()
        super.initSubviews()
    }

}
