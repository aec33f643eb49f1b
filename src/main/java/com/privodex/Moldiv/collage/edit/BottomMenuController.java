/*
 * Builds and drives the bottom menus of the collage edit screen: the main button row, the text,
 * stamp and frame sub-menus, a frame/background panel with a pager of background grids, the
 * filter-apply strip, the filter bar and the rotate bar with its dial. The constructor wires the
 * menus found in the activity. initSubLayout must run afterwards to create EditSubLayoutFrame and
 * EditSubLayoutBG, the background pager and the subscription banner. User actions are forwarded to
 * BottomMenuControllerDelegate, so setDelegate must be called before input arrives. Mode changes
 * go through changeBottomMenu, setMenuHidden, frameSubOn and frameSubOff, which use the static
 * Common.isAnimationWorking flag as a guard. Public static fields keep the selected page and item
 * positions across instances.
 */
package com.privodex.Moldiv.collage.edit;

import android.animation.Animator;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalContext;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.edit.sub.BackgroundListAdapter;
import com.privodex.Moldiv.collage.edit.sub.BgIndexList;
import com.privodex.Moldiv.collage.edit.sub.EditSubLayoutBG;
import com.privodex.Moldiv.collage.edit.sub.EditSubLayoutFrame;
import com.privodex.Moldiv.collage.edit.sub.HorizontialIndicatorBgListAdapter;
import com.privodex.Moldiv.collage.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.collage.ui.IconTitleButton;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.main.inapp.InAppBanner;
import com.privodex.Moldiv.main.sub.HorizontalListView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.Util;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.edit.action.view.BottomMenuBar;
import com.privodex.aimg.engine.ImageLegacyEngine;
import com.privodex.payment.subscription.banner.SubscriptionBannerLayout;
import com.privodex.ui.DialPicker;
import com.privodex.ui.helper.ConstraintLayoutHelper;
import com.privodex.util.AssetUtil;
import com.privodex.util.Executor;
import com.privodex.util.FormatUtil;
import com.privodex.util.OSVersionException;
import com.privodex.util.PositionUtil;
import com.privodex.util.SystemStringSize;
import com.privodex.util.animation.AnimationCreator;
import com.privodex.util.animation.MenuAppearAnimation;
import com.privodex.util.animation.MenuDisappearAnimation;
import com.privodex.util.animation.ViewScaleTranslateAnimation;
import com.pelratec.GlobalInteraction;

import java.util.ArrayList;
import java.util.List;

public class BottomMenuController implements EditSubLayoutBG.PageIconListener, EditSubLayoutBG.TouchDownSpoidListener {

    /**
     * The order of these constants matters: the rotate bar tags its buttons 0 to 4 with
     * getRotateButtonEvent(i), so the first five constants must follow the order of the icons in
     * setRotateMenuButton. Ok and Cancel are set directly as tags on the bar's own buttons.
     */
    public enum RotateButtonEvent {
        Reset,
        RotateLeft,
        RotateRight,
        FlipH,
        FlipV,
        Ok,
        Cancel;

        /**
         * Compares the index with each ordinal in turn. For example, 2 gives RotateRight; any
         * value outside 0 to 6, such as 7 or -1, gives null.
         */
        public static RotateButtonEvent getRotateButtonEvent(int index) {
            if (index == Reset.ordinal()) return Reset;
            if (index == RotateLeft.ordinal()) return RotateLeft;
            if (index == RotateRight.ordinal()) return RotateRight;
            if (index == FlipH.ordinal()) return FlipH;
            if (index == FlipV.ordinal()) return FlipV;
            if (index == Ok.ordinal()) return Ok;
            if (index == Cancel.ordinal()) return Cancel;
            return null;
        }
    };

    /**
     * Set as tags on the filter bar's ok and cancel buttons and cast back from View.getTag in
     * their click listeners.
     */
    public enum FilterButtonEvent {
        Ok, Cancel
    }

    /**
     * Feeds bg_viewPager from one of the two GridView lists built by getBgList, chosen by the FREE
     * or PREMIUM code given at construction. The same GridView objects are added and removed again
     * and never rebuilt, so each grid keeps its adapter while the user pages.
     */
    public class MyPagerAdapter extends PagerAdapter {
        private int bg_menu;

        public MyPagerAdapter(int type) {
            bg_menu = type;
        }

        @Override
        public int getCount() {
            // Any code other than FREE is served from the premium list.
            if(bg_menu == FREE) {
                return free_bg_list.size();
            } else {
                return premium_bg_list.size();
            }
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            // Each page's key object is the GridView itself, so the pager matches pages by
            // identity.
            return v == obj;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public Object instantiateItem(View container, int position) {
            if (bg_menu == FREE) {
                ((ViewPager) container).addView(free_bg_list.get(position));
                return free_bg_list.get(position);
            } else {
                ((ViewPager) container).addView(premium_bg_list.get(position));
                return premium_bg_list.get(position);
            }
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Only detaches the grid. It stays in its list, so a later instantiateItem for the
            // same position can add it back.
            if (bg_menu == FREE) {
                ((ViewPager) container).removeView(free_bg_list.get(position));
            } else {
                ((ViewPager) container).removeView(premium_bg_list.get(position));
            }
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved here. The visible page is restored from the static
            // selectedBgPagePosition in setSubLayout.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {}
    }

    private static final String TAG = BottomMenuController.class.getSimpleName();

    /**
     * Receives every user action from these menus. It also supplies the LayoutViewController that
     * frameSubOn, frameSubOff, refreshLayoutViewScale and getLayoutViewScale scale, lock and
     * refresh.
     */
    public interface BottomMenuControllerDelegate {

        void onMainMenuButtonClick(int id);

        void onFrameSubMenuClick(int id);
        void onPhotoBGButtonClick();

        void onPatternCategoryClick(int position);
        void onPatternItemClick(int menu, int position, int item_position);

        void onRotateStraigtenSliderBegin();
        /**
         * The value is on a 0 to 100 scale: onValueChanged maps the dial's -45 to 45 degrees onto
         * it, and a reset sends 50 with fromControl false.
         */
        void onRotateStraigtenSliderChanged(int to, boolean fromControl);
        void onRotateStraigtenSliderEnd();

        void onRotateMenuButtonClick(RotateButtonEvent event);

        void onTextRemoveButtonLongClick(int id);

        void onFilterOpacitySliderBegin(SeekBar seekBar);
        void onFilterOpacitySliderChanged(SeekBar seekBar, int to, boolean fromControl);
        void onFilterOpacitySliderEnd(SeekBar seekBar);

        void onFilterMenuButtonClick(FilterButtonEvent event);

        void onFilterEffectTypeButtonClick(int resId);
        void onFilterCompareTouched(boolean touch);

        LayoutViewController getLayoutViewController();
    }

    /**
     * setMenuHidden maps None, Main, BG and Frame to the main bottom menu. Save has no case of its
     * own and falls to the same default.
     */
    public enum BottomMenuMode {
        None, Main, Frame, BG, Filter, FilterApply, Rotate, Save,
    }

    /**
     * Starts at Main. changeBottomMenu sets it to the requested mode, frameSubOn sets Frame or BG,
     * and frameSubOff sets Main.
     */
    BottomMenuMode currentMode = BottomMenuMode.Main;

    private Activity activity = null;
    private BottomMenuControllerDelegate delegate = null;
	/**
	 * Read only by getLayoutViewScale, so setEditArea must run before any call that scales the
	 * layout view.
	 */
	private EditArea editArea = null;

	/**
	 * Both sub layouts are created in initSubLayout. Until then they are null, and cleanUp,
	 * setConfigurationChange and setLayoutViewController would fail on them.
	 */
	public EditSubLayoutFrame editSubLayoutFrame = null;
    public EditSubLayoutBG editSubLayoutBG = null;

	/**
	 * Saved page of each background set. onPageIconClick stores the outgoing set's page and
	 * restores the incoming one; an item click also stores the page it happened on.
	 */
	public static int free_page_position = 0;
    /**
     * -1 means no item is selected in that set. Clicking an item in one set resets the other set's
     * value to -1, so at most one set has a selection.
     */
    public static int free_item_position = -1;
	public static int premium_page_position = 0;
    public static int premium_item_position = -1;
    /**
     * Index of the page now shown. It selects the grid in free_bg_list or premium_bg_list and
     * feeds the page part of the item label number.
     */
    public static int selectedBgPagePosition = 0;

    /**
     * Written only when an item is clicked, so these hold the page of the selected item rather
     * than the page on screen.
     */
    public static int free_page_selected_position = 0;
    public static int premium_page_selected_position = 0;

    // isPremiumPage - true : the premium background pages are shown
    //               - false : the free background pages are shown
    public static boolean isPremiumPage = false;

    /**
     * Type codes passed to BgIndexList, BackgroundListAdapter and delegate.onPatternItemClick, and
     * compared with the type given to onPageIconClick.
     */
    private static final int FREE = 100, PREMIUM = 200;
    /**
     * One GridView per page, indexed by page number. Filled once per setSubLayout call.
     */
    private ArrayList<GridView> free_bg_list = new ArrayList<GridView>();
    private ArrayList<GridView> premium_bg_list = new ArrayList<GridView>();

    private SubscriptionBannerLayout subscriptionBannerLayout;
    /**
     * Set while a banner fade-out runs, so that a second hideInAppBanner(true) does not start an
     * overlapping fade.
     */
    private boolean isInAppBannerAnimating = false;
    /**
     * True after a premium item is picked. It is cleared by a free pick, by onTouchSpoidDown, and
     * when frameSubOff reverts an unowned premium pattern. It also changes what
     * getEditSubBgLayoutHeight reports.
     */
    private boolean isSetPremiumItem;
    /**
     * Tracks calls to frameSubOn and frameSubOff so that each runs once per open and close. The
     * public isSubMenuOn() method instead asks whether sub_layout is shown.
     */
    private boolean isSubMenuOn = false;


    private RelativeLayout sub_layout;

    private HorizontalListView bg_indicator_list;
    private HorizontialIndicatorBgListAdapter bg_indicator_adapter;

    private LinearLayout edit_sub_frame_frame, edit_sub_frame_bg;
    private ViewPager bg_viewPager;

    private RelativeLayout edit_mainSub_frame_layout;
    private LinearLayout edit_mainSub_text, edit_mainSub_stamp;
    private IconTitleButton mainSubFrameButton, mainSubBgButton;

    private ImageView menu_save;
    private ImageView menu_toMain, menu_frame, menu_text, menu_stamp;
    private LinearLayout filter_apply_layout;

    private RelativeLayout menu_sub_layout;
    /**
     * Must be set through setTextInfoListener before a background item is clicked or the dial is
     * touched, because both use it without a null check.
     */
    private TextInfoDelegate textInfoDelegate;

    private MyPagerAdapter free_bg_adapter, premium_bg_adapter;


    /**
     * When the page changes it records the new page, redraws the indicator, and notifies the grid
     * now on screen so its cells redraw against the current selection.
     */
    private ViewPager.OnPageChangeListener bgPagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {

            // Reads the pager's current item rather than the callback argument. The page index
            // recorded here is used by the item listener and by the redraw below.
            selectedBgPagePosition = bg_viewPager.getCurrentItem();
            bg_indicator_adapter.notifyDataSetChanged();


            // Both sets share one pager, so the installed adapter decides which list holds the
            // grid for this page.
            if (bg_viewPager.getAdapter() == free_bg_adapter) {
                ((BackgroundListAdapter) free_bg_list.get(selectedBgPagePosition).getAdapter()).notifyDataSetChanged();
            } else {
                ((BackgroundListAdapter) premium_bg_list.get(selectedBgPagePosition).getAdapter()).notifyDataSetChanged();
            }

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageScrollStateChanged(int state) {}

    };

    /**
     * Only the menus that exist in the activity's layout are set up here. The background panel and
     * banner wait for initSubLayout, because they need EditSubLayoutBG.
     */
    public BottomMenuController(EditActivity act) {
        activity = act;

        setMainMenuButton();
        setMainSubButton();
        setFilterMenuButton();
        setRotateMenuButton();
        setSaveMenuButton();
    }

    ////////////////////////////////////////////////////////////////////////////////
    // ## Main Menu
    ////////////////////////////////////////////////////////////////////////////////


    private void setMainMenuButton() {
        menu_toMain = (ImageView)activity.findViewById(R.id.menu_toMain);
        menu_frame = (ImageView)activity.findViewById(R.id.menu_frame);
        menu_text = (ImageView)activity.findViewById(R.id.menu_text);
        menu_stamp = (ImageView)activity.findViewById(R.id.menu_stamp);
        menu_save = (ImageView)activity.findViewById(R.id.menu_save);

        // The tablet spacing is applied at construction here, and again by setConfigurationChange.
        if (GlobalFeature.getScreenType().isTablet()) {
            setMainMenuButtonPosition();
        }

        // Both sub-menus are positioned on every screen type, using the fixed 45 px-unit square
        // buttons.
        setStampSubMenuButtonPosition();
        setTextSubMenuButtonPosition();

        // set listener
        View.OnClickListener menuListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The delegate tells the buttons apart by view id. Clicks that arrive before
                // setDelegate are dropped.
                if (delegate != null) {
                    delegate.onMainMenuButtonClick(v.getId());
                }
			}
        };

