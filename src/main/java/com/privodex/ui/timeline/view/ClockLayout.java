/*
 * Shows a clip's current and total time on either side of a thin white vertical line. The
 * constructors build the line and two single-line white labels. setTime rounds both times and
 * formats them into mCurrentString and mTotalString, puts them on the labels, then calls
 * refreshLayout. refreshLayout centres the line and measures mCurrentString to right-align the
 * current time against the line's left edge, so setTime must run before it. The total time starts
 * just past the line's right edge.
 */
package com.privodex.ui.timeline.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.lang.time.Time;
import com.privodex.ui.ref.RefFrameLayout;

public class ClockLayout
        extends RefFrameLayout {

    protected View mLineView;
    protected TextView mCurrentTimeView;
    protected TextView mTotalTimeView;


    protected String mCurrentString;
    protected String mTotalString;


    public ClockLayout(@NonNull Context context) {
        super(context);
        init(null);
    }

    public ClockLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ClockLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {

        // refreshLayout later replaces these params with getLineViewWidth() and
        // getLineViewHeight(); there the width is a raw 1 and not a value from
        // GlobalResource.getPxInt.
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams
                ( GlobalResource.getPxInt(1f), GlobalResource.getPxInt(6f));
        mLineView = new View(getContext());
        mLineView.setId(View.generateViewId());
        mLineView.setLayoutParams(params);
        mLineView.setBackgroundColor(Color.WHITE);
        mLineView.setAlpha(0.65f);
        addView(mLineView);


        mCurrentTimeView = new TextView(getContext());
        mCurrentTimeView.setId(View.generateViewId());
        // These plain params are a placeholder: refreshLayout swaps in FrameLayout.LayoutParams so
        // that a leftMargin can position the label.
        mCurrentTimeView.setLayoutParams(new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mCurrentTimeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.5f);
        mCurrentTimeView.setTextColor(Color.WHITE);
        mCurrentTimeView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
        mCurrentTimeView.setSingleLine(true);
        mCurrentTimeView.setGravity(Gravity.CENTER_VERTICAL);
        addView(mCurrentTimeView);


        mTotalTimeView = new TextView(getContext());
        mTotalTimeView.setId(View.generateViewId());
        mTotalTimeView.setLayoutParams(new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTotalTimeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.5f);
        mTotalTimeView.setTextColor(Color.WHITE);
        mTotalTimeView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
        mTotalTimeView.setSingleLine(true);
        mTotalTimeView.setGravity(Gravity.CENTER_VERTICAL);
        // The total time is drawn a little fainter (alpha 0.7) than the current time, which stays
        // fully opaque.
        mTotalTimeView.setAlpha(0.7f);
        addView(mTotalTimeView);

    }

    /**
     * The geometry getters are protected so a subclass can override them; refreshLayout reads
     * every one of them on each call.
     */
    protected int getLineViewWidth() {
        return 1;
    }

    protected int getLineViewHeight() {
        return GlobalResource.getPxInt(6f);
    }

    protected int getTimeViewHorizontalMargin() {
        return GlobalResource.getPxInt(1.5f);
    }

    protected int getLineViewLeftMargin() {
        return GlobalResource.getPxInt(1f);
    }

    protected int getLineViewTopMargin() {
        return GlobalResource.getPxInt(1f);
    }

    public void refreshLayout() {

        int width;
        int height;

        // Explicit layout params take priority over the measured size. Their width and height are
        // used as-is, so they give pixel positions only when the params hold real sizes rather
        // than WRAP_CONTENT or MATCH_PARENT.
        if(getLayoutParams() != null) {
            width = getLayoutParams().width;
            height = getLayoutParams().height;
        }else {
            width = getMeasuredWidth();
            height = getMeasuredHeight();
        }

        // Centres the line and then shifts it by the extra margins. With width 100, line width 1
        // and a left margin of 1: (100 - 1) / 2 + 1 = 50, and lineRightMargin = 51.
        int lineLeftMargin = ((width - getLineViewWidth()) / 2 + getLineViewLeftMargin());
        int lineTopMargin = ((height - getLineViewHeight()) / 2 + getLineViewTopMargin());
        int lineRightMargin = (lineLeftMargin + getLineViewWidth());


        // 라인.
        FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams
                (getLineViewWidth(), getLineViewHeight());
        lineParams.leftMargin = lineLeftMargin;
        lineParams.topMargin = lineTopMargin;
        mLineView.setLayoutParams(lineParams);

        // The label is sized with WRAP_CONTENT, so its width is taken from the label's own paint
        // and text. This lets the label end exactly at the line.
        int currentTextWidth = (int) mCurrentTimeView.getPaint().measureText(mCurrentString);


        // 현재시간.
        FrameLayout.LayoutParams currentParams = new FrameLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Continuing the example, with a text width of 20 and a horizontal margin of 2: 50 - 20 -
        // 2 - 1 = 27. The label then spans about 27 to 47, ending just before the line.
        currentParams.leftMargin = lineLeftMargin - currentTextWidth
                - getTimeViewHorizontalMargin() - getLineViewWidth();
        mCurrentTimeView.setLayoutParams(currentParams);


        // 전체시간.
        FrameLayout.LayoutParams totalParams = new FrameLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With lineRightMargin 51 and a margin of 2, the total-time label starts at 53.
        totalParams.leftMargin = lineRightMargin
                + getTimeViewHorizontalMargin();
        mTotalTimeView.setLayoutParams(totalParams);


    }

    public void setTime(double currentTime, double totalTime) {

        // Math.round gives a long that widens back to double, so fractions are dropped half-up:
        // 12.5 becomes 13.0 and -0.4 becomes 0.0.
        currentTime = Math.round(currentTime);
        totalTime = Math.round(totalTime);

        Time cTime = new Time(currentTime);
        Time tTime = new Time(totalTime);

        // Only the current time gets this floor; a negative total time is still passed to
        // toTimeString unchanged.
        if (cTime.getSeconds() < 0.0) {
            mCurrentString = "00:00";
        } else {
            mCurrentString = cTime.toTimeString(Time.TimeStringType.TIME_FORMAT);
        }
        mTotalString = tTime.toTimeString(Time.TimeStringType.TIME_FORMAT);

        mCurrentTimeView.setText(mCurrentString);
        mTotalTimeView.setText(mTotalString);

        // Text width changes with the value, so the labels are placed again after every update.
        refreshLayout();
    }
}
