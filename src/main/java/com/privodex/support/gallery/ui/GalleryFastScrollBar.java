/*
 * Draws a vertical fast-scroll bar from a track image and a square thumb image. It moves the thumb
 * to the touch Y, clamped to the track, reports that pixel position to a listener and fades the
 * whole bar out after the finger lifts. setViewHeightAndMargin supplies every size, so it must run
 * before measuring; until then the width and track height stay 0. animationCount is shared by
 * touch handling and hideAnimated as a generation number, so a delayed fade runs only if no later
 * touch or fade request came in.
 */
package com.privodex.support.gallery.ui;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.app.AppThread;

import java.util.List;

public class GalleryFastScrollBar extends ViewGroup {

	private static final String TAG = "FastScrollBar";

	private ImageView trackImageView;
	private ImageView thumbImageView;

	private float displayMaxWidth = getResources().getDisplayMetrics().widthPixels;

	private int viewWidth = 0;
	private int viewHeight = 0;

	private int trackHeight = 0;
	private int verticalMargin = 0, horizontalMargin = 0;

	/**
	 * Default of 22 px until setViewHeightAndMargin loads the thumb size resource; it is
	 * subtracted from trackHeight so the thumb top cannot pass the end of the track.
	 */
	private int thumbLength = 22;

	/**
	 * Top of the thumb in pixels below the top vertical margin, kept between 0 and
	 * getTrackLength() by getCheckThumbPosition.
	 */
	private float thumbPosition = 0;

	private float trackStartPointX = displayMaxWidth - (displayMaxWidth - 0);
	private float trackStartPointY = 0;
	private int trackPadding;

	/**
	 * Incremented by every DOWN or MOVE event and every hideAnimated call; a scheduled fade
	 * compares its captured value against this one to learn whether it is still the newest
	 * request.
	 */
	private int animationCount = 0;

	private boolean scrollTouch = false;

	private OnFastScrollChangeListener onFastScrollChangeListener;

	public interface OnFastScrollChangeListener {
		void onThumbChanged(GalleryFastScrollBar scrollBar, final float thumbPosition);
	}

	public GalleryFastScrollBar(Context context) {
		this(context, null);
	}

