/*
 * Draws a crop-frame overlay: it dims the view outside a rectangle, outlines that rectangle and
 * draws guide lines inside it. It also works out how far the frame must shrink about its center to
 * fit inside a copy of itself rotated by a given angle. setDisplayRect must run first, since it
 * stores the frame at the origin and creates the paints. changeDegrees then rotates the frame's
 * corners and turns where they meet the rotated edges into degreeRatio. onDraw and mapDisplayRect
 * both scale the frame about its center by viewScale × degreeRatio, so the drawn frame and the
 * reported rect always agree.
 */
package com.privodex.ui.straighten;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;

import androidx.appcompat.widget.AppCompatImageView;

import com.privodex.GlobalFeature;

public class StraightenLineImageView extends AppCompatImageView {

    private final String TAG = "StraightenLineImageView";

    /**
     * Frame in view coordinates with its top-left at the origin; its center is the pivot for
     * rotation and scaling. It stays null until setDisplayRect runs, so changeDegrees,
     * mapDisplayRect and the drawing code need that call first.
     */
    private RectF viewRect;
    private boolean drawFlag;

    private Paint maskPaint;
    private Paint subLinePaint;
    private Paint linePaint;

    /**
     * Set as a side effect of getIntersectPointToCenterPointDistance and read right after by the
     * intersectPoint methods, so each ratio divides by the vertex from the same call.
     */
    private float vertexPointToCenterPointDistance;

    private float intersectPointToCenterPointDistanceLT;
    private float intersectPointToCenterPointDistanceRT;
    private float intersectPointToCenterPointDistanceLB;
    private float intersectPointToCenterPointDistanceRB;

    /**
     * Each is the center-to-intersection distance over the center-to-vertex distance for one
     * corner; 1 means the corner already lies on the rotated edge line.
     */
    private float reductionRatioLT = 1.0f;
    private float reductionRatioRT = 1.0f;
    private float reductionRatioLB = 1.0f;
    private float reductionRatioRB = 1.0f;

    /**
     * Shrink factor picked by changeDegrees. It holds 0 until reset runs, which setDisplayRect
     * does first, so getExpandRatio before that would return infinity.
     */
    private float degreeRatio;
    private float viewScale = 1.0f;
    /**
     * Cached product of degreeRatio and viewScale, refreshed only by changeDegrees and not by
     * setViewScale or reset.
     */
    private float applyScale = 1.0f;
    private boolean isViewSet = false;
    private boolean drawGuideLineFlag = true;

