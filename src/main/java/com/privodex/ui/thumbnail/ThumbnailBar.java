/*
 * Hosts a thumbnail strip of group buttons and their item buttons: one scroll view wraps the list
 * layout and is pinned bottom-centre in this bar. The bar sits between that scroll view and an
 * outside OnThumbnailBarListener. The scroll view reports group clicks, item clicks and group
 * initialisation back here, and the bar updates selection on the list layout before forwarding
 * each event. Most public methods forward directly to the list layout or the scroll view, so they
 * all share that layout's selection and opened-group state. The bar's height is fixed to the list
 * height through setLayoutParams.
 */
package com.privodex.ui.thumbnail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;

import java.util.ArrayList;

public class ThumbnailBar extends RelativeLayout implements ThumbnailListLayout.OnListListener {

    private static final String TAG = "FilterGroupLayout";
    private final int layoutBgColor;

    // Drawing constants.
    private AGSize scrollLayoutSize;
    /**
     * Width is the content width from GlobalFeature and height the list height reported by
     * ThumbnailListLayout; scrollLayoutSize copies both.
     */
    private AGSize listLayoutSize;

    // Listener.
    private OnThumbnailBarListener thumbnailBarListener;

    // Sub layout.
    public ThumbnailListScrollView scrollLayout;
    public ThumbnailListLayout listLayout;

    // Config.
    public boolean shown = false;
    /**
     * While false, item clicks from the scroll view are dropped entirely.
     */
    private boolean itemClickable = true;

    /**
     * Sizes are computed before the layouts are built because the scroll view's layout params are
     * sized from listLayoutSize.
     */
    public ThumbnailBar(Context context) {
        super(context);

        // Initialize.
        layoutBgColor = GlobalResource.getColor("capture_theme_layout");

        // Pre-initialize constants.
        initViewSize();

        // Initialize layout.
        initGroupLayout(context);

        // Add views.
        addView(scrollLayout);

        // Child clipping is turned off here and on both inner layouts, so children may draw beyond
        // their parents' bounds.
        setClipChildren(false);
    }

    // Initialize.
    private void initGroupLayout(Context context) {

        // Create list layout.
        listLayout = new ThumbnailListLayout(context);
        listLayout.setClipChildren(false);

        // The list size is given to the scroll view, which is anchored at the bottom centre of
        // this bar.
        final RelativeLayout.LayoutParams listLayoutParams = new RelativeLayout.LayoutParams(listLayoutSize.width, listLayoutSize.height);
        listLayoutParams.addRule(CENTER_HORIZONTAL);
        listLayoutParams.addRule(ALIGN_PARENT_BOTTOM);

        // Create scroll layout.
        scrollLayout = new ThumbnailListScrollView(context, listLayout);
        scrollLayout.setLayoutParams(listLayoutParams);
        scrollLayout.setId(GlobalControl.generateViewId());
        scrollLayout.setClipChildren(false);

        // Child listener.
        scrollLayout.setOnListListener(this);

        // Listener.
        scrollLayout.listLayout.setOnListItemClickListener(null);
    }

    // initial values(layout size, align)
    private void initViewSize() {
        // List layout.
        listLayoutSize = new AGSize(GlobalFeature.getContentSize().width, ThumbnailListLayout.getGroupListLayoutHeight());

        // Scroll layout.
        scrollLayoutSize = new AGSize(listLayoutSize.width, listLayoutSize.height);
    }

    // Control listener
    @Override
    public void onGroupClick(ThumbnailGroupButton clickedGroup) {
        // Child layout
        scrollLayout.onGroupClick(clickedGroup);

        // Listener
        if (thumbnailBarListener != null) {
            // The scroll view handles the click first; the outside listener, if set, is told
            // afterwards.
            thumbnailBarListener.onGroupClick(clickedGroup);
        }
    }

