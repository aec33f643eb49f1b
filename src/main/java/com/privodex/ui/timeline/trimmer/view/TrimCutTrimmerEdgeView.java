/*
 * Draws a trim selection frame with a grab handle on each side, and records where those handles
 * landed so callers can hit-test them through the local edge rects. The constructors store the
 * edge type and then pick the handle drawables. On each pass, onDraw places everything from the
 * measured size, handle width, line width and the start and end paddings. In INVERT mode the two
 * padding areas are outlined as separate boxes with handles on their inner sides, while NORMAL and
 * SPLIT both outline one box between handles inset by the paddings. Changing the type through
 * setEdgeViewType re-picks the drawables and redraws.
 */
package com.privodex.ui.timeline.trimmer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.privodex.ag.geometry.AGRect;

import java.util.Objects;

public class TrimCutTrimmerEdgeView extends TrimmerEdgeView {

    /**
     * NORMAL keeps the default left and right drawables and the other two swap them; of the two,
     * only INVERT also changes the layout in onDraw.
     */
    public enum EdgeViewType {
        NORMAL, INVERT, SPLIT
    }

    /**
     * Handle bounds from the latest onDraw, in view-local pixels; they stay empty until the first
     * draw and are copied out by the edge rect getters.
     */
    private RectF mLeftHandleRect = new RectF();
    private RectF mRightHandleRect = new RectF();

    /**
     * Inset in pixels from each side of the view; init resets both to zero.
     */
    private int mStartPadding = 0;
    private int mEndPadding = 0;

    private EdgeViewType mEdgeViewType;

    public TrimCutTrimmerEdgeView(Context context, int modality) {
        this(context, modality, EdgeViewType.NORMAL);
    }

    public TrimCutTrimmerEdgeView(Context context, int modality, EdgeViewType edgeViewType) {
        super(context, modality);
        // The type must be stored before setDrawable runs, because setDrawable chooses the
        // drawables by it.
        initFinalize(edgeViewType);
    }

    @Override
    protected void init(AttributeSet attrs, int defaultStyle) {
        super.init(attrs, defaultStyle);
        mStartPadding = 0;
        mEndPadding = 0;
    }

