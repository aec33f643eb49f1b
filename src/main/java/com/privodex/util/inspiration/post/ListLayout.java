/*
 * Builds a full-screen post list. A centred column contains a FrameLayout and a full-size ListView
 * whose header and footer spacers match the header and footer bars drawn over it. Shadow
 * gradients, a title, a tag button and a close arrow sit on top. All sizes derive from the smaller
 * real screen dimension and from millimetres, with separate tablet and phone rules. The column
 * width is written into InfoView's static fields so list cells match it. Clicks and scrolling are
 * forwarded to empty protected hooks, which do nothing unless a subclass overrides them.
 */
package com.privodex.util.inspiration.post;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.util.inspiration.Common;
import com.privodex.util.inspiration.ProgressView;
import com.privodex.util.inspiration.Util;

import java.lang.reflect.Method;

@SuppressWarnings("deprecation")
public class ListLayout extends RelativeLayout {

	private ProgressBar progressView;
	
	public FrameLayout underListFrameLayout;
	public RelativeLayout listLayout;
	public ListView listView;
	public InsideRelativeLayout headerLayout;
	public InsideRelativeLayout footerLayout;
	
	public ListLayout(Context context) {
		this(context, null);
	}
	
	public ListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setBackgroundColor(0xFF050505);
		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
		
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        
        Point size = new Point();
        
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        
        Util.getDisplayRealSize(display, size);

		int width = 0;
		int maxWidth = 0;
		
		int headerHeight = 0;
		int footerHeight = 0;
		int titleTextSize = 0;
		int headerShadowHeight = 0;
		int footerShadowHeight = 0;
		
		if (Common.isTablet) {
			// Uses the smaller screen side, so the column width does not change with orientation.
			// Example: a 1200x1920 tablet gives 1200 / 3 * 2 = 800 px.
			maxWidth = size.x < size.y ? size.x : size.y;
			width = (int) ((double) maxWidth / 3 * 2);

			// Header is 13 mm in pixels; the footer is 1.25 times that, the title a third of it,
			// and each shadow twice its bar. Example: a 200 px header gives a 250 px footer, 66 px
			// title, and shadows of 400 and 500 px.
			headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 13, metrics);
			footerHeight = (int) ((double) headerHeight * 1.25);

			titleTextSize = (headerHeight / 3);

