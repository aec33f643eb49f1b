/*
 * Builds a smoothed stroke from a series of points. addPoint records each point and, as it goes,
 * derives segment midpoints, segment lengths, length-weighted middle points and one pair of cubic
 * control points per inner segment. bezierPathWithSize later replays these lists into an android
 * Path, scaled by a size. The lists grow in step, so after n points there are n points, n-1
 * midpoints and lengths, n-2 middle points and n-3 control pairs. The sized getters return scaled
 * copies, removeAllPoints resets the state for reuse, and release drops it.
 */
package com.privodex.function.paint;

import android.graphics.Path;
import android.graphics.PointF;

import com.privodex.ag.geometry.AGSizeF;

import java.util.ArrayList;

public class PaintPath {

    public static String TAG = "PaintPath";

    public PaintPreset paint;
    /**
     * Stored by the constructors; no code in this class reads it.
     */
    public float lineWidthRatio;

    /**
     * Points in the order they were added, multiplied by a size only when read through the sized
     * getters.
     */
    private ArrayList<PointF> mutablePoints;
    private ArrayList<PointF> mutableCenterPoints;
    private ArrayList<PointF> mutableMiddlePoints;
    /**
     * Distance between consecutive points, index-aligned with mutableCenterPoints; every entry is
     * at least 0.0001.
     */
    private ArrayList<Double> mutableLengths;
    /**
     * Control pair k bends the curve from point k+1 to point k+2; both lists gain one entry per
     * added point from the fourth point on.
     */
    private ArrayList<PointF> mutableControl0Points;
    private ArrayList<PointF> mutableControl1Points;


    /**
     * Equals mutablePoints.size() as long as points are added only through addPoint.
     */
    private int pointsCount;
    /**
     * Fraction of the offset vector applied when building control points; 0.5 halves it.
     */
    private double smoothValue;

    public PaintPath(PaintPreset paint, float lineWidthRatio) {
        this.paint = paint;
        this.lineWidthRatio = lineWidthRatio;

        mutablePoints = new ArrayList<>();
        mutableCenterPoints = new ArrayList<>();
        mutableMiddlePoints = new ArrayList<>();
        mutableLengths = new ArrayList<>();
        mutableControl0Points = new ArrayList<>();
        mutableControl1Points = new ArrayList<>();
        smoothValue = 0.5f;
    }

    /**
     * Sets only paint: the lists stay null, and smoothValue and lineWidthRatio stay zero, so
     * addPoint and the getters need the other constructor.
     */
    public PaintPath(PaintPreset paint) {
        this.paint = paint;
    }

    // MARK: Points

    static PointF PointFGetCenterPoint(PointF firstPoint, PointF secondPoint) {
        return new PointF((firstPoint.x + secondPoint.x) / 2, (firstPoint.y+secondPoint.y) / 2);
    }

    /**
     * Moves centerPoint by the vector from previousMiddlePoint to middlePoint, scaled by
     * smoothValue; with 0.5, center (10,0), middle (4,2) and previous (0,0) give (12,1).
     */
    static PointF PointFGetControlPoint(PointF centerPoint, PointF middlePoint, PointF previousMiddlePoint, double smoothValue) {
        return new PointF(centerPoint.x + (middlePoint.x - previousMiddlePoint.x) * (float) smoothValue, centerPoint.y + (middlePoint.y - previousMiddlePoint.y) * (float) smoothValue);
    }

    /**
     * Linear interpolation: ratio 0 gives firstPoint and 1 gives secondPoint; 0.25 from (0,0) to
     * (8,4) gives (2,1).
     */
    static PointF PointFGetRatioPoint(PointF firstPoint, PointF secondPoint, double ratio) {
        return new PointF(firstPoint.x + (secondPoint.x - firstPoint.x) * (float) ratio, firstPoint.y + (secondPoint.y - firstPoint.y) * (float) ratio);
    }

    /**
     * Scales each axis separately, e.g. (0.5, 0.25) with size 200 by 100 gives (100, 25).
     */
    static PointF PointFScaleSize(PointF point, AGSizeF size) {
        PointF scaledPoint = new PointF(point.x * size.width, point.y * size.height);
        return new PointF(scaledPoint.x, scaledPoint.y);
    }

    // MARK: Controls

