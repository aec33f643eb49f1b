/*
 * Callback that toggles an empty view with an alpha and touch listener.
 */
package com.privodex.Moldiv.collage.edit.sub;

import android.view.View;

public interface EmptyViewDelegate {

    void setToggleEmptyView(boolean emptyViewToggle, float alpha, View.OnTouchListener listener);

}
