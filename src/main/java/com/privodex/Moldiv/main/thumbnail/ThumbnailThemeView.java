/*
 * Thumbnail cell for a capture theme that shows the theme name in upper case on a full-size label.
 * The constructor measures the view to the given size with exact specs and then calls init with a
 * scale of 1. init picks the label style from the selected flag, using getPointColor for
 * unselected cells.
 */
package com.privodex.Moldiv.main.thumbnail;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.pelratec.control.ui.ControlBaseLayout;
import com.pelratec.control.ui.ControlTextView;
import com.pelratec.glio.capture.model.GLIOCaptureTheme;

public class ThumbnailThemeView extends ControlBaseLayout {

    private float scale;
    private boolean selected;

    private ControlTextView textView;
    private View borderView;

    public ThumbnailThemeView(Context context, AGSize themeSize, GLIOCaptureTheme theme, boolean selected) {
        super(context);

        // measure
        measure(
                MeasureSpec.makeMeasureSpec(themeSize.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(themeSize.height, MeasureSpec.EXACTLY));

        // Measured before init, so the label is added to a view already sized exactly to
        // themeSize.
        init(context, theme.name, theme.imageName, selected, 1f);
    }

    /**
     * Matches four theme names ignoring case; any other name gets a dark gray with alpha 127.
     */
    public int getPointColor(String theme) {
        if (theme.equalsIgnoreCase("CUTE")) return Color.argb(178, 239, 255, 255);
        else if (theme.equalsIgnoreCase("SEXY")) return Color.argb(204, 171, 75, 155);
        else if (theme.equalsIgnoreCase("ELEGANCE")) return Color.argb(204, 245, 63, 93);
        else if (theme.equalsIgnoreCase("NATURAL")) return Color.argb(178, 164, 147, 161);
        return Color.argb(127, 13, 13, 13);

    }

    public void init(Context context, String name, String imageName, boolean selected, float scale) {

        setClipChildren(true);
        setViewAlignment(ViewAlignment.FILL);

        this.selected = selected;
        this.scale = scale;

        // Unselected themes get the theme's point color as background; the selected one has no
        // background and instead a black shadow whose radius is 1 converted through
        // GlobalResource.getPx.
        if (!selected) {
            textView = new ControlTextView(context, true);
            textView.setText(name.toUpperCase());
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);

            textView.setBackgroundColor(getPointColor(name));

            addView(textView);
        } else {
            textView = new ControlTextView(context, true);
            textView.setText(name.toUpperCase());
            textView.setShadowLayer(GlobalResource.getPx(1f), 0.0f, 0.0f, Color.argb(255,0,0,0));
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);

            addView(textView);
        }
    }
}
