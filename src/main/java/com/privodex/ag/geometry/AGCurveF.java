/*
 * Keeps up to 25 control points and a lookup table, mDoubleIndexes, filled from a natural cubic
 * spline through those points, then maps a ratio from 0 to 1 to a value blended from that table.
 * Every edit (the constructors, add, move and remove) ends in refreshIndexes. refreshIndexes
 * solves for the spline's second derivatives with calculateTridiagonalDerivative and evaluates
 * each segment at whole-number x. It clamps the results to 0..255 and holds the table flat outside
 * the first and last points. The rebuild expects at least one point, ascending x values and every
 * x inside the table. toParsableString writes the points as x:y pairs joined by bars.
 */
package com.privodex.ag.geometry;

import com.privodex.lang.ParsableInitString;
import com.privodex.lang.ParsableToString;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AGCurveF implements ParsableToString, ParsableInitString {

    /**
     * Upper bound on stored points; refreshPoints drops any beyond it, and toParsableString always
     * writes this many bar-prefixed pairs.
     */
    public static final int MAX_POINTS_SIZE = 25;

    // Ratio value
    private static final int ratioMaxSize = 500;
    private static final double ratioMaxSizeDouble = (double)ratioMaxSize;

    // Parameters
    private static final int triDiagonal = 3;

    //////////////////////////////////////////////////
    //  Properties
    //////////////////////////////////////////////////

    //-------------------------------------------------
    //  Arrays
    //-------------------------------------------------

    protected List<AGPointF> mPoints;

    /**
     * Lookup table indexed by whole-number x: initArrays fills it with i itself, and
     * refreshIndexes overwrites it with curve values.
     */
    protected double[] mDoubleIndexes;

    //-------------------------------------------------
    //  Primitive properties
    //-------------------------------------------------

    protected int mIndexesSize;
    /**
     * Last table index, kept equal to mIndexesSize - 1 wherever the size is set.
     */
    protected int mIndexesBackIndex;

    //////////////////////////////////////////////////
    //  Construct
    //////////////////////////////////////////////////

    public AGCurveF(String parseString) {
        initParsable(parseString);
    }

    public AGCurveF(List<AGPointF> points) {
        // Defaults the table to 500 entries, which is the size that getRatioValue's fixed scale
        // reads up to.
        this(points, ratioMaxSize);
    }

    public AGCurveF(List<AGPointF> points, int indexesSize) {
        // initBase allocates the table with whatever mIndexesSize holds at this moment; the real
        // size takes effect through the second initArrays call below.
        this.initBase();

        for (AGPointF point : points) {
            // The points are cloned, so later edits made through move do not reach the caller's
            // objects.
            mPoints.add(point.clone());
        }

        // Set indexes size
        mIndexesSize = indexesSize;
        mIndexesBackIndex = indexesSize - 1;
        // Must follow the size assignment; otherwise the table keeps its length from initBase and
        // refreshIndexes writes past its end.
        this.initArrays();

        // Truncation runs before the rebuild, so the spline only sees the first MAX_POINTS_SIZE
        // points.
        this.refreshPoints();
        this.refreshIndexes();
    }

    //////////////////////////////////////////////////
    //  Point methods
    //////////////////////////////////////////////////

    public void add(int index, AGPointF point) {
        // The point is stored as given, not cloned, and its x is not checked against its
        // neighbours, although refreshIndexes expects ascending x.
        mPoints.add(index, point);

        this.refreshPoints();
        this.refreshIndexes();
    }

    public void move(int index, AGPointF point) {
        // x goes through an int cast, so it lands on a whole table column (40.7 becomes 40); y is
        // kept as given.
        mPoints.get(index).set((int)point.x, point.y);

        // Keeps x strictly above the previous point's x: with a neighbour at 10, a request for 5
        // becomes 11.
        if (index != 0) {
            AGPointF previousPoint = mPoints.get(index - 1);
            if (mPoints.get(index).x <= previousPoint.x) {
                mPoints.get(index).x = previousPoint.x + 1.0f;
            }
        }

        // Then keeps x strictly below the next point's x: with a neighbour at 30, a request for 40
        // becomes 29. If the two neighbours are only 1 apart, this rule runs last and x ends equal
        // to the previous one.
        if (index != mPoints.size() - 1) {
            AGPointF afterPoint = mPoints.get(index + 1);
            if (mPoints.get(index).x >= afterPoint.x) {
                mPoints.get(index).x = afterPoint.x - 1.0f;
            }
        }

        // The point count does not change, so only the table is rebuilt.
        this.refreshIndexes();
    }

    public void remove(int index) {
        // ArrayList.remove throws IndexOutOfBoundsException for an index out of range rather than
        // returning null.
        AGPointF point = mPoints.remove(index);

        Objects.nonNull(point);
        // The table is rebuilt only when the removed slot held a point. The rebuild reads the
        // first point, so emptying the list makes it throw.
        if (point != null) {
            this.refreshIndexes();
        }
    }

    //////////////////////////////////////////////////
    //  Calculation
    //////////////////////////////////////////////////

    protected double[] calculateTridiagonalDerivative(List<AGPointF> points) {
        // Solves the natural cubic spline system for the second derivative at each point. Row i
        // holds h(i-1)/6, (h(i-1)+h(i))/3 and h(i)/6, with the change in slope as its right side.
        // The end rows are 1 on the diagonal and 0 on the right, which holds both end second
        // derivatives at zero. At least one point is needed, and two points give both results 0, a
        // straight line.
        int i, j;
        int size = points.size();
        double[][] tridiagonal = new double[size][triDiagonal];
        double[] rhs = new double[size];

        for (i = 0; i < size; i++) {
            for (j = 0; j < triDiagonal; j++) {
                tridiagonal[i][j] = 0.0;
            }
        }

        tridiagonal[0][1] = 1.0;
        double[] divider = {0.0, 0.0, 0.0};

        i = 1;
        while (i < (size - 1)) {
            divider[0] = points.get(i).x - points.get(i - 1).x;
            divider[1] = points.get(i + 1).x - points.get(i - 1).x;
            divider[2] = points.get(i + 1).x - points.get(i).x;

            tridiagonal[i][0] = divider[0] / 6.0;
            tridiagonal[i][1] = divider[1] / 3.0;
            tridiagonal[i][2] = divider[2] / 6.0;

            // The 0.00001 replacement is made after the matrix row is written, so it only affects
            // the slope divisions below, keeping them finite when two points share an x.
            if (divider[0] == 0.0) {
                divider[0] = 0.00001;
            }

            if (divider[1] == 0.0) {
                divider[1] = 0.00001;
            }

            if (divider[2] == 0.0) {
                divider[2] = 0.00001;
            }

            // Slope on the right of point i minus slope on its left.
            rhs[i] = ((points.get(i + 1).y - points.get(i).y) / divider[2]) - ((points.get(i).y - points.get(i - 1).y) / divider[0]);

            i++;
        }

        tridiagonal[size - 1][1] = 1.0;

        // Forward sweep: clears the sub-diagonal row by row and folds each multiplier into the
        // diagonal and the right side.
        for (i = 1; i < size; i++) {
            double m = tridiagonal[i][0] / tridiagonal[i - 1][1];
            tridiagonal[i][1] = tridiagonal[i][1] - (tridiagonal[i - 1][2] * m);
            tridiagonal[i][0] = 0.0;
            rhs[i] = rhs[i] - (m * rhs[i - 1]);
        }

        // Backward sweep: clears the super-diagonal from the bottom up. The sub-diagonal value it
        // reads is already 0, so each diagonal keeps its forward-sweep value.
        for (i = size - 2; i >= 0; --i) {
            double m = tridiagonal[i][2] / tridiagonal[i + 1][1];
            tridiagonal[i][1] = tridiagonal[i][1] - (tridiagonal[i + 1][0] * m);
            tridiagonal[i][2] = 0.0;
            rhs[i] = rhs[i] - (m * rhs[i + 1]);
        }

        double derivative[] = new double[size];

        // Only the diagonal remains, so each unknown is its right side divided by that diagonal.
        for (i = 0; i < size; i++) {
            derivative[i] = rhs[i] / tridiagonal[i][1];
        }

        return derivative;
    }


    public double getDoubleIndex(int index) {
        // Reads the table directly; index must lie in 0..mIndexesSize - 1.
        return mDoubleIndexes[index];
    }

    public double getRatioValue(double ratio) {
        int prevIndex;
        int nextIndex;
        double ratioPrev;
        double ratioNext;

        // Maps the ratio onto the fixed 500-entry scale whatever mIndexesSize is; 0.5 gives 249.5.
        double double_index = ratio * (double)(ratioMaxSize-1);

        // Set temp array
        int[] indexes = new int[2];
        double[] ratios = new double[2];

        // Calculate index & ratio
        int[] temp_maxIndexes = { ratioMaxSize - 2, ratioMaxSize - 1 };
        int int_index = (int)Math.floor(double_index);

        // From index 499 upward (ratio 1.0 or more), the last entry is used alone.
        if (int_index > temp_maxIndexes[0]) {
            prevIndex = temp_maxIndexes[0];
            nextIndex = temp_maxIndexes[1];
            ratioPrev = 0.0;
            ratioNext = 1.0;
        }
        else if (int_index < 1) {
            prevIndex = 0;
            nextIndex = 1;
            ratioPrev = 1.0;
            ratioNext = 0.0;
        }
        else {
            // Otherwise neighbouring entries are blended by the fractional part: 249.5 takes half
            // of entry 249 and half of entry 250.
            prevIndex = int_index;
            nextIndex = int_index + 1;
            ratioNext = (double_index-(double)int_index);
            ratioPrev = 1.0-ratioNext;
        }

        indexes[0] = prevIndex;
        indexes[1] = nextIndex;
        ratios[0] = ratioPrev;
        ratios[1] = ratioNext;

        double value = 0.0;

        value = (mDoubleIndexes[indexes[0]] * ratios[0]) + (mDoubleIndexes[indexes[1]] * ratios[1]);
        // Scales back by 499; with the identity table from initArrays, 0.5 becomes 249.5 / 499 =
        // 0.5.
        value /= (double)(ratioMaxSize - 1);

        return value;
    }

    //////////////////////////////////////////////////
    //  Initialize
    //////////////////////////////////////////////////

    protected void initArrays() {
        // Allocates a fresh table of mIndexesSize entries, dropping earlier contents; filling it
        // with i makes it an identity map until refreshIndexes runs.
        mDoubleIndexes = new double[mIndexesSize];

        // Set for drawing
        for (int i = 0; i < mIndexesSize; i++) {
            mDoubleIndexes[i] = i;
        }
    }

    protected void initBase() {
        mPoints = new ArrayList<AGPointF>();

        initArrays();
    }

    @Override
    public void initParsable(String parseString) {
        this.initBase();

        // Set indexes size
        mIndexesSize = mPoints.size();
        mIndexesBackIndex = mIndexesSize - 1;

        this.refreshPoints();
        this.refreshIndexes();
    }

    //////////////////////////////////////////////////
    //  Refresh
    //////////////////////////////////////////////////

    public void refreshIndexes() {
        double low;
        double high;
        int i, x;
        int pointSize;
        double doubleItem;
        double[] derivative;
        double distance;
        double top;
        double bottom;

        pointSize = mPoints.size();

        // The first and last points are read directly, so an empty list throws
        // IndexOutOfBoundsException.
        low = mPoints.get(0).x;
        high = mPoints.get(pointSize - 1).x;

        derivative = calculateTridiagonalDerivative(mPoints);

        // indexes construct
        for (i = 0; i < pointSize-1; i++) {
            // Each segment writes whole-number x from the left point's truncated x up to, but not
            // including, the right point's x.
            x = (int)mPoints.get(i).x;

            while (x < mPoints.get(i+1).x) {
                distance = (double)(mPoints.get(i+1).x-mPoints.get(i).x);
                // top is the fraction of the way across the segment and bottom is its complement;
                // the cubic term is zero at both ends, so the curve passes through both points.
                top = (x - mPoints.get(i).x) / distance;
                bottom = 1.0 - top;

                // Cubic spline evaluation: for the two points (0,0) and (255,255) the derivatives
                // are 0, and x = 100 gives 100.
                doubleItem = (bottom * mPoints.get(i).y) +
                        (top * mPoints.get(i + 1).y) +
                        ((distance * distance) / 6.0) *
                        (((bottom * bottom * bottom) - bottom) * derivative[i]
                                + (top * top * top - top) * derivative[i + 1]);

                // Spline values can overshoot between points, so they are clamped to 0..255; the
                // control point y values written below are not clamped.
                if (doubleItem > 255) {
                    doubleItem = 255;
                } else if (doubleItem < 0) {
                    doubleItem = 0;
                }

                mDoubleIndexes[x] = doubleItem;

                x++;
            }
        }

        // Pin control points and flatten both ends
        for (i = 0; i < pointSize; i++) {
            // Writes each control point's exact y at its truncated x, including the last point,
            // which the segment loop never reaches.
            mDoubleIndexes[(int)mPoints.get(i).x] = mPoints.get(i).y;
        }

        // Columns left of the first point repeat its y; i is compared with the float x, so a first
        // point at 3.5 fills 0..3.
        for (i = 0; i < low; i++) {
            mDoubleIndexes[i] = mPoints.get(0).y;
        }

        // From the truncated last x to the end of the table, the last point's y is repeated.
        for (i = (int)high; i < mIndexesSize; i++) {
            mDoubleIndexes[i] = mPoints.get(pointSize - 1).y;
        }
    }

    public void refreshPoints() {
        // Resize points
        while (mPoints.size() > MAX_POINTS_SIZE) {
            // Removing at index MAX_POINTS_SIZE on each pass keeps the first 25 points and drops
            // the rest.
            mPoints.remove(MAX_POINTS_SIZE);
        }
    }

    //////////////////////////////////////////////////
    //  Override
    //////////////////////////////////////////////////

    //-------------------------------------------------
    //  ParsableToString
    //-------------------------------------------------

    @Override
    public String toParsableString() {
        StringBuffer stringBuffer = new StringBuffer();

        // Save curve points
        if (mPoints.size() > 0) {
            // The first pair is written here and again at i = 0 below, so a non-empty curve always
            // produces 26 pairs: two points give x0:y0|x0:y0|x1:y1 followed by 23 zero pairs.
            stringBuffer.append(String.format("%f:%f", mPoints.get(0).x, mPoints.get(0).y));

            for (int i = 0; i < AGCurveF.MAX_POINTS_SIZE; i++) {
                if (i < mPoints.size()) {
                    stringBuffer.append(String.format("|%f:%f", mPoints.get(i).x, mPoints.get(i).y));
                } else {
                    stringBuffer.append("|0.000000:0.000000");
                }
            }
        }

        return stringBuffer.toString();
    }
}
