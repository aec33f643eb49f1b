/*
 * Hosts the text labels drawn over the trimmer: three fixed labels for trim mode, four fixed
 * labels for cut mode, and any number of split labels added at runtime. The fixed labels are
 * created once in init in enum declaration order, so each label and each stored position is looked
 * up by enum ordinal. setTrimDuration and setCutDuration store texts and positions and then
 * re-place the labels, while changeDurationType only chooses which group is visible. Split labels
 * keep their time in seconds through the ruler, so setRuler must be called before any split label
 * is added or refreshed.
 */
package com.privodex.ui.timeline.trimmer.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.lang.time.Time;
import com.privodex.ui.ref.RefFrameLayout;
import com.privodex.ui.timeline.model.TimelineRuler;
import com.privodex.ui.timeline.trimmer.view.TrimCutTrimmerEdgeView;

import java.util.ArrayList;
import java.util.List;

public class TrimCutDurationLayout extends RefFrameLayout {

    private List<TextView> mTrimDurationList;
    /**
     * Handle positions as fractions of the measured width, indexed by TrimPosition ordinal; empty
     * until setTrimDuration runs, which makes refreshTrimDuration return early.
     */
    private List<Float> mTrimPositionList;

    private List<TextView> mCutDurationList;
    private List<Float> mCutPositionList;

    private List<TextView> mSplitDurationList;
    /**
     * Offset from the most recent addSplitDurationView call; refreshSplitDuration applies this one
     * value to every split label.
     */
    private float mEdgeWidth;
    /**
     * Parallel to mSplitDurationList: entry i is the time of label i, so both lists are added to
     * and cleared together.
     */
    private List<Time> mSplitTimeList;

    /**
     * Used without a null check by the split methods, so it has to be set before them.
     */
    private TimelineRuler mRuler;

    /**
     * Null until changeDurationType is first called; while null, setHandleEnable does nothing.
     */
    private Type mType;

    /* INIT ================================================================================ */

    public enum Type{
        TRIM,
        CUT,
        SPLIT
    }

    /**
     * Declaration order matters: labels are added in values() order and setTrimDuration stores
     * positions LEFT, CENTER, RIGHT, and both are read back by ordinal.
     */
    public enum TrimPosition {
        LEFT,
        CENTER,
        RIGHT
    }

    /**
     * Must match the order of the four add calls in setCutDuration, since labels and positions are
     * read back by ordinal.
     */
    public enum CutPosition {
        LEFT,
        RIGHT,
        LEFT_DURATION,
        RIGHT_DURATION
    }

    public TrimCutDurationLayout(Context context) {
        super(context);

        init();
    }

    public TrimCutDurationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TrimCutDurationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor. Only top padding is set, pushing every label down; trim labels
     * are added as children before cut labels.
     */
    protected void init() {
        setPadding(0, getLayoutPaddingTop(), 0, 0);

        mTrimDurationList = new ArrayList<>();
        mCutDurationList = new ArrayList<>();
        mSplitDurationList = new ArrayList<>();

        mTrimPositionList = new ArrayList<>();
        mCutPositionList = new ArrayList<>();
        mSplitTimeList = new ArrayList<>();

        initTrimDurationList();
        initCutDurationList();
    }

