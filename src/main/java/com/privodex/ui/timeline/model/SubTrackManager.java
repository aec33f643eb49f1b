/*
 * Keeps one process-wide, ordered list of sub-track layouts for the timeline and answers lookups
 * over the trimmers those tracks hold, by identifier, list position or vertical offset. manager()
 * creates the shared instance on first use and destroy() releases it, after which the next
 * manager() call starts again with an empty list. Selection calls restyle every trimmer across all
 * tracks, store the chosen one and then report to the single ItemListener. The send methods pass
 * trimmer edits and drags straight to that same listener.
 */
package com.privodex.ui.timeline.model;

import com.privodex.ag.geometry.AGRect;
import com.privodex.lang.time.Time;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.layout.SubTrackLayout;
import com.privodex.ui.timeline.trimmer.view.TrimmerAddonLayout;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;

import java.util.ArrayList;
import java.util.List;

public class SubTrackManager {

    // MARK: - Class Methods and Variables

    private static SubTrackManager sharedInstance = null;

    /**
     * Releases the shared instance's state and drops it under the class lock, so a later manager()
     * call builds a fresh one; does nothing when no instance exists.
     */
    public static void destroy() {

        synchronized (SubTrackManager.class) {
            if (sharedInstance != null) {
                sharedInstance.release();
                sharedInstance = null;
            }
        }
    }

    /**
     * Lazily creates the shared instance; holding the class lock keeps two threads from each
     * creating their own.
     */
    public static SubTrackManager manager() {

        synchronized (SubTrackManager.class) {
            if (sharedInstance == null) {
                sharedInstance = new SubTrackManager();
            }

            return sharedInstance;
        }
    }

    // ---- //

    private ArrayList<SubTrackLayout> mTrackLayouts = new ArrayList<SubTrackLayout>();

    /**
     * Single receiver for every event; each send method checks it for null and sends nothing when
     * it is unset.
     */
    public ItemListener mItemListener;

    // MARK: - Singleton Instance

    private SubTrackManager() {}

    // ---- //

    private void release() {

        // Nulling the list is what the accessors below check, so after release lookups return
        // null, 0, -1 or false instead of throwing; getTrackLayouts() returns the null list
        // itself.
        if (mTrackLayouts != null) {
            mTrackLayouts.clear();
            mTrackLayouts = null;
        }

        mItemListener = null;

        mSelectedTrimmer = null;
        mRuler = null;
    }

    // MARK: - Track Layouts

    public void addTrackLayout(SubTrackLayout subTrackLayout) {

        if (mTrackLayouts != null) {
            mTrackLayouts.add(subTrackLayout);
        }
    }

    /**
     * On an empty list this asks for index -1, which getTrackLayout rejects, so the result is
     * null.
     */
    public SubTrackLayout getLastTrackLayout() {

        if (mTrackLayouts != null) {
            return getTrackLayout(mTrackLayouts.size() - 1);
        }

        return null;
    }

    /**
     * Bottom edge is top plus height, e.g. top 120 and height 40 give 160; -1 signals that no
     * track exists.
     */
    public float getLastTrackLayoutBottomY() {

        SubTrackLayout subTrackLayout = getLastTrackLayout();
        if (subTrackLayout != null) {
            return subTrackLayout.getTop() + subTrackLayout.getHeight();
        }

        return -1;
    }

    /**
     * Only positions 0 to size - 1 are accepted; anything outside gives null rather than an
     * IndexOutOfBoundsException.
     */
    public SubTrackLayout getTrackLayout(Integer trackIndex) {

        if (mTrackLayouts != null) {
            if ((trackIndex >= 0) && (trackIndex < mTrackLayouts.size())) {
                return mTrackLayouts.get(trackIndex);
            }
        }

        return null;
    }

    /**
     * Picks the track whose vertical center is closest to offsetY, so a point between or beyond
     * tracks still maps to one. With centers 20 and 60, offsetY 45 is 25 from the first and 15
     * from the second, so the second wins. Ties keep the earlier track because only a strictly
     * smaller distance replaces the pick, and an empty list gives null.
     */
    public SubTrackLayout getTrackLayoutFromOffsetY(int offsetY) {

        if (mTrackLayouts == null) {
            return null;
        }

        SubTrackLayout nearTrimTrackLayout = null;
        float distance = Float.MAX_VALUE;
        float temp;

        for (SubTrackLayout trimTrackLayout : mTrackLayouts) {

            temp = Math.abs(new AGRect(trimTrackLayout).centerY() - offsetY);
            if (temp < distance) {
                distance = temp;
                nearTrimTrackLayout = trimTrackLayout;
            }
        }
        return nearTrimTrackLayout;
    }

