/*
 * Finds the position of the first video item whose time range contains a given time.
 */
package com.privodex.av.engine.legacy;

import com.privodex.av.engine.legacy.model.AVItem;
import com.privodex.lang.time.Time;

public class AVPlayerAddUtil {

    public static int findItemMainIndex(AVPlayer avPlayer, Time time) {
        // Only non-null items advance the index.
        int i = 0;
        for (AVItem item : avPlayer.mVideoItems) {
            if (item != null) {
                // Both bounds are inclusive, so when one item ends where the next starts, the
                // earlier item wins.
                if (item.getAssetInfo().startTime.getValue() <= time.getValue() && item.getAssetInfo().endTime.getValue() >= time.getValue()) {
                    return i;
                }
                i++;
            }
        }
        // No match or an empty list gives 0, the same as a match on the first item.
        return 0;
    }
}
