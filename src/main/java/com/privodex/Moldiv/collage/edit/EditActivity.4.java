package com.privodex.Moldiv.collage.edit;

import android.animation.Animator;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.collage.edit.sub.PhotoBGCropUIController;
import com.privodex.Moldiv.collage.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.deco.ui.CollageControlView;
import com.privodex.Moldiv.deco.ui.DecoParentLayout;
import com.privodex.Moldiv.layout.BaseViewStitch;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.PopupMenu;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.Util;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.support.social.SocialViewManager;
import com.privodex.ui.TutorialLayout;
import com.privodex.util.OSVersionException;
import com.privodex.util.animation.ViewAlphaAnimation;
import com.pelratec.control.app.ControlActivity;
import java.util.List;

/**
 * This activity hosts collage editing and acts as the delegate for the slot, layout, menu, deco,
 * social, filter theme, subscription and tutorial components.
 */
public class EditActivity extends ControlActivity
        implements SlotManager.SlotManagerDelegate,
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
        FilterThemeLayout.EventListener,
        SubscriptionLayout.OnSubscriptionEventListener,
        TutorialLayout.OnCloseListener {
    // System
    private boolean isBackEnabled = false;
    // ID
    private int currentSubMenuID = R.id.menu_frame;
    private boolean isFilterCompareOn;
    /**
     * Counts calls to refreshZoomedSlotPosition that were not caused by an orientation change. It
     * is reset to 0 when it reaches 2 and before each orientation rebuild.
     */
    private int refreshZoomedSlotPositionCounter;

    // Mode
    public static enum EditMode {
        Frame,
        Text,
        Stamp
    }
    /**
     * This field is static, so it is shared by every instance of the activity and outlives any one
     * of them.
     */
    public static EditMode current_main_page = EditMode.Frame;
    public static enum DetailEditMode {
        None,
        Filter,
        Rotate
    }

    // Utilities
    public static SubviewController subviewController = null;
    public LayoutViewController controller = null;
    private BottomMenuController bottomMenuController = null;
    private SaveMenuController saveMenuController = null;

    // Layout information
    private RelativeLayout layout_area;
    private DecoLayout deco_layout;
    private TextView text_info;
    private PhotoBGCropUIController photoBGCropUIController;

    public enum TouchBlockArea {
        ALL,
        BottomMenu
    }

    private void refreshBottomSubMenu() {
        int targetSubMenuID = 0;

        if (current_main_page == EditMode.Frame) {
            targetSubMenuID = R.id.menu_frame;
        } else if (current_main_page == EditMode.Text) {
            targetSubMenuID = R.id.menu_text;
        } else if (current_main_page == EditMode.Stamp) {
            targetSubMenuID = R.id.menu_stamp;
        }

        // If the selected menu already matches the page, nothing changes, including the selection
        // flags.
        if (currentSubMenuID == targetSubMenuID) {
            return;
        }

        EditMode targetEditMode = EditMode.Frame;

        if (targetSubMenuID == R.id.menu_frame) {
            targetEditMode = EditMode.Frame;
        } else if (targetSubMenuID == R.id.menu_text) {
            targetEditMode = EditMode.Text;
        } else if (targetSubMenuID == R.id.menu_stamp) {
            targetEditMode = EditMode.Stamp;
        }

        // The old button is deselected before the new one is selected, so only one menu button is
        // marked at a time.
        findViewById(currentSubMenuID).setSelected(false);
        findViewById(targetSubMenuID).setSelected(true);

        bottomMenuController.setMainSubMenu(targetSubMenuID);

        currentSubMenuID = targetSubMenuID;
        current_main_page = targetEditMode;
    }

    private void refreshDecoLayout() {
        int targetSubMenuID = 0;

        if (current_main_page == EditMode.Frame) {
            targetSubMenuID = R.id.menu_frame;
        } else if (current_main_page == EditMode.Text) {
            targetSubMenuID = R.id.menu_text;
        } else if (current_main_page == EditMode.Stamp) {
            targetSubMenuID = R.id.menu_stamp;
        }

        // Frame mode leaves the sub buttons unchanged. Stamp sub buttons are active only while a
        // stamp item exists.
        if (targetSubMenuID == R.id.menu_text) {
            DecoLayout.text_layout.setInactiveSubButtons();
        } else if (targetSubMenuID ==  R.id.menu_stamp) {
            if (!DecoLayout.stamp_layout.checkHasStampItem()) DecoLayout.stamp_layout.setInactiveSubButtons();
            else DecoLayout.stamp_layout.setActiveSubButtons();
        }
    }

    private void refreshLoadProgressBarSize() {

        // This only runs on tablets; on other screens the progress bar keeps its current size.
        if (!GlobalFeature.getScreenType().isTablet()) return;

        Rect baseArea = getBaseArea();
        Rect currentArea = getCurrentArea(false);

        int shortLength = Math.min(baseArea.width(), baseArea.height());

        // The bar is 45% of the shorter side of the base area. For example, a 1600x2560 area gives
        // 720 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (shortLength*0.45f), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        subviewController.setLoadProgressParam(params);
        // The bar is placed 10 dp above the centre of the current area.
        subviewController.setLoadProgressTranslationY(currentArea.centerY() - Util.changeDipToPixels(getApplicationContext(), 10));

    }

    /**
     * Only tablets are handled, and only when the controller, its wrap view and its layout view
     * all exist.
     */
    private void refreshOrientationChanged(boolean isDelayAction) {

        // 테블릿 모드인
        if (GlobalFeature.getScreenType().isTablet()) {

            // 컨트롤 뷰와 레이아웃 뷰가 있는 경우입니다.
            if (controller != null && controller.wrapView != null && controller.view != null) {

                // 프레임 비율이 변경되었음을 데코레이션 레이아웃에 표시합니다.
                DecoLayout.deco_item_layout.isFrameRatioChange = true;

                // 팝업 메뉴가 보이는 경우 숨깁니다.
                if (PopupMenu.isPopupMenuShowing) {
                    PopupMenu.currentPopupMenu.hide();
                }

                // 명암 보기 중이면 해지합니다.
                if (isFilterCompareOn) {

                    // The filter compare view is switched off entirely: the flag, the info text,
                    // the slot's compare state and the button state.
                    isFilterCompareOn = false;

                    text_info.setText("");

                    // Before API 11, views have no setAlpha, so the text is hidden by making its
                    // colour fully transparent.
                    if (Common.API_VERSION < 11) text_info.setTextColor(Color.argb(0, 255, 255, 255));
                    else text_info.setAlpha(0.0f);

                    text_info.invalidate();

                    SlotView currentSlotView = SlotManager.sharedInstance().getCurrentSelectedSlot();
                    currentSlotView.setCompare(false);
                    currentSlotView.redraw();

                    // compare 버튼의 선택을 해제합니다.
                    ImageView compareButton = (ImageView) findViewById(R.id.filter_compare);
                    compareButton.setSelected(false);
                    compareButton.setPressed(false);
                }

                // 현재 wrapView의 스케일을 기억하고 1로 되돌립니다.
                final float currentDisplayWrapViewScaleX = controller.wrapView.getScaleX();
                final float currentDisplayWrapViewScaleY = controller.wrapView.getScaleY();
                // The current scale is remembered and reset to 1. The saved values are handed to
                // refreshOrientationChangedAction, which derives the new scale from them.
                if (currentDisplayWrapViewScaleX != 1 || currentDisplayWrapViewScaleY != 1) {

                    controller.wrapView.setScaleX(1);
                    controller.wrapView.setScaleY(1);
                }

                    // 스티치일 경우
                    final float stitchRelativeOffsetY;
                    // The stitch offset is read before the re-layout so it can be restored
                    // afterwards.
                    if (controller.layout.getType() == Layout.LayoutType.Stitch) {
                        stitchRelativeOffsetY = controller.view.getStitchRelativeOffsetY();
                    } else {
                        stitchRelativeOffsetY = 0;
                    }

                    // 현재 슬롯의 오프셋과 줌정보를 기억하고 있습니다.
                    SlotManager.sharedInstance().saveEachSlotRelativeOffsetAndZoom();

                    // 배경 크롭 이미지 뷰의 상태를 저장합니다.
                    if (photoBGCropUIController != null) {
                        photoBGCropUIController.saveCropImageViewStatus();
                    }

                    // 화면 회전 시 구조를 변경합니다.
                    if (isDelayAction) {

                        // The rebuild runs 200 ms later on this thread's looper. The scales and
                        // stitch offset it needs were captured as final values before the delay.
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                refreshOrientationChangedAction(currentDisplayWrapViewScaleX, currentDisplayWrapViewScaleY, stitchRelativeOffsetY);
                            }
                        }.sendEmptyMessageDelayed(0, 200);

                    } else {

                        refreshOrientationChangedAction(currentDisplayWrapViewScaleX, currentDisplayWrapViewScaleY, stitchRelativeOffsetY);
                    }
            }
        }
    }

    private void refreshOrientationChangedAction(final float wrapViewScaleX, final float wrapViewScaleY, final float stitchOffsetY) {

        // The area is computed for plain frame mode with no detail mode and no bottom menu,
        // whatever mode is current.
        Rect frame_area = getArea(false, EditMode.Frame, DetailEditMode.None, BottomMenuController.BottomMenuMode.None);

        // layout_area의 높이값을 변경한다.
        RelativeLayout.LayoutParams layout_area_params = (RelativeLayout.LayoutParams) layout_area.getLayoutParams();
        layout_area_params.height = frame_area.height();
        layout_area.setLayoutParams(layout_area_params);

        refreshLoadProgressBarSize();

        // 컨트롤러 크기 업데이트 및 뷰 업데이트
        controller.refreshViewSize();
        controller.refreshView();

        SlotManager.sharedInstance().restoreEachSlotRelativeOffsetAndZoom();

        // 확대된 슬롯의 위치를 셋팅한다.
        refreshZoomedSlotPositionCounter = 0;
        // The counter is reset before two layout listeners are registered, one here and one on the
        // layout view, and each calls refreshZoomedSlotPosition once. If no slot is zoomed, this
        // listener is not added, and the zoomed-slot branch then does nothing anyway.
        final SlotView zoomedSV = SlotManager.sharedInstance().getZoomedSlotView();
        if (zoomedSV != null) {
            zoomedSV.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            OSVersionException.removeOnGlobalLayoutListener(zoomedSV, this);
                            refreshZoomedSlotPosition(false);
                        }
                    });
        }

        // 레이아웃뷰가 변경된 크기에 대하여 모두 업데이트되었을 때
        controller.view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        OSVersionException.removeOnGlobalLayoutListener(controller.view, this);

                        Layout.LayoutType layoutType = controller.layout.getType();

                        // 배경 크롭 이미지 뷰의 상태를 복원합니다.
                        if (photoBGCropUIController != null) {
                            photoBGCropUIController.restoreCropImageViewStatus();
                        }

                        // 화면 회전 시 Zoomed Slot 처리
                        if (SlotManager.sharedInstance().getZoomedSlotView() != null) {

                            // While a slot is zoomed, the layout behind it is hidden by scaling it
                            // to 0.
                            controller.wrapView.setScaleX(0);
                            controller.wrapView.setScaleY(0);
                        } else {

                            // 1. Magazine Layout
                            if (layoutType == Layout.LayoutType.Magazine) {

                                bottomMenuController.refreshLayoutViewScale(false, 0, false);
                            }

                            // 2. Normal Layout
                            else {

                                // 영역에 맞도록 ScaleXY를 다시 계산합니다.
                                if (wrapViewScaleX != 1 || wrapViewScaleY != 1) {

                                    // A saved scale of 0 means the layout was hidden behind a
                                    // zoomed slot, so it stays at 0 instead of being refitted.
                                    if (wrapViewScaleX != 0 && wrapViewScaleY != 0) {

                                        // Only the width and height of this rect are used, so the
                                        // getX/getY offset cancels out; for example, a width of
                                        // (right + x) - (left + x) is still right - left.
                                        RectF originalFrameRect = new RectF(
                                                controller.view.getLeft() + (int) (controller.view.getX()),
                                                controller.view.getTop() + (int) (controller.view.getY()),
                                                controller.view.getRight() + (int) (controller.view.getX()),
                                                controller.view.getBottom() + (int) (controller.view.getY()));

                                        Rect areaRect = getArea(true, EditMode.Frame, DetailEditMode.None, BottomMenuController.BottomMenuMode.None);

                                        // A Stitch layout keeps the scale of 1 set before the
                                        // rebuild. Other layouts are fitted by the smaller ratio,
                                        // e.g. area 1000x800 and frame 500x500 give 2.0 and 1.6,
                                        // so the scale is 1.6.
                                        if (LayoutManager.sharedInstance().getCurrentLayout().getType() != Layout.LayoutType.Stitch) {
                                            float scaleFactorX = areaRect.width() / originalFrameRect.width();
                                            float scaleFactorY = areaRect.height() / originalFrameRect.height();

                                            float scaleFactor = (scaleFactorX < scaleFactorY) ? scaleFactorX : scaleFactorY;

                                            controller.wrapView.setScaleX(scaleFactor);
                                            controller.wrapView.setScaleY(scaleFactor);
                                        }
                                    } else {

                                        controller.wrapView.setScaleX(0);
                                        controller.wrapView.setScaleY(0);
                                    }
                                }

                            }
                        }

                        // Stitch
                        if (layoutType == Layout.LayoutType.Stitch) {
                            controller.view.setStitchRelativeOffsetY(stitchOffsetY);

                            Point offset = ((BaseViewStitch) controller.view).getOffset();
                            // DecoLayout keeps its own copy of the stitch offset, so it is synced
                            // after the offset is restored.
                            DecoLayout.stitchOffset.set(offset.x, offset.y);

                            controller.view.invalidate();
                        }

                        // Collage
                        else if (layoutType == Layout.LayoutType.Collage) {
                            SlotManager.sharedInstance().setSlotDrawingCache(false);
                        }

                        // 확대된 슬롯의 위치를 셋팅한다.
                        refreshZoomedSlotPosition(false);

                        // 데코레이션 레이어의 업데이트 및 화면 방향 변경을 적용합니다.
                        if (deco_layout.deco_layout != null) {

                            // The deco clip area and configuration are updated only after the deco
                            // layer's own layout pass, which follows the layout view's pass.
                            final ViewTreeObserver decoVTO = deco_layout.deco_layout.getViewTreeObserver();
                            decoVTO.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    decoVTO.removeOnGlobalLayoutListener(this);

                                    if (controller != null) {
                                        controller.refreshDecoLayoutClipArea();
                                    }

                                    if (deco_layout != null) {
                                        deco_layout.setConfigurationChange();
                                    }
                                }
                            });
                        }

                        subviewController.refreshBlurImageViewPosition(EditActivity.this, controller);
                    }
                });

        // 저장 창이 없는 경우이며 레이아웃이 메인 메뉴일 때 보이게 한다.
        if (!saveMenuController.isSaveSizeShown() && bottomMenuController.getCurrentMode() == BottomMenuController.BottomMenuMode.Main) {
            subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
        }
        bottomMenuController.setConfigurationChange();

        // The layout fades back in over 200 ms.
        if (controller.wrapView != null) {
            ViewAlphaAnimation vaa = new ViewAlphaAnimation(controller.wrapView, 1);
            vaa.setDuration(200);
            controller.wrapView.startAnimation(vaa);
        }

        // An unfinished slot touch is ended because the slot geometry changed under it.
        if (SlotManager.sharedInstance().isSlotTouched()) {
            SlotManager.sharedInstance().forceFinishSlotTouch();
        }

        // Touch input is unblocked for all areas only at the end of the rebuild.
        mainTouchBlock(false, TouchBlockArea.ALL);
    }

    private void refreshZoomedSlotPosition(boolean isUpdate) {
        refreshZoomedSlotPosition(false, isUpdate);
    }

    /**
     * With isUpdate set, the base view animates to its new place over 0.3 s. Otherwise it moves at
     * once.
     */
    private void refreshZoomedSlotPosition(boolean isOrientationChanged, final boolean isUpdate) {

        if (!isOrientationChanged) refreshZoomedSlotPositionCounter++;

        SlotView zoomedSlotView = SlotManager.sharedInstance().getZoomedSlotView();

        // Only the second counted call does any work, so positioning waits until both the zoomed
        // slot and the layout view have been laid out. Calls with isOrientationChanged set skip
        // the counter and act at once.
        if ((isOrientationChanged || refreshZoomedSlotPositionCounter >= 2) && zoomedSlotView != null) {
            if (!isOrientationChanged) refreshZoomedSlotPositionCounter = 0;

            final ZoomInSlotBaseView zoomedSlotBaseView = SlotManager.sharedInstance().getZoomedSlotBaseView();

            final Rect areaRect = getCurrentArea(true);

            // 최단 변의 길이
            int shortLength;

            // LayoutView의 크기
            int layoutViewWidth = controller.view.getWidth();
            int layoutViewHeight = controller.view.getHeight();

            shortLength = (layoutViewWidth < layoutViewHeight) ? layoutViewWidth : layoutViewHeight;

            Layout.LayoutType layoutType = controller.layout.getType();

            if (layoutType == Layout.LayoutType.Collage) {

                CollageControlView ccv = zoomedSlotView.getCollageSlot();

                float framePadding = 2;

                float itemRatio = ccv.getItemLoadRatio() * DecoParentLayout.savedFrameRatio;

                float borderMargin = LayoutManager.sharedInstance().getCurrentLayout().getBorderMargin();

                // The inset grows with the item ratio. For example, a ratio of 0.5 gives ceil(2 *
                // 10 * 0.5) = 10 px on each side.
                int insetPadding = (int) Math.ceil(framePadding * 10f * itemRatio);

                RectF itemRect = new RectF(ccv.getItemRect());

                float posX = itemRect.left;
                float posY = itemRect.top;

                posX += insetPadding;
                posY += insetPadding;

                // Without a border margin, the frame padding is taken off once more.
                float w = itemRect.width() - (insetPadding * 2) - (borderMargin <= 0 ? framePadding : 0);
                float h = itemRect.height() - (insetPadding * 2) - (borderMargin <= 0 ? framePadding : 0);

                RelativeLayout.LayoutParams baseViewParams = new RelativeLayout.LayoutParams((int) (w), (int) (h));
                baseViewParams.rightMargin = - (int) (w);
                baseViewParams.bottomMargin = - (int) (h);

                zoomedSlotBaseView.setLayoutParams(baseViewParams);

                zoomedSlotBaseView.setOriginalPosition(new PointF(posX, posY));
                zoomedSlotBaseView.setBackgroundColor(Color.WHITE);

                // The slot view is centred inside the base view at its unscaled size and then
                // scaled by the item ratio.
                zoomedSlotView.setX((w - zoomedSlotView.getWidth()) / 2.0f);
                zoomedSlotView.setY((h - zoomedSlotView.getHeight()) / 2.0f);

                zoomedSlotView.setScaleX(itemRatio);
                zoomedSlotView.setScaleY(itemRatio);

                float wScale = areaRect.width() / w;
                float hScale = areaRect.height() / h;

                float scale = (wScale < hScale) ? wScale : hScale;

                // The base view is scaled about its default centre pivot, so centring the unscaled
                // box keeps the scaled box centred. For example, area 1000x800 at top 100 with
                // w=400 and h=200 gives a scale of min(2.5, 4) = 2.5, slotToX 300 and slotToY 400.
                final float slotToX = areaRect.left + (areaRect.width() - w) / 2.0f;
                final float slotToY = areaRect.top + (areaRect.height() - h) / 2.0f;

                zoomedSlotView.setScaleOfOuterView(scale);

                final float finalScale = scale;
                if (isUpdate) {

                    GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                        @Override
                        public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> animatorList, List<Animator> animatorSet) {

                            animatorList.add(GlobalAnimator.getVVH(zoomedSlotBaseView, GlobalAnimator.getTranslationXYHolder(slotToX, slotToY)));
                            animatorList.add(GlobalAnimator.getVVH(zoomedSlotBaseView, GlobalAnimator.getScaleXYHolder(finalScale, finalScale)));
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            zoomedSlotView.invalidate();
                        }
                    });
                } else {

                    zoomedSlotBaseView.setTranslationX(slotToX);
                    zoomedSlotBaseView.setTranslationY(slotToY);
                    zoomedSlotBaseView.setScaleX(scale);
                    zoomedSlotBaseView.setScaleY(scale);
                    zoomedSlotView.invalidate();
                }

            } else {

                float slotX = 0, slotY = 0;
                // The slot area is inset 20 px on every side. If the slot has no parent, its
                // origin stays at 0,0.
                float slotW = zoomedSlotView.getWidth() - 40;
                float slotH = zoomedSlotView.getHeight() - 40;

                if (zoomedSlotView.getParent() != null) {
                    // Slot
                    slotX = zoomedSlotView.getX() + 20;
                    slotY = zoomedSlotView.getY() + 20;

                    // Layout (Stitch)
                    if (layoutType == Layout.LayoutType.Stitch) {
                        Point offset = ((BaseViewStitch) controller.view).getOffset();
                        slotX += offset.x;
                        slotY += offset.y;
                    }
                }

                // 최단 변을 기준으로 한 테두리 간격
                float borderSpacing = LayoutManager.sharedInstance().getCurrentLayout().getBorderSpacing();

                // The spacing value is scaled by the shorter side of the layout view. For example,
                // 0.05 with a short side of 1000 gives 100 px in total and 50 px on each side.
                borderSpacing = borderSpacing * 0.1f * shortLength * 2.0f;

                final float halfBorderSpacing = borderSpacing / 2.0f;

                // 테두리 간격이 없으면 BaseView 크기를 1 줄입니다.
                int roundOff = borderSpacing <= 0 ? 1 : 0;

                // 테두리 간격을 적용합니다.
                slotX -= halfBorderSpacing;
                // The box grows by the full spacing and shifts back by half of it, so the spacing
                // is added evenly around the slot.
                slotY -= halfBorderSpacing;
                slotW += borderSpacing;
                slotH += borderSpacing;

                // Width, height and the negative margins all use the same rounded,
                // roundOff-adjusted size. wScale, hScale, slotToX and slotToY below use it too.
                RelativeLayout.LayoutParams baseViewParams = new RelativeLayout.LayoutParams((int) (slotW) - roundOff, (int) (slotH) - roundOff);
                baseViewParams.rightMargin = - (int) (slotW) + roundOff;
                baseViewParams.bottomMargin = - (int) (slotH) + roundOff;
                zoomedSlotBaseView.setLayoutParams(baseViewParams);

                // BaseView 의 배경 위치 설정
                zoomedSlotBaseView.setBGPosition(new Point((int) slotX, (int) slotY));

                float wScale = (float) areaRect.width() / (float) ((int) slotW - roundOff);
                float hScale = (float) areaRect.height() / (float) ((int) slotH - roundOff);
                // 짧은 비율대로 Scaling하도록...
                float scale = (wScale < hScale) ? wScale : hScale;

                final float slotToX = areaRect.left + (areaRect.width() - ((int) slotW - roundOff)) / 2.0f;
                final float slotToY = areaRect.top + (areaRect.height() - ((int) slotH - roundOff)) / 2.0f;

                zoomedSlotView.setScaleOfOuterView(scale);

                final float finalScale = scale;

                if (isUpdate) {

                    GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                        @Override
                        public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> animatorList, List<Animator> animatorSet) {

                            animatorList.add(GlobalAnimator.getVVH(zoomedSlotBaseView, GlobalAnimator.getTranslationXYHolder(slotToX, slotToY)));
                            animatorList.add(GlobalAnimator.getVVH(zoomedSlotBaseView, GlobalAnimator.getScaleXYHolder(finalScale, finalScale)));
                            animatorList.add(GlobalAnimator.getVVH(zoomedSlotView, GlobalAnimator.getTranslationXYHolder(halfBorderSpacing - 20, halfBorderSpacing - 20)));
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            zoomedSlotView.invalidate();
                        }
                    });
                } else {

                    zoomedSlotBaseView.setX(slotToX);
                    zoomedSlotBaseView.setY(slotToY);
                    zoomedSlotBaseView.setScaleX(scale);
                    zoomedSlotBaseView.setScaleY(scale);

                    // The slot view itself is inset 20 px on each side within the box, so it sits
                    // at halfBorderSpacing - 20. For example, 50 px of spacing puts it at 30.
                    zoomedSlotView.setX(halfBorderSpacing - 20);
                    zoomedSlotView.setY(halfBorderSpacing - 20);
                    zoomedSlotView.invalidate();
                }
            }

            if (zoomedSlotBaseView != null) {
                ViewAlphaAnimation vaa = new ViewAlphaAnimation(zoomedSlotBaseView, 1);
                vaa.setDuration(200);
                zoomedSlotBaseView.startAnimation(vaa);
            }
        }
    }
}
