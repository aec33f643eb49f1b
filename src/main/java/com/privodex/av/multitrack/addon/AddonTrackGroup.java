/*
 * Groups addons into numbered tracks of one type, places new addons on a track with room, and
 * edits their layer priorities. Tracks are created on demand by getAddonTrack up to mMaximumCount,
 * so the lookup, placement and enumeration methods can all grow mAddonTracks. addAddon uses
 * getAvailableRange to test each candidate track against the next addon already on it, then adds
 * the addon to the chosen track. The move*Layer methods order the addons overlapping one addon's
 * time range by layer priority and rewrite those priorities in place. setData rebuilds addons from
 * a parsed option map, and the append methods write them out as tagged text.
 */
package com.privodex.av.multitrack.addon;

import com.privodex.av.multitrack.ObjectBase;
import com.privodex.av.multitrack.data.Data;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class AddonTrackGroup extends ObjectBase implements Cloneable {

    /**
     * Returned by getAddonTrackIndex and passed to getAddons as "ignore nothing"; it equals the -1
     * that the track lookups treat as no track.
     */
    protected static final int NO_ID = -1;

    protected Type mType;
    /**
     * Upper bound on track indices; getAddonTrack returns null at or above it, and enumerations
     * stop there even if more tracks exist.
     */
    protected int mMaximumCount;

    /**
     * Grows lazily: getAddonTrack appends empty tracks up to the index asked for, so its size is
     * the highest index reached plus one.
     */
    protected List<AddonTrack> mAddonTracks;

    protected Time mOffset;

    public interface AddonTrackCallback {
        void onAddonTrack(final int index, final AddonTrack addonTrack);
    }

    public enum Type {
        DESIGN,
        AUDIO,
        TEST;

        // MARK: Getter
        public int asPriority() {
            // Larger number means higher priority; TEST ranks far above DESIGN (100) and AUDIO
            // (200).
            switch (Type.this) {
                case DESIGN     : return 100;
                case AUDIO      : return 200;
                case TEST       : return 10000;
            }
            return 0;
        }

        /**
         * AUDIO groups are limited to 4 tracks, while DESIGN and TEST are limited only by
         * Integer.MAX_VALUE.
         */
        public int defaultMaximumCount() {
            switch (Type.this) {
                case AUDIO      : return 4;
            }
            return Integer.MAX_VALUE;
        }

        /**
         * Matches by substring on the capitalized or lowercase display name, returning the first
         * type in declaration order, so "audio-track" and "AudioTrack" both give AUDIO; returns
         * null when nothing matches.
         */
        public static Type from(String enumName) {
            for (Type type : Type.values()) {
                if (enumName.contains(type.toString()) ||
                        enumName.contains(type.toString().toLowerCase())) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Unlike from, only the capitalized display name is checked, so "audio" gives false here
         * even though from accepts it.
         */
        public static boolean contains(String enumName) {
            for (Type type : Type.values()) {
                if (enumName.contains(type.toString())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * These display names are lowercased for the type attribute written by appendBeginTo.
         */
        @Override
        public String toString() {
            switch (Type.this) {
                case DESIGN     : return "Design";
                case AUDIO      : return "Audio";
                case TEST       : return "Test";
            }
            return "";
        }
    }

    /**
     * Outcome of one addAddon call: the chosen track index and the time range found there, or
     * success false, index -1 and an invalid range.
     */
    public static class Result {
        public boolean success;
        public int index;
        public TimeRange range;

        private Result() {
            this.success = false;
            this.index = -1;
            this.range = TimeRange.invalid();
        }

        private Result(int index, TimeRange range) {
            this.success = true;
            this.index = index;
            this.range = range;
        }

        public static Result success(int index, TimeRange range) {
            return new Result(index, range);
        }

        public static Result failure() {
            return new Result();
        }
    }

    public AddonTrackGroup(Type type) {
        mType = type;
        mAddonTracks = new ArrayList<>();
        mMaximumCount = type.defaultMaximumCount();
    }

    /**
     * Copies the list but not the AddonTrack objects in it, so both groups share the same tracks;
     * mOffset is not copied.
     */
    public AddonTrackGroup(AddonTrackGroup addonTrackGroup) {
        mType = addonTrackGroup.mType;
        mAddonTracks = new ArrayList<>(addonTrackGroup.mAddonTracks);
        mMaximumCount = addonTrackGroup.mMaximumCount;
    }

    // MARK: - Add
    public Result addAddon(Addon addon, Time maximumEndTime) {
        // Passing -1 skips the requested-track step, so the layer tag or the first fitting track
        // decides.
        return addAddon(addon, maximumEndTime, -1);
    }

    public Result addAddon(Addon addon, Time maximumEndTime, int index) {
        // The addon's layer tag is the default track, and -1 here makes the scan below pick a
        // track.
        int resultTrackIndex = addon.getLayerTag();

        Time resultDuration = addon.getNaturalDuration();
        TimeRange resultTimeRange = TimeRange.zero();

        // The requested index must lie below mMaximumCount; getAddonTrack would return null for it
        // anyway.
        int trackCount = mMaximumCount;

        // Use the requested track if it has room, otherwise fall back to the layer tag
        if (index != -1 && index < trackCount) {
            TimeRange availableRange = getAvailableRange(addon, index);
            if (!availableRange.getDuration().isZero()) {
                if (availableRange.getDurationValue() >= resultDuration.getValue()) {
                    resultDuration.set(availableRange.getDuration());
                    resultTimeRange.set(availableRange);
                    resultTrackIndex = index;
                }
            }
        }

        // Scans tracks from 0 and takes the first whose free range is at least the natural
        // duration; each probe may create the track it tests.
        if (resultTrackIndex == -1) {
            for (int i = 0; i < mMaximumCount; i++) {
                TimeRange availableRange = getAvailableRange(addon, i);
                if (!availableRange.getDuration().isZero()) {
                    if (availableRange.getDurationValue() >= resultDuration.getValue()) {
                        resultDuration.set(availableRange.getDuration());
                        resultTimeRange.set(availableRange);
                        resultTrackIndex = i;
                        break;
                    }
                }
            }
        }

        // Clamps the reported range so it ends at maximumEndTime, e.g. range 8s–12s with maximum
        // 10s becomes 8s–10s.
        if (resultTimeRange.getEndValue() > maximumEndTime.getValue()) {
            resultTimeRange.setDuration(maximumEndTime.subtract(resultTimeRange.getStart()));
        }

        // A layer tag or index outside 0..mMaximumCount-1 gives null here and a failure result,
        // and the addon is not added.
        AddonTrack addonTrack = getAddonTrack(resultTrackIndex);
        if (addonTrack != null) {
            addonTrack.add(addon);
            return  Result.success(resultTrackIndex, new TimeRange(resultTimeRange));
        } else {
            return Result.failure();
        }

    }

    public List<Result> addAddons(List<Addon> addons, Time maximumEndTime) {
        return addAddons(addons, maximumEndTime, -1);
    }

    /**
     * Each addon is placed independently with the same requested track, so later addons see the
     * ones added before them.
     */
    public List<Result> addAddons(List<Addon> addons, Time maximumEndTime, int trackIndex) {
        List<Result> addResults = new ArrayList<>();

        for (Addon addon : addons) {
            addResults.add(addAddon(addon, maximumEndTime, trackIndex));
        }

        return addResults;
    }

    // MARK: -
    public void change(Addon addon, int trackIndex) {
        // removeAddon takes the first addon with the same identifier from any track, the target
        // track included.
        if (addon != null) {
            // The addon leaves its track only when the target track exists, so an index out of
            // range keeps it where it was.
            AddonTrack addonTrack = getAddonTrack(trackIndex);
            if (addonTrack != null) {
                removeAddon(addon.getIdentifier());
                addonTrack.add(addon);
            }
        }
    }

    public void clear() {
        for (AddonTrack addonTrack : mAddonTracks) {
            addonTrack.clear();
        }
    }

    /**
     * Deep copy: each track is cloned and mMaximumCount and mOffset copied; if a clone throws, the
     * trace is printed and the partly filled copy is still returned.
     */
    @Override
    public AddonTrackGroup clone() {
        AddonTrackGroup cloned = new AddonTrackGroup(mType);
        try {
            cloned.mMaximumCount = mMaximumCount;
            cloned.mAddonTracks = new ArrayList<>();
            for (AddonTrack addonTrack : mAddonTracks) {
                cloned.mAddonTracks.add(addonTrack.clone());
            }
            cloned.mOffset = mOffset;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cloned;
    }

    public void enumerateAddonCallback(AddonTrack.AddonCallback callback){
        if (callback != null) {

            // The running count lives in an AtomicReference so the anonymous callback can update
            // it; it numbers addons across all tracks, not per track.
            final AtomicReference<Integer> totalIndex = new AtomicReference<>(0);

            for (int a = 0; a < mMaximumCount; a++) {
                if (a < mAddonTracks.size()) {
                    final AddonTrack addonTrack = getAddonTrack(a);
                    if (addonTrack != null) {
                        addonTrack.enumerateAddonCallback(new AddonTrack.AddonCallback() {
                            @Override
                            public void onAddon(int index, Addon addon) {
                                // Track 0's addons get 0..n-1, then track 1 continues from n, and
                                // so on in track order.
                                callback.onAddon(totalIndex.get(), addonTrack.get(index));
                                totalIndex.set(totalIndex.get() + 1);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Visits only tracks that already exist and lie below mMaximumCount, so it never creates
     * tracks.
     */
    public void enumerateAddonTrackCallback(AddonTrackCallback callback) {
        if (callback != null) {
            for (int a = 0; a < mMaximumCount; a++) {
                if (a < mAddonTracks.size()) {
                    callback.onAddonTrack(a, getAddonTrack(a));
                }
            }
        }
    }

    // MARK: - Getter
    public Addon getAddon(int identifier) {
        // Returns the first match in track order, or null when no track holds that identifier.
        for (AddonTrack addonTrack : mAddonTracks) {
            Addon addon = addonTrack.getAddon(identifier);
            if (addon != null) {
                return addon;
            }
        }
        return null;
    }

    public AddonTrack getAddonTrack(int trackIndex) {
        if (trackIndex != -1 && trackIndex < mMaximumCount) {

            // Asking for index 3 with one track present appends tracks 1, 2 and 3 before returning
            // track 3.
            if (trackIndex >= mAddonTracks.size()) {
                for (int a = mAddonTracks.size(); a <= trackIndex; a++) {
                    AddonTrack addonTrack = new AddonTrack();
                    mAddonTracks.add(addonTrack);
                }
            }

            return mAddonTracks.get(trackIndex);

        } else {
            return null;
        }
    }

    /**
     * Scans only existing tracks and returns the first one containing the addon, or NO_ID.
     */
    public int getAddonTrackIndex(Addon addon) {
        if (addon != null) {
            for (int trackIndex = 0; trackIndex < mAddonTracks.size(); trackIndex++) {
                if (getAddonTrack(trackIndex).contains(addon)) {
                    return trackIndex;
                }
            }
        }

        return NO_ID;
    }

    public int getAddonTrackSize() {
        return (mAddonTracks != null) ? mAddonTracks.size() : 0;
    }

    /**
     * Returns the live list, so callers' changes alter this group.
     */
    public List<AddonTrack> getAddonTracks() {
        return this.mAddonTracks;
    }

    public List<Addon> getAddons() {
        List<Addon> addons = new ArrayList<>();

        for (AddonTrack addonTrack : mAddonTracks) {
            addons.addAll(addonTrack.getAddons());
        }

        return addons;
    }

    public List<Addon> getAddons(TimeRange timeRange) {
        return getAddons(timeRange, NO_ID);
    }

    /**
     * Collects matches track by track, so the result is in track order.
     */
    public List<Addon> getAddons(TimeRange timeRange, int ignoreIdentifier) {
        List<Addon> addons = new ArrayList<>();

        for (AddonTrack addonTrack : mAddonTracks) {
            addons.addAll(addonTrack.getAddons(timeRange, ignoreIdentifier));
        }

        return addons;
    }

    public List<Addon> getAddons(TimeRange timeRange, int trackIndex, int ignoreIdentifier) {
        List<Addon> addons = new ArrayList<>();

        // Reads the list directly without creating tracks, so trackIndex must be below
        // getAddonTrackSize() or get throws.
        AddonTrack addonTrack = mAddonTracks.get(trackIndex);
        if (addonTrack != null) {
            addons.addAll(addonTrack.getAddons(timeRange, ignoreIdentifier));
        }

        return addons;
    }

    /**
     * Result is the addon's natural range when nothing on the track cuts it, the range up to the
     * next addon's start when that addon starts first, zero when the next addon starts before the
     * addon, or invalid when the track index has no track.
     */
    public TimeRange getAvailableRange(Addon addon, int trackIndex) {
        // AddonTrackGroup이기 때문에 addon의 시간은 Absolute time
        TimeRange availableRange = new TimeRange(addon.getNaturalTimeRange());

        // May create the track, which is how addAddon's probes grow mAddonTracks.
        AddonTrack currentTrack = getAddonTrack(trackIndex);
        if (currentTrack != null) {
            Addon nextAddon = currentTrack.getAfter(addon.getStart());
            if (nextAddon != null) {
                // 레이어 끼리 겹칠 경우 빈 공간이 없음
                if (nextAddon.getStart().getValue() < addon.getStart().getValue()) {
                    return TimeRange.zero();
                }
                // Example: addon at 2s lasting 5s, next addon at 4s: gap 2s, 5s >= 2s, so the
                // range is 2s–4s, and addAddon rejects this track because 2s is shorter than the
                // natural 5s.
                Time availableGapDuration = nextAddon.getStart().subtract(addon.getStart());
                if (addon.getDuration().getValue() >= availableGapDuration.getValue()) {
                    availableRange = TimeRange.timeToTime(addon.getStart(), nextAddon.getStart());
                }
            }
        } else {
            return TimeRange.invalid();
        }

        return availableRange;
    }

    /**
     * Returns the first existing track with no addons in timeRange apart from ignoreIdentifier,
     * else a new index if one may be added, else NO_ID.
     */
    public int getAvailableTrackIndex(TimeRange timeRange, int ignoreIdentifier) {
        int availableIndex = 0;
        for (AddonTrack addonTrack : mAddonTracks) {
            if (addonTrack.getAddons(timeRange, ignoreIdentifier).size() == 0) {
                break;
            }
            availableIndex++;
        }

        // No existing track is free: a new track may be appended if the limit allows
        if (availableIndex == mAddonTracks.size()) {
            availableIndex = NO_ID;
            // The limit here is the type default rather than mMaximumCount; e.g. AUDIO with 3 busy
            // tracks gives 3, with 4 gives NO_ID.
            if (mAddonTracks.size() < getType().defaultMaximumCount()) {
                availableIndex = mAddonTracks.size();
            }
        }

        return availableIndex;
    }

    /**
     * Latest end time across all enumerated addons, or zero when there are none; Time is mutated
     * in place because the callback cannot reassign it.
     */
    public Time getDuration() {
        Time duration = Time.zero();

        enumerateAddonCallback(new AddonTrack.AddonCallback() {
            @Override
            public void onAddon(int index, Addon addon) {
                if (duration.getValue() < addon.getEnd().getValue()) {
                    duration.set(addon.getEnd());
                }
            }
        });

        return duration;
    }

    public int getMaximumCount() {
        return mMaximumCount;
    }

    public int getMaximumTrackCount() {
        return mMaximumCount;
    }

    /**
     * Counts tracks holding at least one addon, so empty tracks made by lazy creation are not
     * counted.
     */
    public int getNaturalTrackCount() {
        final AtomicReference<Integer> naturalTrackCount = new AtomicReference<>(0);

        enumerateAddonTrackCallback(new AddonTrackCallback() {
            @Override
            public void onAddonTrack(int index, AddonTrack addonTrack) {
                if (addonTrack.size() > 0) {
                    naturalTrackCount.set(naturalTrackCount.get() + 1);
                }
            }
        });

        return naturalTrackCount.get();
    }

    public int getPriority() {
        return mType.asPriority();
    }

    public List<Addon> getSortAddons() {
        List<Addon> addons = getAddons();

        // Highest layer priority first; Collections.sort is stable, so equal priorities keep their
        // track order.
        Collections.sort(addons, new Comparator<Addon>() {
            @Override
            public int compare(Addon addon1, Addon addon2) {
                int priority1 = addon1.getLayerPriority();
                int priority2 = addon2.getLayerPriority();

                if (priority1 > priority2) {
                    return -1;
                } else if (priority1 == priority2) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        return addons;
    }

    public List<Addon> getSortAddons(TimeRange timeRange) {
        List<Addon> addons = getAddons(timeRange);

        Collections.sort(addons, new Comparator<Addon>() {
            @Override
            public int compare(Addon addon1, Addon addon2) {
                int priority1 = addon1.getLayerPriority();
                int priority2 = addon2.getLayerPriority();

                if (priority1 > priority2) {
                    return -1;
                } else if (priority1 == priority2) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        return addons;
    }

    /**
     * Lowest layer priority first, the reverse of getSortAddons.
     */
    public List<Addon> getSortAddonsForProcess() {
        List<Addon> addons = getAddons();

        Collections.sort(addons, new Comparator<Addon>() {
            @Override
            public int compare(Addon addon1, Addon addon2) {
                return Integer.valueOf(addon1.getLayerPriority())
                        .compareTo(Integer.valueOf(addon2.getLayerPriority()));
            }
        });

        return addons;
    }

    public int getTotalAddonCount() {
        int count = 0;

        for (AddonTrack track : mAddonTracks) {
            count += track.getAddons().size();
        }

        return count;
    }

    public Type getType() {
        return mType;
    }

    public boolean hasAddon() {
        return getTotalAddonCount() > 0;
    }

    public boolean hasAddon(int identifier) {
        return getAddon(identifier) != null;
    }

    /**
     * While fewer tracks exist than the type default limit, a new track could still be made, so
     * this is true without checking time.
     */
    public boolean isAvailable(Time duration) {
        if (!mAddonTracks.isEmpty() &&
                mAddonTracks.size() >= getType().defaultMaximumCount()) {
            for (int a = 0; a < mAddonTracks.size(); a++) {
                if (isAvailableAt(duration, a)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    public boolean isAvailableAt(Time duration, int trackIndex) {
        AddonTrack addonTrack = getAddonTrack(trackIndex);

        // Also false for an index with no track; a valid index may create the track being tested.
        return addonTrack != null && addonTrack.getAt(duration) == null;
    }

    /**
     * Every addon's priority rises by one, keeping their relative order.
     */
    public void moveAllBackwardAddonLayer(TimeRange timeRange) {
        for (Addon addon : getSortAddons()) {
            addon.setLayerPriority(addon.getLayerPriority() + 1);
        }
    }

    /**
     * Within the addons overlapping this one, those ranked above it drop by one (never below 0)
     * and this addon takes the former top priority; e.g. top 5, other 3, this 1 gives 4, 2 and 5.
     */
    public void moveBackAddonLayer(Addon addon) {
        List<Addon> addons = getSortAddons(addon.getNaturalTimeRange());

        // Needs at least one overlapping addon, otherwise get(0) throws.
        Addon mainAddon = addons.get(0);

        if (addon.getIdentifier() != mainAddon.getIdentifier()) {

            int mainAddonPriority = mainAddon.getLayerPriority();
            int targetAddonPriority = addon.getLayerPriority();

            for (Addon inner : addons) {
                if (inner.getIdentifier() != addon.getIdentifier()) {
                    if (inner.getLayerPriority() > targetAddonPriority) {
                        int currentLayerIndex = inner.getLayerPriority() - 1;

                        if (currentLayerIndex < 0) {
                            currentLayerIndex = 0;
                        }
                        inner.setLayerPriority(currentLayerIndex);
                    }
                }
            }
            addon.setLayerPriority(mainAddonPriority);
        }
    }

    /**
     * Swaps priorities with the addon just above it in descending order; at the top it is compared
     * with itself and nothing changes.
     */
    public void moveBackwardAddonLayer(Addon addon) {
        List<Addon> addons = getSortAddons(addon.getNaturalTimeRange());

        int addonIndex = addons.indexOf(addon);
        // An addon missing from the list gives indexOf -1, which clamps to 0 and swaps with the
        // top addon.
        int currentLayerIndex = addonIndex - 1;
        if (currentLayerIndex < 0) {
            currentLayerIndex = 0;
        }

        if (currentLayerIndex < addons.size()) {
            Addon targetLayerAddon = addons.get(currentLayerIndex);

            if(addon.getIdentifier() != targetLayerAddon.getIdentifier()){
                int targetLayerAddonPriority = targetLayerAddon.getLayerPriority();
                targetLayerAddon.setLayerPriority(addon.getLayerPriority());
                addon.setLayerPriority(targetLayerAddonPriority);
            }
        }
    }

    /**
     * Swaps priorities with the addon just below it in descending order; at the bottom, or with an
     * empty list, index clamping decides, and an empty list makes get(-1) throw.
     */
    public void moveForwardAddonLayer(Addon addon) {
        List<Addon> addons = getSortAddons(addon.getNaturalTimeRange());

        int addonIndex = addons.indexOf(addon);
        int currentLayerIndex = addonIndex + 1;
        if (currentLayerIndex >= addons.size()) {
            currentLayerIndex = addons.size() - 1;
        }

        Addon targetLayerAddon = addons.get(currentLayerIndex);
        if(addon.getIdentifier() != targetLayerAddon.getIdentifier()){

            int targetLayerAddonPriority = targetLayerAddon.getLayerPriority();
            targetLayerAddon.setLayerPriority(addon.getLayerPriority());
            addon.setLayerPriority(targetLayerAddonPriority);
        }
    }

    public void moveFrontAddonLayer(Addon addon) {
        List<Addon> addons = getSortAddons(addon.getNaturalTimeRange());

        // The last element in descending order is the lowest-priority overlapping addon.
        Addon mainLayerAddon = addons.get(addons.size() - 1);

        if(addon.getIdentifier() != mainLayerAddon.getIdentifier()){
            int mainLayerAddonPriority = mainLayerAddon.getLayerPriority();
            int targetLayerAddonPriority = addon.getLayerPriority();


            // Addons ranked below this one rise by one, then this addon takes the lowest's old
            // value; e.g. this 4, others 3 and 1 gives 4, 2 and 1 for this one.
            for (Addon inner : addons) {
                if (inner.getIdentifier() != addon.getIdentifier()) {
                    if (inner.getLayerPriority() < targetLayerAddonPriority) {
                        inner.setLayerPriority(inner.getLayerPriority() + 1);
                    }
                }
            }
            addon.setLayerPriority(mainLayerAddonPriority);
        }
    }

    /**
     * Removes only the first addon found with that identifier.
     */
    public boolean removeAddon(int addonIdentifier) {
        for (AddonTrack addonTrack : mAddonTracks) {
            Addon addon = addonTrack.getAddon(addonIdentifier);
            if (addon != null) {
                addonTrack.remove(addon);
                return true;
            }
        }
        return false;
    }

    public boolean removeAddon(Addon addon) {
        if (addon != null) {
            for (AddonTrack addonTrack : mAddonTracks) {
                if (addonTrack.contains(addon)) {
                    addonTrack.remove(addon);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Expects "addons" to hold a map whose own "addons" entry is a list of maps, each naming a
     * fully qualified Addon class under "type".
     */
    public void setData(OptionMap optionMap){
        if (optionMap.containsKey("addons")) {
            OptionMap addonsMap = (OptionMap)optionMap.get("addons");

            ArrayList<OptionMap> typeAndOptionMaps = (ArrayList<OptionMap>)addonsMap.get("addons");

            for (OptionMap typeAndOptionMap : typeAndOptionMaps) {

                String type = (String) typeAndOptionMap.get("type");
                try {
                    // The class needs a public no-argument constructor; any failure for one entry
                    // prints a trace and the loop goes on with the next.
                    Class<?> typeClass = Class.forName(type);

                    Addon addon = (Addon) typeClass.getConstructor().newInstance();
                    addon.initParsable(ParsableMap.getMap(typeAndOptionMap));

                    if (addon != null) {
                        // The addon's own natural end is passed as the limit, so its range is
                        // never clamped, and its layer tag is the requested track.
                        addAddon(addon, addon.getNaturalTimeRange().getEnd(), addon.getLayerTag());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // MARK: - Setter
    public void setMaximumCount(int maximumTrackCount) {
        // Tracks already at or above the new count stay in the list but become unreachable through
        // getAddonTrack.
        mMaximumCount = maximumTrackCount;
    }

    /**
     * Writes every addon in track order inside an addons element, raising the indent by one level
     * and lowering it back afterwards.
     */
    @Override
    public void appendBasicTo(Data data) {
        data.appendTabString("<addons>");
        data.appendTabCountShift(1);

        List<Addon> addons = getAddons();
        if (addons.size() > 0) {
            for (Addon addon : addons) {
                addon.appendTo(data);
            }
        }

        data.appendTabCountShift(-1);
        data.appendTabString("</addons>");
    }

    /**
     * A group with no addons writes neither this opening tag nor the closing tag in appendEndTo.
     */
    @Override
    public void appendBeginTo(Data data) {
        if (hasAddon()) {
            String beginTagString = "<addon-track type='" + mType.toString().toLowerCase() + "'";

            data.appendTabString(beginTagString + ">");
        }
    }

    @Override
    public void appendEndTo(Data data) {
        if (hasAddon()) {
            data.appendTabString("</addon-track>");
        }
    }
}
