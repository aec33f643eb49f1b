/*
 * Draws a layout view's background, then its children, then an optional mask over both. The
 * background comes from bgType and bgInfo, which hold a color string, a pattern bitmap or an image
 * bitmap. The mask is built from outsideClipPath and applied with maskPathPaint and xferPaint.
 * drawBackgroundForKitkat repeats drawBackground, but tiles the pattern at its own size and does
 * not pad the image bounds.
 */
package com.privodex.Moldiv.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;

import com.privodex.Moldiv.engine.ImageEngine;
import com.privodex.ag.geometry.AGSize;
import com.larvalabs.svgandroid.SVGSmartPath;

public class BaseViewDefault extends BaseView {

	public BaseViewDefault(Context context) {
		super(context);
	}

	/* Composition Clip */
	@Override
	protected void clipOutside(Canvas canvas) {

		// The mask is rebuilt on every draw. Width and height are kept at 1 or more because
		// Bitmap.createBitmap rejects zero sizes, which happen before layout.
		if (isOutsideClipped) {
			int width = getWidth();
			if (width < 1)
				width = 1;
			int height = getHeight();
			if (height < 1)
				height = 1;

			SVGSmartPath path = new SVGSmartPath(outsideClipPath);
			// Fits the clip path to the view rectangle, so the mask covers the current view size.
			path.fillInRect(new RectF(0,0, width, height));

			Bitmap maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas maskCanvas = new Canvas(maskBitmap);

			RectF boundBox = path.getBoundsF();
			PathShape pathShape = new PathShape(path.createAndroidPath()
					, boundBox.width()
					, boundBox.height());


			ShapeDrawable drawable = new ShapeDrawable(pathShape);
			// The PathShape is sized to the path's own bounds, so setting the drawable's bounds
			// scales the path to the full view.
			drawable.setBounds(0, 0, width, height);
			drawable.getPaint().set(maskPathPaint);
			drawable.draw(maskCanvas);

			BitmapDrawable xferDrawable = new BitmapDrawable(getResources(), maskBitmap);
			xferDrawable.setBounds(0, 0, width, height);
			xferDrawable.getPaint().set(xferPaint);
			// The mask is drawn onto the real canvas with xferPaint, so it acts on pixels that are
			// already drawn.
			xferDrawable.draw(canvas);

			// Recycle
			maskBitmap.recycle();
		}
	}

	/**
	 * The order matters: the mask runs last, so it cuts the children as well as the background.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {

		// Background color
		drawBackground(canvas);

		// Child views
		super.dispatchDraw(canvas);

		// Clip Path
		clipOutside(canvas);
	}


	@Override
	public void drawBackground(Canvas backgroundCanvas) {

		switch (bgType) {
		case Color:
			// bgInfo must be a decimal integer string here, or parseInt throws
			// NumberFormatException.
			backgroundCanvas.drawColor(Integer.parseInt((String) bgInfo));
			break;
		case Pattern: {

			Bitmap patternBitmap = (Bitmap) bgInfo;

			// These three steps reduce to viewWidth / 1200 whatever the bitmap width. For a 600 px
			// view, 1200/w, then 600*w/1200, then divided by w gives 0.5.
			float resizeRatio = 1200f / patternBitmap.getWidth();
			resizeRatio = getWidth() / resizeRatio;
			resizeRatio /= patternBitmap.getWidth();
			patternBitmap = ImageEngine.resizeByRatio(patternBitmap, resizeRatio);

			BitmapShader patternShader = new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

			Paint patternPaint = new Paint();
			patternPaint.setShader(patternShader);

			backgroundCanvas.drawPaint(patternPaint);
		}
		break;
		case Image: {

			Bitmap backgroundBitmap = (Bitmap) bgInfo;
			AGSize originalSize = new AGSize(backgroundBitmap.getWidth(), backgroundBitmap.getHeight());

			BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), backgroundBitmap);

			float ratio;
			// Scales by the longer side: wide images fit the view width, others fit the height. A
			// 2000x1000 image in a 500x500 view gives ratio 0.25.
			if (originalSize.width > originalSize.height) {
				ratio = (float) getWidth() / originalSize.width;
			} else {
				ratio = (float) getHeight() / originalSize.height;
			}

			// Centers the scaled image. In the example it is drawn at 500x250, giving xOffset 0
			// and yOffset 125.
			int xOffset = (int) ((getWidth() - (originalSize.width * ratio)) / 2f);
			int yOffset = (int) ((getHeight() - (originalSize.height * ratio)) / 2f);

			Matrix m = new Matrix();
			m.postScale(ratio, ratio);
			m.postTranslate(xOffset, yOffset);

			// The source rectangle is padded past the bitmap before mapping, so the drawn image
			// reaches slightly beyond its scaled edges.
			RectF rect = new RectF(-1, -1, originalSize.width + 2, originalSize.height + 2);
			m.mapRect(rect);

			// White fills the bands left around the image when its aspect ratio differs from the
			// view's.
			backgroundCanvas.drawColor(Color.WHITE);
			backgroundDrawable.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
			backgroundDrawable.draw(backgroundCanvas);
		}
		break;
		default:
			break;
		}
	}

	@Override
	public void drawBackgroundForKitkat(Canvas backgroundCanvas) {

		switch (bgType) {
		case Color:
			backgroundCanvas.drawColor(Integer.parseInt((String) bgInfo));
			break;
		case Pattern: {

			Bitmap patternBitmap = (Bitmap) bgInfo;
			// The pattern is tiled at its own pixel size, with no rescaling to the view width.
			BitmapShader patternShader = new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

			Paint patternPaint = new Paint();
			patternPaint.setShader(patternShader);

			backgroundCanvas.drawPaint(patternPaint);
		}
		break;
		case Image: {

			Bitmap backgroundBitmap = (Bitmap) bgInfo;
			AGSize originalSize = new AGSize(backgroundBitmap.getWidth(), backgroundBitmap.getHeight());

			BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), backgroundBitmap);

			float ratio;
			if (originalSize.width > originalSize.height) {
				ratio = (float) getWidth() / originalSize.width;
			} else {
				ratio = (float) getHeight() / originalSize.height;
			}

			int xOffset = (int) ((getWidth() - (originalSize.width * ratio)) / 2f);
			int yOffset = (int) ((getHeight() - (originalSize.height * ratio)) / 2f);

			Matrix m = new Matrix();
			m.postScale(ratio, ratio);
			m.postTranslate(xOffset, yOffset);

			RectF rect = new RectF(0, 0, originalSize.width, originalSize.height);
			m.mapRect(rect);

			backgroundCanvas.drawColor(Color.WHITE);
			backgroundDrawable.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
			backgroundDrawable.draw(backgroundCanvas);
		}
		break;
		default:
			break;
		}
	}
}
