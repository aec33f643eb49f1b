/*
 * android ListView subclass with a transparent selector and divider. A header and a footer spacer
 * of the given heights let content start below and end above the bars overlaid on it. A progress
 * spinner can be shown inside the footer spacer. Every constructor chains to the five-argument
 * one; those without padding arguments use 0.
 */
package com.privodex.util.inspiration.post;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.privodex.util.inspiration.ProgressView;

/*
 * 	[ List View ]
 *  
 *  [ Header View Layout ]
 *  [ Content View Layout ]
 *  [ Footer View Layout ]
 * 
 */

@SuppressWarnings("deprecation")
public class ListView extends android.widget.ListView {
	
	private int paddingTop;
	private int paddingBottom;
	
	public ProgressBar lastProgressView;
	public RelativeLayout headerView;
	public RelativeLayout footerView;
	
	public ListView(Context context) {
		this(context, null);
	}
	
	public ListView(Context context, int paddingTop, int paddingBottom) {
		this(context, null, android.R.attr.listViewStyle, paddingTop, paddingBottom);
	} // ListView
	
	public ListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	} // ListView
	
	public ListView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, 0, 0);
	} // ListView
	
	public ListView(Context context, AttributeSet attrs, int defStyle,
			int paddingTop, int paddingBottom) {
		
		super(context, attrs, defStyle);
		
		this.paddingTop = paddingTop;
		this.paddingBottom = paddingBottom;
		
		// A transparent selector hides the press highlight; the transparent divider leaves a 1 px
		// gap between rows.
		setSelector(new PaintDrawable(0x00000000));
		setDivider(new PaintDrawable(0x00000000));
		setDividerHeight(1);
		
		headerView = new RelativeLayout(context);
		AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.paddingTop);
		headerView.setLayoutParams(headerParams);
		// Adding the spacers in the constructor puts them before any setAdapter call, which older
		// platform versions require for header and footer views.
		addHeaderView(headerView);
		
		footerView = new RelativeLayout(context);
		AbsListView.LayoutParams footerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.paddingBottom);
		footerView.setLayoutParams(footerParams);
		addFooterView(footerView);
		
		lastProgressView = new ProgressView(context);
	} // ListView
	
	public void setFooterViewHeight(int newFooterHeight) {
		// The footer is removed and re-added so the list picks up its new height; its children,
		// such as lastProgressView, stay inside it.
		removeFooterView(footerView);
		AbsListView.LayoutParams footerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, newFooterHeight);
		footerView.setLayoutParams(footerParams);
		addFooterView(footerView);
	} // setFooterViewHeight
	
	public void hideLastProgress() {
		footerView.removeView(lastProgressView);
	} // hideLastProgress
	
	public void showLastProgress() {
		// The parent check makes repeated calls harmless. The spinner sits at the top centre of
		// the footer spacer.
		if (lastProgressView.getParent() == null) {
			RelativeLayout.LayoutParams lastProgressParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lastProgressParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lastProgressParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lastProgressView.setLayoutParams(lastProgressParams);
			footerView.addView(lastProgressView);
		}
	} // showLastProgress
}
