/*
 * Shows a caller-supplied ViewGroup, passed under the "customView" option, as the tap-here guide,
 * and sizes itself to that view.
 */
package com.privodex.guide;

import android.content.Context;
import android.view.ViewGroup;

import java.util.HashMap;

public class GuideCustomTapHereView extends GuideTapHereView {

    // variables.
    private ViewGroup mCustomView;


    // initial.
    public GuideCustomTapHereView(Context context, HashMap<String, Object> options) {
        super(context, options);

        // custom view.
        if (options.containsKey("customView") && options.get("customView") != null) {
            final Object instance = options.get("customView");
            // A value that is not a ViewGroup is ignored, which leaves mCustomView null and adds
            // no child.
            if (instance instanceof ViewGroup) {
                mCustomView = (ViewGroup) options.get("customView");
            }
        }

        if (mCustomView != null) addView(mCustomView);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        mCustomView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The custom view receives the parent's sizes as upper bounds. This view then takes
        // exactly the size the custom view chose, and onLayout stretches the custom view over that
        // same box.
        mCustomView.measure(
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));

        setMeasuredDimension(mCustomView.getMeasuredWidth(), mCustomView.getMeasuredHeight());
    }

}
