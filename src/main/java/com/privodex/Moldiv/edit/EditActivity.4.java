package com.privodex.Moldiv.edit;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.TextLayout;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.deco.ui.CollageControlView;
import com.privodex.Moldiv.deco.ui.DecoParentLayout;
import com.privodex.Moldiv.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.edit.sub.PhotoBGCropUIController;
import com.privodex.Moldiv.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.layout.BaseViewStitch;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.PopupMenu;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.main.shop.ShopView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.Util;
import com.privodex.Util.Executor;
import com.privodex.Util.OSVersionException;
import com.privodex.Util.animation.ViewAlphaAnimation;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.others.JBDevice;
import com.privodex.social.ui.JBSocialViewManager;

/**
 * The activity of the main editing function.
 *
 */

public class EditActivity extends JBCActivity
    implements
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
        TextLayout.GetKeyboardHeightDelegate,
        SubviewController.OnSubButtonClickListener,
        StampLayout.UpgradeStampDelegate,
        JBSocialViewManager.OnEventListener,
        JBCAbstractInAppView.OnInAppViewListener,
        FilterThemeLayout.EventListener,
        ShopView.OnListener
{

    // UI controllers
    public static SubviewController subviewController = null;
    private boolean isBackEnabled = false;
    private RelativeLayout layout_area;

    public LayoutViewController controller = null;
    private BottomMenuController bottomMenuController = null;
    private SaveMenuController saveMenuController = null;

    // Deco area
    private DecoLayout deco_layout;
    private TextView text_info;

    // Edit mode
    public enum EditMode { Frame, Text, Stamp };
    /**
     * This is static, so the selected page is shared by every instance of this activity in the
     * process.
     */
    public static EditMode current_main_page = EditMode.Frame;
    
    public enum DetailEditMode { None, Filter, Rotate };
    private DetailEditMode currentDetailEditMode = DetailEditMode.None;

    // Bottom sub-menu ID
    private int currentSubMenuID = R.id.menu_frame;

    private boolean isFilterCompareOn;

    /**
     * Touch stays blocked from the start of the rollback until the zoom-out animation calls back.
     * Slot state is restored before the zoom out, so the animation runs from the pre-rotate offset
     * and zoom.
     */
    private void onRotateCancel() {

        // Main touch block
        mainTouchBlock(true, TouchBlockArea.ALL);

        // Get the current editing slot
        SlotView currentSlot = SlotManager.sharedInstance().getCurrentSelectedSlot();

        // Initialize rotation, scale, offset
        currentSlot.restoreRotateState();

        // Restore the previous zoom slot size, offset
        currentSlot.restoreOffsetAndZoom();
        currentSlot.invalidate();

        // Change edit mode
        currentDetailEditMode = DetailEditMode.None;

        // Zoom out slot
        zoomOutSelectedSlot(true, new Executor() {
            @Override
            public void execute() {
                mainTouchBlock(false, TouchBlockArea.ALL);

            }
        });

        // Change bottom menu
        bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Main);
    }

    /**
     * The menu ID is taken from current_main_page, and the switch maps it back to the same mode.
     * If the menu already matches, nothing changes.
     */
    private void refreshBottomSubMenu() {

        // Get current menu ID;
        int currentID = 0;
        if (current_main_page == EditMode.Frame) { currentID = R.id.menu_frame; }
        else if (current_main_page == EditMode.Text) { currentID = R.id.menu_text; }
        else if (current_main_page == EditMode.Stamp) { currentID = R.id.menu_stamp; }

        // Check current menu
        if (currentSubMenuID == currentID) { return; }

        // Set the menu id
        EditMode editMode = EditMode.Frame;

        switch (currentID) {
            case R.id.menu_frame:
                editMode = EditMode.Frame;

                break;

            case R.id.menu_text:
                editMode = EditMode.Text;

                break;

            case R.id.menu_stamp:
                editMode = EditMode.Stamp;

                break;

            default:
                break;
        }

        // Change the state of member
        findViewById(currentSubMenuID).setSelected(false);
        // The old ID is still in currentSubMenuID here, so the previous button is deselected
        // before currentSubMenuID is overwritten.
        findViewById(currentID).setSelected(true);

        // Change the sub menu in bottom
        bottomMenuController.setMainSubMenu(currentID);

        currentSubMenuID = currentID;
        current_main_page = editMode;
    }

    private void refreshDecoLayout() {

        // Get current menu ID;
        int currentID = 0;
        if (current_main_page == EditMode.Frame) { currentID = R.id.menu_frame; }
        else if (current_main_page == EditMode.Text) { currentID = R.id.menu_text; }
        else if (current_main_page == EditMode.Stamp) { currentID = R.id.menu_stamp; }

        // Set the state of current tool
        switch (currentID) {
            case R.id.menu_frame:

                // Nothing to refresh for the frame menu.

                break;

            case R.id.menu_text:

                DecoLayout.text_layout.setInactiveSubButtons();

                break;

            case R.id.menu_stamp:

                // Stamp sub-buttons are active only while at least one stamp item exists.
                if (DecoLayout.stamp_layout.checkHasStampItem() == false) {

                    DecoLayout.stamp_layout.setInactiveSubButtons();
                }
                else {

                    DecoLayout.stamp_layout.setActiveSubButtons();
                }

                break;

            default:
                break;
        }
    }

    /** Refresh the square loading bar size. */
    private void refreshLoadProgressBarSize() {

        // Tablet only
        if (!JBDevice.getScreenType().isTablet()) {
            return;
        }

        // Area
        Rect area = this.getBaseArea();

        Rect current_area = getCurrentArea(false);

        // Small setting
        int base = Math.min(area.width(), area.height());
        RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams((int) (base * 0.45F), RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout_params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        subviewController.setLoadProgressParam(layout_params);
        // The bar is centered on the current area and raised by 10 dp. Its width is 45% of the
        // base area's shorter side, for example 540 px for a 1600x1200 area.
        subviewController.setLoadProgressTranslationY(current_area.centerY() - Util.changeDipToPixels(getApplicationContext(), 10));
    }

    private void refreshOrientationChanged(boolean isDelay) {

        // Tablet only
        if (!JBDevice.getScreenType().isTablet()) {
            return;
        }

         Log.i("test", "REFRESH ORIENTATION CHANGE !!!");

        // Check whether the view exists
        if (controller == null || controller.wrapView == null || controller.view == null) {
            return;
        }

        // Mark the frame ratio as changed
        DecoLayout.deco_item_layout.isFrameRatioChange = true;

        if (PopupMenu.isPopupMenuShowing) {

            // Hide the popup menu
            PopupMenu.currentPopupMenu.hide();
        }

        // Compare mode is turned off on rotation. The label is hidden, the slot is redrawn without
        // the comparison, and the compare button is deselected.
        if (isFilterCompareOn) {

            // Initialize the comparative filter item
            isFilterCompareOn = false;

            // Return to filter name
            text_info.setText("");
            // View.setAlpha only exists from API 11, so older versions hide the label by making
            // its text color fully transparent instead.
            if (Common.API_VERSION < 11) {
                text_info.setTextColor(Color.argb(0, 255, 255, 255));
            }
            else {
                text_info.setAlpha(0.0f);
            }
            text_info.invalidate();

            // Get current slot
            SlotView currentSlotView = SlotManager.sharedInstance().getCurrentSelectedSlot();

            // Recovery
            currentSlotView.setCompare(false);
            currentSlotView.redraw();

            ImageView btn_compare = (ImageView) findViewById(R.id.filter_compare);

            btn_compare.setSelected(false);
            btn_compare.setPressed(false);
        }

        // Save wrapview scale
        final float savedWrapViewScaleX = controller.wrapView.getScaleX();
        final float savedWrapViewScaleY = controller.wrapView.getScaleY();

        // Restore wrapview scale ratio to 1 because visual error when changing orientation
        if (savedWrapViewScaleX != 1.0f || savedWrapViewScaleY != 1.0f) {

            controller.wrapView.setScaleX(1.0f);
            controller.wrapView.setScaleY(1.0f);
        }

        // Save the current layout.
        final Layout.LayoutType savedCurrentLayoutType = controller.layout.getType();

        // Stitch offset
        float stitchRelativeOffset_Y = 0;
        // This is read before the re-layout and applied again in the layout callback once the view
        // has its new size.
        if (savedCurrentLayoutType == Layout.LayoutType.Stitch) {
            stitchRelativeOffset_Y = controller.view.getStitchRelativeOffsetY();
        }

        // Zoom slot
        SlotManager.sharedInstance().saveEachSlotRelativeOffsetAndZoom();

        // Save the cropped area
        if (photoBGCropUIController != null) {
            // This is saved before the re-layout and restored in the layout view's global layout
            // callback.
            photoBGCropUIController.saveCropImageViewStatus();
        }

        if (isDelay) {
            final float stitchOffset_Y = stitchRelativeOffset_Y;

            // This is bound to the calling thread's looper, so the delayed action runs on that
            // same thread after 200 ms and sees the state saved above.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    refreshOrientationChangedAction(savedWrapViewScaleX, savedWrapViewScaleY, stitchOffset_Y);
                }
            };
            handler.sendEmptyMessageDelayed(0, 200);
        }
        else {
            refreshOrientationChangedAction(savedWrapViewScaleX, savedWrapViewScaleY, stitchRelativeOffset_Y);
        }
    }

    private void refreshOrientationChangedAction(final float savedWrapViewScaleX, final float savedWrapViewScaleY, final float stitchOffset_Y) {

        // Recalculate the size of the layout area
        Rect setArea = getArea(false, EditMode.Frame, DetailEditMode.None, BottomMenuController.BottomMenuMode.None);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_area.getLayoutParams();
        layoutParams.height = setArea.height();

        layout_area.setLayoutParams(layoutParams);

        // Set the size of the load progress size.
        refreshLoadProgressBarSize();

        // Refresh current view size only
        controller.refreshViewSize();
        controller.refreshView();

        // Zoom slot
        SlotManager.sharedInstance().restoreEachSlotRelativeOffsetAndZoom();

        // Prevent multiple calls to the excess event function
        refreshZoomedSlotPositionCounter = 0;

        // Refresh the zoomed slot position and size
        final SlotView zoomedSV = SlotManager.sharedInstance().getZoomedSlotView();
        // The counter has just been cleared to 0. This listener and the one on controller.view
        // each call refreshZoomedSlotPosition once, and only the second of those calls does the
        // layout.
        if (zoomedSV != null) {

            zoomedSV.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // Each listener removes itself first, so it runs only on the first layout pass
                    // after rotation.
                    OSVersionException.removeOnGlobalLayoutListener(zoomedSV, this);

                    refreshZoomedSlotPosition();
                }
            });
        }

        // Set the position and size of the view.
        controller.view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                OSVersionException.removeOnGlobalLayoutListener(controller.view, this);

                // Get a layout type
                final Layout.LayoutType currentLayoutType = controller.layout.getType();

                // Arranging the cropped area.
                if (photoBGCropUIController != null) {
                    photoBGCropUIController.restoreCropImageViewStatus();
                }

                // Layout options at the time of rotation
                if (SlotManager.sharedInstance().getZoomedSlotView() != null) {

                    // While a slot is zoomed, the whole layout is scaled to 0 and the zoomed slot
                    // takes over the area.
                    controller.wrapView.setScaleX(0.0f);
                    controller.wrapView.setScaleY(0.0f);
                }
                else {
                    // Magazine scaling at the time of rotation
                    if (currentLayoutType == Layout.LayoutType.Magazine) {
                        bottomMenuController.refreshLayoutViewScale(false, 0, false);
                    }
                    else {

                        // Only when the saved scale is not 1, 1
                        if (savedWrapViewScaleX != 1.0f || savedWrapViewScaleY != 1.0f) {

                            // none of 0,0 scale
                            if (savedWrapViewScaleX != 0.0f && savedWrapViewScaleY != 0.0f) {

                                // set the rectangle area for calculating the scale
                                RectF currentRect = new RectF((int) controller.view.getX() + controller.view.getLeft(), (int) controller.view.getY() +
                                        controller.view.getTop(), (int) controller.view.getX() + controller.view.getRight(), (int) controller.view.getY() + controller.view.getBottom());

                                // For Stitch no scale is set here, so the wrap view stays at the
                                // 1.0 it was reset to before the re-layout.
                                Rect maxRect = getArea(true, EditMode.Frame, DetailEditMode.None, BottomMenuController.BottomMenuMode.None);

                                // Stitch keeps its current scale
                                if (LayoutManager.sharedInstance().getCurrentLayout().getType() != Layout.LayoutType.Stitch) {

                                    // maxRect's int width is divided by a float, so this is float
                                    // division. For example, a max area of 1000x800 and a view of
                                    // 1200x900 give 0.833 and 0.889. The smaller value, 0.833, is
                                    // used so the whole layout fits.
                                    float scaleX = maxRect.width() / currentRect.width();
                                    float scaleY = maxRect.height() / currentRect.height();

                                    float minScale = (scaleX < scaleY) ? scaleX : scaleY;

                                    controller.wrapView.setScaleX(minScale);
                                    controller.wrapView.setScaleY(minScale);
                                }
                            } else {

                                // A saved scale with a 0 axis means the layout was hidden, so it
                                // stays hidden rather than being refit.
                                controller.wrapView.setScaleX(0.0f);
                                controller.wrapView.setScaleY(0.0f);
                            }
                        }
                    }
                }

                // Set the offset since the stitch is being offset.
                if (currentLayoutType == Layout.LayoutType.Stitch) {
                    // The offset read before the re-layout is applied again now that the view has
                    // its new size. DecoLayout.stitchOffset then follows the view's resulting
                    // offset.
                    controller.view.setStitchRelativeOffsetY(stitchOffset_Y);

                    BaseViewStitch stitchView = (BaseViewStitch) controller.view;
                    Point offset = stitchView.getOffset();

                    DecoLayout.stitchOffset.set(offset.x, offset.y);

                    controller.view.invalidate();

                }
                // If you draw slot by collage cache, slot will not be output properly after rotation. To solve this problem, first set the drawing method to non-cache, and then set the cache again when editing the slot.
                else if (currentLayoutType == Layout.LayoutType.Collage) {
                    SlotManager.sharedInstance().setSlotDrawingCache(false);
                }

                // Set the size and position of the zoomed slot
                refreshZoomedSlotPosition();

                // Refresh the deco layout area
                deco_layout.deco_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        OSVersionException.removeOnGlobalLayoutListener(deco_layout.deco_layout, this);

                        controller.refreshDecoLayoutClipArea();

                        deco_layout.setConfigurationChange();
                    }
                });

                // Update the blur view position.
                subviewController.refreshBlurImageViewPosition(EditActivity.this, controller);
            }
        });

        // Show tap here again after rotation.
        if (!saveMenuController.isSaveSizeShown()) {
            // "Tap here" comes back only when the save size menu is not shown and the bottom menu
            // is in Main mode.
            if (bottomMenuController.getCurrentMode() == BottomMenuController.BottomMenuMode.Main) {

                subviewController.showTapHere(getApplicationContext(), controller, this.isBackEnabled, current_main_page);
            }
        }

        // Apply the configuration change to the bottom menu.
        bottomMenuController.setConfigurationChange();

        // Revive alpha animation.
        if (controller.wrapView != null) {
            // The wrap view fades back to full opacity over 200 ms.
            ViewAlphaAnimation alphaAnimation = new ViewAlphaAnimation(controller.wrapView, 1.0f);
            alphaAnimation.setDuration(200);
            controller.wrapView.startAnimation(alphaAnimation);
        }

        // If the slot is being touched, stop it.
        if (SlotManager.sharedInstance().isSlotTouched()) {
            SlotManager.sharedInstance().forceFinishSlotTouch();
        }

        // Touch is released for all areas here, even though the global layout callbacks registered
        // above may not have run yet.
        mainTouchBlock(false, TouchBlockArea.ALL);
    }

    /**
     * This counts the calls to refreshZoomedSlotPosition since the last reset. It is set to 0 at
     * the start of each orientation refresh and after each layout pass that does the work.
     */
    private int refreshZoomedSlotPositionCounter;

    /** Refresh the size and location according to the size of the slot compared to the zoom area.*/
    private void refreshZoomedSlotPosition() {

        // Nothing is laid out until the second call after the counter was cleared. The orientation
        // refresh clears the counter and then calls this from two global layout callbacks, one on
        // the zoomed slot and one on the layout view. Only the later of the two does the work, so
        // both views are measured by then.
        refreshZoomedSlotPositionCounter++;

        final SlotView zoomedSlotView = SlotManager.sharedInstance().getZoomedSlotView();

        // Each call before the second returns early. With no zoomed slot it returns without
        // clearing the counter, so a later call goes ahead right away.
        if (refreshZoomedSlotPositionCounter < 2 || zoomedSlotView == null) {
            return;
        }

        refreshZoomedSlotPositionCounter = 0;

        // Base View in Zoomed Slot
        final ZoomInSlotBaseView zoomedSlotBaseView = SlotManager.sharedInstance().getZoomedSlotBaseView();

        // Get the editable area.
        Rect editableArea = getCurrentArea(true);

        // min_length is the shorter side of the layout view, and it scales the border padding
        // below.
        int min_length = controller.view.getWidth();
        if (controller.view.getWidth() >= controller.view.getHeight()) {
            min_length = controller.view.getHeight();
        }

        // Slot layout details
        final Layout.LayoutType layoutType = controller.layout.getType();

        // Collage
        if (layoutType == Layout.LayoutType.Collage) {

            // Calculate slot size and load ratio
            CollageControlView cc = zoomedSlotView.getCollageSlot();
            // Example: with an item load ratio of 1.5 and a saved frame ratio of 1, the padding
            // below is ceil(20 * 1.5) = 30 px on each side, so the base view is 60 px narrower and
            // shorter than the item rect.
            float loadRatio = cc.getItemLoadRatio() * DecoParentLayout.savedFrameRatio;

            // Collage border margin
            Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
            final float currentBorderMargin = currentLayout.getBorderMargin();

            // Base View Padding Setting
            int padding = (int) Math.ceil(20 * loadRatio);

            RectF original_rect = new RectF(cc.getItemRect());

            float bg_view_rect_x = original_rect.left + padding;
            float bg_view_rect_y = original_rect.top + padding;

            float bg_view_rect_width = original_rect.width() - 2 * padding;
            float bg_view_rect_height = original_rect.height() - 2 * padding;

            // With no border margin, the base view is made 2 px smaller on each axis as well.
            if (currentBorderMargin <= 0) {
                bg_view_rect_width -= 2;
                bg_view_rect_height -= 2;
            }

            RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams((int) bg_view_rect_width, (int) bg_view_rect_height);
            // The negative right and bottom margins equal the view's own size, so the view keeps
            // its full size even where it would overrun the parent's right or bottom edge.
            para.rightMargin = (int) -bg_view_rect_width;
            para.bottomMargin = (int) -bg_view_rect_height;

            zoomedSlotBaseView.setLayoutParams(para);
            zoomedSlotBaseView.setOriginalPosition(new PointF(bg_view_rect_x, bg_view_rect_y));
            zoomedSlotBaseView.setBackgroundColor(Color.WHITE);

            // place the slot in the middle of the base view
            zoomedSlotView.setX((bg_view_rect_width - zoomedSlotView.getWidth()) / 2);
            zoomedSlotView.setY((bg_view_rect_height - zoomedSlotView.getHeight()) / 2);

            // scaling the whole slot
            zoomedSlotView.setScaleX(loadRatio);
            zoomedSlotView.setScaleY(loadRatio);

            // to take up as much space as possible for the slot, attempt to fit it into the width or height of the editable area
            float scaleX = editableArea.width() / bg_view_rect_width;
            float scaleY = editableArea.height() / bg_view_rect_height;

            float commonRatio = scaleX < scaleY ? scaleX : scaleY;

            // position the bg
            float translateX = editableArea.left + (editableArea.width() - bg_view_rect_width) * 0.5f;
            float translateY = editableArea.top + (editableArea.height() - bg_view_rect_height) * 0.5f;

            zoomedSlotView.setScaleOfOuterView(commonRatio);

            zoomedSlotBaseView.setTranslationX(translateX);
            zoomedSlotBaseView.setTranslationY(translateY);
            zoomedSlotBaseView.setScaleX(commonRatio);
            zoomedSlotBaseView.setScaleY(commonRatio);

            zoomedSlotView.invalidate();
        }
        // non-collages
        else {

            // Slot size
            int slot_width = (int) (zoomedSlotView.getWidth() - 40);
            int slot_height = (int) (zoomedSlotView.getHeight() - 40);

            float slot_x = 0;
            float slot_y = 0;

            if (zoomedSlotView.getParent() != null) {

                slot_x = zoomedSlotView.getX() + 20;
                slot_y = zoomedSlotView.getY() + 20;

                // If it is a stitch, offset.
                if (layoutType == Layout.LayoutType.Stitch) {
                    BaseViewStitch stitchView = (BaseViewStitch) controller.view;
                    Point offset = stitchView.getOffset();
                    slot_x += offset.x;
                    slot_y += offset.y;
                }

            }

            // Put a border around the slot.
            float BOUND_PADDING = LayoutManager.sharedInstance().getCurrentLayout().getBorderSpacing() * 0.1f * min_length * 2;

            // Size Base View
            int bg_view_width = (int) (slot_width + BOUND_PADDING);
            int bg_view_height = (int) (slot_height + BOUND_PADDING);
            float bg_view_x = (float) (slot_x - (BOUND_PADDING / 2));
            float bg_view_y = (float) (slot_y - (BOUND_PADDING / 2));

            // When the value becomes 0, it fits as a slot, so adjust it.
            if (BOUND_PADDING <= 0) {
                bg_view_width -= 1;
                bg_view_height -= 1;
            }

            RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(bg_view_width, bg_view_height);
            para.rightMargin = -bg_view_width;
            para.bottomMargin = -bg_view_height;

            zoomedSlotBaseView.setLayoutParams(para);
            zoomedSlotBaseView.setBGPosition(new Point((int) bg_view_x, (int) bg_view_y));

            // Scale the bg to fit the editable area.
            float scaleX = (float) editableArea.width() / bg_view_width;
            float scaleY = (float) editableArea.height() / bg_view_height;

            float minRatio = (scaleX < scaleY) ? scaleX : scaleY;

            float translateX = editableArea.left + (editableArea.width() - bg_view_width) * 0.5f;
            float translateY = editableArea.top + (editableArea.height() - bg_view_height) * 0.5f;

            zoomedSlotView.setScaleOfOuterView(minRatio);
            zoomedSlotBaseView.setX(translateX);
            zoomedSlotBaseView.setY(translateY);
            zoomedSlotBaseView.setScaleX(minRatio);
            zoomedSlotBaseView.setScaleY(minRatio);

            // The slot shall be positioned in the middle of the bg.
            zoomedSlotView.setX((BOUND_PADDING / 2) - 20);
            zoomedSlotView.setY((BOUND_PADDING / 2) - 20);

            zoomedSlotView.invalidate();
        }

        // Revive alpha animation.
        if (zoomedSlotBaseView != null) {
            ViewAlphaAnimation alphaAnimation = new ViewAlphaAnimation(zoomedSlotBaseView, 1.0f);
            alphaAnimation.setDuration(200);
            zoomedSlotBaseView.startAnimation(alphaAnimation);
        }
    }

    public enum TouchBlockArea { ALL, BottomMenu }

    private PhotoBGCropUIController photoBGCropUIController;
}
