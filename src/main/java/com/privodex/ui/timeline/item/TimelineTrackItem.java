/*
 * Groups the timeline items of one track. It stamps the track index onto each item when the item
 * is added or the track is renumbered, and answers which items overlap a time range.
 */
package com.privodex.ui.timeline.item;

import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;

public class TimelineTrackItem {

    private Integer mTrackIndex;

    public TimelineTrackItem(Integer index) {
        mTrackIndex = index;
        mItems = new ArrayList<TimelineItem>();
    }

    public Integer getTrackIndex() {
        return mTrackIndex;
    }

    public void setTrackIndex(Integer value) {
        mTrackIndex = value;
        for (int i = 0; i < mItems.size(); i++) {
            TimelineItem item = mItems.get(i);
            item.setTrackIndex(value);
        }
    }

    private ArrayList<TimelineItem> mItems;

    public void addItem(TimelineItem item) {
        // Goes through the item's setTrackIndex, so addon items also move their addon's layer tag.
        item.setTrackIndex(mTrackIndex);
        mItems.add(item);
    }

    public void removeItem(TimelineItem item) {
        // TimelineItem does not override equals, so this removes by reference.
        mItems.remove(item);
    }

    public ArrayList<TimelineItem> getItems(TimeRange timeRange) {
        return getItems(timeRange, -99999);
    }

    public ArrayList<TimelineItem> getItems(TimeRange timeRange, Integer excludeItemIdentifier) {

        ArrayList<TimelineItem> items = new ArrayList<>();

        for (int i = 0; i < mItems.size(); i++) {

            TimelineItem item = mItems.get(i);
            // An item counts only if the overlap lasts more than zero seconds. For example, an
            // item at 2–5 s is skipped for a query of 5–8 s but returned for 4–8 s.
            if (TimeRange.intersectRanges(item.getTimeRange(), timeRange).isValid() &&
                    TimeRange.intersectRanges(item.getTimeRange(), timeRange).getDuration().getSeconds() > 0.0) {

                if (!item.getIdentifier().equals(excludeItemIdentifier)) {
                    items.add(item);
                }

            }

        }

        return items;

    }

}
