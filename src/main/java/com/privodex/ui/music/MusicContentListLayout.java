/*
 * A ContentListLayout for music that only forwards its Context to the superclass.
 */
package com.privodex.ui.music;

import android.content.Context;

import com.privodex.ui.content.ContentListLayout;

public class MusicContentListLayout extends ContentListLayout {

    public MusicContentListLayout(Context context) {
        super(context);
    }
}
