/*
 * Manages the decoration overlay of the collage editor. It inflates the overlay view, attaches it
 * to a layout controller's wrap view, and builds a TextLayout and a StampLayout over one shared
 * DecoParentLayout. Items are kept in the static deco_list, which both handlers and the static
 * helpers share across instances. Touches on the item layout go to the text or stamp handler
 * according to EditActivity's current page, and callbacks from both handlers are forwarded to the
 * delegate given to setDelegate. setController must run before any method that uses text_layout,
 * stamp_layout or deco_item_layout, and cleanUp clears them again.
 */
package com.privodex.Moldiv.deco;

import android.content.Context;
import android.graphics.Point;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.privodex.GlobalFeature;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.edit.EditActivity;
import com.privodex.Moldiv.deco.ui.CollageControlView;
import com.privodex.Moldiv.deco.ui.DecoControlView;
import com.privodex.Moldiv.deco.ui.DecoParentLayout;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.Constants;

import java.io.File;
import java.util.ArrayList;

public class DecoLayout implements DecoLayoutDelegate, TextLayout.LongPressDelegate, StampLayout.ClearStampDelegate, TextLayout.ClearTextDelegate, StampLayout.UpgradeStampDelegate
{
    private static final String TAG = "DecoLayout";

    public View deco_layout;

    /**
     * Static, so it is looked up only on the first setController after a cleanUp; cleanUp sets it
     * back to null.
     */
    public static DecoParentLayout deco_item_layout;
    public static TextLayout text_layout;
    public static StampLayout stamp_layout;

    /**
     * Items are told apart by item_type: code 100 is handled by text_layout, 200 by stamp_layout,
     * and in addDecoItems any other code is cast to CollageControlView. The selection indices and
     * message objects in this file are positions in this list.
     */
    public static ArrayList<DecoControlView> deco_list = new ArrayList<DecoControlView>();

    // 스티치모드 scroll 위치
    public static Point stitchOffset = new Point();

    private Context context;
    private DecoLayoutDelegate delegate = null;
    private StampLayout.UpgradeStampDelegate upgradeStampDelegate = null;

    /**
     * Refreshed from the wrap view's size on each attach and in addDecoItems, then passed to items
     * that have not been set up yet.
     */
    private int viewW, viewH;
    /**
     * When false, the touch listener returns false, so touches are not consumed by the deco layer.
     */
    private static boolean isInteractionEnabled = true;
    /**
     * Holds collage items set up for the first time during one addDecoItems pass, so they can be
     * re-sorted after every item is attached; it is emptied at the end of that pass.
     */
    private ArrayList<DecoControlView> newAddedCollageItem = new ArrayList<DecoControlView>();

    public enum DecoItemMode {
        REMOVE,
        COPY,
        STRAIGHTEN,
        SCROLL
    }

    /**
     * Disposes items from the last to the first and then empties the list, releases the text
     * handler's static control view, and deletes the .text and .stamp folders under
     * Constants.folderPath. Views are not detached from deco_item_layout here.
     */
    public static void cleanAllDecoItems(Context p_context) {
        for (int i = deco_list.size() - 1; i >= 0; i--) {
            deco_list.get(i).dispose();
        }

        deco_list.clear();

        if (TextLayout.decoControlView != null) {
            TextLayout.decoControlView.release(true);
            TextLayout.decoControlView = null;
        }

        removeFolder(p_context, Constants.folderPath + "/.text");
        removeFolder(p_context, Constants.folderPath + "/.stamp");
    }

    /**
     * Only the Text page reads the text handler; every other page, including Stamp and Frame,
     * reads the stamp handler.
     */
    private int getCurrentSelectedItemIndex() {
        if (EditActivity.current_main_page == EditActivity.EditMode.Text)
            return text_layout.selected_item;
        else
            return stamp_layout.selected_item;
    }

    public static boolean isInteractionEnabled() {
        return isInteractionEnabled;
    }

