/*
 * Lays a dark translucent mask over an image so the user can mark a region to clip. The region is
 * either a freehand outline or an SVG figure that can be dragged, rotated and stretched. onTouch
 * maps each event through the inverse image matrix into bitmap coordinates, then touchDown,
 * touchMove and touchUp update shared path, point-list and figure-transform state.
 * selectedTypeIndex 0 selects freehand mode, and any other value selects figure entry
 * selectedTypeIndex − 1. Each change queues drawRunnable, which redraws the mask into firstBitmap,
 * while onDraw adds the pin and scissors markers on top; setClippingViewBitmap must run before any
 * drawing, and scaleUserDrawStamp later cuts the marked region out of a supplied bitmap as a
 * sticker.
 */
package com.privodex.function.clipping.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppThread;
import com.privodex.function.clipping.ClippingActivity;
import com.privodex.function.clipping.ClippingFigureSVGList;
import com.privodex.function.clipping.ClippingManager;
import com.privodex.ui.zoom.ImageZoomView;
import com.privodex.util.DrawUtil;
import com.larvalabs.svgandroid.SVGSmartParser;
import com.larvalabs.svgandroid.SVGSmartPath;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * onTouch consumes every event it receives, since it returns true in all cases; getImageMatrix,
 * inherited from the base, gives the zoom used to map touches and to size the markers.
 */
public class ClippingCropView extends ImageZoomView implements View.OnTouchListener {
	
	private static final String TAG = "JBClippingCropView";
	
	// Feature Flow
	public boolean isLowQualityProcess;
	/**
	 * Read and cleared by drawPinAndScissor, which then rebuilds the tinted pin bitmap once;
	 * setLineColor does not set it, so the pin keeps its old tint until it is set.
	 */
	public boolean isPaintColorChange;
	/**
	 * Consumed by checkOrientation: when true there, saved freehand points and the figure are
	 * remapped from the other orientation's image origin and size, then the flag is cleared.
	 */
	public boolean isOrientationChange;
	/**
	 * drawRunnable does nothing while this is false; removeBitmap clears it before recycling, so
	 * draws still waiting in the queue skip the freed overlay.
	 */
	public boolean isViewSet = false;
	
	// Others
	private int selectedTypeIndex;

	// Pin & Scissors
	private Canvas canvasPinArea,canvasPinColorArea,canvasScissorsArea,canvasScissorsColorArea;
	/**
	 * pinArea holds the pin drawable's shape; pinColorArea is a solid fill of the current color
	 * kept only where pinArea is opaque (DST_IN), giving a pin tinted to the line color. The
	 * scissors pair works the same way, but its tinted bitmap is rebuilt on every frame.
	 */
	private Bitmap pinArea,pinColorArea,scissorsArea,scissorsColorArea;
	private int scissorsWidth,scissorsHeight,pinWidth,pinHeight, pinLineWidth, pinLineHeight, scissorsLineWidth, scissorsLineHeight;
	private boolean isPinVisible, isScissorsVisible;
	/**
	 * Set on each freehand touch up that leaves the path open, so the next onDraw renders the
	 * scissors again at the new scissorsDegree.
	 */
	private boolean isCreateScissorsBitmap;
	/**
	 * Degrees derived in touchUp from the last segment of an open path; the scissors bitmap and
	 * the scissors line are rotated by its negative.
	 */
	private float scissorsDegree;
	private Paint bitmapDrawPaint,xfermodeDSTINPaint,xfermodeDSTOUTPaint,curColorIndicatePaint;
	private Drawable pin,pinLine,scissors,scissorsLine;
	
	// Line Mode Path
	private final int TOUCH_TOLERANCE = 20;
	private Path linePath = new Path();
	/**
	 * figurePath stays near viewCenterX/viewCenterY and unrotated, with the drag and rotation
	 * applied only at draw time. linePathSub is the freehand path plus a closing segment back to
	 * its start, used as the mask shape.
	 */
	private Path figurePath = new Path(), linePathSub = new Path();
	/**
	 * Anchor of the pin; pathLastPoint anchors the scissors.
	 */
	private PointF pathStartPoint;
	private PointF pathLastPoint;
	/**
	 * Freehand polyline in bitmap coordinates; element 0 is the start. linePath is rebuilt from it
	 * in several places through elements 0 to size−2, and the final lineTo takes a separate point
	 * rather than the last element.
	 */
	private ArrayList<PointF> allLineModePathPathPoint = new ArrayList<PointF>();
	/**
	 * Set by setPathProperties when the thickness is nonzero; it lets drawRunnable keep stroking a
	 * closed freehand path, which it otherwise stops stroking once the path is closed.
	 */
	private boolean isSetPathProperties;
	
	// Screen
	private Rect viewRect = new Rect();
	/**
	 * Regions at the top corners, sized like the magnify view and offset by this view's global
	 * top. They are rebuilt in touchDown; entering one calls setViewPosition with the corner that
	 * was entered.
	 */
	private RectF leftTopTouchAreaRect = new RectF(), rightTopTouchAreaRect = new RectF();
	
	// Image
	private Bitmap firstBitmap;
	/**
	 * Image origin in bitmap coordinates. checkOrientation saves a copy per orientation so points
	 * can be remapped when the orientation flips.
	 */
	private PointF imageLeftTopPoint, portraitImageLeftTopPoint, landscapeImageLeftTopPoint;
	private int imageWidth,imageHeight;
	private int portraitThumbnailWidth,portraitThumbnailHeight;
	private int landscapeThumbnailWidth,landscapeThumbnailHeight;
	private int viewWidth,viewHeight;
	private int viewAbsoluteCoorinateTop,viewAbsoluteCoorinateRight;
	private int viewCenterX,viewCenterY;
	/**
	 * Divides the control button sizes and the initial figure size.
	 */
	private float displayBitmapScale;
	private boolean isPortrait;
	
	// Etc
	private float beforeX, beforeY;

	// Control Figure
	private RectF sizeControlButtonAreaRect = new RectF(),horizontalScaleControlButtonAreaRect = new RectF(),verticalScaleControlButtonAreaRect = new RectF();
	private Drawable sizeControlButton, horizontalScaleControlButton, verticalScaleControlButton;
	private PointF mappingAfterCoordinatePoint = new PointF();
	private float sizeControlButtonWidth,sizeControlButtonHeight;
	private float horizontalScaleButtonWidth,horizontalScaleButtonHeight;
	private float verticalScaleButtonWidth,verticalScaleButtonHeight;
	private boolean isSizeControlButtonTouch,isSingleTouch;
	private boolean isHorizontalScaleButtonTouch,isVerticalScaleButtonTouch;
	/**
	 * Axis-aligned border of the figure in its own frame, before the drag offset and rotation are
	 * applied at draw time; the three button hit rects sit on its edges in the same frame.
	 */
	private RectF figureBorderRect;
	/**
	 * figureControlMatrix, horizontalScaleMatrix and verticalScaleMatrix each hold only the latest
	 * step. A move first posts the inverse of the previous step's scale, which returns the matrix
	 * to identity, then posts the new ratio, so transforming the path by the matrix applies just
	 * that step. Example: steps of 1.2 then 1.1 leave the path scaled by 1.32 in total.
	 */
	private Matrix figureControlMatrix = new Matrix(), horizontalScaleMatrix = new Matrix(),verticalScaleMatrix = new Matrix(),figurePathMappingMatrix = new Matrix();
	/**
	 * Drag offset of the figure, added as a canvas translation when drawing and subtracted from
	 * touches before hit tests.
	 */
	private float figureCoordinateVariationX,figureCoordinateVariationY;
	private float beforeHorizontalDegree, beforeVerticalDegree;
	/**
	 * Baselines recomputed by updateInitialValue after each step; the next step's ratio is the new
	 * distance divided by one of these.
	 */
	private float figureCenterToSizeControlButtonCenterDistance,horizontalDistance,verticalDistance;
	private float curHorizontalDegree, curVerticalDegree;
	private float movedHorizontalDistance,movedVerticalDistance;
	private float figureBeforeCoordinateX, figureBeforeCoordinateY;
	/**
	 * Set when a stretch button is touched, so the first move takes the finger's own distance as
	 * its baseline and that move's ratio is exactly 1.
	 */
	private boolean isFirstScaleButton;
	private float pathLength;
	private float pathStartToEndPointDistance;
	/**
	 * New orientation's image size over the old one, for example 600/800 = 0.75; remapping
	 * multiplies offsets from the image origin by these.
	 */
	private float widthScaleRatio, heightScaleRatio;
	
	// Multi touch
	private float startDegree,startAngle,multiDegree,basicDegree; // all degree is same
	private float beforeDistance;
	/**
	 * isFirstMultiTouch marks beforeDistance as seeded; isRightFirst swaps the pointer indices so
	 * the angle is measured in the same finger order as at pointer down.
	 */
	private boolean isFirstMultiTouch, isRightFirst;
	
	// Line Mode
	public int pathPaintColor = Color.parseColor("#ff9000");
	/**
	 * Zero means no border is drawn on the figure or on the output, and the freehand preview falls
	 * back to basicLineThickness.
	 */
	public float lineThickness = 0.f;
	private float basicLineThickness = GlobalResource.getPx(4);
	private float borderThickness = GlobalResource.getPx(1);
	/**
	 * Radius within which a new touch resumes the existing freehand path at its nearest point
	 * instead of starting over.
	 */
	private float touchArea = GlobalResource.getPx(30);
	private float touch_tolerance = TOUCH_TOLERANCE;
	/**
	 * Closing radius for paths longer than standardDistance; shorter paths use a fraction of their
	 * own length instead (see pathLengthFinishRatio).
	 */
	private float finishStandardDistance = GlobalResource.getPx(40);
	private float standardDistance = GlobalResource.getPx(200);
	private boolean isFinishLinePath;
	private boolean isFirstDrawAfterFinishPath;
	/**
	 * The mask alpha peaks at 0.7 × 255 = 178.5, which the int cast makes 178.
	 */
	private final int alpha_max = 255;
	private Paint pathPaint, backgroundPaint, pathInsideFillPaint, figureModeBorderPaint;
	
	// Zoom
	private float curScale=1.f;
	/**
	 * Ratios of the latest stretch step; a negative value mirrors the figure.
	 */
	private float horizontalScaleRatio=1.f,verticalScaleRatio=1.f;
	/**
	 * Flipped between 1 and −1 each time a stretch mirrors the figure.
	 */
	private float isVerticalPlusMinusSign=1.f,isHorizontalPlusMinusSign=1.f;
	
	// Static Value
	private final float pathLengthFinishRatio = 0.3f;
	private final float maximumAlphaRatio = 0.7f;
	/**
	 * The pin image is placed with 90% of its height above the start point and 10% below it.
	 */
	private final float pinResourceTranslateRatio = 0.9f;
	
	// Etc
	public static enum VISIBILITY{VISIBLE,INVISIBLE,GONE};
	public static enum LINETYPE{LINE,DOT};
	/**
	 * Kept in step with the magnify view's visibility by setMagnifyViewVisible and
	 * changeCurrentStamp.
	 */
	public VISIBILITY magnifyViewVisibility = VISIBILITY.INVISIBLE;
	public LINETYPE lineType = LINETYPE.LINE;
	/**
	 * Bitmap-coordinate position of ACTION_DOWN; a drag starts only once a move leaves it by more
	 * than TOUCH_TOLERANCE on either axis.
	 */
	private PointF touchDownPoint = new PointF();
	/**
	 * Position where a second finger landed in freehand mode; in that mode ACTION_POINTER_UP and
	 * ACTION_UP pass this point instead of the current position.
	 */
	private PointF touchPointDownMappedPoint = new PointF();
	private boolean isMagnifyViewAreaLeftTop;
	private float curDegree=0.f;
	/**
	 * True while no border stroke is drawn; setCurrentLineThickness and setPathProperties set it
	 * from the thickness.
	 */
	private boolean isZeroFigurePathLineThickness=true;
	/**
	 * isTouchUp is false from the start of a drag, or of a two-finger figure gesture, until a
	 * finger lifts. isPathMultiTouchUp goes false when a second finger lands in freehand mode,
	 * after which moves only redraw until ACTION_UP.
	 */
	private boolean isMultiTouch=false,isTouchUp=true,isOnceVisibleMagnifyView, isPathMultiTouchUp = true;
	/**
	 * True while the finger is close enough to the start that lifting it would close the freehand
	 * path.
	 */
	private boolean isPossibleFinishLinePath;
	/**
	 * viewCenterPoint follows the figure's reference center through orientation changes; the
	 * before and after copies give the shift applied to figurePath.
	 */
	private PointF viewCenterPoint,viewCenterBeforePoint,viewCenterAfterPoint;
	private ThreadPoolExecutor drawQueue;
	/**
	 * Latest sticker from scaleUserDrawStamp, recycled by removeBitmap.
	 */
	private Bitmap result;
    
	/**
	 * Stores minScale in the field inherited from ImageZoomView and sets up the draw executor.
	 * Nothing is drawn until setClippingViewBitmap runs, because drawRunnable returns while
	 * firstBitmap is null.
	 */
	public ClippingCropView(Context context, float minScale) {
		super(context);
		
		this.minScale = minScale;
		
		/** Start - For receiving touch events **/
		// Make the drawing surface our keypress listener
        setFocusable( true );
        setFocusableInTouchMode( true );
		/** End - For receiving touch events **/
        
        setDrawQueue();
        
        isViewSet = true;
        
	}

