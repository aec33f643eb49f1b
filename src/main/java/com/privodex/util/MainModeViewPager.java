/*
 * A ViewPager whose swiping is off by default. togglePagingFlag(true) turns swiping on for one
 * gesture, since onTouchEvent turns it back off on ACTION_UP.
 */
package com.privodex.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MainModeViewPager extends ViewPager {

	private boolean isPagingEnable = false;
	
	public MainModeViewPager(Context context) {
		super(context);
	}
	
	public MainModeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void togglePagingFlag(boolean isEnable) {
		isPagingEnable = isEnable;
	}
	
	public boolean isPagingEnable() {
		return isPagingEnable;
	}
	
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While paging is disabled, touches are never intercepted, so they reach the pager's
        // children.
        return isPagingEnable ? super.onInterceptTouchEvent(event) : false;
    }

    @Override 
    public boolean onTouchEvent(MotionEvent event) {
        if (isPagingEnable) {
            // The ACTION_UP event is still handed to super after the flag is cleared.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                isPagingEnable = false;
            }
            return super.onTouchEvent(event);
        }

        return false;
    }

}
