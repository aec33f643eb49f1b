/*
 * Shows an ImageSet preview that the user can pan, pinch-zoom and fling so that it fills the view.
 * imageMatrix holds only translation and uniform scale, while flip and rotation are applied around
 * the image's center when drawing and fitting. After a gesture, fitToBoundary works out the scale
 * and shift that make the transformed image cover imageAreaSize and applies them at once or
 * through a Handler animation. Zoom is capped at defaultZoomScale times maximumZoomScale, where
 * defaultZoomScale is the cover-fit scale set by refreshImage, resetZoomScale or onSizeChanged.
 * refreshImage waits until the view has a size, and the relative offset and zoom can be saved and
 * restored across size changes.
 */
package com.privodex.Moldiv.edit.sub;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.privodex.Moldiv.layout.StitchDelegate;
import com.privodex.Moldiv.others.ImageSet;
import com.privodex.util.JBMath;
import com.privodex.util.Size;

public class PhotoBGCropImageView extends RelativeLayout {
	
	/**
	 * onBeginTouch is called on ACTION_DOWN and onTouchEnd on ACTION_UP of a sequence handled by
	 * onTouchEvent; snappedPoint is the last raw position recorded before the up event.
	 */
	public interface CropImageViewActionDelegate {
		public void onBeginTouch(PhotoBGCropImageView cropImageView, MotionEvent event);
		public void onTouchEnd(PhotoBGCropImageView cropImageView, MotionEvent event, PointF touchPoint, PointF snappedPoint);
	}
	
	/**
	 * Multiplier on defaultZoomScale: zoomBy keeps the matrix scale at or below defaultZoomScale *
	 * 3.
	 */
	public static final float MAXIMUM_ZOOM_SCALE = 3f;
	
	private Paint normal_paint = new Paint();

	private CropImageViewActionDelegate actionDelegate = null;
	private StitchDelegate stitchDelegate = null;
	
	private ImageSet imageSet = null;
    boolean shouldCallDelayedRefreshImage = false;

	/**
	 * The area the image must cover. It starts at 1x1 in init and is set to the view size, clamped
	 * to at least 1, in onSizeChanged.
	 */
	Size<Integer> imageAreaSize = new Size<Integer>();
	
	/**
	 * Changed only through postTranslate, uniform postScale and replacement in resetMatrix, so
	 * MSCALE_X is the scale and the translation is the image's top-left corner.
	 */
	private Matrix imageMatrix = new Matrix();
	private float defaultZoomScale = 1;
	private float maximumZoomScale = MAXIMUM_ZOOM_SCALE;
	
	private float innerDegree = 0;
	private float outerDegree = 0;
	
	private boolean horizontalFlipped = false;
	private boolean verticalFlipped = false;

    Bitmap viewDrawingCache = null;

	private GestureListener gestureListener = null;
	private GestureDetector gestureDetector = null;
	
	private Scroller scroller = null;
	
	private boolean isMultiTouch = false;
	private boolean isLongTouch = false;
	private boolean isContainTouch = false;
	private boolean isFling = false;

	private float prevTouchX = 0f;
	private float prevTouchY = 0f;

	private float prevMultiTouchDistance = 0f;
	private PointF prevMultiTouchCenter = null;
	
	/**
	 * Animation state: zoom runs from the start ratio to the end ratio as the count steps through
	 * 0.2, 0.4 and so on, and each step moves a fifth of the stored offset.
	 */
	float fitToBoundaryAnimateStartRatio = 1.0f;
    float fitToBoundaryAnimateEndRatio = 1.0f;
    PointF fitToBoundaryAnimatePosition = new PointF(0.0f, 0.0f);
    float fitToBoundaryAnimateCount = 0.2f;
    boolean forceFinishFitToBoundaryAnimation = false;
	
