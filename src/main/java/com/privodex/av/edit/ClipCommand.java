/*
 * Clip-level command that adds clip-targeting option keys to Command's key namespace. Both of its
 * overrides delegate straight to the base class, so it otherwise behaves exactly like Command.
 */
package com.privodex.av.edit;

import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.lang.OptionMap;

public class ClipCommand extends Command {

    public static class Key extends Command.Key {
        /**
         * Because this Option extends the base Option class, callers can reach both the common
         * keys and these clip keys through ClipCommand.Key.Option.
         */
        public static class Option extends Command.Key.Option {

            // Common Option.
            public static final String APPLY_ALL_OPTION_KEY         = "apply_all";
            public static final String TARGET_CLIP                  = "target_clip";
            public static final String CLIP_IDENTIFIER              = "clip_identifier";
            public static final String TIME_RANGE                   = "time_range";
            public static final String DURATION                     = "duration";
        }
    }

    /**
     * The overrides only forward to Command, so a clip is still routed to the layer-group handler
     * and a track still fans out to each of its clips.
     */
    @Override
    public void commandTo(Clip clip, OptionMap optionMap) {
        super.commandTo(clip, optionMap);
    }

    @Override
    public void commandTo(MultiTrack multiTrack, OptionMap optionMap) {
        super.commandTo(multiTrack, optionMap);
    }
}
