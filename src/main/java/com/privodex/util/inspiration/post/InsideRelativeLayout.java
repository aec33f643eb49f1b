/*
 * Full-width RelativeLayout holding one horizontally centred, full-height child, insideLayout, of
 * a fixed pixel width. ListLayout puts header and footer content there so it lines up with the
 * list column.
 */
package com.privodex.util.inspiration.post;

import android.content.Context;
import android.widget.RelativeLayout;

public class InsideRelativeLayout extends RelativeLayout {
	
	public RelativeLayout insideLayout;
	
	public InsideRelativeLayout(Context context) {
		this(context, 10);
	}
	
	public InsideRelativeLayout(Context context, int width) {
		super(context);
		
		insideLayout = new RelativeLayout(context);
		
		RelativeLayout.LayoutParams insideParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
		insideParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		insideLayout.setLayoutParams(insideParams);
		
		addView(insideLayout);
	} // InsideRelativeLayout	
}
