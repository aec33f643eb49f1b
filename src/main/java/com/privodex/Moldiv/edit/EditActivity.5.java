package com.privodex.Moldiv.edit;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.TextLayout;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.deco.text.TextSeekbarSpoidView;
import com.privodex.Moldiv.deco.text.TextSeekbarSpoidView_Indicator;
import com.privodex.Moldiv.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.edit.sub.FontHistoryListener;
import com.privodex.Moldiv.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.gallery.sub.GalleryUtils;
import com.privodex.Moldiv.gallery.sub.PictureInfo;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.LayoutViewControllerCreator;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.main.shop.ShopView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.ImageSet;
import com.privodex.Util.Executor;
import com.privodex.Util.Intent_function;
import com.privodex.Util.OSVersionException;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.others.JBDevice;
import com.privodex.social.ui.JBSocialViewManager;

public class EditActivity extends JBCActivity
        implements SlotManager.SlotManagerDelegate, LayoutViewController.LayoutViewControllerDelegate, SpoidIndicatorDelegate,
        BottomMenuController.BottomMenuControllerDelegate, DecoLayoutDelegate, EditArea, WrapView.WrapViewEventDelegate,
        SaveMenuController.SaveMenuDelegate, TextInfoDelegate, EmptyViewDelegate,
        TextLayout.GetKeyboardHeightDelegate, SubviewController.OnSubButtonClickListener, StampLayout.UpgradeStampDelegate,
        JBSocialViewManager.OnEventListener, JBCAbstractInAppView.OnInAppViewListener, FilterThemeLayout.EventListener,
        ShopView.OnListener {

    public enum DetailEditMode {
        None,
        Filter,
        Rotate
    };

    public enum EditMode {
        Frame,
        Text,
        Stamp,
    };

    public enum TouchBlockArea {
        ALL,
        BottomMenu
    }

    // main page
    public static EditMode current_main_page = EditMode.Frame;

    public static String previousLayoutName = new String("Empty");
    public static SubviewController subviewController = null;
    private boolean isPictureLoadFirst;
    private boolean isCollageFirst;

    private boolean isBackEnabled = false;

    // layout, view, controller
    public LayoutViewController controller = null;
    private RelativeLayout layout_area;

    // bottom menu controller
    private BottomMenuController bottomMenuController = null;
    // deco layout (text, stamp)
    private DecoLayout deco_layout;
    // save menu
    private SaveMenuController saveMenuController = null;
    // text layout font histroy listener save & get
    private FontHistoryListener fontHistoryListener = null;
    // Text Layout Info
    private TextView text_info;
    // spoid Indicator
    private TextSeekbarSpoidView_Indicator spoid_indicator;
    // collage tutorial
    private RelativeLayout collage_tutorial_layout;
    private ImageView collage_tutorial_close;
    private View.OnClickListener collage_tutorial_listener;
    // base layout
    private RelativeLayout edit_activity_base_layout;
    private FilterThemeLayout filterListLayout;

    /////////////////////////////////////////////////////////
    // SPOID INDICATOR

    private void setIndicatorPosition(View v) {
        TextSeekbarSpoidView v_spoid = (TextSeekbarSpoidView) v;

        Rect rt = new Rect();
        v.getGlobalVisibleRect(rt);

        // The indicator is shifted left by 38% of its own width so its pointer sits over the
        // sampled point. For example, with a width of 100, rt.left 50 and spoideX 10, pos_x is 50
        // + 10 - 38 = 22.
        float pos_x = rt.left + v_spoid.spoideX - spoid_indicator.getWidth() * 0.38f;
        float pos_y = rt.top - (spoid_indicator.getHeight() / 2);

        // The clamp is uneven: up to half the indicator width past the left edge, but a full width
        // past the right edge. With width 100 and rt.left 50, the lowest allowed pos_x is 0. Both
        // halvings use integer division.
        if (pos_x < rt.left - (spoid_indicator.getWidth() / 2)) {
            pos_x = rt.left - (spoid_indicator.getWidth() / 2);
        } else if (pos_x > rt.right + spoid_indicator.getWidth()) {
            pos_x = rt.right + spoid_indicator.getWidth();
        }

        // setX and setY only exist from API 11, so older devices position the indicator through
        // RelativeLayout margins instead.
        if (Common.API_VERSION < 11) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) spoid_indicator.getLayoutParams();
            lp.leftMargin = (int) pos_x;
            lp.topMargin = (int) pos_y;
            spoid_indicator.setLayoutParams(lp);
        } else {
            spoid_indicator.setX(pos_x);
            spoid_indicator.setY(pos_y);
        }

        spoid_indicator.setCurrentColor(v_spoid.pixel_cur);
        spoid_indicator.invalidate();

        // Only the background spoid changes the layout background. Other spoid views just move and
        // recolor the indicator.
        if (v.getId() == R.id.bg_spoidview) {
            // The color is passed twice: as a signed decimal, and as a label with the alpha masked
            // off. For example, 0xFF12AB34 becomes "-15553740" and "#12AB34 ", which includes a
            // trailing space.
            controller.changeLayoutBackground(Layout.LayoutBGType.Color, Integer.toString(v_spoid.pixel_cur), -1, String.format("#%06X", (0xFFFFFF & v_spoid.pixel_cur)) + " ");

            controller.refreshBackground();

            subviewController.setAdjustResetButtonEnabled(true);
        }
    }

    private void setIndicatorShownState(boolean shownState) {
        if (shownState) {
            spoid_indicator.setVisibility(View.VISIBLE);
        } else {
            spoid_indicator.setVisibility(View.GONE);
        }
    }

    /////////////////////////////////////////////////////////
    // EDIT MENU INITIALIZE

    private void setLayoutArea() {
        subviewController.initShuffleTapHere(this);

        layout_area = (RelativeLayout) findViewById(R.id.layout_area);
        layout_area.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (bottomMenuController != null) {
                            bottomMenuController.closeFilterApplySubMenu(new Runnable() {
                                @Override
                                public void run() {
                                    filterListLayout.showHideShuffleButton(true);
                                }
                            });
                        }
                        break;
                }
                // Every touch on the layout area is consumed, not just ACTION_UP, so nothing under
                // it receives touches.
                return true;
            }
        });
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout_area.getLayoutParams();
        // The height always comes from the Frame/Main area, whatever mode is current when this
        // runs.
        lp.height = getArea(false, EditMode.Frame, DetailEditMode.None,
                BottomMenuController.BottomMenuMode.Main).height();
        layout_area.setLayoutParams(lp);

        /////////////////////////////////////////////////////////////

        setPreviewBitmapFromGallery();

        ////////////////////////////////////////////////////////////

        // get layout & controller
        controller = LayoutViewControllerCreator.createLayoutView(getApplicationContext(),
                LayoutManager.sharedInstance().getCurrentLayout());
        controller.setDelegate(EditActivity.this);
        controller.setEditArea(EditActivity.this);
        // The view stays invisible until the slot-refresh executor decides whether and how it
        // appears.
        controller.view.setVisibility(View.INVISIBLE);

        // Index 0 puts the wrapView behind the other children already in layout_area.
        layout_area.addView(controller.wrapView, 0);
        RelativeLayout.LayoutParams layoutParameter = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParameter.addRule(RelativeLayout.CENTER_IN_PARENT);
        controller.wrapView.setLayoutParams(layoutParameter);
        controller.refreshBackground();
        controller.refreshViewSize();

        // sub layout
        bottomMenuController.initSubLayout(this, controller);
        bottomMenuController.editSubLayoutBG.setTextInfoListener(this);
        bottomMenuController.editSubLayoutFrame.setTextInfoListener(this);

        if (current_main_page == EditMode.Frame &&
                LayoutManager.sharedInstance().getCurrentLayout().getType() != Layout.LayoutType.Magazine) {
            bottomMenuController.setMainSubMenuVisibility(R.id.menu_frame, View.VISIBLE);
        }

        deco_layout.setController(this, controller);
        DecoLayout.text_layout.setTextInfoListener(this);
        DecoLayout.text_layout.setOnTouchSpoidListener(this);

        fontHistoryListener = new FontHistoryListener(getApplicationContext());
        DecoLayout.text_layout.setSaveFontHistory(fontHistoryListener);
        DecoLayout.text_layout.setGetFontHistory(fontHistoryListener);

        refreshDecoLayout();

        LinearLayout mainMenuLayout = (LinearLayout) findViewById(R.id.main_menu_layout);
        DecoLayout.text_layout.setTextViewHeight(edit_activity_base_layout.getHeight() - mainMenuLayout.getHeight());

        spoid_indicator = (TextSeekbarSpoidView_Indicator) findViewById(R.id.spoid_indicator);
        text_info = (TextView) findViewById(R.id.text_info);
        // collage tutorial
        collage_tutorial_layout = (RelativeLayout) findViewById(R.id.collage_tutorial_layout);
        collage_tutorial_close = (ImageView) findViewById(R.id.collage_tutorial_close);
        collage_tutorial_close.setOnClickListener(collage_tutorial_listener);

        controller.view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so this setup runs once, on the first layout pass
                // only. Touches are blocked here, and nothing in this listener releases them.
                OSVersionException.removeOnGlobalLayoutListener(controller.view, this);
                mainTouchBlock(true, TouchBlockArea.ALL);

                controller.refreshDecoLayoutClipArea();

                final Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();

                if (currentLayout.getType() == Layout.LayoutType.Magazine) {
                    bottomMenuController.refreshLayoutViewScale(false, 0, false);
                }

                // Magazine attachments are swapped only when the layout name changed, compared
                // ignoring case. The same layout keeps its stamps.
                if (!previousLayoutName.equalsIgnoreCase(currentLayout.getName())) {
                    DecoLayout.stamp_layout.removeAllMagazineAttachments();
                    if (currentLayout.getType() == Layout.LayoutType.Magazine) {
                        DecoLayout.stamp_layout.addMagazineAttachments(currentLayout.getMagazineAttachments());
                    }
                }

                // The executor must be registered before refreshView below, so it is in place when
                // the slot refresh finishes.
                controller.setExecutorForSlotRefreshFinish(new Executor() {
                    @Override
                    public void execute() {

                        SlotManager.sharedInstance().allSlotSetOriginalPosition();
                        SlotManager.sharedInstance().setSlotDrawingCache(false);

                        // Both values are read from the same captured layout, so prevLayoutType
                        // always equals currentLayout.getType() here.
                        Layout.LayoutType prevLayoutType = currentLayout.getType();
                        String prevLayoutName = currentLayout.getName();

                        SlotManager.sharedInstance().refreshSlotsWithNewImage();
                        // Collage and Stitch leave slots that have new images visible. Every other
                        // type hides them.
                        if (prevLayoutType == Layout.LayoutType.Collage || prevLayoutType == Layout.LayoutType.Stitch) {
                        } else {
                            SlotManager.sharedInstance().hideSlotsWithNewImage();
                        }

                        subviewController.setShuffleButtonEnabled(LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout() > 0);
                        subviewController.setAdjustResetButtonEnabled(SubviewController.getAdjustResetButtonEnableStatus());

                        if (current_main_page == EditMode.Frame) {
                            // The third argument is false only when this is the first picture
                            // load.
                            subviewController.setShuffleButtonHidden(false, true, isPictureLoadFirst ? false : true);
                            subviewController.setAdjustResetButtonHidden(false, true);
                        }

                        // If the layout is unchanged, it is shown with no appear animation. A
                        // Stitch view is left invisible in this branch too.
                        if (previousLayoutName.equalsIgnoreCase(prevLayoutName)) {

                            if (currentLayout.getType() == Layout.LayoutType.Stitch) {
                            } else {
                                controller.view.setVisibility(View.VISIBLE);
                            }

                            // same layout as before: show without appear animation
                            afterViewAppear(currentLayout);
                        } else {

                            SlotManager.sharedInstance().allSlotZoomReset();

                            if (currentLayout.getType() == Layout.LayoutType.Magazine) {
                                controller.view.setVisibility(View.VISIBLE);
                                controller.willAnimateAppear();

                                // start the appear animation after a short delay
                                Handler handler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {

                                        controller.animateAppear(new Executor() {
                                            @Override
                                            public void execute() {
                                                afterViewAppear(currentLayout);
                                            }
                                        });
                                    }

                                };
                                handler.sendEmptyMessageDelayed(0, 500);
                            } else if (currentLayout.getType() == Layout.LayoutType.Collage || currentLayout.getType() == Layout.LayoutType.Stitch) {
                                if (currentLayout.getType() == Layout.LayoutType.Stitch) {
                                } else {
                                    controller.view.setVisibility(View.VISIBLE);
                                }

                                afterViewAppear(currentLayout);
                            } else {
                                viewScaleAppearAnimation(currentLayout);
                            }
                        }
                    }
                });

                controller.refreshView();
                controller.wrapView.setEventDelegate(EditActivity.this);

                // The extra is checked for first because getExtras() is read only when it exists.
                if (getIntent().hasExtra("ShouldShowNavi")) {
                    if (getIntent().getExtras().getBoolean("ShouldShowNavi") == true) {
                        naviToggle(R.id.menu_frame);
                    }
                }

                // Deco interaction and back navigation are enabled only once this first layout
                // pass has finished.
                DecoLayout.setInteractionEnabled(true);
                isBackEnabled = true;
            }
        });
    }

    /**
     * This only applies on tablets. It closes the stamp shop and the save-size panel, except the
     * one belonging to exceptMenuId.
     */
    private void setOffSubLayoutForTablet(int exceptMenuId) {
        if (!JBDevice.getScreenType().isTablet()) {
            return;
        }
        if (deco_layout.isShownStampShop() && exceptMenuId != R.id.menu_stamp) {
            deco_layout.setOffStampShop();
        }
        if (saveMenuController.isSaveSizeShown() && exceptMenuId != R.id.menu_save) {
            bottomMenuController.toggleBottomMenu(true);
            subviewController.hideBlurImageView(controller);
            saveMenuController.toggleSaveSizeLayout(false);
        }
    }

    // PICTURE LODING & SETTING
    private ImageSet setPreviewBitmapForBG(PictureInfo info) {
        Bitmap bitmap = null;

        bitmap = GalleryUtils.getPreviewFromPath(getApplicationContext(), 800, info);

        // This returns null when the preview cannot be decoded, and no ImageSet is built.
        if (bitmap == null) return null;

        return new ImageSet(info, bitmap, null);
    }

    private void setPreviewBitmapFromCamera(final PictureInfo info) {
        // The work is delayed 500 ms after the camera returns. Touches stay blocked from the start
        // of this runnable until the next layout pass of the base layout.
        edit_activity_base_layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainTouchBlock(true, TouchBlockArea.ALL);

                // get slot number from camera intent
                int snum = Intent_function.slotNumberForCameraIntent;
                // -1 means no slot was chosen, so the count of filled slots is used as the index.
                // For example, with 3 filled slots the picture goes to slot 3.
                if (snum == -1) {
                    // if snum is -1, then set this value to count of current filled image size
                    snum = SlotManager.sharedInstance().countImageFilledSlot();
                }
                // get slot from snum
                final SlotView sv = SlotManager.sharedInstance().getSlot(snum);
                // get image key from slot for remove previous image
                int previous_image_key = sv.getImageKey();
                int scale = Common.getPreviewSize();
                Bitmap preview = GalleryUtils.getPreviewFromPath(getApplicationContext(), scale, info);
                Bitmap thumb = GalleryUtils.getThumbFromPathForFilter(getApplicationContext(), info);
                ImageSet iSet = new ImageSet(info, preview, thumb);
                iSet.makeOld();
                int image_key = ImageManager.sharedInstance().addImage(iSet);

                // A key of 0 means the slot had no image. The new image is added before the old
                // one and its collage deco item are dropped.
                if (previous_image_key != 0) {
                    ImageManager.sharedInstance().removeImage(previous_image_key);
                    if (sv.getCollageSlot() != null) {
                        DecoLayout.deco_list.remove(sv.getCollageSlot());
                        sv.setCollageSlot(null);
                    }
                }

                sv.setImageKey(image_key);

                if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Collage) {
                    controller.addNewSlotToView(snum, new Executor() {
                        @Override
                        public void execute() {
                            sv.refreshImage();
                            controller.refreshView();
                            deco_layout.addDecoItems(controller);
                        }
                    });
                } else if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Stitch) {
                    // snum is reassigned above, so a final copy is needed for the anonymous
                    // Runnable.
                    final int snum_stitch_final = snum;

                    controller.addNewSlotToView(snum, null);
                    controller.refreshView();
                    sv.refreshImage();
                    controller.view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If the new slot is the last filled one, the view scrolls to the end.
                            // Otherwise it scrolls to that slot's negated y. The scroll takes 800
                            // ms and starts 500 ms after layout.
                            if (snum_stitch_final == SlotManager.sharedInstance().countImageFilledSlot() - 1) {
                                controller.view.stitchScrollToLast(800, null);
                            } else {
                                controller.view.stitchScrollTo(-(float) sv.getY(), 800, null);
                            }
                        }
                    }, 500);

                } else {
                    controller.refreshView();
                    sv.refreshImage();
                }

                // Touches are released and the shuffle button is re-evaluated only after the next
                // layout pass, once the new image is laid out.
                edit_activity_base_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        OSVersionException.removeOnGlobalLayoutListener(edit_activity_base_layout, this);
                        if (controller != null)
                            controller.refreshView();

                        mainTouchBlock(false, TouchBlockArea.ALL);
                        subviewController.setShuffleButtonEnabled(LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout() > 0);
                    }
                });
            }
        }, 500);

    }

    private void setPreviewBitmapFromGallery() {
        // A cancelled gallery pick drops the whole selection. cell_list is then empty, so the loop
        // below changes no slot.
        if (GalleryUtils.cancelled) {
            GalleryUtils.cancelled = false;
            GalleryUtils.bucket_list.clear();
            GalleryUtils.picture_list.clear();
            for (int i = 0; i < GalleryUtils.cell_list.size(); i++) {
                GalleryUtils.cell_list.get(i).clear();
            }
            GalleryUtils.cell_list.clear();
            GalleryUtils.selected_folder = -1;
        }
        boolean isPictureLoad = false;

        Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
        if (currentLayout.getType() == Layout.LayoutType.Collage || currentLayout.getType() == Layout.LayoutType.Stitch) {
            // Empty slots are removed before mapping, so gallery cell i lines up with slot i.
            SlotManager.sharedInstance().removeEmptySlots();
        }

        for (int i = 0; i < GalleryUtils.cell_list.size(); i++) {
            SlotView sv = SlotManager.sharedInstance().getSlot(i);
            int previous_image_key = sv.getImageKey();
            int image_key = GalleryUtils.cell_list.get(i).getImageKey();

            // If the slot already holds this exact nonzero image, nothing is reloaded or removed.
            if (previous_image_key == image_key && image_key != 0) {
                continue;
            }

            // The old image is released only when it is being replaced. A cell with key 0 and no
            // picture path therefore clears the slot.
            if (previous_image_key != 0 && previous_image_key != image_key) {
                ImageManager.sharedInstance().removeImage(previous_image_key);
                if (sv.getCollageSlot() != null) {
                    DecoLayout.removeDecoItem(sv.getCollageSlot());
                    sv.setCollageSlot(null);
                }
            }

            // Only a cell with no image key but a picture path is decoded here. Only this case
            // counts as a picture load.
            if (image_key == 0 && GalleryUtils.cell_list.get(i).hasPicturePath()) {
                Bitmap bitmap = GalleryUtils.getPreviewFromPath(getApplicationContext(), i);

                PictureInfo info = GalleryUtils.cell_list.get(i).getPictureInfo();
                Bitmap thumb = GalleryUtils.getThumbFromPathForFilter(getApplicationContext(), info);

                ImageSet iSet = new ImageSet(info, bitmap, thumb);

                image_key = ImageManager.sharedInstance().addImage(iSet);

                isPictureLoad = true;
            }
            // The slot always takes the cell's key, which may be 0.
            sv.setImageKey(image_key);
        }
        // The first-load flag is set only if the preference is still true and at least one picture
        // was decoded in this call.
        if (Common.pref.getBoolean("isPictureLoadFirst", true)) {
            if (isPictureLoad == true) {
                isPictureLoadFirst = true;
            }
        }

        // The shared gallery selection is cleared after use, so a later call does not apply it
        // again.
        GalleryUtils.bucket_list.clear();
        GalleryUtils.picture_list.clear();
        for (int i = 0; i < GalleryUtils.cell_list.size(); i++) {
            GalleryUtils.cell_list.get(i).clear();
        }
        GalleryUtils.cell_list.clear();
        GalleryUtils.selected_folder = -1;

        // Empty slots are removed again because cells with key 0 may have just emptied some.
        if (currentLayout.getType() == Layout.LayoutType.Collage || currentLayout.getType() == Layout.LayoutType.Stitch) {
            SlotManager.sharedInstance().removeEmptySlots();
        }

        if (currentLayout.getType() == Layout.LayoutType.Collage) {
            // isCollageFirst is updated only for Collage layouts. For every other type it keeps
            // its previous value.
            isCollageFirst = Common.pref.getBoolean("isCollageMenuFirst", true);
        }

    }
}
