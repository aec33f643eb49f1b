/*
 * Receives SubTrackManager item events for a timeline wrapper layout. The drag and change
 * callbacks are empty, and selection and unselection only write an info log, so none of these
 * events changes layout or state here. The constructors only delegate to TimelineWrapLayout.
 */
package com.privodex.av.edit.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privodex.lang.Log;
import com.privodex.lang.time.Time;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.layout.ClipLayout;
import com.privodex.ui.timeline.model.SubTrackManager;

public class TimelineFocusControl extends TimelineWrapLayout implements SubTrackManager.ItemListener {

    protected ClipLayout mFocusClipLayout;

    public TimelineFocusControl(@NonNull Context context) {
        super(context);
    }

    public TimelineFocusControl(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TimelineFocusControl(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // MARK: - TRACK MANAGER ITEM LISTENER

    @Override
    public void trackTimelineItemDragBegan(SubTrackManager subTrackManager, TimelineItem item, Time time) {

    }

    @Override
    public void trackTimelineItemDragCompleted(SubTrackManager subTrackManager, TimelineItem item, Time time) {

    }

    @Override
    public void trackTimelineItemChangeBegan(SubTrackManager subTrackManager, TimelineItem item, Time time) {

    }

    @Override
    public void trackTimelineItemChangeMoved(SubTrackManager subTrackManager, TimelineItem item, Time time) {

    }

    @Override
    public void trackTimelineItemChangeEnded(SubTrackManager subTrackManager, TimelineItem item, Time time) {

    }

    /**
     * Logs the selection and ignores isInstant and the item.
     */
    @Override
    public void trackTimelineItemSelected(SubTrackManager subTrackManager, TimelineItem item, boolean isInstant) {
        Log.logInfo("TRACK TIMELINE ITEM SELECTED");
    }

    /**
     * Logs the unselection only; no focus state is cleared.
     */
    @Override
    public void trackTimelineItemUnselected(SubTrackManager subTrackManager, TimelineItem item) {
        Log.logInfo("TRACK TIMELINE ITEM UNSELECTED");
    }

}
