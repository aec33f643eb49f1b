/*
 * A banner-style subscription button whose background, title, text colors, shadow, icon and crown
 * images and countdown visibility all follow from `type`. Setting `type` re-runs
 * refreshSubscriptionButton, which reads each value from the small per-type selector methods and
 * applies it to whichever child views are bound. onFinishInflate binds those children by id and
 * then refreshes, so until it runs a refresh changes nothing visible. animatePromotion and
 * animatePulse each build three staggered AnimatorSets inside AppThread.runAsync with Type.BACK,
 * start them through AppThread.runAsyncOnMain, and record them in animatorSets so that
 * allCancelPulseAnimator can cancel and clear them together.
 */
package com.privodex.Moldiv.main.home.content.top

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.privodex.GlobalAnimator
import com.privodex.GlobalFont
import com.privodex.GlobalResource
import com.privodex.Moldiv.R
import com.privodex.app.AppThread
import com.privodex.ui.text.SingleLineTextView

class HomeTopSubscriptionButton: ConstraintLayout {

    var backgroundView: CardView? = null
    var animationView: ImageView? = null
    var wrapView: ConstraintLayout? = null
    var firstTextView: SingleLineTextView? = null
    var secondTextView: TextView? = null
    var iconImageAnimationView: ImageView? = null
    var iconImageView: ImageView? = null
    var premiumImageView: ImageView? = null

    /**
     * Collects the sets created by both animate methods, not only the pulse ones; it is null until
     * onFinishInflate, and while it is null sets are created but not recorded.
     */
    var animatorSets: MutableList<AnimatorSet>? = null

    /**
     * Assigning a type restyles at once; before inflation the child views are still null, so the
     * refresh in onFinishInflate is what applies the first look.
     */
    var type = HomeTopSubscriptionButtonType.NORMAL
        set(value) {
            field = value

            refreshSubscriptionButton()
        }

    /**
     * The text is always written, but secondTextView is only visible while type is EVENT.
     */
    fun setCountDownText(countDownText: String) {
        secondTextView?.text = countDownText
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet): super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    /**
     * Each lookup is guarded so that a view already assigned to the public field is kept, and
     * animatorSets is replaced with an empty list.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        animatorSets = mutableListOf()

        if (backgroundView == null) {
            backgroundView = findViewById<CardView>(R.id.home_top_subscription_button_background)
        }

        if (animationView == null) {
            animationView = findViewById<ImageView>(R.id.home_top_subscription_button_animation)
            // Kept hidden until animatePulse shows it.
            animationView?.visibility = INVISIBLE
        }

        if (wrapView == null) {
            wrapView = findViewById<ConstraintLayout>(R.id.home_top_subscription_button_wrap_view)
        }

        if (firstTextView == null) {
            firstTextView = findViewById<SingleLineTextView>(R.id.home_top_subscription_button_first_text)
            firstTextView?.setTypeface(GlobalFont.getTypeface("regular_900"))
        }

        if (secondTextView == null) {
            secondTextView = findViewById<TextView>(R.id.home_top_subscription_button_second_text)
            secondTextView?.setTypeface(GlobalFont.getTypeface("regular_900"))
        }

        if (iconImageAnimationView == null) {
            iconImageAnimationView = findViewById<ImageView>(R.id.home_top_subscription_button_icon_image_animation_view)
        }

        if (iconImageView == null) {
            iconImageView = findViewById<ImageView>(R.id.home_top_subscription_button_icon_image_view)
        }

        if (premiumImageView == null) {
            premiumImageView = findViewById<ImageView>(R.id.home_top_subscription_button_premium_image_view)
        }

        refreshSubscriptionButton()

    }

    /**
     * Every view is handled with a null-safe call, so a missing child is skipped instead of
     * failing the whole refresh.
     */
    fun refreshSubscriptionButton() {

        backgroundView?.setCardBackgroundColor(backgroundColor().toArgb())

        animationView?.let {
            // The pulse view gets a rounded rectangle in the same color as the card, so its scaled
            // copy reads as a halo of the button.
            val gradient = GradientDrawable().also {
                it.shape = GradientDrawable.RECTANGLE
                it.cornerRadius = GlobalResource.getPx(22.5f)
                it.setColor(backgroundColor().toArgb())
            }
            it.background = gradient
        }

        firstTextView?.let {
            it.setTextColor(firstTextColor().toArgb())
            it.text = firstTextString()

            it.setShadowLayer(4.0f, 0.0f, 0.0f, firstTextShadowColor())

            it.setAllEnabled(false, false)
        }

        iconImageAnimationView?.let {
            it.setImageDrawable(GlobalResource.getDrawable(iconImageName()))
        }

        iconImageView?.let {
            it.setImageDrawable(GlobalResource.getDrawable(iconImageName()))
        }

        premiumImageView?.let {
            it.setImageDrawable(GlobalResource.getDrawable(premiumImageName()))
        }

        // event sale count down
        if (type != HomeTopSubscriptionButtonType.EVENT) {
            secondTextView?.let {
                it.visibility = INVISIBLE
            }
        } else {
            secondTextView?.let {
                it.visibility = VISIBLE
            }
        }

    }

