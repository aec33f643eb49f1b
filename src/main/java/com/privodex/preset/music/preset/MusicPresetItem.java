/*
 * Builds one music preset from the attributes the parser reads, turning flags, time ranges and
 * seconds into typed fields; getProcessInfo turns them back into an option map. The constructor
 * prepares the ranges and lists before initAttributes runs, because the total-length step reads
 * the intro range. Each attribute is optional: a missing key leaves its field at the default,
 * except the file paths, which fall back to the file names cut at their first dot. Whether a
 * preset's new mark has been seen is kept in shared preferences under a key built from the
 * preset's name.
 */
package com.privodex.preset.music.preset;

import android.content.Context;
import android.content.SharedPreferences;

import com.privodex.GlobalFeature;
import com.privodex.GlobalPreferences;
import com.privodex.av.multitrack.addon.music.MusicParsableKey;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.preset.PresetItem;
import com.privodex.preset.music.tag.MusicTagItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicPresetItem extends PresetItem {

    protected String mName;

    protected boolean mCloud;

    protected String mPrimaryFileName;
    protected String mSecondaryFileName;
    protected String mPrimaryFilePath;
    protected String mSecondaryFilePath;

    protected TimeRange mIntroRange;
    protected TimeRange mLoopRange;

    /**
     * These lengths come from the attributes, except the total, which initAttributes derives from
     * the others.
     */
    protected double mNaturalIntroSeconds;
    protected double mNaturalLoopSeconds;
    protected double mNaturalTotalSeconds;

    protected boolean mPremium;
    protected boolean mNew;
    protected boolean mCopyright;

    protected List<String> mItemTags;

    /**
     * Filled only through addTag after construction, not from the attributes.
     */
    protected List<MusicTagItem> mTags;

    protected Map<String, String> mTagData;

    protected String mIntroWaveFileName;
    protected String mLoopWaveFileName;
    protected String mThumbnailName;

    /**
     * Stays null unless the attributes give a sub path; when no cloud flag is given, a sub path
     * alone also marks the preset as cloud.
     */
    protected String mSubPath = null;

    public MusicPresetItem(OptionMap attributes) {

        // These are set before initAttributes because the total-seconds step calls getDuration on
        // the intro range, which would fail on a null field.
        mIntroRange = TimeRange.zero();
        mLoopRange = TimeRange.zero();

        mItemTags = new ArrayList<>();
        mTags = new ArrayList<>();
        mTagData = new HashMap<>();

        initAttributes(attributes);
    }

    public void addTag(MusicTagItem tag) {
        mTags.add(tag);
    }

    // Init Methods

    @Override
    public void initAttributes(OptionMap attributes) {

        // Each key is looked up by the enum's string form. Values are cast to String, so a
        // non-string value under a flag or seconds key throws ClassCastException.
        if (containsKey(attributes, MusicParsableKey.NAME)) {
            mName = (String) getObject(attributes, MusicParsableKey.NAME);
        }

        if (containsKey(attributes, MusicParsableKey.PRIMARY_FILE_NAME)) {
            mPrimaryFileName = (String) getObject(attributes, MusicParsableKey.PRIMARY_FILE_NAME);
        }

        if (containsKey(attributes, MusicParsableKey.SECONDARY_FILE_NAME)) {
            mSecondaryFileName = (String) getObject(attributes, MusicParsableKey.SECONDARY_FILE_NAME);
        }

        if (containsKey(attributes, MusicParsableKey.SUB_PATH)) {
            mSubPath = (String) getObject(attributes, MusicParsableKey.SUB_PATH);
        }

        // An explicit cloud flag wins, so "0" gives false even with a sub path. Without the flag,
        // a sub path alone gives true; with neither, the field stays false.
        if (containsKey(attributes, MusicParsableKey.CLOUD)) {
            mCloud = getStringToBoolean((String) getObject(attributes, MusicParsableKey.CLOUD));
        } else if (containsKey(attributes, MusicParsableKey.SUB_PATH)) {
            mCloud = true;
        }

        // A range can arrive as a TimeRange object, as getProcessInfo puts it, or as a "start|end"
        // string that getTimeRange parses.
        if (containsKey(attributes, MusicParsableKey.INTRO_RANGE)) {
            Object intro = getObject(attributes, MusicParsableKey.INTRO_RANGE);
            if (intro instanceof TimeRange) {
                mIntroRange = (TimeRange) intro;
            } else {
                mIntroRange = getTimeRange((String) intro);
            }
        }

        if (containsKey(attributes, MusicParsableKey.LOOP_RANGE)) {
            Object loop = getObject(attributes, MusicParsableKey.LOOP_RANGE);
            if (loop instanceof TimeRange) {
                mLoopRange = (TimeRange) loop;
            } else {
                mLoopRange = getTimeRange((String) loop);
            }
        }

        if (containsKey(attributes, MusicParsableKey.NATURAL_INTRO_SECONDS)) {
            // Double.parseDouble throws NumberFormatException on a non-numeric string, which
            // aborts construction of the item.
            mNaturalIntroSeconds = Double.parseDouble((String) getObject(attributes, MusicParsableKey.NATURAL_INTRO_SECONDS));
        }

        if (containsKey(attributes, MusicParsableKey.NATURAL_LOOP_SECONDS)) {
            mNaturalLoopSeconds = Double.parseDouble((String) getObject(attributes, MusicParsableKey.NATURAL_LOOP_SECONDS));
        }

        // total seconds

        if (!mIntroRange.getDuration().isZero() && mNaturalLoopSeconds != 0) {
            // Uses the intro range's duration, not the natural intro seconds: an intro range of
            // 0|4 with 20 loop seconds gives a total of 24.
            mNaturalTotalSeconds = mIntroRange.getDuration().getSeconds() + mNaturalLoopSeconds;
        } else if (mNaturalLoopSeconds != 0) {
            // With no intro range the total is the loop length alone. With zero loop seconds the
            // total stays 0, even if an intro range exists.
            mNaturalTotalSeconds = mNaturalLoopSeconds;
        }

        // intro & loop wave file

        if (containsKey(attributes, MusicParsableKey.INTRO_WAVE_FILE_NAME)) {
            mIntroWaveFileName = (String) getObject(attributes, MusicParsableKey.INTRO_WAVE_FILE_NAME);
        }

        if (containsKey(attributes, MusicParsableKey.LOOP_WAVE_FILE_NAME)) {
            mLoopWaveFileName = (String) getObject(attributes, MusicParsableKey.LOOP_WAVE_FILE_NAME);
        }

        if (containsKey(attributes, MusicParsableKey.THUMBNAIL_NAME)) {
            mThumbnailName = (String) getObject(attributes, MusicParsableKey.THUMBNAIL_NAME);
        }

        // option

        if (containsKey(attributes, MusicParsableKey.PREMIUM)) {
            // Flags go through getStringToBoolean, so a value of "true" reads as false.
            mPremium = getStringToBoolean((String) getObject(attributes, MusicParsableKey.PREMIUM));
        }

        if (containsKey(attributes, MusicParsableKey.NEW)) {
            mNew = getStringToBoolean((String) getObject(attributes, MusicParsableKey.NEW));
        }

        if (containsKey(attributes, MusicParsableKey.COPY_RIGHT)) {
            mCopyright = getStringToBoolean((String) getObject(attributes, MusicParsableKey.COPY_RIGHT));
        }

        if (containsKey(attributes, MusicParsableKey.PRIMARY_FILE_PATH)) {
            // Without an explicit path, the file name up to its first dot is used, so "theme.mp3"
            // gives "theme"; a null name gives a null path.
            mPrimaryFilePath = (String) getObject(attributes, MusicParsableKey.PRIMARY_FILE_PATH);
        } else {
            mPrimaryFilePath = getFilePath(mPrimaryFileName);
        }

        if (containsKey(attributes, MusicParsableKey.SECONDARY_FILE_PATH)) {
            mSecondaryFilePath = (String) getObject(attributes, MusicParsableKey.SECONDARY_FILE_PATH);
        }
        else {
            mSecondaryFilePath = getFilePath(mSecondaryFileName);
        }
    }

    /**
     * These helpers key the attribute map by the enum's string form, so reading and writing use
     * the same text.
     */
    protected boolean containsKey(OptionMap attributes, MusicParsableKey parsableKey) {
        return attributes.containsKey(parsableKey.toString());
    }

    protected Object getObject(OptionMap attributes, MusicParsableKey parsableKey) {
        return attributes.get(parsableKey.toString());
    }

    protected void putObject(OptionMap attributes, Object object, MusicParsableKey parsableKey) {
        attributes.put(parsableKey.toString(), object);
    }

    protected boolean getStringToBoolean(String stringValue) {

        if (stringValue != null) {
            // Only "1", or "yes" in any letter case, counts as true; "true", "0" and null all give
            // false.
            return stringValue.equals("1") || stringValue.equalsIgnoreCase("yes");
        }

        return false;
    }

    protected String getFilePath(String path) {

        if (path != null) {
            // Keeps the text before the first dot, so "a.b.mp3" becomes "a" and a name with no dot
            // is returned whole.
            return path.split("\\.")[0];
        }

        return null;
    }

    protected TimeRange getTimeRange(String timeValue) {

        // The pipe is escaped because split takes a regular expression. "1.5|30" gives a range
        // from 1.5 to 30 seconds, parts after the second are ignored, and fewer than two parts
        // give a zero range.
        String[] times = timeValue.split("\\|");

        if (times.length >= 2) {

            double startSeconds = Double.parseDouble(times[0]);
            double endSeconds = Double.parseDouble(times[1]);

            return new TimeRange(new Time(startSeconds), new Time(endSeconds));
        }

        return TimeRange.zero();
    }

    public OptionMap getProcessInfo() {

        // A new map is built on every call. Name, paths, sub path, wave names and thumbnail are
        // put even when null, while the two file names are put only when set.
        OptionMap attributes = new OptionMap();

        putObject(attributes, mName, MusicParsableKey.NAME);

        if (mPrimaryFileName != null) {
            putObject(attributes, mPrimaryFileName, MusicParsableKey.PRIMARY_FILE_NAME);
        }

        if (mSecondaryFileName != null) {
            putObject(attributes, mSecondaryFileName, MusicParsableKey.SECONDARY_FILE_NAME);
        }

        putObject(attributes, mPrimaryFilePath, MusicParsableKey.PRIMARY_FILE_PATH);
        putObject(attributes, mSecondaryFilePath, MusicParsableKey.SECONDARY_FILE_PATH);

        putObject(attributes, mSubPath, MusicParsableKey.SUB_PATH);

        putObject(attributes, mIntroRange, MusicParsableKey.INTRO_RANGE);
        putObject(attributes, mLoopRange, MusicParsableKey.LOOP_RANGE);

        // Primitive fields are autoboxed, so these entries hold Double and Boolean objects, not
        // strings.
        putObject(attributes, mNaturalIntroSeconds, MusicParsableKey.NATURAL_INTRO_SECONDS);
        putObject(attributes, mNaturalLoopSeconds, MusicParsableKey.NATURAL_LOOP_SECONDS);
        putObject(attributes, mNaturalTotalSeconds, MusicParsableKey.NATURAL_TOTAL_SECONDS);

        putObject(attributes, mPremium, MusicParsableKey.PREMIUM);
        putObject(attributes, mCopyright, MusicParsableKey.COPY_RIGHT);
        putObject(attributes, mCloud, MusicParsableKey.CLOUD);

        putObject(attributes, mIntroWaveFileName, MusicParsableKey.INTRO_WAVE_FILE_NAME);
        putObject(attributes, mLoopWaveFileName, MusicParsableKey.LOOP_WAVE_FILE_NAME);
        putObject(attributes, mThumbnailName, MusicParsableKey.THUMBNAIL_NAME);

        return attributes;
    }

    @Override
    public String toString() {
        return "MusicPresetItem{" +
                "mName='" + mName + '\'' +
                ", mPrimaryFileName='" + mPrimaryFileName + '\'' +
                ", mSecondaryFileName='" + mSecondaryFileName + '\'' +
                ", mPrimaryFilePath='" + mPrimaryFilePath + '\'' +
                ", mSecondaryFilePath='" + mSecondaryFilePath + '\'' +
                ", mIntroRange=" + mIntroRange +
                ", mLoopRange=" + mLoopRange +
                ", mNaturalIntroSeconds=" + mNaturalIntroSeconds +
                ", mNaturalLoopSeconds=" + mNaturalLoopSeconds +
                ", mNaturalTotalSeconds=" + mNaturalTotalSeconds +
                ", mPremium=" + mPremium +
                ", mNew=" + mNew +
                ", mCopyright=" + mCopyright +
                ", mCloud=" + mCloud +
                ", mTags=" + mTags +
                ", mTagData=" + mTagData +
                '}';
    }

    // Getter & Setter

    public String getPrimaryFileName() {
        return mPrimaryFileName;
    }

    public String getSecondaryFileName() {
        return mSecondaryFileName;
    }

    public String getPrimaryFilePath() {
        return mPrimaryFilePath;
    }

    public String getSecondaryFilePath() {
        return mSecondaryFilePath;
    }

    public TimeRange getIntroRange() {
        return mIntroRange;
    }

    public TimeRange getLoopRange() {
        return mLoopRange;
    }

    /**
     * Returns the natural intro seconds attribute, which can differ from the intro range duration
     * used for the total.
     */
    public double getIntroSeconds() {
        return mNaturalIntroSeconds;
    }

    public double getLoopSeconds() {
        return mNaturalLoopSeconds;
    }

    /**
     * Returns 0 when no loop seconds were given, whatever the intro.
     */
    public double getTotalSeconds() {
        return mNaturalTotalSeconds;
    }

    @Override
    public boolean isPremium() {
        return mPremium;
    }

    public boolean isNew() {
        return mNew;
    }

    public boolean isCopyright() {
        return mCopyright;
    }

    public boolean isCloud() {
        return mCloud;
    }

    public List<MusicTagItem> getTags() {
        return mTags;
    }

    public String getName() {
        return mName;
    }

    public String getThumbnailName() {
        return mThumbnailName;
    }

    @Override
    public boolean isUpdatingChecked() {
        return false;
    }

    @Override
    public boolean isObtained() {
        return false;
    }

    public String getSubPath() {
        return mSubPath;
    }

    public boolean isNewChecked(Context context) {
        // Reads the flag under the name-based key and defaults to false when it was never stored.
        return GlobalPreferences.getSharedPreferences(context).getBoolean(getPresetStoreKey(), false);
    }

    public void setNewChecked(Context context, boolean checked) {
        // Only true is written, so passing false never clears an earlier true; commit writes
        // synchronously.
        if (checked) {
            SharedPreferences.Editor editor = GlobalPreferences.getSharedPreferences(context).edit();
            editor.putBoolean(getPresetStoreKey(), checked);
            editor.commit();
        }
    }

    public String getVersionPresetStoreKey() {
        // Joins the app version name and the preset name with no separator. isNewChecked and
        // setNewChecked use the unversioned key instead.
        return String.format("JBMusicNew-%s%s", GlobalFeature.getAppPackageVersionName(), mName);
    }

    public String getPresetStoreKey() {
        // Presets that share a name share this key, and so share the checked state.
        return String.format("JBMusicNew-%s", mName);
    }
}
