/*
 * Builds a horizontally scrolling strip of layout thumbnail buttons that covers every layout
 * collection held by GLIOCaptureLayoutManager, not only the collection passed in. The base
 * constructor calls initViewSize and then initContents, so the spacing fields are set before any
 * button is sized. The collections field is still null while that build runs and is assigned only
 * after super returns. initContents sizes each button, sets its margins and click handler, and
 * adds its width to a content width. loadLayoutImages then starts every thumbnail load, and clicks
 * go to the shared delegate.
 */
package com.pelratec.glio.capture.ui.layout;

import android.content.Context;
import android.graphics.Color;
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
import com.pelratec.GlobalClass;
import com.pelratec.glio.camera.GLIOCameraDefaults;
import com.pelratec.glio.capture.manager.GLIOCaptureLayoutManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class GLIOCaptureLayoutCollectionsListView extends GLIOCaptureLayoutListView {

	private final static String TAG = "JBGLCaptureLayoutCollectionsListView";
	
	/**
	 * Buttons of the main strip in insertion order; loadLayoutImages, unloadLayoutImages and
	 * release walk this list.
	 */
	private ArrayList<GLIOCaptureLayoutButton> portraitButtons;
	/**
	 * Buttons of the second strip; this stays null unless useOrientation() returned true during
	 * initContents, which is why the image methods check it for null.
	 */
	private ArrayList<GLIOCaptureLayoutButton> landscapeButtons;
	
	/**
	 * The same object as the inherited listScroll, kept under its own name beside
	 * landscapeListScroll.
	 */
	private HorizontalScrollView portraitListScroll;
	private LinearLayout landListLayout;
	private HorizontalScrollView landscapeListScroll;
	
	private AGSizeF portraitListScrollContentSize;
	private AGSizeF landscapeListScrollContentSize;
	
	/**
	 * Running sum of button widths plus left and right margins, after the default-scale division.
	 * These fields have no initializer, so the sums made inside the super constructor are kept
	 * after it returns.
	 */
	private float portraitListScrollContentWidth;
	private float landscapeListScrollContentWidth;
	
	/**
	 * Edge spacing sits outside the first and last button of a collection, and item spacing sits
	 * between neighbours. Both are read in initViewSize, which the base constructor calls before
	 * initContents.
	 */
	private int edgeSpacingLength;
	private int itemSpacingLength;
	
	/**
	 * Null while the base constructor builds the buttons; it is assigned only after super returns.
	 */
	private ArrayList<LayoutCollection> collections;

	/**
	 * The list needs at least one element, because its first collection is handed to the base
	 * constructor; an empty list throws from get(0).
	 */
	public GLIOCaptureLayoutCollectionsListView(Context context, AGSize size,
			ArrayList<LayoutCollection> collections) {
		super(context, size, collections.get(0));
		
		this.collections = collections;
	}

	/**
	 * Returns the first collection of the constructor's list, or null if that list is empty or not
	 * yet assigned, as during construction.
	 */
	public LayoutCollection collection() {
		
		if (collections == null || collections.isEmpty())
			return null;
		
		return collections.get(0);
	}

	/**
	 * Runs from the base constructor through setCollection, after initContent has created
	 * listScroll and listLayout, which this method fills.
	 */
	@Override
	public void initContents() {
		super.initContents();
		
		Context context = getContext();
				
		this.portraitListScroll = listScroll;
		
		this.portraitButtons = new ArrayList<GLIOCaptureLayoutButton>();
		
		// Taken from the scroll params made in the base initContent, which is layoutSize.height;
		// it becomes the height of both content sizes.
		int listScrollHeight = listScroll.getLayoutParams().height;
		
		// Iterates every collection known to the manager rather than the constructor argument, so
		// all of them share one strip.
		ArrayList<LayoutCollection> layoutCollections = (ArrayList<LayoutCollection>) GLIOCaptureLayoutManager.getManager().getLayoutCollections();
		
		// The button class can be replaced through the layoutButtonClass default; without that
		// value GLIOCaptureLayoutButton is used.
		Class<?> className = (GLIOCameraDefaults.getString("layoutButtonClass") != null) ?
				GlobalClass.forName(GLIOCameraDefaults.getString("layoutButtonClass")) : GLIOCaptureLayoutButton.class;
		Constructor<?> listButtonConstructor = GlobalClass.getConstructor(className, new Class[] { Context.class });
		
		for (int c = 0; c < layoutCollections.size(); c++) {
			
			LayoutCollection collection = layoutCollections.get(c);
			
			for (int i = 0; i < collection.getLayouts().size(); i++) {
				
				Layout layout = collection.getLayouts().get(i);
				
				AGSizeF size = LayoutDrawer.getSize(layout, LayoutDrawer.getListThumbnailDrawingOptions(layout));
				
				// set ratio
				if (size.width > size.height) {
					// The longer side is pinned to 88dp and the other side keeps the thumbnail's
					// ratio. For example, a 300x200 thumbnail at density 2 becomes 176 by about
					// 117 pixels. A square thumbnail takes the else branch and becomes 88dp on
					// both sides.
					float ratio = size.height / size.width;
					size.width = convertDip(context, 88);
					size.height = size.width * ratio;
				} else {
					float ratio = size.width / size.height;
					size.height = convertDip(context, 88);
					size.width = size.height * ratio;
				}
				
				// Both sides are then divided by the library's default scale, and widthInt and
				// heightInt of the result size the button.
				size.width /= LayoutUtil.getDefaultScale();
				size.height /= LayoutUtil.getDefaultScale();
				
				LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(size.widthInt(), size.heightInt());
					
				// Margins restart for each collection, so the first button of every collection
				// gets edge spacing on its left. A collection with one layout only reaches the
				// first branch, so its right margin is item spacing.
				if (i == 0) {
					buttonParam.leftMargin = this.edgeSpacingLength;
					buttonParam.rightMargin = this.itemSpacingLength;
				} else if (i == (collection.getLayouts().size() - 1)) {
					buttonParam.rightMargin = this.edgeSpacingLength;
				} else {
					buttonParam.rightMargin = this.itemSpacingLength;
				}
				// initialize button
				GLIOCaptureLayoutButton button;
				if (listButtonConstructor != null) {
					button = (GLIOCaptureLayoutButton) GlobalClass.newInstance(listButtonConstructor, context);
				} else {
					button = new GLIOCaptureLayoutButton(context);
				}
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						layoutButton((GLIOCaptureLayoutButton) v);
					}
				});
				
				button.setLayout(layout);
				button.shown = true;
				button.setLayoutParams(buttonParam);
				
				// Adds the width and both margins; for example, width 176 with margins 16 and 8
				// grows the sum by 200.
				portraitListScrollContentWidth += size.width + (buttonParam.leftMargin + buttonParam.rightMargin);
				
				this.listLayout.addView(button);
				this.portraitButtons.add(button);
				this.buttons.add(button);
			}
		}
		
		// This goes to the base override, which paints the background image view rather than this
		// view.
		setBackgroundColor(Color.TRANSPARENT);
		
		portraitListScroll.addView(listLayout);
		
		this.portraitListScrollContentSize = new AGSizeF(portraitListScrollContentWidth, listScrollHeight);
		
		// The second strip is built only when useOrientation() returns true, and the base version
		// returns false. It uses the inherited collection field, which is the first collection,
		// instead of every managed collection.
		if (useOrientation()) {
			
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(layoutSize.width, layoutSize.height);
			
			this.landscapeButtons = new ArrayList<GLIOCaptureLayoutButton>();
			
			landListLayout = new LinearLayout(context);
			landListLayout.setLayoutParams(param);
			
			LinearLayout.LayoutParams scrollParam = (LinearLayout.LayoutParams) listScroll.getLayoutParams();
			landscapeListScroll = new HorizontalScrollView(context);
			landscapeListScroll.setHorizontalScrollBarEnabled(false);
			landscapeListScroll.setVerticalScrollBarEnabled(false);
			landscapeListScroll.setLayoutParams(scrollParam);
			
			addView(landscapeListScroll);
			
			for (int i = 0; i < collection.getLayouts().size(); i++) {
				
				Layout layout = collection.getLayouts().get(i);
				
				AGSizeF size = LayoutDrawer.getSize(layout, LayoutDrawer.getListThumbnailDrawingOptions(layout));
				
				// set ratio
				if (size.width > size.height) {
					// Uses the same 88dp pinning and default-scale division as the main strip.
					float ratio = size.height / size.width;
					size.width = convertDip(context, 88);
					size.height = size.width * ratio;
				} else {
					float ratio = size.width / size.height;
					size.height = convertDip(context, 88);
					size.width = size.height * ratio;
				}
				
				size.width /= LayoutUtil.getDefaultScale();
				size.height /= LayoutUtil.getDefaultScale();
				
				// In this strip each button is centred vertically through a RelativeLayout rule.
				RelativeLayout.LayoutParams buttonParam = new RelativeLayout.LayoutParams(size.widthInt(), size.heightInt());
				buttonParam.addRule(RelativeLayout.CENTER_VERTICAL);
				
				if (i == 0) {
					buttonParam.leftMargin = this.edgeSpacingLength;
					buttonParam.rightMargin = this.itemSpacingLength;
				} else if (i == (collection.getLayouts().size() - 1)) {
					buttonParam.rightMargin = this.edgeSpacingLength;
				} else {
					buttonParam.rightMargin = this.itemSpacingLength;
				}
				
				// initialize button
				GLIOCaptureLayoutButton button;
				// Unlike the main strip, this calls the configured constructor directly and prints
				// the stack trace on failure.
				if (listButtonConstructor != null) {
					try {
						button = (GLIOCaptureLayoutButton) listButtonConstructor.newInstance(context);
					} catch (Exception e) {
						e.printStackTrace();
						button = null;
					}
				} else {
					button = new GLIOCaptureLayoutButton(context);
				}
				
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						layoutButton((GLIOCaptureLayoutButton) v);
					}
				});
				
				button.setLayout(layout);
				button.shown = true;
				button.setLayoutParams(buttonParam);
				
				this.landscapeListScrollContentWidth += size.width + (buttonParam.leftMargin + buttonParam.rightMargin);
				
				landListLayout.addView(button);
				this.landscapeButtons.add(button);
				this.buttons.add(button);
			}
			
			landscapeListScroll.addView(landListLayout);
			this.landscapeListScrollContentSize = new AGSizeF(landscapeListScrollContentWidth, listScrollHeight);
		}
		
		// Resizes the scroll and its child from listLayout's params once both strips exist.
		refreshListScrollContentSizeWidth();
		
		// load layout images
		loadLayoutImages();
	}
	
	@Override
	protected void initViewSize(AGSize viewSize) {
		super.initViewSize(viewSize);
		
		// resize
		edgeSpacingLength = (int) GlobalResource.getDimension("capture_layout_sub_edge_spacing");
		itemSpacingLength = (int) GlobalResource.getDimension("capture_layout_sub_spacing");
	}
	
	public void layoutButton(GLIOCaptureLayoutButton button) {
		
		if (delegate != null) {
			delegate.listItemClickListener(this, button);
		}
	}
		
	/**
	 * Starts an asynchronous load for each button with a null completion. The collection's text is
	 * passed only when the button's layout is at index 0 of its collection, so only the first
	 * button of each collection gets it.
	 */
	@Override
	public void loadLayoutImages() {
		
		for (int i = 0; i < portraitButtons.size(); i++) {
			GLIOCaptureLayoutButton button = portraitButtons.get(i);
			button.loadLayoutImageAsyncWithCompletion(null, 
					(button.getLayout().getCollection().getLayouts().indexOf(button.getLayout()) == 0) ? button.getLayout().getCollection().text : null);
		}
		
		if (landscapeButtons != null) {
			for (int i = 0; i < landscapeButtons.size(); i++) {
				GLIOCaptureLayoutButton button = landscapeButtons.get(i);
				button.loadLayoutImageAsyncWithCompletion(null, 
						(button.getLayout().getCollection().getLayouts().indexOf(button.getLayout()) == 0) ? button.getLayout().getCollection().text : null);
			}
		}
	}
	
	/**
	 * Detaches all children, empties each scroll and releases every button before clearing its
	 * list; the base release is not called.
	 */
	@Override
	public void release() {
		
		removeAllViews();
		
		portraitListScroll.removeAllViews();
		for (GLIOCaptureLayoutButton button : portraitButtons) {
			button.release();
		}
		portraitButtons.clear();
		
		if (landscapeListScroll != null) {
			landscapeListScroll.removeAllViews();
			for (GLIOCaptureLayoutButton button : landscapeButtons) {
				button.release();
			}
			landscapeButtons.clear();
		}
	}
	
	/**
	 * Unloads the main strip's images first and skips the second strip when it was never built.
	 */
	@Override
	public void unloadLayoutImages() {
		for (int i = 0; i < portraitButtons.size(); i++) {
			portraitButtons.get(i).unloadLayoutImage();
		}
		
		if (landscapeButtons != null) {
			for (int i = 0; i < landscapeButtons.size(); i++) {
				landscapeButtons.get(i).unloadLayoutImage();
			}
		}
	}
}
