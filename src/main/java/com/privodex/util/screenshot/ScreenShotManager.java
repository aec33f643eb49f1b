/*
 * Lazily created single instance holding at most one cached bitmap of a rendered view, kept until
 * removeBitmap or the next capture replaces it.
 */
package com.privodex.util.screenshot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

public class ScreenShotManager {
	
    private static ScreenShotManager manager = null;
    private Bitmap screenshot = null;
    
    public static ScreenShotManager getInstance(){
        if(manager == null){
            manager = new ScreenShotManager();
        }
        return manager;
    }
    
    public Bitmap getCachedBitmap(){
    	return screenshot;
    }
    
    public void removeBitmap(){
    	if(screenshot!=null){
    		screenshot.recycle();
    		screenshot = null;
    	}
    }
    
	public Bitmap takeScreenShot(View view) {
		
		// Recycles the previous capture, so bitmaps returned by earlier calls become unusable.
		removeBitmap();
		
		Log.i("test","1");
		// A view not yet laid out has zero width or height, which makes createBitmap throw.
		screenshot = Bitmap.createBitmap(
			view.getWidth(),
			view.getHeight(), Bitmap.Config.ARGB_8888);
		Log.i("test","2");
		Canvas canvas = new Canvas(screenshot);
		Log.i("test","3");
		view.draw(canvas);
		Log.i("test","4");
		return screenshot;
	}
}
