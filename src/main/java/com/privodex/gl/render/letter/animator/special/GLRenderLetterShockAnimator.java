/*
 * Sets up a letter animator whose front and back both run the total shock animation, each lasting
 * 0.28 seconds as reported by the class calculator. The calculator also reports a natural speed
 * magnification of 0.6 and a zero last duration, and it ignores its LetterText argument, so null
 * may be passed. After the base refresh, the front end is pinned to the back start so the two
 * phases join without a pause.
 */
package com.privodex.gl.render.letter.animator.special;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalShockAnimation;
import com.privodex.lang.time.Time;

/**
 * Animator that applies the shock animation to both the front and the back.
 *
 * @see GLRenderLetterTotalShockAnimation
 */
public class GLRenderLetterShockAnimator extends GLRenderLetterAnimator {

	private static final double SHOCK_NORMAL_FPS = 25.0;
	/**
	 * 25.0 × 1.6 gives 40 frames per second.
	 */
	private static final double SHOCK_MAX_FPS = SHOCK_NORMAL_FPS * 1.6;

	// Initialize
	
	public GLRenderLetterShockAnimator(GLContext glContext) { super(glContext); }
	public GLRenderLetterShockAnimator(GLRenderLetterAnimator letterAnimator) { super(letterAnimator); }
	
	public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
		return new GLRenderAnimatorDuration.Calculator<LetterText>() {
			
			@Override
			public Time getNaturalFrontDuration(LetterText letterText) {
				return Time.valueOf(0.28);
			}
			
			@Override
			public Time getNaturalBackDuration(LetterText letterText) {
				return Time.valueOf(0.28);
			}
			
			@Override
			public double getNaturalSpeedMagnification() { return 0.6; }
			
			@Override
			public Time getLastDuration() { return Time.valueOf(0L); }
		};
	}

	@Override
	protected void initAnimatorAnimations() {
		mFrontAnimation = new GLRenderLetterTotalShockAnimation(getGLContext());
		// Null is accepted because this calculator returns a fixed 0.28 seconds without reading
		// the text.
		mFrontAnimation.changeDuration(createClassCalculator().getNaturalFrontDuration(null));
		
		mBackAnimation = new GLRenderLetterTotalShockAnimation(getGLContext());
		mBackAnimation.changeDuration(createClassCalculator().getNaturalBackDuration(null));
	}

	@Override
	public void refreshAnimatorAnimations() {
		// The base refresh runs first; the front-end assignment after it is applied last, so it
		// replaces whatever front end the base computed.
		super.refreshAnimatorAnimations();

		// 텍스트 애니메이션 간의 공백을 없는 구조
		mFrontAnimationEnd = mBackAnimationStart;
	}
}
