/*
 * Builds a RelativeLayout that fills its parent and consumes each touch delivered to it, so those
 * touches reach no view behind it.
 */
package com.privodex.support.gallery.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class GalleryNonTouchView extends RelativeLayout {

	public GalleryNonTouchView(Context context) {
		super(context);
		
		this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Returning true marks each event as handled.
		this.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

}
