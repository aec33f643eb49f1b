/*
 * Extends SeekBar so it reports itself as vertical, and maps a touch's vertical position to
 * progress, with the top edge giving the maximum. On a move or an up event it computes progress
 * from the touch's Y offset, then derives the value from that progress, notifies the listener, and
 * re-runs onSizeChanged. The listener also hears a start-tracking call on down and a stop-tracking
 * call on up or cancel.
 */
package com.privodex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SeekVerticalBar extends SeekBar {

    public SeekVerticalBar(Context context) {
        super(context);
    }

    public SeekVerticalBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekVerticalBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SeekVerticalBar(Context context, String name, float minValue, float maxValue, float defaultValue) {
        super(context, name, minValue, maxValue, defaultValue);
    }

    public SeekVerticalBar(Context context, String name) {
        super(context, name);
    }

    public SeekVerticalBar(Context context, float minValue, float maxValue, float defaultValue) {
        super(context, minValue, maxValue, defaultValue);
    }

    public SeekVerticalBar(Context context, AttributeSet attrs, int defStyle, String name, float minValue, float maxValue, float defaultValue) {
        super(context, attrs, defStyle, name, minValue, maxValue, defaultValue);
    }

    @Override
    public boolean defaultVerticalEnabled() {
        return true;
    }

    @Override
    public DrawType defaultDrawType() {
        return DrawType.DEFAULT;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false before any listener call, so it does not take the gesture.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:

                int i;
                // Y grows downward, so it is inverted against the maximum: with getMax() 100,
                // height 200 and y 50, this gives 100 - (int)(100 * 50 / 200) = 75, and y 0 gives
                // the full 100.
                i = getMax() - (int) (getMax() * event.getY() / getHeight());

                this.setProgress(i);

                setValue(getProgressValue(getProgress()));
                if (eventListener != null) {
                    eventListener.onProgressChanged(this, getValue(), getIntValue(), true);
                }

                int width = getWidth();
                int height = getHeight();
                // Calls onSizeChanged with the current width and height and zero old sizes after
                // every progress change.
                onSizeChanged(width, height, 0, 0);
                break;

            case MotionEvent.ACTION_CANCEL:
                break;
        }

        // An up event passes through both blocks, so onProgressChanged always fires before
        // onStopTrackingTouch.
        if (eventListener != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                eventListener.onStartTrackingTouch(this);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                eventListener.onStopTrackingTouch(this, false);
            }
        }

        // Returning true for every action of an enabled bar, including down, keeps the rest of the
        // gesture coming to this view.
        return true;
    }

}
