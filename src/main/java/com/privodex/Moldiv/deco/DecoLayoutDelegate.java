/*
 * Callbacks that DecoLayout forwards from its text and stamp handlers: touch start and end, double
 * tap, dragging, remove-all and remove-position checks.
 */
package com.privodex.Moldiv.deco;

import android.graphics.Point;

import com.privodex.Moldiv.deco.ui.DecoControlView;

public interface DecoLayoutDelegate {

    void onDecoItemTouchBegin(int _edit_idx);
    void onDecoItemTouchEnd(int _edit_idx);

    void onCollageDoubleTap(int p_index);

    void onDecoItemDragging(DecoControlView p_view,Point p_base_point, final int x, final int y);

    void removeAllDecoItem();

    boolean isRemovePosition(int index);
}
