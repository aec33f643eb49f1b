/*
 * Builds the magazine layout picker as a horizontal expandable list, with one group per slotCount
 * value and one GLIOCaptureLayoutButton child per layout. initListLayout finds or creates the
 * GroupDetailInfo whose groupIndex is slotCount - 1 and adds each layout's button to it. A second
 * pass wraps each group's icon and its hidden, zero-width child row in a container. Child and
 * group clicks run the base handling first, then go to the single OnListItemClickListener, which
 * must be set before any click because it is called without a null check.
 */
package com.pelratec.glio.capture.ui.layout;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalControl;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.function.layout.Layout;
import com.privodex.function.layout.LayoutCollection;
import com.privodex.ui.HorizontalExpandableListLayout;

import java.util.ArrayList;

public class GLIOCaptureLayoutMagazineListLayout extends HorizontalExpandableListLayout {
	
    private final static String TAG = "MagazineListLayout";

    private OnListItemClickListener magazineListItemClickListener;

    /**
     * Also assigned in initOptionValue. The constructor assignment only runs after super()
     * returns, so any use during the base constructor sees the value that initOptionValue set.
     */
    private LayoutCollection collection;

    public interface OnListItemClickListener {
        public void onChildClick(GLIOCaptureLayoutButton listItem);
        public void onGroupClick(View groupView);
    }

    public GLIOCaptureLayoutMagazineListLayout(Context context, LayoutCollection collection) {
        super(context, collection);
        this.collection = collection;
    }

    @Override
    protected void initSizeValues() {
        groupItemSize = new AGSize((int) GlobalResource.getDimension("capture_layout_magazine_icon_length"),
                (int) GlobalResource.getDimension("capture_layout_magazine_icon_length"));

        childItemSize = new AGSize((int) GlobalResource.getDimension("capture_layout_magazine_icon_length"),
                (int) GlobalResource.getDimension("capture_layout_magazine_icon_length"));

        layoutMarginW = 0;

        groupSpacingLength = Math.round(GlobalResource.getDimension("capture_layout_magazine_icon_spacing"));

        childSpacingLength = Math.round(GlobalResource.getDimension("capture_layout_magazine_icon_spacing"));

    }

    @Override
    protected void initOptionValue(Object optionValue) {
        collection = (LayoutCollection) optionValue;
    }

    /**
     * Creates one unselected layout button, childItemSize.width by groupItemSize.height, with
     * childSpacingLength as its right margin and the base childClickListener attached; its image
     * loads asynchronously with no completion.
     */
    private View initChildView(Context context, int groupIndex, Layout layout) {

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(childItemSize.width, groupItemSize.height);
        lp.setMargins(0, 0, childSpacingLength, 0);

        GLIOCaptureLayoutButton layoutButton = new GLIOCaptureLayoutButton(context);
        layoutButton.setLayoutParams(lp);
        layoutButton.setOnClickListener(childClickListener);
        layoutButton.setLayout(layout);
        layoutButton.shown = true;
        layoutButton.setSelected(false);
        layoutButton.loadLayoutImageAsyncWithCompletion(null, null);

        return layoutButton;
    }

