/*
 * Builds and drives a home screen: a scroll view holds a content column of five item views,
 * created in a fixed order and stacked by adding each one's margin and height to a running top
 * offset. Item views report taps back through homeEvented, which dispatches on the command name.
 * Commands launch capture, collage, edit or gallery activities, open external apps or links, or
 * overlay a settings or subscription layout on this view, and most of them log analytics events.
 * The settingLayout and subscriptionLayout fields track which overlay is showing, and
 * GlobalInteraction begin/end ignoring calls block input while transitions run. The host forwards
 * lifecycle calls (viewWillAppear, viewDidAppear, viewDidDisappear, onPause, onResume), and most
 * of them fan out to every item view.
 */
package com.privodex.Moldiv.main.home

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.privodex.GlobalControl
import com.privodex.GlobalFeature
import com.privodex.GlobalLog
import com.privodex.GlobalPayment
import com.privodex.GlobalResource
import com.privodex.Moldiv.collage.CollageActivity
import com.privodex.Moldiv.collage.CollageFeature
import com.privodex.Moldiv.edit.PhotoCaptureActivity
import com.privodex.Moldiv.edit.PhotoEditActivity
import com.privodex.Moldiv.main.MainActivity
import com.privodex.Moldiv.main.home.content.HomeContentItemView
import com.privodex.Moldiv.main.home.content.HomeLinkMenuView
import com.privodex.Moldiv.main.home.content.HomeMainMenuView
import com.privodex.Moldiv.main.home.content.HomePhotoListView
import com.privodex.Moldiv.main.home.content.HomeQuickMenuView
import com.privodex.Moldiv.main.home.content.top.HomeTopView
import com.privodex.Moldiv.main.setting.SettingLayout
import com.privodex.R
import com.privodex.app.AppThread
import com.privodex.lang.Log
import com.privodex.lang.OptionMap
import com.privodex.payment.inapp.InAppServiceEvent
import com.privodex.payment.subscription.SubscriptionLayout
import com.privodex.support.gallery.GalleryActivity
import com.privodex.support.gallery.model.GalleryPictureInfo
import com.privodex.support.store.StoreService
import com.privodex.ui.ScrollView
import com.privodex.ui.guide.GuideManager
import com.privodex.util.SupportUtil
import com.pelratec.GlobalInteraction
import com.pelratec.glio.capture.GLIOCaptureActivity

import java.io.File

import kotlin.reflect.KClass

class HomeView : ConstraintLayout, HomeEvent, SubscriptionLayout.OnSubscriptionEventListener {

    constructor (context: Context) : super(context) {
        // The scroll view fills this view; on Android 15 and later its bottom margin is set to the
        // bottom window inset, and this view takes the same background as the content so the
        // uncovered inset strip matches it.
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            params.bottomMargin = GlobalFeature.getWindowInsetBottom()

            background = ColorDrawable(Color.argb(246, 248, 248, 255))
        }

        // The content column uses WRAP_CONTENT height, so it can grow taller than the scroll view
        // and be scrolled; item views are added to it later, not to this view.
        scrollView = ScrollView(context).apply {
            layoutParams = params
        }
        addView(scrollView)

        contentView = ConstraintLayout(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            background = ColorDrawable(Color.argb(246, 248, 248, 255))
        }
        scrollView.addView(contentView)

        // Must be assigned before initViews, which appends each created item view to this list.
        contentItemViews = ArrayList()