    public StraightenLineImageView(Context context) {
        super(context);

        // The view renders into its own hardware layer, so the CLEAR-mode mask in onDraw erases
        // the dim fill only within this view's layer.
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    public void changeDegrees(float degrees) {

        // Corners in LT, RT, LB, RB order; the rotated copies below keep that order, and every
        // point is truncated to int when wrapped in a Point.
        final float[] viewArea = new float[] {
                viewRect.left, viewRect.top,
                viewRect.right, viewRect.top,
                viewRect.left, viewRect.bottom,
                viewRect.right, viewRect.bottom
        };

        Matrix transMatrix = new Matrix();
        transMatrix.postRotate(degrees, viewRect.centerX(), viewRect.centerY());
        float[] srcArray = viewArea.clone();
        transMatrix.mapPoints(srcArray);

        Point point0 = new Point((int)viewArea[0], (int)viewArea[1]);
        Point point1 = new Point((int)viewArea[2], (int)viewArea[3]);
        Point point2 = new Point((int)viewArea[4], (int)viewArea[5]);
        Point point3 = new Point((int)viewArea[6], (int)viewArea[7]);

        Point point4 = new Point((int)srcArray[0], (int)srcArray[1]);
        Point point5 = new Point((int)srcArray[2], (int)srcArray[3]);
        Point point6 = new Point((int)srcArray[4], (int)srcArray[5]);
        Point point7 = new Point((int)srcArray[6], (int)srcArray[7]);

        // Each original corner is paired with a rotated edge: LT and RT with the rotated top edge
        // (4–5), LB with the rotated left edge (4–6) and RB with the rotated right edge (5–7).
        intersectPointLT(point0, point4, point5);
        intersectPointRT(point1, point4, point5);
        intersectPointLB(point2, point4, point6);
        intersectPointRB(point3, point5, point7);

        // A wide or square frame takes its ratio from the top corners and a tall one from the
        // bottom corners. Of each pair it keeps the intersection closer to the center, which is
        // also the smaller ratio, since every corner of a rectangle is the same distance from its
        // center.
        if (viewRect.width() >= viewRect.height()) {
            if (intersectPointToCenterPointDistanceLT < intersectPointToCenterPointDistanceRT) {
                degreeRatio = reductionRatioLT;
            } else {
                degreeRatio = reductionRatioRT;
            }
        } else {
            if (intersectPointToCenterPointDistanceLB < intersectPointToCenterPointDistanceRB) {
                degreeRatio = reductionRatioLB;
            } else {
                degreeRatio = reductionRatioRB;
            }
        }
        // changeDegrees does not invalidate, so the new scale shows on the next redraw.
        applyScale = degreeRatio * viewScale;
    }

    public float getApplyScale() {
        return applyScale;
    }

    /**
     * Inverse of the shrink, e.g. a degreeRatio of 0.8 gives 1.25.
     */
    public float getExpandRatio() {
        return 1 / degreeRatio;
    }

    /**
     * Intersects the infinite line from vertex A through center D with the infinite line through B
     * and C, and returns the distance from D to that point. Here u is the position along A→D: 0 at
     * A and 1 at D. For an unrotated frame with A=(0,0), B=(0,0), C=(100,0) and D=(50,50), the
     * numerator is 0, so u=0 and the point is A itself, giving a ratio of 1. Parallel lines give a
     * denominator of 0, and float division then yields an infinite or NaN u.
     */
    public float getIntersectPointToCenterPointDistance(Point pntA, Point pntB, Point pntC) {

        Point pntD = new Point((int)viewRect.centerX(), (int)viewRect.centerY());

        float intersectPntX;
        float intersectPntY;

        // Intersection of the line from vertex A to center D with the edge line B-C
        float denominator = (pntC.y - pntB.y) * (pntD.x - pntA.x) - (pntC.x - pntB.x) * (pntD.y - pntA.y);
        float numerator = (pntC.x - pntB.x) * (pntA.y - pntB.y) - (pntC.y - pntB.y) * (pntA.x - pntB.x);
        float u = numerator / denominator;

        intersectPntX = pntA.x + (pntD.x - pntA.x) * u;
        intersectPntY = pntA.y + u * (pntD.y - pntA.y);

        float intersectPointToCenterPointdistance = (float) Math.sqrt(Math.pow(pntD.x - intersectPntX, 2) + Math.pow(pntD.y - intersectPntY, 2));

        vertexPointToCenterPointDistance = (float) Math.sqrt(Math.pow((double) pntD.x -pntA.x, 2) + Math.pow((double) pntD.y - pntA.y, 2));

        return intersectPointToCenterPointdistance;
    }

    public void intersectPointLB(Point pointA, Point pointB, Point pointC) {
        intersectPointToCenterPointDistanceLB = getIntersectPointToCenterPointDistance(pointA, pointB, pointC);
        reductionRatioLB = intersectPointToCenterPointDistanceLB / vertexPointToCenterPointDistance;
    }

    public void intersectPointLT(Point pointA, Point pointB, Point pointC) {
        intersectPointToCenterPointDistanceLT = getIntersectPointToCenterPointDistance(pointA, pointB, pointC);
        reductionRatioLT = intersectPointToCenterPointDistanceLT / vertexPointToCenterPointDistance;
    }

    public void intersectPointRB(Point pointA, Point pointB, Point pointC) {
        intersectPointToCenterPointDistanceRB = getIntersectPointToCenterPointDistance(pointA, pointB, pointC);
        reductionRatioRB = intersectPointToCenterPointDistanceRB / vertexPointToCenterPointDistance;
    }

    public void intersectPointRT(Point pointA, Point pointB, Point pointC) {
        intersectPointToCenterPointDistanceRT = getIntersectPointToCenterPointDistance(pointA, pointB, pointC);
        reductionRatioRT = intersectPointToCenterPointDistanceRT / vertexPointToCenterPointDistance;
    }

    /**
     * Draws rule-of-thirds lines at 1/3 and 2/3. On tablets it first adds the ninth lines between
     * them, e.g. for a width of 900 at about x = 100, 200, 400, 500, 700 and 800.
     */
    private void drawGridLine(Canvas canvas) {

        float width = viewRect.width();
        float height = viewRect.height();

        float left = viewRect.left;
        float top = viewRect.top;
        float right = viewRect.right;
        float bottom = viewRect.bottom;

        if(GlobalFeature.getScreenType().isTablet()) {
            canvas.drawLine(left + width * 0.8888f, top, left + width * 0.8888f,  bottom, subLinePaint);
            canvas.drawLine(left + width * 0.7777f, top, left + width * 0.7777f, bottom, subLinePaint);
            canvas.drawLine(left + width * 0.5555f, top, left + width * 0.5555f, bottom, subLinePaint);
            canvas.drawLine(left + width * 0.4444f, top, left + width * 0.4444f, bottom, subLinePaint);
            canvas.drawLine(left + width * 0.2222f, top, left + width * 0.2222f, bottom, subLinePaint);
            canvas.drawLine(left + width * 0.1111f, top, left + width * 0.1111f, bottom, subLinePaint);

            canvas.drawLine(left, top + height * 0.8888f, right, top + height * 0.8888f, subLinePaint);
            canvas.drawLine(left, top + height * 0.7777f, right, top + height * 0.7777f, subLinePaint);
            canvas.drawLine(left, top + height * 0.5555f, right, top + height * 0.5555f, subLinePaint);
            canvas.drawLine(left, top + height * 0.4444f, right, top + height * 0.4444f, subLinePaint);
            canvas.drawLine(left, top + height * 0.2222f, right, top + height * 0.2222f, subLinePaint);
            canvas.drawLine(left, top + height * 0.1111f, right, top + height * 0.1111f, subLinePaint);
        }

        canvas.drawLine(left + width * 0.3333f, top, left + width * 0.3333f, bottom, linePaint);
        canvas.drawLine(left + width * 0.6666f, top, left + width * 0.6666f, bottom, linePaint);
        canvas.drawLine(left, top + height * 0.3333f, right, top + height * 0.3333f, linePaint);
        canvas.drawLine(left, top + height * 0.6666f, right, top + height * 0.6666f, linePaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (isViewSet && drawFlag) {
            canvas.save();
            // Uses the same center-pivot scale as mapDisplayRect, so the cleared hole and the
            // guides line up with the rect that method reports.
            canvas.scale(viewScale * degreeRatio, viewScale * degreeRatio, viewRect.centerX(), viewRect.centerY());
            // Dims the whole canvas with half-opacity black; the CLEAR paint then punches the
            // frame area back to transparent.
            canvas.drawColor(Color.argb((int) (0.5f * 255), 0, 0, 0));
            canvas.drawRect(viewRect, maskPaint);
            canvas.restore();

            canvas.save();
            canvas.scale(viewScale * degreeRatio, viewScale * degreeRatio, viewRect.centerX(), viewRect.centerY());

            if (drawGuideLineFlag) {
                // Dividing by the scale keeps the outline about DEFAULT_STROKE_WIDTH pixels wide
                // on screen, e.g. a scale of 0.8 gives a stroke of 2.5 that draws as 2.
                // subLinePaint keeps Paint's default hairline width.
                linePaint.setStrokeWidth(DEFAULT_STROKE_WIDTH / (viewScale * degreeRatio));
                canvas.drawRect(viewRect, linePaint);
                drawGridLine(canvas);
            }
            canvas.restore();
        } else if (isViewSet && !drawFlag) {
            canvas.save();
            canvas.scale(viewScale * degreeRatio, viewScale * degreeRatio, viewRect.centerX(), viewRect.centerY());
            canvas.clipRect(viewRect, Region.Op.INTERSECT);
            canvas.restore();
        }
    }

    private final float DEFAULT_STROKE_WIDTH = 2.0f;

    public boolean isViewSet() {
        return isViewSet;
    }

    /**
     * Returns viewRect scaled about its center by degreeRatio × viewScale, e.g. (0,0,200,100) at
     * 0.5 becomes (50,25,150,75).
     */
    public RectF mapDisplayRect() {
        RectF displayRect = new RectF();
        Matrix matrix = new Matrix();

        matrix.setScale(degreeRatio * viewScale, degreeRatio * viewScale, viewRect.centerX(), viewRect.centerY());
        matrix.mapRect(displayRect, viewRect);

        return displayRect;
    }

    /**
     * Resets every ratio and viewScale to 1 but leaves the cached intersection distances and
     * applyScale as they were.
     */
    public void reset() {
        degreeRatio = 1.0f;
        reductionRatioLT = 1.0f;
        reductionRatioRT = 1.0f;
        reductionRatioLB = 1.0f;
        reductionRatioRB = 1.0f;
        viewScale = 1.0f;

        invalidate();
    }

    public void setDisplayRect(RectF targetRect) {

        // Runs first so ratios left from an earlier frame do not scale the new one.
        reset();

        maskPaint = new Paint();
        maskPaint.setColor(Color.TRANSPARENT);
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        linePaint = new Paint();
        linePaint.setColor(Color.argb((int) (0.7f * 255), 255, 255, 255));
        linePaint.setStyle(Paint.Style.STROKE);

        subLinePaint = new Paint();
        subLinePaint.setColor(Color.argb((int) (0.2f * 255), 255, 163, 0));
        subLinePaint.setStyle(Paint.Style.STROKE);

        viewRect = new RectF(targetRect);
        // Keeps the size but moves the rect to the origin, e.g. (40,60,440,360) becomes
        // (0,0,400,300), centered at (200,150).
        viewRect.offsetTo(0, 0);

        isViewSet = true;
    }

    public void setDrawFlag(boolean drawFlag) {
        this.drawFlag = drawFlag;
    }

    public void setDrawGuideLineFlag(boolean drawGuideLineFlag) {
        this.drawGuideLineFlag = drawGuideLineFlag;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);

        // Clearing the bitmap also stops overlay drawing until setDisplayRect runs again.
        if (bm == null) {
            isViewSet = false;
        }
    }

    public void setViewScale(float viewScale) {
        this.viewScale = viewScale;
        invalidate();
    }
}
