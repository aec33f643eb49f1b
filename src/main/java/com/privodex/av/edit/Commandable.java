/*
 * Groups the callback interfaces for applying an edit with an OptionMap to a track, a clip or a
 * layer group. CommandObject accepts all three targets, while CommanderObject accepts only tracks
 * and clips.
 */
package com.privodex.av.edit;

import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.layer.LayerGroup;
import com.privodex.lang.OptionMap;

public class Commandable {

    public interface ToTrack {
        void commandTo(MultiTrack mutiTrack, OptionMap optionMap);
    }

    public interface ToClip {
        void commandTo(Clip clip, OptionMap optionMap);
    }

    public interface ToLayerGroup {
        void commandTo(LayerGroup layerGroup, OptionMap optionMap);
    }

    public interface CommandObject extends ToTrack, ToClip, ToLayerGroup {}

    public interface CommanderObject extends ToTrack, ToClip {}
}
