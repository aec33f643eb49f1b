/*
 * Container holding one full-size ImageView, tagged with a fixed transition name, that remembers
 * the last bitmap given to it. init runs from the initStyle hook and creates the image view that
 * setImageBitmap and getImageView use.
 */
package com.privodex.ui.animating;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.ui.ref.RefConstraintLayout;

public class AnimatingImageLayout extends RefConstraintLayout {


	public static String defaultTransitionName() {
		return "animating-image";
	}
	
	protected ImageView mImageView;
	protected Bitmap mImageBitmap;

	public AnimatingImageLayout(Context context) {
		this(context, null);
	}

	public AnimatingImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimatingImageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The child is built in code with MATCH_PARENT and FIT_CENTER, so the whole bitmap shows
	 * scaled inside the layout without distortion.
	 */
	protected void init() {
		setTransitionName(defaultTransitionName());

		mImageView = new ImageView(getContext());
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mImageView.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		addView(mImageView);
	}

	@Override
	protected void initStyle(Context context, AttributeSet attrs) {
		super.initStyle(context, attrs);
		init();
	}

	public void setImageBitmap(Bitmap imageBitmap) {
		mImageView.setImageBitmap(imageBitmap);

		mImageBitmap = imageBitmap;
	}

	/**
	 * Returns the bitmap last passed to setImageBitmap, or null before any call.
	 */
	public Bitmap getImageBitmap() {
		return mImageBitmap;
	}

	public ImageView getImageView() {
		return mImageView;
	}
}
