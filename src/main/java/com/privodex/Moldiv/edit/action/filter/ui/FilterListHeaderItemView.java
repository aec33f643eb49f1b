/*
 * Header row view: a relative layout holding one centered, single-line, white text view whose text
 * size comes from GlobalResource.getPxInt(20). The adapter writes the theme name into the public
 * text field.
 */
package com.privodex.Moldiv.edit.action.filter.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.GlobalResource;

public class FilterListHeaderItemView extends RelativeLayout {
    private static final String TAG = "ListHeaderItem";

    public TextView text;

    public FilterListHeaderItemView(Context context) {
        super(context);

        text = new TextView(getContext());
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, GlobalResource.getPxInt(20));
        text.setTextColor(Color.WHITE);
        text.setSingleLine();
        text.setGravity(Gravity.CENTER);

        LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);

        text.setLayoutParams(params2);

        addView(text);

        setGravity(Gravity.CENTER);
        setClipToPadding(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Raises the height limit to the layout params height when the parent offers less, keeping
        // the parent's mode. For example, a 40px limit with a 49px params height is measured
        // against 49. MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative, so they never raise
        // the limit.
        if (maxHeight < getLayoutParams().height) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(getLayoutParams().height, MeasureSpec.getMode(heightMeasureSpec));
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
