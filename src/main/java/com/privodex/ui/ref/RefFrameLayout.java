/*
 * FrameLayout whose three constructors each finish by creating a RefStyle from the view, its
 * context and its attributes, available through getStyle.
 */
package com.privodex.ui.ref;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RefFrameLayout extends FrameLayout {

    protected RefStyle refStyle;

    public RefFrameLayout(Context context) {
        super(context, null);
        initStyle(context, null);
    }

    public RefFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle(context, attrs);
    }

    public RefFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle(context, attrs);
    }

    public RefStyle getStyle() {
        return refStyle;
    }

    /**
     * Attributes are null for the code-only constructor; overrides run during construction, before
     * the subclass's own fields are initialised.
     */
    protected void initStyle(Context context, AttributeSet attrs) {
        this.refStyle = new RefStyle(this, context, attrs);
    }

}
