/*
 * Frame-layout container whose constructors forward to RefFrameLayout, the single-argument one
 * passing a null attribute set; it adds no state or behaviour.
 */
package com.privodex.av.edit.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privodex.ui.ref.RefFrameLayout;

public class PlayContentLayout extends RefFrameLayout {

    public PlayContentLayout(@NonNull Context context) {
        super(context, null);
    }

    public PlayContentLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayContentLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
