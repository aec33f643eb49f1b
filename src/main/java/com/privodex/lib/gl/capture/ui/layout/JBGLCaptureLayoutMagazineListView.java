/*
 * A layout list view that shows the magazine list. initContents builds a
 * JBGLCaptureLayoutMagazineListLayout from the collection and wraps it in a
 * JBGLCaptureLayoutMagazineScrollView aligned to the bottom center. It then copies the list's
 * group icons and child layout buttons into groupButtons and buttons. The view registers itself as
 * the list's click listener and forwards only child clicks to its delegate; group clicks and image
 * loading and unloading do nothing here.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBHorizontalExpandableListLayout;

import java.util.ArrayList;

public class JBGLCaptureLayoutMagazineListView extends JBGLCaptureLayoutListView implements JBGLCaptureLayoutMagazineListLayout.OnListItemClickListener {

    private final String TAG = "MagazineListView";
    // Layout
    private JBGLCaptureLayoutMagazineListLayout magazineListLayout;
    private JBGLCaptureLayoutMagazineScrollView magazineListScrollView;
    // Buttons
    private ArrayList<ImageView> groupButtons;

    public JBGLCaptureLayoutMagazineListView(Context context, JBSize<Integer> layoutSize, JBLayoutCollection collection) {

        super(context, layoutSize, collection);
    }


    @Override
    public void initAdditions() {

        // Magazine list keeps group buttons as well as layout buttons.
        groupButtons = new ArrayList<ImageView>();
        // setGroupButtonsWithLayoutButtons appends to both lists, so both have to exist before
        // initContents reaches that call.
        buttons = new ArrayList<JBGLCaptureLayoutButton>();
    }

    @Override
    public void initContents() {

        super.initContents();

        Context context = this.getContext();

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(layoutSize.width, layoutSize.height);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Magazine list Layout
        JBGLCaptureLayoutMagazineListLayout magazineListLayout = new JBGLCaptureLayoutMagazineListLayout(context, collection);
        magazineListLayout.setOnListItemClickListener(this);
        // The same list and scroll objects are stored in the inherited listLayout and listScroll
        // fields and in this class's typed fields. The typed fields give access to the
        // magazine-specific members.
        this.listLayout = magazineListLayout;
        this.magazineListLayout = magazineListLayout;

        // Magazine list ScrollView
        JBGLCaptureLayoutMagazineScrollView magazineScrollView = new JBGLCaptureLayoutMagazineScrollView(context, this.magazineListLayout);
        magazineScrollView.setLayoutParams(param);
        listScroll = magazineScrollView;
        magazineListScrollView = magazineScrollView;
        this.addView(magazineListScrollView);

        // Collects group buttons and layout buttons from the list layout.
        setGroupButtonsWithLayoutButtons();
    }

    @Override
    public void onGroupClick(View view) {

    }

    @Override
    public void onChildClick(JBGLCaptureLayoutButton childView) {

        if (delegate != null) {

            delegate.listItemClickListener(this, childView);
        }
    }

    /**
     * Collects group buttons and layout buttons of MagazineListLayout.
     */
    private void setGroupButtonsWithLayoutButtons() {

        // Groups are walked in groupDetailList order. Within a group, buttons are added in the
        // order their layouts appeared in the collection.
        for (JBHorizontalExpandableListLayout.GroupDetailInfo groupDetailInfo : this.magazineListLayout.groupDetailList) {

            // These casts hold because the list layout creates each group icon as an ImageView and
            // each child as a JBGLCaptureLayoutButton.
            groupButtons.add((ImageView) groupDetailInfo.groupView);

            for (View button : groupDetailInfo.childList) {

                buttons.add((JBGLCaptureLayoutButton) button);
            }
        }
    }

    @Override
    public void unloadLayoutImages() {


    }

    @Override
    public void loadLayoutImages() {


    }

    @Override
    public void release() {

        // Only the group button list is cleared and dropped. After release groupButtons is null,
        // so it must be recreated by initAdditions before any further use.
        this.groupButtons.clear();
        this.groupButtons = null;
    }

    public void scrollToSelectedChild(boolean animated, Runnable completion) {

        this.magazineListScrollView.scrollToSelectedChild(animated, completion);
    }
}
