/*
 * Subclass of the shared ContentLayout that adds no behaviour; the one-argument constructor passes
 * null attributes, so every constructor reaches a two- or three-argument superclass constructor.
 */
package com.privodex.av.edit.ui.commander;

import android.content.Context;
import android.util.AttributeSet;

public class ContentLayout extends com.privodex.av.edit.ui.ContentLayout {

    public ContentLayout(Context context) {
        super(context, null);
    }

    public ContentLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public ContentLayout(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }
}
