/*
 * Draws a background view behind this layout's children, shifted so the point at bgPosition lands
 * at the view's origin, and can cut that background to an SVG slot shape. Callers pass in the
 * background view, its offset, the clipping path and the path offset through the setters.
 * dispatchDraw reads these values on every draw, so they must be in place before the first draw.
 * The class also stores an original position and a previous x, y, scale and degree for callers to
 * read back. makeBGTransparent turns background drawing off.
 */
package com.privodex.Moldiv.collage.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.layout.BaseView;
import com.larvalabs.svgandroid.SVGSmartPath;

public class ZoomInSlotBaseView extends RelativeLayout{
	
    /**
     * Only stored and returned here. Nothing in this class reads it for drawing.
     */
    private PointF originalPosition = null;
	
	private BaseView bgView = null;
	/**
	 * Offset into the background view's coordinates. dispatchDraw uses it without a null check
	 * whenever bgView is set, so setBGPosition must be called along with setBGView.
	 */
	private Point bgPosition = null;
	
	private SVGSmartPath clippingPath = null;
	/**
	 * Added to both x and y when the slot shape is placed. A single value moves the mask
	 * diagonally.
	 */
	private float clippingPathOffset = 0;
	
	private int collageZoomInPrevX = 0;
	private int collageZoomInPrevY = 0;
	/**
	 * Together with the other three prev fields, it is written only as a group by
	 * setCollageZoomInPrevStatus.
	 */
	private float collageZoomInPrevScale = 0;
	private float collageZoomInPrevDegree = 0;
	
    private Paint normal_paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Uses DST_IN, which keeps destination pixels only where the drawn source is opaque. Its
     * opaque color matters less than the mask's alpha.
     */
    private Paint xfer_paint = new Paint();
    
    /**
     * Package-visible. Nothing in this class sets it back to true after makeBGTransparent.
     */
    boolean shouldDrawBG = true;
	
    public ZoomInSlotBaseView(Context context) {
        super(context);
        init(context);
    }
    
