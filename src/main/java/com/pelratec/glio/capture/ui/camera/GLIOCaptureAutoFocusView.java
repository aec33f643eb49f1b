/*
 * Draws a focus marker at a point and plays a short pulse, shrink and fade animation on it. The
 * view sizes itself to a square as large as the larger of two lengths. onDraw centres each
 * drawable inside that square, and setViewPosition moves the view so its centre lands on the given
 * point. startAnimating first calls stopAnimating, then runs an alpha pulse together with a
 * scale-down, followed by a final fade that hides the view and clears isAnimating.
 * passStopAnimatingTime is set when an animation starts and zeroed on stop, and removeAnimating
 * checks the clock against it before cancelling.
 */
package com.pelratec.glio.capture.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPointF;

public class GLIOCaptureAutoFocusView extends View {

    private static final String TAG = "AutoFocusView";

    protected int autoFocusLength;
    protected int focusLength;

    /**
     * Clock time in milliseconds that removeAnimating must pass before it cancels. startAnimating
     * sets it to the start time and stopAnimating sets it to 0.
     */
    protected long passStopAnimatingTime;

    /**
     * The set from the latest startAnimating, kept so removeAllAnimations can cancel it.
     */
    protected AnimatorSet animatorSet;

    public Drawable focusDrawable;
    public Drawable focusAreaDrawable;

    public boolean isAnimating = false;

    public boolean locked = false;

    public GLIOCaptureAutoFocusView(Context context) {

        super(context);

        // Must run before initView, which reads both lengths to size the view and the drawable
        // bounds.
        initViewSize();
        initView();

    }

    //
    // MARK: - Draw Canvas
    protected void drawFocusResource(Drawable drawable, Canvas canvas) {

        if (drawable != null && canvas != null) {

            canvas.save();

            Rect bounds = drawable.getBounds();
            // Shifts the origin so a drawable whose bounds start at 0,0 is centred. With a
            // 128-pixel view and a 70-pixel drawable the offset is 64 - 35 = 29 on each axis.
            // Integer division rounds odd halves down.
            canvas.translate(getWidth() / 2 - bounds.width() / 2, getHeight() / 2 - bounds.height() / 2);

            drawable.draw(canvas);
            canvas.restore();

        }

    }

    //
    // MARK: - Interface
    public AGPointF getCenter() {

        // Centre in parent coordinates, from the position plus half the size. It is the inverse of
        // setViewPosition.
        return new AGPointF(getX() + getWidth() / 2, getY() + getHeight() / 2);

    }

    protected void initView() {

        // With the default lengths, the autofocus length wins and sets the square's side.
        int fullLength = Math.max(focusLength, autoFocusLength);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(fullLength, fullLength);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(layoutParams);

        focusDrawable = GlobalResource.getDrawable("camera_autofocus");
        // focusAreaDrawable gets no bounds here, so whoever assigns it must set them, since
        // drawFocusResource centres it by its bounds.
        focusDrawable.setBounds(0, 0, autoFocusLength, autoFocusLength);

    }

    protected void initViewSize() {

        autoFocusLength = GlobalResource.getPxInt(128);
        focusLength = GlobalResource.getPxInt(70);

    }

    public boolean isAnimation() {

        return isAnimating;

    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (focusDrawable != null) {

            drawFocusResource(focusDrawable, canvas);

        }

        // Drawn after the focus drawable, so it lies on top.
        if (focusAreaDrawable != null) {

            drawFocusResource(focusAreaDrawable, canvas);

        }

    }

    public void removeAllAnimations() {

        if (animatorSet != null) {

            animatorSet.cancel();
            animatorSet.removeAllListeners();

        }

    }

    public boolean removeAnimating() {

        long time = System.currentTimeMillis();
        long endTime = passStopAnimatingTime;

        // Cancels only once the clock has passed the stored time; after stopAnimating the stored
        // time is 0, so any call cancels. The return value tells whether it did.
        if (time > endTime) {
            removeAllAnimations();
            isAnimating = false;

            return true;
        }

        return false;
    }

    public void setViewPosition(float x, float y) {

        // Uses the current width, so before layout, when width is 0, the top-left corner rather
        // than the centre lands on the point.
        setX(x - getWidth() / 2);
        setY(y - getHeight() / 2);

    }

    public void setViewPosition(PointF point) {

        setX(point.x - getWidth() / 2);
        setY(point.y - getHeight() / 2);

    }

    public void startAnimating() {

        // Clears any previous run and hides the view, so every call restarts from the beginning.
        stopAnimating();

        // A disabled view stays hidden and gets no animation.
        if (isEnabled()) {

            GlobalAnimator.setCurrentEaseType(GlobalAnimator.Interpolator.EaseType.EaseIn);

            Animator scaleAnimator = GlobalAnimator.getObjectAnimator(this, new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat("scaleX", 1.4f, 1.0f), PropertyValuesHolder.ofFloat("scaleY", 1.4f, 1.0f)});
            scaleAnimator.setDuration(200);

            ObjectAnimator outInAlphaAnimator = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.ALPHA, 1.0f, 0.6f);
            outInAlphaAnimator.setRepeatMode(ValueAnimator.REVERSE);
            // A repeat count of 3 with REVERSE gives four 500 ms legs: 1.0 to 0.6, back to 1.0, to
            // 0.6, back to 1.0, which is 2000 ms in all.
            outInAlphaAnimator.setRepeatCount(3);
            outInAlphaAnimator.setDuration(500);

            Animator outAlphaAnimator = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.ALPHA, 0.6f, 0f);
            outAlphaAnimator.setDuration(300);
            outAlphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    super.onAnimationEnd(animation);
                    isAnimating = false;
                    // Hidden once the last fade ends, so the view does not linger at alpha 0.
                    setVisibility(INVISIBLE);

                }
            });

            setVisibility(VISIBLE);

            animatorSet = new AnimatorSet();
            // The pulse and the 200 ms scale start together, and the fade to 0 starts only after
            // both finish, about 2000 ms in.
            animatorSet.play(outInAlphaAnimator).with(scaleAnimator).before(outAlphaAnimator);
            animatorSet.start();

            isAnimating = true;
            passStopAnimatingTime = System.currentTimeMillis();

        }

    }

    public void stopAnimating() {

        // Zeroing the stop time makes the next removeAnimating call cancel at once.
        passStopAnimatingTime = 0;
        removeAllAnimations();
        isAnimating = false;
        setVisibility(View.INVISIBLE);

    }

}
