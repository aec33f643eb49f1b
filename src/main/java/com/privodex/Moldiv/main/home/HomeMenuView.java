/*
 * Builds a home-screen menu panel: a row of title buttons, a ViewPager of menu buttons split into
 * pages of six, and left and right arrows for moving between pages. The constructor measures the
 * view to the given bounds before init runs, because every bounds helper reads getMeasuredWidth or
 * getMeasuredHeight. Colors and top-button images switch between a dark-on-white and a
 * light-on-translucent-black scheme, based on whether a Y position lies in the bottom title-height
 * band of the screen. Taps on menu buttons and top buttons clear badges, write a seen flag into
 * shared preferences under a key built from the app version name and the menu type, and then
 * forward the HomeMenuType tag to menuClickListener. When the pager settles on a page, the arrows
 * are shown or hidden to match it.
 */
package com.privodex.Moldiv.main.home;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privodex.ad.AdEngine;
import com.pelratec.control.ui.ControlBaseLayout;
import com.privodex.geometry.RectF;
import com.privodex.geometry.Size;
import com.privodex.global.GlobalAnimator;
import com.privodex.global.GlobalDevice;
import com.privodex.global.GlobalFeature;
import com.privodex.global.GlobalInteraction;
import com.privodex.global.GlobalPreferences;
import com.privodex.global.GlobalResource;
import com.privodex.inapp.InAppServiceEvent;
import com.privodex.util.PositionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

public class HomeMenuView extends RelativeLayout {

    private final String TAG = HomeMenuView.class.getSimpleName();

    public boolean shown;

    /**
     * Set by release() so that its body runs at most once, even when release() is called again
     * from finalize.
     */
    private boolean release;

    /**
     * The second argument is the tag of the tapped view. It is a menu type for grid buttons and a
     * TITLE_* type for the top buttons.
     */
    public interface OnMenuClickListener {
        void onMenuClick(HomeMenuView homeMenuView, HomeMenuType homeMenuType);
    }
    /**
     * May be null. Both click handlers check it before calling it, and release() clears it.
     */
    public OnMenuClickListener menuClickListener;

    private View topLineView;
    public HomeMenuTopButton moldivButton;
    public HomeMenuTopButton noAdButton;
    public HomeMenuTopButton settingButton;
    public HomeMenuTopButton shopButton;

    /**
     * Kept in menu order, so button i sits on page i / 6 in slot i % 6. Set to null by
     * releaseHomeMenuButtons, which getButtonWithType and getFirstPageButtons check for.
     */
    public List<HomeMenuButton> buttons;
    public ViewPager buttonLayoutViewPager;
    /**
     * Holds one ControlBaseLayout per page. MenuPagerAdapter serves these same instances, so the
     * pager's page count equals the size of this list.
     */
    public List<ViewGroup> buttonLayoutList;

    /**
     * Records the left edge of slot 0 during init, which includes the extra share of leftover
     * width.
     */
    private int buttonLayoutStartX = 0;
    /**
     * Integer.MIN_VALUE marks the value as not yet computed. Once getDistanceButtonLayoutSize
     * stores a value, later changes in measured size through setBounds do not recompute it.
     */
    private int buttonLayoutDistanceSize = Integer.MIN_VALUE;

    private ImageView rightArrowButton;
    private ImageView leftArrowButton;

    private ThreadPoolExecutor iconAnimationDrawableThreadPoolExecutor;

