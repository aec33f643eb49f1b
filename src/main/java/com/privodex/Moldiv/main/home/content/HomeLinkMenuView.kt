/*
 * Link menu section of the home screen: a title button sending the "privodex" command above a
 * horizontal row of four buttons built from item descriptors. items() produces the descriptors in
 * display order, and button() picks a button class for each item type. initButtons, run from the
 * superclass constructor, places each button in scrollContentView and sets this view as its
 * delegate. Button clicks come back through buttonClicked and are forwarded to the home delegate
 * with this view as sender.
 */
package com.privodex.Moldiv.main.home.content

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.privodex.GlobalFeature
import com.privodex.GlobalResource
import com.privodex.Moldiv.main.home.content.button.HomeContentButton
import com.privodex.Moldiv.main.home.content.button.HomeContentButtonDelegate
import com.privodex.Moldiv.main.home.content.button.HomeContentColorButton
import com.privodex.Moldiv.main.home.content.button.HomeContentColorItem
import com.privodex.Moldiv.main.home.content.button.HomeContentImageButton
import com.privodex.Moldiv.main.home.content.button.HomeContentImageItem
import com.privodex.Moldiv.main.home.content.button.HomeContentItem
import com.privodex.ag.geometry.AGSizeF
import com.privodex.lang.OptionMap

class HomeLinkMenuView : HomeContentItemListView, HomeContentButtonDelegate {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun defaultMarginDp(): Float {
        return 20.0f
    }

    /**
     * With scrollViewTopMargin 34 and bottom margin 30, this leaves a 120-high scroll view,
     * matching the square buttons.
     */
    override fun defaultHeight(): Float {
        return 184.0f
    }

    override fun defaultBottomMargin(): Float {
        return 30.0f
    }

    fun buttonSize(): AGSizeF {
        return AGSizeF(90.0f, 120.0f)
    }

    fun squareButtonSize(): AGSizeF {
        return AGSizeF(120.0f, 120.0f)
    }

    fun squareButtonName(): String {
        return videoLabItem().name
    }

    fun buttonLeftMargin(): Float {
        return 8.0f
    }

    fun buttonSideMargin(): Float {
        return if (GlobalFeature.screenType.isTablet()) 0.0f else 20.0f
    }

    /**
     * The side margin less the per-button gap: 20 - 8 = 12 on phones, 0 - 8 = -8 on tablets.
     */
    fun buttonLeftPadding(): Float {
        return buttonSideMargin() - buttonLeftMargin()
    }

    fun iconTopMargin(): Float {
        return 43.0f
    }

    fun iconImageSize(): AGSizeF {
        return AGSizeF(24.0f, 24.0f)
    }

    fun titleBottomMargin(): Float {
        return 33.0f
    }

    fun titleFontSize(): Float {
        return 14.0f
    }

    /**
     * The command the title button sends when tapped, replacing the base album_more.
     */
    override fun titleButtonCommandName(): String {
        return "privodex"
    }

    /**
     * Passed through GlobalResource.getString to become the title label.
     */
    override fun titleText(): String {
        return "settings_created_by_privodex"
    }





    // INITIALIZE

    override fun initButtons() {
        super.initButtons()

        // initScrollView always runs before this in the base class, so the check guards only a
        // missing content view.
        if (scrollContentView != null) {
            var buttonSize = buttonSize()
            var leftMarginPx = GlobalResource.getPxInt(buttonLeftPadding())
            // Every button is pinned to the container's start with an absolute marginStart. The
            // running total gets the item's leftMargin added before the button is placed and the
            // button's width added after. For example, a 90-wide button followed by one with an 8
            // gap puts the second button 98 further right.
            for ((index, item) in items().withIndex()) {
                leftMarginPx += GlobalResource.getPxInt(item.leftMargin)

                // buttonSize is never reset, so once the videolab item is reached every later item
                // also gets the square size; here that covers rookiecam too.
                if (item.name == squareButtonName()) {
                    buttonSize = squareButtonSize()
                }

                val button = button(item).apply {
                    val layoutParams = ConstraintLayout.LayoutParams(
                            GlobalResource.getPxInt(buttonSize.width),
                            GlobalResource.getPxInt(buttonSize.height)
                    )

                    layoutParams.topToTop = LayoutParams.PARENT_ID
                    layoutParams.bottomToBottom = LayoutParams.PARENT_ID

                    layoutParams.startToStart = LayoutParams.PARENT_ID
                    layoutParams.marginStart = leftMarginPx

                    // Only the last button is also tied to the container's end with the side
                    // margin, which gives the wrap-content container its trailing space.
                    if (index == items().size - 1) {
                        layoutParams.endToEnd = LayoutParams.PARENT_ID
                        layoutParams.marginEnd = GlobalResource.getPxInt(buttonSideMargin())
                    }

                    setLayoutParams(layoutParams)
                }

                button.delegate = this
                scrollContentView?.addView(button)

                // Advances past this button so the next one starts after it.
                leftMarginPx += GlobalResource.getPxInt(buttonSize.width)
            }
        }
    }