			headerShadowHeight = (int) ((double) headerHeight * 2.0);
			footerShadowHeight = (int) ((double) footerHeight * 2.0);
		} else {
			maxWidth = size.x < size.y ? size.x : size.y;
			// Example: a 1080 px wide phone gives 1080 / 8 * 7 = 945 px.
			width = (int) ((double) maxWidth / 8 * 7);
			
			// Phone header is 9 mm; the footer is 1.5 times that and the title header / 2.6.
			// Example: a 140 px header gives a 210 px footer, 53 px title, and shadows of 280 and
			// 420 px.
			headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 9, metrics);
			footerHeight = (int) ((double) headerHeight * 1.5);
			
			headerShadowHeight = (int) ((double) headerHeight * 2.0);
			titleTextSize = (int) ((double) headerHeight / 2.6);
			footerShadowHeight = (int) ((double) footerHeight * 2.0);
		}
		
		// Created here but only attached by showProgress.
		progressView = new ProgressView(getContext());
		
		// underListFrameLayout
		underListFrameLayout = new FrameLayout(getContext());
		
		// listLayout
		listLayout = new RelativeLayout(getContext());
		
		// ListView
		listView = new ListView(getContext(), headerHeight, footerHeight);
		
		// Must be set before any InfoView is sized. Example: width 800 gives an inner height of
		// (int) (800 * 1.05) = 840.
		InfoView.innerLayoutWidth = width;
		InfoView.innerLayoutHeight = (int) ((double)width * 1.05);
		
		RelativeLayout.LayoutParams nlParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
		nlParams.addRule(RelativeLayout.CENTER_VERTICAL);
		nlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		underListFrameLayout.setLayoutParams(nlParams);
		addView(underListFrameLayout);
		
		// The list spans the full width, so it scrolls from anywhere on screen, while InfoView
		// centres its own column inside each row.
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lParams.addRule(RelativeLayout.CENTER_VERTICAL);
		lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		listView.setLayoutParams(lParams);
		listLayout.addView(listView);
		
		RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		llParams.addRule(RelativeLayout.CENTER_VERTICAL);
		llParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		listLayout.setLayoutParams(llParams);
		// Children draw in the order they are added. The list goes above the frame, the shadows
		// above the list, and the bars and arrow above the shadows.
		addView(listLayout);
		
		// shadow view
		View headerShadowView = new View(getContext());
		View footerShadowView = new View(getContext());

		RelativeLayout.LayoutParams shadowHeaderParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, headerShadowHeight);
		shadowHeaderParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		shadowHeaderParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		headerShadowView.setLayoutParams(shadowHeaderParams);
		addView(headerShadowView);
		
		RelativeLayout.LayoutParams shadowFooterParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, footerShadowHeight);
		shadowFooterParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		shadowFooterParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		footerShadowView.setLayoutParams(shadowFooterParams);
		addView(footerShadowView);
		
		// set shadow drawable
		try {
			// Same reflective setBackground as in InfoView; any exception leaves both shadows
			// without a background.
			Method headerDrawableMethod = headerShadowView.getClass().getMethod("setBackground", Drawable.class);
			headerDrawableMethod.invoke(headerShadowView, Util.getTileDrawable(getContext(), Common.topShadowDrawable, true, false, 
					0, headerShadowHeight));
			
			Method footerDrawableMethod = footerShadowView.getClass().getMethod("setBackground", Drawable.class);
			footerDrawableMethod.invoke(footerShadowView, Util.getTileDrawable(getContext(), Common.bottomShadowDrawable, true, false, 
					0, footerShadowHeight));
		} catch (Exception e) {}
		
		// Bars span the full width, but their content sits in an inner column as wide as the list
		// column.
		headerLayout = new InsideRelativeLayout(getContext(), width);
		footerLayout = new InsideRelativeLayout(getContext(), width);
		
		RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, headerHeight);
		headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		headerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		headerLayout.setLayoutParams(headerParams);
		addView(headerLayout);
		
		RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, footerHeight);
		footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		footerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		footerLayout.setLayoutParams(footerParams);
		addView(footerLayout);
		
		// inspiration title
		TextView titleTextView = new TextView(getContext());
		titleTextView.setText(Common.inspirationTitle);
		titleTextView.setTextColor(0xFFFFFFFF);
		titleTextView.setTypeface(null, Typeface.BOLD);
		// The size is given in pixels because titleTextSize was already converted from
		// millimetres.
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleTextView.setLayoutParams(titleParams);
		
		headerLayout.insideLayout.addView(titleTextView);
		
		// #tag button
		int tagTextSizeWidthPadding = (int) ((double) titleTextSize * 1.0);
		int tagTextSizeHeightPadding = (int) ((double) titleTextSize * 0.25);
		
		TextView tagTextView = new TextView(getContext());
		tagTextView.setPadding(tagTextSizeWidthPadding, tagTextSizeHeightPadding, 
				tagTextSizeWidthPadding, tagTextSizeHeightPadding);
		tagTextView.setText("#" + Common.instagramTagName);
		tagTextView.setTextColor(0xAAFFFFFF);
		tagTextView.setTypeface(null, Typeface.BOLD);
		tagTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((double) titleTextSize * 0.6));

	    GradientDrawable tagBackgroundDrawable = new GradientDrawable();
	    tagBackgroundDrawable.setColor(0x55000000);
	    tagBackgroundDrawable.setStroke(2, 0x44FFFFFF);
		
		try {
			Method drawableMethod = tagTextView.getClass().getMethod("setBackground", Drawable.class);
			drawableMethod.invoke(tagTextView, tagBackgroundDrawable);
		} catch (Exception e) {}
		
		RelativeLayout.LayoutParams tagTextParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tagTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
		tagTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tagTextView.setLayoutParams(tagTextParams);
		
		headerLayout.insideLayout.addView(tagTextView);
		
		// close button, arrow
		ImageView arrowImage = new ImageView(getContext());
		// The arrow is as wide as the column and as tall as its drawable, pinned to the bottom.
		// Being added after the footer bar, it draws over it.
		Drawable arrowImageDrawable = getResources().getDrawable(Common.closeArrowDrawable);
		arrowImage.setImageDrawable(arrowImageDrawable);
		
		RelativeLayout.LayoutParams arrowImageParams = new RelativeLayout.LayoutParams(
				width, arrowImageDrawable.getIntrinsicHeight());
		
		arrowImageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		arrowImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		arrowImage.setLayoutParams(arrowImageParams);
		addView(arrowImage);

		// add tag and close button click listeners
		addHeaderTagButtonClickListener(tagTextView);
		addFooterCloseButtonClickListener(arrowImage);
		
		// add item click and scroll listeners
		addListViewListeners(listView);
	} // ListLayout
	
	public void showProgress() {
		// Must be paired with hideProgress: adding a view that already has a parent throws
		// IllegalStateException.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(progressView, params);
	}
	
	public void hideProgress() {
		removeView(progressView);
	}
	
	private void addListViewListeners(ListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListViewItemClick(parent, view, position, id);
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			} // onScrollStateChanged

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// Only lists longer than the screen count. The hook fires once the last item is
				// visible, with header and footer counted in totalItemCount. Example: with 20
				// items and 5 visible, first 15 gives 21 > 20 and fires, while first 14 does not.
				// It fires on every scroll callback while at the end.
				if (totalItemCount > visibleItemCount) {
					if (firstVisibleItem + visibleItemCount + 1 > totalItemCount) {
						onListViewLast();
					}
				}
			} // onScroll
		});
	} // addListViewListeners
	
	protected void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {}
	
	protected void onListViewLast() {}
	
	private void addFooterCloseButtonClickListener(View v) {
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCloseButtonClick(v);
			}
		});
		return;
	}
	
	private void addHeaderTagButtonClickListener(View v) {
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onTagButtonClick(v);
			}
		});
		return;
	}
	
	protected void onTagButtonClick(View view) {}
	
	protected void onCloseButtonClick(View view) {}
}
