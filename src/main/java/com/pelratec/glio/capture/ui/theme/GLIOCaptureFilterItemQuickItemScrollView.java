/*
 * Quick-item scroll view for capture filters that keeps all behaviour of
 * FilterItemQuickItemScrollView except that it reports 1 as the favourite category index; its
 * three constructors only pass their arguments up.
 */
package com.pelratec.glio.capture.ui.theme;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.filter.FilterItemQuickItemScrollView;

public class GLIOCaptureFilterItemQuickItemScrollView extends FilterItemQuickItemScrollView {

    public GLIOCaptureFilterItemQuickItemScrollView(Context context) {

        super(context);

    }

    public GLIOCaptureFilterItemQuickItemScrollView(Context context, AttributeSet attrs) {

        super(context, attrs);

    }

    public GLIOCaptureFilterItemQuickItemScrollView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

    }

    @Override
    public int getFavoriteCategoryIndex() {

        return 1;

    }

}
