/*
 * Holds one music track in a multitrack edit: its intro and loop audio files, its intro, loop and
 * composition time ranges, its natural lengths, its flags and its waveform data. initParsable
 * fills these fields from a parsed key map and can pull lengths and extra keys from the global
 * music preset. appendExtraTo writes back elements whose tags match the keys initParsable reads.
 * getAudioOptions flattens the state into a key map for playback and opens asset descriptors from
 * the cloud cache or from raw resources, chosen by the cloud flag. cache and cacheAddon keep
 * snapshots of the composition range and of the whole addon, apart from later edits.
 */
package com.privodex.av.multitrack.addon.music;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.privodex.GlobalContext;
import com.privodex.GlobalResource;
import com.privodex.av.asset.Asset;
import com.privodex.av.multitrack.addon.AudioAddon;
import com.privodex.av.multitrack.data.Data;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.preset.music.data.MusicPresetData;
import com.privodex.preset.music.preset.MusicPresetGroup;
import com.privodex.preset.music.preset.MusicPresetItem;
import com.privodex.preset.music.wave.MusicWaveItem;
import com.privodex.preset.parser.PresetJsonParser;
import com.privodex.support.web.WebCacheString;
import com.privodex.support.web.WebFeature;
import com.privodex.util.AssetUtil;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

public class MusicAddon extends AudioAddon implements Cloneable {

    public static final String KEY = "music";

    /**
     * Preset entry matched by name in initParsable, or given directly under the preset-item key;
     * it supplies the natural lengths and the process info.
     */
    protected MusicPresetItem mPresetItem;

    protected String mName;

    /**
     * File names with their extension, as read from an asset element's "data" attribute.
     */
    protected String mPrimaryFileName;
    protected String mSecondaryFileName;

    /**
     * Local paths; when these are not set by a key, they default to the file name cut at its first
     * dot, and they serve as raw resource names for non-cloud tracks.
     */
    protected String mPrimaryFilePath;
    protected String mSecondaryFilePath;

    // 클라우드 음원일 때 사용하는 캐쉬 경로.
    protected String mCachePrimaryFilePath;
    protected String mCacheSecondaryFilePath;

    /**
     * Turned into the cloud cache URL whose directory setCacheKey puts in front of the file names.
     */
    protected String mSubPath;

    /**
     * Intro and loop segments of the source audio; initValues resets both to zero.
     */
    protected TimeRange mIntroRange;
    protected TimeRange mLoopRange;

    /**
     * Part of the music in use, returned by getMusicTimeRange; mCachedCompositionRange is the
     * separate range built by cache().
     */
    protected TimeRange mCompositionRange;
    protected TimeRange mCachedCompositionRange;

    // 트랙의 position time에서 제외될 시간
    protected double mTrackPassSeconds;

    /**
     * Natural lengths in seconds, from the preset item or from explicit keys; an intro of exactly
     * 0 makes getAudioOptions play the loop file as the primary.
     */
    protected double mNaturalIntroSeconds;
    protected double mNaturalLoopSeconds;
    protected double mNaturalTotalSeconds;

    protected boolean mPremium;
    protected boolean mCopyright;

    protected boolean mCloud;

    /**
     * Names of wave JSON files under data/music/wave; each item holds what getWaveItem parsed, or
     * null when the name is absent or loading failed.
     */
    protected String mIntroWaveFileName;
    protected String mLoopWaveFileName;

    protected MusicWaveItem mIntroWaveItem;
    protected MusicWaveItem mLoopWaveItem;

    protected String mThumbnailName;

    /**
     * Whole-addon snapshot taken by cacheAddon; its own mCachedAddon is cleared so snapshots never
     * nest.
     */
    protected MusicAddon mCachedAddon;

    public MusicAddon() {
    }

