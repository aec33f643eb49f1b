/*
 * Frame container with the same fixed-size measuring as QuickBaseLayout: when both
 * setMeasuredWidth and setMeasuredHeight have been given values other than -1, onMeasure measures
 * at exactly that size instead of the parent's specs.
 */
package com.privodex.ui.quick;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefFrameLayout;

public class QuickItemRelayLayout
        extends RefFrameLayout {

    protected int mMeasuredWidth = -1;
    protected int mMeasuredHeight = -1;

    // Initial methods

    public QuickItemRelayLayout(Context context) {
        super(context);
    }

    public QuickItemRelayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickItemRelayLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Override

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If either value is left at -1, normal measuring is used. The setters do not request
        // layout, so changes apply from the next measure pass.
        if (mMeasuredWidth != -1 && mMeasuredHeight != -1) {
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(mMeasuredWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mMeasuredHeight, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    // Getter & Setter

    public void setMeasuredHeight(int measuredHeight) {
        mMeasuredHeight = measuredHeight;
    }

    public void setMeasuredWidth(int measuredWidth) {
        mMeasuredWidth = measuredWidth;
    }

}
