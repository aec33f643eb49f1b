/*
 * Easing curve shaped as a cubic Bezier from (0,0) to (1,1), whose two inner control points are
 * the start and end forces. calculate samples the curve at 500 evenly spaced parameter values.
 * getRatioValue treats the input as an x coordinate, finds the bracketing samples by a linear scan
 * and interpolates their y values. Constructors set the forces and call calculate, but the force
 * setters do not, so calculate must be called after setStartForce or setEndForce for a new shape
 * to take effect.
 */
package com.privodex.ag.geometry;

public class AGBezierRatio implements AGBezierInterface, Cloneable
{
    /**
     * Named presets; each supplies a start and an end control point through asStartForce and
     * asEndForce.
     */
    public enum CurveType
    {
        SINE_IN,
        SINE_OUT,

        SINE_IN_OUT,

        QUAD_IN,
        QUAD_OUT,

        QUAD_IN_OUT,

        CUBIC_IN,
        CUBIC_OUT,

        CUBIC_IN_OUT,

        QUINT_IN,
        QUINT_OUT,

        QUINT_IN_OUT,

        EASE_0,

        LINEAR;

        /**
         * Codes 0 to 6 map to the SINE, QUAD and EASE_0 presets; every other code, including 7,
         * yields LINEAR.
         */
        public static CurveType fromInt(int intValue)
        {
            if (intValue == 0) return SINE_IN;
            else if (intValue == 1) return SINE_OUT;

            else if (intValue == 2) return SINE_IN_OUT;

            else if (intValue == 3) return QUAD_IN;
            else if (intValue == 4) return QUAD_OUT;

            else if (intValue == 5) return QUAD_IN_OUT;

            else if (intValue == 6) return EASE_0;

            return LINEAR;
        }

        /**
         * LINEAR and every CUBIC and QUINT preset encode as 7, which fromInt decodes as LINEAR, so
         * only the first seven presets and LINEAR survive a round trip.
         */
        public int toInt()
        {
            int result = 0;

            if (this == SINE_IN) result = 0;
            else if (this == SINE_OUT) result = 1;

            else if (this == SINE_IN_OUT) result = 2;

            else if (this == QUAD_IN) result = 3;
            else if (this == QUAD_OUT) result = 4;

            else if (this == QUAD_IN_OUT) result = 5;

            else if (this == EASE_0) result = 6;

            else result = 7;

            return result;
        }

        AGPointD asStartForce()
        {
            switch (this)
            {
                case SINE_IN_OUT: return new AGPointD(0.445, 0.05);
                case SINE_IN: return new AGPointD(0.47, 0.0);
                case SINE_OUT: return new AGPointD(0.39, 0.575);

                case QUAD_IN_OUT: return new AGPointD(0.455, 0.03);
                case QUAD_IN: return new AGPointD(0.55, 0.085);
                case QUAD_OUT: return new AGPointD(0.25, 0.46);

                case CUBIC_IN_OUT: return new AGPointD(0.645, 0.045);
                case CUBIC_IN: return new AGPointD(0.55, 0.055);
                case CUBIC_OUT: return new AGPointD(0.215, 0.61);

                case QUINT_IN_OUT: return new AGPointD(0.770, 0.0);
                case QUINT_IN: return new AGPointD(0.895, 0.03);
                case QUINT_OUT: return new AGPointD(0.165, 0.84);

                case EASE_0: return new AGPointD(0.230, 0.14);

                // LINEAR's points (0,0) and (1,1) give x and y the same formula, so the sampled
                // curve is y = x.
                default: return new AGPointD(0.0, 0.0);
            }
        }

        AGPointD asEndForce()
        {
            switch (this)
            {
                case SINE_IN_OUT: return new AGPointD(0.55, 0.95);
                case SINE_IN: return new AGPointD(0.745, 0.715);
                case SINE_OUT: return new AGPointD(0.565, 1);

                case QUAD_IN_OUT: return new AGPointD(0.515, 0.955);
                case QUAD_IN: return new AGPointD(0.68, 0.53);
                case QUAD_OUT: return new AGPointD(0.45, 0.94);

                case CUBIC_IN_OUT: return new AGPointD(0.355, 1);
                case CUBIC_IN: return new AGPointD(0.675, 0.19);
                case CUBIC_OUT: return new AGPointD(0.355, 1);

                case QUINT_IN_OUT: return new AGPointD(0.175, 1);
                case QUINT_IN: return new AGPointD(0.685, 0.22);
                case QUINT_OUT: return new AGPointD(0.44, 1);

                case EASE_0: return new AGPointD(0.270, 1);

                default: return new AGPointD(1.0, 1.0);
            }
        }

    }


    /**
     * Inner control points. The setters keep their x in [0,1], so sampled x never decreases as t
     * grows, which the scan in getRatioValue relies on. y is not limited, so a curve may
     * overshoot.
     */
    protected AGPointD mStartForce;
    protected AGPointD mEndForce;

    protected double mStartValue;
    protected double mEndValue;

    private AGPointD mStartPoint;
    private AGPointD mEndPoint;


    /**
     * Sample count, kept also as a double for the parameter division in calculate.
     */
    private static final int DIVISION = 500;
    private static final double DIVISION_DOUBLE = 500.0;

