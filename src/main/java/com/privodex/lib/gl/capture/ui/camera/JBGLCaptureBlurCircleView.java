/*
 * Draws a soft ring around a movable circle and fades it out after a delay. initView fixes the
 * stroke and shadow widths, places a 100 px circle at the center of the given size, then sets
 * alpha to 0 so the view starts hidden. setCircleCenterInPixel recomputes the outer radius and,
 * only while useBlur is true, rebuilds both radial gradients around the current center. onDraw
 * paints with those gradients. beginHideAnimationWithDelay cancels any previous fade through
 * stopAnimationTimer before starting a new one.
 */
package com.privodex.lib.gl.capture.ui.camera;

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

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBPoint;
import com.privodex.lib.others.geometry.JBSize;

public class JBGLCaptureBlurCircleView extends View {
	
	private static final String TAG = "BlurCircleView";
	
	private JBSize<Integer> viewSize;
	private JBPoint<Float> circleCenterInPixel;

	private float circleRadiusInPixel;
	private float circleRadiusTotalInPixel;
    /**
     * Half of the ring's line width. The opaque white band in the line gradient spans twice this
     * value.
     */
    private float circleRadiusStrokeHalfLength;
    /**
     * Width of the faint shadow band on each side of the line.
     */
    private float circleRadiusShadowLength;

    private int circleShadowFromColor = Color.argb(0, 0, 0, 0);
    private int circleShadowToColor = Color.argb(25, 0, 0, 0);

    private int circleLineTransparentColor = Color.argb(0, 0, 0, 0);
    private int circleLineFromColor = Color.argb(0, 255, 255, 255);
    private int circleLineToColor = Color.argb(255, 255, 255, 255);

	private Paint circleShadowPaint;
	private Paint circleLinePaint;
	
	private AnimatorSet animatorSet;

    private boolean useBlur = false;

	public JBGLCaptureBlurCircleView(Context context, JBSize<Integer> size) {
		super(context);

		viewSize = new JBSize<Integer>(size);

		// Initialize
		initView();
	}
	
	private float getCircleLayerDefaultRadius() {
        return 100.0f;
	}
	
	private void initView() {

		this.circleRadiusStrokeHalfLength = JBResource.getPx(0.8f) / 2.0f;
		this.circleRadiusShadowLength = JBResource.getPx(2.0f);
		
		this.circleShadowPaint = new Paint();
		this.circleShadowPaint.setAntiAlias(true);
		this.circleShadowPaint.setDither(true);
		this.circleShadowPaint.setStyle(Paint.Style.FILL);
		
		// Copies the antialias, dither and fill settings. Each paint then gets its own shader.
		this.circleLinePaint = new Paint(circleShadowPaint);
		
		this.circleCenterInPixel = new JBPoint<Float>(viewSize.width / 2.0f, viewSize.height / 2.0f);
		
		this.circleRadiusInPixel = getCircleLayerDefaultRadius();
		
		// This call makes the view visible and builds the shaders. The setAlpha(0) that follows
		// hides it again until it is first positioned or faded.
		setCircleCenterInPixel(circleCenterInPixel, circleRadiusInPixel);

        setAlpha(0.0f);
	}
	
	public void beginHideAnimation() {
		// The fixed delay is 900 ms.
		beginHideAnimationWithDelay(900.0f);
	}
	
	public void beginHideAnimationWithDelay(float delay) {
		stopAnimationTimer();

		hideAnimated(delay);
	}

