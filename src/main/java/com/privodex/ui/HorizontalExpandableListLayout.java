/*
 * A horizontal LinearLayout base that shows a row of group views, each with its own RelativeLayout
 * strip of child views placed side by side by their accumulated widths. Subclasses supply the item
 * sizes, build the list and provide the selection animator. The constructor runs option parsing,
 * then sizes, then this layout's padding, then the list. Clicks are sent to the external listener
 * first, and only then is the opened group or selected child updated, using the View selected
 * state. Offset helpers compute the x position to scroll to for a group or a child.
 */
package com.privodex.ui;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;

import java.util.ArrayList;

public abstract class HorizontalExpandableListLayout extends LinearLayout {

    private static final String TAG = "H_ExpandableListLayout";

    /** Options **/

    protected OnListItemClickListener listItemClickListener;

    /**
     * initLayout splits each margin in half as padding on both sides, so set these in
     * initOptionValue or initSizeValues, which the constructor runs before initLayout.
     */
    protected int layoutMarginW = 0, layoutMarginH = 0;
    protected int groupSpacingLength = 0, childSpacingLength = 0;

    /** Selected Item **/

    // 선택된 Group View
    protected View selectedGroupView;
    // 선택된 Group Index
    public int selectedGroupIndex = -999;
    // 선택된 Child View
    protected View selectedChildView;
    // 선택된 Child Index
    public int selectedChildIndex = -999;

    /** Resource **/

    protected View openedGroupView;

    /**
     * A group's position in this list is the groupIndex every getter uses, and getGroupLayoutWidth
     * multiplies by its size.
     */
    public ArrayList<GroupDetailInfo> groupDetailList = new ArrayList<>();

    public class GroupDetailInfo {

        public int groupIndex;

        public View groupView;
        public RelativeLayout childLayout;
        public ArrayList<View> childList;

        /**
         * The running sum of child widths plus left and right margins, which is also the x at
         * which the next single child is placed.
         */
        public int childLayoutWidth;
        public ArrayList<Float> childLeftPositionList;

        public GroupDetailInfo(int groupIndex, View groupView, RelativeLayout childLayout, ArrayList<View> childList) {
            this.groupIndex = groupIndex;
            this.groupView = groupView;
            this.childLayout = childLayout;
            this.childList = childList;
            childLayoutWidth = 0;
            childLeftPositionList = new ArrayList<>();
        }

        /**
         * Example: two children 100 wide with 5 margins on each side. The first gets x 0 and the
         * width becomes 110; the second gets x 110 and the width becomes 220. The tag is the
         * child's position, which setSelectedChildView reads back as its index. Layout params with
         * a pixel width must already be set.
         */
        public void addChildView(View childInfo) {
            childInfo.setX(childLayoutWidth);
            childInfo.setTag(childList.size());
            childLayout.addView(childInfo);
            childList.add(childInfo);
            childLeftPositionList.add(childInfo.getX());
            if (childInfo.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) childInfo.getLayoutParams();
                childLayoutWidth += params.width + params.leftMargin + params.rightMargin;
            } else {
                childLayoutWidth += childInfo.getLayoutParams().width;
            }
        }

