/*
 * Wraps a native image library, loaded once when the class is initialized, behind static methods
 * that take and return BitmapInfo values. The Java-side helpers decode, scale, crop or tint
 * android Bitmaps, wrap the result with createBitmapInfoWithBitmap and then recycle the
 * intermediate Bitmap. The blend and transform enums tie each mode to a fixed integer index.
 * JBDrawMaskOptions carries mask settings that convert to a string-keyed map and back, or to a
 * fixed 21-float array of the kind MakeShapeMask accepts. The glass helpers shrink a screenshot so
 * its long side is at most 400 pixels and then tint it in place with createGlassBitmap.
 */
package com.privodex.aimg.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.filter.Filter;
import com.privodex.aimg.engine.model.TextureMode;
import com.privodex.util.AssetUtil;
import com.privodex.util.TransformUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageLegacyEngine {

	static {

		// Running in the static initializer means the library is loaded before any native method
		// below can be called; if it cannot be found, class initialization fails with
		// UnsatisfiedLinkError.
		System.loadLibrary("JBEngine");
	}

	private static final String TAG =  ImageLegacyEngine.class.getSimpleName();

	// GLOBAL

	public static  enum JBLegacyImageTextureBlendMode {

		/**
		 * Each value equals the constant's declaration position, and Total is a sentinel rather
		 * than a real mode.
		 */
		Lighten(0), Screen(1), ColorDodge(2), LinearDodge(3),
		Overlay(4), SoftLight(5), HardLight(6),
		Darken(7), Multiply(8), ColorBurn(9),
		Difference(10), Exclusion(11),
		Total(12)
		;

		private final int value;

		JBLegacyImageTextureBlendMode(int value) {

			this.value = value;
		}

		/**
		 * Looks the mode up by ordinal, which matches the stored value only because the values run
		 * 0..12 in declaration order. Index 12 returns Total, and any index outside 0..12 throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public static JBLegacyImageTextureBlendMode getValue(int index) {

			return JBLegacyImageTextureBlendMode.values()[index];
		}

		/**
		 * Returns 12, the number of real modes, read from the Total sentinel, so a new mode has to
		 * be inserted before Total and Total's value raised.
		 */
		public static int getCount() {

			return Total.value;
		}

		public static int getBlendIndex(JBLegacyImageTextureBlendMode mode) {

			return mode.value;
		}
	}

	public static enum JBLegacyImageDoubleExposureBlendMode {

		/**
		 * Inserting LinearLight, PinLight and LinearBurn shifts the later indexes relative to the
		 * texture blend enum, so an index from one enum must not be used with the other. For
		 * example, 7 is Darken there but LinearLight here.
		 */
		Lighten(0), Screen(1), ColorDodge(2), LinearDodge(3),
		Overlay(4), SoftLight(5), HardLight(6), LinearLight(7), PinLight(8),
		Darken(9), Multiply(10), ColorBurn(11), LinearBurn(12),
		Difference(13), Exclusion(14),
		Total(15)
		;

		private final int value;

		JBLegacyImageDoubleExposureBlendMode(int value) {

			this.value = value;
		}

		public static JBLegacyImageDoubleExposureBlendMode getValue(int index) {

			return JBLegacyImageDoubleExposureBlendMode.values()[index];
		}

		public static int getCount() {

			return Total.value;
		}

		public static int getBlendIndex(JBLegacyImageDoubleExposureBlendMode mode) {

			return mode.value;
		}

		/**
		 * Maps each real mode to an upper-case label with spaces between words; Total matches no
		 * branch and yields null.
		 */
		public String asFlurryString() {

			if(this == Lighten) 			{ return "LIGHTEN";			}
			else if(this == Screen) 		{ return "SCREEN";			}
			else if(this == ColorDodge) 	{ return "COLOR DODGE";		}
			else if(this == LinearDodge) 	{ return "LINEAR DODGE";	}
			else if(this == Overlay) 		{ return "OVERLAY";   		}
			else if(this == SoftLight) 		{ return "SOFT LIGHT";		}
			else if(this == HardLight) 		{ return "HARD LIGHT";		}
			else if(this == LinearLight) 	{ return "LINEAR LIGHT";	}
			else if(this == PinLight) 		{ return "PIN LIGHT";		}
			else if(this == Darken) 		{ return "DARKEN";			}
			else if(this == Multiply) 		{ return "MULTIPLY";		}
			else if(this == ColorBurn) 		{ return "COLOR BURN";		}
			else if(this == LinearBurn) 	{ return "LINEAR BURN";		}
			else if(this == Difference) 	{ return "DIFFERENCE";		}
			else if(this == Exclusion) 		{ return "EXCLUSION";		}
			else return null;
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Texture Type Transform Modulars
	////////////////////////////////////////////////////////////////////////////////////////////////

	public static enum JBLegacyImageTextureMode {

		/**
		 * These constants carry no explicit value, so only their ordinal positions 0..4 identify
		 * them.
		 */
		JBLegacyImageTextureFill,
		JBLegacyImageTextureAspectFit,
		JBLegacyImageTextureAspectFit2,
		JBLegacyImageTextureResizedPattern,
		JBLegacyImageTexturePattern,
	}

	public static enum JBLegacyImageTextureTransform {

		/**
		 * As with the blend enums, each value equals the ordinal, so getValue works as a lookup by
		 * value and Total (8) is the count of transforms.
		 */
		JBLegacyImageTextureTransformNone(0),
		JBLegacyImageTextureTransformLeft(1),
		JBLegacyImageTextureTransformDown(2),
		JBLegacyImageTextureTransformRight(3),
		JBLegacyImageTextureTransformFlip(4),
		JBLegacyImageTextureTransformFlipLeft(5),
		JBLegacyImageTextureTransformFlipDown(6),
		JBLegacyImageTextureTransformFlipRight(7),
		JBLegacyImageTextureTransformTotal(8),		// total number of texture transforms

		;

		private final int value;

		JBLegacyImageTextureTransform(int value) {

			this.value = value;
		}

		public static JBLegacyImageTextureTransform getValue(int index) {

			return JBLegacyImageTextureTransform.values()[index];
		}
	}

	// HASHMAPs

	public static class JBDrawMaskOptions {
		/**
		 * Every field is a float, including shapeType, hasAlpha and reverse, so each copies
		 * straight into the float array built by drawMaskOptionsWithArray.
		 */
		public float ratio;
		public float left;
		public float top;
		public float shapeType;
		public float startR;
		public float startG;
		public float startB;
		public float startA;
		public float endR;
		public float endG;
		public float endB;
		public float endA;
		public float lengthX;
		public float lengthY;
		public float centerX;
		public float centerY;
		public float angle;
		public float distance;
		public float maxDistance;
		public float value;
		public float hasAlpha;
		public float reverse;
		public float imageWidth;
		public float imageHeight;
	}

	/**
	 * Boxes all 24 fields as Float under keys spelled like the field names.
	 * drawMaskOptionsWithHashMap reads back exactly these keys, so a renamed key has to change in
	 * both methods.
	 */
	public static HashMap<String, Object> hashMapWithDrawMaskOptions(JBDrawMaskOptions options) {

		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("ratio", options.ratio);
		params.put("left", options.left);
		params.put("top", options.top);
		params.put("shapeType", options.shapeType);
		params.put("startR", options.startR);
		params.put("startG", options.startG);
		params.put("startB", options.startB);
		params.put("startA", options.startA);
		params.put("endR", options.endR);
		params.put("endG", options.endG);
		params.put("endB", options.endB);
		params.put("endA", options.endA);
		params.put("lengthX", options.lengthX);
		params.put("lengthY", options.lengthY);
		params.put("centerX", options.centerX);
		params.put("centerY", options.centerY);
		params.put("angle", options.angle);
		params.put("distance", options.distance);
		params.put("maxDistance", options.maxDistance);
		params.put("value", options.value);
		params.put("hasAlpha", options.hasAlpha);
		params.put("reverse", options.reverse);
		params.put("imageWidth", options.imageWidth);
		params.put("imageHeight", options.imageHeight);

		return params;
	}

	/**
	 * Packs 21 of the 24 fields and leaves out ratio, left and top. The positions do not follow
	 * the field order: centerX and centerY sit at 9 and 10 ahead of lengthX and lengthY, and value
	 * sits at 18 after hasAlpha and reverse. Anything that reads the array by index depends on
	 * this layout.
	 */
	public static float[] drawMaskOptionsWithArray(JBDrawMaskOptions options) {

		// The length 21 has to cover the highest index written, 20.
		float[] params = new float[21];

		params[0] = options.shapeType;
		params[1] = options.startR;
		params[2] = options.startG;
		params[3] = options.startB;
		params[4] = options.startA;
		params[5] = options.endR;
		params[6] = options.endG;
		params[7] = options.endB;
		params[8] = options.endA;
		params[9] = options.centerX;
		params[10] = options.centerY;
		params[11] = options.lengthX;
		params[12] = options.lengthY;
		params[13] = options.angle;
		params[14] = options.distance;
		params[15] = options.maxDistance;
		params[16] = options.hasAlpha;
		params[17] = options.reverse;
		params[18] = options.value;
		params[19] = options.imageWidth;
		params[20] = options.imageHeight;

		return params;
	}

	/**
	 * Each lookup is cast to Float and then unboxed into a float field. A missing key yields null
	 * and throws NullPointerException on unboxing, and a value stored as Double or Integer throws
	 * ClassCastException, so the map needs all 24 keys holding Float values, as
	 * hashMapWithDrawMaskOptions produces.
	 */
	public static JBDrawMaskOptions drawMaskOptionsWithHashMap(HashMap<String, Object> options) {

		JBDrawMaskOptions maskOptions = new JBDrawMaskOptions();

		maskOptions.ratio = (Float) options.get("ratio");
		maskOptions.left = (Float) options.get("left");
		maskOptions.top = (Float) options.get("top");
		maskOptions.shapeType = (Float) options.get("shapeType");
		maskOptions.startR = (Float) options.get("startR");
		maskOptions.startG = (Float) options.get("startG");
		maskOptions.startB = (Float) options.get("startB");
		maskOptions.startA = (Float) options.get("startA");
		maskOptions.endR = (Float) options.get("endR");
		maskOptions.endG = (Float) options.get("endG");
		maskOptions.endB = (Float) options.get("endB");
		maskOptions.endA = (Float) options.get("endA");
		maskOptions.lengthX = (Float) options.get("lengthX");
		maskOptions.lengthY = (Float) options.get("lengthY");
		maskOptions.centerX = (Float) options.get("centerX");
		maskOptions.centerY = (Float) options.get("centerY");
		maskOptions.angle = (Float) options.get("angle");
		maskOptions.distance = (Float) options.get("distance");
		maskOptions.maxDistance = (Float) options.get("maxDistance");
		maskOptions.value = (Float) options.get("value");
		maskOptions.hasAlpha = (Float) options.get("hasAlpha");
		maskOptions.reverse = (Float) options.get("reverse");
		maskOptions.imageWidth = (Float) options.get("imageWidth");
		maskOptions.imageHeight = (Float) options.get("imageHeight");

		return maskOptions;
	}

	/**
	 * Create BitmapInfo; PNG and JPEG are decoded natively, other formats through BitmapLoader.
	 *
	 * @param pictureInfo
	 * @return
	 */
	public static BitmapInfo createBitmapInfo(PictureInfo pictureInfo) {
		// The choice rests only on the extension PictureInfo takes from the Uri path. A path
		// ending in ".JPEG" goes to native decoding, while a path with no extension goes to
		// BitmapLoader.
		if (pictureInfo.isPng() || pictureInfo.isJpeg()) {
			return createBitmapInfoNative(pictureInfo);
		} else {
			// On this path the orientation degree is applied while decoding; the native path
			// instead receives the whole PictureInfo.
			Bitmap bitmap = BitmapLoader.getBitmap(pictureInfo.getUri(), pictureInfo.getOrientationDegree(), BitmapLoader.Mode.BITMAP_FACTORY);
			BitmapInfo bitmapInfo = createBitmapInfoWithBitmap(bitmap);
			// The decoded Bitmap is recycled as soon as it has been wrapped, so it is not kept
			// past this call.
			bitmap.recycle();

			return bitmapInfo;
		}
	}

	/**
	 * Both sides are scaled and then truncated toward zero. For example, 1001x750 at ratio 0.5
	 * gives 500x375.
	 */
	public static AGSize getSizeForResizeWithRatio(AGSize model, float ratio){

		return new AGSize((int)(model.width*ratio),(int)(model.height*ratio));
	}

	/**
	 * Shrinks the longer side to maximum and scales the other side to keep the aspect ratio, but
	 * never enlarges. A square falls into the else branch. For example, with maximum 1000,
	 * 4000x3000 becomes 1000x750, 3000x4000 becomes 750x1000, and 800x600 comes back as an
	 * unchanged copy.
	 */
	public static AGSize getSizeForResizeWithMaximum(AGSize model, float maximum){

		AGSize size = new AGSize(model);

		if(model.width>model.height){
			if((float)model.width>maximum)
				size.set((int)maximum,(int)(maximum*(float)model.height/(float)model.width));
		}
		else{
			if((float)model.height>maximum)
				size.set((int)((float)model.width*maximum/(float)model.height),(int)maximum);
		}

		return size;
	}

	/**
	 * Center-crops to the target. It scales so the shorter source side spans the target width
	 * (portrait or square) or the target height (landscape), then shifts the longer side back by
	 * half its excess.
	 */
	public static BitmapInfo ResizeAndCrop(BitmapInfo bi, AGSize targetDimension){
		// The Bitmap taken from bi is recycled once it has been drawn, but bi itself is not
		// released here.
		Bitmap destDrawingCache = bi.getBitmap();
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

		float scale = 0;
		float dy = 0;
		float dx = 0;
		if(bi.getWidth() <= bi.getHeight()){
			scale = (float)targetDimension.width/(float)bi.getWidth();
			// The offset is worked out in integer arithmetic and in source pixels, because it is
			// applied after canvas.scale. For example, for 1000x1500 into 500x500 the scale is 0.5
			// and dy is -250, so rows 250..1249 fill the output; an odd excess such as 501
			// truncates to 250.
			dy = - (bi.getHeight()-bi.getWidth())/2;
		}
		else {
			scale = (float)targetDimension.height /(float)bi.getHeight();
			dx = -(bi.getWidth()-bi.getHeight())/2;
		}

		Bitmap resizedBitmap = Bitmap.createBitmap(targetDimension.width, targetDimension.height, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(resizedBitmap);
		canvas.scale(scale, scale);
		canvas.drawBitmap(destDrawingCache, dx, dy, p);
		// Detaching the canvas drops its reference to resizedBitmap before that bitmap is wrapped
		// and recycled.
		canvas.setBitmap(null);
		destDrawingCache.recycle();

		BitmapInfo reBi = createBitmapInfoWithBitmap(resizedBitmap);
		resizedBitmap.recycle();
		return reBi;

	}

	/**
	 * Scale the bitmap down to at most 400 pixels by the screen size and make it a glass bitmap.
	 * @param context
	 * @param screenBitmap
	 * @return
	 */
	public static Bitmap getBlurredScreenShot(Context context, Bitmap screenBitmap) {

		// The scaled size is derived from the display's pixel size, not from the bitmap's own
		// size, so the result has the screen's aspect ratio. For example, a 1080x1920 display
		// gives 225x400. When the display's long side is 400 or less, the caller's bitmap itself
		// is tinted and returned.
		int screenWidth 	= context.getResources().getDisplayMetrics().widthPixels;
		int screenHeight 	= context.getResources().getDisplayMetrics().heightPixels;

		int maxSize = 400;

		if(Math.max(screenHeight,screenWidth) > maxSize) {

			if(screenWidth>screenHeight){
				screenBitmap = Bitmap.createScaledBitmap(screenBitmap, maxSize, (int)((float)screenHeight*((float)maxSize/(float)screenWidth)), false);
			}else{
				screenBitmap = Bitmap.createScaledBitmap(screenBitmap, (int)((float)screenWidth*((float)maxSize/(float)screenHeight)), maxSize, false);
			}


		}

		// These are the same dark tint and 0.6 opacity that the View overload passes by default.
		// createGlassBitmap returns nothing, and this method returns the bitmap it handed to
		// createGlassBitmap.
		int r = 50;
		int g = 50;
		int b = 50;
		float opacity = 0.6f;

		ImageLegacyEngine.createGlassBitmap(screenBitmap, r, g, b, opacity);
		return screenBitmap;
	}

	/**
	 * Blur background
	 * @param context
	 * @param v
	 * @return
	 */
	public static Bitmap getBlurredScreenShot(Context context, View v) {

		return getBlurredScreenShot(context, v, 50, 50, 50, 0.6f);
	}

	public static Bitmap getBlurredScreenShot(Context context, View v, int r, int g, int b, float opacity) {

        // Enable cache
        v.buildDrawingCache();

		Bitmap screenBitmap = null;
		float density = context.getResources().getDisplayMetrics().density;
		// Dividing by density measures the screen in density-independent units. For example,
		// 1080x1920 at density 3 is 360x640, which exceeds 400, so the drawing cache is scaled to
		// 225x400.
		int screenWidth 	= (int)(context.getResources().getDisplayMetrics().widthPixels/density);
		int screenHeight 	= (int)(context.getResources().getDisplayMetrics().heightPixels/density);

		int maxSize = 400;

		// Limit the size of bitmap
		if(Math.max(screenHeight, screenWidth) > maxSize) {

			if(screenWidth>screenHeight){
				screenBitmap = Bitmap.createScaledBitmap(v.getDrawingCache(), maxSize, (int)((float)screenHeight*((float)maxSize/(float)screenWidth)), false);
			}else{
				screenBitmap = Bitmap.createScaledBitmap(v.getDrawingCache(), (int)((float)screenWidth*((float)maxSize/(float)screenHeight)), maxSize, false);
			}

		}else{

			Bitmap drawingCache = v.getDrawingCache();
			// When no scaling happens, the tint is applied to a mutable copy, so the returned
			// bitmap is a separate object from the cache that destroyDrawingCache discards below.
			screenBitmap = drawingCache.copy(drawingCache.getConfig(), true);
		}

		ImageLegacyEngine.createGlassBitmap(screenBitmap, r, g, b, opacity);

		// The cache is destroyed only after tinting, because both branches read from it.
		v.destroyDrawingCache();

		return screenBitmap;
	}

	/**
	 * Draw the source bitmap scaled into the rect and cover it with the given color.
	 * @param screenBitmapSource
	 * @param size
	 * @param rect
	 * @param color
	 * @param autoSize
	 * @return
	 */
	public static Bitmap getGlassMenuBitmap(Bitmap screenBitmapSource, AGSize size, Rect rect, int color, boolean autoSize) {

		// With no source bitmap, the result is a 1x1 bitmap, and drawing the rect onto it is
		// clipped to that single pixel.
		if(screenBitmapSource==null){

			AGSize destSize = new AGSize(1,1);

			Bitmap returnBitmap = Bitmap.createBitmap(destSize.width, destSize.height, Bitmap.Config.ARGB_8888);

			Paint p = new Paint();
			p.setColor(color);
			p.setStyle(android.graphics.Paint.Style.FILL);

			Canvas canvas = new Canvas(returnBitmap);
			canvas.drawRect(rect, p);
			canvas.setBitmap(null);
			return returnBitmap;
		}

		Bitmap screenBitmap = screenBitmapSource;

		Bitmap destDrawingCache = screenBitmap;

		float scaleX = (float)rect.width()/(float)destDrawingCache.getWidth();
		float scaleY = (float)rect.height()/(float)destDrawingCache.getHeight();
		// Taking the larger ratio makes the scaled source cover the rect in both directions. For
		// example, a 400x225 source into an 800x600 rect gives ratios 2 and 2.67, so the scale is
		// 2.67.
		float scale = Math.max(scaleX, scaleY);
		float translationTop = 0;
		float translationLeft = 0;

		if(autoSize){
			// Continuing that example, the rect spans 300x225 source pixels at this scale. The
			// width 400 exceeds 300, so translationLeft is (300-400)/2 = -50; the height 225 does
			// not exceed 225, so translationTop stays 0.
			int scaleXPixel = (int)((float)rect.width()/scale);
			int scaleYPixel = (int)((float)rect.height()/scale);

			if(screenBitmap.getWidth()>scaleXPixel)
				translationLeft = (scaleXPixel-screenBitmap.getWidth())/2;
			if(screenBitmap.getHeight()>scaleYPixel)
				translationTop = (scaleYPixel-screenBitmap.getHeight())/2;
		}

		Bitmap returnBitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);

		Paint p = new Paint();
		p.setColor(color);
		p.setStyle(android.graphics.Paint.Style.FILL);
		Canvas canvas = new Canvas(returnBitmap);

		// The extra factor of 1.1 enlarges the drawing by 10% beyond the covering size. The
		// translations were computed for scale alone, so the extra size spills past the right and
		// bottom edges.
		float scaleP = scale*1.1f;
        canvas.scale(scaleP, scaleP);
		canvas.drawBitmap(destDrawingCache, translationLeft, translationTop, new Paint());

		// drawPaint fills the whole canvas with color over the drawn image, so the alpha of color
		// decides how much of the image shows through.
		canvas.drawPaint(p);

		canvas.setBitmap(null);
		return returnBitmap;
	}

	public static BitmapInfo ResizeBitmap(int newWidth, int newHeight, BitmapInfo bitmapInfo)
	{
		int width = getWidth(bitmapInfo);
		int height = getHeight(bitmapInfo);

		// When the size already matches, the caller gets the result of Copy rather than the input
		// itself.
		if (width == newWidth && height == newHeight) {
			return Copy(bitmapInfo);
		}

		Bitmap bitmap = getBitmap(bitmapInfo);
		// Passing true requests bilinear filtering. Both the Bitmap taken from bitmapInfo and the
		// scaled Bitmap are recycled, and the input BitmapInfo is left for the caller to release.
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		bitmap.recycle();
		BitmapInfo returnBitmap = createBitmapInfoWithBitmap(resizedBitmap);
		resizedBitmap.recycle();

		return returnBitmap;
	}



	/**
	 * Recolors the bitmap in place pixel by pixel and returns the same object; setPixel requires a
	 * mutable bitmap.
	 */
	public static Bitmap ChangeColorBitmapWithAlphaBitmap(Bitmap bitmap, int r, int g, int b)
	{
		float nr = r/255.0f;
		float ng = g/255.0f;
		float nb = b/255.0f;

		for (int y = 0; y < bitmap.getHeight(); y++)
		{
			for (int x = 0; x < bitmap.getWidth(); x++)
			{
				int pixel = bitmap.getPixel(x, y);
				// Alpha passes through unchanged, and oa is a per-pixel mix weight taken from the
				// ratio of red to alpha.
				float ca = Color.alpha(pixel)/255.0f;
				float oa = 0;
				// Skipping the division when alpha is 0 leaves oa at 0, which writes a fully
				// transparent white pixel.
				if (Color.alpha(pixel) != 0) {
					oa = 1.0f - Color.red(pixel)/(float)Color.alpha(pixel);
				}
				// Each channel blends from white toward the requested color by oa. For example,
				// with r=255 and g=b=0, a pixel with alpha 255 and red 0 gives oa=1 and becomes
				// opaque (255,0,0). A pixel with alpha 128 and red 64 gives oa=0.5, so red 255,
				// green and blue 128, and alpha 128.
				bitmap.setPixel(x, y, Color.argb(Math.round(255.0f * ca),
						Math.round(255.0f * ((1.0f-oa) + oa * nr)),
						Math.round(255.0f * ((1.0f-oa) + oa * ng)),
						Math.round(255.0f * ((1.0f-oa) + oa * nb))));
			}
		}

		return bitmap;
	}

	public static Bitmap loadLUTResource(String filterName) {

		return AssetUtil.getLUTBitmap(filterName);
	}

	/**
	 * Load texture data from assets.
	 *
	 * @param filterName
	 * @param type
	 * @param targetWidth
	 * @param targetHeight
	 */
	public static Object getTextureBitmap(String filterName, String type, int targetWidth, int targetHeight) {

		// Returns either a BitmapInfo or null as a plain Object. The type string is parsed by
		// TextureMode.fromString, and the asset Bitmap is recycled once TransformUtil has produced
		// the transformed result.
		Bitmap textureBitmap = AssetUtil.getTextureBitmap(filterName);

		if (null != textureBitmap) {
			BitmapInfo bitmapInfo = TransformUtil.textureTransform(textureBitmap, TextureMode.fromString(type), targetWidth, targetHeight);
			textureBitmap.recycle();

			return bitmapInfo;
		}

		return null;
	}

	// REGISTER

	public static native void registerDefaultValues();

	public static native void unregisterDefaultValues();

	// SELF

	public static native void getByteData(BitmapInfo bitmapInfo, byte[] byteArray);

	public static native long getBitmapIndex(BitmapInfo bitmapInfo);

	public static native int getIdentifier(BitmapInfo bitmapInfo);

	public static native int getWidth(BitmapInfo bitmapInfo);

	public static native int getHeight(BitmapInfo bitmapInfo);

	public static native boolean hasBitmap(BitmapInfo bitmapInfo);

	/**
	 * ResizeBitmap recycles the Bitmap it receives from this call as soon as it has been scaled.
	 */
	public static native Bitmap getBitmap(BitmapInfo bitmapInfo);

	public static native BitmapInfo Copy(BitmapInfo bitmapInfo);

	public static native BitmapInfo Straighten(float degree, float zoom, BitmapInfo bitmapInfo);

	/**
	 * None of the helpers above call this on their BitmapInfo inputs; ResizeAndCrop and
	 * ResizeBitmap recycle only the Java Bitmap taken from the input.
	 */
	public static native void releaseBitmapInfo(BitmapInfo bitmapInfo);

	/**
	 * Every helper in this class that calls this method recycles the Bitmap it passed in
	 * immediately afterwards.
	 */
	public static native BitmapInfo createBitmapInfoWithBitmap(Bitmap bitmap);

	public static native BitmapInfo createBitmapInfoWithData(byte[] data, long dataSize);

	public static native BitmapInfo createBitmapInfoWithSampling(int orientation, PictureInfo pictureInfo);

	public static native BitmapInfo createBitmapInfoNative(PictureInfo pictureInfo);

	public static native void saveBitmap(PictureInfo pictureInfo, BitmapInfo bitmapInfo);

	public static native BitmapInfo ResizeBitmapAuto(int newWidth, int newHeight, BitmapInfo bitmapInfo);

	public static native BitmapInfo ResizeBitmapBicubic(int width, int height, BitmapInfo bitmapInfo);

	public static native BitmapInfo ResizeBitmapBilinear(int width, int height, BitmapInfo bitmapInfo);

	public static native BitmapInfo filteredImageWithImage(ArrayList<Filter> filters, BitmapInfo bitmapInfo);

	public static native BitmapInfo MosaicImage(int blocksize, BitmapInfo bitmapInfo);

	public static native BitmapInfo BlurImage(int blur, BitmapInfo bitmapInfo);

	public static native BitmapInfo Smoothing(float value, BitmapInfo bitmapInfo);

	public static native BitmapInfo Brighten(float value, BitmapInfo bitmapInfo);

	public static native BitmapInfo Contrast(float value, BitmapInfo bitmapInfo);

	public static native BitmapInfo Vignetting3(float value, BitmapInfo bitmapInfo);

	public static native BitmapInfo createGlassBitmapInfo(BitmapInfo bitmapInfo, int r, int g, int b, float opacity);

	public static native BitmapInfo createGlassBitmapInfoWithStrength(BitmapInfo bitmapInfo, int r, int g, int b, float opacity, float strength);

	/**
	 * Both getBlurredScreenShot overloads rely on this void call to tint the very bitmap they then
	 * return.
	 */
	public static native void createGlassBitmap(Bitmap bitmap, int r, int g, int b, float opacity);

	public static native void YUVtoRBGA(byte[] yuv, int width, int height, int[] out);

	public static native void YUVtoARBG(byte[] yuv, int width, int height, int[] out);

	public static native BitmapInfo AutoEnhance(BitmapInfo bitmapInfo);

	public static native BitmapInfo HueSaturation(float hue, float saturation, BitmapInfo bitmapInfo);

	public static native BitmapInfo TemperatureTint(float temperature, float tint, BitmapInfo bitmapInfo);

	public static native BitmapInfo Tone(float blackPoint, float whitePoint, float brightness, float contrast, BitmapInfo bitmapInfo);

	public static native BitmapInfo Clarity(BitmapInfo bitmapInfo, BitmapInfo blendInfo, String opName, float alpha);

	public static native BitmapInfo Fade(float fade, float blackPoint, BitmapInfo bitmapInfo);

	public static native BitmapInfo BlendImage(BitmapInfo bitmapInfo, BitmapInfo blendInfo, String opName, float alpha);

	public static native BitmapInfo BlendImageSub(BitmapInfo bitmapInfo0, BitmapInfo bitmapInfo1, String opName, float alpha);

	public static native BitmapInfo UnsharpMaskImage(float amount, float radius, BitmapInfo bitmapInfo);

	public static native BitmapInfo NeoSharpenImage(float amount, float radius, BitmapInfo bitmapInfo);

	public static native BitmapInfo NeoSmartSharpenImage(float amount, float radius, BitmapInfo bitmapInfo);

	public static native BitmapInfo Crop(int x, int y, int width, int height, BitmapInfo bitmapInfo);

	public static native BitmapInfo Flip(boolean horizontal, boolean vertical, BitmapInfo bitmapInfo);

	public static native BitmapInfo HighlightShadow(float highlights, float shadows, BitmapInfo bitmapInfo);

	public static native BitmapInfo HueSaturationVibrance(float hue, float saturation, float vibrance, BitmapInfo bitmapInfo);

	public static native void RemoveBackgroundColor(Bitmap inBitmap, Bitmap outBitmap);

	public static native BitmapInfo OutfocusMask(BitmapInfo bitmapInfo, BitmapInfo maskBitmapInfo,
	                                             int foreground, int background,
	                                             float position, float range);

	public static native void RemoveBackgroundColor2(Bitmap inoutBitmap);

	public static native BitmapInfo HueSaturationVibranceWithAlpha(float hue, float saturation, float vibrance, boolean alpha,
	                                                               BitmapInfo bitmapInfo);

	/**
	 * The options arrive as a float array, which is the form drawMaskOptionsWithArray produces.
	 */
	public static native void MakeShapeMask(Bitmap outputShapeMask, float[] drawMaskOptions);

	public static native BitmapInfo SharpenAndHighpassImage(float sharpen, float highpass, BitmapInfo bitmapInfo);

	public static native BitmapInfo Rotate(int rotate, BitmapInfo bitmapInfo);
}
