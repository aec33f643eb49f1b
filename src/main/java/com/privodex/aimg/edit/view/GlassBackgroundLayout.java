/*
 * Stacks a darkened glass image under a solid color view. Both fill this layout and both start
 * fully transparent, so neither shows until a caller raises their alpha through the getters. The
 * glass bitmap comes from refreshBlurWithGlassBitmap, and the color starts as a near-black value.
 */
package com.privodex.aimg.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class GlassBackgroundLayout extends RelativeLayout {
    private ImageView glassView;
    private int backgroundColor;

    private View colorView;

    public GlassBackgroundLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {

        backgroundColor = Color.parseColor("#1c1c1c");

        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        glassView = new ImageView(context);
        glassView.setScaleType(ImageView.ScaleType.FIT_XY);
        glassView.setLayoutParams(imageParams);
        glassView.setColorFilter(Color.argb(38, 0, 0, 0), PorterDuff.Mode.DARKEN);
        glassView.setAlpha(0f);
        this.addView(glassView);

        colorView = new View(context);
        colorView.setLayoutParams(imageParams);
        // The color is read through the overridable getter, so a subclass can supply another one.
        colorView.setBackgroundColor(getBackgroundColor());
        colorView.setAlpha(0f);
        this.addView(colorView);
    }

    protected int getBackgroundColor() {
        return backgroundColor;
    }

    public View getColorView() {
        return colorView;
    }

    public ImageView getGlassView() {
        return glassView;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Both children share one params object, which is resized here to this layout's exact new
        // size.
        ViewGroup.LayoutParams imageParams = glassView.getLayoutParams();
        imageParams.width = w;
        imageParams.height = h;

        glassView.setLayoutParams(imageParams);
        colorView.setLayoutParams(imageParams);
    }

    /**
     * The bitmap is shown as given and stretched by FIT_XY to this layout's size.
     */
    public void refreshBlurWithGlassBitmap(Bitmap glassBitmap) {
        glassView.setImageBitmap(glassBitmap);
    }

    /**
     * Only records the value that getBackgroundColor returns; the superclass method is not called,
     * so this layout's own background is left unchanged.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
