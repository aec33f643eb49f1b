/*
 * Holds one timeline entry: an identifier, a track index and a time range, plus a string-keyed map
 * whose ITEM_KEY entry carries the payload object. Subclasses override refresh, the range and
 * track setters and getTrimmerClass to tie these fields to their payload.
 */
package com.privodex.ui.timeline.item;

import com.privodex.lang.time.TimeRange;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;

import java.util.HashMap;

public class TimelineItem implements Cloneable {

    // MARK: - <Member Variable> Metadata Key

    public static final String ITEM_KEY = "timeline-item-key";

    // MARK: - <Member Variable> Index

    public static final int NO_ID = -1;
    public static final int NO_INDEX = -2;

    // MARK: - <Member Variable> Item

    protected Integer mIdentifier = NO_ID;
    /**
     * Only the no-argument constructor leaves these defaults in place; the other constructors
     * overwrite them.
     */
    protected Integer mTrackIndex = NO_INDEX;

    protected TimeRange mTimeRange = TimeRange.zero();

    /**
     * Created by the first two constructors and shared by the copy constructor; getData and
     * setData tolerate null.
     */
    protected HashMap<String, Object> mData = null;

    // MARK: - <Constructor>

    public TimelineItem() {
        mData = new HashMap<>();
    }

    public TimelineItem(Integer identifier, Integer trackIndex, TimeRange timeRange) {

        mIdentifier = identifier;
        mTrackIndex = trackIndex;
        mTimeRange = timeRange;

        mData = new HashMap<>();

    }

    public TimelineItem(TimelineItem item) {

        // Copies references only, so the time range and the data map are shared. A change to the
        // map through either item is seen by both.
        mIdentifier = item.mIdentifier;
        mTrackIndex = item.mTrackIndex;

        mTimeRange = item.mTimeRange;

        mData = item.mData;

    }

    // MARK: - <Clone>

    @Override
    public TimelineItem clone() throws CloneNotSupportedException {

        TimelineItem item = (TimelineItem) super.clone();

        item.mIdentifier = mIdentifier;
        item.mTrackIndex = mTrackIndex;
        // Unlike the copy constructor, clone gets its own time range and a new map holding the
        // same entries; the payload objects themselves are not duplicated.
        item.mTimeRange = mTimeRange.clone();

        item.mData = new HashMap<>();
        item.mData.putAll(mData);

        return item;

    }

    // MARK: - <Refresh>

    public void refresh() {

    }

    // MARK: - <Data> Setter / Getter

    public Object getData() {

        if (mData != null) {
            // Returns null when no payload was stored under ITEM_KEY.
            return mData.get(ITEM_KEY);
        }

        return null;

    }

    public void setData(Object data) {

        if (mData != null) {
            mData.put(ITEM_KEY, data);
        }

    }

    // MARK: - <Identifier> Setter / Getter

    public Integer getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(Integer value) {
        mIdentifier = value;
    }

    // MARK: - <Time Range> Setter / Getter

    public TimeRange getTimeRange() {
        return mTimeRange;
    }

    public void setTimeRange(TimeRange timeRange) {
        mTimeRange = timeRange;
    }

    // MARK: - <Track Index> Setter / Getter

    public Integer getTrackIndex() {
        return mTrackIndex;
    }

    public void setTrackIndex(Integer value) {
        mTrackIndex = value;
    }

    // MARK: - <Trimmer>

    public Class<TrimmerLayout> getTrimmerClass() {
        return TrimmerLayout.class;
    }

}