    //Life Cycle
    public HomeMenuView(Context context, Rect bounds) {
        // The measure must come before init. The bounds helpers use the measured width and height,
        // and these would still be zero without it.
        super(context);

        measure(MeasureSpec.makeMeasureSpec(bounds.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(bounds.height(), MeasureSpec.EXACTLY));

        init(bounds);

        // Lets the buttons and their badges draw past this view's edges.
        setClipChildren(false);
    }

    @Override
    protected void finalize() throws Throwable {
        // release() is guarded by its own flag, so calling it here is harmless if it already ran.
        release();

        super.finalize();
    }

    //Value
    private int getButtonVerticalPadding() {
        // Returns the vertical gap between the two button rows. getButtonStartOriginY also uses it
        // to center the grid.
        int padding;

        if (GlobalDevice.getScreenType().isTablet()) {
            padding = GlobalResource.getPxInt(33.0f);
        } else {
            padding = GlobalResource.getPxInt(19.0f);
        }

        return padding;
    }

    /**
     * Returns the gap between neighboring buttons in a row. With em false it is only the base gap,
     * and getDistanceButtonLayoutSize calls it that way to avoid depending on itself. With em
     * true, an equal share of the leftover width is added.
     */
    private int getButtonHorizontalPadding(boolean em) {
        int padding;
        // The leftover width is divided by count + 1 because a row has count - 1 inner gaps plus
        // two outer margins. Adding w to each gives (count + 1) × w in total, so the row spans the
        // pager width. For example, with 3 columns and 20 px left over, each gap and margin grows
        // by 20 / 4 = 5 px. Any remainder is dropped by integer division.
        int emWeight = em ? (getDistanceButtonLayoutSize() / (getButtonViewLineHorizontalCount() + 1)) : 0;

        if (GlobalDevice.getScreenType().isTablet()) {
            padding = emWeight + GlobalResource.getPxInt(58.0f);
        } else {
            padding = emWeight + GlobalResource.getPxInt(33.0f);
        }

        return padding;
    }

    /**
     * Returns the margin before the first button in a row. With em true it gets the same leftover
     * share as the inner gaps.
     */
    private int getButtonHorizontalOutsidePadding(boolean em) {
        int padding;
        int emWeight = em ? (getDistanceButtonLayoutSize() / (getButtonViewLineHorizontalCount() + 1)) : 0;

        if (GlobalDevice.getScreenType().isTablet()) {
            padding = emWeight + GlobalResource.getPxInt(95.0f);
        } else {
            padding = emWeight + GlobalResource.getPxInt(34.5f);
        }

        return padding;
    }

    private int getButtonViewLineHorizontalCount() {
        float contentLongLength = GlobalDevice.getContentSize().getLongLength();

        // Uses 3 columns on phones, or when the view is narrower than the long side of the content
        // (a portrait-like width), and 6 columns otherwise. Pages always hold six slots, so 3
        // columns gives two rows of three, while 6 columns fills only the top row.
        return (GlobalDevice.getScreenType().isPhone() || getMeasuredWidth() < contentLongLength) ? 3 : 6;
    }

    /**
     * Computes the pager width left over after the buttons, the base inner gaps and the two base
     * outer margins. For example, with a 1000 px pager, 3 buttons of 200 px, 90 px gaps and 100 px
     * margins, the total is 600 + 180 + 200 = 980 px, leaving 20 px.
     */
    private int getDistanceButtonLayoutSize() {
        if (buttonLayoutDistanceSize == Integer.MIN_VALUE) {

            Rect bounds = getButtonPagerViewBounds();
            int lineCount = getButtonViewLineHorizontalCount();
            int buttonPagerHoriPadding = (lineCount - 1) * getButtonHorizontalPadding(false);
            int buttonLayoutHoriPadding = 2 * getButtonHorizontalOutsidePadding(false);
            int paddingWidth = getButtonSize().width * lineCount;
            int buttonTotalWidth = paddingWidth + (buttonPagerHoriPadding + buttonLayoutHoriPadding);

            // Every branch stores the pager width minus the total: negative when the buttons
            // overflow, positive when space is left, and zero when they fit exactly. With a
            // negative value, the em paddings shrink the gaps.
            if (buttonTotalWidth > bounds.width()) {
                buttonLayoutDistanceSize = bounds.width() - buttonTotalWidth;
            } else if(buttonTotalWidth < bounds.width()) {
                buttonLayoutDistanceSize = bounds.width() - buttonTotalWidth;
            } else {
                buttonLayoutDistanceSize = 0;
            }
        }

        return buttonLayoutDistanceSize;
    }

    /**
     * Hides the top line when statusY is at or below screenHeight - titleHeight. For example, with
     * a 1920 px screen and a 150 px title, the threshold is 1770, so statusY 1800 gives alpha 0.
     * getBackgroundColor, getTitleTextColor and getImageNamed use the same threshold, so all four
     * switch together.
     */
    private float getTopLineViewAlpha(float statusY) {
        float alpha;
        float homeTitleHeight = HomeMenuType.getHomeTitleHeight();
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;

        if (statusY >= (float)screenHeight - homeTitleHeight) {
            alpha = 0;
        } else {
            alpha = 1;
        }

        return alpha;
    }

    private int getBackgroundColor(float statusY) {
        int color;
        float homeTitleHeight = HomeMenuType.getHomeTitleHeight();
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;

        if (statusY >= (float)screenHeight - homeTitleHeight) {
            // Translucent black for the bottom band, to pair with white text and the _white
            // images.
            color = Color.argb(216, 0, 0, 0);
        } else {
            color = Color.argb(255, 255, 255, 255);
        }

        return color;
    }

    private int getTitleTextColor(float statusY) {
        int textColor;
        float homeTitleHeight = HomeMenuType.getHomeTitleHeight();
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;

        if (statusY >= (float)screenHeight - homeTitleHeight) {
            textColor = Color.argb(255, 255, 255, 255);
        } else {
            textColor = Color.argb(255, 47, 51, 54);
        }

        return textColor;
    }

    //Static - Get ( Bounds )
    public static Size getButtonSize() {
        Size buttonSize;

        if (GlobalDevice.getScreenType().isTablet()) {
            buttonSize = new Size(GlobalResource.getPxInt(98.0f), GlobalResource.getPxInt(132.0f));
        } else {
            buttonSize = new Size(GlobalResource.getPxInt(75.0f), GlobalResource.getPxInt(104.0f));
        }

        return buttonSize;
    }

    //Get ( Bounds )
    private int getButtonStartOriginY() {
        int startOriginY;

        if (GlobalDevice.getScreenType().isTablet()) {
            // Centers two button rows and one vertical gap inside the menu height minus the title
            // height, then nudges the result: 4 units down on tablets and 5 units up on phones.
            // For example, with 800 px of height, a 150 px title, a 50 px gap and 200 px buttons,
            // this gives (800 - 150 - 50 - 400) / 2 = 100 px before the nudge.
            startOriginY = (HomeView.getHomeMenuViewHeight() - HomeMenuType.getHomeTitleHeight() - getButtonVerticalPadding() - getButtonSize().height * 2) / 2 + GlobalResource.getPxInt(4.0f);
        } else {
            startOriginY = (HomeView.getHomeMenuViewHeight() - HomeMenuType.getHomeTitleHeight() - getButtonVerticalPadding() - getButtonSize().height * 2) / 2 - GlobalResource.getPxInt(5.0f);
        }

        return startOriginY;
    }

    private Point getButtonStartOriginPoint() {
        return new Point(getButtonHorizontalOutsidePadding(true), getButtonStartOriginY());
    }

    /**
     * Maps a slot index to a column of index % count and a row of index / count. For example, with
     * 3 columns, slot 4 is column 1 in row 1, so left = x0 + (w + gap) and top = y0 + (h + vgap).
     */
    private Rect getButtonBounds(int index) {
        Size buttonSize = getButtonSize();
        Point buttonStartOriginPoint = getButtonStartOriginPoint();
        int buttonViewLineHorizontalCount = getButtonViewLineHorizontalCount();

        int left = (int) (buttonStartOriginPoint.x + (buttonSize.width + getButtonHorizontalPadding(true)) * Math.floor(index % buttonViewLineHorizontalCount));
        int top = (int) (buttonStartOriginPoint.y + (buttonSize.height + getButtonVerticalPadding()) * Math.floor((float) index / (float) buttonViewLineHorizontalCount));

        return new Rect(left, top, left + buttonSize.width, top + buttonSize.height);
    }

    /**
     * Spans the full measured width, from 43 units below the top down to the measured height minus
     * the title height.
     */
    private Rect getButtonPagerViewBounds() {
        int homeTitleHeight = HomeMenuType.getHomeTitleHeight();
        return new Rect(0, GlobalResource.getPxInt(43.0f), getMeasuredWidth(), getMeasuredHeight() - homeTitleHeight);
    }

    //Init
    private void init(Rect bounds) {
        //UI
        setBackgroundColor(getBackgroundColor(bounds.centerY()));

        {
            // A hairline 0.5 units thick. It is added at index 0, so every later child draws above
            // it.
            int topLineHeight = GlobalResource.getPxInt(0.5f);

            // Line
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getMeasuredWidth(), topLineHeight);
            topLineView = new View(getContext());//topLine
            topLineView.setBackgroundColor(Color.argb(25, 0, 0, 0));
            addView(topLineView, 0, layoutParams);
        }

        {
            // Moldiv
            moldivButton = new HomeMenuTopButton(getContext(), getMoldivButtonBounds());
            // This logo button gets no click listener, so only the shop, no-ad and setting buttons
            // reach homeMenuTopButtonClick.
            moldivButton.setTag(HomeMenuType.TITLE_MOLDIV);
            moldivButton.setImage(GlobalResource.getDrawable("home_logo"));
            addView(moldivButton);
        }

        {
            SharedPreferences prefs = GlobalPreferences.getSharedPreferences(getContext());

            // Shop
            shopButton = new HomeMenuTopButton(getContext(), getShopButtonBounds());
            shopButton.setBadgeoffset(getShopBadgeOffset());
            // The badge shows until the SHOP store key is true. The key contains the app version
            // name, so after the version name changes the flag is read from a new key and the
            // badge returns.
            shopButton.setBadge(!prefs.getBoolean(getMenuTypeStoreKey(HomeMenuType.SHOP), false));
            shopButton.setTag(HomeMenuType.TITLE_SHOP);
            shopButton.setOnClickListener(topButtonClickListener);
            // The image suffix here follows the in-app event type. refreshViewsForColor later
            // replaces it with a _white or _dark variant.
            shopButton.setImage(getShopButtonDrawable("home_top_shop"));
            addView(shopButton);
        }

        {
            // No Advertisement
            noAdButton = new HomeMenuTopButton(getContext(), getNoAdButtonBounds());
            noAdButton.setTag(HomeMenuType.TITLE_NO_AD);
            noAdButton.setOnClickListener(topButtonClickListener);
            noAdButton.setImage(GlobalResource.getDrawable("home_top_ad_dark"));
            addView(noAdButton);
        }

        {
            // Setting
            settingButton = new HomeMenuTopButton(getContext(), getSettingButtonBounds());
            settingButton.setTag(HomeMenuType.TITLE_SETTING);
            settingButton.setOnClickListener(topButtonClickListener);
            settingButton.setImage(GlobalResource.getDrawable("home_top_setting_dark"));
            addView(settingButton);
        }

        {
            // Menu
            buttons = new ArrayList<>();
            // The order of this list sets each button's index and therefore its page and slot. The
            // loop below reads TOTAL_COUNT.asInt() entries from it, so that count must not exceed
            // the list's ten entries.
            List<HomeMenuType> menu = new ArrayList<>();

            menu.add(HomeMenuType.EDIT);
            menu.add(HomeMenuType.CLASSIC);
            menu.add(HomeMenuType.MAGAZINE);
            menu.add(HomeMenuType.CAMERA);
            menu.add(HomeMenuType.BEAUTY);
            menu.add(HomeMenuType.VIDEO_LAB);

            if (GlobalFeature.getInstalledPackage("com.privodex.rookie")) {
                menu.add(HomeMenuType.ROOKIE_CAM);
                menu.add(HomeMenuType.PICSPLAY);
            } else {
                menu.add(HomeMenuType.ROOKIE_CAM);
                menu.add(HomeMenuType.PICSPLAY);
            }

            menu.add(HomeMenuType.SHOP);
            menu.add(HomeMenuType.INSTAGRAM);

            // Any type returned by getNewMenuTypes gets a NEW badge until a tap on it stores its
            // seen flag.
            List<HomeMenuType> newMenuTypeList = getNewMenuTypes();

            buttonLayoutList = new ArrayList<>();
            Rect tempButtonBounds = getButtonBounds(0);
            buttonLayoutStartX = tempButtonBounds.left;

            for (int i = 0; i < HomeMenuType.TOTAL_COUNT.asInt(); i++) {
                HomeMenuType homeMenuType = menu.get(i);
                // Integer division already floors. For example, i = 8 (SHOP) lands on page 1, slot
                // 2, which is column 2 of row 0 with three columns.
                int position = (int) Math.floor(i / 6);
                Rect buttonBounds = getButtonBounds(i % 6);

                HomeMenuButton button = new HomeMenuButton(getContext(), buttonBounds,
                        homeMenuType.asString(),
                        homeMenuType.asColor(0.6f),
                        getHomeMenuIconResourceName(homeMenuType),
                        null);
                button.setOnTouchListener(menuButtonTouchListener);
                button.setTag(homeMenuType);
                button.setBadgeOffset(new Point(0, 0));

                switch (homeMenuType) {
                    case VIDEO_LAB:
                        // Only VIDEO_LAB gets the two-sequence frame animation. requestLayout lets
                        // the button lay out again around the new drawable.
                        button.setAnimationDrawable(getVideoLabAnimationDrawable(homeMenuType));
                        button.requestLayout();
                        break;
                    default: break;
                }

                // This runs before the NEW check, so a NEW badge for the same type replaces the AD
                // badge.
                if (menu.get(i).asBadgeType() == HomeMenuButton.BadgeType.AD) {
                    button.setBadgeType(HomeMenuButton.BadgeType.AD);
                }

                //New Configuration
                for (int j = 0; j < newMenuTypeList.size(); j++) {
                    if (homeMenuType == newMenuTypeList.get(j) && !GlobalPreferences.getSharedPreferences(getContext()).getBoolean(getMenuTypeStoreKey(homeMenuType), false)) {
                        button.setBadgeType(HomeMenuButton.BadgeType.NEW);
                    }
                }

                // position equals the list size only for the first button of a page, because i
                // rises by one each time. That is when a new page layout is created, before the
                // button is added to it.
                if (buttonLayoutList.isEmpty() || buttonLayoutList.size() == position) {
                    //Bounds
                    Rect buttonPagerViewBounds = getButtonPagerViewBounds();
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonPagerViewBounds.width(), buttonPagerViewBounds.height());
                    ControlBaseLayout buttonLayout = new ControlBaseLayout(getContext());
                    // Each page is measured exactly to the pager bounds so its children can be
                    // placed by absolute bounds. Clipping is turned off so badges can draw past
                    // the page edge.
                    buttonLayout.measure(MeasureSpec.makeMeasureSpec(buttonPagerViewBounds.width(), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(buttonPagerViewBounds.height(), MeasureSpec.EXACTLY));
                    buttonLayout.setClipChildren(false);
                    buttonLayout.setLayoutParams(layoutParams);

                    buttonLayoutList.add(buttonLayout);
                }

                buttonLayoutList.get(position).addView(button);
                buttons.add(button);
            }

            //ViewPager
            MenuPagerAdapter adapter = new MenuPagerAdapter();
            Rect buttonPagerViewBounds = getButtonPagerViewBounds();
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(buttonPagerViewBounds.width(), buttonPagerViewBounds.height());
            buttonLayoutViewPager = new ViewPager(getContext());
            buttonLayoutViewPager.setLayoutParams(layoutParams1);
            buttonLayoutViewPager.setAdapter(adapter);
            buttonLayoutViewPager.addOnPageChangeListener(pageChangeListener);
            buttonLayoutViewPager.setClipChildren(false);
            // The pager is placed with setX and setY instead of layout rules, matching how the
            // other children are positioned from computed bounds.
            buttonLayoutViewPager.setX(buttonPagerViewBounds.left);
            buttonLayoutViewPager.setY(buttonPagerViewBounds.top);
            addView(buttonLayoutViewPager);

            //ArrowButton
            Rect leftArrowButtonBounds = getLeftArrowButtonBounds();
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(leftArrowButtonBounds.width(), leftArrowButtonBounds.height());
            leftArrowButton = new ImageView(getContext());
            leftArrowButton.setImageDrawable(GlobalResource.getDrawable("home_arrow_2"));
            leftArrowButton.setBackgroundColor(Color.TRANSPARENT);
            // Starts hidden because the pager opens on page 0. refreshViewsForPage applies the
            // same rule later.
            leftArrowButton.setVisibility(INVISIBLE);
            leftArrowButton.setX(leftArrowButtonBounds.left);
            leftArrowButton.setY(leftArrowButtonBounds.top);
            leftArrowButton.setOnClickListener(leftArrowClickListener);
            // Added as the last child, so the arrow draws over the pager and receives touches
            // before it.
            addView(leftArrowButton, getChildCount(), layoutParams2);

            GlobalResource.getDrawableForTablet("home_arrow_2", 240);

            Rect rightArrowButtonBounds = getRightArrowButtonBounds();
            RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(rightArrowButtonBounds.width(), rightArrowButtonBounds.height());
            rightArrowButton = new ImageView(getContext());
            rightArrowButton.setImageDrawable(GlobalResource.getDrawable("home_arrow_1"));
            rightArrowButton.setBackgroundColor(Color.TRANSPARENT);
            rightArrowButton.setX(rightArrowButtonBounds.left);
            rightArrowButton.setY(rightArrowButtonBounds.top);
            rightArrowButton.setOnClickListener(rightArrowClickListener);
            addView(rightArrowButton, getChildCount(), layoutParams3);

            // Both refresh calls need the pager, the arrows and noAdButton to exist, so they come
            // last.
            refreshViewsForPage();
            refreshViewsForAd();
        }
    }

