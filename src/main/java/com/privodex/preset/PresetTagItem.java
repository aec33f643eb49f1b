/*
 * A preset item that takes its id, index, type, name, language key and resource names from an
 * option map at construction, keeping the field defaults for any absent key. Its type is STYLE,
 * FUNCTION or THEME, and it reports itself as neither obtained nor checked for updates.
 */
package com.privodex.preset;

import com.privodex.lang.OptionMap;

public class PresetTagItem extends PresetItem {

    public enum Type {
        STYLE,
        THEME,
        FUNCTION;

        /**
         * Exact, case-sensitive match; any other string, including "Style", becomes THEME.
         */
        public static Type fromString(String typeString) {

            if (typeString.equals("style")) {
                return STYLE;

            } else if (typeString.equals("function")) {
                return FUNCTION;

            } else {
                return THEME;
            }
        }
    }

    /**
     * -1 marks an item whose map had no id.
     */
    protected int mId = -1;
    protected int mIndex = 0;

    protected Type mType = Type.THEME;

    protected String mName = "";
    protected String mLanguageKey = "";

    protected String mNormalResourceName = null;
    protected String mSelectedResourceName = null;


    public PresetTagItem(OptionMap infoOptionMap) {
        super();
        // Runs after the field initializers, so the defaults above are already set and only keys
        // present in the map override them.
        initAttributes(infoOptionMap);
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public int getId() {
        return mId;
    }

    public Type getType() {
        return mType;
    }

    public String getLanguageKey() {
        return mLanguageKey;
    }

    public String getName() {
        return mName;
    }

    public String getNormalResourceName() {
        return mNormalResourceName;
    }

    public String getSelectedResourceName() {
        return mSelectedResourceName;
    }

    public void setNormalResourceName(String normalResourceName) {
        mNormalResourceName = normalResourceName;
    }

    public void setSelectedResourceName(String selectedResourceName) {
        mSelectedResourceName = selectedResourceName;
    }

    @Override
    public boolean isUpdatingChecked() {
        return false;
    }

    @Override
    public boolean isObtained() {
        return false;
    }

    /**
     * The item type is not read from the map, so the type checks inherited from PresetItem stay
     * false unless setItemType is called.
     */
    @Override
    public void initAttributes(OptionMap optionMap) {
        if (optionMap.containsKey("id")) {
            // The id and index values must be Integer objects for the unboxing cast; any other
            // type throws ClassCastException.
            mId = (int) optionMap.get("id");
        }

        if (optionMap.containsKey("index")) {
            mIndex = (int) optionMap.get("index");
        }

        if (optionMap.containsKey("type")) {
            mType = Type.fromString((String) optionMap.get("type"));
        }

        if (optionMap.containsKey("name")) {
            mName = (String) optionMap.get("name");
        }

        if (optionMap.containsKey("language-key")) {
            mLanguageKey = (String) optionMap.get("language-key");
        }

        if (optionMap.containsKey("normal_resource_name")) {
            mNormalResourceName = optionMap.getString("normal_resource_name");
        }

        if (optionMap.containsKey("selected_resource_name")) {
            mSelectedResourceName = optionMap.getString("selected_resource_name");
        }
    }
}