    /**
     * A second click on the already-selected item is reported as onMoreClick. A click on a
     * different item moves the selection to it within the opened group and is reported as
     * onItemClick.
     */
    @Override
    public void onItemClick(ThumbnailItemButton previousItem, ThumbnailItemButton clickedItem) {
        if (itemClickable == true) {
            if (previousItem == clickedItem) {
                if (thumbnailBarListener != null) {
                    thumbnailBarListener.onMoreClick(clickedItem);
                }
            } else {

                // previousItem is null when nothing was selected before, and then there is nothing
                // to deselect.
                if ((previousItem != clickedItem) && previousItem != null) {
                    previousItem.setSelected(false);
                }

                // The opened group becomes the selected group, so picking an item also selects its
                // group.
                listLayout.setSelectedGroupView(listLayout.getOpenedGroupView());
                listLayout.setSelectedChildView(clickedItem);

                if (thumbnailBarListener != null) {
                    thumbnailBarListener.onItemClick(previousItem, clickedItem);
                }
            }
        }
    }

    @Override
    public void onInitializeGroup(ThumbnailGroupButton group) {
        if (thumbnailBarListener != null) {
            thumbnailBarListener.onInitializeGroup(group);
        }
    }


    // Button method
    public void changeSelectedGroupButton(View targetButton) {
        listLayout.setSelectedGroupView(targetButton);
    }

    public void changeSelectedItemButton(int groupIndex, int itemIndex) {

        listLayout.setSelectedChildView(groupIndex, itemIndex);
    }

    public void changeSelectedItemButton(View itemButton) {

        listLayout.setSelectedChildView(itemButton);
    }

    public void addGroupButton(View groupView) {
        listLayout.addGroupButton(groupView);
    }

    public void addItemButtons(int groupIndex, ArrayList<View> itemButtons) {
        listLayout.addItemButtons(groupIndex, itemButtons);
    }


    public int getCurrentSelectedChildIndex() {
        return listLayout.getSelectedChildIndex();
    }

    public int getCurrentSelectedGroupIndex() {
        return listLayout.getSelectedGroupIndex();
    }

    public View getGroupButtonAt(int index) {
        return listLayout.getGroupView(index);
    }

    public View getGroupButtonWithItem(Object item) {
        for (int i = 0; i < listLayout.groupDetailList.size(); i++) {
            // Matches by reference on each group button's item, casting every group view to
            // ThumbnailGroupButton, and returns null when no group holds that exact object.
            if (((ThumbnailGroupButton)listLayout.groupDetailList.get(i).groupView).item == item) {
                return listLayout.groupDetailList.get(i).groupView;
            }
        }

        return null;
    }

    public int getGroupSpacingLength() {
        return listLayout.getGroupSpacingLength();
    }

    public View getItemButtonAt(int groupIndex, int itemIndex) {
        return listLayout.getChildView(groupIndex, itemIndex);
    }

    public AGSize getListLayoutSize() {
        return listLayoutSize;
    }

    public AGSize getScrollLayoutSize() {
        return scrollLayoutSize;
    }

    public AGSize getGroupButtonSize() {
        return listLayout.getGroupButtonSize();
    }

    public AGSize getItemButtonSize() {
        return listLayout.getItemButtonSize();
    }

    public int getItemSpacingLength() {
        return listLayout.getItemSpacingLength();
    }

    public int getLayoutMarginWidth() {
        return listLayout.getLayoutMarginWidth();
    }

    public View getSelectedGroupButton() {
        return listLayout.getSelectedGroupView();
    }

    public View getSelectedItemButton() {
        return listLayout.getSelectedChildView();
    }


    // Layout
    public void hideChildLayout(int groupIndex, boolean animated, boolean force) {
        // Child layout
        scrollLayout.hideChildLayout(groupIndex, animated, force);
    }

    public void hideChildLayout(boolean animated) {
        // Child layout
        scrollLayout.hideChildLayout(animated);
    }

    public void scrollToGroup(int groupIndex, boolean humanTouched, final Runnable runnable) {
        scrollLayout.scrollToGroup(groupIndex, humanTouched, runnable);
    }