        initViews()
    }

    /**
     * Repeats the single-argument constructor's setup step for step; any change to the view tree
     * must be made in all three view constructors.
     */
    constructor (context: Context, attrs: AttributeSet) : super(context, attrs) {
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            params.bottomMargin = GlobalFeature.getWindowInsetBottom()

            background = ColorDrawable(Color.argb(246, 248, 248, 255))
        }

        scrollView = ScrollView(context).apply {
            layoutParams = params
        }
        addView(scrollView)

        contentView = ConstraintLayout(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            background = ColorDrawable(Color.argb(246, 248, 248, 255))
        }
        scrollView.addView(contentView)

        contentItemViews = ArrayList()

        initViews()
    }

    /**
     * Same setup again for the style-attribute constructor.
     */
    constructor (context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            params.bottomMargin = GlobalFeature.getWindowInsetBottom()

            background = ColorDrawable(Color.argb(246, 248, 248, 255))
        }

        scrollView = ScrollView(context).apply {
            layoutParams = params
        }
        addView(scrollView)

        contentView = ConstraintLayout(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            background = ColorDrawable(Color.argb(246, 248, 248, 255))
        }
        scrollView.addView(contentView)

        contentItemViews = ArrayList()

        initViews()
    }

    /**
     * Delegates first, so the whole view tree already exists before the flags are stored;
     * startApplication is read only later, in viewDidAppear.
     */
    constructor (context: Context, startApplication: Boolean, startApplicationWithIntro: Boolean) : this(
        context) {
        this.startApplication = startApplication
        this.startApplicationWithIntro = startApplicationWithIntro
    }

    /**
     * StoreService key whose stored true value means the one-time main menu scroll animation has
     * already played.
     */
    val FIRST_ANIMATION_KEY = "home_first_animation"

    /**
     * Returns a square centred in the content area: side is 32% of the shorter content length on
     * tablets, otherwise getPxInt(133f). Example: a 1000x1600 tablet area gives side 320, x
     * (1000-320)/2 = 340, y (1600-320)/2 = 640, rect (340, 640, 660, 960).
     */
    private fun getSplashIconViewRect(): Rect {
        val imageViewSize: Int

        if (GlobalFeature.getScreenType().isTablet()) {
            imageViewSize = (GlobalFeature.getContentSize()
                .getShortLength() * .32f).toInt()
        } else {
            imageViewSize = GlobalResource.getPxInt(133f)
        }

        val logoX = (GlobalFeature.getContentSize().width - imageViewSize) / 2
        val logoY = (GlobalFeature.getContentSize().height - imageViewSize) / 2

        return Rect(logoX, logoY, logoX + imageViewSize, logoY + imageViewSize)
    }

    /**
     * Phones use the full content width; other screen types get a fixed width from getPxInt(580f).
     * HomeTopView overrides this with the full width in both layout passes.
     */
    private fun defaultWidth(): Int =
        if (GlobalFeature.getScreenType().isPhone()) GlobalFeature.getContentSize().width else GlobalResource.getPxInt(
            580f)

    /**
     * List order is the top-to-bottom order on screen; refreshTopView relies on HomeTopView
     * staying at index 0.
     */
    fun contentItemViewClasses(): List<KClass<out HomeContentItemView>> {
        val classList: ArrayList<KClass<out HomeContentItemView>> = arrayListOf()

        classList.add(HomeTopView::class)
        classList.add(HomeMainMenuView::class)
        classList.add(HomePhotoListView::class)
        classList.add(HomeQuickMenuView::class)
        classList.add(HomeLinkMenuView::class)

        return classList.toList()
    }

    /**
     * Non-null only while a subscription overlay is attached; presentSubscriptionWithOptions
     * refuses to add a second one while it is set.
     */
    var subscriptionLayout: SubscriptionLayout? = null
    val scrollView: ScrollView
    val contentView: ConstraintLayout
    var contentItemViews: MutableList<HomeContentItemView>
    var startApplication: Boolean = false
    var startApplicationWithIntro: Boolean = false
    /**
     * Read only to choose the "FirstNotice" access point for the start-up subscription prompt.
     */
    var firstAdShown = false
    /**
     * Consumes every touch by returning true.
     */
    private val noneListener = View.OnTouchListener { _, event -> true }
    var shownShopView: Boolean = false
    /**
     * Set after the first appearance that passes the premium/FirstAppear check, so the start-up
     * subscription prompt is tried only once for this view.
     */
    var viewDidAppeared: Boolean = false
    /**
     * Holds the settings overlay from presentSetting until its dismissal completes.
     */
    var settingLayout: SettingLayout? = null
    var release: Boolean = false

    /**
     * Blocks input until the settings overlay has been dismissed, then tells the item views they
     * will appear, clears the field and unblocks input.
     */
    fun dismissSetting() {
        GlobalInteraction.beginIgnoringAllEvents()
        SettingLayout.dismissSettingLayout(settingLayout, null) {
            viewWillAppear()
            settingLayout = null
            GlobalInteraction.endIgnoringAllEvents()
        }
    }

    /**
     * Acts only when an overlay is showing; after dismissal the items are told they will appear
     * and the one-time menu animation may play.
     */
    fun dismissSubscription() {
        if (subscriptionLayout != null) {
            dismissSubscription(
                Runnable {
                    viewWillAppear()
                    scrollMenuWithAnimation()
                })
        }
    }

    /**
     * Captures the layout in a local so the completion works on the same instance; the field is
     * cleared before completion runs, so the completion may present a new overlay.
     */
    protected fun dismissSubscription(completion: Runnable?) {
        val layout = subscriptionLayout ?: return
        layout.dismiss(Runnable {
            layout.destroy()
            removeView(layout)
            subscriptionLayout = null
            completion?.run()
        })
    }

    /**
     * Dispatches item view commands by name; a name not listed here does nothing.
     */
    override fun homeEvented(sender: Any, commandName: String, optionMap: OptionMap?) {
        when (commandName) {
            "magazine", "collage" -> {
                // Launches the activity first and logs afterwards. An Int "index" option marks a
                // top banner tap: index 2 on "collage" logs HomeTopBannerIndex "3" and event
                // "CollageTrynow"; without it the location is "MainMenu".
                presentCollage(commandName == "collage")

                var location: String = "HomeTopBanner"
                var event = if (commandName == "collage") "Collage" else "Magazine"

                var index: Int? = null

                if (optionMap != null) {
                    val indexOption = optionMap.get("index")
                    if (indexOption is Int) index = indexOption
                }

                if (index != null) {
                    location = "HomeTopBanner"
                    event += "Trynow"

                    GlobalLog.logEvent("Home_4.0", "HomeTopBannerIndex", (index + 1).toString())
                } else {
                    location = "MainMenu"
                }

                GlobalLog.logEvent("Home_4.0", location, event)
                GlobalLog.logAppOnce("FirstAction",
                    "FirstAction",
                    "FirstAction",
                    event)
            }

            "rookiecam", "videolab", "videolab_menu" -> {
                openLinkApps(commandName)
            }

            "subscription" -> {
                // A missing option map or missing "accessPoint" leaves an empty access point.
                var accessPoint = ""

                if (optionMap != null) {
                    accessPoint = optionMap.getString("accessPoint") ?: ""
                }

                val options = HashMap<String, String>()
                options["accessPoint"] = accessPoint
                presentSubscriptionWithOptions(options)

                GlobalLog.logEvent("Home_4.0", "MainMenu", "PremiumBanner")
                GlobalLog.logAppOnce("FirstAction",
                    "FirstAction",
                    "FirstAction",
                    "PremiumBanner")
            }

            "quick_edit" -> {
                // Without an option map nothing happens; otherwise "options" must hold an
                // OptionMap, as the unchecked cast throws for any other value, including null.
                if (optionMap == null) return

                presentEdit(optionMap.get("options") as OptionMap)

                GlobalLog.logEvent("Home_4.0", "MainMenu", "Edit")
                GlobalLog.logAppOnce("FirstAction",
                    "FirstAction",
                    "FirstAction",
                    "Edit")
            }

            "setting" -> {
                presentSetting()
            }

            "edit",
            "album_more" -> {
                // The gallery opens in every case; the options decide only what is logged.
                // "action" must be a String and "index" an Int, or they are treated as absent.
                var action: String? = null
                var index: Int? = null

                if (optionMap != null) {
                    val actionOption = optionMap.get("action")
                    if (actionOption is String) action = actionOption

                    val indexOption = optionMap.get("index")
                    if (indexOption is Int) index = indexOption
                }

                presentGallery(action)

                if (index == null) {
                    var location = "MainMenu"
                    var event: String = commandName

                    // An action means a quick menu tap and becomes the event name; otherwise
                    // "album_more" is renamed, so "album_more" logs "AlbumMore" and "edit" logs
                    // "Edit".
                    if (action != null) {
                        location = "QuickMenu"
                        event = action
                    } else if (event == "album_more") event = "AlbumMore"

                    // Upper-cases the first character only, so the event string must not be empty
                    // here.
                    event = event[0].uppercase() + event.substring(1)

                    GlobalLog.logEvent("Home_4.0", location, event)
                    GlobalLog.logAppOnce("FirstAction",
                        "FirstAction",
                        "FirstAction",
                        event)
                } else {
                    // A banner tap without an action logs nothing, though the gallery was already
                    // requested.
                    if (action == null) return

                    val location = "HomeTopBanner"
                    // Example: action "frame" yields event "FramesTrynow", and index 0 logs banner
                    // index "1".
                    var event = action[0].uppercase() + action.substring(1) + "sTrynow"

                    GlobalLog.logEvent("Home_4.0", location, event)
                    GlobalLog.logEvent("Home_4.0", "homeTopBannerIndex", (index + 1).toString())
                    GlobalLog.logAppOnce("FirstAction",
                        "FirstAction",
                        "FirstAction",
                        event)
                }
            }

            "camera" -> {
                presentCamera()
            }

            "instagram" -> {
                openInstagram()
            }

            "youtube" -> {
                openYoutube()
            }

            "privodex" -> {
                openPrivodex()
            }
        }
    }

    /**
     * Subscription back button: dismisses the overlay, then refreshes the items and may play the
     * menu animation.
     */
    override fun onBackButtonClicked() {
        dismissSubscription()
    }

    /**
     * After a purchase the top view updates its subscription button and may restart its countdown.
     */
    override fun onPurchaseSuccess() {
        refreshTopView()
    }

    /**
     * Creates each listed class by calling the first constructor its KClass reports, with the
     * context as the only argument. Every view is pinned to the parent top with a cumulative top
     * margin rather than chained to the one above. Example: a 200px top view with margin 0 sits at
     * 0, and a next view with a 16px margin gets topMargin 216.
     */
    fun initViews() {
        var currentY = 0

        for (classModel in contentItemViewClasses()) {
            val itemView = classModel.constructors.first().call(context)

            val height = GlobalResource.getPxInt(itemView.defaultHeight())
            var width = defaultWidth()

            if (itemView is HomeTopView) width = GlobalFeature.getContentSize().width

            currentY = currentY + GlobalResource.getPxInt(itemView.defaultMarginDp())

            itemView.layoutParams = ConstraintLayout.LayoutParams(width, height).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID

                topMargin = currentY
            }
            // Makes this view the receiver of the item's homeEvented commands.
            itemView.delegate = this@HomeView

            contentView.addView(itemView)
            contentItemViews.add(itemView)

            currentY += height
        }
    }

    /**
     * Tells every item it disappeared, then forwards the pause to the settings overlay if one is
     * showing.
     */
    fun onPause() {
        viewDidDisappear()

        settingLayout?.onPause()
    }

    /**
     * Forwards only to the settings overlay; item views are not told they will appear here.
     */
    fun onResume() {
        settingLayout?.onResume()
    }

    fun onSettingLayoutChanged(settingLayout: SettingLayout?, options: HashMap<*, *>?) {
    }

    /**
     * Routed from the settings callback set in presentSetting.
     */
    fun onSettingLayoutClosed(settingLayout: SettingLayout?) {
        dismissSetting()
    }

    /**
     * Moves from settings straight to the subscription overlay: input is blocked, the sender is
     * told it will dismiss, and the overlay stored in the field (not the sender) is dismissed with
     * "ignoreBackground". The subscription is then presented with access point "HomeSettings".
     */
    fun onSettingLayoutShopOpened(sender: SettingLayout) {
        GlobalInteraction.beginIgnoringAllEvents()
        sender.willDismiss()

        var options = HashMap<String, String>()
        options["accessPoint"] = "HomeSettings"
        options["ignoreBackground"] = "true"

        val dismissOptions = HashMap<String, String>()
        dismissOptions["ignoreBackground"] = "true"

        SettingLayout.dismissSettingLayout(settingLayout,
            dismissOptions) {
            settingLayout = null
            presentSubscriptionWithOptions(options)
            GlobalInteraction.endIgnoringAllEvents()
        }
    }

    /**
     * The first intent is limited to the Instagram app package; the second, package-free intent
     * for the profile page is passed alongside it as the alternative.
     */
    fun openInstagram() {
        val uri = Uri.parse("http://instagram.com/_u/exampleapp")
        val uri2 = Uri.parse("http://instagram.com/exampleapp")
        val likeING = Intent(Intent.ACTION_VIEW, uri)
        val likeIng = Intent(Intent.ACTION_VIEW, uri2)

        likeING.setPackage("com.instagram.android")
        GlobalControl.startActivityCatchIntentExternal(likeING, likeIng)

        GlobalLog.logEvent("Home_4.0", "MainMenu", "Instagram")
        GlobalLog.logAppOnce("FirstAction",
            "FirstAction",
            "FirstAction",
            "Instagram")
    }

    /**
     * Opens whatever URL GlobalFeature provides for this link in an external activity.
     */
    fun openPrivodex() {
        val privodexHomePath = GlobalFeature.getCreatedByPrivoDexPath()

        val uri = Uri.parse(privodexHomePath)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        GlobalControl.startActivityExternal(intent)

        GlobalLog.logEvent("Home_4.0", "MainMenu", "CreatedbyPrivoDex")
        GlobalLog.logAppOnce("FirstAction",
            "FirstAction",
            "FirstAction",
            "CreatedbyPrivoDex")
    }

    /**
     * Only the three linked-app commands set a package name; any other name leaves it as the empty
     * string. Each branch logs a PromotionPlatform route event plus the home and first-action
     * events; "videolab_menu" is told apart from "videolab" by containing "menu".
     */
    fun openLinkApps(commandName: String) {
        var packageName: String? = ""

        when (commandName) {
            "rookiecam" -> {
                packageName = GlobalFeature.getRookieCamPackageName()
                val event = "RookieCam"

                GlobalLog.logEvent("PromotionPlatform",
                    GlobalLog.getParams("Route", "Home", "Home", event))
                GlobalLog.logEvent("Home_4.0", "MainMenu", event)
                GlobalLog.logAppOnce("FirstAction",
                    "FirstAction",
                    "FirstAction",
                    event)
            }

            "videolab", "videolab_menu" -> {
                packageName = GlobalFeature.getVideoLabPackageName()
                val event = if (commandName.contains("menu")) "VideoLabMenu" else "VideoLab"

                GlobalLog.logEvent("PromotionPlatform",
                    GlobalLog.getParams("Route", "Home", "Home", event))

                GlobalLog.logEvent("Home_4.0", "MainMenu", event)
                GlobalLog.logAppOnce("FirstAction",
                    "FirstAction",
                    "FirstAction",
                    event)
            }
        }

        val url = GlobalFeature.getAppPath(packageName)
        val uri = Uri.parse(url)

        // If the package is not installed, the app path URI is opened; otherwise the installed app
        // is started from its launch intent.
        if (uri != null) {
            if (!GlobalFeature.getInstalledPackage(packageName)) {
                val intent = Intent(Intent.ACTION_VIEW, uri)
                GlobalControl.startActivityExternal(intent)
            } else {
                val packageManager = context.packageManager
                val intent = packageManager.getLaunchIntentForPackage(packageName!!)
                GlobalControl.startActivityExternal(intent)
            }
        }
    }

    /**
     * Same two-intent pattern as openInstagram, with the first intent limited to the given YouTube
     * package.
     */
    fun openYoutube() {
        val uri = Uri.parse("https://www.youtube.com/_u/@ExampleStudio")
        val uri2 = Uri.parse("https://www.youtube.com/@ExampleStudio")
        val httpYoutube = Intent(Intent.ACTION_VIEW, uri)
        val httpYoutube2 = Intent(Intent.ACTION_VIEW, uri2)

        httpYoutube.setPackage("com.youtube.android")
        GlobalControl.startActivityCatchIntentExternal(httpYoutube, httpYoutube2)

        GlobalLog.logEvent("Home_4.0", "MainMenu", "Youtube")
        GlobalLog.logAppOnce("FirstAction",
            "FirstAction",
            "FirstAction",
            "Youtube")
    }

    /**
     * Input stays blocked from this call until the capture activity has been started. The wait
     * loop runs on a new background thread and polls with a short sleep until the capture
     * activity's initialize count reaches zero. The launch, finish and transition then run on the
     * main thread.
     */
    fun presentCamera() {

        GlobalInteraction.beginIgnoringAllEvents()

        AppThread.runAsync({
            // wait until the previous camera activity has been destroyed
            while (GLIOCaptureActivity.getInitializeCheckCount() > 0) {
                Log.a("WAIT DESTROY CAMERA ACTIVITY : " + GLIOCaptureActivity.getInitializeCheckCount())
                AppThread.sleepCurrentThreadUnException(0.1f)
            }

            AppThread.runAsyncOnMain({
                val intent = Intent(context,
                    PhotoCaptureActivity::class.java)
                GlobalControl.startActivity(intent)
                // Finishes the current activity after starting the capture activity, so the home
                // screen is not left below it.
                GlobalControl.finishActivity()

                GlobalControl.overridePendingTransition(GlobalResource.getId("anim",
                    "control_activity_right_in"),
                    GlobalResource.getId("anim",
                        "control_activity_left_out"))

                GlobalInteraction.endIgnoringAllEvents()

                GlobalLog.logEvent("Home_4.0", "MainMenu", "BeautyCamera")
                GlobalLog.logAppOnce("FirstAction",
                    "FirstAction",
                    "FirstAction",
                    "BeautyCamera")
            })

        }, AppThread.Type.NEW)
    }

    /**
     * Sets the mode before starting CollageActivity: CLASSIC for "collage", MAGAZINE for
     * "magazine". The home activity is then finished and a slide transition is applied.
     */
    fun presentCollage(isCollage: Boolean) {
        CollageActivity.changeCurrentMode(if (isCollage) CollageActivity.FunctionMode.CLASSIC else CollageActivity.FunctionMode.MAGAZINE)

        val intent = Intent(context, CollageActivity::class.java)
        GlobalControl.startActivity(intent)

        CollageFeature.activityLaunch()
        GlobalControl.finishActivity()
        GlobalControl.overridePendingTransition(GlobalResource.getId("anim",
            "control_activity_right_in"),
            GlobalResource.getId("anim", "control_activity_left_out"))
    }

    /**
     * Does nothing unless "info" holds a GalleryPictureInfo. The picture is copied to a file path
     * by SupportUtil.copyLegacy, and the editor receives that file's Uri as both data and
     * EXTRA_STREAM, plus the picture id and orientation. Unlike the camera and collage paths, the
     * home activity is not finished.
     */
    fun presentEdit(optionMap: OptionMap) {
        var pictureInfo: GalleryPictureInfo? = null

        if (optionMap.containsKey("info")) {
            val infoOption = optionMap["info"]
            if (infoOption is GalleryPictureInfo) pictureInfo = infoOption
        }

        if (pictureInfo != null) {

            val uri = pictureInfo.uri

            var photoFilePath: String
            photoFilePath = SupportUtil.copyLegacy(context, uri)

            val photoUri = Uri.fromFile(File(photoFilePath))

            val intent = Intent(context, PhotoEditActivity::class.java).apply {
                type = "image/jpeg"
                action = Intent.ACTION_VIEW

                data = photoUri
                putExtra(Intent.EXTRA_STREAM, photoUri)
                putExtra(Intent.EXTRA_SUBJECT, "Gallery")

                putExtra("com.privodex.PhotoEditActivity.ID", pictureInfo.id)
                putExtra("Orientation", pictureInfo.orientation)

                putExtra("ShareKey", GalleryActivity.SHARED_KEY)

                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            }

            GlobalControl.startActivity(intent)

            GlobalControl.overridePendingTransition(GlobalResource.getId("anim",
                "control_activity_fade_in"),
                GlobalResource.getId("anim", "control_activity_fade_out"))
        }
    }

    /**
     * Returns early when GuideManager has no manager. The block passed to
     * performCheckPermissionsFlow builds the intent with image-read permissions: REORDER_TO_FRONT
     * brings an existing gallery activity forward, and a non-null action also sets the static
     * PhotoEditActivity.useAction flag, which is not reset here.
     */
    fun presentGallery(action: String?) {
        GuideManager.getManager() ?: return

        val permissions = GlobalControl.getPermissionsForReadImage()
        GlobalControl.performCheckPermissionsFlow(permissions) {
            val intent = Intent(context, GalleryActivity::class.java)
            intent.putExtra("requestCode", -1)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

            if (action != null) {
                intent.putExtra("action", action)
                PhotoEditActivity.useAction = true
            }

            GlobalControl.startActivity(intent)
            GlobalControl.overridePendingTransition(GlobalResource.getId("anim",
                "control_activity_right_in"),
                GlobalResource.getId("anim", "control_activity_left_out"))
        }
    }

    /**
     * The overlay is added to this view's parent, which must be a ViewGroup. Input stays blocked
     * until the second completable runs; that completable tells the items they disappeared and
     * logs the open. The field is set only after presentSettingLayout returns, and the callback
     * routes change, close and shop events back to this view.
     */
    fun presentSetting() {
        GlobalInteraction.beginIgnoringAllEvents()

        var options = HashMap<String, String>()
        options["route"] = "Home"
        options["type"] = SettingLayout.ViewType.HOME.asString()
        if (GlobalFeature.hasWindowInset()) options["fullscreen"] = "true"

        val layout = SettingLayout.presentSettingLayout(parent as ViewGroup,
            options,
            SettingLayout.Completable { layout ->
                // empty
            },
            SettingLayout.Completable { layout ->
                viewDidDisappear()
                GlobalInteraction.endIgnoringAllEvents()

                GlobalLog.logEvent("Home_4.0",
                    GlobalLog.getParams("MainMenu", "HomeSetting"))
                GlobalLog.logAppOnce("FirstAction",
                    "FirstAction",
                    "FirstAction",
                    "HomeSetting")
            })
        layout.setCallback(object : SettingLayout.Callback {
            override fun settingLayoutChanged(optionChanged: SettingLayout,
                currentOptions: HashMap<String, String>?) {
                this@HomeView.onSettingLayoutChanged(optionChanged, currentOptions)
            }

            override fun settingLayoutClosed(closed: SettingLayout) {
                this@HomeView.onSettingLayoutClosed(closed)
            }

            override fun settingLayoutShopOpened(shopOpened: SettingLayout) {
                this@HomeView.onSettingLayoutShopOpened(shopOpened)
            }
        })
        settingLayout = layout
    }

    /**
     * The default completion tells every item view it disappeared once the overlay is presented.
     */
    protected fun presentSubscriptionWithOptions(options: HashMap<String, String>) {
        presentSubscriptionWithOptions(options, Runnable { viewDidDisappear() })
    }

    /**
     * Writes "fullscreen_support" into the caller's own map. Nothing is shown unless the inflated
     * root is a SubscriptionLayout and no overlay is already attached, so repeated requests are
     * dropped.
     */
    protected fun presentSubscriptionWithOptions(
        options: HashMap<String, String>,
        completion: Runnable?,
    ) {
        if (GlobalFeature.hasWindowInset()) {
            options.put("fullscreen_support", "true")
        }

        val view = LayoutInflater.from(context).inflate(R.layout.subscription_layout, null)

        if (view != null && view is SubscriptionLayout && this@HomeView.subscriptionLayout == null) {
            val p: ViewGroup.LayoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)

            val layout = view as SubscriptionLayout
            layout.layoutParams = p
            layout.setFullscreenSupport(true)
            layout.eventListener = this@HomeView

            addView(view)
            this@HomeView.subscriptionLayout = layout

            // Readies the purchase event only when an access point exists; "HomeSettings" sets
            // Route, RoutePurchaseTry and RoutePurchaseDone all to "HomeSettings".
            GlobalLog.performSafety(Runnable() {
                val key = "accessPoint"
                val value = options[key]

                if (value != null) {
                    var event = "PremiumSubscription"

                    GlobalLog.readyEvent(event,
                        GlobalLog.getParams("Route", value, "RoutePurchaseTry", value,
                            "RoutePurchaseDone", value))
                }
            })

            layout.presentWithOption(options, Runnable() {
                completion?.run()
            })
        }
    }


    /**
     * Reruns the initViews layout math on the existing views with current sizes, then lets each
     * item refresh itself; views are not recreated.
     */
    fun refreshContentViews() {
        if (contentItemViews.isNotEmpty()) {
            var currentY = 0

            for (itemView in contentItemViews) {
                val height = GlobalResource.getPxInt(itemView.defaultHeight())
                var width = defaultWidth()

                if (itemView is HomeTopView) width = GlobalFeature.getContentSize().width

                val margin = GlobalResource.getPxInt(itemView.defaultMarginDp())

                currentY += margin

                itemView.layoutParams = ConstraintLayout.LayoutParams(width, height).apply {
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID

                    topMargin = currentY
                }

                itemView.refreshItemView()

                currentY += height
            }
        }
    }

    /**
     * Assumes the list is non-empty, as indexing 0 otherwise throws; if the first item is not a
     * HomeTopView, nothing is refreshed. The countdown starts only for users without premium when
     * a countdown is available.
     */
    fun refreshTopView() {
        val itemView = contentItemViews[0] as? HomeTopView

        itemView?.refreshSubscriptionButtonType()

        if (!GlobalPayment.ownedPremium() && GlobalPayment.countDownAvailable(
                GlobalPayment.countDownGetDuration())) {
            itemView?.startCountDown()
        }
    }

    /**
     * True until the first viewDidAppear, which schedules a delayed relayout only that first time.
     */
    var mFirstAppeared = true
    /**
     * The persisted flag is set before animating, so each HomeMainMenuView animates at most once
     * per stored state, even across launches.
     */
    fun scrollMenuWithAnimation() {
        if (StoreService.service().getBoolean(FIRST_ANIMATION_KEY)) {
            return
        }

        StoreService.service().setValue(FIRST_ANIMATION_KEY, true)

        for (itemView in contentItemViews) {
            val mainMenuView = itemView as? HomeMainMenuView ?: continue

            mainMenuView.scrollMenuWithAnimation()
        }
    }

    /**
     * The main block runs only if premium is owned or "FirstAppear" is stored true. A premium user
     * without the flag gets it set and sees the menu animation once. The subscription prompt needs
     * startApplication, a first pass through this block, and no premium when the task runs.
     */
    fun viewDidAppear() {
        if (mFirstAppeared) {
            AppThread.runAsyncOnMain({ refreshContentViews() }, 100)
        }

        mFirstAppeared = false

        val store = StoreService.service()

        if (GlobalPayment.ownedPremium() || store.getBoolean("FirstAppear")) {
            if (GlobalPayment.ownedPremium() && !store.getBoolean("FirstAppear")) {
                store.setValue("FirstAppear", true)
                scrollMenuWithAnimation()
            }

            if (!viewDidAppeared) {
                val showSubscriptionTask = Runnable {
                    if (!GlobalPayment.ownedPremium()) {
                        if (InAppServiceEvent.availableInAppEvent(context) != null) {
                            InAppServiceEvent.inAppEventStart(context)
                        }

                        GlobalInteraction.beginIgnoringAllEvents()

                        // Runs on the main thread after a 0.5 delay. The access point starts at
                        // "EveryStartNotice", and later checks overwrite it: "Notification" beats
                        // "FirstNotice".
                        AppThread.runAsync(Runnable() {
                            val options = HashMap<String, String>()
                            options["accessPoint"] = "EveryStartNotice"

                            if (firstAdShown) {
                                options["accessPoint"] = "FirstNotice"
                            }

                            if (MainActivity.notificationOpened) {
                                options["accessPoint"] = "Notification"
                            }

                            presentSubscriptionWithOptions(options)
                            GlobalInteraction.endIgnoringAllEvents()

                            refreshTopView()
                        }, AppThread.Type.MAIN, 0.5f)
                    }
                }

                if (startApplication) {
                    showSubscriptionTask.run()
                }
            }

            // Set only inside the block, so appearances that skip it do not use up the one-time
            // prompt.
            viewDidAppeared = true

            subscriptionLayout?.refreshCountDown()
        }
    }

    /**
     * Fans out to every item view; called on pause and when an overlay covers the home screen.
     */
    fun viewDidDisappear() {
        for (itemView in contentItemViews) {
            itemView.homeContentItemViewDidDisappear()
        }
    }

    /**
     * Fans out to every item view; called after an overlay is dismissed.
     */
    fun viewWillAppear() {
        for (itemView in contentItemViews) {
            itemView.homeContentItemViewWillAppear()
        }
    }

}
