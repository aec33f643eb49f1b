/*
 * Puts the timeline's main layout into single selection, with the stored transition-button state
 * and the trimmer handle type from defaultHandleType. On destroy it restores the plain HANDLE
 * type.
 */
package com.privodex.av.edit.commander;

import com.privodex.R;
import com.privodex.av.edit.Commander;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.ui.timeline.layout.MainLayout;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;

public class TrackCommander extends Commander implements SubscriptionLayout.OnSubscriptionEventListener {

    protected SubscriptionLayout mSubscriptionLayout;

    @Override
    public Integer defaultLayoutId() {
        return R.layout.av_clip_commander;
    }

    @Override
    public String defaultTitle() {
        return "Clip";
    }

    public TrimmerEdgeView.HandleType defaultHandleType() {
        return TrimmerEdgeView.HandleType.HANDLE;
    }

    /**
     * Starts false, so the transition button stays off unless setTransitionButtonEnabled turns it
     * on.
     */
    private boolean mTransitionButtonEnabled = false;

    @Override
    public void destroy() {
        // Resets the handle type to HANDLE, whatever defaultHandleType returned, before the base
        // teardown.
        mTimelineLayout.getTimelineContent().getMainLayout().setClipLayoutTrimmerHandleType(TrimmerEdgeView.HandleType.HANDLE);

        super.destroy();
    }

    @Override
    public void initChildBack() {
        super.initChildBack();

        mTimelineLayout.changeMainLayoutSelectedType(MainLayout.SelectedType.SINGLE);
        mTimelineLayout.getTimelineContent().getMainLayout().setTransitionButtonEnabled(mTransitionButtonEnabled);

        mTimelineLayout.getTimelineContent().getMainLayout().setClipLayoutTrimmerHandleType(this.defaultHandleType());
    }

    /**
     * Stores the flag for initChildBack and applies it at once, so mTimelineLayout must already
     * exist when this is called.
     */
    public void setTransitionButtonEnabled(boolean enabled) {
        mTransitionButtonEnabled = enabled;

        mTimelineLayout.getTimelineContent().getMainLayout().setTransitionButtonEnabled(mTransitionButtonEnabled);
    }

}
