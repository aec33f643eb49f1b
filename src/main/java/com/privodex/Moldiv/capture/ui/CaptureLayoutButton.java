/*
 * Layout-choice button that puts a small frame icon behind its other children for two known layout
 * names and adds an invisible circular badge. setLayout replaces any earlier icon before passing
 * the layout to the superclass. refreshHighlightedSelected shows the icon at full alpha only while
 * the button is selected or pressed.
 */
package com.privodex.Moldiv.capture.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalResource;
import com.privodex.function.layout.Layout;
import com.pelratec.glio.capture.ui.layout.GLIOCaptureLayoutButton;

public class CaptureLayoutButton extends GLIOCaptureLayoutButton {

    private static String TAG = "CaptureLayoutButton";

    /**
     * Added as INVISIBLE in init; nothing in this class changes its visibility.
     */
    private ImageView badgeView;
    private ShapeDrawable badgeDrawable;

    private ImageView nameView;

    public CaptureLayoutButton(Context context) {
        super(context);

        init(context);
    }

    //region [ Override Methods ]
    @Override
    public void refreshHighlightedSelected() {
        super.refreshHighlightedSelected();

        // nameView is null when the current layout has no icon, so this check is needed.
        if (nameView != null) {
            if (isSelected() || isPressed()) {
                nameView.setAlpha(1f);
            } else {
                // Half alpha marks the idle state.
                nameView.setAlpha(0.5f);
            }
        }
    }

    @Override
    public void setLayout(Layout layout) {
        // Removing the old icon first keeps repeated setLayout calls from stacking icons.
        if (nameView != null) {
            removeView(nameView);
            nameView = null;
        }

        // Only "Basic_01" and "Square_01" get an icon; any other name leaves nameView null. Index
        // 0 puts the icon beneath children added later, such as the badge.
        if (layout.name.equals("Basic_01")) {
            nameView = new ImageView(getContext());
            nameView.setImageResource(GlobalResource.getId("drawable", "camera_frame_portrait_on"));

            addView(nameView, 0);
        } else if (layout.name.equals("Square_01")) {
            nameView = new ImageView(getContext());
            nameView.setImageResource(GlobalResource.getId("drawable", "camera_frame_square_on"));

            addView(nameView, 0);
        }

        if (nameView != null) {
            // The icon is a 20-unit square centred in the button.
            int length = GlobalResource.getPxInt(20);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(length, length);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            nameView.setLayoutParams(params);
        }

        // The superclass call comes after the icon has been swapped.
        super.setLayout(layout);
    }

    public void setShown(boolean shown) {
        // Writes the inherited shown field, then refreshes so the change shows.
        this.shown = shown;

        refreshViews();
    }
    //endregion

    //region [ Getter, Setter ]
    private int getPointColor() {
        return 0xFF3FB1DC;
    }
    //endregion

    //region [ Initialize Methods ]
    public void init(Context context) {
        int size = GlobalResource.getPxInt(8);

        // The drawable is built only once, even if init runs again. It is an 8-unit filled,
        // anti-aliased circle in the point color.
        if (badgeDrawable == null) {
            badgeDrawable = new ShapeDrawable(new OvalShape());
            badgeDrawable.setIntrinsicWidth(size);
            badgeDrawable.setIntrinsicHeight(size);
            badgeDrawable.getPaint().setColor(getPointColor());
            badgeDrawable.getPaint().setStyle(Paint.Style.FILL);
            badgeDrawable.getPaint().setAntiAlias(true);
        }

        RelativeLayout.LayoutParams drawableLayoutParams = new RelativeLayout.LayoutParams(size, size);

        badgeView = new ImageView(context);
        badgeView.setVisibility(View.INVISIBLE);
        badgeView.setImageDrawable(badgeDrawable);
        badgeView.setLayoutParams(drawableLayoutParams);

        addView(badgeView);
    }
    //endregion
}
