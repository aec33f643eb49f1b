/*
 * Dims the whole area and opens a transparent circle at the center that widens until it uncovers
 * the view, over the time passed to startAnimation. A ValueAnimator writes animatedValue, and the
 * inner RoundDrawView is attached only while the animation runs. Each redraw rebuilds the view's
 * path from that shared value.
 */
package com.pelratec.glio.capture.ui.camera;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.util.DrawUtil;

public class GLIOCaptureIntervalView extends RelativeLayout {

    private static final String TAG = "JBGLCaptureIntervalView";

    /**
     * The value is the circle radius as a fraction of the half-diagonal. Starting above 0 matters
     * because onDraw draws nothing at 0.
     */
    private ValueAnimator animator = ValueAnimator.ofFloat(0.01f,1f);
    private float animatedValue;
    private RoundDrawView drawView;

    public GLIOCaptureIntervalView(Context context) {
        super(context);

        animator.setInterpolator(GlobalAnimator.Interpolator.get(GlobalAnimator.Interpolator.EaseType.EaseInOut, GlobalAnimator.Interpolator.CurveType.Linear));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // The count lives in the listener, so it carries over between runs.
            private int animationCount = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedValue = (float) animation.getAnimatedValue();

                // Redraw only every second frame.
                if (animationCount % 2 == 0) {
                    invalidate();
                }

                animationCount++;
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // drawView is attached on start and detached on both end and cancel, so the
                // overlay shows only while animating.
                addView(drawView);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(drawView);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                removeView(drawView);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        drawView = new RoundDrawView(context);
        drawView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Overriding invalidate makes each redraw of this layout also rebuild drawView's path.
     */
    @Override
    public void invalidate() {
        super.invalidate();

        drawView.invalidate();
    }

    public void startAnimation(float durationSeconds) {
        // The duration is converted from seconds to milliseconds: 1.5 becomes 1500.
        animator.setDuration((long) (durationSeconds * 1000));
        animator.start();
    }

    public void stopAnimation() {
        animator.cancel();
    }

    private class RoundDrawView extends View {

        private Path drawPath;
        private Paint drawPaint = DrawUtil.getFillPaint(Color.argb(100, 0, 0, 0));

        public RoundDrawView(Context context) {
            super(context);
        }

        @Override
        public void invalidate() {
            float width = getWidth();
            float height = getHeight();
            // Half the diagonal reaches the corners. Example: 1080 by 1920 gives about 1101.5, so
            // at a value of 1 the hole covers the whole view.
            float radius = (float) Math.sqrt(width * width + height * height) / 2;

            // Dimmed overlay with a growing circular hole.
            drawPath = new Path();
            // The outer rect extends slightly past every edge.
            RectF outRect = new RectF(-1, -1, width + 2, height + 2);
            drawPath.addRect(outRect, Path.Direction.CW);
            drawPath.addCircle(width / 2, height / 2, radius * animatedValue, Path.Direction.CW);
            // The even-odd fill turns the circle into a hole in the dimmed rect.
            drawPath.setFillType(Path.FillType.EVEN_ODD);

            super.invalidate();
        }

        @Override
        public void onDraw(Canvas canvas) {
            if (animatedValue != 0 && drawPath != null && drawPaint != null) {
                canvas.drawPath(drawPath, drawPaint);
            }
        }

    }

}
