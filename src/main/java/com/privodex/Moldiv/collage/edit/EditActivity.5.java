package com.privodex.Moldiv.collage.edit;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.collage.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.deco.text.TextSeekbarSpoidView;
import com.privodex.Moldiv.deco.text.TextSeekbarSpoidView_Indicator;
import com.privodex.Moldiv.edit.view.ImageZoomView;
import com.privodex.Moldiv.gallery.sub.GalleryUtils;
import com.privodex.Moldiv.gallery.sub.PictureInfo;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.LayoutViewControllerCreator;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.main.util.UIColor;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.ImageSet;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.edit.manager.SizeLengthManager;
import com.privodex.function.clipping.ClippingManager;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.support.social.SocialViewManager;
import com.privodex.ui.TutorialLayout;
import com.privodex.ui.guide.GuideFilterFavoriteTutorialLayout;
import com.privodex.ui.guide.GuideTutorialLayout;
import com.privodex.util.Executor;
import com.privodex.util.IntentUtil;
import com.privodex.util.OSVersionException;
import com.pelratec.control.app.ControlActivity;
import java.util.HashMap;

/**
 * Collage edit screen; it owns the layout view controller, the bottom and save menus, the deco
 * layout and the spoid indicator, and receives their callbacks through the listed interfaces.
 */
