package com.privodex.Moldiv.collage.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.collage.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.sticker.stamp.StampControlView;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.deco.ui.DecoControlView;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.Util;
import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppThread;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.payment.subscription.banner.SubscriptionBannerLayout;
import com.privodex.support.social.SocialViewManager;
import com.privodex.ui.TutorialLayout;
import com.privodex.ui.guide.GuideFilterFavoriteTutorialLayout;
import com.privodex.util.Executor;
import com.privodex.util.IntentUtil;
import com.pelratec.control.app.ControlActivity;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EditActivity extends ControlActivity implements
        SlotManager.SlotManagerDelegate,
        LayoutViewController.LayoutViewControllerDelegate,
        SpoidIndicatorDelegate,
        BottomMenuController.BottomMenuControllerDelegate,
        SubscriptionLayout.OnSubscriptionEventListener,

        DecoLayoutDelegate,
        EditArea,
        WrapView.WrapViewEventDelegate,
        StampLayout.UpgradeStampDelegate,
        SubviewController.OnSubButtonClickListener,

        TextInfoDelegate,
        EmptyViewDelegate,
        SaveMenuController.SaveMenuDelegate,
        SocialViewManager.OnEventListener,
        FilterThemeLayout.EventListener,
        TutorialLayout.OnCloseListener {

    /**
     * Which detail editor is open on the selected slot. None also picks the darker background in
     * refreshBackgroundColor.
     */
    public enum DetailEditMode {
        None,
        Filter,
        Rotate
    }

    /**
     * Scope of a touch block: the whole screen or only the bottom menu.
     */
    public enum TouchBlockArea {
        ALL,
        BottomMenu
    }

    private SubscriptionBannerLayout subscriptionBannerLayout;

    /**
     * Static, so the single subview controller is shared outside this activity.
     */
    public static SubviewController subviewController = null;
    private RelativeLayout topNavigationLayout;
    private Animator topNavigationLayoutFadeOut;
    private RelativeLayout edit_activity_base_layout;
    private RelativeLayout layout_area;
    public LayoutViewController controller = null;
    private BottomMenuController bottomMenuController = null;
    private SaveMenuController saveMenuController = null;
    private DetailEditMode currentDetailEditMode = DetailEditMode.None;
    private DecoLayout deco_layout;
    private IntentUtil intent_util;
    protected Toast toast;

    private FilterThemeLayout filterListLayout;
    private RelativeLayout filterListWrapperLayout;


    private TimerTask timerTask;
    private Timer timer;

    private boolean inAppBannerHidden;


    private void doAdjustmentReset(Executor completion) {
        Layout layout = null;
        if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine) {
            int resetNumber = LayoutManager.sharedInstance().getResetTargetLayoutNumber();
            if (resetNumber == -1) {
                LayoutManager.sharedInstance().getCurrentMagazineLayoutNumber();
            }
            layout = LayoutManager.sharedInstance().selectMagazineLayout(resetNumber, false);
        } else {
            int resetNumber = LayoutManager.sharedInstance().getResetTargetLayoutNumber();
            if (resetNumber == -1) {
                // The reset target is -1 when none is set; the current layout is then used, passed
                // as an index one below its number (layout number 3 selects index 2).
                resetNumber = LayoutManager.sharedInstance().getCurrentLayout().getNumber() - 1;
            }
            layout = LayoutManager.sharedInstance().selectLayout(resetNumber, false);
        }

        // Slot position, filter and rotation are all reset before the layout change is animated.
        SlotManager.sharedInstance().allSlotReturnToOriginalPosition();

        SlotManager.sharedInstance().allSlotFilterReset();
        SlotManager.sharedInstance().allSlotRotateReset();

        changeLayoutWithAnimation(layout, false, false, false, layout.getType() == Layout.LayoutType.Magazine, completion);

        bottomMenuController.resetBGListAdapter();
        // When the in-app banner is up, the shuffle touch block is lifted and the main bottom menu
        // is brought back as the banner hides.
        if (subviewController.isInAppBannerShown()) {
            subviewController.setShuffleTouchBlockOn(false);
            subviewController.hideInAppBanner();
            subviewController.setMainBottomMenuHidden(false, true);
        }

        // After a reset the shuffle count starts over and the reset button is disabled.
        subviewController.resetShuffleCount();
        subviewController.setAdjustResetButtonEnabled(false);
    }


    private int getToastOffsetY() {
        Rect currentRect = getCurrentArea(false);

        if (this.currentDetailEditMode == DetailEditMode.Filter) {
            if (filterListLayout.seekBarLayout != null && filterListLayout.seekBarLayout.isShown()) {
                Rect seekBarRect = new Rect();
                filterListLayout.seekBarLayout.getGlobalVisibleRect(seekBarRect);

                currentRect.bottom -= seekBarRect.height();
            }
        }

        // Offset from the bottom of the content to the bottom of the edit area, plus a 14 px gap.
        // With content height 1920 and area bottom 1500 this gives 434; a visible 120 px seek bar
        // makes it 554, so the toast sits above the bar.
        int result = (GlobalFeature.getContentSize().height - currentRect.bottom) + 14;
        if (subscriptionBannerLayout != null && subscriptionBannerLayout.isShown()) {
            // The banner adds 64 dp so the toast clears it as well.
            result += GlobalResource.getPxInt(64f);
        }

        return result;
    }

    /**
     * A stamp counts as premium when its categoryNumber is 4 or higher. Stamps with an empty
     * categoryNumber are skipped.
     */
    private boolean hasPremiumSticker() {
        for (DecoControlView decoControlView : DecoLayout.deco_list) {
            if (decoControlView instanceof StampControlView) {
                StampControlView stampControlView = (StampControlView) decoControlView;
                String categoryNumberValue = stampControlView.stampInfo.getString("categoryNumber");
                if (!categoryNumberValue.equalsIgnoreCase("")) {
                    if (Integer.valueOf(categoryNumberValue) >= 4) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Both paths end with the banner gone and marked as not shown. The animated path fades alpha
     * to 0 over 0.3 s and changes that state only when the fade finishes.
     */
    private void hideInAppBanner(boolean animation) {
        if(animation) {
            ImageView image_view = findViewById(R.id.filter_compare);
            GlobalAnimator.animateViews(
                    0.3f, new GlobalAnimator.AnimatorsCallback() {
                        @Override
                        public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> view_value_list, List<Animator> open_animator_list) {
                            view_value_list.add(GlobalAnimator.getVVH(subscriptionBannerLayout,
                                    GlobalAnimator.getAlphaHolder(0.0f)));

                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            inAppBannerHidden = true;
                            subscriptionBannerLayout.setVisibility(View.GONE);
                            subscriptionBannerLayout.setShown(false);
                        }
                    });
        } else {
            ImageView image_view = findViewById(R.id.filter_compare);
            // The immediate path also puts the compare button back to its resting position.
            image_view.setTranslationY(0);
            inAppBannerHidden = true;
            subscriptionBannerLayout.setVisibility(View.GONE);
            subscriptionBannerLayout.setShown(false);
        }
    }


    private GuideFilterFavoriteTutorialLayout guideFilterFavoriteTutorialLayout;

    /**
     * The tutorial fills the base layout through constraints to all four parent edges, with
     * guidelines 218 dp from the start and 111 dp from the end. It is added hidden.
     */
    private void initFilterFavoriteTutorialLayout() {
        guideFilterFavoriteTutorialLayout = new GuideFilterFavoriteTutorialLayout(getBaseContext());

        ConstraintLayout.LayoutParams params = new Constraints.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);

        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;

        guideFilterFavoriteTutorialLayout.setLayoutParams(params);
        guideFilterFavoriteTutorialLayout.setVerticalGuidelineBegin(GlobalResource.getPxInt(218f));
        guideFilterFavoriteTutorialLayout.setHorizontalGuidelineEnd(GlobalResource.getPxInt(111f));

        edit_activity_base_layout.addView(guideFilterFavoriteTutorialLayout);

        if (guideFilterFavoriteTutorialLayout != null) {
            showHideFavoriteTutorial(false, false, false);
        }
    }

    /**
     * The banner is created only when the effect key is not owned. Otherwise
     * subscriptionBannerLayout stays null, which is why callers check it before use.
     */
    private void initInAppView() {
        inAppBannerHidden = true;

        if (GlobalPayment.ownedFunctionKey("moldiv.iap002.effect") == false) {
            subscriptionBannerLayout = (SubscriptionBannerLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.subscription_banner_square, null);
            // The banner is 203 x 52 dp, centred 100 dp above the bottom of the layout area, and
            // stays hidden until shown.
            RelativeLayout.LayoutParams bannerParam = new RelativeLayout.LayoutParams(GlobalResource.getPxInt(203f), GlobalResource.getPxInt(52f));
            bannerParam.bottomMargin = GlobalResource.getPxInt(100f);
            bannerParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bannerParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            subscriptionBannerLayout.setLayoutParams(bannerParam);
            subscriptionBannerLayout.setVisibility(View.GONE);

            subscriptionBannerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutManager layoutManager = LayoutManager.sharedInstance();
                    if(layoutManager != null) {
                        Layout currentLayout = layoutManager.getCurrentLayout();
                        String route = "";
                        // The purchase route names the screen the user came from: filters when the
                        // filter list is showing, stickers otherwise, each split into magazine and
                        // collage.
                        if (filterListLayout.isShown()){
                            // 필터
                            route = (currentLayout.getType() == Layout.LayoutType.Magazine) ? "MagazineFilters" : "CollageFilters";
                        } else {
                            // 데코
                            route = (currentLayout.getType() == Layout.LayoutType.Magazine) ? "MagazineStickers" : "CollageStickers";
                        }
                        createAndShowSubscriptionLayout(route, "moldiv.iap002.effect");
                    }
                }
            });
            layout_area.addView(subscriptionBannerLayout);
        }
    }


    private void layoutAreaSetting() {
        if (GlobalFeature.getScreenType().isTablet()) {
            refreshLoadProgressBarSize();
        } else {
            Rect currentArea = getCurrentArea(false);
            // On phones the load progress bar spans 75% of the edit area width (750 px for a 1000
            // px area) and sits 10 dp above the area's centre.
            RelativeLayout.LayoutParams progressParam = new RelativeLayout.LayoutParams((int)(currentArea.width() * 0.75f), ConstraintLayout.LayoutParams.WRAP_CONTENT);
            progressParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            subviewController.setLoadProgressParam(progressParam);
            subviewController.setLoadProgressTranslationY(currentArea.centerY() - Util.changeDipToPixels(getApplicationContext(), 10));
        }

        bottomMenuController = new BottomMenuController(this);
        bottomMenuController.setDelegate(this);
        bottomMenuController.setEditArea(this);
        bottomMenuController.setTextInfoListener(this);

        // Returning from the save screen reopens the bottom menu.
        if (getIntent().hasExtra("SaveActivity") && getIntent().getExtras().getBoolean("SaveActivity") == true) {
            bottomMenuController.toggleBottomMenu(true);
        }

        deco_layout = new DecoLayout(this.getApplicationContext());
        deco_layout.setDelegate(this);
        deco_layout.setStampUpgradeDelegate(this);

        refreshBottomSubMenu();
        // The rest of the setup is posted to run later. A failure in setLayoutArea is only logged,
        // so the filter list, save menu and banner are still created.
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    setLayoutArea();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                filterListLayout = new FilterThemeLayout(EditActivity.this, EditActivity.this);

                AGSize themeLayoutSize = filterListLayout.getThemeLayoutSize();
                RelativeLayout.LayoutParams filterParam = new RelativeLayout.LayoutParams(
                        themeLayoutSize.width, themeLayoutSize.height);
                filterParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                filterParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                filterListLayout.setLayoutParams(filterParam);

                LinearLayout.LayoutParams filterListWrapperLayoutParam =
                        new LinearLayout.LayoutParams(themeLayoutSize.width, themeLayoutSize.height);

                filterListWrapperLayout = findViewById(R.id.filter_list_view);
                filterListWrapperLayout.setLayoutParams(filterListWrapperLayoutParam);
                filterListWrapperLayout.addView(filterListLayout);

                // Save menu

                saveMenuController = new SaveMenuController(EditActivity.this,
                        controller);
                saveMenuController.setDelegate(EditActivity.this);

                // Coming back from the save screen keeps the current view; otherwise the empty
                // view is switched off.
                if (!getIntent().hasExtra("SaveActivity") || !getIntent().getBooleanExtra("SaveActivity", false)) {
                    setToggleEmptyView(false, 0, null);
                }
                initInAppView();
            }
        }, 0.001f);
    }

    /**
     * The title comes from the menu id. The deco menu animation is skipped for Stitch layouts, and
     * for the edit menu it runs only on Collage layouts.
     */
    private void naviToggle(int id) {
        Layout.LayoutType layoutType = LayoutManager.sharedInstance().getCurrentLayout().getType();
        String name = "";
        if (id == R.id.menu_text) {
            name = GlobalResource.getString("collage_magazine_text");
            if (layoutType != Layout.LayoutType.Stitch) {
                deco_layout.changeMenuAnimation(100);
            }
        } else if (id == R.id.menu_stamp) {
            name = GlobalResource.getString("collage_magazine_sticker");
            if (layoutType != Layout.LayoutType.Stitch) {
                deco_layout.changeMenuAnimation(200);
            }
        } else {
            name = GlobalResource.getString("collage_magazine_edit");
            if (layoutType == Layout.LayoutType.Collage) {
                deco_layout.changeMenuAnimation(300);
            }
        }

        // A running fade-out and a pending timer are cancelled first, so every toggle restarts the
        // full hold-then-fade cycle instead of letting an earlier one remove the new title.
        if (topNavigationLayoutFadeOut != null) {
            topNavigationLayoutFadeOut.cancel();
            topNavigationLayoutFadeOut = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        Runnable fadeOutRunnable = new Runnable() {
            @Override
            public void run() {

                // The bar stays fully visible for 500 ms. The Timer fires on its own thread, so
                // the fade is posted to the main thread, runs 400 ms, and then removes the bar and
                // clears the field so the next toggle builds a new one.
                timer = new Timer();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        AppThread.runAsyncOnMain(new Runnable() {
                            @Override
                            public void run() {
                                topNavigationLayoutFadeOut = GlobalAnimator.getObjectAnimator(topNavigationLayout,
                                        new PropertyValuesHolder[]{GlobalAnimator.getAlphaHolder(0.0f)});
                                topNavigationLayoutFadeOut.setDuration(400);
                                topNavigationLayoutFadeOut.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        edit_activity_base_layout.removeView(topNavigationLayout);
                                        topNavigationLayout = null;
                                    }
                                });
                                topNavigationLayoutFadeOut.start();

                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                            }
                        });
                    }
                };
                timer.schedule(timerTask, 500);
            }
        };

        // A new bar fades in over 400 ms and schedules its fade-out only when that ends, unless a
        // timer was already started in the meantime.
        if (topNavigationLayout == null) {
            RelativeLayout.LayoutParams topNavigationLayoutParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    GlobalResource.getPxInt(30f));

            topNavigationLayout = new RelativeLayout(this);
            topNavigationLayout.setLayoutParams(topNavigationLayoutParam);
            topNavigationLayout.setBackgroundColor(Color.argb(125, 0, 0, 0));
            topNavigationLayout.setAlpha(0f);
            edit_activity_base_layout.addView(topNavigationLayout);

            Animator naviAniStart = GlobalAnimator.getObjectAnimator(topNavigationLayout,
                    new PropertyValuesHolder[]{GlobalAnimator.getAlphaHolder(1.0f)});
            naviAniStart.setDuration(400);
            naviAniStart.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (timer == null) {
                        fadeOutRunnable.run();
                    }
                }
            });
            naviAniStart.start();
        } else {
            // A bar that still exists is reused: its old title is cleared and it is made fully
            // opaque before the fade-out schedule restarts.
            topNavigationLayout.removeAllViews();
            topNavigationLayout.setAlpha(1f);

            fadeOutRunnable.run();
        }

        RelativeLayout.LayoutParams textViewParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        textViewParam.addRule(RelativeLayout.CENTER_IN_PARENT);

        TextView textView = new TextView(this);
        textView.setLayoutParams(textViewParam);
        textView.setShadowLayer(0.5f, 2.0f, 2.0f, Color.parseColor("#404040"));
        textView.setTextColor(Color.WHITE);
        textView.setText(name);
        topNavigationLayout.addView(textView);
    }

    /**
     * All touches stay blocked until the selected slot has zoomed back out. The slot's saved
     * filter and offset/zoom are restored first so the zoom-out shows the original image.
     */
    private void onFilterCancel() {
        mainTouchBlock(true, TouchBlockArea.ALL);

        SlotView currentSlot = SlotManager.sharedInstance().getCurrentSelectedSlot();
        currentSlot.restoreFilterState();
        currentSlot.restoreOffsetAndZoom();
        currentSlot.invalidate();

        currentDetailEditMode = DetailEditMode.None;

        refreshBackgroundColor(DetailEditMode.None, true);

        zoomOutSelectedSlot(true, new Executor() {
            @Override
            public void execute() {
                mainTouchBlock(false, TouchBlockArea.ALL);
            }
        });

        // The filter list is released only after the bottom menu has switched back to Main. A
        // banner still showing is then hidden without animation.
        bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Main, new Runnable() {
            @Override
            public void run() {

                filterListLayout.release();

                if (subscriptionBannerLayout != null && inAppBannerHidden == false) {
                    subscriptionBannerLayout.setVisibility(View.GONE);
                    subscriptionBannerLayout.setShown(false);
                    inAppBannerHidden = true;
                }
            }
        });
    }

    /**
     * The slot number is kept in a static field so the camera result can be matched to its slot.
     * The camera is launched 100 ms later with request code 1004002; without a camera intent only
     * a toast appears.
     */
    private void onGrantedCameraPermission(int slotNumber) {
        if (!Util.CheckSDCardState()) {
            showDialog(Common.DialogIndex.SDCard);
            return;
        }

        IntentUtil.slotNumberForCameraIntent = slotNumber;

        Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                Intent intent = intent_util.getCameraIntent();//get intent information first
                if(intent != null)//if device has camera and it is problemless
                {
                    startActivityForResult(intent, 1004002);//call camera intent
                }
                else
                {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            getString(R.string.and_main_camera_hasnocamera),//if device does not have camera, make toast messege for it
                            Toast.LENGTH_SHORT
                    );
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        };
        handler.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * Same sequence as cancelling a filter, but it restores the saved rotation and has no list to
     * release.
     */
    private void onRotateCancel() {
        mainTouchBlock(true, TouchBlockArea.ALL);
        SlotView currentSlot = SlotManager.sharedInstance().getCurrentSelectedSlot();
        currentSlot.restoreRotateState();
        currentSlot.restoreOffsetAndZoom();
        currentSlot.invalidate();

        currentDetailEditMode = DetailEditMode.None;
        refreshBackgroundColor(DetailEditMode.None, true);

        zoomOutSelectedSlot(true, new Executor() {
            @Override
            public void execute() {
                mainTouchBlock(false, TouchBlockArea.ALL);
            }
        });
        bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Main);
    }

    /**
     * Leaving a detail mode (None) fades from #242424 to #121212; entering one fades the other
     * way, over 300 ms. Without animation the target colour is set directly.
     */
    private void refreshBackgroundColor(DetailEditMode currentDetailEditMode, boolean animated) {
        String fromColor = "#121212";
        String toColor = "#242424";
        if (currentDetailEditMode == DetailEditMode.None) {
            toColor = "#121212";
            fromColor = "#242424";
        }

        if (animated) {
            ObjectAnimator colorAnimation = ObjectAnimator.ofObject(edit_activity_base_layout, "backgroundColor", new ArgbEvaluator(), Color.parseColor(fromColor), Color.parseColor(toColor));
            colorAnimation.setDuration(300);
            colorAnimation.start();
        } else {
            edit_activity_base_layout.setBackgroundColor(Color.parseColor(toColor));
        }
    }
}
