/*
 * Draws a focus ring as two concentric filled circles whose radial gradients leave only a thin
 * white line and a soft dark shadow visible, then fades the ring out after a delay.
 * setCircleCenterInPixel stores the centre and radius and derives the outer radius. While blur is
 * on, it also rebuilds both gradient shaders. onDraw paints the circles only while useBlur is set.
 * beginHideAnimationWithDelay cancels any pending fade through stopAnimationTimer, then shows the
 * ring at full alpha and fades it to zero.
 */
package com.privodex.gl.capture.ui.camera;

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

import com.privodex.geometry.PointF;
import com.privodex.geometry.Size;
import com.privodex.GlobalAnimator;
import com.privodex.global.GlobalResource;

public class GLCaptureBlurCircleView extends View {

    private static final String TAG = "BlurCircleView";

    private Paint circleShadowPaint;
    private Paint circleLinePaint;

    /**
     * Ring radius. The outer radius adds half the stroke width and the shadow width, and both
     * circles and both gradients use that outer radius.
     */
    private float circleRadiusInPixel;
    private float circleRadiusStrokeHalfLength;
    private float circleRadiusShadowLength;
    private float circleRadiusTotalInPixel;

    /**
     * Updated in place by setCircleCenterInPixel, in this view's coordinates.
     */
    private PointF circleCenterInPixel;

    private Size viewSize;

    // Use Blur
    private boolean useBlur = false;

    // Circle Shadow Color
    private int circleShadowFromColor = Color.argb(0, 0, 0, 0);
    private int circleShadowToColor = Color.argb(25, 0, 0, 0);

    // Circle Line Color
    private int circleLineTransparentColor = Color.TRANSPARENT;
    private int circleLineFromColor = Color.argb(0, 255, 255, 255);
    private int circleLineToColor = Color.argb(255, 255, 255, 255);

    // Animator Set
    private AnimatorSet animatorSet;

    public GLCaptureBlurCircleView(Context context, Size size) {
        super(context);

        // View Size Setting
        viewSize = new Size(size);

        // View Initialize
        initView();
    }

    private float getCircleLayerDefaultRadius() {
        return 100.0f;
    }

    /**
     * Stroke and shadow widths are set first because the outer radius is derived from them.
     * setCircleCenterInPixel resets alpha to 1, so the final setAlpha(0) must come after it for
     * the ring to start hidden.
     */
    private void initView() {
        // Circle Line Radius Setting
        circleRadiusStrokeHalfLength = GlobalResource.getPx(0.8f) / 2;

        // Circle Shadow Radius Setting
        circleRadiusShadowLength = GlobalResource.getPx(2.0f);

        // Paint Setting
        circleShadowPaint = new Paint();
        circleShadowPaint.setAntiAlias(true);
        circleShadowPaint.setDither(true);
        circleShadowPaint.setStyle(Paint.Style.FILL);

        // Paint Setting
        circleLinePaint = new Paint(circleShadowPaint);

        // 동그라미 중심점 위치를 지정
        circleCenterInPixel = new PointF((float) viewSize.width / 2, (float) viewSize.height / 2);

        // 블러 동그라미 반지름 설정
        circleRadiusInPixel = getCircleLayerDefaultRadius();

        // 동그라미 설정
        setCircleCenterInPixel(circleCenterInPixel, circleRadiusInPixel);

        // 블러 동그라미의 투명도 초기화
        setAlpha(0.0f);
    }

    public void beginHideAnimation() {
        beginHideAnimationWithDelay(900);
    }

    /**
     * Cancels any pending fade before starting a new one, so a repeated call restarts the delay
     * instead of running two sets.
     */
    public void beginHideAnimationWithDelay(float delay) {
        // 애니메이션 종료
        stopAnimationTimer();

        // 숨김 애니메이션 시작
        hideAnimated(delay);
    }

