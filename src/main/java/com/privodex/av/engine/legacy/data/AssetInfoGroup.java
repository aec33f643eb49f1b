/*
 * Keeps a list of AssetInfo items sorted by start time and a group TimeRange that is rebuilt after
 * each add. The range start is taken from the first item after sorting, and its duration from the
 * members' durations. Time lookups scan the sorted list and return the first member whose range
 * contains the time.
 */
package com.privodex.av.engine.legacy.data;

import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;
import java.util.Comparator;

public class AssetInfoGroup extends AssetInfo {

    private ArrayList<AssetInfo> mAssetInfoList = new ArrayList<>();
    private TimeRange mTimeRange = TimeRange.zero();

    public void addAssetInfo(AssetInfo assetInfo) {
        mAssetInfoList.add(assetInfo);

        // A single item needs no sort. With two or more, the whole list is re-sorted on every add,
        // so index 0 always holds the earliest start.
        if (mAssetInfoList.size() > 1) {
            sortAssetInfoList();
        }

        // Items added with starts of 5s and then 2s give a group start of 2s, whatever order they
        // were added in.
        Time time = mAssetInfoList.get( 0 ).getTimeRange().getStart();
        Time duration = Time.zero();
        for (AssetInfo ai : mAssetInfoList) {
            duration.add(ai.getTimeRange().getDuration());
        }
        mTimeRange.setStart(time);
        mTimeRange.setDuration(duration);
    }

    /**
     * Scans in start order and returns the first match, so the earlier item wins where ranges
     * overlap. Returns null when no item contains the time or the list is empty.
     */
    public AssetInfo getAssetInfo(Time time) {
        for (AssetInfo ai : mAssetInfoList) {
            if (ai.getTimeRange().contains(time)) {
                return ai;
            }
        }
        return null;
    }

    public AssetInfo getFirstInfo() {
        return (mAssetInfoList.size() > 0) ? mAssetInfoList.get(0) : null;
    }

    public AssetInfo getLastInfo() {
        return (mAssetInfoList.size() > 0) ? mAssetInfoList.get(mAssetInfoList.size() - 1) : null;
    }

    public void sortAssetInfoList() {
        mAssetInfoList.sort(new Comparator<AssetInfo>() {
            @Override
            public int compare(AssetInfo item1, AssetInfo item2) {
                // Compares start times as double seconds, giving ascending order.
                return Double.compare(item1.getTimeRange().getStart().getSeconds(),
                        item2.getTimeRange().getStart().getSeconds());
            }
        });
    }
}
