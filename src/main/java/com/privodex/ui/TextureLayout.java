/*
 * Stacks an ImageView over a TextureView, both sized to fill the layout, so a still image covers
 * the video surface until frames arrive. The layout listens to the TextureView's surface callbacks
 * itself and forwards each one to an optional external listener. On a frame update while the image
 * is fully opaque, it starts a single fade of the image to transparent. When the surface is
 * destroyed it makes the image fully opaque again, so the next surface is covered until its first
 * frame.
 */
package com.privodex.ui;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;

import java.util.List;

public class TextureLayout extends ViewGroup implements TextureView.SurfaceTextureListener {

	private TextureView surfaceViewLayout;
	private ImageView backgroundViewLayout;

	/**
	 * Set while a fade is running, so updates that arrive before alpha leaves 1.0 do not start a
	 * second animation.
	 */
	private boolean backgroundViewAnimating;

	/**
	 * Receives every forwarded surface callback; null means the callbacks are handled here only.
	 */
	private SurfaceTextureListener surfaceTextureListener;


	public TextureLayout(Context context) {
		super(context);
		initViews();
	}

	public TextureLayout(Context context, Bitmap backgroundBitmap) {
		super(context);
		initViews();

		backgroundViewLayout.setImageBitmap(backgroundBitmap);
	}

	public TextureLayout(Context context, Drawable backgroundDrawable) {
		super(context);
		initViews();

		backgroundViewLayout.setImageDrawable(backgroundDrawable);
	}

	public TextureLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public TextureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	public ImageView getBackgroundView() {
		return backgroundViewLayout;
	}

	/**
	 * TextureView returns null here until its surface is available.
	 */
	public SurfaceTexture getSurfaceTexture() {
		return surfaceViewLayout.getSurfaceTexture();
	}

	public SurfaceTextureListener getSurfaceTextureListener() {
		return surfaceTextureListener;
	}

	/**
	 * Children added later draw on top, so the ImageView added second covers the TextureView.
	 */
	protected void initViews() {

		surfaceViewLayout = new TextureView(getContext());
		surfaceViewLayout.setSurfaceTextureListener(this);
		addView(surfaceViewLayout);

		backgroundViewLayout = new ImageView(getContext());
		// CENTER_CROP scales the image to fill the whole area, cropping the overflow.
		backgroundViewLayout.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(backgroundViewLayout);

	}

	public boolean isAvailable() {
		return surfaceViewLayout.isAvailable();
	}

	/**
	 * Both children are placed at the layout's own origin with their measured size; child
	 * positions are relative to the parent, so l, t, r and b are not needed.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		backgroundViewLayout.layout(0, 0, backgroundViewLayout.getMeasuredWidth(), backgroundViewLayout.getMeasuredHeight());
		surfaceViewLayout.layout(0, 0, surfaceViewLayout.getMeasuredWidth(), surfaceViewLayout.getMeasuredHeight());
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Sets this layout's own size first, then forces each child to exactly that size.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		surfaceViewLayout.measure(
				MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY)
		);
		backgroundViewLayout.measure(
				MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY)
		);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		if (surfaceTextureListener != null) {
			surfaceTextureListener.onSurfaceTextureAvailable(surface, width, height);
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Restores full opacity so the image hides the texture until the next surface draws its
		// first frame.
		backgroundViewLayout.setAlpha(1.0f);
		if (surfaceTextureListener != null) {
			// The returned flag tells TextureView whether to release the SurfaceTexture; with no
			// listener it returns true.
			return surfaceTextureListener.onSurfaceTextureDestroyed(surface);
		}

		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		if (surfaceTextureListener != null) {
			surfaceTextureListener.onSurfaceTextureSizeChanged(surface, width, height);
		}
	}

	@Override
	public void onSurfaceTextureUpdated(final SurfaceTexture surface) {
		// The exact comparison with 1.0 only matches a background that is fully shown. The flag
		// covers frames that arrive after the fade starts but before alpha has dropped, so only
		// one fade runs.
		if (backgroundViewLayout.getAlpha() == 1.0f) {
			if (backgroundViewAnimating == false) {
				backgroundViewAnimating = true;
				// Animates the background's alpha to 0 through GlobalAnimator.
				GlobalAnimator.animateView(backgroundViewLayout, 0.1f, new GlobalAnimator.AnimatorCallback() {
					public void animatorAnimateView(View view, List<PropertyValuesHolder> animatorParameters) {
						animatorParameters.add(GlobalAnimator.getAlphaHolder(0.0f));
					}

					public void animatorCompleted(boolean isCancel) {
						// Cleared on completion or cancel; after a cancel that leaves alpha at
						// 1.0, the next frame starts a new fade.
						backgroundViewAnimating = false;
					}
				});
			}
		}
		if (surfaceTextureListener != null) {
			surfaceTextureListener.onSurfaceTextureUpdated(surface);
		}
	}

	public void setBackgroundBitmap(Bitmap backgroundBitmap) {
		backgroundViewLayout.setImageBitmap(backgroundBitmap);
	}

	public void setSurfaceTexture(SurfaceTexture surftexture) {
		surfaceViewLayout.setSurfaceTexture(surftexture);
	}

	public void setSurfaceTextureListener(SurfaceTextureListener listener) {
		surfaceTextureListener = listener;
	}

	/**
	 * The matrix applies to the texture only; the background image keeps its CENTER_CROP scaling.
	 */
	public void setTransform(Matrix transform) {
		surfaceViewLayout.setTransform(transform);
	}

}
