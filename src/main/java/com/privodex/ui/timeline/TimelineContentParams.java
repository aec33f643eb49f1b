/*
 * Frame layout params with an extra handle width; TimelineContent uses 0 for the ruler strip and
 * the default trimmer handle width for the main and sub strips.
 */
package com.privodex.ui.timeline;

import android.widget.FrameLayout;

public class TimelineContentParams extends FrameLayout.LayoutParams
{
    public int handleWidth;

    public TimelineContentParams(int width, int height, int handleWidth) {
        super(width, height);
        init(handleWidth);
    }

    /**
     * The copy constructor resets handleWidth to 0.
     */
    public TimelineContentParams(TimelineContentParams source) {
        super(source);
        init(0);
    }

    public void init(int handleWidth) {
        this.handleWidth = handleWidth;
    }

}
