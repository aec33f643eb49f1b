/*
 * Stores a vector path as a list of element kinds and a separate flat list of points, each kind
 * consuming a fixed number of points in order. It turns that path into an android.graphics.Path, a
 * sampled polyline, rounded-corner variants, or clipped and offset shapes computed by a native
 * library. CLOSE ends a subpath and records its element count, so each subpath can be sent to
 * native code as x and y arrays. Native calls share static state, so each operation adds polygons,
 * runs, reads its results and clears in one sequence. Transform methods rewrite this instance and
 * return it; create methods return new paths.
 */
package com.larvalabs.svgandroid;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.privodex.util.MathUtil;

import java.util.ArrayList;

public class SVGSmartPath
{

    /**
     * One entry per path element, in drawing order; the kind tells each reader how many
     * consecutive entries of points belong to it.
     */
    private ArrayList<pathElementType> typeList = null;
    /**
     * Points of all elements, concatenated. Readers walk typeList with a running cursor into this
     * list: MOVE_TO, QUAD_TO and CUBIC_TO take 1, 2 and 3 points, so in that sequence the
     * CUBIC_TO's points start at index 3.
     */
    private ArrayList<PointF> points = null;
    /**
     * One entry per closed subpath: the number of elements added before its CLOSE. getPolygon and
     * setPathToNative read these as point counts. That holds when every element carries one point,
     * as after flatten or in results read back from native code.
     */
    private ArrayList<Integer> numberOfLine = null;

    /**
     * Count of CLOSE elements seen so far. It sizes getNumberOfLineArray and bounds the loop in
     * setPathToNative, so elements after the last CLOSE are never sent to native code.
     */
    private int numberOfSubPath = 0;
    /**
     * Elements added since the last CLOSE; a CLOSE moves this value into numberOfLine and resets
     * it to zero.
     */
    private int tempNumberOfLineCounter = 0;

    /**
     * Point of the latest MOVE_TO in the open subpath; set back to null on CLOSE.
     */
    PointF beginPoint = null;

    /**
     * In createAndroidPath, MOVE_TO, RMOVE_TO, LINE_TO and RLINE_TO consume one point each.
     * QUAD_TO, RQUAD_TO and CIRCLE_TO consume two, CUBIC_TO and RCUBIC_TO three, and NONE,
     * CIRCLE_R and CLOSE none. The R-prefixed kinds hold offsets from the previous end point.
     */
    public enum pathElementType
    {
        NONE,
        MOVE_TO,
        RMOVE_TO,
        LINE_TO,
        RLINE_TO,
        QUAD_TO,
        RQUAD_TO,
        CUBIC_TO,
        RCUBIC_TO,
        CIRCLE_TO,
        CIRCLE_R,
        CLOSE
    }

    /**
     * Loads the JBSupport native library once, at class initialisation; every native method below
     * depends on it being loaded.
     */
    static
    {
        System.loadLibrary("JBSupport");
    }

    // Path Util Enum

    public enum PathJoinType { Square, Round, Miter }
    public enum PathEndType { Square, Round, Butt, Closed }
    public enum PathClipType { Intersection, Difference }
    public enum PathFillRule { EvenOdd, NonZero, Positive, Negative }

    /**
     * Each converter maps an enum to the integer code passed to native code. The codes are written
     * out because they do not always follow declaration order, so ordinal() cannot stand in for
     * them. The trailing return 0 only satisfies the compiler, as every constant has its own case.
     */
    private static final int pathClipTypeConverter(PathClipType type)
    {
        switch (type)
        {
            case Intersection: return 0;
            case Difference: return 1;
        }
        return 0;
    }

    /**
     * Fill-rule codes are EvenOdd 0, NonZero 1, Negative 2 and Positive 3, so Positive and
     * Negative are swapped relative to their declaration order.
     */
    private static final int pathFillRuleConverter(PathFillRule fillRule)
    {
        switch (fillRule)
        {
            case EvenOdd: return 0;
            case NonZero: return 1;
            case Positive: return 3;
            case Negative: return 2;
        }
        return 0;
    }

    private static final int pathJoinTypeConverter(PathJoinType type)
    {
        switch (type)
        {
            case Square: return 0;
            case Round: return 1;
            case Miter: return 2;
        }
        return 0;
    }

    /**
     * End-type codes follow declaration order, from Square 0 to Closed 3.
     */
    private static final int pathEndTypeConverter(PathEndType type)
    {
        switch (type)
        {
            case Square: return 0;
            case Round: return 1;
            case Butt: return 2;
            case Closed: return 3;
        }
        return 0;
    }

    /**
     * Keys accepted by setOption; FloatPrecision sets the precision value sent to native code
     * along with every polygon.
     */
    public enum PathUtilOption
    {
        FloatPrecision
    }

    // Path Calculation

    public final static float defaultClipperFloatPrecision = 10.0f;

    public final static float defaultPathJoinMiterLimit = 2.0f;

    /**
     * Samples per unit of control-polygon length used by flatten. It is declared double but
     * initialised from a float literal, so it holds the float nearest 0.55.
     */
    public final static double defaultFlattenPrecision = 0.55f;
    /**
     * Static, so changing it changes flatten for every instance at once.
     */
    public static double flattenPrecision = defaultFlattenPrecision;

    /**
     * Sent with every native add and read call made by this instance. setOption changes it, and
     * paths built from native results start again at the default.
     */
    private float clipperFloatPrecision = defaultClipperFloatPrecision;

    /**
     * Optional reference rectangle, null unless set by a constructor, setViewBox or the copy
     * constructor. getTargetRectF reads it only for VIEW_BOX, and move and scale keep it in step
     * with the points.
     */
    private RectF viewBox;

    /**
     * Empty path with no view box; content is added through addElement.
     */
    public SVGSmartPath()
    {
        typeList = new ArrayList<SVGSmartPath.pathElementType>();
        points = new ArrayList<PointF>();
        numberOfLine = new ArrayList<Integer>();

        numberOfSubPath = 0;
    }

    /**
     * Empty path whose view box runs from the origin to (width, height), for use with VIEW_BOX
     * calculations.
     */
    public SVGSmartPath(float width, float height)
    {
        typeList = new ArrayList<SVGSmartPath.pathElementType>();
        points = new ArrayList<PointF>();
        numberOfLine = new ArrayList<Integer>();

        numberOfSubPath = 0;

        viewBox = new RectF(0.0f, 0.0f, width, height);
    }

    /**
     * Closed four-point polygon traced top-left, top-right, bottom-right, bottom-left. It has one
     * subpath of four single-point elements and no view box, so it can go straight to getPolygon
     * and the native calls.
     */
    public SVGSmartPath(RectF rect)
    {
        typeList = new ArrayList<SVGSmartPath.pathElementType>();
        points = new ArrayList<PointF>();
        numberOfLine = new ArrayList<Integer>();

        numberOfSubPath = 0;

        addElement(SVGSmartPath.pathElementType.MOVE_TO, new PointF(rect.left, rect.top));
        addElement(SVGSmartPath.pathElementType.LINE_TO, new PointF(rect.right, rect.top));
        addElement(SVGSmartPath.pathElementType.LINE_TO, new PointF(rect.right, rect.bottom));
        addElement(SVGSmartPath.pathElementType.LINE_TO, new PointF(rect.left, rect.bottom));
        addElement(SVGSmartPath.pathElementType.CLOSE);
    }

    /**
     * The three lists are copied into new ArrayLists, but the PointF objects stay shared with the
     * source. The open-subpath counter and beginPoint start fresh, and clipperFloatPrecision
     * reverts to the default. The view box gets its own RectF because move and scale edit the box
     * in place.
     */
    public SVGSmartPath(SVGSmartPath path)
    {
        typeList = new ArrayList<SVGSmartPath.pathElementType>(path.getTypeList());
        points = new ArrayList<PointF>(path.getPoints());
        numberOfLine = new ArrayList<Integer>(path.getNumberOfLine());

        numberOfSubPath = path.getNumberOfSubPath();

        viewBox = (path.viewBox != null) ? new RectF(path.viewBox) : null;
    }

