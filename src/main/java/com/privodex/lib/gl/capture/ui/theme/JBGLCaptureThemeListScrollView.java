/*
 * Hosts a JBGLCaptureThemeListLayout in the base horizontal scroll view, forwards the theme
 * callback to it, and in setSelectedItemInfo moves the group and filter selection to the theme
 * manager's current filter.
 */
package com.privodex.lib.gl.capture.ui.theme;

import android.content.Context;

import com.privodex.lib.gl.capture.manager.JBGLCaptureThemeManager;
import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.gl.capture.model.JBGLCaptureTheme;
import com.privodex.lib.ui.JBHorizontalExpandableListLayout;
import com.privodex.lib.ui.JBHorizontalExpandableScrollView;

public class JBGLCaptureThemeListScrollView extends JBHorizontalExpandableScrollView implements JBHorizontalExpandableListLayout.OnListItemClickListener {

	protected final String TAG = "ThemeListScrollView";
	
	public JBGLCaptureThemeListScrollView(Context context, JBHorizontalExpandableListLayout listLayout) {
		super(context, listLayout);
	}

	/**
	 * Casts the held list layout, so it must be a JBGLCaptureThemeListLayout.
	 */
	public void setOnListItemClickListener(JBGLCaptureThemeListLayout.ThemeListLayoutCallback listLayoutCallback){
		((JBGLCaptureThemeListLayout)listLayout).setListLayoutCallback(listLayoutCallback);
	}
	
	/**
	 * Matching goes by name: the theme named like the current filter's theme selects group i,
	 * relying on groupDetailList index i holding theme i. A null current filter leaves the base
	 * selection as is; a theme match with no filter match selects only the group.
	 */
	protected void setSelectedItemInfo(){
		super.setSelectedItemInfo();
		
		JBGLCaptureFilter defaultFilter = JBGLCaptureThemeManager.getManager().getCurrentFilter();
		
		if (defaultFilter == null)
			return;
		
		for(int i = 0; i < JBGLCaptureThemeManager.getThemes().size(); i++){
			
			JBGLCaptureTheme theme = JBGLCaptureThemeManager.getThemes().get(i);

			if(theme.name.equals(defaultFilter.theme.name)){
				
				if (listLayout.currentSelectedGroupView != null)
					listLayout.currentSelectedGroupView.setSelected(false);
				listLayout.currentSelectedGroupView = listLayout.groupDetailList.get(i).groupView;
				listLayout.currentSelectedGroupView.setSelected(true);

				for(int j = 0; j < listLayout.groupDetailList.get(i).childList.size(); j++){

					if(((JBGLCaptureFilterButton)listLayout.groupDetailList.get(i).childList.get(j)).filter.name.equals(defaultFilter.name)){
						listLayout.currentSelectedChildView.setSelected(false);
						listLayout.currentSelectedChildView = listLayout.groupDetailList.get(i).childList.get(j);
						listLayout.currentSelectedChildView.setSelected(true);
						return;
					}
				}

				return;
			}
		}
	}
}