    @Override
    protected void initListLayout(Context context) {

        for (int i = 0; i < collection.getLayouts().size(); i++) {

            Layout nowLayout = collection.getLayouts().get(i);

            // Layouts are grouped by slotCount, and group k holds groupIndex k - 1, so a layout
            // with 3 slots joins the group whose groupIndex is 2.
            int nowGroupIndex = nowLayout.slotCount;

            boolean hasGroupIndex = false;
            for (int j = 0; j < groupDetailList.size(); j++) {

                if(nowGroupIndex -1 == groupDetailList.get(j).groupIndex) {
                    groupDetailList.get(j).addChildView(initChildView(context, nowGroupIndex, nowLayout));
                    hasGroupIndex = true;
                    break ;
                }
            }
            if(hasGroupIndex == false) {

                ArrayList<View> nowChildList = new ArrayList<View>();

                RelativeLayout.LayoutParams lpGI = new RelativeLayout.LayoutParams(groupItemSize.width, groupItemSize.height);
                lpGI.addRule(RelativeLayout.CENTER_VERTICAL);

                ImageView nowGroupView = new ImageView(context);
                nowGroupView.setLayoutParams(lpGI);
                // The tag carries the zero-based group index, while the icon resource name uses
                // the one-based slotCount, so tag 2 loads the group3 resource.
                nowGroupView.setTag(nowGroupIndex-1);
                nowGroupView.setOnClickListener(groupClickListener);
                new ResourceLoadTask(nowGroupView, String.format("camera_frame_magazine_group%d", nowGroupIndex)).execute();

                // Child Layout
                RelativeLayout.LayoutParams lpCL = new RelativeLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);

                RelativeLayout nowChildLayout = new RelativeLayout(context);
                nowChildLayout.setGravity(Gravity.CENTER_VERTICAL);
                nowChildLayout.setClipChildren(false);
                nowChildLayout.setLayoutParams(lpCL);
                // The child row starts invisible and zero-wide, so at first only the group icons
                // take space.
                nowChildLayout.setVisibility(View.INVISIBLE);

                GroupDetailInfo nowGroupDetailInfo = new GroupDetailInfo(nowGroupIndex-1, nowGroupView, nowChildLayout, nowChildList);
                nowGroupDetailInfo.addChildView(initChildView(context, nowGroupIndex, nowLayout));

                // Inserts at position groupIndex when the list is long enough, otherwise appends.
                // List position matches groupIndex only when groups arrive in a fitting order:
                // slotCount 4 arriving into an empty list lands at position 0.
                if (nowGroupIndex-1 < groupDetailList.size()) {
                    groupDetailList.add(nowGroupIndex-1, nowGroupDetailInfo);
                } else {
                    groupDetailList.add(nowGroupDetailInfo);
                }
            }
        }

        for (int i = 0; i < groupDetailList.size(); i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

            RelativeLayout container = new RelativeLayout(context);
            container.setGravity(Gravity.CENTER);
            container.setLayoutParams(lp);

            RelativeLayout.LayoutParams plp = (RelativeLayout.LayoutParams) groupDetailList.get(i).groupView.getLayoutParams();
            plp.setMargins(0, 0, groupSpacingLength, 0);
            groupDetailList.get(i).groupView.setLayoutParams(plp);
            // A generated id is needed so that the child row can be placed RIGHT_OF the icon
            // inside the same container.
            groupDetailList.get(i).groupView.setId(GlobalControl.generateViewId());
            container.addView(groupDetailList.get(i).childLayout);
            container.addView(groupDetailList.get(i).groupView);

            RelativeLayout.LayoutParams clp = (RelativeLayout.LayoutParams) groupDetailList.get(i).childLayout.getLayoutParams();
            clp.addRule(RelativeLayout.RIGHT_OF, groupDetailList.get(i).groupView.getId());
            groupDetailList.get(i).childLayout.setLayoutParams(clp);

            addView(container);
        }

        // Nothing is opened or selected after building. Selection is set later through the
        // setters, for example by the scroll view's setSelectedItemInfo.
        openedGroupView = null;
        selectedGroupView = null;
        selectedChildView = null;
    }

    public void setOnListItemClickListener(OnListItemClickListener listener) {
        magazineListItemClickListener = listener;
    }

    @Override
    protected AnimatorSet getSelectChildAnimator(View selectedChild) {
        return null;
    }

    @Override
    protected void childClick(View view) {
        super.childClick(view);
        // Clears the highlight right after the base handling, so a tapped button does not stay
        // shown as selected in this list.
        view.setSelected(false);
        magazineListItemClickListener.onChildClick((GLIOCaptureLayoutButton) view);
    }

    @Override
    protected void groupClick(View view) {
        super.groupClick(view);
        magazineListItemClickListener.onGroupClick(view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureSpecW = MeasureSpec.getSize(widthMeasureSpec);

        // Widens the offered width by groupSpacingLength to make room for the equal left padding
        // set below: with 600 offered and spacing 20, super measures with 620.
        measureSpecW += groupSpacingLength;

        int modeW = MeasureSpec.getMode(widthMeasureSpec);

        // OR-ing size and mode rebuilds the spec because the mode occupies the top two bits and
        // the size the bits below them.
        widthMeasureSpec = measureSpecW | modeW;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Padding is set only when it differs, since setPadding requests a new layout and would
        // otherwise do so on every measure.
        if(getPaddingLeft() != groupSpacingLength) {
            setPadding(groupSpacingLength, 0, 0, 0);
        }
    }
}
