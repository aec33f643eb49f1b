package com.privodex.Moldiv.collage.edit;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.Moldiv.collage.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.collage.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.sticker.StickerCategoryLayout;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.deco.ui.DecoControlView;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutSaveImageCreator;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.PopupMenu;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.ag.geometry.AGSize;
import com.privodex.lang.Log;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.payment.subscription.banner.SubscriptionBannerLayout;
import com.privodex.support.social.SocialViewManager;
import com.privodex.ui.TutorialLayout;
import com.privodex.ui.filter.FilterItemQuickLayout;
import com.privodex.ui.guide.GuideManager;
import com.privodex.util.Executor;
import com.pelratec.GlobalInteraction;
import com.pelratec.control.app.ControlActivity;
import java.util.ArrayList;
import java.util.Random;

/**
 * Edit screen for a collage or magazine layout. It is registered as the delegate for the slot,
 * menu, deco, save, tutorial and subscription components, so most methods here are callbacks from
 * them.
 */
public class EditActivity extends ControlActivity
        implements SlotManager.SlotManagerDelegate, LayoutViewController.LayoutViewControllerDelegate, SpoidIndicatorDelegate, BottomMenuController.BottomMenuControllerDelegate, DecoLayoutDelegate, EditArea, WrapView.WrapViewEventDelegate, SaveMenuController.SaveMenuDelegate, TextInfoDelegate, EmptyViewDelegate, SubviewController.OnSubButtonClickListener, StampLayout.UpgradeStampDelegate, SocialViewManager.OnEventListener, FilterThemeLayout.EventListener, SubscriptionLayout.OnSubscriptionEventListener, TutorialLayout.OnCloseListener {

    /**
     * Static, so the value is shared by every EditActivity instance and outlives any single one.
     */
    public static SubviewController subviewController = null;
    private TutorialLayout tutorialLayout;
    private Runnable tutorialCompletionRunnable;

    public enum DetailEditMode {
        None,
        Filter,
        Rotate,
    }

    private DetailEditMode currentDetailEditMode = DetailEditMode.None;

    public LayoutViewController controller = null;
    private BottomMenuController bottomMenuController = null;

    private SaveMenuController saveMenuController = null;

    private DecoLayout deco_layout;

    private StickerCategoryLayout stickerCategoryLayout;

    public enum TouchBlockArea {
        ALL,
        BottomMenu,
    }

    private Random randomGenerator = null;

    private FilterThemeLayout filterListLayout;

    private SubscriptionBannerLayout subscriptionBannerLayout;

    private boolean inAppBannerHidden;

    private boolean isResume;

    @Override
    public void onPhotoBGButtonClick() {
        // The request code and return class travel as intent extras. The gallery opens only
        // through the permission flow below.
        Runnable openGallery = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(EditActivity.this, com.privodex.support.gallery.GalleryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("requestCode", 1010);
                intent.putExtra("returnClassName", EditActivity.this.getClass().getName());
                GlobalControl.startActivity(intent);
                overridePendingTransition(R.anim.push_up_in, R.anim.hold_activity);
            }
        };

        // 이미지 읽기 권한 확인 후 갤러리를 연다.
        GlobalControl.performCheckPermissionsFlow(GlobalControl.getPermissionsForReadImage(), openGallery);
    }

    @Override
    public void onPurchaseSuccess() {
        // Each purchase key is checked independently, so one call can apply several of these
        // branches.
        if (GlobalPayment.ownedFunctionKey("moldiv.iap002.effect")) {
            refreshZoomedSlotPosition(true, false);

            if (subscriptionBannerLayout != null) {
                hideInAppBanner(false);

                // The reference is cleared and the flag set only when the banner had a parent;
                // otherwise the banner object is kept.
                if (subscriptionBannerLayout.getParent() != null && subscriptionBannerLayout.getParent() instanceof ViewGroup) {
                    ((ViewGroup) subscriptionBannerLayout.getParent()).removeView(subscriptionBannerLayout);

                    subscriptionBannerLayout = null;
                    inAppBannerHidden = true;
                }
            }
        }

        if (GlobalPayment.ownedFunctionKey("moldiv.iap003.background")) {
            bottomMenuController.removeInAppBanner();
        }

        if (GlobalPayment.ownedFunctionKey("moldiv.iap001.frame")) {
            // The shuffle lock is released and the menu restored only after the banner hide
            // finishes. The banner is removed last.
            subviewController.hideInAppBanner(new Runnable() {
                @Override
                public void run() {
                    subviewController.setShuffleTouchBlockOn(false);
                    subviewController.setMainBottomMenuHidden(false, true);

                    subviewController.removeInAppBanner();
                }
            });
        }

        if (GlobalPayment.ownedFunctionKey("moldiv.iap006.sticker")) {
            if (stickerCategoryLayout != null) {
                stickerCategoryLayout.refreshSubviews();
            }
        }

    }

    @Override
    public void onRefreshSubscriptionBannerLayout() {
        // Acts only while the banner is on screen: it pops while premium stickers remain, and is
        // hidden otherwise.
        if (subscriptionBannerLayout != null && subscriptionBannerLayout.isShown()) {

            if (hasPremiumSticker()) {
                subscriptionBannerLayout.animatePopWithCompletion(null);
            } else {
                hideInAppBanner(true);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (filterListLayout != null) {
            FilterItemQuickLayout filterItemQuickLayout = filterListLayout.filterItemQuickLayout;
            // The dialog is shown once, and the flag is cleared so later resumes do not show it
            // again.
            if (filterItemQuickLayout != null && filterItemQuickLayout.isConfirmedInstagramFilter()) {
                showDialogCompleteInstagram();
                filterItemQuickLayout.setConfirmedInstagramFilter(false);
            }
        }

        // On tablets the wrap view and zoomed slot view are made transparent before the
        // orientation refresh. The flag clears only when a controller exists, so a resume without
        // one retries next time.
        if (isResume && GlobalFeature.getScreenType().isTablet()) {
            if (controller != null) {

                if (controller.wrapView != null) {
                    controller.wrapView.setAlpha(0f);
                }
                if (SlotManager.sharedInstance().getZoomedSlotView() != null) {
                    SlotManager.sharedInstance().getZoomedSlotBaseView().setAlpha(0f);
                }
                this.refreshOrientationChanged(true);

                isResume = false;
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public enum EditMode {
        Frame,
        Text,
        Stamp,
    }

    /** Rotate Menu Delegate 처리 **/

    @Override
    public void onRotateMenuButtonClick(BottomMenuController.RotateButtonEvent event) {
        SlotView slotView = SlotManager.sharedInstance().getCurrentSelectedSlot();
        // Every event except Cancel assumes a slot is currently selected.
        if (event == BottomMenuController.RotateButtonEvent.Cancel) { // Cancel Button

            onRotateCancel();

        } else if (event == BottomMenuController.RotateButtonEvent.Ok) { // OK Button

            String category;
            if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine) {
                category = "Magazine";
            } else {
                category = "Collage";
            }

            // Each non-zero angle and each flip is logged as its own event, so one OK can send up
            // to four events.
            if (slotView.getInnerDegree() != 0) {
                GlobalLog.logEvent(category, GlobalLog.getParams("Rotate", "Straighten"));
            }
            if (slotView.getOuterDegree() != 0) {
                GlobalLog.logEvent(category, GlobalLog.getParams("Rotate", "Angle"));
            }
            if (slotView.getHorizontalFlipped()) {
                GlobalLog.logEvent(category, GlobalLog.getParams("Rotate", "HorizontalFlip"));
            }
            if (slotView.getVerticalFlipped()) {
                GlobalLog.logEvent(category, GlobalLog.getParams("Rotate", "VerticalFlip"));
            }

            // All touches stay blocked until the zoom-out completes. The completion executor
            // releases them.
            mainTouchBlock(true, TouchBlockArea.ALL);

            currentDetailEditMode = DetailEditMode.None;

            refreshBackgroundColor(DetailEditMode.None, true);
            this.zoomOutSelectedSlot(true, new Executor() {
                @Override
                public void execute() {
                    mainTouchBlock(false, TouchBlockArea.ALL);
                }
            });

            bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Main);
            subviewController.setAdjustResetButtonEnabled(true);
            return;

        } else if (event == BottomMenuController.RotateButtonEvent.Reset) { // Reset Button

            slotView.resetFlip();
            slotView.setInnerDegree(0);
            slotView.resetOuterDegree();

        } else if (event == BottomMenuController.RotateButtonEvent.RotateLeft) { // Rotate Left Button

            // Each discrete rotate or flip clears the straighten angle. The slider is set back to
            // 0 below to match.
            slotView.setInnerDegree(0);
            slotView.addOuterDegree(-90f);

        } else if (event == BottomMenuController.RotateButtonEvent.RotateRight) { // Rotate Right Button

            slotView.setInnerDegree(0);
            slotView.addOuterDegree(90f);

        } else if (event == BottomMenuController.RotateButtonEvent.FlipH) { // Flip Horizontal Button

            slotView.setInnerDegree(0);
            slotView.toggleHorizontalFlipped();

        } else if (event == BottomMenuController.RotateButtonEvent.FlipV) { // Flip Vertical Button

            slotView.setInnerDegree(0);
            slotView.toggleVerticalFlipped();
        }

        // Cancel is fully handled by onRotateCancel, and OK already returned. Only the editing
        // events reach the slider and zoom reset.
        if (event == BottomMenuController.RotateButtonEvent.Cancel) {
            return;
        }

        bottomMenuController.setRotateInnerDegreeSliderValue(0);
        slotView.resetZoomScale();

        slotView.invalidate();
    }

    @Override
    public void onRotateStraigtenSliderBegin() {
        // Paired with onRotateStraigtenSliderEnd, which releases the block.
        mainTouchBlock(true, TouchBlockArea.ALL);
    }

    @Override
    public void onRotateStraigtenSliderChanged(int value, boolean lastChanged) {

        SlotView slotView = SlotManager.sharedInstance().getCurrentSelectedSlot();
        // The slot is re-centred before the new angle is applied, so fitToBoundary starts from the
        // centred position.
        slotView.toCenter();

        // Maps the slider value to -1..1 around a midpoint of 50. For example, 0, 50, 75 and 100
        // give -1, 0, 0.5 and 1.
        float normalizedValue = (float) (value - 50.0f) / 50.0f; // normalized value

        // The straighten angle is therefore limited to about -45..45 degrees; a value of 75 gives
        // 22.5 degrees.
        slotView.setInnerDegree(45.0f * normalizedValue);
        // Redraw here only when fitToBoundary returns false.
        if (!slotView.fitToBoundary(false)) {
            slotView.invalidate();
        }
    }

    @Override
    public void onRotateStraigtenSliderEnd() {
        mainTouchBlock(false, TouchBlockArea.ALL);
    }

    /** Save Menu Delegate 처리 **/

    @Override
    public void onSaveSizeButtonUp(final LayoutSaveImageCreator.SaveQuality quality) {
        setSaveFlurryEvent(quality);

        if (controller.layout.getType() == Layout.LayoutType.Collage || controller.layout.getType() == Layout.LayoutType.Stitch) {
            // 콜라주, 스티치에서는 빈 슬롯 삭제 해야 함.
            SlotManager.sharedInstance().removeEmptySlots();
        }
        saveMenuController.prepareSave();
        final AGSize viewSize = controller.getViewSizeForSave();
        // Each deco_stamp must be a BitmapDrawable, or this cast throws.
        for(int i =0;i<DecoLayout.deco_list.size();i++){
            Bitmap bitmap = ((BitmapDrawable)DecoLayout.deco_list.get(i).deco_stamp).getBitmap();
            Log.w("EditActivity",i+") Deco : "+bitmap+ " / "+ bitmap.isRecycled());
        }
        // The image is always rendered at Thumbnail quality here. The chosen quality reaches only
        // addSocialSaveView.
        LayoutSaveImageCreator.createSaveImage (controller.layout, LayoutSaveImageCreator.SaveQuality.Thumbnail, viewSize, this, null, new LayoutSaveImageCreator.SaveCallback() {
            @Override
            public void onSaveFinished(Bitmap image) {

                addSocialSaveView(image, quality, viewSize);
                for(int i =0;i<DecoLayout.deco_list.size();i++){
                    Bitmap bitmap = ((BitmapDrawable)DecoLayout.deco_list.get(i).deco_stamp).getBitmap();
                    Log.i("EditActivity",i+") Deco : "+bitmap+ " / "+ bitmap.isRecycled());
                }

            }
        });

    }

    /**
     * Acts only while the save size layout is shown. It uses the same restore steps as
     * onWrapViewTouchUp.
     */
    public void saveMenuBackClicked() {
        if (saveMenuController.isSaveSizeShown()) {
            setToggleEmptyView(false, 0f, null);
            bottomMenuController.toggleBottomMenu(true);
            subviewController.hideBlurImageView(controller);
            saveMenuController.toggleSaveSizeLayout(false);
        }
    }

    @Override
    public void onShuffleButtonClick(int shuffleCount, Executor executor) {
        boolean layoutPurchased = GlobalPayment.ownedFunctionKey("moldiv.iap004.full")
                || GlobalPayment.ownedFunctionKey("moldiv.iap001.frame");

        // 구매하지 않았으면 셔플 횟수에 따라 Basic / Premium 레이아웃을 번갈아 고른다.
        LayoutManager.LayoutShuffleType type = LayoutManager.LayoutShuffleType.ALL;
        if (!layoutPurchased) {
            if (CollageActivity.currentMode == CollageActivity.FunctionMode.CLASSIC) {
                // Even shuffle counts pick Basic and odd counts pick Premium: 0 gives Basic, 1
                // gives Premium.
                type = shuffleCount % 2 == 0 ? LayoutManager.LayoutShuffleType.Basic : LayoutManager.LayoutShuffleType.Premium;
            } else if (CollageActivity.currentMode == CollageActivity.FunctionMode.MAGAZINE) {
                // With 6 or more filled slots the type alternates against the current layout's
                // category. Switching back to Basic also resets the shuffle count.
                if (SlotManager.sharedInstance().getImageFilledSlotList().size() >= 6) {
                    if (LayoutManager.sharedInstance().getCurrentLayout().getCategory() == Layout.LayoutCategory.Basic) {
                        type = LayoutManager.LayoutShuffleType.Premium;
                    } else {
                        type = LayoutManager.LayoutShuffleType.Basic;
                        subviewController.resetShuffleCount();
                    }
                } else {
                    // Below 6 filled slots only counts 0, 5, 10, ... give Basic; the rest give
                    // Premium.
                    type = shuffleCount % 5 == 0 ? LayoutManager.LayoutShuffleType.Basic : LayoutManager.LayoutShuffleType.Premium;
                }
            }
        }

        ArrayList<Layout> shufflePool = LayoutManager.sharedInstance().getShufflePool(LayoutManager.sharedInstance().getCurrentLayout(), type);
        // With no candidates the executor still runs, so the caller's completion is not skipped.
        if (shufflePool.size() <= 0) {
            if (executor != null) {
                executor.execute();
            }
            return;
        }

        randomGenerator.nextInt(shufflePool.size());

        int currentLayoutNumber;
        if (CollageActivity.currentMode == CollageActivity.FunctionMode.CLASSIC) {
            GlobalLog.logEvent("CollageFrames", GlobalLog.getParams("Shuffle", "Shuffle"));
            currentLayoutNumber = LayoutManager.sharedInstance().getCurrentLayoutNumber();
        } else if (CollageActivity.currentMode == CollageActivity.FunctionMode.MAGAZINE) {
            GlobalLog.logEvent("Magazine", GlobalLog.getParams("Shuffle", "Shuffle"));
            currentLayoutNumber = LayoutManager.sharedInstance().getCurrentMagazineLayoutNumber();
        } else {
            currentLayoutNumber = -1;
        }

        // 후보가 2개 이상이면 현재 레이아웃과 다른 것을 고른다.
        Layout nextLayout;
        // The loop repeats until the pick's number differs from the current layout number. Outside
        // CLASSIC and MAGAZINE the number is -1, so the first pick is kept unless a layout is
        // numbered -1.
        if (shufflePool.size() >= 2) {
            do {
                nextLayout = shufflePool.get(randomGenerator.nextInt(shufflePool.size()));
            } while (nextLayout.getNumber() == currentLayoutNumber);
        } else {
            nextLayout = shufflePool.get(randomGenerator.nextInt(shufflePool.size()));
        }

        // An unpurchased Premium result locks shuffle touches and shows or refreshes the banner.
        // Otherwise a visible banner is removed and the lock is released.
        if (!layoutPurchased && nextLayout.getCategory() == Layout.LayoutCategory.Premium) {
            subviewController.setShuffleTouchBlockOn(true);
            if (subviewController.isInAppBannerShown()) {
                subviewController.refreshInAppBanner(null);
            } else {
                subviewController.showInAppBanner();
                subviewController.setMainBottomMenuHidden(true, true);
            }
        } else if (subviewController.isInAppBannerShown()) {
            subviewController.setShuffleTouchBlockOn(false);
            subviewController.hideInAppBanner();
            subviewController.setMainBottomMenuHidden(false, true);
        }

        changeLayoutWithAnimation(nextLayout, true, true, true, true, executor);
        subviewController.setAdjustResetButtonEnabled(true);
    }

    /** EditArea Delegate 처리 **/

    @Override
    public void removeAllDecoItem() {
        if (subscriptionBannerLayout != null && subscriptionBannerLayout.isShown()) {
            hideInAppBanner(true);
        }
    }

    @Override
    public void requestLayoutRefresh() {
        controller.refreshView();
    }

    @Override
    public void requestLayoutRefresh(Executor executor) {
        controller.refreshView(executor);
    }

    @Override
    public void requestLayoutBaseViewInvalidate() {
        controller.view.invalidate();
    }

    @Override
    public void requestShowPopupMenuAt(Point point, int slotNumber) {

        // Ignored while a popup menu is already showing or the stamp shop is open.
        if (PopupMenu.isPopupMenuShowing || deco_layout.isShownStampShop()) {
            return;
        }

        subviewController.hideTapHere();

        Rect rect = new Rect();
        controller.view.getGlobalVisibleRect(rect);

        RectF r = new RectF(rect);
        Matrix transform = new Matrix();
        // Shrinks the layout's visible rect to 90% around its centre. A 1000x1000 rect becomes
        // 900x900 with the same centre. The int casts truncate the edges.
        transform.postScale(0.9f, 0.9f, rect.centerX(), rect.centerY());
        transform.mapRect(r);
        rect.set((int)r.left, (int)r.top, (int)r.right, (int)r.bottom);

        Layout layout = LayoutManager.sharedInstance().getCurrentLayout();

        // 슬롯 있는 곳에 터치가 아닐 때
        if (slotNumber == -1) {

            PopupMenu popupMenu = new PopupMenu(getApplicationContext());
            popupMenu.setMenuType(this, layout.getType(), SlotManager.sharedInstance().countImageFilledSlot(), true, true);
            // The anchor is a 20x20 box centred on the touch point.
            popupMenu.setShowRect(new Rect(point.x - 10, point.y - 10, point.x + 10, point.y + 10), rect);
            popupMenu.setDelegate(popupMenuActionHandler);
            popupMenu.setSlotNumber(slotNumber);
            subviewController.addViewOnPopupMenuLayer(popupMenu);
            popupMenu.showAnimate();

        } else {

            SlotView slotView = SlotManager.sharedInstance().getSlot(slotNumber);
            SlotManager.sharedInstance().selectSlot(slotNumber);

            // Collage and Stitch count only filled slots; other layout types use the layout's full
            // slot count.
            int count = 0;
            if (layout.getType() == Layout.LayoutType.Stitch || layout.getType() == Layout.LayoutType.Collage) {
                count = SlotManager.sharedInstance().countImageFilledSlot();
            } else {
                count = layout.getNumberOfSlots();
            }

            PopupMenu popupMenu = new PopupMenu(getApplicationContext());
            popupMenu.setMenuType(getApplicationContext(), layout.getType(), count, slotView.getImageKey() == 0);
            popupMenu.setShowRect(new Rect(point.x - 10, point.y - 10, point.x + 10, point.y + 10), rect);
            popupMenu.setDelegate(popupMenuActionHandler);
            popupMenu.setSlotNumber(slotNumber);
            subviewController.addViewOnPopupMenuLayer(popupMenu);
            popupMenu.showAnimate();

        }
    }

    @Override
    public void onTextRemoveButtonLongClick(int viewId){

        if(viewId == R.id.mainSub_Text_erase) {

            if(deco_layout.getSelectedItemIndex(EditMode.Text)!=-1) {

                DecoLayout.text_layout.showDialog(DecoControlView.TouchStatus.CLEAR);
            }
        }else if(viewId == R.id.mainSub_Stamp_erase){
            if(deco_layout.getSelectedItemIndex(EditMode.Stamp)!=-1) {

                DecoLayout.stamp_layout.showDialog(DecoControlView.TouchStatus.CLEAR);
            }
        }
    }

    @Override
    public void onTutorialClose() {
        // Events stay ignored until onTutorialFinalize calls endIgnoringAllEvents, so the two must
        // stay paired.
        GlobalInteraction.beginIgnoringAllEvents();

        // The tutorial key is stored before the hide starts.
        GuideManager.getManager().setBoolValue(this, true, tutorialLayout.key);
        tutorialLayout.hideTutorial(null);
    }

    @Override
    public void onTutorialFinalize() {
        if (tutorialLayout != null && tutorialLayout.getParent() != null && tutorialLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) tutorialLayout.getParent()).removeView(tutorialLayout);
        }

        // The layout is released before the completion runs. The completion runs at most once
        // because it is cleared afterwards.
        tutorialLayout = null;

        if (tutorialCompletionRunnable != null) {
            tutorialCompletionRunnable.run();
        }
        tutorialCompletionRunnable = null;

        GlobalInteraction.endIgnoringAllEvents();
    }

    @Override
    public void onWrapViewTouchDown(MotionEvent ev) {
        // Paired with onWrapViewTouchUp, which releases the block.
        mainTouchBlock(true, TouchBlockArea.ALL);
    }

    @Override
    public void onWrapViewTouchUp(MotionEvent ev) {
        // A touch release also ends slot switch mode, closes the stamp shop on tablets, closes the
        // save size layout and closes the frame submenu.
        mainTouchBlock(false, TouchBlockArea.ALL);

        SlotManager.sharedInstance().setSlotSwitchMode(false,0);

        if (GlobalFeature.getScreenType().isTablet() ) {
            if (deco_layout.isShownStampShop()) {
                deco_layout.setOffStampShop();
            }
        }
        if (saveMenuController.isSaveSizeShown()) {
            setToggleEmptyView(false, 0f, null);
            bottomMenuController.toggleBottomMenu(true);
            subviewController.hideBlurImageView(controller);
            saveMenuController.toggleSaveSizeLayout(false);

        }
        bottomMenuController.closeFrameSubMenu();
    }

}
