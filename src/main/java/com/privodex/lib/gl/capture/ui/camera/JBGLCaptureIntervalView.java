/*
 * Plays a timed reveal over its area: a translucent dark overlay with a circular hole whose radius
 * grows from near zero until the hole reaches the corners. A ValueAnimator drives animatedValue
 * from 0.01 to 1 with ease-in-out easing. The inner RoundDrawView is attached only while the
 * animation runs, and each redraw request rebuilds its hole path from the current value.
 */
package com.privodex.lib.gl.capture.ui.camera;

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

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.util.JBDrawUtil;

public class JBGLCaptureIntervalView extends RelativeLayout {

    private static final String TAG = "JBGLCaptureIntervalView";

    private ValueAnimator animator = ValueAnimator.ofFloat(0.01f, 1.0f);
    private RoundDrawView drawView;
    private float animatedValue;

    public JBGLCaptureIntervalView(Context context) {
        super(context);

        animator.setInterpolator(JBAnimator.Interpolator.get(JBAnimator.Interpolator.EaseType.EaseInOut, JBAnimator.Interpolator.CurveType.Linear));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            private int animationCount = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedValue = (float) animation.getAnimatedValue();

                // Redraws only on every second update, halving redraw work; the counter keeps
                // counting across runs of the animator.
                if ( animationCount % 2 == 0 ) {
                    invalidate();
                }

                animationCount++;
            }
        });

        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The draw view is attached only during a run: it is added on start and removed on
                // end or cancel.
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

    public void startAnimation(float duration) {
        // Duration is given in seconds, so 1.5 becomes 1500 ms.
        animator.setDuration((long) (duration * 1000));
        animator.start();
    }

    public void stopAnimation() {
        animator.cancel();
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Forwarding to drawView matters because RoundDrawView rebuilds its path in invalidate,
        // not in onDraw.
        drawView.invalidate();
    }

    private class RoundDrawView extends View {

        private Paint drawPaint = JBDrawUtil.getFillPaint(Color.argb(100, 0, 0, 0));
        private Path drawPath;

        public RoundDrawView(Context context) {
            super(context);
        }

        @Override
        public void invalidate() {

            float w = getWidth();
            float h = getHeight();

            // Half the diagonal, so at animatedValue 1 the circle reaches the corners; for a 300
            // by 400 view the diagonal is 500, so the radius ends at 250 and is 125 halfway.
            float d = (float) Math.sqrt(w * w + h * h) / 2.0f;

            drawPath = new Path();
            // The rectangle overshoots the view by a pixel or two, and the EVEN_ODD fill leaves
            // the inside of the circle unpainted, forming the hole.
            drawPath.addRect(new RectF(-1, -1, w + 2, h + 2), Path.Direction.CW);
            drawPath.addCircle(w / 2.0f, h / 2.0f, d * animatedValue, Path.Direction.CW);
            drawPath.setFillType(Path.FillType.EVEN_ODD);

            super.invalidate();

        }

        @Override
        public void onDraw(Canvas canvas) {

            // Draws nothing before the first path is built.
            if ( animatedValue == 0 || drawPath == null || drawPaint == null ) {
                return;
            }

            canvas.drawPath(drawPath, drawPaint);

        }
    }

}
