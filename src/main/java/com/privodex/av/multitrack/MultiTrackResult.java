package com.privodex.av.multitrack;

import com.privodex.lang.Log;

import java.util.ArrayList;
import java.util.List;

public class MultiTrackResult {
    // Track
    protected MultiTrack mTrack;

    // String list of events.
    protected List<String> mEvents;

    /**
     * MultiTrackResult 생성자
     */
    public MultiTrackResult(MultiTrack track, List<String> events) {
        this.mTrack = track;
        // The caller's list is copied, so later changes to it do not show up in this result.
        this.mEvents = new ArrayList<>(events);

        Log.logInfo("MultiTrackResult:" + this.mEvents);
    }

    // Multitrack Result
    public static MultiTrackResult get(MultiTrack track, List<String> events) {
        return new MultiTrackResult(track, events);
    }

    /**
     * Track load 이벤트에 대한 정보를 가져옵니다.
     */
    public List<String> getEvents() {
        // Returns the internal list, so changes made by the caller alter this result.
        return mEvents;
    }

    /**
     * 불러온 Track을 가져옵니다.
     */
    public MultiTrack getTrack() {
        return this.mTrack;
    }
}
