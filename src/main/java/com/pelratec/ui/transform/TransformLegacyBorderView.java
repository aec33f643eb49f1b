package com.pelratec.ui.transform;

import android.content.Context;

import com.privodex.ui.transform.TransformBorderView;

/**
 * The border drawn around a TransformLegacyView: a TransformBorderView.
 */
public class TransformLegacyBorderView extends TransformBorderView {

    public TransformLegacyBorderView(Context context) {
        super(context);
    }
}
