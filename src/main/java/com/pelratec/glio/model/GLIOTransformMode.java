/*
 * Names the eight ways a texture can be rotated in 90-degree steps and mirrored, and converts
 * between them and an orientation-plus-flip pair. getTransformMode builds a mode from an
 * orientation, optional extra degrees and a flip, using flipTransformMode to add the mirror.
 * getOrientation and getFlip split a mode back into such a pair, and flip and rotate build a new
 * mode from that split. getInvertTransformMode is a separate lookup table.
 */
package com.pelratec.glio.model;

import com.privodex.ag.geometry.AGFlip;
import com.privodex.ag.geometry.AGOrientation;

/**
 * GL/IO
 * @description Type of image transform mode.
 */
public enum GLIOTransformMode {

    NONE, ROTATE_LEFT, ROTATE_RIGHT, ROTATE_UPDOWN,
    FLIP_VERTICAL_AXIS, FLIP_HORIZONTAL_AXIS,
    ROTATE_RIGHT_FLIP_VERTICAL_AXIS, ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS;

    public static final int TEXTURE_TRANSFORM_ROTATION = 90;

    public static final int DEFAULT_TRANSFORM_ROTATION = 0;
    public static final int DEFAULT_MULTIPLY = 1;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Transform
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static GLIOTransformMode flipTransformMode(GLIOTransformMode transformMode) {
        return flipTransformMode(transformMode, AGFlip.VERTICAL);
    }

    /**
     * Applying the same flip twice returns the starting mode; for example, VERTICAL turns
     * ROTATE_LEFT into ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS and back. Any other flip value, null
     * included, returns the mode unchanged because only == comparisons are made.
     */
    public static GLIOTransformMode flipTransformMode(GLIOTransformMode transformMode, AGFlip flipMode) {

        if (flipMode == AGFlip.VERTICAL) {
            switch (transformMode) {
                default:
                case NONE:      return FLIP_VERTICAL_AXIS;
                case ROTATE_LEFT:  return ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS;
                case ROTATE_RIGHT: return ROTATE_RIGHT_FLIP_VERTICAL_AXIS;
                case ROTATE_UPDOWN: return FLIP_HORIZONTAL_AXIS;
                case FLIP_VERTICAL_AXIS: return NONE;
                case FLIP_HORIZONTAL_AXIS: return ROTATE_UPDOWN;
                case ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS : return ROTATE_LEFT;
                case ROTATE_RIGHT_FLIP_VERTICAL_AXIS  : return ROTATE_RIGHT;
            }
        } else if (flipMode == AGFlip.HORIZONTAL) {
            switch (transformMode) {
                default:
                case NONE:      return FLIP_HORIZONTAL_AXIS;
                case ROTATE_LEFT:  return ROTATE_RIGHT_FLIP_VERTICAL_AXIS;
                case ROTATE_RIGHT: return ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS;
                case ROTATE_UPDOWN: return FLIP_VERTICAL_AXIS;
                case FLIP_VERTICAL_AXIS: return ROTATE_UPDOWN;
                case FLIP_HORIZONTAL_AXIS: return NONE;
                case ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS : return ROTATE_RIGHT;
                case ROTATE_RIGHT_FLIP_VERTICAL_AXIS  : return ROTATE_LEFT;
            }
        } else {
            return transformMode;
        }

    }

    /**
     * Pairs ROTATE_LEFT with ROTATE_RIGHT_FLIP_VERTICAL_AXIS and ROTATE_RIGHT with
     * ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS. Every other mode maps to itself, so applying the table
     * twice returns the input.
     */
    public static GLIOTransformMode getInvertTransformMode(GLIOTransformMode transformMode) {
        switch (transformMode) {
            default:
            case NONE:      return NONE;
            case ROTATE_LEFT:  return ROTATE_RIGHT_FLIP_VERTICAL_AXIS;
            case ROTATE_RIGHT: return ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS;
            case ROTATE_UPDOWN: return ROTATE_UPDOWN;
            case FLIP_VERTICAL_AXIS: return FLIP_VERTICAL_AXIS;
            case FLIP_HORIZONTAL_AXIS: return FLIP_HORIZONTAL_AXIS;
            case ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS : return ROTATE_RIGHT;
            case ROTATE_RIGHT_FLIP_VERTICAL_AXIS  : return ROTATE_LEFT;
        }
    }

