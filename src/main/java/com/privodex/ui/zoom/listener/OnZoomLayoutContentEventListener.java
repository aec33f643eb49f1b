/*
 * Callback handing a zoom layout's content rectangle, as AGRectF, to listeners.
 */
package com.privodex.ui.zoom.listener;

import com.privodex.ag.geometry.AGRectF;

public interface OnZoomLayoutContentEventListener {

    public void onZoomLayoutContentRectChanged(AGRectF contentRect);
}
