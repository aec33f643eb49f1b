/*
 * Builds the bottom bar of the capture preview: a dark translucent horizontal strip holding
 * cancel, edit and save image buttons whose gaps stretch to fill the content width. The
 * constructor first reads the icon size and gap dimensions and computes the leftover width, then
 * creates the buttons with margins built from those values, so the two steps must run in that
 * order. Every button click goes through onClickButton, which picks the OnBottomListener callback
 * from the button's tag. release drops the listener and the tracked child view.
 */
package com.pelratec.glio.preview.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.pelratec.control.ui.ControlImageView;
import com.pelratec.glio.preview.manager.GLIOCapturePreviewManager;

import java.util.ArrayList;

public class GLIOCapturePreviewBottomLayout extends LinearLayout {

	private final String TAG = "BottomLayout";

	/**
	 * Near-black with an alpha byte of 0xD2 (210 of 255), so what lies behind the bar shows
	 * faintly through it.
	 */
	private final int bottomBackgroundColor = Color.parseColor("#D2141414");
	private ControlImageView cancelButton, editButton, shareButton;
	
	private ControlImageView currentChildView;
	
	private int bottomIconSize;
	/**
	 * Base gap widths read from dimensions: four entries when editing is on (before cancel,
	 * between cancel and edit, between edit and save, after save), three otherwise.
	 */
	private ArrayList<Integer> bottomIconSpacing;
	/**
	 * totalExtraSpacing is the width left after icons and base gaps; splitExtraSpacing is the
	 * equal share of it added to each gap.
	 */
	private int totalExtraSpacing, splitExtraSpacing;
	
	private OnBottomListener bottomListener;
	
	public GLIOCapturePreviewBottomLayout(Context context) {
		super(context);
		initViewSizeValue();
		initLayout(context);
	}
	
	/**
	 * Hit-tests a point against each child's on-screen visible rectangle, so x and y must be
	 * screen coordinates, not coordinates local to this layout. Returns the first child whose
	 * rectangle contains the point, or null when there are no children or none matches; the cast
	 * holds because initLayout adds only ControlImageView children.
	 */
	private ControlImageView getBottomMenuViewChild(float x, float y) {
		
		if(getChildCount()<1) return null;
		
		Rect hitRect = new Rect();
		int touchX = (int) x;
		int touchY = (int) y;
		View currentChild = null;
		
		int childCount = this.getChildCount();
		for (int i = 0; i < childCount; i++) { 
			
			currentChild = this.getChildAt(i);
			
			currentChild.getGlobalVisibleRect(hitRect);
			
			if (hitRect.contains(touchX, touchY)) return (ControlImageView) currentChild;
		}
		
		return null;
	}
	
	public void setOnBottomListener(OnBottomListener listener) {
		this.bottomListener = listener;
	}
	
	/**
	 * Dispatches on the tag set in initLayout; each branch does nothing if no listener is
	 * registered.
	 */
	private void onClickButton(View v) {
		
		if(v.getTag().equals(GLIOCapturePreviewManager.BottomMenuItemType.BACK)) {
			
			if (this.bottomListener != null)
				this.bottomListener.onBottomCancel();
		}
		else if(v.getTag().equals(GLIOCapturePreviewManager.BottomMenuItemType.EDIT)) {
			
			if (this.bottomListener != null) {
				
				this.bottomListener.onBottomEdit();
				
				// The listener is cleared after the first edit, so later clicks on any button are
				// ignored until setOnBottomListener is called again.
				this.bottomListener = null;
			}
		}
		else if(v.getTag().equals(GLIOCapturePreviewManager.BottomMenuItemType.SAVE)) {
			
			if (this.bottomListener != null)
				this.bottomListener.onBottomShare();
		}
	}
	
	public ControlImageView getCancelButton() {
		return cancelButton;
	}

	public ControlImageView getEditButton() {
		return editButton;
	}

	public ControlImageView getShareButton() {
		return shareButton;
	}
	
	/**
	 * Returns true as written, so initViewSizeValue and initLayout both take their three-button
	 * branches; the two must agree, because initLayout reads as many spacing entries as
	 * initViewSizeValue stored.
	 */
	private static boolean useEditing() {
		
		boolean useEditing = true;
		
		return useEditing;
	}