    /**
     * Rebuilds only the scroll view's layout params, using the same formula as initScrollView (184
     * - 34 - 30 = 120 here); the buttons keep their positions.
     */
    override fun refreshItemView() {
        super.refreshItemView()

        val topMargin = GlobalResource.getPxInt(scrollViewTopMargin())
        val height = GlobalResource.getPxInt(defaultHeight()) - topMargin - GlobalResource.getPxInt(defaultBottomMargin())

        val scrollViewLayoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                height
        )
        scrollViewLayoutParams.topToTop = LayoutParams.PARENT_ID
        scrollViewLayoutParams.startToStart = LayoutParams.PARENT_ID
        scrollViewLayoutParams.endToEnd = LayoutParams.PARENT_ID
        scrollViewLayoutParams.topMargin = topMargin

        scrollView?.layoutParams = scrollViewLayoutParams
    }





    // SUB VIEW

    fun instagramItem(): HomeContentItem {
        // Its size option is the narrow 90 by 120 button, and initButtons also gives it 90 by 120
        // because it comes before videolab.
        return HomeContentImageItem(
                "instagram",
                "instagram",
                null,
                OptionMap("icon_name", "home_instagram",
                        "icon_size", iconImageSize(),
                        "icon_top_margin", iconTopMargin(),
                        "title", "Instagram",
                        "title_bottom_margin", titleBottomMargin(),
                        "font_size", instagramFontSize(),
                        "size", buttonSize(),
                        "image_name", "home/home_instagram_bg.jpg")
        )
    }

    /**
     * Shared by the instagram and youtube items; videolab and rookiecam use titleFontSize, 14.
     */
    fun instagramFontSize(): Float {
        return 11.0f
    }

    fun youtubeItem(): HomeContentItem {
        return HomeContentColorItem(
                "youtube",
                "youtube",
                buttonLeftMargin(),
                HomeContentItem.defaultCornerRadius(),
                Color.valueOf(255.0f / 255.0f, 0.0f, 0.0f, 255.0f / 255.0f),
                OptionMap("icon_name", "home_youtube",
                        "icon_size", iconImageSize(),
                        "icon_top_margin", iconTopMargin(),
                        "title", "Our Channel!",
                        "title_bottom_margin", titleBottomMargin(),
                        "font_size", instagramFontSize(),
                        "size", buttonSize())
        )
    }

    fun videoLabItem(): HomeContentItem {
        // squareButtonName returns this item's name, so reaching it switches initButtons to the
        // 120 by 120 size.
        return HomeContentImageItem(
                "videolab",
                "videolab",
                buttonLeftMargin(),
                HomeContentItem.defaultCornerRadius(),
                null,
                OptionMap("icon_name", "home_videolab",
                        "icon_size", iconImageSize(),
                        "icon_top_margin", iconTopMargin(),
                        "title", "VideoLab",
                        "title_bottom_margin", titleBottomMargin(),
                        "font_size", titleFontSize(),
                        "size", squareButtonSize(),
                        "image_name", "home/home_videolab_bg.jpg")
        )
    }

    fun rookieCamItem(): HomeContentItem {
        return HomeContentImageItem(
                "rookiecam",
                "rookiecam",
                buttonLeftMargin(),
                HomeContentItem.defaultCornerRadius(),
                null,
                OptionMap("icon_name", "home_rookiecam",
                        "icon_size", iconImageSize(),
                        "icon_top_margin", iconTopMargin(),
                        "title", "RookieCam",
                        "title_bottom_margin", titleBottomMargin(),
                        "font_size", titleFontSize(),
                        "size", squareButtonSize(),
                        "image_name", "home/home_rookiecam_bg.jpg")
        )
    }

    /**
     * The list order is the on-screen order from left to right, and the position of videolab
     * decides where square sizing begins; each call builds a new list.
     */
    fun items(): List<HomeContentItem> {
        val list = mutableListOf<HomeContentItem>()
        list.add(instagramItem())
        list.add(youtubeItem())
        list.add(videoLabItem())
        list.add(rookieCamItem())

        return list.toList()
    }

    /**
     * Chooses the button class by the item's runtime type; any other HomeContentItem gets the base
     * HomeContentButton.
     */
    fun button(item: HomeContentItem): HomeContentButton {
        if (item is HomeContentImageItem) {
            return HomeContentImageButton(context, item)
        }
        else if (item is HomeContentColorItem) {
            return HomeContentColorButton(context, item)
        }
        else {
            return HomeContentButton(context, item)
        }
    }





    // EVENT

    override fun buttonClicked(button: HomeContentButton, commandName: String, optionMap: OptionMap?) {
        // Passes the button's command and options on unchanged, but names this view as sender
        // rather than the button.
        delegate?.homeEvented(this,
                commandName, optionMap)
    }

}
