/*
 * Frame layout that draws its children through an optional clipping path, which callers set and
 * which triggers a redraw when it changes.
 */
package com.privodex.ui.timeline.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.ui.ref.RefFrameLayout;

public class TrimmerThumbnailLayout extends RefFrameLayout {

    protected Path mClippingPath;

    public TrimmerThumbnailLayout(Context context) {
        super(context, null);
    }

    public TrimmerThumbnailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrimmerThumbnailLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Save and restore bracket the clip so it affects only this view's children; a null path
        // draws them unclipped.
        canvas.save();
        if(mClippingPath != null) {
            canvas.clipPath(mClippingPath);
        }
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    public Path getClippingPath() {
        return mClippingPath;
    }

    /**
     * Renders through a hardware layer and assigns a generated id when none is set.
     */
    protected void init(AttributeSet attrs) {
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        if(getId() == View.NO_ID) {
            setId(View.generateViewId());
        }
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        // Generates an id only if none is set.
        if(getId() == View.NO_ID) {
            setId(View.generateViewId());
        }
    }

    public void setClippingPath(Path clippingPath) {
        // invalidate forces a redraw so the new clip takes effect.
        mClippingPath = clippingPath;
        invalidate();
    }
}
