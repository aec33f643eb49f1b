/*
 * A cell that shows one post's image over a progress spinner, framed by a translucent border.
 * setPost stores the post and clears any image that does not belong to it. It then checks
 * InfoManager on a background thread for a cached standard image, then a thumbnail, and registers
 * as observer for whatever is not cached yet. setImageViewBitmap is called from that thread and
 * from manager callbacks. It accepts only the current post's two URLs, records the path under the
 * view's lock, and posts the actual ImageView change to the UI handler. Sizes come from the static
 * innerLayoutWidth/innerLayoutHeight, which ListLayout sets.
 */
package com.privodex.util.inspiration.post;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.privodex.util.inspiration.ProgressView;

import java.lang.reflect.Method;

@SuppressWarnings("deprecation")
public class InfoView extends RelativeLayout {
	
	/**
	 * Created in the constructor, so it binds to the constructing thread's looper; posted
	 * runnables run on that thread.
	 */
	private Handler uiHandler;
	
	/**
	 * Path of the image shown or pending, compared case-insensitively. An empty string means no
	 * image.
	 */
	private String imageBitmapPath;
	
	private RelativeLayout backgroundLayout;
	private RelativeLayout innerLayout;
	private ImageView imageView;
	private ProgressBar progressView;

	/**
	 * Shared by every instance and read in onSizeChanged, so they must be assigned before any cell
	 * is laid out.
	 */
	public static int innerLayoutWidth;
	public static int innerLayoutHeight;
	
	private Info post;

	public InfoView(Context context) {
		this(context, null);
	}
	
	@SuppressWarnings("deprecation")
	public InfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		imageBitmapPath = "";
		
		ShapeDrawable rectShapeDrawable = new ShapeDrawable(new RectShape());

		// border paint
		Paint paint = rectShapeDrawable.getPaint();

		paint.setColor(0x55FFFFFF);
		paint.setStyle(android.graphics.Paint.Style.STROKE);

		int paddingMm = 2;
		// Converts 2 mm to pixels through the display metrics, so the border stroke keeps the same
		// physical width on any screen density.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, paddingMm, context.getResources().getDisplayMetrics());
		paint.setStrokeWidth(padding);
		
		// set anti alias
		paint.setAntiAlias(true);
		
		uiHandler = new Handler();
		
		innerLayout = new RelativeLayout(context);
		
		backgroundLayout = new RelativeLayout(context);
		
		// set paint drawable
		try {
			// setBackground is looked up by reflection. Where it is absent, the exception is
			// ignored and the cell has no border.
			Method drawableMethod = backgroundLayout.getClass().getMethod("setBackground", Drawable.class);
			drawableMethod.invoke(backgroundLayout, rectShapeDrawable);
		} catch (Exception e) {}
		
		progressView = new ProgressView(getContext());
		progressView.setAlpha(0.5f);

		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressParams.addRule(RelativeLayout.CENTER_VERTICAL);
		progressParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		imageView = new ImageView(getContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		// The spinner is added before the image so the image draws on top. Once a bitmap is set it
		// covers the spinner; with a null bitmap the spinner shows.
		addView(innerLayout);
		innerLayout.addView(backgroundLayout);
		backgroundLayout.addView(progressView, progressParams);
		backgroundLayout.addView(imageView, imageParams);
	} // InfoView
	
	/**
	 * Locked because imageBitmapPath is also read by runnables on the UI thread. setPost already
	 * holds the monitor when it calls this, and the lock is reentrant.
	 */
	private synchronized void clearImageViewBitmap() {
		imageBitmapPath = "";
		imageView.setImageBitmap(null);
	} // clearImageViewBitmap
	
