/*
 * Callbacks that report when a colour-picker indicator moves or is touched.
 */
package com.privodex.Moldiv.deco.text;

import android.view.View;

public interface SpoidIndicatorDelegate {
    void onChangeIndicatorPosition(View indicatorView);
    void onChangeIndicatorState(boolean isTouchDown);
}
