/*
 * Holds one clip's timing, delay, fade and volume settings for the legacy engine, and maps
 * positions between the clip's file time and a joined playback time that skips its pass ranges.
 * The constructor copies values from an AssetClip, collects up to two pass ranges and calls
 * makeSegments, which cuts [0, fileDuration] into the kept SegmentRange pieces stored in
 * segmentRanges. findPositionToGlobal, findSegmentTime, getLocalTimeFrom and getPlayDuration all
 * walk those pieces, so makeSegments has to run again after passRanges or fileDuration change. The
 * fade helpers turn a position into a gain between 0 and 1, and clone, compare and isEqual copy or
 * compare the settings field by field.
 */
package com.privodex.av.engine.legacy.data;

import com.privodex.av.asset.Asset;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.PassRange;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicBoolean;

public class AssetInfo implements Cloneable {

    /**
     * Log tag used by passCheckTime, debugSegments and clone.
     */
    public static String TAG = "AssetInfo";

    public Asset.Type assetType;
    public String path = null;

    public Time perFrameDuration = Time.zero();
    public Time startTime = Time.zero();          // 본 에셋의 원래 시작 지점
    public Time endTime = Time.zero();
    public Time fileDuration = Time.zero();       // 에셋의 실제 길이.
    /**
     * Overwritten each time getPlayDuration runs, so it holds the last computed total rather than
     * a live value.
     */
    public Time playDuration = Time.zero();       // play duration ( Frontdelay, lastdelay 포함)

    public TimeRange introRange = new TimeRange();
    public Time offsetTime = Time.zero();
    public TimeRange trackTimeRange = TimeRange.zero();
    public TimeRange loopRange = new TimeRange();
    public boolean loop = false;
    public boolean exceptIntro = false;
    public float volume = 1.0f;
    public float musicVolume = 1.0f;
    public float fps;

    public Time cutStart = Time.zero();
    public Time cutEnd = Time.zero();
    public Time cutDuration = Time.zero();
    public boolean cutEnabled = false;

    public boolean hasAudio = false;

    public boolean hasFrontDelay = false;
    public boolean hasLastDelay = false;
    public TimeRange frontDelayRange = new TimeRange(Time.zero(), Time.zero());
    public TimeRange lastDelayRange = new TimeRange(Time.zero(), Time.zero());

    public Time fadeInDuration = new Time();
    public Time fadeOutDuration = new Time();

    /**
     * Chooses which fade-in formula getFadeVolume uses.
     */
    public boolean mIsSencondaryTrack = false;
    public Time introSeconds = new Time();
    public Time introOffset = Time.zero();
    public Time loopSeconds = new Time();
    public Time musicDuration = new Time();

    /**
     * Ranges removed from playback, in the same time base as the segment bounds [0, fileDuration].
     * List order matters: findLastPassRange chains forward through it, and compare and isEqual
     * match entries index by index.
     */
    public ArrayList<TimeRange> passRanges;
    /**
     * Kept pieces in file order. makeSegments replaces the whole deque rather than editing it.
     */
    public ConcurrentLinkedDeque<SegmentRange> segmentRanges;

    /**
     * Copies the clip's values, then rebuilds segments from its pass ranges. The delay ranges and
     * fade durations are stored as the objects the clip returns, not as copies made here.
     */
    public AssetInfo(AssetClip assetClip, int sequence) {
        this.assetType = assetClip.getAsset().type;
        this.path = assetClip.getImagePath();
        this.fileDuration.setValue(assetClip.getDuration().getValue());
        this.startTime.setValue(assetClip.getNaturalVideoStart().getValue());
        // endTime is startTime plus the clip's pass-ranged duration, so the cut parts are not
        // counted on the timeline.
        this.endTime.setValue(startTime.getValue() + assetClip.getDurationPassRanged().getValue());


        this.frontDelayRange = assetClip.getFrontDelayRange();
        this.hasFrontDelay = assetClip.hasFrontDelay();
        this.lastDelayRange = assetClip.getLastDelayRange();
        this.hasLastDelay = assetClip.hasLastDelay();

        this.fadeInDuration = assetClip.getFadeInDuration();
        this.fadeOutDuration = assetClip.getFadeOutDuration();
        this.volume = (float)assetClip.getVolume();
        this.musicVolume = (float)assetClip.getBackgroundVolume();

        this.hasAudio = assetClip.hasAudio();

        // Only non-null ranges are added, primary first, so the list ends up with zero, one or two
        // entries.
        this.passRanges = new ArrayList<>();
        PassRange range = assetClip.getPassRange();
        if(range != null) {
            if (range.getPrimaryRange() != null) {
                this.passRanges.add(range.getPrimaryRange());
            }
            if (range.getSecondaryRange() != null) {
                this.passRanges.add(range.getSecondaryRange());
            }

        }

        // For clips with a sequence above 0, the front delay is moved to begin at startTime, and
        // the last delay is placed so that it ends at endTime. For example, startTime 4000 with a
        // ranged duration of 6000 and a last delay of 1000 gives endTime 10000 and a last-delay
        // start of 9000.
        if(sequence > 0) {
            if (hasFrontDelay) {
                frontDelayRange.setStart(new Time(startTime.getValue()));
            }
            endTime.setValue(startTime.getValue() + assetClip.getDurationPassRanged().getValue());
            if (hasLastDelay) {
                lastDelayRange.setStart(new Time(endTime.getValue() - lastDelayRange.getDurationValue()));
            }
        }

        // Must run after fileDuration and passRanges are set, because makeSegments reads both.
        this.makeSegments();
    }

