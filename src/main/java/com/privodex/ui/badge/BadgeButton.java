/*
 * Overlays a small count label on an image that fills this layout. Callers set the count, badge
 * style and offset, and each setter re-renders the label's text through
 * refreshBadgeImageViewContent and then moves it through refreshBadgeImageViewPosition, which
 * reads the current style and offset. The black-circle style takes its position from the layout
 * params, so this view needs layout params before setCount, setBadgeType or setOffset run.
 */
package com.privodex.ui.badge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.GlobalResource;

public class BadgeButton extends RelativeLayout {

    private static final String TAG = "JBBadgeView";

    public ImageView imageView;
    public TextView numberLabel;

    /**
     * Raw badge value; writing this field directly does not update the label, while setCount does.
     */
    public int count;

    /**
     * Pixel shift added to the label's position; it starts at (0, 0) and is read on every position
     * refresh.
     */
    private Point offset;
    private boolean enableMultiTap;

    private ButtonType badgeType;


    public enum ButtonType {

        BLACK_CIRCLE_MOLDIV, INNER_MOLDIV
    }


    public BadgeButton(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {

        offset = new Point(0, 0);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView = new ImageView(context);
        imageView.setLayoutParams(params);
        this.addView(imageView);

        // The label gets a fixed square size from getBadgeViewWidth and getBadgeViewHeight instead
        // of wrapping its text.
        params = new RelativeLayout.LayoutParams(getBadgeViewWidth(), getBadgeViewHeight());
        numberLabel = new TextView(context);
        numberLabel.setLayoutParams(params);
        numberLabel.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        numberLabel.setGravity(Gravity.CENTER);
        this.addView(numberLabel);

        badgeType = ButtonType.BLACK_CIRCLE_MOLDIV;
        // Lets the label draw past this layout's bounds, which the black-circle position needs
        // because it centers the label on the top-right corner.
        this.setClipChildren(false);

        enableMultiTap = false;

        Log.i(TAG, "init");

    }

    private int getBadgeViewHeight() {

        return GlobalResource.getPxInt(18);

    }

    private int getBadgeViewWidth() {

        return GlobalResource.getPxInt(18);

    }

    public void refreshBadgeImageViewContent() {

        // A count of zero or less empties the text but leaves the label visible, whereas BadgeView
        // hides itself in that case.
        if (count > 0) {
            numberLabel.setText(String.valueOf(count));
        } else {
            numberLabel.setText("");
        }
    }

    public void refreshBadgeImageViewPosition() {

        if (badgeType == ButtonType.BLACK_CIRCLE_MOLDIV) {

            // Centers the label on this view's top-right corner plus the offset, using layout
            // params so it works before layout; e.g. params width 100, offset (4, -2) and a 20 by
            // 20 label give x = 100 + 4 - 10 = 94 and y = -2 - 10 = -12.
            numberLabel.setX((this.getLayoutParams().width + offset.x) - (numberLabel.getLayoutParams().width *0.5f));
            numberLabel.setY(offset.y - (numberLabel.getLayoutParams().height * 0.5f));

        } else {

            // Centers the label inside this view using actual sizes, which stay zero until a
            // layout pass has run, then lifts it by one getPxInt unit.
            numberLabel.setX(this.getWidth() * 0.5f + offset.x - (numberLabel.getWidth() * 0.5f));
            numberLabel.setY(this.getHeight() * 0.5f + offset.y - (numberLabel.getHeight() * 0.5f) - GlobalResource.getPxInt(1));
        }

    }

    public void setBadgeType(BadgeButton.ButtonType type) {

        badgeType = type;

        if (badgeType == ButtonType.BLACK_CIRCLE_MOLDIV) {

            numberLabel.setTextColor(Color.WHITE);
            numberLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, GlobalResource.getPxInt(11));

            // The label's height becomes two units less than the badge width, so the label is
            // slightly shorter than it is wide.
            numberLabel.getLayoutParams().height = getBadgeViewWidth() - GlobalResource.getPxInt(2);
            numberLabel.setY(GlobalResource.getPxInt(1));

        } else if (badgeType == ButtonType.INNER_MOLDIV) {

            numberLabel.setTextColor(Color.WHITE);
            numberLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, GlobalResource.getPxInt(11));

            numberLabel.getLayoutParams().height = getBadgeViewWidth() - GlobalResource.getPxInt(2);
            numberLabel.setY(GlobalResource.getPxInt(1));

        }

        // Applies the new style's text and position right away, using whatever count and offset
        // are current.
        refreshBadgeImageViewContent();
        refreshBadgeImageViewPosition();

    }

    public void setCount(int count) {
        this.count = count;

        refreshBadgeImageViewContent();
        refreshBadgeImageViewPosition();
    }

    public void setOffset(Point offset) {

        // The Point is stored rather than copied, so later changes the caller makes to it take
        // effect on the next refresh.
        this.offset = offset;
        refreshBadgeImageViewPosition();
    }
}
