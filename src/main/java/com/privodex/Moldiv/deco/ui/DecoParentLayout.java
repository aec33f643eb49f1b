/*
 * Container for decoration views that clips them to the current frame and keeps the frame-size
 * ratios they scale by. Clip rect, clip path and ratios are static, so item views and other
 * instances share them. setClipRect updates them and records per-orientation rects; while
 * isFrameRatioChange is set it also repositions every view in DecoLayout.deco_list. dispatchDraw
 * clips children to the rect, or when a path is set, masks them afterwards with a prebuilt bitmap
 * drawn using DST_IN.
 */
package com.privodex.Moldiv.deco.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.privodex.GlobalFeature;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.model.Layout;

public class DecoParentLayout extends RelativeLayout {

	private Paint xfer_paint;
	private Paint normal_paint;
	private Bitmap maskBufferBitmap;
	
	private RectF maskPathRect = new RectF();

	private boolean isClipping;
	
	public static Rect clipRect = new Rect();
	public static Path clipPath = null;
	private static int basicSavedOrientation;
	private static Rect basicSavedRect;
	public static Rect mainLandRect;
	public static Rect mainPortRect;
	public static float savedFrameRatio = 1.0f;
	private static float changedFrameRatio = 1.0f;
	private static float currentConfigurationRatio = 1.0f;
	
	private static float preClipRectHeight = 0;
	private static float curClipRectHeight = 0;
	
	public boolean isFrameRatioChange;
	
	private boolean exceptionPreRectForStartStitchMode = true;
	
	private int viewW, viewH;
	
	public DecoParentLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		normal_paint = new Paint();
		normal_paint.setAntiAlias(true);
		normal_paint.setStyle(Paint.Style.FILL);
		normal_paint.setColor(Color.BLACK);
		
