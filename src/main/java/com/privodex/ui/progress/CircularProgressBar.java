/*
 * Draws a ring-shaped progress indicator: a faint full-circle track, a coloured arc whose sweep
 * shows progress, and an optional centred percentage label. Progress is stored as a sweep angle in
 * degrees in mCurrentValue. The setters convert a 0–100 percent into that angle and either assign
 * it at once or run a ValueAnimator whose update listener writes the angle and calls invalidate,
 * so onDraw repaints every frame. mValueAnimator holds the animation that cancel, isProgressing
 * and the setters act on, and its listeners clear it when it ends or is canceled.
 * finalizeProgressingValue animates to the full circle and reports completion through
 * OnEventListener.
 */
package com.privodex.ui.progress;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.privodex.GR;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.lang.Log;

import java.util.Objects;

public class CircularProgressBar extends View {
    /**
     * Progress scale: percent values are divided by this to map onto the full sweep.
     */
    private int mMaxProgress = 100;

    private int mViewWidth;
    private int mViewHeight;

    /**
     * Canvas angles grow clockwise from three o'clock, so -90 starts both the track and the
     * progress arc at twelve o'clock.
     */
    private final float mStartAngle = -90;
    /**
     * Current sweep of the progress arc in degrees, not percent: 0 draws nothing and 360 closes
     * the ring.
     */
    private float mCurrentValue = 0;
    /**
     * Sweep of a complete ring; every percent-to-angle conversion scales against it.
     */
    private float mEndAngle = 360;

    private int mProgressStrokeWidth = GR.pxInt(28f);
    private int mBackgroundStrokeWidth = GR.pxInt(28f);

    private boolean mRoundedCorners = true;
    private int mProgressColor = Color.YELLOW;
    private int mBackgroundColor = Color.GRAY;
    private int mTextColor = Color.BLACK;
    private boolean mShowText = true;
    private float mTextDpSize = 38;
    private boolean mAnimateProgress = false;
    private boolean mDrawBackground = true;

    /**
     * Only setProgress(int) passes this, and that call does not animate, so the duration has no
     * effect there.
     */
    private final int DEFAULT_ANIMATION_DURATION = 400;

    private final Paint mProgressBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new TextPaint();

    /**
     * The animation that cancel() and isProgressing() act on; its listeners set it to null once it
     * ends or is canceled.
     */
    protected ValueAnimator mValueAnimator;

    private OnEventListener mOnEventListener;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Maps percent to sweep: with 360 and 100, a value of 25 gives 3.6 * 25 = 90 degrees. The int
     * overload below computes the same value.
     */
    private float calcAngleFromProgress(float progress) {
        return (mEndAngle / mMaxProgress) * progress;
    }

    private float calcAngleFromProgress(int progress) {
        return (mEndAngle / mMaxProgress) * progress;
    }

    /**
     * Inverse of the conversion above, truncated toward zero: 90 degrees gives 25, and 179.9
     * degrees gives 49 because 49.97 is cut.
     */
    private int calcProgressFromAngle(float angle) {
        return (int) ((angle * mMaxProgress) / mEndAngle);
    }

