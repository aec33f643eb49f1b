/*
 * Draws one decoration, a sticker or text image with an optional blurred shadow, over a picture
 * and lets the user drag it with one finger or scale and rotate it with two. Geometry lives in
 * itemRect and lineRect, which are kept unrotated, while drawing applies transX/transY, itemScale
 * and itemRotation to defaultItemRect on the canvas. onTouchAction hit-tests with checkTouchObject
 * on ACTION_DOWN, then moves the item through translate and dragRectTo, or through
 * setScaleWithRotate and scaleRect when a second pointer is down. Custom mode and long press
 * bypass that path, and GestureListener reports taps and long press to the DecoItemListener.
 * setDefaultValues must run before touch or layout updates, and the drawables must exist before
 * the alpha, color and shadow setters are called.
 */
package com.privodex.function.deco;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.function.text.TextCursorInfo;
import com.privodex.util.SVGUtil;
import com.larvalabs.svgandroid.SVGSmartPath;

import java.util.ArrayList;

public class DecoItem extends View {
	private static final String TAG = DecoItem.class.getSimpleName();

    protected RectF viewRect;
    protected RectF pictureRect;

    public enum DECO_TYPE {
        TEXT, STICKER;
    }

    protected DECO_TYPE decoType;

	/**
	 * Half-size in pixels of the square around the item's centre at touch-down. A long press
	 * counts only while the current centre stays inside this square.
	 */
	protected final int 
					LONG_TOUCH_BOUND = 10;
	
	protected Paint viewPaint;		
	protected Paint itemPaint;
	
	protected boolean isViewSet = false;
	
	/**
	 * Assigned once in the constructor as half of GlobalResource.getPxInt(26.0f).
	 */
	protected final int EDGE_TOUCH_BOUND;
    /**
     * Pixel caps that scaleRect uses to refuse further enlargement of stickers (2000) and text
     * (3000).
     */
    protected final int MAX_STAMP_SIZE = 2000;	
    protected final int MAX_TEXT_SIZE = 3000;
	
	protected Drawable resDrawable;			// 스티커 혹은 텍스트 이미지 
	protected Drawable resBlurDrawable;		// 그림자 이미지
	protected Bitmap bitmap;				// 비트맵
	protected Bitmap blurBitmap;			// 블러 비트맵
	protected String source;				// 텍스트 경로
	protected SVGUtil.DecoItemType type;			// 텍스트 정보

    /**
     * Offset added to defaultItemRect's centre to get the canvas pivot and translation in onDraw.
     * dragRectTo rewrites it and updateDefaultValues shifts it.
     */
    protected float transX = 0;					// 좌 X축 변위
    protected float transY = 0;					// 좌 Y축 변위
	
	protected RectF itemRect;				// item의 사각영역 (translate, rotate 미포함)
	protected RectF defaultItemRect;		// item의 최초 사각영역 (translate, rotate 미포함)
	protected RectF lineRect;				// item 테두리 사각영역 (translate, rotate 미포함)
    
    public float itemScale = 1;
	public float itemRotation = 0;
    
	protected ArrayList<SVGSmartPath> smartPathList;
	
	protected GestureDetector mGestureDetector;
	protected GestureListener mGestureListener;
	
	protected DecoItemListener decoItemListener;
	
	
	/* Variables for touchEvent */
	public static enum TouchState {
		DOWN, MOVE, UP;
	}
	
	/**
	 * Offset from the touch point to transX/transY at drag start, so that transX = touch + offset
	 * keeps the item under the finger.
	 */
	protected float transDistanceX;
	protected float transDistanceY;
	
	/**
	 * Centre of itemRect at ACTION_DOWN. onLongPress compares the current centre against it.
	 */
	protected float dragStartCenterX;
	protected float dragStartCenterY;				
    
	/**
	 * Offset from the touch point, or from the two-finger midpoint, to itemRect's centre.
	 * dragRectTo re-centres the rects at touch + offset.
	 */
	protected float dragStartDistanceX;				
	protected float dragStartDistanceY;
	
	protected boolean isTouchedRect = false;
	protected boolean isTouchDown = false;
	protected boolean isMultiTouch = false;
	protected boolean isCustomMode = true;
	protected boolean isLongPress = false;
	/**
	 * Set on ACTION_POINTER_UP so the next single-finger move re-anchors the drag offsets to the
	 * remaining finger. Without it the item would jump by the distance between that finger and the
	 * old midpoint.
	 */
	private boolean resetDragStartPosition;
	
	protected TouchState touchState = TouchState.UP;
	
