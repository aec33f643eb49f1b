/*
 * Builds a full-width notice strip anchored to the top of a RelativeLayout parent, showing fixed
 * centered text over the preview menu background color; its height is a tenth of the content's
 * long side, and getNotiViewHeight hands that height to callers.
 */
package com.pelratec.glio.preview.ui;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;

public class GLIOCapturePreviewIndicatorView extends RelativeLayout {
	
	private TextView textView;
	private int viewHeight;
		
	public GLIOCapturePreviewIndicatorView(Context context) {
		super(context);
		// Must run before initLayout, which uses viewHeight for the layout params.
		initViewSizeValue();
		
		initLayout();
		initTextView(context);
		
		this.addView(textView);
	}
	
	private void initLayout() {
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, viewHeight);			
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		this.setLayoutParams(params);
		
		this.setBackgroundResource(GlobalResource.getId("color", "preview_menu_bg"));
	}
	
	private void initTextView(Context context) {

		textView = new TextView(context);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		textView.setLayoutParams(params);
		textView.setText("원본 사진이 저장되었습니다.");
	}

	private void initViewSizeValue() {
		// Example: a long side of 1920 gives 192; the cast drops any fraction.
		viewHeight = (int)(GlobalFeature.getContentSize().getLongLength()*0.10d);
	}
	
	public int getNotiViewHeight() {
		return viewHeight;
	}
	
}
