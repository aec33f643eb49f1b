/*
 * Drives the shadow panel of the letter text style editor: a soft/solid pair of type buttons, a
 * distance seek bar and a simple colour picker. onFinishInflate looks up each child view, sets its
 * starting state and installs listeners that forward user actions to mOnEventListener or
 * mOnColorPickerItemClickListener. Both fields are read when an event fires, so they may be set
 * before or after inflation. refreshValue pushes a LetterTextValue's shadow back into the views,
 * and resetValue only rewinds the picker's scroll.
 */
package com.privodex.function.letter.edit.content.style.content;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.function.letter.LetterTextValue;
import com.privodex.function.letter.LetterTextValueShadow;
import com.privodex.function.letter.edit.content.style.LetterTextEditStyleQuickContentLayout;
import com.privodex.function.letter.edit.content.style.ui.LetterTextEditStyleShadowTypeButton;
import com.privodex.preset.color.ColorPresetData;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.ui.SeekBar;
import com.privodex.ui.color.SimpleColorPickerLayout;

public class LetterTextEditStyleShadowLayout extends LetterTextEditStyleQuickContentLayout {

    /**
     * Callbacks the host implements; the type callback fires after this layout has already flipped
     * both buttons' selection, so the host receives the button that is now selected.
     */
    public static interface OnEventListener {

        public void onShadowTypeButtonClicked(LetterTextEditStyleShadowTypeButton button);

        /**
         * done is passed through from the bar's progress callback, and touchEventType is read from
         * the bar at that moment.
         */
        public void onShadowSeekBarChanging(float value, boolean done, SeekBar.TouchEventType touchEventType);
        /**
         * Sent after the bar has been reset, carrying the bar's default value rather than its last
         * progress.
         */
        public void onShadowSeekBarChangeReset(float defaultValue, SeekBar.TouchEventType touchEventType);

    }

    protected LetterTextEditStyleShadowTypeButton mSoftTypeButton;
    protected LetterTextEditStyleShadowTypeButton mSolidTypeButton;

    protected SeekBar mShadowSeekBar;

    private SimpleColorPickerLayout mColorPickerLayout;
    /**
     * Kept apart from the picker's own listener: the lambda set in onFinishInflate reads this
     * field on each click, so replacing it later takes effect without reinstalling anything.
     */
    private SimpleColorPickerLayout.OnColorPickerItemClickListener mOnColorPickerItemClickListener;

    public OnEventListener mOnEventListener;

    public LetterTextEditStyleShadowLayout(Context context) {
        super(context);
    }

    public LetterTextEditStyleShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterTextEditStyleShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SimpleColorPickerLayout getColorPickerLayout() {
        return mColorPickerLayout;
    }

    /**
     * The three drawable getters are protected so a subclass can restyle the bar; this class reads
     * them only in onFinishInflate, so changes after inflation do not reach the bar.
     */
    protected Drawable getSeekBarBackgroundDrawable() {
        return GlobalResource.getDrawable("bar_off");
    }

    protected Drawable getSeekBarProgressDrawable() {
        return GlobalResource.getDrawable("bar_on");
    }

    protected Drawable getShadowSeekBarThumb() {
        return GlobalResource.getDrawable("bar_but_shadow");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Type
        mSoftTypeButton = findViewById(R.id.av_letter_text_edit_style_shadow_type_soft_button);
        // Each lookup is null-checked, so a layout that lacks one of these views still finishes
        // inflating.
        if (mSoftTypeButton != null) {

            // Soft starts unselected and solid selected, so solid is shown until refreshValue
            // reports a SOFT type.
            mSoftTypeButton.setSelected(false);
            mSoftTypeButton.getTextView().setText(GlobalResource.getString("general_soft"));

            // Selection is flipped here before the listener is told, so the two buttons stay
            // mutually exclusive even with no listener set.
            mSoftTypeButton.setOnClickListener((View v) -> {

                mSoftTypeButton.setSelected(true);
                mSolidTypeButton.setSelected(false);

                if (mOnEventListener != null) {
                    mOnEventListener.onShadowTypeButtonClicked(mSoftTypeButton);
                }

            });

        }

        mSolidTypeButton = findViewById(R.id.av_letter_text_edit_style_shadow_type_solid_button);
        if (mSolidTypeButton != null) {

            mSolidTypeButton.setSelected(true);
            mSolidTypeButton.getTextView().setText(GlobalResource.getString("general_solid"));

            mSolidTypeButton.setOnClickListener((View v) -> {

                mSoftTypeButton.setSelected(false);
                mSolidTypeButton.setSelected(true);

                if (mOnEventListener != null) {
                    mOnEventListener.onShadowTypeButtonClicked(mSolidTypeButton);
                }

            });

        }


        // Slider
        mShadowSeekBar = findViewById(R.id.av_letter_text_edit_style_shadow_seek_bar);
        if (mShadowSeekBar != null) {

            // Passes -1.0, 1.0 and 0.0 before the thumb and drawables are set; refreshValue later
            // moves the bar with setValue from the shadow distance.
            mShadowSeekBar.updateSeekBarValue(-1.0f, 1.0f, 0.0f);

            mShadowSeekBar.setThumb(getShadowSeekBarThumb());
            mShadowSeekBar.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());

            mShadowSeekBar.setOnEventListener(seekBarEventListener);

        }


