/*
 * Turns raw touch events into one-finger panning, two-finger pinch zoom, tap, double-tap and
 * long-press gestures over a zoomable content area, with scale, pivot, center and per-event touch
 * states held in a Valuer. relayOnTouchEvent is the entry point: changeStateFront updates the
 * Valuer and the velocity tracker, onTouchEvent hands the event to the single- or multi-touch
 * handler, which moves the center or scale, and onTouchTotalEvent sorts out taps when the fingers
 * lift and starts the settling animation; changeStateBack then finalizes the Valuer state.
 * FinalizingRunnable runs on the canvas view's animation frames and either flings or springs the
 * content back inside its bounds with an OverScroller, or animates the scale back into range with
 * a Scaler. Delayed long-press and tap-confirm callbacks, like the animation, take a snapshot of
 * an event counter and do nothing once a newer touch has changed it. Results reach the caller
 * through OnTotalGestureListener.
 */
package com.privodex.ui.zoom.control;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.app.AppThread;
import com.privodex.ui.zoom.control.Valuer.EventType;
import com.privodex.ui.zoom.listener.OnZoomLayoutLongPressListener;
import com.privodex.ui.zoom.listener.OnZoomLayoutTapListener;
import com.privodex.ui.zoom.listener.OnZoomLayoutTouchListener;
import com.privodex.ui.zoom.listener.OnZoomLayoutTransformListener;

public class Manager
{
	public final static String TAG = "GestureDetector";

	/**
	 * Fraction of the shorter side of the spaced canvas allowed as overscroll during a fling, e.g.
	 * a 1080 by 1920 canvas gives (int)(1080 * 0.3) = 324 px.
	 */
	private static final float OVER_SCROLL_FLING = (float) 0.3;

	/**
	 * Holds the scale limits, the current scale, pivot and center, the sizes, and the now, old and
	 * down touch states that every handler below reads.
	 */
	private Valuer valuer;
	private ViewConfiguration configuration;
	private OnTotalGestureListener totalGestureListener;

	// Event count
	protected int eventTotalCount;
	/**
	 * eventTouchCount goes up for every relayed event, while eventTotalCount above counts only
	 * downs and pointer changes; delayed runnables snapshot one of them and skip their work if it
	 * has changed.
	 */
	protected int eventTouchCount;

	// Enabled
	protected boolean totalTouchEnabled;
	/**
	 * singleTouchEnabled gates one-finger panning and all tap and long-press handling,
	 * doubleTouchEnabled gates pinching, and totalTouchEnabled makes relayOnTouchEvent drop every
	 * event.
	 */
	protected boolean singleTouchEnabled;
	protected boolean doubleTouchEnabled;

	// Event tracker
	protected VelocityTracker eventTracker;
	/**
	 * Tap and long-press state machine; it starts null. Example: down goes to SINGLE_READY,
	 * staying still for the long-press delay goes to SINGLE_PRESSING, a quick lift goes to
	 * SINGLE_TAPPED, and a second down close to the first goes to DOUBLE_READY and then
	 * DOUBLE_TAPPED on lift.
	 */
	protected TouchMode touchMode;

	/**
	 * The Valuer is built from the given sizes, scales and views, and all three enable flags start
	 * true; the tracker and touchMode stay null until the first touch.
	 */
	public Manager(Context context, OnTotalGestureListener totalGestureListener,
	               float baseScale, AGSize contentSize, float minimumScale, float maximumScale, float scale,
	               View canvasView, View parentView)
	{
		// Gesture configuration
		this.configuration = ViewConfiguration.get(context);

		// Total gesture listener
		this.totalGestureListener = totalGestureListener;

		// Valuer
		this.valuer = new Valuer(baseScale, contentSize, minimumScale, maximumScale, scale, canvasView, parentView);

		// Enable
		this.totalTouchEnabled = true;
		this.singleTouchEnabled = true;
		this.doubleTouchEnabled = true;
	}

	// -----------------------------------------------------------------
	// Public access methods
	// -----------------------------------------------------------------

	public void setDoubleTouchEnabled(boolean doubleTouchEnabled)
	{
		this.doubleTouchEnabled = doubleTouchEnabled;
	}

	public boolean isDoubleTouchEnabled()
	{
		return doubleTouchEnabled;
	}

