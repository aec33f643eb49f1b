/*
 * Frames a trimmer's selected range with a left and a right handle image and a white stroked box
 * drawn between them. Construction runs init, which creates the paint, the empty box rect and the
 * two handle ImageViews. refreshLayout then places the handles by left margins taken from the
 * paddings and the measured width, and sets the box between the handles' inner edges; dispatchDraw
 * strokes that box after the children. Subclasses change the look through the default hooks, which
 * run while the object is still being constructed. Handle scale is applied at once or animated,
 * and the stored scale is committed only when the animation's end callback runs.
 */
package com.privodex.ui.timeline.trimmer.layout;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGRect;

import java.util.List;

public class TrimmerEdgeLayout extends FrameLayout {

    public enum Position {
        LEFT, RIGHT
    }

    /**
     * HANDLE lets isEnableEdgeHandle report true while the view is shown; NO_HANDLE makes it
     * always false.
     */
    public enum HandleType {
        HANDLE, NO_HANDLE
    }

    /**
     * Left inset in pixels before the left handle, read by refreshLayout and getLeftEdgeLocalRect.
     */
    protected int mStartPadding = 0;
    /**
     * Right inset in pixels after the right handle, read by refreshLayout and
     * getRightEdgeLocalRect.
     */
    protected int mEndPadding = 0;

    /**
     * Used both as each handle's width and as the gap between each padded edge and the box.
     */
    protected int mHandleWidth;

    /**
     * Last committed handle scale; during an animated change it still holds the old value until
     * the end callback writes it.
     */
    protected float mLeftHandleScale;
    protected float mRightHandleScale;

    protected ImageView mLeftHandle;
    protected ImageView mRightHandle;

    protected Drawable mLeftHandleDrawable;
    protected Drawable mRightHandleDrawable;

    /**
     * Filled only by refreshLayout, so it stays an empty rect until that first runs.
     */
    protected Rect mBoxRect;
    protected Paint mBoxPaint;
    /**
     * Zero turns the box off in dispatchDraw.
     */
    protected int mBoxLineWidth;

    protected HandleType mHandleType;

    public TrimmerEdgeLayout(Context context, int handleWidth) {
        super(context);

        // The default drawables come from overridable methods called during construction, so
        // subclass overrides must not rely on their own instance fields.
        init(handleWidth, defaultLeftHandleDrawable(), defaultRightHandleDrawable());
    }

    public TrimmerEdgeLayout(Context context, int handleWidth, Drawable leftHandleDrawable, Drawable rightHandleDrawable) {
        super(context);

        init(handleWidth, leftHandleDrawable, rightHandleDrawable);
    }

    protected Drawable defaultLeftHandleDrawable() {
        return GlobalResource.getDrawable("trimmer_arrow_1");
    }

    protected Drawable defaultRightHandleDrawable() {
        return GlobalResource.getDrawable("trimmer_arrow_2");
    }

    protected int defaultBoxLineWidth() {
        return GlobalResource.getPxInt(1);
    }

    protected HandleType defailtHandleType() {
        return HandleType.HANDLE;
    }

    protected void init(int handleWidth, Drawable leftHandleDrawable, Drawable rightHandleDrawable) {
        // Keeps any id already assigned and only generates one when none is set.
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }

        mLeftHandleDrawable = leftHandleDrawable;
        mRightHandleDrawable = rightHandleDrawable;

        mHandleWidth = handleWidth;

        // Read through an overridable hook so a subclass can return zero and disable the box.
        mBoxLineWidth = defaultBoxLineWidth();

        mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBoxPaint.setColor(Color.WHITE);
        mBoxPaint.setStyle(Paint.Style.STROKE);
        // Uses the overridable getter, so a subclass's getBoxLineWidth decides the initial stroke.
        mBoxPaint.setStrokeWidth(getBoxLineWidth());

        mBoxRect = new Rect();