    /**
     * Copies the music fields and clones the three time ranges so the copy can change them without
     * touching the source; the preset item and wave items are shared. The source ranges must be
     * non-null, as they are after initValues.
     */
    public MusicAddon(MusicAddon musicAddon) {
        super();

        mName = musicAddon.mName;
        mPresetItem = musicAddon.mPresetItem;

        mPrimaryFileName = musicAddon.mPrimaryFileName;
        mSecondaryFileName = musicAddon.mSecondaryFileName;

        mPrimaryFilePath = musicAddon.mPrimaryFilePath;
        mSecondaryFilePath = musicAddon.mSecondaryFilePath;

        mCachePrimaryFilePath = musicAddon.mCachePrimaryFilePath;
        mCacheSecondaryFilePath = musicAddon.mCacheSecondaryFilePath;

        mSubPath = musicAddon.mSubPath;

        mIntroRange = musicAddon.mIntroRange.clone();
        mLoopRange = musicAddon.mLoopRange.clone();
        mCompositionRange = musicAddon.mCompositionRange.clone();

        mNaturalIntroSeconds = musicAddon.mNaturalIntroSeconds;
        mNaturalLoopSeconds = musicAddon.mNaturalLoopSeconds;
        mNaturalTotalSeconds = musicAddon.mNaturalTotalSeconds;

        mPremium = musicAddon.mPremium;
        mCopyright = musicAddon.mCopyright;
        mCloud = musicAddon.mCloud;

        mIntroWaveFileName = musicAddon.mIntroWaveFileName;
        mLoopWaveFileName = musicAddon.mLoopWaveFileName;

        mIntroWaveItem = musicAddon.mIntroWaveItem;
        mLoopWaveItem = musicAddon.mLoopWaveItem;

        mThumbnailName = musicAddon.mThumbnailName;
    }

    public MusicAddon(OptionMap optionMap) {
        super(optionMap);
    }

    public MusicPresetItem getPresetItem() {
        return mPresetItem;
    }

    public void setPresetItem(MusicPresetItem presetItem) {
        mPresetItem = presetItem;
    }

    // region Override: AudioAddon

    @Override
    protected void putObject(OptionMap optionMap, Object object, MusicParsableKey key) {
        optionMap.put(key.toString(), object);
    }

    protected Object getObject(HashMap<String, Object> hashMap, MusicParsableKey key) {
        return hashMap.get(key.toString());
    }

    protected boolean containsKey(HashMap<String, Object> hashMap, MusicParsableKey key) {
        return hashMap.containsKey(key.toString());
    }

    /**
     * Collects the fields that describe the track under their parsable keys, most of which
     * initParsable reads back; the volume, fade and loop values come from AudioAddon. File paths,
     * the composition range and the sub path are not included.
     */
    public HashMap<String, Object> getParsableMap() {
        OptionMap optionMap = new OptionMap();

        putObject(optionMap, mName, MusicParsableKey.NAME);

        putObject(optionMap, mPrimaryFileName, MusicParsableKey.PRIMARY_FILE_NAME);
        putObject(optionMap, mSecondaryFileName, MusicParsableKey.SECONDARY_FILE_NAME);

        putObject(optionMap, mIntroRange, MusicParsableKey.INTRO_RANGE);
        putObject(optionMap, mLoopRange, MusicParsableKey.LOOP_RANGE);

        putObject(optionMap, mNaturalIntroSeconds, MusicParsableKey.NATURAL_INTRO_SECONDS);
        putObject(optionMap, mNaturalLoopSeconds, MusicParsableKey.NATURAL_LOOP_SECONDS);
        putObject(optionMap, mNaturalTotalSeconds, MusicParsableKey.NATURAL_TOTAL_SECONDS);

        putObject(optionMap, mPremium, MusicParsableKey.PREMIUM);
        putObject(optionMap, mCopyright, MusicParsableKey.COPY_RIGHT);
        putObject(optionMap, mCloud, MusicParsableKey.CLOUD);

        putObject(optionMap, mIntroWaveFileName, MusicParsableKey.INTRO_WAVE_FILE_NAME);
        putObject(optionMap, mLoopWaveFileName, MusicParsableKey.LOOP_WAVE_FILE_NAME);

        putObject(optionMap, mThumbnailName, MusicParsableKey.THUMBNAIL_NAME);


        putObject(optionMap, mVolume, MusicParsableKey.VOLUME);
        putObject(optionMap, mFadeIn, MusicParsableKey.FADE_IN);
        putObject(optionMap, mFadeOut, MusicParsableKey.FADE_OUT);
        putObject(optionMap, mLoop, MusicParsableKey.LOOP);

        return optionMap;
    }

