/*
 * Holds a layer's type, name, tag, option map, value list, a snapshot of that list and an opacity.
 * Value lists are copied whenever they are set or read, and the option map is rebuilt through new
 * OptionMap on both get and set. The snapshot is the exception: getCacheValues hands back the
 * stored list itself. The no-argument constructor leaves these fields unset until init is called.
 */
package com.privodex.av.multitrack.layer;

import com.privodex.av.multitrack.ObjectBase;
import com.privodex.lang.OptionMap;

import java.util.ArrayList;
import java.util.List;

public class LayerBase extends ObjectBase {

    /*** variables ***/

    protected String mName;
    protected String mTag;
    protected String mType;
    protected OptionMap mOption;
    protected List mValues;
    /**
     * Stays null until cacheValues is first called. After that it is a separate list, so later
     * setValues calls do not change it.
     */
    protected List mCacheValues;
    protected double mOpacity;


    /*** construct/destruct ***/

    public LayerBase() {}

    public LayerBase(String type, String baseText, String tag) {
        init(type, baseText, tag);
    }


    /*** public methods ***/

    public void cacheValues() {
        mCacheValues = new ArrayList<>(mValues);
    }

    public boolean containsOptionKey(String key) {
        return mOption.containsKey(key);
    }

    public List getCacheValues() {
        return mCacheValues;
    }

    public String getName() {
        return mName;
    }

    public double getOpacity() {
        return mOpacity;
    }

    public OptionMap getOptionMap() {
        return new OptionMap(mOption);
    }

    public String getTag() {
        return mTag;
    }

    public String getType() {
        return mType;
    }

    public List getValues() {
        return new ArrayList<>(mValues);
    }

    public void init(String type, String baseText, String tag) {
        mType = type;
        mName = baseText;
        // A null tag is stored as an empty string, so the tag is not null right after init; setTag
        // does not apply this rule.
        if(tag == null) mTag = "";
        else mTag = tag;

        // init replaces the option map and the value list with empty ones, so calling it again
        // discards earlier options and values.
        mOption = new OptionMap();
        mValues = new ArrayList<>();
    }

    public void setName(String name) {
        mName = name;
    }

    public void setOpacity(double opacity) {
        mOpacity = opacity;
    }

    public void setOptionMap(OptionMap optionMap) {
        mOption = new OptionMap(optionMap);
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setValues(Object values) throws ClassCastException {

        if(values instanceof List)
            mValues = new ArrayList((List) values);
        else
            throw new ClassCastException();
    }

    public void setValues(List values) {
        mValues = new ArrayList(values);
    }

}
