/*
 * Runs the style panel of the letter-text editor. It inflates one content page for each style
 * category whose layout is a quick content layout. When the category bar changes, it swaps the
 * visible page inside a base frame. It turns every color-picker, pattern-picker, palette-drag,
 * seek-bar and button event into an editOptionMap call on the edit manager, keyed by the category.
 * init fills the page map in the constructor, before onFinishInflate finds the quick layout, base
 * frame and palette wrap among the children and shows the fill page. The field mContentLayout
 * holds the page on screen and decides which color key a palette or picker event edits.
 */
package com.privodex.function.letter.edit.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterTextValueLabel;
import com.privodex.function.letter.LetterTextValueShadow;
import com.privodex.function.letter.edit.LetterTextEditContentLayout;
import com.privodex.function.letter.edit.LetterTextEditManager;
import com.privodex.function.letter.edit.content.style.LetterTextEditStyle;
import com.privodex.function.letter.edit.content.style.LetterTextEditStyleQuickContentLayout;
import com.privodex.function.letter.edit.content.style.LetterTextEditStyleQuickLayout;
import com.privodex.function.letter.edit.content.style.content.LetterTextEditStyleFillLayout;
import com.privodex.function.letter.edit.content.style.content.LetterTextEditStyleLabelLayout;
import com.privodex.function.letter.edit.content.style.content.LetterTextEditStyleOutlineLayout;
import com.privodex.function.letter.edit.content.style.content.LetterTextEditStyleShadowLayout;
import com.privodex.function.letter.edit.content.style.ui.LetterTextEditStyleShadowTypeButton;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.ui.SeekBar;
import com.privodex.ui.color.PatternColorPickerLayout;
import com.privodex.ui.color.SimpleColorPickerLayout;
import com.privodex.ui.color.palette.ColorPaletteWrapLayout;
import com.privodex.ui.quick.QuickCategoryScrollView;
import com.privodex.util.UIUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * One object serves as the listener for the category bar, the palette wrap, and the pickers and
 * seek bars of every page. Each callback therefore first compares mContentLayout with the typed
 * page fields to decide which option it edits.
 */
