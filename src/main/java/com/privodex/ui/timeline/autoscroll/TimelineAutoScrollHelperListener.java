/*
 * Base listener whose empty callback receives each frame's state, delta and total distance.
 */
package com.privodex.ui.timeline.autoscroll;

import com.privodex.ag.geometry.AGPoint;

public class TimelineAutoScrollHelperListener {

    public void onAutoScrollingChanged(TimelineAutoScrollHelper.State state, AGPoint changingOffset, AGPoint distance) {
    }

}
