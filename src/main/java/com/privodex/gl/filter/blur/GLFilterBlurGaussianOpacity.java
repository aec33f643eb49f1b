/*
 * Same resize and separable blur as the glass filter, but it always resizes to the standard-length
 * square and has no zero-ratio shortcut. Instead of tinting, it mixes the blurred square with the
 * original at getOpacity() through a GLFilterBuffer whose output is forced to the input size. It
 * overrides processBufferOnContext rather than processBuffer, and it returns the mix directly
 * without calling the base filter's processing.
 */
package com.privodex.gl.filter.blur;

import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.filter.GLFilterBuffer;
import com.privodex.gl.process.GLProcess;

public class GLFilterBlurGaussianOpacity extends GLFilter 
implements GLInterface.StandardLength {
	
	protected int mProcessTimes;
	
	/**
	 * Stored as floats and converted with toIntSize when forced on the resize filter.
	 */
	protected AGSizeF mResizedSize;
	protected AGSizeF mSpacingSize;
	
	protected double mSpacingRatio;
	
	protected GLFilter mResizeFilter;
	GLFilterBlurGaussianSingleSide mSingleSideFilter;
	
	GLFilterBuffer mOpacityFilter;
	
	
	
	/* Generate */
	
	protected GLFilterBlurGaussianOpacity() {}
	
	public GLFilterBlurGaussianOpacity(GLContext glContext) {
		// Argument order differs from the glass filter: context first, and radius before sigma in
		// the full constructor. Defaults are 256, sigma 12.0 and radius 24.
		this(glContext, 256.0, 12.0);
	}
	
	public GLFilterBlurGaussianOpacity(GLContext glContext, double standardLength, double sigma) {
		this(glContext, standardLength, (int)(sigma * 2), sigma);
	}
	
	public GLFilterBlurGaussianOpacity(GLContext glContext, double standardLength, int signleSideRadius, double sigma) {
		initContext(glContext, standardLength, signleSideRadius, sigma);
	}

	protected void initContext(GLContext glContext, double standardLength, int signleSideRadius, double sigma) {
		
		initContext(glContext);
		
		mStandardLength = standardLength;
		
		mResizeFilter = new GLFilter(glContext);
		
		mSingleSideFilter = new GLFilterBlurGaussianSingleSide(signleSideRadius, sigma, glContext);
		
		mOpacityFilter = new GLFilterBuffer(glContext);
		
		mSpacingRatio = 1.0f;
		mProcessTimes = 1;
	}
	
	
	
	/* Getter / Setter */

	@Override
	public int getProcessTimes() {
		return mProcessTimes;
	}
	
	public double getSpacingRatio() {
		return mSpacingRatio;
	}
	
	
	
	/* Processing */
	
	@Override
	public GLBuffer processBufferOnContext(GLBuffer primaryBuffer, GLProcess.Option option) {
		
		getOpacity();
		GLBuffer newBuffer = null, resizedBuffer = null;
		
		refreshSizes(primaryBuffer.getSize());
		mResizeFilter.setOutputSizeForced(mResizedSize.toIntSize());
		// Resizes on every call, even when the input already has the square size.
		resizedBuffer = mResizeFilter.processBuffer(primaryBuffer, option);
		
		newBuffer = resizedBuffer;
		
		if ( resizedBuffer != null ) {
			resizedBuffer.getUsingPool().holdObject(resizedBuffer);
		}
		
		for ( int i = 0; i < mProcessTimes; i++ ) {
			
			/* Vert-side */
			mSingleSideFilter.setSpacing(new AGSizeF(0.0f, mSpacingSize.height));
			newBuffer = mSingleSideFilter.processBuffer(newBuffer, option);
			
			/* Horiz-side */
			mSingleSideFilter.setSpacing(new AGSizeF(mSpacingSize.width, 0.0f));
			newBuffer = mSingleSideFilter.processBuffer(newBuffer, option);

		}

		if ( resizedBuffer != null ) {
			resizedBuffer.getUsingPool().unholdObject(resizedBuffer);
		}
		
		GLBuffer blurredBuffer = newBuffer;
		blurredBuffer.getUsingPool().holdObject(blurredBuffer);
		{
			// Forcing the input's size brings the mix back to the original dimensions, although
			// the blurred layer is the smaller square.
			mOpacityFilter.setOutputSizeForced(primaryBuffer.getSize());
			mOpacityFilter.setOpacity(getOpacity());
			mOpacityFilter.setPrimaryBuffer(blurredBuffer);
			// The original is the input and the blurred square is the primary buffer, the same
			// mixing pattern as GLFilterBlurGaussian.
			newBuffer = mOpacityFilter.processBuffer(primaryBuffer, option);
		}
		blurredBuffer.getUsingPool().unholdObject(blurredBuffer);
		
		return newBuffer;
	}
	
	
	protected void refreshSizes(AGSize targetSize) {
		mResizedSize = new AGSizeF((float)mStandardLength, (float)mStandardLength);
		
		if ( targetSize.width > targetSize.height ) {
			// Portrait example: 720x1280 at ratio 1 takes the else branch, giving width 1.0 and
			// height 720/1280 = 0.5625.
			mSpacingSize = new AGSizeF(((float)mSpacingRatio) * ((float)targetSize.height/targetSize.width), (float)mSpacingRatio);
		} else {
			mSpacingSize = new AGSizeF((float)mSpacingRatio, ((float)mSpacingRatio) * ((float)targetSize.width/targetSize.height));
		}
	}

	@Override
	public void setProcessTimes(int processTimes) {
		mProcessTimes = processTimes;
	}

	public void setSpacingRatio(double spacingRatio) {
		// Unlike the glass filter, 0 does not skip the blur passes; it only zeroes both spacing
		// components.
		mSpacingRatio = spacingRatio;
	}
}
