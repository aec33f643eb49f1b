/*
 * Models a rotation as one of four right angles, or DEGREE_NONE for any other value, and converts
 * between degrees, radians and enum constants. Arithmetic goes through asInt, wraps the result
 * into 0 to 359 and maps it back with fromInt, so any result that is not a multiple of 90 becomes
 * DEGREE_NONE. getX and getY rotate normalised 0 to 1 coordinates to match the orientation, with
 * optional mirroring.
 */
package com.privodex.global;

public enum GlobalOrientation {

    DEGREE_NONE,
    DEGREE_0,
    DEGREE_90,
    DEGREE_180,
    DEGREE_270;

    public static GlobalOrientation fromInt(int degrees) {

        // Negatives are wrapped only once: -90 becomes 270, but -450 becomes -90 and so maps to
        // DEGREE_NONE.
        if (degrees < 0) degrees = 360 + degrees;
        else if (degrees >= 360) degrees = degrees % 360;


        switch (degrees) {
            case 0:      return DEGREE_0;
            case 90:    return DEGREE_90;
            case 180:   return DEGREE_180;
            case 270:   return DEGREE_270;
            default:    return DEGREE_NONE;
        }
    }

    /**
     * DEGREE_NONE absorbs any rotation. For example, DEGREE_270.add(180) gives 450, which wraps to
     * 90, so the result is DEGREE_90.
     */
    public GlobalOrientation add(int rotation) {
        if (this == DEGREE_NONE) {
            return this;
        }

        int afterDegree = this.asInt() + rotation;

        if (afterDegree < 0) afterDegree = 360 + afterDegree;
        else afterDegree = afterDegree % 360;

        return fromInt(afterDegree);
    }

    public GlobalOrientation minus(int rotation) {
        if (this == DEGREE_NONE) {
            return this;
        }
        // For example, DEGREE_90.minus(180) gives -90, which wraps to 270.
        int afterDegree = this.asInt() - rotation;

        if (afterDegree < 0) afterDegree = 360 + afterDegree;
        else afterDegree = afterDegree % 360;

        return fromInt(afterDegree);
    }


    /**
     * A DEGREE_NONE argument contributes -1. For example, DEGREE_0.add(DEGREE_NONE) gives 359,
     * which maps to DEGREE_NONE.
     */
    public GlobalOrientation add(GlobalOrientation orientation) {
        return add(orientation.asInt());
    }

    public GlobalOrientation minus(GlobalOrientation orientation) {
        return minus(orientation.asInt());
    }

    public boolean isLandscape() {
        return (this == DEGREE_90 || this == DEGREE_270);
    }

    public boolean isPortrait() {
        return (this == DEGREE_0 || this == DEGREE_180);
    }

    /**
     * Returns radians in steps of pi/2. DEGREE_NONE maps to 0, the same as DEGREE_0.
     */
    public float asAngle() {
        switch (this) {
            case DEGREE_0:      return 0f;
            case DEGREE_90:     return 1.5707963267948966f;
            case DEGREE_180:    return 3.141592653589793f;
            case DEGREE_270:    return 4.71238898038469f;
            default:            return 0f;
        }
    }

    public int asInt() {
        switch (this) {
            case DEGREE_0:      return 0;
            case DEGREE_90:     return 90;
            case DEGREE_180:    return 180;
            case DEGREE_270:    return 270;
            default:            return -1;
        }
    }

    public int asIntDefault(int defaultValue) {
        switch (this) {
            case DEGREE_0:      return 0;
            case DEGREE_90:     return 90;
            case DEGREE_180:    return 180;
            case DEGREE_270:    return 270;
            default:            return defaultValue;
        }
    }

    // (fromOrientation, toOrientation)
    public GlobalOrientation exchangeRotation(int fromInt, int toInt) {

        // Swaps two angles: matching fromInt gives toInt and matching toInt gives fromInt. For
        // example, DEGREE_90.exchangeRotation(90, 270) gives DEGREE_270. Any other orientation is
        // returned unchanged.
        if (asInt() == fromInt) {
            return fromInt(toInt);
        } else if (asInt() == toInt) {
            return fromInt(fromInt);
        }

        return this;
    }

    public float getX(float x, float y) {
        return getX(x, y, false);
    }
    
    public float getY(float x, float y) {
        return getY(x, y, false);
    }

    /**
     * For DEGREE_90, the point (0.2, 0.7) maps to x 0.3, and getY gives 0.2. Mirroring swaps the
     * 90 and 270 cases. The 180 case ignores mirroring, and DEGREE_0 and DEGREE_NONE pass the
     * coordinates through.
     */
    public float getX(float x, float y, boolean isMirrored) {

        int degree = asInt();

        if ((degree == 90 && !isMirrored) || (degree == 270 && isMirrored)) {

            return 1f - y;

        } else if (degree == 180) {

            return 1f - x;

        } else if ((degree == 270 && !isMirrored) || (degree == 90 && isMirrored)) {

            return y;

        } else {
            return x;
        }
    }

    public float getY(float x, float y, boolean isMirrored) {

        int degree = asInt();

        if ((degree == 90 && !isMirrored) || (degree == 270 && isMirrored)) {

            return x;

        } else if (degree == 180) {

            return 1f - y;

        } else if ((degree == 270 && !isMirrored) || (degree == 90 && isMirrored)) {

            return 1f - x;

        } else {
            return y;
        }
    }
}
