/*
 * Maps eight image transforms, each a rotation of 0, 90, 180 or 270 combined with an optional
 * flip, to and from integer codes, orientation and flip pairs, and degree values. getTransformMode
 * is the hub: it wraps a degree sum into a base rotation mode and then calls flipTransformMode,
 * whose two lookup tables define how each mode changes under a horizontal or vertical flip.
 * Instance methods such as flip and rotate split the current mode with getOrientation and getFlip
 * and rebuild a mode through getTransformMode, so the split and the tables must stay consistent
 * with each other.
 */
package com.privodex.gl.model;

import com.privodex.ag.geometry.AGFlip;
import com.privodex.ag.geometry.AGOrientation;

public enum GLTransformMode {

    NONE,
    ROTATE_LEFT,
    ROTATE_UP_DOWN,
    ROTATE_RIGHT,
    FLIP_VERTICAL,
    ROTATE_RIGHT_FLIP_HORIZONTAL,
    FLIP_HORIZONTAL,
    ROTATE_RIGHT_FLIP_VERTICAL,
    ;

    /**
     * Factor that the two- and three-argument getTransformMode overloads pass as multiply, which
     * leaves the orientation value unscaled.
     */
    public static final int DEFAULT_MULTIPLY = 1;
    public static final int DEFAULT_TRANSFORM_ROTATION = 0;
    public static final int TEXTURE_TRANSFORM_ROTATION = 90;

    // <--- VALUE OF
    public static GLTransformMode valueOf(int intValue) {
        // Unknown codes fall back to NONE.
        for (GLTransformMode mode : values()) {
            // Each mode has a distinct code, so the first match is the only one; -1 resolves to
            // NONE, which is first in values() and also owns that code.
            if (intValue == mode.asInt()) {
                return mode;
            }
        }
        return GLTransformMode.NONE;
    }
    // VALUE OF --->

    // <--- GETTERS
    public GLTransformMode flip(AGFlip flip) {
        // Keeps this mode's orientation and combines its own flip (NONE or VERTICAL, per getFlip)
        // with the requested one through AGFlip.flip before rebuilding the mode.
        return getTransformMode(getOrientation(), getFlip().flip(flip));
    }

    public int getDegree() {
        return getOrientation().asInt();
    }

    public AGFlip getFlip() {
        // Flipped modes always report VERTICAL, so a horizontal flip is expressed as a vertical
        // flip on a rotation 180 degrees apart; this matches the vertical table in
        // flipTransformMode, where ROTATE_UP_DOWN flipped vertically gives FLIP_HORIZONTAL.
        if (this == NONE || this == ROTATE_LEFT || this == ROTATE_RIGHT || this == ROTATE_UP_DOWN) {
            return AGFlip.NONE;
        }
        return AGFlip.VERTICAL;
    }

    public AGOrientation getOrientation() {
        if (this == NONE || this == FLIP_VERTICAL) {
            return AGOrientation.DEGREE_0;
        }
        if (this == ROTATE_RIGHT || this == ROTATE_RIGHT_FLIP_HORIZONTAL) {
            return AGOrientation.DEGREE_90;
        }
        if (this == ROTATE_UP_DOWN || this == FLIP_HORIZONTAL) {
            return AGOrientation.DEGREE_180;
        }
        // ROTATE_LEFT and ROTATE_RIGHT_FLIP_VERTICAL reach this fallback.
        return AGOrientation.DEGREE_270;
    }

    public boolean isFlipEnabled() {
        // True exactly when getFlip returns VERTICAL.
        return !(this == NONE || this ==  ROTATE_LEFT || this == ROTATE_RIGHT || this == ROTATE_UP_DOWN);
    }

    public boolean isRotatedEnabled() {
        // False for the four modes whose orientation is 90 or 270 degrees, true for those at 0 or
        // 180.
        return !(this == ROTATE_LEFT || this == ROTATE_RIGHT || this == ROTATE_RIGHT_FLIP_HORIZONTAL || this == ROTATE_RIGHT_FLIP_VERTICAL);
    }
    // GETTERS --->

    // <-- ANY
    public int asInt() {
        // Codes run from -1 to 6, one per mode.
        if (this == NONE) {
            return -1;

        } else if (this == ROTATE_LEFT) {
            return 0;

        } else if (this == ROTATE_UP_DOWN) {
            return 1;

        } else if (this == ROTATE_RIGHT) {
            return 2;

        } else if (this == FLIP_VERTICAL) {
            return 3;

        } else if (this == ROTATE_RIGHT_FLIP_HORIZONTAL) {
            return 4;

        } else if (this == ROTATE_RIGHT_FLIP_VERTICAL) {
            return 5;

        } else if (this == FLIP_HORIZONTAL) {
            return 6;
        }

        return -1;
    }

    public GLTransformMode rotate(int angle) {
        int rotate = angle;

        // For a flipped mode, AGFlip.isReverseAngle decides whether the angle is mirrored; the
        // possibly negated angle becomes the offset added to the orientation in getTransformMode.
        if (getFlip().isReverseAngle()) {
            rotate = -rotate;
        }

        return getTransformMode(getOrientation(), getFlip(), rotate);
    }
    // ANY -->

    public static GLTransformMode flipTransformMode(GLTransformMode mode) {
        return flipTransformMode(mode, AGFlip.VERTICAL);
    }

