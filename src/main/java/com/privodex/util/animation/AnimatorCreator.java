package com.privodex.util.animation;

import android.animation.Animator;
import android.view.View;

import com.privodex.GlobalAnimator;

/**
 * 애니메이션 생성기.
 *
 */
public class AnimatorCreator {
	
	/**
	 * Create alpha animator immediately.
	 * @param target holding target.
	 * @param fromAlpha alpha value before.
	 * @param toAlpha alpha value after.
	 * @return animator controller. 
	 */
	public static Animator createAlphaAnimator(View target, float fromAlpha, float toAlpha, Animator.AnimatorListener listener) {
		// Alpha runs from 0 (invisible) to 1 (opaque).
		return createAnimator(target, "alpha", fromAlpha, toAlpha, listener);
	}
	
	/**
	 * Create translation y animator immediately.
	 * @param target holding target.
	 * @param fromValue value before.
	 * @param toValue value after.
	 * @return animator controller. 
	 */
	public static Animator createTranslateYAnimator(View target, float fromValue, float toValue, Animator.AnimatorListener listener) {
		return createAnimator(target, "translationY", fromValue, toValue, listener);
	}
	
	/**
	 * Create translation x animator immediately.
	 * @param target holding target.
	 * @param fromValue value before.
	 * @param toValue value after.
	 * @return animator controller. 
	 */
	public static Animator createTranslateXAnimator(View target, float fromValue, float toValue, Animator.AnimatorListener listener) {
		return createAnimator(target, "translationX", fromValue, toValue, listener);
	}
	
	/**
	 * Create translation animator immediately.
	 * @param target holding target.
	 * @param fromX from x coordinate.
	 * @param fromY from y coordinate.
	 * @param toX to x coordinate.
	 * @param toY to y coordinate.
	 * @return animator controller. 
	 */
	public static Animator createTranslateXYAnimator(View target, float fromX, float fromY, float toX, float toY) {
		
		// Argument order is fromX, fromY, toX, toY, not grouped by axis. There is no listener
		// parameter.
		return GlobalAnimator.getObjectAnimator( target, GlobalAnimator.getTranslationXYHolder(fromX, fromY, toX, toY) );
	}
	
	/**
	 * Create scale y animator immediately.
	 * @param target holding target.
	 * @param fromValue value before.
	 * @param toValue value after.
	 * @return animator controller. 
	 */
	public static Animator createScaleYAnimator(View target, float fromValue, float toValue, Animator.AnimatorListener listener) {
		return createAnimator(target, "scaleY", fromValue, toValue, listener);
	}
	
	/**
	 * Create scale x animator immediately.
	 * @param target holding target.
	 * @param fromValue value before.
	 * @param toValue value after.
	 * @return animator controller. 
	 */
	public static Animator createScaleXAnimator(View target, float fromValue, float toValue, Animator.AnimatorListener listener) {
		return createAnimator(target, "scaleX", fromValue, toValue, listener);
	}
	
	/**
	 * Create scale animator immediately.
	 * @param target holding target.
	 * @param fromValue first scale value.
	 * @param toValue second scale value.
	 * @return animator controller. 
	 */
	public static Animator createScaleXYAnimator(View target, float fromValue, float toValue) {
		
		// The same from and to values go to both axes, so X and Y scale always stay equal.
		return GlobalAnimator.getObjectAnimator( target, GlobalAnimator.getScaleXYHolder(fromValue, toValue, fromValue, toValue) );
		
	}
	
	/**
	 * Create scale animator immediately.
	 * @param target holding target.
	 * @param toValue to scale-x and scale-y.
	 * @return animator controller. 
	 */
	public static Animator createScaleXYAnimator(View target, float toValue) {
		
		// Only an end value is given, and both axes take the same one.
		return GlobalAnimator.getObjectAnimator( target, GlobalAnimator.getScaleXYHolder(toValue, toValue) );
		
	}
	
	/**
	 * Create rotate animator immediately.
	 * @param target holding target.
	 * @param fromDegree from rotation.
	 * @param toDegree to rotation.
	 * @return animator controller. 
	 */
	public static Animator createRotateAnimator(View target, float fromDegree, float toDegree, Animator.AnimatorListener listener) {
		// Degrees; View rotation is clockwise for positive values.
		return createAnimator(target, "rotation", fromDegree, toDegree, listener);
	}
	
	/**
	 * All single-property creators go through here. propertyName must name a View property such as
	 * "alpha" or "translationY". The listener is attached only when it is not null.
	 */
	public static Animator createAnimator(View target, String propertyName, float fromValue, float toValue, Animator.AnimatorListener listener) {
		
		Animator animator = GlobalAnimator.getObjectAnimator(target, propertyName, fromValue, toValue);
		if ( listener != null ) animator.addListener(listener);
		
		return animator;
	}
	
}
