/*
 * Float counterpart of AGSize with the same fitting, limiting and rescaling helpers; values stay
 * unrounded until toIntSize truncates them to integers. The getLimitedSize and getStandardSize
 * overloads take AGSize, AGSizeF or raw floats with a float or double length, and all of them lead
 * into the (float, float, double) versions. Those versions do their math in double and cast the
 * results to float. toString writes "[w,h]", and fromString reads that form as well as "{w,h}".
 */
package com.privodex.ag.geometry;

import android.util.SizeF;

public class AGSizeF implements Cloneable {

    public float width;
    public float height;

    public AGSizeF() {
        width = height = 0.f;
    }

    public AGSizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public AGSizeF(SizeF size) {
        width = size.getWidth();
        height = size.getHeight();
    }

    public AGSizeF(AGSize size) {
        width = size.width;
        height = size.height;
    }

    public AGSizeF(AGSizeF rectF) {
        width = rectF.width;
        height = rectF.height;
    }

    @Override
    public AGSizeF clone() {
        return new AGSizeF(this);
    }

    /**
     * Plain float division: a zero divisor gives Infinity or NaN rather than an exception, and
     * nothing is rounded, unlike AGSize.divide.
     */
    public void divide(AGSizeF aSizeF) {
        width /= aSizeF.width;
        height /= aSizeF.height;
    }

    public final boolean equals(AGSizeF compareSizeF) {
        return width == compareSizeF.width && height == compareSizeF.height;
    }

    /**
     * Brackets of a kind are removed only when both the opening and the closing one are present;
     * otherwise the text is split as it is. Float.parseFloat accepts surrounding spaces, but a
     * leftover bracket or a missing second field throws.
     */
    public static AGSizeF fromString(String stringValue) {
        if (stringValue.contains("[") && stringValue.contains("]")) {
            stringValue = stringValue.replace("[","");
            stringValue = stringValue.replace("]","");
            
        } else if (stringValue.contains("{") && stringValue.contains("}")) {
            stringValue = stringValue.replace("{","");
            stringValue = stringValue.replace("}","");
        }

        String[] split = stringValue.split("\\,");

        return new AGSizeF(Float.parseFloat(split[0]), Float.parseFloat(split[1]));
    }

    /**
     * Same rule as AGSize.getInnerFitSize without rounding: this 100x200 against target 16x9 keeps
     * width 100 and gives height 56.25.
     */
    public final AGSizeF getInnerFitSize(AGSizeF aTargetSize) {
        AGSizeF innerFit = new AGSizeF();

        float ownWidth = width;
        float ownHeight = height;

        float targetWidth = aTargetSize.width;
        float targetHeight = aTargetSize.height;

        if (ownWidth / ownHeight < targetWidth / targetHeight) {
            innerFit.width = ownWidth;
            innerFit.height = width * targetHeight / aTargetSize.width;

        } else {
            innerFit.height = ownHeight;
            innerFit.width = height * targetWidth / aTargetSize.height;
        }

        return innerFit;
    }

    public static AGSizeF getLimitedSize(AGSize limitSize, float length) {
        return getLimitedSize(limitSize.width, limitSize.height, length);
    }

    public static AGSizeF getLimitedSize(AGSize limitSize, double length) {
        return getLimitedSize(limitSize.width, limitSize.height, length);
    }

    public static AGSizeF getLimitedSize(AGSizeF limitSizeF, float length) {
        return getLimitedSize(limitSizeF.width, limitSizeF.height, length);
    }

    public static AGSizeF getLimitedSize(AGSizeF limitSizeF, double length) {
        return getLimitedSize(limitSizeF.width, limitSizeF.height, length);
    }

    public static AGSizeF getLimitedSize(float width, float height, float length) {
        return getLimitedSize(width, height, (double) length);
    }

    /**
     * Caps the longer side at length and scales the other side in proportion; a size within the
     * limit passes through. Example: 400x200 with length 100 gives 100x50, a square 300x300 takes
     * the height branch and gives 100x100, and 50x80 is returned unchanged.
     */
    public static AGSizeF getLimitedSize(float width, float height, double length) {
        AGSizeF resultSize = new AGSizeF(width, height);

        if (resultSize.width > resultSize.height) {
            if (resultSize.width > length) {
                resultSize.set((float) length, (float) (length * height / width));
            }

        }
        else {
            if (resultSize.height > length) {
                resultSize.set((float) (width * length / height), (float) length);

            }
        }

        return resultSize;
    }