	public GalleryFastScrollBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GalleryFastScrollBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		trackImageView = new ImageView(context);
		trackImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		trackImageView.setImageDrawable(GlobalResource.getDrawable("gallery_quickscroll_bg_on"));
		// Returning false leaves the event unconsumed, so a touch on the track can fall through to
		// this bar's onTouchEvent.
		trackImageView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		thumbImageView = new ImageView(context);
		thumbImageView.setImageDrawable(GlobalResource.getDrawable("gallery_quickscroll_but_on"));
		thumbImageView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		addView(trackImageView);
		addView(thumbImageView);
	}

	/**
	 * Clamps a candidate position to the track: with trackHeight 500 and thumbLength 22 the range
	 * is 0 to 478, so -10 becomes 0, 600 becomes 478 and 200 stays 200.
	 */
	private float getCheckThumbPosition(float thumbPosition) {

		if (thumbPosition < trackStartPointY) {
			thumbPosition = 0;
		} else if (thumbPosition > getTrackLength()) {
			thumbPosition = getTrackLength();
		}

		return thumbPosition;
	}

	public boolean getScrollTouch() {
		return scrollTouch;
	}

	public float getThumbPosition() {
		return thumbPosition;
	}

	/**
	 * Travel of the thumb top; before setViewHeightAndMargin it is 0 - 22 = -22.
	 */
	public int getTrackLength() {
		return trackHeight - thumbLength;
	}

	public int getViewHeight() {
		return viewHeight;
	}

	public int getViewWidth() {
		return viewWidth;
	}

	/**
	 * Each call takes a new generation number, so another call or a touch before delayTime passes
	 * cancels this fade; once it runs, alpha animates to 0 over 0.3 in GlobalAnimator's units.
	 */
	public void hideAnimated(float delayTime) {

		final int nowAnimationCount = ++animationCount;

		AppThread.runAsync(new Runnable() {

			@Override
			public void run() {
				// Fade out only if no newer show or hide request came in during the delay
				if (nowAnimationCount == animationCount) {
					GlobalAnimator.animateView(GalleryFastScrollBar.this, 0.3F, new GlobalAnimator.AnimatorCallback() {

						@Override
						public void animatorAnimateView(View targetView, List<PropertyValuesHolder> holderList) {
							holderList.add(GlobalAnimator.getAlphaHolder(0));
						}
					});
				}
			}

		}, delayTime);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The track spans the height between the vertical margins and is inset by trackPadding on
		// each side, so it is narrower than the thumb.
		trackImageView.layout(horizontalMargin + trackPadding, verticalMargin, getMeasuredWidth() - horizontalMargin - trackPadding, getMeasuredHeight()
				- verticalMargin);

		int thumbPosition = Math.round(this.thumbPosition);

		// The thumb is square: with measured width 40 and horizontalMargin 5 it is 30 by 30, its
		// top at verticalMargin plus the rounded position.
		thumbImageView.layout(horizontalMargin, verticalMargin + thumbPosition, getMeasuredWidth() - horizontalMargin, verticalMargin + thumbPosition
				+ (getMeasuredWidth() - (horizontalMargin * 2)));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Parent specs are ignored; the bar is exactly its content plus both margins, e.g.
		// viewWidth 30 and horizontalMargin 5 give width 40.
		super.onMeasure(MeasureSpec.makeMeasureSpec(viewWidth + (horizontalMargin * 2), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(viewHeight + (verticalMargin * 2), MeasureSpec.EXACTLY));

		if (trackImageView.getMeasuredWidth() != viewWidth || trackImageView.getMeasuredHeight() != viewHeight) {
			trackImageView.measure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
		}

		if (thumbImageView.getMeasuredWidth() != viewWidth || thumbImageView.getMeasuredHeight() != viewWidth) {
			thumbImageView.measure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY));
		}
	}

	/**
	 * DOWN and MOVE move the thumb, restore full opacity and bump animationCount to cancel a
	 * pending fade; UP sets the final position, CANCEL keeps the current one, and both schedule a
	 * fade 1.5 later. A set listener hears every event, even unmatched actions, and requestLayout
	 * makes onLayout place the thumb.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();
		float y = event.getY();

		switch (action) {
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_DOWN:
				thumbPosition = getCheckThumbPosition(y);
				scrollTouch = true;
				trackImageView.setAlpha(1.0F);
				thumbImageView.setAlpha(1.0F);
				this.setAlpha(1.0F);
				animationCount++;
				break;

			case MotionEvent.ACTION_UP:
				thumbPosition = getCheckThumbPosition(y);
				scrollTouch = false;
				hideAnimated(1.5F);
				break;

			// A cancelled gesture keeps the current thumb position and schedules the same fade.
			case MotionEvent.ACTION_CANCEL:
				scrollTouch = false;
				hideAnimated(1.5F);
				break;
		}

		if (onFastScrollChangeListener != null) {
			onFastScrollChangeListener.onThumbChanged(this, thumbPosition);
		}

		requestLayout();

		return true;
	}

	public void setOnFastScrollChangeListener(OnFastScrollChangeListener onFastScrollChangeListener) {
		this.onFastScrollChangeListener = onFastScrollChangeListener;
	}

	public void setThumbPosition(float thumbPosition) {

		this.thumbPosition = getCheckThumbPosition(thumbPosition);
		onFastScrollChangeListener.onThumbChanged(this, this.thumbPosition);

		requestLayout();
	}

	/**
	 * Maps a ratio onto the track, e.g. 0.5 with track length 478 gives 239; unlike
	 * setThumbPosition, the listener is not notified.
	 */
	public void setThumbPositionRatio(float thumbPositionRatio) {

		thumbPosition = thumbPositionRatio * getTrackLength();
		thumbPosition = getCheckThumbPosition(thumbPosition);

		requestLayout();
	}

	/**
	 * The height passed in includes both vertical margins: 540 with marginVertical 20 leaves a 500
	 * px track.
	 */
	public void setViewHeightAndMargin(int viewHeight, int marginVertical, int marginHorizontal) {

		thumbLength = (int) GlobalResource.getDimension("gallery_photo_fast_scroll_thumb_size");

		this.viewWidth = (int) GlobalResource.getDimension("gallery_photo_fast_scroll_track_size_width");
		this.viewHeight = viewHeight - (marginVertical * 2);
		this.trackHeight = this.viewHeight;

		this.trackPadding = GlobalResource.getPxInt(2.0F);

		this.verticalMargin = marginVertical;
		this.horizontalMargin = marginHorizontal;
	}

	public void showAndHideAnimated(float delayTime) {
		setAlpha(1);
		hideAnimated(delayTime);
	}
}