        /**
         * Positions restart at 0 whatever children the group already has, and childLayoutWidth is
         * replaced by this batch's total. Tags still continue from the current childList size.
         */
        public void addChildView(ArrayList<View> childInfo) {
            float leftOffset = 0.f;
            for (View child: childInfo) {
                child.setX(leftOffset);
                child.setTag(childList.size());
                childLayout.addView(child);
                childList.add(child);
                childLeftPositionList.add(child.getX());
                if (child.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.getLayoutParams();
                    leftOffset += params.width + params.leftMargin + params.rightMargin;
                } else {
                    leftOffset += child.getLayoutParams().width;
                }
            }
            childLayoutWidth = (int) leftOffset;
        }

    }

    // group size should be same
    protected AGSize childItemSize, groupItemSize;

    // group click event
    public View.OnClickListener groupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener runs before groupClick, so during onGroupClick openedGroupView still
            // holds the previously opened group.
            if (listItemClickListener != null) {
                listItemClickListener.onGroupClick(v);
            }

            groupClick(v);
        }
    };

    // child click event
    public View.OnClickListener childClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listItemClickListener != null) {
                listItemClickListener.onChildClick(v);
            }

            childClick(v);
        }
    };

    /**
     * These calls happen inside the superclass constructor, so subclass field initializers have
     * not run yet when the abstract methods execute.
     */
    public HorizontalExpandableListLayout(Context context, Object options) {
        super(context);

        initOptionValue(options);

        initSizeValues();
        initLayout();
        initListLayout(context);
    }

    public HorizontalExpandableListLayout(Context context) {
        super(context);

        // Without options, the margins and spacings stay 0 unless initSizeValues sets them.
        initSizeValues();
        initLayout();
        initListLayout(context);
    }

    protected abstract void initSizeValues();

    /* Init layout */
    protected void initLayout() {

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        setPadding(layoutMarginW / 2, layoutMarginH / 2, layoutMarginW / 2, layoutMarginH / 2);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(layoutParams);
        setClipToPadding(false);
        // Children may draw outside their own bounds and the padding area.
        setClipChildren(false);

    }

    // TODO: - Initialize List layout
    protected abstract void initListLayout(Context context);

    // TODO: - Initialize option value
    protected void initOptionValue(Object options) {

    }

    /* Group Click Event */
    protected void groupClick(View v) {

        // Clicking the already opened group toggles its selected state but keeps it as
        // openedGroupView. Clicking a different group deselects the old one and selects the new
        // one.
        if (openedGroupView != null) {
            if (openedGroupView == v) {
                openedGroupView.setSelected(!openedGroupView.isSelected());
            } else {
                openedGroupView.setSelected(false);
                openedGroupView = v;
                openedGroupView.setSelected(true);
            }
        } else {
            openedGroupView = v;
            openedGroupView.setSelected(true);
        }

    }

    /* Child Click Event */
    protected void childClick(View v) {
        // Only the views change here. selectedChildIndex and selectedGroupIndex keep their old
        // values, and the selected group becomes whichever group is open.
        if (selectedChildView != v && selectedChildView != null) {
            selectedChildView.setSelected(false);
        }

        v.setSelected(true);

        selectedChildView = v;
        selectedGroupView = openedGroupView;
    }

    protected int distanceOffsetXCurrentToDefault(int offsetX) {

        int offsetDiffX = 0;
        int currentGroupLayoutWidth = getGroupLayoutWidth();

        // in default
        if (offsetX > currentGroupLayoutWidth - GlobalFeature.getContentSize().width) {
            offsetDiffX = currentGroupLayoutWidth - GlobalFeature.getContentSize().width - offsetX;
        }

        return offsetDiffX;

    }

    /* Get Scroll Layout Offset X When select Group */
    public int getSelectedGroupOffsetXInScrollLayout(int groupIndex, boolean isRecovery) {

        int result = getGroupOffsetXInGroupLayout(groupIndex);

        if (isRecovery) {
            // With recovery, the offset is clamped so it does not scroll past the point where the
            // last content width is visible.
            result += distanceOffsetXCurrentToDefault(result);
        }

        return result;

    }

    /* Get Scroll Layout Offset X When select Child */
    public int getSelectedChildOffsetXInScrollLayout(int listSectionIndex, int listRowIndex) {

        int result;

        // Example: group width 200, group spacing 10, child width 100, child spacing 10,
        // layoutMarginW 20, section 1, row 2. The group offset is 210+10-1=219, then plus 210,
        // plus child offset 218, plus 55+10, giving 712, the centre of that child.
        result = getGroupOffsetXInGroupLayout(listSectionIndex) + getGroupItemSingleWidth() +
                getChildOffsetXInChildLayout(listRowIndex) + (getChildItemSingleWidth() / 2 + layoutMarginW/2);

        return result;

    }

    /* Get Child Layout Data */
    public ArrayList<Float> getChildLeftPositionList(int groupIndex) {
        return groupDetailList.get(groupIndex).childLeftPositionList;
    }

    public int getChildLayoutWidth(int groupIndex) {
        return groupDetailList.get(groupIndex).childLayoutWidth;
    }

    public RelativeLayout getChildLayoutView(int groupIndex) {
        return groupDetailList.get(groupIndex).childLayout;
    }

    // TODO: - Child View Controller
    public View getChildView(int groupIndex, int childIndex) {
        return groupDetailList.get(groupIndex).childList.get(childIndex);
    }

    // TODO: - Group View Controller
    public View getGroupView(int groupIndex) {
        return groupDetailList.get(groupIndex).groupView;
    }

    // TODO: - Get Child min offset X in child layout
    protected int getChildOffsetXInChildLayout(int rowIndex) {
        // One pixel is subtracted per preceding item; row 2 with width 100 and spacing 10 gives
        // 220-2=218.
        return (int) Math.floor(childItemSize.width *rowIndex + childSpacingLength * rowIndex) - rowIndex;
    }

    // TODO: - Get Group min offset X in ListLayout
    protected int getGroupOffsetXInGroupLayout(int sectionIndex) {

        // A non-zero margin has one child spacing removed; a zero margin adds nothing.
        int marginW = (layoutMarginW == 0 ? 0 : layoutMarginW - childSpacingLength);

        return (int) Math.floor(groupItemSize.width * sectionIndex + groupSpacingLength * sectionIndex) + marginW - sectionIndex;
    }

    // TODO: - Get ListLayout width, 마지막 children은 childSpacingLength 필요없음
    protected int getGroupLayoutWidth() {
        // Example: 3 groups 200 wide, childSpacingLength 10 and padding 10 on each side give
        // 630+20=650.
        return (groupItemSize.width + childSpacingLength) * groupDetailList.size() + getPaddingLeft() + getPaddingRight();
    }

    // TODO: - Get Child Layout Item width(Item Width in List) + spacing length
    protected int getChildItemSingleWidth() {
        return (int) Math.floor(childItemSize.width + childSpacingLength);
    }

    // TODO: - Group Layout Item width(Item Width in List) + spacing length
    protected int getGroupItemSingleWidth() {
        return (int) Math.floor(groupItemSize.width + groupSpacingLength);
    }

    // TODO: - 선택된 Group View
    public View getSelectedGroupView() {
        return selectedGroupView;
    }

    // TODO: - 선택된 Group Index
    public int getSelectedGroupIndex() {
        return selectedGroupIndex;
    }

    // TODO: - 선택된 Child View
    public View getSelectedChildView() {
        return selectedChildView;
    }

    // TODO: - 선택된 Child Index
    public int getSelectedChildIndex() {
        return selectedChildIndex;
    }

    /* Set OnListItemClickListener Instance */
    public void setOnListItemClickListener(OnListItemClickListener instance) {
        listItemClickListener = instance;
    }

    // TODO: - Opened Section setter
    public void setOpenedGroupView(View view) {

        // view must be non-null, because it is marked selected without a check.
        if (openedGroupView != null) {
            openedGroupView.setSelected(false);
        }

        openedGroupView = view;
        openedGroupView.setSelected(true);

    }

    // TODO: - Opened Section getter
    public View getOpenedGroupView() {
        return openedGroupView;
    }

    public void setSelectedGroupView(View view) {

        setOpenedGroupView(view);
        selectedGroupView = view;
        // The group view's tag must hold its Integer index, or this cast throws.
        selectedGroupIndex = (int) selectedGroupView.getTag();

    }

    public void setSelectedGroupView(int groupIndex) {
        setSelectedGroupView(groupDetailList.get(groupIndex).groupView);
    }

    public void setSelectedChildView(int listSectionIndex, int listRowIndex) {
        // For a group with no children, only the two indexes are stored. selectedChildView keeps
        // its previous view, and no view's selected state changes.
        if (groupDetailList == null || groupDetailList.get(listSectionIndex) == null || groupDetailList.get(listSectionIndex).childList == null || groupDetailList.get(listSectionIndex).childList.isEmpty()) {
            selectedGroupIndex = listSectionIndex;
            selectedChildIndex = listRowIndex;
        } else {
            // This branch updates only selectedChildIndex; selectedGroupIndex keeps its old value.
            setSelectedChildView(groupDetailList.get(listSectionIndex).childList.get(listRowIndex));
        }
    }

    public void setSelectedChildView(View view) {

        if (selectedChildView != null) {
            selectedChildView.setSelected(false);
        }

        selectedChildView = view;
        selectedChildView.setSelected(true);

        // The tag is the child's position, as assigned by GroupDetailInfo.addChildView.
        selectedChildIndex = (int) selectedChildView.getTag();

    }

    // TODO: - Select Effect Animator
    protected abstract AnimatorSet getSelectChildAnimator(View view);



    /* Async Task for getting Resource */
    public class ResourceLoadTask extends AsyncTask<Void, Void, Drawable> {

        /**
         * Loads a drawable by name on a background thread and applies it to imageView on the main
         * thread. As an inner class, it keeps a reference to this layout for as long as it runs.
         */
        private ImageView imageView;
        private String imageName;

        public ResourceLoadTask(ImageView imageView, String imageName) {
            this.imageView = imageView;
            this.imageName = imageName;
        }

        @Override
        protected Drawable doInBackground(Void... voids) {

            // An early cancel skips the resource lookup altogether.
            if (isCancelled()) {
                return null;
            }

            return GlobalResource.getDrawable(imageName);
        }

        @Override
        protected void onPostExecute(final Drawable drawable) {

            // A cancel during loading, or a null result, leaves the image unchanged.
            if (drawable != null && !isCancelled()) {
                imageView.setImageDrawable(drawable);
            }

        }

    }

    /**
     * Only onChildClick and onGroupClick are called by this layout's click listeners.
     */
    public interface OnListItemClickListener {
        void onChildClick(View view);
        void onGroupClick(View view);
        void onShuffleClick();
        void onResetClick();
    }

}