    private void drawOutlineArc(Canvas canvas) {
        // The ring fits the smaller side, so in a 300x200 view it is drawn in the top-left 200x200
        // square.
        int size = Math.min(mViewWidth, mViewHeight);
        float width = mProgressStrokeWidth / 2f;
        float height = mProgressStrokeWidth / 2f;

        // Insets by half the progress stroke so the stroke, which is centred on the oval's edge,
        // is not clipped: with a 28px stroke the oval spans 14 to size minus 14.
        RectF rect = new RectF(width, height, size - width, size - height);

        if (mDrawBackground) {
            mBackgroundPaint.setColor(mBackgroundColor);
            mBackgroundPaint.setStrokeWidth(mBackgroundStrokeWidth);
            mBackgroundPaint.setAntiAlias(true);
            mBackgroundPaint.setStrokeCap(mRoundedCorners ? Paint.Cap.ROUND : Paint.Cap.BUTT);
            mBackgroundPaint.setStyle(Paint.Style.STROKE);
            // Must come after setColor, which also sets alpha from the colour; this makes the
            // track about 10% opaque (255 * 0.1 truncates to 25).
            mBackgroundPaint.setAlpha((int) (255 * 0.1));
            canvas.drawArc(rect, mStartAngle, mEndAngle, false, mBackgroundPaint);
        }

        mProgressBarPaint.setColor(mProgressColor);
        mProgressBarPaint.setStrokeWidth(mProgressStrokeWidth);
        mProgressBarPaint.setAntiAlias(true);
        mProgressBarPaint.setStrokeCap(mRoundedCorners ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        mProgressBarPaint.setStyle(Paint.Style.STROKE);
        // The sweep is the current angle, so the arc grows clockwise from the top as progress
        // rises.
        canvas.drawArc(rect, mStartAngle, mCurrentValue, false, mProgressBarPaint);
    }

    private void drawText(Canvas canvas) {
        mTextPaint.setColor(mTextColor);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextSize(GlobalResource.getPxInt(mTextDpSize));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_700));

