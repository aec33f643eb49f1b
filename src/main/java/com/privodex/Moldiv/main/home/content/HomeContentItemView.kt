/*
 * Base for each home content section. It holds the HomeEvent delegate and the default height and
 * margins that subclasses override and layout code reads. Its lifecycle and refresh hooks are
 * empty, left for subclasses to override.
 */
package com.privodex.Moldiv.main.home.content

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.privodex.Moldiv.main.home.HomeEvent

open class HomeContentItemView : ConstraintLayout, HomeContentItemAppearInterface {

    /**
     * Subclasses report commands through a safe call, so a null delegate drops them.
     */
    var delegate: HomeEvent? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    open fun defaultMarginDp(): Float {
        return 20.0f
    }

    open fun defaultHeight(): Float {
        return 100.0f
    }

    open fun defaultBottomMargin(): Float {
        // Subtracted from defaultHeight when the scroll view is sized; zero lets it reach the
        // bottom.
        return 0.0f
    }

    override fun homeContentItemViewDidEnterBackground() {

    }

    override fun homeContentItemViewWillEnterForeground() {

    }


    override fun homeContentItemViewWillAppear() {

    }

    override fun homeContentItemViewDidAppear() {

    }


    override fun homeContentItemViewWillDisappear() {

    }

    override fun homeContentItemViewDidDisappear() {

    }

    open fun refreshItemView() {

    }

}
