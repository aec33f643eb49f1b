/*
 * Category bar for the sticker edit screen. It paints a background with rounded top corners and
 * supplies the option maps for its two tabs: the first tab is labelled with the adjust string and
 * the second with the animation string. StickerCategoryLayout reads these maps through the two
 * overridden getters.
 */
package com.privodex.function.sticker.ui.edit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.function.sticker.ui.StickerCategoryLayout;
import com.privodex.lang.OptionMap;

public class StickerEditCategoryLayout extends StickerCategoryLayout {

    /**
     * Unlike the other constructors, this one does not call init, so a bar created from code alone
     * gets no rounded background.
     */
    public StickerEditCategoryLayout(Context context) {
        super(context);
    }

    public StickerEditCategoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public StickerEditCategoryLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public StickerEditCategoryLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        init();
    }

    private void init() {
        setBackground(getBackgroundDrawable());
    }

    /**
     * Subclasses can change the fill or shape by overriding this method or getCornerRadius.
     */
    protected GradientDrawable getBackgroundDrawable() {

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(GlobalResource.getColor("av_sticker_edit_category_background_color"));

        float cornerRadius = getCornerRadius();
        // GradientDrawable takes x/y radius pairs in the order top-left, top-right, bottom-right,
        // bottom-left, so only the top two corners are rounded and the bottom edge stays square.
        gradientDrawable.setCornerRadii(new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0 });

        return gradientDrawable;
    }

    protected float getCornerRadius() {
        // The pixel value converted from 8 is returned as a whole number and widened to float.
        return GlobalResource.getPxInt(8f);
    }

    /**
     * Both tabs share colours, font and size and differ only in their icon names and title string;
     * the selected title colour is fully opaque.
     */
    @Override
    protected OptionMap getFirstCategoryOption() {

        OptionMap options = new OptionMap();
        options.put("normal_icon_name", "sticker_edit_adjust_i_off");
        options.put("selected_icon_name", "sticker_edit_adjust_i_on");
        options.put("normal_title_color", Color.WHITE);
        options.put("selected_title_color", Color.argb(255, 233, 179, 0));
        options.put("title_text", GlobalResource.getString("stickers_adjust"));
        options.put("font_style", GlobalFont.Style.REGULAR_300);
        options.put("font_size", 15);

        return options;
    }

    @Override
    protected OptionMap getSecondCategoryOption() {

        OptionMap options = new OptionMap();
        options.put("normal_icon_name", "sticker_edit_animation_i_off");
        options.put("selected_icon_name", "sticker_edit_animation_i_on");
        options.put("normal_title_color", Color.WHITE);
        options.put("selected_title_color", Color.argb(255, 233, 179, 0));
        options.put("title_text", GlobalResource.getString("general_animation"));
        options.put("font_style", GlobalFont.Style.REGULAR_300);
        options.put("font_size", 15);

        return options;
    }
}
