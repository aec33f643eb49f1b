/*
 * Holds one laid-out text fragment: its string, its absolute position and size in layout pixels,
 * and inset offsets that define an inner box. setFrameValues runs once the fragment's word and
 * line are placed. It turns the pixel values into a position relative to word and line, into ratio
 * and inset-expanded item frames normalized by an overall frame size, and into a pattern frame
 * normalized to the line. The two coordinate-frame setters normalize pixel rectangles by an
 * integer size into eight-float corner arrays. The frame getters then apply offsets and scales to
 * these stored values on demand.
 */
package com.privodex.function.letter;

import android.graphics.RectF;

import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;

/**
 * Cloneable is met by clone delegating to the copy constructor rather than Object.clone, so each
 * mutable member is copied explicitly there.
 */
public class LetterItem implements Cloneable {

    private String mValue;

    /**
     * True when the value contains a space character; set only in the constructor, so setValue
     * does not recompute it.
     */
    private boolean mSpacing;

    /**
     * getPosition returns this same object and setPosition updates it in place, so references
     * already handed out see later moves.
     */
    private AGPointF mPosition;
    private AGSizeF mSize;
    /**
     * Offset of the item from its word's left edge and its line's top, written only by
     * setFrameValues.
     */
    private AGPointF mRelativePosition;

    /**
     * These three frames start as zero rectangles, so getters never return null before
     * setFrameValues runs.
     */
    private AGRectF mItemFrame;
    private AGRectF mRatioFrame;
    private AGRectF mPatternFrame;

    private float mOutlineLength;
    private float mShadowDistance;

    private float mBaseline;
    private float mTop;
    private float mBottom;
    /**
     * Inset applied to both left and right sides by the *Inside getters and by the item frame;
     * mOffsetHeight does the same for top and bottom.
     */
    private float mOffsetWidth;
    private float mOffsetHeight;

    /**
     * Last rectangles passed to the coordinate-frame setters; null until those setters run.
     */
    private AGRectF mPrimaryCoordinateFrame;
    private AGRectF mSecondaryCoordinateFrame;
    /**
     * Each array holds four (x, y) corners in the order top-left, top-right, bottom-left,
     * bottom-right, at indices 0-1, 2-3, 4-5 and 6-7.
     */
    private float[] mPrimaryCoordinates;
    private float[] mSecondaryCoordinates;
    private float[] mPatternCoordinates;
    /**
     * Set only by setSecondaryCoordinateFrame; nothing in this class sets it back to false.
     */
    private boolean mSecondaryCoordinatesEnabled;

    public LetterItem(String value) {

        mValue = value;

        // Only the space character counts, not tabs or other whitespace, and a null value throws
        // NullPointerException here.
        if (value.contains(" ")) {
            mSpacing = true;
        }

        mPosition = AGPointF.zero();
        mSize = AGSizeF.zero();
        mRelativePosition = AGPointF.zero();
        mRatioFrame = AGRectF.zero();
        mPatternFrame = AGRectF.zero();
        mItemFrame = AGRectF.zero();

        // Arrays are allocated once at eight floats and later overwritten in place, so arrays
        // returned by the getters keep reflecting new values.
        mPrimaryCoordinates = new float[8];
        mSecondaryCoordinates = new float[8];
        mSecondaryCoordinatesEnabled = false;

        mPatternCoordinates = new float[8];

    }

    public LetterItem(LetterItem item) {

        // Delegating to the value constructor recomputes mSpacing and allocates fresh arrays,
        // which the arraycopy calls below then fill.
        this(item.mValue);

        // Geometry objects are cloned so the copy can be moved without changing the source item.
        mPosition = item.mPosition.clone();
        mSize = item.mSize.clone();
        mRelativePosition = item.mRelativePosition.clone();
        mRatioFrame = item.mRatioFrame.clone();
        mPatternFrame = item.mPatternFrame.clone();
        mItemFrame = item.mItemFrame.clone();
        mOutlineLength = item.mOutlineLength;
        mShadowDistance = item.mShadowDistance;
        mBaseline = item.mBaseline;
        mTop = item.mTop;
        mBottom = item.mBottom;
        mOffsetWidth = item.mOffsetWidth;
        mOffsetHeight = item.mOffsetHeight;
        System.arraycopy(item.mPrimaryCoordinates, 0, mPrimaryCoordinates, 0, item.mPrimaryCoordinates.length);
        System.arraycopy(item.mSecondaryCoordinates, 0, mSecondaryCoordinates, 0, item.mSecondaryCoordinates.length);
        mSecondaryCoordinatesEnabled = item.mSecondaryCoordinatesEnabled;
        System.arraycopy(item.mPatternCoordinates, 0, mPatternCoordinates, 0, item.mPatternCoordinates.length);

    }

    @Override
    public LetterItem clone() {

        return new LetterItem(this);

    }

    public String getValue() {

        return mValue;

    }

    public void setValue(String value) {

        mValue = value;

    }

    public AGPointF getPosition() {

        return mPosition;

    }

    public void setPosition(float x, float y) {

        mPosition.set(x, y);

    }

    public AGSizeF getSize() {

        return mSize;

    }

