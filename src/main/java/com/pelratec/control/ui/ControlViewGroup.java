package com.pelratec.control.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.pelratec.GlobalInteraction;

/**
 * A view group whose children keep the frames their owner lays out, and whose touch dispatch can
 * be switched off.
 */
public class ControlViewGroup extends ViewGroup implements GlobalInteraction.Manageable {

	private GlobalInteraction.InteractionManager interactionManager = new GlobalInteraction.InteractionManager();

	public ControlViewGroup(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Children are placed by explicit layout() calls of the owner.
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return interactionManager.isInteractionEnabled() && super.dispatchTouchEvent(event);
	}

	@Override
	public boolean isInteractionEnabled() {
		return interactionManager.isInteractionEnabled();
	}

	@Override
	public void setInteractionEnabled(boolean interactionEnabled) {
		interactionManager.setInteractionEnabled(interactionEnabled);
	}
}
