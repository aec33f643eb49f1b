/*
 * Hosts the magazine layout picker. initContents builds a GLIOCaptureLayoutMagazineListLayout from
 * the collection, wraps it in a GLIOCaptureLayoutMagazineScrollView anchored bottom-center, then
 * copies every group icon and layout button into groupButtons and buttons, so initAdditions must
 * have created those lists first. Child clicks go to the delegate when one is set; group clicks
 * are ignored.
 */
package com.pelratec.glio.capture.ui.layout;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.ag.geometry.AGSize;
import com.privodex.function.layout.LayoutCollection;
import com.privodex.ui.HorizontalExpandableListLayout;

import java.util.ArrayList;

public class GLIOCaptureLayoutMagazineListView extends GLIOCaptureLayoutListView
        implements GLIOCaptureLayoutMagazineListLayout.OnListItemClickListener {

    private final static String TAG = "MagazineListView";

    private GLIOCaptureLayoutMagazineScrollView magazineListScrollView;

    private GLIOCaptureLayoutMagazineListLayout magazineListLayout;

    private ArrayList<ImageView> groupButtons;

    public GLIOCaptureLayoutMagazineListView(Context context, AGSize size, LayoutCollection layoutCollection) {
        super(context, size, layoutCollection);
    }

    @Override
    public void initAdditions() {

        groupButtons = new ArrayList<ImageView>();
        buttons = new ArrayList<>();
    }

    /**
     * Walks the groups in list order, so buttons ends up ordered group by group, and within each
     * group in the order its children were added.
     */
    private void setGroupButtonsWithLayoutButtons() {

        for (HorizontalExpandableListLayout.GroupDetailInfo item : magazineListLayout.groupDetailList) {
            groupButtons.add((ImageView) item.groupView);
            for(View button : item.childList) {
                buttons.add((GLIOCaptureLayoutButton) button);
            }
        }

    }

    @Override
    public void loadLayoutImages() {

    }

    @Override
    public void unloadLayoutImages() {

    }

    @Override
    public void release() {

        // After release groupButtons is null, so collecting again would need initAdditions to run
        // first.
        groupButtons.clear();
        groupButtons = null;
    }

    @Override
    public void initContents() {

        super.initContents();

        Context context = getContext();

        // The scroll view takes the full layoutSize and sits at the parent's bottom, centered
        // horizontally.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(layoutSize.width, layoutSize.height);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        listLayout = new GLIOCaptureLayoutMagazineListLayout(context, collection);

        ((GLIOCaptureLayoutMagazineListLayout) listLayout).setOnListItemClickListener(this);

        magazineListLayout = (GLIOCaptureLayoutMagazineListLayout) listLayout;

        listScroll = new GLIOCaptureLayoutMagazineScrollView(context, magazineListLayout);
        listScroll.setLayoutParams(lp);

        magazineListScrollView = (GLIOCaptureLayoutMagazineScrollView) listScroll;

        addView(magazineListScrollView);

        setGroupButtonsWithLayoutButtons();

    }

    @Override
    public void onGroupClick(View groupView) {

    }

    @Override
    public void onChildClick(GLIOCaptureLayoutButton button) {
        if(delegate != null) {
            delegate.listItemClickListener(this, button);
        }
    }

    /**
     * Requires initContents to have run, since the scroll view is created there.
     */
    public void scrollToSelectedChild(boolean shouldAnimated, Runnable completion) {
        magazineListScrollView.scrollToSelectedChild(shouldAnimated, completion);
    }
}