    /**
     * Hands out the live field rather than a new list, and it is null after release.
     */
    public List<SubTrackLayout> getTrackLayouts() { return mTrackLayouts; }

    public int getTrackLayoutsSize() {

        if (mTrackLayouts != null) {
            return mTrackLayouts.size();
        }

        return 0;
    }

    // ---- //

    public boolean removeTrackLayout(Integer trackIndex) {

        // The position is resolved to a layout first so an out-of-range position returns false;
        // removal then goes by object, shifting every later track down one position.
        SubTrackLayout trackLayout = getTrackLayout(trackIndex);

        if (trackLayout != null) {
            if (mTrackLayouts != null) {
                mTrackLayouts.remove(trackLayout);
                return true;
            }
        }

        return false;
    }

    /**
     * On an empty list this asks for position -1 and so returns false.
     */
    public boolean removeTrackLayoutLast() {

        if (mTrackLayouts != null) {
            return removeTrackLayout(mTrackLayouts.size() - 1);
        }

        return false;
    }

    public void removeTrackLayout(SubTrackLayout subTrackLayout) {

        if (mTrackLayouts != null) {
            mTrackLayouts.remove(subTrackLayout);
        }
    }


    // MARK: - Time Track Trimmer

    public TrimmerLayout getTrimmer(int identifier) {


        // Searches tracks in list order and returns the first trimmer carrying the identifier, so
        // when two tracks hold the same identifier the earlier track wins; hasTimelineItem and
        // getTimelineItem rely on this.
        if (mTrackLayouts == null) {
            return null;
        }

        TrimmerLayout trimmer;
        SubTrackLayout trackLayout;

        for (int i = 0; i < mTrackLayouts.size(); i++) {

            trackLayout = mTrackLayouts.get(i);
            trimmer = trackLayout.getTrimmer(identifier);

            if (trimmer != null) {
                return trimmer;
            }
        }

        return null;
    }

    public TrimmerLayout getTrimmer(TimelineItem item) {

        if (item != null) {
            return getTrimmer(item.getIdentifier());
        }

        return null;
    }

    /**
     * Looks only inside the track at that list position; an out-of-range position yields null.
     */
    public TrimmerLayout getTrimmer(int identifier, int trackIndex) {

        SubTrackLayout trackLayout = getTrackLayout(trackIndex);
        if (trackLayout != null) {
            return trackLayout.getTrimmer(identifier);
        }

        return null;
    }

    public TrimmerLayout getTrimmer(TimelineItem item, int trackIndex) {

        return getTrimmer(item.getIdentifier(), trackIndex);
    }

    /**
     * Builds a new list every call, empty when there are no tracks or after release, with trimmers
     * grouped by track in list order; selection and nearestTrimmer iterate over it.
     */
    public ArrayList<TrimmerLayout> getTrimmers() {

        ArrayList<TrimmerLayout> trimmers = new ArrayList<TrimmerLayout>();

        if (mTrackLayouts != null) {
            for (SubTrackLayout trackLayout : mTrackLayouts) {
                trimmers.addAll(trackLayout.getTrimmers());
            }
        }

        return trimmers;
    }

    /**
     * Unlike getTrimmers(), an out-of-range position or a released manager gives null rather than
     * an empty list, and the track's own list is returned as is.
     */
    public List<TrimmerLayout> getTrimmers(int trackIndex) {

        if (mTrackLayouts == null) {
            return null;
        }

        if ((trackIndex >= 0) && (trackIndex <= mTrackLayouts.size() - 1)) {
            SubTrackLayout track = mTrackLayouts.get(trackIndex);
            return track.getTrimmers();
        }

        return null;
    }

    public boolean hasTimelineItem(int identifier) {

        return getTrimmer(identifier) != null;
    }

    public boolean hasTrack(int index) {

        return getTrackLayout(index) != null;
    }

    public boolean hasTrimmer(int identifier, int trackIndex) {

        return getTrimmer(identifier, trackIndex) != null;
    }

    public boolean hasTrimmer(TrimmerLayout trimmer) {

        // Looks the trimmer up by its identifier in the track at the trimmer's own reported track
        // index, so it counts as present only where that index matches a list position holding it.
        return hasTrimmer(trimmer.getIdentifier(), trimmer.getTrackIndex());
    }

    // ---- //

    public int getTrackCount() {

        if (mTrackLayouts != null) {
            return mTrackLayouts.size();
        }

        return 0;
    }

    /**
     * Maps a vertical offset to the nearest track's own reported index, or -1 when there are no
     * tracks.
     */
    public int getTrackIndex(int offsetY) {

        SubTrackLayout nearTrimTrackLayout = getTrackLayoutFromOffsetY(offsetY);

        if (nearTrimTrackLayout != null) {
            return nearTrimTrackLayout.getTrackIndex();
        }

        return -1;
    }

