/*
 * Horizontal scroll view around a ThumbnailListLayout that scrolls so the selected group's centre
 * lines up with the middle of the content width. The scroll can be animated, in which case the
 * group then hops. Group and child indices are read from the selected views' tags, which must hold
 * Integer values. release scrolls back to the start and clears the list's selections.
 */
package com.privodex.ui.thumbnail;

import android.animation.Animator;
import android.content.Context;

import com.privodex.GlobalFeature;
import com.privodex.app.AppThread;
import com.privodex.ui.HorizontalExpandableListLayout;
import com.privodex.ui.HorizontalExpandableScrollView;

public class ThumbnailListScrollView extends HorizontalExpandableScrollView
									implements HorizontalExpandableListLayout.OnListItemClickListener {
	
	protected final String TAG = "ThemeListScrollView";
	
	public ThumbnailListScrollView(Context context, ThumbnailListLayout listLayout) {
		super(context, listLayout);
	}
	
    public ThumbnailListLayout getListLayout() {
    	return (ThumbnailListLayout) listLayout;
    }
    
    //=========================================
  	// Scroll
  	//=========================================
    
    public void scrollToSelectedInfo(final Runnable completion) {
    	// Both selected views must be non-null and have Integer tags. Group 0 with child 0 scrolls
    	// to the group; any other pair takes the child path.
    	final int groupIndex = (Integer) getListLayout().getSelectedGroupView().getTag();
    	int childIndex = (Integer) getListLayout().getSelectedChildView().getTag();
    	
    	// 첫 아이템이면 기본으로 이동
    	if ((groupIndex == 0) && (childIndex == 0)) {
    		scrollToSelectedTheme(false, completion);
    	} else {
    		// 그외에는 그 아이템으로 이동
    		scrollToSelectedChild(false, completion);
    	}
    }
    
    public void scrollToSelectedTheme(final boolean animated, final Runnable completion) {
        // Scroll
        int groupIndex = (Integer) getListLayout().getSelectedGroupView().getTag();
        scrollToGroup(groupIndex, animated, completion);
    }

    public void scrollToGroup(final int groupIndex, final boolean animated, final Runnable completion) {
    	final ThumbnailListLayout listLayout = getListLayout();
		listLayout.setClipChildren(false);

    	final Runnable afterRunnable = new Runnable() {
    		@Override
    		public void run() {
    			if (animated) {
    				// The hop plays on the group view only after an animated scroll. The
    				// completion runs in both cases.
    				listLayout.getSelectChildAnimator(getListLayout().getGroupView(groupIndex)).start();
    			}

				if (completion != null) completion.run();
			}
    	};

		// Target is the group centre minus half the content width. For example, a centre of 684
		// with 720 px content scrolls to 324.
		final int offsetX = listLayout.getSelectedGroupOffsetCenterXInScrollLayout(groupIndex, true) - (GlobalFeature.getContentSize().width / 2);

		if (animated) {
			// Animates from the current scrollX to the target over 350 ms.
			Animator animator = scrollToOffsetXWithAnimation(getScrollX(), offsetX, afterRunnable);
			animator.setDuration(350);
			animator.start();
		} else {
			// Without animation, the jump is deferred through AppThread.runAsync, and the
			// completion runs right after scrollTo.
			AppThread.runAsync(new Runnable() {
				@Override
				public void run() {
					scrollTo(offsetX, 0);
					if (afterRunnable != null) afterRunnable.run();
				}
			}, 0.1f);
		}
    }

	//=========================================
	// Release
	//=========================================

    public void release() {
    	this.scrollTo(0, 0);
    	getListLayout().resetSelectedItem();
    }

	//=========================================
	// Listener
	//=========================================

	public void setOnListListener(ThumbnailListLayout.OnListListener listener) {
		getListLayout().setOnListListener(listener);
	}

	public void setSelectedItemInfo(int groupIndex, int childIndex) {
		ThumbnailListLayout listLayout = getListLayout();
		// The group is set before the child, and the child is addressed by both indices.
		listLayout.setSelectedGroupView(groupIndex);
		listLayout.setSelectedChildView(groupIndex, childIndex);
	}
}