    //Menu
    private List<HomeMenuType> getNewMenuTypes() {
        return new ArrayList<>();
    }

    private String getMenuTypeStoreKey(HomeMenuType homeMenuType) {
        // Produces "HomeMenu-V-n" for version name V and type number n. These keys are written
        // only as true, by the click handlers.
        return String.format("HomeMenu-%1$s-%2$d", GlobalFeature.getAppPackageVersionName(), homeMenuType.asInt());
    }

    /**
     * Returns null for types that have no case, such as the TITLE_* values. The VIDEO_LAB name is
     * the first frame of the first sequence that getHomeMenuIconResourcePrefixNames picks for the
     * same stored pattern index.
     */
    private String getHomeMenuIconResourceName(HomeMenuType homeMenuType) {
        String resourceName = null;

        switch (homeMenuType) {
            case EDIT:
                resourceName = "home_edit";
                break;
            case CLASSIC:
                resourceName = "home_collage";
                break;
            case MAGAZINE:
                resourceName = "home_magazine";
                break;
            case CAMERA:
                resourceName = "home_camera";
                break;
            case BEAUTY:
                resourceName = "home_beauty";
                break;
            case VIDEO_LAB:
                switch (GlobalPreferences.getSharedPreferences(getContext()).getInt(homeMenuType.getAnimationDrawablePatternIndexKey(), 0)) {
                    case 1:
                        resourceName = "home_videolab_c_00";
                        break;
                    case 2:
                    case 4:
                        // Patterns 2 and 4 both start with the b sequence. Pattern 3 starts with
                        // a, which is the same as the default.
                        resourceName = "home_videolab_b_00";
                        break;
                    default:
                        resourceName = "home_videolab_a_00";
                        break;
                }
                break;
            case ROOKIE_CAM:
                resourceName = "home_rookie";
                break;
            case INSTAGRAM:
                resourceName = "home_instagram";
                break;
            case PICSPLAY:
                resourceName = "home_picsplay";
                break;
            case SHOP:
                resourceName = "home_shop";
                break;
        }

        return resourceName;
    }

