/*
 * Builds a horizontal expandable list of layout buttons grouped by slot count, on top of
 * JBHorizontalExpandableListLayout. initListLayout walks the layout collection and creates one
 * group per distinct slot count. Each group has an icon image view and a hidden horizontal row of
 * child buttons, and the icon and row are wrapped in their own RelativeLayout added to this view.
 * Group and child clicks go to the base class first and then to the OnListItemClickListener. That
 * listener is called without a null check, so setOnListItemClickListener must be called before the
 * first click.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBHorizontalExpandableListLayout;

import java.util.ArrayList;

public class JBGLCaptureLayoutMagazineListLayout extends JBHorizontalExpandableListLayout {

    private final String TAG = "MagazineListLayout";
    
    // Layouts
    private JBLayoutCollection collection;
    
    // Layout Interface
    public interface OnListItemClickListener {

        public void onGroupClick(View clickedView);
        public void onChildClick(JBGLCaptureLayoutButton clickedView);
    }
    
    // Interface
    private OnListItemClickListener magazineListItemClickListener;
    
    
    public JBGLCaptureLayoutMagazineListLayout(Context context, JBLayoutCollection layoutCollection) {

        super(context, layoutCollection);
        this.collection = layoutCollection;
    }
    
    @Override
    protected AnimatorSet getSelectChildAnimator(View view) {

        return null;
    }

    /**
     * Group icons and child buttons share one square side length from
     * capture_layout_magazine_icon_length. Both spacings come from
     * capture_layout_magazine_icon_spacing, rounded to whole pixels.
     */
    @Override
    protected void initSizeValues() {
        
        // Information size value.
        groupItemSize = new JBSize<Integer>((int) JBResource.getDimension("capture_layout_magazine_icon_length"), (int) JBResource.getDimension("capture_layout_magazine_icon_length"));
        
        // Layout size add value.
        childItemSize = new JBSize<Integer>((int) JBResource.getDimension("capture_layout_magazine_icon_length"), (int) JBResource.getDimension("capture_layout_magazine_icon_length"));
        
        // Layout size value.
        layoutMarginW = 0;
        
        // Information spacing length value.
        groupSpacingLength = Math.round(JBResource.getDimension("capture_layout_magazine_icon_spacing"));
        
        // Layout spacing length value.
        childSpacingLength = Math.round(JBResource.getDimension("capture_layout_magazine_icon_spacing"));
    }
    
    @Override
    protected void initOptionValue(Object option) {

        // Stores the option as the collection that initListLayout iterates; an option of any other
        // type throws ClassCastException here.
        collection = (JBLayoutCollection) option;
    }
    
    @Override
    protected void initListLayout(Context context) {

        // Initializes list view with each groups having list of layouts.
        for (int i=0; i<collection.getLayouts().size(); i++) {

            JBLayout layout = (JBLayout) collection.getLayouts().get(i);
            // Group indices are slot count minus one. For example, a layout with slotCount 3
            // belongs to group index 2, and its icon drawable is named
            // camera_frame_magazine_group3.
            int groupIndex = layout.slotCount;
            boolean groupAdded = false;
            // j is declared outside the search loop so that, after a match, it still holds the
            // position of the existing group used in the else branch below.
            int j = 0;

            // Information already exists?
            for (; j< this.groupDetailList.size(); j++) {

                if ((groupIndex - 1) == this.groupDetailList.get(j).groupIndex) {

                    groupAdded = true;

                    break;
                }
            }

            if (!groupAdded) {

                // Child button array create.
                ArrayList<View> childList = new ArrayList<View>();


                // Information button create.
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(this.groupItemSize.width, this.groupItemSize.height);

                // Img view.
                ImageView groupView = new ImageView(context);

                param.addRule(RelativeLayout.CENTER_VERTICAL);

                groupView.setLayoutParams(param);

                groupView.setTag(groupIndex - 1);
                groupView.setOnClickListener(this.groupClickListener);

                String drawableName = String.format("camera_frame_magazine_group%d", groupIndex);

                ResourceLoadTask loadTask = new ResourceLoadTask(groupView, drawableName);

                loadTask.execute();


                // Child layout create.
                RelativeLayout.LayoutParams childLayoutParam = new RelativeLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);

                // The child row starts at zero width and invisible, so only the icon takes up
                // space when the list is first laid out.
                LinearLayout childLayout = new LinearLayout(context);
                childLayout.setClipChildren(false);
                childLayout.setGravity(Gravity.CENTER);
                childLayout.setOrientation(LinearLayout.HORIZONTAL);

                childLayout.setLayoutParams(childLayoutParam);
                childLayout.setVisibility(View.INVISIBLE);

                // The first layout with a new slot count supplies the group's first child button.
                // Later layouts with the same slot count are appended to that group through the
                // else branch below.
                GroupDetailInfo groupDetailInfo = new GroupDetailInfo(groupIndex - 1, groupView, childLayout, childList, 0);


                groupDetailInfo.addChildView(initChildView(context, groupIndex, layout));


                // Keeps the list ordered by group index. If slot counts 2 then 1 arrive, group 1
                // is appended at position 0, then group 0 is inserted in front of it. Existing
                // groups are found by matching their group index, not by list position.
                if (groupDetailInfo.groupIndex < this.groupDetailList.size()) {

                    this.groupDetailList.add(groupDetailInfo.groupIndex, groupDetailInfo);
                } else {

                    // Information add.
                    this.groupDetailList.add(groupDetailInfo);
                }
            } else {

                this.groupDetailList.get(j).addChildView(initChildView(context, groupIndex, layout));
            }
        }

        // Second pass, run only after every layout has been grouped: each group is wrapped and
        // added to this view in groupDetailList order.
        for (int i=0; i < this.groupDetailList.size(); i++) {

            LinearLayout.LayoutParams

                                param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

            RelativeLayout

                                allLayout = new RelativeLayout(context);
            allLayout.setGravity(Gravity.CENTER);

            allLayout.setLayoutParams(param);

            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) this.groupDetailList.get(i).groupView.getLayoutParams();

            // The icon's right margin of groupSpacingLength is the gap between the icon and its
            // child row, which sits to its right.
            layoutParam.setMargins(0, 0, this.groupSpacingLength, 0);

            this.groupDetailList.get(i).groupView.setLayoutParams(layoutParam);
            // The icon needs a view id so that the child row can use RIGHT_OF; the id is generated
            // because these views are built in code rather than inflated.
            this.groupDetailList.get(i).groupView.setId(JBFeature.generateViewId());

            // The child row is added before the icon, so where they overlap the icon is drawn on
            // top.
            allLayout.addView(this.groupDetailList.get(i).childLayout);
            allLayout.addView(this.groupDetailList.get(i).groupView);


            RelativeLayout.LayoutParams childParam = (RelativeLayout.LayoutParams) this.groupDetailList.get(i).childLayout.getLayoutParams();

            childParam.addRule(RelativeLayout.RIGHT_OF, this.groupDetailList.get(i).groupView.getId());

            this.groupDetailList.get(i).childLayout.setLayoutParams(childParam);

            this.addView(allLayout);
        }

        // Clears the base class's current and selected group and child references after the views
        // are rebuilt, leaving nothing selected.
        currentGroupView = null;
        currentSelectedGroupView = null;
        currentSelectedChildView = null;
    }

    private View initChildView(Context context, int groupIndex, JBLayout layout) {

        // Each child button is childItemSize wide and as tall as a group icon, with
        // childSpacingLength to its right. Both sizes come from the same dimension, so the buttons
        // are square.
        LinearLayout.LayoutParams childParam = new LinearLayout.LayoutParams((int) childItemSize.width, (int) groupItemSize.height);
        childParam.setMargins(0, 0, childSpacingLength, 0);

        JBGLCaptureLayoutButton childView = new JBGLCaptureLayoutButton(context);

        childView.setLayoutParams(childParam);
        childView.setOnClickListener(childClickListener);
        childView.setLayout(layout);
        childView.shown = true;
        childView.setSelected(false);

        childView.loadLayoutImageAsyncWithCompletion(null, null);

        return childView;
    }

    @Override
    protected void childClick(View childView) {

        // The base selection handling runs first. The child is then set back to unselected before
        // the listener is told, so the button itself does not stay selected.
        super.childClick(childView);

        // Deselects child view.
        childView.setSelected(false);

        // Delegate action.
        magazineListItemClickListener.onChildClick((JBGLCaptureLayoutButton) childView);
    }

    @Override
    protected void groupClick(View groupView) {

        super.groupClick(groupView);

        magazineListItemClickListener.onGroupClick(groupView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        // The width spec is widened by groupSpacingLength, and the same amount is used as left
        // padding, so the content keeps its full original width after the shift. For example, a
        // 720-pixel spec with 16-pixel spacing is measured as 736 wide, with the first group
        // starting 16 pixels in.
        super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth + groupSpacingLength, widthMode), heightMeasureSpec);

        // The check keeps setPadding from being called on every measure pass once the padding is
        // already in place.
        if (this.getPaddingLeft() != groupSpacingLength) {

            this.setPadding(groupSpacingLength, 0, 0, 0);
        }
    }
    
    public void setOnListItemClickListener(OnListItemClickListener listener) {

        magazineListItemClickListener = listener;
    }
}
