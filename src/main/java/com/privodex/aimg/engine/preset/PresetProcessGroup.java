/*
 * A process that holds child processes in insertion order. Enumerating it yields those direct
 * children instead of itself, and release empties the list without releasing the children, then
 * releases its own fields.
 */
package com.privodex.aimg.engine.preset;

import java.util.ArrayList;

public class PresetProcessGroup extends PresetProcess {
	
	public ArrayList<PresetProcess> processes = new ArrayList<PresetProcess>();
	
	public void addProcess(PresetProcess process) {
		
		this.processes.add(process);
	}
	
	public ArrayList<PresetProcess> getEnumeratedProcessArrayList() {

		ArrayList<PresetProcess> prcArrayList = new ArrayList<PresetProcess>();
		prcArrayList.addAll(processes);
		
		return prcArrayList;
	}
	
	public void release() {
		
		if (this.processes != null) {
			
			this.processes.clear();
			this.processes = null;
		}
		
		super.release();
	}
}
