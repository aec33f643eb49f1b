/*
 * Reports device capabilities and limits to the rest of the app as static methods. Most getters
 * return values already held in GlobalFeature's static fields, while a few query the platform
 * directly: StatFs for storage, WindowManager for rotation, Runtime and Debug for heap sizes. The
 * photo and bitmap limits combine the stored GL texture length and screen DPI into size ceilings,
 * and isOverStandardPhotoLimited checks images against them. Camera API support is probed once and
 * the result is stored in GlobalFeature's paired has/value fields, so later calls skip the probe.
 * The debug methods gather these getters into log output, one of them on an endless background
 * loop.
 */
package com.privodex;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.view.WindowManager;

import com.privodex.ag.geometry.AGEdge;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.app.AppThread;
import com.privodex.lang.Log;
import com.privodex.util.StringUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Holds no fields of its own; every cached value it reads or writes lives in GlobalFeature.
 */
public class GlobalFeatureAddDevice extends GlobalFeatureAddApp {

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // Memory Features
    //////////////////////////////////////////////////////////////////////////////////////////////////

    /** 모든 기기의 허용 되는 사진 최대 사이즈. (일반적) */
    public static final int getStandardPhotoLimitedLength() {

        // Read once here so the under-4096 branch returns the same value that was tested.
        int maxTextureLength = getGlMaximumTextureLength();

        // 기기의 Texture 지원 사이즈가 4096 보다 낮을 경우, 해당 사이즈로 초기화.
        if (maxTextureLength < 4096) {
            return maxTextureLength;
        }

        // isSupportBitmapNativeHeap returns true, so this reduces to a DPI test. With a texture
        // limit of 8192, a 480 DPI screen gets 8192 and a 320 DPI screen gets 4096; a texture
        // limit of 2048 returns 2048 earlier, whatever the DPI.
        if (getScreenDensityDpi() <= 320 || !isSupportBitmapNativeHeap()) {
            return 4096;
        }

        return getGlMaximumTextureLength();
    }

    /** 모든 기기의 허용 되는 사진 최대 픽셀. (일반적) */
    public static final int getStandardPhotoLimitedPixels() {

        // The 25,000,000 pixel ceiling applies only above 320 DPI, because the native-heap check
        // is always true. A 4000x3000 photo (12,000,000 pixels) fits under either ceiling.
        if (getScreenDensityDpi() > 320 && isSupportBitmapNativeHeap()) {
            return 25000000;
        }

        return 16000000;
    }

    /** 모든 기기의 Bitmap 허용 되는 사진 최대 길이. (일반적) */
    public static final int getStandardBitmapLimitedLength() {
        return 4096;
    }

    /** 모든 기기의 Bitmap 허용 되는 사진 최대 픽셀. (일반적) */
    public static final int getStandardBitmapLimitedPixels() {

        // 320 DPI itself falls in the lower 5,000,000 pixel band; anything denser gets 10,000,000.
        if (getScreenDensityDpi() <= 320) {
            return 5000000;
        }

        return 10000000;
    }

    public static boolean isExternalMemoryAvailable() {
        // Only the fully mounted state counts; read-only or other states report false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static long getAvailableInternalMemory() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        // Free space is the available-block count times the block size, which gives bytes rather
        // than megabytes.
        return availableBlocks * blockSize;
    }

    @SuppressWarnings("deprecation")
    public static long getAvailableExternalMemory() {

        // An unmounted volume reports 0, the same value as a mounted but full one, so callers
        // can't tell the two apart from the result.
        if (isExternalMemoryAvailable()) {

            File path = Environment.getExternalStorageDirectory();

            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();

            return availableBlocks * blockSize;

        } else {
            return 0;
        }
    }

    /** 기기의 Native Heap 지원 여부. */
    public static final boolean isSupportBitmapNativeHeap() {
		// The photo limit and photo pixel methods above depend on this value, so changing it
		// changes their results on high-DPI devices.
		return true;
	}

