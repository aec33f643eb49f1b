/*
 * An image view whose input and accessibility dispatch is gated by its own InteractionManager.
 * While interaction is disabled, each dispatch override returns false and never calls super.
 * Touches that super.onTouchEvent reports as handled are mapped to a GlobalInteraction.Action and
 * passed, with this view, to refreshTouchEventImageView on the manager.
 */
package com.pelratec.control.ui;

import android.content.Context;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import com.pelratec.GlobalInteraction;

public class ControlImageView extends ImageView implements GlobalInteraction.TouchEventRefreshableAndManageable {

	private static final String TAG = "JBCImageView";
	
	//------------------------------

	private GlobalInteraction.InteractionManager interactionManager = new GlobalInteraction.InteractionManager();

	//------------------------------
	
	public ControlImageView(Context context) {
		// No attributes and a 0 style attribute are passed, so only the view's defaults apply.
		super(context, null, 0);
	}
	
	//--------------------------------------------------------------------------------

	@Override
	public boolean dispatchDragEvent(DragEvent event) {
		// All dispatch overrides share this shape: false while disabled, otherwise super's result.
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
			// A blocked ACTION_DOWN leaves the view out of the rest of that gesture.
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

	@Override
	public boolean isInteractionEnabled() {
		return interactionManager.isInteractionEnabled();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// ImageView keeps View's touch handling, so a view that is neither clickable nor
		// long-clickable normally returns false and never refreshes the manager.
		boolean handled = super.onTouchEvent(event);

		if (handled) {
			refreshTouchEvent(event);
		}
		
		return handled;
	}

	@Override
	public void refreshTouchEvent(MotionEvent event) {
		// Maps the event to an action, then uses the same path as a direct action refresh.
		refreshTouchEvent(GlobalInteraction.Action.fromEvent(event));
	}

	@Override
	public void refreshTouchEvent(GlobalInteraction.Action action) {
		// Forwards this view, so the manager can act on the image view itself.
		interactionManager.refreshTouchEventImageView(this, action);
	}

	@Override
	public void setInteractionEnabled(boolean interactionEnabled) {
		// Sets the flag that every dispatch override here checks.
		interactionManager.setInteractionEnabled(interactionEnabled);
	}
}
