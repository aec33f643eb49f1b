/*
 * Shows three top banners (filter, film, collage) in a horizontal pager whose first banner rotates
 * each time the control is constructed, and advances one page after three seconds at rest. Each
 * constructor first builds the pager and page indicator through initSubviews, which reads the
 * stored rotation index via bannerList, and only then advances that stored index. Per-banner data
 * comes from parallel lists that are packed into OptionMaps, turned into HomeTopBannerItems and
 * sorted by their assigned display index. Page callbacks update the indicator and stop or restart
 * the auto-scroll job. Clicks become a command name plus OptionMap for the delegate, and release
 * cancels the coroutine scope.
 */
package com.privodex.Moldiv.main.home.content.top

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.privodex.GlobalFeature
import com.privodex.GlobalResource
import com.privodex.Moldiv.R
import com.privodex.ag.geometry.AGSizeF
import com.privodex.lang.OptionMap
import com.privodex.lang.extension.setCurrentItemWithDuration
import com.privodex.support.store.StoreService
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HomeTopBannerContentControl : ConstraintLayout {

    /**
     * Runs on the main dispatcher, so the delay and the page change happen on the UI thread;
     * release cancels it permanently.
     */
    private val mainScope = MainScope()
    /**
     * Holds at most one pending auto-scroll, because every start cancels the previous job first.
     */
    private var autoScrollJob: Job? = null

    var viewPager: ViewPager2? = null
    var pageControlBar: HomeTopBannerPageControlBar? = null

    var currentPage = 1
    var isAutoScroll = true

    var delegate: HomeTopBannerContentControlDelegate? = null

    constructor(context: Context) : super(context) {
        initSubviews()

        // This runs after initSubviews, so this instance shows the rotation for the stored value
        // and the next instance gets the following one.
        updateBannerIndex(currentBannerIndex())
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initSubviews()

        updateBannerIndex(currentBannerIndex())
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initSubviews()

        updateBannerIndex(currentBannerIndex())
    }

    fun bannerIndexKey(): String {
        // Both reading and writing the rotation go through this key, so changing it detaches the
        // control from any value stored under the old key.
        return "HoeTopBannerIndex"
    }

    /**
     * The launched job runs once: after 3000 ms it moves one page forward with a duration of 230
     * and ends. The next wait starts only when autoScrollStart(true) is called again, which the
     * SCROLL_STATE_IDLE handler in initViewPager does. The parameter shadows the isAutoScroll
     * property, which this method does not read.
     */
    fun autoScrollStart(isAutoScroll: Boolean) {
        // Calls made before initViewPager has assigned the pager do nothing.
        val viewPager = viewPager ?: return

        if (isAutoScroll) {
            autoScrollJob?.cancel()
            autoScrollJob = mainScope.launch {
                delay(3000) // 3초마다 자동 스크롤 동작

                // 부드럽게 다음 페이지로
                viewPager.setCurrentItemWithDuration(
                    viewPager.currentItem + 1, 230
                )
            }
        } else {
            autoScrollJob?.cancel()
            autoScrollJob = null
        }
    }

    fun bannerNames(): List<String> {
        return buildList {
            add("filter")
            add("film")
            add("collage")
        }
    }

    fun bannerCount(): Int {
        return bannerNames().size
    }

    /**
     * Gives each banner, in bannerNames order, its display position from the stored rotation:
     * stored 0 gives [0,1,2], 1 gives [2,0,1], and any other value gives [1,2,0].
     */
    fun bannerIndexes(): List<Int> {
        return buildList {
            when (currentBannerIndex()) {
                0 -> {
                    add(0)
                    add(1)
                    add(2)
                }
                1 -> {
                    add(2)
                    add(0)
                    add(1)
                }
                else -> {
                    add(1)
                    add(2)
                    add(0)
                }
            }
        }
    }

    /**
     * These lists run parallel to bannerNames, where entry i belongs to banner i. All of them must
     * keep the same order and length, or bannerList reads the wrong entry or throws
     * IndexOutOfBoundsException.
     */
    fun imageNames(): List<String> {
        return buildList {
            add("home/home_top_banner_filter_01.jpg")
            add("home/home_top_banner_film_01.jpg")
            add("home/home_top_banner_collage_01.jpg")
        }
    }

    fun textImageNames(): List<String> {
        return buildList {
            add("home_top_banner_filter_txt_01")
            add("home_top_banner_film_txt_01")
            add("home_top_banner_collage_txt_01")
        }
    }

    fun textImageSizes(): List<AGSizeF> {
        return buildList {
            add(AGSizeF(201f, 98f))
            add(AGSizeF(200f, 116f))
            add(AGSizeF(200f, 74f))
        }
    }

    fun tryButtonBackgroundColors(): List<Color> {
        return buildList {
            add(Color.valueOf(1f, 0.439f, 0.137f, 1f))
            add(Color.valueOf(Color.WHITE))
            add(Color.valueOf(Color.BLACK))
        }
    }

    fun tryButtonTextColors(): List<Color> {
        return buildList {
            add(Color.valueOf(Color.WHITE))
            add(Color.valueOf(Color.BLACK))
            add(Color.valueOf(Color.WHITE))
        }
    }

    fun bannerList(): List<HomeTopBannerItem> {
        val bannerNames = bannerNames()
        val imageNames = imageNames()
        val textImageNames = textImageNames()
        val textImageSizes = textImageSizes()
        val bannerIndexes = bannerIndexes()

        val tryButtonBackgroundColors = tryButtonBackgroundColors()
        val tryButtonTextColors = tryButtonTextColors()

        return buildList {
            for (i in bannerNames.indices) {
                val bannerIndex = bannerIndexes[i]

                add(
                    HomeTopBannerItem(
                        bannerOptionMap(
                            bannerNames[i],
                            bannerIndex,
                            imageNames[i],
                            textImageNames[i],
                            textImageSizes[i],
                            tryButtonBackgroundColors[i],
                            tryButtonTextColors[i]
                        )
                    )
                )
            }

            // Because buildList is inline, this return leaves bannerList itself and returns a copy
            // sorted by display position. For example, stored 1 gives filter 2, film 0 and collage
            // 1, so the pages read film, collage, filter.
            return sortedBy { it.bannerIndex }
        }
    }

    fun bannerOptionMap(
        name: String, bannerIndex: Int, imageName: String, textImageName: String, textImageSize: AGSizeF,
        tryButtonBackgroundColor: Color, tryButtonTextColor: Color
    ): OptionMap {
        return OptionMap().apply {
            put("banner_name", name)
            put("banner_index", bannerIndex)
            put("image_name", imageName)
            put("text_image_name", textImageName)
            put("text_image_size", textImageSize)
            put("try_background_color", tryButtonBackgroundColor)
            put("try_text_color", tryButtonTextColor)
        }
    }

    /**
     * Advances the stored rotation by one and wraps 2 to 0, so 0 becomes 1 and 1 becomes 2. Any
     * other value is stored plus one.
     */
    fun updateBannerIndex(current: Int) {
        val index = when (current) {
            2 -> 0
            else -> current + 1
        }

        StoreService.service().setValue(bannerIndexKey(), index)
    }

    fun currentBannerIndex(): Int {
        val index = StoreService.service().getInteger(bannerIndexKey())

        return index
    }

    fun initSubviews() {
        initViewPager()

        // A single banner gets no indicator.
        if (bannerCount() > 1) {
            initPageControlBar()
        }
    }

    fun initViewPager() {
        val viewPager = ViewPager2(context)
        viewPager.layoutParams = ConstraintLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        )
        viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL

        val itemList = bannerList()

        val pageAdapter = HomeTopBannerPageAdapter(itemList, object : HomeTopBannerViewDelegate {
            override fun onBannerViewClicked(item: HomeTopBannerItem?) {
                if (item != null) {
                    val optionMap = OptionMap()
                    optionMap.put("location", "HomeTopBanner")

                    // collage opens directly, every other banner goes through edit with its name as action
                    var commandName = "collage"
                    if (item.bannerName != "collage") {
                        optionMap.put("action", item.bannerName)
                        commandName = "edit"
                    }

                    // This is the banner's display position after rotation, not its place in
                    // bannerNames.
                    optionMap.put("index", item.bannerIndex)

                    delegate?.contentEvent(commandName, optionMap)
                }
            }
        })

        viewPager.adapter = pageAdapter
        // Starts without animation on the first sorted page, which is the banner the rotation
        // brought to the front.
        viewPager.setCurrentItem(0, false)

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // position 을 활용해 배너 인디케이터
                val index = position % bannerCount()

                // Wraps the pager position into 0 until bannerCount for the indicator; for
                // example, position 4 gives page 1.
                pageControlBar?.currentPage = index
            }

            override fun onPageScrollStateChanged(state: Int) {
                // Dragging cancels the pending auto-scroll, and reaching idle starts a fresh
                // 3-second wait, so the timer counts from when a page settles. The settling state
                // is ignored.
                when (state) {
                    ViewPager2.SCROLL_STATE_DRAGGING -> {
                        autoScrollStart(false)
                    }
                    ViewPager2.SCROLL_STATE_IDLE -> {    // 멈춰있을 때
                        autoScrollStart(true)
                    }
                }
            }
        })

        addView(viewPager)

        this.viewPager = viewPager
    }

    fun pageControlBarSize(): AGSizeF {
        return AGSizeF(40f, 6f)
    }

    fun pageControlBarBottomMargin(): Int {
        // The bottom offset is 85 on tablets and 65 otherwise, converted by
        // GlobalResource.getPxInt.
        return if (GlobalFeature.getScreenType().isTablet) {
            GlobalResource.getPxInt(85f)
        } else {
            GlobalResource.getPxInt(65f)
        }
    }

    fun initPageControlBar() {
        // attachToRoot is false so that the layout params can be set in code before addView.
        val pageControlBar = LayoutInflater.from(context).inflate(
            R.layout.home_top_banner_page_control_bar, this, false
        ) as HomeTopBannerPageControlBar

        // 코드로 직접 크기, 위치 설정.
        val size = pageControlBarSize()
        val layoutParams = ConstraintLayout.LayoutParams(
            GlobalResource.getPxInt(size.width),
            GlobalResource.getPxInt(size.height)
        )
        // Pinning both start and end to the parent centres the 40 by 6 bar horizontally, and the
        // bottom pin plus the margin sets its height above the edge.
        layoutParams.startToStart = LayoutParams.PARENT_ID
        layoutParams.endToEnd = LayoutParams.PARENT_ID
        layoutParams.bottomToBottom = LayoutParams.PARENT_ID
        layoutParams.bottomMargin = pageControlBarBottomMargin()

        pageControlBar.layoutParams = layoutParams

        // It is added after the pager, so it is drawn on top of it.
        addView(pageControlBar)

        this.pageControlBar = pageControlBar
    }

    fun refreshControl() {
        viewPager?.let { viewPager ->
            for (view in getAllInitializedViews(viewPager)) {
                if (view is HomeTopBannerView) {
                    view.refreshBannerView()
                }
            }
        }
    }

    /**
     * Relies on ViewPager2 holding its RecyclerView as child 0, and the cast throws if it does
     * not. Only children currently attached are returned, so refreshControl reaches only the pages
     * bound at that moment.
     */
    fun getAllInitializedViews(viewPager: ViewPager2): List<View> {
        val recyclerView = viewPager.getChildAt(0) as RecyclerView
        val views = mutableListOf<View>()

        for (i in 0 until recyclerView.childCount) {
            val view = recyclerView.getChildAt(i)
            if (view != null) {
                views.add(view)
            }
        }

        return views.toList()
    }

    fun release() {
        // 코루틴 작업 클리어.
        autoScrollJob?.cancel()
        // Once the scope is cancelled, later autoScrollStart calls launch jobs that never run.
        mainScope.cancel()
    }
}
