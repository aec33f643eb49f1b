/*
 * Hosts an expandable horizontal list and animates opening and closing each group's strip of child
 * views in response to the list's click callbacks. The list layout reports group, reset and
 * shuffle clicks to this view, which collapses whichever group is open, expands the clicked one
 * and scrolls toward it. Expanding or collapsing runs one AnimatorSet that resizes the child
 * layout's width while its children slide and optionally fade. Group and child views carry their
 * integer positions as view tags. resizeAnimator records the latest resize so that group clicks
 * arriving mid-resize are dropped.
 */
package com.privodex.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;

import java.util.ArrayList;

public class HorizontalExpandableScrollView extends android.widget.HorizontalScrollView implements HorizontalExpandableListLayout.OnListItemClickListener {
	protected final String TAG = "ExpandableScrollView";
	/**
	 * Milliseconds used for width resizes, fades and most scrolls started here; the slide of each
	 * child uses its own 315 or 420 ms.
	 */
	protected final long RESIZE_ANIMATOR_DURATION = 350;
	
	public HorizontalExpandableListLayout listLayout;
	
	/**
	 * Initialisation runs before the layout is attached because it only sets this view's own
	 * parameters. A HorizontalScrollView accepts a single direct child, so the list layout is that
	 * child.
	 */
	public HorizontalExpandableScrollView(Context context, HorizontalExpandableListLayout layout) {
		super(context);
		initHorizontalExpandableScrollView();
		
		this.listLayout = layout;
		this.listLayout.setOnListItemClickListener(this);
		this.addView(this.listLayout);
	}
	
	private void initHorizontalExpandableScrollView() {
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setLayoutParams(rl);
		// Fill viewport stretches the list to at least the visible width when its content is
		// narrower.
		this.setFillViewport(true);
		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);
		
