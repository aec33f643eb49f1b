/*
 * A selectable button for the shadow type choice, built as a layout whose first SingleLineTextView
 * child carries its label. onFinishInflate applies the default background and text colours. Each
 * setSelected call then switches both to the selected or the default pair and asks for a new
 * layout. Colours come from named global resources through protected getters that a subclass can
 * override.
 */
package com.privodex.function.letter.edit.content.style.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

public class LetterTextEditStyleShadowTypeButton extends RefConstraintLayout {

    /**
     * Found during onFinishInflate; setSelected dereferences it, so selection changes need
     * inflation to have finished first.
     */
    private SingleLineTextView mTextView;

    public LetterTextEditStyleShadowTypeButton(Context context) {
        super(context);
    }

    public LetterTextEditStyleShadowTypeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterTextEditStyleShadowTypeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SingleLineTextView getTextView() {
        return mTextView;
    }

    protected int getTypeButtonDefaultColor() {
        return GlobalResource.getColor("av_letter_text_edit_shadow_type_button_default_color");
    }

    protected int getTypeButtonSelectedColor() {
        return GlobalResource.getColor("av_letter_text_edit_shadow_type_button_selected_color");
    }

    protected int getTypeButtonTextDefaultColor() {
        return GlobalResource.getColor("av_letter_text_edit_shadow_type_button_default_text_color");
    }

    protected int getTypeButtonTextSelectedColor() {
        return GlobalResource.getColor("av_letter_text_edit_shadow_type_button_selected_text_color");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setBackgroundColor(getTypeButtonDefaultColor());

        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {
            @Override
            public void enumerateView(View view, int index) {

                // The null check keeps the first SingleLineTextView the enumeration reaches and
                // skips any later matches.
                if (mTextView == null) {

                    if (view instanceof SingleLineTextView) {
                        mTextView = (SingleLineTextView) view;
                        mTextView.setTextColor(getTypeButtonTextDefaultColor());
                    }

                }

            }
        });

    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // Text and background are switched together here, so the button never shows a selected
        // text colour on a default background or the reverse.
        if (selected) {
            mTextView.setTextColor(getTypeButtonTextSelectedColor());
            setBackgroundColor(getTypeButtonSelectedColor());
        }
        else {
            mTextView.setTextColor(getTypeButtonTextDefaultColor());
            setBackgroundColor(getTypeButtonDefaultColor());
        }

        requestLayout();
    }

}
