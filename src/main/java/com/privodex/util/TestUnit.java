/*
 * Debug helper that tracks objects by string key through weak references and logs whether each one
 * is still reachable. setTarget(Object, String) creates or reuses the unit for a key in a shared
 * static map and replaces its reference. The static isTargetAlive methods later log one key or
 * every key. Units stay in the map; only their targets can be collected.
 */
package com.privodex.util;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

public class TestUnit {
	
	public static int counter = 0;
	
	/**
	 * A plain HashMap with no synchronization; setTarget adds entries and this class never removes
	 * them.
	 */
	private static HashMap<String, TestUnit> unitList = new HashMap<String, TestUnit>();
	
	/**
	 * The reference is weak, so the tracked object can still be garbage collected; once it is,
	 * get() returns null and the check logs false.
	 */
	private WeakReference<Object> checkTarget = null;
	
	// ********************************************************************************
	//
	// TestUnit For Static
	//
	// ********************************************************************************
	
	public static void isAllTargetAlive() {
		
		Iterator<String> iterator = unitList.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			TestUnit unit = unitList.get(key); 
			unit.isTargetAlive();
		}
		
	}
	
	public static void isTargetAlive(String key) {
		
		if (unitList.containsKey(key)) {
			unitList.get(key).isTargetAlive();
		} else {
			Log.i("TestUnit", "key: " + key + " target is empty");
		}
	}
	
	// ********************************************************************************
	//
	// TestUnit For Each Target
	//
	// ********************************************************************************

	private boolean isTargetAlive() {
		
		if (checkTarget == null) {
			Log.i("TestUnit", "no checkTarget");
			return false;
			
		} else {
			boolean is = checkTarget.get() != null;
			if (is) {
				Log.i("TestUnit", "is target object alive? " + is + "(content: " + checkTarget.get().toString() + ")");
			} else {
				Log.i("TestUnit", "is target object alive? " + is);
			}
			
			return is;
		}
	}
	
	private void setTarget(Object target) {
		
		// A null target still gets a WeakReference, so later checks report it as not alive.
		checkTarget = new WeakReference<Object>(target);
		
		if (target == null) {
			return;
		}
		
		Log.i("TestUnit", "target <" + target.getClass().toString() + "> is set " 
				+ "(content: " + target.toString() + ")");
	}
	
	public static void setTarget(Object target, String key) {
		
		TestUnit unit = null;
		
		if (unitList.containsKey(key)) {
			unit = unitList.get(key);
		} else {
			unit = new TestUnit();
			unitList.put(key, unit);
		}
		
		Log.i("TestUnit", "target is set to number " + key);
		unit.setTarget(target);
	}
	
}
