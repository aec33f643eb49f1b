/*
 * Outline page of the text style panel: after inflation it sets up a seek bar for the outline
 * length and a solid color picker, both looked up by id. Seek bar moves and resets go to an
 * OnEventListener, and color picks go to a separate click listener. Both listeners are read when
 * the event happens, so they can be set after inflation. refreshValue works the other way: it
 * turns the text's outline length into a seek bar value and selects the matching preset color or
 * palette item.
 */
package com.privodex.function.letter.edit.content.style.content;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.function.letter.LetterTextValue;
import com.privodex.function.letter.LetterTextValueOutline;
import com.privodex.function.letter.edit.content.style.LetterTextEditStyleQuickContentLayout;
import com.privodex.preset.color.ColorPresetData;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.ui.SeekBar;
import com.privodex.ui.color.SimpleColorPickerLayout;

public class LetterTextEditStyleOutlineLayout extends LetterTextEditStyleQuickContentLayout {

    protected SeekBar mStrokeSeekBar;
    private SimpleColorPickerLayout mColorPickerLayout;

    //--------------------------------------------------
    // == Initialize
    //--------------------------------------------------

    public LetterTextEditStyleOutlineLayout(Context context) {
        super(context);
    }

    public LetterTextEditStyleOutlineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterTextEditStyleOutlineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //--------------------------------------------------
    // == Custom Setter / Getter
    //--------------------------------------------------

    public SimpleColorPickerLayout getColorPickerLayout() {
        return mColorPickerLayout;
    }

    //--------------------------------------------------
    // == Custom Method
    //--------------------------------------------------

    protected Drawable getShadowSeekBarThumb() {
        return GlobalResource.getDrawable("bar_but_stroke");
    }

    protected Drawable getSeekBarProgressDrawable() {
        return GlobalResource.getDrawable("bar_on");
    }

    protected Drawable getSeekBarBackgroundDrawable() {
        return GlobalResource.getDrawable("bar_off");
    }

    //--------------------------------------------------
    // == Event Method
    //--------------------------------------------------

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // seek bar
        mStrokeSeekBar = (SeekBar) findViewById(R.id.av_letter_text_edit_style_outline_seek_bar);
        // Setup is skipped when the inflated layout has no view with this id.
        if (mStrokeSeekBar != null) {
            // Configured with 0, 1 and 0; refreshValue writes the outline length divided by its
            // maximum, which stays between 0 and 1 as long as the length is within that maximum.
            mStrokeSeekBar.updateSeekBarValue(0f, 1f, 0f);
            mStrokeSeekBar.setThumb(getShadowSeekBarThumb());
            mStrokeSeekBar.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());
            // seekBarEventListener is a field initializer, so it already exists when inflation
            // finishes and is not null here.
            mStrokeSeekBar.setOnEventListener(seekBarEventListener);
        }

        // color picker layout
        mColorPickerLayout = (SimpleColorPickerLayout) findViewById(R.id.av_letter_text_edit_style_outline_simple_color_picker);
        if (mColorPickerLayout != null) {
            // Reads mOnColorPickerItemClickListener at click time; with none set, a click is
            // dropped.
            mColorPickerLayout.setOnColorPickerItemClickListener(new SimpleColorPickerLayout.OnColorPickerItemClickListener() {
                @Override
                public void onColorPickerLayoutItemClicked(SimpleColorPickerLayout pickerLayout, View itemView, int position, String color) {
                    if (mOnColorPickerItemClickListener != null) {
                        mOnColorPickerItemClickListener.onColorPickerLayoutItemClicked(pickerLayout, itemView, position, color);
                    }
                }
            });
        }
    }

    // value 업데이트
    @Override
    public void refreshValue(LetterTextValue textValue, boolean animated) {
        super.refreshValue(textValue, animated);

        if (textValue.getOutline() != null) {
            // Scales the length against the maximum: with a converted maximum of 20, a length of
            // 20 sets the bar to 1 and a length of 0 sets it to 0.
            mStrokeSeekBar.setValue(textValue.getOutline().getLength() / LetterTextValue.getStaticPx(LetterTextValueOutline.MAX_LENGTH));
        }

        // A missing outline or a zero color leaves the picker's current selection untouched.
        if (textValue.getOutline() != null && !textValue.getOutline().getColor().isZero()) {
            String valueColor = textValue.getOutline().getColor().getRgbString();

            if (textValue.getOutline().getFill() != LetterTextValue.Fill.PALETTE) {
                // Searches all of ColorPresetData rather than only the text solid group the fill
                // page uses.
                ColorPresetItem item = ColorPresetData.data().getItemFromColorString(valueColor);
                mColorPickerLayout.setColorPresetItem(item, false, animated);
            }
            else {
                ColorPresetItem item = ColorPresetData.data().getTextPaletteItem();
                // The palette item is applied only when it exists and reports itself as a palette.
                if (item != null && item.isPalette()) {
                    mColorPickerLayout.setColorPresetItem(item, true, animated);
                }
            }
        }
    }

    @Override
    public void resetValue() {
        // Resets only the color picker's scroll; the seek bar keeps its value.
        mColorPickerLayout.resetScroll();
    }

    /**
     * Receives seek bar changes and resets; while null, those events go nowhere.
     */
    private OnEventListener mOnEventListener;

    //--------------------------------------------------
    // == Color Picker
    //--------------------------------------------------

    private SimpleColorPickerLayout.OnColorPickerItemClickListener mOnColorPickerItemClickListener;

    public void setOnColorPickerItemClickListener(SimpleColorPickerLayout.OnColorPickerItemClickListener listener) {
        mOnColorPickerItemClickListener = listener;
    }

    public void setOnEventListener(OnEventListener listener) {
        mOnEventListener = listener;
    }

    /**
     * onOutlineLengthChanging carries the bar's raw progress with its done flag, and
     * onOutlineLengthReset carries the bar's default value after a reset; both also pass the bar's
     * touch event type.
     */
    public interface OnEventListener {
        void onOutlineLengthChanging(float value, boolean done, SeekBar.TouchEventType seekBarTouchEventType);
        void onOutlineLengthReset(float resetValue, SeekBar.TouchEventType seekBarTouchEventType);
    }

    //--------------------------------------------------
    // == Seek Bar
    //--------------------------------------------------

    protected SeekBar.OnEventListener seekBarEventListener = new SeekBar.OnEventListener() {
        // Touch start and stop are not forwarded; only progress and reset reach the owner.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar, boolean singleEnded) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, float progress, int progressForm, boolean done) {
            // Forwards progress as the bar reports it; turning it back into an outline length is
            // left to the listener.
            if (mOnEventListener != null) {
                mOnEventListener.onOutlineLengthChanging(progress, done, seekBar.getTouchEventType());
            }
        }

        @Override
        public void onSeekBarReset(SeekBar seekBar) {
            // The bar is reset before the listener is told, and the listener receives the bar's
            // default value rather than its last progress.
            seekBar.resetSeekBarValue();

            if (mOnEventListener != null) {
                mOnEventListener.onOutlineLengthReset(seekBar.getDefaultValue(), seekBar.getTouchEventType());
            }
        }
    };

}