    /**
     * Builds the playback map: identity, timeline range, composition range, offset and track pass
     * seconds, then the mix settings, then the file set chosen by whether the track has an intro.
     */
    public HashMap<String, Object> getAudioOptions() {
        HashMap<String, Object> audioOptions = new HashMap<String, Object>();

        setAudioOptions(audioOptions, MusicParsableKey.ID, mIdentifier);
        setAudioOptions(audioOptions, MusicParsableKey.TIME_RANGE, mTimeRange);
        setAudioOptions(audioOptions, MusicParsableKey.COMPOSITION_RANGE, mCompositionRange);
        setAudioOptions(audioOptions, MusicParsableKey.OFFSET_TIME, mOffset);
        setAudioOptions(audioOptions, MusicParsableKey.TRACK_PASS_SECONDS, mTrackPassSeconds);

        setAudioOptions(audioOptions, MusicParsableKey.VOLUME, mVolume);
        setAudioOptions(audioOptions, MusicParsableKey.FADE_IN, mFadeIn);
        setAudioOptions(audioOptions, MusicParsableKey.FADE_OUT, mFadeOut);
        setAudioOptions(audioOptions, MusicParsableKey.LOOP, mLoop);

        // True when, while looping, the composition range covers the intro offset through intro
        // plus loop duration; see isExceptionIntro.
        setAudioOptions(audioOptions, MusicParsableKey.EXCEPTION_INTRO, isExceptionIntro());

        // intro-seconds가 없는 음원 처리.
        if( mNaturalIntroSeconds == 0 ) {
            // intro time range를 loop time range로 덮어 씌인다.
            setAudioOptions(audioOptions, MusicParsableKey.INTRO_RANGE, mLoopRange);
            // Only the loop file plays here: the secondary name, path and descriptor go under the
            // primary keys, and no loop or secondary keys are set.
            setAudioOptions(audioOptions, MusicParsableKey.NATURAL_INTRO_SECONDS, mNaturalLoopSeconds);
            setAudioOptions(audioOptions, MusicParsableKey.PRIMARY_FILE_NAME, mSecondaryFileName);
            setAudioOptions(audioOptions, MusicParsableKey.PRIMARY_FILE_PATH, mSecondaryFilePath);
            setAudioOptions(audioOptions, MusicParsableKey.PRIMARY_ASSET_FILE_DESCRIPTOR, getAssetFileDescriptor(GlobalContext.context(), getSecondaryFilePath()));
        }
        else {
            // Normal case: both files are sent, each with a descriptor opened now; a descriptor is
            // null when its path is null or opening fails.
            setAudioOptions(audioOptions, MusicParsableKey.INTRO_RANGE, mIntroRange);
            setAudioOptions(audioOptions, MusicParsableKey.NATURAL_INTRO_SECONDS, mNaturalIntroSeconds);
            setAudioOptions(audioOptions, MusicParsableKey.LOOP_RANGE, mLoopRange);
            setAudioOptions(audioOptions, MusicParsableKey.NATURAL_LOOP_SECONDS, mNaturalLoopSeconds);

            setAudioOptions(audioOptions, MusicParsableKey.PRIMARY_FILE_NAME, mPrimaryFileName);
            setAudioOptions(audioOptions, MusicParsableKey.PRIMARY_FILE_PATH, mPrimaryFilePath);
            setAudioOptions(audioOptions, MusicParsableKey.PRIMARY_ASSET_FILE_DESCRIPTOR, getAssetFileDescriptor(GlobalContext.context(), getPrimaryFilePath()));
            setAudioOptions(audioOptions, MusicParsableKey.SECONDARY_FILE_NAME, mSecondaryFileName);
            setAudioOptions(audioOptions, MusicParsableKey.SECONDARY_FILE_PATH, mSecondaryFilePath);
            setAudioOptions(audioOptions, MusicParsableKey.SECONDARY_ASSET_FILE_DESCRIPTOR, getAssetFileDescriptor(GlobalContext.context(), getSecondaryFilePath()));
        }
        return audioOptions;
    }

    public void setAudioOptions(HashMap<String, Object> audioOptions, MusicParsableKey key, Object object) {
        audioOptions.put(key.toString(), object);
    }

    @Override
    public void setVolume(float volume) {
        mVolume = volume;
    }

    // endregion Override: AudioAddon

