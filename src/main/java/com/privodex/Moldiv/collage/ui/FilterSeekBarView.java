/*
 * Seek bar for collage filters that opts out of the custom seek bar class and fixes its height at
 * 38 units. On tablets it derives horizontal spacing from the content width.
 */
package com.privodex.Moldiv.collage.ui;

import android.content.Context;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.pelratec.glio.capture.ui.theme.GLIOCaptureSeekBarView;

public class FilterSeekBarView extends GLIOCaptureSeekBarView
{
    public FilterSeekBarView(Context context)
    {
        super(context);
    }


    @Override
    protected boolean useCustomSeekBarClass() {
        return false;
    }

    @Override
    protected int getLayoutHeight() {
        return GlobalResource.getPxInt(38);
    }

    @Override
    protected int getSeekbarSpacing() {
        if (GlobalFeature.getScreenType().isTablet()) {
            // Ten percent of the content width is split across two sides: width 1605 gives
            // (int)160.5 = 160, then 80.
            return (int) (GlobalFeature.getContentSize().width * 0.1f) / 2;
        }
        else {
            return super.getSeekbarSpacing();
        }
    }
}
