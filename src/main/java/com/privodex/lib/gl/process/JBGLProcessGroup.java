/*
 * Runs a list of child steps in insertion order as one step, chaining each child's result into the
 * next on the GL thread. Orientation and flip are pushed to every child and read back from the
 * first child. Opacity is shared with the children only when useGroupOpacity is set. destroy and
 * release go to every child before reaching the group's own buffers.
 */
package com.privodex.lib.gl.process;

import com.privodex.lib.gl.JBGLImageFrameBufferInputOutput;
import com.privodex.lib.gl.JBGLManager;
import com.privodex.lib.others.JBFlip;
import com.privodex.lib.others.JBOrientation;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class JBGLProcessGroup extends JBGLProcess {
	
	private ArrayList<JBGLProcess> processes;
	public boolean useGroupOpacity = false;

	public JBGLProcessGroup() {
		processes = new ArrayList<JBGLProcess>();
	}

	public void addProcess(JBGLProcess process) {
		processes.add(process);
	}
	
	public void removeProcess(JBGLProcess process) {
		processes.remove(process);
	}
	
	@Override
	public float getOpacity() {
		// With group opacity on, the first child's value is reported; an empty group falls back to
		// its own stored value.
		return (useGroupOpacity && processes.size() != 0) ? processes.get(0).getOpacity() : super.getOpacity();
	}

	@Override
	public void setOpacity(float opacity) {
		super.setOpacity(opacity);
		
		if(useGroupOpacity) {
			for(JBGLProcess process : processes)
				process.setOpacity(opacity);
		}
	}

	@Override
	public void destroy() {
		for(JBGLProcess process : processes)
			process.destroy();
		
		super.destroy();
	}

	@Override
	public JBGLImageFrameBufferInputOutput processWithInputOutputBuffer(final JBGLImageFrameBufferInputOutput inputOutputBuffer, final boolean destroy) {
		// Carries the result out of the synchronous GL-thread runnable, which cannot assign a
		// local variable.
		final AtomicReference<JBGLImageFrameBufferInputOutput> inputOutput = new AtomicReference<JBGLImageFrameBufferInputOutput>();
		
		JBGLManager.getManager().runSyncOnGLThread(new Runnable() {
			@Override
			public void run() {
				if(processes.size() > 0) {
					inputOutput.set(inputOutputBuffer);
					
					// Each child gets its buffers prepared and then runs; the base
					// processWithInputOutputBuffer calls swapBuffers once, the loop calls it
					// again, and one more call follows the loop.
					for(JBGLProcess process : processes) {
						inputOutput.set(process.processInputOutputBufferWithInputOutputBuffer(inputOutput.get()));
						
						// Children are not destroyed here; the group's destroy below reaches every child.
						process.processWithInputOutputBuffer(inputOutput.get(), false);
						inputOutput.get().swapBuffers();
					}
					
					inputOutput.get().swapBuffers();
				}
				else {
					// An empty group passes its input through as its output.
					inputOutput.set(inputOutputBuffer);
					
					inputOutput.get().outputBuffer = inputOutput.get().inputBuffer;
				}
			}
		});
		
		if(destroy) {
			destroy();
		}
		
		return inputOutput.get();
	}
	
	@Override
	public void setOrientation(JBOrientation orientation) {
		for(JBGLProcess process : processes)
			process.setOrientation(orientation);
	}
	
	@Override
	public void setFlip(JBFlip flip) {
		for(JBGLProcess process : processes)
			process.setFlip(flip);
	}
	
	@Override
	public JBOrientation getOrientation() {
		for(JBGLProcess process : processes) {
			return process.getOrientation();
		}
		
		return JBOrientation.DEGREE_0;
	}

	@Override
	public JBFlip getFlip() {
		for(JBGLProcess process : processes) {
			return process.getFlip();
		}
		
		return JBFlip.NONE;
	}
	
	@Override
	public void release() {
		for(JBGLProcess process : processes)
			process.release();
		
		super.release();
	}

	public ArrayList<JBGLProcess> getProcesses() {
		return processes;
	}
	
	public JBGLProcess getProcess(int index) {
		return (processes.size() > index) ? processes.get(index) : null;
	}
}