    /** 기기의 Camera API 1 지원 여부. */
    public static final boolean isCamera1ApiSupported() {

        // The has-flag marks that the probe already ran. It is set only after the value is stored,
        // so later calls return the cached answer without touching the camera service.
        if (!GlobalFeature.hasCameraApi1Supported) {

            // Below system version 21 support is assumed without probing. From 21 on, any
            // exception from getNumberOfCameras marks the API unsupported.
            if (21 > GlobalFeature.systemVersion) {
                GlobalFeature.cameraApi1Supported = true;
            } else {

                try {
                    Camera.getNumberOfCameras();
                    GlobalFeature.cameraApi1Supported = true;
                } catch (Exception e) {
                    GlobalFeature.cameraApi1Supported = false;
                }
            }

            GlobalFeature.hasCameraApi1Supported = true;
        }

        return GlobalFeature.cameraApi1Supported;
    }

    /** 기기의 Camera API 2 지원 여부. */
    public static final boolean isCamera2ApiSupported() {

        if (!GlobalFeature.hasCameraApi2Supported) {

            // Below version 21 Camera2 is reported unsupported without querying CameraManager.
            if (21 > GlobalFeature.systemVersion) {
                GlobalFeature.cameraApi2Supported = false;
            } else {

                GlobalFeature.cameraApi2Supported = true;

                // Starts as supported and is cleared by the first camera whose hardware level is
                // not LIMITED, FULL or LEVEL_3; an empty camera list leaves it supported.
                CameraManager manager = (CameraManager) GlobalContext.context().getSystemService(Context.CAMERA_SERVICE);

                try {
                    String[] cameraIds = manager.getCameraIdList();

                    for (String cameraId : cameraIds) {
                        CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                        int camera2SupportType = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);

                        // Only LIMITED, FULL and LEVEL_3 pass; any other reported level for any single
                        // camera disables Camera2 for the whole device.
                        if (camera2SupportType != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED) {
                            if (camera2SupportType != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL && camera2SupportType != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3) {
                                GlobalFeature.cameraApi2Supported = false;
                                break;
                            }
                        }
                    }
                } catch (CameraAccessException e) {
                    // A failure to read the camera list or any camera's characteristics also
                    // disables Camera2, even if earlier cameras passed.
                    GlobalFeature.cameraApi2Supported = false;
                }
            }

            // Caching happens for every outcome, including the exception path, so the probe runs
            // at most once per process unless the flag is reset.
            GlobalFeature.hasCameraApi2Supported = true;
        }

        return GlobalFeature.cameraApi2Supported;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // Device Features
    //////////////////////////////////////////////////////////////////////////////////////////////////

    /* System */

    public static final String getSystemId() {
        return GlobalFeature.systemId;
    }

    public static final String getSystemAndroidId() {
        return GlobalFeature.systemAndroidId;
    }

    public static final String getSystemAndroidMD5Id() {
        // The hash is recomputed from the stored Android ID on every call; nothing caches it.
        return StringUtil.toMD5String(GlobalFeature.systemAndroidId);
    }

    public static final String getSystemDisplayName() {
        return GlobalFeature.systemDisplayName;
    }

    public static final String getSystemProductName() {
        return GlobalFeature.systemProductName;
    }

    public static final String getSystemDeviceName() {
        return GlobalFeature.systemDeviceName;
    }

    public static final String getSystemBoardName() {
        return GlobalFeature.systemBoardName;
    }

    public static final String getSystemManufactureName() {
        return GlobalFeature.systemManufactureName;
    }

    public static final String getSystemBrandName() {
        return GlobalFeature.systemBrandName;
    }

    public static final String getSystemModelName() {
        return GlobalFeature.systemModelName;
    }

    public static final String getSystemBootLoaderName() {
        return GlobalFeature.systemBootLoaderName;
    }

