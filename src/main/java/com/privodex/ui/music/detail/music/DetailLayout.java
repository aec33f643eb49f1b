/*
 * A constraint-layout container whose only own behavior is making sure it has a view id after
 * construction.
 */
package com.privodex.ui.music.detail.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.ui.ref.RefConstraintLayout;

public class DetailLayout extends RefConstraintLayout {

    public DetailLayout(Context context) {
        super(context);
        init();
    }

    public DetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DetailLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void destroy() {

    }

    /** init **/

    protected void init() {

        // An id already set, for example from XML, is kept; a generated one is assigned only when
        // none exists.
        if (this.getId() == View.NO_ID) {
            this.setId(generateViewId());
        }

    }

}
