/*
 * Shows the layouts of one collection as a horizontally scrolling row of thumbnail buttons, with
 * an optional second row built from aspect-swapped copies. initContents runs from the base
 * constructor. For each layout it sizes the thumbnail, sets the margins, starts the main row's
 * image load at once and adds to the row's content width. onMeasure later uses that width to
 * centre a row narrower than the view by giving it a left margin. Clicks go straight to the shared
 * delegate.
 */
package com.pelratec.glio.capture.ui.layout;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.layout.Layout;
import com.privodex.function.layout.LayoutCollection;
import com.privodex.function.layout.LayoutDrawer;
import com.privodex.function.layout.LayoutUtil;

import java.util.ArrayList;

public class GLIOCaptureLayoutFrameListView extends GLIOCaptureLayoutListView {

	private final String TAG = "FrameListView";
	
	/**
	 * Buttons of the main row; each one is also held in the inherited buttons list.
	 */
	private ArrayList<GLIOCaptureLayoutButton> portraitButtons;
	private ArrayList<GLIOCaptureLayoutButton> landscapeButtons;
	
	private HorizontalScrollView portraitListScroll;
	private LinearLayout landListLayout;
	private HorizontalScrollView landscapeListScroll;
	
	private AGSizeF portraitListScrollContentSize;
	private AGSizeF landscapeListScrollContentSize;
	
	/**
	 * Sum of thumbnail widths and margins for each row, filled during the base constructor;
	 * onMeasure reads the main row's value to centre it.
	 */
	private float portraitListScrollContentWidth;
	private float landscapeListScrollContentWidth;
	
	private int edgeSpacingLength;
	private int itemSpacingLength;

	/**
	 * Passes the single collection up; the base constructor then runs initViewSize and
	 * initContents, so both rows exist once this returns.
	 */
	public GLIOCaptureLayoutFrameListView(Context context, AGSize size,
			LayoutCollection collection) {
		super(context, size, collection);
	}

