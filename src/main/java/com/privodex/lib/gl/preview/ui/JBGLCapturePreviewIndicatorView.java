/*
 * Shows a strip at the top of its parent with one centered line of fixed text, sized to a tenth of
 * the display's longer side; its layout params assume a RelativeLayout parent.
 */
package com.privodex.lib.gl.preview.ui;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;

public class JBGLCapturePreviewIndicatorView extends RelativeLayout {

	private int viewHeight;
	private TextView textView;

	public JBGLCapturePreviewIndicatorView(Context context) {
		super(context);
		initViewSizeValue();
		// initViewSizeValue runs first because initLayout reads viewHeight.
		initLayout();
		initTextView(context);

		addView(textView);
	}
	
	private void initLayout() {

		LayoutParams indicatorViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, viewHeight);
		indicatorViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		setLayoutParams(indicatorViewParams);
		setBackgroundResource(JBResource.getId("color", "preview_menu_bg"));
	}

	private void initTextView(Context context) {
		
		textView = new TextView(context);
		LayoutParams textViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		textView.setLayoutParams(textViewParams);
		textView.setText("원본 사진이 저장되었습니다.");
	}

	private void initViewSizeValue() {
		// Example: a longer side of 1920 px gives 192; the product is truncated toward zero.
		viewHeight = (int)((Integer)JBDevice.getDisplaySize().getLongLength() * 0.1);
	}

	/**
	 * Same height that initLayout put into this view's layout params.
	 */
	public int getNotiViewHeight() {
		return viewHeight;
	}
}
