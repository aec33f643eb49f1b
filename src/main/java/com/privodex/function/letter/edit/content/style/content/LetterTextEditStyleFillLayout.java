/*
 * Fill page of the text style panel: after inflation it finds a solid color picker and a pattern
 * picker among its children and relays their item clicks to listeners the owner sets. refreshValue
 * mirrors the text's fill mode into the pickers. For NONE, COLOR and PALETTE it selects a color or
 * palette preset and clears the pattern picker. For PATTERN it selects the pattern and clears the
 * color picker. resetValue only touches the two pickers' scroll.
 */
package com.privodex.function.letter.edit.content.style.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalResource;
import com.privodex.function.letter.LetterTextValue;
import com.privodex.function.letter.edit.content.style.LetterTextEditStyleQuickContentLayout;
import com.privodex.preset.color.ColorPresetData;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.ui.color.PatternColorPickerLayout;
import com.privodex.ui.color.SimpleColorPickerLayout;
import com.privodex.util.UIUtil;

public class LetterTextEditStyleFillLayout extends LetterTextEditStyleQuickContentLayout {

    /**
     * Both pickers are assigned during onFinishInflate and used without null checks afterwards, so
     * refreshValue and resetValue need them found first.
     */
    private SimpleColorPickerLayout mColorPickerLayout;
    private PatternColorPickerLayout mPatternPickerLayout;

    //--------------------------------------------------
    // == Initialize
    //--------------------------------------------------

    public LetterTextEditStyleFillLayout(Context context) {
        super(context);
    }

    public LetterTextEditStyleFillLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterTextEditStyleFillLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //--------------------------------------------------
    // == Custom Setter / Getter
    //--------------------------------------------------

    public SimpleColorPickerLayout getColorPickerLayout() {
        return mColorPickerLayout;
    }

    public PatternColorPickerLayout getPatternPickerLayout() {
        return mPatternPickerLayout;
    }

    //--------------------------------------------------
    // == Event Method
    //--------------------------------------------------

    @Override
    protected void onFinishInflate() {
        // Runs the base search for mBaseLayout before this class looks for its pickers.
        super.onFinishInflate();

        // 기본 레이아웃 찾기
        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {
            @Override
            public void enumerateView(View view, int index) {
                // color picker layout 확인
                if (index == GlobalResource.getId("id", "av_letter_text_edit_text_simple_color_picker")) {
                    mColorPickerLayout = (SimpleColorPickerLayout) view;

                    // The inner listener is installed once and reads
                    // mOnColorPickerItemClickListener at click time, so a listener set later still
                    // receives clicks; with none set, a click is dropped.
                    mColorPickerLayout.setOnColorPickerItemClickListener(new SimpleColorPickerLayout.OnColorPickerItemClickListener() {
                        @Override
                        public void onColorPickerLayoutItemClicked(SimpleColorPickerLayout pickerLayout, View itemView, int position, String color) {
                            if (mOnColorPickerItemClickListener != null) {
                                mOnColorPickerItemClickListener.onColorPickerLayoutItemClicked(pickerLayout, itemView, position, color);
                            }
                        }
                    });
                }

                // pattern picker layout 확인
                if (index == GlobalResource.getId("id", "av_letter_text_edit_text_pattern_color_picker")) {
                    mPatternPickerLayout = (PatternColorPickerLayout) view;

                    // Same relay for the pattern picker, reading mOnPatternPickerItemClickListener
                    // when a pattern is clicked.
                    mPatternPickerLayout.setOnColorPickerItemClickListener(new PatternColorPickerLayout.OnPatternPickerItemClickListener() {
                        @Override
                        public void onPatternPickerLayoutItemClicked(PatternColorPickerLayout pickerLayout, View itemView, ColorPresetItem item) {
                            if (mOnPatternPickerItemClickListener != null) {
                                mOnPatternPickerItemClickListener.onPatternPickerLayoutItemClicked(pickerLayout, itemView, item);
                            }
                        }
                    });
                }
            }
        });
    }

    // value 업데이트
    @Override
    public void refreshValue(LetterTextValue textValue, boolean animated) {
        // The base version does nothing.
        super.refreshValue(textValue, animated);
        // 솔리드 컬러와 그레디언트 값 처리.
        {
            LetterTextValue.Fill fill = textValue.getFill();

            // NONE, COLOR and PALETTE are shown in the color picker, and this branch returns early
            // so the pattern branch below never runs for them.
            if (fill == LetterTextValue.Fill.NONE || fill == LetterTextValue.Fill.COLOR || fill == LetterTextValue.Fill.PALETTE) {
                // Read for all three modes but used only for NONE and COLOR.
                String valueColor = textValue.getFillColor().getRgbString();

                // 솔리드 컬러와 그레디언트 값 설정은 colorPickerLayout
                if (fill == LetterTextValue.Fill.NONE || fill == LetterTextValue.Fill.COLOR) {
                    // Looks only in the text solid group; when no preset matches the color, the
                    // color picker's selection is left unchanged, though the pattern picker is
                    // still cleared below.
                    ColorPresetItem item = ColorPresetData.data().getTextSolidGroup().getItemFromColorString(valueColor);
                    if (item != null) {
                        mColorPickerLayout.setColorPresetItem(item, false, animated);
                    }
                }

                else if (fill == LetterTextValue.Fill.PALETTE) {
                    // The palette item does not depend on the stored color.
                    ColorPresetItem item = ColorPresetData.data().getTextPaletteItem();
                    if (item != null) {
                        mColorPickerLayout.setColorPresetItem(item, true, animated);
                    }
                }

                // Clearing the pattern picker leaves the color picker as the only one that can
                // show a selection.
                mPatternPickerLayout.resetPatternPickerItemLayout();
                return;
            }
        }

        // 패턴 값 설정은 patternPickerLayout
        if (textValue.getFill() == LetterTextValue.Fill.PATTERN) {
            String value = textValue.getPatternValue();

            mPatternPickerLayout.setPatternResource(value, animated);
            // Clears the color picker so only the chosen pattern shows as selected.
            mColorPickerLayout.resetColorPickerItemLayout();
        }
    }

    @Override
    public void resetValue() {
        // Resets both pickers' scroll; the selection is set separately by refreshValue.
        mColorPickerLayout.resetScroll();
        mPatternPickerLayout.resetScroll();
    }

    //--------------------------------------------------
    // == Color Picker
    //--------------------------------------------------

    private SimpleColorPickerLayout.OnColorPickerItemClickListener mOnColorPickerItemClickListener;

    /**
     * Held for the relay set up in onFinishInflate; passing null stops forwarding color clicks.
     */
    public void setOnColorPickerItemClickListener(SimpleColorPickerLayout.OnColorPickerItemClickListener listener) {
        mOnColorPickerItemClickListener = listener;
    }

    private PatternColorPickerLayout.OnPatternPickerItemClickListener mOnPatternPickerItemClickListener;

    /**
     * Same for pattern clicks.
     */
    public void setOnPatternPickerItemClickListener(PatternColorPickerLayout.OnPatternPickerItemClickListener listener) {
        mOnPatternPickerItemClickListener = listener;
    }

}
