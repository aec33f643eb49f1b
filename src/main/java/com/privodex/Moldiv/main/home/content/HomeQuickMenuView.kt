/*
 * Builds a fixed menu of five editing shortcuts as a horizontal row of tall buttons and forwards
 * each button's command to the delegate unchanged. items produces the entries: three image-backed
 * entries, shuffled on every call, interleaved with two solid-colour entries that always keep
 * positions 1 and 3. initButtons turns each entry into a button class chosen by its item type. It
 * chains the buttons left to right through ConstraintLayout start margins from the parent's start
 * and ties the last one to the parent's end as well.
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

class HomeQuickMenuView : HomeContentItemListView, HomeContentButtonDelegate {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun defaultMarginDp(): Float {
        return 20f;
    }

    override fun defaultHeight(): Float {
        return 194f;
    }

    override fun useTitleButton(): Boolean {
        return false
    }

    override fun titleText(): String? {
        return "home_featured";
    }

    /**
     * Gap in dp before the first button and after the last one: 20 on phones, 0 on tablets.
     */
    fun buttonSideMargin(): Float {
        return if (GlobalFeature.screenType.isTablet) {
            0f
        } else {
            20f;
        }
    }

    /**
     * Each button is 90dp wide and 160dp tall, inside a row whose default height is 194dp.
     */
    fun buttonSize(): AGSizeF {
        return AGSizeF(90f, 160f)
    }

    /**
     * These factory methods build a new item on every call, and items() calls each of them once
     * per build of the row.
     */
    fun textureContentItem(): HomeContentItem {
        return HomeContentImageItem(
            "texture", "edit", null,
            OptionMap(
                "icon_name", "home_qm_texture",
                "title", "edit_textures",
                "image_name", "home/home_qm_texture_bg.jpg"
            )
        )
    }

    fun filterContentItem(): HomeContentItem {
        return HomeContentImageItem(
            "filter", "edit", null,
            OptionMap(
                "icon_name", "home_qm_filter",
                "title", "edit_filters",
                "image_name", "home/home_qm_filter_bg.jpg"
            )
        )
    }

    fun filmContentItem(): HomeContentItem {
        return HomeContentImageItem(
            "film", "edit", null,
            OptionMap(
                "icon_name", "home_qm_film",
                "title", "edit_film",
                "image_name", "home/home_qm_film_bg.jpg",
            )
        )
    }

    /**
     * Colour entries give a solid background from float RGBA components in place of an image.
     */
    fun squareContentItem(): HomeContentItem {
        return HomeContentColorItem(
            "square", "edit",
            Color.valueOf(0.92f, 0.61f, 0.0f, 1f),
            OptionMap(
                "icon_name", "home_qm_square",
                "title", "edit_square"
            )
        )
    }

    fun textContentItem(): HomeContentItem {
        return HomeContentColorItem(
            "text", "edit",
            Color.valueOf(0.29f, 0.63f, 0.88f, 1f),
            OptionMap(
                "icon_name", "home_qm_text",
                "title", "edit_text"
            )
        )
    }

    /**
     * Shuffles the three image entries into positions 0, 2 and 4, with square and text fixed at 1
     * and 3. For example, a shuffle of [film, texture, filter] gives film, square, texture, text,
     * filter. Each call can give a different order.
     */
    fun items(): List<HomeContentItem> {
        val items: ArrayList<HomeContentItem> = ArrayList()

        items.add(filterContentItem())
        items.add(filmContentItem())
        items.add(textureContentItem())

        val shuffles: List<HomeContentItem> = items.shuffled()
        val shuffleItems: ArrayList<HomeContentItem> = ArrayList()

        shuffleItems.add(shuffles[0])
        shuffleItems.add(squareContentItem())
        shuffleItems.add(shuffles[1])
        shuffleItems.add(textContentItem())
        shuffleItems.add(shuffles[2])

        return shuffleItems.toList()
    }

    override fun initButtons() {
        if (scrollContentView == null) {
            return
        }

        val size: AGSizeF = buttonSize()

        // Running start margin in px; the first button sits exactly at the side margin, 20dp on
        // phones and 0 on tablets.
        var offset: Int = GlobalResource.getPxInt(buttonSideMargin())

        val items: List<HomeContentItem> = items()

        for ((index, item) in items.withIndex()) {
            // The first item's leftMargin is skipped, so it only spaces buttons apart. On a phone
            // the second button starts at 20 + 90dp plus its own leftMargin.
            if (index > 0) {
                offset += GlobalResource.getPxInt(item.leftMargin)
            }

            val button: HomeContentButton = button(item)
            val params: ConstraintLayout.LayoutParams =
                ConstraintLayout.LayoutParams(
                    GlobalResource.getPxInt(size.width),
                    GlobalResource.getPxInt(size.height)
                )

            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            params.setMarginStart(offset)

            // Only the last button also anchors to the parent's end, with the side margin, so the
            // scroll content reaches past it and keeps a trailing gap.
            if (index == items.size - 1) {
                params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                params.setMarginEnd(GlobalResource.getPxInt(buttonSideMargin()))
            }

            button.setLayoutParams(params)
            button.delegate = this
            scrollContentView!!.addView(button)
            // Moves past this button's width; the next button then adds its own leftMargin before
            // it is placed.
            offset += GlobalResource.getPxInt(size.width)
        }
    }

    /**
     * Chooses the button class from the item's runtime type; any item that is neither an image
     * item nor a colour item gets a plain HomeContentButton.
     */
    fun button(item: HomeContentItem): HomeContentButton {
        if (item is HomeContentImageItem) {
            return HomeContentImageButton(context, item)
        } else if (item is HomeContentColorItem) {
            return HomeContentColorButton(context, item)
        } else {
            return HomeContentButton(context, item)
        }
    }

    /**
     * Passes the button's own command name and options straight to the delegate, so each shortcut
     * reports the command set in its item.
     */
    override fun buttonClicked(
        button: HomeContentButton,
        commandName: String,
        optionMap: OptionMap?
    ) {

        delegate?.homeEvented(this, commandName, optionMap)
    }

}
