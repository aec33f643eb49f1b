/*
 * Face box whose size comes from a rectangle given to setFrame and whose on-screen area follows
 * its translation and scale. onMeasure reports only the frame's width and height. getViewArea
 * turns the frame size, scale and translation into the visible rectangle, and
 * cornerImageFrameWithCorner cuts a corner-length square out of one corner of it for the bracket
 * views.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.content.Context;
import android.graphics.Rect;

import com.privodex.lib.control.ui.JBCViewGroup;
import com.privodex.lib.others.JBResource;

public class JBGLCaptureFaceView extends JBCViewGroup {

	private static final String TAG = "JBGLCaptureFaceView";
	private Rect viewRect = new Rect();
	
	public static float cornerLength() {
        return JBResource.getPxInt(30.0f);
    }

    /**
     * Public static, shared by every instance, and not used in this class.
     */
    public static int faceId;

    public enum UIRectCorner {
    	UIRECTCORNERTOPLEFT, UIRECTCORNERTOPRIGHT, UIRECTCORNERBOTTOMLEFT, UIRECTCORNERBOTTOMRIGHT;
    	
    	public int asInt() {
        	switch (this) {
        	case UIRECTCORNERTOPLEFT: return 0;
        	case UIRECTCORNERTOPRIGHT: return 1; 
        	case UIRECTCORNERBOTTOMLEFT: return 2; 
        	case UIRECTCORNERBOTTOMRIGHT: return 3;
        	default: return 0;
        	}
        }
        
        /**
         * Inverse of asInt. Any value other than 0 to 3 falls back to top-left.
         */
        public static UIRectCorner fromInt(int i) {
            if (i == UIRECTCORNERTOPLEFT.asInt()) {
                return UIRECTCORNERTOPLEFT;
            } else if (i == UIRECTCORNERTOPRIGHT.asInt()) {
                return UIRECTCORNERTOPRIGHT;
            } else if (i == UIRECTCORNERBOTTOMLEFT.asInt()) {
                return UIRECTCORNERBOTTOMLEFT;
            } else if (i == UIRECTCORNERBOTTOMRIGHT.asInt()) {
                return UIRECTCORNERBOTTOMRIGHT;
            }

            return UIRECTCORNERTOPLEFT;
    	}
    }
    
    public JBGLCaptureFaceView(Context context) {
    	super(context);
    }
    
    /**
     * Any value other than the first three corners, including null, falls to the bottom-right
     * branch.
     */
    public Rect cornerImageFrameWithCorner(UIRectCorner corner) {
    	int length = (int)cornerLength();
    	
    	Rect viewArea = getViewArea();
    	
    	if (corner == UIRectCorner.UIRECTCORNERTOPLEFT) {
    		return new Rect(viewArea.left, viewArea.top, viewArea.left + length, viewArea.top + length);
    	} else if (corner == UIRectCorner.UIRECTCORNERTOPRIGHT) {
    		return new Rect(viewArea.right - length, viewArea.top, viewArea.right, viewArea.top + length);
    	} else if (corner == UIRectCorner.UIRECTCORNERBOTTOMLEFT) {
    		return new Rect(viewArea.left, viewArea.bottom - length, viewArea.left + length, viewArea.bottom);
    	} else {
    		return new Rect(viewArea.right - length, viewArea.bottom - length, viewArea.right, viewArea.bottom);
    	}
    }
    
    /**
     * Only the frame's width and height are used, not its origin. Position comes from the
     * translation, and the scale shrink is split equally between both sides. Example: width 200,
     * scaleX 0.5 and translationX 10 give a margin of 50, a left of 60 and a right of 160. A scale
     * above 1 makes the margins negative, so the area grows.
     */
    public Rect getViewArea() {
    	int width = viewRect.width();
    	int height = viewRect.height();
    	
    	int marginLeft = (int)(width - width * getScaleX()) / 2;
    	int marginTop = (int)(height - height * getScaleY()) / 2;

    	return new Rect((int)(getTranslationX() + marginLeft), (int)(getTranslationY() + marginTop), (int)(getTranslationX() + width - marginLeft), (int)(getTranslationY() + height - marginTop));
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// Ignores the measure specs, so the parent cannot resize this view. Until setFrame is
    	// called it measures 0 by 0.
    	this.setMeasuredDimension(viewRect.width(), viewRect.height());
    }
    
    public void setFrame(Rect rect) {
    	// Copies the values, so later changes to the caller's Rect do not affect this view. A new
    	// size takes effect at the next measure pass.
    	viewRect.set(rect);
    }
}
