/*
 * Draws an inner and an outer outlined box, rotatable, around a shared centre point. The outer
 * box's top and bottom are pushed apart by getDistanceMultiplied() times maximumDistance. Each box
 * is stroked twice, first with a wide translucent black shadow paint and then with a narrower
 * white paint on top, so the white line keeps a dark edge. moveXY, scale and rotate only change
 * the fields that drawTo reads on the next frame. movePoint separately rebuilds the inherited
 * corner and control-point arrays while a corner is dragged.
 */
package com.privodex.engine.shape.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.privodex.geometry.PointF;
import com.privodex.geometry.RectF;
import com.privodex.global.GlobalDevice;
import com.privodex.global.GlobalResource;

public class ShapeDrawerLine extends ShapeDrawer {

	private static final String TAG = "ShapeSimpleRectangle";

	// Line paint
	private Paint whitePaint, shadowPaint;

	/**
	 * Half of the box width: drawTo extends xLength on both sides of the centre.
	 */
	public float xLength;
	/**
	 * Full box height: drawTo places half of yLength above the centre and half below it.
	 */
	public float yLength;

	/**
	 * Rotation in radians; drawTo converts it to degrees for Canvas.rotate, and rotate adds to it.
	 */
	public float angle;

	public ShapeDrawerLine(PointF centerPoint, float distance, float maximumDistance, float xLength, float yLength) {
		init(new RectF(),centerPoint,distance,maximumDistance,xLength,yLength);
	}

	@Override
	public void drawTo(Canvas canvas, int renderTimeMode) {

		// The rotation is applied around the centre before either box is drawn, so both boxes turn
		// together.
		canvas.rotate((float) Math.toDegrees(angle), centerPoint.x, centerPoint.y);

		double translateX = 0;
		double translateY = getDistanceMultiplied() * maximumDistance;

		// Example: centre (100, 100), xLength 20 and yLength 10 give an inner box spanning 80..120
		// by 95..105; with a translateY of 15, the outer box spans 80..120 by 80..120.
		float left = centerPoint.x - xLength;
		float top = centerPoint.y - yLength / 2;
		float right = centerPoint.x + xLength;
		float bottom = centerPoint.y + yLength / 2;

		// Outer rectangle stretched vertically by the distance
		float updatedLeft = left - (float) translateX;
		// translateX is 0, so only top and bottom move, each outward by translateY.
		float updatedTop = top - (float) translateY;
		float updatedRight = right - (float) translateX;
		float updatedBottom = bottom + (float) translateY;

		// Shadow black line
		shadowPaint.setStrokeWidth(GlobalResource.getPx(lineWidth));
		// The shadow stroke is one step wider than the white stroke drawn over it. With lineWidth
		// 2 the outer box gets getPx(2) of shadow under getPx(1) of white.
		canvas.drawRect(updatedLeft, updatedTop, updatedRight, updatedBottom, shadowPaint);

		// White line
		whitePaint.setStrokeWidth(GlobalResource.getPx(lineWidth - 1));
		canvas.drawRect(updatedLeft, updatedTop, updatedRight, updatedBottom, whitePaint);

		float left1 = centerPoint.x - xLength;
		float top1 = centerPoint.y - yLength / 2;
		float right1 = centerPoint.x + xLength;
		float bottom1 = centerPoint.y + yLength / 2;

		// Shadow black line
		shadowPaint.setStrokeWidth(GlobalResource.getPx(lineWidth + 1));
		// The inner box uses strokes one step thicker than the outer box.
		canvas.drawRect(left1, top1, right1, bottom1, shadowPaint);

		// White line
		whitePaint.setStrokeWidth(GlobalResource.getPx(lineWidth));
		canvas.drawRect(left1, top1, right1, bottom1, whitePaint);
	}

