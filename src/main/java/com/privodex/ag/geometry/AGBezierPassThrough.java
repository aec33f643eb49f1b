/*
 * Identity easing: every input comes back as the output, unchanged.
 */
package com.privodex.ag.geometry;

public class AGBezierPassThrough implements AGBezierInterface
{
    @Override
    public double getRatioValue(double value) { return value; }
}
