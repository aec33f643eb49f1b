/*
 * Top menu bar that passes the context and view style to the library bar and changes nothing else.
 */
package com.privodex.Moldiv.edit.view;

import android.content.Context;

public class TopMenuBar extends com.privodex.aimg.edit.view.TopMenuBar {


    /***********************************************************************************************
     * Constructor
     **********************************************************************************************/

    public TopMenuBar(Context context, ViewStyle viewStyle) {
        super(context, viewStyle);
    }
}
