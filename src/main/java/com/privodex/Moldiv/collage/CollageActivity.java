/*
 * Drives the collage layout picker, which works in one of two modes. In classic mode it shows a
 * paged set of frame-layout grids with a page indicator. In magazine mode it shows a staggered
 * grid of magazine layouts under a top bar that slides away and back as the list scrolls. onCreate
 * inflates both mode views, has the layout definitions parsed by loadLayoutXML, and then builds
 * the UI in the order init, initTopBarLayout, initInAppView, setFrameMagazineAdapter; the frame
 * grids are sized only after the first global layout pass. Tapping a layout either opens the
 * gallery (when slots must change) or opens the editor directly, then posts to
 * activityChangeHandler, which releases views and finishes this activity. Premium layouts not yet
 * bought raise a subscription banner, and tapping that banner opens a full-screen subscription
 * layout. Page, selection and scroll positions are static, so a later instance of the activity can
 * restore them.
 */
package com.privodex.Moldiv.collage;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.edit.EditActivity;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.gallery.GalleryActivity;
import com.privodex.Moldiv.gallery.sub.GalleryUtils;
import com.privodex.Moldiv.gallery.sub.MemCache;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.main.MainActivity;
import com.privodex.Moldiv.main.sub.FrameListAdapter;
import com.privodex.Moldiv.main.sub.HorizontalIndicatorListAdapter;
import com.privodex.Moldiv.main.sub.HorizontalListView;
import com.privodex.Moldiv.main.sub.MagazineListAdapter;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.Util;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.app.AppThread;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.payment.subscription.banner.SubscriptionBannerLayout;
import com.privodex.util.OSVersionException;
import com.privodex.util.PositionUtil;
import com.privodex.util.ui.StaggeredGridView;
import com.pelratec.GlobalInteraction;
import com.pelratec.control.app.ControlActivity;
import com.pelratec.control.ui.ControlImageButton;
import com.pelratec.control.ui.ControlTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CollageActivity extends ControlActivity implements SubscriptionLayout.OnSubscriptionEventListener {

    private static final String TAG = "CollageActivity";

    private TextView mainInfoText;


    private RelativeLayout mainModeLayout;
    /**
     * Shared across instances; set through changeCurrentMode so that isFirstLoad is raised at the
     * same time.
     */
    public static FunctionMode currentMode = FunctionMode.NONE;


    private RelativeLayout topBarLayout;
    private ControlImageButton topBarBackButton;
    private ControlTextView topBarLabel;
    private ControlImageButton topBarCategoryButton;


    /**
     * Number of GridView pages built by setFramePagerViewSize. With 20 layouts per page,
     * frameItemClick maps the pages onto layout indices 0 to 179.
     */
    public static final int PAGE_COUNT = 9;


    private View frameModeView;
    private View magazineModeView;


    private ViewPager frameViewPager;
    private FramePagerAdapter framePagerAdapter;
    private FrameListAdapter frameListAdapter;

    /**
     * One GridView per pager page. They are built once and then reused: FramePagerAdapter hands
     * these exact views to the ViewPager by index, so the list size is the page count.
     */
    private ArrayList<GridView> frameList = new ArrayList<GridView>();

    private HorizontalListView frameIndicatorList;
    private HorizontalIndicatorListAdapter frameIndicatorAdapter;

    /**
     * Distance the magazine list was scrolled when an item was opened; init copies it into
     * myLastScrollY after layout.
     */
    public static int cachedMagazineScrollY = 0;
    public static int currentFramePagePosition = 0;
    public static int selectedFramePagePosition = 0;
    /**
     * -99 is the "nothing selected" value; resetAllValues puts it back, and itemClickAction
     * replaces it with the clicked cell index.
     */
    public static int selectedFrameItemPosition = -99;
    /**
     * Cell index of a layout waiting on the gallery pick, or -1 when no pick is pending.
     */
    public static int cachedFrameItemPosition = -1;

    public static int selectedMagazineItemPosition = -99;
    /**
     * Magazine index written on click; on a later non-first creation, init copies it into
     * selectedMagazineItemPosition and scrolls the grid to it.
     */
    public static int shuffledMagazineItemPosition = -99;

    /**
     * Read by setMainModeMagazine to re-show the bar; init's restore step clears it when the
     * restored item lies below the title band.
     */
    private static boolean isMagazineTitleOn = false;
    /**
     * Set while a 0.3 top-bar show or hide animation runs; setMagazineTitleAnimation drops new
     * requests until the animation's completion clears it.
     */
    private boolean isMagazineTitleAnimationWorking = false;
    /**
     * Height of the magazine title band in pixels. It is used as the grid's top padding and as the
     * scroll threshold for showing the bar.
     */
    private int magazineTitleSize = 0;

    /**
     * True on the first creation after changeCurrentMode. init lowers it, so later creations
     * restore the magazine scroll position instead of starting at the top.
     */
    public static boolean isFirstLoad = true;

    private StaggeredGridView magazineGridView;
    private MagazineListAdapter magazineAdapter;
    private int myLastScrollY = 0;

    private int verticalPaddingTop;

    /**
     * Volatile because the background parser in loadLayoutXML writes these flags while other
     * threads poll them.
     */
    public static volatile boolean isLayoutLoading = false;
    public static volatile boolean isLayoutLoaded = false;

    private RelativeLayout baseLayout;

    private ImageView emptyView;

    /**
     * Switching mode also forces the next creation to behave as a first load, so an old magazine
     * scroll offset is not reapplied to a different mode.
     */
    public static void changeCurrentMode(FunctionMode newFunctionMode) {
        currentMode = newFunctionMode;
        isFirstLoad = true;
    }


    /**
     * Makes onClear one-shot: the reset and release run only the first time.
     */
    private boolean cleared;

    /**
     * Ignores all input while the subscription layout is inflated full-screen over baseLayout with
     * this activity as its listener. The access-point route is logged and the layout is presented
     * with the route and target key. Input is re-enabled only in the presentation's completion
     * runnable. Closing later goes through onInAppSubscriptionLayoutClosed, which relies on
     * subscriptionLayout being set here.
     */
    private void createAndShowShopView()
    {
        GlobalInteraction.beginIgnoringAllEvents();

        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("accessPoint", getInAppAccessPointKey());
        map.put("targetInAppKey", "moldiv.iap001.frame");


        LayoutInflater inflater = LayoutInflater.from(this.getBaseContext());
        subscriptionLayout = (SubscriptionLayout) inflater.inflate(com.privodex.R.layout.subscription_layout, null);
        subscriptionLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        subscriptionLayout.eventListener = this;
        baseLayout.addView(subscriptionLayout);


        // The same access-point key fills the route, purchase-try and purchase-done parameters, so
        // one event records where the purchase flow was opened from.
        GlobalLog.performSafety(new Runnable()
        {
            @Override
            public void run()
            {
                if(map.get("accessPoint") != null)
                {
                    String accessPoint = map.get("accessPoint");
                    GlobalLog.readyEvent("PremiumSubscription", GlobalLog.getParams("Route", accessPoint, "RoutePurchaseTry", accessPoint, "RoutePurchaseDone", accessPoint));
                }
            }
        });


        subscriptionLayout.presentWithOption(map, new Runnable()
        {
            @Override
            public void run()
            {
                GlobalInteraction.endIgnoringAllEvents();
            }
        });

    }

    /**
     * Turns a cell index inside the current page grid into a global layout index. For example,
     * page 2 cell 5 gives 2 * 20 + 5 = 45. Premium layouts without the frame key only raise the
     * banner and go no further.
     */
    private void frameItemClick(AdapterView<?> finalParent, final int clickPage) {

        // Clicks are ignored while the layout pass in init has not yet cleared the shared
        // animation flag, or while another animation holds it.
        if( Common.isAnimationWorking ) {
            return;
        }

        final int page = frameViewPager.getCurrentItem();
        // each page holds 20 layouts
        final int finalPosition = (page * 20) + clickPage;

        final Layout layout = LayoutManager.sharedInstance().layoutAt(finalPosition);

        if(layout.getCategory() == Layout.LayoutCategory.Premium  && !GlobalPayment.ownedFunctionKey("moldiv.iap001.frame") ) {
            toggleIAPLayout(true);
            return;
        }

        itemClickAction(finalParent, layout, page, clickPage, finalPosition);
    }

    /**
     * Item edge length is one sixth of the shorter side. On phones the indicator height comes off
     * first, and the int subtraction and division happen before widening to float: a 1080 px wide
     * pager with a 60 px indicator gives (1080 - 60) / 6 = 170.
     */
    private float getFrameItemSize() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return Math.min(GlobalFeature.getContentSize().width, GlobalFeature.getContentSize().height) / 6;
        } else {
            return (Math.min(frameViewPager.getWidth(), frameViewPager.getHeight()) - frameIndicatorList.getHeight()) / 6;
        }
    }

    private String getInAppAccessPointKey() {
        if (currentMode == FunctionMode.CLASSIC) {
            return "FramesList";
        } else {
            return "MagazinesList";
        }
    }

    /**
     * Gives 60% of the width left beside the grid, split into four gaps. For example, content 1080
     * and grid 680 give (int)(400 * 0.6f) = 240, and 240 / 4 = 60.
     */
    private int getItemSpacing(int contentWidth) {
        int spacing = (int) ( (float) (GlobalFeature.getContentSize().width - contentWidth) * 0.6f) / 4;
        return spacing;
    }

    /**
     * Draws baseLayout as it currently looks into a new ARGB_8888 bitmap. The layout must already
     * be measured, because createBitmap rejects a zero width or height.
     */
    private Bitmap getTakeScreenShot() {
        View v = baseLayout;
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    /**
     * Square touch box of 44 getPxInt units. On phones it sits at x 0, y 3 to 47; on tablets it is
     * shifted to x 6, y 4.
     */
    private Rect getTopBarBackButtonBounds() {
        if (GlobalFeature.getScreenType().isPhone()) {
            return new Rect(0, GlobalResource.getPxInt(3), GlobalResource.getPxInt(44), GlobalResource.getPxInt(47));
        } else {
            return new Rect(GlobalResource.getPxInt(6), GlobalResource.getPxInt(4), GlobalResource.getPxInt(50), GlobalResource.getPxInt(48));
        }
    }

    private Rect getTopBarBounds() {
        return new Rect(0, 0, GlobalFeature.getContentSize().width, getTopBarHeight());
    }

    /**
     * Mirror of the back-button box, anchored to the right edge of the content width.
     */
    private Rect getTopBarCategoryButtonBounds() {
        if (GlobalFeature.getScreenType().isPhone()) {
            return new Rect(GlobalFeature.getContentSize().width - GlobalResource.getPxInt(44), GlobalResource.getPxInt(3), GlobalFeature.getContentSize().width, GlobalResource.getPxInt(47));
        } else {
            return new Rect(GlobalFeature.getContentSize().width - GlobalResource.getPxInt(50), GlobalResource.getPxInt(4), GlobalFeature.getContentSize().width - GlobalResource.getPxInt(6), GlobalResource.getPxInt(48));
        }
    }

    /**
     * Bar height; setFramePagerViewSize reads the measured bar height, not this value, once layout
     * has run.
     */
    private int getTopBarHeight() {
        if (GlobalFeature.getScreenType().isPhone()) {
            return GlobalResource.getPxInt(49);
        } else {
            return GlobalResource.getPxInt(52);
        }
    }

    /**
     * Label fills the space between the two 44-unit button columns, inset 3 units from the top and
     * bottom of the bar.
     */
    private Rect getTopBarLabelBounds() {
        return new Rect(GlobalResource.getPxInt(44), GlobalResource.getPxInt(3), GlobalFeature.getContentSize().width - GlobalResource.getPxInt(44), getTopBarHeight() - GlobalResource.getPxInt(3));
    }

    /**
     * Title plus the total count for the mode, for example the "all" string followed by " (120)".
     * NONE mode gets an empty title.
     */
    private String getTopBarText() {
        if (currentMode == FunctionMode.CLASSIC) {
            int frameListTotalSize = LayoutManager.sharedInstance().numberOfLayout();
            return GlobalResource.getString("collage_list_all") + " (" + frameListTotalSize + ")";
        } else if (currentMode == FunctionMode.MAGAZINE) {
            int magazineQtyTotal = LayoutManager.sharedInstance().numberOfMagazineLayouts();
            return GlobalResource.getString("magazine") + " (" + magazineQtyTotal + ")";
        }

        return "";
    }

    /**
     * Values in dip; initTopBarLayout applies them with COMPLEX_UNIT_DIP.
     */
    private float getTopBarTextSize() {
        if (GlobalFeature.getScreenType().isPhone()) {
            return 18;
        } else {
            return 21;
        }
    }

    /**
     * The first caller marks loading and starts a background parse of the three layout XML assets,
     * then returns without waiting. A caller arriving while a parse is running polls every 0.01
     * until the flag drops. When everything is already loaded, the poll loop ends at once.
     */
    public static void loadLayoutXML(final Context context) {
        final LayoutManager manager = LayoutManager.sharedInstance();
        if (!isLayoutLoaded && !isLayoutLoading) {
            isLayoutLoading = true;

            AppThread.runAsync(new Runnable() {

                @Override
                public void run() {

                    // The files are parsed in fixed order: base layouts, their variations, then
                    // magazine layouts. The loaded flag flips only after all three are done.
                    manager.parseLayoutXML(context.getApplicationContext(), "xml/" + "layout" + ".xml");
                    manager.parseLayoutVariationXML(context.getApplicationContext(), "xml/" + "layoutVariations" + ".xml");
                    manager.parseMagazineLayoutXML(context.getApplicationContext(), "xml/" + "layoutMagazine" + ".xml");

                    isLayoutLoading = false;
                    isLayoutLoaded = true;
                }
            }, AppThread.Type.NEW);

        } else {
            while (isLayoutLoading)  AppThread.sleepCurrentThreadUnException(0.01f);

        }
    }

    /**
     * Marks the banner hidden even when no banner exists, so back handling and scroll hiding stop
     * trying to hide it.
     */
    private void hideInAppBanner() {
        if (subscriptionBannerLayout != null) {
            subscriptionBannerLayout.hideAnimation();
        }
        inAppBannerHidden = true;
    }

    /**
     * Finds the shared views and wires the pager and magazine grid. It needs frameModeView and
     * magazineModeView already inflated by onCreate, and it must run before initTopBarLayout,
     * which adds the bar to mainModeLayout.
     */
    private void init() {
        baseLayout = (RelativeLayout) findViewById(R.id.main_full_layout);
        baseLayout.setBackgroundColor(Color.parseColor("#2e2e2e"));

        mainInfoText = (TextView) findViewById(R.id.main_info_text);

        frameViewPager = (ViewPager) frameModeView.findViewById(R.id.mainFrameViewPager);
        frameViewPager.addOnPageChangeListener(framePageChangeListener);

        // Column count persisted by setMagazineColumnCount; defaults to 2 when it was never saved.
        int magazineColumnCount = GlobalPreferences.getSharedPreferences(this).getInt("MagazineColumnCount", 2);

        magazineGridView = (StaggeredGridView) magazineModeView.findViewById(R.id.staggered_gridview);
        magazineGridView.setOnScrollListener(magazineScrollListener);
        magazineGridView.setOnItemClickListener(magazineItemClickListener);
        magazineGridView.setClipToPadding(false);
        magazineTitleSize = (int) getResources().getDimension(R.dimen.magazine_title_size);

        // Top padding equal to the title band keeps the first row below the bar. clipToPadding
        // false lets rows scroll up underneath it.
        magazineGridView.setPadding(magazineGridView.getPaddingLeft(), magazineTitleSize, magazineGridView.getPaddingRight(), magazineGridView.getPaddingBottom());

        // Column width is the usable width shared equally. For example, base area 1080 with 20 px
        // side paddings and 2 columns gives (1080 - 40) / 2 = 520.
        int singleSize = (magazineGridView.getBaseArea() - magazineGridView.getPaddingLeft() - magazineGridView.getPaddingRight()) / magazineColumnCount;
        magazineGridView.setColumnWidth(singleSize);
        magazineAdapter = new MagazineListAdapter(getApplicationContext(), singleSize);
        magazineAdapter.setColumnCount(magazineColumnCount);

        if (isFirstLoad) {
            isFirstLoad = false;
        } else {
            if (currentMode == FunctionMode.MAGAZINE) {
                final int finalSingleSize = singleSize;
                // Posted so it runs after onCreate has set the magazine adapter, which the offset
                // lookup and the scroll shift depend on.
                magazineGridView.post(new Runnable() {

                    @Override
                    public void run() {
                        selectedMagazineItemPosition = shuffledMagazineItemPosition;
                        int itemOffset = magazineAdapter.getMagazineOffsetAt(finalSingleSize,
                                selectedMagazineItemPosition);
                        // The offset is taken relative to the title band. For example, an item at
                        // 900 with a 150 title gives 750, which is past 150, so the bar starts
                        // hidden and the grid is shifted up by 750.
                        itemOffset -= magazineTitleSize;
                        if (itemOffset > magazineTitleSize) {
                            isMagazineTitleOn = false;
                            topBarLayout.setVisibility(View.INVISIBLE);
                        }
                        magazineGridView.setChildrenWithOffset(-itemOffset);
                    }

                });

            }
        }

        mainModeLayout = (RelativeLayout) findViewById(R.id.mainModeLayout);
        mainModeLayout.addView(frameModeView);
        mainModeLayout.addView(magazineModeView);

        // Sizing needs the measured bar and pager sizes, which exist only after layout. The
        // listener removes itself so it runs once.
        mainModeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                OSVersionException.removeOnGlobalLayoutListener(mainModeLayout, this);

                setFramePagerViewSize();
                myLastScrollY = cachedMagazineScrollY;

                // Posted after sizing so both views are revealed and the shared animation flag is
                // cleared only once the grids are in place; clicks and back presses are ignored
                // until then.
                frameViewPager.post(new Runnable() {

                    @Override
                    public void run() {

                        frameIndicatorList.setVisibility(View.VISIBLE);
                        frameViewPager.setVisibility(View.VISIBLE);

                        if (currentMode == FunctionMode.MAGAZINE) {
                            setMainModeMagazine();
                        }

                        Common.isAnimationWorking = false;
                    }

                });
            }
        });

        // isFirstLoad has always been cleared by this point in init, so the mode's visibility is
        // applied here.
        setCurrentModeUI();
    }

    /**
     * The banner is built only when neither the premium entitlement nor the frame key is owned. It
     * starts GONE with inAppBannerHidden true, so the first showInAppBanner plays the entrance
     * animation rather than the pop.
     */
    private void initInAppView() {
        inAppBannerHidden = true;

        if (!GlobalPayment.ownedPremium() && !GlobalPayment.ownedFunctionKey("moldiv.iap001.frame")) {
            LayoutInflater inflater = LayoutInflater.from(this.getBaseContext());
            subscriptionBannerLayout = (SubscriptionBannerLayout) inflater.inflate(R.layout.subscription_banner_square, null);

            int width = GlobalResource.getPxInt(203);
            int height = GlobalResource.getPxInt(52);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
            params.addRule( RelativeLayout.CENTER_HORIZONTAL );
            params.bottomMargin = GlobalResource.getPxInt(10);
            subscriptionBannerLayout.setLayoutParams(params);
            subscriptionBannerLayout.setVisibility(View.GONE);

            subscriptionBannerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createAndShowShopView();
                }
            });

            baseLayout.addView(subscriptionBannerLayout);
        }
    }

    /**
     * Positions each child absolutely with setX/setY inside LayoutParams sized from the bounds
     * helpers. The bar is added after both mode views, so it draws over them.
     */
    private void initTopBarLayout() {

        Rect layoutRect = getTopBarBounds();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(layoutRect.width(), layoutRect.height());
        topBarLayout = new RelativeLayout(this);
        topBarLayout.setLayoutParams(params);
        topBarLayout.setX(layoutRect.left);
        topBarLayout.setY(layoutRect.top);

        Rect backButtonRect = getTopBarBackButtonBounds();
        params = new ViewGroup.LayoutParams(backButtonRect.width(), backButtonRect.height());
        topBarBackButton = new ControlImageButton(this);
        topBarBackButton.setLayoutParams(params);
        topBarBackButton.setX(backButtonRect.left);
        topBarBackButton.setY(backButtonRect.top);
        topBarBackButton.setImageResource(R.drawable.top_collage_back);
        topBarBackButton.setOnClickListener(frameTopBarBackButtonClickListener);

        Rect labelRect = getTopBarLabelBounds();
        params = new ViewGroup.LayoutParams(labelRect.width(), labelRect.height());
        topBarLabel = new ControlTextView(this);
        topBarLabel.setText(getTopBarText());
        topBarLabel.setTextColor(Color.WHITE);
        topBarLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTopBarTextSize());
        topBarLabel.setGravity(Gravity.CENTER);
        topBarLabel.setLayoutParams(params);
        topBarLabel.setX(labelRect.left);
        topBarLabel.setY(labelRect.top);

        topBarLayout.addView(topBarBackButton);
        topBarLayout.addView(topBarLabel);

        mainModeLayout.addView(topBarLayout);

        if (currentMode == FunctionMode.MAGAZINE) {
            topBarLayout.setBackgroundResource(R.drawable.magazine_bar_shadow_1);

            // The column toggle exists only for magazine mode on phones. Elsewhere
            // topBarCategoryButton stays null, which toggleTitleColumnButton cannot handle; the
            // only other caller, setMagazineColumnCount, is reached from this button's own touch
            // listener.
            if (GlobalFeature.getScreenType().isPhone()) {
                Rect buttonRect = getTopBarCategoryButtonBounds();


                params = new ViewGroup.LayoutParams(backButtonRect.width(), backButtonRect.height());
                topBarCategoryButton = new ControlImageButton(this);
                topBarCategoryButton.setLayoutParams(params);
                topBarCategoryButton.setX(buttonRect.left);
                topBarCategoryButton.setY(buttonRect.top);
                topBarCategoryButton.setImageResource(R.drawable.magazine_2view_off);
                topBarCategoryButton.setOnTouchListener(magazineTitleColumnTouchListener);
                int magazineColumnCount = GlobalPreferences.getSharedPreferences(this).getInt("MagazineColumnCount", 2);
                toggleTitleColumnButton(magazineColumnCount);

                topBarLayout.addView(topBarCategoryButton);
            }
        }
    }

    /**
     * Slots must change when no layout is being edited or the clicked layout is of a different
     * type. Collage and Stitch layouts in that case go through the gallery to pick photos; every
     * other case selects the layout and opens the editor directly. Both paths redraw the page grid
     * and post to activityChangeHandler, which finishes this activity after the click returns.
     */
    private void itemClickAction(final AdapterView<?> finalParent, final Layout clickTempl, int page, final int clickPage, final int finalPosition) {
        Layout.LayoutType clickType = clickTempl.getType();
        Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();

        boolean shouldSlotChange = false;

        if( currentLayout == null || currentLayout.getType() != clickType ) {
            shouldSlotChange = true;
        }

        // Reusing a Stitch layout keeps the current slots, so the editor is told not to scroll the
        // stitch.
        if( !shouldSlotChange && currentLayout.getType() == Layout.LayoutType.Stitch ) {
            EditActivity.shouldStitchScroll = false;
        }




        if(  (clickType == Layout.LayoutType.Collage || clickType == Layout.LayoutType.Stitch) && shouldSlotChange ) {
            // Recorded before the permission flow so the grid can mark the cell whose gallery pick
            // is pending.
            cachedFrameItemPosition = clickPage;
            Runnable actionTask = new Runnable() {
                @Override
                public void run() {

                    LayoutManager.sharedInstance().setCachedLayoutNumber(finalPosition);


                    Intent i = new Intent(getApplicationContext(), GalleryActivity.class);
                    i.putExtra("ReturnActivity", CollageActivity.class.getName());
                    i.putExtra("ApplyActivity", EditActivity.class.getName());
                    i.putExtra("SelectedSlot", -1);
                    startActivity(i);

                    overridePendingTransition(R.anim.push_up_in, R.anim.hold_activity);

                    FrameListAdapter adapter = (FrameListAdapter) finalParent.getAdapter();
                    adapter.notifyDataSetChanged();

                    activityChangeHandler.sendEmptyMessage(0);



                }
            };
            // The gallery launch, cached layout number, grid redraw and finish message all run
            // only when the read-image permission flow runs the task.
            GlobalControl.performCheckPermissionsFlow(GlobalControl.getPermissionsForReadImage(), actionTask);

        } else {
            // Direct path: it clears any pending gallery marker and records the cell and page so
            // the grid can highlight the selection.
            cachedFrameItemPosition = -1;
            selectedFrameItemPosition = clickPage;
            selectedFramePagePosition = currentFramePagePosition;

            LayoutManager.sharedInstance().selectLayout(finalPosition);

            Intent intent = new Intent(getApplicationContext(), EditActivity.class);
            intent.putExtra("ShouldShowNavi", true);
            intent.putExtra("CollageActivity", true);
            startActivity(intent);

            overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);

            FrameListAdapter adapter = (FrameListAdapter) finalParent.getAdapter();
            adapter.notifyDataSetChanged();

            activityChangeHandler.sendEmptyMessage(0);
        }
    }

    /**
     * position is already a magazine index, mapped from the list position by
     * magazineItemClickListener. The scroll value and the shuffled position are saved so a later
     * creation can scroll back to this item.
     */
    private void magazineItemClick(int position) {
        if( Common.isAnimationWorking ) {
            return;
        }

        Layout templ = LayoutManager.sharedInstance().magazineLayoutOfNumber(position);

        if(templ.getCategory() == Layout.LayoutCategory.Premium && !GlobalPayment.ownedFunctionKey("moldiv.iap001.frame")  ) {
            toggleIAPLayout(true);
            return;
        }

        cachedFrameItemPosition = -1;
        cachedMagazineScrollY = myLastScrollY;
        selectedMagazineItemPosition = position;
        shuffledMagazineItemPosition = position;
        LayoutManager.sharedInstance().selectMagazineLayout(position);

        magazineAdapter.notifyDataSetChanged();

        Intent intent = new Intent(getApplicationContext(), EditActivity.class);
        intent.putExtra("ShouldShowNavi", true);
        intent.putExtra("CollageActivity", true);
        startActivity(intent);

        overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
        activityChangeHandler.sendEmptyMessage(0);
    }

    /**
     * When a layout is in progress, a bold discard prompt is shown, and only its OK action tears
     * down and returns to the main screen. Otherwise the activity leaves at once. The start extra
     * tells the main screen which mode to reopen.
     */
    private void onDoFinishActivity()
    {
        if (currentMode == FunctionMode.MAGAZINE)
        {
            GlobalLog.performSafety(new Runnable()
            {
                @Override
                public void run()
                {
                    GlobalLog.logEvent("Magazine", GlobalLog.getParam("Navigation", "Back"));
                }
            });
        }

        if (LayoutManager.sharedInstance().getCurrentLayout() != null)
        {
            String msgKor = GlobalResource.getString("discard_message");
            SpannableStringBuilder msg = new SpannableStringBuilder(msgKor);
            StyleSpan bss = new StyleSpan(Typeface.BOLD);
            msg.setSpan(bss, 0, msgKor.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            GlobalControl.showDialog(null, msg, GlobalResource.getString("ok"), GlobalResource.getString("cancel"), new Runnable()
            {
                @Override
                public void run()
                {
                    // Only the confirm path detaches and releases the magazine adapter and clears
                    // decorations before onClear.
                    if (magazineGridView != null)
                    {
                        magazineGridView.setAdapter(null);
                    }

                    if (magazineAdapter != null)
                    {
                        magazineAdapter.release();
                    }

                    DecoLayout.cleanAllDecoItems(CollageActivity.this);
                    CollageFeature.activityClear(CollageActivity.this);

                    onClear();
                    Intent intent = new Intent(CollageActivity.this, MainActivity.class);
                    intent.putExtra("start", (currentMode == FunctionMode.MAGAZINE ? "magazine" : "collage"));
                    startActivity(intent);

                    finish();
                    overridePendingTransition(GlobalResource.getId("anim", "control_activity_left_in"), GlobalResource.getId("anim", "control_activity_right_out"));
                }
            }, null);
        }
        else
        {
            CollageFeature.activityClear(CollageActivity.this);
            onClear();
            Intent intent = new Intent(CollageActivity.this, MainActivity.class);
            intent.putExtra("start", (currentMode == FunctionMode.MAGAZINE ? "magazine" : "collage"));
            startActivity(intent);

            finish();
            overridePendingTransition(GlobalResource.getId("anim", "control_activity_left_in"), GlobalResource.getId("anim", "control_activity_right_out"));
        }
    }

    /**
     * y is the distance scrolled down from the top, and moves of 3 px or less are ignored. Within
     * the title band the bar is asked to show. Scrolling up by more than 3 only hides the banner,
     * while scrolling down by more than 3 hides both the bar and the banner. For example, with
     * last 400: y 396 does nothing, y 390 hides the banner, and y 410 hides the bar.
     */
    private void refreshMagazineScroll(int y) {
        if (currentMode == FunctionMode.MAGAZINE) {
            if (magazineGridView.isShown() && !Common.isAnimationWorking) {
                if (y <= magazineTitleSize) {
                    setToggleMagazineModeLayout(true, true);
                    myLastScrollY = y;
                } else if (y < myLastScrollY - 3) {
                    setToggleMagazineModeLayout(false, true);
                    myLastScrollY = y;
                } else if (y > myLastScrollY + 3) {
                    setToggleMagazineModeLayout(false, false);
                    myLastScrollY = y;
                }
            }
        }
    }

    /**
     * Covers the screen with a screenshot first, while the views are still attached to their
     * adapters, so the last frame stays visible while bitmaps are recycled and every adapter is
     * detached.
     */
    private void release() {
        ImageView memTempImage = new ImageView(this);
        memTempImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        memTempImage.setImageBitmap(getTakeScreenShot());
        baseLayout.addView(memTempImage);

        MemCache.memCache.recycleAll();

        frameViewPager.removeOnPageChangeListener(framePageChangeListener);
        frameViewPager.setAdapter(null);

        frameIndicatorList.setAdapter(null);
        frameIndicatorAdapter = null;

        magazineGridView.setAdapter(null);
        magazineAdapter = null;

        for (int i = 0; i < frameList.size(); i++) {
            if (frameList.get(i).getAdapter() != null) {
                ((FrameListAdapter) frameList.get(i).getAdapter()).clearStateList();
            }
            frameList.get(i).setAdapter(null);
        }
    }

    /**
     * Refreshes the indicator and the selected page's grid so the highlights redraw. This needs
     * the grids already built, since it indexes frameList by selectedFramePagePosition. reset also
     * clears paging, the pending pick and the scroll memory; the selection values are always reset
     * to -99.
     */
    private void resetAllValues(boolean reset) {
        this.refreshIndicator();

        ((FrameListAdapter) frameList.get(selectedFramePagePosition).getAdapter()).notifyDataSetChanged();

        if (reset) {
            currentFramePagePosition = 0;
            cachedFrameItemPosition = -1;
            cachedMagazineScrollY = 0;
            selectedFramePagePosition = 0;
        }

        selectedFrameItemPosition = -99;

        selectedMagazineItemPosition = -99;
        shuffledMagazineItemPosition = -99;

    }

    private void setCurrentModeUI() {
        if (!isFirstLoad) {
            if (currentMode == FunctionMode.CLASSIC) {
                frameViewPager.setVisibility(View.VISIBLE);
                magazineModeView.setVisibility(View.INVISIBLE);

            } else {
                frameViewPager.setVisibility(View.INVISIBLE);
                magazineModeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * onCreate passes false and leaves pager sizing to the global layout listener, because the bar
     * and pager are not measured yet.
     */
    private void setFrameMagazineAdapter(boolean isNotOnCreate) {
        if (isNotOnCreate) {
            setFramePagerViewSize();
        }

        magazineGridView.setAdapter(magazineAdapter);
    }

    /**
     * Lays out a 4-column, 5-row page grid under the top bar. For example, with content 1080x1920,
     * a 147 bar and a 60 indicator: item 170, gridWidth 680, spacing 60, gridHeight 850 + 60 * 5 =
     * 1150, side padding (int)(400 * 0.2) = 80, bottom padding (1920 - 147 - 1150) / 3 = 207.
     */
    private void setFramePagerViewSize() {
        this.verticalPaddingTop = topBarLayout.getHeight();

        float frameItemSize = getFrameItemSize();

        int spCount = 4;
        int gridWidth = (int) (spCount * frameItemSize);

        int spacing = getItemSpacing(gridWidth);

        int gridHeight_int = (int) (5 * frameItemSize);
        int gridHeight = gridHeight_int + (spacing * (spCount + 1));

        int sidePadding = (int) ((GlobalFeature.getContentSize().width - gridWidth) * 0.2f);

        int bottomPadding = (GlobalFeature.getContentSize().height - this.verticalPaddingTop - gridHeight) / 3;



        // The first call builds the PAGE_COUNT grids and the pager adapter; later calls, such as a
        // tablet configuration change, only resize the grids that already exist.
        if (frameList == null || !frameList.isEmpty()) {
            for (int i = 0; i < frameList.size(); i++) {
                GridView grid = frameList.get(i);
                grid.setNumColumns(spCount);
                grid.setPadding(sidePadding, bottomPadding, sidePadding, bottomPadding);

                ((FrameListAdapter) grid.getAdapter()).setItemSize((int) frameItemSize, spacing);
                ((FrameListAdapter) grid.getAdapter()).notifyDataSetChanged();
            }

        } else {
            for (int i = 0; i < PAGE_COUNT; i++) {
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(gridWidth, gridHeight);
                GridView grid = new GridView(getApplicationContext());
                grid.setLayoutParams(layoutParams);
                grid.setNumColumns(spCount);
                grid.setPadding(sidePadding, bottomPadding, sidePadding, bottomPadding);
                grid.setSelector(android.R.color.transparent);
                grid.setCacheColorHint(0);
                grid.setVerticalScrollBarEnabled(false);
                grid.setHorizontalScrollBarEnabled(false);
                grid.setGravity(Gravity.CENTER);


                frameListAdapter = new FrameListAdapter(this, i);
                frameListAdapter.setItemSize((int) frameItemSize, spacing);

                grid.setAdapter(frameListAdapter);
                grid.setOnItemClickListener(frameItemClickListener);
                frameList.add(grid);
            }

            framePagerAdapter = new FramePagerAdapter();
            frameViewPager.setAdapter(framePagerAdapter);
        }

        // The pager fills the height below the bar and is translated down by the bar height,
        // because it is laid out from the top.
        frameViewPager.setCurrentItem(currentFramePagePosition, false);
        frameViewPager.getLayoutParams().height = GlobalFeature.getContentSize().height - this.verticalPaddingTop;
        frameViewPager.setTranslationY(this.verticalPaddingTop);

        frameIndicatorList.resizeWidthWrapContent();

        // The indicator is two thirds of the bar height and centred on the bottom padding line.
        // For example, (int)(147 * 0.66) = 97, so y = 1920 - 207 - 48 = 1665.
        int int_indicatorListHeight = (int) (this.verticalPaddingTop * 0.66f);
        float indicatorStartY = GlobalFeature.getContentSize().height - bottomPadding - (int_indicatorListHeight / 2);

        frameIndicatorList.getLayoutParams().height = int_indicatorListHeight;
        frameIndicatorList.setY(indicatorStartY);
    }

    /**
     * Updates the icon, adapter and grid, then saves the count with a synchronous commit so init
     * and the toggle read the new value.
     */
    private void setMagazineColumnCount(int newColumnCount) {

        toggleTitleColumnButton(newColumnCount);
        magazineAdapter.changeColumnCount(newColumnCount);
        magazineGridView.setColumnCount(newColumnCount);
        magazineGridView.requestLayout();

        SharedPreferences.Editor e = GlobalPreferences.getSharedPreferences(this).edit();
        e.putInt("MagazineColumnCount", newColumnCount);
        e.commit();
    }

    /**
     * A request that arrives while a bar animation runs is dropped, not queued. Show starts at
     * alpha 0 and slides down from one bar height above. Hide slides up and fades out, and the bar
     * becomes INVISIBLE only when the animation ends. The isShown checks skip requests that are
     * already satisfied.
     */
    private void setMagazineTitleAnimation(boolean isShow) {
        if (!isMagazineTitleAnimationWorking) {
            if (isShow) {
                if (!topBarLayout.isShown()) {
                    topBarLayout.setAlpha(0f);
                    topBarLayout.setVisibility(View.VISIBLE);
                    isMagazineTitleAnimationWorking = true;

                    GlobalAnimator.animateView(topBarLayout, 0.3f, new GlobalAnimator.AnimatorCallback() {

                        @Override
                        public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                            holders.add(GlobalAnimator.getAlphaHolder(1f));
                            holders.add(GlobalAnimator.getTranslationYHolder(-topBarLayout.getHeight(), 0f));
                        }
                    }, new Runnable() {

                        @Override
                        public void run() {
                            isMagazineTitleAnimationWorking = false;
                        }
                    });
                }
            } else {
                if (topBarLayout.isShown()) {
                    isMagazineTitleAnimationWorking = true;

                    GlobalAnimator.animateView(topBarLayout, 0.3f, new GlobalAnimator.AnimatorCallback() {

                        @Override
                        public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                            holders.add(GlobalAnimator.getAlphaHolder(0f));
                            holders.add(GlobalAnimator.getTranslationYHolder(0f, -topBarLayout.getHeight()));
                        }
                    }, new Runnable() {

                        @Override
                        public void run() {
                            topBarLayout.setVisibility(View.INVISIBLE);
                            isMagazineTitleAnimationWorking = false;
                        }
                    });
                }
            }
        }
    }

    /**
     * Applies the magazine mode after layout: re-shows the bar if it was on and rebinds the grid
     * items.
     */
    private void setMainModeMagazine() {
        currentMode = FunctionMode.MAGAZINE;

        if (isMagazineTitleOn) {
            topBarLayout.setVisibility(View.VISIBLE);
        }

        magazineAdapter.notifyDataSetChanged();


    }

    /**
     * In the show case, myLastScrollY still holds the previous value, because
     * refreshMagazineScroll updates it after this call; the bar appears only when that previous
     * position was within the title band. Hiding the bar happens only when isAnimate is false, and
     * every hide request also hides a visible banner.
     */
    private void setToggleMagazineModeLayout(boolean isShowTopBar, boolean isAnimate) {
        if (isShowTopBar) {
            if (myLastScrollY <= magazineTitleSize) {
                setMagazineTitleAnimation(true);
            }
        } else {
            if (!isAnimate) {
                setMagazineTitleAnimation(false);
            }

            if (!inAppBannerHidden) {
                toggleIAPLayout(false);
            }
        }
    }

    /**
     * A hidden banner plays its entrance animation, while one already showing only pops. Either
     * way it is marked visible afterwards.
     */
    private void showInAppBanner() {
        if (subscriptionBannerLayout != null) {
            subscriptionBannerLayout.setVisibility(View.VISIBLE);

            if (inAppBannerHidden) {
                subscriptionBannerLayout.showAnimation();
            } else {
                subscriptionBannerLayout.animatePopWithCompletion(null);
            }
        }
        inAppBannerHidden = false;
    }

    private void toggleIAPLayout(boolean isOn) {
        if (isOn) {
            showInAppBanner();
        } else {
            hideInAppBanner();
        }
    }

    /**
     * The icon offers the other layout: two columns show the 3-view icon, and any other count
     * shows the 2-view icon.
     */
    private void toggleTitleColumnButton(int columnCount) {
        if (columnCount == 2) {
            topBarCategoryButton.setImageResource(R.drawable.magazine_3view_off);

        } else {
            topBarCategoryButton.setImageResource(R.drawable.magazine_2view_off);

        }
    }

    /**
     * The subscription layout's own back button closes it the same way the system back key does.
     */
    @Override
    public void onBackButtonClicked() {
        onInAppSubscriptionLayoutClosed();
    }

    /**
     * Runs the full reset and view release at most once per instance, whichever exit path calls it
     * first.
     */
    protected void onClear() {
        if (cleared == false) {
            resetAllValues(true);
            release();
            cleared = true;
        }
    }

    /**
     * Phones are locked to portrait in onCreate, so only tablets re-size the grids here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (GlobalFeature.getScreenType().isTablet()) {
            setFramePagerViewSize();
            magazineGridView.requestLayout();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Thumbnail captions are set once per creation in upper case for use elsewhere through
        // Common.
        Common.collageThumbText = GlobalResource.getString("collage_free_style").toUpperCase();
        Common.stitchThumbText = GlobalResource.getString("collage_stitch").toUpperCase();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (GlobalFeature.getScreenType().isTablet()) {
            setContentView(R.layout.main_activity_tablet);

        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.main_activity);
        }

        emptyView = (ImageView) findViewById(R.id.empty_view);
        emptyView.setOnTouchListener(Util.none_listener);

        LayoutInflater inflater = LayoutInflater.from(this);
        if (GlobalFeature.getScreenType().isTablet()) {
            frameModeView = inflater.inflate(R.layout.main_mode_frame_layout_tablet, null);
            magazineModeView = inflater.inflate(R.layout.main_mode_magazine_layout_tablet, null);

        } else {
            frameModeView = inflater.inflate(R.layout.main_mode_frame_layout, null);
            magazineModeView = inflater.inflate(R.layout.main_mode_magazine_layout, null);

        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        magazineModeView.setLayoutParams(params);
        magazineModeView.setOnTouchListener(Util.none_listener);

        frameIndicatorList = (HorizontalListView) frameModeView.findViewById(R.id.main_indicator_list);
        frameIndicatorList.setOnTouchListener(indicatorTouchListener);
        frameIndicatorAdapter = new HorizontalIndicatorListAdapter(this);
        frameIndicatorList.setAdapter(frameIndicatorAdapter);
        frameIndicatorList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                OSVersionException.removeOnGlobalLayoutListener(frameIndicatorList, this);


            }

        });

        // After a cancelled gallery pick, the shared gallery lists are emptied and the folder
        // selection reset to -1, so the next gallery visit starts from scratch.
        if (GalleryUtils.cancelled) {
            GalleryUtils.cancelled = false;
            GalleryUtils.bucket_list.clear();
            GalleryUtils.picture_list.clear();
            for (int i = 0; i < GalleryUtils.cell_list.size(); ++i)
                GalleryUtils.cell_list.get(i).clear();
            GalleryUtils.cell_list.clear();
            GalleryUtils.selected_folder = -1;
        }


        // Layout definitions are requested before init, because the top bar title and the grids
        // read their counts from LayoutManager.
        loadLayoutXML(this);

        SlotManager.sharedInstance().setContext(getApplicationContext());
        init();

        initTopBarLayout();
        initInAppView();

        // Only attaches the magazine adapter; the frame grids are built later by the global layout
        // listener in init.
        setFrameMagazineAdapter(false);

        if (currentMode == FunctionMode.CLASSIC) {
            frameViewPager.setVisibility(View.VISIBLE);
            frameIndicatorList.setVisibility(View.VISIBLE);
            magazineModeView.setVisibility(View.INVISIBLE);

        } else {
            frameModeView.setVisibility(View.INVISIBLE);
            magazineModeView.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Always consumes back. The priority order is: ignore it during an animation, close the
     * subscription layout, hide the banner, and otherwise go through the exit flow.
     */
    @Override
    protected boolean onDoBackPressed() {
        if( Common.isAnimationWorking ) {
            return true;
        }

        if (subscriptionLayout != null && subscriptionLayout.isShown()) {
            onInAppSubscriptionLayoutClosed();
            return true;
        }

        if (!inAppBannerHidden) {
            toggleIAPLayout(false);
            return true;
        }

        onDoFinishActivity();
        return true;
    }

    /**
     * Expects subscriptionLayout to be present. Input is ignored during the dismiss animation, and
     * the layout is destroyed, removed and dropped only in the completion callback.
     */
    public void onInAppSubscriptionLayoutClosed() {
        GlobalInteraction.beginIgnoringAllEvents();
        subscriptionLayout.dismiss(new Runnable() {
            public void run() {
                subscriptionLayout.destroy();
                baseLayout.removeView(subscriptionLayout);

                subscriptionLayout = null;
                GlobalInteraction.endIgnoringAllEvents();
            }
        });
    }

    /**
     * Owning either the full unlock or the frame key removes the banner for good, and the visible
     * list is redrawn so premium locks update.
     */
    @Override
    public void onPurchaseSuccess() {
        if (GlobalPayment.ownedFunctionKey("moldiv.iap004.full") || GlobalPayment.ownedFunctionKey("moldiv.iap001.frame")) {
            if(subscriptionBannerLayout != null && subscriptionBannerLayout.getParent() != null && subscriptionBannerLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) subscriptionBannerLayout.getParent()).removeView(subscriptionBannerLayout) ;
                subscriptionBannerLayout = null;
            }

            if(currentMode == FunctionMode.CLASSIC) {
                for (int i = 0; i < frameList.size(); i++) {
                    ((FrameListAdapter) frameList.get(i).getAdapter()).notifyDataSetChanged();
                }
            } else if(currentMode == FunctionMode.MAGAZINE) {
                magazineAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Asks the indicator to redraw so its highlight follows currentFramePagePosition.
     */
    public void refreshIndicator() {
        if (frameIndicatorList != null) {
            ((HorizontalIndicatorListAdapter) frameIndicatorList.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Cancels any fade in progress and shows the info text at full opacity. Below API 11 the alpha
     * goes into the text colour, because view alpha is not available there.
     */
    public void setFadeInText() {
        if (fadeOutTextHandler.hasMessages(0)) {
            fadeOutTextHandler.removeMessages(0);
        }

        removeAlpha = 255;

        if(Common.API_VERSION < 11) {
            mainInfoText.setTextColor(Color.argb(255, 255, 255, 255));
        }else{
            mainInfoText.setAlpha(1f);
        }
        mainInfoText.invalidate();
        mainInfoText.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the fade after delay milliseconds; a newer call replaces a pending one.
     */
    public void setFadeOutText(int delay) {
        if (fadeOutTextHandler.hasMessages(0)) {
            fadeOutTextHandler.removeMessages(0);
        }

        fadeOutTextHandler.sendEmptyMessageDelayed(0, delay);
    }

    private View.OnClickListener frameTopBarBackButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onDoFinishActivity();
        }
    };

    /**
     * position is the cell index inside the tapped page's grid; frameItemClick adds the page
     * offset.
     */
    private AdapterView.OnItemClickListener frameItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            frameItemClick(parent, position);
        }
    };

    private AdapterView.OnItemClickListener magazineItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if( Common.isAnimationWorking ) {
                return;
            }

            if (currentMode == FunctionMode.MAGAZINE) {
                // The adapter fills empty children and then maps the list position to a magazine
                // index, since the staggered order differs from magazine numbering.
                magazineAdapter.addFakeItemsToEmptyChild();
                position = magazineAdapter.getMagazineIndexByListPosition(position);
                magazineItemClick(position);
            }
        }
    };

    /**
     * Behaves like a button: dims to 0.7 while the finger is over it and switches between 2 and 3
     * columns on release inside. Raw Y has the cutout and window insets taken off so it matches
     * the window-relative rect. All events are consumed.
     */
    private View.OnTouchListener magazineTitleColumnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (GlobalFeature.getScreenType().isTablet()) {
                return false;
            }

            AGRectF imageRect = new AGRectF(PositionUtil.getRectFInWindow(v));
            int currentX = (int) event.getRawX();
            int currentY = (int) (event.getRawY() - GlobalFeature.getCutoutInsetTop() - GlobalFeature.getWindowInsetTop());

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:

                    if (imageRect.contains(currentX, currentY)) {
                        v.setAlpha(0.7f);

                    } else {
                        v.setAlpha(1.0f);
                    }

                    break;
                case MotionEvent.ACTION_UP:

                    v.setAlpha(1.0f);

                    if (imageRect.contains(currentX, currentY)) {
                        GlobalLog.performSafety(new Runnable() {

                            @Override
                            public void run() {
                                GlobalLog.logEvent("Magazine", GlobalLog.getParam("Navigation", "SortingOption"));
                            }

                        });

                        int columnCount = GlobalPreferences.getSharedPreferences(CollageActivity.this).getInt("MagazineColumnCount", 2);
                        if (columnCount == 2) {
                            setMagazineColumnCount(3);
                        } else {
                            setMagazineColumnCount(2);
                        }
                    }

                    break;

                default:
                    break;
            }

            return true;
        }
    };

    /**
     * Maps the touch x to a page, shifted by one cell width and clamped at 0. For example, with 40
     * px cells, x 130 gives 90 and page 2, while x 30 gives -10, clamped to page 0. Pressing also
     * hides the banner, and dragging keeps following pages.
     */
    private View.OnTouchListener indicatorTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float single_width = frameIndicatorList.single_size;

            float maxRight = v.getRight();
            float currentX = event.getX() - single_width;

            if (currentX > maxRight) {
                currentX = maxRight;
            } else if (currentX < 0) {
                currentX = 0;
            }

            int clickPage = (int) (currentX / single_width);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    toggleIAPLayout(false);

                    frameViewPager.setCurrentItem(clickPage);
                    break;
                case MotionEvent.ACTION_MOVE:

                    frameViewPager.setCurrentItem(clickPage);

                    break;

                case MotionEvent.ACTION_UP:
                    break;

            }
            return true;
        }
    };

    private ViewPager.OnPageChangeListener framePageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Compares against the old page before updating it. Moving from 3 to 4 flashes the premium
        // label; moving back from 4 to 3 flashes the basic label and hides the banner. While the
        // animation flag is set, the stored page is left as it was.
        @Override
        public void onPageSelected(int position) {
            if( Common.isAnimationWorking ) {
                return;
            }

            if (position == 4 && currentFramePagePosition == 3) {
                mainInfoText.setText(CollageActivity.this.getString(R.string.collage_premium));

                setFadeInText();
                setFadeOutText(700);

            } else if (position == 3 && currentFramePagePosition == 4) {
                mainInfoText.setText(GlobalResource.getString("collage_basic"));
                mainInfoText.setVisibility(View.VISIBLE);

                setFadeInText();
                setFadeOutText(700);
                toggleIAPLayout(false);

            }
            currentFramePagePosition = position;
            refreshIndicator();
        }
    };

    /**
     * Scroll positions are tracked only while the finger drags. Fling movement is ignored until
     * the list goes idle, which runs one final refresh. The distance to the top is negated so that
     * scrolling down gives a growing positive y.
     */
    private AbsListView.OnScrollListener magazineScrollListener = new AbsListView.OnScrollListener() {
        private boolean isInTouch = false;

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            if (isInTouch) {
                refreshMagazineScroll(-magazineGridView.getDistanceToTop());
            }
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if( Common.isAnimationWorking ) {
                return;
            }

            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                isInTouch = true;
            } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                refreshMagazineScroll(-magazineGridView.getDistanceToTop());
                isInTouch = false;
            }
        }
    };

    /**
     * Serves the prebuilt grids in frameList directly, matched by identity in isViewFromObject. It
     * returns null from saveState, so no page state is kept by the pager.
     */
    public class FramePagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(frameList.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return frameList.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(frameList.get(position));

            return frameList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    public enum FunctionMode {
        CLASSIC, MAGAZINE, NONE;

        /**
         * Maps "frame" and "magazine" to their modes and anything else to NONE; a null string
         * throws from equals.
         */
        public static FunctionMode fromString(String string) {
            if (string.equals("frame")) {
                return CLASSIC;
            } else if (string.equals("magazine")) {
                return MAGAZINE;
            } else {
                return NONE;
            }
        }

        /**
         * Inverse of fromString: CLASSIC is named "frame", and NONE gives "none", which fromString
         * also maps back to NONE.
         */
        public String asString() {
            if (this == CLASSIC) {
                return "frame";

            } else if (this == MAGAZINE) {
                return "magazine";

            } else {
                return "none";
            }
        }
    }

    /**
     * Bound to the looper of the thread that builds the activity. Messages are sent right after
     * the next activity starts, so the release and finish run after the click handling returns.
     */
    private Handler activityChangeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "activity change handler");
            release();
            System.gc();
            finish();
        }

    };


    /**
     * Current info text alpha, from 255 down to 0, shared by the fade handlers.
     */
    private int removeAlpha = 255;

    /**
     * Each message lowers the alpha by 10 and posts another at once, so the fade is paced by the
     * message loop. From 255 it takes 26 steps (the last goes from 5 to -5, clamped to 0), and the
     * next message then hides the text.
     */
    private final Handler fadeOutTextHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (removeAlpha > 0) {
                removeAlpha -= 10;
                if (removeAlpha < 0) {
                    removeAlpha = 0;
                }

                if(Common.API_VERSION < 11) {
                    mainInfoText.setTextColor(Color.argb(removeAlpha, 255, 255, 255));
                }else{
                    mainInfoText.setAlpha((float)removeAlpha / 255f);
                }
                mainInfoText.invalidate();
                fadeOutTextHandler.sendEmptyMessage(0);
            } else {
                mainInfoText.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Set true by initInAppView before any banner is shown; showInAppBanner and hideInAppBanner
     * keep it in step with the banner.
     */
    private boolean inAppBannerHidden = false;
    private SubscriptionLayout subscriptionLayout;
    private SubscriptionBannerLayout subscriptionBannerLayout;
}