    /**
     * Sampled x and y coordinates; index i is taken at t = i / 499.
     */
    private double[] mDivisionX;
    private double[] mDivisionY;


    /**
     * Default forces (0,0) and (1,1) make the linear curve.
     */
    public AGBezierRatio()
    {
        setStartValue(0.0);
        setEndValue(1.0);

        mStartForce = AGPointD.zero();
        mEndForce = new AGPointD(1.0, 1.0);

        mDivisionX = new double[DIVISION];
        mDivisionY = new double[DIVISION];

        calculate();
    }

    public AGBezierRatio(CurveType curveType)
    {
        setStartValue(0.0);
        setEndValue(1.0);

        mStartForce = curveType.asStartForce();
        mEndForce = curveType.asEndForce();

        mDivisionX = new double[DIVISION];
        mDivisionY = new double[DIVISION];

        calculate();
    }

    /**
     * Copies the source's values and forces, then resamples instead of sharing the source's sample
     * arrays.
     */
    public AGBezierRatio(AGBezierRatio curve)
    {
        setStartValue(curve.mStartValue);
        setEndValue(curve.mEndValue);

        mStartForce = new AGPointD(curve.mStartForce);
        mEndForce = new AGPointD(curve.mEndForce);

        mDivisionX = new double[DIVISION];
        mDivisionY = new double[DIVISION];

        calculate();
    }

    public static AGBezierRatio curve(CurveType curveType) {
        return new AGBezierRatio(curveType);
    }


    /**
     * Samples the cubic Bezier from (0,0) to (1,1) with the start and end forces as control points.
     */
    public void calculate()
    {
        double x;
        double y;

        double percent;
        double invertPercent;

        double tPower2;
        double tPower3;
        double invertTPower2;

        double startWeight;
        double endWeight;

        // Cubic Bezier B(t) = (1-t)^3 P0 + 3(1-t)^2 t P1 + 3(1-t) t^2 P2 + t^3 P3; P0 = (0,0)
        // drops its term and P3 = (1,1) leaves t^3. Example: t = 0.5 gives weights 0.375, 0.375
        // and 0.125.
        for (int index=0; index<DIVISION; index++)
        {
            // t runs from 0 to 1, so the last sample lies exactly at t = 1.
            percent = index / (DIVISION_DOUBLE - 1.0);
            invertPercent = 1.0 - percent;

            tPower2 = percent * percent;
            tPower3 = tPower2 * percent;
            invertTPower2 = invertPercent * invertPercent;

            startWeight = 3 * invertTPower2 * percent;
            endWeight = 3 * invertPercent * tPower2;

            x = 0.0
                    + mStartForce.x * startWeight
                    + mEndForce.x * endWeight
                    + 1 * tPower3;

            y = 0.0
                    + mStartForce.y * startWeight
                    + mEndForce.y * endWeight
                    + 1 * tPower3;

            mDivisionX[index] = x;
            mDivisionY[index] = y;
        }
    }

    @Override
    public AGBezierRatio clone() {
        return new AGBezierRatio(this);
    }

    @Override
    public double getRatioValue(double value)
    {
        int currentIndexStart = 0;
        int currentIndexEnd = DIVISION - 1;

        // Leaves currentIndexStart at the last sample with x <= value and currentIndexEnd at the
        // first with x > value; the scan costs up to 500 steps per call.
        for (int index=0; index<DIVISION; index++)
        {
            if (mDivisionX[index] > value)
            {
                currentIndexEnd = index;
                break;
            }
            currentIndexStart = index;
        }

        double indexRatio = mDivisionX[currentIndexEnd] - mDivisionX[currentIndexStart];
        double remainValue;

        // A zero-width bracket occurs below the first sample or past the last. The result is then
        // that sample's y: 0 at the low end, and the y at t = 1 at the high end.
        if (indexRatio != 0)
        {
            remainValue = (value - mDivisionX[currentIndexStart]) / indexRatio;
        }
        else
        {
            remainValue = 0.0;
        }

        double currentIndexDiff = mDivisionY[currentIndexEnd] - mDivisionY[currentIndexStart];


        // Linear interpolation in y. For LINEAR the x and y samples are equal, so input 0.5
        // returns 0.5.
        return remainValue * currentIndexDiff + mDivisionY[currentIndexStart];
    }

    public void refreshEndValue() {
        mEndPoint = new AGPointD(1.0, mEndValue);
    }

    public void refreshStartValue() {
        mStartPoint = new AGPointD(0.0, mStartValue);
    }

    /**
     * Clamps x into [0,1] on the passed object itself and stores that same object, so later
     * changes by the caller reach this curve; y is left as given.
     */
    public void setEndForce(AGPointD endForce)
    {
        if (endForce.x < 0.0) endForce.x = 0.0;
        else if (endForce.x > 1.0) endForce.x = 1.0;

        mEndForce = endForce;
    }

    /**
     * Also rebuilds mEndPoint at (1, endValue).
     */
    public void setEndValue(double endValue)
    {
        mEndValue = endValue;
        refreshEndValue();
    }

    public void setStartForce(AGPointD startForce)
    {
        if (startForce.x < 0.0) startForce.x = 0.0;
        else if (startForce.x > 1.0) startForce.x = 1.0;

        mStartForce = startForce;
    }

    public void setStartValue(double startValue)
    {
        mStartValue = startValue;
        refreshStartValue();
    }
}
