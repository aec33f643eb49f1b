/*
 * A frame layout whose background can be a left-to-right gradient with rounded corners. Every
 * constructor calls init, which assigns an id when none is set and applies the drawable built from
 * getGradientColors. Here getGradientColors returns null, so no background is set unless a
 * subclass supplies colors or setGradientDrawable is called.
 */
package com.privodex.ui.timeline.trimmer.layout;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.ui.ref.RefFrameLayout;

public class TrimmerOverlayLayout extends RefFrameLayout {

    // region ··· Constructor

    public TrimmerOverlayLayout(Context context) {
        super(context);
        // Runs before any subclass constructor body or field initializer, so overrides of
        // getGradientColors must not depend on subclass fields.
        init();
    }

    public TrimmerOverlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TrimmerOverlayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // endregion

    // region ··· Private methods

    protected void init() {
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }

        GradientDrawable gradientDrawable = getGradientDrawable();
        // With no colors the background is left as it is.
        if (gradientDrawable != null) {
            setBackground(gradientDrawable);
        }
    }

    /**
     * Geted gradient colors
     *
     * @return gradient colors
     */
    public int[] getGradientColors() {
        return null;
    }

    /**
     * Geted gradient drawable
     *
     * @return gradient drawable
     */
    public GradientDrawable getGradientDrawable() {
        int[] colors = getGradientColors();
        if (colors != null) {
            // Colors run from the left edge to the right edge in array order.
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            gradientDrawable.setCornerRadius(getCornerRadius());

            return gradientDrawable;
        }

        return null;
    }

    /**
     * Geted corner radius
     *
     * @return corner radius
     */
    public int getCornerRadius() {
        // GradientDrawable takes the corner radius in pixels, so this is 8 px.
        return 8;
    }

    /**
     * Set gradient drawable
     *
     * @param gradientColors gradient colors
     */
    public void setGradientDrawable(int[] gradientColors) {
        // Null colors leave the current background in place; otherwise the given colors are used
        // instead of getGradientColors.
        if (gradientColors == null) {
            return;
        }

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);
        gradientDrawable.setCornerRadius(getCornerRadius());

        setBackground(gradientDrawable);
    }

    // endregion
}