    @Override
    public void initParsable(ParsableMap parsableMap) {

        // Defaults come first; each later step overwrites a field only when its key is present, so
        // missing keys leave these values.
        initValues();

        // Keys nested under "extra" are lifted to the top level before AudioAddon parses, so both
        // it and the checks below see them; a top-level key of the same name is replaced.
        if( parsableMap.containsKey("extra") )
            parsableMap.putAll((OptionMap) parsableMap.get("extra"));

        // AudioAddon reads its own keys here; mTimeRange is filled below only if this leaves it
        // null.
        super.initParsable(parsableMap);

        // 프리셋 이름은 String 과 Object 두가지 형태로 처리 될 수 있어 무조건 String일 거라 예측하지 않음.
        if( containsKey(parsableMap, MusicParsableKey.NAME) ) {

            // The object form nests the text two levels deep under the same key: name, then name,
            // then name.
            Object nameOrObject = getObject(parsableMap, MusicParsableKey.NAME);

            if( nameOrObject instanceof String )
                mName = (String) nameOrObject;
            else if( nameOrObject instanceof OptionMap ) {

                OptionMap nameMap = (OptionMap) nameOrObject;
                OptionMap textMap = (OptionMap) getObject(nameMap, MusicParsableKey.NAME);

                mName = (String) getObject(textMap, MusicParsableKey.NAME);
            }
        }

        // 프리셋 아이템에서 음원 길이와 처리 정보를 가져와 초기화 한다.
        if( parsableMap.containsKey("audio") ) {

            // Needs mName resolved above, because the preset item is found by name; when the group
            // or the item is missing, nothing here changes.
            MusicPresetGroup globalGroup = MusicPresetData.data().getGlobalGroup();

            if( globalGroup != null ) {

                mPresetItem = globalGroup.getItem(mName);

                if( mPresetItem != null ) {

                    mNaturalIntroSeconds = mPresetItem.getIntroSeconds();
                    mNaturalLoopSeconds = mPresetItem.getLoopSeconds();
                    mNaturalTotalSeconds = mPresetItem.getTotalSeconds();

                    // The process info is merged into the map, so the keyed checks further down
                    // pick up its values, and it replaces any entry of the same name.
                    parsableMap.putAll(mPresetItem.getProcessInfo());
                }
            }
        }

        if( parsableMap.containsKey("primary-asset") ) {

            OptionMap assetMap = (OptionMap) parsableMap.get("primary-asset");

            // The path defaults to the name up to its first dot, e.g. "song.m4a" gives "song",
            // which fits raw resource lookup by name; an explicit path key wins and is read
            // further down.
            mPrimaryFileName = (String) assetMap.get("data");
            if( !containsKey(parsableMap, MusicParsableKey.PRIMARY_FILE_PATH) ) {

                String[] splits = mPrimaryFileName.split("\\.");
                mPrimaryFilePath = splits[0];
            }
        }

        if( parsableMap.containsKey("secondary-asset") ) {

            OptionMap assetMap = (OptionMap) parsableMap.get("secondary-asset");

            // Same rule for the loop file: "loop.m4a" gives the path "loop" unless a secondary
            // path key is present.
            mSecondaryFileName = (String) assetMap.get("data");
            if( !containsKey(parsableMap, MusicParsableKey.SECONDARY_FILE_PATH) ) {

                String[] splits = mSecondaryFileName.split("\\.");
                mSecondaryFilePath = splits[0];
            }
        }

        // These explicit keys run after the preset and asset steps, so they override anything
        // those steps set.
        if( containsKey(parsableMap, MusicParsableKey.PRESET_ITEM) )
            mPresetItem = (MusicPresetItem) getObject(parsableMap, MusicParsableKey.PRESET_ITEM);

        if( containsKey(parsableMap, MusicParsableKey.PRIMARY_FILE_PATH) )
            mPrimaryFilePath = (String) getObject(parsableMap, MusicParsableKey.PRIMARY_FILE_PATH);

        if( containsKey(parsableMap, MusicParsableKey.SECONDARY_FILE_PATH) )
            mSecondaryFilePath = (String) getObject(parsableMap, MusicParsableKey.SECONDARY_FILE_PATH);

        if( containsKey(parsableMap, MusicParsableKey.PRIMARY_FILE_NAME) )
            mPrimaryFileName = (String) getObject(parsableMap, MusicParsableKey.PRIMARY_FILE_NAME);

        if( containsKey(parsableMap, MusicParsableKey.SECONDARY_FILE_NAME) )
            mSecondaryFileName = (String) getObject(parsableMap, MusicParsableKey.SECONDARY_FILE_NAME);

        if( containsKey(parsableMap, MusicParsableKey.SUB_PATH) )
            mSubPath = (String) getObject(parsableMap, MusicParsableKey.SUB_PATH);

        if( containsKey(parsableMap, MusicParsableKey.INTRO_WAVE_FILE_NAME) ) {

            // The wave name arrives either as a map with a "data" attribute, the form
            // appendExtraTo writes, or as a plain string, the form getParsableMap stores.
            Object waveFileOrContainer = getObject(parsableMap, MusicParsableKey.INTRO_WAVE_FILE_NAME);

            if( waveFileOrContainer instanceof OptionMap ) {

                OptionMap waveInfoMap = (OptionMap) waveFileOrContainer;
                mIntroWaveFileName = (String) waveInfoMap.get("data");
            }
            else {

                mIntroWaveFileName = (String) getObject(parsableMap, MusicParsableKey.INTRO_WAVE_FILE_NAME);
            }

            // A null name or a failed load leaves the item null.
            mIntroWaveItem = getWaveItem(mIntroWaveFileName);
        }

        if( containsKey(parsableMap, MusicParsableKey.LOOP_WAVE_FILE_NAME) ) {

            Object waveFileOrContainer = getObject(parsableMap, MusicParsableKey.LOOP_WAVE_FILE_NAME);

            if( waveFileOrContainer instanceof OptionMap ) {

                OptionMap waveInfoMap = (OptionMap) waveFileOrContainer;
                mLoopWaveFileName = (String) waveInfoMap.get("data");
            }
            else {

                mLoopWaveFileName = (String) getObject(parsableMap, MusicParsableKey.LOOP_WAVE_FILE_NAME);
            }

            // The loop wave follows the same two forms and the same null rule.
            mLoopWaveItem = getWaveItem(mLoopWaveFileName);
        }

        if( containsKey(parsableMap, MusicParsableKey.THUMBNAIL_NAME) )
            mThumbnailName = (String) getObject(parsableMap, MusicParsableKey.THUMBNAIL_NAME);

        if( containsKey(parsableMap, MusicParsableKey.INTRO_RANGE) ) {

            // The range arrives either as a map whose "value" text TimeRange parses, the form
            // appendExtraTo writes, or as a TimeRange object, which is stored as it is.
            Object introRangeOrObject = getObject(parsableMap, MusicParsableKey.INTRO_RANGE);

            if( introRangeOrObject instanceof OptionMap ) {

                OptionMap introRangeMap = (OptionMap) introRangeOrObject;
                String rangeText = (String) introRangeMap.get("value");

                mIntroRange = new TimeRange(rangeText);
            }
            else {

                mIntroRange = (TimeRange) getObject(parsableMap, MusicParsableKey.INTRO_RANGE);
            }
        }

        if( containsKey(parsableMap, MusicParsableKey.LOOP_RANGE) ) {

            Object loopRangeOrObject = getObject(parsableMap, MusicParsableKey.LOOP_RANGE);

            if( loopRangeOrObject instanceof OptionMap ) {

                OptionMap introRangeMap = (OptionMap) loopRangeOrObject;
                String rangeText = (String) introRangeMap.get("value");

                mLoopRange = new TimeRange(rangeText);
            }
            else {

                mLoopRange = (TimeRange) getObject(parsableMap, MusicParsableKey.LOOP_RANGE);
            }
        }

        // Each value must be a boxed Double; casting an Object to double unboxes through Double
        // and throws ClassCastException for any other number type.
        if( containsKey(parsableMap, MusicParsableKey.NATURAL_INTRO_SECONDS) )
            mNaturalIntroSeconds = (double) getObject(parsableMap, MusicParsableKey.NATURAL_INTRO_SECONDS);

        if( containsKey(parsableMap, MusicParsableKey.NATURAL_LOOP_SECONDS) )
            mNaturalLoopSeconds = (double) getObject(parsableMap, MusicParsableKey.NATURAL_LOOP_SECONDS);

        if( containsKey(parsableMap, MusicParsableKey.NATURAL_TOTAL_SECONDS) )
            mNaturalTotalSeconds = (double) getObject(parsableMap, MusicParsableKey.NATURAL_TOTAL_SECONDS);

        // Likewise, each flag must be a boxed Boolean.
        if( containsKey(parsableMap, MusicParsableKey.PREMIUM) )
            mPremium = (boolean) getObject(parsableMap, MusicParsableKey.PREMIUM);

        if( containsKey(parsableMap, MusicParsableKey.COPY_RIGHT) )
            mCopyright = (boolean) getObject(parsableMap, MusicParsableKey.COPY_RIGHT);

        if( containsKey(parsableMap, MusicParsableKey.CLOUD) )
            mCloud = (boolean) getObject(parsableMap, MusicParsableKey.CLOUD);

        if( containsKey(parsableMap, MusicParsableKey.COMPOSITION_RANGE) ) {

            Object compositionRangeOrObject = getObject(parsableMap, MusicParsableKey.COMPOSITION_RANGE);

            if( compositionRangeOrObject instanceof OptionMap ) {

                OptionMap compositionRangeMap = (OptionMap) compositionRangeOrObject;
                String rangeText = (String) compositionRangeMap.get("value");

                mCompositionRange = new TimeRange(rangeText);
            }
            else {

                // Unlike the intro and loop ranges, a TimeRange object here goes through the
                // TimeRange constructor rather than being stored directly.
                mCompositionRange = new TimeRange((TimeRange) getObject(parsableMap, MusicParsableKey.COMPOSITION_RANGE));
            }
        }

        // The default timeline range is zero to the natural total length, e.g. 0 to 95 s for a
        // 95-second track, or 0 to 0 when no length was found.
        if( mTimeRange == null )
            mTimeRange = new TimeRange(Time.zero(), new Time(mNaturalTotalSeconds));

        // Comes after the file names are settled, because setCacheKey joins the cache directory
        // with them; on a malformed URL the cache paths keep their earlier values.
        if( isCloud() ) {

            try {

                setCacheKey(WebCacheString.directoryPath(WebFeature.cacheKeyFromURL(WebFeature.cacheURL(getSubPath()))));

            } catch (MalformedURLException e) {

                e.printStackTrace();
            }
        }

        debugLog();
    }