    /**
     * EVENT is opaque white, and every other type is white at 30% alpha, which toArgb rounds to
     * alpha 77 (0x4D).
     */
    fun backgroundColor(): Color {
        return when (type) {
            HomeTopSubscriptionButtonType.EVENT -> Color.valueOf(1.0f, 1.0f, 1.0f, 1.0f)
            else -> Color.valueOf(1.0f, 1.0f, 1.0f, 0.30f)
        }
    }

    fun firstTextColor(): Color {
        return when (type) {
            HomeTopSubscriptionButtonType.EVENT -> Color.valueOf(0.078f, 0.078f, 0.078f, 1.0f)
            else -> Color.valueOf(1.0f, 1.0f, 1.0f, 1.0f)
        }
    }

    /**
     * EVENT gets a fully transparent shadow, so no shadow is visible, and the others get black at
     * 0.502 alpha, about 128 (0x80) after toArgb.
     */
    fun firstTextShadowColor(): Int {
        return when (type) {
            HomeTopSubscriptionButtonType.EVENT -> Color.valueOf(0.0f, 0.0f, 0.0f, 0.0f).toArgb()
            else -> Color.valueOf(0.0f, 0.0f, 0.0f, 0.502f).toArgb()
        }
    }

    /**
     * Only PREMIUM shows the member label, and NORMAL and EVENT share the purchase title.
     */
    fun firstTextString(): String {
        return when (type) {
            HomeTopSubscriptionButtonType.PREMIUM -> GlobalResource.getString("home_premium_member")
            else -> GlobalResource.getString("iap_title")
        }
    }

    /**
     * Any type other than NORMAL and EVENT falls to the premium icon name.
     */
    fun iconImageName(): String {
        return when (type) {
            HomeTopSubscriptionButtonType.NORMAL -> "home_top_banner_go"
            HomeTopSubscriptionButtonType.EVENT -> "home_top_banner_event_go"
            else -> "home_top_banner_premium_go"
        }
    }

    fun premiumImageName(): String {
        return when (type) {
            HomeTopSubscriptionButtonType.EVENT -> "home_top_banner_crown_event"
            else -> "home_top_banner_crown"
        }
    }

