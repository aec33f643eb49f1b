package com.privodex.ui.zoom.control;

import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.privodex.ag.geometry.AGPointF;

/**
 * Animates a scale and a center point together over time, as a Scroller animates a scroll:
 * each computeScale() moves the current values on until the duration has passed.
 */
public class Scaler
{
	private static final int DURATION = 250;

	private final Interpolator interpolator = new DecelerateInterpolator();

	private float startScale, finalScale, currScale;
	private AGPointF startPoint, finalPoint, currPoint;
	private long startTime;
	private boolean finished = true;

	public void scale(float fromScale, float toScale, AGPointF fromPoint, AGPointF toPoint)
	{
		startScale = currScale = fromScale;
		finalScale = toScale;
		startPoint = new AGPointF(fromPoint);
		currPoint = new AGPointF(fromPoint);
		finalPoint = new AGPointF(toPoint);
		startTime = AnimationUtils.currentAnimationTimeMillis();
		finished = false;
	}

	/**
	 * Returns false once the animation has finished; the call that reaches the end sets the final
	 * values and still returns true.
	 */
	public boolean computeScale()
	{
		if (finished)
		{
			return false;
		}

		float t = (AnimationUtils.currentAnimationTimeMillis() - startTime) / (float) DURATION;
		if (t >= 1f)
		{
			t = 1f;
			finished = true;
		}
		float r = interpolator.getInterpolation(t);

		currScale = startScale + (finalScale - startScale) * r;
		currPoint.set(startPoint.x + (finalPoint.x - startPoint.x) * r, startPoint.y + (finalPoint.y - startPoint.y) * r);
		return true;
	}

	public void forceFinished(boolean finished)
	{
		this.finished = finished;
	}

	public boolean isFinished()
	{
		return finished;
	}

	public float getCurrScale()
	{
		return currScale;
	}

	public AGPointF getCurrPoint()
	{
		return currPoint;
	}

	public float getFinalScale()
	{
		return finalScale;
	}

	public AGPointF getFinalPoint()
	{
		return finalPoint;
	}
}