    /**
     * Sets zero ranges, no track pass offset, volume 0.6, fade-in off, fade-out and looping on,
     * and no snapshot; file names, paths, natural lengths and flags are left as they are.
     */
    public void initValues() {

        mIntroRange = TimeRange.zero();
        mLoopRange = TimeRange.zero();
        mCompositionRange = TimeRange.zero();

        mTrackPassSeconds = 0.0;

        mVolume = 0.6f;

        mFadeIn = false;
        mFadeOut = true;

        mLoop = true;

        mCachedAddon = null;
    }

    @Override
    public void cache() {

        // Besides AudioAddon's snapshot, keeps a separate TimeRange built from the composition
        // range, so setMusicTimeRange does not change the snapshot.
        super.cache();

        mCachedCompositionRange = new TimeRange(mCompositionRange);
    }

    public void cacheAddon() {

        try {

            // Clones first, then clears the clone's own snapshot; if cloning throws, mCachedAddon
            // keeps its previous value.
            mCachedAddon = this.clone();
            mCachedAddon.mCachedAddon = null;

        } catch (CloneNotSupportedException e) {

            e.printStackTrace();
        }
    }

    @Override
    public MusicAddon clone() throws CloneNotSupportedException {

        // Starts from super.clone, then sets the fields one by one with fresh copies of the three
        // ranges; the preset and wave items are shared. An exception in this block is printed, and
        // the clone is returned as it stands.
        MusicAddon addon = (MusicAddon) super.clone();

        try {

            addon.mName = mName;

            addon.mPrimaryFileName = mPrimaryFileName;
            addon.mSecondaryFileName = mSecondaryFileName;

            addon.mPrimaryFilePath = mPrimaryFilePath;
            addon.mSecondaryFilePath = mSecondaryFilePath;

            addon.mIntroRange = mIntroRange.clone();
            addon.mLoopRange = mLoopRange.clone();
            addon.mCompositionRange = mCompositionRange.clone();

            addon.mNaturalIntroSeconds = mNaturalIntroSeconds;
            addon.mNaturalLoopSeconds = mNaturalLoopSeconds;
            addon.mNaturalTotalSeconds = mNaturalTotalSeconds;

            addon.mPremium = mPremium;
            addon.mCopyright = mCopyright;
            addon.mCloud = mCloud;

            addon.mIntroWaveFileName = mIntroWaveFileName;
            addon.mLoopWaveFileName = mLoopWaveFileName;

            addon.mIntroWaveItem = mIntroWaveItem;
            addon.mLoopWaveItem = mLoopWaveItem;

            addon.mThumbnailName = mThumbnailName;

        } catch (Exception exception) {

            exception.printStackTrace();
        }

        return addon;
    }

