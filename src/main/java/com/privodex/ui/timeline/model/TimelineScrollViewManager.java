/*
 * Keeps a static registry of named managers, each pairing a horizontal timeline scroll view and a
 * vertical scroll view with one auto-scroll helper. newManager appends a manager, manager(name)
 * and manager() look one up, and destroyManager releases one and removes it from the registry.
 * Instance methods either scroll the attached views or forward to the helper. The views must be
 * attached through the setters, which also hand them to the helper, before scrolling or
 * auto-scrolling.
 */
package com.privodex.ui.timeline.model;

import com.privodex.ag.geometry.AGPoint;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ui.ScrollView;
import com.privodex.ui.timeline.TimelineScrollView;
import com.privodex.ui.timeline.autoscroll.TimelineAutoScrollHelper;
import com.privodex.ui.timeline.autoscroll.TimelineAutoScrollHelperListener;
import com.privodex.ui.timeline.trimmer.model.TrimmerTouchPoints;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;

import java.util.ArrayList;

public class TimelineScrollViewManager {
	
	/**
	 * Created on the first newManager and set back to null by destroyManager once empty. It is
	 * null whenever no manager is registered.
	 */
	private static ArrayList<TimelineScrollViewManager> sharedInstanceArray;
	
	private String mName;
	private TimelineScrollView mHorizontalScrollView = null;
	private ScrollView mVerticalScrollView = null;
	
	private TimelineAutoScrollHelper mAutoScrollHelper;
	
	private TimelineScrollViewManager(String name) {
		mName = name;
		mAutoScrollHelper = new TimelineAutoScrollHelper();
	}
	

	/**
	 * The list is dropped when it empties, so the next newManager creates it again. Without a list
	 * this does nothing.
	 */
	public static void destroyManager(String name) {
		
		final TimelineScrollViewManager manager = manager(name);
		
		if (manager != null) {

			manager.destroy();
			sharedInstanceArray.remove(manager);
		}

		if (sharedInstanceArray != null && sharedInstanceArray.size() <= 0) {

			sharedInstanceArray = null;
		}

	}
	
	/**
	 * Returns the most recently added manager that is still registered, or null when there is none.
	 */
	public static TimelineScrollViewManager manager() {

		if (sharedInstanceArray != null && sharedInstanceArray.size() > 0) {

			return sharedInstanceArray.get(sharedInstanceArray.size() - 1);
		}
		
		return null;
	}
	
	/**
	 * Returns the first manager with that name. newManager does not reject duplicate names, so a
	 * later duplicate is reached only through manager() or after the earlier one is destroyed.
	 */
	public static TimelineScrollViewManager manager(String name) {
		
		if (sharedInstanceArray == null) {
			return null;
		}
		
		for (TimelineScrollViewManager sharedInstance : sharedInstanceArray) {

			if (sharedInstance.getName().equals(name)) {
				return sharedInstance;
			}
		}

		return null;
	}
	
	public static void newManager(String name) {
		
		if (sharedInstanceArray == null) {

			sharedInstanceArray = new ArrayList<TimelineScrollViewManager>();
		}
		
		sharedInstanceArray.add(new TimelineScrollViewManager(name));
	}
	
	/**
	 * Drops the views and the helper. The instance must not be used afterwards, because every
	 * helper-forwarding method would then dereference null.
	 */
	private void destroy() {
		
		mHorizontalScrollView = null;
		mVerticalScrollView = null;
		mAutoScrollHelper = null;
		
	}
	
	public TimelineAutoScrollHelper.State autoScrollState() {
		return mAutoScrollHelper.getState();
	}
	
	public void autoScrolling(TrimmerTouchPoints trimOldPoints, AGPointF autoScrolledPoint, AGRect autoScrolledRect) {
		mAutoScrollHelper.autoScrolling(trimOldPoints, autoScrolledPoint, autoScrolledRect);
	}
	
	public TimelineAutoScrollHelper.State checkDragAutoScrolling(TrimmerTouchPoints trimOldPoints, AGPointF touchPoint, AGRect viewRect) {
		return mAutoScrollHelper.checkDragAutoScrolling(trimOldPoints, touchPoint, viewRect);
	}
	
