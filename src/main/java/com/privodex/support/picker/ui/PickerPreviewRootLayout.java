/*
 * Root of the preview screen. After inflation it walks its children and keeps the title layout and
 * the ViewPager it finds, and callers reach them through the getters.
 */
package com.privodex.support.picker.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

public class PickerPreviewRootLayout extends RefConstraintLayout {

    private static final String TAG = "PickerPreviewRootLayout";

    protected PickerTitleLayout mTitleLayout;
    protected ViewPager mViewPager;

    public PickerTitleLayout getTitleLayout() {
        return mTitleLayout;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    // CONSTRUCTOR

    public PickerPreviewRootLayout(Context context) {
        super(context, null);
    }

    public PickerPreviewRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickerPreviewRootLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // LIFE CYCLE

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Assign sub views
        UIUtil.enumerateChild(this, (view, index) -> {

            // Both checks run for every child, and a later match overwrites an earlier one. If no
            // child matches, the getter returns null.
            if (view instanceof PickerTitleLayout) mTitleLayout = (PickerTitleLayout) view;
            if (view instanceof ViewPager) mViewPager = (ViewPager) view;

        });

    }
}
