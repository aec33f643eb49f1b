/*
 * Abstract ViewGroup base that creates a RefStyle from itself, its context and its attributes in
 * each constructor; subclasses still supply onLayout.
 */
package com.privodex.ui.ref;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public abstract class RefViewGroup extends ViewGroup {

    protected RefStyle refStyle;

    public RefViewGroup(Context context) {
        super(context, null);
        initStyle(context, null);
    }

    public RefViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle(context, attrs);
    }

    public RefViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle(context, attrs);
    }

    public RefStyle getStyle() {
        return refStyle;
    }

    /**
     * Runs during construction, so a subclass override cannot yet rely on its own field
     * initializers.
     */
    protected void initStyle(Context context, AttributeSet attrs) {
        this.refStyle = new RefStyle(this, context, attrs);
    }

}
