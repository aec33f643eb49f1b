/*
 * Holds a single registered set of filter data that FilterEngine reads; the registry is one static
 * slot that starts null, is replaced by each call to registerEngineData and stays readable from
 * any caller.
 */
package com.privodex.aimg.engine.filter;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterEngineData {
	private static final String TAG = "FilterEngineData";

	/**
	 * Null until registerEngineData is called; registering null clears it again.
	 */
	private static FilterEngineData engineDataRegistered		= null;

	// filter xml configurations
    // 누적해서 쓰기 위해, arrayList로 선언하고, hashmap을 사용한다.
	public ArrayList<Filter> filters							= new ArrayList<Filter>();
	public ArrayList<HashMap<String, Filter>> filterMapList	    = new ArrayList<HashMap<String,Filter>>();

    public FilterEngineData() {
    	init();
    }

    public void init() {}

    public static FilterEngineData getEngineData() {
    	return engineDataRegistered;
    }
    
    public static boolean hasEngineData() {
    	return engineDataRegistered != null;
    }
    
    public static void registerEngineData(FilterEngineData filterEngineData) {
    	engineDataRegistered		= filterEngineData;
    }
}