    public void setItemClickable(boolean clickable) {
        itemClickable = clickable;
    }

    // Override
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Whatever height the caller asks for is overwritten with the list height, and the
        // caller's params object itself is changed.
        params.height = scrollLayoutSize.height;
        super.setLayoutParams(params);
    }

    public void setOnThumbnailBarListener(OnThumbnailBarListener groupListener) {
        this.thumbnailBarListener = groupListener;
    }

    public void setSelectedItemInfo(int groupIndex, int itemIndex) {
        scrollLayout.setSelectedItemInfo(groupIndex, itemIndex);
    }

    public void setShuffleGroupTexture(int groupIndex, int itemIndex) {

        // For group
        if (listLayout.getSelectedChildView() != null) {
            listLayout.getSelectedChildView().setSelected(false);
        }
        if (listLayout.getOpenedGroupView() != null) {
            listLayout.getOpenedGroupView().setSelected(false);
            // The opened group's tag holds its index and must be an Integer; hiding is animated
            // and forced.
            hideChildLayout((int)listLayout.getOpenedGroupView().getTag(), true, true);
        }

        // Both indexes go straight into groupDetailList and its childList, so an out-of-range
        // index throws IndexOutOfBoundsException.
        listLayout.setSelectedGroupView(listLayout.groupDetailList.get(groupIndex).groupView);
        listLayout.setSelectedChildView((listLayout.groupDetailList.get(groupIndex).childList.get(itemIndex)));
    }

    public void showChildLayout(int groupIndex, boolean animated, boolean resetSize) {
        // Child layout
        scrollLayout.showChildLayout(groupIndex, animated, resetSize);
    }

    public void swipeGroupAndItem(int nextGroupIndex, int nextItemIndex) {

        // Requires an opened group whose tag is its Integer index; with no group opened, getTag is
        // called on null and throws.
        int currGroupIndex = (int)((ThumbnailGroupButton)listLayout.getOpenedGroupView()).getTag();
        ThumbnailGroupButton nextGroup = (ThumbnailGroupButton)getGroupButtonAt(nextGroupIndex);

        // A group not yet initialised is handed to the listener first; the listener must be set,
        // since it is called without a null check.
        if (nextGroup.initialized == false) {
            thumbnailBarListener.onInitializeGroup(nextGroup);
        }

        // Within the same group only the item selection moves before scrolling to it. Across
        // groups both selections move, the old group's children are hidden with animation, and the
        // scroll uses its two-flag form.
        if (currGroupIndex == nextGroupIndex) {

            changeSelectedItemButton((ThumbnailItemButton)getItemButtonAt(nextGroupIndex, nextItemIndex));

            scrollLayout.scrollToSelectedChild(true);

        } else {
            ThumbnailItemButton nextItem = (ThumbnailItemButton) getItemButtonAt(nextGroupIndex, nextItemIndex);

            changeSelectedGroupButton(nextGroup);
            changeSelectedItemButton(nextItem);

            hideChildLayout(currGroupIndex, true, false);

            scrollLayout.scrollToSelectedChild(true,false);
        }
    }

    /**
     * Releases the list, hides the children without animation, then releases the scroll view.
     */
    public void release() {
        listLayout.release();
        scrollLayout.hideChildLayout(false);
        scrollLayout.release();
    }


    // ---------------------------------------- Listener Interface ---------------------------------------- //
    public interface OnThumbnailBarListener {

        // Control listener
        public void onGroupClick(ThumbnailGroupButton clickedGroup);

        public void onItemClick(ThumbnailItemButton previousItem, ThumbnailItemButton clickedItem);

        /**
         * Called instead of onItemClick when the already-selected item is clicked again.
         */
        public void onMoreClick(ThumbnailItemButton clickedItem);

        /**
         * Called for a group that still needs its content, both from the scroll view's callback
         * and from swipeGroupAndItem when the group is not yet initialised.
         */
        public void onInitializeGroup(ThumbnailGroupButton group);
    }
}
