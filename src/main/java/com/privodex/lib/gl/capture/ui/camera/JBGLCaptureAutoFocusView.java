/*
 * Shows a square autofocus indicator that can be centered on a point, pulses, then fades out and
 * hides itself. The constructor runs initViewSize before initView because the layout size and
 * drawable bounds are built from the two lengths. Each drawable is drawn centered in the view by
 * drawFocusResource. startAnimating and stopAnimating drive the visibility, the isAnimating flag
 * and passStopAnimatingTime, which removeAnimating reads to decide whether to cancel the running
 * AnimatorSet.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBPoint;

public class JBGLCaptureAutoFocusView extends View {

	private static final String TAG = "AutoFocusView";

	/**
	 * Never assigned here; when it is set from outside, onDraw paints it after, and so on top of,
	 * focusDrawable.
	 */
	public Drawable focusAreaDrawable;
	public Drawable focusDrawable;

	protected int autoFocusLength;
	protected int focusLength;

	public boolean isAnimating = false;
	public boolean locked = false;

	/**
	 * Set to the start time by startAnimating and to 0 by stopAnimating. removeAnimating cancels
	 * only when the current time is past this value.
	 */
	protected long passStopAnimatingTime;
	
	protected AnimatorSet animatorSet;
	
	public JBGLCaptureAutoFocusView(Context context) {
		super(context);

		initViewSize();
		initView();
	}

    /**
     * Translates by half the size difference so the drawable's bounds sit centered in the view.
     * For example, a 128-wide view and a 70-wide drawable give an offset of 64 - 35 = 29.
     * save/restore keeps the translation from leaking into later drawing.
     */
    protected void drawFocusResource(Drawable drawable, Canvas canvas) {
        if (drawable == null || canvas == null) {
            return;
        }

        canvas.save();

        Rect rect = drawable.getBounds();
        canvas.translate(getWidth() / 2 - rect.width() / 2, getHeight() / 2 - rect.height() / 2);

        drawable.draw(canvas);

        canvas.restore();
    }

    /**
     * Returns the center in parent coordinates. It uses the same integer halving of width and
     * height as setViewPosition, so passing the result back leaves the view where it is.
     */
    public JBPoint<Float> getCenter() {
    	return new JBPoint<Float>(getX() + getWidth() / 2, getY() + getHeight() / 2);
    }

	protected void initView() {
        // The view is sized to the larger of the two lengths, so either drawable fits when
        // centered.
        int length = Math.max(focusLength, autoFocusLength);
        
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(length, length);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		setLayoutParams(layoutParams);

		focusDrawable = JBResource.getDrawable("camera_autofocus");
		focusDrawable.setBounds(0, 0, autoFocusLength, autoFocusLength);
	}

	protected void initViewSize() {
		autoFocusLength = (int)JBResource.getPxInt(128.0f);
		focusLength = (int)JBResource.getPxInt(70.0f);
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
		// startAnimating stores the start time, so this returns true on any call in a later
		// millisecond. After stopAnimating it always returns true.
		if (System.currentTimeMillis() > passStopAnimatingTime) {
			removeAllAnimations();

			isAnimating = false;

			return true;
		}

		return false;
	}

	public void setViewPosition(final float x, final float y) {
        setX(x - getWidth() / 2);
        setY(y - getHeight() / 2);
    }

	public void setViewPosition(final JBPoint<Float> point) {
        setX(point.x - getWidth() / 2);
        setY(point.y - getHeight() / 2);
    }

	public void startAnimating() {
		stopAnimating();

		if (isEnabled()) {
			// first step
			JBAnimator.setCurrentEaseType(JBAnimator.Interpolator.EaseType.EaseIn);

			// Step one shrinks the view from 1.4x to its normal scale in 200 ms.
			PropertyValuesHolder[] firstValues = new PropertyValuesHolder[]{
					PropertyValuesHolder.ofFloat("scaleX", 1.4f, 1.0f),
					PropertyValuesHolder.ofFloat("scaleY", 1.4f, 1.0f)};

			Animator valueAnimator1 = JBAnimator.getObjectAnimator(this, firstValues);
			valueAnimator1.setDuration(200);

			// second step
			ObjectAnimator animator = JBAnimator.getObjectAnimator(this, JBAnimator.Property.ALPHA, 1.0f, 0.6f);
            animator.setRepeatMode(ValueAnimator.REVERSE);
			animator.setRepeatCount(3);
			animator.setDuration(500);

            // third step
            Animator valueAnimator3 = JBAnimator.getObjectAnimator(this, JBAnimator.Property.ALPHA, 0.6f, 0.0f);
            valueAnimator3.setDuration(300);
			valueAnimator3.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);

					isAnimating = false;
					setVisibility(View.INVISIBLE);
				}
			});

			setVisibility(View.VISIBLE);

			animatorSet = new AnimatorSet();
			// The scale and the pulse start together. The 300 ms fade starts only when the pulse
			// animator ends, and its end listener clears isAnimating and hides the view.
			animatorSet.play(animator).with(valueAnimator1).before(valueAnimator3);
			animatorSet.start();

			isAnimating = true;
			passStopAnimatingTime = System.currentTimeMillis();
		}
	}

	public void stopAnimating() {
		passStopAnimatingTime = 0;
		
		removeAllAnimations();

		isAnimating = false;
		setVisibility(View.INVISIBLE);
	}

}
