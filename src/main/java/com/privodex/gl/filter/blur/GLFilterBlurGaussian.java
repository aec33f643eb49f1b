/*
 * Separable Gaussian blur. processBuffer runs one single-side filter horizontally, then
 * vertically, repeating getProcessTimes() times, with each pass feeding the next. The step in each
 * direction is getStrength() * 2, so the default strength 0.5 gives a spacing of 1.0. When opacity
 * is below 1, the blurred result is mixed with the untouched input through a GLFilterBuffer.
 * initDetails needs mGLContext already set, because the mixing filter is built from it.
 */
package com.privodex.gl.filter.blur;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;
import com.privodex.gl.filter.GLFilterBuffer;
import com.privodex.gl.process.GLProcess;

public class GLFilterBlurGaussian extends GLProcess implements GLInterface.Strength, GLInterface.ProcessTimes {
	
	private static String TAG = "GLFilterBlurGaussian";
	
	/**
	 * One instance is shared by both directions; the setSpacing call just before each
	 * processBuffer picks the axis, so each pass must keep its own setSpacing.
	 */
	protected GLFilterBlurGaussianSingleSide mSingleSideFilter;
	
	protected GLFilterBuffer mOpacityFilter;
	
	
	protected GLFilterBlurGaussian() {}
	
	public GLFilterBlurGaussian(int radius, float sigma) {
		this(radius, sigma, GLContext.defaultContext());
	}
	
	public GLFilterBlurGaussian(int radius, float sigma, GLContext glContext) {
		initContext(glContext);
		initDetails(radius, sigma);
	}
	
	public GLFilterBlurGaussian(GLContext glContext) {
		// Default kernel: radius 4, sigma 2.0.
		this(4, 2.0f, glContext);
	}
	
	
	
	/* Getter / Setter */
	
	public int getRadius() {
		return mSingleSideFilter.getRadius();
	}
	
	public double getSigma() {
		return mSingleSideFilter.getSigma();
	}

	
	
	/* Initialization */
	
	protected void initDetails(int radius, float sigma) {
		
		mSingleSideFilter = new GLFilterBlurGaussianSingleSide(radius, sigma);
		
		mOpacityFilter = new GLFilterBuffer(mGLContext);
		
		// Defaults to strength 0.5, giving a spacing of 1.0 per pass, and to one iteration.
		setStrength(0.5f);
		setProcessTimes(1);
	}
	
	
	
	/* Processing */
	
	@Override
	public GLBuffer processBuffer(GLBuffer primaryBuffer, GLProcess.Option option) {

		/* Buffers */
		GLBuffer previousBuffer, newBuffer = null;
		// With zero process times the loop is skipped and the input itself is treated as the
		// blurred result.
		previousBuffer = primaryBuffer;
		
		/* Process iteration */
		for (int i = 0; i < getProcessTimes(); i++ ) {
			/* Horiz-side */
			mSingleSideFilter.setSpacing(new AGSizeF(getStrength() * 2, 0.0f));
			newBuffer = mSingleSideFilter.processBuffer(previousBuffer, option);
			
			/* Vert-side */
			mSingleSideFilter.setSpacing(new AGSizeF(0.0f, getStrength() * 2));
			newBuffer = mSingleSideFilter.processBuffer(newBuffer, option);

			previousBuffer = newBuffer;
		}
		
		/* Mix the blurred buffer over the original when not fully opaque */
		if ( mOpacity < 1.0 ) {
			
			// Holding stops the default pool from recycling the blurred buffer while the opacity
			// filter reads it as its primary buffer; it is released once the mix is produced.
			GLBufferPool.defaultPool().holdObject(previousBuffer);
			
			mOpacityFilter.setOpacity(mOpacity);
			mOpacityFilter.setPrimaryBuffer(previousBuffer);
			newBuffer = mOpacityFilter.processBuffer(primaryBuffer, option);
			
			GLBufferPool.defaultPool().unholdObject(previousBuffer);
			
			return newBuffer;
		}
		
		// At opacity 1 or above, the last blurred buffer is returned with no mixing.
		return previousBuffer;
		
	}
}
