/*
 * Title row for a home content list: a single-line text label plus an optional image, both child
 * views found in the inflated layout. The children are looked up once in onFinishInflate, so
 * setText, setTextSize and image visibility do nothing until inflation has finished. The
 * useImageView property switches the image between VISIBLE and GONE each time it is set.
 */
package com.privodex.Moldiv.main.home.content

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.privodex.GlobalFont
import com.privodex.Moldiv.R
import com.privodex.ui.text.SingleLineTextView

class HomeContentItemListTitleButton : ConstraintLayout {

    private var textView: SingleLineTextView? = null
    
    private var imageView: ImageView? = null

    /**
     * Visibility is applied only here, never in onFinishInflate, so a value set before inflation,
     * while imageView is still null, has no effect.
     */
    var useImageView = false
        set(value) {
            field = value

            refreshImageView()
        }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int ) : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()

        if (textView == null) {
            textView = findViewById(R.id.home_content_item_list_title_text_view)

            with (textView) {
                this?.setAllEnabled(false, true)
                this?.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_700))
            }
        }

        if (imageView == null) {
            imageView = findViewById(R.id.home_content_item_list_title_image_view)
        }
    }

    fun refreshImageView() {
        if (useImageView) {
            imageView?.visibility = VISIBLE
        }
        else {
            imageView?.visibility = GONE
        }
    }

    fun setText(text: String) {
        textView?.setText(text)
    }

    fun setTextSize(size: Float) {
        textView?.setTextSize(size)
    }

}
