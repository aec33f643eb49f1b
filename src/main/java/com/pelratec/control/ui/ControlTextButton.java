/*
 * A single-line button, built on ControlButton, with the same padding from
 * GlobalResource.getPxInt(2.0f) on every side. When auto-adjust is on, the text is shrunk in 1px
 * steps from a stored maximum until its bounds fit inside the measured size. Every size setter
 * routes through setTextSizePx, which records that maximum. adjustTextSize runs again after each
 * measure pass.
 */
package com.pelratec.control.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.TypedValue;

import com.privodex.GlobalResource;

public class ControlTextButton extends ControlButton {

	private static final String TAG = "ControlTextButton";
	
	//------------------------------

	private float maxTextSizePx;
	private boolean autoAdjust;

	//------------------------------
	
	public ControlTextButton(Context context) {
		this(context, false);
	}
	
	public ControlTextButton(Context context, boolean autoAdjust) {
		super(context);

		// Starts the maximum at the default size the superclass already applied.
		this.maxTextSizePx = getTextSize();
		this.autoAdjust = autoAdjust;
		
		int offsetGeneral = GlobalResource.getPxInt(2.0f);
		setPadding(offsetGeneral, offsetGeneral, offsetGeneral, offsetGeneral);

        setMaxLines(1);
	}
	
	//------------------------------

	private void setTextSizePxForce(float textSizePx) {
		// Calls super directly, because this class's own setTextSize would overwrite
		// maxTextSizePx.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
	}
	
	public void adjustTextSize() {
		final int freeMargin = 4; // Extra margin kept free around the text bounds.
		
		// Example: measured height 48 with compound paddings 2 and 2 leaves 48-2-2-4 = 40.
		final int heightToFit = getMeasuredHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom() - freeMargin;
		final int widthToFit = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight() - freeMargin;
		
		// Before the first measure, the measured size is 0, so nothing changes until onMeasure
		// runs.
		if (getText() != null && heightToFit > 0 && widthToFit > 0) {
			
			final String text = getText().toString();
			final Rect rect = new Rect();
			final TextPaint tp = new TextPaint(getPaint());
			
			float textSize = maxTextSizePx;
			
			tp.setTextSize(textSize);
			tp.getTextBounds(text, 0, text.length(), rect);
			
			// Stops once the text fits, or at the first size below 1 (e.g. 1.5 becomes 0.5),
			// whichever comes first.
			while (widthToFit < rect.width() || heightToFit < rect.height()) {
				textSize = textSize - 1;
				tp.setTextSize(textSize);
				tp.getTextBounds(text, 0, text.length(), rect);
				if (textSize < 1) {
					break;
				}
			}

            // Applied even when no shrinking was needed, which puts a smaller earlier size back to
            // the maximum.
            setTextSizePxForce(textSize);
		}
	}
	
	//------------------------------
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Runs after super, because the fit uses the measured size that super has just set.
		if (autoAdjust) {
			adjustTextSize();
		}
	}

	@Override
	public void setGravity(int gravity) {
		// Ensures the gravity, not an inherited text alignment, places the text.
		setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
		super.setGravity(gravity);
	}
	
	@Override
	public void setTextSize(float size) {
		// A bare number is read as sp, like TextView's default.
		setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	@Override
	public void setTextSize(int unit, float size) {
		// Turns any unit into pixels using the display metrics.
		setTextSizePx(TypedValue.applyDimension(unit, size, getContext().getResources().getDisplayMetrics()));
	}

	/**
	 * Sets the maximum text size in pixels. With auto-adjust enabled the size
	 * is reduced until the text fits the button.
	 */
	public void setTextSizePx(float maxTextSizePx) {
		
		this.maxTextSizePx = maxTextSizePx;
		
		if (autoAdjust) {
			adjustTextSize();
		}
		else {
			setTextSizePxForce(maxTextSizePx);
		}
	}
}