public class LetterTextEditStyleLayout extends LetterTextEditContentLayout
        implements QuickCategoryScrollView.OnEventListener,
        ColorPaletteWrapLayout.OnEventListener,
        SimpleColorPickerLayout.OnColorPickerItemClickListener,
        PatternColorPickerLayout.OnPatternPickerItemClickListener,
        LetterTextEditStyleLabelLayout.OnEventListener,
        LetterTextEditStyleShadowLayout.OnEventListener,
        LetterTextEditStyleOutlineLayout.OnEventListener {

    /**
     * Found in onFinishInflate as the first LetterTextEditStyleQuickLayout child. Its category bar
     * reports taps to onCategory, and its selected index is kept in step with the shown category.
     */
    private LetterTextEditStyleQuickLayout mQuickLayout;

    /**
     * Frame that holds exactly one page at a time; changeContentCategory removes the previous page
     * before adding the next.
     */
    private FrameLayout mBaseLayout;
    /**
     * Full palette overlay shared by all pages. It starts transparent and invisible, opens from a
     * page's palette button and is hidden again on close, reset or label type NONE.
     */
    private ColorPaletteWrapLayout mColorPaletteWrapLayout;

    /**
     * Pages keyed by Category.toKey(), filled once in init. A LinkedHashMap keeps them in
     * Category.values() order, so reset, refresh and setManager loops visit pages in category
     * order.
     */
    private HashMap<String, LetterTextEditStyleQuickContentLayout> mContentLayoutMap;
    /**
     * Category whose page is currently in mBaseLayout; set first thing in changeContentCategory.
     */
    private LetterTextEditStyle.Category mContentCategory;
    /**
     * Page currently attached to mBaseLayout, or null before the first changeContentCategory. The
     * callbacks compare it by identity with the typed fields below.
     */
    private LetterTextEditStyleQuickContentLayout mContentLayout;

    /**
     * Each typed field is assigned only the first time its category is shown. Until then it is
     * null, so an identity check against it fails and that branch of a callback is skipped.
     */
    private LetterTextEditStyleFillLayout mFillLayout;
    private LetterTextEditStyleShadowLayout mShadowLayout;
    private LetterTextEditStyleOutlineLayout mOutlineLayout;
    private LetterTextEditStyleLabelLayout mLabelLayout;


    /**
     * Code-only construction still builds the page map. mBaseLayout and the palette are found only
     * in onFinishInflate, which runs when the view is inflated from XML.
     */
    public LetterTextEditStyleLayout(Context context) {
        super(context);

        init(context, null);
    }

    public LetterTextEditStyleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public LetterTextEditStyleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    /**
     * Shared by confirm and cancel. It closes the palette at once without animation, and clears
     * every page, not just the visible one. It then selects FILL both on the bar and in the frame,
     * so the next edit session always opens on the fill page.
     */
    private void resetStyleLayout() {
        mColorPaletteWrapLayout.animateShown(false, false);

        for (LetterTextEditStyleQuickContentLayout contentLayout : mContentLayoutMap.values())
            contentLayout.resetValue();

        mQuickLayout.getCategoryBar().setSelectedIndex(LetterTextEditStyle.Category.FILL.asInt());
        changeContentCategory(LetterTextEditStyle.Category.FILL);
    }

    /**
     * Swaps the visible page and hooks this object up as listener for that page's controls. Each
     * category shown must have an entry in mContentLayoutMap, because the looked-up page is added
     * straight to mBaseLayout. Listeners are set again on every visit, which only replaces the
     * same listener with itself.
     */
    public void changeContentCategory(LetterTextEditStyle.Category category) {

        mContentCategory = category;

        if (mContentLayout != null)
            mBaseLayout.removeView(mContentLayout);

        mContentLayout = mContentLayoutMap.get(mContentCategory.toKey());

        mBaseLayout.addView(mContentLayout);

        // Fill and label pages have both a color picker and a pattern picker. Shadow and outline
        // register only a color picker plus their own event listener.
        if (mContentCategory == LetterTextEditStyle.Category.FILL) {
            mFillLayout = (LetterTextEditStyleFillLayout) mContentLayoutMap.get(mContentCategory.toKey());
            mFillLayout.setOnColorPickerItemClickListener(this);
            mFillLayout.setOnPatternPickerItemClickListener(this);
        }

        if (mContentCategory == LetterTextEditStyle.Category.SHADOW) {
            mShadowLayout = (LetterTextEditStyleShadowLayout) mContentLayoutMap.get(mContentCategory.toKey());
            mShadowLayout.setOnColorPickerItemClickListener(this);
            mShadowLayout.setOnEventListener(this);
        }

        if (mContentCategory == LetterTextEditStyle.Category.LABEL) {
            mLabelLayout = (LetterTextEditStyleLabelLayout) mContentLayoutMap.get(mContentCategory.toKey());
            mLabelLayout.setOnEventListener(this);
            mLabelLayout.setOnColorPickerItemClickListener(this);
            mLabelLayout.setOnPatternPickerItemClickListener(this);
        }

        if (mContentCategory == LetterTextEditStyle.Category.OUTLINE) {
            mOutlineLayout = (LetterTextEditStyleOutlineLayout) mContentLayoutMap.get(mContentCategory.toKey());
            mOutlineLayout.setOnColorPickerItemClickListener(this);
            mOutlineLayout.setOnEventListener(this);
        }
    }

    /**
     * Runs in every constructor, before onFinishInflate and setManager, which both rely on the
     * map. Pages are inflated with a null parent, so they stay detached until
     * changeContentCategory adds one to mBaseLayout.
     */
    public void init(Context context, AttributeSet attrs) {

        mContentLayoutMap = new LinkedHashMap<String, LetterTextEditStyleQuickContentLayout>();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (LetterTextEditStyle.Category category : LetterTextEditStyle.Category.values()) {

            View contentLayout = inflater.inflate(category.asLayoutId(), null);

            // A category whose inflated root is not a quick content layout gets no map entry.
            if (contentLayout instanceof LetterTextEditStyleQuickContentLayout) {

                LetterTextEditStyleQuickContentLayout quickContentLayout = (LetterTextEditStyleQuickContentLayout) contentLayout;
                mContentLayoutMap.put(category.toKey(), quickContentLayout);

            }
        }
    }

    /**
     * The bar index is used both as the bar selection and through Category.from(index). The bar
     * order must therefore match the category numbering, as resetStyleLayout also assumes when it
     * selects FILL.asInt().
     */
    @Override
    public void onCategory(int index, Object tag) {

        String key = (String) tag;

        mQuickLayout.getCategoryBar().setSelectedIndex(index);
        changeContentCategory(LetterTextEditStyle.Category.from(index));
    }

    @Override
    public void onCategoryEditCancel() {
        super.onCategoryEditCancel();

        resetStyleLayout();
    }

    @Override
    public void onCategoryEditConfirm() {
        super.onCategoryEditConfirm();

        resetStyleLayout();
    }

    @Override
    public void onCategoryEditInit(LetterText letterText, Time moreOptionsTime) {
        super.onCategoryEditInit(letterText, moreOptionsTime);

        // 색상 값 초기화.
        for (LetterTextEditStyleQuickContentLayout contentLayout : mContentLayoutMap.values())
            contentLayout.refreshValue(letterText.getValue(), false);

        // When the label page is open with the palette showing and the label type is NONE, the
        // palette is closed without animation. The null check on getLabel() guards the type
        // lookup.
        if (mContentLayout == mLabelLayout && mColorPaletteWrapLayout.isShown() && letterText.getValue().getLabel() != null && letterText.getValue().getLabel().getType() == LetterTextValueLabel.Type.NONE)
            mColorPaletteWrapLayout.animateShown(false, false);
    }

    @Override
    public void onCategoryEditStart() {
        super.onCategoryEditStart();

        mManager.playOptionMap(Time.invalid());
        mManager.setEditingTextAnimationEnable(false);
    }

    @Override
    public void onColorPaletteClosed(ColorPaletteWrapLayout wrapLayout) {
        mColorPaletteWrapLayout.animateShown(false, true);

        if (mContentLayout == mFillLayout) {
            ColorPresetItem currentItem = mFillLayout.getColorPickerLayout().getCurrentWhiteBorderedItem();
            mFillLayout.getColorPickerLayout().setColorPresetItem(currentItem, false, false);
        } else if (mContentLayout == mShadowLayout) {
            ColorPresetItem currentItem = mShadowLayout.getColorPickerLayout().getCurrentWhiteBorderedItem();
            mShadowLayout.getColorPickerLayout().setColorPresetItem(currentItem, false, false);
        } else if (mContentLayout == mOutlineLayout) {
            ColorPresetItem currentItem = mOutlineLayout.getColorPickerLayout().getCurrentWhiteBorderedItem();
            mOutlineLayout.getColorPickerLayout().setColorPresetItem(currentItem, false, false);
        } else if (mContentLayout == mLabelLayout) {
            ColorPresetItem currentItem = mLabelLayout.getColorPickerLayout().getCurrentWhiteBorderedItem();
            mLabelLayout.getColorPickerLayout().setColorPresetItem(currentItem, false, false);
        }
    }

    @Override
    public void onColorPaletteDragEnded(ColorPaletteWrapLayout wrapLayout, View view, OptionMap item) {

        if (mContentLayout == mFillLayout) {
            mFillLayout.getColorPickerLayout().resetColorPickerItemLayout();
            mFillLayout.getPatternPickerLayout().resetPatternPickerItemLayout();

            // getInt is used here, while the dragging callback casts the raw value.
            if (item.getInt("selected_index") == -1) {
                mFillLayout.getColorPickerLayout().setColorPresetItem(mFillLayout.getColorPickerLayout().getCurrentColorPresetItem(), true);

                mManager.editOptionMap("fill",
                        "palette",
                        "fill-color",
                        (int) item.get("color"),
                        "hex_text_from_palette",
                        (String) item.get("hex_text"),
                        "is_drag_end",
                        true);
            }
        } else if (mContentLayout == mShadowLayout) {
            mShadowLayout.getColorPickerLayout().resetColorPickerItemLayout();

            if (item.getInt("selected_index") == -1) {
                mShadowLayout.getColorPickerLayout().setColorPresetItem(mShadowLayout.getColorPickerLayout().getCurrentColorPresetItem(), true);

                mManager.editOptionMap("fill",
                        "palette",
                        "shadow-color",
                        (int) item.get("color"),
                        "hex_text_from_palette",
                        (String) item.get("hex_text"),
                        "is_drag_end",
                        true);
            }
        } else if (mContentLayout == mOutlineLayout) {
            mOutlineLayout.getColorPickerLayout().resetColorPickerItemLayout();

            if (item.getInt("selected_index") == -1) {
                mOutlineLayout.getColorPickerLayout().setColorPresetItem(mOutlineLayout.getColorPickerLayout().getCurrentColorPresetItem(), true);

                mManager.editOptionMap("fill",
                        "palette",
                        "outline-color",
                        (int) item.get("color"),
                        "hex_text_from_palette",
                        (String) item.get("hex_text"),
                        "is_drag_end",
                        true);
            }
        } else if (mContentLayout == mLabelLayout) {
            mLabelLayout.getColorPickerLayout().resetColorPickerItemLayout();
            mLabelLayout.getPatternPickerLayout().resetPatternPickerItemLayout();

            if (item.getInt("selected_index") == -1) {
                mLabelLayout.getColorPickerLayout().setColorPresetItem(mLabelLayout.getColorPickerLayout().getCurrentColorPresetItem(), true);

                mManager.editOptionMap("fill",
                        "palette",
                        "label-color",
                        (int) item.get("color"),
                        "hex_text_from_palette",
                        (String) item.get("hex_text"),
                        "is_drag_end",
                        true);
            }
        }
    }

    /**
     * Called repeatedly while the palette is dragged. Each step sends the live color and hex text
     * under the "palette" sub-key with the page's color key, and without an is_drag_end flag. So
     * only onColorPaletteDragEnded marks the final value.
     */
    @Override
    public void onColorPaletteDragging(ColorPaletteWrapLayout wrapLayout, View view, OptionMap item) {

        int color = (int) item.get("color");
        String hexText = (String) item.get("hex_text");
        int selectedIndex = (int) item.get("selected_index");

        // Color keys by page: fill-color, shadow-color, outline-color, label-color. A page that is
        // not matched sends nothing.
        if (mContentLayout == mFillLayout) {
            mManager.editOptionMap("fill",
                    "palette",
                    "fill-color",
                    color,
                    "hex_text_from_palette",
                    hexText);
        } else if (mContentLayout == mShadowLayout) {
            mManager.editOptionMap("fill",
                    "palette",
                    "shadow-color",
                    color,
                    "hex_text_from_palette",
                    hexText);
        } else if (mContentLayout == mOutlineLayout) {
            mManager.editOptionMap("fill",
                    "palette",
                    "outline-color",
                    color,
                    "hex_text_from_palette",
                    hexText);
        } else if (mContentLayout == mLabelLayout) {
            mManager.editOptionMap("fill",
                    "palette",
                    "label-color",
                    color,
                    "hex_text_from_palette",
                    hexText);
        }
    }

    /**
     * On every page, the palette button opens the palette overlay with animation instead of
     * editing a color. Any other item sends the color under the "color" sub-key.
     */
    @Override
    public void onColorPickerLayoutItemClicked(SimpleColorPickerLayout layout, View item, int color, String hexString) {

        if (mContentLayout == mFillLayout) {
            if (item.getId() == GlobalResource.getId("id", "ui_color_picker_palette_button")) {
                mColorPaletteWrapLayout.animateShown(true, true);
            } else {
                // Fill sends its hex under "hex_text"; the other pages use
                // "<category>_color_hex_string".
                mManager.editOptionMap("fill",
                        "color",
                        "fill-color",
                        color,
                        "hex_text",
                        hexString);
                // Only fill and label call refreshValue() after a color click. Shadow and outline
                // leave their page as it is.
                mFillLayout.refreshValue();
            }
        } else if (mContentLayout == mShadowLayout) {
            if (item.getId() == GlobalResource.getId("id", "ui_color_picker_palette_button")) {
                mColorPaletteWrapLayout.animateShown(true, true);
            } else {
                mManager.editOptionMap("fill",
                        "color",
                        "shadow-color",
                        color,
                        "shadow_color_hex_string",
                        hexString);
            }
        } else if (mContentLayout == mOutlineLayout) {
            if (item.getId() == GlobalResource.getId("id", "ui_color_picker_palette_button")) {
                mColorPaletteWrapLayout.animateShown(true, true);
            } else {
                mManager.editOptionMap("fill",
                        "color",
                        "outline-color",
                        color,
                        "outline_color_hex_string",
                        hexString);
            }
        } else if (mContentLayout == mLabelLayout) {
            if (item.getId() == GlobalResource.getId("id", "ui_color_picker_palette_button")) {
                mColorPaletteWrapLayout.animateShown(true, true);
            } else {
                mManager.editOptionMap("fill",
                        "color",
                        "label-color",
                        color,
                        "label_color_hex_string",
                        hexString);
                mLabelLayout.refreshValue();
            }
        }
    }

    /**
     * Searches the whole child tree once, keeping the first match of each kind; the null checks
     * stop later matches from replacing it. The base frame needs both the FrameLayout type and its
     * R id, while the palette is matched by an id looked up by name through GlobalResource. After
     * the search, the fill page is shown, which relies on the map built in init.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, (item, viewId) -> {

            if (mQuickLayout == null && item instanceof LetterTextEditStyleQuickLayout) {
                mQuickLayout = (LetterTextEditStyleQuickLayout) item;
                mQuickLayout.getCategoryBar().setOnEventListener(this);
            }

            if (mBaseLayout == null && item instanceof FrameLayout && viewId == R.id.av_letter_text_edit_style_quick_content_base_layout) {
                mBaseLayout = (FrameLayout) item;
            }

            if (mColorPaletteWrapLayout == null && viewId == GlobalResource.getId("id", "av_letter_text_edit_style_palette_wrap_layout")) {

                mColorPaletteWrapLayout = (ColorPaletteWrapLayout) item;
                // Alpha 0 and INVISIBLE together give animateShown(true, true) a hidden starting
                // state for the palette.
                mColorPaletteWrapLayout.setAlpha(0f);
                mColorPaletteWrapLayout.setVisibility(View.INVISIBLE);
                mColorPaletteWrapLayout.setOnEventListener(this);

            }
        });

        changeContentCategory(LetterTextEditStyle.Category.FILL);
    }

    /**
     * Each label control has a pair of callbacks. The Reset version sends the value and the bar's
     * event type. The Changing version also sends "last" with the done flag, so the manager can
     * tell an in-progress drag from its final step.
     */
    @Override
    public void onLabelSeekBarOpacityChangeReset(float opacity, SeekBar.TouchEventType eventType) {
        mManager.editOptionMap("label-opacity",
                opacity,
                "label_opacity_seek_bar_event_type",
                eventType);
    }

    @Override
    public void onLabelSeekBarOpacityChanging(float opacity, boolean done, SeekBar.TouchEventType eventType) {
        mManager.editOptionMap("label-opacity",
                opacity,
                "last",
                done,
                "label_opacity_seek_bar_event_type",
                eventType);
    }

    /**
     * Position edits go under "label-position", with the same Reset and Changing pairing as
     * opacity.
     */
    @Override
    public void onLabelSeekBarPositionChangeReset(float position, SeekBar.TouchEventType eventType) {
        mManager.editOptionMap("label-position",
                position,
                "label_position_seek_bar_event_type",
                eventType);

    }

    @Override
    public void onLabelSeekBarPositionChanging(float position, boolean done, SeekBar.TouchEventType eventType) {
        mManager.editOptionMap("label-position",
                position,
                "last",
                done,
                "label_position_seek_bar_event_type",
                eventType);
    }

    /**
     * The round slider edits the "label-roundness" option.
     */
    @Override
    public void onLabelSeekBarRoundChangeReset(float round, SeekBar.TouchEventType eventType) {
        mManager.editOptionMap("label-roundness",
                round,
                "label_round_seek_bar_event_type",
                eventType);
    }

    @Override
    public void onLabelSeekBarRoundChanging(float round, boolean done, SeekBar.TouchEventType eventType) {
        mManager.editOptionMap("label-roundness",
                round,
                "last",
                done,
                "label_round_seek_bar_event_type",
                eventType);
    }

    /**
     * The size slider edits the "label-thickness" option.
     */
    @Override
    public void onLabelSeekBarSizeChangeReset(float size, SeekBar.TouchEventType eventType) {
        mManager.editOptionMap("label-thickness",
                size,
                "label_size_seek_bar_event_type",
                eventType);
    }

    @Override
    public void onLabelSeekBarSizeChanging(float size, boolean done, SeekBar.TouchEventType eventType) {
        mManager.editOptionMap("label-thickness",
                size,
                "last",
                done,
                "label_size_seek_bar_event_type",
                eventType);
    }

    /**
     * Sends the type's name, not the enum value, together with whether the button is now selected
     * under "label-type-event".
     */
    @Override
    public void onLabelTypeClick(LetterTextValueLabel.Type labelType, boolean isSelected) {
        mManager.editOptionMap("label-type",
                labelType.getName(),
                "label-type-event",
                isSelected);
    }

    @Override
    public void onOutlineLengthChanging(float length, boolean done, SeekBar.TouchEventType eventType) {
        mManager.editOptionMap("outline-length",
                length,
                "last",
                done,
                "outline_length_seek_bar_event_type",
                eventType);
    }

    /**
     * Unlike the Changing callback, the event type sent here is always RESET, whatever eventType
     * was passed in.
     */
    @Override
    public void onOutlineLengthReset(float length, SeekBar.TouchEventType eventType) {
        mManager.editOptionMap("outline-length",
                length,
                "outline_length_seek_bar_event_type",
                SeekBar.TouchEventType.RESET);
    }

    /**
     * Only clicks on an item whose id matches "ui_color_picker_layout_item" apply a pattern; other
     * views in the picker are ignored. The notice text is built by getFormattedName from the
     * "text_style" string followed by " %1$s", a positional placeholder for the first format
     * argument. After the edit, the page refreshes itself. Fill uses the "fill-pattern" keys and
     * label the "label-pattern" keys.
     */
    @Override
    public void onPatternPickerLayoutItemClicked(PatternColorPickerLayout layout, View item, ColorPresetItem patternTextureItem) {
        if (mContentLayout == mFillLayout) {
            if (item.getId() == GlobalResource.getId("id", "ui_color_picker_layout_item")) {
                mManager.editOptionMap("fill-pattern",
                        patternTextureItem.getSourceName(),
                        "fill_pattern_notice_string",
                        patternTextureItem.getFormattedName(GlobalResource.getString("text_style") + " %1$s"));
                mFillLayout.refreshValue();
            }
        } else if (mContentLayout == mLabelLayout) {
            if (item.getId() == GlobalResource.getId("id", "ui_color_picker_layout_item")) {
                mManager.editOptionMap("label-pattern",
                        patternTextureItem.getSourceName(),
                        "label_pattern_notice_string",
                        patternTextureItem.getFormattedName(GlobalResource.getString("text_style") + " %1$s"));
                mLabelLayout.refreshValue();
            }
        }
    }

    /**
     * As with the outline reset, the event type sent is always RESET, not the incoming eventType.
     */
    @Override
    public void onShadowSeekBarChangeReset(float distance, SeekBar.TouchEventType eventType) {
        mManager.editOptionMap("shadow-distance",
                distance,
                "shadow_distance_seek_bar_event_type",
                SeekBar.TouchEventType.RESET);
    }

    /**
     * The "finish" flag is sent as "last", matching the label and outline Changing callbacks.
     */
    @Override
    public void onShadowSeekBarChanging(float distance, boolean finish, SeekBar.TouchEventType eventType) {
        mManager.editOptionMap("shadow-distance",
                distance,
                "last",
                finish,
                "shadow_distance_seek_bar_event_type",
                eventType);
    }

    /**
     * Maps the two shadow type buttons by R id to the shadow type's integer value, plus a
     * localized notice string. A button with any other id sends nothing.
     */
    @Override
    public void onShadowTypeButtonClicked(LetterTextEditStyleShadowTypeButton target) {
        if (target.getId() == R.id.av_letter_text_edit_style_shadow_type_soft_button) {
            mManager.editOptionMap("shadow-type",
                    LetterTextValueShadow.Type.SOFT.asInt(),
                    "shadow_type_notice",
                    GlobalResource.getString("general_soft"));
        } else if (target.getId() == R.id.av_letter_text_edit_style_shadow_type_solid_button) {
            mManager.editOptionMap("shadow-type",
                    LetterTextValueShadow.Type.SOLID.asInt(),
                    "shadow_type_notice",
                    GlobalResource.getString("general_solid"));
        }
    }

    @Override
    public void onTextEditCallback(LetterText content, OptionMap createInfo, OptionMap updateInfo) {
        super.onTextEditCallback(content, createInfo, updateInfo);
    }

    /**
     * Passes the manager on to every page in the map, including pages not shown yet, since all of
     * them were built in init. The typed page fields point at these same objects, so they share
     * this manager.
     */
    @Override
    public void setManager(LetterTextEditManager stickerEditManager) {
        super.setManager(stickerEditManager);

        for (LetterTextEditStyleQuickContentLayout contentLayout : mContentLayoutMap.values())
            contentLayout.setManager(stickerEditManager);
    }
}