	/**
	 * Fades the mask in as the finger nears the start. For paths longer than standardDistance the
	 * alpha is 178.5 × (1 − d/finishStandardDistance): at d = 20 with a threshold of 40 that is
	 * 89.25, cast to 89. Shorter paths use 30% of their length as the threshold. Outside the
	 * threshold the alpha keeps its previous value.
	 */
	private void adjustBackgroundAlpha() {
		if (pathLength > standardDistance) {
			if (pathStartToEndPointDistance < finishStandardDistance) {
				backgroundPaint.setAlpha((int)(maximumAlphaRatio*alpha_max * (1.f - pathStartToEndPointDistance/finishStandardDistance)));
			}
		}
		else {
			if (pathStartToEndPointDistance < pathLength*pathLengthFinishRatio) {
				backgroundPaint.setAlpha((int)(maximumAlphaRatio*alpha_max * (1.f - pathStartToEndPointDistance/(pathLength*pathLengthFinishRatio))));
			}
		}		
		// Once the finger is up, the mask is forced to full strength whatever the distance.
		if (isTouchUp) {
			backgroundPaint.setAlpha((int)(maximumAlphaRatio*alpha_max));
		}
	}

	/**
	 * Maps the touch into the figure's unmoved, unrotated frame so it can be tested against the
	 * axis-aligned button rects, which already hold the scale.
	 */
	private void checkControlButtonTouch(float touchDownX, float touchDownY) {
		Matrix figureCoordinateMatrix = new Matrix();
		figureCoordinateMatrix.postTranslate(-figureCoordinateVariationX, -figureCoordinateVariationY);
		figureCoordinateMatrix.postRotate(-curDegree, viewCenterX,viewCenterY);
		float mappingAfterCoordinate[] = new float[] { touchDownX, touchDownY };
		figureCoordinateMatrix.mapPoints(mappingAfterCoordinate);
		mappingAfterCoordinatePoint = new PointF(mappingAfterCoordinate[0], mappingAfterCoordinate[1]);
		
		// The margin is half the size button's width, and each rect is inset by minus half of
		// that. A 26-unit button therefore grows by 6.5 on every side, to 39.
		float controlCheckCorrectionValue = sizeControlButtonAreaRect.width()*1/2.f;
		RectF changedSizeControlButtonRect = new RectF(sizeControlButtonAreaRect);
		changedSizeControlButtonRect.inset(-controlCheckCorrectionValue/2.f,-controlCheckCorrectionValue/2.f);
		RectF changedHorizontalScaleRect = new RectF(horizontalScaleControlButtonAreaRect);
		changedHorizontalScaleRect.inset(-controlCheckCorrectionValue/2.f,-controlCheckCorrectionValue/2.f);
		RectF changedVerticalScaleRect = new RectF(verticalScaleControlButtonAreaRect);
		changedVerticalScaleRect.inset(-controlCheckCorrectionValue/2.f,-controlCheckCorrectionValue/2.f);
		
		// The size button is tested first, so it wins where rects overlap; a touch outside all
		// three drags the whole figure.
		if (changedSizeControlButtonRect.contains(mappingAfterCoordinatePoint.x,mappingAfterCoordinatePoint.y)) {
			isSizeControlButtonTouch=true;
			return;
		}
		else if (changedHorizontalScaleRect.contains(mappingAfterCoordinatePoint.x,mappingAfterCoordinatePoint.y)){
			isHorizontalScaleButtonTouch=true;
			isFirstScaleButton = true;
			return;
		}
		else if (changedVerticalScaleRect.contains(mappingAfterCoordinatePoint.x,mappingAfterCoordinatePoint.y)) {
			isVerticalScaleButtonTouch=true;
			isFirstScaleButton = true;
			return;
		}
		else {
			isSingleTouch=true;
			return;
		}
	}
	
	/**
	 * Records the image origin and size under the current orientation and sets the size ratios
	 * against the other orientation's stored size. The remapping divides by that stored size, so
	 * it relies on the other orientation having been recorded earlier.
	 */
	private void checkOrientation(Boolean isPortrait) {
		if (isPortrait) {
			portraitImageLeftTopPoint = new PointF(imageLeftTopPoint.x,imageLeftTopPoint.y);
			portraitThumbnailWidth = imageWidth;
			portraitThumbnailHeight = imageHeight;
			widthScaleRatio = portraitThumbnailWidth / (float)landscapeThumbnailWidth;
			heightScaleRatio = portraitThumbnailHeight / (float)landscapeThumbnailHeight;
			if (isOrientationChange) {
				isOrientationChange = false;
				// The freehand remap reads element 0 and both marker anchors, so it is skipped for
				// an empty list.
				if (!allLineModePathPathPoint.isEmpty()) {
					linePathCoordinateMapping(landscapeImageLeftTopPoint,portraitImageLeftTopPoint);
				}
				if (selectedTypeIndex != 0) {
					figurePathCoordinateMapping(landscapeImageLeftTopPoint,portraitImageLeftTopPoint);
				}
			}
		}
		else {
			landscapeImageLeftTopPoint = new PointF(imageLeftTopPoint.x,imageLeftTopPoint.y);
			landscapeThumbnailWidth = imageWidth;
			landscapeThumbnailHeight = imageHeight;
			widthScaleRatio = landscapeThumbnailWidth / (float)portraitThumbnailWidth;
			heightScaleRatio = landscapeThumbnailHeight / (float)portraitThumbnailHeight;
			if (isOrientationChange) {
				isOrientationChange = false;
				if (!allLineModePathPathPoint.isEmpty()) {
					linePathCoordinateMapping(portraitImageLeftTopPoint,landscapeImageLeftTopPoint);
				}
				if (selectedTypeIndex != 0) {
					figurePathCoordinateMapping(portraitImageLeftTopPoint,landscapeImageLeftTopPoint);
				}
			}
		}		
	}

	/**
	 * Called from touchDown before the new point is appended. With no path, both markers start at
	 * the touch. Otherwise the nearest stored point is found: within touchArea, the path is cut
	 * back to that point and drawing resumes from there; farther away, the old path is discarded
	 * and a new one starts at the touch.
	 */
	private void continueDraw(float x, float y) {
		if (allLineModePathPathPoint.isEmpty() && linePath.isEmpty()) {
			pathStartPoint = new PointF(x,y);
			pathLastPoint = new PointF(x,y);
		}
		else {
			Point pathExportPointToRemove = new Point();
			
			float distance,distanceTemp=Float.MAX_VALUE;
			float matchingPoint = 0.f;
			
			for (int j=0; j<allLineModePathPathPoint.size(); j++) {				
				distance = (float) Math.sqrt(Math.pow((double) x - allLineModePathPathPoint.get(j).x , 2) + Math.pow((double) y - allLineModePathPathPoint.get(j).y , 2));
				if (distance < distanceTemp) {
					distanceTemp =  distance;
					pathExportPointToRemove.x = (int)allLineModePathPathPoint.get(j).x;
					pathExportPointToRemove.y = (int)allLineModePathPathPoint.get(j).y;
					matchingPoint = j;
				}
			}
			if (distanceTemp < touchArea) {
				
				// Number of points after the match: with 10 points and a match at index 6, 10 − 7
				// = 3 are removed, leaving indices 0 to 6.
				float diff = allLineModePathPathPoint.size() - (matchingPoint+1);
				while(diff>0){
					allLineModePathPathPoint.remove(allLineModePathPathPoint.size()-1);
					--diff;
				}

				linePath.reset();
				linePath.moveTo(allLineModePathPathPoint.get(0).x,allLineModePathPathPoint.get(0).y);
				
				// The path is redrawn through all but the last kept point, which is then dropped
				// and replaced by a segment to the touch; the caller appends the touch itself.
				// With two or fewer points kept, the list is cleared and the touch becomes the new
				// start.
				if (allLineModePathPathPoint.size() > 2) {
					for (int i=0; i < allLineModePathPathPoint.size()-1; ++i) {
						linePath.lineTo(allLineModePathPathPoint.get(i).x,allLineModePathPathPoint.get(i).y);
					}
					allLineModePathPathPoint.remove(allLineModePathPathPoint.size()-1);
					linePath.lineTo(x,y);
				}
				else {
					allLineModePathPathPoint.clear();
					pathStartPoint = new PointF(x,y);
				}
			}
			else {
				allLineModePathPathPoint.clear();
				linePath.reset();
				pathStartPoint = new PointF(x,y);
				pathLastPoint = new PointF(x,y);
			}
		}
	}

	/**
	 * Draws only in freehand mode once points exist. Setting the image matrix lets the markers be
	 * positioned in bitmap coordinates. Scaling each marker by the reciprocal zoom about its
	 * anchor keeps it the same size on screen: at zoom 2 it is scaled by 0.5.
	 */
	private void drawPinAndScissor(Canvas canvas) {
		
		if (selectedTypeIndex == 0) {
			if (!allLineModePathPathPoint.isEmpty()) {
				canvas.setMatrix(getImageMatrix());
				float scale_reciprocal = getViewScale();
				if (pathStartPoint!=null && isPinVisible) {
					// Rebuilds the tinted pin: clear it, flood it with the current color, then
					// keep only the area where the pin shape is opaque.
					if (isPaintColorChange) {
						isPaintColorChange = false;
						canvasPinColorArea = new Canvas(pinColorArea);
						canvasPinColorArea.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						canvasPinColorArea.drawPaint(curColorIndicatePaint);
						canvasPinColorArea.drawBitmap(pinArea, 0,0,xfermodeDSTINPaint);	
					}
					canvas.save();
					canvas.scale(scale_reciprocal, scale_reciprocal,pathStartPoint.x,pathStartPoint.y);
					canvas.drawBitmap( pinColorArea, pathStartPoint.x - pinWidth/2, pathStartPoint.y - pinHeight*pinResourceTranslateRatio, bitmapDrawPaint);
					// The pin line uses the same 90/10 split around the start point as the pin
					// image.
					this.pinLine.setBounds((int)(pathStartPoint.x - pinLineWidth/2),(int)(pathStartPoint.y - pinLineHeight*pinResourceTranslateRatio),
							(int)(pathStartPoint.x+pinLineWidth/2),(int)(pathStartPoint.y + pinLineHeight*(1-pinResourceTranslateRatio)));
					this.pinLine.draw(canvas);
					canvas.restore();
				}
				if (pathLastPoint!=null && isScissorsVisible) {
					// The rotated scissors shape is rendered once per open-path touch up; only the
					// tint below is rebuilt on each frame.
					if (isCreateScissorsBitmap) {
						isCreateScissorsBitmap = false;
						scissorsArea = Bitmap.createBitmap(scissorsWidth,scissorsHeight,Bitmap.Config.ARGB_8888);
						canvasScissorsArea = new Canvas(scissorsArea);
						canvasScissorsArea.save();
						canvasScissorsArea.rotate(-scissorsDegree,scissorsWidth/2,scissorsHeight/2);
						this.scissors.setBounds(0, 0, scissorsWidth, scissorsHeight);
						this.scissors.draw(canvasScissorsArea);
						canvasScissorsArea.restore();
					}
					
					// The tinted copy is made on every frame so a color change shows at once, and
					// it is recycled after drawing.
					scissorsColorArea = Bitmap.createBitmap(scissorsWidth,scissorsHeight,Bitmap.Config.ARGB_8888);
					canvasScissorsColorArea = new Canvas(scissorsColorArea);
					canvasScissorsColorArea.save();
					canvasScissorsColorArea.drawPaint(curColorIndicatePaint);
					canvasScissorsColorArea.drawBitmap(scissorsArea, 0,0,xfermodeDSTINPaint);
					canvasScissorsColorArea.restore();
					
					canvas.save();
					canvas.scale(scale_reciprocal, scale_reciprocal,pathLastPoint.x,pathLastPoint.y);
					canvas.drawBitmap( scissorsColorArea, pathLastPoint.x - scissorsWidth/2, pathLastPoint.y - scissorsHeight/2, bitmapDrawPaint);
					canvas.restore();
					canvas.save();

					// The rotation is applied before the counter-scale, both about the scissors
					// anchor, so the line follows the path's direction at screen size.
					canvas.rotate(-scissorsDegree,pathLastPoint.x,pathLastPoint.y);
					canvas.scale(scale_reciprocal, scale_reciprocal,pathLastPoint.x,pathLastPoint.y);
					this.scissorsLine.setBounds((int)(pathLastPoint.x - scissorsLineWidth/2),(int)(pathLastPoint.y - scissorsLineHeight/2)
							,(int)(pathLastPoint.x+scissorsLineWidth/2),(int)(pathLastPoint.y + scissorsLineHeight/2));
					this.scissorsLine.draw(canvas);
					canvas.restore();
					scissorsColorArea.recycle();
					scissorsColorArea = null;
				}
			}
		}
	}
	
