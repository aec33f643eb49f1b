/*
 * Represents a single filter listed in an update, with its name and theme read from attributes.
 * The owning group is attached separately through initGroup. Both update flags always report
 * false.
 */
package com.privodex.preset.filter;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetItem;

public class FilterUpdateItem extends PresetItem {

    protected FilterUpdateGroup mGroup;


    /*
     *  Updating
     */

    @Override
    public boolean isObtained() {
        return false;
    }


    /*
     *  Properties
     */

    protected String nName;
    /**
     * Both values come straight from the "name" and "theme" attributes, which may be absent.
     */
    protected String nTheme;


    /*
     *  Getter
     */

    public String getName() {
        return nName;
    }

    public String getTheme() {
        return nTheme;
    }


    /*
     *  Updating
     */

    @Override
    public boolean isUpdatingChecked() {
        return false;
    }


    /*
     *  Initializing
     */

    public void initGroup(FilterUpdateGroup group) {
        mGroup = group;
    }

    @Override
    public void initAttributes(OptionMap attributes) {
        nName = attributes.getString("name");
        nTheme = attributes.getString("theme");
    }
}
