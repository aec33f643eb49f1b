/*
 * Blurs a downscaled copy of the input and blends it back over the original. processBuffer resizes
 * to a forced 399x399, runs a Gaussian blur at that size, attaches the result as the blend
 * filter's primary buffer and blends it over the full-size input. It then passes the output
 * through this filter's own GLFilter processing. The blur radius comes from radiusRatio measured
 * against the 399-pixel side.
 */
package com.privodex.gl.filter.blur;

import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.filter.blend.GLFilterBlendBuffer;
import com.privodex.gl.model.GLBlendMode;
import com.privodex.gl.process.GLProcess;

public class GLFilterBlurGaussianBlend extends GLFilter {
	
	private static String TAG = "GLFilterBlurGaussianBlend";

	protected GLFilter mResizeFilter;
	
	protected GLFilterBlurGaussian mBlurFilter;
	protected GLFilterBlendBuffer mBufferBlendFilter;
	
	
	
	/* Generate */
	
	protected GLFilterBlurGaussianBlend() {}
	
	public GLFilterBlurGaussianBlend(double radiusRatio, GLContext glContext) {
		super(glContext);
		
		// Example with the default 0.015: 399 * 0.015 / 2 = 2.99, truncated to 2, so the blur gets
		// radius 4 and sigma 2. Ratios below about 0.005 truncate to 0.
		int signleSideRadius = (int) ((399 * radiusRatio) / 2);
		
		mResizeFilter = new GLFilter(glContext);
		mResizeFilter.setOutputSizeForced(new AGSize(399, 399));
		
		// Radius is twice the half-radius, and the half-radius doubles as sigma.
		mBlurFilter = new GLFilterBlurGaussian(signleSideRadius * 2, signleSideRadius, glContext);
		mBlurFilter.setOutputSizeForced(new AGSize(399, 399));
		
		mBufferBlendFilter = new GLFilterBlendBuffer(glContext);
	}
	
	public GLFilterBlurGaussianBlend(GLContext glContext) {
		this(0.015, glContext);

	}
	
	
	
	/* Processing */
	
	@Override
	public GLBuffer processBuffer(GLBuffer primaryBuffer, GLProcess.Option option) {
		
		GLBuffer newBuffer;
		GLBuffer resizedBuffer;
		
		/* Start resize */
		resizedBuffer = mResizeFilter.processBuffer(primaryBuffer, option);
		
		/* Start blur */
		resizedBuffer.getUsingPool().holdObject(resizedBuffer);
		{
			newBuffer = mBlurFilter.processBuffer(resizedBuffer, option);
		}
		resizedBuffer.getUsingPool().unholdObject(resizedBuffer);
		
		/* Blend each */
		newBuffer.getUsingPool().holdObject(newBuffer);
		{
			// The blurred square becomes the layer blended over primaryBuffer in the blend call
			// below.
			mBufferBlendFilter.setPrimaryBuffer(newBuffer);
		}
		newBuffer.getUsingPool().unholdObject(newBuffer);
		
		mBufferBlendFilter.setOpacity(mBufferBlendFilter.getOpacity());
		newBuffer = mBufferBlendFilter.processBuffer(primaryBuffer, option);
		
		// After blending, the result still goes through the base GLFilter processing of this
		// instance.
		newBuffer = super.processBuffer(newBuffer, option);

		return newBuffer;
	}
	
	
	/* Getter / Setter */
	
	@Override
	public void setBlendMode(GLBlendMode blendMode) {
		
		mBufferBlendFilter.setBlendMode(blendMode);
	}
	
	public void setBlendOpacity(float blendOpacity) {
		
		mBufferBlendFilter.setOpacity(blendOpacity);
	}
}
