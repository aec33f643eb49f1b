/*
 * A RelativeLayout that draws as a popup bubble on tablets. After its children draw, it strokes an
 * outline path and then masks everything drawn to the inside of that path. setClipPath builds a
 * rounded rectangle with a downward arrow at the bottom edge, and setClipPathWithoutArrow builds a
 * plain rounded rectangle. setDrawFlag turns the effect on and redraws. Masking happens only when
 * a path has been built and the flag is true. On other screen types the children draw without an
 * outline or mask.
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
import android.widget.RelativeLayout;

import com.privodex.GlobalFeature;

import java.util.ArrayList;

public class PopUpRelativeLayout extends RelativeLayout {

	private Paint normal_paint;
	private Paint xfer_paint;
	private Paint line_paint;

	private boolean drawFlag;

	private Path clipPath;

	/**
	 * Arrow height and half its base width, in path pixels: the tip sits ARROW_SIZE below the
	 * body, and the base spans 2 * ARROW_SIZE.
	 */
	private final int ARROW_SIZE = 8;

	public PopUpRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 기본 Paint 세팅.
		normal_paint = new Paint();
		normal_paint.setAntiAlias(true);
		normal_paint.setStyle(Paint.Style.FILL);
		normal_paint.setColor(Color.parseColor("#333333"));

		// Xfer Paint 세팅.
		xfer_paint = new Paint();
		xfer_paint.setFilterBitmap(true);
		xfer_paint.setStyle(Paint.Style.FILL);
		xfer_paint.setColor(Color.argb(255, 0, 0, 0));
		// DST_IN keeps the pixels already drawn only where the source is opaque, so drawing a
		// filled-path bitmap with this paint cuts away everything outside the path.
		xfer_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		// Line Paint 세팅
		line_paint = new Paint();
		line_paint.setAntiAlias(true);
		line_paint.setStyle(Paint.Style.STROKE);
		line_paint.setColor(Color.parseColor("#333333"));
		line_paint.setStrokeWidth(1.5f);

		// A software layer gives the view its own offscreen buffer, so the DST_IN pass in
		// dispatchDraw masks this view's pixels rather than whatever lies behind it.
		this.setLayerType(RelativeLayout.LAYER_TYPE_SOFTWARE, this.normal_paint);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children must be drawn first so the mask below has content to cut.
		super.dispatchDraw(canvas);

		if(GlobalFeature.getScreenType().isTablet()) {
			// 둥근 사각형을 그린다.
			if(this.clipPath!=null && drawFlag) {
				// The stroke is centred on the path, so the mask that follows removes its outer
				// half and only the inner half of the line stays visible.
				canvas.drawPath(this.clipPath, this.line_paint);

				// Mask the drawn content with the clip path shape.
				Bitmap buff_bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas buff_canvas = new Canvas(buff_bitmap);

				// PathShape's standard size is set equal to the bounds, so path coordinates map
				// one-to-one onto canvas pixels.
				ShapeDrawable shape_drawable = new ShapeDrawable(new PathShape(this.clipPath, canvas.getWidth(), canvas.getHeight()));
				shape_drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				shape_drawable.getPaint().set(this.normal_paint);
				shape_drawable.draw(buff_canvas);

				BitmapDrawable bitmap_drawable = new BitmapDrawable(getResources(), buff_bitmap);
				bitmap_drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				bitmap_drawable.getPaint().set(this.xfer_paint);
				bitmap_drawable.draw(canvas);

				buff_bitmap.recycle();
			}
		}
	}

	/**
	 * Builds a bubble of width x height whose body ends ARROW_SIZE above the bottom, with the
	 * arrow tip at (posx, height) and corners rounded over 15 pixels. A posx of zero or less
	 * centres the arrow, so width 200 gives posx 100. The outline runs clockwise from the top
	 * edge. It does not invalidate, so it takes effect on the next draw.
	 */
	public void setClipPath(float width, float height, float posx) {
		this.clipPath = new Path();
		if(posx<=0) {
			posx = width / 2;
		}

		int margin = 15;

		this.clipPath.moveTo(posx, 0);
		this.clipPath.lineTo(width-margin, 0);

		// Entries 1 to 3 of the returned list feed cubicTo as two control points and the end
		// point, so the list must hold at least four points.
		ArrayList<PointF> annPts = JBMath.makeCubicRoundPoints(new PointF(width-margin, 0), new PointF(width, margin));
		this.clipPath.cubicTo(annPts.get(1).x, annPts.get(1).y, annPts.get(2).x, annPts.get(2).y, annPts.get(3).x, annPts.get(3).y);
		annPts.clear();
		annPts = null;

		// For height 100, the right edge stops at y 77 and the corner curves to (width - 15, 92),
		// the top of the arrow band.
		this.clipPath.lineTo(width, height-margin-this.ARROW_SIZE);
		annPts = JBMath.makeCubicRoundPoints(new PointF(width, height-margin-this.ARROW_SIZE), new PointF(width-margin, height-this.ARROW_SIZE));
		this.clipPath.cubicTo(annPts.get(1).x, annPts.get(1).y, annPts.get(2).x, annPts.get(2).y, annPts.get(3).x, annPts.get(3).y);
		annPts.clear();
		annPts = null;

		// For posx 100 and height 100, the arrow runs (108, 92) to the tip (100, 100) and then to
		// (92, 92).
		this.clipPath.lineTo(posx+this.ARROW_SIZE, height-this.ARROW_SIZE);
		this.clipPath.lineTo(posx, height);
		this.clipPath.lineTo(posx-this.ARROW_SIZE, height-this.ARROW_SIZE);

		this.clipPath.lineTo(margin, height-this.ARROW_SIZE);
		annPts = JBMath.makeCubicRoundPoints(new PointF(margin, height-this.ARROW_SIZE), new PointF(0, height - margin - this.ARROW_SIZE));
		this.clipPath.cubicTo(annPts.get(1).x, annPts.get(1).y, annPts.get(2).x, annPts.get(2).y, annPts.get(3).x, annPts.get(3).y);
		annPts.clear();
		annPts = null;

		this.clipPath.lineTo(0, margin);
		annPts = JBMath.makeCubicRoundPoints(new PointF(0, margin), new PointF(margin, 0));
		this.clipPath.cubicTo(annPts.get(1).x, annPts.get(1).y, annPts.get(2).x, annPts.get(2).y, annPts.get(3).x, annPts.get(3).y);
		annPts.clear();
		annPts = null;
		this.clipPath.close();
	}

	/**
	 * Draws the same rounded outline over the full height with no arrow. The start point and the
	 * lineTo to (width / 2, height) lie on straight edges, so they add no visible corner.
	 */
	public void setClipPathWithoutArrow(float width, float height) {
		this.clipPath = new Path();

		int margin = 15;

		this.clipPath.moveTo(width / 2, 0);
		this.clipPath.lineTo(width-margin, 0);

		ArrayList<PointF> annPts = JBMath.makeCubicRoundPoints(new PointF(width-margin, 0), new PointF(width, margin));
		this.clipPath.cubicTo(annPts.get(1).x, annPts.get(1).y, annPts.get(2).x, annPts.get(2).y, annPts.get(3).x, annPts.get(3).y);
		annPts.clear();
		annPts = null;

		this.clipPath.lineTo(width, height-margin);
		annPts = JBMath.makeCubicRoundPoints(new PointF(width, height-margin), new PointF(width-margin, height));
		this.clipPath.cubicTo(annPts.get(1).x, annPts.get(1).y, annPts.get(2).x, annPts.get(2).y, annPts.get(3).x, annPts.get(3).y);
		annPts.clear();
		annPts = null;

		this.clipPath.lineTo(width/2, height);

		this.clipPath.lineTo(margin, height);
		annPts = JBMath.makeCubicRoundPoints(new PointF(margin, height), new PointF(0, height - margin));
		this.clipPath.cubicTo(annPts.get(1).x, annPts.get(1).y, annPts.get(2).x, annPts.get(2).y, annPts.get(3).x, annPts.get(3).y);
		annPts.clear();
		annPts = null;

		this.clipPath.lineTo(0, margin);
		annPts = JBMath.makeCubicRoundPoints(new PointF(0, margin), new PointF(margin, 0));
		this.clipPath.cubicTo(annPts.get(1).x, annPts.get(1).y, annPts.get(2).x, annPts.get(2).y, annPts.get(3).x, annPts.get(3).y);
		annPts.clear();
		annPts = null;
		this.clipPath.close();
	}

	/**
	 * Invalidating makes dispatchDraw run again, so the mask appears or disappears at once.
	 */
	public void setDrawFlag(boolean drawFlag) {
		this.drawFlag = drawFlag;
		invalidate();
	}
}
