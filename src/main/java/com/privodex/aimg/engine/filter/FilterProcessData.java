/*
 * Holds one process step of a filter: its name, an optional string value, an optional list of
 * floats and a map of every raw attribute. Values are read either through instance getters or
 * through static helpers that accept the map as a plain Object, as returned by getValueMapObject.
 */
package com.privodex.aimg.engine.filter;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterProcessData {
	private static final String TAG = "FilterProcessData";
	
	private String process;
	private String stringValue;
	private ArrayList<Float> floatValueList;
	private HashMap<String, String> valueMap	= new HashMap<String, String>();

	public FilterProcessData() {}

	// constructor filter xml 기본 리스트
	public FilterProcessData(String processname, String value) {
		setProcessName(processname);
		// For HighPass and Histogram the value is parsed as colon-separated floats and stringValue
		// stays null; every other name stores the raw string.
		if (processname.equalsIgnoreCase("HighPass") || processname.equalsIgnoreCase("Histogram")) {
			setFloatValue(value);
		} else {
			setStringValue(value);			
		}
	}

	// constructor with curve set
	public FilterProcessData(String processname, String value, ArrayList<Float> floatList) {
		setProcessName(processname);
		setStringValue(value);

		// The list is cloned only when non-empty; otherwise floatValueList stays null.
		if (floatList != null && !floatList.isEmpty()) {
			floatValueList		= (ArrayList<Float>) floatList.clone();
		}
	}

	// value map set
	public void setProcessValue(String key, String value) {
		// A name key renames the process instead of entering the map; every other key is stored,
		// with a repeated key replacing the earlier value.
		if (key.equalsIgnoreCase("name")) {
			setProcessName(value);
		} else {
			valueMap.put(key, value);			
		}
	}

	// getter & setter
	private void setProcessName(String process) {
		this.process	= process;
	}
	
	private void setStringValue(String stringValue) {
		this.stringValue	= stringValue;
	}

	private void setFloatValue(String string) {
		if (floatValueList == null) {
			floatValueList		= new ArrayList<Float>();
		} else {
			floatValueList.clear();
		}
		
		// Spaces are removed before splitting and empty parts skipped, so " 1.5 : : 2" gives [1.5,
		// 2]; a non-numeric part throws NumberFormatException.
		String[]strArray		= string.replaceAll(" ", "").split("\\:");
		
		for (int i = 0; i < strArray.length; i++) {
			if (!strArray[i].equalsIgnoreCase("")) {
				floatValueList.add(Float.parseFloat(strArray[i]));
			}
		}

	}

	public String getProcessName() {
		return process;
	}
	
	public String getStringValue() {
		return stringValue;
	}

	/**
	 * Returns null for both a missing and an empty list, never an empty array.
	 */
	public float[] getFloatValue() {
		if (floatValueList != null && !floatValueList.isEmpty()) {
			float[] floatList = new float[floatValueList.size()];
			for(int i = 0; i < floatValueList.size(); i++) {
			    floatList[i] = floatValueList.get(i);
			}
	        return floatList;			
		} else {
	        return null;			
		}
	}
	
	public HashMap<String, String> getValueMap() {
		// Returns a copy, so changes by callers do not reach this process's map.
		return new HashMap<String, String>(valueMap);
	}

	public Object getValueMapObject() {
		Object valueObject	= getValueMap();

		return valueObject;
	}

	public String[] getValueStringArray(String key) {
		String string		= getValueString("value");
		return string.split("\\:");
	}
	
	public String getValueString(String key) {
		return valueMap.get(key);
	}

	
	// statics
	public static String getStringValueFromMap(Object valueMap, String key) {
		return getStringValueFromMapWithExtension(valueMap, key, true);
	}

	public static String getStringValueFromMapWithExtension(Object valueMap, String key, boolean extension) {
		HashMap<String, String> map			= (HashMap<String, String>) valueMap;

		String value;
		
		if (map.containsKey(key)) {
			value								= String.valueOf(map.get(key));
			if (!extension) {
				// With extension false, spaces are stripped and everything from the first dot on
				// is dropped: "my lut.png" becomes "mylut".
				value							= value.replaceAll(" ", "").split("\\.")[0];
			}
			return value;
		} else {
			return null;
		}
	}

	/**
	 * A missing key gives 0 instead of an error, while a present but non-numeric value throws
	 * NumberFormatException.
	 */
	public static float getFloatValueFromMap(Object valueMap, String key) {
		String value	= getStringValueFromMap(valueMap, key);
		if (value != null) {
			return Float.valueOf(value);
		} else {
			return 0f;
		}
	}

}
