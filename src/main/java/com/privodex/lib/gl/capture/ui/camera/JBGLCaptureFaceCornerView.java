/*
 * Creates four corner-bracket ImageViews and adds them as siblings of a face view in that view's
 * parent. The view itself only owns and positions them. Each corner carries its UIRectCorner as
 * its tag. setUiPosition uses the tag to ask the face view for that corner's frame and applies the
 * frame's top-left as a translation. Callers re-run setUiPosition, using getCornerViewList, after
 * the face view moves or scales.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBResource;

import java.util.ArrayList;
import java.util.List;

public class JBGLCaptureFaceCornerView extends ImageView {
	private List<ImageView> cornerViews = new ArrayList<>();
	private ImageView topLeftCornerImageView;
	private ImageView topRightCornerImageView;
	private ImageView bottomLeftCornerImageView;
	private ImageView bottomRightCornerImageView;
	
	public JBGLCaptureFaceCornerView(Context context, JBGLCaptureFaceView faceView) {
		super(context);
		
		ViewParent parentView = faceView.getParent();
		// The instanceof test is false for null. Without a ViewGroup parent nothing is created,
		// the corner fields stay null and the list stays empty.
		if (parentView != null & parentView instanceof ViewGroup) {
			init(context, faceView);
			
			ViewGroup viewGroup = (ViewGroup)parentView;
			viewGroup.addView(topLeftCornerImageView);
			viewGroup.addView(topRightCornerImageView);
			viewGroup.addView(bottomLeftCornerImageView);
			viewGroup.addView(bottomRightCornerImageView);
		}
	}
	
	private void init(Context context, JBGLCaptureFaceView faceView) {
		// All four corners share this one square LayoutParams object, sized to the face view's
		// corner length.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)JBGLCaptureFaceView.cornerLength(), (int)JBGLCaptureFaceView.cornerLength());
		
		topLeftCornerImageView = new ImageView(context);
		topLeftCornerImageView.setImageDrawable(JBResource.getDrawable("camera_face_left_top"));
		topLeftCornerImageView.setLayoutParams(layoutParams);
		topLeftCornerImageView.setTag(JBGLCaptureFaceView.UIRectCorner.UIRECTCORNERTOPLEFT);
		
		topRightCornerImageView = new ImageView(context);
		topRightCornerImageView.setImageDrawable(JBResource.getDrawable("camera_face_right_top"));
		topRightCornerImageView.setLayoutParams(layoutParams);
		topRightCornerImageView.setTag(JBGLCaptureFaceView.UIRectCorner.UIRECTCORNERTOPRIGHT);
		
		bottomLeftCornerImageView = new ImageView(context);
		bottomLeftCornerImageView.setImageDrawable(JBResource.getDrawable("camera_face_left_bottom"));
		bottomLeftCornerImageView.setLayoutParams(layoutParams);
		bottomLeftCornerImageView.setTag(JBGLCaptureFaceView.UIRectCorner.UIRECTCORNERBOTTOMLEFT);
		
		bottomRightCornerImageView = new ImageView(context);
		bottomRightCornerImageView.setImageDrawable(JBResource.getDrawable("camera_face_right_bottom"));
		bottomRightCornerImageView.setLayoutParams(layoutParams);
		bottomRightCornerImageView.setTag(JBGLCaptureFaceView.UIRectCorner.UIRECTCORNERBOTTOMRIGHT);
		
		cornerViews.add(topLeftCornerImageView);
		cornerViews.add(topRightCornerImageView);
		cornerViews.add(bottomLeftCornerImageView);
		cornerViews.add(bottomRightCornerImageView);
		
		for (ImageView imageView : cornerViews) {
			setUiPosition(faceView, imageView);
		}
	}
	
	/**
	 * Returns the live internal list, not a copy.
	 */
	public List<ImageView> getCornerViewList() {
		return cornerViews;
	}
	
	/**
	 * The tag must be a UIRectCorner, or the cast throws. A null tag reaches the else branch of
	 * cornerImageFrameWithCorner and is placed at the bottom-right. Only left and top are used,
	 * since the size comes from the shared LayoutParams.
	 */
	public void setUiPosition(JBGLCaptureFaceView faceView, ImageView imageView) {
		Rect rect = new Rect();
		rect.set(faceView.cornerImageFrameWithCorner((JBGLCaptureFaceView.UIRectCorner)imageView.getTag()));
		
		imageView.setTranslationX(rect.left);
		imageView.setTranslationY(rect.top);
	}
}