    /**
     * Sizes captured at the start of a two-finger gesture and floored to 1. scaleRect only reads
     * the line sizes.
     */
    private int scaleStartWidth;
    private int scaleStartHeight;
    private int scaleStartLineWidth;
    private int scaleStartLineHeight;
    
    /**
     * Cumulative scale ratio since the second pointer went down. scaleRect multiplies it by each
     * incremental delta and checks the size caps against it.
     */
    protected float scaleRatio_inTouch = 1.0f;
	
    /**
     * Distance from the first pointer to the two-finger midpoint, which is half the pointer
     * spacing. setScaleWithRotate divides the new distance by this one and then replaces it.
     */
    protected float multiPointDistance = 0;
    /**
     * Item rotation plus the pointer angle at second-pointer-down. Subtracting the current pointer
     * angle later yields a rotation that follows the fingers.
     */
    protected float multiPointRotate = 0;
    
	
	/* Variables for custom mode */
	public boolean isClippingOn = false;
    private final int ALPHA_MAX = 255;
    private final int SHADOW_PNG_MAX = 255;
    /**
     * alpha and shadow are stored as percentages (0–100). alphaValue, shadowValue and
     * shadowWithAlphaValue are the matching 0–255 drawable alphas, and shadowWithAlphaValue is the
     * smaller of the two.
     */
    private int alpha = 100;
    private int color = Color.WHITE;
    private int shadow = 0;
    private int alphaValue = 255;
    private int shadowValue = 0;
    private int shadowWithAlphaValue = 0;
    private boolean isShadowOn = false;


	/**
	 * Converts a percentage to a fraction of max; for example max 255 and percent 40 give 102.0.
	 */
	private float changePercentToValue(float max, float percent) {
		return (percent / 100.0f) * max;
	}

    /**
     * Returns the midpoint of the two points. Ordering by min/max does not change the result, so
     * (10,20) and (30,60) give (20,40).
     */
    private PointF getFocusPoint(float startX, float startY, float endX, float endY)
    {
        float x1 = Math.min(startX, endX);
        float y1 = Math.min(startY, endY);
        float x2 = Math.max(startX, endX);
        float y2 = Math.max(startY, endY);
        return new PointF(x1 + (x2 - x1) * 0.5f, y1 + (y2 - y1) * 0.5f);
    }

    /**
     * Keeps the rect's size but moves its centre into pictureRect-relative coordinates. For
     * example, a 100x50 rect centred at (300,400) with pictureRect left 50 and top 100 becomes
     * (200,275,300,325).
     */
    private RectF scaleRectPictureWithPreviewSize(RectF itemRect)
    {
        float width = (itemRect.width() * 0.5f);
        float height = (itemRect.height() * 0.5f);

        float pictureLeft = pictureRect.left;
        float pictureTop = pictureRect.top;

        float left = itemRect.centerX()-pictureLeft;
        float top = itemRect.centerY()-pictureTop;

        return new RectF(left-width, top-height, left+width, top+height);
    }
	
	/**
	 * EDGE_TOUCH_BOUND is final and must be assigned here before init. viewRect, pictureRect and
	 * the item rects stay null until setDefaultValues and the item loading code set them.
	 */
	public DecoItem(Context context, DECO_TYPE decoType) {
        super(context);
        this.decoType = decoType;
        this.EDGE_TOUCH_BOUND = GlobalResource.getPxInt(26.0f) / 2;
		this.init(context);
	}
	
	/**
	 * Maps the touch back into the item's unrotated frame by scaling by 1/itemScale and rotating
	 * by +itemRotation about itemRect's centre. This undoes onDraw's scale and -itemRotation, so
	 * the point can be tested against itemRect truncated to whole pixels. isTouchedRect stays true
	 * until resetTouchValues, so once it is set this returns true even for a later miss.
	 */
	public boolean checkTouchObject(float x, float y) {
		PointF rotateItemXY;
		rotateItemXY = this.mappingPoint(x, y,	this.itemRect.centerX(), this.itemRect.centerY(), 
									  1 / this.itemScale, this.itemRotation, 0, 0);			
		
        float[] point = {
			this.itemRect.left, this.itemRect.top, 
			this.itemRect.right, this.itemRect.bottom,
		    this.itemRect.centerX(), this.itemRect.centerY()
		};
        
        RectF imageLayerRect = new RectF((int) point[0], (int) point[1], (int) point[2], (int) point[3]);		
		if (imageLayerRect.contains(rotateItemXY.x, rotateItemXY.y)) {
			isTouchedRect = true;
		}
		
		if (isTouchedRect) {
			return true;
		}
		return false;
	}
	