    /**
     * One kept piece of the file. processType records which makeSegments branch made it: -1 for
     * the initial full piece, 0 for a split around a pass, 1 for a left remnant, 2 for a right
     * remnant and 4 for a piece left untouched. isChecked is false only on the initial piece.
     */
    public class SegmentRange {
        public TimeRange segment;
        public boolean isChecked;
        public int processType = 0;

        SegmentRange(TimeRange segment, boolean isChecked, int type) {
            this.segment = segment;
            this.isChecked = isChecked;
            this.processType = type;
        };


        /**
         * A null segment counts as 0, so it adds nothing to the duration sums.
         */
        public long getDuration() {
            if(segment != null) {
                return segment.getDurationValue();
            }
            return 0;
        }

    }

    /**
     * Builds no segments. Until makeSegments runs, findPositionToGlobal returns 0, findSegmentTime
     * returns its input unchanged and getPlayDuration counts only the delays.
     */
    public AssetInfo() {
        this.loop = false;
        this.volume = 1.0f;
        this.musicVolume = 1.0f;
        this.path = null;
        this.passRanges = new ArrayList<>();
        this.segmentRanges = new ConcurrentLinkedDeque<>();
    };

    /**
     * Stores the range's start and end objects directly and does not rebuild the segments.
     */
    public void setTimeRange(TimeRange _range) {
        startTime = _range.getStart();
        endTime = _range.getEnd();;
    }

    public void setIsSecondaryTrack(boolean _bo) {
        this.mIsSencondaryTrack = _bo;
    }

    /**
     * Builds the range from startTime and from endTime minus startTime.
     */
    public TimeRange getTimeRange() {
        Time start = this.startTime;
        Time duration = this.endTime.subtract(start);

        return new TimeRange(start, duration);
    }

    public boolean getIsSecondaryTrack() {
        return this.mIsSencondaryTrack;
    }

    /**
     * Adds startTime to the joined position. When findPositionToGlobal returns -1 because the
     * position is in a cut, the result is startTime - 1.
     */
    public long getRealTime(long _syncPos) {
        long position = 0;

        position = this.startTime.getValue() + findPositionToGlobal(_syncPos);

        return position;
    }

    /**
     * Maps a file position to its offset in the joined playback, with the cuts closed up. It sums
     * the durations of the earlier segments and adds the distance into the segment that contains
     * the position. For segments [0,2000] and [5000,8000], position 6000 gives 2000 + 1000 = 3000.
     */
    public long findPositionToGlobal(long _syncPos) {
        long position = 0;

        // Builds the segments lazily when none exist yet.
        if(segmentRanges == null) {
            this.makeSegments();
        }

        long duration = 0;
        if(segmentRanges != null) {
            if(segmentRanges.size() > 0) {
                Iterator<SegmentRange> it_segment = segmentRanges.iterator();
                while (it_segment.hasNext()) {
                    SegmentRange segment = it_segment.next();
                    if (segment.segment.contains(new Time(_syncPos))) {
                        position = duration + (_syncPos - segment.segment.getLower());
                        return position;
                    }
                    duration += segment.getDuration();
                }
                // A position that no segment contains, such as 3000 in the example above, returns
                // -1.
                return -1;
            }
            // An empty deque returns 0 for every input.
            return 0;
        }

        return position;
    }

