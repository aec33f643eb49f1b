/*
 * Represents one update group of filter items, tagged with the "version" attribute read in
 * initAttributes. Both update flags always report false.
 */
package com.privodex.preset.filter;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetGroup;

public class FilterUpdateGroup extends PresetGroup<FilterUpdateItem> {

    protected String mFilterUpdateVersion;


    /*
     *  Getter
     */

    public String getVersion() {
        return mFilterUpdateVersion;
    }


    /*
     *  Updating
     */

    @Override
    public boolean isObtained() {
        return false;
    }

    @Override
    public boolean isUpdatingChecked() {
        return false;
    }


    /*
     *  Initializing
     */

    @Override
    public void initAttributes(OptionMap attributes) {
        mFilterUpdateVersion = attributes.getString("version");
    }
}
