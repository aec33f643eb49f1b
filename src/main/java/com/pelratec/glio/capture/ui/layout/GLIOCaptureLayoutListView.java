/*
 * Base horizontal thumbnail list: a RelativeLayout with a semi-transparent background image view
 * and, above it, a horizontal scroll for a row of buttons. The constructor runs initViewSize,
 * initContent, setCollection and then initContents in that order, so subclass overrides of
 * initViewSize and initContents run before the subclass constructor body continues. Background
 * colour goes to the background view instead of this view.
 */
package com.pelratec.glio.capture.ui.layout;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.function.layout.LayoutCollection;

import java.util.ArrayList;

public class GLIOCaptureLayoutListView extends RelativeLayout {

	private final String TAG = "LayoutListView";
			
	public LayoutCollection collection;
	protected ArrayList<GLIOCaptureLayoutButton> buttons;
	
	protected HorizontalScrollView listScroll;
	protected LinearLayout listLayout;
	private ImageView backgroundView;
	
	/**
	 * Receives item clicks from the subclasses' buttons; it may stay null, and callers check for
	 * that.
	 */
	public LayoutListItemClickListener delegate;
	
	protected AGSize layoutSize;
	
	public boolean shown = false;

	public GLIOCaptureLayoutListView(Context context, AGSize size,
			LayoutCollection collection) {
		super(context);
		
		initViewSize(size);
		initContent(context);
		setCollection(collection);
	}
	
	/**
	 * Converts dp to pixels with the display metrics; for example, 88dp at density 2.0 gives 176.
	 */
	protected float convertDip(Context context, float dip) {
		
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}
	
	protected void initAdditions() {
		
	}
	
	/**
	 * Creates the scroll and the row, both layoutSize.height tall; the row is added to the scroll
	 * by the subclasses.
	 */
	public void initContent(Context context) {
		
		this.buttons = new ArrayList<GLIOCaptureLayoutButton>();
		
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, layoutSize.height);
		listScroll = new HorizontalScrollView(context);
		listScroll.setLayoutParams(param);
		listScroll.setHorizontalScrollBarEnabled(false);
		listScroll.setVerticalScrollBarEnabled(false);
		
		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, layoutSize.height);
		param2.addRule(RelativeLayout.CENTER_VERTICAL);
		listLayout = new LinearLayout(context);
		listLayout.setClipChildren(false);
		listLayout.setLayoutParams(param2);
		listLayout.setOrientation(LinearLayout.HORIZONTAL);
		listLayout.setGravity(Gravity.CENTER);
		
		// The background view must exist before setBackgroundColor below, because the override
		// paints it. It is added before the scroll so the list draws on top.
		backgroundView = new ImageView(context);
		backgroundView.setLayoutParams(param2);
		backgroundView.setAlpha(0.8f);
		addView(backgroundView);
		
		setBackgroundColor(GlobalResource.getColor("capture_collage_list_layout"));
		
		initAdditions();
		
		addView(listScroll);
	}
	
	protected void initContents() {
		
	}
	
	protected void initViewSize(AGSize viewSize) {
		layoutSize = viewSize;
	}
	
	/**
	 * Returns the row's params width and height, which may be the MATCH_PARENT constant rather
	 * than pixels.
	 */
	public AGSize listScrollSize() {
		
		AGSize size = new AGSize();
		size.set(listLayout.getLayoutParams().width,
				listLayout.getLayoutParams().height);
		
		return size;
	}
	
	public void loadLayoutImages() {
		for (int i=0; i<buttons.size(); i++)
			buttons.get(i).loadLayoutImageAsyncWithCompletion(null, null);
	}
	
	public void refreshListScrollContentSizeWidth() {
		
		AGSize listScrollSize = listScrollSize();
		
		listScroll.getChildAt(0).getLayoutParams().width = listScrollSize.width;
		listScroll.getChildAt(0).getLayoutParams().height = listScrollSize.height;
		listScroll.getLayoutParams().width = listScrollSize.width;
		listScroll.getLayoutParams().height = listScrollSize.height;
		
	}

	/**
	 * Drops the collection and the button references without removing any views.
	 */
	public void release() {
		
		collection = null;
		buttons.clear();
	}
	
	@Override
	public void setBackgroundColor(int color) {
		backgroundView.setBackgroundColor(color);
	}
	
	/**
	 * Once a collection is held, the argument is discarded and the existing one is kept;
	 * initContents runs in every case.
	 */
	public void setCollection(LayoutCollection collection) {
		
		if (this.collection != null)
			collection = null;
		
		if (collection != null)
			this.collection = collection;
				
		initContents();
	}
	
	public void unloadLayoutImages() {
		for (int i=0; i<buttons.size(); i++)
			buttons.get(i).unloadLayoutImage();
	}
	
	/**
	 * Returns false here; the subclasses build their second row only when this returns true.
	 */
	public boolean useOrientation() {
		return false;
	}
	
	// delegate
	public interface LayoutListItemClickListener {
		void listItemClickListener(GLIOCaptureLayoutListView capture, GLIOCaptureLayoutButton button);
	}
}
