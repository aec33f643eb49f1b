/*
 * Template for parsers that build preset data from a source. parseData creates the data object
 * from the configured class, or a plain PresetData, hands the root key and the subclass's default
 * target object to parseChild, and always finishes with parseFinalized. Subclasses report each
 * element, attribute set and value through the attach and detach helpers, which pass them to the
 * adapter.
 */
package com.privodex.preset;

import com.privodex.lang.OptionMap;

import java.text.ParseException;

public abstract class PresetParser<T extends PresetData> {

    /**
     * Option map keys; DATA_CLASS and ADAPTER are read by the constructor, and ROOT_ELEMENT
     * doubles as the default target key.
     */
    public static class Key {
        public static final String INPUT_STREAM = "input_stream";
        public static final String ROOT_ELEMENT = "root";

        public static final String DATA_CLASS = "data_class";
        public static final String ADAPTER = "adapter";
    }

    private Class<T> mDataClass;
    protected T mParsingData;

    protected PresetAdapter<T> mAdapter;

    /**
     * A DATA_CLASS or ADAPTER value of the wrong type has its stack trace printed and leaves that
     * field unset.
     */
    public PresetParser(OptionMap optionMap) {
        try {
            if (optionMap.containsKey(Key.DATA_CLASS)) {
                mDataClass = (Class<T>) optionMap.get(Key.DATA_CLASS);
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        try {
            if (optionMap.containsKey(Key.ADAPTER)) {
                mAdapter = (PresetAdapter<T>) optionMap.get(Key.ADAPTER);
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    public void setAdapter(PresetAdapter<T> adapter) {
        mAdapter = adapter;
    }

    protected abstract void parseChild(String tagName, Object elementObject);

    protected abstract void enumerateChildElement(String tagName, Object elementObject);
    protected abstract void enumerateChildValue(String tagName, Object elementObject);
    protected abstract void enumerateChildAttributes(String tagName, Object elementObject);

    protected abstract Object defaultTargetObject();

    /**
     * Each forwarding helper does nothing without an adapter, so parsing still runs but nothing
     * reaches an adapter.
     */
    protected void attachChildElement(String tagName) {
        if (mAdapter != null) {
            mAdapter.attachChildElement(mParsingData, tagName);
        }
    }

    protected void detachChildElement(String tagName) {
        if (mAdapter != null) {
            mAdapter.detachChildElement(mParsingData, tagName);
        }
    }

    protected void attachChildAttributes(String tagName, OptionMap attributeMap) {
        if (mAdapter != null) {
            mAdapter.attachChildAttributes(mParsingData, tagName, attributeMap);
        }
    }

    protected void attachChildValue(String tagName, String value) {
        if (mAdapter != null) {
            mAdapter.attachChildValue(mParsingData, tagName, value);
        }
    }

    protected String defaultTargetKey() {
        return Key.ROOT_ELEMENT;
    }

    protected void parse(String tagName, Object elementObject) {
        parseChild(tagName, elementObject);
    }

    protected void parseFinalized() throws ParseException {

    }

    public T parseData() throws ParseException {

        try {
            if (mDataClass != null) {
                mParsingData = mDataClass.newInstance();
            } else {
                mParsingData = (T) PresetData.class.newInstance();
            }

            // Runs only if instantiation succeeded; on an instantiation or access failure the
            // stack trace is printed and the previous mParsingData, null on the first call, is
            // returned.
            parse(defaultTargetKey(), defaultTargetObject());

        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        } finally {
            // Runs even after a caught failure; a ParseException it throws replaces the normal
            // return.
            parseFinalized();
        }

        return mParsingData;
    }

    public void setDataClass(Class<T> dataClass) {
        mDataClass = dataClass;
    }
}
