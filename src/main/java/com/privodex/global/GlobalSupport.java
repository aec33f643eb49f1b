package com.privodex.global;

import android.os.Build;

import com.privodex.geometry.Size;

/**
 * 각종 라이브러리 호환을 위한 기기별 지원 사항을 처리
 *
 * @class GlobalSupport
 */
public class GlobalSupport {

    /** logcat */
    @SuppressWarnings("unused")
    private static final String TAG = GlobalSupport.class.getSimpleName();


    /**
     * 일반적인 Bitmap의 한변 길이 제한을 반환
     */
    public static int getStandardBitmapLimitedLength() {
        return 4096;
    }


    /**
     * 일반적인 Bitmap의 최대 픽셀수 제한을 반환
     */
    public static int getStandardBitmapLimitedPixels() {

        int limitPixels;

        // Bitmaps may hold 5,000,000 pixels at 320 dpi or below and 10,000,000 pixels above it.
        if (GlobalDevice.getScreenDensityDpi() <= 320) limitPixels = 5000000;
        else limitPixels = 10000000;

        return limitPixels;
    }


    /**
     * 일반적인 사진의 한변 길이 제한을 반환
     */
    public static int getStandardPhotoLimitedLength() {
        int limitPixels = GlobalDevice.getGlMaximumTextureLength();
        // The result never exceeds the GL maximum texture length.
        if (limitPixels < 4096) return limitPixels;

        // Lengths above 4096 are allowed only above 320 dpi on API 26 and later.
        if (GlobalDevice.getScreenDensityDpi() <= 320 || !isSupportBitmapNativeHeap()) return 4096;
        else return GlobalDevice.getGlMaximumTextureLength();
    }


    /**
     * 일반적인 사진을 최대 픽셀수 제한을 반환
     */
    public static int getStandardPhotoLimitedPixels() {

        int limitPixels;

        if (GlobalDevice.getScreenDensityDpi() <= 320 || !isSupportBitmapNativeHeap()) limitPixels = 16000000;
        else limitPixels = 25000000;

        return limitPixels;
    }


    /**
     * 일반적인 사진의 크기 범위를 넘어갔는지 체크
     */
    public static boolean isOverStandardPhotoLimited(int width, int height) {
        if (width > getStandardPhotoLimitedLength() || height > getStandardPhotoLimitedLength()) {
            return true;
        } else if (width * height > getStandardPhotoLimitedPixels()) {
            return true;
        }

        return false;
    }


    /**
     * 일반적인 사진의 크기 범위를 넘어갔는지 체크
     */
    public static boolean isOverStandardPhotoLimited(Size size) {
        return isOverStandardPhotoLimited(size.width, size.height);
    }


    /**
     * 비트맵이 네이티브 힙 위치를 지원하는지 체크
     *
     * @return 비트맵이 네이티브 힙 위치를 지원하는지 여부
     */
    public static boolean isSupportBitmapNativeHeap() {
        // From Android 8.0 (O), bitmap pixel data lives on the native heap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return true;
        }

        return false;
    }


    /**
     * Shared-Element Transition을 지원하는지 체크
     *
     * @return Shared-Element Transition을 지원하는지 여부
     */
    public static boolean isSupportSharedElementTransition() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        // Returns false on devices with a top display cutout inset.
        if (GlobalDevice.getCutoutInsetTop() == 0) {
            return true;
        } else {
            return false;
        }
    }

}
