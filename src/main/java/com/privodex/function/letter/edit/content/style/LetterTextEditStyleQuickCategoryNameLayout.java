/*
 * Category tab for the text style panel: shows the category's toString text, and marks the
 * selected tab with full opacity, a heavier font weight and a visible underline, the others with
 * 0.6 alpha, a lighter weight and no line.
 */
package com.privodex.function.letter.edit.content.style;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalFont;
import com.privodex.ui.quick.QuickCategoryNameLayout;

public class LetterTextEditStyleQuickCategoryNameLayout extends QuickCategoryNameLayout {

    public LetterTextEditStyleQuickCategoryNameLayout(Context context) {
        super(context);
    }

    public LetterTextEditStyleQuickCategoryNameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterTextEditStyleQuickCategoryNameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setCategory(Object category) {
        super.setCategory(category);

        // 카테고리 존재 여부
        if (mCategory != null) {
            mCategoryName = mCategory.toString();

            mTextView.setText(mCategoryName);
        } else {
            // Without a category the label is cleared rather than keeping the previous name;
            // mCategoryName is left as it was.
            mTextView.setText("");
        }
    }

    @Override
    protected void setSelectedLayout(boolean isSelected) {

        if (isSelected) {
            mTextView.setAlpha(1f);
            mTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
            mLineView.setVisibility(View.VISIBLE);
        } else {
            mTextView.setAlpha(0.6f);
            mTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
            // GONE, not INVISIBLE, so the hidden underline takes no layout space.
            mLineView.setVisibility(View.GONE);
        }
    }
}
