/*
 * Renders a filter category label with an optional icon. setCategory upper-cases the category's
 * name in the English locale and swaps ORIGINAL and FAVORITES for localized strings. It re-applies
 * the text, the normal color and the premium icon only when a different object is passed.
 * setSelected then switches font weight and color by that stored name, so the color and premium
 * checks see the localized name, not the source name.
 */
package com.privodex.ui.filter;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.aimg.engine.preset.edit.PresetTheme;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.quick.QuickCategoryNameLayout;
import com.privodex.util.UIUtil;

import java.util.Locale;

public class FilterItemQuickCategoryNameLayout extends QuickCategoryNameLayout {

    private SelectedImageView mIconView;

    /**
     * Matching ignores case, so the upper-cased ORIGINAL and FAVORITES are replaced; any other
     * name is returned unchanged.
     */
    private String getLocaledCategoryName(String categoryName) {

        if (categoryName.equalsIgnoreCase("original")) {
            return GlobalResource.getString("general_original2");
        }

        if (categoryName.equalsIgnoreCase("favorites")) {
            return GlobalResource.getString("favorites");
        }

        return categoryName;

    }

    /**
     * The same for every category: white at 0.6 alpha, which is 153 of 255.
     */
    private int getNormalCategoryColor(String categoryName) {
        return Color.argb(0.6f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * Premium gets RGB (192, 102, 255), the four listed style names get (241, 138, 255), and every
     * other name gets opaque white.
     */
    private int getSelectedCategoryColor(String categoryName) {

        if (categoryName.equalsIgnoreCase("premium")) {
            return Color.argb(255, 192, 102, 255);
        }

        if (categoryName.equalsIgnoreCase("natural") ||
                categoryName.equalsIgnoreCase("elegance") ||
                categoryName.equalsIgnoreCase("sexy") ||
                categoryName.equalsIgnoreCase("cute")) {
            return Color.argb(255, 241, 138, 255);
        }

        return Color.WHITE;

    }

    /**
     * Only premium changes anything. It gives the icon a normal and a selected drawable at full
     * alpha with no pressed dimming, and adds a left margin of getPxInt(4.0f) to the text; other
     * names leave the icon and margin as they were.
     */
    private void setCategoryIconView(String categoryName) {

        if (categoryName.equalsIgnoreCase("premium")) {

            mIconView.setImageResource(GlobalResource.getId("drawable", "filter_category_premium"), GlobalResource.getId("drawable", "filter_category_premium_on"));
            mIconView.setStateNormalAlpha(1.0f);
            mIconView.setStatePressedMultiplier(1.0f);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mTextView.getLayoutParams();
            params.setMargins(GlobalResource.getPxInt(4.0f), 0, 0, 0);
            mTextView.setLayoutParams(params);

        }

    }

    public FilterItemQuickCategoryNameLayout(Context context) {
        super(context);
    }

    public FilterItemQuickCategoryNameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterItemQuickCategoryNameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initStyle(final Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The last SelectedImageView found anywhere under this layout becomes the icon.
        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {

            @Override
            public void enumerateView(View view, int depth) {

                if (view instanceof SelectedImageView) {
                    mIconView = (SelectedImageView) view;
                }

            }
        });

        // 폰트 스타일 적용
        if (mTextView != null) {
            mTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
        }

    }

    @Override
    public void setCategory(Object category) {

        // Compared by reference before the superclass stores the new category, so an equal but
        // distinct object still triggers a refresh.
        boolean isEqual = (mCategory == category);

        super.setCategory(category);

        if (isEqual == false) {

            // 카테고리 이름 설정
            if (mCategory != null) {

                if (mCategory instanceof String) {
                    // Locale.ENGLISH keeps the upper-casing independent of the device locale, so
                    // the name checks below still match.
                    mCategoryName = ((String) mCategory).toUpperCase(Locale.ENGLISH);
                }
                else if (mCategory instanceof PresetTheme) {
                    mCategoryName = ((PresetTheme) mCategory).name.toUpperCase(Locale.ENGLISH);
                }
                else {
                    mCategoryName = mCategory.toString().toUpperCase(Locale.ENGLISH);
                }

                mCategoryName = getLocaledCategoryName(mCategoryName);

                mTextView.setText(mCategoryName);

                // 카테고리 칼라 설정
                mTextView.setTextColor(getNormalCategoryColor(mCategoryName));

                setCategoryIconView(mCategoryName);

            }
            else {
                mTextView.setText("");
            }


            // Re-measures with unspecified width and height, so the measured size follows the new
            // text.
            measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        }
    }

    @Override
    public void setSelected(boolean selected) {

        super.setSelected(selected);

        // Selected labels use weight 700 and the name's selected color; an unselected premium
        // label keeps weight 700 while others drop to 300, and all unselected labels use the
        // normal color.
        if (selected) {

            mTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_700));
            mTextView.setTextColor(getSelectedCategoryColor(mCategoryName));
        }
        else {

            // mCategoryName must be non-null here, because equalsIgnoreCase is called on it.
            if (mCategoryName.equalsIgnoreCase("premium")) {
                mTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_700));
            }
            else {
                mTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
            }

            mTextView.setTextColor(getNormalCategoryColor(mCategoryName));
        }

    }

}
