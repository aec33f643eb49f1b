/*
 * Quick layout for capture filters that keeps FilterItemQuickLayout's behaviour but reports
 * favourite category index 1, matching GLIOCaptureFilterItemQuickItemScrollView, and returns the
 * fully qualified name of GLIOCaptureFilterService from className.
 */
package com.pelratec.glio.capture.ui.theme;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.filter.FilterItemQuickLayout;

public class GLIOCaptureFilterItemQuickLayout extends FilterItemQuickLayout {

    public GLIOCaptureFilterItemQuickLayout(Context context) {
        super(context);
    }

    public GLIOCaptureFilterItemQuickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GLIOCaptureFilterItemQuickLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int favoriteCategoryIndex() {

        return 1;

    }

    @Override
    public String className() {

        // Given as plain text, so moving or renaming that class is not caught when compiling.
        return "com.pelratec.glio.capture.service.GLIOCaptureFilterService";

    }

}