    /**
     * One entry per trimmer across all tracks, in the same order as getTrimmers().
     */
    public List<TimelineItem> getTimelineItems() {

        List<TimelineItem> trimItems = new ArrayList<TimelineItem>();

        List<TrimmerLayout> trimmers = getTrimmers();

        for (TrimmerLayout trimmer : trimmers) {
            trimItems.add(trimmer.getItem());
        }

        return trimItems;
    }

    public TimelineItem getTimelineItem(int identifier) {

        TrimmerLayout trimmer = getTrimmer(identifier);

        if (trimmer != null) {
            return trimmer.getItem();
        }

        return null;
    }

    public TrimmerLayout getSelectedTrimmer() { return mSelectedTrimmer; }

    // ---- //


    public TrimmerLayout nearestTrimmer(double timelineOffsetX, TrimmerEdgeView.Position position, int excaptionIdentifier) {

        // Finds the trimmer, other than the one with excaptionIdentifier, whose left edge x or
        // inner right end x + width - 2 * handleWidth lies closest to timelineOffsetX. For x 100,
        // width 60 and handle width 10 the right end is 140, so an offset of 150 scores min(10,
        // 50) = 10. LEFT, RIGHT and NONE score the same way; any other position leaves the index
        // at -1 and returns null.
        TrimmerLayout nearTrimmer;

        int nearTrimmerIndex = -1;
        List<TrimmerLayout> trimList = getTrimmers();

        double nearX;
        double newX;
        double distance = -1;

        // Left or Right
        if ((position == TrimmerEdgeView.Position.LEFT) || (position == TrimmerEdgeView.Position.RIGHT)) {

            for (int i = 0; i < trimList.size(); i++) {

                nearTrimmer = trimList.get(i);

                if (nearTrimmer.getIdentifier() == excaptionIdentifier) {
                    continue;
                }

                nearX = nearTrimmer.getX();
                newX = nearTrimmer.getX() + nearTrimmer.getWidth() - (nearTrimmer.getHandleWidth() * 2);

                newX = Math.min(Math.abs(newX - timelineOffsetX), Math.abs(timelineOffsetX - nearX));

                // distance starts at -1 so the first candidate is always taken; later ones replace
                // it only when strictly closer, so ties keep the earlier trimmer.
                if ((distance < 0) || (distance > newX)) {
                    distance = newX;
                    nearTrimmerIndex = i;
                }
            }

        }
        else if (position == TrimmerEdgeView.Position.NONE) {
            for (int i = 0; i < trimList.size(); i++) {

                nearTrimmer = trimList.get(i);

                if (nearTrimmer.getIdentifier() == excaptionIdentifier) {
                    continue;
                }

                nearX = nearTrimmer.getX();
                newX = nearTrimmer.getX() + nearTrimmer.getWidth() - (nearTrimmer.getHandleWidth() * 2);

                newX = Math.abs(timelineOffsetX - nearX) < Math.abs(newX - timelineOffsetX) ? Math.abs(timelineOffsetX - nearX) : Math.abs(newX - timelineOffsetX);

                if ((distance < 0) || (distance > newX)) {
                    distance = newX;
                    nearTrimmerIndex = i;
                }
            }
        }


        // Null when there are no trimmers, every one was excluded, or the position matched neither
        // branch.
        if ((trimList.size() > 0) && (nearTrimmerIndex >= 0) && (nearTrimmerIndex < trimList.size())) {
            return trimList.get(nearTrimmerIndex);
        }

        return null;
    }


    /**
     * Written only through setSelectedTrimmer, which both selection methods call after restyling
     * the trimmers.
     */
    private TrimmerLayout mSelectedTrimmer;

    // ---- //

    private TimelineRuler mRuler;

    public void setRuler(TimelineRuler ruler) { mRuler = ruler; }

    // MARK: - Time Track Trimmer - Event

    public void selectedTrimmer(TrimmerLayout trimmer) {

        selectedTrimmer(trimmer, false);
    }