	// item 객체 clone하기
	@Override
	public DecoItem clone() {
		// clone객체 생성
		Context context = this.getContext().getApplicationContext();
		// The copy is built on the application context. It references the same Bitmap objects as
		// this item, so removeBitmap on either one recycles the bitmaps the other draws.
		DecoItem newDecoItem = new DecoItem(context, this.decoType);
		
		// 뷰 기본정보 세팅
		newDecoItem.setDefaultValues(this.viewRect, this.pictureRect);
		
		// item 기본정보 set
		newDecoItem.source = this.source;
		newDecoItem.type = this.type;
		
		// item 이미지 정보 set
		Resources res = context.getResources();
		newDecoItem.bitmap 		= this.bitmap;
		newDecoItem.blurBitmap 	= this.blurBitmap;
		newDecoItem.resDrawable = new BitmapDrawable(res, this.bitmap);
		newDecoItem.resBlurDrawable = new BitmapDrawable(res, this.blurBitmap);
		newDecoItem.transX 		= this.transX;
		newDecoItem.transY 		= this.transY;
		newDecoItem.itemRect 	= new RectF(this.itemRect);	
		newDecoItem.itemScale = this.itemScale;
		// setRotate is used so that a negative angle is stored as its positive equivalent.
		newDecoItem.setRotate(this.itemRotation);
		newDecoItem.defaultItemRect = new RectF(this.defaultItemRect);
		newDecoItem.lineRect = new RectF(this.lineRect);
		
		// Alpha is applied before shadow because setCustomShadowValue recomputes the shadow alpha
		// capped by alphaValue. These setters need the drawables created above.
		newDecoItem.setCustomAlphaValue(this.alpha);
		newDecoItem.setCustomColorValue(this.color);
		newDecoItem.setCustomShadowValue(this.shadow);

		// item resDrawable set bounds 해주기
		DecoResourceLoadManager.loadDecoResourceSetBounds(newDecoItem.resDrawable, 
											newDecoItem.resBlurDrawable, 
											newDecoItem.defaultItemRect, 
											null,
											null
											);
		// item view set 활성화 시켜주기
		newDecoItem.isViewSet = true;
		
		return newDecoItem;
	}
	
	
	// reset decoItem Values and bitmap
	public void dismiss(boolean removeBitmap) {
		// Clearing the flag makes onDraw skip the item. The bitmaps are kept unless removeBitmap
		// is requested.
		this.isViewSet = false;

		/* smartpath init */
		if (smartPathList != null && !smartPathList.isEmpty()) {
			smartPathList.clear();
		}

		if (removeBitmap) {
			this.removeBitmap();
		}
		
		invalidate();
	}
	
	/**
	 * Re-centres both rects at the touch point plus dragStartDistance, keeping their sizes, and
	 * moves transX/transY with the finger. For example, with a down at (100,100) and centre
	 * (150,120), the offset is (50,20), so a move to (130,90) centres the rects at (180,110).
	 */
	protected void dragRectTo(float x, float y) {
		// x, y := rotate vector point
		
		// rect drag
		float w = (itemRect.width() * 0.5f);
		float h = (itemRect.height() * 0.5f);		
        itemRect.set(x+dragStartDistanceX-w, y+dragStartDistanceY-h, x+dragStartDistanceX+w, y+dragStartDistanceY+h);
		
		// line rect drag
		float rw = (lineRect.width() * 0.5f);
		float rh = (lineRect.height() * 0.5f);	
        lineRect.set(x+dragStartDistanceX-rw, y+dragStartDistanceY-rh, x+dragStartDistanceX+rw, y+dragStartDistanceY+rh);
        
        transX = x + transDistanceX;
        transY = y + transDistanceY;
	}
	
	
	public Bitmap getBitmap() {
		return this.bitmap;
	}
	
	public Bitmap getBlurBitmap() {
		return this.blurBitmap;
	}
	
	public PointF getCenter() {	
		// Mapping a point about itself leaves it fixed under scale and rotation, so this returns
		// itemRect's centre.
		PointF p = this.mappingPoint(itemRect.centerX(), itemRect.centerY(), this.itemRect.centerX(), this.itemRect.centerY(), this.itemScale, this.itemRotation, 0, 0);
		
		return p;
	}
	
	public int getCustomAlpha() {
		return alpha;
	}
	
	public int getCustomShadow() {
		return shadow;
	}
	
	public DECO_TYPE getDecoItemType() {
		return this.decoType;
	}

