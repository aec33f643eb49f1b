/*
 * Panel for adjusting a sticker's opacity, hue and color, which forwards each user change to two
 * listener interfaces. onFinishInflate finds and configures two seek bars, a swatch picker and a
 * hidden color palette. setAddon then loads a StickerAddon's current values and uses its color
 * type to choose whether the picker or the hue bar is visible. Seek bar events from both bars go
 * through one shared listener that recognises the opacity bar by reference. Picker taps either
 * open the palette or report a color, and palette drags report intermediate and final colors.
 * setAddon and setColorType use the picker without a null check, so they must run after inflation.
 */
package com.privodex.function.sticker.ui.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.av.multitrack.addon.sticker.StickerAddon;
import com.privodex.lang.OptionMap;
import com.privodex.preset.color.ColorPresetData;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.preset.sticker.item.StickerPresetItem;
import com.privodex.ui.SeekBar;
import com.privodex.ui.color.SimpleColorPickerLayout;
import com.privodex.ui.color.palette.ColorPaletteWrapLayout;
import com.privodex.ui.ref.RefConstraintLayout;

public class StickerEditAdjustLayout extends RefConstraintLayout implements ColorPaletteWrapLayout.OnEventListener {

    protected ColorPaletteWrapLayout mColorPaletteWrapLayout;
    protected SimpleColorPickerLayout mSimpleColorPickerLayout;
    protected SeekBar mOpacitySeekBar;
    protected SeekBar mHueSeekBar;

    /**
     * Last type given to setColorType; it decides whether the picker or the hue bar is visible.
     */
    protected StickerPresetItem.ColorType mColorType;

    /**
     * Receives picker taps and palette drag results; while null, those events are dropped.
     */
    protected OnAdjustColorPickerListener mColorPickerListener;
    public void setColorPickerListener(OnAdjustColorPickerListener listener) {
        mColorPickerListener = listener;
    }

    /**
     * Receives seek bar changes and touch ends; while null, nothing is reported, though a reset
     * still moves the bar to its default.
     */
    protected OnAdjustSeekBarListener mSeekBarListener;
    public void setSeekBarListener(OnAdjustSeekBarListener listener) {
        mSeekBarListener = listener;
    }

    public StickerEditAdjustLayout(Context context) {
        super(context);

        init(context, null);
    }

    public StickerEditAdjustLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public StickerEditAdjustLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    /**
     * Empty hook run from every constructor, before any children are inflated.
     */
    protected void init(Context context, AttributeSet attrs) {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The opacity bar spans 0 to 1 and starts at 1, fully opaque; the null check lets a layout
        // leave it out.
        mOpacitySeekBar = (SeekBar) findViewById(R.id.av_sticker_edit_adjust_opacity_seekBar);
        if (mOpacitySeekBar != null) {
            mOpacitySeekBar.updateSeekBarValue(0.0f, 1.0f, 1.0f);
            mOpacitySeekBar.setThumb(getOpacitySeekBarThumb());
            mOpacitySeekBar.setProgressDrawable(getSeekBarProgressDrawable(),
                    getSeekBarBackgroundDrawable());
            mOpacitySeekBar.setOnEventListener(seekBarEventListener);
        }
        mHueSeekBar = (SeekBar) findViewById(R.id.av_sticker_edit_adjust_hue_seekBar);
        if (mHueSeekBar != null) {
            // The hue bar spans 0 to 1 and starts at 0. It uses the FILL type and the same
            // drawable for progress and background, so the hue gradient covers the whole track.
            mHueSeekBar.updateSeekBarValue(0.0f, 1.0f, 0.0f);
            mHueSeekBar.setThumb(getHueSeekBarThumb());
            mHueSeekBar.setType(SeekBar.Type.FILL);
            mHueSeekBar.setProgressDrawable(getHueSeekBarBackgroundDrawable(),
                    getHueSeekBarBackgroundDrawable());
            mHueSeekBar.setOnEventListener(seekBarEventListener);
        }

        // The picker and palette are not null-checked, so the inflated layout must contain both.
        mSimpleColorPickerLayout = findViewById(R.id.av_sticker_edit_adjust_color_picker);
        mSimpleColorPickerLayout.setOnColorPickerItemClickListener(mColorPickerEventListener);

        // 컬러 팔레트
        mColorPaletteWrapLayout = findViewById(
                GlobalResource.getId("id", "av_sticker_edit_adjust_color_palette_wrap_layout"));
        // Starts transparent and invisible until animateColorPaletteShown reveals it; this layout
        // handles its drag and close events.
        mColorPaletteWrapLayout.setAlpha(0.0f);
        mColorPaletteWrapLayout.setVisibility(INVISIBLE);
        mColorPaletteWrapLayout.setOnEventListener(this);
    }

    /**
     * Does nothing if the palette was not found during inflation.
     */
    public void animateColorPaletteShown(boolean isShown, boolean animated) {
        if (mColorPaletteWrapLayout != null) {
            mColorPaletteWrapLayout.animateShown(isShown, animated);
        }
    }

