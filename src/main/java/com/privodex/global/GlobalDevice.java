/*
 * Collects device facts into static fields that the rest of the program reads through getters:
 * screen pixel, dip and physical sizes, density, a screen-size class, build strings, GL limits,
 * CPU and memory strings, camera API support, and cutout and content offsets. Build strings are
 * filled when the class loads. registerApplication fills the screen, density, rotation, RTL and
 * ANDROID_ID fields, and keeps the Application that isCamera2ApiSupported and getScreenRotation
 * later use. registerAsync runs the EGL, /proc and GPU probes on the calling thread.
 * registerActivity attaches decor-view listeners that later fill contentSize, rawOffset and
 * cutoutInset. Most Size getters return the stored object itself, so changes made through it are
 * visible to every other reader.
 */
package com.privodex.global;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.privodex.geometry.Edge;
import com.privodex.geometry.Size;
import com.privodex.geometry.SizeF;
import com.privodex.util.StringUtil;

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

/**
 * Global system information class
 */
public class GlobalDevice {

    /**
     * Log tag for every message this class writes.
     */
    private static final String TAG = "GlobalDevice";

    // Enum : Device Type
    public enum ScreenType {

        /**
         * Constants are declared from largest to smallest, so their ordinal runs the other way;
         * asInt and fromInt carry the real order, from 0 for MINI_PHONE up to 6 for BIG_TABLET.
         */
        BIG_TABLET, TABLET, MINI_TABLET, PHABLET, BIG_PHONE, PHONE, MINI_PHONE;

        /**
         * Inverse of asInt. Any value outside 0..6, such as -1 or 7, falls back to PHONE.
         */
        public static ScreenType fromInt(int i) {
            switch (i) {
                case 0:
                    return MINI_PHONE;
                case 1:
                    return PHONE;
                case 2:
                    return BIG_PHONE;
                case 3:
                    return PHABLET;
                case 4:
                    return MINI_TABLET;
                case 5:
                    return TABLET;
                case 6:
                    return BIG_TABLET;
                default:
                    return PHONE;
            }
        }

        /**
         * Screen type from the diagonal size in inches.
         */
        public static ScreenType getType(float inch) {

            // Worked cases: 5.0 gives PHONE, 5.3 gives BIG_PHONE, 7.0 gives MINI_TABLET and 13.3
            // gives BIG_TABLET. The final else is reached only by NaN, because every comparison
            // with NaN is false.
            if (inch < 4.05f) {
                return MINI_PHONE;
            } else if (inch <= 5.05f) {
                return PHONE;
            } else if ((inch > 5.05f) && (inch <= 5.6f)) {
                return BIG_PHONE;
            } else if ((inch > 5.6f) && (inch <= 6.95f)) {
                return PHABLET;
            } else if ((inch > 6.95f) && (inch <= 8.05f)) {
                return MINI_TABLET;
            } else if ((inch > 8.05f) && (inch <= 12.5f)) {
                return TABLET;
            } else if (inch > 12.5f) {
                return BIG_TABLET;
            } else {
                return PHONE;
            }
        }

        /**
         * Screen type from the shortest screen length in dp, then from the diagonal size in inches.
         */
        public static ScreenType getType(float min, float inch) {

            // The dp short side settles the three tablet classes first, so a short side of 800 dp
            // is TABLET whatever the diagonal. Below 600 dp the diagonal decides, and it can only
            // give a phone class. Anything over 5.6 inches becomes PHABLET, so a 7-inch screen
            // with a 500 dp short side is PHABLET here, not MINI_TABLET.
            if (min >= 1000) {
                return BIG_TABLET;
            } else if (min >= 720) {
                return TABLET;
            } else if (min >= 600) {
                return MINI_TABLET;
            }
            if (inch < 4.05f) {
                return MINI_PHONE;
            } else if (inch <= 5.05f) {
                return PHONE;
            } else if (inch <= 5.6f) {
                return BIG_PHONE;
            } else {
                return PHABLET;
            }
        }

        /**
         * The switch names every constant; the return after it is needed only because Java does
         * not treat an enum switch as exhaustive, and it matches PHONE.
         */
        public int asInt() {
            switch (this) {
                case MINI_PHONE:
                    return 0;
                case PHONE:
                    return 1;
                case BIG_PHONE:
                    return 2;
                case PHABLET:
                    return 3;
                case MINI_TABLET:
                    return 4;
                case TABLET:
                    return 5;
                case BIG_TABLET:
                    return 6;
            }

            return 1;
        }

        /**
         * Codes 0 to 3 (MINI_PHONE to PHABLET) count as phones and codes 4 to 6 as tablets, so
         * exactly one of isPhone and isTablet is true for every constant.
         */
        public boolean isPhone() {
            return (asInt() < MINI_TABLET.asInt());
        }

        public boolean isTablet() {
            return (asInt() > PHABLET.asInt());
        }
    }

