/*
 * Holds the drawing and timing state of one GL-drawn item: up to four reference-counted buffers,
 * blend, fill, frame and mask modes, frame and coordinate geometry, color components, a 3D
 * transform, and animation timing. Each buffer setter releases the buffer it held and keeps the
 * result of retaining the new one. destroy clears all four slots through those setters.
 * performDestroy runs destroy only the first time it is called, and finalize calls performDestroy.
 * The time range is built from the offset and a natural duration, which is the stored duration
 * scaled by the inverse of speed.
 */
package com.privodex.gl;

import com.privodex.ag.geometry.AGBezierInterface;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLBlendMode;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLFrameMode;
import com.privodex.gl.model.GLMaskPosition;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.lang.transform.Transform3D;
import com.privodex.lang.transform.Transform3DMotion;

/**
 * Fields are protected and plain, so subclasses read and write them directly without going through
 * these setters.
 */
public class GLInterfaceObject {

    /** destroyed **/
    protected volatile boolean mDestroyed;

    /** transform mode **/
    protected GLTransformMode mTextureTransformMode = GLTransformMode.NONE;
    protected GLTransformMode mResultTransformMode = GLTransformMode.NONE;
    /**
     * All three transform modes start as NONE until a setter changes them.
     */
    protected GLTransformMode mTransformMode = GLTransformMode.NONE;

    /** buffer **/
    protected GLBuffer mPrimaryBuffer;
    protected GLBuffer mSecondaryBuffer;
    protected GLBuffer mTertiaryBuffer;
    protected GLBuffer mQuaternaryBuffer;

    /** drawing property **/
    protected AGSizeF mSpacing = new AGSizeF();
    protected GLBlendMode mBlendMode = GLBlendMode.NORMAL;
    protected GLFillMode mFillMode = GLFillMode.FILL;
    protected GLFrameMode mFrameMode = GLFrameMode.FILL;
    /**
     * The frame, coordinate point and size, spacing and information map are created once and never
     * reassigned; their setters pass the argument to the field's own set or putAll, so a getter
     * always hands back the same instance.
     */
    protected AGRectF mFrame = new AGRectF();
    protected AGPointF mCoordPoint = new AGPointF();
    protected AGSizeF mCoordSize = new AGSizeF();
    protected OptionMap mInformation = new OptionMap();

    /** mask **/
    protected GLFillMode mMaskFillMode = GLFillMode.FILL;
    protected GLMaskPosition mMaskPosition = GLMaskPosition.NONE;

    /** color components related **/
    protected GLColorComponents mColorComponents = GLColorComponents.color();
    /**
     * Starts false; setColorComponents with a non-null argument switches it on.
     */
    protected boolean mColorComponentsEnabled = false;

    /** variable **/
    protected Time mDuration = Time.zero();
    /**
     * setTimeValues writes into these instances with set, while setDuration, setOffset and
     * setTimeRange replace them with the caller's objects.
     */
    protected Time mOffset = Time.zero();
    protected Transform3D mTransform = Transform3D.identity();
    protected float mStrength = 1.0f;
    protected int mProcessTimes = 1;
    protected boolean mSquareFitEnabled;
    protected float mHueValue = 0.0f;
    /**
     * A speed of 1.0 leaves the natural duration equal to the stored duration; a speed of 0.0
     * makes the multiplier positive infinity under double division.
     */
    protected double mSpeed = 1.0d;

    /** length value **/
    protected double mStandardLength;

    /** animation **/
    protected Transform3DMotion mMotion;
    protected AGBezierInterface mCurve;

