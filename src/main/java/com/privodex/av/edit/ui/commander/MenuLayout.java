/*
 * Subclass of the shared MenuLayout with no added behaviour; the one-argument constructor forwards
 * null attributes to the two-argument superclass constructor.
 */
package com.privodex.av.edit.ui.commander;

import android.content.Context;
import android.util.AttributeSet;

public class MenuLayout extends com.privodex.av.edit.ui.MenuLayout {

    public MenuLayout(Context context) {
        super(context, null);
    }

    public MenuLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public MenuLayout(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }
}
