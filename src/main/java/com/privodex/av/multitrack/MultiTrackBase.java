/*
 * Holds a timeline project's metadata (version, name, dates, ratio, size, offsets), its ordered
 * clip list and a map of add-on track groups keyed by type name, and lays the clips out in time.
 * insertClipIndex and insertClipToOffset sort a copy of the clips, insert, and run the static
 * refresh to recompute every start, leading range, priority range and delay range. insertClip,
 * insertClipToStart, removeClip and setClips only change the list and leave refresh to the caller.
 * Clips joined by an adjustable transition overlap by its duration, and getClipAt reads the
 * priority ranges that refresh stores on each clip.
 */
package com.privodex.av.multitrack;

import android.util.Base64;

import com.privodex.ag.geometry.AGRatio;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.addon.text.TextAddon;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.av.multitrack.layer.LayerGroup;
import com.privodex.av.multitrack.transition.Transition;
import com.privodex.lang.Log;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MultiTrackBase extends LayerGroup {

    private static final String TAG = "MultiTrackBase";

    //////////////////////////////////////////////////////////////////////
    //
    // Spec
    //
    //////////////////////////////////////////////////////////////////////

    private static final String VERSION_A_1_2 = "A1.2";

    /**
     * Marks a project without an identifier; insertClipToStart and replaceClip call
     * cacheClipInserted only while mIdentifier differs from it.
     */
    protected final static long NO_IDENTIFIER = -1L;

    public static double defaultFadeInSeconds() {
        return 0.0d;
    }

    public static double defaultFadeOutSeconds() {
        return 0.0d;
    }

    public static String defaultVersion() {
        return VERSION_A_1_2;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // MEMBER VARIABLES
    //
    //////////////////////////////////////////////////////////////////////

    // ----------------------------------------------------------------------------
    // Properties
    // ----------------------------------------------------------------------------

    protected long mIdentifier;

    // Version.
    protected String mVersion;
    protected String mName;
    protected Date mCreationDate;
    protected Date mModifiedDate;

    // Ratio & size.
    protected AGRatio mRatio;
    protected AGSizeF mSize;
    protected AGRatio mOriginRatio;

    // Frames rate.
    protected double mFrameRate;

    // Offset
    protected Time mEffectsOffset;
    protected Time mBackgroundAudioOffset;

    // ----------------------------------------------------------------------------
    // Clips
    // ----------------------------------------------------------------------------

    protected List<Clip> mClips;

    // ----------------------------------------------------------------------------
    //
    // Addon
    //
    // ----------------------------------------------------------------------------

    protected Map<String, AddonTrackGroup> mAddonTrackGroups;

    //////////////////////////////////////////////////////////////////////
    //
    // INITIALIZE
    //
    //////////////////////////////////////////////////////////////////////

    // ----------------------------------------------------------------------------
    // Initialize
    // ----------------------------------------------------------------------------

    public MultiTrackBase() {

        super();

        // Only the version is set here; mIdentifier starts at 0, not NO_IDENTIFIER, so inserts
        // call cacheClipInserted unless the identifier is set to -1.
        mVersion = defaultVersion();

    }

    //////////////////////////////////////////////////////////////////////
    //
    // PUBLIC METHODS
    //
    //////////////////////////////////////////////////////////////////////

    // ----------------------------------------------------------------------------
    // Property settings
    // ----------------------------------------------------------------------------

    public long getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(long mIdentifier) {
        this.mIdentifier = mIdentifier;
    }

    // Version.
    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    // Name methods.

    public String getName() {
        // An unset or empty name is replaced by the creation date formatted as yyyyMMddHHmm
        // (twelve digits, minute precision) and stored in mName, so later creation-date changes no
        // longer alter it.
        if (mName == null || mName.isEmpty()) {
            mName = new SimpleDateFormat("yyyyMMddHHmm").format(getCreationDate());
        }
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    // Print base64 encoded name.
    public String getEncodedName() {
        // Base64.DEFAULT ends its output with a newline and wraps long output, so callers
        // embedding or comparing the result may need to trim it; getBytes uses the platform
        // default charset.
        byte[] textByte = Base64.encode(getName().getBytes(), Base64.DEFAULT);
        return new String(textByte, StandardCharsets.UTF_8);
    }

    // Date methods.

    public Date getCreationDate() {
        return mCreationDate;
    }

    public void setCreationDate(Date creationDate) {
        // Copies the time into the existing Date rather than keeping the caller's object, so
        // mCreationDate must be non-null before this is called, and a Date already returned by
        // getCreationDate sees the change.
        mCreationDate.setTime(creationDate.getTime());
    }

    public Date getModifiedDate() {
        return mModifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        // Unlike setCreationDate, this keeps the caller's Date object itself.
        mModifiedDate = modifiedDate;
    }

    public void refreshModifiedDate() {
        mModifiedDate = new Date();
    }

    // Ratio & size.

    // returns ratio of first clip's size
    public AGRatio getDefaultRatio() {
        // Uses the first clip's displayed size, not its natural size; with no clips it falls back
        // to AGRatio.defaults().
        Clip firstClip = getFirstClip();
        if (firstClip != null) {
            return new AGRatio(firstClip.getSize().widthInt(), firstClip.getSize().heightInt());
        }
        return AGRatio.defaults();
    }

    public void setRatio(AGRatio ratio) {
        mRatio = new AGRatio(ratio);
    }

    public AGRatio getRatio() {
        // A stored ratio with either component zero counts as unset and falls back to the first
        // clip's size; mRatio itself must be non-null.
        if (mRatio.vertical != 0 && mRatio.horizontal != 0) {
            return mRatio;
        }
        return getDefaultRatio();
    }

    // returns natural ratio of first clip
    public AGRatio getOriginRatio() {
        Clip firstClip = getFirstClip();
        if (firstClip != null) {
            // Same fallback as getDefaultRatio but built from the first clip's natural size.
            return new AGRatio(firstClip.getNaturalSize().widthInt(), firstClip.getNaturalSize().heightInt());
        }
        return AGRatio.defaults();
    }

    public void setSize(AGSizeF size) {
        mSize = new AGSizeF(size);
    }

    public AGSizeF getSize() {
        return mSize;
    }

    // Frames rate.

    public double getFrameRate() {
        return mFrameRate;
    }

    // offset.

    public Time getEffectsOffset() {
        return mEffectsOffset;
    }

    public void setEffectsOffset(Time effectsOffset) {
        // Copies the value into the existing Time with set, so mEffectsOffset must be non-null
        // first; the same holds for the background audio setter below.
        mEffectsOffset.set(effectsOffset);
    }

    public Time getBackgroundAudioOffset() {
        return mBackgroundAudioOffset;
    }

    public void setBackgroundAudioOffset(Time backgroundAudioOffset) {
        mBackgroundAudioOffset.set(backgroundAudioOffset);
    }

    public boolean equals(MultiTrack multiTrack) {
        // These overloads take MultiTrack rather than Object, so they do not override
        // Object.equals and compare only the clip lists.
        return this.equals(multiTrack, true);
    }

    public boolean equals(MultiTrack multiTrack, boolean order) {
        return equals(multiTrack.getClips(), order);
    }

    // ----------------------------------------------------------------------------
    // Clip methods
    // ----------------------------------------------------------------------------

    public List<Clip> getClips() {
        return mClips;
    }

    public List<Clip> getClipsAt(Time time) {

        List<Clip> clips = new ArrayList<>();

        // Returns at most one clip: the first in list order whose start-to-natural-end interval
        // contains time, both ends inclusive; later clips covering the same time are ignored.
        for (Clip clip : mClips) {
            if (clip.getStart().getValue() <= time.getValue()) {
                if (clip.getNaturalEnd().getValue() >= time.getValue()) {
                    clips.add(0, clip);
                    break;
                }
            }
        }

        return clips;
    }

    public Clip getFirstClip() {
        if (mClips.size() > 0) {
            return mClips.get(0);
        }
        return null;
    }

    public Clip getLastClip() {
        if (mClips.size() > 0) {
            return mClips.get(mClips.size() - 1);
        }
        return null;
    }

    public boolean equals(List<Clip> fullClips) {
        return this.equals(fullClips, true);
    }

    public boolean equals(List<Clip> fullClips, boolean order) {

        // Lists of different sizes are never equal.
        if (mClips.size() == fullClips.size()) {

            boolean sequenceOfTheTime = true;

            if (order) {

                // 순차적으로 비교.
                for (int index = 0; index < fullClips.size(); index++) {
                    // The &= keeps comparing after a mismatch; the result is true only if every
                    // position matches.
                    sequenceOfTheTime &= mClips.get(index).equals(fullClips.get(index));
                }

                return sequenceOfTheTime;

            } else {

                // Counts down once for each local clip that has some equal clip anywhere in
                // fullClips; matches are not consumed, so local [A, A] against [A, B] reaches zero
                // and returns true.
                int sequence = mClips.size();
                for (int i = 0; i < fullClips.size(); i++) {

                    Clip localClip = mClips.get(i);
                    for (Clip fullClip : fullClips) {
                        if (localClip.equals(fullClip)) {
                            sequence--;
                            break;
                        }
                    }
                }

                if (sequence == 0) {
                    return true;
                }

            }

            return false;
        } else {
            return false;
        }
    }

    public List<Clip> getUnequalClips(List<Clip> clips) {

        // Starts from a copy of the argument and removes each clip equal to any current clip;
        // remove(Object) drops the first equal entry each time, and the result is returned as a
        // further copy.
        List<Clip> newClips = new ArrayList<>(clips);

        for (Clip newClip : clips) {
            for (Clip originClip : mClips) {
                if (newClip.equals(originClip)) {
                    newClips.remove(newClip);
                }
            }
        }

        return new ArrayList<>(newClips);
    }

    public int indexOf(Clip clip) {

        // Returns the position of the first equal clip, mClips.size() when none is equal and 0 for
        // null, so 0 or size() alone does not prove a match; with three clips and no match the
        // result is 3.
        int index = 0;

        if (clip != null) {

            for (Clip clip1 : mClips) {
                if (clip1.equals(clip)) {
                    break;
                }
                index++;
            }

        }

        return index;
    }

    public Clip getClip(int index) {
        if (index >= 0 && index < mClips.size()) {
            return mClips.get(index);
        }
        return null;
    }

    public Clip getClip(long identifier) {
        for (Clip clip : mClips) {
            if (identifier == clip.getIdentifier()) {
                return clip;
            }
        }
        return null;
    }

    public int getClipIndex(long identifier) {
        // Matches on identifier only, not equals; -1 means no clip has it.
        int index = 0;
        for (Clip clip : mClips) {
            if (identifier == clip.getIdentifier()) {
                return index;
            }
            index++;
        }
        return -1;
    }

    public static int getClipIndex(List<Clip> clips, long identifier) {
        int index = 0;
        for (Clip clip : clips) {
            if (identifier == clip.getIdentifier()) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * isInstance also counts clips of subclasses of clazz.
     */
    public int getClipCount(Class clazz) {
        int count = 0;
        for (Clip clip : mClips) {
            if (clazz.isInstance(clip)) {
                count++;
            }
        }
        return count;
    }

    public List<Clip> getSortClips() {

        // Sorts a copy by Clip.compareTo; Collections.sort is stable, so clips comparing equal
        // keep their list order, and mClips is untouched.
        List<Clip> sortedClips = new ArrayList<>(mClips);

        Collections.sort(sortedClips, new Comparator<Clip>() {
            @Override
            public int compare(Clip clip1, Clip clip2) {
                return clip1.compareTo(clip2);
            }
        });

        return sortedClips;
    }

    public void sortClips() {
        sortClips(true);
    }

    public void sortClips(boolean needsRefresh) {
        // Replaces the list with the sorted copy; refresh then recomputes starts in the new order.
        mClips = getSortClips();
        if (needsRefresh) {
            refresh();
        }
    }

    //////////////////////////////////////////////////////////////////////
    //
    // METHODS
    //
    //////////////////////////////////////////////////////////////////////

    public void changeValues() {

    }

    // ----------------------------------------------------------------------------
    //
    // Addon
    //
    // ----------------------------------------------------------------------------

    public boolean addAddon(AddonTrackGroup.Type type, Addon addon) {
        return addAddon(type.toString(), addon);
    }

    /**
     * Only a valid Type name reaches a group, which getAddonTrackGroup creates on demand; the
     * add-on is passed with Time.max() as its time.
     */
    public boolean addAddon(String identifier, Addon addon) {
        if (AddonTrackGroup.Type.contains(identifier)) {
            AddonTrackGroup addonTrackGroup = getAddonTrackGroup(identifier);
            if (addonTrackGroup != null) {
                addonTrackGroup.addAddon(addon, Time.max());
                return true;
            }
        }
        return false;
    }

    public boolean addAddons(AddonTrackGroup.Type type, List<Addon> addons) {
        return addAddons(type.toString(), addons);
    }

    public boolean addAddons(String identifier, List<Addon> addons) {
        if (AddonTrackGroup.Type.contains(identifier)) {
            AddonTrackGroup addonTrackGroup = getAddonTrackGroup(identifier);
            if (addonTrackGroup != null) {
                addonTrackGroup.addAddons(addons, Time.max());
                return true;
            }
        }
        return false;
    }

    public AddonTrackGroup getAddonTrackGroup(AddonTrackGroup.Type type) {
        return getAddonTrackGroup(type.toString());
    }

    /**
     * A getter with a side effect: a valid identifier not yet in the map creates, stores and
     * returns an empty group, while an invalid name returns null.
     */
    public AddonTrackGroup getAddonTrackGroup(String identifier) {
        if (AddonTrackGroup.Type.contains(identifier)) {
            if (mAddonTrackGroups.containsKey(identifier)) {
                return mAddonTrackGroups.get(identifier);
            } else {
                AddonTrackGroup addonTrackGroup = new AddonTrackGroup(AddonTrackGroup.Type.from(identifier));
                mAddonTrackGroups.put(identifier, addonTrackGroup);
                return addonTrackGroup;
            }
        }
        return null;
    }

    public boolean containsAddonTrackGroup(AddonTrackGroup.Type type) {
        return containsAddonTrackGroup(type.toString());
    }

    /**
     * Never creates a group; a stored group holding no add-ons counts as absent.
     */
    public boolean containsAddonTrackGroup(String identifier) {
        if (AddonTrackGroup.Type.contains(identifier)) {
            if (mAddonTrackGroups.containsKey(identifier)) {
                return mAddonTrackGroups.get(identifier).hasAddon();
            }
        }
        return false;
    }

    public void setAddonTrackGroup(AddonTrackGroup.Type type, AddonTrackGroup addonTrackGroup) {
        mAddonTrackGroups.put(type.toString(), addonTrackGroup);
    }

    /**
     * Stores under any key without the Type check the other methods apply, so a group under an
     * invalid name is never returned by getAddonTrackGroup.
     */
    public void setAddonTrackGroup(String identifier, AddonTrackGroup addonTrackGroup) {
        mAddonTrackGroups.put(identifier, addonTrackGroup);
    }

    public List<AddonTrackGroup> getSortedAddonTrackGroups() {

        List<AddonTrackGroup> sortedAddonTrackGroups = new ArrayList<>();
        for (AddonTrackGroup addonTrackGroup : mAddonTrackGroups.values()) {
            sortedAddonTrackGroups.add(addonTrackGroup);
        }

        // Ascending priority: groups with priorities 3 and 1 come out as 1, then 3.
        sortedAddonTrackGroups.sort((trackGroupA, trackGroupB) ->
                trackGroupA.getPriority() - trackGroupB.getPriority());


        return sortedAddonTrackGroups;
    }

    // Insert with offset Time
    public void pushTimes(int clipIndex, Time offset) {

        // Set push time location to clip's startTime
        AssetClip clip;
        // Moves every clip after clipIndex, not the one at clipIndex, later by offset together
        // with the start of its transition range; each moved clip must be an AssetClip or the cast
        // throws. Example: four clips, clipIndex 1 and 2 s move clips 2 and 3 two seconds later.
        if (mClips.size() > clipIndex + 1) {
            for (int i = clipIndex + 1; i < mClips.size(); i++) {
                clip = (AssetClip) mClips.get(i);
                clip.setStart(clip.getStart().add(offset));
                if (clip.hasTransition()) {
                    TimeRange finalTimeRange = clip.getTransition().getTimeRange();
                    finalTimeRange.setStart(finalTimeRange.getStart().add(offset));
                    clip.getTransition().setTimeRange(finalTimeRange);
                }
            }
        }

    }

    // Delete with offset Time
    public void pullTimes(int clipIndex, Time offset) {

        AssetClip clip;
        // Mirror of pushTimes: every clip after clipIndex and its transition start move earlier by
        // offset, with the same AssetClip requirement.
        if (mClips.size() > clipIndex + 1) {
            for (int i = clipIndex + 1; i < mClips.size(); i++) {
                clip = (AssetClip) mClips.get(i);
                clip.setStart(clip.getStart().subtract(offset));
                if (clip.hasTransition()) {
                    TimeRange finalTimeRange = clip.getTransition().getTimeRange();
                    finalTimeRange.setStart(finalTimeRange.getStart().subtract(offset));
                    clip.getTransition().setTimeRange(finalTimeRange);
                }
            }
        }

    }

    public static void refresh(List<Clip> assetClips) {
        refresh(0, assetClips);
    }

    /**
     * Lays clips out one after another from startIndex, writing each clip's start, leading range,
     * priority range and front and last delay ranges. accumulationClip is the current clip's start
     * and offset is how far the previous clip's transition overlaps into it; both begin at zero
     * whatever startIndex is, so the clip at startIndex is placed at time zero.
     */
    public static void refresh(int startIndex, List<Clip> clips) {

        Clip clip;
        // Animation of the transition that overlaps into the current clip from the previous one;
        // BASIC when there is none.
        Transition.TimeAnimation previousTimeAnimation = Transition.TimeAnimation.BASIC;
        Transition.TimeAnimation currentTimeAnimation = Transition.TimeAnimation.BASIC;

        Time offset = Time.zero();
        Time accumulationClip = Time.zero();

        int lastIndex = clips.size() - 1;
        if (lastIndex < 0) {
            lastIndex = 0;
        }

        // Declared outside the loop, so when a clip's next entry is null the value from an earlier
        // clip is kept.
        boolean adjustableTransition = true;
        for (int i = startIndex; i < clips.size(); i++) {

            // Get current clip.
            clip = clips.get(i);
            // Delay ranges are cleared first because only the branches below set them again.
            clip.resetDelay();

            // Remove transition from last clip.
            if (i == lastIndex) {
                // The last clip has no following clip to blend into, so its transition is dropped
                // before layout.
                clip.setTransition(null);
            }

            clip.setStart(accumulationClip);

            TimeRange leadingRange = TimeRange.zero();
            TimeRange priorityRange = TimeRange.zero();

            // Validate Transition.
            if (clip.hasTransition()) {

                Transition transition = clip.getTransition();

                int nextIndex = i + 1;
                if (nextIndex < clips.size()) {

                    Clip nextClip = clips.get(nextIndex);

                    if (nextClip != null) {
                        adjustableTransition = nextClip.isTransitionAdjustable();
                    }

                    // validateDuration may change the transition for this pair of clips; the
                    // result replaces the clip's transition and hasTransition is checked again
                    // below.
                    transition = Transition.validateDuration(clip, nextClip, transition);

                    clip.setTransition(transition);

                } else {
                    adjustableTransition = false;
                }

            }

            if (clip.hasTransition()) {

                Transition transition = clip.getTransition();

                // Set current time animation.
                currentTimeAnimation = transition.getTimeAnimation();

                // If previous time animation is FrontDelay, changed current clip's front delay settings. (clip's leadingRange is changed by transition from previous clip)
                // If current time animation is BackDelay, set last delay range.
                if (offset.getValue() > Time.zero().getValue()) {

                    // The clip must outlast both overlaps, the incoming offset plus its own
                    // transition; otherwise no delay range is set and only an error is logged.
                    Time adjustDuration = transition.getTimeRange().getDuration().add(offset);
                    if (clip.getNaturalDuration().getValue() > adjustDuration.getValue()) {

                        if (previousTimeAnimation == Transition.TimeAnimation.FRONTDELAY) {
                            // A FRONTDELAY transition from the previous clip marks this clip's
                            // incoming overlap, from its start for offset, as front delay.
                            clip.setFrontDelayRange(new TimeRange(clip.mStart, offset));
                        }

                        if (currentTimeAnimation == Transition.TimeAnimation.BACKDELAY) {
                            // A BACKDELAY transition marks this clip's own outgoing transition
                            // range as last delay.
                            clip.setLastDelayRange(new TimeRange(transition.getTimeRange().getStart(),
                                    transition.getTimeRange().getDuration()));
                        }

                    } else {
                        Log.a("ERROR: CLIP DURATION IS TOO SHORT!!, NATURAL DURATION: " + clip.getNaturalDuration().getSeconds() + ", TOTAL TRANSITION DURATION: " + adjustDuration.getSeconds());
                    }

                } else if (adjustableTransition) {

                    Time adjustDuration = transition.getTimeRange().getDuration();
                    if (clip.getNaturalDuration().getValue() > adjustDuration.getValue()) {

                        // Set last delay range.
                        if (currentTimeAnimation == Transition.TimeAnimation.BACKDELAY) {
                            clip.setLastDelayRange(new TimeRange(transition.getTimeRange().getStart(),
                                    transition.getTimeRange().getDuration()));
                        }

                    } else {
                        Log.a("ERROR: CLIP DURATION IS TOO SHORT!!, NATURAL DURATION: " + clip.getNaturalDuration().getSeconds() + ", TOTAL TRANSITION DURATION: " + transition.getTimeRange().getDuration().getSeconds());
                    }

                }

                // Set leading, priority range.
                TimeRange passRangeClip = clip.getTimeRangePassRanged();
                // Leading range is the part of the clip outside both overlaps; the priority range
                // splits each overlap at its midpoint. Example: start 20 s, pass-ranged 10 s,
                // transition 2 s, offset 1 s give leading 21 s for 10 − 2 − 1 = 7 s, and priority
                // 20.5 s for 10 − 2 + 1 − 0.5 = 8.5 s, ending at 29 s, the middle of the outgoing
                // overlap 28–30 s.
                TimeRange transitionRange = transition.getTimeRange();
                Time durationClip = passRangeClip.getDuration().subtract(transitionRange.getDuration());
                // 중요! NewOffset 도 조건에 따라서 제 값으로 남겨야 함.
                Time newLeadingOffset = new Time(accumulationClip);
                Time newPriorityOffset = new Time(accumulationClip);
                Time newDurationClip = durationClip.add(transitionRange.getDuration().divide(2.0d));

                if (!offset.isZero()) {
                    newLeadingOffset = newLeadingOffset.add(offset);
                    durationClip = durationClip.subtract(offset);

                    newPriorityOffset = newPriorityOffset.add(offset.divide(2.0d));
                    newDurationClip = newDurationClip.subtract(offset.divide(2.0d));
                }

                leadingRange.setStart(newLeadingOffset);
                leadingRange.setDuration(durationClip);

                priorityRange.setStart(newPriorityOffset);
                priorityRange.setDuration(newDurationClip);

            } else {

                // Without a transition only the incoming overlap is trimmed. Example: start 8 s,
                // pass-ranged 8 s, offset 2 s give leading 10–16 s and priority 9–16 s.
                currentTimeAnimation = Transition.TimeAnimation.BASIC;

                if (offset.getValue() > Time.zero().getValue()) {

                    if (clip.getNaturalDuration().getValue() > offset.getValue()) {
                        if (previousTimeAnimation == Transition.TimeAnimation.FRONTDELAY) {
                            clip.setFrontDelayRange(new TimeRange(clip.mStart, offset));
                        }
                    } else {
                        Log.a("ERROR: CLIP DURATION IS TOO SHORT!!, NATURAL DURATION: " + clip.getNaturalDuration().getSeconds() + ", TOTAL TRANSITION DURATION: " + offset.getSeconds());
                    }

                }

                TimeRange passRangeClip = clip.getTimeRangePassRanged();
                Time newLeadingOffset = new Time(accumulationClip);
                Time newDurationClip = passRangeClip.getDuration();
                Time newPriorityOffset = new Time(accumulationClip);
                Time newPriorityDuration = passRangeClip.getDuration();
                if (!offset.isZero()) {
                    newLeadingOffset = newLeadingOffset.add(offset);
                    newDurationClip = newDurationClip.subtract(offset);

                    newPriorityOffset = newPriorityOffset.add(offset.divide(2.0d));
                    newPriorityDuration = newPriorityDuration.subtract(offset.divide(2.0d));
                }

                leadingRange.setStart(newLeadingOffset); // accumulationClip
                leadingRange.setDuration(newDurationClip);

                priorityRange.setStart(newPriorityOffset); // accumulationClip
                priorityRange.setDuration(newPriorityDuration);

            }

            // Update next clip's accumulationClip value.
            accumulationClip = accumulationClip.add(clip.getTimeRangePassRanged().getDuration());

            // Update leading range.
            clip.setLeadingRange(leadingRange);
            // Update priority range.
            clip.setPriorityRange(priorityRange);

            // Update variables.
            if (clip.hasTransition() && adjustableTransition) {
                // An adjustable transition pulls the next clip's start back by its duration so the
                // two overlap, and becomes the next offset; a 10 s clip at 0 s with a 2 s
                // transition puts the next clip at 8 s. A non-adjustable one leaves no overlap.
                accumulationClip = accumulationClip.subtract(clip.getTransition().getTimeRange().getDuration());
                offset = clip.getTransition().getTimeRange().getDuration();
                previousTimeAnimation = clip.getTransition().getTimeAnimation();
            } else {
                offset = Time.zero();
                previousTimeAnimation = Transition.TimeAnimation.BASIC;
            }

        }

    }

    /**
     * Lays out mClips in their current order from index 0; callers that need start order should
     * sort first.
     */
    public void refresh() {
        // Refresh clips's timeRanges.
        refresh(mClips);
    }

    public void refreshAddonTrackGroup() {
        // Creates the DESIGN group if it is absent; only TextAddon entries have their letter-text
        // bitmap reloaded, other add-ons are skipped.
        AddonTrackGroup addonTrackGroup = getAddonTrackGroup(AddonTrackGroup.Type.DESIGN);
        for (Addon addon : addonTrackGroup.getAddons()) {
            if (addon instanceof TextAddon) {
                ((TextAddon) addon).getLetterText().reloadLetterTextBitmap();
            }
        }
    }

    public void setClips(List<Clip> clips) {
        // Stores a new list holding the same clip objects, so later changes to the caller's list
        // do not reach mClips.
        mClips = new ArrayList<>(clips);
    }

    public void insertClips(List clips) {
        // Raw list: entries that are not Clip are skipped, and each Clip is appended in turn by
        // insertClip, so each one starts after the one appended before it.
        for (Object object : clips) {
            if (object instanceof Clip) {
                insertClip((Clip) object);
            }
        }
    }

    public void insertClip(Clip clip) {

        // The new clip starts at the end of the last clip in list order, pulled back by that
        // clip's transition so they overlap; a last clip at 12 s lasting 6 s with a 1 s transition
        // puts it at 17 s. No refresh runs.
        Time insertPoint = getTotalVideoDuration();

        Clip lastClip = getLastClip();
        if (lastClip != null && lastClip.hasTransition()) {
            insertPoint = insertPoint.subtract(lastClip.getTransition().getTimeRange().getDuration());
        }

        insertClipToStart(clip, insertPoint);
    }

    public void insertClip(Clip clip, int index) {

        // Places the new clip right after mClips[index], which must exist or get throws, starting
        // at that clip's time-range end, and moves every later clip by the new clip's duration.
        final Clip prevClip = mClips.get(index);

        int cursor = index + 1;
        clip.setStart(prevClip.getTimeRange().getEnd());

        for (int i = cursor; i < mClips.size(); i++) {
            Clip nextClip = mClips.get(i);
            nextClip.setStart(nextClip.getStart().add(clip.getDuration()));
        }

        mClips.add(cursor, clip);

    }

    // insertIndex 에 들어갈 index 를 return.
    public int insertClipIndex(Clip clip, int insertIndex) {

        // Works on a sorted copy, inserts at insertIndex (0 to size), refreshes the copy and only
        // then stores it; the return value is insertIndex unchanged.
        List<Clip> assetClips = getSortClips();
        assetClips.add(insertIndex, clip);

        refresh(assetClips);
        setClips(assetClips);

        return insertIndex;
    }

    // 현재 위치로부터 끼어드는 index 를 return.
    public int insertClipToOffset(Clip clip, Time offset) {

        List<Clip> assetClips = getSortClips();
        int offsetIndex = 0;

        // A zero offset inserts at the front; otherwise the clip goes after the first clip whose
        // pass-ranged end is at or past offset, or at the end. Example: ends at 5, 10 and 15 s
        // with offset 7 s give index 2, and offset 20 s gives 3.
        if (offset.getValue() != Time.zero().getValue()) {

            offsetIndex = assetClips.size();

            for (int i = 0; i < assetClips.size(); i++) {

                Clip c = assetClips.get(i);
                if (offset.getValue() <= c.getTimeRangePassRanged().getEndValue()) {
                    offsetIndex = i + 1;
                    break;
                }

            }

        }

        return insertClipIndex(clip, offsetIndex);

    }

    public void insertClipToStart(Clip clip, Time origin) {

        // Appends the clip at the given start time with no sort or refresh.
        clip.setStart(origin);

        if (mIdentifier != NO_IDENTIFIER) {
            clip.cacheClipInserted();
        }

        List<Clip> insertedClips = new ArrayList<>(mClips);
        insertedClips.add(clip);

        setClips(insertedClips);

    }

    public void replaceClip(Clip originClip, Clip newClip) {

        // Finds the old clip by equals. When found, every clip is re-laid back-to-back from zero
        // by natural duration with delays reset, so transition overlaps are absent until the next
        // refresh; when not found the list is only copied, and the new clip is still cached.
        int index = mClips.indexOf(originClip);

        List<Clip> newClips = new ArrayList<>(mClips);

        if (index >= 0) {

            Time accumulationClip = Time.zero();

            newClip.setStart(originClip.getStart());

            newClips.set(index, newClip);

            for (Clip updateClip : newClips) {
                updateClip.resetDelay();
                updateClip.setStart(accumulationClip);
                accumulationClip = accumulationClip.add(updateClip.getNaturalDuration());
            }

        }

        if (mIdentifier != NO_IDENTIFIER) {
            newClip.cacheClipInserted();
        }

        setClips(newClips);
    }

    public void removeClip(Clip clip) {
        // Removes the first equal clip without refresh, so later clips keep their starts.
        mClips.remove(clip);
    }

    // ----------------------------------------------------------------------------
    // Total duration.
    // ----------------------------------------------------------------------------

    // Return main track(video track) duration in seconds.
    public double getTotalDurationSeconds() {
        return getTotalDuration().getSeconds();
    }

    // Return main track(video track) duration.
    public Time getTotalDuration() {
        return getTotalVideoDuration();
    }

    public Time getTotalVideoDuration() {
        // Start plus natural duration of the last clip in list order, which is the timeline end
        // when the list is in start order.
        Clip clip = getLastClip();
        if (clip != null) {
            return clip.getStart().add(clip.getNaturalDuration());
        }
        return Time.zero();
    }

    public double getTotalVideoDurationSeconds() {
        return getTotalDuration().getSeconds();
    }

    public double getTrackEndSecondsPassRanged() {
        return getTrackEndTimePassRanged().getSeconds();
    }

    //TimeRanged Position of end of Clip;
    public Time getTrackEndTimePassRanged() {
        // Same as getTotalVideoDuration but adds the pass-ranged duration instead of the natural
        // one.
        Clip clip = getLastClip();
        if (clip != null) {
            return clip.getStart().add(clip.getDurationPassRanged());
        }
        return Time.zero();
    }

    // ----------------------------------------------------------------------------
    // Time
    // ----------------------------------------------------------------------------

    public Clip getClipAt(Time time) {

        // Searches a sorted copy from the back, so where two clips' priority ranges both contain
        // time, the later clip in sort order wins; null when none contains it.
        List<Clip> list = getSortClips();
        Collections.reverse(list);
        for (Clip clip : list) {
            if (clip.getPriorityRange().contains(time)) {
                return clip;
            }
        }

        return null;
    }

}
