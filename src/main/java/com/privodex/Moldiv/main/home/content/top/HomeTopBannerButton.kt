/*
 * A rounded button view that darkens while pressed and reports a finished press to its delegate.
 * After inflation it looks up its label, schedules the dim overlay to be built once the view has
 * been measured, and installs a touch listener. Touch down shows the overlay; touch up hides it
 * and calls the delegate; cancel only hides it. The label's style and text come from a banner item
 * passed to initOptionMap, which does nothing until the label has been found.
 */
package com.privodex.Moldiv.main.home.content.top

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.privodex.GlobalFont
import com.privodex.GlobalResource
import com.privodex.Moldiv.R
import com.privodex.ui.text.SingleLineTextView

class HomeTopBannerButton : ConstraintLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    var delegate: HomeTopBannerButtonDelegate? = null

    fun cornerRadius(): Float = 18f

    fun focused(focused: Boolean) {
        if (focused) {
            dimmedView?.visibility = View.VISIBLE
        } else {
            dimmedView?.visibility = View.INVISIBLE
        }
    }

    var textView: SingleLineTextView? = null
    var dimmedView : View? = null

    /**
     * Runs at most once and is posted from onFinishInflate so that measuredWidth and
     * measuredHeight are already set; the overlay's size is fixed to those values and does not
     * follow later resizes.
     */
    fun initDimmedView() {
        if (null != dimmedView) {
            return
        }

        // Black at 20% alpha.
        val color = Color.valueOf(0.0f, 0.0f, 0.0f, 0.2f)

        val view = View(context).apply {
            layoutParams = LayoutParams(measuredWidth, measuredHeight).apply {
                topToTop = LayoutParams.PARENT_ID
                startToStart = LayoutParams.PARENT_ID
            }
        }
        addView(view)
        dimmedView = view

        // Uses the same radius as cornerRadius, converted by GlobalResource.getPx, so the
        // overlay's corners match the button's.
        val radius = GlobalResource.getPx(cornerRadius())
        val shape = GradientDrawable().apply {
            setShape(GradientDrawable.RECTANGLE)
            setCornerRadius(radius)
            setColor(color.toArgb())
        }
        view.background = shape

        view.visibility = View.INVISIBLE
    }

    fun initOptionMap(item: HomeTopBannerItem) {
        val textColor = item.tryTextColor

        textView?.apply {
            textAlignment = TEXT_ALIGNMENT_CENTER
            gravity = Gravity.CENTER
            typeface = GlobalFont.getTypeface("regular_900")
            setTextColor(textColor.toArgb())
            text = GlobalResource.getString("home_try_now")
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        if (textView == null) {
            textView = (findViewById<View>(R.id.home_top_banner_try_now_text_view) as SingleLineTextView?)?.also {
                it.setAllEnabled(false, true)
            }
        }

        post {
            initDimmedView()
        }

        // Returning true consumes every event, so the view receives the rest of the gesture; an up
        // event counts as a click even if the finger has moved off the view.
        setOnTouchListener { v, e ->
            when (e.action) {
                MotionEvent.ACTION_DOWN -> {
                    this.focused(true)
                }
                MotionEvent.ACTION_UP -> {
                    this.focused(false)
                    delegate?.buttonClicked(this)
                }
                MotionEvent.ACTION_CANCEL -> {
                    this.focused(false)
                }
            }
            true
        }
    }
}
