/*
 * Host-side callbacks: a popup menu for a SlotView, scrolling by a Point delta, an offset getter
 * and a refresh.
 */
package com.privodex.Moldiv.layout;

import android.graphics.Point;

import com.privodex.Moldiv.layout.slot.SlotView;

public interface StitchDelegate {

    public void requestShowPopupMenuAt(SlotView slotView);
    public Point requestScrollBy(Point diff);

    public Point getStitchOffset();
    public void refreshStitchView();

}