    protected void initFinalize(EdgeViewType edgeViewType) {
        mEdgeViewType = edgeViewType;
        setDrawable();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int handleWidth = getHandleWidth();
        int lineWidth = getBoxLineWidth();

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int startPadding = getStartPadding();
        int endPadding = getEndPadding();

        canvas.save();

        if (mEdgeViewType == EdgeViewType.INVERT) {
            // The padding areas are boxed and the handles sit on their inner sides.
            int leftBoxLeft = handleWidth;
            // For example, width 1000, handleWidth 20, start padding 100 and end padding 150 give
            // a left box from 20 to 120 and a right box from 830 to 980.
            int leftBoxRight = startPadding + handleWidth;
            int rightBoxLeft = width - endPadding - handleWidth;
            int rightBoxRight = width - handleWidth;

            canvas.drawRect(leftBoxLeft, 0, leftBoxLeft + lineWidth, height, mPaint);
            canvas.drawRect(leftBoxRight, 0, leftBoxRight + lineWidth, height, mPaint);

            canvas.drawRect(leftBoxLeft, 0, leftBoxRight, lineWidth, mPaint);

            canvas.drawRect(leftBoxLeft, height - lineWidth, leftBoxRight, height + lineWidth, mPaint);

            canvas.drawRect(rightBoxLeft, 0, rightBoxLeft - lineWidth, height, mPaint);
            canvas.drawRect(rightBoxRight, 0, rightBoxRight + lineWidth, height, mPaint);

            canvas.drawRect(rightBoxLeft, 0, rightBoxRight, lineWidth, mPaint);

            canvas.drawRect(rightBoxLeft, height - lineWidth, rightBoxRight, height + lineWidth, mPaint);

            canvas.restore();

            // Handles sit just outside each box toward the middle of the view; with the numbers
            // above the left handle spans 120..140 and the right one 810..830.
            mLeftHandleRect.set(leftBoxRight, 0, leftBoxRight + handleWidth, height);
            mRightHandleRect.set(rightBoxLeft - handleWidth, 0, rightBoxLeft, height);

            if (Objects.nonNull(mDrawableLeft)) {
                // Centres the drawable's intrinsic width inside the handle rect horizontally and
                // its intrinsic height within the view vertically.
                int drawableLeftX = (int)(mLeftHandleRect.left + (mLeftHandleRect.width() - mDrawableLeft.getIntrinsicWidth()) / 2f);
                int drawableLeftY = (height - mDrawableLeft.getIntrinsicHeight()) / 2;
                mDrawableLeft.setBounds(drawableLeftX, drawableLeftY, drawableLeftX + handleWidth, drawableLeftY + mDrawableLeft.getIntrinsicHeight());
            }

            if (Objects.nonNull(mDrawableRight)) {
                int drawableRightX = (int)(mRightHandleRect.left + (mRightHandleRect.width() - mDrawableRight.getIntrinsicWidth()) / 2f);
                int drawableRightY = (height - mDrawableRight.getIntrinsicHeight()) / 2;
                mDrawableRight.setBounds(drawableRightX, drawableRightY, drawableRightX + handleWidth, drawableRightY + mDrawableRight.getIntrinsicHeight());
            }
        }
        else {
            // Example: width 1000, no padding, handleWidth 20 and lineWidth 2 give handles at
            // 0..20 and 980..1000, box side lines at 20..22 and 978..980, and top and bottom edges
            // spanning 20..978.
            int leftLeftHandleLeft = 0 + startPadding;
            int leftLeftHandleRight = leftLeftHandleLeft + handleWidth;
            int leftRightHandleLeft = width - endPadding - handleWidth;
            int leftRightHandleRight = width - endPadding;
            int boxRight = leftRightHandleLeft - lineWidth;

            canvas.drawRect(leftLeftHandleRight, 0, leftLeftHandleRight + lineWidth, height, mPaint);
            canvas.drawRect(boxRight, 0, boxRight + lineWidth, height, mPaint);

            canvas.drawRect(leftLeftHandleRight, 0, boxRight, lineWidth, mPaint);

            canvas.drawRect(leftLeftHandleRight, height - lineWidth, boxRight, height + lineWidth, mPaint);

            canvas.restore();

            mLeftHandleRect.set(leftLeftHandleLeft, 0, leftLeftHandleRight, height);
            mRightHandleRect.set(leftRightHandleLeft, 0, leftRightHandleRight, height);

            if (Objects.nonNull(mDrawableLeft)) {
                // This equals the handle's left edge, so the drawable is laid over the whole
                // handle width.
                int drawableLeft = leftLeftHandleRight - handleWidth;
                int drawableTop = (height - mDrawableLeft.getIntrinsicHeight()) / 2;
                mDrawableLeft.setBounds(drawableLeft, drawableTop, drawableLeft + handleWidth, drawableTop + mDrawableLeft.getIntrinsicHeight());
            }

            if (Objects.nonNull(mDrawableRight)) {
                int drawableRightLeft = leftRightHandleLeft;
                int drawableRightTop = (height - mDrawableRight.getIntrinsicHeight()) / 2;
                mDrawableRight.setBounds(drawableRightLeft, drawableRightTop, drawableRightLeft + handleWidth, drawableRightTop + mDrawableRight.getIntrinsicHeight());
            }
        }

        // Without a drawable, each handle falls back to a rounded rect painted with the frame
        // paint, using the stored handle rect.
        if (Objects.nonNull(mDrawableLeft)) {
            mDrawableLeft.draw(canvas);
        }
        else {
            canvas.drawRoundRect(mLeftHandleRect, mRadius, mRadius, mPaint);
        }

        if (Objects.nonNull(mDrawableRight)) {
            mDrawableRight.draw(canvas);
        }
        else {
            canvas.drawRoundRect(mRightHandleRect, mRadius, mRadius, mPaint);
        }
    }

    @Override
    protected void setDrawable() {
        if (mEdgeViewType == EdgeViewType.NORMAL) {
            mDrawableLeft = defaultDrawableLeft();
            mDrawableRight = defaultDrawableRight();
        }
        else {
            // Non-NORMAL types swap the defaults, so the left handle shows the default right
            // artwork and the right handle the default left one.
            mDrawableRight = defaultDrawableLeft();
            mDrawableLeft = defaultDrawableRight();
        }
    }

    public void setEdgeViewType(EdgeViewType edgeViewType) {
        // Only a real change re-picks the drawables and requests a redraw; setting the same type
        // again does nothing.
        if (mEdgeViewType != edgeViewType) {
            mEdgeViewType = edgeViewType;
            setDrawable();
            invalidate();
        }
    }

    public int getEndPadding() {
        return mEndPadding;
    }

    @Override
    public AGRect getLeftEdgeLocalRect() {
        // Builds a new AGRect from the stored rect on each call, so it reflects the handle
        // position from the last onDraw.
        return new AGRect(mLeftHandleRect);
    }

    @Override
    public AGRect getRightEdgeLocalRect() {
        return new AGRect(mRightHandleRect);
    }

    public int getStartPadding() {
        return mStartPadding;
    }

    /**
     * The new value is only used by the next onDraw; this setter does not invalidate the view
     * itself.
     */
    public void setEndPadding(int paddingEnd) {
        this.mEndPadding = paddingEnd;
    }

    public void setStartPadding(int paddingStart) {
        this.mStartPadding = paddingStart;
    }
}
