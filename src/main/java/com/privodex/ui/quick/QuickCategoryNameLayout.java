/*
 * Category cell that shows its category as a text label with an optional line view, and switches
 * alpha, typeface and line visibility when its selection changes. After inflation it picks up its
 * TextView and RefView children. setCategory then writes the label and measures the cell, so a
 * container can read its natural width right away. setSelected restyles the cell from refStyle's
 * selected or normal state. setCategory and setSelected write to mTextView, so they rely on
 * onFinishInflate having found a TextView child.
 */
package com.privodex.ui.quick;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.privodex.ui.ref.RefView;
import com.privodex.util.StringUtil;
import com.privodex.util.UIUtil;

import java.util.Locale;

public class QuickCategoryNameLayout <C>
        extends QuickCategoryLayout<C>
{

    protected TextView mTextView;
    protected RefView mLineView;

    /**
     * Lower-cased form of the category, passed through StringUtil.toCapitalize; it keeps its last
     * value when the category is set to null.
     */
    protected String mCategoryName;

    // Initial methods

    public QuickCategoryNameLayout(Context context) {
        super(context, null);
    }

    public QuickCategoryNameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickCategoryNameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Getter & Setter

    public String getCategoryName() {
        return mCategoryName;
    }

    // Override

    @Override
    protected void initStyle(
            Context context,
            AttributeSet attrs) {
        super.initStyle(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // If more than one child of a kind is visited, the last one found wins. The label starts
        // half transparent and the line starts white and hidden, until the first setSelected call
        // overrides them.
        UIUtil.enumerateChild(this, (view, index) -> {

            if (view instanceof TextView) {
                mTextView = (TextView) view;
                mTextView.setAlpha(0.5f);
            } else if (view instanceof RefView) {
                mLineView = (RefView) view;
                mLineView.setBackgroundColor(Color.WHITE);
                mLineView.setVisibility(View.GONE);
            }

        });

    }

    // Getter & Setter

    @Override
    public void setCategory(C category) {

        // This is a reference comparison, so an equal but distinct object still counts as a
        // change, while passing the same object again skips relabelling and measuring.
        boolean changed = mCategory != category;

        super.setCategory(category);

        if (changed) {

            if (mCategory != null) {
                if (mCategory instanceof String) {
                    // Locale.ENGLISH keeps lower-casing independent of the device locale; for
                    // example "NEWS" becomes "news" before toCapitalize.
                    mCategoryName = ((String) mCategory).toLowerCase(Locale.ENGLISH);
                } else {
                    mCategoryName = mCategory.toString().toLowerCase(Locale.ENGLISH);
                }

                mCategoryName = StringUtil.toCapitalize(mCategoryName);

                mTextView.setText(mCategoryName);
            } else {
                mTextView.setText("");
            }

            // Measuring with UNSPECIFIED lets the label take its natural width.
            // QuickCategoryScrollView reads that width through getMeasuredWidth right after
            // setCategory to place the next cell. A fixed size set through setMeasuredWidth and
            // setMeasuredHeight still overrides this.
            measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        }

    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setSelectedLayout(selected);
    }

    protected void setSelectedLayout(boolean selected) {

        // With no alpha in the style, either state becomes fully opaque, so the 0.5 set at
        // inflation lasts only until the first call. A style font whose typeface comes back null
        // leaves the current typeface in place.
        if (selected) {

            // Alpha

            if (refStyle.selected.hasAlpha()) {
                mTextView.setAlpha(refStyle.selected.alpha);
            } else {
                mTextView.setAlpha(1.0f);
            }

            if (refStyle.selected.hasFont()) {
                Typeface typeface = refStyle.selected.getTypeface();

                if (typeface != null) {
                    mTextView.setTypeface(typeface);
                }
            }

            if (mLineView != null)
                mLineView.setVisibility(View.VISIBLE);

        } else {

            // Alpha

            if (refStyle.normal.hasAlpha()) {
                mTextView.setAlpha(refStyle.normal.alpha);
            } else {
                mTextView.setAlpha(1.0f);
            }

            if (refStyle.normal.hasFont()) {
                Typeface typeface = refStyle.normal.getTypeface();

                if (typeface != null) {
                    mTextView.setTypeface(typeface);
                }

            }

            if (mLineView != null)
                mLineView.setVisibility(View.GONE);

        }

    }

}