    /**
     * Linear search by value. Each Integer is unboxed for the comparison, so a null entry throws
     * NullPointerException. An empty list returns false.
     */
    public static boolean arrayContainsInt(ArrayList<Integer> numbers, int input)
    {
        for (int i=0; i < numbers.size(); i++)
        {
            if (input == numbers.get(i)) return true;
        }

        return false;
    }

    // MARK: - Path Util Utility

    protected static final double qudraticPoint(double t, double a, double b, double c)
    {
        // Quadratic Bézier in Bernstein form, (1-t)²a + 2(1-t)t·b + t²c. For t=0.5, a=0, b=10 and
        // c=10 it gives 0 + 5 + 2.5 = 7.5.
        return  (a * Math.pow((1.0f - t), 2)) + (b * (2.0f *(1.0f - t)) * t) + (c * Math.pow(t, 2.0f));
    }

    // cubic bezier in polynomial form, a is the start point and d the end point
    protected static final double bezierPoint(double t, double a, double b, double c, double d)
    {
        // The four coefficients sum to d, so t=1 returns d, and t=0 returns a.
        return (d - c * 3.0 + b * 3.0 - a) * t * t * t + (c * 3.0 - b * 6.0 + 3.0 * a) * t * t + (b * 3.0 - 3.0 * a) * t + a;
    }

    /**
     * Euclidean distance between the two points, computed in double.
     */
    protected static final double getDistance(PointF a, PointF b)
    {
        return Math.sqrt(Math.pow(a.x - b.x, 2) + Math.pow(a.y - b.y, 2));
    }

    // MARK: - Native

    private static native void nativeAddPolygon(boolean isClip, float []x, float []y, float precision);

    /**
     * Runs the clip on the polygons added so far; the three ints come from the converter methods
     * above.
     */
    private static native void nativeClipPath(int clipType, int subjectFillType, int clipFillType);

    private static native void nativeRemoveHoleFromPath();

    private static native void nativeOffsetPath(float distance, int joinType, int endType, float limit, float precision);

    /**
     * Results are read by index: first the polygon count, then each polygon's point count, which
     * sizes the arrays that nativeGetResultPolygon fills.
     */
    private static native int nativeGetResultNumberOfPolygon();

    private static native void nativeGetResultPolygon(int index, float []x, float []y, float precision);

    private static native int nativeGetResultNumberOfPointsInPolygon(int index);

    private static native void nativeClear();

    // MARK: - Native Utility

    private void setPathToNative(boolean isClip, SVGSmartPath path)
    {
        // Sends one polygon per closed subpath as separate x and y arrays. The precision used is
        // this instance's, even when the path passed in is a different one. isClip is passed
        // through unchanged to tag the polygons.
        for (int i=0; i<path.getNumberOfSubPath(); i++)
            nativeAddPolygon(isClip, path.getPolygon(true, i), path.getPolygon(false, i), clipperFloatPrecision);
    }

    /**
     * Each result polygon becomes a MOVE_TO on its first point, LINE_TO on the rest, and a CLOSE.
     * Its line counts therefore equal its point counts, so the result can go straight back to
     * native code. A polygon reported with zero points makes x[0] throw
     * ArrayIndexOutOfBoundsException. The new path has no view box and the default precision.
     */
    private SVGSmartPath getResultFromNative()
    {
        SVGSmartPath path = new SVGSmartPath();

        int numberOfPolygon = nativeGetResultNumberOfPolygon();

        for (int i=0; i < numberOfPolygon; i++)
        {
            int numberOfPoints = nativeGetResultNumberOfPointsInPolygon(i);

            float []x = new float[numberOfPoints];
            float []y = new float[numberOfPoints];

            nativeGetResultPolygon(i, x, y, clipperFloatPrecision);

            path.addElement(SVGSmartPath.pathElementType.MOVE_TO, new PointF(x[0], y[0]));

            for (int j=1; j < numberOfPoints; j++)
            {
                path.addElement(SVGSmartPath.pathElementType.LINE_TO, new PointF(x[j], y[j]));
            }

            path.addElement(SVGSmartPath.pathElementType.CLOSE);
        }

        // Runs only after every polygon has been copied out, since the reads above index into the
        // native results.
        nativeClear();

        return path;
    }

    // MARK: - Public

    public SVGSmartPath createClippedPath(SVGSmartPath dilateFromPath)
    {
        // Uses Intersection and EvenOdd for both fill rules.
        return createClippedPath(dilateFromPath, PathClipType.Intersection, PathFillRule.EvenOdd, PathFillRule.EvenOdd);
    }

    /**
     * This path is added with isClip true and clipperPath with isClip false, then one clip runs
     * and its result is read back. The steps must run in this order with no other native call in
     * between, because the polygons live in static native state shared by all instances.
     */
    public SVGSmartPath createClippedPath(SVGSmartPath clipperPath, PathClipType clipType, PathFillRule clipFillType, PathFillRule subjectFillType)
    {
        setPathToNative(true, this);
        setPathToNative(false, clipperPath);

        nativeClipPath(pathClipTypeConverter(clipType), pathFillRuleConverter(clipFillType), pathFillRuleConverter(subjectFillType));

        return getResultFromNative();
    }

    /**
     * Sends only this path, runs the native hole removal and returns the result as a new path;
     * this instance is not changed.
     */
    public SVGSmartPath createHoleRemovedPath()
    {
        setPathToNative(true, this);

        nativeRemoveHoleFromPath();

        return getResultFromNative();
    }

    public SVGSmartPath createOffsetPath(float distance)
    {
        // Defaults to a Miter join, Square ends and a limit of 10.
        return createOffsetPath(distance, PathJoinType.Miter, PathEndType.Square, 10.0f);
    }

    /**
     * Every closed subpath of this path is sent with this instance's precision; the limit is
     * passed through unchanged.
     */
    public SVGSmartPath createOffsetPath(float distance, PathJoinType joinType, PathEndType endType, float limit)
    {
        setPathToNative(true, this);

        nativeOffsetPath(distance, pathJoinTypeConverter(joinType), pathEndTypeConverter(endType), limit, clipperFloatPrecision);

        return getResultFromNative();
    }

    /**
     * Only FloatPrecision exists. Any Number is accepted and narrowed with floatValue, so an
     * Integer 100 becomes 100.0f.
     */
    public void setOption(PathUtilOption option, Number value)
    {
        switch (option)
        {
            case FloatPrecision: clipperFloatPrecision = value.floatValue(); break;
        }
    }

    /**
     * Treats the whole point list as one closed polygon, ignoring element kinds and subpath
     * breaks. Step i rounds the corner at point i+1, with neighbours i and i+2 wrapping past the
     * end: for four points, i=2 rounds point 3 between points 2 and 0, and i=3 rounds point 0
     * between 3 and 1. Each corner becomes a LINE_TO (a MOVE_TO at i=0) plus a QUAD_TO whose
     * control is the corner itself. A non-positive radius or an empty list returns a copy instead.
     */
    public SVGSmartPath createRoundedPath(float radius)
    {
        // Half the radius is the value MathUtil.getPointOnLine receives for both sides of every
        // corner.
        float max = radius / 2.0f;

        if ((max > 0.0f) && (points.size() >= 1))
        {
            SVGSmartPath resultPath = new SVGSmartPath();

            for (int i=0; i<points.size(); i++)
            {
                int tPointStartIndex = (i + 1 == points.size()) ? 0 : i + 1;

                int tPointEndIndex = tPointStartIndex + 1;
                if (tPointEndIndex == points.size()) tPointEndIndex = 0;

                PointF tNormalPoint1 = points.get(i);
                // The corner object itself becomes the control point, so the result shares this
                // PointF with the source path.
                PointF tCenterPoint1 = points.get(tPointStartIndex);
                PointF tNormalPoint2 = points.get(tPointEndIndex);

                PointF tStartPoint = MathUtil.getPointOnLine(tCenterPoint1, tNormalPoint1, max);
                PointF tControlPoint = tCenterPoint1;
                PointF tEndPoint = MathUtil.getPointOnLine(tCenterPoint1, tNormalPoint2, max);

                if (i == 0) resultPath.addElement(pathElementType.MOVE_TO, tStartPoint);
                else resultPath.addElement(pathElementType.LINE_TO, tStartPoint);

                ArrayList<PointF> tPoints = new ArrayList<PointF>();

                tPoints.add(tControlPoint);
                tPoints.add(tEndPoint);

                resultPath.addElement(pathElementType.QUAD_TO, tPoints);
            }

            // A single CLOSE for the whole result, so it has exactly one subpath.
            resultPath.addElement(pathElementType.CLOSE);

            return resultPath;
        }

        return new SVGSmartPath(this);
    }