    public void setAddon(StickerAddon addon) {

        // Visibility is set first so the controls matching the addon's type are shown before their
        // values are filled in.
        StickerPresetItem.ColorType colorType = addon.getColorType();
        setColorType(colorType);

        if (mOpacitySeekBar != null) {
            mOpacitySeekBar.setValue((float) addon.getOpacity());
        }
        if (colorType == StickerPresetItem.ColorType.HUE) {
            if (mHueSeekBar != null) {
                // The hue is only loaded for HUE stickers; for the color types the bar stays
                // hidden and keeps its previous value.
                mHueSeekBar.setValue(addon.getHue().floatValue());
            }
        }
        else if (colorType == StickerPresetItem.ColorType.COLOR) {

            // An explicit color wins; otherwise the addon's default is used, and if both are null
            // the picker selection is left unchanged.
            String color = addon.getColor();
            if (color == null) {
                color = addon.getColorDefault();
            }

            if (color != null) {
                // The preset lookup takes hex without the hash, so "#FF0000" becomes "FF0000".
                String hexText = color;
                if (color.contains("#")) {
                    hexText = color.replace("#", "");
                }

                ColorPresetItem colorPresetItem = ColorPresetData.data().getItemFromColorString(hexText);
                // If no preset matches the string, the picker is neither updated nor scrolled.
                if (colorPresetItem != null) {
                    mSimpleColorPickerLayout.setColorPresetItem(colorPresetItem, false, false);
                    mSimpleColorPickerLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                            // Scrolling waits for a layout pass while the picker is visible, so
                            // the selected swatch can be centred. The listener then removes
                            // itself, so later layouts don't re-centre it; while the picker stays
                            // hidden it remains attached.
                            if (mSimpleColorPickerLayout.getVisibility() == VISIBLE) {
                                mSimpleColorPickerLayout.scrollToCenter(mSimpleColorPickerLayout.getSelectedColorItemLayout());
                                mSimpleColorPickerLayout.removeOnLayoutChangeListener(this);
                            }
                        }
                    });
                }
            }

        }
        else if (colorType == StickerPresetItem.ColorType.COLOR_PALETTE) {

            String color = addon.getColor();
            if (color == null) {
                color = addon.getColorDefault();
            }

            if (color != null) {
                if (color.contains("#")) {
                    color = color.replace("#", "");
                }
            }

            // For palette stickers the picker shows the shared text palette preset, but only when
            // that preset is flagged as a palette.
            ColorPresetItem textPaletteItem = ColorPresetData.data().getTextPaletteItem();

            if (textPaletteItem != null && textPaletteItem.isPalette()) {
                mSimpleColorPickerLayout.setColorPresetItem(textPaletteItem, true, false);
                mSimpleColorPickerLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                        if (mSimpleColorPickerLayout.getVisibility() == VISIBLE) {
                            mSimpleColorPickerLayout.scrollToCenter(mSimpleColorPickerLayout.getSelectedColorItemLayout());
                            mSimpleColorPickerLayout.removeOnLayoutChangeListener(this);
                        }
                    }
                });
            }

        }

    }

    /**
     * Types other than COLOR, COLOR_PALETTE and HUE leave visibility unchanged. The hue bar is
     * skipped when it is absent from the layout.
     */
    public void setColorType(StickerPresetItem.ColorType colorType) {
        mColorType = colorType;

        // COLOR and COLOR_PALETTE share the picker. INVISIBLE, not GONE, keeps the hidden
        // control's space so the panel's layout doesn't shift.
        if (mColorType == StickerPresetItem.ColorType.COLOR || mColorType == StickerPresetItem.ColorType.COLOR_PALETTE) {
            mSimpleColorPickerLayout.setVisibility(VISIBLE);
            if (mHueSeekBar != null) {
                mHueSeekBar.setVisibility(INVISIBLE);
            }
        }
        else if (mColorType == StickerPresetItem.ColorType.HUE) {
            mSimpleColorPickerLayout.setVisibility(INVISIBLE);
            if (mHueSeekBar != null) {
                mHueSeekBar.setVisibility(VISIBLE);
            }
        }
    }

    // region - drawables
    protected Drawable getSeekBarProgressDrawable() {
        return GlobalResource.getDrawable("bar_on");
    }

    protected Drawable getSeekBarBackgroundDrawable() {
        return GlobalResource.getDrawable("bar_off");
    }

    protected Drawable getOpacitySeekBarThumb() {
        return GlobalResource.getDrawable("bar_but_off");
    }

    protected Drawable getHueSeekBarBackgroundDrawable() {
        return GlobalResource.getDrawable("hue_bar");
    }

    protected Drawable getHueSeekBarThumb() {
        return GlobalResource.getDrawable("bar_but_hue");
    }
    // endregion - drawables

    /* Listener */
    protected SimpleColorPickerLayout.OnColorPickerItemClickListener mColorPickerEventListener =
            new SimpleColorPickerLayout.OnColorPickerItemClickListener() {
        @Override
        public void onColorPickerLayoutItemClicked(SimpleColorPickerLayout layout, View view, int index, String selectedColor) {

            // The palette button opens the full palette with animation instead of reporting a
            // color; any other swatch sends its color string to the listener.
            if (view.getId() == GlobalResource.getId("id", "ui_color_picker_palette_button")) {
                animateColorPaletteShown(true, true);
            }
            else {
                if (mColorPickerListener != null) {
                    mColorPickerListener.adjustColorPickerClicked(StickerEditAdjustLayout.this, selectedColor);
                }
            }

        }
    };

    /**
     * One instance serves both bars. Any bar that is not the opacity bar is treated as the hue bar
     * for progress and touch-end events.
     */
    protected SeekBar.OnEventListener seekBarEventListener = new SeekBar.OnEventListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, float value, int intValue, boolean done) {
            if (mSeekBarListener != null) {
                if (seekBar == mOpacitySeekBar) {
                    // The bar's done flag is passed in the fromUser slot, and isReset is false for
                    // ordinary drags.
                    mSeekBarListener.adjustOpacitySeekBarChanged(seekBar, value, done, false);
                } else {
                    mSeekBarListener.adjustHueSeekBarChanged(seekBar, value, done, false);
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar, boolean singleEnded) {
            if (mSeekBarListener != null) {
                if (seekBar == mOpacitySeekBar) {
                    mSeekBarListener.adjustOpacityStopTracking(seekBar, singleEnded);
                } else {
                    mSeekBarListener.adjustHueStopTracking(seekBar, singleEnded);
                }
            }
        }

        @Override
        public void onSeekBarReset(SeekBar seekBar) {
            // Reset restores the starting values from onFinishInflate, 1.0 for opacity and 0.0 for
            // hue, then reports the new value with isReset true.
            if (seekBar == mOpacitySeekBar) {
                seekBar.setValue(1.0f);
            } else if (seekBar == mHueSeekBar) {
                seekBar.setValue(0.0f);
            }

            if (mSeekBarListener != null) {
                if (seekBar == mOpacitySeekBar) {
                    mSeekBarListener.adjustOpacitySeekBarChanged(seekBar, seekBar.getValue(), false, true);
                } else {
                    mSeekBarListener.adjustHueSeekBarChanged(seekBar, seekBar.getValue(), false, true);
                }
            }
        }
    };

    // region - override
    @Override
    public void onColorPaletteDragging(ColorPaletteWrapLayout layout, View view, OptionMap optionMap) {
        // Reads three entries from the option map; color and selected_index are unboxed, so they
        // must be present as Integers. Only the hex text is passed on.
        String hexColor = (String) optionMap.get("hex_text");
        int color = (Integer) optionMap.get("color");
        int selectedIndex = (Integer) optionMap.get("selected_index");

        if (mColorPickerListener != null) {
            mColorPickerListener.adjustColorPaletteItemDragging(this, hexColor);
        }
    }

    @Override
    public void onColorPaletteDragEnded(ColorPaletteWrapLayout layout, View view, OptionMap optionMap) {
        String hexColor = (String) optionMap.get("hex_text");

        if (mColorPickerListener != null) {
            // When a listener is set, the picker's current preset is applied again before the
            // final color is reported.
            mSimpleColorPickerLayout.setColorPresetItem(mSimpleColorPickerLayout.getCurrentColorPresetItem(), true);
            mColorPickerListener.adjustColorPaletteItemDragEnded(this, hexColor);
        }
    }

    @Override
    public void onColorPaletteClosed(ColorPaletteWrapLayout layout) {
        // Closing hides the palette with animation, then reselects in the picker the item it
        // currently marks with a white border, if it has a preset.
        mColorPaletteWrapLayout.animateShown(false, true);

        if (mSimpleColorPickerLayout.getCurrentColorPresetItem() != null) {
            ColorPresetItem selectedItem = mSimpleColorPickerLayout.getCurrentWhiteBorderedItem();
            mSimpleColorPickerLayout.setColorPresetItem(selectedItem, false, false);
        }
    }
    // endregion - override

    public interface OnAdjustSeekBarListener {
        /**
         * fromUser receives the seek bar's done flag; isReset is true only for calls from
         * onSeekBarReset.
         */
        void adjustOpacitySeekBarChanged(SeekBar seekBar, float value, boolean fromUser, boolean isReset);
        void adjustOpacityStopTracking(SeekBar seekBar, boolean singleEnded);
        void adjustHueSeekBarChanged(SeekBar seekBar, float value, boolean fromUser, boolean isReset);
        void adjustHueStopTracking(SeekBar seekBar, boolean singleEnded);
    }

    public interface OnAdjustColorPickerListener {
        /**
         * selectedColor is the color string from the tapped swatch.
         */
        void adjustColorPickerClicked(StickerEditAdjustLayout colorPickerLayout, String selectedColor);
        void adjustColorPaletteItemDragging(StickerEditAdjustLayout colorPickerLayout, String selectedColor);
        void adjustColorPaletteItemDragEnded(StickerEditAdjustLayout colorPickerLayout, String selectedColor);
    }

}
