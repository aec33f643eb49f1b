/*
 * Draws a darkening mask over the camera preview and keeps its children centred and rotated to
 * match the device orientation. When the layout bounds change, onLayout passes the size to
 * setViewSize. setViewSize asks getViewSize for the child size, which swaps width and height in
 * landscape, and setChildViewSize then centres every child at that size. setOrientation sets the
 * same child size and then rotates every child. setMaskPath renders the path into a bitmap of the
 * current child size, scaled down by a density-derived factor, and the FIT_XY overlay stretches it
 * back. The bitmap keeps the size it had when setMaskPath ran, so the mask should be set after
 * layout and orientation have settled.
 */
package com.pelratec.glio.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalFeature;
import com.privodex.ag.geometry.AGOrientation;
import com.privodex.ag.geometry.AGSize;
import com.privodex.util.DrawUtil;

public class GLIOCameraBlackMaskLayout extends ViewGroup {

	private static String TAG = "JBGLCameraOrientationLayout";
	
	/**
	 * Size last given to the children, already swapped for landscape; it is also the base size of
	 * the mask bitmap. Both start at 0, and Bitmap.createBitmap rejects a zero size, so a mask can
	 * only be built after a layout pass has run.
	 */
	private int childWidth;
	private int childHeight;
	
	// 뷰의 사이즈
	private int width;
	private int height;
	/**
	 * setOrientation does nothing when it is passed this same value, so the first real change must
	 * differ from DEGREE_NONE.
	 */
	private AGOrientation orientation = AGOrientation.DEGREE_NONE;
	
	// 오버레이 뷰
	private ImageView overlayView;
	
	// 마스크 패쓰
	private Path maskPath;
	
	//=================================================================================================
	// MARK: - Constructor
	//=================================================================================================

	public GLIOCameraBlackMaskLayout(Context context) {
		super(context);
		init(context);
	}
	
	//=================================================================================================
	// MARK: - Getter
	//=================================================================================================
	
	private Bitmap getMaskedBitmap(int width, int height, Path path, boolean isBorder, float scale) {
		
		// The bitmap is the child size times scale, truncated; e.g. 1080 x 1920 at scale 0.8 gives
		// 864 x 1536.
		int resultWidth = (int) (width*scale);
		int resultHeight = (int) (height*scale);
		
		Bitmap bitmap = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
        // Scaling the canvas lets the path and rectangles stay in unscaled child coordinates while
        // landing on the smaller bitmap.
        canvas.scale(scale, scale);
         
		// 77 of 255 is about 30% opacity, so the tint is a faint white.
		int alpha = 77;
		
		int clearColor = Color.argb(alpha, 255, 255, 255);
		
		// Border mode leaves three zones: clear inside the path, faint white between the path and
		// its bounding box, and opaque black outside that box.
		if (isBorder) {
			
			canvas.drawColor(clearColor);
			
			Paint paint = DrawUtil.getFillPaint(clearColor);
			// CLEAR zeroes every pixel under the path whatever the paint colour, which cuts a
			// transparent hole.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			canvas.drawPath(path, paint);
			
			paint = DrawUtil.getFillPaint(Color.BLACK);
			
			RectF rect = new RectF();
			// The black strips are placed from the path's exact bounds (true), not from the
			// control points.
			path.computeBounds(rect, true);
			
			// The four strips cover left, right, top and bottom of the bounding box; their
			// overlapping corners are simply painted black twice.
			canvas.drawRect(0, 0, rect.left, height, paint);
			canvas.drawRect(rect.right, 0, width, height, paint);			
			canvas.drawRect(0, 0, width, rect.top, paint);
			canvas.drawRect(0, rect.bottom, width, height, paint);
			
		} else {
			
			// Without a border the whole bitmap is black and the path alone is punched out.
			canvas.drawColor(Color.BLACK);
			
			Paint paint = DrawUtil.getFillPaint(Color.BLACK);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			canvas.drawPath(path, paint);
						
		}
		
		return bitmap;
	}
	
	//=================================================================================================
	// MARK: - Setter
	//=================================================================================================