    /**
     * Same walk as createRoundedPath, but only steps whose index i is in arcPathList round their
     * corner; entry i selects the corner at point i+1. Other steps emit a straight LINE_TO to the
     * corner, preceded at i=0 by a MOVE_TO to point 0. For points A, B, C, D and the list [1], the
     * result runs A, B, a curve around C, D, then back to A.
     */
    public SVGSmartPath createRoundedPath(float radius, ArrayList<Integer> arcPathList)
    {
        float max = radius / 2.0f;

        if ((max > 0.0f) && (points.size() >= 1))
        {
            SVGSmartPath resultPath = new SVGSmartPath();

            for (int i=0; i<points.size(); i++)
            {
                boolean isCirclePoint = false;

                // Matched against i itself, not against the corner index i+1.
                for (int m=0; m<arcPathList.size(); m++)
                    if (i == arcPathList.get(m)) { isCirclePoint = true; break; }

                int tPointStartIndex = (i + 1 == points.size()) ? 0 : i + 1;

                int tPointEndIndex = tPointStartIndex + 1;
                if (tPointEndIndex == points.size()) tPointEndIndex = 0;

                PointF tNormalPoint1 = points.get(i);
                PointF tCenterPoint1 = points.get(tPointStartIndex);
                PointF tNormalPoint2 = points.get(tPointEndIndex);

                PointF tStartPoint = MathUtil.getPointOnLine(tCenterPoint1, tNormalPoint1, max);
                PointF tControlPoint = tCenterPoint1;
                PointF tEndPoint = MathUtil.getPointOnLine(tCenterPoint1, tNormalPoint2, max);

                if (isCirclePoint)
                {
                    if (i == 0) resultPath.addElement(pathElementType.MOVE_TO, tStartPoint);
                    else resultPath.addElement(pathElementType.LINE_TO, tStartPoint);

                    ArrayList<PointF> tPoints = new ArrayList<PointF>();

                    tPoints.add(tControlPoint);
                    tPoints.add(tEndPoint);

                    resultPath.addElement(pathElementType.QUAD_TO, tPoints);
                }
                else
                {
                    if (i == 0) resultPath.addElement(pathElementType.MOVE_TO, tNormalPoint1);

                    resultPath.addElement(pathElementType.LINE_TO, tControlPoint);
                }
            }

            resultPath.addElement(pathElementType.CLOSE);

            return resultPath;
        }

        return new SVGSmartPath(this);

    }

    /**
     * Rounds corners of the whole point list as one closed polygon, adjusting how far each curve
     * reaches by whether nearby indexes are also in curveNumbers. There is no early return. An
     * empty point list yields a path holding only a CLOSE. A non-positive radius still curves
     * listed steps, which use fixed values instead of the radius, while unlisted steps go
     * straight.
     */
    public SVGSmartPath createRoundedPathForCurve(float radius, ArrayList<Integer> curveNumbers)
    {
        float max = radius / 2.0f;

        SVGSmartPath resultPath = new SVGSmartPath();

        for (int i=0; i<points.size(); i++)
        {
            boolean isCurvePoint1 = arrayContainsInt(curveNumbers, i);

            // Previous index, wrapping to the last point when i is 0.
            int tPointPrePointLoc = (i - 1 >= 0) ? i - 1 : points.size() - 1;
            int tPointStartIndex = (i + 1 == points.size()) ? 0 : i + 1;

            int tPointEndIndex = tPointStartIndex + 1;
            if (tPointEndIndex == points.size()) tPointEndIndex = 0;

            PointF tNormalPoint1 = points.get(i);
            PointF tCenterPoint1 = points.get(tPointStartIndex);
            PointF tNormalPoint2 = points.get(tPointEndIndex);

            if (isCurvePoint1)
            {
                boolean isCurvePoint0 = arrayContainsInt(curveNumbers, tPointPrePointLoc);

                // The start-side value is 0.48 when index i-1 is also listed, otherwise 0.98.
                float max1 = isCurvePoint0==true ? 0.48f : 0.98f;

                boolean isCurvePoint2 = arrayContainsInt(curveNumbers, tPointStartIndex);
                boolean isCurvePoint3 = arrayContainsInt(curveNumbers, tPointEndIndex);

                // The end-side value is 0.98 when neither i+1 nor i+2 is listed, 0.48 when i+1 is
                // listed, and stays 0 when only i+2 is listed. For four points and the list [2,
                // 3]: at i=2, index 3 is listed, so 0.48; at i=3, the indexes wrap to 0 and 1,
                // neither is listed, so 0.98.
                float max2 = 0.0f;
                if (!isCurvePoint2 && !isCurvePoint3) max2 = 0.98f;
                else if (isCurvePoint2) max2 = 0.48f;

                PointF tStartPoint = MathUtil.getPointOnLine(tCenterPoint1, tNormalPoint1, max1);
                PointF tControlPoint = tCenterPoint1;
                PointF tEndPoint = MathUtil.getPointOnLine(tCenterPoint1, tNormalPoint2, max2);

                if (i == 0) resultPath.addElement(pathElementType.MOVE_TO, tStartPoint);
                else resultPath.addElement(pathElementType.LINE_TO, tStartPoint);

                ArrayList<PointF> tPoints = new ArrayList<PointF>();

                tPoints.add(tControlPoint);
                tPoints.add(tEndPoint);

                resultPath.addElement(pathElementType.QUAD_TO, tPoints);
            }
            else
            {
                boolean isCurvePoint2 = arrayContainsInt(curveNumbers, tPointStartIndex);
                boolean isCurvePoint0 = arrayContainsInt(curveNumbers, tPointPrePointLoc);

                // An unlisted step rounds its corner with the plain radius only when neither
                // neighbouring index, i-1 nor i+1, is listed; otherwise it draws a straight
                // LINE_TO to the corner.
                if ((max > 0) && (points.size() >= 1) && (!isCurvePoint2 && !isCurvePoint0))
                {
                    PointF tStartPoint = MathUtil.getPointOnLine(tCenterPoint1, tNormalPoint1, max);
                    PointF tControlPoint = tCenterPoint1;
                    PointF tEndPoint = MathUtil.getPointOnLine(tCenterPoint1, tNormalPoint2, max);

                    if (i == 0) resultPath.addElement(pathElementType.MOVE_TO, tStartPoint);
                    else resultPath.addElement(pathElementType.LINE_TO, tStartPoint);

                    ArrayList<PointF> tPoints = new ArrayList<PointF>();

                    tPoints.add(tControlPoint);
                    tPoints.add(tEndPoint);

                    resultPath.addElement(pathElementType.QUAD_TO, tPoints);
                }
                else 
                {
                    if (i == 0) resultPath.addElement(pathElementType.MOVE_TO, tNormalPoint1);

                    resultPath.addElement(pathElementType.LINE_TO, tCenterPoint1);
                }
            }
        }

        resultPath.addElement(pathElementType.CLOSE);
        return resultPath;
    }

