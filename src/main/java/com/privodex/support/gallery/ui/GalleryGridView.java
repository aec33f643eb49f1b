/*
 * Extends GridView so that each scroll change is reported to a listener with the visible
 * positions, the framework offset, range and extent, and a float offset counted in hundredths of a
 * row. The helpers express heights in the same unit from the first child's height, so they need at
 * least one laid-out child.
 */
package com.privodex.support.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class GalleryGridView extends GridView {

	private OnCustomScrollChangeListener onScrollChangeListener;

	public interface OnCustomScrollChangeListener {
		void onScrollChanged(GalleryGridView view, int firstVisibileItem, int lastVisibileItem, int offsetY, float offsetYRaw, int range, int extent);
	}

	public GalleryGridView(Context context) {
		super(context);
	}

	public GalleryGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalleryGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * View height in hundredths of a row, e.g. 1000 px with 250 px rows gives 400.
	 */
	public float computeHeight() {

		View c = getChildAt(0);
		int itemHeight = c.getHeight();

		int height = getHeight();

		float offsetY = height / (float) itemHeight * 100.0F;

		return offsetY;

	}

	/**
	 * Top padding in the same unit: 50 px over 250 px rows gives 20.
	 */
	public float computePaddingTop() {

		View c = getChildAt(0);
		int itemHeight = c.getHeight();

		int paddingTop = getPaddingTop() - 0;
		float offsetY = paddingTop / (float) itemHeight * 100.0F;

		return offsetY;

	}

	/**
	 * Same computation as computeVerticalScrollOffsetRaw.
	 */
	protected float computeScrollOffsetY() {
		View c = getChildAt(0); //this is the first visible row
		int scrollY = -(c.getTop());
		int maxCount = getCount();
		int firstVisiblePosition = getFirstVisiblePosition();
		int rowHeight = c.getHeight();
		if (rowHeight > 0) {
			int columnNum = getNumColumns();
			int maxRowCount = (getCount() + columnNum - 1) / columnNum;
			int fixRowCount = isStackFromBottom() ? ((maxRowCount * columnNum) - maxCount) : 0;

			int fixY = firstVisiblePosition + fixRowCount;
			float scrollRaw = (fixY / columnNum) * 100;
			float calculateScroll = scrollY * 100 / rowHeight;

			scrollRaw += calculateScroll;
			scrollRaw += (getScrollY() / (float) getHeight()) * (float) maxRowCount * 100;

			return scrollRaw; // convert count unit to position unit
		}
		return 0;
	}
	
	/**
	 * This override, like the offset and range ones, only widens the protected framework method to
	 * public so it can be called from outside.
	 */
	@Override
	public int computeVerticalScrollExtent() {
		return super.computeVerticalScrollExtent();
	}
	
	@Override
	public int computeVerticalScrollOffset() {
		return super.computeVerticalScrollOffset();
	}

	/**
	 * Offset in hundredths of a row: with 3 columns, first visible position 7, first child top -60
	 * and 200 px rows, 7 / 3 = 2 full rows give 200 and 60 * 100 / 200 = 30 adds the hidden part
	 * of the top row, so 230. Both divisions are integer and truncate; rowHeight 0 returns 0.
	 */
	protected float computeVerticalScrollOffsetRaw() {
		View c = getChildAt(0); //this is the first visible row
		int scrollY = -(c.getTop());
		int maxCount = getCount();
		int firstVisiblePosition = getFirstVisiblePosition();
		int rowHeight = c.getHeight();
		if (rowHeight > 0) {
			int columnNum = getNumColumns();
			// Ceiling division: 20 items in 3 columns give 7 rows.
			int maxRowCount = (getCount() + columnNum - 1) / columnNum;
			// With stackFromBottom, the empty cells of the last row, 7 * 3 - 20 = 1, are added to
			// the position.
			int fixRowCount = isStackFromBottom() ? ((maxRowCount * columnNum) - maxCount) : 0;

			int fixY = firstVisiblePosition + fixRowCount;
			float scrollRaw = (fixY / columnNum) * 100;
			float calculateScroll = scrollY * 100 / rowHeight;

			scrollRaw += calculateScroll;
			scrollRaw += (getScrollY() / (float) getHeight()) * (float) maxRowCount * 100;

			return scrollRaw; // convert count unit to position unit
		}
		return 0;
	}
	
	@Override
	public int computeVerticalScrollRange() {
		return super.computeVerticalScrollRange();
	}

	/**
	 * The listener is told after the framework handles the scroll; the raw offset reads the first
	 * child, so one must exist whenever this fires with a listener set.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (onScrollChangeListener != null)
		onScrollChangeListener.onScrollChanged(this, getFirstVisiblePosition(), getLastVisiblePosition(), computeVerticalScrollOffset(), computeVerticalScrollOffsetRaw(),
				computeVerticalScrollRange(), computeVerticalScrollExtent());
	}

	public void setOnCustomScrollChangeListener(OnCustomScrollChangeListener listener) {
		onScrollChangeListener = listener;
	}

}