    /**
     * The view is detached only when the item layout exists, but it is always removed from the
     * list and disposed. Both handlers then refresh their selection, because removing an entry
     * shifts the positions of every later item.
     */
    public static void removeDecoItem(DecoControlView p_view)
    {
        if (deco_item_layout != null)
            deco_item_layout.removeView(p_view);

        deco_list.remove(p_view);
        p_view.dispose();

        if(stamp_layout != null)
            stamp_layout.updateSelectedItemIndex(true);
        if(text_layout != null)
            text_layout.updateSelectedItemIndex(true);
    }

    /**
     * Deletes depth-first, because File.delete fails on a directory that still has entries.
     */
    private static void removeFolder(Context p_context, String p_folderPath){
        File file = new File(p_folderPath);
        if(file.exists()){
            // 내부 파일 없도록
            for (File listFile : file.listFiles()) {
                if (listFile.isDirectory())
                    removeFolder(p_context, listFile.getAbsolutePath());
                else
                    listFile.delete();
            }
            // 폴더 지우기
            file.delete();
        }
    }

    /**
     * Inflates the tablet or phone layout by screen type with no parent; setController or
     * changeController attaches it later. The posted runnable requests a layout pass and a redraw
     * once the UI thread handles it.
     */
    public DecoLayout(Context p_context)
    {
        context = p_context;
        LayoutInflater inflater = LayoutInflater.from(p_context);
        if (GlobalFeature.getScreenType().isTablet())
            deco_layout = inflater.inflate(R.layout.deco_layout_tablet, null);
        else
            deco_layout = inflater.inflate(R.layout.deco_layout, null);

        deco_layout.post(new Runnable() {
            @Override
            public void run() {
                deco_layout.requestLayout();
                deco_layout.invalidate();
            }
        });
    }

    /**
     * Sets the flag on the shared parent once per item, so an empty list leaves the flag
     * unchanged. Each item is invalidated so its next draw uses the new flag.
     */
    private void setDecoItemsClippingToggle(boolean isOn) {
        for (int i = 0; i < deco_list.size(); i++) {
            deco_item_layout.toggleClippingFlag(isOn);
            deco_list.get(i).invalidate();
        }
    }

    public static void setInteractionEnabled(boolean isInteractionEnabled) {
        DecoLayout.isInteractionEnabled = isInteractionEnabled;
    }

    /**
     * The Frame page also uses the stamp handler; pages other than Text, Stamp and Frame consume
     * nothing.
     */
    private View.OnTouchListener deco_layout_listener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (!isInteractionEnabled) {
                return false;
            }

