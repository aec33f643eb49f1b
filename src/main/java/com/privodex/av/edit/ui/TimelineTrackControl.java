/*
 * Turns a timeline with sub tracks into an editing control. Track, item and trimmer queries go to
 * a SubTrackManager. Adding, removing and laying out trimmers goes to the SubContentLayout,
 * reached through the wrapped TimelineLayout. The manager is fetched in init, and this control
 * registers there as its item listener; the base constructors call init, so both are ready once
 * construction ends. Selection, drag and change events from the manager pass to one optional
 * ItemListener, with this control as the source. Scroll helpers turn a trimmer's track margins and
 * position into offsets for TimelineScrollViewManager, and destroy empties the tracks and unhooks
 * both listeners.
 */
package com.privodex.av.edit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privodex.lang.time.Time;
import com.privodex.ui.timeline.TimelineLayout;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.layout.SubContentLayout;
import com.privodex.ui.timeline.layout.SubLayout;
import com.privodex.ui.timeline.layout.SubTrackLayout;
import com.privodex.ui.timeline.model.SubTrackManager;
import com.privodex.ui.timeline.model.TimelineScrollViewManager;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;

import java.util.List;

public class TimelineTrackControl extends TimelineWrapLayout implements SubTrackManager.ItemListener {

    /**
     * Source of track counts, items, trimmers and selection; set in init and cleared by destroy,
     * after which the null-checked trimmer getters return null.
     */
    private SubTrackManager mTrackManager;

    /**
     * The base constructor calls the overridden init, so mTrackManager is assigned during
     * super(...); the field has no initializer, so that value is not reset afterwards.
     */
    public TimelineTrackControl(@NonNull Context context) {
        super(context);
    }

