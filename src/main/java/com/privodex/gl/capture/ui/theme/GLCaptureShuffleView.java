/*
 * Image view that draws a white three-pixel stroked rectangle of a fixed size over its image. The
 * rectangle path and paint are built once at construction from the given size and spacing, and
 * onDraw strokes that path after the image has been drawn.
 */
package com.privodex.gl.capture.ui.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

import com.privodex.geometry.Size;
import com.privodex.global.GlobalResource;

public class GLCaptureShuffleView extends ImageView {


	private int groupSpacingLength = 0;

	private Size viewSize;

	private Path borderPath;
	private Paint borderPaint;

	public GLCaptureShuffleView(Context context, Size viewSize, int groupSpacingLength) {
		super(context);


		this.viewSize = viewSize;
		this.groupSpacingLength = groupSpacingLength;

		initShuffleView();
	}

	private void initShuffleView() {

		borderPath = new Path();
		borderPaint = new Paint();

		setPathBounds();

	}

	private void setPathBounds() {

		borderPath.reset();
		RectF rectf = new RectF(0, 0, viewSize.width, viewSize.height);
		// Half the spacing, in integer division, shifts the rectangle on both axes: a spacing of
		// 10 places it from (5,5) to (width+5, height+5), and a spacing of 7 shifts it by 3.
		int orginalOffset = groupSpacingLength / 2;
		rectf.offset(orginalOffset, orginalOffset);
		borderPath.addRect(rectf, Path.Direction.CCW);

		borderPaint.setAntiAlias(true);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(3.0f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// A zero or negative dimension skips the border, while the image itself is still drawn.
		if (viewSize.width > 0 && viewSize.height > 0) {
			canvas.drawPath(borderPath, borderPaint);
		}

	}

	public void setImageDrawable(String drawableName) {
		setImageDrawable(GlobalResource.getDrawable(drawableName));
	}

}
