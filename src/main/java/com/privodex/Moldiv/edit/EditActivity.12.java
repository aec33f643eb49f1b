package com.privodex.Moldiv.edit;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.TextLayout;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.deco.ui.DecoParentLayout;
import com.privodex.Moldiv.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.PopupMenu;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.main.MainActivity;
import com.privodex.Moldiv.main.filter.FilterService;
import com.privodex.Moldiv.main.shop.ShopView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.ImageSet;
import com.privodex.Moldiv.others.JNICanvas;
import com.privodex.Util.Executor;
import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBThread;
import com.privodex.social.ui.JBSocialSharePromotionView;
import com.privodex.social.ui.JBSocialViewManager;
import com.privodex.social.ui.JBSocialViewable;
import java.util.Map;

public class EditActivity extends JBCActivity implements SlotManager.SlotManagerDelegate, LayoutViewController.LayoutViewControllerDelegate,
        SpoidIndicatorDelegate, BottomMenuController.BottomMenuControllerDelegate,
        DecoLayoutDelegate, EditArea,
        WrapView.WrapViewEventDelegate, SaveMenuController.SaveMenuDelegate, TextInfoDelegate, EmptyViewDelegate, TextLayout.GetKeyboardHeightDelegate,
        SubviewController.OnSubButtonClickListener, StampLayout.UpgradeStampDelegate, JBSocialViewManager.OnEventListener,
                        JBCAbstractInAppView.OnInAppViewListener, FilterThemeLayout.EventListener,
                        ShopView.OnListener {

    public static String previousLayoutName = new String("Empty");

    private boolean isBackEnabled = false;

    public static EditMode current_main_page = EditMode.Frame;

    public LayoutViewController controller = null;
    private BottomMenuController bottomMenuController = null;
    private SaveMenuController saveMenuController = null;
    private JBSocialViewManager socialViewManager;

    private DecoLayout deco_layout;

    public static SubviewController subviewController = null;

    private long startTime = -1, waitTime = -1;

    public static int cachedStitchViewOffset = 1;

    private ImageView mainTouchBlockerView = null;

    @Override
    public void showPopupMenuAtSlot(int slotNumber) {
        if (PopupMenu.isPopupMenuShowing == false) {

            if (deco_layout.isShownStampShop() == true ) {
                return;
            }

            subviewController.hideShuffleTapHere();
            subviewController.hideTapHere();

            SlotManager.sharedInstance().setSlotSingleTapEnabled(false);

            View markDecoView = controller.wrapView;

            SlotView selectedSlot = SlotManager.sharedInstance().getSlot(slotNumber);
            PointF originPoint = selectedSlot.getCenterPoint();

            // The slot centre is local to the slot, so the offsets of the slot, the wrap view and
            // the controller view are added to reach the popup layer's coordinates.
            originPoint.set(originPoint.x + markDecoView.getX() + controller.view.getX() + selectedSlot.getX(), originPoint.y + markDecoView.getY() + controller.view.getY() + selectedSlot.getY());

            // When the wrap view is zoomed, the point is scaled about the wrap view's centre to
            // follow it. For example, at scale 0.5 with the centre at x 400, a point at x 600
            // moves to x 500.
            if (markDecoView.getScaleX() != 1 || markDecoView.getScaleY() != 1) {
                Matrix matrix = new Matrix();
                matrix.postScale(markDecoView.getScaleX(), markDecoView.getScaleY(), markDecoView.getX() + markDecoView.getWidth() / 2.0F, markDecoView.getY() + markDecoView.getHeight() / 2.0F);
                float[] matrixArray = new float[2];
                matrixArray[0] = originPoint.x;
                matrixArray[1] = originPoint.y;
                matrix.mapPoints(matrixArray);
                originPoint.set(matrixArray[0], matrixArray[1]);
            }


            PopupMenu popupMenuView = new PopupMenu(this.getApplicationContext());

            Rect containerRect = new Rect();
            controller.view.getGlobalVisibleRect(containerRect);

            RectF screenToRectF = new RectF(containerRect);
            Matrix matrix = new Matrix();
            // Shrinks the visible container to 90% about its centre, so the popup is kept off the
            // edges. For example, a 1000x800 rect becomes 900x720 with the same centre.
            matrix.postScale(0.9F, 0.9F, containerRect.centerX(), containerRect.centerY());
            matrix.mapRect(screenToRectF);
            containerRect.set((int) screenToRectF.left, (int) screenToRectF.top, (int) screenToRectF.right, (int) screenToRectF.bottom);

            Layout layout = LayoutManager.sharedInstance().getCurrentLayout();
            // The last flag is true when the slot's image key is 0, which gives a different menu
            // type.
            popupMenuView.setMenuType(this, layout.getType(), layout.getNumberOfSlots(), selectedSlot.getImageKey() == 0);
            // The anchor is a 20x20 box centred on the mapped slot point.
            popupMenuView.setShowRect(new Rect((int)originPoint.x - 10, (int)originPoint.y - 10, (int)originPoint.x + 10, (int)originPoint.y + 10), containerRect);
            popupMenuView.setDelegate(popupMenuActionHandler);
            popupMenuView.setSlotNumber(slotNumber);

            subviewController.addViewOnPopupMenuLayer(popupMenuView);
            popupMenuView.showAnimate();
        }
    }

    /**
     * All input is ignored until the share view has finished showing, or at once when no manager
     * exists. Both branches end the ignore, so begin and end stay paired. The show starts after a
     * 0.3 delay.
     */
    public void showSocialViewManager() {
        JBCInteraction.beginIgnoringAllEvents();
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                if (socialViewManager != null) {
                    socialViewManager.getSocialViewable().showShareViewAnimated(new Runnable() {
                        @Override
                        public void run() {
                            checkImageShareCount();
                            JBCInteraction.endIgnoringAllEvents();
                        }
                    });
                }
                else {
                    JBCInteraction.endIgnoringAllEvents();
                }
            }
        }, 0.3f);
    }

    public void showTapHere() {
        subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
    }

    public enum EditMode {Frame, Text, Stamp};

    public enum TouchBlockArea {
        ALL, BottomMenu;
    }

    /**
     * Paired with slotTouchEnded. While a slot is being touched, the bottom menu and deco
     * interaction are blocked so the two gestures can't overlap.
     */
    @Override
    public void slotTouchBegin() {
        mainTouchBlock(true, TouchBlockArea.BottomMenu);
        DecoLayout.setInteractionEnabled(false);
    }

    @Override
    public void slotTouchEnded() {
        mainTouchBlock(false, TouchBlockArea.BottomMenu);
        DecoLayout.setInteractionEnabled(true);
    }

    @Override
    public void socialViewManagerOnEvented(final JBSocialViewManager manager, final JBSocialViewManager.Event event) {
        if (event == JBSocialViewManager.Event.BACK) {
            // The callback uses the manager parameter, because the field is set to null right
            // after and would be null by the time the animation ends.
            manager.getSocialViewable().hideShareViewAnimated(new Runnable() {
                @Override
                public void run() {
                    manager.releaseSocialViewable();
                }
            });
            socialViewManager = null;
            setToggleEmptyView(false, 0, null);
            bottomMenuController.toggleBottomMenu(true);
            saveMenuController.toggleSaveSizeLayout(false);
            subviewController.hideBlurImageView(controller);

            // The shuffle and adjust-reset buttons belong to the Frame page only.
            if (EditActivity.current_main_page == EditMode.Frame) {
                subviewController.setShuffleButtonHidden(false, true);
                subviewController.setAdjustResetButtonHidden(false, true);
            }
        }
        else if (event == JBSocialViewManager.Event.HOME) {
            // 편집 수행 후 선택된 아이템 및 상태 초기화
            socialViewManager = null;
            // These are static, so they would carry into the next edit session unless reset here.
            BottomMenuController.selectedBgPagePosition = 0;
            BottomMenuController.isPremiumPage = false;
            BottomMenuController.free_item_position = -1;
            BottomMenuController.premium_item_position = -1;
            BottomMenuController.free_page_position = 0;
            BottomMenuController.premium_page_position = 0;
            BottomMenuController.free_page_selected_position = 0;
            BottomMenuController.premium_page_selected_position = 0;
            EditActivity.cachedStitchViewOffset = 1;
            EditActivity.previousLayoutName = new String("Empty");

            // 셔플/리셋 비활성화
            SubviewController.setShuffleButtonEnableStatus(false);
            SubviewController.setResetButtonEnableStatus(false);

            // 적용된 레이아웃 비율/크기 값 제거
            DecoParentLayout.cleanRatioValues();

            CollageActivity.currentFramePagePosition = 0;
            CollageActivity.cachedFrameItemPosition = -1;
            CollageActivity.cachedMagazineScrollY = 0;
            CollageActivity.selectedFramePagePosition = 0;
            CollageActivity.selectedFrameItemPosition = -99;
            CollageActivity.selectedMagazineItemPosition = -99;
            CollageActivity.shuffledMagazineItemPosition = -99;

            // Native, deco, slot, layout and image state are all cleared before the activity
            // finishes, so the next session starts empty.
            JNICanvas.nativeClearPhotoBGImage();
            DecoLayout.cleanAllDecoItems(getApplicationContext());
            SlotManager.sharedInstance().reset();
            LayoutManager.sharedInstance().reset();
            ImageManager.sharedInstance().reset();
            cleanUp();
            Intent intent = new Intent(EditActivity.this, MainActivity.class);
            // The "start" extra tells the main screen which mode to open, magazine or collage.
            intent.putExtra("start", (CollageActivity.currentMode == CollageActivity.FunctionMode.MAGAZINE) ? "magazine" : "collage");
            startActivity(intent);
            EditActivity.this.finish();
        }
        else if (event == JBSocialViewManager.Event.EDIT) {
        }
        else if (event == JBSocialViewManager.Event.SAVE_COMPLETED) {
            showSocialViewManager();
        }
    }

    @Override
    public void socialViewManagerViewOnEvented(JBSocialViewManager manager,
            JBSocialViewable.Event event, Map<String, Object> params) {
        if (event == JBSocialViewable.Event.SAVED) {

        }
        else if (event == JBSocialViewable.Event.PROMOTION) {
            JBCLog.logEvent("PromotionPlatform", JBCLog.getParams("SavePortion", "EditorSave"));
            // The PROMOTION params must hold a String under "value".
            JBCLog.logEvent("PromotionPlatform", JBCLog.getParams("EditorSave", JBSocialSharePromotionView.getLogName((String) params.get("value"))));
        }

        // 로그
        if (event != JBSocialViewable.Event.SAVED && event != JBSocialViewable.Event.NONE) {
            JBCLog.logEvent("SaveMenu", JBCLog.getParams("SaveMenu", event.asLogName()));
        }
    }

    /**
     * This is ignored while an animation runs or before back is enabled. On tablets, an open stamp
     * shop or save-size panel is closed first, or else the frame submenu, so only one panel stays
     * open.
     */
    public void sub_menu_action(int currentIdInt) {
        if (Common.isAnimationWorking)
            return;
        if (isBackEnabled == false) {
            return;
        }
        Layout layout_type = LayoutManager.sharedInstance().getCurrentLayout();
        Layout.LayoutType layoutType = layout_type.getType();
        SlotManager.sharedInstance().setSlotSwitchMode(false, 0);

        // 이전 뷰는 사라지도록 조건 걸어줌

        if (JBDevice.getScreenType().isTablet()) {
            if (deco_layout.isShownStampShop() == true) {
                deco_layout.setOffStampShop();
            }

            if (saveMenuController.isSaveSizeShown()) {

                setToggleEmptyView(false, 0, null);
                bottomMenuController.toggleBottomMenu(true);
                subviewController.hideBlurImageView(controller);
                saveMenuController.toggleSaveSizeLayout(false);
            }
            else {
                bottomMenuController.closeFrameSubMenu();
            }
        }

        switch (currentIdInt) {
            case R.id.mainSub_Text_text:
                // 텍스트 추가 버튼 클릭
                DecoLayout.text_layout.textAddButton(false);
                getKeyboardHeight();
                break;
            case R.id.mainSub_Stamp_photoStamp:
                // 사진 스탬프(구멍)
                JBCLog.logEvent("Stickers_All", JBCLog.getParams("Type", "Clipping"));
                // Below M, read permission is granted at install, so the picker opens directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    onGrantedReadPermission();
                } else {
                    // 마쉬멜로 이상 버전 권한 체크
                    if(!JBFeature.isGrantedPermission(Manifest.permission.READ_EXTERNAL_STORAGE)){
                        // The picker opens only if the result grants READ_EXTERNAL_STORAGE. A
                        // denial leaves the screen as it is.
                        JBFeature.cacheRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new JBFeature.OnRequestPermissionResult() {
                            @Override
                            public void onRequestPermissionResult(String[] permissions, int[] grantResults) {
                                for (int i = 0; i < permissions.length; i++) {
                                    if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                            onGrantedReadPermission();
                                        }
                                    }
                                }
                            }
                        });
                        JBFeature.performRequestPermissions();
                    } else {
                        onGrantedReadPermission();
                    }
                }
                break;
            case R.id.mainSub_Stamp_stamp:
                // 스탬프 리스트 나오는 버튼
                if (!PopupMenu.isPopupMenuShowing ){
                    JBCLog.logEvent("Stickers_All", JBCLog.getParams("Type", "Sticker"));
                    showStickerCategory();
                }
                break;
            case R.id.mainSub_Stamp_erase:
                // In Stitch layouts the edit goes through auto-scroll with the item mode, so the
                // item is brought into view first.
                if (layoutType == Layout.LayoutType.Stitch) {
                    startAutoScroll(current_main_page, DecoLayout.DecoItemMode.REMOVE);
                }
                else {
                    DecoLayout.stamp_layout.itemRemoveButton();
                    // Removing a stamp shifts the shared selection, so the text layout's selected
                    // index is refreshed too. The text erase case does the reverse.
                    DecoLayout.text_layout.updateSelectedItemIndex(true);
                }
                break;
            case R.id.mainSub_Stamp_copy:
                JBCLog.logEvent("Stickers_All", JBCLog.getParam("Copy", "StickerCopy"));
                if (layoutType == Layout.LayoutType.Stitch) {
                    startAutoScroll(current_main_page, DecoLayout.DecoItemMode.COPY);
                }
                else {
                    DecoLayout.stamp_layout.itemCopyButton();
                }
                break;
            case R.id.mainSub_Text_erase:
                if (layoutType == Layout.LayoutType.Stitch) {
                    startAutoScroll(current_main_page, DecoLayout.DecoItemMode.REMOVE);
                }
                else {
                    DecoLayout.text_layout.itemRemoveButton();
                    DecoLayout.stamp_layout.updateSelectedItemIndex(true);
                }
                break;
            case R.id.mainSub_Text_copy:
                JBCLog.logEvent("Text_All", JBCLog.getParam("Copy", "TextCopy"));
                if (layoutType == Layout.LayoutType.Stitch) {
                    startAutoScroll(current_main_page, DecoLayout.DecoItemMode.COPY);
                }
                else {
                    DecoLayout.text_layout.itemCopyButton();
                }
                break;
            case R.id.mainSub_Text_straighten:
                    JBCLog.logEvent("Text_All", JBCLog.getParam("Straighten", "TextStraighten"));
                    if (layoutType == Layout.LayoutType.Stitch) {
                        startAutoScroll(current_main_page, DecoLayout.DecoItemMode.STRAIGHTEN);
                    }
                    else {
                        DecoLayout.text_layout.itemHorizontalButton();
                    }
                    break;
            case R.id.mainSub_Frame_frame_text:
                bottomMenuController.frameSubOn(currentIdInt);
                break;
            case R.id.mainSub_Frame_bg_text:
                bottomMenuController.frameSubOn(currentIdInt);
                break;
        }
    }

    /**
     * The click handler for submenu buttons. The view id picks the action.
     */
    public void sub_menu_listener(View view) {
        int currentIdInt = view.getId(); // view의 아이디를 int타입으로 저장
        sub_menu_action(currentIdInt);
    }

    /**
     * Applies one slot's filter off the main thread. position is the 1-based count used for
     * progress, and the last task (position >= slotCount) ends loading.
     */
    private class FilterEffectTask extends AsyncTask<Object, Integer, Bitmap> {
        private int position;
        private int slotCount;
        private SlotView slot;
        private ImageSet imgSet;
		private int filterNumber;

        public FilterEffectTask(int position, int slotCount, SlotView slot, ImageSet imgSet, int filterNumber) {
			this.position = position;
            this.slotCount = slotCount;
            this.slot = slot;
            this.imgSet = imgSet;
			this.filterNumber = filterNumber;
        }

        @Override
        protected Bitmap doInBackground(Object... arg0) {
			// This minimum time keeps the progress from flashing. Stitch gets a longer minimum.
			int minFilterTime = 250;
			if (controller.layout.getType() == Layout.LayoutType.Stitch) {
				minFilterTime = 600;
			}
            try {
                if (imgSet != null) {
                    // startTime and waitTime are activity fields that start at -1. The first task
                    // to run sets them, and later tasks reuse them.
                    if (startTime < 0) {
                        startTime = System.currentTimeMillis();
                    }

                    Bitmap original = imgSet.getPreview();
                    Bitmap effect = null;

                    // Only a positive filterNumber produces a bitmap. The preview is copied to a
                    // mutable ARGB_8888 bitmap, and any other number leaves the result null.
                    if (this.filterNumber > 0) {
                        JBImage previewImage = FilterService.getService().photoAndNormalPresetFilters.get(filterNumber).getFilteredBitmap(JBImage.createBitmapInfoWithBitmap(original.copy(Bitmap.Config.ARGB_8888, true)));
                        Bitmap effectedBitmap = previewImage.getBitmap();

                        if (effectedBitmap != null) {
                            effect = effectedBitmap;
                        }
                        else {
                            effect = null;
                        }
                    }

                    // The wait is computed once. For example, with a 250 ms minimum and 100 ms
                    // elapsed, every later task also waits 150 ms. Normal (-1) waits a flat 200
                    // ms.
                    if (waitTime < 0 && imgSet != null) {
                        if (filterNumber == -1) { // 노말일때
                            waitTime = 200;
                        } else {
                            long elapsedTime = System.currentTimeMillis() - startTime;
                            if (elapsedTime < minFilterTime) {
                                waitTime = minFilterTime - elapsedTime;
                            } else {
                                waitTime = 0;
                            }
                        }
                    }

                    if (waitTime > 0) {
                        synchronized (this) {
                            try {
                                wait(waitTime);
                            } catch (InterruptedException e) {

                            }

                        }
                    }

                    return effect;
                }
            }
            catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if(imgSet == null){
                return;
            }

			// The name comes from the image set's filter number, while the lookup uses the task's
			// filterNumber.
			if (imgSet.getFilterNumber() == -1) { // 노말이면
				imgSet.setFilterCategoryName(null);
				imgSet.setFilterName("Normal");
			}
			else {
				imgSet.setFilterCategoryName(FilterService.getService().photoAndNormalPresetFilters.get(filterNumber).getTheme().name);
				imgSet.setFilterName(FilterService.getService().photoAndNormalPresetFilters.get(filterNumber).name);
			}

            // 필터 적용
            imgSet.setFilteredPreview(result);

            // 콜라주일 때 드로잉 캐시를 끄고 갱신
            if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Collage) {
                slot.setDrawingCache(false);
                controller.refreshView();
            }
            else {
                slot.invalidate();
            }

            // 프로그래스 표시
            float progressValue = ((float) (((float)position * (float)100) / (float)slotCount));

            subviewController.setLoadProgressValue((int)progressValue);

            // 언블록 및 프로그래스 끄기
            Executor executor = new Executor() {
                @Override
                public void execute() {
                    // The last task hides the progress, restores shadows and lifts the full-screen
                    // touch block 450 ms later, after the 400 ms fade.
                    if (position >= slotCount) {
                        subviewController.setLoadProgressVisibility(View.INVISIBLE, 400);
                        SlotManager.sharedInstance().setSlotShadowVisible(true);
                        SlotManager.sharedInstance().allSlotInvalidate();

                        // 콜라주일 때 드로잉 캐시를 끄고 갱신
                        if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Collage) {
                            slot.setDrawingCache(false);
                            controller.refreshView();
                        }

                        mainTouchBlockerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mainTouchBlock(false, TouchBlockArea.ALL);
                            }
                        }, 450);
                    }
                }
            };

            if (controller.layout.getType() == Layout.LayoutType.Stitch) {
                // In Stitch layouts the view first scrolls to the slot over 400 ms, and the finish
                // step runs when the scroll ends.
                controller.view.stitchScrollTo(-slot.getY(), 400, executor, false);
            }
            else {
                executor.execute();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    public enum DetailEditMode {None, Filter, Rotate}

}
