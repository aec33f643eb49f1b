/*
 * Style panel with four tabs, text, shadow, stroke and label, whose names come from string
 * resources. The category adapter serves that name list. The item adapter describes four groups of
 * one item each, where an item's position equals its group index and is handed out as the item
 * itself. scrollToItem treats that position as a LetterTextEditStyle.Category tag and switches the
 * content layout to the page keyed "fill", "shadow", "stroke" or "label".
 */
package com.privodex.function.letter.edit.content.style;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.GlobalResource;
import com.privodex.ui.quick.QuickCategoryAdapter;
import com.privodex.ui.quick.QuickItemAdapter;
import com.privodex.ui.quick.QuickLayout;

import java.util.ArrayList;
import java.util.List;

public class LetterTextEditStyleQuickLayout extends QuickLayout<String, Object> {

    protected List<String> mCategoryList;

    //--------------------------------------------------
    // == Initialize
    //--------------------------------------------------

    public LetterTextEditStyleQuickLayout(Context context) {
        super(context);
    }

    public LetterTextEditStyleQuickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterTextEditStyleQuickLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        // Order matters: index i must line up with Category tag i (0 fill, 1 shadow, 2 outline, 3
        // label), because positions are used as tags in scrollToItem.
        mCategoryList = new ArrayList<>();
        mCategoryList.add(GlobalResource.getString("edit_text"));
        mCategoryList.add(GlobalResource.getString("general_shadow"));
        mCategoryList.add(GlobalResource.getString("general_stroke"));
        mCategoryList.add(GlobalResource.getString("text_label"));

        setCategoryAdapter(new QuickCategoryAdapter<String>() {
            @Override
            public int getCount() {
                return mCategoryList.size();
            }

            @Override
            public String getCategory(int position) {
                return mCategoryList.get(position);
            }

            @Override
            public int indexOf(String category) {
                // Gives -1 for a name not in the list.
                return mCategoryList.indexOf(category);
            }
        });

        setItemAdapter(new QuickItemAdapter() {
            @Override
            public int getTotalItemCount() {
                // Fixed count; it has to agree with the four names above and the four branches of
                // scrollToItem.
                return 4; // fill, shadow, stroke, label
            }

            @Override
            public int getGroupIndex(int position) {
                // With one item per group, position p lies in group p.
                return position;
            }

            @Override
            public int getGroupItemCount(int groupIndex) {
                return 1;
            }

            @Override
            public int getGroupItemIndex(int groupIndex) {
                return 0;
            }

            // The position itself, boxed as an Integer, serves as the item, so item 1 is the
            // SHADOW tag.
            @Override
            public Object getItem(int position) {
                // type 전달
                return position;
            }

            // Each group holds one item, so the group index alone identifies it and memberIndex is
            // not read.
            @Override
            public Object getItem(int groupIndex, int memberIndex) {
                // type 전달
                return groupIndex;
            }

            @Override
            public int totalItemIndexOf(Object item) {
                return 0;
            }

            @Override
            public int groupItemIndexOf(Object item) {
                return 0;
            }
        });
    }

    //--------------------------------------------------
    // == Custom Method
    //--------------------------------------------------

    @Override
    public void scrollTo(int x, int y) {}

    /**
     * Compares against Category tags; for example position 2 equals OUTLINE.asInt() and opens the
     * "stroke" page. Any position outside 0 to 2, including a negative one, falls through to
     * "label". The keys are lowercase page names and differ from Category's display texts.
     */
    @Override
    protected void scrollToItem(int position, boolean animated) {
        if (position == LetterTextEditStyle.Category.FILL.asInt()) {
            mContentLayout.setCategory("fill");
        }
        else if (position == LetterTextEditStyle.Category.SHADOW.asInt()) {
            mContentLayout.setCategory("shadow");
        }
        else if (position == LetterTextEditStyle.Category.OUTLINE.asInt()) {
            mContentLayout.setCategory("stroke");
        }
        else {
            mContentLayout.setCategory("label");
        }
    }
}
