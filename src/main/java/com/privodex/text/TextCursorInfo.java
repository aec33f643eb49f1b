/*
 * Holds the state of one selection handle, start or stop, over a selected text item: the item's
 * bounds, the touch rectangles derived from them, its character number, and its line and child
 * indices. setCursorBounds copies the item bounds and rebuilds the start, stop and middle
 * rectangles. The getters then choose a rectangle, a distance or an adjusted number from the
 * handle's CursorPosition and from which side of the item, FRONT or LAST, it sits on.
 */
package com.privodex.text;

import android.graphics.RectF;

public class TextCursorInfo {

	private static final String TAG = TextCursorInfo.class.getSimpleName();
	
	/**
	 * Updated with set, so the caller's RectF is copied, not kept.
	 */
	private RectF selectedRect = new RectF();

	private RectF cursorStartRect = new RectF();
	private RectF cursorStopRect = new RectF();
	private RectF cursorMiddleRect = new RectF();
	private CursorAreaIndex cursorIndex = CursorAreaIndex.LAST;

	private CursorPosition index;
	
	private int lineIndex = 0;
	private int childIndex = 0;
	/**
	 * -1 until a number is set.
	 */
	private int number = -1;
	private int totalStringCount = 0;
	
	public static enum CursorPosition {
		NONE, START, STOP,
	}
	
	public static enum CursorAreaIndex {
		FRONT, LAST,
	}
	
	/**
	 * Half the side of each 50 × 50 touch square.
	 */
	private final int CURSOR_TOUCH_BOUND = 25;
	
	/**
	 * START begins on FRONT and STOP on LAST; NONE keeps the LAST default.
	 */
	public TextCursorInfo(CursorPosition cursorIndex) {

		index = cursorIndex;
		resetCursorAreaIndex();

	}
	
	/**
	 * cursorIndex is not copied and stays LAST, even for a START handle.
	 */
	public TextCursorInfo(TextCursorInfo targetInfo) {
		
		index = targetInfo.getCursorIndex();
		
		setCursorBounds(targetInfo);
		
	}
	
	public CursorAreaIndex getCursorAreaIndex() {

		return cursorIndex;

	}
	
	/**
	 * Returns the internal instances, so a caller that changes them changes this object.
	 */
	public RectF getCursorBounds(boolean forceCenter) {

		if (forceCenter) {
			return cursorMiddleRect;
		} else {

			if (cursorIndex == CursorAreaIndex.FRONT) {
				return cursorStartRect;
			} else {
				return cursorStopRect;
			}

		}

	}
	
	public int getCursorChildIndex() {

		return childIndex;

	}

	/**
	 * Example: left 100, right 140. A START handle gives 115 - 75 = 40, a STOP handle gives 140 -
	 * 165 = -25, and forceCenter gives -(50 / 2) = -25.
	 */
	public float getCursorDistance(boolean forceCenter) {

		if (forceCenter) {

			return -(cursorMiddleRect.width() / 2f);

		} else {
			
			if (index == CursorPosition.START) {
				return (cursorStopRect.centerX() - cursorStartRect.centerX());
			} else {
				return (cursorMiddleRect.centerX() - cursorStopRect.centerX());
			}
			
		}

	}
	
	public CursorPosition getCursorIndex() {

		return index;

	}
	
	public int getCursorLineIndex() {

		return lineIndex;

	}
	
	/**
	 * START on FRONT and STOP on FRONT step back one character, so number 5 gives 4. A result
	 * below 0 is not returned; number itself is returned instead, so 0 stays 0.
	 */
	public int getCursorNumber() {

		if (index == CursorPosition.START && cursorIndex == CursorAreaIndex.LAST) {

			return number;

		} else if (index == CursorPosition.START) {

			if (number - 1 < 0) {
				return number;
			}

			return number - 1;

		} else if (index == CursorPosition.STOP && cursorIndex == CursorAreaIndex.FRONT) {

			if (number - 1 < 0) {
				return number;
			}

			return number - 1;

		} else {

			return number;

		}

	}
	
	public int getCursorRealNumber() {

		return number;

	}
	
	public RectF getSelectedItemBounds() {

		return selectedRect;

	}
	
	/**
	 * NONE leaves the side unchanged.
	 */
	public void resetCursorAreaIndex() {

		if (index == CursorPosition.START) {
			cursorIndex = CursorAreaIndex.FRONT;
		} else if (index == CursorPosition.STOP) {
			cursorIndex = CursorAreaIndex.LAST;
		}

	}
	
	public void setCursorAreaIndex(CursorAreaIndex cursorIndex) {

		this.cursorIndex = cursorIndex;

	}
	
	public void setCursorBounds(int number, RectF selectedRect) {

		this.number = number;

		setCursorBounds(selectedRect);

	}
	
	public void setCursorBounds(RectF selectedRect) {

		this.selectedRect.set(selectedRect);

		float x0 = selectedRect.left;
		float x1 = selectedRect.right;
		// Touch squares sit 25 below the item's bottom edge.
		float y = selectedRect.bottom + CURSOR_TOUCH_BOUND;

		// Example: left 100, right 140, bottom 60, so y is 85. START squares end at each edge
		// (50–100 and 90–140); STOP squares start there (100–150 and 140–190). Both span 60–110.
		if (this.index == CursorPosition.START) {

			cursorStartRect.set(x0 - CURSOR_TOUCH_BOUND * 2, y - CURSOR_TOUCH_BOUND, x0, y + CURSOR_TOUCH_BOUND);
			cursorStopRect.set(x1 - CURSOR_TOUCH_BOUND * 2, y - CURSOR_TOUCH_BOUND, x1, y + CURSOR_TOUCH_BOUND);

		} else {

			cursorStartRect.set(x0, y - CURSOR_TOUCH_BOUND, x0 + CURSOR_TOUCH_BOUND * 2, y + CURSOR_TOUCH_BOUND);
			cursorStopRect.set(x1, y - CURSOR_TOUCH_BOUND, x1 + CURSOR_TOUCH_BOUND * 2, y + CURSOR_TOUCH_BOUND);

		}

		// The middle square is centred on the right edge: 115–165.
		cursorMiddleRect.set(x1 - CURSOR_TOUCH_BOUND, y - CURSOR_TOUCH_BOUND, x1 + CURSOR_TOUCH_BOUND, y + CURSOR_TOUCH_BOUND);

	}
	
	/**
	 * The rectangles are rebuilt from this object's own position, not the source's, so a STOP copy
	 * of a START handle gets right-side squares. The side is not copied.
	 */
	public void setCursorBounds(TextCursorInfo cursorInfo) {

		this.number = cursorInfo.number;
		this.lineIndex = cursorInfo.lineIndex;
		this.childIndex = cursorInfo.childIndex;

		setCursorBounds(cursorInfo.selectedRect);
		
		this.totalStringCount = cursorInfo.totalStringCount;
		
	}
	
	public void setCursorLineIndex(int groupNumber, int childNumber) {

		this.lineIndex = groupNumber;
		this.childIndex = childNumber;

	}
	
	
	public void setCursorNumber(int number) {

		this.number = number;

	}
	
	public void setTotalStringCount(int total) {

		this.totalStringCount = total;

	}
	
}
