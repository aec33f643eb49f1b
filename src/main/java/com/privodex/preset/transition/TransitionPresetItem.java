/*
 * Holds one transition preset read from XML attributes and turns it into a runtime Transition for
 * a track of a given size. Parsing fills it through initAttributes, initGroup, initSource and the
 * mProcesses list. createTransitionWithTrackSize then picks one of three builders. A complex
 * transition wraps an asset transition plus a scaled process transition; a masked asset transition
 * is driven by a source clip and per-orientation process settings; a plain process transition is
 * named by mClassName. Source clips come in square, portrait and landscape variants, and the
 * track's shape picks among them, while checkResource judges readiness by counting decoded frame
 * files on disk.
 */
package com.privodex.preset.transition;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.av.asset.Asset;
import com.privodex.av.asset.I420;
import com.privodex.av.multitrack.transition.AssetTransition;
import com.privodex.av.multitrack.transition.ComplexTransition;
import com.privodex.av.multitrack.transition.ProcessTransition;
import com.privodex.av.multitrack.transition.Transition;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.preset.PresetItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TransitionPresetItem extends PresetItem implements Cloneable {

    public static final String TAG = TransitionPresetItem.class.getSimpleName();

    protected TransitionPresetGroup mGroup; // 원소스 그룹
    protected TransitionPresetGroup mOrgGroup;                // 최근 사용한 전환 작업용으로 원소스 그룹을 나타낸다.
    /**
     * Renderer class name for non-masking presets; setMasking(false) fills it from mName through
     * basicTransitionClassNameFromString, and it is null for names that table does not know.
     */
    protected String mClassName;
    protected String mName;
    protected boolean mMasking;
    protected String mAnimateType;
    protected String mBasicEffect;
    protected boolean mAdjustDuration;
    protected Time mDefaultDuration;
    protected Time mBasicEffectDuration;
    protected Time mStartOffset;
    protected boolean mHue;
    protected boolean mComplex;
    protected String mThumbnailImage;
    protected String mThumbnailGroupName;
    protected String mThumbnailFrameCount;
    protected String mThumbnailLoopStart;
    protected String mSubPath;    // 특정 테마만 사용하는 sub 경로
    /**
     * One entry per process element under this preset, appended by the parser in document order;
     * the first entry matching the track orientation or "default" wins in the builders below.
     */
    protected List<TransitionPresetProcess> mProcesses = new ArrayList<>();
    /**
     * True when more than one of the three source names is set and not "none"; only initSource
     * computes it.
     */
    protected boolean multipleSource;
    protected boolean multipleProcess;
    protected String mSquareSourceName;
    protected String mPortraitSourceName;
    protected String mLandscapeSourceName;

    protected boolean mIsHistory;

    protected boolean download;

    public boolean isMultipleSource() {
        return multipleSource;
    }

    /**
     * Portrait tracks (width < height) get the portrait clip, landscape tracks the landscape clip,
     * and exactly square tracks the square clip; e.g. 1080x1920 gives mPortraitSourceName and
     * 1080x1080 gives mSquareSourceName. The result may be null or "none" when that variant is
     * absent.
     */
    public String multipleSourceNameWithTrackSize(AGSize size) {

        if (size.width < size.height) {

            return mPortraitSourceName;

        } else if (size.width > size.height) {

            return mLandscapeSourceName;

        }

        return mSquareSourceName;

    }

    /**
     * For single-source presets, returns the first name that is set and not "none", in the order
     * square, portrait, landscape; multi-source presets get null here, so callers use
     * getSourceName when multipleSource may be true.
     */
    public String defaultSourceName() {

        if (!multipleSource) {

            if (mSquareSourceName != null && !mSquareSourceName.equals("none")) {
                return mSquareSourceName;
            } else if (mPortraitSourceName != null && !mPortraitSourceName.equals("none")) {
                return mPortraitSourceName;
            } else if (mLandscapeSourceName != null && !mLandscapeSourceName.equals("none")) {
                return mLandscapeSourceName;
            }

        }

        return null;

    }


    /**
     * Writes mClassName only when mName is set, so initAttributes must assign mName before it
     * calls setMasking.
     */
    public void basicTransitionClassName() {
        if (mName != null)
            mClassName = basicTransitionClassNameFromString(mName);
    }

    /**
     * Maps a preset display name to a filter class name, some with a prefix such as "spin." or
     * "direction."; the -A names pick blurred directional moves and the -B names plain
     * translations. Any name not listed, including "NONE", yields null, and name must be non-null.
     */
    public String basicTransitionClassNameFromString(String name) {

        if (name.equals("DISSOLVE"))
            return "GLFilterTransitionDissolve";
        else if (name.equals("FADE BLACK"))
            return "GLFilterTransitionFadeBlack";
        else if (name.equals("FADE WHITE"))
            return "GLFilterTransitionFadeWhite";
        else if (name.equals("FADE BLUR"))
            return "GLFilterTransitionBlur";
        else if (name.equals("WIPE"))
            return "GLFilterTransitionWipe";
        else if (name.equals("PUSH"))
            return "GLFilterTransitionPush";
        else if (name.equals("SLIDE"))
            return "GLFilterTransitionSlide";
        else if (name.equals("UNCOVER"))
            return "GLFilterTransitionUncover";
        else if (name.equals("V-SPLIT"))
            return "GLFilterTransitionVSplit";
        else if (name.equals("H-SPLIT"))
            return "GLFilterTransitionHSplit";
        else if (name.equals("SPIN-RIGHT"))
            return "spin.GLFilterTransitionSpinClockwise";
        else if (name.equals("SPIN-LEFT"))
            return "spin.GLFilterTransitionSpinCounterClockwise";

        // BLUR
        else if (name.equals("RIGHT-A"))
            return "direction.GLFilterTransitionDirectionBlurLeftToRight";
        else if (name.equals("LEFT-A"))
            return "direction.GLFilterTransitionDirectionBlurRightToLeft";
        else if (name.equals("UP-A"))
            return "direction.GLFilterTransitionDirectionBlurDownToUp";
        else if (name.equals("DOWN-A"))
            return "direction.GLFilterTransitionDirectionBlurUpToDown";
        else if (name.equals("TOP-LEFT"))
            return "direction.GLFilterTransitionDirectionBlurRightBottomToLeftTop";
        else if (name.equals("BOTTOM-LEFT"))
            return "direction.GLFilterTransitionDirectionBlurRightTopToLeftBottom";
        else if (name.equals("TOP-RIGHT"))
            return "direction.GLFilterTransitionDirectionBlurLeftBottomToRightTop";
        else if (name.equals("BOTTOM-RIGHT"))
            return "direction.GLFilterTransitionDirectionBlurLeftTopToRightBottom";

        // TRANSLATE
        else if (name.equals("RIGHT-B"))
            return "direction.GLFilterTransitionDirectionLeftToRight";
        else if (name.equals("LEFT-B"))
            return "direction.GLFilterTransitionDirectionRightToLeft";
        else if (name.equals("UP-B"))
            return "direction.GLFilterTransitionDirectionDownToUp";
        else if (name.equals("DOWN-B"))
            return "direction.GLFilterTransitionDirectionUpToDown";

        return null;

    }

    /**
     * Counts the usable orientation variants, treating null and the literal "none" alike; e.g.
     * square "a.mp4", portrait "none", landscape "b.mp4" counts 2, so multipleSource becomes true,
     * while a single usable name leaves it false.
     */
    public void initSource(OptionMap optionMap) {

        int sourceCount = 0;

        multipleSource = false;

        mSquareSourceName = optionMap.getString("square");
        mPortraitSourceName = optionMap.getString("portrait");
        mLandscapeSourceName = optionMap.getString("landscape");

        if (mSquareSourceName != null)
            if (!mSquareSourceName.equals("none"))
                sourceCount++;

        if (mPortraitSourceName != null)
            if (!mPortraitSourceName.equals("none"))
                sourceCount++;

        if (mLandscapeSourceName != null)
            if (!mLandscapeSourceName.equals("none"))
                sourceCount++;

        if (sourceCount > 1)
            multipleSource = true;

    }

    /**
     * Integer flags count as true only when greater than zero. mName is read first because
     * setMasking(false) derives mClassName from it.
     */
    @Override
    public void initAttributes(OptionMap optionMap) {

        mName = optionMap.getString("name");

        int masking = optionMap.getInt("masking");
        mMasking = masking > 0;
        setMasking(mMasking);

        mAnimateType = optionMap.getString("animate-type");

        mBasicEffect = optionMap.getString("basic-effect");

        int adjustDuration = optionMap.getInt("adjust-duration");
        mAdjustDuration = adjustDuration > 0;

        double defaultDuration = optionMap.getDouble("default-duration");
        mDefaultDuration = new Time(defaultDuration);

        // Without an explicit basic-effect-duration the basic effect spans the full default
        // duration.
        if (optionMap.containsKey("basic-effect-duration")) {
            double basicEffectDuration = optionMap.getDouble("basic-effect-duration");
            mBasicEffectDuration = new Time(basicEffectDuration);
        } else {
            mBasicEffectDuration = mDefaultDuration.clone();
        }

        double startOffset = optionMap.getDouble("start-offset");
        mStartOffset = new Time(startOffset);

        int hue = optionMap.getInt("hue");
        mHue = hue > 0;

        int complex = optionMap.getInt("complex");
        mComplex = complex > 0;

        mThumbnailImage = optionMap.getString("image");
        mThumbnailGroupName = optionMap.getString("thumb-format");
        mThumbnailFrameCount = optionMap.getString("thumb-count");
        // Loop start defaults to "0" and is later parsed with Integer.parseInt in
        // getFrontDrawable.
        mThumbnailLoopStart = optionMap.getString("thumbnail-loop-start", "0");
        mSubPath = optionMap.getString("sub-path");
        mItemType = PresetItem.ItemType.from(optionMap);

    }

    /**
     * Must follow initAttributes, since mName is dereferenced here; any name containing "BASIC"
     * marks the group as holding a normal transition.
     */
    public void initGroup(TransitionPresetGroup group) {

        mGroup = group;

        // get basic normal transition
        if (mName.contains("BASIC"))
            mGroup.mHasNormalTransition = true;

    }

    /**
     * Copies the parsed attributes of another preset; mName is assigned before setMasking so a
     * non-masking copy recomputes mClassName. The basic-effect name, source names, processes and
     * group are not copied.
     */
    public void initPresetFromItem(TransitionPresetItem item) {

        mName = item.mName;
        mMasking = item.mMasking;
        setMasking(mMasking);
        mAnimateType = item.mAnimateType;
        mAdjustDuration = item.mAdjustDuration;
        mDefaultDuration = item.mDefaultDuration.clone();
        mBasicEffectDuration = item.mBasicEffectDuration.clone();
        mStartOffset = item.mStartOffset.clone();
        mHue = item.mHue;
        mComplex = item.mComplex;
        mThumbnailImage = item.mThumbnailImage;
        mThumbnailGroupName = item.mThumbnailGroupName;
        mThumbnailFrameCount = item.mThumbnailFrameCount;
        mThumbnailLoopStart = item.mThumbnailLoopStart;
        mSubPath = item.mSubPath;
        mItemType = item.mItemType;

    }

    /**
     * Turning masking off also refreshes mClassName from mName; turning it on leaves mClassName as
     * it was.
     */
    public void setMasking(boolean masking) {

        mMasking = masking;

        if (!masking)
            basicTransitionClassName();

    }

    public boolean isMasking() {
        return mMasking;
    }

    public TransitionPresetGroup getGroup() {
        return mGroup;
    }
    public TransitionPresetGroup getOrgGroup() { return mOrgGroup; }

    public String getName() {
        return mName;
    }

    /**
     * Returns a Time built from the stored value through Time.valueOf, and zero when no duration
     * was parsed.
     */
    public Time getDefaultDuration() {

        if (mDefaultDuration != null)
            return Time.valueOf(mDefaultDuration.getValue());

        return Time.zero();

    }

    public Time getBasicEffectDuration() {
        return mBasicEffectDuration;
    }

    public boolean isComplex() {
        return mComplex;
    }

    public String getImage() {
        return mThumbnailImage;
    }

    public String getThumbnailFrameCount() {
        return mThumbnailFrameCount;
    }

    public String getThumbnailGroupName() {
        return mThumbnailGroupName;
    }

    /**
     * Picks the still thumbnail by replacing the group pattern's "t_%02d.jpg" with the formatted
     * loop-start frame, e.g. "fade_blur_t_%02d.jpg" with loop start "3" becomes "fade_blur_t_03".
     * mThumbnailGroupName must be non-null.
     */
    public Drawable getFrontDrawable() {

        if (mThumbnailGroupName.equalsIgnoreCase("")) {

            return GlobalResource.getDrawable("transition_none_t");

        } else if (!mThumbnailGroupName.isEmpty()) {

            int frame = Integer.parseInt(mThumbnailLoopStart);

            String replace = mThumbnailGroupName.replace("t_%02d.jpg", String.format("t_%02d", frame));
            return GlobalResource.getDrawable(replace);

        }

        return null;

    }

    /**
     * Builds the animated thumbnail name from the part of the group pattern before "_t_%02d.jpg":
     * the regex consumes characters only while that suffix does not begin at the current position,
     * so "fade_blur_t_%02d.jpg" yields "fade_blur" and the resource "image_sequence_fade_blur".
     * The cast assumes the resource is an AnimationDrawable.
     */
    public AnimationDrawable getAnimationDrawable() {

        if (!mThumbnailGroupName.isEmpty()) {

            String regex = "^((?!_t_%02d.jpg).)*";

            // 그룹 이름 : "fade_blur_" ~~ "fade_blur_t_%02d.jpg"까지
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(mThumbnailGroupName);

            if (matcher.find()) {

                String resName = "image_sequence_" + matcher.group();

                AnimationDrawable animation = (AnimationDrawable) GlobalResource.getDrawable(resName);
                return animation;

            } else {

                // Falls back to the dissolve sequence, prints a stack trace of a locally thrown
                // Throwable so the missing resource shows in logs, and still returns the fallback.
                AnimationDrawable animation = (AnimationDrawable) GlobalResource.getDrawable("image_sequence_transition_dissolve");

                try {

                    throw new Throwable("image_sequence_transition~ 리소스 찾을 수 없음. 확인 필요;");

                } catch (Throwable e) {
                    e.printStackTrace();
                }

                return animation;

            }

        }

        return null;

    }

    public void printValues() {

        Log.e(TAG, "mName:" + mName);
        Log.e(TAG, "mMasking:" + mMasking);
        Log.e(TAG, "mAnimateType:" + mAnimateType);
        Log.e(TAG, "mAdjustDuration:" + mAdjustDuration);
        Log.e(TAG, "mDefaultDuration:" + mDefaultDuration);
        Log.e(TAG, "mBasicEffectDuration:" + mBasicEffectDuration);
        Log.e(TAG, "mStartOffset:" + mStartOffset);
        Log.e(TAG, "mHue:" + mHue);
        Log.e(TAG, "mComplex:" + mComplex);
        Log.e(TAG, "mImage:" + mThumbnailImage);
        Log.e(TAG, "mThumbnailGroupName:" + mThumbnailGroupName);
        Log.e(TAG, "mThumbnailFrameCount:" + mThumbnailFrameCount);
        Log.e(TAG, "mThumbnailLoopStart:" + mThumbnailLoopStart);
        Log.e(TAG, "mSubPath:" + mSubPath);
        Log.e(TAG, "mItemType:" + mItemType);

    }

    public boolean isHistory() {
        return mIsHistory;
    }

    /**
     * Snapshots the current group into mOrgGroup, so a recent-use entry keeps pointing at its
     * source group even if mGroup is later reassigned; call it after initGroup.
     */
    public void setIsHistory(boolean mIsHistory) {
        this.mIsHistory = mIsHistory;

        // 최근사용한 전환 작업을 위해 원래 그룹을 기억해둔다.
        mOrgGroup = mGroup;
    }

    /**
     * Lowercased group name, the same folder name that getSourcePaths puts before each source.
     */
    public String getGroupName() {
        return mGroup.getName().toLowerCase();
    }

    public String sourceFilePath(String fileName) {

        if (mSubPath != null && !download)
            return null;

        String[] paths = fileName.split(":");

        if (paths.length < 2)
            return null;

        String prefix = paths[0];
        String suffix = paths[1];

        return null;

    }

    /**
     * Keeps the text before the first dot: "wave.mp4" gives "wave", "a.b.mp4" gives "a", and a
     * name without a dot comes back whole.
     */
    public String getFileNameOnly(String fileName) {

        String[] paths = fileName.split("\\.");

        return paths[0];

    }

    public List<TransitionPresetProcess> getProcesses() {
        return mProcesses;
    }

    public Asset getAsset(Context context, String fileName) {
        return Asset.valueOf(context, fileName, Asset.Type.VIDEO);
    }

    /**
     * Turns the default source into a numbered pattern, e.g. "wave.mp4" becomes "wave_%d".
     */
    public String getSourceFormat() {
        String[] paths = defaultSourceName().split("\\.");
        return paths[0] + "_%d";
    }

    public String getSourceSubPath() {
        return mSubPath;
    }

    /**
     * Multi-source presets choose by track shape; single-source ones use the first usable name.
     */
    public String getSourceName(AGSize size) {

        if (multipleSource) {

            return multipleSourceNameWithTrackSize(size);

        }

        return defaultSourceName();

    }

    /**
     * Lists the track-shaped source first, then every other set name in portrait, landscape,
     * square order, without filtering "none"; e.g. 1920x1080 with portrait "p", landscape "l",
     * square "none" gives ["l", "p", "none"].
     */
    public List<String> getSources(AGSize size) {

        List<String> sourceNames = new ArrayList<>();

        String sourceName = multipleSourceNameWithTrackSize(size);
        sourceNames.add(sourceName);

        if (mPortraitSourceName != null && !mPortraitSourceName.equals(sourceName)) {
            sourceNames.add(mPortraitSourceName);
        }

        if (mLandscapeSourceName != null && !mLandscapeSourceName.equals(sourceName)) {
            sourceNames.add(mLandscapeSourceName);
        }

        if (mSquareSourceName != null && !mSquareSourceName.equals(sourceName)) {
            sourceNames.add(mSquareSourceName);
        }

        return sourceNames;

    }

    protected String getSourcePath(String sourceName, String subPath) {
        return subPath + "/" + sourceName;
    }

    /**
     * Same ordering as getSources, with each name prefixed by the lowercased group name, e.g.
     * group "Wave" and landscape "l.mp4" put "wave/l.mp4" first for a wide track.
     */
    public List<String> getSourcePaths(AGSize size) {

        List<String> sourceNames = new ArrayList<>();

        String groupPath = mGroup.getName().toLowerCase();
        String sourceName = multipleSourceNameWithTrackSize(size);

        sourceNames.add(getSourcePath(sourceName, groupPath));

        if (mPortraitSourceName != null && !mPortraitSourceName.equals(sourceName)) {
            sourceNames.add(getSourcePath(mPortraitSourceName, groupPath));
        }

        if (mLandscapeSourceName != null && !mLandscapeSourceName.equals(sourceName)) {
            sourceNames.add(getSourcePath(mLandscapeSourceName, groupPath));
        }

        if (mSquareSourceName != null && !mSquareSourceName.equals(sourceName)) {
            sourceNames.add(getSourcePath(mSquareSourceName, groupPath));
        }

        return sourceNames;

    }

    public boolean isPrepared() {

        return checkResource(getDefaultDuration());

    }

    /**
     * Looks under the I420 directory for a folder named after the 1920x1080 track's source without
     * its extension, and counts the preset ready when it holds at least 95% of the frames a 30 fps
     * clip of the given duration needs; e.g. 2 s means 60 frames, so at least 57 files. A missing
     * or empty folder means not ready.
     */
    public boolean checkResource(Time duration) {

        Log.logInfo("checkResource :"+getName() + " " + getFileNameOnly(getSourceName(new AGSize(1920, 1080))));

        File file = new File(I420.getDirectoryPath() + "/" + getFileNameOnly(getSourceName(new AGSize(1920, 1080))));
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                // 30fps 기준 프레임 수의 95% 이상이 있어야 준비된 것으로 본다.
                double frameCount = duration.getSeconds() * 30;
                float frameLimit = (float) 19 / 20;
                double frameTotal = frameCount * frameLimit;
                return !(files.length < frameTotal);
            }
        }

        return false;

    }

    public boolean download() {

        return false;

    }

    @Override
    public boolean isObtained() {

        return false;

    }

    @Override
    public boolean isUpdatingChecked() {

        return false;
    }

    public String cacheKey() {
        return null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * mClassName is null unless setMasking(false) found a known name; callers may overwrite it, as
     * createComplexTransition does.
     */
    public ProcessTransition createProcessTransitionWithDuration(Time duration) {

        ProcessTransition transition = new ProcessTransition();
        transition.setClassName(mClassName);
        transition.setDuration(duration);
        transition.setAnimateTypeString(mAnimateType);

        return transition;

    }

    /**
     * Unlike multipleSourceNameWithTrackSize, a square track counts as landscape here. The first
     * process whose type matches the orientation or is "default" supplies mask position, transform
     * and fill mode, so list order decides between a "default" entry and an orientation entry;
     * with no match those settings are left untouched.
     */
    public AssetTransition createAssetTransitionWithSize(AGSize size) {

        String sourceName;

        if (multipleSource) {

            sourceName = multipleSourceNameWithTrackSize(size);

        } else {

            sourceName = defaultSourceName();

        }

        AssetTransition transition = new AssetTransition(sourceName);

        if (size.width >= size.height) {

            for (TransitionPresetProcess process : mProcesses) {

                if (process.mType.equals("landscape") || process.mType.equals("default")) {

                    transition.setMaskPosition(process.mMaskPosition);
                    transition.setTransformMode(process.mTransformMode);
                    transition.setFillMode(process.mFillMode);

                    break;

                }

            }

        } else if (size.width < size.height) {

            for (TransitionPresetProcess process : mProcesses) {

                if (process.mType.equals("portrait") || process.mType.equals("default")) {

                    transition.setMaskPosition(process.mMaskPosition);
                    transition.setTransformMode(process.mTransformMode);
                    transition.setFillMode(process.mFillMode);

                    break;

                }

            }

        }

        return transition;

    }

    /**
     * Scales the basic effect and its start offset by the ratio of the requested duration to the
     * default one; e.g. default 2 s, basic effect 1 s, offset 0.5 s and a 4 s request give rate 2,
     * a 2 s effect and a 1 s offset. The complex range spans the full duration from time, the
     * process range starts offset later and lasts the scaled effect, and the inner asset
     * transition shares the complex range.
     */
    public ComplexTransition createComplexTransition(AGSize size, Time time, Time duration) {

        String sourceName = defaultSourceName();

        String sourcePath = sourceFilePath(sourceName);

        Time basicDefaultDuration = duration == null ? mDefaultDuration : duration;
        Time startOffset = mStartOffset;
        Time basicDuration = mBasicEffectDuration;

        // The comparison uses raw Time values; equal durations keep the parsed basic effect and
        // offset unchanged.
        if (duration.getValue() != mDefaultDuration.getValue()) {
            double rate = duration.getSeconds() / mDefaultDuration.getSeconds();
            basicDuration = new Time(mBasicEffectDuration.getSeconds() * rate);
            startOffset = new Time(mStartOffset.getSeconds() * rate);
        }

        OptionMap optionMap = new OptionMap();
        optionMap.put("className", mClassName);
        optionMap.put("animateType", mAnimateType);
        // The "basicDuration" option carries the full transition duration, not the scaled basic
        // effect.
        optionMap.put("basicDuration", basicDefaultDuration);
        optionMap.put("startOffset", startOffset);

        ComplexTransition transition = new ComplexTransition(sourcePath, optionMap);

        // Same orientation rule as createAssetTransitionWithSize, but blend mode is copied too.
        if (size.width >= size.height) {

            for (TransitionPresetProcess process : mProcesses) {

                if (process.mType.equals("landscape") || process.mType.equals("default")) {

                    transition.setMaskPosition(process.mMaskPosition);
                    transition.setTransformMode(process.mTransformMode);
                    transition.setFillMode(process.mFillMode);
                    transition.setBlendMode(process.mBlendMode);

                    break;

                }

            }

        } else if (size.width < size.height) {

            for (TransitionPresetProcess process : mProcesses) {

                if (process.mType.equals("portrait") || process.mType.equals("default")) {

                    transition.setMaskPosition(process.mMaskPosition);
                    transition.setTransformMode(process.mTransformMode);
                    transition.setFillMode(process.mFillMode);
                    transition.setBlendMode(process.mBlendMode);

                    break;

                }

            }

        }

        // init transition
        TimeRange complexTimeRange = new TimeRange(time, basicDefaultDuration);
        transition.setTimeRange(complexTimeRange);
        transition.setGroupName(mGroup.mName);

        TimeRange processTimeRange = new TimeRange(transition.getTimeRange().getStart().add(startOffset), basicDuration);

        ProcessTransition processTransition = createProcessTransitionWithDuration(basicDefaultDuration);
        // The process runs the filter named by basic-effect, replacing the mClassName set just
        // before.
        processTransition.setClassName(basicTransitionClassNameFromString(mBasicEffect));
        processTransition.setTimeRange(processTimeRange);

        transition.setStartOffset(startOffset);
        transition.setProcessTransition(processTransition);
        transition.setProcessTimeRange(processTimeRange);

        AssetTransition assetTransition = createAssetTransitionWithSize(size);
        assetTransition.setTimeRange(transition.getTimeRange());

        transition.setAssetTransition(assetTransition);

        return transition;

    }

    public Transition createTransitionWithTrackSize(AGSize size, TimeRange timeRange) {
        return createTransitionWithTrackSize(size, timeRange.getStart(), timeRange.getDuration());
    }

    /**
     * Returns null for the "NONE" preset. Otherwise complex wins over masking, which wins over a
     * plain process transition, and each result gets its name, the group name as category and a
     * type tag matching its class.
     */
    public Transition createTransitionWithTrackSize(AGSize size, Time time, Time duration) {

        if (mName.equals("NONE")) {

            return null;

        } else {

            Transition transition;

            if (mComplex) {

                transition = createComplexTransition(size, time, duration);

            } else if (mMasking) {

                transition = createAssetTransitionWithSize(size);
                transition.setTimeRange(new TimeRange(time, duration));

            } else {

                transition = createProcessTransitionWithDuration(duration);
                transition.setTimeRange(new TimeRange(time, duration));

            }

            if (transition != null) {

                transition.setName(mName);
                transition.setCategoryName(mGroup.mName);

                if (transition instanceof AssetTransition) {

                    ((AssetTransition) transition).setGroupName(mGroup.mName);
                    transition.setTransitionType(Transition.TransitionType.ASSET);

                } else if (transition instanceof ProcessTransition) {

                    transition.setTransitionType(Transition.TransitionType.PROCESS);

                } else {

                    ((ComplexTransition) transition).setGroupName(mGroup.mName);
                    ((ComplexTransition) transition).getAssetTransition().setGroupName(mGroup.mName);

                    transition.setTransitionType(Transition.TransitionType.COMPLEX);

                }

            }

            // Records the requested duration on every result, whichever builder produced it.
            transition.setApplyDuration(duration);

            return transition;

        }

    }

}
