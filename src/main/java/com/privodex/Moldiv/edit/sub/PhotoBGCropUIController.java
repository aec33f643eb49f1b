/*
 * Runs a full-screen screen for cropping and straightening a background photo, with cancel and
 * apply buttons, a straighten slider, an angle label and a touch blocker. The crop image view is
 * placed only after both the root layout and the bottom menu have reported a layout, because its
 * frame depends on the menu height. Apply renders the high-quality source at up to 2048 px using
 * the view's rotation, zoom and offset, hands that bitmap to native code, and returns a 640 px
 * preview to the delegate. diappear slides the screen out and then calls cleanUp.
 */
package com.privodex.Moldiv.edit.sub;

import android.app.Activity;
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
import com.privodex.Moldiv.layout.LayoutSaveImageCreator;
import com.privodex.Moldiv.layout.LayoutViewControllerCreator;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.ImageSet;
import com.privodex.Moldiv.others.JNICanvas;
import com.privodex.util.Executor;
import com.privodex.util.OSVersionException;
import com.privodex.util.Size;
import com.privodex.util.animation.ViewAlphaAnimation;
import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;

public class PhotoBGCropUIController {
	RelativeLayout photoBGCropUILayout = null;
	private SeekBar straightenSeekBar = null;
	private ImageView touchBlockerView = null;
	private PhotoBGCropImageView cropImageView = null;
	private TextView infoLabel = null;
	float bottomMenuHeight = 0;
	/**
	 * Longest side, in pixels, of the preview bitmap handed to the delegate on apply.
	 */
	public static final int PreviewBGPhotoSize = 640;
	/**
	 * Longest side, in pixels, of the full-size background rendered on apply.
	 */
	static final int MaximumBGPhotoSize = 2048;
	
	public interface PhotoBGCropDelegate {
		public void onButtonClicked(boolean isCancel, Bitmap bitmap);
	}
	private PhotoBGCropDelegate delegate = null;
	private ImageSet imageSet = null;
	/**
	 * Height divided by width, since heights are derived as width * imageRatio.
	 */
	private float imageRatio = 1.0f;
	