    /**
     * Returns null for every type except VIDEO_LAB. getVideoLabAnimationDrawable indexes the
     * result directly, so it must only be given VIDEO_LAB.
     */
    private String[] getHomeMenuIconResourcePrefixNames(HomeMenuType homeMenuType) {
        String[] resourcePrefixNames = null;

        switch (homeMenuType) {
            case VIDEO_LAB:
                switch (GlobalPreferences.getSharedPreferences(getContext()).getInt(homeMenuType.getAnimationDrawablePatternIndexKey(), 0)) {
                    case 1:
                        resourcePrefixNames = new String[]{"home_videolab_c", "home_videolab_a"};
                        break;
                    case 2:
                        resourcePrefixNames = new String[]{"home_videolab_b", "home_videolab_c"};
                        break;
                    case 3:
                        resourcePrefixNames = new String[]{"home_videolab_a", "home_videolab_c"};
                        break;
                    case 4:
                        resourcePrefixNames = new String[]{"home_videolab_b", "home_videolab_a"};
                        break;
                    default:
                        resourcePrefixNames = new String[]{"home_videolab_a", "home_videolab_b"};
                        break;
                }
                break;
            default:
                break;
        }

        return resourcePrefixNames;
    }

    public AnimationDrawable getVideoLabAnimationDrawable(HomeMenuType homeMenuType) {
        String[] homeMenuIconResourcePrefixNames = getHomeMenuIconResourcePrefixNames(homeMenuType);
        // Builds the 120 frame names for the stored pattern and passes them with 50 to
        // GlobalResource.getAnimationDrawable.
        return GlobalResource.getAnimationDrawable(getVideoLabAnimationDrawableNames(homeMenuIconResourcePrefixNames[0], homeMenuIconResourcePrefixNames[1]), 50);
    }

