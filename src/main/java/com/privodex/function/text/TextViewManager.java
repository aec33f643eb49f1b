/*
 * Builds a full-screen text-editing overlay: a bottom panel holding a six-icon tab bar above a
 * ViewFlipper sized to the keyboard height, top cancel and apply buttons, a colour picker
 * indicator and a cursor view manager. The four tab pages are created by reflection from classes
 * stored through the static setters, so those setters have to run before the constructor. Every
 * user action (tab switch, align cycling, cancel, apply, select all, paste, page events) reaches
 * the EventListener as a HashMap with one key per event. Callers show and hide the overlay by
 * running the animator lists returned by the editing methods, and release() detaches it and frees
 * the pages.
 */
package com.privodex.function.text;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.function.deco.ui.DecoView;
import com.privodex.function.text.ui.TextTabMenuLayout;
import com.privodex.ui.spoid.ColorSpoidIndicator;
import com.pelratec.GlobalStateList;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Listens to its own cursor manager (select all, paste) and to each tab page (onTabEvent), and
 * forwards both to the EventListener.
 */
public class TextViewManager extends RelativeLayout implements TextCursorViewManager.CursorEventListener, TextTabMenuLayout.TabEventListener {

    private static final String TAG = "TextMenuManager";

    /**
     * Set to true only at the end of initLayout and cleared first thing in release, so
     * refreshKeyboardMenu does nothing on a half-built or released manager.
     */
    private boolean isViewSet = false;
    /**
     * When false, tabIconClick reacts only to the keyboard icon. Nothing in this class changes it
     * from true.
     */
    private boolean isTabActivity = true;

    /**
     * Static, so the last chosen tab is shared by all instances and outlives any one of them.
     * tabIconClick compares each click against it to ignore a click on the tab that is already
     * current.
     */
    public static TabMenuType textTabMenu = TabMenuType.KEYBOARD;
    /**
     * Cycled by the align icon's own click handler and reported under "Text_Align".
     */
    private DecoView.TextAlign textAlign = DecoView.TextAlign.CENTER;

    /**
     * On tablets these sit inside the tab bar. On phones they are direct children of this layout,
     * placed with setX.
     */
    private ImageView topCancelButton, topApplyButton;

    private TextCursorViewManager cursorManager;

    /**
     * One indicator shared by the colour, style and label pages. It is added after the bottom
     * panel, so it draws above it.
     */
    private ColorSpoidIndicator textSpoidIndicator;

    protected EventListener eventListener;

    private ViewGroup textTabIconLayout;
    protected LinearLayout textBottomLayout;
    private RelativeLayout textTabLayout;

    /**
     * Child order is emptyView, font, colour, style, label. getIndexOfTabMenuType looks up
     * positions by view rather than assuming this order.
     */
    private ViewFlipper textTabMenuFlipper;

    /**
     * The tab icon currently in the selected state. Both tabIconClick and
     * getTextMenuPrepareEditingAnimators clear the old one before marking a new one.
     */
    private View selectedIcon;

    public ImageView fontIcon, colorIcon, styleIcon, labelIcon, keyboardIcon, alignIcon;

    public TextTabMenuLayout fontLayout, colorLayout, styleLayout, labelLayout;

    /**
     * Blank page the flipper shows for the KEYBOARD tab.
     */
    private ImageView emptyView;

    /**
     * Page classes that initLayout instantiates. Each needs a public constructor taking a Context.
     */
    public static Class fontViewClass, colorViewClass, styleViewClass, labelViewClass;

    public TextViewManager(Context context, EventListener manager) {
        super(context);

        // Stored before initLayout because the listeners built there read eventListener when they
        // fire.
        eventListener = manager;

        initLayout(context);
    }

