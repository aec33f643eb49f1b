/*
 * Frosted-glass effect. The input is resized to a square of the standard length, unless it already
 * has that size. It is then blurred separably, vertical first, mProcessTimes times, with spacing
 * corrected for the input's aspect ratio. Next it is tinted by GLFilterGlassColor and passed
 * through the base GLFilter. A spacing ratio of 0 skips the resize and blur and applies only the
 * tint. refreshSizes runs on every processBuffer call, so changes to the standard length or
 * spacing ratio take effect on the next frame.
 */
package com.privodex.gl.filter.blur;

import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.filter.color.GLFilterGlassColor;
import com.privodex.gl.process.GLProcess;

public class GLFilterBlurGaussianGlass extends GLFilter 
implements GLInterface.StandardLength {
	
	
	protected int mProcessTimes;
	
	/**
	 * Recomputed per frame by refreshSizes: the square working size and the per-axis blur step.
	 */
	protected AGSize mResizedSize;
	protected AGSizeF mSpacingSize;
	
	protected double mSpacingRatio;
	
	protected GLFilter mResizeFilter;
	protected GLFilterGlassColor mGlassColor;
	protected GLFilterBlurGaussianSingleSide mSingleSideFilter;
		
	
	
	/* Generate */
	
	protected GLFilterBlurGaussianGlass() {}
	
	public GLFilterBlurGaussianGlass(double standardLength, double sigma) {
		// The radius defaults to twice sigma, truncated; sigma 12.0 gives 24.
		this(standardLength, sigma, (int)(sigma * 2));
	}
	
	public GLFilterBlurGaussianGlass(double standardLength, double sigma, int signleSideRadius) {
		this(standardLength, sigma, signleSideRadius, GLContext.defaultContext());
	}
	
	public GLFilterBlurGaussianGlass(double standardLength, double sigma, int signleSideRadius, GLContext glContext) {
		initContext(standardLength, sigma, signleSideRadius, glContext);
	}
	
	public GLFilterBlurGaussianGlass(double standardLength, double sigma, GLContext glContext) {
		this(standardLength, sigma, (int)(sigma * 2), glContext);
	}
	
	public GLFilterBlurGaussianGlass(GLContext glContext) {
		// Defaults: a 256x256 working square, sigma 12.0 and radius 24.
		this(256.0, 12.0, glContext);
	}
	

	protected void initContext(double standardLength, double sigma, int signleSideRadius, GLContext glContext) {
		
		initContext(glContext);
		
		mStandardLength = standardLength;
		
		mResizeFilter = new GLFilter(glContext);
		
		mSingleSideFilter = new GLFilterBlurGaussianSingleSide(signleSideRadius, sigma, glContext);
		
		mGlassColor = new GLFilterGlassColor(glContext);
		// The glass tint starts at half opacity; callers can change it through getGlassColor.
		mGlassColor.setOpacity(0.5f);
		
		mSpacingRatio = 1.0f;
		mProcessTimes = 1;
	}
	
	
	
	/* Getter / Setter */
	
	public GLFilterGlassColor getGlassColor() {
		return mGlassColor;
	}

	@Override
	public int getProcessTimes() {
		return mProcessTimes;
	}
	
	public double getSpacingRatio() {
		return mSpacingRatio;
	}
	
	
	
	@Override
	public GLBuffer processBuffer(GLBuffer primaryBuffer, GLProcess.Option option) {
		
		if (mSpacingRatio != 0.0) {
			GLBuffer newBuffer = null, resizedBuffer = null;
			
			refreshSizes(primaryBuffer.getSize());

			// When the input already matches the square, it is blurred directly and resizedBuffer
			// stays null, so the hold and unhold below are skipped.
			if (!primaryBuffer.getSize().equals(mResizedSize)) {
				mResizeFilter.setOutputSizeForced(mResizedSize);
				resizedBuffer = mResizeFilter.processBuffer(primaryBuffer, option);
				newBuffer = resizedBuffer;
			} else {
				newBuffer = primaryBuffer;
			}
			
			if ( resizedBuffer != null ) {
				// Keeps the resized intermediate out of the pool while the blur passes read it.
				resizedBuffer.getUsingPool().holdObject(resizedBuffer);
			}
			
			for (int i = 0; i < mProcessTimes; i++ ) {
				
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
			// Held while the glass colour filter reads it, then released.
			blurredBuffer.getUsingPool().holdObject(blurredBuffer);
			{
				newBuffer = mGlassColor.processBuffer(blurredBuffer, option);
			}
			blurredBuffer.getUsingPool().unholdObject(blurredBuffer);
			
			return super.processBuffer(newBuffer, option);
		} else {
			// Zero spacing ratio: no resize or blur, only the tint and base processing.
			return super.processBuffer(mGlassColor.processBuffer(primaryBuffer, option), option);
		}
	}
	
	
	protected void refreshSizes(AGSize targetSize) {
		// The cast truncates the standard length, so 256.9 becomes a 256x256 square.
		mResizedSize = new AGSize((int)mStandardLength, (int)mStandardLength);
		
		// The longer side gets the full ratio and the shorter side a proportionally smaller step.
		// For example, 1920x1080 at ratio 1 gives width 1080/1920 = 0.5625 and height 1.0. Square
		// inputs take the else branch, with both values at the ratio.
		if ( targetSize.width > targetSize.height ) {
			mSpacingSize = new AGSizeF(
					((float)mSpacingRatio) * ((float)targetSize.height/targetSize.width), 
					(float)mSpacingRatio
			);
		} else {
			mSpacingSize = new AGSizeF(
					(float)mSpacingRatio, 
					((float)mSpacingRatio) * ((float)targetSize.width/targetSize.height)
			);
		}
	}

	@Override
	public void setProcessTimes(int processTimes) {
		mProcessTimes = processTimes;
	}

	public void setSpacingRatio(double spacingRatio) {
		mSpacingRatio = spacingRatio;
	}
}
