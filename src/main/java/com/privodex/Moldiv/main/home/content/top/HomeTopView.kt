/*
 * Builds the top section of the home screen from three children added during construction: a
 * full-size banner control, a subscription button near the top, and a shadow image along the
 * bottom. The button's type depends on premium ownership, an in-app event, or a running countdown.
 * While a countdown is available, a Timer ticks every 500 ms and posts to a Handler, so countDown
 * updates the button text; once the countdown ends it stops itself and resets the button type.
 * refreshItemView recomputes the button layout, the appear and disappear callbacks start and stop
 * banner auto-scroll, and button clicks go to the delegate as a "subscription" event.
 */
package com.privodex.Moldiv.main.home.content.top

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView

import com.privodex.GlobalFeature
import com.privodex.GlobalPayment
import com.privodex.GlobalResource
import com.privodex.Moldiv.R
import com.privodex.Moldiv.main.home.content.HomeContentItemView
import com.privodex.ag.geometry.AGSize
import com.privodex.lang.OptionMap
import com.privodex.payment.inapp.InAppServiceEvent

import java.util.Timer
import java.util.TimerTask

class HomeTopView : HomeContentItemView, HomeTopBannerContentControlDelegate {

    /* references */

    var bannerControl: HomeTopBannerContentControl? = null
    var shadowImageView: ImageView? = null
    var subscriptionButton: HomeTopSubscriptionButton? = null

    /**
     * Shared by every instance for the life of the process. On the first non-premium appearance,
     * firstAppeared makes homeContentItemViewWillAppear return early, which skips both the button
     * animation and the auto-scroll start.
     */
    companion object {
        var firstAnimation: Boolean = true
        var firstAppeared: Boolean = true
    }

    /* countdown */

    var countDownTimer: Timer? = null
    var countDownHandler: Handler? = null

    /* constructors */

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    /* bounds */