    public static final String getSystemHardwareName() {
        return GlobalFeature.systemHardwareName;
    }

    public static final String getSystemSerialName() {
        return GlobalFeature.systemSerialName;
    }

    public static final int getSystemVersion() {
        return GlobalFeature.systemVersion;
    }

    public static final String getSystemVersionName() {
        return GlobalFeature.systemVersionName;
    }

    public static final long getSystemMemoryMega() {
        return GlobalFeature.systemMemoryMega;
    }

    public static final String getSystemMemoryName() {
        return GlobalFeature.systemMemoryName;
    }

    public static final GlobalFeature.Memory getSystemMemory() {
        return GlobalFeature.systemMemory;
    }

    public static final String getSystemCPUName() {
        return GlobalFeature.systemCPUName;
    }

    public static final String getSystemGPUName() {
        return GlobalFeature.systemGPUName;
    }

    public static final String getSystemGPUVersionName() {
        return GlobalFeature.systemGPUVersionName;
    }

    /* Manufacture */

    public static final GlobalFeature.ManufactureType getSystemManufactureType() {
        return GlobalFeature.systemManufactureType;
    }

    /* Validation */

    public static final boolean isOverJVMMemorySizeMB(int megaByte) {

        // Multiplying by 1024L widens to long before the multiplication, so large megabyte counts
        // don't overflow int. The comparison is strict: a heap of exactly 256 MB is not over 256.
        if (getJVMMaxMemorySize() > megaByte * 1024L * 1024L) {
            return true;
        }

        return false;
    }

    public static final boolean isOverNativeHeapSizeMB(int megaByte) {

        // Uses the same strict, long-widened comparison as the JVM check, applied to the native
        // heap size reported by Debug.
        if (getNativeHeapSize() > megaByte * 1024L * 1024L) {
            return true;
        }

        return false;
    }

    /* Display */

    public static final int getScreenRotation() {

        // Without a context the rotation falls back to 0 instead of querying WindowManager.
        if (GlobalContext.context() != null) {
            WindowManager wm = (WindowManager) GlobalContext.context().getSystemService(Context.WINDOW_SERVICE);
            return wm.getDefaultDisplay().getRotation();
        }

        return 0;
    }

    public static final int getDisplayDefaultRotation() {
        return GlobalFeature.displayDefaultRotation;
    }

    /* Display Size */

    public static final AGSize getContentSize() {
        return GlobalFeature.contentSize;
    }

    public static final AGSize getDisplaySize() {
        return GlobalFeature.displaySize;
    }

    /* Screen */

    public static final GlobalFeature.ScreenType getScreenType() {
        return GlobalFeature.screenType;
    }

    public static final float getScreenInch() {
        return GlobalFeature.screenInch;
    }

    public static final int getScreenDensityDpi() {
        return GlobalFeature.screenDensityDpi;
    }

    public static final float getScreenDensity() {
        return GlobalFeature.screenDensity;
    }

    public static final float getScreenDensityRatio(float value) {

        // Examples: at density 3.0 a value of 0.5 gives 2.0; at density 2.0 it gives 1.5; below
        // 2.0 the result is 1 whatever the value.
        if (GlobalFeature.screenDensity >= 3.0f) {
            return 1 + value * 2;
        }

        if (GlobalFeature.screenDensity >= 2.0f) {
            return 1 + value;
        }

        return 1;
    }

    public static final AGSize getScreenSize() {
        return GlobalFeature.screenSize;
    }

    public static final AGSizeF getScreenDipSize() {
        return GlobalFeature.screenDipSize;
    }

    public static final AGSizeF getScreenCMSize() {
        return GlobalFeature.screenCMSize;
    }

    public static final int getScreenLongLength() {
        return GlobalFeature.screenSize.getLongLength();
    }

    public static final int getScreenShortLength() {
        return GlobalFeature.screenSize.getShortLength();
    }

