/*
 * Clips its children to a rounded rectangle by drawing them into an offscreen bitmap, erasing the
 * corner areas there, and then copying the result onto the real canvas. A corner mask is built
 * from cornerRadius for the current canvas size and cached in maskBitmap. setRoundRadius drops
 * that cache so the next draw rebuilds it. Every constructor calls init, so the radius is
 * converted and both paints exist before the first draw.
 */
package com.privodex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.FrameLayout;

public class AntiAliasedFrameLayout extends FrameLayout {

    private final String TAG = AntiAliasedFrameLayout.class.getSimpleName();

    /**
     * Starts as 5 dp; init converts it to pixels, so after construction the field holds pixels.
     */
    float cornerRadius = 5.0f;
    private Paint bitmapPaint;
    private Bitmap maskBitmap;
    private Paint maskPaint;

    public AntiAliasedFrameLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public AntiAliasedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AntiAliasedFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Returns an ALPHA_8 bitmap that is opaque only outside the rounded rectangle: it fills the
     * whole area, then draws the round rect in CLEAR mode, leaving just the four corners.
     */
    private Bitmap createMask(int width, int height) {
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffffffff);

        canvas.drawRect(0, 0, width, height, paint);

        // Clear the rounded interior so only the corners remain in the mask
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        RectF rect = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        // Detaches the bitmap from the canvas so nothing more is drawn into the returned mask.
        canvas.setBitmap(null);

        return mask;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children render here rather than on the real canvas so the corners can be erased without
        // touching what lies behind this view.
        Bitmap offscreenBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas offscreenCanvas = new Canvas(offscreenBitmap);

        // Let children draw
        super.dispatchDraw(offscreenCanvas);

        if (maskBitmap == null || maskBitmap.getWidth() != canvas.getWidth()
                || maskBitmap.getHeight() != canvas.getHeight()) {
            // Built from the current canvas size and reused until the size changes or setRoundRadius discards it.
            maskBitmap = createMask(canvas.getWidth(), canvas.getHeight());
        }

        // Clear out corners
        offscreenCanvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint);

        offscreenCanvas.setBitmap(null);

        // By this point maskPaint's CLEAR mode has made every pixel the mask covers transparent,
        // so only the rounded interior reaches the real canvas.
        canvas.drawBitmap(offscreenBitmap, 0f, 0f, bitmapPaint);
    }

    @Override
    protected void finalize() throws Throwable {
        bitmapPaint = null;
        super.finalize();
    }

    protected void init(Context context, AttributeSet attrs, int defStyle) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerRadius, metrics);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // CLEAR mode makes drawing the mask erase the destination pixels instead of painting them.
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        setWillNotDraw(false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
        super.onSizeChanged(width, height, oldwidth, oldheight);
    }

    /**
     * The radius is stored as given, in pixels, with no dp conversion like the one init applies.
     */
    public void setRoundRadius(float radius) {
        this.cornerRadius = radius;
        // Rebuild the mask with the new radius on the next draw
        maskBitmap = null;
        invalidate();
    }
}
