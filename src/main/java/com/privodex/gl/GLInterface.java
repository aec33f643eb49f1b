/*
 * Groups small property contracts used across the GL code: each nested interface names one
 * settable property, usually with its getter, so a class can implement exactly the set it exposes.
 * The time interfaces combine: TimeRange extends Duration, Offset and Speed, so an implementer of
 * TimeRange must supply all of their accessors too.
 */
package com.privodex.gl;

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
import com.privodex.lang.time.Time;
import com.privodex.lang.transform.Transform3D;

/**
 * Nested interfaces declared here are implicitly static, so they are referenced as
 * GLInterface.Strength and so on without any GLInterface instance; the class itself holds no
 * state.
 */
public class GLInterface {

    // TransformMode
    public interface TransformMode {
        /**
         * Methods in these interfaces are implicitly public and abstract, so the explicit public
         * modifier adds nothing and implementers must declare them public.
         */
        public void setTransformMode(GLTransformMode transformMode);
        public GLTransformMode getTransformMode();
    }

    // TextureTransformMode
    public interface TextureTransformMode {
        public void setTextureTransformMode(GLTransformMode transformMode);
        public GLTransformMode getTextureTransformMode();
    }

    // ResultTransformMode
    public interface ResultTransformMode {
        public void setResultTransformMode(GLTransformMode transformMode);
        public GLTransformMode getResultTransformMode();
    }

    // Strength
    public interface Strength {
        public void setStrength(float strength);
        public float getStrength();
    }

    // ProcessTimes
    public interface ProcessTimes {
        public void setProcessTimes(int processTimes);
        public int getProcessTimes();

    }

    // Spacing
    public interface Spacing {
        public void setSpacing(AGSizeF spacing);
        public AGSizeF getSpacing();
    }

    // PrimaryBuffer
    public interface PrimaryBuffer {
        /**
         * The four buffer interfaces are separate, so an implementer taking two inputs declares
         * PrimaryBuffer and SecondaryBuffer only and need not stub the third and fourth.
         */
        public void setPrimaryBuffer(GLBuffer primaryBuffer);
        public GLBuffer getPrimaryBuffer();
    }

    // SecondaryBuffer
    public interface SecondaryBuffer {
        public void setSecondaryBuffer(GLBuffer secondaryBuffer);
        public GLBuffer getSecondaryBuffer();
    }

    // TertiaryBuffer
    public interface TertiaryBuffer {
        public void setTertiaryBuffer(GLBuffer tertiaryBuffer);
        public GLBuffer getTertiaryBuffer();
    }

    // QuaternaryBuffer
    public interface QuaternaryBuffer {
        public void setQuaternaryBuffer(GLBuffer quaternaryBuffer);
        public GLBuffer getQuaternaryBuffer();
    }

    // ColorComponents
    public interface ColorComponents {
        public void setColorComponents(GLColorComponents colorComponents);
        public GLColorComponents getColorComponents();
    }

    // ColorComponentsEnabled
    public interface ColorComponentsEnabled {
        public void setColorComponentsEnabled(boolean colorComponentsEnabled);
        public boolean isColorComponentsEnabled();
    }

    // HueValue
    public interface Hue {
        /**
         * Hue, BlendMode, FillMode, Frame, CoordPoint, CoordSize and StandardLength declare only a
         * setter, so code holding just the interface type can write the value but cannot read it
         * back.
         */
        public void setHueValue(float hueValue);
    }

    // BlendMode
    public interface BlendMode {
        public void setBlendMode(GLBlendMode blendMode);
    }

    // FillMode
    public interface FillMode {
        public void setFillMode(GLFillMode fillMode);
    }

    // SquareFitEnabled
    public interface SquareFitEnabled {
        public boolean isSquareFitEnabled();
        public void setSquareFitEnabled(boolean enabled);
    }

    // Frame
    public interface Frame {
        public void setFrame(AGRectF frame);
    }

    // CoordPoint
    public interface CoordPoint {
        public void setCoordPoint(AGPointF coordOffset);
    }

    // CoordSize
    public interface CoordSize {
        public void setCoordSize(AGSizeF coordSize);
    }

    // StandardLength
    public interface StandardLength {
        /**
         * Takes a double, while the other scalar properties here use float or int.
         */
        public void setStandardLength(double standardLength);
    }

    // MaskFillMode
    public interface MaskFillMode {
        public void setMaskFillMode(GLFillMode maskFillMode);
        public GLFillMode getMaskFillMode();
    }

    // MaskPosition
    public interface MaskPosition {
        public void setMaskPosition(GLMaskPosition maskPosition);
        public GLMaskPosition getMaskPosition();
    }

    // FrameMode
    public interface FrameMode {
        public void setFrameMode(GLFrameMode frameMode);
        public GLFrameMode getFrameMode();
    }

    // TimeRange
    public interface TimeRange extends Duration, Offset, Speed {
        /**
         * Besides the inherited duration, offset and speed accessors, an implementer reports a
         * natural duration as a separate value from getDuration.
         */
        public Time getNaturalDuration();
        /**
         * Fully qualified because inside this class the simple name TimeRange resolves to the
         * enclosing nested interface, not the time package class.
         */
        public com.privodex.lang.time.TimeRange getTimeRange();
    }

    // Duration
    public interface Duration {
        public Time getDuration();
        public void setDuration(Time duration);
    }

    // Offset
    public interface Offset {
        public Time getOffset();
        public void setOffset(Time offset);
    }

    // Speed
    public interface Speed {
        public void setSpeed(double speed);
        public double getSpeed();
        /**
         * Declared alongside getSpeed, so an implementer must supply both; nothing here defines
         * how the two relate.
         */
        public double getSpeedMultiplier();
    }

    // Transform
    public interface Transform {
        public void setTransform(Transform3D transform3D);
        public Transform3D getTransform();
    }


}
