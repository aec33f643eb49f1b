/*
 * Models one filter preset: its names, images, opacity settings, purchase flags and an ordered
 * list of processes. It turns those processes into a GLProcessGroup for rendering. A slider-first
 * "value" ordering of the processes is cached in mValueProcesses; compareProcessTo and
 * getValueProcessValues rebuild that cache, while getValueProcess and getValueProcesses read it as
 * it stands. The parser calls initAttributes, then initGroup, then initItemType, in that order.
 * Obtained and update-checked flags persist through StoreService.
 */
package com.privodex.preset.filter;

import com.privodex.GlobalFeature;
import com.privodex.gl.GLContext;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.process.GLProcessGroup;
import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetItem;
import com.privodex.support.store.StoreService;
import com.privodex.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class FilterPresetItem extends PresetItem implements Cloneable {

    /**
     * Owning theme, set by initGroup; getCategoryName and compareProcessTo read it.
     */
    protected FilterPresetGroup mGroup;

    protected String mName;
    protected String mPrimaryImageName;
    protected String mSecondaryImageName;
    protected String mThumbnailImageName;
    protected String mTagName;

    protected double mDefaultOpacity;
    protected boolean mResetOpacity;

    /**
     * Top-level processes in parse order; an entry may be a process group holding nested
     * processes.
     */
    protected List<FilterPresetProcess> mProcesses = new ArrayList<>();
    /**
     * Slider-first copy of mProcesses, replaced whenever cacheValueProcesses runs.
     */
    protected List<FilterPresetProcess> mValueProcesses = new ArrayList<>();

    /**
     * Purchase flags read by initItemType to choose the item type.
     */
    protected boolean mPremium;
    protected boolean mFreeAfterInstagram;
    protected boolean mFreeAfterReview;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public GLProcess getGLProcess(boolean ignoreNormal, GLTransformMode transformMode) {
        return getGLProcess(ignoreNormal, transformMode, null, null);
    }

    /**
     * 해당 Item 에 대한 GLProcess 를 생성하여 반환한다.
     *      -   ignoreNormal    : true 이면 Complex Process 는 제외한다.
     */
    public GLProcess getGLProcess(boolean ignoreNormal, final GLTransformMode transformMode, final OptionMap options, GLContext context) {

        GLProcessGroup processGroup;
        GLProcess process;

        // FilterPresetProcess array to GLProcessGroup.
        processGroup = new GLProcessGroup(context);

        // With no processes the group holds one plain GLFilter. With processes the group can end
        // up empty if every entry is skipped as complex or returns null.
        if (mProcesses.size() > 0) {
            for (FilterPresetProcess presetFilterProcess : mProcesses) {
                // ignoreNormal both skips complex processes here and is passed down, so nested
                // processes can apply the same rule.
                if (ignoreNormal && presetFilterProcess.isComplex()) {
                    continue;
                }

                process = presetFilterProcess.getGLProcess(ignoreNormal, options, context);

                if (process != null) {
                    processGroup.addProcess(process);
                }
            }
        } else {

            // Normal GLFilter.
            processGroup.addProcess(new GLFilter(context));
        }

        return processGroup;
    }

    /**
     * Rebuilds mValueProcesses on every call: processes with an opacity slider come first, then
     * all others, each keeping its original order. For example, A(other), B(opacity), C(other)
     * become B, A, C.
     */
    public List<FilterPresetProcess> cacheValueProcesses() {

        // Relieve instance from memory.
        if (mValueProcesses != null) mValueProcesses = null;
        // Create value processes.
        List<FilterPresetProcess> valueProcesses = new ArrayList<>();

        for (FilterPresetProcess process : mProcesses) {
            if (process.isSliderOpacity()) {
                valueProcesses.add(process);
            }
        }
        for (FilterPresetProcess process : mProcesses) {
            if (!process.isSliderOpacity()) {
                valueProcesses.add(process);
            }
        }

        mValueProcesses = valueProcesses;

        return valueProcesses;
    }

    /**
     * 해당 Item 이 가지고 있는 Process 들의 PresetFilterProcess.SliderType 을 비교하여 처리 결과를 반환한다.
     */
    public enum ProcessComparison {

        EQUAL,
        SIMILAR,
        DIFFERENT
    }

    /**
     * Rebuilds the value lists of both items, so the call changes both. EQUAL needs both lists
     * non-empty, the same group instance, equal default opacity, this item's reset flag off, and
     * the same slider type at each position. SIMILAR drops only the slider-type check, and every
     * other case, including an empty list, is DIFFERENT.
     */
    public ProcessComparison compareProcessTo(FilterPresetItem presetItem) {

        cacheValueProcesses();
        presetItem.cacheValueProcesses();

        // Default type 과 개수가 같은지 비교한다.
        boolean isSameProcesses = mValueProcesses.size() == presetItem.mValueProcesses.size();

        if (isSameProcesses) {

            // 전환하려는 PresetFilterElement 가 원래 가지고 있던 PresetFilterElement 와 또한 같아야 한다.
            // 이 경우, Default type 또한 모두 같아야 한다는 의미이다.
            // 물론, 원래 Default 타입은 이미 Value process 로 정렬된다.
            // 따라서 index 별로 타입 비교만 하면 된다.

            for (int i = 0; i < mValueProcesses.size(); i++) {
                FilterPresetProcess valueProcess = mValueProcesses.get(i);
                FilterPresetProcess presetValueProcess = presetItem.mValueProcesses.get(i);
                // The loop runs over all positions rather than stopping at the first mismatch; the
                // result is the same.
                if (!valueProcess.mSliderType.equals(presetValueProcess.mSliderType)) {
                    isSameProcesses = false;
                }
            }
        }

        if (mValueProcesses.size() != 0 &&
                presetItem.mValueProcesses.size() != 0) {
            if (mGroup == presetItem.mGroup &&
                    mDefaultOpacity == presetItem.mDefaultOpacity &&
                    !mResetOpacity &&

                    isSameProcesses) {
                return ProcessComparison.EQUAL;
            } else if (mGroup == presetItem.mGroup &&
                    mDefaultOpacity == presetItem.mDefaultOpacity &&
                    !mResetOpacity) {
                return ProcessComparison.SIMILAR;
            }
        }
        return ProcessComparison.DIFFERENT;
    }

    /**
     * Comparisons use the upper-cased name, so input case does not matter: "b&w" returns "B&W".
     * Names in the fixed list return fully upper-cased, a few mixed names get a fixed spelling,
     * and all others are capitalized.
     */
    public String getCapitalizeName() {
        String filterName = getName();
        String filterNameUpper = filterName.toUpperCase();

        // 모두 OX, OXO 처럼 대문자로 표기되는 필터명 이후에 추가
        if (filterNameUpper.equalsIgnoreCase("5:30 AM") ||

                filterNameUpper.equalsIgnoreCase("B&W") ||
                filterNameUpper.equalsIgnoreCase("X-PRO") ||

                filterNameUpper.equalsIgnoreCase("EX1") ||
                filterNameUpper.equalsIgnoreCase("TW1") ||
                filterNameUpper.equalsIgnoreCase("TW2") ||
                filterNameUpper.equalsIgnoreCase("TW3") ||
                filterNameUpper.equalsIgnoreCase("EX2") ||
                filterNameUpper.equalsIgnoreCase("EX3") ||
                filterNameUpper.equalsIgnoreCase("REC") ||

                filterNameUpper.equalsIgnoreCase("BW200") ||
                filterNameUpper.equalsIgnoreCase("BW800") ||
                filterNameUpper.equalsIgnoreCase("PX600") ||
                filterNameUpper.equalsIgnoreCase("TMAX") ||
                filterNameUpper.equalsIgnoreCase("XP2") ||
                filterNameUpper.equalsIgnoreCase("XOXO")) {
            return filterNameUpper;
        } else if (filterNameUpper.equalsIgnoreCase("BW200 NIGHT")) {
            return "BW200 Night";
        } else if (filterNameUpper.equalsIgnoreCase("BW400 NIGHT")) {
            return "BW400 Night";
        } else if (filterNameUpper.equalsIgnoreCase("TMAX NIGHT")) {
            return "TMAX Night";
        } else if (filterNameUpper.equalsIgnoreCase("IR FILTER")) {
            return "IR Filter";
        } else if (filterNameUpper.equalsIgnoreCase("SWAN-B")) {
            return "Swan-B";
        } else if (filterNameUpper.equalsIgnoreCase("PRINCESS-B")) {
            return "Princess-B";
        } else {
            // Locale.ENGLISH keeps lower-casing independent of the device locale.
            return StringUtil.toCapitalize(filterName.toLowerCase(Locale.ENGLISH));
        }
    }

    public String getCategoryName() {
        // Requires initGroup to have run.
        return mGroup.getName();
    }

    public double getDefaultOpacity() {
        return mDefaultOpacity;
    }

    public String getName() {
        return mName;
    }

    public String getPrimaryImageName() {
        return mPrimaryImageName;
    }

    public FilterPresetProcess getProcess(int index) {
        return mProcesses.get(index);
    }

    /**
     * Copies what each process's own getIterator yields into a new list. The returned iterator
     * walks that snapshot, so later changes to mProcesses are not seen.
     */
    public Iterator<FilterPresetProcess> getProcessIterator() {

        List<FilterPresetProcess> presetFilterProcesses = new ArrayList<>();

        for (FilterPresetProcess presetFilterProcess : mProcesses) {
            Iterator<FilterPresetProcess> iterator = presetFilterProcess.getIterator();
            while (iterator.hasNext()) presetFilterProcesses.add(iterator.next());
        }

        return presetFilterProcesses.iterator();
    }

    /**
     * Returns one opacity per top-level process in mProcesses order, unlike getValueProcessValues,
     * which uses slider-first order.
     */
    public List<Double> getProcessValues() {

        List<Double> values = new ArrayList<>();

        for (FilterPresetProcess presetFilterProcess : mProcesses) {
            values.add(presetFilterProcess.mOpacity);
        }

        return values;
    }

    public List<FilterPresetProcess> getProcesses() {
        return mProcesses;
    }

    public boolean getResetOpacity() {
        return mResetOpacity;
    }

    public String getSecondaryImageName() {
        return mSecondaryImageName;
    }

    public String getTagName() {
        return mTagName;
    }

    public String getThumbnailImageName() {
        return mThumbnailImageName;
    }

    /**
     * Indexes the list built by the last cacheValueProcesses call. Before any such call that list
     * is empty.
     */
    public FilterPresetProcess getValueProcess(int index) {
        return mValueProcesses.get(index);
    }

    /**
     * Refreshes the cache, then returns opacities in the same slider-first order that
     * isEqualToValues expects.
     */
    public List<Double> getValueProcessValues() {

        cacheValueProcesses();

        List<Double> values = new ArrayList<>();

        for (FilterPresetProcess presetFilterProcess : mValueProcesses) {
            values.add(presetFilterProcess.mOpacity);
        }

        return values;
    }

    /**
     * Returns the cached list as it stands, without rebuilding it.
     */
    public List<FilterPresetProcess> getValueProcesses() {
        return mValueProcesses;
    }

    public boolean hasProcess(String typeName) {
        return hasProcess(FilterPresetProcess.Type.from(typeName));
    }

    /**
     * 해당 Item 이 가진 Process 중 가장 Base 가 되는 Process-Type 을 가지고 있는 지 여부를 반환한다.
     */
    public boolean hasProcess(FilterPresetProcess.Type processType) {

        // Compares types by identity across the flattened processes, so nested entries also count.
        Iterator<FilterPresetProcess> iterator = getProcessIterator();

        while (iterator.hasNext()) {
            if (iterator.next().mType == processType) {
                return true;
            }
        }
        return false;
    }

    /**
     * 해당 Item 이 가지고 있는 각 Process 들의 Base Process-Type 중에 TEXTURE 종류가 있는 지 여부를 반환한다.
     */
    public boolean hasProcessTexture() {

        Iterator<FilterPresetProcess> iterator = getProcessIterator();

        while (iterator.hasNext()) {
            if (iterator.next().mType.isTexture()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 해당 Item 이 가지고 있는 각 Process 들 중에 PresetFilterProcessType.TEXTURE-SHUFFLE 가 존재하는 지 체크한다.
     */
    public boolean hasProcessTextureShuffle() {

        Iterator<FilterPresetProcess> iterator = getProcessIterator();

        while (iterator.hasNext()) {
            if (iterator.next().mType.isTextureShuffle()) {
                return true;
            }
        }
        return false;
    }

    public int indexOf(FilterPresetProcess filterProcess) {

        for (int i = 0; i < mProcesses.size(); i++) {
            FilterPresetProcess presetFilterProcess = mProcesses.get(i);
            // Matches by reference, not equals, and only among top-level processes; the result is
            // -1 when the process is absent.
            if (filterProcess == presetFilterProcess) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void initAttributes(OptionMap attributes) {
        // Missing keys default to an opacity of 0 and to false flags.
        mDefaultOpacity = attributes.getDouble("default_opacity", 0);
        mResetOpacity = attributes.getBoolean("reset_opacity", false);
        mName = attributes.getString("name");
        mPrimaryImageName = attributes.getString("image");
        mThumbnailImageName = attributes.getString("thumbnail");
        mTagName = attributes.getString("tag");

        mPremium = attributes.getBoolean("premium", false);
        mFreeAfterInstagram = attributes.getBoolean("free_with_instagram", false);
        mFreeAfterReview = attributes.getBoolean("free_with_review", false);
    }

    public void initGroup(FilterPresetGroup group) {
        mGroup = group;

        // Requires mName to be set, so initAttributes must run first. A name containing "Normal"
        // anywhere, case-sensitively, flags the group.
        if (mName.contains("Normal")) mGroup.mHasNormalFilter = true;
    }

    public void initItemType() {
        if (mGroup != null) {
            ItemType itemType = mGroup.getItemType();
            // Starts from the group's type. Premium overrides only a NORMAL group type, and when
            // it does, the other two flags are not checked. The Instagram flag, then the review
            // flag, override any other group type; for example, a PREMIUM group with the premium
            // and review flags set gives FREE_AFTER_REVIEW.
            setItemType(itemType);

            if (itemType == ItemType.NORMAL && mPremium) {
                setItemType(ItemType.PREMIUM);
            } else if (mFreeAfterInstagram) {
                setItemType(ItemType.FREE_AFTER_INSTAGRAM);
            } else if (mFreeAfterReview) {
                setItemType(ItemType.FREE_AFTER_REVIEW);
            }
        }
    }

    /**
     * 현재 아이템의 모든 프로세스가 특정 벨류에 매칭하는지 여부를 반환. 소수점 2자리 비교. 매칭시 true 반환.
     */
    public boolean isEqualToValues(List<Double> values) {

        // Builds this item's opacities in the same slider-first order as cacheValueProcesses,
        // without touching the cache.
        List<Double> thisValues = new ArrayList<>();

        for (FilterPresetProcess presetFilterProcess : mProcesses) {
            if (presetFilterProcess.isSliderOpacity()) {
                thisValues.add(presetFilterProcess.mOpacity);
            }
        }
        for (FilterPresetProcess presetFilterProcess : mProcesses) {
            if (!presetFilterProcess.isSliderOpacity()) {
                thisValues.add(presetFilterProcess.mOpacity);
            }
        }

        boolean isEqual = true;

        try {
            for (int i = 0; i < thisValues.size(); i++) {
                // Both values are scaled by 100 and truncated before comparing, so 0.505 and 0.509
                // match (both give 50) while 0.5 and 0.49 do not.
                if ((int) (thisValues.get(i) * 100) != (int) (values.get(i) * 100)) {
                    isEqual = false;
                }
            }
            return isEqual;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean isObtained() {
        // The update key also includes the app version name, so a flag set under one version is
        // not read under another.
        return StoreService.service().getBoolean(getObtainFilterStoreKey());
    }

    @Override
    public boolean isUpdatingChecked() {
        return StoreService.service().getBoolean(getUpdateFilterStoreKey());
    }

    public void setObtained() {
        StoreService.service().setValue(getObtainFilterStoreKey(), true);
    }

    public void setUpdatingChecked() {
        StoreService.service().setValue(getUpdateFilterStoreKey(), true);
    }

    private String getObtainFilterStoreKey() {
        // The key uses only the filter name, so items with the same name in different groups share
        // one flag.
        return String.format("ObtainFilterBadge-%s", getName());
    }

    private String getUpdateFilterStoreKey() {
        return String.format("UpdateFilterBadge-%s-%s", GlobalFeature.getAppPackageVersionName(), getName());
    }

    @Override
    public String toString() {
        return "FilterPresetItem{" +
                "name='" + mName + '\'' +
                '}';
    }
}
