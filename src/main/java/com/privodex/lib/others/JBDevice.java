/*
 * Gathers facts about the device's screen, GPU, CPU, memory, camera APIs and layout direction into
 * static fields, and serves them through static getters. Build-derived names are filled when the
 * class loads. Everything else is filled by register(Application), which must run before most
 * getters return real values. register() measures the visible and real screen, derives the
 * diagonal, ScreenType, density and dp size, and opens a throwaway 1x1 offscreen EGL context to
 * read GL limits and GPU strings. It then reads /proc files, sets the RTL flag and logs a summary.
 * The camera checks compute once on first call and cache their answer in paired flags.
 */
package com.privodex.lib.others;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.privodex.lib.others.geometry.JBSize;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.ref.WeakReference;
import java.nio.IntBuffer;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class JBDevice {

    /**
     * Diagonal in inches, computed in register() from real pixel size and physical dpi; it stays 0
     * until then.
     */
    private static float screenInch = 0f;

    /**
     * Real panel size in pixels, including any navigation bar. After register() it is stored
     * portrait, so width is never larger than height.
     */
    private static JBSize<Integer> screenSize;
    /**
     * Screen size divided by density. register() assigns a new object here instead of updating the
     * existing one.
     */
    private static JBSize<Float> screenDipSize;

    /**
     * Pixels between the real screen height and the visible height, or 0 when they match or no
     * on-screen bar is detected.
     */
    private static int displayNavigationBarHeight;
    /**
     * Visible area from DisplayMetrics, kept in the orientation the device had when register()
     * ran; unlike screenSize it is not swapped to portrait.
     */
    private static JBSize<Integer> displaySize;

    private static float screenDensity;
    private static int screenDensityDpi;

    /**
     * Rotation captured at register() time, in degrees (0, 90, 180 or 270), not as a Surface
     * constant.
     */
    private static int displayDefaultRotation;

    private static ScreenType screenType;
    private static boolean isRTL;

    /**
     * Set to 2.0 once register() has created an ES2 context; it stays 0 before that.
     */
    private static float glesVersion;

    /**
     * 0 means the GL limit has not been queried yet. register() uses this as its signal to query
     * only once.
     */
    private static int glMaximumTextureLength;
    /**
     * Filled only through setMaximumCameraCaptureSize; nothing in this class measures it.
     */
    private static JBSize<Integer> maximumCameraCaptureSize;

    /**
     * Build-derived names are lowercased with spaces removed. The CPU, GPU, GPU version and memory
     * names stay null until register() finds values for them.
     */
    private static String systemIdName;
    private static String systemDisplayName;
    private static String systemProductName;
    private static String systemDeviceName;
    private static String systemBoardName;
    private static String systemManufactureName;
    private static String systemModelName;
    private static String systemBrandName;
    private static String systemBootLoaderName;
    private static String systemHardwareName;
    private static String systemSerialName;
    private static int systemVersion;
    private static String systemVersionName;
    private static String systemCPUName;
    private static String systemGPUName;
    private static String systemGPUVersionName;
    private static String systemMemoryName;

    /**
     * The has* flags record whether the matching result below has been computed, so each camera
     * probe runs at most once per process.
     */
    private static boolean hasCameraApi1Supported;
    private static boolean hasCameraApi2Supported;
    private static boolean cameraApi1Supported;
    private static boolean cameraApi2Supported;

    private static final String TAG = "JBDevice";

    /**
     * Held weakly so this static helper does not keep the application alive. Methods that
     * dereference it rely on register() having been called.
     */
    private static WeakReference<Application> sharedApplication;

    static {

        screenSize = new JBSize<Integer>();
        screenDipSize = new JBSize<Float>();

        displaySize = new JBSize<Integer>();

        maximumCameraCaptureSize = new JBSize<Integer>();

        glMaximumTextureLength = 0;

        // Locale.US keeps the lowercase mapping independent of the user's locale. Removing spaces
        // turns, for example, "Ab Cd" into "abcd".
        systemIdName = Build.ID.toLowerCase(Locale.US).replace(" ", "");
        systemDisplayName = Build.DISPLAY.toLowerCase(Locale.US).replace(" ", "");
        systemProductName = Build.PRODUCT.toLowerCase(Locale.US).replace(" ", "");
        systemDeviceName = Build.DEVICE.toLowerCase(Locale.US).replace(" ", "");
        systemBoardName = Build.BOARD.toLowerCase(Locale.US).replace(" ", "");
        systemManufactureName = Build.MANUFACTURER.toLowerCase(Locale.US).replace(" ", "");
        systemModelName = Build.MODEL.toLowerCase(Locale.US).replace(" ", "");
        systemBrandName = Build.BRAND.toLowerCase(Locale.US).replace(" ", "");
        systemBootLoaderName = Build.BOOTLOADER.toLowerCase(Locale.US).replace(" ", "");
        systemHardwareName = Build.HARDWARE.toLowerCase(Locale.US).replace(" ", "");
        systemSerialName = Build.SERIAL.toLowerCase(Locale.US).replace(" ", "");
        systemVersion = Build.VERSION.SDK_INT;
        systemVersionName = Build.VERSION.RELEASE.toLowerCase(Locale.US).replace(" ", "");

        // Starting false makes the first camera check compute and cache its answer.
        hasCameraApi1Supported = false;
        hasCameraApi2Supported = false;

        isRTL = false;
    }

    /*
     * Screen
     */
    public enum ScreenType {
        /**
         * Declaration order runs largest first, while asInt() numbers them smallest first, so
         * ordinal() and asInt() disagree and must not be mixed.
         */
        BIG_TABLET, TABLET, MINI_TABLET, PHABLET, BIG_PHONE, PHONE, MINI_PHONE;

        /**
         * Inverse of asInt(). Any value outside 0..6 maps to PHONE.
         */
        public static ScreenType fromInt(int value) {
            switch (value) {
                case 0: return ScreenType.MINI_PHONE;
                case 1: return ScreenType.PHONE;
                case 2: return ScreenType.BIG_PHONE;
                case 3: return ScreenType.PHABLET;
                case 4: return ScreenType.MINI_TABLET;
                case 5: return ScreenType.TABLET;
                case 6: return ScreenType.BIG_TABLET;
                default: return ScreenType.PHONE;
            }
        }

        /**
         * Classifies by diagonal inches alone. For example, 6.1 gives PHABLET, 4.0 gives
         * MINI_PHONE and 10.1 gives TABLET.
         */
        public static ScreenType getType(float size) {
            if (size < 4.05f) {
                return ScreenType.MINI_PHONE;
            } else if (size <= 5.05f) {
                return ScreenType.PHONE;
            } else if (size > 5.05f && size <= 5.6f) {
                return ScreenType.BIG_PHONE;
            } else if (size > 5.6f && size <= 6.95f) {
                return ScreenType.PHABLET;
            } else if (size > 6.95f && size <= 8.05f) {
                return ScreenType.MINI_TABLET;
            } else if (size > 8.05f && size <= 12.5f) {
                return ScreenType.TABLET;
            } else if (size > 12.5f) {
                return ScreenType.BIG_TABLET;
            }
            return ScreenType.PHONE;
        }

        /**
         * The size argument is the screen's short side in dp, as register() passes it. The dp
         * thresholds win over inches, so an 800 dp short side is TABLET whatever the diagonal.
         * Below 600 dp the inch bands apply: 411 dp at 6.3 inches falls through every branch to
         * PHABLET.
         */
        public static ScreenType getType(float size, float inch) {
            if (size >= 1000f) {
                return ScreenType.BIG_TABLET;
            } else if (size >= 720f) {
                return ScreenType.TABLET;
            } else if (size >= 600f) {
                return ScreenType.MINI_TABLET;
            } else if (inch < 4.05f) {
                return ScreenType.MINI_PHONE;
            } else if (inch <= 5.05f) {
                return ScreenType.PHONE;
            } else if (inch <= 5.6f) {
                return ScreenType.BIG_PHONE;
            }
            return ScreenType.PHABLET;
        }

        /**
         * True for asInt() values 0 to 3, so a PHABLET counts as a phone. isPhone() and isTablet()
         * are exact complements.
         */
        public boolean isPhone() {
            return (asInt() < ScreenType.MINI_TABLET.asInt());
        }

        /**
         * True for asInt() values 4 to 6.
         */
        public boolean isTablet() {
            return (asInt() > ScreenType.PHABLET.asInt());
        }

        public int asInt() {
            switch (this) {
                case MINI_PHONE: return 0;
                case PHONE: return 1;
                case BIG_PHONE: return 2;
                case PHABLET: return 3;
                case MINI_TABLET: return 4;
                case TABLET: return 5;
                case BIG_TABLET: return 6;
                default: return 1;
            }
        }
    }

    public static float getScreenDensity() {
        return screenDensity;
    }

    public static int getScreenDensityDpi() {
        return screenDensityDpi;
    }

    /**
     * Scales a ratio by density bucket. With ratio 0.5, density 3 gives 2.0, density 2 gives 1.5,
     * and any density below 2 gives 1 whatever the ratio.
     */
    public static float getScreenDensityRatio(float ratio) {

        if (screenDensity >= 3f) {
            return (ratio * 2f) + 1f;
        } else if (screenDensity >= 2f) {
            return ratio + 1f;
        }

        return 1f;

    }

    public static JBSize<Float> getScreenDipSize() {
        return screenDipSize;
    }

    public static float getScreenInch() {
        return screenInch;
    }

    /**
     * After register() the long side is the height, because screenSize is stored portrait.
     */
    public static int getScreenLongLength() {
        return screenSize.getLongSide();
    }

    /**
     * Reads the current rotation on each call and returns the Surface constant (0 to 3), unlike
     * getDisplayDefaultRotation(), which returns degrees captured at registration. Returns 0 once
     * the application has been collected.
     */
    public static int getScreenRotation() {

        if (sharedApplication.get() != null) {
            return ((WindowManager) sharedApplication.get().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        }

        return 0;

    }

    public static JBSize<Integer> getScreenSize() {
        return screenSize;
    }

    /**
     * Long side in dp, scaled halfway toward the pixel density. A 640 dp long side gives 640 × 2 =
     * 1280 at density 3 and 640 × 1.5 = 960 at density 2. Below density 1 the raw pixel long side
     * is returned instead.
     */
    public static int getScreenStandardLength() {
        float density = getScreenDensity();
        if (density < 1f)  {
            return getScreenLongLength();
        } else {
            return (int) ((getScreenDipSize().getLongSide()) * (1f + (density-1f)*0.5f));
        }
    }

    public static ScreenType getScreenType() {
        return screenType;
    }

    /*
     * Display
     */
    public static int getDisplayDefaultRotation() {
        return displayDefaultRotation;
    }

    public static int getDisplayNavigationBarHeight() {
        return displayNavigationBarHeight;
    }

    public static JBSize<Integer> getDisplaySize() {
        return displaySize;
    }

    /*
     * OpenGL
     */
    public static float getGlesVersion() {
        return glesVersion;
    }

    public static int getGlMaximumTextureLength() {
        return glMaximumTextureLength;
    }

    /*
     * Camera
     */
    public static JBSize<Integer> getMaximumCameraCaptureSize() {
        return maximumCameraCaptureSize;
    }

    public static void setMaximumCameraCaptureSize(int width, int height) {
        maximumCameraCaptureSize.set(width, height);
    }

    /*
     * Memory
     */
    public static long getJVMMaxMemorySize() {
        // Reports the heap limit the runtime allows, not the amount currently in use.
        return Runtime.getRuntime().maxMemory();
    }

    /**
     * The current size of the native heap, which grows as native allocations grow; it is not a
     * fixed limit.
     */
    public static long getNativeHeapSize() {
        return Debug.getNativeHeapSize();
    }

    /**
     * The cast to long before multiplying keeps large MB values from overflowing int. For example,
     * 256 becomes 268435456 bytes.
     */
    public static boolean isOverJVMMemorySizeMB(int sizeMB) {
        return getJVMMaxMemorySize() > ((long) sizeMB*1048576);
    }

    public static boolean isOverNativeHeapSizeMB(int sizeMB) {
        return getNativeHeapSize() > ((long) sizeMB*1048576);
    }

    /*
     * System
     */
    public static String getSystemBoardName() {
        return systemBoardName;
    }

    public static String getSystemBootLoaderName() {
        return systemBootLoaderName;
    }

    public static String getSystemBrandName() {
        return systemBrandName;
    }

    public static String getSystemCPUName() {
        return systemCPUName;
    }

    public static String getSystemDeviceName() {
        return systemDeviceName;
    }

    public static String getSystemDisplayName() {
        return systemDisplayName;
    }

    public static String getSystemGPUName() {
        return systemGPUName;
    }

    public static String getSystemGPUVersionName() {
        return systemGPUVersionName;
    }

    public static String getSystemHardwareName() {
        return systemHardwareName;
    }

    public static String getSystemIdName() {
        return systemIdName;
    }

    public static String getSystemManufactureName() {
        return systemManufactureName;
    }

    public static String getSystemMemoryName() {
        return systemMemoryName;
    }

    public static String getSystemModelName() {
        return systemModelName;
    }

    public static String getSystemProductName() {
        return systemProductName;
    }

    public static String getSystemSerialName() {
        return systemSerialName;
    }

    public static int getSystemVersion() {
        return systemVersion;
    }

    public static String getSystemVersionName() {
        return systemVersionName;
    }

    /*
     * Camera
     */
    public static boolean isCamera1ApiSupported() {

        // Below API 21 the old camera API is assumed present without probing. From API 21 on, it
        // is probed by counting cameras, and any exception counts as unsupported.
        if (!hasCameraApi1Supported) {

            // API 21
            if (Build.VERSION_CODES.LOLLIPOP > systemVersion) {

                cameraApi1Supported = true;

            } else {

                try {
                    Camera.getNumberOfCameras();
                    cameraApi1Supported = true;
                } catch (Exception e) {
                    cameraApi1Supported = false;
                }

            }

            hasCameraApi1Supported = true;

        }

        return cameraApi1Supported;

    }

    @SuppressLint("NewApi")
    public static boolean isCamera2ApiSupported() {

        // Below API 21 the result is false without any probing. Otherwise the camera service is
        // obtained through the stored application, which requires register() to have run.
        if (!hasCameraApi2Supported) {

            // API 21
            if (Build.VERSION_CODES.LOLLIPOP > systemVersion) {

                cameraApi2Supported = false;

            } else {

                // Stays true only if every camera reports LIMITED, FULL or LEVEL_3. An empty camera list
                // therefore yields true; any other level, or a CameraAccessException, yields
                // false.
                cameraApi2Supported = true;

                // getSystemService is called on the application held by the weak reference, so
                // register() must have stored it first.
                CameraManager cameraManager = (CameraManager) sharedApplication.get().getSystemService(Context.CAMERA_SERVICE);

                try {

                    for (String cameraId : cameraManager.getCameraIdList()) {

                        CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                        int level = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);

                        if (level != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED &&
                                level != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL &&
                                level != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3) {
                            cameraApi2Supported = false;
                            break;
                        }

                    }

                } catch (CameraAccessException e) {
                    cameraApi2Supported = false;
                }

            }

            hasCameraApi2Supported = true;

        }

        return cameraApi2Supported;

    }

    /*
     * Etc.
     */
    public static boolean isRTL() {
        // Logs on every call and returns the value set by the last register(); false before the
        // first one.
        Log.i(TAG, "isRTL : " + isRTL);
        return isRTL;
    }

    /**
     * Matches only the language code, including both the old and new codes for Hebrew and Yiddish
     * that Locale may report. The set is rebuilt on every call, and a null locale gives false.
     */
    public static boolean isRTL(Locale locale) {
        if (locale == null)
            return false;
        final Set<String> set = new HashSet<String>();
        set.add("ar");
        set.add("dv");
        set.add("fa");
        set.add("ha");
        set.add("he");
        set.add("iw");
        set.add("ji");
        set.add("ps");
        set.add("ur");
        set.add("yi");

        return set.contains(locale.getLanguage());
    }

    /*
     * Helper
     */
    public static void printDebugMemory() {
        // Allocates a fresh MemoryInfo each time; callers that poll repeatedly can pass their own
        // to reuse it, as startDebugMemoryThread does.
        final Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        printDebugMemory(memoryInfo);
    }

    public static void printDebugMemory(Debug.MemoryInfo memoryInfo) {

        // Fills the passed object in place. The PSS and dirty figures logged below are in
        // kilobytes, as Debug.MemoryInfo reports them.
        Debug.getMemoryInfo(memoryInfo);
        Log.e(TAG, "=============== DEBUG MEM ===============");
        Log.e(TAG, "DALVIK : " + memoryInfo.dalvikPss
                + " : " + memoryInfo.dalvikPrivateDirty
                + " : " + memoryInfo.dalvikSharedDirty);
        Log.e(TAG, "NATIVE : " + memoryInfo.nativePss
                + " : " + memoryInfo.nativePrivateDirty
                + " : " + memoryInfo.nativeSharedDirty);

        Log.e(TAG, "NATIVE ALLOCATED : " + Debug.getNativeHeapAllocatedSize());

        // The native heap byte counts are divided as doubles, so they keep fractions. The
        // formatter always shows two decimals, so 3.5 prints as "3.50".
        final Double llocNative = new Double(Debug.getNativeHeapAllocatedSize())
                / new Double(1048576);
        final Double allocNative = new Double(Debug.getNativeHeapSize())
                / 1048576.0;
        final Double freeNative = new Double(Debug.getNativeHeapFreeSize())
                / 1048576.0;
        final DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
        Log.e(TAG, "HEAP NATIVE ALLOCATED : " + df.format(llocNative)
                + "MB of " + df.format(allocNative) + "MB ("
                + df.format(freeNative) + "MB free)");
        // These Runtime longs are divided by an integer before boxing, so only whole MB remain.
        // For example, 201326591 bytes prints as "191.00".
        Log.e(TAG, "MEMORY ALLOCATED : "
                + df.format(new Double(Runtime.getRuntime().totalMemory() / 1048576))
                + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576))
                + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory() / 1048576))
                + "MB free)");

        Log.e(TAG, "=========================================");

    }

    /**
     * Reads the cached static fields, so values computed by register() appear only after it has
     * run; missing CPU, GPU or memory names print as null. register() calls this once as its last
     * step.
     */
    public static void printSystemInformation() {

        Log.i(TAG, "------------------------");
        Log.i(TAG, "-- SYSTEM INFORMATION --");
        Log.i(TAG, "------------------------");

        Log.i(TAG, "ID : " + getSystemIdName());
        Log.i(TAG, "DISPLAY : " + getSystemDisplayName());
        Log.i(TAG, "PRODUCT : " + getSystemProductName());
        Log.i(TAG, "DEVICE : " + getSystemDeviceName());
        Log.i(TAG, "BOARD : " + getSystemBoardName());
        Log.i(TAG, "--");
        Log.i(TAG, "MANUFACTURE : " + getSystemManufactureName());
        Log.i(TAG, "BRAND : " + getSystemBrandName());
        Log.i(TAG, "MODEL : " + getSystemModelName());
        Log.i(TAG, "BOOT LOADER : " + getSystemBootLoaderName());
        Log.i(TAG, "--");
        Log.i(TAG, "HARDWARE : " + getSystemHardwareName());
        Log.i(TAG, "SERIAL : " + getSystemSerialName());
        Log.i(TAG, "--");
        Log.i(TAG, "VERSION SDK : " + getSystemVersion());
        Log.i(TAG, "VERSION NAME : " + getSystemVersionName());
        Log.i(TAG, "--");
        Log.i(TAG, "CPU : " + getSystemCPUName());
        Log.i(TAG, "GPU : " + getSystemGPUName());
        Log.i(TAG, "GPU VERSION : " + getSystemGPUVersionName());
        Log.i(TAG, "--");
        Log.i(TAG, "SCREEN SIZE : W " + String.valueOf(screenSize.width) + " : H " + String.valueOf(screenSize.height));
        Log.i(TAG, "SCREEN TYPE : " + screenType);
        Log.i(TAG, "SCREEN INCH : " + screenInch);
        Log.i(TAG, "SCREEN DENSITY DPI : " + screenDensityDpi);
        Log.i(TAG, "SCREEN DENSITY : " + screenDensity);
        Log.i(TAG, "--");
        // isRTL() writes its own log line as well.
        Log.i(TAG, "LOCALE RTL : " + isRTL());
        Log.i(TAG, "--");

        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        Log.i(TAG, "MEMORY : " + systemMemoryName);
        Log.i(TAG, "MEMORY NATIVE HEAP : " + df.format(new Double(Debug.getNativeHeapSize() / 1048576)) + "MB");
        Log.i(TAG, "MEMORY JVM MAX : " + df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576)) + "MB");

        // Pass 0 inspects the system root partition and pass 1 the external storage path. Each
        // pass has its own try, so a failure on one path does not stop the other.
        for (int i=0; i < 2; ++i) {
            try {

                StatFs statFs = null;

                if (i == 0) {
                    statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
                    // The logged number is block count times block size, divided down to whole MB.
                    // The long getters are used from API 18, and the int getters before that.
                    Log.i(TAG, "ROOT STORAGE FREE : " + df.format(new Double((Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2
                        ? (statFs.getBlockCountLong()*statFs.getBlockSizeLong())
                        : (statFs.getBlockCount()*statFs.getBlockSize()))/(1048576))) + "MB");
                } else {
                    statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
                    Log.i(TAG, "EXTRA STORAGE FREE : " + df.format(new Double((Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2
                        ? (statFs.getBlockCountLong()*statFs.getBlockSizeLong())
                        : (statFs.getBlockCount()*statFs.getBlockSize()))/(1048576))) + "MB");
                }

            } catch (Exception e) {}

        }

        Log.i(TAG, " ");

    }

    /**
     * Logs a warning on every call. It returns whatever the weak reference still holds, which is
     * null once the application has been collected.
     */
    public static Application getDebugApplicationContext() {
        Log.e(TAG, "WARNING::");
        Log.e(TAG, "THIS FUNCTION EXECUTE ALWAYS DEBUG MODE");
        Log.e(TAG, "getDebugApplicationContext");
        return sharedApplication.get();
    }

    @SuppressLint("NewApi")
    public static void register(final Application application) {

        // Each call replaces the stored application and recomputes the screen, display and RTL
        // values.
        sharedApplication = new WeakReference<Application>(application);

        // These metrics describe the visible area, which excludes system decorations such as an
        // on-screen navigation bar.
        final DisplayMetrics displayMetrics = sharedApplication.get().getResources().getDisplayMetrics();
        final Resources resources = sharedApplication.get().getResources();
        int displayWidth = resources.getDisplayMetrics().widthPixels;
        int displayHeight = resources.getDisplayMetrics().heightPixels;

        displaySize.set(displayWidth, displayHeight);

        // The default display supplies both the real size below and the rotation captured later.
        Display display = ((WindowManager) sharedApplication.get().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // From API 17 the real size is read directly. Earlier versions estimate it from a system
        // dimension resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            Point screenSizePoint = new Point();
            display.getRealSize(screenSizePoint);

            // When the real size equals the visible size, the bar height is 0 and screenSize
            // equals displaySize; only the height difference counts as bar height. Example: a
            // real 1080x1920 with a visible 1080x1794 gives a bar height of 126.
            if (screenSizePoint.y != displayHeight || screenSizePoint.x != displayWidth) {
                displayNavigationBarHeight = (screenSizePoint.y - displayHeight);
                screenSize.set(screenSizePoint.x, screenSizePoint.y);
            } else {
                displayNavigationBarHeight = 0;
                screenSize.set(displaySize);
            }

        } else {

            // A resource id of 0 means the platform defines no navigation bar dimension, so no bar
            // height is added.
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

            boolean hasMenuKey = ViewConfiguration.get(application).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            // Without hardware keys the navigation bar is assumed to be on screen.
            if (!hasMenuKey && !hasBackKey && resourceId > 0) {
                displayNavigationBarHeight = resources.getDimensionPixelSize(resourceId);
                screenSize.set(displayWidth, displayHeight + displayNavigationBarHeight);
            } else {
                displayNavigationBarHeight = 0;
                screenSize.set(displaySize);
            }

        }

        // Diagonal equals sqrt((w/xdpi)² + (h/ydpi)²). For example, 1080x1920 at 440 dpi on both
        // axes gives sqrt(2.4545² + 4.3636²) ≈ 5.01 inches.
        screenInch = (float) Math.sqrt((float) Math.pow(screenSize.width / displayMetrics.xdpi, 2) +
                (float) Math.pow(screenSize.height / displayMetrics.ydpi, 2));
        // Classification uses the short side in dp, so taking the minimum makes it independent of
        // orientation and of the swap below. For example, 1080 px at density 2.625 gives 411.4 dp,
        // which with 5.01 inches yields PHONE.
        screenType = ScreenType.getType(Math.min((screenSize.width/displayMetrics.density), (screenSize.height/displayMetrics.density)), screenInch);

        // Swapped to portrait after classification so that width is always the short side for
        // later readers.
        if (screenSize.width > screenSize.height) {
            Integer temp = screenSize.width;
            screenSize.width = screenSize.height;
            screenSize.height = temp;
        }

        screenDensityDpi = displayMetrics.densityDpi;
        screenDensity = displayMetrics.density;
        // For example, 1080x1920 at density 2.625 gives about 411.4 x 731.4 dp.
        screenDipSize = new JBSize<Float>((screenSize.width/screenDensity), (screenSize.height/screenDensity));

        // Converts the Surface rotation constant into degrees; any unrecognised value is treated
        // as 0.
        int rotation = display.getRotation();
        if (rotation == Surface.ROTATION_90) {
            displayDefaultRotation = 90;
        } else if (rotation == Surface.ROTATION_180) {
            displayDefaultRotation = 180;
        } else if (rotation == Surface.ROTATION_270) {
            displayDefaultRotation = 270;
        } else {
            displayDefaultRotation = 0;
        }

        // EGL 초기화.
        final int EGL_RENDERABLE_TYPE   = 0x3040;
        // Attribute keys and values from the EGL standard, used by the config and context
        // attribute lists below.
        final int EGL_OPENGL_ES2_BIT    = 0x0004;
        final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] version = new int[2];
        // Room for up to 32 matching configs, though only the first one is used.
        EGLConfig[] configs = new EGLConfig[32];

        // Requests at least 4 bits per colour channel and ES2 rendering support; EGL decides which
        // matching config comes first.
        int[] attrib_list = {
            EGL10.EGL_RED_SIZE, 4,
            EGL10.EGL_GREEN_SIZE, 4,
            EGL10.EGL_BLUE_SIZE, 4,
            EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
            EGL10.EGL_NONE
        };
        // A 1x1 pixel buffer is the smallest offscreen surface; it exists only so the context can
        // be made current for the GL queries.
        int[] surface_attrib_list = {EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE};

        int[] versionES3 = {EGL_CONTEXT_CLIENT_VERSION, 3, EGL10.EGL_NONE};
        int[] versionES2 = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};

        EGLContext context = null;
        EGLSurface surface = null;

        // Each EGL failure throws out of register(), so the CPU, memory and RTL steps and the
        // final log do not run.
        if (dpy == EGL10.EGL_NO_DISPLAY) {
            throw new RuntimeException("EGL_NO_DISPLAY");
        }

        if (!egl.eglInitialize(dpy, version)) {
            throw new RuntimeException("eglInitialize");
        }

        // 사용 가능한 glConfig 중에 attrib 매칭되는 것 선정.
        if (!egl.eglChooseConfig(dpy, attrib_list, configs, configs.length, null)) {
            throw new RuntimeException("eglChooseConfig");
        }

        // eglChooseConfig can succeed with zero matches, which leaves the first slot null.
        if (configs[0] == null) {
            throw new RuntimeException("chooseConfig");
        }

        // glContext 생성.
        context = egl.eglCreateContext(dpy, configs[0], EGL10.EGL_NO_CONTEXT, versionES2);
        if (context == EGL10.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext");
        }
        glesVersion = 2.0f;

        // glSurface 생성.
        surface = egl.eglCreatePbufferSurface(dpy, configs[0], surface_attrib_list);
        if (surface == EGL10.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreatePbufferSurface");
        }

        // The texture limit and the GPU names are queried only on the first register() call; later
        // calls keep the first values. A query result of 0 falls back to 4096.
        if (glMaximumTextureLength == 0) {

            // glGetIntegerv and glGetString need a current context on the calling thread, so the
            // pbuffer context is bound first.
            egl.eglMakeCurrent(dpy, surface, surface, context);

            final IntBuffer textureBuffer = IntBuffer.allocate(1);
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, textureBuffer);
            glMaximumTextureLength = textureBuffer.get(0);
            // Logged under the tag "test", not TAG.
            Log.i("test", "Maximum GL texture size: " + glMaximumTextureLength);

            // GPU strings are normalised the same way as the Build fields; a null string leaves
            // the previous value in place.
            String renderer = GLES20.glGetString(GLES20.GL_RENDERER), glVersion = GLES20.glGetString(GLES20.GL_VERSION);
            if (renderer != null) systemGPUName = renderer.toLowerCase(Locale.US).replace(" ", "");
            if (glVersion != null) systemGPUVersionName = glVersion.toLowerCase(Locale.US).replace(" ", "");

            if (glMaximumTextureLength == 0) {
                glMaximumTextureLength = 4096;
            }
        }

        // 소멸.
        egl.eglMakeCurrent(dpy, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        // The context has already been unbound from the thread by the call above, so the surface
        // and context can be destroyed here before the display connection is terminated.
        if (surface != EGL10.EGL_NO_SURFACE) {
            egl.eglDestroySurface(dpy, surface);
        }
        egl.eglDestroyContext(dpy, context);
        egl.eglTerminate(dpy);

        try {
            String cpuName = "";
            // Only the first line is read. It is split at the colon and the whitespace after it
            // into at most two parts; for example, "Processor\t: ARMv7 rev 0" becomes "armv7rev0".
            // A line with no colon leaves the name unset. Exceptions are printed and ignored, so
            // registration continues.
            FileReader fileReader = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fileReader);
            cpuName = br.readLine();
            br.close();

            String[] array = cpuName.split(":\\s+", 2);
            if (array.length >= 2) {
                systemCPUName = array[1].toLowerCase(Locale.US).replace(" ", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String memoryName = "";
            // The first line of /proc/meminfo is split the same way, but the value is kept as
            // read. For example, "MemTotal:   2048000 kB" yields "2048000 kB".
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fileReader);
            memoryName = br.readLine();
            br.close();

            String[] array = memoryName.split(":\\s+", 2);
            if (array.length >= 2) {
                systemMemoryName = array[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The flag is recomputed on every register() call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isRTL = isRTL(resources.getConfiguration().locale);
        } else {
            isRTL = resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }

        // Runs only when every earlier step has completed without throwing.
        printSystemInformation();

    }

    /**
     * Starts a loop that never exits: each pass logs memory figures and then sleeps. A single
     * MemoryInfo is reused across passes, and nothing in this class stops the loop.
     */
    public static void startDebugMemoryThread() {

        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {

                final Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
                while (true) {
                    printDebugMemory(memoryInfo);
                    JBThread.sleepCurrentThreadUnException(1.0f);
                }

            }
        }, JBThread.Type.NEW);

    }

}
