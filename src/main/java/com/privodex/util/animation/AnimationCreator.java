/*
 * Builds TranslateAnimation objects with a given duration and listener; each call returns a new,
 * unstarted animation for sliding a view in or out. Deltas are fractions of a size:
 * RELATIVE_TO_SELF 1 is one full height of the animated view, RELATIVE_TO_PARENT 1 is one height
 * of its parent, and positive y moves down. fillAfter is left at its default, so the view is drawn
 * back in place when an animation ends unless the listener changes the view.
 */
package com.privodex.util.animation;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 애니메이션 생성기.
 *
 */
public class AnimationCreator {

	/**
	 * Create menu hiding animation.
	 * @param duration animation period
	 * @return animation controller
	 */
	public static Animation createMenuAreaHideAnimation(long duration, Animation.AnimationListener listener) {

		// Y goes from 0 to 1 own height, so a 120 px menu slides 120 px down.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		animation.setDuration(duration);
		animation.setAnimationListener(listener);
		
		return animation;
	}

	/**
	 * 스티커 그룹 메뉴 hide -> dismiss.
	 * @param duration
	 * @param listener
	 * @return
	 */
	public static Animation createMenuAreaHideAnimationFromTop(long duration, Animation.AnimationListener listener) {
		
		// Y goes from 0 to -1 own height, sliding the view up out of its place.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
		animation.setDuration(duration);
		animation.setAnimationListener(listener);
		
		return animation;
	}
	
	/**
	 * Create view hiding animation to bottom.
	 * @param duration animation period
	 * @param listener end listener
	 * @return animation controller
	 */
	public static Animation createDisappearToBottomAnimation(long duration, Animation.AnimationListener listener) {
		
		// The end uses the parent's height: in an 800 px parent the view moves 800 px down,
		// whatever its own size.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1);
		animation.setDuration(duration);
		animation.setAnimationListener(listener);
		
		return animation;
	}
	
	/**
	 * Create menu showing animation.
	 * @param duration animation period 
	 * @return animation controller
	 */
	public static Animation createMenuAreaShowAnimation(long duration, Animation.AnimationListener listener) {
		
		// Starts one own height below and rises into place, the reverse of
		// createMenuAreaHideAnimation.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(duration);
		animation.setAnimationListener(listener);
		
		return animation;
	}
	
	public static Animation createMenuAreaShowAnimationFromTop(long duration, Animation.AnimationListener listener) {
		
		// Starts one own height above and drops into place.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(duration);
		animation.setAnimationListener(listener);
		
		return animation;
	}
	
	/**
	 * Create view showing animation from bottom.
	 * @param duration animation period 
	 * @return animation controller
	 */
	public static Animation createAppearFromBottomAnimation(long duration, Animation.AnimationListener listener) {
		
		// Starts one parent height below, the reverse of createDisappearToBottomAnimation.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0);
		animation.setDuration(duration);
		animation.setAnimationListener(listener);
		
		return animation;
	}
	
	public static Animation createMenuAreaToggleAnimation(long duration, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, Animation.AnimationListener listener) {
		
		// All four deltas are fractions of the view's own size, so 0.5 means half its width or
		// height.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXDelta, Animation.RELATIVE_TO_SELF, toXDelta, Animation.RELATIVE_TO_SELF, fromYDelta, Animation.RELATIVE_TO_SELF, toYDelta);
		animation.setDuration(duration);
		animation.setAnimationListener(listener);
		
		return animation;
	}
	
}
