/*
 * Gathers app, device, display, GL and window-inset facts into static fields shared with the
 * classes it extends. registerApp and registerDevice need GlobalContext and fill their fields at
 * once. registerDeviceAsync reads /proc and a temporary EGL context on a new thread, so the CPU,
 * GPU and texture fields stay null or zero until that thread finishes. registerActivity and
 * registerWindowInset attach listeners to an activity's views and update the fields as layout and
 * inset callbacks arrive. The enums convert between stored ints, package names and measured device
 * values.
 */
package com.privodex;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.privodex.ag.geometry.AGEdge;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.app.AppThread;
import com.privodex.lang.Log;
import com.privodex.lang.time.Time;

import java.io.BufferedReader;
import java.io.FileReader;
import java.nio.IntBuffer;
import java.util.Locale;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * App, device and performance features. The members live in GlobalFeatureAddApp, AddDevice and
 * AddPerformance; this class holds their state and the registration.
 */
public class GlobalFeature extends GlobalFeatureAddPerformance {

    public enum PackageMode {
        ROOKIE_CAM, MOLDIV, PICSPLAY, VIDEO_LAB;

        /** Matching ignores case; any other name maps to PICSPLAY. */
        public static PackageMode asMode(String packageName) {
            // A null packageName throws NullPointerException here. Every constant survives
            // asPackageName followed by asMode; PICSPLAY's name gets there through the fallback.
            if (packageName.equalsIgnoreCase("com.privodex.rookie")) return ROOKIE_CAM;
            if (packageName.equalsIgnoreCase("com.privodex.Moldiv.au") || packageName.equalsIgnoreCase("com.privodex.Moldiv")) return MOLDIV;
            if (packageName.equalsIgnoreCase("com.privodex.videolab")) return VIDEO_LAB;
            return PICSPLAY;
        }

        public String asPackageName() {
            if (this == ROOKIE_CAM) return "com.privodex.rookie";
            // Reads the static appServiceMode, so MOLDIV's name depends on registerApp having run.
            // Before that the mode is null, which gives the plain name.
            if (this == MOLDIV) return appServiceMode == ServiceMode.SMART_PASS ? "com.privodex.Moldiv.au" : "com.privodex.Moldiv";
            if (this == PICSPLAY) return "com.privodex.fxfree";
            return "com.privodex.videolab";
        }

        /**
         * VIDEO_LAB takes the last line's value here and in asYoukuId.
         */
        public String asYoutubeId() {
            if (this == MOLDIV) return "mopoC8z_bGI";
            if (this == ROOKIE_CAM) return "BDpSCycCkl8";
            if (this == PICSPLAY) return "slF-dw-nqo4";
            return "4bj6RAqd_8M";
        }

        public String asYoukuId() {
            if (this == MOLDIV) return "XMTM3Njk5MDE5Mg==";
            if (this == ROOKIE_CAM) return "XNjYzNzk4OTIw";
            if (this == PICSPLAY) return "XMzk0MDg4MTcwOA==";
            return "XNTExMTgzMzkzMg==";
        }

        /** The log (Countly) app key of the package. */
        public String asCountlyKey() {
            return asPackageName();
        }
    }

    public enum ServiceMode {
        GOOGLE, AMAZON, SAMSUNG, SMART_PASS;

        public String asServiceName() {
            if (this == AMAZON) return "Amazon";
            if (this == SAMSUNG) return "Samsung";
            if (this == SMART_PASS) return "SmartPass";
            return "Google";
        }
    }

    public enum ScreenType {
        BIG_TABLET, TABLET, MINI_TABLET, PHABLET, BIG_PHONE, PHONE, MINI_PHONE;

        /** From the shortest screen length in dp, then from the diagonal in inches. */
        public static ScreenType getType(float min, float inch) {
            // min is in dp and inch is the diagonal. Tablets are told apart by dp alone and phones
            // by inches alone; the phone bounds include their upper edge. min 411 with inch 6.58
            // gives PHABLET, min 360 with inch 5.05 gives PHONE, and min 800 gives TABLET.
            if (min >= 1000) return BIG_TABLET;
            if (min >= 720) return TABLET;
            if (min >= 600) return MINI_TABLET;
            if (inch < 4.05f) return MINI_PHONE;
            if (inch <= 5.05f) return PHONE;
            if (inch <= 5.6f) return BIG_PHONE;
            return PHABLET;
        }

