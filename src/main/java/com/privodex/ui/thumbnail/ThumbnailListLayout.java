/*
 * Lays out a horizontal expandable list in which each group button is wrapped in a RelativeLayout
 * next to a hidden child layout anchored to its right, and item buttons are attached per group.
 * Sizes come from the static helpers of ThumbnailGroupButton and ThumbnailItemButton and are kept
 * in fields of the base class. Clicks go to an OnListListener: a group not yet initialized first
 * asks the listener to initialize it and is handled again only if its flag is then set. Item
 * clicks only report the old and new buttons. removeBitmapInfo clears every item thumbnail while
 * input events are ignored, and resetSelectedItem deselects the opened, selected-group and
 * selected-child views and clears their references.
 */
package com.privodex.ui.thumbnail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ui.HorizontalExpandableListLayout;
import com.pelratec.GlobalInteraction;
import com.pelratec.glio.capture.model.GLIOCaptureFilter;
import com.pelratec.glio.capture.ui.theme.GLIOCaptureThemeButton;

import java.util.ArrayList;

public class ThumbnailListLayout extends HorizontalExpandableListLayout {
	
	private static final String TAG = "FilterThemeListLayout";

	// 터치 시간
	private final long TAP_CONFIRM_DURATION = 250L;

	// 터치 movement 허용 margin
	private final float TOUCH_TOLORANCE = 30f;

	/**
	 * May be null. Then uninitialized groups ignore clicks, initialized groups still reach the
	 * base class, and item clicks are reported to no one.
	 */
	private OnListListener listListener;
	private Handler groupTouchHandler;
	private Runnable groupSelectedRunnable;
	private float touchDownX;
	private boolean touchMoved = false;
	
	//=========================================
	// Initialization
	//=========================================
    
	public ThumbnailListLayout(Context context) {
		super(context);
	}
	
	@Override
	protected void initListLayout(Context context) {
		// The no-argument Handler binds to the Looper of the thread that calls initListLayout.
		this.groupTouchHandler = new Handler();
	}
	
	@Override
	protected void initSizeValues() {
		// getGroupButtonSize and getItemButtonSize return these cached values instead of
		// recomputing them.
		this.groupItemSize = ThumbnailGroupButton.getGroupButtonSize();
		this.childItemSize = ThumbnailItemButton.getItemButtonSize();

		this.layoutMarginW = this.getLayoutMarginWidth();
		this.groupSpacingLength = this.getGroupSpacingLength();
		this.childSpacingLength = this.getItemSpacingLength();
	}
	
	//=========================================
	// Size (Offset)
	//=========================================

	public static int getGroupListLayoutHeight() {
		// Fixed 70dp list height. addGroupButton uses it to centre each child layout vertically
		// against the group button.
		return GlobalResource.getPxInt(70f);
	}

	public int getLayoutMarginWidth() {
		return GlobalResource.getPxInt(6f);
	}
	
	public int getGroupSpacingLength() {
		return GlobalResource.getPxInt(7f);
	}
	
	public int getItemSpacingLength() {
		return GlobalResource.getPxInt(7f);
	}
	
	public AGSize getGroupButtonSize() {
		return groupItemSize;
	}

	public AGSize getItemButtonSize() {
		return childItemSize;
	}

	// 그룹 레이아웃 끝부분을 넘어 스크롤되지 않도록 보정값을 돌려준다
	protected int getDistanceOffsetCenterXCurrentToDefault(int currentGroupOffsetX) {
		// Limits the offset to the group layout width minus half the content width. For example,
		// with a 1000 px layout and 720 px content the limit is 640: a current offset of 700
		// returns -60 and an offset of 500 returns 0.
		int groupLayoutWidth = getGroupLayoutWidth();
		int maxOffsetX = groupLayoutWidth - GlobalFeature.getContentSize().width / 2;

		if (currentGroupOffsetX > maxOffsetX) {
			return maxOffsetX - currentGroupOffsetX;
		}
		return 0;
	}
	
	@Override
	public int getSelectedGroupOffsetXInScrollLayout(final int groupIndex, final boolean forCenter) {
		
		int offsetX = getGroupOffsetXInGroupLayout(groupIndex);

		if (forCenter) {
			// Only forCenter applies the clamp. Otherwise the raw offset of the group inside the
			// group layout is returned.
			offsetX += getDistanceOffsetCenterXCurrentToDefault(offsetX);
		}
		
		return offsetX;
	}

	public int getSelectedGroupOffsetCenterXInScrollLayout(final int groupIndex, final boolean forCenter) {
		// Adds half the group width and one spacing to get a centre point. For example, an offset
		// of 640, a group width of 60 and a spacing of 14 give 684.
		return getSelectedGroupOffsetXInScrollLayout(groupIndex, forCenter) + groupItemSize.width / 2 + groupSpacingLength;
	}