	public void setSingleTouchEnabled(boolean singleTouchEnabled)
	{
		this.singleTouchEnabled = singleTouchEnabled;
	}

	public boolean isSingleTouchEnabled()
	{
		return singleTouchEnabled;
	}

	public void setTotalTouchEnabled(boolean totalTouchEnabled)
	{
		this.totalTouchEnabled = totalTouchEnabled;
	}

	public boolean isTotalTouchEnabled()
	{
		return totalTouchEnabled;
	}

	public float getScale()
	{
		return valuer.scale;
	}

	/**
	 * Relative scale times base scale, e.g. scale 2 with base 0.5 gives 1.0; the two getters below
	 * combine the limits the same way.
	 */
	public float getBasedScale()
	{
		return valuer.scale * valuer.baseScale;
	}

	public float getMinimumBasedScale()
	{
		return valuer.minimumScale * valuer.baseScale;
	}

	public float getMaximumBasedScale()
	{
		return valuer.maximumScale * valuer.baseScale;
	}

	public float getMaximumScale()
	{
		return valuer.maximumScale;
	}

	public float getMinimumScale()
	{
		return valuer.minimumScale;
	}

	public float getBaseScale()
	{
		return valuer.baseScale;
	}

	public AGSize getBasePadding()
	{
		return valuer.basePadding;
	}

	public AGSize getMeasuredContentSize()
	{
		return valuer.getMeasuredContentSize();
	}

	public AGSize getContentSize()
	{
		return valuer.contentSizeF.toIntSize();
	}

	/**
	 * Content rectangle at the given scale, placed around the canvas-center pivot rather than the
	 * current pan position.
	 */
	public AGRectF getBaseRect(float scale)
	{
		return valuer.getContentRect(valuer.getCanvasCenterPivot(scale), scale);
	}

	public AGRectF getCenterRect(float scale)
	{
		return valuer.getCenterRect(scale);
	}

	public AGRect getContentRect(int width, int height)
	{
		return valuer.getContentRect(width, height);
	}

	public AGRectF getFitRect()
	{
		return valuer.getFitRect();
	}

	/**
	 * Fits into the given rectangle using the current content size; the size-only overload below
	 * fits into the spaced canvas rectangle.
	 */
	public AGRectF getFitRect(AGRectF rect)
	{
		return valuer.getFitRect(rect, valuer.contentSizeF);
	}

	public AGRectF getFitRect(AGRectF rect, AGSizeF size)
	{
		return valuer.getFitRect(rect, size);
	}

	public AGRectF getFitRect(AGSizeF size)
	{
		return valuer.getFitRect(valuer.getSpacedCanvasRect(), size);
	}

	// -----------------------------------------------------------------
	// Configuration
	// -----------------------------------------------------------------

	public void setCanvasSize(AGSize size)
	{
		// Set default
		AGSizeF oldSize = valuer.canvasSizeF;
		// The new size is stored before the comparison; on the first call oldSize is null, so zoom
		// is always reset then.
		valuer.canvasSizeF = size.toFloatSize();

		// Return if size is unchanged
		if (oldSize != null && oldSize.equals(valuer.canvasSizeF))
		{
			return;
		}

		// A real size change drops back to minimum scale with the pivot at (0.5, 0.5); the center
		// is not recomputed here, unlike in setScale.
		valuer.scale = valuer.minimumScale;
		valuer.pivot = new AGPointF(0.5f, 0.5f);
	}

	public void setContentSize(AGSize size)
	{
		valuer.contentSizeF = size.toFloatSize();
	}

	public void setCenterInitializeSize(AGSize size)
	{
		// Set default
		AGSizeF oldSize = valuer.centerInitializeSizeF;
		// The center is recomputed from the canvas-center pivot on the first call or when the size
		// differs, and kept otherwise.
		valuer.centerInitializeSizeF = size.toFloatSize();

		// Return if size is unchanged
		if (oldSize != null && oldSize.equals(valuer.centerInitializeSizeF))
		{
			return;
		}
		else
		{
			valuer.center = valuer.getCanvasCenterPivot(valuer.scale);
		}
	}

	public void setMargin(float leftScalePX, float topScalePX, float rightScalePX, float bottomScalePX)
	{
		// The margin fields are written in place and nothing else is recomputed, so later layout
		// calls pick them up.
		valuer.canvasMarginF.left = leftScalePX;
		valuer.canvasMarginF.top = topScalePX;
		valuer.canvasMarginF.right = rightScalePX;
		valuer.canvasMarginF.bottom = bottomScalePX;
	}

