/*
 * Holds an editable video project: its clips, addon track groups, size, ratio, frame rate, dates
 * and identifier. Constructors either start from defaults or copy another track, and freeze
 * decides whether clips and addon groups are cloned or shared with the source. Writing goes
 * through appendBeginTo, appendBasicTo and appendEndTo, called in that order, into one Data
 * buffer. Reading goes through initWithOptionMap, which sends string values to setValue and nested
 * maps to setData, then sorts the clips. The two static fade defaults are shared by every
 * instance.
 */
package com.privodex.av.multitrack;

import android.util.Base64;

import com.privodex.ag.geometry.AGRatio;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.av.multitrack.data.Data;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.av.multitrack.studio.StudioManager;
import com.privodex.av.multitrack.transition.Transition;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.time.Time;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 각 Clip 자원들을 관리하는 MultiTrack 객체 생성하는 클래스<br>
 */
public class MultiTrack extends MultiTrackBase
        implements Cloneable {


    /**
     * Static, so a call to registerDefaultFadeInSeconds or registerDefaultFadeOutSeconds changes
     * the value every MultiTrack reads from then on.
     */
    private static long defaultFadeInSeconds = 1000000L;
    private static long defaultFadeOutSeconds = 2000000L;


    /**
     * Keys that setValue and setData match when loading from an OptionMap; some of them also name
     * elements written by appendBasicTo.
     */
    public static final String TAG_ID = "id";
    public static final String TAG_NAME = "name";
    public static final String TAG_SIZE = "size";
    public static final String TAG_VERSION = "version";
    public static final String TAG_RATIO = "ratio";
    public static final String TAG_VIDEO = "video";
    public static final String TAG_VOLUME = "volume";
    public static final String TAG_HORIZONTAL = "horizontal";
    public static final String TAG_VERTICAL = "vertical";
    public static final String TAG_WIDTH = "width";
    public static final String TAG_HEIGHT = "height";
    public static final String TAG_FRAME_RATE = "frame-rate";
    public static final String TAG_DATE = "date";
    public static final String TAG_MODIFIED_DATE = "modified-date";
    public static final String TAG_CLIP = "clip";
    public static final String TAG_CLIPS = "clips";
    public static final String TAG_VALUE = "value";
    public static final String TAG_INTERVAL = "interval";
    public static final String TAG_FOREGROUND = "foreground";
    public static final String TAG_BACKGROUND = "background";


    public static final String TAG_ADDON = "addon";
    public static final String TAG_ADDONS = "addons";
    public static final String TAG_ADDON_TRACK = "addon-track";
    public static final String TAG_ADDON_TRACKS = "addon-tracks";


    /**
     * Empty track with a zero size, the default ratio and no clips.
     */
    public MultiTrack() {
        init();
    }

    /**
     * The size comes from the ratio and the given width through AGRatio.getSizeF.
     */
    public MultiTrack(AGRatio ratio, int width) {
        init();
        this.init(ratio, AGRatio.getSizeF(ratio, width));
    }

    public MultiTrack(AGRatio ratio, AGSizeF size) {
        init();
        this.init(ratio, size);
    }

    /**
     * Copies the source's settings but not its identifier, then inserts only the given clip.
     * multiTrack must not be null, because its mSize is read directly.
     */
    public MultiTrack(Clip clip, MultiTrack multiTrack, boolean freeze) {
        init(multiTrack, false);
        this.init(clip, multiTrack.mSize, freeze);
    }

    /**
     * Used by clone(): keeps the identifier and clones every clip and addon group, so the copy
     * shares no clip or group objects with the source.
     */
    public MultiTrack(MultiTrack multiTrack) {
        init(multiTrack, true);
        this.init(multiTrack.getClips(), multiTrack.mAddonTrackGroups, true);
    }

    /**
     * With singleClip, only the first clip is copied and the identifier is not kept. Otherwise all
     * clips and addon groups are copied and the identifier is kept. freeze only controls whether
     * objects are cloned.
     */
    public MultiTrack(MultiTrack multiTrack, boolean freeze, boolean singleClip) {
        init(multiTrack, !singleClip);
        if (singleClip) {
            this.init(multiTrack.getFirstClip(), multiTrack.mSize, freeze);
        }  else {
            this.init(multiTrack.getClips(), multiTrack.mAddonTrackGroups, freeze);

        }
    }

    public MultiTrack(List<Clip> clips, AGRatio ratio, int width) {
        init();
        this.init(ratio, AGRatio.getSizeF(ratio, width), clips);
    }

    public MultiTrack(List<Clip> clips, AGRatio ratio, AGSizeF size) {
        init();
        this.init(ratio, size, clips);
    }

    /**
     * Keeps the source's settings and identifier but uses the given clips as they are, without
     * cloning, and copies none of the source's addon groups.
     */
    public MultiTrack(List<Clip> clips, MultiTrack multiTrack) {
        init(multiTrack, true);
        this.init(clips, null, false);
    }


    public static long getDefaultFadeInSeconds() {
        return defaultFadeInSeconds;
    }

    public static long getDefaultFadeOutSeconds() {
        return defaultFadeOutSeconds;
    }



    /**
     * Resets every field, so the other init overloads and changeValues can write into mSize,
     * mRatio and the dates with set and setTime. Offsets start as Time.invalid().
     */
    private void init() {
        mName = "";
        mIdentifier = -1L;
        mSize = AGSizeF.zero();
        mRatio = AGRatio.defaults();
        mOriginRatio = null;
        mCreationDate = new Date();
        mModifiedDate = new Date();
        mClips = new ArrayList<>();
        mAddonTrackGroups = new LinkedHashMap<>();
        mFrameRate = 30.0;
        mEffectsOffset = Time.invalid();
        mBackgroundAudioOffset = Time.invalid();
        // The returned group is discarded, so this call is kept only for its effect on the track's
        // group map.
        getAddonTrackGroup(AddonTrackGroup.Type.DESIGN);
    }

    /**
     * Copies both values, so the track does not hold the caller's size or ratio objects.
     */
    private void init(AGRatio ratio, AGSizeF size) {
        mSize = new AGSizeF(size);
        mRatio = new AGRatio(ratio);
    }

    private void init(AGRatio ratio, AGSizeF size, List<Clip> clips) {
        init(ratio, size);
        insertClips(clips);
    }

    /**
     * Each clip is inserted on its own. If cloning or inserting one clip throws, its stack trace
     * is printed, that clip is skipped and the rest continue. Addon groups keep their keys, and
     * put replaces any group already stored under the same key. sortClips runs once, after all
     * inserts.
     */
    private void init(List<Clip> clips, final Map<String, AddonTrackGroup> addonTrackGroups, final boolean freeze) {
        for (Clip clip : clips) {
            try {
                insertClip((freeze ? clip.clone() : clip));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (addonTrackGroups != null) {
            for (String key : addonTrackGroups.keySet()) {
                AddonTrackGroup addonTrackGroup = addonTrackGroups.get(key);
                mAddonTrackGroups.put(key, (freeze ? addonTrackGroup.clone() : addonTrackGroup));
            }
        }
        sortClips();
    }

    /**
     * Sets only the size. The ratio is whatever changeValues copied before this runs. No sort is
     * needed for a single clip.
     */
    private void init(Clip clip, AGSizeF size, boolean freeze) {
        mSize = new AGSizeF(size);
        try {
            insertClip(freeze ? clip.clone() : clip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * init() must come first so changeValues has non-null fields to write into. When freeze is
     * false or the source is null, the identifier stays -1.
     */
    private void init(MultiTrack multiTrack, boolean freeze) {
        init();
        changeValues(multiTrack);
        if (multiTrack != null && freeze) {
            mIdentifier = multiTrack.mIdentifier;
        }
    }


    public static void registerDefaultFadeInSeconds(long seconds) {
        defaultFadeInSeconds = seconds;
    }

    public static void registerDefaultFadeOutSeconds(long seconds) {
        defaultFadeOutSeconds = seconds;
    }


    
    /**
     * Writes the track body: metadata elements, then video with layers and clips, then
     * addon-tracks. Each appendTabCountShift(1) is matched by a shift of -1, which keeps the
     * indentation balanced. Size values are cast to int, so a width of 1920.7 is written as 1920.
     * Dates are written as Date.getTime() milliseconds.
     */
    @Override
    public void appendBasicTo(Data mutableData) {
        mutableData.appendString("\n");
        mutableData.appendTabString("<!-- PRIVODEX MULTITRACK INFORMATION -->");

        // The name is written encoded, and setValue Base64-decodes it on load, so both sides must
        // use the same encoding.
        mutableData.appendTabFormat("<name><![CDATA[%s]]></name>", getEncodedName());
        mutableData.appendTabFormat("<size width='%d' height='%d' />", (int) getSize().width, (int) getSize().height);
        mutableData.appendTabFormat("<ratio horizontal='%d' vertical='%d' />", this.getRatio().horizontal, this.getRatio().vertical);
        mutableData.appendTabFormat("<frame-rate value='%f' />", this.getFrameRate());
        mutableData.appendTabFormat("<total-duration value='%f' />", this.getTrackEndTimePassRanged().getSeconds());
        mutableData.appendTabFormat("<date interval='%d' />", this.getCreationDate().getTime());
        mutableData.appendTabFormat("<%s interval='%d' />", TAG_MODIFIED_DATE, this.getModifiedDate().getTime());
        mutableData.appendTabFormat("<volume foreground='%f' background='%f' />", this.getVolume(), this.getBackgroundVolume());

        mutableData.appendString("\n");
        mutableData.appendTabString("<video>");
        mutableData.appendTabCountShift(1);


        // Layer Data
        this.appendLayersTo(mutableData);

        // Clip Array
        if (getClips().size() > 0) {
            mutableData.appendTabString("<clips>");
            mutableData.appendTabCountShift(1);

            for (Clip clip : this.getClips()) {
                ((AssetClip) clip).appendTo(mutableData);
            }

            mutableData.appendTabCountShift(-1);
            mutableData.appendTabString("</clips>");
        }

        mutableData.appendTabCountShift(-1);
        mutableData.appendTabString("</video>");


        // Addons
        if (this.containsAddonTrackGroup(AddonTrackGroup.Type.DESIGN) ||
                this.containsAddonTrackGroup(AddonTrackGroup.Type.AUDIO)) {

            // Reached when either group exists. Each group's content is written only when
            // hasAddon() is true, so the wrapper element can be empty.
            mutableData.appendTabString("\n");
            mutableData.appendTabString("<addon-tracks>");
            mutableData.appendTabCountShift(1);

            // Every clip below is cast to AssetClip, so any other Clip subtype in the list would
            // throw ClassCastException.
            if (this.containsAddonTrackGroup(AddonTrackGroup.Type.DESIGN)) {
                AddonTrackGroup addonsTrack = this.getAddonTrackGroup(AddonTrackGroup.Type.DESIGN);
                if (addonsTrack.hasAddon()) {
                    addonsTrack.appendTo(mutableData);
                }
            }

            if (this.containsAddonTrackGroup(AddonTrackGroup.Type.AUDIO)) {
                mutableData.appendTabString("\n");
                AddonTrackGroup addonAudioTrack = this.getAddonTrackGroup(AddonTrackGroup.Type.AUDIO);
                if (addonAudioTrack.hasAddon()) {
                    addonAudioTrack.appendTo(mutableData);
                }
            }

            mutableData.appendTabCountShift(-1);
            mutableData.appendTabString("</addon-tracks>");

        }


    }

    /**
     * Opens the document and the track element, which appendEndTo closes. The identifier is cast
     * to int, so the default -1 is written as -1 and values beyond int range wrap.
     */
    @Override
    public void appendBeginTo(Data mutableData) {
        mutableData.appendString("<?xml version='1.0' encoding='UTF-8'?>");
        mutableData.appendTabFormat("<track id='%d' version='%s'>", (int) this.getIdentifier(), this.getVersion());
        mutableData.appendTabCountShift(1);
    }

    @Override
    public void appendEndTo(Data mutableData) {
        mutableData.appendTabString("</track>");
    }

    /**
     * A null source is ignored. Size, ratio and dates are copied by value into this track's
     * existing objects rather than shared, and the size is copied only when the source has one.
     * The base class copies the remaining state.
     */
    public void changeValues(MultiTrack multiTrack) {

        if (multiTrack == null) return;

        mName = multiTrack.mName;

        if (multiTrack.mSize != null) {
            mSize.set(multiTrack.mSize);
        }

        mRatio.set(multiTrack.mRatio);
        mFrameRate = multiTrack.mFrameRate;
        mCreationDate.setTime(multiTrack.mCreationDate.getTime());
        mModifiedDate.setTime(multiTrack.mModifiedDate.getTime());

        super.changeValues(multiTrack);

    }

    /**
     * Ignores the map and changes nothing.
     */
    public void changeValues(OptionMap optionMap) {
        return;
    }

    /**
     * Goes through the copy constructor, so the result keeps the identifier and holds cloned clips
     * and addon groups.
     */
    @Override
    public MultiTrack clone() {
        return new MultiTrack(this);
    }

    public String getTrackPath() {
        return StudioManager.getProjectPath(mIdentifier);
    }

    /**
     * Clip audio is checked first, and a true result skips the background check.
     */
    public boolean hasAudio() {

        if (hasClipAudio() || hasBackgroundAudio()) {
            return true;
        }

        return false;
    }

    /**
     * Counts addons in the AUDIO group, so it relies on getAddonTrackGroup returning a group for
     * that type.
     */
    public boolean hasBackgroundAudio() {
        return this.getAddonTrackGroup(AddonTrackGroup.Type.AUDIO).getAddons().size() > 0;
    }

    public boolean hasClipAudio() {
        for (Clip clip : mClips) {
            if (clip.hasAudio())
                return true;
        }

        return false;
    }

    public boolean hasTransition() {
        for (Clip clip : mClips) {
            if (clip.hasTransition()) return true;
        }

        return false;
    }


    public void initWithOptionMap(OptionMap optionMap) {
        this.initWithOptionMap(optionMap, true);
    }

    /**
     * A return inside the lambda skips only the current entry. An ArrayList value is used only
     * when freeze is true and only under the clips key, with each element added as a clip. Those
     * elements are cast to OptionMap, so any other element type throws. setData appends clips
     * unsorted, which is why sortClips runs at the end.
     */
    public void initWithOptionMap(OptionMap optionMap, boolean freeze) {

        optionMap.forEach(
                (key, value) -> {

                    if (value instanceof String) {
                        setValue(key, (String) value, freeze);

                    } else if (value instanceof OptionMap) {
                        setData(key, (OptionMap) value, freeze);

                    } else {
                        if (value instanceof ArrayList) {
                            if (!freeze) return;

                            Log.logInfo(key + ": ArrayList");
                            if (key.equalsIgnoreCase(TAG_CLIPS)) {
                                for (OptionMap clipOptionMap : (ArrayList<OptionMap>) value) {
                                    setData(TAG_CLIP, clipOptionMap, freeze);
                                }
                            }
                        }
                    }

                }
        );

        this.sortClips();

    }

    /**
     * Loads with freeze false, which skips the video, clips, clip and addon-tracks branches of
     * setData, so only metadata is read.
     */
    public void initWithOptionMapBasic(OptionMap optionMap) {
        this.initWithOptionMap(optionMap, false);
    }


    /**
     * Builds one string with every clip's input and output layers and logs it in a single call.
     * The label "CLIP (0)" is the same for every clip.
     */
    public void logForDebug() {
        String log = " \n \n============ PRINT MULTI TRACK ============" + "\n";
        for (Clip clip : mClips) {
            log += ("CLIP (0) :::" + "\n");
            log += ("--> " + clip.toString() + "\n");
            log += "\n";
            log += ("INPUT LAYERS :::" + "\n");
            for (Layer layer : clip.getLayers(Layer.Location.INPUT)) {
                log += ("--> LAYER : name=" + layer.getName() + " type=" + layer.getType() + "\n");
                log += ("            option=" + layer.getOptionMap() + "\n");
                log += ("  " + "\n");
            }

            log += ("OUTPUT LAYERS :::" + "\n");
            for (Layer layer : clip.getLayers(Layer.Location.OUTPUT)) {
                log += ("--> LAYER : name=" + layer.getName() + " type=" + layer.getType() + "\n");
                log += ("            option=" + layer.getOptionMap() + "\n");
                log += ("  " + "\n");
            }
        }

        log += "===========================================" + "\n";

        Log.logInfo(log);
    }

    /**
     * Both passes count every clip in mClips, so a transition's index matches the clip index
     * printed in the first pass.
     */
    public void logTimeRanges () {
        Log.logInfo("### log TimeRanges ###");
        int count = 0;
        for (Clip clip : mClips) {
            Log.logInfo("index:" + count + " identifier:" + clip.getIdentifier() + " " + clip.getTimeRangePassRanged().getStart() + "~" + clip.getTimeRangePassRanged().getEnd());
            count++;
        }

        count = 0;
        for (Clip clip : mClips) {
            if(clip.hasTransition()) {
                Log.logInfo("Transition index:" + count + " identifier:" + clip.getIdentifier() + " " + clip.getTransition().getTimeRange().getStart() + "~" + clip.getTransition().getTimeRange().getEnd());

            }
            count++;
        }
    }

    /**
     * The index is found by identifier while the clip is still in the list. pullTimes gets that
     * index and the clip's duration only when the clip is found, and the base removal runs either
     * way.
     */
    @Override
    public void removeClip(Clip clip) {
        int index = getClipIndex(clip.getIdentifier());
        if(index>=0) {
            pullTimes(index, clip.getDurationPassRanged());
        }
        super.removeClip(clip);
    }

    /**
     * Names are matched case-insensitively, except addon-tracks, which uses equals. The name
     * branch reads a nested map under the name key and passes its string to setValue, which
     * Base64-decodes it. Clip, clips, video and addon-tracks are handled only when freeze is true.
     */
    public void setData(final String name, OptionMap optionMap, final boolean freeze) {
        if (name.equalsIgnoreCase(TAG_SIZE)) {
            setSize(new AGSizeF(optionMap.getInt(TAG_WIDTH), optionMap.getInt(TAG_HEIGHT)));

        } else if (name.equalsIgnoreCase(TAG_NAME)) {
            OptionMap nameItem = (OptionMap) optionMap.get(TAG_NAME);
            if (nameItem != null) {
                setValue(TAG_NAME, nameItem.getString(TAG_NAME), freeze);
            }

        } else if (name.equalsIgnoreCase(TAG_RATIO)) {
            setRatio(new AGRatio(optionMap.getInt(TAG_HORIZONTAL), optionMap.getInt(TAG_VERTICAL)));

        } else if (name.equalsIgnoreCase(MultiTrack.TAG_FRAME_RATE)) {
            mFrameRate = optionMap.getDouble(TAG_VALUE);

        } else if (name.equalsIgnoreCase(TAG_DATE)) {
            setCreationDate(new Date(optionMap.getLong(TAG_INTERVAL)));

        } else if (name.equalsIgnoreCase(TAG_MODIFIED_DATE)) {
            setModifiedDate(new Date(optionMap.getLong(TAG_INTERVAL)));

        } else if (name.equalsIgnoreCase(TAG_VOLUME)) {
            setVolume(optionMap.getDouble(TAG_FOREGROUND));
            setBackgroundVolume(optionMap.getDouble(TAG_BACKGROUND));

        } else if (name.equalsIgnoreCase(TAG_VIDEO) && freeze) {
            // Starts from an empty list, so loading video replaces the existing clips instead of
            // adding to them.
            setClips(new ArrayList<Clip>());
            setData(TAG_CLIPS, (OptionMap) optionMap.get(TAG_CLIPS), freeze);

        } else if (name.equalsIgnoreCase(TAG_CLIPS) && freeze) {
            ArrayList<OptionMap> clipArray = (ArrayList<OptionMap>) optionMap.get(TAG_CLIPS);

            Log.logInfo("### clipArray : "+(clipArray != null ? clipArray.size() : 0));
            if (clipArray != null) {

                for (OptionMap map : clipArray) {
                    Log.logInfo("### Add :"+map.toString());
                    setData(TAG_CLIP, map, freeze);
                }
            }

        } else if (name.equalsIgnoreCase(TAG_CLIP) && freeze) {
            // Appends straight to the clip list, bypassing insertClip, so the order is unsorted
            // until the caller runs sortClips.
            AssetClip clip = new AssetClip(ParsableMap.getMap(optionMap));
            this.getClips().add(clip);

        } else if (name.equals(TAG_ADDON_TRACKS) && freeze) {
            ArrayList<OptionMap> addonTracksArray = (ArrayList<OptionMap>) optionMap.get(TAG_ADDON_TRACKS);
            if (addonTracksArray != null) {
                for (OptionMap element : addonTracksArray) {
                    // Entries whose type string Type.from does not map are skipped. Otherwise the
                    // group for that type is fetched and fills itself from the entry.
                    AddonTrackGroup.Type trackType = AddonTrackGroup.Type.from((String) element.get("type"));
                    if (trackType != null) {
                        AddonTrackGroup addonTrackGroup = this.getAddonTrackGroup(trackType);
                        addonTrackGroup.setData(element);
                    }
                }
            }
        }
    }

    /**
     * Only the first clip with a matching identifier gets the transition. refresh() and the log
     * run even when no clip matches.
     */
    public void setTransitionToClip(long layerId, Transition trasition) {
        for (Clip clip : mClips) {
            if (layerId == clip.getIdentifier()) {
                clip.setTransition(trasition);
                break;
            }
        }
        refresh();
        logTimeRanges();

    }
    



    /**
     * Null or empty text is ignored for every name. A non-numeric id makes Long.parseLong throw
     * NumberFormatException to the caller. The name is Base64-decoded, then read as UTF-8.
     */
    public void setValue(final String name, final String text, final boolean freeze) {
        if (name.equalsIgnoreCase(MultiTrack.TAG_ID)) {
            if (text != null && text.length() > 0) {
                setIdentifier(Long.parseLong(text));
            }

        } else if (name.equalsIgnoreCase(MultiTrack.TAG_VERSION)) {
            if (text != null && text.length() > 0) {
                setVersion(text);
            }

        } else if (name.equalsIgnoreCase(MultiTrack.TAG_NAME)) {
            if (text != null && text.length() > 0) {
                byte[] encodedByteArray = Base64.decode(text, Base64.DEFAULT);
                setName(new String(encodedByteArray, StandardCharsets.UTF_8));
            }
        }
    }


}
