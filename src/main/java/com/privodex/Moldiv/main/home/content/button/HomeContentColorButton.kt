/*
 * Extends the base button with an optional icon centred at the top, an optional badge in the
 * top-end corner and an optional single-line title along the bottom, all read from a
 * HomeContentColorItem. If the item is any other HomeContentItem, none of these is built and the
 * view behaves as the plain button. The views are created inside the base class's initSubviews
 * hook, so they are added before the base adds its press overlay and sit beneath it. The three
 * builders run in the order icon, badge, title.
 */
package com.privodex.Moldiv.main.home.content.button

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.privodex.GlobalFont
import com.privodex.GlobalResource
import com.privodex.ui.text.SingleLineTextView

/**
 * Home new project item view.
 */
open class HomeContentColorButton(context: Context, item: HomeContentItem) : HomeContentButton(context, item) {

    var titleTextView: TextView? = null
    var iconImageView: ImageView? = null
    var badgeImageView: ImageView? = null

    /**
     * The title row is a fixed 19 units, converted to pixels.
     */
    fun titleTextViewHeight(): Int {
        return GlobalResource.getPxInt(19f)
    }

    /**
     * The badge is offset 4 units down and 17 units in from the end edge.
     */
    fun badgeTopMargin(): Float {
        return 4f
    }

    fun badgeEndMargin(): Float {
        return 17f
    }

    override fun initSubviews() {
        super.initSubviews()

        // apply is called without a safe call, so the badge and title are still built when the
        // icon step returns null.
        initIconImageView().apply {
            initBadgeImageView()
        }.apply {
            initTitleTextView()
        }
    }

    private fun initIconImageView(): Unit? {
        return (item as? HomeContentColorItem)?.let { realItem ->
            if (realItem.iconImageName != "") {
                realItem.iconImageName.let { imageName ->
                    ConstraintLayout.LayoutParams(
                        GlobalResource.getPxInt(realItem.iconImageSize.width),
                        GlobalResource.getPxInt(realItem.iconImageSize.height)
                    ).apply {
                        // The icon is centred horizontally and pinned to the top, offset by the
                        // item's icon top margin (56 by default).
                        startToStart = LayoutParams.PARENT_ID
                        endToEnd = LayoutParams.PARENT_ID
                        topToTop = LayoutParams.PARENT_ID
                        topMargin = GlobalResource.getPxInt(realItem.iconImageTopMargin)
                    }.let {
                        iconImageView = ImageView(context).apply {
                            layoutParams = it
                            scaleType = ImageView.ScaleType.CENTER_CROP
                            setImageDrawable(GlobalResource.getDrawable(imageName))

                            id = View.generateViewId()

                            // ImageView has no addView, so this call goes to the enclosing button
                            // and adds the new image view to it.
                            addView(this)
                        }
                    }
                }
            }
        }
    }

    private fun initBadgeImageView(): Unit? {
        return (item as? HomeContentColorItem)?.let { realItem ->
            realItem.badgeImageName?.let { imageName ->
                ConstraintLayout.LayoutParams(
                    GlobalResource.getPxInt(realItem.badgeImageSize.width),
                    GlobalResource.getPxInt(realItem.badgeImageSize.height)
                ).apply {
                    // Only a null badge name skips the badge; an empty name still builds one.
                    endToEnd = LayoutParams.PARENT_ID
                    topToTop = LayoutParams.PARENT_ID
                    topMargin = GlobalResource.getPxInt(badgeTopMargin())
                    marginEnd = GlobalResource.getPxInt(badgeEndMargin())
                }.let {
                    badgeImageView = ImageView(context).apply {
                        layoutParams = it
                        scaleType = ImageView.ScaleType.CENTER_CROP
                        setImageDrawable(GlobalResource.getDrawable(imageName))

                        id = View.generateViewId()

                        addView(this)
                    }
                }
            }
        }
    }

    private fun initTitleTextView(): Unit? {
        return (item as? HomeContentColorItem)?.let { realItem ->
            if (realItem.title != "") {
                realItem.title.let { title ->
                    ConstraintLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        titleTextViewHeight()
                    ).apply {
                        startToStart = LayoutParams.PARENT_ID
                        endToEnd = LayoutParams.PARENT_ID
                        // The title spans the full width and is pinned to the bottom, raised by
                        // titleBottomMargin (56 by default).
                        bottomToBottom = LayoutParams.PARENT_ID
                        bottomMargin = GlobalResource.getPxInt(realItem.titleBottomMargin)
                    }.let {
                        // A font size of 0 means the item never set one, so it becomes 14; any
                        // other value, such as 12, is used as is.
                        val fontSize: Float = if (realItem.fontSize == 0f) 14f else realItem.fontSize

                        titleTextView = SingleLineTextView(context).apply {
                            layoutParams = it
                            textAlignment = View.TEXT_ALIGNMENT_CENTER
                            gravity = Gravity.CENTER
                            typeface = GlobalFont.getTypeface(realItem.fontType)
                            // TextView interprets this float as scaled pixels.
                            textSize = fontSize
                            // A null title colour falls back to white.
                            setTextColor(realItem.titleColor?.let {
                                realItem.titleColor!!.toArgb()
                            } ?: Color.WHITE)
                            text = title

                            addView(this)
                        }
                    }
                }
            }
        }
    }
}
