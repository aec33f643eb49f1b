/*
 * Base edit command that applies itself to a track, a clip or a layer group, with an OptionMap of
 * parameters. A track call fans out to each of its clips, and each clip call is passed on to the
 * layer-group handler, which does nothing here. Subclasses therefore supply the real edit by
 * overriding one of those handlers. The overloads without a map reuse the option map stored by
 * setOption, and a Mode records whether the command targets a track or a clip.
 */
package com.privodex.av.edit;

import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.layer.LayerGroup;
import com.privodex.lang.OptionMap;

public class Command implements Commandable.CommandObject {

    public static class Key {
        public static class Option {

            // Common Option.
            public static final String LAYER_NAME                   = "layer_name";
            public static final String REFRESH_TRACK                = "refresh_track";
            public static final String LAYER_TYPE                   = "layer_type";
            public static final String SUB_TYPE                     = "sub_type";
            public static final String TAG                          = "tag";
            public static final String RECT                         = "rect";
            public static final String VALUES                       = "values";
            public static final String SUB_VALUES                   = "sub_values";
            public static final String TYPE                         = "type";

            // Common Freestyle Option.
            public static final String OPACITY                      = "opacity";
            public static final String HORIZONTAL                   = "horizontal";
            public static final String VERTICAL                     = "vertical";
            public static final String PRESET                       = "preset";
            public static final String ITEMS                        = "items";
        }
    }

    public enum Mode {
        TRACK("track"),
        CLIP("clip");

        private String value;
        private Mode(String value) {
            this.value = value;
        }

        public String asString() {
            return value;
        }

        /**
         * Names are matched against the string values without regard to case; any name that
         * matches neither, including null, falls back to TRACK.
         */
        public static Mode from(String name) {
            for (Mode mode: values()) {
                if(mode.asString().equalsIgnoreCase(name)) {
                    return mode;
                }
            }
            return TRACK;
        }
    }

    protected OptionMap mOption;
    private Command.Mode mMode;

    @Override
    public void commandTo(Clip clip, OptionMap optionMap) {
        // The cast selects the LayerGroup overload, so a clip is handled as a layer group.
        commandTo((LayerGroup) clip, optionMap);
    }

    /**
     * Uses the stored options, which stay null until setOption is called.
     */
    public void commandTo(Clip clip) {
        commandTo(clip, mOption);
    }

    @Override
    public void commandTo(MultiTrack multiTrack, OptionMap optionMap) {
        // Applies the same option map to every clip, in the order getClips returns them.
        for (Clip clip: multiTrack.getClips()) {
            commandTo(clip, optionMap);
        }
    }

    public void commandTo(MultiTrack multiTrack) {
        commandTo(multiTrack, mOption);
    }

    /**
     * Does nothing in the base class, so a plain Command, such as the placeholder entries
     * CommandTask creates, leaves its target unchanged.
     */
    @Override
    public void commandTo(LayerGroup layerGroup, OptionMap optionMap) { }

    public void commandTo(LayerGroup layerGroup) {
        commandTo(layerGroup, mOption);
    }

    /**
     * Returns the runtime subclass's simple name, for example "ClipCommand" for a ClipCommand
     * instance.
     */
    public String getLayerName() {
        return getClass().getSimpleName();
    }

    public Command.Mode getMode() {
        return mMode;
    }

    public OptionMap getOption() {
        return mOption;
    }

    public void setMode(Command.Mode mode) {
        mMode = mode;
    }

    public void setOption(OptionMap option) {
        mOption = option;
    }

    @Override
    public String toString() {
        return "";
    }
}
