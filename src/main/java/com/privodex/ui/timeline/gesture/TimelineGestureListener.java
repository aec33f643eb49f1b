/*
 * Base class whose callbacks all do nothing, so a subscriber to TimelineGestureManager overrides
 * only the trimmer and tap events it needs; the manager calls each method on every registered
 * instance.
 */
package com.privodex.ui.timeline.gesture;

import com.privodex.ui.timeline.trimmer.model.TrimmerTouchPoints;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;

public class TimelineGestureListener
{
    /**
     * Selection callbacks receive only the layout; the manager drops the touch points that the
     * trimmer gesture reports with them.
     */
    public void onTrimmerSelected (TrimmerLayout trimmerLayout) {}
    public void onTrimmerUnselected (TrimmerLayout trimmerLayout) {}

    public void onTrimmerEdgeBegan(TrimmerLayout trimmerLayout, TrimmerTouchPoints touchPoints, TrimmerEdgeView.Position edgePosition) {}
    public void onTrimmerEdgeMoved(TrimmerLayout trimmerLayout, TrimmerTouchPoints touchPoints, TrimmerEdgeView.Position edgePosition) {}
    public void onTrimmerEdgeEnded(TrimmerLayout trimmerLayout, TrimmerTouchPoints touchPoints, TrimmerEdgeView.Position edgePosition) {}

    public void onTrimmerDragBegan(TrimmerLayout trimmerLayout, TrimmerTouchPoints touchPoints) {}
    public void onTrimmerDragMoved(TrimmerLayout trimmerLayout, TrimmerTouchPoints touchPoints) {}
    public void onTrimmerDragEnded(TrimmerLayout trimmerLayout, TrimmerTouchPoints touchPoints) {}

    public void onBlankTapped(TrimmerTouchPoints touchPoints) {}

}