	public void setScale(float scale)
	{
		// The value is clamped to the limits, e.g. with min 1 and max 4 a request of 6 stores 4;
		// the pivot and center are then reset, which drops any current pan.
		if (scale < valuer.minimumScale)
		{
			valuer.scale = valuer.minimumScale;
		}
		else if (scale > valuer.maximumScale)
		{
			valuer.scale = valuer.maximumScale;
		}
		else
		{
			valuer.scale = scale;
		}

		valuer.pivot = new AGPointF(0.5f, 0.5f);
		valuer.center = valuer.getCanvasCenterPivot(valuer.scale);
	}

	// -----------------------------------------------------------------
	// Touch event handler
	// -----------------------------------------------------------------

	public boolean relayOnTouchEvent(MotionEvent event)
	{
		// Check touch enabled
		if (!totalTouchEnabled)
		{
			// When disabled, the event changes no counters or state and the listener is not told
			// about it.
			return false;
		}

		// Increase touch count
		eventTouchCount++;

		int action = event.getAction();

		// Change state from event
		changeStateFront(event);
		// The order matters: the front step fills in the Valuer states the handlers read, and the
		// back step finalizes those states only after onTouchTotalEvent has seen FINALIZED.
		boolean handled = processRelayTouchEvent(event);
		changeStateBack(event);

		// Touch listener
		if (totalGestureListener != null)
		{
			// The raw event goes to the listener after gesture processing, whatever that
			// processing returned.
			totalGestureListener.onZoomLayoutTouchEvent(event);
		}

		return handled;
	}

	protected boolean processRelayTouchEvent(MotionEvent event)
	{
		// Overridable hook; the default onTouchEvent always returns true, so the manager claims
		// every event it processes.
		return onTouchEvent(event);
	}

	// -----------------------------------------------------------------
	// Control
	// -----------------------------------------------------------------

	protected void changeStateFront(MotionEvent event)
	{
		// The Valuer state must be updated first because the switch below and every handler read
		// nowState.
		valuer.changeStatesFromMotionEvent(event, eventTouchCount);

		// Backup event data
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{

			// The tracker is created lazily and reused while a gesture lasts; the down event
			// itself is not added to it, so velocity comes from the later events only.
			case MotionEvent.ACTION_DOWN:
			{
				// Generate event tracker
				if (eventTracker == null)
				{
					eventTracker = VelocityTracker.obtain();
				}

				// A new down bumps eventTotalCount, which cancels a pending long press and any
				// running FinalizingRunnable.
				eventTotalCount++;
				break;
			}

			case MotionEvent.ACTION_POINTER_DOWN: // Multi touch
			case MotionEvent.ACTION_POINTER_UP:    // Multi touch
			{
				// Multi touch
				if (eventTracker != null)
				{
					eventTracker.addMovement(event);
				}

				eventTotalCount++;
				break;
			}

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
			{
				// Add movement
				if (eventTracker != null)
				{
					eventTracker.addMovement(event);
				}

				break;
			}
		}
	}

	protected void changeStateBack(MotionEvent event)
	{
		// State change
		if (valuer.nowState.eventType == EventType.FINALIZED)
		{
			// Remove tracker
			if (eventTracker != null)
			{
				// The tracker is recycled only here, after onTouchTotalEvent has read its velocity
				// for this lift.
				eventTracker.recycle();
				eventTracker = null;
			}

			// Change state to finalize
			valuer.changeStatesFinalize();
		}
		else if (valuer.nowState.eventType == EventType.POINTED)
		{
			valuer.changeStatesFinalize();
		}
	}

