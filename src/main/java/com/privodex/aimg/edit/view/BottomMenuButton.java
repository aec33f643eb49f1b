/*
 * Builds a bottom-menu button in code. An icon fills the whole button, a white single-line
 * auto-resizing label is pinned to the bottom, and a small round badge dot can be shown. setBadge
 * creates the badge on demand and removes it again. Badge placement reads this view's own
 * LayoutParams, so those must be set before the first setBadge(true). Children are not clipped,
 * which lets the badge sit outside the button's bounds.
 */
package com.privodex.aimg.edit.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ui.text.TextAutoResizeView;

public class BottomMenuButton extends RelativeLayout {

    private static final String TAG = BottomMenuButton.class.getSimpleName();

    public ImageView imageView;
    public TextAutoResizeView label;
    public ImageView badgeView;

    private ShapeDrawable badgeDrawable;

    public boolean badge = false;

    public BottomMenuButton(Context context) {
        super(context);
        setClipChildren(false);
        init();
    }

    /*
     * Util
     */

    private int getBadgeLength() {
        // Badge diameter, converted from 5 units to pixels by GlobalResource.getPxInt.
        return GlobalResource.getPxInt(5f);
    }

    public int getBadgeBackgroundColor() {
        // The badge fill colour is chosen by the app's package mode; all other modes get the
        // orange fallback.
        if(GlobalFeature.getAppPackageMode() == GlobalFeature.PackageMode.ROOKIE_CAM) {
            return Color.argb(255, 29, 188, 254);
        }
        return Color.argb(255, 255, 102, 0);
    }


    /*
     * Init
     */

    public void init() {

        // The icon spans the whole button. The label is added after it, so the label draws on top.
        LayoutParams imageViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imageViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        imageView = new ImageView(getContext());
        imageView.setLayoutParams(imageViewLayoutParams);

        /*
         * Label
         */

        LayoutParams labelLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, GlobalResource.getPxInt(16f));
        labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        labelLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        label = new TextAutoResizeView(getContext());
        label.setLayoutParams(labelLayoutParams);

        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, GlobalResource.getPxInt(16f));
        label.setGravity(Gravity.CENTER);
        label.setSingleLine(true);

        addView(imageView);
        addView(label);

    }

    /**
     * Called only from setBadge when no badge exists yet. It reads getLayoutParams(), which is
     * null until this button has layout params.
     */
    public void initBadgeView() {

        int badgeLength = getBadgeLength();

        /*
         * Badge Drawable
         */

        badgeDrawable = new ShapeDrawable(new OvalShape());

        badgeDrawable.setIntrinsicWidth(badgeLength);
        badgeDrawable.setIntrinsicHeight(badgeLength);
        badgeDrawable.getPaint().setColor(getBadgeBackgroundColor());
        badgeDrawable.getPaint().setStyle(Paint.Style.FILL);
        badgeDrawable.getPaint().setAntiAlias(true);

        /*
         * Badge LayoutParams
         */

        LayoutParams badgeLayoutParams = new LayoutParams(badgeLength, badgeLength);
        // Centres the dot 17 units right of the button's centre and places its top 26 units above
        // the centre. Example: for 100×100 px with 1:1 conversion and a 5 px badge, left = 50+17-2
        // = 65 and top = 50-26 = 24.
        badgeLayoutParams.setMargins(getLayoutParams().width/2 + GlobalResource.getPxInt(17f) - badgeLength/2, getLayoutParams().height/2 - GlobalResource.getPxInt(26f), 0, 0);

        /*
         * BadgeView
         */

        badgeView = new ImageView(getContext());
        badgeView.setImageDrawable(badgeDrawable);
        // Measured at exactly the badge size before it is added.
        badgeView.measure(MeasureSpec.makeMeasureSpec(badgeLength, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(badgeLength, MeasureSpec.EXACTLY));

        badgeView.setLayoutParams(badgeLayoutParams);

        addView(badgeView);

    }


    /*
     * Label
     */

    public void setLabelText(String text, int rangeIndex, float textExtraHeight) {
        // reAdjust lets the auto-resizing label recompute its fit for the new text.
        label.setText(text);
        label.reAdjust();

        LayoutParams labelLayoutParams = (LayoutParams)label.getLayoutParams();
        // A negative bottom margin pushes the label down by the extra text height. The cast
        // truncates, so 3.7 becomes -3.
        labelLayoutParams.setMargins(0, 0, 0, (int)-textExtraHeight);
    }


    /*
     * Badge
     */

    public void setBadge(boolean badge) {

        // Turning the badge on reuses an existing dot. Turning it off removes and drops the dot,
        // so the next on rebuilds it with the current size, colour and position.
        this.badge = badge;

        if(badge) {

            if(badgeView == null) {
                initBadgeView();
            }

        } else {

            if(badgeView != null) {
                removeView(badgeView);
                badgeView = null;
            }

        }

    }


}
