/*
 * A tab-like button built in code, with a single-line title pinned near the top and a thin
 * indicator line along the bottom edge. The constructors build both views and a ConstraintSet that
 * fixes the title width to its measured text width. The set is kept so that refreshButton can
 * narrow the title later and reapply it. Selection switches the title between fully opaque and 60
 * percent opaque white and shows or hides the indicator line. The protected getters supply sizes,
 * colours and the font so subclasses can restyle the button.
 */
package com.privodex.av.edit.ui.commander;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;

public class CategoryButton extends RefConstraintLayout {

    protected SingleLineTextView mTitle;
    protected View mSelectedLine;

    protected ConstraintSet mSet;

    public CategoryButton(Context context) {
        super(context);
        init();
    }

    public CategoryButton(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    public CategoryButton(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init();
    }

    /**
     * Truncates the title's measured text width to an int, or returns 0 before the title exists;
     * CategoryLayout sums these values to decide whether the buttons must shrink.
     */
    public int getMeasureTextWidth() {
        return mTitle != null ? (int)mTitle.getMeasureText() : 0;
    }

    protected int getSelectedLineColor() {
        // (int)(255*0.6) gives an alpha of 153 on white, the same colour the title uses when
        // unselected.
        return Color.argb((int)(255*0.6), 255, 255, 255);
    }

    protected int getSelectedLineHeight() {
        return GlobalResource.getPxInt(1.0f);
    }

    protected int getTextColor(boolean selected) {
        if ( selected ) {
            return Color.argb(255, 255, 255, 255);
        } else {
            return Color.argb((int)(255*0.6), 255, 255, 255);
        }
    }

    protected int getTextSize() {
        return 13;
    }

    protected int getTitleHorizontalMargin() {
        return GlobalResource.getDimensionInt(R.dimen.av_content_category_button_title_horizontal_margin, getContext());
    }

    protected int getTitleTopMargin() {
        return GlobalResource.getDimensionInt(R.dimen.av_content_category_button_title_top_margin, getContext());
    }

    protected Typeface getTitleTypeface() {
        return Typeface.create("Roboto", Typeface.NORMAL);
    }

    protected int getTitleViewHeight() {
        return GlobalResource.getPxInt(18.0f);
    }

    /**
     * Runs from every constructor, so overrides of the getters below run before any subclass field
     * initializers. The views must exist before initConstraintSet reads their ids and the measured
     * text width.
     */
    protected void init() {
        initView();
        initConstraintSet();
    }

    protected void initConstraintSet() {
        mSet = new ConstraintSet();

        mSet.connect(mTitle.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, getTitleHorizontalMargin());
        mSet.connect(mTitle.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, getTitleHorizontalMargin());
        mSet.connect(mTitle.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, getTitleTopMargin());
        // This fixed width equals the text width rather than using a wrap or match constraint, and
        // it is the value refreshButton later replaces with a narrower one.
        mSet.constrainWidth(mTitle.getId(), getMeasureTextWidth());
        mSet.constrainHeight(mTitle.getId(), getTitleViewHeight());

        mSet.connect(mSelectedLine.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        mSet.connect(mSelectedLine.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        mSet.connect(mSelectedLine.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        // MATCH_CONSTRAINT stretches the line between the parent's start and end, so it spans the
        // button's full width.
        mSet.constrainWidth(mSelectedLine.getId(), ConstraintSet.MATCH_CONSTRAINT);
        mSet.constrainHeight(mSelectedLine.getId(), getSelectedLineHeight());

        mSet.applyTo(this);
    }

    protected void initView() {
        mTitle = new SingleLineTextView(getContext());
        mTitle.setId(View.generateViewId());
        mTitle.setText(refStyle.title);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize());
        mTitle.setTypeface(getTitleTypeface());
        addView(mTitle);

        mSelectedLine = new View(getContext());
        mSelectedLine.setId(View.generateViewId());
        mSelectedLine.setBackgroundColor(getSelectedLineColor());
        addView(mSelectedLine);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The initial selected state comes from refStyle.enabled once inflation completes.
        setSelected(refStyle.enabled);
    }

    public void refreshButton(int width) {
        mSet.constrainWidth(mTitle.getId(), width);
        mSet.applyTo(this);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        mTitle.setTextColor(getTextColor(selected));

        if (selected) {
            mSelectedLine.setVisibility(VISIBLE);
        } else {
            mSelectedLine.setVisibility(INVISIBLE);
        }
    }
}
