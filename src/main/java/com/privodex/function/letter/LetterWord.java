/*
 * Groups LetterItem objects into a word and tracks where the word sits horizontally. The left edge
 * is set from outside. The width is computed lazily from the items' inner bounds and cached until
 * an item is added. The copy constructor and clone() build a new list holding each item's own
 * clone().
 */
package com.privodex.function.letter;

import java.util.ArrayList;
import java.util.List;

public class LetterWord implements Cloneable {

    List<LetterItem> mItems = new ArrayList<>();

    // view
    private boolean mWidthNeedsToRefresh;
    private float mLeft;
    private float mWidth;

    public LetterWord() {
        mWidthNeedsToRefresh = true;
    }

    /**
     * Copies the cached width and the stale flag as they are, so a copy taken while the width is
     * stale recomputes it on first use.
     */
    public LetterWord(LetterWord letterWord) {
        this();
        for (LetterItem letterItem : letterWord.mItems) {
            mItems.add(letterItem.clone());
        }
        this.mLeft = letterWord.mLeft;
        this.mWidth = letterWord.mWidth;
        this.mWidthNeedsToRefresh = letterWord.mWidthNeedsToRefresh;
    }

    private void refreshWidth() {
        if (mWidthNeedsToRefresh) {
            // Starts from sentinels of plus and minus 65536, so an empty word yields a width of
            // -65536 - 65536 = -131072 rather than zero.
            float minLeft = 256 * 256;
            float maxRight = -(256 * 256);
            for (LetterItem letterItem : mItems) {
                if (minLeft > letterItem.getLeftInside()) {
                    minLeft = letterItem.getLeftInside();
                }
                if (maxRight < letterItem.getRightInside()) {
                    maxRight = letterItem.getRightInside();
                }
            }
            mWidth = maxRight - minLeft;
            mWidthNeedsToRefresh = false;
        }
    }

    public void addItem(LetterItem letterItem) {
        mItems.add(letterItem);
        // Only addItem marks the width stale, so items changed through getItems() or getItem()
        // leave the cached width as it was until the next addItem.
        mWidthNeedsToRefresh = true;
    }

    @Override
    public LetterWord clone() {
        return new LetterWord(this);
    }

    public LetterItem getItem(int index) {
        return mItems.get(index);
    }

    public List<LetterItem> getItems() {
        return mItems;
    }

    public float getLeft() {
        return mLeft;
    }

    public float getRight() {
        return mLeft + getWidth();
    }

    public float getWidth() {
        refreshWidth();
        return mWidth;
    }

    public void setLeft(float left) {
        this.mLeft = left;
    }

    public int size() {
        return mItems.size();
    }

    @Override
    public String toString() {
        String description = "";

        for (LetterItem letterItem : mItems) {
            description += letterItem.toString();
        }

        return description;
    }

}
