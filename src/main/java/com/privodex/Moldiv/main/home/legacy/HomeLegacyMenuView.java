/*
 * Builds the legacy home menu: a top bar with a centred logo and shop, no-ad and settings buttons,
 * and below it a ViewPager of pre-built pages, each holding up to six menu buttons on a grid, with
 * left and right arrows that page between them. The constructor measures the view to its frame
 * before init, so every bounds helper can read the measured size. init creates every child once,
 * and the adapter only attaches and detaches those page layouts. Taps on grid and top buttons
 * clear NEW or shop badges, store that in SharedPreferences under a per-version key, and pass the
 * menu type to the registered OnMenuClickListener. Colours and top-bar icons switch to a dark set
 * when the view sits near the bottom of the display, and the video lab button plays one of six
 * stored image pairs.
 */
package com.privodex.Moldiv.main.home.legacy;

import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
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

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.payment.ad.AdEngine;
import com.privodex.payment.inapp.InAppServiceEvent;
import com.privodex.util.PositionUtil;
import com.pelratec.GlobalInteraction;
import com.pelratec.control.ui.ControlBaseLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * RelativeLayout that owns all of its children. Its layout math depends on getMeasuredWidth and
 * getMeasuredHeight, so it must be measured before those helpers run, as the constructor and
 * setBounds do.
 */
public class HomeLegacyMenuView extends RelativeLayout {

    private final String TAG = "HomeMenuView";

    private View topLineView;
    /**
     * Counter that refreshVideoLabVideo increments. The pattern actually shown is read from
     * preferences through getVideoLabStartValue.
     */
    private int videoLabStartValue;

    public boolean shown;

    public HomeLegacyMenuTopButton moldivButton;
    public HomeLegacyMenuTopButton shopButton;
    public HomeLegacyMenuTopButton noAdButton;
    public HomeLegacyMenuTopButton settingButton;

    /**
     * Grid buttons in menu order; getButtonWithType, getFirstPageButtons and the top shop click
     * search this list.
     */
    public List<HomeLegacyMenuButton> buttons;

    private int buttonLayoutStartX = 0;
    /**
     * Integer.MIN_VALUE marks "not computed yet" for the lazily cached spacing in
     * getDistanceButtonLayoutSize.
     */
    private int buttonLayoutDistanceSize = Integer.MIN_VALUE;

    /**
     * One ControlBaseLayout per pager page; page n holds the buttons at menu indices 6n to 6n+5.
     */
    public List<ViewGroup> buttonLayoutList;
    public ViewPager buttonLayoutViewPager;

    private ImageView leftArrowButton, rightArrowButton;

    private ThreadPoolExecutor iconAnimationDrawableThreadPoolExecutor;

    public interface OnMenuClickListener {
        void onMenuClick(HomeLegacyMenuView homeMenuView, HomeLegacyMenuType menuType);
    }

    /**
     * Receives every grid and top-button click with the tapped HomeLegacyMenuType; release sets it
     * back to null.
     */
    public OnMenuClickListener menuClickListener;

    /**
     * Set once by release so that repeated calls, including the one from finalize, do the work
     * only once.
     */
    private boolean release;

