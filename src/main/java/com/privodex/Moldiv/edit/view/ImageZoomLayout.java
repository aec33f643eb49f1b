/*
 * Image zoom layout whose default base padding is 9 on both axes, converted to pixels by
 * GlobalResource.getPxInt.
 */
package com.privodex.Moldiv.edit.view;

import android.content.Context;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;

public class ImageZoomLayout extends com.privodex.ui.zoom.ImageZoomLayout {

    public ImageZoomLayout(Context context) {
        super(context);
    }

    @Override
    public AGSize defaultBasePadding() {
        return new AGSize(GlobalResource.getPxInt(9.f), GlobalResource.getPxInt(9.f));
    }
}
