/*
 * Sets up a letter animator that springs the text in line by line at the front and fades it out
 * over 0.2 seconds at the back. The class calculator's front duration grows with the line count
 * and needs a non-null LetterText, while its back duration ignores the argument.
 */
package com.privodex.gl.render.letter.animator.special;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.lineitem.GLRenderLetterLineItemSpringAnimation;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalFadeAnimation;
import com.privodex.lang.time.Time;

/**
 * Animator that springs the lines in at the front and fades out at the back.
 *
 * @see GLRenderLetterLineItemSpringAnimation
 */
public class GLRenderLetterSpringAnimator extends GLRenderLetterAnimator {

	public GLRenderLetterSpringAnimator(GLContext glContext) { super(glContext); }
	public GLRenderLetterSpringAnimator(GLRenderLetterAnimator letterAnimator) { super(letterAnimator); }
	
	public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
		return new GLRenderAnimatorDuration.Calculator<LetterText>() {
			
			@Override
			public Time getNaturalFrontDuration(LetterText letterText) {
				// Six hundredths of a second per line on top of a 56000/60000 base; for example, 1
				// line gives 62000/60000 ≈ 1.033 s and 3 lines give 74000/60000 ≈ 1.233 s.
				return Time.valueOf((56000.0 +
						(letterText.getLineCount() * 6000)) / 60000);
			}
			
			@Override
			public Time getNaturalBackDuration(LetterText letterText) {
				return Time.valueOf(0.2);
			}
		};
	}

	@Override
	protected void initAnimatorAnimations() {
		mFrontAnimation = new GLRenderLetterLineItemSpringAnimation(getGLContext(),
				0.1,
				0.0);
		// 0.9333… equals 56000/60000, the calculator's front duration with zero lines, set here
		// without calling the calculator because no LetterText is available.
		mFrontAnimation.changeDuration(Time.valueOf(0.9333333333333333));
		
		mBackAnimation = new GLRenderLetterTotalFadeAnimation(getGLContext(), GLRenderLetterTotalFadeAnimation.Type.OUT);
		// Null works here only because the back duration ignores its argument.
		mBackAnimation.changeDuration(createClassCalculator().getNaturalBackDuration(null));
	}
}
