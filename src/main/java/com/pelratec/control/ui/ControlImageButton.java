/*
 * An image button that drops drag, generic motion, pointer, key, shortcut, accessibility, touch
 * and trackball dispatch whenever its InteractionManager reports interaction disabled. Those
 * methods then return false without calling super. Touches that ImageButton handles are converted
 * with GlobalInteraction.Action.fromEvent and handed, with this view, to the manager's
 * refreshTouchEventImageView. A caller switches the gate through setInteractionEnabled, and
 * isInteractionEnabled reads the same manager.
 */
package com.pelratec.control.ui;

import android.content.Context;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageButton;

import com.pelratec.GlobalInteraction;

public class ControlImageButton extends ImageButton implements GlobalInteraction.TouchEventRefreshableAndManageable {

    private static final String TAG = "ControlImageButton";
    /**
     * Holds the enabled flag; every dispatch override and the refresh path use this one instance.
     */
    private GlobalInteraction.InteractionManager interactionManager = new GlobalInteraction.InteractionManager();

    public ControlImageButton(Context context) {
        // No attribute set and a 0 style attribute, so no theme image-button style is resolved.
        super(context, null, 0);
    }

    //--------------------------------------------------------------------------------

    @Override
    public boolean dispatchDragEvent(DragEvent event) {
        // Default for the disabled case: the drag event is reported as not consumed.
        boolean result = false;

        if (interactionManager.isInteractionEnabled()) {
            result = super.dispatchDragEvent(event);
        }

        return result;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        boolean result = false;

        if (interactionManager.isInteractionEnabled()) {
            // Same gate as the other dispatch methods; blocked events return false.
            result = super.dispatchGenericMotionEvent(ev);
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
            // While disabled, key presses are neither handled nor passed to super's key handling.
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
            // While disabled, this view adds no content to accessibility events.
            result = super.dispatchPopulateAccessibilityEvent(event);
        }

        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;

        if (interactionManager.isInteractionEnabled()) {
            // When blocked here, ACTION_DOWN is not consumed, so later events of that gesture do
            // not reach this view.
            result = super.dispatchTouchEvent(ev);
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

        // Super decides whether the touch is handled; only then is the manager refreshed.
        boolean handled = super.onTouchEvent(event);

        if (handled) {
            refreshTouchEvent(event);
        }

        return handled;
    }

    @Override
    public void refreshTouchEvent(MotionEvent event) {
        // Converts the raw event before forwarding, so both overloads reach the same manager call.
        refreshTouchEvent(GlobalInteraction.Action.fromEvent(event));
    }

    @Override
    public void refreshTouchEvent(GlobalInteraction.Action action) {
        // Uses the image-view variant of the manager's refresh, the same call ControlImageView
        // makes.
        interactionManager.refreshTouchEventImageView(this, action);
    }

    @Override
    public void setInteractionEnabled(boolean interactionEnabled) {
        // Only the manager's flag changes; View's own enabled state is left as it is.
        interactionManager.setInteractionEnabled(interactionEnabled);
    }
}
