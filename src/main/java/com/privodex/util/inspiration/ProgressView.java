/*
 * Progress spinner whose measured size is fixed at a square of 6.5 mm in pixels, whatever size the
 * parent asks for.
 */
package com.privodex.util.inspiration;

import android.content.Context;
import android.util.TypedValue;
import android.widget.ProgressBar;

public class ProgressView extends ProgressBar {
    private int progressViewSize;

	public ProgressView(Context context) {
		super(context, null, android.R.attr.progressBarStyle);
        // applyDimension with millimetres converts using the display's xdpi; at 254 dpi one
        // millimetre is 10 px, so the side is 65 px.
        progressViewSize = (int) (6.5 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1,
                context.getResources().getDisplayMetrics()));
	}
	
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(progressViewSize, progressViewSize);
	}
	
}
