/*
 * Draws a soft ring made of a dark radial shadow band and a white line, around a centre point
 * inside a view of the given size, and fades it out after a delay. The ring is drawn only while
 * useBlur is on. setCircleCenterInPixel stores the centre and radius, recomputes the outer radius
 * and rebuilds both radial shaders. setUseBlur goes through that same method, so toggling blur
 * refreshes the shaders. The ring is shown by setting alpha to 1 and hidden by a delayed alpha
 * animation, and beginHideAnimationWithDelay cancels any previous one first through
 * stopAnimationTimer.
 */
package com.pelratec.glio.capture.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGSize;

public class GLIOCaptureBlurCircleView extends View {

    private static final String TAG = "BlurCircleView";

    /**
     * Holds only the latest hide animation; stopAnimationTimer cancels it and drops it.
     */
    private AnimatorSet animatorSet;

    private Paint circleShadowPaint;
    private Paint circleLinePaint;

    private float circleRadiusInPixel; // 실제 display된 원
    private float circleRadiusStrokeHalfLength;
    private float circleRadiusShadowLength;
    /**
     * Outer edge of everything drawn: the display radius plus half the stroke plus the shadow
     * width. Both gradients span this radius.
     */
    private float circleRadiusTotalInPixel;

    /**
     * Changed in place by setCircleCenterInPixel; the field itself is never reassigned after
     * initView.
     */
    private AGPointF circleCenterInPixel;
    private AGSize viewSize;

    /**
     * The shadow goes from transparent black to black at alpha 25 and back to transparent.
     */
    private int circleShadowFromColor = Color.argb(0, 0, 0, 0);
    private int circleShadowToColor = Color.argb(25, 0, 0, 0);
    /**
     * Fully transparent, used at the very centre and at the outer rim of the line gradient.
     */
    private int circleLineTransparentColor = 0;
    private int circleLineFromColor = Color.argb(0, 255, 255, 255);
    private int circleLineToColor = Color.argb(255, 255, 255, 255);

    private boolean useBlur = false;

    public GLIOCaptureBlurCircleView(Context context, AGSize size) {

        super(context);

        viewSize = new AGSize(size);

        initView();

    }

    private float getCircleLayerDefaultRadius() {

        // A radius of 100 pixels, used until a caller passes another one.
        return 100;

    }

    //
    // MARK: - BlurCircleView Init
    private void initView() {

        circleRadiusStrokeHalfLength = GlobalResource.getPx(0.8f) / 2.0f;
        circleRadiusShadowLength = GlobalResource.getPx(2.0f);

        circleShadowPaint = new Paint();
        circleShadowPaint.setAntiAlias(true);
        circleShadowPaint.setDither(true);
        circleShadowPaint.setStyle(Paint.Style.FILL);

        circleLinePaint = new Paint(circleShadowPaint);

        circleCenterInPixel = new AGPointF(viewSize.width / 2.0f, viewSize.height / 2.0f);

        circleRadiusInPixel = getCircleLayerDefaultRadius();

        // useBlur is still false here, so only the outer radius is computed and no shaders are
        // built. This call also sets alpha to 1, which the next line undoes so the view starts
        // hidden.
        setCircleCenterInPixel(circleCenterInPixel, circleRadiusInPixel);

        setAlpha(0f);

    }

    //
    // MARK: - Show & Hide Layer
    public void beginHideAnimation() {

        // Default delay of 900 ms before the 300 ms fade.
        beginHideAnimationWithDelay(900);

    }

    public void beginHideAnimationWithDelay(float delay) {

        // Cancelling first keeps two fades from fighting over alpha.
        stopAnimationTimer();
        hideAnimated(delay);

    }

