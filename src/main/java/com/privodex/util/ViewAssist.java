package com.privodex.util;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

public class ViewAssist {

	/**
	 * Get location in window of view.
	 * @param v view to locate.
	 * @return the location point in window
	 */
	public final static Point getViewLocationInWindow( View v ) {
        int[] array = new int[2];
        v.getLocationInWindow( array );
        return new Point( array[0], array[1] );
	}

	
	/**
	 * Inserts Views at the specified positon in a ViewGroup when the indexed view already exists.
	 * @param v View to set.
	 * @param pos Position to insert view
	 */
	public final static void insertViewAt( View v, int pos ) {
		
		// The parent must be a ViewGroup; the cast fails on any other ViewParent.
		final ViewGroup vg = (ViewGroup) v.getParent();
		if ( vg == null ) {
			return;
		}
		
		// 임시로 삭제
		vg.removeView( v );
		
		// pos is an index after the removal. Moving index 1 to 3 among four children puts the view
		// after the child that was at index 3.
		vg.addView( v, pos );
	}

}
