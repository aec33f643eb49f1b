/*
 * Draws the trimmer's selection frame: a rectangle of thin white lines between two handle areas at
 * the view's left and right edges. Each handle is shown as a drawable, or as a white rounded
 * rectangle when that drawable is null. init sets up the paint, handle width, line width and
 * default arrow drawables, and onDraw derives every position from the measured size plus the front
 * and back spacing. Setters change the drawables, spacing, line width and handle type, and the
 * rect getters report the handle and box areas to callers.
 */
package com.privodex.ui.timeline.trimmer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGRect;

import java.util.Objects;

public class TrimmerEdgeView extends View {

    // Default

    private static int HANDLE_WIDTH = GlobalResource.getPxInt(17.0f);

    // 그리기

    protected Paint mPaint;

    protected Drawable mDrawableLeft;
    protected Drawable mDrawableRight;

    // 여백

    protected int mFrontSpacingLength;
    protected int mBackSpacingLength;

    // 사각형

    protected int mHandleWidth;

    protected float mRadius;
    protected int mBoxLineWidth;

    protected RectF mHandleRect;

    // 모드

    public enum HandleType {
        HANDLE, NO_HANDLE
    }

    public enum Position {
        LEFT, RIGHT, NONE;
    }

    /**
     * HANDLE draws both handles and lets isEnableEdgeHandle return true; NO_HANDLE draws only the
     * box lines.
     */
    protected HandleType mHandleType;

    public static Integer defaultHandleWidth() {
        return HANDLE_WIDTH;
    }

    public Drawable defaultDrawableLeft() {
        return GlobalResource.getDrawable("trimmer_arrow_1");
    }

    public Drawable defaultDrawableRight() {
        return GlobalResource.getDrawable("trimmer_arrow_2");
    }

    public int getHandleWidth() {
        return mHandleWidth;
    }

    public int getBoxLineWidth() {
        return mBoxLineWidth;
    }

    public Drawable getDrawableLeft() {
        return mDrawableLeft;
    }

    public Drawable getDrawableRight() {
        return mDrawableRight;
    }

    // 뷰

    public TrimmerEdgeView(Context context, int handleWidth) {
        super(context);
        init(null, handleWidth);
    }

    public TrimmerEdgeView(Context context, int handleWidth, Drawable drawableLeft, Drawable drawableRight) {
        super(context);
        init(null, handleWidth, drawableLeft, drawableRight);
    }

    // 초기 설정

    protected void init(AttributeSet attrs, int handleWidth) {
        init(attrs, handleWidth, defaultDrawableLeft(), defaultDrawableRight());
    }

    protected void init(AttributeSet attrs, int handleWidth, Drawable drawableLeft, Drawable drawableRight) {

        // 드로어블
        mDrawableLeft = drawableLeft;
        mDrawableRight = drawableRight;

        // 간격
        mFrontSpacingLength = 0;
        mBackSpacingLength = 0;

        // 색
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);

        // 사각형
        mHandleRect = new RectF();
        mHandleType = HandleType.HANDLE;

        // 기타
        mRadius = GlobalResource.getPxInt(2.0f);