	/** Draw */
	private Runnable drawRunnable(final Runnable completion) {
		// The returned task redraws the whole mask into firstBitmap and then runs completion;
		// drawClippingCanvas uses completion to hand the bitmap back to the image view.
		return new Runnable() {
			@Override
			public void run() {
				if (firstBitmap == null) { 
					return;
				}
			    if (!isViewSet) { 
			    	return;
			    } 
			    Canvas canvas = new Canvas(firstBitmap);
			    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			    float[] matrixValue = new float[9];
			    getImageMatrix().getValues(matrixValue);
			    // The zoom is read as the image matrix's x scale; it sets the zoom-independent
			    // preview stroke and the point spacing.
			    float scale = matrixValue[Matrix.MSCALE_X];
			    int viewWidth = canvas.getWidth();
			    int viewHeight = canvas.getHeight();
			    setPathStrokeWidth(scale);
			    				
			    if (selectedTypeIndex == 0) {
			    	if (!allLineModePathPathPoint.isEmpty()) {
			    		// While two fingers are down, the mask alpha is left unchanged.
			    		if(!isMultiTouch) { adjustBackgroundAlpha(); }
			    		// During a drag the mask is made by clipping out the closing shape; after
			    		// the finger lifts, the bitmap composite below is used instead.
			    		if (isLowQualityProcess) {
			    			// A closed path is masked on every low-quality draw except the first
			    			// one after closing. That draw falls to the branch below, which masks
			    			// and clears the flag only if the path is still closable.
			    			if (isFinishLinePath && !isFirstDrawAfterFinishPath) {
			    				if (isFinishLinePath) {
			    					canvas.save();
			    					canvas.clipPath(linePathSub,Region.Op.DIFFERENCE);
									canvas.drawPaint(backgroundPaint);
									canvas.restore();
								}
							}
							else {
								// While the finger is close enough to close the path, the mask is
								// drawn around the preview closing shape.
								if(isPossibleFinishLinePath){
									if (isFirstDrawAfterFinishPath) {
										isFirstDrawAfterFinishPath = false;
									}
									canvas.save();
			    					canvas.clipPath(linePathSub,Region.Op.DIFFERENCE);
									canvas.drawPaint(backgroundPaint);
									canvas.restore();
								}
							}
						}
			    		else {
			    			if (isFinishLinePath) {
			    				// The path's white fill goes into one bitmap and the mask color
			    				// into a second; DST_OUT erases the mask wherever the fill is
			    				// opaque, leaving an antialiased hole, and the result is drawn
			    				// onto the overlay.
			    				Bitmap backgroundPathTemp = Bitmap.createBitmap(viewWidth,viewHeight,Bitmap.Config.ARGB_8888);
			    				Canvas backgroundPathCanvasTemp = new Canvas(backgroundPathTemp);					
			    				backgroundPathCanvasTemp.drawPath(linePathSub, pathInsideFillPaint);
			    				Bitmap bitmap = Bitmap.createBitmap(viewWidth,viewHeight,Bitmap.Config.ARGB_8888);			       
			    				Canvas tempCanvas = new Canvas(bitmap);							
			    				tempCanvas.save();
			    				tempCanvas.drawPaint(backgroundPaint);
			    				tempCanvas.drawBitmap(backgroundPathTemp, 0, 0, xfermodeDSTOUTPaint);			        
			    				tempCanvas.restore();
			    				canvas.drawBitmap(bitmap, 0, 0, null);
			    				backgroundPathTemp.recycle();
			    				bitmap.recycle();
							}
    					}
			    		// A closed path is stroked only after setPathProperties has set a style;
			    		// an open path is always stroked.
			    		if (!isFinishLinePath || isSetPathProperties) {
			    			canvas.drawPath(linePath, pathPaint);
			    		}
		    		}
		    	}
			    else {
			    	// Figure mode always shows the mask at full strength.
			    	backgroundPaint.setAlpha((int)(maximumAlphaRatio*alpha_max));
					if (isLowQualityProcess) {
		    			
		    			canvas.save();
		    			// Both branches draw in the figure's frame (drag offset, then rotation
		    			// about the border rect's center), so the border and the buttons turn with
		    			// the figure.
		    			canvas.translate(figureCoordinateVariationX, figureCoordinateVariationY);
		    			canvas.rotate(curDegree, figureBorderRect.centerX(),figureBorderRect.centerY());
		    			canvas.clipPath(figurePath,Region.Op.DIFFERENCE);
		    			canvas.drawPaint(backgroundPaint);
		    			canvas.restore();
		    			canvas.save();
		    			canvas.translate(figureCoordinateVariationX, figureCoordinateVariationY);
		    			canvas.rotate(curDegree, figureBorderRect.centerX(),figureBorderRect.centerY());
		    			if (!isZeroFigurePathLineThickness) {
		    				canvas.drawPath(figurePath, pathPaint);
						}
		    			canvas.drawRect(figureBorderRect, figureModeBorderPaint);
		    			// The buttons are drawn at a fixed size, centered on their hit rects,
		    			// which may be stretched in the middle of a drag.
		    			setButtonDrawableArea();
		    			horizontalScaleControlButton.draw(canvas);
						verticalScaleControlButton.draw(canvas);
						sizeControlButton.draw(canvas);
		    			canvas.restore();		    	
		    		}
		    		else {
		    			// Same DST_OUT composite as the closed freehand case, with the fill drawn
		    			// in the figure's frame.
		    			Bitmap backgroundPathTemp = Bitmap.createBitmap(viewWidth,viewHeight,Bitmap.Config.ARGB_8888);
			    		Canvas backgroundPathCanvasTemp = new Canvas(backgroundPathTemp);
			    		backgroundPathCanvasTemp.translate(figureCoordinateVariationX, figureCoordinateVariationY);
			    		backgroundPathCanvasTemp.rotate(curDegree, figureBorderRect.centerX(),figureBorderRect.centerY());
			    		backgroundPathCanvasTemp.drawPath(figurePath, pathInsideFillPaint);
			    		Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
				        Canvas tempCanvas = new Canvas(bitmap);						
				        tempCanvas.save();
				        tempCanvas.drawPaint(backgroundPaint);       	
				        tempCanvas.drawBitmap(backgroundPathTemp, 0, 0, xfermodeDSTOUTPaint);			        
				        tempCanvas.restore();				        
				        tempCanvas.save();
				        tempCanvas.translate(figureCoordinateVariationX, figureCoordinateVariationY);
			    		tempCanvas.rotate(curDegree, figureBorderRect.centerX(),figureBorderRect.centerY());
			    		if (!isZeroFigurePathLineThickness) {
				        	tempCanvas.drawPath(figurePath, pathPaint);
						}
			    		tempCanvas.drawRect(figureBorderRect, figureModeBorderPaint);
			    		setButtonDrawableArea();
			    		horizontalScaleControlButton.draw(tempCanvas);
						verticalScaleControlButton.draw(tempCanvas);
						sizeControlButton.draw(tempCanvas);
			    		tempCanvas.restore();
						canvas.drawBitmap(bitmap, 0, 0, null);				    		
			    		backgroundPathTemp.recycle();
				        bitmap.recycle();
		    		}
			    }
			    if (completion != null) {
			    	completion.run();
				}			    
			}  
		};
	}
	
	/**
	 * Moves the figure into the new orientation's image. Each offset from the previous image
	 * origin is scaled by the size ratios and added to the new origin: with ratio 0.5, a center at
	 * x = 200 from origin 0 and a new origin at 10 lands at 10 + 200 × 0.5 = 110. The scale state
	 * and the step matrices are reset so later steps start from identity.
	 */
	private void figurePathCoordinateMapping(PointF imageLTPrevious, PointF imageLTCurrent) {
		horizontalScaleRatio = 1.f;
		verticalScaleRatio = 1.f;
		curScale = 1.f;
		figureControlMatrix.reset();
		horizontalScaleMatrix.reset();
		verticalScaleMatrix.reset();
		// The drag offset and the last drag position scale with the image.
		figureCoordinateVariationX = figureCoordinateVariationX * widthScaleRatio;
		figureCoordinateVariationY = figureCoordinateVariationY * heightScaleRatio;
		figureBeforeCoordinateX = figureBeforeCoordinateX * widthScaleRatio;
		figureBeforeCoordinateY = figureBeforeCoordinateY * heightScaleRatio;
		viewCenterBeforePoint = new PointF(viewCenterPoint.x, viewCenterPoint.y);
		viewCenterPoint.x = imageLTCurrent.x + (viewCenterPoint.x - imageLTPrevious.x) * widthScaleRatio;
		viewCenterPoint.y = imageLTCurrent.y + (viewCenterPoint.y - imageLTPrevious.y) * heightScaleRatio;
		viewCenterAfterPoint = new PointF(viewCenterPoint.x, viewCenterPoint.y);
		
		// figurePath is shifted by the reference center's move, then scaled by the orientation
		// ratios about viewCenterX/viewCenterY.
		figurePathMappingMatrix = new Matrix();
		/** 화면 회전시 변화된 viewCenterX, viewCenterY 에서 이전 위치로 이동됨 */
		figurePathMappingMatrix.postTranslate(viewCenterAfterPoint.x - viewCenterBeforePoint.x, viewCenterAfterPoint.y - viewCenterBeforePoint.y);
		figurePathMappingMatrix.postScale(widthScaleRatio,heightScaleRatio, viewCenterX, viewCenterY);
		figurePath.transform(figurePathMappingMatrix);
		
		// The border rect is rebuilt from its remapped center and scaled size instead of being
		// mapped through the matrix.
		PointF currentFigureCenter = new PointF(figureBorderRect.centerX(),figureBorderRect.centerY());
		float currentFigureWidth = figureBorderRect.width();
		float currentFigureHeight = figureBorderRect.height();
		currentFigureCenter.x = imageLTCurrent.x + (currentFigureCenter.x - imageLTPrevious.x) * widthScaleRatio;
		currentFigureCenter.y = imageLTCurrent.y + (currentFigureCenter.y - imageLTPrevious.y) * heightScaleRatio;
		
		currentFigureWidth = currentFigureWidth * widthScaleRatio;
		currentFigureHeight = currentFigureHeight * heightScaleRatio;		
		figureBorderRect.set(currentFigureCenter.x - currentFigureWidth/2.f,currentFigureCenter.y - currentFigureHeight/2.f
				,currentFigureCenter.x + currentFigureWidth/2.f, currentFigureCenter.y + currentFigureHeight/2.f);		
		
		// The buttons return to their fixed sizes: the size button at the top-right corner, the
		// horizontal stretch button at the left middle and the vertical one at the bottom middle.
		sizeControlButtonAreaRect = new RectF(figureBorderRect.right - sizeControlButtonWidth / 2.f
				, figureBorderRect.top - sizeControlButtonWidth / 2.f
				, figureBorderRect.right + sizeControlButtonWidth / 2.f
				, figureBorderRect.top + sizeControlButtonWidth / 2.f);

		horizontalScaleControlButtonAreaRect = new RectF(figureBorderRect.left - horizontalScaleButtonWidth / 2.f
				, figureBorderRect.top + figureBorderRect.height() / 2.f - horizontalScaleButtonHeight / 2.f
				, figureBorderRect.left + horizontalScaleButtonWidth / 2.f
				, figureBorderRect.top + figureBorderRect.height() / 2.f + horizontalScaleButtonHeight / 2.f);

		verticalScaleControlButtonAreaRect = new RectF(figureBorderRect.left + figureBorderRect.width() / 2.f - verticalScaleButtonWidth / 2.f
				, figureBorderRect.bottom - verticalScaleButtonHeight / 2.f
				, figureBorderRect.left + figureBorderRect.width() / 2.f + verticalScaleButtonWidth / 2.f
				, figureBorderRect.bottom + verticalScaleButtonHeight / 2.f);
		// The baselines must follow the new rects before the next drag step.
		updateInitialValue();
	}
	
