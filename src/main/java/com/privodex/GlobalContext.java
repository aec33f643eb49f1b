/*
 * Keeps one process-wide context that wraps the Application; register() creates it and context()
 * returns it. The singleton is set before the other Global* registrations run, so they can reach
 * it through context(). context() returns null before the first register() and after unregister().
 */
package com.privodex;

import android.app.Application;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;

public class GlobalContext extends ContextWrapper {

    private WeakReference<Application> refApplication;

    /**
     * Return a singleton instance.
     * Singleton instance will be initialized by register() method.
     */
    public static GlobalContext context() {
        return GlobalContext.Holder.SINGLETON_INSTANCE;
    }

    /**
     * Creates the singleton only while it is unset. The follow-up registrations run on every call,
     * including repeat calls that keep the existing instance.
     */
    public static void register(Application application) {
        if (Holder.SINGLETON_INSTANCE == null) {
            Holder.SINGLETON_INSTANCE = new GlobalContext(application);
        }

        GlobalCodec.register();
        GlobalControl.register();
        GlobalPreferences.register();
        GlobalResource.register();
        GlobalFileProvider.register();
        GlobalFeature.registerDevice();
        GlobalFeature.registerDeviceAsync(true);
    }

    /**
     * Only clears the holder; the other Global* classes keep their registered state, and a later
     * register() builds a new wrapper.
     */
    public static void unregister() {
        Holder.SINGLETON_INSTANCE = null;
    }

    public static void clean(Application application) {
        GlobalCodec.clean();
    }

    private static class Holder {
        public static GlobalContext SINGLETON_INSTANCE;
    }

    private GlobalContext(Application application) {
        super(application);
        this.refApplication = new WeakReference<>(application);
    }

    /**
     * Returns null if the reference was never set or the Application has been collected.
     */
    public Application getApplication() {
        if (this.refApplication != null) {
            return this.refApplication.get();
        }
        return null;
    }
}
