/*
 * Shows the current and total playback times side by side, split by a small divider image, as a
 * row centred at the top of the video texture. setTime formats both times and stores the strings.
 * refreshViews then measures the text and positions the three children inside a FrameLayout.
 * refreshLayout pins the row below the texture's top edge and calls refreshViews, which does
 * nothing until setTime has supplied both strings.
 */
package com.privodex.av.edit.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.gl.GLLayout;
import com.privodex.lang.time.Time;
import com.privodex.ui.ref.RefFrameLayout;

public class PlayTimeLayout extends RefFrameLayout {

    protected ImageView mLineView;

    protected TextView mTotalTimeView;

    protected TextView mCurrentTimeView;

    protected String mCurrentString;

    protected String mTotalString;

    /**
     * Width the row was last given by refreshViews, exposed through getLayoutMeasuredWidth; stays
     * 0 until both time strings exist.
     */
    protected int measuredWidth;

    public PlayTimeLayout(Context context) {
        super(context);
        init();
    }

    public PlayTimeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayTimeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        measuredWidth = 0;

        // Line

        LayoutParams lineLayoutParams = new LayoutParams(getLineViewWidth(), getLineViewHeight());
        // The children are added in this order: divider, current time, then total time. The
        // current time keeps no margin, so it sits at the left edge.
        lineLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        mLineView = new ImageView(getContext());
        mLineView.setId(View.generateViewId());
        mLineView.setLayoutParams(lineLayoutParams);
        mLineView.setImageDrawable(GlobalResource.getDrawable("preview_time"));
        addView(mLineView);

        // Current Time

        int shadowColor = Color.argb(63,0,0,0);

        LayoutParams currentTimeLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        mCurrentTimeView = new TextView(getContext());
        mCurrentTimeView.setId(View.generateViewId());
        mCurrentTimeView.setLayoutParams(currentTimeLayoutParams);
        mCurrentTimeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        mCurrentTimeView.setTextColor(Color.WHITE);
        mCurrentTimeView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
        mCurrentTimeView.setSingleLine(true);
        mCurrentTimeView.setIncludeFontPadding(false);
        // A black shadow with alpha 63 and radius 3 keeps white text readable over bright video.
        mCurrentTimeView.setShadowLayer(3, 0, 0, shadowColor);
        addView(mCurrentTimeView);

        LayoutParams totalTimeLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        mTotalTimeView = new TextView(getContext());
        mTotalTimeView.setId(View.generateViewId());
        mTotalTimeView.setLayoutParams(totalTimeLayoutParams);
        mTotalTimeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        mTotalTimeView.setTextColor(Color.WHITE);
        mTotalTimeView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
        mTotalTimeView.setSingleLine(true);
        mTotalTimeView.setIncludeFontPadding(false);
        mTotalTimeView.setShadowLayer(3, 0, 0, shadowColor);
        addView(mTotalTimeView);

        // Lets children, including the text shadows, draw past the row's own bounds.
        setClipChildren(false);

    }

    protected int getTopMargin() {
        return GlobalResource.getPxInt(8);
    }

    protected int getLineViewWidth() {
        return GlobalResource.getPxInt(4);
    }

    protected int getLineViewHeight() {
        return GlobalResource.getPxInt(14);
    }

    protected int getLineViewHorizontalMargin() {
        return GlobalResource.getPxInt(5);
    }

    protected int getLayoutMeasuredWidth() {
        return measuredWidth;
    }

    public void refreshLayout(GLLayout glLayout) {

        int topMargin = glLayout.getTextureViewRect().top() + getTopMargin();

        // PLAY TIME SIZE

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) getLayoutParams();
        layoutParams.topMargin = topMargin;

        layoutParams.topToTop = glLayout.getId();
        // With both start and end tied to the GLLayout, ConstraintLayout's default bias centres
        // the row horizontally over it.
        layoutParams.startToStart = glLayout.getId();
        layoutParams.endToEnd = glLayout.getId();

        setLayoutParams(layoutParams);

        refreshViews();

    }

    public void refreshViews() {

        if (mCurrentString != null && mTotalString != null) {

            // Widths come from the text paint and are truncated to int. The row width is the sum
            // of both text widths, the divider width and a margin on each side of the divider.
            int currentTextureWidth = (int) mCurrentTimeView.getPaint().measureText(mCurrentString);
            int totalTextureWidth = (int) mTotalTimeView.getPaint().measureText(mTotalString);

            int width = currentTextureWidth + getLineViewWidth() + totalTextureWidth + (getLineViewHorizontalMargin() * 2);

            // Example: texts of 40 px each, a 4 px divider and 5 px margins give a width of 94;
            // the divider starts at (94 - 4) / 2 = 45, and the total time starts at 94 - 40 = 54.
            int middleSpace = (width - getLineViewWidth()) / 2;

            // Line

            LayoutParams lineLayoutParams = (LayoutParams) mLineView.getLayoutParams();
            lineLayoutParams.leftMargin = middleSpace;
            mLineView.setLayoutParams(lineLayoutParams);

            // Time

            LayoutParams currentLayoutParams = (LayoutParams) mCurrentTimeView.getLayoutParams();
            mCurrentTimeView.setLayoutParams(currentLayoutParams);

            LayoutParams totalLayoutParams = (LayoutParams) mTotalTimeView.getLayoutParams();
            totalLayoutParams.leftMargin = width - totalTextureWidth;
            mTotalTimeView.setLayoutParams(totalLayoutParams);

            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.width = width;
            setLayoutParams(layoutParams);

            measuredWidth = width;

        }

    }

    /**
     * Updates the text and relayouts at once, so the row width follows changing string lengths.
     */
    public void setTime(Time currentTime, Time totalTime) {

        mCurrentString = currentTime.toTimeString(Time.TimeStringType.TIME_FORMAT);
        mTotalString = totalTime.toTimeString(Time.TimeStringType.TIME_FORMAT);

        mCurrentTimeView.setText(mCurrentString);
        mTotalTimeView.setText(mTotalString);

        refreshViews();

    }

    /**
     * Convenience overload that wraps plain seconds in Time values.
     */
    public void setTime(double currentTimeSeconds, double totalTimeSeconds) {
        setTime(new Time(currentTimeSeconds), new Time(totalTimeSeconds));
    }

}
