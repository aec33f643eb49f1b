/*
 * Wraps the images in a StateListDrawable with a selected entry and a normal entry, and derives
 * the shown alpha from the enabled, clickable and pressed state. Each state setter and alpha
 * setter ends in relayStateAlpha, which multiplies the base alpha by the multipliers for each
 * state that applies and passes the product to the base view. In COLOR_APPLIED mode,
 * setImageDrawable also builds a tinted copy of the normal bitmap, and relayStateAlpha swaps
 * between that copy and the state list instead of dimming. The mode and the pressed colour must be
 * set before the image is assigned, because only setImageDrawable builds the tinted copy.
 */
package com.privodex.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefImageView;

public class SelectedImageView extends RefImageView {

	/**
	 * DEFAULT dims a pressed view by mPressedMultiplier; COLOR_APPLIED shows the tinted pressed
	 * drawable at undimmed alpha.
	 */
	public enum PressedStateAlphaType {

		DEFAULT(0),
		COLOR_APPLIED(1),

		;

		private final int value;

		PressedStateAlphaType (final int value) {
			this.value = value;
		}

	}

	// Alpha values.
	protected float mNormalAlpha;

	/**
	 * These factors multiply mNormalAlpha times mAlpha, and each one applies only while its state
	 * holds.
	 */
	protected float mPressedMultiplier;
	protected float mDisabledMultiplier;
	protected PressedStateAlphaType mPressedStateAlphaType;

	protected float mNonClickableMultiplier;

	/**
	 * Stored in A, R, G, B order, each 0 to 255 as drawARGB expects; the default is black at alpha
	 * 153 of 255, about 60%.
	 */
	private int[] mPressedStateColor = new int[] { 153, 0, 0, 0 };

	private Drawable mNormalStateDrawable, mPressedStateDrawable, mSelectedStateDrawable;

	private StateListDrawable mStateListDrawable;

	// Current alpha values.
	protected float mAlpha;

	public SelectedImageView(Context context) {
		super(context);
	}

	public SelectedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelectedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Fills a bitmap of the drawable's intrinsic size with the colour, then draws the source with
	 * DST_ATOP. The result keeps the source's coverage, so transparent pixels stay transparent,
	 * and lays the fill colour over the opaque pixels according to the fill's alpha.
	 */
	private Drawable getColorAppliedDrawable(BitmapDrawable sourceDrawable, int pressedStateColorA, int pressedStateColorR, int pressedStateColorG, int pressedStateColorB) {

		Bitmap sourceBitmap = sourceDrawable.getBitmap();
		Bitmap targetBitmap = Bitmap.createBitmap(sourceDrawable.getIntrinsicWidth(), sourceDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

		Canvas targetCanvas = new Canvas(targetBitmap);
		targetCanvas.drawARGB(pressedStateColorA, pressedStateColorR, pressedStateColorG, pressedStateColorB);

		Paint pressedStatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pressedStatePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
		targetCanvas.drawBitmap(sourceBitmap, 0, 0, pressedStatePaint);

		// Detaches the target bitmap from the canvas before the bitmap is wrapped and returned.
		targetCanvas.setBitmap(null);

		return new BitmapDrawable(getResources(), targetBitmap);

	}

	protected void initStyle(Context context, AttributeSet attrs) {

		super.initStyle(context, attrs);

		// An id of -1 means no image was given; with two ids, the second becomes the
		// selected-state image.
		if (refStyle.primary.id != -1 && refStyle.secondary.id != -1) {
			setImageResource(refStyle.primary.id, refStyle.secondary.id);
		} else if (refStyle.primary.id != -1) {
			setImageResource(refStyle.primary.id);
		}

		// Set default alpha values.
		mNormalAlpha = 1.0f;

		mPressedMultiplier = 0.5f;
		mDisabledMultiplier = 0.5f;

		mNonClickableMultiplier = 1.0f;

		// This runs before mPressedStateAlphaType is assigned; relayStateAlpha tolerates the null
		// mode because it only compares it against the constants.
		setAlpha(1.0f);

		mPressedStateAlphaType = PressedStateAlphaType.DEFAULT;

	}

	protected void relayStateAlpha() {

		// Example: mNormalAlpha 1.0 and mAlpha 1.0 on a disabled, pressed view in DEFAULT mode
		// give 1.0 × 0.5 × 0.5 = 0.25.
		float alpha = mNormalAlpha * mAlpha;

		// If disabled.
		if (!isEnabled()) {
			alpha *= mDisabledMultiplier;
		}

		// If non clickable.
		if (!isClickable()) {
			alpha *= mNonClickableMultiplier;
		}

		// Check if pressed.
		if (isPressed()) {

			if (mPressedStateAlphaType == PressedStateAlphaType.DEFAULT) {
				alpha *= mPressedMultiplier;
			} else if (mPressedStateAlphaType == PressedStateAlphaType.COLOR_APPLIED) {
				// In COLOR_APPLIED mode the view's drawable is swapped directly. Releasing
				// restores the state list.
				super.setImageDrawable(mPressedStateDrawable);
			}

		} else {

			// Each relay while not pressed in COLOR_APPLIED mode puts the state list back, undoing
			// the swap to the tinted drawable.
			if (mPressedStateAlphaType != PressedStateAlphaType.DEFAULT) {
				if (mPressedStateAlphaType == PressedStateAlphaType.COLOR_APPLIED) {
					super.setImageDrawable(mStateListDrawable);
				}
			}

		}

		// Set view alpha.
		super.setAlpha(alpha);

	}

	public void setAlpha(float alpha) {
		this.mAlpha = alpha;
		relayStateAlpha();
	}

	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		relayStateAlpha();
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		relayStateAlpha();
	}

