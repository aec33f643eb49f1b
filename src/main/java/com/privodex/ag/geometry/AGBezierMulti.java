/*
 * Chains several easing curves end to end, each owning a span of input and a span of output.
 * setDurations and setRatios turn per-segment lengths into cumulative start and end bounds.
 * getRatioValue finds the segment holding the input, rescales it to 0..1, runs that segment's
 * curve and maps the result into the segment's output span. Both setters must run before
 * getRatioValue, each with at least as many entries as there are curves.
 */
package com.privodex.ag.geometry;

import java.util.ArrayList;
import java.util.List;

public class AGBezierMulti implements AGBezierInterface
{
    protected List<AGBezierRatio> mRatioCurves;

    /**
     * Per-segment input lengths and their cumulative bounds, all filled together by setDurations.
     */
    private double[] mDurations;
    private double[] mStartDurations;
    private double[] mEndDurations;

    private double[] mRatios;
    private double[] mStartRatios;
    private double[] mEndRatios;

    public AGBezierMulti(List<AGBezierRatio> curves)
    {
        mRatioCurves = new ArrayList<>();
        mRatioCurves.addAll(curves);
    }

    public AGBezierMulti(AGBezierRatio... curves)
    {
        mRatioCurves = new ArrayList<>();
        for (int index=0; index<curves.length; index++)
        {
            mRatioCurves.add(curves[index]);
        }
    }

    @Override
    public double getRatioValue(double value)
    {
        // Segments are tested in order, exact bounds before the open interval, so a value on a
        // shared boundary returns the earlier segment's end ratio, which equals the next segment's
        // start ratio.
        for (int index = 0; index<mRatioCurves.size(); index++)
        {
            double duration = mDurations[index];
            double startDuration = mStartDurations[index];
            double endDuration = mEndDurations[index];

            double ratio = mRatios[index];
            double startRatio = mStartRatios[index];
            double endRatio = mEndRatios[index];

            if (value == startDuration)
            {
                return startRatio;
            }
            else if (value == endDuration)
            {
                return endRatio;
            }
            else if (value > startDuration && value < endDuration)
            {
                // Example: durations 0.4, 0.6 and ratios 0.3, 0.7 give a second segment spanning
                // 0.4..1.0; value 0.7 gives (0.7-0.4)/0.6 = 0.5, and the result is curve(0.5) *
                // 0.7 + 0.3.
                double currentADRatio = (value-startDuration) / duration;
                return mRatioCurves.get(index).getRatioValue(currentADRatio) * ratio + startRatio;
            }
        }

        // Inputs outside every segment fall through and come back unchanged.
        return value;
    }

    public void setDurations(double... durations)
    {
        mDurations = durations;

        mStartDurations = new double[durations.length];
        mEndDurations = new double[durations.length];

        double currentDurationSum = 0.0;

        // Example: durations 0.4, 0.6 give starts 0.0, 0.4 and ends 0.4, 1.0.
        for (int index=0; index<mDurations.length; index++)
        {
            mStartDurations[index] = currentDurationSum;
            currentDurationSum += mDurations[index];
            mEndDurations[index] = currentDurationSum;
        }
    }

    public void setRatios(double... ratios)
    {
        mRatios = ratios;

        mStartRatios = new double[ratios.length];
        mEndRatios = new double[ratios.length];

        double currentRatioSum = 0.0;

        for (int index=0; index<mRatios.length; index++)
        {
            mStartRatios[index] = currentRatioSum;
            currentRatioSum += mRatios[index];
            mEndRatios[index] = currentRatioSum;
        }
    }
}
