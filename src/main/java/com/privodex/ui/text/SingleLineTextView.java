/*
 * Single-line text view that shrinks its font so the text fits the width it is offered. A hidden
 * TextView mirrors the text, typeface and requested size and is measured with no practical width
 * limit, which gives the natural width. onMeasure records the available width, and refreshAutoSize
 * scales the requested size by target width over natural width, clamps it, and applies it only
 * when it changes. With fit-params on, the layout params are widened to the natural width. Every
 * setter for text, size or typeface re-measures the mirror before refreshing.
 */
package com.privodex.ui.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privodex.GR;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.ref.RefTextView;

import java.util.Objects;

public class SingleLineTextView extends RefTextView {

    /**
     * AT_MOST bounds for measuring the mirror, large enough that it reports the text's natural
     * single-line size.
     */
    private static final int SINGLE_LINE_MAX_WIDTH = 10000;
    private static final int SINGLE_LINE_MAX_HEIGHT = 1000;

    protected TextView mMeasuringTextView;
    protected int mMeasuredWidth;
    private int mAvailableWidth;
    /**
     * Requested px size (Relaying), fitted size (Measuring) and the last pair actually applied
     * (Relayed, Measured); the applied pair lets refreshAutoSize skip repeated super.setTextSize
     * calls.
     */
    protected float mMeasuredTextPx;
    protected float mMeasuringTextPx;
    protected float mRelayingTextPx;
    protected float mRelayedTextPx;
    protected boolean mAutoResizeEnabled;
    protected boolean mFitParamsEnabled;

    public SingleLineTextView(Context context) {
        super(context, null);
    }

    public SingleLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleLineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void refreshAutoSize() {
        if (mAutoResizeEnabled) {
            if (mAvailableWidth > 0) {
                int measuredWidth = mAvailableWidth - GlobalResource.getPxInt(2.0f);
                if (mMeasuringTextView.getMeasuredWidth() > measuredWidth) {
                    // Scales the requested size by the width ratio and clamps it to [minimum,
                    // requested]; e.g. a target width of 200 and a natural width of 250 at 20px
                    // give 20 × 200 / 250 = 16px.
                    mMeasuringTextPx = mRelayingTextPx * ((float)measuredWidth / (float)mMeasuringTextView.getMeasuredWidth());
                    if (mMeasuringTextPx < defaultMinTextSize()) mMeasuringTextPx = defaultMinTextSize();
                    else if (mMeasuringTextPx > mRelayingTextPx) mMeasuringTextPx = mRelayingTextPx;
                } else {
                    mMeasuringTextPx = mRelayingTextPx;
                }
            } else {
                mMeasuringTextPx = mRelayingTextPx;
            }
        } else {
            mMeasuringTextPx = mRelayingTextPx;
        }

        if (mRelayedTextPx != mRelayingTextPx || mMeasuredTextPx != mMeasuringTextPx) {
            mRelayedTextPx = mRelayingTextPx;
            mMeasuredTextPx = mMeasuringTextPx;
            // Goes straight to TextView and skips this class's setTextSize override, so the mirror
            // stays at the requested size and later ratios are measured against it.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMeasuredTextPx);
        }
    }

    public float defaultMinTextSize() {
        return GR.dimen(R.dimen.ui_text_auto_resize_minimum_size);
    }

    public float getMeasureText() {
        return getMeasureText(GlobalResource.getPxInt(2.0f));
    }

    /**
     * Width of the mirror's text measured with its paint, plus leftRightSpace.
     */
    public float getMeasureText(float leftRightSpace) {
        if (mMeasuringTextView.getText() != null) {
            float measuredWidth = leftRightSpace;
            measuredWidth += mMeasuringTextView.getPaint().measureText(mMeasuringTextView.getText().toString());
            return measuredWidth;
        }
        return leftRightSpace;
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        // Calls TextView's setter directly because this class's own setSingleLine overrides do
        // nothing.
        super.setSingleLine(true);

        mRelayingTextPx = getTextSize();
        mRelayedTextPx = getTextSize();

        mMeasuringTextView = new TextView(getContext());
        mMeasuringTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mMeasuringTextView.setSingleLine(true);
        mMeasuringTextView.setText(getText());
        mMeasuringTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mRelayingTextPx);
        mMeasuringTextView.setTypeface(getTypeface());