	public Info getPost() {
		return post;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		RelativeLayout.LayoutParams innerParams = new RelativeLayout.LayoutParams(innerLayoutWidth, innerLayoutHeight);
		// Centres the inner column by hand: with w = 1000 and innerLayoutWidth = 700, the left
		// margin is (1000 - 700) / 2 = 150.
		innerParams.setMargins((w - innerLayoutWidth) / 2, 0, 0, 0);
		innerLayout.setLayoutParams(innerParams);
		
		// The background is a square innerLayoutWidth on each side at the top of the inner layout.
		// The inner layout is 1.05 times as tall, so a strip stays free below the image.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(innerLayoutWidth, innerLayoutWidth); // 정사각형 HACK
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		backgroundLayout.setLayoutParams(params);
		
		super.onSizeChanged(w, h, oldw, oldh);
		
		// The requestLayout runs on a later handler message, so the new params are laid out after
		// the current pass rather than during it.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				backgroundLayout.requestLayout();
				return;
			}
		});
		return;
	} // onSizeChanged
	
	public synchronized void setImageViewBitmap(final Bitmap bitmap, final String loadedPostPath) {
		// Bitmaps for any URL other than the current post's thumbnail or standard image are
		// dropped. This filters callbacks that still arrive for a previous post.
		if (loadedPostPath.equalsIgnoreCase(post.thumbImagePath) ||
			loadedPostPath.equalsIgnoreCase(post.standardImagePath)) {
			
			// 이미 같은 path의 이미지가 설정된 경우
			if (imageBitmapPath.equalsIgnoreCase(loadedPostPath)) return;
			
			// The path is recorded at once, so a repeated call with the same path returns early,
			// and a later call with another path makes this runnable skip.
			imageBitmapPath = loadedPostPath;
			
			uiHandler.post(new Runnable() {
				
				@Override
				public void run() {
					synchronized (InfoView.this) {
						// Re-checked on the UI thread: if setPost cleared the path or another
						// image was chosen in between, this bitmap is not shown.
						if (loadedPostPath.equalsIgnoreCase(imageBitmapPath)) imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	} // setImageViewBitmap
	
	public synchronized void setPost(final Info info) {
		
		// post
		post = info;
		
		// The first display of a post always clears the view. Later displays keep the current
		// image only if it is this post's thumbnail or standard image, so no blank frame appears.
		if (!post.loaded) {
			// 초기화
			clearImageViewBitmap();
			post.loaded = true;
		} else {
			// 이전에 불린 story가 아니라면, 새로 불린것이라면, 이전 값을 지운다.
			if (!imageBitmapPath.equalsIgnoreCase(post.thumbImagePath) &&
				!imageBitmapPath.equalsIgnoreCase(post.standardImagePath)) {
				clearImageViewBitmap();
			}
		}
		
		// Captured because inside the Runnable, this refers to the Runnable.
		final InfoView infoView = this;
		
		// async load
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// standard image
				Bitmap bitmap = InfoManager.getManager().getBitmap(info.standardImagePath);
				if (bitmap != null) {
					// 로딩되었다면 setBitmap
					setImageViewBitmap(bitmap, info.standardImagePath);
					// The standard image is already cached, so no observer is needed and the
					// thumbnail is skipped.
					return;
				}
				
				// thumb image
				bitmap = InfoManager.getManager().getBitmap(info.thumbImagePath);
				if (bitmap != null) {
					// 로딩되었다면 setBitmap
					setImageViewBitmap(bitmap, info.thumbImagePath);
					
					// standard image 로딩 완료를 받도록 등록한다.
					InfoManager.getManager().addPostPathObserver(infoView, info.standardImagePath);
				} else {
					// 둘다 없는 경우 둘다 로딩 완료를 받도록 등록한다.
					InfoManager.getManager().addPostPathObserver(infoView, info.thumbImagePath);
					InfoManager.getManager().addPostPathObserver(infoView, info.standardImagePath);
					
					// 등록 전에 로딩이 끝난 경우를 위해 다시 확인한다.
					bitmap = InfoManager.getManager().getBitmap(info.thumbImagePath);
					if (bitmap != null) {
						setImageViewBitmap(bitmap, info.thumbImagePath);
					}
				}
				// Checked again after registering, and last, so a thumbnail cannot replace it.
				bitmap = InfoManager.getManager().getBitmap(info.standardImagePath);
				if (bitmap != null) {
					setImageViewBitmap(bitmap, info.standardImagePath);
				}
			}
		}).start();
	} // setPost
}