    @Override
    public boolean appendExtraEnabled() {

        return true;
    }

    @Override
    public void appendExtraTo(Data extraDescription) {

        // The name goes in CDATA so its characters are kept as written; the audio tag matches the
        // "audio" key that starts the preset lookup on reparse, and the ranges go out as value
        // text that TimeRange parses.
        extraDescription.appendTabFormat("<name><![CDATA[%s]]></name>", mName);

        extraDescription.appendTabString("<audio type='music' thumbnail='" + mThumbnailName + "' />");

        extraDescription.appendTabString("<intro-range value='" + mIntroRange.toParsableString() + "' />");
        extraDescription.appendTabString("<loop-range value='" + mLoopRange.toParsableString() + "' />");
        extraDescription.appendTabString("<composition-range value='" + mCompositionRange.toParsableString() + "' />");

        extraDescription.appendString("\n");

        // Asset elements are written only when the local path is set, but they carry the file
        // name; reparsing derives the path from it again.
        if( mPrimaryFilePath != null )
            extraDescription.appendTabString("<primary-asset data='" + mPrimaryFileName + "' />");

        if( mSecondaryFilePath != null )
            extraDescription.appendTabString("<secondary-asset data='" + mSecondaryFileName + "' />");

        if( mIntroWaveFileName != null )
            extraDescription.appendTabFormat("<%s data='%s' />", MusicParsableKey.INTRO_WAVE_FILE_NAME.toString(), mIntroWaveFileName);

        if( mLoopWaveFileName != null )
            extraDescription.appendTabFormat("<%s data='%s' />", MusicParsableKey.LOOP_WAVE_FILE_NAME.toString(), mLoopWaveFileName);
    }

