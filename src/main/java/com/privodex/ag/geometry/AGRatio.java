/*
 * Integer aspect ratio of horizontal to vertical parts, plus static helpers that derive ratios
 * from sizes and sizes from ratios. getSizeF(ratio, ...) gives one side the requested length and
 * derives the other with getStandardLength, which snaps inexact results to a multiple of 4. It
 * then clamps the derived side to a maximum, by default GlobalFeature.getGlMaximumTextureLength().
 * The getStandardSize and getSizeF(size, int) helpers instead rescale an existing size by its
 * orientation, returning the input object itself when no scaling is needed. The instance getSize
 * methods pass this ratio to the static ones and convert the result with toIntSize.
 */
package com.privodex.ag.geometry;

import com.privodex.GlobalFeature;

import java.util.ArrayList;
import java.util.List;

public class AGRatio implements Cloneable {

    /**
     * Cap on the other side used when getStandardSize is called without an explicit maximum.
     */
    public static final int LIMIT_LENGTH = 10000;

    public int horizontal;
    public int vertical;

    /**
     * Constructor
     */
    public AGRatio() {
        this.horizontal = 0;
        this.vertical = 0;
    }

    public AGRatio(int x, int y) {
        this.horizontal = x;
        this.vertical = y;
    }

    public AGRatio(AGRatio fromRatio) {
        this.horizontal = fromRatio.horizontal;
        this.vertical = fromRatio.vertical;
    }

    public AGRatio(AGSizeF fromSize) {
        this.horizontal = fromSize.widthInt();
        this.vertical = fromSize.heightInt();
    }

    public AGRatio(AGSize fromSize) {
        this.horizontal = fromSize.width;
        this.vertical = fromSize.height;
    }

    /**
     * Expects "horizontal:vertical" such as "16:9". Without a colon it throws
     * ArrayIndexOutOfBoundsException; Integer.parseInt rejects spaces or decimals with
     * NumberFormatException, and parts after a second colon are ignored.
     */
    public AGRatio(String ratioString) {
        String[] ratioStrings = ratioString.split(":");
        String horizontalString = ratioStrings[0];
        String verticalString = ratioStrings[1];
        this.horizontal = Integer.parseInt(horizontalString);
        this.vertical = Integer.parseInt(verticalString);
    }

    /**
     * Class method - Create
     */
    public static AGRatio zero() {
        return new AGRatio(0, 0);
    }

    /**
     * Class method - Default
     */
    public static AGRatio defaults() {
        // Vertical part is the larger, so getSizeF treats this default as a portrait ratio.
        return new AGRatio(9, 16);
    }