    public static final int getScreenStandardLength() {

        float pixDensity = getScreenDensity();

        // Below density 1 the raw pixel long side is used unchanged.
        if (pixDensity < 1) {
            return getScreenLongLength();
        }

        // Otherwise the dip long side is scaled halfway toward pixels. At density 3.0 the factor
        // is (3-1)*0.5+1 = 2, so a 640 dip long side gives 1280; the cast truncates any fraction.
        return (int) (getScreenDipSize().getLongLength() * ((pixDensity - 1) * 0.5f + 1));
    }

    public static final AGSizeF getDisplayMetricsDpi() {
        return GlobalFeature.displayMetricsDpi;
    }

    public static final int getDisplayNavigationBarHeight() {
        return GlobalFeature.displayNavigationBarHeight;
    }

    public static final AGEdge getCutoutInset() {

        // Unset insets yield a fresh AGEdge, so callers can read fields without a null check.
        // Changes to that object are not stored back.
        if (GlobalFeature.cutoutInset == null) {
            return new AGEdge();
        }

        return GlobalFeature.cutoutInset;
    }

    public static final int getCutoutInsetTop() {
        return getCutoutInset().top;
    }

    public static final Point getRawOffset() {

        // A missing offset becomes a new Point at (0, 0), so getRawOffsetTop returns 0 in that
        // case.
        if (GlobalFeature.rawOffset == null) {
            return new Point();
        }

        return GlobalFeature.rawOffset;
    }

    public static final int getRawOffsetTop() {
        return getRawOffset().y;
    }

    public static final boolean isSupportSharedElementTransition() {

        // Releases before VANILLA_ICE_CREAM are excluded. Newer ones qualify only when the top
        // cutout inset is 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return false;
        }