    public void addPoint(PointF point) {

        // count includes the new point; each nested stage below needs one more earlier point than
        // the stage before it.
        int count = pointsCount + 1;
        PointF[] points = new PointF[4];
        PointF[] centerPoints = new PointF[3];
        PointF[] middlePoints = new PointF[2];
        Double[] lengths = new Double[3];

        // points[3] is the new point and points[2] the one before it; the earlier slots are filled
        // only when those points exist.
        points[3] = point;

        mutablePoints.add(point);

        if (count >= 2) {

            // The guards keep indexes non-negative: points[1] is read from the fourth point on,
            // points[0] from the fifth.
            if (count-4 > 0) points[0] = mutablePoints.get(count-4);
            if (count-4 > -1) points[1] = mutablePoints.get(count-3);

            points[2] = mutablePoints.get(count-2);
            centerPoints[2] = PointFGetCenterPoint(points[2], points[3]);

            // Length
            lengths[2] = Math.sqrt((points[3].x - points[2].x) * (points[3].x - points[2].x) + (points[3].y - points[2].y) * (points[3].y - points[2].y));
            // Clamping keeps the weight lengths[1] / (lengths[1] + lengths[2]) defined when a
            // repeated point gives a zero-length segment.
            if (lengths[2] < 0.0001) lengths[2] = 0.0001;

            mutableCenterPoints.add(centerPoints[2]);
            mutableLengths.add(lengths[2]);

            if (count >= 3) {

                int centerPointsCount = mutableCenterPoints.size();

                if (centerPointsCount-3 > 0) {
                    centerPoints[0] = mutableCenterPoints.get(centerPointsCount-3);
                    lengths[0] = mutableLengths.get(centerPointsCount-3);
                }

                // centerPoints[1] and lengths[1] belong to the previous segment; centerPoints[2]
                // and lengths[2] belong to the new one.
                centerPoints[1] = mutableCenterPoints.get(centerPointsCount-2);
                lengths[1] = mutableLengths.get(centerPointsCount-2);

                // Middle point
                middlePoints[1] = PointFGetRatioPoint(centerPoints[1], centerPoints[2], lengths[1] / (lengths[1] + lengths[2]));
                // The middle point splits the span between the two segment midpoints in proportion
                // to the segment lengths: lengths 3 and 1 give ratio 0.75, three quarters of the
                // way to the new midpoint.
                mutableMiddlePoints.add(middlePoints[1]);

                if (count >= 4) {

                    int middlePointsCount = mutableMiddlePoints.size();

                    // This is the middle point from the previous call, so the control pair uses
                    // the middle points on both sides of midpoint centerPoints[1].
                    middlePoints[0] = mutableMiddlePoints.get(middlePointsCount-2);

                    // control0 leaves points[1] offset by (centerPoints[1] - middlePoints[0]), and
                    // control1 reaches points[2] offset by (centerPoints[1] - middlePoints[1]),
                    // both times smoothValue.
                    mutableControl0Points.add(PointFGetControlPoint(points[1], centerPoints[1], middlePoints[0], smoothValue));
                    mutableControl1Points.add(PointFGetControlPoint(points[2], centerPoints[1], middlePoints[1], smoothValue));
                }
            }
        }

        // Updated last so the index guards above work from the previous total.
        pointsCount = count;
    }
    
    public void addPointArray(ArrayList pointArray) {

        // A null or empty list adds nothing; each element is cast to PointF, so any other type
        // throws ClassCastException.
        if (pointArray != null && pointArray.size() > 0) {
            for (int i=0; i<pointArray.size(); i++) addPoint((PointF) pointArray.get(i));
        }
    }

    // MARK: Getters