    /**
     * Highlights the given trimmer and dims every other one: add-on trimmers toggle their dimmed
     * overlay while plain ones switch between alpha 1.0 and 0.5. Passing null, or a trimmer no
     * track holds, dims them all. The choice is stored before the listener is told, so a listener
     * calling getSelectedTrimmer sees the new value; isPreset is only passed through.
     */
    public void selectedTrimmer(TrimmerLayout trimmer, boolean isPreset) {

        TimelineItem item;
        List<TrimmerLayout> trimmers = getTrimmers();

        for (TrimmerLayout nearTrimmer : trimmers) {

            if (nearTrimmer == trimmer) {

                if (nearTrimmer instanceof TrimmerAddonLayout) {
                    ((TrimmerAddonLayout) nearTrimmer).showHideDimmedView(false);
                }
                else {
                    nearTrimmer.setAlpha(1.0f);
                }

                nearTrimmer.setSelected(true);
                // Raised above its siblings so the highlighted trimmer draws over any it overlaps.
                nearTrimmer.bringToFront();
            }
            else {

                if (nearTrimmer instanceof TrimmerAddonLayout) {
                    ((TrimmerAddonLayout) nearTrimmer).showHideDimmedView(true);
                }
                else {
                    nearTrimmer.setAlpha(0.5f);
                }
                nearTrimmer.setSelected(false);
            }
        }

        setSelectedTrimmer(trimmer);

        item = null;

        // A null trimmer reaches the listener as a null item.
        if (trimmer != null) {
            item = trimmer.getItem();
        }
        if (mItemListener != null) {
            mItemListener.trackTimelineItemSelected(this, item, isPreset);
        }
    }


    /**
     * Clears the stored selection first, then restores every trimmer to undimmed, full alpha and
     * unselected; the argument only supplies the item named in the event and may be null.
     */
    public void unselectedTrimmer(TrimmerLayout unselectedTrimmer) {

        setSelectedTrimmer(null);

        TimelineItem item = null;
        List<TrimmerLayout> trimmers = getTrimmers();

        for (TrimmerLayout nearTrimmer : trimmers) {

            if (nearTrimmer instanceof TrimmerAddonLayout) {
                ((TrimmerAddonLayout) nearTrimmer).showHideDimmedView(false);
            }
            else {
                nearTrimmer.setAlpha(1.0f);
            }
            nearTrimmer.setSelected(false);
        }

        if (unselectedTrimmer != null) {
            item = unselectedTrimmer.getItem();
        }

        if (mItemListener != null) {
            mItemListener.trackTimelineItemUnselected(this, item);
        }
    }

    // ---- //

    public void sendTrimmerChangeBeganEvent(TrimmerLayout trimmer, TimelineItem item, Time beforeTime) {

        // The trimmer argument is not forwarded by any send method; only the item and time reach
        // the listener.
        if (mItemListener != null) {
            mItemListener.trackTimelineItemChangeBegan(this, item, beforeTime);
        }
    }

    public void sendTrimmerChangeEnded(TrimmerLayout trimmer, TimelineItem item, Time afterTime) {

        if (mItemListener != null) {
            mItemListener.trackTimelineItemChangeEnded(this, item, afterTime);
        }
    }

    public void sendTrimmerChangeMovedEvent(TrimmerLayout trimmer, TimelineItem item, Time time) {

        if (mItemListener != null) {
            mItemListener.trackTimelineItemChangeMoved(this, item, time);
        }
    }

    /**
     * The second argument is passed on as the listener's item and offset as its time.
     */
    public void sendTrimmerDragBeganEvent(TrimmerLayout trimmer, TimelineItem time, Time offset) {

        if (mItemListener != null) {
            mItemListener.trackTimelineItemDragBegan(this, time, offset);
        }
    }

    public void sendTrimmerDragCompletedEvent(TrimmerLayout trimmer, TimelineItem time, Time offset) {

        if (mItemListener != null) {
            mItemListener.trackTimelineItemDragCompleted(this, time, offset);
        }
    }

    // MARK: - Interface - Listener
    public interface ItemListener {

        /**
         * Each callback receives this manager first; change events carry the before, moving or
         * after time, and drag events carry the drag offset.
         */
        void trackTimelineItemDragBegan(SubTrackManager trackManager, TimelineItem item, Time offset);
        void trackTimelineItemDragCompleted(SubTrackManager trackManager, TimelineItem item, Time offset);
        void trackTimelineItemChangeBegan(SubTrackManager trackManager, TimelineItem item, Time offset);
        void trackTimelineItemChangeMoved(SubTrackManager trackManager, TimelineItem item, Time offset);
        void trackTimelineItemChangeEnded(SubTrackManager trackManager, TimelineItem item, Time offset);
        void trackTimelineItemSelected(SubTrackManager trackManager, TimelineItem item, boolean isPreset);
        void trackTimelineItemUnselected(SubTrackManager trackManager, TimelineItem item);
    }

    public void setItemListener(ItemListener listener) { mItemListener = listener; }

    // ---- //

    public void setSelectedTrimmer(TrimmerLayout trimmer) { mSelectedTrimmer = trimmer; }
}
