/*
 * Rotation in 90-degree steps, plus DEGREE_NONE for an unknown angle, with each constant carrying
 * its degree and radian values. The factories read EXIF codes or raw degrees. add and minus do the
 * arithmetic modulo 360 and rebuild the result through fromInt. getX and getY rotate coordinates
 * normalized to 0..1. DEGREE_NONE passes through add and minus unchanged, and it reports -1 from
 * asInt but 0 from asDegree.
 */
package com.privodex.ag.geometry;

import android.media.ExifInterface;

public enum AGOrientation {
    /**
     * Its value of -1 never matches an angle that fromInt has already wrapped, while its degree
     * and radian read as 0.
     */
    DEGREE_NONE(-1, 0, 0.0),
    DEGREE_0(0, 0, 0.0),
    DEGREE_90(90, 90, 1.57079632679), // 0.5pi
    DEGREE_180(180, 180, 3.14159265358), // 1pi
    DEGREE_270(270, 270, 4.71238898038); // 1.5pi

    // Values
    private int value;
    private int degree;
    private double radian;

    //////////////////////////////////////////////////
    //  Construct
    //////////////////////////////////////////////////

    private AGOrientation(int value, int degree, double radian) {
        this.value = value;
        this.degree = degree;
        this.radian = radian;
    }

    //////////////////////////////////////////////////
    //  Factory methods
    //////////////////////////////////////////////////

    public static AGOrientation fromExifOrientation(int exifOrientation) {
        // Mirrored codes map to their rotation part only, and AGFlip.fromExifOrientation supplies
        // the matching flip. UNDEFINED and unknown codes give DEGREE_NONE.
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_UNDEFINED:
                return DEGREE_NONE;

            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                return DEGREE_0;

            case ExifInterface.ORIENTATION_TRANSPOSE:
            case ExifInterface.ORIENTATION_ROTATE_90:
                return DEGREE_90;

            case ExifInterface.ORIENTATION_TRANSVERSE:
            case ExifInterface.ORIENTATION_ROTATE_270:
                return DEGREE_270;

            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return DEGREE_180;
        }

        return DEGREE_NONE;
    }

    public static AGOrientation fromInt(int intValue) {
        // Negative input is raised by 360 only once, so -90 gives DEGREE_270 while -450 stays
        // negative and gives DEGREE_NONE; 450 wraps to 90.
        if (intValue < 0) {
            intValue += 360;
        } else if (intValue >= 360) {
            intValue = intValue % 360;
        }

        // Angles that are not multiples of 90 after wrapping, such as 45, fall through to
        // DEGREE_NONE.
        for (AGOrientation value : values()) {
            if (value.value == intValue) {
                return value;
            }
        }

        return DEGREE_NONE;
    }

    //////////////////////////////////////////////////
    //  Value methods
    //////////////////////////////////////////////////

    public int asDegree() {
        return degree;
    }

    /**
     * DEGREE_NONE falls to the caller's default.
     */
    public int asExifOrientation(int exifOrientationDefault) {
        switch (this) {
            case DEGREE_0:
                return ExifInterface.ORIENTATION_NORMAL;

            case DEGREE_90:
                return ExifInterface.ORIENTATION_ROTATE_90;

            case DEGREE_180:
                return ExifInterface.ORIENTATION_ROTATE_180;

            case DEGREE_270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return exifOrientationDefault;
        }
    }

    public int asInt() {
        return value;
    }

    public int asIntDefault(int intValueDefault) {
        // Like asInt, but DEGREE_NONE's -1 is replaced by the caller's default.
        switch (this) {
            case DEGREE_90:
            case DEGREE_180:
            case DEGREE_270:
            case DEGREE_0:
                return value;
        }

        return intValueDefault;
    }

    public double asRadian() {
        return radian;
    }

    //////////////////////////////////////////////////
    //  Inner methods
    //////////////////////////////////////////////////
    //-------------------------------------------------
    //  Calculate
    //-------------------------------------------------

    public AGOrientation add(int intValueAdd) {
        // DEGREE_NONE stays DEGREE_NONE whatever is added.
        if (this == DEGREE_NONE) {
            return this;
        }

        // DEGREE_270 plus 180 is 450, which wraps to 90; DEGREE_90 plus -180 is -90, which is
        // raised to 270.
        int result = this.asDegree() + intValueAdd;

        if (result < 0) {
            result += 360;
        } else {
            result = result % 360;
        }

        return AGOrientation.fromInt(result);
    }

    public AGOrientation add(AGOrientation orientationAdd) {
        // Uses asInt, so adding DEGREE_NONE adds -1: DEGREE_0 plus DEGREE_NONE is 359, which
        // fromInt maps to DEGREE_NONE.
        return add(orientationAdd.asInt());
    }

    public AGOrientation exchangeRotation(int firstRotation, int secondRotation) {
        // Swaps two rotation values and leaves any other orientation as it is:
        // DEGREE_90.exchangeRotation(90, 270) gives DEGREE_270, and a swap target that is not a
        // multiple of 90 gives DEGREE_NONE.
        AGOrientation orientation =  this;

        if (this.asInt() == firstRotation) {
            orientation = AGOrientation.fromInt(secondRotation);
        } else if (this.asInt() == secondRotation) {
            orientation = AGOrientation.fromInt(firstRotation);
        }

        return orientation;
    }

    public float getX(float x, float y) {
        return getX(x, y, false);
    }

    public float getX(float x, float y, boolean reverseAngle) {
        // Rotates a normalized point. At 90, (x,y) becomes (1 - y, x), so (0.2, 0.1) goes to (0.9,
        // 0.2); at 270 it becomes (y, 1 - x); at 180 it becomes (1 - x, 1 - y). reverseAngle swaps
        // the 90 and 270 cases. DEGREE_NONE and DEGREE_0 return x unchanged.
        int degree = asInt();

        if (((degree == 90) && !reverseAngle) ||
                ((degree == 270) && reverseAngle)) {
            return 1.0f - y;
        } else if (degree == 180) {
            return 1.0f - x;
        } else if (((degree == 270) && !reverseAngle) ||
                ((degree == 90) && reverseAngle)) {
            return y;
        }

        return x;
    }

    public float getY(float x, float y) {
        return getY(x, y, false);
    }

    public float getY(float x, float y, boolean reverseAngle) {
        // Y half of the same mapping as getX; change both together so they stay a matching pair.
        int degree = asInt();

        if (((degree == 90) && !reverseAngle) ||
                ((degree == 270) && reverseAngle)) {
            return x;
        } else if (degree == 180) {
            return 1.0f - y;
        } else if (((degree == 270) && !reverseAngle) ||
                ((degree == 90) && reverseAngle)) {
            return 1.0f - x;
        }

        return y;
    }

    public boolean isLandscape() {
        // DEGREE_NONE is neither landscape nor portrait.
        return (this == DEGREE_90 || this == DEGREE_270);
    }

    public boolean isPortrait() {
        return (this == DEGREE_0 || this == DEGREE_180);
    }

    public AGOrientation minus(int intValueMinus) {
        if (this == DEGREE_NONE) {
            return this;
        }

        // DEGREE_90 minus 180 is -90, which is raised to 270.
        int result = this.asDegree() - intValueMinus;

        if (result < 0) {
            result += 360;
        } else {
            result = result % 360;
        }

        return AGOrientation.fromInt(result);
    }

    public AGOrientation minus(AGOrientation orientationMinus) {
        // Uses asInt, so subtracting DEGREE_NONE adds 1: DEGREE_90 becomes 91 and then
        // DEGREE_NONE.
        return minus(orientationMinus.asInt());
    }
}
