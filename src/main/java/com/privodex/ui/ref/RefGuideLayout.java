/*
 * ViewGroup that stays permanently invisible and never positions its children: initStyle hides it
 * through the superclass, and the public setVisibility is overridden to ignore every call.
 */
package com.privodex.ui.ref;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class RefGuideLayout extends ViewGroup {

    protected RefStyle refStyle;

    public RefGuideLayout(Context context) {
        super(context, null);

        initStyle(context, null);
    }

    public RefGuideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initStyle(context, attrs);
    }

    public RefGuideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initStyle(context, attrs);
    }

    public RefStyle getStyle() {
        return refStyle;
    }

    protected void initStyle(Context context, AttributeSet attrs) {
        this.refStyle = new RefStyle(this, context, attrs);

        // super is needed because this class's own setVisibility does nothing; INVISIBLE, unlike
        // GONE, still keeps its measured space in the parent.
        super.setVisibility(INVISIBLE);
    }

    @Override
    public void setVisibility(int visibility) {

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