    /**
     * The order of steps matters. The tab bar container and flipper must exist before icons and
     * pages are added to them, the spoid indicator before the pages that receive it, and the top
     * buttons before the tablet branch adds them to the tab bar.
     */
    protected void initLayout(Context context) {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        initBottomLayout(context);

        initTabIconLayout(context);

        // Each icon's position comes from its enum ordinal inside initTabIconView, not from this
        // call order. The call order only sets child order in the tab bar.
        initTabIconView(context, TabMenuType.KEYBOARD);
        initTabIconView(context, TabMenuType.ALIGN);
        initTabIconView(context, TabMenuType.FONT);
        initTabIconView(context, TabMenuType.COLOR);
        initTabIconView(context, TabMenuType.STYLE);
        initTabIconView(context, TabMenuType.LABEL);

        initTabMenuLayout(context);

        // Created before the pages because three of them are handed this indicator right after
        // construction.
        textSpoidIndicator = new ColorSpoidIndicator(context, false);

        try
        {
            // getConstructor finds public constructors only. If a class is unset or has no public
            // (Context) constructor, the exception skips every page after it, and those fields
            // stay null.
            fontLayout = (TextTabMenuLayout) fontViewClass.getConstructor(Context.class).newInstance(context);
            fontLayout.setOnTextMenuListener(this);

            colorLayout = (TextTabMenuLayout) colorViewClass.getConstructor(Context.class).newInstance(context);
            colorLayout.setOnTextMenuListener(this);
            colorLayout.setSpoidIndicatorView(textSpoidIndicator);

            styleLayout = (TextTabMenuLayout) styleViewClass.getConstructor(Context.class).newInstance(context);
            styleLayout.setOnTextMenuListener(this);
            styleLayout.setSpoidIndicatorView(textSpoidIndicator);

            labelLayout = (TextTabMenuLayout) labelViewClass.getConstructor(Context.class).newInstance(context);
            labelLayout.setOnTextMenuListener(this);
            labelLayout.setSpoidIndicatorView(textSpoidIndicator);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        Log.i(TAG, "empty : " + emptyView);
        Log.i(TAG, "font : " + fontLayout);
        Log.i(TAG, "color : " + colorLayout);
        Log.i(TAG, "style : " + styleLayout + " // " + styleViewClass);
        Log.i(TAG, "label : " + labelLayout);

        // This order fixes the flipper indices that setDisplayedChild uses later.
        textTabMenuFlipper.addView(emptyView);
        textTabMenuFlipper.addView(fontLayout);
        textTabMenuFlipper.addView(colorLayout);
        textTabMenuFlipper.addView(styleLayout);
        textTabMenuFlipper.addView(labelLayout);

        fontLayout.setTag(TabMenuType.FONT);
        colorLayout.setTag(TabMenuType.COLOR);
        styleLayout.setTag(TabMenuType.STYLE);
        labelLayout.setTag(TabMenuType.LABEL);

        // The bottom panel is vertical, so the tab bar sits directly above the page area.
        textBottomLayout.addView(textTabLayout);
        textBottomLayout.addView(textTabMenuFlipper);

        initTopButtons(context);

        // The cursor manager is handed this layout before the bottom panel is added, so any views
        // it adds come earlier in child order than the panel.
        createCursorView(context);

        addView(textBottomLayout);
        addView(textSpoidIndicator);

        if (GlobalFeature.getScreenType().isTablet()) {
            textTabLayout.addView(topCancelButton);
            textTabLayout.addView(topApplyButton);
        } else {
            addView(topCancelButton);
            addView(topApplyButton);
        }

        // Starts hidden. getTextMenuPrepareEditingAnimators makes it visible through
        // setTextMenuLayoutVisibility.
        setVisibility(INVISIBLE);

        isViewSet = true;
    }

    private void createCursorView(Context context) {
        // The manager passes itself as the cursor listener, which routes select-all and paste back
        // through onSelecAllClick and onPasteClick.
        cursorManager = new TextCursorViewManager(context, this);
        cursorManager.addViews(this);
    }

    public boolean isViewSet() {
        return isViewSet;
    }

    public TextCursorViewManager getCursorManager() {
        return cursorManager;
    }

    /**
     * Clears isViewSet first so a later keyboard refresh is ignored, then detaches and empties the
     * layout. Pages are null-checked because reflective creation may have stopped partway.
     */
    public void release() {
        isViewSet = false;

        removeMenu();

        removeAllViews();

        if (fontLayout != null)
            (fontLayout).release();

        if (colorLayout != null)
            (colorLayout).release();

        if (styleLayout != null)
            (styleLayout).release();

        if (labelLayout != null)
            (labelLayout).release();
    }

    public void removeMenu() {
        // instanceof already rules out null, so the first test only repeats it.
        if (getParent() != null && getParent() instanceof ViewGroup)
        {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Pins the panel to the bottom of this layout. The panel stays GONE until
     * getTextMenuBeganEditingAnimators shows it.
     */
    public void initBottomLayout(Context context) {
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        textBottomLayout = new LinearLayout(context);
        textBottomLayout.setId(GlobalControl.generateViewId());
        textBottomLayout.setLayoutParams(layoutParams);
        textBottomLayout.setOrientation(LinearLayout.VERTICAL);
        // Consumes every touch on the panel, so taps in gaps between icons or pages never reach
        // views behind the overlay.
        textBottomLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        textBottomLayout.setVisibility(View.GONE);
    }

    /**
     * The tab bar has a fixed height from getTabIconLayoutHeight and a partly transparent dark
     * background. The icon container inside it fills its width and centres vertically.
     */
    public void initTabIconLayout(Context context) {
        int totalHeight = getTabIconLayoutHeight();

        // Weight 0 keeps the tab bar at its fixed height inside the vertical panel, leaving the
        // flipper's height to decide the rest.
        LinearLayout.LayoutParams tabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, totalHeight, 0);
        textTabLayout = new RelativeLayout(context);
        textTabLayout.setLayoutParams(tabLayoutParams);
        textTabLayout.setBackgroundColor(0xcc1a1a1a);

        RelativeLayout.LayoutParams tabIconLayoutParams = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, totalHeight);
        tabIconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        textTabIconLayout = new RelativeLayout(context);
        textTabIconLayout.setLayoutParams(tabIconLayoutParams);

        textTabLayout.addView(textTabIconLayout);
    }

    /**
     * Positions the icon with only the left and top margins from getTabIconRectAt. Every type
     * except ALIGN shares tabIconClickListener, which switches pages.
     */
    public void initTabIconView(Context context, TabMenuType tabMenuType) {
        AGSize viewSize = getTabIconSize();

        Rect tabIconRect = getTabIconRectAt(tabMenuType.ordinal());

        RelativeLayout.LayoutParams layoutParams = new LayoutParams(viewSize.width, viewSize.height);
        layoutParams.setMargins(tabIconRect.left, tabIconRect.top, 0, 0);

        ImageView tabIcon = null;

        if (tabMenuType == TabMenuType.KEYBOARD)
        {
            tabIcon = new ImageView(context);
            tabIcon.setId(GlobalControl.generateViewId());
            tabIcon.setTag(tabMenuType);
            tabIcon.setImageResource(GlobalResource.getId("drawable", "text_tab_key_switch"));
            tabIcon.setOnClickListener(tabIconClickListener);
            tabIcon.setLayoutParams(layoutParams);

            keyboardIcon = tabIcon;
        }
        else if (tabMenuType == TabMenuType.ALIGN)
        {
            tabIcon = new ImageView(context);
            tabIcon.setId(GlobalControl.generateViewId());
            tabIcon.setTag(tabMenuType);
            tabIcon.setImageDrawable(GlobalResource.getDrawable("text_tab_align_center"));
            // ALIGN has no page. Clicking it steps to the next TextAlign value and wraps to the
            // first after the last. For example, with three values the last one has index 2, 2 + 1
            // = 3 reaches the length, and the index resets to 0.
            tabIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener the click is ignored completely, and the alignment does not
                    // advance either.
                    if (eventListener != null)
                    {
                        int index = textAlign.ordinal() + 1;
                        if (index >= DecoView.TextAlign.values().length)
                            index = 0;
                        textAlign = DecoView.TextAlign.values()[index];

                        setAlignResource(textAlign);

                        HashMap<String, Object> settings = new HashMap<>();
                        settings.put("Text_Align", textAlign);
                        eventListener.onTextManagerEvent(TextViewManager.this, settings);
                    }
                }
            });
            tabIcon.setLayoutParams(layoutParams);