	public PhotoBGCropUIController(Activity activity, ViewGroup viewgroup, float ratio, ImageSet set) {
		imageRatio = ratio;
		imageSet = set;
		
		photoBGCropUILayout = (RelativeLayout)activity.getLayoutInflater().inflate(R.layout.edit_photo_bg_crop, null);

    	// Consumes every touch so nothing under the overlay reacts.
    	photoBGCropUILayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) 	{
	    		return true;
	    	}
	    });
		
		viewgroup.addView(photoBGCropUILayout);
		
		//하단 메뉴가 결정될 때 까지, 이미지 뷰 배치를 지연시킴.
		cropImageView = new PhotoBGCropImageView(activity.getApplicationContext());

		//CropImageView의 포지션은 크게 설정하지 않아도 됨. Animation시를 위한 크기만 정해짐.
		photoBGCropUILayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	             public void onGlobalLayout() {
	            	 // Unregisters itself so it runs once; this is one of the two callbacks that
	            	 // initCropImageView waits for.
	            	 OSVersionException.removeOnGlobalLayoutListener(photoBGCropUILayout, this);
	            	 initCropImageView();
	             }
	        });
		
		final ImageView cancelButton = (ImageView)activity.findViewById(R.id.photo_bg_crop_menu_cancel);
		final ImageView applyButton = (ImageView)activity.findViewById(R.id.photo_bg_crop_menu_apply);
		
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == cancelButton) {
					if (delegate != null) {
						delegate.onButtonClicked(true, null);
					}
				}
				else {
					// The full-size render goes to native code inside createResultBGPhoto; the
					// delegate receives only the smaller preview.
					Bitmap bitmap = createResultBGPhoto();

					if (delegate != null) {
						delegate.onButtonClicked(false, bitmap);
					}
				}
			}
		};
		
		cancelButton.setOnClickListener(clickListener);
		applyButton.setOnClickListener(clickListener);
		
		//StraightenSeekBar
		straightenSeekBar = (SeekBar)activity.findViewById(R.id.photo_bg_crop_straigten_slider);
		straightenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// With perpectValue - 3 = 50, progress maps linearly to degrees: 0 gives -45, 50
				// gives 0, 100 gives 45.
				int perpectValue = 53;

				// Snaps progress 48 to 52 to exactly 50, so a nearly level slider yields 0
				// degrees.
				if( progress > 47 && progress < 53  ) {
					try {
						seekBar.setProgress(50);
					} catch (StackOverflowError e) {
					}
					progress = 50;
				}
				
				float value = progress;
				float innerDegree = (value - (perpectValue-3)) / (perpectValue-3) * 45;

				// Recenters and applies the new angle before fitToBoundary, and repaints again
				// when that call returns false.
				cropImageView.toCenter();
				cropImageView.setInnerDegree(innerDegree);
				cropImageView.invalidate();
				if ( cropImageView.fitToBoundary(false) == false) {
					cropImageView.invalidate();
				}
				
				// Shows one decimal followed by a degree sign, for example "45.0°".
				String str = String.format("%.1f" + (char) 0x00B0, innerDegree);
				setTextInfo(str);
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
				fadeInTextView();
				
				// While the slider is dragged, the blocker covers the whole layout.
				blockTouch(true, true);
			}
			public void onStopTrackingTouch(SeekBar seekBar) {
				fadeOutTextView(700);
				
				blockTouch(false, true);
			}
		});
		
		//Text Info
		infoLabel = (TextView)activity.findViewById(R.id.photo_bg_straighten_text_info);
		
		//Bottom
		final LinearLayout bottomMenuLayout = (LinearLayout)activity.findViewById(R.id.photo_bg_crop_bottom_menu);
		bottomMenuLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	             public void onGlobalLayout() {
	            	 OSVersionException.removeOnGlobalLayoutListener(bottomMenuLayout, this);
	            	 // Stored before initCropImageView so the crop frame and label can sit above
	            	 // the menu.
	            	 bottomMenuHeight = bottomMenuLayout.getHeight();
	            	 initCropImageView();
	             }
	        });
		
		//Blocker
		touchBlockerView = (ImageView)activity.findViewById(R.id.photo_bg_crop_touch_blocker);
		touchBlockerView.setBackgroundColor(Color.TRANSPARENT);
		touchBlockerView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				//Nothing
				return true;
			}		
		});
	}
	
	/**
	 * Output size follows imageRatio within the 2048 limit, and the view's on-screen offset is
	 * scaled up to that size. The source pixels are scaled to preview size and then by the view's
	 * zoom, matching how the view draws. The result is drawn rotated about the destination
	 * rectangle's centre on a white background.
	 */
	private Bitmap createResultBGPhoto() {
		JBBitmapInfo bitmapInfo = imageSet.getSourceImage(LayoutSaveImageCreator.SaveQuality.High);
		
		int width;
		int height;
		{
			// Width-first fit. Ratio 0.75 gives 2048x1536. Ratio 1.5 would give a height of 3072,
			// so height becomes 2048 and width becomes 1365.
			width = MaximumBGPhotoSize;
			height = (int)((float)width * imageRatio);
			
			if (height > MaximumBGPhotoSize) {
				height = MaximumBGPhotoSize;
				width = (int)((float)height / imageRatio);
			}
		}
		
		//초기화
		Bitmap bitmap;
		Canvas canvas;
		Matrix worldMatrix;
		{
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
			
			worldMatrix = new Matrix();
		}
		
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		
		float viewToImageScale;
		{
			float viewWidth = cropImageView.getWidth();
			// Multiplier from crop-view pixels to output pixels.
			viewToImageScale = width / viewWidth;
		}
		
		Size previewSize = imageSet.getPreviewSize();

		//StraightenImagView에서의 렌더링 방식이 SourceImage 처리가 아니라서  Preview 처리 크기로 스케일 이동.
		float baseScale;
		{
			// Maps source pixels to preview pixels through the shorter side. A 3000 px short
			// source side with a 1000 px short preview side gives 1/3.
			float mBaseWidth = (float)Math.min(bitmapInfo.getWidth(), bitmapInfo.getHeight());
			baseScale = Math.min(((Integer)previewSize.width).intValue(), ((Integer)previewSize.height).intValue()) / mBaseWidth;
		}
		float zoomScale = cropImageView.getZoomScale();
		float totalScale = baseScale * zoomScale;
		
		//Rotate & Scale
		float degree = cropImageView.getInnerDegree() + cropImageView.getOuterDegree();
		PointF offset = cropImageView.getOffset();

		Point positionPoint = new Point((int)(offset.x * viewToImageScale), (int)(offset.y * viewToImageScale));
		
		// Without rotation, the top-left corner is kept at or above and left of the origin, so the
		// image never starts inside the output and leaves white at that edge.
		if (degree == 0) {
			if (positionPoint.x > 0) {
				positionPoint.x = 0;
			}
			if (positionPoint.y > 0) {
				positionPoint.y = 0;
			}
		}

		int boundaryRight = (int)Math.ceil(positionPoint.x + (bitmapInfo.getWidth() * totalScale) * viewToImageScale);
		int boundaryBottom = (int)Math.ceil(positionPoint.y + (bitmapInfo.getHeight() * totalScale) * viewToImageScale);
		
		// Likewise, the right and bottom edges are stretched to at least the output size when
		// unrotated. Rotated renders keep the computed rectangle.
		if (degree == 0) {
			if (boundaryRight < width) {
				boundaryRight = width;
			}
			if (boundaryBottom < height) {
				boundaryBottom = height;
			}
		}
		
		Rect destRect = new Rect(positionPoint.x, positionPoint.y, boundaryRight, boundaryBottom);
		
		// Rotates about the destination centre, using the slider angle plus the view's outer
		// angle.
		worldMatrix.postRotate(degree, destRect.centerX(), destRect.centerY());
		canvas.save();
		canvas.concat(worldMatrix);
		{
			canvas.drawBitmap(bitmapInfo.getBitmap(), new Rect(0, 0, bitmapInfo.getWidth(), bitmapInfo.getHeight()), destRect, paint);
		}
		
		// The source is released right after its only use.
		JBImage.releaseBitmapInfo(bitmapInfo);
		
		canvas.restore();

		//완성된 배경 이미지를 Native 코드에 전달
		JNICanvas.nativeSetPhotoBGImage(bitmap);
		
		// Scales the longest side to 640, for example 2048x1536 becomes 640x480.
		float scale = PreviewBGPhotoSize / (float)Math.max(bitmap.getWidth(), bitmap.getHeight());
		Bitmap previewPhoto = com.privodex.Image.JBImage.resize(bitmap,
																new Size<>((int)(bitmap.getWidth() * scale)
																		, (int)(bitmap.getHeight() * scale)));
		
		// Only the preview outlives this method.
		bitmap.recycle();
		
		return previewPhoto;
	}
	
	/**
	 * Static, so the count is shared by every instance. Each layout callback adds one, and the
	 * crop view is set up on the second call, after which the count resets to 0.
	 */
	private static int initCropImageViewCounter = 0;
	private void initCropImageView() {
		initCropImageViewCounter++;
		
		//두 레이아웃 리스너가 모두 호출된 뒤에만 초기화
		if (initCropImageViewCounter >= 2) {
			initCropImageViewCounter = 0;
			
			// Fits an imageRatio-shaped frame inside the layout minus a margin on each side and
			// minus the bottom menu, trying full width first and then limiting by height, and
			// centres it in that box.
			float maximumWidth = photoBGCropUILayout.getWidth() - LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN * 2;
			float maximumHeight = photoBGCropUILayout.getHeight() - bottomMenuHeight - LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN * 2;
			
			int width = (int)(maximumWidth);
			int height = (int)(width * imageRatio);
			
			if (height > maximumHeight) {
				height = (int)maximumHeight;
				width = (int)(height / imageRatio);
			}
			
			float left = LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN + (maximumWidth - width) / 2.0f;
			float top = LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN + (maximumHeight - height) / 2.0f;
			
			RectF viewPosition = new RectF(left, top, left + width, top + height);

			cropImageView.setPosition(viewPosition);
			cropImageView.setActionDelegate(actionDelegate);
			cropImageView.setImageSet(imageSet);
			// The crop view joins the layout only here, so later calls that rely on it being
			// attached assume both layout callbacks have fired.
			photoBGCropUILayout.addView(cropImageView);

			// Stacking order: crop view, then label, then blocker on top.
			infoLabel.bringToFront();
			touchBlockerView.bringToFront();	//최 상위에
		}
	}
	
	/**
	 * fullScreen covers the whole layout. Otherwise only the bottom-menu strip is covered, with
	 * its top margin set to the layout height minus the menu height. show toggles visibility
	 * between VISIBLE and INVISIBLE.
	 */
	public void blockTouch(boolean show, boolean fullScreen) {
		if( touchBlockerView == null || photoBGCropUILayout == null ) {
			return;
		}
		
		RelativeLayout.LayoutParams param = null;
		
		if( fullScreen )
		{
			param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			param.topMargin = 0;
		}
		else {
			// height가 변경 되어야 함
			float height = photoBGCropUILayout.getHeight() - bottomMenuHeight;
			param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)bottomMenuHeight);
			param.topMargin = (int)height;
		}
		
		touchBlockerView.setLayoutParams(param);
		touchBlockerView.setVisibility((show) ? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * Disposes the image set, detaches both the crop view and the root layout, and nulls the
	 * references. Methods that use these fields must not run afterwards.
	 */
	public void cleanUp() 
	{
		delegate = null;
		imageSet.dispose();
		straightenSeekBar = null;
		touchBlockerView = null;
		
		photoBGCropUILayout.removeView(cropImageView);
		cropImageView = null;
		infoLabel = null;
		
		ViewGroup parent = (ViewGroup)photoBGCropUILayout.getParent();
		
		if (parent != null) {
			parent.removeView(photoBGCropUILayout);
		}
		
		photoBGCropUILayout = null;
	}
	
	/**
	 * Slides the layout down by one parent height over 400 ms. At the end it hides the layout,
	 * runs completion, and only then calls cleanUp, so completion still sees live views.
	 */
	public void diappear(final Executor completion) {
		TranslateAnimation anim = new TranslateAnimation(	Animation.RELATIVE_TO_PARENT, 0,
													Animation.RELATIVE_TO_PARENT, 0,
													Animation.RELATIVE_TO_PARENT, 0,
													Animation.RELATIVE_TO_PARENT, 1f);
		anim.setDuration(400);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				photoBGCropUILayout.setVisibility(View.GONE);
				if( completion != null ) {
					completion.execute();
				}
				cleanUp();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		
		photoBGCropUILayout.startAnimation(anim);
		
	}
	
	public void setDelegate(PhotoBGCropDelegate d) {
		delegate = d;
	}
	
	public void setTextInfo(String text) {
		// Vertically centres the label in the area above the bottom menu.
		float y = (photoBGCropUILayout.getHeight() - bottomMenuHeight) / 2;
		infoLabel.setY(y);
		infoLabel.setText(text + " ");
	}
	
	private final int REMOVE_TEXT = 0;
	private int remove_alpha = 255;
	/**
	 * Each message lowers alpha by 10 and immediately posts another, so 255 reaches 0 in 26 steps
	 * and the label is then hidden. Below API 11 the fade uses the text colour's alpha instead of
	 * view alpha.
	 */
	private final Handler fadeout_text_handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		if( infoLabel == null )
    		{
    			return;
    		}
    		
    		if( remove_alpha > 0 ) {
    			remove_alpha -= 10;			
    			if( remove_alpha < 0 )	{
    				remove_alpha = 0;
    			}
    			
    			if( Common.API_VERSION < 11 ) {
    				infoLabel.setTextColor(Color.argb(remove_alpha, 255, 255, 255));
    			} else {
    				infoLabel.setAlpha(remove_alpha/255.0f);	
    			}
    			
    			infoLabel.invalidate();
	    		fadeout_text_handler.sendEmptyMessage(REMOVE_TEXT);
    		} else {
    			infoLabel.setVisibility(View.INVISIBLE);
    		}
    	}
	};
	
	public void fadeInTextView() {
		// Cancels any pending fade step and restores full opacity, so a fade that is running stops
		// at once.
		if ( fadeout_text_handler.hasMessages(REMOVE_TEXT)) {
			fadeout_text_handler.removeMessages(REMOVE_TEXT);
		}
		remove_alpha = 255;

		if( Common.API_VERSION < 11 ) {
			infoLabel.setTextColor(Color.argb(255, 255, 255, 255));
		} else {
			infoLabel.setAlpha(1.0f);	
		}
		infoLabel.invalidate();
		infoLabel.setVisibility(View.VISIBLE);
	}

	public void fadeOutTextView(int delay)
	{
		if ( fadeout_text_handler.hasMessages(REMOVE_TEXT)) {
			fadeout_text_handler.removeMessages(REMOVE_TEXT);
		}
		// Starts the stepwise fade after delay milliseconds, for example 700 ms after the slider
		// is released.
		fadeout_text_handler.sendEmptyMessageDelayed(REMOVE_TEXT, delay);
	}
	
	/**
	 * Drags on the crop view block only the bottom-menu strip, and release unblocks it.
	 */
	private PhotoBGCropImageView.CropImageViewActionDelegate actionDelegate = new PhotoBGCropImageView.CropImageViewActionDelegate() {
		@Override
		public void onBeginTouch(PhotoBGCropImageView v, MotionEvent event) {
			blockTouch(true, false);
		}
		@Override
		public void onTouchEnd(	PhotoBGCropImageView v, MotionEvent event,
								PointF cropOffset, PointF outerSpace) {
			blockTouch(false, false);
		}
	};
	
	//Restore & Save
	public void restoreCropImageViewStatus() {

		// Recomputes the same frame as initCropImageView. After the next layout it restores the
		// saved relative offset and zoom, then fades the view back in from the zero alpha set by
		// saveCropImageViewStatus.
		float maximumWidth = photoBGCropUILayout.getWidth() - LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN * 2;
		float maximumHeight = photoBGCropUILayout.getHeight() - bottomMenuHeight - LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN * 2;
		
		int width = (int)(maximumWidth);
		int height = (int)(width * imageRatio);
		
		if (height > maximumHeight) {
			height = (int)maximumHeight;
			width = (int)(height / imageRatio);
		}
		
		float left = LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN + (maximumWidth - width) / 2.0f;
		float top = LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN + (maximumHeight - height) / 2.0f;
		
		RectF viewPosition = new RectF(left, top, left + width, top + height);

		cropImageView.setPosition(viewPosition);

		cropImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	             public void onGlobalLayout() {
	            	 OSVersionException.removeOnGlobalLayoutListener(cropImageView, this);
	            	 cropImageView.restoreRelativeOffsetAndZoom();

	 				ViewAlphaAnimation anim = new ViewAlphaAnimation(cropImageView, 1.0f);
	 				cropImageView.startAnimation(anim);
	         	}
	        });
	}
	
	public void saveCropImageViewStatus() {
		// Hides the view and records its offset and zoom in relative form, so
		// restoreCropImageViewStatus can reapply them after the frame changes.
		cropImageView.setAlpha(0.0f);
		cropImageView.saveRelativeOffsetAndZoom();
	}
}
