/*
 * Tints an image with a hue chosen on one slider (0 to 3.6) and a strength chosen on a second
 * slider (0 to 1), rendered by ImageEngine.createTone. Slider events add option maps to the shared
 * tasks list. A worker thread started in initializedActionController keeps only the newest map and
 * renders it. It uses the small preview image while a finger is on a slider and the full image
 * after release, then posts the bitmap and a recoloured second slider track to the main thread.
 * The start and end values come from initToneValue, which subclasses override.
 */
package com.privodex.Moldiv.edit.action.arrange.tone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.main.model.Notice;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.edit.action.ActionController;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageEngine;
import com.privodex.app.AppThread;
import com.privodex.ui.SeekBar;
import com.pelratec.GlobalStateList;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Both seek bars report to this one listener, so each handler tells them apart by comparing the
 * SeekBar reference.
 */
public class ToneController extends ActionController implements SeekBar.OnEventListener {

	public static String TAG = ToneController.class.getSimpleName();

	private SeekBar hueSeekBar;
	/**
	 * Sent to the engine as "start" and "end"; they stay 0 unless an initToneValue override sets
	 * them.
	 */
	protected float startValue;
	protected float endValue;
	
	private SeekBar valueSeekBar;
	private Thread valueThread;
	/**
	 * Volatile because the main thread sets it and the worker reads it; nothing shown resets it,
	 * so once set the worker stops for good.
	 */
	private volatile boolean valueThreadCancelled;
	
	/**
	 * Producers on the main thread and the worker both change this list, so every add or remove is
	 * done under synchronized(tasks).
	 */
	private ArrayList<HashMap<String, Object>> tasks;
	
	/**
	 * False while a finger is on a slider, which makes the worker render the small preview image;
	 * true after release or reset, which selects the full image.
	 */
	private boolean isApplied;
	
	public ToneController(Context context, OnActionControllerListener delegate, ActionController.Adapter action) {
		super(context, delegate, action);
	}

	/**
	 * Set by the first touch of either slider, so the automatic 0.2 saturation in
	 * onProgressChanged happens at most once.
	 */
	private boolean changedSaturationSeekBar = false;
	
	/**
	 * HUE is stored on a 0 to 3.6 scale, and times 100 it becomes HSV degrees, e.g. 1.2 becomes
	 * 120, a green right end.
	 */
	private Drawable barImage(HashMap<String, Object> actionOptions) {
		float xHue = (Float) actionOptions.get("HUE") * 100.0f;
		return barImageWithColor(xHue);
	}

	/**
	 * Full saturation and value give the brightest colour of that hue at the right end, fading to
	 * black at the left.
	 */
	private Drawable barImageWithColor(float hue) {
		float saturation = 1.0f;
		
		// black to fully saturated hue
		int colors[] = {0xff000000, Color.HSVToColor(new float[]{ hue, saturation, 1.0f })};
		
		GradientDrawable gradientDrawable = 
				new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
		gradientDrawable.setCornerRadius(0f);
		
		return gradientDrawable;
	}

	
	/**
	 * HUE is turned into radians: 1.8 / 3.6 * 2π = π. Each value is unboxed from a Float, so a
	 * missing key throws a NullPointerException.
	 */
	public static Image createProcessedImage(Context context, Image image,
			HashMap<String, Object> beforeOptions, HashMap<String, Object> afterOptions) {

		float hue = (float) ((((Float) afterOptions.get("HUE")) / 3.6) * Math.PI * 2.0);
		float saturation = (Float) afterOptions.get("SAT");
		float start = (Float) afterOptions.get("start");
		float end = (Float) afterOptions.get("end");
		
		return ImageEngine.createTone(image, hue, saturation, start, end);
	}

	public static String getActionName() {
		return GlobalResource.getString("tone");
	}
	
	@Override
	public int getSeekBarCount() {
		return 2;
	}
	
	/**
	 * Only the second slider counts, so any hue with zero saturation is treated as no change.
	 */
	@Override
	public boolean hasAction() {
		return valueSeekBar.getValue() != 0;
	}
	
	@Override
	public HashMap<String, Object> getActionOptions() {
		
		HashMap<String, Object> options = new HashMap<String, Object>();
		
		// Index 0 and 1 follow the order of addSeekBar calls in initializedActionController: hue
		// first, then saturation.
		options.put("HUE", ((SeekBar) seekBars.get(0)).getValue());		
		options.put("SAT", ((SeekBar) seekBars.get(1)).getValue());	
		options.put("start", startValue);
		options.put("end", endValue);
		
		return options;
	}
	
