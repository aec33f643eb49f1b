package com.privodex;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host device's media player: Robolectric decodes no media and refuses a source it has no
 * media info for, so a source not set up by a test plays as a clip of 1 s, the length of the app's
 * bundled clips (robolectric.properties registers this shadow for every test).
 */
@Implements(MediaPlayer.class)
public class HostMediaPlayerShadow extends ShadowMediaPlayer {

    @Override
    public void doSetDataSource(DataSource dataSource) {
        if (getMediaInfo(dataSource) == null) {
            addMediaInfo(dataSource, new MediaInfo(1000, 0));
        }
        super.doSetDataSource(dataSource);
    }
}
