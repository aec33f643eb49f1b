/*
 * A touch-driven container view built from a content item. Construction first lets initSubviews
 * add content, then adds a translucent dark overlay that is shown while a finger is down, then
 * gives both the button and the overlay rounded backgrounds when the item has a corner radius.
 * Lifting the finger hides the overlay and passes the item's command name and defaultOptionMap to
 * the delegate, while a cancel only hides it. The init order matters: the overlay is added after
 * the subviews so it draws above them, and initCornerRadius runs last because it restyles the
 * overlay.
 */
package com.privodex.Moldiv.main.home.content.button

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.privodex.GlobalResource
import com.privodex.lang.OptionMap

/**
 * Home content item view.
 */
open class HomeContentButton(context: Context, val item: HomeContentItem) : ConstraintLayout(context) {

    var delegate: HomeContentButtonDelegate? = null
    var focusedView: View? = null
    var tag: Int = 0

    init {
        // Views.
        initViews()

        // Focused view.
        initFocusedView()

        // Corner radius.
        initCornerRadius()
    }

    private fun initFocusedView() {
        // View.
        focusedView = View(context).apply {
            // The overlay covers the whole button.
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            // This is the same 40% black used as the default pressed colour in initCornerRadius.
            setBackgroundColor(Color.argb(0.4f, 0f, 0f, 0f))
            visibility = View.INVISIBLE
        }.also { addView(it) }
    }

    private fun initViews() {
        // Subviews.
        initSubviews()
    }

    /**
     * Subclasses can override this to send more options with the click; the base map pairs the key
     * "action" with the item name.
     */
    open fun defaultOptionMap(): OptionMap {
        return OptionMap("action", item.name)
    }

    open fun initCornerRadius() {
        // With no corner radius, the button keeps its current background and the overlay keeps its
        // square fill.
        item.cornerRadius?.let { itemCornerRadius ->
            val radius = GlobalResource.getPx(itemCornerRadius)
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = radius
                // Without an item colour, the rounded background gets no fill.
                item.color?.let { setColor(it.toArgb()) }
            }

            // The overlay is rounded with the same radius, so the pressed tint stays inside the
            // corners.
            focusedView?.background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = radius
                var color: Color = Color.valueOf(0f, 0f, 0f, 0.4f)
                item.focusedColor?.let { color = it }
                setColor(color.toArgb())
            }
        }
    }

    open fun initSubviews() {
        // The listener returns true, so every gesture is consumed from ACTION_DOWN onward and the
        // matching ACTION_UP or ACTION_CANCEL reaches it.
        setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    focusedView?.visibility = View.INVISIBLE

                    item.let {
                        val optionMap = defaultOptionMap()
                        // This runs on every ACTION_UP without checking where the finger was
                        // lifted; with no delegate set, the click is dropped.
                        delegate?.buttonClicked(this, it.commandName, optionMap)
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    focusedView?.visibility = View.INVISIBLE
                }
                MotionEvent.ACTION_DOWN -> {
                    focusedView?.visibility = View.VISIBLE
                }
            }
            true
        }
    }
}