    /**
     * Null until registerApplication classifies the screen.
     */
    private static ScreenType screenType;

    public static ScreenType getScreenType() {
        return screenType;
    }


    /**
     * After registerApplication this holds the full screen in pixels, including a detected
     * navigation bar, with the short side stored as width and the long side as height.
     */
    private static Size screenSize = new Size();
    /**
     * Replaced by a new object in registerApplication, so a reference taken earlier keeps the old
     * values.
     */
    private static SizeF screenDipSize = new SizeF();
    /**
     * Physical size in centimetres, kept in the orientation the display reported at registration,
     * because it is computed before the width/height swap.
     */
    private static SizeF screenCMSize = new SizeF();
    private static float screenInch;

    private static int screenDensityDpi;
    private static float screenDensity;
    /**
     * Pixels per inch on each axis. Either xdpi/ydpi or densityDpi on both axes, as chosen in
     * registerApplication.
     */
    private static SizeF displayMetricsDpi = new SizeF();

    /**
     * Size from the resource display metrics, in the orientation reported at registration. It is
     * never swapped and may be shorter than screenSize by the navigation bar.
     */
    private static Size displaySize = new Size();
    /**
     * Starts as a copy of displaySize and is overwritten with the measured content view size once
     * registerActivity's layout listener runs.
     */
    private static Size contentSize = new Size();
    private static int displayDefaultRotation;
    /**
     * Height in pixels that registerApplication attributes to an on-screen navigation bar, or 0
     * when none is detected.
     */
    private static int displayNavigationBarHeight;


    /**
     * Both stay null until a listener from registerActivity fires. The getters below return empty
     * objects in the meantime, and registerActivity stops installing listeners once both are set.
     */
    private static Edge cutoutInset = null;
    private static Point rawOffset = null;


    public static int getScreenDensityDpi() {
        return screenDensityDpi;
    }


    public static float getScreenDensity() {
        return screenDensity;
    }

    /**
     * Example with ratioIfXhdpi 0.25: density 3.0 gives 1.5, density 2.0 gives 1.25, and density
     * 1.5 gives 1.
     */
    public static float getScreenDensityRatio(float ratioIfXhdpi) {
        if (getScreenDensity() >= 3) {
            return 1 + (ratioIfXhdpi * 2);
        } else if (getScreenDensity() >= 2) {
            return 1 + ratioIfXhdpi;
        }

        return 1;
    }

    public static SizeF getDisplayMetricsDpi() {
        return displayMetricsDpi;
    }


    public static Size getDisplaySize() {
        return displaySize;
    }


    public static Size getContentSize() {
        return contentSize;
    }


    public static int getDisplayDefaultRotation() {
        return displayDefaultRotation;
    }

    public static int getDisplayNavigationBarHeight() {
        return displayNavigationBarHeight;
    }


    public static Size getScreenSize() {
        return screenSize;
    }

    public static SizeF getScreenDipSize() {
        return screenDipSize;
    }

    public static SizeF getScreenCMSize() {
        return screenCMSize;
    }

    public static float getScreenInch() {
        return screenInch;
    }


    public static int getScreenLongLength() {
        return screenSize.getLongLength();
    }

    public static int getScreenShortLength() {
        return screenSize.getShortLength();
    }

    /**
     * Below mdpi the long side is returned in raw pixels, not dp. Example: density 3.0 and a 640
     * dp long side give an extra density of 2.0 and a result of 640 × (1 + 1.0) = 1280.
     */
    public static int getScreenStandardLength() {

        // Standard density is mdpi(1.0)
        if (getScreenDensity() < 1.0f) {
            return getScreenLongLength();
        }

        // Extra density from mdpi(1.0)
        float extraDensity = getScreenDensity() - 1.0f;

        // Increase size get half effect from extra density
        return (int) (getScreenDipSize().getLongLength() * (1.0f + (extraDensity * 0.5f)));
    }


    public static float getGlesVersion() {
        return glesVersion;
    }

    /**
     * Zero doubles as the "not probed yet" marker that asyncSystemEGL checks before querying GL.
     */
    private static int glMaximumTextureLength = 0;

    public static int getGlMaximumTextureLength() {
        return glMaximumTextureLength;
    }

    /**
     * Each Build string is read once, when the class loads, then lower-cased with the US locale
     * and stripped of spaces, so "Ab Cd" becomes "abcd".
     */
    private static String systemId = Build.ID.toLowerCase(Locale.US).replace(" ", "");


    public static String getSystemId() {
        return systemId;
    }


    /**
     * Null until registerApplication reads Settings.Secure.ANDROID_ID.
     */
    private static String systemAndroidId;

    public static String getSystemAndroidId() {
        return systemAndroidId;
    }


    public static String getSystemAndroidMD5Id() {
        return StringUtil.toMD5String(systemAndroidId);
    }


