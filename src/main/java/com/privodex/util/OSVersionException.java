package com.privodex.util;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Calls whose form differs between OS versions.
 */
public class OSVersionException {

    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