    public TimelineTrackControl(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TimelineTrackControl(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(@Nullable Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // The base attributes are read first, then the manager is fetched and this control
        // subscribes to the item events that the trackTimelineItem methods below forward.
        super.init(context, attrs, defStyleAttr);

        mTrackManager = SubTrackManager.manager();
        mTrackManager.setItemListener(this);
    }

    /**
     * Refreshes the selected trimmer's item and then requests layout of only the track it sits on;
     * does nothing when no trimmer is selected.
     */
    public void refreshSelectedTrimmer() {
        SubContentLayout subContentLayout = getSubContentLayout();
        TrimmerLayout trimmerLayout = getSelectedTrimmer();

        if (trimmerLayout != null) {
            int trackIndex = trimmerLayout.getTrackIndex();

            trimmerLayout.refreshItem();
            subContentLayout.requestTrackLayout(trackIndex);

        }
    }

    /**
     * Requests layout of every track rather than one; skipped when the content layout cannot be
     * reached.
     */
    public void refreshAllTrimmerLayout() {
        SubContentLayout subContentLayout = getSubContentLayout();
        if (subContentLayout != null) {
            subContentLayout.requestAllTrackLayout();
        }
    }

    public int getTrackCount() {
        return mTrackManager.getTrackCount();
    }

    /**
     * The limit goes straight to the content layout and is ignored when that layout is absent.
     */
    public void setTrackMaxCount(int trackMaxCount) {
        SubContentLayout subContentLayout = getSubContentLayout();
        if (subContentLayout != null) {
            subContentLayout.setMaxTrackCount(trackMaxCount);
        }
    }

    public void setAddTrackEnabled(boolean enabled) {
        SubContentLayout subContentLayout = getSubContentLayout();
        if (subContentLayout != null) {
            subContentLayout.setAddTrackEnabled(enabled);
        }
    }

    /**
     * True only with more than three tracks: a count of 4 gives true, a count of 3 gives false.
     */
    public boolean canRemoveTrack() {
        if (getTrackCount() > 3) {
            return true;
        }

        return false;
    }

    /**
     * Checks the track with the highest index, count - 1, for a trimmer; false when getTrackLayout
     * gives null for that index.
     */
    public boolean hasLastTrackTrimmer() {

        final int lastTrackIndex = mTrackManager.getTrackCount() - 1;
        SubContentLayout subContentLayout = getSubContentLayout();
        SubTrackLayout subTrackLayout = subContentLayout.getTrackLayout(lastTrackIndex);

        if (subTrackLayout != null) {
            return subTrackLayout.hasTrimmer();
        }

        return false;
    }

    public void removeLastTrack() {

        SubContentLayout subContentLayout = getSubContentLayout();
        subContentLayout.removeTrackLayoutLast();
    }

    public boolean hasTimelineItem(int laneIndex) {
        return mTrackManager.hasTimelineItem(laneIndex);
    }

    public @Nullable TimelineItem getTimelineItem(int laneIndex) {
        return mTrackManager.getTimelineItem(laneIndex);
    }

    public @NonNull List<TimelineItem> getTimelineItems() {
        return mTrackManager.getTimelineItems();
    }

    /**
     * The trimmer lookups all return null once destroy has cleared the manager.
     */
    public @Nullable TrimmerLayout getTrimmer(TimelineItem timelineItem) {
        if (mTrackManager != null) {
            return mTrackManager.getTrimmer(timelineItem);
        }

        return null;
    }

    public @Nullable TrimmerLayout getTrimmer(int laneIndex) {
        if (mTrackManager != null) {
            return mTrackManager.getTrimmer(laneIndex);
        }

        return null;
    }

    public @Nullable TrimmerLayout getSelectedTrimmer() {
        if (mTrackManager != null) {
            return mTrackManager.getSelectedTrimmer();
        }

        return null;
    }

    public @Nullable Time getCurrentTime() {
        TimelineLayout timelineLayout = getTimelineLayout();

        if (timelineLayout != null) {
            return timelineLayout.getTime();
        }

        return null;
    }

    /**
     * A null argument is routed to unselectedTrimmer(null) instead of setSelectedTrimmer; both
     * branches are skipped after destroy.
     */
    public void setSelectedTrimmer(@Nullable TrimmerLayout trimmerLayout) {
        if (mTrackManager != null) {
            if (trimmerLayout == null) {
                mTrackManager.unselectedTrimmer(null);
            } else {
                mTrackManager.setSelectedTrimmer(trimmerLayout);
            }
        }
    }

    public void selectedItem(TimelineItem item) {
        selectedItem(item, false);
    }

    /**
     * Finds the item's trimmer and selects it through the manager, optionally animated; an item
     * without a trimmer is ignored. The one-argument overload selects without animation.
     */
    public void selectedItem(TimelineItem item, boolean animated) {
        TrimmerLayout trimmer = mTrackManager.getTrimmer(item);

        if (trimmer != null) {
            mTrackManager.selectedTrimmer(trimmer, animated);
        }
    }

    public void unselectedItem(TimelineItem item) {
        TrimmerLayout trimmer = mTrackManager.getTrimmer(item);

        if (trimmer != null) {
            mTrackManager.unselectedTrimmer(trimmer);
        }
    }

    /**
     * Trimmers are removed before the track layouts are reset, leaving the content layout with no
     * items.
     */
    public void removeAllTrackItem() {
        SubContentLayout subContentLayout = getSubContentLayout();
        subContentLayout.removeAllTrimmer();
        subContentLayout.resetTrackLayouts();
    }

    /**
     * Empties the tracks, drops the outward listener and unregisters from the manager, so later
     * manager events no longer reach this control.
     */
    @Override
    public void destroy() {
        removeAllTrackItem();

        mItemListener = null;

        if (mTrackManager != null) {
            mTrackManager.setItemListener(null);
            mTrackManager = null;
        }
    }

    /**
     * The path runs timeline layout, its content, its sub layout, then the content layout, and
     * each step uses the previous result directly.
     */
    private @Nullable SubContentLayout getSubContentLayout() {
        return getSubLayout().getContentLayout();
    }

    private @Nullable SubLayout getSubLayout() {
        return getTimelineLayout().getTimelineContent().getSubLayout();
    }

    /**
     * Returns null when the content layout is missing, otherwise whatever that layout holds for
     * the index.
     */
    protected @Nullable SubTrackLayout getTrackLayout(int trackIndex) {
        SubContentLayout subContentLayout = getSubContentLayout();
        if (subContentLayout != null) {
            return subContentLayout.getTrackLayout(trackIndex);
        }

        return null;
    }

    /**
     * The trimmer goes on the track stored in the item itself; a null item is ignored.
     */
    public void addTrackItem(TimelineItem timelineItem) {
        if (timelineItem == null) {
            return;
        }

        getSubContentLayout().addTrimmer(timelineItem, timelineItem.getTrackIndex());
    }

    /**
     * trackIndex is the item's current track and changeIndex the target. Removal uses the old
     * index, and setTrackIndex must come before addTrackItem because that method reads the index
     * from the item. Moving from track 1 to 3 removes it from 1, stores 3, then adds it to 3.
     */
    public void changeTrackItem(TimelineItem timelineItem, int trackIndex, int changeIndex) {
        getSubContentLayout().removeTrimmer(timelineItem, trackIndex);

        timelineItem.setTrackIndex(changeIndex);

        addTrackItem(timelineItem);
    }

    /**
     * Resolves the lane to its item and removes that; a lane without an item yields null, which
     * the overload's null check ignores.
     */
    public void removeTrackItem(int laneIndex) {
        getSubContentLayout();
        removeTrackItem(getTimelineItem(laneIndex));
    }

    /**
     * Removal uses the track recorded on the item, so that index must still match where the
     * trimmer was added.
     */
    public void removeTrackItem(TimelineItem timelineItem) {
        if (timelineItem == null) {
            return;
        }

        getSubContentLayout().removeTrimmer(timelineItem, timelineItem.getTrackIndex());
    }

    public void scrollToVerticalCenter(TrimmerLayout trimmerLayout) {
        scrollToVerticalCenter(trimmerLayout, false);
    }

    /**
     * The no-argument overloads act on the selected trimmer and do nothing when none is selected.
     */
    public void scrollToVerticalCenter() {
        scrollToVerticalCenter(getSelectedTrimmer());
    }

    public void scrollToCenter() {
        scrollToCenter(getSelectedTrimmer());
    }

    /**
     * Lines the trimmer's track up with track 2, whose top margin is the base. offsetY is the
     * track's top margin minus that base, floored at 0: margins 300 and 120 give 180, while 100
     * and 120 give 0. With no layout at index 2 the base is 0. animated picks smooth scrolling
     * over an instant jump.
     */
    public void scrollToVerticalCenter(TrimmerLayout trimmerLayout, boolean animated) {
        if (trimmerLayout != null) {
            TimelineScrollViewManager scrollViewManager = TimelineScrollViewManager.manager();
            SubTrackLayout subTrackLayout = getTrackLayout(trimmerLayout.getTrackIndex());
            FrameLayout.LayoutParams trackLayoutParam = (FrameLayout.LayoutParams) subTrackLayout.getLayoutParams();

            // SubLayout 에서 가만히 있는 track 영역
            SubTrackLayout firstTrackLayout = getTrackLayout(2);
            float firstTrackTopMargin = firstTrackLayout != null ? ((FrameLayout.LayoutParams) firstTrackLayout.getLayoutParams()).topMargin : 0;

            if (scrollViewManager != null && trackLayoutParam != null) {
                float offsetY = trackLayoutParam.topMargin > firstTrackTopMargin ? trackLayoutParam.topMargin - firstTrackTopMargin : 0;

                if (animated) {
                    scrollViewManager.setSmoothScrollOffsetY((int) offsetY);
                } else {
                    scrollViewManager.setOffsetY((int) offsetY);
                }
            }
        }
    }

    /**
     * Centers on the trimmer's middle without animation. offsetX is its x plus half its natural
     * width; offsetY is its track's top margin plus half the track height, both truncated to int.
     * For example, x 400, width 200, margin 120 and height 60 give offsets 500 and 150.
     */
    public void scrollToCenter(TrimmerLayout trimmerLayout) {
        if (trimmerLayout != null) {
            TimelineScrollViewManager scrollViewManager = TimelineScrollViewManager.manager();
            SubTrackLayout subTrackLayout = getTrackLayout(trimmerLayout.getTrackIndex());
            FrameLayout.LayoutParams trackLayoutParam = (FrameLayout.LayoutParams) subTrackLayout.getLayoutParams();

            if (scrollViewManager != null && trackLayoutParam != null) {

                float offsetX = trimmerLayout.getX() + (trimmerLayout.getNaturalWidth() / 2.0f);
                float offsetY = trackLayoutParam.topMargin + (subTrackLayout.getHeight() / 2.0f);

                scrollViewManager.setOffsetX((int) offsetX);
                scrollViewManager.setOffsetY((int) offsetY);

            }
        }
    }

    /**
     * Outward callbacks, one per SubTrackManager event, each receiving this control as the source.
     */
    public interface ItemListener {
        void trackControlItemSelected(TimelineTrackControl trackControl, TimelineItem timelineItem, boolean isFirstSelected);
        void trackControlItemUnselected(TimelineTrackControl trackControl, TimelineItem timelineItem);

        void trackControlItemDragBegan(TimelineTrackControl trackControl, TimelineItem item, Time time);
        void trackControlItemDragCompleted(TimelineTrackControl trackControl, TimelineItem item, Time time);

        void trackControlItemChangeBegan(TimelineTrackControl trackControl, TimelineItem item, Time time);
        void trackControlItemChangeMoved(TimelineTrackControl trackControl, TimelineItem item, Time time);
        void trackControlItemChangeEnded(TimelineTrackControl trackControl, TimelineItem item, Time time);
    }

    /**
     * Single receiver of forwarded events; while it is null, events are dropped. destroy clears
     * it.
     */
    private ItemListener mItemListener;

    public void setItemListener(ItemListener timelineTrackItemListener) {
        mItemListener = timelineTrackItemListener;
    }

    /**
     * Each manager callback below is passed on unchanged except that this control replaces the
     * manager argument; it is skipped when no listener is set.
     */
    @Override
    public void trackTimelineItemSelected(SubTrackManager trackManager, TimelineItem timelineItem, boolean isFirstSelected) {
        if (mItemListener != null) {
            mItemListener.trackControlItemSelected(this, timelineItem, isFirstSelected);
        }
    }

    @Override
    public void trackTimelineItemUnselected(SubTrackManager trackManager, TimelineItem timelineItem) {
        if (mItemListener != null) {
            mItemListener.trackControlItemUnselected(this, timelineItem);
        }
    }

    @Override
    public void trackTimelineItemDragBegan(SubTrackManager trackManager, TimelineItem timelineItem, Time time) {
        if (mItemListener != null) {
            mItemListener.trackControlItemDragBegan(this, timelineItem, time);
        }
    }

    @Override
    public void trackTimelineItemDragCompleted(SubTrackManager trackManager, TimelineItem timelineItem, Time time) {
        if (mItemListener != null) {
            mItemListener.trackControlItemDragCompleted(this, timelineItem, time);
        }
    }

    @Override
    public void trackTimelineItemChangeBegan(SubTrackManager trackManager, TimelineItem timelineItem, Time time) {
        if (mItemListener != null) {
            mItemListener.trackControlItemChangeBegan(this, timelineItem, time);
        }
    }

    @Override
    public void trackTimelineItemChangeMoved(SubTrackManager trackManager, TimelineItem timelineItem, Time time) {
        if (mItemListener != null) {
            mItemListener.trackControlItemChangeMoved(this, timelineItem, time);
        }
    }

    @Override
    public void trackTimelineItemChangeEnded(SubTrackManager trackManager, TimelineItem timelineItem, Time time) {
        if (mItemListener != null) {
            mItemListener.trackControlItemChangeEnded(this, timelineItem, time);
        }
    }
}
