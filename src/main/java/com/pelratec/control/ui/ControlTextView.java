/*
 * A single-line text view that combines the same interaction gate as the control buttons with
 * optional automatic text shrinking. Each drag, motion, pointer, key, shortcut, accessibility,
 * touch and trackball dispatch returns false without calling super while its InteractionManager
 * reports interaction disabled. Touches that TextView reports as handled are mapped to a
 * GlobalInteraction.Action and sent to refreshTouchEventTextView. With auto-adjust on, every
 * measure pass and every size setter run adjustTextSingleLine. That method lowers the size from
 * maxTextSizePx in 1px steps until the text fits inside the measured size, minus the compound
 * padding and a margin from GlobalResource.getPxInt(3.0f).
 */
package com.pelratec.control.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.privodex.GlobalResource;
import com.pelratec.GlobalInteraction;

public class ControlTextView extends TextView implements GlobalInteraction.TouchEventRefreshableAndManageable {

	/**
	 * The upper limit for the text size in pixels; auto-adjust only ever shrinks from it.
	 */
	private float maxTextSizePx;
	/**
	 * Fixed at construction; there is no setter for it.
	 */
	private boolean autoAdjust;
	/**
	 * One manager per view, read by every dispatch override.
	 */
	private GlobalInteraction.InteractionManager interactionManager = new GlobalInteraction.InteractionManager();

	//------------------------------
	
	public ControlTextView(Context context) {
		this(context, false);
	}
	
	public ControlTextView(Context context, boolean autoAdjust) {
		super(context, null, 0);
		// Read after super has applied the default size, so the maximum starts at that size.
		this.maxTextSizePx = getTextSize();
		this.autoAdjust = autoAdjust;
		// The fit logic measures a single run of text, so the view is kept to one line.
		setMaxLines(1);
	}

	//------------------------------

	private void setTextSizePxForce(float textSizePx) {
		// Goes to super to avoid this class's setTextSize, which would replace maxTextSizePx.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
	}
	
	//------------------------------

	public void adjustTextSingleLine() {
		
		// The same GlobalResource.getPxInt(3.0f) margin is removed once on each axis, on top of
		// the compound padding.
		final int heightToFit = getMeasuredHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom() - GlobalResource.getPxInt(3.0f);
		final int widthToFit = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight() - GlobalResource.getPxInt(3.0f);
		
		// Until the view has been measured, both sizes are 0 or less and the text size is left
		// unchanged.
		if (getText() != null && heightToFit > 0 && widthToFit > 0) {
			
			final String text = getText().toString();
			final Rect rect = new Rect();
			final TextPaint tp = new TextPaint(getPaint());
			
			// Starts at maxTextSizePx, which holds the default text size until a size setter runs.
			float textSize = maxTextSizePx;
			
			// The copy of the paint lets sizes be tried without touching the view's own paint.
			tp.setTextSize(textSize);
			tp.getTextBounds(text, 0, text.length(), rect);
			
			// Example: bounds 130 wide in a 120 space shrink 1px per step until they fit; the loop
			// also ends at the first size below 1.
			while (widthToFit < rect.width() || heightToFit < rect.height()) {
				textSize = textSize - 1;
				tp.setTextSize(textSize);
				tp.getTextBounds(text, 0, text.length(), rect);
				if (textSize < 1) {
					break;
				}
			}

            // Set even when the maximum already fits, which restores a size shrunk earlier.
            setTextSizePxForce(textSize);
			
		}
	}

	//--------------------------------------------------------------------------------

	@Override
	public boolean dispatchDragEvent(DragEvent event) {
		// The disabled case reports every dispatched event as not consumed; the other overrides
		// below work the same way.
		boolean result = false;
		
		if (interactionManager.isInteractionEnabled()) {
			result = super.dispatchDragEvent(event);
		}
		
		return result;
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		boolean result = false;
		
		if (interactionManager.isInteractionEnabled()) {
			result = super.dispatchGenericMotionEvent(event);
		}
		
		return result;
	}
	
	@Override
	protected boolean dispatchGenericPointerEvent(MotionEvent event) {
		boolean result = false;
		
		if (interactionManager.isInteractionEnabled()) {
			result = super.dispatchGenericPointerEvent(event);
		}
		
		return result;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		
		if (interactionManager.isInteractionEnabled()) {
			result = super.dispatchKeyEvent(event);
		}
		
		return result;
	}

	@Override
	public boolean dispatchKeyShortcutEvent(KeyEvent event) {
		boolean result = false;
		
		if (interactionManager.isInteractionEnabled()) {
			result = super.dispatchKeyShortcutEvent(event);
		}
		
		return result;
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		boolean result = false;
		
		if (interactionManager.isInteractionEnabled()) {
			result = super.dispatchPopulateAccessibilityEvent(event);
		}
		
		return result;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean result = false;
		
		if (interactionManager.isInteractionEnabled()) {
			// A blocked ACTION_DOWN also keeps the rest of the gesture from reaching this view.
			result = super.dispatchTouchEvent(event);
		}
		
		return result;
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		boolean result = false;
		
		if (interactionManager.isInteractionEnabled()) {
			result = super.dispatchTrackballEvent(event);
		}
		
		return result;
	}

	public Rect getTextBounds() {
		// Uses the current paint size, not maxTextSizePx; the rectangle is relative to the
		// baseline, so top is usually negative.
		final String text = getText().toString();
		final Rect rect = new Rect();
		final TextPaint tp = new TextPaint(getPaint());
		tp.getTextBounds(text, 0, getText().length(), rect);
		return rect;
	}

	@Override
	public boolean isInteractionEnabled() {
		return interactionManager.isInteractionEnabled();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The fit needs the measured size, so it runs only after super has set it.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		if (autoAdjust) {
			adjustTextSingleLine();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Only touches that TextView reports as handled reach the manager.
		boolean handled = super.onTouchEvent(event);

		if (handled) {
			refreshTouchEvent(event);
		}
		
		return handled;
	}

	@Override
	public void refreshTouchEvent(MotionEvent event) {
		refreshTouchEvent(GlobalInteraction.Action.fromEvent(event));
	}

	@Override
	public void refreshTouchEvent(GlobalInteraction.Action action) {
		// Passes this view to the text-view variant of the manager's refresh.
		interactionManager.refreshTouchEventTextView(this, action);
	}

	@Override
	public void setGravity(int gravity) {
		// Switches to gravity-based alignment before applying the gravity, so the gravity is not
		// overridden.
		setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
		super.setGravity(gravity);
	}

	@Override
	public void setInteractionEnabled(boolean interactionEnabled) {
		// Changes only the manager's flag; View's enabled state is left alone.
		interactionManager.setInteractionEnabled(interactionEnabled);
	}
	
	@Override
	public void setTextSize(float size) {
		// A bare size is treated as sp.
		setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	@Override
	public void setTextSize(int unit, float size) {
		// Converts to pixels with the current display metrics, then stores the result as the new
		// maximum.
		setTextSizePx(TypedValue.applyDimension(unit, size, getContext().getResources().getDisplayMetrics()));
	}

	/**
	 * Sets the maximum text size in pixels. With auto-adjust enabled the size
	 * is reduced until the text fits on a single line.
	 */
	public void setTextSizePx(float maxTextSizePx) {
		
		// Stored first so that adjustTextSingleLine starts from the new value.
		this.maxTextSizePx = maxTextSizePx;
		
		if (autoAdjust) {
			adjustTextSingleLine();
		}
		else {
			setTextSizePxForce(maxTextSizePx);
		}
	}
}
