/*
 * A theme with a thumbnail name, its filters in parse order, and a flag the parser sets when a
 * filter is named "Normal"; destroy clears only the three name strings and leaves the filters
 * intact.
 */
package com.privodex.aimg.engine.preset;

import android.util.Log;

import java.util.ArrayList;

public class PresetTheme extends PresetObject {

    public String thumbImageName;

    public boolean hasNormalFilter;

    public ArrayList<PresetFilter> filters = new ArrayList<>();

    public void destroy() {
        this.name = null;
        this.imageName = null;
        this.thumbImageName = null;
    }

    public void printString() {

        Log.v("test", "THEME thumbImageName : " + thumbImageName);
        Log.v("test", "THEME hasNormalFilter : " + hasNormalFilter);
    }
}