    /**
     * Start of the first kept segment, or 0 when there are none.
     */
    public long findFirstTime() {
        long output = 0;

        if(segmentRanges != null) {
            if(segmentRanges.size() > 0) {
                // getFirst throws if the deque empties after the size check, and the catch then
                // leaves the output at 0.
                try {
                    SegmentRange range = segmentRanges.getFirst();
                    output = range.segment.getStartValue();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return output;
    }

    /**
     * End of the last kept segment, or 0 when there are none. An exception here is swallowed
     * silently and also gives 0.
     */
    public long findLastTime() {
        long output = 0;

        if(segmentRanges != null) {
            if(segmentRanges.size() > 0) {
                try {
                    SegmentRange range = segmentRanges.getLast();
                    output = range.segment.getEndValue();
                } catch (Exception e) {
                }
            }
        }

        return output;
    }

    public long getSeekPositionFromGlobalLoop(long _syncPos) {
        return 0;
    }

    /**
     * Total length of all kept segments. A null deque gives 0.
     */
    private long findSegmentsDuration() {
        long duration = 0;
        if(segmentRanges != null) {
            for (SegmentRange segmentRange : segmentRanges) {
                duration += segmentRange.getDuration();
            }
        }
        return duration;
    }

    /**
     * Inverse of findPositionToGlobal: maps an offset in the joined playback back to a file
     * position. For segments [0,2000] and [5000,8000], offset 3000 passes the first segment (its
     * cumulative end is 2000), then lands 1000 into the second, giving 6000.
     */
    public long findSegmentTime(long _syncPos) {
        long position = 0;

        if(segmentRanges != null) {
            if(segmentRanges.size() > 0) {
                long duration = 0;
                Iterator<SegmentRange> it_segment = segmentRanges.iterator();
                while (it_segment.hasNext()) {
                    SegmentRange segment = it_segment.next();
                    long _endTime = duration + segment.getDuration();
                    // The >= test sends an offset exactly at a join to the end of the earlier
                    // segment. For example, 2000 returns 2000, not 5000.
                    if(_endTime >= _syncPos) {
                        position = segment.segment.getLower() + (_syncPos - duration);
                        return position;
                    }
                    duration = _endTime;
                }
                // An offset beyond the total of all segments returns 0.
                return 0;
            }
            // With no segments, the offset is returned unchanged.
            return _syncPos;
        }

        return _syncPos;
    }

    /**
     * Converts a timeline position to a file position. It removes startTime, then the front delay
     * if there is one. Inside the delay the local time stays 0. Local times at or past the joined
     * segments' total return findLastTime(). A position before startTime maps local time 0, or
     * returns 0 when there are no segments.
     */
    public long getLocalTimeFrom(long _position) {
        long localTime = 0;

        if(_position >= startTime.getValue()) {
            long offset = _position - startTime.getValue();
            if(hasFrontDelay) {
                offset -= frontDelayRange.getDuration().getValue();
                if(offset >= 0) {
                    localTime = offset;
                }
            } else {
                localTime = offset;
            }

            // For example, with startTime 10000 and a front delay of 1000, position 12000 gives
            // local time 1000, which is then mapped through findSegmentTime.
            if(localTime < findSegmentsDuration()) {
                return findSegmentTime(localTime);
            }
            return findLastTime();
        }

        if(0 < findLastTime()) {
            return findSegmentTime(0);
        }
        return 0;
    }

    /**
     * When _position lies strictly inside a pass range, jumps to the chained range that
     * findLastPassRange returns: its lower bound for SEEK_PREV, and its upper bound otherwise.
     * Positions outside every range are returned unchanged. With ranges [1000,3000] and
     * [2500,4000], position 2000 chains to [2500,4000] and returns 2500 or 4000.
     */
    public long passCheckTime(long _position, int _seekType) {
        TimeRange timeRange = calculatePassRanges(_position);

        if(timeRange != null) {

                if(_seekType == SeekRunnable.SEEK_PREV) {
                    long pos = timeRange.getLower();
                    Log.e(TAG, _position + " passCheck, TRUE to Pos:" + timeRange.getLower());
                    return pos;
                } else {
                    // 오른쪽에 컷이 걸리면... 무조건 컷 영역의 끝 위치로...
                    return timeRange.getUpper();
                }

        }
        return _position;
    }

    /**
     * For each segment whose lower bound is above _passLower and whose upper bound is below
     * _passUpper, passes that segment's TimeRange to the deque's remove. segmentRanges must not be
     * null here.
     */
    public void checkAndClearSegments(long _passLower, long _passUpper) {

        Iterator<SegmentRange> it_segment = segmentRanges.iterator();
        while (it_segment.hasNext()) {
            SegmentRange range = it_segment.next();
            TimeRange segment = range.segment;
            if(segment.getLower() > _passLower) {
                if(segment.getUpper() < _passUpper) {
                    segmentRanges.remove(segment);
                }
            }
        }
    }



    /**
     * Cuts the file into kept pieces. It starts from one full piece, then applies each pass range
     * in list order to every current piece. For a 10000-long file with passes [2000,3000] and
     * [6000,7000], both found inside a piece, this gives [0,2000], [3000,10000] and then [0,2000],
     * [3000,6000], [7000,10000].
     */
    public void makeSegments() {

        segmentRanges = new ConcurrentLinkedDeque<>();
        // The initial piece covers the whole file and is marked with type -1.
        TimeRange fullSegement = new TimeRange(0, fileDuration.getValue(), 0);

        segmentRanges.add(new SegmentRange(fullSegement, false, -1));

        if(passRanges != null) {
            if (passRanges.size() > 0) {
                // 컷 영역마다 Segment를 나눈다.
                for (TimeRange passRange : passRanges) {

                    long _passLower = passRange.getLower();
                    long _passUpper = passRange.getUpper();

                    // Each pass builds a fresh deque from the current pieces. The survivors become
                    // the input for the next pass range.
                    ConcurrentLinkedDeque<SegmentRange> validSegments = new ConcurrentLinkedDeque<>();
                    //모든 비디오 조각에 대해서 컷 영역 검사
                    for (SegmentRange segmentRange : segmentRanges) {
                        TimeRange segment = segmentRange.segment;
                        if (segment == null)
                            continue;

                        // The pass lies inside the piece: keep the parts before and after it, and
                        // drop either part if its length is zero.
                        if (segment.contains(passRange)) {
                            TimeRange newSegement1 = new TimeRange(segment.getLower(), _passLower, 0);
                            TimeRange newSegement2 = new TimeRange(_passUpper, segment.getUpper(), 0);

                            if (newSegement1.getLower() != newSegement1.getUpper()) {
                                validSegments.add(new SegmentRange(newSegement1, true, 0));
                            }

                            if (newSegement2.getLower() != newSegement2.getUpper()) {
                                validSegments.add(new SegmentRange(newSegement2, true, 0));
                            }

                            continue;
                        }

                        // The pass covers the piece's tail: keep only [lower, passLower].
                        if (segment.getLower() < _passLower && segment.getUpper() > _passLower && segment.getUpper() < _passUpper) {
                            TimeRange newSegement1 = new TimeRange(segment.getLower(), _passLower, 0);
                            if (newSegement1.getLower() != newSegement1.getUpper()) {
                                validSegments.add(new SegmentRange(newSegement1, true, 1));
                            }

                            continue;
                        }

                        // The pass covers the piece's head: keep only [passUpper, upper].
                        if (segment.getLower() < _passUpper && segment.getUpper() > _passUpper && segment.getLower() > _passLower) {
                            TimeRange newSegement1 = new TimeRange(_passUpper, segment.getUpper(), 0);
                            if (newSegement1.getLower() != newSegement1.getUpper()) {
                                validSegments.add(new SegmentRange(newSegement1, true, 2));
                            }

                            continue;
                        }

                        // A piece wholly within the pass is dropped.
                        if(segment.getLower() >= _passLower && segment.getUpper() <= _passUpper) {
                            continue;
                        }

                        else {
                            // A piece that does not overlap the pass is kept as it is.
                            validSegments.add(new SegmentRange(segment, true, 4));
                        }

                    }

                    checkAndClearSegments(_passLower, _passUpper);

                    // Swaps in the new deque. Anyone iterating the old deque keeps seeing the old
                    // pieces.
                    segmentRanges = validSegments;

                    // Logs the pieces after every pass range, at error level.
                    debugSegments();

                }
            }

        }


    }


    /**
     * Finds the first range in list order that strictly contains _position (the bounds themselves
     * do not count) and extends it through the overlapping ranges that follow. Returns null when
     * no range contains the position.
     */
    public TimeRange calculatePassRanges(long _position) {

        if(passRanges != null) {
            if (passRanges.size() > 0) {

                for (int i = 0; i < passRanges.size(); i++) {
                    TimeRange range = passRanges.get(i);
                    if (range.getLower() < _position && range.getUpper() > _position) {
                        return findLastPassRange(i, range);
                    }
                }

            }
        }
        return null;
    }

    public TimeRange calculateSegmentRanges(Long _position) {
        ArrayList<TimeRange> containedRanges = new ArrayList<>();

        for (SegmentRange segmentRange : segmentRanges) {
            if (segmentRange.segment.getLower() < _position && segmentRange.segment.getUpper() > _position) {
                TimeRange containedRange = segmentRange.segment;
                String message = "segmentCheck :" + _position + " contains " + containedRange.getLower();
            }
        }

        for (int i = 0; i < containedRanges.size(); i++) {
        }

        return null;
    }

    /**
     * Walks forward from index + 1. It skips ranges whose upper bound lies below the current one,
     * moves to any range that starts at or before the current upper bound, and stops at the first
     * gap. For [1000,3000], [2500,4000] and [5000,6000], starting at index 0 returns [2500,4000].
     */
    public TimeRange findLastPassRange(int index, TimeRange firstRange) {

        TimeRange lastRange = firstRange;

        for(int i = index+1; i < passRanges.size(); i++) {
            TimeRange range = passRanges.get(i);
            // Current Range 안에 새 Range가 있는가??
            if(lastRange.getUpper() > range.getUpper()) {
                // 포함 되어 있다면 새 Range는 건너뜀
                continue;
            }

            // 새 Range의 시작값 대비 lastRange의 종점
            // 겹쳐 있다면
            // 새로운 lastRange 를 설정
            if(lastRange.getUpper() >= range.getLower()) {
                lastRange = range;
            } else {
                return lastRange;
            }

        }

        return lastRange;
    }

    /**
     * Logs each segment's bounds and processType, with its index.
     */
    public void debugSegments() {
        Iterator<SegmentRange> passRangeIterator = segmentRanges.iterator();
        ArrayList<SegmentRange> validRanges = new ArrayList<>();
        int index = 0;
        while (passRangeIterator.hasNext()) {
            SegmentRange segmentRange = passRangeIterator.next();
            TimeRange range = segmentRange.segment;
            Log.e(TAG, "AddAudioItem segments index :" + index++ + " [ " +  range.getLower()+", " + range.getUpper()
                    + ", " + segmentRange.processType +" ]");
        }
    }

    /**
     * Starts from a shallow copy, then replaces most Time and TimeRange fields with their own
     * clones. segmentRanges is not reassigned, so the copy shares the original's deque until
     * makeSegments runs on either object.
     */
    @Override
    public AssetInfo clone() {
        AssetInfo retn = null;

        try {
            retn = (AssetInfo) super.clone();
            if (this.path != null) {
                retn.path = new String(this.path);
            } else {
                retn.path = null;
            }

            retn.startTime = this.startTime.clone();
            retn.endTime = this.endTime.clone();
            retn.fileDuration = this.fileDuration.clone();
            retn.playDuration = this.playDuration.clone();

            retn.introRange = this.introRange.clone();
            retn.offsetTime = this.offsetTime.clone();
            retn.trackTimeRange = this.trackTimeRange.clone();
            retn.loopRange = this.loopRange.clone();
            retn.loop = this.loop;
            retn.volume = this.volume;
            retn.musicVolume = this.musicVolume;

            retn.assetType = this.assetType;
            retn.fps = this.fps;
            retn.perFrameDuration = this.perFrameDuration.clone();

            retn.cutStart = this.cutStart.clone();
            retn.cutEnd = this.cutEnd.clone();
            retn.cutDuration = this.cutDuration.clone();
            retn.cutEnabled = this.cutEnabled;

            retn.hasFrontDelay = this.hasFrontDelay;
            retn.hasLastDelay = this.hasLastDelay;
            // Both delay ranges stay shared with the original, so calling setStart on either
            // object changes both.
            retn.frontDelayRange = this.frontDelayRange;
            retn.lastDelayRange = this.lastDelayRange;

            retn.fadeInDuration = this.fadeInDuration.clone();
            retn.fadeOutDuration = this.fadeOutDuration.clone();

            // A new list, but it holds the same TimeRange elements as the original.
            retn.passRanges = new ArrayList<>();
            if(this.passRanges != null) {
                retn.passRanges.addAll(this.passRanges);
            }
            retn.mIsSencondaryTrack = this.mIsSencondaryTrack;
            retn.introSeconds = this.introSeconds.clone();
            retn.introOffset = this.introOffset.clone();

            retn.musicDuration = this.musicDuration.clone();
            retn.loopSeconds = this.loopSeconds.clone();


        }
        catch (CloneNotSupportedException e) {
            retn = null;
            e.printStackTrace();
            Log.e(TAG, "clone Not Support");
        }
        return retn;

    }

    /**
     * Puts the live field objects, with primitives boxed, under fixed keys. isEqual compares two
     * of these maps. path, hasAudio and segmentRanges are left out.
     */
    public OptionMap getOptionMap() {

        OptionMap infoMap = new OptionMap();
        infoMap.put("startTimeUS", startTime);
        infoMap.put("endTimeUS", endTime);
        infoMap.put("fileDuration", fileDuration);
        infoMap.put("playDuration", playDuration);
        infoMap.put("introRange", introRange);
        infoMap.put("offsetTime", offsetTime);
        infoMap.put("trackTimeRange", trackTimeRange);
        infoMap.put("loopRange", loopRange);
        infoMap.put("loop", loop);
        infoMap.put("volume", volume);
        infoMap.put("musicVolume", musicVolume);
        infoMap.put("assetType", assetType);
        infoMap.put("fps", fps);
        infoMap.put("perFrameDuration", perFrameDuration);

        infoMap.put("cutStart", cutStart);
        infoMap.put("cutEnd", cutEnd);
        infoMap.put("cutDuration", cutDuration);
        infoMap.put("cutEnabled", cutEnabled);

        infoMap.put("hasFrontDelay", hasFrontDelay);
        infoMap.put("hasLastDelay", hasLastDelay);
        infoMap.put("frontDelayRange", frontDelayRange);
        infoMap.put("lastDelayRange", lastDelayRange);

        infoMap.put("fadeInDuration", fadeInDuration);
        infoMap.put("fadeOutDuration", fadeOutDuration);


        infoMap.put("mIsSencondaryTrack", mIsSencondaryTrack);
        infoMap.put("introSeconds", introSeconds);
        infoMap.put("introOffset", introOffset);

        infoMap.put("musicDuration", musicDuration);
        infoMap.put("loopSeconds", loopSeconds);

        infoMap.put("passRanges", passRanges);

        return infoMap;
    }

    /**
     * Compares only timing: the start, end and offset values, the loop flag, the intro and loop
     * range bounds, and the pass ranges in order. Volumes and fades are ignored.
     */
    public boolean compare(AssetInfo anotherInfo) {
        if( this.startTime.getValue() == anotherInfo.startTime.getValue()
                && this.endTime.getValue() == anotherInfo.endTime.getValue()
                && this.offsetTime.getValue() == anotherInfo.offsetTime.getValue()
                && this.loop == anotherInfo.loop
                && this.introRange.getStartValue() == anotherInfo.introRange.getStartValue()
                && this.introRange.getEndValue() == anotherInfo.introRange.getEndValue()
                && this.loopRange.getStartValue() == anotherInfo.loopRange.getStartValue()
                && this.loopRange.getEndValue() == anotherInfo.loopRange.getEndValue() ) {

            // Both objects' passRanges must be non-null.
            if(this.passRanges.size() != anotherInfo.passRanges.size()) {
                return false;
            }

            for (int i = 0; i < this.passRanges.size(); i++) {
                TimeRange range1 = this.passRanges.get(i);
                TimeRange range2 = anotherInfo.passRanges.get(i);

                if (range1.getStartValue() != range2.getStartValue()
                        || range1.getEndValue() != range2.getEndValue() ) {
                    return false;
                }
            }
            return true;

        } else {
            return false;
        }
    }

    /**
     * Both bounds are inclusive. With startTime 0 and fadeInDuration 500, syncPos 500 is still
     * inside the fade.
     */
    public boolean isInFadeDuration(long syncPos) {

        if(syncPos <= this.startTime.getValue() + fadeInDuration.getValue() ) {
            return true;
        }

        if(syncPos >= this.endTime.getValue() - fadeOutDuration.getValue()) {
            return true;
        }

        return false;
    }

    /**
     * Compares the two option maps by key: Time by value, TimeRange by its bounds, the pass-range
     * list element by element, and volume and musicVolume as exact floats. Entries of other types,
     * such as fps, the flags and assetType, are not compared.
     */
    public boolean isEqual(AssetInfo anotherInfo) {

        AtomicBoolean isEqual = new AtomicBoolean(true);

        OptionMap map1 = getOptionMap();
        OptionMap map2 = anotherInfo.getOptionMap();

        map1.forEach((key, o) -> {

            // Once the flag is false, the remaining entries are skipped. The return inside the
            // lambda ends only the current entry.
            if ( isEqual.get() ) {

                if ( o instanceof Time ) {
                    
                    Time time1 = (Time)o;
                    Time time2 = (Time)map2.get(key);
                    
                    if ( time1.getValue() != time2.getValue() ) {
                        isEqual.set(false);
                        return;
                    }
                    
                } else if(o instanceof TimeRange) {
                    TimeRange range1 = (TimeRange)o;
                    TimeRange range2 = (TimeRange)map2.get(key);

                    if ( range1.getStartValue() != range2.getStartValue() ||
                         range1.getEndValue() != range2.getEndValue() ) {
                        isEqual.set(false);
                        return;
                    }
                    
                } else if ( o instanceof ArrayList ) {
                    ArrayList<TimeRange> list1 = (ArrayList<TimeRange>)o;
                    ArrayList<TimeRange> list2 = (ArrayList<TimeRange>)map2.get(key);
                    
                    if( list1.size() != list2.size()) {
                        isEqual.set(false);
                        return;
                    }

                    // A mismatch here sets the flag but keeps looping over the rest of the list.
                    for (int i = 0; i < list1.size(); i++) {
                        TimeRange range1 = list1.get(i);
                        TimeRange range2 = list2.get(i);

                        if ( range1.getStartValue() != range2.getStartValue() ||
                                range1.getEndValue() != range2.getEndValue() ) {

                            isEqual.set(false);
                        }
                    }


                } else if(key.equals("volume")) {

                    if ( ((float)o == (float)map2.get(key)) != true ) {
                        isEqual.set(false);
                        return;
                    }

                } else if(key.equals("musicVolume")) {

                    if (((float)o == (float)map2.get(key)) != true ) {
                        isEqual.set(false);
                        return;
                    }
                }

            }

        });

        return isEqual.get();
    }

    /**
     * Converts a timeline position to a fraction of the play duration. It subtracts offsetTime,
     * and also cutDuration once the position is past cutStart. With offset 1000, a cut at 5000
     * lasting 2000 and a play duration of 10000, position 8000 gives (7000 - 2000) / 10000 = 0.5.
     */
    public double getPercent(long _position) {

        long durationPosition = _position - offsetTime.getValue();

        if(cutEnabled) {
            if(_position > cutStart.getValue()) {
                // 컷 구간만큼 제외
                durationPosition -= cutDuration.getValue();
            }
        }

        // A play duration of 0 makes this double division return infinity or NaN instead of
        // throwing.
        double percent = (double)durationPosition/(double)getPlayDuration();
        return percent;
    }

    /**
     * Inverse of getPercent. Using the same numbers, 0.5 gives 1000 + 5000 = 6000, which is past
     * cutStart, so the result is 8000. The cast truncates toward zero.
     */
    public long getPosition(double _per) {
        double position = offsetTime.getValue() + (_per * (double)getPlayDuration());

        if(cutEnabled) {
            if(position > cutStart.getValue()) {
                // 컷 구간만큼 더함
                position += cutDuration.getValue();
            }
        }

        return (long)position;
    }

    /**
     * Sums the kept segments plus any front and last delay. Segments of 2000, 3000 and 3000 with a
     * front delay of 500 give 8500. segmentRanges must not be null.
     */
    public long getPlayDuration() {

        long duration = 0;

        if(segmentRanges.size() > 0) {
            Iterator<SegmentRange> it_segment = segmentRanges.iterator();

            while (it_segment.hasNext()) {
                SegmentRange segmentRange = it_segment.next();
                duration += segmentRange.getDuration();
            }
        }

        if(hasFrontDelay) {
            duration += frontDelayRange.getDurationValue();
        }

        if(hasLastDelay) {
            duration += lastDelayRange.getDurationValue();
        }

        // Caches the total in playDuration as a side effect.
        playDuration = new Time(duration);
        return playDuration.getValue();
    }

    /**
     * Returns the smaller of a fade-in gain and a fade-out gain, each clamped to [0,1]. It reads
     * only delayTime, as a timeline position compared against startTime and endTime. The fade-out
     * is evaluated 232200 units ahead of delayTime.
     */
    public float getFadeVolume(long _playHeadPosition, long delayTime) {

        if(getIsSecondaryTrack() == true) {
            double fadeInVolume = 1.0f;
            if (delayTime < startTime.getValue() + fadeInDuration.getValue()) {
                // On a secondary track, the intro range's duration is added to the elapsed time,
                // so the fade-in runs further along than it does on the primary path.
                fadeInVolume = (double) (introRange.getDuration().getValue()+delayTime-startTime.getValue()) / (double) fadeInDuration.getValue();
            }

            double fadeOutVolume = 1.0f;
            if (delayTime+232200L < endTime.getValue() - fadeOutDuration.getValue()) {
                fadeOutVolume = 1.0f;
            } else {
                // With endTime 10000000 and fadeOutDuration 1000000, delayTime 9267800 gives 1 -
                // (9500000 - 9000000) / 1000000 = 0.5.
                fadeOutVolume -= (delayTime+232200L-(endTime.getValue() - fadeOutDuration.getValue())) / (double) fadeOutDuration.getValue();
            }
            if (fadeInVolume > 1.0) {
                fadeInVolume = 1.0;
            } else if (fadeInVolume < 0.0) {
                fadeInVolume = 0.0;
            }
            if (fadeOutVolume > 1.0) {
                fadeOutVolume = 1.0;
            } else if (fadeOutVolume < 0.0) {
                fadeOutVolume = 0.0;
            }
            return (float)Math.min(fadeInVolume, fadeOutVolume);

        } else {
            double fadeInVolume = 1.0f;
            if ( delayTime < startTime.getValue() + fadeInDuration.getValue() ) {
                // With startTime 0 and fadeInDuration 1000000, delayTime 250000 gives a fade-in
                // gain of 0.25.
                fadeInVolume = (double)(delayTime - startTime.getValue()) / (double)fadeInDuration.getValue();
            }

            long end = endTime.getValue();
            long duration = fadeOutDuration.getValue();

            double fadeOutVolume = 1.0f;
            if ( delayTime+232200L < endTime.getValue() - fadeOutDuration.getValue() ) {
                fadeOutVolume = 1.0f;
            } else {
                fadeOutVolume -= (delayTime+232200L - (endTime.getValue() - fadeOutDuration.getValue()) ) / (double)fadeOutDuration.getValue();
            }
            if ( fadeInVolume > 1.0 ) {
                fadeInVolume = 1.0;
            } else if ( fadeInVolume < 0.0 ) {
                fadeInVolume = 0.0;
            }
            if ( fadeOutVolume > 1.0 ) {
                fadeOutVolume = 1.0;
            } else if ( fadeOutVolume < 0.0 ) {
                fadeOutVolume = 0.0;
            }

            return (float)Math.min(fadeInVolume, fadeOutVolume);
        }
    }

    /**
     * Like getFadeVolume, but delayTime is measured from the clip's own start. The clip length is
     * endTime minus startTime minus trackSkipPos, and the fade-out is evaluated 23220 units ahead.
     */
    public float getFadeVolumeByFrameTime(long _playHeadPosition, long delayTime) {
        long duration = this.endTime.getValue()-this.startTime.getValue()-this.trackSkipPos;
        long fadeOutDuration = this.fadeOutDuration.getValue();
        long fadeInDuration = this.fadeInDuration.getValue();

        double fadeInVolume = 1.0;
        if (delayTime < fadeInDuration) {
            fadeInVolume = (double) (delayTime) / (double) fadeInDuration;
        }

        double fadeOutVolume = 1.0;
        long etc = 23220;
        if (delayTime+etc < (duration - fadeOutDuration)) {
            fadeOutVolume = 1.0;
        } else {

            // With a length of 10000000 and a fade-out of 1000000, delayTime 8976780 gives
            // localDelayTime 500000, so the fade-out gain is 0.5.
            long localDuration = duration - fadeOutDuration;
            long localDelayTime = delayTime+etc-localDuration;
            double localFade = (double)localDelayTime / (double) fadeOutDuration;

            fadeOutVolume = 1.0 - localFade;
        }
        if (fadeInVolume > 1.0) {
            fadeInVolume = 1.0;
        } else if (fadeInVolume < 0.0) {
            fadeInVolume = 0.0;
        }
        if (fadeOutVolume > 1.0) {
            fadeOutVolume = 1.0;
        } else if (fadeOutVolume < 0.0) {
            fadeOutVolume = 0.0;
        }

        return (float)Math.min(fadeInVolume, fadeOutVolume);
    }

    /**
     * Shortens the clip length that getFadeVolumeByFrameTime uses, which moves its fade-out
     * earlier. It defaults to 0.
     */
    public long trackSkipPos = 0;


}
