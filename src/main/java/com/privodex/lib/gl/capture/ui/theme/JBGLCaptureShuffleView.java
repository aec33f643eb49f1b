/*
 * An ImageView that draws a 3-pixel white rectangular outline around its image. The outline path
 * is built once in the constructor from the given size, shifted by half the group spacing. onDraw
 * draws it over the image whenever both dimensions are positive.
 */
package com.privodex.lib.gl.capture.ui.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

public class JBGLCaptureShuffleView extends ImageView {

	/**
	 * Read once to build the path and again on each draw for the positive-size check.
	 */
	private JBSize<Integer> viewSize;
	
	private Path borderPath;
	private Paint borderPaint;
	private int groupSpacingLength = 0;
	
	/**
	 * groupSpacing shifts the outline right and down by half its value, so the box sits inside a
	 * cell padded by that spacing.
	 */
	public JBGLCaptureShuffleView(Context context, JBSize<Integer> size, int groupSpacing) {
		super(context);
		
		viewSize = size;
		groupSpacingLength = groupSpacing;
		
		initShuffleView();
	}
	
	private void initShuffleView() {
		
		borderPath = new Path();
		borderPaint = new Paint();
		setPathBounds();
	}
	
	/**
	 * Resets the path first, so calling it again replaces the rectangle instead of adding a second
	 * one.
	 */
	private void setPathBounds() {
		
		borderPath.reset();
	
		RectF path = new RectF(0, 0, viewSize.width, viewSize.height);
		
		if (groupSpacingLength != 0) {
			// Integer division, so a spacing of 11 shifts by 5 pixels on both axes.
			path.offset(groupSpacingLength / 2, groupSpacingLength / 2);
		}
		
		borderPath.addRect(path, Path.Direction.CCW);
		
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		
		// The stroke is centred on the path, so half its width lies outside the rectangle.
		float mBorderWidth = 3f;
		borderPaint.setStrokeWidth(mBorderWidth);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);

		// The image is drawn first by super, then the outline on top. A zero or negative size
		// skips only the outline.
		if (viewSize.width > 0 && viewSize.height > 0) {
			canvas.drawPath(borderPath, borderPaint);
		}
	}
	
	/**
	 * Resolves the drawable by resource name before handing it to the standard setter.
	 */
	public void setImageDrawable(String drawableName) {
		setImageDrawable(JBResource.getDrawable(drawableName));
	}
	
}
