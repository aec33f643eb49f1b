/*
 * Runs a list of child processes as one process: processWithInputOutputBuffer passes a buffer
 * through each child in list order on the GL thread. Flip, orientation and optional opacity are
 * read from the first child and set on every child. destroy and release reach all children before
 * the group's own handling.
 */
package com.pelratec.glio.process;

import com.privodex.ag.geometry.AGFlip;
import com.privodex.ag.geometry.AGOrientation;
import com.pelratec.glio.GLIOImageFrameBufferInputOutput;
import com.pelratec.glio.GLIOManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class GLIOProcessGroup extends GLIOProcess {
	
	// Process list
	private ArrayList<GLIOProcess> processes = new ArrayList<GLIOProcess>();
	
	// Using group opacity
	public boolean useGroupOpacity = false;
	
	public GLIOProcessGroup() {
		
	}
	
	public void addProcess(GLIOProcess process) {
		processes.add(process);
	}
	
	@Override
	public void destroy() {
		
		for (GLIOProcess process : processes) {
			process.destroy();
		}
		
		super.destroy();
		
	}

	@Override
	public AGFlip getFlip() {
		
		// The loop returns on its first pass, giving the first child's flip, or NONE when the
		// group is empty; setFlip stores nothing on the group itself.
		for (GLIOProcess process : processes) {
			return process.getFlip();
		}
		
		return AGFlip.NONE;
	}

	@Override
	public float getOpacity() {
		
		if (useGroupOpacity && processes.size() != 0) {
			return processes.get(0).getOpacity();
		} else {
			return super.getOpacity();
		}
		
	}

	@Override
	public AGOrientation getOrientation() {
		
		for (GLIOProcess process : processes) {
			return process.getOrientation();
		}
		
		return AGOrientation.DEGREE_0;
	}
	
	public GLIOProcess getProcess(int idx) {
		
		// An index at or past the end yields null; a negative index passes this check and makes
		// get throw.
		if (processes.size() > idx) {
			return processes.get(idx);
		}
		
		return null;
	}

	public ArrayList<GLIOProcess> getProcesses() {
		return processes;
	}

	@Override
	public GLIOImageFrameBufferInputOutput processWithInputOutputBuffer(
			final GLIOImageFrameBufferInputOutput inputOutputBuffer,
			final boolean destroy) {
		
		// Lets the Runnable hand its last buffer back; the value is read after runSyncOnGLThread
		// returns.
		final AtomicReference<GLIOImageFrameBufferInputOutput> inputOutput
			= new AtomicReference<GLIOImageFrameBufferInputOutput>();
		
		GLIOManager.getManager().runSyncOnGLThread(new Runnable() {

			@Override
			public void run() {
			
				if (processes.size() > 0) {
					
					inputOutput.set(inputOutputBuffer);
					
					for (GLIOProcess process : processes) {
						
						// Each child's returned buffer becomes the current one and is processed by
						// that child, then swapBuffers runs before the next child receives it.
						inputOutput.set(
								process.processInputOutputBufferWithInputOutputBuffer(inputOutput.get()));
						process.processWithInputOutputBuffer(inputOutput.get(), destroy);
						inputOutput.get().swapBuffers();
						
					}
	
					inputOutput.get().swapBuffers();
					
				} else {
					
					// With no children the output aliases the input, so the caller gets its frame
					// back unchanged.
					inputOutput.set(inputOutputBuffer);
					inputOutput.get().outputBuffer = inputOutput.get().inputBuffer;
					
				}
				
			}
			
		});

		// destroy() also destroys every child, and it runs only after the whole chain has
		// finished.
		if (destroy) {
			destroy();
		}

		return inputOutput.get();
	}

	@Override
	public void release() {
		
		for (GLIOProcess process : processes) {
			process.release();
		}
		
		super.release();
		
	}
	
	public void removeProcess(GLIOProcess process) {
		processes.remove(process);
	}

	@Override
	public void setFlip(AGFlip flip) {
		
		for (GLIOProcess process : processes) {
			process.setFlip(flip);
		}
		
	}

	@Override
	public void setOpacity(float opacity) {
		super.setOpacity(opacity);
		
		if (useGroupOpacity) {
			for (GLIOProcess process : processes) {
				process.setOpacity(opacity);
			}
		}
	}

	@Override
	public void setOrientation(AGOrientation orientation) {
		
		for (GLIOProcess process : processes) {
			process.setOrientation(orientation);
		}
		
	}

}
