/*
 * Builds a horizontally scrolling row of solid text-color swatches from the shared preset data,
 * followed by one palette button, and keeps track of the selected entry. Construction adds one
 * ColorPickerItemLayout per non-null item of the text-solid group, then the palette item, to a
 * LinearLayout that is wrapped in a HorizontalScrollView inside this ConstraintLayout. Clicks and
 * setColorString go through setColorPresetItem. That method resolves a color string to a layout
 * with getColorItemLayout, clears the highlights, marks the match and scrolls it to the center.
 * mSelectedColorItemLayout is the shared selection that refresh recenters on each layout pass.
 */
package com.privodex.ui.color;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalResource;
import com.privodex.preset.color.ColorPresetData;
import com.privodex.preset.color.ColorPresetGroup;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.ui.HorizontalScrollView;
import com.privodex.ui.helper.ConstraintLayoutHelper;

import java.util.ArrayList;

/**
 * #SimpleColorPickerLayout
 */
public class SimpleColorPickerLayout extends ConstraintLayout {


    /* ================================================== */
    /* -------------------- Resources -------------------- */

    /**
     * @property mPickerContentLayout
     * @property mScrollView
     */
    protected LinearLayout mPickerContentLayout;
    protected HorizontalScrollView mScrollView;

    /**
     * @property mSelectedColorItemLayout
     * @property mColorItemLayouts
     */
    protected ArrayList<ColorPickerItemLayout> mColorItemLayouts;
    /**
     * Current selection; setColorPresetItem updates it even when no highlight changes.
     */
    protected ColorPickerItemLayout mSelectedColorItemLayout;


    /**
     * Margins of the items in the picker.
     */
    private int getColorPickerLayoutMarginStart() {
        return GlobalResource.getPxInt(24);
    }
    private int getColorPickerLayoutMarginEnd() {
        return GlobalResource.getPxInt(24);
    }

    /**
     * The palette button sits 6 units after the last solid swatch, while the row's outer ends use
     * 24.
     */
    private int getColorPaletteItemMarginStart() {
        return new GlobalResource().getPxInt(6);
    }

    private final static boolean TEST_BACKGROUND_COLOR = false;


    /**
     * Optional listener; when it is null, clicks still change the selection but nobody is
     * notified.
     */
    private OnColorPickerItemClickListener mOnColorPickerItemClickListener;
    public interface OnColorPickerItemClickListener {
        void onColorPickerLayoutItemClicked(SimpleColorPickerLayout simpleColorPickerLayout, View view, int color, String colorResourceString);
    }


    /* -------------------- Resources -------------------- */
    /* ================================================== */




    /* ================================================== */
    /* -------------------- Constructor -------------------- */

    public SimpleColorPickerLayout(@NonNull Context context) {
        this(context, null);
    }

