/*
 * A view container built on RefFillLayout with no behaviour of its own; each constructor forwards
 * to the matching superclass constructor.
 */
package com.privodex.app;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefFillLayout;

public class AppFragmentContainer extends RefFillLayout {

    public AppFragmentContainer(Context context) {
        super(context, null);
    }

    public AppFragmentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppFragmentContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
