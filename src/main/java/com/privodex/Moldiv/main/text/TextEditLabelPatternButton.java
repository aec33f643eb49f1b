/*
 * Draws a button for label pattern choices that can carry a small filled-circle badge near its
 * top-right corner. addAccessoryView builds the badge view, offsets it so it hangs partly outside
 * the button's top-right corner and adds it as a child. removeAccessoryView detaches it and clears
 * the field, so the two calls pair up to show and hide the badge.
 */
package com.privodex.Moldiv.main.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.GlobalResource;
import com.privodex.Moldiv.main.util.UIColor;
import com.privodex.ag.geometry.AGSize;

public class TextEditLabelPatternButton extends TextEditButton {

    private static final String TAG = TextEditLabelPatternButton.class.getSimpleName();

    private View accessoryView;

    /**
     * Builds the padding size from viewSize itself, then defers to the three-argument constructor.
     */
    public TextEditLabelPatternButton(Context context, AGSize viewSize) {
        this(context, viewSize, new AGSize(viewSize));
    }

    public TextEditLabelPatternButton(Context context, AGSize viewSize, AGSize padding) {
        super(context, viewSize, padding);
    }

    /**
     * Tests a screen-coordinate point against the view's global visible rectangle, so a point over
     * a clipped or off-screen part of the button counts as outside.
     */
    private boolean pointInside(Point point) {
        Rect visibleRect = new Rect();
        getGlobalVisibleRect(visibleRect);

        return visibleRect.contains(point.x, point.y);
    }

    public void addAccessoryView() {
        // The badge is an 8-unit square placed at x = width - 5 and y = -3, so it sticks out 3
        // units past the right edge and 3 units above the top; each call creates and adds a new
        // badge and the field keeps only the latest.
        RelativeLayout.LayoutParams accessorySize = new RelativeLayout.LayoutParams(GlobalResource.getPxInt(8), GlobalResource.getPxInt(8));
        accessoryView = new AccessoryView(getContext());
        accessoryView.setLayoutParams(accessorySize);
        accessoryView.setX(viewSize.width - GlobalResource.getPxInt(5));
        accessoryView.setY(-GlobalResource.getPxInt(3));

        addView(accessoryView);
    }

    public void removeAccessoryView() {
        // Does nothing when no badge is attached, so it may be called repeatedly.
        if (accessoryView != null) {
            removeView(accessoryView);
            accessoryView = null;
        }
    }

    /**
     * Paints a filled circle centred in its box with radius half the width, so the 8-unit square
     * layout gives a circle touching all four edges.
     */
    private class AccessoryView extends View {

        private int color = UIColor.UIPointColorType.SKY_BLUE.asColor();
        private Paint paint;

        public AccessoryView(Context context) {
            super(context);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);
        }

        /**
         * Updates both the stored color and the paint, then invalidates so onDraw repaints with
         * the new fill.
         */
        public void setColor(int color) {
            this.color = color;
            paint.setColor(color);
            invalidate();
        }

    }

}