    private static String systemDisplayName = Build.DISPLAY.toLowerCase(Locale.US).replace(" ", "");

    public static String getSystemDisplayName() {
        return systemDisplayName;
    }


    private static String systemProductName = Build.PRODUCT.toLowerCase(Locale.US).replace(" ", "");

    public static String getSystemProductName() {
        return systemProductName;
    }


    private static String systemDeviceName = Build.DEVICE.toLowerCase(Locale.US).replace(" ", "");

    public static String getSystemDeviceName() {
        return systemDeviceName;
    }


    private static String systemBoardName = Build.BOARD.toLowerCase(Locale.US).replace(" ", "");

    public static String getSystemBoardName() {
        return systemBoardName;
    }


    private static String systemManufactureName = Build.MANUFACTURER.toLowerCase(Locale.US).replace(" ", "");

    public static String getSystemManufactureName() {
        return systemManufactureName;
    }

    private static String systemModelName = Build.MODEL.toLowerCase(Locale.US).replace(" ", "");

    public static String getSystemModelName() {
        return systemModelName;
    }

    private static String systemBrandName = Build.BRAND.toLowerCase(Locale.US).replace(" ", "");

    public static String getSystemBrandName() {
        return systemBrandName;
    }

    private static String systemBootLoaderName = Build.BOOTLOADER.toLowerCase(Locale.US).replace(" ", "");

    public static String getSystemBootLoaderName() {
        return systemBootLoaderName;
    }

    private static String systemHardwareName = Build.HARDWARE.toLowerCase(Locale.US).replace(" ", "");

    public static String getSystemHardwareName() {
        return systemHardwareName;
    }

    private static String systemSerialName = Build.SERIAL.toLowerCase(Locale.US).replace(" ", "");

    public static String getSystemSerialName() {
        return systemSerialName;
    }

    /**
     * Raw SDK level, compared against 21 by both camera support checks.
     */
    private static int systemVersion = Build.VERSION.SDK_INT;

    public static int getSystemVersion() {
        return systemVersion;
    }

    private static String systemVersionName = Build.VERSION.RELEASE.toLowerCase(Locale.US).replace(" ", "");

    public static String getSystemVersionName() {
        return systemVersionName;
    }

    /**
     * systemCPUName, systemMemoryName and the two GPU strings stay null until registerAsync fills
     * them, and keep that value if their probe fails.
     */
    private static String systemCPUName;

    public static String getSystemCPUName() {
        return systemCPUName;
    }

    private static String systemMemoryName;

    private static String systemGPUName;

    public static String getSystemGPUName() {
        return systemGPUName;
    }

    private static String systemGPUVersionName;

    public static String getSystemGPUVersionName() {
        return systemGPUVersionName;
    }


    /**
     * Value in bytes. The MB checks below widen to long before multiplying, so 4096 MB becomes
     * 4294967296 bytes without int overflow.
     */
    public static long getNativeHeapSize() {
        return Debug.getNativeHeapSize();
    }

    public static long getJVMMaxMemorySize() {
        return Runtime.getRuntime().maxMemory();
    }

    public static boolean isOverNativeHeapSizeMB(int sizeMB) {
        return getNativeHeapSize() > (sizeMB * 1024L * 1024L);
    }

    public static boolean isOverJVMMemorySizeMB(int sizeMB) {
        return getJVMMaxMemorySize() > (sizeMB * 1024L * 1024L);
    }


    /**
     * Computed once and cached behind hasCameraApi1Supported. Below SDK 21 support is assumed.
     * Otherwise any exception from getNumberOfCameras marks it unsupported for the rest of the
     * process.
     */
    public static boolean isCamera1ApiSupported() {
        if (!hasCameraApi1Supported) {
            if (21 > systemVersion) {
                cameraApi1Supported = true;
            } else {
                try {
                    Camera.getNumberOfCameras();
                    cameraApi1Supported = true;
                } catch (Exception ex) {
                    cameraApi1Supported = false;
                }
            }
            hasCameraApi1Supported = true;
        }

        return cameraApi1Supported;
    }

    /**
     * The result is computed once and then cached. Camera2 counts as supported only if every
     * camera reports LIMITED, FULL or LEVEL_3 hardware level; any other level on a single camera turns it
     * off. An empty camera list leaves it true.
     */
    public static boolean isCamera2ApiSupported() {
        if (!hasCameraApi2Supported) {
            if (21 > systemVersion) {
                cameraApi2Supported = false;
            } else {
                cameraApi2Supported = true;

                // Uses the Application kept by registerApplication, so that call has to come
                // first.
                CameraManager manager = (CameraManager) sharedApplication.get().getSystemService(Context.CAMERA_SERVICE);

                try {
                    for (String cameraId : manager.getCameraIdList()) {
                        CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);

                        // Despite the variable name, this holds the hardware level. A level
                        // outside the three accepted ones, such as LEGACY, clears the flag and
                        // stops the scan.
                        int cOrientation = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                        if (cOrientation != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED && cOrientation != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL && cOrientation != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3) {
                            cameraApi2Supported = false;
                            break;
                        }
                    }
                } catch (CameraAccessException e) {
                    // An access failure is cached as unsupported, just like a negative result.
                    cameraApi2Supported = false;
                }
            }
            hasCameraApi2Supported = true;
        }