	public AGSize getFilterItemSize() {
		// Reads the two dimensions by resource name and rounds each to the nearest int.
		return new AGSize(Math.round(GlobalResource.getDimension("capture_filter_image_width")),
						  Math.round(GlobalResource.getDimension("capture_filter_image_height")));
	}
	
	//=========================================
	// Layout
	//=========================================
	
	@Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		// Measures one group spacing wider than offered while keeping the parent's measure mode.
		// Padding is set only when it differs, because setPadding requests another layout.
		super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) + groupSpacingLength, MeasureSpec.getMode(widthMeasureSpec)), heightMeasureSpec);

		if ((this.getPaddingLeft() != layoutMarginW) || (this.getPaddingRight() != layoutMarginW)) this.setPadding(layoutMarginW, 0, layoutMarginW, 0);
	}
	
	//=========================================
	// Add (Init)
	//=========================================
	
	public void addGroupButton(final View groupButton) {
		
		// Click Listener
		//-------------------------------------
		
		groupButton.setOnClickListener(groupClickListener);
		
		// Add Group Layout & Buttons
		//-------------------------------------
		
		// Container
		LinearLayout.LayoutParams groupLayoutLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		
		// The wrapper is as wide as its content and as tall as the list, and it does not clip, so
		// its children may draw beyond its bounds.
		RelativeLayout thumbnailLayout = new RelativeLayout(this.getContext());
		thumbnailLayout.setClipChildren(false);
		thumbnailLayout.setGravity(Gravity.CENTER);
		thumbnailLayout.setLayoutParams(groupLayoutLayoutParams);
		
		// Child Layout
		
		RelativeLayout.LayoutParams childLayoutLayoutParams = new RelativeLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		// The child layout starts with zero width and is moved down by half the height gap. For
		// example, a 70dp list with a 52dp group gives a 9dp top margin.
		childLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		int groupHeight = groupItemSize.height;

		childLayoutLayoutParams.setMargins(0, (ThumbnailListLayout.getGroupListLayoutHeight() - groupHeight) / 2, 0, 0);
		
		RelativeLayout childLayout = new RelativeLayout(this.getContext());
		childLayout.setLayoutParams(childLayoutLayoutParams);
		childLayout.setClipChildren(false);
		// The child layout starts invisible, so the item buttons stay hidden until it is shown.
		childLayout.setVisibility(View.INVISIBLE);

		// Add
		//-------------------------------------
		int index = groupDetailList.size();
		// The index is the list size before adding, so groups are numbered 0, 1, 2 in the order
		// they are added.
		GroupDetailInfo groupInfo = new GroupDetailInfo(index, groupButton, childLayout, new ArrayList<View>());
		groupDetailList.add(groupInfo);

		// The generated id must exist before the RIGHT_OF rule below can reference the button.
		groupButton.setId(GlobalControl.generateViewId());
		
		thumbnailLayout.addView(childLayout);
		thumbnailLayout.addView(groupButton);

		// The rule is added after both views are in the wrapper, and the params are set again so
		// the child layout is positioned to the right of the group button.
		childLayoutLayoutParams.addRule(RelativeLayout.RIGHT_OF, groupButton.getId());
		childLayout.setLayoutParams(childLayoutLayoutParams);
		
		this.addView(thumbnailLayout);
	}
	
	public void addItemButtons(final int groupIndex, final ArrayList<View> itemButtonList) {
		// Data
		//-------------------------------------
		
		GroupDetailInfo groupInfo = groupDetailList.get(groupIndex);
	    
	    // Click Listener
	    //-------------------------------------
	    for (View item : itemButtonList) {
	    	// Every item shares the base class's child click listener.
	    	item.setOnClickListener(this.childClickListener);
	    }

        // groupIndex must come from a previous addGroupButton call, or ArrayList.get throws
        // IndexOutOfBoundsException.
        groupInfo.addChildView(itemButtonList);
	}
	
	//=========================================
	// Group
	//=========================================

	@Override
	protected void groupClick(View groupView) {
		
		// Every group view must be a ThumbnailGroupButton, or the cast throws ClassCastException.
		ThumbnailGroupButton clickGroupButton = ((ThumbnailGroupButton) groupView);
		
		// 아직 초기화를 하지 않았다면
		if (!clickGroupButton.initialized) {
			if (listListener != null) {
				listListener.onInitializeGroup(clickGroupButton);
			}
			// The listener is expected to set initialized. If it stays false, the click is
			// dropped; if it is set, the recursive call takes the initialized branch once.
			if (clickGroupButton.initialized) {
				groupClick(groupView);
			}
			
		// 이미 초기화된 상태
		} else {
			if (listListener != null) {
				// The listener hears about the click before the base class handles the group
				// click.
				listListener.onGroupClick(clickGroupButton);
			}
			super.groupClick(groupView);
		}
	}

	//=========================================
	// Child
	//=========================================

	@Override
	public void childClick(View itemButton) {

		// A null selection casts cleanly, so oldButton is null on the first pick. This method only
		// reports; it changes no selection.
		ThumbnailItemButton oldChildButton = (ThumbnailItemButton) this.getSelectedChildView();
		ThumbnailItemButton newChildButton = (ThumbnailItemButton) itemButton;
		
		if (listListener != null) listListener.onItemClick(oldChildButton, newChildButton);
	}

	@Override
	public AnimatorSet getSelectChildAnimator(View targetView) {
		AnimatorSet animator = null;
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(childItemSize.width + (childSpacingLength / 2), childItemSize.height);
		param.setMargins(childSpacingLength / 2, 0, 0, 0);

		if (targetView instanceof ThumbnailItemButton) {
			// The hop animator is chosen by the target's type, with no completion of its own.
			animator = (AnimatorSet) ((ThumbnailItemButton) targetView).getAnimateWithCompletion(targetView, null);
		} else if (targetView instanceof ThumbnailGroupButton) {
			animator = (AnimatorSet) ((ThumbnailGroupButton) targetView).getAnimateWithCompletion(targetView, null);
		}

		// All input events are ignored from the start to the end of the hop, so taps cannot reach
		// the list while the button moves.
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				GlobalInteraction.beginIgnoringAllEvents();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				GlobalInteraction.endIgnoringAllEvents();
			}
		});

		return animator;
	}

	//=========================================
	// Current
	//=========================================

	public void setCurrentButton (GLIOCaptureThemeButton currentSelectButton, GLIOCaptureFilter currentEffect, boolean forceFocus, boolean checkFilterSetting, Runnable completion) {
		// Same as the full overload with onlyMark set to false.
		this.setCurrentButton(currentSelectButton, currentEffect, forceFocus, checkFilterSetting, false, completion);
	}
	
	public void setCurrentButton(GLIOCaptureThemeButton currentSelectButton,
								 GLIOCaptureFilter currentEffect, 
			                     boolean forceFocus, 
			                     boolean checkFilterSetting, 
			                     boolean onlyMark, 
			                     final Runnable completion) {

		if (openedGroupView != null) {
			// Turning selection off and then on again reruns the opened group's setSelected
			// handling.
			openedGroupView.setSelected(false);
			openedGroupView.setSelected(true);
		}
	}

	//=========================================
	// Release
	//=========================================

	public void removeBitmapInfo() {
		// Every child in every group must be a ThumbnailItemButton, or the cast throws.
		GlobalInteraction.beginIgnoringAllEvents();

		for (int i = 0; i < groupDetailList.size(); i++) {
			GroupDetailInfo group = groupDetailList.get(i);

			ArrayList<View> items = group.childList;
			for (int j = 0; j < items.size(); j++) {
				ThumbnailItemButton button = (ThumbnailItemButton) items.get(j);
				button.thumbnailView.setImageBitmap(null);
			}
		}

		GlobalInteraction.endIgnoringAllEvents();
	}

	public void resetSelectedItem () {
		if (openedGroupView != null) {
			openedGroupView.setSelected(false);
		}

		// Each reference is cleared after its view is deselected, so a later reset skips views
		// that are already null.
		openedGroupView = null;

		if (selectedGroupView != null) {
			selectedGroupView.setSelected(false);
		}

		selectedGroupView = null;

		if (selectedChildView != null) {
			selectedChildView.setSelected(false);
		}

		selectedChildView = null;
	}

    public void release() {
    	removeBitmapInfo();
    }

	@Override
	protected void finalize() throws Throwable {
    	// Clears the thumbnail bitmaps when the layout is finalized, then calls the superclass.
    	release();
		super.finalize();
	}

	//=========================================
	// Listener
	//=========================================

	public void setOnListListener(OnListListener listListener) {
		this.listListener = listListener;
	}

	/**
	 * Callbacks for group initialization, group clicks and item clicks. oldButton may be null.
	 */
	public static interface OnListListener {
		void onInitializeGroup(ThumbnailGroupButton groupButton);
		void onGroupClick(ThumbnailGroupButton groupButton);
		void onItemClick(ThumbnailItemButton oldButton, ThumbnailItemButton newButton);
	}
}