    public RectF getDefaultRect() {
        return this.defaultItemRect;
    }
	
	public int getItemAlphaValue() {
		return alphaValue;
	}
	
	public int getItemColor() {
		return this.color;
	}
	
	public Drawable getItemDrawable() {
		return resDrawable;
	}
	
	public RectF getItemRect() {
		// Returns a new rect in picture-relative coordinates rather than the stored itemRect.
		return this.scaleRectPictureWithPreviewSize(itemRect);
	}
	
	public float getItemRotation() {
		return this.itemRotation;
	}
	
	public float getItemScale() {
		return itemScale;
	}
	
	public Drawable getItemShadowDrawable() {
		return resBlurDrawable;
	}
	
	public int getItemShadowValue() {
		return shadowValue;
	}
	
	public SVGUtil.DecoItemType getItemType() {
		return type;
	}
	
	public RectF getLineRect() {
		return lineRect;
	}
	
	public RectF getPictureRect() {
		return pictureRect;
	}
	
	public Rect getResDrawableBounds() {
		return resDrawable.getBounds();
	}
	
	// view 객체의 normalize rect를 scale하여 해당 크기의 drawable의 크기를 리턴
	protected RectF getScaledResourceSize(float drawableScale, RectF viewNormalizedRect) {
		int normalizedWidth = (int) viewNormalizedRect.width();
		int normalizedHeight = (int) viewNormalizedRect.height();

		int scaledWidth  = (int) (Math.min(viewRect.width(), viewRect.height()) * drawableScale); 
		
		int w = (int) pictureRect.centerX();
		int h = (int) pictureRect.centerY();
		int dx = scaledWidth / 2;
		int dy = (int) (normalizedHeight * ((float) scaledWidth / normalizedWidth)) / 2;
		
		RectF imageRect = new RectF((w-dx), (h-dy), (w+dx), (h+dy));
		
		return imageRect;
	}
	
	
	public String getSource() {
		return this.source;
	}
	
	public TouchState getTouchState() {
		return this.touchState;
	}
	
	public float getTransX() {
		return transX;
	}
	
	public float getTransY() {
		return transY;
	}
	
	/**
	 * Runs once from the constructor and creates the paints and the gesture detector that
	 * onTouchAction feeds.
	 */
	protected void init(Context context) {
		viewPaint = new Paint();
		viewPaint.setColor(Color.BLACK);
		viewPaint.setStyle(Style.FILL);
		
		itemPaint = new Paint();
		itemPaint.setAntiAlias(true);
		itemPaint.setFilterBitmap(true);
		itemPaint.setColor(Color.WHITE);
		itemPaint.setStyle(Style.FILL);

		mGestureListener = new GestureListener();	
		mGestureDetector = new GestureDetector(context, mGestureListener, null, true);
	}
	
	
	public boolean isShadowOn() {
		return isShadowOn;
	}
	
	public boolean isViewSet() {
		return this.isViewSet;
	}
	
	/**
	 * Scales about the pivot, then rotates by `rotate` degrees about the same pivot, then
	 * translates by (dx,dy), and returns the mapped point.
	 */
	protected PointF mappingPoint(float x, float y, float pivotX, float pivotY, float scale, float rotate, float dx, float dy) {
		Matrix m = new Matrix();
		m.setScale(scale, scale, pivotX, pivotY);
		m.postRotate(rotate, pivotX, pivotY);
		m.postTranslate(dx, dy);
		
		float[] src = { x, y };
    	float[] dst = new float[2];    	
        m.mapPoints(dst, src);
		
		return new PointF(dst[0], dst[1]);
	}
	
	/**
	 * Same transform as mappingPoint, but mapRect returns the axis-aligned bounds of the
	 * transformed rect, so a rotated rect comes back enlarged.
	 */
	protected RectF mappingRect(RectF rectF, float pivotX, float pivotY, float scale, float rotate, float dx, float dy) {
		Matrix m = new Matrix();
		m.setScale(scale, scale, pivotX, pivotY);
		m.postRotate(rotate, pivotX, pivotY);
		m.postTranslate(dx, dy);

		RectF mapped = new RectF();
    	m.mapRect(mapped, rectF);

		return mapped;
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
    	// The two saves match the two restores below. The clip sits outside the inner save so it
    	// covers both drawables.
    	if (this.isViewSet) {
	    	canvas.save();

            // clipping option add
			if (isClippingOn) {
				canvas.clipRect(pictureRect, Region.Op.INTERSECT);
			}
			
			// scale 조절
			canvas.save();
			// Canvas calls compose, so drawable coordinates are translated by transX/transY first,
			// then rotated by -itemRotation and scaled about the moved centre of defaultItemRect.
			canvas.scale(itemScale, itemScale, defaultItemRect.centerX()+transX, defaultItemRect.centerY()+transY);		
			
			// rotate 조절
			canvas.rotate(-itemRotation, defaultItemRect.centerX()+transX, defaultItemRect.centerY()+transY);
			
			// translate 조절
			canvas.translate(transX, transY);
			
			// 그림자 draw
			if (isShadowOn && !isTouchDown) {
                if(resBlurDrawable != null)
				    resBlurDrawable.draw(canvas);
			}
			
			// text,sticker draw
            if(resDrawable != null)
			    resDrawable.draw(canvas);
			
			canvas.restore();
			canvas.restore();
    	}
    }
	