        public boolean isPhone() {
            // Depends on declaration order: PHABLET and every constant after it count as phones,
            // so reordering the constants changes both checks.
            return compareTo(PHABLET) >= 0;
        }

        public boolean isTablet() {
            return !isPhone();
        }
    }

    /** Device memory (RAM) class; level grows with size. */
    public enum Memory {
        /**
         * The first number is the level, and the second is the size in GB that from compares
         * against. From GB_8 on the two differ, so level is not the size.
         */
        UNDER_1GB(0, 0), GB_1(1, 1), GB_2(2, 2), GB_3(3, 3), GB_4(4, 4), GB_5(5, 5), GB_6(6, 6), GB_8(7, 8), GB_12(8, 12), GB_16(9, 16);

        public final int level;
        final int gigaByte;

        Memory(int level, int gigaByte) {
            this.level = level;
            this.gigaByte = gigaByte;
        }

        /** The biggest class not over the size; a few MB under a class (kernel reserve) still counts. */
        static Memory from(long mega) {
            // Constants are scanned in ascending size and the last one that fits wins; UNDER_1GB's
            // zero size fits any non-negative amount. 3900 MB plus 256 is 4156, at least 4096, so
            // it gives GB_4. 5800 MB plus 256 is 6056, short of 6144, so it gives GB_5.
            Memory memory = UNDER_1GB;
            for (Memory m : values())
                if (mega + 256 >= m.gigaByte * 1024L) memory = m;
            return memory;
        }
    }

    public enum ManufactureType {
        SAMSUNG, LG, SONY, HTC, MOTOROLA, HUAWEI, XIAOMI, GOOGLE, OTHER;

        static ManufactureType from(String name) {
            // The name is expected lowercased, like systemManufactureName. The first constant, in
            // declaration order, that is contained in the name wins; for example "samsung" gives
            // SAMSUNG.
            for (ManufactureType type : values())
                if (name.contains(type.name().toLowerCase(Locale.US))) return type;
            return OTHER;
        }
    }

    public enum PerformanceType { HIGH, NORMAL, LOW }

    public enum Quality {
        /**
         * Each constant pairs a short-side length in pixels with a bitrate in megabits per second.
         */
        MEDIUM(480, 4), HIGH(720, 8), HD(1080, 16), UHD4K(2160, 40);

        private final int videoLength;
        private final int megaBitrate;

        Quality(int videoLength, int megaBitrate) {
            this.videoLength = videoLength;
            this.megaBitrate = megaBitrate;
        }

        /** Unknown values (and an unset preference, 0) give HD. */
        public static Quality from(int value) {
            // Matches on the short side, so the stored values are 480, 720, 1080 and 2160; for
            // example 720 gives HIGH.
            for (Quality quality : values())
                if (quality.asInt() == value) return quality;
            return HD;
        }

        public int asInt() {
            // The same number as asVideoLength, and the value stored for a quality.
            return videoLength;
        }

        /** Length of the short side in pixels. */
        public int asVideoLength() {
            return videoLength;
        }

        /** Long side limit: a 21:9 frame of the quality, at most the texture length. */
        public int asLimitLength(int textureLength) {
            // Integer arithmetic: HD gives 1080 * 7 / 3 = 2520, under a 4096 texture. UHD4K gives
            // 5040 and is capped to 4096.
            return Math.min(textureLength, videoLength * 7 / 3);
        }

        /** Estimated file size in bytes of a video of the time. */
        public long asByte(Time time) {
            // HD at 16 Mbit/s for 60 seconds gives 16 * 1000000 * 60 / 8 = 120000000 bytes.
            return (long) (megaBitrate * 1000000L * time.getSeconds() / 8);
        }
    }

    public enum FrameRate {
        FPS_30(30), FPS_24(24), FPS_60(60);

        private final int value;

        FrameRate(int value) {
            this.value = value;
        }

        /**
         * Any other rate, 25 for example, gives FPS_30.
         */
        public static FrameRate from(int value) {
            for (FrameRate rate : values())
                if (rate.value == value) return rate;
            return FPS_30;
        }

        public int asInt() {
            return value;
        }
    }

    /* App */
    static String appName;
    static String appTagName;
    static Bundle appMetadata;
    static int appNotificationIconColor;
    static String appPackageName;
    /**
     * Stays null if the package lookup in registerApp fails.
     */
    static Integer appPackageVersionCode;
    static String appPackageVersionName;
    static String appLocaleName;
    static String appLanguageCode;
    static PackageMode appPackageMode;
    static ServiceMode appServiceMode;
    /**
     * True only when the package's FLAG_DEBUGGABLE is clear, and false if the lookup fails.
     */
    static boolean appReleaseMode;
    static boolean appExternalMode;