    /**
     * Logs the parsed state at the end of each initParsable call.
     */
    public void debugLog() {

        Log.d("JBTEST", "NAME: " + mName);

        if( mPresetItem != null )
            Log.d("JBTEST", "HAS PRESET ITEM: " + mPresetItem.getName());

        Log.d("JBTEST", "PRIMARY FILE NAME: " + mPrimaryFileName + " FILE PATH: " + mPrimaryFilePath);
        Log.d("JBTEST", "SECONDARY FILE NAME: " + mSecondaryFileName + " FILE PATH: " + mSecondaryFilePath);

        Log.d("JBTEST", "INTRO: " + mIntroRange.toParsableString() + " LOOP: "+ mLoopRange.toParsableString() + " COMPOSITION: " + mCompositionRange.toParsableString());
        Log.d("JBTEST", "NATURAL INTRO SEC: " + mNaturalIntroSeconds + " LOOP SEC: " + mNaturalLoopSeconds + " TOTAL SEC: " + mNaturalTotalSeconds );

        Log.d("JBTEST", "PREMIUM: " + mPremium + " COPYRIGHT: "+ mCopyright + " CLOUD: " + mCloud);
        Log.d("JBTEST", "INTRO SAVE FILE: " + mIntroWaveFileName + " LOOP WAVE FILE: " + mLoopWaveFileName + " THUMB NAME: " + mThumbnailName);
    }

    // 루프 상태에서 음악 범위가 인트로와 루프 구간을 모두 덮는지 확인한다.
    public boolean isExceptionIntro() {

        // When not looping, the intro is never treated as an exception.
        if( !isLoop() )
            return false;

        double csStartSec = getMusicTimeRange().getStart().getSeconds();
        double csEndSec = getMusicTimeRange().getEnd().getSeconds();

        double introSec = getIntroSeconds();
        double introEndSec = getIntroRange().getEnd().getSeconds();

        // E.g. natural intro 8 s with intro range 0 to 8 gives offset 0 and required end 8 + 16 =
        // 24 for a 16 s loop range; composition 0 to 30 returns true, and 2 to 30 returns false.
        double loopStartOffset = introSec - introEndSec;
        double loopDurationSec = getIntroRange().getDuration().getSeconds() + getLoopRange().getDuration().getSeconds();

        if(csStartSec <= loopStartOffset && csEndSec >= loopDurationSec) {
            return true;
        }
        return false;
    }

    public double getTotalSeconds() {

        return mNaturalTotalSeconds;
    }

    public double getIntroSeconds() {

        return mNaturalIntroSeconds;
    }

    public double getLoopSeconds() {

        return mNaturalLoopSeconds;
    }

    /**
     * Loads data/music/wave/<name> as JSON through PresetJsonParser; try-with-resources closes the
     * stream, and any failure is printed and gives null.
     */
    protected MusicWaveItem getWaveItem(String fileName) {

        if( fileName != null ) {

            String path = String.format("data/music/wave/%s", fileName);

            try (InputStream inputStream = AssetUtil.open(path)) {

                OptionMap jsonParser = new OptionMap("input_stream", inputStream);
                PresetJsonParser presetJsonParser = new PresetJsonParser(jsonParser);

                Map<String, Object> jsonObject = presetJsonParser.getRootObject();

                return new MusicWaveItem(jsonObject);
            }

            catch (Exception exception) {

                exception.printStackTrace();
            }
        }

        return null;
    }

