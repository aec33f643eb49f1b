/*
 * Draws a bitmap over the ImageView's own drawable, placed by blendMatrix, with the whole view at
 * half opacity. Callers push matrices through updateCanvasMatrix, which triggers a redraw.
 * dismiss() frees the bitmap, after which onDraw skips it.
 */
package com.privodex.Moldiv.edit.action.design.doubleexposure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

    private static final String TAG = "TouchImageView";

    /**
     * Once set, the view owns this bitmap, and dismiss() recycles it. setBitmap swaps the
     * reference without recycling the previous bitmap or requesting a redraw.
     */
    protected Bitmap blendBitmap;

    protected Matrix blendMatrix;
    protected Matrix displayMatrix;

    private RectF displayedImageRect;

    protected Paint drawBitmapPaint;

    /**
     * Every constructor runs init(), so the matrices and paint are always non-null.
     */
    public TouchImageView(Context context, Bitmap bitmap) {
        super(context);
        this.blendBitmap = bitmap;
        init();
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        blendMatrix = new Matrix();
        displayMatrix = new Matrix();

        drawBitmapPaint = new Paint();
        // With filtering off, a scaled or rotated bitmap is sampled nearest-neighbour, so its
        // pixel edges stay hard.
        drawBitmapPaint.setAntiAlias(false);
        drawBitmapPaint.setFilterBitmap(false);
        setAlpha(0.5f);
    }

    /**
     * 비트맵을 해제한다.
     */
    public void dismiss() {
        if (blendBitmap != null) {
            blendBitmap.recycle();
            blendBitmap = null;
        }
    }

    /**
     * 비트맵을 복사하여 가져온다.
     */
    public Bitmap getBitmap() {
        // Returns an immutable ARGB_8888 copy that the caller owns, so it survives dismiss().
        // Calling this after dismiss() throws NullPointerException.
        return blendBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (blendBitmap != null) {
            canvas.clipRect(new Rect(0, 0, canvas.getWidth(), canvas.getHeight()));
            canvas.drawBitmap(blendBitmap, blendMatrix, drawBitmapPaint);
        }
    }

    /**
     * 비트맵을 설정한다.
     */
    public void setBitmap(Bitmap bitmap) {
        blendBitmap = bitmap;
    }

    public void updateCanvasMatrix(Matrix blendMatrix, Matrix newDisplayMatrix) {
        // set() copies the values, so callers may keep changing their own matrices afterwards. A
        // null argument leaves that matrix as it was.
        synchronized (this) {
            if (blendMatrix != null) {
                this.blendMatrix.set(blendMatrix);
            }
            if (newDisplayMatrix != null) {
                this.displayMatrix.set(newDisplayMatrix);
            }

            invalidate();
        }
    }

}
