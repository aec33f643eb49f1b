/*
 * Base class for the callbacks TrimmerGesture reports to, where every method is an empty default,
 * so a subclass overrides only the events it needs. Extending SimpleOnGestureListener lets the
 * same object go to the base GestureDetector constructor.
 */
package com.privodex.ui.timeline.trimmer.model;

import android.view.GestureDetector;

import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;

public class TrimmerGestureListener extends GestureDetector.SimpleOnGestureListener {

    public void onSelected(TrimmerLayout selectedTrimmer, TrimmerTouchPoints points) {
    }

    public void onUnselected(TrimmerLayout deselectedTrimmer, TrimmerTouchPoints points) {
    }

    public void onDragBegan(TrimmerLayout drapingTrimmer, TrimmerTouchPoints points) {
    }

    public void onDragEnded(TrimmerLayout drapingTrimmer, TrimmerTouchPoints points) {
    }

    public void onDragMoved(TrimmerLayout drapingTrimmer, TrimmerTouchPoints points) {
    }

    public void onEdgeBegan(TrimmerLayout drapingTrimmer, TrimmerTouchPoints points, TrimmerEdgeView.Position position) {
    }

    public void onEdgeMoved(TrimmerLayout drapingTrimmer, TrimmerTouchPoints points, TrimmerEdgeView.Position position) {

    }

    public void onEdgeEnded(TrimmerLayout drapingTrimmer, TrimmerTouchPoints points, TrimmerEdgeView.Position position) {
    }

    /**
     * Sent by actionUp when a touch that hit no trimmer ends less than 15 pixels from its down
     * point.
     */
    public void onBlankTapped(TrimmerTouchPoints points) {
    }
}