	protected boolean onTouchEvent(MotionEvent event)
	{
		// Once a long press is active, panning and pinching are skipped, but the total event below
		// still runs so the lift is reported. A move farther than the touch slop from the down
		// point expires tap and long-press detection.
		if (touchMode != TouchMode.SINGLE_PRESSING)
		{
			// Already out of slop for scrolling
			if (valuer.nowState.eventType != EventType.BEGAN &&
					valuer.nowState.eventType != EventType.POINTED &&
					valuer.nowState.compareDistance(valuer.nowDownState) > configuration.getScaledTouchSlop())
			{
				// Reset touch mode for long press
				touchMode = TouchMode.EXPIRED;
			}

			// Event
			if (valuer.nowState.eventType != EventType.FINALIZED)
			{
				// Change base state
				if (event.getPointerCount() == 1)
				{
					// One pointer pans and more than one pinches, each only when its flag allows
					// it.
					if (singleTouchEnabled)
					{
						// Single touch processing
						onTouchSingleEvent(event);
					}
				}
				else
				{
					if (doubleTouchEnabled)
					{
						// Multi touch processing
						onTouchMultiEvent(event);
					}
				}
			}
		}

		// General event processing
		onTouchTotalEvent(event);

		return true;
	}

	protected void onTouchSingleEvent(MotionEvent event)
	{
		//-------------------------
		// Event check
		//-------------------------

		// Check whether the states are valid
		if (valuer.nowState.eventType == EventType.BEGAN ||
				valuer.nowState.eventType == EventType.POINTED ||
				valuer.nowState.primaryId != valuer.oldState.primaryId)
		{

			// Long press handling
			if (valuer.nowState.eventType == EventType.BEGAN)
			{
				// Double tapped state
				if (touchMode == TouchMode.SINGLE_TAPPED && valuer.nowState.compareDistance(valuer.oldDownState) < configuration.getScaledDoubleTapSlop())
				{
					// A second down within the double-tap slop of the previous down, while the
					// first tap is still unconfirmed, arms double-tap.
					touchMode = TouchMode.DOUBLE_READY;
				}

				// Single tapped state
				else
				{
					touchMode = TouchMode.SINGLE_READY;
				}

				// Long press ready state
				if (touchMode == TouchMode.SINGLE_READY)
				{
					// Down current touch count
					final int blockEventTotalCount = eventTotalCount;

					// Handling long press touch
					final MotionEvent blockMotionEvent = MotionEvent.obtain(event);
					// The event is copied because the runnable outlives this call; the runnable
					// recycles the copy whether or not it fires.
					Runnable runnable = new Runnable()
					{
						@Override
						public void run()
						{
							// The long press fires only if nothing has expired the mode (slop,
							// second finger or lift) and no new down or pointer change came in
							// during the delay.
							if (touchMode == TouchMode.SINGLE_READY && blockEventTotalCount == eventTotalCount)
							{
								touchMode = TouchMode.SINGLE_PRESSING;
								onLongPressDown(blockMotionEvent);
							}
							blockMotionEvent.recycle();
						}
					};
					AppThread.runAsync(runnable, getLongPressTimeOut());
				}
			}

			// Listener null check for cancel and shortcut
			if (totalGestureListener != null)
			{
				// Begin and end merged event processing
				if (valuer.nowState.eventType == EventType.BEGAN)
				{
					// A fresh down reports began; a pointer or id change mid-gesture reports
					// stayed.
					totalGestureListener.onZoomLayoutTransformBegan();
				}

				// Reset for move and up
				else
				{
					totalGestureListener.onZoomLayoutTransformStayed();
				}

			}
		}
		else
		{
			// Check whether need to pass event
			if (touchMode != TouchMode.SINGLE_PRESSING)
			{
				//-------------------------
				// Calculate gesture
				//-------------------------

				// Calculate translation
				float xTranslationScalePurePX = valuer.nowState.primaryCoords.x - valuer.oldState.primaryCoords.x;
				// Pan delta between consecutive events, e.g. the finger moving from x 100 to x 130
				// gives 30 px.
				float yTranslationScalePurePX = valuer.nowState.primaryCoords.y - valuer.oldState.primaryCoords.y;

				// Change state value
				valuer.changeCenterFromTranslation(xTranslationScalePurePX, yTranslationScalePurePX, true);

	            if (totalGestureListener != null)
	            {
	                totalGestureListener.onZoomLayoutTransformChanged(valuer.scale, valuer.center);
	            }
			}
		}
	}