    /**
     * Clone
     */
    @Override
    public AGRatio clone() throws CloneNotSupportedException {
        // The class implements Cloneable, so super.clone copies both int fields and does not throw
        // here, though callers must still handle the declared CloneNotSupportedException.
        AGRatio clonedObject = (AGRatio) super.clone();
        try {
            clonedObject.horizontal = horizontal;
            clonedObject.vertical = vertical;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clonedObject;
    }

    /*
     * Set
     */
    public void set(AGRatio fromRatio) {
        this.horizontal = fromRatio.horizontal;
        this.vertical = fromRatio.vertical;
    }

    /*
     * Split separated
     */
    public List<Integer> asValues() {

        // Always two entries, in the order horizontal then vertical.
        List<Integer> resultValues = new ArrayList<Integer>();
        resultValues.add(this.horizontal);
        resultValues.add(this.vertical);

        return resultValues;

    }

    /*
     * Get size
     */
    public AGSize getSize(int length) {
        return getSizeF(this, length).toIntSize();
    }

    public AGSize getSize(int length, int maximumLength, boolean isPortrait) {
        return getSizeF(this, length, maximumLength, isPortrait).toIntSize();
    }

    public AGSizeF getSizeF(int length) {
        return getSizeF(this, length);
    }

    public AGSizeF getSizeF(int length, int maximumLength, boolean isPortrait) {
        return getSizeF(this, length, maximumLength, isPortrait);
    }

    /**
     * Class method - Get the value of GCD
     * @return GCD result value
     */
    protected static int getGCD(int value01, int value02) {
        // Euclid's algorithm. Example: (1920,1080) steps through (1080,840), (840,240), (240,120),
        // (120,0) and returns 120. A zero second argument returns the first unchanged.
        while (value02 != 0) {
            final int temp = value01;
            value01 = value02;
            value02 = temp % value02;
        }
        return value01;
    }

    /**
     * Class method - Get ratio with Size
     * @param size - Source size
     */
    public static AGRatio getRatio(final AGSizeF size) {

        AGRatio standardRatio = new AGRatio(1, 1);

        // The gcd uses truncated integer sides, but each division uses the untruncated side.
        // Example: 1920x1080 has gcd 120, giving 16:9.
        int gcdValue = getGCD((int) size.width, (int) size.height);
        standardRatio.horizontal = (int)(size.width / gcdValue);
        standardRatio.vertical = (int)(size.height / gcdValue);

        return standardRatio;

    }

    /**
     * Class method - Get standard ratio
     * @param size - Source size
     */
    public static AGRatio getStandardRatio(final AGSizeF size) {

        AGRatio standardRatio = new AGRatio(1, 1);

        // Each candidate is tested with a tolerance of ±0.01. The candidate quotients (0.8,
        // 0.5625, 1.778, 0.75, 1.333) lie farther apart than that, so at most one matches; with no
        // match the result stays 1:1. Example: 1920x1080 gives 1.7778, which matches 16:9.
        double sizeRatio = size.width / size.height;

        double[] horizontalRatios = {4, 9, 16, 3, 4};
        double[] verticalRatios = {5, 16, 9, 4, 3};

        int index = 0;
        for (double horizontalRatio: horizontalRatios) {

            double verticalRatio = verticalRatios[index];
            double floatRatio = horizontalRatio / verticalRatio;

            if (sizeRatio > floatRatio - 0.01 && sizeRatio < floatRatio + 0.01) {

                standardRatio.horizontal = (int) horizontalRatio;
                standardRatio.vertical = (int) verticalRatio;

            }

            index++;

        }

        return standardRatio;

    }

    /**
     * Class method - Get length scaled by ratio (rounded to the nearest multiple of 4 when not evenly divisible)
     * @param length - Standard of Size
     * @param standardRatioWidth - Standard width of Ratio
     * @param standardRatioHeight - Standard height of Ratio
     */
    protected static int getStandardLength(int length, int standardRatioWidth, int standardRatioHeight) {

        // Exact case example: length 1080 with 16:9 gives 1080/9·16 = 1920. Inexact case: length
        // 1000 gives 1777.78; 1780 is 2.22 away and 1776 is 1.78 away, so 1776 is returned. Ties
        // go to the lower multiple, and a zero third argument throws ArithmeticException from %.
        if (length % standardRatioHeight == 0) {
            return length / standardRatioHeight * standardRatioWidth;
        } else {

            double defaultLength = (double) length / standardRatioHeight * standardRatioWidth;

            double upPerFour = Math.ceil(defaultLength / 4) * 4;
            double downPerFour = Math.floor(defaultLength / 4) * 4;

            double upDiff = Math.abs(upPerFour - defaultLength);
            double downDiff = Math.abs(downPerFour - defaultLength);

            if (upDiff < downDiff) {
                return (int)upPerFour;
            } else {
                return (int)downPerFour;
            }

        }

    }

    /**
     * Class method - Get standard size (shorter side set to 'standardLength')
     * @param size (like as 1920x1080 ... )
     * @param standardLength - Based length
     */
    public static AGSizeF getStandardSize(AGSizeF size, int standardLength) {

        // Square sizes take the landscape branch. Example: 1920x1080 with 720 gives height 720 and
        // width round(720·1.7778) = 1280.
        AGSizeF resultSize = AGSizeF.zero();

        // Portrait
        if (size.width < size.height) {

            resultSize.width = standardLength;
            resultSize.height = Math.round(resultSize.width * (size.height / size.width));

            // Landscape
        } else {

            resultSize.height = standardLength;
            resultSize.width = Math.round(resultSize.height * (size.width / size.height));

        }

        return resultSize;

    }

    /**
     * Class method - Get standard size (fitted into 'defaultBasedSize')
     * @param size (like as 1920x1080 ... )
     * @param defaultBasedSize - Based size
     */
    public static AGSizeF getStandardSize(AGSizeF size, AGSizeF defaultBasedSize) {
        return getStandardSize(size, defaultBasedSize, LIMIT_LENGTH);
    }

    /**
     * Class method - Get standard size (fitted into 'defaultBasedSize')
     * @param size (like as 1920x1080 ... )
     * @param defaultBasedSize - Based size
     * @param maximumWidth - Maximum length of the other side
     */
    public static AGSizeF getStandardSize(AGSizeF size, AGSizeF defaultBasedSize, int maximumWidth) {

        AGSizeF resultSize = AGSizeF.zero();

        // Portrait
        if (size.width < size.height) {

            // Only downsizes: when the long side already fits the basis, execution falls through
            // to return the caller's own size object, so mutating the result mutates the input.
            if (size.height > defaultBasedSize.height) {

                resultSize.width =
                        Math.round(
                        defaultBasedSize.height * (size.width / size.height));

                resultSize.height = defaultBasedSize.height;

                // Out of max width
                if (resultSize.width > maximumWidth) {

                    // Example: 3000x4000 into basis height 1920 gives width 1440; with
                    // maximumWidth 1000, width becomes 1000 and height round(1000·4/3) = 1333.
                    resultSize.width = maximumWidth;

                    resultSize.height =
                            Math.round(
                            resultSize.width * (size.height / size.width));

                }

                return resultSize;

            }

            // Landscape
        } else {

            if (size.width > defaultBasedSize.width) {

                resultSize.width = defaultBasedSize.width;

                resultSize.height =
                        Math.round(
                            resultSize.width * (size.height / size.width));

                // Out of max height
                if (resultSize.height > maximumWidth) {

                    resultSize.height = maximumWidth;

                    resultSize.width =
                            Math.round(
                            resultSize.height * (size.width / size.height));

                }

                return resultSize;

            }

        }

        return size;

    }

    /**
     * Class method - Get size limited to 'maxWidth' on the longer side
     * @param size - Based size
     * @param maxWidth - Maximum length
     */
    public static AGSizeF getSizeF(AGSizeF size, int maxWidth) {

        AGSizeF resultSize = AGSizeF.zero();

        // Only the longer side is limited; within bounds the same size object is returned.
        // Example: 1080x1920 with 1280 gives height 1280 and width round(1280·0.5625) = 720.
        if (size.width < size.height) {
            if (size.height > maxWidth) {

                resultSize.width =
                        Math.round(
                        maxWidth * (size.width / size.height));

                resultSize.height = maxWidth;

                return resultSize;

            }
        } else {
            if (size.width > maxWidth) {

                resultSize.width = maxWidth;

                resultSize.height =
                        Math.round(
                        resultSize.width * (size.height / size.width));

                return resultSize;

            }
        }

        return size;

    }

    /**
     * Get size from ratio
     */
    public static AGSizeF getSizeF(AGRatio ratio, int length) {
        // Always assumes portrait orientation and the GL maximum texture length as cap.
        return getSizeF(ratio, length, GlobalFeature.getGlMaximumTextureLength(), true);
    }

    public static AGSizeF getSizeF(AGRatio ratio, int length, int maximumLength, boolean isPortrait) {

        AGSizeF resultSize = AGSizeF.zero();

        // The first branch is taken when the ratio's larger part matches the orientation flag;
        // square ratios take the second. With isPortrait true, length lands on the longer side:
        // 9:16 and 1920 gives 1080x1920, and 16:9 gives 1920x1080. With false it lands on the
        // shorter side.
        if ((ratio.vertical > ratio.horizontal && isPortrait) || (ratio.horizontal > ratio.vertical && !isPortrait)) {

            resultSize.height = length;
            resultSize.width = getStandardLength(length, ratio.horizontal, ratio.vertical);

            // out of length
            if (resultSize.width > maximumLength) {

                // Example: 16:9, not portrait, length 2400, maximum 4096. The width snaps to 4268,
                // over the cap, so it becomes 4096 and the height 4096/16·9 = 2304.
                resultSize.width = maximumLength;
                resultSize.height = getStandardLength(maximumLength, ratio.vertical, ratio.horizontal);

            }

        } else {

            resultSize.width = length;
            resultSize.height = getStandardLength(length, ratio.vertical, ratio.horizontal);

            // out of length
            if (resultSize.height > maximumLength) {

                resultSize.height = maximumLength;
                resultSize.width = getStandardLength(maximumLength, ratio.horizontal, ratio.vertical);

            }

        }

        return resultSize;

    }

    /**
     * Inner methods
     */
    // Validation enable
    public boolean isInValid() {
        // True only when both parts are zero; a ratio like 0:9 still counts as valid here.
        return (this.horizontal == 0 && this.vertical == 0 ? true: false);

    }

    // Equal
    public boolean valueEquals(AGRatio ratio) {

        // Any zero part makes the result false, even for two identical 0:0 ratios. Parts are
        // compared as stored, so 32:18 does not equal 16:9.
        if (ratio.horizontal == 0 || ratio.vertical == 0 || this.horizontal == 0 || this.vertical == 0) return false;

        if (this.horizontal == ratio.horizontal && this.vertical == ratio.vertical) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public String toString() {
        return this.horizontal + ":" + this.vertical;
    }

}