        // When the style sets both flags, primary drives auto-resize and secondary drives
        // fit-params; otherwise only auto-resize is set, from refStyle.enabled.
        if (refStyle.primary.hasEnabled && refStyle.secondary.hasEnabled) {
            setAllEnabled(refStyle.primary.enabled, refStyle.secondary.enabled);
        } else {
            setAutoResizeEnabled(refStyle.enabled);
        }
    }

    public boolean isAutoResizeEnabled() {
        return mAutoResizeEnabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mMeasuredWidth = getMeasuredWidth();
        // An UNSPECIFIED width gives 0, which refreshAutoSize treats as having no limit, so the
        // requested size is kept.
        mAvailableWidth = View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED
                ? 0 : View.MeasureSpec.getSize(widthMeasureSpec);

        try {

            mMeasuringTextView.measure(View.MeasureSpec.makeMeasureSpec(SINGLE_LINE_MAX_WIDTH, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(SINGLE_LINE_MAX_HEIGHT, View.MeasureSpec.AT_MOST));

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // Widens the layout params to the larger of this view's measured width and the mirror's
        // natural width.
        if (mFitParamsEnabled) {
            if (mMeasuredWidth > mMeasuringTextView.getMeasuredWidth()) {
                getLayoutParams().width = mMeasuredWidth;
            } else {
                getLayoutParams().width = mMeasuringTextView.getMeasuredWidth();
            }
        }

        // Runs after super.onMeasure, so a new text size is applied in a later layout pass.
        refreshAutoSize();
    }

    public void setAllEnabled(boolean autoResizeEnabled, boolean fitParamsEnabled) {
        mAutoResizeEnabled = autoResizeEnabled;
        mFitParamsEnabled = fitParamsEnabled;
        refreshAutoSize();
    }

    protected void setAutoResizeEnabled(boolean enabled) {
        mAutoResizeEnabled = enabled;
        refreshAutoSize();
    }

    public void setFitParamsEnabled(boolean enabled) {
        mFitParamsEnabled = enabled;
        refreshAutoSize();
    }

    /**
     * Centers the line vertically in the view when enabled, else puts it at the top.
     */
    public void setVerticalCenterEnabled(boolean enabled) {
        setGravity((getGravity() & ~Gravity.VERTICAL_GRAVITY_MASK) | (enabled ? Gravity.CENTER_VERTICAL : Gravity.TOP));
    }

    @Override
    public void setSingleLine() {

    }

    @Override
    public void setSingleLine(boolean singleLine) {

    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);

        Objects.nonNull(mMeasuringTextView);

        // Null when setText arrives before initStyle has created the mirror.
        if (mMeasuringTextView != null) {
            mMeasuringTextView.setText(text, type);

            try {
                mMeasuringTextView.measure(View.MeasureSpec.makeMeasureSpec(SINGLE_LINE_MAX_WIDTH, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(SINGLE_LINE_MAX_HEIGHT, View.MeasureSpec.AT_MOST));

            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            refreshAutoSize();
        }
    }

    @Override
    public void setTextSize(int unit, float size) {

        // The requested size goes only to the mirror and mRelayingTextPx; this view's own size
        // changes only through refreshAutoSize. E.g. 14 sp with a scaled density of 2 gives 28px.
        mMeasuringTextView.setTextSize(unit, size);
        try {
            mMeasuringTextView.measure(View.MeasureSpec.makeMeasureSpec(SINGLE_LINE_MAX_WIDTH, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(SINGLE_LINE_MAX_HEIGHT, View.MeasureSpec.AT_MOST));

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        mRelayingTextPx = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());

        refreshAutoSize();
    }

    @Override
    public void setTypeface(Typeface typeface) {
        super.setTypeface(typeface);

        if (mMeasuringTextView != null) {
            mMeasuringTextView.setTypeface(typeface);
            Objects.nonNull(typeface);

            // A null typeface skips re-measuring and the refresh.
            if (typeface != null) {
                try {
                    mMeasuringTextView.measure(View.MeasureSpec.makeMeasureSpec(SINGLE_LINE_MAX_WIDTH, View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(SINGLE_LINE_MAX_HEIGHT, View.MeasureSpec.AT_MOST));

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                refreshAutoSize();
            }
        }
    }

    @Override
    public void setTypeface(Typeface typeface, int style) {

    }
}
