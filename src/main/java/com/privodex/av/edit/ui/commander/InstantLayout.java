/*
 * An empty RefConstraintLayout container: its constructors only forward to the superclass, and its
 * inflation hook adds nothing to the superclass behaviour, leaving all content to its layout
 * children.
 */
package com.privodex.av.edit.ui.commander;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefConstraintLayout;

public class InstantLayout extends RefConstraintLayout {

    public InstantLayout(Context context) {
        super(context, null);
    }

    public InstantLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public InstantLayout(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