	@Override
	public void initContents() {
		super.initContents();
		
		Context context = getContext();
				
		this.portraitListScroll = listScroll;
		
		this.portraitButtons = new ArrayList<GLIOCaptureLayoutButton>();
		
		for (int i = 0; i < collection.getLayouts().size(); i++) {
			
			Layout layout = collection.getLayouts().get(i);
			
			AGSizeF size = LayoutDrawer.getSize(layout, LayoutDrawer.getListThumbnailDrawingOptions(layout));
			
			// Non-magazine layouts have their longer side pinned to 88dp with the ratio kept.
			// Magazine layouts keep their own drawing size, read as dp, so 60x90 at density 2
			// becomes 120x180 pixels before the scale division.
			if (layout.type != Layout.Type.MAGAZINE) {
				// set ratio
				if (size.width > size.height) {
					float ratio = size.height / size.width;
					size.width = convertDip(context, 88);
					size.height = size.width * ratio;
				} else {
					float ratio = size.width / size.height;
					size.height = convertDip(context, 88);
					size.width = size.height * ratio;
				}
			} else {
				size.width = convertDip(context, size.width);
				size.height = convertDip(context, size.height);
			}
			
			size.width /= LayoutUtil.getDefaultScale();
			size.height /= LayoutUtil.getDefaultScale();
			
			// initialize button
			GLIOCaptureLayoutButton button = new GLIOCaptureLayoutButton(context);
			// The button wraps its thumbnail width and fills the row height. The thumbnail size and spacing go on layoutImageView
			// instead, and those margins are still counted in the content width.
			button.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			
			// These params go on the button's layoutImageView and centre the thumbnail vertically
			// inside the button.
			RelativeLayout.LayoutParams buttonParam = new RelativeLayout.LayoutParams(size.widthInt(), size.heightInt());
			buttonParam.addRule(RelativeLayout.CENTER_VERTICAL);
			
			// The first thumbnail gets edge spacing on its left and item spacing on its right, the
			// last gets edge spacing on its right, and the others get item spacing on their right.
			// A single-layout collection only reaches the first branch.
			if (i == 0) {
				buttonParam.leftMargin = this.edgeSpacingLength;
				buttonParam.rightMargin = this.itemSpacingLength;
			} else if (i == (collection.getLayouts().size() - 1)) {
				buttonParam.rightMargin = this.edgeSpacingLength;
			} else {
				buttonParam.rightMargin = this.itemSpacingLength;
			}
			button.layoutImageView.setLayoutParams(buttonParam);
			
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (delegate != null) {
						delegate.listItemClickListener(GLIOCaptureLayoutFrameListView.this, (GLIOCaptureLayoutButton) v);
					}
				}
			});
			
			// Each main-row button starts unselected and begins loading its image right away, with
			// null for both arguments.
			button.setLayout(layout);
			button.shown = true;
			button.setSelected(false);
			button.loadLayoutImageAsyncWithCompletion(null, null);
			
			this.portraitListScrollContentWidth += size.width + (buttonParam.leftMargin + buttonParam.rightMargin);
			
			this.listLayout.addView(button);
			this.portraitButtons.add(button);
			this.buttons.add(button);
		}
		
		portraitListScroll.addView(listLayout);
		
		// The content height is the view's layoutSize height, not the height of the scroll params.
		this.portraitListScrollContentSize = new AGSizeF(portraitListScrollContentWidth, layoutSize.height);
		
		// Runs only when useOrientation() returns true, and the base version returns false.
		if (useOrientation()) {
			
			this.landscapeButtons = new ArrayList<GLIOCaptureLayoutButton>();
			
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					layoutSize.width, layoutSize.height);
			landListLayout = new LinearLayout(context);
			landListLayout.setLayoutParams(param);
			
			LinearLayout.LayoutParams scrollParam = (LinearLayout.LayoutParams) listScroll.getLayoutParams();
			landscapeListScroll = new HorizontalScrollView(context);
			landscapeListScroll.setHorizontalScrollBarEnabled(false);
			landscapeListScroll.setVerticalScrollBarEnabled(false);
			landscapeListScroll.setLayoutParams(scrollParam);
			
			addView(landscapeListScroll);
			
			for (int i = 0; i < collection.getLayouts().size(); i++) {
				
				// Each layout is cloned before exchangeAspect, so the collection's own layout
				// keeps its aspect; the button gets the clone.
				Layout layout = (collection.getLayouts().get(i)).clone();
				layout.exchangeAspect();
				
				AGSizeF size = LayoutDrawer.getSize(layout, LayoutDrawer.getListThumbnailDrawingOptions(layout));
				
				// In this row every layout, magazine or not, takes its drawing size as dp without
				// the 88dp pinning.
				size.width = convertDip(context, size.width);
				size.height = convertDip(context, size.height);
				
				size.width /= LayoutUtil.getDefaultScale();
				size.height /= LayoutUtil.getDefaultScale();
				
				// initialize button
				GLIOCaptureLayoutButton button = new GLIOCaptureLayoutButton(context);
				
				// Here the button itself carries the size, and spacing goes on the left: edge
				// spacing before the first, item spacing before each later button, and edge
				// spacing after the last.
				LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(size.widthInt(), size.heightInt());
				
				if (i == 0) {
					buttonParam.leftMargin = this.edgeSpacingLength;
				} else if (i == (collection.getLayouts().size() - 1)) {
					buttonParam.leftMargin = this.itemSpacingLength;
					buttonParam.rightMargin = this.edgeSpacingLength;
				} else {
					buttonParam.leftMargin = this.itemSpacingLength;
				}
				
				button.setLayoutParams(buttonParam);
				
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (delegate != null) {
							delegate.listItemClickListener(GLIOCaptureLayoutFrameListView.this, (GLIOCaptureLayoutButton) v);
						}
					}
				});
				
				button.setLayout(layout);
				button.shown = true;
				this.landscapeListScrollContentWidth += size.width + (buttonParam.leftMargin + buttonParam.rightMargin);
				
				landListLayout.addView(button);
				this.landscapeButtons.add(button);
				this.buttons.add(button);
			}
			
			landscapeListScroll.addView(landListLayout);
			this.landscapeListScrollContentSize = new AGSizeF(landscapeListScrollContentWidth, layoutSize.height);
		}
		
		// Syncs the scroll's size to listLayout's params after both rows exist.
		refreshListScrollContentSizeWidth();
	}
	
	@Override
	protected void initViewSize(AGSize viewSize) {
		super.initViewSize(viewSize);
		
		// resize
		edgeSpacingLength = (int) GlobalResource.getDimension("capture_layout_sub_edge_spacing");
		itemSpacingLength = (int) GlobalResource.getDimension("capture_layout_sub_spacing");
	}
	
	/**
	 * Starts every thumbnail load again; the second row is visited only when useOrientation() is
	 * true, because its list exists only then.
	 */
	@Override
	public void loadLayoutImages() {
		
		for (int i=0; i<portraitButtons.size(); i++)
			portraitButtons.get(i).loadLayoutImageAsyncWithCompletion(null, null);
		
		if (useOrientation()) {
			for (int i=0; i<landscapeButtons.size(); i++)
				landscapeButtons.get(i).loadLayoutImageAsyncWithCompletion(null, null);
		}	
	}
	
	/**
	 * Saves the previous measured size so the work below runs only when the incoming spec sizes
	 * differ from it. In that case the scroll is resized, and if the summed content width is less
	 * than the measured width the scroll gets half the free space as its left margin. For example,
	 * content 600 in a 1080-wide view gives (1080 - 600) / 2 = 240.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int prevWidth = getMeasuredWidth();
		int prevHeight = getMeasuredHeight();
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		if (prevWidth != MeasureSpec.getSize(widthMeasureSpec) ||
				prevHeight != MeasureSpec.getSize(heightMeasureSpec)) {
			
			refreshListScrollContentSizeWidth();
						
			if (portraitListScrollContentWidth < getMeasuredWidth()) {
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) portraitListScroll.getLayoutParams();
				param.leftMargin = (int) (getMeasuredWidth() - portraitListScrollContentWidth) / 2;
				
				portraitListScroll.setLayoutParams(param);
			}
		}
	}
	
	/**
	 * Copies listLayout's params width and height onto the scroll's first child, which is
	 * listLayout itself, and onto the scroll. With the base setup that width is MATCH_PARENT and
	 * the height is layoutSize.height.
	 */
	@Override
	public void refreshListScrollContentSizeWidth() {
		AGSize listScrollSize = listScrollSize();
		
		portraitListScroll.getChildAt(0).getLayoutParams().width = listScrollSize.width;
		portraitListScroll.getChildAt(0).getLayoutParams().height = listScrollSize.height;
		portraitListScroll.getLayoutParams().width = listScrollSize.width;
		portraitListScroll.getLayoutParams().height = listScrollSize.height;
		
	}
	
	/**
	 * Clears the inherited collection and buttons list first, then detaches each row from its
	 * scroll and empties the row.
	 */
	@Override
	public void release() {
		super.release();
		
		portraitListScroll.removeAllViews();
		listLayout.removeAllViews();
		
		if (useOrientation()) {
			landscapeListScroll.removeAllViews();
			landListLayout.removeAllViews();
		}
	}
	
	/**
	 * Unloads every thumbnail; the second row is visited only when it was built under
	 * useOrientation().
	 */
	@Override
	public void unloadLayoutImages() {
		for (int i=0; i<portraitButtons.size(); i++)
			portraitButtons.get(i).unloadLayoutImage();
		
		if (useOrientation()) {
			for (int i=0; i<landscapeButtons.size(); i++)
				landscapeButtons.get(i).unloadLayoutImage();
		}
	}
}