    /* System */
    static String systemId = Build.ID.toLowerCase(Locale.US).replace(" ", "");
    static String systemAndroidId;
    /**
     * Like the other Build-derived names, set at class load, lowercased in Locale.US and stripped
     * of spaces, so "My Phone" becomes "myphone".
     */
    static String systemDisplayName = Build.DISPLAY.toLowerCase(Locale.US).replace(" ", "");
    static String systemProductName = Build.PRODUCT.toLowerCase(Locale.US).replace(" ", "");
    static String systemDeviceName = Build.DEVICE.toLowerCase(Locale.US).replace(" ", "");
    static String systemBoardName = Build.BOARD.toLowerCase(Locale.US).replace(" ", "");
    static String systemManufactureName = Build.MANUFACTURER.toLowerCase(Locale.US).replace(" ", "");
    static String systemBrandName = Build.BRAND.toLowerCase(Locale.US).replace(" ", "");
    static String systemModelName = Build.MODEL.toLowerCase(Locale.US).replace(" ", "");
    static String systemBootLoaderName = Build.BOOTLOADER.toLowerCase(Locale.US).replace(" ", "");
    static String systemHardwareName = Build.HARDWARE.toLowerCase(Locale.US).replace(" ", "");
    static String systemSerialName = Build.SERIAL.toLowerCase(Locale.US).replace(" ", "");
    static int systemVersion = Build.VERSION.SDK_INT;
    static String systemVersionName = Build.VERSION.RELEASE.toLowerCase(Locale.US).replace(" ", "");
    static long systemMemoryMega;
    static String systemMemoryName;
    /**
     * UNDER_1GB until registerDevice measures the total memory.
     */
    static Memory systemMemory = Memory.UNDER_1GB;
    /**
     * This and the two GPU names are null until registerDeviceAsync's thread fills them, and stay
     * null if reading fails.
     */
    static String systemCPUName;
    static String systemGPUName;
    static String systemGPUVersionName;
    /**
     * Taken at class load from the normalised manufacturer name above.
     */
    static ManufactureType systemManufactureType = ManufactureType.from(systemManufactureName);
    static boolean systemRTL;

    /* Camera */
    static boolean hasCameraApi1Supported;
    static boolean cameraApi1Supported;
    static boolean hasCameraApi2Supported;
    static boolean cameraApi2Supported;
    static AGSize maximumCameraCaptureSize = new AGSize();

    /* Display */
    public static ScreenType screenType = ScreenType.PHONE;
    /**
     * The display size after registerDevice, then the content view's measured size once
     * registerActivity's listener runs.
     */
    public static AGSize contentSize = new AGSize();
    static AGSize displaySize = new AGSize();
    /**
     * After registerDevice, width is the short side and height the long side, whatever the
     * orientation.
     */
    static AGSize screenSize = new AGSize();
    static AGSizeF screenDipSize = new AGSizeF();
    static AGSizeF screenCMSize = new AGSizeF();
    static AGSizeF displayMetricsDpi = new AGSizeF();
    static float screenInch;
    static int screenDensityDpi;
    static float screenDensity;
    static int displayDefaultRotation;
    static int displayNavigationBarHeight;
    /**
     * cutoutInset and rawOffset stay null until registerActivity's listeners run; once both are
     * set, registerActivity measures nothing more.
     */
    static AGEdge cutoutInset;
    static Point rawOffset;

    /* Window inset (edge-to-edge windows, API 35 and later) */
    public static int windowInsetTop;
    static int windowInsetBottom;
    /**
     * Set only by setWindowInset on API 35 and later; until then applyWindowInsets does nothing.
     */
    static boolean windowInset;

    /* OpenGL */
    static int glMaximumTextureLength;
    /**
     * 2 only when the temporary context could be made current; otherwise 0.
     */
    static float glesVersion;

    ////////////////////////////////////////////////////////////////////
    /// Register

