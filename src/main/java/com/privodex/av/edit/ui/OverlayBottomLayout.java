/*
 * Constraint-layout container that carries a public, mutable listener field and the callback
 * interface it uses. This class never calls the listener itself. The callback receives the overlay
 * and a view.
 */
package com.privodex.av.edit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.privodex.ui.ref.RefConstraintLayout;

public class OverlayBottomLayout extends RefConstraintLayout {

    // region ---------------------------------- CONSTRUCTOR ---------------------------------- //

    public OverlayBottomLayout(Context context) {
        super(context);
    }

    public OverlayBottomLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayBottomLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // endregion ------------------------------------------------------------------------------- //

    // region -------------------------------- PUBLIC INSTANCE -------------------------------- //

    public OnEventListener eventListener;

    // endregion ------------------------------------------------------------------------------- //

    // region -------------------------------- CLASS INTERFACE ------------------------------- //

    public interface OnEventListener {

        /**
         * Passes the overlay and the view concerned; the view is the only thing that tells one
         * event from another.
         */
        void onOverlayLayoutEvented(OverlayBottomLayout overlayBottomLayout, View view);

    }

    // endregion ------------------------------------------------------------------------------- //

}
