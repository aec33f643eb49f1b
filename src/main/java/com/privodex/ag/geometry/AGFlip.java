/*
 * Mirror state stored as a two-bit mask, with bit 0 for horizontal and bit 1 for vertical, so
 * combining flips is an XOR of masks. The factories turn EXIF orientation codes or raw masks into
 * a constant. getX and getY apply the mirror to coordinates normalized to 0..1.
 */
package com.privodex.ag.geometry;

import android.media.ExifInterface;

public enum AGFlip {
    NONE(0),
    HORIZONTAL(1 << 0),
    VERTICAL(1 << 1),
    HORIZONTAL_VERTICAL(1 << 0 | 1 << 1);

    // Values
    private int value;

    //////////////////////////////////////////////////
    //  Construct
    //////////////////////////////////////////////////

    private AGFlip(int value) {
        this.value = value;
    }

    //////////////////////////////////////////////////
    //  Factory methods
    //////////////////////////////////////////////////

    public static AGFlip fromExifOrientation(int exifOrientation) {
        // Both EXIF mirror codes give HORIZONTAL, and the transpose and transverse codes give VERTICAL.
        // Every other code gives NONE.
        switch (exifOrientation) {
            // Together with AGOrientation.fromExifOrientation, each mirrored code becomes a
            // rotation plus one of these flips; for example, FLIP_VERTICAL becomes DEGREE_180 with
            // HORIZONTAL.
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return HORIZONTAL;
            case ExifInterface.ORIENTATION_TRANSPOSE:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return VERTICAL;
        }
        return NONE;
    }

    public static AGFlip fromInt(int intValue) {
        // Linear search over the four masks; any int outside 0..3 gives NONE.
        for (AGFlip value : values()) {
            if (value.asInt() == intValue) {
                return value;
            }
        }
        return NONE;
    }

    //////////////////////////////////////////////////
    //  Value methods
    //////////////////////////////////////////////////

    public int asInt() {
        return value;
    }

    //////////////////////////////////////////////////
    //  Inner methods
    //////////////////////////////////////////////////

    public AGFlip exchangeAxis() {
        // Toggles both bits, the same as XOR with 3: HORIZONTAL becomes VERTICAL and NONE becomes
        // HORIZONTAL_VERTICAL.
        switch (this) {
            case NONE:
                return HORIZONTAL_VERTICAL;
            case HORIZONTAL:
                return VERTICAL;
            case VERTICAL:
                return HORIZONTAL;
            case HORIZONTAL_VERTICAL:
                return NONE;
        }
        return NONE;
    }

    public AGFlip flip(AGFlip flip) {
        // XOR of masks: HORIZONTAL.flip(VERTICAL) is 1 ^ 2 = 3, HORIZONTAL_VERTICAL, and applying
        // the same flip twice cancels to NONE.
        return AGFlip.fromInt(this.asInt() ^ flip.asInt());
    }

    public float getX(float x, float y) {
        switch (this) {
            case HORIZONTAL:
            case HORIZONTAL_VERTICAL:
                // Mirrors a normalized x, so 0.25 becomes 0.75; y is not used here.
                return 1.0f - x;
        }
        return x;
    }

    public float getY(float x, float y) {
        switch (this) {
            case VERTICAL:
            case HORIZONTAL_VERTICAL:
                return 1.0f - y;
        }
        return y;
    }

    public boolean isFlip() {
        return this != NONE;
    }

    public boolean isReverseAngle() {
        // True for a single-axis mirror, which reverses the sense of rotation; mirroring both axes
        // equals a 180-degree turn, so HORIZONTAL_VERTICAL does not.
        return (this == AGFlip.HORIZONTAL || this == AGFlip.VERTICAL);
    }

    public AGFlip reverse() {
        // Swaps the two single-axis flips and keeps NONE and HORIZONTAL_VERTICAL as they are;
        // unlike exchangeAxis, it does not toggle both bits.
        switch (this) {
            case NONE:
                return NONE;
            case HORIZONTAL:
                return VERTICAL;
            case VERTICAL:
                return HORIZONTAL;
            case HORIZONTAL_VERTICAL:
                return AGFlip.HORIZONTAL_VERTICAL;
        }
        return NONE;
    }
}
