/*
 * Draws a three-part page indicator for the top banner: one opaque white indicator and two
 * 40%-white page views. The views are looked up and given rounded backgrounds once inflation
 * finishes. After that, setting currentPage recomputes each view's start margin from the page and
 * reapplies its layout params.
 */
package com.privodex.Moldiv.main.home.content.top

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.privodex.GlobalResource
import com.privodex.Moldiv.R

class HomeTopBannerPageControlBar : ConstraintLayout {

    /**
     * The setter reapplies margins at once; before onFinishInflate the views are null and nothing
     * changes.
     */
    var currentPage = 0
        set(value) {
            field = value
            refreshCurrentPageViews()
        }

    var indicator: View? = null
    var pageView1: View? = null
    var pageView2: View? = null
    var pageCount = 3

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onFinishInflate() {
        super.onFinishInflate()

        // indicator is assigned before its background is built, so refreshCornerRadius sees view
        // == indicator and makes it fully opaque.
        if (indicator == null) {
            indicator = findViewById(R.id.home_top_banner_page_control_indicator)
            indicator?.let { refreshCornerRadius(it) }
        }
        if (pageView1 == null) {
            pageView1 = findViewById(R.id.home_top_banner_page_control_page_1)
            pageView1?.let { refreshCornerRadius(it) }
        }
        if (pageView2 == null) {
            pageView2 = findViewById(R.id.home_top_banner_page_control_page_2)
            pageView2?.let { refreshCornerRadius(it) }
        }
    }


    fun refreshCornerRadius(view: View) {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.cornerRadius = cornerRadius()

        val color = Color.valueOf(1f, 1f, 1f, if (view == indicator) 1f else 0.4f)
        drawable.setColor(color.toArgb())

        view.background = drawable
    }


    fun refreshCurrentPageViews() {
        indicator?.layoutParams?.let {
            // Only ConstraintLayout.LayoutParams are edited; reassigning them makes the view lay
            // out again.
            val params = it as? LayoutParams
            if (params != null) {
                params.marginStart = indicatorMargin()
                indicator?.layoutParams = params
            }
        }

        pageView1?.layoutParams?.let {
            val params = it as? LayoutParams
            if (params != null) {
                params.marginStart = page1Margin()
                pageView1?.layoutParams = params
            }
        }

        pageView2?.layoutParams?.let {
            val params = it as? LayoutParams
            if (params != null) {
                params.marginStart = page2Margin()
                pageView2?.layoutParams = params
            }
        }
    }


    fun cornerRadius(): Float {
        // The radius passes through GlobalResource.getPx and is shared by all three backgrounds.
        return GlobalResource.getPx(3f).toFloat()
    }


    fun indicatorMargin(): Int {
        // Pages 0 and 1 give 0 and 12; every other value, including negatives, gives 24, each
        // converted by GlobalResource.getPxInt.
        return if (currentPage == 0) {
            0
        } else if (currentPage == 1) {
            GlobalResource.getPxInt(12f)
        } else {
            GlobalResource.getPxInt(24f)
        }
    }


    fun page1Margin(): Int {
        return if (currentPage == 0) {
            GlobalResource.getPxInt(22f)
        } else {
            0
        }
    }


    /**
     * Trace before conversion: page 0 gives indicator 0, page1 22, page2 34; page 1 gives 12, 0,
     * 34; page 2 gives 24, 0, 12.
     */
    fun page2Margin(): Int {
        return if (currentPage == 2) {
            GlobalResource.getPxInt(12f)
        } else {
            GlobalResource.getPxInt(34f)
        }
    }
}