	public TimelineAutoScrollHelper.State checkEdgeAutoScrolling(TrimmerTouchPoints trimOldPoints, AGRect touchRect, int boundaryLeftEdgeLimitX, int boundaryRightEdgeLimitX, TrimmerEdgeView.Position defaultType) {
		return mAutoScrollHelper.checkEdgeAutoScrolling(trimOldPoints, touchRect, boundaryLeftEdgeLimitX, boundaryRightEdgeLimitX, defaultType);
	}
	
	public AGPoint getAutoScrollDistance() {
		return mAutoScrollHelper.getDistance();
	}
	
	public int getAutoScrollMargin() {
		return mAutoScrollHelper.getAutoScrollMargin();
	}
	
	public TimelineScrollView getHorizontalScrollView() {
		return mHorizontalScrollView;
	}
	
	public String getName() {
		return mName;
	}
	
	/**
	 * Height comes from the horizontal view and width from the vertical one. Either value is 0
	 * until the matching view is attached.
	 */
	public int getScrollViewHeight() {

		if (mHorizontalScrollView != null) {
			return mHorizontalScrollView.getHeight();
		}
		
		return 0;
	}
	
	public int getScrollViewWidth() {

		if (mVerticalScrollView != null) {
			return mVerticalScrollView.getWidth();
		}
		
		return 0;
	}
	
	public ScrollView getVerticalScrollView() {
		return mVerticalScrollView;
	}
	
	public boolean isAutoScrolling() {
		return mAutoScrollHelper.isAutoScrolling();
	}
	
	public void setAutoScrollHelperListener(TimelineAutoScrollHelperListener listener) {
		mAutoScrollHelper.setAutoScrollHelperListener(listener);
	}
	
	public void setAutoScrollMarginEnabled(boolean isEnabled, int direction) {
		mAutoScrollHelper.setAutoScrollMarginEnabled(isEnabled, direction);
	}
	
	public void setHorizontalScrollView(TimelineScrollView scrollView) {

		mHorizontalScrollView = scrollView;
		
		mAutoScrollHelper.setHorizontalScrollView(mHorizontalScrollView);
		
	}

	/**
	 * Needs a horizontal view to be attached. Unlike setSmoothScrollOffsetX, it does not check for
	 * null.
	 */
	public void setOffsetX(int x) {

		mHorizontalScrollView.setScrollX(x);
		
	}

	public void setOffsetY(int y) {
		mVerticalScrollView.setScrollY(y);
	}
	
	/**
	 * Keeps the view's current vertical offset, so only x animates.
	 */
	public void setSmoothScrollOffsetX(int x) {

		if (mHorizontalScrollView != null) {
			int y = mHorizontalScrollView.getScrollY();

			mHorizontalScrollView.smoothScrollTo(x, y);
		}
		
	}

	public void setSmoothScrollOffsetY(int y) {

		if (mVerticalScrollView != null) {
			int x = mVerticalScrollView.getScrollX();

			mVerticalScrollView.smoothScrollTo(x, y);
		}
	}
	
	public void setVerticalScrollView(ScrollView scrollView) {

		mVerticalScrollView = scrollView;
		
		mAutoScrollHelper.setVerticalScrollView(mVerticalScrollView);
	}
	
	/**
	 * The listener is installed before starting, so it can receive events from the moment
	 * auto-scroll begins.
	 */
	public void startAutoScroll(TimelineAutoScrollHelper.State state, TimelineAutoScrollHelperListener listener) {

		mAutoScrollHelper.setAutoScrollHelperListener(listener);
		mAutoScrollHelper.startAutoScroll(state);
	}
	
	/**
	 * The listener is cleared only after stopping, so callbacks raised while stopping still reach
	 * it.
	 */
	public void stopAutoScroll() {
		mAutoScrollHelper.stopAutoScroll();
		mAutoScrollHelper.setAutoScrollHelperListener(null);
	}
	
}
