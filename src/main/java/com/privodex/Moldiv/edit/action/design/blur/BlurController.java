/*
 * Builds a live blur preview over the source image and exports the settings so the same blur can
 * be rebuilt later. A blurred copy is made at reduced resolution and a shape mask (linear, radial
 * or none) is drawn from the on-screen ShapeLayout geometry. The mask is punched out of the blur
 * on processCanvas, and the result is shown in blurView above the original. Seek-bar drags and
 * shape touches refresh work on the executor, using processThreadCount as a generation number so
 * stale tasks drop their results; releases refresh synchronously at full size.
 * initializedActionController must run before any refresh, because it creates the seek bars,
 * shapeLayout, blurView and the first blurBitmap.
 */
package com.privodex.Moldiv.edit.action.design.blur;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.aimg.edit.action.ActionController;
import com.privodex.aimg.edit.manager.SizeLengthManager;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageEngine;
import com.privodex.aimg.engine.model.BlendMode;
import com.privodex.aimg.engine.shape.ShapeMaskOptions;
import com.privodex.aimg.engine.shape.ShapeType;
import com.privodex.aimg.engine.shape.drawer.ShapeDrawer;
import com.privodex.aimg.engine.shape.drawer.ShapeDrawerLine;
import com.privodex.app.AppThread;
import com.privodex.ui.SeekBar;
import com.privodex.ui.helper.ConstraintLayoutHelper;
import com.privodex.ui.shape.ShapeLayout;
import com.privodex.util.FormatUtil;
import com.pelratec.GlobalStateList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * <pre>
 * 
 * Blur Controller
 * 
 * 편집 메뉴 - 블러 컨트롤러
 * 
 * </pre>
 * 
 */
