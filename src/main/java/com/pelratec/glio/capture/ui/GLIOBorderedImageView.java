/*
 * Draws an image view's bitmap with optional rounded corners, plus an optional rounded stroke
 * border on top. onLayout records the view bounds in viewRect. onDraw scales the bitmap into those
 * bounds through a BitmapShader and paints it as a rounded rectangle when cornerRadius is
 * positive; otherwise it uses the parent's normal drawing. The border is drawn only after
 * setBorderBounds has created borderRect, which is inset by half the stroke width. The setters
 * change the stroke width or radius and call invalidate.
 */
package com.pelratec.glio.capture.ui;

import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

import com.privodex.GlobalResource;
import com.privodex.ui.StateImageView;
import com.privodex.util.DrawUtil;

public class GLIOBorderedImageView extends StateImageView {

    private final String TAG = "JBGLBorderedImageView";

    /**
     * Stroke width in pixels, read from a dimension resource at construction. It is also the
     * amount, halved, that setBorderBounds insets each edge.
     */
    private float borderSize;

    private Paint bitmapPaint;
    private Paint borderPaint;

    /** Bounds of the view and of the border. */
    private RectF viewRect;
    /**
     * Stays null until setBorderBounds is called, which keeps onDraw from drawing any border
     * before then.
     */
    private RectF borderRect;

    /** Rounding radius for (x, y) scale. */
    private float cornerRadius;


    /*
    TYPE
     */
    public GLIOBorderedImageView(Context context) {
        super(context);
        initBorderView();
    }

    private void initBorderView() {

        // The stroke paint is created with this width and white color, then its style and width
        // are set again explicitly.
        borderSize = GlobalResource.getDimension( "capture_borderedview_default_stroke_width" );
        bitmapPaint = new Paint();
        bitmapPaint.setStyle( Paint.Style.FILL ); bitmapPaint.setAntiAlias( true );
        borderPaint = DrawUtil.getStrokePaint( Color.WHITE, borderSize );
        borderPaint.setStyle( Paint.Style.STROKE ); borderPaint.setStrokeWidth( borderSize );

    }

    @Override
    protected void onDraw(Canvas canvas) {

        if ( this.getDrawable() == null ) {
            return;
        }

        // The drawable must be a BitmapDrawable, or this cast throws.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) this.getDrawable();

        if ( bitmapDrawable.getBitmap() != null && !bitmapDrawable.getBitmap().isRecycled() ) {

            final Rect bounds = this.getDrawable().getBounds();
            // Maps the drawable bounds onto the view. For example, a 400x200 drawable in a 200x100
            // view gives sx = 0.5 and sy = 0.5. viewRect is set in onLayout, so this relies on
            // layout having run first.
            float sx = viewRect.width() / bounds.width();
            float sy = viewRect.height() / bounds.height();

            BitmapShader shader = new BitmapShader(bitmapDrawable.getBitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix shaderMatrix = new Matrix();
            shaderMatrix.setScale( sx, sy );
            shader.setLocalMatrix(shaderMatrix);
            bitmapPaint.setShader( shader );

            // Only the rounded path uses the shader paint; with a zero radius the parent's draw
            // ignores the shader set above.
            if ( cornerRadius > 0f ) {
                if (bitmapPaint != null) {
                    canvas.save();
                    canvas.drawRoundRect(viewRect, cornerRadius, cornerRadius, bitmapPaint);
                    canvas.restore();
                }
            } else {
                super.onDraw(canvas);
            }

            // Draw border.
            if ( borderRect != null && borderPaint != null ) {
                // The border is drawn after the image, so it sits on top of it, and it uses the
                // same cornerRadius so both shapes match.
                canvas.save();
                canvas.drawRoundRect( borderRect, cornerRadius, cornerRadius, borderPaint );
                canvas.restore();
            }

        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recomputed on every layout, so drawing follows size changes.
        viewRect = new RectF(0f, 0f, getMeasuredWidth(), getMeasuredHeight());
    }

    /*
    METHOD
     */
    public void setBorderBounds(float left, float top, float right, float bottom) {
        // A stroke is centered on its path, so each edge moves in by half the width. With
        // borderSize 4 and bounds 0 to 100, the rectangle becomes 2 to 98 and the full stroke
        // stays inside the given bounds.
        left += borderSize/2;
        top += borderSize/2;
        right -= borderSize/2;
        bottom -= borderSize/2;

        if ( borderRect == null ) borderRect = new RectF();
        borderRect.set( left, top, right, bottom );

        invalidate();
    }

    public void setBorderBounds(RectF rectf) {
        setBorderBounds( rectf.left, rectf.top, rectf.right, rectf.bottom );
    }

    /**
     * An existing borderRect keeps the inset computed from the old size until setBorderBounds is
     * called again.
     */
    public void setBorderSize(float length) {
        borderSize = length;
        borderPaint.setStrokeWidth(length);
        invalidate();
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

}
