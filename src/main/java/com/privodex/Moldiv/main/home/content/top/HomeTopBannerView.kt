/*
 * Shows one top-banner page: a center-cropped background image from app assets, a text image
 * drawable, and a try-now button below it. Assigning bannerItem runs initItem, which fills all
 * three from the item. Sizes and margins come from GlobalResource and GlobalFeature, with tablets
 * getting a taller view and a centred column. The view acts as the button's delegate and forwards
 * its click, with the current bannerItem, to its own delegate.
 */
package com.privodex.Moldiv.main.home.content.top

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.privodex.GlobalFeature
import com.privodex.GlobalResource
import com.privodex.Moldiv.R

class HomeTopBannerView : ConstraintLayout, HomeTopBannerButtonDelegate {

    var delegate: HomeTopBannerViewDelegate? = null

    var tag: Int = 0

    var bannerName = ""

    var bannerImageView: ImageView? = null
    var textImageView: ImageView? = null
    var tryNowButton: HomeTopBannerButton? = null

    var bannerItem: HomeTopBannerItem? = null
        set(value) {
            // initItem runs before field is set, so during it this.bannerItem still holds the
            // previous item; a null value leaves the views as they are and only clears the field.
            value?.let { item ->
                // Set and refresh.
                initItem(item)

            }

            field = value
        }


    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )


    override fun onFinishInflate() {
        super.onFinishInflate()


        // Views are found once; onFinishInflate must run before bannerItem is set, or each init
        // step finds a null view and does nothing.
        if (bannerImageView == null) {
            bannerImageView = findViewById(R.id.home_top_banner_image_view)
        }
        if (textImageView == null) {
            textImageView = findViewById(R.id.home_top_banner_text_image_view)
        }
        if (tryNowButton == null) {
            tryNowButton = findViewById(R.id.home_top_banner_try_now_button)

        }
    }


    fun initItem(item: HomeTopBannerItem) {
        this.bannerName = item.bannerName

        // Set banner ImageView
        initImageView(item)

        // Set text ImageView
        initTextImageView(item)

        // Set try now button
        initTryNowButton(item)
    }


    fun initImageView(item: HomeTopBannerItem) {
        bannerImageView?.let { imageView ->
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP

            // item.imageName is a path inside the app's assets; the bitmap is decoded in full
            // before it is shown.
            context.assets.open(item.imageName).let { stream ->
                val bitmap = BitmapFactory.decodeStream(stream)
                imageView.setImageBitmap(bitmap)
                stream.close()
            }
        }
    }



    fun refreshBannerView() {
        // Rebuilds the text image layout from the stored bannerItem without reloading its
        // drawable; returns if either is missing.
        val textImageView = this.textImageView ?: return
        val bannerItem = this.bannerItem ?: return
        val textImageSize = bannerItem.textImageSize

        textImageView.layoutParams = ConstraintLayout.LayoutParams(
            GlobalResource.getPxInt(textImageSize.width),
            GlobalResource.getPxInt(textImageSize.height)
        ).apply {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID

            topMargin = textImageViewTopMargin(textImageSize.height)
            marginStart = textImageViewStartMargin(textImageSize.width)
        }
    }


    fun initTextImageView(item: HomeTopBannerItem) {
        textImageView?.let {
            val textImageName = item.textImageName
            val textImageSize = item.textImageSize

            it.setImageDrawable(GlobalResource.getDrawable(textImageName))
            it.layoutParams = ConstraintLayout.LayoutParams(
                GlobalResource.getPxInt(textImageSize.width),
                GlobalResource.getPxInt(textImageSize.height)
            ).apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID

                topMargin = textImageViewTopMargin(textImageSize.height)
                marginStart = textImageViewStartMargin(textImageSize.width)
            }
        }
    }


    fun textImageViewTopMargin(height: Float): Int {
        // Example, if getPxInt returned its input: phone height 371, button 36, text 100 and inset
        // 24 give (371 - 136 + 24) * 0.55 = 142.45, truncated to 142.
        val totalHeight = tryButtonHeight() + GlobalResource.getPxInt(height)
        return ((bannerViewHeight() - totalHeight
                + GlobalFeature.windowInsetTop) * 0.55).toInt()
    }

    fun textImageViewStartMargin(width: Float): Int {
        // The button sits 20 past the text start, so on tablets this lines the button up with the
        // left edge of a centred padWidth column; if getPxInt returned its input, content width
        // 1200 gives (1200 - 580) / 2 - 20 = 290.
        return if (GlobalFeature.screenType.isTablet) {
            (((GlobalFeature.contentSize.width - padWidth()) / 2.0)).toInt() - tryButtonStartMargin()
        } else {
            0
        }
    }


    fun tryButtonHeight(): Int {
        return GlobalResource.getPxInt(36f)
    }


    fun initTryNowButton(item: HomeTopBannerItem) {
        tryNowButton?.let {
            it.initOptionMap(item)

            // Set background color.
            val backgroundColor = item.tryBackgroundColor
            val gradientDrawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                // cornerRadius() returns 18, which is passed through GlobalResource.getPx here.
                cornerRadius = GlobalResource.getPx(cornerRadius()).toFloat()
                setColor(backgroundColor.toArgb())
            }
            it.background = gradientDrawable

            it.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                tryButtonHeight()
            ).apply {
                // Placed below the text image and aligned to its start, so the button follows
                // whatever margins the text image gets.
                topToBottom = R.id.home_top_banner_text_image_view
                startToStart = R.id.home_top_banner_text_image_view

                marginStart = tryButtonStartMargin()
            }

            // Routes button taps to buttonClicked below.
            it.delegate = this
        }
    }


    fun tryButtonStartMargin(): Int {
        return GlobalResource.getPxInt(20f)
    }


    fun cornerRadius(): Float {
        return 18f
    }


    fun bannerViewHeight(): Int {
        return if (GlobalFeature.screenType.isTablet) {
            GlobalResource.getPxInt(583f)
        } else {
            GlobalResource.getPxInt(371f)
        }
    }


    fun padWidth(): Int {
        return GlobalResource.getPxInt(580f)
    }


    override fun buttonClicked(button: HomeTopBannerButton) {
        // Reads the field at tap time, so it reports the item most recently assigned, possibly
        // null.
        delegate?.onBannerViewClicked(bannerItem)
    }
}
