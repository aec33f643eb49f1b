/*
 * Collage photo control that holds a bitmap drawable, sizes it against the saved clip rect and the
 * shared frame ratio, and draws only while isCollageMode is set. A touch is first mapped through
 * the item's rotation, then tested against a scale button at the top-right of item_line_rect and
 * against that rect. Dragging uses raw screen coordinates, and rotate_move sets angle and scale
 * from the collage center. When the parent clip rect changes, setNewStampPositionForRatio keeps
 * the item at the same relative spot inside the new rect.
 */
package com.privodex.Moldiv.deco.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.privodex.GlobalFeature;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.model.Layout;

public class CollageControlView extends DecoControlView
{
		
    public boolean isCollageMode;
    private Rect scale_but;
    private float itemLoadRatio;
    
    public CollageControlView(Context context, int index, Drawable drawable, float itemLoadRatio)
    {
    	super(context, index, drawable);
    	// The ratio starts at 1; setItemSize lowers it only when the image must shrink.
    	this.itemLoadRatio = 1; // init ratio
    }

    /**
     * The current stamp must be a BitmapDrawable, since its bitmap is recycled before the swap.
     * Size uses the stored itemLoadRatio, then position and line rect are refreshed before
     * invalidating.
     */
    public void changeDrawable(Drawable d, float itemLoadRatio)
    {
    	if(deco_stamp!=null)
    	{
    		((BitmapDrawable)deco_stamp).getBitmap().recycle();
    		deco_stamp = null;
    	}
    	
    	deco_stamp = d;
    	setChangedItemSize();
    	
    	setStampPosition();
    	setLineRect();
    	invalidate();
    }
    
    /**
     * Swaps the bitmap only: no resizing, repositioning or redraw.
     */
    public void changeDrawableForSave(Drawable d)
    {
        if(deco_stamp!=null)
        {
            ((BitmapDrawable)deco_stamp).getBitmap().recycle();
            deco_stamp = null;
        }
        
        deco_stamp = d;
    }
    
    @Override
	public TouchStatus checkTouch(float x, float y)
	{
		mappingPosition(x, y);
    	
		x = mapped_point.x;
		y = mapped_point.y;

		// The scale button is a square of side 2*buttonW centered on the top-right corner of
		// item_line_rect; with right 300, top 50 and buttonW 20 it covers (280,30)-(320,70).
		int sx = (int) (item_line_rect.right - buttonW);
		int sy = (int) (item_line_rect.top - buttonW);
		scale_but = new Rect(sx, sy, sx + (int) (2 * buttonW), sy + (int) (2 * buttonW));

		if (scale_but.contains((int) x, (int) y))
		{
			return TouchStatus.SCALE;
		}
		
		if (item_line_rect.contains((int)x, (int)y))
		{
			return TouchStatus.STAMP;
		}

		return TouchStatus.NONE;
	}

    public float getItemLoadRatio() {
        return itemLoadRatio;
    }
    
    @Override
    protected void mappingPosition(float x, float y)
    {
		float scale = getScale();
		float angle = getAngle();
		
		Matrix matrix = new Matrix();
		// setRotate replaces the matrix, so the point is only rotated by -angle around the item
		// center, then truncated to ints in mapped_point.
		matrix.setScale(-scale, -scale, getCenterX(), getCenterY());
		matrix.setRotate(-angle, getCenterX(), getCenterY());
		
		float pts[] =  new float[2];
		pts[0] = x;
		pts[1] = y;
		
		matrix.mapPoints(pts);
		
		mapped_point.set((int)pts[0], (int)pts[1]);
    }
	
    @Override
    protected void onDraw(Canvas canvas) {
    	// Nothing is drawn, including super's drawing, outside collage mode.
    	if(!isCollageMode)
    		return;
    	super.onDraw(canvas);
    }
    
    @Override
    public void rotate_move(float x, float y) {
        // The angle is measured from the collage center to the touch, minus startAngle. Scale
        // divides the touch distance by the start distance times savedFrameRatio: with start
        // distance 100, ratio 1.5 and a touch 300 away, scale is 2.0.
        float angle = (float) Math.toDegrees((float) Math.atan2(collageY-y, collageX-x)) - startAngle;
        setAngle(angle);
        
        float w = Math.abs( collageX-x );
        float h = Math.abs( collageY-y );
        float distance = (float) Math.sqrt( w*w + h*h );
        
        float scale = distance/(getStartDistance()*DecoParentLayout.savedFrameRatio);
        setScale(scale);  
        
        invalidate();
    }
    
    @Override
	public void scrollBy(MotionEvent event)
	{
		float x = getStampX();
		float y = getStampY();

		float newX = event.getRawX();
		// The top cutout inset is removed so raw screen Y matches view coordinates.
		float newY = event.getRawY() - GlobalFeature.getCutoutInsetTop();
		
		// -999 marks a drag start: the finger-to-stamp offset is recorded then, so the item moves
		// with the finger without jumping to it.
		if(startX==-999 && startY==-999) {
			startX = newX-x;
			startY = newY-y;
		}
		
		scrollBy(newX-startX-x, newY-startY-y);
	}
   
    @Override
    public void setDefaultPosition(boolean center) {
    	super.setDefaultPosition(center);
    	
		// The parent reset may move the item, so stamp position and line rect are rebuilt before
		// redrawing.
		setStampPosition();
    	
    	setLineRect();
    	invalidate();
    }
    