    override fun defaultHeight() : Float {
        // Tablets get a fixed height. Phones get 371 plus, on newer Android versions, the top
        // inset.
        if (GlobalFeature.getScreenType().isTablet()) return 583f

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Divides the pixel inset by the size returned for 1 unit to bring it into the same
            // units as 371. For example, an inset of 84 with getPxInt(1f) returning 3 gives 28, so
            // the height is 399.
            val navigationBarViewHeight = GlobalFeature.getWindowInsetTop() / GlobalResource.getPxInt(1f)
            return navigationBarViewHeight + 371f

        } else {
            return 371f
        }
    }

    override fun defaultMarginDp(): Float = 0f

    fun defaultSideMargin(): Float = 25f

    /* sub views methods */

    fun initViews() {
        // Lets children, such as the animated subscription button, draw outside this view's
        // bounds.
        clipChildren = false

        // The order in which children are added sets their drawing order, so the banner sits
        // beneath the button and the shadow.
        initBannerControl()
        initSubscriptionView()
        initShadowImageView()
    }

    fun initBannerControl() {
        val bannerControlParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        bannerControlParams.topToTop = LayoutParams.PARENT_ID
        bannerControlParams.startToStart = LayoutParams.PARENT_ID

        bannerControl = HomeTopBannerContentControl(context).apply {
            layoutParams = bannerControlParams
            delegate = this@HomeTopView
            this@HomeTopView.addView(this)
        }
    }

    fun initSubscriptionView() {

        val subscriptionButtonSize = subscriptionButtonSize()
        val subscriptionButtonTopMargin = subscriptionButtonTopMargin()
        val subscriptionButtonParams = LayoutParams(subscriptionButtonSize.width, subscriptionButtonSize.height)

        subscriptionButtonParams.topToTop = LayoutParams.PARENT_ID
        subscriptionButtonParams.startToStart = LayoutParams.PARENT_ID
        subscriptionButtonParams.endToEnd = LayoutParams.PARENT_ID
        subscriptionButtonParams.topMargin = subscriptionButtonTopMargin

        // Inflated without attaching, so its layout params can be set before the addView call
        // below.
        subscriptionButton = LayoutInflater.from(context).inflate(R.layout.home_top_subscription_button, this, false) as HomeTopSubscriptionButton
        subscriptionButton?.apply {
            layoutParams = subscriptionButtonParams

            setOnClickListener {
                val optionMap = OptionMap("route", 0, "accessPoint", "PremiumBanner")
                this@HomeTopView.contentEvent("subscription", optionMap)
            }

            clipChildren = false
            this@HomeTopView.addView(this)
        }

        // Premium owners only get their button type set. Non-premium users with a countdown
        // available also start the timer. Otherwise no type is set here.
        if (GlobalPayment.ownedPremium()) {
            refreshSubscriptionButtonType()

        } else if (GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration())) {
            refreshSubscriptionButtonType()
            startCountDown()
        }
    }

    fun initShadowImageView() {

        // Despite its name, this value is the shadow's height in pixels, converted from 45.
        val shadowImageViewTopMargin = GlobalResource.getPxInt(shadowImageViewHeight())

        val subscriptionButtonParams = LayoutParams(LayoutParams.MATCH_PARENT, shadowImageViewTopMargin).apply {
            startToStart = LayoutParams.PARENT_ID
            bottomToBottom = LayoutParams.PARENT_ID
        }

        shadowImageView = ImageView(context).apply {
            layoutParams = subscriptionButtonParams
            scaleType = ImageView.ScaleType.CENTER_CROP

            // The stream is closed only after the decoded bitmap has been set and the view added.
            val bitmapAsset = context.assets.open(shadowImageName());
            val bitmap = BitmapFactory.decodeStream(bitmapAsset)

            setImageBitmap(bitmap)

            this@HomeTopView.addView(this)
            bitmapAsset.close()
        }
    }

    /* subviews methods */

    fun shadowImageName(): String = "home/home_top_banner_shadow.png"

    fun shadowImageViewHeight(): Float = 45f

    fun subscriptionButtonTopMargin(): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            
            // With a top inset, the button sits 7 below it. For example, an inset of 84 gives 84 +
            // getPxInt(7f). Without an inset, it uses a flat margin of 14.
            val topInset = GlobalFeature.getWindowInsetTop()
            return if (topInset > 0) {
                topInset + GlobalResource.getPxInt(7f)
                
            } else {
                GlobalResource.getPxInt(14f)
            }
            
        } else {
            return GlobalResource.getPxInt(14f)
        }
    }

    fun subscriptionButtonHeight(): Float = 45f

    fun subscriptionButtonSize(): AGSize {

        val height = GlobalResource.getPxInt(subscriptionButtonHeight())

        if (GlobalFeature.getScreenType().isTablet()) {
            val width = GlobalResource.getPxInt(580f)
            return AGSize(width, height)

        } else {
            // Phone width is the content width minus 25 on each side, converted to pixels as a
            // total of 50.
            val width = GlobalFeature.getContentSize().width - GlobalResource.getPxInt(2 * defaultSideMargin())
            return AGSize(width, height)
        }
    }

    /* countdown methods */

    fun startCountDown() {
        // The Timer fires on its own background thread. The no-argument Handler binds to the
        // Looper of the thread that calls startCountDown, so countDown runs on that thread. The
        // first tick comes after 500 ms, then one every 500 ms.
        val timer = Timer()
        val handler = Handler()

        timer.schedule(object : TimerTask() {
            override fun run() {
                handler.post(Runnable {
                    countDown()
                })
            }
        }, 500, 500)

        countDownTimer = timer
        countDownHandler = handler
    }

    fun resetCountDown() {
        // Cancelling stops future ticks. A runnable already posted to the handler can still run
        // once.
        countDownTimer?.cancel()

        countDownTimer = null
        countDownHandler = null
    }

    fun countDown() {
        // Each tick rereads the remaining duration. When the countdown is no longer available, the
        // timer stops and the button leaves its countdown state.
        if (GlobalPayment.countDownAvailable()) {

            val duration = GlobalPayment.countDownGetDuration()
            val countDown = GlobalPayment.countDownGetString(duration)

            subscriptionButton?.setCountDownText(countDown)

        } else {
            resetCountDown()
            refreshSubscriptionButtonType()
        }
    }

    /* view event methods */

    override fun refreshItemView() {
        super.refreshItemView()

        val subscriptionButtonSize = subscriptionButtonSize()
        val subscriptionButtonTopMargin = subscriptionButtonTopMargin()
        // Rebuilds the same constraints as initSubscriptionView, so the size and top margin follow
        // the current screen type and inset.
        val subscriptionButtonParams = LayoutParams(subscriptionButtonSize.width, subscriptionButtonSize.height).apply {
            topToTop = LayoutParams.PARENT_ID
            startToStart = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
            topMargin = subscriptionButtonTopMargin
        }
        subscriptionButton?.layoutParams = subscriptionButtonParams

        bannerControl?.refreshControl()
    }

    fun refreshSubscriptionButtonType() {

        // The checks run in priority order: premium first, then an available in-app event, then
        // the normal type.
        when {
            GlobalPayment.ownedPremium() -> subscriptionButton?.type = HomeTopSubscriptionButtonType.PREMIUM

            InAppServiceEvent.isAvailableEvent(context) ->
                subscriptionButton?.type = HomeTopSubscriptionButtonType.EVENT

            else -> subscriptionButton?.type = HomeTopSubscriptionButtonType.NORMAL
        }
    }

    fun animatePremiumButton() {
        subscriptionButton?.also {
            // Only the first call in the process plays the promotion animation. Every later call
            // plays the pulse.
            if (firstAnimation) {
                firstAnimation = false
                it.animatePromotion()

            } else {
                it.animatePulse()
            }
        }
    }

    /* content delegate */

    override fun contentEvent(commandName: String, optionMap: OptionMap) {
        delegate?.homeEvented(this, commandName, optionMap)
    }

    /* view lifecycle */

    override fun homeContentItemViewWillAppear() {
        super.homeContentItemViewWillAppear()

        // Premium owners skip the animation logic and go straight to auto-scroll.
        if (GlobalPayment.ownedPremium() == false) {
            if (firstAppeared) {
                firstAppeared = false
                return
            } else {
                animatePremiumButton()
            }
        }

        bannerControl?.autoScrollStart(true)
    }

    override fun homeContentItemViewDidDisappear() {
        super.homeContentItemViewDidDisappear()

        // Stops banner auto-scroll while the item is off screen. It restarts on the next
        // appearance.
        bannerControl?.autoScrollStart(false)
    }
}