	public void initLayout(Context context) {
		
		this.setBackgroundColor(bottomBackgroundColor);
		
		// Each button is a fixed square of bottomIconSize with zero weight, so the computed
		// margins alone decide where it sits.
		LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(bottomIconSize, bottomIconSize, 0);
		// Cancel gets only a left margin: the first base gap plus its share of the extra width.
		imageViewParams.setMargins(bottomIconSpacing.get(0) + splitExtraSpacing, 0, 0, 0);
		imageViewParams.gravity = Gravity.CENTER_VERTICAL;
		cancelButton = new ControlImageView(context);
		cancelButton.setLayoutParams(imageViewParams);
		cancelButton.setImageResource(GlobalResource.getId("drawable", "camera_preview_delete"));
		cancelButton.setTag(GLIOCapturePreviewManager.BottomMenuItemType.BACK);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickButton(v);
			}
		});
		this.addView(cancelButton);
		
		if(useEditing()) {
			
			LinearLayout.LayoutParams imageViewParams2 = new LinearLayout.LayoutParams(bottomIconSize, bottomIconSize, 0);
			// Edit carries both the gap before it and the gap between it and save, so save needs
			// no left margin.
			imageViewParams2.setMargins(bottomIconSpacing.get(1) + splitExtraSpacing, 0, bottomIconSpacing.get(2) + splitExtraSpacing, 0);
			imageViewParams2.gravity = Gravity.CENTER_VERTICAL;
			editButton = new ControlImageView(context);
			editButton.setLayoutParams(imageViewParams2);
			editButton.setImageResource(GlobalResource.getId("drawable", "camera_preview_edit"));
			editButton.setTag(GLIOCapturePreviewManager.BottomMenuItemType.EDIT);
			editButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickButton(v);
				}
			});
			
			LinearLayout.LayoutParams imageViewParams3 = new LinearLayout.LayoutParams(bottomIconSize, bottomIconSize, 0);
			// Save's right margin closes the row with the last gap.
			imageViewParams3.setMargins(0, 0, bottomIconSpacing.get(3) + splitExtraSpacing, 0);
			imageViewParams3.gravity = Gravity.CENTER_VERTICAL;
			shareButton = new ControlImageView(context);
			shareButton.setLayoutParams(imageViewParams3);
			shareButton.setImageResource(GlobalResource.getId("drawable", "camera_preview_save"));
			shareButton.setTag(GLIOCapturePreviewManager.BottomMenuItemType.SAVE);
			shareButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickButton(v);
				}
			});
			
			// Children are added cancel, edit, save, which is their left-to-right order in the
			// row.
			this.addView(editButton);
			this.addView(shareButton);
		}
		else {
		
			LinearLayout.LayoutParams imageViewParams2 = new LinearLayout.LayoutParams(bottomIconSize, bottomIconSize, 0);
			// With two buttons, save takes the second gap on its left and the third on its right.
			imageViewParams2.setMargins(bottomIconSpacing.get(1) + splitExtraSpacing, 0, bottomIconSpacing.get(2) + splitExtraSpacing, 0);
			imageViewParams2.gravity = Gravity.CENTER_VERTICAL;
			shareButton = new ControlImageView(context);
			shareButton.setLayoutParams(imageViewParams2);
			shareButton.setImageResource(GlobalResource.getId("drawable", "camera_preview_save"));
			shareButton.setTag(GLIOCapturePreviewManager.BottomMenuItemType.SAVE);
			shareButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickButton(v);
				}
			});
			this.addView(shareButton);
		}
	}
	
	/**
	 * Called from the constructor before initLayout, which indexes into bottomIconSpacing and
	 * reads splitExtraSpacing.
	 */
	public void initViewSizeValue() {
		
		bottomIconSize = (int)GlobalResource.getDimension("capture_preview_bottomlayout_icon_size");
		
		bottomIconSpacing = new ArrayList<Integer>();
		
		if(useEditing()) {
			
			bottomIconSpacing.add((int)GlobalResource.getDimension("capture_preview_bottomlayout_icon_spacing_3_1"));
			bottomIconSpacing.add((int)GlobalResource.getDimension("capture_preview_bottomlayout_icon_spacing_3_2"));
			bottomIconSpacing.add((int)GlobalResource.getDimension("capture_preview_bottomlayout_icon_spacing_3_3"));
			bottomIconSpacing.add((int)GlobalResource.getDimension("capture_preview_bottomlayout_icon_spacing_3_4"));
			
			// Example: content width 1080, icon 120 and four gaps of 60 give 1080 - 360 - 240 =
			// 480 extra pixels, 120 per gap. Integer division drops any remainder (481 also gives
			// 120), and a width smaller than icons plus gaps makes both values negative, which
			// shrinks the margins.
			totalExtraSpacing = GlobalFeature.getContentSize().width - bottomIconSize*3 - 
					(bottomIconSpacing.get(0) + bottomIconSpacing.get(1) + bottomIconSpacing.get(2) + bottomIconSpacing.get(3));
			splitExtraSpacing = totalExtraSpacing/4;
		}
		else {
			
			bottomIconSpacing.add((int)GlobalResource.getDimension("capture_preview_bottomlayout_icon_spacing_2_1"));
			bottomIconSpacing.add((int)GlobalResource.getDimension("capture_preview_bottomlayout_icon_spacing_2_2"));
			bottomIconSpacing.add((int)GlobalResource.getDimension("capture_preview_bottomlayout_icon_spacing_2_3"));
			
			totalExtraSpacing = GlobalFeature.getContentSize().width - bottomIconSize*2 - 
					(bottomIconSpacing.get(0) + bottomIconSpacing.get(1) + bottomIconSpacing.get(2));
			// Two icons share three gaps, so the leftover is split in thirds.
			splitExtraSpacing = totalExtraSpacing/3;
		}
		
		Log.i(TAG, "GlobalFeature.getContentSize().width : " + GlobalFeature.getContentSize().width);
		Log.i(TAG, "totalExtraSpacing : " + totalExtraSpacing);
		Log.i(TAG, "splitExtraSpacing : " + splitExtraSpacing);
 	}
	
	public interface OnBottomListener {
	    
		public void onBottomEdit();
	    public void onBottomShare();
	    public void onBottomCancel();
	}
	
	/**
	 * After this, button clicks reach no listener until setOnBottomListener is called again.
	 */
	public void release() {
		
		if (currentChildView != null)
			currentChildView = null;
		
		if (bottomListener != null)
			bottomListener = null;
	}
}
