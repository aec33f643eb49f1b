/*
 * Draws a small bar that slides horizontally to show how far the home menu row has been scrolled.
 * onFinishInflate finds the bar view once. scrollIndicator then moves the bar by replacing its
 * layout params with a start margin proportional to the given fraction.
 */
package com.privodex.Moldiv.main.home.content

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.privodex.GlobalResource
import com.privodex.Moldiv.R
import com.privodex.ag.geometry.AGSizeF

class HomeMainMenuScrollIndicator : ConstraintLayout {

    var indicator: ConstraintLayout? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { }

    override fun onFinishInflate() {
        super.onFinishInflate()

        if (indicator == null) {
            indicator = findViewById(R.id.home_main_menu_scroll_indicator_view)
        }
    }

    /**
     * Does nothing until the bar view is found. Fresh params are built on every call, so only the
     * start constraint and the margin set here remain.
     */
    fun scrollIndicator(scale: Float) {
        indicator?.let {
            val size = indicatorSize()
            val layoutParams = ConstraintLayout.LayoutParams(
                GlobalResource.getPxInt(size.width),
                GlobalResource.getPxInt(size.height)
            )
            layoutParams.apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                setMarginStart(startMargin(scale))
            }
            it.layoutParams = layoutParams
        }
    }

    /**
     * Scale 0 puts the bar at the parent start, 0.5 gives 12.5 dp and 1 gives 25 dp, rounded by
     * getPxInt.
     */
    fun startMargin(scale: Float): Int {
        return GlobalResource.getPxInt(scale * 25f)
    }

    fun indicatorSize() = AGSizeF(25f, 2f)

}
