/*
 * Extends GLRender with an animated object and its timing: duration, offset, speed and an easing
 * curve. Every change method funnels into the four-argument change, which replaces all the values
 * and calls refreshAnimation only when an object is set. Before each render pass, the front hook
 * passes the option map's TIME, or zero, to processTo, which subclasses implement. Ratios are time
 * divided by the natural duration, optionally run through the curve.
 */
package com.privodex.gl.render;

import com.privodex.ag.geometry.AGBezierInterface;
import com.privodex.ag.geometry.AGBezierPassThrough;
import com.privodex.gl.GLAnimate;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

public class GLRenderAnimation<T> extends GLRender implements GLAnimate.Object<T>, GLAnimate.Change, GLInterface.TimeRange, Cloneable {

    protected T mAnimateObject;

    /**
     * The curve is set before any init hook runs, so initAnimation and the GL init chain can rely
     * on it.
     */
    protected GLRenderAnimation() {

        mCurve = defaultCurve();
    }

    /**
     * initAnimation runs before initContext, so animation state exists when the GL init hooks run
     * on the context thread.
     */
    public GLRenderAnimation(GLContext glContext) {
        this();

        initAnimation(null);

        initContext(glContext, false);
    }

    /**
     * Shares the base object's animated object and curve references and copies its timing, then
     * builds a new GL program on the same context.
     */
    public GLRenderAnimation(GLRenderAnimation<T> baseObject) {
        this();

        mAnimateObject = baseObject.mAnimateObject;

        mDuration = baseObject.mDuration;
        mOffset = baseObject.mOffset;
        mSpeed = baseObject.mSpeed;
        mCurve = baseObject.mCurve;

        initAnimation(baseObject);

        initContext(baseObject.mGLContext, false);
    }

    @Override
    public void animateChangeEnd() {

    }

    @Override
    public void animateChangeReady() {

    }

    @Override
    public void animateChangeTo(Time time) {

    }

    /**
     * Keeps the current offset.
     */
    public void change(T animateObject, Time duration, double speed) {
        change(animateObject, duration, mOffset, speed);
    }

    /**
     * Duration and offset are wrapped in new Time instances; refreshAnimation is skipped while no
     * object is set.
     */
    public void change(T animateObject, Time duration, Time offset, double speed) {

        mAnimateObject = animateObject;

        mDuration = new Time(duration);
        mOffset = new Time(offset);
        mSpeed = speed;

        if (mAnimateObject != null) {
            refreshAnimation();
        }
    }

    public void changeDuration(Time time) {
        change(mAnimateObject, time, mOffset, mSpeed);
    }

    public void changeObject(T animateObject) {
        change(animateObject, mDuration, mOffset, mSpeed);
    }

    public void changeOffset(Time time) {
        change(mAnimateObject, mDuration, time, mSpeed);
    }

    public void changeSpeed(double speed) {
        change(mAnimateObject, mDuration, mOffset, speed);
    }

    @Override
    protected GLRenderAnimation<T> clone() {
        // Cloning goes through the copy constructor, so every clone also compiles its own program
        // on the shared context.
        return new GLRenderAnimation<T>(this);
    }

    public AGBezierInterface defaultCurve() {
        return new AGBezierPassThrough();
    }

    @Override
    public T getAnimateObject() {
        return mAnimateObject;
    }

    public Time getAnimatingTime(Time time) {
        // The result is Time.modulo applied with the natural duration.
        Time animatingTime = time.modulo(getNaturalDuration());
        return animatingTime;
    }

    /**
     * Feeds the raw ratio from getRatio into the curve; callers wanting a wrapped ratio must pass
     * a time from getAnimatingTime.
     */
    public float getCurvedRatio(Time time) {

        double curvedRatio = mCurve.getRatioValue(getRatio(time));

        return (float)curvedRatio;
    }

    public float getRatio(Time time) {

        Time animatingDuration = getNaturalDuration();

        // The division is done in float, so 500 over 1000 gives 0.5; a zero duration gives
        // Infinity or NaN rather than an exception.
        float ratio = (float)time.value / animatingDuration.value;

        return ratio;
    }

    public void initAnimation(GLRenderAnimation<T> baseObject) {

    }

    @Override
    public void processInputOptionMapOnContextFront(OptionMap optionMap, GLBuffer targetBuffer) {
        // Each pass first moves the animation to the option map's TIME, or to zero when the key is
        // absent.
        processTo(getTime(optionMap));
    }

    public void processTo(Time time) {

    }

    @Override
    public void setAnimateObject(T object) {
        mAnimateObject = object;
    }

    /**
     * Does nothing in this class.
     */
    public void setTimeRangeMode(GLRenderLetterAnimation.TimeRangeMode timeRangeMode) {
    }

    public enum GLTimeRangeMode {

        TIME_RANGE_NONE(0),
        TIME_RANGE_REVERSE(1);

        /**
         * Stored by the constructor but not read anywhere in this file.
         */
        private final int value;

        GLTimeRangeMode(final int value) {
            this.value = value;
        }
    }
}
