/*
 * Button that creates a RefStyle from itself, its context and its XML attributes in every
 * constructor, and returns it from getStyle.
 */
package com.privodex.ui.ref;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class RefButton extends AppCompatButton {

    protected RefStyle refStyle;

    public RefButton(Context context) {
        super(context, null);
        initStyle(context, null);
    }

    public RefButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle(context, attrs);
    }

    public RefButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle(context, attrs);
    }

    public RefStyle getStyle() {
        return refStyle;
    }

    /**
     * Runs inside the constructor, so an override in a subclass sees that subclass's fields before
     * their initializers have run.
     */
    protected void initStyle(Context context, AttributeSet attrs) {
        this.refStyle = new RefStyle(this, context, attrs);
    }

}
