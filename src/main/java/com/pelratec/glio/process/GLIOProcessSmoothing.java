/*
 * Declares a process subclass with only an empty constructor and no behaviour of its own.
 */
package com.pelratec.glio.process;

public class GLIOProcessSmoothing extends GLIOProcess {

	public GLIOProcessSmoothing() {
		
	}
	
}
