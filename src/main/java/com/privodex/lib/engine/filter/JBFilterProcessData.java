/*
 * Stores one filter step: a process name, either a list of floats or a plain string value, and a
 * map of raw attributes. Callers get the map as an Object copy from getValueMap and read it with
 * the static helpers, which cast it back to HashMap<String, String>.
 */
package com.privodex.lib.engine.filter;

import java.util.ArrayList;
import java.util.HashMap;

public class JBFilterProcessData {

    private static final String TAG = JBFilterProcessData.class.getSimpleName();

    private String process;

    private ArrayList<Float> floatValueList;
    private String stringValue;
    private HashMap<String, String> valueMap = new HashMap<String, String>();

    public JBFilterProcessData() {

    }

    public JBFilterProcessData(String process, String value) {
        setProcessName(process);

        // Only HighPass and Histogram, matched ignoring case, get numeric parsing; every other
        // process keeps the value as a string.
        if(process.equalsIgnoreCase("HighPass") || process.equalsIgnoreCase("Histogram")) {
            setFloatValue(value);
        } else {
            setStringValue(value);
        }
    }

    public JBFilterProcessData(String process, String stringValue, ArrayList<Float> floatValueList) {
        setProcessName(process);
        setStringValue(stringValue);

        if(floatValueList != null && !floatValueList.isEmpty()) {
            // Cloned so later edits to the caller's list do not change this step; a null or empty
            // list leaves floatValueList null.
            this.floatValueList = (ArrayList<Float>) floatValueList.clone();
        }
    }

    private void setProcessName(String process) {
        this.process = process;
    }

    private void setStringValue(String value) {
        this.stringValue = value;
    }

    private void setFloatValue(String value) {
        if(floatValueList == null) {
            floatValueList = new ArrayList<Float>();

        } else {
            floatValueList.clear();
        }

        // Spaces are removed and the value is split on colons, e.g. "0.2 : 1::3" becomes "0.2",
        // "1", "", "3"; the empty piece is skipped, giving [0.2, 1.0, 3.0]. A piece that is not a
        // number makes parseFloat throw NumberFormatException.
        String[] processValueList = value.replaceAll(" ", "").split("\\:");

        for(int i = 0; i < processValueList.length; i++) {
            if(!processValueList[i].equalsIgnoreCase("")) {
                floatValueList.add(Float.parseFloat(processValueList[i]));
            }
        }
    }

    public float[] getFloatValue() {
        // Returns null, not an empty array, when no floats were parsed.
        if(floatValueList != null && !floatValueList.isEmpty()) {

            float[] value = new float[floatValueList.size()];

            for(int i = 0 ; i < floatValueList.size(); i++) {
                value[i] = floatValueList.get(i);
            }

            return value;
        }

        return null;
    }

    public String getProcessName() {
        return this.process;
    }

    public String getStringValue() {
        return this.stringValue;
    }

    public Object getValueMap() {
        return new HashMap<String, String>(valueMap);
    }

    public static String getStringValueFromMap(Object object, String key) {
        return getStringValueFromMapWithExtension(object, key, true);
    }

    public static float getFloatValueFromMap(Object object, String key) {
        String value = getStringValueFromMap(object, key);
        if(value != null) {
            return Float.valueOf(value);
        }

        // A missing key yields 0 rather than an error.
        return 0;
    }

    public static String getStringValueFromMapWithExtension(Object object, String key, boolean isExtension) {
        // The argument must be a HashMap, such as the copy getValueMap returns, or the cast
        // throws.
        HashMap<String, String> hashMap = (HashMap<String, String>) object;

        if(hashMap.containsKey(key)) {

            String value = String.valueOf(hashMap.get(key));

            // Without extension: strip spaces and cut at the first dot
            if(!isExtension) {
                value = value.replaceAll(" ", "");
                // For example "tex ture.png" becomes "texture"; a value with no dot is kept whole.
                value = value.split("\\.")[0];
            }

            return value;
        }

        return null;
    }

    public void setProcessValue(String key, String value) {

        // A name key, in any case, renames the process instead of entering the map, so the map
        // never holds that key.
        if(key.equalsIgnoreCase("name")) {
            setProcessName(value);
        } else {
            valueMap.put(key, value);
        }
    }
}