    /**
     * Fills slots 0 to 59 with the first prefix and 60 to 119 with the second, each numbered _00
     * to _59. For example, slot 67 becomes second prefix + "_07". Locale.ENGLISH keeps the digits
     * ASCII.
     */
    private String[] getVideoLabAnimationDrawableNames(String firstHomeMenuIconResourceName, String secondHomeMenuIconResourceName) {
        String[] animationDrawableNames = new String[(60 * 2)];

        for (int i = 0; i < 60; i++) {
            animationDrawableNames[i] = String.format(Locale.ENGLISH, firstHomeMenuIconResourceName + "_%02d", i);
        }

        for (int i = 0; i < 60; i++) {
            animationDrawableNames[i + 60] = String.format(Locale.ENGLISH, secondHomeMenuIconResourceName + "_%02d", i);
        }

        return animationDrawableNames;
    }

    //Button
    private void homeMenuButtonClick(HomeMenuButton button) {
        // A tap on the SHOP grid button also hides the badge on the top shop button. The stored
        // flag changes only on the NEW path below.
        if (button.getTag() == HomeMenuType.SHOP) {
            shopButton.setBadge(false);
        }

        if (button.badgeType == HomeMenuButton.BadgeType.NEW) {
            button.setBadgeType(HomeMenuButton.BadgeType.NONE);

            SharedPreferences.Editor editor = GlobalPreferences.getSharedPreferences(getContext()).edit();
            editor.putBoolean(getMenuTypeStoreKey((HomeMenuType) button.getTag()), true);

            // commit writes synchronously, so the flag is saved before the listener is called.
            editor.commit();
        }

        if (menuClickListener != null) {
            menuClickListener.onMenuClick(this, (HomeMenuType) button.getTag());
        }
    }

