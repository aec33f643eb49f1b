package com.pelratec.control.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.pelratec.GlobalInteraction;

/**
 * A view whose touch dispatch can be switched off.
 */
public class ControlView extends View implements GlobalInteraction.Manageable {

	private GlobalInteraction.InteractionManager interactionManager = new GlobalInteraction.InteractionManager();

	public ControlView(Context context) {
		super(context);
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
