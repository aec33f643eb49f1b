/*
 * Carries the loop, fade, mute and volume settings of an audio addon, writes them with its time
 * values as tagged text, and reads them back in initParsable. Each setting is accepted either as a
 * nested map holding a "value" string, the form the written tags take, or as a boxed value placed
 * directly in the map. Start and duration together replace any time range read earlier.
 */
package com.privodex.av.multitrack.addon;

import com.privodex.av.multitrack.addon.music.MusicParsableKey;
import com.privodex.av.multitrack.data.Data;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

public class AudioAddon extends Addon {

    protected boolean mLoop; // 루프
    protected boolean mFadeIn; // 페이드인
    protected boolean mFadeOut; // 페이드아웃
    protected boolean mMuted; // 음소거

    /**
     * Stays 0.0 until set or parsed.
     */
    protected float mVolume ; // 볼륨 (오디오 Addon)

    public static final String KEY = "audio";

    public AudioAddon() {
        super();
    }

    public AudioAddon(OptionMap data) {
        super(data);
    }

    // MARK: - Append
    @Override
    public void appendBasicTo(Data data) {
        // The parent's output comes first, then basic flags, time and volume sections separated by
        // blank lines.
        super.appendBasicTo(data);

        data.appendTabString("<!-- BASIC -->");

        data.appendTabString("<loop value='" + mLoop + "' />");
        data.appendTabString("<fade-in value='" + mFadeIn + "' />");
        data.appendTabString("<fade-out value='" + mFadeOut + "' />");
        data.appendTabString("<mute value='" + mMuted + "' />");

        data.appendString("\n");
        data.appendTabString("<!-- TIME -->");

        data.appendTabString("<start time='" + getStart().toXmlString() + "' />");
        data.appendTabString("<duration time='" + getDuration().toXmlString() + "' />");
        data.appendTabString("<offset time='" + getOffset().toXmlString() + "' />");

        data.appendString("\n");
        data.appendTabString("<!-- VOLUME -->");

        data.appendTabString("<volume value='" + mVolume + "' />");
    }

    /**
     * These helpers look up a MusicParsableKey by its toString form.
     */
    protected boolean containsKey(OptionMap optionMap, MusicParsableKey musicParsableKey) {
        return optionMap.containsKey(musicParsableKey.toString());
    }

    protected Object getObject(OptionMap optionMap, MusicParsableKey musicParsableKey) {
        return optionMap.get(musicParsableKey.toString());
    }

    protected void putObject(OptionMap optionMap, Object object, MusicParsableKey musicParsableKey) {
        optionMap.put(musicParsableKey.toString(), object);
    }

    // MARK: - Getter
    public float getVolume() {
        return mVolume;
    }

    /**
     * Settings missing from the map keep their current values.
     */
    @Override
    public void initParsable(ParsableMap optionMap) {
        super.initParsable(optionMap);

        if (containsKey(optionMap, MusicParsableKey.FADE_IN)) {
            Object object = getObject(optionMap, MusicParsableKey.FADE_IN);
            if (object instanceof OptionMap) {
                OptionMap map = (OptionMap)object;
                mFadeIn = Boolean.parseBoolean((String)map.get("value"));
            } else {
                // The direct form must be a Boolean; any other type fails on the cast.
                mFadeIn = (boolean)getObject(optionMap, MusicParsableKey.FADE_IN);
            }
        }

        if (containsKey(optionMap, MusicParsableKey.FADE_OUT)) {
            Object object = getObject(optionMap, MusicParsableKey.FADE_OUT);
            if (object instanceof OptionMap) {
                OptionMap map = (OptionMap)object;
                mFadeOut = Boolean.parseBoolean((String)map.get("value"));
            } else {
                mFadeOut = (boolean)getObject(optionMap, MusicParsableKey.FADE_OUT);
            }
        }

        if (containsKey(optionMap, MusicParsableKey.LOOP)) {
            Object object = getObject(optionMap, MusicParsableKey.LOOP);
            if (object instanceof OptionMap) {
                OptionMap map = (OptionMap)object;
                mLoop = Boolean.parseBoolean((String)map.get("value"));
            } else {
                mLoop = (boolean)getObject(optionMap, MusicParsableKey.LOOP);
            }
        }

        if (containsKey(optionMap, MusicParsableKey.MUTE)) {
            // Mute is read only in the nested form; a direct Boolean here fails on the cast to
            // OptionMap.
            OptionMap map = (OptionMap)getObject(optionMap, MusicParsableKey.MUTE);
            mMuted = Boolean.parseBoolean((String)map.get("value"));
        }

        // Passes the key itself rather than its string form, unlike the checks above.
        if (optionMap.containsKey(MusicParsableKey.TIME_RANGE)) {
            mTimeRange = (TimeRange)getObject(optionMap, MusicParsableKey.TIME_RANGE);
        }

        if (containsKey(optionMap, MusicParsableKey.VOLUME)) {
            Object object = getObject(optionMap, MusicParsableKey.VOLUME);
            if (object instanceof OptionMap) {
                OptionMap map = (OptionMap)object;
                mVolume = Float.parseFloat((String)map.get("value"));
            } else {
                // The direct form must be a Float, so a Double fails on the cast.
                mVolume = (float)getObject(optionMap, MusicParsableKey.VOLUME);
            }
        }

        // Start and duration come as nested maps with a "time" string.
        Time start = null;
        if (optionMap.containsKey("start")) {
            OptionMap startMap = (OptionMap) optionMap.get("start");
            start = new Time((String)startMap.get("time"));
        }

        Time duration = null;
        if (optionMap.containsKey("duration")) {
            OptionMap durationMap = (OptionMap) optionMap.get("duration");
            duration = new Time((String)durationMap.get("time"));
        }

        if (optionMap.containsKey("offset")) {
            OptionMap offsetMap = (OptionMap) optionMap.get("offset");
            mOffset = new Time((String)offsetMap.get("time"));
        }

        // Both values are needed; one without the other leaves the earlier time range as it was.
        if (start != null && duration != null) {
            mTimeRange = new TimeRange(start, duration);
        }
    }

    public boolean isFadeIn() {
        return mFadeIn;
    }

    public boolean isFadeOut() {
        return mFadeOut;
    }

    // MARK: - Is
    public boolean isLoop() {
        return mLoop;
    }

    public boolean isMuted() {
        return mMuted;
    }

    // MARK: - Setter

    public void setFadeIn(boolean fadeIn) {
        mFadeIn = fadeIn;
    }

    public void setFadeOut(boolean fadeOut) {
        mFadeOut = fadeOut;
    }

    // 루프
    public void setLoop(boolean loop) {
        mLoop = loop;
    }

    // 볼륨 (오디오 Addon)
    public void setVolume(float volume) {
        mVolume = volume;
    }
}
