/*
 * Parses the filter update XML into FilterUpdateData by acting as its own adapter. An element
 * whose name contains "update" opens a new FilterUpdateGroup. Each later element whose name
 * contains "filter" becomes an item in that group, keyed by item name. When the update element
 * closes, the group is stored in the data under its version. Text values and bare element starts
 * are ignored.
 */
package com.privodex.preset.filter;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetAdapter;
import com.privodex.preset.parser.PresetXmlParser;

public class FilterUpdateParser extends PresetXmlParser<FilterUpdateData> implements PresetAdapter<FilterUpdateData> {


    /*
     *  Parsing
     */

    protected FilterUpdateGroup parsingGroup;
    /**
     * Both fields hold the element currently being parsed; a filter element needs a preceding
     * update element so that parsingGroup is set.
     */
    protected FilterUpdateItem parsingItem;


    /*
     *  Initializing
     */

    public FilterUpdateParser(OptionMap options) {

        super(options);

        // The parser feeds its own callbacks and builds FilterUpdateData instances.
        setAdapter(this);
        setDataClass(FilterUpdateData.class);
    }


    /*
     *  Override : Adapter
     */

    @Override
    public void attachChildElement(FilterUpdateData data, String name) {

    }

    @Override
    public void attachChildAttributes(FilterUpdateData data, String name, OptionMap attrs) {

        // The "update" check comes first, so an element name containing both words starts a group.
        if (name.contains("update")) {

            // 그룹.
            parsingGroup = new FilterUpdateGroup();
            parsingGroup.initAttributes(attrs);

        } else if (name.contains("filter")) {

            // 아이템.
            parsingItem = new FilterUpdateItem();
            parsingItem.initAttributes(attrs);

            // Items are keyed by name, and they are not linked back to the group through initGroup
            // here.
            parsingGroup.addItem(parsingItem.getName(), parsingItem);
        }
    }

    @Override
    public void attachChildValue(FilterUpdateData data, String name, String value) {

    }

    @Override
    public void detachChildElement(FilterUpdateData data, String name) {

        if (name.contains("update")) {

            // Groups are keyed by version string, so how the base class treats a repeated version
            // decides which group is kept.
            data.addGroup(parsingGroup.getVersion(), parsingGroup);
        }
    }
}
