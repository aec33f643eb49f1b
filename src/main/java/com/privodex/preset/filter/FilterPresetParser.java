/*
 * Builds FilterPresetData from XML through the PresetAdapter callbacks, registering itself as the
 * adapter. Theme elements open a FilterPresetGroup, and filter elements create an item in that
 * group. Processes elements open a process group on the current item, and process elements attach
 * either to that open process group or directly to the item. A theme's group is added to the data
 * when its element closes; the element-open and value callbacks do nothing.
 */
package com.privodex.preset.filter;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetAdapter;
import com.privodex.preset.parser.PresetXmlParser;

public class FilterPresetParser extends PresetXmlParser<FilterPresetData> implements PresetAdapter<FilterPresetData> {

    protected FilterPresetGroup parsingGroup;
    protected FilterPresetItem parsingItem;
    protected FilterPresetProcessGroup parsingProcessGroup;

    public FilterPresetParser(OptionMap options) {
        super(options);

        setAdapter(this);
        setDataClass(FilterPresetData.class);
    }

    @Override
    public void attachChildAttributes(FilterPresetData data, String tag, OptionMap attributes) {
        // Branch order matters: a tag containing "processes" also contains "process", so it must
        // be tested first.
        if (tag.contains("theme")) {
            parsingGroup = new FilterPresetGroup();
            parsingGroup.initAttributes(attributes);
        } else if (tag.contains("filter")) {
            parsingItem = new FilterPresetItem();
            parsingItem.initAttributes(attributes);
            parsingItem.initGroup(parsingGroup);
            // initItemType runs after initGroup because it reads the group's type. Items are then
            // keyed by name within the group.
            parsingItem.initItemType();
            parsingGroup.addItem(parsingItem.getName(), parsingItem);

            // Clears the open process group, so the new filter's process elements attach directly
            // until a processes element appears.
            parsingProcessGroup = null;

        } else if (tag.contains("processes")) {
            parsingProcessGroup = new FilterPresetProcessGroup();
            parsingProcessGroup.initAttributes(attributes);
            parsingItem.mProcesses.add(parsingProcessGroup);
        } else if (tag.contains("process")) {
            FilterPresetProcess filterProcess = new FilterPresetProcess();
            filterProcess.initAttributes(attributes);
            if (parsingProcessGroup != null) {
                parsingProcessGroup.addProcess(filterProcess);
            } else {
                parsingItem.mProcesses.add(filterProcess);
            }
        }
    }

    @Override
    public void attachChildElement(FilterPresetData data, String tag) {

    }

    @Override
    public void attachChildValue(FilterPresetData data, String tag, String value) {
    }

    @Override
    public void detachChildElement(FilterPresetData data, String tag) {
        if (tag.contains("theme")) {
            // A theme's group reaches the data only when its closing element arrives.
            data.addGroup(parsingGroup.getName(), parsingGroup);
        }
    }
}