    public SimpleColorPickerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleColorPickerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr);
    }

    /* -------------------- Constructor -------------------- */
    /* ================================================== */




    /* ================================================== */
    /* -------------------- Initialize -------------------- */

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // The row must exist before initScrollView, which adds it to the scroll view.
        initPickerContentLayout(context);
        initScrollView(context);

        setTestBackground(TEST_BACKGROUND_COLOR);
    }

    private void initPickerContentLayout(Context context) {

        // LinearLayout
        mPickerContentLayout = new LinearLayout(context);
        mPickerContentLayout.setOrientation(LinearLayout.HORIZONTAL);

        // TextSolidColorItems + TextPalette
        mColorItemLayouts = new ArrayList<>();

        ColorPresetGroup textSolidGroup = ColorPresetData.data().getTextSolidGroup();
        int itemCount = textSolidGroup.getItemCount();

        for(int i=0; i<itemCount; i++) {

            ColorPresetItem item = textSolidGroup.getItem(i);

            // Null entries are skipped, so once a null appears, later child indices no longer
            // equal group indices.
            if(item != null) {

                ColorPickerItemLayout colorItemLayout = new ColorPickerItemLayout(context);
                // Every entry here is forced to SOLID whatever the preset item itself holds, which
                // is the type the click handler and setColorPresetItem test for.
                ColorPresetItem.Type type = ColorPresetItem.Type.SOLID;
                Size itemSize = ColorPickerLayoutResource.getItemLayoutSize(type);

                colorItemLayout.setType(type);

                int layoutWidth = itemSize.getWidth();
                int layoutHeight = itemSize.getHeight();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);

                // The first item gets a start margin.
                if (i == 0) {
                    layoutParams.setMarginStart(this.getColorPickerLayoutMarginStart());
                }


                // Apply LayoutParams.
                colorItemLayout.setLayoutParams(layoutParams);
                // All swatches share one id looked up by name; the palette button gets its own id
                // name below.
                colorItemLayout.setId(GlobalResource.getId("id", "ui_color_picker_layout_item"));
                colorItemLayout.setSelectedResourceString(ColorPickerLayoutResource.getSelectedResource(type));
                colorItemLayout.setColorPresetItem(item);
                colorItemLayout.loadColorPresetItem(item);

                // Only views of type SOLID react. The selection is updated with
                // isFromPalettePicker false and animation, and then the listener receives the
                // color and color code of the item captured in this iteration.
                colorItemLayout.setOnClickListener(view -> {
                    if(view instanceof ColorPickerItemLayout) {
                        ColorPickerItemLayout selectedColorItemLayout = (ColorPickerItemLayout) view;
                        if (selectedColorItemLayout.getType().equals(ColorPresetItem.Type.SOLID)) {
                            setColorPresetItem(selectedColorItemLayout.getColorPresetItem(), false);
                            if (this.mOnColorPickerItemClickListener != null)
                                mOnColorPickerItemClickListener.onColorPickerLayoutItemClicked(this, view, item.getColor(), item.getColorCode());
                        }
                    }
                });


                // Apply LayoutParams for the mPickerContentLayout.
                mPickerContentLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                ));

                mPickerContentLayout.addView(colorItemLayout);
                mColorItemLayouts.add(colorItemLayout);
            }
        }

        // Add one more colorItemLayout as a palette in the last.
        ColorPresetItem paletteItem = ColorPresetData.data().getTextPaletteItem();
        ColorPickerItemLayout paletteItemLayout = new ColorPickerItemLayout(context);
        ColorPresetItem.Type type = ColorPresetItem.Type.PALETTE;
        paletteItemLayout.setType(type);

        Size itemSize = ColorPickerLayoutResource.getItemLayoutSize(type);

        int layoutWidth = itemSize.getWidth();
        int layoutHeight = itemSize.getHeight();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);
        layoutParams.setMarginStart(this.getColorPaletteItemMarginStart());
        layoutParams.setMarginEnd(this.getColorPickerLayoutMarginEnd());

        paletteItemLayout.setColorPresetItem(paletteItem);
        // Unlike the solid swatches, the palette button gets a thumbnail resource and is never
        // passed to loadColorPresetItem.
        paletteItemLayout.setThumbnailResourceString(ColorPickerLayoutResource.getThumbnailResourceName(type));
        paletteItemLayout.setSelectedResourceString(ColorPickerLayoutResource.getSelectedResource(type));

        paletteItemLayout.setLayoutParams(layoutParams);
        paletteItemLayout.setId(GlobalResource.getId("id", "ui_color_picker_palette_button"));

        // The palette's own preset item is resolved with isFromPalettePicker false.
        // getColorItemLayout then returns the first solid swatch with an equal color string, or
        // else the palette layout, and the palette branch does nothing when the flag is false. The
        // listener receives -1 and an empty string in place of a color.
        paletteItemLayout.setOnClickListener(view -> {
            setColorPresetItem(((ColorPickerItemLayout) view).getColorPresetItem(), false);

            if (this.mOnColorPickerItemClickListener != null) mOnColorPickerItemClickListener.onColorPickerLayoutItemClicked(this, view, -1, "");
        });


        mPickerContentLayout.addView(paletteItemLayout);
        mColorItemLayouts.add(paletteItemLayout);
    }

    /**
     * Initialize the scroll view for contentLayout.
     * @param context
     */
    private void initScrollView(Context context) {
        mScrollView = new HorizontalScrollView(context);
        mScrollView.setId(View.generateViewId());
        mScrollView.setHorizontalScrollBarEnabled(false);
        mScrollView.setLayoutParams(ConstraintLayoutHelper.getParentFitParams());
        mScrollView.addView(mPickerContentLayout);

        addView(mScrollView);
    }

    /* -------------------- Initialize -------------------- */
    /* ================================================== */




    /* ================================================== */
    /* -------------------- PrivateMethod -------------------- */

    /**
     * Set backgrounds for scrollView and contentLayout
     * for testing individual views.
     * @param isDebugable
     */
    private void setTestBackground(boolean isDebugable) {
        if(isDebugable) {
            mScrollView.setBackgroundColor(0xFF0000FF);
            mPickerContentLayout.setBackgroundColor(0xFF00FF00);
        }
    }

    /* -------------------- PrivateMethod -------------------- */
    /* ================================================== */




    /* ================================================== */
    /* ---------------------- Interface ---------------------- */


    public ColorPresetItem getCurrentColorPresetItem() {
        // Returns the selected layout's preset item, or null when nothing is selected.
        if(mSelectedColorItemLayout != null) {
            return mSelectedColorItemLayout.getColorPresetItem();
        }
        return null;
    }

    /**
     * Returns the item whose color matches (only when palettCompare is false),
     * or else the palette item.
     */
    public ColorPickerItemLayout getColorItemLayout(String colorString, boolean palettCompare) {
        // Walks the list in order. With palettCompare true, the color string is ignored and the
        // first PALETTE layout is returned. With false, the first layout whose color string equals
        // colorString exactly (case-sensitive) is returned, and the palette at the end is the
        // fallback. For swatches A and B followed by the palette, B's string with false returns B,
        // and with true returns the palette.
        for (ColorPickerItemLayout item : mColorItemLayouts) {
            if ((!palettCompare && item.getColorString().equals(colorString)) || item.getType() == ColorPresetItem.Type.PALETTE) {
                return item;
            }
        }
        return null;
    }


    public ColorPresetItem getCurrentWhiteBorderedItem() {
        // Returns the preset item of the first layout in list order whose selected image is
        // visible, or null when none shows it.
        for (ColorPickerItemLayout item : mColorItemLayouts) {
            if(item.isSelectedImageVisible()) {
                return item.getColorPresetItem();
            }
        }
        return null;
    }


    public ColorPickerItemLayout getSelectedColorItemLayout() {
        return mSelectedColorItemLayout;
    }


    public void resetColorPickerItemLayout() {
        // The list size equals the child count, because each list entry was also added as a child
        // in the same order.
        int count = mColorItemLayouts.size();
        for(int i=0; i<count; i++) {
            mPickerContentLayout.getChildAt(i).setSelected(false);
        }
    }


    public void resetScroll() {
        // Points the selection field at the first child and jumps to it without animation, but no
        // item's selected state changes.
        this.mSelectedColorItemLayout = (ColorPickerItemLayout) mPickerContentLayout.getChildAt(0);
        mScrollView.scrollToCenter(mSelectedColorItemLayout, false);
    }

    public void scrollToCenter(View view) {
        mScrollView.scrollToCenter(view);
    }

    public void scrollToCenter(View view, boolean performAnimation) {
        mScrollView.scrollToCenter(view, performAnimation);
    }

    public void setColorPresetItem(ColorPresetItem item, boolean isFromPalettePicker) {
        // Defaults to animating the scroll.
        setColorPresetItem(item, isFromPalettePicker, true);
    }

    public void setColorPresetItem(ColorPresetItem item, boolean isFromPalettePicker, boolean performAnimation) {
        if(item != null) {
            // The looked-up layout is stored before the type checks, so the field changes even
            // when neither branch highlights it.
            mSelectedColorItemLayout = getColorItemLayout(item.getColorString(), isFromPalettePicker);
            if(mSelectedColorItemLayout != null) {
                // A SOLID match is always highlighted. The PALETTE fallback is highlighted only
                // for requests from the palette picker, so a color that matches no swatch keeps
                // the old highlight while the field points at the palette.
                if (mSelectedColorItemLayout.getType() == ColorPresetItem.Type.SOLID) {
                    resetColorPickerItemLayout();
                    mSelectedColorItemLayout.setSelected(true);
                    scrollToCenter(mSelectedColorItemLayout, performAnimation);
                } else if (mSelectedColorItemLayout.getType() == ColorPresetItem.Type.PALETTE) {
                    if (isFromPalettePicker) {
                        resetColorPickerItemLayout();
                        mSelectedColorItemLayout.setSelected(true);
                        scrollToCenter(this.mSelectedColorItemLayout, performAnimation);
                    }
                }
            }
        }
    }

    public void setColorString(String colorString) {
        for (ColorPickerItemLayout item : mColorItemLayouts) {
            // Matching here ignores case, while setColorPresetItem then resolves the preset item's
            // color string case-sensitively. The loop continues after a match, so each matching
            // swatch is selected in turn. If ColorPresetData yields null, setColorPresetItem does
            // nothing and the direct highlight from this loop stays.
            if(item.getColorString() != null && item.getColorString().equalsIgnoreCase(colorString)) {
                resetColorPickerItemLayout();
                mSelectedColorItemLayout = item;
                mSelectedColorItemLayout.setSelected(true);
                setColorPresetItem(ColorPresetData.data().getItemFromColorString(colorString), false);
            }
        }
    }


    public void setOnColorPickerItemClickListener(OnColorPickerItemClickListener onColorPickerItemClickListener) {
        this.mOnColorPickerItemClickListener = onColorPickerItemClickListener;
    }


    /**
     * On every layout pass, call refresh() to recenter
     * the selected item in the scrollView.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super runs first so children have their positions before refresh computes the centering
        // scroll.
        super.onLayout(changed, left, top, right, bottom);
        refresh();
    }

    public void refresh() {
        // Jumps without animation to center the current selection.
        scrollToCenter(mSelectedColorItemLayout, false);
    }


    /* ---------------------- Interface ---------------------- */
    /* ================================================== */

}