        int centerX = canvas.getWidth() / 2;
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the glyphs sit centred vertically on the canvas.
        int y = (int) ((canvas.getHeight() / 2) - ((mTextPaint.descent() + mTextPaint.ascent()) / 2));
        canvas.drawText(calcProgressFromAngle(mCurrentValue) + "%", centerX, y, mTextPaint);
    }

    /**
     * Read again on every draw so the arc follows the view's current size without a separate
     * size-change hook.
     */
    private void initMeasurements() {
        mViewWidth = getWidth();
        mViewHeight = getHeight();
    }

    public void cancel() {
        cancel(mValueAnimator);
    }

    /**
     * Canceling makes ValueAnimator call onAnimationCancel and then onAnimationEnd on its
     * listeners, and that is how the listeners below clear mValueAnimator. A null animator is
     * ignored.
     */
    public void cancel(Animator animator) {
        if (animator != null) {
            animator.pause();
            animator.cancel();
        }
    }

    public void clearProgress() {
        mCurrentValue = 0;
        invalidate();
    }

    public void drawBackground(boolean useBackground) {
        mDrawBackground = useBackground;
    }

    /**
     * Cancels the current animation first; its cancel listener may null mValueAnimator before the
     * field is replaced here.
     */
    public void finalizeProgressingValue(long duration) {
        cancel(mValueAnimator);

        // Starts from the drawn angle so the ring continues from where it is;
        // calcAngleFromProgress(100f) is the full sweep while the scale is 100.
        mValueAnimator = ValueAnimator.ofFloat(mCurrentValue, calcAngleFromProgress(100f));
        mValueAnimator.setInterpolator(new LinearInterpolator());
        mValueAnimator.setDuration(duration);
        mValueAnimator.addListener(new Animator.AnimatorListener() {
            // onAnimationEnd also runs after a cancel, so this flag lets it tell a cancel apart
            // from a natural finish.
            private boolean mCanceled = false;

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // On a natural finish, if this animator is still the held one (matched by their
                // string forms), it is released and the listener is told the ring is full.
                if (mValueAnimator != null) {

                    if (mValueAnimator.toString().equals(animation.toString())) {
                        mValueAnimator = null;

                        if (mOnEventListener != null) {
                            mOnEventListener.onCircularProgressFinished(CircularProgressBar.this);
                        }
                    }

                } else if (!mCanceled) {
                    // Reached when mValueAnimator was already cleared but this animator was not
                    // canceled, so completion is still reported.
                    if (mOnEventListener != null) {
                        mOnEventListener.onCircularProgressFinished(CircularProgressBar.this);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.d("JBTEST", "ON ANIMATION CANCELED");
                // Set before onAnimationEnd runs, so a canceled run does not report completion.
                mCanceled = true;
                mValueAnimator = null;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentValue = (float) animation.getAnimatedValue();
                invalidate(); // view is redrawn with every update to the animation
            }
        });
        mValueAnimator.start();
    }

    /**
     * Derived from the sweep and kept as a float: 90 degrees gives 25.0 and 179.9 degrees gives
     * about 49.97.
     */
    public float getCurrentPercent() {
        return ((mCurrentValue / mEndAngle) * 100);
    }

    /**
     * Builds an animation from the current angle to the given percent, but neither starts it nor
     * stores it in mValueAnimator, so cancel() and isProgressing() do not see it; the caller
     * starts and owns it.
     */
    public ValueAnimator getProgressAnimator(int percent, int duration) {
        ValueAnimator objectAnimator = ValueAnimator.ofFloat(mCurrentValue, calcAngleFromProgress(percent));
        objectAnimator.setDuration(duration);
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentValue = (float) objectAnimator.getAnimatedValue();
                invalidate(); // view is redrawn with every update to the animation
            }
        });

        return objectAnimator;
    }

    /**
     * Only the held animation counts; an animator returned by getProgressAnimator is not tracked
     * here.
     */
    public boolean isProgressing() {
        if (mValueAnimator != null) {
            return mValueAnimator.isRunning();
        }

        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        initMeasurements();

        drawOutlineArc(canvas);

        if (mShowText) {
            drawText(canvas);
        }
    }

    public void setBackgroundStrokeColor(int color) {
        mBackgroundColor = color;
        invalidate();
    }

    public void setBackgroundStrokeWidth(int width) {
        mBackgroundStrokeWidth = width;
        invalidate();
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    public void setProgress(int percent) {
        setProgress(percent, DEFAULT_ANIMATION_DURATION, false);
    }

    public void setProgress(int percent, int duration, boolean doProgressAnimation) {
        setProgress(percent, duration, doProgressAnimation, null);
    }

    /**
     * When animating, a started or running animation is canceled first so the old and new
     * animators do not both write mCurrentValue. The new one starts from the current angle, so a
     * change from 40 to 70 percent sweeps from 144 to 252 degrees.
     */
    public void setProgress(int percent, int duration, boolean doProgressAnimation, Runnable endRunnable) {
        if (doProgressAnimation) {
            Objects.nonNull(mValueAnimator);
            if (mValueAnimator != null) {
                if (mValueAnimator.isStarted() || mValueAnimator.isRunning()) {
                    cancel();
                    mValueAnimator = null;
                }
            }

            mValueAnimator = ValueAnimator.ofFloat(mCurrentValue, calcAngleFromProgress(percent));
            mValueAnimator.setDuration(duration);
            mValueAnimator.setInterpolator(new LinearInterpolator());
            mValueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mValueAnimator = null;
                    // Runs endRunnable 100 ms after the end, through the view's message queue.
                    // onAnimationEnd also follows a cancel, so the runnable is posted in that case
                    // too.
                    postDelayed(() -> {
                        if (endRunnable != null) {
                            endRunnable.run();
                        }
                    }, 100);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mValueAnimator = null;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mCurrentValue = (float) animation.getAnimatedValue();
                    invalidate(); // view is redrawn with every update to the animation
                }
            });
            mValueAnimator.start();

        } else {
            // Without animation the angle is set directly and a single redraw shows it.
            mCurrentValue = calcAngleFromProgress(percent);
            invalidate();
        }
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
        invalidate();
    }

    public void setProgressStrokeWidth(int width) {
        mProgressStrokeWidth = width;
        invalidate();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        invalidate();
    }

    public void setTextSize(float dpSize) {
        mTextDpSize = dpSize;
        invalidate();
    }

    public void showText(boolean showText) {
        mShowText = showText;
        invalidate();
    }

    public void useRoundedCorners(boolean useRoundedCorners) {
        mRoundedCorners = useRoundedCorners;
        invalidate();
    }

    /**
     * Called when the animation started by finalizeProgressingValue completes without being
     * canceled.
     */
    public interface OnEventListener {
        void onCircularProgressFinished(CircularProgressBar view);
    }
}
