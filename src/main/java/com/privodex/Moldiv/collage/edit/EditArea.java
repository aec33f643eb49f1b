/*
 * Contract for reporting editor screen rectangles: a base area, an area chosen from GPU mode or
 * menu visibility plus the current edit and menu modes, and the current area.
 */
package com.privodex.Moldiv.collage.edit;

import android.graphics.Rect;

public interface EditArea {

    Rect getBaseArea();
    Rect getArea(boolean isGpuMode, EditActivity.EditMode editMode, EditActivity.DetailEditMode detailEditMode, BottomMenuController.BottomMenuMode bottomMenuMode);
    Rect getArea(boolean _isVisibleMenu, boolean _isVisibleSubMenu, EditActivity.EditMode editMode, EditActivity.DetailEditMode detailEditMode, BottomMenuController.BottomMenuMode bottomMenuMode);
    Rect getCurrentArea(boolean _isGpu);

}