		xfer_paint = new Paint();
		xfer_paint.setFilterBitmap(true);
		xfer_paint.setStyle(Paint.Style.FILL);
		xfer_paint.setColor(Color.argb(255, 0, 0, 0));
		xfer_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// Drawing into a hardware layer makes the DST_IN mask in dispatchDraw apply only to this
		// view's own pixels.
		setLayerType(LAYER_TYPE_HARDWARE, null);
	}

	
	public static float getChangedClipRectHeight(){
		// Returns how much the Stitch clip height shrank, clamped at 0: from 1200 to 1000 gives
		// 200, and growth gives 0.
		float changeReturn = preClipRectHeight - curClipRectHeight;
		return changeReturn < 0 ? 0 : changeReturn;
	}
	
	
	public static void setPrevClipRectHeight(){
		// Records the height only in Stitch layouts.
		if(LayoutManager.sharedInstance().getCurrentLayout() != null && 
				LayoutManager.sharedInstance().getCurrentLayout().getType() != null && 
				LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Stitch){
			preClipRectHeight = clipRect.height();
		}
	}
	
	public static void cleanRatioValues(){
		// Resets clip and ratio state, but savedFrameRatio, basicSavedRect and the per-orientation
		// rects are kept.
		clipRect = new Rect();
		clipPath = null;
		
		changedFrameRatio = 1.0f;
		currentConfigurationRatio = 1.0f;
	}
	
	private void setDefaultItemScale(){
		Layout.LayoutType layoutType = LayoutManager.sharedInstance().getCurrentLayout().getType();
		int orientation = getResources().getConfiguration().orientation;
		float currentRatio;
		
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			mainLandRect = new Rect(clipRect);
			
			// The first call fixes basicSavedRect and its orientation as the baseline for every
			// later ratio.
			if(basicSavedRect == null) {
				basicSavedRect = new Rect(clipRect);
				basicSavedOrientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		} else {
			mainPortRect = new Rect(clipRect);
			
			if(basicSavedRect == null) {
				basicSavedRect = new Rect(clipRect);
				basicSavedOrientation = Configuration.ORIENTATION_PORTRAIT;
			}
		}
		
		if(layoutType == Layout.LayoutType.Stitch) {
			currentConfigurationRatio = 1.0f;
			return;
		}
		
		// Compares the current rect's longer side with the same side of the baseline: baseline
		// 1000x800 and landscape rect 1500x1200 give 1500/1000 = 1.5. Stitch layouts return
		// earlier with 1.
		if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if(mainLandRect.width() > mainLandRect.height()){
				currentRatio = (float) mainLandRect.width() / (float) basicSavedRect.width();
			} else {
				currentRatio = (float) mainLandRect.height() / (float) basicSavedRect.height();
			}
			
			currentConfigurationRatio = currentRatio;
		} else {
			if(mainPortRect.width() > mainPortRect.height()){
				currentRatio = (float) mainPortRect.width() / (float) basicSavedRect.width();
			} else {
				currentRatio = (float) mainPortRect.height() / (float) basicSavedRect.height();
			}
			
			currentConfigurationRatio = currentRatio;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// Both branches need at least one decoration. Without a path the mask bitmap is released
		// and children are clipped to the rect; with a path the mask is drawn after the children,
		// and DST_IN keeps them only where it is opaque.
		if (isClipping && clipPath == null && !DecoLayout.deco_list.isEmpty())
		{
			removeBitmap();
			canvas.clipRect(clipRect);
		}
		
		super.dispatchDraw(canvas);
		
		if(isClipping && clipPath !=null && !DecoLayout.deco_list.isEmpty())
        {
			BitmapDrawable d = new BitmapDrawable(getResources(), maskBufferBitmap);
			d.setBounds(0, 0, viewW, viewH);
			d.getPaint().set(xfer_paint);
			d.draw(canvas);
        }
	}

	/**
	 * Null for an orientation until setDefaultItemScale has run in it.
	 */
	public Rect getSavedClipRect(){
		int orientation = getResources().getConfiguration().orientation;
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			return mainLandRect;
		} else {
			return mainPortRect;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h ,int oldW, int oldH)
	{
		super.onSizeChanged(w, h, oldW, oldH);
		// Used to size the mask bitmap, so setClipPath needs a laid-out view: Bitmap.createBitmap
		// rejects zero sizes.
		viewW = w;
		viewH = h;
	}
	
	public void removeBitmap()
	{
		if (maskBufferBitmap != null)
		{
			maskBufferBitmap.recycle();
			maskBufferBitmap = null;
		}
	}
	public void setClipPath(Path path)
	{
		
		clipPath = path;
		
		// Passing null clears the path but leaves the old bitmap; dispatchDraw frees it on the
		// next draw.
		if(clipPath == null)
			return;
		
		removeBitmap();
		
		maskBufferBitmap = Bitmap.createBitmap(viewW, viewH, Bitmap.Config.ARGB_8888);
		Canvas mask_canvas = new Canvas(maskBufferBitmap);

		
		path.computeBounds(maskPathRect, true);
		// The path is filled in black into the buffer, in bounds the size of the path's own bounds
		// and anchored at clipRect's top-left.
		PathShape shape = new PathShape(path, maskPathRect.width(), maskPathRect.height());
		ShapeDrawable d = new ShapeDrawable(shape);
		d.setBounds(clipRect.left, clipRect.top, (int)(clipRect.left+maskPathRect.width()), (int)(clipRect.top+maskPathRect.height()));
		d.getPaint().set(normal_paint);
		d.draw(mask_canvas);
	}

	public void setClipRect(Rect rect)
	{
		Layout.LayoutType layoutType = LayoutManager.sharedInstance().getCurrentLayout().getType();
		
		if(layoutType == Layout.LayoutType.Stitch && rect.height() > 0){
			curClipRectHeight = rect.height();
		}
		
		Rect old_rect;
		Rect new_rect;
		
		// While this flag is set, the old rect is empty, so width/0 gives Infinity and the ratio
		// falls back to 1 below. The flag stays set through Stitch layouts.
		if(exceptionPreRectForStartStitchMode){
			old_rect = new Rect();			
		} else {
			old_rect = new Rect(clipRect);
		}
		
		new_rect = new Rect(rect);
		// Stores the caller's Rect object itself as the shared clip rect.
		clipRect = rect;

		// The smaller of the width and height ratios: 1000x800 to 500x600 gives min(0.5, 0.75) =
		// 0.5. Zero by zero gives NaN, which skips the baseline update.
		changedFrameRatio = Math.min((float) new_rect.width() / (float) old_rect.width(),
				(float) new_rect.height() / (float) old_rect.height());

		if(Float.isInfinite(changedFrameRatio))
			changedFrameRatio = 1;

		if (!Float.isNaN(changedFrameRatio) && changedFrameRatio != 0){
			setDefaultItemScale();
		}
		
		if(isFrameRatioChange){
			
			Rect savedRect = getSavedBasicClipRect();
			float baseSavedSize;
			float curSavedSize;
			
			// savedFrameRatio compares the saved-orientation rect with the baseline, using longer
			// sides for wide rects and shorter sides otherwise: baseline 1000x800 and saved
			// 1500x1200 give 1.5. Each decoration then maps its position from old_rect to
			// new_rect.
			if(savedRect.width() > savedRect.height()) {
				baseSavedSize = Math.max(basicSavedRect.width(), basicSavedRect.height());
				curSavedSize = Math.max(savedRect.width(), savedRect.height());
			} else {
				baseSavedSize = Math.min(basicSavedRect.width(), basicSavedRect.height());
				curSavedSize = Math.min(savedRect.width(), savedRect.height());
			}
			
			savedFrameRatio = curSavedSize / baseSavedSize;
	    	
			for(int i=0; i<DecoLayout.deco_list.size(); i++)
		    {
				DecoLayout.deco_list.get(i).setNewStampPositionForRatio(old_rect, new_rect);
				DecoLayout.deco_list.get(i).invalidate();
		    }
		}
		
		if(exceptionPreRectForStartStitchMode && layoutType != Layout.LayoutType.Stitch)
			exceptionPreRectForStartStitchMode = false;
	}

	private static Rect getSavedBasicClipRect(){
		// Chooses by the baseline's orientation, not the current one.
		if(basicSavedOrientation == Configuration.ORIENTATION_LANDSCAPE){
			return mainLandRect;
		} else {
			return mainPortRect;	
		}
	}
	
	public static float getCurrentConfigurationRatio(){
		float returnRatio;
		
		// Stitch layouts and phones always get 1; only tablets get the stored ratio.
		if(LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Stitch)
			return 1.0f;

		returnRatio = currentConfigurationRatio;
		
		if(GlobalFeature.getScreenType().isTablet()){
			return returnRatio;
		} else {
			return 1.0f;
		}
	}
	
	public void toggleClippingFlag(boolean isClipping)
	{
		if(isClipping)
			this.isClipping = true;
		else
			this.isClipping = false;

		// Redraws so dispatchDraw applies or drops clipping at once.
		invalidate();
	}

}