	/*
	 *	Deco Item Touch Action
	 */
	public boolean onTouchAction(MotionEvent event) {
		// In custom mode every event is consumed, and the next ACTION_UP leaves custom mode. When
		// isLongPress is set, events go only to the gesture detector.
		if (this.isCustomMode || this.isLongPress) {
			if (isLongPress) {
				mGestureDetector.onTouchEvent(event);
			}
			else {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (isCustomMode) {
						setCustomMode(false);
					}
				}
			}
			return true;
		}
		
		// Uses raw screen coordinates with the top cutout inset removed before comparing them with
		// itemRect.
		float _x = event.getRawX();
		float _y = event.getRawY();

        int cutoutInsetTop = GlobalFeature.getCutoutInsetTop();
        _y -= cutoutInsetTop;
		
		// Masking the action lets ACTION_POINTER_DOWN/UP for any pointer index match below.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		
			case MotionEvent.ACTION_DOWN:
			{
				touchState = TouchState.DOWN;
				
				// A miss returns false and leaves isTouchDown false, so the following MOVE and UP
				// events return early.
				if (!checkTouchObject(_x, _y)) {
					return false;
				}

				isTouchDown = true;
				
				dragStartDistanceX = itemRect.centerX() - _x;
				dragStartDistanceY = itemRect.centerY() - _y;
				dragStartCenterX = itemRect.centerX();
				dragStartCenterY = itemRect.centerY();
				
				transDistanceX = transX - _x;
                transDistanceY = transY - _y;
			}
			break;
			
			case MotionEvent.ACTION_MOVE:
			{
				touchState = TouchState.MOVE;
				if (!isTouchDown) {
					return true;
				}

				// Two fingers: the midpoint drives the drag, while the first pointer's distance
				// and angle to the midpoint drive scale and rotation.
				if (isMultiTouch) {
					PointF distance = this.getFocusPoint(_x, 
                                                _y,
                                                event.getX(1), 
                                                event.getY(1));

					translate(distance.x, distance.y);
					setScaleWithRotate(_x, _y, distance.x, distance.y);
				}
				else {
					// 멀티터치 해제 후 첫 이동 시점에 드래그 시작 위치를 다시 설정
                    if (resetDragStartPosition) {
                        dragStartDistanceX = itemRect.centerX() - _x;
                        dragStartDistanceY = itemRect.centerY() - _y;
                        transDistanceX = transX - _x;
                        transDistanceY = transY - _y;
                        resetDragStartPosition = false;
                    }
                    
                    this.translate(_x, _y);
				}
				
				invalidate();
			}
			break;
			
			case MotionEvent.ACTION_UP:
			{
				touchState = TouchState.UP;
				if (!isTouchDown) {
					return true;
				}
				// Clears the hit and touch flags. The drag offsets are cleared only when not in
				// custom mode.
				resetTouchValues();
				invalidate();
			}
			break;
		
			case MotionEvent.ACTION_POINTER_DOWN:
			{
				// Re-anchors the drag offsets to the two-finger midpoint and resets the scale
				// baseline. It then records the distance and angle that setScaleWithRotate
				// compares against.
				isMultiTouch = true;
				
				PointF distance = getFocusPoint(_x, 
                                                _y,
                                                event.getX(1), 
                                                event.getY(1));
                
                dragStartDistanceX = itemRect.centerX() - distance.x;
                dragStartDistanceY = itemRect.centerY() - distance.y;
                
                transDistanceX = transX - distance.x;
                transDistanceY = transY - distance.y;
				
				resetScaleStartValues();
				
                float dx = _x - distance.x;
                float dy = _y - distance.y;
                multiPointDistance = (float) Math.sqrt(dx*dx + dy*dy);
               
                multiPointRotate = itemRotation + (float)Math.toDegrees((float)Math.atan2(distance.y - _y, distance.x-_x));
			}
	        break;
	        
