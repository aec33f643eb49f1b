/*
 * AppCompat text view that creates a RefStyle from itself, its context and its attributes once the
 * superclass constructor finishes, and returns it from getStyle.
 */
package com.privodex.ui.ref;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class RefTextView extends AppCompatTextView {

    protected RefStyle refStyle;

    public RefTextView(Context context) {
        super(context, null);
        initStyle(context, null);
    }

    public RefTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle(context, attrs);
    }

    public RefTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle(context, attrs);
    }

    public RefStyle getStyle() {
        return refStyle;
    }

    /**
     * Called from all three constructors; an override runs before the overriding subclass's field
     * initializers.
     */
    protected void initStyle(Context context, AttributeSet attrs) {
        this.refStyle = new RefStyle(this, context, attrs);
    }

}
