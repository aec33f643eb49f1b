/*
 * Contract for easing curves: maps an input ratio to an output ratio.
 */
package com.privodex.ag.geometry;

public interface AGBezierInterface
{
    double getRatioValue(double value);
}