    public static GLIOTransformMode getTransformMode(AGOrientation orientation, AGFlip flip) {
        return getTransformMode(orientation, flip, 0, DEFAULT_MULTIPLY);
    }

    public static GLIOTransformMode getTransformMode(AGOrientation orientation, AGFlip flip, int increaseDegrees) {
        return getTransformMode(orientation, flip, increaseDegrees, DEFAULT_MULTIPLY);
    }

    public static GLIOTransformMode getTransformMode(AGOrientation orientation, AGFlip flip, int increaseDegrees, int scaleMultiply) {

        // The orientation's integer is treated as degrees, scaled and then offset, so the sum can
        // be negative or exceed 360.
        int degree = (orientation.asInt() * scaleMultiply) + increaseDegrees;

        // A negative sum gets 360 added once, while a non-negative one is reduced modulo 360: -90
        // becomes 270 (ROTATE_LEFT) and 450 becomes 90 (ROTATE_RIGHT).
        if (degree < 0) {
            degree += 360;
        } else {
            degree = degree % 360;
        }

        GLIOTransformMode transformMode;

        // Only exact values 90, 180 and 270 select a rotation; 45, or a value still negative after
        // the single +360, falls through to NONE.
        if (degree == 90) {
            transformMode = GLIOTransformMode.ROTATE_RIGHT;
        } else if (degree == 180) {
            transformMode = GLIOTransformMode.ROTATE_UPDOWN;
        } else if (degree == 270) {
            transformMode = GLIOTransformMode.ROTATE_LEFT;
        } else {
            transformMode = GLIOTransformMode.NONE;
        }

        if (flip.isFlip()) {
            transformMode = flipTransformMode(transformMode, flip);
        }

        return transformMode;
    }

    /**
     * Builds the result from this mode's orientation and the given flip only, so the current flip
     * is replaced rather than combined with the new one.
     */
    public GLIOTransformMode flip(AGFlip flip) {
        return getTransformMode(this.getOrientation(), flip);
    }

    public GLIOTransformMode rotate(int degrees) {
        return getTransformMode(this.getOrientation(), this.getFlip(), degrees);
    }


    /**
     * Every mirrored mode reports VERTICAL, horizontal ones included. Together with getOrientation
     * this matches the VERTICAL table above. For example, FLIP_HORIZONTAL_AXIS is read as
     * DEGREE_180 plus a vertical flip, just as ROTATE_UPDOWN flipped vertically gives
     * FLIP_HORIZONTAL_AXIS.
     */
    public AGFlip getFlip() {
        if (this == GLIOTransformMode.NONE || this == GLIOTransformMode.ROTATE_LEFT
                || this == GLIOTransformMode.ROTATE_RIGHT || this == GLIOTransformMode.ROTATE_UPDOWN) {
            return AGFlip.NONE;
        } else {
            return AGFlip.VERTICAL;
        }
    }

    public AGOrientation getOrientation() {
        if (this == GLIOTransformMode.NONE || this == GLIOTransformMode.FLIP_VERTICAL_AXIS) {
            return AGOrientation.DEGREE_0;
        } else if (this == GLIOTransformMode.ROTATE_RIGHT || this == GLIOTransformMode.ROTATE_RIGHT_FLIP_VERTICAL_AXIS) {
            return AGOrientation.DEGREE_90;
        } else if (this == GLIOTransformMode.ROTATE_UPDOWN || this == GLIOTransformMode.FLIP_HORIZONTAL_AXIS) {
            return AGOrientation.DEGREE_180;
        } else {
            return AGOrientation.DEGREE_270;
        }
    }

}