public class EditActivity extends ControlActivity implements
        SlotManager.SlotManagerDelegate,
        LayoutViewController.LayoutViewControllerDelegate,
        SpoidIndicatorDelegate,
        BottomMenuController.BottomMenuControllerDelegate,
        DecoLayoutDelegate,
        EditArea,
        WrapView.WrapViewEventDelegate,
        SaveMenuController.SaveMenuDelegate,
        TextInfoDelegate,
        EmptyViewDelegate,
        SubviewController.OnSubButtonClickListener,
        StampLayout.UpgradeStampDelegate,
        SocialViewManager.OnEventListener,
        FilterThemeLayout.EventListener, SubscriptionLayout.OnSubscriptionEventListener,
        TutorialLayout.OnCloseListener {



    /**
     * Static, so the selected main page stays the same across instances of this activity; it
     * starts at Frame.
     */
    public static EditMode current_main_page = EditMode.Frame;

    /**
     * Name of the last layout shown; the edit screen compares it with the current layout's name,
     * ignoring case, to decide whether to reset zoom, rebuild magazine attachments and play the
     * appear animation.
     */
    public static String previousLayoutName = new String("Empty");

    /**
     * Static and shared; setLayoutArea and setIndicatorPosition use it without a null check, so it
     * must be set before they run.
     */
    public static SubviewController subviewController = null;


    private boolean isBackEnabled = false;

    private boolean isPictureLoadFirst;

    private RelativeLayout edit_activity_base_layout;

    private RelativeLayout layout_area;

    private DecoLayout deco_layout;


    public LayoutViewController controller = null;

    private BottomMenuController bottomMenuController = null;


    private SaveMenuController saveMenuController = null;


    private TextSeekbarSpoidView_Indicator spoid_indicator;

    private TextView text_info;


    private GuideFilterFavoriteTutorialLayout guideFilterFavoriteTutorialLayout;



    
    /**
     * Acts only while the favourite tutorial is still pending; it then hides the tutorial, marks
     * it complete and drops the reference, so later calls do nothing.
     */
    private void removeFavoriteTutorial() {
        if (guideFilterFavoriteTutorialLayout != null) {
            String key = GuideFilterFavoriteTutorialLayout.FILTER_FAVORITE_TUTORIAL_KEY;
            if (GuideTutorialLayout.needsToShowTutorial(key)) {
                guideFilterFavoriteTutorialLayout.showHideLayout(false, false, true);
                GuideTutorialLayout.completeTutorial(key);
                guideFilterFavoriteTutorialLayout = null;
            }
        }
    }

    /**
     * The map keys are the names ClippingManager looks up; image values are resource names, and
     * sizes are dp values converted to pixels.
     */
    private void setClippingOptions() {
        // Color
        ClippingManager.setPointColor(UIColor.UIPointColorType.ORANGE.asColor());
        // Strings
        HashMap<String, String> stringHashMap = new HashMap<String, String>();
        stringHashMap.put("thickness", GlobalResource.getString("general_thickness"));
        stringHashMap.put("reset", GlobalResource.getString("reset"));
        stringHashMap.put("preview_size", String.valueOf(SizeLengthManager.getPreviewMaxImageLength()));
        ClippingManager.setStrings(stringHashMap);

        // Image Names
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // default buttons
        hashMap.put("apply", "sub_edit_ok_off");
        hashMap.put("cancel", "sub_edit_close_off");
        //shape
        hashMap.put("userstamp", "clipping_shape_switch");
        hashMap.put("line", "clipping_line_switch");
        hashMap.put("pin", "clipping_pin");
        hashMap.put("pin_line", "clipping_pin_line");
        hashMap.put("scissor", "clipping_sc");
        hashMap.put("scissor_line", "clipping_sc_line");
        // shape types
        hashMap.put("shape_type_0", "clipping_0_switch");
        hashMap.put("shape_type_1", "clipping_1_switch");
        hashMap.put("shape_type_2", "clipping_2_switch");
        hashMap.put("shape_type_3", "clipping_3_switch");
        hashMap.put("shape_type_4", "clipping_4_switch");
        hashMap.put("shape_type_5", "clipping_5_switch");
        hashMap.put("shape_type_6", "clipping_6_switch");
        hashMap.put("shape_type_7", "clipping_7_switch");
        hashMap.put("shape_type_8", "clipping_8_switch");
        hashMap.put("shape_type_9", "clipping_9_switch");
        hashMap.put("shape_type_10", "clipping_10_switch");
        hashMap.put("shape_type_11", "clipping_11_switch");
        // pattern line
        hashMap.put("solid", "clipping_stroke_switch");
        hashMap.put("dashed", "clipping_dot_switch");
        // zoom controller
        hashMap.put("sub_control", "preview_scale");
        // thickness bar
        hashMap.put("thickness_bar_but", "bar_but_size");
        // crop buttons
        hashMap.put("xscale_off", "crop_button_horizon");
        hashMap.put("yscale_off", "crop_button_vertical");
        ClippingManager.setImageNames(hashMap);

        // Sizes
        Rect rect = this.controller.getViewRect();
        HashMap<String, AGSize> sizeHashMap = new HashMap<String, AGSize>();
        sizeHashMap.put("shape_type", new AGSize(GlobalResource.getPxInt(45f), GlobalResource.getPxInt(45f)));
        sizeHashMap.put("tab_button", new AGSize(GlobalResource.getPxInt(55f), GlobalResource.getPxInt(40f)));
        sizeHashMap.put("bottom_bar_button", new AGSize(GlobalResource.getPxInt(40f), GlobalResource.getPxInt(40f)));
        // Width 0 is passed for both bars; only their heights are set.
        sizeHashMap.put("bottom_bar", new AGSize(GlobalResource.getPxInt(0f), GlobalResource.getPxInt(48f)));
        sizeHashMap.put("function_bar", new AGSize(GlobalResource.getPxInt(0f), GlobalResource.getPxInt(49f)));
        sizeHashMap.put("control_button", new AGSize(GlobalResource.getPxInt(35f), GlobalResource.getPxInt(28f)));
        sizeHashMap.put("image_display_size", new AGSize(rect.width(), rect.height()));
        ClippingManager.setSizes(sizeHashMap);

        // Basic Settings
        HashMap<String, Object> settings = new HashMap<String, Object>();
        settings.put("class_name", EditActivity.class);
        settings.put("image_zoom_view_class_name", ImageZoomView.class);
        settings.put("return_class_name", this.getClass().getName());
        settings.put("bottom_bar_bg", Color.parseColor("#070707"));
        settings.put("background_bg", UIColor.UIPointColorType.ACTION_BACKGROUND.asColor());
        settings.put("control_view_bg", UIColor.UIPointColorType.COLLAGE_ACTION_OVERLAY_BACKGROUND.asColor());
        settings.put("crop_type_view_bg", UIColor.UIPointColorType.COLLAGE_ACTION_OVERLAY_BACKGROUND.asColor());

        ClippingManager.setOptions(settings);
    }

    private void setIndicatorPosition(View v) {

        // Position.

        Rect poolRect = new Rect();
        v.getGlobalVisibleRect(poolRect);

        // The indicator is placed 0.38 of its own width left of the touch point, so left 100,
        // spoideX 50 and width 60 give x = 100 + 50 - 22.8 = 127.2.
        float x = poolRect.left + ((TextSeekbarSpoidView)v).spoideX - spoid_indicator.getWidth() * 0.38f;
        // y puts the indicator's vertical centre on the view's top edge; height / 2 is integer
        // division too.
        float y = poolRect.top - spoid_indicator.getHeight() / 2;

        // x is kept between half an indicator width left of the view and one full indicator width
        // right of it; width / 2 is integer division, so a width of 61 allows 30 px on the left.
        if (x < poolRect.left - spoid_indicator.getWidth() / 2) {
            x = poolRect.left - spoid_indicator.getWidth() / 2;
        } else if (x > poolRect.right + spoid_indicator.getWidth()) {
            x = poolRect.right + spoid_indicator.getWidth();
        }


        // setX and setY exist only from API 11, so older versions move the indicator through its
        // RelativeLayout margins instead.
        if (Common.API_VERSION < 11) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) spoid_indicator.getLayoutParams();
            params.leftMargin = (int) x;
            params.topMargin = (int) y;
            spoid_indicator.setLayoutParams(params);
        } else {
            spoid_indicator.setX(x);
            spoid_indicator.setY(y);
        }


        spoid_indicator.setCurrentColor(((TextSeekbarSpoidView) v).pixel_cur);
        spoid_indicator.invalidate();


        // Only the background spoid view changes the layout; other spoid views just move and
        // recolour the indicator.
        if (v.getId() == R.id.bg_spoidview) {
            this.controller.changeLayoutBackground(
                    Layout.LayoutBGType.Color,
                    Integer.toString(((TextSeekbarSpoidView) v).pixel_cur),
                    -1,
                    String.format("#%06X", 0xFFFFFF & ((TextSeekbarSpoidView) v).pixel_cur) + " ");
            this.controller.refreshBackground();

            subviewController.setAdjustResetButtonEnabled(true);
        }
    }


    private void setIndicatorShownState(boolean isShown) {
        if (isShown) {
            spoid_indicator.setVisibility(View.VISIBLE);
        } else {
            spoid_indicator.setVisibility(View.GONE);
        }
    }



    /**
     * bottomMenuController, deco_layout and subviewController must already be set, because this
     * method uses them without null checks.
     */
    private void setLayoutArea() {

        subviewController.initShuffleTapHere(this);

        layout_area = (RelativeLayout) findViewById(R.id.layout_area);
        layout_area.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    if (bottomMenuController != null) {
                        bottomMenuController.closeFilterApplySubMenu(null);
                    }
                }

                // Returning true consumes every touch on the layout area; only ACTION_UP closes
                // the filter apply submenu.
                return true;
            }
        });
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) layout_area
                .getLayoutParams();
        // The height always comes from the Frame / Main area, whatever the current page.
        rp.height = getArea(false, EditMode.Frame, DetailEditMode.None, BottomMenuController.BottomMenuMode.Main).height();
        layout_area.setLayoutParams(rp);

        setPreviewBitmapFromGallery();
        controller = LayoutViewControllerCreator.createLayoutView(this.getApplicationContext(), LayoutManager.sharedInstance().getCurrentLayout());
        controller.setDelegate(this);
        controller.setEditArea(this);

        // 첫 레이아웃이 끝난 뒤에 표시
        controller.view.setVisibility(View.INVISIBLE);


        // Index 0 puts the wrap view below the other children of the layout area.
        layout_area.addView(controller.wrapView, 0);

        rp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rp.addRule(RelativeLayout.CENTER_IN_PARENT);

        controller.wrapView.setLayoutParams(rp);


        controller.refreshBackground();
        controller.refreshViewSize();

        bottomMenuController.initSubLayout(this, controller);
        bottomMenuController.editSubLayoutBG.setTextInfoListener(this);
        bottomMenuController.editSubLayoutFrame.setTextInfoListener(this);

        if (current_main_page == EditMode.Frame
                && LayoutManager.sharedInstance().getCurrentLayout()
                .getType() != Layout.LayoutType.Magazine) {
            bottomMenuController.setMainSubMenuVisibility(R.id.menu_frame, View.VISIBLE);
        }

        deco_layout.setController(this, controller);
        deco_layout.text_layout.setTextInfoListener(this);
        refreshDecoLayout();



        LinearLayout menuLayout = (LinearLayout) findViewById(R.id.main_menu_layout);
        // The text view gets the base layout height minus the menu bar height, as measured at this
        // call.
        int textHeight = edit_activity_base_layout.getHeight()
                - menuLayout.getHeight();
        deco_layout.text_layout.setTextViewHeight(textHeight);

        spoid_indicator = (TextSeekbarSpoidView_Indicator) findViewById(R.id.spoid_indicator);

        text_info = (TextView) findViewById(R.id.text_info);
        text_info.setShadowLayer(1.5f, 0, 0, Color.argb(204, 0, 0, 0));


        controller.view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // The listener removes itself first, so everything below runs once, on the
                        // first global layout after the controller view is added.
                        OSVersionException
                                .removeOnGlobalLayoutListener(controller.view,
                                        this);


                        // 전체 터치 동작 막음
                        mainTouchBlock(true, TouchBlockArea.ALL);


                        controller.refreshDecoLayoutClipArea();

                        final Layout currentLayout = LayoutManager
                                .sharedInstance().getCurrentLayout();

                        if (currentLayout.getType() == Layout.LayoutType.Magazine) {

                        bottomMenuController
                                .refreshLayoutViewScale(false, 0, false);

                        }

                        // Magazine attachments are cleared and re-added only when the layout name
                        // differs, compared without case, so reopening the same layout keeps the
                        // attachments already on the stamp layout.
                        if (!previousLayoutName
                                .equalsIgnoreCase(currentLayout.getName())) {
                            deco_layout.stamp_layout
                                    .removeAllMagazineAttachments();

                        if (currentLayout.getType() == Layout.LayoutType.Magazine) {

                            deco_layout.stamp_layout
                                    .addMagazineAttachments(currentLayout
                                            .getMagazineAttachments());
                        }
                        }

                        // The executor runs when the slot refresh finishes; visibility and the
                        // appear animation are chosen there, after the slots have their images.
                        controller
                                .setExecutorForSlotRefreshFinish(new Executor() {

                                    @Override
                                    public void execute() {

                                        SlotManager
                                                .sharedInstance()
                                                .allSlotSetOriginalPosition();
                                        SlotManager
                                                .sharedInstance()
                                                .setSlotDrawingCache(false);

                                        final Layout.LayoutType layoutType = currentLayout
                                                .getType();
                                        final String layoutName = currentLayout
                                                .getName();

                                        SlotManager
                                                .sharedInstance()
                                                .refreshSlotsWithNewImage();

                                        // Slots with new images are hidden for every type except
                                        // Collage and Stitch.
                                        if (layoutType != Layout.LayoutType.Collage && layoutType != Layout.LayoutType.Stitch) {
                                            SlotManager
                                                    .sharedInstance()
                                                    .hideSlotsWithNewImage();
                                        }

                                        // Shuffle is enabled only when at least one slot of the
                                        // current layout holds an image.
                                        boolean shuffleMode = LayoutManager
                                                .sharedInstance().countImageFilledSlotFromCurrentLayout() > 0;
                                        subviewController
                                                .setShuffleButtonEnabled(shuffleMode);

                                        subviewController
                                                .setAdjustResetButtonEnabled(SubviewController.getAdjustResetButtonEnableStatus());
                                        if (current_main_page == EditMode.Frame) {
                                            // The third flag is the inverse of isPictureLoadFirst.
                                            subviewController.setShuffleButtonHidden(false, true, !isPictureLoadFirst);
                                        subviewController
                                                .setAdjustResetButtonHidden(
                                                        false, true);
                                        }

                                        // 이전 레이아웃과 다르면 줌을 초기화하고 등장 애니메이션
                                        if (!previousLayoutName
                                                .equalsIgnoreCase(layoutName)) {

                                            SlotManager.sharedInstance()
                                                    .allSlotZoomReset();

                                            // 1. 매거진
                                            if (currentLayout.getType() == Layout.LayoutType.Magazine) {
                                                controller.view.setVisibility(View.VISIBLE);


                                                // 애니메이션 하기 전에 딱 한 번 있어야하는
                                                // 프로세스
                                                controller
                                                        .willAnimateAppear();
                                                // A no-argument Handler posts to the looper of the
                                                // thread creating it; the 500 ms delay separates
                                                // willAnimateAppear from animateAppear, and the
                                                // message content is unused.
                                                Handler mHandler = new Handler() {
                                                    @Override
                                                    public void handleMessage(
                                                            Message msg) {
                                                        controller
                                                                .animateAppear(new Executor() {

                                                                    @Override
                                                                    public void execute() {

                                                                        afterViewAppear(currentLayout);

                                                                    }
                                                                });



                                                    };
                                                };

                                                mHandler.sendEmptyMessageDelayed(
                                                        0, 500);
                                            }

                                            // 2. 콜라쥬, 스티치
                                            else if (currentLayout.getType() == Layout.LayoutType.Collage || currentLayout.getType() == Layout.LayoutType.Stitch) {

                                                // Stitch layouts are not made visible here; only
                                                // Collage switches its view to VISIBLE before
                                                // afterViewAppear.
                                                if (currentLayout.getType() != Layout.LayoutType.Stitch) {
                                                controller.view
                                                        .setVisibility(View.VISIBLE);
                                                }
                                                afterViewAppear(currentLayout);



                                            }

                                            // 3. 그 외 레이아웃
                                            else {
                                                // 레이아웃 스케일 애니메이션

                                                viewScaleAppearAnimation(currentLayout);

                                            }
                                        } else {


                                            // Same rule as the changed-layout branch: Stitch
                                            // layouts stay at their current visibility.
                                            if (currentLayout.getType() != Layout.LayoutType.Stitch) {
                                            controller.view
                                                    .setVisibility(View.VISIBLE);
                                            }

                                            afterViewAppear(currentLayout);

                                        }

                                    }
                                });

                        controller.refreshView();



                        controller.wrapView.setEventDelegate(EditActivity.this);



                        // hasExtra is checked first, so getExtras is read only when the intent
                        // carries the key.
                        if (getIntent().hasExtra("ShouldShowNavi")
                                && getIntent().getExtras().getBoolean("ShouldShowNavi")) {
                            final int MENU_FRAME = R.id.menu_frame;
                            naviToggle(MENU_FRAME);
                        }

                        // Deco interaction and the back key are enabled only at the end of the
                        // first layout pass, so both stay off until the controller view has been
                        // laid out once.
                        DecoLayout.setInteractionEnabled(true);

                        isBackEnabled = true;
                        }
                });
    }

    /**
     * Tablets only: the stamp shop closes unless the stamp menu was chosen, and the save size
     * panel closes unless the save menu was chosen.
     */
    private void setOffSubLayoutForTablet(int resId) {
        if (GlobalFeature.getScreenType().isTablet()) {
            if (deco_layout.isShownStampShop()
                    && resId != R.id.menu_stamp) {
                deco_layout.setOffStampShop();
            }
            if (saveMenuController.isSaveSizeShown() && resId != R.id.menu_save) {
                bottomMenuController.toggleBottomMenu(true);
                subviewController.hideBlurImageView(controller);
                saveMenuController.toggleSaveSizeLayout(false);
            }
        }
    }

    /**
     * The background preview is loaded with an 800 target and no edit image; a failed load returns
     * null.
     */
    private ImageSet setPreviewBitmapForBG(PictureInfo info) {
        int target = 800;
        Bitmap img = GalleryUtils.getPreviewFromPath(getApplicationContext(), target, info);
        if (img == null) return null;
        ImageSet imageSet = new ImageSet(info, img, null);
        return imageSet;
    }


    private void setPreviewBitmapFromCamera(final PictureInfo pictureInfo) {
        // Loading starts 500 ms after this call, and all touches are blocked until the next global
        // layout of the base layout.
        edit_activity_base_layout.postDelayed(new Runnable() {
            @Override
            public void run() {


                // 슬롯 애니메이션 시작에 전체 터치 동작 막음


                mainTouchBlock(true, TouchBlockArea.ALL);

                // A slot number of -1 means none was given; the picture then goes to the slot at
                // the filled-slot count, so with three filled slots it goes to slot 3.
                int snum = IntentUtil.slotNumberForCameraIntent;
                if (snum == -1) {
                    snum = SlotManager.sharedInstance().countImageFilledSlot();
                }

                final int slotNumber = snum;
                final SlotView sv = SlotManager.sharedInstance().getSlot(
                        slotNumber);

                int oldKey = sv.getImageKey();

                int imageViewSize = Common.getPreviewSize();
                Bitmap img = GalleryUtils.getPreviewFromPath(
                        getApplicationContext(), imageViewSize, pictureInfo);

                Bitmap editImg = GalleryUtils.getThumbFromPathForFilter(getApplicationContext(), pictureInfo);

                ImageSet imageSet = new ImageSet(pictureInfo, img, editImg);
                imageSet.makeOld();
                // The new image is registered before the old key is removed, so the slot always
                // has a valid key to switch to.
                int imageKey = ImageManager.sharedInstance().addImage(imageSet);
                // oldKey 가 0이면 현재 slot에 이미지를 업로드 하는 경우 -> remove할 key 없음
                if (oldKey != 0) {
                    ImageManager.sharedInstance().removeImage(oldKey);
                    if (sv.getCollageSlot() != null) {
                        DecoLayout.deco_list.remove(sv.getCollageSlot());
                        sv.setCollageSlot(null);
                    }
                }

                sv.setImageKey(imageKey);

                if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Collage) {
                    // For Collage the image refresh and deco items wait until the new slot has
                    // been added to the view.
                    controller.addNewSlotToView(slotNumber, new Executor() {
                        @Override
                        public void execute() {
                            sv.refreshImage();
                            controller.refreshView();
                            deco_layout.addDecoItems(controller);
                        }
                    });

                } else if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Stitch) {

                    controller.addNewSlotToView(slotNumber, null);
                    controller.refreshView();
                    sv.refreshImage();

                    // The scroll is delayed 500 ms after the slot is added and the view refreshed.
                    controller.view.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // The last filled slot has index count - 1; it scrolls to the end, any
                            // other slot scrolls by the negative of its y position.
                            if (slotNumber == SlotManager.sharedInstance().countImageFilledSlot() - 1) {
                                controller.view.stitchScrollToLast(800, null);
                            } else {
                                controller.view.stitchScrollTo(
                                        -sv.getY(),
                                        800, null);
                            }

                        }
                    }, 500);
                } else {
                    controller.refreshView();
                    sv.refreshImage();
                }

                // 로딩하고 바텀탭 및 상단 버튼 활성화
                edit_activity_base_layout
                        .getViewTreeObserver()
                        .addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {

                                    @Override
                                    public void onGlobalLayout() {
                                        // One-shot listener: touch is unblocked and the shuffle
                                        // state recomputed once, after loading has been laid out.
                                        OSVersionException
                                                .removeOnGlobalLayoutListener(
                                                        edit_activity_base_layout,
                                                        this);
                                        // The controller may be null by the time this layout pass
                                        // runs.
                                        if (controller != null) {
                                            controller.refreshView();
                                        }
                                        mainTouchBlock(false, TouchBlockArea.ALL);

                                        boolean shuffleMode = LayoutManager
                                                .sharedInstance().countImageFilledSlotFromCurrentLayout() > 0;
                                        subviewController
                                                .setShuffleButtonEnabled(shuffleMode);
                                    }
                                });

            }
        }, 500);
    }


    public enum EditMode {
        Frame,
        Text,
        Stamp
    }


    public enum DetailEditMode {
        None,
        Filter,
        Rotate
    }

    /**
     * ALL blocks every touch; BottomMenu names only the bottom menu area.
     */
    public enum TouchBlockArea {
        ALL,
        BottomMenu
    }


}