    /**
     * Rounds every corner with a cubic curve, using MathUtil.getPointOnLineWithDistance with the
     * radius on both sides. The radius is first clamped to half the smaller side of the bounding
     * box: for bounds of 100 by 40 the ceiling is 20, so a request of 30 becomes 20. Corners
     * follow the same i, i+1, i+2 wrapping walk as createRoundedPath. A non-positive radius or an
     * empty list returns a copy.
     */
    public SVGSmartPath createRoundedPathWithRadius(float radius)
    {
        RectF bounds = getBoundsF();

        float maximumRadius = (bounds.width() > bounds.height() ? bounds.height() : bounds.width()) / 2.0f;

        if (radius > maximumRadius) radius = maximumRadius;

        if (radius > 0.0f && points.size() >= 1)
        {
            SVGSmartPath resultPath = new SVGSmartPath();

            for (int i=0; i<points.size(); i++)
            {
                int tNextPoint1Index = (i + 1 == points.size()) ? 0 : i + 1;
                int tNextPoint2Index = tNextPoint1Index + 1;
                if (tNextPoint2Index == points.size()) tNextPoint2Index = 0;

                PointF tNormalPoint1 = points.get(i);
                PointF tCenterPoint1 = points.get(tNextPoint1Index);
                PointF tNormalPoint2 = points.get(tNextPoint2Index);

                PointF tStartPoint = MathUtil.getPointOnLineWithDistance(tCenterPoint1, tNormalPoint1, radius);
                PointF tEndPoint = MathUtil.getPointOnLineWithDistance(tCenterPoint1, tNormalPoint2, radius);

                if (i == 0) resultPath.addElement(pathElementType.MOVE_TO, tStartPoint);
                else resultPath.addElement(pathElementType.LINE_TO, tStartPoint);

                ArrayList<PointF> tPoints = new ArrayList<PointF>();

                // Entries 1 to 3 of the returned list become the CUBIC_TO's two control points and
                // its end point; entry 0 is not used, since the curve starts from the LINE_TO's
                // point.
                ArrayList<PointF> curvePoints = MathUtil.makeCubicRoundPoints(tStartPoint, tEndPoint);

                tPoints.add(curvePoints.get(1));
                tPoints.add(curvePoints.get(2));
                tPoints.add(curvePoints.get(3));

                resultPath.addElement(pathElementType.CUBIC_TO, tPoints);
            }

            resultPath.addElement(pathElementType.CLOSE);

            return resultPath;
        }

        return new SVGSmartPath(this);
    }

    /**
     * Like the one-argument version, with the same radius clamp, but only steps whose index
     * appears in indexes get the cubic curve. Any other step emits a MOVE_TO (at i=0) or LINE_TO
     * to point i, then a LINE_TO to the corner at i+1. So two unlisted steps in a row both emit
     * their shared point, giving a zero-length LINE_TO.
     */
    public SVGSmartPath createRoundedPathWithRadius(float radius, int []indexes)
    {
        RectF bounds = getBoundsF();

        float maximumRadius = (bounds.width() > bounds.height() ? bounds.height() : bounds.width()) / 2.0f;

        if (radius > maximumRadius) radius = maximumRadius;

        if (radius > 0 && points.size() >= 1)
        {
            SVGSmartPath resultPath = new SVGSmartPath();

            for (int i=0; i<points.size(); i++)
            {
                boolean isContain = false;

                for (int j=0; j<indexes.length; j++)
                {
                    if (i == indexes[j]) { isContain = true; break; }
                }

                int tNextPoint1Index = (i + 1 == points.size()) ? 0 : i + 1;
                int tNextPoint2Index = tNextPoint1Index + 1;
                if (tNextPoint2Index == points.size()) tNextPoint2Index = 0;

                PointF tNormalPoint1 = points.get(i);
                PointF tCenterPoint1 = points.get(tNextPoint1Index);
                PointF tNormalPoint2 = points.get(tNextPoint2Index);

                PointF tStartPoint = MathUtil.getPointOnLineWithDistance(tCenterPoint1, tNormalPoint1, radius);
                PointF tEndPoint = MathUtil.getPointOnLineWithDistance(tCenterPoint1, tNormalPoint2, radius);

                if (isContain)
                {
                    if (i == 0) resultPath.addElement(pathElementType.MOVE_TO, tStartPoint);
                    else resultPath.addElement(pathElementType.LINE_TO, tStartPoint);

                    ArrayList<PointF> tPoints = new ArrayList<PointF>();

                    ArrayList<PointF> curvePoints = MathUtil.makeCubicRoundPoints(tStartPoint, tEndPoint);

                    tPoints.add(curvePoints.get(1));
                    tPoints.add(curvePoints.get(2));
                    tPoints.add(curvePoints.get(3));

                    resultPath.addElement(pathElementType.CUBIC_TO, tPoints);
                }
                else
                {
                    if (i == 0) resultPath.addElement(pathElementType.MOVE_TO, tNormalPoint1);
                    else resultPath.addElement(pathElementType.LINE_TO, tNormalPoint1);
                    resultPath.addElement(pathElementType.LINE_TO, tCenterPoint1);
                }
            }

            resultPath.addElement(pathElementType.CLOSE);

            return resultPath;
        }

        return new SVGSmartPath(this);
    }

    /**
     * Same as the copy constructor: new lists and view box, with the PointF objects shared.
     */
    public SVGSmartPath copy()
    {
        return new SVGSmartPath(this);
    }

