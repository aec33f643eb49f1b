/*
 * Draws a thumbnail of one text style: setBasicInfo keeps the source Text and draws a copy made by
 * copyForThumb for the view size and style position, and a size change rebuilds that copy.
 */
package com.privodex.Moldiv.deco.text;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TextStyleView extends ImageView {
	
	public Text text_value;
	public Text preview_text_value;
	private int style_position;
	
	/**
	 * Static, so every instance builds thumbnails with the size last measured by any of them.
	 */
	public static int viewW, viewH;
	
	public TextStyleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		text_value.drawCanvas(canvas, viewW, viewH);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewW = w;
		this.viewH = h;

		if (text_value != null) {
			this.text_value = preview_text_value.copyForThumb(viewW, viewH, style_position);
		}
	}
	
	public void setBasicInfo(int position, Text value) {
		style_position = position;
		preview_text_value = value;
		this.text_value = preview_text_value.copyForThumb(viewW, viewH, style_position);
	}
}
