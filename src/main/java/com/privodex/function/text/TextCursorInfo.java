package com.privodex.function.text;

import android.graphics.RectF;

/**
 * Describes one selection cursor handle, START or STOP, on a text item: its character number, line
 * and child indices, the selected bounds, and touch rectangles derived from those bounds for the
 * start, stop and middle handles. CursorAreaIndex records whether the cursor sits on the FRONT or
 * LAST side of the selected item, and getCursorNumber uses it to shift the stored number.
 */
public class TextCursorInfo {

    public enum CursorAreaIndex {
        FRONT,
        LAST
    }

    public enum CursorPosition {
        NONE,
        START,
        STOP
    }

    private static final String TAG = "TextCursorInfo";
    /**
     * Half the height of each touch rectangle in the units of the bounds; the side handles are
     * twice this wide.
     */
    private final int CURSOR_TOUCH_BOUND = 25;

    private RectF selectedRect = new RectF();
    private RectF cursorStartRect = new RectF();
    private RectF cursorStopRect = new RectF();
    private RectF cursorMiddleRect = new RectF();

    private int lineIndex = 0;
    private int childIndex = 0;
    private int number = -1;
    private int totalStringCount = 0;

    private CursorPosition index;
    private CursorAreaIndex cursorIndex = CursorAreaIndex.LAST;

    public TextCursorInfo(CursorPosition cursorIndex) {
        index = cursorIndex;
        // START begins on the FRONT side and STOP on the LAST side; NONE keeps the default LAST.
        resetCursorAreaIndex();
    }

    public TextCursorInfo(TextCursorInfo cursorInfo) {
        index = cursorInfo.getCursorIndex();
        // The area index is not copied, so the copy starts at LAST whatever the source used.
        setCursorBounds(cursorInfo);
    }

    public CursorAreaIndex getCursorAreaIndex() {
        return cursorIndex;
    }

    public RectF getCursorBounds(boolean isMiddle) {

        if (isMiddle)
            return cursorMiddleRect;

        if (cursorIndex == CursorAreaIndex.FRONT) {
            return cursorStartRect;
        } else {
            return cursorStopRect;
        }
    }

    public int getCursorChildIndex() {
        return childIndex;
    }

    /**
     * The middle rectangle is 50 wide, so its distance is -25; for STOP the stop rectangle starts
     * at the right edge and the middle one is centred on it, so the result is also -25, while for
     * START it is the distance between the two left-side handles, right minus left.
     */
    public float getCursorDistance(boolean isMiddle) {
        if (isMiddle) {
            return -(cursorMiddleRect.width() / 2f);
        }

        if (index == CursorPosition.START) {
            return cursorStopRect.centerX() - cursorStartRect.centerX();
        } else {
            return cursorMiddleRect.centerX() - cursorStopRect.centerX();
        }
    }

    public CursorPosition getCursorIndex() {
        return index;
    }

    public int getCursorLineIndex() {
        return lineIndex;
    }

    public int getCursorNumber() {

        // With number 5, START on LAST returns 5, START on FRONT returns 4, STOP on FRONT returns
        // 4 and STOP on LAST returns 5; a number of 0 or -1 is returned unchanged rather than
        // lowered.
        if (index == CursorPosition.START && cursorIndex == CursorAreaIndex.LAST) {
            return number;
        } else if (index == CursorPosition.START) {
            return number - 1 < 0 ? number : number - 1;
        } else if (index == CursorPosition.STOP && cursorIndex == CursorAreaIndex.FRONT) {
            return number - 1 < 0 ? number : number - 1;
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

    public void resetCursorAreaIndex() {

        if (index == CursorPosition.START) {
            cursorIndex = CursorAreaIndex.FRONT;
        } else if (index == CursorPosition.STOP) {
            cursorIndex = CursorAreaIndex.LAST;
        }

    }

    public void setCursorAreaIndex(CursorAreaIndex fOrL) {
        this.cursorIndex = fOrL;
    }

    public void setCursorBounds(int number, RectF bounds) {
        this.number = number;
        setCursorBounds(bounds);
    }

    public void setCursorBounds(RectF bounds) {

        selectedRect.set(bounds);

        float l = bounds.left;
        float r = bounds.right;
        // All handle rectangles span from the item's bottom to 50 below it; for l = 100, r = 200,
        // bottom = 300, b is 325.
        float b = bounds.bottom + CURSOR_TOUCH_BOUND;

        // START handles end at each edge (start 50..100, stop 150..200); other handles begin at
        // each edge (start 100..150, stop 200..250).
        if (index == CursorPosition.START) {

            cursorStartRect.set(l - (CURSOR_TOUCH_BOUND * 2), b - CURSOR_TOUCH_BOUND, l, b + CURSOR_TOUCH_BOUND);
            cursorStopRect.set(r - (CURSOR_TOUCH_BOUND * 2), b - CURSOR_TOUCH_BOUND, r, b + CURSOR_TOUCH_BOUND);

        } else {

            cursorStartRect.set(l, b - CURSOR_TOUCH_BOUND, l + (CURSOR_TOUCH_BOUND * 2), b + CURSOR_TOUCH_BOUND);
            cursorStopRect.set(r, b - CURSOR_TOUCH_BOUND, r + (CURSOR_TOUCH_BOUND * 2), b + CURSOR_TOUCH_BOUND);

        }

        // The middle handle is centred on the right edge, 175..225 in that example.
        cursorMiddleRect.set(r - CURSOR_TOUCH_BOUND, b - CURSOR_TOUCH_BOUND, r + CURSOR_TOUCH_BOUND, b + CURSOR_TOUCH_BOUND);

    }

    public void setCursorBounds(TextCursorInfo cursorInfo) {
        number = cursorInfo.number;
        lineIndex = cursorInfo.lineIndex;
        childIndex = cursorInfo.childIndex;

        // Rebuilds the handles with this object's own START or STOP index, not the source's, so
        // the same bounds can give different handle rectangles.
        setCursorBounds(cursorInfo.selectedRect);
        totalStringCount = cursorInfo.totalStringCount;
    }

    public void setCursorLineIndex(int lineIndex, int childIndex) {
        this.lineIndex = lineIndex;
        this.childIndex = childIndex;
    }

    public void setCursorNumber(int number) {
        this.number = number;
    }

    public void setTotalStringCount(int count) {
        totalStringCount = count;
    }

}
