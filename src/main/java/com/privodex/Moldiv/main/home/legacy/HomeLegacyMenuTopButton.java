/*
 * Builds a fixed-size home menu button that sizes and places itself from a frame rectangle, then
 * lazily adds a centered title, an image and a red round badge drawn into a bitmap. Each setter
 * creates its view on its first call only. setBadgeoffset must run before the first setBadge,
 * because the badge bounds read that offset, and setTitle must run before setTitleColor.
 */
package com.privodex.Moldiv.main.home.legacy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.main.util.UIColor;
import com.pelratec.control.ui.ControlBaseLayout;
import com.pelratec.control.ui.ControlTextView;

public class HomeLegacyMenuTopButton extends ControlBaseLayout {

    private final String TAG = "HomeMenuTopButton";

    private Point badgeoffset;

    private ImageView imageView, badgeView;
    public boolean badge;

    private ControlTextView titleView;

    public HomeLegacyMenuTopButton(Context context, Rect frame) {
        super(context);

        // move position
        setLayoutParams(new ViewGroup.LayoutParams(frame.width(), frame.height()));
        // Measuring with EXACTLY makes the measured width and height valid at once, before any
        // layout pass, so the setters can size their children from them.
        measure(MeasureSpec.makeMeasureSpec(frame.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(frame.height(), MeasureSpec.EXACTLY));

        setX(frame.left);
        setY(frame.top);

    }

    /**
     * The badge is anchored at the right edge and shifted by badgeoffset. With a measured width of
     * 100 and an offset of (-12, 4), its top-left is (88, 4). Its side is 7 units on tablets and 5
     * otherwise.
     */
    private Rect getMenuBadgeViewBounds() {

        if (GlobalFeature.getScreenType().isTablet()) {
            int x = getMeasuredWidth() + badgeoffset.x;
            int y = badgeoffset.y;

            return new Rect(x, y, x + GlobalResource.getPxInt(7.0f), y + GlobalResource.getPxInt(7.0f));

        } else {
            int x = getMeasuredWidth() + badgeoffset.x;
            int y = badgeoffset.y;

            return new Rect(x, y, x + GlobalResource.getPxInt(5.0f), y + GlobalResource.getPxInt(5.0f));

        }
    }

    public void setBadge(boolean badge) {

        // The badge is built once, on the first call, whatever the flag; later calls only toggle
        // visibility. It is appended last, so it stays above the title and image.
        if (badgeView == null) {

            Rect newFrame = getMenuBadgeViewBounds();
            Bitmap bitmap = Bitmap.createBitmap(newFrame.width(), newFrame.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(UIColor.UIPointColorType.RED_BADGE.asColor());
            canvas.drawOval(new RectF(0, 0, newFrame.width(), newFrame.height()), paint);

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(newFrame.width(), newFrame.height());

            badgeView = new ImageView(getContext());
            badgeView.setImageBitmap(bitmap);
            badgeView.setLayoutParams(lp);

            badgeView.setX(newFrame.left);
            badgeView.setY(newFrame.top);

            addView(badgeView);
        }

        this.badge = badge;

        if (badge) {
            badgeView.setVisibility(VISIBLE);
        } else {
            badgeView.setVisibility(INVISIBLE);
        }
    }

    public void setBadgeoffset(Point badgeoffset) {
        this.badgeoffset = badgeoffset;
    }

    public void setImage(Drawable image) {

        // A later drawable is ignored once the view exists. Index getChildCount() - 1 puts the
        // image just before the last child, or appends it when there are no children, since -1
        // means append.
        if (imageView == null) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(getMeasuredWidth(), getMeasuredHeight());

            imageView = new ImageView(getContext());

            imageView.setImageDrawable(image);

            addView(imageView, getChildCount() - 1, lp);
        }
    }

    public void setTitle(String title, int color, float size) {

        // Index 0 puts the title beneath every other child, and the size is taken in pixels.
        if (titleView == null) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(getMeasuredWidth(), getMeasuredHeight());

            titleView = new ControlTextView(getContext(), true);

            titleView.setText(title);
            titleView.setTextColor(color);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            titleView.setGravity(Gravity.CENTER);

            addView(titleView, 0, lp);
        }

    }

    public void setTitleColor(int color) {
        // titleView exists only after setTitle, so calling this earlier throws
        // NullPointerException.
        titleView.setTextColor(color);
    }

}