    public ZoomInSlotBaseView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ZoomInSlotBaseView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context)
    {
    	normal_paint.setAntiAlias(true);
    	normal_paint.setStyle(Paint.Style.FILL);
    	normal_paint.setColor(Color.BLACK);
    	
    	xfer_paint.setFilterBitmap(true);   	
    	xfer_paint.setStyle(Paint.Style.FILL);
    	xfer_paint.setColor(Color.argb(255, 0, 0, 0));
    	// The mask bitmap drawn with this paint erases every background pixel outside the slot
    	// shape.
    	xfer_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    	  
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
    	// The background is drawn first and super.dispatchDraw last, so the children always paint
    	// over it.
    	if(shouldDrawBG){
    		if(bgView != null)
    		{
    			if(clippingPath != null)
    			{
    				int canvasWidth = canvas.getWidth();
    				int canvasHeight = canvas.getHeight();
    				// An offscreen copy the size of the canvas, so the mask can cut it without
    				// touching pixels already on the screen canvas.
    				Bitmap canvasBG = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
    				Canvas bgCanvas = new Canvas(canvasBG);
    				
					bgCanvas.save();						
					// Negating the position shifts the background. For example, bgPosition (120,
					// 80) draws background pixel (120, 80) at (0, 0).
					bgCanvas.translate(-bgPosition.x, -bgPosition.y);
					bgView.drawBackgroundForKitkat(bgCanvas);
					bgCanvas.restore();
					
					Path clippingAndroidPath = null;   
					clippingAndroidPath = clippingPath.createAndroidPath();
					
					RectF clippingRect = clippingPath.getBoundsF ();
					
					// Draw the slot shape into a mask bitmap, then keep only the masked part of the background
					Bitmap slotMaskBG = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
					Canvas bgMaskCanvas = new Canvas(slotMaskBG);
					
					ShapeDrawable slotShapeDrawable;
					// The standard size equals the path bounds, and the drawable bounds below have
					// the same width and height, so the path is drawn at scale 1.
					PathShape slotPathShape = new PathShape(clippingAndroidPath, clippingRect.width(), clippingRect.height());
					
					slotShapeDrawable = new ShapeDrawable(slotPathShape);
					
					// The mask uses the same shifted coordinates as the background. Position (120,
					// 80) with offset 10 gives slotX -110 and slotY -70.
					int slotX = (int) (-bgPosition.x + clippingPathOffset);
					int slotY = (int) (-bgPosition.y + clippingPathOffset);
					
					slotShapeDrawable.setBounds(slotX, slotY, (int)(slotX +  clippingRect.width()), (int)(slotY + clippingRect.height()));
					// Copies the opaque black fill, so the shape's interior becomes the mask's
					// opaque area.
					slotShapeDrawable.getPaint().set(normal_paint);
					slotShapeDrawable.draw(bgMaskCanvas);

					BitmapDrawable maskBGDrawable = new BitmapDrawable(getResources(), slotMaskBG);
					maskBGDrawable.setBounds(0, 0, canvasWidth, canvasHeight);
					maskBGDrawable.getPaint().set(xfer_paint);
					// The DST_IN composite runs on bgCanvas, so canvasBG now holds only the
					// background inside the slot.
					maskBGDrawable.draw(bgCanvas);
					
					BitmapDrawable resultBG = new BitmapDrawable(getResources(), canvasBG);
					resultBG.setBounds(0, 0, canvasWidth, canvasHeight);
					resultBG.draw(canvas);
					
					// Frees the composited bitmap after it has been drawn onto the screen canvas.
					canvasBG.recycle();
					
    			}
    			else
    			{
    				// Without a slot shape, the shifted background is drawn straight onto the
    				// screen canvas, unclipped.
    				canvas.save();						
    				canvas.translate(-bgPosition.x, -bgPosition.y);			
    				bgView.drawBackgroundForKitkat(canvas);
    				canvas.restore();
    			}	
    		}
    		else
    		{
    			// With no background view, fills the view bounds with fully transparent black
    			// using the paint's default mode.
    			Paint paint = new Paint();
    			paint.setColor(Color.TRANSPARENT);
    			paint.setStyle(Paint.Style.FILL);
    			paint.setAntiAlias(true);
    			
    			Rect rect = new Rect(0, 0, getWidth(), getHeight());
    			canvas.drawRect(rect, paint);
    		}
    	}
		super.dispatchDraw(canvas);
	}
	
	public Point getBGPosition()
	{
		return bgPosition;
	}
	
	public BaseView getBGView()
	{
		return bgView;
	}
	
	public float getCollageZoomInPrevDegree() {		
		return collageZoomInPrevDegree;
	}

	public float getCollageZoomInPrevScale() {	
		return collageZoomInPrevScale;
	}

	public int getCollageZoomInPrevX() {	
		return collageZoomInPrevX;
	}

	public int getCollageZoomInPrevY() {	
		return collageZoomInPrevY;
	}	
	
	public PointF getOriginalPosition()
	{
		return this.originalPosition;
	}
	
	public void makeBGTransparent()
	{
		// Stops every background branch in dispatchDraw. Children are still drawn.
		shouldDrawBG = false;
		
		this.setBackgroundColor(Color.TRANSPARENT);
	}
	
	public void setBGPosition(Point p)
	{
		bgPosition = p;
	}
	
	public void setBGView(BaseView baseView)
	{
		bgView = baseView;
	}
	

	public void setClippingPath(SVGSmartPath path) {
		clippingPath = path;
	}

	public void setClippingPathOffset(float offset)
	{
		clippingPathOffset = offset;
	}
	
	/**
	 * Overwrites all four previous-status values at once. The getters return them unchanged.
	 */
	public void setCollageZoomInPrevStatus(int x, int y, float scale, float degree) {
		collageZoomInPrevX = x;
		collageZoomInPrevY = y;
		collageZoomInPrevScale = scale;
		collageZoomInPrevDegree = degree;
	}

	public void setOriginalPosition (PointF pointF)
	{
		originalPosition = pointF;
	}
	
}