            alignIcon = tabIcon;
        }
        else if (tabMenuType == TabMenuType.FONT)
        {
            tabIcon = new ImageView(context);
            tabIcon.setId(GlobalControl.generateViewId());
            tabIcon.setTag(tabMenuType);
            tabIcon.setImageResource(GlobalResource.getId("drawable", "text_tab_font_switch"));
            tabIcon.setOnClickListener(tabIconClickListener);
            tabIcon.setLayoutParams(layoutParams);

            fontIcon = tabIcon;
        }
        else if (tabMenuType == TabMenuType.COLOR)
        {
            tabIcon = new ImageView(context);
            tabIcon.setId(GlobalControl.generateViewId());
            tabIcon.setTag(tabMenuType);
            tabIcon.setImageResource(GlobalResource.getId("drawable", "text_tab_color_switch"));
            tabIcon.setOnClickListener(tabIconClickListener);
            tabIcon.setLayoutParams(layoutParams);

            colorIcon = tabIcon;
        }
        else if (tabMenuType == TabMenuType.STYLE)
        {
            tabIcon = new ImageView(context);
            tabIcon.setId(GlobalControl.generateViewId());
            tabIcon.setTag(tabMenuType);
            tabIcon.setImageResource(GlobalResource.getId("drawable", "text_tab_style_switch"));
            tabIcon.setOnClickListener(tabIconClickListener);
            tabIcon.setLayoutParams(layoutParams);

            styleIcon = tabIcon;
        }
        else if (tabMenuType == TabMenuType.LABEL)
        {
            tabIcon = new ImageView(context);
            tabIcon.setId(GlobalControl.generateViewId());
            tabIcon.setTag(tabMenuType);
            tabIcon.setImageResource(GlobalResource.getId("drawable", "text_tab_label_switch"));
            tabIcon.setOnClickListener(tabIconClickListener);
            tabIcon.setLayoutParams(layoutParams);

            labelIcon = tabIcon;
        }

        if (tabIcon != null)
        {
            textTabIconLayout.addView(tabIcon);
        }
    }

    public void initTabMenuLayout(Context context) {
        // The page area takes the current keyboard height, so a page covers the same space the
        // keyboard would. refreshKeyboardMenu resizes it when that height changes.
        int keyHeight = (int) KeyboardManager.getKeyboardHeight();

        textTabMenuFlipper = new ViewFlipper(context);
        textTabMenuFlipper.setBackgroundColor(0xff1a1a1a);
        textTabMenuFlipper.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, keyHeight));
        // Null animations make page switches instant.
        textTabMenuFlipper.setOutAnimation(null);
        textTabMenuFlipper.setInAnimation(null);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        emptyView = new ImageView(context);
        emptyView.setLayoutParams(layoutParams);
    }

    /**
     * The button's side length is icon size plus padding on both sides. On a phone the 36-unit
     * icon with 7-unit padding gives a 50-unit button. The apply button is placed at content width
     * minus that size, so it touches the right edge.
     */
    public void initTopButtons(Context context) {
        AGSize tabIconSize = getTopIconSize();
        int totalPadding = getTopIconSpacing();

        if (GlobalFeature.getScreenType().isTablet())
        {
            /** Cancel */
            topCancelButton = new ImageView(context);

            RelativeLayout.LayoutParams cancelLayoutParams = new LayoutParams(tabIconSize.width + totalPadding * 2, tabIconSize.height + totalPadding * 2);
            topCancelButton.setLayoutParams(cancelLayoutParams);
            topCancelButton.setPadding(totalPadding, totalPadding, totalPadding, totalPadding);

            topCancelButton.setImageResource(GlobalResource.getId("drawable", "top_back_default"));
            topCancelButton.setOnTouchListener(topButtonListener);

            /** Apply */
            topApplyButton = new ImageView(context);

            RelativeLayout.LayoutParams applyLayoutParams = new LayoutParams(tabIconSize.width + totalPadding * 2, tabIconSize.height + totalPadding * 2);
            // The tablet branch uses a start margin instead of setX, because here the button lives
            // inside the tab bar's RelativeLayout.
            applyLayoutParams.setMarginStart(GlobalFeature.getContentSize().width - tabIconSize.width - totalPadding * 2);

            topApplyButton.setLayoutParams(applyLayoutParams);
            topApplyButton.setPadding(totalPadding, totalPadding, totalPadding, totalPadding);

            topApplyButton.setImageDrawable(GlobalStateList.getStateListDrawable("top_text_ok_default"));
            topApplyButton.setOnTouchListener(topButtonListener);
        }
        else
        {
            /** Cancel */
            topCancelButton = new ImageView(context);

            RelativeLayout.LayoutParams cancelLayoutParams = new RelativeLayout.LayoutParams(tabIconSize.width + totalPadding * 2, tabIconSize.height + totalPadding * 2);
            topCancelButton.setLayoutParams(cancelLayoutParams);
            topCancelButton.setPadding(totalPadding, totalPadding, totalPadding, totalPadding);
            topCancelButton.setX(0);

            topCancelButton.setImageResource(GlobalResource.getId("drawable", "top_back_default"));
            topCancelButton.setOnTouchListener(topButtonListener);
            // Phone buttons start fully transparent. getTextMenuPrepareEditingAnimators sets them
            // opaque and runs their bounce.
            topCancelButton.setAlpha(0.0f);

            /** Apply */
            topApplyButton = new ImageView(context);

            RelativeLayout.LayoutParams applyLayoutParams = new RelativeLayout.LayoutParams(tabIconSize.width + totalPadding * 2, tabIconSize.height + totalPadding * 2);
            topApplyButton.setLayoutParams(applyLayoutParams);
            topApplyButton.setPadding(totalPadding, totalPadding, totalPadding, totalPadding);
            topApplyButton.setX(GlobalFeature.getContentSize().width - tabIconSize.width - totalPadding * 2);

            topApplyButton.setImageDrawable(GlobalStateList.getStateListDrawable("top_text_ok_default"));
            topApplyButton.setOnTouchListener(topButtonListener);
        }
    }

    /**
     * Must equal the number of TabMenuType values, because getTabIconRectAt divides the free width
     * into count − 1 gaps.
     */
    private int getTabIconCount() {
        return 6;
    }

    public AGSize getTabIconSize() {
        return new AGSize(GlobalResource.getPxInt(46.0f), GlobalResource.getPxInt(39.0f));
    }

    /**
     * Works from the shorter content side, so the width is the same in portrait and landscape.
     * Worked example for a phone whose shorter side is 1080, with getPxInt returning its argument:
     * last = 1080 − 62 − (1080 − 300) × 0.5 = 628, max = 1032, add = (int)(628 × 1.07) = 671, and
     * 671 / 2 × 2 = 670.
     */
    public int getTabIconLayoutWidth() {
        int contentWidth = 0;
        float screenScale = 0.0f;
        float lastWidth = 0;
        int maxWidth = 0;

        if (GlobalFeature.getContentSize().width < GlobalFeature.getContentSize().height)
        {
            contentWidth = GlobalFeature.getContentSize().width;
        }
        else
        {
            contentWidth = GlobalFeature.getContentSize().height;
        }

        int baseWidth = GlobalResource.getPxInt(300.0f);

        if (GlobalFeature.getScreenType().isTablet())
        {
            // On a tablet with a shorter side of 1600: max = 1040, last = 1040 − 62 − 370 = 608,
            // add = (int)(608 × 1.09) = 662. That is below max, so 662 is returned.
            maxWidth = (int) (contentWidth * 0.65f);
            lastWidth = (int) (maxWidth - GlobalResource.getPxInt(62.0f) - (maxWidth - baseWidth) * 0.5f);

            screenScale = 1.09f;
        }
        else
        {
            lastWidth = (int) (contentWidth - GlobalResource.getPxInt(62.0f) - (contentWidth - baseWidth) * 0.5f);
            maxWidth = contentWidth - GlobalResource.getPxInt(48.0f);

            screenScale = 1.07f;
        }

        int addWidth = (int) (lastWidth * screenScale);

        /** Limit to the maximum width and keep it even */
        return Math.round((addWidth <= maxWidth ? addWidth : maxWidth) / 2) * 2;
    }

    public int getTabIconLayoutHeight() {
        return GlobalResource.getPxInt(37.0f);
    }

    /**
     * Spreads six icons evenly over the width from getTabIconLayoutWidth, centred in the content
     * width and shifted right by 2. Example with width 670, icon 46 × 39, content 1080 and
     * getPxInt returning its argument: spacing = (670 − 276) / 5 = 78, start = 205 + 2 = 207, so
     * index 2 gets x = 207 + 124 × 2 = 455.
     */
    public Rect getTabIconRectAt(int index) {
        AGSize viewSize = getTabIconSize();
        int totalWidth = getTabIconLayoutWidth();

        int iconSpacing = (totalWidth - viewSize.width * getTabIconCount()) / (getTabIconCount() - 1);
        int startMargin = ((GlobalFeature.getContentSize().width - totalWidth) / 2) + GlobalResource.getPxInt(2.0f);

        int x = (startMargin + ((viewSize.width + iconSpacing) * index));
        // The icon is taller than the 37-unit bar in that example, so y = (37 − 39) / 2 = −1, and
        // the icon overhangs the bar slightly.
        int y = (getTabIconLayoutHeight() - viewSize.height) / 2;

        return new Rect(x, y, x + viewSize.width, y + viewSize.height);
    }

    /**
     * Tablets use a wider icon with no spacing (see getTopIconSpacing). Phones use a square icon
     * that gets padding.
     */
    public AGSize getTopIconSize() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return new AGSize(GlobalResource.getPxInt(56.0f), GlobalResource.getPxInt(37.0f));
        }
        else {
            return new AGSize(GlobalResource.getPxInt(36.0f), GlobalResource.getPxInt(36.0f));
        }
    }

    public int getTopIconSpacing() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return 0;
        }
        else {
            return GlobalResource.getPxInt(7.0f);
        }
    }

    /**
     * Calls the font page's public getFontName(int) by reflection, since its class is known only
     * at runtime. Any failure, including a missing page, is printed, and the empty string is
     * returned.
     */
    public String getFontName(int index) {
        String fontName = "";

        try
        {
            Method methodFontName = fontViewClass.getMethod("getFontName", int.class);
            fontName = (String) methodFontName.invoke(fontLayout, index);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return fontName;
    }

    /**
     * Same reflective lookup as getFontName. Returns null when the call fails.
     */
    public Typeface getFontTypeFace(int index) {
        Typeface fontTypeFace = null;

        try
        {
            Method methodFontTypeFace = fontViewClass.getMethod("getFontTypeFace", int.class);
            fontTypeFace = (Typeface) methodFontTypeFace.invoke(fontLayout, index);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return fontTypeFace;
    }

    /**
     * ALIGN, and any page that is not in the flipper, give −1. tabIconClick uses −1 as the signal
     * to leave the shown page alone.
     */
    public int getIndexOfTabMenuType(TabMenuType tabMenuType) {
        if (tabMenuType == TabMenuType.KEYBOARD)
            return textTabMenuFlipper.indexOfChild(emptyView);
        else if (tabMenuType == TabMenuType.FONT)
            return textTabMenuFlipper.indexOfChild(fontLayout);
        else if (tabMenuType == TabMenuType.COLOR)
            return textTabMenuFlipper.indexOfChild(colorLayout);
        else if (tabMenuType == TabMenuType.STYLE)
            return textTabMenuFlipper.indexOfChild(styleLayout);
        else if (tabMenuType == TabMenuType.LABEL)
            return textTabMenuFlipper.indexOfChild(labelLayout);

        return -1;
    }

    public View getSelectedView() {
        return selectedIcon;
    }

    public void setSelectedView(View selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    /**
     * Call after the keyboard height changes. This resizes the page area, lets each page relayout,
     * and tells the cursor manager how much room is left above the keyboard. With content height
     * 2000 and keyboard 800, the scroll bound passed is 1200.
     */
    public void refreshKeyboardMenu() {
        if (isViewSet)
        {
            int keyboardHeight = (int) KeyboardManager.getKeyboardHeight();

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textTabMenuFlipper.getLayoutParams();
            layoutParams.height = keyboardHeight;
            textTabMenuFlipper.setLayoutParams(layoutParams);

            for (int i = 0; i < textTabMenuFlipper.getChildCount(); ++i)
            {
                // The instanceof check skips emptyView, which is a plain ImageView.
                if (textTabMenuFlipper.getChildAt(i) instanceof TextTabMenuLayout)
                    ((TextTabMenuLayout) textTabMenuFlipper.getChildAt(i)).refreshMenuLayout();
            }

            int contentHeight = GlobalFeature.getContentSize().height;

            cursorManager.setTextScrollBounds(contentHeight - keyboardHeight, getTabIconLayoutHeight());
        }
    }
    
    /**
     * Only the font page has its layout values refreshed here.
     */
    public void refreshLayoutValues() {
        fontLayout.refreshLayoutValues();
    }

    /**
     * The same map goes to all four pages, and each reads whatever options apply to it.
     */
    public void setTextOptions(HashMap<String, Object> textOptions) {
        fontLayout.setTextOptions(textOptions);
        colorLayout.setTextOptions(textOptions);
        styleLayout.setTextOptions(textOptions);
        labelLayout.setTextOptions(textOptions);
    }

    /**
     * Makes the panel visible at once, then slides it up from an offset equal to the tab bar
     * height to 0 over 200 ms. The caller runs the returned list.
     */
    public ArrayList<Animator> getTextMenuBeganEditingAnimators() {
        ArrayList<Animator> animatorList = new ArrayList<Animator>();

        int totalHeight = getTabIconLayoutHeight();

        textBottomLayout.setVisibility(View.VISIBLE);

        ObjectAnimator bottomAnimator = GlobalAnimator.getObjectAnimator(textBottomLayout, GlobalAnimator.Property.TRANSLATION_Y, totalHeight, 0);
        bottomAnimator.setDuration(200);
        animatorList.add(bottomAnimator);

        return animatorList;
    }

    /**
     * Fades both top buttons and slides the panel down by its current measured height over 400 ms.
     * The panel's visibility is left unchanged.
     */
    public ArrayList<Animator> getTextMenuEndEditingAnimatorList() {
        ArrayList<Animator> animatorList = new ArrayList<Animator>();

        ObjectAnimator topCancelAnimator = GlobalAnimator.getObjectAnimator(topCancelButton, GlobalAnimator.Property.ALPHA, 0);
        topCancelAnimator.setDuration(400);

        ObjectAnimator topApplyAnimator = GlobalAnimator.getObjectAnimator(topApplyButton, GlobalAnimator.Property.ALPHA, 0);
        topApplyAnimator.setDuration(400);

        ObjectAnimator textBottomLayoutAnimator = GlobalAnimator.getObjectAnimator(textBottomLayout, GlobalAnimator.Property.TRANSLATION_Y, 0, textBottomLayout.getHeight());
        textBottomLayoutAnimator.setDuration(400);

        animatorList.add(topCancelAnimator);
        animatorList.add(topApplyAnimator);
        animatorList.add(textBottomLayoutAnimator);

        return animatorList;
    }

    /**
     * Resets the overlay to its starting state: visible, the blank page shown, and the keyboard
     * icon selected. Top buttons are forced opaque first, so on tablets, which get no animators,
     * they stay at alpha 1 even when enableTopButton is false.
     */
    public ArrayList<Animator> getTextMenuPrepareEditingAnimators(boolean enableTopButton) {
        setTextMenuLayoutVisibility(true);

        textTabMenuFlipper.setDisplayedChild(textTabMenuFlipper.indexOfChild(emptyView));

        if (keyboardIcon != null)
        {
            if (selectedIcon != null)
                selectedIcon.setSelected(false);

            keyboardIcon.setSelected(true);

            selectedIcon = keyboardIcon;
        }

        topApplyButton.setAlpha(1.0f);
        topCancelButton.setAlpha(1.0f);

        float alpha = 1.0f;

        if (!enableTopButton)
        {
            // A disabled apply button ends at half alpha on phones, matching the alpha that
            // setDisableTopIcon uses.
            alpha = 0.5f;
        }

        topApplyButton.setVisibility(View.VISIBLE);
        topCancelButton.setVisibility(View.VISIBLE);

        ArrayList<Animator> animatorList = new ArrayList<Animator>();

        // Phones get four sets: apply X bounce followed by its alpha change, apply Y bounce,
        // cancel X bounce, and cancel Y bounce. Each bounce takes 300 ms, so the apply alpha
        // finishes 500 ms after its X set starts.
        if (GlobalFeature.getScreenType().isPhone())
        {
            /** Apply */
            ArrayList<Animator> animatorsX = getViewScaleAnimatorSet(topApplyButton, true);
            ArrayList<Animator> animatorsY = getViewScaleAnimatorSet(topApplyButton, false);

            ObjectAnimator alphaAnimator = GlobalAnimator.getObjectAnimator(topApplyButton, GlobalAnimator.Property.ALPHA, alpha);
            alphaAnimator.setDuration(200);

            animatorsX.add(alphaAnimator);

            AnimatorSet seqAnimatorX = new AnimatorSet();
            seqAnimatorX.playSequentially(animatorsX);

            AnimatorSet seqAnimatorY = new AnimatorSet();
            seqAnimatorY.playSequentially(animatorsY);

            animatorList.add(seqAnimatorX);
            animatorList.add(seqAnimatorY);

            /** Cancel */
            animatorsX = getViewScaleAnimatorSet(topCancelButton, true);
            animatorsY = getViewScaleAnimatorSet(topCancelButton, false);

            seqAnimatorX = new AnimatorSet();
            seqAnimatorX.playSequentially(animatorsX);

            seqAnimatorY = new AnimatorSet();
            seqAnimatorY.playSequentially(animatorsY);

            animatorList.add(seqAnimatorX);
            animatorList.add(seqAnimatorY);
        }

        return animatorList;
    }

    /**
     * Returns steps to 1.1, then 0.92, then 1.0 on one scale axis, 100 ms each. The caller plays
     * them sequentially to get an overshoot-and-settle bounce.
     */
    private ArrayList<Animator> getViewScaleAnimatorSet(View view, boolean scaleX) {
        GlobalAnimator.Property property;

        if (scaleX)
        {
            property = GlobalAnimator.Property.SCALE_X;
        }
        else
        {
            property = GlobalAnimator.Property.SCALE_Y;
        }

        ArrayList<Animator> scaleAnimatorList = new ArrayList<Animator>();

        Animator oneAnimator = GlobalAnimator.getObjectAnimator(view, property, 1.1f);
        Animator twoAnimator = GlobalAnimator.getObjectAnimator(view, property, 0.92f);
        Animator threeAnimator = GlobalAnimator.getObjectAnimator(view, property, 1.0f);

        oneAnimator.setDuration(100);
        twoAnimator.setDuration(100);
        threeAnimator.setDuration(100);

        scaleAnimatorList.add(oneAnimator);
        scaleAnimatorList.add(twoAnimator);
        scaleAnimatorList.add(threeAnimator);

        return scaleAnimatorList;
    }

    private View.OnClickListener tabIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tabIconClick(v);
        }
    };

    public void setTextMenuLayoutVisibility(boolean visible) {
        if (visible)
        {
            setVisibility(VISIBLE);
        }
        else
        {
            setVisibility(INVISIBLE);
        }
    }

    /**
     * Banner hooks do nothing, and this manager reports that it uses no banner.
     */
    public void inAppBannerClicked() {}
    public void inAppBannerClosed() {}
    public boolean useInAppBanner() {
        return false;
    }

    /**
     * Fires Cancel or Apply only when the finger lifts inside the button's on-screen rectangle,
     * and dims the button while it is held. Returning false for a non-clickable apply button lets
     * its touches pass on unhandled.
     */
    private View.OnTouchListener topButtonListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v == topApplyButton && v.isClickable() == false)
                return false;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    break;

                case MotionEvent.ACTION_UP:
                    Rect parentRect = new Rect();
                    v.getGlobalVisibleRect(parentRect);

                    float touchX = event.getRawX();
                    // The raw Y is shifted up by the top cutout inset before the rectangle test.
                    float touchY = event.getRawY() - GlobalFeature.getCutoutInsetTop();

                    if (v == topCancelButton) {
                        if (parentRect.contains((int) touchX, (int) touchY)) {
                            HashMap<String, Object> settings = new HashMap<String, Object>();
                            settings.put("Cancel", "");
                            eventListener.onTextManagerEvent(TextViewManager.this, settings);
                            // The button stops being clickable after firing. For apply, that makes
                            // later touches return early until setEnableTopIcon or
                            // showHideTopButton(true) restores it.
                            v.setClickable(false);
                        }
                    } else if (v == topApplyButton) {
                        if (parentRect.contains((int) touchX, (int) touchY)) {
                            HashMap<String, Object> settings = new HashMap<String, Object>();
                            settings.put("Apply", "");
                            eventListener.onTextManagerEvent(TextViewManager.this, settings);
                            v.setClickable(false);
                        }
                    }

                    v.setAlpha(1.0f);

                    break;
            }

            return true;
        }
    };

    public void setCursorEnable(boolean isEnable) {
        cursorManager.setCursorEnable(isEnable);
    }

    /**
     * Switches the flipper page and the selected icon, then reports "Tab_Click" with the new tab.
     * Clicking the tab that is already current does nothing. Icons made non-clickable by
     * setDisableTabIcon never deliver clicks here.
     */
    public void tabIconClick(View v) {
        if (isTabActivity || v == keyboardIcon)
        {
            TabMenuType previousTabTag = textTabMenu;
            TabMenuType clickTabTag = (TabMenuType) v.getTag();
            // The static tab is updated before the comparison, but previousTabTag keeps the old
            // value for it.
            textTabMenu = clickTabTag;

            if (previousTabTag != clickTabTag)
            {
                int index = getIndexOfTabMenuType(clickTabTag);
                if (index != -1)
                    textTabMenuFlipper.setDisplayedChild(index);

                if (selectedIcon != v)
                {
                    if (selectedIcon != null)
                        selectedIcon.setSelected(false);

                    selectedIcon = v;
                    selectedIcon.setSelected(true);
                }

                HashMap<String, Object> settings = new HashMap<String, Object>();
                settings.put("Tab_Click", textTabMenu);

                eventListener.onTextManagerEvent(this, settings);
            }
        }
    }

    @Override
    public void onSelecAllClick() {
        HashMap<String, Object> settings = new HashMap<String, Object>();
        settings.put("Text_SelectAll", "");
        eventListener.onTextManagerEvent(this, settings);
    }

    @Override
    public void onPasteClick() {
        HashMap<String, Object> settings = new HashMap<String, Object>();
        // Reported under the key "Text_Past", which listeners must match exactly.
        settings.put("Text_Past", "");
        eventListener.onTextManagerEvent(this, settings);
    }

    @Override
    public void onTabEvent(HashMap<String, Object> settings) {
        eventListener.onTextManagerEvent(this, settings);
    }

    /**
     * Greys out and blocks the four page icons. The keyboard and align icons stay active.
     */
    public void setDisableTabIcon() {
        fontIcon.setAlpha(0.5f);
        fontIcon.setClickable(false);

        colorIcon.setAlpha(0.5f);
        colorIcon.setClickable(false);

        styleIcon.setAlpha(0.5f);
        styleIcon.setClickable(false);

        labelIcon.setAlpha(0.5f);
        labelIcon.setClickable(false);
    }

    public void setEnableTabIcon() {
        fontIcon.setAlpha(1.0f);
        fontIcon.setClickable(true);

        colorIcon.setAlpha(1.0f);
        colorIcon.setClickable(true);

        styleIcon.setAlpha(1.0f);
        styleIcon.setClickable(true);

        labelIcon.setAlpha(1.0f);
        labelIcon.setClickable(true);
    }

    /**
     * Affects only the apply button. The cancel button is untouched.
     */
    public void setEnableTopIcon() {
        topApplyButton.setAlpha(1.0f);
        topApplyButton.setClickable(true);
    }

    public void setDisableTopIcon() {
        topApplyButton.setAlpha(0.5f);
        topApplyButton.setClickable(false);
    }

    /**
     * Shows or hides the cursor line and its start, end and paste buttons in one call.
     */
    public void showHideCursor(boolean lineVisible, boolean startButtonVisible, boolean endButtonVisible, boolean pasteVisible) {
        cursorManager.showHideCursorLine(lineVisible);
        cursorManager.showHideCursorButton(startButtonVisible, endButtonVisible, pasteVisible);
    }

    /**
     * When showing, the buttons become visible and clickable before the fade so the fade-in can be
     * seen. When hiding, they stay clickable during the fade and are set INVISIBLE only in the
     * Runnable passed to animateViews.
     */
    public void showHideTopButton(final boolean isTurnOn) {
        final float toAlpha;

        if (isTurnOn)
        {
            topApplyButton.setClickable(true);
            topApplyButton.setVisibility(View.VISIBLE);
            topCancelButton.setClickable(true);
            topCancelButton.setVisibility(View.VISIBLE);

            toAlpha = 1.0f;
        }
        else
        {
            toAlpha = 0.0f;
        }

        GlobalAnimator.animateViews(0.4f, new GlobalAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> holders, List<Animator> animators) {
                holders.add(GlobalAnimator.getVVH(topCancelButton, GlobalAnimator.getAlphaHolder(toAlpha)));
                holders.add(GlobalAnimator.getVVH(topApplyButton, GlobalAnimator.getAlphaHolder(toAlpha)));
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (!isTurnOn)
                {
                    topApplyButton.setVisibility(View.INVISIBLE);
                    topCancelButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Passes the refresh on to each of the four pages.
     */
    public void refreshSubviewsForInApp() {
        fontLayout.refreshSubviewsForInApp();
        colorLayout.refreshSubviewsForInApp();
        styleLayout.refreshSubviewsForInApp();
        labelLayout.refreshSubviewsForInApp();
    }

    /**
     * This setter and the three after it must run before a TextViewManager is constructed, because
     * initLayout instantiates the pages from these classes.
     */
    public static void setFontViewClass(Class clazz) {
        fontViewClass = clazz;
    }

    public static void setColorViewClass(Class clazz) {
        colorViewClass = clazz;
    }

    public static void setStyleViewClass(Class clazz) {
        styleViewClass = clazz;
    }

    public static void setLabelViewClass(Class clazz) {
        labelViewClass = clazz;
    }

    /**
     * Any value other than LEFT or RIGHT shows the centre icon. Does nothing before the align icon
     * exists.
     */
    public void setAlignResource(DecoView.TextAlign textAlign) {
        if (alignIcon != null)
        {
            if (textAlign == DecoView.TextAlign.LEFT)
            {
                alignIcon.setImageDrawable(GlobalResource.getDrawable("text_tab_align_left"));
            }
            else if (textAlign == DecoView.TextAlign.RIGHT)
            {
                alignIcon.setImageDrawable(GlobalResource.getDrawable("text_tab_align_right"));
            }
            else
            {
                alignIcon.setImageDrawable(GlobalResource.getDrawable("text_tab_align_center"));
            }
        }
    }

    /**
     * Ordinal sets each icon's slot in getTabIconRectAt, so reordering these values moves icons.
     * The value count must stay equal to getTabIconCount.
     */
    public enum TabMenuType {
        KEYBOARD,

        ALIGN,
        FONT,
        COLOR,
        STYLE,
        LABEL,
    }

    public enum SeekBarType {
        FONT_LETTER_SPACING,
        FONT_LINE_SPACING,
        FONT_OPACITY,
        STYLE_SHADOW,
        STYLE_STROKE,
        LABEL_OPACITY,
        LABEL_SHADOW,
    }

    /**
     * Receives one-key maps from this class ("Text_Align", "Cancel", "Apply", "Tab_Click",
     * "Text_SelectAll", "Text_Past"), plus whatever maps the tab pages send through onTabEvent.
     */
    public static interface EventListener {
        public void onTextManagerEvent(TextViewManager manager, HashMap<String, Object> options);
    }
}