    public static void registerApp(String appName, String appTagName, PackageMode packageMode, ServiceMode serviceMode, int notificationIconColor) {
        // GlobalContext must already hold a context, or the package lookups below cannot run.
        final Context context = GlobalContext.context();

        GlobalFeature.appName = appName;
        GlobalFeature.appTagName = appTagName;
        GlobalFeature.appPackageMode = packageMode;
        GlobalFeature.appServiceMode = serviceMode;
        GlobalFeature.appNotificationIconColor = notificationIconColor;
        // Collapses " (" to "(", so "English (United States)" becomes "English(United States)".
        GlobalFeature.appLocaleName = Locale.getDefault().getDisplayName().replace(" (", "(");
        GlobalFeature.appLanguageCode = Locale.getDefault().getLanguage();
        GlobalFeature.appPackageName = context.getPackageName();

        // A failed lookup is printed and skipped, and the version fields keep their previous
        // values.
        try {
            android.content.pm.PackageInfo packageInfo = context.getPackageManager().getPackageInfo(appPackageName, 0);
            appPackageVersionName = packageInfo.versionName;
            appPackageVersionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            android.content.pm.ApplicationInfo info = context.getPackageManager().getApplicationInfo(appPackageName, android.content.pm.PackageManager.GET_META_DATA);
            appReleaseMode = (info.flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) == 0;
            // Copied into a new Bundle; with no metadata the field is left as it was.
            if (info.metaData != null) appMetadata = new Bundle(info.metaData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only SMART_PASS turns external mode off.
        appExternalMode = serviceMode != ServiceMode.SMART_PASS;
    }

    /** Screen, display and memory information. Needs GlobalContext. */
    public static void registerDevice() {
        final Context context = GlobalContext.context();
        final Resources resources = context.getResources();
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        systemAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // contentSize starts as the display size and is replaced when registerActivity measures
        // the content view.
        displaySize.set(displayMetrics.widthPixels, displayMetrics.heightPixels);
        contentSize.set(displaySize);

        // When densityDpi exceeds the reported xdpi by more than 159, both are replaced by it.
        displayMetricsDpi.set(displayMetrics.xdpi, displayMetrics.ydpi);
        // Only the x value is tested, and both axes are replaced. With xdpi 120 and densityDpi 320
        // the gap is 200, so both become 320.
        if (displayMetrics.densityDpi - displayMetricsDpi.width > 159)
            displayMetricsDpi.set(displayMetrics.densityDpi, displayMetrics.densityDpi);

        final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final Point realPoint = new Point();
        // The real size includes the system bars, which the display metrics leave out.
        display.getRealSize(realPoint);

        // The gap between the real height and the height the app sees is the navigation bar.
        if (realPoint.y != displaySize.height) {
            // With a real height of 2400 and an app height of 2280, the bar is 120 pixels.
            displayNavigationBarHeight = realPoint.y - displaySize.height;
            screenSize.set(realPoint.x, realPoint.y);
        } else {
            displayNavigationBarHeight = 0;
            screenSize.set(displaySize);
        }

        // Inches per axis are pixels over dpi, worked out before the swap below so each axis uses
        // its own dpi. 1080 by 2400 at 400 dpi gives 2.7 and 6.0, a 6.58 inch diagonal and 6.86 by
        // 15.24 cm.
        float mw = screenSize.width / displayMetricsDpi.width, mh = screenSize.height / displayMetricsDpi.height;
        screenInch = (float) Math.sqrt(mw * mw + mh * mh);
        screenCMSize.set(mw * 2.54f, mh * 2.54f);
        // Taking min makes the type independent of orientation. Dividing by density gives dp: 1080
        // / 2.625 is about 411, not a tablet, so the 6.58 inch diagonal decides PHABLET.
        screenType = ScreenType.getType(Math.min(screenSize.width, screenSize.height) / displayMetrics.density, screenInch);

        // Width/height become short/long length.
        if (screenSize.width > screenSize.height) screenSize.set(screenSize.height, screenSize.width);

        screenDensityDpi = displayMetrics.densityDpi;
        screenDensity = displayMetrics.density;
        // Short and long side in dp, since screenSize was swapped just above.
        screenDipSize.set(screenSize.width / screenDensity, screenSize.height / screenDensity);

        final int rotation = display.getRotation();
        // An unknown rotation value counts as 0 degrees.
        displayDefaultRotation = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180 : rotation == Surface.ROTATION_270 ? 270 : 0;

        systemRTL = resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        // Bytes to whole MB; this value feeds Memory.from.
        systemMemoryMega = memoryInfo.totalMem / 1048576L;
        systemMemory = Memory.from(systemMemoryMega);
    }

    /** CPU, memory and GL information, on a new thread. */
    public static void registerDeviceAsync(final boolean needPrintSystemInfo) {
        // Runs on a new thread, so readers right after this call may still see null names and a
        // zero texture length.
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                // Keeps only the value of each file's first line.
                systemCPUName = readProcFirstValue("/proc/cpuinfo");
                systemMemoryName = readProcFirstValue("/proc/meminfo");
                registerSystemEGL();

                // 4096 is used when the driver reports nothing.
                if (glMaximumTextureLength == 0) glMaximumTextureLength = 4096;

                // Runs after the GL fields and the 4096 fallback are in place.
                if (needPrintSystemInfo) printSystemInformation();
            }
        }, AppThread.Type.NEW);
    }

    private static String readProcFirstValue(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            // Splits once at a colon followed by whitespace, so "MemTotal:    3906000 kB" gives
            // "3906000kb".
            String[] tokens = reader.readLine().split(":\\s+", 2);
            if (tokens.length >= 2) return tokens[1].toLowerCase(Locale.US).replace(" ", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Creates a temporary GLES 2 context to read the GPU names and the maximum texture size. */
    private static void registerSystemEGL() {
        final EGL10 egl = (EGL10) EGLContext.getEGL();
        final EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        final EGLConfig[] configs = new EGLConfig[1];

        // With no display, or when it cannot be initialised, the GL fields stay untouched and the
        // 4096 fallback applies.
        if (display == null || display == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(display, new int[2])) {
            Log.logInfo("GlobalFeature : no EGL display");
            return;
        }

        // Asks for a single config with at least 4 bits per colour channel; if none matches, only
        // eglTerminate runs.
        if (egl.eglChooseConfig(display, new int[]{EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4, EGL10.EGL_RENDERABLE_TYPE, 4, EGL10.EGL_NONE}, configs, 1, new int[1]) && configs[0] != null) {
            final EGLContext context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, new int[]{12440, 2, EGL10.EGL_NONE});
            // GL calls need a current surface, and since nothing is drawn, 1 by 1 pixels is
            // enough.
            final EGLSurface surface = egl.eglCreatePbufferSurface(display, configs[0], new int[]{EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE});

            // The queries below are only meaningful while this context is current, so every
            // creation result is checked first.
            if (context != null && context != EGL10.EGL_NO_CONTEXT && surface != null && surface != EGL10.EGL_NO_SURFACE
                    && egl.eglMakeCurrent(display, surface, surface, context)) {
                glesVersion = 2;

                IntBuffer buffer = IntBuffer.allocate(1);
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, buffer);
                glMaximumTextureLength = buffer.get(0);

                String renderer = GLES20.glGetString(GLES20.GL_RENDERER), version = GLES20.glGetString(GLES20.GL_VERSION);
                if (renderer != null) systemGPUName = renderer.toLowerCase(Locale.US).replace(" ", "");
                if (version != null) systemGPUVersionName = version.toLowerCase(Locale.US).replace(" ", "");

                // Releases the context before it and the surface are destroyed.
                egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            }

            // Whatever was created is destroyed, even when eglMakeCurrent failed.
            if (surface != null && surface != EGL10.EGL_NO_SURFACE) egl.eglDestroySurface(display, surface);
            if (context != null && context != EGL10.EGL_NO_CONTEXT) egl.eglDestroyContext(display, context);
        }

        // Reached only after a successful eglInitialize, matching it.
        egl.eglTerminate(display);
    }

    /**
     * Measures the raw offset, content size and cutout inset from the activity's decor view, once
     * per process. Activities passed with measure false (full screen ones) are not measured.
     */
    public static void registerActivity(final Activity activity, boolean measure) {
        // Returns at once when measure is false, or when both rawOffset and cutoutInset are
        // already set.
        if (!measure || (cutoutInset != null && rawOffset != null)) return;

        final View decorView = activity.getWindow().getDecorView();
        // On API 28 and later, unless the window opts out of the cutout area, the inset listener
        // below supplies cutoutInset; otherwise the decor's screen position does.
        final boolean cutoutInsetModeEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && activity.getWindow().getAttributes().layoutInDisplayCutoutMode != WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;

        decorView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            private int changeCount = 0;

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Early layouts may have no content view yet; such calls return before the counter
                // moves, so they do not count toward detaching.
                final View contentView = decorView.findViewById(android.R.id.content);
                if (contentView == null) return;

                Rect decorRect = new Rect(), contentRect = new Rect();
                decorView.getGlobalVisibleRect(decorRect);
                contentView.getGlobalVisibleRect(contentRect);

                // Decor minus content: a decor top of 0 and a content top of 80 give (0, -80).
                rawOffset = new Point(decorRect.left - contentRect.left, decorRect.top - contentRect.top);
                contentSize.set(contentView.getMeasuredWidth(), contentView.getMeasuredHeight());

                if (!cutoutInsetModeEnabled) {
                    int[] rawLocation = new int[2];
                    decorView.getLocationOnScreen(rawLocation);
                    // Treats the decor's screen position as the left and top inset, with right and
                    // bottom 0.
                    cutoutInset = new AGEdge(rawLocation[0], rawLocation[1], 0, 0);
                }

                // Detaches on the second callback that finds the content view.
                if (changeCount++ == 1) decorView.removeOnLayoutChangeListener(this);
            }
        });

        if (cutoutInsetModeEnabled) {
            // Replaces any listener already on the decor view, and clears it to null after the
            // second callback.
            decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                private int changeCount = 0;

                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    cutoutInset = new AGEdge(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());

                    if (changeCount++ == 1) decorView.setOnApplyWindowInsetsListener(null);
                    // Hands the insets to the view's own handling, so normal inset processing
                    // still happens.
                    return v.onApplyWindowInsets(insets);
                }
            });
        }
    }

    ////////////////////////////////////////////////////////////////////
    /// Window inset

    public static void registerWindowInset(Activity activity) {
        // Pads the content view by default.
        registerWindowInset(activity, true);
    }

    /**
     * Keeps the system bar insets of the activity's window up to date; with adjust the content
     * view is padded by them so it stays clear of the bars.
     */
    public static void registerWindowInset(Activity activity, final boolean adjust) {
        // Without a content view nothing is registered.
        final View contentView = activity.findViewById(android.R.id.content);
        if (contentView == null) return;

        // Replaces any listener already on the content view. The insets are returned unconsumed,
        // so children still receive them.
        contentView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                setWindowInset(insets);
                if (adjust) applyWindowInsets(v);
                return insets;
            }
        });
        // Asks for a dispatch now, so the listener runs without waiting for the next inset change.
        contentView.requestApplyInsets();
    }

    /** Reads the current system bar insets of the activity's window, with adjust pads its content view. */
    public static void calculateWindowInset(Activity activity, boolean adjust) {
        final View decorView = activity.getWindow().getDecorView();
        final WindowInsets insets = decorView.getRootWindowInsets();
        // No insets are available while the decor view is detached; nothing changes then.
        if (insets == null) return;

        setWindowInset(insets);
        if (adjust) applyWindowInsets(activity.findViewById(android.R.id.content));
    }

    private static void setWindowInset(WindowInsets insets) {
        // Below API 35 nothing is stored and windowInset stays false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) return;

        // systemBars covers both the status and the navigation bars.
        android.graphics.Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
        windowInsetTop = bars.top;
        windowInsetBottom = bars.bottom;
        windowInset = true;
    }

    /** Pads the view by the window insets. */
    public static void applyWindowInsets(View view) {
        // Sets, not adds, the top and bottom padding and keeps left and right, so repeated calls
        // do not pile up.
        if (view != null && windowInset)
            view.setPadding(view.getPaddingLeft(), windowInsetTop, view.getPaddingRight(), windowInsetBottom);
    }

    public static boolean hasWindowInset() {
        return windowInset;
    }

    public static int getWindowInsetTop() {
        return windowInsetTop;
    }

    public static int getWindowInsetBottom() {
        return windowInsetBottom;
    }

    ////////////////////////////////////////////////////////////////////
    /// Others

    public static boolean isLowPerformance() {
        return getPerformanceType() == PerformanceType.LOW;
    }

    public static boolean isConnectedInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network gives false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Setting: whether the user turned the watermark off (read only for premium users). */
    public static boolean getSettingWatermarkDisabled() {
        // Defaults to false when the user never changed it.
        return GlobalPreferences.getBoolean("GlobalFeature_SettingWatermarkDisabled", false);
    }

    public static void setSettingWatermarkDisabled(boolean disabled) {
        // Writes the same key that the getter reads.
        GlobalPreferences.editPreferences(editor -> editor.putBoolean("GlobalFeature_SettingWatermarkDisabled", disabled));
    }
}
