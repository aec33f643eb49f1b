/*
 * Defines a fixed-size button holding a centered image and a same-sized selection overlay;
 * setSelected shows the overlay at full opacity or hides it. The info map carries caller data, and
 * release frees it recursively, recycling Bitmap values and releasing BitmapInfo values through
 * ImageLegacyEngine.
 */
package com.privodex.Moldiv.main.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.BitmapInfo;
import com.privodex.aimg.engine.ImageLegacyEngine;
import com.pelratec.control.ui.ControlBaseLayout;

import java.util.HashMap;
import java.util.Iterator;

public class TextEditButton extends ControlBaseLayout {

	private static final String TAG = TextEditButton.class.getSimpleName();

	// ===========================================
    // Variables
    // ===========================================

	// UIs.
	public ImageView imageView;
	public ImageView selectionView;

	/**
	 * Caller data; release clears it and sets it to null, so code that reads info must not run
	 * after release.
	 */
	public HashMap<String, Object> info;
	protected AGSize imageSize;

	protected AGSize viewSize;

	// ===========================================
    // Initialize
    // ===========================================

	public TextEditButton(Context context, AGSize size) {
		// The image gets the same size as the view.
		this(context, size, new AGSize(size));
	}

	public TextEditButton(Context context, AGSize viewSize , AGSize imageSize) {
		super(context);

		init(viewSize, imageSize);
	}

	// ===========================================
	// Action or Process
	// ===========================================

	private void clearCacheValue(Object cache) {
		// Matches exact classes only, so subclasses of BitmapInfo or HashMap are left untouched.
		if (cache != null) {
			if (cache.getClass() == BitmapInfo.class) {
				ImageLegacyEngine.releaseBitmapInfo((BitmapInfo) cache);

			} else if (cache.getClass() == Bitmap.class) {
				((Bitmap)cache).recycle();
			}

			if (cache.getClass() == HashMap.class) {
				HashMap<String, Object> map = (HashMap<String, Object>) cache;


				// Each entry is removed and its value cleared recursively; a fresh iterator is
				// taken after every removal because removing through the map invalidates the old
				// one, and the loop ends when the map is empty.
				Iterator<String> it = map.keySet().iterator();
				while (it.hasNext()) {
					String key = it.next();
					Object removedValue = map.remove(key);
					it = map.keySet().iterator();
					clearCacheValue(removedValue);
				}
			}
		}
	}

	protected void init(AGSize viewSize, AGSize imageSize) {

		this.viewSize = viewSize;
		this.imageSize = imageSize;

		setClipChildren(false);

		// Measure.
		int widthSpec = MeasureSpec.makeMeasureSpec(viewSize.width, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(viewSize.height, MeasureSpec.EXACTLY);
		measure(widthSpec, heightSpec);

		// Set root layout parameter.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewSize.width, viewSize.height);
		setLayoutParams(params);

		// Button image.
		params = new RelativeLayout.LayoutParams(imageSize.width, imageSize.height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageView = new ImageView(getContext());
		imageView.setLayoutParams(params);
		addView(imageView);

		// Selection image.
		params = new RelativeLayout.LayoutParams(imageSize.width, imageSize.height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		selectionView = new ImageView(getContext());
		selectionView.setLayoutParams(params);
		selectionView.setImageResource(GlobalResource.getId("drawable", "text_color_on"));
		// The overlay starts hidden until setSelected(true) shows it.
		selectionView.setAlpha(0.0f);
		selectionView.setVisibility(View.INVISIBLE);
		addView(selectionView);
	}

	public void release() {
		if (info != null) {
			clearCacheValue(info);
			info.clear();
			info = null;
		}
	}

	public void removeSelectionView() {
		// After removal, setSelected only changes the base selected state.
		if (selectionView != null) {
			removeView(selectionView);
			selectionView = null;
		}
	}

	// ===========================================
	// Override or Implements
	// ===========================================

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);

		// Visibility and alpha change together, so the overlay is either fully shown or hidden.
		if (selectionView != null) {
			if (selected) {
				selectionView.setVisibility(View.VISIBLE);
				selectionView.setAlpha(1.0f);
			} else {
				selectionView.setAlpha(0.0f);
				selectionView.setVisibility(View.INVISIBLE);
			}
		}
	}
}
