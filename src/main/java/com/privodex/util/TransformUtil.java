/*
 * Bitmap helpers for texture rendering; each runs under the TransformUtil class lock, so calls are
 * serialized. getTextureImage flips and rotates a bitmap according to a TextureTransform.
 * textureTransform resizes or tiles a bitmap to the target size for a TextureMode, wraps the
 * result through ImageLegacyEngine.createBitmapInfoWithBitmap and recycles intermediates.
 * textureTransformWithModeName maps a name to a mode, defaulting to ASPECT_FIT for null.
 */
package com.privodex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.privodex.aimg.engine.BitmapInfo;
import com.privodex.aimg.engine.ImageLegacyEngine;
import com.privodex.aimg.engine.model.TextureMode;
import com.privodex.aimg.engine.model.TextureTransform;

public class TransformUtil {

	public static Bitmap getTextureImage(Bitmap bitmap, TextureTransform transform, int width, int height) {

		synchronized (TransformUtil.class) {

	    	Matrix originMatrix = new Matrix();
	    	Matrix scaleMatrix = new Matrix();
	    	Matrix translateMatrix = new Matrix();

			// FLIP_LEFT and FLIP_RIGHT mirror horizontally and FLIP and FLIP_DOWN mirror
			// vertically, around the integer-divided center.
			if (transform == TextureTransform.FLIP_LEFT || transform == TextureTransform.FLIP_RIGHT) {
				scaleMatrix.setScale(-1, 1, width / 2, height / 2);
			} else if (transform == TextureTransform.FLIP || transform == TextureTransform.FLIP_DOWN) {
				scaleMatrix.setScale(1, -1, width / 2, height / 2);
			}

			// RIGHT turns 90, LEFT 180 and DOWN 270 degrees; other values leave the rotation as
			// identity.
			if (transform == TextureTransform.RIGHT || transform == TextureTransform.FLIP_RIGHT) {
				translateMatrix.postRotate(90, width / 2, height / 2);
			} else if (transform == TextureTransform.LEFT || transform == TextureTransform.FLIP_LEFT) {
				translateMatrix.postRotate(180, width / 2, height / 2);
			} else if (transform == TextureTransform.DOWN || transform == TextureTransform.FLIP_DOWN) {
				translateMatrix.postRotate(270, width / 2, height / 2);
			}

			// setConcat(scale, rotate) maps points by the rotation first and then the flip.
			originMatrix.setConcat(scaleMatrix, translateMatrix);

			// The region 0,0,width,height must lie inside the source. After a 90 or 270 degree
			// turn of a non-square region, the result's width and height are swapped.
			return Bitmap.createBitmap(bitmap, 0, 0, width, height, originMatrix, false);
		}
	}

	public static BitmapInfo textureTransform(Bitmap bitmap, TextureMode mode, int width, int height) {
		
		synchronized (TransformUtil.class) {
			
			if (bitmap == null || bitmap.isRecycled()) return null;
			
			Bitmap resizedBitmap = null;
			
			// ASPECT_FILL, ASPECT_FIT : scale to square
			if (mode == TextureMode.ASPECT_FILL) {
				// Example: a 300×200 target scales the source to a 300×300 square and crops 50
				// rows from the top and bottom, with x offset 0, giving a centered 300×200 result.
				int length = Math.max(width, height);
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, length, length, true);
				resizedBitmap = Bitmap.createBitmap(scaledBitmap, (length > width ? ((length - width) / 2) : 0), (length > height ? ((length - height) / 2) : 0), width, height);
			// The scaled square is recycled only when it is neither the crop result nor the
			// caller's bitmap.
			if (resizedBitmap != scaledBitmap) {
						
					if (bitmap != scaledBitmap) {
						scaledBitmap.recycle();
					}					
				}
				
			} else if (mode == TextureMode.ASPECT_FIT) {
				// The target's aspect ratio is ignored: a 300×200 target gives a 200×200 square.
				int length = Math.min(width, height);
				resizedBitmap = Bitmap.createScaledBitmap(bitmap, length, length, true);
			
			} else if (mode == TextureMode.PATTERN) {
				// Tiles the source at its own size across the target; setBitmap(null) detaches the
				// canvas afterwards.
				resizedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(resizedBitmap);
				BitmapShader bitmapshader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				Paint paint = new Paint();
				paint.setShader(bitmapshader);
				canvas.drawPaint(paint);
				canvas.setBitmap(null);
			
			} else if (mode == TextureMode.RESIZED_PATTERN) {
				// Uses the smaller of the two ratios. A 400×200 target with a 100×100 source gives
				// ratios 4 and 2, so the tile is 200×200.
				double ratio = (float) width / (float) bitmap.getWidth();
				double heightRatio = (float) height / (float) bitmap.getHeight();
				if (!(ratio < heightRatio)) {
					ratio = heightRatio;					
				}
				// Tile sizes are truncated to int, so a tile can be a pixel short of the exact
				// ratio.
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * ratio), (int) (bitmap.getHeight() * ratio), true);
				
				resizedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(resizedBitmap);
				BitmapShader bitmapshader = new BitmapShader(scaledBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				Paint paint = new Paint();
				paint.setShader(bitmapshader);
				canvas.drawPaint(paint);
				canvas.setBitmap(null);
				
				if (scaledBitmap != bitmap) {
					scaledBitmap.recycle();
				}
			
			} else if (mode == TextureMode.FILL) {
				// FILL stretches to the exact target size without keeping the aspect ratio.
				resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			}
			
			BitmapInfo info = null;		
			// An unmatched mode leaves resizedBitmap null, and the method returns null.
			if (resizedBitmap != null) {
				info = ImageLegacyEngine.createBitmapInfoWithBitmap(resizedBitmap);
				
				// The resized bitmap is recycled right after createBitmapInfoWithBitmap returns,
				// unless it is the caller's bitmap; the caller's bitmap is never recycled in this
				// method.
				if (resizedBitmap != bitmap) {
					resizedBitmap.recycle();
				}
			}
			return info;
		}
	}

	public static TextureMode textureTransformWithModeName(String modeName) {
		
		synchronized (TransformUtil.class) {
			
			// Only null maps to ASPECT_FIT here; any other name goes to TextureMode.fromString,
			// and its result is returned as is.
			if (modeName == null) {				
				return TextureMode.ASPECT_FIT;
			}
			
			TextureMode textureMode = TextureMode.fromString(modeName);
			
			return textureMode;
		}
	}

}
