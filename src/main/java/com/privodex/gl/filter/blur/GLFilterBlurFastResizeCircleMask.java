/*
 * Combines a circular mask with a fast resize-based blur. The constructor builds a
 * GLFilterBlurFastResize, places the mask, initialises the context and registers the blur as the
 * mask's target process. Every getter and setter afterwards forwards to that inner blur, so an
 * instance built only through the protected no-arg constructor has a null mBlurFilter, and those
 * calls would throw NullPointerException.
 */
package com.privodex.gl.filter.blur;

import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.filter.mask.GLFilterCircleMask;

public class GLFilterBlurFastResizeCircleMask extends GLFilterCircleMask {
	
	/**
	 * Blur stage owned by this mask; the getters and setters below read and write its state rather
	 * than copies.
	 */
	protected GLFilterBlurFastResize mBlurFilter;
	
	protected GLFilterBlurFastResizeCircleMask() {}
	
	public GLFilterBlurFastResizeCircleMask(GLContext glContext) {	
		this();
		
		/* Blur filter generate & attach */
		mBlurFilter = new GLFilterBlurFastResize(glContext);
		// Starts with a single blur pass and a standard length of 599, both adjustable later
		// through the setters below.
		mBlurFilter.setBlurTimes(1);
		mBlurFilter.setStandardLength(599);
		
		/* Init circle mask */
		setCenter(new AGPointF(0.5f, 0.5f));
		setRadius(0.3f);
		setOuterGradientSize(0.5f);
		
		/* Target process for enter buffer */
		initContext(glContext);
		// Runs after initContext, so the blur is attached once the mask has its context.
		setTargetProcess(mBlurFilter);
	}

	
	
	
	/* Getter / Setter */
	
	public float getBlurRatio() {
		return mBlurFilter.getBlurRatio();
	}
	

	public int getBlurTimes() {
		return mBlurFilter.getBlurTimes();
	}
	

	/**
	 * Computed entirely by the inner blur from the size passed in; this mask's own geometry plays
	 * no part.
	 */
	public float getStandardBlurRatio(AGSize blurSize) {
		return mBlurFilter.getStandardBlurRatio(blurSize);
	}
	

	public int getStandardLength() {
		return mBlurFilter.getStandardLength();
	}
	

	public boolean isBilinearFilterEnabled(AGSize blurSize) {
		return mBlurFilter.isBilinearFilterEnabled(blurSize);
	}
	

	public boolean isBlurTimesRatio() {
		return mBlurFilter.isBlurTimesRatio();
	}
	

	public boolean isGrayscale() {
		return mBlurFilter.isGrayscale();
	}
	

	public void setBlurRatio(float blurRatio) {
		mBlurFilter.setBlurRatio(blurRatio);
	}
	

	public void setBlurTimes(int blurTimes) {
		mBlurFilter.setBlurTimes(blurTimes);
	}
	

	public void setBlurTimesRatio(boolean blurTimesRatio) {	
		mBlurFilter.setBlurTimesRatio(blurTimesRatio);
	}
	

	public void setGrayscale(boolean grayscale) {
		mBlurFilter.setGrayscale(grayscale);
	}
	

	public void setStandardLength(int standardLenth) {
		mBlurFilter.setStandardLength(standardLenth);
	}
}