    public void hideAnimated(float delay) {

        // Alpha jumps to 1 at once, so the ring is visible during the delay.
        setAlpha(1.0f);

        animatorSet = new AnimatorSet();

        Animator outAlphaAnimator = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.ALPHA, 1.0f, 0.0f);
        outAlphaAnimator.setDuration(300);
        outAlphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                super.onAnimationEnd(animation);
                setAlpha(0f);

            }

        });

        // after(long) puts a delay of that many milliseconds before the fade; the float is
        // truncated, so 900.7 becomes 900.
        animatorSet.play(outAlphaAnimator).after((long) delay);
        animatorSet.start();

    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Both discs use the same outer radius and are filled over their whole area; the shaders
        // alone shape the bands.
        if (useBlur) {

            canvas.drawCircle(circleCenterInPixel.x, circleCenterInPixel.y, circleRadiusTotalInPixel, circleShadowPaint);
            canvas.drawCircle(circleCenterInPixel.x, circleCenterInPixel.y, circleRadiusTotalInPixel, circleLinePaint);

        }

    }

    public void setCircleCenterInPixel(AGPointF centerInPixel, float circleRadiusInPixel) {

        setCircleCenterInPixel(centerInPixel, circleRadiusInPixel, true);

    }

    public void setCircleCenterInPixel(AGPointF centerInPixel, float circleRadiusInPixel, boolean changeValue) {

        circleCenterInPixel.set(centerInPixel);
        this.circleRadiusInPixel = circleRadiusInPixel;
        // For example, with radius 100, a half-stroke of 1 and a shadow of 5 pixels, the total is
        // 106.
        this.circleRadiusTotalInPixel = circleRadiusInPixel + circleRadiusStrokeHalfLength + circleRadiusShadowLength;


        // Callers pass false to update the geometry without revealing the view.
        if (changeValue) {

            setAlpha(1f);

        }

        // Shaders are rebuilt only here and only while useBlur is set; setUseBlur calls this too,
        // so turning blur on builds them at once.
        if (useBlur) {

            float lineRatio = circleRadiusStrokeHalfLength / circleRadiusTotalInPixel;
            // Each width is expressed as a fraction of the outer radius, because gradient stops
            // run from 0 at the centre to 1 at the outer radius.
            float shadowRatio = circleRadiusShadowLength / circleRadiusTotalInPixel;

            // Stops in pixels: transparent at total minus twice shadow and stroke, peak at total
            // minus shadow minus half-stroke, which is exactly the display radius, then
            // transparent at the rim. With 100, 1 and 5 that is 94, 100 and 106.
            RadialGradient shadowGradient =
                    new RadialGradient(circleCenterInPixel.x, circleCenterInPixel.y,
                                       circleRadiusTotalInPixel,
                                       new int[] {
                                               circleShadowFromColor,
                                               circleShadowToColor,
                                               circleShadowFromColor
                                       },
                                       new float[] {
                                               1 - (shadowRatio * 2 + lineRatio * 2),
                                               1 - (shadowRatio + lineRatio),
                                               1
                                       }, Shader.TileMode.CLAMP);

            // The opaque white runs from total minus shadow minus twice half-stroke to total minus
            // shadow, which is display radius plus or minus half the stroke. With 100, 1 and 5 it
            // ramps in from 97.75, stays opaque from 99 to 101, and fades out by 102.25.
            RadialGradient lineGradient =
                    new RadialGradient(circleCenterInPixel.x, circleCenterInPixel.y,
                                       circleRadiusTotalInPixel,
                                       new int[] {
                                               circleLineTransparentColor,
                                               circleLineFromColor,
                                               circleLineToColor,
                                               circleLineToColor,
                                               circleLineFromColor,
                                               circleLineTransparentColor
                                       },
                                       new float[] {
                                               0f,
                                               1 - (shadowRatio * 1.25f + lineRatio * 2),
                                               1 - (lineRatio * 2 + shadowRatio),
                                               1 - (shadowRatio),
                                               1 - (shadowRatio * 0.75f),
                                               1
                                       }, Shader.TileMode.CLAMP);

            circleShadowPaint.setShader(shadowGradient);
            circleLinePaint.setShader(lineGradient);

        }

        // Redraws even when blur is off, so the new geometry shows on the next frame.
        invalidate();

    }

    public void setUseBlur(boolean use) {

        useBlur = use;

        // Reuses the current centre and radius, and passes false so toggling blur leaves alpha
        // unchanged.
        setCircleCenterInPixel(circleCenterInPixel, circleRadiusInPixel, false);

    }

    public void stopAnimationTimer() {

        if (animatorSet != null) {

            animatorSet.cancel();
            animatorSet.removeAllListeners();
            // Cleared so a second call does nothing.
            animatorSet = null;

        }

    }

}
