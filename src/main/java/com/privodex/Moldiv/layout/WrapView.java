/*
 * A RelativeLayout that claims every touch event it receives and forwards only ACTION_DOWN and
 * ACTION_UP to an optional delegate, while moves and cancels are swallowed without notice.
 */
package com.privodex.Moldiv.layout;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class WrapView extends RelativeLayout {

    public interface WrapViewEventDelegate {
        public void onWrapViewTouchDown(MotionEvent event);
        public void onWrapViewTouchUp(MotionEvent event);
    }

    private WrapViewEventDelegate eventDelegate = null;

    public WrapView(Context context) {
        super(context);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (eventDelegate != null)
                eventDelegate.onWrapViewTouchDown(event);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (eventDelegate != null)
                eventDelegate.onWrapViewTouchUp(event);
        }
        // Returning true even when no delegate is set claims the gesture, so this view keeps
        // receiving the UP that follows a DOWN and touches do not fall through to views behind it.
        return true;
    }

    // accessor
    public void setEventDelegate(WrapViewEventDelegate delegate) {
        eventDelegate = delegate;
    }

}