    public String getThumbnailName() {

        return mThumbnailName;
    }

    /**
     * True only when both the primary and the secondary stored paths name existing files; it
     * checks the stored paths, not the cloud cache paths that getPrimaryFilePath returns.
     */
    public boolean isFileExist() {

        return ( isFileExist(mPrimaryFilePath)  && isFileExist(mSecondaryFilePath));
    }

    public boolean isFileExist(String filePath) {

        if( filePath != null ) {

            File file = new File(filePath);

            return file.exists();
        }

        return false;
    }

    public boolean isPremium() {

        return mPremium;
    }

    public boolean isCopyright() {

        return mCopyright;
    }

    public boolean isCloud() {

        return mCloud;
    }

    /**
     * Returns null for a null path or when opening fails; the caller owns any descriptor it gets
     * back.
     */
    public AssetFileDescriptor getAssetFileDescriptor(Context context, String assetPath ) {

        AssetFileDescriptor descriptor = null;

        if( assetPath != null ) {

            try {

                if( mCloud ) {

                    // Cloud paths are the cache file paths from setCacheKey, opened as music
                    // assets.
                    Asset asset = Asset.valueOf(context, assetPath, Asset.Type.MUSIC);

                    descriptor = asset.openDescriptor();
                }
                else {

                    // Non-cloud paths are looked up as raw resource names, which is why
                    // initParsable strips the extension.
                    int resourceId = GlobalResource.getId("raw", assetPath);

                    descriptor = context.getResources().openRawResourceFd(resourceId);
                }
            }

            catch (Exception exception) {

                exception.printStackTrace();
            }
        }

        return descriptor;
    }

    public String getName() {

        return mName;
    }

    public MusicWaveItem getIntroWaveItem() {

        return mIntroWaveItem;
    }

    public MusicWaveItem getLoopWaveItem() {

        return mLoopWaveItem;
    }

    public String getPrimaryFileName() {

        return mPrimaryFileName;
    }

    public String getSecondaryFileName() {

        return mSecondaryFileName;
    }

    /**
     * Cloud tracks read from the cache paths built by setCacheKey; other tracks read from the
     * local path.
     */
    public String getPrimaryFilePath() {

        if( isCloud() )
            return mCachePrimaryFilePath;

        else
            return mPrimaryFilePath;
    }

    public String getSecondaryFilePath() {

        if( isCloud() )
            return mCacheSecondaryFilePath;

        else
            return mSecondaryFilePath;
    }

    public String getSubPath() {

        return mSubPath;
    }

    /**
     * E.g. cache key "dir" with primary file "a.m4a" gives "dir/a.m4a"; must run after the file
     * names are set.
     */
    public void setCacheKey(String cacheKey) {

        mCachePrimaryFilePath = cacheKey + "/" + mPrimaryFileName;
        mCacheSecondaryFilePath = cacheKey + "/" + mSecondaryFileName;
    }

    public TimeRange getIntroRange() {

        return mIntroRange;
    }

    /**
     * True when the intro ends after the composition range starts, e.g. intro end 8 s and
     * composition start 5 s give true, and equal times give false.
     */
    public boolean isLoopRangeOverlappedIntroRange() {

        Time introTime = mIntroRange.getEnd();
        Time loopStartTime = mCompositionRange.getStart();
        int result = introTime.compareTo(loopStartTime);

        if( result > 0)
            return true;

        else
            return false;
    }

    public TimeRange getLoopRange() {

        return mLoopRange;
    }

    public TimeRange getMusicTimeRange() {

        return mCompositionRange;
    }

    /**
     * Stores the given range itself, not a copy, so later changes to it show here.
     */
    public void setMusicTimeRange(TimeRange mCompositionRange) {
        this.mCompositionRange = mCompositionRange;
    }

    public MusicAddon getCachedAddon() {

        return mCachedAddon;
    }

    /**
     * Drops only the addon snapshot; the composition range built by cache() stays.
     */
    public void removeCache() {

        mCachedAddon = null;
    }

    /**
     * Only the start is used: a cut range starting at 3 s gives -3.0.
     */
    public void setTrackPassTime(TimeRange trackPassTimeRange) {

        // 잘려나간 시간 만큼 트랙의 position time 에서 빠져 있어야 한다.
        mTrackPassSeconds = -trackPassTimeRange.getStart().getSeconds();
    }

    public double getTrackPassTime() {

        return mTrackPassSeconds;
    }

}
