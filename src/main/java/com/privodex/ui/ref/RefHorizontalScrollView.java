/*
 * Extends the app's own HorizontalScrollView and, once the superclass constructor returns,
 * attaches a RefStyle built from the view, context and XML attributes, returned by getStyle.
 */
package com.privodex.ui.ref;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.HorizontalScrollView;

public class RefHorizontalScrollView extends HorizontalScrollView {

    protected RefStyle refStyle;

    public RefHorizontalScrollView(Context context) {
        super(context, null);
        initStyle(context, null);
    }

    public RefHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle(context, attrs);
    }

    public RefHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle(context, attrs);
    }

    public RefStyle getStyle() {
        return refStyle;
    }

    /**
     * Runs inside every constructor; subclasses overriding it cannot rely on their own field
     * initializers yet.
     */
    protected void initStyle(Context context, AttributeSet attrs) {
        this.refStyle = new RefStyle(this, context, attrs);
    }
}
