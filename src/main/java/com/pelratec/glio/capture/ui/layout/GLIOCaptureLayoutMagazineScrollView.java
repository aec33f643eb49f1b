/*
 * Restores the list's selection from GLIOCaptureLayoutManager. After the base work, it looks in
 * the group at list position slotCount - 1 of the selected layout for the button whose layout name
 * matches. It then marks that group opened and selected, and that button selected.
 */
package com.pelratec.glio.capture.ui.layout;

import android.content.Context;
import android.view.View;

import com.privodex.ui.HorizontalExpandableListLayout;
import com.privodex.ui.HorizontalExpandableScrollView;
import com.pelratec.glio.capture.manager.GLIOCaptureLayoutManager;

public class GLIOCaptureLayoutMagazineScrollView extends HorizontalExpandableScrollView {

    public GLIOCaptureLayoutMagazineScrollView(Context context, HorizontalExpandableListLayout listLayout) {
        super(context, listLayout);
    }

    @Override
    protected void setSelectedItemInfo() {
        super.setSelectedItemInfo();

        GLIOCaptureLayoutManager layoutControl = GLIOCaptureLayoutManager.getManager();

        int slotCount = layoutControl.getSelectedLayout().slotCount;

        // If no name matches, only the base class state is set; the lookup throws if the list has
        // fewer than slotCount groups.
        for (int i = 0; i < listLayout.groupDetailList.get(slotCount - 1).childList.size(); i++) {

            GLIOCaptureLayoutButton button = (GLIOCaptureLayoutButton) listLayout.groupDetailList.get(slotCount - 1).childList.get(i);

            if(button.getLayout().name.equals(layoutControl.getSelectedLayout().name)) {
                View groupView = listLayout.groupDetailList.get(slotCount - 1).groupView;

                listLayout.setOpenedGroupView(groupView);
                listLayout.setSelectedGroupView(groupView);
                listLayout.setSelectedChildView(button);

                break ;
            }
        }
    }
}