    /** transform 3D **/
    protected Transform3D mMotionTransform3D;

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // super.finalize runs first, then the guarded destroy, so buffers still held at collection
        // time are released.
        performDestroy();
    }

    /** destroy **/
    public void destroy() {
        // Passing null to each setter releases any held buffer and leaves the slot null, so a
        // second call finds nothing to release.
        setPrimaryBuffer(null);
        setSecondaryBuffer(null);
        setTertiaryBuffer(null);
        setQuaternaryBuffer(null);
    }
    public void performDestroy() {
        // The volatile flag is set before destroy runs, so later calls to performDestroy,
        // including the one from finalize, skip destroy.
        if(!mDestroyed) {
            mDestroyed = true;
            destroy();
        }
    }

    /**
     * Does nothing in this class; setTimeValues calls it after changing duration, offset and
     * speed.
     */
    public void refreshAnimation() {

    }

    public GLBlendMode getBlendMode() {
        return mBlendMode;
    }

    public GLColorComponents getColorComponents() {
        return mColorComponents;
    }

    public AGPointF getCoordPoint() {
        return mCoordPoint;
    }

    public AGSizeF getCoordSize() {
        return mCoordSize;
    }

    public AGBezierInterface getCurve() {
        return mCurve;
    }

    public Time getDuration() {
        return mDuration;
    }

    public GLFillMode getFillMode() {
        return mFillMode;
    }

    public AGRectF getFrame() {
        return mFrame;
    }

    public GLFrameMode getFrameMode() {
        return mFrameMode;
    }

    public float getHueValue() {
        return mHueValue;
    }

    public OptionMap getInformation() {
        return mInformation;
    }

    public GLFillMode getMaskFillMode() {
        return mMaskFillMode;
    }

    public GLMaskPosition getMaskPosition() {
        return mMaskPosition;
    }

    public Transform3DMotion getMotion() {
        return mMotion;
    }

    public Time getNaturalDuration() {
        // Example: a duration of 10 seconds at speed 2 gives a multiplier of 0.5 and a natural
        // duration of 5 seconds.
        return mDuration.multiply(getSpeedMultiplier());
    }

    public Time getOffset() {
        return mOffset;
    }

    public GLBuffer getPrimaryBuffer() {
        return mPrimaryBuffer;
    }

    public int getProcessTimes() {
        return mProcessTimes;
    }

    public GLBuffer getQuaternaryBuffer() {
        return mQuaternaryBuffer;
    }

    public GLTransformMode getResultTransformMode() {
        return mResultTransformMode;
    }

    public GLBuffer getSecondaryBuffer() {
        return mSecondaryBuffer;
    }

    public AGSizeF getSpacing() {
        return mSpacing;
    }

    public double getSpacingHeight() {
        return mSpacing.height;
    }

    public double getSpacingWidth() {
        return mSpacing.width;
    }

    public double getSpeed() {
        return mSpeed;
    }

    public double getSpeedMultiplier() {
        return 1.0d / mSpeed;
    }

    public float getStrength() {
        return mStrength;
    }

    public GLBuffer getTertiaryBuffer() {
        return mTertiaryBuffer;
    }

    public GLTransformMode getTextureTransformMode() {
        return mTextureTransformMode;
    }

    public TimeRange getTimeRange() {
        // Example: offset 3 seconds, duration 10 seconds and speed 0.5 give a range starting at 3
        // seconds and lasting 20 seconds.
        return new TimeRange(getOffset(), getNaturalDuration());
    }

    public Transform3D getTransform() {
        return mTransform;
    }

    public GLTransformMode getTransformMode() {
        return mTransformMode;
    }

    public boolean hasPrimaryBuffer() {
        return (mPrimaryBuffer != null);
    }

    public boolean isColorComponentsEnabled() {
        return mColorComponentsEnabled;
    }

    public boolean isSquareFitEnabled() {
        return mSquareFitEnabled;
    }

    public void setBlendMode(GLBlendMode blendMode) {
        mBlendMode = blendMode;
    }

    public void setColorComponents(GLColorComponents colorComponents) {
        // The argument goes to set even when it is null; only a non-null value turns the enabled
        // flag on, and this method never turns it off.
        mColorComponents.set(colorComponents);
        if(colorComponents != null) {
            mColorComponentsEnabled = true;
        }
    }

    public void setColorComponentsEnabled(boolean isEnabled) {
        mColorComponentsEnabled = isEnabled;
    }

    public void setCoordPoint(AGPointF coordPoint) {
        mCoordPoint.set(coordPoint);
    }

    public void setCoordSize(AGSizeF coordSize) {
        mCoordSize.set(coordSize);
    }

    public void setCurve(AGBezierInterface curve) {
        mCurve = curve;
    }

    public void setDuration(Time duration) {
        mDuration = duration;
    }

    public void setFillMode(GLFillMode fillMode) {
        mFillMode = fillMode;
    }

    public void setFrame(AGRectF rectF) {
        mFrame.set(rectF);
    }

    public void setFrameMode(GLFrameMode frameMode) {
        mFrameMode = frameMode;
    }

    public void setHueValue(float hueValue) {
        mHueValue = hueValue;
    }

    public void setInformation(OptionMap information) {
        setInformationObject(information);
    }
    /**
     * Any argument that is not an OptionMap, null included, is ignored and the current contents
     * stay.
     */
    public void setInformationObject(Object information) {
        if(information instanceof OptionMap) {
            OptionMap optionMap = (OptionMap) information;
            // Clearing first makes the result an exact copy of the new map's entries, so keys from
            // an earlier map do not linger.
            mInformation.clear();
            mInformation.putAll(optionMap);
        }
    }

    public void setMaskFillMode(GLFillMode maskFillMode) {
        mMaskFillMode = maskFillMode;
    }

    public void setMaskPosition(GLMaskPosition maskPosition) {
        mMaskPosition = maskPosition;
    }

    public void setMotion(Transform3DMotion motion) {
        mMotion = motion;
    }

    public void setOffset(Time offset) {
        mOffset = offset;
    }

    public void setPrimaryBuffer(GLBuffer buffer) {
        // Passing the buffer already held skips both release and retain, leaving the held
        // reference count unchanged.
        if(mPrimaryBuffer != buffer) {
            if(mPrimaryBuffer != null) {
                mPrimaryBuffer.release();
            }
            if(buffer != null) {
                // The value returned by retain is what gets stored, not the argument itself.
                mPrimaryBuffer = buffer.retain();
            } else {
                mPrimaryBuffer = null;
            }
        }
    }

    public void setProcessTimes(int processTimes) {
        mProcessTimes = processTimes;
    }

    public void setQuaternaryBuffer(GLBuffer buffer) {
        // Same release-then-retain rule as the primary buffer, for the fourth slot.
        if(mQuaternaryBuffer != buffer) {
            if(mQuaternaryBuffer != null) {
                mQuaternaryBuffer.release();
            }
            if(buffer != null) {
                mQuaternaryBuffer = buffer.retain();
            } else {
                mQuaternaryBuffer = null;
            }
        }
    }

    public void setResultTransformMode(GLTransformMode resultTransformMode) {
        mResultTransformMode = resultTransformMode;
    }

    public void setSecondaryBuffer(GLBuffer buffer) {
        // Same release-then-retain rule as the primary buffer, for the second slot.
        if(mSecondaryBuffer != buffer) {
            if(mSecondaryBuffer != null) {
                mSecondaryBuffer.release();
            }
            if(buffer != null) {
                mSecondaryBuffer = buffer.retain();
            } else {
                mSecondaryBuffer = null;
            }
        }
    }

    public void setSpacing(AGSizeF spacing) {
        mSpacing.set(spacing);
    }

    public void setSpacingHeight(double spacing) {
        // Keeps the current width and narrows the new height to float.
        mSpacing.set(mSpacing.width, (float) spacing);
    }

    public void setSpacingWidth(double spacing) {
        // Keeps the current height and narrows the new width to float.
        mSpacing.set((float)spacing, mSpacing.height);
    }

    public void setSpeed(double speed) {
        mSpeed = speed;
    }

    public void setSquareFitEnabled(boolean squareFitEnabled) {
        mSquareFitEnabled = squareFitEnabled;
    }

    public void setStandardLength(double standardLength) {
        mStandardLength = standardLength;
    }

    public void setStrength(float strength) {
        mStrength = strength;
    }

    public void setTertiaryBuffer(GLBuffer buffer) {
        // Same release-then-retain rule as the primary buffer, for the third slot.
        if(mTertiaryBuffer != buffer) {
            if (mTertiaryBuffer != null) {
                mTertiaryBuffer.release();
            }
            if (buffer != null) {
                mTertiaryBuffer = buffer.retain();
            } else {
                mTertiaryBuffer = null;
            }
        }
    }

    public void setTextureTransformMode(GLTransformMode transformMode) {
        mTextureTransformMode = transformMode;
    }

    public void setTimeRange(TimeRange timeRange) {
        // The range's duration is stored as given, not divided back by speed: setting a 10-second
        // range at speed 2 makes getTimeRange report 5 seconds.
        mOffset = timeRange.getStart();
        mDuration = timeRange.getDuration();
    }

    public void setTimeValues(Time duration, Time offset, double speed) {
        // Unlike setTimeRange, speed is updated here too, and refreshAnimation runs once all three
        // values are in place.
        mDuration.set(duration);
        mOffset.set(offset);
        mSpeed = speed;

        refreshAnimation();
    }

    public void setTransform(Transform3D transform) {
        // Builds a new Transform3D from the argument rather than storing the caller's object.
        mTransform = new Transform3D(transform);
    }

    public void setTransformMode(GLTransformMode transformMode) {
        mTransformMode = transformMode;
    }
}