    protected void initTrimDurationList() {
        for (TrimPosition position : TrimPosition.values()) {

            TextView textView = getTextView();
            textView.setTag(position.toString());

            // These two calls fix the trim labels' font and size after getTextView applied the
            // overridable getters, so overriding getTextTypeface or getTextSize does not change
            // trim labels.
            textView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);

            addView(textView);
            mTrimDurationList.add(textView);
        }
    }

    protected void initCutDurationList() {
        for (CutPosition position : CutPosition.values()) {

            TextView textView = getTextView();
            textView.setTag(position.toString());

            addView(textView);
            mCutDurationList.add(textView);
        }
    }

    /**
     * Builds one single-line, wrap-content label styled by the overridable getters; adding it to
     * this layout is left to the caller.
     */
    public TextView getTextView() {
        TextView textView = new TextView(getContext());

        //set style
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize());
        textView.setTextColor(getTextColor());
        textView.setTypeface(getTextTypeface());
        textView.setSingleLine(true);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        textView.setLayoutParams(params);
        return textView;
    }

    protected int getLayoutPaddingTop() {
        return GlobalResource.getPxInt(3.0f);
    }

    protected int getTextSize() {
        return 9;
    }

    protected Typeface getTextTypeface() {
        return GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300);
    }

    protected int getTextColor() {
        return Color.WHITE;
    }

    public TextView getTrimDurationTextView(TrimPosition position) {
        // Indexing by ordinal is valid because initTrimDurationList fills the list in
        // TrimPosition.values() order.
        if (mTrimDurationList != null && !mTrimDurationList.isEmpty())
            return mTrimDurationList.get(position.ordinal());
        else
            return null;
    }

    public TextView getCutDurationTextView(CutPosition position) {
        if (mCutDurationList!= null && !mCutDurationList.isEmpty())
            return mCutDurationList.get(position.ordinal());
        else
            return null;
    }

    /**
     * Centers a split label on pixel x shifted right by edgeWidth: for x = 100, edgeWidth = 12 and
     * text 30 px wide, it starts at 12 + 100 - 15 = 97.
     */
    public void addSplitDurationView(String text, float x, float edgeWidth) {
        mEdgeWidth = edgeWidth;

        TextView textView = getTextView();
        textView.setText(text);

        addView(textView);
        // New labels start VISIBLE whatever mType is; they follow the mode only after the next
        // changeDurationType call.
        mSplitDurationList.add(textView);

        textView.setX(mEdgeWidth + x - (textView.getPaint().measureText(text)*0.5f));
        textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The time comes from x without the edge offset; refreshSplitDuration adds mEdgeWidth back
        // after converting the time to a point.
        double s = mRuler.getSecondFromPoint(x);
        mSplitTimeList.add(new Time(s));
    }

    /* REFRESH ================================================================================ */

    public void changeDurationType(Type type) {
        // Only visibility changes: TRIM shows just CENTER, CUT shows just the two duration labels,
        // SPLIT shows every split label. The rest become INVISIBLE, keeping their layout space;
        // side labels come back through setHandleEnable.
        mType = type;

        TextView textView;

        //TRIM OR CUT
        for (TrimPosition position : TrimPosition.values()) {
            textView = getTrimDurationTextView(position);

            if (mType == Type.TRIM) {
                if (position == TrimPosition.CENTER) {
                    textView.setVisibility(View.VISIBLE);
                } else
                    textView.setVisibility(View.INVISIBLE);
            } else
                textView.setVisibility(View.INVISIBLE);
        }

        for (CutPosition position : CutPosition.values()) {
            textView = getCutDurationTextView(position);

            if (mType == Type.CUT) {
                if (position == CutPosition.LEFT_DURATION || position == CutPosition.RIGHT_DURATION) {
                    textView.setVisibility(View.VISIBLE);
                } else
                    textView.setVisibility(View.INVISIBLE);
            } else
                textView.setVisibility(View.INVISIBLE);
        }

        //SPLIT
        TextView textView2;

        for (int i=0; i<mSplitDurationList.size(); i++)
        {
            textView2 = mSplitDurationList.get(i);
            if (mType == Type.SPLIT)
                textView2.setVisibility(View.VISIBLE);
            else
                textView2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each handle center is fraction times measured width plus the default handle width, and each
     * label is centered on it: width 1000, fraction 0.2, handle 20 and text 40 px give a start of
     * 200 + 20 - 20 = 200. Before the first measure pass the width is 0, so all labels sit at the
     * handle width.
     */
    public void refreshTrimDuration() {
        //get textview
        TextView leftTextView = getTrimDurationTextView(TrimPosition.LEFT);
        TextView rightTextView = getTrimDurationTextView(TrimPosition.RIGHT);
        TextView durationTextView = getTrimDurationTextView(TrimPosition.CENTER);

        // Before setTrimDuration has stored positions the labels keep their previous X.
        if (mTrimPositionList == null || mTrimPositionList.isEmpty())
            return;

        //Get text width
        float leftTextWidth, rightTextWidth, durationTextWidth;

        leftTextWidth = leftTextView.getPaint().measureText((String) leftTextView.getText());
        durationTextWidth = durationTextView.getPaint().measureText((String) durationTextView.getText());
        rightTextWidth = rightTextView.getPaint().measureText((String) rightTextView.getText());

        //Get handle position
        float lspx = mTrimPositionList.get(TrimPosition.LEFT.ordinal()) * getMeasuredWidth();
        float rspx = mTrimPositionList.get(TrimPosition.RIGHT.ordinal()) * getMeasuredWidth();
        float dspx = mTrimPositionList.get(TrimPosition.CENTER.ordinal()) * getMeasuredWidth();

        //Set global position
        lspx = lspx + TrimCutTrimmerEdgeView.defaultHandleWidth();
        rspx = rspx + TrimCutTrimmerEdgeView.defaultHandleWidth();
        dspx = dspx + TrimCutTrimmerEdgeView.defaultHandleWidth();

        //center texts on handles and keep them inside the layout without overlapping
        float leftTextviewStartX, rightTextviewStartX, durationTextviewStartX;

        leftTextviewStartX = lspx - leftTextWidth/2;
        rightTextviewStartX = rspx - rightTextWidth/2;
        durationTextviewStartX = dspx - durationTextWidth/2;

        // Clamps run in order: side labels kept inside the edges, the duration label kept between
        // them, then side labels pushed outward to touch the duration label, so avoiding overlap
        // takes priority over staying inside.
        leftTextviewStartX = Math.max(0, leftTextviewStartX);
        rightTextviewStartX = Math.min(getMeasuredWidth() - rightTextWidth, rightTextviewStartX);

        // With width 1000 and text widths 40, 60, 40, the duration start is held within [40, 900];
        // a raw start of 0 becomes 40, and the left label may then start no later than 40 - 40 =
        // 0.
        durationTextviewStartX = Math.max(leftTextWidth, durationTextviewStartX);
        durationTextviewStartX = Math.min(getMeasuredWidth() - rightTextWidth - durationTextWidth, durationTextviewStartX);

        leftTextviewStartX = Math.min(leftTextviewStartX, durationTextviewStartX - leftTextWidth);
        rightTextviewStartX = Math.max(rightTextviewStartX, durationTextviewStartX + durationTextWidth);

        leftTextView.setX(leftTextviewStartX);
        rightTextView.setX(rightTextviewStartX);
        durationTextView.setX(durationTextviewStartX);
    }

    /**
     * Same scheme as refreshTrimDuration with four labels, returning early until setCutDuration
     * has stored positions.
     */
    public void refreshCutDuration() {
        //get textview
        TextView leftTextView = getCutDurationTextView(CutPosition.LEFT);
        TextView rightTextView = getCutDurationTextView(CutPosition.RIGHT);
        TextView leftDurationTextView = getCutDurationTextView(CutPosition.LEFT_DURATION);
        TextView rightDurationTextView = getCutDurationTextView(CutPosition.RIGHT_DURATION);

        if (mCutPositionList == null || mCutPositionList.isEmpty())
            return;

        //Get text width
        float leftTextWidth, rightTextWidth, leftDurationTextWidth, rightDurationTextWidth;

        leftTextWidth = leftTextView.getPaint().measureText((String) leftTextView.getText());
        rightTextWidth = rightTextView.getPaint().measureText((String) rightTextView.getText());
        leftDurationTextWidth = leftDurationTextView.getPaint().measureText((String) leftDurationTextView.getText());
        rightDurationTextWidth = rightDurationTextView.getPaint().measureText((String) rightDurationTextView.getText());

        //Get handle position
        float lspx = mCutPositionList.get(CutPosition.LEFT.ordinal()) * getMeasuredWidth();
        float rspx = mCutPositionList.get(CutPosition.RIGHT.ordinal()) * getMeasuredWidth();

        float ldspx = mCutPositionList.get(CutPosition.LEFT_DURATION.ordinal()) * getMeasuredWidth();
        float rdspx = mCutPositionList.get(CutPosition.RIGHT_DURATION.ordinal()) * getMeasuredWidth();

        //Set global position
        lspx = lspx + TrimCutTrimmerEdgeView.defaultHandleWidth();
        rspx = rspx + TrimCutTrimmerEdgeView.defaultHandleWidth();

        ldspx = ldspx + TrimCutTrimmerEdgeView.defaultHandleWidth();
        rdspx = rdspx + TrimCutTrimmerEdgeView.defaultHandleWidth();

        //center texts on handles and keep them inside the layout without overlapping
        float leftTextviewStartX, rightTextviewStartX, leftDurationTextviewStartX, rightDurationTextviewStartX;

        leftDurationTextviewStartX = ldspx - leftDurationTextWidth/2;
        rightDurationTextviewStartX = rdspx - rightDurationTextWidth/2;
        leftTextviewStartX = lspx - leftTextWidth/2;
        rightTextviewStartX = rspx - rightTextWidth/2;

        // Duration labels keep one handle width from each edge: with width 1000, handle 20 and a
        // 50 px right text, the right one starts at most at 930. Line labels then start after the
        // left duration label ends and end before the right one starts.
        leftDurationTextviewStartX = Math.max(TrimCutTrimmerEdgeView.defaultHandleWidth(), leftDurationTextviewStartX);
        rightDurationTextviewStartX = Math.min(getMeasuredWidth() - TrimCutTrimmerEdgeView.defaultHandleWidth() - rightDurationTextWidth, rightDurationTextviewStartX);

        leftTextviewStartX = Math.max(leftDurationTextviewStartX + leftDurationTextWidth, leftTextviewStartX);
        rightTextviewStartX = Math.min(rightDurationTextviewStartX - rightTextWidth, rightTextviewStartX);

        // These last clamps win over the previous two, so a line label can overlap a duration
        // label on narrow layouts.
        leftTextviewStartX = Math.min(leftTextviewStartX, getMeasuredWidth() - leftTextWidth - rightDurationTextWidth);
        rightTextviewStartX = Math.max(rightTextviewStartX, leftDurationTextWidth);

        leftDurationTextView.setX(leftDurationTextviewStartX);
        rightDurationTextView.setX(rightDurationTextviewStartX);

        leftTextView.setX(leftTextviewStartX);
        rightTextView.setX(rightTextviewStartX);
    }

    /**
     * X comes from each stored time rather than the last pixel position, so labels follow the
     * ruler's current seconds-to-pixels mapping.
     */
    public void refreshSplitDuration() {

        if (mSplitDurationList != null && mSplitTimeList != null) {
            TextView splitDurationTxet;

            for (int i=0; i<mSplitDurationList.size(); i++) {
                splitDurationTxet = mSplitDurationList.get(i);

                float x = (float) mRuler.getPointFromSecond(mSplitTimeList.get(i).getSeconds());

                x = x + mEdgeWidth;

                float durationTextviewStartX;
                float durationTextWidth = splitDurationTxet.getPaint().measureText(splitDurationTxet.getText().toString());

                durationTextviewStartX = x - durationTextWidth/2;

                splitDurationTxet.setX(durationTextviewStartX);
            }
        }
    }

    /**
     * Detaches every split label from its parent and empties both lists together, keeping them
     * aligned.
     */
    public void resetSplitDuration() {
        if (mSplitDurationList != null && !mSplitDurationList.isEmpty())
        {
            ViewGroup parentLayout;

            for (TextView textView : mSplitDurationList) {
                parentLayout = (ViewGroup) textView.getParent();
                if (parentLayout != null)
                    parentLayout.removeView(textView);
            }

            mSplitDurationList.clear();
            mSplitTimeList.clear();
        }
    }

    /* SET ================================================================================ */

    public void setRuler(TimelineRuler ruler) {
        mRuler = ruler;
    }

    /**
     * Texts are set before refreshTrimDuration because placement uses the measured text widths.
     */
    public void setTrimDuration(String leftDuration, float leftDurationX, String duration, float durationX, String rightDuration, float rightDurationX) {
        TextView leftDurationTextView = getTrimDurationTextView(TrimPosition.LEFT);
        TextView durationTextView = getTrimDurationTextView(TrimPosition.CENTER);
        TextView rightDurationTextView = getTrimDurationTextView(TrimPosition.RIGHT);

        leftDurationTextView.setText(leftDuration);
        durationTextView.setText(duration);
        rightDurationTextView.setText(rightDuration);

        mTrimPositionList.clear();
        mTrimPositionList.add(leftDurationX);
        mTrimPositionList.add(durationX);
        mTrimPositionList.add(rightDurationX);

        refreshTrimDuration();
    }

    /**
     * Arguments come in a different order from storage: line positions go first for LEFT and
     * RIGHT, then duration positions for LEFT_DURATION and RIGHT_DURATION.
     */
    public void setCutDuration(String leftLineDuration, float leftLineDurationX, String rightLineDuration, float rightLineDurationX, String leftDuration, float leftDurationX, String rightDuration, float rightDurationX) {
        TextView leftDurationTextView = getCutDurationTextView(CutPosition.LEFT_DURATION);
        TextView rightDurationTextView = getCutDurationTextView(CutPosition.RIGHT_DURATION);
        TextView leftLineDurationTextView = getCutDurationTextView(CutPosition.LEFT);
        TextView rightLineDurationTextView = getCutDurationTextView(CutPosition.RIGHT);

        leftDurationTextView.setText(leftDuration);
        rightDurationTextView.setText(rightDuration);
        leftLineDurationTextView.setText(leftLineDuration);
        rightLineDurationTextView.setText(rightLineDuration);

        mCutPositionList.clear();
        mCutPositionList.add(leftLineDurationX);
        mCutPositionList.add(rightLineDurationX);
        mCutPositionList.add(leftDurationX);
        mCutPositionList.add(rightDurationX);

        refreshCutDuration();
    }

    /**
     * left picks the side label of the current mode and visible sets its state; in SPLIT mode or
     * before any type is set, no label is picked.
     */
    public void setHandleEnable(boolean left, boolean visible) {
        TextView textView = null;

        if (mType == Type.TRIM) {
            if (left)
                textView = getTrimDurationTextView(TrimPosition.LEFT);
            else
                textView = getTrimDurationTextView(TrimPosition.RIGHT);
        } else if (mType == Type.CUT) {
            if (left)
                textView = getCutDurationTextView(CutPosition.LEFT);
            else
                textView = getCutDurationTextView(CutPosition.RIGHT);
        }

        if (textView != null)
        {
            if (visible)
                textView.setVisibility(View.VISIBLE);
            else
                textView.setVisibility(View.INVISIBLE);
        }
    }

    /* GET ================================================================================ */

    public List<Time> getSplitTimeList() {
        // Returns the live internal list, so it shows later additions and is emptied by
        // resetSplitDuration.
        return mSplitTimeList;
    }
}
