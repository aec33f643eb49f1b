/*
 * One processing step of a filter, loaded by setProcessData from an XML element: name and opacity
 * become fields, and every other attribute goes into processData as a string. containsKey and
 * getData accept the hyphen and underscore spellings of a key interchangeably. getSeekBarName uses
 * the seekbar_name attribute when it is present; otherwise a per-instance table maps a few process
 * names to "Opacity" or "Smoothing", and any other process falls back to its own name. release
 * empties and nulls both maps, after which data lookups throw.
 */
package com.privodex.aimg.engine.preset;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public class PresetProcess {

	public String name;
	public float opacity;
	public String seekBarName;

	public PresetFilter filter;
	private HashMap<String,Object> processData = new HashMap<String,Object>();
	/**
	 * Built fresh in each constructor; names absent from it resolve to themselves in
	 * getSeekBarName.
	 */
	private HashMap<String,String> seekBarNameHashMap;
	
	
	// Constructor
	public PresetProcess() {
		
		// seek bar name by process name
		seekBarNameHashMap = new HashMap<String,String>();
		seekBarNameHashMap.put("LUT", "Opacity");
		seekBarNameHashMap.put("OverlayLUT", "Opacity");
		seekBarNameHashMap.put("Group", "Opacity");
		seekBarNameHashMap.put("Sketch", "Opacity");
		seekBarNameHashMap.put("Toon", "Opacity");
		seekBarNameHashMap.put("EdgeLookup", "Opacity");
		seekBarNameHashMap.put("ChannelSwap", "Opacity");
		seekBarNameHashMap.put("Hue", "Opacity");
		seekBarNameHashMap.put("SmoothingForce", "Smoothing");
	}
	
	/**
	 * A missing key is retried once with the other separator, so "blend_mode" also finds
	 * "blend-mode"; a key containing both characters is retried only with underscores swapped for
	 * hyphens.
	 */
	public boolean containsKey(String key) {
		
		Set<String> keys = processData.keySet();
		
		boolean hasData = keys.contains(key);
		
		if (!hasData) {
			
			if (key.contains("_")) {
				
				hasData = keys.contains(key.replace("_", "-"));
			}
			else if (key.contains("-")) {
				
				hasData = keys.contains(key.replace("-", "_"));
			}
		}
		
		return hasData;
	}
	
	/**
	 * Parses "r:g:b" into components scaled to 0..1, and missing parts become 0, so "255:51"
	 * gives [1.0, 0.2, 0.0]. A non-numeric part throws NumberFormatException.
	 */
	public ArrayList<Float> getColorArray(String colorString) {
		
		ArrayList<Float> retArr = null;
		
		if (colorString != null) {
			
			String[] colorStringSplit = colorString.split(":");
			
			retArr = new ArrayList<Float>();
			
			for (int i = 0; i < 3; i++) {
				
				if (colorStringSplit.length > i) {
					
					retArr.add(Integer.valueOf(colorStringSplit[i]) / 255f);
				}
				else {
					retArr.add(0f);
				}
			}
		}
		else {
			retArr = new ArrayList<Float>(Arrays.asList(0f, 0f, 0f));
		}
		
		return retArr;
	}
	
	/**
	 * Uses the same separator fallback as containsKey, so a missing "edge-width" is retried as
	 * "edge_width".
	 */
	public Object getData(String key) {
		
		Object val = processData.get(key);
		
		if (val == null) {
			
			if (key.contains("_")) {
				
				String fileName = key.replace("_", "-");
				
				val = processData.get(fileName);
			}
			else if (key.contains("-")) {
				
				String fileName = key.replace("-", "_");
				
				val = processData.get(fileName);
			}
		}
		
		return val;
	}
	
	public String getDescription() {
		return this.name;
	}
	
	/**
	 * A plain process enumerates as just itself; PresetProcessGroup overrides this to return its
	 * children instead.
	 */
	public ArrayList<PresetProcess> getEnumeratedProcessArrayList() {

		ArrayList<PresetProcess> prcArrayList = new ArrayList<PresetProcess>();
		prcArrayList.add(this);
		
		return prcArrayList;
	}
	
	/**
	 * Returns fileName unchanged; the split needs at least one dot, because a name without one
	 * throws ArrayIndexOutOfBoundsException at the extension lookup.
	 */
	public String getFilePath(String fileName) {
		
		String[] splitedFileName = fileName.split("\\.");
		String baseName = splitedFileName[0];
		String extension = splitedFileName[1];
		
		return fileName;
	}
	
	/**
	 * Returns a shallow copy, so adding or removing keys on the result leaves this process
	 * untouched.
	 */
	public HashMap<String,Object> getProcessData() {
		
		return new HashMap<String,Object>(processData);
	}
	
	/**
	 * A null or empty field falls back to the name lookup, so "Group" resolves to "Opacity".
	 */
	public String getSeekBarName() {
		
		if (this.seekBarName != null && !this.seekBarName.isEmpty()) {
			
			return this.seekBarName;
		}
		else {
			
			return this.getSeekBarName(this.name);
		}
	}
	
	/**
	 * Names not in the table come back unchanged, so "Blur" gives "Blur", while "SmoothingForce"
	 * gives "Smoothing".
	 */
	public String getSeekBarName(String name) {
	
		if (name != null) {

			String seekBarName = seekBarNameHashMap.get(name);
			
			if (seekBarName != null) {
				
				return seekBarName;
			}
			else {
				return name;
			}
		}
		else {
			return null;
		}
	}
	
	public boolean isComplex() {
		
		if (name.equals("SelfBlend") || 
			name.equals("Blur") || 
			name.equals("BlurBlend") || 
			name.equals("Smoothing") || 
		    name.equals("SmoothingForce")) {
			
			return true;
		}
		else {
			return false;	
		}
	}
	
	/**
	 * Uses the resolved name, so a process named "LUT" with no seekbar_name attribute still counts
	 * as an opacity seekbar; PresetFilter sorts by the raw field instead.
	 */
	public boolean isOpacitySeekBar() {
		
		return "Opacity".equals(getSeekBarName());
	}
	
	public void printString() {
		
		Log.v("test", "PROCESS name : " + name);
		Log.v("test", "PROCESS seekBarName : " + seekBarName);
		Log.v("test", "PROCESS opacity : " + opacity);
		
		if (processData!=null) {
			
			Log.v("test", "PROCESS processData : " + processData.toString());
		}
		
		if (seekBarNameHashMap != null) {
			
			Log.v("test", "PROCESS seekBarNameHashMap : " + seekBarNameHashMap);
		}
	}
	
	public void release() {
		
		name = null;
		seekBarName = null;
		
		if (processData != null) {
			
			processData.clear();
			processData = null;
		}
		
		if (seekBarNameHashMap != null) {
			
			seekBarNameHashMap.clear();
			seekBarNameHashMap = null;
		}
	}
	
	/**
	 * DOM getAttribute returns an empty string for a missing attribute, so an absent seekbar_name
	 * leaves the field empty and getSeekBarName falls back to the name table. A non-numeric
	 * opacity throws NumberFormatException.
	 */
	public void setProcessData(Element elementProcess) {
		
		name = elementProcess.getAttribute("name");
		seekBarName = elementProcess.getAttribute("seekbar_name");
		
		if(elementProcess.hasAttribute("opacity")) {
			
			this.opacity = Float.valueOf(elementProcess.getAttribute("opacity"));
		}
		else {
			
			this.opacity = new Float(1);
		}
		
		// Clearing first means a process reloaded from another element keeps no keys from the
		// earlier one.
		processData.clear();
		
		NamedNodeMap attr = elementProcess.getAttributes();
		for(int i=0;i < attr.getLength();i++)  
		{  
			Attr node = (Attr)attr.item(i);  
			String key = node.getNodeName();
			String value = node.getNodeValue();
			
			processData.put(key, value);
		}
		
		// name and opacity live only in the fields; seekbar_name and all other attributes stay in
		// the map.
		processData.remove("name");
		processData.remove("opacity");
	}
}
