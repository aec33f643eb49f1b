/*
 * Static helpers for the inspiration screen: a screen-diagonal tablet test, a real display size
 * lookup, decoding resources into nine-patch or tiled drawables, a network check, and building the
 * media URLs for the first and later pages.
 */
package com.privodex.util.inspiration;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class Util {
	
	public static boolean isTablet(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    DisplayMetrics dm = new DisplayMetrics();
	    display.getMetrics(dm);
	    
	    Point realSize = new Point();
	    getDisplayRealSize(display, realSize);
	    
	    double x,y;
	    // In the 90 and 270 degree rotations each pixel axis is divided by the other axis's dpi.
	    if ((display.getRotation() == Surface.ROTATION_90) || (display.getRotation() == Surface.ROTATION_270)) {
	    	x = realSize.x / dm.ydpi;
		    y = realSize.y / dm.xdpi;
		} else {
			x = realSize.x / dm.xdpi;
		    y = realSize.y / dm.ydpi;
		}
	    
	    // Diagonal in inches, with 6.6 or more counting as a tablet. For 1080 x 1920 px at 480 dpi
	    // the sides are 2.25 and 4 inches, giving a diagonal of about 4.59, so the result is
	    // false.
	    double screenSize = Math.sqrt(Math.pow(x,2) + Math.pow(y,2));
	    if (screenSize >= 6.6) {
	    	return true;
	    } else {
	    	return false;
	    }
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void getDisplayRealSizeLowerJellybean(Display display, Point outSize) throws Exception {
		Class c = Display.class;
		Method method = c.getMethod("getRawWidth");
		outSize.x  = (Integer) method.invoke(display);
		method = c.getMethod("getRawHeight");
		outSize.y = (Integer) method.invoke(display);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private static void getDisplayRealSizeUpperJellybean(Display display, Point size) throws Exception {
		display.getRealSize(size);
	}
	
	/**
	 * Fills size with the full display size. If getRealSize throws an Exception, it falls back to
	 * the metrics' widthPixels and heightPixels.
	 */
	public static void getDisplayRealSize(Display display, Point size) {
		try {
			// For JellyBean 4.2(API 17) and onward
			getDisplayRealSizeUpperJellybean(display, size);
		} catch(Exception ex) {
			// Below API level 17
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			size.x = dm.widthPixels;
			size.y = dm.heightPixels;
		}
	}
	
	@SuppressWarnings("deprecation")
	public static Drawable getDrawable(Context context, int drawableId) {
		Resources res = context.getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(res, drawableId);
		byte[] chunk = bitmap.getNinePatchChunk();
		
		// A resource carrying a nine-patch chunk becomes a stretchable NinePatchDrawable with
		// empty padding; anything else is wrapped as a plain BitmapDrawable.
		if(NinePatch.isNinePatchChunk(chunk)) {
			Log.i("test-getDrawable", "isNinePatchChunk");
			return new NinePatchDrawable(res, bitmap, chunk, new Rect(), null);
		} else {
			Log.i("test-getDrawable", "isNotNinePatch");
			return new BitmapDrawable(res, bitmap);
		}
	}
	
	public static Drawable getTileDrawable(Context context, int drawableId, boolean repeatX, boolean repeatY) {
		return getTileDrawable(context, drawableId, repeatX, repeatY, 0, 0);
	}

	@SuppressWarnings("deprecation")
	public static Drawable getTileDrawable(Context context, int drawableId, boolean repeatX, boolean repeatY, int width, int height) {
		Resources res = context.getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(res, drawableId);
		// Zero for both width and height keeps the decoded size. If only one is given, the other
		// keeps the bitmap's own value, so a 100 x 40 image with width 200 becomes 200 x 40.
		if (width != 0 || height != 0) {
			if (width == 0) {
				width = bitmap.getWidth();
			}
			if (height == 0) {
				height = bitmap.getHeight();
			}
			Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
			// The decoded original is recycled once the scaled copy exists, so only the scaled
			// bitmap may be used after this.
			bitmap.recycle();
			bitmap = resizedBitmap;
		}
		BitmapDrawable drawable = new BitmapDrawable(res, bitmap);
		
		if (repeatX) {
			drawable.setTileModeX(Shader.TileMode.REPEAT);
		}
		if (repeatY) {
			drawable.setTileModeY(Shader.TileMode.REPEAT);
		}
		
		return drawable;
	}
	
	public static boolean isNetworkConnectionAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network returns false. A network that is still connecting already counts as
		// available.
		if (info == null) {
			return false;
		} else {
			NetworkInfo.State network = info.getState();
			return (network == NetworkInfo.State.CONNECTED || network == NetworkInfo.State.CONNECTING);
		}
	}
	
	/**
	 * Next-page URL: the media path for the user with the given id appended as the max_id query
	 * value. Passing the previous page's last post id asks for the posts after it.
	 */
	public static String getMediaPathMaxId(String name, String maxId) {
		return String.format("http://instagram.com/%s/media?max_id=%s", name, maxId);
	}
	
	public static String getMediaPath(String name) {
		return String.format("http://instagram.com/%s/media", name);
	}
	
}
