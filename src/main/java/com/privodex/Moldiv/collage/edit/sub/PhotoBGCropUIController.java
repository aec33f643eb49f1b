/*
 * Runs a crop-and-straighten screen for a photo background. It inflates its layout into the given
 * container and adds the crop image view once both the root layout and the bottom menu have
 * reported a layout pass. The slider turns its progress into a rotation and refits the crop view.
 * Apply renders the source image at the crop view's offset, zoom and angle into a full-size
 * bitmap, hands it to native code and returns a preview of at most 640 pixels to the delegate.
 * disappear slides the screen away, runs its completion and then calls cleanUp, which nulls the
 * view fields.
 */
package com.privodex.Moldiv.collage.edit.sub;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.engine.ImageEngine;
import com.privodex.Moldiv.layout.LayoutSaveImageCreator;
import com.privodex.Moldiv.layout.LayoutViewControllerCreator;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.ImageSet;
import com.privodex.Moldiv.others.JNICanvas;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.Image;
import com.privodex.util.Executor;
import com.privodex.util.FormatUtil;
import com.privodex.util.OSVersionException;
import com.privodex.util.animation.ViewAlphaAnimation;

public class PhotoBGCropUIController {

	/**
	 * Length in pixels of the longer side of the rendered result bitmap.
	 */
	static final int MaximumBGPhotoSize = 2048;
	/**
	 * Length in pixels of the longer side of the preview bitmap returned to the delegate.
	 */
	public static final int PreviewBGPhotoSize = 640;

	/**
	 * Static, so it is shared by every instance; it counts the two layout callbacks that must both
	 * fire before the crop view is set up.
	 */
	private static int initCropImageViewCounter = 0;
	
	public interface PhotoBGCropDelegate {
		public void onButtonClicked(boolean cancelled, Bitmap result);
	}
	
	/* UI Component */
	RelativeLayout photoBGCropUILayout = null; 
	private SeekBar straightenSeekBar = null;
	private ImageView touchBlockerView = null;
	private PhotoBGCropImageView cropImageView = null;
	private TextView infoLabel = null;
	
	/* Layout Status */
	float bottomMenuHeight = 0;
	
	/* Delegate */
	private PhotoBGCropDelegate delegate = null;
	
	/* Data */
	private ImageSet imageSet = null;
	
	/* Setting */
	private float imageRatio = 1;

	/**
	 * Current label alpha during a fade-out, from 0 to 255; fadeInTextView resets it to 255.
	 */
	private int remove_alpha = 255;
	
	/**
	 * Each message lowers the alpha by 10 and posts the next message at once, so 255 reaches 5
	 * after 25 steps and is clamped to 0 on the 26th; the message after that hides the label.
	 * Below API 11, View.setAlpha is not available, so the alpha goes into the text colour
	 * instead.
	 */
	private final Handler fadeout_text_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// Stops the loop once cleanUp has nulled the label.
			if (infoLabel == null) return;
			
