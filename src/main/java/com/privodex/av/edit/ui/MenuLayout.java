/*
 * Constraint-layout container with the three standard constructors. The single-argument one passes
 * a null attribute set, and the class adds no behaviour.
 */
package com.privodex.av.edit.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefConstraintLayout;

public class MenuLayout extends RefConstraintLayout {

    public MenuLayout(Context context) {
        super(context, null);
    }

    public MenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
