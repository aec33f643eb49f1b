/*
 * Image view with a fixed transition name and a stretching FIT_XY scale type, both applied from
 * the initStyle hook.
 */
package com.privodex.ui.animating;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.privodex.ui.ref.RefImageView;

public class AnimatingBackground extends RefImageView {

	/**
	 * Name shared by every instance; shared-element transitions match views across screens by this
	 * name.
	 */
	public static String defaultTransitionName() {
		return "animating-background";
	}
	
	public AnimatingBackground(Context context) {
		this(context, null);
	}

	public AnimatingBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimatingBackground(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	protected void init() {
		setTransitionName(defaultTransitionName());
		setScaleType(ImageView.ScaleType.FIT_XY);
	}

	@Override
	protected void initStyle(Context context, AttributeSet attrs) {
		super.initStyle(context, attrs);
		init();
	}
	
}