            if (EditActivity.current_main_page == EditActivity.EditMode.Text)
                return text_layout.deco_item_listener(event);
            else if (EditActivity.current_main_page == EditActivity.EditMode.Stamp)
                return stamp_layout.deco_item_listener(event);
            else if (EditActivity.current_main_page == EditActivity.EditMode.Frame)
                return stamp_layout.deco_item_listener(event);
            else
                return false;
        }
    };

    /**
     * Moves the existing overlay to another controller without creating new handlers, so
     * setController must already have run.
     */
    public void changeController(LayoutViewController p_controller) {

        p_controller.wrapView.addView(deco_layout);
        viewW = p_controller.wrapView.getWidth();
        viewH = p_controller.wrapView.getHeight();

        text_layout.setController(p_controller);
        stamp_layout.setController(p_controller);
    }

    /**
     * p_context must be an EditActivity because of the cast below. The touch listener is installed
     * only when the item layout is first found. Each call builds new text and stamp handlers and
     * registers this object as their delegates, so their events reach the callback methods further
     * down.
     */
    public void setController(Context p_context, LayoutViewController p_controller)
    {
        context = p_context;

        p_controller.wrapView.addView(deco_layout);

        if(deco_item_layout == null){
            deco_item_layout = (DecoParentLayout) ((EditActivity) p_context).findViewById(R.id.deco_item_layout);
            deco_item_layout.setOnTouchListener(deco_layout_listener);
        }

        deco_item_layout.toggleClippingFlag(true);
        viewW = p_controller.wrapView.getWidth();
        viewH = p_controller.wrapView.getHeight();

        text_layout = new TextLayout(p_context, deco_item_layout, p_controller);
        text_layout.setLongPressListener(this);
        text_layout.setDelegate(this);
        text_layout.setClearTextDelegate(this);

        stamp_layout = new StampLayout(p_context, deco_item_layout, p_controller);
        stamp_layout.setDelegate(this);
        stamp_layout.setStampUpgradeDelegate(this);
        stamp_layout.setClearStampDelegate(this);
    }

    public boolean isShownTextSubMenu() {
        // sub menu text edit relative page visible state
        return text_layout.isTextEditMode();
    }

    public boolean isShownStampShop() {
        // sub menu stamp shop visible state
        return false;
    }

    public void setOffStampShop() {

    }

    /**
     * Does nothing while an animation runs. Otherwise it posts the index of every item whose type
     * matches the page code to that handler's to-front handler. The Stitch branch and the other
     * branch do the same thing. Example: code 200 with types [100,200,200] posts indices 1 and 2
     * to the stamp handler.
     */
    public void changeMenuAnimation(int _edit_idx) {
        if (!Common.isAnimationWorking) {
            Layout.LayoutType currentLayout = LayoutManager.sharedInstance().getCurrentLayout().getType();
            for (int i = 0; i < deco_list.size(); i++) {
                if (Layout.LayoutType.Stitch == currentLayout) {
                    //기존 스탬프 모드일때
                    if (_edit_idx == 200 && (deco_list.get(i).item_type == 200)) {
                        Message msg = Message.obtain();
                        msg.obj = i;
                        //비동기로 선택된 스탬프를 맨 위로 올린다.
                        stamp_layout.selectStamp_toFront_handler.sendMessageDelayed(msg, 0);
                    } else if (_edit_idx == 100 && deco_list.get(i).item_type == 100) // 기존 텍스트 모드일때
                    {
                        Message msg = Message.obtain();
                        msg.obj = i;
                        //비동기로 선택된 스탬프를 맨 위로 올린다.
                        text_layout.selectStamp_toFront_handler.sendMessageDelayed(msg, 0);
                    }
                } else {
                    if (_edit_idx == 200 && deco_list.get(i).item_type == 200) {
                        Message msg = Message.obtain();
                        msg.obj = i;
                        //비동기로 선택된 스탬프를 맨 위로 올린다.
                        stamp_layout.selectStamp_toFront_handler.sendMessageDelayed(msg, 0);
                    } else if (_edit_idx == 100 && deco_list.get(i).item_type == 100) // 기존 텍스트 모드일때
                    {
                        Message msg = Message.obtain();
                        msg.obj = i;
                        //비동기로 선택된 스탬프를 맨 위로 설정
                        text_layout.selectStamp_toFront_handler.sendMessageDelayed(msg, 0);
                    }
                }
            }
        }
    }

    // dispose 하기 위한 cleanup
    public void cleanUp(LayoutViewController p_controller) {
        // The listener is detached and the bitmap released before the static reference is cleared.
        // deco_list is kept; cleanAllDecoItems is what empties it.
        deco_item_layout.setOnTouchListener(null);
        deco_item_layout.removeBitmap();
        deco_item_layout = null;
        text_layout.cleanUp();
        stamp_layout.cleanUp();

        text_layout = null;
        stamp_layout = null;
    }

    public void setDelegate(DecoLayoutDelegate p_delegate) {
        delegate = p_delegate;
    }

    public void setStampUpgradeDelegate(StampLayout.UpgradeStampDelegate p_delegate) {
        upgradeStampDelegate = p_delegate;
    }

    /**
     * Every mode except Text reads the stamp handler.
     */
    public int getSelectedItemIndex(EditActivity.EditMode p_mode) {
        if (p_mode == EditActivity.EditMode.Text)
            return text_layout.getSelectedItemIndex();

        return stamp_layout.getSelectedItemIndex();
    }

    /**
     * Reached from a long press. The index comes from the current page's handler but is always
     * passed to stamp_layout.
     */
    public void pushCollageItem() {
        stamp_layout.startPushAction(getCurrentSelectedItemIndex());
    }

    /**
     * After stamps are cleared, the text handler refreshes its selection and the delegate is then
     * asked to remove all items.
     */
    public void onClearStamp() {
        text_layout.updateSelectedItemIndex(true);
        removeAllDecoItem();

    }

    public void onClearText() {
        stamp_layout.updateSelectedItemIndex(true);
    }

    /**
     * Has no null check, so setStampUpgradeDelegate must be called first; the same applies to the
     * method below.
     */
    public void onClickStampUpgrade() {
        this.upgradeStampDelegate.onClickStampUpgrade();
    }

    public void onRefreshSubscriptionBannerLayout() {
        this.upgradeStampDelegate.onRefreshSubscriptionBannerLayout();
    }

    public void removeAllDecoItem() {
        if (delegate != null)
            delegate.removeAllDecoItem();
    }

    public void onLongPress() {
        pushCollageItem();
    }

    /**
     * Clipping is turned off only while either handler reports isStamp or isScale;
     * onDecoItemTouchEnd turns it back on under the same test.
     */
    public void onDecoItemTouchBegin(int p_index) {
        if (delegate != null)
            delegate.onDecoItemTouchBegin(p_index);

        if (text_layout.isStamp || text_layout.isScale || stamp_layout.isStamp || stamp_layout.isScale) {
            setDecoItemsClippingToggle(false);
        }
    }

    public void onDecoItemTouchEnd(int p_index) {
        if (delegate != null)
            delegate.onDecoItemTouchEnd(p_index);

        if (text_layout.isStamp || text_layout.isScale || stamp_layout.isStamp || stamp_layout.isScale) {
            setDecoItemsClippingToggle(true);
        }
    }

    public void onCollageDoubleTap(int index) {
        if (delegate != null)
            delegate.onCollageDoubleTap(index);
    }

    public void onDecoItemDragging(DecoControlView p_view, Point p_touchOffset, int x, int y) {
        if (delegate != null)
            delegate.onDecoItemDragging(p_view, p_touchOffset, x, y);
    }

    /**
     * Returns false when no delegate is set.
     */
    public boolean isRemovePosition(int index) {
        if (delegate != null)
            return delegate.isRemovePosition(index);

        return false;
    }

    /**
     * Re-attaches every listed item to the current item layout. Items not yet set up get the wrap
     * view size; stamps among them are also selected and brought to front through a message, and
     * collage items are queued. Items already set up go back to their default position, and any
     * such collage item turns on sorting of the queued collage items. An empty list does nothing,
     * not even the configuration update.
     */
    public void addDecoItems(LayoutViewController p_controller) {
        p_controller.refreshDecoLayoutClipArea();

        viewW = p_controller.wrapView.getWidth();
        viewH = p_controller.wrapView.getHeight();

        boolean setDefaultPosition;

        if (!deco_list.isEmpty()) {
            setDefaultPosition = true;
            for (int i = 0; i < deco_list.size(); i++) {
                DecoControlView decoControlView = deco_list.get(i);

                if (decoControlView.isViewSet == false) {
                    decoControlView.setBasicSetting(viewW, viewH, true);
                    if (decoControlView.item_type == 200) {
                        stamp_layout.setSelectedTempIndex(i);
                        Message msg = Message.obtain();
                        msg.obj = i;
                        stamp_layout.selectStamp_toFront_handler.sendMessage(msg);
                    } else if (decoControlView.item_type == 300) {
                        newAddedCollageItem.add(decoControlView);
                    }
                } else {
                    decoControlView.setDefaultPosition(true);

                    if (decoControlView.item_type == 300) {
                        setDefaultPosition = false;
                    }
                }

                // The view is detached first, because Android's addView throws when the child
                // already has a parent.
                ViewGroup vp = (ViewGroup) decoControlView.getParent();
                if (vp != null)
                    vp.removeView(decoControlView);

                deco_item_layout.addView(decoControlView);

                decoControlView.setStampPosition();
                decoControlView.invalidate();

                // Selections end on the last text and the last stamp in list order. Example: types
                // [100,200,100] leave text at 2 and stamp at 1.
                if(decoControlView.item_type == 100)
                {
                    text_layout.selected_item = i;
                    text_layout.updateSelectedPreviewItemIndex(i);
                }
                else if(decoControlView.item_type == 200)
                {
                    stamp_layout.selected_item = i;
                }
                else if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Collage) {
                    CollageControlView collageControlView = (CollageControlView) deco_list.get(i);
                    collageControlView.isCollageMode = true;
                } else {
                    CollageControlView collageControlView = (CollageControlView) deco_list.get(i);
                    collageControlView.isCollageMode = false;
                }
            }

            // Restores the stitch scroll from the saved stitchOffset.y.
            if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Stitch) {
                p_controller.view.stitchScrollTo(stitchOffset.y, 0, null);
            }

            stamp_layout.setInactiveSubButtons();
            text_layout.setInactiveSubButtons();

            // 새로 추가 된 콜라지 아이템 들만 새로 sorting.
            if (!newAddedCollageItem.isEmpty()) {
                // Each queued item's current position becomes the stamp selection. The descending
                // sort runs only when an already set-up collage item was seen earlier in this
                // pass.
                for (int i = 0; i < newAddedCollageItem.size(); i++) {
                    int idx = deco_list.indexOf(newAddedCollageItem.get(i));
                    stamp_layout.selected_item = idx;
                    if (!setDefaultPosition)
                        stamp_layout.sortingDESDecoItem();
                }

                newAddedCollageItem.clear();
            }

            setConfigurationChange();
        }
    }

    /**
     * Runs only on tablets. One LayoutParams object sized to the display's pixel width and height
     * is shared by the overlay, the item layout and every item.
     */
    public void setConfigurationChange() {
        if (GlobalFeature.getScreenType().isTablet()) {
            int width = context.getResources().getDisplayMetrics().widthPixels;
            int height = context.getResources().getDisplayMetrics().heightPixels;

            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width, height);

            deco_layout.setLayoutParams(p);
            deco_item_layout.setLayoutParams(p);

            text_layout.setConfigurationChange();
            stamp_layout.setConfigurationChange();

            for (int i = 0; i < deco_list.size(); i++) {
                DecoControlView decoControlView = deco_list.get(i);
                decoControlView.setLayoutParams(p);
                decoControlView.setConfigurationChange();
            }
        }
    }

    /**
     * Only non-collage items whose integer Y is below top are moved, to top - (offsetY_a - initY),
     * with X kept. Example: top 500, offsetY_a 1200, initY 900 gives 200; if clipRect.top is 250,
     * the item moves to the clip's center Y instead.
     */
    public void stitchScrollToLast(float offsetY_a, float top) {
        for (int i = 0; i < deco_list.size(); i++) {

            DecoControlView decoControlView = deco_list.get(i);
            if (decoControlView.item_type != 300) {

                int initY = (int) decoControlView.getStampY();

                //스크롤 범위 밖
                if (initY > top) {
                    float updateY = top - (offsetY_a - initY);

                    //clip 영역 밖
                    if (updateY < DecoParentLayout.clipRect.top)
                        updateY = DecoParentLayout.clipRect.centerY();

                    decoControlView.setStampXY(decoControlView.getStampX(), updateY);
                }
            }
        }
    }
}
