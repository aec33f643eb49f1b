package com.privodex.ag.geometry;

/**
 * Pass-through curve: returns the input ratio unchanged.
 */
public class AGBezier implements AGBezierInterface, Cloneable
{
    /**
     * Each call builds a new instance; the curve holds no state.
     */
    public static AGBezier curve() { return new AGBezier(); }

    /**
     * No state to copy, so clone just builds a fresh instance.
     */
    @Override
    protected AGBezier clone() { return new AGBezier(); }

    @Override
    public double getRatioValue(double value) { return value; }
}