	protected void onTouchMultiEvent(MotionEvent event)
	{
		// Reset touch mode for long press
		touchMode = TouchMode.EXPIRED;

		//-------------------------
		// Event check
		//-------------------------

		if (valuer.nowState.eventType == EventType.BEGAN ||
				valuer.nowState.eventType == EventType.POINTED ||
				valuer.nowState.primaryId != valuer.oldState.primaryId ||
				valuer.nowState.secondaryId != valuer.oldState.secondaryId)
		{
			// Begin and end merged event processing
			if (totalGestureListener != null)
			{
				// The secondary id is checked too, so swapping either finger restarts the pinch
				// baseline and causes no jump.
				if (valuer.nowState.eventType == EventType.BEGAN)
				{
					totalGestureListener.onZoomLayoutTransformBegan();
				}
				else
				{
					totalGestureListener.onZoomLayoutTransformStayed();
				}
			}
		}
		else
		{
			// Change state value
			valuer.changePivotFromPoint(valuer.nowState.getCenterX(), valuer.nowState.getCenterY());

			// The pivot is set at the finger midpoint first so zoom is anchored under the fingers;
			// the scale ratio is new over old finger distance, e.g. 200 px to 300 px gives 1.5.
			float oldDegree = valuer.oldState.distanceFiltered;
			float newDegree = valuer.nowState.distanceFiltered;
			float ratio = newDegree / oldDegree;

			// Change state value
			valuer.changeScaleValues(ratio, true, false);

			// Calculate translation
			float xTranslationScalePurePX = valuer.nowState.getCenterX() - valuer.oldState.getCenterX();
			// Movement of the finger midpoint is then applied as a pan on top of the zoom.
			float yTranslationScalePurePX = valuer.nowState.getCenterY() - valuer.oldState.getCenterY();

			// Change state value
			valuer.changeCenterFromTranslation(xTranslationScalePurePX, yTranslationScalePurePX, true);

			// Notify gesture manager about listener
			if (totalGestureListener != null)
			{
				totalGestureListener.onZoomLayoutTransformChanged(valuer.scale, valuer.center);
			}
		}
	}

	protected void onTouchTotalEvent(MotionEvent event)
	{
		//-------------------------
		// Event check
		//-------------------------

		if (valuer.nowState.eventType == EventType.FINALIZED)
		{
			// Get dur time
			long durTime = valuer.nowState.compareEventTime(valuer.oldState);

			// Event of singes touch
			if (singleTouchEnabled)
			{
				// For long press
				if (touchMode == TouchMode.SINGLE_PRESSING)
				{
					// for cancel
					touchMode = TouchMode.SINGLE_PRESSED;

					if (singleTouchEnabled)
					{
						onLongPressUp(event);
					}
				}
				// For tap
				else if (touchMode == TouchMode.DOUBLE_READY && durTime < ViewConfiguration.getTapTimeout())
				{
					// for cancel
					touchMode = TouchMode.DOUBLE_TAPPED;

					// A second quick lift after DOUBLE_READY is a double tap; DOUBLE_TAPPED also
					// makes runFinalizeRunnable toggle the zoom.
					onDoubleTap(event);
				}
				// For tap
				else if (touchMode == TouchMode.SINGLE_READY && durTime < ViewConfiguration.getTapTimeout())
				{
					// for cancel
					touchMode = TouchMode.SINGLE_TAPPED;

					// The tap is reported at once, but confirmation waits for the double-tap
					// timeout; any further event, such as the next down, changes eventTouchCount
					// and cancels it.
					onSingleTapUp(event);

					// Down current touch count
					final int blockTouchCount = eventTouchCount;

					// Confirm single tap once the double tap timeout has passed
					final MotionEvent blockEvent = MotionEvent.obtain(event);
					Runnable runnable = new Runnable()
					{
						@Override
						public void run()
						{
							if (touchMode == TouchMode.SINGLE_TAPPED && blockTouchCount == eventTouchCount)
							{
								onSingleTapConfirmed(blockEvent);
								touchMode = TouchMode.EXPIRED;
							}
							blockEvent.recycle();
						}
					};
					AppThread.runAsync(runnable, ViewConfiguration.getDoubleTapTimeout());
				}
				else
				{
					// Any other lift, such as one after moving past the slop, holding too long or
					// pinching, ends tap detection.
					touchMode = TouchMode.EXPIRED;
				}
			}
			else
			{
				touchMode = TouchMode.EXPIRED;
			}

			// Check fling
			if (eventTracker != null)
			{
				// Units of 1000 give velocity in pixels per second; singleTouchEnabled doubles as
				// the flag that allows a fling.
				eventTracker.computeCurrentVelocity(1000);
				runFinalizeRunnable(singleTouchEnabled);
			}
		}
	}

