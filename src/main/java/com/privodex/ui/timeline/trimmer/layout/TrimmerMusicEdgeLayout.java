/*
 * Music variant of the edge layout that swaps in music handle images and turns the box outline off
 * by returning zero from both line-width hooks.
 */
package com.privodex.ui.timeline.trimmer.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.privodex.GlobalResource;

public class TrimmerMusicEdgeLayout extends TrimmerEdgeLayout {

    public TrimmerMusicEdgeLayout(Context context, int handleWidth) {
        super(context, handleWidth);
    }

    public TrimmerMusicEdgeLayout(Context context, int handleWidth, Drawable leftHandleDrawable, Drawable rightHandleDrawable) {
        super(context, handleWidth, leftHandleDrawable, rightHandleDrawable);
    }

    @Override
    protected Drawable defaultLeftHandleDrawable() {
        return GlobalResource.getDrawable("music_handle_left");
    }

    @Override
    protected Drawable defaultRightHandleDrawable() {
        return GlobalResource.getDrawable("music_handle_right");
    }

    @Override
    protected int defaultBoxLineWidth() {
        return 0;
    }

    /**
     * Because init reads this getter for the paint stroke, the paint starts at zero;
     * dispatchDraw's check uses mBoxLineWidth, which is zero from defaultBoxLineWidth.
     */
    public int getBoxLineWidth() {
        return 0;
    }
}