	private void setChildViewSize(int width, int height) {
		
		// Re-laying out only on a size change makes repeated calls with the same size cost
		// nothing.
		if (this.childWidth != width || this.childHeight != height) {
			
			this.childWidth = width;
			this.childHeight = height;
			
	        int childCount = getChildCount();

	        for (int index = 0; index < childCount; index++) {
	            final View child = getChildAt(index);

				// Children are centred, so a child larger than the view gets negative offsets;
				// e.g. view 1080 x 1920 with child 1920 x 1080 gives left -420 and top 420.
				// Rotated 90 degrees about its centre, such a child covers the view exactly.
				int left = (this.width-width)/2;
				int top = (this.height-height)/2;
				
	            child.layout(left, top, left+width, top+height);
	        }
			
		}
		
	}
	
	/**
	 * Stores the new bounds and re-derives the child size for the current orientation; unchanged
	 * bounds are ignored.
	 */
	private void setViewSize(int width, int height) {

		if (this.width != width || this.height != height) {
			
			this.width = width;
			this.height = height;
			
			// The child gets the view's size, swapped while the current orientation is landscape.
			AGSize size = getViewSize(this.orientation);
			this.setChildViewSize(size.width, size.height);
			
		}

	}
	
	//=================================================================================================
	// MARK: - Getter
	//=================================================================================================
	
	public AGSize getViewSize(AGOrientation orientation) {
		// Landscape swaps the view's width and height so a child that is later rotated by 90 or
		// 270 degrees fills the view.
		if (orientation.isLandscape()) {
			return new AGSize(height, width);
		} else {
			return new AGSize(width, height);
		}
	}
	
	//=================================================================================================
	// MARK: - Initialization
	//=================================================================================================
	
	public void init(Context context) {

        // overlayView
		overlayView = new ImageView(context);
		// FIT_XY stretches the downscaled mask bitmap back up to the full child bounds.
		overlayView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The overlay is the only child added here, so the child loops move and rotate it together
		// with any child added later.
		this.addView(overlayView);
		
	}
	
	//=================================================================================================
	// MARK: - ViewGroup
	//=================================================================================================
	
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        
        // Sizes are only recomputed when the bounds changed; setViewSize also ignores an unchanged
        // size.
        if (changed) {
            this.setViewSize(right-left, bottom-top);
        }
	}

    //=================================================================================================
    // MARK: - Utils
    //=================================================================================================
 
    public void setChildRotation(int rotation) {
        
        // Every child receives the same rotation in degrees, about its own centre.
        int childCount = this.getChildCount();
        for (int index = 0; index < childCount; index++) {
            getChildAt(index).setRotation(rotation);
        }
        
    }
    
    //=================================================================================================
    // MARK: - Public Methods
    //=================================================================================================
    
	public void setMaskPath(Path path, boolean isBorder) {

		this.maskPath = path;

		if (path != null) {

			// The bitmap shrinks less than the density would suggest: density 3.0 gives 1 + 2/4 =
			// 1.5, so scale is about 0.667 and a 1080 x 1920 mask becomes 720 x 1280. Any density
			// at or below 1 keeps scale 1.
			float density = GlobalFeature.getScreenDensity();

			if (density <= 1.0f) {
				density = 1.0f;
			} else {
				density = 1.0f + (density-1.0f)/4.0f;
			}

			float scale = 1.0f/density;

			// The path must be in child coordinates, since the bitmap is built from childWidth and
			// childHeight.
			overlayView.setImageBitmap(getMaskedBitmap(childWidth, childHeight, path, isBorder, scale));

		} else {
			// A null path removes the mask image from the overlay.
			overlayView.setImageBitmap(null);
		}

	}
    
    public void setOrientation(AGOrientation orientation) {
        // The child size is taken for the new orientation, so landscape gets the swapped view
        // size.
        this.setOrientation(orientation, getViewSize(orientation));
    }
    
    public void setOrientation(AGOrientation orientation, AGSize size) {
        
        // Passing the orientation already stored is a no-op; the size argument is then ignored
        // too.
        if (this.orientation != orientation) {
            
            this.orientation = orientation;
            
            this.setChildViewSize(size.width, size.height);
            // The children are resized before they are rotated, and both steps use the new
            // orientation.
            this.setChildRotation(orientation.exchangeRotation(90, 270).asInt());
            
        }
        
    }
	
}
