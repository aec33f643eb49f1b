/*
 * A constraint-layout container that records a PLAY or PAUSE state. The state is set to PAUSE in
 * init and replaced through setState, and neither step changes how the view looks.
 */
package com.privodex.ui.music.detail.track;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.ui.ref.RefConstraintLayout;

public class DetailTrackThumbnailLayout extends RefConstraintLayout {

    // properties
    protected State mState;

    public DetailTrackThumbnailLayout(Context context) {
        super(context);
        init();
    }

    public DetailTrackThumbnailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DetailTrackThumbnailLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * This enum is separate from DetailTopLayout.State, which adds a CLOUD value.
     */
    public static enum State {

        PLAY,
        PAUSE
    }


    /** init **/

    protected void init() {

        if (this.getId() == View.NO_ID) {
            this.setId(generateViewId());
        }

        // The state is set after the id check on every construction path, so mState is non-null
        // unless setState is passed null.
        mState = State.PAUSE;
    }

    /** state **/

    public void setState(State state) {

        mState = state;
    }

}