    public void setSize(float width, float height) {

        mSize.set(width, height);

    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //  FRAME
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public float getLeft() {

        return mPosition.x;

    }

    public float getLeftInside() {

        // Example: left 50 and offset width 4 give 54; with width 30, getRightInside gives 80 - 4
        // = 76.
        return getLeft() + getOffsetWidth();

    }

    public float getRight() {

        return mPosition.x + mSize.width;

    }

    public float getRightInside() {

        return getRight() - getOffsetWidth();

    }

    public float getTop() {

        return mPosition.y;

    }

    public float getTopInside() {

        return getTop() + getOffsetHeight();

    }

    public float getBottom() {

        return mPosition.y + mSize.height;

    }

    public float getBottomInside() {

        return getBottom() - getOffsetHeight();

    }

    public float getWidth() {

        return mSize.width;

    }

    public float getWidthInside() {

        // Subtracts the inset on both sides: width 30 and offset 4 give 22; an offset above half
        // the width makes this negative.
        return getWidth() - (getOffsetWidth() * 2.0f);

    }

    public float getHeight() {

        return mSize.height;

    }

    public float getHeightInside() {

        return getHeight() - (getOffsetHeight() * 2.0f);

    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public AGRectF getFrame() {

        return new AGRectF(mPosition, mSize);

    }

    public RectF getGraphicsRectF() {

        return new RectF(getLeft(), getTop(), getRight(), getBottom());

    }

    public AGRectF getRelativeFrame() {

        return new AGRectF(mRelativePosition, mSize);

    }

    /**
     * Returns the stored rectangle itself, so changing it changes the item.
     */
    public AGRectF getRatioFrame() {

        return mRatioFrame;

    }

    public AGRectF getRatioFrame(float offset, float scale) {

        return getRatioFrame(offset, offset, scale, scale);

    }

    /**
     * The vertical offset and scale act on x and width, the horizontal ones on y and height.
     * Example: ratio frame (0.1, 0.2, 0.3, 0.4), offsets 0.5 and 1.0, and scales 2 and 3 give x
     * (0.1+0.5)*2 = 1.2, y (0.2+1.0)*3 = 3.6, width 0.6 and height 1.2.
     */
    public AGRectF getRatioFrame(float offsetVertical, float offsetHorizontal, float scaleVertical, float scaleHorizontal) {

        return new AGRectF(
                (mRatioFrame.origin.x + offsetVertical) * scaleVertical,
                (mRatioFrame.origin.y + offsetHorizontal) * scaleHorizontal,
                mRatioFrame.size.width * scaleVertical,
                mRatioFrame.size.height * scaleHorizontal);

    }

    /**
     * Offset 0.5 on both axes with scale 1, so (0.1, 0.2, 0.3, 0.4) becomes (0.6, 0.7, 0.3, 0.4).
     */
    public AGRectF getRatioFrameDefault() {

        return getRatioFrame(0.5f, 1.0f);

    }

    /**
     * Same transform as getRatioFrame(offset, scale), applied to the inset-expanded item frame
     * from setFrameValues.
     */
    public AGRectF getItemFrame(float offset, float scale) {

        return new AGRectF(
                (mItemFrame.origin.x + offset) * scale,
                (mItemFrame.origin.y + offset) * scale,
                mItemFrame.size.width * scale,
                mItemFrame.size.height * scale);

    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //  COORDINATES
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public float[] getPrimaryCoordinates() {

        // Returns the live array, so callers see values later written by
        // setPrimaryCoordinateFrame.
        return mPrimaryCoordinates;

    }

    public float[] getSecondaryCoordinates() {

        return mSecondaryCoordinates;

    }

    public float[] getPatternCoordinates() {

        return mPatternCoordinates;

    }

    public boolean hasSecondaryCoordinates() {

        return mSecondaryCoordinatesEnabled;

    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //  OTHER VALUES
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public float getOutlineLength() {

        return mOutlineLength;

    }

    public void setOutlineLength(float outlineLength) {

        mOutlineLength = outlineLength;

    }


    public float getShadowDistance() {

        return mShadowDistance;

    }

    public void setShadowDistance(float shadowDistance) {

        mShadowDistance = shadowDistance;

    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //  OTHER METHOD
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean isSpacing() {

        return mSpacing;

    }

    public void setOffsetWidth(float offsetWidth) {

        mOffsetWidth = offsetWidth;

    }

    public float getOffsetWidth() {

        return mOffsetWidth;
    }

    public void setOffsetHeight(float offsetHeight) {

        mOffsetHeight = offsetHeight;

    }
    public float getOffsetHeight() {

        return mOffsetHeight;

    }

    /**
     * Needs position, size and offsets set, plus the word's left and the line's top and height,
     * since all of them feed the stored frames. Example: position (50, 20), size (30, 40), frame
     * size (200, 100), positionOffset 10 and both ratio offsets 0 give the ratio frame (60/200,
     * 20/100, 30/200, 40/100) = (0.3, 0.2, 0.15, 0.4).
     */
    public void setFrameValues(float ratioOffsetVertical, float ratioOffsetHorizontal, float positionOffset, float overlapInsetFactor, float insetFactor, AGSizeF frameSize, LetterLine line, LetterWord word) {

        mRelativePosition.set(getLeft() - word.getLeft(),
                mPosition.y - line.getTop());

        mRatioFrame.set((mPosition.x + positionOffset) / frameSize.width + ratioOffsetVertical,
                mPosition.y / frameSize.height + ratioOffsetHorizontal,
                mSize.width / frameSize.width,
                mSize.height / frameSize.height);

        // The inset grows with item height: insetFactor 0.5 and height 40 give |0.5 * 8| = 4.
        // overlapInsetFactor acts as a floor, so a value of 2 yields 4 while 6 would yield 6.
        float insetOffset = Math.max(overlapInsetFactor, Math.abs(insetFactor * (mSize.height * 0.2f)));
        // The item frame is the inner box grown by the inset on every side. With zero offsets and
        // the numbers above it is ((50+10-4)/200, (20-4)/100, (30+8)/200, (40+8)/100) = (0.28,
        // 0.16, 0.19, 0.48).
        mItemFrame.set((mPosition.x + getOffsetWidth() + positionOffset - insetOffset) / frameSize.width + ratioOffsetVertical,
                (mPosition.y + getOffsetHeight() - insetOffset) / frameSize.height + ratioOffsetHorizontal,

                ((mSize.width - getOffsetWidth() * 2.0f) + insetOffset * 2.0f) / frameSize.width,
                ((mSize.height - getOffsetHeight() * 2.0f) + insetOffset * 2.0f) / frameSize.height);

        // Spans the full unit width and places the item vertically within its line: relative y 10
        // and item height 40 in a 50-high line give (0, 0.2, 1, 0.8).
        mPatternFrame.set(0.0f,
                mRelativePosition.y / line.getHeight(),
                1.0f,
                mSize.height / line.getHeight());

        // Corners are written in the same top-left, top-right, bottom-left, bottom-right order as
        // the other coordinate arrays, which is the order a triangle strip needs to cover the
        // quad.
        float pTop = mPatternFrame.top();
        float pLeft = mPatternFrame.left();
        float pBottom = mPatternFrame.bottom();
        float pRight = mPatternFrame.right();

        mPatternCoordinates[0] = pLeft;
        mPatternCoordinates[1] = pTop;
        mPatternCoordinates[2] = pRight;
        mPatternCoordinates[3] = pTop;
        mPatternCoordinates[4] = pLeft;
        mPatternCoordinates[5] = pBottom;
        mPatternCoordinates[6] = pRight;
        mPatternCoordinates[7] = pBottom;

    }

    /**
     * Converts a pixel rectangle into coordinates relative to a surface of the given integer size:
     * left 64 and right 128 on a 256-wide size give 0.25 and 0.5. A zero width or height gives
     * infinite or NaN coordinates.
     */
    public void setPrimaryCoordinateFrame(RectF frame, AGSize eSizeTemp) {

        mPrimaryCoordinateFrame = new AGRectF(frame);

        AGSizeF floatSize = eSizeTemp.toFloatSize();

        float nLeft =  (mPrimaryCoordinateFrame.left() / floatSize.width);
        float nRight = (mPrimaryCoordinateFrame.right() / floatSize.width);
        float nTop = (mPrimaryCoordinateFrame.top() / floatSize.height);
        float nBottom = (mPrimaryCoordinateFrame.bottom() / floatSize.height);

        mPrimaryCoordinates[0] = nLeft;
        mPrimaryCoordinates[1] = nTop;
        mPrimaryCoordinates[2] = nRight;
        mPrimaryCoordinates[3] = nTop;
        mPrimaryCoordinates[4] = nLeft;
        mPrimaryCoordinates[5] = nBottom;
        mPrimaryCoordinates[6] = nRight;
        mPrimaryCoordinates[7] = nBottom;

    }

    /**
     * Same normalization as the primary frame, and it also marks the secondary coordinates as
     * present for hasSecondaryCoordinates.
     */
    public void setSecondaryCoordinateFrame(RectF frame, AGSize eSizeTemp) {

        mSecondaryCoordinateFrame = new AGRectF(frame);

        mSecondaryCoordinatesEnabled = true;

        AGSizeF floatSize = eSizeTemp.toFloatSize();

        float nLeft =  (mSecondaryCoordinateFrame.left() / floatSize.width);
        float nRight = (mSecondaryCoordinateFrame.right() / floatSize.width);
        float nTop = (mSecondaryCoordinateFrame.top() / floatSize.height);
        float nBottom = (mSecondaryCoordinateFrame.bottom() / floatSize.height);

        mSecondaryCoordinates[0] = nLeft;
        mSecondaryCoordinates[1] = nTop;
        mSecondaryCoordinates[2] = nRight;
        mSecondaryCoordinates[3] = nTop;
        mSecondaryCoordinates[4] = nLeft;
        mSecondaryCoordinates[5] = nBottom;
        mSecondaryCoordinates[6] = nRight;
        mSecondaryCoordinates[7] = nBottom;

    }

    @Override
    public String toString() {

        return mValue;

    }

}