	// -----------------------------------------------------------------
	// Finalize
	// -----------------------------------------------------------------

	protected void runFinalizeRunnable(float centerX, float centerY, float finalScale)
	{
		// Pivot
		valuer.changePivotFromPoint(centerX, centerY);

		// Runnable
		FinalizingRunnable finalizingRunnable = new FinalizingRunnable(finalScale);

		// The pivot is set to the tap point before the runnable is built, and the scale animation
		// runs on the canvas view's animation frames.
		valuer.canvasView.get().postOnAnimation(finalizingRunnable);
	}

	protected void runFinalizeRunnable(boolean flingEnabled)
	{
		// A double tap toggles zoom at the finger position: at or below minimum it animates to
		// maximum, otherwise back to minimum. Other lifts fling with the tracked velocity.
		if (touchMode != TouchMode.DOUBLE_TAPPED)
		{
			if (eventTracker != null)
			{
				float xVelocityPX = eventTracker.getXVelocity();
				float yVelocityPX = eventTracker.getYVelocity();

				// Runnable
				FinalizingRunnable finalizingRunnable = new FinalizingRunnable(valuer.canvasView.get().getContext(), xVelocityPX, yVelocityPX, flingEnabled);

				valuer.canvasView.get().postOnAnimation(finalizingRunnable);
			}
			else
			{
				// Runnable
				FinalizingRunnable runnable = new FinalizingRunnable(valuer.canvasView.get().getContext(), 0f, 0f, flingEnabled);

				valuer.canvasView.get().postOnAnimation(runnable);
			}
		}
		else
		{
			if (valuer.scale <= valuer.minimumScale)
			{
				runFinalizeRunnable(valuer.nowState.getCenterX(), valuer.nowState.getCenterY(), valuer.maximumScale);
			}
			else
			{
				runFinalizeRunnable(valuer.nowState.getCenterX(), valuer.nowState.getCenterY(), valuer.minimumScale);
			}
		}
	}

	/**
	 * Runs in one of two modes, a scroller for fling or spring-back, or a centerScaler for a scale
	 * animation. It reposts itself each frame until finished and stops once eventTotalCount no
	 * longer matches its snapshot.
	 */
	private class FinalizingRunnable implements Runnable
	{

		/**
		 * Snapshot of eventTotalCount taken when the animation is set up.
		 */
		private int currentEventIndex;

		private OverScroller scroller;
		private Scaler centerScaler;

		private boolean flingEnabled;

		public FinalizingRunnable(Context context, float velocityX, float velocityY, boolean flingEnable)
		{
			this.flingEnabled = flingEnable;

			// Run scroller
			float scale = valuer.scale;
			// An in-range scale flings; a scale left outside the limits by a pinch animates back
			// to the nearest limit, e.g. min 1 and scale 0.7 animates to 1.
			if (scale >= valuer.minimumScale && scale <= valuer.maximumScale)
			{
				// Scale is in range
				runFlingTo(context, velocityX, velocityY);
			}

			// Run scale
			else
			{
				if (scale < valuer.minimumScale)
				{
					scale = valuer.minimumScale;
				}
				else if (scale > valuer.maximumScale)
				{
					scale = valuer.maximumScale;
				}

				runScaleTo(scale);
			}
		}

		public FinalizingRunnable(float scale)
		{
			runScaleTo(scale);
		}

