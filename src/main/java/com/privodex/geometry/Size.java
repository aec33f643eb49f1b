/*
 * Mutable integer width and height with aspect-ratio helpers. It can scale, fit one size inside
 * another, cap or normalize the length of a side, and convert to other types. The instance
 * calculations return new Size objects and leave this one unchanged. The static helpers compute in
 * float and truncate to int at the end.
 */
package com.privodex.geometry;

public class Size implements Cloneable {

    public int width, height;

    public Size() {
        this.width = 0;
        this.height = 0;
    }

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Size(Size size) {
        this.width = size.width;
        this.height = size.height;
    }

    public Size(SizeF sizeF) {
        // Each side is truncated toward zero, so 9.9 becomes 9.
        this.width = (int)sizeF.width;
        this.height = (int)sizeF.height;
    }

    public Size(android.util.Size size) {
        this.width = size.getWidth();
        this.height = size.getHeight();
    }

    // Clone
    public Size clone() {
        return new Size(this);
    }

    // Get Operation
    public float widthFloat() {
        return (float) this.width;
    }

    public float heightFloat() {
        return (float) this.height;
    }

    public boolean isEmpty() {
        // True only when both sides are 0; 0x5 is not empty.
        return width == 0 && height == 0;
    }

    // Set Operation
    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void set(Size size) {
        this.width = size.width;
        this.height = size.height;
    }

    public final boolean equals(Size size) {
        // Overloads equals for a Size argument. It does not override equals(Object), so it applies
        // only when the argument's static type is Size.
        return this.width == size.width && this.height == size.height;
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Length Operation
    /////////////////////////////////////////////////////////////////////////////////////////////////

    public final int getLongLength() {
        return width < height ? height : width;
    }

    public final int getShortLength() {
        return width > height ? height : width;
    }

    public final float getRatio() {
        // Height over width, so 200x100 gives 0.5. The division is in float, so a width of 0 gives
        // infinity or NaN rather than an exception.
        return (float) height / (float) width;
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Calculate Operation
    /////////////////////////////////////////////////////////////////////////////////////////////////

    public final Size getInsetSize(int insetWidth, int insetHeight) {
        return new Size(width - insetWidth, height - insetHeight);
    }

    public final Size getMarginSize(Edge margin) {
        // Subtracts the margin's summed left+right and top+bottom insets; the result can go
        // negative.
        return new Size(width - margin.horizontal(), height - margin.vertical());
    }

    public final Size getScaledSize(float scale) {
        return getScaledSize(scale, scale);
    }

    public final Size getScaledSize(float scaleX, float scaleY) {
        Size size = new Size(this);
        // The compound assignment casts back to int, so 5 scaled by 0.5 becomes 2.
        size.width *= scaleX;
        size.height *= scaleY;
        return size;
    }

    /**
     * Fits inner's shape inside this size. The integer arithmetic multiplies before dividing, so
     * the derived side is truncated.
     */
    public final Size getInnerFitSize(Size inner) {
        Size size = new Size();

        float outerRatio = (float) this.width / (float) this.heightFloat();
        float innerRatio = (float) inner.width / (float) inner.heightFloat();

        // 너비가 더 높다.
        boolean shouldScaleToHeight = false;
        // Outer 100x100 and inner 200x100 give 1 < 2, so the width stays 100 and the height
        // becomes 100*100/200 = 50.
        if (outerRatio < innerRatio) {
            shouldScaleToHeight = true;
        }

        if (shouldScaleToHeight) {
            size.width = width;
            size.height = width * inner.height / inner.width;

        } else {
            // Outer 200x100 and inner 100x100 give 2 ≥ 1, so the height stays 100 and the width
            // becomes 100*100/100 = 100.
            size.height = height;
            size.width = height * inner.width / inner.height;
        }

        return size;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Static
    /////////////////////////////////////////////////////////////////////////////////////////////////

    public final int max() {
        return Math.max(this.width, this.height);
    }

    public final int min() {
        return Math.min(this.width, this.height);
    }

    // Get Limited Size
    public static Size getLimitedSize(int width, int height, int lengthLimit) {
        // Sizes whose longer side is within lengthLimit come back unchanged; the result only ever
        // shrinks.
        Size newSize = new Size(width, height);

        float limit = (float) lengthLimit;
        float w = (float) width;
        float h = (float) height;

        // Shrink only when the longer side exceeds the limit
        if (w > h) {
            if (w > limit) {
                // For 4000x3000 with limit 1000, this gives 1000x750.
                newSize.set((int) limit, (int) (limit * h / w));
            }
        } else if (h > limit) {
            // Squares and portrait sizes reach this branch, so 3000x4000 with limit 1000 gives
            // 750x1000.
            newSize.set((int) (w * limit / h), (int) limit);
        }

        return newSize;
    }
    public static Size getLimitedSize(Size size, int lengthLimit) {
        return getLimitedSize(size.width, size.height, lengthLimit);
    }

    public Size toLimitedSize(int lengthLimit) {
        return getLimitedSize(this.width, this.height, lengthLimit);
    }

    // Get Ratio Size
    public static Size getRatioSize(float width, float height, float ratio) {
        // Multiplies both sides and truncates, so 101x51 at ratio 0.5 gives 50x25.
        return new Size((int) (width * ratio), (int) (height * ratio));
    }
    public static Size getRatioSize(Size size, float ratio) {
        return getRatioSize(size.widthFloat(), size.heightFloat(), ratio);
    }

    // Get Standard Size
    public static Size getStandardSize(int width, int height, int standardLength, boolean isLimit) {
        Size newSize = null;

        float ratioWidth, ratioHeight;
        float w = (float) width;
        float h = (float) height;

        // When isLimit is true, the longer side is set to standardLength; when false, the shorter
        // side is. Equal sides fall to the else branch and set the height. It scales up as well as
        // down: 400x200 with length 100 gives 100x50 when limiting, and 200x100 otherwise.
        if (w > h && isLimit || w < h && !isLimit) {
            ratioWidth = standardLength;
            ratioHeight = ratioWidth * h / w;

        } else {
            ratioHeight = standardLength;
            ratioWidth = ratioHeight * w / h;
        }

        newSize = new Size((int) ratioWidth, (int) ratioHeight);

        return newSize;
    }
    public static Size getStandardSize(Size size, int standardLength, boolean isLimit) {
        return getStandardSize(size.width, size.height, standardLength, isLimit);
    }

    public Size toStandardSize(int standardLength, boolean isLimit) {
        return getStandardSize(this.width, this.height, standardLength, isLimit);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Convert
    /////////////////////////////////////////////////////////////////////////////////////////////////

    public SizeF toFloatSize() {
        return new SizeF(this.width, this.height);
    }

    public android.util.Size toSize() {
        return new android.util.Size(this.width, this.height);
    }

    public static Size fromString(String value) {
        // Strips curly braces and parses two integers, so "{3,4}" gives 3x4. A field that isn't an
        // integer throws NumberFormatException.
        String msg = value.replace("{", "").replace("}", "");
        String[] array = msg.split("\\,");
        int newWidth = Integer.parseInt(array[0]);
        int newHeight = Integer.parseInt(array[1]);
        return new Size(newWidth, newHeight);
    }

    // toString
    public final String toString() {
        // Writes "[width,height]", using square brackets rather than the curly braces fromString
        // removes.
        String result = "[";
        result += this.width + ",";
        result += this.height;
        result += "]";
        return result;
    }
}