	private void valueThread() {
		HashMap<String, Object> options = null;
		
		try {		
			while (!valueThreadCancelled) {
				// Nothing queued, so the loop only sleeps and polls again.
				if (tasks.size() == 0) {
				} else {
					options = new HashMap<String, Object>();
					
					// only the latest queued options are processed
					synchronized (tasks) {
						if (tasks.size() != 0) {
							// Drops every stale map so only the latest slider position is
							// rendered, keeping the preview from lagging behind the finger.
							while (tasks.size() > 1) {
								tasks.remove(0);
							}
							options = tasks.get(0);
						}
					}				

					if (options == null) {

					} else {
						final Drawable barFrontDrawable = barImage(options);
						final Image resultImage = 
								isApplied?
										createProcessedImage(context, beforeImage, getActionInformation(), options) : 
										createProcessedImage(context, beforeSmallImage, getActionInformation(), options);
						
						// If the controller ended while rendering, nothing is posted but the
						// engine image is still released.
						if (!destroyed && !valueThreadCancelled) {
							AppThread.runAsyncOnMain(new Runnable() {
								@Override
								public void run() {
									
									// Checked again because destroy or cancel can happen between
									// posting and running on the main thread.
									if (!destroyed && !valueThreadCancelled) {
										final Bitmap bitmap = resultImage.getBitmap(true);
										imageLayout.setImageBitmap(bitmap);
										resultImage.release();
										
										{										
											// Slot 1 of 2 is the saturation slider's track, which
											// is redrawn in the current hue.
											Rect rect = getSeekBarRectWithSeekBarPosition(1, 2);
											// 255 * 0.7 truncates to 178, the same alpha used for
											// the initial track in initializedActionController.
											float inactiveAlpha = 0.7f;
											
											Bitmap bitmapBack = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
											Canvas canvasBack = new Canvas(bitmapBack);
											
											barFrontDrawable.setBounds(0, 0, rect.width(), rect.height());
											barFrontDrawable.draw(canvasBack);
											
											// thin rounded line through the middle, used as mask
											int strokeWidth = GlobalResource.getPxInt(2.0f);
											// Integer division: a 4 px stroke gives radius 2, so
											// the strip spans from the middle minus 2 to the
											// middle plus 2.
											int strokeRadius = strokeWidth / 2;
											Bitmap bitmapMask = 
													Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
											Canvas canvasMask = new Canvas(bitmapMask);
											Paint paintMask = new Paint();
											paintMask.setAntiAlias(true);
											paintMask.setARGB(255, 255, 255, 255);
											RectF rectFMask = new RectF(0, rect.height() / 2 - strokeRadius, rect.width(), rect.height() / 2 + strokeRadius);
											canvasMask.drawRoundRect(rectFMask, strokeRadius, strokeRadius, paintMask);
											
											// bar image clipped to the mask
											Bitmap bitmapFront = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
											Canvas canvasFront = new Canvas(bitmapFront);
											Paint paintFront = new Paint();
											paintFront.setAlpha((int)(255 * inactiveAlpha));
											paintFront.setFilterBitmap(false);
											
											canvasFront.drawBitmap(bitmapBack, 0, 0, paintFront);
											// DST_IN keeps the gradient only where the mask is
											// opaque, leaving a thin coloured line through the
											// track.
											paintFront.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
											canvasFront.drawBitmap(bitmapMask, 0, 0, paintFront);
		
											Drawable progressDrawableFront = new BitmapDrawable(context.getResources(), bitmapFront);
											
											Drawable seekBarDrawable = GlobalResource.getDrawable("bar_on");
											seekBarDrawable.setBounds(0, 0, seekBarDrawable.getIntrinsicWidth(), rect.height());
											
											valueSeekBar.setProgressDrawable(seekBarDrawable, progressDrawableFront);
										}
									} else {
										resultImage.release();
									}
								}
							});
						} else {
							resultImage.release();
						}
					}
					
					// After the collapse above, index 0 is the map just rendered; maps added
					// during rendering stay queued behind it.
					synchronized (tasks) {
						tasks.remove(0);
					}
				}
				
				AppThread.sleepCurrentThreadUnException(0.001f);
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception : " + e);
		} finally {
			Log.i(TAG, "Thread is dead");
		} 
	}
	
	@Override
	protected void actionDidCancel() {
		// Cancelling first makes a pending worker post skip its update, so it cannot overwrite the
		// restored original below.
		cancelValueThread();
		
		imageLayout.setImageBitmap(beforeImage.getBitmap(false));

		super.actionDidCancel();

	}
	
	@Override
	protected void actionDidOK() {
		// With saturation at zero, OK behaves like cancel and restores the original image.
		if (hasAction()) {
			cancelValueThread();
			
			super.actionDidOK();
		} else {
			actionDidCancel();
		}
	}
	
	/**
	 * Drawable name for the hue slider's track; subclasses supply their own.
	 */
	protected String barBackgroundImageName() {
		return "bar";
	}
	
	@Override
	public void initializedActionController() {
		super.initializedActionController();

		topBar.setRightButton(new ImageView(context), 
				new AGSize(
						GlobalResource.getPxInt(39.0f),
						GlobalResource.getPxInt(39.0f)));
		topBar.rightButton.setImageDrawable(
				GlobalStateList.getStateListDrawable("top_compare_default"));
		topBar.rightButton.setOnTouchListener(rightButtonTouchListener);

		// Slot 0 of 2 is the hue slider.
		Rect rect = getSeekBarRectWithSeekBarPosition(0, 2);
		
		Drawable barOnDrawable = GlobalResource.getDrawable("bar_on");
		barOnDrawable.setBounds(0, 0, barOnDrawable.getIntrinsicWidth(), rect.height());
		
		int borderWidth = GlobalResource.getPxInt(2.0f);
		
		Bitmap bitmapBack = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvasBack = new Canvas(bitmapBack);
		
		Drawable ccc = GlobalResource.getDrawable(barBackgroundImageName());
		ccc.setBounds(0, 0, rect.width(), rect.height());
		ccc.draw(canvasBack);
		
		Bitmap bitmapMask = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvasMask = new Canvas(bitmapMask);
		Paint paintMask = new Paint();
		paintMask.setAntiAlias(true);
		paintMask.setARGB(255, 255, 255, 255);
		// borderWidth / 2 is integer division, as with strokeRadius in the worker.
		RectF rectFMask = new RectF(0, rect.height() / 2 - borderWidth / 2, rect.width(), rect.height() / 2 + borderWidth / 2);
		canvasMask.drawRoundRect(rectFMask, borderWidth / 2, borderWidth / 2, paintMask);
					
		Bitmap bitmapFront = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvasFront = new Canvas(bitmapFront);
		Paint paintFront = new Paint();
		paintFront.setFilterBitmap(false);
		
		canvasFront.drawBitmap(bitmapBack, 0, 0, paintFront);
		paintFront.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvasFront.drawBitmap(bitmapMask, 0, 0, paintFront);
					
		Drawable backDrawable = new BitmapDrawable(context.getResources(), bitmapFront);		
		
		RelativeLayout.LayoutParams layoutParmas = new RelativeLayout.LayoutParams(
				rect.width(), rect.height());
		
		layoutParmas.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParmas.setMargins(rect.left, rect.top, 0, 0);
		
		// Range 0 to 3.6 matches the HUE scale that barImage and createProcessedImage convert.
		hueSeekBar = new SeekBar(context, 0, 3.6f, 0);
		hueSeekBar.setThumb(GlobalResource.getDrawable(R.drawable.bar_but_hue));
		hueSeekBar.setThumbOffset(0);
		hueSeekBar.setProgressDrawable(null, backDrawable);
		hueSeekBar.setLayoutParams(layoutParmas);
		hueSeekBar.setOnEventListener(this);
		addSeekBar(hueSeekBar);
		
		Rect valueRect = getSeekBarRectWithSeekBarPosition(1, 2);
		
		Bitmap bitmapTempBar = Bitmap.createBitmap(valueRect.width(), valueRect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvasTempBar = new Canvas(bitmapTempBar);
		
		// Hue 0 paints the initial track until the worker posts a track for the current hue.
		Drawable barFrontDrawable = barImageWithColor(0.0f);
		barFrontDrawable.setBounds(0, 0, valueRect.width(), valueRect.height());
		barFrontDrawable.draw(canvasTempBar);
		
		Bitmap bitmapFinalTemp = Bitmap.createBitmap(valueRect.width(), valueRect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvasFinalTemp = new Canvas(bitmapFinalTemp);
		Paint paintFinalTemp = new Paint();
		paintFinalTemp.setAlpha(178);
		paintFinalTemp.setFilterBitmap(false);
		
		canvasFinalTemp.drawBitmap(bitmapTempBar, 0, 0, paintFinalTemp);
		paintFinalTemp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// Reuses the mask built from the hue slider's rect for the second slider, so both tracks
		// share one strip shape.
		canvasFinalTemp.drawBitmap(bitmapMask, 0, 0, paintFinalTemp);
		
		Drawable temp = new BitmapDrawable(context.getResources(), bitmapFinalTemp);
		temp.setBounds(barOnDrawable.getBounds());
		
		layoutParmas = new RelativeLayout.LayoutParams(
				valueRect.width(), valueRect.height());
		
		layoutParmas.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParmas.setMargins(valueRect.left, valueRect.top, 0, 0);
		
		Drawable handle = GlobalResource.getDrawable(R.drawable.bar_but_tone);
		
		valueSeekBar = new SeekBar(context, 0, 1.0f, 0);
		valueSeekBar.setThumb(handle);
		valueSeekBar.setThumbOffset(0);
		valueSeekBar.setProgressDrawable(null, temp);
		valueSeekBar.setLayoutParams(layoutParmas);
		valueSeekBar.setOnEventListener(this);
		addSeekBar(valueSeekBar);
		
		// Created before the thread starts because the worker reads it at once.
		tasks = new ArrayList<HashMap<String, Object>>();
		
		valueThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				valueThread();
			}
		});
		valueThread.start();
		
		shownBottomBar = true;
		
		// Runs after the thread starts; start and end are only read when a slider event queues
		// options.
		initToneValue();
	}
	
