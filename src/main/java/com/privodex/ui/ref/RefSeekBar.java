/*
 * AppCompat seek bar that builds a RefStyle from itself, its context and its XML attributes in
 * each constructor, exposing it through getStyle.
 */
package com.privodex.ui.ref;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

public class RefSeekBar extends AppCompatSeekBar {

    protected RefStyle refStyle;

    public RefSeekBar(Context context) {
        super(context, null);
        initStyle(context, null);
    }

    public RefSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle(context, attrs);
    }

    public RefSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle(context, attrs);
    }

    public RefStyle getStyle() {
        return refStyle;
    }

    /**
     * Runs during construction, with null attributes for bars created in code; overrides see
     * uninitialised subclass fields.
     */
    protected void initStyle(Context context, AttributeSet attrs) {
        this.refStyle = new RefStyle(this, context, attrs);
    }

}
