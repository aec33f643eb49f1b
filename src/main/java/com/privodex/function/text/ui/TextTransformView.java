/*
 * Transform view for text decorations that can be switched to ignore touches. Each constructor
 * goes straight to a TransformLegacyView constructor; the full form passes an UNKNOWN deco item
 * type. The touchable flag gates onTouchEvent.
 */
package com.privodex.function.text.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.privodex.function.deco.ui.DecoView;
import com.privodex.util.SVGUtil;
import com.pelratec.ui.transform.TransformLegacyBorderView;
import com.pelratec.ui.transform.TransformLegacyView;

public class TextTransformView extends TransformLegacyView {

    private static final String TAG = "TextTransformView";

	private boolean touchable = true;
	
	public DecoView textDecoView;
	
	public TextTransformView(Context context) {
		
		super(context);
		
	}
	
	public TextTransformView(Context context, Rect transformRect, Bitmap dstBitmap, Bitmap contourBitmap) {
		
		// Call super to init.
		super(context, transformRect, dstBitmap, contourBitmap, SVGUtil.DecoItemType.UNKNOWN);
		
	}
	
	public TextTransformView(Context context, TransformLegacyView copyView) {
		
		super(context, copyView);
	
	}

	@Override
	protected boolean bitmapAutoRecycle() {
		return false;
	}

	public TransformLegacyBorderView getBorderImageView() {
		return borderView;
	}

	public boolean isTouchable() {
		return touchable;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Returning false leaves the event unconsumed, so the parent can handle it instead.
		if (touchable) return super.onTouchEvent(event);
		else return false;
	
	}
	
	public void setTouchable(boolean isEnabled) {
		setTouchable(isEnabled, false);
	}
	
	/**
	 * isRemoveControl matters only when disabling: then setControl is called with all three flags
	 * false. Enabling never calls setControl.
	 */
	public void setTouchable(boolean isEnabled, boolean isRemoveControl) {
		
		touchable = isEnabled;
		
		if (isRemoveControl && !touchable) setControl(false, false, false);
		
	}
	
}
