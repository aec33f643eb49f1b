/*
 * Shows the editing track in the timeline layout after the base child setup. This is skipped when
 * either the timeline layout or the editing track is missing.
 */
package com.privodex.av.edit.commander;

import com.privodex.R;
import com.privodex.av.edit.Commander;

public class TimelineCommander extends Commander {

    @Override
    public String defaultTitle() {
        return "Timeline";
    }

    @Override
    public Integer defaultLayoutId() {
        return R.layout.av_timeline_commander;
    }

    @Override
    public void initChildBack() {
        super.initChildBack();

        if (mTimelineLayout != null) {

            // Track
            if (mEditingTrack != null) {
                mTimelineLayout.changeTrack(mEditingTrack);
            }
        }
    }

}