    protected void setChangedItemSize() {
        // Intrinsic size times the load ratio times the shared frame ratio; an 800px image with
        // ratio 0.5 and frame ratio 1.5 becomes 600.
        itemW = (int) (deco_stamp.getIntrinsicWidth()*itemLoadRatio*DecoParentLayout.savedFrameRatio);
        itemH = (int) (deco_stamp.getIntrinsicHeight()*itemLoadRatio*DecoParentLayout.savedFrameRatio);
    }
    
    @Override
    protected void setItemSize(){
    	// The longer image side is capped at 70% of the clip rect's shorter side. With clip
    	// 1000x800 the cap is 560, so a 1200x600 image gets ratio about 0.467 and size 560x280.
    	// Square images take the width branch, and itemLoadRatio keeps its old value when no
    	// shrink is needed.
    	Rect clipRect = DecoLayout.deco_item_layout.getSavedClipRect();
    	
    	float max_size = Math.min(clipRect.width(), clipRect.height());
		
		if(deco_stamp.getIntrinsicHeight()>deco_stamp.getIntrinsicWidth())
		{
			itemW = deco_stamp.getIntrinsicWidth();
			itemH = deco_stamp.getIntrinsicHeight();
			
			if(itemH >max_size*0.7f)
			{
				itemLoadRatio = (max_size*0.7f)/(float)itemH;
				itemW = (int)(itemW*itemLoadRatio);
				itemH = (int)(max_size*0.7f);
			}
		}
		else
		{
			itemW = deco_stamp.getIntrinsicWidth();
			itemH = deco_stamp.getIntrinsicHeight();
			if(itemW >max_size*0.7f)
			{
				itemLoadRatio = (max_size*0.7f)/(float)itemW;
				itemW = (int)(max_size*0.7f);
				itemH = (int)(itemH*itemLoadRatio);
				
			}
			
		}
    }

    @Override
    public void setLineRect() {
		float item_centerX = item_rect.centerX();
		float item_centerY = item_rect.centerY();

		float item_scale = getScale();
		

		float distanceFromCenterX;
		float distanceFromCenterY;
		// 타블렛과 폰 체크
	    float it_contant_w = (40 * DecoParentLayout.savedFrameRatio);
		if(GlobalFeature.getScreenType().isTablet()){
			distanceFromCenterX = ( ( (itemW - it_contant_w) * item_scale) * 0.5f )*DecoParentLayout.getCurrentConfigurationRatio();
			distanceFromCenterY = ( ( (itemH - it_contant_w) * item_scale) * 0.5f )*DecoParentLayout.getCurrentConfigurationRatio();
		}
		else{
			distanceFromCenterX = ( ( (itemW - it_contant_w) * item_scale) * 0.5f );
			distanceFromCenterY = ( ( (itemH - it_contant_w) * item_scale) * 0.5f );
		}

		
		
		item_line_rect.set((int) (item_centerX - distanceFromCenterX), (int) (item_centerY - distanceFromCenterY), (int) (item_centerX + distanceFromCenterX),
				(int) (item_centerY + distanceFromCenterY));
	}
    
    @Override
    public void setNewStampPositionForRatio(Rect beforeRatio, Rect afterRatio) {
		
		Layout.LayoutType layoutType = LayoutManager.sharedInstance().getCurrentLayout().getType();
		
	    float rectRatioX, rectRatioY;
		float itemRatioX, itemRatioY;
		float changedX, changedY;
		
		{//일단 이전 rect를 기준으로 item의 위치를 비율 값으로 환산
			// Both differences are zero, so itemRatio is the item's offset inside beforeRatio as a
			// fraction of its size.
			rectRatioX = beforeRatio.left - beforeRatio.left;
			rectRatioY = beforeRatio.top - beforeRatio.top;
			
			itemRatioX = (collageX - beforeRatio.left)-rectRatioX;
            itemRatioY = (collageY - beforeRatio.top)-rectRatioY;
            
			itemRatioX /= beforeRatio.width();
			itemRatioY /= beforeRatio.height();
		}
		
		{//위에서 구한 비율값을 현재의 rect의 크기에 적용하여 새로운 item의 위치를 구해냄
			changedX = afterRatio.left;
			changedY = afterRatio.top;
			
			// The fraction is applied to afterRatio: collageX 250 in a rect at left 0, width 1000
			// gives 0.25, which lands at 100 + 0.25*800 = 300 in a rect at left 100, width 800.
			rectRatioX = (afterRatio.width()*itemRatioX)+changedX;
			rectRatioY = (afterRatio.height()*itemRatioY)+changedY;
			
			changedX = rectRatioX;
			changedY = rectRatioY;
		}
		
		setChangedItemSize();
		// In Collage layouts the stamp point is set through setStampXY; otherwise only collageX
		// and collageY change.
		if(layoutType == Layout.LayoutType.Collage) {
			setStampXY(changedX, changedY);
		} else {
			collageX = changedX;
        	collageY = changedY;
		}
		
		// The final position comes from getPositionRatioValues applied to the shared clipRect, and
		// it overwrites collageX and collageY set above before the stamp position is refreshed.
		PointF itemRatioPoint = getPositionRatioValues();
        
		changedX = DecoParentLayout.clipRect.width() * itemRatioPoint.x;
        changedY = DecoParentLayout.clipRect.height() * itemRatioPoint.y;
        changedX += DecoParentLayout.clipRect.left;
        changedY += DecoParentLayout.clipRect.top;
        
        collageX = changedX;
    	collageY = changedY;
    	
    	setStampPosition();
	}
    
}
