/*
 * A filter of a preset theme keeps its processes in order, along with a derived list that puts
 * first every process whose seekBarName is "Opacity", keeping the original order within each half.
 * cacheValueProcesses builds that derived list and must run before getValueProcessAt.
 * compareProcesses runs it on both filters, then classifies them by theme identity, default
 * opacity, the reset flag and the order of seekbar names. The has and index queries search either
 * the top-level list or its one-level expansion, in which groups contribute their children.
 * release drops both lists after releasing their processes.
 */
package com.privodex.aimg.engine.preset;

import android.util.Log;

import java.util.ArrayList;

public class PresetFilter extends PresetObject {

	public enum Comparison {
		
		EQUAL_PROCESS,
		SIMILAR_PROCESS,
		DIFFERENT_PROCESS,
	}
	
	public float defaultOpacity;
	public boolean resetOpacity;
	
	public PresetTheme theme = null;
	public ArrayList<PresetProcess> processes = new ArrayList<PresetProcess>();
	public ArrayList<PresetProcess> valueProcesses;
	
	
	/**
	 * Rebuilds the list from scratch; the previous list is cleared before being replaced, so a
	 * caller still holding a list returned earlier sees it become empty. Example: [Blur (seekbar
	 * Radius), LUT (Opacity), Hue (Opacity)] yields [LUT, Hue, Blur].
	 */
	public ArrayList<PresetProcess> cacheValueProcesses() {
		
		if (valueProcesses!=null) {
			
			valueProcesses.clear();
			valueProcesses = null;
		}
		
		ArrayList<PresetProcess> opacityProcesses = new ArrayList<PresetProcess>();
		
		for (PresetProcess process : processes) {
			
			if (process.seekBarName.equals("Opacity")) {
				
				opacityProcesses.add(process);
			}
		}
		
		for (PresetProcess process : processes) {
			
			if (!process.seekBarName.equals("Opacity")) {
				
				opacityProcesses.add(process);
			}
		}
		
		valueProcesses = new ArrayList<PresetProcess>();
		valueProcesses.addAll(opacityProcesses);
		
		return valueProcesses;
	}
	
	public Comparison compareProcesses(PresetFilter anotherFilter) {
		
		cacheValueProcesses();
		anotherFilter.cacheValueProcesses();
		
		// Becomes true only when both ordered lists have the same length and the same seekBarName
		// at every position; process names and opacity values are not compared.
		boolean isSameButOpacties = false;
		
		if (valueProcesses.size() == anotherFilter.valueProcesses.size()) {
			
			isSameButOpacties = true;
			
			for (int i=0; i<valueProcesses.size(); i++) {
				
				PresetProcess mine = valueProcesses.get(i);
				PresetProcess another = anotherFilter.valueProcesses.get(i);
				
				if (!mine.seekBarName.equals(another.seekBarName)) {
					
					isSameButOpacties = false;
				}
			}
		}
		
		// An empty list on either side beats every other check. After that, themes must match by
		// reference, default opacities must be equal and only this filter's resetOpacity must be
		// false; matching seekbar names then give EQUAL_PROCESS, and differing ones give
		// SIMILAR_PROCESS.
		if (valueProcesses.size()==0 || anotherFilter.valueProcesses.size()==0) {
			
			return Comparison.DIFFERENT_PROCESS;
		}
		else if (theme == anotherFilter.theme &&
				 defaultOpacity == anotherFilter.defaultOpacity &&
				 resetOpacity == false &&
				 isSameButOpacties) {
			
			return Comparison.EQUAL_PROCESS;
		}
		else if (theme == anotherFilter.theme &&
				 defaultOpacity == anotherFilter.defaultOpacity &&
				 resetOpacity == false) {
			
			return Comparison.SIMILAR_PROCESS;
		}
		else {
			
			return Comparison.DIFFERENT_PROCESS;
		}
	}
	
	/**
	 * Expands one level: a plain process contributes itself, and a PresetProcessGroup contributes
	 * its direct children in its place.
	 */
	public ArrayList<PresetProcess> getEnumeratedProcessArrayList() {

		ArrayList<PresetProcess> prArrayList = new ArrayList<PresetProcess>();

		for (PresetProcess process : processes) {
			prArrayList.addAll(process.getEnumeratedProcessArrayList());
		}

		return prArrayList;
	}
	
	/**
	 * An index at or beyond the size returns null, but a negative index still reaches get and
	 * throws IndexOutOfBoundsException.
	 */
	public PresetProcess getProcessAt(int index) {
		
		if (index < processes.size()) {
			
			return processes.get(index);
		}
		else {
		
			return null;
		}
	}
	
