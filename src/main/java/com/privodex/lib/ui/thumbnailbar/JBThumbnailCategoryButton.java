/*
 * Item button that also holds an ordered list of child item buttons, which the bar shows and hides
 * when it expands or collapses the category.
 */
package com.privodex.lib.ui.thumbnailbar;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public class JBThumbnailCategoryButton extends JBThumbnailItemButton {

    public ArrayList<JBThumbnailItemButton> itemButtonList;

    public JBThumbnailCategoryButton(Context context) {
        super(context);
    }

    public void addButton(JBThumbnailItemButton itemButton) {
        itemButtonList.add(itemButton);
    }

    /**
     * Adds width plus one margin for each item: two 60-wide items with margin 10 give 140, and an
     * empty list gives 0.
     */
    public float getItemButtonsWidthWithMargin(float scrollInnerMarginWidth) {

        float width = 0.f;

        for (View itemButton : itemButtonList) {

            width = width + scrollInnerMarginWidth + itemButton.getWidth();

        }

        return width;

    }

    @Override
    protected void init() {
        super.init();

        itemButtonList = new ArrayList<>();

    }

    @Override
    public void release() {

        if (!release) {

            itemButtonList.clear();

        }

        super.release();

    }

}
