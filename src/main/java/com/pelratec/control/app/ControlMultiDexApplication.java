/*
 * Application that tracks live activities in creation order and forwards every lifecycle event to
 * callbacks registered for all activities or for one activity class. onCreate publishes the
 * instance statically, may reset the default locale to US and loads AsyncTask before the
 * platform's onCreate, then registers this object for lifecycle events. Activities join the list
 * when created and leave it when destroyed or when one of the two finish methods ends them, which
 * remove them from the list at once. The last list entry serves as the current activity.
 */
package com.pelratec.control.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("unused")
public class ControlMultiDexApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static String TAG = "ControlMultiDexApplication";

    /**
     * Creation order; the last element is the current activity, and entries leave on
     * onActivityDestroyed or through the finish methods.
     */
    protected List<Activity> activityList = new ArrayList<Activity>();
    /**
     * Registrations in the order added; a callbacks object registered twice receives each event
     * twice.
     */
    protected List<TargetActivityCallbacks> targetCallbacksList = new ArrayList<TargetActivityCallbacks>();

    /**
     * Set before super.onCreate and cleared in onTerminate; null before onCreate runs.
     */
    protected static ControlMultiDexApplication sharedApplication;

    /**************************************************************************************
     * Inner Class
     *************************************************************************************/

    private class TargetActivityCallbacks {

        /**
         * Null means the registration covers every activity.
         */
        public String targetActivityClassName;
        public ActivityLifecycleCallbacks callbacks;

        public TargetActivityCallbacks(ActivityLifecycleCallbacks callbacks,
                                       Activity targetActivity) {
            this.callbacks = callbacks;

            if (targetActivity != null) {
                this.targetActivityClassName = targetActivity.getClass().getName();
            }
        }

        public boolean isCallbacks(ActivityLifecycleCallbacks callbacks) {
            // Identity comparison, so only the exact registered object matches.
            return this.callbacks == callbacks;
        }

        public boolean isTargetActivity(Activity activity) {
            boolean isTarget;
            if (targetActivityClassName != null) {
                // Matching is by class name, so every instance of the captured activity's class
                // fires the callbacks, not only the instance that was current at registration.
                isTarget = targetActivityClassName.equals(activity.getClass().getName());
            } else {
                // Default callbacks for all activity
                isTarget = true;
            }
            return isTarget;
        }
    }

    /**************************************************************************************
     * init
     *************************************************************************************/

    public static ControlMultiDexApplication getSharedApplication() {
        return sharedApplication;
    }

    private void onPostCreate() {
        // The qualified this is the same object as this; registration comes after super.onCreate,
        // so tracking begins with the first activity created afterwards.
        ControlMultiDexApplication.this.registerActivityLifecycleCallbacks(ControlMultiDexApplication.this);
    }

    private void onPreCreate() {
        ControlMultiDexApplication.sharedApplication = ControlMultiDexApplication.this;

        // Only the first character of the default locale's display name decides the direction.
        final byte directionality = Character.getDirectionality(
                Locale.getDefault().getDisplayName().charAt(0)
        );

        // Fall back to US locale when the locale name is right-to-left
        if (directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
            // Changes the default for the whole process, so later Locale.getDefault calls return
            // US English.
            Locale.setDefault(Locale.US);
        }

        // Force load...
        try {
            // Loads and initializes the class on the thread running onCreate; any Throwable is
            // swallowed, so start-up continues on failure.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }
    }

    /**************************************************************************************
     * ActivityLifecycleCallbacks
     *************************************************************************************/

    public void addActivityLifeCycleCallbacks(ActivityLifecycleCallbacks callbacks) {
        // A null target makes the registration apply to every activity.
        targetCallbacksList.add(new TargetActivityCallbacks(callbacks, null));
    }

    public void addActivityLifeCycleCallbacksCurrentActivity(ActivityLifecycleCallbacks callbacks) {
        // Binds to the class of the current activity; with no tracked activity, getCurrentActivity
        // throws IndexOutOfBoundsException.
        targetCallbacksList.add(new TargetActivityCallbacks(callbacks, getCurrentActivity()));
    }

    /**
     * Finishes every tracked activity whose class is exactly wantActivityClass; subclasses are
     * left running. Example: [A1, B, A2] with class A finishes A1 and A2 and leaves [B].
     */
    public void finishActivityClass(Class wantActivityClass) {
        List<Activity> removeActivityList = new ArrayList<>();

        // Matches are gathered in a separate list because removing from activityList inside this
        // for-each would throw ConcurrentModificationException.
        for (Activity activity : activityList) {
            if (activity.getClass().equals(wantActivityClass)) {
                removeActivityList.add(activity);
                activity.finish();
            }
        }

        // removeAll drops the finished activities now rather than waiting for onActivityDestroyed.
        activityList.removeAll(removeActivityList);
    }

    /**
     * Every tracked activity of another class is finished. Every instance of this class
     * stays tracked.
     */
    public void finishActivityWithoutClass(Class wantActivityClass) {
        // The explicit iterator allows iter.remove during the walk; the comparison is exact, so
        // subclasses of wantActivityClass are finished too.
        for (Iterator<Activity> iter = activityList.iterator(); iter.hasNext(); ) {
            Activity activity = iter.next();
            if (!activity.getClass().equals(wantActivityClass)) {
                activity.finish();
                iter.remove();
            }
        }
        // Finished activities are dropped at once, so a later onActivityDestroyed finds nothing to remove.
    }

    public Activity getCurrentActivity() {
        // Last created activity still tracked; with an empty list this is get(-1) and throws
        // IndexOutOfBoundsException.
        return activityList.get(activityList.size() - 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Add activity
        activityList.add(activity);

        // Callbacks
        for (TargetActivityCallbacks targetCallbacks :
                new ArrayList<TargetActivityCallbacks>(targetCallbacksList)) {
            // The activity was added first, so getCurrentActivity inside a created callback
            // returns it. The loop walks a copy, so a callback may add or remove registrations
            // without a ConcurrentModificationException; changes apply from the next event.
            if (targetCallbacks.isTargetActivity(activity)) {
                targetCallbacks.callbacks.onActivityCreated(activity, savedInstanceState);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Callbacks
        for (TargetActivityCallbacks targetCallbacks :
                new ArrayList<TargetActivityCallbacks>(targetCallbacksList)) {
            // Callbacks run before removal, so the activity is still tracked while they execute.
            if (targetCallbacks.isTargetActivity(activity)) {
                targetCallbacks.callbacks.onActivityDestroyed(activity);
            }
        }

        // Delete from list
        if (activityList.contains(activity)) {
            // Removes the first entry equal to the activity; it is absent if a finish method
            // already dropped it.
            activityList.remove(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Callbacks
        for (TargetActivityCallbacks targetCallbacks :
                new ArrayList<TargetActivityCallbacks>(targetCallbacksList)) {
            if (targetCallbacks.isTargetActivity(activity)) {
                targetCallbacks.callbacks.onActivityPaused(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Callbacks
        for (TargetActivityCallbacks targetCallbacks :
                new ArrayList<TargetActivityCallbacks>(targetCallbacksList)) {
            if (targetCallbacks.isTargetActivity(activity)) {
                targetCallbacks.callbacks.onActivityResumed(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Callbacks
        for (TargetActivityCallbacks targetCallbacks :
                new ArrayList<TargetActivityCallbacks>(targetCallbacksList)) {
            if (targetCallbacks.isTargetActivity(activity)) {
                targetCallbacks.callbacks.onActivitySaveInstanceState(activity, outState);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Callbacks
        for (TargetActivityCallbacks targetCallbacks :
                new ArrayList<TargetActivityCallbacks>(targetCallbacksList)) {
            if (targetCallbacks.isTargetActivity(activity)) {
                targetCallbacks.callbacks.onActivityStarted(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Callbacks
        for (TargetActivityCallbacks targetCallbacks :
                new ArrayList<TargetActivityCallbacks>(targetCallbacksList)) {
            if (targetCallbacks.isTargetActivity(activity)) {
                targetCallbacks.callbacks.onActivityStopped(activity);
            }
        }
    }

    /**************************************************************************************
     * Listener
     *************************************************************************************/

    @Override
    public void onCreate() {
        // onPreCreate runs before super.onCreate so the static instance and locale are set first;
        // lifecycle registration follows in onPostCreate.
        this.onPreCreate();
        super.onCreate();
        this.onPostCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // From here on getSharedApplication returns null.
        sharedApplication = null;
    }

    public void removeActivityLifeCycleCallbacks(ActivityLifecycleCallbacks targetCallbacks) {
        // Matches are collected first and removed in a second pass, since removing inside the
        // for-each would throw ConcurrentModificationException; every registration of the object
        // is removed, both all-activity and per-class.
        List<TargetActivityCallbacks> removeTargetCallbacksList = new LinkedList<>();

        // Search callbacks
        for (TargetActivityCallbacks tempCallbacks : targetCallbacksList) {
            if (tempCallbacks.isCallbacks(targetCallbacks)) {
                removeTargetCallbacksList.add(tempCallbacks);
            }
        }

        // Remove callbacks
        for (TargetActivityCallbacks tempCallbacks : removeTargetCallbacksList) {
            // TargetActivityCallbacks does not override equals, so remove deletes this exact
            // entry.
            targetCallbacksList.remove(tempCallbacks);
        }
    }
}
