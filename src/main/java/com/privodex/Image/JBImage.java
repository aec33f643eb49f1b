/*
 * Wraps a native image library with static entry points and adds a few plain Java bitmap helpers.
 * The native calls pass no handle, so they act on one image held on the native side: the helpers
 * load it with nativeSetBitmap, run one filter, read the result with nativeGetBitmap, then release
 * it with nativeClean, in that order. The Java-only methods compute a percentage, scale a bitmap
 * to a size or ratio, and rotate a bitmap into a canvas just large enough to hold it.
 */
package com.privodex.Image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.privodex.util.Size;

public class JBImage {
	
	// 네이티브 앱인 libBitmapIO 를 load 함. 
	static {
		System.loadLibrary("BitmapIO");
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// JAVA NATIVE

	public static native void nativeSetBitmap(Bitmap bitmap);
	public static native Bitmap nativeGetBitmap();
	public static native void nativeClean();

	// 자동보정
	public static native void AutoEnhance();
	
	public native static void getTextureIndex(Bitmap main);
	public native static void setThumbTextureIndex(Bitmap main);

	// 텍스처 값을 제거함
	public native static void removeTextureIndex();
	public native static void removeTiltIndex();
	
	public native static void setStackBlurFilter(int radius);
	public native static void setStackBlurAllIndex(int radius);

	public native static void setInvertIndex();
	public native static void setMultiplyAllIndex(float value);

	// 대비,밝기(,알파값) 설정하기
	public native static void setContrastBrightnessAllIndex(int radius, float alpha);
		
	// 휴,채도
	public native static void setHueSaturationAllIndex(float hue, float saturation);

	// 선택식 색상
	public native static void setSelectiveColorAllIndex(float hue, float range);	
	
	// 컬러라이즈 필터링
	public native static void setColorizeIndex(float value);	
	
	// 틴트 필터링
	public native static void setTintAllIndex(float value);	
	
	// 화이트벨런스 
	public native static void setWhiteBalanceAllIndex(float value);	
	
	// Gray 필터링
	public native static void setGrayChannelAllIndex(int channel);
	public native static void setGrayScaleAllIndex();	
	public native static void setGrayScaleAllIndexWithAlpha(float alpha);
	
	// VignettingWithAlpha
	public native static void setVignettingWithAlphaAllIndex(float alpha);	
	public native static void setVignettingWithColorAllIndex(float colorAlpha, int color);	
	public native static void setEllipseVignettingWithColorAllIndex(int radius, int color, int alpha, float screenWidth, float screenHeight, float xRatio, float yRatio);	
	
	// Outfcous
	public native static void setEllipseOutfocusMaskAllIndex(int radius, int taper, float screenWidth, float screenHeight, float xRatio, float yRatio);
	public native static void setOutfocusMaskAllIndex(int taper, int blur, float xRatio, float yRatio);
	
	// Miniatrue
	public native static void setMiniatureMaskAllIndex(int taper, int blur, float xRatio, float yRatio, float trans);
	
	//히스토그램 
	public native static void setHistogramWithPercentAllIndex(int alpha, int Min, int Max);
	public native static int[] getHistogramGraphIndex();
	//컬러채널 곡선
	public native static void setCurvesIndexRGBIndex(int centeralValue, int[] targetValueArray, boolean hasOnlyRGB);
	public native static void setCurvesIndexRGBIndexWithAlpha(int subAlpha, int[] targetValueArray, float alpha);
	
	public native static void setColorDodgeBlurIndex();

	public native static void setHighPassAllIndex();
	
	public native static void setMakeUpAllIndex();
	
	public native static void setExclusionIndex(int alpha, int r,int g);

	public native static void setSoftLightTextureBlend(float alpha);
	public native static void setSoftLightChennelBlend(int r, int g, int b);
	
	public native static void setNewHDR();

	public native static void setScreenAllIndex();
	public native static void setColorDodge(Bitmap bmap);

	public native static void setOverlayAllIndex();
	public native static void setOverlayPattern();
	public native static void setOverlaySelf();
	public native static void setOverlayRAllIndex();
	public native static void setOverlayRGB(int r, int g, int b);
	public native static void setScreenRGB(int r, int g, int b);

	public native static void setLiveIndex(Bitmap bmap);
	public native static void setLUTBitmap(Bitmap bmap);
	public native static void setLiveBitmap(float top, float divide1, float divide2, float divide3, float intensity, Bitmap bmap);

	public native static void setBilateralBlur(float alpha2);
	public native static void setBilateralBlurSmallImage(float delta);
	
	public native static void setHalfAllIndex(int blur, int linear, int taper, int screenwidth, int screenheight, int selectionOption,
			float xRatio, float yRatio);
	
	public native static void setCartoonFilter(float scaleFactor, float edgeThreshold, boolean isGray);
	
	public native static int[] setUserStamp(Bitmap bmap);
	public native static void rotateBitmap(int angle, Bitmap bmap);
	
	public native static void setScaleStamp(int minScale, int maxScale, int gabScale, int selectedScaleIndex, int selectedGapScaleIndex, int rectRatio, Bitmap bmap);	
	public native static void setChannelSwap(int channelNumber);
	public native static void setAlphaBlendIndex(int alpha, Bitmap bmap);
	public native static void setAlphaBlendForBilaterBlur(Bitmap bmap);
	public native static void setAlphaBlendIndexForPainting(Bitmap bmap);
	public native static void setAlphaBlendIndexForList(int textureNumber);
	public native static void setBlurIndex(Bitmap bmap);

	public native static void changeOriTextureToBlurIndex();
	public native static void changePreTextureToBlurIndex();

	public native static boolean checkTextureIndex();

	////////////////////////////////////////////////////////////////////////////////////////////////
	// JAVA LIB
	
	public static int getPercentValue(int value, int min, int max){
		
		float p = 0;	
		
		p = (float)(value - min) / (max - min) * 100f;
		
		return (int)p;
		
	}	
	
	public static Bitmap createBlurImage(Bitmap bmap, float ratio) {
		
		// A mutable ARGB_8888 copy is handed to the native side rather than the caller's bitmap.
		nativeSetBitmap(bmap.copy(Bitmap.Config.ARGB_8888, true));
		// The blur radius scales with the longer side, e.g. an 800x600 bitmap with ratio 0.05
		// gives radius 40; the cast truncates, so a small ratio can give 0.
		setStackBlurFilter((int) (Math.max(bmap.getWidth(), bmap.getHeight()) * ratio));
		Bitmap result = nativeGetBitmap();
		// Releases the native image after its result has been read; a new nativeSetBitmap is
		// needed before the next filter.
		nativeClean();
		
		return result;
		
	}
	
	public static Bitmap createShadowImage(Bitmap bmap, int margin) {
		
		nativeSetBitmap(bmap.copy(Bitmap.Config.ARGB_8888, true));
		nativeCreateShadowImage(margin);
		Bitmap result = nativeGetBitmap();
		nativeClean();
		
		return result;
		
	}

	private static native void nativeCreateShadowImage(int margin);	

	public static int[] histogramGraph() {
		return getHistogramGraphIndex();
	}

	/**
	 * Writes the clamped width and height back into the caller's Size, so that object is changed.
	 * Both sides are forced to at least 1 because Bitmap.createBitmap rejects sizes of zero or
	 * below. The whole source is stretched into the whole target, so the aspect ratio is not kept,
	 * and FILTER_BITMAP_FLAG smooths the scaling.
	 */
	public static Bitmap resize(Bitmap bmap, Size<Integer> size) {
		size.width = size.width <= 0 ? 1 : size.width;
		size.height = size.height > 0 ? size.height : 1;
		Bitmap result = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bmap, new Rect(0, 0, bmap.getWidth(), bmap.getHeight()), new Rect(0, 0, size.width, size.height), new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}

	public static Bitmap resizeByRatio(Bitmap bmap, float ratio) {
		// Sizes are truncated, e.g. width 101 at ratio 0.5 becomes 50; a ratio that truncates to 0
		// ends up as 1 in resize.
		return resize(bmap, new Size<Integer>((int)(bmap.getWidth() * ratio), (int)(bmap.getHeight() * ratio)));
	}

	public static Bitmap resizeByRatio(Bitmap bmap, float ratioW, float ratioH) {
		return resize(bmap, new Size<Integer>((int)(bmap.getWidth() * ratioW), (int)(bmap.getHeight() * ratioH)));
	}

	/**
	 * Sizes the output to the bounding box of the rotated bitmap, e.g. 100x50 turned 90 degrees
	 * gives a 50x100 result. Rotating around the centre keeps the box centred on the same point,
	 * so rect.centerX and centerY are still the source centre after mapRect. The rotated content
	 * of the example spans x 25..75 and y -25..75, and translating by ((50-100)/2, (100-50)/2) =
	 * (-25, 25) moves it to 0..50 and 0..100. Non-right angles give fractional bounds that the int
	 * casts truncate.
	 */
	public static Bitmap rotate(Bitmap bmap, float angle) {

		RectF rect = new RectF(0, 0, bmap.getWidth(), bmap.getHeight());

		Matrix rm = new Matrix();
		rm.postRotate(angle, rect.centerX(), rect.centerY());
		rm.mapRect(rect);

		Bitmap result = Bitmap.createBitmap((int)rect.width(), (int)rect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);

		Matrix tm = new Matrix();
		tm.postRotate(angle, rect.centerX(), rect.centerY());
		tm.postTranslate((rect.width() - bmap.getWidth()) / 2, (rect.height() - bmap.getHeight()) / 2);
		canvas.drawBitmap(bmap, tm, new Paint(Paint.FILTER_BITMAP_FLAG));

		return result;

	}
	
}