    /**
     * Replays the element list into a new android.graphics.Path, advancing a point cursor by each
     * element's point count. The two lists must agree, or points.get runs past the end and throws
     * IndexOutOfBoundsException. An empty type or point list gives an empty Path.
     */
    public Path createAndroidPath()
    {
        Path resultPath = new Path();

        if (typeList.size() <= 0 || points.size() <= 0)
        {
            return resultPath;
        }

        int pointIndex = 0;

        for (pathElementType displayItem : typeList)
        {
            switch (displayItem)
            {
                case NONE:
                    break;
                case MOVE_TO:
                    resultPath.moveTo(points.get(pointIndex).x, points.get(pointIndex).y);
                    pointIndex++;
                    break;
                case RMOVE_TO:
                    // The relative kinds map to Android's r-prefixed methods, whose coordinates
                    // are offsets from the current point.
                    resultPath.rMoveTo(points.get(pointIndex).x, points.get(pointIndex).y);
                    pointIndex++;
                    break;
                case LINE_TO:
                    resultPath.lineTo(points.get(pointIndex).x, points.get(pointIndex).y);
                    pointIndex++;
                    break;
                case RLINE_TO:
                    resultPath.rLineTo(points.get(pointIndex).x, points.get(pointIndex).y);
                    pointIndex++;
                    break;
                case QUAD_TO:
                {
                    PointF controllPoit = points.get(pointIndex);
                    PointF endPoint = points.get(pointIndex + 1);

                    resultPath.quadTo(controllPoit.x, controllPoit.y, endPoint.x, endPoint.y);

                    pointIndex += 2;
                }
                break;
                case RQUAD_TO:
                {
                    PointF controllPoit = points.get(pointIndex);
                    PointF endPoint = points.get(pointIndex + 1);

                    resultPath.rQuadTo(controllPoit.x, controllPoit.y, endPoint.x, endPoint.y);

                    pointIndex += 2;
                }
                break;
                case CUBIC_TO:
                {
                    PointF controllPoit1 = points.get(pointIndex);
                    PointF controllPoit2 = points.get(pointIndex + 1);

                    PointF endPoint = points.get(pointIndex + 2);

                    resultPath.cubicTo(controllPoit1.x, controllPoit1.y, controllPoit2.x, controllPoit2.y, endPoint.x, endPoint.y);

                    pointIndex += 3;
                }
                break;
                case RCUBIC_TO:
                {
                    PointF controllPoit1 = points.get(pointIndex);
                    PointF controllPoit2 = points.get(pointIndex + 1);

                    PointF endPoint = points.get(pointIndex + 2);

                    resultPath.rCubicTo(controllPoit1.x, controllPoit1.y, controllPoit2.x, controllPoit2.y, endPoint.x, endPoint.y);

                    pointIndex += 3;
                }
                break;
                case CIRCLE_TO:
                {
                    PointF centerPoint = points.get(pointIndex);
                    PointF point = points.get(pointIndex + 1);

                    // the x of the second point holds the radius
                    resultPath.addCircle(centerPoint.x, centerPoint.y, point.x, Path.Direction.CW);

                    pointIndex += 2;
                }
                break;
                // CIRCLE_R consumes no point here and so leaves the cursor where it is.
                case CIRCLE_R:
                    break;
                case CLOSE:
                {
                    resultPath.close();
                }
                break;
                default:
                    break;
            }
        }

        return resultPath;
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter this path; the same
     * holds for getPoints and getNumberOfLine.
     */
    public ArrayList<pathElementType> getTypeList()
    {
        return typeList;
    }

    public ArrayList<PointF> getPoints()
    {
        return points;
    }

    public int getNumberOfSubPath()
    {
        return numberOfSubPath;
    }

    public ArrayList<Integer> getNumberOfLine()
    {
        return numberOfLine;
    }

    /**
     * Copies the counts of the closed subpaths into an int array of length numberOfSubPath.
     */
    public int[] getNumberOfLineArray()
    {
        int []numberOfLineArray = new int[numberOfSubPath];

        for (int i=0; i<numberOfSubPath; i++)
        {
            numberOfLineArray[i] = numberOfLine.get(i);
        }

        return numberOfLineArray;
    }

    /**
     * One row per point, holding x then y, in the order of points rather than of elements.
     */
    public float[][] getPointsArray()
    {
        float [][]pointsArray = new float[points.size()][2];

        for (int i=0; i<pointsArray.length; i++)
        {
            pointsArray[i][0] = points.get(i).x;
            pointsArray[i][1] = points.get(i).y;
        }

        return pointsArray;
    }

    /**
     * Only CLOSE is acted on; for any other kind this overload does nothing. Closing stores the
     * open subpath's element count, resets it and adds one to the subpath count: MOVE_TO, LINE_TO,
     * LINE_TO, CLOSE appends 3 to numberOfLine.
     */
    public void addElement(pathElementType type)
    {
        if (type == pathElementType.CLOSE)
        {
            typeList.add(type);
            numberOfLine.add(tempNumberOfLineCounter);
            tempNumberOfLineCounter = 0;
            numberOfSubPath++;

            beginPoint = null;
        }
    }

    /**
     * A CLOSE kind is routed to the point-less overload and its point is dropped. The PointF is
     * stored as given, so later changes to that object show up in this path.
     */
    public void addElement(pathElementType type, PointF p)
    {
        if (type == pathElementType.CLOSE)
        {
            addElement(type);
        }
        else
        {
            typeList.add(type);

            if (type == pathElementType.MOVE_TO)
                beginPoint = p;

            tempNumberOfLineCounter++;

            points.add(p);
        }
    }

    /**
     * Adds one element with all the given points, yet counts it as a single element: a QUAD_TO
     * with two points adds 1 to the subpath count but 2 to points. A MOVE_TO with an empty list
     * leaves beginPoint unchanged.
     */
    public void addElement(pathElementType type, ArrayList<PointF> points)
    {
        if (type == pathElementType.CLOSE)
        {
            addElement(type);
        }
        else
        {
            typeList.add(type);

            if (type == pathElementType.MOVE_TO && points.size() > 0)
                beginPoint = points.get(0);

            tempNumberOfLineCounter++;

            for (PointF point: points)
                this.points.add(point);
        }
    }

    /**
     * Stores a copy, so later changes to the caller's RectF do not move this box.
     */
    public void setViewBox(RectF viewBox)
    {
        this.viewBox = new RectF(viewBox);
    }

    public boolean hasViewBox()
    {
        return (viewBox != null) ? true : false;
    }

    public RectF getTargetRectF()
    {
        return getTargetRectF(SVGSmartPathCalculation.BOUNDS);
    }

    /**
     * Returns a fresh copy of the view box only for VIEW_BOX when a box is set. Every other case,
     * including VIEW_BOX with no box, falls back to the bounds of all points.
     */
    public RectF getTargetRectF(SVGSmartPathCalculation calculationType)
    {
        if (viewBox != null && calculationType == SVGSmartPathCalculation.VIEW_BOX)
        {
            return new RectF(viewBox);
        }
        else
        {
            return getBoundsF();
        }
    }

    /**
     * Replaces curves with sampled LINE_TO elements in place and rebuilds the subpath counts, so
     * afterwards each element that carries points carries exactly one. Relative kinds are dropped
     * without consuming their points, so they must first be converted with removeRelativePoint.
     * Returns this; an empty path returns at once with its counts untouched.
     */
    public SVGSmartPath flatten(Boolean isCloseEnd)
    {
        if (typeList.size() <= 0 || points.size() <= 0) return this;

        int pointIndex = 0;

        // The counts are rebuilt from scratch because sampling changes how many elements each
        // subpath has.
        numberOfSubPath = 0;
        tempNumberOfLineCounter = 0;
        numberOfLine = new ArrayList<Integer>();

        ArrayList<pathElementType> newTypeList = new ArrayList<SVGSmartPath.pathElementType>();
        ArrayList<PointF> newPoints = new ArrayList<PointF>();

        for (pathElementType displayItem : typeList)
        {
            switch (displayItem)
            {
                case NONE:
                    break;
                case MOVE_TO:
                case LINE_TO:
                {
                    tempNumberOfLineCounter++;

                    newTypeList.add(displayItem);
                    newPoints.add(points.get(pointIndex));

                    pointIndex++;

                }
                break;
                case RMOVE_TO:
                case RLINE_TO:
                    break;
                case QUAD_TO:
                {
                    double length = 0;

                    // Length of the control polygon: from the start, which is the point before
                    // this element, to the control, then to the end. Because a preceding point is
                    // needed, a QUAD_TO cannot be the first element.
                    for(int i = pointIndex - 1; i < pointIndex + 1; i++)
                    {
                        length += getDistance(points.get(i), points.get(i + 1));
                    }

                    double numberOfPoint = length * flattenPrecision;

                    // The loop runs while i is below a double, so the sample count rounds up. For
                    // a length of 10, 10 × 0.55 is about 5.5, giving i = 0 to 5: six samples at t
                    // = 0, 0.18, …, 0.91. The t = 0 sample repeats the start point, and t = 1 is
                    // never reached.
                    for (int i=0; i < numberOfPoint; i++)
                    {
                        tempNumberOfLineCounter++;

                        double t = (double)i / numberOfPoint;

                        double x = qudraticPoint(t, points.get(pointIndex - 1).x, points.get(pointIndex).x, points.get(pointIndex + 1).x);
                        double y = qudraticPoint(t, points.get(pointIndex - 1).y, points.get(pointIndex).y, points.get(pointIndex + 1).y);

                        newTypeList.add(pathElementType.LINE_TO);
                        newPoints.add(new PointF((float)x, (float)y));
                    }

                    // Adds the exact end point, which the samples stop short of.
                    if (isCloseEnd == true)
                    {
                        tempNumberOfLineCounter++;

                        double x = points.get(pointIndex + 1).x;
                        double y = points.get(pointIndex + 1).y;

                        newTypeList.add(pathElementType.LINE_TO);
                        newPoints.add(new PointF((float)x, (float)y));
                    }

                    pointIndex += 2;
                }
                break;
                case RQUAD_TO:
                    break;
                case CUBIC_TO:
                {
                    double length = 0;

                    // For a cubic the control polygon has three segments: start, both controls,
                    // and end.
                    for(int i = pointIndex - 1; i < pointIndex + 2; i++)
                    {
                        length += getDistance(points.get(i), points.get(i + 1));
                    }

                    double numberOfPoint = length * flattenPrecision;

                    for (int i=0; i < numberOfPoint; i++)
                    {
                        tempNumberOfLineCounter++;

                        double t = (double)i / numberOfPoint;

                        double x = bezierPoint(t, points.get(pointIndex - 1).x, points.get(pointIndex).x, points.get(pointIndex + 1).x, points.get(pointIndex + 2).x);
                        double y = bezierPoint(t, points.get(pointIndex - 1).y, points.get(pointIndex).y, points.get(pointIndex + 1).y, points.get(pointIndex + 2).y);

                        newTypeList.add(pathElementType.LINE_TO);
                        newPoints.add(new PointF((float)x, (float)y));
                    }

                    if (isCloseEnd == true)
                    {
                        tempNumberOfLineCounter++;

                        double x = points.get(pointIndex + 2).x;
                        double y = points.get(pointIndex + 2).y;

                        newTypeList.add(pathElementType.LINE_TO);
                        newPoints.add(new PointF((float)x, (float)y));
                    }

                    pointIndex += 3;
                }
                break;
                case RCUBIC_TO:
                    break;
                case CIRCLE_TO:
                case CIRCLE_R:
                {
                    // Circle kinds pass through unchanged with one point each.
                    tempNumberOfLineCounter++;
                    newTypeList.add(displayItem);
                    newPoints.add(points.get(pointIndex));
                    pointIndex++;
                }
                break;
                case CLOSE:
                {
                    // Stores the number of elements written to the new list for this subpath.
                    numberOfLine.add(tempNumberOfLineCounter);
                    tempNumberOfLineCounter = 0;
                    numberOfSubPath++;

                    newTypeList.add(displayItem);
                }
                break;
                default:
                    break;
            }

        }

        // The old lists are replaced only after the walk, because the loop reads points through
        // the original cursor.
        typeList = newTypeList;
        points = newPoints;

        return this;
    }

    /**
     * Returns one axis of a closed subpath: x when getBToXArray is true, y otherwise. The start is
     * the sum of the earlier subpaths' counts: with counts [4, 3], polygon 1 starts at point 4 and
     * returns points 4 to 6. An index at or past numberOfSubPath throws IndexOutOfBoundsException.
     */
    public float[] getPolygon(boolean getBToXArray, int polygonIndex)
    {
        int startPoint = 0;

        for (int i=0; i < polygonIndex; i++) startPoint += getNumberOfLine().get(i);

        int numberOfPoints = getNumberOfLine().get(polygonIndex);

        float []floatArray = new float[numberOfPoints];

        for (int i=startPoint; i < startPoint + numberOfPoints; i++)
        {
            if (getBToXArray == true) floatArray[i - startPoint] = points.get(i).x;
            else floatArray[i - startPoint] = points.get(i).y;
        }

        return floatArray;
    }

    /**
     * Integer bounds of all stored points, control points included, so a curve's box can be larger
     * than the drawn shape. Each side is cast to int, truncating toward zero: a left of -1.7
     * becomes -1 and a right of 9.9 becomes 9. No points gives an empty Rect at the origin.
     */
    public Rect getBounds()
    {
        if (points.size() <= 0) return new Rect(0, 0, 0, 0);

        RectF boundingBox = new RectF();

        boundingBox.left = points.get(0).x;
        boundingBox.right = points.get(0).x;
        boundingBox.top = points.get(0).y;
        boundingBox.bottom = points.get(0).y;

        for (int i=1; i<points.size(); i++)
        {
            PointF tPoint = points.get(i);

            if (tPoint.x < boundingBox.left) boundingBox.left = tPoint.x;
            if (tPoint.x > boundingBox.right) boundingBox.right = tPoint.x;

            if (tPoint.y < boundingBox.top) boundingBox.top = tPoint.y;
            if (tPoint.y > boundingBox.bottom) boundingBox.bottom = tPoint.y;
        }

        return new Rect((int)boundingBox.left, (int)boundingBox.top, (int)boundingBox.right, (int)boundingBox.bottom);
    }

    /**
     * Same scan as getBounds but kept in float. Every stored point counts, control points
     * included.
     */
    public RectF getBoundsF()
    {
        if (points.size() <= 0) return new RectF(0.0f, 0.0f, 0.0f, 0.0f);

        RectF boundingBox = new RectF();

        boundingBox.left = points.get(0).x;
        boundingBox.right = points.get(0).x;
        boundingBox.top = points.get(0).y;
        boundingBox.bottom = points.get(0).y;

        for (int i=1; i<points.size(); i++)
        {
            PointF tPoint = points.get(i);

            if (tPoint.x < boundingBox.left) boundingBox.left = tPoint.x;
            if (tPoint.x > boundingBox.right) boundingBox.right = tPoint.x;

            if (tPoint.y < boundingBox.top) boundingBox.top = tPoint.y;
            if (tPoint.y > boundingBox.bottom) boundingBox.bottom = tPoint.y;
        }

        return boundingBox;
    }

    /**
     * Reports whether the point list, read as one closed ring, is an axis-aligned rectangle. Every
     * edge, including the closing edge from the last point back to the first, must be vertical or
     * horizontal, and the direction must change exactly three times. For (0,0), (10,0), (10,10),
     * (0,10) the edges run horizontal, vertical, horizontal, vertical, giving three changes. A
     * non-null rect receives the bounds, or zeros when the test fails.
     */
    public boolean isRect(RectF rect)
    {
        if (points.size() <= 0) return false;

        // 0: vertical edge (same x), 1: horizontal edge (same y)
        int preDirection = 0;
        int currDirection;

        boolean isAvailable = true;

        PointF prePoint = points.get(0);

        // number of direction changes between consecutive edges
        int directionChangeCount = 0;

        // Runs to points.size() inclusive so the last pass compares the final point with the
        // first. Repeated or collinear points keep the current direction and add no change; a
        // zero-length edge counts as vertical.
        for (int i=1; i < points.size() + 1; i++)
        {
            PointF currPoint = (i == points.size()) ? points.get(0) : points.get(i);

            if (currPoint.x == prePoint.x)
            {
                currDirection = 0;
            }
            else if (currPoint.y == prePoint.y)
            {
                currDirection = 1;
            }
            else
            {
                isAvailable = false;
                break;
            }

            if (i == 1) preDirection = currDirection;
            else if (preDirection != currDirection)
            {
                directionChangeCount++;
                preDirection = currDirection;
            }

            prePoint = currPoint;
        }

        isAvailable = (directionChangeCount == 3) && isAvailable;

        if (rect != null)
        {
            if(isAvailable)
            {
                RectF bounds = getBoundsF();

                rect.left = bounds.left;
                rect.top = bounds.top;
                rect.right = bounds.right;
                rect.bottom = bounds.bottom;
            }
            else
            {
                rect.left = rect.top = rect.right = rect.bottom = 0.0f;
            }
        }
        return isAvailable;
    }

    /**
     * Runs a native offset with a negative distance of one tenth of the bounding-box diagonal and
     * takes the centre of the result's bounds: for bounds of 60 by 80 the diagonal is 100, so the
     * distance is -10. If that result has no width or height, or its centre is NaN or infinite,
     * the centre of the plain bounds is used instead.
     */
    public PointF getCenter()
    {
        if (points.size() <= 0) return new PointF(0.0f, 0.0f);

        RectF bounds = getBoundsF();

        float cx = bounds.width();
        float cy = bounds.height();

        float distance = (float)Math.sqrt(cx*cx + cy*cy) / 10.0f;

        // Round joins, Square ends and a limit of 2; the offset returns a new path, so this one is
        // not changed.
        SVGSmartPath path = createOffsetPath(-distance, SVGSmartPath.PathJoinType.Round, SVGSmartPath.PathEndType.Square, 2);

        RectF offsetBounds = path.getBoundsF();

        PointF center = new PointF(offsetBounds.centerX(), offsetBounds.centerY());

        boolean notBounds = (offsetBounds.width() <= 0.0f || offsetBounds.height() <= 0.0f
                || Float.isNaN(center.x) || Float.isNaN(center.y) || Float.isInfinite(center.x) || Float.isInfinite(center.y));

        return (notBounds) ? new PointF(bounds.centerX(), bounds.centerY()) : center;
    }

    /**
     * Per-axis ratio of rect's size to srcRect's size: 200 by 50 over 100 by 100 gives (2, 0.5). A
     * zero source side yields infinity or NaN by float division.
     */
    public PointF getFillInRectRatio(RectF rect, RectF srcRect)
    {
        float widthRatio = rect.width() / srcRect.width();
        float heightRatio = rect.height() / srcRect.height();

        return new PointF(widthRatio, heightRatio);
    }

    /**
     * Shifts the points into new PointF objects, so points shared with copies are not changed, and
     * shifts the view box too. A point is left unshifted when typeList holds CIRCLE_R at the same
     * index as that point. An empty path is returned unchanged.
     */
    public SVGSmartPath move(float x, float y)
    {
        if (typeList.size() > 0 && points.size() > 0)
        {
            ArrayList<PointF> tempPoints = new ArrayList<PointF>();

            for (int i=0; i<points.size(); i++)
            {
                if (typeList.size() > i && typeList.get(i) == pathElementType.CIRCLE_R)
                {
                    tempPoints.add(points.get(i));
                }
                else
                {
                    PointF tPoint = points.get(i);
                    PointF tempPoint = new PointF();

                    tempPoint.x = tPoint.x +x;
                    tempPoint.y = tPoint.y + y;

                    tempPoints.add(tempPoint);
                }
            }

            points = tempPoints;

            if (viewBox != null)
            {
                viewBox.left= viewBox.left + x;
                viewBox.top = viewBox.top + y;
                viewBox.right = viewBox.right + x;
                viewBox.bottom = viewBox.bottom + y;
            }
        }

        return this;
    }

    public SVGSmartPath fillInRect(RectF targetRect)
    {
        return fillInRect(targetRect, SVGSmartPathCalculation.BOUNDS);
    }

    /**
     * Stretches the path to fill targetRect exactly, without keeping its aspect ratio. move first
     * centres the chosen box on the target's centre, then scale resizes it about that centre. For
     * bounds (0,0,10,20) into (100,100,140,140): moving by (115,110) gives (115,110,125,130), and
     * scaling by 4 and 2 about (120,120) gives the target.
     */
    public SVGSmartPath fillInRect(RectF targetRect, SVGSmartPathCalculation calculationType)
    {
        if (typeList.size() > 0 && points.size() > 0)
        {
            RectF boundingBox = getTargetRectF(calculationType);

            move(-boundingBox.centerX() + targetRect.centerX(), -boundingBox.centerY() + targetRect.centerY());

            // Must come after move: scale measures the box again and scales about its centre,
            // which move has just placed on the target's centre.
            scale(targetRect.width(), targetRect.height(), calculationType);
        }
        return this;
    }

    public SVGSmartPath fitInRect(RectF targetRect)
    {
        return fitInRect(targetRect, SVGSmartPathCalculation.BOUNDS);
    }

    /**
     * Fits the path inside targetRect, keeping its aspect ratio and centring it. The smaller of
     * the two axis ratios sets the new size, the move places the box's centre on the target's
     * centre, and scale then resizes about that centre. For bounds (0,0,10,20) into (0,0,40,40):
     * the ratios are 4 and 2, so the size is 20 by 40; moving by (15,10) gives (15,10,25,30), and
     * scaling about (20,20) gives (10,0,30,40).
     */
    public SVGSmartPath fitInRect(RectF targetRect, SVGSmartPathCalculation calculationType)
    {
        if (typeList.size() > 0 && points.size() > 0)
        {
            RectF boundingBox = getTargetRectF(calculationType);

            float targetWidth = targetRect.right - targetRect.left;
            float boundingWidth = boundingBox.right - boundingBox.left;

            // A box with zero width or height gives an infinite or NaN ratio here.
            float widthRatio = targetWidth / boundingWidth;

            float targetHeight = targetRect.bottom - targetRect.top;
            float boundingHeight = boundingBox.bottom - boundingBox.top;

            float heightRatio = targetHeight / boundingHeight;

            float widthResize;
            float heightResize;

            if (widthRatio > heightRatio)
            {
                widthResize = boundingWidth * heightRatio;
                heightResize = targetHeight;
            }
            else
            {
                heightResize = boundingHeight * widthRatio;
                widthResize = targetWidth;
            }

            float widthOffset = (targetWidth - widthResize) / 2.0f;
            float heightOffset = (targetHeight - heightResize) / 2.0f;

            move(-boundingBox.left + targetRect.left + widthOffset + (widthResize - boundingWidth) / 2.0f, -boundingBox.top + targetRect.top + heightOffset + (heightResize - boundingHeight) / 2.0f);

            scale(widthResize, heightResize, calculationType);
        }
        return this;
    }

    /**
     * Rewrites every relative element in place as its absolute form, tracking the last absolute
     * end point in prePoint, which starts at (0,0). MOVE_TO (10,10) followed by RLINE_TO (5,-2)
     * becomes LINE_TO (15,8). Each element stays a single element, so numberOfLine stays valid.
     */
    public SVGSmartPath removeRelativePoint()
    {
        if (typeList.size() <= 0 || points.size() <= 0) return this;

        int typeIndex = 0;
        int pointIndex = 0;

        ArrayList<pathElementType> newTypeList = new ArrayList<SVGSmartPath.pathElementType>();
        ArrayList<PointF> newPoints = new ArrayList<PointF>();

        PointF prePoint = new PointF();
        PointF ctrlPoint = new PointF();

        for (typeIndex=0; typeIndex<typeList.size(); typeIndex++)
        {
            pathElementType displayItem = typeList.get(typeIndex);

            switch (displayItem)
            {
                case NONE:
                    break;
                case MOVE_TO:
                case LINE_TO:
                {
                    newTypeList.add(displayItem);
                    newPoints.add(points.get(pointIndex));
                    prePoint = points.get(pointIndex);
                    pointIndex++;
                }
                break;
                case RMOVE_TO:
                case RLINE_TO:
                {
                    if (displayItem == pathElementType.RMOVE_TO)
                        newTypeList.add(pathElementType.MOVE_TO);
                    else
                        newTypeList.add(pathElementType.LINE_TO);

                    PointF currPoint = new PointF(prePoint.x + points.get(pointIndex).x, prePoint.y + points.get(pointIndex).y);

                    newPoints.add(currPoint);

                    pointIndex++;

                    prePoint = currPoint;
                }
                break;
                case QUAD_TO:
                {
                    newTypeList.add(displayItem);
                    newPoints.add(points.get(pointIndex));
                    newPoints.add(points.get(pointIndex+1));

                    prePoint = points.get(pointIndex+1);
                    pointIndex += 2;
                }
                break;
                case RQUAD_TO:
                {
                    newTypeList.add(pathElementType.QUAD_TO);
                    // Each relative point is added to the start point, so the end is offset from
                    // the start. From (10,10), a control of (5,0) and an end of (5,5) become
                    // (15,10) and (15,15).
                    PointF startPoint = prePoint;
                    for (int i=0; i < 2; i++)
                    {
                        PointF currPoint = new PointF(startPoint.x + points.get(pointIndex+i).x, startPoint.y + points.get(pointIndex+i).y);
                        newPoints.add(currPoint);
                        prePoint = currPoint;
                    }
                    pointIndex += 2;
                }
                break;
                case CUBIC_TO:
                {
                    newTypeList.add(displayItem);
                    newPoints.add(points.get(pointIndex));
                    newPoints.add(points.get(pointIndex+1));
                    newPoints.add(points.get(pointIndex+2));

                    prePoint = points.get(pointIndex+2);
                    pointIndex += 3;
                }
                break;
                case RCUBIC_TO:
                {
                    newTypeList.add(pathElementType.CUBIC_TO);
                    // Same for cubics: both controls and the end build on the start point.
                    PointF startPoint = prePoint;
                    for (int i=0; i < 3; i++)
                    {
                        PointF currPoint = new PointF(startPoint.x + points.get(pointIndex+i).x, startPoint.y + points.get(pointIndex+i).y);
                        newPoints.add(currPoint);
                        prePoint = currPoint;
                    }
                    pointIndex += 3;
                }
                break;
                case CIRCLE_TO:
                case CIRCLE_R:
                {
                    newTypeList.add(displayItem);
                    newPoints.add(points.get(pointIndex));
                    // A circle element's point becomes the reference for the next relative
                    // element.
                    prePoint = points.get(pointIndex);
                    pointIndex++;
                }
                break;
                case CLOSE:
                {
                    // prePoint is not reset here, so a relative element after a CLOSE builds on
                    // the last end point, not on the subpath's start.
                    newTypeList.add(displayItem);
                }
                break;
                default:
                    break;
            }
        }

        typeList = newTypeList;
        points = newPoints;

        return this;
    }

    /**
     * Rotates every point about the centre from getCenter, which runs a native offset first. Each
     * point is turned into a distance and an angle from the centre, the angle is increased by
     * degree converted to radians, and the point is rebuilt with MathUtil.getPointFrom. CIRCLE_R
     * entries are rotated like any other point, and the view box is left unchanged.
     */
    public SVGSmartPath rotate(float degree)
    {
        if (typeList.size() > 0 && points.size() > 0)
        {
            PointF centerPoint = getCenter();

            ArrayList<PointF> tempPoints = new ArrayList<PointF>();

            for (int i=0; i<points.size(); i++)
            {
                PointF tempPoint = points.get(i);

                float distance = (float) MathUtil.getDistanceBetween(centerPoint, tempPoint);
                double rad = (float) MathUtil.getDegreeBetween(centerPoint, tempPoint);

                rad += Math.toRadians(degree);

                tempPoint = MathUtil.getPointFrom(centerPoint, distance, rad);
                tempPoints.add(tempPoint);
            }

            points = tempPoints;

        }

        return this;
    }

    /**
     * Same as fillInRect with point bounds: a stretch to dstRect, not a scale by factors.
     */
    public SVGSmartPath scale(RectF dstRect)
    {
        return scale(dstRect, SVGSmartPathCalculation.BOUNDS);
    }

    /**
     * xScale and yScale are target sizes, not factors; see the three-argument overload.
     */
    public SVGSmartPath scale(float xScale, float yScale)
    {
        return scale(xScale, yScale, SVGSmartPathCalculation.BOUNDS);
    }

    public SVGSmartPath scale(RectF dstRect, SVGSmartPathCalculation calculationType)
    {
        return fillInRect(dstRect, calculationType);
    }

    /**
     * Maps srcRect onto dstRect linearly on each axis, as x' = (x - srcLeft) × dstWidth / srcWidth
     * + dstLeft, written as a nested division. For src (0,0,10,10) and dst (100,100,120,140), the
     * point (5,5) becomes (110,120). A point on srcRect's left edge makes the inner division
     * infinite, and dstWidth over infinity is 0, so it still lands on dstRect's left. The view
     * box, if present, becomes dstRect.
     */
    public SVGSmartPath scale(RectF srcRect, RectF dstRect)
    {
        if (typeList.size() > 0 && points.size() > 0)
        {
            float dstWidth = dstRect.width();
            float dstHeight = dstRect.height();

            float srcWidth = srcRect.width();
            float srcHeight = srcRect.height();

            // CIRCLE_R entries are scaled by this width ratio on both components.
            float radiusRatio = dstRect.width() / srcRect.width();

            ArrayList<PointF> tempPoints = new ArrayList<PointF>();

            for (int i=0; i<points.size(); i++)
            {
                if (typeList.size() > i && typeList.get(i) == pathElementType.CIRCLE_R)
                {
                    PointF tempControlPoint = points.get(i);
                    PointF tPoint = new PointF();

                    tPoint.x = tempControlPoint.x*radiusRatio;
                    tPoint.y = tempControlPoint.y*radiusRatio;

                    tempPoints.add(tPoint);
                }
                else
                {
                    PointF tempControlPoint = points.get(i);
                    PointF tPoint = new PointF();

                    tPoint.x = dstWidth / (srcWidth / (tempControlPoint.x - srcRect.left)) + dstRect.left;
                    tPoint.y = dstHeight / (srcHeight / (tempControlPoint.y - srcRect.top)) + dstRect.top;

                    tempPoints.add(tPoint);
                }
            }

            points = tempPoints;

            if (viewBox != null)
            {
                viewBox.left = dstRect.left;
                viewBox.top = dstRect.top;
                viewBox.right = dstRect.right;
                viewBox.bottom = dstRect.bottom;
            }
        }

        return this;
    }

    /**
     * Resizes the chosen box to xScale by yScale about its own centre, so the arguments are target
     * sizes: a 10-wide box with an xScale of 40 gives a width ratio of 4. Each position moves as
     * (p - centre) × ratio + centre, while CIRCLE_R entries are only multiplied by the ratios. The
     * view box, if set, becomes a box of that target size around the same centre, whichever box
     * was measured.
     */
    public SVGSmartPath scale(float xScale, float yScale, SVGSmartPathCalculation calculationType)
    {
        if (typeList.size() > 0 && points.size() > 0)
        {
            RectF boundingBox = getTargetRectF(calculationType);

            float srcWidth = boundingBox.width();
            float srcHeight = boundingBox.height();

            float widthRatio = xScale / srcWidth;
            float heightRatio = yScale / srcHeight;

            ArrayList<PointF> tempPoints = new ArrayList<PointF>();

            // Box width × widthRatio equals xScale, so scaleWidth is xScale / 2, the half-size
            // used for the new view box.
            float scaleWidth = (boundingBox.width() * widthRatio) / 2.0f;
            float scaleHeight = (boundingBox.height() * heightRatio) / 2.0f;

            for (int i=0; i<points.size(); i++)
            {
                if (typeList.size() > i && typeList.get(i) == pathElementType.CIRCLE_R)
                {
                    PointF tempControlPoint = points.get(i);
                    PointF tPoint = new PointF();

                    tPoint.x = tempControlPoint.x*widthRatio;
                    tPoint.y = tempControlPoint.y*heightRatio;

                    tempPoints.add(tPoint);
                }
                else
                {
                    PointF tempControlPoint = points.get(i);
                    PointF tPoint = new PointF();

                    tPoint.x = (tempControlPoint.x - boundingBox.centerX()) * widthRatio + boundingBox.centerX();
                    tPoint.y = (tempControlPoint.y - boundingBox.centerY()) * heightRatio + boundingBox.centerY();

                    tempPoints.add(tPoint);
                }
            }

            points = tempPoints;

            if (viewBox != null)
            {
                viewBox.left = boundingBox.centerX() - scaleWidth;
                viewBox.top = boundingBox.centerY() - scaleHeight;
                viewBox.right = boundingBox.centerX() + scaleWidth;
                viewBox.bottom = boundingBox.centerY() + scaleHeight;
            }
        }

        return this;
    }

}
