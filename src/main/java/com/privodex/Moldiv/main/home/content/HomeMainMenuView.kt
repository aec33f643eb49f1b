/*
 * Hosts the home menu row inside a home content item and passes its commands upward. Each
 * constructor turns off child and padding clipping and then calls initContentView. That method
 * inflates a HomeMainMenuContentView, sizes it to fill this view minus margins, and registers this
 * view as its delegate. Menu events return through menuEvent and are forwarded to this view's own
 * delegate as homeEvented. The overrides give separate tablet and phone values for height and
 * default margin.
 */
package com.privodex.Moldiv.main.home.content

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.privodex.GlobalFeature
import com.privodex.GlobalResource
import com.privodex.Moldiv.R
import com.privodex.lang.OptionMap

class HomeMainMenuView : HomeContentItemView, HomeMainMenuContentViewDelegate {

    var contentView: HomeMainMenuContentView? = null

    constructor(context: Context) : super(context) {
        clipChildren = false
        clipToPadding = false
        initContentView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        clipChildren = false
        clipToPadding = false
        initContentView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        clipChildren = false
        clipToPadding = false
        initContentView()
    }

    /**
     * Inflating with attachToRoot false returns the inflated view itself, so its layout params can
     * be set before addView. The layout root must be a HomeMainMenuContentView, or the cast
     * throws.
     */
    fun initContentView() {
        (LayoutInflater.from(context).inflate(
            R.layout.home_main_menu_content_view,
            this,
            false
        ) as HomeMainMenuContentView).apply {
            val layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            ).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                // Phones get 20 dp on each side, and tablets get none.
                setMarginStart(GlobalResource.getPxInt(sideMargin()))
                setMarginEnd(GlobalResource.getPxInt(sideMargin()))
                topMargin = GlobalResource.getPxInt(this@HomeMainMenuView.topMargin())
                // The top margin is reused for the bottom, giving 12 dp above and below.
                bottomMargin = GlobalResource.getPxInt(this@HomeMainMenuView.topMargin())
            }

            this.layoutParams = layoutParams
            delegate = this@HomeMainMenuView

            this@HomeMainMenuView.addView(this)
        }.let {
            contentView = it
        }
    }

    /**
     * Does nothing while contentView is null; the constructors set it.
     */
    fun scrollMenuWithAnimation() {
        contentView?.scrollMenuWithAnimation()
    }

    override fun defaultHeight() = when (GlobalFeature.getScreenType().isTablet()) {
        true -> 132f
        else -> 112f
    }

    fun sideMargin() = when (GlobalFeature.getScreenType().isTablet()) {
        true -> 0f
        else -> 20f
    }

    fun topMargin() = 12f

    override fun defaultMarginDp() = when (GlobalFeature.getScreenType().isTablet()) {
        true -> -75f
        else -> -62f
    }

    override fun menuEvent(contentView: HomeMainMenuContentView, commandName: String, optionMap: OptionMap?) {
        // With no delegate set, the event is dropped. The reported source is this view, not the
        // inner content view.
        delegate?.let {
            it.homeEvented(this, commandName, optionMap)
        }
    }

}