			case MotionEvent.ACTION_POINTER_UP:
			{
				isMultiTouch = false;
                
				// 다음 이동 시점에 드래그 시작 위치를 다시 설정
				resetDragStartPosition = true;
			}
	        break;	        

	        default:
	            break;
		}
		
		// 제스처 감지기에 터치 이벤트 전달
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * Recycles each bitmap and, only when that bitmap field was non-null, also recycles and drops
	 * its BitmapDrawable's bitmap.
	 */
	public void removeBitmap() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
			
			if ((resDrawable != null) && (resDrawable instanceof BitmapDrawable)){
				((BitmapDrawable) resDrawable).getBitmap().recycle();
				resDrawable.setCallback(null);
				resDrawable = null;
			}
		}
		
		if (blurBitmap != null) {
			blurBitmap.recycle();
			blurBitmap = null;
			
			if ((resBlurDrawable != null) && (resBlurDrawable instanceof BitmapDrawable)){
				((BitmapDrawable) resBlurDrawable).getBitmap().recycle();
				resBlurDrawable.setCallback(null);
				resBlurDrawable = null;
			}
		}
	}
	
	
	/*
	 * 	알파, 색상, 그림자 값 초기화
	 */
	public void resetCustomValues() {
		// Restores the default percentages. White multiply leaves the item's colours unchanged and
		// black multiply darkens the shadow. Both drawables must be non-null.
		alpha = 100;
		color = Color.WHITE;
		shadow = 0;
		
		alphaValue = 255;
		shadowValue = 0;
		isShadowOn = false;
		
		resDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);			
		resBlurDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
	}

	/**
	 * Starts a new two-finger scale from ratio 1 at the current sizes. Flooring the sizes at 1
	 * keeps the scaled size from collapsing to zero.
	 */
	protected void resetScaleStartValues() {		
		scaleRatio_inTouch = 1;
	
		scaleStartWidth = (int) itemRect.width();
		scaleStartHeight = (int) itemRect.height();
		if (scaleStartWidth==0) scaleStartWidth=1;
		if (scaleStartHeight==0) scaleStartHeight=1;
		
		scaleStartLineWidth = (int) lineRect.width();
		scaleStartLineHeight = (int) lineRect.height();
		if (scaleStartLineWidth==0) scaleStartLineWidth=1;
		if (scaleStartLineHeight==0) scaleStartLineHeight=1;
	}
	
	protected void resetTouchValues() {
		isTouchedRect = false;
		isTouchDown = false;
		isLongPress = false;
		if (!isCustomMode) {
			dragStartDistanceY = 0;
			dragStartDistanceX = 0;
			transDistanceY = 0;
			transDistanceX = 0;
		}
	}
	
	/**
	 * Enlarging is refused once the cumulative ratio exceeds 1 and either the new line size or the
	 * current itemRect reaches the cap; shrinking is always applied. For a sticker with a
	 * 1500-pixel line width, ratio 1.2 gives 1800 and is accepted, while 1.4 gives 2100 and is
	 * rejected, leaving scaleRatio_inTouch unchanged.
	 */
	protected void scaleRect(float delta, boolean onlyScaleInTouch) {
		// onlyScaleInTouch -> 터치 중 scale 비율만 갱신
		
		float newScaleRatio = scaleRatio_inTouch * delta;
		
		float w = scaleStartLineWidth * newScaleRatio;
		float h = scaleStartLineHeight * newScaleRatio;

		if (this.decoType == DECO_TYPE.STICKER) {
			if (newScaleRatio > 1
					&& ((w > MAX_STAMP_SIZE)
							|| (h > MAX_STAMP_SIZE)
							|| itemRect.width() >= MAX_STAMP_SIZE
							|| itemRect.height() >= MAX_STAMP_SIZE)
			) {
				return;
			}
		}
		else if (this.decoType == DECO_TYPE.TEXT) {
            if (newScaleRatio > 1
                    && ((w > MAX_TEXT_SIZE)
                    || (h > MAX_TEXT_SIZE)
                    || itemRect.width() >= MAX_TEXT_SIZE
                    || itemRect.height() >= MAX_TEXT_SIZE)
                    ) {
                return;
            }
        }
		this.scaleRatio_inTouch = newScaleRatio;
		
		if (onlyScaleInTouch) {
			return;
		}
		
        // itemScale takes the incremental delta, while lineRect is resized about its own centre
        // from the start size times the cumulative ratio. itemRect is not resized here.
        this.itemScale *= delta;
         
        float centerX = lineRect.centerX();
        float centerY = lineRect.centerY();
        w = w * 0.5f;
        h = h * 0.5f;
        
        this.lineRect.set(centerX - w, centerY - h, centerX + w, centerY + h);
	}
	
	public void setCustomAlphaValue(int alphaRatio) {
		// Stores the percentage and converts it to 0–255; for example 40 gives 102. The shadow
		// alpha is capped at the item alpha so the shadow is never more opaque than the item.
		alpha = alphaRatio;
		alphaValue = (int) this.changePercentToValue(ALPHA_MAX, alphaRatio);
		
		// 알파투명도 값이 쉐이도 값보다 작을 경우
		shadowWithAlphaValue = shadowValue;
		if (alphaValue < shadowValue) {
			shadowWithAlphaValue = alphaValue;
		}
		
		resDrawable.setAlpha(alphaValue);
		resBlurDrawable.setAlpha(shadowWithAlphaValue);
		
        invalidate();
	}
	
	public void setCustomColorValue(int newColor) {
		color = newColor;		
        // Multiply tints the item by the colour, so white keeps the original look.
        resDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        
        invalidate();
	}

	public void setCustomMode(boolean custom) {
		this.isCustomMode = custom;
	}
	
	/**
	 * Any positive percentage turns the shadow on. For example, shadow 60 gives 153, and with
	 * alpha at 40% (102) the blur drawable gets alpha 102.
	 */
	public void setCustomShadowValue(int shadowRatio) {		
		shadow = shadowRatio;
		
		if (shadow > 0) {
			isShadowOn = true;
		}
		else {
			isShadowOn = false;
		}
		
		resBlurDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);		

		// 쉐이도 투명도 값
		shadowValue = (int) this.changePercentToValue(SHADOW_PNG_MAX, shadowRatio); 
		shadowWithAlphaValue = shadowValue;				

		// 알파투명도 값이 쉐이도 값보다 작을 경우
		if (alphaValue < shadowValue) {
			shadowWithAlphaValue = alphaValue;
		}
		resBlurDrawable.setAlpha(shadowWithAlphaValue);

		invalidate();
	}
	
	
	public void setDecoItemListener(DecoItemListener decoItemListener) {
		this.decoItemListener = decoItemListener;
	}
	
	// item 기본 설정값 set
	public void setDefaultValues(RectF viewRect, RectF pictureRect) {
		this.viewRect = new RectF(viewRect);
		this.pictureRect = new RectF(pictureRect);
		
		// item 기본 위치 변경
		RelativeLayout.LayoutParams params =
				new RelativeLayout.LayoutParams((int) viewRect.width(), (int) viewRect.height());
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);		
		this.setLayoutParams(params);
	}

	protected void setRotate(float deg) {
		// Adds 360 once, so -30 becomes 330. setScaleWithRotate passes values in (-360,360), which
		// therefore land in [0,360).
		this.itemRotation = deg < 0 ? deg + 360 : deg;
	}
	
	public void setScaleWithRotate(float x1, float y1, float x2, float y2) {
        // The new rotation is the start angle minus the current pointer angle. Scale is applied
        // incrementally as current distance over previous distance, so a change from 100 to 120
        // applies a delta of 1.2.
        float rotateNew = (float)Math.toDegrees((float)Math.atan2(y2-y1, x2-x1));		
        rotateNew = this.multiPointRotate - rotateNew;        
        rotateNew %= 360;
        setRotate(rotateNew);
		
        // scale 변환
        float distance = (float)Math.sqrt(Math.abs(x2-x1)*Math.abs(x2-x1) + Math.abs(y2-y1)*Math.abs(y2-y1));
        float scaleMetrix = distance / multiPointDistance;		
        scaleRect(scaleMetrix, false);
        multiPointDistance = distance;			
		
        invalidate();
	}
	
	public void setViewSetFlag(boolean flag) {
		this.isViewSet = flag;
        invalidate();
	}
	
	/**
	 * Sets rather than flips the flag. onDraw clips to pictureRect while it is on.
	 */
	public void toggleClippingFlag(boolean defaultClipping) {
		this.isClippingOn = defaultClipping;
        invalidate();
	}
	
	protected void translate(float x, float y) {
		// Drags only after checkTouchObject has hit the item.
		if (isTouchedRect) {
			dragRectTo(x, y);
		}
	}

    public void updateDefaultValues(RectF viewRect, RectF pictureRect) {
        // Rescales by the smaller width or height ratio and shifts by the change in picture
        // centre. For example, going from 1000x800 to 500x600 gives min(0.5,0.75)=0.5. itemRect
        // and lineRect are offset but keep their size, and setDefaultValues must have run first.
        float s1 = Math.min((pictureRect.width() / this.pictureRect.width()), (pictureRect.height() / this.pictureRect.height())); // 축소 변화값
        float w = pictureRect.centerX() - this.pictureRect.centerX();
        float h = pictureRect.centerY() - this.pictureRect.centerY() ;

        this.itemScale = this.itemScale * s1;
        this.transX = this.transX + w;
        this.transY = this.transY + h;

        this.itemRect.offset(w, h);
        this.lineRect.offset(w, h);

        this.viewRect = new RectF(viewRect);
        this.pictureRect = new RectF(pictureRect);

        // item 기본 위치 변경
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams((int) viewRect.width(), (int) viewRect.height());
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.setLayoutParams(params);

    }

    
    /*
	 * DecoItem Listener
	 */
	public static enum ScrollState {
		/**
		 * Passed to onTouchScrollEvent to mark the phase of a scroll.
		 */
		START, SCROLL, END;
	}
	
	
	public static interface DecoInfo {
		public void addStickerItem(int resId, int zorder);
		
		public void addTextItem(String str);
	}
	
	/**
	 * Of these callbacks, this class itself invokes only onSingleTapListener and
	 * onLongPressListener, from GestureListener.
	 */
	public static interface DecoItemListener {
        /*
            텍스트 Touch Event
         */
        public void onSingleTapListener();

        public void onDoubleTapListener();

        public void onLongPressListener();

        // EditText와 CursorTouchEvent 연동 시키기위한 조절
        public void onChangeCursorPositionToEditText(int newStartCursor, int newEndCursor,
                                                     boolean isMultiLine);

        // CursorManager와 EditText TouchEvent 연동 위한 조절
        public void onChangeCursorPositionToCursorManager(TextCursorInfo newStartCursorData,
                                                          TextCursorInfo newEndCursorData,
                                                          boolean isMultiLine,
                                                          boolean isOneLine,
                                                          TouchState touchstate);

        // HandleButton Show/hide 하기 위한
        public void showHideCursor(boolean startCursor, boolean endCursor, boolean startHandle,
                                   boolean endHandle);


        // 키보드 보이기/ 숨기기 Toggle
        public void onToggleKeyboardListener(boolean isToggle);

        // 텍스트 적용 버튼
        public void onTextApplyClickListener();


        // 텍스트 취소 버튼
        public void onTextCancelClickListener();

        /*
            Final Touch EventListener
         */
        public void onTouchScrollEvent(DecoItem item, ScrollState scrollState);
    }
	
	/*
	 *	Gesture Listener
	 */
	protected class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Ignored in custom mode or with two fingers. It fires only if the item's centre is still
         * within LONG_TOUCH_BOUND of its position at touch-down, meaning the item was not dragged.
         * decoItemListener must be set, because it is called without a null check.
         */
        @Override
        public void onLongPress(MotionEvent e) {
			if (isCustomMode || isMultiTouch) {
				return;
			}

			float itemX = itemRect.centerX();
			float itemY = itemRect.centerY();
			RectF grapRect = 
					new RectF(dragStartCenterX - LONG_TOUCH_BOUND, dragStartCenterY - LONG_TOUCH_BOUND, 
							 dragStartCenterX + LONG_TOUCH_BOUND, dragStartCenterY + LONG_TOUCH_BOUND);
			
			if (grapRect.contains(itemX, itemY)) {
				isLongPress = true;
				decoItemListener.onLongPressListener();
				resetTouchValues();
				super.onLongPress(e);
			}
		}
        
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
        	// Taps during a multi-touch gesture are swallowed. Otherwise the listener is notified,
        	// so it must be set.
        	if (isMultiTouch) {
        		return true;
        	}
        	else {
        		decoItemListener.onSingleTapListener();
	        	return super.onSingleTapConfirmed(e);
        	}
        }
        
        @Override
        public boolean onDoubleTap(MotionEvent e) {
			// A double tap enters custom mode only when it hit the item, outside long press and
			// multi-touch. onTouchAction then consumes events until the next ACTION_UP.
			if (!isTouchedRect) {
				return true;
			}

			if (isLongPress) {
				return true;
			}

			if (isMultiTouch) {
				return true;
			}

			setCustomMode(true);
			resetTouchValues();

			return super.onDoubleTap(e);
	    }
	}

}
