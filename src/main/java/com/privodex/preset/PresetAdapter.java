/*
 * Receives each element start, element end, attribute set and text value that a PresetParser
 * reports, together with the data being built.
 */
package com.privodex.preset;

import com.privodex.lang.OptionMap;

public interface PresetAdapter<T extends PresetData> {

    void attachChildElement(T data, String tagName);
    void detachChildElement(T data, String tagName);

    void attachChildAttributes(T data, String tagName, OptionMap optionMap);
    void attachChildValue(T data, String tagName, String value);
}
