/*
 * Category tab for the animation quick picker. It shows a group's name in capitalized form and
 * switches the text weight, opacity and underline when the tab is selected. setCategory depends on
 * the base class having stored mCategory first. It then re-measures the view so its size fits the
 * new text.
 */
package com.privodex.function.letter.edit.content.animation.quick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalFont;
import com.privodex.preset.letter.LetterTextAnimationPresetGroup;
import com.privodex.ui.quick.QuickCategoryNameLayout;
import com.privodex.util.StringUtil;

import java.util.Locale;

public class LetterTextEditAnimationQuickCategoryNameLayout extends QuickCategoryNameLayout<LetterTextAnimationPresetGroup> {

    public LetterTextEditAnimationQuickCategoryNameLayout(Context context) {
        super(context);
    }

    public LetterTextEditAnimationQuickCategoryNameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterTextEditAnimationQuickCategoryNameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Set the capitalized Category Name as the TextView text
     * @param category LetterTextAnimationPresetGroup
     */
    @Override
    public void setCategory(LetterTextAnimationPresetGroup category) {
        // super must run first because it assigns mCategory, which the branch below reads.
        super.setCategory(category);

        if (mCategory != null) {
            // The name is lowercased with the English locale so case folding does not depend on
            // the device locale (for example the Turkish dotted i), and the result goes to
            // StringUtil.toCapitalize.
            mCategoryName = StringUtil.toCapitalize(mCategory.getName().toLowerCase(Locale.ENGLISH));
            mTextView.setText(mCategoryName);
        } else {
            mTextView.setText("");
        }

        // UNSPECIFIED specs with size 0 let the view measure to its content, so the measured width
        // follows the length of the new name.
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    /**
     * Change Typeface, Alpha, Visibility according to the selected Category Name
     */
    @Override
    protected void setSelectedLayout(boolean flag) {
        if (flag) {
            mTextView.setAlpha(1.0f);
            mTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
            mLineView.setVisibility(VISIBLE);
        } else {
            mTextView.setAlpha(0.6f);
            mTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
            // GONE rather than INVISIBLE, so the underline takes no layout space while unselected.
            mLineView.setVisibility(GONE);
        }
    }

}
