/*
 * A constraint-layout container that stores a play state of PLAY, PAUSE or CLOUD, starting at
 * PAUSE, and exposes a default height from the dimension resource
 * music_detail_music_top_layout_height. The state is only stored and returned here; changing it
 * does not alter how the view is drawn.
 */
package com.privodex.ui.music.detail.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefConstraintLayout;

public class DetailTopLayout extends RefConstraintLayout {

    // properties
    protected State mState;

    public DetailTopLayout(Context context) {
        super(context);
        init();
    }

    public DetailTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DetailTopLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public static int getDefaultLayoutHeight() {

        return GlobalResource.getDimensionInt("music_detail_music_top_layout_height");
    }

    /** init **/

    protected void init() {

        if (this.getId() == View.NO_ID) {
            this.setId(generateViewId());
        }

        // Every constructor runs init, so a new instance reports PAUSE until setState is called.
        mState = State.PAUSE;
    }

    /** state **/

    public void setState(State state) {

        mState = state;
    }

    public State getState() {

        return mState;
    }

    public static enum State {

        PLAY,
        PAUSE,
        CLOUD
    }
}
