/*
 * Constraint-layout container that only forwards its three constructors to RefConstraintLayout and
 * adds no state or behaviour.
 */
package com.privodex.av.edit.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.privodex.ui.ref.RefConstraintLayout;

public class OverlayTopLayout extends RefConstraintLayout {

    public OverlayTopLayout(Context context) {
        super(context);
    }

    public OverlayTopLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayTopLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
