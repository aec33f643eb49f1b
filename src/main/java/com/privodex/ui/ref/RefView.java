/*
 * Plain View that builds a RefStyle from itself, its context and its XML attributes in every
 * constructor and hands it out via getStyle.
 */
package com.privodex.ui.ref;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RefView extends View {

    protected RefStyle refStyle;

    public RefView(Context context) {
        super(context, null);
        initStyle(context, null);
    }

    public RefView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle(context, attrs);
    }

    public RefView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle(context, attrs);
    }

    public RefStyle getStyle() {
        return refStyle;
    }

    /**
     * Gets null attributes from the context-only constructor and runs before any subclass fields
     * are set.
     */
    protected void initStyle(Context context, AttributeSet attrs) {
        this.refStyle = new RefStyle(this, context, attrs);
    }
}