    /**
     * Stops any running icon animation before dropping the list. After this, getButtonWithType
     * returns null and getFirstPageButtons returns an empty list.
     */
    private void releaseHomeMenuButtons() {
        if (buttons != null) {
            int count = buttons.size();

            for (int i = 0; i < count; i++) {
                HomeMenuButton homeMenuButton = buttons.get(i);

                if (homeMenuButton.hasAnimationDrawableMenuIcon()) {
                    homeMenuButton.stopMenuIconAnimationDrawable();
                }
            }

            buttons.clear();
            buttons = null;
        }
    }

    //Moldiv
    private Drawable getImageNamed(String resourceName, float statusY) {
        Drawable drawable;
        String imageName;
        float homeTitleHeight = HomeMenuType.getHomeTitleHeight();
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;

        // Uses the same bottom-band threshold as the color helpers. For example, with resourceName
        // "home_top_shop", this picks "home_top_shop_white" in the band and "home_top_shop_dark"
        // above it.
        if (statusY >= (float)screenHeight - homeTitleHeight) {
            imageName = String.format("%1$s_white", resourceName);
        } else {
            imageName = String.format("%1$s_dark", resourceName);
        }

        drawable = GlobalResource.getDrawable(imageName);

        return drawable;
    }

    //Shop
    private String getShopActionImageName() {
        String actionImageName;

        // Maps the event type to a suffix: XMAS gives "_xmas", NONE gives "_dark", and any other
        // event gives "_event".
        if (InAppServiceEvent.getEventType() == InAppServiceEvent.InAppServiceEventType.XMAS) {
            actionImageName = "_xmas";
        } else if (InAppServiceEvent.getEventType() == InAppServiceEvent.InAppServiceEventType.NONE) {
            actionImageName = "_dark";
        } else {
            actionImageName = "_event";
        }

        return actionImageName;
    }

    private Drawable getShopButtonDrawable(String resourceName) {
        Drawable drawable;

        drawable = GlobalResource.getDrawable(String.format("%s%s", resourceName, getShopActionImageName()));

        return drawable;
    }

    //Shop - Bounds
    private Point getShopBadgeOffset() {
        Point offset;

        if (GlobalDevice.getScreenType().isTablet()) {
            // The negative x offset moves the badge left by 11 units on tablets and 9 units on
            // phones.
            offset = new Point(-GlobalResource.getPxInt(11.0f), GlobalResource.getPxInt(10.0f));
        } else {
            offset = new Point(-GlobalResource.getPxInt(9.0f), GlobalResource.getPxInt(7.0f));
        }

        return offset;
    }

    /**
     * The shop and no-ad buttons are title-height squares placed side by side from the left
     * corner. The setting button is a square flush with the right edge of the measured width.
     */
    private Rect getShopButtonBounds() {
        int homeTitleHeight = HomeMenuType.getHomeTitleHeight();

        return new Rect(0, 0, homeTitleHeight, homeTitleHeight);
    }

    //No Ad Button - Bounds
    private Rect getNoAdButtonBounds() {
        int homeTitleHeight = HomeMenuType.getHomeTitleHeight();

        return new Rect(homeTitleHeight, 0, homeTitleHeight + homeTitleHeight, homeTitleHeight);
    }