	public void setImageBitmap(Bitmap bitmap) {
		setImageBitmap(bitmap, bitmap);
	}

	public void setImageBitmap(Bitmap normalStateBitmap, Bitmap selectedStateBitmap) {
		try {
			// If the resources are missing, the exception is swallowed and the current image
			// stays.
			setImageDrawable(new BitmapDrawable(getResources(), normalStateBitmap), new BitmapDrawable(getResources(), selectedStateBitmap));
		} catch (Resources.NotFoundException e) {
			// do nothing
		}
	}

	public void setImageDrawable(Drawable drawable) {
		setImageDrawable(drawable, drawable);
	}

	public void setImageDrawable(Drawable normalStateDrawable, Drawable selectedStateDrawable) {

		// A new state list is built on each call. StateListDrawable uses the first entry whose
		// states match, so the selected entry must come before the empty set, which matches
		// everything.
		StateListDrawable stateListDrawable = new StateListDrawable();
		mStateListDrawable = stateListDrawable;

		mSelectedStateDrawable = selectedStateDrawable;
		stateListDrawable.addState(new int[] { android.R.attr.state_selected }, mSelectedStateDrawable);

		mNormalStateDrawable = normalStateDrawable;
		stateListDrawable.addState(new int[] { }, mNormalStateDrawable);

		if (mPressedStateAlphaType == PressedStateAlphaType.COLOR_APPLIED) {

			int pressedStateColorA = mPressedStateColor[0];
			int pressedStateColorR = mPressedStateColor[1];
			int pressedStateColorG = mPressedStateColor[2];
			int pressedStateColorB = mPressedStateColor[3];

			// In COLOR_APPLIED mode the normal drawable must be a BitmapDrawable, or this cast
			// throws ClassCastException.
			mPressedStateDrawable = getColorAppliedDrawable((BitmapDrawable) normalStateDrawable, pressedStateColorA, pressedStateColorR, pressedStateColorG, pressedStateColorB);

			stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, mPressedStateDrawable);

		}

		// Calls the parent directly, because this class's one-argument setImageDrawable routes
		// back into this method and would recurse without end.
		super.setImageDrawable(stateListDrawable);

	}

	public void setImageResource(int resourceId) {
		setImageResource(resourceId, resourceId);
	}

	public void setImageResource(int resourceId, int selectedResourceId) {
		try {
			setImageDrawable(getResources().getDrawable(resourceId, null), getResources().getDrawable(selectedResourceId, null));
		} catch (Resources.NotFoundException e) {
			// do nothing
		}
	}

	/**
	 * Does not rebuild the current image; a switch to COLOR_APPLIED takes effect only once an
	 * image is set again.
	 */
	public void setPressStateAlphaMode(PressedStateAlphaType pressStateAlphaType) {
		mPressedStateAlphaType = pressStateAlphaType;
	}

	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		relayStateAlpha();
	}

	/**
	 * The new colour is used only when the next image is set.
	 */
	public void setPressedColorAlpha(int pressedColorA, int pressedColorR, int pressedColorG, int pressedColorB) {
		mPressedStateColor = new int[] { pressedColorA, pressedColorR, pressedColorG, pressedColorB };
	}

	public void setStateDisabledMultiplier(float fDisabledAlpha) {
		mDisabledMultiplier = fDisabledAlpha;
		relayStateAlpha();
	}

	public void setStateNonClickableMultiplier(float fNonClickableAlpha) {
		mNonClickableMultiplier = fNonClickableAlpha;
		relayStateAlpha();
	}

	public void setStateNormalAlpha(float fNormalAlpha) {
		mNormalAlpha = fNormalAlpha;
		relayStateAlpha();
	}

	public void setStatePressedMultiplier(float fPressedAlpha) {
		mPressedMultiplier = fPressedAlpha;
		relayStateAlpha();
	}

}
