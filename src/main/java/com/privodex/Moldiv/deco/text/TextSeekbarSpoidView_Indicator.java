/*
 * Draws a popup indicator: a bitmap decoded from a resource at construction, with a filled rounded
 * rectangle drawn first in a color that can be changed. The rectangle is a fixed inner part of the
 * bitmap, and its width is published through a static field. removeAllBitmap releases the bitmaps
 * and turns drawing off.
 */
package com.privodex.Moldiv.deco.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.privodex.Moldiv.R;

public class TextSeekbarSpoidView_Indicator extends ImageView {

	
	private Bitmap indicator;
	private BitmapDrawable indicator_preview;
	private RectF rect;
	/**
	 * Static, so every construction overwrites it with the latest instance's rectangle width.
	 */
	public static int INDICATOR_SIZE_W;
	private Paint mPaintTouch = new Paint();
	
	private boolean isViewSet;
	
	public TextSeekbarSpoidView_Indicator(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		mPaintTouch.setColor(Color.BLUE);
		mPaintTouch.setStrokeWidth(3);
		mPaintTouch.setStyle(Paint.Style.FILL);
		mPaintTouch.setAntiAlias(true);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		indicator = BitmapFactory.decodeResource(getResources(), R.drawable.text_style_pop, options);
		indicator_preview = new BitmapDrawable(getResources(), indicator);
		indicator_preview.setBounds(0, 0, indicator.getWidth(), indicator.getHeight());
		
		rect = new RectF();
		// The rectangle spans 15%–80% of the bitmap width and 15%–70% of its height; for a 100x80
		// bitmap that is (15,12)-(80,56), so INDICATOR_SIZE_W becomes 65.
		rect.set(indicator.getWidth()*0.15f, indicator.getHeight()*0.15f, indicator.getWidth()*0.8f, indicator.getHeight()*0.7f);
		INDICATOR_SIZE_W = (int)rect.width();
		
		isViewSet = true;
	}
	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Cleared by removeAllBitmap, so a later draw never touches the recycled bitmaps.
		if(isViewSet)
		{
			canvas.drawRoundRect(rect, 5, 5, mPaintTouch);
			indicator_preview.draw(canvas);
		}
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}


	public void removeAllBitmap()
	{
		if(indicator!=null)
		{
			indicator.recycle();
			indicator = null;
		}
		
		if(indicator_preview!=null)
		{
			indicator_preview.getBitmap().recycle();
			indicator_preview = null;
		}
		
		isViewSet = false;
	}


	public void setCurrentColor(int color) {
		// Applies on the next draw; nothing here calls invalidate.
		mPaintTouch.setColor(color);
		
	}
	
	
}
