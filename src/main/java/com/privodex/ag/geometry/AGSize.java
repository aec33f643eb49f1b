/*
 * Integer width/height pair with helpers that fit, limit and rescale sizes while keeping the
 * aspect ratio, plus conversion to and from Bitmap, android.util.Size, AGSizeF and a "{w,h}"
 * string. Several helpers compute in float and cast back, truncating toward zero, and
 * getOriginSize delegates to the float getOriginSizeF. The toLimitedSize and toStandardSize
 * instance methods forward this size's fields to the static versions. The fields are public; among
 * the methods only set, setZero and divide change them.
 */
package com.privodex.ag.geometry;

import android.graphics.Bitmap;
import android.util.Size;

public class AGSize implements Cloneable {

    public int width;
    public int height;

    public AGSize() {
        width = height = 0;
    }

    public AGSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public AGSize(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    public AGSize(Size size) {
        width = size.getWidth();
        height = size.getHeight();
    }

    public AGSize(AGSize size) {
        width = size.width;
        height = size.height;
    }

    public AGSize(AGSizeF sizeF) {
        width = (int) sizeF.width;
        height = (int) sizeF.height;
    }

    @Override
    public AGSize clone() {
        return new AGSize(this);
    }

    /**
     * Divides each side by a float factor and rounds to nearest: 101 / 2.0 gives 51. A zero factor
     * does not throw: Math.round turns the resulting Infinity into Integer.MAX_VALUE and a 0/0 NaN
     * into 0.
     */
    public void divide(AGSizeF aSizeF) {
        width = Math.round(width / aSizeF.width);
        height = Math.round(height / aSizeF.height);
    }

    public final boolean equals(AGSize compareSize) {
        return width == compareSize.width && height == compareSize.height;
    }

    /**
     * Reads the "{w,h}" form written by toString: it removes the braces, splits on commas and
     * parses the first two fields as ints. Extra fields are ignored, fewer than two throw
     * ArrayIndexOutOfBoundsException, and spaces or decimals make Integer.parseInt throw
     * NumberFormatException.
     */
    public static AGSize fromString(String stringValue) {
        stringValue = stringValue.replace("{","");
        stringValue = stringValue.replace("}","");
        String[] split = stringValue.split("\\,");

        return new AGSize(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
    }

    /**
     * Returns the largest size with the target's aspect that fits inside this one, keeping this
     * size's limiting side. Example: this 100x200 (ratio 0.5) against target 16x9 (about 1.78)
     * keeps width 100 and sets height to 100*9/16 = 56 with integer division.
     */
    public final AGSize getInnerFitSize(AGSize aTargetSize) {
        AGSize innerFit = new AGSize();

        if (width / heightFloat() < aTargetSize.width / aTargetSize.heightFloat()) {
            innerFit.width = width;
            innerFit.height = width * aTargetSize.height / aTargetSize.width;

        } else {
            innerFit.height = height;
            innerFit.width = height * aTargetSize.width / aTargetSize.height;
        }

        return innerFit;
    }

    /** Both sides scaled by ratio and truncated: 5x3 at 0.5 gives 2x1. */
    public static AGSize getRatioSize(float width, float height, float ratio) {
        return new AGSize((int) (width * ratio), (int) (height * ratio));
    }

    public static AGSize getLimitedSize(AGSize limitSize, int length) {
        return getLimitedSize(limitSize.width, limitSize.height, length);
    }

    /**
     * Caps the longer side at length and scales the other side by the same factor, truncating; a
     * size already within length is returned unchanged. Example: 400x200 with length 100 gives
     * 100x50. A square takes the else branch and is limited by its height.
     */
    public static AGSize getLimitedSize(int width, int height, int length) {
        AGSize resultSize = new AGSize(width, height);

        if (resultSize.width > resultSize.height) {
            if (resultSize.width > length) {
                resultSize.set((int) ((float) length), (int) ((float) length * height / (float) width));
            }

        } else {
            if (resultSize.height > length) {
                resultSize.set((int) ((float) width * length / (float) height), (int) ((float) length));
            }
        }

        return resultSize;
    }

    /**
     * Shrinks the source to the bound along its longer axis, then caps the resulting width at
     * aMaxLength. A portrait source (width < height) scales to the bound's height and any other to
     * the bound's width; a source within the bound is copied and skips the cap. Example:
     * 1000x2000, bound 500x800, max 600 gives 400x800. Example: 3000x1000, bound 2000x2000, max
     * 1500 gives 2000x666.7, then the cap makes it 1500x500.
     */
    public static AGSizeF getOriginSizeF(AGSizeF aSourceSizeF, AGSizeF aMaxLengthSizeF, int aMaxLength) {
        AGSizeF originSize = new AGSizeF();

        if (aSourceSizeF.width < aSourceSizeF.height) {
            // If source are more slim & longer...

            if (aSourceSizeF.height > aMaxLengthSizeF.height) {

                originSize.width = aMaxLengthSizeF.height * (aSourceSizeF.width / aSourceSizeF.height);
                originSize.height = aMaxLengthSizeF.height;

                if (originSize.width > aMaxLength) {
                    originSize.width = aMaxLength;
                    originSize.height = aMaxLength * (aSourceSizeF.height / aSourceSizeF.width);
                }

            } else {
                originSize.set(aSourceSizeF);
            }

        } else {
            // If source are more wide & shorter...

            if (aSourceSizeF.width > aMaxLengthSizeF.width) {

                originSize.width = aMaxLengthSizeF.width;
                originSize.height = aMaxLengthSizeF.width * (aSourceSizeF.height / aSourceSizeF.width);

                if (originSize.width > aMaxLength) {
                    originSize.width = aMaxLength;
                    originSize.height = aMaxLength * (aSourceSizeF.height / aSourceSizeF.width);
                }

            } else {
                originSize.set(aSourceSizeF);
            }
        }

        return originSize;
    }

    /**
     * Converts both sizes to float, runs getOriginSizeF and truncates the result, so 666.7 becomes
     * 666.
     */
    public static AGSize getOriginSize(AGSize aSourceSize, AGSize aMaxLengthSize, int maxLength) {
        return getOriginSizeF(aSourceSize.toFloatSize(), aMaxLengthSize.toFloatSize(), maxLength).toIntSize();
    }

    /**
     * Subtracts each amount once and does not clamp, so the result can be negative;
     * AGRectF.getInsetRect instead takes each amount from both sides and clamps at zero.
     */
    public final AGSize getInsetSize(int horizontal, int vertical) {
        return new AGSize(width - horizontal, height - vertical);
    }

    public final int getLongLength() {
        return width < height ? height : width;
    }

    public final AGSize getMarginSize(AGEdge edge) {
        return new AGSize(width - edge.horizontal(), height - edge.vertical());
    }

    /**
     * Height over width, e.g. 1920x1080 gives 0.5625; a zero width gives Infinity, or NaN when the
     * height is also zero.
     */
    public final float getRatio() {
        return (float) height / (float) width;
    }

    public final AGSize getScaledSize(float scaleFactor) {
        return getScaledSize(scaleFactor, scaleFactor);
    }

    public final AGSize getScaledSize(float scaleFactorX, float scaleFactorY) {
        AGSize scaledSize = new AGSize(this);

        scaledSize.width = (int) ((float) scaledSize.width * scaleFactorX);
        scaledSize.height = (int) ((float) scaledSize.height * scaleFactorY);

        return scaledSize;
    }

    public final int getShortLength() {
        return width > height ? height : width;
    }

    public static AGSize getStandardSize(AGSize targetSize, int length, boolean basedOnWidth) {
        return getStandardSize(targetSize.width, targetSize.height, length, basedOnWidth);
    }

    /**
     * Sets one side to length and scales the other to keep the aspect, truncating. A landscape
     * size with basedOnWidth true gets width = length (400x200, 100 gives 100x50). A portrait size
     * with basedOnWidth false also gets width = length (200x400, 100 gives 100x200). Every other
     * case, squares included, gets height = length (200x400, 100, true gives 50x100).
     */
    public static AGSize getStandardSize(int width, int height, int length, boolean basedOnWidth) {
        if ((width > height) && basedOnWidth) {
            return new AGSize((int) ((float) length), (int) ((float) height * length / (float) width));
        } else if ((width < height) && !basedOnWidth) {
            return new AGSize((int) ((float) length), (int) ((float) height * length / (float) width));
        } else {
            return new AGSize((int) ((float) width * length / (float) height), (int) ((float) length));
        }
    }

    public float heightFloat() {
        return (float) height;
    }

    public boolean isEmpty() {
        return width == 0 && height == 0;
    }

    /**
     * True when either side is nonzero, the exact opposite of isZero and isEmpty, which share one
     * test.
     */
    public boolean isValid() {
        return width != 0 || height != 0;
    }

    public boolean isZero() {
        return width == 0 && height == 0;
    }

    public final int max() {
        return Math.max(width, height);
    }

    public final int min() {
        return Math.min(width, height);
    }

    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void set(AGSize aSize) {
        width = aSize.width;
        height = aSize.height;
    }

    public void setZero() {
        width = 0;
        height = 0;
    }

    public AGSizeF toFloatSize() {
        return new AGSizeF(width, height);
    }

    public AGSize toLimitedSize(int length) {
        return getLimitedSize(width, height, length);
    }

    public Size toSize() {
        return new Size(width, height);
    }

    public AGSize toStandardSize(int length, boolean basedOnWidth) {
        return getStandardSize(width, height, length, basedOnWidth);
    }

    public static AGSize zero() {
        return new AGSize();
    }

    public final String toString() {
        return "{" + width + "," + height + "}";
    }

    public float widthFloat() {
        return (float) width;
    }

}