    /**
     * Returns without effect if either view is unbound. The wrap view's clipBounds is widened from
     * 0 to its current width over 2000 ms, which reveals it left to right. The width is read when
     * the block runs, so an unmeasured view with width 0 ends up clipped to nothing.
     */
    fun animatePromotion() {

        val localWrapView = wrapView ?: return
        val localIconImageAnimationView = iconImageAnimationView ?: return

        localIconImageAnimationView.visibility = VISIBLE

        AppThread.runAsync({

            val clipAnimator = ValueAnimator.ofInt(0, localWrapView.width).also {

                it.duration = 2000
                it.addUpdateListener { animation ->
                    localWrapView.clipBounds = Rect(0, 0, animation.animatedValue as Int, localWrapView.height)
                }

            }

            // With i = 0, 1, 2 the delays are 0, 1000 and 2000 ms. Each set scales the icon copy
            // from 1 to 2 and fades it from 1 to 0 over 1000 ms, so three ripples run back to back
            // over 3 s. Only the first set carries the clip animator, so the reveal plays once.
            for (i in 0 until 3) {

                val delay = (1000 * i).toLong()

                val animatorList = arrayListOf<Animator>().also {
                    if (i == 0) {
                        it.add(clipAnimator)
                    }
                    it.add(GlobalAnimator.getObjectAnimator(localIconImageAnimationView, GlobalAnimator.Property.SCALE_X, 1.0f, 2.0f).also {
                        it.duration = 1000.toLong()
                    })
                    it.add(GlobalAnimator.getObjectAnimator(localIconImageAnimationView, GlobalAnimator.Property.SCALE_Y, 1.0f, 2.0f).also {
                        it.duration = 1000.toLong()
                    })
                    it.add(GlobalAnimator.getObjectAnimator(localIconImageAnimationView, GlobalAnimator.Property.ALPHA, 1.0f, 0.0f).also {
                        it.duration = 1000.toLong()
                    })
                }

                AnimatorSet().also {
                    it.playTogether(animatorList)
                    it.startDelay = delay

                    AppThread.runAsyncOnMain {
                        it.start()
                    }

                    // Recorded so allCancelPulseAnimator can stop sets that are still pending in
                    // their start delay.
                    animatorSets?.add(it)
                }
            }
        }, AppThread.Type.BACK)

    }

    /**
     * Uses the same three-step stagger as animatePromotion, but it stretches the rounded
     * background copy unevenly, by 1.074 horizontally and 1.444 vertically, while it fades from
     * 0.3 to 0. The result is a flat glow that spreads mostly above and below the card.
     */
    fun animatePulse() {

        val localAnimationView = animationView ?: return

        localAnimationView.visibility = VISIBLE

        AppThread.runAsync({

            for (i in 0 until 3) {

                val delay = (1000 * i).toLong()

                val animatorList = arrayListOf<Animator>().also {
                    it.add(GlobalAnimator.getObjectAnimator(localAnimationView, GlobalAnimator.Property.SCALE_X, 1.0f, 1.074f).also {
                        it.duration = 1000.toLong()
                    })
                    it.add(GlobalAnimator.getObjectAnimator(localAnimationView, GlobalAnimator.Property.SCALE_Y, 1.0f, 1.444f).also {
                        it.duration = 1000.toLong()
                    })
                    it.add(GlobalAnimator.getObjectAnimator(localAnimationView, GlobalAnimator.Property.ALPHA, 0.3f, 0.0f).also {
                        it.duration = 1000.toLong()
                    })
                }

                AnimatorSet().also {
                    it.playTogether(animatorList)
                    it.startDelay = delay

                    AppThread.runAsyncOnMain {
                        it.start()
                    }

                    animatorSets?.add(it)
                }

            }

        }, AppThread.Type.BACK)

    }

    /**
     * If nothing is recorded, it returns before hiding animationView. Otherwise it hides the pulse
     * view, cancels every recorded set, including promotion sets, and empties the list; the
     * visibility of iconImageAnimationView is left unchanged.
     */
    fun allCancelPulseAnimator() {

        if (animatorSets.isNullOrEmpty()) {
            return
        }

        animationView?.visibility = INVISIBLE

        animatorSets?.let {
            for (animatorSets in it) {
                animatorSets.cancel()
            }
            it.clear()
        }

    }

}
