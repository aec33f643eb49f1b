package com.privodex.ui.timeline.item;

import com.privodex.GlobalContext;
import com.privodex.av.multitrack.addon.Addon;
import com.privodex.ui.music.MusicWaveformLayout;

/**
 * Music addon item that also owns a waveform layout for display.
 */
public class TimelineMusicAddonItem extends TimelineAddonItem {

    public MusicWaveformLayout mMusicWaveformLayout;

    /**
     * Constructor of TimelineMusicAddonItem.
     *
     * @param addon     target addon
     * @param trackTag  track tag
     */
    public TimelineMusicAddonItem(Addon addon, int trackTag) {
        super(addon, trackTag);
        initWaveFormLayout();
    }

    /**
     * Constructor of TimelineMusicAddonItem.
     *
     * @param item  target item
     */
    public TimelineMusicAddonItem(TimelineAddonItem item) {
        // The base copy constructor does not carry the waveform layout, so the copy always gets a
        // freshly created one.
        super(item);
        initWaveFormLayout();
    }

    /**
     * Get MusicWaveFormLayout.
     *
     * @return {@link #mMusicWaveformLayout}
     */
    public MusicWaveformLayout getMusicWaveFormLayout() {
        return mMusicWaveformLayout;
    }

    @Override
    public TimelineItem clone() throws CloneNotSupportedException {

        TimelineMusicAddonItem clone = (TimelineMusicAddonItem) super.clone();

        // super.clone() copies the layout reference, so it is replaced with the layout's clone()
        // to keep the two items from sharing one view.
        clone.mMusicWaveformLayout = getMusicWaveFormLayout().clone();

        return clone;

    }

    /**
     * Create MusicWaveFormLayout if it does not exist yet.
     */
    protected void initWaveFormLayout() {

        if (mMusicWaveformLayout == null) {
            // Built with the application-wide context, not a context from any view.
            mMusicWaveformLayout = new MusicWaveformLayout(GlobalContext.context());
        }

    }
}
