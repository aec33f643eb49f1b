/*
 * Builds a horizontally scrolling row of pattern swatches from the text-pattern group of the
 * shared preset data, and tracks which swatch is selected. Construction creates one
 * ColorPickerItemLayout per group item inside a LinearLayout, wraps that row in a
 * HorizontalScrollView and adds the scroll view to this ConstraintLayout. A selection made by an
 * item click or by setPatternResource goes through setPatternPresetItem. That method clears the
 * highlight on each item, marks the matching item and scrolls it toward the center.
 * mSelectedPatternItemLayout is the shared selection state that refresh and each layout pass
 * recenter on, and a click reaches the listener only after the selection has moved.
 */
package com.privodex.ui.color;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.preset.color.ColorPresetData;
import com.privodex.preset.color.ColorPresetGroup;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.ui.HorizontalScrollView;
import com.privodex.ui.helper.ConstraintLayoutHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * #PatternColorPickerLayout
 */

public class PatternColorPickerLayout extends ConstraintLayout {


    /* ================================================== */
    /* -------------------- Resources -------------------- */

    private final static boolean TEST_BACKGROUND_COLOR = false;

    /**
     * @property mPickerContentLayout
     * @property mScrollView
     */
    protected LinearLayout mPickerContentLayout;
    protected HorizontalScrollView mScrollView;

    /**
     * @property mPatternItemLayouts
     * @property mSelectedPatternItemLayout
     */
    protected ArrayList<ColorPickerItemLayout> mPatternItemLayouts;
    /**
     * Current selection, null until a click, setPatternResource or resetScroll assigns it;
     * setPatternPresetItem can set it back to null when no source name matches.
     */
    protected ColorPickerItemLayout mSelectedPatternItemLayout;


    /**
     * Margins before the first and after the last item of the picker.
     */
    private int getColorPickerLayoutMarginStart() {
        return GlobalResource.getPxInt(24);
    }
    private int getColorPickerLayoutMarginEnd() {
        return GlobalResource.getPxInt(24);
    }

    /**
     * Optional listener; when it is null, clicks still change the selection but nobody is
     * notified.
     */
    private OnPatternPickerItemClickListener mOnPatternPickerItemClickListener;
    public interface OnPatternPickerItemClickListener {
        void onPatternPickerLayoutItemClicked(PatternColorPickerLayout patternColorPickerLayout, View view, ColorPresetItem itemObject);
    }


    /* -------------------- Resources -------------------- */
    /* ================================================== */




    /* ================================================== */
    /* -------------------- Constructor -------------------- */

    public PatternColorPickerLayout(@NonNull Context context) {
        this(context, null);
    }