	public void init(RectF canvasSize1,PointF centerPoint1, float distance1, float maximumDistance1, float xx, float yy) {
		super.init(canvasSize1);
		// Tablets get a base stroke of 3 and other screens 2; drawTo derives all four stroke
		// widths from it.
		if(GlobalDevice.getScreenType().isTablet()){
			lineWidth = 3;
		} else {
			lineWidth = 2;
		}

		// The caller's PointF is kept by reference, so moveXY changes that same object.
		centerPoint = centerPoint1;
		angle = 0;
		xLength = xx;
		yLength = yy;
		this.distance = distance1;
		this.maximumDistance = maximumDistance1;

		whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		whitePaint.setColor(Color.WHITE);
		whitePaint.setStyle(Paint.Style.STROKE);

		shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Alpha 30 of 255 keeps the black shadow faint.
		shadowPaint.setColor(Color.argb(30, 0, 0, 0));
		shadowPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	public void lockPrevDegree(int controlPointIndex, PointF pressedPoint) {
		// Stores the angle, in radians, of the vector from the pressed point to the chosen corner.
		prevDegree = (float) Math.atan2(
				points[controlPointIndex].y - pressedPoint.y,
				points[controlPointIndex].x - pressedPoint.x);
	}

	@Override
	public void setRect(RectF rect) {
		// Corners are indexed 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, and
		// movePoint's index table assumes this order.
		this.points[0] = new PointF(rect.left(), rect.top());
		this.points[1] = new PointF(rect.right(), rect.top());
		this.points[2] = new PointF(rect.left(), rect.bottom());
		this.points[3] = new PointF(rect.right(), rect.bottom());
	}

	@Override
	public void movePoint(int controlPointIndex, PointF pressedPoint) {

		int p1 = 0;
		int p2 = 0;
		int c1 = 0;

		int cc1 = 0;

		int ip = 0;
		int cp = 0;
		int cqp = 0;

		int cpp = 0;
		int cqq = 0;

		// Each dragged index maps to an anchor corner ip = (index + 2) % 4, and the control-point
		// slots rotate the same way. cp equals cpp and cqp equals cqq, so the control points
		// recomputed first are the ones read afterwards.
		switch (controlPointIndex) {
			case 0:
				p1 = 1;
				p2 = 3;
				c1 = 3;
				cc1 = 0;
				ip = 2;
				cp = 2;
				cpp = 2;
				cqp = 1;
				cqq = 1;
				break;
			case 1:
				p1 = 2;
				p2 = 0;
				c1 = 0;
				cc1 = 1;
				ip = 3;
				cp = 3;
				cpp = 3;
				cqp = 2;
				cqq = 2;
				break;
			case 2:
				p1 = 3;
				p2 = 1;
				c1 = 1;
				cc1 = 2;
				ip = 0;
				cp = 0;
				cpp = 0;
				cqp = 3;
				cqq = 3;
				break;
			case 3:
				p1 = 0;
				p2 = 2;
				c1 = 2;
				cc1 = 3;
				ip = 1;
				cp = 1;
				cpp = 1;
				cqp = 0;
				cqq = 0;
				break;
		}

		// Angle of the line from the pressed point to the anchor corner.
		double p12cDegree = Math.atan2(points[ip].y - pressedPoint.y,
				points[ip].x - pressedPoint.x);

		double realDegree = prevDegree;

		// c1p
		double r = -Math.sqrt(Math.pow(
									controlPoints[cp].x - points[ip].x, 2)
									+ Math.pow(controlPoints[cp].y
									- points[ip].y, 2));

		// r is minus the current distance from controlPoints[cp] to the anchor. Subtracting and
		// adding 90 degrees places the two control points on either side of the anchor,
		// perpendicular to the drag line, at that same distance. Example: anchor (0,0) and pressed
		// (10,0) give an angle of pi, and a distance of 4 puts them at (0,-4) and (0,4).
		controlPoints[cpp] = new PointF(
				(float) (points[ip].x + r
						* Math.cos(Math.toRadians(Math.toDegrees(p12cDegree) - 90))),
				(float) (points[ip].y + r
						* Math.sin(Math.toRadians(Math.toDegrees(p12cDegree) - 90))));

		// cqp
		controlPoints[cqp] = new PointF(
				(float) (points[ip].x + r
						* Math.cos(Math.toRadians(Math.toDegrees(p12cDegree) + 90))),
				(float) (points[ip].y + r
						* Math.sin(Math.toRadians(Math.toDegrees(p12cDegree) + 90))));

		// 2c rotate
		r = -Math.sqrt(Math.pow(pressedPoint.x - points[ip].x, 2)
				+ Math.pow(pressedPoint.y - points[ip].y, 2));

		// newp
		double nx = points[ip].x + r * Math.cos(p12cDegree);
		// r is now minus the drag distance along the pressed-to-anchor angle, so nx, ny lands back
		// on the pressed point: in the example, 0 - 10·cos(pi) = 10.
		double ny = points[ip].y + r * Math.sin(p12cDegree);
		// c1np
		double cx = controlPoints[cpp].x + r * Math.cos(p12cDegree);
		// Both control points shift by the same anchor-to-pressed offset, so in the example they
		// move to (10,-4) and (10,4).
		double cy = controlPoints[cpp].y + r * Math.sin(p12cDegree);

		// cqnp
		double cx2 = controlPoints[cqq].x + r * Math.cos(p12cDegree);
		double cy2 = controlPoints[cqq].y + r * Math.sin(p12cDegree);

		points[controlPointIndex] = new PointF((float) nx, (float) ny);
		controlPoints[c1] = new PointF((float) cx, (float) cy);
		controlPoints[cc1] = new PointF((float) cx2, (float) cy2);

		// Auto calculates the remaining two points
		points[p1] = new PointF((controlPoints[cc1].x + controlPoints[cqq].x)
				/ 2, (controlPoints[cc1].y + controlPoints[cqq].y) / 2);
		// Each remaining corner is the midpoint of one control point at the anchor and one shifted
		// by the drag, so it lies halfway along the drag.
		points[p2] = new PointF(
				(controlPoints[c1].x + controlPoints[cp].x) / 2,
				(controlPoints[c1].y + controlPoints[cp].y) / 2);
	}

	@Override
	public void moveXY(int diffX, int diffY) {
		// Each axis is checked separately, and strictly inside canvasSize; a step that would leave
		// the canvas on one axis is dropped for that axis only.
		if (centerPoint.x + diffX > canvasSize.left() &&
				centerPoint.x + diffX < canvasSize.left()
						+ canvasSize.width()) {
			centerPoint.x += diffX;
		}
		if (centerPoint.y + diffY > canvasSize.top() &&
				centerPoint.y + diffY < canvasSize.top()
						+ canvasSize.height()) {
			centerPoint.y += diffY;
		}
	}

	@Override
	public void scale(double scale) {

		// Only the height scales. A step is rejected, not clamped, when the new height would not
		// exceed three default point sizes.
		if(yLength*scale  > 3 * getDefaultPointSize()){
			yLength *= scale;
		}
	}

	@Override
	public void rotate(double rotate) {
		// Accumulates onto angle, which drawTo treats as radians.
		angle +=  rotate;
	}
}