        menu_toMain.setOnClickListener(menuListener);
        menu_frame.setOnClickListener(menuListener);
        menu_text.setOnClickListener(menuListener);
        menu_stamp.setOnClickListener(menuListener);
        menu_save.setOnClickListener(menuListener);
        // The frame button starts in the selected state.
        menu_frame.setSelected(true);
    }

    /**
     * Splits 75% (tablet) or 70% (phone) of the content width into five slots, subtracts the icon
     * width and halves the remainder for each side. Example with width 1080 and icon 96:
     * (int)(756.0) / 5 = 151, 151 - 96 = 55, 55 / 2 = 27 px on each side.
     */
    private void setMainMenuButtonPosition() {
        int width = menu_toMain.getDrawable().getIntrinsicWidth();
        int padding;

        if (GlobalFeature.getScreenType().isTablet()) {
            // Tablet : 0.75f
            padding = (int)(GlobalFeature.getContentSize().width * 0.75f) / 5 - width;
        } else {
            // Phone : 0.7f
            padding = (int)(GlobalFeature.getContentSize().width * 0.7f) / 5 - width;
        }
        // The integer halving drops an odd pixel, so 55 becomes 27.
        padding /= 2;

        // check max padding
        if (GlobalFeature.getScreenType().isPhone()) {
            // On phones each side is capped at 20 dp, so wide phones do not spread the five icons
            // too far apart.
            int maxPadding = (int)Util.changeDipToPixels(activity, 20);
            if (padding > maxPadding) {
                padding = maxPadding;
            }
        }

        menu_toMain.setPadding(padding, 0, padding, 0);
        menu_frame.setPadding(padding, 0, padding, 0);
        menu_text.setPadding(padding, 0, padding, 0);
        menu_stamp.setPadding(padding, 0, padding, 0);
        menu_save.setPadding(padding, 0, padding, 0);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // ## Main Sub Menu
    ////////////////////////////////////////////////////////////////////////////////

    private void setMainSubButton() {
        // Builds one glass background from the window rect of menu_sub_layout and uses that single
        // drawable instance for all three sub-menus.
        menu_sub_layout = (RelativeLayout)activity.findViewById(R.id.menu_sub_layout);
        edit_mainSub_frame_layout = (RelativeLayout)activity.findViewById(R.id.edit_mainSub_frame_layout);

        edit_mainSub_text = (LinearLayout)activity.findViewById(R.id.edit_mainSub_text);
        edit_mainSub_stamp = (LinearLayout)activity.findViewById(R.id.edit_mainSub_stamp);

        // The text and stamp panels get Util.none_listener as their touch listener.
        edit_mainSub_text.setOnTouchListener(Util.none_listener);
        edit_mainSub_stamp.setOnTouchListener(Util.none_listener);

        RectF sub_menu_frame = PositionUtil.getRectFInWindow(menu_sub_layout);
        // getGlassBackgroundDrawable needs a rect with nonzero width and height, because
        // Bitmap.createScaledBitmap rejects a size of zero.
        Drawable drawable = getGlassBackgroundDrawable(sub_menu_frame);

        edit_mainSub_frame_layout.setBackground(drawable);
        edit_mainSub_text.setBackground(drawable);
        edit_mainSub_stamp.setBackground(drawable);

        ImageView mainSub_Text_erase = (ImageView)activity.findViewById(R.id.mainSub_Text_erase);
		ImageView mainSub_Stamp_erase = (ImageView)activity.findViewById(R.id.mainSub_Stamp_erase);
		// A long press on either erase button forwards that button's id. Returning true consumes
		// the long press, so no click follows it.
		View.OnLongClickListener clearListener = new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

                if (delegate != null) {
                    delegate.onTextRemoveButtonLongClick(v.getId());
                }

				return true;
			}
		};