        // Simple Color Picker
        mColorPickerLayout = findViewById(R.id.av_letter_text_edit_style_shadow_simple_color_picker);
        if (mColorPickerLayout != null) {

            // Wraps the outer listener instead of passing it, so the forwarded call uses whatever
            // listener is set at click time, and a null listener just drops the click.
            mColorPickerLayout.setOnColorPickerItemClickListener((layout, v, position, colorPresetItem) -> {
                if (mOnColorPickerItemClickListener != null) {
                    mOnColorPickerItemClickListener.onColorPickerLayoutItemClicked(layout, v, position, colorPresetItem);
                }
            });

        }

    }

    @Override
    public void refreshValue(LetterTextValue currentValue, boolean animated) {
        super.refreshValue(currentValue, animated);

        // With no shadow object none of the views change, so they keep whatever they showed
        // before.
        if (currentValue.getShadow() != null) {

            // Type
            if (currentValue.getShadow().getType() != null) {
                // Any non-null type other than SOFT selects solid; a null type leaves both buttons
                // untouched.
                if (currentValue.getShadow().getType() == LetterTextValueShadow.Type.SOFT) {
                    mSoftTypeButton.setSelected(true);
                    mSolidTypeButton.setSelected(false);
                }
                else {
                    mSoftTypeButton.setSelected(false);
                    mSolidTypeButton.setSelected(true);
                }
            }

            // Distance
            mShadowSeekBar.setValue(currentValue.getShadow().getDistance());

            // Color Picker
            if (!currentValue.getShadow().getColor().isZero()) {

                // Reached only for a non-zero colour; a zero colour leaves the picker's current
                // selection in place.
                String colorString = currentValue.getShadow().getColor().getRgbString();

                ColorPresetItem item = null;

                // Non-palette fills are matched to a solid preset by the colour's RGB string and
                // applied with false. A palette fill ignores that string and selects the shared
                // text palette item with true, but only when that item reports isPalette.
                if (currentValue.getShadow().getFill() != LetterTextValue.Fill.PALETTE) {
                    item = ColorPresetData.data().getTextSolidGroup().getItemFromColorString(colorString);
                    mColorPickerLayout.setColorPresetItem(item, false, animated);
                }
                else {

                    item = ColorPresetData.data().getTextPaletteItem();
                    if (item != null) {
                        if (item.isPalette()) {
                            mColorPickerLayout.setColorPresetItem(item, true, animated);
                        }
                    }

                }

            }

        }

    }

    @Override
    public void resetValue() {
        // Only the picker's scroll position is reset; button selection and the seek bar keep their
        // values.
        mColorPickerLayout.resetScroll();
    }

    public void setOnColorPickerItemClickListener(SimpleColorPickerLayout.OnColorPickerItemClickListener onColorPickerItemClickListener) {
        this.mOnColorPickerItemClickListener = onColorPickerItemClickListener;
    }

    public void setOnEventListener(OnEventListener listener) {
        this.mOnEventListener = listener;
    }


    /**
     * Shared listener for mShadowSeekBar; start and stop tracking are ignored, so the host hears
     * only progress changes and resets.
     */
    protected SeekBar.OnEventListener seekBarEventListener = new SeekBar.OnEventListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, float progress, int interval, boolean done) {
            if (mOnEventListener != null) {
                mOnEventListener.onShadowSeekBarChanging(progress, done, seekBar.getTouchEventType());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar, boolean singleEnded) {

        }

        @Override
        public void onSeekBarReset(SeekBar seekBar) {
            // The bar is reset before the host is notified, so by the time
            // onShadowSeekBarChangeReset runs, the bar already shows the value getDefaultValue
            // reports.
            seekBar.resetSeekBarValue();
            if (mOnEventListener != null) {
                mOnEventListener.onShadowSeekBarChangeReset(seekBar.getDefaultValue(), seekBar.getTouchEventType());
            }
        }

    };


}
