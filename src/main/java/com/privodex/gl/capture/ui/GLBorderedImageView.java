/*
 * An image view that draws a white stroke rectangle over its image. The stroke width is read from
 * a dimension resource and can be changed with setBorderSize. setBorderBounds stores the
 * rectangle, inset by half the stroke, and onDraw draws it after the image.
 */
package com.privodex.gl.capture.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.privodex.global.GlobalResource;
import com.privodex.ui.StateImageView;
import com.privodex.util.DrawUtil;

public class GLBorderedImageView extends StateImageView {

	private final String TAG = "JBGLBorderedImageView";
	
	protected float borderSize;
	protected Paint paint;
	protected RectF borderRect;

	public GLBorderedImageView(Context context) {
		super(context);

		initBorderView();
		
	}
	
	private void initBorderView() {

		borderSize = GlobalResource.getDimension("capture_borderedview_default_stroke_width");
		paint = DrawUtil.getStrokePaint(Color.WHITE, borderSize);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderSize);
	
	}
	
	@Override
	protected void onDraw(Canvas canvas) {

		// Only a BitmapDrawable holding a live bitmap is drawn; with no drawable or a recycled
		// bitmap, neither the image nor the border is painted.
		if (getDrawable() != null && ((BitmapDrawable) getDrawable()).getBitmap() != null && ! ((BitmapDrawable) getDrawable()).getBitmap().isRecycled()) {

			// Draw image...
			super.onDraw(canvas);

			// Image Border
			if (borderRect != null && paint != null) {
				canvas.save();
				canvas.drawRect(borderRect, paint);
				canvas.restore();
			}

		}

	}

	public void setBorderBounds(float left, float top, float right, float bottom) {

		// A stroke is centred on its path, so insetting by half the width keeps it inside the
		// bounds: with width 4 and bounds 0 to 100, the rectangle runs from 2 to 98 and the stroke
		// covers 0 to 100.
		float borderLeft = left + borderSize / 2f;
		float borderTop = top + borderSize / 2f;
		float borderRight = right - borderSize / 2f;
		float borderBottom = bottom - borderSize / 2f;

		if (borderRect == null) {
			borderRect = new RectF();
		}
		borderRect.set(borderLeft, borderTop, borderRight, borderBottom);
		invalidate();

	}

	public void setBorderBounds(RectF borderBound) {

		setBorderBounds(borderBound.left, borderBound.top, borderBound.right, borderBound.bottom);

	}

	/**
	 * The stored borderRect keeps its old inset; call setBorderBounds again to inset it by the new
	 * width.
	 */
	public void setBorderSize(float borderSize) {
		this.borderSize = borderSize;
		paint.setStrokeWidth(this.borderSize);
		invalidate();
	}

}
