/*
 * A drop-down list of four flash-mode icons (auto, on, off and torch), built by CloseAreaListView
 * from the resource names and sizes supplied here. initAddition tags each button with its
 * FlashMode and preselects the camera default. A list click reports to the listener and then saves
 * the tagged mode in GLCaptureStoreManager, while a click on the main button only reports.
 * getOrientationViewValueHolder returns the rotation animations that turn the icons when the
 * device orientation changes.
 */
package com.privodex.gl.capture.ui;

import android.content.Context;
import android.view.View;

import com.privodex.geometry.Size;
import com.privodex.gl.camera.GLCameraApiFeature;
import com.privodex.gl.capture.manager.GLCaptureStoreManager;
import com.privodex.GlobalAnimator;
import com.privodex.global.GlobalOrientation;
import com.privodex.global.GlobalResource;
import com.privodex.ui.CloseAreaListView;

import java.util.ArrayList;

public class GLCaptureFlashView extends CloseAreaListView {

	private final String TAG = "FlashView";

	public interface OnFlashViewListener {
		void onFlashListItemClick(View view);
		void onFlashButtonClick(View view);
	}

	private OnFlashViewListener mOnFlashViewListener;
	
	public GLCaptureFlashView(Context context) {
		super(context);
	}
	
	@Override
	protected void initAddition() {		
		// The order must match viewResList, because button i is tagged with flashVals[i].
		GLCameraApiFeature.FlashMode[] flashVals = { 
				GLCameraApiFeature.FlashMode.AUTO,
				GLCameraApiFeature.FlashMode.ON, 
				GLCameraApiFeature.FlashMode.OFF,
				GLCameraApiFeature.FlashMode.TORCH
		};
		
		for (int i = 0; i < buttonsView.getChildCount(); i ++) {
			buttonsView.getChildAt(i).setTag(flashVals[i]);
			
			// If no mode equals the default, no item is preselected here.
			if (flashVals[i] == GLCameraApiFeature.getDefaultFlashMode()) {
				setSelecteItem(i);
			}			
		}		
	}

	@Override
	public void setSelecteItem(int pos) {
		super.setSelecteItem(pos);

		// The selected view carries the chosen item's flash mode
		selectedView.setTag(buttonsView.getChildAt(pos).getTag());
	}

	public ArrayList<GlobalAnimator.ViewValuesHolder> getOrientationViewValueHolder(GlobalOrientation degree) {
		ArrayList<GlobalAnimator.ViewValuesHolder> viewValueHolderList = new ArrayList<GlobalAnimator.ViewValuesHolder>();

		for (int i = 0; i < buttonsView.getChildCount(); i ++) {

			// Each child, and then the selected view, gets a holder that rotates it from its
			// current angle to degree.asInt(), so all visible icons turn together.
			viewValueHolderList.add(
					GlobalAnimator.ViewValuesHolder.get(
							buttonsView.getChildAt(i),
							GlobalAnimator.getRotationHolderShortWay(
									buttonsView.getChildAt(i).getRotation(), degree.asInt())));

		}

		viewValueHolderList.add(
				GlobalAnimator.ViewValuesHolder.get(selectedView,
						GlobalAnimator.getRotationHolderShortWay(
								selectedView.getRotation(), degree.asInt())));

		return viewValueHolderList;
	}
	
	@Override
	protected void initViewResorceList() {
		viewResList = new ArrayList<String>();
		viewResList.add("camera_flash_auto");
		viewResList.add("camera_flash_on");
		viewResList.add("camera_flash_off");
		viewResList.add("camera_flash_torch");
	}

	@Override
	protected void initViewSize() {
		viewSize = new Size(
				(int) GlobalResource.getDimension("capture_flash_icon_length"),
				(int) GlobalResource.getDimension("capture_flash_icon_length"));

		viewSpacingLength = (int) GlobalResource.getDimension("capture_flash_spacing_length");
	}

	@Override
	protected void childClick(View v) {
		if (mOnFlashViewListener != null) {
			mOnFlashViewListener.onFlashListItemClick(v);
		}
		
		// The tag set in initAddition is cast back to FlashMode and saved after the listener has
		// run.
		GLCaptureStoreManager.getManager().setFlashMode((GLCameraApiFeature.FlashMode) v.getTag());		
	}

	@Override
	protected void mainChildClick(View v) {
		if (mOnFlashViewListener != null) {
			mOnFlashViewListener.onFlashButtonClick(v);
		}
	}
	
	public void setOnFlashListClickListener(OnFlashViewListener listener) {
		mOnFlashViewListener = listener;
	}
}