	/**
	 * Scans every pixel. It returns Rect(min x, first filled row, max x, last filled row); rows
	 * run top-down, so the first hit already gives the top. Right and bottom are inclusive (the
	 * last filled pixel), so the size is width() + 1 by height() + 1. A fully transparent bitmap
	 * gives an empty rect.
	 */
	private Rect getFilledBounds(final Bitmap bitmap) {
		 
        /**
         * Filled Color 영역 외곽의 가장 여백을 의미하는 0,0,0,0 (left, right, top, bottom)
         */
        int boundsPixelLocation[] = {0,0,0,0};
        // found stops the initial zeros in the array from being taken as a real hit at (0, 0).
        boolean found = false;
 
        // getPixel is called once per pixel, so the cost grows with the bitmap's area.
        for(int y=0; y<bitmap.getHeight(); y++) {
            for(int x=0; x<bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x,y) != 0) {
                    // The first hit seeds all four edges.
                    if (!found) {
                    	found = true;
                    		
                    	boundsPixelLocation[0] = x;
                    	boundsPixelLocation[1] = x;
                    	boundsPixelLocation[2] = y;
                    	boundsPixelLocation[3] = y;
                    }
                    	
                    // After seeding, min ≤ max, so one pixel can widen only one side.
                    if(boundsPixelLocation[0] > x) {
                    	boundsPixelLocation[0] = x;
                    } else if(boundsPixelLocation[1] < x) {
                    	boundsPixelLocation[1] = x;
                    }
 
                    if(boundsPixelLocation[3] < y) {
                    	boundsPixelLocation[3] = y;
                    }
                }
            }
        }
 
        Rect bound = new Rect(boundsPixelLocation[0],boundsPixelLocation[2],boundsPixelLocation[1],boundsPixelLocation[3]);
 
        return bound;
    }
	
	/**
	 * Sums the lengths of consecutive segments into pathLength; fewer than two points give 0.
	 * Example: (0,0), (30,40), (30,100) give 50 + 60 = 110.
	 */
	private void getPathLength() {
		pathLength = 0.f;
		for (int k = 0; k < allLineModePathPathPoint.size()-1; k++) {
			pathLength = pathLength
					+ (float) Math.sqrt(Math.pow(allLineModePathPathPoint.get(k+1).y - allLineModePathPathPoint.get(k).y, 2)
					+ Math.pow(allLineModePathPathPoint.get(k+1).x - allLineModePathPathPoint.get(k).x, 2));
		}
	}
	
	/**
	 * Fits the bitmap plus a shadow margin into a sticker whose longer side is
	 * getDefaultStickerSize.
	 */
	private Bitmap getStickerBitmap(final AGSize extraSizeForShadow,
			final Bitmap bitmap, boolean bRecycle) {
		int stickerSize = getDefaultStickerSize();
		AGSize sizeToBeExtra = new AGSize(bitmap.getWidth()
				+ extraSizeForShadow.width, bitmap.getHeight()
				+ extraSizeForShadow.height);

		// Resize
		int resultSize = Math.max(sizeToBeExtra.width, sizeToBeExtra.height);
		// Example: a 300×200 bitmap with a 10×10 margin is 310×210, so scale = 512/310 ≈ 1.652 and
		// the sticker is 512 by (int)(1.652 × 210) = 346. A square input takes the else branch and
		// becomes 512×512.
		float scale = (float) stickerSize / (float) resultSize;

		if (sizeToBeExtra.width > sizeToBeExtra.height) {
			sizeToBeExtra.width = stickerSize;
			sizeToBeExtra.height = (int) (scale * (float) sizeToBeExtra.height);
		} else {
			sizeToBeExtra.height = stickerSize;
			sizeToBeExtra.width = (int) (scale * (float) sizeToBeExtra.width);
		}

		Bitmap sticker = Bitmap.createBitmap(sizeToBeExtra.width,
				sizeToBeExtra.height, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(sticker);
		// The translation follows the scale, so the half-margin offset is in unscaled units and
		// centers the bitmap within its margin.
		canvas.scale(scale, scale);
		canvas.translate(extraSizeForShadow.width / 2,
				extraSizeForShadow.height / 2);

		canvas.drawBitmap(bitmap, 0, 0, DrawUtil.getBitmapPaint());

		// With bRecycle the input is recycled, so callers must not use it afterwards.
		if (bRecycle) {
			bitmap.recycle();
		}
		return sticker;
	}
	
	/**
	 * Returns 1 / zoom from the image matrix, for example 0.5 at zoom 2; the pin, the scissors and
	 * the magnify view use it to undo the zoom.
	 */
	private float getViewScale() {
		float[] matrixValue = new float[9];
	    getImageMatrix().getValues(matrixValue);
		float scale_reciprocal = 1/matrixValue[Matrix.MSCALE_X];
		return scale_reciprocal;
	}
	
	/**
	 * Stretches the figure along x, with the touch already mapped into the figure frame. The
	 * previous step is undone first so the matrix is back at identity. The ratio is the touch's
	 * horizontal distance from the figure center over the baseline: a baseline of 100 with the
	 * finger at dx 120 gives 1.2. updateInitialValue then resets the baseline to the button's new
	 * distance.
	 */
	private void horizontalScaleButtonMove(float touchDownX,float touchDownY) {
		horizontalScaleMatrix.postScale(1/horizontalScaleRatio, 1,viewCenterX,viewCenterY); // initial
		figurePath.transform(horizontalScaleMatrix);
		horizontalScaleMatrix.mapRect(figureBorderRect);
		horizontalScaleMatrix.mapRect(sizeControlButtonAreaRect);
		horizontalScaleMatrix.mapRect(horizontalScaleControlButtonAreaRect);
		movedHorizontalDistance = (float) Math.sqrt(Math.pow(figureBorderRect.centerX() - touchDownX, 2) + Math.pow(figureBorderRect.centerY() - touchDownY, 2));
		float currentHorizontalAngle = (float) Math.atan2(figureBorderRect.centerY() - touchDownY, figureBorderRect.centerX() - touchDownX);
		// |d × cos(angle)| equals the touch's x distance from the center, so vertical finger
		// movement has no effect.
		float currentHorizontalDistance = (float)Math.abs(movedHorizontalDistance * Math.cos(currentHorizontalAngle)); // positive value
		if(isFirstScaleButton){
			horizontalDistance = currentHorizontalDistance;
			isFirstScaleButton = false;
		}
		horizontalScaleRatio = (currentHorizontalDistance)/horizontalDistance;
		curHorizontalDegree = (float)Math.cos(currentHorizontalAngle);
			
		// The cosine changes sign when the finger crosses the figure's vertical center line; the
		// ratio is then negated so the figure mirrors. touchUp zeroes beforeHorizontalDegree, so
		// the first move of a new touch never flips.
		if(beforeHorizontalDegree * curHorizontalDegree < 0){
			horizontalScaleRatio = horizontalScaleRatio*-1.f;
			isHorizontalPlusMinusSign = isHorizontalPlusMinusSign * -1.f;
		}
		beforeHorizontalDegree = curHorizontalDegree;
		horizontalScaleMatrix.postScale(horizontalScaleRatio, 1,viewCenterX,viewCenterY);
		figurePath.transform(horizontalScaleMatrix);
		horizontalScaleMatrix.mapRect(figureBorderRect);
		horizontalScaleMatrix.mapRect(sizeControlButtonAreaRect);
		horizontalScaleMatrix.mapRect(horizontalScaleControlButtonAreaRect);
		updateInitialValue();		
	}

	/**
	 * Loads the marker and button drawables. Button sizes are pixel sizes divided by displayScale,
	 * for example 26 px at scale 2 become 13, with the size button rounded up. The pin is
	 * pre-rendered to a mask and a tinted copy, which needs curColorIndicatePaint and
	 * xfermodeDSTINPaint from setPaintValue first.
	 */
	private void initDrawableResource(float displayScale) {
		this.pin = GlobalResource.getDrawable(ClippingManager.getImageNameForKey("pin"));
		this.pinLine = GlobalResource.getDrawable(ClippingManager.getImageNameForKey("pin_line"));
		this.scissors = GlobalResource.getDrawable(ClippingManager.getImageNameForKey("scissor"));
		this.scissorsLine = GlobalResource.getDrawable(ClippingManager.getImageNameForKey("scissor_line"));
		
		this.pinWidth = this.pin.getIntrinsicWidth();
		this.pinHeight = this.pin.getIntrinsicHeight();
		this.scissorsWidth = this.scissors.getIntrinsicWidth();
		this.scissorsHeight = this.scissors.getIntrinsicHeight();
		this.pinLineWidth = this.pinLine.getIntrinsicWidth();
		this.pinLineHeight = this.pinLine.getIntrinsicHeight();
		this.scissorsLineWidth = this.scissorsLine.getIntrinsicWidth();
		this.scissorsLineHeight = this.scissorsLine.getIntrinsicHeight();

		this.sizeControlButton = GlobalResource.getDrawable(ClippingManager.getImageNameForKey("sub_control"));
		this.horizontalScaleControlButton = GlobalResource.getDrawable(ClippingManager.getImageNameForKey("xscale_off"));
		this.verticalScaleControlButton = GlobalResource.getDrawable(ClippingManager.getImageNameForKey("yscale_off"));
		
		sizeControlButtonWidth = (int) Math.ceil(GlobalResource.getPxInt(26) / displayScale);
		sizeControlButtonHeight = (int) Math.ceil(GlobalResource.getPxInt(26) / displayScale);
		horizontalScaleButtonWidth = GlobalResource.getPxInt(19) / displayScale;
		horizontalScaleButtonHeight = GlobalResource.getPxInt(46) / displayScale;
		verticalScaleButtonWidth = GlobalResource.getPxInt(46) / displayScale;
		verticalScaleButtonHeight = GlobalResource.getPxInt(19) / displayScale;
		
		pinArea = Bitmap.createBitmap(pinWidth, pinHeight,Bitmap.Config.ARGB_8888);
		canvasPinArea = new Canvas(pinArea);
		this.pin.setBounds(0, 0, this.pinWidth, this.pinHeight);
		this.pin.draw(canvasPinArea);
		pinColorArea = Bitmap.createBitmap(pinWidth, pinHeight,Bitmap.Config.ARGB_8888);
		canvasPinColorArea = new Canvas(pinColorArea);
		canvasPinColorArea.drawPaint(curColorIndicatePaint);
		canvasPinColorArea.drawBitmap(pinArea, 0,0,xfermodeDSTINPaint);
	}

	/**
	 * Moves every freehand point and both marker anchors from the old image origin and size to the
	 * new ones, then rebuilds linePath and linePathSub. Example: with ratios 0.8 and 1.25, point
	 * (100, 50) moving from origin (0, 20) to origin (40, 0) becomes (40 + 100 × 0.8, 0 + 30 ×
	 * 1.25) = (120, 37.5). It needs a non-empty list and non-null anchors.
	 */
	private void linePathCoordinateMapping(PointF imageLTPrevious, PointF imageLTCurrent) {
		for (int k = 0; k <= allLineModePathPathPoint.size()-1; k++) {
			allLineModePathPathPoint.get(k).x = imageLTCurrent.x + (allLineModePathPathPoint.get(k).x - imageLTPrevious.x) * widthScaleRatio; 
			allLineModePathPathPoint.get(k).y = imageLTCurrent.y + (allLineModePathPathPoint.get(k).y - imageLTPrevious.y)  * heightScaleRatio;
		}
		linePath.reset();
		linePath.moveTo(allLineModePathPathPoint.get(0).x,allLineModePathPathPoint.get(0).y);
		pathStartPoint.x = imageLTCurrent.x + (pathStartPoint.x - imageLTPrevious.x) * widthScaleRatio; 
		pathStartPoint.y = imageLTCurrent.y + (pathStartPoint.y - imageLTPrevious.y) * heightScaleRatio;
		pathLastPoint.x = imageLTCurrent.x + (pathLastPoint.x - imageLTPrevious.x) * widthScaleRatio; 
		pathLastPoint.y = imageLTCurrent.y + (pathLastPoint.y - imageLTPrevious.y) * heightScaleRatio;
		if (allLineModePathPathPoint.size() > 2) {
			for (int i=0; i < allLineModePathPathPoint.size()-1; ++i) {
				linePath.lineTo(allLineModePathPathPoint.get(i).x,allLineModePathPathPoint.get(i).y);
			}
			linePath.lineTo(pathLastPoint.x,pathLastPoint.y);
		}
		// A closed path stays closed so that linePathSub remains the mask shape.
		if (isFinishLinePath) {
			linePath.close();
		}
		
		
		linePathSub.reset();
		linePathSub.set(linePath);
	}

	/**
	 * Two-finger rotate and zoom of the figure. The rotation is startDegree plus the change in
	 * angle of the line between the fingers since the first move. The zoom is incremental: the
	 * distance from the first finger to the midpoint (half the finger spacing) over the previous
	 * event's value, so 100 then 110 give 1.1. The first event seeds that distance, so its ratio
	 * is 1.
	 */
	private void multiTouchMove(MotionEvent event) {
		float currentX_pf = event.getX(0),currentX_ps =event.getX(1);
		float currentY_pf = event.getY(0),currentY_ps =event.getY(1);
        if(isRightFirst){ 
			currentX_pf = event.getX(1);currentX_ps =event.getX(0);
			currentY_pf = event.getY(1);currentY_ps =event.getY(0);
		}
		float deltaX = currentX_pf-currentX_ps;
		float deltaY = currentY_pf - currentY_ps;
		float currentDegree = (float) Math.toDegrees((float) Math.atan2(deltaY, deltaX));
		// 0 marks multiDegree as not yet taken; multiTouchUp resets it.
		if(multiDegree==0){
			multiDegree = currentDegree;
		}
		curDegree = startDegree + (currentDegree - multiDegree);
		startAngle = curDegree;
		// Undoes the previous step, leaving figureControlMatrix at identity, before this step's
		// ratio is applied.
		this.figureControlMatrix.postScale(1/curScale, 1/curScale,viewCenterX,viewCenterY);
		figurePath.transform(figureControlMatrix);
		figureControlMatrix.mapRect(figureBorderRect);
		figureControlMatrix.mapRect(sizeControlButtonAreaRect);
		figureControlMatrix.mapRect(horizontalScaleControlButtonAreaRect);
		figureControlMatrix.mapRect(verticalScaleControlButtonAreaRect);

		float width = Math.abs(( currentX_pf) - ( currentX_pf + currentX_ps )/2.f); //포인트 사이의 거리 구하는 부분
		float height = Math.abs(( currentY_pf ) - ( currentY_pf + currentY_ps)/2.f);
		float currentDistance = (float) Math.sqrt( width * width  + height * height ); //새로운 거리
		if(!isFirstMultiTouch){
			isFirstMultiTouch = true;
			beforeDistance = currentDistance;
		}
		curScale = ((currentDistance / beforeDistance ));
		beforeDistance  = currentDistance;		
		figureControlMatrix.postScale(curScale, curScale,viewCenterX,viewCenterY);
		figurePath.transform(figureControlMatrix);
		figureControlMatrix.mapRect(figureBorderRect);
		figureControlMatrix.mapRect(sizeControlButtonAreaRect);
		figureControlMatrix.mapRect(horizontalScaleControlButtonAreaRect);
		figureControlMatrix.mapRect(verticalScaleControlButtonAreaRect);
		updateInitialValue();
	}
	
	/**
	 * In figure mode, snaps the button hit rects back to their fixed size after a two-finger
	 * gesture and clears the per-gesture seeds; in either mode it ends the multi-touch state. The
	 * coordinates are not used.
	 */
	private void multiTouchUp(float touchDownPointX, float touchDownPointY) {
		if (selectedTypeIndex != 0) {
			if (isMultiTouch) {
				if (selectedTypeIndex != 0) {
					updateControlButton();
				}
			}
			multiDegree = 0.f;
			startAngle = basicDegree;					
			isRightFirst = false;
			isFirstMultiTouch = false;
		}		
		isMultiTouch = false;
	}

	/**
	 * Clamps a point into the image rect in place: with origin 0 and width 800, x = −5 becomes 0
	 * and x = 812 becomes 800. A null point is ignored.
	 */
	private void pointMove(PointF PointF) {
		if (PointF != null) {
			if (PointF.x < imageLeftTopPoint.x)
				PointF.x = imageLeftTopPoint.x;
			if (PointF.y < imageLeftTopPoint.y)
				PointF.y = imageLeftTopPoint.y;

			if (PointF.x > (imageLeftTopPoint.x + imageWidth))
				PointF.x = imageLeftTopPoint.x + imageWidth;
			if (PointF.y > (imageLeftTopPoint.y + imageHeight))
				PointF.y = imageLeftTopPoint.y + imageHeight;
		}
	}

	/**
	 * Queues a redraw. The pool thread only hands the draw to AppThread.runAsyncOnMain; the draw
	 * itself does not run on the pool thread. With isSkip, the request is dropped when more than
	 * one task is still unfinished, such as one running and one waiting, which thins out redraws
	 * during drags. Other requests are always queued.
	 */
	private void process(boolean isSkip, final Runnable completion) {
		final Runnable drawRunnable = new Runnable() {
			public void run() {
				AppThread.runAsyncOnMain(new Runnable() {
					public void run() {
						drawRunnable(completion).run();
					}
				});
			}
		};
		if (drawQueue != null) {
			if (isSkip) {
				int tasks = (int) (drawQueue.getTaskCount() - drawQueue.getCompletedTaskCount());
				if (tasks <= 1)
					drawQueue.execute(drawRunnable);
			} else {
				drawQueue.execute(drawRunnable);
			}
		}
	}
	
	/**
	 * Recycles and forgets the overlay bitmap; does nothing when there is none.
	 */
	private void removeClippingBitmap() {
		if(firstBitmap != null) {    
			firstBitmap.recycle();	
			firstBitmap = null;
	    }
	}
	
	/**
	 * Closes the freehand outline for masking. It clamps every point into the image, builds an
	 * SVGSmartPath from a move to point 0, lines through points 0 to size−2 and a close back to
	 * point 0, then replaces linePath with the Android path produced by
	 * flatten(true).createHoleRemovedPath().
	 */
	private void removeOverlapPath() {
		if (!allLineModePathPathPoint.isEmpty()) {
			SVGSmartPath pathTemp = new SVGSmartPath();
			pathTemp.addElement(SVGSmartPath.pathElementType.MOVE_TO,allLineModePathPathPoint.get(0));
			for (int i = 0; i < allLineModePathPathPoint.size(); i++) {
				pointMove(allLineModePathPathPoint.get(i));
			}
			for (int i = 0; i < allLineModePathPathPoint.size()-1; i++) {
				pathTemp.addElement(SVGSmartPath.pathElementType.LINE_TO,allLineModePathPathPoint.get(i));
			}
			pathTemp.addElement(SVGSmartPath.pathElementType.CLOSE,allLineModePathPathPoint.get(0));
			linePath.reset();
			linePath = pathTemp.flatten(true).createHoleRemovedPath().createAndroidPath();
		}		
	}
		
	/**
	 * Sets each drawable's bounds to its fixed size centered on its hit rect, so the icons keep
	 * their size while the rects stretch during a drag. Example: a rect centered at (100, 50) with
	 * a 26-unit button gives bounds (87, 37, 113, 63).
	 */
	private void setButtonDrawableArea() {
		this.sizeControlButton.setBounds((int) (sizeControlButtonAreaRect.left + sizeControlButtonAreaRect.width() / 2.f - sizeControlButtonWidth / 2.f)
				,(int) (sizeControlButtonAreaRect.top + sizeControlButtonAreaRect.height() / 2.f - sizeControlButtonHeight / 2.f)
				,(int) (sizeControlButtonAreaRect.left + sizeControlButtonWidth + sizeControlButtonAreaRect.width() / 2.f - sizeControlButtonWidth / 2.f)
				,(int) (sizeControlButtonAreaRect.top + sizeControlButtonHeight + sizeControlButtonAreaRect.height() / 2.f - sizeControlButtonHeight / 2.f));

		this.horizontalScaleControlButton.setBounds((int) (horizontalScaleControlButtonAreaRect.left + horizontalScaleControlButtonAreaRect.width() / 2.f - horizontalScaleButtonWidth / 2.f)
				,(int) (horizontalScaleControlButtonAreaRect.top + horizontalScaleControlButtonAreaRect.height() / 2.f - horizontalScaleButtonHeight / 2.f)
				,(int) (horizontalScaleControlButtonAreaRect.left + horizontalScaleButtonWidth + horizontalScaleControlButtonAreaRect.width() / 2.f - horizontalScaleButtonWidth / 2.f)
				,(int) (horizontalScaleControlButtonAreaRect.top + horizontalScaleButtonHeight + horizontalScaleControlButtonAreaRect.height() / 2.f - horizontalScaleButtonHeight / 2.f));

		this.verticalScaleControlButton.setBounds((int) (verticalScaleControlButtonAreaRect.left + verticalScaleControlButtonAreaRect.width() / 2.f - verticalScaleButtonWidth / 2.f)
				,(int) (verticalScaleControlButtonAreaRect.top + verticalScaleControlButtonAreaRect.height() / 2.f - verticalScaleButtonHeight / 2.f)
				,(int) (verticalScaleControlButtonAreaRect.left + verticalScaleButtonWidth + verticalScaleControlButtonAreaRect.width() / 2.f - verticalScaleButtonWidth / 2.f)
				,(int) (verticalScaleControlButtonAreaRect.top + verticalScaleButtonHeight + verticalScaleControlButtonAreaRect.height() / 2.f - verticalScaleButtonHeight / 2.f));
	}
		
	/**
	 * One core thread and at most two, with up to 100 draws waiting; idle threads, the core one
	 * included, end after one minute. A second thread is started only once the queue is full.
	 */
	private void setDrawQueue() {
		int maxQueueSize = 100;
		ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(maxQueueSize);
		drawQueue = new ThreadPoolExecutor(1, 2, 1, TimeUnit.MINUTES, queue);
		drawQueue.allowCoreThreadTimeOut(true);
	}

	/**
	 * Shows the magnify view only if it is INVISIBLE, and records that it has been shown so
	 * changeCurrentStamp can restore it on returning to freehand mode.
	 */
	private void setMagnifyViewVisible() {
		if (((ClippingActivity)getContext()).magnifyView.getVisibility() == View.INVISIBLE) {
			this.magnifyViewVisibility = VISIBILITY.VISIBLE;
			((ClippingActivity)getContext()).magnifyView.setVisibility(View.VISIBLE);
			isOnceVisibleMagnifyView = true;
		}
	}
	
	/**
	 * Creates all paints; it must run before initDrawableResource and before any draw. The mask
	 * starts fully transparent, and adjustBackgroundAlpha raises it. pathInsideFillPaint's opaque
	 * white fill is the shape source for the DST_IN paint, which keeps the destination only where
	 * the source is opaque, and for the DST_OUT paint, which erases the destination there.
	 */
	private void setPaintValue() {

		pathPaint = new Paint();
		pathPaint.setAntiAlias(true);
		pathPaint.setColor(pathPaintColor);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeWidth(basicLineThickness);
        pathPaint.setAlpha(150);
		pathPaint.setStrokeJoin(Paint.Join.ROUND);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);

		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.BLACK);
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setAlpha(0);
		
		figureModeBorderPaint = new Paint();
		figureModeBorderPaint.setAntiAlias(true);
		figureModeBorderPaint.setColor(Color.parseColor("#ffffff")); //figure Border Color
		figureModeBorderPaint.setStyle(Paint.Style.STROKE);
		figureModeBorderPaint.setStrokeWidth(borderThickness);
		
		curColorIndicatePaint = new Paint();
		curColorIndicatePaint.setColor(pathPaintColor);
		
		pathInsideFillPaint = new Paint();
		pathInsideFillPaint.setAntiAlias(true);
		pathInsideFillPaint.setStyle(Paint.Style.FILL);
		pathInsideFillPaint.setColor(Color.WHITE);
        pathInsideFillPaint.setPathEffect(null);
        
		bitmapDrawPaint = new Paint();
		bitmapDrawPaint.setAntiAlias(true);
		bitmapDrawPaint.setFilterBitmap(true);

		xfermodeDSTINPaint = new Paint();
        xfermodeDSTINPaint.setFilterBitmap(true);
        xfermodeDSTINPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        
        xfermodeDSTOUTPaint = new Paint();
        xfermodeDSTOUTPaint.setFilterBitmap(true);
        xfermodeDSTOUTPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        
	}
		
	/**
	 * Both line types use lineThickness. When it is 0, the preview uses basicLineThickness divided
	 * by the zoom, so 4 px at zoom 2 becomes 2 and the stroke keeps its size on screen. The point
	 * spacing is scaled the same way.
	 */
	private void setPathStrokeWidth(float scale) {
		if(lineType == LINETYPE.LINE) {
			pathPaint.setStrokeWidth(lineThickness);
		}
		else if(lineType == LINETYPE.DOT) {
			pathPaint.setStrokeWidth(lineThickness);
		}
		if (lineThickness == 0.f) {
			pathPaint.setStrokeWidth(basicLineThickness/scale);
		}
		touch_tolerance = TOUCH_TOLERANCE/scale;
	}
	
	/**
	 * The corner rects are compared with raw view coordinates, not bitmap ones; outside both rects
	 * the magnify view stays where it is.
	 */
	private void setPositionMagnifyView(float touchCurrentX,float touchCurrentY) {
		if (leftTopTouchAreaRect.contains(touchCurrentX, touchCurrentY)) {
			isMagnifyViewAreaLeftTop = true;
			((ClippingActivity)getContext()).magnifyView.setViewPosition(isMagnifyViewAreaLeftTop);
			return;
		}
		else if (rightTopTouchAreaRect.contains(touchCurrentX, touchCurrentY)) {
			isMagnifyViewAreaLeftTop = false;
			((ClippingActivity)getContext()).magnifyView.setViewPosition(isMagnifyViewAreaLeftTop);
			return;
		}
	}

	/**
	 * Rotates and scales the figure from the size button, with the touch already shifted by the
	 * drag offset but not unrotated. The rotation is the angle from the touch to the center minus
	 * basicDegree, which uses the same center-minus-point convention, so a finger at the button's
	 * unrotated position gives 0. The scale ratio is the touch's distance from the center over the
	 * button's, for example 150/100 = 1.5, applied after the previous step is undone.
	 */
	private void sizeControlButtonMove(float touchDownX,float touchDownY) {
		float currentAngle = (float)Math.toDegrees((float) Math.atan2(figureBorderRect.centerY() - touchDownY, figureBorderRect.centerX() - touchDownX));
		curDegree = currentAngle - startAngle;		
		figureControlMatrix.postScale(1/curScale, 1/curScale,viewCenterX,viewCenterY); 
		figurePath.transform(figureControlMatrix);
		figureControlMatrix.mapRect(figureBorderRect);
		figureControlMatrix.mapRect(sizeControlButtonAreaRect);
		figureControlMatrix.mapRect(horizontalScaleControlButtonAreaRect);
		figureControlMatrix.mapRect(verticalScaleControlButtonAreaRect);

		float width= Math.abs(figureBorderRect.centerX() - touchDownX); //한점에서 인터섹션 까지의 너비구하기
		float height= Math.abs(figureBorderRect.centerY() - touchDownY);
		float currentDistance = (float) Math.sqrt( width * width + height * height); //새로운 거리
		curScale = (currentDistance)/figureCenterToSizeControlButtonCenterDistance;
		figureControlMatrix.postScale(curScale, curScale,viewCenterX,viewCenterY);
		figurePath.transform(figureControlMatrix);
		
		figureControlMatrix.mapRect(figureBorderRect);
		figureControlMatrix.mapRect(sizeControlButtonAreaRect);
		figureControlMatrix.mapRect(horizontalScaleControlButtonAreaRect);
		figureControlMatrix.mapRect(verticalScaleControlButtonAreaRect);
		updateInitialValue();
	}
	
	/**
	 * Begins a stroke or figure gesture; onTouch calls it from the first move beyond
	 * TOUCH_TOLERANCE, not from ACTION_DOWN. In freehand mode the pin is shown, the scissors are
	 * hidden, the magnify view is shown and given the touch, and the corner rects are rebuilt from
	 * the magnify view's current size.
	 */
	private void touchDown(float touchDownX, float touchDownY) {
		
		((ClippingActivity) getContext()).setSubMenuPosition(isTouchUp);
		
		if (selectedTypeIndex == 0) {
			isPinVisible = true;
			isScissorsVisible = false;
			setMagnifyViewVisible();
			((ClippingActivity) getContext()).magnifyView.touch_down(touchDownX,touchDownY,getViewScale());
			leftTopTouchAreaRect = new RectF(0, -viewAbsoluteCoorinateTop, ((ClippingActivity) getContext()).magnifyView.getWidth(),
					((ClippingActivity) getContext()).magnifyView.getHeight() - viewAbsoluteCoorinateTop);
			rightTopTouchAreaRect = new RectF(viewAbsoluteCoorinateRight - ((ClippingActivity) getContext()).magnifyView.getWidth(), -viewAbsoluteCoorinateTop,
					viewAbsoluteCoorinateRight, ((ClippingActivity) getContext()).magnifyView.getHeight()- viewAbsoluteCoorinateTop);
			
			// A closed path cannot be extended, so the next touch always starts a new one.
			if (isFinishLinePath) {
				allLineModePathPathPoint.clear();
				linePath.reset();
				isFinishLinePath = false;
				isPossibleFinishLinePath = false;
			}
			
			// continueDraw may trim or reset the path, so the new point is appended after it runs.
			continueDraw(touchDownX,touchDownY);
			
			PointF pathExport = new PointF(touchDownX,touchDownY);
			allLineModePathPathPoint.add(pathExport);
			linePath.moveTo(touchDownX,touchDownY);
			
			beforeX = touchDownX;
			beforeY = touchDownY;
		}
		else {
			// Figure mode: works out which control the touch hit and remembers the position for
			// the drag deltas.
			checkControlButtonTouch(touchDownX,touchDownY); 
			figureBeforeCoordinateX = touchDownX;
			figureBeforeCoordinateY = touchDownY;
		}
	
	}
	
	/**
	 * Extends a stroke or advances a figure gesture. In freehand mode a point is added only when
	 * the finger has moved at least touch_tolerance on either axis since the last added point, so
	 * a slow drag does not add a point for every event.
	 */
	private void touchMove(float x, float y) {
		
		if (selectedTypeIndex == 0) {
			
			((ClippingActivity) getContext()).magnifyView.touch_move(x, y);
			
			float dx = Math.abs(x - beforeX);
			float dy = Math.abs(y - beforeY);
			if (dx >= touch_tolerance || dy >= touch_tolerance) {
				PointF pathExport = new PointF(x,y);
				allLineModePathPathPoint.add(pathExport);
				linePath.lineTo(x,y);
				beforeX = x;
				beforeY = y;
			}
			getPathLength();
			// The distance is measured from the current finger position, not from the last stored
			// point.
			if (!allLineModePathPathPoint.isEmpty()) {
				pathStartToEndPointDistance = (float) Math.sqrt(Math.pow(x - allLineModePathPathPoint.get(0).x, 2)
							+ Math.pow(y - allLineModePathPathPoint.get(0).y, 2));
			}
			// Example: with a 250-unit path the finger must be within 40 of the start; with a
			// 100-unit path it must be within 30.
			if (pathLength > standardDistance) {
				if (pathStartToEndPointDistance < finishStandardDistance) {
					isPossibleFinishLinePath = true;
				}
				else {
					isPossibleFinishLinePath = false;	
				}
			}
			else {
				if (pathStartToEndPointDistance < pathLength*pathLengthFinishRatio) {
					isPossibleFinishLinePath = true;
				}
				else {
					isPossibleFinishLinePath = false;	
				}
			}
			// linePathSub becomes the path plus a segment back to the start, which is the preview
			// mask shape.
			if(isPossibleFinishLinePath){  // replace path
				linePathSub.reset();
				linePathSub.set(linePath);
				linePathSub.lineTo(allLineModePathPathPoint.get(0).x,allLineModePathPathPoint.get(0).y);
			}
			pathLastPoint = new PointF(x,y);
		}
		else {
			// A drag on the figure's body adds the finger's movement to the drag offset.
			if (isSingleTouch) {
				figureCoordinateVariationX += x - figureBeforeCoordinateX;
				figureCoordinateVariationY += y - figureBeforeCoordinateY;
				figureBeforeCoordinateX = x;
				figureBeforeCoordinateY = y;
			}
			else if (isSizeControlButtonTouch) {
				// The size button needs only the drag offset removed, since its angle is measured
				// in screen orientation.
				Matrix figureCoordinateMatrix = new Matrix();
				figureCoordinateMatrix.postTranslate(-figureCoordinateVariationX, -figureCoordinateVariationY);
				float mappingAfterCoordinate[] = new float[] { x, y };
				figureCoordinateMatrix.mapPoints(mappingAfterCoordinate);
				mappingAfterCoordinatePoint = new PointF(mappingAfterCoordinate[0], mappingAfterCoordinate[1]);
				sizeControlButtonMove(mappingAfterCoordinatePoint.x, mappingAfterCoordinatePoint.y);
			}
			else {
				// The stretch buttons need the touch in the unrotated figure frame: the offset is
				// removed, then the point is rotated back about the view center.
				Matrix figureCoordinateMatrix = new Matrix();
				figureCoordinateMatrix.postTranslate(-figureCoordinateVariationX, -figureCoordinateVariationY);
				figureCoordinateMatrix.postRotate(-curDegree, viewCenterX,viewCenterY);
				float mappingAfterCoordinate[] = new float[] { x, y };
				figureCoordinateMatrix.mapPoints(mappingAfterCoordinate);
				mappingAfterCoordinatePoint = new PointF(mappingAfterCoordinate[0], mappingAfterCoordinate[1]);
				if (isHorizontalScaleButtonTouch) {
					horizontalScaleButtonMove(mappingAfterCoordinatePoint.x, mappingAfterCoordinatePoint.y);	
				}
				else if (isVerticalScaleButtonTouch){
					verticalScaleButtonMove(mappingAfterCoordinatePoint.x, mappingAfterCoordinatePoint.y);	
				}			
			}
		}
			
	}

	/**
	 * Ends a freehand stroke or a figure gesture. If the finger was close enough to the start, the
	 * path is closed: the pin is hidden, overlaps are removed and the result is copied to
	 * linePathSub as the mask. Otherwise the path stays open, all points and both markers are
	 * clamped into the image, and the scissors are placed at the last added point.
	 */
	private void touchUp(float touchUpX,float touchUpY) {
		
		if (selectedTypeIndex == 0) {
			((ClippingActivity) getContext()).magnifyView.touch_up(touchUpX,touchUpY);

			if (isPossibleFinishLinePath) {
				isFinishLinePath = true;
				isFirstDrawAfterFinishPath = true;
				isPinVisible = false;
				removeOverlapPath();
				linePathSub.reset();
				linePathSub.set(linePath);
			}
			else {
				isScissorsVisible = true;
				isCreateScissorsBitmap = true;
				for (int i = 0; i < allLineModePathPathPoint.size(); i++) {
					pointMove(allLineModePathPathPoint.get(i));
				}
				// beforeX/beforeY hold the last point actually added in touchMove.
				pathLastPoint = new PointF(beforeX,beforeY);			
				pointMove(pathStartPoint);
				pointMove(pathLastPoint);			
				linePath.reset();
				if (!allLineModePathPathPoint.isEmpty()) {
					linePath.moveTo(allLineModePathPathPoint.get(0).x,allLineModePathPathPoint.get(0).y);
				}			
				// Paths of two or fewer points are discarded.
				if (allLineModePathPathPoint.size() > 2) {
					for (int i=0; i < allLineModePathPathPoint.size()-1; ++i) {
						linePath.lineTo(allLineModePathPathPoint.get(i).x,allLineModePathPathPoint.get(i).y);
					}
					float deltaX = (allLineModePathPathPoint.get(allLineModePathPathPoint.size()-1).x - allLineModePathPathPoint.get(allLineModePathPathPoint.size()-2).x);
					float deltaY = (allLineModePathPathPoint.get(allLineModePathPathPoint.size()-1).y - allLineModePathPathPoint.get(allLineModePathPathPoint.size()-2).y);
					// Scissors angle from the last segment: atan2(dx, dy) in degrees, minus 90. A
					// segment going right, (10, 0), gives 90 − 90 = 0; one going down, (0, 10),
					// gives −90.
					scissorsDegree = (float) (Math.atan2(deltaX, deltaY)*180/Math.PI-90);
					linePath.lineTo(pathLastPoint.x,pathLastPoint.y);
				}
				else {
					allLineModePathPathPoint.clear();
				}
			}
		}
		else {
			// Zeroing the previous signs means the first move of the next stretch cannot mirror
			// the figure.
			beforeHorizontalDegree = 0.f;
			beforeVerticalDegree = 0.f; 
			// Stretch and rotate steps scale the button rects along with the figure, so they are
			// snapped back to their fixed size.
			if (isHorizontalScaleButtonTouch || isVerticalScaleButtonTouch || isSizeControlButtonTouch){
				updateControlButton();
			}
			isSingleTouch = false;
			isSizeControlButtonTouch = false;
			isHorizontalScaleButtonTouch = false;
			isVerticalScaleButtonTouch = false;			
		}
		
		((ClippingActivity) getContext()).setSubMenuPosition(isTouchUp);
	}
	
	/**
	 * Resizes each button hit rect to its fixed size around its current center; for example, a
	 * 26-wide rect stretched by 1.5 to 39 about x = 200 becomes 187 to 213 again.
	 */
	private void updateControlButton() {
		float centerX = sizeControlButtonAreaRect.centerX();
		float centerY = sizeControlButtonAreaRect.centerY();
		float fixedWidth = sizeControlButtonWidth;
		float fixedHeight = sizeControlButtonHeight;
		sizeControlButtonAreaRect.set(centerX - fixedWidth / 2.f, centerY - fixedHeight / 2.f, centerX + fixedWidth / 2.f, centerY + fixedHeight / 2.f);

		centerX = horizontalScaleControlButtonAreaRect.centerX();
		centerY = horizontalScaleControlButtonAreaRect.centerY();
		fixedWidth = horizontalScaleButtonWidth;
		fixedHeight = horizontalScaleButtonHeight;
		horizontalScaleControlButtonAreaRect.set(centerX - fixedWidth / 2.f, centerY - fixedHeight / 2.f, centerX + fixedWidth / 2.f, centerY + fixedHeight / 2.f);

		centerX = verticalScaleControlButtonAreaRect.centerX();
		centerY = verticalScaleControlButtonAreaRect.centerY();
		fixedWidth = verticalScaleButtonWidth;
		fixedHeight = verticalScaleButtonHeight;
		verticalScaleControlButtonAreaRect.set(centerX - fixedWidth / 2.f, centerY - fixedHeight / 2.f, centerX + fixedWidth / 2.f, centerY + fixedHeight / 2.f);
	}
	
	/**
	 * Refreshes the baselines for the next step: the size button's distance and angle from the
	 * figure center, and each stretch button's distance. The angle uses center minus button, so a
	 * center at (100, 100) and a button at (150, 50) give atan2(50, −50) = 135°.
	 */
	private void updateInitialValue() {

		float width = Math.abs((figureBorderRect.centerX() - sizeControlButtonAreaRect.centerX())); 
		float height = Math.abs((figureBorderRect.centerY() - sizeControlButtonAreaRect.centerY())); 
		figureCenterToSizeControlButtonCenterDistance = (float) Math.sqrt( width * width + height * height );
		
		basicDegree = (float)Math.toDegrees((float) Math.atan2(figureBorderRect.centerY() - sizeControlButtonAreaRect.centerY(), figureBorderRect.centerX() - sizeControlButtonAreaRect.centerX()));
		startAngle = basicDegree;

		horizontalDistance = (float) Math.sqrt(Math.pow(figureBorderRect.centerX() - horizontalScaleControlButtonAreaRect.centerX(), 2) + Math.pow(figureBorderRect.centerY() - horizontalScaleControlButtonAreaRect.centerY(), 2));
		verticalDistance = (float) Math.sqrt(Math.pow(figureBorderRect.centerX() - verticalScaleControlButtonAreaRect.centerX(), 2) + Math.pow(figureBorderRect.centerY() - verticalScaleControlButtonAreaRect.centerY(), 2));
	}
	
	/**
	 * Vertical twin of horizontalScaleButtonMove. It uses |d × sin(angle)|, the touch's y distance
	 * from the center, and mirrors the figure when the finger crosses the horizontal center line.
	 */
	private void verticalScaleButtonMove(float touchDownX,float touchDownY) {
		verticalScaleMatrix.postScale(1, 1 / verticalScaleRatio,viewCenterX,viewCenterY);
		figurePath.transform(verticalScaleMatrix);
		verticalScaleMatrix.mapRect(figureBorderRect);
		verticalScaleMatrix.mapRect(sizeControlButtonAreaRect);
		verticalScaleMatrix.mapRect(verticalScaleControlButtonAreaRect);
		movedVerticalDistance = (float) Math.sqrt(Math.pow(figureBorderRect.centerX() - touchDownX, 2) + Math.pow(figureBorderRect.centerY() - touchDownY, 2));
		float currentVerticalAngle = (float) Math.atan2(figureBorderRect.centerY() - touchDownY, figureBorderRect.centerX() - touchDownX);
		float currentVerticalDistance = (float)Math.abs(movedVerticalDistance * Math.sin(currentVerticalAngle)); // positive value
		if(isFirstScaleButton){
			verticalDistance = currentVerticalDistance;
			isFirstScaleButton = false;
		}
		verticalScaleRatio = (currentVerticalDistance)/verticalDistance;
		curVerticalDegree = (float)Math.sin(currentVerticalAngle);
		if(beforeVerticalDegree * curVerticalDegree < 0){
			verticalScaleRatio = verticalScaleRatio*-1.f;
			isVerticalPlusMinusSign = isVerticalPlusMinusSign * -1.f;
		}
		beforeVerticalDegree = curVerticalDegree;
		verticalScaleMatrix.postScale(1, verticalScaleRatio,viewCenterX,viewCenterY);
		figurePath.transform(verticalScaleMatrix);
		verticalScaleMatrix.mapRect(figureBorderRect);
		verticalScaleMatrix.mapRect(sizeControlButtonAreaRect);
		verticalScaleMatrix.mapRect(verticalScaleControlButtonAreaRect);
		updateInitialValue();		
	}

	/**
	 * Content that is wider than tall, or square, counts as landscape. The image origin is reset
	 * to (0, 0) before the orientation state is saved.
	 */
	private void viewSizeChange() {
		
		if (GlobalFeature.getContentSize().width >= GlobalFeature.getContentSize().height) {
			isPortrait = false;
		}
		else {
			isPortrait = true;
		}
    	imageLeftTopPoint = new PointF (0,0);
    	checkOrientation(isPortrait);
	}

	/**
	 * Switches the figure. Value 0 returns to freehand mode, restoring the magnify view if it has
	 * ever been shown, and leaves the figure state alone. Any other value hides the magnify view,
	 * clears the drag, rotation and mirror state, and loads SVG entry currentStamp − 1 centered on
	 * viewCenterX/viewCenterY.
	 */
	public void changeCurrentStamp(int currentStamp) {
		
		if (currentStamp == 0) {
			if (isOnceVisibleMagnifyView) {
				((ClippingActivity) getContext()).magnifyView.setVisibility(View.VISIBLE);
				this.magnifyViewVisibility = VISIBILITY.VISIBLE;
			}			
			return;
		}
		else {
			if (this.magnifyViewVisibility == VISIBILITY.VISIBLE) {
				((ClippingActivity) getContext()).magnifyView.setVisibility(View.INVISIBLE);
				this.magnifyViewVisibility = VISIBILITY.INVISIBLE;
			}			
		}
		
		Matrix matrix;
		float scale;
		figurePath.reset();
		figureCoordinateVariationX = 0.f;
		figureCoordinateVariationY = 0.f;
		curDegree = 0.f;
		isVerticalPlusMinusSign = 1.f;
		isHorizontalPlusMinusSign = 1.f;
		
		figurePath = SVGSmartParser.parsePath(ClippingFigureSVGList.figure_svg_list[currentStamp-1]);
		viewCenterPoint = new PointF(viewCenterX,viewCenterY);
		figureBorderRect = new RectF();
		figurePath.computeBounds(figureBorderRect, false);
		
		matrix = new Matrix();
		matrix.postTranslate(viewCenterX - figureBorderRect.centerX(), viewCenterY - figureBorderRect.centerY());
		figurePath.transform(matrix);
		matrix.mapRect(figureBorderRect);
		
		// The border rect spans 35.5% of the content width, divided by displayBitmapScale.
		// Example: a width of 1080 gives 383.4; for a 100-wide figure at scale 1, the border scale
		// is 3.834 and the figure scale is 0.7 times that, 2.684.
		final float DEFAULT_RATIO_OF_FIGURE_MODE_RECT = 0.355f;
		float noResizingWidth = (GlobalFeature.getContentSize().width * DEFAULT_RATIO_OF_FIGURE_MODE_RECT);
		float borderScale = noResizingWidth / (figureBorderRect.width()) / displayBitmapScale;
		final float DEFAULT_RESIZING_START_POINT = 0.7f;
		// The figure starts smaller than its border rect
		scale = (DEFAULT_RESIZING_START_POINT * noResizingWidth) / (figureBorderRect.width()) / displayBitmapScale;
		matrix = new Matrix();
		matrix.postScale(scale, scale,viewCenterX,viewCenterY);
		figurePath.transform(matrix);
		RectF figureTempRect = new RectF();
		figurePath.computeBounds(figureTempRect, false);
		
		// The border rect is scaled about the view center by the full factor, which leaves a
		// margin around the smaller figure.
		matrix = new Matrix();
		matrix.postScale(borderScale, borderScale,viewCenterX,viewCenterY);
		matrix.mapRect(figureBorderRect);
		
		// Buttons: the size button at the top-right corner, the horizontal stretch button at the
		// left middle, the vertical stretch button at the bottom middle.
		sizeControlButtonAreaRect = new RectF(figureBorderRect.right - sizeControlButtonWidth / 2.f
				, figureBorderRect.top - sizeControlButtonHeight / 2.f
				, figureBorderRect.right + sizeControlButtonWidth / 2.f
				, figureBorderRect.top + sizeControlButtonHeight / 2.f);

		horizontalScaleControlButtonAreaRect = new RectF(figureBorderRect.left - horizontalScaleButtonWidth / 2.f
				, figureBorderRect.top + figureBorderRect.height() / 2.f - horizontalScaleButtonHeight / 2.f
				, figureBorderRect.left + horizontalScaleButtonWidth / 2.f
				, figureBorderRect.top + figureBorderRect.height() / 2.f + horizontalScaleButtonHeight / 2.f);

		verticalScaleControlButtonAreaRect = new RectF(figureBorderRect.left + figureBorderRect.width() / 2.f - verticalScaleButtonWidth / 2.f
				, figureBorderRect.bottom - verticalScaleButtonHeight / 2.f
				, figureBorderRect.left + figureBorderRect.width() / 2.f + verticalScaleButtonWidth / 2.f
				, figureBorderRect.bottom + verticalScaleButtonHeight / 2.f);
		updateInitialValue();
	}
	
	/**
	 * Queues a redraw; after it runs, firstBitmap is set as the image again so the view shows the
	 * new mask.
	 */
	public void drawClippingCanvas(boolean skip) {
		process(skip, new Runnable() {
			public void run() {
				setImageBitmap(firstBitmap);
			}
		});
	}
	
	public int getBorderColor() {
		return pathPaintColor;
	}
	
	/**
	 * Zero thickness reports None whatever the line type.
	 */
	public String getBorderStyle() {
		if (isZeroFigurePathLineThickness) {
			return "None";
		}
		if (lineType == LINETYPE.LINE) {
			return "SolidLine";
		}
		else if(lineType == LINETYPE.DOT) {
			return "DottedLine";
		}
		return "None";
	}
	
	/**
	 * Freehand paths have no rotation, so 0 is reported for them.
	 */
	public float getCurDegree() {
		if (selectedTypeIndex != 0) {
			return curDegree;
		}
		else {
			return 0.f;
		}
	}
	
	/**
	 * Length in pixels of the longer side of every sticker made by getStickerBitmap.
	 */
	public int getDefaultStickerSize(){
		return 512;
	}
	
	/**
	 * A margin of 10 px each way; scaleUserDrawStamp adds the border thickness to it.
	 */
	public AGSize getExtraSizeForShadow() {
		return new AGSize(GlobalResource.getPxInt(10), GlobalResource.getPxInt(10));
	}

	public PointF getImageLeftTopPoint() {
		return imageLeftTopPoint;
	}

	/**
	 * Bitmap-coordinate bounds of the outline, or null in freehand mode with no points. The
	 * figure's bounds include the drag offset but not the rotation.
	 */
	public RectF getPathBounds() {
		RectF pathRect = new RectF();
		if (selectedTypeIndex == 0) {
			if (allLineModePathPathPoint.isEmpty()) {
				return null;
			}
			else {
				linePath.computeBounds(pathRect, true);
				return pathRect;
			}
		}
		else {
			figurePath.computeBounds(pathRect, true);
			pathRect.offset(figureCoordinateVariationX,figureCoordinateVariationY);
			return pathRect;
		}
	}
	
	public int getSelectedTypeIndex() {
		return selectedTypeIndex;
	}

	public boolean isPathPointEmpty() {
        return allLineModePathPathPoint.isEmpty();
	}

	/**
	 * Compares the latest stretch step ratios with 1; figurePathCoordinateMapping resets them to
	 * 1.
	 */
	public boolean isRatioChanged() {
		if (horizontalScaleRatio != 1.0f || verticalScaleRatio != 1.0f) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isTouchUp() {
        return isTouchUp;
	}

	public boolean isZeroFigurePathLineThickness() {
		return isZeroFigurePathLineThickness;
	}
	
	/**
	 * The image and overlay are drawn first, then the markers on top.
	 */
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    	drawPinAndScissor(canvas);
    }
    
	/**
	 * When the overlay exists, viewCenterX/viewCenterY are set to its center, so the figure pivots
	 * in bitmap coordinates. The view's global top and right are kept for the magnify corner
	 * rects, and the new size and image origin are passed to the magnify view.
	 */
	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh) {
		super.onSizeChanged(width, height, oldw, oldh);
		
		viewWidth = width;
		viewHeight = height;
		
		if (firstBitmap != null) {
			viewCenterX = firstBitmap.getWidth() / 2;
			viewCenterY = firstBitmap.getHeight() / 2;
		}
		
		viewSizeChange();
		
		// 화면 좌표 저장 [Top, Right]
		getGlobalVisibleRect(viewRect);
		viewAbsoluteCoorinateTop = viewRect.top;
		viewAbsoluteCoorinateRight = viewRect.right;
		
		((ClippingActivity) getContext()).magnifyView.transmitLayoutSize(viewWidth,viewHeight);
		((ClippingActivity) getContext()).magnifyView.transmitImageLTPoint(imageLeftTopPoint);
		((ClippingActivity) getContext()).magnifyView.viewSizeChange();
	
	}
	
	/**
	 * Every event is first mapped through the inverse image matrix into bitmap coordinates.
	 * ACTION_DOWN only records the point; the gesture starts on the first move farther than
	 * TOUCH_TOLERANCE from it, so a down at (100, 100) followed by a move to (115, 125) starts it,
	 * since 25 > 20.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		Matrix currentImgMatrix = new Matrix();
		getImageMatrix().invert(currentImgMatrix);
		float[] eventPoint = new float[] { event.getX(), event.getY() };
		currentImgMatrix.mapPoints(eventPoint);
		float currentX = eventPoint[0];
		float currentY = eventPoint[1];
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:
				touchDownPoint.set(currentX,currentY);
				break;
			// A second finger ends a freehand stroke as if it had been lifted, and later moves
			// only redraw until ACTION_UP. In figure mode it switches to two-finger rotate and
			// zoom, keeping the current rotation and the finger order.
			case MotionEvent.ACTION_POINTER_DOWN:
				if (selectedTypeIndex == 0) {
					isPathMultiTouchUp = false;
					isTouchUp = true;
					touchPointDownMappedPoint.set(currentX,currentY);
					multiTouchUp(currentX, currentY);
					touchUp(currentX, currentY);
				}
				else {
					isSingleTouch = false;
					isSizeControlButtonTouch = false;
					isTouchUp = false;
					startDegree = curDegree;
					if (event.getX(0) > event.getX(1)) {
						isRightFirst = true;
					}
				}
				drawClippingCanvas(true);
				isMultiTouch = true;
				break;
			// Lifting one finger ends the two-finger gesture; freehand mode passes the stored
			// second-finger point.
			case MotionEvent.ACTION_POINTER_UP:
				isLowQualityProcess = false;
				isTouchUp = true;
				if (selectedTypeIndex == 0) {
					multiTouchUp(touchPointDownMappedPoint.x, touchPointDownMappedPoint.y);
				}
				else {
					multiTouchUp(currentX, currentY);
				}
				drawClippingCanvas(true);
				break;
			// Final lift: a full-quality redraw that is never skipped.
			case MotionEvent.ACTION_UP:
				isLowQualityProcess = false;
				isTouchUp = true;
				isPathMultiTouchUp = true;
				if (selectedTypeIndex == 0) {
					touchUp(touchPointDownMappedPoint.x, touchPointDownMappedPoint.y);
				}
				else {
					touchUp(currentX, currentY);
				}
				drawClippingCanvas(false);
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves while a freehand gesture is held by two fingers only redraw.
				if (!isPathMultiTouchUp) {
					drawClippingCanvas(true);
				} else {
					if (!isMultiTouch || selectedTypeIndex != 0) {
						if (isTouchUp && !isMultiTouch && (Math.abs(touchDownPoint.x - currentX) > TOUCH_TOLERANCE || Math.abs( touchDownPoint.y - currentY) > TOUCH_TOLERANCE)) {
							isTouchUp=false;
							touchDown(currentX, currentY);
						} else if (!isTouchUp) {
							// Drags use the cheaper clip-based mask.
							isLowQualityProcess = true;
							/** Touch & Multi Touch Multiple */
							if (isMultiTouch && selectedTypeIndex != 0) {
								/** two point control - horizontal & vertical */
								if (!isHorizontalScaleButtonTouch && !isVerticalScaleButtonTouch) {
									// Two-finger move of the figure, unless a stretch-button drag
									// is already in progress.
									multiTouchMove(event);
									drawClippingCanvas(true);
								}
							} else {
								if (!isMultiTouch) {
									// Single finger: extends the stroke or moves the figure, and
									// moves the magnify view if the finger enters a corner.
									touchMove(currentX, currentY);
									setPositionMagnifyView(event.getX(), event.getY());
									drawClippingCanvas(true);
								}
							}
						}
					}
				}
				break;
		default:
			break;
		}
		return true;
	}

	/**
	 * isViewSet is cleared before recycling, so draws still in the queue skip the freed overlay;
	 * setClippingViewBitmap is needed before drawing again.
	 */
	public void removeBitmap() { 
		isViewSet = false;		
		setImageBitmap(null);
	    removeClippingBitmap();      
	    if (result != null) {
			result.recycle();
			result = null;
		}
        if (pinArea != null) {
			pinArea.recycle();
			pinArea = null;
		}  
        if (pinColorArea != null) {
			pinColorArea.recycle();
			pinColorArea = null;
		}  
        if (scissorsArea != null) {
			scissorsArea.recycle();
			scissorsArea = null;
		} 
        if (scissorsColorArea != null) {
			scissorsColorArea.recycle();
			scissorsColorArea = null;
		} 
	}
	
	/**
	 * Builds the sticker from originBitmap. In freehand mode the outline is moved to the origin of
	 * its bounds and stretched so the bounds become viewWidth × viewHeight, then used as a DST_IN
	 * mask over originBitmap. In figure mode the figure is fitted uniformly, and the image is
	 * masked, rotated and cropped to the outline. Both modes finish through getStickerBitmap and
	 * transform linePath or figurePath in place; with isResize, originBitmap is recycled.
	 */
	public Bitmap scaleUserDrawStamp(int viewWidth, int viewHeight, Bitmap originBitmap, boolean isResize) {
		
		AGSize extraSizeForShadow = getExtraSizeForShadow();
				
		if (selectedTypeIndex == 0) { // LINE
			
			RectF pathRect = new RectF();
			
			// Without a path the bounds default to the output size, which gives ratios of 1.
			if (linePath.isEmpty()) {
				pathRect.set(0,0,viewWidth,viewHeight);
			}
			else {
				linePath.computeBounds(pathRect, true);
			}
			
			float widthScaleRatio = viewWidth / pathRect.width();
			float heightScaleRatio = viewHeight / pathRect.height();

			int resultBitmapFigureThickness = 0;
			// The stroke width and dash lengths scale with the path, and the output grows by the
			// rounded-up thickness so the part of the stroke outside the bounds fits. Example:
			// thickness 6 at ratio 1.5 gives a 9-wide stroke, 9 extra pixels and a 4-pixel shift
			// (9/2 in ints).
			if (!isZeroFigurePathLineThickness) {
				pathPaint.setStrokeWidth(lineThickness*widthScaleRatio);
				if (lineType == LINETYPE.DOT) {
					float intervals[]={lineThickness*widthScaleRatio*2,lineThickness*widthScaleRatio*2};
			        DashPathEffect dashPath = new DashPathEffect(intervals , 0);
			        pathPaint.setPathEffect(dashPath);
				}
				resultBitmapFigureThickness = (int) Math.ceil(lineThickness*widthScaleRatio);
				extraSizeForShadow.width += resultBitmapFigureThickness;
				extraSizeForShadow.height += resultBitmapFigureThickness;
			}
			
			// With no freehand points the whole image is kept, with a border around its edges when
			// one is set; the rectangle starts at (0, 0) because lineTo on a reset path starts
			// there.
			if (allLineModePathPathPoint.isEmpty()) {
				int width = originBitmap.getWidth();
		        int height = originBitmap.getHeight();
				linePath.reset();
				linePath.lineTo(width, 0);
				linePath.lineTo(width, height);
				linePath.lineTo(0, height);
				linePath.lineTo(0, 0);
				result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(result);
				canvas.drawBitmap(originBitmap,0,0,bitmapDrawPaint);
				if (!isZeroFigurePathLineThickness) {
					canvas.drawPath(linePath, pathPaint);
				}				
				if (isResize) {
					originBitmap.recycle();
				}
				result = getStickerBitmap(extraSizeForShadow, result, true);
				return result;
			}
			else {
				// An open path is closed and its overlaps removed first.
				if (!isFinishLinePath) {
					removeOverlapPath();
				}				
				Matrix matrix = new Matrix();
				matrix.setTranslate(-pathRect.left,-pathRect.top);
				matrix.postScale(widthScaleRatio, heightScaleRatio);
				linePath.transform(matrix);
				pathRect = new RectF();
				linePath.computeBounds(pathRect, true);
				// Mask bitmap of the filled outline, the size of the image; DST_IN keeps the image
				// only where this bitmap is opaque.
				Bitmap backgroundPathTemp = Bitmap.createBitmap(originBitmap.getWidth(), originBitmap.getHeight(), Bitmap.Config.ARGB_8888);				
				Canvas backgroundPathCanvasTemp = new Canvas(backgroundPathTemp);					
				backgroundPathCanvasTemp.drawPath(linePath, pathInsideFillPaint);						
				Bitmap bitmap = Bitmap.createBitmap(viewWidth+resultBitmapFigureThickness, viewHeight+resultBitmapFigureThickness, Bitmap.Config.ARGB_8888);			       
				Canvas tempCanvas = new Canvas(bitmap);	
				tempCanvas.translate(resultBitmapFigureThickness/2,resultBitmapFigureThickness/2);
				tempCanvas.drawBitmap(originBitmap, 0, 0, bitmapDrawPaint);			        
				tempCanvas.drawBitmap(backgroundPathTemp, 0, 0, xfermodeDSTINPaint);
				if (!isZeroFigurePathLineThickness) {
					tempCanvas.drawPath(linePath, pathPaint);
				}
				backgroundPathTemp.recycle();
				if (isResize) {
					originBitmap.recycle();
				}
				result = bitmap;
				result = getStickerBitmap(extraSizeForShadow, result, true);
				return result;
			}
		}
				
		else { // FIGURE
			
			// The figure's bounds are in its unrotated frame, so the fit ignores the rotation.
			RectF pathRect = new RectF();			
			figurePath.computeBounds(pathRect, true);
			
			float widthScaleRatio = 1.f;
			float resize = 1.f;
			// Uniform fit: a 200×100 figure fitted into 400×300 gives min(2, 3) = 2.
			resize = Math.min((float)viewWidth / pathRect.width(), (float)viewHeight / pathRect.height());
			widthScaleRatio = resize;
			int resultBitmapFigureThickness = 0;
			if (!isZeroFigurePathLineThickness) {
				pathPaint.setStrokeWidth(lineThickness*widthScaleRatio);
				if (lineType == LINETYPE.DOT) {
					float intervals[]={lineThickness*widthScaleRatio*2,lineThickness*widthScaleRatio*2};
			        DashPathEffect dashPath = new DashPathEffect(intervals , 0);
			        pathPaint.setPathEffect(dashPath);
				}
				resultBitmapFigureThickness = (int) lineThickness;
				extraSizeForShadow.width += resultBitmapFigureThickness;
				extraSizeForShadow.height += resultBitmapFigureThickness;
			}
			
			Matrix figureTempMatrix = new Matrix();
			figureTempMatrix.setTranslate(-pathRect.left, -pathRect.top);
			figureTempMatrix.postScale(widthScaleRatio,widthScaleRatio, 0,0);
			figurePath.transform(figureTempMatrix);
			Bitmap backgroundPathTemp = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
			Canvas backgroundPathCanvasTemp = new Canvas(backgroundPathTemp);
			backgroundPathCanvasTemp.drawPath(figurePath, pathInsideFillPaint);
			Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
			Canvas tempCanvas = new Canvas(bitmap);
			tempCanvas.save();
			// The image is rotated by −curDegree about the output center so that the region under
			// the rotated figure lines up with the unrotated mask.
			tempCanvas.rotate(-curDegree, viewWidth/2,viewHeight/2);
			tempCanvas.drawBitmap(originBitmap,(viewWidth-originBitmap.getWidth())/2,(viewHeight-originBitmap.getHeight())/2,bitmapDrawPaint);
			tempCanvas.restore();
			tempCanvas.drawBitmap(backgroundPathTemp, 0, 0, xfermodeDSTINPaint);
			backgroundPathTemp.recycle();
			if (isResize) {
				originBitmap.recycle();
			}
			
			// Size of the output after rotation by curDegree: 400×300 needs 300×400 at 90° and
			// about 495×495 at 45°.
			RectF pathFigureRect = new RectF(0,0,viewWidth+resultBitmapFigureThickness,viewHeight+resultBitmapFigureThickness);
			RectF transFormingRect = new RectF();
			Matrix degreeMatrix = new Matrix();
			degreeMatrix.postRotate(curDegree, (viewWidth+resultBitmapFigureThickness)/2, (viewHeight+resultBitmapFigureThickness)/2);
			degreeMatrix.mapRect(transFormingRect, pathFigureRect);
			Bitmap bitmapTemp = Bitmap.createBitmap((int)transFormingRect.width(), (int)transFormingRect.height(), Bitmap.Config.ARGB_8888);
			Canvas tempCanvas2 = new Canvas(bitmapTemp);
			// tempCanvas2 keeps this translation and rotation for every later draw, so the masked
			// image and the outline are drawn rotated by curDegree and the figure shape regains
			// its on-screen angle.
			tempCanvas2.translate((bitmapTemp.getWidth()-viewWidth)/2, (bitmapTemp.getHeight()-viewHeight)/2);
			tempCanvas2.rotate(curDegree,viewWidth/2,viewHeight/2);
			tempCanvas2.drawPath(figurePath, pathPaint);
			
			RectF figureTempRect = new RectF();
			figurePath.computeBounds(figureTempRect, true);
			
			// The outline alone is drawn first to find its filled bounds, which become the crop.
			Rect fillBounds = getFilledBounds(bitmapTemp);
			
			// CLEAR ignores the canvas matrix and empties the whole bitmap before the real content
			// is drawn.
			tempCanvas2.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			tempCanvas2.drawBitmap(bitmap, 0,0,bitmapDrawPaint);
			bitmap.recycle();
			if (!isZeroFigurePathLineThickness) {
				tempCanvas2.drawPath(figurePath, pathPaint);
			}
			// Crops to the stroked outline's bounds. Those bounds come from getFilledBounds, whose
			// right and bottom are the last filled pixel, so one is added to keep that pixel.
			result = Bitmap.createBitmap(fillBounds.width() + 1, fillBounds.height() + 1, Bitmap.Config.ARGB_8888);
			Canvas tempCanvas3 = new Canvas(result);
			tempCanvas3.translate(-fillBounds.left, -fillBounds.top);
			tempCanvas3.drawBitmap(bitmapTemp, 0,0,bitmapDrawPaint);
			bitmapTemp.recycle();
			result = getStickerBitmap(extraSizeForShadow, result, true);
			return result;
		}		
	}
	
	/**
	 * Prepares the view for a new image. A transparent overlay the size of the image replaces the
	 * old one and is shown, then the paints and drawables are created, in that order because the
	 * drawables need the paints. This must run before any draw.
	 */
	public void setClippingViewBitmap(float displayBitmapScale,int imageWidth,int imageHeight) {
		
		removeClippingBitmap();
		firstBitmap = Bitmap.createBitmap(imageWidth,imageHeight,Bitmap.Config.ARGB_8888);
		setImageBitmap(firstBitmap);
		
		this.displayBitmapScale = displayBitmapScale;
		
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		
		imageLeftTopPoint = new PointF(0,0);
		
		setPaintValue();
	    initDrawableResource(displayBitmapScale);
        
	}
	
	public void setCurrenLinetType(LINETYPE lineType) {
		this.lineType = lineType;
	}
	
	/**
	 * Converts with GlobalResource.getPx; a thickness of 0 turns the border off.
	 */
	public void setCurrentLineThickness(float thickness) {
		lineThickness = GlobalResource.getPx(thickness);
		if (lineThickness == 0) {
			isZeroFigurePathLineThickness = true;			
		}
		else {
			isZeroFigurePathLineThickness = false;
		}
	}
	
	/**
	 * changeCurrentStamp runs while selectedTypeIndex still holds the old value; the redraw is
	 * never skipped, even when the type is unchanged.
	 */
	public void setCurrentStamp(int type) {

		if (selectedTypeIndex != type) {
			changeCurrentStamp(type);
			selectedTypeIndex = type;
		}
		drawClippingCanvas(false);
	}
	
	/**
	 * The stroke and indicator paints change at once, so the scissors tint updates on the next
	 * frame; the pin bitmap keeps its old tint until isPaintColorChange is set.
	 */
	public void setLineColor(int color) {
		pathPaintColor = color;
		pathPaint.setColor(pathPaintColor);
		curColorIndicatePaint.setColor(color);
		drawClippingCanvas(true);
	}

	/**
	 * Rebuilds pathPaint for the current line type. reset() leaves the stroke width at its
	 * default, and drawRunnable's setPathStrokeWidth sets it before each draw. Dotted lines use
	 * dashes and gaps twice the thickness, for example 10 and 10 for a thickness of 5.
	 */
	public void setPathProperties() {
		isZeroFigurePathLineThickness = false;
		isSetPathProperties = true;
		pathPaint.reset();
		if (lineType == LINETYPE.LINE) {
            pathPaint.setAntiAlias(true);
			pathPaint.setColor(pathPaintColor);
			pathPaint.setStyle(Paint.Style.STROKE);
			pathPaint.setStrokeJoin(Paint.Join.ROUND);
			pathPaint.setStrokeCap(Paint.Cap.ROUND);
		}
		else if(lineType == LINETYPE.DOT) {
			pathPaint.setAntiAlias(true);
			pathPaint.setColor(pathPaintColor);
			pathPaint.setStyle(Paint.Style.STROKE);
			float intervals[]={lineThickness*2,lineThickness*2};
	        DashPathEffect dashPath = new DashPathEffect(intervals , 0);
	        pathPaint.setPathEffect(dashPath);
			pathPaint.setStrokeJoin(Paint.Join.ROUND);
			pathPaint.setStrokeCap(Paint.Cap.ROUND);
		}
		// Zero thickness hides the border and returns the paint to the default preview color at
		// alpha 150.
		if (lineThickness == 0) {
			isZeroFigurePathLineThickness = true;
			isSetPathProperties = false;
			pathPaint.setColor(Color.parseColor("#ff9000"));  // Default Color
            pathPaint.setAlpha(150);
		}
		drawClippingCanvas(true);
	}

}