		public void runFlingTo(Context context, float velocityX, float velocityY)
		{
			// Current event index
			currentEventIndex = eventTotalCount;

			// Calculate scaled content
			AGSizeF measuredContentSize = valuer.getMeasuredContentSizeF(valuer.scale);
			AGSizeF canvasSize = valuer.getSpacedCanvasSize();
			AGPointF inset = valuer.getInset(valuer.center.x, valuer.center.y, valuer.scale);
			AGSizeF insetSize = valuer.getInsetSize(valuer.scale);

			// Inset acts as a scroll position with a valid range of 0 to insetSize; an axis at or
			// beyond either end gets no fling velocity.
			boolean currentXOutRange = (inset.x <= 0f || inset.x >= insetSize.width);
			boolean currentYOutRange = (inset.y <= 0f || inset.y >= insetSize.height);

			if (!currentXOutRange && !currentYOutRange)
			{
			}
			else if (!currentXOutRange && currentYOutRange)
			{
				velocityY = 0;
			}
			else if (currentXOutRange && !currentYOutRange)
			{
				velocityX = 0;
			}
			else // currentXOutRange && currentYOutRange
			{
				velocityX = 0;
				velocityY = 0;
			}

			// Min max calculate
			int overScrollScalePX = (int) (canvasSize.getShortLength() * OVER_SCROLL_FLING);
			int overScrollXScalePX = overScrollScalePX;
			int overScrollYScalePX = overScrollScalePX;

			int minX = 0;
			int maxX = 0;
			int minY = 0;
			int maxY = 0;

			// Content narrower than the canvas keeps maxX at 0, so it only springs back to 0, and
			// its overscroll grows by half the empty space, e.g. canvas 1080 and content 800 adds
			// 140 px to 324. Otherwise the range is 0 to floor(insetSize.width).
			if (canvasSize.width > measuredContentSize.width)
			{
				// Allow over scroll across the empty side space
				overScrollXScalePX += (int) ((canvasSize.width - measuredContentSize.width) / 2f);
			}
			else
			{
				maxX = (int) Math.floor(insetSize.width);
			}

			if (canvasSize.height > measuredContentSize.height)
			{
				// Allow over scroll across the empty side space
				overScrollYScalePX += (int) ((canvasSize.height - measuredContentSize.height) / 2f);
			}
			else
			{
				maxY = (int) Math.floor(insetSize.height);
			}

			// Run scroller
			if (Math.abs(velocityX) > configuration.getScaledMaximumFlingVelocity())
			{
				// Velocity is capped at the platform maximum while keeping its sign.
				velocityX = Math.signum(velocityX) * configuration.getScaledMaximumFlingVelocity();
			}

			if (Math.abs(velocityY) > configuration.getScaledMaximumFlingVelocity())
			{
				velocityY = Math.signum(velocityY) * configuration.getScaledMaximumFlingVelocity();
			}

			scroller = new OverScroller(context);

			// Both axes out of range
			if (currentXOutRange && currentYOutRange)
			{
				// With both axes out of range it only springs back. Fling velocities are negated
				// because the scroll position runs opposite to the finger's motion.
				scroller.springBack((int) inset.x, (int) inset.y, minX, maxX, minY, maxY);
			}

			// At least one axis in range
			else
			{
				if (flingEnabled)
				{
					scroller.fling((int) inset.x, (int) inset.y,
							(int) -velocityX, (int) -velocityY, minX, maxX, minY, maxY, overScrollXScalePX, overScrollYScalePX);
				}
				else
				{
					scroller.springBack((int) inset.x, (int) inset.y, minX, maxX, minY, maxY);
				}
			}
		}

		public void runScaleTo(float scale)
		{
			// Current event index
			currentEventIndex = eventTotalCount;

			// Calculate scaled content
			AGPointF inset = valuer.getInset(valuer.center, scale);
			AGSizeF insetSize = valuer.getInsetSize(scale);

			// The inset at the target scale is clamped into 0 to insetSize, e.g. width 500 and x
			// -40 becomes 0, and turned back into a center, so the zoom ends inside the bounds.
			centerScaler = new Scaler();

			if (inset.x < 0)
			{
				inset.x = 0;
			}

			if (inset.x > insetSize.width)
			{
				inset.x = insetSize.width;
			}

			if (inset.y < 0)
			{
				inset.y = 0;
			}

			if (inset.y > insetSize.height)
			{
				inset.y = insetSize.height;
			}

			// Get default translate point
			AGPointF translatePoint = valuer.getInsetCenter(inset, scale);

			centerScaler.scale(valuer.scale, scale, valuer.center, translatePoint);
		}

