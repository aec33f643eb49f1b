/*
 * Supplies the grid's section headers: each header shows, in upper case, the name of the texture
 * theme at the same position in the store's theme list. It reuses the recycled view when one is
 * passed in and builds a new FilterListHeaderItemView otherwise.
 */
package com.privodex.Moldiv.edit.action.texture.ui;

import android.view.View;
import android.view.ViewGroup;

import com.privodex.Moldiv.edit.action.filter.ui.FilterListHeaderItemView;
import com.privodex.aimg.edit.manager.StoreManager;
import com.privodex.ui.LayeredScrollLayout;

public class TextureListHeaderAdapter implements LayeredScrollLayout.HeaderAdapter {

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        // A recycled view must be a FilterListHeaderItemView, or this cast fails.
        FilterListHeaderItemView headerItemView = (FilterListHeaderItemView) convertView;
        if (headerItemView == null) {
            headerItemView = new FilterListHeaderItemView(parent.getContext());
        }

        StoreManager manager = StoreManager.getManager();

        String name = manager.presetTextureThemes.get(position).name;
        headerItemView.text.setText(name.toUpperCase());

        return headerItemView;
    }

}
