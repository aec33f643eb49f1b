/*
 * Turns up to seven control points into a 256-entry lookup table by natural cubic spline
 * interpolation, with x as the table index and y as the value. refreshIndexes gets the spline's
 * second derivatives from calculateTridiagonalDerivative and fills each integer x between
 * neighbouring points. It then pins the points themselves, flattens the table outside the first
 * and last x, and derives a byte copy. Every edit reruns refreshIndexes, so points must stay
 * sorted by x, with x in 0..255 and at least one point present.
 */
package com.privodex.ag.geometry;

import com.privodex.lang.ParsableInitString;
import com.privodex.lang.ParsableToString;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AGCurve implements ParsableInitString, ParsableToString
{
    /**
     * MAX_POINTS_SIZE caps the point list; INDEXES_SIZE is the table length, one entry per x from
     * 0 to 255.
     */
    public static final int MAX_POINTS_SIZE = 7;
    public static final int INDEXES_SIZE = 256;

    protected List<AGPointF> mPoints;

    /**
     * Table values as signed bytes and as doubles; byte entries for 128 to 255 read back negative
     * unless masked with 0xFF.
     */
    protected byte[] mByteIndexes;
    protected double[] mDoubleIndexes;

    /**
     * Stores clones of the given points, then trims the list to seven and builds the table.
     */
    public AGCurve(List<AGPointF> points)
    {
        initBase();

        for (AGPointF point : points) {
            mPoints.add(point.clone());
        }

        refreshPoints();
        refreshIndexes();
    }

    public AGCurve(String parsableString) {
        initParsable(parsableString);
    }

    /**
     * Inserts without checking x order. If the list grows past seven the last point is dropped, so
     * inserting at index 7 into a full list discards the new point.
     */
    public void add(int index, AGPointF point)
    {
        mPoints.add(index, point);

        refreshPoints();
        refreshIndexes();
    }

    private static final int TRIDIAGONAL = 3;

    /**
     * Solves the tridiagonal system for the second derivatives of a natural cubic spline.
     */
    protected double[] calculateTridiagonalDerivative(List<AGPointF> points)
    {
        int length = points.size();

        // Columns 0, 1 and 2 hold each row's sub-, main and super-diagonal. The first and last
        // rows stay identity with a zero right-hand side, which forces zero second derivatives at
        // both ends.
        double[][] matrix = new double[length][TRIDIAGONAL];
        double[] rhs = new double[length];

        for (int r=0; r<length; r++)
        {
            for (int c=0; c<TRIDIAGONAL; c++)
            {
                matrix[r][c] = 0;
            }
        }
        matrix[0][1] = 1;

        double[] rvalues = {0.0, 0.0, 0.0};
        // Interior row i: gap(i-1)/6 * M(i-1) + (gap(i-1)+gap(i))/3 * M(i) + gap(i)/6 * M(i+1)
        // equals the difference of the neighbouring slopes. Zero gaps are nudged to 0.00001 only
        // for the slope divisions, after the matrix entries are set.
        for (int i=1; i<length-1; i++)
        {
            rvalues[0] =  points.get(i).x - points.get(i-1).x;
            rvalues[1] =  points.get(i+1).x - points.get(i-1).x;
            rvalues[2] =  points.get(i+1).x - points.get(i).x;
            matrix[i][0] =  rvalues[0] / 6.0;
            matrix[i][1] =  rvalues[1] / 3.0;
            matrix[i][2] =  rvalues[2] / 6.0;

            if (rvalues[0] == 0) rvalues[0] = 0.00001;
            if (rvalues[1] == 0) rvalues[1] = 0.00001;
            if (rvalues[2] == 0) rvalues[2] = 0.00001;
            rhs[i] =  (points.get(i+1).y - points.get(i).y) / rvalues[2] -
                    (points.get(i).y - points.get(i-1).y) / rvalues[0];
        }
        matrix[length-1][1] = 1;

        // Forward sweep clears the sub-diagonal and the backward sweep clears the super-diagonal,
        // leaving a diagonal system.
        for (int i=1; i<length; ++i) {
            double tmp = matrix[i][0] / matrix[i-1][1];
            matrix[i][1] -= tmp * matrix[i-1][2];
            matrix[i][0] = 0;
            rhs[i] -= tmp * rhs[i-1];
        }

        for (int i=length-2; i>=0; --i)
        {
            double tmp = matrix[i][2] / matrix[i+1][1];
            matrix[i][1] -= tmp * matrix[i+1][0];
            matrix[i][2] = 0;
            rhs[i] -= tmp * rhs[i+1];
        }

        // Example: points (0,0), (100,100), (200,0) give row 1 = 100/6, 200/3, 100/6 with right
        // side -2, so M = 0, -0.03, 0.
        double[] results = new double[length];
        for (int i=0; i<length; ++i) {
            results[i] = rhs[i] / matrix[i][1];
        }
        return results;
    }

    public byte getByteIndex(int index) {
        return mByteIndexes[index];
    }

    public double getDoubleIndex(int index) {
        return mDoubleIndexes[index];
    }

    /**
     * Identity table: before any refresh, each index maps to itself.
     */
    protected void initArrays()
    {
        mByteIndexes = new byte[INDEXES_SIZE];
        mDoubleIndexes = new double[INDEXES_SIZE];

        for (int i=0; i<INDEXES_SIZE; i++)
        {
            mByteIndexes[i] = (byte) i;
            mDoubleIndexes[i] = i;
        }
    }

    protected void initBase()
    {
        mPoints = new ArrayList<>();

        initArrays();
    }

    @Override
    public void initParsable(String string)
    {
        initBase();

        refreshPoints();
        refreshIndexes();
    }

    public void move(int index, AGPointF point)
    {
        // x is truncated to an integer, then kept strictly between its neighbours; with neighbours
        // at x 10 and 20, a move to 25 lands at 19 and a move to 5 lands at 11.
        mPoints.get(index).set((int) point.x, point.y);

        if (index != 0)
        {
            AGPointF prevPoint = mPoints.get(index - 1);
            if (mPoints.get(index).x <= prevPoint.x)
            {
                mPoints.get(index).x = prevPoint.x + 1;
            }
        }

        if (index != mPoints.size()-1)
        {
            AGPointF nextPoint = mPoints.get(index + 1);
            if (mPoints.get(index).x >= nextPoint.x)
            {
                mPoints.get(index).x = nextPoint.x - 1;
            }
        }

        // Only the table is rebuilt; the point count is unchanged, so no trimming is needed.
        refreshIndexes();
    }

    public void refreshIndexes()
    {
        double f;

        int length = mPoints.size();

        double startX = mPoints.get(0).x;
        double endX = mPoints.get(length-1).x;

        double[] m = calculateTridiagonalDerivative(mPoints);

        for (int i=0;i<length-1;i++)
        {
            AGPointF current = mPoints.get(i);
            AGPointF next = mPoints.get(i+1);

            // Integer x runs from current.x up to but not including next.x; the y of the point at
            // next.x is written after this loop.
            for (int x=(int) current.x; x<next.x; x++) {
                f = (double)(x-current.x) / (next.x-current.x);

                // Cubic spline interpolation between current and next
                double inverse = 1.0 - f;
                double h = next.x - current.x;
                // Example with the three points above: x = 50 gives f = 0.5, a linear part of 50
                // and a curvature term of 100*100/6 * (0.125-0.5) * -0.03 = 18.75, so t = 68.75.
                double t = current.y * inverse + next.y * f
                        + h * h / 6.0 * ((inverse * inverse * inverse - inverse) * m[i] + (f * f * f - f) * m[i + 1]);
                if (t > 255)
                    t = 255;
                else if (t < 0)
                    t = 0;
                mDoubleIndexes[x] = t;
            }
        }

        // The points' own y values overwrite the spline at their x without clamping; the byte pass
        // below clamps them.
        int cx;
        for (int i=0; i<length; i++) {
            cx = (int)mPoints.get(i).x;
            mDoubleIndexes[cx] = (double) mPoints.get(i).y;
        }

        // Entries before the first point take its y, and entries from the last point onward take
        // the last y.
        for (int i=0; i<startX; i++) {
            mDoubleIndexes[i] = (double) mPoints.get(0).y;
        }

        for (int i=(int)endX; i<INDEXES_SIZE; i++) {
            mDoubleIndexes[i] = (double) mPoints.get(length-1).y;
        }

        int refreshIndex;
        for (int i=0; i<INDEXES_SIZE; i++) {
            // Truncates toward zero, then clamps to 0..255 before the byte cast.
            refreshIndex = (int) mDoubleIndexes[i];
            if (refreshIndex > 255) mByteIndexes[i] = (byte)0xFF;
            else if (refreshIndex < 0) mByteIndexes[i] = 0x00;
            else mByteIndexes[i] = (byte)refreshIndex;
        }
    }

    /**
     * Keeps only the first seven points.
     */
    public void refreshPoints()
    {
        while (mPoints.size() > MAX_POINTS_SIZE)
        {
            mPoints.remove(MAX_POINTS_SIZE);
        }
    }

    /**
     * Deletes the point and rebuilds the table from the rest, whose x order is unchanged.
     */
    public void remove(int index)
    {
        AGPointF removedPoint = mPoints.remove(index);
        Objects.nonNull(removedPoint);

        if (removedPoint != null)
        {
            refreshIndexes();
        }
    }

    @Override
    public String toParsableString()
    {
        // The first point is written once as a leading pair and again in slot 0, and slots past
        // the last point are zero pairs. A non-empty curve therefore always yields eight x:y
        // pairs, and an empty one yields an empty string.
        StringBuffer sb = new StringBuffer();
        if (mPoints.size() > 0)
        {
            sb.append(String.format("%f:%f", mPoints.get(0).x, mPoints.get(0).y));

            for (int i=0; i<MAX_POINTS_SIZE; i++)
            {
                if (i < mPoints.size()) {
                    sb.append(String.format("|%f:%f", mPoints.get(i).x, mPoints.get(i).y));
                }
                else {
                    sb.append("|0.000000:0.000000");
                }
            }
        }

        return sb.toString();
    }
}