    public PatternColorPickerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PatternColorPickerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr);
    }

    /* -------------------- Constructor -------------------- */
    /* ================================================== */




    /* ================================================== */
    /* -------------------- Initialize -------------------- */

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // The row must exist before initScrollView runs, because that method adds
        // mPickerContentLayout to the scroll view.
        initPickerContentLayout(context);
        initScrollView(context);

        setTestBackground(TEST_BACKGROUND_COLOR);
    }


    private void initPickerContentLayout(Context context) {

        // LinearLayout
        mPickerContentLayout = new LinearLayout(context);
        mPickerContentLayout.setOrientation(LinearLayout.HORIZONTAL);

        // TextPatternItems
        mPatternItemLayouts = new ArrayList<>();

        // The row is built once from the group as it stands at construction time; later calls rely
        // on the child count matching this itemCount.
        ColorPresetGroup textPatternGroup = ColorPresetData.data().getTextPatternGroup();
        int itemCount = textPatternGroup.getItemCount();

        for(int i=0; i<itemCount; i++) {

            ColorPickerItemLayout patternItemLayout = new ColorPickerItemLayout(context);
            ColorPresetItem patternItem = textPatternGroup.getItem(i);
            patternItemLayout.setPatternPresetItem(patternItem);

            // The type is read back from the item layout after its preset item is set, and it
            // picks both the swatch size and the selected-state resource, so items of different
            // types can differ in size.
            ColorPresetItem.Type type = patternItemLayout.getType();
            Size itemSize = ColorPickerLayoutResource.getItemLayoutSize(type);

            int layoutWidth = itemSize.getWidth();
            int layoutHeight = itemSize.getHeight();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);

            // The first item gets a start margin,
            // the last item gets an end margin.
            if (i == 0) {
                layoutParams.setMarginStart(this.getColorPickerLayoutMarginStart());
            } else if (i == itemCount-1) {
                layoutParams.setMarginEnd(this.getColorPickerLayoutMarginEnd());
            }

            // Apply LayoutParams.
            patternItemLayout.setLayoutParams(layoutParams);
            // Every item receives the same id looked up by name, so ids do not tell items apart;
            // their preset items do.
            patternItemLayout.setId(GlobalResource.getId("id", "ui_color_picker_layout_item"));
            patternItemLayout.setSelectedResourceString(ColorPickerLayoutResource.getSelectedResource(type));
            // The view's own preset item goes through setPatternPresetItem with animation, so the
            // highlight and scroll are updated before the listener runs; the listener receives the
            // patternItem captured in this loop iteration.
            patternItemLayout.setOnClickListener(view -> {
                setPatternPresetItem(((ColorPickerItemLayout) view).getPatternPresetItem());
                if (mOnPatternPickerItemClickListener != null) mOnPatternPickerItemClickListener.onPatternPickerLayoutItemClicked(this, view, patternItem);
            });

            // Apply LayoutParams for the mPickerContentLayout.
            mPickerContentLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            ));

            // Adding to the row and to the list in the same iteration keeps child index i and list
            // index i on the same view, which resetPatternPickerItemLayout relies on.
            mPickerContentLayout.addView(patternItemLayout);
            mPatternItemLayouts.add(patternItemLayout);
        }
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

    public ColorPresetItem getCurrentPatternPresetItem() {
        // Returns the selected layout's preset item, or null when nothing is selected.
        if(mSelectedPatternItemLayout != null) {
            return mSelectedPatternItemLayout.getPatternPresetItem();
        }
        return null;
    }

    /**
     * Matches the whole source name, ignoring case; the first match in list order wins. Returns
     * null when nothing matches, which includes a null resourceName because equalsIgnoreCase
     * returns false for null.
     */
    public ColorPickerItemLayout getPatternItemLayout(String resourceName) {
        for (ColorPickerItemLayout item : mPatternItemLayouts) {
            String itemResourceName = item.getPatternPresetItem().getSourceName();
            if (itemResourceName != null && itemResourceName.equalsIgnoreCase(resourceName)) {
                return item;
            }
        }
        return null;
    }


    public ColorPickerItemLayout getSelectedPatternItemLayout() {
        return mSelectedPatternItemLayout;
    }


    public void resetPatternPickerItemLayout() {
        // Takes the count from the preset group rather than from the row; this equals the child
        // count because the constructor adds one child per group item.
        int count = ColorPresetData.data().getTextPatternGroup().getItemCount();
        for(int i=0; i<count; i++) {
            mPickerContentLayout.getChildAt(i).setSelected(false);
        }
    }


    public void resetScroll() {
        // Points the selection field at the first child and jumps to it without animation, but no
        // item's selected state changes, so the highlight can stay on another item.
        this.mSelectedPatternItemLayout = (ColorPickerItemLayout) mPickerContentLayout.getChildAt(0);
        mScrollView.scrollToCenter(mSelectedPatternItemLayout, false);
    }

    public void scrollToCenter(View targetView) {
        mScrollView.scrollToCenter(targetView);
    }

    public void scrollToCenter(View targetView, boolean performAnimation) {
        mScrollView.scrollToCenter(targetView, performAnimation);
    }


    private void setPatternPresetItem(ColorPresetItem item) {
        setPatternPresetItem(item, true);
    }
    private void setPatternPresetItem(ColorPresetItem item, boolean performAnimation) {
        // A null item leaves the selection and the scroll untouched.
        if(item != null) {

            mSelectedPatternItemLayout = getPatternItemLayout(item.getSourceName());
            if(mSelectedPatternItemLayout != null) {
                // The item is highlighted only when its layout type is PATTERN; otherwise nothing
                // is highlighted, yet mSelectedPatternItemLayout keeps the looked-up value.
                if(mSelectedPatternItemLayout.getType() != null && mSelectedPatternItemLayout.getType() == ColorPresetItem.Type.PATTERN) {
                    resetPatternPickerItemLayout();
                    mSelectedPatternItemLayout.setSelected(true);
                    // The offset comes from the item's current x and width in the row, so it is
                    // meaningful only after the row has been laid out; refresh on the next layout
                    // pass recenters again.
                    final int offsetX = mScrollView.getScrollOffsetXToDisplayCenter((int) this.mSelectedPatternItemLayout.getX(), this.mSelectedPatternItemLayout.getWidth());

                    // The animated path passes 0.3 and a scrollX holder targeting offsetX to
                    // GlobalAnimator.animateView; the other path jumps straight to offsetX.
                    if (performAnimation) {
                        GlobalAnimator.animateView(mScrollView, 0.3f, new GlobalAnimator.AnimatorCallback() {
                            @Override
                            public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
                                propertyValuesHolders.add(GlobalAnimator.getScrollXHolder(offsetX));
                            }
                        });
                    } else {
                        mScrollView.setScrollX(offsetX);
                    }
                }
            }
        }
    }


    public void setOnColorPickerItemClickListener(OnPatternPickerItemClickListener onPatternPickerItemClickListener) {
        this.mOnPatternPickerItemClickListener = onPatternPickerItemClickListener;
    }


    public void setPatternResource(String patternResourceName) {
        // Defaults to animating the scroll.
        setPatternResource(patternResourceName, true);
    }
    public void setPatternResource(String patternResourceName, boolean performAnimation) {
        if(patternResourceName != null) {
            // Matches by substring and does not stop at the first hit, so each item whose source
            // name contains the given name is selected in turn, and the last one in list order
            // stays selected. For example, "ab" against the source names "ab1" then "xab" ends on
            // "xab". setPatternPresetItem then looks the item up again by exact source name to
            // highlight and scroll it.
            for (ColorPickerItemLayout item : mPatternItemLayouts) {
                if (item.getPatternPresetItem() != null && item.getPatternPresetItem().getSourceName() != null && item.getPatternPresetItem().getSourceName().contains(patternResourceName)) {
                    resetPatternPickerItemLayout();
                    mSelectedPatternItemLayout = item;
                    mSelectedPatternItemLayout.setSelected(true);
                    setPatternPresetItem(item.getPatternPresetItem(), performAnimation);
                }
            }
        }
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
        // Jumps without animation; because onLayout calls this, any relayout recenters the current
        // selection.
        scrollToCenter(mSelectedPatternItemLayout, false);
    }


    /* ---------------------- Interface ---------------------- */
    /* ================================================== */

}