	/**
	 * valueProcesses stays null until cacheValueProcesses has run, so call that first; the bounds
	 * handling matches getProcessAt.
	 */
	public PresetProcess getValueProcessAt(int index) {
		
		if (index < valueProcesses.size()) {
			
			return valueProcesses.get(index);
		}
		else {
			
			return null;
		}
	}
	
	/**
	 * Only top-level entries are checked, so a match nested inside a group is missed here, whereas
	 * hasProcessTextureShuffle looks at group children but accepts just two names.
	 */
	public boolean hasProcessTexture() {
		
		boolean hasTexture = false;
		
		for (PresetProcess process : processes) {
			
			if (process.name.equals("Texture") || 
				process.name.equals("Texture Opacity") || 
				process.name.equals("Light Leak") || 
				process.name.equals("Light Leak Opacity")) {
				
				hasTexture = true;
				break;
			}
		}
		
		return hasTexture;
	}
	
	public boolean hasProcessTextureShuffle() {
		
		boolean hasTexture = false;
		
		for (PresetProcess pr : getEnumeratedProcessArrayList()) {
			
			if (pr.name.equals("Texture") || 
				pr.name.equals("Light Leak")) {
				
				hasTexture = true;
				break;
			}
		}
		
		return hasTexture;
	}
	
	public boolean hasProcessWithName(String name) {
		
		boolean hasProcess = false;
		
		for (PresetProcess pr : getEnumeratedProcessArrayList()) {
			
			if (pr.name.equals(name)) {
				
				hasProcess = true;
				break;
			}
		}
		
		return hasProcess;
	}
	
	/**
	 * Matches by reference rather than equals, and returns -1 when the object is not a top-level
	 * entry.
	 */
	public int indexOfProcess(PresetProcess processObject) {
		
		int indexOfProcessInTheme = -1;
				
		for(int i=0; i<processes.size(); i++) {
			
			if(processes.get(i) == processObject) {
				
				indexOfProcessInTheme = i;
				break;
			}
		}
		
		return indexOfProcessInTheme;
	}

	/**
	 * Gathers opacities in the same opacity-first order that cacheValueProcesses uses, then
	 * compares each pair. If valueArrayList is shorter, the index error is caught and the method
	 * returns false; any extra trailing values are ignored.
	 */
	public boolean isEqualToValue(ArrayList<Float> valueArrayList) {

		ArrayList<Float> selectedArrayList = new ArrayList<Float>();

		for(PresetProcess data : processes) {

			if(data.seekBarName.equals("Opacity")) {
				selectedArrayList.add(data.opacity);
			}
		}

		for(PresetProcess data : processes) {

			if(!data.seekBarName.equals("Opacity")) {
				selectedArrayList.add(data.opacity);
			}
		}

		boolean isEquals = true;

		try {

			for(int i=0; i<selectedArrayList.size(); i++) {

				// The int cast truncates at hundredths rather than rounding: 0.756 and 0.75 both
				// become 75 and count as equal, while 0.76 becomes 76.
				Float selectedOpacity = (float)((int)(selectedArrayList.get(i)*100));
				Float valueOpacity = (float)((int)(valueArrayList.get(i)*100));

				if(!(selectedOpacity-valueOpacity==0)) {
					isEquals = false;
				}
			}
		}
		catch (Exception e) {

			e.printStackTrace();

			return false;
		}

		return isEquals;
	}
	
	public void printString() {
		
		if (processes!=null) {
			
			for (PresetProcess processObject : processes) {
				
				processObject.printString();
			}
		}
		
		if (valueProcesses!=null) {
			
			Log.v("test", "valueProcesses : " + valueProcesses.toString());
		}
		
		theme.printString();
		
		Log.v("test", "resetOpacity : " + resetOpacity);
		Log.v("test", "defaultOpacity : " + defaultOpacity);
	}
	
	/**
	 * valueProcesses holds the same objects as processes, so each gets released twice;
	 * PresetProcess.release null-checks its maps, which lets the second call pass. Empty lists are
	 * left in place rather than set to null.
	 */
	public void release() {
		
		name = null;
		imageName = null;
		
		if (processes!=null && !processes.isEmpty()) {
			
			for (PresetProcess processObject : processes) {
				
				processObject.release();
			}
			
			processes = null;
		}
		
		if (valueProcesses!=null && !valueProcesses.isEmpty()) {
			
			for (PresetProcess processObject : valueProcesses) {
				
				processObject.release();
			}
			
			valueProcesses = null;
		}
	}
}
