/*
 * Describes one group of transition presets: its display name, primary and thumbnail image names,
 * and premium flag. initAttributes reads these from an option map, along with the item type
 * derived from the same map. The group always reports itself as obtained and update-checked, and
 * its string form is its name.
 */
package com.privodex.preset.transition;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetGroup;
import com.privodex.preset.PresetItem;

/**
 * Class           : TransitionPresetGroup <br>
 * Description     : 전환 효과 프리셋 그룹 데이터<br>
 */
public class TransitionPresetGroup extends PresetGroup<TransitionPresetItem> {

    /*****************************************************************************************/
    // MARK: - Data field.
    /*****************************************************************************************/

    /**
     * 프리셋 그룹의 콘텐츠 이름
     */
    protected String mName;
    protected String mPrimaryImageName;
    protected String mThumbnailImageName;

    /**
     * Read from the "premium" option in initAttributes.
     */
    protected boolean mPremium;
    protected boolean mHasNormalTransition;

    /*****************************************************************************************/
    // MARK: - Override Control Method.
    /*****************************************************************************************/

    @Override
    public boolean isObtained() {
        // Returns true unconditionally, whatever mPremium holds.
        return true;
    }

    @Override
    public boolean isUpdatingChecked() {
        // Also returns true unconditionally for every group of this type.
        return true;
    }

    @Override
    public void initAttributes(OptionMap optionMap) {

        // 이름 설정.
        mName = optionMap.getString("name");

        // 이미지 이름 설정.
        mPrimaryImageName = optionMap.getString("image");

        // 유료 값 설정.
        mPremium = optionMap.getBoolean("premium");

        // 썸네일 이미지 이름 설정.
        mThumbnailImageName = optionMap.getString("thumbnail");

        // The item type is derived from the whole option map by PresetItem.ItemType.from, not from
        // a single key read here.
        mItemType = PresetItem.ItemType.from(optionMap);
    }

    /*****************************************************************************************/
    // MARK: - Control Method.
    /*****************************************************************************************/

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public boolean hasNormalTransition() {
        return mHasNormalTransition;
    }

    public String getImageName() {
        return mPrimaryImageName;
    }
    public void setImageName(String imageName) {
        this.mPrimaryImageName = imageName;
    }

    public String getThumbnailName() {
        return mThumbnailImageName;
    }
    public void setThumbnailName(String thumbnailName) {
        this.mThumbnailImageName = thumbnailName;
    }

    @Override
    public String toString() {
        // Returns the display name, so the group can be shown directly wherever its string form is
        // used.
        return mName;
    }
}
