/*
 * Builds the home screen's horizontally scrolling row of six menu buttons and passes their clicks
 * on to a delegate. After inflation, onFinishInflate finds the scroll view, the content layout and
 * the indicator, and fills the content layout through initButtons. It then hooks a scroll listener
 * that turns the scroll offset into a fraction of the scrollable distance for the indicator. Each
 * item method describes one button as an OptionMap of style values keyed by the companion's
 * strings, and items fixes their order. Clicks arrive in buttonClicked and go to delegate as
 * menuEvent, with the options dropped for "edit".
 */
package com.privodex.Moldiv.main.home.content

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.ViewTreeObserver
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.privodex.GlobalFeature
import com.privodex.GlobalResource
import com.privodex.Moldiv.R
import com.privodex.Moldiv.main.home.content.button.HomeContentButton
import com.privodex.Moldiv.main.home.content.button.HomeContentButtonDelegate
import com.privodex.Moldiv.main.home.content.button.HomeContentColorButton
import com.privodex.Moldiv.main.home.content.button.HomeContentColorItem
import com.privodex.Moldiv.main.home.content.button.HomeContentItem
import com.privodex.ag.geometry.AGSizeF
import com.privodex.app.AppThread
import com.privodex.lang.OptionMap
import com.privodex.ui.HorizontalScrollView

class HomeMainMenuContentView : CardView, HomeContentButtonDelegate {

    /**
     * Receives every menu command from buttonClicked; while it is null, clicks are dropped.
     */
    var delegate: HomeMainMenuContentViewDelegate? = null

    /**
     * Set by onFinishInflate from the inflated layout; the scroll listener and
     * scrollMenuWithAnimation need both this and contentView to be non-null.
     */
    var scrollView: HorizontalScrollView? = null
    var contentView: ConstraintLayout? = null

    /**
     * On tablets this view is hidden in onFinishInflate, but it is still sent scroll fractions.
     */
    var scrollIndicator: HomeMainMenuScrollIndicator? = null

    constructor(context: Context) : super(context) { }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Each lookup is guarded by a null check, so a later onFinishInflate keeps the views it
        // already found.
        if (scrollView == null) {
            scrollView = findViewById(R.id.home_main_menu_scroll_view)
            scrollView?.setHorizontalScrollBarEnabled(false)
        }

        if (contentView == null) {
            contentView = findViewById(R.id.home_main_menu_scroll_content_view)
            // initButtons runs only when contentView was still null, so buttons are added only on
            // the call that first finds the layout.
            initButtons()
        }

        if (scrollIndicator == null) {
            scrollIndicator = findViewById(R.id.home_main_menu_scroll_indicator)
            if (GlobalFeature.getScreenType().isTablet()) {
                scrollIndicator?.visibility = GONE
            }
        }

        val scrollView = this.scrollView
        val contentView = this.contentView
        if (scrollView == null || contentView == null) {
            return
        }

