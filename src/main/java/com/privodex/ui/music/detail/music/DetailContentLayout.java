/*
 * A constraint-layout container that gives itself a view id when constructed and exposes a static
 * default height read from the dimension resource named music_detail_music_content_layout_height.
 */
package com.privodex.ui.music.detail.music;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefConstraintLayout;

public class DetailContentLayout extends RefConstraintLayout {

    public DetailContentLayout(Context context) {
        super(context);
        init();
    }

    public DetailContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DetailContentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public static int getDefaultLayoutHeight() {

        // Logs the resolved height under the tag "test", then reads the same resource again for
        // the return value.
        Log.i("test", "getDefaultLayoutHeight : " + GlobalResource.getDimensionInt("music_detail_music_content_layout_height"));

        return GlobalResource.getDimensionInt("music_detail_music_content_layout_height");
    }

    public void destroy() {

    }

    /** init **/

    protected void init() {

        // An id set from XML is kept; a generated one is assigned only when none exists, so the
        // view can be referenced by id.
        if (this.getId() == View.NO_ID) {
            this.setId(generateViewId());
        }

    }

}
