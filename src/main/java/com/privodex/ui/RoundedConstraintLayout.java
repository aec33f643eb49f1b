/*
 * Constraint layout that draws its children with rounded corners, using the radius and quality
 * flag read from refStyle. In high-quality mode the children are drawn into a cached offscreen
 * bitmap of the measured size. That bitmap is then painted onto the real canvas as an anti-aliased
 * round rectangle through a bitmap shader. Otherwise, or when the measured size is zero, the
 * canvas is clipped to a rounded path or left unclipped. The bitmap is rebuilt when the size
 * changes or a forced refresh is set, and resetValues drops it.
 */
package com.privodex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefConstraintLayout;

public class RoundedConstraintLayout extends RefConstraintLayout {

    private Canvas mCanvas;
    private Bitmap mCanvasBitmap;
    private BitmapShader mCanvasBitmapShader;
    private Paint mPaint;
    private RectF mRectF;

    /**
     * dispatchDraw never clears this flag, so while it is true every frame rebuilds the bitmap,
     * canvas and paint.
     */
    private boolean mForceRefresh;
    private float mRadius;

    private Path mPath;

    /**
     * initStyle overwrites this default from refStyle.enabled.
     */
    private boolean isHighQuality = true;

    public RoundedConstraintLayout(Context context) {
        super(context);
    }

    public RoundedConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {

        if ( isHighQuality && isRounded() ) {

            // Create Canvas and refresh if need it

            if ( mCanvas == null || (mCanvas.getWidth() != getMeasuredWidth()) || (mCanvas.getHeight() != getMeasuredHeight()) || mForceRefresh) {

                // Detaches the bitmap from the old canvas before recycling it, so the canvas never
                // holds a recycled bitmap.
                if ( mCanvas != null ) {

                    mCanvas.setBitmap(null);
                }

                if ( mCanvasBitmap != null ) {

                    mCanvasBitmap.recycle();
                    mCanvasBitmap = null;
                }

                // A zero width or height leaves every cached object null, so the code below falls
                // back to drawing the children directly.
                if ( getMeasuredWidth() > 0 && getMeasuredHeight() > 0 ) {

                    mCanvasBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                    mCanvas = new Canvas(mCanvasBitmap);
                    mPaint = new Paint();
                    // The CLAMP shader sits at the bitmap's origin and maps canvas pixel (x, y) to
                    // bitmap pixel (x, y), so the round rect shows each child at its own position.
                    mCanvasBitmapShader = new BitmapShader(mCanvasBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    mPaint.setShader(mCanvasBitmapShader);
                } else {
                    mCanvasBitmap = null;
                    mCanvas = null;
                    mCanvasBitmapShader = null;
                    mPaint = null;
                }
            } else {
                // A reused same-size bitmap must first be cleared to transparent to erase the
                // previous frame.
                mCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            }

            if ( mCanvas != null  ) {

                try {
                    // Insets the rounded area by padding, so anything children draw inside the
                    // padding is cut away.
                    mRectF = new RectF(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingRight(), getMeasuredHeight() - getPaddingBottom());

                    super.dispatchDraw(mCanvas);

                    // If any step above throws, the stack trace is printed and nothing is drawn
                    // for this frame.
                    canvas.drawRoundRect(mRectF, mRadius, mRadius, mPaint);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                super.dispatchDraw(canvas);
            }

        } else {

            if ( isRounded() ) {

                // In the fallback mode the clip path is rebuilt every frame from the padded bounds
                // and the current radius.
                mRectF = new RectF(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingRight(), getMeasuredHeight() - getPaddingBottom());

                if ( mPath == null ) {

                    mPath = new Path();

                } else {

                    mPath.reset();
                }

                mPath.addRoundRect(mRectF, mRadius, mRadius, Path.Direction.CW);

                // Clips before the children draw so that all of them stay inside the rounded area.
                canvas.clipPath(mPath);
            }

            super.dispatchDraw(canvas);
        }
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        mRadius = refStyle.radius;
        isHighQuality = refStyle.enabled;
    }

    public boolean isRounded() {
        // A radius of 0 or below turns rounding off in both modes.
        return mRadius > 0;
    }

    public void resetValues() {

        if ( mCanvasBitmap != null ) {

            mCanvasBitmap.recycle();
            mCanvasBitmap = null;
        }

        mCanvas = null;
        mRectF = null;
        mPath = null;
        mPaint = null;
        mCanvasBitmapShader = null;

        // A radius of 0 turns rounding off until a setRadius call sets it again.
        mRadius = 0;
    }

    public void setForceRefresh(boolean forceRefresh) {

        mForceRefresh = forceRefresh;
    }

    public void setHighQuality(boolean highQuality) {

        isHighQuality = highQuality;
    }

    public void setRadius(float radius) {

        // Neither invalidates nor rebuilds the bitmap; the new radius takes effect on the next
        // draw.
        mRadius = radius;
    }

    public void setRadius(float radius, boolean highQuality) {

        // Drops the cache so the next high-quality draw builds a fresh bitmap.
        resetValues();

        mRadius = radius;
        isHighQuality = highQuality;
    }
}
