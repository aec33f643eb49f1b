/*
 * A constraint-layout container whose only own behavior is giving itself a generated view id when
 * it has none after construction.
 */
package com.privodex.ui.music.detail.track;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.ui.ref.RefConstraintLayout;

public class DetailTrackLayout extends RefConstraintLayout {

    public DetailTrackLayout(Context context) {
        super(context);
        init();
    }

    public DetailTrackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DetailTrackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /** init **/

    protected void init() {

        // The check keeps any id that was already assigned, for example one from an inflated XML
        // attribute.
        if (this.getId() == View.NO_ID) {
            this.setId(generateViewId());
        }

    }

}
