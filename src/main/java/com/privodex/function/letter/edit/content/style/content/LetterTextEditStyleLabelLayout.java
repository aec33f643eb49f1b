/*
 * Provides the panel for editing a text label's style: a scrolling row of six label-type buttons,
 * four seek bars (roundness, thickness, opacity, position), a plain color picker and a pattern
 * picker. The child views are found and bound in onFinishInflate, so the other methods rely on
 * that pass having run first. Choosing a type selects and centers its button, shows only the
 * controls that type uses and reports the type once through OnEventListener. refreshValue copies
 * an existing label's type, fill and slider values into the controls without notifying. Seek bar
 * drags, seek bar resets and picker taps are forwarded to the listeners set on this layout.
 */
package com.privodex.function.letter.edit.content.style.content;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.function.letter.LetterTextValue;
import com.privodex.function.letter.LetterTextValueLabel;
import com.privodex.function.letter.edit.content.style.LetterTextEditStyleQuickContentLayout;
import com.privodex.function.letter.edit.content.ui.LetterTextEditTypeButton;
import com.privodex.preset.color.ColorPresetData;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.ui.HorizontalScrollView;
import com.privodex.ui.SeekBar;
import com.privodex.ui.color.PatternColorPickerLayout;
import com.privodex.ui.color.SimpleColorPickerLayout;
import com.privodex.util.UIUtil;

/**
 * Implements View.OnClickListener so each type button bound in initLabelTypeButtons sends its taps
 * to onClick on this instance.
 */
public class LetterTextEditStyleLabelLayout extends LetterTextEditStyleQuickContentLayout implements View.OnClickListener {

    /**
     * The row holding the type buttons; performTypeButtonClick scrolls it so the chosen button
     * sits in the middle.
     */
    private HorizontalScrollView mScrollView;

    // Type buttons
    private LetterTextEditTypeButton mNoneButton, mFillButton, mOutlineButton, mUnderlineButton, mOverlineButton, mDoublelineButton;

    // Currently selected type button
    private LetterTextEditTypeButton mCurrentLabelTypeButton;

    // Seek bars and color pickers
    private ConstraintLayout mSeekBarWrapLayout;
    /**
     * Both pickers start hidden after inflation and are shown or hidden per label type in
     * performTypeButtonClick.
     */
    private SimpleColorPickerLayout mColorPickerLayout;
    private PatternColorPickerLayout mPatternPickerLayout;
    /**
     * Each bar runs from 0 to 1; the opacity bar's visibility is never changed by type selection,
     * so it keeps whatever state it was inflated with.
     */
    private SeekBar mSeekBarRound, mSeekBarSize, mSeekBarPosition, mSeekBarOpacity;

    /**
     * Each of these three listeners may be null, and every forwarding call checks for that before
     * using it.
     */
    private OnEventListener mOnEventListener;
    private SimpleColorPickerLayout.OnColorPickerItemClickListener mOnColorPickerItemClickListener;
    private PatternColorPickerLayout.OnPatternPickerItemClickListener mOnPatternPickerItemClickListener;