    /**
     * Shows the ring at full alpha at once, waits delay ms (truncated to long), then fades it to 0
     * over 300ms. With the default 900ms delay, the ring is hidden 1200ms after the call.
     */
    public void hideAnimated(float delay) {
        // 블러 동그라미의 투명도 초기화
        setAlpha(1.0f);

        // 애니메이션 설정
        animatorSet = new AnimatorSet();

        // 애니메이션 타겟 지정
        Animator animator = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.ALPHA, 1.0f, 0.0f);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                setAlpha(0.0f);
            }
        });
        animatorSet.play(animator).after((long) delay);
        animatorSet.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both circles are filled out to the outer radius; the transparent parts of the gradients
        // leave only the ring visible.
        if (useBlur) {
            // 그림자 동그라미 그리기
            canvas.drawCircle(circleCenterInPixel.x, circleCenterInPixel.y, circleRadiusTotalInPixel, circleShadowPaint);

            // 테두리 동그라미 그리기
            canvas.drawCircle(circleCenterInPixel.x, circleCenterInPixel.y, circleRadiusTotalInPixel, circleLinePaint);
        }
    }

    public void setCircleCenterInPixel(PointF center, float radius) {
        setCircleCenterInPixel(center, radius, true);
    }

    /**
     * Passing resetAlpha as false lets a caller move the ring without changing its current alpha.
     */
    public void setCircleCenterInPixel(PointF center, float radius, boolean resetAlpha) {
        // 동그라미 중심점 위치를 지정
        circleCenterInPixel.set(center);

        // 동그라미 반지름을 지정
        this.circleRadiusInPixel = radius;

        // 공통적으로 사용되는 반지름 길이 갱신
        circleRadiusTotalInPixel = this.circleRadiusInPixel + circleRadiusStrokeHalfLength + circleRadiusShadowLength;

        if (resetAlpha) {
            setAlpha(1.0f);
        }

        // Shaders are rebuilt only here, and only while useBlur is set.
        if (useBlur) {
            // 그라디언트 범위 지정
            float circleRadiusStrokeHalfRatio = circleRadiusStrokeHalfLength / circleRadiusTotalInPixel;
            // Worked example with radius 100, half stroke 1 and shadow 4. The outer radius is 105,
            // so the shadow stops fall at 95, 100 and 105px, peaking at the ring radius. The line
            // stops fall at 0, 98, 99, 101, 102 and 105px. That gives solid white from 99 to 101px
            // (radius plus or minus half the stroke) with 1px fades on each side.
            float circleRadiusShadowPositionRatio = circleRadiusShadowLength / circleRadiusTotalInPixel;

            // 그라디언트 그림자 테두리 설정
            Shader shadowShader = new RadialGradient(circleCenterInPixel.x,
                    circleCenterInPixel.y,
                    circleRadiusTotalInPixel,
                    new int[]{circleShadowFromColor, circleShadowToColor, circleShadowFromColor},
                    new float[]{1.0f - ((circleRadiusStrokeHalfRatio * 2) + (circleRadiusShadowPositionRatio * 2)),
                            1.0f - ((circleRadiusStrokeHalfRatio) + (circleRadiusShadowPositionRatio)),
                            1.0f},
                    Shader.TileMode.CLAMP);

            // 그라디언트 테두리 선 설정
            Shader lineShader = new RadialGradient(circleCenterInPixel.x,
                    circleCenterInPixel.y,
                    circleRadiusTotalInPixel,
                    new int[]{
                            circleLineTransparentColor,
                            circleLineFromColor,
                            circleLineToColor,
                            circleLineToColor,
                            circleLineFromColor,
                            circleLineTransparentColor},
                    new float[]{
                            0.0f,
                            1.0f - ((circleRadiusStrokeHalfRatio * 2) + (circleRadiusShadowPositionRatio * 1.25f)),
                            1.0f - ((circleRadiusStrokeHalfRatio * 2) + (circleRadiusShadowPositionRatio)),
                            1.0f - (circleRadiusShadowPositionRatio),
                            1.0f - (0.75f * circleRadiusShadowPositionRatio),
                            1.0f},
                    Shader.TileMode.CLAMP);

            // 효과 그림자 View 적용
            circleShadowPaint.setShader(shadowShader);

            // 효과 테두리선 View 적용
            circleLinePaint.setShader(lineShader);
        }

        // 화면 갱신
        invalidate();
    }

    /**
     * Only triggers a redraw; the shaders are built by a setCircleCenterInPixel call.
     */
    public void setUseBlur(boolean useBlur) {
        this.useBlur = useBlur;

        invalidate();
    }

    /**
     * Nulls the reference, so calling this twice does nothing the second time.
     */
    public void stopAnimationTimer() {
        // 애니메이션 정지
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet.removeAllListeners();
            animatorSet = null;
        }
    }
}
