/*
 * Shows a notice strip at the top of its RelativeLayout parent: a half-transparent dark background
 * under a centered line of white text. Its height and text size come from dimension resources.
 */
package com.privodex.lib.gl.preview.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.others.JBResource;

public class JBGLCapturePreviewNotificationView extends RelativeLayout {

	private int viewHeight;
    private int textSize;

	public JBGLCapturePreviewNotificationView(Context context) {
		super(context);
		// Sizes are read before initLayout, which uses them.
		initViewSizeValue();
		initLayout(context);
	}
	
	private void initLayout(Context context) {

		LayoutParams indicatorViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, viewHeight);
		indicatorViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		setLayoutParams(indicatorViewParams);

        RelativeLayout backgroundView = new RelativeLayout(context);
        backgroundView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        backgroundView.setBackgroundColor(Color.parseColor("#0a0a0a"));
        // Alpha is set on the background child alone, so the text drawn over it stays fully
        // opaque.
        backgroundView.setAlpha(0.5f);


        TextView textView = new TextView(context);
		LayoutParams textViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		textView.setLayoutParams(textViewParams);
		// COMPLEX_UNIT_PX applies textSize as raw pixels, without sp scaling.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textView.setTextColor(Color.WHITE);
		textView.setText("The original photo is saved");

        // Adding the background first places it beneath the text in drawing order.
        addView(backgroundView);
		addView(textView);
	}

	private void initViewSizeValue() {
		viewHeight = (int)JBResource.getDimension("capture_preview_notification_height");
        textSize = (int)JBResource.getDimension("capture_preview_notification_text_size");
	}

	public int getNotificationViewHeight() {
		return viewHeight;
	}
}
