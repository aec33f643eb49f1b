/*
 * Lays out child views in one of three modes, using two offsets and this layout's own padding.
 * onMeasure first sizes the layout through the superclass and then sizes each child with
 * measureChild. onLayout positions the children through refreshLayout. offsetTop, offsetLeft and
 * viewAlignment are shared by all three methods, and each setter relays out at once using the
 * sizes from the last measure pass. Until an alignment is set, viewAlignment is null, which takes
 * the non-NONE branches: offsets are subtracted twice, and children sit at 0,0 with no centering.
 */
package com.pelratec.control.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ControlBaseLayout extends ControlViewGroup {

	private static final String TAG = "ControlBaseLayout";

	//------------------------------

	public enum ViewAlignment {
		/**
		 * Children keep their measured size and all share the offset corner.
		 */
		NONE,
		/**
		 * Each child keeps its measured size and is centered in the area inside the offsets.
		 */
		CENTER,
		/**
		 * Each child is sized to this layout and placed at the padding corner, ignoring the
		 * offsets.
		 */
		FILL,
	}

	//------------------------------

	private int 		offsetTop, offsetLeft;
	private ViewAlignment viewAlignment;
	
	//------------------------------
	
	public ControlBaseLayout(Context context) {
		super(context);
	}
	
	//------------------------------
		
	private void refreshLayout(boolean moveChildren) {

		// In FILL, measureChild has already given every child this layout's full measured size.
		if (viewAlignment == ViewAlignment.FILL) {
			for (int i=0; i<getChildCount(); i++) {
				final View view = getChildAt(i);
				view.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft()+view.getMeasuredWidth(), getPaddingTop()+view.getMeasuredHeight());
			}
		}
		else {
			int firstLeft = offsetLeft;
			int firstTop = offsetTop;
			
			// NONE takes the offset off one edge only, while CENTER takes it off both, e.g. width
			// 200 and offsetLeft 10 give 190 for NONE but 180 for CENTER.
			int layWidth = getMeasuredWidth()-(viewAlignment == ViewAlignment.NONE ? offsetLeft : offsetLeft*2);
			int layHeight = getMeasuredHeight()-(viewAlignment == ViewAlignment.NONE ? offsetTop : offsetTop*2);
	
			// NONE uses one fixed corner for every child, while CENTER recomputes l and t per
			// child below.
			int l = (viewAlignment == ViewAlignment.NONE ? firstLeft : 0);
			int t = (viewAlignment == ViewAlignment.NONE ? firstTop : 0);
	
			for (int i=0; i<getChildCount(); i++) {
				
				final View view = getChildAt(i);
				
				// If the offsets exceed the measured size, no child is laid out and each keeps its
				// previous frame.
				if (layWidth >= 0 && layHeight >= 0) {
					if (viewAlignment == ViewAlignment.CENTER) {
						// Example: layWidth 180, child width 60 and offsetLeft 10 give
						// (180-60)/2+10 = 70; a child wider than the area gets a left edge left of
						// the offset.
						l = (layWidth-view.getMeasuredWidth())/2 + firstLeft;
						t = (layHeight-view.getMeasuredHeight())/2 + firstTop;
					}
					
					// Children already at their measured size keep their current frame; after a
					// setter changed the offset or alignment, they also move to the new position.
					if (view.getWidth() != view.getMeasuredWidth() ||
							view.getHeight() != view.getMeasuredHeight() ||
							(moveChildren && (view.getLeft() != l || view.getTop() != t))) {
						
						view.layout(l, t, l + view.getMeasuredWidth(), t + view.getMeasuredHeight());
					}
				}
			}
		}
	}
	
	//------------------------------

	protected void measureChild(View view) {

		// Called from addView before any measure pass, where this layout's measured size can still
		// be 0.
		if (viewAlignment == ViewAlignment.FILL) {
			// Child always takes this layout's measured size.
			view.measure(
					MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
		else {
			final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			// Children with MATCH_PARENT or WRAP_CONTENT (negative values) are not measured here
			// at all.
			if (layoutParams.width >= 0 && layoutParams.height >= 0) {
				// Skips re-measuring a child that already has its fixed size.
				if (view.getMeasuredWidth() != layoutParams.width ||
						view.getMeasuredHeight() != layoutParams.height) {
					view.measure(
							MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY));
				}				
			}
		}
	}

	//------------------------------

	@Override
	public void addView(View view, int index, ViewGroup.LayoutParams layoutParams) {
		super.addView(view, index, layoutParams);
		measureChild(view);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The bounds are ignored, and moveChildren is false, so only children whose size changed
		// are laid out again.
		refreshLayout(false);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Must run first, because FILL children are sized from the measured size it sets.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    
	    for (int i=0; i<getChildCount(); i++) {
	    	measureChild(getChildAt(i));
	    }
	}
	
	//------------------------------
	// Display
	
	public void setOffset(int offsetTop, int offsetLeft) {
		// Relays out immediately with the existing measured sizes; no new measure pass is
		// requested.
		this.offsetTop = offsetTop;
		this.offsetLeft = offsetLeft;
		refreshLayout(true);
	}
	
	//------------------------------
	
	public void setOffsetAndViewAlignment(int offsetTop, int offsetLeft, ViewAlignment viewAlignment) {
		this.offsetTop = offsetTop;
		this.offsetLeft = offsetLeft;
		this.viewAlignment = viewAlignment;
		refreshLayout(true);
	}
	
	//------------------------------
	
	public void setViewAlignment(ViewAlignment viewAlignment) {
		this.viewAlignment = viewAlignment;
		refreshLayout(true);
	}
}
