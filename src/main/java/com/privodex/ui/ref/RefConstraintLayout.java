/*
 * ConstraintLayout that, after the superclass constructor finishes, creates a RefStyle from
 * itself, its context and its XML attributes, keeping it for getStyle.
 */
package com.privodex.ui.ref;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class RefConstraintLayout extends ConstraintLayout {
    protected RefStyle refStyle;

    public RefConstraintLayout(Context context) {
        super(context, null);
        initStyle(context, null);
    }

    public RefConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle(context, attrs);
    }

    public RefConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle(context, attrs);
    }

    public RefStyle getStyle() {
        return refStyle;
    }

    /**
     * Called from every constructor, with null attributes when the view is built from code; a
     * subclass override runs before that subclass's field initializers.
     */
    protected void initStyle(Context context, AttributeSet attrs) {
        this.refStyle = new RefStyle(this, context, attrs);
    }
}
