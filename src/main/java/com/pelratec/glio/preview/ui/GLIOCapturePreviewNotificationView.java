/*
 * Builds a top-anchored notice strip whose height comes from a dimension resource: a
 * half-transparent near-black background layer with white centered text on top. Sizes are read
 * before the layout is built, and getNotificationViewHeight returns the same height used in the
 * layout params.
 */
package com.pelratec.glio.preview.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.GlobalResource;

public class GLIOCapturePreviewNotificationView extends RelativeLayout {
	
	private int viewHeight, textSize;
	
	public GLIOCapturePreviewNotificationView(Context context) {
		super(context);
		initViewSizeValue();
		initLayout(context);
	}
	
	private void initLayout(Context context) {
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, viewHeight);			
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		this.setLayoutParams(params);
		
		RelativeLayout bgLayout = new RelativeLayout(context);
		bgLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		bgLayout.setBackgroundColor(Color.parseColor("#0a0a0a"));
		// Alpha is applied to the background child only, so the text stays fully opaque.
		bgLayout.setAlpha(0.5f);
		
		TextView textView = new TextView(context);
		
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		textView.setLayoutParams(params2);
		// The dimension is applied as raw pixels, so its value must already be scaled for the
		// screen.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textView.setTextColor(Color.WHITE);
		textView.setText("The original photo is saved");
		
		// The background is added first so the text is drawn above it.
		this.addView(bgLayout);
		this.addView(textView);
	}
	
	private void initViewSizeValue() {

		viewHeight = (int)GlobalResource.getDimension("capture_preview_notification_height");
		textSize = (int)GlobalResource.getDimension("capture_preview_notification_text_size");
	}
	
	public int getNotificationViewHeight() {
		return viewHeight;
	}
}
