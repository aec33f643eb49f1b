/*
 * A button that blocks drag, generic motion, pointer, key, shortcut, accessibility, touch and
 * trackball dispatch while its own InteractionManager reports interaction disabled. In that case
 * each blocked dispatch skips super and returns false, so the event counts as unhandled. A touch
 * that super.onTouchEvent handles is turned into a GlobalInteraction.Action and passed, with this
 * view, to the manager's refreshTouchEventView.
 */
package com.pelratec.control.ui;

import android.content.Context;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;

import androidx.appcompat.widget.AppCompatButton;

import com.pelratec.GlobalInteraction;

public class ControlButton extends AppCompatButton implements GlobalInteraction.TouchEventRefreshableAndManageable {

	/**
	 * Each instance owns its manager, and the enabled flag lives only there.
	 */
	private GlobalInteraction.InteractionManager interactionManager = new GlobalInteraction.InteractionManager();

	public ControlButton(Context context) {
		// Passes no attributes and 0 as the style attribute, so no theme button style is looked
		// up.
		super(context, null, 0);
	}

	//--------------------------------------------------------------------------------

	@Override
	public boolean dispatchDragEvent(DragEvent event) {
		// Every dispatch override below follows this pattern: false by default, and super's result
		// only while interaction is enabled.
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
			// An ACTION_DOWN that is not consumed means the rest of that gesture is not sent to
			// this view.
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
		
		// Only handled touches refresh the manager; the result of super is returned unchanged.
		boolean handled = super.onTouchEvent(event);

		if (handled) {
			refreshTouchEvent(event);
		}
		
		return handled;
	}

	@Override
	public void refreshTouchEvent(MotionEvent event) {
		// Both refresh overloads end in the manager, so callers may pass either a raw event or an
		// action.
		refreshTouchEvent(GlobalInteraction.Action.fromEvent(event));
	}

	@Override
	public void refreshTouchEvent(GlobalInteraction.Action action) {
		interactionManager.refreshTouchEventView(this, action);
	}

	@Override
	public void setInteractionEnabled(boolean interactionEnabled) {
		// Takes effect from the next dispatched event; events already delivered are unaffected.
		interactionManager.setInteractionEnabled(interactionEnabled);
	}
}