		resizeAnimatorSet = new AnimatorSet();
	}

	/**
	 * Holds the most recent width animator so onGroupClick can ignore clicks while it is still
	 * running.
	 */
	protected Animator resizeAnimator;
	/**
	 * Starts as an empty set and is replaced by a new set on every show or hide.
	 */
	protected AnimatorSet resizeAnimatorSet;
	
	/**
	 * Interpolates width and translationX together from one 0..1 fraction. For example, growing
	 * from 0 to 300 at fraction 0.5 sets the width to 150. The start translation is read when the
	 * animator is built, not when it starts, so building it early and starting it later can make
	 * it jump.
	 */
	protected Animator getResizeAnimator(final ViewGroup parent, final int currentWidth, final int resizeWidth, final float translationX) {
		
		final float currentTranslationX = parent.getTranslationX();
		
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setInterpolator(GlobalAnimator.getCurrentInterpolator());
		animator.setDuration(RESIZE_ANIMATOR_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float animatedFraction = (Float) valueAnimator.getAnimatedValue();
				int width = (int) (currentWidth + (resizeWidth - currentWidth) * animatedFraction);
				
				ViewGroup.LayoutParams lp = parent.getLayoutParams();
				lp.width = width;
				
				parent.setTranslationX(currentTranslationX + ((translationX - currentTranslationX) * animatedFraction)); 
				
				// Layout params are written back on each frame so the new width takes effect
				// during the animation.
				parent.setLayoutParams(lp);
				parent.requestLayout();
			}
		});
		
		return animator;
	}
	
	public void hideChildLayout(int groupPosition, boolean needAnimation, boolean lastLayoutNeedAlpha) {
		// A width of 0 means the strip is already collapsed, so there is nothing to hide.
		if ( this.listLayout.getChildLayoutView(groupPosition).getLayoutParams().width == 0 ) return;
		this.showHideChildLayoutWithAnimator(groupPosition, false, needAnimation, lastLayoutNeedAlpha);
	}
	
	public void hideChildLayout(boolean needAnimation) {
		View openedGroupView = this.listLayout.getOpenedGroupView();
		if ( openedGroupView != null )
		this.hideChildLayout((Integer)openedGroupView.getTag(), needAnimation, true);
	}
	
	@Override
	public void onGroupClick(View groupView) {
		// Ignores the click entirely while a width resize is in progress, so two expansions cannot
		// overlap.
		if ( resizeAnimator != null && resizeAnimator.isRunning() ) return;
		View openedGroupView = this.listLayout.getOpenedGroupView();
		int groupPosition = (Integer) groupView.getTag();
		int selectedGroupIndex = this.listLayout.getSelectedGroupIndex();
		
		// Views are compared by identity. A different group view collapses the open one and
		// expands the clicked one; the same view toggles its strip.
		if ( openedGroupView != groupView ) {
			if ( openedGroupView != null )  {
				int openedGroupPosition = (Integer) openedGroupView.getTag();
				if (openedGroupPosition != groupPosition) {
					this.hideChildLayout(openedGroupPosition, true, true);
				}
			}
			
			this.showChildLayout(groupPosition, true, true);
			
			// The group holding the selected child scrolls to centre that child; any other group
			// scrolls to its own offset.
			if ( groupPosition == selectedGroupIndex ) {
				this.scrollToSelectedChild(true);
			} else {
				int destX = this.listLayout.getSelectedGroupOffsetXInScrollLayout(groupPosition, false);
				Animator va = this.scrollToOffsetXWithAnimation(this.getScrollX(), destX, null);
				va.setDuration(RESIZE_ANIMATOR_DURATION);
				va.start(); 
			}
		} else {
			// isShown is false if this strip or any ancestor is not visible, so a strip left
			// INVISIBLE after a hide is reopened here.
			if ( this.listLayout.getChildLayoutView(groupPosition).isShown() ) {
				this.hideChildLayout(groupPosition, true, true);
			} else {
				this.showChildLayout(groupPosition, true, true);
				
				if ( groupPosition == selectedGroupIndex ) {
					this.scrollToSelectedChild(true);
				}
			}
		}
	}
	
	@Override
	public void onChildClick(View childView) {
	}
	
	@Override
	public void onResetClick() {
		View openedGroupView = this.listLayout.getOpenedGroupView();
		if ( openedGroupView != null ) {
			openedGroupView.setSelected(false);
			int openedGroupPosition = (Integer) openedGroupView.getTag();
			// Group 0 is deselected but left expanded on reset, unlike shuffle, which collapses
			// any open group.
			if ( openedGroupPosition != 0 ) {
				this.hideChildLayout(openedGroupPosition, true, true);
			}
		}
		
		// Scrolls to the x offset equal to the width reported by getGroupLayoutWidth, for both
		// reset and shuffle.
		int destX = this.listLayout.getGroupLayoutWidth();
		Animator va = this.scrollToOffsetXWithAnimation(this.getScrollX(), destX, null);
		va.setDuration(RESIZE_ANIMATOR_DURATION);
		va.start();
	}
	
	@Override
	public void onShuffleClick() {
		View openedGroupView = this.listLayout.getOpenedGroupView();
		if ( openedGroupView != null ) {
			openedGroupView.setSelected(false);
			this.hideChildLayout((Integer) openedGroupView.getTag(), true, true);
		}
		
		int destX = this.listLayout.getGroupLayoutWidth();
		Animator va = this.scrollToOffsetXWithAnimation(this.getScrollX(), destX, null);
		va.setDuration(RESIZE_ANIMATOR_DURATION);
		va.start();
	}
	
	public Animator scrollToOffsetXWithAnimation(int fromX, int offsetX, final Runnable endRunnable) {
        Animator scrollAnimator = GlobalAnimator.getObjectAnimator(this, 
        		new PropertyValuesHolder[]{GlobalAnimator.getScrollXHolder(fromX, offsetX)});
        scrollAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            	super.onAnimationEnd(animation);
            	
            	if (endRunnable != null) {
            		endRunnable.run();
            	}
            }
        });
        
        return scrollAnimator;
	}
	
	public void scrollToSelectedChild(final boolean animated) {
		// The literal true selects the lastLayoutNeedAlpha overload, not the Runnable one, so no
		// end callback is run.
		scrollToSelectedChild(animated, true);
	}
	
	/**
	 * Opens the selected child's group if needed, then centres the selected child. When the scroll
	 * ends, it plays the child-selection animation (only if animated) and then the caller's
	 * callback.
	 */
	public void scrollToSelectedChild(final boolean animated, Runnable endCallback) {
		
		this.setSelectedItemInfo();
		
		int groupPosition = (Integer)this.listLayout.getSelectedGroupView().getTag();
		
		if ( this.listLayout.getOpenedGroupView() != this.listLayout.getSelectedGroupView() ) {
			if ( this.listLayout.getOpenedGroupView() != null ) {
				this.hideChildLayout((Integer) this.listLayout.getOpenedGroupView().getTag(), animated, true);
			}
			
			this.showChildLayout((Integer) this.listLayout.getSelectedGroupView().getTag(), animated, true);
		} else if ( this.listLayout.getOpenedGroupView() == this.listLayout.getSelectedGroupView() 
				&& this.listLayout.getChildLayoutView(groupPosition).getLayoutParams().width == 0 ) {
			this.showChildLayout((Integer) this.listLayout.getSelectedGroupView().getTag(), animated, true);
		}
		
		final Runnable fEndRunnable = endCallback;
		final Runnable endRunnable = new Runnable() {
			@Override
			public void run() {
				if (animated) {
					Animator scaleAnimator = listLayout.getSelectChildAnimator(listLayout.getSelectedChildView());
					scaleAnimator.start();
				}
				
            	if (fEndRunnable != null) {
            		fEndRunnable.run();
            	}
			}
		};
		
		int groupIndex = (Integer) this.listLayout.getSelectedGroupView().getTag();
		int childIndex = (Integer) this.listLayout.getSelectedChildView().getTag();
		// Subtracts half the content width so the child's offset lands mid-screen. For example, an
		// offset of 900 with a content width of 720 scrolls to 540.
		int destX = this.listLayout.getSelectedChildOffsetXInScrollLayout(groupIndex, childIndex) 
				- GlobalFeature.getContentSize().width / 2;
		Animator va = this.scrollToOffsetXWithAnimation(this.getScrollX(), destX, endRunnable);
		if ( animated ) {
			va.setDuration(RESIZE_ANIMATOR_DURATION);
		} else {
			// The non-animated path still runs a 10 ms animator rather than jumping, so the end
			// runnable fires after the scroll completes.
			va.setDuration(10);
		}
		va.start();
	}
	
	/**
	 * Same as the Runnable overload, but the fade flag is passed through and no callback or
	 * selection animation runs.
	 */
	public void scrollToSelectedChild(final boolean animated, boolean lastLayoutNeedAlpha) {
		
		this.setSelectedItemInfo();
		
		int groupPosition = (Integer)this.listLayout.getSelectedGroupView().getTag();
		
		if ( this.listLayout.getOpenedGroupView() != this.listLayout.getSelectedGroupView() ) {
			if ( this.listLayout.getOpenedGroupView() != null ) {
				this.hideChildLayout((Integer) this.listLayout.getOpenedGroupView().getTag(), animated, lastLayoutNeedAlpha);
			}
			
			this.showChildLayout((Integer) this.listLayout.getSelectedGroupView().getTag(), animated, lastLayoutNeedAlpha);
		} else if ( this.listLayout.getOpenedGroupView() == this.listLayout.getSelectedGroupView() 
				&& this.listLayout.getChildLayoutView(groupPosition).getLayoutParams().width == 0 ) {
			this.showChildLayout((Integer) this.listLayout.getSelectedGroupView().getTag(), animated, lastLayoutNeedAlpha);
		}
		
		int groupIndex = (Integer) this.listLayout.getSelectedGroupView().getTag();
		int childIndex = (Integer) this.listLayout.getSelectedChildView().getTag();
		int destX = this.listLayout.getSelectedChildOffsetXInScrollLayout(groupIndex, childIndex) 
				- GlobalFeature.getContentSize().width / 2;
		Animator va = this.scrollToOffsetXWithAnimation(this.getScrollX(), destX, null);
		if ( animated ) {
			va.setDuration(RESIZE_ANIMATOR_DURATION);
		} else {
			va.setDuration(10);
		}
		va.start();
	}
	
	protected void setSelectedItemInfo() {
		if ( this.listLayout.getSelectedChildView() != null ) { 
			this.listLayout.getSelectedGroupView();
		}
	}
	
	public void showChildLayout(int groupIndex, boolean needAnimation, boolean lastLayoutNeedAlpha) {
		// Already showing means no animation is started and resizeAnimator keeps its previous
		// value.
		if ( this.listLayout.getChildLayoutView(groupIndex).isShown() ) return;
		this.showHideChildLayoutWithAnimator(groupIndex, true, needAnimation, lastLayoutNeedAlpha);
	}
	
	/**
	 * Both branches build one AnimatorSet, played together, that slides each child between
	 * -groupItemWidth and its left position from getChildLeftPositionList, fades it if requested,
	 * and resizes the child layout. The position list must hold at least as many entries as
	 * childLayout has children.
	 */
	public void showHideChildLayoutWithAnimator(int groupIndex, boolean isShow, boolean needAnimation, boolean lastLayoutNeedAlpha) {
		View groupView = this.listLayout.getGroupView(groupIndex); 
		
		int groupItemWidth = this.listLayout.getGroupItemSingleWidth();
		final RelativeLayout childLayout = this.listLayout.getChildLayoutView(groupIndex); 
		int childLayoutWidth = this.listLayout.getChildLayoutWidth(groupIndex);
		ArrayList<Float> xPositionList = this.listLayout.getChildLeftPositionList(groupIndex);
		int rightMargin = 0;
		
		ViewGroup.LayoutParams clp = groupView.getLayoutParams();
		if ( clp != null && clp instanceof ViewGroup.MarginLayoutParams ) {
			rightMargin = ((ViewGroup.MarginLayoutParams) clp).rightMargin;
		}
		
		((ViewGroup)childLayout.getParent()).setClipChildren(true);
		
		if ( isShow == true ) {
			ArrayList<Animator> animationSet = new ArrayList<Animator>();
			for ( int i = 0; i < childLayout.getChildCount(); i++ ) {
				final View imageLayout = childLayout.getChildAt(i);
				
	            Animator transXAnimator = GlobalAnimator.getObjectAnimator(imageLayout, 
	            		new PropertyValuesHolder[]{GlobalAnimator.getTranslationXHolder((-groupItemWidth), xPositionList.get(i))});
	            transXAnimator.setDuration(315);
				animationSet.add(transXAnimator);
				
				if ( lastLayoutNeedAlpha ) {
					// Forces alpha to 0 before fading in, so the fade always starts from fully
					// transparent regardless of earlier state.
					imageLayout.setAlpha(0.f);
					Animator fadeAnimator = GlobalAnimator.getObjectAnimator(imageLayout, 
							new PropertyValuesHolder[]{GlobalAnimator.getAlphaHolder(1.f)});
					fadeAnimator.setDuration(RESIZE_ANIMATOR_DURATION);
					animationSet.add(fadeAnimator);
				} else {
					imageLayout.setAlpha(1.0f);
				}
			}
			
			// Grows the width from 0 to the full child width and returns translationX to 0 from
			// wherever a previous hide left it.
			this.resizeAnimator = this.getResizeAnimator(childLayout, 0, childLayoutWidth, 0);
			this.resizeAnimator.addListener(new AnimatorListenerAdapter() {
				public void onAnimationStart(Animator animation) {
					// Made visible only when the resize starts, so the strip is not shown at full
					// size before it grows.
					childLayout.setVisibility(View.VISIBLE);
				}
		        public void onAnimationEnd(Animator animation) {
					((ViewGroup)childLayout.getParent()).setClipChildren(false);
		        }
			});
			animationSet.add(this.resizeAnimator);
			
			this.resizeAnimatorSet = new AnimatorSet();
			this.resizeAnimatorSet.playTogether(animationSet);
			
			if ( needAnimation == false ) {
				// An AnimatorSet duration overrides every child animator's duration, so the whole
				// transition completes immediately.
				this.resizeAnimatorSet.setDuration(0);
			}
			
			this.resizeAnimatorSet.start();
			
		} else {
			// Forced visible so the collapse is drawn even if the strip was hidden.
			childLayout.setVisibility(View.VISIBLE);
			
			ArrayList<Animator> animationSet = new ArrayList<Animator>();
			for ( int i = 0; i < childLayout.getChildCount(); i++ ) {
				final View imageLayout = childLayout.getChildAt(i);
				
	            Animator transXAnimator = GlobalAnimator.getObjectAnimator(imageLayout, 
	            		new PropertyValuesHolder[]{GlobalAnimator.getTranslationXHolder(xPositionList.get(i), (-groupItemWidth))});
	            transXAnimator.setDuration(420);
				
				animationSet.add(transXAnimator);

				if ( lastLayoutNeedAlpha ) {
					imageLayout.setAlpha(1.f);
					Animator fadeAnimator = GlobalAnimator.getObjectAnimator(imageLayout, 
							new PropertyValuesHolder[]{GlobalAnimator.getAlphaHolder(0.f)});
					fadeAnimator.setDuration(RESIZE_ANIMATOR_DURATION);
					animationSet.add(fadeAnimator);
				} else {
					imageLayout.setAlpha(1.0f);
				}
			}
			
			// Shrinks to width 0 while shifting left by the group view's right margin. For
			// example, a margin of 8 ends at translationX -8.
			this.resizeAnimator = this.getResizeAnimator(childLayout, childLayoutWidth, 0, -rightMargin);
			this.resizeAnimator.addListener(new AnimatorListenerAdapter() {
		        public void onAnimationEnd(Animator animation) {
					// Becomes INVISIBLE only after the shrink, which also makes isShown false for
					// the next toggle in onGroupClick.
					childLayout.setVisibility(View.INVISIBLE);
					((ViewGroup)childLayout.getParent()).setClipChildren(false);
		        }
			});
			animationSet.add(this.resizeAnimator);
			
			this.resizeAnimatorSet = new AnimatorSet();
			this.resizeAnimatorSet.playTogether(animationSet);
			
			if ( needAnimation == false ) {
				this.resizeAnimatorSet.setDuration(0);
			}
			
			this.resizeAnimatorSet.start();
		}
	}
	
}
