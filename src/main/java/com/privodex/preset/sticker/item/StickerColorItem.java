/*
 * Holds one sticker color option: an identifier, a value string and a thumbnail name, filled from
 * an option map by initAttributes on construction. Each field is reset just before its key is
 * checked, so rereading a map that lacks a key clears the earlier value. debugLog joins all three
 * fields into one string for Log.a.
 */
package com.privodex.preset.sticker.item;

import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetItem;

public class StickerColorItem extends PresetItem {

    //----------------------------------------------------------------------------------------
    //  Property
    //----------------------------------------------------------------------------------------

    private Integer mIdentifier;
    private String mValue;
    private String mThumbnail;

    //----------------------------------------------------------------------------------------
    //  Initialize
    //----------------------------------------------------------------------------------------

    public StickerColorItem(OptionMap optionMap) {
        initAttributes(optionMap);
    }

    //----------------------------------------------------------------------------------------
    //  Getter / Setter
    //----------------------------------------------------------------------------------------

    public int getIdentifier() { return mIdentifier; }

    public String getValue() { return mValue; }

    public String getThumbnail() { return mThumbnail; }

    //----------------------------------------------------------------------------------------
    //  Debug
    //----------------------------------------------------------------------------------------

    public void debugLog() {
        // String concatenation shows a missing value or thumbnail as "null", so the string is
        // built even when those keys were absent.
        Log.a("ID: " + mIdentifier + " VALUE: " + mValue + " THUMBNAIL: " + mThumbnail);
    }

    //----------------------------------------------------------------------------------------
    //  Override
    //----------------------------------------------------------------------------------------

    @Override
    public void initAttributes(OptionMap optionMap) {

        // Identifier
        mIdentifier = -1;
        if (optionMap.containsKey("id")) {
            // The cast requires an Integer; a missing key leaves -1, which getIdentifier unboxes
            // to the int -1.
            mIdentifier = (Integer) optionMap.get("id");
        }

        // Value
        mValue = null;
        if (optionMap.containsKey("value")) {
            // A non-String value under "value" makes this cast throw ClassCastException.
            mValue = (String) optionMap.get("value");
        }

        // Thumbnail resource
        mThumbnail = null;
        if (optionMap.containsKey("thumbnail")) {
            mThumbnail = (String) optionMap.get("thumbnail");
        }

    }

    @Override
    public boolean isObtained() {
        // Fixed false for every color item, whatever its attributes.
        return false;
    }

    @Override
    public boolean isUpdatingChecked() {
        return false;
    }

}