    public Path bezierPathWithSize(AGSizeF size) {

        Path path = new Path();
        // Gives an empty Path for four points or fewer; with more, the path runs from point 1 to
        // point count-3, e.g. six points give curves 1→2 and 2→3.
        int count = pointsCount;

        PointF firstPoint;
        PointF lastPoint;
        PointF[] points = new PointF[4];
        PointF point;

        if (count > 0 && mutablePoints.size() > 0) {

            firstPoint = mutablePoints.get(0);
            firstPoint = PointFScaleSize(firstPoint, size);
            lastPoint = mutablePoints.get(mutablePoints.size()-1);
            lastPoint = PointFScaleSize(lastPoint, size);

            // Fills points[0..3] with the first four scaled points, or fewer when count is
            // smaller.
            for(int i=0; i < count; i++) {
                if (i >= 4) continue;
                point = mutablePoints.get(i);
                point = PointFScaleSize(point, size);
                points[i] = point;
            }

            if (count > 4) {

                path.moveTo(points[1].x, points[1].y);

                // Shift points of index 0, 1, 2 to index 1, 2, 3 for start point draw
                for (int i=3; i > 0; i--) points[i] = points[i-1];

                // Pass i draws the curve from point i-2 to point i-1 with control pair i-3; after
                // the shift above, the first pass finds points 1 and 2 in points[1] and points[2].
                for (int i=3; i<count-1; i++) {

                    // Update points to index 0, 1, 2 for new point draw.
                    points[0] = points[1];
                    points[1] = points[2];
                    points[2] = points[3];
                    points[3] = mutablePoints.get(i);

                    // Get control points
                    PointF control0 = mutableControl0Points.get(i-3);
                    PointF control1 = mutableControl1Points.get(i-3);

                    // Only points[3] needs scaling here; the other slots were scaled when they
                    // came in.
                    points[3] = PointFScaleSize(points[3], size);
                    control0 = PointFScaleSize(control0, size);
                    control1 = PointFScaleSize(control1, size);

                    path.cubicTo(control0.x, control0.y, control1.x, control1.y, points[2].x, points[2].y);
                }

                path.addPath(path);
            }
        }

        return path;
    }

    /**
     * Throws IndexOutOfBoundsException when no point has been added; the point is returned
     * unscaled.
     */
    public PointF lastPoint() {
        return mutablePoints.get(mutablePoints.size() - 1);
    }

    /**
     * Returns new scaled PointF objects, so editing them leaves the stored points unchanged.
     */
    ArrayList pointsWithSize(AGSizeF size) {

        ArrayList countPointsArray = new ArrayList();
        PointF point;

        for (int i=0; i<mutablePoints.size(); i++) {
            point = mutablePoints.get(i);
            point = PointFScaleSize(point, size);
            countPointsArray.add(point);
        }

        return countPointsArray;
    }

    ArrayList centerPointsWithSize(AGSizeF size) {

        ArrayList countPointsArray = new ArrayList();
        PointF point;

        // Stops one short, so the midpoint of the newest segment is left out.
        for (int i=0; i<mutableCenterPoints.size()-1; i++) {
            point = mutableCenterPoints.get(i);
            point = PointFScaleSize(point, size);
            countPointsArray.add(point);
        }

        return countPointsArray;
    }

    ArrayList middlePointsWithSize(AGSizeF size) {

        ArrayList countPointsArray = new ArrayList();
        PointF point;

        for (int i=0; i<mutableMiddlePoints.size(); i++) {
            point = mutableMiddlePoints.get(i);
            point = PointFScaleSize(point, size);
            countPointsArray.add(point);
        }

        return countPointsArray;
    }

    /**
     * All control0 points come first and then all control1 points, so pair k sits at k and at k +
     * size/2.
     */
    ArrayList subPointsWithSize(AGSizeF size) {

        ArrayList countPointsArray = new ArrayList();
        PointF point;

        for (int i=0; i<mutableControl0Points.size(); i++) {
            point = mutableControl0Points.get(i);
            point = PointFScaleSize(point, size);
            countPointsArray.add(point);
        }
        for (int i=0; i<mutableControl1Points.size(); i++) {
            point = mutableControl1Points.get(i);
            point = PointFScaleSize(point, size);
            countPointsArray.add(point);
        }

        return countPointsArray;
    }

    /**
     * Keeps paint, lineWidthRatio and smoothValue, so the path can be filled again with addPoint.
     */
    public void removeAllPoints() {

        mutablePoints.clear();
        mutableCenterPoints.clear();
        mutableLengths.clear();
        mutableMiddlePoints.clear();
        mutableControl0Points.clear();
        mutableControl1Points.clear();

        pointsCount = 0;
    }

    /**
     * Afterwards addPoint, removeAllPoints and the sized getters dereference null lists and throw
     * NullPointerException.
     */
    public void release() {

        paint = null;

        mutablePoints = null;
        mutableCenterPoints = null;
        mutableMiddlePoints = null;
        mutableLengths = null;
        mutableControl0Points = null;
        mutableControl1Points = null;
    }

    /**
     * Returns the live list, not a copy; points added through it skip addPoint and leave the
     * derived lists and pointsCount out of step.
     */
    public ArrayList<PointF> getMutablePoints() {
        return mutablePoints;
    }

}
