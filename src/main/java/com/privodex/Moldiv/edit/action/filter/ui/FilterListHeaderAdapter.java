/*
 * Supplies section header views for the layered scroll list. Each header position is used as an
 * index into the store manager's presetThemes list, and that theme's name is shown in upper case.
 */
package com.privodex.Moldiv.edit.action.filter.ui;

import android.view.View;
import android.view.ViewGroup;

import com.privodex.aimg.edit.manager.StoreManager;
import com.privodex.aimg.engine.preset.edit.PresetTheme;
import com.privodex.ui.LayeredScrollLayout;

public class FilterListHeaderAdapter implements LayeredScrollLayout.HeaderAdapter {

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        FilterListHeaderItemView item;

        // 새로 추가할 경우만 처리.
        if (convertView == null) {
            item = new FilterListHeaderItemView(parent.getContext());
        } else {
            // A recycled view is cast without a check, so any convertView passed in must be a
            // FilterListHeaderItemView.
            item = (FilterListHeaderItemView) convertView;
        }

        // 테마 이름을 헤더에 표시
        PresetTheme presetTheme = StoreManager.getManager().presetThemes.get(position);

        String headerName = presetTheme.name;
        item.text.setText(headerName.toUpperCase());

        return item;
    }

}
