/*
 * Shows one photo as a grid cell: a center-cropped ImageView inside a gray base layout, with a
 * half-transparent black overlay while pressed or selected. With fill off and a known bitmap size,
 * the base layout takes the bitmap's aspect ratio and is centered; otherwise it fills the cell.
 * setBitmapSize and setFill take effect at the next measure or refreshBaseLayout.
 */
package com.privodex.support.gallery.ui;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.pelratec.control.ui.ControlBaseLayout;

import java.util.List;

public class GalleryPhotoListItemLayout extends ViewGroup {
	
	private static final String TAG = "PhotoItemLayout";

	private ControlBaseLayout baseLayout;

	private ImageView pictureImageView;
	/**
	 * Bitmap last passed to setBitmap; the next setBitmap, clearBitmap or recycleBitmap recycles
	 * it, so it must not be used elsewhere after that.
	 */
	private Bitmap pictureBitmap;
	/**
	 * Source size used only for the aspect ratio; 0 in either means fill the cell.
	 */
	private int bitmapWidth, bitmapHeight;

	private boolean pictureFill;
	/**
	 * Boxed and possibly null; isBitmapLoaded treats null as false.
	 */
	private Boolean pictureBitmapLoaded;

	private View overlayView;

	public int debugTag;

	public GalleryPhotoListItemLayout(Context context) {
		super(context);

		baseLayout = new ControlBaseLayout(context);
		baseLayout.setBackgroundColor(0xffe5e5e5);
		baseLayout.setViewAlignment(ControlBaseLayout.ViewAlignment.FILL);
		addView(baseLayout);
		
		pictureImageView = new ImageView(context);
		pictureImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The picture is added before the overlay so the overlay draws above it.
		baseLayout.addView(pictureImageView);

		overlayView = new View(context);
		overlayView.setBackgroundColor(0x80000000);
		overlayView.setVisibility(View.INVISIBLE);
		baseLayout.addView(overlayView);
	}

	public void clearBitmap() {
		setBitmap(null, false);
	}

	public int getBitmapHeight() {
		return bitmapHeight;
	}

	public int getBitmapWidth() {
		return bitmapWidth;
	}

	public boolean getFill() {
		return pictureFill;
	}

	public ImageView getPictureImageView() {
		return pictureImageView;
	}

	public boolean isBitmapLoaded() {
		return Boolean.TRUE.equals(pictureBitmapLoaded);
	}

	public void layoutBaseLayout() {
		// Centers the base layout: a 300 by 300 cell with a 300 by 150 base gives top 75.
		int layoutLeft = (getMeasuredWidth() - baseLayout.getMeasuredWidth()) / 2;
		int layoutTop = (getMeasuredHeight() - baseLayout.getMeasuredHeight()) / 2;

		baseLayout.layout(layoutLeft, layoutTop, layoutLeft + baseLayout.getMeasuredWidth(), layoutTop + baseLayout.getMeasuredHeight());
		bounds.set(layoutLeft, layoutTop, layoutLeft + baseLayout.getMeasuredWidth(), layoutTop + baseLayout.getMeasuredHeight());
	}

	private Rect bounds = new Rect();
	
	public void measureBaseLayout() {
		// A landscape bitmap keeps full width and scales the height, e.g. 300 * 200 / 400 = 150;
		// otherwise full height with scaled width.
		if (!pictureFill && bitmapWidth != 0 && bitmapHeight != 0) {
			if (bitmapWidth > bitmapHeight) {
				baseLayout.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(getMeasuredWidth() * bitmapHeight / bitmapWidth, MeasureSpec.EXACTLY));
			} else {
				baseLayout.measure(MeasureSpec.makeMeasureSpec(getMeasuredHeight() * bitmapWidth / bitmapHeight, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
			}
		} else {
			baseLayout.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutBaseLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super.onMeasure sets this view's size first, and measureBaseLayout reads it.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		measureBaseLayout();
	}

	public void recycleBitmap() {
		if (pictureBitmap != null) {
			pictureBitmap.recycle();
		}

		pictureBitmap = null;
	}

	/**
	 * Re-measures and re-places the base layout from the current size without a layout pass.
	 */
	public void refreshBaseLayout() {
		measureBaseLayout();
		layoutBaseLayout();
	}

	public void setBitmap(Bitmap bitmap, Boolean bitmapLoaded) {
		// The previous bitmap is recycled before the new one is shown.
		recycleBitmap();
		pictureImageView.setImageBitmap(bitmap);

		pictureBitmap = bitmap;
		pictureBitmapLoaded = bitmapLoaded;
	}

	public void setBitmapSize(int width, int height) {
		bitmapWidth = width;
		bitmapHeight = height;
	}

	public void setFill(boolean fill) {
		pictureFill = fill;
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);

		if (pressed) {
			overlayView.setVisibility(View.VISIBLE);
		} else {
			if (!isSelected()) {
				overlayView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Deselecting hides the overlay even while pressed.
	 */
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);

		if (selected) {
			overlayView.setVisibility(View.VISIBLE);
		} else {
			overlayView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Starts fully transparent and fades to opaque over 0.2 in GlobalAnimator's units.
	 */
	public void showPictureImageView() {
		pictureImageView.setAlpha(0.0F);

		GlobalAnimator.animateView(pictureImageView, 0.2F, new GlobalAnimator.AnimatorCallback() {

			@Override
			public void animatorAnimateView(View targetView, List<PropertyValuesHolder> holderList) {
				holderList.add(GlobalAnimator.getAlphaHolder(1.0F));
			}
		});
	}

}