		public void run()
		{
			if (currentEventIndex == eventTotalCount)
			{
				// Run scroller
				if (scroller != null)
				{
					// isFinished is read before computeScrollOffset, so the frame in which the
					// scroll ends still reposts once more; the next frame applies the final
					// position and stops.
					boolean isFinished = scroller.isFinished();

					float targetScaleX;
					float targetScaleY;

					if (scroller.computeScrollOffset())
					{
						targetScaleX = scroller.getCurrX();
						targetScaleY = scroller.getCurrY();
					}
					else
					{
						targetScaleX = scroller.getFinalX();
						targetScaleY = scroller.getFinalY();
					}

					// Get insets
					AGPointF inset = valuer.getInsetCenter(targetScaleX, targetScaleY, valuer.scale);

					if (isFinished)
					{
						// Change center from translation
						valuer.changeCenter(inset.x, inset.y, false);

						// Notify gesture manager about listener
						if (totalGestureListener != null)
						{
							totalGestureListener.onZoomLayoutTransformChanged(valuer.scale, valuer.center);
						}
					}
					else
					{
						// Change center from translation
						valuer.changeCenter(inset.x, inset.y, false);

						// Notify gesture manager about listener
						if (totalGestureListener != null)
						{
							totalGestureListener.onZoomLayoutTransformChanged(valuer.scale, valuer.center);
						}

						valuer.canvasView.get().postOnAnimation(this);
					}
				}
				else
				{
					// Check scroller null
					if (centerScaler != null)
					{
						// Same frame pattern as the scroller, this time interpolating scale and
						// center together; the listener receives the interpolated scale.
						boolean isFinished = centerScaler.isFinished();

						float targetScale;
						AGPointF point;

						if (centerScaler.computeScale())
						{
							targetScale = centerScaler.getCurrScale();
							point = centerScaler.getCurrPoint();
						}
						else
						{
							targetScale = centerScaler.getFinalScale();
							point = centerScaler.getFinalPoint();
						}

						// Change state value
						valuer.changeScale(targetScale, false, false);
						valuer.changeCenterFromPoint(point, false);

						// Notify gesture manager about listener
						if (totalGestureListener != null)
						{
							totalGestureListener.onZoomLayoutTransformChanged(targetScale, valuer.center);
						}

						if (isFinished)
						{
						}
						else
						{
							valuer.canvasView.get().postOnAnimation(this);
						}
					}
				}
			}
			else
			{
				if (scroller != null)
				{
					// A newer down or pointer change stops the animation where it is, with no
					// repost.
					scroller.forceFinished(true);
				}
				else if (centerScaler != null)
				{
					centerScaler.forceFinished(true);
				}
			}
		}
	}

	// -----------------------------------------------------------------
	// Listener
	// -----------------------------------------------------------------

	protected enum TouchMode
	{
		/**
		 * EXPIRED means no tap or long press is pending; the READY values wait for a lift or a
		 * timeout, and TAPPED, PRESSING and PRESSED record what has already fired.
		 */
		EXPIRED,
		SINGLE_READY,
		SINGLE_TAPPED,
		SINGLE_PRESSING,
		SINGLE_PRESSED,
		DOUBLE_READY,
		DOUBLE_TAPPED
	}

	public long getLongPressTimeOut()
	{
		// Long-press delay in milliseconds, used in place of the platform long-press timeout;
		// public, so a subclass can override it.
		return 200;
	}

	/**
	 * This and the callbacks below forward to the listener when one is set and always return true.
	 */
	public boolean onSingleTapUp(MotionEvent motionEvent)
	{
		if (totalGestureListener != null)
		{
			totalGestureListener.onZoomLayoutSingleTapUp(motionEvent);
		}

		return true;
	}

	public boolean onDoubleTap(MotionEvent e)
	{
		if (totalGestureListener != null)
		{
			totalGestureListener.onZoomLayoutDoubleTap(e);
		}

		return true;
	}

	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		if (totalGestureListener != null)
		{
			totalGestureListener.onZoomLayoutSingleTapConfirmed(e);
		}

		return true;
	}

	public boolean onLongPressDown(MotionEvent motionEvent)
	{
		if (totalGestureListener != null)
		{
			totalGestureListener.onZoomLayoutLongPressDown(motionEvent);
		}

		return true;
	}

	public boolean onLongPressUp(MotionEvent motionEvent)
	{
		if (totalGestureListener != null)
		{
			totalGestureListener.onZoomLayoutLongPressUp(motionEvent);
		}

		return true;
	}

	/**
	 * Joins the four listener interfaces so one object receives touch, transform, tap and
	 * long-press callbacks.
	 */
	public interface OnTotalGestureListener extends OnZoomLayoutLongPressListener, OnZoomLayoutTapListener,
			OnZoomLayoutTransformListener, OnZoomLayoutTouchListener
	{
	}

}
