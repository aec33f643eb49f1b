/*
 * Application base class that keeps a list of created activities through its own lifecycle
 * callbacks, runs a version-migration hook against the shared preferences at startup, and can run
 * a registered loading runnable off the main thread. onCreate calls onCreateFront, then migration,
 * then super.onCreate, then onCreatePerform, then onCreateBack, which marks loading done either at
 * once or after the loading runnable returns. The static sharedApplication helpers reach the
 * instance stored by onCreateFront through a weak reference, and return false or null when none is
 * set. attachBaseContext may replace a right-to-left default locale with en-US before the base
 * context is attached.
 */
package com.privodex.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.privodex.GlobalCodec;
import com.privodex.GlobalPreferences;
import com.privodex.lang.OptionMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppApplication extends Application
        implements Application.ActivityLifecycleCallbacks {

    /**
     * Preference key holding the versionName seen at the last launch; getFromVersion reads it and
     * onCreateMigratingPerform writes it.
     */
    public static final String APP_VERSION_NAME_KEY = "PrivoDexVersionNameKey";

    /**
     * Null until onCreateFront runs, so isSharedLoaded must not be called before the application's
     * onCreate.
     */
    private static AtomicBoolean refLoaded = null;
    private static WeakReference<AppApplication> refSharedApplication = null;
    /**
     * Static so it can be registered before the Application exists; onCreateBack takes it at most
     * once.
     */
    private static Runnable loadingRunnable = null;

    /**
     * Kept in creation order; getCurrentActivity treats the last entry as the current activity.
     */
    protected List<WeakReference<Activity>> weakActivityList;
    /**
     * Goes up once per created activity and down once per destroyed one; when it reaches zero,
     * onClean is called.
     */
    protected int totalActivityCount;

    protected void onCreateFront() {

        refSharedApplication = new WeakReference<>(this);
        refLoaded = new AtomicBoolean();
    }

    protected void onCreateBack() {

        if (loadingRunnable != null) {

            // The static field is cleared before scheduling, so a registered runnable runs once
            // even if onCreateBack is called again.
            Runnable currentLoadingRunnable = loadingRunnable;
            loadingRunnable = null;
            // Type.NEW runs on AsyncTask's executor, so refLoaded turns true only after the
            // runnable returns; if it throws, the flag stays false.
            AppThread.runAsync(() -> {

                currentLoadingRunnable.run();

                refLoaded.set(true);
            }, AppThread.Type.NEW);
        }
        else {

            refLoaded.set(true);
        }
    }

    protected void onCreatePerform() {

    }

    @Override
    public void onCreate() {
        // Created before the callbacks are registered, so onActivityCreated never sees a null
        // list.
        weakActivityList = new ArrayList<>();

        registerActivityLifecycleCallbacks(this);

        // The static self reference and load flag exist before migration and the subclass hooks,
        // so getSharedApplication already works inside them.
        onCreateFront();

        // On first launch the stored version falls back to "0.9"; the target is the package's
        // current versionName.
        onCreateMigratingPerform(getFromVersion(this), getCurrentVersion(this));

        super.onCreate();

        onCreatePerform();

        onCreateBack();
    }

    private void onCreateMigratingPerform(String fromVersion, String toVersion) {

        SharedPreferences pref = GlobalPreferences.getSharedPreferences(this);
        OptionMap optionMap = OptionMap.getMap();
        // All stored entries are copied into the map, so the hook can read old values while it
        // writes changes through the editor.
        optionMap.putAll(pref.getAll());
        SharedPreferences.Editor editor = pref.edit();

        onCreateMigrating(fromVersion, toVersion, optionMap, editor);

        // Written after the hook in the same synchronous commit, so onCreateMigrating runs on
        // every launch, including when both versions match; subclasses must compare them.
        editor.putString(APP_VERSION_NAME_KEY, toVersion);
        editor.commit();
    }

    protected void onCreateMigrating(String fromVersion, String toVersion, OptionMap optionMap, SharedPreferences.Editor editor) {

    }

    @Override
    public void onTerminate() {

        GlobalCodec.destroy();
        super.onTerminate();

        // After this, getSharedApplication returns null and the static helpers return false.
        refSharedApplication = null;
    }

    public void onClean() {

    }

    public static void registerSharedLoadingRunnable(Runnable runnable) {

        // Overwrites any earlier registration; it takes effect only if called before onCreateBack
        // runs.
        loadingRunnable = runnable;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        totalActivityCount++;

        weakActivityList.add(new WeakReference<>(activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

        // The whole list is scanned and the last matching entry wins. Entries whose activity was
        // already collected stay in the list.
        WeakReference weakReferenceHit = null;
        for (WeakReference weakReference : weakActivityList) {
            if (weakReference.get() == activity) {
                weakReferenceHit = weakReference;
            }
        }
        if (weakReferenceHit != null && weakActivityList.contains(weakReferenceHit)) {
            weakActivityList.remove(weakReferenceHit);
        }

        // The count drops even when no entry matched, for example after finishActivityClass
        // removed it. Two creates and then two destroys go 2 to 1 to 0, so onClean runs on the
        // second destroy.
        if (--totalActivityCount == 0) {
            onClean();
        }
    }

    public static AppApplication getSharedApplication() {

        // Null before onCreateFront, after onTerminate, or once the instance has been collected.
        if (refSharedApplication != null) {
            return refSharedApplication.get();
        }

        return null;
    }

    public static String getCurrentVersion(Context context) {

        try {

            String pkgName = context.getPackageName();
            return context.getPackageManager().getPackageInfo(pkgName, 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
            // Returned when the package manager cannot find this app's own package name.
            return "Undefined";
        }
    }

    public boolean defaultArabicSupportEnabled() {

        return false;
    }

    public static String getFromVersion(Context context) {

        SharedPreferences pref = GlobalPreferences.getSharedPreferences(context);

        return pref.getString(APP_VERSION_NAME_KEY, "0.9");
    }

    public static Boolean isSharedLoaded() {

        return refLoaded.get();
    }

    /**
     * Reads the first character of the default locale's display name. If its directionality is
     * right-to-left (such as Hebrew) or right-to-left Arabic, and defaultArabicSupportEnabled is
     * false, it switches to en-US and returns a context with that configuration; otherwise it
     * returns the context unchanged.
     */
    public Context getLocaleWrappedContext(Context context) {

        // is right-to-left display language
        if (!defaultArabicSupportEnabled() &&
                (Character.getDirectionality(java.util.Locale.getDefault().getDisplayName().charAt(0)) ==
                        Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                    Character.getDirectionality(java.util.Locale.getDefault().getDisplayName().charAt(0)) ==
                            Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC)) {

            Locale locale = new Locale("en", "US");

            // Changes the default for the whole process, so later getDisplayName checks also see
            // en-US.
            Locale.setDefault(locale);
            Configuration config = context.getResources().getConfiguration();

            config.setLocale(locale);
            return context.createConfigurationContext(config);
        }

        return context;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The context is wrapped before it is attached, so the application's resources resolve
        // with the replacement locale.
        super.attachBaseContext(getLocaleWrappedContext(base));
    }

    ///////////////////////////////////////////////////////////////
    //
    // Application Wrapping Activity
    //
    ///////////////////////////////////////////////////////////////

    /**
     * sub class in activity가 필요한 것을 수행해주기 위해.
     */
    public static Boolean sharedApplicationRegisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callbacks) {

        AppApplication application = getSharedApplication();
        if (application != null) {

            application.registerActivityLifecycleCallbacks(callbacks);
            return true;
        }

        return false;
    }

    public static Boolean sharedApplicationUnregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callbacks) {

        AppApplication application = getSharedApplication();
        if (application != null) {

            application.unregisterActivityLifecycleCallbacks(callbacks);
            return true;
        }

        return false;
    }

    /**
     * 현재 Activity를 반환해준다.
     * - 데이터 작업이 필요할 때 해당 객체가 없으면 현재 활성화된 것을 연결해주는 등등 작업시 반환해준다.
     */
    public Activity getCurrentActivity() {

        if (weakActivityList != null && weakActivityList.size() > 0) {
            // May return null when the newest tracked activity has already been garbage collected.
            return weakActivityList.get(weakActivityList.size() - 1).get();
        }
        return null;
    }

    public static Activity sharedApplicationGetCurrentActivity() {

        AppApplication application = getSharedApplication();
        if (application != null) {

            return application.getCurrentActivity();
        }

        return null;
    }

    /**
     * Finishes every tracked activity whose class differs from clazz. Every reference of exactly
     * that class is kept; subclasses count as different.
     */
    public void finishActivityWithoutClass(Class clazz) {

        List<WeakReference<Activity>> exceptWeakReferences = new ArrayList<>();
        for (WeakReference<Activity> weakReference : weakActivityList) {
            Activity activity = weakReference.get();
            if (activity != null && activity.getClass().equals(clazz)) {
                exceptWeakReferences.add(weakReference);
            } else {
                // References whose activity is gone are not added to the kept list either, so the
                // rebuild below drops them.
                if (weakReference.get() != null) {
                    weakReference.get().finish();
                }
            }
        }
        weakActivityList.clear();
        weakActivityList.addAll(exceptWeakReferences);
    }

    public static Boolean sharedApplicationFinishActivityWithoutClass(Class clazz) {

        AppApplication application = getSharedApplication();
        if (application != null) {

            application.finishActivityWithoutClass(clazz);

            return true;
        }

        return false;

    }

    /**
     * Finishes every tracked activity of exactly this class and stops tracking it; references to
     * other classes, including collected ones, stay in the list.
     */
    public void finishActivityClass(Class clazz) {
        List<WeakReference<Activity>> weakReferences = new ArrayList<>();
        for (WeakReference<Activity> weakReference : weakActivityList) {
            Activity activity = weakReference.get();
            if (activity != null && activity.getClass().equals(clazz)) {
                weakReferences.add(weakReference);
                activity.finish();
            }
        }
        // Removal happens after the loop, so the list is not changed while it is being iterated.
        weakActivityList.removeAll(weakReferences);
    }

    public static Boolean sharedApplicationFinishActivityClass(Class clazz) {

        AppApplication application = getSharedApplication();
        if (application != null) {

            application.finishActivityClass(clazz);

            return true;
        }

        return false;
    }

}