			if (remove_alpha > 0) {
				remove_alpha -= 10;
				if (remove_alpha < 0) remove_alpha = 0;
				if (Common.API_VERSION < 11) infoLabel.setTextColor(Color.argb(remove_alpha, 255, 255, 255));
				else infoLabel.setAlpha((float)remove_alpha / 255f);
				infoLabel.invalidate();
				
				fadeout_text_handler.sendEmptyMessage(0);
			} else {
				infoLabel.setVisibility(View.INVISIBLE);
			}
		}
	};
	
	/**
	 * imageRatio is height over width, as every size computation multiplies width by it.
	 */
	public PhotoBGCropUIController(Activity activity, ViewGroup photoBGCropUILayoutContainer, float imageRatio, ImageSet imageSet) {
				
		this.imageRatio = imageRatio;
		this.imageSet = imageSet;
		
		/* UI */
		photoBGCropUILayout = (RelativeLayout)activity.getLayoutInflater().inflate(R.layout.edit_photo_bg_crop, null);
		// The root consumes every touch so that none reach the views beneath this screen.
		photoBGCropUILayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {						
				// Consume all touches
				return true;
			}
		});
		photoBGCropUILayoutContainer.addView(photoBGCropUILayout);

		// Created here, but added to the layout only in initCropImageView, after the layout sizes
		// are known.
		cropImageView = new PhotoBGCropImageView(activity.getApplicationContext());
		photoBGCropUILayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	        @Override
	        public void onGlobalLayout() {
	            // Removed on its first call so this callback adds exactly one to the counter.
	            OSVersionException.removeOnGlobalLayoutListener(photoBGCropUILayout, this);
	            
	            initCropImageView();
	        }
	    });
		
		/* Menu Button */
		final ImageView cancelButton = (ImageView)activity.findViewById(R.id.photo_bg_crop_menu_cancel); 
		final ImageView applyButton = (ImageView)activity.findViewById(R.id.photo_bg_crop_menu_apply);
		View.OnClickListener buttonClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == cancelButton) {					
					if (delegate != null) delegate.onButtonClicked(true, null);
				} else {
					// Apply builds the result synchronously on the click thread before the
					// delegate is told.
					Bitmap bitmap = createResultBGPhoto(activity);
					
					if (delegate != null) delegate.onButtonClicked(false, bitmap);
				}
			}
		};
		cancelButton.setOnClickListener(buttonClickListener);
		applyButton.setOnClickListener(buttonClickListener);		
		
		/* Straighten Slider */
		straightenSeekBar = (SeekBar)activity.findViewById(R.id.photo_bg_crop_straigten_slider);
		straightenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				fadeOutTextView(400);
				blockTouch(false, true);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				fadeInTextView();
				blockTouch(true, true);
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				// Snap to the center near zero rotation
				if (progress > 47 && progress < 53) {
					progress = 50;
					try {						
						seekBar.setProgress(progress);		
					} catch (StackOverflowError e) {
						
					}
				}
				
				// Progress 50 is zero, and each 50 steps is 45 degrees; for example 75 gives
				// (75-50)/50*45 = 22.5 degrees and 0 gives -45.
				float rotate = ((float)progress - 50f) / 50f * 45f;
				// The view is recentred before the new angle is applied, so each change starts
				// from a centred offset rather than from the previous drag.
				cropImageView.toCenter();
				cropImageView.setInnerDegree(rotate);
				cropImageView.invalidate();
				
				if (!cropImageView.fitToBoundary(false)) {
					cropImageView.invalidate();
				}
				
				setTextInfo(FormatUtil.getStringForAdditionalFormat(rotate, FormatUtil.Type.DEGREE));
			}
		});
		
		/* Text */
		infoLabel = (TextView)activity.findViewById(R.id.photo_bg_straighten_text_info);
		
		/* Bottom Menu */
		final LinearLayout bottomMenuLayout = (LinearLayout)activity.findViewById(R.id.photo_bg_crop_bottom_menu);
		bottomMenuLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	        @Override
	        public void onGlobalLayout() {
	            OSVersionException.removeOnGlobalLayoutListener(bottomMenuLayout, this);
	            
	            // Stored so that the crop area and the text position can leave room for the bottom
	            // menu.
	            bottomMenuHeight = bottomMenuLayout.getHeight();
	            
	            initCropImageView();
	        }
	    });
		
		/* Touch Blocker */
		touchBlockerView = (ImageView)activity.findViewById(R.id.photo_bg_crop_touch_blocker);
		// Transparent, so while it is visible it swallows touches without changing what is seen.
		touchBlockerView.setBackgroundColor(Color.TRANSPARENT);
		touchBlockerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {						
				// Consume all touches
				return true;
			}
		});
	}
	
	private Bitmap createResultBGPhoto(Context context) {
		
		Image image = imageSet.createSourceImage(LayoutSaveImageCreator.SaveQuality.High, context);

		/* Result size */ 
		int width = MaximumBGPhotoSize;
		// For example, a ratio of 0.75 gives 2048x1536; a ratio of 1.5 would give a height of
		// 3072, so the height becomes 2048 and the width 2048/1.5 = 1365.
		int height = (int)(MaximumBGPhotoSize * imageRatio);
		if (height > MaximumBGPhotoSize) {
			height = MaximumBGPhotoSize;
			width = (int)(MaximumBGPhotoSize / imageRatio);
		}

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		// Converts crop-view pixels into result pixels; the same factor is applied to the offset
		// and to the drawn size.
		float widthRatio = (float)width / (float)cropImageView.getWidth();
		AGSize size = imageSet.getPreviewSize();

		// Scale from full image to preview, based on the shorter sides. A 640-pixel short side in
		// the preview and a 3200-pixel short side in the image give 0.2, which is then multiplied
		// by the zoom.
		float ratio = Math.min(image.getWidth(), image.getHeight());
		float imageToThumbSize = Math.min(size.width, size.height) / ratio;
		
		float scale = cropImageView.getZoomScale() * imageToThumbSize;
				
		// Total rotation is the slider angle plus the view's other angle.
		float angle = cropImageView.getInnerDegree() + cropImageView.getOuterDegree();
		
		PointF offset = cropImageView.getOffset();

		Point startPoint = null;
		startPoint = new Point((int)(offset.x * widthRatio), (int)(offset.y * widthRatio));
		
		int left = (startPoint.x);
		int top = (startPoint.y);
		
		// Only when there is no rotation, the rectangle is pushed to cover the whole result: left
		// and top are at most 0 here, and right and bottom at least the width and height below.
		// This stretches the image to cover any gap. A rotated image keeps its raw rectangle, and
		// the white fill shows at its corners.
		if (angle == 0f) {
			if (left > 0) left = 0;
			if (top > 0) top = 0;
		}
		
		int right = (int)(Math.ceil(left + image.getWidth() * scale * widthRatio));
		int bottom = (int)(Math.ceil(top + image.getHeight() * scale * widthRatio));
		
		if (angle == 0f) {
			if (right < width) right = width;
			if (bottom < height) bottom = height;
		}
	
		Rect bgImageRect = new Rect(left, top, right, bottom);

		Matrix matrix = new Matrix();
		// Rotates about the destination rectangle's centre, so the image turns in place as it does
		// in the crop view.
		matrix.postRotate(angle, bgImageRect.centerX(), bgImageRect.centerY());

		Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultBitmap);
		canvas.drawColor(Color.WHITE);
		canvas.save();
		canvas.concat(matrix);
				
		/* Draw crop photo */	
		canvas.drawBitmap(image.getBitmap(false), new Rect(0, 0, image.getWidth(), image.getHeight()), bgImageRect, paint);
		// The source image is released as soon as it has been drawn, to free it before the resize
		// below.
		image.release();
		
		canvas.restore();
		
		// The full-size result goes to native code. After the preview is made, the full bitmap is
		// recycled, so only the preview leaves this method.
		JNICanvas.nativeSetPhotoBGImage(resultBitmap);

		// For example, 2048x1536 gives 640/2048 = 0.3125 and a preview of 640x480.
		float resizeRatio = (float)PreviewBGPhotoSize / (float)Math.max(resultBitmap.getWidth(), resultBitmap.getHeight());
		Bitmap previewBitmap = ImageEngine.resize(resultBitmap, new AGSize((int)((float)resultBitmap.getWidth() * resizeRatio), (int)((float)resultBitmap.getHeight() * resizeRatio)));
		resultBitmap.recycle();
		 
		return previewBitmap;
	}
	
	private void initCropImageView() {
		
		// Runs once both layout callbacks have fired
		initCropImageViewCounter++;

		// Below two, only one of the layout callbacks has fired. Resetting to zero lets a later
		// instance count afresh.
		if (initCropImageViewCounter < 2) return;
		else initCropImageViewCounter = 0;
		
		// Fits the imageRatio aspect into the layout minus the margins and the bottom menu: full
		// width first, then height-bound if that is too tall. restoreCropImageViewStatus repeats
		// this calculation.
		float contentWidth = photoBGCropUILayout.getWidth() - LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN * 2;
		float contentHeight = photoBGCropUILayout.getHeight() - bottomMenuHeight - LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN * 2;
		
		int width = (int)(contentWidth);
		int height = (int)(width * imageRatio);
		if (height > contentHeight) {
			height = (int)(contentHeight);
			width = (int)(height / imageRatio);					
		}		
		
		// Centres the fitted frame inside the content area, offset by the margin.
		float x = ((contentWidth - width) / 2f) + LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN;
		float y = ((contentHeight - height) / 2f) + LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN;	
		cropImageView.setPosition(new RectF(x, y, x + width, y + height));
		cropImageView.setActionDelegate(actionDelegate);
		cropImageView.setImageSet(imageSet);
		photoBGCropUILayout.addView(cropImageView);	
		
		// The view was just added on top, so the label and the blocker are raised back above it.
		infoLabel.bringToFront();
		touchBlockerView.bringToFront();
	}
	
	/**
	 * A wide blocker covers the whole layout while the slider is dragged. Otherwise it covers only
	 * the bottom-menu strip, from layout height minus menu height downward, while the crop view is
	 * touched. Either way, the buttons cannot be tapped mid-gesture.
	 */
	public void blockTouch(boolean enabled, boolean wide) {
		if (touchBlockerView == null || photoBGCropUILayout == null) return;

		RelativeLayout.LayoutParams params = null;
		if (wide) {
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			params.topMargin = 0;
		} else {
			float y = photoBGCropUILayout.getHeight() - bottomMenuHeight;
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int)bottomMenuHeight);
			params.topMargin = (int)y;
		}
		touchBlockerView.setLayoutParams(params);
		
		touchBlockerView.setVisibility(((enabled) ? View.VISIBLE : View.INVISIBLE));
	}
	
	/**
	 * Disposes the image set and nulls the views, so no method that uses them may run afterwards.
	 */
	public void cleanUp() {
		delegate = null;		
		imageSet.dispose();
		straightenSeekBar = null;
		touchBlockerView = null;
		photoBGCropUILayout.removeView(cropImageView);
		cropImageView = null;
		infoLabel = null;
		ViewGroup container = (ViewGroup)photoBGCropUILayout.getParent();
		if (container != null) container.removeView(photoBGCropUILayout);
		photoBGCropUILayout = null;
	}
	
	/**
	 * Slides the layout down by one parent height over 400 ms; at the end the completion runs
	 * before cleanUp.
	 */
	public void disappear(final Executor completion) {							
		TranslateAnimation animation = new TranslateAnimation(
    			Animation.RELATIVE_TO_PARENT, 0, 
    			Animation.RELATIVE_TO_PARENT, 0, 
    			Animation.RELATIVE_TO_PARENT, 0, 
    			Animation.RELATIVE_TO_PARENT, 1);
    	
		animation.setDuration(400);
		animation.setAnimationListener(new Animation.AnimationListener() { 
			@Override
			public void onAnimationStart(Animation animation) {
				// Empty
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				// Empty
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				photoBGCropUILayout.setVisibility(View.GONE);
				
				if (completion != null) completion.execute();
				cleanUp();
			}
		});		
		photoBGCropUILayout.startAnimation(animation);
	}
	
	public void setTextInfo(String text) {
		// Places the label at the vertical middle of the area above the bottom menu.
		float y = (photoBGCropUILayout.getHeight() - bottomMenuHeight) / 2f;
		infoLabel.setY(y);
		infoLabel.setText(text + " ");
	}
	
	public void fadeInTextView() {
		// Cancels any pending or running fade so that it cannot hide the label just shown.
		if (fadeout_text_handler.hasMessages(0)) fadeout_text_handler.removeMessages(0);
		remove_alpha = 255;
		if (Common.API_VERSION < 11) infoLabel.setTextColor(Color.argb(255, 255, 255, 255));
		else infoLabel.setAlpha(1f);
		infoLabel.invalidate();
		infoLabel.setVisibility(View.VISIBLE);
	}
	
	public void fadeOutTextView(int time) {
		// Restarts the fade; the first step runs after the given delay in milliseconds, and the
		// rest follow back to back.
		if (fadeout_text_handler.hasMessages(0)) fadeout_text_handler.removeMessages(0);
		fadeout_text_handler.sendEmptyMessageDelayed(0, time);
	}
	
	/**
	 * Crop-view gestures block only the bottom-menu strip, leaving the crop view itself touchable.
	 */
	private PhotoBGCropImageView.CropImageViewActionDelegate actionDelegate = new PhotoBGCropImageView.CropImageViewActionDelegate() {		
		@Override
		public void onTouchEnd(PhotoBGCropImageView view, MotionEvent event, PointF startOffset, PointF endOffset) {
			blockTouch(false, false);
		}		
		@Override
		public void onBeginTouch(PhotoBGCropImageView view, MotionEvent event) {
			blockTouch(true, false);
		}
	};
	
	/**
	 * Recomputes the frame for the current layout size, then after the next layout pass restores
	 * the saved offset and zoom and fades the view back in. It is meant to follow
	 * saveCropImageViewStatus.
	 */
	public void restoreCropImageViewStatus() {
		
		float contentWidth = photoBGCropUILayout.getWidth() - LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN * 2;
		float contentHeight = photoBGCropUILayout.getHeight() - bottomMenuHeight - LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN * 2;
		
		int width = (int)(contentWidth);
		int height = (int)(width * imageRatio);
		if (height > contentHeight) {
			height = (int)(contentHeight);
			width = (int)(height / imageRatio);					
		}		
		
		float x = ((contentWidth - width) / 2f) + LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN;
		float y = ((contentHeight - height) / 2f) + LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN;	
		cropImageView.setPosition(new RectF(x, y, x + width, y + height));
		
		cropImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout() {
		        OSVersionException.removeOnGlobalLayoutListener(cropImageView, this);
		        
		        cropImageView.restoreRelativeOffsetAndZoom();		        
		        ViewAlphaAnimation anim = new ViewAlphaAnimation(cropImageView, 1f);
		        cropImageView.startAnimation(anim);
		    }
		});

	}
	
	public void saveCropImageViewStatus() {		
		// Hides the view so the move to the new frame is not seen before restore fades it back in.
		cropImageView.setAlpha(0);	
		cropImageView.saveRelativeOffsetAndZoom();
	}
	
	public void setDelegate(PhotoBGCropDelegate delegate) {
		this.delegate = delegate;
	}
	
}