    //Setting Button - Bounds
    private Rect getSettingButtonBounds() {
        int homeTitleHeight = HomeMenuType.getHomeTitleHeight();
        int left = getMeasuredWidth() - homeTitleHeight;

        return new Rect(left, 0, left + homeTitleHeight, homeTitleHeight);
    }

    //Moldiv Button - Bounds
    private Rect getMoldivButtonBounds() {
        Rect bounds;

        if (GlobalDevice.getScreenType().isTablet()) {
            // Centers the logo on the device content width rather than this view's measured width.
            int left = (GlobalDevice.getContentSize().width - GlobalResource.getPxInt(117.0f)) / 2;
            bounds = new Rect(left, 0, left + GlobalResource.getPxInt(117.0f), 0 + GlobalResource.getPxInt(52.0f));
        } else {
            int left = (GlobalDevice.getContentSize().width - GlobalResource.getPxInt(90.0f)) / 2;
            bounds = new Rect(left, 0, left + GlobalResource.getPxInt(90.0f), 0 + GlobalResource.getPxInt(40.0f));
        }

        return bounds;
    }

    //Arrow Button - Bounds
    private Rect getLeftArrowButtonBounds() {
        Rect bounds;

        if (GlobalDevice.getScreenType().isTablet()) {
            int left = 0;
            // Centers the arrow vertically on the measured height, then shifts it down by 18.5
            // units. The right arrow is shifted by 19 units.
            int top = (getMeasuredHeight() - GlobalResource.getPxInt(60.0f)) / 2 + GlobalResource.getPxInt(18.5f);
            int right = left + GlobalResource.getPxInt(50.0f);
            int bottom = top + GlobalResource.getPxInt(60.0f);
            bounds = new Rect(left, top, right, bottom);
        } else {
            int left = 0;
            int top = (int) Math.floor((getMeasuredHeight() - GlobalResource.getPxInt(42.0f)) / 2 + GlobalResource.getPxInt(12.5f));
            int right = left + GlobalResource.getPxInt(34.0f);
            int bottom = top + GlobalResource.getPxInt(42.0f);
            bounds = new Rect(left, top, right, bottom);
        }

        return bounds;
    }

    private Rect getRightArrowButtonBounds() {
        Rect bounds;

        if (GlobalDevice.getScreenType().isTablet()) {
            int left = getMeasuredWidth() - GlobalResource.getPxInt(50.0f);
            int top = (getMeasuredHeight() - GlobalResource.getPxInt(60.0f)) / 2 + GlobalResource.getPxInt(19.0f);
            int right = left + GlobalResource.getPxInt(50.0f);
            int bottom = top + GlobalResource.getPxInt(60.0f);
            bounds = new Rect(left, top, right, bottom);
        } else {
            // Flush with the right edge of the measured width, matching the left arrow at x 0.
            int left = getMeasuredWidth() - GlobalResource.getPxInt(34.0f);
            int top = (int) Math.floor((getMeasuredHeight() - GlobalResource.getPxInt(42.0f)) / 2 + GlobalResource.getPxInt(12.5f));
            int right = left + GlobalResource.getPxInt(34.0f);
            int bottom = top + GlobalResource.getPxInt(42.0f);
            bounds = new Rect(left, top, right, bottom);
        }

        return bounds;
    }

    // Interface - Animation
    public void setBounds(Rect bounds, boolean refreshColor) {
        // Only re-measures the view. Child positions were set during init from the earlier size
        // and are not recalculated, and the cached leftover width is kept.
        measure(MeasureSpec.makeMeasureSpec(bounds.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(bounds.height(), MeasureSpec.EXACTLY));

        if (refreshColor) {
            refreshViewsForColor();
        }
    }

    /**
     * Hides the left arrow on the first page. It hides the right arrow when the current item is
     * the last of the pages the pager currently holds as children.
     */
    private void refreshViewsForPage() {
        int index = buttonLayoutViewPager.getCurrentItem();

        if (index == 0) {
            leftArrowButton.setVisibility(INVISIBLE);
        } else {
            leftArrowButton.setVisibility(VISIBLE);
        }

        if (index == buttonLayoutViewPager.getChildCount() - 1) {
            rightArrowButton.setVisibility(INVISIBLE);
        } else {
            rightArrowButton.setVisibility(VISIBLE);
        }
    }

    public void refreshViewsForAd() {
        // Only hides the no-ad button. Nothing here makes it visible again once ads are turned
        // back on.
        if (!AdEngine.isAdEnabled()) {
            noAdButton.setVisibility(GONE);
        }
    }

    public void refreshViewsForColor() {
        Rect globalBounds = new Rect();
        // Uses the vertical center of the on-screen visible rect as statusY for the threshold
        // check.
        getGlobalVisibleRect(globalBounds);

        int globalTopCenterY = globalBounds.centerY();
        refreshViewsForColor(globalTopCenterY);
    }

    public void refreshViewsForColor(float statusY) {
        setBackgroundColor(getBackgroundColor(statusY));
        topLineView.setAlpha(getTopLineViewAlpha(statusY));

        int titleTextColor = getTitleTextColor(statusY);

        moldivButton.setTitleColor(titleTextColor);

        // Replaces the event-suffixed shop image set in init with a _white or _dark variant.
        shopButton.setImage(getImageNamed("home_top_shop", statusY));
        settingButton.setImage(getImageNamed("home_top_setting", statusY));
    }

    /**
     * Linear search comparing each button's tag by identity. Returns null when no button matches
     * or after the buttons are released.
     */
    public View getButtonWithType(HomeMenuType homeMenuType) {
        View buttonView = null;

        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                HomeMenuButton button = buttons.get(i);

                if (button.getTag() == homeMenuType) {
                    buttonView = button;
                    break;
                }
            }
        }

