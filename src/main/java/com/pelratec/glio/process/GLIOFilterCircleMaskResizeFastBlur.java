/*
 * Circle mask whose outside is drawn by a GLIOFilterResizeFastBlur that it creates itself. Each
 * setter stores the value and forwards it to that blur filter. The getters return the stored copy,
 * which is 0 or false until set.
 */
package com.pelratec.glio.process;

public class GLIOFilterCircleMaskResizeFastBlur extends GLIOFilterCircleMask {

	private float blurRatio;
	private int blurTimes;
	private boolean gray;
	private float resizeStandardLength;
	
	private GLIOFilterResizeFastBlur blurFilter;
	
	public GLIOFilterCircleMaskResizeFastBlur() {
		
		super( new GLIOFilterResizeFastBlur() );
		
		// The cast holds because the super call just stored this new blur filter as targetProcess.
		blurFilter = (GLIOFilterResizeFastBlur) targetProcess;
	}
	
	public float getBlurRatio() {
		return blurRatio;
	}
	
	public int getBlurTimes() {
		return blurTimes;
	}
	
	public float getResizeStandardLength() {
		return resizeStandardLength;
	}
	
	public boolean isGray() {
		return gray;
	}

	public void setBlurRatio(float blurRatio) {
		this.blurRatio = blurRatio;
		
		blurFilter.setBlurRatio(blurRatio);
	}
	
	public void setBlurTimes(int blurTimes) {
		this.blurTimes = blurTimes;
		
		blurFilter.setBlurTimes(blurTimes);
	}
	
	public void setGray(boolean gray) {
		this.gray = gray;
		
		blurFilter.setGray(gray);
	}
	
	public void setResizeStandardLength(float resizeStandardLength) {
		this.resizeStandardLength = resizeStandardLength;
		
		blurFilter.setResizeStandardLength(resizeStandardLength);
	}
	
}