    /**
     * No clamping: each amount is subtracted once, and the result may be negative.
     */
    public final AGSizeF getInsetSize(float horizontal, float vertical) {
        return new AGSizeF(width - horizontal, height - vertical);
    }

    public final float getLongLength() {
        return width < height ? height : width;
    }

    public final AGSizeF getMarginSize(AGEdgeF edge) {
        return new AGSizeF(width - edge.horizontal(), height - edge.vertical());
    }

    /**
     * Height over width, so 1920x1080 gives 0.5625; a zero width gives Infinity, or NaN when the
     * height is also zero.
     */
    public final float getRatio() {
        return height / width;
    }

    public final AGSizeF getScaledSize(float scaleFactor) {
        return getScaledSize(scaleFactor, scaleFactor);
    }

    public final AGSizeF getScaledSize(float widthScale, float heightScale) {
        AGSizeF scaledSize = new AGSizeF(this);

        scaledSize.width *= widthScale;
        scaledSize.height *= heightScale;

        return scaledSize;
    }

    public final float getShortLength() {
        return width > height ? height : width;
    }

    public static AGSizeF getStandardSize(AGSize targetSize, float length, boolean basedOnWidth) {
        return getStandardSize(targetSize.width, targetSize.height, length, basedOnWidth);
    }

    public static AGSizeF getStandardSize(AGSize targetSize, double length, boolean basedOnWidth) {
        return getStandardSize(targetSize.width, targetSize.height, length, basedOnWidth);
    }

    public static AGSizeF getStandardSize(AGSizeF targetSizeF, float length, boolean basedOnWidth) {
        return getStandardSize(targetSizeF.width, targetSizeF.height, length, basedOnWidth);
    }

    public static AGSizeF getStandardSize(AGSizeF targetSizeF, double length, boolean basedOnWidth) {
        return getStandardSize(targetSizeF.width, targetSizeF.height, length, basedOnWidth);
    }

    public static AGSizeF getStandardSize(float width, float height, float length, boolean basedOnWidth) {
        return getStandardSize(width, height, (double) length, basedOnWidth);
    }

    /**
     * Same branch rules as AGSize.getStandardSize, unrounded. 300x200 with length 100 and
     * basedOnWidth true gives 100x66.67, and 200x300 with 100 and false gives 100x150. Every other
     * case sets the height to length.
     */
    public static AGSizeF getStandardSize(float width, float height, double length, boolean basedOnWidth) {
        if ((width > height) && basedOnWidth) {
            return new AGSizeF((float) length, (float) (height * length / width));

        }
        else if ((width < height) && !basedOnWidth) {
            return new AGSizeF((float) length, (float) (height * length / width));

        }
        else {
            return new AGSizeF((float) (width * length / height), (float) length);
        }
    }

    public int heightInt() {
        return (int) height;
    }

    public boolean isEmpty() {
        return width == 0.f && height == 0.f;
    }

    public boolean isValid() {
        return width != 0.f || height != 0.f;
    }

    public boolean isZero() {
        return width == 0.f && height == 0.f;
    }

    public final float max() {
        return Math.max(width, height);
    }

    public final float min() {
        return Math.min(width, height);
    }

    public void set(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void set(AGSizeF aSizeF) {
        width = aSizeF.width;
        height = aSizeF.height;
    }

    public void setZero() {
        width = height = 0.f;
    }

    /**
     * Truncates toward zero: 2.9 becomes 2 and -2.9 becomes -2.
     */
    public final AGSize toIntSize() {
        return new AGSize((int) width, (int) height);
    }

    public AGSizeF toLimitedSize(float length) {
        return getLimitedSize(width, height, length);
    }

    public SizeF toSizeF() {
        return new SizeF(width, height);
    }

    public AGSizeF toStandardSize(float length, boolean basedOnWidth) {
        return getStandardSize(width, height, length, basedOnWidth);
    }

    public static AGSizeF zero() {
        return new AGSizeF();
    }

    public final String toString() {
        return "[" + width + "," + height + "]";
    }

    public int widthInt() {
        return (int) width;
    }

}
