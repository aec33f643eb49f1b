/*
 * RelayHorizontalScrollView that adds a RefStyle, created from the view, its context and its XML
 * attributes at the end of every constructor and returned by getStyle.
 */
package com.privodex.ui.ref;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.relay.RelayHorizontalScrollView;

public class RefRelayHorizontalScrollView extends RelayHorizontalScrollView {

    protected RefStyle refStyle;

    public RefRelayHorizontalScrollView(Context context) {
        super(context, null);
        initStyle(context, null);
    }

    public RefRelayHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle(context, attrs);
    }

    public RefRelayHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle(context, attrs);
    }

    public RefStyle getStyle() {
        return refStyle;
    }

    /**
     * Invoked from the constructors after the superclass setup, so a subclass override runs before
     * that subclass's fields are initialised.
     */
    protected void initStyle(Context context, AttributeSet attrs) {
        this.refStyle = new RefStyle(this, context, attrs);
    }

}
