/*
 * Shows one drawable as the tap-here guide and sizes itself to that image within the parent's
 * limits. The drawable is named by the "resourceName" option, or "home_edit_new" by default.
 */
package com.privodex.guide;

import android.content.Context;
import android.widget.ImageView;

import com.privodex.global.GlobalResource;

import java.util.HashMap;

public class GuideImageTapHereView extends GuideTapHereView {

    // subviews.
    private ImageView imageView;


    // initial.
    public GuideImageTapHereView(Context context, HashMap<String, Object> options) {
        super(context, options);
    }


    @Override
    protected void initSubviews() {
        imageView = new ImageView(getContext());
        imageView.setImageDrawable(GlobalResource.getDrawable(getResourceName()));

        addView(imageView);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        imageView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The image is measured with the parent sizes as upper bounds, and this view adopts the
        // result. As a result, onLayout's fill of the measured box matches the image exactly.
        imageView.measure(
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));

        setMeasuredDimension(imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
    }


    // getters.
    private String getResourceName() {
        String resourceName = "home_edit_new";

        // The option value is cast to String, so a value of any other type throws
        // ClassCastException.
        if (detailOptions.containsKey("resourceName")) resourceName = (String) detailOptions.get("resourceName");

        return resourceName;
    }

}
