/*
 * Extends the base horizontal expandable scroll view so that, after the base selection setup, it
 * marks the selected layout's button and group icon as current. The selected layout comes from the
 * layout manager. Its group is read directly by slot count; for example, slotCount 2 reads
 * groupDetailList entry 1, which relies on the list being ordered by group index.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.content.Context;

import com.privodex.lib.gl.capture.manager.JBGLCaptureLayoutManager;
import com.privodex.lib.ui.JBHorizontalExpandableListLayout;
import com.privodex.lib.ui.JBHorizontalExpandableScrollView;

public class JBGLCaptureLayoutMagazineScrollView extends JBHorizontalExpandableScrollView {

    public JBGLCaptureLayoutMagazineScrollView(Context context, JBHorizontalExpandableListLayout listlayout) {

        super(context, listlayout);
    }

    @Override
    protected void setSelectedItemInfo() {

        super.setSelectedItemInfo();

        int groupIndex = JBGLCaptureLayoutManager.getManager().getSelectedLayout().slotCount;

        for (int i = 0; i < listLayout.groupDetailList.get(groupIndex - 1).childList.size(); i++) {

            JBGLCaptureLayoutButton childButton = (JBGLCaptureLayoutButton) listLayout.groupDetailList.get(groupIndex - 1).childList.get(i);

            // Buttons are matched by layout name. If none matches, the selection fields keep
            // whatever the base call set.
            if (childButton.getLayout().name.equals(JBGLCaptureLayoutManager.getManager().getSelectedLayout().name)) {

                listLayout.currentSelectedGroupView = listLayout.groupDetailList.get(groupIndex - 1).groupView;
                listLayout.currentSelectedChildView = childButton;

                break;
            }
        }
    }
}
