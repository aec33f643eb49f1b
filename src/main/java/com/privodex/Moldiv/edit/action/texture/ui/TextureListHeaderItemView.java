/*
 * Header row view that centres a single white, single-line label, and that while measuring never
 * lets its height drop below the height set in its own layout params.
 */
package com.privodex.Moldiv.edit.action.texture.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.GlobalResource;

public class TextureListHeaderItemView extends RelativeLayout {
	private static final String TAG = "JBTextureListHeaderItemView";
	
	public TextView text;
	
	public TextureListHeaderItemView(Context context) {
		super(context);
		
		text = new TextView(context);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, GlobalResource.getPxInt(20));
		text.setTextColor(0xffffffff);
		text.setSingleLine();
		text.setGravity(Gravity.CENTER);
		
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		text.setLayoutParams(layoutParams);
		
		addView(text);
		
		setGravity(Gravity.CENTER);
		setClipToPadding(false);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// When the parent offers less height than the layout params ask for, the params height
		// wins and the parent's mode is kept: a 40px offer against 60px params is measured as
		// 60px. MATCH_PARENT and WRAP_CONTENT are negative, so they never trigger this.
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		if (heightSize < getLayoutParams().height) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(
					getLayoutParams().height, MeasureSpec.getMode(heightMeasureSpec));
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
}