        scrollView.getViewTreeObserver()?.addOnScrollChangedListener(ViewTreeObserver.OnScrollChangedListener {
            val scrollX = scrollView.getScrollX()
            // The scrollable distance is the content width minus the visible width.
            val width = contentView.width - scrollView.width

            // Example: content 500 px, scroll view 300 px and scrollX 100 give 100 / 200 = 0.5.
            // When the content fits, width is 0 or less and the fraction is 0, which avoids
            // dividing by zero.
            val x = if (width > 0) scrollX.toFloat() / width.toFloat() else 0f.toFloat()

            scrollIndicator?.scrollIndicator(x)
        })
    }

    override fun buttonClicked(button: HomeContentButton, commandName: String, optionMap: OptionMap?) {
        // "edit" is forwarded with a null option map; every other command passes its options
        // through unchanged.
        if (commandName == "edit") {
            delegate?.menuEvent(this, commandName,null)
        } else {
            delegate?.menuEvent(this, commandName, optionMap)
        }
    }

    fun initButtons() {
        val contentView = this.contentView
        if (contentView == null) {
            return
        }

        // All buttons share one size in dp, which is converted to px wherever it is used.
        val size = buttonSize()

        // startMargin is in px and grows by one button width per item, which places the buttons
        // side by side from the parent start. With the phone values of 6 dp and 76 dp, buttons
        // start at 6, 82 and 158 dp (each rounded to px).
        var startMargin = GlobalResource.getPxInt(buttonSideMargin())

        contentView?.apply {
            val items = items()

            items.forEachIndexed { index, item ->

                // create button view
                val button = HomeContentColorButton(
                    this@HomeMainMenuContentView.context,
                    item
                )

                // set size
                val layoutParams = ConstraintLayout.LayoutParams(
                    GlobalResource.getPxInt(size.width),
                    GlobalResource.getPxInt(size.height)
                )
                layoutParams.apply {
                    // Every button is pinned to the parent's top, bottom and start, so its
                    // horizontal position comes only from its start margin and not from chaining
                    // to neighbours.
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    setMarginStart(startMargin)
                    topMargin = GlobalResource.getPxInt(buttonTopMargin())
                }

                // end margin for last button
                if (index == items.size - 1) {
                    layoutParams.apply {
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                        setMarginEnd(GlobalResource.getPxInt(buttonSideMargin()))
                    }
                }

                button.layoutParams = layoutParams
                // Routes this button's clicks back through buttonClicked.
                button.delegate = this@HomeMainMenuContentView

                this.addView(button)

                // increase margin
                startMargin += GlobalResource.getPxInt(size.width)

            }

        }

    }

    /**
     * List order sets the left-to-right button order, and its size is used by buttonSideMargin;
     * each call builds fresh item objects.
     */
    fun items(): List<HomeContentItem> = buildList {
        add(cameraItem())
        add(editItem())
        add(collageItem())
        add(magazineItem())
        add(settingItem())
        add(videoLabItem())
    }

    /**
     * Scrolls to the far end and then back to the start. It returns without doing anything until
     * both views have been found.
     */
    fun scrollMenuWithAnimation() {
        val contentView = this.contentView
        if (contentView == null) { return }

        val scrollView = this.scrollView
        if (scrollView == null) { return }

        // The end offset is the content's measured width minus the visible width. Both calls are
        // scheduled right away, and the larger 950 delay queues the return to 0 after the scroll
        // to the end, which uses a delay of 500.
        AppThread.runAsyncOnMain({
            scrollView. run {
                smoothScrollTo(contentView.measuredWidth - measuredWidth, 0)
            }
        },500)

        AppThread.runAsyncOnMain({
            scrollView. run {
                smoothScrollTo(0, 0)
            }
        },950)
    }

    /**
     * Camera, edit and collage carry a 12 by 12 badge image; magazine, setting and videolab have
     * no badge entries.
     */
    fun cameraItem(): HomeContentItem = HomeContentColorItem(
        "camera", "camera", 0f, 0f, null,
        OptionMap(
            LITERAL_ICON_NAME, "home_camera",
            LITERAL_ICON_SIZE, iconImageSize(),
            LITERAL_ICON_TOP_MARGIN, iconTopMargin(),
            LITERAL_FOCUSED_COLOR, focusedColor(),
            LITERAL_BADGE_IMAGE_NAME, "home_main_menu_update",
            LITERAL_BADGE_IMAGE_SIZE, AGSizeF(12f, 12f),
            LITERAL_TITLE, "home_camera",
            LITERAL_TITLE_BOTTOM_MARGIN, titleBottomMargin(),
            LITERAL_TITLE_COLOR, titleColor(),
            LITERAL_FONT_TYPE, titleFontType(),
            LITERAL_FONT_SIZE, titleFontSize(),
        )
    )


    fun editItem(): HomeContentItem = HomeContentColorItem(
        "edit", "edit", 0f, 0f, null,
        OptionMap(
            LITERAL_ICON_NAME, "home_edit",
            LITERAL_ICON_SIZE, iconImageSize(),
            LITERAL_ICON_TOP_MARGIN, iconTopMargin(),
            LITERAL_FOCUSED_COLOR, focusedColor(),
            LITERAL_BADGE_IMAGE_NAME, "home_main_menu_update",
            LITERAL_BADGE_IMAGE_SIZE, AGSizeF(12f, 12f),
            LITERAL_TITLE, "home_edit",
            LITERAL_TITLE_BOTTOM_MARGIN, titleBottomMargin(),
            LITERAL_TITLE_COLOR, titleColor(),
            LITERAL_FONT_TYPE, titleFontType(),
            LITERAL_FONT_SIZE, titleFontSize(),
        )
    )

    fun collageItem(): HomeContentItem = HomeContentColorItem(
        "collage", "collage", 0f, 0f, null,
        OptionMap(
            LITERAL_ICON_NAME, "home_collage",
            LITERAL_ICON_SIZE, iconImageSize(),
            LITERAL_ICON_TOP_MARGIN, iconTopMargin(),
            LITERAL_FOCUSED_COLOR, focusedColor(),
            LITERAL_BADGE_IMAGE_NAME, "home_main_menu_update",
            LITERAL_BADGE_IMAGE_SIZE, AGSizeF(12f, 12f),
            LITERAL_TITLE, "home_collage",
            LITERAL_TITLE_BOTTOM_MARGIN, titleBottomMargin(),
            LITERAL_TITLE_COLOR, titleColor(),
            LITERAL_FONT_TYPE, titleFontType(),
            LITERAL_FONT_SIZE, titleFontSize(),
        )
    )

    fun magazineItem(): HomeContentItem = HomeContentColorItem(
        "magazine", "magazine", 0f, 0f, null,
        OptionMap(
            LITERAL_ICON_NAME, "home_magazine",
            LITERAL_ICON_SIZE, iconImageSize(),
            LITERAL_ICON_TOP_MARGIN, iconTopMargin(),
            LITERAL_FOCUSED_COLOR, focusedColor(),
            LITERAL_TITLE, "home_magazine",
            LITERAL_TITLE_BOTTOM_MARGIN, titleBottomMargin(),
            LITERAL_TITLE_COLOR, titleColor(),
            LITERAL_FONT_TYPE, titleFontType(),
            LITERAL_FONT_SIZE, titleFontSize(),
        )
    )

    /**
     * Unlike the other items, the first two strings differ here.
     */
    fun videoLabItem(): HomeContentItem = HomeContentColorItem(
        "videolab", "videolab_menu", 0f, 0f, null,
        OptionMap(
            LITERAL_ICON_NAME, "home_videolab_mv",
            LITERAL_ICON_SIZE, iconImageSize(),
            LITERAL_ICON_TOP_MARGIN, iconTopMargin(),
            LITERAL_FOCUSED_COLOR, focusedColor(),
            LITERAL_TITLE, "home_videolab",
            LITERAL_TITLE_BOTTOM_MARGIN, titleBottomMargin(),
            LITERAL_TITLE_COLOR, titleColor(),
            LITERAL_FONT_TYPE, titleFontType(),
            LITERAL_FONT_SIZE, titleFontSize(),
        )
    )
    fun settingItem(): HomeContentItem = HomeContentColorItem(
        "setting", "setting", 0f, 0f, null,
        OptionMap(
            LITERAL_ICON_NAME,  "home_setting",
            LITERAL_ICON_SIZE, iconImageSize(),
            LITERAL_ICON_TOP_MARGIN, iconTopMargin(),
            LITERAL_FOCUSED_COLOR, focusedColor(),
            LITERAL_TITLE, "settings",
            LITERAL_TITLE_BOTTOM_MARGIN, titleBottomMargin(),
            LITERAL_TITLE_COLOR, titleColor(),
            LITERAL_FONT_TYPE, titleFontType(),
            LITERAL_FONT_SIZE, titleFontSize(),
        )
    )

    /**
     * Width 76 and height 70, in dp.
     */
    fun buttonSize() = AGSizeF(76f, 70f)

    /**
     * On tablets the margin centres the buttons in 580 dp: (580 - 76 × 6) / 2 = 62 dp on each
     * side. Adding items shrinks this margin, and it turns negative past seven. Phones use a fixed
     * 6 dp.
     */
    fun buttonSideMargin(): Float = when (GlobalFeature.getScreenType().isTablet()) {
        true -> ((580 - buttonSize().width * items().size) / 2f)
        else -> 6f
    }

    fun buttonTopMargin() = 0f

    fun iconImageSize() = AGSizeF(42f, 42f)
    fun iconTopMargin() = 4f
    /**
     * Near-white at half opacity.
     */
    fun focusedColor(): Color = Color.valueOf(0.961f, 0.969f, 0.969f, 0.5f)
    fun titleBottomMargin() = 10f
    fun titleFontType() = "regular_400"
    fun titleFontSize() = 12f
    fun titleColor(): Color = Color.valueOf(0.000f, 0.000f, 0.000f, 1.0f)

    /**
     * Every item method uses these same keys, so changing one string changes the key in all six
     * option maps.
     */
    companion object {
        private val LITERAL_ICON_NAME = "icon_name"
        private val LITERAL_ICON_SIZE = "icon_size"
        private val LITERAL_ICON_TOP_MARGIN = "icon_top_margin"
        private val LITERAL_BADGE_IMAGE_NAME = "badge_image_name"
        private val LITERAL_BADGE_IMAGE_SIZE = "badge_image_size"
        private val LITERAL_FOCUSED_COLOR = "focused_color"
        private val LITERAL_TITLE = "title"
        private val LITERAL_TITLE_BOTTOM_MARGIN = "title_bottom_margin"
        private val LITERAL_TITLE_COLOR = "title_color"
        private val LITERAL_FONT_TYPE = "font_type"
        private val LITERAL_FONT_SIZE = "font_size"
    }

}