    public HomeLegacyMenuView(Context context, Rect frame) {
        super(context);

        // Measures with EXACTLY specs first, because init and every bounds helper read
        // getMeasuredWidth and getMeasuredHeight; without this they would see zero.
        this.measure(View.MeasureSpec.makeMeasureSpec(frame.width(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(frame.height(), View.MeasureSpec.EXACTLY));
        this.init(frame);
        // Lets children such as badges and the pager's pages draw outside this view's bounds.
        this.setClipChildren(false);
    }

    @Override
    protected void finalize() throws Throwable {
        // Drops the click listener if the owner never called release.
        this.release();

        super.finalize();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(Rect frame) {

        // Picks the white or dark background from the frame's centre Y, the same threshold that
        // refreshViewsForColor uses later.
        this.setBackgroundColor(getBackgroundColor(frame.centerY()));

        int half_pixel = GlobalResource.getPxInt(0.5f);

        LayoutParams layout = new LayoutParams(getMeasuredWidth(), half_pixel);
        topLineView = new View(this.getContext());
        topLineView.setBackgroundColor(Color.argb(25, 0, 0, 0));
        // Index 0 puts the half-pixel, 10%-alpha divider under every later child.
        this.addView(topLineView, 0, layout);

        Rect moldivTitleRect = this.getMoldivButtonBounds();
        moldivButton = new HomeLegacyMenuTopButton(this.getContext(), moldivTitleRect);
        moldivButton.setTag(HomeLegacyMenuType.TITLE_MOLDIV);
        moldivButton.setImage(GlobalResource.getDrawable("home_logo"));
        this.addView(moldivButton);

        SharedPreferences preferences = GlobalPreferences.getSharedPreferences(getContext());

        shopButton = new HomeLegacyMenuTopButton(this.getContext(), this.getShopButtonBounds());
        shopButton.setBadgeoffset(this.getShopBadgeOffset());
        shopButton.setTag(HomeLegacyMenuType.TITLE_SHOP);
        // The shop, no-ad and setting buttons share topButtonClickListener, which tells them apart
        // by tag; the logo button gets no listener.
        shopButton.setOnClickListener(topButtonClickListener);
        shopButton.setImage(this.getShopButtonDrawable("home_top_shop"));
        this.addView(shopButton);

        noAdButton = new HomeLegacyMenuTopButton(this.getContext(), this.getNoAdButtonBounds());
        noAdButton.setTag(HomeLegacyMenuType.TITLE_NO_AD);
        noAdButton.setOnClickListener(topButtonClickListener);
        noAdButton.setImage(GlobalResource.getDrawable("home_top_ad_dark"));
        this.addView(noAdButton);

        settingButton = new HomeLegacyMenuTopButton(this.getContext(), this.getSettingButtonBounds());
        settingButton.setTag(HomeLegacyMenuType.TITLE_SETTING);
        settingButton.setOnClickListener(topButtonClickListener);
        settingButton.setImage(GlobalResource.getDrawable("home_top_setting_dark"));
        this.addView(settingButton);
        
        buttons = new ArrayList<>();
        
        List<HomeLegacyMenuType> menuTypes = new ArrayList<>();
        menuTypes.add(HomeLegacyMenuType.EDIT);
        menuTypes.add(HomeLegacyMenuType.CLASSIC);
        menuTypes.add(HomeLegacyMenuType.MAGAZINE);
        menuTypes.add(HomeLegacyMenuType.CAMERA);
        menuTypes.add(HomeLegacyMenuType.BEAUTY);
        menuTypes.add(HomeLegacyMenuType.VIDEO_LAB);
        // Both branches add ROOKIE_CAM, so the list is the same with or without that package: nine
        // types in a fixed order.
        if (GlobalFeature.getInstalledPackage("com.privodex.rookie")) {
            menuTypes.add(HomeLegacyMenuType.ROOKIE_CAM);
        } else {
            menuTypes.add(HomeLegacyMenuType.ROOKIE_CAM);
        }
        menuTypes.add(HomeLegacyMenuType.SHOP);
        menuTypes.add(HomeLegacyMenuType.INSTAGRAM);

        // Only these types may show a NEW badge, and only until the user taps them in the current
        // app version.
        List<HomeLegacyMenuType> newMenuTypes = this.getNewMenuTypes();

        buttonLayoutList = new ArrayList<>();

        // Set layer
        Rect rect = this.getButtonBounds(0);
        // Records the left edge of grid slot 0.
        buttonLayoutStartX = rect.left;
        // The loop runs TOTAL_COUNT times and indexes menuTypes, so menuTypes must have at least
        // that many entries or get throws.
        for (int index=0; index<HomeLegacyMenuType.TOTAL_COUNT.asInt(); index++) {
            HomeLegacyMenuType menuType = menuTypes.get(index);

            // Integer division, so indices 0 to 5 go to page 0 and 6 to 8 to page 1; for example
            // index 7 goes to page 1, slot 1.
            int pageIndex = (int) Math.floor(index / 6);

            // Slots restart at 0 on each page, so every page uses the same grid positions.
            Rect menuRect = this.getButtonBounds(index%6);

            HomeLegacyMenuButton button = new HomeLegacyMenuButton(this.getContext(), menuRect,
                                                                    menuType.asString(), menuType.asColor(0.60f),
                                                                    this.getHomeMenuIconResourceName(menuType), null);
            // A touch listener rather than a click listener, so a click fires only when the finger
            // lifts inside the button (see menuButtonTouchListener).
            button.setOnTouchListener(menuButtonTouchListener);
            // The tag carries the menu type; the click handlers and getButtonWithType compare it
            // by identity.
            button.setTag(menuType);
            button.setBadgeOffset(new Point(0, 0));

            switch (menuType) {
                case VIDEO_LAB:
                    // Video lab is the only animated icon; its frames come from the pattern stored
                    // in preferences.
                    AnimationDrawable animationDrawable = getVideoLabAnimationDrawable(menuType);
                    button.setAnimationDrawable(animationDrawable);
                    button.requestLayout();
                    break;
                default:
                    break;
            }

            if (menuType.asBadgeType() == HomeLegacyMenuButton.BadgeType.AD) {

                button.setBadgeType(HomeLegacyMenuButton.BadgeType.AD);
            }

            for (int i = 0; i < newMenuTypes.size(); i++) {

                if (menuType == newMenuTypes.get(i)) {

                    // Stored true once the button was tapped; the key includes the app version
                    // name, so a new version shows NEW again.
                    boolean check = preferences.getBoolean(this.getMenuTypeStoreKey(menuType), false);

                    if (!check) {

                        button.setBadgeType(HomeLegacyMenuButton.BadgeType.NEW);
                    }
                }
            }

            // A new page layout is created when the first button of a page arrives, which is when
            // the list size equals pageIndex; indices only grow, so pages are created in order.
            if (buttonLayoutList.isEmpty() || buttonLayoutList.size() == pageIndex) {

                Rect layoutRect = this.getButtonPagerViewBounds();

                ViewGroup.LayoutParams lParam = new LayoutParams(layoutRect.width(), layoutRect.height());
                ControlBaseLayout layout1 = new ControlBaseLayout(this.getContext());
                // Measured to the pager size right away, so the buttons have a sized parent before
                // the pager attaches it.
                layout1.measure(View.MeasureSpec.makeMeasureSpec(layoutRect.width(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(layoutRect.height(), View.MeasureSpec.EXACTLY));
                layout1.setClipChildren(false);
                layout1.setLayoutParams(lParam);

                buttonLayoutList.add(layout1);
            }

            // Buttons are placed by the bounds passed to their constructor, not by this parent.
            buttonLayoutList.get(pageIndex).addView(button);

            buttons.add(button);
        }

        MenuPagerAdapter menuPagerAdapter = new MenuPagerAdapter();

        Rect layoutRect = this.getButtonPagerViewBounds();

        ViewGroup.LayoutParams pagerLayout = new LayoutParams(layoutRect.width(), layoutRect.height());
        buttonLayoutViewPager = new ViewPager(this.getContext());
        buttonLayoutViewPager.setLayoutParams(pagerLayout);
        buttonLayoutViewPager.setAdapter(menuPagerAdapter);
        // Used only to update the arrows once a swipe settles.
        buttonLayoutViewPager.addOnPageChangeListener(pageChangeListener);
        buttonLayoutViewPager.setClipChildren(false);
        // The pager is placed by translation inside this RelativeLayout, at 43 px-units below the
        // top, and keeps the bottom title height free.
        buttonLayoutViewPager.setX(layoutRect.left);
        buttonLayoutViewPager.setY(layoutRect.top);


        addView(buttonLayoutViewPager);

        // Left arrow
        Rect leftArrowRect = this.getLeftArrowButtonBounds();
        ViewGroup.LayoutParams left = new LayoutParams(leftArrowRect.width(), leftArrowRect.height());
        leftArrowButton = new ImageView(getContext());
        leftArrowButton.setImageDrawable(GlobalResource.getDrawable("home_arrow_2"));
        leftArrowButton.setBackgroundColor(Color.TRANSPARENT);
        // Starts hidden because the pager opens on page 0; refreshViewsForPage at the end of init
        // decides the real state.
        leftArrowButton.setVisibility(INVISIBLE);
        leftArrowButton.setX(leftArrowRect.left);
        leftArrowButton.setY(leftArrowRect.top);
        leftArrowButton.setOnClickListener(leftArrowClickListener);

        // Added at the current child count, so it draws above the pager.
        addView(leftArrowButton, getChildCount(), left);

        GlobalResource.getDrawableForTablet("home_arrow_2", 240);

        // Riht arrow
        Rect rightArrowRect = this.getRightArrowButtonBounds();
        ViewGroup.LayoutParams right = new LayoutParams(rightArrowRect.width(), rightArrowRect.height());
        rightArrowButton = new ImageView(getContext());
        rightArrowButton.setImageDrawable(GlobalResource.getDrawable("home_arrow_1"));
        rightArrowButton.setBackgroundColor(Color.TRANSPARENT);
        rightArrowButton.setX(rightArrowRect.left);
        rightArrowButton.setY(rightArrowRect.top);
        rightArrowButton.setOnClickListener(rightArrowClickListener);

        addView(rightArrowButton, this.getChildCount(), right);

        // Refresh
        this.refreshViewsForPage();
        this.refreshViewsForAd();
    }

    /**
     * Centres the logo horizontally in the content width. For example, with a content width of
     * 1080 and getPxInt(90) giving 270, startX is (1080 - 270) / 2 = 405. Tablets use the larger
     * 117 by 52 box.
     */
    private Rect getMoldivButtonBounds(){

        if (GlobalFeature.getScreenType().isTablet()) {

            int startX = (GlobalFeature.getContentSize().width - GlobalResource.getPxInt(117.0f)) / 2;

            return new Rect(startX, 0, startX + GlobalResource.getPxInt(117.0f), GlobalResource.getPxInt(52.0f));
        }

        int startX = (GlobalFeature.getContentSize().width - GlobalResource.getPxInt(90.0f)) / 2;

        return new Rect(startX, 0, startX + GlobalResource.getPxInt(90.0f), GlobalResource.getPxInt(40.0f));
    }

    /**
     * A square as tall as the title bar, at the top-left corner.
     */
    private Rect getShopButtonBounds(){

        int h = HomeLegacyMenuType.getHomeTitleHeight();

        return new Rect(0, 0, h, h);

    }

    /**
     * The same square, shifted one title height to the right, so it sits directly next to the shop
     * button.
     */
    private Rect getNoAdButtonBounds(){

        int h = HomeLegacyMenuType.getHomeTitleHeight();

        int l = h;

        return new Rect(l, 0, l + h, h);
    }

    /**
     * A negative x moves the shop badge left, and y moves it down, relative to the button's
     * default badge spot; tablets use larger values.
     */
    private Point getShopBadgeOffset(){

        if (GlobalFeature.getScreenType().isTablet()) {

            return new Point(-GlobalResource.getPxInt(11.0f), GlobalResource.getPxInt(10.0f));
        }

        return new Point(-GlobalResource.getPxInt(9.0f), GlobalResource.getPxInt(7.0f));
    }

    /**
     * Joins the prefix with the event suffix, for example "home_top_shop" and "_dark" give
     * "home_top_shop_dark".
     */
    private Drawable getShopButtonDrawable(String prefix) {
        Drawable drawable = GlobalResource.getDrawable(String.format("%s%s", prefix, getShopActionImageName()));

        return drawable;
    }

    /**
     * XMAS maps to "_xmas", NONE to "_dark", and any other event type to "_event".
     */
    private String getShopActionImageName() {
        String imageName = "";

        InAppServiceEvent.InAppServiceEventType eventType = InAppServiceEvent.getEventType();

        if(eventType == InAppServiceEvent.InAppServiceEventType.XMAS) {
            imageName = "_xmas";
        } else if (eventType == InAppServiceEvent.InAppServiceEventType.NONE) {
            imageName = "_dark";
        } else {
            imageName = "_event";
        }

        return imageName;
    }

    /**
     * A title-height square flush with the right edge of the measured width.
     */
    private Rect getSettingButtonBounds(){

        int h = HomeLegacyMenuType.getHomeTitleHeight();

        int l = getMeasuredWidth() - h;

        return new Rect(l, 0, l + h, h);
    }

    private List<HomeLegacyMenuType> getNewMenuTypes() {
        List<HomeLegacyMenuType> newMenus = new ArrayList<>();

        newMenus.add(HomeLegacyMenuType.EDIT);

        return newMenus;
    }

    /**
     * Returns translucent black when positionY falls within one title height of the display
     * bottom, and white otherwise. For example, with a display height of 1920 and a title height
     * of 150, any Y of 1770 or more gives the dark background.
     */
    private int getBackgroundColor(float positionY) {
        int backgroundColor = Color.WHITE;

        float homeTitleHeight = HomeLegacyMenuType.getHomeTitleHeight();

        if (positionY >= getContext().getResources().getDisplayMetrics().heightPixels - homeTitleHeight) {
            backgroundColor = Color.argb(216, 0, 0, 0);
        }

        return backgroundColor;
    }

    /**
     * Hides the divider with the same bottom threshold, since a line on the dark background is not
     * needed.
     */
    private float getTopLineViewAlpha(float positionY) {
        float alpha = 1.0f;

        float homeTitleHeight = HomeLegacyMenuType.getHomeTitleHeight();

        if (positionY >= getContext().getResources().getDisplayMetrics().heightPixels - homeTitleHeight) {
            alpha = 0.0f;
        }

        return alpha;
    }

    /**
     * The same threshold switches the title colour from dark grey to white.
     */
    private int getTitleTextColor(float positionY) {
        int textColor = Color.argb(255, 47, 51, 54);

        float homeTitleHeight = HomeLegacyMenuType.getHomeTitleHeight();

        if (positionY >= getContext().getResources().getDisplayMetrics().heightPixels - homeTitleHeight) {
            textColor = Color.WHITE;
        }

        return textColor;
    }

    /**
     * Appends "_white" near the bottom and "_dark" elsewhere, so icons contrast with the
     * background chosen by getBackgroundColor.
     */
    private Drawable getImageNamed(String formatString, float positionY) {
        Drawable drawable;
        float homeTitleHeight = HomeLegacyMenuType.getHomeTitleHeight();
        if (positionY >= getContext().getResources().getDisplayMetrics().heightPixels - homeTitleHeight) {
            drawable = GlobalResource.getDrawable(String.format("%1$s_white", formatString));
        } else {
            drawable = GlobalResource.getDrawable(String.format("%1$s_dark", formatString));
        }

        return drawable;
    }

    /**
     * Centres a 34 by 42 box vertically in the measured height, then moves it down by 12.5.
     * Tablets use 50 by 60, moved down by 18.5.
     */
    private Rect getLeftArrowButtonBounds(){

        if (GlobalFeature.getScreenType().isTablet()) {

            int startY = (getMeasuredHeight() - GlobalResource.getPxInt(60)) / 2 + GlobalResource.getPxInt(18.5f);

            return new Rect(0, startY, GlobalResource.getPxInt(50.0f), startY + GlobalResource.getPxInt(60.0f));
        }

        int startY = (int) Math.floor((getMeasuredHeight() - GlobalResource.getPxInt(42.0f)) / 2 + GlobalResource.getPxInt(12.5f));

        return new Rect(0, startY, GlobalResource.getPxInt(34.0f), startY + GlobalResource.getPxInt(42.0f));
    }

    /**
     * Mirrors the left arrow against the right edge of the measured width; the tablet vertical
     * offset is 19 rather than 18.5.
     */
    private Rect getRightArrowButtonBounds(){

        if (GlobalFeature.getScreenType().isTablet()) {

            int startX = getMeasuredWidth() - GlobalResource.getPxInt(50.0f);
            int startY = (getMeasuredHeight() - GlobalResource.getPxInt(60.0f)) / 2 + GlobalResource.getPxInt(19.0f);

            return new Rect(startX, startY, startX + GlobalResource.getPxInt(50.0f), startY + GlobalResource.getPxInt(60.0f));
        }

        int startX = getMeasuredWidth() - GlobalResource.getPxInt(34.0f);
        int startY = (int) Math.floor((getMeasuredHeight() - GlobalResource.getPxInt(42.0f)) / 2 + GlobalResource.getPxInt(12.5f));

        return new Rect(startX, startY, startX + GlobalResource.getPxInt(34.0f), startY + GlobalResource.getPxInt(42.0f));
    }

    /**
     * Full width, from 43 down to the measured height minus the title height; this area is both
     * the pager's frame and each page's size.
     */
    private Rect getButtonPagerViewBounds() {

        int h = HomeLegacyMenuType.getHomeTitleHeight();

        int top = GlobalResource.getPxInt(43.0f);

        return new Rect(0, top, getMeasuredWidth(), getMeasuredHeight() - h);
    }

    private Point getButtonStartOriginPoint() {
        return new Point(getButtonHorizontalOutsidePadding(true), getButtonStartOriginY());
    }

    /**
     * The column is index % count and the row is index / count. With three columns, slot 4 is
     * column 1, row 1, so x = origin.x + (width + hpad) * 1 and y = origin.y + (height + vpad) *
     * 1.
     */
    private Rect getButtonBounds(int index) {
        AGSize buttonSize = this.getButtonSize();
        Point startOriginPoint = this.getButtonStartOriginPoint();

        int horizontalCount = this.getButtonViewLineHorizontalCount();
        int newX = (int) (startOriginPoint.x + (buttonSize.width + getButtonHorizontalPadding(true)) * Math.floor(index % horizontalCount));
        int newY = (int) (startOriginPoint.y + (buttonSize.height + getButtonVerticalPadding()) * Math.floor((float) index / (float) horizontalCount));

        return new Rect(newX, newY, newX + buttonSize.width, newY + buttonSize.height);
    }

    /**
     * Static, so other classes can size buttons in the same way: 98 by 132 on tablets and 75 by
     * 104 otherwise.
     */
    public static AGSize getButtonSize() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return new AGSize(GlobalResource.getPxInt(98.0f), GlobalResource.getPxInt(132.0f));
        }
        return new AGSize(GlobalResource.getPxInt(75.0f), GlobalResource.getPxInt(104.0f));
    }

    /**
     * Computes, on first call, the pager width minus the minimum row width (base paddings plus the
     * button widths); the result can be negative when the row does not fit. It is cached, so
     * remeasuring through setBounds does not change it.
     */
    private int getDistanceButtonLayoutSize() {

        if (buttonLayoutDistanceSize == Integer.MIN_VALUE) {
            Rect buttonViewRect = getButtonPagerViewBounds();

            int horizontalCount = getButtonViewLineHorizontalCount();
            int totalWidth = (getButtonHorizontalPadding(false) * (horizontalCount - 1) +
                    getButtonHorizontalOutsidePadding(false) * 2 +
                    getButtonSize().width * horizontalCount);

            int w;
            if (totalWidth > buttonViewRect.width()) {
                w = buttonViewRect.width() - totalWidth;
            } else if (totalWidth < buttonViewRect.width()) {
                w = buttonViewRect.width() - totalWidth;
            } else {
                w = 0;
            }
            buttonLayoutDistanceSize = w;
        }

        return buttonLayoutDistanceSize;
    }

    private int getButtonHorizontalOutsidePadding(boolean isButtonPadding) {

        int i = 0;
        if (isButtonPadding) {
            // Spreads the leftover width evenly over count + 1 gaps. For example, 80 px left over
            // with three columns adds 20 to each gap.
            i = getDistanceButtonLayoutSize() / (getButtonViewLineHorizontalCount() + 1);
        }

        if (GlobalFeature.getScreenType().isTablet()) {
            return i + GlobalResource.getPxInt(95.0f);
        }

        return i + GlobalResource.getPxInt(34.5f);
    }

    private int getButtonHorizontalPadding(boolean isButtonPadding) {

        // Uses the same share of leftover space as the outer padding, so the gaps between buttons
        // and at the edges grow equally.
        int i = 0;
        if (isButtonPadding) {
            i = getDistanceButtonLayoutSize() / (getButtonViewLineHorizontalCount() + 1);
        }

        if (GlobalFeature.getScreenType().isTablet()) {
            return i + GlobalResource.getPxInt(58.0f);
        }
        return i + GlobalResource.getPxInt(33.0f);
    }

    private int getButtonVerticalPadding() {

        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(33.0f);
        }

        return GlobalResource.getPxInt(19.0f);
    }

    /**
     * Three columns on phones, or whenever the view is narrower than the content's long side; six
     * only on a tablet view at least that wide.
     */
    private int getButtonViewLineHorizontalCount() {
        float contentLongLength = GlobalFeature.getContentSize().getLongLength();

        if (GlobalFeature.getScreenType().isPhone() || getMeasuredWidth() < contentLongLength) {

            return 3;

        } else {

            return 6;
        }
    }

    /**
     * Centres two rows of buttons and one vertical gap in the home menu height minus the title
     * height, then moves them down 4 on tablets or up 5 elsewhere.
     */
    private int getButtonStartOriginY() {

        if (GlobalFeature.getScreenType().isTablet()) {

            return (HomeLegacyView.getHomeMenuViewHeight() - HomeLegacyMenuType.getHomeTitleHeight()
                    - getButtonVerticalPadding() - getButtonSize().height * 2) / 2 + GlobalResource.getPxInt(4.0f);
        }

        return (HomeLegacyView.getHomeMenuViewHeight() - HomeLegacyMenuType.getHomeTitleHeight()
                - getButtonVerticalPadding() - getButtonSize().height * 2) / 2 - GlobalResource.getPxInt(5.0f);
    }

    /**
     * Returns null for types not listed. For video lab it returns the first frame of the stored
     * pattern's first image, for example "home_videolab_a_00".
     */
    private String getHomeMenuIconResourceName(HomeLegacyMenuType menuType) {
        String iconResourceName = null;
        switch (menuType) {
            case EDIT:
                iconResourceName = "home_edit";
                break;
            case CLASSIC:
                iconResourceName = "home_collage";
                break;
            case MAGAZINE:
                iconResourceName = "home_magazine";
                break;
            case CAMERA:
                iconResourceName = "home_camera";
                break;
            case BEAUTY:
                iconResourceName = "home_beauty";
                break;
            case VIDEO_LAB:
                int pattern = this.getVideoLabStartValue();
                String[] fileNames = this.getVideoLabVideoPlayList().get(pattern);
                iconResourceName = fileNames[0] + "_00";
                break;
            case PICSPLAY:
                iconResourceName = "home_picsplay";
                break;
            case ROOKIE_CAM:
                iconResourceName = "home_rookie";
                break;
            case INSTAGRAM:
                iconResourceName = "home_instagram";
                break;
            case SHOP:
                iconResourceName = "home_shop";
                break;
            default:
                break;
        }
        return iconResourceName;
    }

    /**
     * Only video lab has a prefix pair; every other type gets null, which
     * getVideoLabAnimationDrawable cannot handle.
     */
    private String[] getHomeMenuIconResourcePrefixNames(HomeLegacyMenuType menuType) {
        String[] iconResourceNames = null;
        switch (menuType) {
            case VIDEO_LAB:
                int pattern = this.getVideoLabStartValue();
                iconResourceNames = this.getVideoLabVideoPlayList().get(pattern);
                break;
            default:
                break;
        }
        return iconResourceNames;
    }

    private String getMenuTypeStoreKey(HomeLegacyMenuType menuType) {
        // Format "HomeMenu-<versionName>-<type int>". It is shared by the grid SHOP button and the
        // top shop button, so dismissing either badge records the same flag.
        return String.format("HomeMenu-%1$s-%2$d", GlobalFeature.getAppPackageVersionName(), menuType.asInt());
    }

    private String getVideoLabStartValueKey() {
        return String.format("HomeMenu-IconPattern-%1$s-%2$s",
                GlobalFeature.getAppPackageVersionName(), HomeLegacyMenuType.VIDEO_LAB.asString());
    }

    /**
     * Six ordered image pairs; a stored pattern value from 0 to 5 selects one, and the first entry
     * of each pair gives the still icon.
     */
    private ArrayList<String[]> getVideoLabVideoPlayList() {
        ArrayList<String[]> playList = new ArrayList<>();
        playList.add(new String[]{"home_videolab_a", "home_videolab_b"});
        playList.add(new String[]{"home_videolab_c", "home_videolab_b"});
        playList.add(new String[]{"home_videolab_a", "home_videolab_c"});
        playList.add(new String[]{"home_videolab_b", "home_videolab_a"});
        playList.add(new String[]{"home_videolab_c", "home_videolab_a"});
        playList.add(new String[]{"home_videolab_b", "home_videolab_c"});
        return playList;
    }

    /**
     * Builds 80 frame names: "<start>_00" to "<start>_39", followed by "<end>_00" to "<end>_39".
     * Locale.ENGLISH keeps the digits ASCII.
     */
    private String[] getVideoLabAnimationDrawableNames(String startImageName, String endImageName) {
        String[] animationDrawableNames = new String[80];

        int i;
        for (i = 0; i < 40; i++) {
            animationDrawableNames[i] = String.format(Locale.ENGLISH, startImageName + "_%02d", i);
        }
        for (i = 0; i < 40; i++) {
            animationDrawableNames[i + 40] = String.format(Locale.ENGLISH, endImageName + "_%02d", i);
        }
        return animationDrawableNames;
    }

    public int getVideoLabStartValue() {
        SharedPreferences preferences = GlobalPreferences.getSharedPreferences(getContext());
        // Defaults to pattern 0 when nothing is stored for this app version.
        return preferences.getInt(getVideoLabStartValueKey(), 0);
    }

    private void setVideoLabStartValue(int value) {
        // apply writes asynchronously; the next read through the same preferences object already
        // sees the new value.
        if (!getVideoLabStartValueKey().isEmpty()) {
            SharedPreferences preferences = GlobalPreferences.getSharedPreferences(getContext());
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(getVideoLabStartValueKey(), value);
            editor.apply();
        }
    }

    public void increaseAnimationIconPattern() {
        int pattern = this.getVideoLabStartValue();
        pattern++;
        // Wraps forward, so pattern 5 becomes 0.
        if (pattern >= this.getVideoLabVideoPlayList().size()) {
            pattern = 0;
        }

        this.setVideoLabStartValue(pattern);
    }

    public void decreaseAnimationIconPattern() {
        int pattern = this.getVideoLabStartValue();
        pattern--;
        // Wraps backward, so pattern 0 becomes 5 (the list size minus one).
        if (pattern < 0) {
            pattern = this.getVideoLabVideoPlayList().size() - 1;
        }

        this.setVideoLabStartValue(pattern);
    }

    public AnimationDrawable getVideoLabAnimationDrawable(HomeLegacyMenuType menuType) {
        String[] iconResourceNames = this.getHomeMenuIconResourcePrefixNames(menuType);
        AnimationDrawable animationDrawable
                = GlobalResource.getAnimationDrawable(this.getVideoLabAnimationDrawableNames(iconResourceNames[0],
                iconResourceNames[1]), 50);

        return animationDrawable;
    }

    public void refreshViewsForAd() {
        // Only hides the button; nothing here makes it visible again.
        if (!AdEngine.isAdEnabled()) {
            noAdButton.setVisibility(GONE);
        }
    }

    public void refreshViewsForColor() {
        Rect frame = new Rect();
        // Uses the view's on-screen centre, so the colour depends on where the view is actually
        // drawn.
        this.getGlobalVisibleRect(frame);
        this.refreshViewsForColor(frame.centerY());
    }

    public void refreshViewsForColor(float positionY) {
        // 배경 색상 변경
        this.setBackgroundColor(this.getBackgroundColor(positionY));
        // 상단 라인 변경
        this.topLineView.setAlpha(this.getTopLineViewAlpha(positionY));
        // 타이틀 색상 변경
        int titleColor = this.getTitleTextColor(positionY);
        moldivButton.setTitleColor(titleColor);

        // With no event running, the shop icon follows the light or dark position rule; during an
        // event it keeps the event image wherever the view is.
        shopButton.setImage(InAppServiceEvent.getEventType() == InAppServiceEvent.InAppServiceEventType.NONE
                ? this.getImageNamed("home_top_shop", positionY) : this.getShopButtonDrawable("home_top_shop"));
        settingButton.setImage(this.getImageNamed("home_top_setting", positionY));

    }

    private void refreshViewsForPage() {
        // Left arrow is hidden on page 0. Right arrow is hidden when the current page equals the
        // pager's child count minus one.
        int currentPage = buttonLayoutViewPager.getCurrentItem();

        if (currentPage == 0) {

            leftArrowButton.setVisibility(INVISIBLE);

        } else {

            leftArrowButton.setVisibility(VISIBLE);
        }

        if (currentPage == buttonLayoutViewPager.getChildCount() - 1) {

            rightArrowButton.setVisibility(INVISIBLE);

        } else {

            rightArrowButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Clears the old animation before advancing the stored pattern, so the new frames come from
     * the next pair. Does nothing if no video lab button exists.
     */
    public void refreshVideoLabVideo() {
        HomeLegacyMenuButton button = (HomeLegacyMenuButton) this.getButtonWithType(HomeLegacyMenuType.VIDEO_LAB);
        if (button != null) {
            button.setAnimationDrawable(null);

            this.increaseAnimationIconPattern();

            button.setAnimationDrawable(this.getVideoLabAnimationDrawable(HomeLegacyMenuType.VIDEO_LAB));
            button.requestLayout();

            videoLabStartValue++;
        }
    }

    /**
     * Linear search by tag identity; returns null when buttons is null or no button has that type.
     */
    public View getButtonWithType(HomeLegacyMenuType menuType) {

        if (buttons != null) {

            for (int i = 0; i < buttons.size(); i++) {

                HomeLegacyMenuButton button = buttons.get(i);

                if (button.getTag() == menuType) {

                    return button;
                }
            }
        }
        return null;
    }

    public void setOnMenuClickListener(OnMenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    /**
     * Clears only the listener; the views and the buttons list stay in place.
     */
    public void release() {

        if (!release) {

            release = true;

            this.menuClickListener = null;
        }
    }

    /**
     * Stops any running icon animations, then empties the list and sets it to null, after which
     * lookups return null or empty.
     */
    private void releaseHomeMenuButtons() {

        if (buttons != null) {
            HomeLegacyMenuButton button;
            for (int i = 0, l = buttons.size(); i < l; i++) {
                button = buttons.get(i);
                if (button.hasAnimationDrawableMenuIcon()) {
                    button.stopMenuIconAnimationDrawable();
                }
            }

            buttons.clear();
            buttons = null;
        }
    }

    /**
     * Remeasures to the new size; redrawTitle re-runs the colour switch for the new on-screen
     * position.
     */
    public void setBounds(Rect rect, boolean redrawTitle) {
        this.measure(View.MeasureSpec.makeMeasureSpec(rect.width(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rect.height(), View.MeasureSpec.EXACTLY));

        if (redrawTitle) {
            this.refreshViewsForColor();
        }
    }

    /**
     * Returns the first six buttons in menu order, or an empty list when buttons is null. There
     * must be at least six buttons, or get throws.
     */
    public ArrayList<HomeLegacyMenuButton> getFirstPageButtons() {

        ArrayList<HomeLegacyMenuButton> firstButtons = new ArrayList<>();

        for (int i = 0; i < 6; i++) {

            if (buttons != null) {

                firstButtons.add(buttons.get(i));
            }
        }

        return firstButtons;
    }

    private void leftArrowClick() {
        // Blocks all input for the 0.3 animation so that no other tap can start a competing
        // scroll; the end runnable re-enables input.
        GlobalInteraction.beginIgnoringAllEvents();

        GlobalAnimator.animateView(buttonLayoutViewPager, 0.3f,
                new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View v, List<PropertyValuesHolder> holders) {
                        // Animates scrollX back to 0, which shows page 0.
                        holders.add(GlobalAnimator.getScrollXHolder(0));
                    }
                }, new Runnable() {
                    @Override
                    public void run() {

                        // Sets the pager's item only after the scroll animation, so its state
                        // matches what is shown before the arrows refresh.
                        buttonLayoutViewPager.setCurrentItem(0);

                        refreshViewsForPage();

                        GlobalInteraction.endIgnoringAllEvents();
                    }
                });
    }

    private void rightArrowClick() {
        GlobalInteraction.beginIgnoringAllEvents();

        GlobalAnimator.animateView(buttonLayoutViewPager, 0.3f,
                new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View v, List<PropertyValuesHolder> holders) {
                        // Scrolls by one pager width, which is where page 1 is drawn.
                        holders.add(GlobalAnimator.getScrollXHolder(buttonLayoutViewPager.getWidth()));
                    }
                }, new Runnable() {
                    @Override
                    public void run() {

                        // Always goes to page 1, the second page, matching the one-width scroll
                        // above.
                        buttonLayoutViewPager.setCurrentItem(1);

                        refreshViewsForPage();

                        GlobalInteraction.endIgnoringAllEvents();
                    }
                });
    }

    /**
     * Pages are the pre-built layouts in buttonLayoutList; each layout serves as its own key
     * object, which is why isViewFromObject compares identities.
     */
    public class MenuPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return buttonLayoutList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the layout, so instantiateItem can add the same instance again later.
            container.removeView(buttonLayoutList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(buttonLayoutList.get(position));

            return buttonLayoutList.get(position);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

            // Waits until the scroll settles, so the arrows update once per swipe and not on every
            // frame.
            if (state == ViewPager.SCROLL_STATE_IDLE) {

                refreshViewsForPage();
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    private OnTouchListener menuButtonTouchListener =  new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Handles only the lift. The finger's raw screen point, minus the top cutout inset,
            // must lie inside the button's window rect, so sliding off before lifting cancels the
            // click.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                HomeLegacyMenuButton button = (HomeLegacyMenuButton) v;

                AGRectF frame = new AGRectF(PositionUtil.getRectFInWindow(v));
                Point position = new Point((int) event.getRawX(), (int) (event.getRawY() - GlobalFeature.getCutoutInsetTop()));

                if (frame.contains(position.x, position.y)) {

                    homeMenuButtonClick(button);
                }
            }
            // Always passes the event on, so the button keeps its normal pressed-state handling,
            // and returns that result.
            return v.onTouchEvent(event);
        }
    };

    private View.OnClickListener leftArrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            leftArrowClick();
        }
    };

    private View.OnClickListener rightArrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            rightArrowClick();
        }
    };

    private void homeMenuButtonClick(HomeLegacyMenuButton button) {

        // Tapping the grid shop also clears the top shop badge.
        if(button.getTag() == HomeLegacyMenuType.SHOP) {
            shopButton.setBadge(false);
        }

        // commit writes synchronously, so the NEW flag is stored before the listener can move away
        // from this screen.
        if (button.badgeType == HomeLegacyMenuButton.BadgeType.NEW) {
            button.setBadgeType(HomeLegacyMenuButton.BadgeType.NONE);

            SharedPreferences preferences = GlobalPreferences.getSharedPreferences(getContext());
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(this.getMenuTypeStoreKey((HomeLegacyMenuType) button.getTag()), true);
            editor.commit();
        }
        // Called last, after the badges and preferences are updated.
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(HomeLegacyMenuView.this,
                    (HomeLegacyMenuType) button.getTag());
        }
    }

    private void homeMenuTopButtonClick(HomeLegacyMenuTopButton button) {

        HomeLegacyMenuButton homeMenuButton;

        // Tapping the top shop clears the grid SHOP button's badge, the reverse of
        // homeMenuButtonClick.
        if (button.getTag() == HomeLegacyMenuType.TITLE_SHOP) {

            for (int i = 0; i < buttons.size(); i++) {

                homeMenuButton = buttons.get(i);

                if (homeMenuButton.getTag() == HomeLegacyMenuType.SHOP) {

                    homeMenuButton.setBadgeType(HomeLegacyMenuButton.BadgeType.NONE);
                }
            }
        }

        if (button.badge) {
            button.setBadge(false);

            SharedPreferences preferences = GlobalPreferences.getSharedPreferences(getContext());
            SharedPreferences.Editor editor = preferences.edit();
            // Stored under the SHOP key rather than TITLE_SHOP, so the grid SHOP button reads the
            // same flag.
            editor.putBoolean(this.getMenuTypeStoreKey(HomeLegacyMenuType.SHOP), true);
            editor.commit();
        }

        if (menuClickListener != null) {
            // Passes the TITLE_ type from the top button's tag, not the grid type.
            menuClickListener.onMenuClick(HomeLegacyMenuView.this, (HomeLegacyMenuType) button.getTag());
        }
    }

    private View.OnClickListener topButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each view that uses this listener is a HomeLegacyMenuTopButton, so the cast holds.
            HomeLegacyMenuTopButton button = (HomeLegacyMenuTopButton) v;
            homeMenuTopButtonClick(button);
        }
    };
}