    /**
     * Applies the given flip to an existing mode.
     */
    public static GLTransformMode flipTransformMode(GLTransformMode mode, AGFlip flip) {
        // Each table undoes itself: applying the same flip twice returns the starting mode, for
        // example NONE goes to FLIP_HORIZONTAL and back.
        if (flip == AGFlip.HORIZONTAL) {
            return switch (mode) {
                case NONE -> GLTransformMode.FLIP_HORIZONTAL;
                case ROTATE_LEFT -> GLTransformMode.ROTATE_RIGHT_FLIP_HORIZONTAL;
                case ROTATE_RIGHT -> GLTransformMode.ROTATE_RIGHT_FLIP_VERTICAL;
                case ROTATE_UP_DOWN -> GLTransformMode.FLIP_VERTICAL;
                case FLIP_VERTICAL -> GLTransformMode.ROTATE_UP_DOWN;
                case FLIP_HORIZONTAL -> GLTransformMode.NONE;
                case ROTATE_RIGHT_FLIP_HORIZONTAL -> GLTransformMode.ROTATE_LEFT;
                case ROTATE_RIGHT_FLIP_VERTICAL -> GLTransformMode.ROTATE_RIGHT;
            };

        } else if (flip == AGFlip.VERTICAL) {
            return switch (mode) {
                case NONE -> GLTransformMode.FLIP_VERTICAL;
                case FLIP_HORIZONTAL -> GLTransformMode.ROTATE_UP_DOWN;
                case ROTATE_UP_DOWN -> GLTransformMode.FLIP_HORIZONTAL;
                case FLIP_VERTICAL -> GLTransformMode.NONE;
                case ROTATE_LEFT -> GLTransformMode.ROTATE_RIGHT_FLIP_VERTICAL;
                case ROTATE_RIGHT -> GLTransformMode.ROTATE_RIGHT_FLIP_HORIZONTAL;
                case ROTATE_RIGHT_FLIP_HORIZONTAL -> GLTransformMode.ROTATE_RIGHT;
                case ROTATE_RIGHT_FLIP_VERTICAL -> GLTransformMode.ROTATE_LEFT;
            };

        }
        else if (flip == AGFlip.HORIZONTAL_VERTICAL) {
            // Horizontal first, then vertical: NONE becomes FLIP_HORIZONTAL, then ROTATE_UP_DOWN.
            return flipTransformMode(flipTransformMode(mode, AGFlip.HORIZONTAL), AGFlip.VERTICAL);
        }

        // Any other flip value, such as AGFlip.NONE or null, leaves the mode unchanged.
        return mode;
    }

    public static GLTransformMode getInvertTransformMode(GLTransformMode mode) {
        // ROTATE_LEFT and ROTATE_RIGHT_FLIP_VERTICAL swap, as do ROTATE_RIGHT and
        // ROTATE_RIGHT_FLIP_HORIZONTAL; the other four modes map to themselves.
        return switch (mode) {
            case NONE -> GLTransformMode.NONE;
            case ROTATE_LEFT -> GLTransformMode.ROTATE_RIGHT_FLIP_VERTICAL;
            case ROTATE_RIGHT -> GLTransformMode.ROTATE_RIGHT_FLIP_HORIZONTAL;
            case ROTATE_UP_DOWN -> GLTransformMode.ROTATE_UP_DOWN;
            case FLIP_VERTICAL -> GLTransformMode.FLIP_VERTICAL;
            case FLIP_HORIZONTAL -> GLTransformMode.FLIP_HORIZONTAL;
            case ROTATE_RIGHT_FLIP_HORIZONTAL -> GLTransformMode.ROTATE_RIGHT;
            case ROTATE_RIGHT_FLIP_VERTICAL -> GLTransformMode.ROTATE_LEFT;
        };
    }

    public static GLTransformMode getTransformMode(int degree, boolean flipped) {
        // A true flag selects a vertical flip; AGOrientation.fromInt turns the degree into an
        // orientation.
        return getTransformMode(AGOrientation.fromInt(degree), flipped ? AGFlip.VERTICAL : AGFlip.NONE);
    }
    public static GLTransformMode getTransformMode(AGOrientation orientation, AGFlip flip) {
        return getTransformMode(orientation, flip, 0, DEFAULT_MULTIPLY);
    }
    public static GLTransformMode getTransformMode(AGOrientation orientation, AGFlip flip, int offset) {
        return getTransformMode(orientation, flip, offset, DEFAULT_MULTIPLY);
    }
    public static GLTransformMode getTransformMode(AGOrientation orientation, AGFlip flip, int offset, int multiply) {

        GLTransformMode mode = GLTransformMode.NONE;
        // The sum is brought into 0 to 359: a negative sum gets 360 added once, so -90 becomes
        // 270, and any other sum is taken modulo 360, so 270 plus an offset of 180 gives 450 and
        // then 90.
        int degree = (orientation.asInt() * multiply + offset);
        if (degree < 0) {
            degree = 360 + degree;
        } else {
            degree = degree % 360;
        }

        // Any value other than 90, 180 or 270, including 0 and angles such as 45, keeps NONE as
        // the base mode.
        if (degree == 90) {
            mode = GLTransformMode.ROTATE_RIGHT;
        } else if (degree == 180) {
            mode = GLTransformMode.ROTATE_UP_DOWN;
        } else if (degree == 270) {
            mode = GLTransformMode.ROTATE_LEFT;
        }

        // The flip is applied after the rotation is chosen when flip.isFlip() holds, so VERTICAL
        // with a wrapped sum of 90 turns ROTATE_RIGHT into ROTATE_RIGHT_FLIP_HORIZONTAL.
        if (flip.isFlip()) {
            mode = flipTransformMode(mode, flip);
        }

        return mode;
    }

}