        return cameraApi2Supported;
    }

    /**
     * Each has* flag records that its paired value has been computed. The value field is
     * meaningful only once its flag is true.
     */
    private static boolean hasCameraApi1Supported = false;
    private static boolean cameraApi1Supported;

    private static boolean hasCameraApi2Supported = false;
    private static boolean cameraApi2Supported;

    /**
     * Changed only through setMaximumCameraCaptureSize, which updates this same object in place.
     */
    private static Size maximumCameraCaptureSize = new Size();


    public static Size getMaximumCameraCaptureSize() {
        return maximumCameraCaptureSize;
    }


    /**
     * Set to 2 by asyncSystemEGL as soon as its context is created, and 0 before that.
     */
    private static float glesVersion;


    /**
     * Reads the rotation live each call and returns the Surface.ROTATION_* code, not degrees,
     * unlike getDisplayDefaultRotation, which holds degrees captured at registration. Returns 0
     * once the Application has been collected.
     */
    public static int getScreenRotation() {
        if (sharedApplication.get() != null) {
            return ((WindowManager) sharedApplication.get().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        } else {
            return 0;
        }
    }


    // Register shared application.
    private static WeakReference<Application> sharedApplication;

    /**
     * Logs a warning at error level on every call, then returns the registered Application, which
     * can be null if it has been collected.
     */
    public static Application getDebugApplicationContext() {
        Log.e(TAG, "WARNING::");
        Log.e(TAG, "THIS FUNCTION EXECUTE ALWAYS DEBUG MODE");
        Log.e(TAG, "getDebugApplicationContext");
        return sharedApplication.get();
    }

    /**
     * Written only by registerApplication. On API 17 and later it is only ever set to true, so a
     * later registration under a left-to-right layout leaves a previous true in place.
     */
    private static boolean systemRTL = false;

    /**
     * Logs the value on each call.
     */
    public static boolean isRTL() {
        Log.i(TAG, "isRTL : " + systemRTL);
        return systemRTL;
    }

    /**
     * Matches only the bare language code from Locale.getLanguage. Legacy and current codes for
     * Hebrew and Yiddish are both listed because Locale may report either form. The set is rebuilt
     * on each call.
     */
    public static boolean isRTL(Locale locale) {

        if (locale == null) {
            return false;
        }
        final Set<String> languageWithRTL = new HashSet<String>();
        languageWithRTL.add("ar");  //Arabic
        languageWithRTL.add("dv");  //Divehi
        languageWithRTL.add("fa");  //Persian
        languageWithRTL.add("ha");  //Hausa
        languageWithRTL.add("he");  //Hebrew
        languageWithRTL.add("iw");  //Hebrew
        languageWithRTL.add("ji");  //Yiddish
        languageWithRTL.add("ps");  //Pashto
        languageWithRTL.add("ur");  //Urdu
        languageWithRTL.add("yi");  //Yiddish

        return languageWithRTL.contains(locale.getLanguage());
    }


    /**
     * Every probe runs on the calling thread, in this order. A RuntimeException from the EGL step
     * propagates and skips the CPU, memory, GPU and print steps. The second GPU read keeps the
     * values captured inside the EGL probe when no context is current on this thread.
     */
    public static void registerAsync(boolean needPrintSystemInfo) {
        asyncSystemEGL();
        asyncSystemCPU();
        asyncSystemMemory();
        asyncSystemGPU();

        if (needPrintSystemInfo) {
            printSystemInformation();
        }
    }


    /**
     * Holds the Application only through a WeakReference, so this registry does not keep it alive.
     * Everything below reads from the Application passed in or from that reference.
     */
    public static void registerApplication(Application application) {

        sharedApplication = new WeakReference<>(application);


        systemAndroidId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);

        DisplayMetrics displayMetrics = sharedApplication.get().getResources().getDisplayMetrics();

        Resources resources = sharedApplication.get().getResources();
        // These metrics can exclude system bars, which is why they are compared with the real
        // display size below.
        int rawDisplayWidth = resources.getDisplayMetrics().widthPixels;
        int rawDisplayHeight = resources.getDisplayMetrics().heightPixels;

        // raw display.
        displaySize.set(rawDisplayWidth, rawDisplayHeight);

        // display width/height ppi.
        displayMetricsDpi.width = displayMetrics.xdpi;
        displayMetricsDpi.height = displayMetrics.ydpi;
        // If densityDpi exceeds the reported xdpi by more than 159, the reported value is treated
        // as unusable and densityDpi is used for both axes. Example: densityDpi 480 and xdpi 160
        // differ by 320, so both become 480. Only the x axis is checked, but ydpi is replaced as
        // well.
        if ((displayMetrics.densityDpi - displayMetricsDpi.width) > 159) {
            displayMetricsDpi.width = displayMetrics.densityDpi;
            displayMetricsDpi.height = displayMetrics.densityDpi;
        }

        // Gives contentSize a usable value before registerActivity's listener measures the real
        // content view.
        contentSize.set(displaySize);

        WindowManager wm = (WindowManager) sharedApplication.get().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Point realPoint = new Point();
            display.getRealSize(realPoint);

            // Only heights are compared. For example, a real height of 2400 against a metrics
            // height of 2280 records a 120-pixel bar, and screenSize takes the real size. A
            // difference only in width leaves the bar at 0 and screenSize equal to displaySize.
            if (realPoint.y != rawDisplayHeight) {// android platform has virtual key guide.
                displayNavigationBarHeight = realPoint.y - rawDisplayHeight;
                screenSize.set(realPoint.x, realPoint.y);
            } else {
                displayNavigationBarHeight = 0;
                screenSize.set(displaySize);
            }
        } else {

            // On older versions, a hardware menu or back key, or a missing navigation_bar_height
            // resource, means no on-screen bar. Otherwise the resource height is added to the
            // metrics height.
            boolean hasMenuKey = false, hasBackKey = false;

            int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            hasMenuKey = ViewConfiguration.get(application).hasPermanentMenuKey();
            hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            if (hasMenuKey || hasBackKey || !(id > 0)) {
                displayNavigationBarHeight = 0;
                screenSize.set(displaySize);
            } else {
                displayNavigationBarHeight = resources.getDimensionPixelSize(id);
                screenSize.set(rawDisplayWidth, rawDisplayHeight + displayNavigationBarHeight);
            }
        }

        // Inches per axis come from pixels divided by dpi. Example: 1080/400 = 2.7 and 2340/400 =
        // 5.85 give a diagonal of about 6.44 inches and 6.86 by 14.86 cm. The diagonal does not
        // depend on orientation, so computing it before the swap is harmless.
        float mw = screenSize.width / displayMetricsDpi.width,
                mh = screenSize.height / displayMetricsDpi.height;

        screenInch = (float) Math.sqrt((float) Math.pow(mw, 2) + (float) Math.pow(mh, 2));
        screenCMSize.width = mw * 2.54f;
        screenCMSize.height = mh * 2.54f;
        // The short side in dp is the smaller pixel side divided by density. Example: 1080/2.625 ≈
        // 411 dp is below 600, so a 6.44-inch diagonal decides, giving PHABLET.
        screenType = ScreenType.getType(Math.min(screenSize.width / displayMetrics.density, screenSize.height / displayMetrics.density), screenInch);

        // Width/Height change to short/long length.
        if (screenSize.width > screenSize.height) {
            // After this swap, screenSize is independent of orientation: width is always the short
            // side. screenCMSize was set earlier and keeps the reported orientation.
            Integer changeValue = screenSize.width;
            screenSize.width = screenSize.height;
            screenSize.height = changeValue;
        }

        screenDensityDpi = displayMetrics.densityDpi;
        screenDensity = displayMetrics.density;
        // Uses the swapped screenSize, so the dip width is the short side.
        screenDipSize = new SizeF(screenSize.width / screenDensity, screenSize.height / screenDensity);

        // Rotation at registration time, converted to degrees. Any unexpected code maps to 0.
        int rotation = display.getRotation();
        if (rotation == Surface.ROTATION_0) {
            displayDefaultRotation = 0;
        } else if (rotation == Surface.ROTATION_90) {
            displayDefaultRotation = 90;
        } else if (rotation == Surface.ROTATION_180) {
            displayDefaultRotation = 180;
        } else if (rotation == Surface.ROTATION_270) {
            displayDefaultRotation = 270;
        } else {
            displayDefaultRotation = 0;
        }


        // Before API 17 the locale's language is matched against the RTL list. Later versions use
        // the resolved layout direction instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            systemRTL = GlobalDevice.isRTL(resources.getConfiguration().locale);
        } else if (resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            systemRTL = true;
        }
    }

    /**
     * Creates a temporary GLES 2 context to read the maximum texture size.
     */
    private static void asyncSystemEGL() {

        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        // Room for up to 32 matching configs, though only configs[0] is used below.
        int count = 32;
        EGLConfig[] configs = new EGLConfig[count];

        // Each color channel needs at least 4 bits. The list is terminated by EGL_NONE, as EGL
        // requires.
        int[] chooseAttribute = new int[]{
                EGL10.EGL_RED_SIZE, 4,
                EGL10.EGL_GREEN_SIZE, 4,
                EGL10.EGL_BLUE_SIZE, 4,
                EGL10.EGL_RENDERABLE_TYPE, 4,
                EGL10.EGL_NONE,
        };

        int[] contextAttribute = new int[]{
                12440, 2,
                EGL10.EGL_NONE
        };

        // A 1×1 pbuffer exists only so the context can be made current for the query; nothing is
        // drawn to it.
        int[] pbufferAttribute = new int[]{
                EGL10.EGL_WIDTH, 1,
                EGL10.EGL_HEIGHT, 1,
                EGL10.EGL_NONE
        };

        // Every failure below throws a RuntimeException, which ends this probe and propagates out
        // of registerAsync.
        if (display == EGL10.EGL_NO_DISPLAY) {
            throw new RuntimeException("EGL_NO_DISPLAY");
        }

        int[] version = new int[2];
        if (!egl.eglInitialize(display, version)) {
            throw new RuntimeException("eglInitialize");
        }

        if (!egl.eglChooseConfig(display, chooseAttribute, configs, count, null)) {
            throw new RuntimeException("eglChooseConfig");
        }

        if (configs[0] == null) {
            throw new RuntimeException("chooseConfig");
        }

        EGLContext context = egl.eglCreateContext(display, configs[0],
                EGL10.EGL_NO_CONTEXT, contextAttribute);
        if (context == EGL10.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext");
        }

        // Set as soon as the context exists, so a later pbuffer failure still leaves glesVersion
        // at 2.
        glesVersion = 2;

        EGLSurface surface = egl.eglCreatePbufferSurface(display, configs[0],
                pbufferAttribute);
        if (surface == EGL10.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreatePbufferSurface");
        }

        // The GL query runs only on the first successful probe. Later calls still create and tear
        // down the EGL objects but skip the query.
        if (glMaximumTextureLength == 0) {
            egl.eglMakeCurrent(display, surface, surface, context);

            IntBuffer buffer = IntBuffer.allocate(1);
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, buffer);

            // The GPU strings are read while this context is current. A reported size of 0 falls
            // back to 4096, so callers never see 0 after a completed probe.
            glMaximumTextureLength = buffer.get(0);
            Log.i("test", "Maximum GL texture size: " + glMaximumTextureLength);

            asyncSystemGPU();

            if (glMaximumTextureLength == 0) {
                glMaximumTextureLength = 4096;
            }
        }


        // Teardown runs in reverse order of creation: surface, then context, then the display
        // connection.
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
    }

    /**
     * Reads only the first line and keeps the text after the first colon and its following
     * whitespace, lower-cased and without spaces, so "name : Some Value" becomes "somevalue". An
     * empty file makes line null, and the resulting exception is caught, printed and leaves the
     * field unchanged.
     */
    private static void asyncSystemCPU() {
        try {
            FileReader fstream = new FileReader("/proc/cpuinfo");
            BufferedReader in = new BufferedReader(fstream);
            String line = in.readLine();
            in.close();
            String[] tokens = line.split(":\\s+", 2);

            if (tokens.length >= 2) {
                systemCPUName = tokens[1].toLowerCase(Locale.US).replace(" ", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same first-line parsing as the CPU probe, but the value keeps its case and spaces, so "Key:
     * 123 kB" becomes "123 kB".
     */
    private static void asyncSystemMemory() {
        try {
            FileReader fstream = new FileReader("/proc/meminfo");
            BufferedReader in = new BufferedReader(fstream);
            String line = in.readLine();
            in.close();
            String[] tokens = line.split(":\\s+", 2);

            if (tokens.length >= 2) {
                systemMemoryName = tokens[1];
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void asyncSystemGPU() {
        // glGetString reads from the context current on the calling thread, and returns null
        // without one, in which case the earlier values are kept.
        String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
        String glVersion = GLES20.glGetString(GLES20.GL_VERSION);
        if (renderer != null && glVersion != null) {
            systemGPUName = renderer.toLowerCase(Locale.US).replace(" ", "");
            systemGPUVersionName = glVersion.toLowerCase(Locale.US).replace(" ", "");
        }
    }


    /**
     * Returns early once both captured values exist. Otherwise it installs fresh listeners, so
     * several calls before the first layout each add their own.
     */
    public static void registerActivity(final Activity activity) {

        if (cutoutInset != null && rawOffset != null) {
            return;
        }

        final View decorView = activity.getWindow().getDecorView();

        // On API 28 and later, when the window allows drawing into the cutout, the inset comes
        // from window insets. Otherwise it comes from the decor view's screen location.
        final Boolean cutoutInsetModeEnabled = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) && (activity.getWindow().getAttributes().layoutInDisplayCutoutMode != WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER);

        View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {

            // Counts only layouts where the content view was found. The listener removes itself
            // during the second such layout, so it runs at most twice.
            private int changeCount = 0;

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {

                final View contentView = decorView.findViewById(android.R.id.content);
                if (contentView != null) {

                    Rect decorRect = new Rect();
                    Rect contentRect = new Rect();

                    decorView.getGlobalVisibleRect(decorRect);
                    contentView.getGlobalVisibleRect(contentRect);

                    // Decor origin minus content origin, so content starting 80 pixels below the
                    // decor's top gives y = -80.
                    rawOffset = new Point(decorRect.left - contentRect.left, decorRect.top - contentRect.top);
                    contentSize.set(contentView.getMeasuredWidth(), contentView.getMeasuredHeight());

                    // Without insets mode, the decor view's screen position serves as the left and
                    // top inset, with right and bottom set to 0.
                    if (!cutoutInsetModeEnabled) {
                        int[] rawLocation = new int[2];
                        decorView.getLocationOnScreen(rawLocation);
                        cutoutInset = new Edge(rawLocation[0], rawLocation[1], 0, 0);
                    }

                    if (changeCount == 1) {
                        decorView.removeOnLayoutChangeListener(this);
                    }

                    changeCount++;
                }
            }
        };

        if (cutoutInsetModeEnabled) {
            decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {

                private int changeCount = 0;

                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    // Records all four system window insets. As with the layout listener, it
                    // detaches itself on the second callback.
                    cutoutInset = new Edge(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());

                    if (changeCount == 1) {
                        decorView.setOnApplyWindowInsetsListener(null);
                    }

                    changeCount++;
                    // Passes the insets on to the view's own handling, so installing this listener
                    // does not change how the view applies them.
                    return v.onApplyWindowInsets(insets);
                }
            });
        }

        // Added after the insets listener. Each listener fills its own fields independently.
        decorView.addOnLayoutChangeListener(layoutListener);
    }


    public static String getSystemMemoryName() {
        return systemMemoryName;
    }


    /**
     * Returns a new empty Edge on every call until an inset has been recorded, and the stored
     * object afterwards.
     */
    public static Edge getCutoutInset() {
        return cutoutInset != null ? cutoutInset : new Edge();
    }


    public static int getCutoutInsetTop() {
        return getCutoutInset().top;
    }


    /**
     * Returns a new Point on every call until the layout listener has recorded an offset.
     */
    public static Point getRawOffset() {
        return rawOffset != null ? rawOffset : new Point();
    }


    public static int getRawOffsetTop() {
        return getRawOffset().y;
    }


    public static void printDebugMemory() {
        printDebugMemory(new Debug.MemoryInfo());
    }

    /**
     * Fills the passed MemoryInfo in place, which lets the debug thread reuse one instance.
     * Everything is logged at error level.
     */
    public static void printDebugMemory(Debug.MemoryInfo memInfo) {

        Debug.getMemoryInfo(memInfo);

        Log.e(TAG, "=============== DEBUG MEM ===============");
        Log.e(TAG, "DALVIK : " + memInfo.dalvikPss + " : " + memInfo.dalvikPrivateDirty + " : " + memInfo.dalvikSharedDirty);
        Log.e(TAG, "NATIVE : " + memInfo.nativePss + " : " + memInfo.nativePrivateDirty + " : " + memInfo.nativeSharedDirty);
        Log.e(TAG, "NATIVE ALLOCATED : " + Debug.getNativeHeapAllocatedSize());

        // Native heap figures are divided as doubles, so fractions survive.
        Double allocMB = new Double(Debug.getNativeHeapAllocatedSize()) / new Double((1048576));
        Double maxMB = new Double(Debug.getNativeHeapSize()) / 1048576.0;
        Double freeMB = new Double(Debug.getNativeHeapFreeSize()) / 1048576.0;

        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        Log.e(TAG, "HEAP NATIVE ALLOCATED : " + df.format(allocMB) + "MB of " + df.format(maxMB) + "MB (" + df.format(freeMB) + "MB free)");
        // These Runtime values are divided as longs before being boxed, so each is a whole number
        // of MB shown with ".00".
        Log.e(TAG, "MEMORY ALLOCATED : " + df.format(new Double(Runtime.getRuntime().totalMemory() / 1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576)) + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory() / 1048576)) + "MB free)");
        Log.e(TAG, "=========================================");
    }

    /**
     * Values read before registerApplication and registerAsync print as null or 0.
     */
    public static void printSystemInformation() {
        Log.i(TAG, "------------------------");
        Log.i(TAG, "-- SYSTEM INFORMATION --");
        Log.i(TAG, "------------------------");
        Log.i(TAG, "ID : " + GlobalDevice.getSystemId());
        Log.i(TAG, "ANDROID ID : " + GlobalDevice.getSystemAndroidId());
        Log.i(TAG, "ANDROID MD5 ID : " + GlobalDevice.getSystemAndroidMD5Id());
        Log.i(TAG, "DISPLAY : " + GlobalDevice.getSystemDisplayName());
        Log.i(TAG, "PRODUCT : " + GlobalDevice.getSystemProductName());
        Log.i(TAG, "DEVICE : " + GlobalDevice.getSystemDeviceName());
        Log.i(TAG, "BOARD : " + GlobalDevice.getSystemBoardName());
        Log.i(TAG, "--");
        Log.i(TAG, "MANUFACTURE : " + GlobalDevice.getSystemManufactureName());
        Log.i(TAG, "BRAND : " + GlobalDevice.getSystemBrandName());
        Log.i(TAG, "MODEL : " + GlobalDevice.getSystemModelName());
        Log.i(TAG, "BOOT LOADER : " + GlobalDevice.getSystemBootLoaderName());
        Log.i(TAG, "--");
        Log.i(TAG, "HARDWARE : " + GlobalDevice.getSystemHardwareName());
        Log.i(TAG, "SERIAL : " + GlobalDevice.getSystemSerialName());
        Log.i(TAG, "--");
        Log.i(TAG, "VERSION SDK : " + GlobalDevice.getSystemVersion());
        Log.i(TAG, "VERSION NAME : " + GlobalDevice.getSystemVersionName());
        Log.i(TAG, "--");
        Log.i(TAG, "CPU : " + GlobalDevice.getSystemCPUName());
        Log.i(TAG, "GPU : " + GlobalDevice.getSystemGPUName());
        Log.i(TAG, "GPU VERSION : " + GlobalDevice.getSystemGPUVersionName());
        Log.i(TAG, "GPU TEXTURE : " + GlobalDevice.getGlMaximumTextureLength());
        Log.i(TAG, "--");
        Log.i(TAG, "SCREEN SIZE : W " + GlobalDevice.getScreenSize().width + " : H " + GlobalDevice.getScreenSize().height);
        Log.i(TAG, "SCREEN TYPE : " + GlobalDevice.getScreenType());
        Log.i(TAG, "SCREEN INCH : " + GlobalDevice.getScreenInch());
        Log.i(TAG, "SCREEN DENSITY DPI : " + GlobalDevice.getScreenDensityDpi());
        Log.i(TAG, "SCREEN DENSITY : " + GlobalDevice.getScreenDensity());
        Log.i(TAG, "--");
        Log.i(TAG, "DISPLAY SIZE : W " + GlobalDevice.getDisplaySize().width + " : H " + GlobalDevice.getDisplaySize().height);
        Log.i(TAG, "--");

        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        Log.i(TAG, "MEMORY : " + GlobalDevice.getSystemMemoryName());
        Log.i(TAG, "MEMORY NATIVE HEAP : " + df.format(new Double(Debug.getNativeHeapSize() / 1048576)) + "MB");
        Log.i(TAG, "MEMORY JVM MAX : " + df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576)) + "MB");

        // Show root and external storage size.
        StatFs stat;

        long blockSize, totalBlocks;

        // Pass 0 reads the system root directory and pass 1 reads external storage. A failure in
        // either pass is silently skipped.
        for (int i = 0; i < 2; i++) {
            try {
                if (i == 0) {
                    stat = new StatFs(Environment.getRootDirectory().getAbsolutePath());
                } else {
                    stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                }

                // The long-returning StatFs methods exist from API 18. Older versions use the int
                // forms.
                if (18 <= Build.VERSION.SDK_INT) {
                    blockSize = stat.getBlockSizeLong();
                    totalBlocks = stat.getBlockCountLong();
                } else {
                    blockSize = stat.getBlockSize();
                    totalBlocks = stat.getBlockCount();
                }
                if (i == 0) {
                    // Block size times block count in bytes, integer-divided to whole MB.
                    Log.i(TAG, "ROOT STORAGE FREE : " + df.format(new Double((blockSize * totalBlocks) / 1048576)) + "MB");
                } else {
                    Log.i(TAG, "EXTRA STORAGE FREE : " + df.format(new Double((blockSize * totalBlocks) / 1048576)) + "MB");
                }
            } catch (Exception ignore) {
            }
        }

        Log.i(TAG, " ");
    }


    /**
     * Updates the shared object in place, so references already returned by
     * getMaximumCameraCaptureSize see the new values.
     */
    public static void setMaximumCameraCaptureSize(int width, int height) {
        GlobalDevice.maximumCameraCaptureSize.set(width, height);
    }


    /**
     * Starts a NEW-type GlobalThread task that logs memory in an endless loop, reusing one
     * MemoryInfo. Nothing in this code stops it.
     */
    public static void startDebugMemoryThread() {

        GlobalThread.runAsync(new Runnable() {
            @Override
            public void run() {

                Debug.MemoryInfo memInfo = new Debug.MemoryInfo();

                // There is no exit condition; the loop runs until the process ends.
                while (true) {
                    GlobalDevice.printDebugMemory(memInfo);
                    GlobalThread.sleepCurrentThreadUnException(1);
                }
            }
        }, GlobalThread.Type.NEW);
    }

}
