/*
 * A LinearLayout that, on tablets only, masks its drawn content to a speech-bubble outline with
 * rounded corners and a downward tip, and strokes that outline. setClipPath builds the outline
 * from the body width, height and tip x, using JBMath.makeCubicRoundPoints for the corners.
 * dispatchDraw applies the outline after the children are drawn. Until setClipPath is called, or
 * while drawFlag is false, children are drawn unmasked.
 */
package com.privodex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.privodex.GlobalFeature;

import java.util.ArrayList;

public class PopUpLinearLayout extends LinearLayout {
	
	private Paint normal_paint = null;
	private Paint xfer_paint = null;
	private Paint line_paint = null;
    private Path clipPath = null;
    private boolean drawFlag = true;

    public PopUpLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        normal_paint = new Paint();
        normal_paint.setAntiAlias( true );
        normal_paint.setStyle( Paint.Style.FILL );
        normal_paint.setColor(Color.parseColor("#333333"));
        
        xfer_paint = new Paint();
        xfer_paint.setFilterBitmap( true );
        xfer_paint.setStyle( Paint.Style.FILL );
        xfer_paint.setColor(Color.argb(255, 0, 0, 0));
        // DST_IN keeps the already drawn pixels only where the mask bitmap is opaque, so content
        // outside the path becomes transparent.
        xfer_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        line_paint = new Paint();
        line_paint.setAntiAlias(true);
        line_paint.setStyle(Paint.Style.STROKE);
        line_paint.setColor(Color.parseColor("#333333"));
        line_paint.setStrokeWidth(2.0f);

        // A software layer gives the view its own offscreen buffer, so the DST_IN pass affects
        // only this view's pixels.
        setLayerType(View.LAYER_TYPE_SOFTWARE , normal_paint);

    }

    @Override 
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        
        if (!GlobalFeature.getScreenType().isTablet()) return;

        if (clipPath != null && drawFlag == true) {

            // The outline is stroked before masking, so only the half of the 2 px stroke inside
            // the path remains.
            canvas.drawPath(clipPath, line_paint);

            // A full-canvas ARGB bitmap is allocated on every draw and recycled at the end. The
            // path is filled into it with the opaque grey paint to serve as the mask.
            Bitmap monoBmp = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas monoCanvas = new Canvas(monoBmp);
            // Giving the PathShape the canvas size as both standard size and bounds draws the path
            // unscaled.
            PathShape monoPathShape = new PathShape(clipPath, canvas.getWidth(), canvas.getHeight());
            ShapeDrawable monoShapeDrawable = new ShapeDrawable(monoPathShape);
            monoShapeDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            monoShapeDrawable.getPaint().set(normal_paint);

            monoShapeDrawable.draw(monoCanvas);

            BitmapDrawable monoBmpDrawable = new BitmapDrawable(getResources(), monoBmp);

            monoBmpDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            monoBmpDrawable.getPaint().set(xfer_paint);

            monoBmpDrawable.draw(canvas);
            monoBmp.recycle();
        }
    }

    /**
     * Corners have radius 15, and the tip is 8 deep and 16 wide. With bodyMargin 200, bodyHeight
     * 100 and tipPositionX 100, the body spans x 0–200 and y 0–92, and the tip narrows from x
     * 92–108 at y 92 to (100,100).
     */
    public void setClipPath(float bodyMargin, float bodyHeight, float tipPositionX) {
        clipPath = new Path();

        // The path starts on the top edge at tipPositionX and runs clockwise: top edge, right
        // side, bottom edge through the tip, left side, then closes.
        clipPath.moveTo(tipPositionX, 0);
        clipPath.lineTo(bodyMargin - 15, 0);
        ArrayList<PointF> topGuidePoints = JBMath.makeCubicRoundPoints(new PointF(bodyMargin - 15, 0), new PointF(bodyMargin, 15));
        // Indices 1 to 3 are the two controls and the end point; index 0 equals the path's current
        // point, so it is skipped.
        clipPath.cubicTo(topGuidePoints.get(1).x, topGuidePoints.get(1).y, topGuidePoints.get(2).x, topGuidePoints.get(2).y, topGuidePoints.get(3).x, topGuidePoints.get(3).y);
        topGuidePoints.clear();

        clipPath.lineTo(bodyMargin, bodyHeight - 15 - 8);
        ArrayList<PointF> rightGuidePoints = JBMath.makeCubicRoundPoints(new PointF(bodyMargin, bodyHeight  - 15 - 8), new PointF(bodyMargin - 15, bodyHeight - 8));
        clipPath.cubicTo(rightGuidePoints.get(1).x, rightGuidePoints.get(1).y, rightGuidePoints.get(2).x, rightGuidePoints.get(2).y, rightGuidePoints.get(3).x, rightGuidePoints.get(3).y);
        rightGuidePoints.clear();

        clipPath.lineTo(tipPositionX + 8, bodyHeight - 8);
        clipPath.lineTo(tipPositionX, bodyHeight);
        clipPath.lineTo(tipPositionX - 8, bodyHeight - 8);

        clipPath.lineTo(15, bodyHeight - 8);
        ArrayList<PointF> bottomGuidePoints = JBMath.makeCubicRoundPoints(new PointF(15, bodyHeight - 8), new PointF(0, bodyHeight - 15 - 8));
        clipPath.cubicTo(bottomGuidePoints.get(1).x, bottomGuidePoints.get(1).y, bottomGuidePoints.get(2).x, bottomGuidePoints.get(2).y, bottomGuidePoints.get(3).x, bottomGuidePoints.get(3).y);
        bottomGuidePoints.clear();

        clipPath.lineTo(0, 15);

        ArrayList<PointF> leftGuidePoints = JBMath.makeCubicRoundPoints(new PointF(0, 15), new PointF(15, 0));
        clipPath.cubicTo(leftGuidePoints.get(1).x, leftGuidePoints.get(1).y, leftGuidePoints.get(2).x, leftGuidePoints.get(2).y, leftGuidePoints.get(3).x, leftGuidePoints.get(3).y);
        leftGuidePoints.clear();

        clipPath.close();

        this.invalidate();
    }

    public void setDrawFlag(boolean onOff) {
        drawFlag = onOff;

        invalidate();
    }
}
