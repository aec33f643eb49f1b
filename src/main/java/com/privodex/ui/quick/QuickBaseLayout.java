/*
 * Base cell view for the quick widgets: it records which category and row index it stands for, and
 * it can be pinned to a fixed pixel size. Once both setMeasuredWidth and setMeasuredHeight have
 * been given values other than -1, onMeasure ignores the parent's specs and measures at exactly
 * that size; otherwise it measures normally.
 */
package com.privodex.ui.quick;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefConstraintLayout;

public class QuickBaseLayout <C>
        extends RefConstraintLayout {

    /**
     * Category this cell shows; subclasses may react when it changes.
     */
    protected C mCategory;
    /**
     * Row position assigned by the owner; click handling reads it back to find the adapter row.
     */
    protected int mIndex;

    /**
     * -1 means unset; the fixed size applies only when both this and mMeasuredHeight differ from
     * -1.
     */
    protected int mMeasuredWidth = -1;
    protected int mMeasuredHeight = -1;

    // Initial methods

    public QuickBaseLayout(Context context) {
        super(context, null);
    }

    public QuickBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickBaseLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Getter & Setter

    public C getCategory() {
        return mCategory;
    }

    public int getIndex() {
        return mIndex;
    }

    // Override

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The setters do not request layout, so a new size takes effect on the next measure pass.
        // Example: width 120 and height 48 turn any incoming specs into EXACTLY 120 by EXACTLY 48.
        if (mMeasuredWidth != -1 && mMeasuredHeight != -1) {
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(mMeasuredWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mMeasuredHeight, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    // Getter & Setter

    public void setCategory(C category) {
        mCategory = category;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public void setMeasuredHeight(int measuredHeight) {
        mMeasuredHeight = measuredHeight;
    }

    public void setMeasuredWidth(int measuredWidth) {
        mMeasuredWidth = measuredWidth;
    }
}