	// Steps the fit-to-boundary animation, then snaps to the final position
	private final Handler fitToBoundaryAnimation = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            // Five steps, at counts 0.2 to 1.0, move 5 × 0.2 of the offset, which is all of it.
            // The next message (count about 1.2) finishes, and fitToBoundary(false) closes any gap
            // left, because each step's zoom about the image center also shifts the image.
            if (forceFinishFitToBoundaryAnimation || fitToBoundaryAnimateCount >= 1.1f) {
                fitToBoundaryAnimateCount = 0.2f;
            	forceFinishFitToBoundaryAnimation = false;
            	
            	fitToBoundary(false);
            	
            	invalidate();
            	
            }
            else {
            	moveBy(fitToBoundaryAnimatePosition.x * 0.2f, fitToBoundaryAnimatePosition.y * 0.2f);
            	RectF rect = getCurrentImageRect();
            	// Linear zoom step about the image center, e.g. start 1, end 2 and count 0.4 give
            	// 1.4.
            	zoomTo(fitToBoundaryAnimateStartRatio + ((fitToBoundaryAnimateEndRatio - fitToBoundaryAnimateStartRatio) * fitToBoundaryAnimateCount), new Point((int)rect.centerX(), (int)rect.centerY()));
                fitToBoundaryAnimateCount += 0.2f;

            	// Re-posting what=0 keeps hasMessages(0) true while the animation runs;
            	// ACTION_DOWN and fitToBoundary both check this.
            	fitToBoundaryAnimation.sendEmptyMessageDelayed(0, 3);
            	invalidate();
            }
		}
	};
	
	/**
	 * Offset stored as fractions of imageAreaSize and zoom as a multiple of defaultZoomScale, so
	 * both can be reapplied after the area or default scale changes.
	 */
	private PointF savedRelativeOffset = new PointF();
	private float savedRelativeZoomScale = 0F;

	public PhotoBGCropImageView(Context context) {
		super(context);
		init(context);
	}

	public PhotoBGCropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PhotoBGCropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private boolean fitToBoundary(int width, int height) {
		return fitToBoundary(width, height, false);
	}
	
	/**
	 * Maps the preview through a copy of imageMatrix, with flip and rotation pre-applied about the
	 * bitmap's center, to get its on-screen bounding box. If the box is narrower than width it
	 * scales up about the box center; it re-maps and scales again if the box is still shorter than
	 * height, then shifts so no edge shows a gap. Example: a 200x300 box in a 400x400 area gets x
	 * scale 2 (giving 400x600), keeps y scale 1, and zoomScale is 2.
	 */
	private boolean fitToBoundary(int width, int height, boolean animate) {
		if (imageSet != null) {
			
			Bitmap preview = imageSet.getPreview();
	        RectF rect = new RectF(0f, 0f, preview.getWidth(), preview.getHeight());
	        Matrix matrix = new Matrix(this.imageMatrix);
	        matrix.preScale(this.horizontalFlipped ? -1.0f : 1.0f, !this.verticalFlipped ? 1.0f : -1.0f, rect.centerX(), rect.centerY());
	        matrix.preRotate(outerDegree + innerDegree, rect.centerX(), rect.centerY());
	        matrix.mapRect(rect);

	        float scaleXOffset = 1.0f;
	        float scaleYOffset = 1.0f;
	        float positionXOffset = 0.0f;
	        float positionYOffset = 0.0f;
				
	        if (rect.width() < width) {
				scaleXOffset = (float)width / rect.width();
				matrix.postScale(scaleXOffset, scaleXOffset, rect.centerX(), rect.centerY());
			}
	        
	        // The box is re-mapped after each postScale because the scale changes the bounds that
	        // the next check reads.
	        rect = new RectF(0f, 0f, preview.getWidth(), preview.getHeight());
	        matrix.mapRect(rect);
					
			if (rect.height() < height) {
				scaleYOffset = (float)height / rect.height();
				matrix.postScale(scaleYOffset, scaleYOffset, rect.centerX(), rect.centerY());
			}

			rect = new RectF(0f, 0f, preview.getWidth(), preview.getHeight());
			matrix.mapRect(rect);

			// A gap at left or top pulls the image back by that gap, and a gap at right or bottom
			// pushes it out; e.g. left at 30 gives an x offset of -30.
			if (rect.left > 0) {
				positionXOffset = positionXOffset - rect.left + 0f;
			}
			if (rect.top > 0) {
				positionYOffset = positionYOffset - rect.top + 0f;
			}
			if (rect.right < width) {
                positionXOffset = positionXOffset + (width - rect.right);
			}
			if (rect.bottom < height) {
                positionYOffset = positionYOffset + (height - rect.bottom);
			}

            // The two scales multiply into one factor because the second was applied on top of the
            // first.
            float zoomScale = scaleXOffset * scaleYOffset;
			if (zoomScale != 1 || positionXOffset != 0 || positionYOffset != 0) {
                if (animate) {
                    // The animated path only records the targets, so an animation already running
                    // is not restarted; the handler picks up the new values on its next step.
                    fitToBoundaryAnimateStartRatio = getZoomScale();
                    fitToBoundaryAnimateEndRatio = fitToBoundaryAnimateStartRatio * zoomScale;
                    fitToBoundaryAnimatePosition.set(positionXOffset, positionYOffset);

                    if (!fitToBoundaryAnimation.hasMessages(0)) {
                        fitToBoundaryAnimation.sendEmptyMessageDelayed(0, 1);
                    }
                }
                else {
                    RectF currentRect = getCurrentImageRect();
                    // The immediate path zooms about the current image center, which is the center
                    // the scale was computed around, and then shifts.
                    zoomBy(zoomScale, new Point((int)currentRect.centerX(), (int)currentRect.centerY()));
                    moveBy(positionXOffset, positionYOffset);
                }

                // Returns true whenever a correction was needed, and false when the image already
                // covers the area or no imageSet is set.
                return true;
            }
		}
		
		return false;
	}
	
	/**
	 * Bounds of the preview under imageMatrix alone, ignoring flip and rotation; an empty rect
	 * when there is no imageSet.
	 */
	private RectF getCurrentImageRect() {
		if (imageSet != null) {
			Size<Integer> previewSize = imageSet.getPreviewSize();
			RectF rect = new RectF(0, 0, previewSize.width, previewSize.height);
			imageMatrix.mapRect(rect);
			return rect;
		}
		return new RectF();
	}

	private void init(Context context) {
		this.normal_paint.setAntiAlias(true);
		this.normal_paint.setStyle(Paint.Style.FILL);
		this.normal_paint.setColor(Color.BLACK);

		this.gestureListener = new GestureListener();
		this.gestureDetector = new GestureDetector(context, this.gestureListener, null, true);

		this.scroller = new Scroller(context, new DecelerateInterpolator());

		this.imageAreaSize.set(1, 1);
		
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	public void addOuterDegree(float degree) {
		this.outerDegree = this.outerDegree + degree;
	}
	
	/**
	 * Paints white, then stretches the preview into the current image rect under a
	 * flip-then-rotate matrix about that rect's center. While flinging, it moves the image to the
	 * scroller's position on each frame and redraws; once an edge would show, the fling stops and
	 * the animated fit takes over.
	 */
	@SuppressLint("DrawAllocation") 
	@Override
	protected void dispatchDraw(Canvas canvas) {

		if (getWidth() < 1 || getHeight() < 1) {
			return;
		}

        canvas.drawColor(Color.WHITE);
		
		if (imageSet != null) {
				RectF rect = getCurrentImageRect();
				Matrix matrix = new Matrix();
				
				matrix.postScale(this.horizontalFlipped ? -1 : 1, this.verticalFlipped ? -1 : 1, rect.centerX(), rect.centerY());
				matrix.postRotate(this.outerDegree + this.innerDegree, rect.centerX(), rect.centerY());
				
				canvas.save();
				// setMatrix replaces the canvas matrix instead of adding to it; save and restore
				// bring the previous matrix back for any later drawing.
				canvas.setMatrix(matrix);
				
				BitmapDrawable preview = imageSet.getPreviewDrawable(getResources());
		        if (preview != null) {		    	
		            preview.setBounds((int)rect.left, (int)rect.top, (int)rect.right, (int)rect.bottom);
		            preview.draw(canvas);
		        }
		        
		        canvas.restore();
		}
		
		if (this.isFling) {
			if (this.scroller.computeScrollOffset()) {
				moveTo(this.scroller.getCurrX(), this.scroller.getCurrY());
				
				RectF rect = getCurrentImageRect();
				if (rect.left > 0 || rect.top > 0 || rect.right < this.imageAreaSize.width || rect.bottom < this.imageAreaSize.height) {
					this.isFling = false;
					this.scroller.forceFinished(true);
					fitToBoundary(true);
				}
				else {
					invalidate();
				}
			}
			else {
				// The scroller finished without showing an edge, so flinging stops after one more
				// redraw.
				this.isFling = false;
				invalidate();
			}
		}
	}
		
	public boolean fitToBoundary(boolean animate) {

		if (getWidth() < 1 || getHeight() < 1) {
			return false;
		}

		return fitToBoundary(this.imageAreaSize.width, this.imageAreaSize.height, animate);
	}
	
	public float getDefaultZoomScale() {
		return this.defaultZoomScale;
	}
	
	public boolean getHorizontalFlipped() {
		return this.horizontalFlipped;
	}
	
	/**
	 * The parent is cast to ViewGroup; returns this view's position among its children.
	 */
	public int getIndex() {
		ViewGroup parent = (ViewGroup)this.getParent();
		return parent.indexOfChild(this);
	}

	public float getInnerDegree() {
		return this.innerDegree;
	}
	
	/**
	 * Because the matrix holds only scale and translation, these values are where the image's
	 * top-left corner sits in view coordinates.
	 */
	public PointF getOffset() {
		float[] matrix = new float[9];
		this.imageMatrix.getValues(matrix);

		return new PointF(matrix[Matrix.MTRANS_X], matrix[Matrix.MTRANS_Y]);
	}
	
	public float getOuterDegree() {
		return this.outerDegree;
	}
	
	public boolean getVerticalFlipped() {
		return this.verticalFlipped;
	}

	/**
	 * Scale is uniform, so MSCALE_X stands for both axes.
	 */
	public float getZoomScale() {
		float[] matrix = new float[9];
		this.imageMatrix.getValues(matrix);

		return matrix[Matrix.MSCALE_X];
	}
	
	public void moveBy(float x, float y) {
		this.imageMatrix.postTranslate(x, y);
	}
	
	/**
	 * Turns an absolute target into a relative move, e.g. offset (10, 20) to target (50, 20) posts
	 * a translation of (40, 0).
	 */
	public void moveTo(float x, float y) {
		PointF offset = getOffset();
		this.moveBy(x - offset.x, y - offset.y);
	}
	
	/**
	 * Stores the new size as the area to cover. It then either runs a refresh deferred by
	 * refreshImage, or only recomputes defaultZoomScale and leaves imageMatrix as it is.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		int width = getWidth();
        if (width < 1) {
        	width = 1;
        }
    	
    	int height = getHeight();
        if (height < 1) {
        	height = 1;
        }
		
        width = (width < 1) ? 1 : width;
        height = (height < 1) ? 1 : height;
        
		this.imageAreaSize.set(width, height);
		
		if (this.shouldCallDelayedRefreshImage) {
			refreshImage();
		}
		else {
			if (this.imageSet != null) {
				Bitmap preview = this.imageSet.getPreview();
				// Cover-fit scale is the larger of the two ratios, e.g. a 400x300 area and a
				// 200x200 preview give max(2, 1.5) = 2.
				this.defaultZoomScale = Math.max((float)this.imageAreaSize.width / preview.getWidth(), (float)this.imageAreaSize.height / preview.getHeight());
			}
		}
		
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * A sequence is handled only if it began with ACTION_DOWN here, and isContainTouch is cleared
	 * on ACTION_UP.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.isContainTouch = true;
            if (this.actionDelegate != null) {
                this.actionDelegate.onBeginTouch(this, event);
            }
		}
		
		if (this.isContainTouch) {
			int foundCount = 0;
			PointF centerPoint = null;
			float distance = 0f;
			
			int[] index = new int[] { 0, 0 };
			PointF[] point = new PointF[] { new PointF(), new PointF() };
			// Collects up to two valid pointers; with two, it computes their distance and midpoint
			// for pinch zoom and two-finger panning.
			for (int i = 0; i < event.getPointerCount(); ++i) {
				index[foundCount] = event.findPointerIndex(event.getPointerId(i));
				if (index[foundCount] != -1) {
					point[foundCount].set(event.getX(index[foundCount]), event.getY(index[foundCount]));
					foundCount++;
				}
				if (foundCount == 2) {
					distance = (float)JBMath.getDistanceBetween(point[0], point[1]);
					centerPoint = JBMath.getPointOnLine(point[0], point[1], 0.5f);
					break;
				}
			}

			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN: {
					this.isFling = false;
					this.isMultiTouch = false;
					this.isLongTouch = false;
					
					if (this.fitToBoundaryAnimation.hasMessages(0)) {
						this.forceFinishFitToBoundaryAnimation = true;
					}

					this.prevTouchX = event.getRawX();
					this.prevTouchY = event.getRawY();

					break;
				}
				case MotionEvent.ACTION_POINTER_DOWN : {
					this.isMultiTouch = true;
					break;
				}
				case MotionEvent.ACTION_MOVE : {
					
					float pointX = event.getRawX();
					float pointY = event.getRawY();
					
					this.prevTouchX = pointX;
					this.prevTouchY = pointY;
					
					// Pinch zooms by the distance ratio since the previous event about the
					// midpoint, then pans by the midpoint's shift; e.g. a distance of 100 followed
					// by 150 zooms by 1.5.
					if (foundCount == 2) {
						zoomBy(distance / this.prevMultiTouchDistance, new Point((int)centerPoint.x, (int)centerPoint.y));
						moveBy(centerPoint.x - this.prevMultiTouchCenter.x, centerPoint.y - this.prevMultiTouchCenter.y);
						
						invalidate();
					}
					
					break;
				}
				case MotionEvent.ACTION_UP : {
					this.isContainTouch = false;
					
					float pointX = event.getRawX();
					float pointY = event.getRawY();

					// With a stitch delegate, only a multi-touch gesture gets an animated fit.
					// Without one, an animated fit starts unless isFling is already set.
					if (this.stitchDelegate != null) {
						if (this.isMultiTouch) {
							if (!fitToBoundary(true)) {
								invalidate();
							}
						}
						else {
							invalidate();
						}
					}
					else {
						if (!this.isFling) {
							fitToBoundary(true);
						}
					}
					
		            if (this.actionDelegate != null) {
		                // The second point is the last raw position stored by ACTION_MOVE, or the
		                // ACTION_DOWN position if there was no move.
		                this.actionDelegate.onTouchEnd(this, event, new PointF(pointX, pointY), new PointF(this.prevTouchX, this.prevTouchY));
		            }
					
					this.prevTouchX = 0f;
					this.prevTouchY = 0f;
					this.prevMultiTouchDistance = 0f;
					this.prevMultiTouchCenter = null;
					
					break;
				}
			}
			
			// Stored after the switch so the next ACTION_MOVE compares against this event's pair.
			if (foundCount == 2) {
				this.prevMultiTouchDistance = distance;
				this.prevMultiTouchCenter = centerPoint;
			}

			if (!this.isLongTouch) {
				this.gestureDetector.onTouchEvent(event);
			}
			
			// Consumes every event of a sequence that started here, so later events keep arriving.
			return true;
		}
		
		return false;
	}

	/**
	 * Deferred while the view has no size, and onSizeChanged runs it later. It centers the
	 * unscaled preview and zooms by the cover-fit scale about the area's center. Example: a
	 * 400x400 area and a 200x100 preview give scale max(2, 4) = 4 and position (100, 150), which
	 * become an 800x400 image at (-200, 0). defaultZoomScale is set before zooming so the cap in
	 * zoomBy uses the new value.
	 */
	public void refreshImage() {
		
		if (getWidth() < 1 || getHeight() < 1) {
			this.shouldCallDelayedRefreshImage = true;
			return;
		}

		this.shouldCallDelayedRefreshImage = false;

        resetMatrix();
		
		Bitmap preview = this.imageSet.getPreview();
		float width = preview.getWidth();
		float height = preview.getHeight();
		
		float containWidth = this.imageAreaSize.width;
		float containHeight = this.imageAreaSize.height;
		
		float zoomScale = Math.max(containWidth / width, containHeight / height);
		
		float x = (containWidth - width) / 2f;
		float y = (containHeight - height) / 2f;

		this.defaultZoomScale = zoomScale;

		moveTo(x, y);
		zoomBy(zoomScale);
		invalidate();
	}

	public void resetFlip() {
		this.horizontalFlipped = false;
		this.verticalFlipped = false;
	}

	public void resetMatrix() {
		this.imageMatrix = new Matrix();
	}
	
	public void resetOuterDegree() {
		this.outerDegree = 0f;
	}

	/**
	 * The same computation as refreshImage, but when the view is unsized it returns without
	 * deferring.
	 */
	public void resetZoomScale() {

		if (getWidth() < 1 || getHeight() < 1) {
			return;
		}

		resetMatrix();

        Bitmap preview = this.imageSet.getPreview();
        float width = preview.getWidth();
        float height = preview.getHeight();

        int containWidth = this.imageAreaSize.width;
        int containHeight = this.imageAreaSize.height;

        float zoomScale = Math.max(containWidth / width, containHeight / height);

        float x = (containWidth - width) / 2f;
        float y = (containHeight - height) / 2f;

        this.defaultZoomScale = zoomScale;

        moveTo(x, y);
        zoomBy(zoomScale);
        invalidate();
	}

	/**
	 * zoomTo about (0, 0) also scales the translation, so moveTo afterwards sets the offset
	 * outright; e.g. a saved x of -0.25 in a 400-wide area gives -100.
	 */
	public void restoreRelativeOffsetAndZoom() {
		float zoomScale = getDefaultZoomScale() * this.savedRelativeZoomScale;
		
		zoomTo(zoomScale, new Point(0, 0));
		moveTo(this.savedRelativeOffset.x * this.imageAreaSize.width, this.savedRelativeOffset.y * this.imageAreaSize.height);
	}

	/**
	 * Zoom is saved relative to the default, e.g. scale 3 with a default of 2 saves 1.5.
	 */
	public void saveRelativeOffsetAndZoom() {
		PointF offset = getOffset();
		float relativeOffsetX = offset.x / this.imageAreaSize.width;
		float relativeOffsetY = offset.y / this.imageAreaSize.height;
		
		this.savedRelativeOffset.set(relativeOffsetX, relativeOffsetY);
		this.savedRelativeZoomScale = getZoomScale() / getDefaultZoomScale();
	}

    public void setActionDelegate(CropImageViewActionDelegate delegate) {
        this.actionDelegate = delegate;
    }
    
    public void setImageSet(ImageSet imageSet) {
    	this.imageSet = imageSet;
    	refreshImage();
    }
	
	public void setInnerDegree(float degree) {
		this.innerDegree = degree;
	}
	
	/**
	 * Sizes and places the view at rect, then fits to rect's size at once; imageAreaSize changes
	 * only later, in onSizeChanged.
	 */
	public void setPosition(RectF rect) {
		float width = rect.width();
		float height = rect.height();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)width, (int)height);
		
		float x = rect.left;
		float y = rect.top;
		
		setLayoutParams(params);
		setX(x);
		setY(y);
		
		fitToBoundary((int)rect.width(), (int)rect.height());
	}

	public void setStitchDelegate(StitchDelegate delegate) {
		this.stitchDelegate = delegate;
	}

	/**
	 * Centers the image using the current image rect's size; scale is unchanged.
	 */
	public void toCenter() {
		RectF rect = getCurrentImageRect();
		
		float containWidth = this.imageAreaSize.width;
		float containHeight = this.imageAreaSize.height;
		
		float x = (containWidth - rect.width()) / 2f;
		float y = (containHeight - rect.height()) / 2f;
		
		moveTo(x, y);
		invalidate();
	}
	
	public void toggleHorizontalFlipped() {
		this.horizontalFlipped = !this.horizontalFlipped;
	}

	public void toggleVerticalFlipped() {
		this.verticalFlipped = !this.verticalFlipped;
	}
	
	public void zoomBy(float scale) {
		
		if (getWidth() < 1 || getHeight() < 1) {
			return;
		}

		zoomBy(scale, new Point((int)(this.imageAreaSize.width / 2f), (int)(this.imageAreaSize.height / 2f)));
	}
	
	/**
	 * Clamps so the resulting scale stays at or below defaultZoomScale * maximumZoomScale; e.g.
	 * default 2, current 5 and a request of 1.5 give 7.5 > 6, so scale becomes 1.2. There is no
	 * lower bound here.
	 */
	public void zoomBy(float scale, Point point) {
		float zoomScale = getZoomScale();
		if (zoomScale * scale > this.defaultZoomScale * this.maximumZoomScale) {
			scale = (this.defaultZoomScale * this.maximumZoomScale) / zoomScale;
		}
		this.imageMatrix.postScale(scale, scale, point.x, point.y);
	}
	
	/**
	 * The target is turned into a ratio of the current scale, so zoomBy's cap still applies.
	 */
	public void zoomTo(float scale, Point point) {
		zoomBy(scale / getZoomScale(), point);
	}
	
	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * A new touch stops a running fling.
		 */
		@Override
		public boolean onDown(MotionEvent e) {

			if (!scroller.isFinished()) {
				isFling = false;
				scroller.forceFinished(true);
			}

			return true;
		}

		/**
		 * Handles only single-pointer flings. The scroller runs over the matrix offset within
		 * minus the image size to the area size, and dispatchDraw reads it on each frame.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			
			if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
				return false;
			}
			
			if (!scroller.isFinished()) {
				scroller.forceFinished(true);
			}
			
			PointF offset = getOffset();
			RectF imageRect = getCurrentImageRect();
			
			scroller.fling((int)offset.x, (int)offset.y, (int)velocityX, (int)velocityY, (int)-imageRect.width(), imageAreaSize.width, (int)-imageRect.height(), imageAreaSize.height);

			isFling = true;
			invalidate();
			
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		/**
		 * Pans by the negated distance, since the detector reports the previous position minus the
		 * current one. startScroll with zero duration only records the new position in the
		 * scroller.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			
			if (e1 == null || e2 == null) {
				return false;
			}
			
			if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
				return false;
			}

			PointF offset = getOffset();
			scroller.startScroll((int)offset.x, (int)offset.y, (int)-distanceX, (int)-distanceY, 0);

            moveBy(-distanceX, -distanceY);
			invalidate();

			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}
	
}
