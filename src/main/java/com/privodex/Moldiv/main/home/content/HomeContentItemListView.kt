/*
 * Base for a home section laid out as a title button above a horizontally scrolling row. Each
 * constructor runs initValues, then builds the title button and the scroll view, then calls
 * initButtons, whose overrides fill scrollContentView. Because this happens inside the
 * constructor, overrides run before any subclass property initializer. A title tap is turned into
 * a command name and option map and sent to the HomeEvent delegate.
 */
package com.privodex.Moldiv.main.home.content

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import com.privodex.GlobalFeature
import com.privodex.GlobalResource
import com.privodex.Moldiv.R
import com.privodex.ag.geometry.AGSizeF
import com.privodex.lang.OptionMap
import com.privodex.ui.HorizontalScrollView

open class HomeContentItemListView : HomeContentItemView {

    var scrollView: HorizontalScrollView? = null

    var scrollContentView: ConstraintLayout? = null

    var titleButton: HomeContentItemListTitleButton? = null

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    open fun initValues() {

    }

    /**
     * The order matters: initButtons needs scrollContentView, and only initScrollView creates it.
     */
    private fun initViews() {

        initValues()

        initTitleButton()
        initScrollView()

        initButtons()

    }

    open fun initButtons() {

    }

    fun initTitleButton() {
        val titleButtonSize = titleButtonSize()
        val layoutParams = LayoutParams(
                GlobalResource.getPxInt(titleButtonSize.width),
                GlobalResource.getPxInt(titleButtonSize.height)
        )
        layoutParams.topToTop = LayoutParams.PARENT_ID
        layoutParams.startToStart = LayoutParams.PARENT_ID
        layoutParams.marginStart = GlobalResource.getPxInt(titleButtonLeftMargin())

        // Inflating with no parent runs the button's onFinishInflate before the setters below, so
        // its text view is already found; addView supplies the real parent.
        val button = LayoutInflater.from(context).inflate(R.layout.home_content_item_list_title_button, null) as HomeContentItemListTitleButton
        button.setText(GlobalResource.getString(titleText()))
        button.setTextSize(titleTextSize())
        button.useImageView = useTitleImageView()
        button.layoutParams = layoutParams

        if (useTitleButton()) {

            // Fires the command on ACTION_UP and returns true for every event, so the button
            // consumes the whole gesture; when useTitleButton is false no listener is set.
            button.setOnTouchListener { view, motionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_UP) {
                    titleButtonClicked()
                }
                true
            }
        }

        addView(button)

        titleButton = button
    }

    open fun useTitleButton(): Boolean {
        return true
    }

    open fun useTitleImageView(): Boolean {
        return false
    }

    /**
     * Asks the overridable hooks for the command and options, then reports with this view as
     * sender; with no delegate the tap is dropped.
     */
    private fun titleButtonClicked() {

        val commandName = titleButtonCommandName()
        val optionMap = titleButtonOptionMap()

        delegate?.homeEvented(this, commandName, optionMap)
    }

    open fun titleText(): String? {
        return "title"
    }

    /**
     * Zero on tablets and 20 elsewhere, converted to pixels by the caller.
     */
    fun titleButtonLeftMargin(): Float {
        return if (GlobalFeature.screenType.isTablet()) 0.0f else 20.0f
    }

    open fun titleTextSize(): Float {
        return 16.0f
    }

    fun scrollViewTopMargin(): Float {
        return 34.0f
    }

    /**
     * The scroll view fills the space under the title: defaultHeight minus the top and bottom
     * margins, each converted to pixels separately. For HomeLinkMenuView that is 184 - 34 - 30 =
     * 120, the height of its tallest buttons. The content view wraps its width, so its children
     * set how far the row scrolls.
     */
    fun initScrollView() {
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

        val scrollView = HorizontalScrollView(context)
        scrollView.layoutParams = scrollViewLayoutParams
        scrollView.isHorizontalScrollBarEnabled = false
        addView(scrollView)

        this.scrollView = scrollView

        val scrollViewContentLayoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT
        )

        val scrollViewContentView = ConstraintLayout(context)
        scrollViewContentView.layoutParams = scrollViewContentLayoutParams
        scrollView.addView(scrollViewContentView)

        scrollContentView = scrollViewContentView
    }

    open fun titleButtonCommandName(): String {
        return "album_more"
    }

    open fun titleButtonOptionMap(): OptionMap? {
        return null
    }

    fun titleButtonSize(): AGSizeF {
        return AGSizeF(200.0f, 22.0f)
    }

}
