/*
 * A FrameLayout that draws a resource color either as a shape with rounded top corners or as a
 * flat fill, starting rounded from every constructor.
 */
package com.privodex.function.letter.edit;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.privodex.GlobalResource;

public class LetterTextEditWrapLayout extends FrameLayout {

    // MARK : - Constructor

    public LetterTextEditWrapLayout(Context context) {

        super(context);
        init();
    }

    public LetterTextEditWrapLayout(Context context, AttributeSet attrs) {

        super(context, attrs);
        init();
    }

    public LetterTextEditWrapLayout(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        init();
    }

    // MARK : - Manage

    protected int getBackgroundColor() {
        return GlobalResource.getColor("av_sticker_edit_content_background_color");
    }

    protected GradientDrawable getBackgroundDrawable() {

        GradientDrawable gradientDrawable = new GradientDrawable();

        gradientDrawable.setColor(getBackgroundColor());
        // Pairs are x,y radii for top-left, top-right, bottom-right, bottom-left, so only the top
        // corners are rounded.
        gradientDrawable.setCornerRadii(new float[]{
                getCornerRadius(), getCornerRadius(),
                getCornerRadius(), getCornerRadius(),

                0, 0,
                0, 0
        });

        return gradientDrawable;
    }

    protected float getCornerRadius() {
        // The int from getPxInt(8.0f), widened to float.
        return GlobalResource.getPxInt(8.0f);
    }



    protected void init() {
        setEnabledRoundBackground(true);
    }

    /**
     * True builds a new rounded drawable each call; false clears it and fills the plain color.
     */
    public void setEnabledRoundBackground(boolean enabledRoundBackground) {
        if (enabledRoundBackground) {
            setBackground(getBackgroundDrawable());
        } else {
            setBackground(null);
            setBackgroundColor(getBackgroundColor());
        }
    }
}
