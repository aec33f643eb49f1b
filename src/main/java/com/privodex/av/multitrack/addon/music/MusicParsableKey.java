/*
 * Defines the attribute keys for music addons and the lowercase, hyphenated names each key uses in
 * parsable text. The constants form two groups: basic keys that describe the music item and its
 * files, and data keys that hold playback settings such as volume, mute, looping, fades and
 * ranges. Callers get each textual name through toString().
 */
package com.privodex.av.multitrack.addon.music;

public enum MusicParsableKey {

    // Basic Key
    ID, NAME, PRESET_ITEM, PRIMARY_FILE_NAME, SECONDARY_FILE_NAME, PRIMARY_FILE_PATH, SECONDARY_FILE_PATH, PRIMARY_ASSET_FILE_DESCRIPTOR, SECONDARY_ASSET_FILE_DESCRIPTOR,
    INTRO_WAVE_FILE_NAME, LOOP_WAVE_FILE_NAME, THUMBNAIL_NAME, SUB_PATH,
    INTRO_RANGE, LOOP_RANGE, OFFSET_TIME, TRACK_PASS_SECONDS, EXCEPTION_INTRO,
    NATURAL_INTRO_SECONDS, NATURAL_LOOP_SECONDS, NATURAL_TOTAL_SECONDS,
    PREMIUM, NEW, COPY_RIGHT, CLOUD,

    // Data Key
    VOLUME, MUTE, LOOP, FADE_IN, FADE_OUT, TIME_RANGE, COMPOSITION_RANGE;

    /**
     * Maps each constant to its text name with a chain of identity checks. Most names are the
     * constant in lowercase with hyphens, but several differ: PRIMARY_FILE_NAME gives "file-name",
     * SECONDARY_FILE_NAME gives "file-name-2", THUMBNAIL_NAME gives "thumbnail",
     * TRACK_PASS_SECONDS gives "track-pass-time", and the NATURAL_ keys drop that prefix, so
     * NATURAL_LOOP_SECONDS gives "loop-seconds".
     */
    @Override
    public String toString() {

        if (this == NAME)
            return "name";
        else if (this == ID)
            return "id";
        else if (this == PRESET_ITEM)
            return "preset-item";
        else if (this == PRIMARY_FILE_NAME)
            return "file-name";
        else if (this == SECONDARY_FILE_NAME)
            return "file-name-2";
        else if (this == PRIMARY_FILE_PATH)
            return "primary-file-path";
        else if (this == SECONDARY_FILE_PATH)
            return "secondary-file-path";
        else if (this == PRIMARY_ASSET_FILE_DESCRIPTOR)
            return "primary-asset-file-descriptor";
        else if (this == SECONDARY_ASSET_FILE_DESCRIPTOR)
            return "secondary-asset-file-descriptor";
        else if (this == INTRO_WAVE_FILE_NAME)
            return "intro-file-name";
        else if (this == LOOP_WAVE_FILE_NAME)
            return "loop-file-name";
        else if (this == THUMBNAIL_NAME)
            return "thumbnail";
        else if (this == SUB_PATH)
            return "sub-path";
        else if (this == INTRO_RANGE)
            return "intro-range";
        else if (this == LOOP_RANGE)
            return "loop-range";
        else if (this == NATURAL_INTRO_SECONDS)
            return "intro-seconds";
        else if (this == NATURAL_LOOP_SECONDS)
            return "loop-seconds";
        else if (this == NATURAL_TOTAL_SECONDS)
            return "total-seconds";
        else if (this == OFFSET_TIME)
            return "offset-time";
        else if (this == TRACK_PASS_SECONDS)
            return "track-pass-time";
        else if (this == EXCEPTION_INTRO)
            return "exception-intro";
        else if (this == PREMIUM)
            return "premium";
        else if (this == NEW)
            return "new";
        else if (this == COPY_RIGHT)
            return "copy-right";
        else if (this == CLOUD)
            return "cloud";

        else if (this == VOLUME)
            return "volume";
        else if (this == MUTE)
            return "mute";
        else if (this == LOOP)
            return "loop";
        else if (this == FADE_IN)
            return "fade-in";
        else if (this == FADE_OUT)
            return "fade-out";
        else if (this == TIME_RANGE)
            return "time-range";
        else if (this == COMPOSITION_RANGE)
            return "composition-range";

        // Each current constant returns earlier, so this is reached only by a constant added
        // without its own branch, which would then map to an empty name.
        return "";
    }
}