    /**
     * One instance is shared by all four bars, so each callback tells them apart by reference
     * against the bound fields; a bar that matches none is ignored. Start and stop of tracking
     * need no action here.
     */
    protected SeekBar.OnEventListener seekBarEventListener = new SeekBar.OnEventListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, float progress, int intValue, boolean done) {

            if (seekBar == mSeekBarRound) {

                // done and the bar's touch event type are passed on unchanged, so the listener
                // can tell a change during a drag from the final one after it ends.
                if (mOnEventListener != null) mOnEventListener.onLabelSeekBarRoundChanging(progress, done, seekBar.getTouchEventType());

            } else if (seekBar == mSeekBarSize) {
                if (mOnEventListener != null) mOnEventListener.onLabelSeekBarSizeChanging(progress, done, seekBar.getTouchEventType());

            } else if (seekBar == mSeekBarOpacity) {
                if (mOnEventListener != null) mOnEventListener.onLabelSeekBarOpacityChanging(progress, done, seekBar.getTouchEventType());

            } else if (seekBar == mSeekBarPosition) {
                if (mOnEventListener != null) mOnEventListener.onLabelSeekBarPositionChanging(progress, done, seekBar.getTouchEventType());

            }

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar, boolean singleEnded) {

        }

        @Override
        public void onSeekBarReset(SeekBar seekBar) {

            // The bar is reset before its default is read, so the listener gets the value the bar
            // now shows, tagged as a RESET event rather than a touch.
            seekBar.resetSeekBarValue();

            if (seekBar == mSeekBarRound) {
                if (mOnEventListener != null) mOnEventListener.onLabelSeekBarRoundChangeReset(seekBar.getDefaultValue(), SeekBar.TouchEventType.RESET);

            } else if (seekBar == mSeekBarSize) {
                if (mOnEventListener != null) mOnEventListener.onLabelSeekBarSizeChangeReset(seekBar.getDefaultValue(), SeekBar.TouchEventType.RESET);

            } else if (seekBar == mSeekBarOpacity) {
                if (mOnEventListener != null) mOnEventListener.onLabelSeekBarOpacityChangeReset(seekBar.getDefaultValue(), SeekBar.TouchEventType.RESET);

            } else if (seekBar == mSeekBarPosition) {
                if (mOnEventListener != null) mOnEventListener.onLabelSeekBarPositionChangeReset(seekBar.getDefaultValue(), SeekBar.TouchEventType.RESET);

            }

        }

    };

    public LetterTextEditStyleLabelLayout(Context context) {
        // Delegates with no attributes and a zero style; child views are bound later in
        // onFinishInflate, not in any constructor.
        this(context, null, 0);
    }

    public LetterTextEditStyleLabelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterTextEditStyleLabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Maps a label type to its bound button. It returns null for a type with no button or before
     * inflation; performTypeButtonClick then does nothing, because its instanceof check fails on
     * null.
     */
    private View getLabelButton(LetterTextValueLabel.Type labelType) {

        if (labelType == LetterTextValueLabel.Type.NONE) {
            return mNoneButton;
        } else if (labelType == LetterTextValueLabel.Type.FILL) {
            return mFillButton;
        } else if (labelType == LetterTextValueLabel.Type.OUTLINE) {
            return mOutlineButton;
        } else if (labelType == LetterTextValueLabel.Type.UNDERLINE) {
            return mUnderlineButton;
        } else if (labelType == LetterTextValueLabel.Type.DOUBLELINE) {
            return mDoublelineButton;
        } else if (labelType == LetterTextValueLabel.Type.OVERLINE) {
            return mOverlineButton;
        } else {
            return null;
        }

    }

    /**
     * Runs once for every child found during inflation. Each id is looked up by resource name
     * through GlobalResource, and a match gives the button its label type, its icon and this
     * layout as click listener.
     */
    private void initLabelTypeButtons(View child, int id) {

        if (child instanceof LetterTextEditTypeButton) {

            if (id == GlobalResource.getId("id", "av_letter_text_edit_label_type_button_none")) {
                mNoneButton = (LetterTextEditTypeButton)child;
                mNoneButton.setType(LetterTextValueLabel.Type.NONE);
                mNoneButton.setImageDrawable(GlobalResource.getDrawable("av_letter_text_label_type_button_none"));
                mNoneButton.setOnClickListener(this);
            }

            // The resource names use "full" while the type assigned is FILL.
            if (id == GlobalResource.getId("id", "av_letter_text_edit_label_type_button_full")) {
                mFillButton = (LetterTextEditTypeButton)child;
                mFillButton.setType(LetterTextValueLabel.Type.FILL);
                mFillButton.setImageDrawable(GlobalResource.getDrawable("av_letter_text_label_type_button_full"));
                mFillButton.setOnClickListener(this);
            }

            if (id == GlobalResource.getId("id", "av_letter_text_edit_label_type_button_outline")) {
                mOutlineButton = (LetterTextEditTypeButton)child;
                mOutlineButton.setType(LetterTextValueLabel.Type.OUTLINE);
                mOutlineButton.setImageDrawable(GlobalResource.getDrawable("av_letter_text_label_type_button_outline"));
                mOutlineButton.setOnClickListener(this);
            }

            if (id == GlobalResource.getId("id", "av_letter_text_edit_label_type_button_underline")) {
                mUnderlineButton = (LetterTextEditTypeButton)child;
                mUnderlineButton.setType(LetterTextValueLabel.Type.UNDERLINE);
                mUnderlineButton.setImageDrawable(GlobalResource.getDrawable("av_letter_text_label_type_button_underline"));
                mUnderlineButton.setOnClickListener(this);
            }

            if (id == GlobalResource.getId("id", "av_letter_text_edit_label_type_button_overline")) {
                mOverlineButton = (LetterTextEditTypeButton)child;
                mOverlineButton.setType(LetterTextValueLabel.Type.OVERLINE);
                mOverlineButton.setImageDrawable(GlobalResource.getDrawable("av_letter_text_label_type_button_overline"));
                mOverlineButton.setOnClickListener(this);
            }

            if (id == GlobalResource.getId("id", "av_letter_text_edit_label_type_button_doubleline")) {
                mDoublelineButton = (LetterTextEditTypeButton)child;
                mDoublelineButton.setType(LetterTextValueLabel.Type.DOUBLELINE);
                mDoublelineButton.setImageDrawable(GlobalResource.getDrawable("av_letter_text_label_type_button_doubleline"));
                mDoublelineButton.setOnClickListener(this);
            }

        }

    }

    /**
     * Unlike the type buttons, bars are matched against generated R.id constants. Each one gets
     * its own thumb, a 0 to 1 range with its default taken from LetterTextValueLabel, the shared
     * progress and background drawables, and the shared event listener.
     */
    private void initSeekBars(View child, int id) {

        if (child instanceof SeekBar) {

            if (id == R.id.av_letter_text_edit_label_seek_bar_round) {
                mSeekBarRound = (SeekBar) child;
                mSeekBarRound.setThumb(getSeekBarThumbRound());
                mSeekBarRound.changeLimits(0f, 1f, LetterTextValueLabel.defaultRoundness());
                mSeekBarRound.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());
                mSeekBarRound.setOnEventListener(seekBarEventListener);

            } else if (id == R.id.av_letter_text_edit_label_seek_bar_size) {
                mSeekBarSize = (SeekBar) child;
                mSeekBarSize.setThumb(getSeekBarThumbSize());
                mSeekBarSize.changeLimits(0f, 1f, LetterTextValueLabel.defaultThickness());
                mSeekBarSize.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());
                mSeekBarSize.setOnEventListener(seekBarEventListener);

            } else if (id == R.id.av_letter_text_edit_label_seek_bar_opacity) {
                mSeekBarOpacity = (SeekBar) child;
                mSeekBarOpacity.setThumb(getSeekBarThumbOpacity());
                mSeekBarOpacity.changeLimits(0f, 1f, LetterTextValueLabel.defaultOpacity());
                mSeekBarOpacity.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());
                mSeekBarOpacity.setOnEventListener(seekBarEventListener);

            } else if (id == R.id.av_letter_text_edit_label_seek_bar_position) {
                mSeekBarPosition = (SeekBar) child;
                mSeekBarPosition.setThumb(getSeekBarThumbPosition());
                mSeekBarPosition.changeLimits(0f, 1f, LetterTextValueLabel.defaultPosition());
                mSeekBarPosition.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());
                mSeekBarPosition.setOnEventListener(seekBarEventListener);

            }

        }

    }

    /**
     * The user-tap path: scrolls the row to the button and passes notify as true to the listener.
     */
    private void performTypeButtonClick(View view) {
        performTypeButtonClick(view, true, true);
    }

    /**
     * Selects the tapped type in a fixed order: clear every selection, mark this button, center
     * it, set each control's visibility, then report the type only if it differs from the last one
     * chosen. The scroll view, wrap layout, bars and pickers must already be bound. Views that are
     * not type buttons, including null, are ignored and leave the current type unchanged.
     */
    private void performTypeButtonClick(View view, boolean withScroll, boolean notify) {
        if (view instanceof LetterTextEditTypeButton) {

            resetAllButtons();

            if (view == mNoneButton) {

                mNoneButton.setSelected(true);
                mScrollView.scrollToCenter(mNoneButton, withScroll);

                // With no label, the wrap layout, roundness, thickness and color picker stay
                // INVISIBLE and keep their space, while the position bar and pattern picker are
                // GONE and give theirs up.
                mSeekBarWrapLayout.setVisibility(View.INVISIBLE);
                mSeekBarRound.setVisibility(View.INVISIBLE);
                mSeekBarSize.setVisibility(View.INVISIBLE);
                mSeekBarPosition.setVisibility(View.GONE);
                mColorPickerLayout.setVisibility(View.INVISIBLE);
                mPatternPickerLayout.setVisibility(View.GONE);

            } else if (view == mFillButton) {

                mFillButton.setSelected(true);
                mScrollView.scrollToCenter(mFillButton, withScroll);

                // Fill shows roundness with both pickers and hides thickness, since a filled label
                // has no stroke width to set.
                mSeekBarWrapLayout.setVisibility(View.VISIBLE);
                mSeekBarRound.setVisibility(View.VISIBLE);
                mSeekBarSize.setVisibility(View.GONE);
                mSeekBarPosition.setVisibility(View.GONE);
                mColorPickerLayout.setVisibility(View.VISIBLE);
                mPatternPickerLayout.setVisibility(View.VISIBLE);

            } else if (view == mOutlineButton) {

                mOutlineButton.setSelected(true);
                mScrollView.scrollToCenter(mOutlineButton, withScroll);

                // Outline is the only type that shows both roundness and thickness while also
                // offering patterns.
                mSeekBarWrapLayout.setVisibility(View.VISIBLE);
                mSeekBarRound.setVisibility(View.VISIBLE);
                mSeekBarSize.setVisibility(View.VISIBLE);
                mSeekBarPosition.setVisibility(View.GONE);
                mColorPickerLayout.setVisibility(View.VISIBLE);
                mPatternPickerLayout.setVisibility(View.VISIBLE);

            } else if (view == mUnderlineButton) {

                mUnderlineButton.setSelected(true);
                mScrollView.scrollToCenter(mUnderlineButton, withScroll);

                mSeekBarWrapLayout.setVisibility(View.VISIBLE);
                mSeekBarRound.setVisibility(View.GONE);
                mSeekBarSize.setVisibility(View.VISIBLE);
                // The line types reapply the position bar's limits each time they are chosen, with
                // 0.2 here and for the double line and 0.5 for the overline, so the position bar's
                // third limit value follows whichever line type was picked last.
                mSeekBarPosition.changeLimits(0f, 1f, 0.2f);
                mSeekBarPosition.setVisibility(View.VISIBLE);
                mColorPickerLayout.setVisibility(View.VISIBLE);
                // Line types offer plain colors only, so the pattern picker is removed from the
                // layout.
                mPatternPickerLayout.setVisibility(View.GONE);

            } else if (view == mOverlineButton) {

                mOverlineButton.setSelected(true);
                mScrollView.scrollToCenter(mOverlineButton, withScroll);

                mSeekBarWrapLayout.setVisibility(View.VISIBLE);
                mSeekBarRound.setVisibility(View.GONE);
                mSeekBarSize.setVisibility(View.VISIBLE);
                mSeekBarPosition.changeLimits(0f, 1f, 0.5f);
                mSeekBarPosition.setVisibility(View.VISIBLE);
                mColorPickerLayout.setVisibility(View.VISIBLE);
                mPatternPickerLayout.setVisibility(View.GONE);

            } else if (view == mDoublelineButton) {

                mDoublelineButton.setSelected(true);
                mScrollView.scrollToCenter(mDoublelineButton, withScroll);

                mSeekBarWrapLayout.setVisibility(View.VISIBLE);
                mSeekBarRound.setVisibility(View.GONE);
                mSeekBarSize.setVisibility(View.VISIBLE);
                mSeekBarPosition.changeLimits(0f, 1f, 0.2f);
                mSeekBarPosition.setVisibility(View.VISIBLE);
                mColorPickerLayout.setVisibility(View.VISIBLE);
                mPatternPickerLayout.setVisibility(View.GONE);

            }

            LetterTextEditTypeButton typeButton = (LetterTextEditTypeButton)view;

            // Choosing the same button again still redraws selection and visibility but does not
            // call the listener a second time.
            if (mCurrentLabelTypeButton != typeButton) {

                if (mOnEventListener != null) {

                    // The notify flag is passed through: true for a user tap and false when
                    // refreshValue applies a stored label, so the listener can tell the two apart.
                    mOnEventListener.onLabelTypeClick(typeButton.getType(), notify);

                }

            }

            // Stored after the comparison so the next call can see whether the type really
            // changed.
            mCurrentLabelTypeButton = typeButton;

        }
    }

    /**
     * Each button is checked for null, so this still works when a layout lacks one of the six ids.
     */
    private void resetAllButtons() {

        if (mNoneButton != null) mNoneButton.setSelected(false);
        if (mFillButton != null) mFillButton.setSelected(false);
        if (mOutlineButton != null) mOutlineButton.setSelected(false);
        if (mUnderlineButton != null) mUnderlineButton.setSelected(false);
        if (mOverlineButton != null) mOverlineButton.setSelected(false);
        if (mDoublelineButton != null) mDoublelineButton.setSelected(false);

    }

    /**
     * Returns null until onFinishInflate has bound the picker.
     */
    public SimpleColorPickerLayout getColorPickerLayout() {
        return mColorPickerLayout;
    }

    public PatternColorPickerLayout getPatternPickerLayout() {
        return mPatternPickerLayout;
    }

    /**
     * These drawable getters are protected so a subclass can restyle the bars; they are called
     * only while bars are bound during inflation.
     */
    protected Drawable getSeekBarBackgroundDrawable() {
        return GlobalResource.getDrawable("bar_off");
    }

    protected Drawable getSeekBarProgressDrawable() {
        return GlobalResource.getDrawable("bar_on");
    }

    protected Drawable getSeekBarThumbOpacity() {
        return GlobalResource.getDrawable("av_bar_but_off");
    }

    protected Drawable getSeekBarThumbPosition() {
        return GlobalResource.getDrawable("av_bar_but_spacing_line");
    }

    protected Drawable getSeekBarThumbRound() {
        return GlobalResource.getDrawable("av_bar_but_radius");
    }

    protected Drawable getSeekBarThumbSize() {
        return GlobalResource.getDrawable("av_bar_but_size");
    }

    // ----------------------------------------------------- //
    // <!-- MARK: Override (View)
    // ----------------------------------------------------- //

    @Override
    public void onClick(View v) {
        // Every type button registers this layout as its listener, so this covers exactly those
        // taps and uses the scrolling, notifying path.
        performTypeButtonClick(v);
    }

    @Override
    protected void onFinishInflate() {
        // The superclass finishes its own inflation before the children are bound here.
        super.onFinishInflate();

        // The callback receives each child view with its id and passes it through every matcher
        // below, so one pass binds buttons, bars, scroll view, wrap layout and pickers.
        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {

            @Override
            public void enumerateView(View child, int id) {

                initLabelTypeButtons(child, id);
                initSeekBars(child, id);

                if (id == GlobalResource.getId("id", "av_letter_text_edit_label_horizontal_scroll_view")) {
                    mScrollView = (HorizontalScrollView) child;
                    mScrollView.setHorizontalScrollBarEnabled(false);

                } if (id == GlobalResource.getId("id", "av_letter_text_edit_label_seek_bar_wrap_layout")) {
                    mSeekBarWrapLayout = (ConstraintLayout) child;
                    // The wrap layout and color picker start INVISIBLE and the pattern picker
                    // GONE, the same state the no-label type produces, until a type is applied.
                    mSeekBarWrapLayout.setVisibility(View.INVISIBLE);

                } if (id == GlobalResource.getId("id", "av_letter_text_edit_label_simple_color_picker")) {

                    mColorPickerLayout = (SimpleColorPickerLayout)child;
                    mColorPickerLayout.setVisibility(View.INVISIBLE);
                    // The lambda reads mOnColorPickerItemClickListener at tap time, so the outer
                    // listener may be set before or after inflation and may be replaced later.
                    mColorPickerLayout.setOnColorPickerItemClickListener((SimpleColorPickerLayout colorPickerLayout, View v, int position, String color) -> {
                        if (mOnColorPickerItemClickListener != null) mOnColorPickerItemClickListener.onColorPickerLayoutItemClicked(colorPickerLayout, v, position , color);
                    });

                } if (id == GlobalResource.getId("id", "av_letter_text_edit_label_pattern_color_picker")) {

                    mPatternPickerLayout = (PatternColorPickerLayout) child;
                    mPatternPickerLayout.setVisibility(View.GONE);
                    // Same deferred forwarding for pattern taps, reading
                    // mOnPatternPickerItemClickListener only when an item is chosen.
                    mPatternPickerLayout.setOnColorPickerItemClickListener((PatternColorPickerLayout layout, View view, ColorPresetItem item) -> {
                        if (mOnPatternPickerItemClickListener != null) mOnPatternPickerItemClickListener.onPatternPickerLayoutItemClicked(layout, view, item);
                    });

                }

            }

        });

    }

    // ----------------------------------------------------- //
    // <!-- MARK: Implement
    // ----------------------------------------------------- //

    @Override
    public void refreshValue(LetterTextValue letterTextItem, boolean isChangingStatus) {
        // The superclass refresh runs first; without a label, nothing below changes and the
        // controls keep their previous state.
        super.refreshValue(letterTextItem, isChangingStatus);

        if (letterTextItem.getLabel() != null) {

            LetterTextValueLabel label = letterTextItem.getLabel();

            if (label.getType() != null) {
                // Applies the stored type with the scroll flag and notify both false; the listener
                // still hears of a changed type, but with notify false.
                performTypeButtonClick(getLabelButton(label.getType()), false, false);
            }

            LetterTextValue.Fill fill = label.getFill();

            // COLOR and PALETTE both look up a color preset by its RGB string and differ only in
            // the flag passed to setColorPresetItem, false for COLOR and true for PALETTE. If no
            // preset matches, the color picker's selection is left unchanged. Any fill other than
            // these and PATTERN touches neither picker.
            if (fill == LetterTextValue.Fill.COLOR || fill == LetterTextValue.Fill.PALETTE) {

                // A label whose fill is COLOR or PALETTE is expected to carry a color here.
                String colorRgb = label.getColor().getRgbString();

                if (fill == LetterTextValue.Fill.COLOR) {
                    ColorPresetItem colorItem = ColorPresetData.data().getItemFromColorString(colorRgb);
                    if (colorItem != null) mColorPickerLayout.setColorPresetItem(colorItem, false, isChangingStatus);
                } else {
                    ColorPresetItem colorItem = ColorPresetData.data().getItemFromColorString(colorRgb);
                    if (colorItem != null) mColorPickerLayout.setColorPresetItem(colorItem, true, isChangingStatus);
                }

                // Clears any pattern selection so only the color choice shows as active.
                mPatternPickerLayout.resetPatternPickerItemLayout();

            } else if (fill == LetterTextValue.Fill.PATTERN) {
                String patternName = label.getPatternValue();
                // A pattern fill is shown by name in the pattern picker, and the color picker's
                // selection is cleared in turn.
                mPatternPickerLayout.setPatternResource(patternName, isChangingStatus);
                mColorPickerLayout.resetColorPickerItemLayout();
            }

            // All four bars are set whether or not the current type shows them, so a hidden bar
            // already holds the label's value when a later type choice reveals it.
            mSeekBarRound.setValue(label.getRoundness());
            mSeekBarSize.setValue(label.getThickness());
            mSeekBarPosition.setValue(label.getPosition());
            mSeekBarOpacity.setValue(label.getOpacity());

        }
    }

    @Override
    public void resetValue() {
        // Only the pickers' scroll positions are reset; selections, seek bar values and the chosen
        // type are kept.
        mColorPickerLayout.resetScroll();
        mPatternPickerLayout.resetScroll();
    }

    // ----------------------------------------------------- //
    // <!-- MARK: Listener
    // ----------------------------------------------------- //

    public void setOnColorPickerItemClickListener(SimpleColorPickerLayout.OnColorPickerItemClickListener listener) {
        // Stores the listener used by the color picker's forwarding lambda; null stops forwarding.
        mOnColorPickerItemClickListener = listener;
    }

    public void setOnEventListener(OnEventListener listener) {
        // Receives type choices and every seek bar change and reset; null silences them.
        mOnEventListener = listener;
    }

    public void setOnPatternPickerItemClickListener(PatternColorPickerLayout.OnPatternPickerItemClickListener listener) {
        // Stores the listener used by the pattern picker's forwarding lambda; null stops
        // forwarding.
        mOnPatternPickerItemClickListener = listener;
    }

    // ----------------------------------------------------- //
    // <!-- MARK: Interface
    // ----------------------------------------------------- //

    public interface OnEventListener {

        /**
         * The notify argument is false when the type comes from refreshValue rather than from a
         * tap.
         */
        void onLabelTypeClick(LetterTextValueLabel.Type type, boolean notify);

        /**
         * done and the touch event type come straight from the bar, so the listener can treat drag
         * updates differently from the final value.
         */
        void onLabelSeekBarRoundChanging(float progress, boolean done, SeekBar.TouchEventType eventType);
        void onLabelSeekBarSizeChanging(float progress, boolean done, SeekBar.TouchEventType eventType);
        void onLabelSeekBarOpacityChanging(float progress, boolean done, SeekBar.TouchEventType eventType);
        void onLabelSeekBarPositionChanging(float progress, boolean done, SeekBar.TouchEventType eventType);

        /**
         * Called after the bar has been reset, with the bar's default value and a RESET event
         * type.
         */
        void onLabelSeekBarRoundChangeReset(float progress, SeekBar.TouchEventType eventType);
        void onLabelSeekBarSizeChangeReset(float progress, SeekBar.TouchEventType eventType);
        void onLabelSeekBarOpacityChangeReset(float progress, SeekBar.TouchEventType eventType);
        void onLabelSeekBarPositionChangeReset(float progress, SeekBar.TouchEventType eventType);

    }

}
