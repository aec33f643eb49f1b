/*
 * Shows one drawable, chosen by name from detailOptions with a fallback of "home_edit_new", as a
 * tap-here view. initSubviews creates the image. onMeasure lets the image size itself within the
 * parent's limits and takes that size, and onLayout stretches the image over the result.
 */
package com.privodex.ui.guide;

import android.content.Context;
import android.widget.ImageView;

import com.privodex.GlobalResource;

import java.util.HashMap;

public class GuideImageTapHereView extends GuideTapHereView {

    private ImageView imageView;

    public GuideImageTapHereView(Context context, HashMap<String, Object> detailOptions) {
        super(context, detailOptions);
    }

    private String getResourceName() {
        if (detailOptions.containsKey("resourceName")) { return (String) detailOptions.get("resourceName"); }
        return "home_edit_new";
    }

    @Override
    protected void initSubviews() {
        imageView = new ImageView(getContext());
        imageView.setImageDrawable(GlobalResource.getDrawable(getResourceName()));

        addView(imageView);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The image covers this view exactly, since this view's size was taken from the image in
        // onMeasure.
        imageView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // AT_MOST bounds the image by the parent's space while letting its drawable set a smaller
        // size.
        imageView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));

        setMeasuredDimension(imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
    }
}
