/*
 * Switches text colour, alpha and typeface between a normal set and a selected set whenever the
 * selected state is set. The colour and font setters only store values, so they show up on the
 * next setSelected call.
 */
package com.privodex.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.privodex.GlobalFont;
import com.privodex.ui.text.SingleLineTextView;

public class SelectedTextView extends SingleLineTextView {

	protected int mNormalColor = 0xFFFFFFFF;
	protected float mNormalAlpha = 1.0f;
	/**
	 * Both states start with the same white colour, full alpha and REGULAR_300 typeface, so
	 * selection changes nothing until the stored values differ.
	 */
	protected Typeface mNormalTypeface = GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300);

	protected int mSelectedColor = 0xFFFFFFFF;
	protected float mSelectedAlpha = 1.0f;
	protected Typeface mSelectedTypeface = GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300);

	public SelectedTextView(Context context) {
		super(context);
	}

	public SelectedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelectedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSelected(boolean selected) {
		super.setSelected(selected);

		if (selected) {
			setTextColor(mSelectedColor);
			setAlpha(mSelectedAlpha);
			setTypeface(mSelectedTypeface);
		} else {
			setTextColor(mNormalColor);
			setAlpha(mNormalAlpha);
			setTypeface(mNormalTypeface);
		}

	}

	/**
	 * These values are only stored; the current look stays as it is until setSelected runs.
	 */
	public void setTextColor(int normalColor, float normalAlpha, int selectedColor, float selectedAlpha) {
		mNormalColor = normalColor;
		mNormalAlpha = normalAlpha;

		mSelectedColor = selectedColor;
		mSelectedAlpha = selectedAlpha;
	}

	public void setTextColor(int normalColor, int selectedColor) {
		mNormalColor = normalColor;
		mSelectedColor = selectedColor;
	}

	public void setTextFont(Typeface normalTypeface, Typeface selectedTypeface) {
		mNormalTypeface = normalTypeface;
		mSelectedTypeface = selectedTypeface;
	}

	/**
	 * TextView's one-argument setTextSize uses scaled pixels, whereas this override uses dip, so
	 * the size ignores the user's font scale.
	 */
	public void setTextSize(float size) {
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}

}