        mHandleWidth = handleWidth;
        mBoxLineWidth = GlobalResource.getPxInt(1.0f);
    }

    // 그리기

    @Override
    protected void onDraw(Canvas canvas) {
        int handleWidth = getHandleWidth();
        int boxLineWidth = getBoxLineWidth();
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        int leftBoxStartX = handleWidth + mFrontSpacingLength;
        int rightHandleStartX = measuredWidth - handleWidth;
        // Example: a 300 px wide view with 17 px handles, 1 px lines and no spacing puts the left
        // line at 17 to 18, the right handle from 283 and the right line at 282 to 283, so the top
        // and bottom lines run from 17 to 282.
        int rightBoxStartX = rightHandleStartX - getBoxLineWidth() - mBackSpacingLength;

        // 아이콘 크기는 좌측 드로어블 기준
        int iconWidth = 0, iconHeight = 0;

        if (Objects.nonNull(mDrawableLeft)) {
            iconWidth = mDrawableLeft.getIntrinsicWidth();
            iconHeight = mDrawableLeft.getIntrinsicHeight();
        }

        // 박스
        canvas.save();

        // 박스 : 그리기 - 좌,우
        canvas.drawRect(leftBoxStartX, 0, leftBoxStartX + boxLineWidth, measuredHeight, mPaint);
        canvas.drawRect(rightBoxStartX, 0, rightBoxStartX + boxLineWidth, measuredHeight, mPaint);

        // 박스 : 그리기 - 상,하
        canvas.drawRect(leftBoxStartX, 0, rightBoxStartX, boxLineWidth, mPaint);
        canvas.drawRect(leftBoxStartX, measuredHeight - boxLineWidth, rightBoxStartX, boxLineWidth + measuredHeight, mPaint);

        canvas.restore();

        // 좌측 핸들
        if (mHandleType == HandleType.HANDLE) {
            mHandleRect.set(0, 0, handleWidth, measuredHeight);

            // 드로어블

            if (Objects.nonNull(mDrawableLeft)) {
                // Places the icon so its right edge meets the left box line, and centres it
                // vertically: a 60 px tall view with a 40 px icon gives a top of 10.
                int startX = leftBoxStartX - iconWidth;
                int startY = (measuredHeight - iconHeight) / 2;

                mDrawableLeft.setBounds(startX, startY, startX + iconWidth, startY + iconHeight);
                mDrawableLeft.draw(canvas);
            }

            // 드로어블 없음 : 둥근 사각형

            else {
                canvas.drawRoundRect(mHandleRect, mRadius, mRadius, mPaint);
            }

            // 우측 핸들
            mHandleRect.set(rightHandleStartX, 0, measuredWidth, measuredHeight);

            // 드로어블

            if (Objects.nonNull(mDrawableRight)) {
                // Unlike the left icon, this one starts at the right handle area shifted left by
                // the back spacing, and it uses its own intrinsic size.
                int startX = rightHandleStartX - mBackSpacingLength;
                int startY = (measuredHeight - mDrawableRight.getIntrinsicHeight()) / 2;

                mDrawableRight.setBounds(startX, startY, startX + mDrawableRight.getIntrinsicWidth(), startY + mDrawableRight.getIntrinsicHeight());
                mDrawableRight.draw(canvas);
            }

            // 드로어블 없음 : 둥근 사각형

            else {
                canvas.drawRoundRect(mHandleRect, mRadius, mRadius, mPaint);
            }
        }
    }

    public boolean isEnableEdgeHandle() {
        // isShown is false when this view or any ancestor is not visible, so a hidden trimmer
        // reports no usable handles even in HANDLE mode.
        return (mHandleType == HandleType.HANDLE && isShown());
    }

    // 설정

    public void setHandleDrawable(Drawable drawableLeft, Drawable drawableRight) {
        mDrawableLeft = drawableLeft;
        mDrawableRight = drawableRight;

        invalidate();
    }

    /**
     * The spacing and line width setters only store the value; unlike setHandleDrawable and
     * setHandleType they do not invalidate, so the change appears on the next redraw.
     */
    public void setFrontSpacingLength(int frontSpacingSize) {
        mFrontSpacingLength = frontSpacingSize;
    }

    public void setBackSpacingLength(int backSpacingSize) {
        mBackSpacingLength = backSpacingSize;
    }

    public void setHandleType(TrimmerEdgeView.HandleType type) {
        // Invalidates only when the type actually changes, which avoids a redraw for a repeated
        // value.
        if (mHandleType != type) {
            mHandleType = type;
            invalidate();
        }
    }

    public void setBoxLineWidth(int width) {
        mBoxLineWidth = width;
    }

    // 레이아웃

    public AGRect getLeftEdgeLocalRect() {
        return new AGRect(0, 0, getHandleWidth(), getHeight());
    }

    public AGRect getRightEdgeLocalRect() {
        return new AGRect(getWidth() - getHandleWidth(), 0, getWidth(), getHeight());
    }

    public AGRect getBoxRect() {
        return new AGRect(getHandleWidth(), 0, getWidth() - getHandleWidth() * 2, getHeight());
    }

    // 기타

    protected void setDrawable() {
        // Re-reads both drawables through their public getters, so a subclass that overrides them
        // decides which drawables are drawn.
        mDrawableLeft = getDrawableLeft();
        mDrawableRight = getDrawableRight();
    }
}
