/*
 * Base for the style panel's content pages: it holds the LetterTextEditManager that owns the text
 * being edited, forwards option edits to it, and after inflation keeps a FrameLayout child as
 * mBaseLayout. refreshValue() reads the manager's current editing value and hands it to
 * refreshValue(value, animated), which, like resetValue, is empty here and filled in by each page
 * subclass.
 */
package com.privodex.function.letter.edit.content.style;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.privodex.function.letter.LetterTextValue;
import com.privodex.function.letter.edit.LetterTextEditManager;
import com.privodex.lang.OptionMap;
import com.privodex.ui.quick.QuickContentLayout;
import com.privodex.util.UIUtil;

public class LetterTextEditStyleQuickContentLayout extends QuickContentLayout<String> {

    /**
     * Set through setManager; it must be set before editOptionMap or refreshValue() is called,
     * since both use it without a null check.
     */
    protected LetterTextEditManager mManager;

    //--------------------------------------------------
    // == Initialize
    //--------------------------------------------------

    public LetterTextEditStyleQuickContentLayout(Context context) {
        super(context);
    }

    public LetterTextEditStyleQuickContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterTextEditStyleQuickContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //--------------------------------------------------
    // == Custom Setter / Getter > initialize
    //--------------------------------------------------

    public void setManager(LetterTextEditManager manager) {
        mManager = manager;
    }

    //--------------------------------------------------
    // == Custom Method
    //--------------------------------------------------

    protected FrameLayout mBaseLayout;

    /**
     * Nothing is applied locally; the manager owns the change.
     */
    public void editOptionMap(OptionMap optionMap) {
        mManager.editOptionMap(optionMap);
    }

    /**
     * Builds the map with OptionMap.getMap from the given options, then takes the path above.
     */
    public void editOptionMap(Object... options) {
        editOptionMap(OptionMap.getMap(options));
    }

    //--------------------------------------------------
    // == Event Method
    //--------------------------------------------------

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // 기본 레이아웃 찾기
        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {
            @Override
            public void enumerateView(View view, int index) {
                // Base layout 확인
                if (view instanceof  FrameLayout) {
                    // Each FrameLayout found overwrites the field, so with several of them the
                    // last one visited is kept.
                    mBaseLayout = (FrameLayout) view;
                }
            }
        });
    }

    public void refreshValue() {
        // Always asks for an animated refresh.
        refreshValue(mManager.getEditingText().getValue(), true);
    }

    public void refreshValue(LetterTextValue textValue, boolean animated) {

    }

    public void resetValue() {

    }
}
