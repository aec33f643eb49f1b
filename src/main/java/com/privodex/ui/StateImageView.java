/*
 * Sets the view's alpha from stored normal, pressed and selected levels, each multiplied by
 * disabledAlphaRatio. Changing the selected or pressed state, the image, or any of these alpha
 * setters recomputes the alpha through setStateAlpha.
 */
package com.privodex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefImageView;

public class StateImageView extends RefImageView {

	public final float DEFAULT_ALPHA_100 = 1.0f;
	public final float DEFAULT_ALPHA_50 = 0.5f;

	protected float normalAlpha = DEFAULT_ALPHA_100;
	protected float pressedAlpha = DEFAULT_ALPHA_50;
	protected float selectedAlpha = DEFAULT_ALPHA_50;

	/**
	 * Applied as a factor to every state's alpha; the view's enabled state does not change it.
	 */
	protected float disabledAlphaRatio = 1.0f;

	protected boolean useAlphaValue = true;


	public StateImageView(Context context) {
		super(context);
	}

	public StateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initStyle(Context context, AttributeSet attrs) {
		super.initStyle(context, attrs);

		// setSelected(false) already applies normalAlpha through setStateAlpha; the explicit
		// setAlpha call then sets the same value.
		setSelected(false);
		setAlpha(normalAlpha);
	}

	public float getStateNormalAlpha() {
		return normalAlpha;
	}

	public float getStatePressedAlpha() {
		return pressedAlpha;
	}

	public float getStateSelectedAlpha() {
		return selectedAlpha;
	}

	/**
	 * Restoring or reversing the levels does not reapply alpha; it changes on the next state or
	 * image change.
	 */
	public void resetAlphaValues() {
		normalAlpha = 1.0f;
		selectedAlpha = 0.5f;
		pressedAlpha = 0.5f;
	}

	/**
	 * Makes the selected state full alpha and the normal state half alpha.
	 */
	public void reverseAlphaState() {
		normalAlpha = 0.5f;
		selectedAlpha = 1.0f;
		pressedAlpha = 0.5f;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		setStateAlpha();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		setStateAlpha();
	}

	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		setStateAlpha();
	}

	public void setSelected(boolean selected) {
		super.setSelected(selected);
		setStateAlpha();
	}

	/**
	 * Selection wins over pressing: a view that is both selected and pressed with useAlphaValue
	 * set gets selectedAlpha × ratio, for example 0.5 × 1.0 = 0.5. With useAlphaValue cleared, a
	 * selected view shows normalAlpha.
	 */
	protected void setStateAlpha() {
		if (isSelected() == false && isPressed() == false) {
			setAlpha(normalAlpha * disabledAlphaRatio);
		} else if (isSelected()) {
			if (useAlphaValue) {
				setAlpha(selectedAlpha * disabledAlphaRatio);
			} else {
				setAlpha(normalAlpha * disabledAlphaRatio);

			}
		} else {
			setAlpha(pressedAlpha * disabledAlphaRatio);
		}
	}

	public void setStateDisabledAlpha(float alpha) {
		disabledAlphaRatio = alpha;
		setStateAlpha();
	}

	public void setStateNormalAlpha(float alpha) {
		normalAlpha = alpha;
		setStateAlpha();
	}

	public void setStatePressedAlpha(float alpha) {
		pressedAlpha = alpha;
		setStateAlpha();
	}

	public void setStateSelectedAlpha(float alpha) {
		selectedAlpha = alpha;
		setStateAlpha();
	}

	/**
	 * Does not recompute alpha; the flag applies from the next setStateAlpha call.
	 */
	public void setUseAlphaValue(boolean use) {
		useAlphaValue = use;
	}

}