        return buttonView;
    }

    //Android
    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        this.menuClickListener = onMenuClickListener;
    }

    //Listener
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int pageNumber) {}

        @Override
        public void onPageScrollStateChanged(int status) {
            // Arrows refresh only once scrolling has stopped, so they do not flicker during a
            // swipe.
            if (status == ViewPager.SCROLL_STATE_IDLE) {
                refreshViewsForPage();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    };

    //Listener - Touch
    private OnTouchListener menuButtonTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On ACTION_UP, the click fires only if the finger is lifted inside the button's
            // window rect. The raw Y is raised by the top cutout inset to match that rect's
            // coordinates. Lifting the finger elsewhere cancels the tap.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                RectF bounds = new RectF(PositionUtil.getRectFInWindow(v));
                if (bounds.contains((int) event.getRawX(), (int) (event.getRawY() - GlobalDevice.getCutoutInsetTop()))) {
                    homeMenuButtonClick((HomeMenuButton) v);
                }
            }

            // Passes every event on to the button's own onTouchEvent, so pressed states still
            // work. The listener returns that method's result.
            return v.onTouchEvent(event);
        }
    };

    private OnClickListener leftArrowClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            leftArrowClick();
        }
    };

    private OnClickListener rightArrowClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            rightArrowClick();
        }
    };

    private OnClickListener topButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            homeMenuTopButtonClick((HomeMenuTopButton) v);
        }
    };

    //Listener - Menu
    private void homeMenuTopButtonClick(HomeMenuTopButton button) {
        // A tap on the top shop button clears the badge on the SHOP grid button as well.
        if (button.getTag() == HomeMenuType.TITLE_SHOP) {
            for (HomeMenuButton homeMenuButton : buttons) {
                if (homeMenuButton.getTag() == HomeMenuType.SHOP) {
                    homeMenuButton.setBadgeType(HomeMenuButton.BadgeType.NONE);
                }
            }
        }

        // Only the shop button has a badge set in init, so this branch stores the SHOP key.
        if (button.badge) {
            button.setBadge(false);

            SharedPreferences.Editor editor = GlobalPreferences.getSharedPreferences(getContext()).edit();
            editor.putBoolean(getMenuTypeStoreKey(HomeMenuType.SHOP), true);
            editor.commit();
        }

        if (menuClickListener != null) {
            menuClickListener.onMenuClick(this, (HomeMenuType) button.getTag());
        }
    }

    private void leftArrowClick() {
        // Blocks all input until the completion runnable calls endIgnoringAllEvents, so the two
        // calls must always stay paired. The pager's scrollX is animated to 0 over 0.3, and then
        // page 0 is made current.
        GlobalInteraction.beginIgnoringAllEvents();

        GlobalAnimator.animateView(buttonLayoutViewPager, 0.3f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
                propertyValuesHolders.add(GlobalAnimator.getScrollXHolder(0));
            }
        }, new Runnable() {
            @Override
            public void run() {
                buttonLayoutViewPager.setCurrentItem(0);
                refreshViewsForPage();
                GlobalInteraction.endIgnoringAllEvents();
            }
        });
    }

    private void rightArrowClick() {
        GlobalInteraction.beginIgnoringAllEvents();

        GlobalAnimator.animateView(buttonLayoutViewPager, 0.3f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
                // Scrolls one pager width to the right and then selects page 1, the second page.
                propertyValuesHolders.add(GlobalAnimator.getScrollXHolder(buttonLayoutViewPager.getWidth()));
            }
        }, new Runnable() {
            @Override
            public void run() {
                buttonLayoutViewPager.setCurrentItem(1);
                refreshViewsForPage();
                GlobalInteraction.endIgnoringAllEvents();
            }
        });
    }

    //View Pager Adapter
    public class MenuPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(buttonLayoutList.get(position));

            return buttonLayoutList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(buttonLayoutList.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public int getCount() {
            return buttonLayoutList.size();
        }

    }

    /**
     * Returns the first six buttons in menu order, which are the buttons on page 0. Before release
     * there must be at least six buttons, and after release the list is empty.
     */
    public ArrayList<View> getFirstPageButtons() {
        ArrayList<View> viewArrayList = new ArrayList<>();

        for (int i = 0; i < 6; i++) {
            if (buttons != null) {
                viewArrayList.add(buttons.get(i));
            }
        }

        return viewArrayList;
    }

    /** release */
    public void release() {
        if (!release) {
            release = true;

            menuClickListener = null;
        }
    }

}