public class BlurController extends ActionController implements
		SeekBar.OnEventListener, ShapeLayout.EventDelegate {

    private static final String TAG = "BlurController";

	/**
	 * Maps the strength seek value to a blur fraction as value * 0.03 + 0.0025. The default 0.3
	 * gives 0.0115, the minimum 0.01 gives 0.0028 and the maximum 1.0 gives 0.0325.
	 * createOptimizedBlur multiplies this fraction by the longer side of its reduced image to get
	 * the blur radius.
	 */
	private static final float BLUR_MULTIPLIER = 0.03f;
	private static final float BLUR_ADDER = 0.0025f;
	/**
	 * Range and default handed to the strength SeekBar in initializedActionController; the reset
	 * action restores the default.
	 */
	private static final float BLUR_STRENGTH_MIN = 0.01f;
	private static final float BLUR_STRENGTH_MAX = 1.0f;
	private static final float BLUR_STRENGTH_DEFAULT = 0.3f;

	/**
	 * Executor for the asynchronous preview refreshes; cancel and OK shut it down and replace it,
	 * so later refreshes still have a live executor.
	 */
	private ThreadPoolExecutor processQueue;

	private ImageView blurView;

	private ImageView lineShapeButton;
	private ImageView circleShapeButton;
	private ImageView noneShapeButton;

	private ImageView originalButton;

	/**
	 * Blurred copy of beforeImage at source size, with the mapped strength it was built from;
	 * refreshBlurThread rebuilds only when the current mapped strength differs from
	 * blurBitmapStrength. initializedActionController fills blurBitmap but leaves
	 * blurBitmapStrength at 0, so the first refresh always rebuilds.
	 */
	private Bitmap blurBitmap;
	private float blurBitmapStrength;

	/**
	 * Source size rounded up to even dimensions, so that the half-size canvas below is an exact
	 * integer half.
	 */
	private AGSize maskSize;
	
	/**
	 * Latest mask snapshot, copied off whichever mask canvas was drawn; each refresh replaces it
	 * and recycles the previous one.
	 */
	private Bitmap maskBitmap;

	/**
	 * Full-size mask canvas, used by the synchronous refresh and the NONE mode.
	 */
	private Bitmap maskCanvasBitmap;
	private Canvas maskCanvas;

	/**
	 * Half of maskSize; the asynchronous mask refresh draws at this size to stay quick while the
	 * user drags.
	 */
	private AGSize targetSmallSize;

	private Bitmap maskSmallCanvasBitmap;
	private Canvas maskSmallCanvas;
	
	/**
	 * DST_OUT paint: where the mask is opaque, the blur on processCanvas is erased, letting the
	 * original show through.
	 */
	private Paint maskPaint;

	/**
	 * Composition target; processBitmap is a copy handed to blurView, so the canvas can be redrawn
	 * while the view still shows the previous copy.
	 */
	private Bitmap processCanvasBitmap;
	private Canvas processCanvas;

	private Bitmap processBitmap;
	
	private ShapeLayout shapeLayout;
	private ShapeType shapeType;
	
	private SeekBar strengthSeekBar;
	private SeekBar distanceSeekBar;

	// 거리 값 치환 관련 설정
	private float distanceSeekBarAdder;

	// 애니메이션 카운트
	private int shapeLayoutAnimationCount;

	// 스레드 카운트
	private int processThreadCount;

	public BlurController(Context context, OnActionControllerListener listener,
			Adapter adapter) {
		super(context, listener, adapter);

		// Odd sizes are rounded up to the next even number. A width of 801 gives ceil(400.5) =
		// 401, times 2 = 802; a width of 800 stays 800.
		int maskWidth = ((int) (beforeImage.getWidth() % 2 == 0 ? beforeImage
				.getWidth() : Math.ceil((double) beforeImage.getWidth() * 0.5)
				* 2));
		int maskHeight = ((int) (beforeImage.getHeight() % 2 == 0 ? beforeImage
				.getHeight() : Math.ceil((double) beforeImage.getHeight() * 0.5)
				* 2));

		maskSize = new AGSize(maskWidth, maskHeight);

		maskCanvasBitmap = Bitmap.createBitmap(maskSize.width, maskSize.height, Bitmap.Config.ARGB_8888);
		maskCanvas = new Canvas(maskCanvasBitmap);

		// For 802 x 600 this gives 401 x 300 with no rounding loss, thanks to the even rounding
		// above.
		targetSmallSize = new AGSize((int) ((double) maskSize.width * 0.5), (int) ((double) maskSize.height * 0.5));

		maskSmallCanvasBitmap = Bitmap.createBitmap(targetSmallSize.width, targetSmallSize.height, Bitmap.Config.ARGB_8888);
		maskSmallCanvas = new Canvas(maskSmallCanvasBitmap);

		maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// DST_OUT keeps the destination only where the source is transparent.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		processCanvasBitmap = Bitmap.createBitmap(maskSize.width,
				maskSize.height, Bitmap.Config.ARGB_8888);
		processCanvas = new Canvas(processCanvasBitmap);

		// Created last, after every bitmap and canvas it will draw into already exists.
		processQueue = getThreadPoolExecutor();

	}

	public static String getActionName() {
		return GlobalResource.getString("blur");
	}

	/**
	 * Blurs at reduced size and scales the result back up, which makes large radii cheap. The
	 * caller owns and must release the returned Image.
	 */
	public static Image createOptimizedBlur(Image image, float strength) {

		AGSizeF blurImageTargetSize = new AGSizeF(image.getWidth() * 0.5f,
				image.getHeight() * 0.5f);

		AGSize targetSize;

		// Half size is used unless either half side exceeds the preview limit; in that case the
		// full image size is fitted to the limit instead. For 4000 x 3000 with a limit of 1500,
		// the half size of 2000 x 1500 exceeds it, so getLimitedSize(4000 x 3000, 1500) is used.
		if (blurImageTargetSize.width > SizeLengthManager
				.getPreviewMaxImageLength()
				|| blurImageTargetSize.height > SizeLengthManager
						.getPreviewMaxImageLength()) {
			targetSize = AGSize.getLimitedSize(image.getSize(),
					SizeLengthManager.getPreviewMaxImageLength());
		} else {
			targetSize = new AGSize(blurImageTargetSize);
		}

		Image blurSmallImage = ImageEngine.createResize(image, targetSize);
		// Radius is the longer side times strength, truncated. A 2000-wide reduced image at the
		// default strength 0.0115 gives 23; a very small image with a low strength can truncate to
		// 0.
		Image blurImage = ImageEngine.createBlur(
				blurSmallImage,
				(int) ((blurSmallImage.getWidth() > blurSmallImage.getHeight() ? blurSmallImage
						.getWidth() : blurSmallImage.getHeight()) * strength));
		// Intermediates are released as soon as they are consumed, so at most two full-resolution
		// images exist at once.
		blurSmallImage.release();

		Image blurResultImage = ImageEngine.createResize(blurImage,
				image.getSize());
		blurImage.release();

		return blurResultImage;

	}

	/**
	 * Rebuilds the blur from the map produced by getActionOptions, using the keys mask, shapeType
	 * and strength. The mask is drawn here with processTiltShiftMask at the image's own size,
	 * rather than with the processShapeMask used by the preview.
	 */
	public static Image createProcessedImage(Context context, Image image,
			HashMap<String, Object> options, HashMap<String, Object> actionOption) {

			Map maskMap = (Map) actionOption.get("mask");
			ShapeMaskOptions maskOptions = new ShapeMaskOptions(maskMap);
		// The casts require an Integer under shapeType and a Float under strength; a missing key
		// fails on unboxing.
		ShapeType shapeType = ShapeType.fromInt((Integer) actionOption.get("shapeType"));

		AGPointF centerPoint = maskOptions.center;
		// length.x is passed as the distance argument and length.y as the length argument of
		// processTiltShiftMask.
		float distance = maskOptions.length.x;
		float length = maskOptions.length.y;
		float angle = maskOptions.angle;

		float highDistance = maskOptions.distance;
		float highMaxDistance = maskOptions.maxDistance;

		// Uses the same mapping as the live preview, so the raw seek value saved in the options is
		// converted here.
		float strength = ((Float) actionOption.get("strength") * BLUR_MULTIPLIER + BLUR_ADDER);

		Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(),
				Bitmap.Config.ARGB_8888);

		BitmapEngine.processTiltShiftMask(bitmap, image.getSize(),
				centerPoint, distance, length, angle, highDistance, highMaxDistance, shapeType);
		Image maskImage = new Image(bitmap, Image.Mode.BITMAP, false);

		Image blurImage = createOptimizedBlur(image, strength);

		// The masked blur keeps only the areas the mask allows; a NORMAL blend at full opacity
		// lays it over the untouched original.
		Image maskedImage = ImageEngine.createMasked(blurImage, maskImage);
		maskImage.release();
		blurImage.release();

		Image blendImage = ImageEngine.createBlend(image, maskedImage,
				BlendMode.NORMAL, 1.0f);
		maskedImage.release();

		return blendImage;

	}

	/**
	 * Using the whole canvas as the destination rectangle scales any source onto it. This is how a
	 * half-size async maskBitmap still covers the full-size processCanvas.
	 */
	private Rect getCanvasRect(Canvas canvas) {
		return new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
	}

	/**
	 * Returns an empty string for any type other than the three handled, including BLUR_ELLIPSE.
	 */
	private String getStringWithType(ShapeType type) {

		String typeString = "";

		if (type == ShapeType.BLUR_LINE) {
			typeString = String.format("%1$s", GlobalResource.getString("blur_mode_linear").toUpperCase());
		} else if (type == ShapeType.BLUR_CIRCLE) {
			typeString = String.format("%1$s", GlobalResource.getString("blur_mode_radial").toUpperCase());
		} else if (type == ShapeType.NONE) {
			typeString = String.format("%1$s", GlobalResource.getString("general_blur").toUpperCase());
		}

		return typeString;

	}
	
	/**
	 * With useAsync, a rebuild is queued only when the strength changed and no task is waiting in
	 * the executor queue; drags that arrive meanwhile are dropped, and the final release call
	 * catches up synchronously. The sync path bumps processThreadCount, so any task still in
	 * flight discards its result.
	 */
	private void refreshBlurThread(boolean useAsync) {

		// Captured before queuing, so the bitmap this task replaces is the one it recycles.
		final Bitmap oldBlurBitmap = blurBitmap;

		final float blurStrength = strengthSeekBar.getValue()
				* BLUR_MULTIPLIER + BLUR_ADDER;

		// 수정된 상황에서만 동작함
		if (useAsync) {

			if (blurStrength != blurBitmapStrength
					&& processQueue.getQueue().size() == 0) {

				final int nowProcessThreadCount = ++processThreadCount;

				processQueue.execute(new Runnable() {

					@Override
					public void run() {

						// A first generation check skips the costly blur when a newer request was
						// made before this task started.
						if (nowProcessThreadCount == processThreadCount) {

							Image blurImage = createOptimizedBlur(beforeImage,
									blurStrength);

							synchronized (BlurController.this) {
								// Rechecked under the lock, because the synchronous path can bump
								// the counter while the blur is being computed.
								if (nowProcessThreadCount == processThreadCount) {

									blurBitmap = blurImage.getBitmap(true);
									blurImage.release();

									blurBitmapStrength = blurStrength;

									if (oldBlurBitmap != null) {
										oldBlurBitmap.recycle();
									}

									// Runs on the worker thread; refreshProcessThread posts only
									// the view update to the main thread.
									refreshProcessThread();

								} else {

									blurImage.release();

								}
							}
						}

					}
				});
			}

		} else if (blurStrength != blurBitmapStrength) {

			// Holds the same monitor as the worker's swap, so blurBitmap is never replaced by both
			// paths at once.
			synchronized (this) {

				processThreadCount++;

				Image blurImage = createOptimizedBlur(beforeImage, blurStrength);

				final Bitmap currentBlurBitmap = blurBitmap;

				blurBitmap = blurImage.getBitmap(true);
				blurImage.release();

				blurBitmapStrength = blurStrength;

				if (currentBlurBitmap != null) {
					currentBlurBitmap.recycle();
				}

				refreshProcessThread();
			}
		}

	}

	/**
	 * While dragging, the mask is drawn on the half-size canvas; on release it is drawn on the
	 * full-size canvas with options computed for the source size. In NONE mode the mask is simply
	 * cleared, since refreshProcessThread ignores it.
	 */
	private void refreshMaskThread(boolean useAsync) {

		final Bitmap oldMaskBitmap = maskBitmap;

		if (shapeType != ShapeType.NONE) {
			
			if (useAsync) {

				// Only one waiting task is allowed; touch moves that arrive while one is queued
				// are skipped.
				if (processQueue.getQueue().size() == 0) {

					final int nowProcessThreadCount = ++processThreadCount;

					processQueue.execute(new Runnable() {

						@Override
						public void run() {

							if (nowProcessThreadCount == processThreadCount) {

								maskSmallCanvas.drawColor(Color.TRANSPARENT,
										PorterDuff.Mode.CLEAR);
	
								// Options are computed in the small canvas's pixel space, so the
								// shape lines up after drawBitmap scales the mask up.
								BitmapEngine.processShapeMask(
										maskSmallCanvasBitmap,
										getMaskOptions(shapeType, new AGSize(maskSmallCanvasBitmap.getWidth()
												, maskSmallCanvasBitmap.getHeight()), true, false, 1f), shapeType);
	
								maskBitmap = BitmapEngine
										.copyBitmap(maskSmallCanvasBitmap);
	
								if (oldMaskBitmap != null) {
									oldMaskBitmap.recycle();
								}
	
								refreshProcessThread();
	
							}
						}
					});

				}

			} else {

				// Invalidates any queued or running async mask task before the full-size mask is
				// drawn.
				processThreadCount++;

				maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

				BitmapEngine.processShapeMask(maskCanvasBitmap,
						getMaskOptions(shapeType, beforeImage.getSize(), true, false, 1f), shapeType);

				maskBitmap = BitmapEngine.copyBitmap(maskCanvasBitmap);

				if (oldMaskBitmap != null) {
					oldMaskBitmap.recycle();
				}

				refreshProcessThread();

			}

		} else {

			processThreadCount++;

			maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

			maskBitmap = BitmapEngine.copyBitmap(maskCanvasBitmap);

			if (oldMaskBitmap != null) {
				oldMaskBitmap.recycle();
			}

			refreshProcessThread();

		}

	}

	/**
	 * Composes the preview on the calling thread, which may be a worker or the main thread, then
	 * posts only the view swap to the main thread. blurBitmap must already exist.
	 */
	private void refreshProcessThread() {

		if (shapeType != ShapeType.NONE) {

			// Clear first, because DST_OUT from the previous pass would otherwise leave holes in
			// the new blur.
			processCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

			processCanvas.drawBitmap(blurBitmap, null,
					getCanvasRect(processCanvas), null);

			if (maskBitmap != null) {
				processCanvas.drawBitmap(maskBitmap, null,
						getCanvasRect(processCanvas), maskPaint);
			}

		} else {

			processCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

			processCanvas.drawBitmap(blurBitmap, null,
					getCanvasRect(processCanvas), null);

		}

		// Keeping a reference to the old copy lets it be recycled only after the view points at
		// the new one, so the view never draws a recycled bitmap.
		final Bitmap oldProcessBitmap = processBitmap;

		processBitmap = BitmapEngine.copyBitmap(processCanvasBitmap);

		// UI 반영 부분은 메인쓰레드
		AppThread.runAsyncOnMain(new Runnable() {

			@Override
			public void run() {

				blurView.setImageBitmap(processBitmap);

				if (oldProcessBitmap != null) {
					oldProcessBitmap.recycle();
				}

			}
		});

	}

	/**
	 * Lays out one or two bars from getSeekBarCount. With two, distance takes slot 0 and strength
	 * slot 1; with one, distance is hidden and strength takes slot 0.
	 */
	private void refreshSeekBars() {

		// 시크바 개수에 따른 레이아웃 업데이트
		int numberOfSeekBars = getSeekBarCount();

		// 시크바 레이아웃 업데이트
		Rect seekBarLayoutRect = getSeekBarLayoutRect();

		RelativeLayout.LayoutParams seekBarLayoutParams = (android.widget.RelativeLayout.LayoutParams) seekBarLayout
				.getLayoutParams();
		seekBarLayoutParams.width = seekBarLayoutRect.width();
		seekBarLayoutParams.height = seekBarLayoutRect.height();
		seekBarLayoutParams.setMargins(seekBarLayoutRect.left,
				seekBarLayoutRect.top, 0, 0);
		seekBarLayout.setLayoutParams(seekBarLayoutParams);

		if (numberOfSeekBars == 2) {

			// 거리 시크바 레이아웃 업데이트
			Rect distanceSeekBarRect = getSeekBarRectWithSeekBarPosition(0,
					numberOfSeekBars);

			android.widget.RelativeLayout.LayoutParams distanceSeekBarParams = (android.widget.RelativeLayout.LayoutParams) distanceSeekBar
					.getLayoutParams();
			distanceSeekBarParams.width = distanceSeekBarRect.width();
			distanceSeekBarParams.setMargins(distanceSeekBarRect.left,
					distanceSeekBarRect.top, 0, 0);
			distanceSeekBar.setLayoutParams(distanceSeekBarParams);
			distanceSeekBar.setVisibility(View.VISIBLE);

			// 스트랭스 시크바 레이아웃 업데이트
			Rect strengthSeekBarRect = getSeekBarRectWithSeekBarPosition(1,
					numberOfSeekBars);

			android.widget.RelativeLayout.LayoutParams strengthSeekBarParams = (android.widget.RelativeLayout.LayoutParams) strengthSeekBar
					.getLayoutParams();
			strengthSeekBarParams.width = strengthSeekBarRect.width();
			strengthSeekBarParams.setMargins(strengthSeekBarRect.left,
					strengthSeekBarRect.top, 0, 0);
			strengthSeekBar.setLayoutParams(strengthSeekBarParams);
			strengthSeekBar.setVisibility(View.VISIBLE);

		} else {

			// 거리 시크바 레이아웃 업데이트
			Rect distanceSeekBarRect = getSeekBarRectWithSeekBarPosition(0,
					numberOfSeekBars);

			android.widget.RelativeLayout.LayoutParams distanceSeekBarParams = (android.widget.RelativeLayout.LayoutParams) distanceSeekBar
					.getLayoutParams();
			distanceSeekBarParams.width = distanceSeekBarRect.width();
			distanceSeekBarParams.setMargins(distanceSeekBarRect.left,
					distanceSeekBarRect.top, 0, 0);
			distanceSeekBar.setLayoutParams(distanceSeekBarParams);
			distanceSeekBar.setVisibility(View.GONE);

			// 스트랭스 시크바 레이아웃 업데이트
			Rect strengthSeekBarRect = getSeekBarRectWithSeekBarPosition(0,
					numberOfSeekBars);

			android.widget.RelativeLayout.LayoutParams strengthSeekBarParams = (android.widget.RelativeLayout.LayoutParams) strengthSeekBar
					.getLayoutParams();
			strengthSeekBarParams.width = strengthSeekBarRect.width();
			strengthSeekBarParams.setMargins(strengthSeekBarRect.left,
					strengthSeekBarRect.top, 0, 0);

			strengthSeekBar.setLayoutParams(strengthSeekBarParams);
			strengthSeekBar.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * shutdownNow interrupts running work and discards queued refreshes; a fresh executor is
	 * created so the controller can still refresh afterwards.
	 */
	@Override
	protected void actionDidCancelFront() {
		super.actionDidCancelFront();

		if (processQueue != null) {
			processQueue.shutdownNow();
			processQueue = getThreadPoolExecutor();
		}

	}

	@Override
	protected void actionDidOKFront() {
		super.actionDidOKFront();

		if (processQueue != null) {
			processQueue.shutdownNow();
			processQueue = getThreadPoolExecutor();
		}

	}

	/**
	 * The passed options are ignored; options are rebuilt at originalTargetSize, so the mask
	 * geometry is scaled for the final output size.
	 */
	@Override
	protected void actionDidOKSendEventWithOptions(HashMap options) {
		super.actionDidOKSendEventWithOptions(getActionOptions(originalTargetSize));
	}

	/**
	 * Distance is logged only for radial and linear modes; the type falls back to FullBlur for
	 * NONE or a null type.
	 */
	@Override
	protected void actionSendLog() {

		Map<String, String> logEventValues = new HashMap<>();

        if (shapeType == ShapeType.BLUR_CIRCLE) {
            logEventValues.put("Type", "Radial");
        } else if (shapeType == ShapeType.BLUR_LINE) {
            logEventValues.put("Type", "Linear");
        } else if (shapeType == ShapeType.BLUR_ELLIPSE) {
            logEventValues.put("Type", "Oval");
        } else {
            logEventValues.put("Type", "FullBlur");
        }

		if (shapeType == ShapeType.BLUR_CIRCLE || shapeType == ShapeType.BLUR_LINE) {
			logEventValues.put("Distance", FormatUtil.getStringForAdditionalFormat(distanceSeekBar.getValue(), FormatUtil.Type.HUNDRED_NORMAL2));
		}

		logEventValues.put("Intensity", FormatUtil.getStringForAdditionalFormat(strengthSeekBar.getValue(), FormatUtil.Type.HUNDRED_NORMAL2));

		GlobalLog.logEvent("Blur", logEventValues);

	}

	/**
	 * Runs once, guarded by destroyed. The executor is stopped first so no worker draws into
	 * bitmaps that are about to be recycled, and each canvas is detached before its bitmap is
	 * recycled; super.destroy always runs.
	 */
	@Override
	public void destroy() {

		if (!destroyed) {
			
			if (processQueue != null) {
				processQueue.shutdownNow();
			}
			
			blurView.setImageBitmap(null);

			if (maskBitmap != null) {
				maskBitmap.recycle();
			}
			
            maskCanvas.setBitmap(null);

            if (maskCanvasBitmap != null) {
                maskCanvasBitmap.recycle();
            }

            maskSmallCanvas.setBitmap(null);

            if (maskSmallCanvasBitmap != null) {
                maskSmallCanvasBitmap.recycle();
            }

            if (processBitmap != null) {
                processBitmap.recycle();
            }

            processCanvas.setBitmap(null);

            if (processCanvasBitmap != null) {
                processCanvasBitmap.recycle();
            }

            if (blurBitmap != null) {
                blurBitmap.recycle();
            }
			
		}
		
		super.destroy();
		
	}

    @Override
    public void didHide() {
        super.didHide();

        // Removes the two views that initializedActionController added to the shared content
        // layout.
        imageLayout.contentLayout.removeView(blurView);
        imageLayout.contentLayout.removeView(shapeLayout);

    }

    @Override
    public void didShow() {
        super.didShow();

        blurView.setVisibility(View.VISIBLE);

        // After the tutorial is dismissed or skipped, the radial mode is applied as the starting
        // mode.
        showTutorial(new Runnable() {
            @Override
            public void run() {

                // 원형 모드 적용
                setShapeType(ShapeType.BLUR_CIRCLE, true);

            }
        });
    }

	@Override
	public HashMap<String, Object> getActionOptions() {
		return getActionOptions(beforeImage.getSize());
	}
	
	/**
	 * Mask geometry is scaled to beforeSize. The map stays empty while shapeType is null, which is
	 * the case before the first setShapeType call.
	 */
	public HashMap<String, Object> getActionOptions(AGSize beforeSize) {

		HashMap<String, Object> options = new HashMap<String, Object>();

		ShapeMaskOptions shapeMaskOption = getMaskOptions(shapeType, beforeSize, false, false, 1f);

		if (shapeType != null) {

			options.put("mask", shapeMaskOption.asMap());
			options.put("shapeType", shapeType.asInt());
			options.put("strength", strengthSeekBar.getValue());
			
		}

		return options;
	}

	/**
	 * Delay value passed to AppThread.runAsync before the shape overlay is hidden; setShapeType
	 * adds 0.1 to it.
	 */
	public float getDelayingDuration() {
		return 0.6f;
	}

	@Override
	public int getFunctionBarViewButtonCount() {
		return 3;
	}

	@Override
	public AGSize getFunctionBarViewButtonSize() {
		return new AGSize(GlobalResource.getPxInt(45f), GlobalResource.getPxInt(45f));
	}

    /**
     * Converts the ShapeLayout's view-space geometry into mask pixels. Scale is maskSize.width /
     * layout width: for a mask 2000 wide and a layout 1000 wide it is 2, so a center at view (600,
     * 400) with the layout at left 100, top 0 becomes (1000, 800). Only width is used, so the
     * layout is assumed to share the image's aspect ratio.
     */
    ShapeMaskOptions getMaskOptions(ShapeType shapeType, AGSize maskSize, boolean hasAlpha, boolean hasReverse, float realMaxDistanceMultiplier) {

		ShapeMaskOptions maskOption = new ShapeMaskOptions(hasAlpha, hasReverse);
		
		AGPointF centerPoint = new AGPointF();

		ShapeDrawer drawer = shapeLayout.shapeDrawer;

		AGRectF shapeRect = new AGRectF(shapeLayout);
		float scale = maskSize.width / shapeRect.width();
		
		if (shapeType == ShapeType.BLUR_LINE) {

			// In linear mode the layout's drawer must be a ShapeDrawerLine, otherwise this cast
			// fails.
			ShapeDrawerLine drawerLine = (ShapeDrawerLine) drawer;

			maskOption.angle = drawerLine.angle;
			maskOption.length.x = drawerLine.xLength * scale;
			// The band's cross length is halved; the radial branch likewise halves its radius and
			// maxDistance.
			maskOption.length.y = drawerLine.yLength * scale * 0.5f;

			centerPoint.x = drawerLine.getCenterPoint().x;
			centerPoint.y = drawerLine.getCenterPoint().y;
			maskOption.center.x = (centerPoint.x - shapeRect.left()) * scale;
			maskOption.center.y = (centerPoint.y - shapeRect.top()) * scale;

			maskOption.distance = drawer.distance;
			maskOption.maxDistance = drawer.maximumDistance * scale;

		} else if (shapeType == ShapeType.BLUR_CIRCLE) {

			maskOption.angle = 0;
			maskOption.length.x = drawer.radius * scale * 0.5f;
			maskOption.length.y = drawer.radius * scale * 0.5f;

			centerPoint.x = drawer.getCenterPoint().x;
			centerPoint.y = drawer.getCenterPoint().y;
			maskOption.center.x = (centerPoint.x - shapeRect.left()) * scale;
			maskOption.center.y = (centerPoint.y - shapeRect.top()) * scale;

			maskOption.distance = drawer.distance;
			maskOption.maxDistance = drawer.maximumDistance * scale * 0.5f;

		} else if (shapeType == ShapeType.BLUR_ELLIPSE) {

			// 포인트 리스트 가져오기
			AGPointF[] pointArrayRaw = shapeLayout.getPoints();

			// 쉐이프 레이아웃 기준으로 변경
			AGPointF pointA = new AGPointF(pointArrayRaw[0].x - shapeRect.left(), pointArrayRaw[0].y - shapeRect.top());
			// B and D are taken as the ends of one axis and A and C as the ends of the other.
			AGPointF pointB = new AGPointF(pointArrayRaw[1].x - shapeRect.left(), pointArrayRaw[1].y - shapeRect.top());
			AGPointF pointC = new AGPointF(pointArrayRaw[2].x - shapeRect.left(), pointArrayRaw[2].y - shapeRect.top());
			AGPointF pointD = new AGPointF(pointArrayRaw[3].x - shapeRect.left(), pointArrayRaw[3].y - shapeRect.top());

			// 스케일 적용
			double aX = pointA.x * scale;
			double aY = pointA.y * scale;
			double bX = pointB.x * scale;
			double bY = pointB.y * scale;
			double cX = pointC.x * scale;
			double cY = pointC.y * scale;
			double dX = pointD.x * scale;
			double dY = pointD.y * scale;

			// 센터 포인트 찾기
			double centerX = (bX + dX) / 2;
			double centerY = (bY + dY) / 2;

			// With B at (300, 100) and D at (100, 100), the center is (200, 100), the angle is
			// atan2(0, 100) = 0 and xLength is 200 / 2 = 100.
			double angle = Math.atan2(bY - centerY, bX - centerX); // in radians
			double xLength = Math.sqrt(Math.pow(bX - dX, 2) + Math.pow(bY - dY, 2)) / 2; // half length horizontal
			double yLength = Math.sqrt(Math.pow(aX - cX, 2) + Math.pow(aY - cY, 2)) / 2; // half length vertical

			// 결과값 입력
			maskOption.angle = (float) angle;
			maskOption.length.x = (float) xLength;
			maskOption.length.y = (float) yLength;

			maskOption.center.x = (float) centerX;
			maskOption.center.y = (float) centerY;

			maskOption.distance = drawer.distance;
			maskOption.maxDistance = drawer.maximumDistance * scale;

		}

		// 추가 스케일 적용
		maskOption.maxDistance = maskOption.maxDistance * realMaxDistanceMultiplier;

		maskOption.hasAlpha = hasAlpha;
		maskOption.reverse = hasReverse;

		return maskOption;
	}

	public int getMaximumDistance() {
		return 100;
	}

	/**
	 * The count is 2 for every type other than NONE, including a null shapeType before the first
	 * mode is set.
	 */
	@Override
	public int getSeekBarCount() {

		if (shapeType == ShapeType.NONE) {
			return 1;
		}

		return 2;
	}

	@Override
	public String getTutorialCloseButtonIdName() {
		return "tutorial_close_image_view";
	}

	@Override
	public String getTutorialName() {
		return "blur";
	}

	@Override
	public String getTutorialResourceName() {

		if (GlobalFeature.getScreenType().isTablet()) {
			return "tutorial_blur_layout_tablet";
		} else {
			return "tutorial_blur_layout";
		}

	}

	@Override
	public boolean hasAction() {
		return true;
	}

    /**
     * Builds the seek bars, mode buttons, blurView, shapeLayout and compare button, then makes the
     * first blur synchronously. shapeType is still null here, so the bars are first laid out as a
     * pair.
     */
    @Override
	public void initializedActionController() {
		super.initializedActionController();

		Rect seekBarRect = getSeekBarLayoutRect();

		Drawable barMainImg = GlobalResource.getDrawable(R.drawable.bar_on);
		Drawable barSubImg = GlobalResource.getDrawable(R.drawable.bar_off);

		barMainImg.setBounds(0, 0, barMainImg.getIntrinsicWidth(), seekBarRect.height());
		barSubImg.setBounds(0, 0, barMainImg.getIntrinsicWidth(), seekBarRect.height());

		// 시크바 개수에 따른 레이아웃 업데이트
		int numberOfSeekBars = getSeekBarCount();

		// 거리 시크바 설정
		Rect distanceSeekBarRect = getSeekBarRectWithSeekBarPosition(0,
				numberOfSeekBars);

		RelativeLayout.LayoutParams distanceSeekBarParams = new RelativeLayout.LayoutParams(distanceSeekBarRect.width(), distanceSeekBarRect.height());
		distanceSeekBarParams.addRule(RelativeLayout.CENTER_VERTICAL);

		Drawable distanceThumbImg = GlobalResource.getDrawable(R.drawable.bar_but_distance);

		// Range 0 to 0.9 with default 0.4; adding distanceSeekBarAdder gives 0.1 to 1.0, with
		// default 0.5, as the distance sent to shapeLayout.
		distanceSeekBar = new SeekBar(context, 0f, 0.9f, 0.4f);

		distanceSeekBar.setTag(1);
		distanceSeekBar.setOnEventListener(this);
		distanceSeekBar.setProgressDrawable(barMainImg, barSubImg);
		distanceSeekBar.setLayoutParams(distanceSeekBarParams);
		distanceSeekBar.setThumb(distanceThumbImg);
		distanceSeekBar.setThumbOffset(0);
		distanceSeekBar.setVisibility(View.VISIBLE);

		distanceSeekBarAdder = 0.1f;

		// 스트랭스 시크바 설정
		Rect strengthSeekBarRect = getSeekBarRectWithSeekBarPosition(1, numberOfSeekBars);

		RelativeLayout.LayoutParams strengthSeekBarParams = new RelativeLayout.LayoutParams(strengthSeekBarRect.width(), strengthSeekBarRect.height());
		strengthSeekBarParams.addRule(RelativeLayout.CENTER_VERTICAL);

		Drawable strengthThumbImg = GlobalResource.getDrawable(R.drawable.bar_but_blur);

		strengthSeekBar = new SeekBar(context, BLUR_STRENGTH_MIN, BLUR_STRENGTH_MAX, BLUR_STRENGTH_DEFAULT);
		// Re-applies min, max and current value right after construction.
		strengthSeekBar.updateSeekBarValue(strengthSeekBar.getMinValue(), strengthSeekBar.getMaxValue(), strengthSeekBar.getValue());

		strengthSeekBar.setTag(2);
		strengthSeekBar.setOnEventListener(this);
		strengthSeekBar.setProgressDrawable(barMainImg, barSubImg);
		strengthSeekBar.setLayoutParams(strengthSeekBarParams);
		strengthSeekBar.setThumb(strengthThumbImg);
		strengthSeekBar.setThumbOffset(0);
		strengthSeekBar.setVisibility(View.VISIBLE);

		addSeekBar(distanceSeekBar);
		addSeekBar(strengthSeekBar);

		refreshSeekBars();

		// 모드 버튼 설정
		Integer[] modeButtonDrawableIds = {
				R.drawable.blur_linear_button,
				R.drawable.blur_radial_button,
				R.drawable.blur_all_button
		};

		// Button slots 0, 1 and 2 hold linear, radial and full blur, in that order.
		Rect lineModeButtonRect = getFunctionBarViewButtonRectAt(0);

		RelativeLayout.LayoutParams lineModeButtonParams = new RelativeLayout.LayoutParams(lineModeButtonRect.width(), lineModeButtonRect.height());
		lineModeButtonParams.setMargins(lineModeButtonRect.left, lineModeButtonRect.top, 0, 0);

		lineShapeButton = new ImageView(context);

		lineShapeButton.setTag(1);
		lineShapeButton.setLayoutParams(lineModeButtonParams);
		lineShapeButton.setImageResource(modeButtonDrawableIds[0]);
		lineShapeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShapeButton(lineShapeButton);
			}
		});

		functionBarView.addView(lineShapeButton);

		Rect circleModeButtonRect = getFunctionBarViewButtonRectAt(1);

		RelativeLayout.LayoutParams circleModeButtonParams = new RelativeLayout.LayoutParams(circleModeButtonRect.width(), circleModeButtonRect.height());
		circleModeButtonParams.setMargins(circleModeButtonRect.left, circleModeButtonRect.top, 0, 0);

		circleShapeButton = new ImageView(context);

		circleShapeButton.setTag(2);
		circleShapeButton.setLayoutParams(circleModeButtonParams);
		circleShapeButton.setImageResource(modeButtonDrawableIds[1]);
		circleShapeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShapeButton(circleShapeButton);
			}
		});

		functionBarView.addView(circleShapeButton);

		Rect noneModeButtonRect = getFunctionBarViewButtonRectAt(2);

		RelativeLayout.LayoutParams noneModeButtonParams = new RelativeLayout.LayoutParams(noneModeButtonRect.width(), noneModeButtonRect.height());
		noneModeButtonParams.setMargins(noneModeButtonRect.left, noneModeButtonRect.top, 0, 0);

		noneShapeButton = new ImageView(context);

		noneShapeButton.setTag(3);
		noneShapeButton.setLayoutParams(noneModeButtonParams);
		noneShapeButton.setImageResource(modeButtonDrawableIds[2]);
		noneShapeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShapeButton(noneShapeButton);
			}
		});

		functionBarView.addView(noneShapeButton);

		// 비트맵 레이아웃 설정
		ConstraintLayout.LayoutParams blurViewParams = ConstraintLayoutHelper.getParentFitParams();

		blurView = new ImageView(context);
		blurView.setLayoutParams(blurViewParams);
		// Kept invisible until didShow, so the blur only appears once the controller is on screen.
		blurView.setVisibility(View.INVISIBLE);

		imageLayout.contentLayout.addView(blurView);

		// The frame uses contentLayout's size at the moment of this call.
		AGRectF shapeLayoutFrameRect = new AGRectF(0, 0, imageLayout.contentLayout.getWidth(), imageLayout.contentLayout.getHeight());

		ConstraintLayout.LayoutParams shapeViewParms = ConstraintLayoutHelper.getParentFitParams();

		shapeLayout = new ShapeLayout(context, shapeLayoutFrameRect);
		shapeLayout.setLayoutParams(shapeViewParms);
		shapeLayout.setDelegate(this);
		shapeLayout.changeShapeScale = 0.75f;
		shapeLayout.hideShape();

		imageLayout.contentLayout.addView(shapeLayout);

		// 비트맵 업데이트
		float strength = strengthSeekBar.getValue() * BLUR_MULTIPLIER + BLUR_ADDER;

		Image blurImage = createOptimizedBlur(beforeImage, strength);

		blurBitmap = blurImage.getBitmap(false);
		blurImage.release();

		blurView.setImageBitmap(blurBitmap);

		// 원본 보기 버튼 설정
		topBar.setRightButton(new ImageView(context), new AGSize(GlobalResource.getPxInt(36f), GlobalResource.getPxInt(36f)));
		topBar.rightButton.setImageDrawable(GlobalStateList.getStateListDrawable("top_compare_default"));
		// Held down, this button shows the original through the touch listener below.
		topBar.rightButton.setOnTouchListener(topRightButtonTouchListener);
		originalButton = topBar.rightButton;

	}

	/**
	 * Restores the overlays when the compare button is released.
	 */
	@Override
    public void onBeforeHideBitmap() {
		super.onBeforeHideBitmap();
		
		shapeLayout.setVisibility(View.VISIBLE);
		blurView.setVisibility(View.VISIBLE);
		
	}

    @Override
    public void onBeforeShowBitmap() {
        super.onBeforeShowBitmap();

        // Hides the blur and shape so only the original is visible while compare is held.
        shapeLayout.setVisibility(View.INVISIBLE);
        blurView.setVisibility(View.INVISIBLE);

    }

    @Override
    public boolean onDoBackPressed() {

        // An open tutorial consumes the back press before the default handling runs.
        if ((tutorialLayout != null && tutorialLayout.isShown())) {

            onTutorialClose();

            return true;

        } else {

            return super.onDoBackPressed();

        }
    }

	/**
	 * While dragging (done false), this shows a notice and starts a cheap async refresh; on
	 * release it refreshes synchronously at full quality and clears the notice.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, float progress, int intValue,
			boolean done) {

		// UI 업데이트
		if (!done) {

			String noticeString = "";

			if (seekBar == strengthSeekBar) {

				// Maps the value to a label from 1 to 100. The default 0.3 gives (0.29 / 0.99) *
				// 99 = 29, plus 1 = 30.
				int progressInt = (int) (((progress - strengthSeekBar
						.getMinValue()) / (strengthSeekBar.getMaxValue() - strengthSeekBar
						.getMinValue())) * 99) + 1;

				noticeString = String.format("%1$s %2$s%3$s", GlobalResource.getString("general_intensity"),
						(progressInt * 0.01) > 0.0 ? "+" : "",
						String.valueOf(progressInt));

				refreshBlurThread(true);

			} else if (seekBar == distanceSeekBar) {

				float progressValue = distanceSeekBar.getValue() + distanceSeekBarAdder;

				// The same 1 to 100 label, mapped over 0 to 0.9: the default 0.4 gives 44, plus 1
				// = 45.
				int progressInt = (int) (((progress - distanceSeekBar
						.getMinValue()) / (distanceSeekBar.getMaxValue() - distanceSeekBar
						.getMinValue())) * 99) + 1;

				shapeLayout.setChangeDistance(progressValue);

				// Shows the shape outline while the distance changes, unless its fade animation is
				// already running.
				if (!shapeLayout.shapeFadeAnimation) {
					shapeLayout.removeAnimation();
					shapeLayout.showShapeWithAnimated(false, null);
				}

				noticeString = String.format("%1$s %2$s%3$s", GlobalResource.getString("general_distance"),
											(progressInt > 0) ? "+" : "",
											String.valueOf(progressInt));

				refreshMaskThread(true);

			}

			if (noticeString.length() > 0) {
				showNotice(noticeString);
			}

		}
		// 이미지 업데이트
		else {

			if (seekBar == strengthSeekBar) {

				refreshBlurThread(false);

			} else if (seekBar == distanceSeekBar) {

				shapeLayout.setChangeDistance((distanceSeekBar.getValue() + distanceSeekBarAdder));

				if (shapeLayout.shapeFadeAnimation) {
					shapeLayout.hideShapeWithAnimated(true, null);
				}

				refreshMaskThread(false);
				
			}

			hideAllNotice();

		}

	}

	/**
	 * Restores the default and refreshes synchronously, then shows a self-hiding reset notice and
	 * schedules the shape outline to hide after the delay.
	 */
	@Override
	public void onSeekBarReset(SeekBar seekBar) {

		if (seekBar == strengthSeekBar) {

			// 디폴트 세팅
			strengthSeekBar.setValue(strengthSeekBar.getDefaultValue());

			refreshBlurThread(false);

		} else if (seekBar == distanceSeekBar) {

			// 디폴트 세팅
			distanceSeekBar.setValue(distanceSeekBar.getDefaultValue());
			shapeLayout.setChangeDistance((distanceSeekBar.getValue() + distanceSeekBarAdder));

			if (shapeLayout.shapeFadeAnimation) {
				shapeLayout.hideShapeWithAnimated(true, null);
			}

			refreshMaskThread(false);

		}

		// 공지 표시 후 자동 숨음
		showNotice(GlobalResource.getString("reset").toUpperCase(), getNoticeMargin(), getNoticeInsets(), true, true);

		shapeLayout.setChangeDistance((distanceSeekBar.getValue() + distanceSeekBarAdder));

		AppThread.runAsync(new Runnable() {
			@Override
			public void run() {
				shapeLayout.hideShape();
			}
		}, getDelayingDuration());

	}

	/**
	 * Tapping the already selected button keeps the current type and re-applies it. All buttons
	 * are cleared here; setShapeType reselects the matching one on the main thread.
	 */
	public void onShapeButton(View view) {
		ShapeType setShapeType = shapeType;
		
		if (!view.isSelected()) {
			
			if (view == lineShapeButton) {
				setShapeType = ShapeType.BLUR_LINE;
			} else if (view == circleShapeButton) {
				setShapeType = ShapeType.BLUR_CIRCLE;
			} else if (view == noneShapeButton) {
				setShapeType = ShapeType.NONE;
			}
			
		}
		
		// 일단 선택 해제
		noneShapeButton.setSelected(false);
		circleShapeButton.setSelected(false);
		lineShapeButton.setSelected(false);
		
		setShapeType(setShapeType);
		
	}

	/**
	 * A touch down starts the quick half-size preview; lifting the finger draws the full-size
	 * mask.
	 */
	@Override
	public void onShapeLayoutTouchDownEvent(ShapeLayout shapeLayout) {
		refreshMaskThread(true);
	}

	@Override
	public void onShapeLayoutTouchUpEvent(ShapeLayout shapeLayout) {
		refreshMaskThread(false);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	/**
	 * After a distance drag, the outline is hidden once the delay elapses.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar, boolean singleEnded) {

		if (seekBar == distanceSeekBar) {
			shapeLayout.setChangeDistance((distanceSeekBar.getValue() + distanceSeekBarAdder));

			AppThread.runAsync(new Runnable() {
				@Override
				public void run() {
					shapeLayout.hideShape();
				}
			}, getDelayingDuration());
		}

		hideAllNotice();

	}
	
	public void setShapeType(ShapeType type) {
		setShapeType(type, true);
	}
	
	/**
	 * Applies a mode: the type is stored first, because the refreshes read it. The new shape is
	 * centered in the layout at the current distance, and the blur and mask are then rebuilt
	 * synchronously. Button state and seek-bar layout are updated on the main thread.
	 */
	public void setShapeType(final ShapeType shapeType, boolean	showModeNotice) {

		final ShapeType beforeShapeType = this.shapeType;
		this.shapeType = shapeType;

		AGRectF shapeRect = new AGRectF(shapeLayout);
		RectF shapeRectF = shapeRect.toRectF();

		// Options passed to changeShape are the layout's center, the current distance plus the
		// adder, and the layout rectangle.
		Object[] newOptions = {
				new AGPointF(shapeRectF.centerX(), shapeRectF.centerY()),
				(distanceSeekBar.getValue() + distanceSeekBarAdder),
				shapeRect
		};

		shapeLayout.changeShape(shapeType, newOptions);

		// 마스크 및 블러 이미지 업데이트
		refreshBlurThread(false);
		refreshMaskThread(false);

		// UI 업데이트 - 꼭 메인쓰레드
		AppThread.runAsyncOnMain(new Runnable() {

			@Override
			public void run() {

				// 버튼 상태 업데이트
				if (shapeType == ShapeType.BLUR_LINE) {
					lineShapeButton.setSelected(true);
				} else if (shapeType == ShapeType.BLUR_CIRCLE) {
					circleShapeButton.setSelected(true);
				} else if (shapeType == ShapeType.NONE) {
					noneShapeButton.setSelected(true);
				}

				refreshSeekBars();

			}
		});

		// 적용된 모드에 대한 공지 표시
		if (beforeShapeType != this.shapeType) {
			hideAllNotice();

			if (showModeNotice) {

				String messageString = getStringWithType(this.shapeType);

				showNotice(messageString, getNoticeMargin(), getNoticeInsets(), true, true);

			}
		}

		// 모드 변경시 화면에 보이를 형태 업데이트
		if (shapeType != ShapeType.NONE) {

			// Each call bumps the counter, so only the most recently scheduled hide runs, and none
			// runs after destroy.
			final int nowAnimationCount = ++shapeLayoutAnimationCount;

			AppThread.runAsync(new Runnable() {
				@Override
				public void run() {
					if (nowAnimationCount == shapeLayoutAnimationCount
							&& !destroyed) {
						shapeLayout.hideShape();
					}
				}
			}, getDelayingDuration() + 0.1f);

		} else {
			shapeLayout.hideShapeWithAnimated(false, null);
		}

	}

    @SuppressWarnings("deprecation")
    @Override
	public void setShowAnimators(List<com.privodex.GlobalAnimator.ViewValuesHolder> values, List<Animator> animatorList) {
		super.setShowAnimators(values, animatorList);
	}

	@Override
	public boolean useFunctionBar() {
		return true;
	}
	
	@Override
	public boolean useSeekBar() {
		return true;
	}

	@Override
	public void willHide() {
		super.willHide();

		blurView.setVisibility(View.INVISIBLE);
		shapeLayout.setVisibility(View.INVISIBLE);

	}

    @Override
    public void willShow() {
        super.willShow();
    }

	///////////////////////
	// OnTouchListener
	///////////////////////
	
	private View.OnTouchListener topRightButtonTouchListener = new View.OnTouchListener() {

		// Press shows the original; release or cancel restores the preview. The listener returns
		// true for every event so the release is delivered here.
		@SuppressWarnings("deprecation")
		@Override
		public boolean onTouch(View view, MotionEvent event) {

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					view.setSelected(true);
					onBeforeShowBitmap();
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {
					view.setSelected(false);
					onBeforeHideBitmap();
					break;
				}
			}

			return true;
		}
	};

}