		mainSub_Text_erase.setOnLongClickListener(clearListener);
		mainSub_Stamp_erase.setOnLongClickListener(clearListener);

    }

    /**
     * Places the four text sub-menu buttons in the slots of a four-wide line, from left to right.
     */
    private void setTextSubMenuButtonPosition() {
        ImageView mainSub_stamp = (ImageView) activity.findViewById(R.id.mainSub_Text_text);
        ImageView mainSub_photoStamp = (ImageView) activity.findViewById(R.id.mainSub_Text_straighten);
        ImageView mainSub_straighten = (ImageView) activity.findViewById(R.id.mainSub_Text_copy);
        ImageView mainSub_copy = (ImageView) activity.findViewById(R.id.mainSub_Text_erase);

        setSubMenuButtonBounds(mainSub_stamp, getSubMenuButtonBoundsAt(0, 4));
        setSubMenuButtonBounds(mainSub_photoStamp, getSubMenuButtonBoundsAt(1, 4));
        setSubMenuButtonBounds(mainSub_straighten, getSubMenuButtonBoundsAt(2, 4));
        setSubMenuButtonBounds(mainSub_copy, getSubMenuButtonBoundsAt(3, 4));
    }

    /**
     * Places the five stamp sub-menu buttons in the slots of a five-wide line.
     */
    private void setStampSubMenuButtonPosition() {
        ImageView mainSub_stamp = (ImageView)activity.findViewById(R.id.mainSub_Stamp_stamp);
        ImageView mainSub_photoStamp = (ImageView)activity.findViewById(R.id.mainSub_Stamp_photoStamp);
        ImageView mainSub_straighten = (ImageView)activity.findViewById(R.id.mainSub_Stamp_straighten);
        ImageView mainSub_copy = (ImageView)activity.findViewById(R.id.mainSub_Stamp_copy);
        ImageView mainSub_erase = (ImageView)activity.findViewById(R.id.mainSub_Stamp_erase);

        setSubMenuButtonBounds(mainSub_stamp, getSubMenuButtonBoundsAt(0, 5));
        setSubMenuButtonBounds(mainSub_photoStamp, getSubMenuButtonBoundsAt(1, 5));
        setSubMenuButtonBounds(mainSub_straighten, getSubMenuButtonBoundsAt(2, 5));
        setSubMenuButtonBounds(mainSub_copy, getSubMenuButtonBoundsAt(3, 5));
        setSubMenuButtonBounds(mainSub_erase, getSubMenuButtonBoundsAt(4, 5));
    }

    /**
     * Sets the absolute x and y within the parent, then forces the GlobalResource.getPxInt(45)
     * square size through the layout params.
     */
    private void setSubMenuButtonBounds(View view, Rect bounds) {
        view.setX(bounds.left);
        view.setY(bounds.top);

        // set layout params
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = GlobalResource.getPxInt(45);
        params.height = GlobalResource.getPxInt(45);
        view.setLayoutParams(params);
    }

    private Rect getSubMenuButtonBoundsAt(int index, int count) {
        AGSize buttonSize = getSubMenuButtonSize();

        // button line padding [ left + right ]
        int buttonLinePadding = getSubMenuPaddingLeft() + getSubMenuPaddingRight();

        // calculate line width, button internal spacing
        int lineWidth = getSubMenuWidth(count) - buttonLinePadding;
        int buttonSpacing = (lineWidth - (buttonSize.width * count)) / (count - 1);

        // calculate left
        int left = ((GlobalFeature.getContentSize().width - lineWidth) / 2) +                                // default x
                getSubMenuPaddingLeft() +                                                                          // padding left
                ((buttonSpacing + buttonSize.width) * index);

        // calculate top
        int top = (buttonSize.height - buttonSize.height) / 2;

        return new Rect(left, top, left + buttonSize.width, top + buttonSize.height);
    }

    /**
     * Zero on both sides, but still part of the sums, so the button line equals the menu width.
     */
    private int getSubMenuPaddingLeft() {
        return 0;
    }

    private int getSubMenuPaddingRight() {
        return 0;
    }

    /**
     * Side padding for the rotate sub-menu, used by setConfigurationChange: 30% of the display
     * width in landscape and 20% in portrait. Example: 2560 px in landscape gives 768.
     */
    private int getSubMenuPadding() {
        int padding;

        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            padding = (int)(activity.getResources().getDisplayMetrics().widthPixels * 0.3f);
        } else {
            padding = (int)(activity.getResources().getDisplayMetrics().widthPixels * 0.2f);
        }

        return padding;
    }

    /**
     * Starts from the shorter content side. A tablet uses 65% of it and a phone uses it minus 48
     * px-units. maxWidth then gives back half of the excess over the 300 minimum, and count scales
     * the result. Example on a phone, assuming getPxInt triples: width 1080 gives final 936 and
     * max 1080 - 186 - 90 = 804. count 5 gives (int)(804 * 1.05) = 844, which stays under 936, so
     * the result is 844.
     */
    private int getSubMenuWidth(int count) {
        int width;

        width = GlobalFeature.getContentSize().width < GlobalFeature.getContentSize().height ?
                GlobalFeature.getContentSize().width : GlobalFeature.getContentSize().height;

        int minWidth = GlobalResource.getPxInt(300);
        int finalWidth;
        int maxWidth;

        if (GlobalFeature.getScreenType().isTablet()) {
            // Tablet
            finalWidth = (int)(width * 0.65f);
            maxWidth = (int)(finalWidth - GlobalResource.getPxInt(62) - ((finalWidth - minWidth) * 0.5f));
        } else {
            // Phone
            finalWidth = width - GlobalResource.getPxInt(48);
            maxWidth = (int)(width - GlobalResource.getPxInt(62) - ((width - minWidth) * 0.5f));
        }

        // set width
        int resultWidth;
        // Five or more buttons get a slightly wider line, four get about the same as maxWidth, and
        // fewer get 88% of it.
        if (count >= 5) {
            if (GlobalFeature.getScreenType().isTablet()) {
                resultWidth = (int)(maxWidth * 1.07f);
            } else {
                resultWidth = (int)(maxWidth * 1.05f);
            }
        } else if (count == 4) {
            if (GlobalFeature.getScreenType().isTablet()) {
                resultWidth = maxWidth;
            } else {
                resultWidth = (int)(maxWidth * 0.98f);
            }
        } else {
            resultWidth = (int)(maxWidth * 0.88f);
        }

        // width
        resultWidth = resultWidth > finalWidth ? finalWidth : resultWidth;

        // check2resize
        return Math.round(resultWidth / 2) * 2;
    }

    private AGSize getSubMenuButtonSize() {
        return new AGSize(GlobalResource.getPxInt(45), GlobalResource.getPxInt(45));
    }

    /**
     * Decodes the asset at half resolution (inSampleSize 2), stretches it to the frame size and
     * passes it to ImageLegacyEngine.getGlassMenuBitmap with the frame rect and a dark tint of
     * alpha 217 out of 255. Each intermediate bitmap is recycled once the next one exists. The
     * caller gets the glass bitmap wrapped in a BitmapDrawable.
     */
    private Drawable getGlassBackgroundDrawable(RectF glassFrame) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;

        Bitmap dummyBackground = AssetUtil.getBitmap("bg/collage_fake_bg.jpg", null , options);
        // Bitmap.createScaledBitmap throws IllegalArgumentException if the frame has zero width or
        // height, so callers must pass a laid-out frame.
        Bitmap backgroundBitmap = Bitmap.createScaledBitmap(dummyBackground, (int)glassFrame.width(), (int)glassFrame.height(), false);
        dummyBackground.recycle();

        Bitmap glassBitmap = ImageLegacyEngine.getGlassMenuBitmap(backgroundBitmap,
                new AGSize(backgroundBitmap.getWidth(), backgroundBitmap.getHeight()),
                new Rect((int)glassFrame.left, (int)glassFrame.top, (int)glassFrame.right, (int)glassFrame.bottom),
                Color.argb(217, 16, 17, 18), true);
        backgroundBitmap.recycle();

        return new BitmapDrawable(activity.getResources(), glassBitmap);
    }


    ////////////////////////////////////////////////////////////////////////////////
    // ## Sub Layout
    ////////////////////////////////////////////////////////////////////////////////


    private void setSubLayout() {
        // Sizes the background grids and builds both background sets. It reads editSubLayoutBG, so
        // initSubLayout creates that object before calling this method.
        sub_layout = (RelativeLayout)activity.findViewById(R.id.sub_layout);
        edit_sub_frame_frame = (LinearLayout)activity.findViewById(R.id.edit_sub_frame_frame);
        edit_sub_frame_bg = (LinearLayout)activity.findViewById(R.id.edit_sub_frame_bg);
        bg_viewPager = (ViewPager)activity.findViewById(R.id.bg_viewPager);

        int width;
        int height;
        int column;

        // Tablets use 10 columns across the width from EditSubLayoutBG.getSubMenuPadding. Phones
        // use 5 columns across the pager's own width. Both use the pager's current height.
        if(GlobalFeature.getScreenType().isTablet()) {
            column = 10;
            width = editSubLayoutBG.getSubMenuPadding();
            height = bg_viewPager.getHeight();
        } else {
            column = 5;
            width = bg_viewPager.getWidth();
            height = bg_viewPager.getHeight();
        }

        // HORIZONTAL LIST - set list adapter
        bg_indicator_list = (HorizontalListView)activity.findViewById(R.id.bg_indicator_list);
        bg_indicator_list.setAlign(HorizontalListView.LIST_ALIGN.CENTER_SELF);

        bg_indicator_adapter = new HorizontialIndicatorBgListAdapter(activity, column);
        bg_indicator_list.setAdapter(bg_indicator_adapter);
        // Asks the indicator to redraw again half a second after the adapter is attached.
        bg_indicator_list.postDelayed(new Runnable() {
            @Override
            public void run() {
                bg_indicator_adapter.notifyDataSetChanged();
            }
        }, 500);

        // calculate thumbnailSize
        int thumbnailSize;

        // The smaller of the width-based and height-based thumbnail sizes is used, so two rows of
        // thumbnails fit in both directions.
        if(GlobalFeature.getScreenType().isTablet()) {
            int widthSize = Util.getLayoutThumbnailSize(activity, width, 10f, 2, 3);
            int heightSize = Util.getLayoutThumbnailSize(activity, height, 2f, 2, 3);
            thumbnailSize = Math.min(widthSize, heightSize);
        } else {
            int widthSize = Util.getLayoutThumbnailSize(activity, width, 5f, 0, 10);
            int heightSize = Util.getLayoutThumbnailSize(activity, height, 2f, 0, 10);
            thumbnailSize = Math.min(widthSize, heightSize);
        }

        // calculate thumbnailPadding
        int thumbnailPadding = (int) Util.changeDipToPixels(activity, 2);

        // thumbnail cell size including its padding
        int cellSize = thumbnailSize + thumbnailPadding;

        // calculate sidePadding, topPadding (the indicator height counts for the top padding)
        int sidePadding = (width - (cellSize * column)) / 2;
        // Example: height 500, indicator 60 and two rows of 200 give (560 - 400) * 0.4 = 64.
        int topPadding = (int)((height + bg_indicator_list.getHeight() - (cellSize * 2)) * 0.4f);


        // BG - first load
        getBgList(FREE, column, topPadding, sidePadding, thumbnailSize, thumbnailPadding);
        getBgList(PREMIUM, column, topPadding, sidePadding, thumbnailSize, thumbnailPadding);

        free_bg_adapter = new MyPagerAdapter(FREE);
        premium_bg_adapter = new MyPagerAdapter(PREMIUM);

        // set adapter
        if(isPremiumPage) {
            bg_viewPager.setAdapter(premium_bg_adapter);
        } else {
            bg_viewPager.setAdapter(free_bg_adapter);
        }

        // Restores the last page. The static value must stay below the page count of the restored
        // set.
        bg_viewPager.setCurrentItem(selectedBgPagePosition);
        bg_viewPager.addOnPageChangeListener(bgPagerListener);


        // tab menu button -> photos
        ImageView photo_bg_button = (ImageView)activity.findViewById(R.id.bg_photo_bg_button);
        // The photo button only notifies the delegate. It does not change the mode or the panel.
        photo_bg_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onPhotoBGButtonClick();
                }
            }

        });

        // bottom tab menu container
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        BottomMenuSubFrameLayout frameLayout = new BottomMenuSubFrameLayout(activity);
        frameLayout.setLayoutParams(params);
        edit_mainSub_frame_layout.addView(frameLayout);

        // Both tab buttons take their width from index 0, so they are always equally wide.
        AGSize buttonSize = getBottomBarSubButtonSize(0);

        // bottom tab menu button - frame adjust
        mainSubFrameButton = new IconTitleButton(buttonSize.width, activity);
        mainSubFrameButton.setLayoutParams(ConstraintLayoutHelper.getParentSideParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT,
                17));

        mainSubFrameButton.setIconImageBitmap(GlobalResource.getBitmapFromDrawable("collage_style_ad_off"));
        mainSubFrameButton.setTitle(GlobalResource.getString("collage_frame_adjust"));
        mainSubFrameButton.setId(GlobalControl.generateViewId());
        // Both buttons share frameButtonTouchListener, which hit-tests whichever button was
        // touched.
        mainSubFrameButton.setOnTouchListener(frameButtonTouchListener);
        frameLayout.addView(mainSubFrameButton);

        // bottom tab menu button - background
        mainSubBgButton = new IconTitleButton(buttonSize.width, activity);
        mainSubBgButton.setLayoutParams(ConstraintLayoutHelper.getParentSideParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT,
                4097));

        mainSubBgButton.setIconImageBitmap(GlobalResource.getBitmapFromDrawable("collage_style_c_off"));
        mainSubBgButton.setTitle(GlobalResource.getString("collage_background_select"));
        mainSubBgButton.setId(GlobalControl.generateViewId());
        mainSubBgButton.setOnTouchListener(frameButtonTouchListener);
        frameLayout.addView(mainSubBgButton);
    }

    /**
     * Creates the subscription banner only when GlobalPayment.ownedFunctionKey reports the key as
     * not owned. The banner is sized 203 by 52, centred, with a 10 bottom margin, and is left
     * detached until showInAppBannerWithAnimation adds it. When the key is owned the field stays
     * null and every banner method skips its work.
     */
    private void initInAppBanner() {
        if (!GlobalPayment.ownedFunctionKey("moldiv.iap003.background")) {
            LayoutInflater inflater = LayoutInflater.from(GlobalContext.context());
            subscriptionBannerLayout = (SubscriptionBannerLayout) inflater.inflate(
                    R.layout.subscription_banner_square, null);

            int bannerLayoutWidth = GlobalResource.getPxInt(203);
            int bannerLayoutHeight = GlobalResource.getPxInt(52);

            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                    bannerLayoutWidth, bannerLayoutHeight);
            linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            linearLayoutParams.bottomMargin = GlobalResource.getPxInt(10);
            subscriptionBannerLayout.setLayoutParams(linearLayoutParams);
            // Visible but detached (the banner inflates GONE). showInAppBannerWithAnimation adds it
            // to the BG panel on the first premium pick.
            subscriptionBannerLayout.setVisibility(View.VISIBLE);

            // A click opens the subscription screen through the activity. This relies on the
            // activity being an EditActivity.
            subscriptionBannerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((EditActivity) activity).createAndShowSubscriptionLayout(
                            "CollageBackgrounds", "moldiv.iap003.background");
                }
            });
        }
    }

    /**
     * Tablets get 27.5% of the content width per button. On phones the short screen side counts
     * fully up to 320 px-units and at half rate beyond that. If the text-based widths need more
     * room they share that width by ratio; otherwise each gets its natural width plus half the
     * slack. Example: short side 1080 and a 320 of 960 give 960 + 60 = 1020. With natural widths
     * of 700 in total and 330 for this button, diff is 160 and the width is 490.
     */
    private AGSize getBottomBarSubButtonSize(int buttonIndex) {
        if (GlobalFeature.getScreenType().isTablet()) {
            return new AGSize((int) (GlobalFeature.getContentSize().width * 0.55f * 0.5f), GlobalResource.getPxInt(45));
        } else {
            float standardWidth = GlobalFeature.getScreenShortLength();
            if (standardWidth > GlobalResource.getPxInt(320)) {
                standardWidth = GlobalResource.getPxInt(320) +
                        (GlobalFeature.getScreenShortLength() - GlobalResource.getPxInt(320)) * 0.5f;
            }

            if (getSubButtonTotalWidth() > standardWidth) {
                return new AGSize((int) (standardWidth * getSubButtonRatio(buttonIndex)), GlobalResource.getPxInt(45));
            } else {
                float diffWidth = (standardWidth - getSubButtonTotalWidth()) / 2.0f;
                return new AGSize((int) (getSubButtonWidth(buttonIndex) + diffWidth), GlobalResource.getPxInt(45));
            }
        }
    }

    private float getSubButtonTotalWidth() {
        float totalWidth = 0.0f;
        // Exactly two buttons are counted: frame-adjust and background.
        for (int i = 0; i < 2; i++) {
            totalWidth += getSubButtonWidth(i);
        }

        return totalWidth;
    }

    private float getSubButtonRatio(int buttonIndex) {
        // Half of this button's share plus 0.25, so the two ratios always add up to 1 and each
        // stays between 0.25 and 0.75. Example: a share of 0.6 gives 0.55.
        return ((getSubButtonWidth(buttonIndex) / getSubButtonTotalWidth()) / 2.0f) + 0.25f;
    }

    private float getSubButtonWidth(int buttonIndex) {
        Rect textBounds = getSubButtonTextBounds(buttonIndex);
        // Natural width is the 45 icon, plus the measured title, plus 26 of padding.
        return GlobalResource.getPxInt(45) + textBounds.width() + GlobalResource.getPxInt(26);
    }

    /**
     * Measures the button title at 16 sp. Index 0 measures the frame-adjust string; any other
     * index measures the background string.
     */
    private Rect getSubButtonTextBounds(int buttonIndex) {
        Rect bounds = new Rect();
        String text;
        if (buttonIndex == 0) {
            text = GlobalResource.getString("collage_frame_adjust");
        } else {
            text = GlobalResource.getString("collage_background_select");
        }

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                16, activity.getResources().getDisplayMetrics()));
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    /**
     * These ids are generated in setSubLayout, so both getters may only be called after
     * initSubLayout.
     */
    public int getBottomBarSubFrameButtonId() {
        return mainSubFrameButton.getId();
    }

    public int getBottomBarSubBgButtonId() {
        return mainSubBgButton.getId();
    }

    public void setActivity(Activity act) {
        activity = act;
    }

    public void setEditArea(EditArea area) {
        editArea = area;
    }

    /**
     * Order matters: both sub layouts must exist before setSubLayout reads editSubLayoutBG, and
     * the banner is created last. This controller listens for page-icon and spoid-down events; the
     * activity receives the spoid touches themselves.
     */
    public void initSubLayout(EditActivity act, LayoutViewController controller) {
        editSubLayoutFrame = new EditSubLayoutFrame(act, controller);
        editSubLayoutBG = new EditSubLayoutBG(act, controller);

        editSubLayoutBG.setPageIconListener(this);
        editSubLayoutBG.setOnTouchSpoidListener(act);
        editSubLayoutBG.setOnTouchDownSpoidListener(this);

        setSubLayout();
        initInAppBanner();
    }

    /**
     * Acts only while sub_layout is shown. It picks the button id matching the open panel so that
     * frameSubOff runs the right close path; any other mode closes as Frame.
     */
    public void closeFrameSubMenu() {
        if (isSubMenuOn()) {
            int id = 0;

            switch (getCurrentMode()) {
                case Frame:
                    id = getBottomBarSubFrameButtonId();
                    break;
                case BG:
                    id = getBottomBarSubBgButtonId();
                    break;
                default:
                    id = getBottomBarSubFrameButtonId();
                    break;
            }

            frameSubOff(id);
        }
    }

    public BottomMenuMode getCurrentMode() {
        return currentMode;
    }

    /**
     * Acts only in FilterApply mode. It switches back to Filter and re-enables slot interaction
     * right away, before the animations end, undoing the disable done by setMenuHidden for
     * FilterApply.
     */
    public void closeFilterApplySubMenu(final Runnable runnable) {
        if (getCurrentMode() == BottomMenuMode.FilterApply) {
            changeBottomMenu(BottomMenuMode.Filter, runnable);

            SlotManager.sharedInstance().setSlotInteractionEnabled(true);
        }
    }

    /**
     * Detaches the pager listener and clears the references held by the sub layouts. Both sub
     * layouts must exist, so initSubLayout must have run.
     */
    public void cleanUp() {
        bg_viewPager.removeOnPageChangeListener(bgPagerListener);
        editSubLayoutFrame.setContext(null);
        editSubLayoutFrame.setController(null);
        editSubLayoutBG.setOnTouchSpoidListener(null);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // ## Filter Apply Sub Menu
    ////////////////////////////////////////////////////////////////////////////////

    private void setFilterMenuButton() {
        filter_apply_layout = (LinearLayout)activity.findViewById(R.id.filter_apply_layout);
        final TextView filter_effect_type_single = (TextView)activity.findViewById(R.id.filter_effect_type_single);
        final TextView filter_effect_type_all = (TextView)activity.findViewById(R.id.filter_effect_type_all);

        final ImageView filter_compare = (ImageView)activity.findViewById(R.id.filter_compare);

        filter_effect_type_single.setText(GlobalResource.getString("collage_magazine_apply_single_image"));
        filter_effect_type_all.setText(activity.getString(R.string.collage_magazine_apply_all_images));

        // Label text is sized against half of the strip's current height.
        SystemStringSize.setEditSaveMenuSize(filter_effect_type_single, filter_apply_layout.getHeight() / 2, activity);
        SystemStringSize.setEditSaveMenuSize(filter_effect_type_all, filter_apply_layout.getHeight() / 2, activity);

        View.OnTouchListener touch_listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (delegate != null) {
                    Rect rectSingle = new Rect();
                    Rect rectAll = new Rect();

                    filter_effect_type_single.getGlobalVisibleRect(rectSingle);
                    filter_effect_type_all.getGlobalVisibleRect(rectAll);

                    int touchX = (int) event.getRawX();
                    // Converts the raw screen y into the same space as getGlobalVisibleRect by
                    // removing the cutout and window top insets.
                    int touchY = (int) (event.getRawY() - GlobalFeature.getCutoutInsetTop() - GlobalFeature.getWindowInsetTop());

                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            if (rectSingle.contains(touchX, touchY)) {
                                filter_effect_type_single.setPressed(true);
                            } else {
                                filter_effect_type_single.setPressed(false);
                            }
                            if (rectAll.contains(touchX, touchY)) {
                                filter_effect_type_all.setPressed(true);
                            } else {
                                filter_effect_type_all.setPressed(false);
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (rectSingle.contains(touchX, touchY)) {
                                filter_effect_type_single.setPressed(true);
                            } else {
                                filter_effect_type_single.setPressed(false);
                            }
                            if (rectAll.contains(touchX, touchY)) {
                                filter_effect_type_all.setPressed(true);
                            } else {
                                filter_effect_type_all.setPressed(false);
                            }
                            break;

                        // On release both labels are unpressed. Only the label under the finger
                        // fires; single is checked first, and a release outside both does nothing.
                        case MotionEvent.ACTION_UP:
                            filter_effect_type_single.setPressed(false);
                            filter_effect_type_all.setPressed(false);

                            if (rectSingle.contains(touchX, touchY)) {
                                delegate.onFilterEffectTypeButtonClick(filter_effect_type_single.getId());
                            } else if (rectAll.contains(touchX, touchY)) {
                                delegate.onFilterEffectTypeButtonClick(filter_effect_type_all.getId());
                            }
                            break;
                    }
                    // Touches are consumed only when a delegate exists; otherwise they pass
                    // through the strip.
                    return true;
                }

                return false;
            }
        };

        filter_apply_layout.setOnTouchListener(touch_listener);


        // Pressing the compare button sends true to the delegate and releasing it sends false, so
        // the comparison lasts only while the finger is down.
        View.OnTouchListener compareListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (delegate != null) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            filter_compare.setPressed(true);
                            delegate.onFilterCompareTouched(true);
                            break;

                        case MotionEvent.ACTION_UP:
                            filter_compare.setPressed(false);
                            delegate.onFilterCompareTouched(false);
                            break;
                    }
                    return true;

                }

                return false;
            }
        };
        filter_compare.setOnTouchListener(compareListener);


        // The bar spans the full content width and is 48 px-units tall, at the top of its
        // container.
        Rect menuRect = new Rect(0, 0, GlobalFeature.getContentSize().width, GlobalResource.getPxInt(48));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(menuRect.width(), menuRect.height());
        BottomMenuBar barView = new BottomMenuBar(activity, menuRect,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (delegate != null) {
                            delegate.onFilterMenuButtonClick((FilterButtonEvent) v.getTag());
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (delegate != null) {
                            delegate.onFilterMenuButtonClick((FilterButtonEvent) v.getTag());
                        }
                    }
                })
                ;

        barView.setLayoutParams(params);
        barView.setX(menuRect.left);
        barView.setY(menuRect.top);
        barView.setBackgroundColor(Color.WHITE);
        barView.setTitle(GlobalResource.getString("filters"));
        barView.setTextColor(Color.BLACK);


        // The shared listeners recover the event from these tags, so each button must keep its own
        // tag.
        barView.cancelButton.setTag(FilterButtonEvent.Cancel);
        barView.okButton.setTag(FilterButtonEvent.Ok);

        barView.setCancelButtonImageDrawable(GlobalResource.getDrawable("sub_collage_close_switch"));
        barView.setOkButtonImageDrawable(GlobalResource.getDrawable("sub_collage_ok_switch"));

        // Touches that neither button takes stop at the bar instead of reaching the views behind
        // it.
        barView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        RelativeLayout rotateMenuLayout = (RelativeLayout) activity.findViewById(R.id.filter_menu_layout);
        rotateMenuLayout.addView(barView);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // ## Save Sub Menu
    ////////////////////////////////////////////////////////////////////////////////

    private void setSaveMenuButton() {
    }

    ////////////////////////////////////////////////////////////////////////////////
    // ## ViewPager
    ////////////////////////////////////////////////////////////////////////////////

    private void getBgList(int type, int column, int topPadding, int sidePadding, int thumbnailSize, int thumbnailPadding) {
        if(type == FREE) {
            for (int i = 0; i < BgIndexList.getBGpageCount(type); i++) {
                final GridView gv = new GridView(activity);
                gv.setNumColumns(column);
                // An empty StateListDrawable replaces the grid's default selector highlight.
                gv.setSelector(new StateListDrawable());

                BackgroundListAdapter bg_adapter = new BackgroundListAdapter(activity, FREE, i, thumbnailSize);
                gv.setAdapter(bg_adapter);
                gv.setPadding(sidePadding, topPadding, sidePadding, 0);
                gv.setVerticalScrollBarEnabled(false);
                gv.setHorizontalScrollBarEnabled(false);

                gv.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // Move events are consumed, so the grid never scrolls on its own, while
                        // down and up still reach it and produce item clicks.
                        switch(event.getAction()) {
                            case MotionEvent.ACTION_MOVE:
                                return true;
                        }

                        return false;
                    }
                });


                gv.setOnItemClickListener(bgItemListener);
                free_bg_list.add(gv);
            }
        } else {
            for (int i = 0; i < BgIndexList.getBGpageCount(type); i++) {
                final GridView gv = new GridView(activity);
                gv.setNumColumns(column);
                gv.setSelector(new StateListDrawable());

                BackgroundListAdapter bg_adapter = new BackgroundListAdapter(activity, PREMIUM, i, thumbnailSize);
                gv.setAdapter(bg_adapter);
                gv.setPadding(sidePadding, topPadding, sidePadding, 0);
                gv.setVerticalScrollBarEnabled(false);
                gv.setHorizontalScrollBarEnabled(false);

                gv.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        switch(event.getAction()) {
                            case MotionEvent.ACTION_MOVE:
                                return true;
                        }

                        return false;
                    }
                });

                gv.setOnItemClickListener(bgItemListener);
                premium_bg_list.add(gv);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // ## Listener
    ////////////////////////////////////////////////////////////////////////////////

    private View.OnTouchListener frameMenu_listener = new View.OnTouchListener() {
        // Hit-tests both tab buttons in raw screen coordinates with the top insets removed. A
        // button dims to 0.6 while under the finger, and a release over one notifies the delegate
        // and then opens that panel.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int touchX = (int) event.getRawX();
            int touchY = (int) event.getRawY() - GlobalFeature.getCutoutInsetTop() - GlobalFeature.getWindowInsetTop();

            Rect rectFrame = new Rect();
            mainSubFrameButton.getGlobalVisibleRect(rectFrame);
            Rect rectBg = new Rect();
            mainSubBgButton.getGlobalVisibleRect(rectBg);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (rectFrame.contains(touchX, touchY)) {
                        mainSubFrameButton.setAlpha(0.6f);
                    } else if (rectBg.contains(touchX, touchY)) {
                        mainSubBgButton.setAlpha(0.6f);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (rectFrame.contains(touchX, touchY)) {
                        mainSubFrameButton.setAlpha(0.6f);
                    } else if (rectBg.contains(touchX, touchY)) {
                        mainSubBgButton.setAlpha(0.6f);
                    } else {
                        mainSubFrameButton.setAlpha(1.0f);
                        mainSubBgButton.setAlpha(1.0f);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    mainSubFrameButton.setAlpha(1.0f);
                    mainSubBgButton.setAlpha(1.0f);

                    if (rectFrame.contains(touchX, touchY)) {
                        if (delegate != null) {
                            delegate.onFrameSubMenuClick(mainSubFrameButton.getId());
                        }
                        frameSubOn(mainSubFrameButton.getId());
                    } else if (rectBg.contains(touchX, touchY)) {
                        if (delegate != null) {
                            delegate.onFrameSubMenuClick(mainSubBgButton.getId());
                        }
                        frameSubOn(mainSubBgButton.getId());
                    }
                    break;
            }
            return true;
        }
    };

    private View.OnTouchListener frameButtonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Uses the touched button's own window rect, so one listener serves both tab buttons.
            RectF buttonFrame = PositionUtil.getRectFInWindow(v);

            int touchX = (int) event.getRawX();
            int touchY = (int) (event.getRawY() - GlobalFeature.getCutoutInsetTop() - GlobalFeature.getWindowInsetTop());

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (buttonFrame.contains(touchX, touchY)) {
                        v.setAlpha(0.6f);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (buttonFrame.contains(touchX, touchY)) {
                        v.setAlpha(0.6f);
                    } else {
                        v.setAlpha(1.0f);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // Both buttons are restored on release, not only the touched one.
                    mainSubFrameButton.setAlpha(1.0f);
                    mainSubBgButton.setAlpha(1.0f);

                    // A release outside the button only undims it. The delegate is told first,
                    // then frameSubOn opens the panel.
                    if (buttonFrame.contains(touchX, touchY)) {
                        if (delegate != null) {
                            delegate.onFrameSubMenuClick(v.getId());
                        }
                        frameSubOn(v.getId());
                    }
                    break;
            }
            return true;
        }
    };

    // Clicking a free item hides the subscription banner,
    // clicking a premium item shows it (or pops it when already shown).
    private AdapterView.OnItemClickListener bgItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {

            if (Common.isAnimationWorking) return;

            ////////// text information

            int count = GlobalFeature.getScreenType().isTablet() ? BackgroundListAdapter.SINGLE_PAGE_COUNT_TABLET
                    : BackgroundListAdapter.SINGLE_PAGE_COUNT;

            String itemType = GlobalResource.getString("collage_basic");

            // The number counts from 1 across pages. Example: with a page size of 10, page 2 and
            // position 3 give 2 * 10 + 3 + 1 = 24.
            int infoTextSize = (BottomMenuController.selectedBgPagePosition)*count + position + 1;

            String fadeOutTextViewInfo = itemType + " " + infoTextSize;

            // The installed adapter decides whether the pick is free or premium.
            if (bg_viewPager.getAdapter().equals(free_bg_adapter)) {
                isSetPremiumItem = false;

                delegate.onPatternItemClick(FREE, BottomMenuController.selectedBgPagePosition, position);

                free_page_position = selectedBgPagePosition;
                free_page_selected_position = selectedBgPagePosition;
                free_item_position = position;
                // Clears the premium selection so that only one set shows a selected item.
                premium_item_position = -1;


                // The label fades in, is set, and its fade-out is scheduled with 400. The premium
                // branch passes 700 instead.
                textInfoDelegate.fadeInTextView();

                setTextInfo(fadeOutTextViewInfo);

                textInfoDelegate.fadeOutTextView(400);

                // A free pick fades the banner out and detaches it.
                hideInAppBanner(true);
            } else {
                isSetPremiumItem = true;

                delegate.onPatternItemClick(PREMIUM, BottomMenuController.selectedBgPagePosition, position);

                premium_page_position = selectedBgPagePosition;
                premium_page_selected_position = selectedBgPagePosition;
                premium_item_position = position;
                // Clears the free selection so that only one set shows a selected item.
                free_item_position = -1;


                // set text information
                textInfoDelegate.fadeInTextView();
                itemType = GlobalResource.getString("collage_premium");
                fadeOutTextViewInfo = itemType + " " + infoTextSize;

                setTextInfo(fadeOutTextViewInfo);

                textInfoDelegate.fadeOutTextView(700);

                // A premium pick attaches and fades in a hidden banner, or pops one that is
                // already shown. Nothing happens if the key is owned, because the banner was never
                // created.
                if (subscriptionBannerLayout != null) {
                    if (!subscriptionBannerLayout.isShown()) {
                        showInAppBannerWithAnimation();
                    } else {
                        subscriptionBannerLayout.animatePopWithCompletion(null);
                    }
                }
            }

            ((BackgroundListAdapter) parent.getAdapter()).notifyDataSetChanged();

        }

    };

    ////////////////////////////////////////////////////////////////////////////////
    // ## Rotate Sub Menu
    ////////////////////////////////////////////////////////////////////////////////

    private void setRotateMenuButton() {
        // Builds the rotate panel: a glass background once layout is done, a 55-tall dial at the
        // top, a 1 px border under it, five icon buttons along the bottom, and a white ok/cancel
        // bar in rotate_menu_layout.
        final RelativeLayout rotateRootLayout = (RelativeLayout) activity.findViewById(R.id.rotate_sub_menu_layout);

        ViewTreeObserver viewTreeObserver = rotateRootLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the glass background is built once, after
                // layout has given the panel a real size.
                OSVersionException.removeOnGlobalLayoutListener(rotateRootLayout, this);

                RectF rotateFrame = PositionUtil.getRectFInWindow(rotateRootLayout);
                Drawable drawable = getGlassBackgroundDrawable(rotateFrame);

                rotateRootLayout.setBackground(drawable);
            }
        });

        int dialPickerHeight = GlobalResource.getPxInt(55);
        RelativeLayout.LayoutParams dialPickerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dialPickerHeight);
        dialPickerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        final DialPicker rotateStraigtenDialPicker = new DialPicker(activity);
        rotateStraigtenDialPicker.setId(GlobalControl.generateViewId());
        rotateStraigtenDialPicker.setLayoutParams(dialPickerParams);
        rotateStraigtenDialPicker.setOnValueChangeListener(valueChangeListener);
        rotateRootLayout.addView(rotateStraigtenDialPicker);

        RelativeLayout.LayoutParams borderParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        borderParams.setMargins(0, dialPickerHeight, 0, 0);
        View topBorder = new View(activity);
        // (int)(255 * 0.1f) = 25, which gives white at about 10% alpha.
        topBorder.setBackgroundColor(Color.argb((int)(255 * 0.1f), 255, 255, 255));
        topBorder.setLayoutParams(borderParams);
        rotateRootLayout.addView(topBorder);

        Integer[] imageResourceId = {
                R.drawable.rotate_reset_switch,
                R.drawable.rotate_left_switch,
                R.drawable.rotate_right_switch,
                R.drawable.rotate_horizon_switch,
                R.drawable.rotate_vertical_switch
        };

        AGSize buttonSize = getRotateBarViewButtonSize();

        int rotateBarViewPadding = getRotateBarViewPaddingLeft() + getRotateBarViewPaddingRight();
        int rotateBarViewRealWidth = getRotateBarViewWidth() - rotateBarViewPadding;
        // The bar's left margin is half of the unused content width, which centres it. The button
        // rects inside it therefore start from 0.
        int rotateBarViewLeftMargin = (GlobalFeature.getContentSize().width - rotateBarViewRealWidth) / 2;

        RelativeLayout.LayoutParams barLayoutParams = new RelativeLayout.LayoutParams(rotateBarViewRealWidth, buttonSize.height);
        barLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        barLayoutParams.setMargins(rotateBarViewLeftMargin, 0, 0, 0);

        RelativeLayout rotateButtonBar = new RelativeLayout(activity);
        rotateButtonBar.setLayoutParams(barLayoutParams);

        // i is both the view id (0 to 4) and the RotateButtonEvent ordinal of each button.
        for (int i = 0; i < 5; i++) {
            Rect buttonRect = getRotateBarViewButtonRectAt(i);

            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonRect.width(), buttonRect.height());
            buttonParams.setMargins(buttonRect.left, buttonRect.top, 0, 0);

            ImageView barButton = new ImageView(activity);
            barButton.setTag(RotateButtonEvent.getRotateButtonEvent(i));
            barButton.setId(i);
            barButton.setLayoutParams(buttonParams);
            barButton.setImageResource(imageResourceId[i]);
            barButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RotateButtonEvent event = (RotateButtonEvent) v.getTag();

                    // Every button resets the dial before notifying the delegate, and the argument
                    // is true only for Reset.
                    rotateStraigtenDialPicker.resetValues(event == RotateButtonEvent.Reset);

                    if (delegate != null) {
                        delegate.onRotateMenuButtonClick(event);
                    }
                }
            });
            rotateButtonBar.addView(barButton);
        }

        rotateRootLayout.addView(rotateButtonBar);


        Rect menuRect = new Rect(0, 0, GlobalFeature.getContentSize().width, GlobalResource.getPxInt(48));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(menuRect.width(), menuRect.height());
        BottomMenuBar barView = new BottomMenuBar(activity, menuRect,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (delegate != null) {
                            delegate.onRotateMenuButtonClick((RotateButtonEvent) v.getTag());
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (delegate != null) {
                            delegate.onRotateMenuButtonClick((RotateButtonEvent) v.getTag());
                        }
                    }
                })
                ;

        barView.setLayoutParams(params);
        barView.setX(menuRect.left);
        barView.setY(menuRect.top);
        barView.setBackgroundColor(Color.WHITE);
        barView.setTitle(GlobalResource.getString("rotate"));
        barView.setTextColor(Color.BLACK);


        barView.cancelButton.setTag(RotateButtonEvent.Cancel);
        barView.okButton.setTag(RotateButtonEvent.Ok);

        barView.setCancelButtonImageDrawable(GlobalResource.getDrawable("sub_collage_close_switch"));
        barView.setOkButtonImageDrawable(GlobalResource.getDrawable("sub_collage_ok_switch"));

        barView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        RelativeLayout rotateMenuLayout = (RelativeLayout) activity.findViewById(R.id.rotate_menu_layout);
        rotateMenuLayout.addView(barView);
    }

    /**
     * A reset blocks all input from start to stop, shows the reset label and sends the midpoint 50
     * with fromControl false. A normal drag sends begin, changed and end calls, and shows the
     * angle as a label.
     */
    private DialPicker.OnDialPickerChangeListener valueChangeListener = new DialPicker.OnDialPickerChangeListener() {
        @Override
        public void onStartTrackingTouch(DialPicker dialPicker, boolean isResetting) {
            if (isResetting) {
                GlobalInteraction.beginIgnoringAllEvents();
                textInfoDelegate.fadeInTextView();
                String tempFadeOutTextViewInfo = GlobalResource.getString("reset");
                setTextInfo(tempFadeOutTextViewInfo);
                if (delegate != null) {
                    delegate.onRotateStraigtenSliderChanged(50, false);
                }
            } else {
                textInfoDelegate.fadeInTextView();
                if (delegate != null) {
                    delegate.onRotateStraigtenSliderBegin();
                }
            }
        }

        @Override
        public void onStopTrackingTouch(DialPicker dialPicker, float degree, boolean isResetting) {
            if (isResetting) {
                textInfoDelegate.fadeOutTextView(400);
                if (delegate != null) {
                    delegate.onRotateStraigtenSliderEnd();
                }
                // Unblocks the input blocked when this reset started. Every reset must reach this
                // stop callback, or the screen stays blocked.
                GlobalInteraction.endIgnoringAllEvents();
            } else {
                textInfoDelegate.fadeOutTextView(400);
                if (delegate != null) {
                    delegate.onRotateStraigtenSliderEnd();
                }
            }
        }

        @Override
        public void onValueChanged(DialPicker dialPicker, float degree, boolean isResetting) {
            // Maps -45..45 degrees onto 0..100 and truncates. Examples: -45 gives 0, 0 gives 50,
            // and 10 gives 55 / 90 * 100 = 61.1, truncated to 61.
            int progress = (int) (((degree + 45.0f) / 90.0f) * 100);

            // Values produced during a reset are not forwarded, because the start callback already
            // sent 50.
            if (!isResetting && (delegate != null)) {
                delegate.onRotateStraigtenSliderChanged(progress, true);
            }

            if (isResetting == false) {
                String degreeText = FormatUtil.getStringForAdditionalFormat(degree, FormatUtil.Type.DEGREE);
                String tempFadeOutTextViewInfo = String.format("%s %s",
                        GlobalResource.getString("general_straighten"), degreeText);
                setTextInfo(tempFadeOutTextViewInfo);
            }
        }
    };

    public int getRotateBarViewPaddingLeft() {
        return 0;
    }

    public int getRotateBarViewPaddingRight() {
        return 0;
    }

    public AGSize getRotateBarViewButtonSize() {
        return new AGSize(GlobalResource.getPxInt(45), GlobalResource.getPxInt(45));
    }

    /**
     * Same calculation as getSubMenuWidth with five or more buttons: the shorter content side, the
     * 65% or minus-48 cap, half of the excess over 300, then 1.07 or 1.05, rounded down to even.
     */
    public int getRotateBarViewWidth() {
        int width;

        width = GlobalFeature.getContentSize().width < GlobalFeature.getContentSize().height ?
                GlobalFeature.getContentSize().width : GlobalFeature.getContentSize().height;

        int minWidth = GlobalResource.getPxInt(300);
        int finalWidth;
        int maxWidth;

        if (GlobalFeature.getScreenType().isTablet()) {
            // Tablet
            finalWidth = (int)(width * 0.65f);
            maxWidth = (int)(finalWidth - GlobalResource.getPxInt(62) - ((finalWidth - minWidth) * 0.5f));
        } else {
            // Phone
            finalWidth = width - GlobalResource.getPxInt(48);
            maxWidth = (int)(width - GlobalResource.getPxInt(62) - ((width - minWidth) * 0.5f));
        }

        // set width
        int resultWidth;
        if (GlobalFeature.getScreenType().isTablet()) {
            resultWidth = (int)(maxWidth * 1.07f);
        } else {
            resultWidth = (int)(maxWidth * 1.05f);
        }

        // width
        resultWidth = resultWidth > finalWidth ? finalWidth : resultWidth;

        // check2resize
        return Math.round(resultWidth / 2) * 2;
    }

    /**
     * Positions inside the centred bar, so no centring offset is added. Example: width 844 and
     * button 135 give spacing (844 - 675) / 4 = 42, and index 4 gets left 4 * 177 = 708 and right
     * 843.
     */
    public Rect getRotateBarViewButtonRectAt(int index) {
        AGSize buttonSize = getRotateBarViewButtonSize();

        // button line padding [ left + right ]
        int buttonLinePadding = getRotateBarViewPaddingLeft() + getRotateBarViewPaddingRight();

        // calculate line width, button internal spacing
        int lineWidth = getRotateBarViewWidth() - buttonLinePadding;
        int buttonSpacing = (lineWidth - (buttonSize.width * 5)) / 4;

        // calculate left
        int left = getRotateBarViewPaddingLeft() +                                                                          // padding left
                ((buttonSpacing + buttonSize.width) * index);

        // calculate top
        int top = (buttonSize.height - buttonSize.height) / 2;

        return new Rect(left, top, left + buttonSize.width, top + buttonSize.height);
    }


    ////////////////////////////////////////////////////////////////////////////////
    // ## Method
    ////////////////////////////////////////////////////////////////////////////////

    public void setConfigurationChange() {
        // Runs only on tablets. It re-lays out the sub layouts, the pager, the indicator, the
        // rotate padding and the button positions.
        if (!GlobalFeature.getScreenType().isTablet()) return;

        editSubLayoutFrame.setConfigurationChange();
        editSubLayoutBG.setConfigurationChange();

        bg_viewPager.requestLayout();

        bg_indicator_list.reset();
        bg_indicator_adapter.notifyDataSetChanged();

        int padding = getSubMenuPadding();
        RelativeLayout rotateRootLayout = (RelativeLayout) activity.findViewById(R.id.rotate_sub_menu_layout);
        rotateRootLayout.setPadding(padding, 0, padding, 0);

        setMainMenuButtonPosition();
        setStampSubMenuButtonPosition();
        setTextSubMenuButtonPosition();
    }

    public void changeBottomMenu(BottomMenuMode bottomMenuMode) {
        changeBottomMenu(bottomMenuMode, null);
    }

    /**
     * Hides the current menu first, shows the new one when the hide animation ends, then runs
     * completion once the show animation ends. currentMode changes at once, so during the
     * transition getCurrentMode already reports the target mode.
     */
    public void changeBottomMenu(final BottomMenuMode bottomMenuMode, final Runnable completion) {

        Executor showExecutor = new Executor() {
            @Override
            public void execute() {
                setMenuHidden(bottomMenuMode, false, new Executor() {
                    @Override
                    public void execute() {
                        if (completion != null) {
                            completion.run();
                        }
                    }
                });
            }
        };
        setMenuHidden(currentMode, true, showExecutor);

        currentMode = bottomMenuMode;
    }

    public boolean isFilterApplyMenuOn() {
        if (filter_apply_layout == null) {
            return false;
        } else {
            // isShown also requires every ancestor to be visible, so a visible strip inside a
            // hidden parent reports false.
            return filter_apply_layout.isShown();
        }
    }

    public boolean isSubMenuOn() {
        if (sub_layout == null) {
            return false;
        } else {
            // Follows the view's actual visibility, which can differ from the isSubMenuOn field
            // while animations run.
            return sub_layout.isShown();
        }
    }

    private void setTextInfo(String textString) {
        textInfoDelegate.setTextInfo(textString, TextInfoDelegate.TextPosition.Bottom);
    }

    public void setTextInfoListener(TextInfoDelegate textInfoDelegate) {
        this.textInfoDelegate = textInfoDelegate;

    }

    private void showInAppBannerWithAnimation() {
        // Acts only when the banner exists and is not marked shown. It marks it shown, inserts it
        // at index 0 of the background panel if detached, and animates its alpha to 1 over 0.3.
        if (subscriptionBannerLayout != null && !subscriptionBannerLayout.isShown()) {
            subscriptionBannerLayout.setShown(true);
            if (subscriptionBannerLayout.getParent() == null) {
                edit_sub_frame_bg.addView(subscriptionBannerLayout, 0);
            }
            GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> animations,
                                                    List<Animator> animatorSet) {
                    animations.add(
                            GlobalAnimator.getVVH(subscriptionBannerLayout, GlobalAnimator.getAlphaHolder(1)));
                }
            });
        }
    }

    /**
     * Marks the banner as not shown. The animated path fades it to 0 and detaches it at the end
     * only if it is still marked not shown, so a premium pick during the fade keeps it. The other
     * path detaches it at once.
     */
    private void hideInAppBanner(boolean animated) {
        if (subscriptionBannerLayout != null) {
            subscriptionBannerLayout.setShown(false);

            if (animated) {
                // While a fade is running, further calls only clear the shown mark and start no
                // second animation.
                if (!isInAppBannerAnimating) {
                    isInAppBannerAnimating = true;
                    GlobalAnimator.animateViews(0.30f, new GlobalAnimator.AnimatorsCallback() {

                        @Override
                        public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> animations,
                                                         List<Animator> animatorSet) {

                            animations.add(
                                    GlobalAnimator.getVVH(subscriptionBannerLayout, GlobalAnimator.getAlphaHolder(
                                            0)));
                        }

                        @Override
                        public void animatorCompleted(boolean completedAll) {
                            super.animatorCompleted(completedAll);

                            if (subscriptionBannerLayout != null && !subscriptionBannerLayout.isShown()) {
                                edit_sub_frame_bg.removeView(subscriptionBannerLayout);
                            }
                            isInAppBannerAnimating = false;
                        }
                    });
                }
            } else {
                edit_sub_frame_bg.removeView(subscriptionBannerLayout);
            }
        }
    }

    /**
     * Detaches the banner and drops the reference, so every later show or hide call does nothing
     * until initSubLayout creates a banner again.
     */
    public void removeInAppBanner() {
        if (subscriptionBannerLayout != null) {
            if (subscriptionBannerLayout.getParent() != null) {
                edit_sub_frame_bg.removeView(subscriptionBannerLayout);
            }
            subscriptionBannerLayout = null;
        }
    }

    /**
     * Opens the frame or background panel for the given button id. It does nothing without a
     * delegate or if the panel is already open. Any id other than the frame button opens the
     * background panel.
     */
    public void frameSubOn(final int id) {
        if (delegate == null) {
            return;
        }

        if (isSubMenuOn) {
            // already on.
            return;
        }

        // The field is set before the activity check and rolled back if the activity is missing,
        // so a failed open does not block later ones.
        isSubMenuOn = true;

        if(EditActivity.globalAccess == null) {
            isSubMenuOn = false;
            return;
        }

        // Input is blocked while the panel is prepared and released again before the animation
        // starts.
        EditActivity.globalAccess.mainTouchBlock(true, EditActivity.TouchBlockArea.ALL);
        EditActivity.globalAccess.hideTapHere();
        EditActivity.subviewController.setAdjustResetButtonHidden(true, true);
        EditActivity.subviewController.setShuffleButtonHidden(true, true);

        final LayoutViewController controller = delegate.getLayoutViewController();

        controller.setViewInteractionEnabled(false);
        // Both the layout view and the slots stop taking touches while a panel is open.
        // frameSubOff re-enables both.
        SlotManager.sharedInstance().setSlotInteractionEnabled(false);

        if(id == getBottomBarSubFrameButtonId()) {
            currentMode = BottomMenuMode.Frame;
            edit_sub_frame_frame.setVisibility(View.VISIBLE);
            edit_sub_frame_bg.setVisibility(View.GONE);
            editSubLayoutFrame.initWithCurrentLayout();
        } else {
            currentMode = BottomMenuMode.BG;
            edit_sub_frame_frame.setVisibility(View.GONE);
            edit_sub_frame_bg.setVisibility(View.VISIBLE);
            editSubLayoutBG.initWithCurrentLayout();
        }


        // Non-stitch layouts shrink into the free area above the panel. Stitch layouts keep their
        // scale and only hide the add-photo button for the frame panel.
        if (LayoutManager.sharedInstance().getCurrentLayout().getType() != Layout.LayoutType.Stitch){
            refreshLayoutViewScale(false, 500, true);
        } else {
            if (id == getBottomBarSubFrameButtonId()) {
                controller.view.animateHideAddPhotoButton();
            }
        }

        if(EditActivity.globalAccess != null) {
            EditActivity.globalAccess.mainTouchBlock(false, EditActivity.TouchBlockArea.ALL);
        }

        Animation menuAppearAnimation = new MenuAppearAnimation(sub_layout);
        menuAppearAnimation.setDuration(500);
        menuAppearAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                Common.isAnimationWorking = false;
                if (controller != null) {
                    if (controller.view != null) {
                        controller.view.setAddPhotoButtonShow(false);
                    }

                    // The pivot is turned on only for the frame panel, and only when the current
                    // layout is neither Stitch nor Collage.
                    if (id == getBottomBarSubFrameButtonId() &&
                            LayoutManager.sharedInstance().getCurrentLayout() != null &&
                            LayoutManager.sharedInstance().getCurrentLayout().getType() != Layout.LayoutType.Stitch &&
                            LayoutManager.sharedInstance().getCurrentLayout().getType() != Layout.LayoutType.Collage) {
                        controller.setIsPivotOn(true);
                        controller.refreshView();
                    }
                }

                if(EditActivity.globalAccess == null) {
                    return;
                }
                EditActivity.globalAccess.mainTouchBlock(false, EditActivity.TouchBlockArea.ALL);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
                Common.isAnimationWorking = true;
            }
        });
        // The animation is started before the panel is made visible, so the panel appears already
        // animating.
        sub_layout.startAnimation(menuAppearAnimation);
        sub_layout.setVisibility(View.VISIBLE);

    }

    /**
     * Closes the open panel. It is refused while any animation runs or when the panel is not open.
     * It restores touch handling and scale, then slides the panel out. The delegate is used
     * without a null check here.
     */
    public void frameSubOff(final int id) {

        if(Common.isAnimationWorking) {
            return;

        }

        if(isSubMenuOn == false) {
            return;
        }

        isSubMenuOn = false;

        if(EditActivity.globalAccess != null) {
            EditActivity.globalAccess.mainTouchBlock(true, EditActivity.TouchBlockArea.ALL);
        }

        if(EditActivity.globalAccess != null) {
            EditActivity.globalAccess.showTapHere();
        }
        EditActivity.subviewController.setAdjustResetButtonHidden(false, true);
        EditActivity.subviewController.setShuffleButtonHidden(false, true);

        currentMode = BottomMenuMode.Main;

        final LayoutViewController controller = delegate.getLayoutViewController();

        controller.setViewInteractionEnabled(true);
        SlotManager.sharedInstance().setSlotInteractionEnabled(true);

        // Scales the layout view back to 1 with no offset, or for stitch layouts shows the
        // add-photo button again.
        if(LayoutManager.sharedInstance().getCurrentLayout().getType() != Layout.LayoutType.Stitch) {
            refreshLayoutViewScale(true, 500, true);
        } else {
            controller.view.setAddPhotoButtonShow(true);
        }

        // For the frame panel this runs after controller.refreshView; for the background panel it
        // runs at once.
        Executor refreshLayout = new Executor() {
            @Override
            public void execute() {

                Animation menuDisappearAnimation = new MenuDisappearAnimation(sub_layout);
                menuDisappearAnimation.setDuration(500);
                menuDisappearAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        sub_layout.setVisibility(View.INVISIBLE);

                        if(EditActivity.globalAccess != null) {
                            EditActivity.globalAccess.mainTouchBlock(false, EditActivity.TouchBlockArea.ALL);
                        }

                        Common.isAnimationWorking = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        Common.isAnimationWorking = true;
                    }
                });

                sub_layout.startAnimation(menuDisappearAnimation);

                // Closing the background panel with a premium pattern applied while the key is not
                // owned clears the selection and replaces the background with colour 0xF6FFFFFF,
                // passed as its signed decimal text -150994945.
                if (id == getBottomBarSubBgButtonId() && isSetPremiumItem) {
                    if (!GlobalPayment.ownedFunctionKey("moldiv.iap003.background")) {
                        if (controller.layout.getBackgroundType() == Layout.LayoutBGType.Pattern) {
                            onTouchSpoidDown();
                            controller.changeLayoutBackground(Layout.LayoutBGType.Color,
                                    Integer.toString(0xF6FFFFFF), -1, null);
                            controller.refreshBackground();
                            isSetPremiumItem = false;
                        }
                    }
                }
            }
        };

        if(id == getBottomBarSubFrameButtonId()) {
            controller.setIsPivotOn(false);
            controller.refreshView(refreshLayout);
        } else {
            refreshLayout.execute();
        }

        // Detaches the banner at once, even if onTouchSpoidDown above has just started its fade.
        if (id == getBottomBarSubBgButtonId()) {
            hideInAppBanner(false);
        }
    }

    /**
     * true shows the current mode's menu and false hides it, with no completion in either case.
     */
    public void toggleBottomMenu(boolean isToggle) {
        if (isToggle) {
            setMenuHidden(currentMode, false, null);
        } else {
            setMenuHidden(currentMode, true, null);
        }
    }

    /**
     * Picks the menu view and its sub-layouts for the mode. FilterApply has no sub-layouts and
     * disables slot interaction on both hide and show. Hiding slides the sub-layouts down over 500
     * while the menu hides over 300. Showing starts the sub-layouts when the menu animation
     * starts.
     */
    public void setMenuHidden(BottomMenuMode menu, boolean shouldHide, final Executor executor) {

        final View menuView;

        final ArrayList<View> subLayouts = new ArrayList<View>();

        switch (menu) {
            case None:
            case Main:
                menuView = activity.findViewById(R.id.main_bottom_menu);
                subLayouts.add(menu_sub_layout);
                break;
            case BG:
            case Frame:
                menuView = activity.findViewById(R.id.main_bottom_menu);
                subLayouts.add(menu_sub_layout);
                break;
            case Filter:
                menuView = activity.findViewById(R.id.filter_bottom_menu);

                SlotView currentSlot = SlotManager.sharedInstance().getCurrentSelectedSlot();
                if (currentSlot != null) {
                    int imageKey = currentSlot.getImageKey();
                    ImageManager.sharedInstance().getImage(imageKey).getFilterName();
                }

                subLayouts.add(activity.findViewById(R.id.filter_list_view));
               break;
            case Rotate:
                menuView = activity.findViewById(R.id.rotate_bottom_menu);
                subLayouts.add(activity.findViewById(R.id.rotate_sub_menu_layout));
                break;
            case FilterApply:
                // effect apply sub menu
                SlotManager.sharedInstance().setSlotInteractionEnabled(false);
                menuView = filter_apply_layout;
                break;

            default:
                menuView = activity.findViewById(R.id.main_bottom_menu);
                subLayouts.add(menu_sub_layout);

        }

        if (shouldHide) {

            // Hiding the filter menu also hides the buy layout at once and fades the compare
            // button out over 100.
            if(menuView.getId() == R.id.filter_bottom_menu) {
                RelativeLayout filterBuyLayout = (RelativeLayout)activity.findViewById(R.id.edit_filter_buy_layout);
                filterBuyLayout.setVisibility(View.INVISIBLE);
            }

            if(menuView.getId() == R.id.filter_bottom_menu) {
                final ImageView filter_compare = (ImageView) activity.findViewById(R.id.filter_compare);

                Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(100);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        filter_compare.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                filter_compare.startAnimation(alphaAnimation);
            }


            // slide the sub layouts out to the bottom
            for (int i = 0; i < subLayouts.size(); i++) {
                final View subLayout = subLayouts.get(i);
                final Animation disappearSubLayoutAnimation = AnimationCreator.createDisappearToBottomAnimation(500, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        subLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                subLayout.startAnimation(disappearSubLayoutAnimation);
            }

            Animation menuAreaHideAnimation = AnimationCreator.createMenuAreaHideAnimation(300, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Common.isAnimationWorking = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    menuView.setVisibility(View.INVISIBLE);

                    if (executor != null) {
                        executor.execute();
                    }

                    // The global animation flag is cleared after the menu area animation, even
                    // while sub-layouts are still sliding.
                    Common.isAnimationWorking = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            menuView.startAnimation(menuAreaHideAnimation);
        } else {
            Animation menuAreaShowAnimation = AnimationCreator.createMenuAreaShowAnimation(300, new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    Common.isAnimationWorking = true;

                    // slide the sub layouts in from the bottom, each one shorter than the previous
                    for (int i = 0; i < subLayouts.size(); i++) {
                        final View subLayout = subLayouts.get(i);

                        subLayout.startAnimation(
                                AnimationCreator.createAppearFromBottomAnimation(500 - ((i + 1) * 100), null));

                        subLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    if (executor != null) {
                        executor.execute();
                    }

                    // The filter compare button reappears with a 100 fade only after the menu has
                    // fully shown.
                    if(menuView.getId() == R.id.filter_bottom_menu) {
                        final ImageView filter_compare = (ImageView) activity.findViewById(R.id.filter_compare);

                        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                        alphaAnimation.setDuration(100);
                        filter_compare.setVisibility(View.VISIBLE);
                        filter_compare.startAnimation(alphaAnimation);
                    }
                    Common.isAnimationWorking = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            menuView.startAnimation(menuAreaShowAnimation);
            menuView.setVisibility(View.VISIBLE);
        }
    }


    public void setFilterOpacitySliderValue(int value) {
    }

    public void setFilterOpacitySliderHidden(final boolean hidden) {
    }

    public void setFilterOpacitySliderHiddenWithoutAnimation() {
    }

    public void setRotateInnerDegreeSliderValue(float value) {
    }

    /**
     * With isInitial true it returns the layout view to scale 1 and offset 0. Otherwise it applies
     * the fit from getLayoutViewScale(false), either animated or set directly.
     */
    public void refreshLayoutViewScale(final boolean isInitial, final long animationDuration, final boolean isAnimated) {
        LayoutViewController controller = delegate.getLayoutViewController();

        // case of initial
        if(isInitial) {
            if(isAnimated) {
                ViewScaleTranslateAnimation viewScaleTranslateAnimation = new ViewScaleTranslateAnimation(controller.wrapView, 1.0f, 1.0f, 0.0f, 0.0f);
                viewScaleTranslateAnimation.setDuration(animationDuration);
                controller.wrapView.startAnimation(viewScaleTranslateAnimation);
            } else {
                controller.wrapView.setScaleX(1.0f);
                controller.wrapView.setScaleY(1.0f);
            }
            return;
        }

        RectF frame = getLayoutViewScale(false);
        // getLayoutViewScale packs its result: left and top hold the translation, and right holds
        // the scale.
        float scale = frame.right;
        if(isAnimated) {
            ViewScaleTranslateAnimation viewScaleTranslateAnimation = new ViewScaleTranslateAnimation(controller.wrapView, scale, scale, frame.left, frame.top);
            viewScaleTranslateAnimation.setDuration(animationDuration);
            controller.wrapView.startAnimation(viewScaleTranslateAnimation);
        } else {
            controller.wrapView.setScaleX(scale);
            controller.wrapView.setScaleY(scale);
            controller.wrapView.setTranslationX(frame.left);
            controller.wrapView.setTranslationY(frame.top);
        }
    }

    /**
     * Fits the layout view into editArea's current area by the smaller axis ratio, scales its
     * frame about the parent's centre, and returns the shift that moves the scaled centre onto the
     * target centre. Example: a 1000x600 target centred at (500,400), with a 1000x1000 frame and a
     * parent centred at (500,500), gives scale 0.6. The frame maps to (200,200,800,800), and the
     * shift is (0,-100).
     */
    public RectF getLayoutViewScale(boolean isInitial) {
        LayoutViewController controller = delegate.getLayoutViewController();

        // return result
        RectF result = new RectF();

        if (isInitial) {
            // case of initial
            result.right = 1.0f;
            result.bottom = 1.0f;
            return result;

        } else {
            // target area
            Rect targetArea = editArea.getCurrentArea(true);

            // scale parent frame
            View parent = (View)controller.wrapView.getParent();
            RectF parentFrame = new RectF(parent.getLeft() + parent.getX(), parent.getTop() + parent.getY(),
                    parent.getRight() + parent.getX(), parent.getBottom() + parent.getY());

            // view frame
            RectF frame = new RectF(controller.view.getLeft() + (int)controller.view.getX(), controller.view.getTop() + (int)controller.view.getY(),
                    controller.view.getRight() + (int)controller.view.getX(), controller.view.getBottom() + (int)controller.view.getY());

            // calculate scale
            float scaleX = targetArea.width() / frame.width();
            // The int width is divided by a float width, so this is float division and fractions
            // are kept.
            float scaleY = targetArea.height() / frame.height();
            float scale = (scaleX < scaleY) ? scaleX : scaleY;

            // calculate rect after scale
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale, parentFrame.centerX(), parentFrame.centerY());

            matrix.mapRect(frame);

            float left = targetArea.centerX() - frame.centerX();
            float top = targetArea.centerY() - frame.centerY();

            result.left = left;
            result.top = top;
            result.right = scale;
            result.bottom = scale;

            return result;
        }
    }

    public void setLayoutViewController(LayoutViewController controller) {
        // Only the frame sub layout gets the new controller.
        editSubLayoutFrame.setController(controller);
    }

    public void setDelegate(BottomMenuControllerDelegate delegate) {
        this.delegate = delegate;
    }

    public int getEditSubFrameLayoutHeight() {
        return edit_sub_frame_frame.getHeight();
    }

    public int getEditSubBgLayoutHeight() {
        // With a premium item picked but the banner not yet shown, the height includes
        // InAppBanner's background height, as if the banner were already attached.
        if (isSetPremiumItem) {
            if (subscriptionBannerLayout != null && subscriptionBannerLayout.isShown()) {
                return edit_sub_frame_bg.getHeight();
            } else {
                return edit_sub_frame_bg.getHeight() + InAppBanner.getBannerHeight(InAppBanner.Type.BACKGROUND);
            }
        }

        return edit_sub_frame_bg.getHeight();
    }

    public void setMainSubMenuVisibility(int MenuId, int cmd) {
        View mainSub = null;

        // Maps a main menu id to its sub-menu. Any other id leaves mainSub null, and the call
        // below then throws NullPointerException. Choosing frame also shows the tap hint.
        if(MenuId == R.id.menu_frame) {
            mainSub = edit_mainSub_frame_layout;

            if(EditActivity.globalAccess != null) {
                EditActivity.globalAccess.showTapHere();
            }
        } else if(MenuId == R.id.menu_text) {
            mainSub = edit_mainSub_text;
        } else if(MenuId == R.id.menu_stamp) {
            mainSub = edit_mainSub_stamp;

        }

        mainSub.setVisibility(cmd);
    }

    public void setMainSubMenu(int menuId) {
        View originMenu = null;
        View destMenu = null;

        if(menuId == R.id.menu_frame) {
            destMenu = edit_mainSub_frame_layout;
        } else if(menuId == R.id.menu_text) {
            destMenu = edit_mainSub_text;
        } else if(menuId == R.id.menu_stamp) {
            destMenu = edit_mainSub_stamp;
        }

        // The frame sub-menu is always hidden first. When menuId is the frame id the same view is
        // then made visible again.
        originMenu = edit_mainSub_frame_layout;

        originMenu.setVisibility(View.INVISIBLE);
        destMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Pushes the origin sub-menu out over 250 if it is visible and pushes the destination in. The
     * tap hint hides when leaving frame and shows when entering it. An unknown origin id throws
     * NullPointerException, while an unknown destination id is skipped.
     */
    public void startAnimationMainSubMenu(int originId, int desId) {
        View originMenu = null;
        View desMenu = null;

        if(originId == R.id.menu_frame) {
            originMenu = edit_mainSub_frame_layout;

            if(EditActivity.globalAccess != null) {
                EditActivity.globalAccess.hideTapHere();
            }
        } else if(originId == R.id.menu_text) {
            originMenu = edit_mainSub_text;
        } else if(originId == R.id.menu_stamp) {
            originMenu = edit_mainSub_stamp;
        }

        if(desId == R.id.menu_frame) {
            desMenu = edit_mainSub_frame_layout;

            if(EditActivity.globalAccess != null) {
                EditActivity.globalAccess.showTapHere();
            }
        } else if(desId == R.id.menu_text) {
            desMenu = edit_mainSub_text;
        } else if(desId == R.id.menu_stamp) {
            desMenu = edit_mainSub_stamp;

        }

        if(originMenu.getVisibility() == View.VISIBLE) {
            Animation originAnim = AnimationUtils.loadAnimation(activity, R.anim.mainsub_push_up_out);
            originAnim.setDuration(250);
            final View hideOriginMenuView = originMenu;

            originAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hideOriginMenuView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

            });

            originMenu.startAnimation(originAnim);
        }

        if(desMenu != null) {
            Animation desAnim = AnimationUtils.loadAnimation(activity, R.anim.mainsub_push_up_in);
            desAnim.setDuration(250);
            desMenu.startAnimation(desAnim);
            desMenu.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageIconClick(int type) {

        // Ignored while an animation runs. It saves the outgoing set's page, installs the other
        // adapter and jumps without scrolling to that set's saved page.
        if (Common.isAnimationWorking) return;

        if (type == FREE) {
            isPremiumPage = false;

            premium_page_position = bg_viewPager.getCurrentItem();

            bg_viewPager.setAdapter(free_bg_adapter);
            bg_viewPager.setCurrentItem(free_page_position, false);

            selectedBgPagePosition = free_page_position;

        } else {
            isPremiumPage = true;

            free_page_position = bg_viewPager.getCurrentItem();

            bg_viewPager.setAdapter(premium_bg_adapter);
            bg_viewPager.setCurrentItem(premium_page_position, false);


            selectedBgPagePosition = premium_page_position;
        }

        // The indicator redraws for the new set's current page.
        bg_indicator_adapter.notifyDataSetChanged();

    }

    @Override
    public void onTouchSpoidDown() {

        // Clears the selection in the visible set only and redraws the grid on the current page.
        // The premium flag and the banner are cleared whichever set is shown.
        if(isPremiumPage) {
            premium_item_position = -1;
            ((BackgroundListAdapter)premium_bg_list.get(selectedBgPagePosition).getAdapter()).notifyDataSetChanged();
        } else {
            free_item_position = -1;
            ((BackgroundListAdapter)free_bg_list.get(selectedBgPagePosition).getAdapter()).notifyDataSetChanged();
        }

        isSetPremiumItem = false;

        hideInAppBanner(true);


    }

    /**
     * Clears both selections and redraws the grid at selectedBgPagePosition in both sets. That
     * index must exist in both lists.
     */
    public void resetBGListAdapter() {
        free_item_position = -1;
        premium_item_position = -1;

        ((BackgroundListAdapter) free_bg_list.get(selectedBgPagePosition).getAdapter()).notifyDataSetChanged();
        ((BackgroundListAdapter) premium_bg_list.get(selectedBgPagePosition).getAdapter()).notifyDataSetChanged();
    }
}