    /**
     * Does not cancel an earlier animatorSet itself. beginHideAnimationWithDelay does that first.
     * The delay is truncated to whole milliseconds, so 900.7 waits 900 ms.
     */
    public void hideAnimated(float delay) {
        setAlpha(1.0f);

        animatorSet = new AnimatorSet();

        Animator valueAnimator1 = JBAnimator.getObjectAnimator(this, JBAnimator.Property.ALPHA, 1.0f, 0.0f);
        valueAnimator1.setDuration(300);
        valueAnimator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                setAlpha(0.0f);
            }
        });

        animatorSet.play(valueAnimator1).after((long) delay);
        animatorSet.start();
    }
	
	@Override
    protected void onDraw(Canvas canvas) {
        // Both circles are filled discs of the full outer radius. Only their gradients, which are
        // transparent in the middle, make them look like a ring.
        if (useBlur) {
            canvas.drawCircle(circleCenterInPixel.x, circleCenterInPixel.y, circleRadiusTotalInPixel, circleShadowPaint);
            canvas.drawCircle(circleCenterInPixel.x, circleCenterInPixel.y, circleRadiusTotalInPixel, circleLinePaint);
        }
    }
	
	/**
	 * Shows the circle (alpha 1) at its new position.
	 */
	public void setCircleCenterInPixel(final JBPoint<Float> point, float radius) {
		setCircleCenterInPixel(point, radius, true);
	}
	
	public void setCircleCenterInPixel(final JBPoint<Float> point, float radius, boolean isVisible) {
		this.circleCenterInPixel.set(point);
		
		this.circleRadiusInPixel = radius;
		// The outer radius leaves room beyond the circle for half the stroke and the shadow.
		this.circleRadiusTotalInPixel = this.circleRadiusInPixel + this.circleRadiusStrokeHalfLength + this.circleRadiusShadowLength;
		
		if (isVisible) {
            setAlpha(1.0f);
		}
		
		if (useBlur) {
			// Converts both widths into fractions of the outer radius, because gradient stop
			// positions run from 0 at the center to 1 at the edge.
			float strokeCenterWhiteLength = this.circleRadiusStrokeHalfLength / this.circleRadiusTotalInPixel;
			float shadowHalfLength = this.circleRadiusShadowLength / this.circleRadiusTotalInPixel;
			
			// Worked example, with strokeHalf 1 px, shadow 5 px and radius 100 (outer radius 106).
			// The shadow stops fall at radii 94, 100 and 106. The line goes from transparent at
			// 97.75, to opaque white from 99 to 101, to transparent white at 102.25 and fully
			// transparent at 106. The white band therefore straddles the requested radius.
			RadialGradient shadowRadialGradient = new RadialGradient(circleCenterInPixel.x, circleCenterInPixel.y, circleRadiusTotalInPixel, new int[]{circleShadowFromColor, circleShadowToColor, circleShadowFromColor}, new float[]{1.0f - (strokeCenterWhiteLength * 2 + shadowHalfLength * 2), 1.0f - (strokeCenterWhiteLength + shadowHalfLength), 1}, Shader.TileMode.CLAMP);
			RadialGradient lineRadialGradient = new RadialGradient(circleCenterInPixel.x, circleCenterInPixel.y, circleRadiusTotalInPixel, new int[]{circleLineTransparentColor, circleLineFromColor, circleLineToColor, circleLineToColor, circleLineFromColor, circleLineTransparentColor}, new float[]{0, 1.0f - (strokeCenterWhiteLength * 2 + shadowHalfLength * 1.25f), 1.0f - (strokeCenterWhiteLength * 2 + shadowHalfLength), 1.0f - (shadowHalfLength), 1.0f - (shadowHalfLength * 0.75f), 1}, Shader.TileMode.CLAMP);
			
			circleShadowPaint.setShader(shadowRadialGradient);
			circleLinePaint.setShader(lineRadialGradient);
		}
		
		// The gradients are tied to an absolute center, so they must be rebuilt whenever the
		// center moves. This method does that.
		invalidate();
	}

    public void setUseBlur(boolean useBlur) {
        this.useBlur = useBlur;
        // Rebuilds or keeps the shaders for the new flag without changing the current alpha.
        setCircleCenterInPixel(circleCenterInPixel, circleRadiusInPixel, false);
    }
	
	public void stopAnimationTimer() {
		if (animatorSet != null) {
			animatorSet.cancel();
			animatorSet.removeAllListeners();
			// Nulling the set lets hideAnimated create a fresh one. Listeners are removed so the
			// canceled fade's end callback cannot act on the view.
			animatorSet = null;
		}
	}
}