	private View.OnTouchListener rightButtonTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN : {
				v.setSelected(true);
				showBeforeImage();
				break;
			}
			case MotionEvent.ACTION_UP :
			case MotionEvent.ACTION_CANCEL : {
				v.setSelected(false);
				hideBeforeImage();
				break;
			}
			}
			
			// Returning true consumes ACTION_DOWN, so UP and CANCEL reach this listener and the
			// before image is hidden again.
			return true;
		}
	};
	
	protected void initToneValue() {
		
	}
	
	/**
	 * Only raises the flag; the worker leaves its loop at its next check.
	 */
	protected void cancelValueThread() {
		valueThreadCancelled = true;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, float floatValue, int intValue, boolean done) {
		if (seekBar == hueSeekBar) {
			
			// Positive values get a "+" prefix, e.g. "+2". Zero shows "0", and negatives already
			// carry "-" from String.valueOf.
			String valueString = intValue > 0? "+" : "";
			
			showNotice(String.format("%1$s " + valueString + "%2$s", GlobalResource.getString("general_hue"), String.valueOf(intValue)));
			
			// On the first hue move the saturation jumps to 0.2 so the tint is visible and
			// hasAction becomes true.
			if (!changedSaturationSeekBar) {
				
				changedSaturationSeekBar = true;
				
				valueSeekBar.setValue(0.2f);
				
				valueSeekBar.animate();
			}
		} else {
			
			changedSaturationSeekBar = true;
			
			String valueString = intValue > 0? "+" : "";
		
			showNotice(String.format("%1$s " + valueString + "%2$s", GlobalResource.getString("general_saturation"), String.valueOf(intValue)));
		}
		

		
		// Options are queued only while dragging. After release, onStopTrackingTouch and
		// onSeekBarReset queue the full-size render.
		if (!isApplied) {
			synchronized (tasks) {				
				tasks.add(getActionOptions());
			}
			
			return;
		}
	}

	@Override
	public void onSeekBarReset(SeekBar seekBar) {
		
		// Set before queuing so the reset renders from the full image.
		isApplied = true;
		
		seekBar.setValue(0);		
		
		synchronized (tasks) {
			tasks.add(getActionOptions());
		}
		
		showNotice(GlobalResource.getString("reset").toUpperCase(), getNoticeMargin(), getNoticeInsets(), true, true);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
		// Switches the worker to the small preview image for the whole drag.
		isApplied = false;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar, boolean singleEnded) {
		
		isApplied = true;
		
		synchronized (tasks) {
			tasks.add(getActionOptions());
		}
		
		Notice.hideAllNotice();
	}
	
	/**
	 * Pressing the compare button shows the unedited image, and releasing it hides it again.
	 */
	protected void showBeforeImage() {
		onBeforeShowBitmap();
	}

	protected void hideBeforeImage() {
		onBeforeHideBitmap();
	}
	
}
