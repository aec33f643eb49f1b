/*
 * Draws a count badge, which is a translucent black disc with a white ring behind a centered white
 * number, placed at a given frame. The constructor positions and sizes the view from the rect and
 * adds both children. setType builds the disc image from the stored frame size, and setCount
 * updates the text and the visibility. No disc appears until setType is called with BLACK_CIRCLE.
 */
package com.privodex.ui.badge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.privodex.GlobalResource;

public class BadgeView extends RelativeLayout {

    public static String TAG = "BadgeView";

    public Context context;
    public int count;
    public ViewType type;

    /**
     * Float copy of the construction rect; setType sizes the disc bitmap from it.
     */
    private RectF viewRect;

    private TextView numberLabel;
    private ImageView circleImageView;

    public enum ViewType {

        BLACK_CIRCLE, RED_CIRCLE
    }

    public BadgeView(Context context, Rect rect) {
        super(context);
        this.context = context;
        this.viewRect = new RectF(rect.left, rect.top, rect.right, rect.bottom);
        initWithFrame(rect, ViewType.BLACK_CIRCLE);
    }

    /**
     * Builds a square bitmap one border wider than the source's shorter side and fills it with
     * translucent black. It then draws the source aligned to the bottom-right corner, strokes a
     * white ring, and rounds the corners by half the shorter side so the result reads as a disc.
     */
    private RoundedBitmapDrawable createRoundedBitmapDrawableWithBorder(Bitmap bitmap) {
        int widthPixels = bitmap.getWidth();
        int heightPixels = bitmap.getHeight();

        int borderWidthPixels = GlobalResource.getPxInt(1);
        int bitmapRadius = Math.min(widthPixels, heightPixels) / 2;

        // Example: a 20 by 30 bitmap with a 1 px border gives bitmapRadius 10 and a 21 by 21
        // canvas, with the source drawn at (1, -9).
        int size = Math.min(widthPixels, heightPixels) + borderWidthPixels;

        Bitmap canvasBitmap = Bitmap.createBitmap(
                size,
                size,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawColor(Color.parseColor("#CC000000"));

        canvas.drawBitmap(bitmap,
                size - bitmap.getWidth(),
                size - bitmap.getHeight(),
                null);

        Paint borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        // The stroke is centered on a circle of radius size / 2 that touches the canvas edges, so
        // half of the doubled width falls outside the canvas and about one border width stays
        // visible inside.
        borderPaint.setStrokeWidth(borderWidthPixels * 2);
        borderPaint.setColor(Color.WHITE);
        canvas.drawCircle(canvas.getWidth() / 2,
                canvas.getWidth() / 2,
                size / 2,
                borderPaint);

        // Detaches the bitmap from the canvas before the bitmap is wrapped in the drawable.
        canvas.setBitmap(null);

        RoundedBitmapDrawable drawable =
                RoundedBitmapDrawableFactory.create(this.getResources(), canvasBitmap);
        drawable.setCornerRadius(bitmapRadius);
        drawable.setAntiAlias(true);

        return drawable;
    }

    private void initWithFrame(Rect rect, ViewType type) {

        count = 0;
        this.type = type;

        // This one LayoutParams instance goes to this view and to both children, so changing its
        // width or height through any of them changes all three.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rect.width(), rect.height());

        // The rect's left and top become this view's x and y, and the params carry only the size.
        this.setX(rect.left);
        this.setY(rect.top);

        this.setLayoutParams(params);

        circleImageView = new ImageView(context);
        circleImageView.setLayoutParams(params);
        circleImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.addView(circleImageView);

        numberLabel = new TextView(context);
        numberLabel.setLayoutParams(params);
        numberLabel.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        numberLabel.setGravity(Gravity.CENTER);
        numberLabel.setTextColor(Color.WHITE);
        numberLabel.setTextSize(8);
        this.addView(numberLabel);
    }

    public void setCount(int count) {
        // Zero or negative counts hide the view with INVISIBLE, which keeps its space in the
        // layout, and the text is still set, e.g. to "0".
        if (count <= 0) {
            this.setVisibility(INVISIBLE);
        } else {
            this.setVisibility(VISIBLE);
        }
        this.count = count;
        this.numberLabel.setText("" + this.count);
    }

    public void setType(ViewType type) {
        this.type = type;

        // Only BLACK_CIRCLE builds a drawable; RED_CIRCLE records the type and leaves the current
        // image unchanged.
        if (type == ViewType.BLACK_CIRCLE) {

            // Empty transparent bitmap sized to the frame, truncated to whole pixels; its shorter
            // side sets the disc size.
            Bitmap sourceBitmap = Bitmap.createBitmap((int) ((viewRect.width())),
                    (int) ((viewRect.height())),
                    Bitmap.Config.ARGB_8888);

            RoundedBitmapDrawable drawable = createRoundedBitmapDrawableWithBorder(sourceBitmap);
            this.circleImageView.setImageDrawable(drawable);
        }
    }
}
