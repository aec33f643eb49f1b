/*
 * Adds a tap callback to the corner handle: the owner registers a delegate, and performSingleTap
 * reports the tap to it.
 */
package com.pelratec.ui.transform;

import android.content.Context;

import com.privodex.ui.transform.TransformControlButton;

/**
 * Corner handle of a TransformLegacyView. Its tag is a TransformLegacyControlButtonPosition, whose
 * names match TransformControlPosition, so the placement of TransformControlButton applies.
 */
public class TransformLegacyControlButton extends TransformControlButton {

    public enum TransformLegacyControlButtonPosition {
        TOP_RIGHT,
        TOP_LEFT,
        BOTTOM_RIGHT,
        BOTTOM_LEFT,
    }

    public interface TransformControlButtonTouchDelegate {
        void onControlButtonSingleTap(TransformLegacyControlButton controlButton);
    }

    /**
     * Read only by performSingleTap; setDelegate replaces it, and null turns taps into no-ops.
     */
    private TransformControlButtonTouchDelegate legacyDelegate;

    public TransformLegacyControlButton(Context context) {
        super(context);
    }

    public void setDelegate(TransformControlButtonTouchDelegate delegate) {
        this.legacyDelegate = delegate;
    }

    /**
     * Passes this button itself, so one delegate can tell its handles apart, for example by their
     * position tags.
     */
    public void performSingleTap() {
        if (legacyDelegate != null) {
            legacyDelegate.onControlButtonSingleTap(this);
        }
    }
}
