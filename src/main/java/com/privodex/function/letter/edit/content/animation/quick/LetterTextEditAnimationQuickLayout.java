/*
 * Quick picker panel that pairs a category bar with the animation item strip over the shared
 * animation preset data. The two adapters address items through one flat index across all groups.
 * getGroupIndex maps a flat index to its group, and getGroupItemIndex maps it to a position inside
 * that group. The base class reports an item tap, which becomes a flat index, then the group and
 * item names that drive selection in the strip, and finally a listener callback. Category taps are
 * dropped while the strip is still animating a scroll.
 */
package com.privodex.function.letter.edit.content.animation.quick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.preset.letter.LetterTextAnimationPresetData;
import com.privodex.preset.letter.LetterTextAnimationPresetGroup;
import com.privodex.preset.letter.LetterTextAnimationPresetItem;
import com.privodex.ui.quick.QuickCategoryAdapter;
import com.privodex.ui.quick.QuickItemAdapter;
import com.privodex.ui.quick.QuickLayout;
import com.privodex.util.UIUtil;

public class LetterTextEditAnimationQuickLayout extends QuickLayout {

    /**
     * Found by type during inflation; if several match, the last one enumerated is kept.
     */
    private LetterTextEditAnimationQuickItemScrollView mItemBar;

    /**
     * Shared preset data; the adapters below read through it on every call instead of holding
     * their own lists.
     */
    LetterTextAnimationPresetData mPresetData;
    public LetterTextEditAnimationQuickLayout.OnEventListener mEventListener;

    public LetterTextEditAnimationQuickLayout(Context context) {
        super(context);
    }

    public LetterTextEditAnimationQuickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterTextEditAnimationQuickLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Flat index to group index to group and item objects; only their names reach the strip, which
     * matches layouts by item name.
     */
    public void changeSelectedItemWithIndex(int index) {
        int categoryIndex = mItemAdapter.getGroupIndex(index);

        LetterTextAnimationPresetGroup group = (LetterTextAnimationPresetGroup) mCategoryAdapter.getCategory(categoryIndex);
        LetterTextAnimationPresetItem item = (LetterTextAnimationPresetItem) mItemAdapter.getItem(index);

        mItemBar.changedSelectedItem(group.getName(), item.getName());
    }

    public void deselectItem() {
        // Clears the highlight but keeps the strip's stored selected name, so a later refreshValue
        // rebind of a layout with that name selects it again.
        mItemBar.setSelectedItemLayout(null);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        mPresetData = LetterTextAnimationPresetData.data();
        // Run once at init, before the adapters below start querying the data.
        mPresetData.refreshGroupIndex();

        setCategoryAdapter(new QuickCategoryAdapter<LetterTextAnimationPresetGroup>() {
            @Override
            public LetterTextAnimationPresetGroup getCategory(int index) {
                return mPresetData.getGroups().get(index);
            }

            @Override
            public int getCount() {
                return mPresetData.getGroups().size();
            }

            @Override
            public int indexOf(LetterTextAnimationPresetGroup group) {
                return mPresetData.getGroups().indexOf(group);
            }
        });

        setItemAdapter(new QuickItemAdapter<LetterTextAnimationPresetItem>() {

            @Override
            public int getGroupIndex(int index) {
                return mPresetData.getGroupIndex(index);
            }

            @Override
            public int getGroupItemCount(int groupIndex) {
                return mPresetData.getGroup(groupIndex).getItemCount();
            }

            @Override
            public int getGroupItemIndex(int itemIndex) {
                // Subtract preceding group sizes until the index falls inside a group
                for (LetterTextAnimationPresetGroup group : mPresetData.getGroups()) {
                    int value = itemIndex - group.getItemCount();
                    if (value < 0) {
                        break;
                    }
                    itemIndex = value;
                }

                return itemIndex;
            }

            @Override
            public LetterTextAnimationPresetItem getItem(int index) {
                return mPresetData.getItem(index);
            }

            @Override
            public LetterTextAnimationPresetItem getItem(int groupIndex, int itemIndex) {
                return (LetterTextAnimationPresetItem) mPresetData.getItem(groupIndex, itemIndex);
            }

            @Override
            public int getTotalItemCount() {
                return mPresetData.getTotalItemCount();
            }

            @Override
            public int groupItemIndexOf(LetterTextAnimationPresetItem letterTextAnimationPresetItem) {
                return mPresetData.groupItemIndexOf(letterTextAnimationPresetItem);
            }

            @Override
            public int totalItemIndexOf(LetterTextAnimationPresetItem letterTextAnimationPresetItem) {
                return mPresetData.totalItemIndexOf(letterTextAnimationPresetItem);
            }

        });
    }

    /**
     * Used by Category Click. Ignored while the Item bar is scrolling.
     */
    @Override
    public void onCategory(int index, Object category) {
        // Tapping a category mid-scroll would start a second jump that competes with the running
        // one.
        if (mItemBar.getAnimationScrolling()) {
            return;
        }

        super.onCategory(index, category);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {
            @Override
            public void enumerateView(View view, int id) {
                if (view instanceof LetterTextEditAnimationQuickItemScrollView) {
                    mItemBar = (LetterTextEditAnimationQuickItemScrollView) view;
                }
            }
        });
    }

    @Override
    public void onItem(Object target, Object item) {
        // The base handling runs first, then the strip selection and the listener callback.
        super.onItem(target, item);

        if (item instanceof LetterTextAnimationPresetItem) {
            LetterTextAnimationPresetItem animationItem = (LetterTextAnimationPresetItem) item;
            // The tapped item is converted back to its flat index so changeSelectedItemWithIndex
            // can resolve its group.
            int index = mItemAdapter.totalItemIndexOf(animationItem);
            changeSelectedItemWithIndex(index);

            if (mEventListener != null) {
                mEventListener.onAnimationQuickItemClicked(this, animationItem);
            }
        }
    }

    @Override
    protected void scrollToCenterCategory(int position, boolean animation) {
        // Replaces the base centering: only the index is recorded and selected in the category
        // bar, with no scroll, and the animation flag is ignored.
        mSelectedCategoryIndex = position;
        mCategoryBar.setSelectedIndex(mSelectedCategoryIndex);
    }

    public void setEventListener(LetterTextEditAnimationQuickLayout.OnEventListener eventListener) {
        // Holds a single listener; a new call replaces it, and null disables callbacks.
        mEventListener = eventListener;
    }

    /**
     * Callbacks for the panel's category and item events; of these, onItem calls only
     * onAnimationQuickItemClicked.
     */
    public interface OnEventListener {

        void onAnimationQuickCategoryClicked(LetterTextEditAnimationQuickLayout letterTextEditAnimationQuickLayout,
                                           LetterTextAnimationPresetGroup letterTextAnimationPresetGroup);
        void onAnimationQuickItemClicked(LetterTextEditAnimationQuickLayout letterTextEditAnimationQuickLayout,
                                       LetterTextAnimationPresetItem letterTextAnimationPresetItem);
        void onAnimationQuickItemLongClicked(LetterTextEditAnimationQuickLayout letterTextEditAnimationQuickLayout,
                                           LetterTextAnimationPresetItem letterTextAnimationPresetItem);
    }
}