        return getCutoutInsetTop() == 0;
    }

    /* Location */

    public static final boolean isRTL() {

        // Every call logs the stored flag, so calling this in a hot path floods the log.
        Log.logInfo("isRTL : " + GlobalFeature.systemRTL);

        return GlobalFeature.systemRTL;
    }

    public static final boolean isRTL(Locale locale) {

        if (locale == null) {
            return false;
        }

        // The set is rebuilt on each call. Both "he" and "iw", and both "yi" and "ji", are listed,
        // so a locale matches whichever form getLanguage returns.
        Set<String> ISO_639_RTL = new HashSet<String>();

        ISO_639_RTL.add("ar");
        ISO_639_RTL.add("dv");
        ISO_639_RTL.add("fa");
        ISO_639_RTL.add("ha");
        ISO_639_RTL.add("he");
        ISO_639_RTL.add("iw");
        ISO_639_RTL.add("ji");
        ISO_639_RTL.add("ps");
        ISO_639_RTL.add("ur");
        ISO_639_RTL.add("yi");

        return ISO_639_RTL.contains(locale.getLanguage());
    }

    /* OpenGL */

    public static final int getGlMaximumTextureLength() {
        return GlobalFeature.glMaximumTextureLength;
    }

    public static final float getGlesVersion() {
        return GlobalFeature.glesVersion;
    }

    /* Memory */

    public static final long getJVMMaxMemorySize() {
        return Runtime.getRuntime().maxMemory();
    }

    public static final long getNativeHeapSize() { return Debug.getNativeHeapSize(); }

    /* Camera */

    public static final AGSize getMaximumCameraCaptureSize() {
        return GlobalFeature.maximumCameraCaptureSize;
    }

    /* Setting */

    public static void setMaximumCameraCaptureSize(int width, int height) {
        // Updates the shared AGSize through set instead of replacing it, so objects previously
        // returned by getMaximumCameraCaptureSize are the same instance that changes.
        GlobalFeature.maximumCameraCaptureSize.set(width, height);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // Validation Features
    //////////////////////////////////////////////////////////////////////////////////////////////////

    /** 모든 기기의 최대 사진 공간 만큼 되었는지 확인. */
    public static final boolean isOverStandardPhotoLimited(int imageWidth, int imageHeight) {

        // Either side past the length limit fails on its own. With a 4096 limit, a 5000x3000 image
        // is over even though its pixel count might fit.
        if (imageWidth > getStandardPhotoLimitedLength() || imageHeight > getStandardPhotoLimitedLength()) {
            return true;
        }

        // Only images within the length limit reach the area test. For example, 4000x3000
        // (12,000,000 pixels) passes against the 16,000,000 ceiling.
        if (imageWidth * imageHeight > getStandardPhotoLimitedPixels()) {
            return true;
        }

        return false;
    }

    /** 모든 기기의 최대 사진 공간 만큼 되었는지 확인. */
    public static final boolean isOverStandardPhotoLimited(AGSize imageSize) {
        // Delegates to the width/height overload, so the same two tests apply.
        return isOverStandardPhotoLimited(imageSize.width, imageSize.height);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // Debug Features
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public static void startDebugMemoryThread() {

        // Runs on a thread created through AppThread.Type.NEW, so the endless loop below does not
        // occupy a shared worker.
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {

                // One MemoryInfo is reused across passes; Debug.getMemoryInfo refills it each
                // time.
                Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();

                // The loop has no exit condition, so once started the thread keeps logging until
                // the process ends. It pauses with sleepCurrentThreadUnException(1.0f) between
                // passes.
                while (true) {
                    printDebugMemory(memoryInfo);
                    AppThread.sleepCurrentThreadUnException(1.0f);
                }
            }
        }, AppThread.Type.NEW);
    }

    public static void printDebugMemory() {
        printDebugMemory(new Debug.MemoryInfo());
    }

    public static void printDebugMemory(Debug.MemoryInfo memoryInfo) {

        // Fills the caller's object in place, which lets the loop above avoid allocating on each
        // pass.
        Debug.getMemoryInfo(memoryInfo);

        Log.logInfo("=============== DEBUG MEM ===============");
        Log.logInfo("DALVIK : " + memoryInfo.dalvikPss + " : " + memoryInfo.dalvikPrivateDirty + " : " + memoryInfo.dalvikSharedDirty);
        Log.logInfo("NATIVE : " + memoryInfo.nativePss + " : " + memoryInfo.nativePrivateDirty + " : " + memoryInfo.nativeSharedDirty);

        Log.logInfo("NATIVE ALLOCATED : " + Debug.getNativeHeapAllocatedSize());

        // Native heap figures are converted to double before dividing by 1048576, so they keep
        // fractional megabytes, such as 12.37.
        Double allocatedMemory = new Double(Debug.getNativeHeapAllocatedSize()) / (1048576.0);
        Double nativeSize = new Double(Debug.getNativeHeapSize()) / 1048576.0;
        Double nativeFree = new Double(Debug.getNativeHeapFreeSize()) / 1048576.0;

        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setMinimumFractionDigits(2);

        Log.logInfo("HEAP NATIVE ALLOCATED : " + decimalFormat.format(allocatedMemory) + "MB of " + decimalFormat.format(nativeSize) + "MB (" + decimalFormat.format(nativeFree) + "MB free)");
        // The Runtime figures are divided as longs before conversion, so they print as whole
        // megabytes with .00. For example, 268435456 bytes prints as 256.00.
        Log.logInfo("MEMORY ALLOCATED : " + decimalFormat.format(new Double((Runtime.getRuntime().totalMemory() / 1048576l))) + "MB of " + decimalFormat.format(new Double(Runtime.getRuntime().maxMemory() / 1048576l)) + "MB (" + decimalFormat.format(new Double(Runtime.getRuntime().freeMemory() / 1048576l)) + "MB free)");
        Log.logInfo("=========================================");
    }

    public static void printSystemInformation() {

        // The report is built into one string and logged in a single call, so its lines stay
        // together in the log.
        String version = " \n ------------------------\n -- SYSTEM INFORMATION --\n ------------------------\n";

        version += " ID : " + getSystemId() + "\n";
        version += " ANDROID ID : " + getSystemAndroidId() + "\n";
        version += " ANDROID MD5 ID : " + getSystemAndroidMD5Id() + "\n";
        version += " DISPLAY : " + getSystemDisplayName() + "\n";
        version += " PRODUCT : " + getSystemProductName() + "\n";
        version += " DEVICE : " + getSystemDeviceName() + "\n";
        version += " BOARD : " + getSystemBoardName() + "\n";
        version += " --\n";
        version += " MANUFACTURE : " + getSystemManufactureName() + "\n";
        version += " BRAND : " + getSystemBrandName() + "\n";
        version += " MODEL : " + getSystemModelName() + "\n";
        version += " BOOT LOADER : " + getSystemBootLoaderName() + "\n";
        version += " --\n";
        version += " HARDWARE : " + getSystemHardwareName() + "\n";
        version += " SERIAL : " + getSystemSerialName() + "\n";
        version += " --\n";
        version += " VERSION SDK : " + getSystemVersion() + "\n";
        version += " VERSION NAME : " + getSystemVersionName() + "\n";
        version += " --\n";
        version += " CPU : " + getSystemCPUName() + "\n";
        version += " GPU : " + getSystemGPUName() + "\n";
        version += " GPU VERSION : " + getSystemGPUVersionName() + "\n";
        version += " GPU TEXTURE : " + GlobalFeature.glMaximumTextureLength + "\n";
        version += " --\n";
        version += " SCREEN SIZE : W " + GlobalFeature.screenSize.width + " : H " + GlobalFeature.screenSize.height + "\n";
        version += " SCREEN TYPE : " + GlobalFeature.screenType + "\n";
        version += " SCREEN INCH : " + GlobalFeature.screenInch + "\n";
        version += " SCREEN DENSITY DPI : " + GlobalFeature.screenDensityDpi + "\n";
        version += " SCREEN DENSITY : " + GlobalFeature.screenDensity + "\n";
        version += " --\n";
        version += " DISPLAY SIZE : W " + GlobalFeature.displaySize.width + " : H " + GlobalFeature.displaySize.height + "\n";
        version += " --\n";

        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setMinimumFractionDigits(2);

        version += " MEMORY : " + getSystemMemoryName() + "\n";
        version += " MEMORY MEGA : " + getSystemMemoryMega() + "\n";
        version += " MEMORY NAME : " + getSystemMemory() + "\n";
        // Same long division as in printDebugMemory: heap and JVM sizes print as whole megabytes.
        version += " MEMORY NATIVE HEAP : " + decimalFormat.format(new Double(getNativeHeapSize() / 1048576l)) + "MB\n";
        version += " MEMORY JVM MAX : " + decimalFormat.format(new Double(getJVMMaxMemorySize() / 1048576l)) + "MB\n";

        Log.logInfo(version);

        // Pass 0 probes the system root directory and pass 1 the external storage directory.
        for (int i = 0; i < 2; i++) {

            // Each probe has its own try block, so a failing directory silently drops just its
            // line and the other probe still runs.
            try {
                StatFs stat = null;
                String label;
                if (i == 0) {
                    stat = new StatFs(Environment.getRootDirectory().getAbsolutePath());
                    label = "ROOT STORAGE FREE : ";
                } else {
                    stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                    label = "EXTRA STORAGE FREE : \n";
                }

                // Block size times available blocks gives free bytes, which are then shown as
                // whole megabytes.
                long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();

                Log.logInfo(label + decimalFormat.format(new Double(bytesAvailable / 1048576l)) + "MB");

            } catch (Exception exception) {
            }
        }

        // Logs a blank entry after the storage lines.
        Log.logInfo(" ");
    }
}
