/*
 * Text-stamp control that decides which handle or body a touch hits on a rotated, scaled item, and
 * swaps the stamp drawable while keeping or recentring its position. checkTouch maps the touch
 * back into the item's unrotated frame before testing the corner boxes. setNewStamp recomputes
 * size and bounds and, when recentring, resets rotation and scale. Only one DecoItem and one
 * TransformLegacyView are held at a time, and the previous one is dismissed when replaced.
 */
package com.privodex.Moldiv.deco.text;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.privodex.GlobalFeature;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.ui.DecoControlView;
import com.privodex.Moldiv.deco.ui.DecoParentLayout;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.function.deco.DecoItem;
import com.pelratec.ui.transform.TransformLegacyView;

public class TextStampControlView extends DecoControlView
{
	private DecoItem decoItem = null;
	private TransformLegacyView transformView = null;
    
    public boolean isTempSelectedItem;
    

    public TextStampControlView(Context context, int index, int setNumber, int position, Drawable drawable)
    {
    	super(context, index, setNumber, position, drawable);

    }

 
    @Override
	public TouchStatus checkTouch(float x, float y)
	{

		// On tablets the hit area is scaled about its center by the configuration ratio, so
		// touches match the enlarged drawing.
		RectF tempRect = new RectF(item_rect);
		
		if(GlobalFeature.getScreenType().isTablet())
		{
			Matrix scalematrix = new Matrix();
			float scale_ratio = DecoParentLayout.getCurrentConfigurationRatio();
			scalematrix.setScale(scale_ratio, scale_ratio, item_rect.centerX(), item_rect.centerY());
			scalematrix.mapRect(tempRect);
		}
		
		
		float dx = tempRect.centerX() - x;
		float dy = tempRect.centerY() - y;

		float scale = getScale();
		float angle = getAngle();

		// Dividing by the item scale gives the distance in unscaled item units, so the fixed-size
		// boxes below line up with the rect.
		float radius = (float) (Math.sqrt(dx * dx + dy * dy) / scale);

		// rotate the touch point back into the item's unrotated space
		float t_angle = (float) -(Math.toRadians(angle) - Math.atan2(dy, dx) + Math.PI);

		int touchX = (int) (radius * Math.cos(t_angle) + tempRect.centerX());
		int touchY = (int) (radius * Math.sin(t_angle) + tempRect.centerY());
		
		// Each handle box has side 2*buttonW and is centered on a corner: edit top-left, scale
		// top-right, vertical bottom-left. With rect (100,50,300,150) and buttonW 20, edit is
		// (80,30,120,70), scale (280,30,320,70) and vertical (80,130,120,170).
		int left = (int) (tempRect.left - buttonW);
		int top = (int) (tempRect.top - buttonW);
		int right = (int) (tempRect.right - buttonW);
		int bottom = (int) (tempRect.bottom - buttonW);
		int buttonSize = (int) (2 * buttonW);
		
		Rect editRect = null;
		Rect scaleRect = null;
		Rect verticalRect = null;
		editRect = new Rect(left, top, left + buttonSize, top + buttonSize);
		scaleRect = new Rect(right, top, right + buttonSize, top + buttonSize);
		verticalRect = new Rect(left, bottom, left + buttonSize, bottom + buttonSize);

		// The order sets priority where boxes overlap: scale, then edit, then vertical, then the
		// item body.
		TouchStatus status = TouchStatus.NONE;
		if (scaleRect.contains(touchX, touchY))
		{
			status = TouchStatus.SCALE;
			return status;
		}
		if (editRect.contains(touchX, touchY))
		{
			status = TouchStatus.EDIT;
			return status;
		}
		if (verticalRect.contains(touchX, touchY))
		{
			status = TouchStatus.VERTICAL;
			return status;
		}
		if(tempRect.contains(touchX, touchY))
		{
			status = TouchStatus.STAMP;
			return status;
		}
		

		return status;
	}

   
    
    public void setDecoItem(DecoItem item)
    {
    	// The held item is dismissed before replacement, even when the same item is passed again.
    	if(decoItem!=null)
			decoItem.dismiss(true);
    	this.decoItem = item;
    }
    
    
    public DecoItem getDecoItem()
    {
    	return decoItem;
    }
    
    public void setToggleVertical()
    {
    	// XOR with true flips the flag.
    	isVertical = isVertical ^ true;
    }
    
    public void setTransformView(TransformLegacyView view)
    {
    	if(transformView!=null)
    		transformView.dismiss();
    	this.transformView = view;
    }
    
    public TransformLegacyView getTransformView()
    {
    	return transformView;
    }
    
    public void setNewStamp(final Drawable d, boolean center) {
		
    	// Cleared while the drawable and geometry change and set again at the end, so a draw in
    	// between skips the stamp.
    	isViewSet = false;
    	int prev_w = deco_stamp.getIntrinsicWidth();
    	
		deco_stamp = d;
		
		// Size and bounds are recomputed only when the intrinsic width changed, recentring is
		// requested, or the stamp is vertical; otherwise the old bounds stay.
		if(prev_w!=d.getIntrinsicWidth() || center || isVertical){
			setItemSize();
	    	if(center) {
	    		float tempCenterX = this.getWidth()/2;
	    		float tempCenterY = this.getHeight()/2;
	    		
	    		// In Stitch layouts the shared stitch offset is subtracted before setStampXY.
	    		if( LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Stitch ) {
	    			tempCenterX -= DecoLayout.stitchOffset.x;
					tempCenterY -= DecoLayout.stitchOffset.y;
	    		}
	    		
	    		setStampXY(tempCenterX, tempCenterY);
	    	} else {
	    		float tempCenterX = item_rect.centerX();
	    		float tempCenterY = item_rect.centerY();
	    		
	    		if( LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Stitch ) {
	    			tempCenterX -= DecoLayout.stitchOffset.x;
					tempCenterY -= DecoLayout.stitchOffset.y;
	    		}
	    		
	    		setStampXY(tempCenterX, tempCenterY);
	    	}
			
	    	float w = getHalfStampW();
			float h = getHalfStampH();
						
			// Bounds are centered on the stamp point and extend half the stamp size on each side.
			deco_stamp.setBounds((int)(getStampX()-w), (int)(getStampY()-h), (int)(getStampX()+w), (int)(getStampY()+h));
		}
		
		setStampPosition();
    	if(center) {
			// Start angle is the direction from the center to the top-right corner: for a 200x100
			// rect, atan2(50, -100) gives about 153.4 degrees.
			startAngle = (float) Math.toDegrees((float) Math.atan2(
							item_rect.centerY() - item_rect.top, 
							item_rect.centerX() - item_rect.right));
			setAngle(0);
			setScale(1.0f);
		}
		
		// Runs after the angle and scale reset so later gestures start from the new values.
		setStartDistanceAndAngle();
		
		isViewSet = true;
		invalidate();
		
	}



   
}
