/*
 * Answers which clips cover a given timeline time, reading the MultiTrack's clip list directly.
 * getClipInformation files each covering clip under key "0" or "1" by its list index's parity and
 * tags the last match's parity, -1 when none; getPrimaryClip returns the covering clip with the
 * earliest pass-ranged start.
 */
package com.privodex.av.multitrack;

import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

public class MultiTrackCompositor {

    public static ClipInformation getClipInformation(MultiTrack multiTrack, Time time) {

        ClipInformation clipInformation = new ClipInformation();

        Clip clip;
        TimeRange timeRange;

        int primaryIndex = -1;
        for (int i = 0; i < multiTrack.mClips.size(); i++) {

            clip = multiTrack.mClips.get(i);
            timeRange = clip.getTimeRange();
            if (timeRange.contains(time)) {
                // Neighbouring clips get different keys, so two overlapping neighbours are both
                // kept.
                primaryIndex = i % 2;
                clipInformation.put(Integer.toString(primaryIndex), clip);
            }

        }

        clipInformation.setPrimaryTag(primaryIndex);

        return clipInformation;
    }

    public static Clip getPrimaryClip(MultiTrack multiTrack, Time time) {

        Clip compositorClip = null;
        Time start = Time.max();
        Clip clip;
        TimeRange timeRange;

        for (int i = 0; i < multiTrack.mClips.size(); i++) {

            clip = multiTrack.mClips.get(i);

            timeRange = clip.getTimeRangePassRanged();
            if (timeRange.contains(time)) {
                // Strict comparison keeps the first clip in list order when starts tie.
                if (start.getValue() > timeRange.getStartValue()) {
                    start = timeRange.getStart();
                    compositorClip = clip;
                }
            }

        }

        return compositorClip;
    }

}