        mLeftHandleScale = 1.0f;
        mRightHandleScale = 1.0f;

        // Runs after the drawables are stored, because initHandle reads them through the getters.
        initHandle();

        // mHandleType is still null here, so the change check in setHandleType always lets the
        // default through.
        setHandleType(defailtHandleType());
    }

    protected void initHandle() {
        // WRAP_CONTENT is temporary; refreshLayout replaces the size with the handle width and
        // getHandleHeight.
        FrameLayout.LayoutParams leftParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mLeftHandle = new ImageView(getContext());
        mLeftHandle.setId(View.generateViewId());
        mLeftHandle.setImageDrawable(getLeftHandleDrawable());
        mLeftHandle.setLayoutParams(leftParams);
        // Both handles start at the top-left of the FrameLayout until refreshLayout gives them
        // margins.
        addView(mLeftHandle);

        FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mRightHandle = new ImageView(getContext());
        mRightHandle.setId(View.generateViewId());
        mRightHandle.setImageDrawable(getRightHandleDrawable());
        mRightHandle.setLayoutParams(rightParams);
        addView(mRightHandle);
    }

    /*
     * Draw methods
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the box stroke is painted over them.
        super.dispatchDraw(canvas);

        canvas.save();

        // Skipping the draw matters: a Paint stroke width of zero would still draw a one-pixel
        // hairline.
        if (mBoxLineWidth > 0) {
            canvas.drawRect(mBoxRect, mBoxPaint);
        }

        canvas.restore();
    }

    /*
     * Getter & Setter methods
     */
    public int getHandleWidth() {
        return mHandleWidth;
    }

    public int getHandleHeight() {
        // Fixed height from GlobalResource.getPxInt(28), independent of this view's height.
        return GlobalResource.getPxInt(28);
    }

    protected Drawable getLeftHandleDrawable() {
        return mLeftHandleDrawable;
    }

    protected Drawable getRightHandleDrawable() {
        return mRightHandleDrawable;
    }

    public int getBoxLineWidth() {
        return mBoxLineWidth;
    }

    public int getStartPadding() {
        return mStartPadding;
    }

    public int getEndPadding() {
        return mEndPadding;
    }

    public Rect getBoxRect() {
        return mBoxRect;
    }

    public AGRect getLeftEdgeLocalRect() {
        // Built from the start padding, zero, the handle width and the current view height; e.g.
        // padding 10 and handle 20 give a first value of 10 and a width of 20.
        return new AGRect(mStartPadding, 0,
                getHandleWidth(), getHeight());
    }

    public AGRect getRightEdgeLocalRect() {
        // Uses getWidth, not the measured width; e.g. width 300, handle 20 and end padding 10 give
        // a first value of 270.
        return new AGRect(getWidth() - getHandleWidth() - mEndPadding, 0,
                getHandleWidth(), getHeight());
    }

    /*
     * Setter methods
     */
    public void setHandleDrawable(Drawable leftHandleDrawable, Drawable rightHandleDrawable) {
        // This stores the drawables and shows them on the handle ImageViews.
        mLeftHandleDrawable = leftHandleDrawable;
        mRightHandleDrawable = rightHandleDrawable;
        // Goes through the getters, so a subclass override of them decides what each handle shows.
        mLeftHandle.setImageDrawable(getLeftHandleDrawable());
        mRightHandle.setImageDrawable(getRightHandleDrawable());
    }

    public void setBoxLineWidth(int boxLineWidth) {
        mBoxLineWidth = boxLineWidth;
        // The paint is updated with the field so the next dispatchDraw uses the new stroke; zero
        // hides the box.
        mBoxPaint.setStrokeWidth(boxLineWidth);

        refreshLayout();
    }

    public void setStartPadding(int padding) {
        mStartPadding = padding;
        // Paddings move the handles and the box, so the layout is recomputed immediately.
        refreshLayout();
    }

    public void setEndPadding(int padding) {
        mEndPadding = padding;
        refreshLayout();
    }

    public void setHandleType(HandleType handleType) {
        // No relayout or redraw follows; the type is only read by isEnableEdgeHandle.
        if (mHandleType != handleType) {
            mHandleType = handleType;
        }
    }

    public boolean isEnableEdgeHandle() {
        // isShown also requires every ancestor to be visible and the view to be attached to a
        // window.
        return mHandleType == HandleType.HANDLE && isShown();
    }

    public void setHandleScale(float leftHandleScale, float rightHandleScale, boolean withAnimation) {

        if (withAnimation) {
            // Only edges whose target differs from the stored scale are animated; the comparison
            // uses the committed value, which may lag the screen during a running animation.
            final boolean animateLeft = mLeftHandleScale != leftHandleScale;
            final boolean animateRight = mRightHandleScale != rightHandleScale;
            // The first callback adds a scale holder per changed handle; the lambda after it
            // commits the targets to the fields.
            GlobalAnimator.animateViews(0.12f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animators) {
                    if (animateLeft) {
                        viewValuesHolders.add(GlobalAnimator.getVVH(mLeftHandle, GlobalAnimator.getScaleXYHolder(leftHandleScale, leftHandleScale)));
                    }

                    if (animateRight) {
                        viewValuesHolders.add(GlobalAnimator.getVVH(mRightHandle, GlobalAnimator.getScaleXYHolder(rightHandleScale, rightHandleScale)));
                    }
                }
            }, () -> {
                // The stored scales are written only here, so a call made before this runs still
                // compares against the old values.
                if (animateLeft) {
                    mLeftHandleScale = leftHandleScale;
                }
                if (animateRight) {
                    mRightHandleScale = rightHandleScale;
                }
            });
        } else {
            // Without animation both fields and both views are set at once, changed or not.
            mLeftHandleScale = leftHandleScale;
            mRightHandleScale = rightHandleScale;

            mLeftHandle.setScaleX(leftHandleScale);
            mLeftHandle.setScaleY(leftHandleScale);
            mRightHandle.setScaleX(rightHandleScale);
            mRightHandle.setScaleY(rightHandleScale);
        }
    }

    public void setLeftHandleScale(float leftHandleScale) {
        // Always animated; the right side passes its stored scale, so it counts as unchanged and
        // is not animated.
        setHandleScale(leftHandleScale, mRightHandleScale, true);
    }

    public void setRightHandleScale(float rightHandleScale) {
        setHandleScale(mLeftHandleScale, rightHandleScale, true);
    }

    /**
     * Relies on the measured size, so it must run after measurement; e.g. measured 300 by 60,
     * handle 20, paddings 10 and 10 give left margin 10, right margin 270 and a box from 30,0 to
     * 270,60.
     */
    public void refreshLayout() {
        // 핸들 레이아웃
        FrameLayout.LayoutParams leftParams = (FrameLayout.LayoutParams) mLeftHandle.getLayoutParams();
        leftParams.leftMargin = mStartPadding;
        leftParams.width = getHandleWidth();
        leftParams.height = getHandleHeight();
        mLeftHandle.setLayoutParams(leftParams);

        FrameLayout.LayoutParams rightParams = (FrameLayout.LayoutParams) mRightHandle.getLayoutParams();
        // The right handle is placed by left margin, not by gravity, so before measurement it is
        // computed from a width of zero.
        rightParams.leftMargin = getMeasuredWidth() - getHandleWidth() - mEndPadding;
        rightParams.width = getHandleWidth();
        rightParams.height = getHandleHeight();
        mRightHandle.setLayoutParams(rightParams);

        // 박스 레이아웃
        mBoxRect.set(
                mStartPadding + getHandleWidth(),
                0,
                getMeasuredWidth() - getHandleWidth() - mEndPadding,
                getMeasuredHeight());

        // Invalidate
        invalidate();
    }
}
