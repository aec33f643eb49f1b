/*
 * FrameLayout layout params that also carry a handle width and left and right measuring paddings.
 * init sets the handle width and resets both paddings to zero, and it can be called again to reset
 * them.
 */
package com.privodex.ui.timeline.layout;

import android.widget.FrameLayout;

public class MainLayoutParams extends FrameLayout.LayoutParams {

    public int handleWidth;

    public double measuringPaddingLeft;
    public double measuringPaddingRight;

    public MainLayoutParams(int width,
                            int height,
                            int handleWidth) {
        super(width, height);
        init(handleWidth);
    }

    public void init(int handleWidth) {
        this.handleWidth = handleWidth;
        this.measuringPaddingLeft = 0;
        this.measuringPaddingRight = 0;
    }

}
