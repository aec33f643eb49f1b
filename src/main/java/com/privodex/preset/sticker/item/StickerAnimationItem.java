/*
 * Holds one sticker animation option: an identifier plus the names of its normal and selected
 * thumbnails, read from the keys "id", "thumb-normal" and "thumb-selected" of an option map.
 * StickerManager.getAnimationItem finds items by that identifier.
 */
package com.privodex.preset.sticker.item;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetItem;

public class StickerAnimationItem extends PresetItem {

    //----------------------------------------------------------------------------------------
    //  Property
    //----------------------------------------------------------------------------------------

    private Integer mIdentifier;

    private String mThumbNormalName;
    private String mThumbSelectedName;

    //----------------------------------------------------------------------------------------
    //  Initialize
    //----------------------------------------------------------------------------------------

    public StickerAnimationItem(OptionMap optionMap) {
        // Fields are filled only through initAttributes, which can be called again later to reread
        // another map.
        initAttributes(optionMap);
    }

    //----------------------------------------------------------------------------------------
    //  Getter / Setter
    //----------------------------------------------------------------------------------------

    public Integer getIdentifier() { return mIdentifier; }

    public String getThumbNormalName() { return mThumbNormalName; }

    public String getThumbSelectedName() { return mThumbSelectedName; }

    //----------------------------------------------------------------------------------------
    //  Override
    //----------------------------------------------------------------------------------------

    @Override
    public void initAttributes(OptionMap optionMap) {
        // Reset all attributes before reading them
        mIdentifier = -1;
        mThumbNormalName = null;
        mThumbSelectedName = null;

        // Identifier
        if (optionMap.containsKey("id")) {
            // The value must be an Integer at runtime or the cast throws ClassCastException; a map
            // without "id" leaves -1.
            mIdentifier = (Integer) optionMap.get("id");
        }

        // Thumb normal resource
        if (optionMap.containsKey("thumb-normal")) {
            mThumbNormalName = (String) optionMap.get("thumb-normal");
        }

        // Thumb selected resource
        if (optionMap.containsKey("thumb-selected")) {
            // A map lacking this key leaves the name null, since every field was reset above.
            mThumbSelectedName = (String) optionMap.get("thumb-selected");
        }
    }

    @Override
    public boolean isObtained() {
        // Fixed false for every animation item, whatever its attributes.
        return false;
    }

    @Override
    public boolean isUpdatingChecked() {
        return false;
    }

}
