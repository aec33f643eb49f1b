/*
 * Shows a caller-supplied view group as the tap-here content in place of the base view's own look.
 * The constructor takes the group from detailOptions under "customView" and adds it as a child.
 * Measuring and layout then follow that child: it is measured within the parent's bounds, this
 * view takes its size, and it is laid out over the whole view.
 */
package com.privodex.ui.guide;

import android.content.Context;
import android.view.ViewGroup;

import java.util.HashMap;

public class GuideCustomTapHereView extends GuideTapHereView {

    private ViewGroup mCustomView;

    public GuideCustomTapHereView(Context context, HashMap<String, Object> detailOptions) {
        super(context, detailOptions);

        // A missing key, a null value or a value that is not a ViewGroup all leave mCustomView
        // null, so no child is added here and measuring falls back to the base class.
        if (detailOptions.containsKey("customView")
                && detailOptions.get("customView") != null
                && detailOptions.get("customView") instanceof ViewGroup) {
            mCustomView = (ViewGroup) detailOptions.get("customView");
        }

        if (mCustomView != null) {
            addView(mCustomView);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mCustomView != null) {
            // The child fills this view from the origin, matching the size taken from it in
            // onMeasure.
            mCustomView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mCustomView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // AT_MOST lets the child pick its own size up to the parent's limit; that size then
        // becomes this view's measured size.
        mCustomView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));

        setMeasuredDimension(mCustomView.getMeasuredWidth(), mCustomView.getMeasuredHeight());
    }
}
